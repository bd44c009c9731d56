package com.obnedor.table;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This is a DefaultCellEditor-derivation.  It inherits from AbstractEclipseCellEditor
 * to provide some common functionality.
 * 
 * This one is real special.  It's actually not a DefaultCellEditor at all.  It is a
 * <code>DateInput</code>, which is specific to dates.
 */
public class EclipseDateEditor extends AbstractEclipseCellEditor {
	
	public EclipseDateEditor(){
		this( false );
	}
	
	/*
	 * Boolean indicating if the dates in this column can be variable dates
	 */
	public EclipseDateEditor( boolean use_variable_dating ){
		input = new DateInput( "", use_variable_dating );
		// The editor registers itself with the input so the input can reach its cell editor.
		input.setTableCellEditor( this );
	}
	
	public void setDateInputField( DateInput dateInp ) {
		// Replaces the input without calling setTableCellEditor, so the caller must link the new
		// input.
		input = dateInp;
	}
	
	/**
	 * Overridden to work with an EComponent if the AbstractTable.
	 */
	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int col ) {
		Component result = super.getTableCellEditorComponent( table, value, isSelected, row, col );
		// This cast throws unless the table is an EComponent.
		input.setFocusParent( (EComponent) table );
		return result;
	}

	//inherited
	public Component getEditor() {
		return input;
	}

	//inherited
	public void setValue( Object value ) {
		String date;
		boolean overriden;
		if ( value instanceof EDynArray ) {
			date = ( (EDynArray) value ).toString( 1, 1, 1 );
			overriden = ( (EDynArray) value ).toBoolean( 1, 1, 3 );
		} else {
			// For a plain delimited string, subvalue 1 is the date and subvalue 3 is the override
			// flag.
			date = Tools.field( value, EDynArray.AT_SVM, 1 );
			overriden = Tools.uniBoolean( Tools.field( value, EDynArray.AT_SVM, 3 ) );
		}
		input.setDate( date );
		input.setOverriden( overriden );
	}

	//inherited
	public Object getCellEditorValue() {
		StringBuffer result = new StringBuffer( input.getEclipseDate() );
		if ( input.isOverriden() ) {
			// Two markers put the "1" in subvalue 3, matching the position setValue reads the flag
			// from.
			result.append( "\374" ).append( "\374" ).append( "1" );
		}
		return result;
		
		
	}
	
	protected DateInput input;
}
