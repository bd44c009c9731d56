/*
 * Shows a two-column table of product descriptions and heat numbers for one order, fetched through
 * the JAVA.GET.HEAT.NUMS subroutine and written back through JAVA.UPD.HEAT.NUMS. The constructor
 * fills tableData and errorMsg, and createTable reads tableData, so the fetch has to run before
 * the table is built. The changed flag is set by inputValueChanged and cleared only by a
 * successful saveData. It decides whether Save does anything and whether closing prompts. The
 * MTR.EDIT level in auth_level gates editing: below 1 the window is view-only, below 2 filled heat
 * numbers cannot be edited, and below 3 they cannot be cleared.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Heat Numbers window for products entered on an order.
 */
public class SOEHeatNumbers extends ContentPane implements ActionListener, InputChangeListener {

    public SOEHeatNumbers(Ledger order, boolean viewOnly) {
        this(order, viewOnly, "");
    }

    /**
     * pn names the product whose row gets focus when the window opens; an empty pn means the first
     * row.
     */
    public SOEHeatNumbers(Ledger order, boolean viewOnly, String pn) {
        super("Enter Heat Numbers");

        this.order = order;
        setViewOnly(viewOnly);
        this.pn = pn;
        // On a failed call tableData keeps its empty default and errorMsg stays empty, so the
        // window opens with no rows and no warning.
        getHeatNumbers();
    }

    /**
     * Called once the window is made visible. Used to set focus on what supposed to be selected by default.
     * 
     * @param evt the event associated with this method
     */
    public void frameOpened(final EclipseFrameEvent evt) {
        // errorMsg here is the message the fetch subroutine returned in its fourth argument.
        if (!errorMsg.isEmpty()) {
            EclipseOptionPane.showWarningMessage("mtr_error", this, errorMsg, "Heat Numbers");
            closeWindow();
        }
        if (!view_only) {
            int rowCnt = 0;
            int pnRow = 0;

            // The match is on the description column's ID value. If no row matches, pnRow stays 0
            // and the first row's heat cell is selected; a pn found in row 3 selects cell (3,
            // COL_HEAT).
            if (!pn.isEmpty()) {
                rowCnt = table.getRowCount();
                for (int row = 0; row < rowCnt; row++) {
                    if (table.getIDValueAtAbsolute(row, COL_DESC).toString().equals(pn)) {
                        pnRow = row;
                        break;
                    }
                }
            }

            table.selectCellAt(pnRow, COL_HEAT);
            table.requestFocus();
        }
    }

    public void initContent() {
        auth_level = Authorization.getLevel("MTR.EDIT");
        // Level 0 or lower forces view-only before the table and status bar are built, so both
        // reflect it.
        if (auth_level < 1) {
            setViewOnly(true);
        }
        setLayout(new BorderLayout());
        add(createTable(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    // ******************************
    //           GUI Creation
    // ******************************

    /**
     * Creates the heat number table.
     * @return	Scroll container holding the table
     */
    private Container createTable() {
        // COL_DESC (0) and COL_HEAT (1) are used as array slots here and as table column indexes
        // everywhere else, so they must stay in step.
        EclipseTableColumn[] cols = new EclipseTableColumn[2];

        cols[COL_DESC] = TableColumnFactory.createReadOnlyColumn("Product Description", true, 35);
        cols[COL_HEAT] = TableColumnFactory
                .createInputTableColumn("Heat Number", heatValidation, -1, true, false, 25, "Heat Numbers", "");

        table = new EclipseTable(cols, false, true, false);
        table.addTableInputChangeListener(this);
        addViewOnlyComponent(table);

        table.setEditabilityVerifier(new EditabilityVerifier() {
            public boolean verifyEditability(int row, int col) {
                // limit validation by product number for gid verifications
                String pn = table.getIDValueAtAbsolute(row, COL_DESC).toString();
                // heatValidation is a single object shared by every row, so its validation string
                // is rewritten with this row's product number each time a cell is checked for
                // editing.
                heatValidation.setValidationString("S:VERF.PROD.MTR," + pn);

                String heatNumExists = table.getIDValueAtAbsolute(row, COL_HEAT);
                // A blank heat cell is editable at any level past view-only; a filled one needs
                // level 2 or higher.
                if (!heatNumExists.equals("")) {
                    //Authorization - Level 2 required to edit existing info
                    if (auth_level < 2) {
                        return false;
                    }
                }
                return true;
            }
        });

        table.setData(tableData);

        return table.getScrollContainer();
    }

    //   CONTENTPANE METHODS
    public boolean hasExternalMenus() {
        return true;
    }

    public java.awt.Component[] getExternalMenus() {
        // Menus are built on the first request and the same array is returned afterwards.
        if (menus == null) {
            createMenus();
        }
        return menus;
    }

    private void createMenus() {
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');

        EMenuItem saveMenuItem = menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
        // Registered as a view-only component alongside the table.
        addViewOnlyComponent(saveMenuItem);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
    }

    private EclipseStatusBar createStatusBar() {
        idLabel = new ELabel("idLabel", "");
        viewOnlyLabel = new ELabel("viewOnlyLabel", "");

        //get output document #
        String id = order.getID();
        String invn = order.getField(Ledger.INVOICE_ID, order.getGen());

        if (!invn.isEmpty()) {
            // When the order has an invoice ID, it is appended after a dot, padded with '0' to
            // three characters by Tools.padRight.
            id += "." + Tools.padRight(invn, '0', 3);
        }

        idLabel.setText("Order : " + id);

        if (isViewOnly()) {
            viewOnlyLabel.setForeground(Color.red);
            viewOnlyLabel.setText("View Only");
        }

        statusBar = new EclipseStatusBar();
        statusBar.add(idLabel, 1.0);
        statusBar.add(viewOnlyLabel, 0.5);
        return statusBar;
    }

    //   EVENT HANDLING
    public void inputValueChanged(TableInputChangeEvent evt) {
        // ID values are compared, not display text.
        String new_val = evt.getNewID();
        String old_val = evt.getOldID();

        //If value changes
        if (!new_val.equals(old_val)) {
            //Authorization - if existing value cleared
            if (new_val.equals("") && !old_val.equals("")) {
                if (auth_level >= 3) {
                    changed = true;
                } else {
                    int row = table.getSelectedRow();
                    EclipseOptionPane.showErrorMessage("deleteNotAuthed", this,
                            "You are not authorized to remove heat numbers");
                    new_val = old_val;
                    table.setValueAt(old_val, row, COL_HEAT);
                }
            } else {
                // Any other change, including a first entry into a blank cell, marks the window as
                // changed.
                changed = true;
            }
        }
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getActionCommand().equals("Exit")) {
            closeWindow();
        } else if (ev.getActionCommand().equals("Save") && changed && !view_only) {
            saveData();
        }
    }

    public boolean getHeatNumbers() {
        try {
            // Arguments 0 and 1 carry the order ID and generation in; argument 2 returns the row
            // data and argument 3 an error message.
            OESubroutine subr = new OESubroutine(order, "JAVA.GET.HEAT.NUMS", 4, true);
            subr.setParentPane(this);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.call();
            tableData = new EDynArray(subr.getArg(2));
            errorMsg = subr.getArg(3);

            return true;
        } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine JAVA.GET.HEAT.NUMS.", ex);
            return false;
        }
    }

    protected boolean checkSave() {
        // Returns false to keep the window open. Cancel keeps it open, No discards edits, Yes
        // saves and keeps the window open if saving fails, and closing the dialog lets the window
        // close.
        if (changed && !view_only) {
            int ret_val = EclipseOptionPane.showSaveDialog("saveInfo", this);
            switch (ret_val) {
                case EclipseOptionPane.CANCEL_OPTION: //cancel - stop
                    return false;
                case EclipseOptionPane.NO_OPTION: //no save
                    return true;
                case EclipseOptionPane.YES_OPTION: //yes - save
                    if (!saveData()) {
                        return false;
                    }
                    return true;
                default: //closed or other - continue to exit
                    return true;
            }
        }
        return true;
    }

    private boolean saveData() {
        try {
            OESubroutine subr = new OESubroutine(order, "JAVA.UPD.HEAT.NUMS", 3, true);
            subr.setParentPane(this);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            // The whole table is sent, not only the changed rows.
            subr.setArg(2, getTableData());
            subr.call();
        } catch (Exception ex) {
            String msg = "Unable to save Heat Numbers";
            // The error dialog returns extra text that is logged with the exception; changed stays
            // true, so a later close prompts again.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
            return false;
        }

        changed = false;
        return true;
    }

    protected EDynArray getTableData() {
        EDynArray data = new EDynArray();

        int cnt = table.getRowCount();
        for (int row = 0; row < cnt; row++) {
            // EDynArray positions start at 1, so table cell (row, col) is stored at (row+1,
            // col+1); row 0's heat number lands at (1, 2).
            data.set(row + 1, COL_DESC + 1, table.getIDValueAtAbsolute(row, COL_DESC));
            data.set(row + 1, COL_HEAT + 1, table.getIDValueAtAbsolute(row, COL_HEAT));
        }

        return data;
    }

    public boolean windowCloseAllowed() {
        return checkSave();
    }

    public boolean hasHeatNumbers() {
        // Reads the data as loaded, not the table, so edits made since opening do not affect the
        // result.
        return tableData.dcount(1) > 0;
    }

    public EDynArray getProductHeatNumbers(String pn) {
        int rowCnt = table.getRowCount();
        for (int row = 0; row < rowCnt; row++) {
            // Returns the first matching row's heat value wrapped in an EDynArray, or an empty one
            // when no description matches.
            if (table.getIDValueAtAbsolute(row, COL_DESC).equals(pn)) {
                return new EDynArray(table.getIDValueAtAbsolute(row, COL_HEAT));
            }
        }
        return new EDynArray();
    }

    public EDynArray getHeatNumbersRequired() {
        EDynArray pns = new EDynArray();

        int rowCnt = table.getRowCount();
        for (int row = 0; row < rowCnt; row++) {
            // Collects the description IDs of rows whose heat number is still blank, in table
            // order.
            if (table.getIDValueAtAbsolute(row, COL_HEAT).isEmpty()) {
                pns.append(table.getIDValueAtAbsolute(row, COL_DESC));
            }
        }

        return pns;
    }

    protected ELabel idLabel;
    protected ELabel viewOnlyLabel;

    protected EclipseTable table;
    protected EMenu[] menus;

    protected EclipseStatusBar statusBar;

    protected Ledger order;

    /**
     * Its validation string is set per row by the editability verifier in createTable.
     */
    protected Validation heatValidation = new Validation("", "MCU");
    /**
     * Starts empty so hasHeatNumbers and createTable still work when the fetch fails.
     */
    protected EDynArray tableData = new EDynArray();
    protected String pn = "";
    protected String errorMsg = "";
    protected boolean changed = false;
    /**
     * Set in initContent from the MTR.EDIT authorization level.
     */
    protected int auth_level;

    private static final int COL_DESC = 0;
    private static final int COL_HEAT = 1;
    private static final String CLASS_NAME = SOEHeatNumbers.class.getName();
    private static final Logger LOGGER = Logger.getLogger(SOEHeatNumbers.class);
}
