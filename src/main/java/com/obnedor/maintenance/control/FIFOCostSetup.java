/*
 * Edits a control record holding a default FIFO cost start date (attribute 1) and per-price-line
 * start dates (price lines in attribute 2, dates in 3). buildUI loads the record and the cutoff
 * data from the GET.FIFO.COST.SETUP subroutine and fills the date field and price line table.
 * Edits are checked as they happen: dates by validateDate against the cutoff and today, price
 * lines for duplicates by validateTable. saveImpl runs validateTable again for incomplete rows,
 * asks for a reason for change, then saveData sends the new and old records to JAVA.UPDATE.RECORD.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Provides the FIFO Costing setup fields for FIFO.COST.SETUP control record.
 */
public class FIFOCostSetup extends ControlRecordEditor {
    private static final long serialVersionUID = 1L;

    /**
     * Override to construct UI.
     * {@inheritDoc}
     */
    @Override
    protected JPanel buildUI() {

        // Changes to this field arrive in inputValueChanged(InputChangeEvent).
        startDateField = new DateInput("startDate");
        startDateField.addInputChangeListener(this);

        // If the subroutine call fails, both arrays stay empty, so the field and table start
        // blank.
        EDynArray oldRecord = new EDynArray();
        EDynArray tableArray = new EDynArray();
        try {
            // The subroutine fills four arguments: 0 the record, 1 the PSUB years, 2 the cutoff
            // date ID, 3 its display text.
            EclipseSubroutine sbr = new EclipseSubroutine("GET.FIFO.COST.SETUP", 4);
            sbr.call();
            oldRecord.setValue(sbr.getArg(0));
            // These values are used by validateDate.
            psubYears = Tools.uniInt(sbr.getArg(1));
            cutDateID = Tools.uniInt(sbr.getArg(2));
            cutDateDisp = sbr.getArg(3);
            // Price lines and start dates become attributes 1 and 2 of a temporary array;
            // transposing turns them into one table row per price line.
            tableArray.set(1, oldRecord.get(2));
            tableArray.set(2, oldRecord.get(3));
            tableArray = tableArray.transpose();
        } catch (SessionException ex) {
            // The error is shown to the user and logged, and building the screen carries on.
            String msg = "Error calling GET.FIFO.COST.SETUP";
            String addlInfo = ErrorLogDialog.showDialog(FIFOCostSetup.this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
        // The default start date is attribute 1 of the loaded record.
        startDateField.setID(oldRecord.get(1).toString());

        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn("Price Line", new Validation("PRICE.LINE,1", "MCU"), -1,
                false, false);
        // Column order matches PL_TBL_ID_COL (0) and PL_TBL_DT_COL (1).
        cols[1] = TableColumnFactory.createDateColumn("Start Date", true);

        priceLinesTable = new EclipseTable(cols, true, false, false);
        priceLinesTable.setHelpID("priceLinesTable");
        priceLinesTable.setData(tableArray);
        priceLinesTable.addTableInputChangeListener(this);

        final InputPanel defaultPanel = new InputPanel();
        defaultPanel.add(new ELabel("startDateLbl", "Start Date"), startDateField);
        defaultPanel.setBorder(BorderFactory.createTitledBorder("Default"));

        final JPanel priceLinesPanel = new JPanel(new BorderLayout());
        priceLinesPanel.add(priceLinesTable.getScrollContainer(), BorderLayout.CENTER);
        priceLinesPanel.setBorder(BorderFactory.createTitledBorder("By Price Line"));

        final JPanel panel = new JPanel(new BorderLayout());

        panel.add(defaultPanel, BorderLayout.NORTH);
        panel.add(priceLinesPanel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Returns the current data on screen with which to update the current
     * record.
     * 
     * @return the new data to be saved.
     */
    @Override
    public EDynArray getNewRecord() {
        // Attribute positions match the ones buildUI reads: 1 the default date, 2 the price lines,
        // 3 their dates.
        final EDynArray record = new EDynArray();
        record.set(1, startDateField.getID()); // get first date on panel

        // Attributes 2 and 3 are set to empty first so they exist even when no table row is kept.
        record.set(2, "");
        record.set(3, "");
        EDynArray tableArray = priceLinesTable.getData();
        int lenght = tableArray.dcount();

        int att = 0;
        // Stops one short of the row count, as validateTable does.
        for (int idx = 1; idx < lenght; idx++) {
            String priceLine = tableArray.get(idx, 1, 1).toString();
            String startDate = tableArray.get(idx, 2, 1).toString();
            // Rows with both cells empty are skipped and att only counts kept rows, so with rows
            // (A, d1), (empty, empty), (B, d2), A goes to value 1 and B to value 2.
            if (!priceLine.isEmpty() || !startDate.isEmpty()) {
                att++;
                record.set(2, att, priceLine);
                record.set(3, att, startDate);
            }
        }

        return record;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {

        Object source = evt.getSource();
        String oldID = evt.getOldID();
        String newID = evt.getNewID();
        String oldDisp = evt.getOldDisplayString();

        // An empty date is not checked, so the default date can be cleared.
        if (source.equals(startDateField) && (!newID.isEmpty())) {
            if (!validateDate(newID)) {
                startDateField.setValue(oldID, oldDisp, false); // just set it
                // to the old value
                // without firing
                // events on it
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        String newID = evt.getNewID();
        String oldID = evt.getOldID();

        // Price line edits are checked for duplicates, date edits against the cutoff and today.
        if (col == PL_TBL_ID_COL) {

            // row is passed so validateTable can skip the edited row itself.
            if (!newID.isEmpty() && (!validateTable(newID, row))) {
                priceLinesTable.setValueAtAbsolute(oldID, row, col, false); // just
                // set
                // to
                // the
                // old
                // value
                // without
                // firing
                // events
                // on it
            }

        } else if ((col == PL_TBL_DT_COL)) {
            if ((!newID.isEmpty()) && (!validateDate(newID))) {
                priceLinesTable.setValueAtAbsolute(oldID, row, col, false); // just
                // set
                // to
                // the
                // old
                // value
                // without
                // firing
                // events
                // on it
            }
        }
    }

    /**
     * Provides the save operation implementation.
     * 
     * @return status saved(3), or not saved (0)
     */
    @Override
    protected final int saveImpl() {

        // An empty price line makes validateTable check every row for a price line without a date
        // or a date without a price line.
        if (!validateTable("", 0)) {
            return 0;
        }

        boolean saveResult = false;
        final StringBuffer temp = new StringBuffer();
        // The reason for change entered in the dialog is returned through temp.
        final int ans = EclipseOptionPane.showReasonForChangeDialog("updateRecord", this, false, "", temp, 2);

        // Any answer other than OK leaves saveResult false, so 0 is returned.
        if (ans == EclipseOptionPane.OK_OPTION) {
            String reason = "";
            if (!"".equals(temp.toString())) {
                reason = temp.toString();
            }
            saveResult = saveData(reason);

        }
        if (saveResult) {
            return 3;
        } else {
            return 0;
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------------------------------------

    private boolean saveData(String reason) {
        // Returns false when the update reports an error string or throws.
        boolean status = true;
        String errMsg = "";

        // Argument 3 is not set here; it carries the error string back after the call, and
        // arguments 4 stays unset.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
        // The control ID identifies which record is updated.
        subr.setArg(0, controlID);
        subr.setArg(1, getNewRecord());
        subr.setArg(2, getOldRecord());
        subr.setArg(5, reason);
        subr.setArg(6, "CONTROL"); // record type used for edit logging
        subr.setArg(7, "1"); // do auto-save of Transaction Information

        try {
            // Call the subroutine JAVA.UPDATE.RECORD
            subr.call();

            // If the subroutine returned an error string, show it
            errMsg = subr.getArg(3);

            // An empty error string means the update succeeded.
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("updateError", this, errMsg, "Update Record");
            }

        } catch (Exception e) {
            // Failures are shown, logged and their message used as the error, so the method
            // returns false.
            String msg = "Update Record failed: " + e.getMessage();
            String className = Tools.class.getName();
            String addlInfo = ErrorLogDialog.showDialog(FIFOCostSetup.this, msg, className, e);
            LOGGER.error(msg, e, addlInfo);
            errMsg = e.getMessage();
        }
        if (!errMsg.equals("")) {
            status = false;
        }
        return status;
    }

    /**
     * Dates are compared as integers after Tools.uniInt, so a later date must give a larger
     * number.
     */
    private boolean validateDate(String date) {
        int startDateID = Tools.uniInt(date);

        // With cutDateID at 0, for example when the setup call failed, only the check against
        // today is made.
        if (cutDateID > 0) { // Ignore if date not initialized
            // check against cutoff date and
            // throw an error if necessary.

            if (startDateID <= cutDateID) {
                // The date must be strictly after the cutoff: with cutoff 100, 100 is rejected and
                // 101 passes this step.
                EclipseOptionPane.showErrorMessage("lowerThanCut", this,
                        "Years Sales In PSUB File set to " + psubYears + ". Date must be after " + cutDateDisp + ".");
                return false;
            }
        }
        // check against current date
        final int today = Tools.uniInt(ToolsDateTime.getHostDate());

        // A date equal to the host date is accepted; only later dates fail.
        if (startDateID > today) {
            EclipseOptionPane.showErrorMessage("lowerThanCut", this, "Date must be before or equal today.");
            return false;
        }

        // if everything is fine return true
        return true;

    }

    /**
     * Runs one of two checks: with a non-empty price line it looks for that value in other rows;
     * with an empty one it checks every row for an incomplete pair.
     */
    private boolean validateTable(String newPriceLine, int atRow) {
        // Iterate through each price line row data
        EDynArray tableArray = priceLinesTable.getData();
        int lenght = tableArray.dcount();
        // idx is 1-based, so the cell for line idx is selected at row idx - 1.
        for (int idx = 1; idx < lenght; idx++) {

            String priceLine = tableArray.get(idx, 1, 1).toString();
            String startDate = tableArray.get(idx, 2, 1).toString();
            String errMsg = "";

            if (!(newPriceLine.isEmpty())) {
                // validate if price line already exists
                // Make sure you are not comparing the same row with the new one

                int line = atRow + 1;// get the actual line at pos atRow

                if (priceLine.equals(newPriceLine) && (idx != line)) {
                    errMsg = "Price Line " + priceLine + " already exists at line " + idx;
                    EclipseOptionPane.showErrorMessage("priceLineError", this, errMsg,
                            "Update Record");
                    return false;
                }
            } else {
                // validate missing price line and start date
                if (!priceLine.isEmpty() && startDate.isEmpty()) {
                    // The first incomplete row found stops the check and is reported.
                    errMsg = "Missing Start Date for Price Line " + priceLine;
                    EclipseOptionPane.showErrorMessage("startDateError", this, errMsg,
                            "Update Record");
                    priceLinesTable.selectCellAt(idx - 1, 1);
                    return false;
                } else if (!startDate.isEmpty() && priceLine.isEmpty()) {
                    errMsg = "Missing Price Line at line " + idx;
                    EclipseOptionPane.showErrorMessage("priceLineEmptyError", this, errMsg,
                            "Update Record");
                    priceLinesTable.selectCellAt(idx - 1, 1);
                    return false;
                }
            }
        }

        return true;
    }

    // ----------------------------------------------------------------------------------------------------
    // Member variables.
    // ----------------------------------------------------------------------------------------------------
    private InputField startDateField;
    private EclipseTable priceLinesTable;

    /**
     * Number of PSUB sales years from the setup subroutine, only used in the cutoff message.
     */
    private int psubYears = 0;
    /**
     * Cutoff date ID from the setup subroutine; start dates must be after it.
     */
    private int cutDateID = 0;
    /**
     * Display text of the cutoff date for the error message.
     */
    private String cutDateDisp = "";

    // ----------------------------------------------------------------------------------------------------
    // Static final variables.
    // ----------------------------------------------------------------------------------------------------

    static final int PL_TBL_ID_COL = 0;
    /**
     * PL_TBL_ID_COL and PL_TBL_DT_COL are the price line and start date column indices used to
     * route table edits.
     */
    static final int PL_TBL_DT_COL = 1;

    private static final Logger LOGGER = Logger.getLogger(FIFOCostSetup.class);
    private static final String CLASS_NAME = FIFOCostSetup.class.getName();
}
