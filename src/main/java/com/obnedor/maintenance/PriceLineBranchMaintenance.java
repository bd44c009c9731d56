/*
 * Edits the per-branch settings of one price line in an eight-column table bound to a
 * PriceLineBranch record. initContent builds the table, a read-only price line field and a status
 * bar. frameOpened loads the record into the table and then opens a change session with
 * startChanges. Save commits and reopens that session. Closing the window commits, discards or
 * cancels, depending on the user's answer, when the record reports changes. Columns 1 and 5 hold
 * short codes whose shown text is rewritten after every load or redisplay.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.FieldKey;
import com.obnedor.files.PriceLineBranch;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PriceLineBranchMaintenance extends ContentPane
{
	/**
	 * br_file is read only from frameOpened onward, and pl_desc feeds both the title and the price
	 * line field; pl_desc must not be null, since initContent calls equals on it.
	 */
	public PriceLineBranchMaintenance( PriceLineBranch br_file, boolean view_only, String pl_desc )
	{
		price_line_file = br_file;
		this.view_only = view_only;
		this.pl_desc = pl_desc;
	}

	public boolean hasExternalMenus(){ return true; }
	/**
	 * A new File menu is built on each call, with the table's standard items first. It reads
	 * table, so initContent must already have run; Save and Exit come back to actionPerformed as
	 * action commands.
	 */
	public Component[] getExternalMenus()
	{
		menus = new EMenu[1];
		menus[0] = new EMenu( "File", 'F', this, this );
		table.addStandardMenuItems( menus[0], true, false );
		menus[0].addSeparator();
		menus[0].addItem( "Save", (int)'S', 0, this, true, false );
		menus[0].addSeparator();
		menus[0].addItem( "Exit", 0, 0, this );
		return menus;
	}

	public void initContent()
	{		
		// The table must exist before the status bar, because the bar shows the table's own
		// hierarchy label and line info component.
		createTable();		
		EclipseStatusBar bar = new EclipseStatusBar();
		price_line_label = new JLabel();
		// The four status bar sections take 0.3, 0.3, 0.2 and 0.2 of the width, which adds up to
		// the whole bar.
		bar.add( "Price Line : ", price_line_label, 0.3 );
		bar.add( "", getViewOnlyLabel(), 0.3 );
		bar.add( "", table.getHierarchyLabel(), 0.2 );
		bar.add( "", table.getLineInfoComponent(), 0.2 );

		setLayout( new BorderLayout() );
		add( createTop(), BorderLayout.NORTH );
		add( table.getScrollContainer(), BorderLayout.CENTER );	
		add( bar, BorderLayout.SOUTH );

		// An empty description gives the plain title; otherwise the description is appended after
		// " - ".
		if( !pl_desc.equals("") )
			setTitle( "Price Line Branch Data Maintenance - " + pl_desc );
		else
			setTitle( "Price Line Branch Data Maintenance" );
		
		// This must follow createTop, which creates price_line_input. The field shows the
		// description, while display puts the record id in the status bar label.
		price_line_input.setValue( pl_desc );
	}

	protected void createTable()
	{
		EDynArray ids = new EDynArray( "N\u00fdT\u00fdS\u00fdA" );
		EDynArray disp = new EDynArray( "No Increases Allowed\u00fdTransfers Only\u00fdSales Order Only\u00fdSales Orders and Transfers" );
		EDynArray tbl_disp = new EDynArray( "N\u00fc" + disp.toString( 1,1 ) + "\u00fdT\u00fc" + disp.toString( 1,2 ) + "\u00fdS\u00fc" + disp.toString( 1,3 ) + "\u00fdA\u00fc" + disp.toString( 1,4 ) );
		DataValidation val = new DataValidation( ids, disp, tbl_disp );
        EclipseTableColumn[] cols = new EclipseTableColumn[8];

		// Control type codes N, L and D match the texts that getTypeDispString returns for column
		// 1.
		DataValidation type_val = new DataValidation( new EDynArray( "N\u00fdL\u00fdD" ),
																new EDynArray( "None\u00fdLot\u00fdDetail Lot" ) );
		DataValidation yn_val = new DataValidation( new EDynArray( "0\u00fd1" ),
    										    new EDynArray( "Yes\u00fdNo" ) );

        // Column positions must line up with HEADINGS and KEYS, which both have eight entries.
        // fixDisplayData relies on control type being column 1 and the increase rule being column
        // 5.
        cols[ 0 ] = TableColumnFactory.createBranchColumn( HEADINGS[ 0 ], false, 15, true, false, 15 );
		cols[ 1 ] = TableColumnFactory.createInputTableColumn( HEADINGS[ 1 ], type_val, -1, true, false, true, 15 );
		cols[ 2 ] = TableColumnFactory.createInputTableColumn( HEADINGS[ 2 ], yn_val, -1, true, false, true, 15 );
		cols[ 3 ] = TableColumnFactory.createNumberColumn( HEADINGS[ 3 ], 1, 1, true, true, false, false, 17 );
		cols[ 4 ] = TableColumnFactory.createYNColumn( HEADINGS[ 4 ], true, true, 15 );
		cols[ 5 ] = TableColumnFactory.createInputTableColumn( HEADINGS[ 5 ], val, -1, true, false, true, 25 );
		cols[ 6 ] = TableColumnFactory.createYNColumn( HEADINGS[ 6 ], true, true, 15 );
		cols[ 7 ] = TableColumnFactory.createNumberColumn( HEADINGS[ 7 ], 0, 0, true, true, false, false, 10 );


		// The anonymous subclass reapplies the code-to-text display after every redisplay, and
		// skips it while no record has been supplied.
		table = new BranchatedTable( cols, KEYS ) 
								{ 
									 @Override
									public void redisplayData() 
									 { 
										super.redisplayData(); 
										if( price_line_file != null )
											fixDisplayData(); 
									 }
								}; 
		addViewOnlyComponent( table );
	}

	protected JPanel createTop()
	{
		// The price line field is display only: it is made non-editable here, and its value is set
		// at the end of initContent.
		price_line_input = new InputField( "", new Validation( "PRICE.LINE,1", "MCU" ), -1, true );
		price_line_input.setEditable( false );
		InputPanel input_panel = new InputPanel();
		input_panel.add( "Price Line", price_line_input );
		return input_panel;
	}

	public void frameOpened( EclipseFrameEvent e )
	{
		// The record is shown first and the change session opened afterwards; saveData and
		// windowCloseAllowed assume a session is open.
		display();
		price_line_file.startChanges();
	}

	public void display()
	{
		// setData fills the rows from the record through KEYS, and fixDisplayData then replaces
		// the codes in columns 1 and 5 with text.
		table.setData( price_line_file );
		price_line_label.setText( price_line_file.getID() );
		fixDisplayData();
	}
	
	private void fixDisplayData()
	{
		// For each row, the stored code in columns 1 and 5 is read with getIDValueAt, and only the
		// shown text is replaced; for example, a row whose increase code is S shows "Sales Order
		// Only".
		for( int i = 0; i < table.getRowCount(); i++ )
		{
			table.setDisplayValueAt( getTypeDispString( table.getIDValueAt( i, 1 ) ), i, 1, false );
			table.setDisplayValueAt( getIncreaseQtyDispString( table.getIDValueAt( i, 5 ) ), i, 5, false );
		}
	}

	protected String getTypeDispString( String type )
	{
		if( type.equals( "N" ) )
			return "None";
		else if( type.equals( "D" ) )
			return "Detail Lot";
		else if( type.equals( "L" ) )
			return "Lot";
		// Codes other than N, D and L, including an empty code, give an empty string, so the cell
		// shows blank.
		return "";
	}

	protected String getIncreaseQtyDispString( String id )
	{
		if( id.equals( "N" ) )
			return "No Increases Allowed";
		else if( id.equals( "T" ) )
			return "Transfers Only";	
		else if( id.equals( "S" ) )
			return "Sales Order Only";	
		else if( id.equals( "A" ) )
			return "Sales Orders and Transfers";	
		// Any other code, including an empty one, displays as blank.
		return "";
	}

	public void actionPerformed( ActionEvent e )
    {
    	String cmd = e.getActionCommand();
    	if( cmd.equals( "Exit" ) )
        	closeWindow();
    	else if( cmd.equals( "Save" ) )
    		saveData();
    }

	public boolean windowCloseAllowed()
    {
		if( price_line_file.isChanged() )
		{
			int op = EclipseOptionPane.showSaveDialog( this );
			// 6 = save, 1 = discard, anything else keeps the window open
			if( op == EclipseOptionPane.YES_OPTION )
			{
				price_line_file.commitChanges();
				return true;
			}
			else if( op == EclipseOptionPane.NO_OPTION )
			{
				price_line_file.ignoreChanges();
				return true;
			}
			else
				return false;
		}
		else
		{
			// With no changes reported, the session is still closed with ignoreChanges before the
			// window is allowed to close.
			price_line_file.ignoreChanges();
			return true;
		}
	}

	protected void saveData()
	{
		// Committing ends the current session, so startChanges opens a new one for edits made
		// after the save.
		price_line_file.commitChanges();
		price_line_file.startChanges();
	}

	  private EMenu[] menus;
	  private InputField price_line_input;
	  private JLabel price_line_label;
	  private BranchatedTable table;
	  private PriceLineBranch price_line_file;
	  private String pl_desc = "";

	  /**
	   * A \n splits a heading over two header lines. The order must match KEYS and the columns
	   * built in createTable.
	   */
	  private static final String[] HEADINGS = {
	                                          "Branch/Terr",
										 "Control Type",	
										 "Check Available",
										 "Pass Discount",
										 "Excluded From\nCycle Count",
										 "Allow Increase\nTo Pick Qty",
										 "Notify on\nCOGS Change",
										 "Economic\nAmount"
										};

	  /**
	   * Record fields bound in order to table columns 0 to 7.
	   */
	  private static final FieldKey[] KEYS ={
		  										 PriceLineBranch.BRANCH_LIST,
												 PriceLineBranch.CTRL_TYPE,
										         PriceLineBranch.NO_CHECK_AVAIL,
										         PriceLineBranch.PASS_DISC,
										         PriceLineBranch.EXCL_CYCLE,
										         PriceLineBranch.INCR_PICK_QTY,
										         PriceLineBranch.NOTIFY_COGS,
										         PriceLineBranch.NON_ECON_RETURN_AMT
												};	  
}
