/*
 * Edits the GL.PRODUCT.TYPE control record as a two-column table of description and standard-post
 * extension; attribute 2 of the record holds the descriptions and attribute 1 the matching
 * extensions. initContent builds the table, frameOpened loads it and shows a warning, and cell
 * edits reject an extension already used on another row. OK runs saveData, which rebuilds the
 * record from complete rows, asks for confirmation of any description that disappeared, writes the
 * record only when it differs, and runs GL.AUTO.UPD.TYPES. The window closes only when saveData
 * returns true.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GLProductType extends ContentPane 
	implements 	ActionListener,
				TableInputChangeListener,
				ListSelectionListener,
				EditabilityVerifier {

	public void actionPerformed( ActionEvent ev ) 
	{
		String cmd = ev.getActionCommand();

		// A failed save keeps the window open.
		if (cmd.equals("OK")) {
			// save data and close window
			if (saveData()) {
				closeWindow();
			}
		} else if (cmd.equals("Cancel")) {
			closeWindow();
		}
	}

	public void inputValueChanged( TableInputChangeEvent ev ) 
	{
		// changed is set even when the edit is reverted below; saveData recomputes it before
		// writing.
		changed = true;

		String new_id = ev.getNewID();
		int row = ev.getRow();

		// Extension column: the new ID is compared with every other row's non-empty extension. For
		// example, typing "01" while another row already holds "01" shows an error and restores
		// the old ID and display text.
		if( ev.getColumn() == 1 )
		{
			int ct = table.getRowCount();
			for(int i = 0; i < ct; i++){
				if(i != row){
					String ext = table.getIDValueAt( i, 1 );
					if( !ext.equals("") )
					{
						if( (new_id.equals(ext)) ){
							EclipseOptionPane.showErrorMessage("inputValue", this, "Duplicate extension");
							table.setIDValueAt(ev.getOldID(), row, 1, false);
							table.setDisplayValueAt(ev.getOldDisplayString(), row, 1, false);
							return;
						}
					}
				}
			}
		}
	}

	public void valueChanged( ListSelectionEvent ev ) 
	{
	}


	/**
	 * Copies the record into temp_data with one row per value position, swapping the attributes
	 * into table order: the description (attribute 2) goes first and the extension (attribute 1)
	 * second. old_gl_prod_type keeps an untouched copy.
	 */
	protected void loadData() {

		gl_prod_type = Tools.readControlRecord("GL.PRODUCT.TYPE");
		old_gl_prod_type = new EDynArray(gl_prod_type);
		temp_data = new EDynArray();
		 
		int ct = gl_prod_type.dcount( 1 );
		for( int j=1; j<=ct; j++ )
		{
			temp_data.set(j,2,gl_prod_type.get(1,j));
			temp_data.set(j,1,gl_prod_type.get(2,j));
		}
		table.setData( temp_data );
	}

	public void frameOpened( EclipseFrameEvent ev ) 
	{
		loadData();
		EclipseOptionPane.showMessageDialog("frameOpened",this,
					"WARNING! Do not change anything without consulting Larkspur Systems first!",
						"G/L Product Type",EclipseOptionPane.WARNING_MESSAGE);
		table.requestFocus();
		// The first cell is selected only when the record produced at least one row.
		if( table.getRowCount() > 0 )
		{	
			table.selectCellAt(0,0);
		}
	}

	/**
	 * Both columns are editable inputs sharing the gl_description validation. This class is
	 * registered for cell edits, selection changes and as the table's editability verifier.
	 */
	protected void createTable() {
		EclipseTableColumn cols[] = new EclipseTableColumn[2];

		cols[0] = TableColumnFactory.createInputTableColumn( "G/L Product Type \n Description",gl_description,20,true,true,true,20 );
		cols[1] = TableColumnFactory.createInputTableColumn( "StndPost \n Extension",gl_description,8,true,true,true,8 );
		table = new EclipseTable( cols, true );
		table.getSelectionModel().addListSelectionListener( this );
		table.addTableInputChangeListener( this );
		table.setVisibleRowCount(10);
		table.setEditabilityVerifier(this);
		table.setGraphEnabled(false);
		table.setHelpID("glProductTable");
		
		JPanel cp = new JPanel(new BorderLayout());
		cp.add( table.getScrollContainer(), BorderLayout.CENTER );

		JPanel bottom = new JPanel();

		EButton ok = new EButton( null, "OK" );
		ok.addActionListener( this );
		ok.setMnemonic( 'O' );

		EButton close_button = new EButton( null, "Cancel" );
		close_button.addActionListener( this );
		close_button.setMnemonic( 'C' );

		bottom.add( ok );
		bottom.add( close_button );

		setLayout(new BorderLayout());
		add( cp, BorderLayout.CENTER );
		add( bottom, BorderLayout.SOUTH );
	}

	public void initContent() 
	{
		createTable();
		setTitle("G/L Product Type Maintenance");
		pack();
	}
	
	public void tableRowChanged(TableRowEvent e) 
	{
		int type = e.getType();

		switch( type )
		{
		case 1:
			changed = true;
			break;
		}
	}

	/** 
	 * @see com.obnedor.table.EditabilityVerifier#verifyEditability(int, int)
	 */
	public boolean verifyEditability(int row, int col){

		String desc = table.getIDValueAt(row,0);
			
		// the extension can only be edited once the row has a description
		if( ( desc.equals("") ) && ( col == 1 ))
		{
			return false;
		}

		return true;
	}
	
	private boolean saveData()
	{
		// Clearing the buffer first stops entries left from an earlier save, one that stopped at
		// an error, from being written.
		new_prod_type.setValue("");
		for( int i=0; i<table.getRowCount(); i++ )
		{
			String row_desc = table.getIDValueAt(i,0);
			String row_ext = table.getIDValueAt(i,1);
			// Fully blank rows are skipped; a row with only one of the two values stops the save
			// with an error.
			if( !row_desc.equals("") && !row_ext.equals("") )
			{
				new_prod_type.set(2,-1,table.getIDValueAt(i,0));
				new_prod_type.set(1,-1,table.getIDValueAt(i,1));
			}
			else if( !row_desc.equals("") || !row_ext.equals("") )
			{	
				EclipseOptionPane.showErrorMessage( "saveData", this, "Description and/or extension missing!" );
				return false;
			}	
		}
		// Each non-empty description in the loaded record that no longer appears in attribute 2 of
		// the new record needs confirmation. Cancelling any of these aborts the save, and other
		// answers continue.
		int old_count = Tools.dcount(gl_prod_type,'ý');
		for( int i=1; i<=old_count; i++ )
		{
			if( !gl_prod_type.get(2,i).equals("") )
			{	
				if(Tools.locate( gl_prod_type.get(2,i).toString(), new_prod_type, 2 , 0 ) < 0 )
				{
					String mess = gl_prod_type.get(2,i).toString()+" has been deleted. Are you sure?";
					int ans = EclipseOptionPane.showConfirmDialog( "deleteConfirm", this, mess, getTitle() );
					switch( ans )
					{
						case EclipseOptionPane.CANCEL_OPTION :
							return false;
					}
				}
			}
		}
		// Nothing is written or run when the rebuilt record equals the loaded one.
		changed = !new_prod_type.equals(gl_prod_type);
		if (changed) {
			Tools.writeRecord("CONTROL", "GL.PRODUCT.TYPE", new_prod_type);

			EclipseSubroutine sub= new EclipseSubroutine("GL.AUTO.UPD.TYPES", 1);
			try {
				sub.call();
				String missingSP = sub.getArg(0);
				// A true flag in argument 0 opens GLAutoMaint through EclipseWindowController.
				if(Tools.uniBoolean(missingSP)) {
					GLAutoMaint glAutoMaint = new GLAutoMaint();
					EclipseWindowController.showDialog(this,glAutoMaint, true);
				}
			} catch (SessionException e) {
				// A failed subroutine call is only logged; the record is already written and
				// saveData still returns true.
				final String msg = "Error encountered while calling GL.AUTO.UPD.TYPES.";
				LOGGER.error(msg, e);
			}
		}
		return true;
	}

	
	
	// instance variables
	private EDynArray new_prod_type = new EDynArray();
	
	protected Validation gl_description;
	protected EDynArray gl_prod_type;
	protected EDynArray temp_data;
	protected EDynArray old_gl_prod_type;
	protected EclipseTable table;
	/**
	 * Set by cell and row events, then overwritten in saveData by comparing the rebuilt record
	 * with the loaded one.
	 */
	protected boolean changed;
	protected boolean eclipse_account;
	
	private static final String CLASS_NAME = GLProductType.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
