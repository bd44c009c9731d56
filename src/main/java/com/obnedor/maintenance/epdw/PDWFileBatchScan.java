/*
 * Shows one row per price sheet from the PriceSheetInfo array passed to the constructor. It lets
 * the user tick sheets for update and set load effective dates, and writes those edits back into
 * that same array object, which the caller still holds. buildTable copies array attributes into
 * table columns and keeps each row's item list as additional data. Menu commands open the formula,
 * effective-date and item dialogs modally and refresh the selected row once they close.
 * getExternalMenus must run before frameOpened, because it creates SetAllItem and frameOpened then
 * enables or hides it.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.maintenance.product.PriceLineDates;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDWFileBatchScan extends ContentPane {

    private EclipseTable table;
    private String priceLines;
    /**
     * Indexed by attribute then row, with rows 1-based: attribute 1 holds "line~sheet~class" keys,
     * 2 effective dates, 3 a flag shown as a leading "*", 4 item lists, 5 update flags and 6 load
     * dates.
     */
    private EDynArray PriceSheetInfo;
    private EMenuItem SetAllItem;
    /**
     * Set from a control record in buildTable; decides whether the Load Date column is shown and
     * whether Set All can be used.
     */
    private boolean enableLoadEffDts;

    public PDWFileBatchScan(EDynArray PriceSheetInfo) {
        this.PriceSheetInfo = PriceSheetInfo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnedor.ContentPane#initContent()
     */
    @Override
    public void initContent() {
        this.setTitle("PDW Price Sheet Update");
        setLayout(new BorderLayout());
        add(buildTable(), BorderLayout.CENTER);
    }

    /** Build the EclipseTable displaying the PriceSheets
     * @return the component to display
     */
    private Component buildTable() {
        // Eight columns, but the view shows at most seven; column 7 (Price Sheet ID) is in no view
        // and only carries the full key that openPriceSheet reads back as data attribute 8.
        EclipseTableColumn[] cols = new EclipseTableColumn[8];
        cols[TBL_LINE_COL] = TableColumnFactory.createReadOnlyColumn("Line", false, 20);
        cols[TBL_PRICE_SHEET_COL] = TableColumnFactory.createReadOnlyColumn("Price Sheet", false, 20);
        cols[TBL_DISC_CLASS_COL] = TableColumnFactory.createReadOnlyColumn("Discount Class", false, 20);
        cols[TBL_ITEM_COUNT_COL] = TableColumnFactory.createReadOnlyColumn("Item Count", false, 20);
        cols[TBL_UPDATE_COL] = TableColumnFactory.createCheckBoxColumn("Update", true, 10);
        cols[TBL_EFFCT_DT_COL] = TableColumnFactory.createDateColumn("Effective Date", false, 20);
        cols[TBL_EFFLD_DT_COL] = TableColumnFactory.createDateColumn("Load Date", true, 20);
        cols[7] = TableColumnFactory.createReadOnlyColumn("Price Sheet ID", false, 20);
        enableLoadEffDts = Tools.readControlRecord("PDW.ENABLE.EFF.DTS").toBoolean(1, 1, 3);

        TableView[] priceSheetView = new TableView[1];
        // The Load Date column (index 6) is left out of the view unless the control record enables
        // it.
        if (enableLoadEffDts)
            priceSheetView[0] = new TableView("Main View", new int[] { 0, 1, 2, 3, 4, 5, 6 });
        else
            priceSheetView[0] = new TableView("Main View", new int[] { 0, 1, 2, 3, 4, 5 });

        DefaultViewManager viewManager = new DefaultViewManager(cols, priceSheetView, this);
        viewManager.setUniqueViewManagerID(0);
        table = new EclipseTable(viewManager, false, false, true, false);
        table.setEnterToTabMap();  // ok to use enter to move between fields the user can change

        EDynArray tableData = new EDynArray();
        EDynArray additionalData = new EDynArray();
        int row;
        // Data attributes are 1-based while the column constants are 0-based, so column c is
        // filled by attribute c+1; for example, TBL_EFFLD_DT_COL (6) is filled by attribute 7.
        for (row = 1; row <= PriceSheetInfo.dcount(1); row++) {
            // Example: key "L1~S2~D3" with a truthy attribute 3 gives Line "*L1", Price Sheet "S2"
            // and Discount Class "D3"; openPriceSheet tests that "*" to decide whether the sheet
            // is new.
            tableData.set(row, 1, (Tools.uniBoolean(PriceSheetInfo.get(3, row)) ? "*" : "")
                    + Tools.field(PriceSheetInfo.get(1, row), "~", 1));
            // An empty sheet field is shown as "~" rather than as a blank cell.
            tableData.set(row, 2,
                    Tools.field(PriceSheetInfo.get(1, row), "~", 2).toString().isEmpty() ? "~" : Tools.field(PriceSheetInfo
                            .get(1, row), "~", 2));
            tableData.set(row, 3, Tools.field(PriceSheetInfo.get(1, row), "~", 3));
            tableData.set(row, 4, PriceSheetInfo.get(4, row).dcount(1, 1, 1));
            tableData.set(row, 5, PriceSheetInfo.get(5, row));
            tableData.set(row, 6, PriceSheetInfo.get(2, row));
            // An unset load date defaults to the effective date, and the default is written into
            // PriceSheetInfo itself, so the caller sees it too.
            if (!Tools.uniBoolean(PriceSheetInfo.get(6, row)))
                PriceSheetInfo.set(6, row, PriceSheetInfo.get(2, row));
            tableData.set(row, 7, PriceSheetInfo.get(6, row));
            tableData.set(row, 8, PriceSheetInfo.get(1, row));

            // Each row's item list is stored as "Items" additional data, so Show Items can read
            // and replace it row by row.
            additionalData.set(row, PriceSheetInfo.get(4, row));

        }

        // Populate the data
        table.setData(tableData, true, "Items", additionalData);
        table.addTableInputChangeListener(this);

        // Put the table in a panel with the status bar
        JPanel outPanel = new JPanel(new BorderLayout());
        outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        outPanel.add(createStatusBar(), BorderLayout.SOUTH);
        return outPanel;

    }

    /**
    * Invoked when a cell value changes
    * 
    * @param ev the TableInputChangeEvent that stores information on what is changing
    * 
    * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
    */
    @Override
    public void inputValueChanged(TableInputChangeEvent ev) {
        // Table rows are 0-based and PriceSheetInfo rows are 1-based, hence the +1; only the two
        // editable columns are copied back.
        if (ev.getColumn() == TBL_UPDATE_COL)
            PriceSheetInfo.set(5, ev.getRow() + 1, ev.getNewID());
        else if (ev.getColumn() == TBL_EFFLD_DT_COL)
            PriceSheetInfo.set(6, ev.getRow() + 1, ev.getNewID());
    }

    /**
     * Handles menu item clicks
     * 
     * @param ev - the ActionEvent with the ActionListener that was clicked and the command to call
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Effective Dates")) {
            // Line and sheet are fields 1 and 2 of the selected row's key; the command stops
            // quietly when the line field is empty.
            String pline = Tools.field(PriceSheetInfo.get(1, (table.getSelectedRow() + 1)), "~", 1);
            String sheet = Tools.field(PriceSheetInfo.get(1, (table.getSelectedRow() + 1)), "~", 2);
            if (pline.isEmpty())
                return;
            // Kept so the dates can be compared after the change dialog, to see whether anything
            // was added.
            EDynArray dates = Tools.readRecord("PLINE.BRCH", (pline + "~" + sheet), 3);

            // NEW/CHANGE is offered only when the window is not view-only; an empty ID means
            // nothing was picked.
            String date_id = selectEffectiveDate(dates, !isViewOnly());
            if (date_id.equals(""))
                return;
            if (date_id.equals("NEW/CHANGE")) {
                changeEffectiveDate(pline, sheet);
                EDynArray new_dates = Tools.readRecord("PLINE.BRCH", pline + "~" + sheet, 3);
                // if new effective date then set the table
                if (!new_dates.equals(dates)) {
                    // After a change, the last value in attribute 1 of the record, read again,
                    // becomes the row's effective date; picking an existing date returns without
                    // touching the table.
                    table.setValueAt(new_dates.get(1, new_dates.dcount(1)), table.getSelectedRow(), TBL_EFFCT_DT_COL);
                }
                return;
            }
        } else if (cmd.equals("Show Items")) {
            // Passes field 1 of the key and the row's stored item list to a modal items dialog.
            String priceSeetId = Tools.field(PriceSheetInfo.get(1, (table.getSelectedRow() + 1)), "~", 1);
            EDynArray itemList = table.getAdditionalData("Items", table.getSelectedRow());
            PDWFileBatchScanItems items = new PDWFileBatchScanItems(priceSeetId, itemList);
            EclipseWindowController.showDialog(this, items, true, true);
            // Once the dialog closes, the row's count and stored item list are replaced from the
            // dialog's product list, which is passed through lower(2) before being stored.
            table.setValueAt(items.getProductList().dcount(1), table.getSelectedRow(), TBL_ITEM_COUNT_COL);
            table.setAdditionalData("Items", items.getProductList().lower(2), table.getSelectedRow());
        } else if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Formula"))
            openPriceSheet(true);
        else if (cmd.equals("Set All Load Effective Dates"))
            setAll();
    }

    private void openPriceSheet(boolean editable) {
        // Column 8 holds the full key (the hidden Price Sheet ID column); a Line value without a
        // leading "*" marks the sheet as new.
        String mapId = table.getData().toString((table.getSelectedRow() + 1), 8, 1);
        boolean isNew = !table.getData().toString((table.getSelectedRow() + 1), 1, 1).startsWith("*");

        // Opened read-only when editable is false; the dialog is modal, so the check below runs
        // only after it closes.
        PDWPriceSheetMaint meta = new PDWPriceSheetMaint(mapId, !editable, isNew);
        EclipseWindowController.showDialog(this, meta, true);

        try {
            // A new sheet that now has a PDW.PRICE.SHEETS record gets the "*" prefix, so the next
            // open treats it as existing.
            if (isNew) { // this is a new price sheet...if it now exists then mark it in the table
                if (Tools.doesRecordExist("PDW.PRICE.SHEETS", mapId)) {
                    table.setValueAt("*" + table.getData().toString((table.getSelectedRow() + 1), 1, 1), table
                            .getSelectedRow(), TBL_LINE_COL);
                    table.validate();
                    validate();
                }
            }
        } catch (Exception ex) {
            LOGGER.error("Failed to update PDWFileBatchScan table.", ex);
        }
    }

    /**
    * Gets invoked after the frame becomes OPENED
    * 
    * @param evt the EclipseFrameEvent with the current frame and the type of event
    * 
    * @see com.obnedor.EclipseFrameListener#frameOpened(com.obnedor.EclipseFrameEvent)
    */
    @Override
    public void frameOpened(EclipseFrameEvent evt) {

        EDynArray pdwAuth = PDWTools.checkAuth();

        // Attribute 2 of checkAuth's result says whether access is allowed, and attribute 1 holds
        // the message shown when it is not.
        if (!pdwAuth.toBoolean(2)) {
            EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
            closeWindow(false);
            return;
        }

        // if no data got loaded then there is nothing left to do so close the window
        if (table.getRowCount() == 0) {
            EclipseOptionPane.showErrorMessage("noData", this, "No Data Found");
            closeWindow(false);
        }

        // The empty-table branch above has no return, so this still runs on that path; SetAllItem
        // must already exist here.
        if (enableLoadEffDts)
            SetAllItem.setEnabled(true);
        else
            SetAllItem.setVisible(false);
    }

    /**
     * Reverses the stored order so the last stored date is listed first, after an optional
     * NEW/CHANGE entry; for example, stored A,B,C with allow_new gives NEW/CHANGE,C,B,A. The
     * dialog shows converted display dates, but the chosen value is the stored date.
     */
    private String selectEffectiveDate(EDynArray dates, boolean allow_new) {
        EDynArray disp_dates = new EDynArray(); // will hold the date as a display date
        EDynArray val_dates = new EDynArray(); // will hold the date as an ECL date
        int put_pos = 1;
        int dt_ct = dates.dcount(1);

        if (allow_new) {
            val_dates.set(1, 1, "NEW/CHANGE");
            disp_dates.set(1, 1, "NEW/CHANGE");
            put_pos = 2; // adjust the insert position if we've inserted the "change/new"
        }
        for (int i = dt_ct; i >= 1; i--) {
            disp_dates.set(1, put_pos, ToolsDateTime.convertEclipseDate(dates.get(1, i)));
            val_dates.set(1, put_pos, dates.get(1, i));
            put_pos++;
        }
        MenuTableDialog mtd = new MenuTableDialog(this, "Effective Dates", disp_dates, val_dates);
        mtd.setTableSize(200, 100);
        mtd.showDialog();

        return mtd.getSelectedID(); // will be NEW/CHANGE if they selected NEW/CHANGE 

    }

    private void changeEffectiveDate(String priceLine, String sheet) {
        String id = priceLine + "~" + sheet;
        // A missing record is replaced with an empty array, so PriceLineDates opens with no dates.
        EDynArray data = Tools.readRecord("PLINE.BRCH", id);
        // If the record doesn't exist then pass in an empty data array
        if (data == null)
            data = new EDynArray();

        PriceLineDates pline_dates = new PriceLineDates(id, data, false);
        EclipseWindowController.showDialog(this, pline_dates, true);

    }

    private void setAll() {
        DateInput input = new DateInput("setAllInput");
        input.setDate(ToolsDateTime.getHostDate());
        // The dialog starts at the host date; an empty result means the user entered nothing, and
        // no rows are changed.
        String newVal = EclipseOptionPane.showInputDialog("setAllID", this, "Enter new Load Effective Date:", input)
                .toString(1);
        if (newVal.isEmpty())
            return;

        // Set the value at every row
        int rowCt = table.getRowCount();
        // Uses setValueAtAbsolute for positions 0 to rowCt-1, so each row in the table gets the
        // new date.
        for (int row = 0; row < rowCt; row++) {
            table.setValueAtAbsolute(newVal, row, TBL_EFFLD_DT_COL);
        }
    }

    /**
     * Method to construct the status bar.
     * 
     * @return the status bar
     */
    protected EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("", new javax.swing.JLabel(""), 1, 0.7);
        bar.add("", table.getLineInfoComponent(), 1, 0.3);
        return bar;
    }

    /**
     * @see com.obnedor.EclipseFrame#hasExternalMenus()
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * @see com.obnedor.ContentPane#getExternalMenus()
     */
    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Formula", KeyEvent.VK_F, KeyEvent.VK_F, this);
        menus[0].addItem("Effective Dates", KeyEvent.VK_E, KeyEvent.VK_E, this);
        // Built as a separate EMenuItem, unlike the other items, so frameOpened can enable or hide
        // it; it starts disabled.
        SetAllItem = new EMenuItem("Set All Load Effective Dates", KeyEvent.VK_L);
        SetAllItem.addActionListener(this);
        SetAllItem.setEnabled(false);
        menus[0].add(SetAllItem);       
        menus[0].addItem("Show Items", KeyEvent.VK_I, KeyEvent.VK_I, this);
        menus[0].addItem("Report", KeyEvent.VK_R, KeyEvent.VK_R, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_X, KeyEvent.VK_F12, this);
        return menus;
    }

    private static final long serialVersionUID = 1L;
    public static final Logger LOGGER = Logger.getLogger(PDWFileBatchScan.class);

    public String getPriceLines() {
        return priceLines;
    }

    // Table Columns
    private static final int TBL_LINE_COL = 0;
    private static final int TBL_PRICE_SHEET_COL = 1;
    private static final int TBL_DISC_CLASS_COL = 2;
    private static final int TBL_ITEM_COUNT_COL = 3;
    private static final int TBL_UPDATE_COL = 4;
    private static final int TBL_EFFCT_DT_COL = 5;
    private static final int TBL_EFFLD_DT_COL = 6;
}
