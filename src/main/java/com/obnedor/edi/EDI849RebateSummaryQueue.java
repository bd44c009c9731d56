/*
 * Shows one summary row per P/O for EDI 849 rebates, built on the detail queue with isSummary set
 * by both constructors. buildFilterData passes that flag on at position 10 of the filter array.
 * itemFound takes each found record, parses it from its id argument, drops any P/O already listed,
 * and appends a colored row. doDelete reads P/O numbers from the selected rows' RecID data, asks
 * for confirmation, deletes through REBATE.DETAIL.DEL.ITEMS, and removes the rows only when that
 * call returns an empty status.
 */
package com.obnedor.edi;

import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class EDI849RebateSummaryQueue extends EDI849RebateDetailQueue{
    
	protected static final String CLASS_NAME = EDI849RebateSummaryQueue.class.getName();

	public EDI849RebateSummaryQueue() {
        super();
        isSummary = true;
    }
    
    public EDI849RebateSummaryQueue(WidgetParameters param) {
        super(param);
        isSummary = true;
    }
    
    protected EDynArray buildFilterData() {
        EDynArray retVal = super.buildFilterData();
        // Overwrites position 10 of the parent's filter array with the summary flag, so the search
        // that follows knows to return summary data.
        retVal.set(10, isSummary);
        return retVal;
    }
    
    protected void createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[5];
        cols[0] = TableColumnFactory.createReadOnlyColumn("P/O Number", false, 20);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Vendor Name", false, 20);
        // The three numeric columns use identical settings and differ only in their header text.
        cols[2] = TableColumnFactory.createNumberColumn("Vendor Proposed Rebate Total", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);
        cols[3] = TableColumnFactory.createNumberColumn("Purchase Order Rebate Total", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);
        cols[4] = TableColumnFactory.createNumberColumn("Rebate Difference", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);
        
        // The mnemonic T matches the capital T in "DeTail", and Ctrl+T is its accelerator. Every
        // popup item below registers this pane as its listener, so its label reaches this pane's
        // actionPerformed.
        EMenuItem viewDetailAction = new EMenuItem("View DeTail", KeyEvent.VK_T);
        viewDetailAction.addActionListener(this);
        viewDetailAction.setParentPane(this);
        viewDetailAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));
        
        EMenuItem viewPOAction = new EMenuItem("View Order", KeyEvent.VK_V);
        viewPOAction.addActionListener(this);
        viewPOAction.setParentPane(this);
        viewPOAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        
        EMenuItem editPOAction = new EMenuItem("Edit Order", KeyEvent.VK_D);
        editPOAction.addActionListener(this);
        editPOAction.setParentPane(this);
        editPOAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
        
        EMenuItem updateAction = new EMenuItem("Update P/O Totals", KeyEvent.VK_P);
        updateAction.addActionListener(this);
        updateAction.setParentPane(this);
        updateAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
        
        EMenuItem exportAction = new EMenuItem("Export", KeyEvent.VK_E);
        exportAction.addActionListener(this);
        exportAction.setParentPane(this);
        exportAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
        
        EMenuItem exportExceptionsAction = new EMenuItem("Export Exceptions", KeyEvent.VK_X);
        exportExceptionsAction.addActionListener(this);
        exportExceptionsAction.setParentPane(this);
        exportExceptionsAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        
        EMenuItem importAction = new EMenuItem("Import", KeyEvent.VK_I);        
        importAction.addActionListener(this);
        importAction.setParentPane(this);
        importAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
        
        // A single view that shows all five columns in their declared order.
        TableView views[] = new TableView[1];
        views[0] = new TableView("Default", new int[] {0, 1, 2, 3, 4});
                
        viewManager = new DefaultViewManager(cols, views, this);
        // An anonymous subclass is used so the table's own delete action can be replaced by one
        // that calls this pane's doDelete.
        table = new EclipseTable(viewManager, false, true, true, false){
        	//delete action removes the selected summaries via doDelete
			@Override
			protected void createInsDelActions() {
			       delete_row_action = new EAction(EDI849RebateSummaryQueue.this, "DeLete Items"){
			            public void runAction(ActionEvent e) {
			                EDI849RebateSummaryQueue.this.doDelete();
			            }
			            // The action stays enabled even with nothing selected, because doDelete
			            // returns at once on an empty selection.
			            public boolean isEnabled(){
			                return true;
			            }
			        };
			}        	
        };
        table.setToolTipEnabled(true);
        table.addTableInputChangeListener(this);
        table.addPopupItem(viewDetailAction, false, true);
        table.addPopupItem(viewPOAction, false, false);
        table.addPopupItem(editPOAction, false, false);
        // Separators split the popup into view/edit, update/export and import groups.
        table.addPopupSeparator();
        table.addPopupItem(updateAction, false, false);
        table.addPopupItem(exportAction, false, false);
        table.addPopupItem(exportExceptionsAction, false, false);
        table.addPopupSeparator();
        table.addPopupItem(importAction, false, false);
    }
	
    protected void doDelete(){
        int[] selRows = table.getSelectedRows();
        final int length = selRows.length;
        // With no rows selected, no prompt is shown and no subroutine is called.
        if(length == 0){
            return;
        }
        // PO number is the first ~ field of each selected record ID.
        final EDynArray poIDS = new EDynArray();
        for(int i = 0; i < length; i++){
        	String record_id = table.getAdditionalData("RecID", selRows[i]).toString();
        	String po_number = Tools.field(record_id, "~", 1);
        	poIDS.set(-1, po_number);
        }
        String prompt;
        // The prompt carries a count for multiple rows, so three selected rows read "Proceed with
        // the delete of 3 items?".
        if(length == 1){
            prompt = new String("Delete the selected item?");
        }
        else{
            prompt = new String("Proceed with the delete of " + length + " items?");
        }
        int ans = EclipseOptionPane.showConfirmDialog("confirmRowDelete", this, prompt, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        // Any answer other than Yes, closing the dialog included, cancels the delete.
        if(ans != EclipseOptionPane.YES_OPTION){
            return;
        }
        // selRows, length and poIDS are captured by the Runnable, which is why they are final or
        // never reassigned.
        EclipseOptionPane.showProcessingDialog("deleteDetailsProgress", this, "Deleting items, please wait...", "Run Report", new Runnable(){
           public void run() {
                // Argument 0 carries the P/O list in and argument 1 carries a status string back.
                EclipseSubroutine delSubr = new EclipseSubroutine("REBATE.DETAIL.DEL.ITEMS", 2);
                delSubr.setArg(0, poIDS);
                try{
                    delSubr.call();
                    String status = delSubr.getArg(1);
                    // An empty status means success; any other text is the error to show the user.
                    if(status.equals("")){
                        // Remove rows from table as well.
                        for(int i = length - 1; i >= 0; i--){
                            // Rows are removed from the last selected index back to the first, so
                            // on an ascending selection each removal leaves the remaining indices
                            // unchanged.
                            table.deleteRow(selRows[i]);
                        }
                    }
                    else{
                        // On a reported error the rows stay in the table.
                        EclipseOptionPane.showErrorMessage("deleteError", EDI849RebateSummaryQueue.this, status);
                    }
                }
                catch(SessionException e1){
                    // A session failure shows a generic message and also leaves the table
                    // unchanged.
                    EclipseOptionPane.showErrorMessage("", EDI849RebateSummaryQueue.this, "Error deleting items from REBATE.DETAIL file.", getTitle() + " Error");
                }
           }
        });
    }
    
    public void itemFound(Object source, String id, String data){
        // The record is parsed from id; the data argument is not read.
        EDynArray allData = new EDynArray(id);
        EDynArray tableData = new EDynArray();
        String status = allData.get(1, 1).toString();
        String po_number = allData.get(1, 4).toString();
        // poIDs records every P/O already shown. A negative locate result means this P/O is new,
        // so it is added before its row is built.
        int pos = Tools.locate(po_number, poIDs, 1);
        if(pos < 0){
            poIDs.append(po_number);
        } else {
        	return; // summary for this P/O is already listed
        }
        String vendor_name = allData.get(1, 7).toString();
        // Attribute 9 holds the rebate totals. Value 2, subvalues 2 to 4, hold the vendor's rebate
        // total, the order total and the difference.
        EDynArray rebate_totals = allData.get(1, 9).raise(1);
        tableData.set(1, 1, po_number);
        tableData.set(1, 2, vendor_name);
        double rebate_total = Tools.uniDouble(rebate_totals.get(1, 2, 2).toString());
        // Flip the sign on the order total - otherwise it would appear as a negative
        double order_total = Tools.uniDouble(rebate_totals.get(1, 2, 3).toString());
        double difference = Tools.uniDouble(rebate_totals.get(1, 2, 4).toString());
        // Only the order total is negated, so a stored -150.00 displays as 150.00. The difference
        // keeps its stored sign.
        order_total = order_total * -1;
        tableData.set(1, 3, rebate_total);
        tableData.set(1, 4, order_total);
        tableData.set(1, 5, difference);
        // getRowCount() is read before addRow, so it indexes the row about to be added: with 3
        // rows present, this data goes to row 3.
        table.setAdditionalData("RecStat", status, table.getRowCount());
        table.setAdditionalData("VenID", allData.get(1, 2).toString(), table.getRowCount());
        table.setAdditionalData("RecID", allData.get(1, 3).toString(), table.getRowCount());
        table.addRow(tableData);
        // Status "1" gives a translucent green row and "0" a translucent red one. Any other status
        // gives opaque white, which also resets a color on that row.
        if(status.equals("1")){
            table.setRowColor(table.getRowCount() - 1, new Color(0, 255, 0, 40));
        }
        else if(status.equals("0")){
            table.setRowColor(table.getRowCount() - 1, new Color(255, 0, 0, 40));
        }
        else{
            table.setRowColor(table.getRowCount() - 1, new Color(255, 255, 255, 255));
        }
        // The sort is rebuilt after every added row, keyed on column 0, the P/O number.
        sort = new TableSortDescriptor();
        sort.addColumn(0, 1);
        table.setSort(sort);        
    }
    
    public boolean windowCloseAllowed(){
        // Closing is never blocked, whatever rows are loaded.
        return true;
    }
    
    protected Action delete_row_action;

}
