/*
 * Swing entry pane for a time sheet deduction, which is a time span that must fall inside a parent
 * time sheet entry. The top panel shows the parent entry read-only, and the center panel edits the
 * deduction's amount, unit, start, category and notes. frameOpened loads either a new deduction
 * tied to the parent or an existing deduction and its parent, resolves the display time zone, and
 * sets view-only mode from the user's authorization level. Input listeners set the shared changed
 * flag. Save and window close both run validData and then saveRecord, which calls a create or
 * update server subroutine. getExternalMenus must run before frameOpened, because setViewOnly
 * enables the Save item that it creates.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Timesheet;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeSheetDeduction extends ContentPane implements ActionListener{
  /**
   * The two parent managers only display the parent entry's span, while startDatetimeManager edits
   * the deduction's start.
   */
  private DatetimeInputManager parentStartDatetimeManager;
  private DatetimeInputManager parentEndDatetimeManager;
  private DatetimeInputManager startDatetimeManager;
  
  private Component parentStartDateInput;
  private Component parentStartTimeInput;
  private Component parentEndDateInput;
  private Component parentEndTimeInput;
  /**
   * Created from the parent start manager only; frameOpened makes the parent end manager share it,
   * so one time zone field serves both parent datetimes.
   */
  private Component parentTimeZoneInput;
  
  private Component startDateInput;
  private Component startTimeInput;
  private Component timeZoneInput;
  
  private InputField parentUserIdInput;
  private InputField parentTotalTimeInput;
  private InputField categoryInput;
  private InputField enteredByInput;
  /**
   * Holds "Minutes" or "Hours"; Minutes means 60 seconds per unit, and any other value is treated
   * as Hours at 3600 seconds per unit, in display, validation and save.
   */
  private InputField deductionAmountUnitInput;
  
  private NumberInput deductionAmountInput;
  private TextAreaInput notesInput;
  
  private Timesheet parentRecord;
  private Timesheet deductionRecord;
  /**
   * An empty recordID makes frameOpened build a new deduction under parentRecordID, and saveRecord
   * then picks the create subroutine.
   */
  private String recordID;
  private String parentRecordID;
  private String userID;
  private String timeZone;
  /**
   * Reason-for-change text from the dialog, passed as the last argument to the create or update
   * subroutine.
   */
  private String addlLogInfo;
  
  /**
   * Set by any listened input change, and cleared only after a successful save; it gates both Save
   * and the save prompt on close.
   */
  private boolean changed;
  EMenuItem saveMenu, exitMenu;
  /**
   * Authorization level for TIME.CLOCK.ADJUST, read in frameOpened to choose view-only or editable
   * mode.
   */
  private int auth_level;
  
  /**
   * Opens an existing deduction; the user and parent IDs are left empty and are read from the
   * record in frameOpened.
   */
  public TimeSheetDeduction(String recordID, String timeZone) {
    this("", "", recordID, timeZone);
  }
  
  /**
   * Starts a new deduction for userID under the given parent entry; the empty recordID selects the
   * new-record path.
   */
  public TimeSheetDeduction(String userID, String parentRecordID, String timeZone) {
    this(userID, parentRecordID, "", timeZone);
  }
  
  private TimeSheetDeduction(String userID, String parentRecordID, String recordID, String timeZone) {
    this.userID = userID;
    this.recordID = recordID;
    this.parentRecordID = parentRecordID;
    this.timeZone = timeZone;
    changed = false;
  }
  
  /**
   * @override
   * @see com.obnedor.ContentPane#shouldShowPane(com.obnedor.ContentPane)
   */
  public boolean shouldShowPane(ContentPane pane){
    // The pane is shown only when add-on 6 is enabled; the pane argument is not consulted.
    return AddOnProducts.isAddOnEnabled(6);
  }
  
  /**
   * @override
   * @see com.obnedor.ContentPane#initContent()
   */
  public void initContent(){
    setLayout(new BorderLayout());
    add(createTopPanel(), BorderLayout.NORTH);
    add(createCenterPanel(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
    setTitle("Time Sheet Deduction Entry");
  }
  
  public JPanel createTopPanel(){
    // The parent fields below are disabled, so the top panel is display-only and feeds nothing
    // back into the deduction except through the parent managers' values.
    parentStartDatetimeManager = new DatetimeInputManager();
    parentEndDatetimeManager = new DatetimeInputManager();
    
    parentStartDateInput = parentStartDatetimeManager.getDateInput("ParentStartDate", 10);
    parentStartTimeInput = parentStartDatetimeManager.getTimeInput("ParentStartTime", 8);
    parentEndDateInput = parentEndDatetimeManager.getDateInput("ParentEndDate", 10);
    parentEndTimeInput = parentEndDatetimeManager.getTimeInput("ParentEndTime", 8);
    parentTimeZoneInput = parentStartDatetimeManager.getTimeZoneInput("ParentTimeZone", 3);
    parentStartDateInput.setEnabled(false);
    parentStartTimeInput.setEnabled(false);
    parentEndDateInput.setEnabled(false);
    parentEndTimeInput.setEnabled(false);
    parentTimeZoneInput.setEnabled(false);
    
    parentUserIdInput = new InputField("ParentUserID");
    parentTotalTimeInput = new InputField("ParentTotalTime");
    
    GridBagConstraints gc = Tools.createConstraints();
    JPanel topPanel = new JPanel(new GridBagLayout());
    
    // Grid layout: labels in column 0, user ID and dates in column 1, time labels in column 2,
    // times and total in column 3, and the time zone in column 4 of the first row.
    gc.gridx = 0; gc.gridy = 0; gc.gridwidth = 1; 
    gc.gridheight = 1;gc.weightx = 0.0; 
    gc.fill = GridBagConstraints.NONE; gc.anchor = GridBagConstraints.WEST;
    topPanel.add(new JLabel("User ID"), gc);
    
    gc.gridy = 1;
    topPanel.add(new JLabel("Start Date"), gc);
    
    gc.gridy = 2;
    topPanel.add(new JLabel("End Date"), gc);
    
    gc.gridx = 1; gc.gridwidth = 3; gc.weightx = 0.5; gc.gridy = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    topPanel.add(parentUserIdInput, gc);
    
    gc.gridwidth = 1; gc.gridy = 1;
    topPanel.add(parentStartDateInput, gc);
    
    gc.gridy = 2;
    topPanel.add(parentEndDateInput, gc);
    
    gc.gridx = 2; gc.weightx = 0.0; gc.gridy = 1;
    gc.fill = GridBagConstraints.NONE;
    topPanel.add(new JLabel("Start Time"), gc);
    
    gc.gridy = 2;
    topPanel.add(new JLabel("End Time"), gc);
    
    gc.gridy = 3;
    topPanel.add(new JLabel("Total Time"), gc);
    
    gc.gridx = 3; gc.weightx = 0.5; gc.gridy = 1;
    gc.fill = GridBagConstraints.HORIZONTAL;
    topPanel.add(parentStartTimeInput, gc);
    
    gc.gridy = 2;
    topPanel.add(parentEndTimeInput, gc);
    
    gc.gridy = 3;
    topPanel.add(parentTotalTimeInput, gc);
    
    gc.gridx = 4; gc.gridy = 0; gc.fill = GridBagConstraints.NONE;
    topPanel.add(parentTimeZoneInput, gc);
    JLabel label = new JLabel("Original Timesheet Entry");
    LabelBorder lb = new LabelBorder(this, label, LabelBorder.TOP_LEFT);
    topPanel.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
    
    parentUserIdInput.setEditable(false);
    parentTotalTimeInput.setEditable(false);
    return topPanel;
  }
  
  private JPanel createCenterPanel(){
    startDatetimeManager = new DatetimeInputManager();
    deductionAmountInput = new NumberInput("DeductionAmount", 0);
    deductionAmountInput.setPreferredWidth(10);
    // The unit field accepts only the listed choices; frameOpened later sets its default to
    // Minutes.
    deductionAmountUnitInput = new InputField("DeductionAmountUnit", new DataValidation(",Minutes,Hours"), 7, false);
    deductionAmountUnitInput.setPreferredWidth(7);
    startDateInput = startDatetimeManager.getDateInput("StartDate", 10);
    startTimeInput = startDatetimeManager.getTimeInput("StartTime", 5);
    timeZoneInput = startDatetimeManager.getTimeZoneInput("StartTimeZone", 3);
    categoryInput = new InputField("DeductionCategory", new ControlValidation("TC.DEDUCTION.CATEGORIES"), 20, true);
    notesInput = new TextAreaInput("DeductionNotes");
    notesInput.setPreferredWidth(60);
    notesInput.setPreferredSize(new Dimension(500,55));
    enteredByInput = new InputField("EnteredBy", new Validation(), 10, false);
    enteredByInput.setEditable(false);
    
    // Components registered here are locked by setViewOnly; saveMenu must already exist from
    // getExternalMenus, or a null is registered.
    addViewOnlyComponent(deductionAmountInput);
    addViewOnlyComponent(deductionAmountUnitInput);
    addViewOnlyComponent(startDateInput);
    addViewOnlyComponent(startTimeInput);
    addViewOnlyComponent(timeZoneInput);
    addViewOnlyComponent(categoryInput);
    addViewOnlyComponent(notesInput);
    addViewOnlyComponent(saveMenu);
    
    // Every edit to these inputs reaches inputValueChanged and marks the pane as changed.
    deductionAmountInput.addInputChangeListener(this);
    deductionAmountUnitInput.addInputChangeListener(this);
    startDatetimeManager.addInputChangeListener(this);
    categoryInput.addInputChangeListener(this);
    notesInput.addInputChangeListener(this);
    
    addRequiredField(deductionAmountInput, "The deduction amount is required!");
    addRequiredField(deductionAmountUnitInput, "The deduction amount units are required!");
    // These Components come from DatetimeInputManager; the casts throw ClassCastException unless
    // the manager returns InputField instances.
    addRequiredField((InputField) startDateInput, "The deduction start date is required!");
    addRequiredField((InputField) startTimeInput, "The deduction start time is required!");
    addRequiredField((InputField) timeZoneInput, "The deduction start time zone is required!");
    
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    
    gc.gridx = 0; gc.gridy = 0; gc.gridwidth = 1; gc.gridheight = 1;
    gc.weightx = 0.0; gc.weighty = 0.0;
    gc.fill = GridBagConstraints.NONE; gc.anchor = GridBagConstraints.LINE_START;
    panel.add(new JLabel("Deduction Amount"), gc);
    
    gc.gridy = 1;
    panel.add(new JLabel("Start Date"), gc);
    
    gc.gridy = 2;
    panel.add(new JLabel("Start Time"), gc);
    
    gc.gridy = 3;
    panel.add(new JLabel("Deduction Category"), gc);
    
    gc.gridy = 4;
    panel.add(new JLabel("Notes"), gc);
    
    gc.gridx = 1; gc.gridy = 0; gc.gridwidth = 1; gc.gridheight = 1;
    gc.weightx = 0.5; gc.weighty = 0.0; gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.LINE_START;
    
    JPanel amountPanel = new JPanel(new BorderLayout());
    amountPanel.add(deductionAmountInput, BorderLayout.CENTER);
    amountPanel.add(deductionAmountUnitInput, BorderLayout.EAST);
    panel.add(amountPanel, gc);
    
    gc.gridy = 1;
    panel.add(startDateInput, gc);
    
    gc.gridy = 2;
    JPanel timePanel = new JPanel(new BorderLayout());
    timePanel.add(startTimeInput, BorderLayout.CENTER);
    timePanel.add(timeZoneInput, BorderLayout.EAST);
    panel.add(timePanel, gc);
    
    gc.gridy = 3; gc.gridwidth = 3;
    panel.add(categoryInput, gc);
    
    gc.gridy = 4; gc.weighty = 1.0; gc.fill = GridBagConstraints.BOTH;
    panel.add(notesInput, gc);
    
    gc.gridx = 2; gc.gridy = 0; gc.gridwidth = 1; gc.gridheight = 1;
    gc.weightx = 0.0; gc.weighty = 0.0;
    gc.fill = GridBagConstraints.HORIZONTAL; gc.anchor = GridBagConstraints.LINE_END;
    panel.add(new JLabel("Entered By"), gc);
    
    gc.gridx = 3; gc.gridy = 0; gc.gridwidth = 1; gc.gridheight = 1;
    gc.weightx = 0.5; gc.weighty = 0.0;
    gc.fill = GridBagConstraints.HORIZONTAL; gc.anchor = GridBagConstraints.LINE_START;
    panel.add(enteredByInput, gc);
    
    JLabel label = new JLabel("Deduction Information");
    LabelBorder lb = new LabelBorder(this, label, LabelBorder.TOP_LEFT);
    panel.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
    return panel;
  }  
  
  private JPanel createStatusBar(){
    EclipseStatusBar sbar = new EclipseStatusBar();
    sbar.add(getViewOnlyLabel(), 5, 0.15);
    return sbar;
  }
  
  /**
   * @override
   * @see com.obnedor.ContentPane#hasExternalMenus()
   */
  public boolean hasExternalMenus(){ return true; }
  
  /**
   * @override
   * @see com.obnedor.ContentPane#getExternalMenus()
   */
  public Component[] getExternalMenus(){
    // These two items are replaced below by the ones addItem returns; only the returned items are
    // wired to this listener and toggled by setViewOnly.
    saveMenu = new EMenuItem("Save", KeyEvent.VK_S);
    exitMenu = new EMenuItem("Exit", 120);
    EMenu[] menus = new EMenu[1];
    
    menus[0] = new EMenu("File", 'F');
    saveMenu = menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
    menus[0].addSeparator();
    exitMenu = menus[0].addItem("Exit", 120, KeyEvent.VK_F12, this);
    return menus;
  }
  
  /**
   * @override
   * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
   */
  public void frameOpened(EclipseFrameEvent ev){
    // The unit is set before displayRecord runs, so an existing record's length is always shown in
    // minutes; for example, 900 seconds becomes 15.
    deductionAmountUnitInput.setValue("Minutes");
    if(recordID == null || recordID.equals("")){
      parentRecord = new Timesheet(parentRecordID);
      deductionRecord = new Timesheet();
      deductionRecord.setField(Timesheet.USERID, userID);
      deductionRecord.setField(Timesheet.PARENTRECORDID, parentRecord.getID());
      displayParent();
      // A new deduction's start defaults to the parent's start, so it begins inside the parent
      // span.
      startDatetimeManager.setValue(parentStartDatetimeManager.getValue());
      enteredByInput.setID(EclipseSession.getUserID());
    }else{
      deductionRecord = new Timesheet(recordID);
      userID = deductionRecord.getField(Timesheet.USERID).toString();
      parentRecord = new Timesheet(deductionRecord.getField(Timesheet.PARENTRECORDID).toString());
      displayRecord();
      displayParent();
    }
    
    // The time zone falls back from the constructor argument to the user's own setting, and then
    // to Common field 65 if both are empty.
    if(timeZone.equals("")){
      timeZone = UserInformation.getField(Initials.TIME_ZONE).toString();
      if(timeZone.equals(""))
        timeZone = Common.getField(65);
    }
    parentStartDatetimeManager.setDisplayTimeZone("", timeZone);
    parentEndDatetimeManager.shareTimeZoneInputWith(parentStartDatetimeManager);
    startDatetimeManager.setDisplayTimeZone("", timeZone);
    deductionAmountInput.requestFocus();
    
    // Level -1 with another user's record shows an error and closes the window. Levels -1 and 1
    // are view-only. Level 2 is view-only for the user's own record and editable for others. Level
    // 3 and above is editable.
    auth_level = Authorization.getLevel("TIME.CLOCK.ADJUST");
    if (auth_level == -1) {
      if (!(userID.equalsIgnoreCase(EclipseSession.getUserID()))) {
        String msg = "You are not authorized to view other users accrual entries.";
        EclipseOptionPane.showErrorMessage("TimeOffAccrualEntry_NotAuthorized", this, msg, "Not Authorized");
        closeWindow();
      }
    }
    
    if (auth_level == -1) {
      setViewOnly(true);
    }
    
    if (auth_level == 1) {
      setViewOnly(true);
    }
    
    if (auth_level == 2) {
      if (userID.equalsIgnoreCase(EclipseSession.getUserID())) {
        setViewOnly(true);
      }
    }
    if (auth_level == 2) {
      if (!(userID.equalsIgnoreCase(EclipseSession.getUserID()))) {
        setViewOnly(false);
      }
    }

    if (auth_level >= 3) {
      setViewOnly(false);
    }
  }
  
  private void displayRecord(){
    Timesheet rec = deductionRecord;
    
    // Deduction length in seconds, taken as the absolute difference so that the order of the
    // stored start and end does not matter.
    int len = Math.abs(rec.getField(Timesheet.ENDDATETIME).toInt() - rec.getField(Timesheet.STARTDATETIME).toInt());
    double deductionAmount;
    if (deductionAmountUnitInput.getID().equals("Minutes")) {
       deductionAmount = len/60.0;  
    } else {
       deductionAmount  = len/3600.0;
    }
      
    // "#.##" keeps at most two decimals and drops trailing zeros, so 1.50 shows as "1.5" and 0.25
    // as "0.25".
    DecimalFormat df = new DecimalFormat("#.##");
    deductionAmountInput.setID(df.format(deductionAmount));
    startDatetimeManager.setValue(rec.getField(Timesheet.STARTDATETIME).toString());
    startDatetimeManager.setDisplayTimeZone("", timeZone);
    
    categoryInput.setID(rec.getField(Timesheet.TIMEOFFCATEGORY).toString());
    notesInput.setID(rec.getField(Timesheet.NOTES).toString());
    enteredByInput.setValue(rec.getField(Timesheet.USERID).toString());
    
    // A record with any delete info is locked to view-only even if the authorization checks later
    // enable editing.
    if (!rec.getField(Timesheet.DELETEINFO).toString().equals(""))
      setViewOnly(true);
  }
  
  /**
   * @override
   * @see com.obnedor.ContentPane#setViewOnly(boolean)
   */
  public void setViewOnly(boolean viewOnly){
    // The Save item is toggled here because it is a menu item outside the pane's own view-only
    // handling.
    saveMenu.setEnabled(!viewOnly);
    super.setViewOnly(viewOnly);
  }
  
  private void displayParent(){
    Timesheet rec = parentRecord;
    parentUserIdInput.setValue(rec.getField(Timesheet.USERID).toString());
    parentStartDatetimeManager.setValue(rec.getField(Timesheet.STARTDATETIME).toString());
    String enddt = rec.getField(Timesheet.ENDDATETIME).toString();
    // A parent with no stored end gets its end display set differently from one whose end is
    // stored.
    if(enddt.equals("")){
      DatetimeInputManager now = new DatetimeInputManager();
      parentEndDatetimeManager.setValue(now.getValue());
      parentEndDatetimeManager.setValue(enddt+"+");
    }else
      parentEndDatetimeManager.setValue(enddt);
    
    // Parent total in hours from the absolute second difference; for example, 5400 seconds gives
    // 1.5 and shows as "1.5 Hours".
    int diff = Math.abs(rec.getField(Timesheet.ENDDATETIME).toInt() - rec.getField(Timesheet.STARTDATETIME).toInt());
    DecimalFormat df = new DecimalFormat("#.##");
    double len = diff/3600.0;
    parentTotalTimeInput.setValue(df.format(len)+" Hours");
  }
  
  public void inputValueChanged(InputChangeEvent evt){
    changed = true;
  }
  
  /**
   * @override
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent ev){
    String cmd = ev.getActionCommand();
    
    // Save does nothing unless something changed and validData passes; validData shows its own
    // error messages.
    if(cmd.equals("Save")){
      if (changed)
        if (validData())
          saveRecord();
    }else if(cmd.equals("Exit")){
      closeWindow();
    }
  }
  
  /**
   * @override
   * @see com.obnedor.ContentPane#windowCloseAllowed()
   */
  public boolean windowCloseAllowed(){
    boolean rtn = true;
    if(changed){
      // A result of 0 keeps the window open and 1 allows closing without saving. 6 closes only if
      // validation and the save succeed. Any other result allows closing.
      switch(EclipseOptionPane.showSaveDialog("DeductionSaveChanges", this)){
        case 0:
          rtn = false;
          break;
        case 1:
          rtn = true;
          break;
        case 6:
          if(validData())
            rtn = saveRecord();
          else
            rtn = false;
          break;
      }
    }
    return rtn;
  }
  
  private boolean validData(){
    boolean rtn = true;
    if(changed){
      int dlen;
      // The amount is converted to seconds; for example, 15 Minutes gives 900, so a start of 10:00
      // gives an end of 10:15. Integer.parseInt throws on a decimal amount such as "1.5".
      if (deductionAmountUnitInput.getID().toString().equalsIgnoreCase("Minutes"))
        dlen = Integer.parseInt(deductionAmountInput.getID()) * 60;
      else
        dlen = Integer.parseInt(deductionAmountInput.getID ()) * 3600;
        
      Calendar newStart = startDatetimeManager.getCalendarValue();
      Calendar newEnd = (Calendar)newStart.clone();
      newEnd.add(Calendar.SECOND, dlen);
      
      // Both range checks run, so a deduction that overruns at both ends shows two messages and
      // moves the focus twice.
      if(newStart.before(parentStartDatetimeManager.getCalendarValue())){
        String msg = "Deduction occurs before the event start time!";
        EclipseOptionPane.showErrorMessage("DeductionStartError", this, msg);
        startTimeInput.requestFocus();
        rtn = false;
      }
      // The end is compared with the parent end manager's value, so the deduction must finish no
      // later than the parent entry.
      if(newEnd.after(parentEndDatetimeManager.getCalendarValue())){
        String msg = "Deduction occurs after the event end time!";
        EclipseOptionPane.showErrorMessage("DeductionEndError", this, msg);
        deductionAmountInput.requestFocus();
        rtn = false;
      }
    }else{
      rtn = true;
    }
    return rtn;
  }
  
  private boolean saveRecord(){
    boolean rtn = false;
    if(!changed)
      return true;
    
    
    // The reason dialog is shown before the times are computed, so it appears on every save
    // attempt, including ones that then fail.
    addlLogInfo = EclipseOptionPane.showBasicReasonForChangeDialog(this).toString();
    // The start manager's value is parsed as an integer datetime, and the end adds the amount in
    // seconds on the same scale used in validData.
    int startdt = Integer.parseInt(startDatetimeManager.getValue());
    int enddt;
    if (deductionAmountUnitInput.getID().toString().equals("Minutes"))
      enddt = startdt + (Integer.parseInt(deductionAmountInput.getID()) * 60);
    else
      enddt = startdt + (Integer.parseInt(deductionAmountInput.getID()) * 3600);
    
    try{
      // A non-empty record ID means the deduction already exists and is updated. Otherwise the
      // create subroutine also receives the user ID.
      if(!deductionRecord.getID().equals("")){
        EclipseSubroutine subr = new EclipseSubroutine("TC.DEDUCTION.UPDATE", 9);
        subr.setArg(1, deductionRecord.getID());
        subr.setArg(2, startdt);
        subr.setArg(3, enddt);
        subr.setArg(4, notesInput.getID());
        subr.setArg(5, categoryInput.getID());
        subr.setArg(6, parentRecord.getID());
        subr.setArg(7, "");
        subr.setArg(8, addlLogInfo);
        subr.call();
        
        // Argument 0 returns the server's error text; an empty string means success.
        String errmsg = subr.getArg(0).toString();
        if(!errmsg.equals("")){
          errmsg = "Could not update deduction: "+errmsg;
          EclipseOptionPane.showErrorMessage("SaveError", this, errmsg, "Error Saving Record");
        }else{
          rtn = true;
        }
      }else{
        EclipseSubroutine subr = new EclipseSubroutine("TC.DEDUCTION.CREATE", 10);
        subr.setArg(1, deductionRecord.getID());
        subr.setArg(2, userID);
        subr.setArg(3, startdt);
        subr.setArg(4, enddt);
        subr.setArg(5, notesInput.getID());
        subr.setArg(6, categoryInput.getID());
        subr.setArg(7, parentRecord.getID());
        subr.setArg(8, "");
        subr.setArg(9, addlLogInfo);
        subr.call();

        String errmsg = subr.getArg(0).toString();
        if(!errmsg.equals("")){
          errmsg = "Could not create deduction: "+errmsg;
          EclipseOptionPane.showErrorMessage("SaveError", this, errmsg, "Error Saving Record");
        }else{
          rtn = true;
        }
      }
    }catch(Exception e){
      // A thrown exception is only printed, so rtn stays false and changed stays set, and closing
      // through windowCloseAllowed is then refused.
      e.printStackTrace();
    }
    if(rtn)
      changed = false;
    return rtn;
  }
}
