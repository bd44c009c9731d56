/*
 * Swing pane for choosing customers by criteria and then starting the ACL.PHR.UPD.CUST.ACL phantom
 * report, which sets or removes one user's customer and contact access levels on those customers.
 * initContent builds a criteria panel and an update panel, and every button and menu item reaches
 * actionPerformed by its command string. Preview, update and remove each first call
 * buildSelectOptions, which refuses empty criteria and refills the shared selectOptions array. The
 * preview dialog's chosen IDs go into the disabled exclude field, and the next buildSelectOptions
 * call sends them as field 8. scheduleOptions is kept between a Schedule choice and a later
 * update.
 */
package com.obnedor.addon.accesslistutility;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Provides the customer level functionality of the ACCESS LIST UTILITY
 * 
 * 
 */
public class AccessListUtilityCustomer extends ContentPane implements ActionListener, InputChangeListener {

  private static final Logger LOGGER =
      Logger.getLogger(AccessListUtilityCustomer.class);

  // Top panel (customers to be updated) controls
  private BranchInputField branchInput;
  private InputField aclUserInput;
  private InputField outSalesInput;
  private InputField inSalesInput;
  private InputField zipCodeInput;
  private InputField custExcludeList;

  // Bottom panel (access list to be updated) controls
  private InputField userIdInput;
  private InputField aclLevelInput;
  private InputField custACLInput;
  private InputField contACLInput;

  // data fields
  private EDynArray selectOptions;
  private EDynArray scheduleOptions;

  /**
   * Created in createTable during initContent and read row by row by getCityStateData, so the pane
   * must be initialised before any criteria are built.
   */
  private EclipseTable cityStateTable;

  // level values and IDs for validations and data array
  private String lvls = "No Access" + "\u00fd" + "View Only" + "\u00fd" + "Review" + "\u00fd" + "Full Access";
  private String ids = "0" + "\u00fd" + "1" + "\u00fd" + "2" + "\u00fd" + "3";
  private DataValidation lvlValidation = new DataValidation(new EDynArray(ids),
      new EDynArray(lvls));

  /**
   * Constructor
   */
  public AccessListUtilityCustomer() {
    super();
    // A null scheduleOptions means no schedule has been chosen yet: Schedule then seeds a default
    // title, and updateAccess leaves the report options unscheduled.
    scheduleOptions = null;
  }

  @Override
  public boolean shouldShowPane(ContentPane pane) {
    return true;
  }

  /**
   * Initialize the content for this panel
   * 
   */
  @Override
  public void initContent() {
    setLayout(new BorderLayout());
    add(buildCenterPanel(), BorderLayout.CENTER);
    add(buildBottomPanel(), BorderLayout.SOUTH);
    setTitle("Customer Access List Utility");
  }

  /**
   * Build the center/criteria panel
   * 
   */
  private InputPanel buildCenterPanel() {
    // The change listener drives inputValueChanged, which enables the Level field only while this
    // field holds a non-blank ID.
    aclUserInput =
        new InputField("Access List User ID", new Validation("S:VERF.USER.ID", "MCU"), 15, true);
    aclUserInput.addInputChangeListener(this);
    aclUserInput.setPreferredWidth(15);

    aclLevelInput = new InputField("Level", lvlValidation, 11, true);
    aclLevelInput.setPreferredWidth(11);
    // Level starts disabled because no access list user ID has been entered yet.
    aclLevelInput.setEnabled(false);

    branchInput = new BranchInputField("Home Branch", 15, true, true, true);
    outSalesInput = new InputField("Outside Salesperson", new Validation("S:VERF.SALESMAN", "MCU"),
        15, true, "Multi", "AccessListUtiity");
    inSalesInput = new InputField("Inside Salesperson", new Validation("S:VERF.SALESMAN", "MCU"),
        15, true, "Multi", "AccessListUtiity");
    zipCodeInput =
        new InputField("Zip Code", new Validation("", "MCU"), 15, true, "Multi",
            "AccessListUtiity");
    custExcludeList = new InputField("cusExcludeList");
    // The exclude list stays read-only; previewCustomers is the only method that writes it, as
    // comma-separated customer IDs.
    custExcludeList.setEnabled(false);

    InputPanel middlePanel = new InputPanel();
    middlePanel.setBorder(BorderFactory.createTitledBorder("Customer Select"));
    JPanel criteriaPanel = null;
    JPanel previewPanel = null;
    GridBagConstraints gc = null;

    // One constraints object is reused for every cell, so each row resets gridx and gridwidth,
    // because the rows below the first leave gridwidth at 3.
    gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.FIRST_LINE_START;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    gc.gridheight = 1;
    gc.gridwidth = 1;
    gc.gridx = 0;
    gc.gridy = 0;
    gc.insets = new Insets(5, 0, 0, 5);

    gc.gridx = 0;
    gc.weightx = 0.2;
    criteriaPanel = new JPanel(new GridBagLayout());
    JLabel aclUserLabel = new JLabel("Access List user ID");
    criteriaPanel.add(aclUserLabel, gc);
    aclUserLabel.setLabelFor(aclUserInput);
    gc.weightx = 0.8;
    gc.gridx++;
    criteriaPanel.add(aclUserInput, gc);

    JLabel aclLevelLabel = new JLabel("Level");
    gc.gridx++;
    gc.weightx = 0.2;
    criteriaPanel.add(aclLevelLabel, gc);
    aclLevelLabel.setLabelFor(aclLevelInput);
    gc.weightx = 0.8;
    gc.gridx++;
    criteriaPanel.add(aclLevelInput, gc);

    gc.gridx = 0;
    gc.gridwidth = 1;
    gc.gridy++;
    gc.weightx = 0.2;
    JLabel branchLabel = new JLabel("Home Branch");
    criteriaPanel.add(branchLabel, gc);
    branchLabel.setLabelFor(branchInput);
    gc.gridx++;
    // A width of 3 lets the input span the columns used in the first row by the input, the Level
    // label and the Level input.
    gc.gridwidth = 3;
    gc.weightx = 0.8;
    criteriaPanel.add(branchInput, gc);

    gc.gridx = 0;
    gc.gridwidth = 1;
    gc.gridy++;
    gc.weightx = 0.2;
    JLabel outSalesLabel = new JLabel("Outside Salesperson");
    criteriaPanel.add(outSalesLabel, gc);
    outSalesLabel.setLabelFor(outSalesInput);
    gc.gridx++;
    gc.gridwidth = 3;
    gc.weightx = 0.8;
    criteriaPanel.add(outSalesInput, gc);

    gc.gridx = 0;
    gc.gridwidth = 1;
    gc.gridy++;
    gc.weightx = 0.2;
    JLabel inSalesLabel = new JLabel("Inside Salesperson");
    criteriaPanel.add(inSalesLabel, gc);
    inSalesLabel.setLabelFor(inSalesInput);
    gc.gridx++;
    gc.gridwidth = 3;
    gc.weightx = 0.8;
    criteriaPanel.add(inSalesInput, gc);

    // Only the city/state table row gets vertical weight, so extra height goes to the table;
    // weighty is set back to 0 at the next row.
    gc.weighty = 1.0;
    gc.gridx = 0;
    gc.gridwidth = 1;
    gc.gridy++;
    gc.weightx = 0.2;
    JLabel cityStateLabel = new JLabel("City and/or State");
    criteriaPanel.add(cityStateLabel, gc);
    gc.gridx++;
    gc.gridwidth = 3;
    gc.weightx = 0.8;
    criteriaPanel.add(createTable(), gc);

    gc.weighty = 0.0;
    gc.gridx = 0;
    gc.gridwidth = 1;
    gc.gridy++;
    gc.weightx = 0.2;
    JLabel zipCodeLabel = new JLabel("Zip Code");
    criteriaPanel.add(zipCodeLabel, gc);
    zipCodeLabel.setLabelFor(zipCodeInput);
    gc.gridx++;
    gc.gridwidth = 3;
    gc.weightx = 0.8;
    criteriaPanel.add(zipCodeInput, gc);

    gc.gridx = 0;
    gc.gridwidth = 1;
    gc.gridy++;
    gc.weightx = 0.2;
    JLabel custExcludeLabel = new JLabel("Customer Exclude List");
    criteriaPanel.add(custExcludeLabel, gc);
    custExcludeLabel.setLabelFor(custExcludeList);
    gc.gridx++;
    gc.gridwidth = 3;
    gc.weightx = 0.8;
    criteriaPanel.add(custExcludeList, gc);

    previewPanel = new JPanel();

    EButton previewButton = new EButton("", "Preview/Exclude");
    previewButton.addActionListener(this);
    previewButton.setMnemonic('p');
    previewPanel.add(previewButton);

    middlePanel.add(criteriaPanel);
    middlePanel.add(previewPanel);

    return middlePanel;
  }

  protected JPanel createTable() {
    JPanel tablePanel = new JPanel(new BorderLayout());

    EclipseTableColumn[] columns = new EclipseTableColumn[2];

    columns[0] = TableColumnFactory.createInputTableColumn("City", new Validation("", "MCU"), 35, true, false, true);
    columns[1] = TableColumnFactory.createInputTableColumn("State", new Validation("", "MCU"), 10, true, false, true);
    tablePanel.setLayout(new BorderLayout());
    cityStateTable = new EclipseTable(columns, true, false);
    cityStateTable.setEnterToTabMap();
    // Two rows show at once and the scroll container handles any more.
    cityStateTable.setVisibleRowCount(2);
    cityStateTable.setHelpID("cityStateTable");
    cityStateTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    tablePanel.add(cityStateTable.getScrollContainer(), BorderLayout.CENTER);
    return tablePanel;
  }

  /**
   * Build the bottom/button panel
   * 
   */
  private InputPanel buildBottomPanel() {
    userIdInput = new InputField("User ID", new Validation("S:VERF.USER.ID", "MCU"), 15, true);
    userIdInput.addInputChangeListener(this);
    custACLInput = new InputField("Customer Access Level", lvlValidation, 11, true);
    custACLInput.setPreferredWidth(11);
    contACLInput = new InputField("Contact Access Level", lvlValidation, 11, true);
    contACLInput.setPreferredWidth(11);

    InputPanel bottomPanel = new InputPanel();
    bottomPanel.setBorder(BorderFactory.createTitledBorder("Access List Update"));

    GridBagConstraints gc = null;
    JPanel updatePanel = null;
    JPanel accessButtonPanel = null;

    // Update panel
    gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.FIRST_LINE_START;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    gc.gridheight = 1;
    gc.gridwidth = 1;
    gc.gridx = 0;
    gc.gridy = 0;
    gc.insets = new Insets(5, 0, 0, 5);

    updatePanel = new JPanel(new GridBagLayout());
    JLabel userIdLabel = new JLabel("User ID");
    userIdLabel.setLabelFor(userIdInput);
    JLabel contACLLabel = new JLabel("Contact Access Level");
    contACLLabel.setLabelFor(contACLInput);
    JLabel custACLLabel = new JLabel("Customer Access Level");
    custACLLabel.setLabelFor(custACLInput);

    // The labels stack down column 0 while gridx stays 0; gridy is then reset to 0 so the inputs
    // fill column 1 beside them.
    updatePanel.add(userIdLabel, gc);
    gc.gridy++;
    updatePanel.add(custACLLabel, gc);
    gc.gridy++;
    updatePanel.add(contACLLabel, gc);

    gc.gridy = 0;
    gc.gridx++;
    // User ID spans two columns and takes all horizontal weight; the two level fields stay one
    // column wide with no weight.
    gc.gridwidth = 2;
    gc.weightx = 1.0;
    updatePanel.add(userIdInput, gc);
    gc.gridwidth = 1;

    gc.gridy++;
    gc.weightx = 0.0;
    updatePanel.add(custACLInput, gc);
    gc.gridy++;
    updatePanel.add(contACLInput, gc);

    // Create panel to contain the buttons
    accessButtonPanel = new JPanel();

    EButton updateButton = new EButton("", "Update Access");
    updateButton.addActionListener(this);
    updateButton.setMnemonic('u');
    accessButtonPanel.add(updateButton);

    EButton removeButton = new EButton("", "Remove Access");
    removeButton.addActionListener(this);
    removeButton.setMnemonic('r');
    accessButtonPanel.add(removeButton);

    bottomPanel.add(updatePanel);
    bottomPanel.add(accessButtonPanel);

    return bottomPanel;
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  @Override
  public Component[] getExternalMenus() {
    // The menu items use the same command strings as the buttons, so actionPerformed treats a menu
    // choice and a button press the same way.
    EMenu[] menus = new EMenu[2];

    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("Preview/Exclude", KeyEvent.VK_P, 0, this);
    menus[0].addSeparator();
    menus[0].addItem("Update Access", KeyEvent.VK_U, 0, this);
    menus[0].addItem("Remove Access", KeyEvent.VK_R, 0, this);
    menus[0].addSeparator();
    menus[0].addItem("Exit", 112, 123, this);

    menus[1] = new EMenu("Options", 'O');
    menus[1].addItem("Schedule", KeyEvent.VK_S, 0, this);
    return menus;
  }

  @Override
  public void frameOpened(EclipseFrameEvent ev) {
  }

  /**
   * This method retrieves the list of records to be excluded from the update/remove
   */
  private void previewCustomers() {
    // Retrieve the data fields for sending to the correct business object
    if (buildSelectOptions()){
      // The dialog returns a String. Null or empty leaves the exclude list as it was,
      // NO_VALUES_SELECTED clears it, and otherwise the IDs are joined by commas, for example
      // three IDs A, B and C become "A,B,C".
      String returnVals = EclipseWindowController.showDialog(this,
          new AccessListUtilityCustPreview(selectOptions), true);
      if (returnVals != null && returnVals.length() > 0) {
          StringBuilder excludeStr = new StringBuilder();
          if (!returnVals.equals("NO_VALUES_SELECTED")) {
              EDynArray custIDs = new EDynArray(returnVals);
              // EDynArray positions start at 1 and run up to dcount(), so the comma goes before
              // every ID except the first.
              for (int i = 1; i <= custIDs.dcount(); i++) {
                  if (i > 1) {
                      excludeStr.append(",");
                  }
                  excludeStr.append(custIDs.toString(i));
              }
          }
          custExcludeList.setValue(excludeStr.toString());
      }
    }
  }

  /**
   * Respond to any button presses from the user
   * 
   * @param ev
   */
  @Override
  public void actionPerformed(ActionEvent ev) {
    // Commands are matched as exact strings, and a command that matches none of them does nothing.
    String cmd = ev.getActionCommand();
    if (cmd.equals("Exit"))
      closeWindow();
    else if (cmd.equals("Preview/Exclude"))
        previewCustomers();
    else if (cmd.equals("Update Access"))
      updateAccess();
    else if (cmd.equals("Remove Access"))
      removeAccess();
    else if (cmd.equals("Schedule")) {

      // Reopening Schedule passes the earlier result back in, so the scheduler shows the previous
      // choice; on the first use only position 1,1 is seeded with the report title.
      EDynArray data = new EDynArray();
      if (scheduleOptions != null) {
        data = scheduleOptions;
      } else {
        data.set(1, 1, "Access List Update");
      }

      ReportPhantomScheduler reportScheduler = new ReportPhantomScheduler(data);

      EclipseWindowController.showDialog(this, reportScheduler, true);
      // The scheduler's return value replaces scheduleOptions whatever the user did in the dialog;
      // only updateAccess reads it, and removeAccess passes no report options.
      scheduleOptions = new EDynArray(reportScheduler.getReturnValue());
    }
  }

  /**
   * Respond to change in a data field
   * 
   */
  @Override
  public void inputValueChanged(InputChangeEvent evt) {
    // userIdInput registers this listener too, but only aclUserInput changes act here.
    Object src = evt.getSource();
    if (src.equals(aclUserInput)) {
      // A blank access list user clears and disables Level, so a stale level is not sent as field
      // 2 of selectOptions.
      if (aclUserInput.getID().trim().length() == 0) {
        aclLevelInput.setValue("");
        aclLevelInput.setEnabled(false);
      } else {
        aclLevelInput.setEnabled(true);
      }
    }
  }

  /**
   * Validate data and run the ACL.PHR.UPD.CUST.ACL phantom report to Update
   * the access list
   */
  private void updateAccess() {
    // validate entries
    String userId = userIdInput.getID();
    // A User ID is required, and then at least one of the two levels; the customer selection is
    // checked after both of these.
    if (userId == null || userId.trim().length() == 0) {
      EclipseOptionPane.showErrorMessage("updateAccess", this,
          "You must enter a User ID to update the access lists");
      return;
    }
    String custACL = custACLInput.getID();
    String contACL = contACLInput.getID();
    if ((custACL == null || custACL.trim().length() == 0)
        && (contACL == null || contACL.trim().length() == 0)) {
      EclipseOptionPane.showErrorMessage("updateAccess", this,
          "You must enter a Customer Access List " + "Level or a Contact Access List Level to "
              + "update the access lists");
      return;
    }
    // Retrieve the data fields for sending to the correct business object
    if (buildSelectOptions()){
        // The report parameters are the selection fields passed through lower(1), followed by the
        // user ID, the customer level and the contact level in that order; removeAccess builds the
        // same layout.
        EDynArray rptParams = new EDynArray(selectOptions.lower(1));
        rptParams.append(userIdInput.getID());
        rptParams.append(custACLInput.getID());
        rptParams.append(contACLInput.getID());
  
        ReportOptions rptOpts = new ReportOptions(this, "Update Access List");
        if (scheduleOptions != null) {
          rptOpts.setSchedule(scheduleOptions);
        }
        // The report gets the parameters and the options built above; the pane closes only after
        // it has been started, and on any failed check the pane stays open with the input intact.
        PhantomExecute.startReport(this, 3, "Update Access List",
          "ACL.PHR.UPD.CUST.ACL", rptParams, rptOpts, null);
        closeWindow();
    }
    return;
  }

  /**
   * Validate data and run the ACL.PHR.UPD.CUST.ACL phantom report to Remove
   * the user from the access lists
   */
  private void removeAccess() {
    // validate entries
    String userId = userIdInput.getID();
    if (userId == null || userId.trim().length() == 0) {
      EclipseOptionPane.showErrorMessage("removeAccess", this,
          "You must enter a User ID to remove from access lists");
      return;
    }

    // Retrieve the data fields for sending to the correct business object
    if (buildSelectOptions()){
        // The layout matches updateAccess, but single spaces stand in the two level positions and
        // a trailing "1" is added; that "1" is the only parameter updateAccess never sends to the
        // same report program.
        EDynArray rptParams = new EDynArray(selectOptions.lower(1));
        rptParams.append(userIdInput.getID());
        rptParams.append(" ");
        rptParams.append(" ");
        rptParams.append("1");
  
        // No ReportOptions is passed here, so any schedule chosen under Options does not reach the
        // removal run.
        PhantomExecute.startReport(this, 3, "Remove Access List",
          "ACL.PHR.UPD.CUST.ACL", rptParams, null, null);
        closeWindow();
    }
    return;
  }

  /**
   * Build an array containing all the search criteria for the customers to be
   * updated
   * 
   * @return true if at least one criterion was entered
   */
  private boolean buildSelectOptions() {
    // Check to make sure some criteria was entered. Prevent all ACLs from
    // being updated at the same time.
    if (aclUserInput.getID().trim().length() == 0 && branchInput.getID().trim().length() == 0
        && outSalesInput.getID().trim().length() == 0 && inSalesInput.getID().trim().length() == 0
        && this.getCityStateData().dcount() == 0 && zipCodeInput.getID().trim().length() == 0) {
      EclipseOptionPane.showErrorMessage("buildSelectOptions", this,
          "You must enter at least one value in " + "Customer Select criteria before executing "
              + "this function");
      return false;
    } else {
      EDynArray custExcludeArray = new EDynArray(custExcludeList.getID().replaceAll(",", Character.toString('\u00fe')));
      // selectOptions is rebuilt on every call, so preview, update and remove always use the
      // inputs as they stand at that moment.
      selectOptions = new EDynArray();
      // format for phantom report ACL.PHR.UPD.CUST.ACL
      selectOptions.set(1, aclUserInput.getID());
      selectOptions.set(2, aclLevelInput.getID());
      selectOptions.set(3, branchInput.getSelectedBranches());
      selectOptions.set(4, outSalesInput.getID());
      selectOptions.set(5, inSalesInput.getID());
      // The table is read a second time here, so the rows used for the check and the rows sent are
      // taken from the same table state.
      selectOptions.set(6, this.getCityStateData().lower(1).toString());
      selectOptions.set(7, zipCodeInput.getID());
      selectOptions.set(8, custExcludeArray.lower(1).toString());
    }
    return true;
  }
      

  /**
   * Retrieve the city State data from the table
   * 
   * @return the ED array values
   * 
   */
  private EDynArray getCityStateData() {
    // j counts only the rows that are kept, so skipped blank rows leave no gaps. For example, rows
    // (Austin, TX), (blank, blank) and (blank, OK) give entries 1 and 2.
    int j = 1;
      EDynArray cityStates = new EDynArray();
      for (int i = 0; i < cityStateTable.getRowCount(); i++) {
          String city = cityStateTable.getIDValueAt(i, 0);
          String state = cityStateTable.getIDValueAt(i, 1);
          if ((city != null && city.trim().length() > 0) || (state != null && state.trim().length() > 0)) {
              // A row counts if either cell is filled, so one side may be null or blank while the
              // other is set.
              cityStates.append(j, 1, city);
              cityStates.append(j, 2, state);
              j++;
          }
      }
      return cityStates;
  }
}
