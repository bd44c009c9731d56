/*
 * Loads, shows and edits how one order line's quantity is split across branches for the order's
 * current gen, and saves the split back. The constructor may switch the shared Ledger to another
 * gen and records the starting gen; windowCloseAllowed puts it back. frameOpened applies
 * authorization and the saved table view, then getData calls JAVA.PO.ALLOC.GET.DATA to fill the
 * summary labels, description and table. Edits to ordered or allocation cells go through
 * inputValueChanged, which recomputes dependent cells and sets the changed flag. Save runs
 * saveData, which checks both column totals against the loaded quantities before sending rows to
 * JAVA.PO.ALLOC.UPDATE.
 */
package com.obnedor.orderentry.purchase;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.sales.ShipDatePopup;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * Window pane that listens to input changes on its own table; changed tracks unsaved edits and
 * updated records that a save succeeded while the pane was open.
 */
public class CentralPOAllocation
    extends ContentPane
    implements TableInputChangeListener
{
    /**
     * Passing gen 0 keeps the order on whatever gen it already has, because the other constructor
     * only switches when gen > 0.
     */
    public CentralPOAllocation(Ledger order, String ldid)
    {
        this(order, 0, ldid);
    }

    /**
     * View-only state starts from the order; frameOpened may force it on later but never turns it
     * off.
     */
    public CentralPOAllocation(Ledger order, int gen, String ldid)
    {
        this.order = order;
        this.ldid = ldid;

        setViewOnly(order.isViewOnly());

        // Captured before setGen so the caller's gen can be restored on close; without this order
        // the switched gen would be remembered instead.
        init_gen = order.getGen();
        if (gen > 0)
            order.setGen(gen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        // Missing the edit key forces view-only mode even when the order itself is editable; the
        // label then shows either cause.
        boolean editOkay = Authorization.checkKey("POE.EDIT.ALLOCATION");
        if (!editOkay)
            setViewOnly(true);
        if (isViewOnly())
            view_only_label.setText("View Only");

        // The saved view index comes from screen settings under dfltViewID; an empty setting falls
        // back to view 0, the Main View.
        String dfltView = getScreenSetting(dfltViewID);
        if (StringUtils.isEmpty(dfltView))
            dfltView = "0";
        int view = Integer.parseInt(dfltView);
        manager.setView(view);

        // The table, columns and labels must already exist here because getData writes to all of
        // them.
        getData();
        table.requestFocus();
        table.selectCellAt(0, 5);
        // Both flags are cleared after the load so the pane opens with no pending edits and no
        // save recorded.
        changed = false;
        updated = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initContent()
    {
        // The three builders create the components that getData later fills, so they have to run
        // before any data is loaded.
        setTitle("Central Purchasing Allocation - " + order.getID());
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(1050, 300));
    }

    /**
     * Builds three bold labels, 3 points larger than the default font, plus a read-only
     * description area; the labels read "0ea" until getData replaces them.
     */
    public JPanel createTopPanel()
    {
        ordered_label = new JLabel("0ea");
        ordered_label.setHorizontalTextPosition(SwingConstants.CENTER);
        ordered_label.setHorizontalAlignment(SwingConstants.CENTER);
        float size = ordered_label.getFont().getSize2D();
        ordered_label.setFont(ordered_label.getFont().deriveFont(size + 3.0f).deriveFont(Font.BOLD));
        ordered_label.setOpaque(true);
        // Ordered and received quantities share a light-blue background, while the gen quantity is
        // light green to set it apart.
        ordered_label.setBackground(LT_BLUE);
        ordered_label.setForeground(BLACK);

        received_label = new JLabel("0ea");
        received_label.setHorizontalTextPosition(SwingConstants.CENTER);
        received_label.setHorizontalAlignment(SwingConstants.CENTER);
        size = received_label.getFont().getSize2D();
        received_label.setFont(received_label.getFont().deriveFont(size + 3.0f).deriveFont(Font.BOLD));
        received_label.setOpaque(true);
        received_label.setBackground(LT_BLUE);
        received_label.setForeground(BLACK);

        gen_qty_label = new JLabel("0ea");
        gen_qty_label.setHorizontalTextPosition(SwingConstants.CENTER);
        gen_qty_label.setHorizontalAlignment(SwingConstants.CENTER);
        size = gen_qty_label.getFont().getSize2D();
        gen_qty_label.setFont(gen_qty_label.getFont().deriveFont(size + 3.0f).deriveFont(Font.BOLD));
        gen_qty_label.setOpaque(true);
        gen_qty_label.setBackground(LT_GREEN);
        gen_qty_label.setForeground(BLACK);

        prod_desc = new TextAreaInput("prod_desc", 3, 50);
        prod_desc.setEditable(false);

        JPanel order_qty_panel = new JPanel(new BorderLayout());
        JPanel p1 = new JPanel(new BorderLayout());
        p1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        p1.add(ordered_label, BorderLayout.CENTER);
        order_qty_panel.setBorder(BorderFactory.createTitledBorder("Ordered Quantity"));
        order_qty_panel.add(p1, BorderLayout.CENTER);
        order_qty_panel.setPreferredSize(new Dimension(75, 50));
        order_qty_panel.setMinimumSize(new Dimension(75, 50));

        JPanel recv_qty_panel = new JPanel(new BorderLayout());
        JPanel p2 = new JPanel(new BorderLayout());
        p2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        p2.add(received_label, BorderLayout.CENTER);
        recv_qty_panel.setBorder(BorderFactory.createTitledBorder("Received Quantity"));
        recv_qty_panel.add(p2, BorderLayout.CENTER);
        recv_qty_panel.setPreferredSize(new Dimension(75, 50));
        recv_qty_panel.setMinimumSize(new Dimension(75, 50));

        // Kept in a field rather than a local because getData re-titles this border with the
        // order's ship date.
        gen_qty_panel = new JPanel(new BorderLayout());
        JPanel p3 = new JPanel(new BorderLayout());
        p3.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        p3.add(gen_qty_label, BorderLayout.CENTER);
        gen_qty_panel.setBorder(BorderFactory.createTitledBorder("Quantity"));
        gen_qty_panel.add(p3, BorderLayout.CENTER);
        gen_qty_panel.setPreferredSize(new Dimension(75, 50));
        gen_qty_panel.setMinimumSize(new Dimension(75, 50));

        JPanel desc_panel = new JPanel(new BorderLayout());
        desc_panel.setBorder(BorderFactory.createTitledBorder("Item Description"));
        desc_panel.add(prod_desc, BorderLayout.CENTER);
        desc_panel.setPreferredSize(new Dimension(200, 100));
        desc_panel.setMinimumSize(new Dimension(200, 100));

        // The three quantity panels sit in cells 0 to 2 of one row with equal weight; the
        // description starts at cell 3 and spans two columns.
        JPanel top_panel = new JPanel();
        top_panel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.LINE_START;
        gc.fill   = GridBagConstraints.BOTH;
        gc.weightx = 0.5;
        gc.weighty = 1;

        gc.gridx = 0;
        gc.gridy = 0;
        top_panel.add(order_qty_panel, gc);
        gc.gridx++;
        top_panel.add(recv_qty_panel, gc);
        gc.gridx++;
        top_panel.add(gen_qty_panel, gc);
        gc.gridx++;
        gc.gridwidth = 2;
        top_panel.add(desc_panel, gc);

        return top_panel;
    }
    
    /**
     * Fills all twelve slots of cols, indexed by the COL_ constants, then builds two views over
     * them and wires the table to this pane.
     */
    public Container createTable()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Central Purchase Allocation"));

        cols[COL_BRANCH] = TableColumnFactory.createReadOnlyColumn("Branch", false, 6);
        
        cols[COL_ORDERED] = TableColumnFactory.createNumberColumn("Quantity Ordered", 0, 0, true, true, false, false, 10);
        cols[COL_ORDERED].setIsTotaled(true);
        
        cols[COL_SHIPPED] = TableColumnFactory.createNumberColumn("Quantity Shipped", 0, 0, false, true, false, false, 10);
        cols[COL_SHIPPED].setIsTotaled(true);
        
        cols[COL_RECEIVED] = TableColumnFactory.createNumberColumn("Quantity Received", 0, 0, false, true, false, false, 10);
        cols[COL_RECEIVED].setIsTotaled(true);
        
        cols[COL_OPEN] = TableColumnFactory.createNumberColumn("Quantity Open", 0, 0, false, true, false, false, 10);
        cols[COL_OPEN].setIsTotaled(true);
        
        cols[COL_ALLOC] = TableColumnFactory.createNumberColumn("This Gen Allocation", 0, 0, true, true, false, false, 10);
        cols[COL_ALLOC].setIsTotaled(true);
        
        cols[COL_BUY_PACKAGE] = TableColumnFactory.createNumberColumn("Buy Package", 0, 0, false, true, false, false, 15);
        
        cols[COL_DAYS_SUPPLY] = TableColumnFactory.createReadOnlyColumn("Days Supply", false, 10);
        
        cols[COL_XFER] = TableColumnFactory.createReadOnlyColumn("Transfer", false, 15);
        
        cols[COL_STATUS] = TableColumnFactory.createReadOnlyColumn("Status", false, 15);
        
        cols[COL_PIL] = TableColumnFactory.createNumberColumn("PIL", 0, 0, false, true, false, false, 10);
        
        cols[COL_DMD] = TableColumnFactory.createNumberColumn("Demand", 2, 0, false, true, false, false, 11);

        // Main View shows eight columns; Detail View adds Shipped, PIL, Demand and Status.
        // inputValueChanged still reads PIL and Demand by column index whichever view is showing.
        TableView[] views = new TableView[2];
        views[0] = new TableView("Main View", new int[] {COL_BRANCH, COL_ORDERED, COL_RECEIVED, COL_OPEN, COL_ALLOC, COL_BUY_PACKAGE, COL_DAYS_SUPPLY, COL_XFER});
        views[1] = new TableView("Detail View", new int[] {COL_BRANCH, COL_ORDERED, COL_SHIPPED, COL_RECEIVED, COL_OPEN, COL_ALLOC, COL_BUY_PACKAGE, COL_DAYS_SUPPLY, COL_PIL, COL_DMD, COL_XFER, COL_STATUS});

        manager = new DefaultViewManager(cols, views, this);
        table = new EclipseTable(manager, false, true, true);

        // Registering this pane makes every cell edit reach inputValueChanged.
        table.addTableInputChangeListener(this);
        addViewOnlyComponent(table);
        table.addPopupItem("Edit Transfer Order", this, false, false);
        table.setHelpID("purchaseAllocationTable");
        // Quantity Ordered is always reported editable. This Gen Allocation is editable only when
        // the row's status lacks "SHIPPED" in any case, and either its ordered quantity is nonzero
        // or its branch is the order's ship branch. Every other column returns false.
        table.setEditabilityVerifier(new EditabilityVerifier()
        {
            @Override
            public boolean verifyEditability(int row, int col)
            {
                if (col == COL_ALLOC)
                {
                    // Verify row is editable
                    double qty_ordered = Tools.uniDouble(table.getIDValueAtAbsolute(row, COL_ORDERED));
                    String curr_br = table.getIDValueAtAbsolute(row, COL_BRANCH);
                    String status = table.getIDValueAtAbsolute(row, COL_STATUS);
                    String ship_br = order.getField(Ledger.SHIP_BRANCH);
                    // Example: a branch with 0 ordered that is not the ship branch cannot take an
                    // allocation, but the ship branch can even with 0 ordered.
                    if ((qty_ordered != 0) || ship_br.equals(curr_br))
                    {
                        if (!status.toUpperCase().contains("SHIPPED"))
                            return true;
                    }
                }
                else if (col == COL_ORDERED)
                    return true;
                return false;
            }
        });

        return table.getScrollContainer();
    }

    /**
     * The ship date label is a field so getData can refresh it after a ship-date change; the
     * view-only label stays empty until frameOpened sets it.
     */
    public EclipseStatusBar createStatusBar()
    {
        JLabel order_label = new JLabel(order.getID());
        ship_date_label = new JLabel(order.getShipDate());
        ship_date_label.setForeground(Color.BLUE);
        view_only_label = new JLabel("");
        view_only_label.setForeground(Color.RED);

        EclipseStatusBar status_bar = new EclipseStatusBar();
        status_bar.add("Order : ", order_label, 20);
        status_bar.add(new JLabel(""), 3.0);
        status_bar.add("Ship Date : ", ship_date_label, 20);
        status_bar.add(view_only_label, 0.5);

        return status_bar;
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public EMenu[] getExternalMenus()
    {
        // Every item passes this pane as its listener, so each menu text must match one of the
        // commands tested in actionPerformed.
        EMenu[] menus = new EMenu[3];

        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Save", 'S', KeyEvent.VK_S, this, true, false);
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("Change Ship Date", 'D', KeyEvent.VK_D, this, false, false);
        menus[1].addItem("Edit Transfer Order", 'T', KeyEvent.VK_T, this, false, false);

        menus[2] = new EMenu("Inquiry", 'Q');
        menus[2].addItem("Inventory Inquiry", 'I', 0, this);
        menus[2].addItem("Product Maintenance", 'P', 0, this);
        menus[2].addItem("Primary Inventory Maintenance", 'M', 0, this);

        return menus;
    }

    /**
     * Gets the central purchase allocation data for the displayed order gen and product.
     */
    protected void getData()
    {
        try
        {
            // Arguments 0 to 2 are inputs (order ID, gen, ldid); arguments 3 to 12 are outputs
            // read below in order.
            OESubroutine subr = new OESubroutine(order, "JAVA.PO.ALLOC.GET.DATA", 13);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, ldid);
            subr.call();

            prod_ID = subr.getArg(3).toString();
            prod_desc.setDisplayString(subr.getArg(4));

            String uom = subr.getArg(5).toString();
            // cols[6] is the Buy Package column; its header gains the unit only when one is
            // returned.
            if (!uom.isEmpty())
                cols[6].setHeaderValue("Buy Package (" + uom + ")");

            // uom_per is appended to each quantity label, and uom_qty is kept to be sent back
            // unchanged by saveData.
            uom_per = subr.getArg(6);
            uom_qty = subr.getArg(7);

            // ord_qty and gen_qty are kept as longs because saveData compares the table's column
            // totals against them.
            ord_qty = Tools.uniLong(subr.getArg(8));
            ordered_label.setText(ord_qty + uom_per);

            received_label.setText(subr.getArg(9) + uom_per);

            gen_qty = Tools.uniLong(subr.getArg(10));
            gen_qty_label.setText(gen_qty + uom_per);

            EDynArray data = new EDynArray(subr.getArg(11));
            // The additional data is attached to rows under the XFER_LDID key, which saveData
            // reads back row by row.
            EDynArray addl = new EDynArray(subr.getArg(12)).raise(1);

            table.setData(data, true, XFER_LDID, addl);

            // Update Titles
            gen_qty_panel.setBorder(BorderFactory.createTitledBorder("Quantity " + order.getShipDate()));
            ship_date_label.setText(order.getShipDate());

            // Cleared only on success; when the call throws, the error is shown and logged and the
            // previous display and flags stay as they were.
            changed = false;
        }
        catch (SessionException se)
        {
            String msg = "Error encountered while calling JAVA.PO.ALLOC.GET.DATA.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, se);
            LOGGER.error(msg, se, addlInfo);
        }
    }

    /**
     * Saves the table data to the file.
     */
    protected boolean saveData()
    {
        // Builds a six-attribute array where value position rpos is the 1-based row number: 1
        // transfer ID, 2 transfer ldid, 3 allocation, 4 ordered, 5 received, 6 branch.
        EDynArray data = new EDynArray();
        long total_alloc_qty = 0;
        long total_qty_ord = 0;
        int pos = 0, rpos = 0;
        int cnt = table.getRowCount();
        long alloc_qty, qty_ord;
        for (int row = 0 ; row < cnt ; ++row)
        {
            alloc_qty = Tools.uniLong(table.getIDValueAtAbsolute(row, COL_ALLOC));
            total_alloc_qty += alloc_qty;
            ++ rpos; // 1 based index
            // Attributes 1 and 2 are set only for rows that have a transfer, so rows without one
            // leave those positions blank.
            if(!table.getIDValueAtAbsolute(row, COL_XFER).isEmpty())
            {
                data.set(1, rpos, table.getIDValueAtAbsolute(row, COL_XFER));
                data.set(2, rpos, table.getAdditionalData(XFER_LDID, row));
            }
            qty_ord = Tools.uniLong(table.getIDValueAtAbsolute(row, COL_ORDERED));
            total_qty_ord += qty_ord;
            
            data.set(3, rpos, alloc_qty);
            data.set(4, rpos, qty_ord);
            data.set(5, rpos, table.getIDValueAtAbsolute(row, COL_RECEIVED).toString());
            data.set(6, rpos, table.getIDValueAtAbsolute(row, COL_BRANCH).toString());
        }

        // The allocation total must equal the gen quantity exactly. Example: gen quantity 100 with
        // rows allocating 60 and 30 totals 90, so a warning is shown and nothing is sent.
        if (gen_qty != total_alloc_qty)
        {
            EclipseOptionPane.showWarningMessage("allocError", this, "This Gen Allocation does not match the Quantity on " + order.getShipDate() + "!");
            return false;
        }

        // The same exact match is required between the summed Quantity Ordered column and the
        // ordered quantity loaded by getData.
        if(ord_qty != total_qty_ord)
        {
            EclipseOptionPane.showWarningMessage("orderedError", this, "The Total Quantity Ordered does not match the Ordered Quantity!");
            return false;
        }
        
        // With no table rows nothing is set in data, so there is nothing to send and the save
        // counts as successful.
        if (data.equals(""))
            return true;

        try
        {
            // Update the allocation data
            OESubroutine subr = new OESubroutine(order, "JAVA.PO.ALLOC.UPDATE", 6);
            // Arguments 0 to 4 are inputs; argument 5 returns error text.
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, ldid);
            subr.setArg(3, uom_qty);
            subr.setArg(4, data);
            subr.call();

            String msg = subr.getArg(5).toString();
            // Any returned text means the update was rejected, so changed stays true and the
            // caller gets false.
            if (!msg.isEmpty())
            {
                EclipseOptionPane.showErrorMessage("updateErrors", this, msg);
                return false;
            }
            changed = false;
            // updated stays true for the rest of the pane's life so the opener can learn through
            // getUpdated that a save happened.
            updated = true;
        }
        catch (SessionException se)
        {
            String msg = "Error encountered while calling JAVA.PO.ALLOC.UPDATE.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, se);
            LOGGER.error(msg, se, addlInfo);
            return false;
        }
        return true;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        // Days supply = (PIL − (open − allocation)) / (demand / 30). Example: PIL 50, open 40,
        // allocation 10, demand 60 gives (50 − 30) / 2 = 10. Demand of 0 or less clears the cell
        // instead.
        if (evt.getColumn() == COL_ALLOC)
        {
            try
            {
                int row = evt.getRow();
                double qty_open = Tools.uniDouble(table.getIDValueAtAbsolute(row, COL_OPEN));
                double qty_alloc = Tools.uniDouble(table.getIDValueAtAbsolute(row, COL_ALLOC));
                // Update days supply field
                String days_supply = "";
                double demand = Tools.uniDouble(table.getIDValueAtAbsolute(row, COL_DMD));
                if (demand > 0)
                {
                    double pil = Tools.uniDouble(table.getIDValueAtAbsolute(row, COL_PIL));
                    pil = pil - (qty_open - qty_alloc);
                    demand = demand / 30;
                    // Tools.iconvMR is called with scale 0 on the quotient to produce the cell
                    // text.
                    days_supply = Tools.iconvMR(pil / demand, 0);
                }
                table.setValueAtAbsolute(days_supply, row, COL_DAYS_SUPPLY, false);
                changed = true;
            }
            catch (NumberFormatException n)
            {
                LOGGER.error("Failed to convert string to a double.", n);
            }
        } 
        else if (evt.getColumn() == COL_ORDERED)
        {
            try
            {
                int row = evt.getRow();
                double qty_ordered = Tools.uniDouble(table.getIDValueAtAbsolute(row, COL_ORDERED));
                double qty_received = Tools.uniDouble(table.getIDValueAtAbsolute(row, COL_RECEIVED));
                boolean isShipBranch =  table.getIDValueAtAbsolute(row, COL_BRANCH).equals(order.getField(Ledger.SHIP_BRANCH));
                // Only when the order status is "O" is ordered below received refused; the old
                // value is put back and nothing is marked changed.
                if(order.getField(Ledger.ORDER_STATUS).equals("O") && qty_ordered < qty_received)
                {
                    EclipseOptionPane.showWarningMessage("orderedError", this, "Quantity Ordered can not be lower than Quantity Received!");
                    table.setIDValueAt(evt.getOldID(), row, COL_ORDERED, false);
                }
                else
                {
                    // Example: ordered 20, received 5, allocation 18 gives open 15, so the
                    // allocation is cut to 15. The open cell is rewritten only for branches other
                    // than the ship branch.
                    double qty_open = qty_ordered - qty_received;
                    double qty_alloc = Tools.uniDouble(table.getIDValueAtAbsolute(row, COL_ALLOC));
                    if (qty_open < qty_alloc)
                        table.setIDValueAt(qty_open, row, COL_ALLOC, false);
                    if(!isShipBranch)
                        table.setIDValueAt(qty_open, row, COL_OPEN, false);
                    changed = true;
                }
            }
            catch (NumberFormatException n)
            {
                LOGGER.error("Failed to convert string to a double.", n);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Save"))
        {
            // The reload runs whether or not the save succeeded, so edits from a rejected save are
            // replaced by the stored data.
            saveData();
            getData();
        }
        else if (cmd.equals("Change Ship Date"))
        {
            changeShipDate();
        }
        else if (cmd.equals("Edit Transfer Order"))
        {
            // The transfer ID is read from the selected row; rows with no transfer quietly do
            // nothing, and the data is reloaded after the transfer dialog closes.
            int row = table.getSelectedRow();
            if (row > -1)
            {
                String oid = table.getIDValueAtAbsolute(row, COL_XFER).toString();
                if(!oid.isEmpty())
                {
                    OrderEntry oe = new OrderEntry("T", oid, false, 1, prod_ID);
                    EclipseWindowController.showDialog(this, oe, true, true);
                    getData();
                }
            }
            else
                EclipseOptionPane.showErrorMessage("EditColumn", this, "A row must be selected first!");
        }
        else if (cmd.equals("Inventory Inquiry"))
        {
            // Each inquiry window opens on the product ID loaded by the last getData call.
            EclipseWindowController.createWindow(this, new InventoryInquiry(prod_ID, view_only));
        }
        else if (cmd.equals("Product Maintenance"))
        {
            EclipseWindowController.createWindow(this, new ProductMaint(prod_ID, view_only));
        }
        else if (cmd.equals("Primary Inventory Maintenance"))
        {
            EclipseWindowController.createWindow(this, new PrimaryInventoryMaint(prod_ID));
        }

    }

    /**
     * Called when changing a ship date.
     */
    private void changeShipDate()
    {
        // Nothing happens unless unsaved edits are first resolved. A selected gen of 0 or the
        // current gen leaves the order as is; otherwise the shared order moves to the new gen,
        // which windowCloseAllowed later undoes.
        if (checkSaveChanges())
        {
            int old_gen = order.getGen();
            ShipDatePopup ship_date_popup = new ShipDatePopup(this, order, "", false, false);
            ship_date_popup.showDialog();
            int new_gen = Tools.uniInt(ship_date_popup.getSelectedID());

            // Skip to the new gen
            if (new_gen > 0 && old_gen != new_gen)
            {
                order.setGen(new_gen);
                getData();
            }
        }
    }

    /**
     * Checks to see if there is any unsaved data.
     *
     * @return True if the changes have been successfully saved or not at all.
     */
    public boolean checkSaveChanges()
    {
        // Returns true when there is nothing to save, in view-only mode, or when the user answers
        // No. A Yes returns the save result, and any other answer returns false to block the
        // caller.
        if (changed && (!isViewOnly()))
        {
            int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
            if (ans == EclipseOptionPane.NO_OPTION)
                return true;
            if (ans == EclipseOptionPane.YES_OPTION)
            {
                boolean save_ok = saveData();
                if (!save_ok)
                    getData(); // Reset to the last set of data saved on the file

                return save_ok;
            }
            return false;
        }
        return true;
    }

    /**
     * True once any save has succeeded since frameOpened last reset the flag.
     */
    public boolean getUpdated() { return updated; }

    @Override
    public final boolean windowCloseAllowed()
    {
        // Closing is blocked whenever checkSaveChanges returns false, and then neither the gen nor
        // the view setting is touched.
        boolean closeOkay = checkSaveChanges();
        if (closeOkay)
        {
            // Reset the gen in the order to the original gen
            order.setGen(init_gen);
            int view = manager.getView();
            // A negative view index is stored as 0 so the next frameOpened opens the Main View.
            if (view < 0)
                view = 0;
            setScreenSetting(dfltViewID, "" + view);
        }
        return closeOkay;
    }

    /**
     * Filled by getData; uom_per suffixes the quantity labels, uom_qty goes back in the update
     * call, and prod_ID drives the inquiry windows and transfer dialog.
     */
    protected String uom_per = "", uom_qty = "", prod_ID = "";
    /**
     * The order's gen at construction, restored on close since the Ledger is shared with the
     * caller.
     */
    protected int init_gen;
    protected Ledger order;
    protected LedgerDetail ld_array;
    protected String ldid;
    protected TextAreaInput prod_desc;
    protected JPanel gen_qty_panel;
    protected JLabel ordered_label, received_label, gen_qty_label, ship_date_label, view_only_label;
    /**
     * changed marks unsaved table edits; updated marks a successful save.
     */
    protected boolean changed = false, updated = false;
    /**
     * Values loaded by getData that the column totals must match before saveData sends anything.
     */
    protected long gen_qty, ord_qty;
    protected EclipseTable table;
    private DefaultViewManager manager;
    /**
     * Screen-setting key under which the chosen view index is saved and restored.
     */
    private String dfltViewID = "CentrlPOAllocation";
    private EclipseTableColumn[] cols = new EclipseTableColumn[12];

    /**
     * Column indexes into cols and the table's absolute model, independent of where a view places
     * each column.
     */
    private static final int COL_BRANCH = 0;
    private static final int COL_ORDERED = 1;
    private static final int COL_SHIPPED = 2;
    private static final int COL_RECEIVED = 3;
    private static final int COL_OPEN = 4;
    private static final int COL_ALLOC = 5;
    private static final int COL_BUY_PACKAGE = 6;
    private static final int COL_DAYS_SUPPLY = 7;
    private static final int COL_XFER = 8;
    private static final int COL_STATUS = 9;
    private static final int COL_PIL = 10;
    private static final int COL_DMD = 11;

    /**
     * Key for the per-row additional data holding each row's transfer ldid, set by getData and
     * read by saveData.
     */
    public static final String XFER_LDID = "XFER_LDID";

    private static final Color LT_GREEN = new Color(182, 255, 109);
    private static final Color LT_BLUE = new Color(185, 210, 255);
    private static final Color BLACK = new Color(0, 0, 0);

    /** Dynamic Class Name */
    private static final String CLASS_NAME = CentralPOAllocation.class.getName();

    /** Component Logger */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
