package com.obnedor.uet;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
This class provides a maintenance screen for the UET entity lists.
It accepts a control id when constructed.
 */
public class UETEntityList extends ContentPane
                           implements TableInputChangeListener,
                                      DeleteabilityVerifier {

  //~ Constructors ~-----------------------------------------------------------

  /**
  Creates a new customers list object and initializes the record ID to
  "UET.CUS.LIST".
   */
  public UETEntityList() {
    // With no id given, the screen edits the customer list; initContent keys its title and column
    // validation off this exact id.
    this.controlID = "UET.CUS.LIST";
  }
/**
Creates a new UETEntityList object of the specified name.
@param   id  String
 */
  public UETEntityList(String id) {
    // Any id other than "UET.CUS.LIST" is shown as the vendor list with vendor validation.
    this.controlID = id;
  }

  //~ Methods ~----------------------------------------------------------------

/**
Verifies authorization and initializes the data.
 */
  public void frameOpened(EclipseFrameEvent ev) {
  // The data is read only after the key check passes, so a user without the key never takes the
  // control record lock.
  if (Authorization.checkKey("UET.MAINT")) {
    if (!getData())  // If can't get them
      closeWindow(false);
  } else {
      EclipseOptionPane.showErrorMessage("notAuth", this,
        "You are not authorized to access this screen.");
      closeWindow(false);
  }
}
/**
Verifies whether newly entered code is already used and where it is.
If repeated, indicates it and resets the entry
@param e TableInputEvent
 */
  public void inputValueChanged(TableInputChangeEvent e) {
  int row = e.getRow();
  String newVal = e.getNewID();
  String oldVal = e.getOldID();
  boolean duplicate_found = false;
  int cnt = table.getRowCount();
  // The loop stops at the first match; the edited row itself is skipped so re-entering a row's own
  // value is not a duplicate.
  for (int x = 0; x < cnt && !duplicate_found; x++) {
    if (x != row) {
      if (newVal.equals(table.getIDValueAt(x, 0)))
        duplicate_found = true;
    }
  }
  if (duplicate_found) {
    EclipseOptionPane.showErrorMessage("alreadyListed", this, e.getNewDisplayString() +
                                       " is already listed.");
    // On a duplicate, the stored id and the display text are both put back to the old values, and
    // the cell is reselected for re-entry; changed is left as it was.
    table.setValueAtAbsolute(oldVal,row, 0, false);
    table.setDisplayValueAt(e.getOldDisplayString(), row, 0, true);
    table.selectCellAt(row,0);
  } else {
    table.setIDValueAt(newVal, row, 0, true);
    changed = true;
  }
}
/**
Event Handler.
@param e ActionEvent
 */
  public void actionPerformed(ActionEvent e) {
  String cmd = e.getActionCommand();
  if (cmd.equals("Exit"))
    closeWindow();
  else if (cmd.equals("Save"))
    saveData();
}
/**
Retrieves and displays the data.
@return boolean  true if retrieved, false if not
 */
  public boolean getData() {
    // The second argument asks for the record lock; a non-empty error message means the lock or
    // read failed and the window is closed.
    Tools.ReadRecordResults results = Tools.readControlRecord(controlID, true);
    EDynArray UETList = results.getRecord();
    String lockError = results.getErrorMessage();
    if (!lockError.isEmpty()) {
      EclipseOptionPane.showErrorMessage("locked", this, lockError);
      return false;
    }
    String id = "";
    String name = "";
    // EDynArray positions are 1-based, so dcount()+1 is the exclusive bound; with three ids the
    // loop visits rows 1, 2 and 3.
    int cnt = UETList.dcount() + 1;
    for (int row = 1; row < cnt; row++) {
      id=UETList.get(row).toString();
      // Blank entries get no name lookup and stay blank in the table.
      if (!id.isEmpty()) {
        name=Tools.readRecord("ENTITY",id,1).toString();
        // Each row keeps the entity id in value 1 and the looked-up name in value 2; only value 1
        // is written back on save.
        UETList.set(row,1,2,name);  // 2nd field for display, first for storing
      }
    }
    table.setData(UETList);
    return true;
}
/**
Writes the listed entity IDs to the control record.
 */
private void saveData() {
  // The record is rebuilt from the table, so deleted rows and blank rows are dropped rather than
  // kept as empty entries.
  EDynArray UETList = new EDynArray();
  String id;
  int cnt = table.getRowCount();
  for (int row = 0; row < cnt; row++) {
    id=table.getIDValueAt(row,0);
    if (!id.isEmpty())
      UETList.append(id);
  }
  Tools.writeRecord("CONTROL",controlID,UETList);
  changed = false;
}
/**
Determines whether a deletion is allowed
@param   row  int
@return boolean
 */
public boolean verifyDeleteability(int row) {
  // Every deletion is allowed; the call is used only to mark the list as changed.
  changed = true;
  return true;
}
/**
Determines whether or not the window can be closed.
@return boolean  true if can be closed, false if not.
 */
public boolean windowCloseAllowed() {

  if (changed) {
    int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
    // A result of 6 saves before closing and 0 keeps the window open; any other answer closes
    // without saving.
    if (ans == EclipseOptionPane.YES_OPTION)
      saveData();
    else
      if (ans == EclipseOptionPane.CANCEL_OPTION)
        return false;
  }
  // The lock taken in getData is released on every allowed close, whether or not anything was
  // saved.
  Tools.releaseControlRecordLock(controlID);
  return true;
}
/**
Initializes the UI components.
 */
  public void initContent() {
  EclipseTableColumn[] cols = new EclipseTableColumn[1];
  if (controlID.equals("UET.CUS.LIST")) {
    this.setTitle("UET Customer Report Table");
    cols[0] = TableColumnFactory.createInputTableColumn("Customer", new CustomerValidation(), 35, false, false);
  } else {
    this.setTitle("UET Vendor Report Table");
    cols[0] = TableColumnFactory.createInputTableColumn("Vendor", new VendorValidation(), 35, false, false);
  }

  table = new EclipseTable(cols);
  table.addTableInputChangeListener(this);
  table.setDeleteabilityVerifier(this);

  table.setHelpID("entityTable");

  EclipseStatusBar sbar = new EclipseStatusBar();
  // The empty label takes most of the bar's width, which pushes the line info to the right.
  sbar.add(new JLabel(""), 0.85);  // add a little space around
  sbar.add(table.getLineInfoComponent(), 0.25);
  setLayout(new BorderLayout());
  add(table.getScrollContainer(), BorderLayout.CENTER);
  add(sbar, BorderLayout.SOUTH);
}
/**
Returns the menu array for the menu bar.
@return java.awt.Component[]
 */
public java.awt.Component[] getExternalMenus() {
  EMenu[] menus = new EMenu[1];
  menus[0] = new EMenu("File", 'F');
  menus[0].setParentPane(this);
  menus[0].addItem("Save", (int)'s', (int)'s', this, true, false);
  menus[0].addExitItem(this);
  return menus;
}
/**
Determines whether or not the window has a menubar.
@return boolean true
 */
public boolean hasExternalMenus() {
  return true;
}

  //~ Instance Fields ~--------------------------------------------------------

  // Record ID for the control record
  private String controlID;

  // The table
  private EclipseTable table;

  // Set when the list has unsaved changes
  private boolean changed = false;
}
