/*
 * Shows and edits the links from one scheduler event to entities, contacts, trackers, products and
 * vehicles, as a three-column table of type, ID and description. initContent builds the header
 * fields and the table, and frameOpened fills them through the SCHED.DET.LINKS.INIT subroutine.
 * The table reports input changes, row events and editability checks back to this pane. Those
 * callbacks keep a shared changed flag that windowCloseAllowed uses to offer a save. Saving sorts
 * the rows by type into five lists on the event record, and the inner VariableValidation checks
 * each ID against the validation for its row's type.
 */
package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.SchedulerEvent;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.UserCallTrackingValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * One instance acts as menu listener, table input listener, row listener and editability verifier,
 * so every callback runs against the same table and changed flag.
 */
public class ScheduleDetailLinks extends ContentPane implements ActionListener, TableInputChangeListener, EditabilityVerifier, TableRowListener {

    private static final String CLASS_NAME = ScheduleDetailLinks.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Source of the event ID, description and link data shown, and the record that saveData writes
     * the five link fields into.
     */
    protected SchedulerEvent sched_rec;
    protected EclipseTable table;
    protected InputField id_input;
    protected InputField desc_input;
    protected VariableValidation variable_validation;
    /**
     * is_enabled is passed to the table when it is built; changed is set by edits and row events
     * and cleared only by saveData.
     */
    protected boolean is_enabled,changed;

    /**
     * The enabled flag takes effect only when createCenterPanel runs, so it must be given here,
     * before initContent.
     */
    public ScheduleDetailLinks (SchedulerEvent ev,boolean enabled) {
        sched_rec = ev;
        is_enabled =  enabled;
    }

    /**
     * Commands come from both the File menu and the table popup; any command other than Exit or
     * View is ignored.
     */
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit")) closeWindow();
        else if (cmd.equals("View")) viewItem();
    }

    /**
     * ENTITY, PRODUCT and TRACKER ids are prefixed and handed to Tools.viewEditString, so row
     * ENTITY/1234 becomes "CN#1234". CONTACT opens a ContactMaint window, and VEHICLE rows open
     * nothing.
     */
    protected void viewItem() {
        int row = table.getSelectedRow();
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("viewItem(1)",this,"A valid row must be selected.");
            return;
        }
        String type = table.getIDValueAt(row,0);
        String id   = table.getIDValueAt(row,1);
        // Blank rows, or rows with only a type chosen, are rejected with the same message as
        // having no selection.
        if ((type.equals("")) || (id.equals(""))) {
            EclipseOptionPane.showErrorMessage("viewItem(2)",this,"A valid row must be selected.");
            return;
        }
        String xref = "";
        if (type.equals("ENTITY")) {
            xref = "CN#" + id;
            Tools.viewEditString(this,xref,true);
        }
        else if (type.equals("PRODUCT")) {
            xref = "PN#" + id;
            Tools.viewEditString(this,xref,true);
        }
        else if (type.equals("TRACKER")) {
            xref = "AL#" + id;
            Tools.viewEditString(this,xref,true);
        }
        else if (type.equals("CONTACT")) {
            ContactMaint cm = new ContactMaint(id,true);
            EclipseWindowController.createWindow(this,cm);
        }

    }

    /**
     * Answering Yes saves and closes and No closes without saving. Any other answer, such as
     * cancelling the dialog, keeps the window open.
     */
    public boolean windowCloseAllowed() {
        if (changed) {
            int ret = EclipseOptionPane.showSaveDialog(this);
            if (ret == EclipseOptionPane.YES_OPTION) {
                saveData();
                return true;
            }
            else if (ret == EclipseOptionPane.NO_OPTION) {
                return true;
            }
            else return false;
        }
        else return true;
    }

    /**
     * Rows run from 1 to dcount, and rows missing a type or an id are skipped. For example, rows
     * ENTITY/10, CONTACT/7 and ENTITY/12 give entities 10 and 12 in table order, contact 7, and
     * empty lists for the rest.
     */
    protected void saveData() {
        EDynArray data = table.getData();
        int ct = data.dcount();
        String type,id;
        EDynArray cns = new EDynArray();
        EDynArray trks = new EDynArray();
        EDynArray cnts = new EDynArray();
        EDynArray prds = new EDynArray();
        EDynArray vcls = new EDynArray();
        for (int i = 1;i <= ct;i++) {
            type = data.toString(i,1,1);
            id   = data.toString(i,2,1);
            if (type.equals("") || id.equals("")) continue;
            if (type.equals("ENTITY"))
                cns.set(1, 1, -1, id);
            else if (type.equals("PRODUCT"))
                prds.set(1, 1, -1, id);
            else if (type.equals("CONTACT"))
                cnts.set(1, 1, -1, id);
            else if (type.equals("TRACKER"))
                trks.set(1, 1, -1, id);
            else if (type.equals("VEHICLE"))
                vcls.set(1, 1, -1, id);
        }
        // All five fields are replaced, even with empty lists, so a type whose rows were all
        // deleted is cleared on the record.
        sched_rec.setField(SchedulerEvent.LINKS_CONTACTS, cnts);
        sched_rec.setField(SchedulerEvent.LINKS_ENTITIES, cns);
        sched_rec.setField(SchedulerEvent.LINKS_TRACKERS, trks);
        sched_rec.setField(SchedulerEvent.LINKS_PRODUCTS, prds);
        sched_rec.setField(SchedulerEvent.LINKS_VEHICLES, vcls);
        changed = false;
    }

    /**
     * Only row events of type 1 count as a change; other row events leave the flag as it was.
     */
    public void tableRowChanged(TableRowEvent ev) {
        if (ev.getType() == 1) changed = true;
    }

    /**
     * A new ID also becomes the cell's display value and triggers a description lookup. Changing
     * the type blanks the ID and description, because the old ID was checked against the previous
     * type's validation.
     */
    public void inputValueChanged(TableInputChangeEvent  ev) {
        changed = true;
        int row = ev.getRow();
        int col = ev.getColumn();
        if (col == 1) {
            table.setDisplayValueAt(ev.getNewID(),row,col,false);
            getDescription(row);
        }
        else if (col == 0) {
            table.setValueAtAbsolute("",row,1,false);
            table.setValueAtAbsolute("",row,2,false);
        }
    }

    /**
     * The description comes from the record for the row's type. ENTITY, PRODUCT and VEHICLE use
     * field 1 of their file and TRACKER uses field 5 of TRACKING.LOG. CONTACT joins field 3 and
     * field 1 as "field3, field1", so 3="Lee" and 1="Ann" gives "Lee, Ann". An unrecognized type
     * keeps the new empty array.
     */
    protected void getDescription(int row) {
        String type = table.getIDValueAt(row,0);
        String id   = table.getIDValueAt(row,1);
        if (id.equals("")) return;
        EDynArray desc = new EDynArray();
        if (type.equals("ENTITY")) desc = Tools.readRecord(type, id, 1);
        else if (type.equals("PRODUCT")) desc = Tools.readRecord(type, id, 1);
        else if (type.equals("TRACKER")) desc = Tools.readRecord("TRACKING.LOG", id, 5);
        else if (type.equals("CONTACT")) {
            EDynArray tmp = Tools.readRecord("CONTACT",id);
            if (tmp != null) desc = new EDynArray(tmp.toString(3) + ", " + tmp.toString(1));
        }
        else if (type.equals("VEHICLE")) desc = Tools.readRecord("VEHICLE",id,1);
        // A failed read returns null and leaves the existing description in column 2.
        if (desc == null) return;
        table.setValueAtAbsolute(desc.toString(1,1), row, 2, false);
    }

    /**
     * The ID cell stays locked until a type is chosen, so VariableValidation has a type to
     * dispatch on for that row.
     */
    public boolean verifyEditability(int row,int col) {
        if ((col == 1) && (table.getIDValueAt(row,0).equals(""))) return false;
        return true;
    }

    /**
     * Attribute 10 of the event value goes in as argument 0, and argument 1 comes back as the
     * table rows. The header fields and table are filled only after the call returns. On an
     * exception the error dialog's extra text is logged with the exception, and nothing is loaded.
     */
    protected void displayData() {
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("SCHED.DET.LINKS.INIT", 2);
            sbr.setArg(0, sched_rec.getValue().get(10));
            sbr.call();
            EDynArray data = new EDynArray(sbr.getArg(1));
            id_input.setValue(sched_rec.getID());
            desc_input.setValue(sched_rec.getEField(SchedulerEvent.DESCRIPTION).toString(1,1));
            table.setData(data);
        }
        catch (Exception e) {
            String msg = "Error encountered while calling SCHED.DET.LINKS.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Loading waits for the frame to open because the inputs and table only exist once initContent
     * has run.
     */
    public void frameOpened(EclipseFrameEvent ev) {
        displayData();
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Builds a single File menu holding View, a separator and Exit, all reporting to
     * actionPerformed.
     */
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("View", 119, KeyEvent.VK_W, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    /**
     * Has to run before displayData, since it creates id_input, desc_input and table.
     */
    public void initContent() {
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        setTitle("Event Cross Reference");
    }

    /**
     * Both fields are read-only and only display the event being linked.
     */
    protected JPanel createTopPanel() {
        id_input = new InputField("id_input", null, -1, true);
        desc_input = new InputField("desc_input", null, -1, true);
        id_input.setEditable(false);
        desc_input.setEditable(false);
        InputPanel panel = new InputPanel();
        panel.add("Event ID", id_input);
        panel.add("Event Description", desc_input);
        panel.setBorder(BorderFactory.createTitledBorder(""));
        return panel;
    }

    /**
     * The Type column is restricted to the listed types, and the ID column dispatches its
     * validation per row. The popup View item, verifier and listeners are all wired to this pane
     * before the enabled state is applied.
     */
    protected Container createCenterPanel() {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        DataValidation type_validation = new DataValidation(",ENTITY,CONTACT,TRACKER,PRODUCT,VEHICLE");
        variable_validation = new VariableValidation();
        cols[0] = TableColumnFactory.createInputTableColumn("Type", type_validation, 10, false, false, true, 15);
        cols[1] = TableColumnFactory.createInputTableColumn("ID", variable_validation, 10, false, false, true, 10);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Description", false, 75);
        table = new EclipseTable(cols);
        table.setHelpID("ScheduleDataLinksTable");
        EMenuItem[] items = new EMenuItem[1];
        items[0] = new EMenuItem("View");
        items[0].addActionListener(this);
        table.setPopupMenuItems(items);
        table.setEditabilityVerifier(this);
        table.addTableInputChangeListener(this);
        table.setEnterToTabMap();
        table.addTableRowListener(this);
        table.setEnabled(is_enabled);
        return table.getScrollContainer();
    }


    // Validates the ID column using the validation that matches the selected row's type.
    public class VariableValidation extends Validation {

        /**
         * One validator per link type, built once and reused for every ID check.
         */
        protected UserCallTrackingValidation tracker_validation;
        protected ProductValidation product_validation;
        protected Validation contact_validation;
        protected CustomerValidation customer_validation;
        protected Validation vehicle_validation;

        public VariableValidation() {
            // The tracker validation is given the enclosing pane, unlike the other validators.
            tracker_validation = new UserCallTrackingValidation(ScheduleDetailLinks.this);
            product_validation = new ProductValidation();
            contact_validation = new ContactValidation();
            customer_validation = new CustomerValidation();
            vehicle_validation = new Validation("S:VERF.VEHICLE", "");
        }

        /**
         * The type comes from the currently selected row, not from the field being validated, so
         * the edited row must be the selected one. An empty or unknown type returns 0 without
         * checking the word.
         */
        public int validate(InputField field, Object word, boolean help, String mode) {
            String type = table.getIDValueAt(table.getSelectedRow(),0);
            if (type.equals("ENTITY")) {
                return customer_validation.validate(field, word, help, mode);
            }
            else if (type.equals("PRODUCT")) {
                return product_validation.validate(field, word, help, mode);
            }
            else if (type.equals("TRACKER")) {
                return tracker_validation.validate(field, word, help, mode);
            }
            else if (type.equals("CONTACT")) {
                return contact_validation.validate(field, word, help, mode);
            }
            else if (type.equals("VEHICLE")) {
                return vehicle_validation.validate(field, word, help, mode);
            }
            else return 0;
        }
    }

}
