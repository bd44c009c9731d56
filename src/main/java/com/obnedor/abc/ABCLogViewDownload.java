/*
 * Shows ABC log entries filtered by entity, branch, date range, order and ABC code, and lets the
 * user download them or open summaries and single entries. Update copies the inputs into the
 * shared passer array, and doUpdate sends that array to the ABC.LOG.VIEW.GET.DATA subroutine. The
 * subroutine's results fill the table, the cost message, ids, exp_categories and gl_pools, which
 * the summary, download and edit commands read later. Every menu command and the Update button
 * reach actionPerformed. frameOpened requires the ABC.EDIT key, and when selection data was passed
 * in it fills the inputs and runs an update straight away. getExternalMenus must run before
 * enableMenus, which walks the menus array it builds.
 */
package com.obnedor.abc;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.HoldfileDownloadDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ABCLogViewDownload extends ContentPane implements
    InputChangeListener
{
    /**
     * Constructor Method
     * 
     */
    public ABCLogViewDownload()
    {
    }

    /**
     * Constructor Method
     * 
     * @param passer -
     *            ABC selection data
     */
    public ABCLogViewDownload(EDynArray passer)
    {
        this.passer = passer;
    }

    /**
     * Constructor Method
     * 
     * @param ref_date -
     *            Selected ABC Log Summary Date
     * @param passer -
     *            ABC selection data
     */
    public ABCLogViewDownload(EDynArray passer, String ref_date)
    {
        // When ref_date is not empty, doUpdate passes it as subroutine argument 4 and then
        // replaces the date inputs with the range the subroutine returns.
        this.ref_date = ref_date;
        this.passer = passer;
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    public Component[] getExternalMenus()
    {
        // A new array is built on each call, so enableMenus acts on the menus from the most recent
        // call.
        menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        // The item labels are the same strings actionPerformed compares against, so renaming an
        // item here also needs the matching branch there to change.
        menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD,
                this);
        menus[0].addSeparator();
        menus[0].addItem("Download", KeyEvent.VK_D, KeyEvent.VK_D, this);
        menus[0].addSeparator();
        menus[0].addItem("Expense Category Summary", KeyEvent.VK_E, 0, this);
        menus[0].addItem("Pool Summary", KeyEvent.VK_P, 0, this);
        menus[0].addSeparator();
        // Exit is the one item enableMenus skips, so it stays usable while the other commands are
        // disabled.
        menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("Edit Item", KeyEvent.VK_I, KeyEvent.VK_I, this);
        menus[1].addItem("Cost Selection", KeyEvent.VK_C, 0, this);

        return menus;

    }

    protected JPanel createInputs()
    {
        entity_input = new InputField("entity_inp", new Validation(
                "S:VERF.ENT.ID", "TENTITY;X;1;1"), -1, true);
        order_input = new InputField("order_inp", new Validation("", "MCU"),
                -1, true);
        // Only changes to order_input are acted on. branch_input registers below as well, but
        // inputValueChanged ignores any other source.
        order_input.addInputChangeListener(this);
        order_input.setPreferredWidth(10);
        abc_input = new InputField("abc_inp", new Validation(
                "S:VERF.ABC.CODE", "TABC.CODES;X;1;1"), -1, true);
        abc_input.setPreferredWidth(10);
        start_date = new DateInput("start_dt");
        start_date.setPreferredWidth(10);
        end_date = new DateInput("end_dt");
        end_date.setPreferredWidth(10);
        branch_input = new BranchInputField("branch_inp", 10, true, false);
        branch_input.addInputChangeListener(this);
        branch_input.setAsInitialIDField(true);

        new StartEndDateVerifier(start_date, end_date, this);

        // The button label "Update" is the command that actionPerformed matches to run gatherData
        // and then update.
        EButton update = new EButton("update_btn", "Update", 'p', this);

        // Three grid rows: Entity spanning five columns; Branch, Start Date and End Date; then
        // Order #, ABC Code and the Update button.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0;
        p.add(new JLabel("Entity"), gc);
        gc.gridx++;
        gc.weightx = 1;
        gc.gridwidth = 5;
        p.add(entity_input, gc);

        gc.gridy++;
        gc.gridx = 0;
        gc.gridwidth = 1;
        gc.weightx = 0;
        p.add(new JLabel("Branch"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(branch_input, gc);

        gc.gridx++;
        gc.weightx = 0;
        p.add(new JLabel("Start Date"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(start_date, gc);
        gc.gridx++;
        gc.weightx = 0;
        p.add(new JLabel("End Date"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(end_date, gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Order # "), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(order_input, gc);
        gc.gridx++;
        gc.weightx = 0;
        gc.gridwidth = 2;
        p.add(new JLabel("ABC Code"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(abc_input, gc);

        // Two steps move past the two columns given to abc_input, so the button lands in column 5.
        gc.gridx++;
        gc.gridx++;
        gc.gridwidth = 1;
        gc.weightx = 0;
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.NONE;
        p.add(update, gc);

        return p;
    }

    protected Container createTable()
    {
        // Column index 3 (Description) is the one editItem reads an ID value from to open the
        // entry.
        EclipseTableColumn[] cols = new EclipseTableColumn[5];
        cols[0] = TableColumnFactory.createReadOnlyColumn("User ID", false, 8);
        cols[1] = TableColumnFactory.createDateColumn("Date", false, 8);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Time", false, 8);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Description", true,
                25);
        cols[4] = TableColumnFactory.createNumberColumn("Cost", 2, 0, false,
                true, false, true, 8);

        table = new EclipseTable(cols, false, true);
        table.setHelpID("abcTable");
        // Double click on a row opens the entry
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (SwingUtilities.isLeftMouseButton(e))
                {
                    // Only a left-button double click opens the entry; single clicks just select
                    // the row.
                    if (e.getClickCount() == 2)
                    {
                        editItem();
                    }
                }
            }
        });

        return table.getScrollContainer();
    }

    public void initContent()
    {
        customer_label = new ELabel("customer_lbl");
        cost_label = new ELabel("cost_lbl");
        cost_label.setForeground(Color.red);

        EclipseStatusBar bar = new EclipseStatusBar();
        setLayout(new BorderLayout());
        add(createInputs(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);

        // The three status bar shares, .30, .50 and .20, add up to the full width.
        bar.add("Entity ID : ", customer_label, .30D);
        bar.add("", cost_label, .50D);
        bar.add("", table.getLineInfoComponent(), .20D);
        add(bar, BorderLayout.SOUTH);
    }

    public void inputValueChanged(InputChangeEvent e)
    {
        if (e.getSource().equals(order_input))
        {
            doOrderInput(e.getNewID(), e.getOldID());
        }

    }

    private void doOrderInput(String new_id, String old_id)
    {
        // A blank order returns at once, leaving the branch and entity inputs as they were.
        if (new_id.trim().equals(""))
        {
            return;
        }

        // The order ID is split on '.'. The first field is the LEDGER record key, and the optional
        // second field is a number looked up in attribute 8 of that record.
        String oid = Tools.field(new_id, ".", 1);
        EDynArray u = Tools.readRecord("LEDGER", oid);
        // Unknown order: restore the previous value
        if (u == null)
        {
            // An order with no LEDGER record is rejected: beep, put back the old value and keep
            // focus on the field.
            Toolkit.getDefaultToolkit().beep();
            order_input.setValue(old_id);
            order_input.requestFocus();
            return;
        }

        String invn = Tools.field(new_id, ".", 2);
        // gen is the value position used to read the branch and entity from the record. It stays 1
        // unless the second field is found.
        int gen = 1;
        if (invn == null || invn.equals(""))
        {
            // With no second field, the branch becomes ALL and the entity comes from position 1.
            branch_input.setValue("ALL");
        }
        else
        {
            int inv_num = Integer.parseInt(invn);
            // A locate result below 1 means the number was not found. gen then falls back to 1 and
            // the branch is cleared; otherwise the branch is read from attribute 2 at that
            // position.
            gen = Tools.locate(new Integer(inv_num), u, 8, 0);
            if (gen < 1)
            {
                gen = 1;
                branch_input.setValue("");
            }
            else
            {
                branch_input.setValue(u.get(2, gen, 2).toString());
            }
        }

        // Set the entity information
        entity_input.setID(u.get(5, gen).toString());
        // The entity display name comes from attribute 1 of the ENTITY record. If the record is
        // missing, only the ID is set.
        EDynArray name = Tools.readRecord("ENTITY", u.get(5, gen).toString(),
                1);
        if (name != null)
        {
            entity_input.setDisplayString(name.toString());
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Edit Item"))
        {
            editItem();
        }
        else if (cmd.equals("Expense Category Summary"))
        {
            expCat();
        }
        else if (cmd.equals("Pool Summary"))
        {
            poolSum();
        }
        else if (cmd.equals("Next Item"))
        {
            nextItem();
        }
        else if (cmd.equals("Cost Selection"))
        {
            selectCost();
        }
        else if (cmd.equals("Download"))
        {
            download();
        }
        else if (cmd.equals("Update"))
        {
            // The subroutine is called only when gatherData accepts the inputs.
            if (gatherData())
            {
                update();
            }
        }
    }

    private boolean gatherData()
    {
        // The no-argument constructor leaves passer null, so it is created on first use.
        if (passer == null)
        {
            passer = new EDynArray();
        }
        passer.set(1, entity_input.getID());
        passer.set(3, start_date.getID());
        passer.set(4, end_date.getID());
        // A branch is only required when an order is given.
        if (!order_input.getID().equals(""))
        {
            if (branch_input.getID().equals(""))
            {
                Toolkit.getDefaultToolkit().beep();
                branch_input.requestFocus();
                return false; // False incase of error
            }
        }
        passer.set(2, branch_input.getID());
        // Only the part before the first '.' of the order goes into slot 9, so a value like
        // "1234.2" is stored as "1234".
        passer.set(9, Tools.field(order_input.getID(), ".", 1));
        passer.set(10, abc_input.getID());

        return true;
    }

    protected void expCat()
    {
        poolSum(true);
    }

    protected void poolSum()
    {
        poolSum(false);
    }

    /**
     * Shows the summary by expense categories if exp is true, otherwise by
     * G/L pools.
     * 
     * @param exp -
     *            Use expense categories
     */
    private void poolSum(boolean exp)
    {
        // A fresh array is built instead of reusing passer. Slots 5 and 6 carry the lists from the
        // last doUpdate, slots 7 and 8 carry the cost selection, and slot 12 carries the cost
        // message.
        EDynArray pass_data = new EDynArray();
        pass_data.set(1, entity_input.getID());
        pass_data.set(2, branch_input.getID());
        pass_data.set(3, start_date.getID());
        pass_data.set(4, end_date.getID());
        pass_data.set(5, Tools.lower(exp_categories));
        pass_data.set(6, Tools.lower(gl_pools));
        // This command stays disabled until an update has returned rows, and by then doUpdate has
        // set passer.
        pass_data.set(7, passer.get(7));
        pass_data.set(8, passer.get(8));
        pass_data.set(12, cost_label.getText());

        String type = "Expense Categories";
        if (!exp)
        {
            type = "G/L Pools";
        }
        EclipseWindowController.showDialog(this, new ABCCategorySummary(type,
                pass_data), true);
    }

    protected void editItem()
    {
        // With no row selected, editItem beeps and returns.
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // The ID value in column 3 of the selected row is the key handed to ABCLogEntry.
        String abc_id = table.getIDValueAt(row, 3);
        ABCLogEntry entry = new ABCLogEntry(abc_id, false);

        // Invoke the window
        EclipseWindowController.showDialog(this, entry, true);
    }

    protected void download()
    {
        // Without the ABC.DOWNLOAD key, the whole window closes rather than only refusing the
        // download.
        if (!Authorization.checkKey("ABC.DOWNLOAD"))
        {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow();
            return;
        }
        
        doDownload();
    }

    private void doDownload()
    {
        // Arguments 0 to 3 go into the subroutine, and argument 4 returns the hold-file document
        // ID. ids comes from argument 3 of the last doUpdate.
        EclipseSubroutine sub = new EclipseSubroutine("ABC.HOLD.FILE", 5);
        EDynArray drpt = new EDynArray();
        drpt.set(27, "HOLD");
        sub.setArg(0, drpt);
        sub.setArg(1, passer.get(7));
        sub.setArg(2, passer.get(8));
        sub.setArg(3, ids);
        String doc_id = "";
        try
        {
            sub.call();
            doc_id = sub.getArg(4);
            
        }
        catch (Exception ex)
        {
            final String msg = "Could not download the requested data.";
            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
            // Resetting doc_id after a failure sends control to the early return below, so no
            // download starts.
            doc_id = "";
        }

        if (doc_id.equals(""))
        {
            return;
        }

        // The hold file is named by the "&HOLD&," prefix followed by the returned document ID.
        HoldfileDownloadDialog hd = new HoldfileDownloadDialog(this, "&HOLD&,"
                + doc_id);
        // The fixed target directory gets the platform separator and is created when it does not
        // exist; the file inside it is ABCDATA.ASC.
        String dir = "C:/ASCII/";
        dir = dir.replace('/', File.separatorChar);
        File f = new File(dir);
        if (!f.exists())
        {
            f.mkdirs();

        }
        String path = dir + "ABCDATA.ASC";
        hd.startDownload(path);
    }

    protected void selectCost()
    {
        // Attributes 1 and 2 of the chosen cost variables go into passer slots 7 and 8. update
        // then runs without gatherData, so changes in the inputs since the last Update are not
        // sent.
        EDynArray u = getCostVar();

        if (passer == null)
        {
            passer = new EDynArray();
        }
        passer.set(7, u.get(1));
        passer.set(8, u.get(2));
        update();

    }

    /**
     * Clears the window for a new selection.
     */
    protected void nextItem()
    {
        // Resets every input and label and empties passer. The menus are disabled, leaving only
        // Exit until the next update returns rows.
        table.clearTable();
        enableMenus(false);
        entity_input.setValue("");
        branch_input.setValue("");
        start_date.setValue("");
        end_date.setValue("");
        order_input.setValue("");
        abc_input.setValue("");

        branch_input.resetIDFieldState();
        entity_input.requestFocus();
        customer_label.setText("");
        cost_label.setText("");
        passer.setValue("");
    }

    /**
     * Enables or disables all menu items except Exit.
     * 
     * @param b
     */
    protected void enableMenus(boolean b)
    {
        // Null entries returned by getItem are skipped, as is the Exit item.
        for (int i = 0; i < menus.length; i++)
        {
            for (int j = 0; j < menus[i].getItemCount(); j++)
            {
                JMenuItem item = menus[i].getItem(j);
                if (item == null || item.getText().equals("Exit"))
                {
                    continue;
                }
                item.setEnabled(b);
            }
        }

    }

    public void frameOpened(EclipseFrameEvent e)
    {
        // Opening the window at all needs the ABC.EDIT key; without it the window closes.
        if (!Authorization.checkKey("ABC.EDIT"))
        {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow();
            return;
        }

        // passer is set here only when a constructor with selection data was used. Its slots then
        // fill the inputs before the first update.
        if (passer != null)
        {
            entity_input.setID(passer.get(1).toString());
            branch_input.setValue(passer.get(2));
            start_date.setID(passer.get(3).toString());
            end_date.setID(passer.get(4).toString());
            order_input.setValue(passer.get(9));
            // The ABC code input is filled only when an ABC.CODES record exists, so an unknown
            // code leaves that input blank.
            EDynArray code_name = Tools.readRecord("ABC.CODES", passer.get(10)
                    .toString(), 1);
            if (code_name != null)
            {
                abc_input
                        .setValue(passer.get(10).toString(), code_name.toString());
            }
            EDynArray name = Tools.readRecord("ENTITY", passer.get(1)
                    .toString(), 1);
            if (name != null)
            {
                entity_input.setDisplayString(name.toString());
            }

            // updateOK always returns true, so passed-in selection data always triggers an update.
            if (this.updateOK())
            {
                update();
            }
        }
        else
        {
            enableMenus(false);
            // With no selection data, the window starts with commands disabled and the cursor in
            // the entity input.
            entity_input.requestFocus();
        }
    }

    /**
     * Check to see if it is ok to update ABC info
     */
    private boolean updateOK()
    {
        return true;
    }

    /**
     * A crude way to refresh the window without creating a brand new one
     *  
     */
    protected void update()
    {
        // The table and labels are cleared before the call, so a failed call leaves them empty
        // instead of stale.
        table.clearTable();
        customer_label.setText("");
        cost_label.setText("");

        // Do the update
        doUpdate();
    }

    private void doUpdate()
    {
        // Argument 0 passes passer in and returns it, argument 4 passes the reference date in and
        // returns the date range, and arguments 1, 2, 3, 5 and 6 return the rows, cost message,
        // ids, categories and pools.
        EclipseSubroutine sub = new EclipseSubroutine("ABC.LOG.VIEW.GET.DATA",
                7);
        if (passer == null)
        {
            passer = new EDynArray();
        }
        sub.setArg(0, passer);
        if (ref_date != null && !ref_date.toString().equals(""))
        {
            sub.setArg(4, ref_date);
        }
        try
        {
            sub.call();
            // passer takes the returned value, so later commands read slots 7 and 8 as the
            // subroutine left them.
            passer.setValue(sub.getArg(0));
            EDynArray data = new EDynArray(sub.getArg(1));
            String cost_message = sub.getArg(2);
            ids = new EDynArray(sub.getArg(3));
            ref_date_array.setValue(sub.getArg(4));
            exp_categories = sub.getArg(5);
            gl_pools = sub.getArg(6);

            table.setData(data);
            cost_label.setText(cost_message);

            // Set start and end dates, if needed
            if (ref_date != null && !ref_date.equals(""))
            {
                // Attributes 1 and 2 of the returned date array become the start and end dates.
                start_date.setID(ref_date_array.get(1).toString());
                end_date.setID(ref_date_array.get(2).toString());
            }

            // An empty result shows a message and disables every command but Exit, so download,
            // edit and the summaries cannot run on ids from an earlier search.
            if (table.getRowCount() < 1)
            {
                EclipseOptionPane
                        .showMessageDialog("ABCLogViewDownload.doUpdate", this,
                                "                 No Item Found                              ");
                enableMenus(false);
            }
            else
            {
                enableMenus(true);
            }

            // Set Page Title
            if (!entity_input.getID().equals(""))
            {
                customer_label.setText(entity_input.getID());
                setTitle("ABC Log Viewing - " + entity_input.getDisplayString());
            }
            else
            {
                customer_label.setText("All");
                setTitle("ABC Log Viewing - All Customers");
            }
        }
        catch (Exception ex)
        {
            // On failure the cleared table and labels stay empty, and the menus keep their
            // previous state.
            final String msg = "Could not update ABC data.";
            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    private EDynArray getCostVar()
    {
        // The branch ID is passed as a one-value array; the returned array supplies the cost
        // selection read by selectCost.
        return ABCCostVariables.getCostVar(this, new EDynArray(branch_input
                .getID()));
    }

    public String getTitle()
    {
        return "ABC Log Viewing";
    }
    
    private static final String CLASS_NAME = ABCLogViewDownload.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private InputField entity_input;
    private InputField order_input;
    private InputField abc_input;
    private DateInput start_date;
    private DateInput end_date;
    private BranchInputField branch_input;
    private EclipseTable table;
    private JLabel customer_label;
    private JLabel cost_label;
    private EMenu[] menus;
    /**
     * Shared selection array sent to and returned from the subroutine. By position: 1 entity, 2
     * branch, 3 start date, 4 end date, 7 and 8 cost selection, 9 order, 10 ABC code.
     */
    private EDynArray passer;
    /**
     * IDs returned by the last doUpdate and sent as argument 3 of the download subroutine.
     */
    private EDynArray ids;
    private EDynArray ref_date_array = new EDynArray();
    private String ref_date;
    /**
     * Both lists start empty, so a summary opened before any update receives empty strings.
     */
    private String exp_categories = "";
    private String gl_pools = "";
}
