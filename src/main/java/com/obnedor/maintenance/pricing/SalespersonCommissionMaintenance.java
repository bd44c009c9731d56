package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;

/**
 *         Class SalespersonCommissionMaintenance provides the ability to edit salespeople information. SalespersonCommissionMaintenance makes calls to
 *         COMMS.MAINT.GET.DRAW.AMTS to populate information salespeople's commission settings. When changes are saved, a call is made to
 *         COMMS.MAINT.SET.DRAW.AMTS to save the data.
 */
public class SalespersonCommissionMaintenance extends ContentPane
{

    // local variables used for GUI construction
    private EclipseTableColumn[] cols;
    private EclipseTable table;
    private EMenu[] menu;
    private EclipseStatusBar status_bar;
    private EDynArray commsInfoIn;

    /**
     * Handles the action events for most items on the menu panel.
     * 
     * @param event
     *            the event being handled.
     */
    @Override
    public void actionPerformed (ActionEvent event)
    {
        String cmd = event.getActionCommand();
        if (cmd.equals("Exit"))
            super.closeWindow();
        else if (cmd.equals("Save"))
            saveData();
    }

    /**
     * Retrieves the File menu for this notepad.
     * 
     * @return 1 menu
     */
    @Override
    public Component[] getExternalMenus ()
    {
        menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].setParentPane(this);
        menu[0].addItem("Save", 'S', 0, this, true, false);
        menu[0].addSeparator();
        menu[0].addExitItem(this);

        return menu;
    }

    /**
     * Retrieves string representation of the title for this notepad.
     * @return the title
     */
    @Override
    public String getTitle ()
    {
        return "Commission Draw Maintenance";
    }

    /**
     * Accessor method informing the caller that this notepad has external menus.
     * 
     * @return true
     */
    @Override
    public boolean hasExternalMenus ()
    {
        return true;
    }

    /**
     * The abstract method, initContent, initializes the contents of this notepad.
     */
    @Override
    public void initContent ()
    {
        setLayout(new BorderLayout());
        createTable();
        FilterFieldContainer filterFieldContainer = table.getFilterFieldContainerForColumn(0);
        add(filterFieldContainer.getPanel(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        changed = false;
        // Must run after createTable, which reads edit_ok to decide which columns can be edited.
        setViewOnly(!edit_ok);
    }

    /**
     * Event handler.
     * @param e the table input change event
     */
    @Override
    public void inputValueChanged (TableInputChangeEvent e)
    {
    	int row = e.getRow();

    	// Only a real change counts; re-entering the same value does not mark the pane as changed
    	// or queue the row.
    	if (!e.getOldID().equals(e.getNewID()))
        {
            EDynArray commInfo = table.getData().get(row+1);
            // Edited rows are kept by user ID, so editing the same salesperson again replaces the
            // earlier entry and each user is saved once.
            hashCommsInfo.put(commInfo.get(1, 1).toString(), commInfo);
            EDynArray filterData = table.getData();
            // merge changes into the table data
            for (int i = 1; i <= filterData.dcount(); i++)
            {
                // Finds the same user in the table data by user ID and writes the edited row back,
                // so the data and the saved copy agree.
                if (Tools.locate(commInfo.get(1, 1), Tools.raise(filterData.get(i)), 1) > 0)
                {
                    filterData.set(i, commInfo);
                    break;
                }
            }
            changed = true;
        }
    }

    /**
     * Accessor method asking if this panel should be displayed based on the user's access rights.
     * 
     * @return boolean <code>true</code> if the user has rights to view this pane(or security is turned off), else <code>false</code>.
     */
    @Override
    public boolean shouldShowPane (ContentPane parent)
    {
    	// Edit rights also grant viewing; without either key the pane is not shown.
    	edit_ok = Authorization.checkKey("COMM.MAINT.EDIT");

        if (!edit_ok && !Authorization.checkKey("COMM.MAINT.VIEW"))
        {
            EclipseOptionPane.showErrorMessage("shouldShowPane", parent, "You do not have authorization to view " + getTitle() + ".", getTitle());
            return false;
        }
        return true;
    }

    /**
     * Window close, but first validate that all data has been saved.
     * 
     * @return boolean whether the Window can be closed or not.
     */
    @Override
    public boolean windowCloseAllowed ()
    {
        boolean result = true;

        if (changed)
        {
            // Return codes 0 cancel, 1 discard and 6 save; any other code leaves result true
            // without clearing changed.
            switch (EclipseOptionPane.showSaveDialog("SalesCommSave", this))
            {
            case 0:  // Cancel
                result = false;
                break;
            case 1:  // this is Discard Changes
                result = true;
                changed = false;
                break;
            case 6:  // Save
                saveData();
                // The window is allowed to close only if the save succeeded for every user.
                result = !changed;
                break;
            default:
                break;
            }
        }

        return result;
    }
    
    /**
     * Creates and returns the EclipseStatusBar used by this table.
     * @return the status bar
     */
    protected EclipseStatusBar createStatusBar ()
    {
        status_bar = new EclipseStatusBar();
        status_bar.add("", new JLabel(), 12, 1.0);
        status_bar.add("", getViewOnlyLabel(), 7, 0.0);
        return status_bar;
    }

    /**
     * createTable creates the main table used by this panel.  Called from initContent()
     */
    private void createTable()
    {
        cols = new EclipseTableColumn[5];
        cols[0] = TableColumnFactory.createReadOnlyColumn("User ID", false);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Name", false, 30);
        cols[2] = TableColumnFactory.createInputTableColumn("Payroll ID#", null, 10, true, false, edit_ok);
        cols[3] = TableColumnFactory.createNumberColumn("Next Draw Amt", 10, 2, 2, edit_ok, -1);
        cols[4] = TableColumnFactory.createCheckBoxColumn("Carryover Negative Draw", edit_ok);

        table = new EclipseTable(cols, false);

        table.addTableInputChangeListener(this);
        table.setHelpID("commissionTable");

        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("COMMS.MAINT.GET.DRAW.AMTS", 1);
            subr.call();
            commsInfoIn = new EDynArray(subr.getArg(0));
            // If the call fails the table stays empty and the error is only logged.
            table.setData(commsInfoIn);
        }
        catch (Exception e)
        {
        	LOGGER.error("Failed to complete call to subroutine COMMS.MAINT.GET.DRAW.AMTS.", e);
        }
    }

    /**
     * Saves changed data to the host.
     */
    private void saveData ()
     {
    	// Nothing is sent unless an edit was recorded since the last successful save.
    	if (!changed)
    		return;
    	try
        {
            EDynArray commsInfoOut = new EDynArray();
            EDynArray temp = null;
            Enumeration<EDynArray> enumeration = hashCommsInfo.elements();
            while (enumeration.hasMoreElements())
            {
                temp = enumeration.nextElement();
                String item = temp.get(1, 1).toString();  // element 1 is user id
                // Each user becomes one attribute: user ID, payroll ID, draw amount and carryover
                // flag, joined by value marks.
                item += "\u00fd" + temp.get(1, 3, 1).toString();  // element 3 is payroll id
                item += "\u00fd" + temp.get(1, 4, 1).toString();  // element 4 is draw amount
                item += "\u00fd" + temp.get(1, 5, 1).toString();  // element 5 is carry-over negative draw
                // Hashtable order is not defined, so the host gets rows in any order.
                commsInfoOut.insert(-1,item);
            }

            EclipseSubroutine subr = new EclipseSubroutine("COMMS.MAINT.SET.DRAW.AMTS", 2);
            subr.setArg(0, commsInfoOut);

            subr.call();
            String lockedIDs = subr.getArg(1);

            // On a partial lock, the queued edits and the changed flag are kept, so a later save
            // resends every row, including the ones that succeeded.
            if (!lockedIDs.equals(""))
            {
                EclipseOptionPane.showErrorMessage("saveData", this, "There were salespersons that could not be updated because\nthey were updated by another user");
            }
            else
            {
                hashCommsInfo.clear();
                changed = false;
            }
        }
        catch (Exception e)
        {
        	LOGGER.error("Failed to complete call to subroutine COMMS.MAINT.SET.DRAW.AMTS", e);
        	EclipseOptionPane.showErrorMessage("saveData", this, "The commission changes could not be saved.");
        }
    }

    private Hashtable<String, EDynArray> hashCommsInfo = new Hashtable<String, EDynArray>();
    private boolean changed;
    private boolean edit_ok;

    private static final Logger LOGGER = Logger.getLogger(ContentPane.class);
}
