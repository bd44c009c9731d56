package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This is a DefaultCellEditor-derivation.  It inherits from AbstractEclipseCellEditor
 * to provide some common functionality.
 * 
 * This one is real special.  It's actually not a DefaultCellEditor at all.  It is a
 * <code>BranchInputField</code>, which is specific to branch, territory, ref-type #.
 * 
 * For this CellEditor is used for ALL BranchDept cells.  Need to make sure the inner
 * implementation is capable of handling this this.
 */
public class EclipseBranchEditor extends AbstractEclipseCellEditor {
	/**
	 * Creates a CellEditor that can be used to display branch,
	 * territory and reference type numbers.
	 *
	 * @param cols The maximum number of elements to display
	 * @param validation_type The field's validation type
	 * @param ignore_app_auth controls whether or not broadcastGetAuth's will be
	 *                        executed as part of getAuth
	 */
	public EclipseBranchEditor( int cols, int validation_type, boolean ignore_app_auth, boolean nulls_allowed ) {
		// The editor registers itself with the field so the field can reach its cell editor.
		this.input = new BranchInputField( "", cols, validation_type, ignore_app_auth, nulls_allowed );
		this.input.setTableCellEditor( this );
	}
	
	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int col ) {
		Component result = super.getTableCellEditorComponent( table, value, isSelected, row, col );
		return result;
	}

	//inherited
	public Component getEditor() {
		return input;
	}

	//inherited
	protected void setValue( Object value ) {
		//Value comes in as an SVM Delimited String.
		//Use an EDynArray to extract values from it:
		input.setValue( new EDynArray( Tools.raise( value, 2 ) ) );
	}

	//inherited
	public Object getCellEditorValue() {
		// Result is the id lowered by 2 levels, then the display string in the next subvalue, then
		// "1" in the third subvalue only when overridden. EclipseBranchRenderer reads subvalue 2
		// back as the display text.
		String result = Tools.lower( input.getID(), 2 );
		result += "\374" + input.getDisplayString();
		if ( input.isOverriden() ) {
			result += "\3741";
		}
		return result;
	}
	
	protected BranchInputField input;
}
