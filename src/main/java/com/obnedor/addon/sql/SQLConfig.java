/*
 * Shows and edits the replication server settings held as one record in the CONTROL file under
 * RECORD_ID, and sends create, delete and service-reset requests for that server. initContent
 * builds the form, then display() reads the record into info and old_info and fills the fields;
 * frameOpened later applies the user's access level. Buttons and File menu items all go through
 * actionPerformed, which either saves through fileIt (validate, copy the fields into info, write
 * only if info differs from old_info) or calls a server subroutine. database_id is shared state:
 * while it is empty no database exists, so the name and type stay editable, create is allowed and
 * delete does nothing.
 */
package com.obnedor.addon.sql;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

public class SQLConfig extends ContentPane implements ActionListener, KeyListener, InputChangeListener {

  /**
   * Attribute positions of each setting inside the record; display, updateInfo and validateInputs
   * all use these positions, so changing one stops records already saved from being read back
   * correctly.
   */
  private static final int IP_ADDR = 1;
  private static final int API_PORT = 2;
  private static final int DATA_PORT = 3;
  private static final int DOMAIN_NAME = 4;
  private static final int DB_NAME = 5;
  private static final int LOGIN = 6;
  private static final int PSWD = 7;
  private static final int SHARED_KEY = 8;
  private static final int DB_ID = 9;
  private static final int DB_TYPE = 10;
  /**
   * Key of the settings record in the CONTROL file; viewLog uses the same key to open the
   * maintenance log.
   */
  private static final String RECORD_ID = "DATAREP.SERVER.SETTINGS";

  /**
   * Grants access when the upper-cased session user name starts with E: and add-on 115 is enabled,
   * or when add-on 41 is enabled for any user; e.g. user e:admin without 115 but with 41 still
   * passes.
   */
  private boolean canAccess() {
    String systemUser = EclipseSession.getInstance().getSystemUserName().toUpperCase();

    // first check: Eclipse login with add-on product 115
    boolean isEclipseLogin = systemUser.startsWith("E:");
    boolean canAccess = isEclipseLogin && AddOnProducts.isAddOnEnabled(115);

    // otherwise fall back to add-on product 41
    canAccess = canAccess || AddOnProducts.isAddOnEnabled(41);

    return canAccess;
  }

  /**
   * The add-on check runs first, so an unlicensed system gets the add-on error and never reaches
   * the SQL.SERVER key check; returning false keeps the pane from showing.
   */
  @Override
  public boolean shouldShowPane(ContentPane parent) {

    boolean check = canAccess();
    if (!check) {
      EclipseOptionPane.showErrorMessage("no_addon", parent, "SQL Replication not authorized.");
      return false;
    }
    // Check user authorization
    check = Authorization.checkKey("SQL.SERVER");

    if (!check) {
      EclipseOptionPane.showAuthorizationError(parent);
      return false;
    }
    return true;
  }

  @Override
  public String getTitle() {
    return "SQL Replication Configuration";
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * actionPerformed dispatches on the same strings as these item labels, so renaming an item means
   * changing its branch there as well.
   */
  @Override
  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F');

    EMenuItem createDatabaseMenuItem = menus[0].addItem("Create Database", 'C', 0, this);
    createDatabaseMenuItem.setIcon(ImageLoader.getImageIcon("16x16/db_add.png"));
    EMenuItem deleteDatabaseMenuItem = menus[0].addItem("Delete Database", 'D', 0, this);
    deleteDatabaseMenuItem.setIcon(ImageLoader.getImageIcon("16x16/db_remove.png"));
    menus[0].addSeparator();

    // create a "Log" option to view log entries for this record
    EMenuItem logMenuItem = menus[0].addItem("Log", 'L', 0, this);
    logMenuItem.setIcon(ImageLoader.getImageIcon("16x16/folder-txt.png"));
    menus[0].addSeparator();

    // create an "Global Settings" option 
    EMenuItem globalMenuItem = menus[0].addItem("Global Settings", 'G', 0, this);
    globalMenuItem.setIcon(ImageLoader.getImageIcon("16x16/emblem-system.png"));
    menus[0].addSeparator();

    // create an "Additional DB Settings" option
    EMenuItem additionalDBMenuItem = menus[0].addItem("Additional DB Settings", 'A', 0, this);
    additionalDBMenuItem.setIcon(ImageLoader.getImageIcon("16x16/emblem-system.png"));
    // Starts disabled and is enabled below depending on database_type, the same type that
    // viewAddlDBSettings passes to its dialog.
    additionalDBMenuItem.setEnabled(false);
    menus[0].addSeparator();

    //keep this menuitem disabled if database is mssql
    if (!database_type.equals("MSSQL")) {
      additionalDBMenuItem.setEnabled(true);
    }

    // create an option to restart the data replication services
    EMenuItem resetServicesMenuItem = menus[0].addItem("Reset Services", 'R', 0, this);
    resetServicesMenuItem.setIcon(ImageLoader.getImageIcon("refresh_16.png"));
    menus[0].addSeparator();

    // create exit option
    EMenuItem exitMenuItem = menus[0].addExitItem(this);
    exitMenuItem.setIcon(ImageLoader.getImageIcon("16x16/application-exit-4.png"));

    return menus;
  }

  /**
   * The layout must exist before display(), since display() writes into the fields and labels that
   * buildLayout and createStatusBar create.
   */
  @Override
  public void initContent() {
    buildLayout();
    display();
  }

  /**
   * The access level is applied before focus is chosen: an editable form with an empty IP address
   * gets focus there, and every other case focuses the OK button.
   */
  @Override
  public void frameOpened(EclipseFrameEvent e) {
    checkViewOnly();
    if (!view_only && ipAddressInput.getID().equals("")) {
      ipAddressInput.requestFocus();
    } else {
      ok_button.requestFocus();
    }
  }

  /**
   * An access level under 2 on SQL.SERVER means read-only; e.g. level 1 shows View Only in red in
   * the status bar, and level 2 or higher clears that label.
   */
  private void checkViewOnly() {
    int level = Authorization.getLevel("SQL.SERVER");
    view_only = level < 2;
    setViewOnly(view_only);
    viewOnlyLabel.setText(view_only ? "View Only" : "");
  }

  protected void buildLayout() {
    JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));

    ELabel title_label = new ELabel("title", getTitle());
    title_label.setIcon(ImageLoader.getImageIcon("48x48/applications-system.png"));
    title_label.setFont(title_label.getFont().deriveFont(20.0f));
    top_panel.add(title_label);

    // Only the type field reports changes to inputValueChanged; its allowed values come from the
    // DataValidation list.
    databaseTypeInput = new InputField("db_type", new DataValidation(",MSSQL,ORACLE"), 8, false);
    databaseTypeInput.setAsInitialIDField(true);
    databaseTypeInput.addInputChangeListener(this);
    ipAddressInput = new InputField("ip_address", null, 40, false);
    apiPortInput = new InputField("api_port", null, 5, false);
    dataPortInput = new InputField("data_port", null, 5, false);
    domainNameInput = new InputField("domain", null, 40, false);
    databaseNameInput = new InputField("database_name", null, 40, false);
    loginInput = new InputField("login", null, 40, false);
    passwordInput = new EPasswordField("password", 40);
    passwordInput.addKeyListener(this);
    sharedKeyInput = new InputField("shared_key", null, 40, false);

    // The type and name fields are left out here because setDatabaseTypeIsEditable and
    // setDatabaseNameIsEditable set their editability.
    addViewOnlyComponent(ipAddressInput);
    addViewOnlyComponent(apiPortInput);
    addViewOnlyComponent(dataPortInput);
    addViewOnlyComponent(domainNameInput);
    addViewOnlyComponent(loginInput);
    addViewOnlyComponent(passwordInput);
    addViewOnlyComponent(sharedKeyInput);

    // Data port and password are not registered as required; validateInputs checks the password
    // separately.
    addRequiredField(databaseTypeInput, "Database Type is required");
    addRequiredField(ipAddressInput, "IP Address is required");
    addRequiredField(apiPortInput, "API Port Address is required");
    addRequiredField(domainNameInput, "Domain Name is required");
    addRequiredField(databaseNameInput, "Database Name is required");
    addRequiredField(loginInput, "User Name is required");
    addRequiredField(sharedKeyInput, "Shared key is required");

    InputPanel input_panel = new InputPanel();
    input_panel.add("Database Type", databaseTypeInput);
    input_panel.add("IP Address", ipAddressInput);
    input_panel.add("API Port", apiPortInput);
    input_panel.add("Data Port", dataPortInput);
    input_panel.add("Domain", domainNameInput);
    input_panel.add("Database Name", databaseNameInput);
    input_panel.add("Eclipse Login", loginInput);
    input_panel.add("Eclipse Password   ", passwordInput);
    input_panel.add("Shared Key", sharedKeyInput);

    ok_button = new EButton("", "OK");
    cancel_button = new EButton("", "Cancel");
    ok_button.setPreferredSize(new Dimension(80, 23));
    cancel_button.setPreferredSize(new Dimension(80, 23));
    ok_button.addActionListener(this);
    cancel_button.addActionListener(this);

    JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    button_panel.add(ok_button);
    button_panel.add(cancel_button);

    JPanel main_panel = new JPanel(new BorderLayout());
    main_panel.add(input_panel, BorderLayout.NORTH);
    main_panel.add(button_panel, BorderLayout.CENTER);

    this.setLayout(new BorderLayout());
    this.setPreferredSize(new Dimension(375, 340));

    add(top_panel, BorderLayout.NORTH);
    add(main_panel, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
  }

  /**
   * When no record exists, info becomes an empty array and old_info stays empty, so the first save
   * sees every entered value as a change.
   */
  protected void display() {
    info = Tools.readRecord("CONTROL", RECORD_ID);
    if (info != null) {
      // old_info keeps the record as read; fileIt compares against it and updateRecord receives
      // it.
      old_info.setValue(info);
    } else {
      info = new EDynArray();
    }

    // A blank type in the stored record falls back to the default type string set below.
    database_type = info.get(DB_TYPE).toString();
    if (database_type == null || database_type.isEmpty()) {
      database_type = "MSSQL";
    }
    databaseTypeInput.setValue(database_type);
    ipAddressInput.setValue(info.get(IP_ADDR).toString());
    apiPortInput.setValue(info.get(API_PORT).toString());
    dataPortInput.setValue(info.get(DATA_PORT).toString());
    domainNameInput.setValue(info.get(DOMAIN_NAME).toString());
    databaseNameInput.setValue(info.get(DB_NAME).toString());
    loginInput.setValue(info.get(LOGIN).toString());
    passwordInput.setText(info.get(PSWD).toString());
    sharedKeyInput.setValue(info.get(SHARED_KEY).toString());
    database_id = info.get(DB_ID).toString();
    databaseIDLabel.setText(database_id);

    // These calls run last because both helpers decide editability from the database_id and
    // database_type loaded above.
    setDatabaseNameIsEditable();
    setDatabaseTypeIsEditable();
  }

  /**
   * The status bar gives 0.7 of its width to the view-only warning and 0.3 to the database ID;
   * checkViewOnly and display fill these labels later.
   */
  private EclipseStatusBar createStatusBar() {
    EclipseStatusBar statusBar = new EclipseStatusBar();
    databaseIDLabel = new ELabel("dbIdLabel");
    viewOnlyLabel = new ELabel("viewOnlyLabel");
    viewOnlyLabel.setForeground(Color.red);
    statusBar.add("", viewOnlyLabel, 0.7);
    statusBar.add("Database ID: ", databaseIDLabel, 0.3);

    return statusBar;
  }

  /**
   * Pressing Enter in the password field moves focus to the shared key field; other keys and other
   * sources are ignored.
   */
  @Override
  public void keyTyped(KeyEvent e) {
    Object src = e.getSource();
    if (src.equals(passwordInput)) {
      if (e.getKeyChar() == '\n') {
        sharedKeyInput.requestFocus();
      }
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
  }

  @Override
  public void keyReleased(KeyEvent e) {
  }

  @Override
  public void inputValueChanged(InputChangeEvent evt) {

    // A type change goes through only when the old value was blank or matches the new one after
    // trimming and ignoring case; e.g. blank to a type is accepted, but one type to another is
    // rolled back and database_type reset to the old value.
    if (evt.getSource().equals(databaseTypeInput)) {

      if (evt.getOldID().trim().equalsIgnoreCase("") || evt.getOldID().trim().equalsIgnoreCase(evt.getNewID().trim())) {
        //do nothing
      } else {
        EclipseOptionPane.showErrorMessage("Err", this, "Cannot change the Database Type!  You should be deleting the existing database or create a new one");

        databaseTypeInput.setValue(evt.getOldID());
        database_type = evt.getOldID();
      }

    }

    // Name changes are rolled back unless old and new match after trimming and ignoring case;
    // unlike the type, a blank old value gets no exception.
    if (evt.getSource().equals(databaseNameInput)) {

      if (evt.getOldID().trim().equalsIgnoreCase(evt.getNewID().trim())) {
        //do nothing
      } else {
        EclipseOptionPane.showErrorMessage("Err", this, "Cannot change the Database Name!  You should be deleting the existing database or create a new one");
        databaseNameInput.setValue(evt.getOldID());
      }

    }
  }

  /**
   * OK saves without asking, Exit saves after a save prompt, and Cancel closes without saving; the
   * remaining commands come from the File menu.
   */
  @Override
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();
    if (cmd.equals("OK")) {
      fileIt(false);
    } else if (cmd.equals("Exit")) {
      fileIt(true);
    } else if (cmd.equals("Cancel")) {
      closeWindow();
    } else if (cmd.equals("Create Database")) {
      createSQLDatabase();
    } else if (cmd.equals("Delete Database")) {
      deleteSQLDatabase();
    } else if (cmd.equals("Log")) {
      viewLog();
    } else if (cmd.equals("Global Settings")) {
      viewGlobalSettings();
    } else if (cmd.equals("Reset Services")) {
      resetDataReplicationServices();
    } else if (cmd.equals("Additional DB Settings")) {
      viewAddlDBSettings();
    }
  }

  /**
   * Does nothing in view-only mode and refuses when a database ID is already set. Subroutine slot
   * 0 returns an error message, slots 1 to 7 carry the form values and slot 8 returns the new ID.
   */
  protected void createSQLDatabase() {
    if (view_only) {
      return;
    }
    if (!database_id.equals("")) {
      String title = "Create Database";
      EclipseOptionPane.showErrorMessage("create_db_error", this, "Create Error - Database Already Exists", title);
      return;
    }

    try {
      String database_name = databaseNameInput.getID();
      EclipseSubroutine subr = new EclipseSubroutine("WS.CREATE.SQL.DB", 9);
      subr.setArg(1, ipAddressInput.getID());
      subr.setArg(2, apiPortInput.getID());
      subr.setArg(3, domainNameInput.getID());
      subr.setArg(4, database_name);
      subr.setArg(5, loginInput.getID());
      subr.setArg(6, new String(passwordInput.getPassword()));
      subr.setArg(7, sharedKeyInput.getID());

      subr.call();

      String error_msg = subr.getArg(0);
      database_id = subr.getArg(8);
      // An empty slot 0 means the server created the database.
      if (error_msg.equals("")) {
        EDynArray success_msg = new EDynArray();
        success_msg.append("SQL Database Created with the following info:");
        success_msg.append("Name - " + database_name);
        success_msg.append("ID - " + database_id);
        EclipseOptionPane.showMessageDialog("createSQLDatabaseSuccess", this, success_msg);

        databaseIDLabel.setText(database_id);

        // With an ID now set the name field locks, and fileIt(false) then saves the record, which
        // now carries the new ID.
        setDatabaseNameIsEditable();

        fileIt(false);
      } else {
        error_msg = "Web Service Error - " + error_msg;
        EclipseOptionPane.showErrorMessage("createSQLDatabaseWSError", this, error_msg);
      }
    } catch (Exception e) {
      LOGGER.error("Failed to complete subroutine call to WS.CREATE.SQL.DB.", e);
      return;
    }
  }

  /**
   * Returns without a message in view-only mode or when no database exists, then asks for
   * confirmation; only YES calls the subroutine, with the same slots 1 to 7 as creation.
   */
  protected void deleteSQLDatabase() {
    if (view_only) {
      return;
    }

    if (database_id.equals("")) {
      // database does not exist -- do nothing
      return;
    }

    String database_name = databaseNameInput.getID();
    EDynArray warning_msg = new EDynArray();
    warning_msg.append("Warning!  This will delete the following SQL Database:");
    warning_msg.append("Name - " + database_name);
    warning_msg.append("ID - " + database_id);
    warning_msg.append("Do you want to continue?");

    String title = "Delete Database";
    int opt = EclipseOptionPane.showConfirmDialog("deleteSQLDatabaseWarning", this, warning_msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
    if (opt == EclipseOptionPane.YES_OPTION) {
      try {
        EclipseSubroutine subr = new EclipseSubroutine("WS.DELETE.SQL.DB", 9);
        subr.setArg(1, ipAddressInput.getID());
        subr.setArg(2, apiPortInput.getID());
        subr.setArg(3, domainNameInput.getID());
        subr.setArg(4, database_name);
        subr.setArg(5, loginInput.getID());
        subr.setArg(6, new String(passwordInput.getPassword()));
        subr.setArg(7, sharedKeyInput.getID());
        subr.call();

        String error_msg = subr.getArg(0);

        if (error_msg.equals("")) {
          EDynArray success_msg = new EDynArray();
          success_msg.append("SQL Database Deleted.");
          EclipseOptionPane.showMessageDialog("deleteSQLDatabaseSuccess", this, success_msg);

          databaseNameInput.setValue("");
          database_id = "";
          databaseIDLabel.setText(database_id);

          setDatabaseNameIsEditable();

          // The record written is old_info with only the name and ID cleared, so unsaved edits to
          // other fields are not stored here, though they stay on screen.
          info.setValue(old_info);
          info.set(DB_NAME, "");
          info.set(DB_ID, "");
          Tools.updateRecord(this, RECORD_ID, info, old_info, false, "", "CONTROL", false, true);
          // The baseline is synced so that a later fileIt compares against the record just
          // written.
          old_info.setValue(info);
        } else {
          error_msg = "Web Service Error - " + error_msg;
          EclipseOptionPane.showErrorMessage("deleteSQLDatabase", this, error_msg);
        }
      } catch (Exception e) {
        LOGGER.error("Failed to complete subroutine call to WS.DELETE.SQL.DB.", e);
        return;
      }
    }
  }

  /**
   * Opens the maintenance log for the settings record.
   */
  protected void viewLog() {
    MaintenanceLog maintLog = new MaintenanceLog("CONTROL", RECORD_ID, RECORD_ID);
    EclipseWindowController.showDialog(this, maintLog, false);
  }

  /**
   * Passes the current view_only flag into the global settings dialog.
   */
  protected void viewGlobalSettings() {
    SQLConfigGlobalSettings globalConfig = new SQLConfigGlobalSettings(view_only);
    EclipseWindowController.showDialog(this, globalConfig, true);
  }

  /**
   * Nothing is restarted from here: after confirmation the only effect is writing the flag into
   * the DATAREP.SETTINGS record, followed by a message.
   */
  protected void resetDataReplicationServices() {
    EDynArray warning_msg = new EDynArray();
    warning_msg.append("Are you sure you want to restart the data replication services?");

    String title = "Restart Services";
    int opt = EclipseOptionPane.showConfirmDialog("restartServicesWarning", this, warning_msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
    if (opt == EclipseOptionPane.YES_OPTION) {
      // flag the services for restart
      Tools.writeRecord("CONTROL", "DATAREP.SETTINGS", "1", 5);

      String resultTitle = "Services Reset";
      EclipseOptionPane.showMessageDialog("services_reset_done", this,
              "The data replication services have been flagged to restart.", resultTitle);
    }
  }

  private void viewAddlDBSettings() {
    SQLAdditionalDBSettings addlSettings = new SQLAdditionalDBSettings(view_only, database_type);
    EclipseWindowController.showDialog(this, addlSettings, true);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  protected void setDatabaseNameIsEditable() {
    // The name is editable only when the form is editable and no database ID exists; e.g. it locks
    // after a successful create and unlocks after a delete.
    boolean db_name_is_editable = false;
    if (!view_only) {
      if (database_id.equals("")) {
        // database has not been created, allow user to rename it if necessary
        db_name_is_editable = true;
      }
    }

    databaseNameInput.setEditable(db_name_is_editable);
  }

  /**
   * Locks the type field first, then unlocks it when the form is editable and either the type or
   * the ID is empty; e.g. a set type with an ID present stays locked, while a set type with an
   * empty ID unlocks.
   */
  protected void setDatabaseTypeIsEditable() {
    boolean db_type_is_editable = false;
    db_type_is_editable = false;
    databaseTypeInput.setEditable(db_type_is_editable);
    
    if (!view_only) {
      if (database_type.equals("") || database_id.equals("")) {
        db_type_is_editable = true;
        // database has not been created, allow user to change the type if necessary
        databaseTypeInput.setEditable(db_type_is_editable);
      }
    }
  }

  /**
   * A failed validation stops here. When info equals old_info no record is written and the window
   * stays open; with prompt_user, any answer other than YES skips saving and also leaves the
   * window open.
   */
  protected void fileIt(boolean prompt_user) {
    if (!validateInputs()) {
      return;
    }

    updateInfo();
    
    if (!info.equals(old_info)) {
      boolean do_update = true;
      if (prompt_user) {
        int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
        if (ans != EclipseOptionPane.YES_OPTION) {
          do_update = false;
        }
      }

      if (do_update) {
        // After the write, old_info takes the saved values, so the next comparison starts from the
        // stored record.
        Tools.updateRecord(this, RECORD_ID, info, old_info, false, "", "CONTROL", false, true);
        old_info.setValue(info);
        closeWindow();
      }
    }
  }

  /**
   * Required fields are checked first. Once a database exists, the type and name must match the
   * stored record ignoring case, or they are reset to the stored values and saving stops. The
   * password must be non-empty.
   */
  private boolean validateInputs() {
    if (!checkRequiredFields()) {
      return false;
    }

    if (!database_id.equals("")) {

      if (!old_info.get(DB_TYPE).toString().equalsIgnoreCase(databaseTypeInput.getID().toString())) {
        EclipseOptionPane.showErrorMessage("Err", this, "Cannot change the Database Type!  You should be deleting the existing database or create a new one");
        databaseTypeInput.setValue(old_info.get(DB_TYPE).toString());
        database_type = old_info.get(DB_TYPE).toString();
        return false;
      }

      if (!old_info.get(DB_NAME).toString().equalsIgnoreCase(databaseNameInput.getID().toString())) {
        EclipseOptionPane.showErrorMessage("Err", this, "Cannot change the Database Name!  You should be deleting the existing database or create a new one");
        databaseNameInput.setValue(old_info.get(DB_NAME).toString());
        return false;
      }

    }

    if (passwordInput.getPassword() == null || passwordInput.getPassword().length == 0) {
      EclipseOptionPane.showErrorMessage("Err", this, "Password is required");
      return false;
    }

    return true;
  }

  /**
   * Copies every field into info by attribute position; the ID comes from database_id rather than
   * from an input, since only create and delete change it, and the password is converted from its
   * char array.
   */
  private void updateInfo() {
    info.set(IP_ADDR, ipAddressInput.getID());
    info.set(API_PORT, apiPortInput.getID());
    info.set(DATA_PORT, dataPortInput.getID());
    info.set(DOMAIN_NAME, domainNameInput.getID());
    info.set(DB_NAME, databaseNameInput.getID());
    info.set(LOGIN, loginInput.getID());
    info.set(PSWD, new String(passwordInput.getPassword()));
    info.set(SHARED_KEY, sharedKeyInput.getID());
    info.set(DB_ID, database_id);
    info.set(DB_TYPE, databaseTypeInput.getID());
  }

  /**
   * info holds the record being edited; old_info is the last read or saved copy, used to detect
   * changes and passed to updateRecord alongside info.
   */
  private EDynArray info = new EDynArray();
  private EDynArray old_info = new EDynArray();

  /**
   * Set by checkViewOnly; create, delete and both editability helpers read it.
   */
  private boolean view_only;

  /**
   * Empty means no database has been created; it is loaded from the record, set by
   * createSQLDatabase and cleared by deleteSQLDatabase.
   */
  private String database_id;
  /**
   * Loaded type with a default applied in display; it is restored when a type change is rejected.
   */
  private String database_type;
  
  private InputField databaseTypeInput;
  private InputField ipAddressInput;
  private InputField apiPortInput;
  private InputField dataPortInput;
  private InputField domainNameInput;
  private InputField databaseNameInput;
  private InputField loginInput;
  private EPasswordField passwordInput;
  private InputField sharedKeyInput;

  private EButton ok_button;
  private EButton cancel_button;

  private ELabel databaseIDLabel;

  private ELabel viewOnlyLabel;
  private static final Logger LOGGER = Logger.getLogger(SQLConfig.class);
}
