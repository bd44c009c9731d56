/*
 * A Swing panel for limiting who may see and who may edit a queue, using authorization keys with
 * levels, plus an "All Users" checkbox. Construction first loads the known keys and their level
 * ranges through the GET.AD.AUTH subroutine, and both tables' key columns validate against that
 * result. setData fills the view table, the edit table and the checkbox from a QueueDesign, and
 * getData writes them back into the same field positions. Edits to any of these inputs reach the
 * listener methods, which reject duplicate keys and out-of-range levels before calling markChanged
 * on the owning QueueBuilder.
 */
package com.obnedor.userdefined.queues;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.QueueDesign;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class QueueBuilderWidget extends Switchable
        implements InputChangeListener, TableInputChangeListener, TableRowListener {

    /**
     * Owner of this panel: it receives error and message display, change marking, and registration
     * of each input as view-only and ID-only.
     */
    private QueueBuilder queueBuilder;
    private EclipseTable authEditTable;
    private EclipseTable authViewTable;
    private EclipseCheckBox allUsers;
    /**
     * Filled by getAuthVal and kept parallel to levels, so position x in keys and position x in
     * levels describe the same authorization key.
     */
    private EDynArray keys;
    /**
     * Each entry is empty when the key has no levels, or a "low-high" string that the level check
     * splits on "-".
     */
    private EDynArray levels;
    private Validation authValidation;

    /**
     * Column indexes shared by both tables, and used both to build the columns and to read cells.
     */
    public static final int COL_KEY = 0, COL_LEVEL = 1;

    public QueueBuilderWidget(QueueBuilder queueBuilder) {
        this.queueBuilder = queueBuilder;
        // Must run before the two panels are created, because their key columns use
        // authValidation; it also fills keys and levels before any level edit can be checked.
        authValidation = getAuthVal();

        // build "All Users" checkbox
        allUsers = new EclipseCheckBox("All Users", "Activate Queue", false);
        allUsers.addInputChangeListener(this);

        float size = allUsers.getFont().getSize2D();
        // Enlarges the checkbox font by one point and makes it bold.
        allUsers.setFont(allUsers.getFont().deriveFont(size + 1).deriveFont(Font.BOLD));
        allUsers.setPreferredSize(new Dimension(50, 30));
        queueBuilder.addViewOnlyComponent(allUsers);
        queueBuilder.addIDOnlyComponent(allUsers);

        // build authorization tables panel
        JPanel panel = new JPanel(new GridLayout(1, 2, 7, 5));
        panel.setBorder(BorderFactory.createBevelBorder(-1));
        panel.add(createAuthViewPanel());
        panel.add(createAuthEditPanel());

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        add(allUsers, BorderLayout.SOUTH);
    }

    private JPanel createAuthViewPanel() {
        EclipseTableColumn cols[] = new EclipseTableColumn[2];
        cols[COL_KEY] = TableColumnFactory
                .createInputTableColumn("Authorization Keys", authValidation, 25, true, false, 25);
        cols[COL_LEVEL] = TableColumnFactory.createNumberColumn("Level", 0, 0, true, 5);
        authViewTable = new EclipseTable(cols);
        authViewTable.addTableInputChangeListener(this);
        authViewTable.addTableRowListener(this);
        authViewTable.setEnterToTabMap();
        authViewTable.setHelpID("authTable");

        queueBuilder.addViewOnlyComponent(authViewTable);
        queueBuilder.addIDOnlyComponent(authViewTable);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Restrict Queue to Users With:"));
        panel.add(authViewTable.getScrollContainer(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Calls the subroutine once and copies each returned row's key and level into keys and levels,
     * then builds the key-column validation from keys; any exception shows an error and falls back
     * to a Validation built from "AUTH.KEYS" and "MCU".
     */
    private Validation getAuthVal() {
        Validation validation;
        keys = new EDynArray();
        levels = new EDynArray();

        // The subroutine takes one argument; after the call, argument 0 holds one row per key,
        // with the key at position 1 and its level at position 2.
        EclipseSubroutine subr = new EclipseSubroutine("GET.AD.AUTH", 1);
        try {
            subr.call();
            EDynArray authKeys = new EDynArray(subr.getArg(0));
            int cnt = authKeys.dcount();
            // Dynamic array positions are 1-based, so the loop runs from 1 to dcount inclusive.
            for (int x = 1; x <= cnt; x++) {
                keys.set(x, authKeys.get(x, 1).toString());
                levels.set(x, authKeys.get(x, 2).toString());
            }
            validation = new DataValidation(keys.lower(1));
        }
        catch (Exception se) {
            queueBuilder.displayError("Failed to complete call to subroutine GET.AD.AUTH.");
            // keys and levels keep only the entries copied before the failure, so level checks may
            // then find fewer keys.
            validation = new Validation("AUTH.KEYS", "MCU");
        }

        return validation;

    }

    private JPanel createAuthEditPanel() {
        EclipseTableColumn cols[] = new EclipseTableColumn[2];
        cols[COL_KEY] = TableColumnFactory
                .createInputTableColumn("Authorization Keys", authValidation, 25, true, false, 25);
        cols[COL_LEVEL] = TableColumnFactory.createNumberColumn("Level", 0, 0, true, 5);
        authEditTable = new EclipseTable(cols);
        authEditTable.addTableInputChangeListener(this);
        authEditTable.addTableRowListener(this);
        authEditTable.setEnterToTabMap();
        authEditTable.setHelpID("editTable");

        queueBuilder.addViewOnlyComponent(authEditTable);
        queueBuilder.addIDOnlyComponent(authEditTable);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Restrict Editing Queue to Users With:"));
        panel.add(authEditTable.getScrollContainer(), BorderLayout.CENTER);
        return panel;
    }

    public void setData(QueueDesign design) {

        // View-table rows are read from position (1,1) of the field and edit-table rows from
        // (1,2), the same positions getData writes.
        authViewTable.setData(design.getField(QueueDesign.WIDGET_AUTH_KEYS).get(1, 1).raise(2));
        authEditTable.setData(design.getField(QueueDesign.WIDGET_AUTH_KEYS).get(1, 2).raise(2));

        allUsers.setSelected(design.getField(QueueDesign.WIDGET_ALL_USERS).toBoolean());
    }

    public QueueDesign getData(QueueDesign design) {
        int row, row_count;
        EDynArray authTableData = new EDynArray();

        // svm counts only rows with a key, so the stored entries have no gaps: table rows "A", "",
        // "B" land at positions 1 and 2.
        int svm = 0;
        row_count = authViewTable.getRowCount();
        for (row = 0; row < row_count; row++) {
            if (!authViewTable.getIDValueAtAbsolute(row, COL_KEY).isEmpty()) {
                svm += 1;
                // Each entry is the key and the level joined by (char) 251.
                authTableData.set(1, 1, svm, authViewTable.getIDValueAtAbsolute(row, COL_KEY)
                        + (char) 251 + authViewTable.getIDValueAtAbsolute(row, COL_LEVEL));
            }
        }

        // Reset so the edit table's entries also start at position 1, under (1,2).
        svm = 0;
        row_count = authEditTable.getRowCount();
        for (row = 0; row < row_count; row++) {
            if (!authEditTable.getIDValueAtAbsolute(row, COL_KEY).isEmpty()) {
                svm += 1;
                authTableData.set(1, 2, svm, authEditTable.getIDValueAtAbsolute(row, COL_KEY)
                        + (char) 251 + authEditTable.getIDValueAtAbsolute(row, COL_LEVEL));
            }
        }

        //assign QueueDesign file fields
        design.setField(QueueDesign.WIDGET_AUTH_KEYS, authTableData);
        design.setField(QueueDesign.WIDGET_ALL_USERS, allUsers.getValue());

        return design;
    }

    /**
     * Empties both tables and the checkbox without touching keys and levels.
     */
    public void clearDisplay() {
        authViewTable.clearTable();
        authEditTable.clearTable();
        allUsers.setValue("");
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        queueBuilder.markChanged();
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        // Handles edits from both tables; a value that did not change is ignored.
        int row = evt.getRow();
        int col = evt.getColumn();
        String new_val = evt.getNewID();
        String old_val = evt.getOldID();

        if (new_val.equals(old_val)) {
            return;
        }

        // check for duplicate key
        if (col == COL_KEY && !new_val.isEmpty()) {
            // Checks the view table while it is being edited, and otherwise the edit table.
            EclipseTable curTable = authViewTable.isEditing() ? authViewTable : authEditTable;
            for (int i = 0; i < curTable.getRowCount(); i++) {
                // Compares with every other row; the first match restores the old ID and display
                // text and stops, so only one error is shown. Control then still reaches
                // markChanged below.
                if (i != row && new_val.equals(curTable.getIDValueAt(i, COL_KEY))) {
                    String errMsg = String.format("Key '%s' already exists at row %d", new_val, i + 1);
                    queueBuilder.displayError(errMsg);
                    curTable.setIDValueAt(old_val, row, col, false);
                    curTable.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
                    break;
                }
            }
        }
        else if (col == COL_LEVEL) {
            // check for valid level
            String key = "";
            if (authViewTable.isEditing()) {
                key = authViewTable.getIDValueAtAbsolute(row, COL_KEY);
            }
            else {
                key = authEditTable.getIDValueAtAbsolute(row, COL_KEY);
            }
            // Only keys found in keys are range-checked; for any other key the new level is
            // accepted.
            int pos = Tools.locate(key, keys, 1);
            if (pos > 0) {
                String level = levels.get(pos).toString();
                int val = Tools.uniInt(new_val);
                // low and high stay -1 when the key has no levels. With level "1-5", low is 1 and
                // high is 5, so entering 7 is reverted with the message "has levels 1-5".
                int low = -1, high = -1;
                if (!level.isEmpty()) {
                    low = Tools.uniInt(Tools.field(level, "-", 1));
                    high = Tools.uniInt(Tools.field(level, "-", 2));
                }

                // A key without levels rejects any non-empty value; clearing the level cell is
                // always accepted.
                if ((level.isEmpty() && !new_val.isEmpty())
                        || (low > -1 && high > -1 && (val < low || val > high))) {
                    // revert to previous value
                    if (authViewTable.isEditing()) {
                        authViewTable.setValueAtAbsolute(old_val, row, COL_LEVEL, false);
                        authViewTable.selectCellAt(row, col);
                    }
                    else {
                        authEditTable.setValueAtAbsolute(old_val, row, COL_LEVEL, false);
                        authEditTable.selectCellAt(row, col);
                    }
                    if (level.isEmpty()) {
                        queueBuilder.showMessage("Authorization key " + key + " does not have any levels.");
                    }
                    else {
                        queueBuilder.showMessage("Authorization key " + key + " has levels " + level);
                    }
                    // Returning here keeps a rejected level from marking the queue as changed.
                    return;
                }
            }
        }

        queueBuilder.markChanged();
    }

    @Override
    public void tableRowChanged(TableRowEvent evt) {
        // Only row events of type 1 mark the queue changed; every other type is ignored.
        if (evt.getType() == 1) {
            queueBuilder.markChanged();
        }
    }

    public void setTableFocus() {
        // Focus goes to the edit table, not the view table.
        authEditTable.requestFocus();
    }
}
