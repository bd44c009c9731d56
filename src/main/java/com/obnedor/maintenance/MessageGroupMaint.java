/*
 * Maintains one message group record: its ID, type, description, security level and a table of
 * member user IDs or roles. Records are loaded and saved through the MSG.GRP.DATA subroutine.
 * Picking an ID in the top field runs display, which recalls the record with the RECALL option and
 * fills the inputs. Editing any other input or table cell sets changed, which Save, Next Item, New
 * and window close consult before asking to save. A save runs checkSave and then update, whose
 * outcome callers read back from update_failed. enableMenus walks menus[0], so getExternalMenus
 * must have built the File menu before any clear or display runs.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class MessageGroupMaint extends ContentPane implements InputChangeListener, TableInputChangeListener {

    private InputField group_id_field;
    private InputField description_field;
    private InputField group_type_field;
    private NumberInput sec_level_field;


    /**
     * Key of the group on screen. It is empty after clearScreen and null with the no-argument
     * constructor until an ID is chosen, which is why frameOpened tests for both.
     */
    private String group_id;

    private EclipseTable table;
    private EMenu[] menus;

    private JLabel new_item_label;

    /**
     * Set by edits to non-ID inputs, table cells and row deletions, and by newItem once an ID was
     * entered. Cleared after a successful save, a discard, or a delete.
     */
    private boolean changed;

    /**
     * Set when the last call to MSG.GRP.DATA from update did not complete.
     */
    private boolean update_failed;

    public MessageGroupMaint() {
        super();
    }

    /**
     * Opens directly on an existing group: frameOpened sees the non-empty group_id and loads it.
     */
    public MessageGroupMaint(String gr_id) {
        super();
        this.group_id = gr_id;
    }

    public void initContent() {

        setLayout(new BorderLayout());


        add(createMainPanel(), BorderLayout.NORTH);
        // The table must exist before createInputPanel, which adds its scroll container, and
        // before the status bar, which uses its line info component.
        createTable();
        add(createInputPanel(), BorderLayout.CENTER);

        EclipseStatusBar bar = new EclipseStatusBar();
        new_item_label = new JLabel();
        new_item_label.setForeground(Color.red);
        // The red new-item label takes 70% of the bar and the table's line info takes the rest.
        bar.add("", new_item_label, .7);
        bar.add("", table.getLineInfoComponent(), .3);
        add(bar, BorderLayout.SOUTH);
        setTitle("Message Group");

    }

    public java.awt.Component[] getExternalMenus() {
        // Each call builds a new menu and replaces menus, so enableMenus always acts on the latest
        // one.
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        // With input verification off, choosing New does not first force the focused field to
        // validate.
        menus[0].addItem("New", KeyEvent.VK_N,
                         0, this).setVerifyInputWhenFocusTarget(false);
        menus[0].addItem("Next Item", KeyEvent.VK_I,
                         KeyEvent.VK_PERIOD, this);
        menus[0].addSeparator();
        menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
        return menus;
    }

    /**
     * Routes menu and button commands by their action command text; any other command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Next Item")) {

            // With unsaved edits the user is asked first. Yes saves and clears, No discards and
            // clears, and any other answer keeps the screen as it is.
            if (changed) {
                int op = EclipseOptionPane.showSaveDialog(this);
                if (op == EclipseOptionPane.YES_OPTION) {
                    if (!checkSave()) {
                        return;
                    }
                    // Passing true clears the screen after the call. If the call throws, the clear
                    // is skipped and update_failed keeps the entries on screen for correction.
                    update("UPDATE", true);
                    if (update_failed) {
                        return;
                    }
                    changed = false;
                } else if (op == EclipseOptionPane.NO_OPTION) {
                    changed = false;
                    clearScreen();

                } else {
                    return;
                }

            } else {
                clearScreen();

            }

        } else if (cmd.equals("New")) {
            newItem();

        } else if (cmd.equals("Save")) {
            // Save does nothing when there are no edits, and clears the new-item marker only after
            // a successful save.
            if (changed) {
                if (saveData()) {
                    changed = false;
                    new_item_label.setText("");
                }
            }

        } else if (cmd.equals("Delete")) {
            delete();
            changed = false;
        } else if (cmd.equals("New Group")) {
            newItem();

        }


    }

    /**
     * Starts a new group. Any pending edits are resolved first: a failed save or Cancel aborts,
     * and No drops them. It then clears the form and prompts for an ID. A blank ID leaves an empty
     * form with changed false. A real ID is marked New Item and counts as unsaved, so closing the
     * window will prompt.
     */
    protected void newItem() {
        boolean go_ok = true;
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) {
                if (!saveData()) {
                    go_ok = false;
                }
            } else if (op == EclipseOptionPane.CANCEL_OPTION) {
                go_ok = false;
                changed = true;
            }
        }
        if (go_ok) {
            changed = false;
            clearScreen();
            // Re-enables the menus that clearScreen just turned off.
            enableMenus(true);
            group_id = getNewID();
            group_id_field.setValue(group_id);
            if (!group_id.equals("")) {
                new_item_label.setText("New Item");
                changed = true;
            }

        }
    }

    /**
     * Resets every input, empties the table, disables all menu items except New and Exit, and
     * returns focus to the ID field. It leaves changed alone; callers set it.
     */
    private void clearScreen() {
        group_id = "";
        group_id_field.setValue("");
        description_field.setValue("");
        table.setData(new EDynArray(""));
        sec_level_field.setValue("");
        enableMenus(false);
        group_id_field.resetIDFieldState();
        group_id_field.requestFocus();
        new_item_label.setText("");
        group_type_field.setValue("");
    }

    /**
     * Returns true only when validation passes and the subroutine call completed.
     */
    private boolean saveData() {
        if (checkSave()) {
            update("UPDATE");
            return !update_failed;
        }
        return false;
    }

    /**
     * Deletes the record keyed by the ID field's current value.
     */
    private void delete() {
        update("DELETE");
    }

    /**
     * Shorthand that leaves the screen as is after the call.
     */
    private void update(String update_option) {
        update(update_option, false);
    }

    /**
     * UPDATE sends the whole record. Attribute 4 holds one value per non-blank member row, so
     * blank table rows are never stored. DELETE sends an empty record. Any failure is logged, shown
     * to the user and recorded in update_failed.
     */
    private void update(String update_option, boolean clear_screen) {

        // Reset first so callers see only this call's outcome.
        update_failed = false;
        try {

            // Three arguments: 0 is the group key, 1 the record, 2 the option (UPDATE, DELETE or
            // RECALL).
            EclipseSubroutine sub = new EclipseSubroutine("MSG.GRP.DATA", 3);
            EDynArray data = new EDynArray();
            if (update_option.equals("UPDATE")) {
                data.set(1, group_id_field.getID());
                data.set(2, description_field.getID());
                data.set(3, sec_level_field.getID());
                // Example: member rows "U1", "", "!R1" give attribute 4 the two values U1 and !R1.
                for (int i = 0; i < table.getRowCount(); i++) {
                    if (!table.getIDValueAt(i, 0).equals("")) {
                        data.set(4, -1, table.getIDValueAt(i, 0));
                    }
                }
                data.set(5, group_type_field.getID());
            }
            // The key comes from the ID field rather than group_id.
            sub.setArg(0, group_id_field.getID());
            sub.setArg(1, data);
            sub.setArg(2, update_option);
            sub.call();

            if (clear_screen) {
                clearScreen();
            }

            // A delete always clears the form, whatever clear_screen says.
            if (update_option.equals("DELETE")) {
                clearScreen();
                group_id_field.resetIDFieldState();
                group_id_field.requestFocus();
                enableMenus(false);
            }

        } catch (Exception x) {
            LOGGER.error("Failed to complete subroutine call to MSG.GRP.DATA.", x);
            update_failed = true;
            EclipseOptionPane.showErrorMessage("update1",
                                               this,
                                               "Message group could not be updated.",
                                               getTitle());
        }

    }


    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * With a preset ID, it shows that group and puts the ID in the title. Otherwise it waits for
     * an ID with the record menus disabled.
     */
    public void frameOpened(EclipseFrameEvent e) {
        if (group_id != null && !group_id.equals("")) {
            group_id_field.setValue(group_id);
            setTitle("Message Group - " + group_id);
            display();
        } else {
            group_id_field.requestFocus();
            enableMenus(false);
        }

    }

    /**
     * Column 0 takes a user ID or a role, checked by the VERF.USER.ID.ROLE.INP validation. Column
     * 1 is read-only and is filled by the table change listener with the matching name.
     */
    private void createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn("User ID / Role",
                                                            new Validation("S:VERF.USER.ID.ROLE.INP", "MCU"), 25,
                                                            true,
                                                            false);
        cols[1] = TableColumnFactory.createReadOnlyColumn("User Name / Role Description",
                                                          true, 25);
        table = new EclipseTable(cols, true) {

            // Removing a row counts as an unsaved edit.
            public void deleteRow(int row) {
                super.deleteRow(row);
                changed = true;
            }
        };
        table.setGraphEnabled(false);
        table.addTableInputChangeListener(this);
        table.setHelpID("messageTable");
    }

    /**
     * A user holding the MESSAGE.GROUP.TYPES key (checked without superuser rights) is limited to
     * that key's detail list. Everyone else gets the VALID.MSG.GROUP.TYPES control record.
     */
    private EDynArray getValidGroupTypes() {
        EDynArray valid_types = new EDynArray();
        boolean limitedGroups = Authorization.checkKeyWithoutSuperuser("MESSAGE.GROUP.TYPES");
        if (limitedGroups) {
            valid_types.setValue(Authorization.getDetail("MESSAGE.GROUP.TYPES", this));
        } else {
            valid_types = Tools.readControlRecord("VALID.MSG.GROUP.TYPES");
        }

        // Ensures the type validation below always receives an array, even an empty one.
        if (valid_types == null) {
            valid_types = new EDynArray();
        }

        return valid_types;
    }

    private JPanel createInputPanel() {

        EDynArray valid_types = getValidGroupTypes();

        description_field = new InputField("description", null, 25, true);
        sec_level_field = new NumberInput("sec level");
        // The same type list is passed as both DataValidation arguments.
        group_type_field = new InputField("type", new DataValidation(
                valid_types,
                valid_types),
                                          -1, true);
        // These listeners route all three fields to the else branch of inputValueChanged, which
        // sets changed.
        group_type_field.addInputChangeListener(this);
        sec_level_field.setNegativesAllowed(false);
        description_field.addInputChangeListener(this);
        sec_level_field.addInputChangeListener(this);
        InputPanel panel = new InputPanel();
        panel.add("Message Group Type", group_type_field);
        panel.add("Description", description_field);
        panel.add("Security Level", sec_level_field);
        panel.add(table.getScrollContainer());
        return panel;
    }

    /**
     * A new group ID value equal to NEW in any case starts a new item. Any other value clears the
     * new-item marker and loads that group. Changes from every other field just mark the form
     * changed.
     */
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(group_id_field)) {
            if (!e.getNewID().toUpperCase().equals("NEW")) {
                group_id = e.getNewID();
                new_item_label.setText("");
                display();
            } else {
                newItem();
            }
        } else {
            changed = true;
        }
    }

    /**
     * Prompts until the user enters a blank or an acceptable ID. A space after the first character
     * is refused (for example, "AB C" has a space at index 2). ECLIPSE in any case is refused, and
     * so is any ID whose uppercase form already has an INITIALS record. The ID is returned as
     * typed: "grp1" is checked as GRP1 but returned as grp1.
     */
    protected String getNewID() {
        InputField field = new InputField("new_field", null, 25, true);
        field.setPreferredWidth(20);
        boolean new_id_ok = false;
        EDynArray u = new EDynArray("");
        while (!new_id_ok) {
            u = EclipseOptionPane.showInputDialog("getNewID1",
                                                  this,
                                                  "Enter New ID",
                                                  field, "New Message Group ID");
            // A blank entry ends the loop, and newItem treats the returned empty string as no new
            // group.
            if (u.get(1, 1).toString().equals("")) {
                new_id_ok = true;
            } else if (u.get(1, 1).toString().indexOf(' ') > 0) {
                EclipseOptionPane.showErrorMessage("getNewID2",
                                                   this,
                                                   "Message group ID cannot contain spaces.",
                                                   getTitle());
            } else if (u.get(1, 1).toString().toUpperCase().equals("ECLIPSE")) {
                EclipseOptionPane.showErrorMessage("getNewID3",
                                                   this,
                                                   "ECLIPSE cannot be message group ID.",
                                                   getTitle());
            } else {
                if (Tools.readRecord("INITIALS",
                                     u.get(1, 1).toString().toUpperCase(), 1) == null) {
                    new_id_ok = true;
                } else {
                    EclipseOptionPane.showErrorMessage("getNewID4",
                                                       this,
                                                       u.get(1, 1).toString().toUpperCase() +
                                                       " has been assigned. Please choose another group ID",
                                                       getTitle());
                }
            }
        }
        return u.get(1, 1).toString();
    }

    /**
     * Any table edit marks the form changed, even one rejected below. For column 0, the entry may
     * not equal the group's own ID or repeat another row. On rejection the old value is restored
     * and the cell is reselected; otherwise column 1 gets the looked-up name.
     */
    public void inputValueChanged(TableInputChangeEvent e) {

        changed = true;
        int row = e.getRow();
        int col = e.getColumn();

        if (col == 0) {
            // verify that it is not same as group id
            if (e.getNewID().equals(group_id_field.getID())) {
                EclipseOptionPane.showErrorMessage("inputValueChanged1",
                                                   this,
                                                   "Group ID cannot be added.",
                                                   getTitle());
                // Puts the cell's previous ID and display text back.
                table.setValueAtAbsolute(e.getOldID() +
                                         "\u00fc" +
                                         e.getOldDisplayString(), row, col);
                table.requestFocus();
                table.selectCellAt(row, 0);
                return;
            }
            // verify that it is not already in the list
            for (int i = 0; i < table.getRowCount(); i++) {
                // Skips the edited row so a value is not matched against itself. Example: entering
                // row 0's value in row 2 reports "Already exists at row 1". A blank entry never
                // counts as a duplicate.
                if (i != row) {
                    if (!e.getNewID().equals("") &&
                        e.getNewID().equals(table.getIDValueAt(i, 0))) {
                        EclipseOptionPane.showErrorMessage("inputValueChanged2",
                                                           this,
                                                           "Already exists at row " +
                                                           (i + 1),
                                                           getTitle());
                        table.setValueAtAbsolute(e.getOldID() +
                                                 "\u00fc" +
                                                 e.getOldDisplayString(), row,
                                                 col);
                        table.requestFocus();
                        table.selectCellAt(row, 0);
                        return;
                    }
                }
            }
            // update description
            EDynArray name;
            // IDs starting with "!" are roles: "!R1" reads USER.ROLES key R1, attribute 1. Other
            // IDs read INITIALS attribute 3.
            if (!e.getNewID().startsWith("!")) {
                name = Tools.readRecord("INITIALS", e.getNewID(), 3);
            } else {
                name = Tools.readRecord("USER.ROLES", e.getNewID().substring(1), 1);
                if (name != null) {
                    // Replaces each occurrence of that character with a space before showing the
                    // role text.
                    name = new EDynArray(name.toString().replaceAll(
                            "\u00FD", " "));
                }
            }
            // An unknown user or role shows a blank name rather than failing.
            if (name == null) {
                name = new EDynArray("");
            }
            table.setDisplayValueAt(name.toString(), row, col + 1, false);

        }
    }


    /**
     * Recalls group_id and fills the form from the returned record: attribute 2 is the
     * description, 3 the security level, 4 the members (passed through Tools.raise into table
     * data) and 5 the type. Any failure prints the stack trace and clears the form.
     */
    protected void display() {
        try {
            EclipseSubroutine sub = new EclipseSubroutine("MSG.GRP.DATA", 3);
            sub.setArg(0, group_id);
            sub.setArg(2, "RECALL");
            sub.call();
            EDynArray data = new EDynArray(sub.getArg(1));
            description_field.setValue(data.get(2).toString());
            sec_level_field.setValue(data.get(3));
            table.setData(new EDynArray(Tools.raise((data.get(4)))));
            group_type_field.setValue(data.toString(5));
            enableMenus(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            clearScreen();
        }

    }

    /**
     * Unchanged forms close at once. With edits, Yes closes only if the save succeeds, No closes
     * and drops them, and any other answer keeps the window open.
     */
    public boolean windowCloseAllowed() {

        if (changed) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) {
                if (saveData()) {
                    changed = false;
                    return true;
                }
                return false;
            } else if (op == EclipseOptionPane.NO_OPTION) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A group needs a non-blank description and at least one table entry. On failure it reports
     * the problem and moves focus to the offending input.
     */
    protected boolean checkSave() {

        if (description_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("checkSave1",
                                               this,
                                               "Description field cannot be empty.",
                                               getTitle());
            description_field.requestFocus();
            return false;
        }

        // A count below 1 means the table holds no entries.
        if (table.getData().dcount() < 1) {
            EclipseOptionPane.showErrorMessage("checkSave2",
                                               this,
                                               "Group Users must be entered.",
                                               getTitle());
            table.requestFocus();
            return false;

        }
        return true;
    }

    private JPanel createMainPanel() {

        // The validation command carries NEW and the current user's ID, and offers two help modes.
        Validation val = new Validation("S:VERF.MSG.GROUP,NEW," +
                                        EclipseSession.getUserID(),
                                        "MCU") {

            public String[] getValidationModes() {
                return new String[] {"Personal Groups", "Valid Groups"};
            }

            // Picks the other mode as default. A current mode of 1 gives 1+1 >= 2 and returns 0; a
            // mode of 0 gives 1 < 2 and returns 1.
            public int getDefaultHelpMode() {
                if (Tools.uniInt(getValidationMode()) + 1 >=
                    getValidationModes().length) {
                    return 0;
                }
                return 1;
            }
        };

        JPanel mainInput = new JPanel(new BorderLayout(5, 5));
        mainInput.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        // Its New Group command reaches newItem through actionPerformed.
        EButton new_button = new EButton("new_button", "New Group");
        new_button.setMnemonic('p');
        new_button.addActionListener(this);
        new_button.setVerifyInputWhenFocusTarget(false);
        // Not focusable, so clicking it leaves focus in the current input.
        new_button.setFocusable(false);


        mainInput.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));


        group_id_field = new InputField("groupid", val, -1, false);
        group_id_field.setPreferredWidth(40);
        // Marks this as the screen's ID field, the one clearScreen resets with resetIDFieldState.
        group_id_field.setAsInitialIDField(true);
        group_id_field.addInputChangeListener(this);

        mainInput.add(Tools.createLabel("Group", 'G', mainInput), BorderLayout.WEST);
        mainInput.add(group_id_field, BorderLayout.CENTER);
        mainInput.add(new_button, BorderLayout.EAST);
        mainInput.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);

        return mainInput;
    }

    /**
     * Turns every File item except New and Exit on or off. Null entries, which JMenu.getItem
     * returns for separators, are skipped.
     */
    private void enableMenus(boolean b) {
        for (int i = 0; i < menus[0].getItemCount(); i++) {
            JMenuItem item = menus[0].getItem(i);
            if (item != null && !item.getText().equals("New") &&
                !item.getText().equals("Exit")) {
                item.setEnabled(b);
            }
        }

    }

    private static final Logger LOGGER = Logger.getLogger(MessageGroupMaint.class);
}
