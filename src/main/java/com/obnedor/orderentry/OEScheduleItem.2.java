package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.AuthorizedBranchesValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;

/**
 * OEScheduleItem is the Order Entry Line Item Scheduling panel
 */
public class OEScheduleItem extends ContentPane 
        implements ActionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier,
                    ListSelectionListener {

    protected Ledger order;
    protected String ldid;           // The line item id
    protected String prod_id;
    protected String original_gid;
    protected ELabel uom_label;
    protected ELabel order_qty_label;
    protected ELabel in_process_label;
    protected ELabel transfer_label;
    protected ELabel view_only_msg;
    protected ELabel advDeliv_label;
    
    private ELabel detail_lot_msg;
    private ELabel procure_msg;
    
    protected NumberInput open_qty_field;
    protected TextAreaInput prod_desc;
    protected EclipseTable ship_table;
    protected DataValidation valid_stats;
    protected DataValidation valid_types;
    protected ELabel messageLabel = new ELabel("msg");
    protected EMenuItem view_tag_item;
    protected EMenuItem create_work_item;

    private static final String CLASS_NAME = OEScheduleItem.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Create the Order Entry Line Item Scheduling panel
     */
    protected void createPanel() {
        setTitle("Line Item Scheduling - " + order.getID());

        // Create the data display fields
        this.prod_desc = new TextAreaInput("prod_desc", 3, 35);
        this.uom_label = new ELabel("uom", " ");
        this.order_qty_label = new ELabel("order_qty", " ");
        this.in_process_label = new ELabel("in_process", " ");
        this.open_qty_field = new NumberInput("open_qty_field", 0);

        // Format the display fields
        this.prod_desc.setEditable(false);
        this.order_qty_label.setHorizontalAlignment(SwingConstants.RIGHT);
        this.in_process_label.setHorizontalAlignment(SwingConstants.RIGHT);

        this.open_qty_field.setPreferredWidth(10);
        // The open quantity accepts negative values. It is also registered as view-only, along
        // with the table.
        this.open_qty_field.setNegativesAllowed(true);
        this.open_qty_field.addInputChangeListener(this);
        addViewOnlyComponent(this.open_qty_field);

        setLayout(new BorderLayout());

        // Create panel for the order information fields
        final JPanel top_panel = new JPanel();
        top_panel.setLayout(new BoxLayout(top_panel, BoxLayout.X_AXIS));

        // Order information left side
        final JPanel top_left = new JPanel(new BorderLayout(0, 0));
        top_left.add(this.prod_desc, BorderLayout.CENTER);
        top_left.setBorder(BorderFactory.createTitledBorder("Item Description"));

        // Order information right side
        final JPanel top_right = new JPanel(new GridLayout(2, 3, 0, 0));
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        JPanel p4 = new JPanel(new BorderLayout(0, 0));

        p1.add(this.uom_label);
        p2.add(this.order_qty_label);
        p3.add(this.in_process_label);
        p4.add(this.open_qty_field);

        p1.setBorder(BorderFactory.createTitledBorder("Quantities Per"));
        p2.setBorder(BorderFactory.createTitledBorder("Order Quantity"));
        p3.setBorder(BorderFactory.createTitledBorder("In Process Quantity"));
        p4.setBorder(BorderFactory.createTitledBorder("Open Quantity"));

        top_right.add(p1);
        top_right.add(p2);

        // add "In Process Quantity for other than work order
        if (!order.getMode().equals("W")) {
            top_right.add(p3);
        }

        top_right.add(p4);

        p1 = new JPanel(new BorderLayout(0, 0));
        p1.add(top_right, BorderLayout.NORTH);

        // Fill the top panel
        top_panel.add(top_left,  top_panel);
        top_panel.add(p1,  top_panel);
        add(top_panel, BorderLayout.NORTH);

        // Create table for order information
        this.ship_table = new EclipseTable(createTableColumns(), false, false);
        this.ship_table.setHelpID("oeScheduleShipTable");
        this.ship_table.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                super.focusLost(e);

                // Leaving the table clears the kit instruction message, so it does not outlive the
                // row it applies to.
                unsetKitInstructionMessage();
            }

        });
        this.ship_table.addTableInputChangeListener(this);
        setTableMenus();

        // Let this pane decide which cells may be edited
        this.ship_table.setEditabilityVerifier(this);
        this.ship_table.getSelectionModel().addListSelectionListener(this);
        addViewOnlyComponent(this.ship_table);
        add(this.ship_table.getScrollContainer(), BorderLayout.CENTER);

        // Create status bar
        EclipseStatusBar status_bar = new EclipseStatusBar();
        this.view_only_msg = new ELabel("view_only");
        this.detail_lot_msg = new ELabel("detail_lot");
        this.detail_lot_msg.setForeground(Color.red);
        this.procure_msg = new ELabel("procure_msg");
        this.procure_msg.setForeground(Color.red);
        final ELabel order_label = new ELabel("order", order.getID());
        this.transfer_label = new ELabel("transfer");
        this.transfer_label.setForeground(Color.blue);
        this.advDeliv_label = new ELabel("advDeliv");
        this.advDeliv_label.setForeground(Color.red);

        status_bar.add("Order : ", order_label, 15);
        status_bar.add(this.transfer_label, 8, 0.15);
        status_bar.add(this.detail_lot_msg, 10, 0.20);
        status_bar.add("", this.procure_msg, 8, 0.15);
        status_bar.add("", this.advDeliv_label, 10,0.15);        
        status_bar.add("", this.view_only_msg, 8, 0.15);
        // The message label sits last in the status bar with a weight of 1.0, so it takes whatever
        // width the fixed-weight labels leave.
        this.messageLabel.setForeground(Color.RED);
        status_bar.add("", this.messageLabel, 30, 1.0);

        add(status_bar, BorderLayout.SOUTH);
    }
    
    /**
     * Create the location and vendor lookup validation for the ship table
     * 
     * @param quantityType quantity type to use for lookup.  If null, use current value.
     */
    private Validation createLocationValidation(final String quantityType) {
        final Validation loc_validate = new Validation("  ", "  ") {
            public int validate(InputField field, Object word, boolean help, String validation_mode) {
                EDynArray result = null;
                if (!help) {
                    result = new EDynArray(word.toString().toUpperCase() +
                            "\u00fe" + word.toString().toUpperCase());
                } else {
                    result = showLocationHelp((String)word, field, quantityType);
                }

                return getReturn(field, result);
            }
        };
        
        return loc_validate;
    }

    /**
     * Create table columns
     */
    protected EclipseTableColumn[] createTableColumns() {

        // A single location validation is shared by column 8 in every mode. Passing null makes
        // help use each row's current quantity type.
        final Validation loc_validate = createLocationValidation(null);
        // Every mode fills all nine slots, and the later mode and job-management checks index into
        // them by position. Any change to a column's position must be made in every branch.
        final EclipseTableColumn[] columns = new EclipseTableColumn[9];

        /*
         * Create the table columns for this mode
         */
        if (order.getMode().equals("P")) {

            // Create table columns for P'rchase Orders
            columns[0] = TableColumnFactory.createDateColumn("Receive Date", true, 12);
            columns[1] = TableColumnFactory.createDateColumn("Available Date", true, 12);
            columns[1].hide();
            columns[2] = TableColumnFactory.createReadOnlyColumn("Day", false, 10);
            columns[3] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 15);
            columns[4] = TableColumnFactory.createNumberColumn("Recv Qty", 0, 0, true, true, false, true, 10);
            columns[5] = TableColumnFactory.createInputTableColumn("Status", valid_stats, 1, true, false, 8);
            columns[6] = TableColumnFactory.createInputTableColumn("Recv Br", new AuthorizedBranchesValidation(order.getMode(), true), -1, false, false, true, 8);
            columns[7] = TableColumnFactory.createInputTableColumn("Type", valid_types, 1, true, false, 10);
            if (order.isDTSPurchaseOrder()) {
                columns[7].setEditable(false);
            }
            columns[8] = TableColumnFactory.createInputTableColumn("Location/Vendor", loc_validate, 20, true, false, true, 32);
        } else if (order.getMode().equals("S")) {

            // Create table columns for S'hipments
            columns[0] = TableColumnFactory.createDateColumn("Ship Date", true, 12);
            columns[1] = TableColumnFactory.createDateColumn("Require Date", true, 12);
            columns[2] = TableColumnFactory.createReadOnlyColumn("Day", false, 10);
            columns[3] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 15);
            columns[4] = TableColumnFactory.createNumberColumn("Ship Qty", 0, 0, true, true, false, true, 10);
            columns[5] = TableColumnFactory.createInputTableColumn("Status", valid_stats, 1, true, false, 8);
            columns[6] = TableColumnFactory.createInputTableColumn("Shp Br",new AuthorizedBranchesValidation(order.getMode(), true), -1, false, false, true, 8);
            columns[7] = TableColumnFactory.createInputTableColumn("Qty Type", valid_types, 1, true, false, 10);
            if (order.isDTSShipment()) {
                columns[7].setEditable(false);
            }
            columns[8] = TableColumnFactory.createInputTableColumn("Location/Tag/Lot", loc_validate, 20, true, false, true, 32);
        } else if (order.getMode().equals("W")) {

            // Create table columns for W'ork Orders
            columns[0] = TableColumnFactory.createDateColumn("Ship Date", false, 12);
            columns[1] = TableColumnFactory.createDateColumn("Require Date", false, 12);
            columns[1].hide();
            columns[2] = TableColumnFactory.createReadOnlyColumn("Day", false, 10);
            columns[2].hide();
            columns[3] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 15);
            columns[4] = TableColumnFactory.createNumberColumn("Ship Qty", 0, 0, false, 10);
            columns[5] = TableColumnFactory.createReadOnlyColumn("Status", false, 8);
            columns[6] = TableColumnFactory.createReadOnlyColumn("Shp Br", false, 8);
            columns[7] = TableColumnFactory.createInputTableColumn("Qty Type", valid_types, 1, true, false, 10);
            columns[8] = TableColumnFactory.createInputTableColumn("Location/Tag/Lot", loc_validate, 20, true, false, true, 32);
        } else {

            // Create table columns for all other order modes
            columns[0] = TableColumnFactory.createDateColumn("Ship Date", true, 12);
            columns[1] = TableColumnFactory.createDateColumn("Require Date", true, 12);
            columns[2] = TableColumnFactory.createReadOnlyColumn("Day", false, 10);
            columns[3] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 15);
            columns[4] = TableColumnFactory.createNumberColumn("Ship Qty", 0, 0, true, true, false, true, 10);
            columns[5] = TableColumnFactory.createInputTableColumn("Status", valid_stats, 1, true, false, 8);
            columns[6] = TableColumnFactory.createInputTableColumn("Shp Br", new AuthorizedBranchesValidation(order.getMode(), true), -1, false, false, true, 8);
            columns[7] = TableColumnFactory.createInputTableColumn("Qty Type", valid_types, 1, true, false, 10);
            columns[8] = TableColumnFactory.createInputTableColumn("Location/Vendor", loc_validate, 20, true, false, true, 32);
        }

        /*
         * If this is a replenishment order, disable any data that is not
         * appropriate
         */
        if (order.getMode().equals("T")) {
            columns[0].setEditable(false);
            columns[1].setEditable(false);
            columns[4].setEditable(false);
            columns[5].setEditable(false);
            columns[6].setEditable(false);
        }

        /* If job management is on, then disable status of ship quantities */
        if (order.isJobMgmt()) {
            columns[5].setEditable(false);
        }

        return columns;
    }

    /**
     * Creates the menu items for the ship quantities table and enables them
     */
    protected void setTableMenus() {

        // Only shipments ("S") get the Work Order menu item. In other modes create_work_item is
        // never assigned here.
        if (order.getMode().equals("S")) {
            final EMenuItem[] items = new EMenuItem[2];

            this.view_tag_item = new EMenuItem("View Tag Order", KeyEvent.VK_V);
            items[0] = this.view_tag_item;
            this.view_tag_item.addActionListener(this);
            this.view_tag_item.setParentPane(this);

            this.create_work_item = new EMenuItem("Work Order", KeyEvent.VK_W);
            items[1] = this.create_work_item;
            this.create_work_item.addActionListener(this);
            this.create_work_item.setParentPane(this);

            this.ship_table.setPopupMenuItems(items);
        } else {
            final EMenuItem[] items = new EMenuItem[1];
            this.view_tag_item = new EMenuItem("View Tag Order", KeyEvent.VK_V);
            items[0] = this.view_tag_item;
            this.view_tag_item.addActionListener(this);
            this.view_tag_item.setParentPane(this);
            this.ship_table.setPopupMenuItems(items);
        }
    }

    /*
     * --------------------------------------------------------------------------
     * -
     * 
     *                                          Private Methods
     * 
     * -----------------------------------------------------------------------
     * -------
     */
    /**
     * Shows the help pop-up for locations
     */
    private EDynArray showLocationHelp(String word, InputField field, String quantityType) {
        final int row = this.ship_table.getSelectedRow();
        
        // With no selected row there is no line to read branch and quantities from, so an empty
        // result is returned and no lookup is made.
        if (row < 0) {
            return new EDynArray();
        }
        
        final LineData data = getLineData(row);
        // A non-null quantityType overrides the row's current type on this LineData copy, so the
        // lookup can use a type that has not yet been committed to the row.
        if (quantityType != null) {
            data.setQuantityType(quantityType);
        }
        
        String stockType = getStockType(data.getQuantityType(), data.getShipQuantity());
        String selTyp;
        
        try {
        
            // Call the subroutine to get the location helps
            String ordInfo = order.getID() + "~" + ldid + "~" + original_gid;
            final EclipseSubroutine subr = new EclipseSubroutine("PRD.LOCATION.STK.GET", 8);
            subr.setArg(1, prod_id);
            subr.setArg(2, data.getShipBranch());
            subr.setArg(3, stockType);
            subr.setArg(7, ordInfo);
            subr.call();
    
            // Get back values
            final EDynArray loc_list = new EDynArray(subr.getArg(0));
            final EDynArray loc_info = new EDynArray(subr.getArg(5));
            
            // This is the column header text, the column widths and the alignments for the
            // location pop-up, one inner array each, in matching order.
            String[][] h = {
                {"Type", "Location", "Quantity", "Lot/Serial#"},
                {"6", "20", "8", "20"},
                {"Left", "Left", "Right", "Left"}
            };
            EDynArray heading = convertArray(h);
            
            final EDynArray sel_list =
                new EDynArray(loc_info.toString());
    
            String sel_loc;
            
            selTyp = "S";
            if (stockType.startsWith("W")) {
                // A "W"-prefixed stock type carries its selection type in the second "~"-separated
                // field, so that field replaces the default "S". Any other stock type keeps "S"
                // unless a row is picked in the pop-up.
                selTyp = Tools.field(stockType, "~", 1);
            }
            // If there are locations
            if (!sel_list.toString().equals("")) {
    
                // Display the location helps pop-up
                final MenuTableDialog mtd = MenuTableDialog.create(
                        field.getContentPane(), "Line Item Scheduling", heading,
                        sel_list, loc_list);
                mtd.showDialog();
    
                // Get the result
                if (mtd.getSelectedRow() > -1) {
                    // The dialog's selected row is zero-based, while loc_list is read one-based,
                    // hence the +1. Attribute 1 holds the location and attribute 2 holds its
                    // selection type.
                    sel_loc = loc_list.get(1, mtd.getSelectedRow() + 1).toString();
                    selTyp = loc_list.get(2, mtd.getSelectedRow() + 1).toString();
                } else {
                    /*
                     * Use the text given since no selection was made in the
                     * help pop-up
                     */
                    sel_loc = new String(word);
                }
            } else {
                sel_loc = "";
            }
            
            String returnLoc = selTyp + "~" + sel_loc;
            final EDynArray returnVal = new EDynArray(returnLoc + "\u00fe" + returnLoc);
            return returnVal;
        } catch (SessionException e) {
            String msg = "Error encountered while calling PRD.LOCATION.STK.GET";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            
            return new EDynArray();
        }
    }
    
    /**
     * Get the stock type for the location lookup
     */
    private String getStockType(String quantityType, long shipQuantity) {
        String stockType = null;
        
        // A multi-character quantity type, or one of "S", "E" or "L", is passed through unchanged.
        // Otherwise a negative ship quantity is looked up as "S" stock. For example, a
        // single-character type other than those three with a ship quantity of -5 yields "S",
        // while the same type with 5 yields itself.
        if (quantityType.length() > 1
                || quantityType.equals("S")
                || quantityType.equals("E")
                || quantityType.equals("L")) {
            stockType = quantityType;
        } else {
            if (shipQuantity < 0) {
                stockType = "S";
            } else {
                stockType = quantityType;
            }
        }
        return stockType;
    }
    
}
