package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.inputs.EclipseCheckBox;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class EclipseCheckBoxRenderer extends EclipseCheckBox implements EclipseCellRenderer {
	public EclipseCheckBoxRenderer() {
		super( "" );
		setHorizontalAlignment( JLabel.CENTER );
	}
	
	public String getDisplayValue( Object value ) {
		// Subvalue 2 is the display text.
		EDynArray tmp = ( value instanceof EDynArray ) ? (EDynArray) value : new EDynArray( value );
		return tmp.toString( 1, 1, 2 );
	}
	
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col ) {
		// -- Pick the row background
		Color row_color;
		if ( table instanceof EclipseTable ) {
			row_color = ( (EclipseTable) table ).getRowColor( row );
		} else {
			row_color = table.getBackground();
		}
		
		EDynArray temp = new EDynArray( value.toString() );
		//keep only the first subvalue.
		value = new String( temp.toString( 1, 1, 1 ) );
		
		//if it's check IS REQUIRED and the value is false, we put up the action_icon
		if ( getIsRequired() && value.equals( "" ) ) {
			setIcon( action_icon );
		} else {
			setIcon( default_icon );
		}
		setValue( value.toString() );
		
		if ( isSelected ) {
			// A selected cell with focus keeps the row colour, so the border and highlight below
			// stand out.
			if ( hasFocus ) {
				setBackground( row_color );
				setForeground( table.getForeground() );
			} else {
				setBackground( table.getSelectionBackground() );
				setForeground( table.getSelectionForeground() );
			}
		} else {
			setBackground( row_color );
			setForeground( table.getForeground() );
		}
		
		//if it has focus we'll draw a border, if it is also editable we'll get the highlight
		if ( hasFocus || hasFocus() ) {
			setBorderPainted( true );
			Border cell_border = BorderFactory.createLineBorder( UIManager.getColor( "CellBorderColor" ),
			                                                     2 ) ;
			setBorder( cell_border );
			if ( table.isCellEditable( row, col ) ) {
				setBackground( UIManager.getColor( "InputField.highlight" ) );
			}
		} else {
			setBorder( null );
		}
		
		//If it's not opened for edit and this is the selected cell, we put up an inactive border.
		if ( table.getSelectedColumn() == col && table.getSelectedRow() == row && !table.hasFocus() ) {
			setBorder( BorderFactory.createLineBorder( UIManager.getColor( "InactiveCellBorderColor" ), 2 ) );
		}
		
		return this;
	}
}
