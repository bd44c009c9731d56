/*
 * Searches transfer orders by date range, branches, status and batch, and lists them in a table.
 * From the table the user can view or edit an order, see its item details, change the shipment or
 * received status inline, and move the ship date of the selected orders. initContent builds the
 * inputs, the table and the status bar, loads the transfer statuses, and wires a search dialog
 * whose results come back through itemFound and searchEnded. frameOpened disables the order menus,
 * and when widget parameters were supplied it fills the inputs and starts a search at once. The
 * menus array exists only after getExternalMenus has run, and enableMenus walks it.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.table.ViewManager;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class TransferRegisterQueue
        extends ContentPane
        implements ActionListener, SearchListener, TableInputChangeListener {

    /**
     * Leaves param null, so frameOpened neither prefills the inputs nor starts a search.
     */
    public TransferRegisterQueue() {
        super();
    }

    /**
     * Keeps the widget parameters so that frameOpened can fill the inputs from them and run the
     * search at once.
     */
    public TransferRegisterQueue(WidgetParameters param) {
        this.param = param;
    }

    /**
     * Order matters here: createTable must run before createStatusBar and enableUDBackloading,
     * because both use the table field.
     */
    public void initContent() {
        setLayout(new BorderLayout());

        add(createTopPanel(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);

        // Loads the valid transfer status ids and their help texts ("T" selects transfer
        // statuses). If the call fails, transferStatuses is left empty and StatusValidation offers
        // no statuses.
        EclipseSubroutine sub = new EclipseSubroutine("OE.STATUS.GET", 4);
        try {
            sub.setArg(0, "T");
            sub.call();

            // Argument 1 holds the valid status ids and argument 2 their help texts. They are
            // stored as attributes 1 and 2, which is the layout StatusValidation reads.
            EDynArray validStats = new EDynArray(sub.getArg(1));
            EDynArray helpStats = new EDynArray(sub.getArg(2));

            transferStatuses = new EDynArray();
            transferStatuses.set(1, validStats);
            transferStatuses.set(2, helpStats);
        } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine OE.STATUS.GET.", ex);
            transferStatuses = new EDynArray();
        }

        // Registering this pane as search listener is what routes each found record to itemFound
        // and the end of the search to searchEnded.
        searchDialog = new SearchItemDialog(this, "Transfer Register Queue", "Selecting items ....", 200);
        searchDialog.setPreferedSearchLength(this, false);
        searchDialog.addSearchListener(this);
        searchDialog.enableUDBackloading(table);

        pack();
        setTitle("Transfer Register Queue");
    }

    public void frameOpened(EclipseFrameEvent e) {
        startDateInput.requestFocus();
        // The order menus stay disabled until a search produces rows; searchEnded turns them back
        // on.
        enableMenus(false);
        if (param != null) {
            initParam();
            loadData();
        }
    }

    /**
     * Must run after createTopPanel, since it writes into the input fields built there.
     */
    protected void initParam() {
        startDateInput.setID(param.getNonNullParamValue("start date"), DateInput.VariableDating.ALLOW);
        endDateInput.setID(param.getNonNullParamValue("end date"), DateInput.VariableDating.ALLOW);
        // The branch lists arrive comma separated and are turned into value-mark separated lists,
        // so "10,20" becomes two selected branches.
        toInput.setSelectedBranches(new EDynArray(param.getNonNullParamValue("to").replace(',', '\u00fd')));
        toInput.setDisplayString(param.getNonNullParamValue("to display").toString());
        fromInput.setSelectedBranches(new EDynArray(param.getNonNullParamValue("from").replace(',', '\u00fd')));
        fromInput.setDisplayString(param.getNonNullParamValue("from display").toString());
        String selectedStatus = param.getNonNullParamValue("status");
        // id_list and stats hold their entries in the same order, so the position found in id_list
        // picks the matching text in stats; for status "3" that is "Disputed".
        int statusPos = Tools.locate(selectedStatus, id_list, 1, 0);
        statusInput.setID(selectedStatus);
        statusInput.setDisplayString(stats.get(1, statusPos).toString());
    }


    protected JPanel createTopPanel() {
        /*
         * top panel
         */
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        /*
         * input panel
         */

        startDateInput = new DateInput("startDateInput", true);
        startDateInput.setPreferredWidth(10);
        endDateInput = new DateInput("endDateInput", true);
        endDateInput.setPreferredWidth(10);


        // Add verifier for date range
        new StartEndDateVerifier(startDateInput, endDateInput, this);

        // Start Date populates the End Date if End Date is empty.
        startDateInput.addInputChangeListener(new InputChangeListener() {
            public void inputValueChanged(InputChangeEvent e) {
                // Only an empty end date is overwritten, so an end date the user already typed
                // survives later changes to the start date.
                if (endDateInput.getID().equals("")) {
                    endDateInput.setID(e.getNewID());
                }
            }
        });

        fromInput = new BranchInputField("fromInput", 15, true);
        toInput = new BranchInputField("toInput", 15, true);

        /*
         * the DataValidation field
         */

        stats = new EDynArray();
        // The four status texts are values of attribute 1, in the same order as the ids 1 to 4 in
        // id_list.
        stats.set(1, 1, "Shipped and Received");
        stats.set(1, 2, "Shipped/Not Received");
        stats.set(1, 3, "Disputed");
        stats.set(1, 4, "Received/Not Shipped");
        id_list = new EDynArray("1\u00fd2\u00fd3\u00fd4");

        // The status filter defaults to id "1", and loadData rejects the search if it is ever
        // cleared.
        statusInput = new InputField("statusInput", new DataValidation(id_list, stats), -1, true);
        statusInput.setValue("1", "Shipped and Received");

        // No validation is attached, so the batch is free text; it is the only criterion loadData
        // lets stay empty.
        batchInput = new InputField("batchInput", null, -1, true);


        InputPanel dp = new InputPanel();
        dp.add("Start Date", 's', startDateInput);
        dp.add("End Date", 'e', endDateInput);

        InputPanel lp = new InputPanel();
        lp.add("From Branch", 'r', fromInput);
        lp.add("To Branch", 't', toInput);

        InputPanel rp = new InputPanel();
        rp.add("Status", 'a', statusInput);
        rp.add("Batch", 'c', batchInput);




        EButton update = new EButton("update_btn", "Update");
        update.setMnemonic('p');
        // The button's action is handled in actionPerformed under the "Update" command, which runs
        // loadData.
        update.addActionListener(this);

        JPanel upd = new JPanel(new GridLayout(2, 1));


        upd.add(update);


        // add to top panel
        panel.add(dp);
        panel.add(lp);
        panel.add(rp);
        panel.add(upd);

        return panel;
    }

    /**
     * Column 0 holds the order id that every order action reads. Columns 11 and 12 are the
     * editable status columns, which inputValueChanged picks by index and StatusValidation by
     * title, so renaming or reordering them breaks both.
     */
    protected Container createTable() {

        EclipseTableColumn[] cols = new EclipseTableColumn[13];

        cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 10);
        cols[1] = TableColumnFactory.createReadOnlyColumn("From Branch", false, 5);
        cols[2] = TableColumnFactory.createReadOnlyColumn("To Branch", false, 5);
        cols[3] = TableColumnFactory.createDateColumn("Ship Date", false, 10);
        cols[4] = TableColumnFactory.createDateColumn("Receive Date", false, 10);
        cols[5] = TableColumnFactory.createReadOnlyColumn("Writer", false, 25);
        cols[6] = TableColumnFactory.createNumberColumn("Total Shipment", 2, 2, false, -1);
        cols[7] = TableColumnFactory.createNumberColumn("Total Received", 2, 2, false, -1);
        cols[8] = TableColumnFactory.createNumberColumn("Total Cost", 2, 2, false, -1);
        cols[9] = TableColumnFactory.createNumberColumn("Freight Shipment", 2, 2, false, -1);
        cols[10] = TableColumnFactory.createNumberColumn("Freight Received", 2, 2, false, -1);
        cols[11] = TableColumnFactory.createInputTableColumn("Shipment Status", new StatusValidation(), -1, true, false, 20);
        cols[12] = TableColumnFactory.createInputTableColumn("Received Status", new StatusValidation(), -1, true, false, 20);

        // create the table view
        TableView[] view = new TableView[1];
        // The only view shows all 13 columns in their declared order.
        view[0] = new TableView("Transfer Register", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});


        ViewManager viewManager = new DefaultViewManager(cols, view, this);
        table = new EclipseTable(viewManager, false, true);
        table.setHelpID("transferTable");


        // Each popup item sends its label as the command to actionPerformed; the first three share
        // their labels with the Order menu items, so both paths run the same code.
        EMenuItem[] items = new EMenuItem[4];
        items[0] = new EMenuItem("View Order");
        items[0].addActionListener(this);
        items[0].setParentPane(this);
        items[1] = new EMenuItem("Edit Order");
        items[1].addActionListener(this);
        items[1].setParentPane(this);
        items[2] = new EMenuItem("View Item Detail");
        items[2].addActionListener(this);
        items[2].setParentPane(this);
        items[3] = new EMenuItem("Adjust Ship Date");
        items[3].addActionListener(this);
        items[3].setParentPane(this);
        // Ship dates can be adjusted only at TOE.ALLOWED level 3 or higher; below that the fourth
        // item stays disabled.
        int toeAllowedLevel = Authorization.getLevel("TOE.ALLOWED");
        if (toeAllowedLevel < 3) {
            items[3].setEnabled(false);
        }


        table.setPopupMenuItems(items, new boolean[]{false, false, false, true});
        table.addTableInputChangeListener(this);

        return table.getScrollContainer();
    }

    protected JPanel createStatusBar() {
        EclipseStatusBar sbar = new EclipseStatusBar();
        // Shows the table's line information, so the table must already exist.
        sbar.add(table.getLineInfoComponent(), 10, 1.0);
        return sbar;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Builds a new menus array on each call, and enableMenus works on whichever array was built
     * last.
     */
    public Component[] getExternalMenus() {
        menus = new EMenu[3];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Exit", 120, 0, this);

        menus[1] = new EMenu("Order", 'O');
        menus[1].addItem("View Order", KeyEvent.VK_V, KeyEvent.VK_W, this);
        menus[1].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
        menus[1].addItem("View Item Detail", KeyEvent.VK_I, KeyEvent.VK_I, this);

        // Options also passes this pane as a second argument, unlike the other menus.
        menus[2] = new EMenu("Options", 'P', this, this);
        menus[2].addItem("Set Preferred Search Length", KeyEvent.VK_P, 0, this, false, true);


        return menus;
    }

    /**
     * Dispatches on the command text shared by the button, the menus and the popup items. The
     * selected rows are read up front but only the ship date change uses them, acting on every
     * selected row.
     */
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        int[] rows = table.getSelectedRows();
        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Update")) {
            loadData();
        } else if (cmd.equals("View Order")) {
            viewEditOrder(true);
        } else if (cmd.equals("Edit Order")) {
            viewEditOrder(false);
        } else if (cmd.equals("View Item Detail")) {
            viewItemDetail();
        } else if (cmd.equals("Set Preferred Search Length")) {
            if (searchDialog != null) {
                searchDialog.setPreferedSearchLength(this, true);
            }
        } else if (cmd.equals("Adjust Ship Date")) {
            doAdjustShipDates(rows);
        }

    }

    /**
     * Column 11 maps to generation 1 (shipment status) and column 12 to generation 2 (received
     * status); edits in any other column are ignored. On each failure path the cell is put back to
     * its old id and display text without firing events, so the table never shows a status that
     * was not saved.
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        String oid = table.getValueAtAbsolute(row, 0).toString();
        int gen = -1;
        if (col == 11) {
            gen = 1;
        } else if (col == 12) {
            gen = 2;
        }

        if (gen > 0) {
            EDynArray lockedMessage = new EDynArray();
            // The order id comes from column 0 of the edited row; any lock message is written into
            // lockedMessage.
            Ledger order = Ledger.readLedger(this, oid, false, lockedMessage);

            // A non-empty lock message means the order could not be read for update, so the edit
            // is rejected before any status change.
            if (lockedMessage != null && !lockedMessage.equals("")) {
                EclipseOptionPane.showErrorMessage("ledgerReadError", this, lockedMessage);
                table.setIDValueAt(evt.getOldID(), row, col, false);
                table.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
                return;
            }

            if (order == null) {
                EclipseOptionPane.showErrorMessage("ledgerReadError2", this, "There was an error trying to change the status of the order.");
                table.setIDValueAt(evt.getOldID(), row, col, false);
                table.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
                return;
            }

            String errMsg = OrderTools.updateStatus(this, order, evt.getNewID(), gen);
            // The order is unlocked before the result is checked, so the lock is released on
            // success and on failure alike.
            order.unlock();

            if (!errMsg.isEmpty()) {
                EclipseOptionPane.showErrorMessage("updateStatusErr", this, errMsg);
                table.setIDValueAt(evt.getOldID(), row, col, false);
                table.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
                return;
            }
        }
    }

    /**
     * Every criterion except batch is required. The table is cleared and the menus disabled before
     * the search, so stale rows and actions are gone while new results stream in.
     */
    private void loadData() {
        if (startDateInput.getID().isEmpty() || endDateInput.getID().isEmpty() ||
                fromInput.getID().isEmpty() || toInput.getID().isEmpty() ||
                statusInput.getID().isEmpty()) {
            EclipseOptionPane.showErrorMessage("missingInfo", this, "Can not proceed with the search there is missing information.", "Missing Information");
            return;
        }
        table.clearTable();
        enableMenus(false);

        EDynArray selectCriteria = getSelectCriteria();
        // The same criteria array serves as both the select and the filter argument.
        searchDialog.startSearch("QUEUE.SELECT.TRQ", selectCriteria, "QUEUE.FILTER.TRQ", selectCriteria, "", "");


    }

    /**
     * The attribute positions form the contract with QUEUE.SELECT.TRQ and QUEUE.FILTER.TRQ: 1
     * start date, 2 end date, 3 batch, 4 to branch, 5 from branch, 6 status. Note that the to
     * branch comes before the from branch.
     */
    protected EDynArray getSelectCriteria() {
        EDynArray u = new EDynArray();
        u.set(1, startDateInput.getID());
        u.set(2, endDateInput.getID());
        u.set(3, batchInput.getID());
        u.set(4, toInput.getID());
        u.set(5, fromInput.getID());
        u.set(6, statusInput.getID());

        return u;
    }

    /**
     * Each found id string is parsed as one table row, one attribute per column; the data argument
     * is not used.
     */
    public void itemFound(Object source, String id, String data) {
        EDynArray temp = new EDynArray(id);
        table.addRow(temp);

    }

    /**
     * With no rows the menus stay disabled from loadData. Otherwise the saved sort is reapplied,
     * the first cell is selected and the order menus are enabled.
     */
    public void searchEnded(Object source) {
        if (table.getRowCount() > 0) {
            if (table.hasSavedSort()) {
                table.setSavedTableSort();
            }
            table.requestFocus();
            table.selectCellAt(0, 0);
            enableMenus(true);
        }
    }

    /**
     * The view flag comes from actionPerformed, true for "View Order" and false for "Edit Order".
     * The first character of the order id is passed to OrderEntry as its own argument.
     */
    protected void viewEditOrder(boolean view) {
        int row = table.getSelectedRow();

        if (row < 0) {
            EclipseOptionPane.showErrorMessage("viewEditOrder", this, "Please select a row. ");
            return;
        }

        String oid = table.getValueAtAbsolute(row, 0).toString();

        OrderEntry oe = new OrderEntry(oid.substring(0, 1), oid, view);
        EclipseWindowController.createWindow(this, oe);
    }

    /**
     * An empty first attribute from the date prompt means no date was given, and nothing is
     * changed. Order ids and generations are built as parallel lists, one entry per selected row,
     * each with generation 1.
     */
    private void doAdjustShipDates(int[] rows) {

        String message = "Enter New Ship Date: ";
        EDynArray newDate = EclipseOptionPane.showInputDialog(this, message, new DateInput("enterShipDate"), "Change Ship Date", true);

        if (newDate.get(1).toString().equals("")) {
            return;
        }
        newDate = new EDynArray(Tools.lower(newDate, 2));

        EDynArray orderIds = new EDynArray();
        EDynArray gens = new EDynArray();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            orderIds.set(i + 1, table.getValueAtAbsolute(row, 0));
            gens.set(i + 1, 1);
        }

        // Argument 3 returns the errors and argument 4 a flag per order, in the same order as the
        // ids sent in argument 0.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.OE.CHANGE.SHIPDATES", 5);
        try {
            sub.setArg(0, orderIds);
            sub.setArg(1, gens);
            sub.setArg(2, newDate.get(1, 1, 1));
            sub.call();
        } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine JAVA.OE.CHANGE.SHIPDATES.", ex);
            EclipseOptionPane.showErrorMessage("DateUpdateError", this, "The New Ship Date could not be updated.");
            return;
        }

        EDynArray updatedOIDIndex = new EDynArray(sub.getArg(4));
        // Only rows whose flag is true get the new ship date in column 3 and are marked as
        // overridden. An empty flag list leaves the table as it was.
        if (updatedOIDIndex.length() != 0) {
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                if (updatedOIDIndex.get(i + 1).toBoolean()) {
                    table.setValueAtAbsolute(newDate, row, 3, true);
                    table.setOverridenValueAt(true, row, 3, false);
                }
            }
        }


        // Attribute 1 of the error object lists the messages, and attribute 2 lists the order ids
        // of each message as sub-values under the matching value.
        if (!sub.getArg(3).isBlank()) {
            EDynArray errorObject = new EDynArray(sub.getArg(3));
            EDynArray errorMsgs = errorObject.get(1);
            EDynArray errorOids = errorObject.get(2);

            int errorMsgsCount = errorMsgs.dcount();

            StringBuilder errorMsgToShow = new StringBuilder();

            // The heading and the numbering are used only when there is more than one message; a
            // single message is shown bare.
            errorMsgToShow.append(
                    errorMsgsCount == 1
                            ? ""
                            : "Some of the selected orders could not be updated due to following reason:\n\n");

            for (int i = 1; i <= errorMsgsCount; i++) {
                if (i != 1) {
                    errorMsgToShow.append("\n");
                }
                errorMsgToShow.append(
                        errorMsgsCount == 1
                                ? errorMsgs.get(i) + "\n"
                                : i + ". " + errorMsgs.get(i) + "\n"

                );

                StringBuilder oidList = new StringBuilder();
                int errorOidsCount = errorOids.dcount(1 , i);
                // At most three ids are listed per message. With ids A, B, C, D the line reads "A,
                // B, C..."; with A and B it reads "A, B".
                for (int j = 1 ; j <= errorOidsCount;j++) {
                    if (j==3) {
                        oidList.append(errorOids.get(1,i,j) + "...");
                        break ;
                    }
                    oidList.append(
                            j == errorOidsCount
                                    ? (Object) errorOids.get(1,i,j)
                                     : (Object) (errorOids.get(1,i,j) + ", ")
                    );

                }
                errorMsgToShow.append(oidList+"\n");
            }
            EclipseOptionPane.showErrorMessage("DateUpdateError", this, errorMsgToShow);
        } else {
            // The success text uses "order" for exactly one selected row and "orders" otherwise.
            EclipseOptionPane.showMessageDialog(this, "The New Ship Date for the selected " + (rows.length != 1 ? "orders" : "order") +
                    " has been successfully updated.");
        }
    }

    private void viewItemDetail() {
        int row = table.getSelectedRow();

        if (row < 0) {
            EclipseOptionPane.showErrorMessage("viewItemDetail", this, "Please select a row. ");
            return;
        }

        // The dialog gets the order id of the selected row from column 0. It is shown modally
        // through a thread worker tied to this pane.
        final ItemDetailDialog itemDetail = new ItemDetailDialog(table.getValueAtAbsolute(row, 0).toString());
        new EclipseThreadWorker() {
            protected Void run() {
                EclipseWindowController.showDialog(TransferRegisterQueue.this, itemDetail, true);
                return null;
            }
        }.runWithContentPane(this);
    }

    /**
     * This is an inner class so that its detail lookup can read the outer status filter,
     * statusInput, at load time.
     */
    public class ItemDetailDialog
            extends ContentPane {

        public ItemDetailDialog(String itemId) {
            this.itemId = itemId;
        }

        public void initContent() {
            // Must run first, because the rest of this method uses itemTable.
            createTable();

            JPanel p = new JPanel(new BorderLayout());
            p.add(itemTable.getScrollContainer(), BorderLayout.CENTER);

            LabelBorder border = new LabelBorder(p, itemTable.getLineInfoComponent(), LabelBorder.BOTTOM_RIGHT);
            p.setBorder(border);

            JPanel bp = new JPanel(new FlowLayout());
            bp.add(new EButton("Close", "Close", 'C', this));

            setLayout(new BorderLayout());
            add(p, BorderLayout.CENTER);
            add(bp, BorderLayout.SOUTH);

            setTitle("Item Details - " + itemId);
        }


        public void frameOpened(EclipseFrameEvent e) {
            // Details are loaded each time the window opens, not when it is built.
            display();
        }

        private void createTable() {
            EclipseTableColumn[] cols = new EclipseTableColumn[7];

            cols[0] = TableColumnFactory.createReadOnlyColumn("Product Description", true, 35);
            cols[1] = TableColumnFactory.createReadOnlyColumn("UM", false, 2);
            cols[2] = TableColumnFactory.createNumberColumn("Ship Quantity", 0, 0, false, 12);
            cols[3] = TableColumnFactory.createNumberColumn("Receive Quantity", 0, 0, false, 12);
            cols[4] = TableColumnFactory.createNumberColumn("Ship Price", 2, 0, false, 12);
            cols[5] = TableColumnFactory.createNumberColumn("Receive Price", 2, 0, false, 12);
            cols[6] = TableColumnFactory.createNumberColumn("Cogs", 2, 0, false, 12);

            // create the table view
            TableView[] view = new TableView[1];
            view[0] = new TableView("Item Detail", new int[]{0, 1, 2, 3, 4, 5, 6});


            ViewManager viewManager = new DefaultViewManager(cols, view, this);
            itemTable = new EclipseTable(viewManager, false, true);
            itemTable.setVisibleRowCount(6);

        }

        /**
         * Clears the table and then runs the lookup under a processing dialog. The lookup sends
         * the order id and the current status filter, and argument 2 comes back as the whole table
         * data.
         */
        protected void display() {
            itemTable.clearTable();

            Runnable r = new Runnable() {
                public void run() {
                    EclipseSubroutine sub = new EclipseSubroutine("TRANSFER.REGISTER.DETAIL", 3);
                    sub.setArg(0, itemId);
                    sub.setArg(1, statusInput.getID());

                    try {
                        sub.call();
                        String val = sub.getArg(2);
                        EDynArray tbl_data = new EDynArray(val);
                        itemTable.setData(tbl_data);
                    } catch (Exception ex) {
                        String msg = "Unable to validate data of Transfer Register Queue";
                        // On failure the table stays empty; the error is shown in the error log
                        // dialog, and the extra information it returns is logged with the
                        // exception.
                        String addlInfo = ErrorLogDialog.showDialog(ItemDetailDialog.this,
                                msg, ItemDetailDialog.class.getName(), ex);
                        LOGGER.error(msg, ex, addlInfo);
                    }


                }
            };
            EclipseOptionPane.showProcessingDialog("displayDialog", this, "Displaying Item Details  ... Please wait!", "Display Item Details", r);
        }

        /**
         * The Close button is the only action source, so every action marks the dialog canceled
         * and closes it.
         */
        public void actionPerformed(ActionEvent e) {
            setReturnValue("canceled");
            closeWindow();
        }

        private String itemId = "";
        private EclipseTable itemTable;
    }

    /**
     * Toggles every item of every external menu except Exit and Set Preferred Search Length. It
     * needs getExternalMenus to have filled menus before it is called.
     */
    private void enableMenus(boolean b) {
        int m = menus.length;

        for (int i = 0; i < m; i++) {
            int n = menus[i].getItemCount();
            for (int j = 0; j < n; j++) {
                JMenuItem item = menus[i].getItem(j);
                if (item != null && !"Exit".equals(item.getText())
                        && !"Set Preferred Search Length".equals(item.getText())) {
                    item.setEnabled(b);
                }

            }
        }
    }

    private BranchInputField fromInput, toInput;
    private DateInput startDateInput, endDateInput;
    private InputField statusInput, batchInput;
    private EclipseTable table;
    private SearchItemDialog searchDialog;
    /**
     * transferStatuses holds the status ids from OE.STATUS.GET in attribute 1 and their help texts
     * in attribute 2. stats and id_list back the fixed status filter.
     */
    private EDynArray transferStatuses, stats, id_list;
    private EMenu menus[];
    private WidgetParameters param;
    private static final String CLASS_NAME = TransferRegisterQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Rebuilds the choice list on every validation from transferStatuses, trimmed by the title of
     * the selected table column. Shipment Status drops the "R" entry and Received Status drops the
     * "S" entry, removing the id and its text at the same position.
     */
    private class StatusValidation extends DataValidation {

        public int validate(InputField parent, Object word, boolean help, String validation_mode) {
            // With no owning table the column title stays empty and no entry is removed.
            EclipseTable parentTable = (EclipseTable) parent.getFocusParent();
            String columnName = "";

            if (parentTable != null) {
                int selectedColumn = parentTable.getSelectedColumn();
                columnName = parentTable.getColumnName(selectedColumn);
            }

            EDynArray ids = transferStatuses.get(1);
            EDynArray disps = transferStatuses.get(2);

            if ("Shipment Status".equals(columnName)) {
                int pos = Tools.locate("R", ids, 1, 1);
                // A position of 0 or less means the id is absent, so both lists are left as they
                // are.
                if (pos > 0) {
                    ids.delete(1, pos);
                    disps.delete(1, pos);
                }
            }
            if ("Received Status".equals(columnName)) {
                int pos = Tools.locate("S", ids, 1, 1);
                if (pos > 0) {
                    ids.delete(1, pos);
                    disps.delete(1, pos);
                }
            }

            // The help texts serve both as the descriptions and as the display values of the list.
            this.setDataList(ids, disps, disps, true);

            return super.validate(parent, word, help, validation_mode);
        }
    }
}
