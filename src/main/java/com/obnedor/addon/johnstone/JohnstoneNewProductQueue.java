/*
 * Editor for the queue of new Johnstone products waiting to be matched to local products. When the
 * frame opens, the snapshot arrays are reset and update starts a SearchItemDialog search, which
 * calls itemFound once per queue line. itemFound adds the row to the table and records its
 * original part numbers and flags. The user can set the mutually exclusive CN and JP flags, pick a
 * product through the description column, or delete lines, and every accepted change sets
 * changeFlag. save sends the current columns, the original snapshots and the deleted part numbers
 * to JS.NEWPN.QUEUE.PUT; it runs on Hold, or on Exit or window close after the user confirms.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.queues.AOCInput;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;

public class JohnstoneNewProductQueue extends AbstractReportPane implements ActionListener, InputChangeListener,
        SearchListener {
    
    private static final long serialVersionUID = 1L;
    
    protected EclipseTable table;
    /**
     * Set by every accepted edit, deletion or bulk selection; cleared after a save or after the
     * user declines to save.
     */
    protected Boolean changeFlag = false;
    protected EDynArray ojpns; // original johnstone product numbers from table
    protected EDynArray oepns; // original eclipse product numbers from table
    protected EDynArray ocns; // original CN flags from table
    protected EDynArray ojps; // original JP flags from table
    protected EDynArray deljpns; // deleted JS products from the table
    protected SearchItemDialog search_dialog;
    protected TableSortDescriptor last_sort;
    protected String active_inst = "";
    protected boolean lchnged = false;
    private WidgetParameters params;
    protected EMenu menus[];
    private DefaultViewManager viewManager;
    
    /**
     * Table column indexes. Column 0 is an unlabelled column, and each search row holds a column's
     * value at index plus one.
     */
    private static final int JPN_COL = 1;
    private static final int EPN_COL = 2;
    private static final int JS_DESC_COL = 3;
    private static final int CN_COL = 4;
    private static final int JP_COL = 5;
    private static final int EPN_DESC_COL = 6;
    private static final int PRICE_LINE_COL = 7;
    private static final int AOC_COL = 8;

    public JohnstoneNewProductQueue() {
        super();
        setTitle("Johnstone New Product Queue");
    }
    
    public JohnstoneNewProductQueue(WidgetParameters param) {
        super();
        setTitle("Johnstone New Product Queue");
        this.params = param;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    protected String getReportTitle() {
        return "";
    }

    @Override
    protected JMenu[] createAdditionalMenus() {
        // Menu items fire their labels as action commands, and actionPerformed matches those
        // labels.
        menus = new EMenu[2];
        
        menus[0] = new EMenu("Edit", 'E', this, this);
        menus[0].addItem("Edit Product", KeyEvent.VK_P, 0, this);
        menus[0].addItem("Delete Line", KeyEvent.VK_D, 0, this);
        menus[0].addItem("Select All CN Lines", KeyEvent.VK_A, 0, this);
        menus[0].addItem("Unselect All CN Lines", KeyEvent.VK_U, 0, this);
        menus[0].addItem("Select CN Lines by AOC", KeyEvent.VK_O, 0, this);

        menus[1] = new EMenu("View", 'V', this, this);
        
        // Relies on viewManager, which createTable sets when buildComponents builds the table.
        JMenu changeView = viewManager.getViewMenu("Change View");
        changeView.setMnemonic('C');
        menus[1].add(changeView);

        return menus;
    }

    /**
     * Build the table and status bar
     */
    @Override
    protected void buildComponents() {
        table = createTable();
        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    @Override
    protected EDynArray getParameterList() {
        return new EDynArray();
    }

    @Override
    protected String getPhantomRoutine() {
        return "JS.PHR.PROD.NEW";
    }

    @Override
    public void reportFrameOpened(EclipseFrameEvent e) {
        // Snapshots start empty before each load, so itemFound fills them from position 1 in table
        // order.
        deljpns = new EDynArray("");
        ojpns = new EDynArray("");
        oepns = new EDynArray("");
        ocns = new EDynArray("");
        ojps = new EDynArray("");
        update();
    }

    /**
     * Create the EclipseTable
     * 
     */
    protected EclipseTable createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[9];
        
        cols[0]  =   TableColumnFactory.createReadOnlyColumn("", false, 5);
        cols[JPN_COL] =   TableColumnFactory.createReadOnlyColumn("Corp PN", false, 5);
        cols[EPN_COL] =   TableColumnFactory.createReadOnlyColumn("EPN", false, 5);
        cols[JS_DESC_COL] =   TableColumnFactory.createReadOnlyColumn("Johnstone Description", false, 40);
        // Checkbox columns store "1" when checked, and the CN/JP exclusivity checks compare
        // against that value.
        cols[CN_COL] =   TableColumnFactory.createCheckBoxColumn("CN", true);
        cols[JP_COL] =   TableColumnFactory.createCheckBoxColumn("JP", true);
        cols[JP_COL].setIdentifier("JP_COLUMN");
        // Editing this column picks a product; inputValueChanged copies the chosen ID into the EPN
        // column, which save sends.
        cols[EPN_DESC_COL] =   TableColumnFactory.createInputTableColumn("Product Description",
                new ProductValidation(), 30, true, false, true, 40);
        cols[PRICE_LINE_COL] =   TableColumnFactory.createReadOnlyColumn("Price Line", false, 30);
        cols[AOC_COL] =   TableColumnFactory.createReadOnlyColumn("AOC", false, 40);
        
        TableView[] views = new TableView[2];
        
        // Both views show the flags, Corp PN and Johnstone description; they differ only in the
        // last column, product description or AOC with price line.
        views[0] = new TableView("Product Description", new int[] {CN_COL, JP_COL, JPN_COL, JS_DESC_COL,
                EPN_DESC_COL});
                
        views[1] = new TableView("AOC Price Line", new int[] {CN_COL, JP_COL, JPN_COL, JS_DESC_COL, AOC_COL});
        
        viewManager = new DefaultViewManager(cols, views, this);
        
        table = new EclipseTable(viewManager, false);
        table.addTableInputChangeListener(this);
       
        // The popup item sends the same "Delete Line" command as the Edit menu, so both reach
        // deleteLine.
        table.addPopupItem("Delete Line", this, false);

        return table;
    }
    
    @Override
    public String getHoldActionDescription() {
        return "Process and Hold";
    }
    
    @Override
    public String getHoldActionToolTip() {
        return "Process the data and send to Hold file";
    }
    
    @Override
    public ImageIcon getHoldActionIcon() {
        return ImageLoader.getImageIcon("play16.gif");
    }
    
    @Override
    public boolean hasPrintAbility() {
        return false;
    }
    
    @Override
    public boolean hasHoldAbility() {
        return true;
    }

    /**
     * Create the status bar
     * 
     */
    protected EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();

        bar.add(new JLabel(), 1d);
        bar.add(table.getLineInfoComponent(), 8, 0d);
        

        return (bar);
    }

    protected void setAllMenusEnabled(boolean enabled) {
    }

    private void update() {
        // The table is emptied before the search so rows from an earlier load do not mix with the
        // new results.
        table.setData(new EDynArray(""));

        try {
            search_dialog = new SearchItemDialog(this, "Johnstone New Product Queue Search", "Selecting items ....", 30);
            search_dialog.addSearchListener(this);
            search_dialog.enableUDBackloading(table);
            table.clearTable();
            // The select and filter steps both receive the same passed data, whose first attribute
            // is active_inst.
            search_dialog.startSearch("QUEUE.SELECT.JS.NEWPN", getPassedData(), "QUEUE.FILTER.JS.NEWPN", getPassedData(),
                    "", "");
        } catch (Exception e) {
            String msg = "Error encountered while calling QUEUE.SELECT.JS.NEWPN.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    protected EDynArray getPassedData() {
        EDynArray e = new EDynArray();

        e.set(1, "");
        e.set(1, this.active_inst);

        return (e);
    }
    
    public void preFileMenuAction(MenuAction action) {
        // Hold saves only when there are pending edits; otherwise the save subroutine is not
        // called.
        if (action == MenuAction.HOLD) {
            if (this.changeFlag) {
                save();
                changeFlag = false;
            }
        }
        
        // On Exit with pending edits, the user is asked; the flag is cleared even on No, so those
        // table edits are dropped without a save.
        if (action == MenuAction.EXIT) {
            if (this.changeFlag) {
                int op = EclipseOptionPane.showSaveDialog("save_changes", this);

                if (op == EclipseOptionPane.YES_OPTION) {
                    save();
                    changeFlag = false;
                } else {
                    changeFlag = false; // wipe changes
                }
            }
        }
    }

    /**
     * Closing is never blocked: with pending edits the user is asked whether to save, and the
     * window closes either way.
     */
    public boolean windowCloseAllowed() {
        if (this.changeFlag) {
            int op = EclipseOptionPane.showSaveDialog("save_changes", this);

            if (op == EclipseOptionPane.YES_OPTION) {
                save();
            }

            changeFlag = false;
        }

        return (true);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd;

        cmd = evt.getActionCommand();

        // Commands are the menu and popup labels; an unmatched command does nothing.
        if (cmd.equals("Edit Product")) 
        {
            editProduct();
        } 
        else if (cmd.equals("Delete Line"))
        {
            deleteLine();
        } 
        else if (cmd.equals("Select All CN Lines")) 
        {
            selAllLines();
        } 
        else if (cmd.equals("Unselect All CN Lines")) 
        {
            uselAllLines();
        } 
        else if (cmd.equals("Exit")) 
        {
            closeWindow();
        } 
        else if (cmd.equals("Select CN Lines by AOC")) 
        {
            aocSelLines();
        }
    }

    /**
     * Save the queue data
     * 
     */
    private void save() {
        EDynArray jpns = new EDynArray();
        EDynArray epns = new EDynArray();
        EDynArray cns = new EDynArray();
        EDynArray jps = new EDynArray();
        int rows = table.getRowCount();
        int attb = 0;

        // attb runs from 1, so table row 0 goes to position 1, lining the current values up with
        // the 1-based snapshots built in itemFound.
        for (int row = 0; row < rows; row++) {
            attb = attb + 1;
            jpns.set(attb, table.getIDValueAt(row, JPN_COL));
            epns.set(attb, table.getIDValueAt(row, EPN_COL));
            cns.set(attb, table.getIDValueAt(row, CN_COL));
            jps.set(attb, table.getIDValueAt(row, JP_COL));
        }

        EclipseSubroutine subr;
        subr = new EclipseSubroutine("JS.NEWPN.QUEUE.PUT", 10);
        subr.setArg(0, jpns);
        subr.setArg(1, epns);
        subr.setArg(2, cns);
        subr.setArg(3, jps);
        // Argument 4 is the row count; arguments 5 to 8 are the original values and argument 9 the
        // deleted part numbers.
        subr.setArg(4, rows);
        subr.setArg(5, ojpns);
        subr.setArg(6, oepns);
        subr.setArg(7, ocns);
        subr.setArg(8, ojps);
        subr.setArg(9, deljpns);

        try {
            subr.call();
        } catch (Exception ex) {
            String msg = "Error encountered while calling JS.NEWPN.QUEUE.PUT!";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        int row;
        String cn;
        String jp;
        String msg;

        // Edits that leave the ID unchanged return early, so they neither trigger the checks nor
        // set changeFlag.
        if (e.getOldID().equals(e.getNewID())) {
            return;
        }

        row = e.getRow();

        if (e.getColumn() == CN_COL) {
            jp = table.getIDValueAt(row, JP_COL);

            // CN and JP cannot both be checked: a new CN tick on a JP row is cleared, and the
            // method returns before changeFlag is set.
            if (jp.equals("1")) {

                if (e.getNewID().equals("1")) {
                    msg = "Cannot have both CN & JP checked.";
                    EclipseOptionPane.showErrorMessage("flag_error", this, msg);
                    table.setIDValueAt("", row, CN_COL, false);
                    return;
                }
            }
        } else if (e.getColumn() == JP_COL) {
            cn = table.getIDValueAt(row, CN_COL);

            // The mirror check: a JP tick on a row that already has CN is cleared the same way.
            if (cn.equals("1")) {

                if (e.getNewID().equals("1")) {
                    msg = "Cannot have both CN & JP checked.";
                    EclipseOptionPane.showErrorMessage("flag_error", this, msg);
                    table.setIDValueAt("", row, JP_COL, false);
                    return;
                }
            }

            // The JP tick is kept but only warned about when no product has been chosen yet;
            // changeFlag is still set below.
            if (table.getIDValueAt(row, EPN_COL).equals("")) {
                msg = "Warning - must enter product or this setting will NOT be saved.";
                EclipseOptionPane.showErrorMessage("product_number_warning", this, msg);
            }
        } else if (e.getColumn() == EPN_DESC_COL) {
            // The chosen product ID is copied into the hidden EPN column so that save and
            // editProduct see it.
            String pn = new EDynArray(e.getNewID()).toString();
            table.setIDValueAt(pn, row, EPN_COL, false);
        }

        changeFlag = true;
    }

    /**
     * Search finished notification
     * 
     */
    @Override
    public void searchEnded(Object source) {
        // set saved sort
        if (table.getRowCount() > 0) {
            // The saved sort is applied only after the search ends, so it covers every row, and
            // then the first cell takes focus.
            if (table.hasSavedSort())
                table.setSavedTableSort();

            table.selectCellAt(0, 0);
            table.requestFocus();
        }
    }

    @Override
    public void itemFound(Object source, String id, String data) {
        // row values are 1-based, one position after the matching table column
        EDynArray temp = new EDynArray(id);
        // With CN_COL at 4, for example, the CN flag is read from value 5 of the search row.
        String cn = temp.toString(1, CN_COL + 1);
        String jp = temp.toString(1, JP_COL + 1);
        String pline = temp.toString(1, PRICE_LINE_COL + 1);
        String aoc = temp.toString(1, AOC_COL + 1);
        String jpn = temp.toString(1, JPN_COL + 1);
        String epn = temp.toString(1, EPN_COL + 1);

        int row = table.getRowCount();

        // Any non-empty flag becomes true so the checkbox shows checked, while the snapshot keeps
        // the original string.
        if (!cn.equals("")) {
            temp.set(1, CN_COL + 1, true);
        }

        if (!jp.equals("")) {
            temp.set(1, JP_COL + 1, true);
        }
        
        // The AOC column shows the AOC followed by a space and the price line; aocSelLines
        // recovers the AOC as the first space-separated field.
        temp.set(1, AOC_COL + 1, aoc + " " + pline);

        table.addRow(temp);
        
        // Snapshots are indexed by the row count taken before addRow plus one, so the first row
        // lands at position 1, matching the positions sent by save.
        ojpns.set(row + 1, jpn);
        oepns.set(row + 1, epn);
        ocns.set(row + 1, cn);
        ojps.set(row + 1, jp);
        
        
    }

    /**
     * Edit product
     * 
     */
    private void editProduct() 
    {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        
        // The EPN cell is parsed as a dynamic array, and its first value is the product opened in
        // product maintenance.
        EDynArray epn = new EDynArray(table.getDisplayValueAt(row, EPN_COL).toString());

        ProductMaint productMaint = new ProductMaint(epn.get(1,1,1).toString());
        EclipseWindowController.createWindow(this, productMaint);
    }

    /**
     * Delete line
     * 
     */
    private void deleteLine() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        String jpn = table.getDisplayValueAt(row, JPN_COL).toString();

        // The Johnstone part number is recorded before the row is removed so that save can report
        // the deletion; the snapshot arrays are left as they are.
        deljpns.append(jpn);
        table.deleteRow(row);
        changeFlag = true;
    }

    private void selAllLines() {
        int rows = table.getRowCount();
        String cn;
        String jpc;

        for (int row = 0; row < rows; row++) {
            cn = table.getIDValueAt(row, CN_COL);
            jpc = table.getIDValueAt(row, JP_COL);

            // Only rows with neither flag set are ticked, which keeps CN and JP exclusive and sets
            // changeFlag only when a row actually changes.
            if (!jpc.equals("1") && !cn.equals("1")) {
                table.setIDValueAt("1", row, CN_COL, false);
                changeFlag = true;
            }
        }
    }

    private void uselAllLines() {
        int rows = table.getRowCount();
        String cn;

        for (int row = 0; row < rows; row++) {
            cn = table.getIDValueAt(row, CN_COL);

            if (cn.equals("1")) {
                // Unselecting writes "0" and marks a change only for rows that were checked.
                table.setIDValueAt("0", row, CN_COL, false);
                changeFlag = true;
            }
        }
    }

    private void aocSelLines() {
        int rows = table.getRowCount();
        String cn;
        String jpc;

        String aocval;
        String aocvalz;
        String aocvalx;
        EDynArray valAocs = new EDynArray();
        EDynArray selct_data = new EDynArray();
        int pos = 0;
        
        for (int row = 0; row < rows; row++) {
            aocvalx = table.getIDValueAt(row, AOC_COL);
            
            if ( !aocvalx.equals("")) {
                // The AOC code is the first space-separated field of the combined AOC and
                // price-line value.
                aocval = Tools.field(aocvalx , " ", 1);
                // A negative result means the code is not yet in the list, and it is inserted at
                // position abs(pos), so each distinct code is added once.
                pos = Tools.locate(aocval, valAocs, 1, 1, "AL");
                
                if (pos < 0) {
                    valAocs.insert(1, Math.abs(pos), aocval);
                }
            }
        }
        
        if (valAocs.dcount(1, 1) > 0) { 

        }
        
        // The dialog lists the distinct codes, and rows are changed only when it returns "OK".
        AOCInput aocinput = new AOCInput(valAocs);
        String dialogrtn = EclipseWindowController.showDialog(this, aocinput, true);
        
        if (dialogrtn.equals("OK") ) 
        {
            selct_data = aocinput.getSelectionCriteria();
            
            if (selct_data.dcount(2, 1) > 0) {

            }
            
            for (int row = 0; row < rows; row++) {
                aocvalx = table.getIDValueAt(row, AOC_COL);

                if ( !aocvalx.equals("")) {
                    aocvalz = Tools.field(aocvalx, " ", 1);
                    pos = 0;
                    // Selected codes are looked up in attribute 2 of the selection criteria; a
                    // positive position means this row's code was chosen.
                    pos = Tools.locate(aocvalz, selct_data, 2, 1);
                    
                    if (pos > 0 ) {
                        cn = table.getIDValueAt(row, CN_COL);
                        jpc = table.getIDValueAt(row, JP_COL);
                        
                        // The same exclusivity rule as selAllLines: rows with CN or JP already set
                        // are left alone.
                        if (!jpc.equals("1") && !cn.equals("1")) {
                            table.setIDValueAt("1", row, CN_COL, false);
                            changeFlag = true;
                        }
                    }
                }
            }

        }

    }

    private static final String CLASS_NAME = JohnstoneNewProductQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
