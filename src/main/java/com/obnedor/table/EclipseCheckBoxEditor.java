/*
 * Edits a cell with an EclipseCheckBox. getTableCellEditorComponent reduces the value to its first
 * subvalue, paints the table's row colour and loads the box. Toggling the box fires
 * inputValueChanged, which calls stopCellEditing, so a single click or the space key both changes
 * and commits the value. getCellEditorValue then returns the box's value.
 */
package com.obnedor.table;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * This is a DefaultCellEditor-derivation.  It inherits from AbstractEclipseCellEditor
 * to provide some common functionality.
 */
public class EclipseCheckBoxEditor extends AbstractEclipseCellEditor implements InputChangeListener {
	public EclipseCheckBoxEditor() {
		input = new EclipseCheckBox( "" );
		input.setHorizontalAlignment( JLabel.CENTER );
		input.setBorder( BorderFactory.createLineBorder( UIManager.getColor( "CellBorderColor" ),
		                                                 2 ) ) ;
		input.setBorderPainted( true );
		input.setIsTableCellEditor( true );
		// Registering as listener is what lets inputValueChanged end the edit as soon as the box
		// changes.
		input.addInputChangeListener( this );
		setClickCountToEdit( 1 );
	}
	
	public void setIsRequired( boolean required ) {
		input.setIsRequired( required );
	}
	
	/**
	 * Overridden to work with an EComponent it the AbstractTable
	 */
	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int col ) {
		// The table, row and column are kept in fields for later use outside this call.
		this.table = table;
		this.col = col;
		this.row = row;
		
		// Any further subvalues, such as a display part after the first, are dropped before the
		// box sees the value.
		EDynArray temp = new EDynArray( value.toString() );
		//keep only the first subvalue.
		value = new String( temp.toString( 1, 1, 1 ) );
		
		Color c;
		// EclipseTable supplies a per-row colour; any other table falls back to its own
		// background.
		if(table instanceof EclipseTable)
			c = ((EclipseTable)table).getRowColor(row);
		else
			c = table.getBackground();
		//make sure requested background is valid
		if (c != null)
			input.setBackground(c);
		
		setValue( value );
		// The cast requires the table to be an EComponent, or it throws ClassCastException.
		input.setFocusParent( (EComponent) table );
		return input;
	}
	
	public Component getEditor() {
		return input;
	}
	
	public void setValue( Object value ) {
		input.setValue( value.toString() );
	}
	
	public Object getCellEditorValue() {
		return input.getValue();
	}
	
	public void inputValueChanged( InputChangeEvent e ) {
		stopCellEditing();
	}
	
	/**
	 * Overriding this method to force a single click
	 * to start the CellEditor.
	 */
	public boolean isCellEditable( EventObject anEvent ) {
		boolean result = false;
		
		if ( anEvent instanceof MouseEvent ) {
			// Mouse events qualify once their click count reaches edit_click_count. Key events
			// start editing only for the space bar, and every other event type returns false.
			result = ( ( (MouseEvent) anEvent ).getClickCount() >= edit_click_count );
		} else if ( anEvent instanceof KeyEvent ) {
			result = ( ( (KeyEvent) anEvent ).getKeyCode() == KeyEvent.VK_SPACE );
		}
		return result;
	}
	
	protected EclipseCheckBox input;
	protected JTable table = null;
	protected int row, col;
}
