package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Window that lists the products in one batch temp file, lets the user add products by number and
 * remove rows, and writes the changes back when the frame closes.
 */
public class PDWFileBatchItems extends ContentPane implements TableRowListener, TableInputChangeListener {

    private EclipseTable table;  // the table displaying the product, descriptions
    private String tempFileName;  // name of the temp file extract
    private String priceLines;
    private EDynArray productList;
    private EDynArray deletedList;

    private static final long serialVersionUID = 1L;
    public static final Logger LOGGER = Logger.getLogger(PDWFileBatchItems.class);

    /**
     * The file name is the key for both the load and the save subroutine calls. The price lines
     * are only carried through to the save call.
     */
    public PDWFileBatchItems(String fileName, String PriceLines) {
        this.tempFileName = fileName;
        this.priceLines = PriceLines;
    }

    /** Initialize the content inside the window
     * 
     * @see com.obnedor.ContentPane#initContent()
     */
    @Override
    public void initContent() {
        setTitle("PDW Batch Update Items");
        // Both lists are recreated here rather than at declaration, so every open of the pane
        // starts with nothing recorded as deleted.
        deletedList = new EDynArray();
        productList = new EDynArray();
        setLayout(new BorderLayout());
        add(buildTable(), BorderLayout.CENTER);
    }

    /** Build the EclipseTable displaying the products
     * @return the component to display
     */
    private Component buildTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Product Number", false, 15);
        cols[1] = TableColumnFactory.createReadOnlyColumn("PDW ID", false, 15);
        // Only the Description column accepts input. A typed product ID is checked against the
        // product validation before inputValueChanged sees it.
        cols[2] = TableColumnFactory.createInputTableColumn("Description",
                new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1"), -1, false, false, true, 30);
        table = new EclipseTable(cols, true, true, true, false, true);
                                                                    // sortable, searchable, selectable, performance improvement,
                                                                    // editable
        table.addTableRowListener(this);  // when rows are inserted this will be called
        table.setEnterToTabMap();  // ok to use enter key
        table.setEditable(true);  // to allow editing on the input column
        table.addTableInputChangeListener(this); // so input fields can be handled

        // Initialize the data
        readTableData();

        // Put the table in a panel with the status bar
        JPanel outPanel = new JPanel(new BorderLayout());
        outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        outPanel.add(createStatusBar(), BorderLayout.SOUTH);
        return outPanel;
    }

    /**
     * Argument 0 is the temp file, argument 1 returns the product list, argument 3 returns the
     * table rows, and argument 4 returns an error message. A message in argument 4 closes the
     * window without loading any rows.
     */
    private void readTableData() {
        EclipseSubroutine sub = new EclipseSubroutine("EPDW.BATCH.UPD.ITEMS.GET", 5);
        sub.setArg(0, tempFileName);
        try {
            sub.call();
            if (sub.getArg(4).isEmpty()) {
                productList = new EDynArray(sub.getArg(1));
                table.setData(new EDynArray(sub.getArg(3)));
                // Runs after setData so the snapshot holds the product numbers exactly as loaded.
                // The save call sends this list as the before-image.
                setOriginalPNList();
            } else {
                EclipseOptionPane.showErrorMessage("error", this, sub.getArg(4));
                closeWindow(false);
            }
        } catch (Exception ex) {
            // On an exception the table stays empty, so frameOpened reports "No Data Found" and
            // closes the window.
            LOGGER.error("Failed to complete call to subroutine EPDW.BATCH.UPD.ITEMS.GET.", ex);
        }
    }

    /**
     * Invoked when a product is entered
     * 
     * @param e the TableInputChangeEvent that stores information on what is changing
     * 
     * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        // Argument 0 is the new product ID and argument 1 returns its PDW ID. An empty PDW ID
        // means the product is not synced.
        EclipseSubroutine sub = new EclipseSubroutine("PDW.GET.PDW.ID", 2);
        sub.setArg(0, e.getNewID());
        // A product can appear only once in the batch. A duplicate row is deleted before the
        // message is shown.
        if (!IsProductOnList(e.getNewID())) {
            try {
                sub.call();
                if (sub.getArg(1).isEmpty()) {
                    // No PDW ID means the product is not synced to the PDW
                    EclipseOptionPane.showErrorMessage("error", this,
                            "This Item is not Synced to the PDW: " + e.getNewID());
                    table.deleteRow(e.getRow());
                } else {
                    // Store the PDW ID and the product number in the row
                    table.setData(table.getData().set(e.getRow() + 1, 2, sub.getArg(1)));
                    table.setData(table.getData().set(e.getRow() + 1, 1, e.getNewID()));
                    edited = true;
                }
            } catch (Exception ex) {
                LOGGER.error("Failed to complete call to subroutine PDW.GET.PDW.ID.", ex);
            }
        } else {
            table.deleteRow(e.getRow());
            EclipseOptionPane.showErrorMessage("error", this, e.getNewID() + " is already in the list");
        }
    }

    /**
     * The loop runs from 1 while i is below dcount(), so the last data row is never compared. With
     * three rows, i takes only the values 1 and 2.
     */
    private boolean IsProductOnList(String pn) {
        EDynArray tableData = table.getData();
        for (int i = 1; i < tableData.dcount(); i++) {
            if (tableData.equals(i, 1, pn))
                return true;
        }
        return false;
    }

    /**
     * Handles menu item clicks
     * 
     * @param ev - the ActionEvent with the ActionListener that was clicked and the command to call
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        // Clear All hands the whole loaded product list to deletedList; the two fields end up
        // referring to the same array. edited is set so the empty table is still saved on close.
        if (cmd.equals("Clear All")) {
            edited = true;
            table.clearTable();
            deletedList = productList;
        } else if (cmd.equals("Product Maint")) {
            if (table.getRowCount() == 0)
                return;
            // The product number comes from column 0 of the selected row. A blank row opens
            // nothing.
            String pn = table.getIDValueAt(table.getSelectedRow(), 0);
            if (pn.isEmpty())
                return;
            ProductMaint productMaint = new ProductMaint(pn);
            EclipseWindowController.createWindow(this, productMaint);
        } else if (cmd.equals("PDW Data Viewer")) {
            if (table.getRowCount() == 0)
                return;
            String pn = table.getIDValueAt(table.getSelectedRow(), 0);
            String pdw_id = table.getIDValueAt(table.getSelectedRow(), 1);
            // Only the PDW ID is tested. A row without a PDW ID cannot open the viewer even when a
            // product number is present.
            if (pdw_id.isEmpty())
                return;
            PDWDataViewer pdwViewer = new PDWDataViewer(pn, pdw_id, true);
            EclipseWindowController.createWindow(this, pdwViewer);
        } else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    /**
     * Method to construct the status bar.
     * 
     * @return the status bar
     */
    protected EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("", new JLabel(""), 0.7);
        bar.add("", table.getLineInfoComponent(), 0.3);
        return bar;
    }

    /**
     * @see com.obnedor.EclipseFrame#hasExternalMenus()
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * @see com.obnedor.ContentPane#getExternalMenus()
     */
    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Product Maint", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menus[0].addItem("PDW Data Viewer", KeyEvent.VK_D, KeyEvent.VK_D, this);
        menus[0].addItem("Clear All", KeyEvent.VK_L, KeyEvent.VK_L, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_X, KeyEvent.VK_F12, this);
        return menus;
    }

    /**
     * Gets invoked after the frame becomes OPENED
     * 
     * @param evt the EclipseFrameEvent with the current frame and the type of event
     * 
     * @see com.obnedor.EclipseFrameListener#frameOpened(com.obnedor.EclipseFrameEvent)
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        EDynArray pdwAuth = PDWTools.checkAuth();

        // Attribute 2 is the authorised flag and attribute 1 is the message to show. The window
        // closes before the empty-table check is reached.
        if (!pdwAuth.toBoolean(2)) {
            EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
            closeWindow(false);
            return;
        }

        // if no data got loaded then there is nothing left to do so close the window
        if (table.getRowCount() == 0) {
            EclipseOptionPane.showErrorMessage("noData", this, "No Data Found");
            closeWindow(false);
        }
    }

    /**
     * Uses the same upper bound as IsProductOnList, so the last row's product number is not
     * copied. Entries keep their 1-based row positions.
     */
    private void setOriginalPNList() {
        EDynArray tableData = table.getData();
        for (int i = 1; i < tableData.dcount(); i++) {
            originalPNList.set(i, tableData.get(i, 1));
        }
    }

    /**
     * Rebuilt from the current table just before saving. Deleted rows drop out, and the remaining
     * rows are renumbered from 1.
     */
    private void setUpdatedLists() {
        EDynArray tableData = table.getData();
        for (int i = 1; i < tableData.dcount(); i++) {
            updatedPNList.set(i, tableData.get(i, 1).toString());
            updatedPDWList.set(i, tableData.get(i, 2).toString());
        }
    }

    /**
     * Gets invoked after the frame becomes CLOSED
     * 
     * @param evt
     *            the EclipseFrameEvent with the current frame and the type of event
     * 
     * @see com.obnedor.EclipseFrameListener#frameClosed(com.obnedor.EclipseFrameEvent)
     */
    @Override
    public void frameClosed(EclipseFrameEvent evt) {
        // If they changed anything, save the changes
        if (edited) {
            setUpdatedLists();
            // Arguments 0 to 4 are the file, the original numbers, the updated numbers, the
            // updated PDW IDs and the price lines. Argument 5 returns an error message.
            EclipseSubroutine sub = new EclipseSubroutine("EPDW.BATCH.UPD.ITEMS.UPD", 6);
            sub.setArg(0, tempFileName);
            sub.setArg(1, originalPNList);
            sub.setArg(2, updatedPNList);
            sub.setArg(3, updatedPDWList);
            sub.setArg(4, priceLines);
            try {
                sub.call();
                if (!sub.getArg(5).isEmpty()) {
                    EclipseOptionPane.showErrorMessage("error", this, sub.getArg(5));
                    closeWindow(false);
                }
            } catch (Exception ex) {
                LOGGER.error("Failed to complete call to subroutine EPDW.BATCH.UPD.ITEMS.UPD.", ex);
            }
        }
    }

    /**
     * Handler for insert and delete events in the table
     * 
     * @param ev
     *            TableRowEvent that contains information on what row was deleted
     * 
     * @see com.obnedor.table.TableRowListener#tableRowChanged(com.obnedor.table.TableRowEvent)
     */
    @Override
    public void tableRowChanged(TableRowEvent ev) {
        // Only events of type 1 are recorded. Field 1,1 of the row data is added to deletedList.
        if (ev.getType() == TableRowEvent.ROW_DELETED) {
            deletedList.append(ev.getRowData().get(1, 1));
            edited = true;
        }
    }

    public String getPriceLines() {
        return priceLines;
    }

    // Private Properties
    private Boolean edited = false;
    private EDynArray originalPNList = new EDynArray();
    private EDynArray updatedPDWList = new EDynArray();
    private EDynArray updatedPNList = new EDynArray();
}
