package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This window displays and helps to manage all unpicked tasks within the 
 * warehouse. It allows the user to assign tasks to users and view work in
 * progress.
 *
 */
public class WarehouseQueueAssignment extends ContentPane implements ActionListener, TableInputChangeListener
{
    protected InputField inputs[];
    protected EclipseTable table;
    protected String br;
    protected EDynArray sel_type;
    protected Validation picker_validation;
    protected JLabel labels[];

    /**
     * Construct a new WarehouseQueueAssignment object.
     * 
     * @param br the branch ID
     * @param sel_type dynamic array of filters/selections to filter on
     */
    public WarehouseQueueAssignment(String br, EDynArray sel_type)
    {
        if (br == null)
            br = "";

        this.br = br;
        this.sel_type = sel_type;
    }

    /**
     * Process actions from the menu
     * 
     * @param ev an ActionEvent object describing the menu action
     */
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();

        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Assign All Items"))
            assignAllPicker(true);
        else if (cmd.equals("Assign All Unassigned Items"))
            assignAllPicker(false);
    }

    /**
     * This method is used to bring up a dialog prompting for a user to assign 
     * all or unassigned tasks to
     * 
     * @param assign_all a boolean indicating whether all tasks are being 
     *            assigned, or merely all unassigned tasks
     */
    protected void assignAllPicker(boolean assign_all)
    {
        String help_id = "";

        if (assign_all)
            help_id = "Assign_All";
        else
            help_id = "Unassigned";

        /* Bring up a dialog allowing a user to select a single user name to
         * which all tasks will be assigned
         */
        InputField input = new InputField(help_id,picker_validation,-1,true);
        input.setPreferredWidth(10);
        EDynArray tmp = EclipseOptionPane.showInputDialog("User",this,"Select Assigned User",input,"Assign User");

        // The dialog returns the chosen user in the first value; an empty value means either a
        // cancel or a blank entry, and both are handled below.
        String user = tmp.toString(1, 1, 1);

        if (user.equals(""))
        {
            // In unassigned-only mode a blank user has nothing to assign, so the method returns
            // without touching any row.
            if (assign_all)
            {
                int ret = EclipseOptionPane.showConfirmDialog("UnassignAll", this, "Unassign all tasks?", "Confirm Unassign", JOptionPane.OK_CANCEL_OPTION);

                // In "all" mode a blank user is treated as unassigning every row; only a confirmed
                // dialog stops here, so OK leaves the loop to run with an empty user, while any
                // other answer goes on as well.
                if (ret == JOptionPane.YES_OPTION)
                    return;
            }
            else
                return;
        }

        /* Loop through the rows on the screen, and assign each of their tasks
         * to the user specified
         */
        boolean updOk = true;
        // Rows are read by index while the update subroutine runs; the table is not refreshed
        // until after the loop, so indexes stay valid throughout.
        int ct = table.getRowCount();
        for (int i = 0; i < ct; i++)
        {
            String old_id = table.getIDValueAt(i, 1);

            // Column 1 holds the assigned picker ID; an empty ID marks a row that has no picker
            // yet.
            if (assign_all || old_id.equals(""))
            {
                // Passing true skips the per-row task count prompt, so each row assigns its whole
                // open count. The loop stops at the first row whose call throws, and the remaining
                // rows are left unchanged.
                updOk = assignPicker(user, old_id, i, true);
                if (!updOk)
                    break;
            }
        }

        /* If there are no errors, then refresh the screen so the information and
         * values that the user sees matches what is stored in the database
         */
        if (updOk)
            display();
    }

    /**
     * This method is called when a new user is to have tasks assigned to
     * them for pick or replenishment purposes, or to manage existing tasks
     * which are being reassigned or unassigned.
     * 
     * @param new_id the new id to assign the tasks to
     * @param old_id the old id which the tasks were previously assigned to
     * @param row the row number which the user is trying to make the
     *            assignments for
     * @param assignAll true if this routine was called in "All" mode -- that
     *            is, assign all tasks in the specified group to the work in
     *            progress ID. false if called in non-"All" mode, where the
     *            user is prompted for which tasks in a group they wish to
     *            manage/assign
     * @return a boolean which is true if no errors were encountered 
     * @post if the ID is being reassigned, then old_id is different from new_id. 
     *       if the ID is being unassigned, then new_id is null or an empty string.
     */
    protected boolean assignPicker(String new_id, String old_id, int row, boolean assignAll)
    {
        /* Calculate how many tasks are open in the job */
        EDynArray addl = table.getAdditionalData("ADDL", row);
        // Column 3 is the open count; the first value of the row's additional data is the task
        // size.
        int open = Tools.uniInt(table.getIDValueAt(row, 3));
        // The task size is floored at 1 so the division below never divides by zero or by a
        // negative size.
        int task_size = Math.max(addl.toInt(1, 1), 1);

        // Open picks are grouped into tasks of task_size, rounding up; for example 10 open with a
        // size of 4 gives 3 tasks.
        int open_tasks = (int) Math.ceil((float) open / (float) task_size);
        // By default the whole open count is sent, which is what the "All" paths and single-task
        // rows use.
        int sel_ct = open;

        /* If the "All" methods were not used and more just than one task is open,
         * then prompt the user to select how many tasks to assign to the selected
         * work in progress id
         */
        if (!new_id.isEmpty() && !assignAll && (open_tasks > 1))
        {
            /* Build a list to select how many tasks the user wishes to assign to
             * the selected ID.
             */
            EDynArray list = new EDynArray("1 Task");
            EDynArray id_list = new EDynArray("1");
            for (int i = 2; i <= open_tasks; i++)
            {
                list.set(1, i, i + " Tasks");
                id_list.set(1, i, "" + i);
            }
            // Index -1 appends the entry, so "All" always comes last and maps to the full task
            // count.
            list.set(1, -1, "All");
            id_list.set(1, -1, open_tasks);

            String prompt = "Select number of tasks to assign to " + new_id + ".";
            if (!old_id.equals(""))
                prompt = "Select number of tasks to reassign to " + new_id + ".";
            // This branch can never be taken, because the enclosing test already requires a
            // non-empty new_id.
            if ("".equals(new_id))
                prompt = "Select number of tasks to unassign.";

            /* Display a dialog prompting the number of tasks to be assigned */
            InputField input = new InputField("Tasks_To_Assign", new DataValidation(id_list, list), -1, false);
            input.setPreferredWidth(8);
            EDynArray opt = EclipseOptionPane.showInputDialog("Select Tasks", this, prompt, input, "Select Tasks");
            // A cancelled or empty selection converts to 0, which the check below treats as a
            // cancel. A selection made here is a number of tasks, not a number of picks.
            sel_ct = opt.toInt(1, 1, 1);

            /* If the user cancelled the screen, then return to the previous screen */
            if (sel_ct <= 0)
                return true;
        }

        // A cancel returns true, so the caller still redisplays the screen.
        try
        {
            /* Call the update subroutine and populate the fields */
            EclipseSubroutine sbr = new EclipseSubroutine("WHSE.QUEUE.ASSIGN.UPD", 7);
            sbr.setArg(0, sel_type);
            //set value for previous assigned id
            EDynArray line = table.getData().get(row + 1);
            line.set(1,2,old_id);
            sbr.setArg(1,line);
            sbr.setArg(2, table.getAdditionalData("ADDL", row));
            sbr.setArg(3, "" + sel_ct);
            sbr.setArg(4, br);
            sbr.setArg(5, new_id);
            sbr.call();

            /* Show any error returned from the subroutine */
            String err = sbr.getArg(6);
            // An error reported by the subroutine is shown to the user but still returns true, so
            // the caller refreshes the screen; only an exception returns false.
            if (!err.equals(""))
                EclipseOptionPane.showErrorMessage("Error1", this, err);

            return true;
        }
        catch (Exception e)
        {
        	  String msg = "Error encountered while calling WHSE.QUEUE.ASSIGN.UPD.";
	        String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
	        LOGGER.error(msg, e, addlInfo);

            return false;
        }
    }

    /**
     * This method is called when a user makes a selection on any field within
     * the worksheet.
     * 
     * @param ev a TableInputChangeEvent describing the user selection
     */
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        String new_id = ev.getNewID();
        String old_id = ev.getOldID();
        int row = ev.getRow();

        /* If the old and new ID's are the same, then do nothing */
        if (new_id.trim().equals(old_id))
        {
            // An entry that differs only by surrounding spaces is put back to the stored ID
            // without triggering an update.
            if (!new_id.equals(old_id))
                table.setIDValueAt(old_id, row, ev.getColumn(), false);
            return;
        }

        boolean assignAll = false;

        /* If the new and old ID's do not match up, then do additional
         * processing to ensure the assignment is valid
         */
        if (new_id.equals(""))
        {
            /* Ask the user to confirm unassigning the picks */
            int ret = EclipseOptionPane.showConfirmDialog("Confirm Unassign", this, "Unassign the selected picks?", "Confirm Unassign", JOptionPane.OK_CANCEL_OPTION);
            // Confirming the unassign restores the old ID and returns; cancelling falls through
            // and unassigns every task in the group. This is the reverse of the wording of the
            // prompt.
            if (ret == JOptionPane.YES_OPTION)
            {
                table.setIDValueAt(old_id, row, 1, false);
                return;
            }
            else
                assignAll = true;
        }

        // The trimmed ID is what gets sent, so stray spaces never reach the subroutine.
        if (assignPicker(new_id.trim(), old_id, row, assignAll))
            this.display();
    }

    /**
     * Execute the VT program to initialize the screen for viewing.
     * 
     * @param ev an EclipseFrameEvent object describing the event
     */
    public void frameOpened(EclipseFrameEvent ev)
    {
        display();
    }

    /**
     * Execute the VT program to initialize the screen for viewing.
     */
    protected void display()
    {
        try
        {
            /* Call the subroutine and transmit the data over */
            EclipseSubroutine sbr = new EclipseSubroutine("JAVA.WHSE.QUEUE.ASSIGN", 6);
            sbr.setArg(0, br);
            sbr.setArg(1, sel_type);
            sbr.call();

            EDynArray lines = new EDynArray(sbr.getArg(2));
            EDynArray addl = new EDynArray(sbr.getArg(3));
            EDynArray hdr = new EDynArray(sbr.getArg(4));
            String picker_val = sbr.getArg(5);

            // The picker validation string is replaced only when the subroutine returns a
            // non-empty value, so an empty return keeps the previous lookup list.
            if (Tools.uniBoolean(picker_val))
                picker_validation.setValidationString(picker_val);

            /* Refresh the table using the data returned from the subroutine */
            table.setData(lines,true,"ADDL",addl);

            /* Hide or show the labels based on if data is passed in */
            br = hdr.toString(1, 2);
            // There are four header rows, each holding a label and a value. A row with an empty
            // label hides its input box, although the label stays on screen.
            for (int i = 1; i <= 4; i++)
            {
                labels[i - 1].setText(hdr.toString(i, 1));
                if (hdr.toString(i, 1).equals(""))
                    inputs[i - 1].setVisible(false);
                else
                    inputs[i - 1].setValue(hdr.toString(i, 2));
            }
        }
        catch (Exception e) 
        {
            String msg = "Error encountered while calling JAVA.WHSE.QUEUE.ASSIGN.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * This routine indicates that this window supplies its own menus.
     * 
     * @return true
     */
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * This routine returns a component list containing the menu item.
     * 
     * @return the components for the menu 
     */
    public Component[] getExternalMenus()
    {
        EMenu[] menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F');
        menu[0].setParentPane(this);
        menu[0].addItem("Assign All Items", KeyEvent.VK_A, 0, this);
        menu[0].addItem("Assign All Unassigned Items", KeyEvent.VK_U, 0, this);
        menu[0].addSeparator();
        menu[0].addExitItem(this);
        return menu;
    }

    /* (non-Javadoc)
     * @see com.obnedor.ContentPane#initContent()
     */
    public void initContent()
    {
        /* Initialize and setup the input and labels displayed on the screen */
        inputs = new InputField[4];
        labels = new JLabel[4];

        for (int i = 0; i < 4; i++)
        {
            inputs[i] = new InputField("", null, -1, true);
            inputs[i].setEditable(false);
            labels[i] = new JLabel("");
        }

        EclipseTableColumn cols[] = new EclipseTableColumn[5];
        cols[PICK_GROUP] = TableColumnFactory.createReadOnlyColumn("Pick Group", false, 10);
        picker_validation = new Validation("", "MCU");
        cols[ASSIGNED_PICKER] = TableColumnFactory.createInputTableColumn("Assigned", picker_validation, 15, true, false, true, 15);
        cols[PICK_COUNT] = TableColumnFactory.createNumberColumn("Pick Count", 0, 0, false, 10);
        cols[OPEN_COUNT] = TableColumnFactory.createNumberColumn("Open", 0, 0, false, 7);
        cols[PCT_COMPLETE] = TableColumnFactory.createNumberColumn("% Complete", 0, 0, false, 15);
        cols[PICK_COUNT].setIsTotaled(true);
        cols[OPEN_COUNT].setIsTotaled(true);
        cols[PCT_COMPLETE].setIsTotaled(true);

        /* Setup the data table and display field containers for entering 
         * information on the table
         */
        table = new EclipseTable(cols,false,true,true);
        table.addTableInputChangeListener(this);
        table.setHelpID("warehouseQueueAssignTable");
        setLayout(new BorderLayout());

        /* Setup and pack the display layout */
        InputPanel ip = new InputPanel();
        for (int j = 0; j < 4; j++)
            ip.add(labels[j], inputs[j]);
        ip.setBorder(BorderFactory.createTitledBorder(""));

        add(ip,BorderLayout.NORTH);
        add(table.getScrollContainer(),BorderLayout.CENTER);
        pack();
        // The first value of sel_type selects the title. sel_type must not be null here, even
        // though the constructor accepts null.
        if (sel_type.toString(1).equals("REPL"))
            setTitle("Replenishment Assignment");
        else
            setTitle("Warehouse In Process Assignment");
    }

    /* Column Indexes */
    public static final int PICK_GROUP = 0;
    public static final int ASSIGNED_PICKER = 1;
    public static final int PICK_COUNT = 2;
    public static final int OPEN_COUNT = 3;
    public static final int PCT_COMPLETE = 4;
    
    private static final String CLASS_NAME =
	      WarehouseQueueAssignment.class.getName();   
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
