/*
 * Shows a paged, editable table of sales orders waiting in an invoice preview queue, selected by
 * branch, date range, ship via, include/exclude/only filters and a list of print statuses. The
 * Update path runs inputOK, then starts a search dialog that asks the JAVA.SOE.IPQ.SELECT.IDS
 * subroutine for matching IDs into selectedIDs; getData then loads one page of rows through
 * JAVA.SOE.IPQ.GET.DATA and stores per-row order IDs, generations, stocking branches and GL flags
 * beside the table. Cell edits arrive through inputValueChanged and pass through updateData's
 * checks before a backend update call. Menus, popup items, toolbar buttons and the Update button
 * all route their command strings into actionPerformed. The paging fields selectedIDs,
 * selectedIDCount, currentPage, pageCount and the static LINES_PER_PAGE are shared by getData, the
 * search dialog, doFind and the header, and a pageCount of -1 makes the next getData recompute the
 * page count.
 */
package com.obnedor.queues;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.imaging.ImagingDialog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.OEFreightDistribution;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.reports.AdditionalReportSelection;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * Displays the invoice preview queue for the selected branch.
 */
public class InvoicePreviewQueue extends ContentPane implements ActionListener, TableInputChangeListener,
        ListSelectionListener, MessageListener, PageScrollListener, KeyListener {
    /**
     * One-column table of print status IDs chosen as a filter; getPrintStats reads its non-empty
     * cells and initParam fills it from saved parameters.
     */
    private EclipseTable print_stat_table;
    /**
     * Main queue table, built as an IPQTable in createTable; each row also carries the additional
     * data keys that getData attaches, such as OIDS, GIDS, STK.BRS and GL.OK.
     */
    private EclipseTable table;
    private BranchInputField branch;
    private DateInput start_date;
    private DateInput end_date;
    private InputField batch_id;
    private InputField ship_via;
    private InputField inv_status;
    private InputField open_serial;
    private InputField cons_input;
    private InputField directs_input;
    private InputField lot_directs_input;
    private InputField job_management_input;
    private BranchInputField price_br_input;
    private EButton update;
    /**
     * Filled by getExternalMenus; setMenusEnabled loops over it, so the menus must be built before
     * frameOpened disables them.
     */
    private EMenu[] menus;

    /**
     * The constructor, keeps the window from closing while input is unvalidated
     */
    public InvoicePreviewQueue() {
        setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * With parameters set here, frameOpened restores the criteria through initParam and runs
     * update at once instead of waiting for the user.
     */
    public InvoicePreviewQueue(final WidgetParameters param) {
        this();
        this.param = param;
    }

    /**
     * Builds the two-field id/description pair that the include/exclude/only inputs accept, with
     * the id in field 1 and the text in field 2. "E" gives Exclude and "I" gives Include; any
     * other id, including an empty string, is labelled Only, so "X" becomes X/Only.
     */
    private EDynArray getIEOValue(final String id) {
        final EDynArray result = new EDynArray();
        if (id.equals("E")) {
            result.set(1, id);
            result.set(2, "Exclude");
        } else if (id.equals("I")) {
            result.set(1, id);
            result.set(2, "Include");
        } else {
            result.set(1, id);
            result.set(2, "Only");
        }
        return result;
    }

    @Override
    public ContentPane getMessageReceiverContentPane() {
        return null;
    }

    /**
     * Copies the saved widget parameters into the input fields and the print status table. The
     * inputs are created in initContent, so this must only run after that, as frameOpened does.
     */
    private void initParam() {
        final DataValidation val = buildPrintStatusSelectValidation();
        final EDynArray disp = val.getDisplayList();
        final EDynArray ids = val.getIDList();
        // A display branch of "ALL" is set as the value directly; otherwise the comma-separated
        // branch list is converted to the separator form that setSelectedBranches takes.
        if (param.getNonNullParamValue("display branch").equals("ALL")) {
            branch.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
        } else {
            branch.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
        }
        batch_id.setValue(param.getNonNullParamValue("batch"));
        inv_status.setValue(param.getNonNullParamValue("invoice status"));
        start_date.setID(param.getNonNullParamValue("start date"));
        start_date.setDisplayString(param.getNonNullParamValue("start date display"));
        end_date.setID(param.getNonNullParamValue("end date"));
        end_date.setDisplayString(param.getNonNullParamValue("end date display"));
        ship_via.setValue(param.getNonNullParamValue("ship via"));

        cons_input.setValue(getIEOValue(param.getNonNullParamValue("consolidated invoices")));
        if (param.getNonNullParamValue("display price branch").equals("ALL")) {
            price_br_input.setValue(new EDynArray(param.getNonNullParamValue("display price branch")));
        } else {
            price_br_input.setSelectedBranches(new EDynArray(param.getNonNullParamValue("price branch").replace(',',
                    '\u00fd')));
        }

        directs_input.setValue(getIEOValue(param.getNonNullParamValue("directs")));
        lot_directs_input.setValue(getIEOValue(param.getNonNullParamValue("lot directs")));
        // A blank job management parameter falls back to "I", so it shows Include rather than the
        // Only that getIEOValue gives for an empty id.
        job_management_input.setValue(getIEOValue(param.getNonNullParamValue("job management").equals("") ? "I" : param
                .getNonNullParamValue("job management")));
        open_serial.setValue(getIEOValue(param.getNonNullParamValue("open serial number")));
        EDynArray tblData = new EDynArray();
        // Each saved print status ID is kept only when it appears in the select validation's ID
        // list, and it is written to the row matching its position. For "Q,Z,N", rows 1 and 3 get
        // Q and N with their descriptions while row 2 stays empty, because Z is not found.
        final EDynArray tblIDs = new EDynArray(param.getNonNullParamValue("print statuses").replace(',', '\u00fd'));
        final int ct = tblIDs.dcount(1);
        for (int i = 1; i <= ct; i++) {
            final int pos = Tools.locate(tblIDs.toString(1, i), ids, 1, 0);
            if (pos > 0) {
                tblData.set(i, 1, 1, tblIDs.toString(1, i));
                tblData.set(i, 1, 2, disp.toString(1, pos));
            }
        }
        print_stat_table.setData(tblData);
        // The saved filters use comma, caret and bar as separators; they are swapped for the high
        // delimiter characters so addl_sel matches what the selection dialog produces and what
        // getPassedData sends as field 10.
        addl_sel = param.getNonNullParamValue("filters");

        addl_sel = addl_sel.replace(',', '\u00fd').replace('^', '\u00fc').replace('|', '\u00fb');

    }

    /**
     * Turns arrow and page keys at the table edges into page changes: an up key on row 0 loads the
     * previous page and a down key on the last row loads the next, each only when such a page
     * exists. With no pages loaded yet (pageCount below 1) keys are ignored.
     */
    @Override
    public void keyPressed(final KeyEvent e) {
        if (pageCount < 1) {
            return;
        }
        final int row = table.getSelectedRow();
        final int code = e.getKeyCode();

        if (((code == KeyEvent.VK_PAGE_UP) || (code == KeyEvent.VK_KP_UP) || (code == KeyEvent.VK_UP)) && (row == 0)) {
            if (currentPage > 1) {
                previousPageSelected();
            }
        } else if (((code == KeyEvent.VK_PAGE_DOWN) || (code == KeyEvent.VK_DOWN) || (code == KeyEvent.VK_KP_DOWN))
                && (row == (table.getRowCount() - 1))) {
            if (currentPage < pageCount) {
                nextPageSelected();
            }
        }
    }

    @Override
    public void keyReleased(final KeyEvent e) {
    }

    @Override
    public void keyTyped(final KeyEvent e) {
    }

    /**
     * Creates the table UI, loads the valid order statuses and lays out the input panel, table and status bar.
     */
    @Override
    public void initContent() {
        // createTable must run first: status_val, filled just below, and the table's line info
        // component used by createStatusBar are both created there.
        createTable();
        EDynArray valid_stats = new EDynArray();
        EDynArray help_stats = new EDynArray();
        // OE.STATUS.GET is called with "S" in argument 0 and returns the valid order statuses in
        // argument 1 and their help texts in argument 2; these become the choices of the Order
        // Status column.
        final EclipseSubroutine sub = new EclipseSubroutine("OE.STATUS.GET", 4);
        try {
            sub.setArg(0, "S");
            sub.call();
            valid_stats = new EDynArray(sub.getArg(1));
            help_stats = new EDynArray(sub.getArg(2));
            status_val.setDataList(valid_stats, valid_stats, help_stats);
            // allowTStat has to be known before createInputPanel builds the print status panel,
            // because buildPrintStatusSelectValidation and createPrintStatusPanel only offer T
            // when it is set. If the call fails, the flag stays false and the order status list
            // keeps its blank start value.
            if (Tools.locate("T", valid_stats, 1, 1) > 0) {
                allowTStat = true;
            }
        } catch (final Exception ex) {
            LOGGER.error("Failed to complete call to subroutine OE.STATUS.GET.", ex);
        }

        setLayout(new BorderLayout());
        add(createInputPanel(), BorderLayout.NORTH);
        final PageableScrollPane spane = table.getPageableScrollContainer();
        spane.addPageScrollListener(this);
        add(spane, BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);

        setImageIndexingAllowed(true);
    }

    /**
     * Asks for a page number and loads it. Any page outside 1 to pageCount is rejected with a
     * message; with pageCount 3 the message reads "less than 4".
     */
    @Override
    public void gotoPageSelected() {
        if (pageCount < 1) {
            return;
        }
        final NumberInput input = new NumberInput("goto");
        input.setPreferredWidth(4);
        EclipseOptionPane.showInputDialog("gotopage", this, "Enter Page Number", input, "Go To Page");
        final int page = Tools.uniInt(input.getID());

        if ((page < 1) || (page > pageCount)) {
            EclipseOptionPane.showErrorMessage("", this, "Page number should be greater than 0 and less than "
                    + (pageCount + 1));
            return;
        }
        getData(page);
    }

    /**
     * currentPage is advanced before the load; getData sets it again to the loaded page once the
     * data arrives.
     */
    @Override
    public void nextPageSelected() {
        if (pageCount < 1) {
            return;
        }
        if (currentPage < pageCount) {
            currentPage++;
            getData(currentPage);
        }
    }

    @Override
    public void previousPageSelected() {
        if (pageCount < 1) {
            return;
        }

        if (currentPage > 1) {
            currentPage--;
            getData(currentPage);
        }
    }

    /**
     * Enables or disables the custom menu items, except Exit, Select Criteria and Clear Selection.
     */
    public void setMenusEnabled(final boolean b) {
        for (int i = 0; i < menus.length; i++) {
            for (int j = 0; j < menus[i].getItemCount(); j++) {
                final JMenuItem item = menus[i].getItem(j);
                if ((item != null) && !item.getText().equals("Exit") && !item.getText().equals("Select Criteria")
                        && !item.getText().equals("Clear Selection")) {
                    item.setEnabled(b);
                }
            }
        }
    }

    /**
     * Ignores intermediate selection events so the work runs once per settled selection.
     */
    @Override
    public void valueChanged(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        final int row = table.getSelectedRow();
        if (row >= 0) {
            // Publishes the selected order number from column 0 as the active ORDER_ID, prefixed
            // with REF~.
            setActiveID("ORDER_ID", "REF~" + table.getValueAtAbsolute(row, 0));
            final String stk_br = table.getAdditionalData("STK.BRS", row).toString();
            // Re-points the Ship Via column's validation at the selected row's stocking branches,
            // so a ship via typed on that row is checked against its own branch.
            svia_val.setValidationString("S:VERF.BR.SHIPVIA," + stk_br);
        }
    }

    /**
     * Make sure that if an 'Order' is being viewed or edited that the data is updated when the user returns to the
     * application.
     *
     * @param e The MessageEvent
     */
    @Override
    public void messageReceived(final MessageEvent e) {
        // Refreshes rows after an ORDER_VIEWED message whose data is an order ID. Each row on the
        // current page whose OIDS entry matches is re-read from LEDGER and LEDGER.LOG at the row's
        // generation (the second value of GIDS) under GET_DATA_LOCK. Columns 1, 2 and 5 come from
        // ledger fields 9, 6 and 70, column 3 from field 9 of the log record, and column 4 from
        // the ENTITY record of the ship-to, or keeps its current text when the ship-to is blank.
        // Any exception stops the loop and is shown in the error log dialog.
        final String oid = e.getMessageData().toString();
        try {
            for (int i = 0; i < table.getRowCount(); i++) {
                final int row = i;
                final int gen = Tools.uniInt(table.getAdditionalData("GIDS", row).get(1, 2).toString());
                final String cur_oid = table.getAdditionalData("OIDS", row).toString();
                if (cur_oid.equals(oid)) {
                    synchronized (GET_DATA_LOCK) {
                        final EDynArray led_rec = Tools.readRecord("LEDGER", cur_oid);
                        final String prt_stat = Tools.readRecord("LEDGER.LOG", cur_oid, 9, gen).toString();
                        final String ship_to = led_rec.get(5, gen).toString();
                        String cust_name;
                        if (ship_to.compareTo("") == 0) {
                            cust_name = table.getIDValueAt(row, 4);
                            LOGGER.info("Ship-to information was blank in Invoice Preview Queue for OID: " + cur_oid
                                    + " and GEN: " + gen);
                        } else {
                            cust_name = Tools.readRecord("ENTITY", ship_to, 1).toString();
                        }
                        table.setIDValueAt(led_rec.get(9, gen), row, 1, false);
                        table.setIDValueAt(led_rec.get(6, gen), row, 2, false);
                        table.setIDValueAt(prt_stat, row, 3, false);
                        table.setIDValueAt(cust_name, row, 4, false);
                        table.setIDValueAt(led_rec.get(70, gen), row, 5, false);
                    }
                }
            }
        } catch (final Exception ex) {
            final String msg = "An error occured while updating sales order";
            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * Open the Window and call initial update of data
     */
    @Override
    public void frameOpened(final EclipseFrameEvent e) {
        // Menus stay disabled until getData loads a page and enables them again; the listener
        // added here is removed in frameClosed.
        setMenusEnabled(false);
        branch.requestFocus();
        MessageDispatcher.addMessageListener("ORDER_VIEWED", this);
        if (param != null) {
            initParam();
            update();
        }
    }

    @Override
    public void frameClosed(final EclipseFrameEvent e) {
        MessageDispatcher.removeMessageListener("ORDER_VIEWED", this);
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Builds the five menus each time it is called and stores them in menus. The item labels are
     * the command strings matched in actionPerformed, and the numeric key arguments are passed on
     * as given.
     */
    @Override
    public Component[] getExternalMenus() {
        menus = new EMenu[5];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Print", KeyEvent.VK_P, 0, this);
        menus[0].addItem("Hold", KeyEvent.VK_H, 0, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 120, 0, this);

        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("Change Print Status", 104, 0, this);
        menus[1].addItem("Change Ship Date", KeyEvent.VK_D, 0, this);
        menus[1].addSeparator();
        menus[1].addItem("Next Page", KeyEvent.VK_N, 0, this);
        menus[1].addItem("Previous Page", KeyEvent.VK_V, 0, this);
        menus[1].addItem("Go To Page", KeyEvent.VK_G, 0, this);
        menus[1].addSeparator();
        menus[1].addItem("Find", KeyEvent.VK_F, 0, this);

        menus[2] = new EMenu("Order", 'O');
        menus[2].addItem("View Order", KeyEvent.VK_W, KeyEvent.VK_W, this);
        menus[2].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
        menus[2].addSeparator();
        menus[2].addItem("Invoice All", KeyEvent.VK_I, KeyEvent.VK_I, this);
        menus[2].addItem("Freight", 114, KeyEvent.VK_R, this);
        menus[3] = new EMenu("Selection", 'S');
        menus[3].addItem("Select Criteria", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[3].addItem("Clear Selection", KeyEvent.VK_C, 0, this);

        menus[4] = new EMenu("Change View", 'V', this, this);
        // Keeps the earlier Ship-To/Bill-To choice when the menus are rebuilt; on the first call
        // the boxes do not exist yet and Ship-To is selected.
        boolean shipToSelected = true;
        if (ship_to_box != null) {
            shipToSelected = ship_to_box.isSelected();
        }
        ship_to_box = menus[4].addCheckBoxItem("Ship-To", KeyEvent.VK_S, 0, false, false);
        bill_to_box = menus[4].addCheckBoxItem("Bill-To", KeyEvent.VK_B, 0, false, false);
        if (shipToSelected) {
            ship_to_box.setSelected(true);
        } else {
            bill_to_box.setSelected(true);
        }
        // Grouping the two boxes makes them exclusive, so showBtSt can decide the column by
        // testing bill_to_box alone.
        final ButtonGroup g = new ButtonGroup();
        g.add(ship_to_box);
        g.add(bill_to_box);
        final JMenu table_view = vm.getViewMenu("Table View");
        table_view.setMnemonic('T');
        menus[4].add(table_view);
        return menus;
    }

    /**
     * Gathers the non-empty ID cells of the print status table in row order into one multi-valued
     * field; rows Q, blank, N give Q and N.
     */
    protected EDynArray getPrintStats() {
        EDynArray u = new EDynArray();
        for (int i = 0; i < print_stat_table.getRowCount(); i++) {
            final String s = print_stat_table.getIDValueAt(i, 0);
            if (!s.equals("")) {
                u.set(1, -1, s);
            }
        }
        return u;
    }

    /**
     * Update the passed data, a LIST, in the following order dataID Description --------------------------------------
     * 1 Branchlist 2 Batch 3 Starting Date 4 Ending Date 5 Open/Serial 6 InvoiceStatus 7 ShipVia 8 Print Status 9
     * sort opt 10 addl selection 11 Consolidated Orders 12 Price Branch 13 Directs 14 Lot Directs 15 First view
     * selected 16 Job Management
     *
     * @return a list of all passed values
     */
    protected EDynArray getPassedData() {
        // Field 15 is true only while the first view (Ship Date) is active. The array goes to
        // JAVA.SOE.IPQ.SELECT.IDS as its only input, and inputOK reads field 8 from it.
        EDynArray passed_data = new EDynArray();
        passed_data.set(1, branch.getSelectedBranches());
        passed_data.set(2, batch_id.getID());
        passed_data.set(3, start_date.getID());
        passed_data.set(4, end_date.getID());
        passed_data.set(5, open_serial.getID());
        passed_data.set(6, inv_status.getID());
        passed_data.set(7, ship_via.getID());
        passed_data.set(8, getPrintStats());
        passed_data.set(9, sort_op);
        passed_data.set(10, addl_sel);
        passed_data.set(11, cons_input.getID());
        passed_data.set(12, price_br_input.getID());
        passed_data.set(13, directs_input.getID());
        passed_data.set(14, lot_directs_input.getID());
        passed_data.set(15, vm.getView() == 0);
        passed_data.set(16, job_management_input.getID());
        return passed_data;
    }

    /**
     * Verify that if a print status schedule is chosen of 'N' that a valid range of dates is also defined.<br>
     * Display an error and ask the user to enter some dates.<br>
     */
    private boolean inputOK() {
        // A branch is always required. When print status N is among the chosen statuses, both a
        // start and an end date are also required; the first missing value gets the focus and
        // stops the check.
        if (branch.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("inputOK1", this, "A branch must be selected ! ");
            branch.requestFocus();
            return false;
        }
        final EDynArray u = getPassedData().get(8);
        final int x = Tools.locate("N", u, 1, 0);
        if (x > 0) {
            if (start_date.getID().equals("")) {
                EclipseOptionPane.showErrorMessage("inputOK2", this,
                        "Date Range is required for print status of 'N'");
                start_date.requestFocus();
                return false;
            }

            if (end_date.getID().equals("")) {
                EclipseOptionPane.showErrorMessage("inputOK3", this,
                        "Date Range is required for print status of 'N'");
                end_date.requestFocus();
                return false;
            }
        }
        return true; /*
                     * input is OK pass back a true.
                     */
    }

    /**
     * View or edit the order represented by the selected row.
     *
     * @param view_only Indicates whether the order should be viewed or edited
     */
    private void viewEditOrder(final boolean view_only) {
        // The row's generation is the second value of its GIDS entry; an empty generation or order
        // ID stops with a message before any window is created.
        final int row = table.getSelectedRow();
        if (row < 0) { /* no row is selected */
            EclipseOptionPane.showErrorMessage("viewEditOrder1", this, "Please select a row.");
            return;
        }
        final String gen = table.getAdditionalData("GIDS", row).get(1, 2).toString();
        final String order_id = table.getAdditionalData("OIDS", row).toString();

        if (gen.equals("")) {
            EclipseOptionPane.showErrorMessage("viewEditOrder2", this, "No valid generation found.");
            return;
        }
        if (order_id.equals("")) {
            EclipseOptionPane.showErrorMessage("viewEditOrder3", this, "Invalid Order Number.");
            return;
        }
        /* create a new window and bring it up */
        final OrderEntry oe = new OrderEntry("S", order_id, view_only, Tools.uniInt(gen));
        EclipseWindowController.createWindow(this, oe);
    }

    /**
     * Changes the print status of all items from the selected row to the end of the table.
     */
    private void changePrintStatus() {
        // Sends every row from the selected one to the last row to JAVA.PREVIEWQ.INVOICE.ALL in
        // CHANGE.PRT mode, along with the chosen status and the rows' column 3 values. The
        // returned statuses are written back into column 3 by position: with row 10 selected in a
        // 15-row table, five entries go out and come back into rows 10 to 14.
        final int row = table.getSelectedRow();
        if (row < 0) { /* no row is selected */
            EclipseOptionPane.showErrorMessage("changePrintStatus1", this, "Please select a row.");
            return;
        }

        // Modify the dialog text to reflect that only the next editable
        // item will have the print status changed.
        final String oid = table.getAdditionalData("OIDS", row).toString();
        final String gen = table.getAdditionalData("GIDS", row).get(1, 2).toString();
        String itemText = "";
        // The prompt says Current when the selected order passes the closed-order edit check and
        // Next Editable otherwise; only the text changes, the same rows are still sent.
        if (!checkUpdateAuth(oid, gen)) {
            itemText = "Next Editable";
        } else {
            itemText = "Current";
        }
        String chgStatMsg = "Change Print Status for " + itemText + " Item through the End of the table to ";

        // The choice list shows descriptions and leaves out C; an empty selection cancels without
        // any call.
        InputField in = new InputField("", buildPrintValidation(true, false), 25, true);
        in.setPreferredWidth(20);
        final EDynArray u = EclipseOptionPane.showInputDialog("changePrintStatus2", this, chgStatMsg, in);
        final String new_print_stat = in.getID();
        if (new_print_stat.equals("")) {
            return;
        }
        EDynArray oids, gids, statuses;
        if ((u != null) && !u.toString().equals("")) { /*
                                                        * verify if a new status has been selected
                                                        */
            oids = new EDynArray();
            gids = new EDynArray();
            statuses = new EDynArray();

            int j = 1;
            for (int i = row; i < table.getRowCount(); i++) {
                oids.set(j, table.getAdditionalData("OIDS", i));
                gids.set(j, table.getAdditionalData("GIDS", i));
                statuses.set(j, table.getIDValueAt(i, 3));

                j++;
            }

            final EclipseSubroutine sub = new EclipseSubroutine("JAVA.PREVIEWQ.INVOICE.ALL", 6);
            try {
                sub.setArg(0, oids); // as Oids
                sub.setArg(1, gids); // gids
                // 2 = error message returned
                // 3 = statuses in and out
                sub.setArg(3, statuses);
                sub.setArg(4, "CHANGE.PRT");
                sub.setArg(5, new_print_stat);
                sub.call();
                final String err = sub.getArg(2);
                final EDynArray back_statuses = new EDynArray(sub.getArg(3));
                if (!err.equals("")) {
                    EclipseOptionPane.showMessageDialog("changePrintStatus3", this, err.replace('\u00fe', '\n'));
                }

                int k = 1;
                for (int i = row; i < table.getRowCount(); i++) {
                    table.setValueAtAbsolute(back_statuses.get(k), i, 3, false);
                    k++;
                }
            } catch (final Exception ex) {
                LOGGER.error("Failed to complete call to subroutine JAVA.PREVIEWQ.INVOICE.ALL.", ex);
            }
        }
    }

    /**
     * Invoice ALL items in the table and update the order status column with the returned statuses.
     */
    private void invoiceAll() {
        // Sends the order IDs and generations of all loaded rows, together with their column 2
        // values, to JAVA.PREVIEWQ.INVOICE.ALL in INVOICE.ALL mode. The statuses returned in
        // argument 3 are written back into column 2 row by row. Orders listed in the error text
        // are reported as not invoiced, and exceptions are only printed.
        EDynArray oids, gids;
        oids = table.getAdditionalData("OIDS");
        gids = table.getAdditionalData("GIDS");
        final EclipseSubroutine sub = new EclipseSubroutine("JAVA.PREVIEWQ.INVOICE.ALL", 6);
        /* pass focus to error messages */
        sub.setParentPane(this);
        try {
            sub.setArg(0, oids); // as Oids
            sub.setArg(1, gids); // gids
            // 2==errs
            //3===Status
            EDynArray statuses_U = new EDynArray();
            for (int i = 0; i < table.getRowCount(); i++) {
                statuses_U.set(i + 1, table.getIDValueAt(i, 2));
            }
            sub.setArg(3, statuses_U);
            sub.setArg(4, "INVOICE.ALL");
            sub.call();
            final String err = sub.getArg(2).replace('\u00fe', '\n');
            final EDynArray statuses = new EDynArray(sub.getArg(3));
            if (!err.equals("")) {
                EclipseOptionPane.showMessageDialog("invoiceAll", this, err
                        + "\n These order(s) could not be invoiced!");
            }

            for (int i = 0; i < table.getRowCount(); i++) {
                table.setValueAtAbsolute(statuses.get(i + 1), i, 2, false);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Invoke the freight dialog for the Order represented by the selected row.
     */
    protected void invoiceFreight() {
        // Opens the freight distribution dialog for the selected row's order at its generation. A
        // non-empty lock message stops with that message. An order whose GL date fails
        // GLAuto.checkGLPost is refused and released unless it was already locked before this
        // read.
        final int row = table.getSelectedRow();
        if (row < 0) { /* no row is selected */
            EclipseOptionPane.showErrorMessage("invoiceFreight", this, "Please select a row.");
            return;
        }
        final String oid = table.getAdditionalData("OIDS", row).toString();
        final String gen_s = table.getAdditionalData("GIDS", row).get(1, 2).toString();
        if (gen_s.equals("")) {
            return;
        }
        final int gen = Tools.uniInt(gen_s);
        final EDynArray lockedMessage = new EDynArray();
        final Ledger order = Ledger.readLedger(this, oid, false, lockedMessage);
        if (order == null) {
            return;
        }

        if (lockedMessage != null && !lockedMessage.equals("")) {
            EclipseOptionPane.showErrorMessage("InvoicePreviewQueue.freight", this, lockedMessage);
        } else {
            order.setGen(gen);
            if (!GLAuto.checkGLPost(order.getField(Ledger.GL_DATE), order.getID())) {
                final String err_msg = "Cannot change freight, order is in a closed period.";
                EclipseOptionPane.showErrorMessage("invoiceFreight", this, err_msg);
                if (!order.isPrevLock()) {
                    order.unlock();
                }
            } else {
                // After the modal dialog, a change on an order not opened view-only is posted
                // through JAVA.INV.PREV.UPD.FREIGHT with the order ID and generation, and the
                // finally block releases the lock whether or not the call succeeds.
                final OEFreightDistribution oe_dis = new OEFreightDistribution(order, order.getQSign(), new EDynArray(
                        ""));
                EclipseWindowController.showDialog(this, oe_dis, true);
                if (!order.isViewOnly() && oe_dis.isChangeMade()) {
                    final OESubroutine sub = new OESubroutine(order, "JAVA.INV.PREV.UPD.FREIGHT", 2);
                    try {
                        sub.setArg(0, order.getID());
                        sub.setArg(1, gen + "");
                        sub.call();
                    } catch (final Exception ex) {
                        LOGGER.error("Failed to complete call to subroutine JAVA.INV.PREV.UPD.FREIGHT.", ex);
                    } finally {
                        if (!order.isPrevLock()) {
                            order.unlock();
                        }
                    }
                } else {
                    // in case there is a lock
                    if (!oe_dis.isChangeMade() && !order.isPrevLock()) {
                        order.unlock();
                    }
                }
            }
        }
    }

    /**
     * Handles one edited cell. The column picks the update type; the order's closed-edit
     * authorization, the ship-via check, the credit check and status confirmations can each put
     * back the old value and stop. What passes is sent to JAVA.SOE.INV.PREV.UPD, and its answer
     * decides the final cell value. Every revert uses setValueAtAbsolute with false as its last
     * argument, the same form getData's callers use for programmatic writes.
     */
    private void updateData(final TableInputChangeEvent evt) {
        final int row = evt.getRow();
        final int col = evt.getColumn();
        final String new_val = evt.getNewID();
        final String old_val = evt.getOldID();
        final String oid = table.getAdditionalData("OIDS", row).toString();
        // The whole first value of GIDS goes to the update subroutines, while the second sub-value
        // is the generation used for checks.
        final String gid = table.getAdditionalData("GIDS", row).get(1, 1).toString();
        final String gen = table.getAdditionalData("GIDS", row).get(1, 2).toString();
        String upd_type = "";

        /*
         * check column being updated
         */
        if (col == 1) { /* ship date */
            upd_type = "SHIP.DATE";
        } else if (col == 2) { /* order status */
            upd_type = "UPD.STAT";
        } else if (col == 3) { /* print status */
            upd_type = "PRINT.STAT";
        } else if (col == 7) { /* invoice status */
            upd_type = "UPD.INV.CODE";
        } else if (col == 5) { /* ship via */
            upd_type = "UPD.SVIA";
        } else {
            /* skip update */
            return;
        }

        // Without closed-order edit authority the edit is refused and the cell gets its old value
        // back.
        if (!checkUpdateAuth(oid, gen)) {
            EclipseOptionPane.showAuthorizationError(this);
            table.setValueAtAbsolute(old_val, row, col, false);
            return;
        }

        // Ship date edits skip the remaining checks: the change is tried for this one order, and
        // warnings are resolved in parseShipDateErrs. The old date is put back when the returned
        // flags are false, for example when the user answers No to a warning.
        if (upd_type.equals("SHIP.DATE")) {
            final EDynArray err_data = changeShipDate(new EDynArray(oid), new EDynArray(gid), new_val, false);
            if (!err_data.equals("")) {
                // Invalid date entered, restore the prev value
                final EDynArray changed = parseShipDateErrs(err_data, new_val);
                if (!changed.toBoolean())
                /* restore old value */
                {
                    table.setValueAtAbsolute(old_val, row, col, false);
                }
            }
            return;
        }

        /* Temp. variables for use with action manager */
        EDynArray actions = new EDynArray();
        EDynArray responses = new EDynArray();
        boolean aborted = false;

        if (upd_type.equals("UPD.SVIA")) {
            try {
                // OE.CHNG.SHIPVIA.CHECK returns actions and responses in arguments 2 and 3;
                // ActionManager shows them and reports whether the user aborted. The collected
                // responses are passed on to the final update call in arguments 7 and 8.
                final OESubroutine subr = new OESubroutine(oid, "OE.CHNG.SHIPVIA.CHECK", 6);
                subr.setArg(0, oid);
                subr.setArg(1, gen);
                subr.setArg(2, actions);
                subr.setArg(3, responses);
                subr.setArg(4, new_val);
                subr.call();

                actions = new EDynArray(subr.getArg(2));
                responses = new EDynArray(subr.getArg(3));
                aborted = ActionManager.displayActions(this, actions, responses);

                /*
                 * DON'T ALLOW ANY SHIP VIA THAT REQUIRES ADDITIONAL DIALOGS TO BE FILLED OUT OR YOU'LL HAVE A WEE BIT
                 * OF WORK TO DO
                 */
                final EDynArray expediteInfo = new EDynArray(subr.getArg(5));
                // When argument 5 flags the ship via as expedited, the change is always aborted
                // here. If the user agrees, the order opens for editing on a pool thread so this
                // handler can finish first.
                if (expediteInfo.toBoolean(1)) {
                    final String comment = "Expedited Ship Vias cannot be selected from the\u00feInvoice Preview Queue as additional information\u00femust be gathered. Expedited Ship Vias must be\u00feselected directly from Order Entry.\u00fe\u00feDo you want to edit " + oid + " now?";
                    final int ans = EclipseOptionPane.showConfirmDialog("exp_error", this, comment, getTitle(),
                            EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                    if (ans == EclipseOptionPane.YES_OPTION) {
                        ApplicationThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                viewEditOrder(false);
                            }
                        });
                    }
                    aborted = true;
                }
            } catch (final Exception e) {
                LOGGER.error("Failed to complete call to subroutine OE.CHNG.SHIPVIA.CHECK.", e);
            }
        }

        if (aborted) {
            table.setValueAtAbsolute(old_val, row, col, false);
            return;
        }

        boolean continue_ok = true;
        boolean has_auth = false;
        /* credit check before releasing to invoice */
        if (upd_type.equals("UPD.STAT") && new_val.equals("I")
                && !old_val.equals("I")) {

            try {
                // JAVA.CREDIT.CHECK.RELEASE takes the order, generation, an empty card number, a
                // reason text and true. Argument 6 says whether actions are needed, arguments 7
                // and 8 carry them, and argument 5 returns the authorization. When actions are
                // shown and not aborted, the call is repeated with the answers so argument 5
                // reflects them.
                final OESubroutine subr = new OESubroutine(oid, "JAVA.CREDIT.CHECK.RELEASE", 11);
                subr.setArg(0, oid);
                subr.setArg(1, gen);
                subr.setArg(2, ""); /* No Credit card to validate yet */
                subr.setArg(3, "Release a Shipping Ticket");
                subr.setArg(4, true);
                subr.setArg(5, has_auth);
                subr.call();

                boolean action_required = Tools.uniBoolean(subr.getArg(6));
                if (action_required) {
                    final EDynArray credit_actions = new EDynArray(subr.getArg(7));
                    final EDynArray resps = new EDynArray(subr.getArg(8));
                    final boolean abort = ActionManager.displayActions(this, credit_actions, resps);
                    if (abort) {
                        continue_ok = false;
                    } else /* not aborted: re-run sub */
                    {
                        subr.setArg(7, credit_actions);
                        subr.setArg(8, resps);
                        subr.call();
                        has_auth = Tools.uniBoolean(subr.getArg(5));
                    }
                } else /* no credit info required: keep going, return has_auth */
                {
                    has_auth = Tools.uniBoolean(subr.getArg(5));
                }

                // Without authorisation the status change is reverted; an exception in the check
                // reverts it as well.
                if (!has_auth) {
                    continue_ok = false;
                }
            } catch (final Exception e) {
                LOGGER.error("Failed to complete call to subroutine JAVA.CREDIT.CHECK.RELEASE.", e);
                continue_ok = false;
            }
        }

        if (!continue_ok) {
            table.setValueAtAbsolute(old_val, row, col, false);
            return;
        }

        if ((upd_type.equals("UPD.STAT")) && !new_val.equals("I")) {
            if (new_val.equals("X")) {// CANCEL SALESORDER
                boolean change_ok = Authorization.checkKey("SOE.CLOSED.ORDER.CANCEL");
                if (!change_ok) { /* user does not have oper to change */
                    EclipseOptionPane.showAuthorizationError(this);
                    continue_ok = false;
                } else {
                    final int ret_val = EclipseOptionPane.showConfirmDialog(
                            "Cancel Invoice",
                            this,
                            "      Cancel Invoice # : " + table.getValueAt(row, 0) + "?      ",
                            "Confirm Status Change",
                            EclipseOptionPane.YES_NO_OPTION,
                            EclipseOptionPane.QUESTION_MESSAGE);
                    if (ret_val != EclipseOptionPane.YES_OPTION) { /* they are punking out */
                        continue_ok = false;
                    }
                }
            } else {// RETURN SALESORDER
                boolean change_ok = Authorization.checkKey("SOE.CLOSED.ORDER.OPEN");
                if (!change_ok) { /* user does not have oper to change */
                    EclipseOptionPane.showAuthorizationError(this);
                    continue_ok = false;
                } else {
                    String msg = " to Order?";
                    if (new_val.equals("B")) {
                        msg = " to Bid?";
                    } else {
                        msg = " to Order?";
                    }
                    final int ret_val = EclipseOptionPane.showConfirmDialog("Return Invoice", this,
                            "      Return Invoice # : " + table.getValueAt(row, 0) + msg + "      ",
                            "Confirm Status Change", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                    if (ret_val != EclipseOptionPane.YES_OPTION) { /* they are punking out */
                        continue_ok = false;
                    }
                }

            }
        }

        if (!continue_ok) {
            table.setValueAtAbsolute(old_val, row, col, false);
            return;
        }

        try {
            // JAVA.SOE.INV.PREV.UPD receives the order ID, the GIDS value, the old and new IDs and
            // the update type. It answers with an error text in argument 5, extra data in argument
            // 6 and the value it stored in argument 3.
            final OESubroutine sub = new OESubroutine(oid, "JAVA.SOE.INV.PREV.UPD", 9);
            /* change focus for error messages */
            sub.setParentPane(this);
            sub.setArg(0, oid);
            sub.setArg(1, gid);
            sub.setArg(2, old_val);
            sub.setArg(3, new_val);
            sub.setArg(4, upd_type);
            // err_msg
            // addl_data
            // new_val
            sub.setArg(7, actions);
            sub.setArg(8, responses);

            sub.call();
            final String err_msg = sub.getArg(5);
            final String addl_data = sub.getArg(6);
            final String new_val_ret = sub.getArg(3);

            // An INVALID GID error only beeps and reverts. A PRINT STATUS error puts the returned
            // extra data into the Print Status column, whatever column was edited. Other errors
            // are shown and revert the cell. On success the cell is rewritten only when the
            // backend stored a different value than the one typed.
            if (err_msg.startsWith("INVALID GID")) {
                Toolkit.getDefaultToolkit().beep();
                table.setValueAtAbsolute(old_val, row, col, false);
            } else if (err_msg.startsWith("PRINT STATUS")) {
                table.setValueAtAbsolute(addl_data, row, 3, false);
            } else if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("updateData", this, err_msg);
                table.setValueAtAbsolute(old_val, row, col, false);
            } else {
                if (!new_val_ret.equals(new_val)) {
                    table.setValueAtAbsolute(new_val_ret, row, col, false);
                }
            }

        } catch (final Exception ex) {
            LOGGER.error("Failed to complete call to subroutine JAVA.SOE.INV.PREV.UPD.", ex);
        }
    }

    /**
     * Asks CHECK.OE.CLOSED.AUTH.KEYS whether the user may edit this order and generation under the
     * SOE.CLOSED.ORDER.EDIT key; the answer comes back in argument 3. A failed call counts as no
     * permission.
     */
    private boolean checkUpdateAuth(final String oid, final String gen) {
        boolean auth_ok = false;
        try {
            final OESubroutine subr = new OESubroutine(oid, "CHECK.OE.CLOSED.AUTH.KEYS", 6);
            subr.setArg(0, oid);
            subr.setArg(1, gen);
            subr.setArg(2, "SOE.CLOSED.ORDER.EDIT");
            subr.call();
            auth_ok = Tools.uniBoolean(subr.getArg(3));
        } catch (final Exception e) {
            LOGGER.error("Failed to complete call to subroutine CHECK.OE.CLOSED.AUTH.KEYS.", e);
        }
        return auth_ok;
    }

    /**
     * Choosing a sort option different from the current one stores it in sort_op, which
     * getPassedData sends as field 9, and reruns the selection; a blank or unchanged choice does
     * nothing.
     */
    private void sort()
    {
        final EDynArray u = EclipseOptionPane.showInputDialog("sort", this, "Enter Sort Option ", new DataValidation(
                ",Manifest by Order Number,Ship Via by Order Number,Customer by Order Number,Order Number"),
                "Manifest by Order Number", "Sort Orders", 25);
        if ((u == null) || u.toString().equals("")) {
            return;
        }
        if (!u.toString().equals(sort_op)) {
            sort_op = u.toString();
            update();
        }
    }

    /*
     * performs the update
     */
    protected void update() {
        if (!inputOK()) {
            return;
        }
        search_dialog = null;
        System.gc();
        search_dialog = new IPQSearchItemDialog();
        table.clearTable();
        // The saved table view is applied only on the first update, so later reloads keep the
        // user's current layout.
        if (!tableSettingsLoaded) {
            table.setInitialView(false);
            tableSettingsLoaded = true;
        }
        table.setSort(new TableSortDescriptor());
        search_dialog.startSearch();
        showBtSt();
    }

    /**
     * Fills column 4 and its header from the BT.DATA or ST.DATA entry that getData stored for each
     * row, depending on which view box is selected. bill_to_box is created in getExternalMenus, so
     * the menus must exist before this runs.
     */
    private void showBtSt()
    {
        if (bill_to_box.isSelected())
        {
            table.getColumn("CUST_COL").setHeaderValue("Bill-To");
            for (int i = 0; i < table.getRowCount(); i++)
            {
                table.setValueAtAbsolute(table.getAdditionalData("BT.DATA", i), i, 4, false);
            }
        }
        else
        {
            table.getColumn("CUST_COL").setHeaderValue("Ship-To");
            for (int i = 0; i < table.getRowCount(); i++)
            {
                table.setValueAtAbsolute(table.getAdditionalData("ST.DATA", i), i, 4, false);
            }
        }
    }

    /**
     * Creates the invoice table with its columns, views and listeners.
     */
    protected void createTable() {
        // Stored in the static infoImg that AttachmentCellRenderer draws for rows with
        // attachments.
        infoImg = ImageLoader.getImage("image.gif");

        // Starts with a placeholder list; initContent replaces it with the statuses from
        // OE.STATUS.GET.
        status_val = new DataValidation("  ");
        // Starts without a branch; valueChanged later appends the selected row's stocking
        // branches.
        svia_val = new Validation("S:VERF.BR.SHIPVIA", "MCU");
        final EclipseTableColumn cols[] = new EclipseTableColumn[9];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Order Number", false, 8);
        cols[1] = TableColumnFactory.createDateColumn("Ship Date", 8);
        cols[2] = TableColumnFactory.createInputTableColumn("Order Status", status_val, -1, true, false, 7);
        // This column shows status IDs and also accepts C, unlike the print status dialog in
        // changePrintStatus.
        cols[3] = TableColumnFactory.createInputTableColumn("Print Status", buildPrintValidation(false, true), -1,
                true, false, 7);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Ship-To", false, 28);
        cols[4].setIsUDRequired(true);
        cols[4].setIdentifier("CUST_COL");
        cols[5] = TableColumnFactory.createInputTableColumn("Ship Via", svia_val, 12, true, false);
        cols[6] = TableColumnFactory.createDateColumn("Process Date", 8);
        cols[6].setEditable(false);
        cols[7] = TableColumnFactory.createInputTableColumn("Invoice Status", new ControlValidation(
                "VALID.USER.INV.STATUSES"), 12, true, false);
        cols[8] = TableColumnFactory.createReadOnlyColumn("Has Attachments?", false, 1);
        cols[8].setCellRenderer(new AttachmentCellRenderer());

        // Each view lists the model columns it shows. Only the Ship Date view includes the
        // attachment column 8, and the Process Date and Invoice Status Code views swap column 1
        // for 6 or 7.
        final TableView[] views = new TableView[3];
        views[0] = new TableView("Ship Date", new int[] {0, 1, 2, 3, 4, 5, 8});
        views[1] = new TableView("Process Date", new int[] {0, 6, 2, 3, 4, 5});
        views[2] = new TableView("Invoice Status Code", new int[] {0, 7, 2, 3, 4, 5});
        vm = new DefaultViewManager(cols, views, this);
        table = new IPQTable(this, vm, false);
        table.setTableHeader(new IPQTableHeader(table.getColumnModel()));

        table.addPopupItem("View Order", this);
        table.addPopupItem("Edit Order", this);
        table.addPopupItem("Invoice All", this);
        table.addPopupItem("Freight", this);
        table.addTableInputChangeListener(this);
        table.getSelectionModel().addListSelectionListener(this);
        // Ship date, order status, ship via and invoice status can be edited only when the row's
        // GL.OK entry is true; a missing entry is read as an empty array. Print status and all
        // other columns are editable here.
        table.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(final int row, final int col) {
                // Ship date, order status, ship via and invoice status are
                // only editable when the row's GL.OK flag is set.
                if ((col == 1) || (col == 2) || (col == 5) || (col == 7)) {
                    EDynArray ok = table.getAdditionalData("GL.OK", row);
                    if (ok == null) {
                        ok = new EDynArray();
                    }
                    return ok.toBoolean();
                }
                return true;
            }
        });
        table.addKeyListener(this);
        table.initializeColorFilters(table);
        table.setHelpID("invoicePreviewTable");
        // A double click on a row opens the imaging dialog when the clicked model column is 8 and
        // its ID is "1"; otherwise it opens the row's order read-only. The view index is converted
        // to the model index because the active view can hide or reorder columns.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                final int row = table.rowAtPoint(e.getPoint());
                final int col = table.columnAtPoint(e.getPoint());
                if (e.getClickCount() == 2) {
                    if (row >= 0) {
                        int modCol = table.convertColumnIndexToModel(col);
                        if (modCol == 8 && table.getIDValueAtAbsolute(row, modCol).equals("1")) {
                            displayImageDialog(row, col);
                        } else {
                            viewEditOrder(true);
                        }

                    }
                }

            }
        });
    }

    private void displayImageDialog(int row, int col) {
        ImagingDialog imgDialog = new ImagingDialog(this);
        EclipseWindowController.showDialog(this, imgDialog, false);
    }

    /**
     * Some table functionality in SOE requires that all items be downloaded prior to performing the actual operation.
     * This method will prompt the user to ensure that this is their intention.
     */
    private int getDownloadOpt(final boolean sort) {
        String s = "sort";
        if (!sort) {
            s = "search";
        }
        final String msg = "Solar must download all items before performing a " + s + ". Press OK to load all items";
        final int opt = EclipseOptionPane.showConfirmDialog("help", this, msg, "Search Items", EclipseOptionPane.OK_CANCEL_OPTION);
        return opt;
    }

    /**
     * With more than one page, Find first reloads everything as one page, because the table search
     * sees only loaded rows. Setting LINES_PER_PAGE to selectedIDCount + 1 and pageCount to -1
     * makes getData compute a single page: 600 IDs give 600 / 601 + 1 = 1. getData then starts the
     * search itself once the rows are in place.
     */
    private void doFind() {
        if (pageCount > 1) // if multiple pages available (items requiring more than one backend read)
        {
            final int opt = getDownloadOpt(false); // display warning
            if (opt != 3) {
                return;
            }

            pageCount = -1;
            LINES_PER_PAGE = selectedIDCount + 1;
            getData(1, true);
        } else {
            table.doSearch(0);
        }
    }

    /**
     * pageLabel and totalLabel are created here, so this must run before getData writes to them;
     * the four parts take 40, 20, 20 and 20 percent of the bar.
     */
    protected EclipseStatusBar createStatusBar() {
        pageLabel = new JLabel("");
        totalLabel = new JLabel();
        final EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("", new JLabel(""), 0.4);
        bar.add("", totalLabel, 0.2);
        bar.add("", pageLabel, 0.2);
        bar.add("", table.getLineInfoComponent(), 0.2);
        return bar;
    }

    protected JPanel createTitledBox(final String title, final Component com1) {
        final JPanel p = new JPanel(new BorderLayout());
        p.add(com1, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }

    /**
     * Builds the three-row grid of criteria fields with the Update button at the end of the last
     * row, and puts the print status panel to its right.
     */
    protected JPanel createInputPanel() {
        branch = new BranchInputField("Branch", 15, 18, false, true);
        branch.setPreferredWidth(10);
        start_date = new DateInput("Start Date", true);
        end_date = new DateInput("End Date", true);
        start_date.setPreferredWidth(10);
        end_date.setPreferredWidth(10);
        new StartEndDateVerifier(start_date, end_date, this);
        batch_id = new InputField("Batch ID", null, -1, true);
        batch_id.setPreferredWidth(10);
        ship_via = new InputField("Ship Via", new Validation("S:VERF.BR.SHIPVIA", ""), -1, true);
        ship_via.setPreferredWidth(10);
        // One I/E/O validation is shared by the serial, consolidated, directs, lot directs and job
        // management inputs; each starts at Include.
        final DataValidation val = new DataValidation(new EDynArray("I\u00fdE\u00fdO"), new EDynArray(
                "Include\u00fdExclude\u00fdOnly"));
        open_serial = new InputField("Serial", val, -1, true);
        open_serial.setPreferredWidth(10);
        open_serial.setValue(new EDynArray("I\u00feInclude"));
        inv_status = new InputField("Status", new ControlValidation("VALID.USER.INV.STATUSES"), -1, true);
        cons_input = new InputField("Cons", val, -1, true);
        cons_input.setValue(new EDynArray("I\u00feInclude"));
        cons_input.addInputChangeListener(this);

        directs_input = new InputField("Directs", val, -1, true);
        directs_input.setValue(new EDynArray("I\u00feInclude"));

        lot_directs_input = new InputField("Lot Directs", val, -1, true);
        lot_directs_input.setValue(new EDynArray("I\u00feInclude"));

        job_management_input = new InputField("Job Management", val, -1, true);
        job_management_input.setValue(new EDynArray("I\u00feInclude"));

        price_br_input = new BranchInputField("Price Branch", 15, 18, false, true);
        price_br_input.setNullsAllowed(true);

        update = new EButton("Update", "Update");
        update.setMnemonic('p');
        update.addActionListener(this);
        final GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;
        final JPanel p1 = new JPanel(new GridBagLayout());
        final JPanel tmp = new JPanel(new BorderLayout());
        final JLabel label = new JLabel("Branch/Tr/All");
        label.setDisplayedMnemonic('B');
        label.setLabelFor(branch);
        final LabelBorder lb = new LabelBorder(tmp, label, LabelBorder.TOP_LEFT);
        tmp.setBorder(lb);
        tmp.add(branch, BorderLayout.CENTER);
        p1.add(tmp, gc);
        gc.gridx++;
        p1.add(createTitledBox("Start Date", start_date), gc);
        gc.gridx++;
        p1.add(createTitledBox("End Date", end_date), gc);
        gc.gridx++;
        p1.add(createTitledBox("Ship Via", ship_via), gc);

        gc.gridy++;
        gc.gridx = 0;
        p1.add(createTitledBox("Consolidated Invoices", cons_input), gc);
        gc.gridx++;
        p1.add(createTitledBox("Price Branch", price_br_input), gc);
        gc.gridx++;
        p1.add(createTitledBox("Directs", directs_input), gc);
        gc.gridx++;
        p1.add(createTitledBox("Lot Directs", lot_directs_input), gc);
        gc.gridy++;
        gc.gridx = 0;
        p1.add(createTitledBox("Open Serial Numbers", open_serial), gc);
        gc.gridx++;
        p1.add(createTitledBox("Invoice Status", inv_status), gc);
        gc.gridx++;
        p1.add(createTitledBox("Batch ID", batch_id), gc);
        gc.gridx++;
        p1.add(createTitledBox("Job Management", job_management_input), gc);
        gc.gridx++;
        gc.weightx = .3;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.CENTER;
        p1.add(update, gc);
        final JPanel p = new JPanel(new GridBagLayout());
        final GridBagConstraints g = Tools.createConstraints();
        g.weightx = 1;
        p.add(p1, g);
        g.gridx = 1;
        g.weightx = .5;
        g.weighty = .5;
        g.fill = GridBagConstraints.BOTH;
        p.add(createPrintStatusPanel(), g);

        return p;
    }

    /**
     * Creates and returns a DataValidation for the print statuses.
     * @param show_disp if true, the display list holds the status descriptions;
     *  otherwise it holds the status IDs
     * @param show_credit true if Credit Card Authorization counts as a valid
     * print status to be returned
     * @return the print status validation
     */
    protected DataValidation buildPrintValidation(final boolean show_disp, final boolean show_credit) {
        String val_ids_string = "Q\u00fdP\u00fdH\u00fdB\u00fdE\u00fdM\u00fdN";
        if (show_credit) {
            val_ids_string += "\u00fdC";
        }
        String val_disp_string = "Q - Invoice Preview Queue\u00fdP - Detailed Invoice Preview Report\u00fdH - Hold ~ No Batch Print\u00fdB - Batch Print\u00fdE - EDI\u00fdM - Shipping Manifest\u00fdN - No Print or Already Printed";
        if (show_credit) {
            val_disp_string += "\u00fdC - Credit Card Authorization";
        }

        final EDynArray val_ids = new EDynArray(val_ids_string);
        final EDynArray display = new EDynArray(val_disp_string);
        final EDynArray tb_dis = new EDynArray(display.toString().replace('-', '\u00fc'));
        final DataValidation val;
        if (show_disp) {
            val = new DataValidation(val_ids, display, tb_dis);
        } else {
            val = new DataValidation(val_ids, val_ids, tb_dis);
        }
        return val;
    }

    /**
     * Builds the validation object used by the table that displays valid input for print statuses.
     */
    protected DataValidation buildPrintStatusSelectValidation() {
        final EDynArray val_ids = new EDynArray("Q\u00fdP\u00fdH\u00fdB\u00fdE\u00fdM\u00fdN\u00fdC");
        final EDynArray display = new EDynArray(
                "Q - Invoice Preview Queue\u00fdP - Detailed Invoice Preview Report\u00fdH - Hold ~ No Batch Print\u00fdB - Batch Print\u00fdE - EDI\u00fdM - Shipping Manifest\u00fdN - No Print or Already Printed\u00fdC - Credit Card Authorization");
        if (allowTStat) {
            val_ids.append(1, "T");
            display.append(1, "T - Ticket");
        }
        final EDynArray tb_dis = new EDynArray(display.toString().replace('-', '\u00fc'));
        return new DataValidation(val_ids, display, tb_dis);
    }

    /**
     * Builds the print status filter table with four visible rows.
     */
    public JPanel createPrintStatusPanel() {
        final JPanel p = new JPanel(new BorderLayout());
        EclipseTableColumn col[] = new EclipseTableColumn[1];
        final DataValidation displayStatusesVal = buildPrintStatusSelectValidation();
        col[0] = TableColumnFactory.createInputTableColumn("Select Print Status", displayStatusesVal, -1, true, false,
                25);
        print_stat_table = new EclipseTable(col);
        print_stat_table.setVisibleRowCount(4);
        print_stat_table.setHelpID("printTable");
        p.add(print_stat_table.getScrollContainer(), BorderLayout.CENTER);
        // An edit in the first row clears every other row, so choosing a new first status leaves
        // it as the only one until more are entered.
        print_stat_table.addTableInputChangeListener(new TableInputChangeListener() {
            @Override
            public void inputValueChanged(final TableInputChangeEvent evt) {
                final int row = evt.getRow();
                if (row == 0) {
                    final int rowCount = print_stat_table.getRowCount();
                    for (int i = 1; i < rowCount; i++) {
                        print_stat_table.setValueAtAbsolute("", i, 0, false);
                    }
                }
            }
        });
        print_stat_table.setGridColor(Color.black);

        // Selection colors match the normal colors, so selected cells look unselected.
        print_stat_table.setSelectionBackground(print_stat_table.getBackground());
        print_stat_table.setSelectionForeground(print_stat_table.getForeground());
        for (int i = 0; i < 3; i++) {
            print_stat_table.addRow(new EDynArray(displayStatusesVal.getIDList().get(1, i + 1).toString() + "\u00fc"
                    + displayStatusesVal.getDisplayList().get(1, i + 1).toString()));
        }
        if (allowTStat) {
            print_stat_table.addRow(new EDynArray(displayStatusesVal.getIDList().get(1, 9).toString() + "\u00fc"
                    + displayStatusesVal.getDisplayList().get(1, 9).toString()));
        }
        return p;
    }

    @Override
    public String getTitle() {
        return "Invoice Preview Queue";
    }

    /**
     * The report takes the criteria in its own order, unlike getPassedData: branches, batch, print
     * statuses, dates, the selected IDs from getPrintItems, the view as a 1-based number
     * (vm.getView() + 1) and the additional selection.
     */
    private EDynArray getReportData() {
        final EDynArray report_data = new EDynArray();
        report_data.set(1, branch.getSelectedBranches());
        report_data.set(2, batch_id.getID());
        report_data.set(3, getPrintStats());
        report_data.set(4, start_date.getID());
        report_data.set(5, end_date.getID());
        report_data.set(6, getPrintItems());
        report_data.set(7, vm.getView() + 1);
        report_data.set(8, addl_sel);
        return report_data;
    }

    /**
     * @return Only the items which have been selected for printing, based on the additional selection criteria.
     */
    private EDynArray getPrintItems() {
        // Reads the SELIDS entry that getData stores, which holds the IDs of every page rather
        // than only the loaded one.
        return new EDynArray(Tools.lower(table.getAdditionalData("SELIDS")));
    }

    /**
     * Print and Hold start the same report and differ only in the option passed to PhantomExecute:
     * 1 for Print, 3 for Hold.
     */
    private void printIt(final boolean hold) {
        int option = 1;
        if (hold) {
            option = 3;
        }
        PhantomExecute.startReport(this, option, "Invoice Preview Queue", "SOE.PHR.INVOICE.PREVIEW", getReportData(),
                null, "");
    }

    @Override
    public EButton[] getPredefinedToolbarButtons() {
        final ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");
        final ImageIcon hold_icon = ImageLoader.getImageIcon("hold.gif");
        // Both icons must load; otherwise no predefined buttons are returned.
        if ((print_icon != null) && (hold_icon != null)) {
            final EButton[] buttons = new EButton[2];
            buttons[0] = new EButton("", "Print", ' ', this);
            buttons[0].setIcon(print_icon);
            buttons[1] = new EButton("", "Hold", ' ', this);
            buttons[1].setIcon(hold_icon);
            buttons[0].setMargin(new Insets(2, 0, 2, 0));
            buttons[1].setMargin(new Insets(2, 0, 2, 0));
            buttons[0].setBorderPainted(false);
            buttons[1].setBorderPainted(false);
            buttons[0].setFocusPainted(false);
            buttons[1].setFocusPainted(false);
            buttons[0].setFocusable(false);
            buttons[1].setFocusable(false);
            buttons[0].setHoverEnabled(true);
            buttons[1].setHoverEnabled(true);
            return buttons;
        } else {
            return null;
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final String cmd = e.getActionCommand();
        if (cmd.equals("Update")) {
            update();
        } else if (cmd.equals("Find")) {
            doFind();
        } else if (cmd.equals("Clear Selection")) {
            // Only clears the stored criteria; the table keeps its rows until the next update.
            addl_sel = "";
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Freight")) {
            invoiceFreight();
        } else if (cmd.equals("Change Print Status")) {
            changePrintStatus();
        } else if (cmd.equals("Invoice All")) {
            invoiceAll();
        } else if (cmd.equals("View Order")) {
            viewEditOrder(true);
        } else if (cmd.equals("Edit Order")) {
            viewEditOrder(false);
        } else if (cmd.equals("Select Criteria")) {
            final AdditionalReportSelection addl_selection = new AdditionalReportSelection(
                    "Invoice Preview Queue Selection Criteria", "S", new EDynArray(addl_sel));
            final String ret = EclipseWindowController.showDialog(this, addl_selection, true);
            // Only a dialog result of "1" accepts new criteria, and the selection reruns only when
            // they are not empty.
            if (ret.equals("1")) {
                addl_sel = addl_selection.getSelectionCriteria();
                if (!addl_sel.equals("")) {
                    update();
                }
            }
        } else if (cmd.equals("Sort By")) {
            sort();
        } else if (cmd.equals("Print")) {
            printIt(false);
        } else if (cmd.equals("Hold")) {
            printIt(true);
            // After the hold report is started, the user is sent a message naming the selected
            // branches.
            MessageDispatcher.sendMessage("Phantom", EclipseSession.getUserID(), "MESSAGE",
                    "The Invoice Preview Report for branch " + branch.getSelectedBranches()
                    + " has been sent to your Hold File", "");

        } else if (cmd.equals("Change Ship Date")) {
            changeShipDate();
        } else if (e.getSource().equals(bill_to_box) || e.getSource().equals(ship_to_box)) {
            showBtSt();
        } else if (cmd.equals("Next Page")) {
            nextPageSelected();
        } else if (cmd.equals("Previous Page")) {
            previousPageSelected();
        } else if (cmd.equals("Go To Page")) {
            gotoPageSelected();
        }

    }

    /**
     * Changes the ship date for all editable items in the table.
     */
    protected void changeShipDate() {
        final EDynArray data = new EDynArray();
        final EDynArray gids = new EDynArray();
        final String close_date = GLAuto.getGLCloseDate("S");
        boolean date_ok = false;
        final DateInput date_in = new DateInput("");
        date_in.setDate(ToolsDateTime.getHostDate());
        date_in.setPreferredWidth(10);
        String new_date = "";

        int row = table.getSelectedRow();
        if (row < 0) { /* no row is selected */
            EclipseOptionPane.showErrorMessage("changeShipDate5", this, "Please select a row.");
            return;
        }

        String oid = table.getAdditionalData("OIDS", row).toString();
        String gen = table.getAdditionalData("GIDS", row).get(1, 2).toString();
        String itemText = "";
        if (!checkUpdateAuth(oid, gen)) {
            itemText = "Next Editable";
        } else {
            itemText = "These";
        }
        String chgShipDateMsg = "Enter New Ship Date for " + itemText + " Invoices ";

        // Dates are compared as whole numbers with the GL close date. A date on or before it is
        // refused and the prompt reopens with the next day filled in: for a close date of 100,
        // entering 100 brings the dialog back with 101. An empty answer or a closed dialog
        // cancels.
        while (!date_ok) {
            final EDynArray rec = EclipseOptionPane.showInputDialog("changeShipDate1", this, chgShipDateMsg, date_in,
                    "Ship Date", true);
            new_date = (rec == null) ? "" : rec.get(1, 1, 1).toString();
            if (new_date.equals("")) {
                return;
            }
            if (Tools.uniInt(new_date) <= Tools.uniInt(close_date)) {
                date_ok = false;
                date_in.setDate("" + (Tools.uniInt(close_date) + 1));
                EclipseOptionPane.showErrorMessage("changeShipDate2", this, "That date is in a closed period.");
            } else {
                date_ok = true;
            }
        }

        // Orders that fail the closed-order edit check are left out of the change.
        final int rowCnt = table.getRowCount();
        for (int i = 0; i < rowCnt; i++) {
            EDynArray currGid = table.getAdditionalData("GIDS", i);
            String chkOid = table.getAdditionalData("OIDS", i).toString();
            String chkGen = currGid.get(1, 2).toString();
            if (checkUpdateAuth(chkOid, chkGen)) {
                data.append(chkOid);
                gids.append(currGid);
            }
        }

        final EDynArray err_data = changeShipDate(data, gids, new_date, false);
        if (!err_data.equals("")) {
            parseShipDateErrs(err_data, new_date);
        }
        update();
    }

    /**
     * Calls the ship date change subroutine and returns any error data.
     */
    private EDynArray changeShipDate(final EDynArray data, final EDynArray gids, final String new_date,
            final boolean ignore_errs) {
        try {
            final EclipseSubroutine sbr = new EclipseSubroutine("JAVA.INV.PREVIEW.CHG.DT", 5);
            sbr.setArg(0, data);
            sbr.setArg(1, new_date);
            sbr.setArg(2, gids);
            sbr.setArg(3, ignore_errs);
            sbr.call();
            return new EDynArray(sbr.getArg(4));
        } catch (final Exception e) {
            LOGGER.error(this, e);
            return new EDynArray("");
        }
    }

    /**
     * Each error entry holds the order ID, GIDS value, error code and message in values 1 to 4.
     * Codes 5 and 6 are warnings the user may accept; accepted orders are sent again with
     * ignore_errs true, while any other code is shown and refused. It returns one flag per entry:
     * a code 5 accepted and a code 2 give 1 and 0, and one order is retried.
     */
    private EDynArray parseShipDateErrs(final EDynArray err_data, final String new_date) {
        final EDynArray changes = new EDynArray();

        final EDynArray data = new EDynArray();
        final EDynArray gids = new EDynArray();

        for (int i = 1; i <= err_data.dcount(); i++) {
            final int err_code = err_data.toInt(i, 3);
            if ((err_code == 5) || (err_code == 6)) {
                final String message = Tools.raise(err_data.get(i, 4), 2) + "\nContinue?";
                final int response = EclipseOptionPane.showConfirmDialog("changeShipDate4", this, message, getTitle(),
                        EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.ERROR_MESSAGE);
                if (response == EclipseOptionPane.YES_OPTION) {
                    // continue anyway
                    data.append(err_data.get(i, 1));
                    gids.append(err_data.get(i, 2));
                    changes.append(1);
                } else {
                    // if the user declines, the date change is not made;
                    // restore the old value and don't change
                    // other orders either.
                    changes.append(0);
                }
            } else {
                // The subroutine found an error, disallow
                // date change.
                EclipseOptionPane.showErrorMessage("changeShipDate3", this, Tools.raise(err_data.get(i, 4), 2));
                changes.append(0);
            }
        }
        if (data.dcount() > 0) {
            changeShipDate(data, gids, new_date, true);
        }
        return changes;
    }

    @Override
    public void inputValueChanged(final TableInputChangeEvent evt) {
        final int COL = evt.getColumn();
        if ((COL == 1) || (COL == 2) || (COL == 3) || (COL == 5) || (COL == 7)) {
            updateData(evt);
        }
    }

    protected void getData(final int page) {
        getData(page, false);
    }

    /**
     * Get the set of data to be displayed in the table.
     *
     * @param page is the page to be retrieved, where one page is LINES_PER_PAGE in size
     * @param doTableSearch true to start a table search once the data has been loaded, as done for Find operations
     */
    protected void getData(final int page, final boolean doTableSearch) {
        /* obtain subset of IDs, page<n>LINES_PER_PAGE to get items for */
        if (pageCount < 0) {// initial. User has just entered parameter lists
            pageCount = (selectedIDCount / LINES_PER_PAGE) + 1;
        }

        if (page > pageCount) {
            EclipseOptionPane.showErrorMessage("", this, "The last page has been reached!");
            return;
        }

        final int starting = (LINES_PER_PAGE * (page - 1)) + 1;
        final EDynArray selIDs = new EDynArray();
        int index = 0;
        for (int i = 0; i < LINES_PER_PAGE; i++) {
            index = starting + i;
            if (index > selectedIDCount) {
                break;
            }
            selIDs.set(i + 1, selectedIDs.toString(index));
        }

        // JAVA.SOE.IPQ.GET.DATA takes the page's IDs and returns the rows, bill-to texts, order
        // IDs, generations, stocking branches and GL flags in arguments 1 to 6.
        final EclipseSubroutine sub = new EclipseSubroutine("JAVA.SOE.IPQ.GET.DATA", 7);// repop table
        sub.setArg(0, selIDs);
        try {
            sub.call();
            final EDynArray outData = new EDynArray(sub.getArg(1));
            final EDynArray billTos = new EDynArray(sub.getArg(2));
            final EDynArray oidData = new EDynArray(sub.getArg(3));
            final EDynArray gidData = new EDynArray(sub.getArg(4));
            final EDynArray stkBrs = new EDynArray(sub.getArg(5));
            final EDynArray glOK = new EDynArray(sub.getArg(6));

            // The ship-to text is field 5 of each returned row; it is kept under ST.DATA so
            // showBtSt can switch column 4 back from bill-to.
            final EDynArray ship_to_data = new EDynArray();

            final int ct = outData.dcount();

            for (int i = 1; i <= ct; i++) {
                ship_to_data.set(i, outData.get(i, 5));
            }

            // Remembers the selected column so the first row can be reselected in the same column
            // after the reload.
            int selCol = table.getSelectedColumn();
            if (selCol < 0) {
                selCol = 0;
            }

            setMenusEnabled(true);
            // Keys and arrays are paired by position, so the two lists must keep the same order.
            final Object[] keys = {"OIDS", "GIDS", "STK.BRS", "GL.OK", "BT.DATA", "ST.DATA", "SELIDS"};
            final Object[] addl = {oidData, gidData, stkBrs, glOK, billTos, ship_to_data, selectedIDs};
            table.setData(outData, true, keys, addl);

            currentPage = page;

            pageLabel.setText("Page " + currentPage + " of " + pageCount);
            totalLabel.setText("Total Item Count: " + selectedIDCount);

            if (table.getRowCount() > 0) {
                table.selectCellAt(0, selCol);
            }

            // Find's table search starts only here, after the rows are in the table.
            if (doTableSearch) {
                table.doSearch(0);
            }
        } catch (final Exception e) {
            final String msg = "Error getting data in invoice preview queue";
            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Additional selection criteria in their delimited form; sent as field 10 of the passed data
     * and field 8 of the report data.
     */
    private String addl_sel = "";

    private String sort_op = "Manifest by Order Number";

    /**
     * A table column whose ID values may be updated
     */
    private final String UPDATE_STAT = "UPD.STAT";
    /**
     * A table column whose ID values may be updated
     */
    private final String UPDATE_SHIPDATE = "SHIP.DATE";
    /**
     * Another table column whose ID values may be updated
     */
    private final String UPDATE_PRINT = "PRINT.STAT";
    /**
     * Yet another column whose ID values may be updated
     */
    private final String UPDATE_INV_CODE = "UPD.INV.CODE";

    private final String UPDATE_SVIA = "UPD.SVIA";

    private IPQSearchItemDialog search_dialog;
    /**
     * For the order status column
     */
    private DataValidation status_val;
    /**
     * The view manager for the table
     */
    private DefaultViewManager vm;
    /**
     * For selecting Ship-To view
     */
    private ECheckBoxMenuItem ship_to_box;
    /**
     * For selecting Bill-To view
     */
    private ECheckBoxMenuItem bill_to_box;

    private Validation svia_val;

    /**
     * Public and static, so every instance shares this one lock; messageReceived holds it while
     * re-reading ledger records.
     */
    public static final Object GET_DATA_LOCK = new Object();
    /*
     * ----- start data paging pieces ----
     */
    private EDynArray selectedIDs = new EDynArray();
    private int selectedIDCount = 0;
    /**
     * Static, so every instance shares it. Find and header sorting raise it to load everything as
     * one page, and each new search resets it to 250.
     */
    public static int LINES_PER_PAGE = 250;
    private int currentPage = 0;
    private JLabel pageLabel;

    private JLabel totalLabel;

    /**
     * -1 means not yet computed; getData computes it on the next load, and the paging handlers do
     * nothing while it is below 1.
     */
    private int pageCount = -1;

    protected WidgetParameters param;

    private boolean tableSettingsLoaded = false;

    /**
     * Set by initContent when OE.STATUS.GET returns T; it adds T to the print status choices.
     */
    private boolean allowTStat = false;

    private static final String CLASS_NAME = InvoicePreviewQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    protected static Image infoImg;

    /**
     * Search dialog that updates table upon completion
     */
    protected class IPQSearchItemDialog extends SearchItemDialog {
        private boolean cancelSrch = false;

        public IPQSearchItemDialog() {
            super(InvoicePreviewQueue.this, null, null, 500);
        }

        @Override
        public boolean windowCloseAllowed() {
            cancelSrch = true;
            return false;
        }

        public void startSearch() {
            super.startSearch("", "", "", "", "");
            setTitle("Selecting Items...");

        }

        /**
         * The dialog is closed in finally whenever its parent frame is still visible, even when
         * searchImpl throws.
         */
        @Override
        public void search() {
            try {
                searchImpl();
            } finally {
                if ((getParentFrame() != null ) && getParentFrame().getActualContainer().isVisible()) {
                    closeWindow(false);
                }
            }
        }

        /**
         * Clears the paging state and restores a 250-line page before selecting, so an earlier
         * load-everything setting does not carry over. JAVA.SOE.IPQ.SELECT.IDS gets the passed
         * data and returns the matching IDs in argument 1.
         */
        private void searchImpl() {
            selectedIDCount = 0;
            selectedIDs.setValue("");
            pageCount = -1;
            pageLabel.setText("");
            totalLabel.setText("");
            LINES_PER_PAGE = 250;
            if (select_string != null) {
                setStatusLabel(select_string);
            } else {
                setStatusLabel("Selecting Items ...");
            }

            try {
                final EclipseSubroutine cmd = new EclipseSubroutine(
                        "JAVA.SOE.IPQ.SELECT.IDS", 4, true);
                final UvSubroutineListener listener = new SubroutineListener();
                cmd.setUvSubroutineListener(listener);
                cmd.setArg(0, getPassedData());
                cmd.call();
                if (search_string == null) {
                    setStatusLabel("Selected 0 items, " + 0 + " items searched...");
                } else {
                    setStatusLabel(search_string);
                }
                selectedIDs.setValue(cmd.getArg(1));
                selectedIDCount = selectedIDs.dcount();

                // "No Items Found" is shown when the result starts with the backend's No Item
                // Found text, or when nothing was selected without a cancel. Otherwise page 1 is
                // loaded even after a cancel, with whatever IDs came back.
                if ((!cancelSrch && (selectedIDCount < 1))
                        || selectedIDs.toString().startsWith("No Item Found")) {

                    closeWindow(false);
                    EclipseOptionPane.showMessageDialog("search", InvoicePreviewQueue.this,
                            "             No Items Found.              ");
                } else {
                    currentPage = 1;
                    getData(currentPage);
                }

            } catch (final Exception e) {
                e.printStackTrace();
                closeWindow(false);
                return;
            } finally {
                // performingSearch is cleared and the dialog closed on every path out of the
                // search.
                performingSearch = false;
                closeWindow(false);
            }
        }

        @Override
        public String getTitle() {
            return "Selecting Items";
        }

        @Override
        public void initContent() {
            super.initContent();
            status_bar.setString("Selecting Order Database ...");
        }

        /**
         * Answers each progress message from the backend: it shows the message, then returns
         * CANCEL once the user has asked to stop and GO_ON otherwise.
         */
        private class SubroutineListener implements UvSubroutineListener {
            @Override
            public String onMessage(final String message) {
                setStatusLabel(message);
                if (cancelSrch) {
                    setStatusLabel("Cancelling Search ... Please Wait!");
                    return "CANCEL";
                }
                return "GO_ON";
            }
        }

    }

    /** INNER CLASSES **/

    protected class IPQTable extends EclipseTable {
        private InvoicePreviewQueue owner;

        public IPQTable(final InvoicePreviewQueue owner, final DefaultViewManager vm, final boolean new_del_ok) {
            super(vm, new_del_ok);
            this.owner = owner;
        }

        /**
         * A negative view means the columns were set by hand in the table settings, and the
         * selection is rerun for the new layout.
         */
        @Override
        public void tableViewChanged(final TableViewChangeEvent evt) {
            super.tableViewChanged(evt);
            if (owner.vm.getView() < 0) {// Manual setting of column display in Table Settings dialog
                owner.update();
            }
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Saving settings while a sort is active first warns in a background task that the
            // sort is not saved, then runs the normal save on the event thread. Without a sort the
            // save runs at once.
            if ((e != null) && "save-settings".equals(e.getActionCommand())) {
                final TableSortDescriptor sort = InvoicePreviewQueue.this.table.getSort();
                if ((sort != null) && (sort.getColumnCount() > 0)) {
                    InvoicePreviewQueue.this.getTaskManager().submitTask(new Runnable() {
                        @Override
                        public void run() {
                            final String msg = "The sort options will not be saved.";
                            EclipseOptionPane.showConfirmDialog("help", owner, msg, "Save Table Settings",
                                    1);
                            EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
                                @Override
                                public void run() {
                                    IPQTable.super.actionPerformed(e);
                                }
                            });
                        }
                    });
                } else {
                    super.actionPerformed(e);
                }
            } else {
                super.actionPerformed(e);
            }
        }
    }

    /**
     * More special treatment needed since sorting is disallowed for paged lists
     */
    protected class IPQTableHeader extends EclipseTableHeader {
        public IPQTableHeader(final TableColumnModel model) {
            super(model);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if ((pageCount > 1) && !e.getActionCommand().equals("User Defined Row Color")) {
                final EclipseThreadWorker finalizer = new EclipseThreadWorker() {
                    @Override
                    protected Void run() {
                        actionPerformedFinalize(e);
                        return null;
                    }
                };
                new EclipseThreadWorker() {
                    @Override
                    protected Void run() {
                        final int opt = getDownloadOpt(true);
                        if (opt == 3) {
                            pageCount = -1;
                            LINES_PER_PAGE = selectedIDCount + 1;
                            getData(1);
                            finalizer.runLaterWithSwingUI();
                        }
                        return null;
                    }
                }.runWithContentPane(InvoicePreviewQueue.this);

                // The header action runs only through the deferred finalizer after reloading.
            } else {
                super.actionPerformed(e);
            }
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            if ((pageCount > 1) && SwingUtilities.isLeftMouseButton(e)) {
                final EclipseThreadWorker finalizer = new EclipseThreadWorker() {
                    @Override
                    protected Void run() {
                        mouseReleasedFinalize(e);
                        return null;
                    }
                };
                new EclipseThreadWorker() {
                    @Override
                    protected Void run() {
                        final int opt = getDownloadOpt(true);
                        if (opt == 3) {
                            pageCount = -1;
                            LINES_PER_PAGE = selectedIDCount + 1;
                            getData(1);
                            finalizer.runLaterWithSwingUI();
                        }
                        return null;
                    }
                }.runWithContentPane(InvoicePreviewQueue.this);
            } else {
                super.mouseReleased(e);
            }
        }

        private void actionPerformedFinalize(final ActionEvent e) {
            super.actionPerformed(e);
        }

        private void mouseReleasedFinalize(final MouseEvent e) {
            super.mouseReleased(e);
        }

    }

    /**
     * Replaces the "1" flag in the attachment column with the info image drawn in the cell's
     * center; any other value shows an empty cell.
     */
    public class AttachmentCellRenderer extends EclipseDisplayRenderer implements ImageObserver {
        private boolean hasInfoImg = false;

        @Override
        public Component getTableCellRendererComponent(final JTable jtable, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int col) {
            // The flag is reset for each cell, because one renderer instance paints every row.
            hasInfoImg = false;
            super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);

            if (getTextLabel().getText().equals("1")) {
                hasInfoImg = true;
            } else {
                hasInfoImg = false;
            }
            getTextLabel().setText("");
            return this;
        }

        @Override
        public void paint(final Graphics g) {
            super.paint(g);

            if (hasInfoImg) {
                drawImageInCellCenter(infoImg, g, this);
            }
        }

        /**
         * Centers the image in the component: for a 100 by 20 cell and a 16 by 10 image, x = 50 -
         * 8 = 42 and y = 20 - 10 - 5 = 5.
         */
        private void drawImageInCellCenter(final Image img, final Graphics g, final JComponent comp) {
            final int w = img.getWidth(comp);
            final int h = img.getHeight(comp);
            final int x = (comp.getWidth() / 2) - (w / 2);
            final int y = comp.getHeight() - h - ((comp.getHeight() - h) / 2);
            g.drawImage(img, x, y, comp);
        }
    }
}
