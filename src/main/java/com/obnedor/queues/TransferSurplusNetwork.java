/*
 * A dialog pane that shows how a part's surplus at one branch could be spread across other
 * branches, and returns the transfer quantities the user enters. frameOpened fills the header
 * fields and calls loadData, which runs the XFER.SURPL.NETWORK.LOAD subroutine and fills a
 * four-column table along with a per-row BUY_BRS list. Each table edit goes through
 * inputValueChanged, which sets the changed flag and checks the total against the surplus. When
 * the window closes, windowCloseAllowed either calls saveData, which packs every row with a
 * nonzero transfer into the return value, or sets an empty return value.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TransferSurplusNetwork
    extends ContentPane
    implements ActionListener, TableInputChangeListener
{

    public TransferSurplusNetwork(String from_br, String to_br, String pn,
                                  String surplus, String xfer_qty)
    {
        this.from_br = from_br;
        this.to_br = to_br;
        this.pn = pn;
        // The surplus is parsed to an int once here, and both the header display and the total
        // check use this value.
        this.surplus = Tools.uniInt(surplus);
        this.xfer_qty = xfer_qty;
    }


    /**
     * Any action delivered to this pane closes the window.
     */
    public void actionPerformed(ActionEvent ev)
    {
        closeWindow();
    }


    /**
     * The Transfer column is summed over all rows, including the new value, so the check covers
     * the whole table. For example, with a surplus of 10 and rows holding 4 and 7, the sum is 11,
     * so an error is shown and the edited cell gets its old value back. A total equal to the
     * surplus is accepted.
     */
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        // The flag is set even when the edit is then rolled back.
        changed = true;

        int row = ev.getRow();
        int ct = table.getRowCount();
        int sum = 0;

        for (int i = 0; i < ct; i++)
        {
            sum += Tools.uniInt(table.getIDValueAt(i, 3));
        }

        if (sum > surplus)
        {
            EclipseOptionPane.showErrorMessage("inputValueChanged", this,
                "Transfer quantity must be less than the surplus quantity.");
            table.setValueAtAbsolute(ev.getOldID(), row, 3, false);
        }
    }


    protected void loadData()
    {
        try
        {
            // Slots 0 to 3 carry inputs, and slots 4 and 5 are read back as outputs after the
            // call.
            EclipseSubroutine sbr = new EclipseSubroutine(
                "XFER.SURPL.NETWORK.LOAD", 7);
            sbr.setArg(0, pn);
            sbr.setArg(1, from_br);
            sbr.setArg(2, to_br);
            sbr.setArg(3, xfer_qty);
            sbr.call();

            EDynArray data = new EDynArray(sbr.getArg(4));
            EDynArray buy_brs = new EDynArray(sbr.getArg(5));
            // The buy branches are stored under the key BUY_BRS, and saveData reads them back by
            // row.
            table.setData(data, true, "BUY_BRS", buy_brs);

            // A cell is selected only when rows exist, so an empty result leaves nothing selected.
            if (table.getRowCount() > 0)
            {
                table.selectCellAt(0, 3);
                table.requestFocus();
            }
        }
        catch (Exception e)
        {
        	String msg = "Error encountered while calling XFER.SURPL.NETWORK.LOAD.";
        	// The extra text returned by the dialog is passed to the log entry.
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }


    public boolean windowCloseAllowed()
    {
        if (changed)
        {
            int ret = EclipseOptionPane.showSaveDialog(this);

            // 6 = save, 1 = discard, anything else cancels the close
            if (ret == EclipseOptionPane.YES_OPTION)
            {
                saveData();
                return true;
            }
            else if (ret == EclipseOptionPane.NO_OPTION)
            {
                // An empty return value means no transfer quantities.
                setReturnValue("");
                return true;
            }

            // Any other answer keeps the window open and leaves the return value unchanged.
            return false;
        }
        else
        {
            setReturnValue("");
            return true;
        }
    }


    protected void saveData()
    {
        EDynArray data = table.getData();
        EDynArray xfer_qtys = new EDynArray();
        int ct = data.dcount();

        for (int i = 1; i <= ct; i++)
        {
            // The data is 1-based, so field 4 is the Transfer column, and rows with zero are
            // skipped. Because entries keep their row index i, a skipped row leaves its position
            // unset.
            if (data.toInt(i, 4, 1) != 0)
            {
                xfer_qtys.set(i, 1, data.toString(i, 1, 1));	// branch
                // getAdditionalData takes a 0-based row, hence i - 1.
                xfer_qtys.set(i, 2, table.getAdditionalData("BUY_BRS", i - 1));		// buy brs
                xfer_qtys.set(i, 3, data.toString(i, 4, 1));	// transfer qty
            }
        }

        setReturnValue(xfer_qtys.toString());
    }


    public void frameOpened(EclipseFrameEvent ev)
    {
        branch_input.setValue(from_br);
        qty_input.setValue("" + surplus);
        loadData();
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addExitItem(this);

        return menus;
    }

    public void initContent()
    {
        setLayout(new BorderLayout());

        add(createTopPanel(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);

        EclipseStatusBar sbar = new EclipseStatusBar();
        // createTable must already have run, because it assigns table.
        sbar.add(table.getLineInfoComponent(), 10, 1.0);
        add(sbar, BorderLayout.SOUTH);

        setTitle("Transfer Surplus Network");
        pack();
    }


    protected JPanel createTopPanel()
    {
        branch_input = new InputField("branchInput", null, -1, false);
        qty_input = new NumberInput("quantityInput", 0);

        branch_input.setPreferredWidth(10);
        qty_input.setPreferredWidth(10);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("From Branch"));
        panel.add(branch_input);
        panel.add(Box.createHorizontalStrut(15));
        panel.add(new JLabel("Surplus Quantity"));
        panel.add(qty_input);

        return panel;
    }


    protected Container createTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);
        cols[1] = TableColumnFactory.createNumberColumn("PIL", 0, 0, false, 10);
        cols[2] = TableColumnFactory.createNumberColumn("Short", 0, 0, false, 10);
        cols[3] = TableColumnFactory.createNumberColumn("Transfer", 0, 0, true, 10);

        table = new EclipseTable(cols, false);
        table.addTableInputChangeListener(this);

        return table.getScrollContainer();
    }


    
    protected InputField branch_input;
    protected NumberInput qty_input;
    protected EclipseTable table;

    protected String from_br;
    protected String to_br;
    protected int surplus;
    protected String xfer_qty;
    protected String pn;
    /**
     * Set by any edit; decides whether closing prompts to save.
     */
    protected boolean changed;

    
    private static final String CLASS_NAME = TransferSurplusNetwork.class.getName();
    private static final Logger	LOGGER	=	Logger.getLogger(CLASS_NAME);
}
