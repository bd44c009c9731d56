package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Subtotals of a job order by subtotal group, from the pricing override. A group can be repriced
 * at one of the user's global price bases and a GP%, and its items can be procured from one
 * source (SOEJobSubtotalsProcure). The order is changed on the host, so the caller redisplays it
 * afterwards.
 */
public class SOEJobSubtotals extends ContentPane
{
    private static final long serialVersionUID = 1L;

    public SOEJobSubtotals(Ledger order, String basis_names)
    {
        super("Job Subtotals - " + order.getID());
        this.order = order;
        this.basis_names = basis_names;
    }

    public void initContent()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[5];
        cols[GROUP_COL] = TableColumnFactory.createReadOnlyColumn("Subtotal Group", false, 25);
        cols[ITEMS_COL] = TableColumnFactory.createReadOnlyColumn("Items", false, 6);
        cols[SELL_COL] = TableColumnFactory.createReadOnlyColumn("Sell Total", false, 12);
        cols[COGS_COL] = TableColumnFactory.createReadOnlyColumn("COGS Total", false, 12);
        cols[GP_COL] = TableColumnFactory.createReadOnlyColumn("GP%", false, 8);
        table = new EclipseTable(cols, false, true);

        basis_input = new InputField("basis_input", new DataValidation(basis_names), -1, true);
        basis_input.setPreferredWidth(15);
        gp_input = new NumberInput("gp_input", 2);
        gp_input.setPreferredWidth(8);

        InputPanel ip = new InputPanel();
        ip.add("Price Basis", basis_input);
        ip.add("GP%", gp_input);
        ip.setBorder(BorderFactory.createTitledBorder("Reprice Selected Group"));

        JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bp.add(new EButton("reprice", "Reprice", 'R', this));
        bp.add(new EButton("procure", "Procure", 'P', this));
        bp.add(new EButton("exit", "Exit", 'X', this));

        JPanel south = new JPanel(new BorderLayout());
        south.add(ip, BorderLayout.CENTER);
        south.add(bp, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        if (order.isViewOnly())
        {
            setViewOnly(true);
        }
        addViewOnlyComponent(basis_input);
        addViewOnlyComponent(gp_input);
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        getData();
    }

    /**
     * Reads the subtotal groups of the order. Argument 3 returns one row per group (group, item
     * count, sell total, COGS total, GP%), arguments 4 and 5 the line and generation cross
     * references of each group at the same position, and argument 6 an error.
     */
    private void getData()
    {
        try
        {
            OESubroutine subr = new OESubroutine(order, "JAVA.SOE.JOB.SUBTOTALS", 7);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, order.getQSign());
            subr.call();
            String err = subr.getArg(6);
            if (!err.equals(""))
            {
                EclipseOptionPane.showErrorMessage("subtotals_error", this, err);
            }
            ld_xrefs = new EDynArray(subr.getArg(4));
            gen_xrefs = new EDynArray(subr.getArg(5));
            table.setData(new EDynArray(subr.getArg(3)));
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.SOE.JOB.SUBTOTALS.", ex);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
            return;
        }
        int row = table.getSelectedRow();
        if (row < 0)
        {
            EclipseOptionPane.showErrorMessage("no_group", this, "Please select a subtotal group.");
            return;
        }
        if (cmd.equals("Reprice"))
        {
            reprice(row);
        }
        else if (cmd.equals("Procure"))
        {
            SOEJobSubtotalsProcure procure = new SOEJobSubtotalsProcure(order,
                    ld_xrefs.get(row + 1), gen_xrefs.get(row + 1),
                    table.getIDValueAt(row, GROUP_COL), table.getIDValueAt(row, COGS_COL));
            EclipseWindowController.showDialog(this, procure, true);
            getData();
        }
    }

    /**
     * Reprices the lines of one group at the chosen basis and GP%. The order's log is sent in
     * argument 2 and returned there with the changes; argument 6 returns an error.
     */
    private void reprice(int row)
    {
        if (order.isViewOnly())
        {
            return;
        }
        if (basis_input.getID().equals("") && gp_input.getID().equals(""))
        {
            EclipseOptionPane.showErrorMessage("no_basis", this, "Please enter a price basis or a GP%.");
            return;
        }
        try
        {
            OESubroutine subr = new OESubroutine(order, "JAVA.SOE.JOB.SUBTOTALS.UPD", 7);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, order.getLogMV());
            subr.setArg(3, ld_xrefs.get(row + 1));
            subr.setArg(4, basis_input.getID());
            subr.setArg(5, gp_input.getID());
            subr.call();
            order.addLogMV(new EDynArray(subr.getArg(2)));
            String err = subr.getArg(6);
            if (!err.equals(""))
            {
                EclipseOptionPane.showErrorMessage("reprice_error", this, err);
            }
            getData();
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.SOE.JOB.SUBTOTALS.UPD.", ex);
        }
    }

    private static final int GROUP_COL = 0;
    private static final int ITEMS_COL = 1;
    private static final int SELL_COL = 2;
    private static final int COGS_COL = 3;
    private static final int GP_COL = 4;

    private Ledger order;
    private String basis_names;
    private EclipseTable table;
    private InputField basis_input;
    private NumberInput gp_input;
    private EDynArray ld_xrefs = new EDynArray();
    private EDynArray gen_xrefs = new EDynArray();

    private static final Logger LOGGER = Logger.getLogger(SOEJobSubtotals.class);
}
