package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * This class lists the suggested P/O's that have one or more products that
 * were converted from the current buy line onto a P/O, so that they can be
 * deleted or re-calculated.
 */
public class MakeSPOConflicts extends ContentPane implements TableRowListener
{

    private static final long serialVersionUID = -3868280866651924774L;
    private EMenu[] menus;
    private EclipseTable table;
    private InputField buyerTxt;
    private InputField buyLineTxt;
    private BranchInputField branchTxt;
    private String buyer, buyLine, branches;
    private EDynArray initialBadSPOs;

    private static final int RESUGG_COL = 0;
    private static final int BUY_LN_COL = 1;
    private static final int TARGET_COL = 2;
    private static final int OCD_COL = 3;
    private static final int LBD_COL = 4;
    private static final int BOP_COL = 5;
    private static final int CRRY_COST_COL = 6;
    private static final int SHORT_COL = 7;
    private static final int LN_BUY$_COL = 8;
    private static final int TOT_BUY_COL = 9;
    private static final String RESUGG_ID = "Resuggest";
    private static final String BUY_LN_ID = "Buy Line";
    private static final String TARGET_ID = "Target";
    private static final String OCD_ID = "OCD";
    private static final String LBD_ID = "LBD";
    private static final String BOP_ID = "#BOP";
    private static final String CRRY_COST_ID = "Carry Cost $";
    private static final String SHORT_ID = "Short $ Amt";
    private static final String LN_BUY$_ID = "Line Buy $ Amt";
    private static final String TOT_BUY_ID = "Total Buy";
    private static final String BAD_SUGS = "Bad Suggested POs";
    private static final String EXIT_ACT = "Exit";
    private static final String VIEW_ACT = "View";
    private static final String BUY_LN_ACT = "Buy Line Maintenance";
    private static final String CAL_ONE_ACT = "Recalc One";
    private static final String DEL_ONE_ACT = "Delete One";
    private static final String SET_ALL_ACT = "Set All";
    private static final String DEL_ALL_ACT = "Delete All";

    private static final String CLASS_NAME = MakeSPOConflicts.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Initial constructor
     * @param brchs String; selected branches from scrolling select list.
     * @param buyLn String; selected buy line id
     * @param badSPOs EDynArray; list of conflicting suggested P/O's
     */
    public MakeSPOConflicts(String brchs, String buyLn, EDynArray badSPOs)
    {

        setBranches(brchs);

        setBuyLine(buyLn);

        // The caller's list is copied so that later changes to it do not alter the fallback used
        // when the table is empty.
        initialBadSPOs = new EDynArray(badSPOs);

        try
        {
            // The subroutine takes four arguments; only the fourth is read back, as the buyer.
            // Argument 2 is passed as the constant 17.
            EclipseSubroutine subr = new EclipseSubroutine("BUYLINE.BR.GET.VAL",
                                                           4);
            subr.setArg(0, getBranches());
            subr.setArg(1, getBuyLine());
            subr.setArg(2, 17);
            subr.call();
            setBuyer(subr.getArg(3));
        } catch (Exception e)
        {
            String msg = "Unable to load Buy Line information.";
            LOGGER.error(msg, e);
        }
    } // end of constructor

    /**
     * Called from the ContentPane.
     * @return true.
     */
    public boolean hasExternalMenus()
    {

        return true;

    } // end of hasExternalMenus method

    /**
     * Called from the ContentPane, for the menus to be added to the window.
     * @return Menus to display.
     */
    public Component[] getExternalMenus()
    {

        // Menus are built once on first request and reused on every later call.
        if (menus == null)
        {
            createMenus();
        }

        return menus;

    } // end of getExternalMenus method

    /**
     * Provides the name for the screen.
     * @return the name of this screen
     */
    public String getTitle()
    {

        return "Suggested P/O Conflicts";
    }

    /**
     * Creates the conflicts table.
     */
    private synchronized void createTable()
    {
        // Any previous table is dropped first, so listeners and popup items are never attached
        // twice to the same instance.
        table = null;

        // The array size must match the ten column index constants; each *_COL value is the
        // position its column is stored at.
        EclipseTableColumn[] cols = new EclipseTableColumn[10];
        cols[RESUGG_COL] = TableColumnFactory.createCheckBoxColumn(RESUGG_ID);
        cols[BUY_LN_COL] = TableColumnFactory.createReadOnlyColumn(BUY_LN_ID,
                                                                   false, 8);
        cols[TARGET_COL] = TableColumnFactory.createReadOnlyColumn(TARGET_ID,
                                                                   false, 8);
        cols[OCD_COL] = TableColumnFactory.createReadOnlyColumn(OCD_ID, false,
                                                                5);
        cols[LBD_COL] = TableColumnFactory.createReadOnlyColumn(LBD_ID, false,
                                                                5);
        cols[BOP_COL] = TableColumnFactory.createReadOnlyColumn(BOP_ID, false,
                                                                5);
        cols[CRRY_COST_COL] = TableColumnFactory.createNumberColumn(CRRY_COST_ID,
                                                                    2, 2,
                                                                    false, 10);
        cols[SHORT_COL] = TableColumnFactory.createNumberColumn(SHORT_ID, 2, 2,
                                                                false, 9);
        cols[LN_BUY$_COL] = TableColumnFactory.createNumberColumn(LN_BUY$_ID, 2,
                                                                  2, false, 9);
        // Total Buy shows no decimals, while the three money columns above show two.
        cols[TOT_BUY_COL] = TableColumnFactory.createNumberColumn(TOT_BUY_ID, 1,
                                                                  0, false, 11);
        
        
        // Rows added later must supply values in this column order, led by the checkbox value.
        table = new EclipseTable(cols, false, true, false);

        table.setName("dataTable");

        table.addTableInputChangeListener(this);

        table.addTableRowListener(this);

        // 4: resize all columns proportionally
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        
        setPopupMenuItems(table);

    } // end of createTable method


    /**
     * Create the menu to be displayed at the top of the window.
     */
    private void createMenus()
    {

        // Create the menus, set the controller of the menu items.
        menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem(EXIT_ACT, 'X', 'X', false, false);
        menus[1] = new EMenu("Line", 'L', this, this);
        menus[1].addItem(
                             VIEW_ACT, 'V', 'V', false, false);
        menus[1].addItem(
                             BUY_LN_ACT, 'B', 'B', false, false);
        menus[1].addItem(
                             CAL_ONE_ACT, 'C', 'C', false, false);
        menus[1].addItem(
                             DEL_ONE_ACT, 'D', 'D', false, false);
        menus[1].addItem(
                             SET_ALL_ACT, 'A', 'A', false, false);
        menus[1].addItem(
                             DEL_ALL_ACT, 'L', 'L', false, false);

    } // end of createMenus method

    /**
     * Creates a panel that displays the current Branch, buy line and buyer. 
     * @return the panel.
     */
    protected InputPanel createInputPanel()
    {
        branchTxt = new BranchInputField("branch box", 10);
        branchTxt.setValue(getBranches());
        branchTxt.setEnabled(false);

        buyLineTxt = new InputField("buy line box");
        buyLineTxt.setValue(getBuyLine());
        buyLineTxt.setEnabled(false);
        buyLineTxt.setPreferredWidth(10);

        buyerTxt = new InputField("buyer box");
        buyerTxt.setValue(getBuyer());
        buyerTxt.setEnabled(false);
        buyerTxt.setPreferredWidth(10);

        InputPanel ip = new InputPanel();
        ip.add("Branch:", branchTxt);
        ip.add("Buy Line:", buyLineTxt);
        ip.add("Buyer:", buyerTxt);

        ip.setLayout(new FlowLayout(FlowLayout.LEADING));

        return ip;
    }

    /**
     * Provide information to the user about the functionality of the
     * screen when it is opened.
     */
    public void frameOpened(EclipseFrameEvent e)
    {
        String msg = "This screen contains a list of suggested P/Os that" 
                        + "\u00fe"
                        + "have one or more product(s) that were converted from" 
                        + "\u00fe"
                        + "the current buyline onto a P/O. The conflicting lines"
                        + "\u00fe"
                        + "must either be deleted or re-calculated";
        
        EclipseOptionPane.showMessageDialog("infoMessage", this, msg);
    }

    /**
     * Sets up the drop down menu. 
     * @param table EclipseTable - the table that will have the popup.
     */
    private void setPopupMenuItems(EclipseTable table)
    {
        EMenu m = new EMenu("Line");
        m.add(createMenuItem(VIEW_ACT));
        m.add(createMenuItem(BUY_LN_ACT));
        m.add(createMenuItem(CAL_ONE_ACT));
        m.add(createMenuItem(DEL_ONE_ACT));
        m.add(createMenuItem(SET_ALL_ACT));
        m.add(createMenuItem(DEL_ALL_ACT));
        m.addSeparator();
        m.add(createMenuItem(EXIT_ACT));

        table.addPopupItem(m);
    }

    /**
     * Creates an emenu item with the given name and triggered from the current
     * pane.  It is a helper to reduce redundant code.
     * @param name name of the menu item.
     * @return a new emenuItem.
     */
    private EMenuItem createMenuItem(String name)
    {
        EMenuItem item = new EMenuItem(name);
        item.setParentPane(this);
        item.addActionListener(this);
        return item;
    }

    /**
     * Create the layout for the screen
     */
    public void initContent()
    {
        buildLayout();

        // On open the table is filled from the initial conflict list, because the table is still
        // empty at this point.
        updateTable(new EDynArray(buildTableData()));

    } // end of initContent method

    /**
     * Lays out the input panel and the table.
     */
    private void buildLayout()
    {
        if (table == null)
        {
            createTable();
        }

        // Existing children are removed so that calling this method again never stacks duplicate
        // panels.
        removeAll();

        setLayout(new BorderLayout());

        add(createInputPanel(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
    }

    /**
     * This method gets all the selected suggested P/Os from the table.
     * @return EDynArray of selected suggested P/Os
     */
    private EDynArray getSelBadSPos()
    {
        EDynArray badSuggs = new EDynArray();
        
        // A row is included only when its Resuggest checkbox reads as true; its record ID comes
        // from the hidden BAD_SUGS data.
        for(int i = 0; i < table.getRowCount(); i++)
        {
            if(Tools.uniBoolean(table.getIDValueAt(i, RESUGG_COL)))
            {
                badSuggs.append(table.getAdditionalData(BAD_SUGS, i));
            }
        }
        
        return badSuggs;
    }
    
    /**
     * This method gets all the suggested P/Os from the table, or the initial
     * list if the table holds none.
     * @return EDynArray of suggested P/Os
     */
    private EDynArray getAllBadSgPOs()
    {
        EDynArray badSuggs = new EDynArray();
        
        // Every row is collected whether checked or not.
        for(int i = 0; i < table.getRowCount(); i++)
        {
            badSuggs.append(table.getAdditionalData(BAD_SUGS, i));
        }
        
        // If no rows hold IDs, for example once every row is deleted, the list passed to the
        // constructor is returned instead.
        return Tools.uniBoolean(badSuggs) ? badSuggs : initialBadSPOs; 
    }

    /**
     * Handles Table row events.
     */
    public void tableRowChanged(TableRowEvent evt)
    {

        // Close the window once a row event of type 1 leaves the table empty.
        if (evt.getType() == 1 && table.getRowCount() < 1)
        {

            closeWindow();
        }

    } // end of tableRowChanged method

    /**
     * Builds the data for the table. 
     * @return String - Emulation data that holds the table data for the grid
     */
    private String buildTableData()
    {
        EclipseSubroutine subr = new EclipseSubroutine("MAKE.SPO.CONF.GET.DATA",
                                                       2);
        subr.setArg(0, getAllBadSgPOs());

        // On failure the error is logged and argument 1 is still returned, so the table may end up
        // empty.
        try
        {
            subr.call();
        } catch (Exception e)
        {
            String msg = "Unable to load Suggested P/O information.";
            LOGGER.error(msg, e);
        }

        return subr.getArg(1);
    }

    /**
     * Adds all the data to the table
     * @param tblData EDynArray - the emulation data to put on the grid.
     */
    private void updateTable(EDynArray tblData)
    {
        for (int row = 0; row < tblData.dcount(); row++)
        {
            // remove shortens only the value list inside this row, so dcount and the row index
            // stay in step.
            String spID = tblData.remove(row + 1, 10).toString();
            table.addRow(new EDynArray('\u00fd' + tblData.toString(row + 1)));
            // The ID is kept as hidden data on the row so the actions can find the record without
            // showing it.
            table.setAdditionalData(BAD_SUGS, spID, row);
        }
    }
    
    /**
     * This method performs all actions from the menu.
     * @param e ActionEvent - the event that was fired.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals(EXIT_ACT))
        {
            closeWindow();
        }
        else if(cmd.equals(VIEW_ACT))
        {
            // The report is built for the selected row's ID; errors are gathered and shown only
            // after the processing dialog returns.
            SPOAuditRunnable r = new SPOAuditRunnable(this,
                                                      table.getAdditionalData(BAD_SUGS, 
                                                                              table.getSelectedRow()).toString(),
                                                                              true, "");
            EclipseOptionPane.showProcessingDialog("printReport", this,
                                                   "Compiling Report ... Please wait.",
                                                   "Report", r);
            String errMsg = r.getError();  
            
            if (! errMsg.equals("") )
                    EclipseOptionPane.showErrorMessage("NoAuditRecord",
                                                       this,
                                                       errMsg);   
        }
        else if(cmd.equals(BUY_LN_ACT))
        {
            BuyLineMaint buyLineMaintenance = new BuyLineMaint(getBuyLine(),
                                                               false);
            EclipseWindowController.showDialog(this, buyLineMaintenance, true);
        }
        else if(cmd.equals(CAL_ONE_ACT))
        {
            // The ID is taken by position from the full list, which is 1-based, rather than from
            // the row's hidden data, and the row is removed after the report dialog closes.
            recalcOne(getAllBadSgPOs().get(table.getSelectedRow() + 1).toString());
            table.deleteRow(table.getSelectedRow());
        }
        else if(cmd.equals(DEL_ONE_ACT))
        {
            // The record is deleted before its row is removed, since the row's hidden data is what
            // supplies the ID.
            deleteSugRec(table.getAdditionalData(BAD_SUGS, 
                                                 table.getSelectedRow()).toString());
            
            table.deleteRow(table.getSelectedRow());
        }
        else if(cmd.equals(SET_ALL_ACT))
        {
            // Every checkbox is set to the state of the selected row's checkbox.
            setAll(Tools.uniBoolean(table.getIDValueAt(table.getSelectedRow(),
                                                       RESUGG_COL)));
        }
        else if(cmd.equals(DEL_ALL_ACT))
        {
            // Everything is unchecked first, so delUnselRecords then deletes every row's record;
            // the close that follows then finds nothing checked to recalculate.
            setAll(false);
            delUnselRecords();
            closeWindow();
        }
    }

    /**
     * This method deletes the suggested P/O records of all rows that are not
     * checked.
     */
    private void delUnselRecords()
    {
        // A copy of the checked IDs is taken once, before the loop, for membership tests.
        EDynArray selSPOs = new EDynArray(getSelBadSPos());
        
        for(int idx = 0; idx < table.getRowCount(); idx++)
        {
            String id = table.getAdditionalData(BAD_SUGS, idx).toString();
            
            if(selSPOs.locate(id, 1) < 0) deleteSugRec(id);
        }
    }
    
    /**
     * This method will delete a selected record from SUGG.PO
     * @param id id of the record to be deleted.
     */
    private void deleteSugRec(String id)
    {
        // Blank or empty IDs are skipped, so no delete is attempted without a key.
        if(Tools.uniBoolean(id))Tools.deleteRecord("SUGG.PO", id);
    }
    
    /**
     * This method opens the suggested P/O report for the given suggested P/O.
     * @param suggPOID String, suggested P/O ID.
     */
    private void recalcOne(String suggPOID)
    {
        // The ID is split on '~': field 2 goes in as the first argument and field 1 as the second.
        // For example "A~B" passes B and then A.
        SuggestedPOReport sugg = new SuggestedPOReport(Tools.field(suggPOID, 
                                                                   Character.valueOf('~'), 2),
                                                       Tools.field(suggPOID, 
                                                                   Character.valueOf('~'), 1));
        
        EclipseWindowController.showDialog(this, sugg, true);       
    }

    /**
     * Sets all or none checkboxes. 
     * @param selection boolean; true to set all to selected, false to unselect
     * all.
     */
    private void setAll(boolean selection)
    {
        for(int row = 0; row < table.getRowCount(); row++)
        {
            // "1" marks a box as checked and an empty string as unchecked, the same values
            // Tools.uniBoolean reads.
            table.setValueAt((selection ? "1" : ""), row, RESUGG_COL);
        }
    }
    
    /**
     * Saves column ordering, widths and other user changes to the screen
     */
    private void recordScreenSettings()
    {
        saveScreenSettings();
        
        table.saveScreenSettings();
    }
    
    /**
     * This method is called prior to closing the window.  It recalculates the
     * checked suggested P/Os, deletes the unchecked ones and saves the screen
     * settings.
     * @return boolean; always true.
     */
    public boolean windowCloseAllowed()
    {
        // The checked list is rebuilt on every pass; each recalculation opens a modal report
        // before the loop goes on.
        for(int row = 0; row < getSelBadSPos().dcount(); row++)
        {
            recalcOne(getSelBadSPos().get(row + 1).toString());
        }
        
        // This runs on every close, so unchecked rows are always deleted, whether the window is
        // closed by Exit, Delete All or the last row being removed.
        delUnselRecords();
        
        recordScreenSettings();
        
        return true;
    }

    /**
     * Gets the current branch.
     * @return String branchTxt - The branch.
     */
    private String getBranches()
    {
        return branches;
    }

    /**
     * Sets the current branch.
     * @param branches String branchTxt - The branch.
     */
    private void setBranches(String branches)
    {
        this.branches = branches;
    }

    /**
     * Gets the current buyer.
     * @return String buyText - The buyer.
     */
    private String getBuyer()
    {
        return buyer;
    }

    /**
     * Sets the current buyer.
     * @param buyer String buyText - The buyer.
     */
    private void setBuyer(String buyer)
    {
        this.buyer = buyer;
    }

    /**
     * Gets the current buy line.
     * @return String buyLineTxt - The buy line.
     */
    private String getBuyLine()
    {
        return buyLine;
    }

    /**
     * Sets the current Buy line.
     * @param buyLine String buyLineTxt - The Buy line.
     */
    private void setBuyLine(String buyLine)
    {
        this.buyLine = buyLine;
    }

}
