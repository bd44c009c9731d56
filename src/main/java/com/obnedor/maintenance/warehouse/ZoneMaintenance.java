package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class maintains the warehouse zones of a branch: their location
 * ranges, pick groups, printers and sort settings.
 *
 */
public class ZoneMaintenance extends ContentPane implements ActionListener, TableInputChangeListener, InputChangeListener, EditabilityVerifier
{
    protected EMenu menus[];
    protected EclipseTable table;
    protected BranchInputField branch_input;
    protected DataValidation ptr_validation;

    protected String br;
    protected boolean changed;
    protected EDynArray rec;
    protected EDynArray vlist;
    protected EDynArray idlist;

    /**
     * Process menu actions.
     * 
     * @param ev an ActionEvent object describing the menu selection
     */
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();

        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Save"))
            update();
    }

    /**
     * Update the record if changes have been made.
     * 
     * @return false if the update reported an error, true otherwise
     */
    private boolean update()
    {
        EDynArray data = table.getData();
        // The record is rebuilt from scratch on each save, so rows deleted from the table drop out
        // of it.
        rec.setValue("");

        /* Loop through each row, and if the first column is set, then
         * populate the row into our record.
         */
        int ct = data.dcount();
        int ctr = 1;
        for (int i = 1; i <= ct; i++)
        {
            // Only rows with a zone in column 1 are kept. The counter packs the kept rows together
            // so they have no gaps.
            if (Tools.uniBoolean(data.get(i, 1, 1)))
            {
                for (int j = 1; j <= 5; j++)
                    rec.set(j, ctr, data.get(i, j, 1));

                // Table columns and record fields differ in order. Table columns 7 and 8 go to
                // fields 6 and 7, and table column 6 (the printer) goes to field 8. display()
                // reverses this mapping.
                rec.set(6, ctr, data.get(i, 7, 1));
                rec.set(7, ctr, data.get(i, 8, 1));
                rec.set(8, ctr, data.get(i, 6, 1));
                rec.set(9, ctr, data.get(i, 9, 1));
                rec.set(10, ctr, data.get(i, 10, 1));
                rec.set(11, ctr, data.get(i, 11, 1));
                
                ctr++;
            }
        }

        try
        {
            /* Call the update subroutine and assure everything stored correctly */
            EclipseSubroutine sbr = new EclipseSubroutine("ZONE.MAINT.UPD", 4);
            sbr.setArg(0, rec);
            sbr.setArg(1, br);
            sbr.call();

            rec.setValue(sbr.getArg(0));
            String err = sbr.getArg(2);
            // The subroutine returns a 1-based line number, which is converted here to the 0-based
            // row used for cursor placement.
            int ln = Tools.uniInt(sbr.getArg(3)) - 1;

            /* Redisplay the screen to show updated changes */
            display(ln);

            /* If any errors are found display them to the user and cancel their update */
            if (!err.equals(""))
            {
                EclipseOptionPane.showErrorMessage("update", this, err);
                return false;
            }

            changed = false;
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling ZONE.MAINT.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);            
            LOGGER.error(msg, e, addlInfo);
            return false;
        }

        // Reached only after a successful save; an exception returns false above and changed stays set.
        return true;
    }

    /**
     * Prompt the user to save data when the window is being 
     * closed and changed were made.
     * 
     * @return true if the user confirms or if there are no changes
     *         that need to be made, false otherwise
     */
    public boolean windowCloseAllowed()
    {
        /* If changes were made, ask the user if they wish to save their work.
         * If so, then update the data and return true if successful, or false
         * otherwise. If the user selects no, then return true.
         */
        if (changed)
        {
            int ret_val = EclipseOptionPane.showSaveDialog(this);
            // 6 and 1 are the values of the save dialog that lead to saving or to discarding the
            // changes; any other value cancels.
            if (ret_val == EclipseOptionPane.YES_OPTION)
                return update();
            if (ret_val == EclipseOptionPane.NO_OPTION)
            {
                changed = false;
                return true;
            }

            /* Otherwise the user cancelled the dialog */
            return false;
        }

        /* If no changes were made, then return true indicating window closing allowed */
        return true;
    }

    /**
     * The branch has been selected and the data should be loaded
     * into the table for editing.
     */
    private void loadData()
    {
        // Unsaved edits must be saved or discarded before switching branch, because the record is
        // replaced below.
        if (!windowCloseAllowed())
            return;

        /* Enable the save option now that a branch is being loaded */
        menus[0].getItem(0).setEnabled(true);

        /* Retrieve the branch which was selected */
        br = branch_input.getID();

        try
        {
            /* Call the subroutine and retrieve the necessary information */
            EclipseSubroutine sbr = new EclipseSubroutine("ZONE.MAINT.INIT", 4);
            sbr.setArg(0, br);
            sbr.call();

            rec = new EDynArray(sbr.getArg(1));
            vlist = new EDynArray(sbr.getArg(2));
            idlist = new EDynArray(sbr.getArg(3));

            /* Refresh the printer validation data for lookups */
            ptr_validation.setDataList(idlist, vlist);
            /* Now that the record has been loaded, display it on the screen */
            display(0);
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling ZONE.MAINT.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Display the data loaded from the record onto the screen.
     * 
     * @param line the row to initially set the cell cursor to
     * @pre rec has been initialized with data for display
     * @post the row number is focused on the specified ln
     */
    private void display(int line)
    {
        /* Loop through each record element and set the row and cursor focus */
        int ct = rec.get(1).dcount(1);
        EDynArray data = new EDynArray();
        for (int i = 1; i <= ct; i++)
        {
            /* Loop through and set each value */
            for (int j = 1; j <= 5; j++)
                data.set(i, j, rec.get(j, i));

            /* If the fifth field is set, then display the printer ID
             * together with its description
             */
            if (Tools.uniBoolean(rec.get(5, i)))
            {
                String ptrID = rec.get(8, i).toString();
                
                int pos = Tools.locate(ptrID, idlist, 1, 1);
                data.set(i, 6, 1, ptrID);
                
                // The description is looked up by the printer's position in idlist. This assumes
                // vlist is in the same order as idlist.
                data.set(i, 6, 2, vlist.get(1, pos));
            }

            /* Set the sort prefix, sort order, require qty, yard ticket and pick size */
            data.set(i, 7, rec.get(6, i));
            data.set(i, 8, rec.get(7, i));
            data.set(i, 9, rec.get(9, i));
            data.set(i, 10, rec.get(10, i));
            data.set(i, 11, rec.get(11, i));
        }
        table.setData(data);
        table.selectCellAt(line, 0);
        table.requestFocus();
    }

    /**
     * This method is called when the user has re-selected a new branch
     * during the session.
     * 
     * @param ev an InputChangeEvent object describing the change
     */
    public void inputValueChanged(InputChangeEvent ev)
    {
        loadData();
    }

    /**
     * This method is called when a specific field within the table
     * was changed and needs to be updated.
     * 
     * @param ev a TableInputChangeEvent object describing the change
     */
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        changed = true;

        int col = ev.getColumn();
        int row = ev.getRow();
        String n_id = ev.getNewID();
        String o_id = ev.getOldID();

        /* If the begin or end location changed, then reject invalid characters
         * and replace any '.' with '-'
         * 
         * If column 4 is cleared, then clear the printer ID
         */
        if ((col == 1) || (col == 2))
        {
            String invalidChars = Tools.checkForInvalidCharacters(n_id, "@#^&*~|");
            // The string is compared by reference, so this depends on the helper returning the
            // same empty-string instance.
            if (invalidChars != "")
            {
                EclipseOptionPane.showErrorMessage("invalidLocation", this, "Cannot use the following characters in product locations:\u00fe" + Tools.raise(invalidChars) + "\u00fePlease select different characters.");
                table.setValueAtAbsolute(o_id, row, col, false);
                table.selectCellAt(row, 1);
            }
            else
            {
                // Dots are stored as dashes, so "A.1" is saved as "A-1".
                n_id= n_id.replace('.', '-');
                table.setValueAtAbsolute(n_id, row, col, false);
            }
        }
        else if (col == 4)
        {
            // Clearing the exclude checkbox also clears the printer, which cannot then be edited.
            if (!Tools.uniBoolean(n_id))
                table.setValueAtAbsolute("", row, 5, false);
        }
        else if (col == 7)
        {
            /* Only allow for A or D codes (in any order) */
            int len = n_id.length();
            for (int i = 0; i < len; i++)
            {
                char chr = n_id.charAt(i);
                // Only uppercase A and D are accepted; an empty value passes this check.
                if ((chr != 'A') && (chr != 'D'))
                {
                    EclipseOptionPane.showErrorMessage("inputValueChanged", this, "Invalid Format - Only 'A' and 'D' codes");
                    table.setValueAtAbsolute("", row, col, false);
                    return;
                }
            }
        }
    }

    /**
     * This method is called when an eidtable field on the table is going to
     * be modified.  The editability verifier can be used to determine whether
     * or not this field will be editable.
     *
     * @param row the row that is going to be modified
     * @param col the column that is going to be modified
     * @return true if the row and column will be modified, false otherwise
     */
    public boolean verifyEditability(int row, int col)
    {
        /* Don't allow edits to the printer ID unless column 4 is set */
        if ((col == 5) && !Tools.uniBoolean(table.getIDValueAt(row,4)))
            return false;

        /* Otherwise the user can edit the given component */
        return true;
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
        menus = new EMenu[1];
        
        /* Setup the File menu */
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this, false, true);
        // Save stays disabled until a branch is loaded, because there is no record to write before
        // then.
        menus[0].getItem(0).setEnabled(false);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 120, 0, this);
        return menus;
    }

    /**
     * Create the top panel and setup initial fields so the user can
     * begin using the screen.
     * 
     * @return the panel created
     */
    private JPanel createTopPanel()
    {
        /* Create the branch input field, used for entering information */
        branch_input = new BranchInputField("branchInputTopPanel", 15, false);
        branch_input.addInputChangeListener(this);
        branch_input.setAsInitialIDField(true);

        /* Create and pack the panel */
        InputPanel panel = new InputPanel();
        panel.add(Tools.createLabel("Branch", 'B', branch_input), branch_input);

        return panel;
    }

    /**
     * Set up a table with columns for data entry.
     * 
     * @return the container with the table for entry display
     */
    private Container createTable()
    {
        ptr_validation = new DataValidation("");

        /* Setup the columns and input table data formats */
        EclipseTableColumn[] cols = new EclipseTableColumn[11];
        cols[0] = TableColumnFactory.createInputTableColumn("Zone", new Validation("", ""), 8, true, false, true, 5);
        cols[1] = TableColumnFactory.createInputTableColumn("Begin Location", new Validation("", "MCU"), 12, true, false, true, 9);
        cols[2] = TableColumnFactory.createInputTableColumn("End Location", new Validation("", "MCU"), 12, true, false, true, 9);
        cols[3] = TableColumnFactory.createInputTableColumn("Pick Group", new Validation("", "MCU"), 2, true, false, true, 6);
        cols[4] = TableColumnFactory.createCheckBoxColumn("Exclude\nPick Queue", true, 8);
        cols[5] = TableColumnFactory.createInputTableColumn("Printer #", ptr_validation, 25, true, false, true, 8);
        cols[6] = TableColumnFactory.createInputTableColumn("Sort Prefix", new Validation("", "MCU"), 10, true, false, true, 8);
        cols[7] = TableColumnFactory.createInputTableColumn("Sort Order", new Validation("", "MCU"), 1, true, false, true, 1);
        cols[8] = TableColumnFactory.createCheckBoxColumn("Require\nQty", true, 6);
        cols[9] = TableColumnFactory.createCheckBoxColumn("Yard\nTicket", true, 6);
        cols[10] = TableColumnFactory.createNumberColumn("Pick Size", 0, 0, true, 10);

        table = new EclipseTable(cols);
        table.setHelpID("zoneMaintTable");
        table.addTableInputChangeListener(this);
        table.setEditabilityVerifier(this);

        /* Return the container with a newly scrollable pane */
        return table.getScrollContainer();
    }

    /* (non-Javadoc)
     * @see com.obnedor.ContentPane#initContent()
     */
    public void initContent()
    {
        setLayout(new BorderLayout());

        /* Add in the branch code area, table, and status bar */
        add(createTopPanel(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);

        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add(new JLabel(""), 0.85);
        sbar.add(table.getLineInfoComponent(), 0.15);
        add(sbar, BorderLayout.SOUTH);

        pack();
        setTitle("Warehouse Zone Maintenance");
    }

    private static final String CLASS_NAME =
	  	ZoneMaintenance.class.getName();    
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
