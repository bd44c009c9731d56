/*
 * Lets a user filter customers, select their IDs from the host, and page through current and
 * recommended size and sensitivity settings, editing the new values in a table. initContent must
 * build the validations first, because the table columns and inputs read sizeVal, sensitivityVal
 * and allowSensitivityUpdate. The Update button runs a CSZSearchItemDialog, which calls
 * JAVA.CSZ.SELECT.IDS with inputData() and fills selectedIDs and selectedIDCount. getData then
 * fetches rows 100 IDs at a time through SPRC.SIZE.GET.DATA. Edits to the New Size or New
 * Sensitivity cells, and row deletions, are each sent to SPRC.SIZE.UPD.DATA.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.HyperlinkButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SprcCustomerSizeQueue extends ContentPane implements PageScrollListener
{
  /**
   * Action codes passed as argument 1 to SPRC.SIZE.UPD.DATA to pick what the host changes for a
   * record.
   */
  private static final String UPDATE_SIZE = "UPDATE.SIZE";
  private static final String UPDATE_SENSITIVTY = "UPDATE.SENSITIVITY";
  private static final String DELETE_LINE = "DELETE.LINE";
  /**
   * Page size used by getData; for example 250 selected IDs give 250/100 + 1 = 3 pages.
   */
  private static final int LINES_PER_PAGE = 100;
  
  /**
   * Holds the IDs returned by the selection subroutine; getData reads them by 1-based position.
   */
  private EDynArray selectedIDs     = new EDynArray();
  private int       selectedIDCount = 0;
  private int       currentPage     = 0;
  private JLabel    pageLabel;
  private JLabel    totalLabel;
  /**
   * -1 means not yet computed; getData computes it lazily and searchImpl resets it before each new
   * selection.
   */
  private int       pageCount       = -1; 
  
  /**
   * True only for the PLATINUM pricing level with SPRC.SIZE.STATUS reading UPLOADED; it enables
   * the sensitivity filter and checkbox, makes column 8 editable and changes the order of the
   * views.
   */
  private boolean allowSensitivityUpdate = false;

  // top panel items
  private InputField              category;
  private InputField              size;
  private InputField              sensitivity;
  private InputField              customer;
  private DateInput               lastUpdated;
  private EclipseRadioButtonGroup custLevel;
  private EclipseCheckBox         showOnlySizeChanges;
  private EclipseCheckBox         showOnlySensitivityChanges;
  private JLabel                  helpLabel;
  private EButton                 update;

  // center panel items
  private EclipseTable                   table;
  private EMenu[]                        menu;

  private DefaultViewManager viewManager;

  private DataValidation     sizeVal;
  private DataValidation     sensitivityVal;
  private CSZSearchItemDialog searchDialog;

  /**
   * Read from attribute 7 of the SPRC.THRESHOLDS control record, defaulting to DOLLARS; it is sent
   * both in inputData (position 9) and to SPRC.SIZE.GET.DATA.
   */
  private String             totalType;

  private static final String CLASS_NAME = SprcCustomerSizeQueue.class.getName();
  private static final Logger LOGGER     = Logger.getLogger(CLASS_NAME);

  public SprcCustomerSizeQueue()
  {
    super("Customer Size and Sensitivity Update Queue");
  }

  /**
   * Builds a File menu whose items report back through actionPerformed, plus the view menu from
   * viewManager; viewManager is only assigned in createTable, so this depends on initContent
   * having run.
   */
  public Component[] getExternalMenus()
  {
    menu = new EMenu[2];
    menu[0] = new EMenu("File", 'F');
    menu[0].addItem("Update Customer Settings", KeyEvent.VK_U, 0, this);
    menu[0].addSeparator();
    menu[0].addExitItem(this);
    // add view menu
    
    menu[1] = (EMenu)viewManager.getViewMenu("Change View");
    menu[1].setMnemonic('w');
    return menu;
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * The status bar uses table.getLineInfoComponent(), so createTable must come before
   * createStatusBar; the page scroll listener routes next and previous page requests to this pane.
   */
  public void initContent()
  {
    createValidations();
    createTable();

    setLayout(new BorderLayout());

    add(createInputPanel(), BorderLayout.NORTH);
    PageableScrollPane spane = table.getPageableScrollContainer();
    spane.addPageScrollListener(this);
    add(spane, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
  }
  
  @Override
  public void frameOpened(EclipseFrameEvent e)
  {
    category.requestFocus();
  }
  
  private void createValidations()
  {
    EDynArray sizes = new EDynArray();
    sizes.set(1, 1, "Huge");
    sizes.set(1, 2, "Large");
    sizes.set(1, 3, "Medium");
    sizes.set(1, 4, "Small");
    sizes.set(1, 5, "Tiny");
    sizes.set(1, 6, "Very Tiny");
    sizeVal = new DataValidation(sizes, sizes, sizes);
    
    EDynArray sensitivities = new EDynArray();
    sensitivities.set(1, 1, "Very High");
    sensitivities.set(1, 2, "High");
    sensitivities.set(1, 3, "Medium");
    sensitivities.set(1, 4, "Low");
    sensitivities.set(1, 5, "Very Low");
    sensitivityVal = new DataValidation(sensitivities, sensitivities,
        sensitivities);

    // When the control record is missing, totals fall back to DOLLARS.
    EDynArray record = Tools.readControlRecord("SPRC.THRESHOLDS");
    if (record != null)
      totalType = record.get(7).toString();
    else
      totalType = "DOLLARS";
    
    // A missing status record yields an empty string, so sensitivity editing stays off.
    SprcPricingLevel sprcPriceLevel = SprcPricingLevel.getLevel();
    if(sprcPriceLevel == SprcPricingLevel.PLATINUM)
    {
      EDynArray statusRecord = Tools.readControlRecord("SPRC.SIZE.STATUS");
      String status = statusRecord != null ? statusRecord.toString() : "";
      if(status.equals("UPLOADED"))
      {
        allowSensitivityUpdate = true;
      }
    }
  }

  /********************************************************
   * Create the input panel
   ********************************************************/
  private JPanel createInputPanel()
  {
    createInputs();

    JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
    checkPanel.add(showOnlySizeChanges);
    checkPanel.add(showOnlySensitivityChanges);
    checkPanel.setBorder(BorderFactory
        .createTitledBorder("Show Only Recommended Changes"));

    InputPanel left = new InputPanel();
    left.add("Category", category);
    left.add("Size", size);
    left.add("Sensitivity", sensitivity);
    left.add("Date Last Updated", lastUpdated);

    // Row 0 places the label at x 0, the customer field across x 1 to 2 and the button at x 3; row
    // 1 places custLevel across x 0 to 1 and the check panel from x 2.
    JPanel right = new JPanel(new GridBagLayout());
    GridBagConstraints rg = Tools.createConstraints();
    rg.gridx = 0;
    rg.gridy = 0;
    rg.weightx = 0;
    rg.gridwidth = 1;
    right.add(new JLabel("Customer"), rg);
    rg.gridx++;
    rg.weightx = 1;
    rg.gridwidth = 2;
    right.add(customer, rg);
    rg.gridx++;
    rg.gridx++;
    rg.weightx = 0;
    rg.gridwidth = 1;
    right.add(update, rg);
    
    rg.gridx = 0;
    rg.gridy++;
    rg.weightx = 1;
    rg.gridwidth = 2;
    right.add(custLevel, rg);
    rg.gridx++;
    rg.gridx++;
    right.add(checkPanel, rg);

    // now make the overall panel
    JPanel result = new JPanel(new GridBagLayout());
    GridBagConstraints rgc = Tools.createConstraints();
    rgc.gridx = 0;
    rgc.weightx = 1;
    rgc.gridy = 0;
    result.add(left, rgc);
    rgc.gridx++;
    result.add(right, rgc);

     
    // Clicking the link toggles helpLabel through the helpLink command in actionPerformed.
    HyperlinkButton helpLink    = new HyperlinkButton("queue_tip", "How does this queue work?",  'H', this);
    helpLink.setActionCommand("helpLink");
    
    helpLabel = new JLabel(
        "<html>This queue shows the current and new (recommended) size " +
    		"and sensitivity settings for each customer. Make any necessary " +
    		"changes to the <br>new size and/or sensitivity levels. Your changes " +
    		"are automatically saved in the queue. Use the Upload to Customer " +
    		"File option to update the <br>customer records and update customer pricing. " +
    		"For more information, press F11 to view the online Help.</html>");
    // The help text starts hidden and is shown only on request.
    helpLabel.setVisible(false);

     JPanel p = new JPanel(new BorderLayout()); 
     p.add(result, BorderLayout.NORTH);
     p.add(helpLink, BorderLayout.CENTER);
     helpLabel.setVisible(false);
     p.add(helpLabel, BorderLayout.SOUTH);
     return p;
  }

  /********************************************************
   * Create all the input objects
   ********************************************************/
  private void createInputs()
  {
    // Each input's ID is collected by inputData to form the selection criteria sent to the host.
    category = new InputField("selectCategory", 
        new ControlValidation("SPRC.CUST.CATEGORY"),
        20, true, "Categories", "");
    
    size        = new InputField("selectSize", sizeVal, 20, true, "Sizes", "");
    sensitivity = new InputField("selectSensitivity", sensitivityVal, 20, true, "Sensitivity Levels", "");
    customer    = new InputField("selectCustomer", 
        new CustomerValidation(),
        35, true, "Customers", "");
    lastUpdated = new DateInput("selectDate");
    
    String[] levelOpts = { "Bill-To", "Ship-To" }; 
    custLevel = new EclipseRadioButtonGroup("selectCustLevel", levelOpts, 1, 2,
        1, "Customer Level");
    
    showOnlySizeChanges = new EclipseCheckBox("showOnlySize", "Size", false);
    showOnlySensitivityChanges = new EclipseCheckBox("showOnlySensitivity", "Sensitivity", false);

    update = new EButton("updateButton", "Update");
    update.setMnemonic('p');
    update.addActionListener(this);
    
    // Sensitivity filtering is only offered when sensitivity can be updated.
    if(allowSensitivityUpdate)
    {
      sensitivity.setEnabled(true);
      showOnlySensitivityChanges.setEnabled(true);
    }
    else
    {
      sensitivity.setEnabled(false);
      showOnlySensitivityChanges.setEnabled(false);
    }
    
  }

  /********************************************************
   * Create the table objects
   ********************************************************/
  private void createTable()
  {
    // Column indexes are fixed: inputValueChanged and getData rely on 6 being New Size and 8 being
    // New Sensitivity.
    EclipseTableColumn[] cols = new EclipseTableColumn[9];
    cols[0] = TableColumnFactory.createReadOnlyColumn("ID", false, 8);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Customer", false, 30);
    cols[2] = TableColumnFactory.createReadOnlyColumn("Category", false, 18);
    cols[3] = TableColumnFactory
        .createDateColumn("Last Update", false);
    
    cols[4] = TableColumnFactory.createNumberColumn("Total Sales", 2, 0, false,
        true, false, true, 16);

    cols[5] = TableColumnFactory.createReadOnlyColumn("Current Size", false);
    cols[6] = TableColumnFactory.createInputTableColumn("New Size", sizeVal,
        15, true, false, 12);

    cols[7] = TableColumnFactory.createReadOnlyColumn("Current Sensitivity", false);
    // Without sensitivity updates, New Sensitivity is shown read-only so it never raises input
    // changes.
    if(allowSensitivityUpdate)
    {
      cols[8] = TableColumnFactory.createInputTableColumn("New Sensitivity",
                  sensitivityVal, 20, true, false);
    }
    else
    {
      cols[8] = TableColumnFactory.createReadOnlyColumn("New Sensitivity", false);
    }
    
    
    // The same three views are offered either way; only their order changes, with the combined
    // view first when sensitivity editing is allowed.
    TableView[] views = new TableView[3];
    if(allowSensitivityUpdate)
    {
      views[0] = new TableView("Size/Sensitivity", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
      views[1] = new TableView("Size Only", new int[] { 0, 1, 2, 3, 4, 5, 6 });
      views[2] = new TableView("Sensitivity Only", new int[] { 0, 1, 2, 3, 4, 7, 8 });
    }
    else
    {
      views[0] = new TableView("Size Only", new int[] { 0, 1, 2, 3, 4, 5, 6 });
      views[1] = new TableView("Sensitivity Only", new int[] { 0, 1, 2, 3, 4, 7, 8 });
      views[2] = new TableView("Size/Sensitivity", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
    }
    viewManager = new DefaultViewManager(cols, views, this);
      
    // deleteRow is overridden so that after the user confirms, the queue line is also deleted on
    // the host. A row with an empty ID skips the host call, and the local row is removed even if
    // the host call throws or returns a message.
    table = new EclipseTable(viewManager, false, true, true, true)
    {
      public void deleteRow(int row)
      {
        int op = EclipseOptionPane.showConfirmDialog("deleteConfirm",
            SprcCustomerSizeQueue.this, "Are you sure you want to delete this row?",
            SprcCustomerSizeQueue.this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if ( op == EclipseOptionPane.YES_OPTION)
        {
          String id = table.getIDValueAt(row, 0);
          if (!id.equals("")) {
            EclipseSubroutine sub = new EclipseSubroutine(
                "SPRC.SIZE.UPD.DATA", 4);
            try
            {
              sub.setArg(0, id);
              sub.setArg(1, DELETE_LINE);
              sub.setArg(2, "");
              sub.call();
              // Argument 3 carries any host message; a non-empty one is shown to the user.
              String msg = sub.getArg(3);
              if (!msg.toString().equals("")) {
                EclipseOptionPane.showMessageDialog("deleteErrMsg", SprcCustomerSizeQueue.this, msg);
              }
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
            }
          } // end if
          super.deleteRow(row);
        }
      } 
    };
    table.addTableInputChangeListener(this);
    table.setHelpID("sprcTable");
  }
  
  
  /**
   * Drops any earlier dialog, clears the table and its sort, then runs a new selection, which
   * reloads page 1 on success.
   */
  protected void update()
  {
    searchDialog = null;
    System.gc();
    searchDialog = new CSZSearchItemDialog();
    table.clearTable();
    table.setSort(new TableSortDescriptor());
    searchDialog.startSearch();
  }
  
  protected EclipseStatusBar createStatusBar()
  {
    // Width weights .4, .2, .2 and .2 split the bar among a spacer, the total count, the page
    // number and the table's line info.
    pageLabel = new JLabel("");
    totalLabel = new JLabel();
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add("", new JLabel(""), .4);
    bar.add("", totalLabel, .2);
    bar.add("", pageLabel, .2);
    bar.add("", table.getLineInfoComponent(), .2);
    return bar;
  }
  
  /**
   * Positions 1 to 6 hold the filter values, 7 and 8 hold "1" when the matching checkbox is ticked
   * and otherwise empty, 9 is totalType and 10 is the constant "C".
   */
  protected com.obnedor.EDynArray inputData()
  {
    EDynArray u = new EDynArray();
    u.set(1, category.getID());
    u.set(2, size.getID());
    u.set(3, sensitivity.getID());
    u.set(4, lastUpdated.getID());
    u.set(5, customer.getID());
    u.set(6, custLevel.getValue());
    u.set(7, showOnlySizeChanges.isSelected() ? "1" : "");
    u.set(8, showOnlySensitivityChanges.isSelected() ? "1" : "");
    u.set(9, totalType);
    u.set(10, "C");
    return u;
  }
  
  protected void getData(int page)
  {
    getData(page,false);
  }
  
  /**
   * Loads one page of rows for the current selection and optionally runs a table search
   * afterwards. A page beyond pageCount shows a message and loads nothing.
   */
  protected void getData(int page, boolean doTableSearch)
  {
    if ( pageCount < 0 )
      pageCount = selectedIDCount/LINES_PER_PAGE + 1;
    if ( page > pageCount )
    {
      EclipseOptionPane.showErrorMessage("",this,"The last page has been reached!");
      return;
    }
    // determine lines to get
    int starting = ((page - 1) * LINES_PER_PAGE) + 1;
    EDynArray selIDs = new EDynArray();
    int index = 0;
    for (int i = 0 ; i < LINES_PER_PAGE ; i++)
    {
      index = starting + i;
      if (index > selectedIDCount)
        break;
      selIDs.set(i + 1,selectedIDs.toString(index));
    } 
    // Returns row data in argument 2 and, per row, the saved system size and sensitivity in
    // arguments 3 and 4, which are attached to the rows under SYS_SIZE and SYS_SENS.
    EclipseSubroutine sub = new EclipseSubroutine("SPRC.SIZE.GET.DATA",5);
    sub.setArg(0,selIDs);
    sub.setArg(1,totalType);
    try
    {
      sub.call();
      EDynArray outData = new EDynArray(sub.getArg(2));
      EDynArray addlSize = new EDynArray(sub.getArg(3));
      EDynArray addlSens = new EDynArray(sub.getArg(4));
      // The selected column is kept so the same column is reselected in row 0 after reload; no
      // selection (-1) becomes column 0.
      int selCol = table.getSelectedColumn();
      if (selCol < 0) selCol = 0;
      Object[] keys = { "SYS_SIZE", "SYS_SENS" };
      Object[] addl = { addlSize, addlSens };
      table.setData(outData, true, keys, addl);
      // currentPage and the labels change only after the host call succeeds.
      currentPage = page;
      pageLabel.setText("Page " + currentPage + " of " + pageCount);
      totalLabel.setText("Total Item Count: " + selectedIDCount);
      if (table.getRowCount() > 0)
      {
        for (int i = 0; i < table.getRowCount(); i++)
        {
          // Mark the size and sensitivity cells as overridden when
          // a saved system setting exists for the row
          setOverrideSetting(i, 6, "SYS_SIZE");
          setOverrideSetting(i, 8, "SYS_SENS");
        }
        table.selectCellAt(0, selCol);
      }
      // search if requested
      if (doTableSearch) 
        table.doSearch(0);
    }
    catch (Exception e)
    {
      String msg = "Error getting data in Customer Size queue";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }
  
  public void gotoPageSelected()
  {
  }
  
  /**
   * pageCount below 1 means no selection has been loaded yet; currentPage is advanced before
   * getData, which sets it again on success.
   */
  public void nextPageSelected()
  {
      if ( pageCount < 1) return;
      if ( currentPage < pageCount )
      {
        currentPage++;
        getData(currentPage);
      }
      
  }
  
  /**
   * Mirrors nextPageSelected, stopping at page 1.
   */
  public void previousPageSelected()
  {
    if ( pageCount < 1) return;
    if ( currentPage > 1)
    {
      currentPage--;
      getData(currentPage);
    }
  }
  
  
  
  /********************************************************
   * Catch actions
   ********************************************************/
  public void actionPerformed(ActionEvent evt)
  { 
    // Commands come from the File menu, the help link and the Update button.
    String cmd = evt.getActionCommand();
    if (cmd.equals("Exit"))
    {
      closeWindow();
    }
    else if (cmd.equals("helpLink"))
    {
      if(!helpLabel.isVisible())
      {
        helpLabel.setVisible(true);
        // pack() is called after each toggle so the window resizes to fit the help text.
        pack();
      }
      else
      {
        helpLabel.setVisible(false);
        pack();
      }
    }
    else if(cmd.equals("Update Customer Settings"))
    {
      // Opens the pane that runs the host update for every queued customer.
      EclipseWindowController.showDialog(this, new SprcCustomerUpdate(),true);
    }
    else if (cmd.equals("Update"))
    {
      update();
    }
  }
  
 
  /**
   * Only edits in column 6 (New Size) or column 8 (New Sensitivity) are saved to the host and have
   * their override mark refreshed.
   */
  public void inputValueChanged(TableInputChangeEvent evt)
  {
    int row = evt.getRow();
    int col = evt.getColumn();
    String newVal = evt.getNewID();
    String oldVal = evt.getOldID();

    // Handle table from size changes
    if (col == 6)
    {
      updateSetting(row, col, newVal, oldVal, "SYS_SIZE", UPDATE_SIZE);
      setOverrideSetting(row, col, "SYS_SIZE");
    }
    // Handle table for sensitivity changes
    else if (col == 8)
    {
      updateSetting(row, col, newVal, oldVal, "SYS_SENS", UPDATE_SENSITIVTY);
      setOverrideSetting(row, col, "SYS_SENS");
    }
  }

  /**
   * The additional data under key holds the system value from before the user's first override.
   * Example: system "Medium", user picks "Large": the key is empty, so "Medium" is stored and
   * "Large" is sent. If the user later blanks the cell, it reverts to "Medium", the key is cleared
   * and "Medium" is sent. Blanking a cell with no stored value restores oldVal and sends nothing.
   */
  public void updateSetting(int row, int col, String newVal, String oldVal, String key, String updateType)
  {
    // The host record ID is the displayed value of column 0.
    String recordID = table.getDisplayValueAt(row, 0);
    String systemSetting = "";
    String updateValue = "";
    if (table.getAdditionalData(key, row) != null &&
        !table.getAdditionalData(key, row).equals(""))
    {
      systemSetting = table.getAdditionalData(key, row).toString();
    }
    if (newVal.equals("")) 
    {
      if (!systemSetting.equals(""))
      {
        // revert back to system value
        table.setValueAtAbsolute(systemSetting, row, col, false);
        // remove override
        table.setAdditionalData(key, "", row);
        updateValue = systemSetting;
      }
      else
      {
        // reset old value
        table.setValueAtAbsolute(oldVal, row, col, false);
      }
    }
    else
    {
      if (systemSetting.equals(""))
      {
        // set override to old value
        table.setAdditionalData(key, oldVal, row);
      }
      // new value is not blank
      updateValue = newVal;
    }

    // If there is a value to send, send it
    if (!updateValue.equals(""))
    { 
      sendUpdateToHost(recordID, updateType, updateValue);
    }
  }
  
  /**
   * Clears the override mark, then sets it again only when a saved system value exists under key
   * for the row.
   */
  private void setOverrideSetting(int row, int col, String key)
  {
    table.setOverridenValueAt(false, row, col, false);
    if (table.getAdditionalData(key, row) != null &&
        !table.getAdditionalData(key, row).equals(""))
    {
      table.setOverridenValueAt(true, row, col, false);
    }
  }
  
  /**
   * Sends a record update to host. Also displays any error message if
   * unable to update correctly
   */
  private void sendUpdateToHost(String recordID, String action, String updateValue)
  {
    EclipseSubroutine subr = new EclipseSubroutine("SPRC.SIZE.UPD.DATA", 4);
    subr.setArg(0, recordID);
    subr.setArg(1, action);
    subr.setArg(2, updateValue);
    try
    {
      subr.call();
    }
    catch ( Exception ex )
    {
      LOGGER.error("Unable to call SPRC.SIZE.UPD.DATA", ex);
      EclipseOptionPane.showErrorMessage("unableToCall", this,
          "There was an error saving your data.  Changes have not been saved.");
    }

    String errorMessage = formatErrorMessage(subr.getArg(3));
    if (errorMessage != null && !errorMessage.isEmpty())
    {
      EclipseOptionPane.showErrorMessage("didNotUpdate", this,
          "There was an error updating your data:\n" + errorMessage);
    }
  }
  
  /**
   * Replace the thorn character in the error message with a newline
   * @param errorMessage
   */
  private String formatErrorMessage(String errorMessage)
  {
    // Host messages use char 254 as a line separator; it becomes a newline here, and null stays
    // null.
    if (errorMessage != null)
    {
      return errorMessage.replace((char)254, '\n');
    }
    return null;     
  }

  /********************************************************
   * InPlace search item dialog.
   ********************************************************/
  protected class CSZSearchItemDialog extends SearchItemDialog
  {
    /**
     * Set when the user tries to close the dialog; the listener then answers CANCEL to the next
     * host message.
     */
    private boolean cancelSrch = false;
    
    public CSZSearchItemDialog()
    {
      super(SprcCustomerSizeQueue.this, null,null,500);
    }
    

    /**
     * Closing is refused; the request only flags the running selection to cancel.
     */
    public boolean windowCloseAllowed()
    {
      cancelSrch = true;
      return false;
    }
    
    public void startSearch()
    {
      super.startSearch("", "", "", "", "");
      setTitle("Selecting Items...");
    }
    
    /**
     * The dialog is closed in finally so it never stays open after a failure, as long as its
     * parent is still visible.
     */
    public void search()
    {
      try
      {
        searchImpl();
      }
      finally
      {
        if (getParentFrame() != null
            && getParentFrame().getActualContainer().isVisible())
        {
          closeWindow(false);
        }
      }
    }
    
    private void searchImpl()
    {
      // State is reset before the host call so an old selection is never paged with new criteria;
      // pageCount -1 forces getData to recompute it.
      selectedIDCount = 0;
      selectedIDs.setValue("");
      pageCount = -1;
      pageLabel.setText("");
      totalLabel.setText("");
      if (select_string != null)
        setStatusLabel(select_string);
      else
        setStatusLabel("Selecting Items ...");
      try
      {
        // Argument 0 carries the filter criteria, and the ID list comes back in argument 1;
        // progress messages reach SubroutineListener while the call runs.
        EclipseSubroutine cmd = new EclipseSubroutine("JAVA.CSZ.SELECT.IDS", 4, true);
        SubroutineListener listener = new SubroutineListener();
        cmd.setUvSubroutineListener(listener);
        cmd.setArg(0, inputData());
        cmd.call();
        if (search_string == null)
          setStatusLabel("Selected 0 items, 0 items searched...");
        else
          setStatusLabel(search_string);
        selectedIDs.setValue(cmd.getArg(1));
        selectedIDCount = selectedIDs.dcount();
     
        // A list starting with "No Item Found" or an empty result counts as no items. A cancelled
        // search with no IDs still loads page 1: 0/100 + 1 gives one page and an empty ID list is
        // sent.
        if ((!cancelSrch && selectedIDCount < 1)
            || selectedIDs.toString().startsWith("No Item Found"))
        {
          closeWindow(false);
          EclipseOptionPane.showMessageDialog("noItemsFoundMessage",
              SprcCustomerSizeQueue.this, "No Items Found.");
        }
        else
        {
          currentPage = 1;
          getData(currentPage);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        // performingSearch is cleared here so a later search can start whatever way searchImpl
        // ends.
        performingSearch = false;
        closeWindow(false);
      }
    }

    public String getTitle()
    {
      return "Selecting Items";
    }
   
    @Override
    public void initContent()
    {
      super.initContent();
      status_bar.setString("Selecting Order Database ...");
    }
    
    /********************************************************
     * Listener for the selection of customer ids.
     ********************************************************/
    private class SubroutineListener implements UvSubroutineListener
    {
      /**
       * Shows each host progress message and answers CANCEL once cancellation is flagged,
       * otherwise GO_ON.
       */
      public String onMessage(String message)
      {
        setStatusLabel(message);
        if (cancelSrch)
        {
          setStatusLabel("Cancelling Search ... Please Wait!");
          return "CANCEL";
        }
        return "GO_ON";
      }
    } 
  }
  // End inner class  
}
