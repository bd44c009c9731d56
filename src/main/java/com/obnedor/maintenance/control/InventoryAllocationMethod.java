/*
 * Builds and runs a control-record editor for inventory allocation. The user picks a branch, an
 * order type and optionally a ship method code, then edits allocation rounds in a ten-column
 * table, the ship vias tied to the ship method code, and a list of branches to copy the setup to.
 * Update runs loadData, which fills the screen from the INV.ALLOC.METH.INIT subroutine, and cell
 * and field edits pass through the two inputValueChanged handlers, which set the shared changed
 * flag. getNewRecord rebuilds newMethods and newShipVias from the tables, and saveImpl checks them
 * in validMethod and sends them with getCopyData to INV.ALLOC.METH.UPDATE without rebuilding them.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * This class represents the Inventory Allocation Method screen.
 * 
 */
public class InventoryAllocationMethod extends ControlRecordEditor implements InputChangeListener {
    /**
     * Header fields that choose the record; a change to any of them goes through checkUpdate
     * before the tables are cleared.
     */
    protected BranchInputField branch;
    protected InputField type;
    protected InputField shipMethodCode;
    protected InputField selectLocation;
    /**
     * Rounds table laid out by the COL_* indexes; copyTable uses the COPY_COL_* indexes and
     * shipTable holds one column of ship vias.
     */
    protected EclipseTable table;
    protected EclipseTable copyTable;
    protected EclipseTable shipTable;
    protected EButton updateButton;
    protected EButton defaultButton;

    @Override
    public void initContent() {
        RowPanel buttonPanel = new RowPanel();

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 5, 2));
        saveButton = new EButton("save", "Save", 'S', this);
        cancelButton = new EButton("cancel", "Cancel", 'C', this);
        logButton = new EButton("log", "View Log", 'L', this);
        defaultButton = new EButton("default", "Default", 'D', this);
        // View-only editors get no Save button; Cancel, View Log and Default are always added.
        if (!viewOnly) {
            buttonPanel.add(saveButton);
        }
        buttonPanel.add(cancelButton);
        buttonPanel.add(logButton);
        buttonPanel.add(defaultButton);
        setLayout(new BorderLayout(5, 5));
        setTitle("Control Record Editor - " + display);
        add(buildUI(), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Create all of the basic GUI widgets on the editor window.
     * 
     * @return The main JPanel.
     */
    @Override
    protected JPanel buildUI() {
        // Branch, Type, Ship Method Code Panel
        branch = new BranchInputField("Branch", -1, false, false, true);
        // The short codes (REPL, SOE, XFER, WOE) are passed first and the long names second; the
        // type handler switches on these short codes.
        type = new InputField("type", new DataValidation(VALID_TYPE_DISPS, VALID_TYPES), -1, true);
        // smcValidation starts empty and is filled by setSMCValidation once a type is chosen.
        shipMethodCode = new InputField("shipMethodCode", smcValidation, -1, true);
        selectLocation = new InputField("selectLocation", null, -1, true);
        updateButton = new EButton("update", "Update", 'U', this);
        branch.setAsInitialIDField(true);
        branch.addInputChangeListener(this);
        type.addInputChangeListener(this);
        shipMethodCode.addInputChangeListener(this);
        // Stays locked until a type other than REPL is chosen in inputValueChanged.
        shipMethodCode.setEditable(false);

        JPanel idpanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        // Branch
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        idpanel.add(Tools.createLabel(branch.getBranchLabel(), 'B', branch), gc);
        gc.gridx = 1;
        gc.weightx = 1.0;
        idpanel.add(branch, gc);
        // Type
        gc.gridx = 2;
        gc.weightx = 0.0;
        idpanel.add(new ELabel("type", "Type"), gc);
        gc.gridx = 3;
        gc.weightx = 1.0;
        idpanel.add(type, gc);
        // Ship Method Code
        gc.gridx = 4;
        gc.weightx = 0.0;
        idpanel.add(new ELabel("shipMethodCode", "Ship Method Code"), gc);
        gc.gridx = 5;
        gc.weightx = 1.0;
        idpanel.add(shipMethodCode, gc);
        // Update Button
        gc.gridx = 6;
        gc.weightx = 0.0;
        idpanel.add(updateButton, gc);

        // Select Location Panel
        JPanel iploc = new InputPanel();
        iploc.add(selectLocation, new ELabel("selectLocation", "Select Location"));
        // The two blank labels fill the second and third grid cells, so Select Location takes one
        // third of the width.
        JPanel slPanel = new JPanel(new GridLayout(1, 3));
        slPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 2, 2));
        slPanel.add(iploc);
        slPanel.add(new ELabel("", " "));
        slPanel.add(new ELabel("", " "));

        // Inventory Allocation Method Panel
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(idpanel, BorderLayout.NORTH);
        topPanel.add(tablePanel(), BorderLayout.CENTER);
        topPanel.add(slPanel, BorderLayout.SOUTH);
        topPanel.setPreferredSize(new Dimension(800, 250));

        // Ship Method and Copy To Branches Panels
        JPanel shipPanel = new JPanel(new BorderLayout());
        shipPanel.setBorder(BorderFactory.createTitledBorder("Ship Method"));
        shipPanel.add(shipTable(), BorderLayout.CENTER);
        JPanel copyPanel = new JPanel(new BorderLayout());
        copyPanel.setBorder(BorderFactory.createTitledBorder("Copy To Branches"));
        copyPanel.add(copyTable(), BorderLayout.CENTER);

        // Bottom Panel
        JPanel bottomPanel = new JPanel(new GridLayout(1, 2));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        bottomPanel.add(shipPanel);
        bottomPanel.add(copyPanel);
        bottomPanel.setPreferredSize(new Dimension(800, 150));

        // A divider at 245 sits just under the top panel's preferred height of 250.
        JSplitPane mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        mainPanel.setDividerLocation(245);
        mainPanel.setDividerSize(8);
        mainPanel.setAutoscrolls(true);
        mainPanel.setTopComponent(topPanel);
        mainPanel.setBottomComponent(bottomPanel);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(mainPanel, BorderLayout.CENTER);
        return panel;
    }

    private Container tablePanel() {
        // Each column is stored at its COL_* index, so those constants must stay 0 to 9 to fit
        // this array of 10.
        EclipseTableColumn[] cols = new EclipseTableColumn[10];
        cols[COL_ROUND] = TableColumnFactory.createInputTableColumn("Round", null, -1, true, false, false, 8, 1, 8);
        cols[COL_QTY_TYPE] = TableColumnFactory.createInputTableColumn("Pick Qty Type", new DataValidation(VALID_PICK_QTYS), -1, true, false);
        cols[COL_ZONE_OPT] = TableColumnFactory.createInputTableColumn("Zone Option", new DataValidation(new EDynArray("I\u00FDE"), new EDynArray(
                "Include\u00FDExclude")), -1, true, false);
        // zoneValidation starts empty and is filled from argument 8 of the load subroutine.
        cols[COL_ZONE] = TableColumnFactory.createInputTableColumn("Zone", zoneValidation, -1, true, true, 1, "Zones", "");
        cols[COL_STATUS] = TableColumnFactory.createInputTableColumn("Status", new DataValidation(VALID_STATUSES, VALID_STATUS_DISPS), -1, true, true,
                -1, "Statuses", "");
        // All five Sort By columns share one sortValidation, which setSortValidation narrows for
        // each cell just before it is edited.
        cols[COL_SORTBY_1] = TableColumnFactory.createInputTableColumn("Sort By 1", sortValidation, -1, true, false);
        cols[COL_SORTBY_2] = TableColumnFactory.createInputTableColumn("Sort By 2", sortValidation, -1, true, false);
        cols[COL_SORTBY_3] = TableColumnFactory.createInputTableColumn("Sort By 3", sortValidation, -1, true, false);
        cols[COL_SORTBY_4] = TableColumnFactory.createInputTableColumn("Sort By 4", sortValidation, -1, true, false);
        cols[COL_SORTBY_5] = TableColumnFactory.createInputTableColumn("Sort By 5", sortValidation, -1, true, false);
        table = new EclipseTable(cols);
        table.addTableInputChangeListener(this);
        table.setEnterToTabMap();
        table.setHelpID("inventoryTable");

        // Renumber the rounds from the changed row down
        table.addTableRowListener(new TableRowListener() {
            @Override
            public void tableRowChanged(TableRowEvent evt) {
                if (evt.getType() == TableRowEvent.ROW_DELETED || evt.getType() == TableRowEvent.ROW_INSERTED) {
                    int rnd = 0;
                    int curRow = evt.getRow();
                    if (curRow > 0) {
                        // Column 0 is COL_ROUND.
                        rnd = Tools.uniInt(table.getIDValueAtAbsolute(curRow - 1, 0)); // Current Round
                    }
                    int cnt = table.getRowCount() - 1;
                    for (int row = curRow; row < cnt; row++) {
                        rnd++;
                        table.setValueAtAbsolute(Integer.valueOf(rnd), row, 0, false);
                    }
                }
            }
        });

        // Editability Verifier
        table.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(int row, int col) {
                if (col == COL_QTY_TYPE) {
                    return true;
                }

                // An empty Pick Qty Type locks every other column of that row, Round included.
                if (table.getIDValueAtAbsolute(row, COL_QTY_TYPE).isEmpty()) { // Don't go to other columns in row until Qty Type is entered.
                    return false;
                }

                // The match is on the header text, so renaming a Sort By column would stop its
                // list from being narrowed.
                if (table.getColumnName(col).toString().startsWith("Sort")) {
                    setSortValidation(row, col);
                }
                return true;
            }
        });
        return table.getScrollContainer();
    }

    /**
     * Starts from the full seven sort codes and names and drops every code already chosen in the
     * row's other Sort By cells, so one sort key cannot appear twice in a row. The code and the
     * name at the same position are removed together, which keeps the two lists aligned. Example:
     * with Qty Asc in Sort By 1 and Exp Dt in Sort By 3, editing Sort By 2 offers the remaining
     * five keys.
     */
    private void setSortValidation(int row, int col) {
        EDynArray ids = new EDynArray(VALID_SORTBYS);
        EDynArray disps = new EDynArray(VALID_SORTBY_DISPS);
        for (int tmpCol = COL_SORTBY_1; tmpCol <= COL_SORTBY_5; tmpCol++) { // Remove previously-selected "Sort By" values.
            if (tmpCol != col) {
                String sortID = table.getIDValueAtAbsolute(row, tmpCol);
                if (!sortID.isEmpty()) {
                    // Positions are 1-based; a result of 1 or more means the code was found.
                    int pos = Tools.locate(sortID, ids, 1, 1);
                    if (pos > 0) {
                        ids.remove(1, pos);
                        disps.remove(1, pos);
                    }
                }
            }
        }
        // This overwrites the shared list, so the list built for the last cell checked applies to
        // all five columns.
        sortValidation.setDataList(ids, disps);
    }

    private Container copyTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        // A cell in this column may name several branches; the handlers split its ID with raise(3)
        // and check each branch.
        cols[COPY_COL_BR] = TableColumnFactory.createBranchColumn("Branch/Territory", true, -1, true, false);
        cols[COPY_COL_TYPE] = TableColumnFactory.createInputTableColumn("Type", new DataValidation(VALID_TYPE_DISPS, VALID_TYPES), -1, false, false);
        // smcCopyValidation builds its list from the selected row's own branch and type, not from
        // the header.
        cols[COPY_COL_SHIP] = TableColumnFactory.createInputTableColumn("Ship Method Code", smcCopyValidation, -1, true, false);
        copyTable = new EclipseTable(cols);
        copyTable.addTableInputChangeListener(this);
        copyTable.setEnterToTabMap();
        copyTable.setHelpID("copyTable");
        // Only the Ship Method Code column is restricted. It needs a header ship method code, and
        // the row needs both a branch and a type.
        copyTable.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(int row, int col) {
                if (col == COPY_COL_SHIP) {
                    if (shipMethodCode.getID().isEmpty()) { // Don't get there if nothing in Ship Method Code box.
                        return false;
                    }
                    if (copyTable.getIDValueAtAbsolute(row, 0).isEmpty() || copyTable.getIDValueAtAbsolute(row, 1).isEmpty()) {
                        return false; // Don't get there without branch and type
                    }
                }
                return true;
            }
        });

        return copyTable.getScrollContainer();
    }

    private Container shipTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        // viaValidation's lookup string is rebuilt from branch and type in inputValueChanged.
        cols[0] = TableColumnFactory.createInputTableColumn("Ship Vias", viaValidation, -1, true, false);
        shipTable = new EclipseTable(cols);
        // Read-only until loadShipVias finds a ship method code.
        shipTable.setEditable(false);
        shipTable.addTableInputChangeListener(this);
        shipTable.setHelpID("shipTable");
        return shipTable.getScrollContainer();
    }

    @Override
    public EDynArray getNewRecord() {
        EDynArray data = new EDynArray();
        // Both setters run here because saveImpl and validMethod use newMethods and newShipVias
        // without rebuilding them.
        setNewMethods();
        setNewShipVias();
        // Only row 0 of the copy table is tested, so copy rows count only when the first one has a
        // branch; in that case, or when the via list differs from the loaded one, the method list
        // itself is not returned.
        if (!copyTable.getIDValueAtAbsolute(0, 0).isEmpty() || !newShipVias.equals(origShipVias)) { // If there are copy to branches or ship via changes,
            data.set(1, "1"); // return "1" as change flag.
        } else {
            data = newMethods;
        }
        return data;
    }

    /**
     * Each row with a Pick Qty Type becomes the next attribute of newMethods, with nine values:
     * qty type, zone option, zones, statuses and the five sort keys. The round number is not
     * stored; a row's order is its attribute position. Example: if rows 0 and 2 are filled and row
     * 1 is blank, they become attributes 1 and 2 with no gap.
     */
    public void setNewMethods() {
        newMethods = new EDynArray();
        int pos = 0;
        int cnt = table.getRowCount();
        for (int row = 0; row < cnt; row++) {
            if (!table.getIDValueAtAbsolute(row, 1).equals("")) { // Skip rows with no Pick Qty defined.
                // Zone and Status cells can hold several entries, and each list is passed through
                // raise(1) before it is stored in one value.
                EDynArray zones = new EDynArray(table.getIDValueAtAbsolute(row, COL_ZONE));
                EDynArray stats = new EDynArray(table.getIDValueAtAbsolute(row, COL_STATUS));
                pos++;
                newMethods.set(pos, 1, table.getIDValueAtAbsolute(row, COL_QTY_TYPE));
                newMethods.set(pos, 2, table.getIDValueAtAbsolute(row, COL_ZONE_OPT));
                newMethods.set(pos, 3, zones.raise(1));
                newMethods.set(pos, 4, stats.raise(1));
                newMethods.set(pos, 5, table.getIDValueAtAbsolute(row, COL_SORTBY_1));
                newMethods.set(pos, 6, table.getIDValueAtAbsolute(row, COL_SORTBY_2));
                newMethods.set(pos, 7, table.getIDValueAtAbsolute(row, COL_SORTBY_3));
                newMethods.set(pos, 8, table.getIDValueAtAbsolute(row, COL_SORTBY_4));
                newMethods.set(pos, 9, table.getIDValueAtAbsolute(row, COL_SORTBY_5));
            }
        }
    }

    /**
     * Fetches the record for the header choice through INV.ALLOC.METH.INIT. Arguments 0 to 2 carry
     * branch, type and ship method code. Arguments 3 to 8 return the control ID, the rounds, the
     * default rounds, the Select Location control ID, its value and the zone list. Any exception
     * clears the tables and shows an error instead of leaving a partly filled screen.
     */
    private void loadData() {
        if (branch.getID().isEmpty()) {
            EclipseOptionPane.showErrorMessage("branchRequired", this, "Branch is required.");
            return;
        }
        if (type.getID().isEmpty()) {
            EclipseOptionPane.showErrorMessage("typeRequired", this, "Type is required.");
        }

        EclipseSubroutine subr = new EclipseSubroutine("INV.ALLOC.METH.INIT", 9);
        try {
            subr.setArg(0, branch.getID());
            subr.setArg(1, type.getID());
            subr.setArg(2, shipMethodCode.getID());
            subr.call();
            // controlID is passed to INV.ALLOC.METH.UPDATE on save and used by viewLog.
            controlID = subr.getArg(3).toString();
            table.setData(new EDynArray(subr.getArg(4)));
            // Kept for the Default button, which copies it into the rounds table.
            dfltControl = new EDynArray(subr.getArg(5));
            // selectLocID is sent back unchanged as argument 2 on save.
            selectLocID = subr.getArg(6).toString();
            selectLocation.setValue(subr.getArg(7));
            zoneValidation.setDataList(new EDynArray(subr.getArg(8)));

            if (table.getIDValueAtAbsolute(0, 0).isEmpty()) { // If Round column is empty, this will set it to 1.
                table.setValueAtAbsolute("1", 0, 0, false);
            }

            // loadShipVias reads smData, which setSMCValidation filled when the type was chosen.
            loadShipVias();
            // Reset last, so the screen counts as unmodified right after a load.
            changed = false;
        } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine INV.ALLOC.METH.INIT.", ex);
            clearDisplay();
            EclipseOptionPane.showErrorMessage("loadError", this, "Unable to load the inventory allocation method.");
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        String newID = evt.getNewID();
        String oldID = evt.getOldID();
        String oldDisp = evt.getOldDisplayString();

        if (src.equals(branch)) {
            if (checkUpdate(src, oldID, oldDisp)) {
                type.setValue("");
                shipMethodCode.setValue("");
                // With no type chosen yet, the ship via lookup is narrowed by branch alone.
                viaValidation.setValidationString("S:VERF.BR.SHIPVIA," + branch.getID()); // Update Ship Via validation
                clearDisplay();
            } else {
                branch.requestFocus();
            }
        } else if (src.equals(type)) {
            if (checkUpdate(src, oldID, oldDisp)) {
                shipMethodCode.setValue("");
                clearDisplay();
                String mode = "";
                String typeID = type.getID();
                // Maps the order type to the mode added to the ship via lookup: SOE to S, XFER to
                // T and WOE to W. REPL and any other type give an empty mode, so the lookup string
                // then ends in a comma.
                switch (typeID) {
                case "SOE":
                    mode = "S";
                    break;
                case "XFER":
                    mode = "T";
                    break;
                case "WOE":
                    mode = "W";
                    break;
                default:
                    break;
                }
                viaValidation.setValidationString("S:VERF.BR.SHIPVIA," + branch.getID() + "," + mode); // Update Ship Via validation
                // This has to follow clearDisplay, which locks the field; REPL leaves it locked
                // and builds no ship method code list.
                if (typeID.equals("REPL")) {
                    shipMethodCode.setEditable(false);
                } else {
                    shipMethodCode.setEditable(true);
                    setSMCValidation();
                }
            } else {
                type.requestFocus();
            }

        } else if (src.equals(shipMethodCode)) {
            if (checkUpdate(src, oldID, oldDisp)) {
                // Picking the New Ship Method Code entry that setSMCValidation puts first opens a
                // prompt; a cancelled or empty prompt leaves the field blank and returns focus to
                // it.
                if (newID.startsWith("New Ship")) {
                    clearDisplay();
                    String newShipMethod = getNewShipMethod(false);
                    shipMethodCode.setValue(newShipMethod);
                    if (!newShipMethod.isEmpty()) {
                        // A newly entered code counts as an unsaved change.
                        changed = true;
                    } else {
                        shipMethodCode.requestFocus();
                    }
                } else {
                    clearDisplay();
                }
            } else {
                shipMethodCode.requestFocus();
            }
        }
    }

    /**
     * If data has changed, checks with user to see if any updates should be made before proceeding with main selection.
     * 
     * @param src Object which had user's data entry
     * @param oldID Old ID value
     * @param oldDisplay Old Display String value
     * @return true if OK to proceed; false if not.
     */
    private boolean checkUpdate(Object src, String oldID, String oldDisplay) {
        // Before the save dialog, the edited field is set back to its old ID and display, so Yes
        // saves the record that was on screen. Afterwards branch gets its captured value back. The
        // fields after the changed one get an empty value, which the caller clears anyway.
        // Example: a type change restores branch and type and empties the ship method code.
        if (changed) {
            EDynArray saveBranch = new EDynArray(branch.getValue());
            EDynArray saveType = new EDynArray();
            EDynArray saveShip = new EDynArray();

            if (src.equals(branch)) {
                branch.setID(oldID); // temporarily set original values before showSaveDialog() is called
                branch.setDisplayString(oldDisplay);
            } else if (src.equals(type)) {
                saveType = type.getValue();
                type.setID(oldID);
                type.setDisplayString(oldDisplay);
            } else if (src.equals(shipMethodCode)) {
                saveType = type.getValue();
                saveShip = shipMethodCode.getValue();
                shipMethodCode.setID(oldID);
                shipMethodCode.setDisplayString(oldDisplay);
            }

            int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
            if (ans == EclipseOptionPane.YES_OPTION) { // "Yes"
                tryUpdate();
            }
            // On Cancel nothing is restored, so the edited field keeps its old value and the
            // screen stays on the record with unsaved edits.
            if (ans == EclipseOptionPane.CANCEL_OPTION) { // "Cancel"
                return false;
            }

            branch.setValue(saveBranch); // Reset original values before proceeding
            type.setValue(saveType);
            shipMethodCode.setValue(saveShip);
        }

        return true;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        Object src = evt.getSource();
        int col = evt.getColumn();
        int row = evt.getRow();
        String newID = evt.getNewID();
        String newDisplay = evt.getNewDisplayString();

        if (src.equals(table.getModel())) { // Inventory Allocation Method Models
            if (col == COL_QTY_TYPE) { // 1
                if (!newID.equals("") && table.getIDValueAtAbsolute(row, 0).isEmpty()) {
                    // A new Pick Qty Type on a row with no round gets the row's 1-based position;
                    // row 2, for example, gets round 3.
                    int rnd = row + 1;
                    table.setValueAtAbsolute(Integer.valueOf(rnd), row, COL_ROUND, false);
                }
            }
        } else if (src.equals(copyTable.getModel())) { // Branches-to-be-Copied Model
            if (col == COPY_COL_BR) { // 0
                // Checks run only once a header ship method code exists. Every branch named in the
                // cell must allow each ship via in the ship table.
                if (!newID.isEmpty() && !shipMethodCode.getID().isEmpty()) {
                    // The cell can name several branches; raise(3) turns its ID into a list that
                    // dcount counts.
                    EDynArray branches = new EDynArray(copyTable.getIDValueAtAbsolute(row, 0)).raise(3);
                    int brCnt = branches.dcount();
                    setNewShipVias();
                    int viaCnt = newShipVias.dcount();
                    if (viaCnt < 1) { // check for new Ship Vias
                        EclipseOptionPane.showErrorMessage("shipViaRequired", this, "Enter Ship Vias prior to setting up copy information.");
                        shipTable.requestFocus();
                        return;
                    }
                    String errorMsg = "";
                    for (int x = 1; x <= brCnt; x++) {
                        String invalidVias = "";
                        String br = branches.get(x).toString();
                        // Field 18 of the branch's TERRITORY record is the list each via is looked
                        // up in.
                        EDynArray brVias = Tools.readRecord("TERRITORY", br, 18);
                        for (int y = 1; y <= viaCnt; y++) {
                            String via = newShipVias.get(y).toString();
                            if (Tools.locate(via, brVias, 1, 1) < 0) {
                                if (!invalidVias.isEmpty()) {
                                    invalidVias = invalidVias + ", ";
                                }
                                invalidVias = invalidVias + via;
                            }
                        }
                        if (!invalidVias.isEmpty()) {
                            errorMsg = "The following Ship Vias are not valid for Branch " + br + ": \n" + invalidVias;
                            // Stops at the first branch with a missing via, so only that branch is
                            // reported.
                            break;
                        }
                    }
                    if (!errorMsg.isEmpty()) {
                        EclipseOptionPane.showErrorMessage("invalidShipVia", this, errorMsg);
                        // Joins the old ID and old display string with a separator, so one call
                        // gives the cell back its earlier value.
                        String oldValue = evt.getOldID() + "\u00fc" + evt.getOldDisplayString();
                        copyTable.setValueAtAbsolute(oldValue, row, COPY_COL_BR, false);
                        copyTable.selectCellAt(row, COPY_COL_BR);
                        return;
                    }
                    // A changed branch clears the row's ship method code, whose list depends on
                    // the branch and type.
                    copyTable.setValueAtAbsolute("", row, COPY_COL_SHIP, false);
                }
            } else if (col == COPY_COL_TYPE) { // 1
                // Tests the cell value, not its ID, for a branch.
                if (copyTable.getValueAtAbsolute(row, COPY_COL_BR).toString().equals("")) { // check for valid Branch entry
                    EclipseOptionPane.showErrorMessage("CopyToBranchRequired", this, "Enter Copy To Branch prior to setting up Type information.");
                    copyTable.setValueAtAbsolute("", row, 1, false);
                    copyTable.selectCellAt(row, COPY_COL_BR);
                    return;
                }

                EDynArray branches = new EDynArray(copyTable.getIDValueAtAbsolute(row, COPY_COL_BR)).raise(3);
                int brCnt = branches.dcount();
                setNewShipVias();
                int viaCnt = newShipVias.dcount();
                if (viaCnt < 1) {
                    EclipseOptionPane.showErrorMessage("shipViaRequired", this, "Enter Ship Vias prior to setting up copy information.");
                    shipTable.requestFocus();
                    return;
                }
                String errorMsg = "";
                for (int x = 1; x <= brCnt; x++) {
                    String invalidVias = "";
                    for (int y = 1; y <= viaCnt; y++) {
                        String via = newShipVias.get(y).toString();
                        String mode = "";
                        boolean isExcluded = false;
                        switch (newID) {
                        case "SOE":
                            mode = "S";
                            break;
                        case "XFER":
                            mode = "T";
                            break;
                        case "WOE":
                            mode = "W";
                            break;
                        default:
                            break;
                        }

                        // For each via, SVIA.EXCL.FROM.MODE receives the via and the mode and
                        // returns in argument 2 whether the via is excluded. A failed call is
                        // logged and the via is treated as not excluded.
                        EclipseSubroutine subr = new EclipseSubroutine("SVIA.EXCL.FROM.MODE", 3);
                        subr.setArg(0, via);
                        subr.setArg(1, mode);
                        try {
                            subr.call();
                            isExcluded = Tools.uniBoolean(subr.getArg(2));
                        } catch (Exception e) {
                            LOGGER.error("Failed to complete call to subroutine SVIA.EXCL.FROM.MODE.", e);
                        }

                        if (isExcluded) {
                            if (!invalidVias.isEmpty()) {
                                invalidVias = invalidVias + ", ";
                            }
                            invalidVias = invalidVias + via;
                        }
                    }
                    if (!invalidVias.isEmpty()) {
                        // newDisplay is the type's display text taken from the event.
                        errorMsg = "The following Ship Vias are excluded for " + newDisplay + ": \n" + invalidVias;
                        break;
                    }
                }
                if (!errorMsg.isEmpty()) {
                    EclipseOptionPane.showErrorMessage("invalidShipVia", this, errorMsg);
                    String oldValue = evt.getOldID() + "\u00fc" + evt.getOldDisplayString();
                    copyTable.setValueAtAbsolute(oldValue, row, COPY_COL_TYPE, false);
                    copyTable.selectCellAt(row, COPY_COL_TYPE);
                    return;
                }
                // Once the check passes, the ship method code is cleared and the cursor moves
                // there, because that cell's list depends on the type just set.
                copyTable.setValueAtAbsolute("", row, COPY_COL_SHIP, false);
                copyTable.selectCellAt(row, COPY_COL_SHIP);

            } else if (col == COPY_COL_SHIP) {
                if (evt.getNewID().startsWith("New Ship")) {
                    // true skips the duplicate check against the header's code list, which belongs
                    // to another branch and type.
                    String newShipMethod = getNewShipMethod(true);
                    copyTable.setValueAtAbsolute(newShipMethod, row, COPY_COL_SHIP, false);
                    if (newShipMethod.isEmpty()) {
                        copyTable.selectCellAt(row, COPY_COL_SHIP);
                    }
                }
            }

        }
        changed = true;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();

        if (src == updateButton) {
            // Update needs both header values; loadData then fills the screen.
            if (!branch.getID().isEmpty() && !type.getID().isEmpty()) {
                loadData();
                table.requestFocus();
            } else {
                EclipseOptionPane.showErrorMessage("updateError", this, "A branch and type are required.");
            }
        } else if (src == defaultButton) { // Default
            // dfltControl comes from the last load; before any load it is empty, and the rounds
            // table is then emptied.
            table.setData(dfltControl);
        } else if (src == logButton) {
            viewLog();
        } else { // Handle Save and Cancel
            super.actionPerformed(evt);
        }
    }

    /**
     * Reads every control record matching INV.ALLOC.<type>.MC* for the branch and keeps them in
     * smData for loadShipVias. Field 2 of each entry is its ship method code. Each code is added
     * once, at the position locate returns, and New Ship Method Code is put first. Example:
     * entries with codes B, A, B give New Ship Method Code plus A and B once each.
     */
    public void setSMCValidation() {
        // The branch display string, not its ID, is the lookup key.
        String br = branch.getDisplayString();
        String id = "INV.ALLOC." + type.getID() + ".MC*";
        smData = Tools.readControlRecord(br, id, false);

        EDynArray validSMCodes = new EDynArray("");
        int cnt = smData.dcount();
        for (int x = 1; x <= cnt; x++) {
            String smc = smData.get(x).toString();
            String cd = Tools.field(smc, SMC_DELIM, 2).trim();
            // A result below 1 means the code is not there yet, and its negation is where it is
            // inserted, keeping the order named by AL.
            int pos = Tools.locate(cd, validSMCodes, 1, 1, "AL");
            if (pos < 1) {
                validSMCodes.insert(1, -pos, cd);
            }
        }
        validSMCodes.insert(1, 1, "New Ship Method Code");
        smcValidation.setDataList(validSMCodes);
    }

    /**
     * Collects field 1, the ship via, of every smData entry whose field 2 equals the chosen ship
     * method code, in smData order. The result is shown and also kept in origShipVias, which
     * getNewRecord compares with newShipVias to spot via changes.
     */
    public void loadShipVias() {
        origShipVias = new EDynArray("");
        String smthCode = shipMethodCode.getID();
        if (smthCode.isEmpty()) {
            // With no ship method code the vias cannot be edited and the table is emptied.
            shipTable.setEditable(false);
        } else {
            shipTable.setEditable(true);
            int cnt = smData.dcount();
            for (int x = 1; x <= cnt; x++) { // Build ships vias dynamic array of existing ship vias
                String smc = smData.get(x).toString();
                String cd = Tools.field(smc, SMC_DELIM, 2).trim();
                if (cd.equals(smthCode)) {
                    String svia = Tools.field(smc, SMC_DELIM, 1).trim();
                    origShipVias.append(svia);
                }
            }
        }
        shipTable.setData(origShipVias);
    }

    @Override
    protected int saveImpl() {
        if (validMethod()) {
            // call subroutine to update control file
            try {
                EclipseSubroutine sub = new EclipseSubroutine("INV.ALLOC.METH.UPDATE", 7);
                sub.setArg(0, controlID);
                sub.setArg(1, newMethods);
                sub.setArg(2, selectLocID);
                sub.setArg(3, selectLocation.getID());
                sub.setArg(4, shipMethodCode.getID());
                sub.setArg(5, newShipVias);
                sub.setArg(6, getCopyData());
                sub.call();
                branch.setValue(""); // reset fields
                type.setValue("");
                shipMethodCode.setValue("");
                clearDisplay();
                branch.requestFocus();
            } catch (SessionException e) {
                LOGGER.error("cannot update control record", e);
                EclipseOptionPane.showErrorMessage("updateError", this, "Unable to update the control record.");
            }
        }

        return 0;
    }

    /**
     * Checks each row with a Pick Qty Type in this order: zone option without zones, zones without
     * an option, empty status, empty Sort By 1. Only the first problem in a row is reported, with
     * the cursor on the bad cell and the round number in the message, and checking stops at the
     * first bad row. A ship method code then needs at least one via in newShipVias as last built
     * by setNewShipVias.
     */
    public boolean validMethod() {
        int cnt = table.getRowCount();
        for (int row = 0; row < cnt; row++) {
            if (!table.getIDValueAtAbsolute(row, COL_QTY_TYPE).equals("")) { // Is there a Pick Qty Type there?
                String errorMsg = "";
                if (!table.getIDValueAtAbsolute(row, COL_ZONE_OPT).equals("") && table.getIDValueAtAbsolute(row, COL_ZONE).equals("")) { // Is Zone
                                                                                                                                       // option
                                                                                                                                       // entered
                                                                                                                                       // w/o
                                                                                                                                       // Zone?
                    errorMsg = "Zone option selected without any zones.";
                    table.selectCellAt(row, COL_ZONE);
                } else if (table.getIDValueAtAbsolute(row, COL_ZONE_OPT).equals("") && !table.getIDValueAtAbsolute(row, COL_ZONE).equals("")) { // Zone
                                                                                                                                                // Specified
                                                                                                                                                // without
                                                                                                                                                // Option?
                    errorMsg = "Zones selected withoud a zone option.";
                    table.selectCellAt(row, COL_ZONE_OPT);
                } else if (table.getIDValueAtAbsolute(row, COL_STATUS).equals("")) { // Status is blank?
                    errorMsg = "Status nust be defined.";
                    table.selectCellAt(row, COL_STATUS);
                } else if (table.getIDValueAtAbsolute(row, COL_SORTBY_1).equals("")) { // First Sort field is blank?
                    errorMsg = "Sort By 1 must be defined.";
                    table.selectCellAt(row, COL_SORTBY_1);
                }
                if (!errorMsg.isEmpty()) {
                    EclipseOptionPane.showErrorMessage("zoneOptionError", this, "Round " + table.getIDValueAtAbsolute(row, COL_ROUND) + ":  " + errorMsg);
                    return false;
                }
            }
        }
        if (!shipMethodCode.getID().isEmpty() && newShipVias.dcount() < 1) { // Is ship method specified w/o Ship vias?
            EclipseOptionPane.showErrorMessage("shipViaRequired", this, "A Ship Via is required.");
            shipTable.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Empties Select Location and the three tables but leaves the header values alone. It also
     * locks the ship method code field and clears changed, so callers that need the field editable
     * must unlock it afterwards.
     */
    public void clearDisplay() {
        selectLocation.setValue("");
        table.setData(new EDynArray());
        copyTable.setData(new EDynArray());
        shipTable.setData(new EDynArray());
        shipMethodCode.setEditable(false);
        changed = false;
    }

    /**
     * Unlike newMethods, this is laid out by column: attribute 1 holds branches, 2 types and 3
     * ship method codes, and value n comes from the nth copy row that has a branch. Rows without a
     * branch are skipped, so the value positions stay packed.
     */
    public EDynArray getCopyData() {
        EDynArray data = new EDynArray();
        int pos = 0;
        int cnt = copyTable.getRowCount();
        for (int row = 0; row < cnt; row++) {
            String br = copyTable.getIDValueAtAbsolute(row, COPY_COL_BR).toString();
            if (!br.equals("")) {
                pos++;
                data.set(1, pos, br);
                data.set(2, pos, copyTable.getIDValueAtAbsolute(row, 1));
                data.set(3, pos, copyTable.getIDValueAtAbsolute(row, COPY_COL_SHIP));
            }
        }
        return data;
    }

    /**
     * Keeps non-empty vias in table order and drops repeats. Example: A, blank, B, A gives A then
     * B.
     */
    public void setNewShipVias() {
        newShipVias = new EDynArray();
        int pos = 0;
        int cnt = shipTable.getRowCount();
        for (int row = 0; row < cnt; row++) {
            String via = shipTable.getIDValueAtAbsolute(row, 0);
            // A result below 1 means the via is not yet in the list.
            if (!via.isEmpty() && Tools.locate(via, newShipVias, 1) < 1) {
                pos++;
                newShipVias.set(pos, via);
            }
        }
    }

    /*
     * Gets New Ship Method Name from user and returns it. copyShip identifies call as being from the copy method table.
     */
    protected String getNewShipMethod(boolean copyShip) {
        // Needs the header branch and type even when called for a copy row.
        if (branch.getID().isEmpty() || type.getID().isEmpty()) { // Check for valid entry in branch and type fields
            EclipseOptionPane.showErrorMessage("branchTypeRequired", this, "First enter a branch and type.");
            return "";
        }

        String newShipMethod = "";
        String errorMsg = "";
        InputPanel ip = new InputPanel();
        InputField prompt = new InputField("newShipMethodCode", new Validation("", "MCU"), -1, false);
        ip.add("New Ship Method Code", prompt);
        // The dialog repeats while the prompt is empty. Cancel or an empty entry ends the loop
        // with an empty result, and a rejected entry clears the prompt so the dialog shows again.
        // A code that passes every check is returned at once.
        while (prompt.getID().toString().trim().isEmpty()) {
            int ret = EclipseOptionPane.showConfirmDialog("confirm", this, ip, getTitle(), javax.swing.JOptionPane.OK_CANCEL_OPTION);
            newShipMethod = prompt.getID().toString().trim();
            if (ret != EclipseOptionPane.OK_OPTION || newShipMethod.isEmpty()) {
                break;
            }

            /* Error-check New Ship Method Code entry */
            errorMsg = "";
            // The existing codes are those in smcValidation, which setSMCValidation filled for the
            // header branch and type.
            EDynArray validSMCodes = new EDynArray(smcValidation.getDisplayList());
            int pos = Tools.locate(newShipMethod, validSMCodes, 1, 1);
            if (pos > 0 && !copyShip) {// Is it already SMC?
                errorMsg = newShipMethod + " is already a Ship Method Code.";
            } else if (newShipMethod.contains(" ")) { // no spaces allowed
                errorMsg = "Spaces Not Allowed.";
            } else if (newShipMethod.contains("~")) { // no tildes allowed
                errorMsg = "Tilde Not Allowed.";
            } else if (newShipMethod.contains("*")) { // no asterisks allowed
                errorMsg = "Asterisk Not Allowed.";
            } else {
                return newShipMethod;
            }

            if (!errorMsg.isEmpty()) {
                EclipseOptionPane.showErrorMessage("shipMethodError", this, errorMsg);
                prompt.setValue("");
                newShipMethod = "";
            }
        }
        return newShipMethod;
    }

    @Override
    protected void viewLog() {
        // Opens the maintenance log for controlID under CONTROL.BR.
        MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR", controlID, cmpRec.get(1).toString());
        EclipseWindowController.showDialog(this, maintLog, true);
    }

    @Override
    public boolean windowCloseAllowed() {
        // Unsaved edits bring up a save prompt. Closing is refused on Cancel or when tryUpdate
        // returns 0, and allowed on No or when nothing changed.
        if (!view_only) {
            if (changed) {
                int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
                if (ans == EclipseOptionPane.YES_OPTION) {
                    if (tryUpdate() == 0) {
                        return false;
                    }
                } else if (ans == EclipseOptionPane.CANCEL_OPTION) {
                    return false;
                }
            } // else no save necessary
        }
        return true;
    }

    /**
     * Rebuilds its code list on every validate from the copy table's selected row, so each row
     * offers the codes for its own branch and type; with either one missing, no codes are added.
     * The list is built the same way as in setSMCValidation but is not cached in smData.
     */
    public class smcCopyValidation extends DataValidation {
        public smcCopyValidation() {
            super("");
        }

        @Override
        public int validate(InputField field, Object word, boolean help, String validation_mode) {
            EDynArray validSMCodes = new EDynArray("");

            int row = copyTable.getSelectedRow();
            String br = copyTable.getIDValueAtAbsolute(row, 0);
            String type = copyTable.getIDValueAtAbsolute(row, 1);
            if (!br.isEmpty() && !type.isEmpty()) {
                EDynArray data = Tools.readControlRecord(br, "INV.ALLOC." + type + ".MC*", false);
                int cnt = data.dcount();
                for (int x = 1; x <= cnt; x++) {
                    String smc = data.get(x).toString();
                    String cd = Tools.field(smc, SMC_DELIM, 2).trim();
                    int pos = Tools.locate(cd, validSMCodes, 1, 1, "AL");
                    if (pos < 1) {
                        validSMCodes.insert(1, -pos, cd);
                    }
                }
                validSMCodes.insert(1, 1, "New Ship Method Code");
            }
            super.setDataList(validSMCodes);
            return super.validate(field, word, help, validation_mode);
        }
    }

    /**
     * Filled by loadData and sent back unchanged on save.
     */
    protected String selectLocID = ""; // control ID for Select Location method
    protected String smcDelim = "";
    /**
     * Control-record entries for the header branch and type, set by setSMCValidation and read by
     * loadShipVias.
     */
    protected EDynArray smData = new EDynArray();
    /**
     * Built by setNewMethods; saveImpl sends it as it stands.
     */
    protected EDynArray newMethods = new EDynArray();
    protected EDynArray dfltControl = new EDynArray(); // Default Control Record
    /**
     * newShipVias is rebuilt from the ship table, and origShipVias is the list loaded for the ship
     * method code; when they differ, getNewRecord reports a change.
     */
    protected EDynArray newShipVias = new EDynArray();
    protected EDynArray origShipVias = new EDynArray();
    protected DataValidation smcValidation = new DataValidation();
    protected Validation smcCopyValidation = new smcCopyValidation();
    protected DataValidation zoneValidation = new DataValidation();
    /**
     * Shared by all five Sort By columns and narrowed for each cell by setSortValidation.
     */
    protected DataValidation sortValidation = new DataValidation();
    /**
     * Its lookup string is replaced with the branch and mode whenever the header branch or type
     * changes.
     */
    protected Validation viaValidation = new Validation("S:VERF.BR.SHIPVIA", "MCU");
    /**
     * Set by table edits and by new ship method codes, and cleared by loadData and clearDisplay;
     * checkUpdate and windowCloseAllowed offer to save while it is set.
     */
    protected boolean changed = false;
    /**
     * VALID_TYPES holds the long names, and VALID_TYPE_DISPS holds the short codes that the
     * handlers switch on.
     */
    public static final EDynArray VALID_TYPES = new EDynArray("Replenishment\u00FDSales Order\u00FDTransfer\u00FDWork Order");
    public static final EDynArray VALID_TYPE_DISPS = new EDynArray("REPL\u00FDSOE\u00FDXFER\u00FDWOE");
    public static final EDynArray VALID_PICK_QTYS = new EDynArray("Exact Quantity\u00FDSingle Pick\u00FDMultiple Picks\u00FDSelect Location");
    public static final EDynArray VALID_STATUSES = new EDynArray("F\u00FDP\u00FDS\u00FDR\u00FDB");
    public static final EDynArray VALID_STATUS_DISPS = new EDynArray("Floating\u00FDPrimary\u00FDSecondary\u00FDRemnant\u00FDBlank");
    /**
     * The codes and display names must keep the same length and order, because setSortValidation
     * removes both at the same position.
     */
    public static final EDynArray VALID_SORTBYS = new EDynArray("Qty Asc\u00FDQty Des\u00FDExp Dt\u00FDRcvd Dt\u00FDStatus\u00FDUoM\u00FDUoM Des");
    public static final EDynArray VALID_SORTBY_DISPS = new EDynArray(
            "Qty Ascending\u00FDQty Descending\u00FDExpiration Date\u00FDReceived Date\u00FDStatus\u00FDUnit of Measure\u00FDUoM Descending");
    /**
     * Indexes into the rounds table; they must match the positions in the cols array built by
     * tablePanel.
     */
    protected static final int COL_ROUND = 0;
    protected static final int COL_QTY_TYPE = 1;
    protected static final int COL_ZONE_OPT = 2;
    protected static final int COL_ZONE = 3;
    protected static final int COL_STATUS = 4;
    protected static final int COL_SORTBY_1 = 5;
    protected static final int COL_SORTBY_2 = 6;
    protected static final int COL_SORTBY_3 = 7;
    protected static final int COL_SORTBY_4 = 8;
    protected static final int COL_SORTBY_5 = 9;
    /**
     * Indexes into the copy table's three columns.
     */
    protected static final int COPY_COL_BR = 0;
    protected static final int COPY_COL_TYPE = 1;
    protected static final int COPY_COL_SHIP = 2;
    /**
     * Separates the fields of each smData entry: field 1 is a ship via and field 2 a ship method
     * code.
     */
    protected static final char SMC_DELIM = '\u00FA';
    protected static final Logger LOGGER = Logger.getLogger(InventoryAllocationMethod.class);
}
