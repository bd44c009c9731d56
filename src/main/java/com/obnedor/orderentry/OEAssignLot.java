package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.maintenance.product.LotMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class creates the Detail Lot screen, and performs the
 * necessary functions and logic to assign detail lot numbers
 * to orders in the order entry system.
 *
 */
public class OEAssignLot extends ContentPane implements
    ActionListener, ListSelectionListener, EditabilityVerifier,
    TableInputChangeListener
{
    private static final Logger LOGGER = Logger
        .getLogger(OEAssignLot.class);

    // Table which displays Detail Lots in the first column;
    // a description, availability, and commit quantity in
    // the remaining columns.
    private EclipseTable table;
    // Customer level/rank.
    private InputField level_rank_input;
    // Text describing the item and product number.
    private TextAreaInput product_input;
    // Quantity of this item onhand at the shipping branch.
    private NumberInput onhand_input;
    // Quantity of this item requested by the customer.
    private NumberInput order_qty_input;
    // Quantity of this item available.
    private NumberInput avail_input;
    // Quantity of this item on purchase orders.
    private NumberInput onpo_input;
    // Quantity of this line not yet committed to a lot.
    private NumberInput unused_input;

    // The order that is being committed.
    private Ledger order;
    // The line item in the order that is being committed.
    private String ldid;
    // The quantity being ordered by the customer for this item.
    private int line_qty;
    // Lots the user flagged for quality control.
    private EDynArray qc_lots;
    // Location quantities returned by JAVA.OE.ASSIGN.LOT.
    private EDynArray loc_qtys;
    // Locations returned by JAVA.OE.ASSIGN.LOT.
    private EDynArray locations;
    // Lot comments.
    private EDynArray comments;
    // Product number (part number)
    private String pn;
    // "Override Q" value passed to the subroutines.
    private String ovrdQsign;
    // Checkbox menu item for toggling "Expanded Description" mode.
    private ECheckBoxMenuItem max_item;
    // Label which shows "View Only"
    private JLabel view_only_label;

    /**
     * Constructs an OEAssignLot object.
     *
     * @param order
     *            The order to which this OEAssignLot applies.
     * @param ldid
     *            The ldid for the current item.
     * @param ovrdQsign
     *            "Override Q" value passed to the subroutines.
     */
    public OEAssignLot(Ledger order, String ldid, String ovrdQsign)
    {
        this.order = order;
        this.ldid = ldid;
        this.ovrdQsign = ovrdQsign;
        // Keep the window open when the close is not allowed.
        setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * Handles button and menu events.
     *
     * @param ev
     *            The ActionEvent which triggers this method call.
     */
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit"))
        {
            // If "Exit" has been selected, call method that
            // closes the window.
            closeWindow();
        }
        else if (cmd.equals("Detail Lot Maintenance"))
        {
            // Without a selected row there is no lot to maintain.
            int row = table.getSelectedRow();
            if (row < 0)
            {
                return;
            }
            String br = order.getField(Ledger.PRICE_BRANCH);
            String lot_id = table.getIDValueAt(row, 0);
            LotMaintenance dlm = new LotMaintenance(br, new Product(pn),
                lot_id, false, true);
            EclipseWindowController.showDialog(this, dlm, true);
        }
        else if (cmd.equals("Comments"))
        {
            // Without a selected row there is no comment to show.
            int row = table.getSelectedRow();
            if (row < 0)
            {
                return;
            }
            String cmt = table.getAdditionalData("comments",
                row).toString();
            TextAreaInput area_input = new TextAreaInput("textAreaInput", 5,
                35);
            area_input.setID(cmt);
            area_input.setEditable(false);
            EclipseOptionPane.showInputDialog("actionPerformed", this,
                "", area_input, "Comment", false);
        }
        else if (cmd.equals("Inventory Inquiry"))
        {
            String ship_br = order.getField(Ledger.STOCK_BRANCH);
            InventoryInquiry ii = new InventoryInquiry(pn, ship_br);
            EclipseWindowController.createWindow(this, ii);
        }
        else if (cmd.equals("Inventory History Ledger"))
        {
            String ship_br = order.getField(Ledger.STOCK_BRANCH);
            String ent_id = order.getField(Ledger.DOLLAR_ENTITY);
            InventoryHistoryLedger ihl = new InventoryHistoryLedger(pn,
                "", ship_br, ent_id);
            EclipseWindowController.createWindow(this, ihl);
        }
        else if (cmd.equals("Expanded Description"))
        {
            toggleDescription();
        }
    }

    /**
     * Toggles expanded description.
     */
    private void toggleDescription()
    {
        boolean is_max = max_item.isSelected();
        EDynArray descs = table.getAdditionalData("max_desc");
        // Row i of the table matches entry i of max_desc, since both come from the same table data
        // in displayData.
        int ct = descs.dcount();
        for (int i = 1; i <= ct; i++)
        {
            if (is_max)
            {
                // Expanded mode shows the full stored description.
                table.setDisplayValueAt(descs.get(i), i - 1, 1, false);
            }
            else
            {
                // Collapsed mode raises the stored description twice and joins its first two
                // values with a value mark, giving a shorter two-part description.
                EDynArray row_desc = new EDynArray(Tools.raise(
                    Tools.raise(descs.get(i))));
                String desc = row_desc.get(1, 1, 1) + "\u00fd"
                    + row_desc.get(1, 2, 1);
                table.setDisplayValueAt(desc, i - 1, 1, false);
            }
        }
    }

    // ===============================================================
    // TableInputChangeListener methods
    // ===============================================================

    /**
     * Called when a table cell changes from an input field.
     *
     * @param ev
     *            A TableInputChangeEvent is passed as param.
     */
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        int row = ev.getRow();
        int col = ev.getColumn();
        int new_id = Tools.uniInt(ev.getNewID());
        String old_id = ev.getOldID();
        int unused_qty = Tools.uniInt(unused_input.getID());
        int row_ct = table.getRowCount();
        int sum = 0;
        for (int i = 0; i < row_ct; i++)
        {
            // Sums the commit column over every row; the edited cell already holds its new value,
            // so the sum includes the change being validated.
            sum += Tools.uniInt(table.getIDValueAt(i, 3));
        }
        // For a positive line the total commit may not exceed the line quantity. With a line of 10
        // and 4 already committed elsewhere, entering 7 gives 11, so it beeps and the old value
        // comes back.
        if (line_qty > 0)
        {
            if (sum > line_qty)
            {
                Toolkit.getDefaultToolkit().beep();
                table.setValueAtAbsolute(old_id, row, col, false);
                return;
            }
        }
        else if (line_qty < 0)
        {
            // For negative orders, reject positive commits and totals
            // below the line quantity.
            if ((sum < line_qty) || (new_id > 0))
            {
                Toolkit.getDefaultToolkit().beep();
                table.setValueAtAbsolute(old_id, row, col, false);
                return;
            }
        }
        // Adding the old commit back to the row's Available gives what the lot held before this
        // row took anything. With Available 3 and old commit 2, the lot has 5, so entering 6
        // overcommits.
        int lot_qty = Tools.uniInt(table.getIDValueAt(row, 2))
            + Tools.uniInt(old_id);
        // Committing more than the lot holds needs an authorized user; an empty user name means no
        // authorization, so the edit is undone.
        if (new_id > lot_qty)
        {
            String prompt = "Overcommit Inventory";
            String log_cmt = prompt + " - " + product_input.getID();
            String key_rq = "OE.OVERCOMMIT.STOCK";
            String user = OrderTools.isUserAuthorized(prompt, key_rq, this, 1,
                log_cmt, order);
            if (user.equals(""))
            {
                Toolkit.getDefaultToolkit().beep();
                table.setValueAtAbsolute(old_id, row, col, false);
                return;
            }
        }
        // Check if the lot fails the customer's quality requirements.
        // If so, prompt user.
        boolean bad_quality = Tools.uniBoolean(table.getAdditionalData(
            "bad_qc", row));
        // The quality prompt only appears when the row had no prior commit, so editing an existing
        // commit on a flagged lot does not ask again.
        if (bad_quality && (Tools.uniInt(old_id) == 0))
        {
            // The lot does not meet the customer's requirements.
            String msg = "Lot "
                + table.getIDValueAt(row, 0)
                + " does not meet customer's requirements.  Continue?";
            // Prompt user to continue or not.
            EDynArray ret_val = EclipseOptionPane.showInputDialog(
                "inputValueChanged", this, msg, new DataValidation(
                    ",Yes,No,Quality Control"), "No", "Continue?", 20,
                false, false);
            if (ret_val.equals("No"))
            {
                // Set to old_id and return.
                table.setValueAtAbsolute(old_id, row, col, false);
                return;
            }
            else if (ret_val.equals("Quality Control"))
            {
                // Record the Lot.
                String det_lot = table.getDisplayValueAt(row, 0);
                // A lot is added to the quality-control list only once, however often the user
                // picks that option.
                int x = Tools.locate(det_lot, qc_lots, 0);
                if (x < 0)
                {
                    qc_lots.set(-1, det_lot);
                }
            }
        }
        // Update lot quantity and unused quantity.
        lot_qty = lot_qty - new_id;
        table.setValueAtAbsolute("" + lot_qty, row, 2, false);
        unused_qty = line_qty - sum;
        unused_input.setValue("" + unused_qty);
        // Update line item Avail by the change in committed quantity.
        int old_qty = Tools.uniInt(old_id);
        int newQty = new_id;
        int avail = Tools.uniInt(avail_input.getID());
        // Available moves by the difference between old and new commit. Raising a commit from 2 to
        // 5 lowers it by 3.
        avail = avail + old_qty - newQty;
        avail_input.setValue("" + avail);
    }

    /**
     * Calls the JAVA.OE.UPD.DET.LOT subroutine with the committed
     * quantities to update the order.
     *
     * @return False if the user chose not to save uncommitted
     *         quantities, true otherwise.
     */
    private boolean update()
    {
        // In view-only mode nothing is saved and the window may always close.
        if (order.isViewOnly())
        {
            return true;
        }
        try
        {
            EDynArray upd_qtys = new EDynArray();
            EDynArray det_lots = new EDynArray();
            EDynArray tbldata = table.getData();
            int ct = tbldata.dcount();
            for (int i = 1; i <= ct; i++)
            {
                // Column 4 holds the commit quantity and column 1 the detail lot, taken row by row
                // so the two arrays line up by index.
                upd_qtys.set(i, tbldata.get(i, 4, 1));
                det_lots.set(i, tbldata.get(i, 1, 1));
            }

            // A total that differs from the line quantity, whether under or over, asks for
            // confirmation; answering 1 keeps the window open.
            int qty_sum = (int) Tools.sum(upd_qtys);
            if (line_qty != qty_sum)
            {
                int ret_val = EclipseOptionPane.showConfirmDialog(
                    "update", this,
                    "You have uncommitted quantities. Continue?",
                    "Confirm Save", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                if (ret_val == EclipseOptionPane.NO_OPTION)
                {
                    return false;
                }
            }
            // Setup and run the subroutine to update the order
            // with the committed quantities etc.
            OESubroutine sbr = new OESubroutine(order,
                "JAVA.OE.UPD.DET.LOT", 11, true);
            sbr.setArg(0, order.getID());
            sbr.setArg(1, ldid);
            sbr.setArg(2, "" + order.getGen());
            sbr.setArg(3, upd_qtys);
            sbr.setArg(4, det_lots);
            sbr.setArg(5, qc_lots);
            sbr.setArg(6, loc_qtys);
            sbr.setArg(7, locations);
            sbr.setArg(8, table.getAdditionalData("bad_qc"));
            sbr.setArg(9, ovrdQsign);
            sbr.setArg(10, order.isNewItem());
            sbr.call();
        }
        catch (Exception e)
        {
            LOGGER.error(
                "Failed to complete call to subroutine "
                    + "JAVA.OE.UPD.DET.LOT.", e);
        }
        return true;
    }

    /**
     * Call the update method before the window is closed.
     *
     * @return True if the close is allowed, false if not.
     */
    public boolean windowCloseAllowed()
    {
        return update();
    }

    // ===============================================================
    // ListSelectionListener method
    // ===============================================================

    // Warns when the selected lot is on hold.
    public void valueChanged(ListSelectionEvent ev)
    {
        // Only the final selection event is handled, so the hold warning shows once per change.
        if (ev.getValueIsAdjusting())
        {
            return;
        }
        // Get selected row.
        int row = table.getSelectedRow();
        // Retrieve the hold code from the additional data.
        String hold_code = table.getAdditionalData("hold_codes", row)
            .toString();
        // If the material is on hold, display a warning with
        // the hold code.
        if (!hold_code.equals(""))
        {
            showMessage("This Lot is on Hold.\n" + "  Code : " + hold_code);
        }
    }

    // ===============================================================
    // EditabilityVerifier method
    // ===============================================================

    // Method called when the user tries to commit an amount
    // to the current detail lot.
    public boolean verifyEditability(int row, int col)
    {
        // If the window is view only, do not allow the user
        // to change any values.
        if (order.isViewOnly())
        {
            return false;
        }
        // Retrieve hold code from additional data.
        String hold_code = table.getAdditionalData("hold_codes", row)
            .toString();
        // If the hold code is empty, returns true since the
        // detail lot is available. If the hold code is not
        // empty, then we return false since the material is
        // not available.
        if (!hold_code.equals(""))
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the subroutine JAVA.OE.ASSIGN.LOT to run the necessary logic
     * to complete this form, and diplays the data.
     */
    private void displayData()
    {
        try
        {
            // Setup and run the subroutine.
            OESubroutine sbr = new OESubroutine(order,
                "JAVA.OE.ASSIGN.LOT", 12);
            // The order ID and the override value travel together in argument 0, separated by a
            // value mark.
            sbr.setArg(0, order.getID() + "\u00fd" + ovrdQsign);
            sbr.setArg(1, "" + order.getGen());
            sbr.setArg(2, ldid);
            sbr.call();
            // Arguments 3 to 11 are outputs of the subroutine and can only be read after call().
            EDynArray prd_desc = new EDynArray(sbr.getArg(3));
            EDynArray vars = new EDynArray(sbr.getArg(4));
            EDynArray tbl_data = new EDynArray(sbr.getArg(5));
            String err_msg = sbr.getArg(6);
            EDynArray hold_codes = new EDynArray(sbr.getArg(7));
            EDynArray bad_qc = new EDynArray(sbr.getArg(8));
            loc_qtys = new EDynArray(sbr.getArg(9));
            locations = new EDynArray(sbr.getArg(10));
            comments = new EDynArray(sbr.getArg(11));

            // Display error message is there is one.
            if (!err_msg.equals(""))
            {
                EclipseOptionPane.showErrorMessage("displayData",
                    this, err_msg);
            }
            int ct = tbl_data.dcount();
            EDynArray max_descs = new EDynArray();
            // Keep a separation of detlot descriptions.
            for (int i = 1; i <= ct; i++)
            {
                // Full descriptions are copied before toggleDescription rewrites the displayed
                // column, so expanding again can restore them.
                max_descs.set(i, tbl_data.get(i, 2, 1));
            }
            // Additional data to set for the table: bad_qc, hold_codes,
            // comments, max_desc.
            Object[] keys =
            {
                "bad_qc", "hold_codes", "comments", "max_desc"
            };
            Object[] addl =
            {
                bad_qc, hold_codes, comments, max_descs
            };
            // Set the table's data.
            table.setData(tbl_data, true, keys, addl);

            // This must run after setData and needs max_item, so the menus must be built before
            // the frame opens.
            toggleDescription();

            // Set the rest of fields.
            product_input.setID("" + prd_desc);
            onhand_input.setID("" + vars.get(1));
            order_qty_input.setID("" + vars.get(2));
            level_rank_input.setValue("" + vars.get(3));
            avail_input.setID("" + vars.get(4));
            onpo_input.setID("" + vars.get(5));
            unused_input.setID("" + vars.get(6));
            // line_qty drives all commit validation; it stays 0 until this runs, which skips both
            // sign checks.
            line_qty = Tools.uniInt(vars.get(7));
            table.requestFocus();

        }
        catch (Exception e)
        {
            LOGGER.error(
                "Failed to complete call to subroutine "
                    + "JAVA.OE.ASSIGN.LOT.", e);
        }
    }

    /**
     * Finds the product id (PN) for the current line item and loads the
     * detail lot data when the frame is opened.
     */
    public void frameOpened(EclipseFrameEvent ev)
    {
        LedgerDetail det = new LedgerDetail(order.getID(), ldid);
        // The product number is the first attribute of the line detail; it must be set before the
        // menus that use pn are chosen.
        pn = det.getLDArray().get(1).toString();
        displayData();
        if (order.isViewOnly())
        {
            view_only_label.setText("View Only");
        }
    }

    /**
     * Overrides method in ContentPane to specify external menu
     * features.
     *
     * @return True, to enable external menu features.
     */
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Overrides ContentPane to build the File and Inquiry menus.
     *
     * @see #hasExternalMenus()
     * @return A Component array containing the menus.
     */
    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F', this);
        menus[0].addItem("Detail Lot Maintenance", KeyEvent.VK_D, KeyEvent.VK_D, this);
        // max_item is created here, and toggleDescription reads its state.
        max_item = new ECheckBoxMenuItem("Expanded Description");
        max_item.setParentPane(this);
        max_item.setMnemonic('p');
        max_item.addActionListener(this);
        menus[0].add(max_item);
        menus[0].addSeparator();
        menus[0].addItem("Comments", KeyEvent.VK_C, 0, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 120, 123, this);
        menus[1] = new EMenu("Inquiry", 'q', this);
        menus[1].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);
        menus[1].addItem("Inventory History Ledger", KeyEvent.VK_L, 0, this);
        return menus;
    }

    // ===============================================================
    // Window creation methods
    // ===============================================================

    /**
     * This method creates and returns a panel that displays the
     * header information for the current line item. This information
     * includes a description of the item, an on hand quantity, an
     * order quantity, a customer level/rank and various other
     * quantity fields.
     */
    private JPanel createTopPanel()
    {
        // Create and setup product input.
        product_input = new TextAreaInput("productAreaInput", 4, 45);
        product_input.setEditable(false);
        JPanel lp = new JPanel(new BorderLayout());
        lp.add(product_input, BorderLayout.CENTER);
        // Create level/rank input.
        level_rank_input = new InputField("", null, -1, true);
        level_rank_input.setEditable(false);
        ((DefaultInputEditor) level_rank_input.getEditor())
            .setHorizontalAlignment(SwingConstants.RIGHT);
        // Create and setup the rest of the quantity fields.
        onhand_input = new NumberInput("onHandInput");
        onhand_input.setEditable(false);
        onhand_input.setPreferredWidth(7);
        avail_input = new NumberInput("availInput");
        avail_input.setEditable(false);
        avail_input.setPreferredWidth(7);
        order_qty_input = new NumberInput("orderQtyInput");
        order_qty_input.setEditable(false);
        order_qty_input.setNegativesAllowed(true);
        onpo_input = new NumberInput("onPOInput");
        onpo_input.setEditable(false);
        unused_input = new NumberInput("unusedInput");
        unused_input.setEditable(false);
        unused_input.setNegativesAllowed(true);
        // Add quantity inputs to a form style panel.
        InputPanel p1 = new InputPanel();
        p1.add("On Hand", onhand_input);
        p1.add("Order Quantity", order_qty_input);
        p1.add("Customer Level/Rank", level_rank_input);
        InputPanel p2 = new InputPanel();
        p2.add("Available", avail_input);
        p2.add("On PO", onpo_input);
        p2.add("Unused", unused_input);
        JPanel rp = new JPanel(new GridLayout(1, 2));
        rp.add(p1);
        rp.add(p2);
        // Create a main panel for the top panel.
        JPanel mainp = new JPanel();
        mainp.add(lp, BorderLayout.CENTER);
        mainp.add(rp, BorderLayout.EAST);
        return mainp;
    }

    /**
     * Creates a table in which the detail lot numbers and commit
     * quantities are displayed.
     */
    private Container createCenterPanel()
    {
        // The table columns:
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        // Detail lot column.
        cols[0] = TableColumnFactory.createReadOnlyColumn("Detail Lot", false, 7);
        // Description, product id column.
        cols[1] = TableColumnFactory.createReadOnlyColumn("Description", true, 25);
        // "Available Column".
        cols[2] = TableColumnFactory.createNumberColumn("Available", 0, 0, false, true, false, true, 7);
        // "Commit Quantity" column.
        cols[3] = TableColumnFactory.createNumberColumn("Commit Quanity", 0, 0, true, 7);
        // Create the table.
        table = new EclipseTable(cols, false);
        table.setEnterToTabMap();
        table.setHelpID("oeAssignLotTable");
        table.getSelectionModel().addListSelectionListener(this);
        table.setEditabilityVerifier(this);
        table.addTableInputChangeListener(this);
        // Menu items.
        EMenuItem[] items = new EMenuItem[2];
        items[0] = new EMenuItem("Comments");
        items[0].setParentPane(this);
        items[0].addActionListener(this);
        items[1] = new EMenuItem("Detail Lot Maintenance");
        items[1].setParentPane(this);
        items[1].addActionListener(this);
        table.setPopupMenuItems(items);
        return table.getScrollContainer();
    }

    /**
     * Creates a status bar with the order number, the view only
     * label and the table's line info.
     */
    private JPanel createStatusBar()
    {
        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add(new JLabel("Order : " + order.getID()), 20, 1.0);
        view_only_label = new JLabel();
        view_only_label.setForeground(Color.red);
        sbar.add(view_only_label, 10, 0.05);
        sbar.add(table.getLineInfoComponent(), 10, 0.05);
        return sbar;
    }

    /**
     * Overrides method in ContentPane to create an empty EDynArray
     * for the quality control lots, and for setting the
     * border layout and adding the top, center, and bottom panels.
     */
    public void initContent()
    {
        // qc_lots must exist before any quality-control choice is recorded or passed to the update
        // subroutine.
        qc_lots = new EDynArray();
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        pack();
        setTitle("Detail Lot Selection");
    }
}
