/*
 * Edits the control record read under "EDI.POVAR.CHECK": the variance creation method in attribute
 * 1, a partial-match flag in attribute 2, days for critical priority in attribute 3, and a table
 * of default assignments stored as parallel lists in attributes 4 to 8. buildUI builds the inputs
 * and table, registers this editor as listener on the method input and on the table, and then
 * calls buildData. buildData loads the record, sets the inputs, and calls fillVarianceTypes to
 * turn the parallel lists into table rows. While editing, one listener enables or disables inputs
 * by creation method, and the table listener rejects rows that repeat another row's variance, P/O
 * and resolve types. getNewRecord reads each column back through getColumnValues, and saveImpl
 * passes that record to Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.PVRAssignToValidation;
import com.obnedor.inputs.ResolutionReasonValidation;
import com.obnedor.inputs.Validatable;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.queues.PVRQueue;
import com.obnedor.queues.ResolveVariancePane;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnDescriptor;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableColumnFactory.TableColumnType;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class EDIPOVarianceMaint extends ControlRecordEditor implements TableInputChangeListener {

    /**
     * Record as loaded by buildData; it feeds the table and is the prior state handed to
     * Tools.updateRecord.
     */
    private EDynArray oldRecord;

    private InputField varianceMethodInp;
    private InputField enable_partial_match;
    private EclipseTable varianceAssignTable;
    private NumberInput daysForCriticalInp;
    /**
     * Filled by fillVarianceTypes with each loaded variance ID, in the order rows were added.
     */
    private EDynArray varianceIDs;

    /**
     * Column layout of the assignment table; pos() is the ordinal, so the order of constants fixes
     * each column's index in the table and in the row arrays built by fillVarianceTypes.
     */
    private static enum Columns implements TableColumnDescriptor {

        VAR_TYPE(TableColumnType.INPUT, "Variance Type", new DataValidation(PVRQueue.VarianceType.values()), false, false, true, -1),
        PO_TYPE(TableColumnType.INPUT, "P/O Type", new DataValidation(PVRQueue.POType.values()), false, false, true, -1),
        RESOLVE_TYPE(TableColumnType.INPUT, "Resolve Type", new DataValidation(ResolveVariancePane.ResolveType.values()), false, false, true, -1),
        ASSIGN_TO(TableColumnType.INPUT, "Assign By Default To", new PVRAssignToValidation(true), false, false, true, -1),
        /**
         * Only this column is multi-line and has a multi-input title and file code; the others get
         * empty strings from the shorter constructor.
         */
        RES_REASON(TableColumnType.INPUT, "Default Resolution Reason", new ResolutionReasonValidation(), false, true, true, -1, "Resolution Reasons", "PVR.RES.TYPES"),
        ;

        private TableColumnType type;
        private String heading;
        private int prefSize;
        /**
         * renderer, decimalPlaces and mrConv are never assigned in this enum, so their getters
         * return null and 0.
         */
        private EclipseCellRenderer renderer;
        private int decimalPlaces;
        private int mrConv;
        private Validation validation;
        private boolean nullsAllowed;
        private boolean multiLine;
        private boolean editable;
        public String fileCode;
        public String multiTitle;

        /**
         * Defaults multiTitle and fileCode to empty strings.
         */
        Columns(TableColumnType type, String heading, Validation validation, boolean nullsAllowed, boolean multiLine, boolean editable, int prefSize) {
            this(type, heading, validation, nullsAllowed, multiLine, editable, prefSize, "", "");
        }

        Columns(TableColumnType type, String heading, Validation validation, boolean nullsAllowed, boolean multiLine, boolean editable, int prefSize, String multiTitle, String fileCode) {
            this.type = type;
            this.heading = heading;
            this.validation = validation;
            this.nullsAllowed = nullsAllowed;
            this.multiLine = multiLine;
            this.editable = editable;
            this.prefSize = prefSize;
            this.multiTitle = multiTitle;
            this.fileCode = fileCode;

        }

        /**
         * Zero-based column index; callers add 1 where a one-based attribute position is needed.
         */
        public int pos() {
            return ordinal();
        }

        public int getPrefSize() {
            return prefSize;
        }

        public TableColumnType getType() {
            return type;
        }

        public boolean isEditable() {
            return editable;
        }

        public boolean isMultiLine() {
            return multiLine;
        }

        public EclipseCellRenderer getRenderer() {
            return renderer;
        }

        public boolean isTotaled() {
            return false;
        }

        public boolean nullsAllowed() {
            return nullsAllowed;
        }

        public int getDecimalPlaces() {
            return decimalPlaces;
        }

        public int getMrConv() {
            return mrConv;
        }

        public Validation getValidation() {
            return validation;
        }

        /**
         * Changes the validation on the enum constant itself, so the change is seen by every table
         * built from these columns.
         */
        public void setValidation(Validation validation) {
            this.validation = validation;
        }

        public String getDisplayName() {
            return heading;
        }

        public String getMultiInputTitle() {
            return multiTitle;
        }

        public String getFileCode() {
            return fileCode;
        }
    }

    /**
     * IDs "1" and "2" are what attribute 1 of the control record holds, and DataValidation offers
     * these two as the method choices.
     */
    public static enum VarianceCreationMethod implements Validatable {
        POS("1", "Purchase Orders"),
        PAYABLES("2", "Payables");

        private String displayName;
        private String id;

        VarianceCreationMethod(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public String getDisplayString() {
            return displayName;
        }

        public String getID() {
            return id;
        }
    }

    @SuppressWarnings({ "serial" })
    @Override
    protected JPanel buildUI() {
        varianceMethodInp = new InputField("CreateVariancesForInput", new DataValidation(VarianceCreationMethod.values()), -1, false);
        // Listening here lets inputValueChanged switch the other inputs on and off when the method
        // changes.
        varianceMethodInp.addInputChangeListener(this);
        enable_partial_match = new InputField("EnablePartialMatchInput", new YNValidation(), -1, false);
        daysForCriticalInp = new NumberInput("maxDaysInput", 0);
        // Swaps in a new ResolutionReasonValidation each time the UI is built, replacing the
        // instance created when the enum was first loaded.
        Columns.RES_REASON.setValidation(new ResolutionReasonValidation());
        // Column descriptors come from Columns.values(), so table order follows the enum order.
        EclipseTableColumn[] cols = TableColumnFactory.parseColumnDescriptors(Columns.values());
        varianceAssignTable = new EclipseTable(cols, true);
        varianceAssignTable.setVisibleRowCount(15);
        varianceAssignTable.setHelpID("varianceAssignTable");
        // Table edits go to inputValueChanged(TableInputChangeEvent) for the duplicate check.
        varianceAssignTable.addTableInputChangeListener(this);

        JPanel mainPanel = new JPanel(new BorderLayout());
        InputPanel panel = new InputPanel();
        panel.add("Create EDI and Manual Variances Only for:", varianceMethodInp);
        panel.add("Create Variances for Directs for Partial Matches", enable_partial_match);
        panel.add("# of Days for Critical Priority in PVR Queue", daysForCriticalInp);
        mainPanel.add(panel, BorderLayout.NORTH);
        mainPanel.add(varianceAssignTable.getScrollContainer(), BorderLayout.CENTER);
        // Runs after the table exists, because fillVarianceTypes adds rows to it.
        buildData();

        this.setTitle("Create PO Variances for EDI Invoices");

        return mainPanel;
    }

    /**
     * Read values from the variance old record and put them into the table
     */
    private void fillVarianceTypes(EclipseTable varianceAssignTable, EDynArray oldRecord) {
        // Get all the different parts from the control record
        EDynArray oldVarianceTypes = oldRecord.raise(4, 1);
        // Attributes 4 to 8 hold, in order, variance type, P/O type, assign-to, resolution reasons
        // and resolve type, all indexed by the same position; attributes 6 to 8 differ from the
        // column order, so both this method and getNewRecord must keep that mapping.
        EDynArray oldPOTypes = oldRecord.raise(5, 1);
        EDynArray oldAssignTos = oldRecord.raise(6, 1);
        EDynArray oldResolutionReasons = oldRecord.raise(7, 1);
        EDynArray oldResolveTypes = oldRecord.raise(8, 1);
        varianceIDs = new EDynArray();
        // Go through each value and place into the row
        for (int pos = 1; pos < oldVarianceTypes.dcount(); pos++) {
            String varianceID = oldVarianceTypes.toString(pos);
            // Positions with a blank variance ID produce no row.
            if (!varianceID.equals("")) {
                PVRQueue.VarianceType varianceType = PVRQueue.VarianceType.findByID(varianceID);
                String assignTo = oldAssignTos.toString(pos);
                String poTypeID = oldPOTypes.toString(pos);
                String resolveTypeID = oldResolveTypes.toString(pos);
                String poTypeDisplayName = "";
                PVRQueue.POType poType = PVRQueue.POType.findByID(poTypeID);
                // An unknown or blank P/O type ID still loads, with an empty display name.
                if (poType != null) {
                    poTypeDisplayName = poType.getDisplayString();
                }
                String resolveTypeDisplayName = "";
                ResolveVariancePane.ResolveType resolveType = ResolveVariancePane.ResolveType.findByID(resolveTypeID);
                if (resolveType != null) {
                    resolveTypeDisplayName = resolveType.getDisplayString();
                }
                EDynArray row = new EDynArray();
                // Each cell gets two entries at the same one-based attribute, the ID first and the
                // display string second; for example VAR_TYPE has pos() 0, so both go in attribute
                // 1.
                row.append(Columns.VAR_TYPE.pos() + 1, varianceID);
                row.append(Columns.VAR_TYPE.pos() + 1, varianceType.getDisplayString());
                row.append(Columns.PO_TYPE.pos() + 1, poTypeID);
                row.append(Columns.PO_TYPE.pos() + 1, poTypeDisplayName);
                row.append(Columns.RESOLVE_TYPE.pos() + 1, resolveTypeID);
                row.append(Columns.RESOLVE_TYPE.pos() + 1, resolveTypeDisplayName);
                row.append(Columns.ASSIGN_TO.pos() + 1, assignTo);
                EDynArray resReasonDisplayNames = new EDynArray();
                // Counts the resolution reason IDs stored at this position, using the delimiter
                // passed to Tools.dcount, so one display name is looked up per ID.
                int totalResolutionReasons = Tools.dcount(oldResolutionReasons.get(pos), '\u00fb');
                for (int res = 1; res <= totalResolutionReasons; res++) {
                    String resReasonID = oldResolutionReasons.raise(pos, 3).toString(res);
                    String resReasonDisplayName = ResolutionReasonValidation.findByID(resReasonID);
                    resReasonDisplayNames.append(resReasonDisplayName);
                }
                // IDs first, displays items next
                row.append(Columns.RES_REASON.pos() + 1, oldResolutionReasons.raise(pos, 1));
                // Display names are lowered so they nest like the ID list appended just before
                // them, keeping the multi-line cell as IDs followed by display names.
                row.append(Columns.RES_REASON.pos() + 1, resReasonDisplayNames.lower(2));
                // The row is lowered one level before being added to the table.
                varianceAssignTable.addRow(row.lower(1));
                varianceIDs.append(varianceID);
            }
        }
        // Delete the last empty row
        varianceAssignTable.deleteRow(varianceAssignTable.getRowCount() - 1);
    }

    @Override
    public EDynArray getNewRecord() {
        EDynArray newRec = new EDynArray();
        // The new record is filled only when Tools.uniBoolean treats the method ID as true;
        // otherwise an empty record is saved.
        boolean enabled = Tools.uniBoolean(varianceMethodInp.getID());
        if (enabled) {
            newRec.set(1, varianceMethodInp.getID());
            newRec.set(2, enable_partial_match.getID());
            newRec.set(3, daysForCriticalInp.getID());
            // Attribute order here must match what fillVarianceTypes reads: ASSIGN_TO goes to 6,
            // RES_REASON to 7 and RESOLVE_TYPE to 8, even though the column order differs.
            newRec.set(4, getColumnValues(Columns.VAR_TYPE.pos()).lower(1));
            newRec.set(5, getColumnValues(Columns.PO_TYPE.pos()).lower(1));
            newRec.set(6, getColumnValues(Columns.ASSIGN_TO.pos()).lower(1));
            newRec.set(7, getColumnValues(Columns.RES_REASON.pos()).lower(1));
            newRec.set(8, getColumnValues(Columns.RESOLVE_TYPE.pos()).lower(1));
        }
        return newRec;
    }

    /**
     * Find all values in a column and return them in an EDynArray
     */
    private EDynArray getColumnValues(int columnIndex) {
        EDynArray values = new EDynArray();
        for (int row = 0; row < varianceAssignTable.getRowCount(); row++) {
            // Table rows are zero-based and the returned array is one-based, so row 0 lands at
            // position 1; only IDs are collected, not display strings.
            values.set(row + 1, varianceAssignTable.getIDValueAt(row, columnIndex));
        }
        return values;
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(varianceMethodInp)) {
            // If the PO option was selected, enable the partial match and disable the days critical
            // and assign table, else disable the partial match and enable the other two
            if (varianceMethodInp.getID().equals(VarianceCreationMethod.POS.getID())) {
                enable_partial_match.setEnabled(true);
                daysForCriticalInp.setEnabled(false);
                varianceAssignTable.setEnabled(false);
            } else {
                daysForCriticalInp.setEnabled(true);
                varianceAssignTable.setEnabled(true);
                // Reset to No before disabling, so a disabled partial-match input never holds Yes.
                enable_partial_match.setID("0");
                enable_partial_match.setDisplayString("No");
                enable_partial_match.setEnabled(false);
            }
        }
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        String varianceType;
        String poType;
        String resolveType;
        int tableCt;

        // Only the three columns that make up a row's key are checked; edits to assign-to or
        // resolution reasons never trigger the duplicate test.
        if (col == Columns.VAR_TYPE.pos() || col == Columns.PO_TYPE.pos() || col == Columns.RESOLVE_TYPE.pos()) {
            tableCt = varianceAssignTable.getRowCount();

            varianceType = varianceAssignTable.getIDValueAtAbsolute(row, Columns.VAR_TYPE.pos());
            poType = varianceAssignTable.getIDValueAtAbsolute(row, Columns.PO_TYPE.pos());
            resolveType = varianceAssignTable.getIDValueAtAbsolute(row, Columns.RESOLVE_TYPE.pos());

            for (int i = 0; i < tableCt; i++) {
                // A row matches only if all three IDs are equal; for example, if row 2 is edited
                // to the same variance, P/O and resolve types as row 0, the test hits at i = 0.
                if (i != row && varianceType.equals(varianceAssignTable.getIDValueAtAbsolute(i, Columns.VAR_TYPE.pos()))
                        && poType.equals(varianceAssignTable.getIDValueAtAbsolute(i, Columns.PO_TYPE.pos()))
                        && resolveType.equals(varianceAssignTable.getIDValueAtAbsolute(i, Columns.RESOLVE_TYPE.pos()))) {
                    EclipseOptionPane.showErrorMessage("duplicateInfo", this, "There should not be duplicate Variance Type, P/O Type and Resolve Type.");
                    // Clears only the cell that was just edited, so the row no longer matches; the
                    // loop then stops at the first duplicate found.
                    varianceAssignTable.setValueAtAbsolute("", row, col, false);
                    break;
                }
            }
        }
    }

    protected void buildData() {
        oldRecord = Tools.readControlRecord("EDI.POVAR.CHECK");
        String enabledCreatePO = oldRecord.get(1).toString();
        boolean enabledPartialMatch = Tools.uniBoolean(oldRecord.get(2).toString());
        // If we create variances for PO's, enable the Partial Match, else disable Partial Match
        if (enabledCreatePO.equals(VarianceCreationMethod.POS.getID())) {
            varianceMethodInp.setID(VarianceCreationMethod.POS.getID());
            varianceMethodInp.setDisplayString(VarianceCreationMethod.POS.getDisplayString());
            if (enabledPartialMatch) {
                enable_partial_match.setID("1");
                enable_partial_match.setDisplayString("Yes");
            } else {
                enable_partial_match.setID("0");
                enable_partial_match.setDisplayString("No");
            }
        } else {
            varianceMethodInp.setID(VarianceCreationMethod.PAYABLES.getID());
            varianceMethodInp.setDisplayString(VarianceCreationMethod.PAYABLES.getDisplayString());
            enable_partial_match.setID("0");
            enable_partial_match.setDisplayString("No");
            enable_partial_match.setEnabled(false);
        }
        // Days are read as the first value of attribute 3 and passed through Tools.uniInt before
        // being shown.
        String maxDays = oldRecord.get(3).raiseString(1);
        daysForCriticalInp.setID("" + Tools.uniInt(maxDays));
        // Rows are filled last, after the header inputs are set.
        fillVarianceTypes(varianceAssignTable, oldRecord);
    }

    /**
     * Save changes to the record to the database
     * @return always 3
     */
    @Override
    protected int saveImpl() {
        // The result of Tools.updateRecord is not checked, so saveImpl returns 3 whatever happens
        // in the update.
        Tools.updateRecord(this, controlID, getNewRecord(),
                oldRecord, false, "", "CONTROL", 1, true);
        return 3;
    }
}
