/*
 * Edits one control record that maps each location to a root path and to a list of
 * release/classpath pairs. The record holds locations in attribute 1 and root paths in attribute
 * 2, with each location's releases and classpaths as subvalues of attributes 3 and 4, all at the
 * shared value position loc_index. frameOpened reads the record, and display fills the inputs and
 * table for the current position. saveLocationMapping writes the table back into the record before
 * the location changes, before filing and before closing. OK writes the record and closes; any
 * other close compares the record with the one read at open and offers to save.
 */
package com.obnedor.remote;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReleaseClasspathMaint extends ContentPane implements InputChangeListener {
    private InputField location_input;
    private InputField root_path_input;
    private EclipseTable table;
    private EButton ok_button;
    private EButton cancel_button;
    private EButton delete_button;
    /**
     * Record as read when the window opened; windowCloseAllowed compares ctrl_rec against it to
     * decide whether to ask about saving.
     */
    private EDynArray orig_rec;
    /**
     * Working record; attributes 1 to 4 hold locations, root paths, releases and classpaths, and
     * one location's data sits at the same value position loc_index in each of them.
     */
    private EDynArray ctrl_rec;

    public ReleaseClasspathMaint() {
        super("Solar Release Classpath Maintenance");
    }

    public void inputValueChanged(InputChangeEvent evt) {
        Object source = evt.getSource();
        if (source == location_input) {
            handleLocationChange(evt);
        } else if (source == root_path_input) {
            // A root path edit goes straight into attribute 2 at the current position, so the
            // table does not need saving here.
            ctrl_rec.set(2, loc_index, evt.getNewID());
        }
    }

    /**
     * Saves the table under the old location first, and if a row is half filled it puts the
     * location field back to its old value and stops. Otherwise it looks up the new location in
     * attribute 1. When locate returns less than 1, the location is set at position -1 and
     * loc_index becomes the value count of attribute 1, which is the last entry.
     */
    private void handleLocationChange(InputChangeEvent evt) {
        if (!saveLocationMapping()) {
            location_input.setValue(evt.getOldID());
            return;
        }
        String new_loc = evt.getNewID();
        loc_index = ctrl_rec.locate(new_loc, 1, 1);
        if (loc_index < 1) {
            ctrl_rec.set(1, -1, new_loc);
            loc_index = ctrl_rec.dcount(1);
        }
        // false keeps the location field as the user entered it instead of rewriting it from the
        // record.
        display(false);
    }

    /**
     * Packs the table rows into a two-attribute array, with releases as subvalues of attribute 1
     * value 1 and classpaths the same way in attribute 2, renumbering as it goes so fully blank
     * rows leave no gap. Rows (R1,cp1), (blank,blank), (R2,cp2) give R1,R2 and cp1,cp2 at
     * subvalues 1 and 2. A row with only one side filled makes it return null.
     */
    private EDynArray getMapForLocation() {
        EDynArray map_data = new EDynArray();
        EDynArray table_data = table.getData();
        int ct = table_data.dcount();
        int index = 1;
        for (int i = 1; i <= ct; i++) {
            String rel = table_data.toString(i, 1, 1);
            String cp = table_data.toString(i, 2, 1);
            if (cp.length() > 0 || rel.length() > 0) {
                if (cp.length() == 0 || rel.length() == 0) {
                    return null;
                }
                map_data.set(1, 1, index, rel);
                map_data.set(2, 1, index, cp);
                index++;
            }
        }
        return map_data;
    }

    /**
     * On a half-filled row it shows an error, leaves ctrl_rec untouched and returns false.
     * Otherwise it replaces the release and classpath lists at loc_index, so it has to run before
     * loc_index moves or the record is written.
     */
    private boolean saveLocationMapping() {
        EDynArray data = getMapForLocation();
        if (data == null) {
            String msg = "There is data missing from the table. Both a release and\n"+
                         "a classpath must be entered.";
            EclipseOptionPane.showErrorMessage("missing_data", this, msg);
            return false;
        }
        ctrl_rec.set(3, loc_index, data.get(1));
        ctrl_rec.set(4, loc_index, data.get(2));
        return true;
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == ok_button) {
            // Filing happens only after the table passes the check, so an incomplete row keeps the
            // window open.
            if (saveLocationMapping()) fileIt();
        } else if (source == cancel_button) {
            closeWindow(false);
        } else if (source == delete_button) {
            String msg = "This will delete the location "+location_input.getID()+" from the control record.";
            int ans = EclipseOptionPane.showConfirmDialog("confirm_delete", this, msg);
            if (ans == EclipseOptionPane.OK_OPTION) deleteLocation();
        }
    }

    /**
     * Removes the current location's value from all four attributes so their positions stay
     * aligned, then shows position 1 and reloads the location field with that location's name.
     */
    private void deleteLocation() {
        ctrl_rec.delete(1, loc_index);
        ctrl_rec.delete(2, loc_index);
        ctrl_rec.delete(3, loc_index);
        ctrl_rec.delete(4, loc_index);
        loc_index = 1;
        display(true);
    }

    private void fileIt() {
        fileItImpl();
        closeWindow(false);
    }

    private void fileItImpl() {
        // Writes the whole working record under CONTROL_ID, including locations added or deleted
        // during the session.
        Tools.writeRecord("CONTROL", CONTROL_ID, ctrl_rec);
    }

    public void frameOpened(EclipseFrameEvent evt) {
        initData();
    }

    /**
     * A missing record becomes an empty array, so a first run starts at position 1 with no
     * locations.
     */
    private void initData() {
        orig_rec = Tools.readControlRecord(CONTROL_ID);
        if (orig_rec == null) orig_rec = new EDynArray();
        ctrl_rec = new EDynArray(orig_rec);
        display(true);
    }

    /**
     * set_location decides whether the location field is reloaded; the root path and the table are
     * always refilled from loc_index.
     */
    private void display(boolean set_location) {
        if (set_location) location_input.setValue(ctrl_rec.toString(1, loc_index));
        root_path_input.setValue(ctrl_rec.toString(2, loc_index));
        setTableData();
    }

    /**
     * Turns subvalue i of attributes 3 and 4 at loc_index into table row i, columns 1 and 2, the
     * reverse of getMapForLocation. The row count comes from the releases in attribute 3.
     */
    private void setTableData() {
        EDynArray data = new EDynArray();
        int num_rels = ctrl_rec.dcount(3, loc_index);
        for (int i=1; i <= num_rels; i++) {
            data.set(i, 1, ctrl_rec.toString(3, loc_index, i));
            data.set(i, 2, ctrl_rec.toString(4, loc_index, i));
        }
        table.setData(data);
    }

    public void initContent() {
        setLayout(new BorderLayout());
        buildInputPanel();
        buildTable();
        buildButtonPanel();
    }

    private void buildInputPanel() {
        location_input = new InputField("location", new Validation("S:VERF.LOC.MAINT", ""), 20, false);
        location_input.addInputChangeListener(this);
        root_path_input = new InputField("root_path", null, 42, true);
        root_path_input.addInputChangeListener(this);
        InputPanel panel = new InputPanel();
        panel.add(new JLabel("Location"), location_input);
        panel.add(new JLabel("Root Path"), root_path_input);
        add(panel, BorderLayout.NORTH);
    }

    private void buildButtonPanel() {
        ok_button = new EButton("ok", "OK", 'O', this);
        cancel_button = new EButton("cancel", "Cancel", 'C', this);
        delete_button = new EButton("delete", "Delete Location", 'D', this);
        JPanel but_panel = new JPanel();
        but_panel.add(ok_button);
        but_panel.add(cancel_button);
        but_panel.add(delete_button);
        add(but_panel, BorderLayout.SOUTH);
    }

    private void buildTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn("Release", null, 10, false, false);
        cols[1] = TableColumnFactory.createInputTableColumn("Classpath", null, 40, false, false);
        table = new EclipseTable(cols, true, false);
        table.setEnterToTabMap();
        table.setGraphEnabled(false);
        add(table.getScrollContainer(), BorderLayout.CENTER);
    }

    /**
     * Blocks closing while a row is incomplete. The table is saved into ctrl_rec first so that the
     * comparison with orig_rec also sees unsaved table edits. An unchanged record closes without
     * asking; Yes writes it, No discards it, and Cancel keeps the window open.
     */
    public boolean windowCloseAllowed() {
        if (!saveLocationMapping()) return false;
        if (orig_rec.equalsEDynArray(ctrl_rec)) return true;
        String msg = "Do you want to save your changes?";
        int ans = EclipseOptionPane.showYesNoCancelDialog("confirm_save", this, msg);
        if (ans == EclipseOptionPane.YES_OPTION) {
            fileItImpl();
            return true;
        } else if (ans == EclipseOptionPane.NO_OPTION) {
            return true;
        } else return false;
    }

    /**
     * 1-based value position of the shown location inside attributes 1 to 4; it starts at the
     * first location.
     */
    private int loc_index = 1;
    private static final String CONTROL_ID = "SOLAR.RELEASE.CLASSPATH";
}
