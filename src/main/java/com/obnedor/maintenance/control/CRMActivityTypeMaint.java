/*
 * Edits the CRM.ACTIVITY.TYPES control record as a table with one row per activity: a description,
 * a category, a work area, a sub area and a button cell that opens a question dialog. buildUI
 * builds the table, reads the record and fills it through displayData. getNewRecord turns the rows
 * back into attributes, and saveImpl passes the new and old records to Tools.updateRecord. Each
 * row's form questions are kept beside the table as additional data under the QUESTIONS key, not
 * in a visible cell. Pick lists for category, work area and sub area are rebuilt for the row being
 * edited, from a WORK.AREAS record that is read once and kept in a static field.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class CRMActivityTypeMaint extends ControlRecordEditor implements TableInputChangeListener, EditabilityVerifier {

	//	GUI fields
	private EDynArray dataRec;
	private EclipseTable table;
	
	
	//	reference fields
	private final String controlID = "CRM.ACTIVITY.TYPES";
	/**
	 * These three validations belong to columns 1 to 3. setValidation replaces their data lists
	 * for whichever row is being edited, so one instance serves every row.
	 */
	private DataValidation category_validation = new DataValidation("");
	private DataValidation work_area_validation = new DataValidation("");
	private DataValidation sub_area_validation = new DataValidation("");

	/**
	 * This field is static, so the first read of WORK.AREAS is shared by every instance of this
	 * editor, and this class never reads it again once it is set.
	 */
	private static EDynArray work_areas;
	
	private static final long serialVersionUID = 1L;
	/**
	 * This is the key for each row's additional data, which holds that activity's form questions.
	 */
	private final String ADDL_QUESTIONS = "QUESTIONS";
	
	//  constructor  
	public CRMActivityTypeMaint() {
	}
	
	//  build the main panel
	protected JPanel buildUI() {
		buildTable();
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		
        // The table must already exist here, because displayData fills it.
        dataRec = Tools.readControlRecord(controlID);
        displayData();
		
		return panel;
	}
	
	//  build the input table
	private void buildTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createInputTableColumn("Activity Description", null, 30, false, true, 50);
		cols[1] = TableColumnFactory.createInputTableColumn("Category", category_validation, 20, true, true, 30);
		cols[2] = TableColumnFactory.createInputTableColumn("Work Area", work_area_validation, 20, true, true, 30);
		cols[3] = TableColumnFactory.createInputTableColumn("Sub Area", sub_area_validation, 20, true, true, 30);
		cols[4] = new EclipseTableColumn("Form Questions", false, 17);
		cols[4].setCellRenderer(new EclipseButtonRenderer(2)); 
		cols[5] = TableColumnFactory.createInputTableColumn("", null, 9999, true, false, true, 0, 0, 0);
		cols[5].setVisible(false); // always hidden
		
		table = new EclipseTable(cols, true, false);
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		table.getTableHeader().setReorderingAllowed(false);
		table.setEditabilityVerifier(this);
		table.setHelpID("crmActivityTable");
		
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
        	    int row = table.rowAtPoint(e.getPoint());
        	    int col = table.columnAtPoint(e.getPoint());
        	    
        	    // A single click on column 4 of a real row opens the questions. rowAtPoint returns
        	    // -1 for a click below the last row, and that click is ignored.
        	    if (e.getClickCount() == 1 && row >= 0) {
        	    	if(col == 4)  // form questions
            	        showQuestions(row);
        	    }
			}
	     });
	}
	
	/**
	 * Builds attributes 1 to 4 from cells 0 to 3 and attribute 5 from the row's questions, using
	 * row index + 1 as the value position, so row 0 fills position 1. A row with a blank
	 * description is skipped and its position is left unset. A row with no question data gets an
	 * empty string in attribute 5.
	 */
	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		EDynArray additionalData = new EDynArray();
		
		for (int i=0; i < table.getRowCount(); i++) {
			if (!table.getIDValueAt(i, 0).equals("")) {
				newRec.set(1, (i+1), table.getIDValueAt(i, 0));
				newRec.set(2, (i+1), table.getIDValueAt(i, 1));
				newRec.set(3, (i+1), table.getIDValueAt(i, 2));
				newRec.set(4, (i+1), table.getIDValueAt(i, 3));
				additionalData = table.getAdditionalData(ADDL_QUESTIONS, i); 
				if (additionalData != null)
					newRec.set(5, (i+1), additionalData);
				else
					newRec.set(5, (i+1), "");
			}
		}
		
		return newRec;
	}
	
	public EDynArray getOldRecord() {
		// The record is read again on every call, so the old record compared on save is what is
		// stored at that moment, not what was loaded.
		return Tools.readControlRecord(controlID);
	}
	
	protected int saveImpl()
	{
		// An empty result from updateRecord means the write succeeded and gives 3. Any message
		// gives 0.
		if (!Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", true, true).isEmpty())
			return 0;
		return 3;
	}
	
	/**
	 * Clears dependent fields in a cascade: a new category blanks the work area in column 2, and a
	 * new work area blanks the sub area in column 3. IDs are compared, so re-entering the same
	 * value keeps the dependent cells.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();
		
		// If the category has changed, then the work area should be cleared out
		if (col == 1 && !e.getNewID().equals(e.getOldID())) {
			table.setValueAt("", row, 2);
		}

		if (col == 2 && !e.getNewID().equals(e.getOldID())) {
			table.setValueAt("", row, 3);
		}
	}
	
	/**
	 * This is used as a hook to refresh the pick lists before a cell is edited. Every cell is
	 * still reported as editable.
	 */
	public boolean verifyEditability(int row, int col) {
		setValidation(row, col);
		
		return(true);
	}
	
	//  display data
	private void displayData() {
		EDynArray tableData = new EDynArray();
		int activityCount = Tools.dcount(dataRec.get(1), '\u00fd');
		EDynArray addl = new EDynArray();
		for (int i = 1; i <= activityCount; i++) {
            tableData.set(i, 1, dataRec.get(1, i).toString());
            tableData.set(i, 2, dataRec.get(2, i).toString());
            tableData.set(i, 3, dataRec.get(3, i).toString());
            tableData.set(i, 4, dataRec.get(4, i).toString());
            tableData.set(i, 5, "Form Questions...");
            
            // Questions go into a separate array indexed by row, which setData attaches under
            // ADDL_QUESTIONS.
            addl.set(i, dataRec.get(5, i).toString());
		}
	    
	    table.setData(tableData, false, ADDL_QUESTIONS, new EDynArray(addl));
	}
	
	private void showQuestions(int row) {
		String activityDesc = table.getIDValueAt(row, 0);
		EDynArray equestions;
		// The stored questions are raised by level 2 for the dialog, and the edited questions are
		// lowered by the same level before they are stored again.
		equestions =  new EDynArray(table.getAdditionalData(ADDL_QUESTIONS, row).raise(2));
		CRMActivityFormQuestionDialog qform = new CRMActivityFormQuestionDialog(activityDesc, equestions);
    	// Only a dialog result of 1 stores the edited questions. Any other result keeps the
    	// previous ones.
    	if (qform.showDialog(this) == 1) {
			table.setAdditionalData(ADDL_QUESTIONS, qform.getQuestions().lowerString(2), row);
    	}
	}
	
	//  set the selection lists for the row being edited
	private void setValidation(int row, int col) {
		// Reads WORK.AREAS lazily on first use. A missing record is replaced by an empty array so
		// the get calls below always have an object.
		if (work_areas == null) {
			work_areas = Tools.readControlRecord("WORK.AREAS");
			if (work_areas == null)
				// doesn't exist, possible, so create empty
				work_areas = new EDynArray();
		}
		
		// The category list uses attribute 1 of WORK.AREAS for both the IDs and the displayed
		// values, whatever row is edited.
		category_validation.setDataList(work_areas.get(1), work_areas.get(1));

		String cat = table.getIDValueAt(row, 1);
		String wa = table.getIDValueAt(row, 2);
		int catpos = -1;
		int wapos = -1;

		// A blank category empties both dependent lists. The sub-area list is set again below if
		// the row still has a work area.
		if (cat.equals("")) {
			work_area_validation.setDataList("");
			sub_area_validation.setDataList("");
		}
		else {
			// The category's position in attribute 1 picks the work-area list at the same position
			// of attribute 2. A position of 0 or less leaves the list empty.
			catpos = Tools.locate(cat, work_areas, 1, 1);
			if (catpos > 0)
				work_area_validation.setDataList(work_areas.get(2, catpos).raiseString(1));
			else
				work_area_validation.setDataList("");
		}
		
		if (wa.equals("")) {
			sub_area_validation.setDataList("");
		}
		else {
			// The work area is looked up in attribute 3 regardless of category, and its position
			// picks the sub-area list from attribute 4.
			wapos = Tools.locate(wa, work_areas, 3, 1);
			if (wapos > 0)
				sub_area_validation.setDataList(work_areas.get(4, wapos).raiseString(1));
			else
				sub_area_validation.setDataList("");
		}
	}
}
