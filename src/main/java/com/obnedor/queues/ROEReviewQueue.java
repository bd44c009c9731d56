/*
 * Shows a filterable table of remote order entries waiting for review, and lets the user view or
 * edit an order and clear entries. initContent first loads the status, order type and sales source
 * lookup lists into static arrays, then builds the table and the filter panel, which validate
 * against those lists. A search started through SearchItemDialog passes each found row to
 * itemFound and finishes in searchEnded, which turns the menus back on. Opening an order records
 * its invoice and generation ids in a map, so a later ORDER_VIEWED message can remove the row once
 * that order has changed. Clearing goes through server subroutines, one record at a time under a
 * lock shared by every instance.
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
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.ETableComparator;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class ROEReviewQueue extends ContentPane implements MessageListener, SearchListener {
    /**
     * Has no widget parameters, so frameOpened skips initParam and does not start a search; only
     * the access level is looked up.
     */
    public ROEReviewQueue() {
        this(null, Authorization.getLevel("SOE.REMOTE.REVIEW"));
    }

    public ROEReviewQueue(WidgetParameters param) {
        this(param, Authorization.getLevel("SOE.REMOTE.REVIEW"));
    }

    /**
     * Only stores the level and parameters; the fields and table are built later in initContent. A
     * level of -1 makes frameOpened close the window, and a level below 2 locks the User ID field
     * to the session user.
     */
    ROEReviewQueue(WidgetParameters param, int authLevel) {
        super();
        sec_level = authLevel;
        this.param = param;
    }

    /**
     * Copies widget parameters into the filter fields, so createInputPanel and the lookup load in
     * initContent must already have run; frameOpened calls it only when param is not null.
     */
    protected void initParam() {
        if (param.getNonNullParamValue("display branch").equals("ALL")) {
            branch_input.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
        } else {
            branch_input.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00FD')));
        }
        user_input.setValue(param.getNonNullParamValue("user id"));
        String temp;
        String cid = param.getNonNullParamValue("customer");
        if (!cid.equals("")) {
            // The description is attribute 1 of the ENTITY record; if there is no record, an array
            // built from the id itself is used in its place.
            EDynArray e = Tools.readRecord("ENTITY", cid, 1);
            if (e == null) {
                e = new EDynArray(cid);
            }
            customer_input.setValue(cid, e.toString(1));
        }
        String status = param.getNonNullParamValue("status");
        if (!status.equals("")) {
            // locate returns the 1-based position of the code in the lookup list, and the
            // description comes from the same position in the matching list; an unknown code
            // leaves the field empty.
            int pos = Tools.locate(status, valid_stats, 1, 0);
            if (pos > 0) {
                temp = help_stats.get(1, pos).toString();
                status_input.setID(status);
                status_input.setDisplayString(temp);
            }
        }
        String orderType = param.getNonNullParamValue("source");
        if (!orderType.equals("")) {
            // Same lookup as for status, using the order type ids and descriptions.
            int pos = Tools.locate(orderType, validOrderTypeIDs, 1, 0);
            if (pos > 0) {
                temp = validOrderTypeDescs.get(1, pos).toString();
                order_type_input.setID(orderType);
                order_type_input.setDisplayString(temp);
            }
        }
        String salesSource = param.getNonNullParamValue("sales source");
        if (!salesSource.equals("")) {
            // Same lookup again, using the sales source lists.
            int pos = Tools.locate(salesSource, validSalesSourceIDs, 1, 0);
            if (pos > 0) {
                temp = validSalesSourceDescs.get(1, pos).toString();
                sales_src_input.setID(salesSource);
                sales_src_input.setDisplayString(temp);
            }
        }
    }
    public boolean hasExternalMenus() {
        return true;
    }
    public Component[] getExternalMenus() {
        // A new array is built on each call and stored in menus, which enableMenus walks, so it
        // toggles the array from the latest call.
        menus = new EMenu[4];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Exit", 'x', 0, this);
        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("Clear Current Order", KeyEvent.VK_L, KeyEvent.VK_L, this);
        menus[1].addItem("Clear Orders w/o Errors", KeyEvent.VK_C, 0, this);
        menus[1].addItem("Clear Orders By Date", KeyEvent.VK_D, 0, this);
        menus[1].addSeparator();
        menus[1].addItem("Error Detail", KeyEvent.VK_D, 0, this);
        menus[2] = new EMenu("Order", 'O');
        menus[2].addItem("View Order", KeyEvent.VK_V, KeyEvent.VK_W, this);
        menus[2].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
        menus[3] = new EMenu("Options", 'P', this, this);
        menus[3].addItem("Set Preferred Search Length", KeyEvent.VK_P, 0, this, false, true);
        return menus;
    }
    /**
     * The mode is sent to the lookup subroutine, and "S" also adds the Sales Source field, search
     * criterion 11 and column 14 in the Detail view.
     */
    protected String getMode() {
        return "S";
    }
    /**
     * The order matters: the lookup arrays must exist before createInputPanel builds its
     * DataValidation objects, and createTable must run before the table's scroll container is
     * added.
     */
    public void initContent() {
        try {
            // Argument 0 carries the mode, and arguments 1 to 6 come back as the six lookup lists.
            // If the call fails, all six are set to empty arrays, so the validations and locate
            // calls never get null.
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.ROE.STATUS.GET", 7);
            sub.setArg(0, getMode());
            sub.call();
            valid_stats = new EDynArray(sub.getArg(1));
            help_stats = new EDynArray(sub.getArg(2));
            validOrderTypeIDs = new EDynArray(sub.getArg(3));
            validOrderTypeDescs = new EDynArray(sub.getArg(4));
            validSalesSourceIDs = new EDynArray(sub.getArg(5));
            validSalesSourceDescs = new EDynArray(sub.getArg(6));
        } catch (Exception ex) {
            valid_stats = new EDynArray();
            help_stats = new EDynArray();
            validOrderTypeIDs = new EDynArray();
            validOrderTypeDescs = new EDynArray();
            validSalesSourceIDs = new EDynArray();
            validSalesSourceDescs = new EDynArray();
            ex.printStackTrace();
        }
        createTable();
        setLayout(new BorderLayout());
        add(createInputPanel(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("", new JLabel(""), .9);
        bar.add("", table.getLineInfoComponent(), .1);
        add(bar, BorderLayout.SOUTH);
        // This pairs with the removal in frameClosed; the messages are handled in messageReceived.
        MessageDispatcher.addMessageListener("ORDER_VIEWED", this);
        searchDialog = new SearchItemDialog(this, "Remote Order Review Queue", "Selecting items ....", 200);
        searchDialog.setPreferedSearchLength(this, false);
        // Registering as listener makes the dialog deliver results to itemFound and searchEnded.
        searchDialog.addSearchListener(this);
        searchDialog.enableUDBackloading(table);
        setPreferredSize(new Dimension(950, 450));
    }
    /**
     * Enables or disables every item except Exit and Set Preferred Search Length. Items that
     * getItem returns as null, such as separators, are skipped. frameOpened turns items off and
     * searchEnded turns them back on, so the order actions only work after a search ends.
     */
    protected void enableMenus(boolean b) {
        int m = menus.length;
        for (int i = 0; i < m; i++) {
            int n = menus[i].getItemCount();
            for (int j = 0; j < n; j++) {
                JMenuItem item = menus[i].getItem(j);
                if ((item != null) && (!"Exit".equals(item.getText())) && (!"Set Preferred Search Length".equals(item.getText()))) {
                    item.setEnabled(b);
                }
            }
        }
    }
    /**
     * Dispatches on the command text shared by the menus, the popup items and the Update button,
     * so renaming a label also changes which branch it reaches.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        } else {
            if (cmd.equals("Update")) {
                // The table is emptied before the search because itemFound only ever appends rows.
                table.clearTable();
                getData();
            } else if (cmd.equals("Clear Current Order")) {
                doClearReview();
            } else if (cmd.equals("View Order")) {
                viewEditOrder(true);
            } else if (cmd.equals("Edit Order")) {
                viewEditOrder(false);
            } else if (cmd.equals("Clear Orders w/o Errors")) {
                clearAll();
            } else if (cmd.equals("Clear Orders By Date")) {
                clearByDate();
            } else if (cmd.equals("Error Detail")) {
                errorDetail();
            } else if ((cmd.equals("Set Preferred Search Length")) && (searchDialog != null)) {
                searchDialog.setPreferedSearchLength(this, true);
            }
        }
    }

    protected void clearAll() {
        // Nothing is sent unless the user answers Yes.
        int op = EclipseOptionPane.showConfirmDialog("clearAll", this, "Are you sure you want to clear all orders without errors ?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if (op != EclipseOptionPane.YES_OPTION) {
            return;
        }
        EclipseSubroutine sub = new EclipseSubroutine("ROE.RVW.CLEAR.ALL", 2);
        // The server gets the additional data of every row plus the row count; the local table is
        // trimmed only if the call succeeds.
        sub.setArg(0, table.getAdditionalData("ADDL_DATA"));
        sub.setArg(1, "" + table.getRowCount());
        try {
            sub.call();
            // only remove the ones without errors
            int ct = table.getRowCount();
            // The loop runs backwards so that deleting row i does not shift the rows still to be
            // checked. It removes only rows whose column 5 reads NONE, the same test errorDetail
            // uses for an order without errors.
            for (int i = ct - 1; i >= 0; i--) {
                if (table.getDisplayValueAt(i, 5).toUpperCase().equals("NONE")) {
                    table.deleteRow(i);
                }
            }
        } catch (Exception ex) {
            LOGGER.error(this, ex);
        }
    }

    protected void clearByDate() {
        DateInput dateInp = new DateInput("clear_date");
        dateInp.setPreferredWidth(12);
        // The chosen date comes back as the first element; an empty value ends the method without
        // changing anything.
        EDynArray date = EclipseOptionPane.showInputDialog("clear_date_prompt", this, "Clear All Queue Entries With a Post Date Older Than :", dateInp);
        if (date.get(1).toString().equals("")) {
            return;
        }
        int clearDate = Integer.parseInt(date.get(1).toString());
        int rowct = table.getRowCount();
        // The loop runs backwards so deletions do not shift unchecked rows. Each row's column 7 id
        // value is compared as an integer, and only strictly older rows are removed. For example,
        // with a clear date of 20000, a row at 19999 goes and a row at 20000 stays.
        for (int row = rowct - 1; row >= 0; row--) {
            int tDate = 99999;
            try {
                tDate = Integer.parseInt(table.getIDValueAtAbsolute(row, 7));
            } catch (Exception ex) {
                LOGGER.error("Error parsing date!", ex);
                continue;
            }
            if (tDate < clearDate) {
                // deleteLine removes the row and also clears its server record.
                deleteLine(row);
                rowct = table.getRowCount();
            }
        }
    }

    /**
     * Needs a selected row, and rows marked NONE only get a message. Otherwise a modal detail
     * dialog opens with the review id from element 1. A non-empty result removes the row from the
     * table only; no clear subroutine is called here. A double-click on the table also lands here.
     */
    protected void errorDetail() {
        int row = table.getSelectedRow();
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("errorDetail(1)", this, "Please select a row ! ");
            return;
        }
        if (table.getDisplayValueAt(row, 5).toUpperCase().equals("NONE")) {
            EclipseOptionPane.showMessageDialog("errorDetail(2)", this, "There are not any errors on this order");
            return;
        }
        EDynArray add_data = table.getAdditionalData("ADDL_DATA", row).raise(1);
        String rvw_id = add_data.get(1).toString();
        String s = EclipseWindowController.showDialog(this, new ROEReviewErrorDetail(rvw_id, add_data), true);
        if (!s.equals("")) {
            table.deleteRow(row);
        }
    }

    protected String getErrorText(int row) {
        EDynArray addData = table.getAdditionalData("ADDL_DATA", row).raise(1);
        EDynArray error_ids = new EDynArray(Tools.raise(addData.get(7)));
        String order_type = addData.toString(6);
        StringBuilder errDetail = new StringBuilder();
        int ct = error_ids.dcount();
        if (ct > 0) {
            errDetail.append("Order Type: ");
            errDetail.append(order_type);

            errDetail.append("<ul>");
            for (int i = 1; i <= ct; i++) {
                String err_id = error_ids.toString(i, 1);
                String line_id = error_ids.toString(i, 2);
                String dets = error_ids.toString(i, 3);
                dets = dets.replace('\u00FC', ' ');
                // Id 1 maps to Price and 3 to Cust; any other id, including unknown ones, shows as
                // Prod.
                String err_desc = "Prod";
                if (err_id.equals("1")) {
                    err_desc = "Price";
                } else if (err_id.equals("3")) {
                    err_desc = "Cust";
                }
                errDetail.append("<li>");
                errDetail.append("Line:");
                errDetail.append(line_id);
                errDetail.append("  ");
                errDetail.append(err_desc);
                errDetail.append(" - ");
                errDetail.append(dets);
                errDetail.append("</li>");
            }
            errDetail.append("</ul>");
        }
        return errDetail.toString();
    }

    /**
     * Unlike errorDetail, this clears the server record too, through deleteLine.
     */
    protected void doClearReview() {
        int row = table.getSelectedRow();
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("doClearReview", this, "Please select a row !");
            return;
        }
        deleteLine(row);
    }

    protected void viewEditOrder(boolean view) {
        int row = table.getSelectedRow();
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("viewEditOrder", this, "Please select a row. ");
            return;
        }

        // In the first element of the row's additional data, part 2 is the order id and part 3 is
        // the generation id.
        String oid = table.getAdditionalData("ADDL_DATA", row).get(1, 2).toString();
        String gid = table.getAdditionalData("ADDL_DATA", row).get(1, 3).toString();
        Ledger order = Ledger.readLedger(this, oid, true, new EDynArray());

        if (order != null) {
            int gen = Tools.locate(gid, order.getAllGensField(com.obnedor.files.Ledger.GEN_ID), 1, 1);
            // If the generation is not found in the order, the user hears a beep and no window
            // opens. If the order cannot be read at all, nothing happens.
            if (gen < 1) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            String old_inv = order.getField(Ledger.INVOICE_ID);
            // Stores the invoice id and generation id as elements 1 and 2, keyed by order id, so
            // messageReceived can later check whether the order changed.
            hash.put(oid, new EDynArray(old_inv + '\u00FE' + gid));

            // OrderEntry gets the first character of the order id as its first argument.
            OrderEntry oe = new OrderEntry(oid.substring(0, 1), oid, view, gen);
            EclipseWindowController.createWindow(this, oe);
        }
    }

    /**
     * Reacts only to ORDER_VIEWED messages for orders opened from this queue that still appear in
     * its additional data. It picks the first row whose column 0 text contains the order id. Then
     * it rereads the order: if the recorded generation is gone, or its invoice id differs from the
     * one stored, the row and its server record are cleared and the map entry is dropped. An
     * unchanged order keeps its entry, so a later message checks it again.
     */
    public void messageReceived(MessageEvent e) {
        if (!e.getType().equals("ORDER_VIEWED")) {
            return;
        }
        String oid = e.getMessageData().toString();
        EDynArray old_data = hash.get(oid);
        if (old_data == null) {
            return;
        }
        // A quick check against the text of all rows' additional data ends the method before any
        // rows are scanned or the order is read.
        if (table.getAdditionalData("ADDL_DATA").toString().indexOf(oid) < 0) {
            return;
        }

        int row = -1;
        for (int i = 0; i < table.getRowCount(); i++) {
            // The row matches when the order id appears anywhere in the column 0 text,
            // including at its very first character.
            if (table.getDisplayValueAt(i, 0).indexOf(oid) >= 0) {
                row = i;
                break;
            }
        }
        if (row == -1) {
            return;
        }

        String old_inv = old_data.get(1).toString();
        String gid = old_data.get(2).toString();
        Ledger ord = Ledger.readLedger(this, oid, true, new EDynArray());
        if (ord != null) {
            int gen_test = Tools.locate(gid, ord.getAllGensEField(com.obnedor.files.Ledger.GEN_ID), 1);
            if (gen_test > 0) {
                if (!old_inv.equals(ord.getField(com.obnedor.files.Ledger.INVOICE_ID, gen_test))) {
                    deleteLine(row);
                    hash.remove(oid);
                }
            } else {
                deleteLine(row);
                hash.remove(oid);
            }
        }
    }

    /**
     * The review id is read before deleteRow because after the delete that index points to a
     * different row. The table row stays removed even if the server call fails; the failure is
     * only logged.
     */
    private void deleteLine(int row) {
        String ID = table.getAdditionalData("ADDL_DATA", row).get(1, 1).toString();
        table.deleteRow(row);
        // clear calls are serialized across all queue instances
        synchronized (DELETE_LINE_LOCK) {
            EclipseSubroutine subr = new EclipseSubroutine("ROE.RVW.CLEAR.RECORD", 2);
            subr.setArg(0, ID);
            try {
                subr.call();
            } catch (Exception ex) {
                LOGGER.error("Error encountered while calling ROE.RVW.CLEAR.RECORD", ex);
            }
        }
    }

    public ContentPane getMessageReceiverContentPane() {
        return null;
    }

    /**
     * Must run after the lookup load, since the order type, sales source and status fields
     * validate against those arrays. The fields are laid out in three grid rows. In the third row,
     * Sales Source appears only in mode "S"; otherwise Order Type and Quote Status move left.
     */
    protected JPanel createInputPanel() {
        branch_input = new BranchInputField("Branch", 10, true, false, false);
        branch_input.setAsInitialIDField(true);
        user_input = new InputField("User ID", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
        user_input.setPreferredWidth(10);
        // Users below level 2 can only search their own entries, because the field is filled with
        // the session user and locked.
        if (sec_level < 2) {
            user_input.setValue(EclipseSession.getUserID());
            user_input.setEditable(false);
        }
        order_type_input = new InputField("Order Type", new DataValidation(validOrderTypeIDs, validOrderTypeDescs), -1, true);
        order_type_input.setPreferredWidth(10);
        sales_src_input = new InputField("Sales Source", new DataValidation(validSalesSourceIDs, validSalesSourceDescs), -1, true);
        sales_src_input.setPreferredWidth(10);
        customer_input = getCustomerInputField();
        customer_input.setPreferredWidth(10);
        status_input = new InputField("Status", new DataValidation(valid_stats, help_stats), -1, true);
        quote_status_input = new InputField("Quote Status", new Validation("C:VALID.OE.QUOTE.STATUSES", ""), 20, true);
        start_date_input = new DateInput("start_date");
        start_date_input.setPreferredWidth(10);
        end_date_input = new DateInput("end_date");
        end_date_input.setPreferredWidth(10);
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        p.add(Tools.createLabel("Branch/Terr/All", 'B', branch_input), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(branch_input, gc);
        gc.weightx = 0.0;
        gc.gridx++;
        p.add(new JLabel("User ID"), gc);
        gc.weightx = 1.0;
        gc.gridx++;
        p.add(user_input, gc);
        gc.weightx = 0.0;
        gc.gridx++;
        p.add(new JLabel("Start Date"), gc);
        gc.weightx = 1.0;
        gc.gridx++;
        p.add(start_date_input, gc);
        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 0.0;
        p.add(new JLabel(getCustomerLabel()), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(customer_input, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Status"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(status_input, gc);
        gc.weightx = 0.0;
        gc.gridx++;
        p.add(new JLabel("End Date"), gc);
        gc.weightx = 1.0;
        gc.gridx++;
        p.add(end_date_input, gc);
        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 0.0;
        if (getMode().equals("S")) {
            p.add(new JLabel("Sales Source"), gc);
            gc.gridx++;
            gc.weightx = 1.0;
            p.add(sales_src_input, gc);
            gc.gridx++;
            gc.weightx = 0.0;
        }
        p.add(new JLabel("Order Type"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(order_type_input, gc);
        gc.weightx = 0.0;
        gc.gridx++;
        p.add(new JLabel("Quote Status"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(quote_status_input, gc);
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.NONE;
        // The Update button sits four grid columns past the Quote Status field.
        gc.gridx += 4;
        gc.weightx = 0.0;
        update_button = new EButton("update_btn", "Update");
        update_button.setMnemonic('p');
        update_button.addActionListener(this);
        p.add(update_button, gc);
        p.setBorder(BorderFactory.createTitledBorder(""));
        return p;
    }

    /**
     * Builds 15 columns whose positions are the model indexes used elsewhere: 6 for the error
     * tooltip, 7 for the date test in clearByDate and 8 for the time sort. The Default view shows
     * 10 of them; Detail adds Required Date, Writer, Customer PO and Quote Status, and adds Sales
     * Source only in mode "S".
     */
    protected void createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[15];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 10); //0
        cols[1] = TableColumnFactory.createReadOnlyColumn(getBillToLabel(), false, 20); //1
        cols[2] = TableColumnFactory.createReadOnlyColumn(getShipToLabel(), false, 20); //2
        cols[3] = TableColumnFactory.createReadOnlyColumn("Status", false, 6); //3
        cols[4] = TableColumnFactory.createNumberColumn("Order Value", 2, 2, false, 13); //4
        cols[5] = TableColumnFactory.createReadOnlyColumn("Order Type", false, 6); //5
        ImageIcon icon = ImageLoader.getImageIcon("error_warn.png");
        ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(icon);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Error", false, 6);
        cols[6].setCellRenderer(image_renderer);
        cols[7] = TableColumnFactory.createDateColumn("Date Ordered", 12);
        
        // Sorts the Time column by parsing the first subvalue with the pattern "h:mma", such as
        // "2:05PM". Text that cannot be parsed becomes the current moment, so in ascending order
        // it sorts after every parsed time, since those fall on the epoch day.
        ETableComparator hourComparator = new ETableComparator() {
            private DateFormat timeFormat = new SimpleDateFormat("h:mma");
            
            private Date parse(String hour) {
                try {
                    return timeFormat.parse(hour);
                } catch (Exception e) {
                    return new Date();
                }
            }
            
            private Date getDate(EDynArray data, int row, int col) {
                return parse(data.toString(row, col, 1));
            }
            
            public int compare(EDynArray data, int row1, int col1, int row2, int col2) {
                Date hour1 = getDate(data, row1, col1);
                Date hour2 = getDate(data, row2, col2);
                
                return hour1.compareTo(hour2);
            }
        };

        cols[8] = TableColumnFactory.createReadOnlyColumn("Time", false, 8);
        cols[8].setComparator(hourComparator);
        cols[9] = TableColumnFactory.createReadOnlyColumn("Quote Status", false, 10);
        cols[10] = TableColumnFactory.createReadOnlyColumn("Branch", false, 5);
        cols[11] = TableColumnFactory.createReadOnlyColumn("Writer", false, 15);
        cols[12] = TableColumnFactory.createReadOnlyColumn("Customer PO", false, 15);
        cols[13] = TableColumnFactory.createReadOnlyColumn("Required Date", false, 10);
        cols[14] = TableColumnFactory.createReadOnlyColumn("Sales Source", false, 20);
        TableView[] views = new TableView[2];
        views[0] = new TableView("Default", new int[]{10, 0, 7, 8, 1, 2, 3, 4, 5, 6});
        if (getMode().equals("S")) {
            views[1] = new TableView("Detail", new int[]{10, 0, 7, 8, 1, 13, 11, 12, 3, 4, 9, 6, 14});
        } else {
            views[1] = new TableView("Detail", new int[]{10, 0, 7, 8, 1, 13, 11, 12, 3, 4, 9, 6});
        }
        viewManager = new DefaultViewManager(cols, views, this);
        // The view column under the mouse is converted to its model index, so the red error list
        // shows over the Error column in either view. Returning null for every other cell shows no
        // tooltip.
        table = new EclipseTable(viewManager, false, true) {
            public String getToolTipText(MouseEvent event) {
                String s = null;
                int row = ROEReviewQueue.this.table.rowAtPoint(event.getPoint());
                int col = ROEReviewQueue.this.table.columnAtPoint(event.getPoint());
                col = ROEReviewQueue.this.table.convertColumnIndexToModel(col);

                if ((row >= 0) && (col == 6)) {
                    String errorText = ROEReviewQueue.this.getErrorText(row);
                    if (!"".equals(errorText)) {

                        return "<html><font color=red>" + errorText + "</font></html>";
                    }
                }
                return s;
            }

        };
        // A double-click runs errorDetail as a task through the content pane's task manager
        // instead of inside the listener; if there is no content pane, nothing happens.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    ContentPane cp = table.getContentPane();
                    if (cp != null) {
                        cp.getTaskManager().submitAsynchronousTask(new Runnable() {
                            public void run() {
                                errorDetail();
                            }
                        });
                    }
                }
            }
        });

        table.setVisibleRowCount(12);
        table.setHelpID("reviewTable");
        TableSortDescriptor tsd = new TableSortDescriptor();
        tsd.setSortValue(0, 0);
        table.setSort(tsd);
        table.setSortOnChange(true);
        table.installTableResizeManager();
        // The popup items reuse the menu labels, so they reach the same actionPerformed branches.
        EMenuItem[] items = new EMenuItem[4];
        items[0] = new EMenuItem("View Order");
        items[0].addActionListener(this);
        items[0].setParentPane(this);
        items[1] = new EMenuItem("Edit Order");
        items[1].addActionListener(this);
        items[1].setParentPane(this);
        items[2] = new EMenuItem("Error Detail");
        items[2].addActionListener(this);
        items[2].setParentPane(this);
        items[3] = new EMenuItem("Clear Current Order");
        items[3].addActionListener(this);
        items[3].setParentPane(this);
        table.setPopupMenuItems(items);
    }

    /**
     * Builds the positional search criteria: 1 branches, 2 user, 3 order type, 4 customer, 5
     * status, 8 and 9 start and end dates, 10 quote status, and 11 sales source in mode "S" only.
     * Positions 6 and 7 are left unset.
     */
    protected EDynArray getSelectCriteria() {
        EDynArray u = new EDynArray();
        u.set(1, branch_input.getSelectedBranches());
        u.set(2, user_input.getID());
        u.set(3, order_type_input.getID());
        u.set(4, customer_input.getID());
        u.set(5, status_input.getID());
        u.set(8, start_date_input.getID());
        u.set(9, end_date_input.getID());
        u.set(10, quote_status_input.getID());
        if (getMode().equals("S")) {
            u.set(11, sales_src_input.getID());
        }
        return u;
    }

    public String getTitle() {
        return "Remote Order Entry Review Queue";
    }

    /**
     * These label and field hooks can be overridden, which changes the filter panel and the
     * customer column headers.
     */
    protected InputField getCustomerInputField() {
        return new InputField("customer", new CustomerValidation(), -1, true);
    }

    protected String getCustomerLabel() {
        return "Customer";
    }

    protected String getBillToLabel() {
        return "Bill-To Customer";
    }

    protected String getShipToLabel() {
        return "Ship-To Customer";
    }

    //Event Handlers
    public void frameClosed(EclipseFrameEvent e) {
        // Stops the dispatcher from delivering messages to a closed pane.
        MessageDispatcher.removeMessageListener("ORDER_VIEWED", this);
    }

    /**
     * When authorization fails (level -1), the window is closed and the parameter search below
     * does not run.
     */
    public void frameOpened(EclipseFrameEvent e) {
        if (sec_level == -1) {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow();
            return;
        } else {
            branch_input.requestFocus();
            // Menus stay off until searchEnded runs.
            enableMenus(false);
        }
        if (param != null) {
            // Parameters are applied first so the search uses them; the table is cleared because
            // itemFound only appends.
            initParam();
            table.clearTable();
            getData();
        }
    }

    protected void getData() {
        EDynArray selectCriteria = getSelectCriteria();
        // The same criteria array goes to both the select and the filter subroutine; the results
        // come back through itemFound and searchEnded.
        searchDialog.startSearch("QUEUE.SELECT.RORQ", selectCriteria, "QUEUE.FILTER.RORQ", selectCriteria, "", "");
    }

    /**
     * In the id, element 1 part 1 holds the visible row values and part 2 holds the additional
     * data. That data is attached to the last row, which assumes addRow appends to the end.
     */
    public void itemFound(Object source, String id, String data) {
        EDynArray temp = new EDynArray(id);
        EDynArray tableData = temp.get(1, 1).raise(1);
        EDynArray addlData = temp.get(1, 2).raise(1);
        table.addRow(tableData);
        int row = table.getRowCount();
        table.setAdditionalData("ADDL_DATA", addlData, row - 1);
    }

    /**
     * Restores any saved sort and selects the first cell when there are rows; the menus are
     * re-enabled even when the search found nothing.
     */
    public void searchEnded(Object source) {
        if (table.getRowCount() > 0) {
            if (table.hasSavedSort()) {
                table.setSavedTableSort();
            }
            table.requestFocus();
            table.selectCellAt(0, 0);
        }
        enableMenus(true);
    }

    /**
     * Maps order id to the invoice id and generation id recorded when viewEditOrder opened that
     * order; messageReceived reads and removes entries.
     */
    private Hashtable<String, EDynArray> hash = new Hashtable<String, EDynArray>();
    //variables
    private BranchInputField branch_input;
    private InputField user_input;
    private InputField order_type_input;
    private InputField sales_src_input;
    private InputField customer_input;
    private InputField status_input;
    private InputField quote_status_input;
    private DateInput start_date_input;
    private DateInput end_date_input;
    private WidgetParameters param;
    private EclipseTable table;
    private DefaultViewManager viewManager;
    private EMenu[] menus;
    /**
     * The access level from the constructor; -1 closes the window in frameOpened, and below 2
     * locks the User ID field.
     */
    private int sec_level;
    private EButton update_button;
    /**
     * These lookup lists are static, so every instance shares them, and each initContent call
     * replaces them for all open queues.
     */
    private static EDynArray help_stats;
    private static EDynArray valid_stats;
    private static EDynArray validOrderTypeIDs;
    private static EDynArray validOrderTypeDescs;
    private static EDynArray validSalesSourceIDs;
    private static EDynArray validSalesSourceDescs;
    /**
     * This lock is public and static, so every instance shares it.
     */
    public static final Object DELETE_LINE_LOCK = new Object();
    protected SearchItemDialog searchDialog;
    private static final String CLASS_NAME = ROEReviewQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(ROEReviewQueue.CLASS_NAME);
}
