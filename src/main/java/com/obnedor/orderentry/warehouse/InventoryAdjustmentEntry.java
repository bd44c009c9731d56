package com.obnedor.orderentry.warehouse;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Inventory adjustment entry. An adjustment is a LEDGER order of type "A": InitialAOEDialog picks
 * an existing one or "NEW" with its branch and date, the lines are products with the quantity
 * adjusted at a location, and the adjustment totals (AdjustmentTotals) and G/L account
 * (AOEGLAccount) are its parts. Authority follows order entry: the AOE.ALLOWED key lets the
 * user in, and level 2 or more creates adjustments for any branch.
 */
public class InventoryAdjustmentEntry extends ContentPane implements TableInputChangeListener
{
    private static final long serialVersionUID = 1L;

    public static final String AUTH_KEY = "AOE.ALLOWED";

    public InventoryAdjustmentEntry()
    {
        this("", false);
    }

    public InventoryAdjustmentEntry(String oid, boolean view_only)
    {
        super("Inventory Adjustment Entry");
        this.init_oid = oid == null ? "" : oid;
        this.view_only = view_only;
        setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * Whether the user may open inventory adjustments: the AOE.ALLOWED key, as order entry checks
     * its mode's key.
     */
    public static boolean hasViewAuthority(ContentPane parent)
    {
        return Authorization.checkKey(AUTH_KEY);
    }

    public static boolean hasCreateAuthority(ContentPane parent)
    {
        return hasCreateAuthority(parent, true);
    }

    /**
     * Whether the user may create adjustments for any branch: AOE.ALLOWED at level 2 or more.
     * Below that, with ask, another user may authorize it in the authorization dialog; without
     * ask the answer is given silently.
     */
    public static boolean hasCreateAuthority(ContentPane parent, boolean ask)
    {
        if (Authorization.getLevel(AUTH_KEY) >= CREATE_LEVEL)
        {
            return true;
        }
        if (!ask)
        {
            return false;
        }
        String auth_user = Authorization.getAuthorization(parent,
                "You are not authorized to create inventory adjustments for other branches.", AUTH_KEY, CREATE_LEVEL);
        return auth_user != null && !auth_user.equals("");
    }

    public boolean shouldShowPane(ContentPane parent)
    {
        if (!hasViewAuthority(parent))
        {
            EclipseOptionPane.showErrorMessage("Adjustment Authority", parent,
                    "You do not have the proper authority.", "Inventory Adjustment Entry");
            return false;
        }
        return true;
    }

    public void initContent()
    {
        adj_id = createHeaderField("adj_id", 12);
        adj_branch = createHeaderField("adj_branch", 8);
        adj_date = createHeaderField("adj_date", 10);
        InputPanel header = new InputPanel();
        header.add("Adjustment ID", adj_id);
        header.add("Branch", adj_branch);
        header.add("Adjustment Date", adj_date);
        header.setBorder(BorderFactory.createTitledBorder(""));

        EclipseTableColumn[] cols = new EclipseTableColumn[5];
        cols[PRODUCT_COL] = TableColumnFactory.createReadOnlyColumn("Product", false, 30);
        cols[LOCATION_COL] = TableColumnFactory.createReadOnlyColumn("Location", false, 10);
        cols[QTY_COL] = TableColumnFactory.createNumberColumn("Adjust Qty", 0, false, true);
        cols[COST_COL] = TableColumnFactory.createNumberColumn("Unit Cost", 2, false, false);
        cols[EXT_COL] = TableColumnFactory.createNumberColumn("Extension", 2, false, false);
        table = new EclipseTable(cols, false, true);
        table.addTableInputChangeListener(this);
        addViewOnlyComponent(table);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        EButton save_button = new EButton("save", "Save", 'S', this);
        buttons.add(new EButton("new", "New", 'N', this));
        buttons.add(save_button);
        buttons.add(new EButton("gl_account", "G/L Account", 'G', this));
        buttons.add(new EButton("totals", "Totals", 'T', this));
        buttons.add(new EButton("exit", "Exit", 'X', this));
        addViewOnlyComponent(save_button);

        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private InputField createHeaderField(String name, int width)
    {
        InputField field = new InputField(name, null, -1, true);
        field.setPreferredWidth(width);
        field.setEditable(false);
        return field;
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        if (!init_oid.equals(""))
        {
            if (!load(init_oid))
            {
                closeWindow(false);
            }
        }
        else if (!selectAdjustment(false))
        {
            closeWindow(false);
        }
    }

    /**
     * Shows InitialAOEDialog and opens the adjustment chosen there, or creates a new one.
     *
     * @return false when the dialog was cancelled or nothing could be opened
     */
    private boolean selectAdjustment(boolean new_order)
    {
        InitialAOEDialog dialog = new InitialAOEDialog(this, new_order);
        EclipseWindowController.showDialog(this, dialog, true);
        if (!InitialAOEDialog.OK.equals(dialog.getReturnValue()))
        {
            return false;
        }
        if (dialog.getAdjID().equalsIgnoreCase("NEW"))
        {
            Ledger old_ledger = ledger;
            if (!createNew(dialog.getBranch(), dialog.getAdjDate()))
            {
                return false;
            }
            if (old_ledger != null && !old_ledger.isViewOnly())
            {
                old_ledger.unlock();
            }
            return true;
        }
        unlock();
        return load(dialog.getAdjID());
    }

    /**
     * Creates a new adjustment for the branch and date through JAVA.INV.ADJ.NEW: argument 2
     * returns its ID, argument 3 the ledger record and argument 4 an error.
     */
    private boolean createNew(String branch, String date)
    {
        try
        {
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.INV.ADJ.NEW", 5);
            sub.setArg(0, branch);
            sub.setArg(1, date);
            sub.call();
            String err = sub.getArg(4);
            if (!err.equals(""))
            {
                EclipseOptionPane.showErrorMessage("new_error", this, err);
                return false;
            }
            ledger = new Ledger(sub.getArg(2), new EDynArray(sub.getArg(3)), true, false);
            view_only = false;
            table.setData(new EDynArray());
            displayHeader();
            setViewOnly(false);
            return true;
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.INV.ADJ.NEW.", ex);
            return false;
        }
    }

    /**
     * Reads the adjustment with its lock (JAVA.READ.LEDGER) and its lines from
     * JAVA.INV.ADJ.GET.LINES: argument 2 returns one row per line (product, location, quantity,
     * unit cost, extension) and argument 3 an error.
     */
    private boolean load(String oid)
    {
        EDynArray err_msgs = new EDynArray();
        ledger = Ledger.readLedger(this, oid, view_only, err_msgs);
        if (ledger == null)
        {
            String msg = err_msgs.toString().equals("") ? "Adjustment " + oid + " was not found." : err_msgs.toString();
            EclipseOptionPane.showErrorMessage("not_found", this, msg);
            return false;
        }
        boolean ledger_view_only = view_only || ledger.isViewOnly();
        try
        {
            OESubroutine sub = new OESubroutine(ledger, "JAVA.INV.ADJ.GET.LINES", 4);
            sub.setArg(0, ledger.getID());
            sub.setArg(1, ledger.getGen());
            sub.call();
            String err = sub.getArg(3);
            if (!err.equals(""))
            {
                EclipseOptionPane.showErrorMessage("lines_error", this, err);
            }
            table.setData(new EDynArray(sub.getArg(2)));
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.INV.ADJ.GET.LINES.", ex);
        }
        displayHeader();
        setViewOnly(ledger_view_only);
        return true;
    }

    private void displayHeader()
    {
        setActiveID("ORDER_ID", ledger.getID());
        setTitle("Inventory Adjustment Entry - " + ledger.getID());
        adj_id.setValue(ledger.getID());
        adj_branch.setValue(ledger.getField(Ledger.PRICE_BRANCH));
        adj_date.setValue(ledger.getField(Ledger.GL_DATE));
        changed = false;
    }

    /**
     * A changed quantity gives the line a new extension at its unit cost.
     */
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        if (evt.getColumn() != QTY_COL)
        {
            return;
        }
        int row = evt.getRow();
        double qty = Tools.uniDouble(table.getIDValueAt(row, QTY_COL));
        double cost = Tools.uniDouble(table.getIDValueAt(row, COST_COL));
        table.setValueAt(String.format("%.2f", qty * cost), row, EXT_COL);
        changed = true;
    }

    /**
     * Saves the lines through JAVA.INV.ADJ.UPD; the order's log goes in argument 2 and comes back
     * with the changes, argument 4 returns an error.
     */
    private boolean save()
    {
        if (ledger == null || isViewOnly())
        {
            return true;
        }
        try
        {
            OESubroutine sub = new OESubroutine(ledger, "JAVA.INV.ADJ.UPD", 5);
            sub.setArg(0, ledger.getID());
            sub.setArg(1, ledger.getGen());
            sub.setArg(2, ledger.getLogMV());
            sub.setArg(3, table.getData());
            sub.call();
            ledger.addLogMV(new EDynArray(sub.getArg(2)));
            String err = sub.getArg(4);
            if (!err.equals(""))
            {
                EclipseOptionPane.showErrorMessage("save_error", this, err);
                return false;
            }
            ledger.unsetNewItemFlag();
            changed = false;
            return true;
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.INV.ADJ.UPD.", ex);
            EclipseOptionPane.showErrorMessage("save_failed", this, "The adjustment could not be saved.");
            return false;
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("New"))
        {
            if (windowCloseAllowed())
            {
                selectAdjustment(true);
            }
        }
        else if (ledger == null)
        {
            return;
        }
        else if (cmd.equals("Save"))
        {
            save();
        }
        else if (cmd.equals("G/L Account"))
        {
            EclipseWindowController.showDialog(this, new AOEGLAccount(ledger, ledger.getField(Ledger.PRICE_BRANCH)), true);
        }
        else if (cmd.equals("Totals"))
        {
            EclipseWindowController.showDialog(this, new AdjustmentTotals(ledger), true);
        }
    }

    /**
     * Unsaved line changes are offered for saving: Yes saves, No drops them, Cancel stays.
     */
    public boolean windowCloseAllowed()
    {
        if (changed && !isViewOnly())
        {
            int opt = EclipseOptionPane.showConfirmDialog("adj_changed", this,
                    "The adjustment has changed. Do you want to save it?", getTitle(),
                    EclipseOptionPane.YES_NO_CANCEL_OPTION);
            if (opt == EclipseOptionPane.YES_OPTION)
            {
                return save();
            }
            return opt == EclipseOptionPane.NO_OPTION;
        }
        return true;
    }

    public void frameClosed(EclipseFrameEvent e)
    {
        unlock();
    }

    private void unlock()
    {
        if (ledger != null && !ledger.isViewOnly())
        {
            ledger.unlock();
        }
    }

    private static final int CREATE_LEVEL = 2;

    private static final int PRODUCT_COL = 0;
    private static final int LOCATION_COL = 1;
    private static final int QTY_COL = 2;
    private static final int COST_COL = 3;
    private static final int EXT_COL = 4;

    private String init_oid;
    private boolean view_only;
    private boolean changed;
    private Ledger ledger;
    private EclipseTable table;
    private InputField adj_id, adj_branch, adj_date;

    private static final Logger LOGGER = Logger.getLogger(InventoryAdjustmentEntry.class);
}
