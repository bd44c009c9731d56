/*
 * Shows the PASS accounts that match a set of report parameters in a read-only table, and lets the
 * user view, delete or hold them. The constructor only stores the parameters. initContent builds
 * the table and status bar, then calls display, which passes the parameters to
 * EPA.PASS.UTILITY.SELECT and fills the table from the rows it returns. Each row also keeps hidden
 * passId, refNum and branch values as additional data, keyed by zero-based row index. The detail,
 * delete and delete-all actions read these values back by the selected or iterated index. Popup
 * items and File menu items all reach actionPerformed, which dispatches on their command text.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EPAPassQueue extends ContentPane implements ActionListener
{
    /**
     * Assigned in buildList and used by every later step, so buildList must run before
     * createStatusBar, display or any action.
     */
    private EclipseTable table;
    /**
     * One-based parameter list from the caller; display copies its values into the select
     * subroutine's arguments.
     */
    private EDynArray params;

    public EPAPassQueue(EDynArray p_params)
    {
        params=p_params;
    }

    @Override
    public void initContent()
    {
        setLayout(new BorderLayout());
        // buildList must run before createStatusBar, because the status bar takes the table's
        // line-info component and table stays null until buildList assigns it.
        add(buildList(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        setTitle(getTitle());
        // Loads the data last, once the table and status bar are in place.
        display();
    }

    private Container buildList()
    {
        // Column indexes 0 to 7 match display fields 1 to 8 in the order display writes them.
        EclipseTableColumn[] cols = new EclipseTableColumn[8];
        cols[0] = TableColumnFactory.createReadOnlyColumn("PASS Type", false , 12);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Brand", false, 10);
        cols[2]=TableColumnFactory.createReadOnlyColumn("Last Digits", false, 20);
        cols[3]=TableColumnFactory.createReadOnlyColumn("Expire Date",false,15);
        cols[4]=TableColumnFactory.createReadOnlyColumn("Name",false,30);
        cols[5]=TableColumnFactory.createReadOnlyColumn("Date Last Used", false, 15);
        cols[6]=TableColumnFactory.createReadOnlyColumn("PASS GUID", false, 40);
        cols[7]=TableColumnFactory.createReadOnlyColumn("Reference Number", false, 15);

        TableView[] views = new TableView[2];
        // The Default view leaves out the PASS GUID and Reference Number columns (indexes 6 and
        // 7); the Details view shows all eight.
        views[0]=new TableView("Default",new int[] {0,1,2,3,4,5});
        views[1]=new TableView("Details", new int[] {0,1,2,3,4,5,6,7});

        DefaultViewManager commViewManager = new DefaultViewManager(cols, views, this);
        table = new EclipseTable(commViewManager, false);
        // The popup labels double as action commands and must match the strings tested in
        // actionPerformed; Hold appears only on the File menu.
        EMenuItem[]items=new EMenuItem[3];
        items[0]=new EMenuItem("Detail");
        items[0].addActionListener(this);
        items[0].setParentPane(this);
        items[1]=new EMenuItem("Delete");
        items[1].addActionListener(this);
        items[1].setParentPane(this);
        items[2]=new EMenuItem("Delete All");
        items[2].addActionListener(this);
        items[2].setParentPane(this);

        table.setPopupMenuItems(items);
        return table.getScrollContainer();
    }

    private JPanel createStatusBar()
    {
        EclipseStatusBar sbar=new EclipseStatusBar();
        // The empty label gets weight 1.0, so it takes up spare width while the line info keeps
        // 0.25.
        sbar.add(new JLabel(), 10, 1.0);
        sbar.add(table.getLineInfoComponent(), 7, 0.25);
        return sbar;
    }

    private void display()
    {
        try{
            // Argument 4 returns the pass rows as a dynamic array and argument 5 returns an error
            // message, which is empty when there is none.
            EclipseSubroutine sbr = new EclipseSubroutine("EPA.PASS.UTILITY.SELECT",6);
            int pct=params.dcount();
            // Parameter i+1 goes to argument i, for i from 0 up to and including the parameter
            // count.
            for (int i = 0; i <= pct; i++)
            {
                sbr.setArg(i, params.get(i + 1));
            }
            sbr.call();
            String errorMsg=sbr.getArg(5);
            // The error is shown, but loading continues, so any rows returned in argument 4 are
            // still displayed.
            if (!errorMsg.equals(""))
            {
                EclipseOptionPane.showErrorMessage("error", this, errorMsg);
            }
            EDynArray passData=new EDynArray(sbr.getArg(4));
            int dct= passData.dcount();
            EDynArray displayData=new EDynArray();
            // Reorders each row into column order: source fields 1,5,6,7,3,2,4,8 become columns 1
            // to 8, so PASS GUID comes from field 4 and Reference Number from field 8.
            for(int i=1;i<=dct;i++)
            {
                displayData.set(i,1, passData.get(i,1).toString());
                displayData.set(i,2, passData.get(i,5).toString());
                displayData.set(i,3, passData.get(i,6).toString());
                displayData.set(i,4, passData.get(i,7).toString());
                displayData.set(i,5, passData.get(i,3).toString());
                displayData.set(i,6, passData.get(i,2).toString());
                displayData.set(i,7, passData.get(i,4).toString());
                displayData.set(i,8, passData.get(i,8).toString());
                // Rows are one-based but additional data is zero-based, hence i-1; branch comes
                // from source field 12, has no column, and only deleteAll uses it.
                table.setAdditionalData("passId", passData.get(i,4).toString(), i-1);
                table.setAdditionalData("refNum", passData.get(i,8).toString(), i-1);
                table.setAdditionalData("branch", passData.get(i,12).toString(), i-1);
            }
            table.setData(displayData);
            table.requestFocus();
        }
        catch (Exception e) {
            // A failure is only logged, and setData is skipped if the failure happens before it,
            // so the table gets no new data.
            LOGGER.error("Failed to complete call to subroutine EPA.PASS.UTILITY.", e); 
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
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File",  'F');
        // Each item's label is also its action command, which actionPerformed compares by exact
        // text.
        menus[0].addItem("Detail", KeyEvent.VK_E,KeyEvent.VK_E,this);
        menus[0].addSeparator();
        menus[0].addItem("Hold", KeyEvent.VK_H,KeyEvent.VK_H,this);
        menus[0].addSeparator();
        menus[0].addItem("Delete", KeyEvent.VK_L,KeyEvent.VK_L,this);
        menus[0].addItem("Delete All", KeyEvent.VK_A,KeyEvent.VK_A,this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_F9,KeyEvent.VK_F12,this);
        return menus;
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        // A menu label renamed without changing these strings stops working; a command that
        // matches none of them is ignored.
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Detail"))
        {
            detail();
        }
        else if (cmd.equals("Delete"))
        {
            delete();
        }
        else if (cmd.equals("Delete All"))
        {
            deleteAll();
        }
        else if (cmd.equals("Hold"))
        {
            hold();
        }
    }

    private void detail()
    {
        int row=table.getSelectedRow();
        // With no selection the row is negative and nothing happens.
        if(row<0) return;
        String passId=table.getAdditionalData("passId",row).toString();
        String refNum=table.getAdditionalData("refNum", row).toString();
        // Opens a modal detail dialog for the PASS id and reference number stored on the row.
        EclipseWindowController.showDialog(this, new EPAPassDetail(passId, refNum), true);
    }

    private void delete()
    {
        int row=table.getSelectedRow();
        if(row<0) return;
        // The account is deleted only when the user answers YES; any other answer leaves the row
        // in place.
        int ret_val = EclipseOptionPane.showConfirmDialog("verifyDeleteability", this, "Are you sure you want to delete this PASS account?",
        "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
        if(ret_val==EclipseOptionPane.YES_OPTION)
        {
            String passId=table.getAdditionalData("passId",row).toString();
            String refNum=table.getAdditionalData("refNum", row).toString();

            try{
                // Argument 1 is the PASS id, 2 the reference number and 3 a note text; argument 0
                // returns an error message, which is empty on success.
                EclipseSubroutine sbr = new EclipseSubroutine("EPA.DELETE.CARD",4);
                sbr.setArg(1, passId);
                sbr.setArg(2, refNum);
                sbr.setArg(3, "Card " + passId + " deleted from PASS Utility");
                sbr.call();
                String errorMsg=sbr.getArg(0);
                if(!errorMsg.equals(""))
                {
                    EclipseOptionPane.showErrorMessage("error", this, errorMsg);
                }
                else
                {
                    // The row is removed only when no error comes back, which keeps the table in
                    // step with the stored accounts.
                    table.deleteRow(row);
                }
            }
            catch (Exception e)
            {
                LOGGER.error("Failed to complete call to subroutine EPA.DELETE.CARD.", e); 
            }
        }
    }

    private void deleteAll()
    {
        // Counts every row, not just selected ones; with zero rows the lists are empty, zero
        // messages match zero rows, and nothing is removed.
        int rows=table.getRowCount();
        if(rows<0) return;
        int ret_val = EclipseOptionPane.showConfirmDialog("verifyDeleteability", this, "Are you sure you want to delete all PASS accounts in this table?",
        "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
        if(ret_val==EclipseOptionPane.YES_OPTION)
        {
            EDynArray allPassIds=new EDynArray();
            EDynArray allRefNums=new EDynArray();
            EDynArray allAcctBrs=new EDynArray();
            // Builds three one-based lists in table row order, so element k describes table row
            // k-1.
            for(int xx=0;xx<rows;xx++)
            {
                allPassIds.set(xx+1,table.getAdditionalData("passId", xx).toString());
                allRefNums.set(xx+1,table.getAdditionalData("refNum",xx).toString());
                allAcctBrs.set(xx+1,table.getAdditionalData("branch", xx).toString());
            }
            try{
                // Arguments 1, 2 and 5 carry the id, reference and branch lists, and 4 carries the
                // whole table data; argument 0 returns one message per row, empty on success.
                EclipseSubroutine sbr = new EclipseSubroutine("EPA.DELETE.CARD.MULTI",6);
                sbr.setArg(1, allPassIds);
                sbr.setArg(2, allRefNums);
                sbr.setArg(3, "Card deleted from PASS Utility");
                sbr.setArg(4, table.getData());
                sbr.setArg(5, allAcctBrs);
                sbr.call();
                EDynArray errorMsgs=new EDynArray(sbr.getArg(0));
                int errCount=errorMsgs.dcount();
                // If the message count differs from the row count, results can't be matched to
                // rows, so the window closes without removing anything.
                if(errCount!=rows)
                {
                    EclipseOptionPane.showErrorMessage("error", this, "Mismatch error: please re-enter this screen for updated view");
                    closeWindow();
                    return;
                }
                boolean wasError=false;
                // Walk backwards so deleting a row does not shift the indexes still to be visited
                for(int yy=errCount;yy>0;yy--)
                {
                    // Message yy belongs to row yy-1. For example, with 3 rows where only message
                    // 2 is non-empty, rows at indexes 2 and 0 are removed and index 1 remains.
                    if(errorMsgs.get(yy).equals(""))
                    {
                        table.deleteRow(yy-1);
                    }
                    else
                    {
                        if(!wasError) wasError=true;
                    }
                }
                // A single summary is shown after the loop, when the table already holds only the
                // rows that failed.
                if(wasError)EclipseOptionPane.showErrorMessage("error", this, "Not all PASS account could be deleted. The remaining PASS accounts had errors.\nPlease try to delete them individually to see their errors\nor see the hold file for more details");
            }
            catch (Exception e)
            {
                LOGGER.error("Failed to complete call to subroutine EPA.DELETE.CARD.", e); 
            }
        }
    }

    /**
     * Sends the window title in argument 0 and the whole table data in argument 2; nothing is read
     * back from the call.
     */
    public void hold()
    {
        EclipseSubroutine sbr = new EclipseSubroutine("EPA.PASS.ACC.UTILITY.HOLD",4);
        sbr.setArg(0, getTitle());
        sbr.setArg(2, table.getData());

        try
        {
            // A SessionException is only logged, so the user sees no message.
            sbr.call();
        }
        catch (SessionException e)
        {
            LOGGER.error("Failed to complete call to subroutine EPA.PASS.ACC.UTILITY.HOLD ", e);
        }
    }

    @Override
    public String getTitle()
    {
        // Used as the window title in initContent and as argument 0 of the hold call.
        return "EPA PASS Accounts";
    }

    private static final Logger LOGGER = Logger.getLogger(EPAPassQueue.class);
}
