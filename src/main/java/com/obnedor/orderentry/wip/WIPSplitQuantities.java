/*
 * Shows the split-quantity table for one line of a work order and sends the user's chosen split to
 * the host. initContent builds the table and frameOpened fills it through JAVA.SPLIT.QTY.GET.DATA,
 * so the table exists before any data arrives. Only the quantity column can be edited. Each change
 * there is checked against the cell's previous value and then passed to WIP.SPLIT.QTY.UPD in a
 * loop that can stop to show action messages. The window closes after an update pass finishes
 * without being aborted.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEVars;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WIPSplitQuantities extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier {
    
    private WorkOrderEntry workOrderEntry;

    protected EclipseTable  table;
    protected String        ldid;
    protected OEVars        vars;
    protected String        prod_id;
    protected String        qty_in;
    protected Ledger        order;
    protected LedgerGen     ledger_gen;
    /**
     * Nothing in this class writes parent_pane, menus, status_upd_row, prod_desc or type;
     * subroutine calls and dialogs use workOrderEntry as their parent instead.
     */
    protected ContentPane   parent_pane;
    protected EMenu[]       menus;
    protected String        original_gid;
    protected int           status_upd_row;
    protected String        prod_desc;
    protected int           original_gen;
    protected EDynArray     table_data;
    protected String        type;
    
    private static final String CLASS_NAME = WIPSplitQuantities.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private static final int COL_PRODUCT = 0;

    /**
     * Create an instance
     * @param ledger_gen
     * @param line_id
     * @param line_pn
     * @param vars
     */
    public WIPSplitQuantities(LedgerGen ledger_gen, String line_id, String line_pn, OEVars vars) {
        // The generation and generation ID are captured from the ledger when the screen is built.
        // getData reads through order, while the update and action paths read the ledger from
        // ledger_gen each time they run.
        ldid                = line_id;
        order               = ledger_gen.getLedger();
        prod_id             = line_pn;
        this.vars           = vars;
        this.ledger_gen     = ledger_gen;
        original_gen        = order.getGen();
        original_gid        = order.getField(Ledger.GEN_ID);

    }

    @Override
    public void initContent() {
        // Create the table
        createTable();
        table.addTableInputChangeListener(this);
        table.setEditabilityVerifier(this);
        JPanel splitpanel = new JPanel(new BorderLayout(0,5));
        JPanel split = new JPanel(new BorderLayout());
        split.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        split.add(new JLabel(""), BorderLayout.CENTER);
        splitpanel.add(split, BorderLayout.NORTH);
        splitpanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        setLayout(new BorderLayout(0,5));
        add(splitpanel, BorderLayout.CENTER);
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        getData();
        displayInformation();

    }
    
    /**
     * Set the ledger generation used by this screen.
     * @param ledgerGen
     */
    public void setLedgerGen(LedgerGen ledgerGen) {
        this.ledger_gen = ledgerGen;
    }

    /**
     * Create the table
     *
     */
    protected void createTable() {
        setTitle("Split Quantities - " + order.getID());
       
        // Only the fourth constructor flag differs between columns: true for the description
        // column and false for the rest.
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createInputTableColumn("Product Description", null, 35, true, true);
        cols[1] = TableColumnFactory.createInputTableColumn("Available Quantity", null, 6, true, false);
        cols[2] = TableColumnFactory.createNumberColumn("Quantity Out", 4, 0, true, false, false, true, 8, -1, -1, 0, null, true, null);
        // The quantity column gets an identifier so getData can find it and relabel its header.
        cols[2].setIdentifier("QTY_COL");
        cols[3] = TableColumnFactory.createInputTableColumn("UOM", null, 6, true, false);
        table   = new EclipseTable(cols, false, false, false);
        table.setHelpID("splitqtyTable");
    }

    /**
     * Read the data from the database
     *
     */
    @SuppressWarnings("deprecation")
    protected void getData() {
        try {
            // The request array carries the order ID, generation, line ID, quantity sign and
            // new-item flag in attributes 1 to 5. The reply brings the table rows in slot 1 and an
            // in/out flag in slot 2.
            OESubroutine get_data = new OESubroutine(order, "JAVA.SPLIT.QTY.GET.DATA",3);
            EDynArray indata = new EDynArray();
            indata.set(1, order.getID());
            indata.set(2, order.getGen());
            indata.set(3, ldid);
            indata.set(4, order.getQSign());
            indata.set(5, order.isNewItem());
            get_data.setArg(0, indata);
            get_data.call();
            table_data = new EDynArray(get_data.getArg(1));
            qty_in = get_data.getArg(2);
            // A flag of "1" labels the column Quantity In; any other value leaves it labelled
            // Quantity Out.
            table.getColumn("QTY_COL").setHeaderValue(qty_in.equals("1") ? "Quantity In" : "Quantity Out");
        }
        catch (SessionException e) {
            String msg = "Error encountered while calling JAVA.SPLIT.QTY.GET.DATA.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Display the data
     *
     */
    protected void displayInformation() {
        table.setData(table_data);
        // Selects the first row's quantity cell, the only editable column, so the user can start
        // entering a split right away.
        table.selectCellAt(0, 2);        
    }

    public void inputValueChanged(TableInputChangeEvent e) {
        doTableInputChange(e);
    }

    private void doTableInputChange(TableInputChangeEvent e) {
        int row = e.getRow();
        int col = e.getColumn();
        String new_id = e.getNewID();
        String old_id = e.getOldID();
        long new_qty = Tools.uniLong(new_id);
        long old_qty = Tools.uniLong(old_id);
        // Edits to any column other than the quantity column are ignored.
        if(col == 2) {
            if(new_id.equals(old_id))
                return;
            String trimmed = Tools.trim(new_id, ' ', 4);
            // A trimmed value of 0, with or without trailing letters (for example "0" or "0EA"),
            // quietly puts back the previous value.
            if(trimmed.matches("0[A-Za-z]*")) { // No msg, just reverts back to orig qty
                table.setValueAtAbsolute(old_id, row, col, false);
                return;
            }
            else if(new_qty > old_qty) {
                table.setValueAtAbsolute(old_id, row, col, false);
                EclipseOptionPane.showErrorMessage("SplitQtyError", workOrderEntry, "Split cannot be more than the original quantity");
                return;
            }
           doUpdateQuantity(row, col);
        }
    }

    /**
     * Call the java subroutine that will do the updates.
     *
     * @param row
     * @param col
     */
    private void doUpdateQuantity(int row, int col) {
        String pn = table.getIDValueAt(row, COL_PRODUCT);
        // Rows with no product value are skipped and no update is sent.
        if(pn.equals(""))
            return;
        String qo_alpha = table.getIDValueAt(row, col);
        EDynArray upd_data = new EDynArray();
        upd_data.set(1, qo_alpha);
        // The cell value is wrapped in attribute 1 and lowered before it is sent, so it reaches
        // the update subroutine in its lowered form.
        doUpdateLineItems(row, upd_data.lower(1));
    }

    /**
     * Call the update line items subroutine
     * @param row
     * @param upd_data
     */
    private void doUpdateLineItems(int row, EDynArray upd_data) {
        Ledger ledger = ledger_gen.getLedger();
        boolean msg_flag = false;
        boolean abort = false;
        EDynArray ld_data = new EDynArray();
        EDynArray old_data = new EDynArray();
        EDynArray actions = new EDynArray();
        EDynArray resps = new EDynArray();
        try {
            // A single eight-argument subroutine object is reused across passes. The line data,
            // old data and action arrays returned by one pass are sent back in the next pass.
            OESubroutine subr = new OESubroutine(ledger, "WIP.SPLIT.QTY.UPD",8, true);
            subr.setParentPane(workOrderEntry);
            do {
                // The generation and line ID are written into vars again on every pass, and the
                // message flag is cleared, so only a fresh request from the subroutine repeats the
                // loop.
                vars.set(OEVars.GEN,ledger.getGen());
                vars.set(OEVars.LDID, ldid);
                msg_flag = false;
                subr.setArg(0, vars);
                subr.setArg(1, upd_data);
                subr.setArg(2, ld_data);
                subr.setArg(3, old_data);
                subr.setArg(4, abort);
                subr.setArg(5, msg_flag);
                subr.setArg(6, actions);
                subr.setArg(7, resps);
                subr.call();
                vars.setValue(subr.getArg(0));
                upd_data.setValue(subr.getArg(1));
                ld_data = new EDynArray(subr.getArg(2));
                old_data = new EDynArray(subr.getArg(3));
                abort = Tools.uniBoolean(subr.getArg(4));
                msg_flag = Tools.uniBoolean(subr.getArg(5));
                actions.setValue(subr.getArg(6));
                resps.setValue(subr.getArg(7));
                // When the subroutine returns actions, the user's answers to them decide whether
                // the update is aborted.
                if(!actions.equals("")) {
                    abort = displayActions(row, actions, resps);
                }
            }
            while(!abort && msg_flag);
            // After an abort the window stays open so the user can change the quantity.
            if(!abort) {
               closeWindow(false);
           }
        }
        catch (SessionException e) {
            String msg = "Error encountered while calling WIP.SPLIT.QTY.UPD";
            String addlInfo = ErrorLogDialog.showDialog(workOrderEntry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Called before user is allowed to edit a cell. Determine which columns are editable here.
     */
    public boolean verifyEditability(int row, int col) {
        // Only the quantity column, index 2, is editable.
        if(col == 2)
            return true;
        return false;
    }

    /**
     * Evaluate the actions datastructure. Display the action messages.
     *
     * @param row
     * @param actions
     * @param resps
     */
    private boolean displayActions(int row, EDynArray actions, EDynArray resps) {
        EDynArray addl_data = getActionAddlData(row);
        return displayActions(addl_data, actions, resps);
    }

    private boolean displayActions(EDynArray addl_data, EDynArray actions, EDynArray resps) {
        Ledger ledger = ledger_gen.getLedger();
        return OEActionManager.displayActions(this, ledger, addl_data, actions, resps, false);
    }

    private static final String LDIDS_KEY = "LDIDS";
    private static final String FLAGS_KEY = "LI_FLAGS";
    
    /**
     * Get the additional data for each row from the tables DataArray.
     * @param row
     * @return
     */
    private EDynArray getActionAddlData(int row) {
        // Rows without line-item flags get an empty array, so the action manager receives no row
        // details for them.
        EDynArray flags = table.getAdditionalData(FLAGS_KEY, row);
        if(flags == null) {
            return new EDynArray();
        }
        EDynArray data = new EDynArray();
        // The PN flag is true when the second column's value is above zero; for example "5" gives
        // true and "0" gives false.
        boolean is_pn = Tools.uniInt(table.getIDValueAt(row, 1)) > 0 ? true : false;
        // The row's line IDs and ordered quantity come from data the table keeps for each row.
        // Most other entries are sent as fixed values.
        data.set(OEActionManager.ADDL_LDID, table.getAdditionalData(LDIDS_KEY, row));
        data.set(OEActionManager.ADDL_LOT_ITEM_FLAG, false);
        data.set(OEActionManager.ADDL_SUBS_XFER, "");
        data.set(OEActionManager.ADDL_QTY_ORDERED, flags.toString(LedgerGen.LI_FLAGS_QTY_ORDERED));
        data.set(OEActionManager.ADDL_PRODUCT_ID, table.getIDValueAt(row, COL_PRODUCT));
        data.set(OEActionManager.ADDL_PN_FLAG,is_pn);
        data.set(OEActionManager.ADDL_DUTY_ACTIVE, "");
        data.set(OEActionManager.ADDL_SHOULD_PROMPT_PAF, "");
        data.set(OEActionManager.ADDL_HAVE_PROMPTED_PAF, "");
        data.set(OEActionManager.ADDL_UPDATE_PAF, "");
        data.set(OEActionManager.ADDL_SCHED_ACTIVE, "2");
        return data;
    }
}
