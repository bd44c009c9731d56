package com.obnedor.eda;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.PhantomScheduleAdjust;
import com.obnedor.maintenance.PhantomScheduleSelect;
import com.obnedor.reports.ReportForwardList;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.ETableComparator;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Maintains scheduled phantom jobs.  Used to edit jobs (off/on), delete jobs, or adjust the times of jobs.
 */
public class EDAPhantomScheduleMaint extends ContentPane implements ActionListener, TableInputChangeListener,
    InputChangeListener {
  /** Update button */
  protected EButton update;

  /** User field */
  protected InputField user_field;

  /** Table */
  protected EclipseTable table;
  
  /** Table view manager */
  protected DefaultViewManager viewManager;

  /** Maintenance level */
  protected int level;

  /** Select dialog */
  protected PhantomScheduleSelect select_dialog;

  /** Adjust dialog */
  protected PhantomScheduleAdjust adjust_dialog;

  /** Selected Schedule ID */
  protected String schedID;

  /** Selected Schedule Data */
  protected EDynArray schedData;

  /** Action menu items */
  protected EMenuItem editMItem, delMItem, adjustMItem, forwardMItem, filesMItem, selCritMItem;

  /** Selection menu items */
  protected EMenuItem clearCriMItem;

  /** Put On Hold & Resume Schedule menu items */
  protected EMenuItem holdMItem, resumeMItem;
  
  /** Warning icon used to mark phantom jobs that are on hold */
  protected static Image errWarnImage;

  private static final int NXT_DT_COLUMN = 0, NXT_TM_COLUMN = 1, TITLE_COLUMN = 2, USER_COLUMN = 3, PROGRAM_COLUMN = 4;
  private static final String PH_STATUS = "Phantom Status";

  /** ID Key */
  private static final String IDS = "IDS";
  /** Tooltip warning */
  private static final String TOOLTIP_WARNING = "Phantom is currently on hold.";

  /** Returns the title of the window
  * @return window title
  */
  @Override
  public String getTitle() {
    return "EDA Phantom Job Schedule Maintenance";
  } 

  /** Event that is fired when the frame is opened
  * @param evt frame event
  */
  public void frameOpened(EclipseFrameEvent evt) {
    // -1 means the user has no PHANTOM.EDIT access at all, so the window closes before loading
    // anything.
    if (level == -1) {
      EclipseOptionPane.showErrorMessage("frameOpened",this, "You are not authorized to edit schedules!");
      closeWindow();

    } else {
      display();
    }
  }

  /** Returns whether there are external menus
  * @return true
  */
  public boolean hasExternalMenus() {
    return true;
  } 

  /** Return external menus
  * @return A list of menus
  */
  public Component[] getExternalMenus() {
    EMenu menu[]=new EMenu[3];

    menu[0]=new EMenu("File", 'F');
    adjustMItem=menu[0].addItem("Adjust", KeyEvent.VK_J, 0, this);
    forwardMItem=menu[0].addItem("Forward", KeyEvent.VK_F8, 0, this);
    filesMItem=menu[0].addItem("Files", KeyEvent.VK_L, 0, this);
    holdMItem=menu[0].addItem("Put On Hold", KeyEvent.VK_P, 0, this);
    resumeMItem=menu[0].addItem("Resume Schedule", KeyEvent.VK_R, 0, this);
    menu[0].addSeparator();
    menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

    menu[1]=new EMenu("Schedule", 'S');
    editMItem=menu[1].addItem("Edit", KeyEvent.VK_E, 0, this);
    delMItem=menu[1].addItem("Delete", KeyEvent.VK_D, 0, this);

    menu[2]=new EMenu("Selection", 'S');
    selCritMItem=menu[2].addItem("Selection Criteria", KeyEvent.VK_S, 0, this);
    clearCriMItem=menu[2].addItem("Clear Selection", KeyEvent.VK_C, 0, this);

    // Items start disabled until display() finds data.
    actionMenuActivation(false, false);

    return menu;
  } 

  /** Enables or disables data dependent menu items
  * @param menus true to enable menu, false to disable
  * @param selCritMenus true to enable selection menu, false to disable
  */
  private void actionMenuActivation(boolean menus, boolean selCritMenus) {
    //If level 1, data CHECK not available
    if(level == 1) {
      this.editMItem.setEnabled(false);
      this.delMItem.setEnabled(false);
      this.selCritMItem.setEnabled(false);
      this.adjustMItem.setEnabled(false);
      this.forwardMItem.setEnabled(false);
      this.filesMItem.setEnabled(false);
      this.holdMItem.setEnabled(false);
      this.resumeMItem.setEnabled(false);
      this.clearCriMItem.setEnabled(false);
    //If not level 1, data CHECK required
    }else {
      this.editMItem.setEnabled(menus);
      this.delMItem.setEnabled(menus);
      this.selCritMItem.setEnabled(selCritMenus);
      this.adjustMItem.setEnabled(menus);
      this.forwardMItem.setEnabled(menus);
      this.filesMItem.setEnabled(menus);
      this.holdMItem.setEnabled(menus);
      this.resumeMItem.setEnabled(menus);
      this.clearCriMItem.setEnabled(selCritMenus);
    }
  }

  /** Event that is fired when an action is performed (ActionListener)
   * @param evt action event
  */
  public void actionPerformed(ActionEvent evt) {
    Object src=evt.getSource();
    String cmd=evt.getActionCommand();

    if (cmd.equals("Exit")) closeWindow();
    else if (cmd.equals("Edit")) editSchedule();
    else if (cmd.equals("Delete")) deleteItem();
    else if (cmd.equals("Selection Criteria")) showSelect();
    else if (cmd.equals("Adjust")) adjustTimes();
    else if (cmd.equals("Forward")) editForwardList();
    else if (cmd.equals("Files")) getFiles();
    else if (cmd.equals("Put On Hold")) putOnHold();
    else if (cmd.equals("Resume Schedule")) resumeSchedule();
    else if (src.equals(update)) display();
    else if (cmd.equals("Clear Selection")) { select_dialog.clearSelection(); display();
    }
  }

  /** Edits the selected schedule item */
  protected void editSchedule() {
    int row=table.getSelectedRow();

    if (row < 0) return;
    if (!checkLevel(row)) {
      String name=table.getIDValueAt(row, TITLE_COLUMN);
      String mess="You do not have the authority to edit \""+name+"\"!";
      EclipseOptionPane.showErrorMessage("editSchedule",this, mess);
      return;
    }

    schedID=table.getAdditionalData(IDS, row).toString();
    schedData=Tools.readRecord("SYSTEM.QUEUE", schedID);
    // A non-empty field 2, value 3 holds a class name for a driver dialog; an empty one uses the
    // standard scheduler dialog.
    if (!(schedData.get(2,3).toString().isEmpty())) editRunnableDriver();
    else editRunnableScheduler();
  }

  /** Sets up another thread to edit an schedule using a driver program */
  protected void editRunnableDriver() {
    Runnable r=new Runnable() {
      public void run() { displayDriver(); } 
    };
    // The dialog is opened on a pool thread rather than inside the menu handler itself.
    ApplicationThreadPool.submit(r);
  }

  /** Displays an schedule dialog using a driver program */
  protected void displayDriver() {
    try {
      // The driver class must be a ContentPane with a public (String, EDynArray) constructor. It
      // receives the schedule id and field 1. Any failure, including a bad class name, is shown
      // and logged instead of thrown.
      Constructor constructor=Class.forName(schedData.get(2,3).toString()).getConstructor(new Class[] {String.class, EDynArray.class});
      ContentPane dialog=(ContentPane)constructor.newInstance(schedID, schedData.get(1));
      EclipseWindowController.showDialog(this, dialog, true, true);
      // Reloads after the dialog closes so any driver changes appear.
      display();
    }catch(Exception e) {
      String addlInfo = ErrorLogDialog.showDialog(this,  "Could not call Solar subroutine.", schedData.get(2,3).toString(), e);
      LOGGER.error(this, e, addlInfo);
    }
  }

  /** Sets up another thread to edit an schedule */
  protected void editRunnableScheduler() {
    Runnable r=new Runnable() {
      public void run() { displayScheduler(); } 
    };
    ApplicationThreadPool.submit(r);
  }

  /** Displays an editable phantom schedule maintenance item */
  protected void displayScheduler() {
    ReportPhantomScheduler maint=new ReportPhantomScheduler(schedData.get(1));
    String result=EclipseWindowController.showDialog(this, maint, true);
    // The dialog result is written back as field 0 of the schedule.
    update(schedID, 0, result);
  }

  /** Delete an item in the schedule */
  protected void deleteItem() {
    int[] rows=table.getSelectedRows();
    EDynArray ids=new EDynArray();
    if (rows.length <= 0) return;

    for (int i=0;i < rows.length;i++) {
      int row=rows[i];
      String name=table.getIDValueAt(row, TITLE_COLUMN);
      String id=table.getAdditionalData(IDS, row).toString();

      if (!checkLevel(row)) {
        String mess="You do not have the authority to delete \""+name+"\"!";
        EclipseOptionPane.showErrorMessage("deleteItem1",this, mess);

      }else {
        String mess="Delete \""+name+"\"?";
        int result=EclipseOptionPane.showConfirmDialog("deleteItem2",this, mess, getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
        // A result of 0 ends the whole delete: nothing is sent, not even rows already confirmed
        // earlier in the loop. Only a result of 6 queues the id. Any other result skips just this
        // row.
        if (result == EclipseOptionPane.CANCEL_OPTION) return;
        if (result == EclipseOptionPane.YES_OPTION) ids.set(-1, id);
      }
    }

    // del_flag true makes PH.SCHEDULE.UPD delete the ids; keys and values are sent empty. If no
    // row was queued, the call still runs with an empty id list and the table is reloaded.
    update(ids, "", "", true);
  }

  /** Shows the selection criteria dialog */
  protected void showSelect() {
    String result=EclipseWindowController.showDialog(this, select_dialog, true);
    if (result.equals("Update")) display();
  }

  /** Adjust the selected date/time */
  protected void adjustTimes() {
    String result=EclipseWindowController.showDialog(this, adjust_dialog, true);

    if (result.equals("Update")) {
      int[] rows=table.getSelectedRows();
      EDynArray ids=new EDynArray(),
          keys=new EDynArray(),
          values=new EDynArray();
      String date=adjust_dialog.getDate();
      String time=adjust_dialog.getTime();

      if (rows.length <= 0) return;

      //store values
      if (!date.equals("")) {
        // Only fields the user filled in are sent: key 3 for the date and key 2 for the time. An
        // empty entry leaves that field as it is.
        keys.set(-1, "3");
        values.set(-1, date);
      }
      if (!time.equals("")) {
        keys.set(-1, "2");
        values.set(-1, time);
      }

      for (int i=0;i < rows.length;i++) {
        int row=rows[i];
        // Rows the user may not change are reported one by one and left out; the other selected
        // rows are still updated.
        if (checkLevel(row)) ids.set(-1, table.getAdditionalData(IDS, row));
        else {
          String name=table.getIDValueAt(row, PROGRAM_COLUMN);
          String mess="You are not authorized to edit \""+name+"\"!";
          EclipseOptionPane.showErrorMessage("adjustTimes",this, mess);
        }
      }

      update(ids, keys, values, false);
    }
  }

  /** Edits the forward list of the selected item */
  public void editForwardList() {
    int row=table.getSelectedRow();

    if (row < 0) return;
    if (!checkLevel(row)) {
      String name=table.getIDValueAt(row, TITLE_COLUMN);
      String mess="You do not have the authority to forward \""+name+"\"!";
      EclipseOptionPane.showErrorMessage("editForwardList1",this, mess);
      return;
    }

    String id=table.getAdditionalData(IDS, row).toString();
    EDynArray rec=Tools.readRecord("SYSTEM.QUEUE", id, 3);
    if (rec == null) return;
    // Field 1.9 holds the report record stored one delimiter level down. It is raised to edit
    // attributes 36 (forward list) and 38 (view options), then lowered again before writing.
    EDynArray report=new EDynArray(Tools.raise(rec.get(1,9), 2));

    EDynArray forward_list=report.get(36);
    EDynArray view_only=report.get(38);

    if (report.equals("")) {
      EclipseOptionPane.showErrorMessage("editForwardList2",this, "Report data not found!");
      return;
    }else {
      ReportForwardList list=new ReportForwardList(forward_list, null, view_only, null);

      String result=EclipseWindowController.showDialog(this, list, true);

      // The record is written only when the dialog ends with "Ok"; any other result leaves it
      // unchanged.
      if (result.equals("Ok")) {
        report.set(36, list.getForwardList());
        report.set(38, list.getOptions());

        rec.set(1,9, Tools.lower(report, 2));
        Tools.writeRecord("SYSTEM.QUEUE", id, rec, 3);
      }
    }
  }
  
  /**
   * Show list of Solar files used to combine data sources. Also Years loaded (type) is displayed
   */
  private void getFiles(){
	    int row = table.getSelectedRow();    
	    if (row < 0) return;
	    
	    String id = table.getAdditionalData(IDS, row).toString();
	    EDynArray rec = Tools.readRecord("SYSTEM.QUEUE", id, 3);
	    
	    EDynArray schdFiles=rec.get(1, 13);
	    EDynArray schdYrs=rec.get(1, 14);
	    String modeDesc = "";
	    // A positive year count means historical mode, for example 3 gives "Historical(3Years)".
	    if(schdYrs.toInt() > 0){
            String schdMode="Historical";
	    	modeDesc=schdMode+"("+schdYrs+"Years)";
	    } else {
            String schdMode="YTD";
	    	modeDesc=schdMode+schdYrs+"(Current Year)";
	    }
	    
	    TextAreaDialog tad=new TextAreaDialog("ModeDesc", modeDesc, 5, 35, "ModeDesc");
        tad.setViewOnly(true);
	    // The file list is carried as the dialog's ID, while the mode text is what the dialog
	    // displays.
	    tad.setID(schdFiles.toString());
		    
	    EclipseWindowController.showDialog(this, tad, true);	    
  }
 
  /** Takes the selected item(s) and places them on hold until resumed */ 
  protected void putOnHold(){
    int[] rows=table.getSelectedRows();
    EDynArray ids=new EDynArray(), keys=new EDynArray(), values=new EDynArray();
    if (rows.length <= 0) return;

    for (int i=0;i < rows.length;i++) {
      int row=rows[i];
      if (checkLevel(row)) {
        ids.set(-1, table.getAdditionalData(IDS, row));
        keys.set(-1,  "14");
        // Field 14 set to "1" is what display() later reads as on hold.
        values.set(-1, "1"); // Field 14 set to 1 marks the schedule as on hold.
      }else {
        String name=table.getIDValueAt(row, PROGRAM_COLUMN);
        String mess="You are not authorized to edit \""+name+"\"!";
        EclipseOptionPane.showErrorMessage("putOnHold",this, mess);
      }
    }

    update(ids, keys, values, false);
  }
  
  /** Takes the item currently on hold and resumes its schedule */
  protected void resumeSchedule(){
	  int[] rows=table.getSelectedRows();
	  EDynArray ids=new EDynArray(), keys=new EDynArray(), values=new EDynArray();
	  if (rows.length <= 0) return;

	  for (int i=0;i < rows.length;i++) {
	      int row=rows[i];
	      if (checkLevel(row)) {
	        ids.set(-1, table.getAdditionalData(IDS, row));
	        keys.set(-1,  "14");
	        values.set(-1, ""); // Clearing field 14 lifts the hold.
	      }else {
	        String name=table.getIDValueAt(row, PROGRAM_COLUMN);
	        String mess="You are not authorized to edit \""+name+"\"!";
	        EclipseOptionPane.showErrorMessage("resumeSchedule",this, mess);
	      }
	    }

	    update(ids, keys, values, false);
  }
  
  /** Event that is fired when an input value has changed (InputChangeListener)
   * @param evt input change event
  */
  public void inputValueChanged(InputChangeEvent evt) {
    if (evt.getSource().equals(user_field)) {
      // Changing the user replaces the selection dialog, which drops any criteria that were set. A
      // non-empty user gets the dialog built with false.
      if (!user_field.getID().equals("")) select_dialog=new PhantomScheduleSelect(false);
      else select_dialog=new PhantomScheduleSelect();
      display();
    }
  } 

  /** Event that is fired when some input value has changed (TableInputChangeListener)
   * @param evt table input change event
   */
  public void inputValueChanged(TableInputChangeEvent evt) {
    int row=evt.getRow(), col=evt.getColumn();
    String value=table.getIDValueAt(row, col),
        id=table.getAdditionalData(IDS, row).toString();

    // Maps an edited table column to its schedule field: date to 3, time to 2, title to 1, user to
    // 9. The same date and time keys are used by adjustTimes. The read-only Program column has no
    // mapping, so it sends nothing.
    if (col == NXT_DT_COLUMN) update(id, 3, value);
    else if (col == NXT_TM_COLUMN) update(id, 2, value);
    else if (col == TITLE_COLUMN) update(id, 1, value);
    else if (col == USER_COLUMN) update(id, 9, value);

    // update() reloads the table through display(), so the edited cell is selected again to keep
    // the cursor in place.
    table.selectCellAt(row, col);
  }

  /** Checks the level associated with a row
   * @param row Actual row
   * @return true if it is ok
   */
  protected boolean checkLevel(int row) {
    String owner=table.getIDValueAt(row, USER_COLUMN);

    // Grants rights by level and owner. Level 4 and above may change any row. Levels 2 and 3 may
    // change only rows whose User ID column (column 3) matches the session user. Below 2 this is
    // always false.
    if (level >= 2 && (level >= 4 || owner.equals(EclipseSession.getUserID()))) return true;
    else return false;
  }

  /** Updates one field in the schedule
   * @param id Update id
   * @param key update key
   * @param value value
   */
  protected void update(String id, int key, String value) {
    // Sends a single key as text through the general update, without deleting.
    update(id, ""+key, value, false);
  }

  /** Updates fields in the schedule
   * @param ids Update ids
   * @param keys update keys
   * @param values values
   * @param del_flag true to delete the items
   */
  protected void update(Object ids, Object keys, Object values, boolean del_flag) {
    try {
      EclipseSubroutine subr=new EclipseSubroutine("PH.SCHEDULE.UPD", 5);
      subr.setArg(0, ids);
      subr.setArg(1, keys);
      subr.setArg(2, values);
      // The subroutine receives the delete flag as "1" or "0".
      subr.setArg(3, del_flag ? "1" : "0");
      subr.call();

    }catch (Exception e) { LOGGER.error("Failed to complete call to subroutine PH.SCHEDULE.UPD.", e);
    }
    // The table is reloaded even when the call failed, so the rows shown match what is stored.
    display();
  }

  /** Displays all the records passing the selection criteria
   */
  public void display() {
    try {
      EclipseSubroutine subr=new EclipseSubroutine("PH.SCHEDULE.READ", 9);
      String user_id=user_field.getID();
      // "ALL" in any case is sent as an empty user id, so no user filter is applied.
      if (user_id.equalsIgnoreCase("ALL")) user_id="";
      subr.setArg(2, user_id);
      subr.setArg(3, select_dialog.getLTDate());
      subr.setArg(4, select_dialog.getGTDate());
      subr.setArg(5, select_dialog.getTime());
      subr.setArg(6,  "EDA.PHR.DATA.EXPORT");
      subr.setArg(8,  select_dialog.getForwardID());
      subr.call();

      EDynArray ids=new EDynArray(subr.getArg(0)),
          data=new EDynArray(subr.getArg(1));

      // The sort is captured before setData and set again after it, so a reload keeps the user's
      // ordering.
      TableSortDescriptor sort=table.getSort();
      boolean dataOK=!data.equals(""),
          selCrit=!select_dialog.getGTDate().equals("") ||
          !select_dialog.getLTDate().equals("") ||
          !select_dialog.getTime().equals("") ||
          !select_dialog.getPattern().equals("") ||
          !select_dialog.getForwardID().equals("");

      // This adds non displayable data to be used in tool tip conditioning.
      EDynArray statuses = new EDynArray();
      int rowCnt = Tools.dcount(data, '\u00fe');
      for (int i=0;i < rowCnt;i++){
        String status = data.get(i+1, 6).toString();
        if(status.equals("1")){ 
          statuses.set(i+1, "1"); 
        } else { 
          statuses.set(i+1, ""); 
        }
      }
      Object[] keys = {IDS,PH_STATUS};
      Object[] addl_data = {ids, statuses};
      table.setData(data, true, keys, addl_data);

      table.setSort(sort);
      // The selection items stay enabled whenever criteria are set, even if they match no rows.
      // This lets the user clear a filter that emptied the table.
      actionMenuActivation(dataOK, dataOK || selCrit);

    }catch (Exception e) { LOGGER.error("Failed to complete call to subroutine PH.SCHEDULE.READ.", e);
    }
  }

  /** Initializes the content of the frame */
  public void initContent() {
    errWarnImage=ImageLoader.getImage("error_warn.png");

    // Get authorization level of user.
    level=Authorization.getLevel("PHANTOM.EDIT");

    // Initialize components
    createComponents();
    buildLayout();
  }

  /** Creates various components of the frame */
  protected void createComponents() {
    Validation time=new TimeValidation(),
        user=new Validation("F:INITIALS", "MCU");

    // Create table
    EclipseTableColumn columns[]=new EclipseTableColumn[5];
    columns[NXT_DT_COLUMN]=TableColumnFactory.createDateColumn("Next Date", true, 6);

    columns[NXT_TM_COLUMN]=TableColumnFactory.createInputTableColumn("Next Time", time, -1, 
        false, false, true, 6);
    columns[NXT_TM_COLUMN].setComparator(getTimeComparator());

    columns[TITLE_COLUMN]=TableColumnFactory.createInputTableColumn("Title", null, -1, 
        false, false, true, 15);
    columns[USER_COLUMN]=TableColumnFactory.createInputTableColumn("User ID", user, -1, 
        false, false, true, 10);
    columns[PROGRAM_COLUMN]=TableColumnFactory.createReadOnlyColumn("Program", false, 15);
    columns[PROGRAM_COLUMN].setCellRenderer(new PhantomScheduleMaintCellRenderer());
    
    // The condition reads the PH_STATUS hidden data, which display() fills in on each reload.
    EToolTipCondition condition = new EToolTipCondition("warnStatus", PH_STATUS);
    condition.setToolTipOnExactMatch("1", TOOLTIP_WARNING);
    columns[PROGRAM_COLUMN].addToolTipCondition(condition);
      
    TableView[] views = new TableView[1];
    views[0] = new TableView("Schedule Details",new int[]{NXT_DT_COLUMN, NXT_TM_COLUMN, TITLE_COLUMN, 
   		 USER_COLUMN, PROGRAM_COLUMN});
    
    viewManager = new DefaultViewManager(columns,views,this); 
    table=new EclipseTable(viewManager,false,true, false);
    table.setToolTipEnabled(true);

    // Create user field
    user_field=new InputField("user_inp", user, -1, true);
    user_field.setEnabled(false);

    // Create select and adjust windows
    select_dialog=new PhantomScheduleSelect(); 
    adjust_dialog=new PhantomScheduleAdjust();

    // Create update button
    update=new EButton("update_btn", "Update");
    update.setMargin(new Insets(0, 3, 0, 3));
    update.setMnemonic('p');

    // Add listeners
    update.addActionListener(this);
    user_field.addInputChangeListener(this);

    // Create table popup menu items
    JMenuItem[] items=new JMenuItem[5];
    items[0]=new JMenuItem("Edit");
    items[0].setActionCommand("Edit");
    items[0].addActionListener(this);

    items[1]=new JMenuItem("Forward");
    items[1].setActionCommand("Forward");
    items[1].addActionListener(this);

    items[2]=new JMenuItem("Delete");
    items[2].setActionCommand("Delete");
    items[2].addActionListener(this);
    
    items[3]=new JMenuItem("Put On Hold");
    items[3].setActionCommand("Put On Hold");
    items[3].addActionListener(this);
    
    items[4]=new JMenuItem("Resume Schedule");
    items[4].setActionCommand("Resume Schedule");
    items[4].addActionListener(this);

    if(level == 1){
      items[0].setEnabled(false);
      items[1].setEnabled(false);
      items[2].setEnabled(false);
      items[3].setEnabled(false);
      items[4].setEnabled(false);
    }
    
    // Each flag lines up with the popup item at the same index.
    table.setPopupMenuItems(items,new boolean[]{
    		false,
    		false,
    		false,
    		true,
    		true
    });
   
    // Add listeners
    table.addTableInputChangeListener(this);

    table.setSaveSettingsEnabled(false);

    table.setEnterToTabMap();

    // Set help ID
    table.setHelpID("phantomTable");
  }

  /** Returns the time comparator to compare times in the table
  * @return Time comparator
  */
  protected ETableComparator getTimeComparator() {
    return new DisplayCellComparator() {
      DateFormat timeFormat=new SimpleDateFormat("h:mma");

      public int compare(EDynArray data, int row1, int col1, int row2, int col2) {
        String s1, s2;

        // A time cell compares by its value 2, or by value 1 when value 2 is empty. Text is parsed
        // as "h:mma", for example "9:05AM". Text that will not parse counts as the current moment,
        // so where it sorts depends on when the comparison runs.
        if (data.equals(row1, col1, 2, "")) s1=data.toString(row1, col1, 1);
        else s1=data.toString(row1, col1, 2);

        if (data.equals(row2, col2, 2, "")) s2=data.toString(row2, col2, 1);
        else s2=data.toString(row2, col2, 2);

        Date d1, d2;

        try {
          d1=timeFormat.parse(s1);
        }catch (ParseException err) {
          d1=new Date();
        }
        try {
          d2=timeFormat.parse(s2);
        }catch (ParseException err) {
          d2=new Date();
        }
        return d1.compareTo(d2);
      }
    };
  }

  /** Builds layout of frame */
  protected void buildLayout() {
    JLabel tmp=new JLabel("User ID");
    JPanel north=new JPanel(new BorderLayout(5, 5));
    tmp.setDisplayedMnemonic('I');
    tmp.setLabelFor(user_field);
    north.add(tmp, BorderLayout.WEST);
    north.add(user_field, BorderLayout.CENTER);
    north.add(update, BorderLayout.EAST);
    north.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    JPanel center=new JPanel(new BorderLayout());
    center.add(table.getScrollContainer());
    center.setBorder(new LabelBorder(center, table.getLineInfoComponent(), 3));

    setLayout(new BorderLayout());
    add(north, BorderLayout.NORTH);
    add(center, BorderLayout.CENTER);
  }

  private static final Logger LOGGER = Logger.getLogger(EDAPhantomScheduleMaint.class);
  
  /**
   * The cell renderer for this table.  Paints a warning icon in the program column if the phantom is on hold.
   *
   */
  public class PhantomScheduleMaintCellRenderer extends EclipseDisplayRenderer implements ImageObserver{

    private boolean hasHoldImg = false; // Whether the hold icon should be drawn or not.
    /**
     * Constructor.
     *
     */
    public PhantomScheduleMaintCellRenderer() {
    }
    
    /**
     * Returns the renderer for the cell, flagging phantoms that are on hold.
     * @param jtable The component to render
     * @param value The value of the object at the row and column
     * @param isSelected If the cell is currently selected
     * @param hasFocus If the Cell currently has the cursor
     * @param row The row index of the cell
     * @param col The column index of the cell
     */
    public Component getTableCellRendererComponent(JTable jtable, Object value, 
        boolean isSelected, boolean hasFocus, int row, int col) {
    	// One renderer instance paints many cells, so the flag is reset on each call. Otherwise a
    	// held row's icon would carry over to the next cell.
    	hasHoldImg=false;
      disp_value.setValue(value);
      super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
  	  
      //Convert column index and look at data values.
      int modCol = table.convertColumnIndexToModel(col);
      switch(modCol){
        // If program (renderer column) is needed to show flag
        case PROGRAM_COLUMN:
	    	// The status data holds 1 when the phantom is on hold.
	    	if(Tools.uniBoolean(((EclipseTable)jtable).getAdditionalData(PH_STATUS, row))){
	    		// Only an exact "1" shows the icon, which matches the statuses built in display().
	    		if(((EclipseTable)jtable).getAdditionalData(PH_STATUS, row).toString().equals("1")){
	            	hasHoldImg = true;//flag set to show icon
	    		} else{
	    			hasHoldImg = false;
	    		}
	    	}
	      break;
      }

      //Cell renderer must return "this" for paint to be called
      return this;
    }

    /**
     * Paints the warning icon when the phantom is on hold
     * @param g The graphics context in which to paint
     */
    public void paint(Graphics g) {
      super.paint(g);

      //Convert column index and look at data values.
      int modCol = table.convertColumnIndexToModel(col);
      switch(modCol){
        case PROGRAM_COLUMN:
          if(hasHoldImg){ // If a hold is present, paint the icon. 
              // hasHoldImg is set in getTableCellRendererComponent, which Swing calls just before
              // paint for the same cell.
              drawImageInCellRight(errWarnImage, g, this);
          }
          break;
      }
      
    }

    //Data used while rendering
    private EDynArray disp_value=new EDynArray();
  }
  
  /**
   * Draws the image at the right side of the specified cell.
   * @param img The image to draw.
   * @param g The graphics context to draw with.
   * @param comp The component where the image is to be drawn.
   */
  private void drawImageInCellRight(Image img, Graphics g, JComponent comp) {
    int h = img.getHeight(comp);
    // The image is placed a fixed 20 pixels in from the right edge of the cell.
    int x = comp.getWidth() - 20;
    // Centers the image vertically. For example, a cell 20 high and an image 16 high give y = 20 -
    // 16 - 2 = 2.
    int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;
    g.drawImage(img, x, y, comp);
  }
      
}
