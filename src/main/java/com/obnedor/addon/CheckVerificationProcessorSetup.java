/*
 * Edits the CK.COMMUNICATION control record as a five-column table of check verification
 * processors. getData turns the record's attributes 1, 2, 5, 3 and 4 into table columns 1 to 5,
 * and saveData maps them back the same way. A shared changed flag is set by cell edits and row
 * deletes. The Save action clears it, and windowCloseAllowed reads it. frameOpened sets view-only
 * mode and then loads data, so initContent must already have built the table.
 */
package com.obnedor.addon;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class CheckVerificationProcessorSetup extends ContentPane implements TableInputChangeListener {
	public boolean hasExternalMenus() {
		return( true );
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[ 0 ] = new EMenu( "File", 'F' );
		menus[ 0 ].addItem( "Save", KeyEvent.VK_S, KeyEvent.VK_S, this );
		menus[ 0 ].addExitItem( this );
		return( menus );
	}

	/**
	 * Without the CREDIT.CARD.SETUP key the pane becomes view-only but still loads and shows the
	 * data.
	 */
	public void frameOpened( EclipseFrameEvent i_evt ) {
		// Check authorization
		if( !Authorization.checkKey( "CREDIT.CARD.SETUP" ) ) {
			setViewOnly( true );
		}

		// Get data
		getData();
	}

	/**
	 * The row count comes from attribute 1 alone. For example, with two processor values, row 2
	 * takes value 2 of attributes 1, 2, 5, 3 and 4 in column order. Extra values in other
	 * attributes are not shown.
	 */
	protected void getData() {
		EDynArray data = Tools.readControlRecord( "CK.COMMUNICATION" );
		EDynArray tb_data = new EDynArray();
		int ct = data.dcount( 1 );
		for( int i = 1; i <= ct; i++ ) {
			tb_data.set( i, 1, data.get( 1, i ) );
			tb_data.set( i, 2, data.get( 2, i ) );
			tb_data.set( i, 3, data.get( 5, i ) );
			tb_data.set( i, 4, data.get( 3, i ) );
			tb_data.set( i, 5, data.get( 4, i ) );
		}
		table.setData( tb_data );
	}

	public String getTitle() {
		return( "Check Verification Processor Setup" );
	}

	protected void createTable() {
		EclipseTableColumn cols[] = new EclipseTableColumn[ 5 ];
		cols[ 0 ] = TableColumnFactory.createInputTableColumn( "Processor", null, -1, false, false, true, 25, 1 );
		cols[ 1 ] = TableColumnFactory.createInputTableColumn( "Subroutine", new Validation( "S:VERF.PGM.NAME", "MCU" ), -1, true, false, true, 30, 1 );
		cols[ 2 ] = TableColumnFactory.createInputTableColumn( "Default \nSubscriber ID", null, -1, true, false, 18, 1 );
		cols[ 3 ] = TableColumnFactory.createInputTableColumn( "Default \nHost ID", null, -1, true, false, 18, 1 );
		cols[ 4 ] = TableColumnFactory.createInputTableColumn( "Default \nService ID", null, -1, true, false, 18, 1 );
		// Overrides deleteRow so that removing a row also sets changed. Without this, a delete
		// alone would not trigger the close prompt or let Save write.
		table = new EclipseTable( cols, true ) {		
			public void deleteRow( int i_row ) {
				super.deleteRow( i_row );
				changed = true;
			}
		};
		table.setEnterToTabMap();
		table.setGraphEnabled( false );
		table.addTableInputChangeListener( this );
		addViewOnlyComponent( table );
	}

	public void initContent() {
		createTable();
		setLayout( new BorderLayout() );
		add( table.getScrollContainer(), BorderLayout.CENTER );
		EclipseStatusBar bar = new EclipseStatusBar();
		// The weights split the status bar 50/30/20 between a blank filler, the view-only label
		// and line info.
		bar.add( new JLabel(), .5 );
		bar.add( getViewOnlyLabel(), .3 );
		bar.add( table.getLineInfoComponent(), .2 );
		add( bar, BorderLayout.SOUTH );
	}

	public void inputValueChanged( TableInputChangeEvent i_evt ) {
		changed = true;
	}

	protected boolean saveData() {
		EDynArray cc_data = new EDynArray();
		for( int i = 0, line = 1; i < table.getRowCount(); i++ ) {
			// Make sure the subroutine column contains data
			if( !table.getIDValueAt( i, 0 ).equals( "" )
			&&  table.getIDValueAt( i, 1 ).equals( "" ) ) {	
				EclipseOptionPane.showErrorMessage( "saveData1", this, "Subroutine can not be blank!" );
				table.selectCellAt( i, 1 );
				return( false );
			}
			// Make sure the processor column contains data
			else if ( table.getIDValueAt( i, 0 ).equals( "" )
					&&  !table.getIDValueAt( i, 1 ).equals( "" ) ) {	
				EclipseOptionPane.showErrorMessage( "saveData2", this, "Processor can not be blank!" );
				table.selectCellAt( i, 0 );
				return( false );
			}
			// Save data that's in rows where both fields have data
			else if( !table.getIDValueAt( i, 0 ).equals( "" )
				 &&  !table.getIDValueAt( i, 1 ).equals( "" ) ) {
				cc_data.set( 1, line, table.getIDValueAt( i, 0 ) );
				cc_data.set( 2, line, table.getIDValueAt( i, 1 ) );
				cc_data.set( 5, line, table.getIDValueAt( i, 2 ) );
				cc_data.set( 3, line, table.getIDValueAt( i, 3 ) );
				cc_data.set( 4, line, table.getIDValueAt( i, 4 ) );
				line++;
			}
		}
		// Only rows gathered above are in cc_data, so skipped blank rows do not reach the record.
		Tools.writeRecord( "CONTROL", "CK.COMMUNICATION", cc_data );
		return( true );
	}

	private boolean changed = false;
	private EclipseTable table;

	/**
	 * YES closes only if saveData succeeds, so a validation error keeps the window open. NO closes
	 * without saving. Any other choice cancels the close.
	 */
	public boolean windowCloseAllowed() {
		if( changed ) {
			int op = EclipseOptionPane.showSaveDialog( this );
			if( op == EclipseOptionPane.YES_OPTION ) {
				return( saveData() );
			} else if( op == EclipseOptionPane.NO_OPTION ) {
				return( true );
			} else {
				return( false );
			}
		} else {
			return( true );
		}
	}

	/**
	 * Save does nothing when nothing changed. changed is cleared only after a successful save, so
	 * a failed save still triggers the close prompt.
	 */
	public void actionPerformed( ActionEvent i_event ) {
		if( i_event.getActionCommand().equals( "Exit" ) ) {
			closeWindow();
		} else if( i_event.getActionCommand().equals( "Save" ) ) {
			if( changed ) {
				if( saveData() ) {
					changed = false;
				}
			}
		}
	}
}
