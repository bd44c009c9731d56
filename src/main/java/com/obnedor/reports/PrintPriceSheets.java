/*
 * Edits, stores and runs price sheets: each sheet is a WORK.MISC record keyed PSP~ plus its ID,
 * whose numbered fields hold the report columns and the selection and format options. display()
 * spreads a loaded record over the Parameters and Format tabs and the column table, saveData()
 * gathers them back and writes the record, and runReportAllowed() saves before each allowed run.
 * getParameterList() flattens the same inputs into a fifteen-field parameter list, which
 * loadReport() reads back when the screen opens for a queued or preset report. The shared changed
 * flag, set by the listeners, decides whether windowCloseAllowed() asks to save.
 */
package com.obnedor.reports;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 * The screen is itself the column table's editability verifier, input change listener and row
 * listener; createTable() registers it in all three roles.
 */
public class PrintPriceSheets extends AbstractReportPane
    implements EditabilityVerifier,
    TableInputChangeListener,
    TableRowListener
{ 
    // Declare constants for the lower array positions
    final int BASIS = 1;
    /**
     * Each constant is a field number in the pricesheet record. Other code reaches the same fields
     * by literal numbers, so 1 to 7 (basis, class value, heading, format, price lines, pad, zero
     * suppression) and the 10 to 17 used in display() and saveData() are these positions. Fields
     * 1, 2, 3, 4, 6 and 7 each hold one value per report column, in column order.
     */
    final int CLSS = 2;
    final int HDGS = 3;
    final int FMTS = 4;
    final int PLINE_IDS = 5;
    final int PADS = 6;
    final int ZSUPS = 7;
    final int SEL_CUS_PN = 8;
    final int DOWNLOAD = 9;
    final int PRINT_QBREAKS = 10;
    final int SORT_BY = 11;
    final int ONLY_ASSIGNED_LINES = 12;
    final int SEL_REORDER_PAD = 13;
    final int EXTEND_QBRKS = 14;
    final int BREAK_ON = 15;
    final int SAVE_LIST = 16;
    final int RESPECT_PRINT_FLAG = 17;
    final int QTY_SOLD = 18;
    /**
     * Has three sub-positions: 1 is Include or Exclude for the UPC checkbox, 2 the date format ID
     * and 3 the date separator ID.
     */
    final int DATE_UPC_INFO = 19;
    /**
     * Holds one U/M format per table row at position row+1; tableRowChanged() inserts or removes
     * an entry at the changed row so these positions keep matching the table rows.
     */
    final int UM_FORMAT = 20;
    /**
     * Custom header data, edited through the Custom Header dialog. createNew() seeds entries 2 to
     * 5 with Include and 6 with Exclude, and display() takes the default Selection from value 1 of
     * its first entry when the SELECTION field is empty.
     */
    final int UD_HDG_INFO = 21;
    final int STK_STATUS = 22;
    final int SEL_ACT_PRD_FLG = 23;
    final int SEL_ACT_BR_DISP = 24;
    final int BR = 25;
    final int SELECTION = 26;
    final int TOGGLE = 27;
    final int FUTURE_DATE = 28;
    final int ACTIVTIY_DATE = 29;
    final int ASOF_DATE = 30;
    final int CUST_OVERRIDE = 31;
    final int PROD_STATUS = 32;
    final int SELL_GROUP = 33;
    final int SEL_BOTH = 34;
    final int FIXED_PRC = 35;
    /**
     * Sub-position 1 is the GP range from value and 2 the to value.
     */
    final int GP_RANGE = 36;
    final int REPORT_BREAK = 37;
    final int ONLY_PRICE = 38;
    
    private static final Logger LOGGER = Logger.getLogger(PrintPriceSheets.class);
    /**
     * Extra settings per table row, indexed (1, row) with rows counted from 1: sub-values 1 to 3
     * are the start date, end date and Include Directs flag entered in ColumnDataDialog. When the
     * reorder pad is unticked, each table row removed is removed here too, so the indices stay in
     * step with the table.
     */
    protected EDynArray addl_basis_array = new EDynArray();  
    /**
     * Dirty flag: set by the listeners, cleared by display(), saveData(), deleteItem() and a No
     * answer in windowCloseAllowed(), and read only by windowCloseAllowed().
     */
    protected boolean changed;
    /**
     * Choices for the U/M format prompt, built in createTable(); Keep As Is is pre-selected when a
     * row has no stored format.
     */
    private DataValidation umVal;
    // Tab Pane
    protected EclipseTabbedPane tabs;
    
    // Other inputs
    protected InputField pricesheet_input;
    protected EButton new_button;
    protected JLabel new_label;
    
    // General tab inputs
    protected BranchInputField branch_input;
    protected DateInput asof_date_input;
    protected InputField selection_input;
    protected Validation toggle_validation;
    protected InputField toggle_input;
    protected JLabel toggle_label;
    protected DateInput activity_date_input;
    protected DateInput future_date_input;
    protected InputField saved_input;
    protected EclipseCheckBox overrides_box;
    protected EclipseCheckBox lines_box;
    
    // Product tab inputs
    protected InputField priceline_input;
    private DataValidation prodStatusVal;
    protected InputField status_input;
    protected InputField sellgroup_input;
    protected JRadioButton all_break_button;
    protected JRadioButton row_break_button;
    protected JRadioButton column_break_button;
    protected JRadioButton all_status_button;
    protected JRadioButton stock_status_button;
    protected JRadioButton nonstock_status_button;
    protected EclipseCheckBox reorder_box;
    protected EclipseCheckBox printflag_box;
    protected EclipseCheckBox cus_pns_box;
    protected EclipseCheckBox qty_breaks_box;
    protected EclipseCheckBox sel_both_box;
    protected EclipseCheckBox price_changes_box;
    protected EclipseCheckBox fixed_price_box;
    protected EclipseCheckBox upc_checkbox;
    protected NumberInput gp_range_from;
    protected NumberInput gp_range_to;
    protected EclipseCheckBox act_prod_sel;
    protected BranchInputField act_prod_br_inp;
    
    // Format tab inputs
    protected JRadioButton line_button;
    protected JRadioButton part_number_button;
    protected InputField dateFormatInput;
    protected InputField dateSeparatorInput;
    protected InputField break_on_input;
    protected EclipseCheckBox report_break_box;
    protected EclipseTable table;
    
    // Here are the Download items
    protected ReportDownloadDialog download_dlg;
    /**
     * Download settings, copied from the DOWNLOAD field: (1,1) column delimiter, (1,2) blanks,
     * (1,3) decimals, (1,5) footer, (1,6) line delimiter, (1,7,1) file name and (1,7,2) extension.
     * It is replaced in createNew() and display(), so showDownloadDialog() and getParameterList()
     * rely on one of those having run.
     */
    protected EDynArray download_options;
   
    // Menu items
    protected EMenuItem column_data;
    protected EMenuItem pop_column_data;
    protected EMenuItem popUMFormat;
    protected EMenuItem umFormatMenu;
    protected EMenuItem header_edit_data;
    /**
     * Sorted list of data-source IDs and names for the table's Data Source column;
     * refreshBasisValidation() edits its lists and writes them back to add or drop QTY SOLD.
     */
    private DataValidation basis_validation;
    
    // Misc arrays and variables
    protected EDynArray cbasis;
    /**
     * The names of cbasis in alphabetical order, used as the search list for sorted inserts;
     * cbasis itself is indexed by basis ID, so its position 41 is QTY SOLD.
     */
    protected EDynArray sorted_cbasis;
    /**
     * The loaded record: replaced by createNew(), by a Price Sheet lookup in inputValueChanged()
     * and by loadReport(), and rewritten as a whole by saveData(). A lookup of an ID with no
     * record leaves it null.
     */
    protected EDynArray pricesheet;
    /**
     * Non-empty when the screen was opened for a queued report. Most checks treat the screen as
     * stand-alone only when this is empty and init_params is null; windowCloseAllowed() looks at
     * this value alone.
     */
    private String systemQueueID = "";
    /**
     * Schedule data returned by getSchedule(); its (1,1) value defaults to the report title.
     */
    private EDynArray schedule = new EDynArray();
    /**
     * PROD.STATUS control record; product statuses are stored as positions into it, so
     * getProdStatPos(), display() and loadReport() translate between status codes and positions
     * through it.
     */
    private EDynArray allProdStats;
    /**
     * Preset report parameters in the layout built by getParameterList(); when non-null,
     * loadReport() takes its values from here instead of the queue.
     */
    private EDynArray init_params;
   

  /**
   * Stand-alone screen: an empty queue ID and an empty schedule.
   */
  public PrintPriceSheets()
  {
    this("", new EDynArray());
  }
  
  /**
   * Opens the screen for a queued report; init_params stays null, so loadReport() reads the
   * arguments from PH.READ.ARGS using sqID.
   */
  public PrintPriceSheets(String sqID,
                          EDynArray sched)
  {
    systemQueueID = sqID;
    schedule = sched;
  }
  
  /**
   * Opens with preset parameters; systemQueueID stays an empty string and schedule keeps its
   * initial empty array.
   */
  public PrintPriceSheets(EDynArray init_params)
  {
    this.init_params = init_params;
  }
  
  /**
   * Handles menu items, buttons, radio buttons and checkboxes. The source-type block and the
   * command chain are separate, so a checkbox event can run both: first the reorder or overrides
   * logic, then whichever command branch matches its action command, such as the branches for
   * Extend Quantity Breaks and Select Active Products Only.
   */
  @Override
  public void actionPerformed(ActionEvent ev)
  {
      String cmd = ev.getActionCommand();
      Object src = ev.getSource();
      if (src instanceof JRadioButton || src instanceof EclipseCheckBox)
      {
        changed = true;
        // Ticking Select From Reorder Pad enables Select Both only when customer overrides are
        // also ticked; unticking it clears and disables Select Both. The same rule is repeated in
        // the overrides branch, display() and setIDOnly().
        if (src.equals(reorder_box))
        {
          // If reorder pad is selected OR deselected
          // then we need to add or remove the QTY SOLD basis
          if (reorder_box.isSelected())
          {
            if (overrides_box.isSelected())
              sel_both_box.setEnabled(true);
            else
            {
              sel_both_box.setSelected(false);
              sel_both_box.setEnabled(false);
            }
            // If setting to selected, 
            // then add the QTY SOLD basis to the table data
            int pos = Tools.locate("QTY SOLD", cbasis, 1, 0);
            if (pos<=0)
            {
              cbasis.set(1, 41, "QTY SOLD");
            }
          }
          else
          {
            // If setting to unselected, 
            // then delete the QTY SOLD basis from the table.
            sel_both_box.setSelected(false);
            sel_both_box.setEnabled(false);
            // Removes the name from cbasis and from each table row whose data source shows QTY
            // SOLD. The loop steps i back after each delete because the next row moves into slot
            // i, and addl_basis_array loses entry i+1 so it stays aligned with the table rows.
            cbasis.delete(1, 41);
            for (int i = 0; i<table.getRowCount(); i++)
            {
              if (table.getDisplayValueAt(i, 1).toUpperCase().equals("QTY SOLD"))
              {
                table.deleteRow(i);
                addl_basis_array.delete(1, i+1);
                i--;
              }
            }
          }
          // Brings the Data Source choices in line with the new reorder state.
          refreshBasisValidation();
        }
        else if (src.equals(overrides_box))
        {
          if (overrides_box.isSelected() && reorder_box.isSelected())
            sel_both_box.setEnabled(true);
          else if (!overrides_box.isSelected() || !reorder_box.isSelected())
          {
            sel_both_box.setSelected(false);
            sel_both_box.setEnabled(false);
          }
        }
      }
      // Ticking or unticking Extend Quantity Breaks moves Print Quantity Breaks off None to Row; a
      // Row or Column choice is left as it is.
      if (cmd.equals("Extend Quantity Breaks"))
      {
        // Extend Quantity Breaks
        if (all_break_button.isSelected())
          row_break_button.setSelected(true);
      }
      else if (cmd.equals("Select Active Products Only"))
      {
        // The branch/territory input is usable only with Select Active Products Only ticked;
        // unticking also blanks it, so getParameterList() and saveData() then see no branch.
        if (act_prod_sel.isSelected())
        {
          act_prod_br_inp.setEnabled(true);
        }
        else
        {
          act_prod_br_inp.setEnabled(false);
          act_prod_br_inp.setValue("");
        }
      }
      else if (cmd.equals("Next Item"))
      {
        // Next Item clears the screen only when windowCloseAllowed() permits, so unsaved changes
        // are first saved, discarded or kept.
        if (windowCloseAllowed())
          clearFields();
      }
      else if (cmd.equals("New"))
      {
        createNew();
      }
      else if (cmd.equals("Download"))
      {
        showDownloadDialog();
      }
      else if (cmd.equals("Delete"))
      {
        deleteItem();
      }
      else if (cmd.equals("assigned-lines"))
      {
        toggle_input.setValue("");
        selection_input.setValue("");
      }
      else if (cmd.equals("Column Data"))
      {
        ColumnDataDialog d = new ColumnDataDialog();
        EclipseWindowController.showDialog(this, d, true);
      }
      else if (cmd.equals("UM Format"))
      {
        getUMFormat();
      }
      else if (cmd.equals("Custom Header"))
      {
        // Custom Header edits field 21 (UD_HDG_INFO), passing the current Selection text. The
        // result is stored back only on return option 3, the value this screen also checks for
        // acceptance in the download and attribute dialogs.
        PrintPriceSheetHeaderEditDialog d = new PrintPriceSheetHeaderEditDialog(selection_input.getDisplayString(), 
                                                                pricesheet.get(21).raise(1));
        EclipseWindowController.showDialog(this, d, true, true);
        if (d.getReturnOption() == 3)
        {
          pricesheet.set(21, new EDynArray(d.getReturnValue()).lower(1));
          changed = true;
        }
      }
  }
  
  
  /**
   * Modal editor for the start date, end date and Include Directs values of the selected table
   * row, kept in addl_basis_array; it is opened from the Column Data items, which
   * verifyEditability() enables only on QTY SOLD rows.
   */
  protected class ColumnDataDialog extends ContentPane
  {
      private DateInput start_date;
      private DateInput end_date;
      private EclipseCheckBox incl_directs;
      

      public ColumnDataDialog()
      {
          super("Column Data");
      }
      
      /**
       * Lays out two date inputs and an Include Directs box above OK and Cancel buttons that
       * report to this dialog.
       */
      @Override
      public void initContent()
      {
          start_date = new DateInput("stdate", true);
          end_date = new DateInput("endadate", true);
          incl_directs = new EclipseCheckBox("incdirects", "Include Directs");
          
          InputPanel p = new InputPanel();
          p.add("Start Date", start_date);
          p.add("End Date", end_date);
          p.add("", incl_directs);

          setLayout(new BorderLayout());
          add(p, BorderLayout.NORTH);
          
          JPanel bp = new JPanel(new FlowLayout());
          bp.add(new EButton("Ok", "OK", 'O', this));
          bp.add(new EButton("cacnel", "Cancel", 'C', this));
          
          add(bp, BorderLayout.SOUTH);
            
          p.setBorder(BorderFactory.createTitledBorder(""));
      }
      
      @Override
      public void frameOpened(EclipseFrameEvent e)
      {
        // Loads the selected row's saved values; table rows are zero-based while addl_basis_array
        // is indexed from 1, hence the +1, e.g. table row 0 reads (1,1).
        int row = table.getSelectedRow()+1;
        EDynArray bas_inp_date = addl_basis_array.get(1, row);
        start_date.setID(bas_inp_date.toString(1, 1, 1));
        end_date.setID(bas_inp_date.toString(1, 1, 2));
        incl_directs.setValue(bas_inp_date.toString(1, 1, 3));
      }
      
      @Override
      public void actionPerformed(ActionEvent e)
      {
          if (e.getActionCommand().equals("Cancel"))
            closeWindow();
          else if (e.getActionCommand().equals("OK"))
          {
            // OK writes the three values back to the same row position; Cancel closes without
            // touching addl_basis_array.
            int row = table.getSelectedRow()+1;
            addl_basis_array.set(1, row, 1, start_date.getID());
            addl_basis_array.set(1, row, 2, end_date.getID());
            addl_basis_array.set(1, row, 3, incl_directs.getValue());
            closeWindow();
          }
      }
  }
  
  /**
   * Asks for confirmation and, on OK, calls Tools.updateRecord for the current sheet's PSP~ key in
   * WORK.MISC with the true flag. The dirty flag is cleared and the screen reset whatever the
   * answer, so pending edits are dropped even on Cancel.
   */
  protected void deleteItem()
  {
    String prompt = "Are you sure you want to delete this item?";
    int ret = EclipseOptionPane.showConfirmDialog ("deleteItem", this, prompt, 
                                           "Confirm Delete", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
    if (ret == EclipseOptionPane.OK_OPTION)
    {
      Tools.updateRecord(this, "PSP~"+pricesheet_input.getID(), pricesheet, pricesheet, true, "WORK.MISC");
    }
    changed = false;
    clearFields();
  }
  
  /**
   * Fills ReportDownloadDialog from download_options and, on return option 3, stores the edited
   * settings back at the same positions, marks the sheet changed and passes the file name on to
   * the report options. Position (1,4) is neither read nor written here.
   */
  protected void showDownloadDialog()
  {
    String fileNm = download_options.get(1, 7, 1).toString();
    String fileExt = download_options.get(1, 7, 2).toString();
    String colDel = download_options.get(1, 1).toString();
    String lnDel = download_options.get(1, 6).toString();
    String blanks = download_options.get(1, 2).toString();
    String decimals = download_options.get(1, 3).toString();
    String footer = download_options.get(1, 5).toString();
    
    download_dlg = new ReportDownloadDialog(this, fileNm, fileExt, colDel, lnDel, 
                                  blanks, decimals, footer);
    
    EclipseWindowController.showDialog(this, download_dlg, true, true);
    
    if (download_dlg.getReturnOption() == 3)
    {
      download_options.set(1, 1, download_dlg.getColDel());
      download_options.set(1, 2, download_dlg.getBlanks());
      download_options.set(1, 3, download_dlg.getDecimals());
      download_options.set(1, 5, download_dlg.getFooter());
      download_options.set(1, 6, download_dlg.getLnDel());
      download_options.set(1, 7, 1, download_dlg.getFileName());
      download_options.set(1, 7, 2, download_dlg.getFileExtension());
      changed = true;
      setDownloadFile();
    }
  }
  
  /**
   * Clears the screen when windowCloseAllowed() permits, then prompts for a new ID. An ID already
   * stored under PSP~ in WORK.MISC shows an error and prompts again by calling itself, so the user
   * loops until an unused ID or an empty answer; an empty answer changes nothing further.
   */
  protected void createNew()
  {
    if (windowCloseAllowed())
      clearFields();
    InputField inp = new InputField("Price Sheet", new Validation("", "MCU"), 10, true);
    inp.setPreferredWidth(10);
    EDynArray ret = EclipseOptionPane.showInputDialog("createNew1", this, "Enter New Price Sheet ID",
                                                      inp, "New Price Sheet");
    if (!ret.equals(""))
    {
      EDynArray test = Tools.readRecord("WORK.MISC", "PSP~"+ret.toString(1, 1, 1));
      if (test != null)
      {
        String err = "Price Sheet ID already exists!";
        EclipseOptionPane.showErrorMessage("createNew2", this, err);
        createNew(); 
        return;
      }
      // New sheets get default custom header entries and the listed option defaults. pricesheet
      // and download_options are replaced after the inputs are set, and nothing is written until
      // saveData() runs.
      EDynArray customHdgDflts = new EDynArray();
      customHdgDflts.set(1, 2, "Include");
      customHdgDflts.set(1, 3, "Include");
      customHdgDflts.set(1, 4, "Include");
      customHdgDflts.set(1, 5, "Include");
      customHdgDflts.set(1, 6, "Exclude");
      pricesheet_input.setValue(ret.toString(1, 1, 1));
      lines_box.setSelected(true);
      asof_date_input.setDate(Calendar.getInstance().getTime());
      printflag_box.setSelected(false);
      qty_breaks_box.setSelected(true);
      break_on_input.setValue("Customer");
      row_break_button.setSelected(true);
      upc_checkbox.setSelected(true);
      setIDOnly(false);
      new_label.setText("New Item");
      asof_date_input.requestFocus();      
      changed = true;
      pricesheet = new EDynArray();
      pricesheet.set(UD_HDG_INFO, customHdgDflts);
      download_options = new EDynArray();
    }
  }
  
  /**
   * Blanks the listed inputs, empties the table and returns to the first tab in ID-only mode with
   * the Price Sheet field editable and focused. pricesheet, download_options and addl_basis_array
   * are left as they were.
   */
  protected void clearFields()
  {
    new_label.setText("");
    pricesheet_input.setValue("");
    asof_date_input.setValue("");
    branch_input.setValue("", "");
    selection_input.setValue("");
    toggle_input.setValue("");
    activity_date_input.setValue("");
    future_date_input.setValue("");
    saved_input.setValue("");
    overrides_box.setSelected(false);
    lines_box.setSelected(false);
    sel_both_box.setSelected(false);
    price_changes_box.setSelected(false);
    fixed_price_box.setSelected(false);
    upc_checkbox.setSelected(false);
    priceline_input.setValue("");
    status_input.setValue("");
    sellgroup_input.setValue("");
    reorder_box.setSelected(false);
    cus_pns_box.setSelected(false);
    printflag_box.setSelected(false);
    qty_breaks_box.setSelected(false);

    gp_range_from.setValue("");
    gp_range_to.setValue("");
    act_prod_sel.setSelected(false);
    act_prod_br_inp.setValue("");
    table.clearTable();
    break_on_input.setValue("");
    report_break_box.setSelected(false);
    
    // Bring 1st tab to front and enable the two inputs
    tabs.setSelectedIndex(0);
    setIDOnly(true);
    pricesheet_input.setEnabled(true);
    pricesheet_input.requestFocus();
    pricesheet_input.resetIDFieldState();
  }
  
  // Adds or removes the QTY SOLD entry in the basis list depending on the reorder pad selection
  protected void refreshBasisValidation() 
  {
    // Works on the ID and display lists of basis_validation and writes them back with setDataList.
    // When QTY SOLD must be added, its alphabetical slot is the absolute value of the non-positive
    // result of locating it in sorted_cbasis, and the same slot is used in all three lists so IDs
    // and names stay paired.
    EDynArray basis_ids = basis_validation.getIDList();
    EDynArray basis_disps = basis_validation.getDisplayList();
    int pos = Tools.locate("QTY SOLD", basis_disps, 1, 0);
    
    if (pos > 0 && !reorder_box.isSelected())
    {
      basis_ids.delete(1, pos);
      basis_disps.delete(1, pos);
    }
    else if (pos < 0 && reorder_box.isSelected())
    {
      int cPos = Tools.locate("QTY SOLD", sorted_cbasis, 1, 0, "AL");
      sorted_cbasis.insert(1, Math.abs(cPos), "QTY SOLD");
      // The inserted ID is 41, the fixed ID of QTY SOLD in cbasis.
      basis_ids.insert(1, Math.abs(cPos), 41);
      basis_disps.insert(1, Math.abs(cPos), "QTY SOLD");
    }
    basis_validation.setDataList(basis_ids, basis_disps);
  }
  
  /**
   * Handles input changes for the whole screen. Choosing a Price Sheet ID reads PSP~ plus the ID
   * from WORK.MISC; when found, the As Of date is set to today before display() fills the tabs,
   * and display() replaces it with a stored As Of date when one exists in stand-alone mode.
   */
  @Override
  public void inputValueChanged(InputChangeEvent e)
  {
     String new_id = e.getNewID();
     if (e.getSource().equals(pricesheet_input))
     {
          String id = "PSP~"+pricesheet_input.getID();
          pricesheet = Tools.readRecord("WORK.MISC", id);
          if (pricesheet != null)
          {          
            asof_date_input.setDate(Calendar.getInstance().getTime());
            display();
          }
     }
     else if (e.getSource().equals(selection_input))
     {
       // Picking a Selection unticks Only Customers with Assigned Lines; when the value really
       // changes, the Multiple Selection input is cleared and given the matching validation, and
       // it gets focus unless the Selection was emptied.
       lines_box.setSelected(false);
      if (!e.getOldID().equals(new_id))
      {
        setSelection(new_id);
        if (!new_id.isEmpty())
          toggle_input.requestFocus();
      }
      changed = true;
     }
     else if (e.getSource().equals(saved_input))
     {
          // A Save List choice unticks and disables the line, override, reorder and customer-PN
          // options and the sort buttons; clearing it re-enables them and resets Sort By to Line.
          if (!new_id.equals(""))
          {
          reorder_box.setSelected(false);
          lines_box.setSelected(false);
          overrides_box.setSelected(false);
          cus_pns_box.setSelected(false);
          
          lines_box.setEnabled(false);
          line_button.setEnabled(false);
          part_number_button.setEnabled(false);
          overrides_box.setEnabled(false);
          reorder_box.setEnabled(false);
          cus_pns_box.setEnabled(false);  
          sel_both_box.setEnabled(false);
          price_changes_box.setEnabled(false);
          fixed_price_box.setEnabled(false);
          upc_checkbox.setEnabled(false);        
          }
          else
          {
            line_button.setSelected(true);
            lines_box.setEnabled(true);
            reorder_box.setEnabled(true);
            line_button.setEnabled(true);
            part_number_button.setEnabled(true);
            overrides_box.setEnabled(true);
            reorder_box.setEnabled(true);
            cus_pns_box.setEnabled(true);
            sel_both_box.setEnabled(true);
            price_changes_box.setEnabled(true);
            fixed_price_box.setEnabled(true);
            upc_checkbox.setEnabled(true);
          }
          
          changed = true;
     
     }
     else if (e.getSource().equals(status_input))
     {
           changed = true;
     }
     else if (e.getSource().equals(sellgroup_input))
     {
         changed = true;
     }
     else if (systemQueueID.isEmpty() && init_params == null) // Only when not started with a queued or preset report
     {
        // In stand-alone mode only the sources named in this block mark the sheet changed; for a
        // queued or preset report the final else marks it changed for any other source.
        if (e.getSource().equals(act_prod_br_inp))
        {
         changed = true;
        }
        else if (e.getSource().equals(dateFormatInput))
        {
         changed = true;
        }
        else if (e.getSource().equals(dateSeparatorInput))
        {
         changed = true;
         // Other opens a one-character prompt; a non-empty answer becomes the separator value,
         // while cancelling restores the previous ID and display text.
         if (new_id.equals("Other"))
         {
           InputField inp = new InputField("Character: ");
           inp.setPreferredWidth(3);
           inp.setMaximumCharacters(1);
           EDynArray ret = EclipseOptionPane.showInputDialog("inputValueChanged", this, "Character:", inp, "Select Character");
           if (!ret.equals(""))
           {
             dateSeparatorInput.setValue(ret);
             changed = true;
           }
           else
           {
             dateSeparatorInput.setID(e.getOldID());
             dateSeparatorInput.setDisplayString(e.getOldDisplayString());
           }
           
         }
        }
        else if (e.getSource().equals(branch_input) || e.getSource().equals(asof_date_input) 
                || e.getSource().equals(activity_date_input) || e.getSource().equals(future_date_input)
                || e.getSource().equals(gp_range_from) || e.getSource().equals(gp_range_to)
                || e.getSource().equals(toggle_input) || e.getSource().equals(priceline_input)
                || e.getSource().equals(break_on_input)){
            changed = true;
        }
    }
    else
    {
      changed = true;
    }
  }
  
  /**
   * Sets up the Multiple Selection input for the chosen Selection: Customer, Vendor and Out
   * Salesperson each get their own validation and label and enable the input, and any other value,
   * including empty, blanks and disables it. The input is cleared first in each case.
   */
  public void setSelection(String slct)
  {
    toggle_input.setValue("");
    if (slct.equals("Customer"))
    {
      toggle_input.setValidation(new CustomerValidation());
      toggle_label.setText(slct);
      toggle_input.setEnabled(true);
    }
    else if (slct.equals("Vendor"))
    {
      toggle_input.setValidation(new VendorValidation());
      toggle_label.setText(slct);
      toggle_input.setEnabled(true);
    }
    else if (slct.equals("Out Salesperson"))
    {
      toggle_input.setValidation(new Validation("S:VERF.SALESMAN", "TINITIALS;X;3;3"));
      toggle_label.setText(slct);
      toggle_input.setEnabled(true);
    } // end-if (slct.equals("Out Salesperson"))
    else
    {
      toggle_input.setValue("");
      toggle_label.setText("");
      toggle_input.setEnabled(false);
    } // end-else
  } //end-public void setSelection(String slct)
  
  /**
   * Keeps UM_FORMAT aligned with table rows: event type 1 removes the entry at row+1 and any other
   * type inserts an empty entry there, e.g. a change at table row 2 edits position 3.
   */
  @Override
  public void tableRowChanged(TableRowEvent e)
  {
    int row = e.getRow();
    if (e.getType() == 1)
      pricesheet.delete(UM_FORMAT, row+1);
    else
      pricesheet.insert(UM_FORMAT, row+1, "");
  } 
  
  /**
   * Reacts to table edits. In the Data Source column the new ID decides whether an extra value is
   * asked for and saved at the row's CLSS position, which is blanked for other IDs; in the Justify
   * column the right-justify cells are reset.
   */
  @Override
  public void inputValueChanged(TableInputChangeEvent e)
  {
    changed = true;
    int row = e.getRow();
    int col = e.getColumn();
    String new_id = e.getNewID();
    String new_disp = e.getNewDisplayString();
    String old_disp = e.getOldDisplayString();
    String old_id = e.getOldID();
    if (col == 1)
    {
      // Some data sources need an extra value, which is kept in the class attribute.
      int pos = Integer.parseInt(new_id);
      // ATTB# takes its value from PrintPriceSheetAttbDialog; on cancel the cell returns to its
      // old ID and text.
      if (pos == 31)
      {
        InputField inp = new InputField("ATTB");
        inp.setPreferredWidth(9);
        PrintPriceSheetAttbDialog attbDiag = new PrintPriceSheetAttbDialog();
        EclipseWindowController.showDialog(this, attbDiag, true);
        if(attbDiag.getReturnOption() == 3)
        {
          pricesheet.set(CLSS, row+1, attbDiag.getReturnValue());
          table.setDisplayValueAt(new_disp + attbDiag.getReturnValue(), row, col, false);
        }
        else
        {
          table.setIDValueAt(old_id, row, col, false);
          table.setDisplayValueAt(old_disp, row, col, false);
        }  
      }
      else if (pos == 48)
      {
        InputField inp = new InputField("Rank (1-5)", new DataValidation("1\u00fd2\u00fd3\u00fd4\u00fd5"), 9, false);
        EDynArray ret = EclipseOptionPane.showInputDialog("inputValueChanged", this, new_disp, inp, "Select Rank");
        if (ret.toString(1, 1, 1).equals(""))
        {
          table.setIDValueAt(old_id, row, col, false);
          table.setDisplayValueAt(old_disp, row, col, false);
        }
        else 
          pricesheet.set(CLSS, row+1, ret.toString(1, 1, 1));
        
        table.setDisplayValueAt(new_disp + ret.toString(1, 1, 1), row, col, false);
      }
      else if (pos == 22)
      {
        // U/M DESC asks for the selected row's U/M format through getUMFormat().
        getUMFormat();
      } 
      else if (pos == 6)
      {
        // CLS# is checked against S:VERF.PRICE.CLASS; BASIS# below takes text without a validation
        // and SELL GROUP# a number.
        InputField inp = new InputField("clsNumber", new Validation("S:VERF.PRICE.CLASS", "MCU"), -1, false);
        inp.setPreferredWidth(9);
        EDynArray ret = EclipseOptionPane.showInputDialog("inputValueChanged", this, new_disp, inp, "Select CLS #");
        if (ret.toString(1, 1, 1).equals(""))
        {
          table.setIDValueAt(old_id, row, col, false);
          table.setDisplayValueAt(old_disp, row, col, false);
        }
        else 
          pricesheet.set(CLSS, row+1, ret.toString(1, 1, 1));
        
        table.setDisplayValueAt(new_disp + ret.toString(1, 1, 1), row, col, false);
      }
      
      else if (pos == 20)
      {
        InputField inp = new InputField("basisNumber", null, 30, false);
        inp.setPreferredWidth(9);
        EDynArray ret = EclipseOptionPane.showInputDialog("inputValueChanged", this, new_disp, inp, "Select Basis #");
        if (ret.toString(1, 1, 1).equals(""))
        {
          table.setIDValueAt(old_id, row, col, false);
          table.setDisplayValueAt(old_disp, row, col, false);
        }
        else 
          pricesheet.set(CLSS, row+1, ret.toString(1, 1, 1));
        
        table.setDisplayValueAt(new_disp + ret.toString(1, 1, 1), row, col, false);
      }
      
      else if (pos == 47)
      {
        NumberInput inp = new NumberInput("sellGrpNumber");
        inp.setPreferredWidth(9);
        EDynArray ret = EclipseOptionPane.showInputDialog("inputValueChanged", this, new_disp, inp, "Select Sell Group #");
        if (ret.toString(1, 1, 1).equals(""))
        {
          table.setIDValueAt(old_id, row, col, false);
          table.setDisplayValueAt(old_disp, row, col, false);
        }
        else 
          pricesheet.set(CLSS, row+1, ret.toString(1, 1, 1));
        
        table.setDisplayValueAt(new_disp + ret.toString(1, 1, 1), row, col, false);
      }
 
      else
        pricesheet.set(CLSS, row+1, "");
        
      // Moving a row away from U/M DESC (ID 22) blanks its stored U/M format.
      if (old_id.equals("22") && pos != 22)
        pricesheet.set(UM_FORMAT, row+1, (""));
      
      // Writes the numeric ID back and renumbers the Column cell to row+1, e.g. table row 0 shows
      // 1.
      table.setIDValueAt(pos, row, 1, false);
      table.setValueAtAbsolute(""+(row+1), row, 0, false);
    }
    else if (col == 3)
    {
      // Handle the left vs. right justification part
      if (new_id.equals("L"))
      {
        for (int i = 6; i<9; i++)
          table.setValueAtAbsolute("", row, i, false);
      }
      else
        table.setValueAtAbsolute("2", row, 6, false);
    }
  }
  /**
   * Prompts for the selected row's U/M format, pre-selecting Keep As Is when none is stored. Only
   * a non-empty answer that differs from the stored text is saved at UM_FORMAT position row+1 and
   * marks the sheet changed, so accepting Keep As Is on a blank row stores Keep As Is.
   */
  private void getUMFormat()
  {
    int selRow = table.getSelectedRow()+1;
    InputField inp = new InputField("U/M Format", umVal, 10, false);
    String umFormt = pricesheet.toString(UM_FORMAT, selRow);
    if (umFormt.isEmpty())
      inp.setValue("Keep As Is");
    else
      inp.setValue(umFormt);
    EDynArray ret = EclipseOptionPane.showInputDialog("inputValueChanged", this, "UM Format", inp, "Select U/M Format");
    String newUMFormt = ret.get(1).toString();
    if (!newUMFormt.isEmpty() && !umFormt.equals(newUMFormt))
    {
      pricesheet.set(UM_FORMAT, selRow, newUMFormt);
      changed = true;
    }
  }
  
  /**
   * Called by the table before a cell is edited; it also enables the Column Data items only on QTY
   * SOLD rows and the UM Format items only on U/M DESC rows, so both menus follow the row being
   * edited.
   */
  @Override
  public boolean verifyEditability(int row, int col)
  {
    // This will allow us to tell if this is the qty sold basis row
    if (table.getDisplayValueAt(row, 1).toUpperCase().equals("QTY SOLD"))
    {
      pop_column_data.setEnabled(true);
      column_data.setEnabled(true);
    }
    else
    {
      pop_column_data.setEnabled(false);
      column_data.setEnabled(false);
    }
    if (table.getDisplayValueAt(row, 1).toUpperCase().equals("U/M DESC"))
    {
      popUMFormat.setEnabled(true);
      umFormatMenu.setEnabled(true);
    }
    else
    {
      popUMFormat.setEnabled(false);
      umFormatMenu.setEnabled(false);
    }
    // Decimals, Comma and Support Zero (columns 6 to 8) are editable only when Justify is R, and
    // Width through Comma (4 to 7) need the cell to their left filled, e.g. Width stays locked
    // until Justify is chosen and Pad until Width is entered.
    if (!table.getIDValueAt(row, 3).equals("R") && col>5)
      return false;
    if (col>3 && col<8 && (table.getIDValueAt(row, col-1).equals("")))
      return false;
    return true;
  }

  private EDynArray getProdStatPos()
  {
    EDynArray prodPos = new EDynArray();
    String stats = status_input.getID();
    if (stats != null && !"".equals(stats))
    {
        StringTokenizer st = new StringTokenizer(stats, "\u00fd");

        while (st.hasMoreElements())
        {
          String temp = (String) st.nextElement();
          prodPos.set(1, -1, allProdStats.locate(temp, 1, 0));
        }
        return prodPos;
    }
    return prodPos;
  }

  /**
   * Builds the run parameters: fields 1 to 13 come from inputs and the record's column fields, 14
   * is addl_data with 23 option values and 15 the download options. Fields 3 to 8 reflect the
   * table only after saveData(), which runReportAllowed() calls, and loadReport() reads this same
   * layout, so positions must change in both places together.
   */
  @Override
  protected EDynArray getParameterList()
  {
    // Stored lowered at addl_data position 18: 1 fixed price flag, 2 and 3 the GP range, 4 Include
    // or Exclude for UPC, 5 date format, 6 date separator.
    EDynArray addl_inp = new EDynArray();
    addl_inp.set(1, 1, fixed_price_box.isSelected());
    addl_inp.set(1, 2, gp_range_from.getID());
    addl_inp.set(1, 3, gp_range_to.getID());
    if (upc_checkbox.isSelected())
      addl_inp.set(1, 4, "Include");
    else
      addl_inp.set(1, 4, "Exclude");
    addl_inp.set(1, 5, dateFormatInput.getID()); 
    addl_inp.set(1, 6, dateSeparatorInput.getID());
  
    EDynArray addl_data = new EDynArray();
    addl_data.set(1, 1, cus_pns_box.isSelected());
    // The None button is sent as All, matching the value saveData() stores for it.
    String prt_qbs = "All";
    if (row_break_button.isSelected())
      prt_qbs = "Row";
    else if (column_break_button.isSelected())
      prt_qbs = "Column";
    addl_data.set(1, 2, prt_qbs);
    String sort_by = "Line";
    if (part_number_button.isSelected())
      sort_by = "Part#";
    addl_data.set(1, 3, sort_by);
    addl_data.set(1, 4, lines_box.isSelected()? "1":"0");
    addl_data.set(1, 5, getProdStatPos().lower(1));
    addl_data.set(1, 6, activity_date_input.getID());
    addl_data.set(1, 7, new EDynArray(sellgroup_input.getID()).lower(1));
    addl_data.set(1, 8, reorder_box.isSelected());
    addl_data.set(1, 9, qty_breaks_box.isSelected());
    addl_data.set(1, 10, saved_input.getID()); // This is "Save List"
    addl_data.set(1, 11, overrides_box.isSelected());
    addl_data.set(1, 12, future_date_input.getID());
    addl_data.set(1, 13, report_break_box.isSelected());
    String stock_status = "";
    if (stock_status_button.isSelected())
      stock_status = "Stock";
    else if (nonstock_status_button.isSelected())
      stock_status = "NonStock";
    addl_data.set(1, 14, stock_status);
    addl_data.set(1, 15, addl_basis_array.lower(1));
    addl_data.set(1, 16, sel_both_box.isSelected());
    addl_data.set(1, 17, price_changes_box.isSelected());
    addl_data.set(1, 18, Tools.lower(addl_inp));
    addl_data.set(1, 19, pricesheet_input.getID());
    addl_data.set(1, 20, pricesheet.get(UM_FORMAT).lower(1));
    addl_data.set(1, 21, pricesheet.get(UD_HDG_INFO).lower(1));
    addl_data.set(1, 22, act_prod_sel.isSelected());
    addl_data.set(1, 23, act_prod_br_inp.getDisplayString());

    EDynArray params = new EDynArray();
    params.set(1, branch_input.getID());
    params.set(2, asof_date_input.getID());
    params.set(3, pricesheet.get(1));
    params.set(4, pricesheet.get(2));
    params.set(5, pricesheet.get(3));
    params.set(6, pricesheet.get(4));
    params.set(7, pricesheet.get(6));
    params.set(8, pricesheet.get(7));
    params.set(9, priceline_input.getID());
    params.set(10, selection_input.getID());
    params.set(11, toggle_input.getID());
    params.set(12, printflag_box.isSelected());
    params.set(13, break_on_input.getID());
    params.set(14, addl_data);
    params.set(15, download_options.get(1));
    // Sets up the FTP and Windows output entries when a download file is named, before the
    // parameters are returned.
    setExtractData();
    return params;
  }
  
  @Override
  protected String getPhantomRoutine()
  {
        String routines = "PRC.PHR.PRINT.SHEET";
        routines += "\u00fd"+"PRC.DVR.PRINT.SHEET";
        routines += "\u00fd"+getScreenID();
        return(routines);
  }
  
  @Override
  protected String getReportTitle()
  {
    return "Price Sheet Printing";
  }
  
  /**
   * Fills a blank schedule name with the report title before returning the schedule as text.
   */
  @Override
  protected String getSchedule()
  {
    if (schedule.get(1, 1).equals(""))
        schedule.set(1, 1, getReportTitle());
    return schedule.toString();
  }
  
  @Override
  protected String getSystemQueueID()
  {
    return systemQueueID;
  }

  /**
   * Checks required inputs in order and focuses the first one missing: price sheet, branch, As Of
   * date, Page Break On, and the branch/territory when Select Active Products Only is ticked. With
   * no Selection, Only Customers with Assigned Lines is forced on, and the sheet is then saved, so
   * each allowed run writes the record.
   */
  @Override
  public boolean runReportAllowed()
  {
    if (pricesheet_input.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "You must select a price sheet.");
      pricesheet_input.requestFocus();
      return(false);
    }
    if (branch_input.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "You must select a branch.");
      branch_input.requestFocus();
      return(false);
    }
    if (asof_date_input.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed3", this, "You must enter an As Of date.");
      asof_date_input.requestFocus();
      return(false);
    }
    if (break_on_input.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed4", this, "You must select a Page Break On.");
      break_on_input.requestFocus();
      return(false);
    }
    if(act_prod_sel.isSelected() && act_prod_br_inp.getDisplayString().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed5", this, "You must select a branch/territory.");
      act_prod_br_inp.requestFocus();
      return false;
    }
    if (selection_input.getID().equals(""))
    {
      lines_box.setSelected(true);
    }
    
    saveData();
    return(true);
  }

  /**
   * Copies the record in pricesheet to the table and tabs. In stand-alone mode it also loads
   * branch, dates, selection and most product options; a queued or preset screen skips those
   * because loadReport() has already set them from the parameters. It ends with the dirty flag
   * cleared, Data Source choices refreshed and the download file passed on.
   */
  protected void display()
  {
    download_options = new EDynArray();
    int line_count = pricesheet.dcount(1);
    EDynArray data = new EDynArray();
    setIDOnly(false);
    // Each record column becomes a table row: fields 1 to 4, 6 and 7 are read at value i, with
    // field 4 split into Justify, Width, Decimals and Comma.
    for (int i = 1; i<=line_count; i++)
    {
      data.set(i, 1, ""+i); // The Column Number
      int basn = pricesheet.toInt(1, i);
      String basis = cbasis.toString(1, basn); // The Basis name
      if (basn == 6 || basn == 20 || basn == 31 || basn == 47 || basn == 48)
      {
        basis += pricesheet.toString(2, i); // add the cls # to the basis name
      }
      data.set(i, 2, 1, basn);
      data.set(i, 2, 2, basis); // The text shown for the basis
      data.set(i, 3, pricesheet.get(3, i)); // The Heading
      
      // Now process the Format column
      String fmt = pricesheet.toString(4, i);
      // Format text is the justify letter, an optional decimal digit and comma before # and the
      // width after it, e.g. R2,#10 gives R, decimals 2, comma on, width 10, while L#12 gives L,
      // no decimals, no comma, width 12; saveData() rebuilds the same text.
      String just = Tools.field(fmt, "#", 1);
      String decs = "";
      boolean comma = (just.indexOf(',') > -1);
      try
      {
        if (just.length() > 1)
          decs = just.substring(1, 2);
        just = just.substring(0, 1);
      }
      catch (Exception e)
      {
        // An empty format makes substring throw; the error is logged and the row keeps an empty
        // justify.
        LOGGER.error("Failed to get the first character of substring. ", e);
      }
          
      // Now just holds the L or the R
      data.set(i, 4, just);
      data.set(i, 5, Tools.field(fmt, "#", 2));
      
      // Now handle the right justify items
      data.set(i, 6, pricesheet.get(6, i));
      data.set(i, 7, decs);
      data.set(i, 8, comma);
      data.set(i, 9, pricesheet.get(7, i));
    }
    table.setData(data);
    
    
    // Now set the general tab (addl_data)
    addl_basis_array.setValue(pricesheet.toString(18));
    String rspt_pf = pricesheet.toString(17);      // "17" is "Respect Print Flag"
    // Print flag, assigned lines and reorder pad default to ticked when their field is empty;
    // other values go through Tools.uniBoolean.
    if (rspt_pf.equals("") || (Tools.uniBoolean(rspt_pf) == true))
      printflag_box.setSelected(true);
    else
      printflag_box.setSelected(false);
    String cus_pn = pricesheet.toString(12);       // "12" is "Assigned Lines"
    if (cus_pn.equals("") || (Tools.uniBoolean(cus_pn) == true))
      lines_box.setSelected(true);
    else
      lines_box.setSelected(false);
    String reorder = pricesheet.toString(13);      // "13" is "Reorder Pad"
    if (reorder.equals("") || (Tools.uniBoolean(reorder) == true))
      reorder_box.setSelected(true);
    else
      reorder_box.setSelected(false);  
    // Select Both needs both overrides and reorder ticked; the rule is checked here and again
    // after overrides are loaded.
    if (!overrides_box.isSelected() || !reorder_box.isSelected())
    {
      sel_both_box.setSelected(false);
      sel_both_box.setEnabled(false);
    }
    String prt_qbs = pricesheet.toString(10);      // "10" is "Print Qty Breaks"
    // Empty or Row selects Row, Column selects Column, and anything else, including All, selects
    // None.
    if (prt_qbs.equals("") || prt_qbs.equals("Row"))
      row_break_button.setSelected(true);
    else if (prt_qbs.equals("Column"))
      column_break_button.setSelected(true);
    else
      all_break_button.setSelected(true);
    
    if(systemQueueID.equals("") && init_params == null)
    {  
      branch_input.setSelectedBranches(pricesheet.get(BR));
      
      String act_date = pricesheet.get(ACTIVTIY_DATE).toString();
      // Dates stored with a slash go to setValue as text and others to setDate; an empty stored As
      // Of date becomes today.
      if(act_date.contains("/"))
      {
        activity_date_input.setValue(act_date);
      }
      else
      {
        activity_date_input.setDate(act_date);
      }
      
      String fut_date = pricesheet.get(FUTURE_DATE).toString();
      if(fut_date.contains("/"))
      {
        future_date_input.setValue(fut_date);
      }
      else
      {
        future_date_input.setDate(fut_date);
      }
      
      String asof_date = pricesheet.get(ASOF_DATE).toString();
      if(!asof_date.isEmpty()){
        if(asof_date.contains("/"))
        {
          asof_date_input.setValue(asof_date);
        }
        else
        {
          asof_date_input.setDate(asof_date);
        }
      }
      
      else{
        asof_date_input.setDate(Calendar.getInstance().getTime());
      }
      sel_both_box.setSelected(Tools.uniBoolean(pricesheet.toString(SEL_BOTH)));
      
      String ovrr_cus = pricesheet.toString(CUST_OVERRIDE);   
      if (ovrr_cus.equals("") || (Tools.uniBoolean(ovrr_cus) == true))
        overrides_box.setSelected(true);
      else
        overrides_box.setSelected(false);
      
      if (overrides_box.isSelected() && reorder_box.isSelected())
        sel_both_box.setEnabled(true);
      else if (!overrides_box.isSelected() || !reorder_box.isSelected())
      {
        sel_both_box.setSelected(false);
        sel_both_box.setEnabled(false);
      }
      
      cus_pns_box.setSelected(Tools.uniBoolean(pricesheet.toString(8)));          //8 is ONLY CUSTOMER SPECIFIC PNs
      qty_breaks_box.setSelected(Tools.uniBoolean(pricesheet.toString(14)));      //14 is EXTEND QUANTITY BREAKS
      fixed_price_box.setSelected(Tools.uniBoolean(pricesheet.toString(FIXED_PRC)));
      
      if(!pricesheet.get(16).toString().isEmpty())
      {
        saved_input.setValue(pricesheet.get(16).toString(), pricesheet.get(16).toString(), true);
      }
      // Product Status
      
      EDynArray statusPos = new EDynArray(pricesheet.get(32).raise(1));     
      int statusCount = statusPos.dcount(1);
      // Stored positions are turned back into allProdStats entries, skipping positions below 1,
      // and shown as one joined value.
      if (statusCount>0) 
      {
        EDynArray statDisps = new EDynArray();
        for (int i=1; i<=statusCount; i++)
        {
          int pos = statusPos.get(1, i).toInt();
          if (pos>=1)
          statDisps.set(1, -1, allProdStats.get(1, pos)); // Code and Description
        }
        status_input.setValue(statDisps.toString());         // Not using setSelectedBranches because
      } // || set is not on InputField but on BranchInputField
      sellgroup_input.setValue(pricesheet.get(33).raise(1));         
 
      gp_range_from.setValue(pricesheet.get(GP_RANGE,1));                         
      gp_range_to.setValue(pricesheet.get(GP_RANGE,2));                           
      report_break_box.setSelected(Tools.uniBoolean(pricesheet.toString(37)));
      price_changes_box.setSelected(Tools.uniBoolean(pricesheet.toString(38)));
    }
    priceline_input.setValue(pricesheet.get(PLINE_IDS));
    
    String breakon = pricesheet.toString(15);  // "15" is "Break On"
    // An empty Break On shows Customer and a stored 1 shows Customer/PriceLine.
    if (breakon.equals(""))
      breakon = "Customer";
    else if (breakon.equals("1"))
      breakon = "Customer/PriceLine";
    break_on_input.setValue(breakon);
    String sortby = pricesheet.toString(11); // "11" is "Sort By"
    // Only an exact Line selects the Line button; empty or anything else selects Part Number.
    if (sortby.equals("Line"))
      line_button.setSelected(true);
    else
      part_number_button.setSelected(true);
    
    if (!pricesheet.get(21).equals("") && systemQueueID.equals("") && init_params == null)
    {
      // Use the saved selection, or else the one from the custom header info
      if (!pricesheet.get(SELECTION).toString().isEmpty()) 
      {
        selection_input.setValue(pricesheet.get(SELECTION));
        setSelection(pricesheet.get(SELECTION).toString());
      }
      else
      {
        EDynArray val = pricesheet.get(UD_HDG_INFO).raise(1);
        selection_input.setValue(val.get(1, 1, 1));
        setSelection(val.get(1, 1, 1).toString());
      }
      
      // Out Salesperson IDs go through the initials conversion and others through the entity
      // conversion, the same choice loadReport() makes.
      if(selection_input.getDisplayString().equals("Out Salesperson"))
      {
        toggle_input.setValue(Tools.convertIDS(pricesheet.get(TOGGLE), "TINITIALS;X;3;3"));
      }
      else
      {
        toggle_input.setValue(Tools.convertIDS(pricesheet.get(TOGGLE), "TENTITY;X;1;1"));
      }  
 
    }
    
    // Now fix up the stock_status button
    String stock_status = pricesheet.toString(STK_STATUS); // "22" is "Stock Status"
    if (stock_status.equals("Stock"))
      stock_status_button.setSelected(true);
    else if (stock_status.equals("NonStock"))
      nonstock_status_button.setSelected(true);
    else
      all_status_button.setSelected(true);
    
    // Field 19 holds the UPC include flag, date format and separator at values 1 to 3.
    upc_checkbox.setSelected(pricesheet.toString(19,1).equals("Include"));
    dateFormatInput.setValue(pricesheet.toString(19,2));
    dateSeparatorInput.setValue(pricesheet.toString(19,3));
    act_prod_sel.setSelected(pricesheet.toBoolean(SEL_ACT_PRD_FLG));
    act_prod_br_inp.setDisplayString(pricesheet.toString(SEL_ACT_BR_DISP));
    
    if(act_prod_sel.isSelected())
    {
      act_prod_br_inp.setEnabled(true);
    }
    // Once a sheet is shown its ID is locked; clearFields() unlocks it.
    pricesheet_input.setEnabled(false);
    asof_date_input.requestFocus();
    // download_options, emptied at the start, is now taken from the DOWNLOAD field and then handed
    // to setDownloadFile().
    download_options = new EDynArray(pricesheet.get(DOWNLOAD));
    changed = false;
    refreshBasisValidation();
    setDownloadFile();
  } //end-display()
  
  /**
   * Rebuilds the record from the table and inputs, writes it to WORK.MISC under PSP~ plus the ID
   * and clears the dirty flag before returning true.
   */
  protected boolean saveData()
  {
    EDynArray data = table.getData();
    EDynArray basis = new EDynArray();
    EDynArray t_clss = pricesheet.get(2);
    EDynArray clss = new EDynArray();
    EDynArray hdgs = new EDynArray();
    EDynArray fmts = new EDynArray();
    EDynArray pads = new EDynArray();
    EDynArray zsups = new EDynArray();
    int ct = data.dcount();
    int ctr = 1;
    // Only rows with both a data source and a justify are kept, packed with ctr, e.g. rows 1 and 3
    // filled and row 2 without justify save as columns 1 and 2. The class value is read from the
    // old field 2 at table position i, so it follows its row.
    for (int i = 1; i<=ct; i++)
    {
      if (!data.toString(i, 2, 1).equals("") && !data.toString(i, 4, 1).equals(""))
      {
        basis.set(1, ctr, data.toString(i, 2, 1));
        clss.set(1, ctr, t_clss.toString(1, i));
        hdgs.set(1, ctr, data.toString(i, 3, 1));
        pads.set(1, ctr, data.toString(i, 6, 1));
        zsups.set(1, ctr, data.toString(i, 9, 1));
        
        // Now build the fmts array
        String fmt = data.toString(i, 4, 1);
        // Rebuilds the text parsed in display(): R adds its decimal digit, a ticked Comma adds a
        // comma, and # plus the width ends it, e.g. R, 2, comma and width 10 give R2,#10.
        if (fmt.equals("R"))
          fmt += data.toString(i, 7, 1);
        fmt += (Tools.uniBoolean(data.toString(i, 8, 1)) ? ',' : "")+"#"+data.toString(i, 5, 1);
        fmts.set(1, ctr, fmt);
        ctr++;
      }
    }
    pricesheet.set(1, basis);
    pricesheet.set(2, clss);
    pricesheet.set(3, hdgs);
    pricesheet.set(6, pads);
    pricesheet.set(7, zsups);
    pricesheet.set(4, fmts);
    pricesheet.set(5, priceline_input.getID());
    pricesheet.set(8, cus_pns_box.isSelected()? "1":"0"); //ONLY CUSTOMER SPEC. PNs
    // Field 9 takes download_options position 1, so the download settings are stored with the
    // sheet.
    pricesheet.set(9, download_options.get(1));
    String qbreaks = "All";
    if (row_break_button.isSelected())
      qbreaks = "Row";
    else if (column_break_button.isSelected())
      qbreaks = "Column";
    pricesheet.set(10, qbreaks);
    pricesheet.set(12, lines_box.isSelected()? "1":"0"); //ASSIGNED LINES ONLY
    pricesheet.set(13, reorder_box.isSelected()? "1":"0"); //REORDER PAD
    pricesheet.set(14, qty_breaks_box.isSelected()? "1":"0");
    pricesheet.set(BREAK_ON, break_on_input.getID());
    pricesheet.set(SAVE_LIST, saved_input.getID());
    pricesheet.set(RESPECT_PRINT_FLAG, printflag_box.isSelected()? "1":"0");
    // Field 18 stores addl_basis_array, the per-row column data.
    pricesheet.set(QTY_SOLD, addl_basis_array);
    if (upc_checkbox.isSelected())
      pricesheet.set(DATE_UPC_INFO, 1, "Include");
    else
      pricesheet.set(DATE_UPC_INFO, 1, "Exclude");

    // Stock status button
    String stock_status = "";
    if (stock_status_button.isSelected())
      stock_status = "Stock";
    else if (nonstock_status_button.isSelected())
      stock_status = "NonStock";
    pricesheet.set(STK_STATUS, stock_status);
    pricesheet.set(DATE_UPC_INFO, 2, dateFormatInput.getID().toString());
    pricesheet.set(DATE_UPC_INFO, 3, dateSeparatorInput.getID().toString());
    pricesheet.set(SEL_ACT_PRD_FLG, act_prod_sel.isSelected());
    pricesheet.set(SEL_ACT_BR_DISP, act_prod_br_inp.getDisplayString());
    pricesheet.set(BR, branch_input.getID());
    pricesheet.set(SELECTION, selection_input.getID());
    pricesheet.set(TOGGLE, toggle_input.getID());
    pricesheet.set(ACTIVTIY_DATE, activity_date_input.getID());
    pricesheet.set(FUTURE_DATE, future_date_input.getID());
    pricesheet.set(CUST_OVERRIDE, overrides_box.isSelected()? "1":"0");
    pricesheet.set(PROD_STATUS, getProdStatPos().lower(1));
    pricesheet.set(SELL_GROUP, new EDynArray(sellgroup_input.getID()).lower(1));
    pricesheet.set(ASOF_DATE, asof_date_input.getID());
    pricesheet.set(SEL_BOTH, sel_both_box.isSelected()? "1":"0");
    pricesheet.set(FIXED_PRC, fixed_price_box.isSelected()? "1":"0");
    pricesheet.set(GP_RANGE,1,gp_range_from.getID());
    pricesheet.set(GP_RANGE,2,gp_range_to.getID());
    pricesheet.set(REPORT_BREAK, report_break_box.isSelected());
    pricesheet.set(ONLY_PRICE, price_changes_box.isSelected());
    
    String sort_by = "Line";
    if (part_number_button.isSelected())
      sort_by = "Part#";
    pricesheet.set(11, sort_by);
    String id = "PSP~"+pricesheet_input.getID();
    Tools.writeRecord("WORK.MISC", id, pricesheet); //Updating Work.Misc
    changed = false;
    return(true);
  }
  
  /**
   * Decides whether the screen may close or be cleared. With unsaved changes, a stand-alone or
   * preset screen offers save, discard or cancel; a queued screen only asks whether to continue
   * without saving, and a Yes there leaves changed set.
   */
  @Override
  public boolean windowCloseAllowed()
  {
    if (changed)
    {
      // If systemQueueID is not blank, then throw a different yes, no, cancel message.
      if (systemQueueID.isEmpty())
      {
        int ret = EclipseOptionPane.showSaveDialog("ExitOK", this);
        if (ret == EclipseOptionPane.YES_OPTION)
        {
          if (!saveData())
            return(false);
        }
        else if (ret == EclipseOptionPane.CANCEL_OPTION)
          return(false);
        else
          changed = false; // For NO case
      }
      
      else 
      { // Otherwise show different message:
        int ret = EclipseOptionPane.showConfirmDialog ("ExitHoldOK", this, "You are about to exit without saving your changes." +
                                             "\nUpdate to your report parameters will be lost." +
                                             "\nDo you want to continue?",
                                             "Print Price Sheet",
                                             EclipseOptionPane.YES_NO_OPTION);
        if (ret != EclipseOptionPane.YES_OPTION)
          return(false);
      }//end-else 
    }// end-if (changed)
      return(true);
  } // end-public boolean windowCloseAllowed()
  
  /**
   * Adds an Edit menu with Column Data, Custom Header and UM Format; Column Data and UM Format
   * start disabled and are switched by verifyEditability().
   */
  @Override
  protected JMenu[] createAdditionalMenus()
  {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("Edit", 'E');
    column_data = new EMenuItem("Column Data", KeyEvent.VK_D);
    column_data.addActionListener(this);
    column_data.setEnabled(false);
    header_edit_data = new EMenuItem("Custom Header", KeyEvent.VK_M);
    header_edit_data.addActionListener(this);
    
    menus[0].add(column_data);
    menus[0].add(header_edit_data);
    
    umFormatMenu = new EMenuItem("UM Format", KeyEvent.VK_U);
    umFormatMenu.addActionListener(this);
    umFormatMenu.setEnabled(false);
    menus[0].add(umFormatMenu);  
    return menus;
  }

  
  /**
   * Returns New, Next Item, Delete and Download with this screen as listener; Next Item also gets
   * Ctrl+Period. Stand-alone, the last three are registered as ID-only components; for a queued or
   * preset report the first three are disabled and only Download stays usable.
   */
  @Override
  public EMenuItem[] addAdditionalFileMenuItems()
  {
    EMenuItem[] item = new EMenuItem[4];
    item[0] = new EMenuItem("New", KeyEvent.VK_N);
    item[0].setVerifyInputWhenFocusTarget(false);
    item[1] = new EMenuItem("Next Item", KeyEvent.VK_I);
    KeyStroke accel = KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, KeyEvent.CTRL_MASK);
    item[1].setAccelerator(accel);
    item[2] = new EMenuItem("Delete", KeyEvent.VK_D); 
    item[3] = new EMenuItem("Download", KeyEvent.VK_F8);
   
    for (int i = 0; i<4; i++)
    {
      item[i].setParentPane(this); 
      item[i].addActionListener(this);
    }// Enable/disable controls depending on whether the screen was started with a queued or preset report
    if(systemQueueID.isEmpty() && init_params == null)
    {
      addIDOnlyComponent(item[1]);
      addIDOnlyComponent(item[2]);
      addIDOnlyComponent(item[3]);
    }
    else
    {
      item[0].setEnabled(false);
      item[1].setEnabled(false);
      item[2].setEnabled(false);
    }// end-else
    
    return (item);
  }
  
    /**
     * Stand-alone screens open empty in ID-only mode; queued or preset ones load the parameters at
     * once and lock the New button. In both cases the Data Source list is then matched to the
     * reorder state, which drops QTY SOLD when Select From Reorder Pad is off.
     */
    @Override
    public void reportFrameOpened(EclipseFrameEvent ev)
    {
      if (systemQueueID.isEmpty() && init_params == null) // Either stand-alone reports then show blank UI
      {
        setIDOnly(true);
      }
      else // OR batch reports hence automatic extract and load report
      {
        loadReport();
        setIDOnly(false);
        new_button.setEnabled(false);
      } // end-else
      refreshBasisValidation();
    } // end-public void reportFrameOpened(EclipseFrameEvent ev)
    
    /**
     * Fills the screen from a preset parameter list or from the queue entry, then overlays those
     * values on the stored sheet and calls display(). Any exception is logged and ends the load,
     * leaving the screen partly filled.
     */
    protected void loadReport()
    {
      try
      {
      EDynArray addl_data = new EDynArray();
      EDynArray branches = new EDynArray();
      EDynArray ps_basis = new EDynArray();
      EDynArray ps_clss = new EDynArray();
      EDynArray ps_hdgs = new EDynArray();
      EDynArray ps_fmts = new EDynArray();
      EDynArray ps_pads = new EDynArray();
      EDynArray ps_zsups = new EDynArray();
      EDynArray ps_pline_ids = new EDynArray();
      EDynArray ps_download = new EDynArray();
      String ps_break_on = "";
      String ps_respect_print_flag = "";
      String asof = "";
      String slct = "";
      String ids = "";
    
      if (init_params != null)
      {
        // init_params follows getParameterList()'s layout; it is raised once and its fields are
        // read by the same numbers, e.g. field 14 is addl_data.
        init_params = new EDynArray(Tools.raise(init_params));
        
        asof = init_params.get(2).toString();
        slct = init_params.get(10).toString();
        ids = init_params.get(11).toString();
        branches = new EDynArray(init_params.get(1));
        ps_basis = new EDynArray(init_params.get(3));
        ps_clss = new EDynArray(init_params.get(4));
        ps_hdgs = new EDynArray(init_params.get(5));
        ps_fmts = new EDynArray(init_params.get(6));
        ps_pads = new EDynArray(init_params.get(7));
        ps_zsups = new EDynArray(init_params.get(8));
        ps_pline_ids = new EDynArray(init_params.get(9));
        ps_download = new EDynArray(init_params.get(15));
        ps_break_on = init_params.get(13).toString();
        ps_respect_print_flag = (init_params.get(12).equals("1")? "1":"0");
        addl_data = new EDynArray(init_params.get(14));
        
      }
      else
      {
        // PH.READ.ARGS returns the queued parameters shifted by three: argument n+3 holds
        // parameter n, e.g. argument 4 the branches and 17 addl_data, while argument 0 carries an
        // error and 2 the DRPT data.
        EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
        sbr.setArg(1, systemQueueID);
        sbr.call();
        String err = sbr.getArg(0);
        if (err.isEmpty())
        {
          report_options.setDRPT(new EDynArray(sbr.getArg(2)));
        }
         else
        {
          // On error the user is told and nothing is loaded.
          EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
          return;
        } // end-else (error not empty)
      
      
        asof = sbr.getArg(5);
        slct = sbr.getArg(13);
        ids = sbr.getArg(14);
        // Set Branches
        branches = new EDynArray(sbr.getArg(4));
        ps_basis = new EDynArray(sbr.getArg(6));
        ps_clss = new EDynArray(sbr.getArg(7));
        ps_hdgs = new EDynArray(sbr.getArg(8));
        ps_fmts = new EDynArray(sbr.getArg(9));
        ps_pads = new EDynArray(sbr.getArg(10));
        ps_zsups = new EDynArray(sbr.getArg(11));
        ps_pline_ids = new EDynArray(sbr.getArg(12));
        ps_download = new EDynArray(sbr.getArg(18));
        ps_break_on = sbr.getArg(16);
        ps_respect_print_flag = (sbr.getArg(15).equals("1")? "1":"0");
        addl_data = new EDynArray(sbr.getArg(17));
      } //end-else (initial params = null)
      // addl_data position 19 is the price sheet ID, also used below as the record key.
      pricesheet_input.setValue(addl_data.get(1,19).toString());
      if(asof.contains("/"))
      {
        asof_date_input.setValue(asof);
      }
      else
      {
        asof_date_input.setDate(asof);
      }
      branch_input.setSelectedBranches(branches);
      selection_input.setValue(slct);
      setSelection(slct);
      
      if(slct.equals("Out Salesperson"))
      {
        toggle_input.setValue(Tools.convertIDS(ids,"TINITIALS;X;3;3"));
      }
      else
      {
        toggle_input.setValue(Tools.convertIDS(ids,"TENTITY;X;1;1"));
      }
      
      String act_date = addl_data.get(1,6).toString();
      if(act_date.contains("/"))
      {
        activity_date_input.setValue(act_date);
      }
      else
      {
        activity_date_input.setDate(act_date);
      }
      
      String fut_date = addl_data.get(1,12).toString();
      if(fut_date.contains("/"))
      {
        future_date_input.setValue(fut_date);
      }
      else
      {
        future_date_input.setDate(fut_date);
      }
      
      saved_input.setValue(addl_data.get(1,10).toString());
      overrides_box.setSelected(addl_data.get(1,11).toBoolean());
      lines_box.setSelected(addl_data.get(1,4).toBoolean());
      
      EDynArray statusPos = new EDynArray(addl_data.get(1,5).raise(1));     
      int statusCount = statusPos.dcount(1);
      if (statusCount>0) 
      {
        EDynArray statDisps = new EDynArray();
        for (int i=1; i<=statusCount; i++)
        {
          int pos = statusPos.get(1, i).toInt();
          if (pos>=1)
          statDisps.set(1, -1, allProdStats.get(1, pos)); // Code and Description
        }
        status_input.setValue(statDisps.toString());         // Not using setSelectedBranches because
      } // || set is not on InputField but on BranchInputField
      
      sellgroup_input.setValue(addl_data.get(1,7).raise(1));
   
      String stock_status = addl_data.get(1,14).toString(); 
      if (stock_status.equals("Stock"))
        stock_status_button.setSelected(true);
      else if (stock_status.equals("NonStock"))
        nonstock_status_button.setSelected(true);
      else
        all_status_button.setSelected(true);
      
      cus_pns_box.setSelected(addl_data.get(1,1).toBoolean());
      qty_breaks_box.setSelected(addl_data.get(1,9).toBoolean());
      sel_both_box.setSelected(addl_data.get(1,16).toBoolean());
      price_changes_box.setSelected(addl_data.get(1,17).toBoolean());
     
      EDynArray addl_inp = new EDynArray(addl_data.get(1,18).raise(1));
      
      fixed_price_box.setSelected(addl_inp.get(1,1).toBoolean());
      gp_range_from.setValue(addl_inp.get(1,2).toString());
      gp_range_to.setValue(addl_inp.get(1,3).toString()); 
     
      upc_checkbox.setSelected(addl_inp.get(1,4).toString().equals("Include"));
      dateFormatInput.setValue(addl_inp.get(1,5).toString());
      dateSeparatorInput.setValue(addl_inp.get(1,6).toString());
   
      report_break_box.setSelected(addl_data.get(1,13).toBoolean());
      addl_basis_array.setValue(addl_data.get(1,15).raise(1));
      
      // The stored sheet, or an empty one when missing, supplies fields the parameters do not
      // carry; the parameter values then overwrite the column and option fields before display().
      String id = "PSP~"+pricesheet_input.getID();
      pricesheet = Tools.readRecord("WORK.MISC", id);
      if (pricesheet == null)
      {
        pricesheet = new EDynArray();
      } // end-if (pricesheet == null)

      pricesheet.set(BASIS, ps_basis);
      pricesheet.set(CLSS, ps_clss);
      pricesheet.set(HDGS, ps_hdgs);
      pricesheet.set(FMTS, ps_fmts);
      pricesheet.set(PADS, ps_pads);
      pricesheet.set(ZSUPS, ps_zsups);
      pricesheet.set(PLINE_IDS, ps_pline_ids);
      pricesheet.set(RESPECT_PRINT_FLAG, ps_respect_print_flag);
      pricesheet.set(BREAK_ON, ps_break_on);
      pricesheet.set(DOWNLOAD, ps_download);

      pricesheet.set(PRINT_QBREAKS, addl_data.get(1, 2));
      pricesheet.set(SORT_BY, addl_data.get(1, 3));
      pricesheet.set(ONLY_ASSIGNED_LINES, addl_data.get(1, 4));
      // The reorder pad is stored as 1 or 0, as saveData() does.
      pricesheet.set(SEL_REORDER_PAD, addl_data.get(1, 8).toBoolean()? "1":"0");

      pricesheet.set(DATE_UPC_INFO, 1, addl_inp.get(1, 4).toString());

      pricesheet.set(DATE_UPC_INFO, 2, addl_inp.get(1, 5).toString());
      pricesheet.set(DATE_UPC_INFO, 3, addl_inp.get(1, 6).toString());
      pricesheet.set(STK_STATUS, addl_data.get(1, 14).toString());
      pricesheet.set(UM_FORMAT, addl_data.get(1, 20).raise(1));
      pricesheet.set(UD_HDG_INFO, addl_data.get(1, 21).raise(1));
      pricesheet.set(SEL_ACT_PRD_FLG, addl_data.get(1, 22));
      pricesheet.set(SEL_ACT_BR_DISP, addl_data.get(1, 23));

      display();
      }
      catch(Exception e)
      {
        LOGGER.error(this, e);
      }
    } // end-protected void loadReport()
  
  /**
   * Builds the Parameters tab (General and Product Selection side by side) and the Format tab, the
   * Price Sheet field with its New button above them, and a status bar whose red label shows New
   * Item for new sheets.
   */
  @Override
  protected void buildComponents()
  {
    tabs = new EclipseTabbedPane();
    
    JPanel panel = new JPanel(new GridLayout(1, 2));
    // First section
    panel.add(createGeneralTab());
    
    // Second section
    panel.add(createProductTab());
    tabs.addTab("Parameters", panel, KeyEvent.VK_R);
    
    // Format tab
    tabs.addTab("Format", createFormatTab(), KeyEvent.VK_M);
    
    // Pricesheet input
    pricesheet_input = new InputField("Price Sheet", new Validation("WORK.MISC,,,PSP~", "MCU"), -1, false);
    pricesheet_input.addInputChangeListener(this);
    pricesheet_input.setAsInitialIDField(true);
    pricesheet_input.setPreferredWidth(30);
    
    // New Button
    new_button = new EButton("", "New Price Sheet");
    new_button.setActionCommand("New");
    new_button.setFocusable(false);
    new_button.setMnemonic(KeyEvent.VK_N);
    new_button.setVerifyInputWhenFocusTarget(false);
    new_button.addActionListener(this);
    
    JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JLabel lbl = new JLabel("Price Sheet");
    lbl.setDisplayedMnemonic(KeyEvent.VK_P);
    lbl.setLabelFor(pricesheet_input);
    top.add(lbl);
    top.add(pricesheet_input);
    top.add(new_button);
    top.setBorder(BorderFactory.createTitledBorder(""));
    
    // Last but not least, the bottom
    EclipseStatusBar sbar = new EclipseStatusBar();
    new_label = new JLabel("");
    new_label.setForeground(Color.red);
    sbar.add(new_label, 1.0);
    
    // Set up the container
    setLayout(new BorderLayout());
    add(top, BorderLayout.NORTH);
    add(tabs, BorderLayout.CENTER);
    add(sbar, BorderLayout.SOUTH);
    setTitle("Print Price Sheets");
    
    // Add the accelerators
    ActionMap amap = getActionMap();
    // Alt+R and Alt+M switch to the first and second tab while focus is inside this screen.
    amap.put("first-tab", new EAction(this) {
      @Override
      public void runAction(ActionEvent e) {
        PrintPriceSheets.this.tabs.setSelectedIndex(0);
      }
    });
    amap.put("second-tab", new EAction(this) {
      @Override
      public void runAction(ActionEvent e) {
        PrintPriceSheets.this.tabs.setSelectedIndex(1);
      }
    });
    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_MASK), "first-tab");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK), "second-tab");
  } //end-protected void buildComponents()
  
  /**
   * General inputs; each is registered as an ID-only component and reports changes to this screen.
   */
  protected JPanel createGeneralTab()
  {
    InputPanel panel = new InputPanel();
    
    // The as-of date input
    asof_date_input = new DateInput("As Of Date", true);
    
    // The Branch selection
    branch_input = new BranchInputField("Branch", 10, false);
    // Add the selection
    selection_input = new InputField("Selection", new DataValidation("Customer\u00fd" +
                                                                     "Out Salesperson\u00fd" +
                                                                     "Vendor"), 20, true);
    // Add the toggle 
    toggle_label = new JLabel("");
    // Disabled until setSelection() gives it a validation.
    toggle_input = new InputField("Multiple Selection", null, 18, true, "Multiple Selection", "UIDS");
    toggle_input.setEnabled(false);
    
    activity_date_input = new DateInput("Activity Date", true);
    future_date_input = new DateInput("Future Date", true);
    
    // Now add the Save List control
    saved_input = new InputField("Saved Lists", new Validation("&SAVEDLISTS&", ""), 30, true);
    branch_input.setNullsAllowed(true);
    
    selection_input.addInputChangeListener(this);
    saved_input.addInputChangeListener(this);
    asof_date_input.addInputChangeListener(this);
    branch_input.addInputChangeListener(this);
    toggle_input.addInputChangeListener(this);
    activity_date_input.addInputChangeListener(this);
    future_date_input.addInputChangeListener(this);
    
    // Now the two checkboxes
    overrides_box = new EclipseCheckBox("Overrides", "");
    lines_box = new EclipseCheckBox("Lines");
    lines_box.addActionListener(this);
    overrides_box.addActionListener(this);
    
    addIDOnlyComponent(asof_date_input);
    addIDOnlyComponent(branch_input);
    addIDOnlyComponent(selection_input);
    addIDOnlyComponent(toggle_input);
    addIDOnlyComponent(activity_date_input);
    addIDOnlyComponent(future_date_input);
    addIDOnlyComponent(overrides_box);
    addIDOnlyComponent(lines_box);
    addIDOnlyComponent(saved_input);
    
    panel.add("As Of Date", asof_date_input);
    panel.add("Branch", branch_input);
    panel.add("Selection", selection_input);
    panel.add(toggle_label, toggle_input);
    panel.add("Last Activity Date", activity_date_input);
    panel.add("Future Date", future_date_input);
    panel.add("Save List", saved_input);
    panel.add("Only Customer Specific Overrides", overrides_box);
    panel.add("Only Customers with Assigned Lines", lines_box);
    panel.setBorder(BorderFactory.createTitledBorder("General"));
    return panel;
  } //end-protected JPanel createGeneralTab()  
  
  /**
   * Builds the Product Selection panel and loads allProdStats from the PROD.STATUS control record,
   * using an empty array when it is missing.
   */
  protected Container createProductTab()
  {
    Validation pVal = new Validation("PRICE.LINE,1", "MCU");
    pVal.setMultiConversion("TPRICE.LINE;X;1;1");
    priceline_input = new InputField("Price Line", pVal, 20, true, "Price Line Selection",
      "PLINES", "TPRICE.LINE;X;1;1",
      new MultiInputDialogProperties(2, true,
                                     "JAVA.PHYS.PLINE.GET.IDS",
                                     new Object[]{"", "", ""},
                                     "PLINES"));
    priceline_input.setPreferredWidth(10);
    allProdStats = Tools.readControlRecord("PROD.STATUS");
    if (allProdStats == null)
    {
      allProdStats = new EDynArray("");
    } 
    prodStatusVal = new ControlValidation("PROD.STATUS");
    status_input = new InputField("Product Status", prodStatusVal, 20, true, "Product Status", "");
    
    sellgroup_input = new InputField("Sell Group", new Validation("PRICE-GRP,1", ""), 20, true, "Sell Group", "");
        
    all_break_button = new JRadioButton("None");
    row_break_button = new JRadioButton("Row");
    column_break_button = new JRadioButton("Column");
    
    ButtonGroup bg = new ButtonGroup();
    bg.add(all_break_button);
    bg.add(row_break_button);
    bg.add(column_break_button);
    
    all_status_button = new JRadioButton("All");
    stock_status_button = new JRadioButton("Stock");
    nonstock_status_button = new JRadioButton("NonStock");
    
    ButtonGroup bg2 = new ButtonGroup();
    bg2.add(all_status_button);
    bg2.add(stock_status_button);
    bg2.add(nonstock_status_button);
    
    priceline_input.addInputChangeListener(this);
    status_input.addInputChangeListener(this);
    sellgroup_input.addInputChangeListener(this);
    
    all_break_button.addActionListener(this);
    row_break_button.addActionListener(this);
    column_break_button.addActionListener(this);
    
    all_status_button.addActionListener(this);
    stock_status_button.addActionListener(this);
    nonstock_status_button.addActionListener(this);
    
    reorder_box = new EclipseCheckBox("reorderPad", "Select From Reorder Pad");
    printflag_box = new EclipseCheckBox("printFlag", "Respect Print Flag");
    cus_pns_box = new EclipseCheckBox("cusPNsOnly", "Only Customer Specific PNs");
    qty_breaks_box = new EclipseCheckBox("qtyBreaks", "Extend Quantity Breaks");
    sel_both_box = new EclipseCheckBox("select both", "Select Both Reorder Pad and Customer Overrides");
    price_changes_box = new EclipseCheckBox("pchanges", "Only Price Changes");
    fixed_price_box = new EclipseCheckBox("fchanges", "Only Fixed Pricing");
    upc_checkbox = new EclipseCheckBox("upcBox", "Include PNS Without Primary UPC");
    act_prod_sel = new EclipseCheckBox("activeProd", "Select Active Products Only");
    // The branch/territory input starts disabled until Select Active Products Only is ticked, and
    // unlike its checkbox it is not registered as ID-only.
    act_prod_br_inp = new BranchInputField("activeProdBranches", 10, true);
    act_prod_br_inp.setEnabled(false);
    act_prod_br_inp.addInputChangeListener(this);
    gp_range_from = new NumberInput("GP Range From :");
    gp_range_from.setPreferredWidth(3);
    gp_range_to = new NumberInput("GP Range To :");
    gp_range_to.setPreferredWidth(3);
    gp_range_from.setMaximumRange(999.0);
    gp_range_to.setMaximumRange(999.0);
    
    qty_breaks_box.addActionListener(this);
    reorder_box.addActionListener(this);
    printflag_box.addActionListener(this);
    cus_pns_box.addActionListener(this);
    sel_both_box.addActionListener(this);
    price_changes_box.addActionListener(this);
    fixed_price_box.addActionListener(this);
    upc_checkbox.addActionListener(this);
    act_prod_sel.addActionListener(this);
    
    gp_range_from.addInputChangeListener(this);
    gp_range_to.addInputChangeListener(this);
    
    // Defaults: All stock statuses and None for quantity breaks.
    all_status_button.setSelected(true);
    all_break_button.setSelected(true);
    
    addIDOnlyComponent(priceline_input);
    addIDOnlyComponent(status_input);
    addIDOnlyComponent(sellgroup_input);
    addIDOnlyComponent(all_break_button);
    addIDOnlyComponent(row_break_button);
    addIDOnlyComponent(column_break_button);
    addIDOnlyComponent(all_status_button);
    addIDOnlyComponent(stock_status_button);
    addIDOnlyComponent(nonstock_status_button);
    addIDOnlyComponent(reorder_box);
    addIDOnlyComponent(printflag_box);
    addIDOnlyComponent(cus_pns_box);
    addIDOnlyComponent(qty_breaks_box);
    addIDOnlyComponent(sel_both_box);
    addIDOnlyComponent(price_changes_box);
    addIDOnlyComponent(fixed_price_box);
    addIDOnlyComponent(upc_checkbox);
    addIDOnlyComponent(gp_range_from);
    addIDOnlyComponent(gp_range_to);
    addIDOnlyComponent(act_prod_sel);
    
    InputPanel panel = new InputPanel();
    panel.add("Price Lines", priceline_input);
    panel.add("Product Status", status_input);
    panel.add("Sell Group", sellgroup_input);
    
    JPanel b1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    b1.add(new JLabel("Print Quantity Breaks"));
    b1.add(all_break_button);
    b1.add(row_break_button);
    b1.add(column_break_button);
    
    JPanel b2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    b2.add(new JLabel("Inventory \"Stock\" Status"));
    b2.add(all_status_button);
    b2.add(stock_status_button);
    b2.add(nonstock_status_button);
    
    JPanel b3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    b3.add(reorder_box);
    b3.add(printflag_box);
    
    JPanel b4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    b4.add(cus_pns_box);
    b4.add(qty_breaks_box);
    
    JPanel b5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    b5.add(sel_both_box);
    b5.add(price_changes_box);
    
    JPanel b6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    b6.add(fixed_price_box);
    b6.add(upc_checkbox);
    
    JPanel b7 = new JPanel(new FlowLayout(FlowLayout.LEFT));  
    b7.add(new JLabel("GP Range From"));
    b7.add(gp_range_from);
    b7.add(new JLabel("GP Range To"));
    b7.add(gp_range_to);
    
    InputPanel brPanel = new InputPanel();
    brPanel.add("Branch/Terr", act_prod_br_inp);
    
    JPanel b8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    b8.add(act_prod_sel);
    b8.add(brPanel);
    
    Box mp = Box.createVerticalBox();
    mp.add(panel);
    mp.add(b1);
    mp.add(b2);
    mp.add(b8);
    mp.add(b3);
    mp.add(b4);
    mp.add(b5);
    mp.add(b6);
    mp.add(b7);
    
    mp.setBorder(BorderFactory.createTitledBorder("Product Selection"));
    return(mp);
  }
  
  /**
   * Builds the Format tab: sort buttons, date format and separator, page break options and the
   * column table.
   */
  protected JPanel createFormatTab()
  {
    line_button = new JRadioButton("Line");
    part_number_button = new JRadioButton("Part Number");
    
    break_on_input = new InputField("Break On", new DataValidation("Customer\u00fd" +
                                                                   "Customer/Price Line\u00fd" +
                                                                   "Nothing\u00fd" +
                                                                   "Price Line\u00fd" +
                                                                   "Salesperson"), 30, true);
    break_on_input.setPreferredWidth(10);
    report_break_box = new EclipseCheckBox("reportBreak", "Report Break");
    
    
    // Date format choices are field 1 of the PRC.SHEET.DFMTS control record and separators field 2
    // plus Other, which opens the one-character prompt in inputValueChanged().
    EDynArray dateFormatControlRec = Tools.readControlRecord("PRC.SHEET.DFMTS");
    dateFormatInput = new InputField("Date Format", new DataValidation(dateFormatControlRec.get(1)), 30, true);
    dateSeparatorInput = new InputField("Date Separators",new DataValidation(dateFormatControlRec.get(2).toString()+"\u00fdOther"), 30, true); 
    
    dateFormatInput.setPreferredWidth(10);
    dateSeparatorInput.setPreferredWidth(10);
    
    
    ButtonGroup bg3 = new ButtonGroup();
    bg3.add(line_button);
    bg3.add(part_number_button);
    
    line_button.setSelected(true);
    
    line_button.addActionListener(this);
    part_number_button.addActionListener(this);
    report_break_box.addActionListener(this);
    
    break_on_input.addInputChangeListener(this);
    dateFormatInput.addInputChangeListener(this);
    dateSeparatorInput.addInputChangeListener(this);
    
    
    createTable();
    table.setVisibleRowCount(7);
    
    JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
    top.add(new JLabel("Sort By"));
    top.add(line_button);
    top.add(part_number_button);
    top.add(Box.createHorizontalStrut(10));
    
    JPanel mid = new JPanel(new FlowLayout(FlowLayout.LEFT));
    mid.add(new JLabel("Date Format"));
    mid.add(dateFormatInput);
    mid.add(new JLabel("Date Separator"));
    mid.add(dateSeparatorInput);
    mid.add(Box.createHorizontalStrut(10));
    
    JPanel bot = new JPanel(new FlowLayout(FlowLayout.LEFT));
    bot.add(new JLabel("Page Break On"));
    bot.add(break_on_input);
    bot.add(Box.createHorizontalStrut(10));
    bot.add(report_break_box);
    
    JPanel f = new JPanel(new BorderLayout());
    f.add(top, BorderLayout.NORTH);
    f.add(mid, BorderLayout.CENTER);
    f.add(bot, BorderLayout.SOUTH);
    
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(f, BorderLayout.NORTH);
    panel.add(table.getScrollContainer(), BorderLayout.CENTER);
    
    panel.setBorder(BorderFactory.createTitledBorder(""));
    return(panel);
  }
  
  /**
   * Nine columns: Column, Data Source, Heading, Justify, Width, Pad, Decimals, Comma and Support
   * Zero, at indices 0 to 8 as used by verifyEditability() and the table listeners; display() and
   * saveData() address the same columns as data positions 1 to 9.
   */
  protected void createTable()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[9];
    cols[0] = TableColumnFactory.createNumberColumn("Column", 0, 0, false, 3);
    basis_validation = createBasisValidation();
    cols[1] = TableColumnFactory.createInputTableColumn("Data Source", basis_validation, 15, false,
                                                        false, true, 15);
    cols[2] = TableColumnFactory.createInputTableColumn("Heading", null, 35, false,
                                                        false, true, 20);
    cols[3] = TableColumnFactory.createInputTableColumn("Justify", new DataValidation("L\u00fd" +
                                                                                      "R"), 5,
                                                        false, false, true, 3);
    cols[4] = TableColumnFactory.createNumberColumn("Width", 0, 0, true, 3);
    
    // The pad column
    EDynArray pad_vals = new EDynArray("Y - Periods\u00FDZ - Zeros\u00FDN - Blank Spaces");
    EDynArray pad_ids = new EDynArray("Y\u00FDZ\u00FDN");
    DataValidation pad_vald = new DataValidation(pad_ids, pad_vals);
    cols[5] = TableColumnFactory.createInputTableColumn("Pad", pad_vald, 1, false, false, true, 3);
    
    cols[6] = TableColumnFactory.createNumberColumn("Decimals", 0, 0, true, 3);
    cols[7] = TableColumnFactory.createCheckBoxColumn("Comma", true, 3);
    cols[8] = TableColumnFactory.createCheckBoxColumn("Support Zero", true, 8);
    umVal = new DataValidation(new EDynArray("Keep As Is\u00FDMake Upper Case\u00FDMake Lower Case"));
    table = new EclipseTable(cols);
    table.setGraphEnabled(false);
    table.addTableInputChangeListener(this); 
    table.addTableRowListener(this);
    table.setEditabilityVerifier(this);
    table.setEnterToTabMap();
    // Pop-up copies of Column Data and UM Format, disabled until verifyEditability() finds a
    // matching row.
    pop_column_data = new EMenuItem("Column Data");
    pop_column_data.addActionListener(this);
    pop_column_data.setEnabled(false);
    
    popUMFormat = new EMenuItem("UM Format");
    popUMFormat.addActionListener(this);
    popUMFormat.setEnabled(false);
    
    table.addPopupItem(pop_column_data, false, false);
    table.addPopupItem(popUMFormat, false, false);
  }
  
  /**
   * Builds the Data Source list from 48 fixed names, where name i has ID i, e.g. QTY SOLD is 41.
   * Without COGS.VIEW the COGS COST (3) and CUST COGS (35) names are blanked and without COST.VIEW
   * DFLT COST (2); blank names are skipped.
   */
  protected DataValidation createBasisValidation()
  {
    boolean cogs = Authorization.checkKey("COGS.VIEW");
    boolean dflt = Authorization.checkKey("COST.VIEW");
    String temp = "DFLT LIST,DFLT COST,COGS COST,AVG COST,LAST COST,CLS#,CUST SPEC,DESC LINE 1,DESC MULTI,"+
    "DESC WORD 1,PRC LINE,SELL GROUP,ID,DESC LINE 2,DESC LINE 3,SPACE,KEYWORD 1,KEYWORD 2,DESC 2-6,"+
    "BASIS#,UPC,U/M DESC,U/M QTY,CUST PN,COST OVRD,DISC CLASS,SORT CODE,HEADING,"+
    "COMM CODE,WEIGHT,ATTB#,*LINEBREAK*,YTD QTY,EXPIRE DATE,CUST COGS,3M SQTY,LIST GP%,"+
    "CUST GP%,LIST DISC,CUST COMM,QTY SOLD,CUST ID,LAST SALE DT,LAST SALE PRC,MATRIX GRP,AS OF DATE,SELL GROUP#,RANK#";
    temp = temp.replace(',', '\u00fd');
    cbasis = new EDynArray(temp);
    EDynArray ids = new EDynArray();
    EDynArray sorted_ids = new EDynArray();
    for (int i = 1; i<=48; i++) ids.set(1, i, ""+i);
    
    if (!cogs)
    {
      cbasis.set(1, 3, "");
      cbasis.set(1, 35, "");
    }
    if (!dflt)
    {
      cbasis.set(1, 2, "");
    }
    
    sorted_cbasis = new EDynArray();
    int basnCt = cbasis.dcount(1);
    // Each kept name is inserted at its alphabetical slot found by locate, with its ID inserted at
    // the same slot, so sorted_cbasis and sorted_ids stay paired.
    for (int cCounter = 1; cCounter <= basnCt; cCounter++)
    {
      if (!cbasis.get(1, cCounter).toString().equals(""))
      {
        // Insert each entry at its sorted position
        int cPos = Tools.locate(cbasis.get(1, cCounter), sorted_cbasis, 1, 0, "AL");
        sorted_cbasis.insert(1, Math.abs(cPos), cbasis.get(1, cCounter));
        sorted_ids.insert(1, Math.abs(cPos), ids.get(1, cCounter));
      }
    }
    return new DataValidation(sorted_ids, sorted_cbasis);
  }
  
  /**
   * Passes the download file to FTP and Windows output when both name and extension are set,
   * adding the dot if missing, e.g. prices with csv or .csv gives prices.csv.
   */
  protected void setDownloadFile()
  {
    if (!download_options.get(1, 7, 1).toString().equals("") &&
        !download_options.get(1, 7, 2).toString().equals(""))
    {
      String fileExt = download_options.get(1, 7, 2).toString();
      if (!fileExt.startsWith("."))
        fileExt = "." + fileExt;
      
      String fileName = download_options.get(1, 7, 1).toString();
      
      report_options.setFtpData("", "", fileName + fileExt, "", "", "1");
      report_options.setWindowsDirectData("", "", fileName + fileExt, "Text - (Windows Format)", "", "", "1");
    }
  }
  
  /**
   * With a download file named, resets the FTP and Windows output entries to blanks when their
   * first value is empty.
   */
  protected void setExtractData()
  {
      if(!download_options.get(1, 7, 1).toString().equals("") &&
        !download_options.get(1, 7, 2).toString().equals(""))
      {
        
        if(report_options.getFtpData().get(1,1).equals(""))
        {
            report_options.setFtpData("","","","","","");
        }
        if (report_options.getWindowsDirectData().get(1, 1).equals(""))
        {
            report_options.setWindowsDirectData("", "", "", "", "", "", "");
        }
      }
  }
  
  /**
   * After the base class applies ID-only mode, leaving it re-applies the rule that Select Both is
   * enabled only with both overrides and reorder pad ticked.
   */
  @Override
  public void setIDOnly(boolean value)
  {
    super.setIDOnly(value);
    if (!value)
    {
      if (overrides_box.isSelected() && reorder_box.isSelected())
        sel_both_box.setEnabled(true);
      else if (!overrides_box.isSelected() || !reorder_box.isSelected())
      {
        sel_both_box.setSelected(false);
        sel_both_box.setEnabled(false);
      }
    }
  }
}
