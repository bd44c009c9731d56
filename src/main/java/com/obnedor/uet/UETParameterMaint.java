/*
 * Lets a user edit one control record, UET.PARAMS, which holds eighteen numeric settings: six each
 * for sales, purchasing and transfers. frameOpened checks the UET.MAINT key and then calls
 * getData, which reads the record and copies each value into its NumberInput. Each input reports
 * edits to inputValueChanged, which sets the shared changed flag. saveData writes every input back
 * to the record, and windowCloseAllowed offers to save unsaved edits and then releases the record
 * lock. createInputs, called from initContent, must run before getData or saveData, because both
 * dereference the input fields it creates.
 */
package com.obnedor.uet;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
This class provides a maintenance screen for the UET parameter record.
 */
public class UETParameterMaint extends ContentPane
                               implements InputChangeListener,
                                          ActionListener {

  //~ Methods ~----------------------------------------------------------------

/**
Verifies authorization and initializes the data.
 */
  public void frameOpened(EclipseFrameEvent ev) {
  // Authorization is checked before anything is read, so a user without the key gets an error and
  // the window closes without reading UET.PARAMS.
  if (Authorization.checkKey("UET.MAINT")) {
    // getData returns false only when the read reports an error message; the window then closes
    // instead of showing empty inputs.
    if (!getData())  // If can't get them
      closeWindow(false);
  } else {
      EclipseOptionPane.showErrorMessage("notAuth", this,
        "You are not authorized to access this screen.");
      closeWindow(false);
  }
}
/**
Handles input change events.
@param e InputChangeEvent
 */
  public void inputValueChanged(InputChangeEvent e) {
  // Any edit in any of the eighteen inputs marks the screen dirty. No comparison with the loaded
  // value is made, so retyping the same number still leads to a save prompt on close.
  changed = true;
}
/**
Event Handler.
@param e ActionEvent
 */
  public void actionPerformed(ActionEvent e) {
  String cmd = e.getActionCommand();
  // Save is ignored while nothing has changed, so choosing Save on an untouched screen writes
  // nothing.
  if (cmd.equals("Exit"))
    closeWindow();
  else if (cmd.equals("Save") && changed)
    saveData();
}
/**
Retrieves and displays the data.
@return boolean  true if retrieved, false if not
 */
  public boolean getData() {
  // A non-empty error message from the read aborts the load. The message is shown under the dialog
  // id "locked" and false is returned so frameOpened closes the window.
  Tools.ReadRecordResults results = Tools.readControlRecord("UET.PARAMS", true);
  EDynArray UETParams = results.getRecord();
  String lockError = results.getErrorMessage();
  if (!lockError.isEmpty()) {
    EclipseOptionPane.showErrorMessage("locked", this, lockError);
    return false;
  }
  // A null record is replaced by an empty array, so the inputs are filled from empty positions
  // instead of failing on a null reference.
  if (UETParams == null)
    UETParams = new EDynArray();
  // The layout is attribute 1, value 1 for sales, value 2 for purchasing and value 3 for
  // transfers. Subvalues 1 to 6 hold early days, late days, under qtys, over qtys, under percent
  // and over percent. For example, purchase late days is read from (1,2,2). saveData must use the
  // same positions.
  salesEarlyDays.setValue(UETParams.get(1,1,1));
  salesLateDays.setValue(UETParams.get(1,1,2));
  salesUnderQtys.setValue(UETParams.get(1,1,3));
  salesOverQtys.setValue(UETParams.get(1,1,4));
  salesUnderPercent.setValue(UETParams.get(1,1,5));
  salesOverPercent.setValue(UETParams.get(1,1,6));
  purchaseEarlyDays.setValue(UETParams.get(1,2,1));
  purchaseLateDays.setValue(UETParams.get(1,2,2));
  purchaseUnderQtys.setValue(UETParams.get(1,2,3));
  purchaseOverQtys.setValue(UETParams.get(1,2,4));
  purchaseUnderPercent.setValue(UETParams.get(1,2,5));
  purchaseOverPercent.setValue(UETParams.get(1,2,6));
  transferEarlyDays.setValue(UETParams.get(1,3,1));
  transferLateDays.setValue(UETParams.get(1,3,2));
  transferUnderQtys.setValue(UETParams.get(1,3,3));
  transferOverQtys.setValue(UETParams.get(1,3,4));
  transferUnderPercent.setValue(UETParams.get(1,3,5));
  transferOverPercent.setValue(UETParams.get(1,3,6));
  return true;
}
/**
Writes the parameter values to the control record.
 */
  private void saveData() {
    // The record is rebuilt from a new array, so the array written holds only these eighteen
    // subvalues, at the same positions getData reads. Moving one position here without changing
    // getData would load values into the wrong fields.
    EDynArray UETParams = new EDynArray();
  UETParams.set(1,1,1,salesEarlyDays.getID());
  UETParams.set(1,1,2,salesLateDays.getID());
  UETParams.set(1,1,3,salesUnderQtys.getID());
  UETParams.set(1,1,4,salesOverQtys.getID());
  UETParams.set(1,1,5,salesUnderPercent.getID());
  UETParams.set(1,1,6,salesOverPercent.getID());
  UETParams.set(1,2,1,purchaseEarlyDays.getID());
  UETParams.set(1,2,2,purchaseLateDays.getID());
  UETParams.set(1,2,3,purchaseUnderQtys.getID());
  UETParams.set(1,2,4,purchaseOverQtys.getID());
  UETParams.set(1,2,5,purchaseUnderPercent.getID());
  UETParams.set(1,2,6,purchaseOverPercent.getID());
  UETParams.set(1,3,1,transferEarlyDays.getID());
  UETParams.set(1,3,2,transferLateDays.getID());
  UETParams.set(1,3,3,transferUnderQtys.getID());
  UETParams.set(1,3,4,transferOverQtys.getID());
  UETParams.set(1,3,5,transferUnderPercent.getID());
  UETParams.set(1,3,6,transferOverPercent.getID());
  // After the write, changed is cleared so closing does not prompt again. The lock is not released
  // here; it is released in windowCloseAllowed, so the user can keep editing and saving.
  Tools.writeRecord("CONTROL","UET.PARAMS",UETParams);
  changed = false;
}
/**
Determines whether or not the window can be closed.
@return boolean  true if can be closed, false if not.
 */
public boolean windowCloseAllowed() {
  // The prompt appears only when there are unsaved edits. YES saves and then closes, CANCEL keeps
  // the window open, and any other answer discards the edits and closes.
  if (changed) {
    int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
    if (ans == EclipseOptionPane.YES_OPTION)
      saveData();
    else
      if (ans == EclipseOptionPane.CANCEL_OPTION)
        return false;
  }
  // The lock is released on every path that lets the window close. The CANCEL path returns before
  // this line, so the lock stays held while the window remains open.
  Tools.releaseControlRecordLock("UET.PARAMS");
  return true;
}
/**
Initializes the UI components.
 */
public void initContent() {
  // The inputs must exist before the panel builders add them, since each builder places the
  // NumberInput fields directly.
  createInputs();
  JPanel p = new JPanel();
  p.setLayout(new BorderLayout());
  // Inside the BorderLayout the purchasing panel sits in CENTER, so it receives any extra height
  // when the window grows; sales and transfers keep their preferred heights.
  p.add(createSalesPanel(),BorderLayout.NORTH);
  p.add(createPurchasePanel(),BorderLayout.CENTER);
  p.add(createTransferPanel(),BorderLayout.SOUTH);
  setLayout(new BorderLayout());
  add(p,BorderLayout.CENTER);
  setTitle("UET Parameter Maintenance");
}
/**
Create the Sales panel
@return JPanel
 */
protected JPanel createSalesPanel() {
  // Each group panel is a grid of three rows by six columns: label, input and suffix, then label,
  // input and suffix again. Tracing gridx gives 0, 1, 2, 3, 4, 5, and each new row resets gridx to
  // 0 and adds one to gridy.
  JPanel p = new JPanel(new GridBagLayout());
  p.setBorder(BorderFactory.createTitledBorder("Sales"));

  // Reusing one constraints object is fine because GridBagLayout copies the constraints on each
  // add.
  GridBagConstraints gc = Tools.createConstraints();
  gc.gridx = 0;
  gc.gridy = 0;
  // Labels get weightx 0, so they keep their width, while the inputs and suffix cells share the
  // extra horizontal space at 0.5 each.
  gc.weightx = 0;
  p.add(new JLabel("Early Days Allowed"),gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(salesEarlyDays,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  // A blank label fills column 2 so the first two rows line up with the "%" suffix cells in the
  // percent row.
  p.add(new JLabel(" "),gc);

  gc.gridx = gc.gridx + 1;
  gc.weightx = 0;
  p.add(new JLabel("Late Days Allowed"),gc);
  gc.gridx = gc.gridx + 1;
  gc.weightx = .5;
  p.add(salesLateDays,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel(" "),gc);

  // Begins the second row: back to column 0 and one row down.
  gc.gridx = 0;
  gc.gridx = 0;
  gc.weightx = 0;
  gc.gridy = gc.gridy + 1;
  p.add(new JLabel("Under Qtys Allowed"),gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(salesUnderQtys,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel(" "),gc);

  gc.gridx = gc.gridx + 1;
  gc.weightx = 0;
  p.add(new JLabel("Over Qtys Allowed"),gc);
  gc.gridx = gc.gridx + 1;
  gc.weightx = .5;
  p.add(salesOverQtys,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel(" "),gc);

  gc.gridx = 0;
  gc.gridx = 0;
  gc.weightx = 0;
  gc.gridy = gc.gridy + 1;
  p.add(new JLabel("Under Percent Allowed"),gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(salesUnderPercent,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  // Percent inputs carry a "%" suffix in the cell where the other rows have a blank spacer.
  p.add(new JLabel("%"),gc);

  gc.gridx = gc.gridx + 1;
  gc.weightx = 0;
  p.add(new JLabel("Over Percent Allowed"),gc);
  gc.gridx = gc.gridx + 1;
  gc.weightx = .5;
  p.add(salesOverPercent,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel("%"),gc);

  return p;
}
/**
Create the Purchasing Panel
@return JPanel
 */

  protected JPanel createPurchasePanel() {
    // Builds the same three-by-six grid as the sales panel, filled with the purchasing inputs.
    JPanel p = new JPanel(new GridBagLayout());
    p.setBorder(BorderFactory.createTitledBorder("Purchasing"));

    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.weightx = 0;
    p.add(new JLabel("Early Days Allowed"),gc);
    gc.weightx = .5;
    gc.gridx = gc.gridx + 1;
    p.add(purchaseEarlyDays,gc);
    gc.weightx = .5;
    gc.gridx = gc.gridx + 1;
    p.add(new JLabel(" "),gc);

    gc.gridx = gc.gridx + 1;
    gc.weightx = 0;
    p.add(new JLabel("Late Days Allowed"),gc);
    gc.gridx = gc.gridx + 1;
    gc.weightx = .5;
    p.add(purchaseLateDays,gc);
    gc.weightx = .5;
    gc.gridx = gc.gridx + 1;
    p.add(new JLabel(" "),gc);

    gc.gridx = 0;
    gc.gridx = 0;
    gc.weightx = 0;
    gc.gridy = gc.gridy + 1;
    p.add(new JLabel("Under Qtys Allowed"),gc);
    gc.weightx = .5;
    gc.gridx = gc.gridx + 1;
    p.add(purchaseUnderQtys,gc);
    gc.weightx = .5;
    gc.gridx = gc.gridx + 1;
    p.add(new JLabel(" "),gc);

    gc.gridx = gc.gridx + 1;
    gc.weightx = 0;
    p.add(new JLabel("Over Qtys Allowed"),gc);
    gc.gridx = gc.gridx + 1;
    gc.weightx = .5;
    p.add(purchaseOverQtys,gc);
    gc.weightx = .5;
    gc.gridx = gc.gridx + 1;
    p.add(new JLabel(" "),gc);

    gc.gridx = 0;
    gc.gridx = 0;
    gc.weightx = 0;
    gc.gridy = gc.gridy + 1;
    p.add(new JLabel("Under Percent Allowed"),gc);
    gc.weightx = .5;
    gc.gridx = gc.gridx + 1;
    p.add(purchaseUnderPercent,gc);
    gc.weightx = .5;
    gc.gridx = gc.gridx + 1;
    p.add(new JLabel("%"),gc);

    gc.gridx = gc.gridx + 1;
    gc.weightx = 0;
    p.add(new JLabel("Over Percent Allowed"),gc);
    gc.gridx = gc.gridx + 1;
    gc.weightx = .5;
    p.add(purchaseOverPercent,gc);
    gc.weightx = .5;
    gc.gridx = gc.gridx + 1;
    p.add(new JLabel("%"),gc);

    return p;
}
/**
Create the Transfers panel
@return JPanel
 */

  protected JPanel createTransferPanel() {
  // Builds the same three-by-six grid again, filled with the transfer inputs.
  JPanel p = new JPanel(new GridBagLayout());
  p.setBorder(BorderFactory.createTitledBorder("Transfers"));

  GridBagConstraints gc = Tools.createConstraints();
  gc.gridx = 0;
  gc.gridy = 0;
  gc.weightx = 0;
  p.add(new JLabel("Early Days Allowed"),gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(transferEarlyDays,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel(" "),gc);

  gc.gridx = gc.gridx + 1;
  gc.weightx = 0;
  p.add(new JLabel("Late Days Allowed"),gc);
  gc.gridx = gc.gridx + 1;
  gc.weightx = .5;
  p.add(transferLateDays,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel(" "),gc);

  gc.gridx = 0;
  gc.gridx = 0;
  gc.weightx = 0;
  gc.gridy = gc.gridy + 1;
  p.add(new JLabel("Under Qtys Allowed"),gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(transferUnderQtys,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel(" "),gc);

  gc.gridx = gc.gridx + 1;
  gc.weightx = 0;
  p.add(new JLabel("Over Qtys Allowed"),gc);
  gc.gridx = gc.gridx + 1;
  gc.weightx = .5;
  p.add(transferOverQtys,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel(" "),gc);

  gc.gridx = 0;
  gc.gridx = 0;
  gc.weightx = 0;
  gc.gridy = gc.gridy + 1;
  p.add(new JLabel("Under Percent Allowed"),gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(transferUnderPercent,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel("%"),gc);

  gc.gridx = gc.gridx + 1;
  gc.weightx = 0;
  p.add(new JLabel("Over Percent Allowed"),gc);
  gc.gridx = gc.gridx + 1;
  gc.weightx = .5;
  p.add(transferOverPercent,gc);
  gc.weightx = .5;
  gc.gridx = gc.gridx + 1;
  p.add(new JLabel("%"),gc);

  return p;
}
/**
Initializes the input components.
 */
private void createInputs() {

  // Day and quantity inputs are given four integer places and percentage inputs three. Each input
  // registers this pane as its listener, which is the only way edits reach inputValueChanged. An
  // input added later must register too, or its edits will not mark the screen dirty or prompt a
  // save.
  salesEarlyDays = new NumberInput("salesEarlyDays");
  salesEarlyDays.setIntegerPlaces(4);
  salesEarlyDays.addInputChangeListener(this);
  salesLateDays = new NumberInput("salesLateDays");
  salesLateDays.setIntegerPlaces(4);
  salesLateDays.addInputChangeListener(this);
  salesUnderQtys = new NumberInput("salesUnderQtys");
  salesUnderQtys.setIntegerPlaces(4);
  salesUnderQtys.addInputChangeListener(this);
  salesOverQtys = new NumberInput("salesOverQtys");
  salesOverQtys.setIntegerPlaces(4);
  salesOverQtys.addInputChangeListener(this);
  salesUnderPercent = new NumberInput("salesUnderPercent");
  salesUnderPercent.setIntegerPlaces(3);
  salesUnderPercent.addInputChangeListener(this);
  salesOverPercent = new NumberInput("salesOverPercent");
  salesOverPercent.setIntegerPlaces(3);
  salesOverPercent.addInputChangeListener(this);


  purchaseEarlyDays = new NumberInput("purchaseEarlyDays");
  purchaseEarlyDays.setIntegerPlaces(4);
  purchaseEarlyDays.addInputChangeListener(this);
  purchaseLateDays = new NumberInput("purchaseLateDays");
  purchaseLateDays.setIntegerPlaces(4);
  purchaseLateDays.addInputChangeListener(this);
  purchaseUnderQtys = new NumberInput("purchaseUnderQtys");
  purchaseUnderQtys.setIntegerPlaces(4);
  purchaseUnderQtys.addInputChangeListener(this);
  purchaseOverQtys = new NumberInput("purchaseOverQtys");
  purchaseOverQtys.setIntegerPlaces(4);
  purchaseOverQtys.addInputChangeListener(this);
  purchaseUnderPercent = new NumberInput("purchaseUnderPercent");
  purchaseUnderPercent.setIntegerPlaces(3);
  purchaseUnderPercent.addInputChangeListener(this);
  purchaseOverPercent = new NumberInput("purchaseOverPercent");
  purchaseOverPercent.setIntegerPlaces(3);
  purchaseOverPercent.addInputChangeListener(this);


  transferEarlyDays = new NumberInput("transferEarlyDays");
  transferEarlyDays.setIntegerPlaces(4);
  transferEarlyDays.addInputChangeListener(this);
  transferLateDays = new NumberInput("transferLateDays");
  transferLateDays.setIntegerPlaces(4);
  transferLateDays.addInputChangeListener(this);
  transferUnderQtys = new NumberInput("transferUnderQtys");
  transferUnderQtys.setIntegerPlaces(4);
  transferUnderQtys.addInputChangeListener(this);
  transferOverQtys = new NumberInput("transferOverQtys");
  transferOverQtys.setIntegerPlaces(4);
  transferOverQtys.addInputChangeListener(this);
  transferUnderPercent = new NumberInput("transferUnderPercent");
  transferUnderPercent.setIntegerPlaces(3);
  transferUnderPercent.addInputChangeListener(this);
  transferOverPercent = new NumberInput("transferOverPercent");
  transferOverPercent.setIntegerPlaces(3);
  transferOverPercent.addInputChangeListener(this);
}
/**
Returns the menu array for the menu bar.
@return java.awt.Component[]
 */
public java.awt.Component[] getExternalMenus() {
  // The menu items send their commands to this pane. The "Save" item text is the command string
  // actionPerformed compares against.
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

  // Inputs
  private NumberInput salesEarlyDays;
  /**
   * Each input maps to one subvalue of the UET.PARAMS record, in the order given in getData. All
   * of them are null until createInputs runs.
   */
  private NumberInput salesLateDays;
  private NumberInput salesUnderQtys;
  private NumberInput salesOverQtys;
  private NumberInput salesUnderPercent;
  private NumberInput salesOverPercent;
  private NumberInput purchaseEarlyDays;
  private NumberInput purchaseLateDays;
  private NumberInput purchaseUnderQtys;
  private NumberInput purchaseOverQtys;
  private NumberInput purchaseUnderPercent;
  private NumberInput purchaseOverPercent;
  private NumberInput transferEarlyDays;
  private NumberInput transferLateDays;
  private NumberInput transferUnderQtys;
  private NumberInput transferOverQtys;
  private NumberInput transferUnderPercent;
  private NumberInput transferOverPercent;

  // Set when the parameters have unsaved changes
  private boolean changed = false;
}
