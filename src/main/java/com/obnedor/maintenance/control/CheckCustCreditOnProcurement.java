/*
 * Shows a fixed list of categories, one per table row, each with a Yes/No "Check Required" cell.
 * The flags are stored in attribute 1 of the control record, with value i for row i. buildUI loads
 * the table from the stored record with save disabled. Any input change enables save and marks the
 * data as changed. saveImpl returns 3 without writing when nothing changed; otherwise it asks for
 * a reason, writes through Tools.updateRecord, and shows and logs any error.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This control editor is used by the users to specify which kind of transactions
 * require a customer credit check.
 */
public class CheckCustCreditOnProcurement extends ControlRecordEditor implements TableInputChangeListener {

	protected EclipseTable table;
	protected EDynArray record; 
    protected boolean changed = false;
    /**
     * The EDynArray built from this string gives one row per category. Its order fixes which value
     * position of attribute 1 each flag uses.
     */
    protected String categories = "Purchase Orders\u00feTransfers";
	private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

    protected JPanel buildUI() {
    	JPanel editPanel = new JPanel(new BorderLayout());
    	saveButton.setEnabled(false);
    	editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
    	setTableData();
    	// Focus starts on the first "Check Required" cell.
    	table.selectCellAt(0, 1);
    	return(editPanel);
    }
    
     
    protected JPanel buildSelectionPanel() {
        JPanel selectionPanel = new JPanel(new BorderLayout(2,15));
		 
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Category", false, 40);
		cols[1] = TableColumnFactory.createYNColumn("Check Required", true, false, 16);
    	table = new EclipseTable(cols, false);
		table.addTableInputChangeListener(this);
 		table.setHelpID("levelTable");
 		table.setEnterToTabMap();
 		table.setBorder(BorderFactory.createLineBorder(Color.gray));
 	    selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
    	selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
    	return(selectionPanel);
    }    
    
    protected void setTableData() {
 	    record = getOldRecord();
    	EDynArray data = new EDynArray(categories);
    	int count = data.dcount();
		String st;
    	for (int i = 1; i <= count; i++) {
    		// Only a stored "1" shows "Yes". Any other value, including an empty one, shows "No"
    		// but keeps its raw value as the ID in subvalue 1.
    		st = record.toString(1, i);
    		data.set(i, 2, 1, st);
    		data.set(i, 2, 2, st.equals("1") ? "Yes" : "No");
    	}
 	    table.setData(data);
    }

    public void inputValueChanged(TableInputChangeEvent ev) {
		saveButton.setEnabled(true);
    	changed = true;
    }
    
    protected int saveImpl() {
    	// With no edits, the method returns 3 without asking for a reason or writing.
    	if (!changed)
    		return 3;
    	
    	EDynArray newRecord = getNewRecord();
    	StringBuffer reason = new StringBuffer();
    	int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, reason);
    	if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
    		String changeReason = reason.toString();
    		// A blank reason is replaced by "**" before it is passed to updateRecord.
    		if (changeReason.equals(""))
    			changeReason = "**";
    		String errMsg = Tools.updateRecord(this, controlID, newRecord, getOldRecord(), false, changeReason, "CONTROL", false, true);
    		// changed stays set when the update fails, so saving again without a new edit
    		// tries the write again.
    		changed = !errMsg.equals("");
    		if (!errMsg.equals("")) {
    			// Returns 0 after a failed write and 3 after a successful one. If the reason
    			// dialog is not confirmed, its own result is returned as it is.
    			reasonRetVal = 0;
    			String message = "Control file could not be updated: " + errMsg;
    			EclipseOptionPane.showMessageDialog("ErrDialog", null, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
    			LOGGER.error(message);
    		}
    		else
    			reasonRetVal = 3;
    	}
    	return(reasonRetVal);
    }            
     
    public EDynArray getNewRecord() {
    	EDynArray newRecord = new EDynArray();
    	EDynArray data = table.getData();
    	int count = data.dcount();
    	for (int i = 1; i <= count; i++)
        	newRecord.set(1, i, data.get(i, 2, 1));
        return(newRecord);
    }
}
