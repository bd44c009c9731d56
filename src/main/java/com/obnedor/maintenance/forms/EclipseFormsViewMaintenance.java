/*
 * Swing maintenance screen for dynamic form view records kept in the ECLIPSE.FORMS.TYPES file and
 * keyed by a form ID. Choosing an ID loads the record into oldFormData, copies it to newFormData
 * and spreads its seventeen fields over the inputs and the column table through displayValues.
 * changesMade and doSaveChanges rebuild the same seventeen-field layout from the inputs, to
 * compare it with the baseline and to write it back. The chosen branch sets columnsNeeded, which
 * enables or locks the column table and is checked against the defined column count on save. The
 * form type decides which option checkboxes are enabled or visible, and menu commands, the New
 * Form button and switcher callbacks pass through isExitOrChangeIDAllowed or doSaveChanges so
 * unsaved edits can be saved before the screen moves on.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.HyperlinkButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * The class registers itself as the listener for field changes, table cell changes, table row
 * events and button or menu actions, so each handler below dispatches on the event source or the
 * action command.
 */
@SuppressWarnings("deprecation")
public class EclipseFormsViewMaintenance extends Switchable implements TableRowListener, InputChangeListener,
                TableInputChangeListener, ActionListener
{
   private static final long serialVersionUID = -8128681938010057489L;
   
   /**
    * True when field 3 of the %SYNC.ID control record names one of the two development accounts;
    * on those accounts the standard-form checkbox is shown and standard forms stay editable.
    */
   private boolean dev_account;
   private EButton newFormButton;
   private InputField formID;
   private InputField formDescription;
   /**
    * Last accepted description, restored when a duplicate description is typed so the field falls
    * back to a value that already passed the check.
    */
   private String oldFormDescription;
   private InputField formBranchID;
   /**
    * Shows the column count the selected branch requires; only setColumnsRequired writes it.
    */
   private JLabel formBranchColumns;
   private InputField formAPI;
   private InputField formType;
   private EclipseCheckBox formIsStandard;
   private EclipseCheckBox formHideTotals;
   private EclipseCheckBox formUseAlternate;
   private EclipseCheckBox formSummaryInvoice;
   private EclipseCheckBox formPlanShipTicket;
   private EclipseCheckBox formPlanPackTicket;
   private EclipseCheckBox formPlanPurchaseOrder;
   private EclipseCheckBox formPlanList;
   private EclipseCheckBox formDispProdImg;
   /**
    * Custom boxes so they can be greyed out by form type through setValidForContext without losing
    * their own enabled setting.
    */
   private CustomCheckBox formAllGens;
   private CustomCheckBox formGroupByItag;
   private HyperlinkButton formGroupByItagHelpButton;
   private JLabel formGroupByItagHelpLabel;
   private InputField formAuthKey;
   private EclipseTable columnTable;
   
   /**
    * Working copy of the record: on save, fields 1 to 17 are overwritten from the inputs and then
    * written over oldFormData.
    */
   private EDynArray newFormData;
   /**
    * Record as last read or saved, used as the baseline by changesMade and passed as the old image
    * to Tools.updateRecord. An empty array makes any content count as a change, which new and
    * copied forms rely on to get fully written.
    */
   private EDynArray oldFormData;
   /**
    * Control records listing the form types for which the all-generations and group-by-label
    * options apply; searched at position 1 with Tools.locate.
    */
   private EDynArray allGenerationsFormTypes;
   private EDynArray groupItagFormTypes;
   private ELabel statusBranchID;
   private ELabel statusOfForm;
   
   public EclipseFormsViewMaintenance()
   {
      // The colours must exist before any record is displayed, since setRowColors reads them.
      initColors();
      
      // Field 3 of this control record identifies the current account.
      String account = Tools.readControlRecord("%SYNC.ID").get(3).toString();
      dev_account = account.equals("ECLIPSE.DEVELOP") || account.equals("TEMP.DEVELOP");
      
      allGenerationsFormTypes = Tools.readControlRecord("ALL.GEN.FORM.TYPES");
      groupItagFormTypes = Tools.readControlRecord("GRP.ITAG.FORM.TYPES");
      
      // The status bar is built last, so code run while the field panel is built still sees
      // statusBranchID as null; setColumnsRequired checks for that.
      setLayout(new BorderLayout());
      add(getFormIDPanel(), BorderLayout.NORTH);
      add(getInputPanel(), BorderLayout.CENTER);
      add(getStatusBar(), BorderLayout.SOUTH);
      
      // Starts in ID-only mode, where only the form ID is meant to be used until a record is
      // chosen or created.
      setIDOnly(true);
   }
   
   protected void initColors()
   {
      // setRowColors alternates the table rows between entries 0 and 1.
      colors = new Color[12];
      colors[0] = new Color(225, 225, 255);
      colors[1] = new Color(150, 150, 255);
   }
   
   protected JPanel getFormIDPanel()
   {
      JPanel formInput = new JPanel(new BorderLayout(5, 5));
      
      // A change to this ID reaches inputValueChanged, which loads the record or clears the
      // screen.
      formID = new InputField("form_id", new Validation("S:VERF.EFORMS.FORM", ""), -1, true);
      formID.addInputChangeListener(this);
      formID.setAsInitialIDField(true);
      
      newFormButton = new EButton("form_new", "New Form");
      newFormButton.addActionListener(this);
      newFormButton.setMnemonic('N');
      
      formInput.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
      formInput.add(Tools.createLabel("Form ID", 'I', formID), BorderLayout.WEST);
      formInput.add(formID, BorderLayout.CENTER);
      formInput.add(newFormButton, BorderLayout.EAST);
      formInput.add(new JSeparator(), BorderLayout.SOUTH);
      
      return formInput;
   }
   
   protected JPanel getInputPanel()
   {
      JPanel inputPanel = new JPanel(new BorderLayout());
      
      inputPanel.add(getFieldsPanel(), BorderLayout.NORTH);
      inputPanel.add(getTablePanel(), BorderLayout.CENTER);
      
      return inputPanel;
   }
   
   protected JPanel getFieldsPanel()
   {
      formDescription = new InputField("form_desc", null, 50, false);
      formBranchID = new InputField("branch_id", new Validation("S:VERF.EFORMS.BRANCH", "TECLIPSE.FORMS.BRANCHES;X;1;1"), -1,
               false);
      formBranchColumns = new JLabel("");
      formAPI = new InputField("api_id", new com.obnedor.inputs.Validation("F:XML.API", "MCU"), 50, false);
      formType = new InputField("form_type", new ControlValidation("ECLIPSE.FORMS.VALID.FORMS"), 50, false);
      formIsStandard = new EclipseCheckBox("standard_form", "This form is an Eclipse Standard Form and should be View Only onsite");
      formHideTotals = new EclipseCheckBox("hide_totals", "Hide all totals on this form");
      formUseAlternate = new EclipseCheckBox("alternate_desc", "Use alternate product descriptions on this form");
      formAllGens = new CustomCheckBox("all_gens", "Include all generations on this form");
      formGroupByItag = new CustomCheckBox("group_label", "Group items by delivery label / room tag");
      formSummaryInvoice = new EclipseCheckBox("summary_invoice", "Tract Housing Summary Invoice");
      formPlanShipTicket = new EclipseCheckBox("plan_ship", "Tract Housing Plan Ship Ticket");
      formPlanPackTicket = new EclipseCheckBox("plan_pack", "Tract Housing Plan Pack Ticket");
      formPlanPurchaseOrder = new EclipseCheckBox("plan_po", "Tract Housing Plan Purchase Order");
      formDispProdImg = new EclipseCheckBox("disp_img", "Display Product Images");
      formPlanList = new EclipseCheckBox("plan_list", "Tract Housing Plan List");
      formGroupByItagHelpButton = new HyperlinkButton("group_label", "How does this work?");
      formGroupByItagHelpLabel = new JLabel(getGroupByItagHelpContent());
      formAuthKey = new InputField("auth_key", new com.obnedor.inputs.Validation("S:VERF.AUTH.KEY", "MCU"), 50, true);
      
      formDescription.setPreferredWidth(35);
      formBranchColumns.setForeground(new Color(0, 0, 255));
      formGroupByItagHelpLabel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
      
      // Sets columnsNeeded to zero and the branch column label to '  0 columns'; statusBranchID
      // does not exist yet at this point, so only the label is touched.
      setColumnsRequired("", true);
      
      // These components are registered on both the ID-only and the view-only lists, so setIDOnly
      // and setViewOnly both act on them.
      addIDOnlyComponent(formDescription);
      addIDOnlyComponent(formBranchID);
      addIDOnlyComponent(formAPI);
      addIDOnlyComponent(formType);
      addIDOnlyComponent(formIsStandard);
      addIDOnlyComponent(formHideTotals);
      addIDOnlyComponent(formUseAlternate);
      addIDOnlyComponent(formAllGens);
      addIDOnlyComponent(formGroupByItag);
      addIDOnlyComponent(formSummaryInvoice);
      addIDOnlyComponent(formPlanShipTicket);
      addIDOnlyComponent(formPlanPackTicket);
      addIDOnlyComponent(formPlanPurchaseOrder);
      addIDOnlyComponent(formPlanList);
      addIDOnlyComponent(formDispProdImg);

      addViewOnlyComponent(formDescription);
      addViewOnlyComponent(formBranchID);
      addViewOnlyComponent(formAPI);
      addViewOnlyComponent(formType);
      addViewOnlyComponent(formIsStandard);
      addViewOnlyComponent(formHideTotals);
      addViewOnlyComponent(formUseAlternate);
      addViewOnlyComponent(formAllGens);
      addViewOnlyComponent(formGroupByItag);
      addViewOnlyComponent(formSummaryInvoice);
      addViewOnlyComponent(formPlanShipTicket);
      addViewOnlyComponent(formPlanPackTicket);
      addViewOnlyComponent(formPlanPurchaseOrder);
      addViewOnlyComponent(formPlanList);
      addViewOnlyComponent(formDispProdImg);
      
      // Each required input is registered together with the message to show when it is left empty.
      addRequiredField(formDescription, "A form description must be specified");
      addRequiredField(formBranchID, "A Branch ID for the form must be specified");
      addRequiredField(formAPI, "The API to use for this form must be specified");
      addRequiredField(formType, "The type of form must be specified");
      
      // The help link and its text start hidden; updateGroupLabelCheckbox shows the link only for
      // form types in the group-label list.
      hideContextualHelp();

      // Only these five inputs and formID report changes to this screen; the other checkboxes are
      // read only when changes are compared or saved.
      formBranchID.addInputChangeListener(this);
      formIsStandard.addInputChangeListener(this);
      formDescription.addInputChangeListener(this);
      formType.addInputChangeListener(this);
      formSummaryInvoice.addInputChangeListener(this);
      
      formGroupByItagHelpButton.addActionListener(this);
      formGroupByItagHelpButton.setActionCommand("Group Label Help");
      
      JPanel branchPanel = new JPanel(new BorderLayout());
      branchPanel.add(formBranchID, BorderLayout.CENTER);
      branchPanel.add(formBranchColumns, BorderLayout.EAST);
      
      InputPanel fieldPanel = new InputPanel();
      fieldPanel.add("Form Description", formDescription);
      fieldPanel.add("Form Branch ID", branchPanel);
      fieldPanel.add("Form API", formAPI);
      fieldPanel.add("Form Type", formType);
      // The standard-form flag can only be toggled on development accounts, though it is still
      // loaded and saved on every account.
      if (dev_account)
      {
         fieldPanel.add(formIsStandard);
      }
      fieldPanel.add(formHideTotals);
      fieldPanel.add(formUseAlternate);
      fieldPanel.add(formAllGens);
      // Hidden until updateProdImgCheckbox finds the Sales Quotation form type.
      formDispProdImg.setVisible(false);
      fieldPanel.add(formDispProdImg);
      
      JPanel groupCheckBoxRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      groupCheckBoxRowPanel.add(formGroupByItag);
      groupCheckBoxRowPanel.add(formGroupByItagHelpButton);
      
      JPanel groupItagPanel = new JPanel(new BorderLayout());
      groupItagPanel.add(groupCheckBoxRowPanel, BorderLayout.WEST);
      groupItagPanel.add(formGroupByItagHelpLabel, BorderLayout.SOUTH);
      
      fieldPanel.add(groupItagPanel);
      
      // The tract housing options start hidden; updateTractCheckbox reveals each one for its
      // matching form type and unticks it otherwise.
      formSummaryInvoice.setVisible(false);
      formPlanShipTicket.setVisible(false);
      formPlanPackTicket.setVisible(false);
      formPlanPurchaseOrder.setVisible(false);
      formPlanList.setVisible(false);
      
      fieldPanel.add(formSummaryInvoice);
      fieldPanel.add(formPlanShipTicket);
      fieldPanel.add(formPlanPackTicket);
      fieldPanel.add(formPlanPurchaseOrder);
      fieldPanel.add(formPlanList);
      
      return fieldPanel;
   }
   
   protected JPanel getTablePanel()
   {
      // Positions 0 to 4 match the COLUMN_ constants; position 5 has no constant and is only
      // carried through getData and setData.
      EclipseTableColumn[] tableColumns = new EclipseTableColumn[6];
      // Read-only; setRowColors writes the running column number into it.
      tableColumns[COLUMN_ID] = TableColumnFactory.createReadOnlyColumn("Column", false);
      tableColumns[COLUMN_HEADER] = TableColumnFactory.createInputTableColumn("Column Header", null, 30, false, false, true, 30, -1,
               -1, 0);
      tableColumns[COLUMN_ELEMENT] = TableColumnFactory.createInputTableColumn("Column Elements", new Validation("OE.VIEW.ELEMENTS,1",
               ""), 30, true, false, true, 30, -1, -1, 0);
      tableColumns[COLUMN_GROUP] = TableColumnFactory.createCheckBoxColumn("Group", true);
      // The separator choices come from a fixed comma list whose first entry is empty.
      tableColumns[COLUMN_SEP] = TableColumnFactory.createInputTableColumn("Separator", new DataValidation(",Space,Slash (/),Asterisk (*),Dash (-),None"), 12, true, false, true,
               12, -1, -1, 0);
      tableColumns[5] = TableColumnFactory.createCheckBoxColumn("Subtotal Only", true);
            
      columnTable = new EclipseTable(tableColumns);
      
      addIDOnlyComponent(columnTable);
      addViewOnlyComponent(columnTable);
      columnTable.setEnterToTabMap();
      // Cell edits renumber and recolour the rows, and tableRowChanged does the same after row
      // deletions.
      columnTable.addTableInputChangeListener(this);
      columnTable.addTableRowListener(this);
      columnTable.setHelpID("columnTable");
      
      JPanel tablePanel = new JPanel(new BorderLayout());
      tablePanel.setBorder(BorderFactory.createTitledBorder("Dynamic Form Columns"));
      tablePanel.add(columnTable.getScrollContainer(), BorderLayout.CENTER);
      
      return tablePanel;
   }
   
   protected EclipseStatusBar getStatusBar()
   {
      EclipseStatusBar bar = new EclipseStatusBar();
      
      statusBranchID = new ELabel("statusBranch_lbl");
      statusOfForm = new ELabel("statusOfForm_lbl");
      
      JPanel statusBranchLabel = new JPanel(new BorderLayout());
      statusBranchLabel.add(new ELabel("statusShow_lbl", "Eclipse Form ID : "), BorderLayout.WEST);
      statusBranchID.setForeground(Color.BLUE);
      statusBranchLabel.add(statusBranchID, BorderLayout.CENTER);
      
      statusOfForm.setForeground(Color.RED);

      bar.add(statusBranchLabel, 1.0);
      // statusOfForm carries the standard-form text set by setViewOnlyFlag.
      bar.add(statusOfForm, 22, 0.0d);
      
      return bar;
   }
   
   @Override
   protected JMenuItem[] getAdditionalFileMenuItems()
   {
      // actionPerformed matches these same item texts as action commands.
      EMenuItem[] items = new EMenuItem[7];
      items[0] = new EMenuItem("New Form");
      items[0].setMnemonic('N');
      items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK, false));
      items[0].addActionListener(this);
      items[1] = new EMenuItem("Next Item");
      items[1].setMnemonic('I');
      items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, ActionEvent.CTRL_MASK, false));
      items[1].addActionListener(this);
      items[2] = new EMenuItem("Save");
      items[2].setMnemonic('S');
      items[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
      items[2].addActionListener(this);
      items[3] = new EMenuItem("Copy");
      items[3].setMnemonic('C');
      items[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false));
      items[3].addActionListener(this);
      items[4] = new EMenuItem("Delete");
      items[4].setMnemonic('D');
      items[4].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK, false));
      items[4].addActionListener(this);
      items[5] = new EMenuItem("Change Log");
      items[5].setMnemonic('L');
      items[5].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, false));
      items[5].addActionListener(this);
      // Starts disabled and is registered as an ID-only component like the input fields.
      items[5].setEnabled(false);
      addIDOnlyComponent(items[5]);
      items[6] = new EMenuItem("Deleted Items Log");
      items[6].setMnemonic('G');
      items[6].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK, false));
      items[6].addActionListener(this);

      return items;
   }
   
   /**
    * Sets columnsNeeded and the column label for a branch and returns the branch description,
    * shown next to its ID. With reset true the count drops to zero; otherwise the branch record is
    * read, so a field 3 of '4' gives columnsNeeded 4 and the label '  4 columns', and an empty
    * field 3 gives 0. A non-numeric field 3 makes Integer.parseInt throw NumberFormatException.
    */
   protected String setColumnsRequired(String branchID, boolean reset)
   {
      String description = "";
      
      if (reset)
      {
         columnsNeeded = 0;
         
         if (statusBranchID != null)
            statusBranchID.setText("");
      }
      else
      {
         // Field 1 of the branch record is its description, field 2 the status text and field 3
         // the required column count, which must be numeric or empty (no columns).
         EDynArray branchRecord = Tools.readRecord("ECLIPSE.FORMS.BRANCHES", branchID);
         if (branchRecord == null) //no record, e.g. the branch ID was cleared
            branchRecord = new EDynArray();
         description = branchRecord.get(1).toString();
         
         if (statusBranchID != null)
            statusBranchID.setText(branchRecord.get(2).toString());
         
         String colsRequired = branchRecord.get(3).toString();
         columnsNeeded = colsRequired.equals("") ? 0 : Integer.parseInt(colsRequired);
      }
      
      // Written in both branches, so the label follows columnsNeeded after every call.
      formBranchColumns.setText("  " + columnsNeeded + " columns");
      
      return description;
   }
   
   /**
    * Copies newFormData into the inputs: field 1 description, 2 branch, 3 API, 4 type, 5 standard
    * flag, 6 auth key, 7 column table, and 8 onward the option flags, where '1' means ticked.
    * changesMade and doSaveChanges rebuild the record in this same order.
    */
   protected void displayValues()
   {
      formDescription.setValue(newFormData.get(1).toString());
      // Baseline for restoring the description after a rejected duplicate.
      oldFormDescription = formDescription.getDisplayString();
      
      String branchID = newFormData.get(2).toString();
      // The branch record is read first so the branch ID can be shown with its description and
      // columnsNeeded is set before the table is filled.
      String branchDesc = setColumnsRequired(branchID, false);
      
      formBranchID.setValue(branchID, branchDesc);
      formAPI.setValue(newFormData.get(3).toString());
      formType.setValue(newFormData.get(4).toString());
      formAuthKey.setValue(newFormData.get(6).toString());
      formIsStandard.setSelected(newFormData.get(5).toString().equals("1"));
      // Field 7 is raised one delimiter level to get the table layout, then initColumnData adds
      // the slot for the read-only Column cell.
      columnTable.setData(initColumnData(newFormData.get(7).raise(1)));
      formHideTotals.setSelected(newFormData.get(8).toString().equals("1"));
      formUseAlternate.setSelected(newFormData.get(9).toString().equals("1"));
      formAllGens.setSelected(newFormData.get(10).toString().equals("1"));
      formGroupByItag.setSelected(newFormData.get(11).toString().equals("1"));
      formSummaryInvoice.setSelected(newFormData.toString(12).equals("1"));
      formPlanShipTicket.setSelected(newFormData.toString(13).equals("1"));
      // Field 14 holds the plan list flag, and fields 15 and 16 the pack ticket and purchase order
      // flags, which differs from the on-screen order.
      formPlanList.setSelected(newFormData.toString(14).equals("1"));
      formPlanPackTicket.setSelected(newFormData.toString(15).equals("1"));
      formPlanPurchaseOrder.setSelected(newFormData.toString(16).equals("1"));
      formDispProdImg.setSelected(newFormData.toString(17).equals("1"));
      
      // Runs after formIsStandard is set, so view-only mode reflects the loaded flag.
      setViewOnlyFlag(false);
      setRowColors(true);
      
      // These can disable and untick the all-generations or group boxes when the stored form type
      // is not in their lists; if the stored flag was set, changesMade then reports a change.
      updateAllGensCheckbox();
      updateGroupLabelCheckbox();
   }
   
   /**
    * Sets view-only mode and the red status text from the standard-form flag: standard forms are
    * view-only except on development accounts. Passing true first unticks the flag, which copying
    * uses so a copy is never standard.
    */
   protected void setViewOnlyFlag(boolean new_copy)
   {
      /* don't carry over standard form flag to new copy */
      if (new_copy)
         formIsStandard.setSelected(false);
      
      if (formIsStandard.isSelected())
      {
         if (dev_account)
         {
            statusOfForm.setText("Eclipse Standard Form - DEV ACCT");
            setViewOnly(false);
         }
         else
         {
            statusOfForm.setText("Eclipse Standard Form - View Only");
            setViewOnly(true);
         }
      }
      else
      {
         statusOfForm.setText("");
         setViewOnly(false);
      }
   }
   
   /**
    * Inserts an empty value at position 1 of rows 1 to dcount()-1 so stored column data lines up
    * with the table's leading read-only Column cell; trimColumnData removes it again.
    */
   protected EDynArray initColumnData(EDynArray columnData)
   {
      for (int row = 1; row <= columnData.dcount() - 1; row++)
         columnData.insert(row, 1, "");
      
      return columnData;
   }
   
   /**
    * Reverse of initColumnData: deletes position 1 of rows 1 to dcount()-1 so the table data can
    * be lowered back into record field 7.
    */
   protected EDynArray trimColumnData(EDynArray columnData)
   {
      for (int row = 1; row <= columnData.dcount() - 1; row++)
         columnData.delete(row, 1);
      
      return columnData;
   }
   
   /**
    * Reports unsaved edits by rebuilding the record layout from the inputs and comparing its
    * string form with oldFormData. A new ID counts as changed, and before any record has been read
    * (oldFormData null) nothing does.
    */
   protected boolean changesMade()
   {
      if (is_new_id)
         return true;
      
      if (oldFormData == null)
         return false;
      
      EDynArray testChanges = new EDynArray();

      testChanges.set(1, formDescription.getDisplayString());
      testChanges.set(2, formBranchID.getID());
      testChanges.set(3, formAPI.getID());
      testChanges.set(4, formType.getDisplayString());
      testChanges.set(5, formIsStandard.isSelected() ? "1" : "");
      testChanges.set(6, formAuthKey.getDisplayString());
      testChanges.set(7, trimColumnData(columnTable.getData()).lower(1));
      testChanges.set(8, formHideTotals.isSelected() ? "1" : "");
      testChanges.set(9, formUseAlternate.isSelected() ? "1" : "");
      testChanges.set(10, formAllGens.isSelected() ? "1" : "");
      testChanges.set(11, formGroupByItag.isSelected() ? "1" : "");
      testChanges.set(12, formSummaryInvoice.isSelected() ? "1" : "");
      testChanges.set(13, formPlanShipTicket.isSelected() ? "1" : "");
      testChanges.set(14, formPlanList.isSelected() ? "1" : "");
      testChanges.set(15, formPlanPackTicket.isSelected() ? "1" : "");
      testChanges.set(16, formPlanPurchaseOrder.isSelected() ? "1" : "");
      testChanges.set(17, formDispProdImg.isSelected() ? "1" : "");

      // Whole strings are compared, so any difference in any field, the column table included,
      // counts as a change.
      String currentData = testChanges.get().toString();
      String originalData = oldFormData.get().toString();
      
      return (currentData.equals(originalData) ? false : true);
   }
   
   /**
    * Returns true to let the caller move on. A declined prompt or a view-only form moves on
    * without saving; otherwise the result of doSaveChanges(true) decides, so a failed save keeps
    * the user on the current form.
    */
   protected boolean isExitOrChangeIDAllowed()
   {
      /*
       * Displays confirm save dialog when switching Form IDs or exiting Switcher. Does nothing if no
       * changes have been made or if running in Id Only mode
       */
      if (!isIDOnly() && !currentID.equals("") && changesMade())
      {
         if (isViewOnly() || !confirmSaveChanges())
            return true;
         else
            return doSaveChanges(true);
      }
      else
         return true;
   }
   
   /**
    * Any answer other than Yes returns false.
    */
   protected boolean confirmSaveChanges()
   {
      int save_changes = EclipseOptionPane.showConfirmDialog("save_changes", getContentPane(),
               "Do you wish to save changes to " + formDescription.getDisplayString() + "?", getTitle(),
               EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
      
      if (save_changes == EclipseOptionPane.YES_OPTION)
         return true;
      else
         return false;
   }
   
   /**
    * Validates and writes the form. Returns true when nothing changed, the form is view-only or
    * ID-only, the user answers No, or the write completes; returns false when header or column
    * count checks fail, so callers stay on the form. cancelAllowed adds the Yes/No confirmation.
    */
   protected boolean doSaveChanges(boolean cancelAllowed)
   {
      if (!changesMade())
         return true;
      
      if (isViewOnly() || isIDOnly())
         return true;
      
      // Removes rows with no column header, walking from the bottom so a deletion does not shift
      // rows still to be checked. This runs before the confirmation, so the rows are gone even
      // when the user answers No.
      for (int row = columnTable.getRowCount() - 1; row >= 0; row--)
      {
         if (columnTable.getIDValueAt(row, COLUMN_HEADER).equals(""))
            columnTable.deleteRow(row);
      }
      
      if (cancelAllowed)
      {
         int answer = EclipseOptionPane.showConfirmDialog("saveChanges", getContentPane(),
                  "Do you wish to save your changes?", "Eclipse Forms View Maintenance", EclipseOptionPane.YES_NO_OPTION,
                  EclipseOptionPane.QUESTION_MESSAGE);
         
         if (answer == EclipseOptionPane.NO_OPTION)
            return true;
      }
      
      if (!checkRequiredFields())
         return false;
      
      // Counts defined non-group columns, rows with a header whose Group value is not '1'. With
      // columnsNeeded 3, rows A, B (grouped), C and D count 3 and the save continues; any other
      // count stops it with an error.
      int element_count = 0;
      for (int row = 0; row < columnTable.getRowCount(); row++)
      {
         if (!columnTable.getIDValueAt(row, COLUMN_HEADER).equals("") && !columnTable.getIDValueAt(row, COLUMN_GROUP).equals("1"))
            element_count++;
      }
      
      if (element_count != columnsNeeded)
      {
         String msg = "This form requires " + columnsNeeded + " column(s) but currently has " + element_count + " column(s) defined.";
         EclipseOptionPane.showMessageDialog("count_error", getContentPane(), msg, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
         return false;
      }
      
      EDynArray columnData = columnTable.getData();
      for (int row = 1; row <= columnData.dcount(); row++)
      {
         columnData.delete(row, 1);
      }
      
      newFormData.set(1, formDescription.getDisplayString());
      newFormData.set(2, formBranchID.getID());
      newFormData.set(3, formAPI.getID());
      newFormData.set(4, formType.getDisplayString());
      newFormData.set(5, formIsStandard.isSelected() ? "1" : "");
      newFormData.set(6, formAuthKey.getDisplayString());
      newFormData.set(7, trimColumnData(columnTable.getData()).lower(1));
      newFormData.set(8, formHideTotals.isSelected() ? "1" : "");
      newFormData.set(9, formUseAlternate.isSelected() ? "1" : "");
      newFormData.set(10, formAllGens.isSelected() ? "1" : "");
      newFormData.set(11, formGroupByItag.isSelected() ? "1" : "");
      newFormData.set(12, formSummaryInvoice.isSelected() ? "1" : "");
      newFormData.set(13, formPlanShipTicket.isSelected() ? "1" : "");
      newFormData.set(14, formPlanList.isSelected() ? "1" : "");
      newFormData.set(15, formPlanPackTicket.isSelected() ? "1" : "");
      newFormData.set(16, formPlanPurchaseOrder.isSelected() ? "1" : "");
      newFormData.set(17, formDispProdImg.isSelected() ? "1" : "");
      
      // The write is skipped when nothing differs; after a write the saved image becomes the new
      // baseline and the form stops counting as new.
      if (!newFormData.toString().equals(oldFormData.toString()))
      {
         Tools.updateRecord(getContentPane(), currentID, newFormData, oldFormData, false, "", FILE_NAME, false, true);
         is_new_id = false;
         oldFormData = new EDynArray(newFormData);
      }
      
      return true;
   }
   
   /**
    * Turns the displayed form into a new record: after any pending save it asks for a description,
    * takes a new ID from COUNTER_ID and keeps every other input as shown. An empty description
    * cancels, and the copy is never marked standard.
    */
   protected void doCopyItem()
   {
      if (isExitOrChangeIDAllowed())
      {
         EDynArray newDescriptionArray = EclipseOptionPane.showInputDialog("copy_id", getContentPane(), "New Form Description");
         String newDescription = newDescriptionArray.get(1, 1).toString();
         
         if (!newDescription.equals(""))
         {
            currentID = Tools.getNewID(COUNTER_ID, "", "", FILE_NAME, true);
            
            if (!currentID.equals(""))
            {
               oldFormData = new EDynArray(); // so anything will be saved
               formID.setValue(currentID, newDescription);
               formDescription.setValue(newDescription);
               oldFormDescription = formDescription.getDisplayString();
               is_new_id = true;
               setViewOnlyFlag(true);
               formDescription.requestFocus();
            }
            else
            {
               EclipseOptionPane.showErrorMessage("new_error", this.getContentPane(), "New Form ID Could Not Be Created!");
               LOGGER.error("New Form ID Could Not Be Created!");
            }
         }
      }
   }
   
   /**
    * Asks for confirmation and deletes the current record through Tools.updateRecord with the
    * delete flag set; returns true only after a delete, so actionPerformed clears the screen only
    * then.
    */
   protected boolean doDeleteItem()
   {
      if (currentID != "" && !isIDOnly() && oldFormData != null)
      {
         int answer = EclipseOptionPane.showConfirmDialog("delete_id", getContentPane(),
                  "Are you sure you wish to delete this record?", getTitle(), EclipseOptionPane.YES_NO_OPTION,
                  EclipseOptionPane.QUESTION_MESSAGE);
         
         if (answer == EclipseOptionPane.YES_OPTION)
         {
            Tools.updateRecord(this.getContentPane(), this.currentID, this.newFormData, this.oldFormData, true, "", FILE_NAME, false,
                     true);
            return true;
         }
         // did not select the YES option
         return false;
      }
      else
      {
         // no item selected or not allowed to delete the current selection
         return false;
      }
      
   }
   
   /**
    * Resets the screen to its starting state: no current ID, empty fields, zero required columns,
    * empty status text and ID-only mode with focus on the form ID. oldFormData becomes an empty
    * array rather than null.
    */
   protected void clearFields()
   {
      EclipseThreadResultsWorker<Void> doRun = new EclipseThreadResultsWorker<Void>()
      {
         @Override
         protected Void run()
         {
            currentID = "";
            is_new_id = false;
            clearAllFields();
            
            oldFormData = new EDynArray();
            
            columnTable.clearRowColors();
            setColumnsRequired("", true);
            statusOfForm.setText("");
            setIDOnly(true);
            formID.requestFocus();
            hideContextualHelp();
            
            return null;
         }
      };

      doRun.runNowWithSwingUI();
      doRun.getResult();
   }
   
   /**
    * Entering the screen starts from a cleared form.
    */
   @Override
   protected void wasSelected()
   {
      clearFields();
   }
   
   /**
    * Leaving the screen and closing the window both run doSaveChanges with its confirmation and
    * hand its result to the caller.
    */
   @Override
   protected boolean willBeDeselected()
   {
      return windowCloseAllowed();
   }
   
   @Override
   public boolean windowCloseAllowed()
   {
      return doSaveChanges(true);
   }
   
   /**
    * Numbers and colours the column rows. Grouped rows after the first take the colour of the row
    * above and get GROUP_HEADER as header; other rows raise the count and alternate between
    * colors[0] and colors[1]. The count goes into column 0, so rows A, B (grouped), C get colours
    * 0, 0, 1 and numbers 1, 1, 2.
    */
   protected void setRowColors(boolean clear_colors)
   {
      int current_color = 0;
      int columns = 0;
      String checked;
      
      if (clear_colors)
         columnTable.clearRowColors();
      
      for (int row = 0; row < columnTable.getRowCount(); row++)
      {
         checked = columnTable.getIDValueAt(row, COLUMN_GROUP);
         
         // Stops at the first row with no header that is not grouped, normally the blank entry row
         // at the end, so rows from there on are left as they are.
         if (columnTable.getIDValueAt(row, COLUMN_HEADER).equals("") && !checked.equals("1"))
            return;
         
         // A grouped first row has no row above to join, so it is numbered as an ordinary column.
         if (checked.equals("1") && row > 0)
         {
            columnTable.setRowColor(row, columnTable.getRowColor(row - 1));
            columnTable.setValueAt(GROUP_HEADER, row, COLUMN_HEADER);
         }
         else
         {
            columns++;
            columnTable.setRowColor(row, colors[current_color]);
            if (current_color == 0)
               current_color = 1;
            else
               current_color = 0;
         }
         
         columnTable.setValueAt(columns, row, 0);
      }
   }
   
   /**
    * Checks only column headers and stops before the last row, the blank entry row; on a gap it
    * reports the 1-based line and selects that row's header cell.
    */
   @Override
   public boolean checkRequiredFields()
   {
      /* Check for missing Column Header */
      for (int row = 0; row < columnTable.getRowCount() - 1; row++)
      {
         if (columnTable.getIDValueAt(row, COLUMN_HEADER).toString().equals(""))
         {
            EclipseOptionPane.showErrorMessage("column_missing", this.getContentPane(),
                     "Column Header missing on line " + (row + 1) + ".");
            columnTable.selectCellAt(row, 1);
            return false;
         }
      }
      
      /* All required fields have been filled */
      return true;
   }
   
   @Override
   public void inputValueChanged(InputChangeEvent evt)
   {
      final Object src = evt.getSource();
      
      // The switch can be refused by isExitOrChangeIDAllowed, for example when the pending save
      // fails its checks.
      if (src == formID)
      {
         if (isExitOrChangeIDAllowed())
         {
            currentID = formID.getID();
            
            if (!currentID.equals(""))
            {
               // The record read becomes the baseline, and the copy is what displayValues shows
               // and doSaveChanges fills.
               oldFormData = Tools.readRecord(FILE_NAME, currentID);
               newFormData = new EDynArray(oldFormData);
               displayValues();
               setIDOnly(false);
               formDescription.requestFocus();
            }
            else
            {
               clearAllFields();
               setIDOnly(true);
            }
            
            // Run after displayValues so they see the loaded form type.
            updateTractCheckbox();
            updateProdImgCheckbox();
         }
      }
      else if (src == formType)
      {
         updateAllGensCheckbox();
         updateGroupLabelCheckbox();
         updateTractCheckbox();
         updateProdImgCheckbox();
      }
      else if (src == formDescription)
      {
         String id = formID.getID();
         String desc = formDescription.getDisplayString();
         // On a duplicate the field reverts to the last accepted description and keeps focus;
         // otherwise the new text becomes the accepted value.
         if (checkForDuplicateDescription(id, desc))
         {
            String msg = "The form description '" + desc + "' has already been used.\u00fePlease enter a different description.";
            EclipseOptionPane.showErrorMessage("ducpliate_form", getContentPane(), msg);
            formDescription.setValue(oldFormDescription);
            formDescription.requestFocus();
         }
         else
         {
            oldFormDescription = formDescription.getDisplayString();
         }
      }
      else if (src == formBranchID)
      {
         // Recomputes columnsNeeded and the column label for the newly chosen branch.
         setColumnsRequired(formBranchID.getID(), false);
      }
      else if (src == formIsStandard)
      {
         setViewOnlyFlag(false);
      }
      else if (src == formSummaryInvoice)
      {
         /* if summary invoice flag is turned on, clear columnTable */
         if (formSummaryInvoice.isSelected())
         {
            // Only the first row is checked: a header or element there counts as defined columns.
            // Confirming clears and disables the table, any other answer unticks the box, and an
            // empty first row leaves the box ticked with the table untouched.
            if (!columnTable.getIDValueAt(0, COLUMN_HEADER).equals("") || !columnTable.getIDValueAt(0, COLUMN_ELEMENT).equals(""))
            {
               String msg = "This view has dynamic columns defined. If you set the Summary Invoice checkbox they will be cleared.";
               int resp = EclipseOptionPane.showConfirmDialog("clear_dynamic", getContentPane(), msg);
               
               if (resp == EclipseOptionPane.OK_OPTION)
               {
                  columnTable.clearTable();
                  columnTable.setEnabled(false);
               }
               else
               {
                  formSummaryInvoice.setSelected(false);
               }
            }
         }
         /* if summary invoice flag is turned off, revives columnTable */
         else
         {
            // The table comes back only when the branch needs columns.
            if (columnsNeeded > 0)
               columnTable.setEnabled(true);
         }
      }
   }
   
   /**
    * Enables the box for form types found in allGenerationsFormTypes, where Tools.locate returns a
    * position above 0; otherwise disables and unticks it so the flag saves as empty.
    */
   private void updateAllGensCheckbox()
   {
      String formTypeName = formType.getID();
      if (Tools.locate(formTypeName, allGenerationsFormTypes, 1) > 0)
      {
         formAllGens.setValidForContext(true); // enable the checkbox so that the form designer can choose
                                               // the generation option
      }
      else
      {
         formAllGens.setValidForContext(false); // disable the checkbox since selection is not relevant for this
                                                // form type
         formAllGens.setSelected(false);
      }
   }
   
   /**
    * Same rule as updateAllGensCheckbox using groupItagFormTypes, also showing the help link for
    * listed types and hiding both link and text for others.
    */
   private void updateGroupLabelCheckbox()
   {
      String formTypeName = formType.getID();
      if (Tools.locate(formTypeName, groupItagFormTypes, 1) > 0)
      {
         formGroupByItag.setValidForContext(true); // enable the checkbox so that the form designer can choose
                                                   // the group by delivery label option
         showContextualHelp();
      }
      else
      {
         formGroupByItag.setValidForContext(false); // disable the checkbox since selection is not relevant for this
                                                    // form type
         formGroupByItag.setSelected(false);
         hideContextualHelp();
      }
   }
   
   private void updateProdImgCheckbox()
   {
      String formTypeName = formType.getID();
      // Only the Sales Quotation type shows the product image box; hiding it leaves its selection
      // as it was.
      formDispProdImg.setVisible(formTypeName.equals("Sales Quotation"));
   }
   
   /**
    * Shows each tract housing box only for its matching form type and unticks any box it hides so
    * its flag saves as empty, then enables the column table only when the branch needs columns.
    */
   private void updateTractCheckbox()
   {
      String formTypeName = formType.getID();
      
      if (formTypeName.equals("Sales Invoice"))
      {
         formSummaryInvoice.setVisible(true);
      }
      else
      {
         formSummaryInvoice.setSelected(false);
         formSummaryInvoice.setVisible(false);
      }
      
      /* Plan Ship Ticket */
      if (formTypeName.equals("Sales Ship Ticket"))
      {
         formPlanShipTicket.setVisible(true);
      }
      else
      {
         formPlanShipTicket.setSelected(false);
         formPlanShipTicket.setVisible(false);
      }
      
      if (formTypeName.equals("Sales Pick Ticket"))
      {
         formPlanPackTicket.setVisible(true);
      }
      else
      {
         formPlanPackTicket.setSelected(false);
         formPlanPackTicket.setVisible(false);
      }
      
      if (formTypeName.equals("Purchasing Order"))
      {
         formPlanPurchaseOrder.setVisible(true);
      }
      else
      {
         formPlanPurchaseOrder.setSelected(false);
         formPlanPurchaseOrder.setVisible(false);
      }
      
      /* Lock the column table when the branch requires no columns */
      if (columnsNeeded == 0)
         columnTable.setEnabled(false);
      else
         columnTable.setEnabled(true);
   }
   
   /**
    * Asks the FORMS.CHECK.EFORM.DUP subroutine whether desc is in use, passing id and desc in
    * arguments 0 and 1 and reading '1' in argument 2 as a duplicate. A SessionException is logged
    * and treated as no duplicate, so the description is accepted.
    */
   protected boolean checkForDuplicateDescription(String id, String desc)
   {
      boolean is_duplicate;
      try
      {
         EclipseSubroutine subr = new EclipseSubroutine("FORMS.CHECK.EFORM.DUP", 3);
         subr.setArg(0, id);
         subr.setArg(1, desc);
         subr.call();
         is_duplicate = subr.getArg(2).equals("1");
      }
      catch (SessionException se)
      {
         LOGGER.error("Call to FORMS.CHECK.EFORM.DUP failed!", se);
         is_duplicate = false;
      }
      return is_duplicate;
   }
   
   /**
    * Dispatches on the action command supplied by the menu items and the help link; the New Form
    * button is also matched by its source.
    */
   @Override
   public void actionPerformed(ActionEvent evt)
   {
      final Object src = evt.getSource();
      final String cmd = evt.getActionCommand();
      
      if (cmd.equals("Next Item"))
      {
         // Clears the screen only when the save went through, was not needed or was declined.
         boolean save_ok = doSaveChanges(true);
         if (save_ok)
            clearFields();
      }
      else if (cmd.equals("Save"))
      {
         // Save skips the confirmation but still runs the header and column count checks.
         doSaveChanges(false);
      }
      else if (cmd.equals("Copy"))
      {
         doCopyItem();
      }
      else if (cmd.equals("Delete"))
      {
         boolean delete_done = doDeleteItem();
         if (delete_done)
            clearFields();
      }
      else if (cmd.equals("Change Log"))
      {
         MaintenanceLog maintLog = new MaintenanceLog(FILE_NAME, currentID, getTitle());
         EclipseWindowController.showDialog(getContentPane(), maintLog, true);
      }
      else if (cmd.equals("Deleted Items Log"))
      {
         try
         {
            // The subroutine takes the upper-cased file name in argument 0 and returns the deleted
            // IDs in argument 1; nothing is shown when it returns empty, and any failure is only
            // logged.
            EclipseSubroutine sbr = new EclipseSubroutine("GET.MLOG.DEL.IDS", 2);
            sbr.setArg(0, FILE_NAME.toUpperCase());
            sbr.call();
            String deleted_ids = sbr.getArg(1);
            
            if (!deleted_ids.toString().equals(""))
            {
               MaintenanceLog maintLog = new MaintenanceLog(FILE_NAME, deleted_ids, "Eclipse Forms Maintenance - View Settings - Deleted Items");
               EclipseWindowController.showDialog(getContentPane(), maintLog, true);
            }
         }
         catch (Exception e)
         {
            LOGGER.error("Failed to complete subroutine call to GET.MLOG.DEL.IDS.", e);
         }
      }
      else if (cmd.equals("Group Label Help"))
      {
         // The link toggles the explanation text; hideContextualHelp hides it again when the form
         // type changes to one outside the list.
         boolean currentVisibility = formGroupByItagHelpLabel.isVisible();
         formGroupByItagHelpLabel.setVisible(! currentVisibility);
      }
      else if (src == newFormButton || cmd.equals("New Form"))
      {
         if (isExitOrChangeIDAllowed())
         {
            boolean description_ok = false;
            String newDescription = "";
            // Asks until a description passes the duplicate check with 'NEW' as the ID; a blank
            // answer abandons the new form and returns focus to the form ID.
            while (! description_ok)
            {
               EDynArray newDescriptionArray = EclipseOptionPane.showInputDialog("new_id", getContentPane(), "New Form Description");
               newDescription = newDescriptionArray.get(1, 1).toString();
               if (newDescription.equals(""))
               {
                  formID.requestFocus();
                  return;
               }
               
               if (checkForDuplicateDescription("NEW", newDescription))
               {
                  String msg = "The form description '" + newDescription + "' has already been used.\u00fePlease enter a different description.";
                  EclipseOptionPane.showErrorMessage("ducpliate_form", getContentPane(), msg);
               }
               else
               {
                  description_ok = true;
               }
            }

            if (!newDescription.equals(""))
            {
               if (checkForDuplicateDescription("NEW", newDescription))
               {
                  String msg = "The form description '" + newDescription + "' has already been used.\u00fePlease enter a different description.";
                  EclipseOptionPane.showErrorMessage("ducpliate_form", getContentPane(), msg);
                  formDescription.setValue(oldFormDescription);
                  formDescription.requestFocus();
               }
               
               // The new ID comes from the COUNTER_ID counter; an empty result means none could be
               // created.
               currentID = Tools.getNewID(COUNTER_ID, "", "", FILE_NAME, true);
               
               if (!currentID.equals(""))
               {
                  // Inputs are cleared before being filled so nothing from the previous form
                  // carries over, and both data arrays start empty so the first save writes every
                  // field.
                  clearAllFields();
                  setColumnsRequired("", true);
                  newFormData = new EDynArray();
                  oldFormData = new EDynArray();
                  formID.setValue(currentID, newDescription);
                  formDescription.setValue(newDescription);
                  oldFormDescription = formDescription.getDisplayString();
                  // is_new_id makes changesMade return true until a save or clearFields resets it.
                  is_new_id = true;
                  setIDOnly(false);
                  formBranchID.requestFocus();
               }
               else
               {
                  EclipseOptionPane.showErrorMessage("new_error", this.getContentPane(), "New Form ID Could Not Be Created!");
                  LOGGER.error("New Form ID Could Not Be Created!");
               }
            }
            else
            {
               clearFields();
            }
         }
      }
   }
   
   /**
    * Handles cell edits in the column table and renumbers and recolours the rows afterwards.
    */
   @Override
   public void inputValueChanged(TableInputChangeEvent evt)
   {
      final int row = evt.getRow();
      final int col = evt.getColumn();
      
      // When the Column cell of a grouped row changes, warns if its header no longer reads
      // GROUP_HEADER; nothing is reverted here.
      if (col == COLUMN_ID && columnTable.getIDValueAt(row, COLUMN_GROUP).equals("1"))
      {
         if (!columnTable.getIDValueAt(row, COLUMN_HEADER).equals(GROUP_HEADER))
         {
            EclipseOptionPane.showMessageDialog("no_change", getContentPane(), "This element is part of a group. Column Header cannot be changed!");
         }
      }
      else if (col == COLUMN_ELEMENT && columnTable.getIDValueAt(row, COLUMN_HEADER).equals(""))
      {
         // An element chosen on a row with no header gets that element's description as its
         // header.
         setDefaultColumnDescription(row);
      } 
      else if (col == COLUMN_GROUP && !columnTable.getIDValueAt(row, COLUMN_GROUP).equals("1"))
      {
         // Unticking Group replaces the GROUP_HEADER text with the element's description.
         setDefaultColumnDescription(row);
      }
      
      setRowColors(false);
   }
   
   /**
    * Uses field 1 of the element's OE.VIEW.ELEMENTS record as the default column header.
    */
   protected void setDefaultColumnDescription(int row)
   {
      String element_id = columnTable.getIDValueAt(row, COLUMN_ELEMENT);
      String element_desc = Tools.readRecord("OE.VIEW.ELEMENTS", element_id, 1).toString();
      
      columnTable.setValueAtAbsolute(element_desc, row, COLUMN_HEADER, false);
   }
   
   @Override
   public void tableRowChanged(TableRowEvent evt)
   {
      // Deleting a row changes numbering and grouping, so the rows are renumbered and recoloured.
      if (evt.getType() == TableRowEvent.ROW_DELETED)
         setRowColors(false);
   }
   
   @Override
   public String getTitle()
   {
      return "Eclipse Forms Maintenance - View Settings";
   }
   
   
   /**
    * Wrapped in HTML so the JLabel breaks the text into lines at each <br/>.
    */
   private String getGroupByItagHelpContent() {
      StringBuilder result = new StringBuilder();
      result.append("<html>");
      result.append("- All items are sorted, grouped, and subtotaled by delivery label group.<br/>");
      result.append("- The delivery label / room tag displays as the header of each group of items.<br/>");
      result.append("- Existing subtotals in the order are omitted.<br/>");
      result.append("- Unattached comments are displayed at the bottom of the order, after the last group of items.<br/>");
      result.append("</html>");
      return result.toString();
   }

   /**
    * The null checks let it run before the help components are created.
    */
   private void hideContextualHelp()
   {
      if (formGroupByItagHelpButton != null) {
         formGroupByItagHelpButton.setVisible(false);
      }
      if (formGroupByItagHelpLabel != null) {
         formGroupByItagHelpLabel.setVisible(false);
      }
   }
   
   /**
    * Shows only the link; the explanation text appears when the link is clicked.
    */
   private void showContextualHelp()
   {
      if (formGroupByItagHelpButton != null) {
         formGroupByItagHelpButton.setVisible(true);
      }
   }
   
   /**
    * A check box that disables itself when not valid for the given context.
    */
   public static class CustomCheckBox extends EclipseCheckBox
   {
      private static final long serialVersionUID = 1L;

      /**
       * The box is enabled only when both validForContext and normalEnabledState are true.
       * normalEnabledState keeps what callers asked for: setEnabled(true) while not valid leaves
       * the box disabled, and a later setValidForContext(true) then enables it.
       */
      private boolean            validForContext;
      private boolean            normalEnabledState;

      public CustomCheckBox(String help_id, String text)
      {
         super(help_id, text);
         // Starts invalid, so the box stays disabled until a form type enables it.
         validForContext = false;
         normalEnabledState = true;
         super.setEnabled(normalEnabledState && validForContext);
      }

      @Override
      public boolean isEnabled()
      {
         // Reports the combined state, so a box invalid for the form type reads as disabled
         // whatever setEnabled was given.
         return isValidForContext() && super.isEnabled();
      }

      @Override
      public void setEnabled(boolean enabled)
      {
         normalEnabledState = enabled;
         super.setEnabled(enabled && validForContext);
      }

      public boolean isValidForContext()
      {
         return validForContext;
      }

      public void setValidForContext(boolean validForContext)
      {
         this.validForContext = validForContext;
         super.setEnabled(normalEnabledState && validForContext);
      }

   }
   
   /**
    * True for a new or copied form until its first save or a clear.
    */
   private boolean is_new_id = false;
   /**
    * ID of the loaded form; empty when none is selected.
    */
   private String currentID = "";
   /**
    * Non-group columns the selected branch requires; zero also keeps the column table disabled.
    */
   private int columnsNeeded = 0;
   private Color[] colors;
   
   private final static int COLUMN_ID = 0;
   private final static int COLUMN_HEADER = 1;
   private final static int COLUMN_ELEMENT = 2;
   private final static int COLUMN_GROUP = 3;
   private final static int COLUMN_SEP = 4;

   /**
    * The leading spaces are part of the value; setRowColors writes it and the table handler
    * compares against it.
    */
   private final static String GROUP_HEADER = "  -GROUP-";
   
   /**
    * Record file for the form views, also passed to the change logs and the deleted-items lookup.
    */
   private final static String FILE_NAME = "ECLIPSE.FORMS.TYPES";
   /**
    * Counter used by Tools.getNewID for new and copied forms.
    */
   private static final String COUNTER_ID = "ECLIPSE.FORMS.TYPES.NEW.ID";
   private static final String CLASS_NAME = EclipseFormsViewMaintenance.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
