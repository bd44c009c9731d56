/*
 * Edits the CARRIER.REBATE.SETUP control record: a supplier ID and a partner ID at the top, and a
 * table of branch, company number and location number rows below. buildUI creates both parts
 * before getData fills them, using attributes 1 and 2 for the IDs and attributes 3 to 5 for one
 * value per table row. getNewRecord rebuilds the same layout. saveImpl writes it through
 * Tools.updateRecord, returning 3 on success and 0 after showing the error.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CarrierRebateSetup extends ControlRecordEditor {
	private InputField supplierID;
	private InputField partnerID;
	private EclipseTable table;
	private static final long serialVersionUID = -4005339298707176401L;

	protected JPanel buildUI() {
		JPanel panel = buildInputPanel();
		buildTable(panel);
		getData();
		
		return panel;
	}
	
	private JPanel buildInputPanel()
	{
		supplierID = new InputField("supplier", null, 20, true);
		supplierID.setPreferredWidth(15);
		
		partnerID = new InputField("partner", null, 20, true);
		partnerID.setPreferredWidth(15);
		
		JPanel p1 = new JPanel();
		p1.add("Supplier", supplierID);
		p1.setBorder(BorderFactory.createTitledBorder("Supplier ID"));
		
		JPanel p2 = new JPanel();
		p2.add("Partner", partnerID);
		p2.setBorder(BorderFactory.createTitledBorder("Partner ID"));
		
		InputPanel inpPanel = new InputPanel();
		inpPanel.add(p1);
		inpPanel.add(p2);
		inpPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(inpPanel, BorderLayout.NORTH);
		
		return(panel);
	}
	
	private void buildTable(JPanel panel)
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		// The branch column comes first because getNewRecord decides from the branch cell whether
		// a row is kept.
		cols[0] = TableColumnFactory.createBranchColumn("Branch", true, 4, false, false, 10, false);
		cols[1] = TableColumnFactory.createInputTableColumn("Company Number", null, 30, true, false, 20);
		cols[2] = TableColumnFactory.createInputTableColumn("Location Number", null, 30, true, false, 20);
		
		table = new EclipseTable(cols, true);
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		table.getTableHeader().setReorderingAllowed(false);
		table.setHelpID("rebateTable");
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
	}

	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		newRec.set(1, supplierID.getID());
		newRec.set(2, partnerID.getID());
		
		// Rows without a branch are skipped. Every other row puts its three cells at position i+1
		// of attributes 3, 4 and 5, so row 0 fills position 1.
		for (int i=0; i < table.getRowCount(); i++) {
			if (!table.getIDValueAt(i, 0).equals("")) {
				newRec.set(3, (i+1), table.getIDValueAt(i, 0));
				newRec.set(4, (i+1), table.getIDValueAt(i, 1));
				newRec.set(5, (i+1), table.getIDValueAt(i, 2));
			}
		}
		
		return newRec;
	}
	
	public EDynArray getOldRecord() {
		// The record is read again on each call, so the comparison on save uses what is stored at
		// save time.
		return Tools.readControlRecord("CARRIER.REBATE.SETUP");
	}
	
	protected int saveImpl()
	{
		// Converts saveData's boolean to the codes this class returns: 3 on success, 0 on failure.
		boolean saveResult = saveData();
		if (saveResult)
			return 3;
		else
			return 0;
	}
	
	private void getData() {
		EDynArray dataRec = new EDynArray();
		EDynArray tableData = new EDynArray();
		
		dataRec = Tools.readControlRecord("CARRIER.REBATE.SETUP");
		
		// set data in the branches table
	    int brCnt = Tools.dcount(dataRec.get(3), '\u00fd');
	    // brCnt is the number of values in attribute 3, and row i takes position i of attributes 3
	    // to 5. An empty attribute 3 leaves the table with no rows.
	    for (int i = 1; i <= brCnt; i++) {
            tableData.set(i, 1, dataRec.get(3, i).toString());
            tableData.set(i, 2, dataRec.get(4, i).toString());
            tableData.set(i, 3, dataRec.get(5, i).toString());
	    }
	    
	    // The two IDs are set after the rows are built, but both come from the same single read of
	    // the record.
	    supplierID.setValue(dataRec.get(1).toString());
	    partnerID.setValue(dataRec.get(2).toString());
	    
	    table.setData(tableData);
	}
	
	private boolean saveData() {
		String result = Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		// The fields are cleared and true is returned only when the update reports no error.
		if (result != null && !result.equals("")) {
			EclipseOptionPane.showErrorMessage("updateError", this, result);
			return(false);
		}
		resetFields();
		return(true);
	}
	
	private void resetFields()
	{
		// After a successful write, the table and both IDs are emptied, so the screen no longer
		// shows the saved values.
		table.clearTable();
		supplierID.clearValue();
		partnerID.clearValue();
	}
}
