/*
 * Shows and edits the cost override values of a Matrix in a five-column table: mode, effective
 * date, basis, formula and code. setMatrix must be called before displayInformation.
 * displayInformation builds the basis choice list and then calls setData, which reads
 * authorization levels and control records, fills empty matrix fields with defaults and loads the
 * rows. In mode "S" there are four rows, for value positions 1, 3, 2 and 4 in that order; other
 * modes show one row, at position 4 when comm is set and position 2 otherwise. inputValueChanged
 * writes each edit straight back into the matrix and sets the changed flag, and verifyEditability
 * and checkInputs rely on the levels and flags that setData stores.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Matrix;
import com.obnedor.files.PriceLine;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;

public class MatrixCostOverrideTable extends TabPanel implements TableInputChangeListener, EditabilityVerifier {
	
	/**
	 * The table is built before the layout is set, because getScrollContainer needs the table to
	 * exist.
	 */
	public MatrixCostOverrideTable(ContentPane parent) {
		super(parent);
		
		buildTable();
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
	}
	
	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
	
	public void displayInformation() {
		// True for any SPRC level above NOT_AUTHORIZED.
		boolean strategic_enabled = (SprcDataLevel.getLevel().compareTo(SprcDataLevel.NOT_AUTHORIZED) > 0);
		SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();
		
		if(matrix == null) {
			throw new IllegalArgumentException("Matrix has not been set. Cannot display information");
		}
		
		EDynArray disp = new EDynArray( matrix.getPriceLine().getField(PriceLine.BASIS) );
		
		// Outside mode "S", the strategic entries in the basis list are blanked so they cannot be
		// chosen; locate gives a position above zero only when the text is found.
		if(strategic_enabled && !matrix.getMode().equals("S")) {
			int pos = disp.locate("Strgc List", 1, 1);
			if(pos > 0) {
				disp.set(1, pos, "");
			}
			
			pos = disp.locate("Strgc Cost", 1, 1);
			if(pos > 0) {
				disp.set(1, pos, "");
			}
		}
		
		// Each basis entry gets its own position as its ID. After the loop, i is ct + 1, so the
		// strategic entries below are appended right after the list. For example, ct = 5 gives IDs
		// 1 to 5, and then "Strgc List" goes at 6 with ID 29 and "Strgc Cost" at 7 with ID 30.
		int ct = disp.dcount(1);
		int i = 1;
		EDynArray ids = new EDynArray();
		for(i = 1; i <= ct; i++) {
			ids.set(1, i, i);
		}
		
		// If the matrix mode is 'S', the price/product is not 'GALL' and the SPRC level is above Switch,
		// add 'Strgc List' (29) and 'Strgc Cost' (30) to the Basis EDynArray
		if(sprcDataLevel.compareTo(SprcDataLevel.SWITCH) > 0 && !matrix.getPP().equals("GALL") && matrix.getMode().equals("S")){
			ids.set(1, i, 29);
			disp.set(1, i, "Strgc List");
			ids.set(1, i+1, 30);
			disp.set(1, i+1, "Strgc Cost");
		}
		
		// Pairs the IDs with the display texts to form the choices of the Basis column.
		basis_validation.setDataList(ids, disp);
		setData();
	}

	protected void showCostWarning() 
	{
		// When the control record can't be read, no warning is shown.
		EDynArray tst = Tools.readControlRecord("", "USE.COGS.OVERRIDE", true);
		if(tst == null) { return; }
		if(tst.toBoolean() && !matrix.getField( FieldKey.getFieldKey(13) ).toString().equals(""))
		{
			/*	If the control record USE.COGS.OVERRIDE is set to true  
			 *  AND the direct formula field is not blank, then display a warning.
			 */
	
	
			String msg = "!!!Warning!!!þControl Record \"Use Costing Matrix Override For Both COGS And COST\" Is Set To Yes"
						+ "þCOGS Matrix Will Override Comm-Cost Matrix When Costing";
			
						
			getDialogParent().showMessage(msg);
		}
	}

	
	protected void setData()
	{
		// The authorization key is built from the mode, so mode "S" checks "SMATRIX.MAINT".
		// verifyEditability and checkInputs need a level of 4 or more. A level of -1 for an edit
		// key means the user lacks that key.
		maint_level  = Authorization.getLevel(matrix.getMode() + "MATRIX.MAINT");
		hasCostEditKey = (Authorization.getLevel("SMATRIX.COST.EDIT") != -1);
		hasCOGSEditKey = (Authorization.getLevel("SMATRIX.COGS.EDIT") != -1);
		showCostWarning();
		EDynArray data = new EDynArray();
		EDynArray tst;
		
		tst = Tools.readControlRecord("MATRIX.COST.OVRD.CODE");
		if(tst == null) { tst = new EDynArray(); }
		// When this is set, checkInputs also requires an override code on every row that has a
		// basis.
		prompt_override_code = tst.toBoolean(1);
		
		tst = Tools.readControlRecord("MATRIX.MAINT.COST.OVRD");
		if(tst == null) { tst = new EDynArray(); }
		// comm picks position 4 rather than 2 outside mode "S". It is used here, in
		// setDefaultMatrixData and in inputValueChanged.
		comm = tst.toBoolean(1);
		
		// If the Control Record MATRIX.MAINT.COST.OVRD is set to No but there is no value in the COGS direct formula position (13,1)
		// and there is a value in the COMM default formula position (13,3), force comm to be true
		if( !comm && matrix.getField( FieldKey.getFieldKey(13,1) ).toString().equals("") && !matrix.getField( FieldKey.getFieldKey(13,3) ).toString().equals("") ) {
			comm = true;
		}
		
		// Each attribute of data is one table row, and value 1 of that attribute is the Mode
		// column label.
		if(matrix.getMode().equals("S")) {
			data.set(1, "Default COGS");
			data.set(2, "Default Cost");
			data.set(3, "Direct COGS");
			data.set(4, "Direct Cost");
		}
		else if(comm) {
			data.set(1, "Direct Cost");
		}
		else {
			data.set(1, "Direct COGS");
		}
		
		// Fill empty basis and formula fields with the Matrix Defaults, if any.
		setDefaultMatrixData();
		
		EDynArray basis = new EDynArray( matrix.getPriceLine().getField(PriceLine.BASIS) );
		
		// Row i reads from position 1, 3, 2 and 4 for i = 1 to 4, matching the mapping in
		// inputValueChanged.
		if(matrix.getMode().equals("S")) {
			for(int i = 1; i <= 4; i++) {
				int bn = 0; // bn = basis number
				String s = ""; // 's' will be the effective date string
				switch(i) {
					case 1:
						bn = matrix.getField(FieldKey.getFieldKey(12,1)).toInt();
						s = matrix.getField(FieldKey.getFieldKey(20,1)).toString();
						break;
						
					case 2:
						bn = matrix.getField(FieldKey.getFieldKey(12,3)).toInt();
						s = matrix.getField(FieldKey.getFieldKey(20,3)).toString();
						break;
						
					case 3:
						bn = matrix.getField(FieldKey.getFieldKey(12,2)).toInt();
						s = matrix.getField(FieldKey.getFieldKey(20,2)).toString();
						break;
						
					case 4:
						bn = matrix.getField(FieldKey.getFieldKey(12,4)).toInt();
						s = matrix.getField(FieldKey.getFieldKey(20,4)).toString();
						break;
					default:
						break;
				}
				
				String bs = "";
				// A basis number of 0 or less leaves the cell blank. 29 and 30 are shown by name.
				// Any other number is joined to its text from the BASIS list, or to a blank when
				// that entry is empty.
				if(bn > 0) 
				{
					if(bn == 29) { bs = "Strgc List"; }
					else if(bn == 30) { bs = "Strgc Cost"; }
					else if(!basis.toString(1, bn).trim().equals("")) { bs = Integer.toString(bn) + "ü" + basis.toString(1,bn); }
					else { bs = Integer.toString(bn) + "ü "; }
				}
				
				if(i == 1) {
					data.set(1, 2, s);
					data.set(1, 3, bs);
					data.set(1, 4, matrix.getField( FieldKey.getFieldKey(13,1) )); // COGS
					data.set(1, 5, matrix.getField( FieldKey.getFieldKey(24,1) )); // OVRD Code
				}
				else if(i == 2) {
					data.set(2, 2, s);
					data.set(2, 3, bs);
					data.set(2, 4, matrix.getField( FieldKey.getFieldKey(13,3) ));
					data.set(2, 5, matrix.getField( FieldKey.getFieldKey(24,3) ));
				}
				else if(i == 3) {
					data.set(3, 2, s);
					data.set(3, 3, bs);
					data.set(3, 4, matrix.getField( FieldKey.getFieldKey(13,2) ));
					data.set(3, 5, matrix.getField( FieldKey.getFieldKey(24,2) ));
				}
				else 
				{
					data.set(i, 2, s);
					data.set(i, 3, bs);
					data.set(i, 4, matrix.getField( FieldKey.getFieldKey(13,i) ));
					data.set(i, 5, matrix.getField( FieldKey.getFieldKey(24,i) ));
				}
			}
		}
		else {
			// Outside mode "S" there is a single row, read from position 4 or 2.
			int pos = 0;
			
			if(comm) {
				pos = 4;
			}
			else {
				pos = 2;
			}
			
			data.set(1, 2, matrix.getField( FieldKey.getFieldKey(20,pos) ).toString());
			int bn = matrix.getField( FieldKey.getFieldKey(12,pos) ).toInt();
			String bs = "";
			if(bn < 1) 
			{
				bs = "";
			}
			else 
			{
				bs = bn + "ü" +  basis.toString(1,bn);
			}
			data.set(1, 3, bs);
			data.set(1, 4, matrix.getField( FieldKey.getFieldKey(13,pos) ));
			data.set(1, 5, matrix.getField( FieldKey.getFieldKey(24,pos) ));
		}
		
		// Selects the first row's Effective Date cell.
		table.setData(data);
		table.selectCellAt(0,1);
	}
	
	/**
	 * Fills the matrix's empty basis (12) and formula (13) fields with the defaults, so the matrix
	 * is changed before anything is shown. Default-defaults attributes 4/5 go to positions 1 and
	 * 2, and 6/7 go to positions 3 and 4. When there are no defaults, nothing changes.
	 */
	protected void setDefaultMatrixData() {
		EDynArray defaults = Matrix.getMatrixDefaults();

		// Copy the default basis and formula values into the empty matrix fields for the current mode.
		if(defaults != null && matrix.getMode().equals("S")) 
		{
			setDefaultField(12, 3, defaults.toString(6));
			setDefaultField(13, 3, defaults.toString(7));
			setDefaultField(12, 1, defaults.toString(4));
			setDefaultField(13, 1, defaults.toString(5));
			setDefaultField(12, 4, defaults.toString(6));
			setDefaultField(13, 4, defaults.toString(7));
			setDefaultField(12, 2, defaults.toString(4));
			setDefaultField(13, 2, defaults.toString(5));
		}
		else if(defaults != null  && matrix.getMode().equals("B")){
			if(comm) 
			{
				setDefaultField(12, 4, defaults.toString(6));
				setDefaultField(13, 4, defaults.toString(7));
			}
			else
			{
				setDefaultField(12, 2, defaults.toString(4));
				setDefaultField(13, 2, defaults.toString(5));
			}
		}
	}
	
	/**
	 * Writes the value only when the field is empty, so values already on the matrix are kept.
	 */
	private void setDefaultField(int attr, int pos, String value) {
		if(matrix.getField(FieldKey.getFieldKey(attr,pos)).toString().equals("")) {
			matrix.setField(FieldKey.getFieldKey(attr,pos), value);
		}
	}
	
	protected void buildTable() {
		// The choice list is left empty here and filled later by displayInformation.
		basis_validation = new DataValidation("  ");
		// Column index c shows value c + 1 of a row's attribute in setData, so column 2 is the
		// basis and column 4 is the code.
		EclipseTableColumn[] columns = new EclipseTableColumn[5];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Mode", false, 18);
		columns[0].setCellRenderer(new EclipseButtonRenderer(SwingConstants.LEFT));
		columns[1] = TableColumnFactory.createDateColumn("Effective Date", true, 12);
		columns[2] = TableColumnFactory.createInputTableColumn("Basis", basis_validation, 12, true, false, true, 20);
		columns[3] = TableColumnFactory.createInputTableColumn("Formula", null, 15, true, false, true, 40);
		columns[4] = TableColumnFactory.createInputTableColumn("Code", new ControlValidation("VALID.COST.OVRDS"), 12, true, false, true, 20);
		table = new EclipseTable(columns, false, false);
		table.setHelpID("matrixCostOverrideTable");
		// Four visible rows fit the four rows of mode "S".
		table.setVisibleRowCount(4);
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setEnterToTabMap();
	}
	
	public EclipseTable getTable() {
		return table;
	}
	
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();
		String new_id = e.getNewID();
		// Kept so that a rejected formula can be put back into the cell.
		EDynArray old_value = new EDynArray(e.getOldID() + "ü" + e.getOldDisplayString());
		
		// Map the table row to the value position in the matrix fields
		int ppos = 0;
		
		// Outside mode "S", the position comes from comm. In mode "S", the row mapping below
		// replaces it.
		if(comm) 
		{
			ppos = 4;
		}
		else 
		{
			ppos = 2;
		}
		
		if(matrix.getMode().equals("S")) {
			switch(row + 1) {
				case 1:
					ppos = 1;
					break;
				case 2:
					ppos = 3;
					break;
				case 3:
					ppos = 2;
					break;
				case 4:
					ppos = 4;
					break;
				default:
					break;
			}
		}
		
		int pos = ppos;
		
		// Column 1 edits the effective date in attribute 20.
		if(col == 1) {
			matrix.setField( FieldKey.getFieldKey(20,pos), new_id);
		}
		else if(col == 2) {
			// Clearing the basis also empties the date, formula, the two parsed parts and the code
			// at that position.
			if(new_id.equals("")) {
				matrix.setField( FieldKey.getFieldKey(20,pos), "");
				matrix.setField( FieldKey.getFieldKey(12,pos), "");
				matrix.setField( FieldKey.getFieldKey(13,pos), "");
				matrix.setField( FieldKey.getFieldKey(14,pos), "");
				matrix.setField( FieldKey.getFieldKey(15,pos), "");
				matrix.setField(FieldKey.getFieldKey(24,pos), "");
			}
			else {
				matrix.setField( FieldKey.getFieldKey(12,pos), new_id);
			}
		}
		else if(col == 3) {
			// Arg 0 takes the formula, and args 1 to 3 return its multiplier, its constant and an
			// error flag. When the flag is set, the old cell value is restored and the matrix is
			// left unchanged. If the call throws, the error is only logged and the matrix also
			// keeps its old formula.
			EclipseSubroutine sub = new EclipseSubroutine("PARSE.FORMULA", 4);
			sub.setArg(0, new_id);
			try {
				sub.call();
				String mult = sub.getArg(1);
				String con = sub.getArg(2);
				String eflag = sub.getArg(3);
				if(Tools.uniBoolean(eflag)) {
					EclipseOptionPane.showErrorMessage("inputValueChanged", getDialogParent(), "%8");
					table.setValueAtAbsolute(old_value, row, col, false);
					table.selectCellAt(row, col);
				}
				else {
					matrix.setField( FieldKey.getFieldKey(13,pos), new_id);
					matrix.setField( FieldKey.getFieldKey(14,pos), mult);
					matrix.setField( FieldKey.getFieldKey(15,pos), con);
				}
			}
			catch(Exception ex)
			{
			   LOGGER.error("Failed to complete call to subroutine PARSE.FORMULA.", ex);
			}
			
			// If the user changes the formula on the matrix cost override 
			// table, then we need to check for a constant formula
			ContentPane parent = getDialogParent();
			if (parent != null && parent instanceof PriceMatrixMaintenance)
			{
				((PriceMatrixMaintenance) parent).checkConstantFormula();
			}
		}
		else if(col == 4) {
			matrix.setField( FieldKey.getFieldKey(24,pos), new_id);
		}
		
		// Set for every edited column, including a rejected formula.
		changed = true;
	}
	
	public boolean isChanged() { return changed; }
	
	public void clearChangeFlag() {
		changed = false;
	}
	
	
	/**
	 * In mode "S", rows 0 and 2 are the COGS rows and need the COGS edit key, while rows 1 and 3
	 * are the cost rows and need the cost edit key. A single-row table depends only on the
	 * maintenance level and on whether the table is editable.
	 */
	public boolean verifyEditability(int row, int col)
	{
		if((maint_level >= 4) && getTable().isEditable())
		{
			if(matrix.getMode().equals("S")&& (row == 0 || row == 2) && !hasCOGSEditKey) { return(false); }
			else if(matrix.getMode().equals("S") && (row == 1 || row == 3) && !hasCostEditKey) { return(false); }
			return(true);
		}
		
		return(false);
	}
	
	public boolean isLeavingTabAllowed() {
		return checkInputs();
	}
	
	public boolean windowCloseAllowed() {
		return checkInputs();
	}
	
	/**
	 * A row counts as filled when any ID in columns 1 to 4 is non-empty. The first filled row that
	 * lacks a basis, or lacks a code while prompt_override_code is set, shows a message, selects
	 * that cell and returns false. Without level 4 or an editable table, this always returns true.
	 */
	protected boolean checkInputs() {
		boolean row_has_data = false;
		for(int i = 0; i < table.getRowCount(); i++)
		{
			if((maint_level >= 4) && getTable().isEditable())
			{
				row_has_data = false;
				for(int zz = 1; zz < table.getColumnCount(); zz++) {
					if(!table.getIDValueAt(i,zz).equals("")) {
						row_has_data = true;
					}
				}
				
				if(row_has_data) {
					if(table.getIDValueAt(i,2).equals("")) {
						
						EclipseOptionPane.showErrorMessage("checkInputs", getDialogParent(), "Please enter " + table.getIDValueAt(i,0) + " Override Basis");
						table.selectCellAt(i,2);
						return(false);
					}
					else if(prompt_override_code && (!table.getIDValueAt(i,2).equals("")) && table.getIDValueAt(i,4).equals("")) {
						EclipseOptionPane.showErrorMessage("checkInputs", getDialogParent(), "Please enter " + table.getIDValueAt(i,0) + " Override Code");
						table.selectCellAt(i,4);
						return(false);
					}
				}
			}
		}
		return(true);
	}
	
	/**
	 * Starts from column 1, so the Mode labels are kept. The matrix itself is not changed.
	 */
	public void clear() {
		for(int i = 0; i < table.getRowCount(); i++) {
			for(int j = 1; j < table.getColumnCount(); j++) {
				table.setValueAtAbsolute("", i, j, false);
			}
		}
	}
	
	private EclipseTable table;
	private Matrix matrix;
	private DataValidation basis_validation;
	private boolean changed = false;
	private boolean prompt_override_code = false;
	private boolean comm = false;
	private boolean hasCostEditKey, hasCOGSEditKey;
	/**
	 * Stays at 999 until setData reads the real level.
	 */
	private int maint_level = 999;
	private static final Logger LOGGER = Logger.getLogger(MatrixCostOverrideTable.class);
}
