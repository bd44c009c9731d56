/*
 * Edits a control record whose attributes hold external payment codes and source names (1 and 2),
 * deposit status codes and descriptions (3 and 4), and the standard and manual default input
 * status IDs (5 and 6). buildUI creates the tabs, which assigns the table and input fields, then
 * loads the two tables from the old record, adding a "P" status row if none exists. Edits, row
 * deletions and status changes set the shared changed flag. While changed is false, getNewRecord
 * returns the old record; once it is set, getNewRecord rebuilds the record from the tables and
 * inputs. saveData validates that rebuilt record before handing new and old records to
 * Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Provides the editor functionality for the EXTERNAL.PAYMENT.SOURCES control
 * record.
 */

public class ExternalPaymentSources extends ControlRecordEditor implements EditabilityVerifier {

    /**
     * While false, getNewRecord hands back the old record instead of reading the tables; saveImpl
     * clears it again after a successful save.
     */
    private boolean changed; // Flag to know if data has changed

    private EclipseTabbedPane tabs;
    /**
     * Columns of the external payment source table; column 0 is the code and column 1 the source
     * name.
     */
    private EclipseTableColumn[] cols;

    /**
     * Columns of the deposit status table; column 0 is the code and column 1 the description.
     */
    private EclipseTableColumn[] statusCols;

    private EclipseTable table;
    private EclipseTable statusTable;

    private InputField manualInput;
    private InputField standardInput;

    public static final String COL_1_NAME = "External Code";
    public static final String COL_2_NAME = "Source Name";
    public static final String COL_1_STABLE = "Deposit Code";
    public static final String COL_2_STABLE = "Deposit Description";

    /**
     * {@inheritDoc}
     */
    @Override
    protected JPanel buildUI() {
        // Only the third tab (index 2) is handled; it is the default input status tab, added last
        // below.
        tabs = new EclipseTabbedPane() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The status fields validate against deposit codes read from the old record, so
                // they are only left editable when the tables match what was saved.
                if (tabs.getSelectedIndex() == 2) { // Selected Default Status Tab

                    manualInput.setEditable(true);
                    standardInput.setEditable(true);

                    EDynArray record = getOldRecord();
                    // Attribute 6 is removed before 5 so the removal of 5 cannot shift the
                    // position that 6 is looked up at.
                    record.delete(6);
                    record.delete(5);

                    // getNewRecord(true) leaves out attributes 5 and 6 too, so only the two tables
                    // are compared.
                    if (!record.toString().equals(getNewRecord(true).toString())) {
                        EclipseOptionPane.showErrorMessage("changedError", ExternalPaymentSources.this,
                                "Changes must be saved first. Please save them and reload the control.");
                        // Any unsaved table edit locks both fields until the user saves and
                        // reloads the control.
                        manualInput.setEditable(false);
                        standardInput.setEditable(false);
                    }
                }
            }
        };

        // External Payment Sources
        tabs.add(createExternalPaymentSourceTab(), "External Payment Sources");
        // Deposit Statuses
        tabs.add(createDepositStatusTab(), "Deposit Statuses");
        // Default Input Status In Queue
        tabs.add(createDefaultInputStatusTab(), "Default Input Status In Queue");

        // Set data
        EDynArray record = getOldRecord();

        /*-------------External Payment Source-------------*/
        EDynArray codes = record.get(1);
        EDynArray sources = record.get(2);

        // Values in attributes 1 and 2 are paired by position; the number of codes decides how
        // many rows are built, so a source without a code is not shown.
        int ct = codes.dcount(1);

        // Builds one table row per position, with the code in column 1 and the source name in
        // column 2.
        EDynArray tableContent = new EDynArray();
        for (int i = 1; i <= ct; i++) {
            tableContent.set(i, 1, codes.get(1, i));
            tableContent.set(i, 2, sources.get(1, i));
        }
        // table was assigned by createExternalPaymentSourceTab above, so the tabs must be built
        // before this point.
        table.setData(tableContent);

        /*-------------Deposit Statuses-------------*/
        EDynArray depositCodes = record.get(3);
        EDynArray depositDesc = record.get(4);

        int ctd = depositCodes.dcount(1);
        EDynArray tableContentStat = new EDynArray();
        boolean statusPExist = false;
        // i is declared outside the loop so that after it ends it holds ctd + 1, the first free
        // row.
        int i;
        for (i = 1; i <= ctd; i++) {
            tableContentStat.set(i, 1, depositCodes.get(1, i));
            tableContentStat.set(i, 2, depositDesc.get(1, i));
            // The code is trimmed, so a stored code with surrounding spaces around P still counts
            // as the required status.
            if (depositCodes.get(1, i).toString().trim().equals("P")) {
                statusPExist = true;
            }
        }
        // Example: with three stored statuses and none equal to P, row 4 becomes P / Processed;
        // with no statuses it becomes row 1.
        if (!statusPExist) {
            tableContentStat.set(i, 1, "P");
            tableContentStat.set(i, 2, "Processed");
            // Marking the record changed makes getNewRecord build from the table, so the added P
            // row is included when saving.
            changed = true;
        }

        statusTable.setData(tableContentStat);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tabs);
        return mainPanel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EDynArray getNewRecord() {
        // Includes the default input status attributes 5 and 6.
        return getNewRecord(false);
    }

    /**
     * Returns a record with data from the different tabs
     * 
     * @param ignoreInputStatuses defines if you need to ignore or not the attributes
     *            related to the "Default Input Status in Queue" tab
     * @return EDynArray with the content of the tables
     */
    public EDynArray getNewRecord(boolean ignoreInputStatuses) {
        // While nothing has changed, this old record (optionally without 5 and 6) is the result.
        EDynArray record = getOldRecord();
        if (ignoreInputStatuses) {
            record.delete(6);
            record.delete(5);
        }
        if (changed) {
            // Attribute positions match the ones buildUI reads: 1 and 2 from the first table, 3
            // and 4 from the second, 5 and 6 from the input fields.
            record = new EDynArray();

            /**-------------External Payment Source-------------*/
            EDynArray tableContent = table.getData().transpose();
            EDynArray codes = tableContent.get(1);
            EDynArray sources = tableContent.get(2);

            int ct = codes.dcount(1);

            // The loop stops one short of the count; for example with ct = 3 only rows 1 and 2 are
            // copied.
            for (int i = 1; i < ct; i++) {

                record.set(1, i, codes.get(1, i, 1));
                record.set(2, i, sources.get(1, i, 1));
            }
            /**-------------Deposit Statuses-------------*/
            tableContent = statusTable.getData().transpose();
            EDynArray depositCodes = tableContent.get(1);
            EDynArray depositDesc = tableContent.get(2);

            ct = depositCodes.dcount(1);

            for (int i = 1; i < ct; i++) {
                record.set(3, i, depositCodes.get(1, i, 1));
                record.set(4, i, depositDesc.get(1, i, 1));
            }
            // Skipped for the tab comparison, which only checks the tables.
            if (!ignoreInputStatuses) {
                /**-------------Default Input Status In Queue-------------*/
                record.set(5, standardInput.getID());
                // The standard status goes to attribute 5 and the manual one to 6, the same
                // positions createDefaultInputStatusTab reads them from.
                record.set(6, manualInput.getID());
            }

        }
        return record;
    }

    /**
     * Checks the data and updates the control record
     * 
     * @return boolean to advise if the process was made or not.
     */
    private boolean saveData() {
        // Validates the same record that is later sent for update, taken from getNewRecord.
        EDynArray record = getNewRecord();

        // Check ExternalPaymentSource table data
        EDynArray codes = record.get(1);
        EDynArray sources = record.get(2);

        int ct = codes.dcount(1);

        int i;
        // i is the 1-based line number shown in messages; the table cell is selected at i - 1
        // because table rows start at 0.
        for (i = 1; i <= ct; i++) {
            String code = codes.get(1, i).toString();
            String src = sources.get(1, i).toString();
            // Only the first missing value stops the save; a missing code takes precedence over a
            // missing name and selects column 0 instead of 1.
            if (code.isEmpty() || src.isEmpty()) {
                String valueMissing = COL_2_NAME;
                int col = 1;
                if (code.isEmpty()) {
                    valueMissing = COL_1_NAME;
                    col = 0;
                }

                EclipseOptionPane.showErrorMessage("MissingValues", this, valueMissing + " missing at line " + i);
                table.selectCellAt(i - 1, col);
                return false;
            } else { // No null value
                // Check codes
                if (!code.isEmpty()) {
                    // A code is rejected if it contains any whitespace character anywhere or is
                    // exactly "0".
                    Pattern pattern = Pattern.compile("\\s");
                    Matcher matcher = pattern.matcher(code);
                    boolean found = matcher.find();
                    if (found || code.equals("0")) {
                        EclipseOptionPane.showErrorMessage("InvalidCode", this, "Invalid code at line " + i);
                        table.selectCellAt(i - 1, 0);
                        return false;
                    }
                }
            }
        }

        // Check DepositStatus table data
        EDynArray depositCodes = record.get(3);
        EDynArray depositDesc = record.get(4);

        boolean statusPExist = false;

        // The deposit status rows follow the same rules as the source rows, plus the check for a P
        // status.
        ct = depositCodes.dcount(1);

        for (i = 1; i <= ct; i++) {
            String depCode = depositCodes.get(1, i).toString();
            String desc = depositDesc.get(1, i).toString();

            if (depCode.isEmpty() || desc.isEmpty()) {
                String valueMissing = COL_2_STABLE;
                int col = 1;
                if (depCode.isEmpty()) {
                    valueMissing = COL_1_STABLE;
                    col = 0;
                }

                EclipseOptionPane.showErrorMessage("MissingValues", this, valueMissing + " missing at line " + i);
                statusTable.selectCellAt(i - 1, col);
                return false;
            } else { // No null value
                // Check codes
                if (!depCode.isEmpty()) {
                    Pattern pattern = Pattern.compile("\\s");
                    Matcher matcher = pattern.matcher(depCode);
                    boolean found = matcher.find();
                    if (found || depCode.equals("0")) {
                        EclipseOptionPane.showErrorMessage("InvalidCode", this, "Invalid code at line " + i);
                        statusTable.selectCellAt(i - 1, 0);
                        return false;
                    }
                }
            }
            if (depCode.trim().equals("P")) {
                statusPExist = true;
            }

        }

        // After the loop i is ct + 1, so the selected cell is the row just after the last status.
        if (!statusPExist) {
            EclipseOptionPane.showErrorMessage("RequiredDepStat", this, "The P Deposit status is required");
            statusTable.selectCellAt(i - 1, 0);

            return false;
        }

        // Both default statuses are required even though they can only be edited while the tables
        // match the saved record.
        if (standardInput.getID().isEmpty()) {
            EclipseOptionPane.showErrorMessage("RequiredStandardStat", this, "Standard Default Input Status is required");
            return false;
        }

        if (manualInput.getID().isEmpty()) {
            EclipseOptionPane.showErrorMessage("RequiredManualStat", this, "Manual Default Input Status is required");
            return false;
        }

        // A result other than the empty string is treated as a failed update.
        String result = Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false,
                true);

        if (!(result.equals(""))) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int saveImpl() {
        // Returns 3 when the data was saved and 0 when validation or the update failed.
        boolean saveResult = saveData();
        if (saveResult) {
            changed = false;
            return 3;
        } else {
            return 0;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object obj = evt.getSource();
        // Only the two default status fields mark the record changed; table edits are handled by
        // the table overload below.
        if (obj.equals(standardInput) || obj.equals(manualInput)) {
            changed = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        int row = e.getRow();
        int col = e.getColumn();
        String oldVal = e.getOldID();
        String newVal = e.getNewID();

        // Nothing is checked or marked changed when the value is the same.
        if (!oldVal.equals(newVal)) {
            // If nothing had changed before, this is the old record, so duplicates are checked
            // against the saved codes; otherwise against the current tables.
            EDynArray record = getNewRecord();

            // Events from any other source are treated as coming from the deposit status table.
            if (e.getSource().equals(table.getModel())) {// External Payment
                // Source table
                EDynArray codes = record.get(1);
                int ct = codes.dcount(1);
                for (int i = 1; i <= ct; i++) {
                    // row is 0-based and i 1-based, so row + 1 skips the edited row itself; both
                    // sides are trimmed before comparing, and the new value is compared with the
                    // codes whichever column was edited.
                    if (i != row + 1 && codes.get(1, i).toString().trim().equals(newVal.trim())) {
                        EclipseOptionPane.showErrorMessage("CodeDuplicated", this,
                                "External Code already exists at line " + i);
                        // Puts the old value back into the cell and reselects it; the message
                        // reports the 1-based line of the existing code.
                        table.setValueAtAbsolute(oldVal, row, col, false);
                        table.selectCellAt(row, col);
                        return;
                    }
                }
                // After a code is entered, selection moves down to the next row.
                if (col == 0) {
                    table.selectCellAt(row + 1, col);
                }
                changed = true;
            } else { // Deposit Status table
                EDynArray depCodes = record.get(3);
                int ct = depCodes.dcount(1);
                for (int i = 1; i <= ct; i++) {
                    if (i != row + 1 && depCodes.get(1, i).toString().trim().equals(newVal.trim())) {
                        EclipseOptionPane.showErrorMessage("DepositDuplicated", this,
                                "Deposit Code already exists at line " + i);
                        statusTable.setValueAtAbsolute(oldVal, row, col, false);
                        statusTable.selectCellAt(row, col);
                        return;
                    }
                }
                if (col == 0) {
                    statusTable.selectCellAt(row + 1, col);
                }

                changed = true;
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean verifyEditability(int row, int col) {

        // Row 0 is always editable; any later row is editable only when both cells of the row
        // above are filled in the table that has focus, for example row 2 needs row 1 complete.
        if (row > 0) {
            if (table.isCurrentFocusOwner()) {
                if (table.getIDValueAtAbsolute(row - 1, 0).equals("")
                        || table.getIDValueAtAbsolute(row - 1, 1).equals("")) {
                    return false;
                }
            } else if (statusTable.isCurrentFocusOwner()) {
                if (statusTable.getIDValueAtAbsolute(row - 1, 0).equals("")
                        || statusTable.getIDValueAtAbsolute(row - 1, 1).equals("")) {
                    return false;
                }
            }
        }
        // Also reached when neither table has focus.
        return true;
    }

    /**
     * Creates the components that belongs to the External Payment Sources tab
     * component
     * 
     * @return JPanel
     */
    private JPanel createExternalPaymentSourceTab() {
        JPanel panel = new JPanel(new BorderLayout());

        // Widths are 10 for the code and 16 for the name.
        cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn(COL_1_NAME, null, 10, false, false);
        cols[1] = TableColumnFactory.createInputTableColumn(COL_2_NAME, null, 16, false, false);

        // Reaches the text field inside the code column editor so key handling can be added to it.
        EclipseInputFieldEditor cr = ((EclipseInputFieldEditor)cols[0].getCellEditor());
        InputField in = ((InputField) cr.getEditor());
        final JTextField field = ((JTextField)in.getEditor().getEditorComponent());

        // Spaces typed into the code are dropped, matching saveData, which rejects codes
        // containing whitespace.
        in.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                if(e.getKeyChar() == ' '){
                    e.consume();
                }
            }
            @Override
            public void keyReleased(KeyEvent e) {
                // Each key release rewrites the text in upper case; the caret is saved and
                // restored because setText moves it.
                int pos = field.getCaretPosition();
                field.setText(field.getText().toUpperCase());
                field.setCaretPosition(pos);
            }
        });

        // Deleting a row marks the record changed so getNewRecord rebuilds from the table without
        // it.
        table = new EclipseTable(cols) {
            @Override
            public void deleteRow(int row) {
                super.deleteRow(row);
                changed = true;
            }
        };
        // Value changes arrive in inputValueChanged(TableInputChangeEvent) and editability checks
        // in verifyEditability.
        table.addTableInputChangeListener(this);
        table.setEditabilityVerifier(this);
        panel.add(table.getScrollContainer());
        return panel;
    }

    /**
     * Creates the components that belongs to the Default Input Status tab
     * component
     * 
     * @return JPanel
     */
    private JPanel createDefaultInputStatusTab() {
        JPanel panel = new JPanel(new BorderLayout());
        InputPanel ip = new InputPanel();

        // Both fields report changes to this editor, which marks the record changed.
        standardInput = new InputField("standardInput", null, -1, false);
        standardInput.addInputChangeListener(this);

        manualInput = new InputField("manualInput", null, -1, false);
        manualInput.addInputChangeListener(this);

        // Reads the saved record, so choices and display text come from saved deposit statuses,
        // not from the table on the second tab.
        EDynArray lastRecord = getOldRecord();

        DataValidation statusValidation = null;

        if (lastRecord != null) {

            // Codes (attribute 3) and descriptions (attribute 4) supply the values both fields
            // accept.
            statusValidation = new DataValidation(lastRecord.get(3), lastRecord.get(4));

            // ///////Initialize the standard field////////
            standardInput.setValidation(statusValidation);
            String id = lastRecord.get(5).toString();
            String display = "";
            // A position above 0 means the saved status ID was found among the codes; its
            // description at the same position in attribute 4 is shown.
            int pos = Tools.locate(id, lastRecord.get(3), 1, 1);
            // If the ID is not among the codes, the field stays empty and saveData will ask for a
            // value.
            if (pos > 0) {
                display = lastRecord.get(4, pos).toString();
                standardInput.setValue(id, display);
            }

            // ///////Initialize the manual field////////
            manualInput.setValidation(statusValidation);
            id = lastRecord.get(6).toString();
            display = "";
            // Same lookup for the manual status stored in attribute 6.
            pos = Tools.locate(id, lastRecord.get(3), 1, 1);
            if (pos > 0) {
                display = lastRecord.get(4, pos).toString();
                manualInput.setValue(id, display);
            }
        }

        ip.add(new ELabel("standardLabel", "Standard"), standardInput);
        ip.add(new ELabel("manualLabel", "Manual"), manualInput);

        panel.add(ip, BorderLayout.NORTH);

        return panel;
    }

    /**
     * Creates the components that belongs to the Deposit Statuses tab component
     * 
     * @return JPanel
     */
    private JPanel createDepositStatusTab() {
        JPanel panel = new JPanel(new BorderLayout());

        statusCols = new EclipseTableColumn[2];
        // Same widths as the source table, but the code editor here gets no key handling for
        // spaces or upper case.
        statusCols[0] = TableColumnFactory.createInputTableColumn(COL_1_STABLE, null, 10, false, false);
        statusCols[1] = TableColumnFactory.createInputTableColumn(COL_2_STABLE, null, 16, false, false);

        // Deleting a row marks the record changed, as in the source table.
        statusTable = new EclipseTable(statusCols) {
            @Override
            public void deleteRow(int row) {
                super.deleteRow(row);
                changed = true;
            }
        };

        // Events go to the same handlers as the source table, which tell the tables apart by the
        // event source.
        statusTable.addTableInputChangeListener(this);
        statusTable.setEditabilityVerifier(this);
        panel.add(statusTable.getScrollContainer());

        return panel;
    }
}
