package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * An implementation of a <code>CellEditor</code> for editing <code>Color</code>s.
 * <p>
 * This editor should pop up a dialog that contains a standard
 * <code>JColorChooser</code>.  It starts as a single JTextField, but
 * pops up the dialog after the user selects a cell in the table's column.
 * The JColorChooser allows the user to select
 * a background color for the cell.
 */
public class EclipseColorEditor extends DefaultCellEditor implements Runnable {
	
	private static final long serialVersionUID = 1L;
	private JTable table;
	private Color value;
	private ColorPanel color_panel;
	
	public final static String OK_OPTION = "OK";
	public final static String CANCEL_OPTION = "Cancel";
	
	public EclipseColorEditor() {
		super( new JTextField( "Editing..." ) );
		( (JTextField)editorComponent ).setEditable( false );
		color_panel = null;
	}
		
	// Implementing the TableCellEditor Interface
	public Component getTableCellEditorComponent( JTable table,
			   Object value, boolean isSelected, int row, int col ) {
		this.table = table;
		
		String val = value.toString();
		
		//parse any EDynArray info from the value since Colors use
		//numbers which might look like them.
		int idx = val.indexOf( '\374' );
		if ( idx != -1 ) {
			val = val.substring( 0, idx );
		}
		
		if( val.equals( "" ) ) {
			this.value = Color.white;
		} else {
			this.value = Tools.stringToColor( val );	
		}
		
		return editorComponent;
	}

	public Object getCellEditorValue() {
		return Tools.colorToIntString( value );
	}

	/**
	 * Only mouse presses and releases start editing; the keyboard never opens the chooser.
	 */
	public boolean isCellEditable( EventObject evt ) {
		return  evt instanceof MouseEvent && 
				( ( (MouseEvent)evt ).getID() ==  MouseEvent.MOUSE_PRESSED || 
				( (MouseEvent)evt ).getID() ==  MouseEvent.MOUSE_RELEASED );
	}

	public boolean shouldSelectCell( EventObject evt ) {
		if ( isCellEditable( evt ) ) {
			// The dialog is opened later on the event thread; run() blocks on it and then stops editing.
			SwingUtilities.invokeLater( this );
		}
		return true;
	}

	public void run() {
		ColorPanel colorPanel = getColorPanel();
		colorPanel.setColor( value );
		// Assumes the table is an EclipseTable; any other table type throws here.
		String ans = EclipseWindowController.showDialog( ( (EclipseTable)table ).getContentPane(),
													     colorPanel, true );    
		// Any answer other than OK, including a closed window, keeps the old colour, but editing
		// still stops.
		if ( ans.equals( OK_OPTION ) ) {
			Color tmp = colorPanel.getColor();
			if ( tmp != null ) {
				this.value = tmp;
			}
		}
		// Always fires, so the table commits value, changed or not.
		fireEditingStopped();
	}
	
	protected class ColorPanel extends ContentPane implements ActionListener  {
		
		private static final long serialVersionUID = 1L;
		private Color selectedColor = null;
		JColorChooser color_chooser;
		
		public ColorPanel() {
			setTitle( "Select a Color" );
			color_chooser = new JColorChooser();
		}

		/** Overridden to default the return value to cancel */
		public void frameOpened( EclipseFrameEvent evt ) {
			// Defaults to cancel, so closing the window without a button counts as cancelled.
			setReturnValue( CANCEL_OPTION );
		}
		
		public void actionPerformed( ActionEvent evt ) {
			String cmd = evt.getActionCommand();
			// The chooser's colour is read on either button, but run() uses it only after OK.
			selectedColor = color_chooser.getColor();
			if ( cmd.equals( OK_OPTION ) ) {
				setReturnValue( OK_OPTION );
				closeWindow();
			} else if ( cmd.equals( CANCEL_OPTION ) ) {
				setReturnValue( CANCEL_OPTION );
				closeWindow();
			}
		}
		
		public void setColor( Color color ) {
			this.selectedColor = color;
			color_chooser.setColor( color );
		}
		
		public Color getColor() {
			return selectedColor;
		}
		
		public void initContent() {
			setLayout( new BorderLayout() );
			add( color_chooser, BorderLayout.CENTER );
			add( createButtonPanel(), BorderLayout.SOUTH );
		}
		
		protected JPanel createButtonPanel() {
			JButton ok_button = new JButton( "OK" );
			ok_button.setMnemonic( 'O' );
			ok_button.addActionListener( this );
			
			JButton cancel_button = new JButton( "Cancel" );
			cancel_button.setMnemonic( 'C' );
			cancel_button.addActionListener( this );
			
			JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
			panel.add( ok_button );
			panel.add( cancel_button );
			return panel;
		}
	}
	
	/**
	 * Synchronized so that all callers share one panel; the one panel is then reused for
	 * every edit.
	 */
	private synchronized ColorPanel getColorPanel() {
		if ( color_panel == null ) {
			color_panel = new ColorPanel();
		}
		return color_panel;
	}
}
