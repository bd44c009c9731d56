/*
 * Edits the database-change part of a tracker record in a form that works directly on the
 * TrackingLog it is given, keeping a cloned snapshot for undo. initContent builds the customer
 * panel, the tracker input fields, an eight-row change table and a status bar. frameOpened then
 * calls display to fill them from the log before applying view-only mode. The two
 * inputValueChanged listeners write each edit straight into the live log and set the changed flag.
 * On close, windowCloseAllowed keeps the edits, restores the snapshot or keeps the window open; a
 * required form is also validated and its assignment completed through a server subroutine, and
 * the caller reads the outcome from getReturnValue.
 */
package com.obnedor.calltracking;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Contact;
import com.obnedor.files.Entity;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This form displays the database change information in a TrackingLog object.
 * This form also shows in the status bar information about the customer from
 * the TrackingLog object.
 */
public class CallTrackingDatabaseChange extends ContentPane implements
    InputChangeListener, TableInputChangeListener {
  /**
   * Constructor
   *
   * @param required boolean
   * @param l TrackingLog
   */
  public CallTrackingDatabaseChange(TrackingLog l, boolean required) {
    // The clone is the snapshot that a NO answer at close copies back, while tracking_log is the
    // caller's own object, so every setField below changes what the caller holds.
    super();
    old_log = (TrackingLog) l.clone();
    tracking_log = l;
    this.required = required;
  }

  /**
   * An input change event occured.
   *
   * @param e InputChangeEvent
   */
  public void inputValueChanged(InputChangeEvent e) {
    // Sources are matched with equals against the field objects, and each simple branch stores the
    // selected ID into one numbered log field.
    if (e.getSource().equals(tracker_type_field)) {
      tracking_log.setField(63, e.getNewID());
    } else if (e.getSource().equals(resolution_field)) {
      tracking_log.setField(82, e.getNewID());
    } else if (e.getSource().equals(early_release_field)) {
      tracking_log.setField(64, e.getNewID());
    } else if (e.getSource().equals(included_release_field)) {
      tracking_log.setField(57, e.getNewID());
    } else if (e.getSource().equals(parent_tracker_field)) {
      // field -5 holds the spawned (child) trackers
      int pos = Tools.locate(e.getNewID(),
                             tracking_log.getField(-5), 1, 0);
      // A positive position means the new parent is already one of this tracker's children, which
      // would make a loop. The field is reset to the old ID and the method returns before changed
      // is set, so the rejected choice is never recorded.
      if (pos > 0) {
        EclipseOptionPane.showErrorMessage(
            "inputValueChanged", this, "Tracker : " +
            e.getNewID() + " is already a child tracker of " +
            tracking_log.getID());
        parent_tracker_field.setValue(e.getOldID());
        parent_tracker_field.requestFocus();
        return;
      }
      // The previous parent is read before field 43 is overwritten, because it is needed below to
      // unlink this tracker from it.
      String orig_id = tracking_log.getField(43).
          toString();
      tracking_log.setField(43, e.getNewID());

      // Only a real move away from a non-empty parent reaches this branch. Clearing an already
      // empty parent, or choosing the same ID again, touches no other record.
      if (!e.getNewID().equals(orig_id) && !orig_id.equals("")) {
        //update the parents list of spawned trackers
        TrackingLog log = new TrackingLog(orig_id);
        // The old parent's record is loaded by ID, this tracker's ID is removed from its child
        // list, and the list is written back with update(false).
        EDynArray spawneds = log.getField(-5);
        pos = Tools.locate(tracking_log.getID(), spawneds, 1, 1);
        if (pos > 0) {
          spawneds.delete(
              1, pos);
        }
        log.setField(-5, spawneds);
        log.update(false);
      }

    }
    // This is reached by every branch that did not return, including events from sources not
    // matched above.
    changed = true;
  }

  /**
   * Change has occured to some input.
   *
   * @param e TableInputChangeEvent
   */
  public void inputValueChanged(TableInputChangeEvent e) {
    int row = e.getRow();
    int col = e.getColumn();
    String old_id = e.getOldID();
    String new_id = e.getNewID();
    // The new checkbox value is reduced to exactly "1" or "0", so the flag stored in the log is
    // always one of those two, and b is its boolean form. For example, a new ID that uniBoolean
    // reads as false gives b_id "0" and b false.
    String id = "1";
    if (!Tools.uniBoolean(new_id)) {
      id = "0";
    }
    String b_id = id;
    boolean b = Tools.uniBoolean(b_id);
    // Only edits in column 1, the checkbox column, are acted on; edits in other columns skip the
    // switch and only set changed. Rows 0 and 1 store just a flag at positions 7 and 8. Rows 2 to
    // 7 store flag positions 1 to 6 and also own a text field: 76, 77, 78, 79, 80 and 61.
    if (col == 1) { //checkbox column - changed or not
      // field 60 holds the detail change flags
      switch (row) {
        case 0:
          tracking_log.setField(60, 7, b_id);
          break;
        case 1:
          tracking_log.setField(60, 8, b_id);
          break;
        // Checking the box opens the text editor on the row's text. If the editor is cancelled,
        // the cell is set back to old_id and the method returns without setting changed. If it is
        // accepted, the text is stored and its first value is shown in column 2. Unchecking
        // empties both the text field and column 2.
        case 2: //file changes
          tracking_log.setField(60, 1, b_id);
          if (b) {
            EDynArray text = tracking_log.getField(76);
            if (!editText("File Changes", text)) {
              box_table.setValueAtAbsolute(old_id, row, col, false);
              return;
            }
            tracking_log.setField(76, text);
            box_table.setValueAtAbsolute(tracking_log.getField(
                76).get(1, 1, 1), row, 2, false);
          }
          else {

            tracking_log.setField(76, "");
            box_table.setValueAtAbsolute("", row, 2, false);
          }
          break;
        case 3:
          // The server is asked whether dictionaries are attached, and a warning appears when the
          // checkbox disagrees with the answer. The warning does not stop the flag and text from
          // being updated.
          boolean dattached = checkDictsAttached();
          if (dattached && !b) {
            EclipseOptionPane.showMessageDialog(
                "inputValueChanged1", this,
                "!!!! Warning - There are dictionaries attached to this tracker !!!!");
          } else if (!dattached && b) {
            EclipseOptionPane.showMessageDialog(
                "inputValueChanged2", this,
                "!!!! Warning - No dictionaries are attached to this tracker !!!!");
          }
          tracking_log.setField(60, 2, b_id);
          if (b) {
            EDynArray text = tracking_log.getField(77);
            if (!editText("Dictionary Changes", text)) {
              box_table.setValueAtAbsolute(old_id, row, col, false);
              return;
            }
            tracking_log.setField(77, text);
            box_table.setValueAtAbsolute(tracking_log.getField(
                77).get(1, 1, 1), row, 2, false);
          }
          else {
            tracking_log.setField(77, "");
            box_table.setValueAtAbsolute("", row, 2, false);
          }
          break;
        case 4:
          tracking_log.setField(60, 3, b_id);
          if (b) {
            EDynArray text = tracking_log.getField(78);
            if (!editText("Index Changes", text)) {
              box_table.setValueAtAbsolute(old_id, row, col, false);
              return;
            }
            tracking_log.setField(78, text);
            box_table.setValueAtAbsolute(tracking_log.getField(
                78).get(1, 1, 1), row, 2, false);
          }
          else {
            tracking_log.setField(78, "");
            box_table.setValueAtAbsolute("", row, 2, false);
          }
          break;
        case 5:
          tracking_log.setField(60, 4, b_id);
          if (b) {
            EDynArray text = tracking_log.getField(
                                                   79);
            if (!editText("Control Record Changes", text)) {
              box_table.setValueAtAbsolute(old_id, row, col, false);
              return;
            }
            tracking_log.setField(79, text);
            box_table.setValueAtAbsolute(tracking_log.getField(
                79).get(1, 1, 1), row, 2, false);
          }
          else {
            tracking_log.setField(79, "");
            box_table.setValueAtAbsolute("", row, 2, false);
          }
          break;
        case 6:
          tracking_log.setField(60, 5, b_id);
          if (b) {
            EDynArray text = tracking_log.getField(
                                                   80);
            if (!editText("Conversion Changes", text)) {
              box_table.setValueAtAbsolute(old_id, row, col, false);
              return;
            }
            tracking_log.setField(80, text);
            box_table.setValueAtAbsolute(tracking_log.getField(
                80).get(1, 1, 1), row, 2, false);
          }
          else {
            tracking_log.setField(80, "");
            box_table.setValueAtAbsolute("", row, 2, false);
          }
          break;
        case 7:
          tracking_log.setField(60, 6, b_id);
          if (b) {
            EDynArray text = tracking_log.getField(
                61);
            if (!editText("Configuration Changes", text)) {
              box_table.setValueAtAbsolute(old_id, row, col, false);
              return;
            }
            tracking_log.setField(61, text);
            box_table.setValueAtAbsolute(tracking_log.getField(
                61).get(1, 1, 1), row, 2, false);
          }
          else {
            tracking_log.setField(61, "");
            box_table.setValueAtAbsolute("", row, 2, false);
          }
          break;
        // Rows outside 0 to 7 return before changed is set.
        default:
          return;
      }
    }
    changed = true;
  }

  /**
   * Edit detail text.
   *
   * @param title String
   * @param data EDynArray
   * @return boolean
   */
  private boolean editText(String title, EDynArray data) {
    // The dialog is filled with the current text. Only an OK result copies the edited text back
    // into the caller's data object, which the caller then stores; any other result returns false
    // so the caller can undo the checkbox.
    TextAreaDialog dialog = new TextAreaDialog("editText", title, 5, 50, false, true, false);
    dialog.setID(data.toString());
    String s = EclipseWindowController.showDialog(this, dialog, true);
    if (s.equals(OK_OPTION)) {
      data.setValue(dialog.getID());
      return true;
    }
    return false;
  }

  /**
   * Create Top Panel.
   *
   * @return JPanel
   */
  protected JPanel createTop() {
    // Both fields are display-only and are filled by display and displayContact from the entity
    // and contact records.
    customer_field = new InputField("customer field", null, -1, true);
    addViewOnlyComponent(customer_field);
    contact_field = new InputField("contact field", null, -1, true);
    addViewOnlyComponent(contact_field);
    customer_field.setPreferredWidth(20);
    contact_field.setPreferredWidth(20);
    customer_field.setEditable(false);
    contact_field.setEditable(false);

    JPanel p = new JPanel(new GridBagLayout());
    // Labels get weight 0 and fields weight 1, so extra width goes only to the input fields.
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridy = 0;
    p.add(new JLabel("Customer"), gc);
    ++gc.gridx;
    gc.weightx = 1.0;
    p.add(customer_field, gc);
    ++gc.gridx;
    gc.weightx = 0.0;
    p.add(new JLabel("Contact"), gc);
    ++gc.gridx;
    gc.weightx = 1.0;
    p.add(contact_field, gc);
    p.setBorder(BorderFactory.createTitledBorder(""));
    return p;
  }

  /**
   * Create Input Panel.
   *
   * @return JPanel
   */
  protected JPanel createInputs() {
    // Each field validates against the named control list, except the parent field, which uses
    // CallTrackingValidation built with this form. Each field is then wired to inputValueChanged.
    tracker_type_field = new InputField("tracker type",
                                        new ControlValidation("JOB.TRACKING.TYPE"), -1, true);
    resolution_field = new InputField("resolution field",
                                      new ControlValidation("JOB.TRACKING.RESOLUTION"), -1, true);
    early_release_field = new InputField("early release",
                                         new ControlValidation("JOB.TRACKING.RELEASE.OPTS"), -1, true);
    included_release_field = new InputField("included release field",
                                            new ControlValidation("VALID.RELS"), -1, true);
    parent_tracker_field = new InputField("parent tracker field",
                                          new CallTrackingValidation(this), -1, true);
    addViewOnlyComponent(tracker_type_field);
    addViewOnlyComponent(resolution_field);
    addViewOnlyComponent(early_release_field);
    addViewOnlyComponent(included_release_field);
    addViewOnlyComponent(parent_tracker_field);

    tracker_type_field.setPreferredWidth(10);
    tracker_type_field.addInputChangeListener(this);
    resolution_field.setPreferredWidth(10);
    resolution_field.addInputChangeListener(this);

    early_release_field.setPreferredWidth(10);
    early_release_field.addInputChangeListener(this);
    included_release_field.setPreferredWidth(10);
    included_release_field.addInputChangeListener(this);

    parent_tracker_field.setPreferredWidth(10);
    parent_tracker_field.addInputChangeListener(this);

    // Row 0 holds tracker type, early release and resolution; row 1 holds included release and the
    // parent tracker.
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridy = 0;
    p.add(new JLabel("Tracker Type"), gc);
    ++gc.gridx;
    gc.weightx = 1.0;
    p.add(tracker_type_field, gc);
    ++gc.gridx;
    gc.weightx = 0.0;
    p.add(new JLabel("Early Release"), gc);
    ++gc.gridx;
    gc.weightx = 1.0;
    p.add(early_release_field, gc);
    ++gc.gridx;
    gc.weightx = 0.0;
    p.add(new JLabel("Resolution"), gc);
    ++gc.gridx;
    gc.weightx = 1.0;
    p.add(resolution_field, gc);
    gc.gridx = 0;
    ++gc.gridy;
    gc.weightx = 0.0;
    p.add(new JLabel("Included Release"), gc);
    ++gc.gridx;
    gc.weightx = 1.0;
    p.add(included_release_field, gc);
    ++gc.gridx;
    gc.weightx = 0.0;
    p.add(new JLabel("Parent Tracker"), gc);
    ++gc.gridx;
    gc.gridwidth = 1;
    gc.weightx = 1.0;
    p.add(parent_tracker_field, gc);
    p.setBorder(BorderFactory.createTitledBorder("Tracker Changes"));
    return p;
  }

  /**
   * Create box Panel.
   *
   * @return JPanel
   */
  protected JPanel createBoxPanel() {
    // Column indices matter elsewhere. Column 1 is the checkbox that inputValueChanged reacts to,
    // and column 2 is the read-only summary that is set from the first value of each row's text.
    EclipseTableColumn[] cols = new EclipseTableColumn[3];
    cols[0] = new EclipseTableColumn("Changes", false, 12);
    cols[0].setCellRenderer(new EclipseButtonRenderer(
        2));
    cols[1] = TableColumnFactory.createCheckBoxColumn("Changed", true, 6, true);
    cols[2] = TableColumnFactory.createReadOnlyColumn(
        "Detail Change Description", true, 30);

    box_table = new EclipseTable(cols, false, false);
    box_table.setSaveEnabled(false);
    box_table.setSearchTableEnabled(false);
    box_table.setGraphEnabled(false);
    box_table.addTableInputChangeListener(this);

    // Row order is fixed. Rows 0 to 7 are matched by position in inputValueChanged, editExpand and
    // displayFields, so adding or reordering rows requires changing all three.
    box_table.addRow(new EDynArray("Backward Compatible"));
    box_table.addRow(new EDynArray("Doc Required"));
    box_table.addRow(new EDynArray("File Changes"));
    box_table.addRow(new EDynArray("Dict Changes"));
    box_table.addRow(new EDynArray("Index Changes"));
    box_table.addRow(new EDynArray("Control Records"));
    box_table.addRow(new EDynArray("Conversion"));
    box_table.addRow(new EDynArray("Site Setup"));

    box_table.setVisibleRowCount(8);

    JPanel p = new JPanel(new BorderLayout());
    p.add(box_table.getScrollContainer(), BorderLayout.CENTER);
    p.setBorder(BorderFactory.createTitledBorder("Database Changes"));

    // The popup item uses the same "Expand" command string as the Edit menu, so both reach
    // editExpand through actionPerformed.
    box_table.addPopupItem("Expand", this, false, true);
    addViewOnlyComponent(box_table);
    return p;
  }

  /**
   * This method creates the status bar of the form. The status bar contains
   * information about the tracker.
   *
   * @return Component
   */
  private Component createStatusBar() {
    entered_label = new JLabel();
    time_zone_label = new JLabel();
    cust_id_label = new JLabel();
    // The button stays hidden until installation-concern text (field 62) exists. Its action
    // command equals the menu item text, so clicking it runs editInstallation.
    install_button = new EButton("IntallConcerns", "Install");
    install_button.setActionCommand("Installation Concerns");
    install_button.addActionListener(this);
    install_button.setForeground(Color.red);
    install_button.setVisible(false);
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add("Customer ID : ", cust_id_label, 0.2);
    bar.add("Time Zone : ", time_zone_label, 0.2);
    bar.add("", entered_label, 0.3);
    bar.addButton(install_button, 0.2);
    return bar;
  }

  /**
   * This method is called to let the component initialize
   * its variables controls, etc.
   */
  public void initContent() {
    // The three panels are stacked in rows 0, 1 and 2 of one grid, and the status bar sits below
    // them.
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridy = 0;
    gc.weightx = 1.0;
    gc.weighty = 0.2;
    p.add(createTop(), gc);
    ++gc.gridy;
    gc.gridx = 0;
    p.add(createInputs(), gc);
    ++gc.gridy;
    gc.gridx = 0;
    p.add(createBoxPanel(), gc);

    setLayout(new BorderLayout());
    add(p, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
    setTitle("Call Tracking Database Changes - " + tracking_log.getID());
  }

  /**
   * This method is called to see if the frame has external menus.
   *
   * @return boolean
   */
  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * This method is called to get the menus that you would like to show
   * in the application.
   *
   * @return Component[]
   */
  public Component[] getExternalMenus() {
    // The command strings added here are the ones actionPerformed compares against.
    EMenu[] menus = new EMenu[2];

    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Edit", 'E');
    menus[1].addItem("Expand", KeyEvent.VK_E, 0, this);
    menus[1].addItem("Installation Concerns", KeyEvent.VK_I, 0, this);
    return menus;
  }

  /**
   * This method is called when an action occurs on a component that
   * has sign up to be an action listener.
   *
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    // Dispatch is by exact command text, so a renamed menu item or button command must be renamed
    // here too.
    String cmd = e.getActionCommand();
    if (cmd.equals("Exit")) {
      closeWindow();
    }
    else if (cmd.equals("Expand")) {
      editExpand();
    }
    else if (cmd.equals("Installation Concerns")) {
      editInstallation();
    }
    else if (cmd.equals("Save")) {
      save();
    }
  }

  /**
   * Edit installation concerns.
   */
  protected void editInstallation() {
    // For a view-only log the dialog opens read-only and the method returns after it closes, so
    // nothing is stored.
    TextAreaDialog dialog = new TextAreaDialog("editInstallation",
                                               "Installation Concerns", 6, 60,
                                               tracking_log.isViewOnly());
    dialog.setID(tracking_log.getField(62).toString());
    String s = EclipseWindowController.showDialog(this, dialog, true);

    if (tracking_log.isViewOnly()) {
      return;
    }
    // Only an OK result stores the text.
    if (s.equals(OK_OPTION)) {
      tracking_log.setField(62, dialog.getID());
    }

    // The button is made visible when text exists; nothing in this method hides it again.
    if (!tracking_log.getField(62).toString().equals(
        "")) {
      install_button.setVisible(true);
    }
  }

  /**
   * Nothing is written to storage here. The snapshot moves up to the current state and changed is
   * cleared, so a later NO at close undoes only edits made after this save.
   */
  private void save() {
    ret_val = OK_OPTION;
    old_log = (TrackingLog) tracking_log.clone();
    changed = false;
  }

  /**
   * Expand Edit Text.
   */
  protected void editExpand() {
    if (tracking_log.isViewOnly()) {
      return;
    }

    // Rows 0 and 1 have no text field, so any selected row below 2, including a negative one,
    // returns.
    int row = box_table.getSelectedRow();
    if (row < 2) {
      return;
    }
    String title = "";
    // The text is edited in a separate EDynArray and stored only when editText reports OK, so a
    // cancel leaves the log unchanged.
    EDynArray data = new EDynArray();
    switch (row) {
      case 2:
        title = "File Changes";
        data.setValue(tracking_log.getField(76));
        if (editText(title, data)) {
          tracking_log.setField(76, data);
        }
        break;
      case 3:
        title = "Dictionary Changes";
        data.setValue(tracking_log.getField(77));
        if (editText(title, data)) {
          tracking_log.setField(77, data);
        }
        break;
      case 4:
        title = "Index Changes";
        data.setValue(tracking_log.getField(78));
        if (editText(title, data)) {
          tracking_log.setField(78, data);
        }
        break;
      case 5:
        title = "Control Record Changes";
        data.setValue(tracking_log.getField(
                                            79));
        if (editText(title, data)) {
          tracking_log.setField(79, data);
        }
        break;
      case 6:
        title = "Conversion Changes";
        data.setValue(tracking_log.getField(80));
        if (editText(title, data)) {
          tracking_log.setField(80, data);
        }
        break;
      case 7:
        title = "Configuration Changes";
        data.setValue(tracking_log.getField(
                                            61));
        if (editText(title, data)) {
          tracking_log.setField(61, data);
        }
        break;
      default:
        return;
    }
  }

  private void display() {
    // Customer details are loaded only when field 19 holds a numeric entity ID.
    String ent_id = tracking_log.getField(19).toString();
    if (Tools.isNumeric(ent_id)) {
      Entity en = new Entity(ent_id);
      customer_field.setValue(en.getField(Entity.NAME).toString(1, 1));
      cust_id_label.setText(ent_id);
      String tz = en.getField(Entity.TIMEZONE).toString();
      // When the time zone contains '-', only the second '-'-separated part is shown; for example
      // "A-B" shows as "B".
      if (tz.indexOf('-') >= 0) {
        tz = Tools.field(tz, "-", 2);
      }
      time_zone_label.setText(tz);
    }

    // entered date, time and user
    String entered_cmt = ToolsDateTime.convertEclipseDate(tracking_log.getField(
        2)) + "-" +
        ToolsDateTime.convertEclipseTime(tracking_log.getField(
        3)) +
        " " + Common.getField(65) + " By " +
        tracking_log.getField(1);

    // The label reads as the converted date, a dash, the converted time, then Common field 65,
    // "By" and field 1 of the log.
    entered_label.setText(entered_cmt);
    displayContact(tracking_log.getField(31).toString());
    displayFields();
    if (!tracking_log.getField(62).toString().equals("")) {
      install_button.setVisible(true);
    }
    // This runs after displayFields, so a default release is filled in only when the log had none.
    // The first value of the JOB.TRACKING.DFLT.REL control record is used, or "Requires Review"
    // when that record is missing or empty.
    if (early_release_field.getID().equals("")) {
      EDynArray u = Tools.readControlRecord("JOB.TRACKING.DFLT.REL");
      if (u != null && !u.toString().equals("")) {
        early_release_field.setValue(u.toString(1, 1));
      }
      else {
        early_release_field.setValue("Requires Review");
      }
    }

  }

  /**
   * Fields are loaded first, then the table. Flag positions 1 to 6 map to rows 2 to 7, and each
   * set flag also puts the first value of that row's text into column 2.
   */
  private void displayFields() {
    tracker_type_field.setValue(tracking_log.getField(63).
                                toString());
    resolution_field.setValue(tracking_log.getField(
        82));
    early_release_field.setValue(tracking_log.getField(
        64));
    included_release_field.setValue(tracking_log.getField(
        57));
    parent_tracker_field.setValue(tracking_log.getField(
        43).toString());

    EDynArray det_info = tracking_log.getField(60);
    String txt = "";
    if (det_info.toBoolean(1, 1)) {
      box_table.setValueAtAbsolute("1", 2, 1, false);
      box_table.setValueAtAbsolute(tracking_log.
                                   getField(76).
                                   toString(1, 1, 1), 2, 2, false);
    }
    if (det_info.toBoolean(1, 2)) {
      box_table.setValueAtAbsolute("1", 3, 1, false);
      txt = tracking_log.getField(77).toString(1, 1, 1);
      box_table.setValueAtAbsolute(txt, 3, 2, false);
    }
    if (det_info.toBoolean(1, 3)) {
      box_table.setValueAtAbsolute("1", 4, 1, false);
      txt = tracking_log.getField(78).toString(1, 1, 1);
      box_table.setValueAtAbsolute(txt, 4, 2, false);
    }
    if (det_info.toBoolean(1, 4)) {
      box_table.setValueAtAbsolute("1", 5, 1, false);
      txt = tracking_log.getField(79).toString(1,
            1, 1);
      box_table.setValueAtAbsolute(txt, 5, 2, false);
    }
    if (det_info.toBoolean(1, 5)) {
      box_table.setValueAtAbsolute("1", 6, 1, false);
      txt = tracking_log.getField(80).toString(1, 1,
          1);
      box_table.setValueAtAbsolute(txt, 6, 2, false);
    }
    if (det_info.toBoolean(1, 6)) {
      box_table.setValueAtAbsolute("1", 7, 1, false);
      txt = tracking_log.getField(61).toString(1, 1,
          1);
      box_table.setValueAtAbsolute(txt, 7, 2, false);
    }
    // Every checkbox cell is then set from its flag value, including rows 0 and 1 from positions 7
    // and 8, so the "1" values written above are replaced by the stored flag strings.
    box_table.setValueAtAbsolute(det_info.toString(1, 1), 2, 1, false);
    box_table.setValueAtAbsolute(det_info.toString(1, 2), 3, 1, false);
    box_table.setValueAtAbsolute(det_info.toString(1, 3), 4, 1, false);
    box_table.setValueAtAbsolute(det_info.toString(1, 4), 5, 1, false);
    box_table.setValueAtAbsolute(det_info.toString(1, 5), 6, 1, false);
    box_table.setValueAtAbsolute(det_info.toString(1, 6), 7, 1, false);
    box_table.setValueAtAbsolute(det_info.toString(1, 7), 0, 1, false);
    box_table.setValueAtAbsolute(det_info.toString(1, 8), 1, 1, false);

  }

  /**
   * This method is called when the frame has just been opened. At this
   * point the client should be able to populate fields in their
   * windows.
   *
   * @param e EclipseFrameEvent
   */
  public void frameOpened(EclipseFrameEvent e) {
    // Fields are filled first and view-only mode is applied afterwards.
    display();
    setViewOnly(tracking_log.isViewOnly());
  }

  /**
   * Display the contact id selected, displays the information
   * about the contact id selected.
   *
   * @param con String
   */
  protected void displayContact(String con) {
    // An empty contact ID clears the field. Otherwise the shown name is "Last, First Middle" when
    // a first or last name exists, and the raw ID when neither does. For example, last "L", first
    // "F" and an empty middle name give "L, F " with a trailing space.
    if (!con.equals("")) {
      Contact contact = new Contact(con);
      String name = con;
      String fname = contact.getField(Contact.FIRST_NAME).toString().trim();
      String mname = contact.getField(Contact.MIDDLE_NAME).toString().trim();
      String lname = contact.getField(Contact.LAST_NAME).toString().trim();
      if (!fname.equals("") || !lname.equals("")) {
        name = lname + ", " + fname + " " + mname;
      }
      contact_field.setValue(con, name);
    }
    else {
      contact_field.setValue("");
    }
  }

  /**
   * Checks to see if there are dictionaries attached to this tracker.
   *
   * @return true if dictionaries are attached
   */
  private boolean checkDictsAttached() {
    boolean attached = false;
    // The subroutine takes the tracker ID in argument 0 and returns its answer in argument 1. Any
    // exception is logged and the method answers false.
    EclipseSubroutine sub = new EclipseSubroutine(
        "JAVA.CHECK.DICTS.ATTACHED", 2);
    sub.setArg(0, tracking_log.getID());
    try {
      sub.call();
      attached = Tools.uniBoolean(sub.getArg(1));
    }
    catch (Exception ex) {
      LOGGER.error("Failed to complete call to subroutine JAVA.CHECK.DICTS.ATTACHED.", ex);
    }

    return attached;
  }

  /**
   * This method is called after the client has been notified that the
   * this frame is about to close. If true is returned then the frame
   * will close, if false is returned then the frame will stay open.
   */
  public boolean windowCloseAllowed() {

    // With unsaved changes, the save dialog decides the outcome. YES keeps the edits, NO restores
    // the snapshot and returns CANCEL, and any other answer returns false so the window stays
    // open.
    if (changed) {
      int op = EclipseOptionPane.showSaveDialog(this);
      if (op == EclipseOptionPane.YES_OPTION) {
        // A required form must have a tracker type, and the second value of every table row must
        // be non-empty, before it can close.
        if (required) {
          //check inputs
          if (tracker_type_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage(
                "windowCloseAllowed1", this, "You must enter a tracker type");
            tracker_type_field.requestFocus();
            return false;
          }
          EDynArray data = box_table.getData();
          int ct = data.dcount();
          for (int i = 1; i <= ct; i++) {
            if (data.get(i, 2).equals("")) {
              EclipseOptionPane.showErrorMessage(
                  "windowCloseAllowed2", this, "Value must be entered for " +
                  data.toString(i, 1) + ".");
              // The loop counts rows from 1, so i - 1 is the table's 0-based row index; column 1
              // is the checkbox cell that gets selected.
              box_table.selectCellAt(i - 1, 1);

              box_table.requestFocus();

              return false;
            }
          }
          // Validation passed, so the assignment is completed before the window is allowed to
          // close.
          ret_val = OK_OPTION;
          completeAssignment();
          return true;
        }
        else {
          ret_val = OK_OPTION;
          return true;
        }
      }
      else if (op == EclipseOptionPane.NO_OPTION) {
        ret_val = CANCEL_OPTION;
        tracking_log.setEDynArray(old_log.getEDynArray());
        return true;
      }
      return false;
    }
    // Without changes, a required form reports OK and completes its assignment with no validation;
    // a non-required form keeps the default CANCEL.
    if (required) {
      ret_val = OK_OPTION;
      completeAssignment();
    }
    return true;
  }

  /**
   * This method is called to complete the assignment for this tracker.
   */
  protected void completeAssignment() {
    // Argument 0 carries the tracker ID and argument 1 the session user. Failures are only logged,
    // so the window still closes.
    EclipseSubroutine sub = new EclipseSubroutine(
        "UD.JT.ASSIGN.COMPLETE", 3);
    sub.setArg(0, tracking_log.getID());
    sub.setArg(1, EclipseSession.getUserID());
    try {
      sub.call();
    }
    catch (Exception ex) {
      LOGGER.error("Failed to complete call to subroutine UD.JT.ASSIGN.COMPLETE.", ex);
    }
  }

  /**
   * This method is called after the window is no longer visible.
   * If this window was created using the showDialog method of
   * Controller then you can get the return value of the
   * window.
   */
  public String getReturnValue() {
    // This stays "CANCEL" unless save or windowCloseAllowed set it to OK.
    return ret_val;
  }

  private InputField customer_field;
  private InputField contact_field;
  private InputField tracker_type_field;
  private InputField resolution_field;
  private InputField early_release_field;
  private InputField included_release_field;
  private InputField parent_tracker_field;
  private JLabel cust_id_label;
  private JLabel time_zone_label;
  private JLabel entered_label;
  /**
   * This is the caller's live record, and every edit in this form is applied to it directly.
   */
  private TrackingLog tracking_log;
  /**
   * Holds the state restored on a NO answer at close; it is replaced whenever save runs.
   */
  private TrackingLog old_log;
  private EclipseTable box_table;
  private EButton install_button;
  /**
   * Set by both input listeners, cleared by save, and read by windowCloseAllowed to decide whether
   * to prompt.
   */
  private boolean changed;
  /**
   * When true, closing validates the inputs and calls UD.JT.ASSIGN.COMPLETE.
   */
  private boolean required;
  /**
   * Starts as the same text as CANCEL_OPTION, so closing without any accept reports cancel.
   */
  private String ret_val = "CANCEL";
  /** String holds the code for "OK". */
  public static final String OK_OPTION = "OK";
  /** Holds cancel option. */
  private static final String CANCEL_OPTION = "CANCEL";
  private static final Logger LOGGER =
      Logger.getLogger(CallTrackingDatabaseChange.class);
}
