package com.obnedor.reports;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.email.EmailSettings;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.KeyStroke;

/**
 * Contains a menu, menu items, and associated functionality for setting reporting processing options.<br/>
 * Option data is retained by the object.<br/>
 * Menu items are as follows:<ul>
 * <li>Schedule - Schedules the report to be run by the Phantom processor.
 * <li>Forward - Sets up the list of forward terminals to send the finished report to.
 * <li>User Defined Heading - User defined heading for the report (instead of the built-in date/time routine name line).
 * <li>Windows Direct - Set folder path and filename to send report output to.
 * <li>Reporting Server - Select Report Server Routine to use when launching report.</ul>
 * Summary of methods available in this class:
 * <ul><li><b>ReportOptions</b> - default constructor
 * <li><b>getMenu</b> - return the menu object
 * <li><b>getSchedule</b> - returns the schedule data
 * <li><b>setSchedule</b> - sets the schedule data
 * <li><b>getForwardData</b> - returns the forward list and option data
 * <li><b>setUserDefinedHeading</b> - sets the user defined heading
 * <li><b>getUserDefinedData</b> - returns the user defined heading data
 * <li><b>getReportingServerData</b> - returns data for report routine data
 * <li><b>getWindowsDirectData</b> - returns data for windows direct option
 * <li><b>hasProcessControl</b> - returns true or false depending on whether process controls will display
 * <li><b>setThreadCount</b> - set the desired number of threads (only applicable if process control is true)
 * <li><b>getThreadCount</b> - returns the desired number of threads
 * <li><b>setWorkLoad</b> - set the work load (only applicable if process control is true)
 * <li><b>getWorkLoad</b> - return the work load
 * <li><b>setMaxLoad</b> - set the maximum work load
 * <li><b>getMaxLoad</b> - returns the maximum work load
 * <li><b>setPdfPath</b> - set the PDF storage path
 * <li><b>getPdfPath</b> - returns the PDF storage path
 * </ul>
 */
public class ReportOptions implements ActionListener {
  /** Schedule menu option string value. */
  public static final String SCHED_TYPE = "Schedule";
  /** Forward menu option string value. */
  public static final String FORWARD_TYPE = "Forward";
  /** User defined heading menu option string value. */
  public static final String USERDEF_TYPE = "User Defined Heading";
  /** Windows Direct menu option string value. */
  public static final String WINDOWS_DIRECT = "Windows Direct";
  /** Reporting server menu option string value. */
  public static final String REPORTING_SERVER = "Reporting Server";
  /** Thread count menu option string value. */
  public static final String THREAD_COUNT = "Execution Thread Count";
  /** Thread workload menu option string value. */
  public static final String WORK_LOAD = "Thread Work Load";
  /** FTP menu option string value. */
  public static final String FTP_OPTION = "FTP";
  /** Leave Window Open menu option string value. */
  public static final String LEAVE_WINDOW_OPEN = "Leave Window Open";

  /** Line Spacing menu option string value. */
  public final static String LINE_SPACE = "Line Spacing";

  /** User default template selection field. */
  public static final String UD_TEMPLATE = "UD_COLUMN_TEMPLATE_SELECTION";

  /**
   * Default constructor.
   *
   * @param parent      parent pane, owning window, or null
   * @param report_title reporting title
   */
  public ReportOptions(ContentPane parent, String report_title) {
    this(parent, report_title, null, true);

  }

  /**
   * Constructor that accepts a <i>routine_name</i> parameter.
   *
   * @param parent      parent pane, owning window, or null
   * @param report_title reporting title
   * @param routine_name  reporting server routine name
   */
  public ReportOptions(ContentPane parent, String report_title, String routine_name) {
    this(parent, report_title, routine_name, true);
  }

  /**
   * Constructor that accepts a <i>hasPrintAbility</i> parameter.
   *
   * @param parent         parent pane, owning window, or null
   * @param report_title    reporting title
   * @param routine_name     reporting server routine name
   * @param hasPrintAbility true to display printing option
   */
  public ReportOptions(ContentPane parent, String report_title, String routine_name, boolean hasPrintAbility) {
    this(parent, report_title, routine_name, hasPrintAbility, false);
  }

  /**
   * Constructor that accepts a <i>hasProcControl</i> parameter.
   *
   * @param parent         parent pane, owning window, or null
   * @param report_title    reporting title
   * @param routine_name     reporting server routine name
   * @param hasPrintAbility true to display printing option
   * @param hasProcControl true to display process control options
   */
  public ReportOptions(ContentPane parent, String report_title, String routine_name, boolean hasPrintAbility, boolean hasProcControl) {
    this(parent, report_title, routine_name, hasPrintAbility, hasProcControl, null, false);
  }

  /**
   * Constructor that accepts template selection and leave window open parameters.
   *
   * @param parent           parent pane, owning window, or null
   * @param report_title      reporting title
   * @param routine_name       reporting server routine name
   * @param hasPrintAbility   true to display printing option
   * @param hasProcControl    true to display process control options
   * @param templateSelection template selection for user defined columns
   * @param leaveWindowOpen   true to allow user to select whether to keep the current window open after it finishes running
   */
  public ReportOptions(ContentPane parent, String report_title, String routine_name, boolean hasPrintAbility, boolean hasProcControl,
                       ReportTemplateSelection templateSelection, boolean leaveWindowOpen
  ) {
    // This overload passes false for hasWinDirAbility and forwards its templateSelection and
    // leaveWindowOpen arguments.
    this(parent, report_title, routine_name, hasPrintAbility, false, hasProcControl, templateSelection, leaveWindowOpen);
  }

  /**
   * Constructor that accepts all option parameters.
   *
   * @param parent           parent pane, owning window, or null
   * @param report_title     reporting title
   * @param routine_name     reporting server routine name
   * @param hasPrintAbility  true to display printing option
   * @param hasWinDirAbility true to display windows printing option
   * @param hasProcControl   true to display process control options
   * @param templateSelection template selection for user defined columns
   * @param leaveWindowOpen  true to allow user to select whether to keep the current window open after it finishes running
   */
  public ReportOptions(ContentPane parent, String report_title, String routine_name, boolean hasPrintAbility, boolean hasWinDirAbility,
                       boolean hasProcControl, ReportTemplateSelection templateSelection, boolean leaveWindowOpen
  ) {
    String uid;

    // Thread options are shown only when the user's PHANTOM.THREAD.COUNT authorization level is
    // positive; a zero or negative level turns hasProcControl off for the whole object, so
    // createMenu never adds the thread count or work load items.
    if (hasProcControl) {
      this.setMaxThrdCnt(Authorization.getLevel("PHANTOM.THREAD.COUNT"));
      if (getMaxThrdCnt() <= 0) { //If max thread count is not positive, do not display thread options
        hasProcControl = false;
      }
      else //Initial values:
        lngWorkLoad = lngMaxLoad = 5000;
    }

    setProcessControl(hasProcControl);
    this.hasPrintAbility = hasPrintAbility;
    this.hasWinDirAbility = hasWinDirAbility;
    this.templateSelection = templateSelection;
    this.leaveWindowOpen = leaveWindowOpen;
    // udPrefixCode stays "" when no template selection is given, and createMenu relies on that
    // empty value to skip the user defined column items.
    if (templateSelection != null) {
      udPrefixCode = templateSelection.getColumnSelectionPrefixCode();
    }

    this.routine_name = routine_name;
    uid = EclipseSession.getUserID();

    // All option lists are built before createMenu runs, because menu handlers and the
    // leave-window-open setup read these fields; forward starts with the current user ID and
    // vonlys with a matching "0" option, so position 1 of each line up.
    heading = new EDynArray("");
    forward = new EDynArray(uid);
    vonlys = new EDynArray("0");
    schedule = new EDynArray(report_title);
    reporting_server = new EDynArray();
    windows_direct = new EDynArray();
    ftpData = new EDynArray();

    // parent must be set before createMenu, since every menu item gets it as its parent pane.
    this.parent = parent;
    createMenu();
  }

  /** return the menu object */
  public JMenu getMenu() {
    return menu;
  }

  /**
   * returns the schedule data	
   *
   * @return schedule data as elist:  see Known Elists
   */
  public EDynArray getSchedule() {
    return schedule;
  }

  /**
   * sets the schedule data	
   *
   * @param sched schedule data in elist
   */
  public void setSchedule(EDynArray sched) {
    schedule = sched;
  }
  
  /**
   * returns the forward list and option data
   *
   * @return forward elist:  see Known Elists.
   */
  public EDynArray getForwardData()
  {
    // Builds a two-attribute result from the parallel forward and vonlys lists: attribute 1 value
    // i is forward terminal i, attribute 2 value i is that terminal's option. For example forward
    // "A]B" and vonlys "0]1" give 0001:A]B, 0002:0]1.
    EDynArray result;

    result = new EDynArray();
    // The count comes from forward only; a vonlys list with fewer values yields empty options for
    // the extra terminals.
    int ct = forward.dcount(1);
    for (int i = 1; i <= ct; i++) {
      result.set(1, i, forward.get(1, i));
      result.set(2, i, vonlys.get(1, i, 1));
    }

    return result;
  }

  /**
   * sets the user defined heading
   *
   * @param data user defined heading as elist e.g.: (Type: EDynArray)
   * <br/><code>
   * &nbsp;&nbsp;&nbsp;&nbsp;0001:xyz
   * </code>
   */
  public void setUserDefinedHeading(EDynArray data) {
    heading = data;
  }

  /**
   * returns the user defined heading data
   *
   * @return user defined heading data in an elist:  see Known Elists.
   */
  public EDynArray getUserDefinedData() {
    return heading;
  }

  protected void createMenu() {
    menu = new EMenu("Options");
    menu.setMnemonic('O');

    menu.add(createMenuItem(SCHED_TYPE, 'S', null));
    // Forward, heading, Windows Direct, FTP and line spacing items depend on print ability; FTP
    // also needs the add-on enabled and the DOWN.LOAD key.
    if (hasPrintAbility) {
      menu.add(createMenuItem(FORWARD_TYPE, 'F', null));
      menu.add(createMenuItem(USERDEF_TYPE, 'U', null));
      menu.add(createMenuItem(WINDOWS_DIRECT, 'W', null));
      if (hasFTP() && Authorization.checkKey("DOWN.LOAD")) {
        menu.add(createMenuItem(FTP_OPTION, 'P', null));
      }
      if (EclipseForms.isEclipseFormsEnabled()) {
        menu.add(createMenuItem(LINE_SPACE, 'L', null));
      }
    }

    // When both print and Windows Direct abilities are set, a second Windows Direct item is added;
    // both send the same action command.
    if (hasWinDirAbility) {
      menu.add(createMenuItem(WINDOWS_DIRECT, 'W', null));
    }
    if (hasProcessControl()) {
      menu.add(createMenuItem(THREAD_COUNT, 'T', null));
      menu.add(createMenuItem(WORK_LOAD, 'W', null));
    } 
    
    // The Reporting Server item is added only when the control record INVALID.HS.REPORTS can be
    // read and the routine name is not found in it; a missing record hides the item as well.
    if (routine_name != null) {
      //If this routine is not in our list of 'bad' routines, add option; otherwise, don't add it
      EDynArray bad_names = Tools.readControlRecord("", "INVALID.HS.REPORTS", true);
      if (bad_names != null) {
        int pos = Tools.locate(routine_name, bad_names, 1);
        if (pos < 0) {
          menu.add(createMenuItem(REPORTING_SERVER, 'R', null));
        }
      }
    }  	

    // The checkbox must exist before getUserScreenDefaults sets hasLeaveWindowOpen, and its
    // selection is set from that saved value before the listener is attached.
    if (leaveWindowOpen) {
      leaveWindowOpen_menuItem = new ECheckBoxMenuItem(LEAVE_WINDOW_OPEN);
      getUserScreenDefaults();	          		  
      leaveWindowOpen_menuItem.setSelected(hasLeaveWindowOpen);  
      leaveWindowOpen_menuItem.addActionListener(this);
      leaveWindowOpen_menuItem.setMnemonic('L');
      menu.add(leaveWindowOpen_menuItem);  
    }
    // Only reached with a non-empty prefix, which requires templateSelection to have been non-null
    // in the constructor.
    if (!udPrefixCode.isEmpty()) {
      menu.add(templateSelection.createUDMenuItems(this));
    }
  }

  protected EMenuItem createMenuItem(String title, char mnemonic, KeyStroke acc) {
    EMenuItem result = new EMenuItem(title);
    // A zero mnemonic means none.
    if (mnemonic != 0)
      result.setMnemonic(mnemonic);
    if (acc != null)
      result.setAccelerator(acc);
    result.addActionListener(this);
    result.setParentPane(parent);

    return result;
  }

  public void actionPerformed(ActionEvent e) {
    // Dispatch is by action command, which for menu items is their title text, so the title
    // constants double as command keys.
    if (e.getActionCommand().equals(FORWARD_TYPE)) {
      ReportForwardList rfl = new ReportForwardList(forward, null, vonlys, null);
      String result = EclipseWindowController.showDialog(parent, rfl, true);
      // Forward and option lists are replaced only on "Ok"; any other result keeps the previous
      // lists.
      if (result.equals("Ok")) {
        forward = rfl.getForwardList();
        vonlys = rfl.getOptions();
      }
    }
    else if (e.getActionCommand().equals(USERDEF_TYPE)) {
      InputField in = new InputField("heading", null, 40, true);
      in.setPreferredWidth(40);
      in.setValue(heading.get(1, 1, 1).toString());
      // The dialog's reply replaces the heading; a cancelled dialog keeps the previous heading.
      EDynArray result = EclipseOptionPane.showInputDialog("actionPerformed", parent, "Heading", in, USERDEF_TYPE + " ");
      if (!(result == null) && !result.equals("")) {
        heading = result.get(1);
      }
    }
    else if (e.getActionCommand().equals(SCHED_TYPE)) {
      ReportPhantomScheduler rps = new ReportPhantomScheduler(schedule);
      EclipseWindowController.showDialog(parent, rps, true);
      // The schedule is rebuilt from the scheduler's return value however the dialog was closed.
      schedule = new EDynArray(rps.getReturnValue());
    }
    else if (e.getActionCommand().equals(WINDOWS_DIRECT)) {
      windowsDirectOption();
    }
    else if (e.getActionCommand().equals(REPORTING_SERVER)) {
      getHSServerID();
    }

    else if (e.getActionCommand().equals(THREAD_COUNT)) {
      NumberInput num = new NumberInput("Thread Count", 0);
      num.setValue("" + this.getThreadCount());
      EDynArray result = EclipseOptionPane.showInputDialog("Thread Count", parent, THREAD_COUNT, num, parent.getTitle());
      // result.equals("") compares the array to a string, treating an empty reply as cancelled; a
      // non-empty entry is stored without checking it against the maximum thread count.
      if (!(result == null) && !result.equals("")) {
        this.setThreadCount(result.get(1, 1).toLong());
      }
    }
    else if (e.getActionCommand().equals(WORK_LOAD)) {
      NumberInput num = new NumberInput("Thread Workload", 0);
      num.setValue("" + this.getWorkLoad());
      EDynArray result = EclipseOptionPane.showInputDialog("Thread Workload", parent, "Maximum Thread Workload", num, parent.getTitle());
      if (!(result == null) && !result.equals("")) {
        this.setWorkLoad(result.get(1, 1).toLong());
      }
    }
    else if (e.getActionCommand().equals(FTP_OPTION)) {
      ftpOption();
    }
    else if (e.getActionCommand().equals(LEAVE_WINDOW_OPEN)) {
      // Saves the checkbox state as attribute 2 of the user's "ReportOptions" screen setting,
      // lowered to one string so getUserScreenDefaults can raise it back.
      hasLeaveWindowOpen = leaveWindowOpen_menuItem.isSelected();
      EDynArray userDefaults = new EDynArray();
      userDefaults.set(2, hasLeaveWindowOpen);
      parent.setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1).toString());
      parent.saveScreenSettings();
    }
    else if (e.getActionCommand().equals(LINE_SPACE)) {
      NumberInput lsField = new NumberInput(LINE_SPACE);
      lsField.setMinimumRange(1);
      lsField.setIntegerPlaces(1);
      EDynArray result = EclipseOptionPane.showInputDialog(LINE_SPACE, parent, LINE_SPACE, lsField, parent.getTitle());
      if (!(result == null) && !result.equals("")) {
        setLineSpacing(result.toInt(1));
      }
    }

    else if (e.getActionCommand().startsWith("$ud_")) {
      String suffix = Tools.field(e.getActionCommand(),"_",2);
      parent.setScreenSetting(UD_TEMPLATE, suffix);
      if(templateSelection != null) {
        if (suffix.equals("prompt")) {
          templateSelection.setColumnSelectionSuffixCode("");
        } else {
          templateSelection.setColumnSelectionSuffixCode(suffix);
        }
      }
    }
  }
  
  private void windowsDirectOption()
  {
    // The dialog is created once with the current data and reused, so later openings keep the
    // state left in the dialog rather than rereading windows_direct.
    if (direct_dialog == null) {
      EDynArray currWindowsDirectData = getWindowsDirectData();
      direct_dialog = new ReportWindowsDirectDialog(currWindowsDirectData);
    }
    EclipseWindowController.showDialog(parent, direct_dialog, true);
    windows_direct = direct_dialog.getWindowsDirectData();    
  }
  
  /**
   * Calls HS.SELECT.SERVER with one argument that returns server rows; attribute 2 supplies the
   * table's second argument and attribute 1 the third. A failed call is logged and leaves the
   * previous selection unchanged.
   */
  private void getHSServerID()
  {
    final EclipseSubroutine sub = new EclipseSubroutine("HS.SELECT.SERVER", 1);

    try {
      sub.call();
      EDynArray server_ids = new EDynArray(sub.getArg(0));
      MenuTableDialog dialog = new MenuTableDialog(parent, server_ids.get(2), server_ids.get(1));
      dialog.setTitle("Remote Reporting Server");

      dialog.showDialog();
      String s = dialog.getSelectedID();
      reporting_server = new EDynArray(s);

    }
    catch (Exception ex) {
      LOGGER.error("Failed to complete call to subroutine HS.SELECT.SERVER.", ex);
    }
  }

  private void ftpOption()
  {
    // Like the Windows Direct dialog, the FTP dialog is built once and reused, and is forced back
    // to editable before each showing.
    if (ftpDialog == null) {
      EDynArray currFTPData = getFtpData();
      ftpDialog = new FTPTransferMaintenanceDialog(currFTPData);
    }

    ftpDialog.setViewOnly(false);
    EclipseWindowController.showDialog(parent, ftpDialog, true);
    ftpData = ftpDialog.getFtpData();
  }
  
  /** 
   * returns data for report routine data
   * 
   * @return data for report routine data: (Type: EDynMultValArray)
   */
  public EDynArray getReportingServerData() {
    return reporting_server;
  }  
  
  /** 
   * returns data for windows direct option, see setWindowsDirectData for more info on parameters 
   * 
   * @return data for windows direct option: (Type: EDynArray)
   */
  public EDynArray getWindowsDirectData() {
    return windows_direct;
  }  
  
  /**
   * returns ftp data
   * 
   * @return ftp data: (Type: EDynArray)
   */  
  public EDynArray getFtpData() {
    return ftpData;
  }  
  
  /** 
   * Sets the ftp data
   * 
   * @param ftpAddr ftp Addr
   * @param ftpRemoteDir ftp Remote Dir
   * @param ftpFileName ftp FileName
   * @param ftpLogin ftp Login
   * @param ftpPassword ftp Password
   * @param ftpExtract ftp Extract
   */
  public void setFtpData(
    String ftpAddr,
    String ftpRemoteDir,
    String ftpFileName,
    String ftpLogin,
    String ftpPassword,
    String ftpExtract
   )
  {
    // Positions 1 to 6 of attribute 1 hold address, remote directory, file name, login, password
    // and extract flag, in the order the FTP dialog reads them.
    ftpData.set(1, 1, ftpAddr);
    ftpData.set(1, 2, ftpRemoteDir);
    ftpData.set(1, 3, ftpFileName);
    ftpData.set(1, 4, ftpLogin);
    ftpData.set(1, 5, ftpPassword);
    ftpData.set(1, 6, ftpExtract);
  }  
  
  /** 
   * Sets the windows direct option
   * 
   * @param rootPath root path
   * @param folderName folder name
   * @param fileName file name
   * @param transferType transfer type
   * @param overWrite option to overwrite
   * @param exportHeading Export Heading
   * @param windowsDirectExtract Windows direct extract
   */
  public void setWindowsDirectData(
      String rootPath,
      String folderName,
      String fileName,
      String transferType,
      String overWrite,
      String exportHeading,
      String windowsDirectExtract)
  {
    // Positions 7 and 8 are not written here; the extract flag goes to position 9.
    windows_direct.set(1, 1, rootPath);
    windows_direct.set(1, 2, folderName);
    windows_direct.set(1, 3, fileName);
    windows_direct.set(1, 4, transferType);
    windows_direct.set(1, 5, overWrite);
    windows_direct.set(1, 6, exportHeading);
    windows_direct.set(1, 9, windowsDirectExtract);
  }  
  
  /** returns true or false depending on whether process controls will display */
  public boolean hasProcessControl() { return hasProcessControl; }
  
  /** 
   * sets whether process controls will display	
   *  
   * @param hasProcControl true or false flag to display thread option controls
   */
  private void setProcessControl(boolean hasProcControl) { this.hasProcessControl = hasProcControl; }  
  
  /** 
   * set the desired number of threads	
   *  
   * @param thrdCnt desired number of thread
   */
  public void setThreadCount(long thrdCnt) { this.lngThreadCount = thrdCnt; }  
  
  /** returns the desired number of threads */
  public long getThreadCount() { return lngThreadCount; } 

  /**
   * set the work load 
   *  
   * @param wrkLoad work load
   */  
  public void setWorkLoad(long wrkLoad) { this.lngWorkLoad = wrkLoad; }  
  
  /** returns the work load */
  public long getWorkLoad() { return lngWorkLoad; }

  /** returns the maximum work load */
  public long getMaxLoad() { return lngMaxLoad; }  
  
  /**
   * set the maximum work load 
   *  
   * @param maxLoad maximum work load 
   */
  public void setMaxLoad(long maxLoad) { this.lngMaxLoad = maxLoad; }

  /** returns the Maximum number of threads available */
  public long getMaxThrdCnt() { return lngMaxThreads; }  
  
  /**
   * set the Maximum number of threads available 
   *  
   * @param maxThreads Maximum number of threads available 
   */
  public void setMaxThrdCnt(long maxThreads) { this.lngMaxThreads = maxThreads; }



  
  /** returns the PDF storage path */
  public String getPdfPath() { return pdfPath; }

  /**
   * set the PDF storage path 
   *  
   * @param path PDF storage path
   */
  public void setPdfPath(String path) { pdfPath = path; }
  
  /** returns true if the current user has FTP add-on enabled */
  private boolean hasFTP()
  {
	boolean result = false;
	// Add-on number 62 is checked through AddOnProducts.
	if(AddOnProducts.isAddOnEnabled(FTP)) result = true;
	
	return result;
  }
  
  /** return true to leave window open after it is run.  
   *  Set to false if window is a modal dialog or should otherwise close after it completes 
   *  (e.g., work-order details)
   */
  public boolean isHasLeaveWindowOpen() { return hasLeaveWindowOpen; }
  
  /**
   * Loads options from a report definition: attribute 33 is the heading, 36 and 38 are the
   * parallel forward terminals and their options, 54 the Windows Direct data and 65 the FTP data.
   * Forward entries past the definition's count are left in place.
   */
  public void setDRPT(EDynArray drpt)
  {
    heading = drpt.get(33);
    int forwardSize = drpt.get(36).dcount(1);
    for (int i=1; i <= forwardSize; i++) {
      forward.set(1, i, drpt.get(36,i,1));
      vonlys.set(1, i, drpt.get(38,i,1));
    }
    windows_direct = drpt.get(54);
    ftpData = drpt.get(65);    
  }
  
  /** reads, saves, additional screen default values for user */
  protected void getUserScreenDefaults()
  {
    String defaults = parent.getScreenSetting(USER_SCREEN_SETTINGS);
    // With no saved setting, leave-window-open defaults to off.
    if (!defaults.equals("")){
	  // The saved string is raised back into an array, reversing the lowerString done when saving.
	  screenDefaults = new EDynArray(defaults).raise(1);
	  hasLeaveWindowOpen = screenDefaults.get(2).toBoolean();
    }
    else
  	  hasLeaveWindowOpen = false;
  }

  /** set the line spacing, e.g. 1 = single line gap, 2 = double line gap, etc. */
  public void setLineSpacing(int ls) {
	this.lineSpacing = ls;
  }

  /** return the desired line spacing, e.g. 1 = single line gap, 2 = double line gap, etc. */
  public int getLineSpacing() {
	return lineSpacing;
  }

  /** Set the desired pdfStamper option to apply column delimiter line to report */
  public void setColDelimiter(String delChar) { colDelimiter = delChar; }

  /**
   * Stores the single character as a one-character string for the same column delimiter option.
   */
  public void setColDelimiter(char delChar) {
    colDelimiter = String.valueOf(delChar);
  }

  /** Returns pdfStamper option to apply column delimiter line to report */
  public String getColDelimiter() { return colDelimiter; }

  /**
   * Provides click to EMAIL option for use by the client
   * Return EmailSettings object to allow the client to populate the settings in it
   *
   * @return EmailSettings
   */
  public EmailSettings getEmailSettings() {
	return emailSettings;
  }

  public void setEmailSettings(EmailSettings emailSettings) {
	this.emailSettings = emailSettings;
  }

  protected long lngThreadCount= 0;
  protected long lngWorkLoad= 0;
  protected long lngMaxThreads= 0;
  protected long lngMaxLoad= 0;
  protected String routine_name;
  protected String pdfPath;

  protected EMenu menu;
  protected EMenu ud_menu;
  protected ContentPane parent;
  protected EDynArray heading;
  protected EDynArray schedule;
  protected EDynArray forward;
  protected EDynArray vonlys;

  protected EDynArray reporting_server;
  protected EDynArray windows_direct;
  protected EDynArray ftpData;

  protected boolean hasPrintAbility;
  protected boolean hasWinDirAbility;
  protected boolean hasProcessControl;
  ReportWindowsDirectDialog direct_dialog;  
  FTPTransferMaintenanceDialog ftpDialog;
  protected String udPrefixCode = "";
  protected ReportTemplateSelection templateSelection;
  protected boolean leaveWindowOpen;
  protected int lineSpacing = 1;
  protected String colDelimiter = "";

  private static final int FTP = 62;

  protected ECheckBoxMenuItem leaveWindowOpen_menuItem; 
  private EDynArray screenDefaults;
  protected boolean hasLeaveWindowOpen;  
  private static final String USER_SCREEN_SETTINGS = "ReportOptions";  
  private static final Logger LOGGER = Logger.getLogger(ReportOptions.class);
  private EmailSettings emailSettings;
}
