/*
 * Shows a queue of suggested branch transfers, lets the user tick rows and turns the ticked ones
 * into transfer orders through host subroutines. The user picks from and to branches, loadData
 * fills detail_data from MAKE.SXO.INIT, and displayTableData turns that array into detail or
 * summary table rows. Ticks in the Create column are written back as 1/0 flags in field 11 of
 * detail_data, and createOrdersImpl sends those flags with other fields to MAKE.SXO.CREATE,
 * calling it again while it returns a further action. getExternalMenus must run before any display
 * or tick handling, since those read detail_item, and createCenterPanel must run before
 * createStatusBar, which reads table.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.PrintSubroutine;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class implements the Convert Suggested Transfers Queue.
 */
public class ConvertSuggestedTransfers
    extends ContentPane
    implements ActionListener, TableInputChangeListener
{
	/** True if security is turned on. */
    private static boolean xferAuthEnabled;
    /** Control record for branch transfer authorization. */
    private static EDynArray   XFER_AUTH_ENABLED;
    /**
     * Serves both as the StaticDataManager cache key and as the control record name in
     * readXferAuthEnabled.
     */
    private static final String XFER_AUTH_ENABLED_KEY = "AUTH.BRANCH.TRANSFER";

	/** The main table. */
    protected EclipseTable table;
    /** The from branch input. */
    protected BranchInputField from_input;
    /** The to branch input */
    protected BranchInputField to_input;
    /** Initial data values. */
    protected EDynArray initial_data;
    /** The detail view option item. */
    protected ECheckBoxMenuItem detail_item;
    /** The summary view option item. */
    protected ECheckBoxMenuItem sum_item;
    /** Status bar label for summary or detail label. */
    private   JLabel type_label;

    /**
     * Construct ContentPane for looking at Suggested Transfers
     */
    public ConvertSuggestedTransfers()
    {
        // The flag is kept in static fields, so every instance shares it, and a later construction
        // reuses it once the record has been found.
        readXferAuthEnabled();
    }

    /**
     * This constructor intended to supply initial values
     * for both the from branch and to branch fields that
     * get taken care of when the pane is opened.
     * @param passer  An EDynArray with ids at positions 2 and 3
     *  for from branch and to branch, respectively.
     */
    public ConvertSuggestedTransfers(EDynArray passer)
    {
        readXferAuthEnabled();
        // Rebuilt from the string form of passer; frameOpened reads fields 2 and 3 of it to
        // prefill the branches.
        initial_data = new EDynArray(passer.toString());
    }

    /**
     * Process the button events.
     */
    public void actionPerformed(ActionEvent ev)
    {
        // The command strings must match the labels given to the menu items, the Update button and
        // the table popup items; an unmatched command does nothing.
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Update"))
        {
            loadData(false);
        }
        else if (cmd.equals(("Detail")))
        {
            // Detail and Summary sit in one ButtonGroup, so selecting one clears the other before
            // displayTableData reads detail_item.
            detail_item.setSelected(true);
            displayTableData();
        }
        else if (cmd.equals(("Summary")))
        {
            sum_item.setSelected(true);
            displayTableData();
        }
        else if (cmd.equals("Select All") ||
                 cmd.equals("Deselect All"))
        {
            // The argument is true only for Deselect All.
            selectAllRows(cmd.equals("Deselect All"));
        }
        else if (cmd.equals("Buy Line Maintenance"))
        {
            editBuyline();
        }
        else if (cmd.equals("Print Report") ||
                 cmd.equals("View Report"))
        {
            // True prints the report and false opens it in a viewer window.
            printReport(cmd.equals("Print Report"));
        }
        else if (cmd.equals("Create Transfer Orders"))
        {
            createOrders();
        }
        else if (cmd.equals("Recalculate"))
        {
            recalc();
        }
    }

    protected void editBuyline()
    {
        // Does nothing when no row is selected.
        int row = table.getSelectedRow();
        if ((row < 0) || (row >= table.getRowCount()))
        {
            return;
        }

        // find out is we have a multi buyline and ask for a buy line
        String bline = table.getIDValueAt(row, 4);
        // An empty buy line means there is nothing to edit.
        if (bline.equals("")) return;

        String blineEdit;
        // displayTableData shows *MULTI* in summary rows whose sort position holds more than one
        // buy line.
        if (bline.equals("*MULTI*"))
        {
            // Value row+1 of field 4 holds that row's buy lines as sub-values; raise(1) makes them
            // a list the selection dialog can show as rows.
            EDynArray buyLines = detail_data.get(4, row+1).raise(1);
            EDynArray heading = new EDynArray("Buy Lines");
            MenuTableDialog sel_buyline =
                    new MenuTableDialog(this, "Select Buy Line", heading, buyLines, null);
            sel_buyline.showDialog();
            row = sel_buyline.getSelectedRow();
            // The dialog row is 0-based and EDynArray positions are 1-based, hence the +1.
            blineEdit = buyLines.get(1, row+1).toString();
        }
        else
        {
            blineEdit = bline;
        }

        // The maintenance dialog opens in view-only mode whenever this pane is view-only, which
        // frameOpened sets for authorization levels below 2.
        BuyLineMaint maint = new BuyLineMaint(blineEdit, isViewOnly());
        EclipseMainWindow.showDialog(this, maint, true);
    }

    /**
     * Looks first in the shared StaticDataManager cache, then reads the control record, then
     * stores the result back so other panes skip the read; a missing record leaves the flag false.
     * The block is skipped once XFER_AUTH_ENABLED is non-null.
     */
    private static void readXferAuthEnabled()
    {
        if (XFER_AUTH_ENABLED == null) {
            XFER_AUTH_ENABLED = (EDynArray)StaticDataManager.getData(XFER_AUTH_ENABLED_KEY);
            if (XFER_AUTH_ENABLED == null) {
                XFER_AUTH_ENABLED = Tools.readControlRecord(XFER_AUTH_ENABLED_KEY);
            }
            xferAuthEnabled = XFER_AUTH_ENABLED == null ? false : XFER_AUTH_ENABLED.toBoolean(1);
            StaticDataManager.setData(XFER_AUTH_ENABLED_KEY, XFER_AUTH_ENABLED, false, false);
        }
    }

    /**
     * Sends both branch selections as strings; argument 2 returns the whole detail array. On
     * failure the error is logged and the table keeps its earlier data.
     */
    protected void loadData(boolean use_default)
    {
        String fr_br = from_input.getSelectedBranches().toString();
        String to_br = to_input.getSelectedBranches().toString();

        EclipseSubroutine sub = new EclipseSubroutine("MAKE.SXO.INIT", 3);
        sub.setArg(0, fr_br);
        sub.setArg(1, to_br);

        try
        {
            sub.call();
            // Replaces every field of detail_data, including the field 11 selection flags, so
            // earlier ticks are replaced by what the host returns.
            detail_data.setValue(sub.getArg(2));
            displayTableData();
        }
        catch (Exception ex)
        {
            LOGGER.error(this, ex);
        }
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public Component[] getExternalMenus()
    {
        // Three menus: File, Edit and Options.
        EMenu[] menus = new EMenu[3];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("View Report", KeyEvent.VK_V, 0, this);
        menus[0].addItem("Print Report", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menus[0].addSeparator();
        menus[0].addItem("Create Transfer Orders", KeyEvent.VK_R, KeyEvent.VK_R, this, true, true);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Edit", 'E', this, this);
        menus[1].addItem("Recalculate", KeyEvent.VK_R, 0, this, true,true);
        menus[1].addItem("Buy Line Maintenance", KeyEvent.VK_B, 0, this, true,true);
        menus[1].addSeparator();
        menus[1].addItem("Select All", KeyEvent.VK_S, 0, this, true,true);
        menus[1].addItem("Deselect All", KeyEvent.VK_D, 0, this, true,true);

        menus[2] = new EMenu("Options", 'O', this, this);
        ButtonGroup g = new ButtonGroup();
        // detail_item and sum_item are read by displayTableData, inputValueChanged and
        // printReport, so these menus must exist before data is loaded or shown. Detail starts
        // selected, so the first display is in detail form.
        detail_item = menus[2].addCheckBoxItem("Detail", KeyEvent.VK_D , 0, false, false);
        detail_item.setSelected(true);
        g.add(detail_item);
        sum_item = menus[2].addCheckBoxItem("Summary", KeyEvent.VK_S , 0, false, false);
        g.add(sum_item);

        return menus;
    }

    protected JPanel createTopPanel()
    {
        from_input = new BranchInputField("from branch", 15, true);
        // to_input gets an extra argument of !xferAuthEnabled, the same value given to
        // MakeSuggestedTransferFilter in createOrdersImpl.
        to_input = new BranchInputField("to branch", 15, true, !xferAuthEnabled);

        from_input.setAsInitialIDField(true); // tab traversal will start with from_input and loop
        from_input.setPreferredWidth(8);
        to_input.setPreferredWidth(8);

        EButton update = new EButton("update_btn", "Update");
        update.setMnemonic('p');
        update.addActionListener(this);

        JLabel from = new JLabel("From Branch/Terr/All");
        from.setDisplayedMnemonic('r');
        from.setLabelFor(from_input);

        JLabel to = new JLabel("To Branch/Terr/All");
        to.setDisplayedMnemonic('T');
        to.setLabelFor(to_input);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
        panel.add(from);
        panel.add(from_input);
        panel.add(to);
        panel.add(to_input);
        panel.add(Box.createHorizontalStrut(20));
        panel.add(update);

        return panel;
    }

    protected Container createCenterPanel()
    {
        // Column indexes 0 to 7 match value positions 1 to 8 of each row built in
        // displayTableData, which fills only positions 2 to 8, so the Create column gets no value
        // from it.
        EclipseTableColumn[] cols = new EclipseTableColumn[8];
        cols[0] = TableColumnFactory.createCheckBoxColumn("Create", true, 4);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Warehouse", false, 5);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Receive Branch", false, 5);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Flow", false, 8);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Buy Line", false, 10);
        cols[5] = TableColumnFactory.createDateColumn("Generated", false, 8);
        cols[6] = TableColumnFactory.createNumberColumn("Items", 0, 0, false, 5);
        cols[7] = TableColumnFactory.createNumberColumn("Transfer Amount", 2, 2, false, 12);

        table = new EclipseTable(cols, false);
        table.setHelpID("suggestedTable");
        table.addPopupItem("View Report", this, false, false);
        table.addPopupItem("Print Report", this, false, false);
        // Routes edits, including ticks in the Create column, to inputValueChanged.
        table.addTableInputChangeListener(this);

        return table.getScrollContainer();
    }

    /**
     * Implementing this method makes the table notify us when the check column is changed.
     */
    public void inputValueChanged(TableInputChangeEvent e)
    {
        // line is 1-based to match EDynArray positions; only column 0 changes are acted on.
        int col = e.getColumn();
        int line = e.getRow()+1;

        if (col == 0)
        {
            String  new_id = e.getNewID();
            // Any true-like check value becomes "1" and anything else becomes "0".
            if (Tools.uniBoolean(new_id))
                new_id = "1";
            else
                new_id = "0";

            // Field 11 is laid out like field 4, with one value per sort position and one
            // sub-value per buy line; sel is a working copy written back with lower(1) at the end.
            EDynArray sel = detail_data.get(11).raise(1);

            EDynArray sort_bls = detail_data.get(4).raise(1);
            int spos = 1;
            if (detail_item.isSelected())
            {
                // Each detail entry in field 1 is "sort~line", so the part before ~ gives the sort
                // position; spos stays 1 when that part is empty.
                if (Tools.field(detail_data.get(1).raise(1).get(line), "~", 1).trim() != null && ! Tools.field(detail_data.get(1).raise(1).get(line), "~", 1).trim().isEmpty())
                {
                    spos = Integer.valueOf(Tools.field(detail_data.get(1).raise(1).get(line), "~", 1).trim());
                }

                // The row's buy line is looked up among the sub-values at spos; for example, if
                // spos 3 holds buy lines A, B and C and the row shows B, lpos is 2 and sel(3,2)
                // gets the flag. A result of 0 or less leaves the flags unchanged.
                String buyLine = table.getValueAtAbsolute(line-1, 4).toString();
                int lpos = Tools.locate(buyLine, sort_bls, spos, 1);

                if (lpos > 0)
                {
                    sel.set(spos, lpos, new_id);
                }
            }
            else
            {
                spos = line;
                int bln_ct = sort_bls.dcount(spos);
                for (int i = 1; i <= bln_ct; i++)
                {
                    sel.set(spos, i, new_id);
                }
            }
            // Stores the updated flags back into field 11, where createOrdersImpl reads them.
            detail_data.set(11, sel.lower(1));
        }
    }

    protected JPanel createStatusBar()
    {
        // displayTableData sets this label's text to Detail or Summary.
        type_label = new JLabel("");
        type_label.setForeground(java.awt.Color.red);
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("", new JLabel(), 0.3);
        bar.add("Shown: ", type_label, 0.2);
        bar.add("", getViewOnlyLabel(), 0.25);
        // Reads table, so createCenterPanel must already have run.
        bar.add("", table.getLineInfoComponent(), 0.25);
        return bar;
    }

    /**
     * Finish UI setup.
     */
    public void initContent()
    {
        // The center panel is built before the status bar because createStatusBar uses the table.
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);

        setTitle("Convert Suggested Transfers to Actual");
    }

    protected void selectAllRows(boolean deselect)
    {
        String s = "1";
        // "1" ticks every row and an empty string clears it.
        if (deselect) s = "";
        for (int i=0; i<table.getRowCount(); i++)
        {
            table.setValueAtAbsolute(s, i, 0);
        }
    }

    /**
     * Process opening events.
     */
    public void frameOpened(EclipseFrameEvent e)
    {
        // Without the key the window is closed and nothing further is done.
        if (!Authorization.checkKey("CONV.SUGGESTED.TRANSFER"))
        {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow(false);
            return;
        }

        // A level below 2 makes the pane view-only, which editBuyline passes to BuyLineMaint.
        if (Authorization.getLevel("CONV.SUGGESTED.TRANSFER") < 2)
            setViewOnly(true);

        // Only the constructor that takes passer sets initial_data; its fields 2 and 3 prefill the
        // branches and the data loads at once.
        if ( (initial_data != null) && (!initial_data.toString().equals("")) )
        {
            from_input.setSelectedBranches(initial_data.get(2));
            to_input.setSelectedBranches(initial_data.get(3));
            loadData(true);
        }

    }

    protected void printReport(boolean print_it)
    {
        // Does nothing without a selected row.
        int row = table.getSelectedRow();
        if ((row < 0) || (row >= table.getRowCount()))
        {
            return;
        }

        String buy_line = table.getIDValueAt(row, 4);
        // In summary mode no buy line is sent, since a summary row may cover several.
        if (!detail_item.isSelected())
            buy_line = "";

        String num_items = table.getIDValueAt(row, 6).trim();

        // A row with zero or fewer items shows an error and stops before any report call.
        if (Tools.uniDouble(num_items) <= 0)
        {
        	EclipseOptionPane.showErrorMessage("No Transfers", this, "No Items to be Transferred");
            return;
        }

        String wh = table.getIDValueAt(row, 1).trim();
        String br = table.getIDValueAt(row, 2).trim();
        String fl = table.getIDValueAt(row, 3).trim();
        String bl = buy_line;

        if (print_it)
        {
            // Print path: arguments 2 and 3 are left empty, and a failure only prints its stack
            // trace.
            PrintSubroutine sub = new PrintSubroutine(this, "PRINT.SXO", 7);
            sub.setArg(0, wh);
            sub.setArg(1, fl);
            sub.setArg(2, "");
            sub.setArg(3, "");
            sub.setArg(4, bl);
            sub.setArg(5, br);
            try { sub.call(); }
            catch (Exception ex) { ex.printStackTrace(); }
        }
        else
        {
            // View path: a record with VIEW in field 27 is sent as argument 2, and argument 6
            // returns a document ID.
            EDynArray drpt = new EDynArray();
            drpt.set(27, "VIEW");

            EclipseSubroutine sub = new EclipseSubroutine("PRINT.SXO", 7);
            sub.setArg(0, wh);
            sub.setArg(1, fl);
            sub.setArg(2, drpt);
            sub.setArg(3, "");
            sub.setArg(4, bl);
            sub.setArg(5, br);
            try
            {
                sub.call();
                String doc_id = sub.getArg(6);
                // A report viewer window opens only when a document ID comes back.
                if (!doc_id.equals(""))
                {
                    ReportViewer viewer = new ReportViewer(doc_id, true);
                    EclipseMainWindow.createWindow(this, viewer);
                }
            }
            catch (Exception ex)
            {
            	LOGGER.error(this, ex);
            }
        }
    }

    protected void recalc()
    {
        // Opens SuggestedTransferQueue as a modal dialog.
        EclipseMainWindow.showDialog(this, new SuggestedTransferQueue(), true);
    }

    protected void createOrders()
    {
    	// createOrdersImpl runs as the task of the processing dialog, which is opened from an
    	// EclipseThreadWorker tied to this pane.
    	Runnable r = new Runnable()
        {
            public void run()
            {
                createOrdersImpl();
            }
        };

        new EclipseThreadWorker()
        {
            public Void run()
            {
                EclipseOptionPane.showProcessingDialog( "Creating", ConvertSuggestedTransfers.this,
                                                     "Creating Transfer ... Please wait ...", "Create Transfers",
                                                     r );
                return null;
            }
        }.runWithContentPane(this);


    }

    protected void createOrdersImpl()
    {
        // Field 9 value 2 is the summary line count; arguments 0 to 5 stay the same on every pass
        // of the loop below.
        String sum_lns = detail_data.toString(9, 2);
        EDynArray selected = detail_data.get(11).raise(1);
        EDynArray sort_bls = detail_data.get(4).raise(1);
        EDynArray fls = detail_data.get(3).raise(1);
        EDynArray dts = detail_data.get(5).raise(1);
        EDynArray ids = detail_data.get(10).raise(1);

        EDynArray acts = new EDynArray();
        EDynArray resps = new EDynArray();
        EDynArray createdOIDs = new EDynArray();
        EclipseSubroutine sub = new EclipseSubroutine("MAKE.SXO.CREATE", 10);
        // Answers host prompts during each call; see SubroutineListener.
        UvSubroutineListener listener = new SubroutineListener();
        sub.setUvSubroutineListener(listener);
        sub.setParentPane(this);
        sub.setArg(0, sum_lns);
        sub.setArg(1, ids);
        sub.setArg(2, selected);
        sub.setArg(3, sort_bls);
        sub.setArg(4, fls);
        sub.setArg(5, dts);

        try
        {
            // Each pass clears arguments 6 and 7 and sends the responses gathered so far; created
            // order IDs accumulate across passes, and any message in argument 9 is shown. The loop
            // goes on while the returned action array is true.
            do
            {
                sub.setArg(7, "");
                sub.setArg(6, "");
                sub.setArg(8, resps);
                sub.call();

                createdOIDs.append(sub.getArg(6));

                acts.setValue(sub.getArg(7));
                resps.setValue(sub.getArg(8));
                String msgs = sub.getArg(9);

                if (!msgs.equals(""))
                    EclipseOptionPane.showMessageDialog("Error", this, msgs);

                // A FILTER action carries warehouse, branch, flow, date and line in values 2 to 6;
                // the user fills the filter dialog, and anything other than OK returns at once,
                // without opening created orders or reloading.
                if (acts.toString(1).startsWith("FILTER"))
                {
                    String act_id = acts.toString(1);

                    String wh = acts.toString(2);
                    String br = acts.toString(3);
                    String fl = acts.toString(4);
                    String dt = acts.toString(5);
                    String linef = acts.toString(6);

                    MakeSuggestedTransferFilter filter = new MakeSuggestedTransferFilter(wh, br, dt, fl, linef, !xferAuthEnabled);
                    String ret = EclipseMainWindow.showDialog(this, filter, true);
                    if (!ret.equals("OK")) return;

                    // The answer goes into the next free position; for example, with two earlier
                    // answers ct is 3, and fields 1 to 4 at position 3 get the action ID, buy
                    // lines, ranks and GL type.
                    int ct = resps.dcount(1) + 1;
                    resps.set(1, ct, act_id);
                    resps.set(2, ct, Tools.lower(filter.getBuyLines()));
                    resps.set(3, ct, Tools.lower(filter.getRanks()));
                    resps.set(4, ct, Tools.lower(filter.getGLType()));
                }
            }
            while (acts.toBoolean());

            // Each created order ID is opened in turn, and then the queue is reloaded so converted
            // lines drop out.
            EDynArray oids = new EDynArray(createdOIDs);
            int oid_ct = oids.dcount();

            for (int i = 1; i <= oid_ct; i++)
            {
                Tools.viewEditString(this, oids.toString(i), false, true, false);
            }

            loadData(false);
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine MAKE.SXO.CREATE.", ex);
        }
    }

    /**
     * A positive flow ID gives Normal and anything else gives Return; for example, "1" gives
     * Normal and "0" gives Return.
     */
    private String getFlow(String flow)
    {
        if (Tools.uniInt(flow) > 0)
            return "Normal";
        else
            return "Return";
    }

    /**
     * Field 9 value 1 gives the detail line count and value 2 the summary count; the count is the
     * number of table rows built.
     */
    private void displayTableData()
    {
        boolean view_det = detail_item.isSelected();

        EDynArray det_pos = detail_data.get(1).raise(1);
        EDynArray sort_ids = detail_data.get(2).raise(1);
        EDynArray flows = detail_data.get(3).raise(1);
        EDynArray sort_bls = detail_data.get(4).raise(1);
        EDynArray dts      = detail_data.get(5).raise(1);
        EDynArray cnts     = detail_data.get(6).raise(1);
        EDynArray amts     = detail_data.get(7).raise(1);
        EDynArray sdts     = detail_data.get(8).raise(1);

        EDynArray tbl_data = new EDynArray();

        int lines = detail_data.toInt(9, 1);
        if (!view_det)
            lines = detail_data.toInt(9, 2);

        for (int ln = 1; ln <= lines; ln++)
        {
            if (view_det)
            {
                int spos         = Tools.uniInt(Tools.field(det_pos.toString(ln), "~", 1));
                int lpos         = Tools.uniInt(Tools.field(det_pos.toString(ln), "~", 2));

                String id        = sort_ids.toString(spos);
                String wh        = Tools.field(id, "~", 1).trim();
                String br        = Tools.field(id, "~", 2).trim();
                String fl        = flows.toString(spos);
                String bl        = sort_bls.toString(spos, lpos);
                String gen_dt = dts.toString(spos, lpos);
                String no_itms = cnts.toString(spos, lpos);
                String xfer_amt = amts.toString(spos, lpos);

                tbl_data.set(ln, 2, wh);
                tbl_data.set(ln, 3, br);
                tbl_data.set(ln, 4, fl+"\u00fc"+getFlow(fl));
                tbl_data.set(ln, 5, bl);
                tbl_data.set(ln, 6, gen_dt);
                tbl_data.set(ln, 7, no_itms);
                // The amount is converted with iconvMR at scale 2.
                tbl_data.set(ln, 8, Tools.iconvMR(xfer_amt, 2));

                // The label is set inside the loop, so when there are no lines it keeps its
                // earlier text.
                type_label.setText("Detail");
            }
            else
            {
                String wh = Tools.field(sort_ids.toString(ln), "~", 1).trim();
                String br = Tools.field(sort_ids.toString(ln), "~", 2).trim();
                String fl = flows.toString(ln);

                String bl = "";
                int bln_cnt = sort_bls.dcount(ln);
                // More than one buy line shows *MULTI*, which editBuyline recognizes; the
                // generated date below follows the same rule.
                if (bln_cnt <= 1)
                    bl = sort_bls.toString(ln);
                else
                    bl = "*MULTI*";

                String gen_dt = "";
                int sdt_cnt = sdts.dcount(ln);
                if (sdt_cnt <= 1)
                    gen_dt = sdts.toString(ln);
                else
                    gen_dt = "*MULTI*";

                // Summary counts and amounts are totals over every buy line of the sort position.
                String no_itms = ""+Tools.sum(cnts.get(ln));

                EDynArray amounts = new EDynArray();
                amounts.append(Tools.sum(amts.get(ln)));
                String xfer_amt = ""+Tools.iconvMR(amounts, 2);

                tbl_data.set(ln, 2, wh);
                tbl_data.set(ln, 3, br);
                tbl_data.set(ln, 4, fl+"\u00fc"+getFlow(fl));
                tbl_data.set(ln, 5, bl);
                tbl_data.set(ln, 6, gen_dt);
                tbl_data.set(ln, 7, no_itms);
                tbl_data.set(ln, 8, xfer_amt);

                type_label.setText("Summary");
            }
        }
        // Replaces all rows in the table.
        table.setData(tbl_data);
    }

    /**
     * Internal subroutine listener to interact with the user
     */
    private class SubroutineListener
        implements UvSubroutineListener
    {
        public String onMessage(String message)
        {
            String reply = "";
            if (message.startsWith("Original"))
            {
                new YNValidation();
                message = message.replace ('\u00fe', '\n');
                int ret = EclipseOptionPane.showConfirmDialog("availCheck", ConvertSuggestedTransfers.this, message ,
                        ConvertSuggestedTransfers.this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
                if (ret == EclipseOptionPane.YES_OPTION)
                {
                    reply = "1";
                }
                else
                {
                    reply = "0" ;
                }
            }
            return reply;
        }
    }

    /** The detail data array that has the following form:
        field 1 is the sort~line position of each detail line
        field 2 is warehouse~branch ID sets
        field 3 is the flow ID
        field 4 is the buy line **MULTI*
        field 5 is the torderdt if more than one buy line
        field 6 is the item count if more than one buy line
        field 7 is the transfer amount if more than one buy line
        field 8 is the suggested created dt if more than one buy line
        field 9 is line count for detail (value 1) and summary (value 2)
        field 10 is original IDs
        field 11 is selected 1/0 flag */
    private EDynArray detail_data = new EDynArray();
    /**
     * Used by loadData, printReport and createOrdersImpl to log failed subroutine calls.
     */
    private static final Logger LOGGER = Logger.getLogger(ConvertSuggestedTransfers.class);
}
