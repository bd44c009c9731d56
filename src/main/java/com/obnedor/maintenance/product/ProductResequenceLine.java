/*
 * Provides a pane for reordering the products assigned to a buy line or a price line. The user
 * picks a line in the top input field, which loads its products into a one-column table through
 * the JAVA.PRD.RESEQ.BLINE subroutine. Rows can then be moved, inserted, deleted, sorted or
 * renumbered, and the same subroutine stores the table in SAVE mode. The changed flag tracks
 * unsaved edits, and windowCloseAllowed checks it before the pane closes or switches lines.
 * updateImpl relies on line_input and table, and on unassigned_item when a product is given, so
 * initContent and getExternalMenus must run before it.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProductResequenceLine
extends ContentPane
implements ActionListener,
TableInputChangeListener,
InputChangeListener,
ListSelectionListener
{
	/**
	 * Mode values are the character codes of 'P' and 'B', so a mode can be cast back to a char,
	 * e.g. (char) PRICE_LINE_MODE is 'P', when it is passed to the subroutine or the input panel.
	 */
	public static final int PRICE_LINE_MODE = (int)'P';
	public static final int BUY_LINE_MODE = (int)'B';

	/**
	 * Holds the mode, line validation, label and optional product fixed at construction; the other
	 * methods read these through it.
	 */
	private LineModeImpl line_mode;

	private InputField line_input;
	/**
	 * Line to load on open; a non-empty value is loaded and locked by frameOpened.
	 */
	private String init_line;
	private EclipseTable table;
	/**
	 * True while table edits are unsaved; only a successful SAVE update clears it.
	 */
	private boolean changed;
	/**
	 * Row picked for a pending move, read by valueChanged while moving is true.
	 */
	private int old_row;
	/**
	 * Set by moveRow after the user confirms; the next selection change consumes it and performs
	 * the move.
	 */
	private boolean moving;
	/**
	 * Popup item that valueChanged enables only when the selected row has no product id.
	 */
	private EMenuItem delete_menu_item;
	/**
	 * Created in getExternalMenus and disabled by updateImpl when the pane was opened for a
	 * product.
	 */
	private EMenuItem unassigned_item;

	/**
	 * Defaults to price line mode with no product.
	 */
	public ProductResequenceLine()
	{
		this( PRICE_LINE_MODE );
	}

	public ProductResequenceLine( String mode )
	{
		// Only the first character selects the mode, so "B" or any text starting with B gives buy
		// line mode; the whole string becomes the menu parameters.
		this( null, mode.charAt(0) );

		this.setMenuConstructorParameters( mode );
	}

	public ProductResequenceLine( int mode )
	{
		this( null, mode );

		// Modes other than the two constants set no menu constructor parameters.
		switch( mode )
		{
			case BUY_LINE_MODE:
				this.setMenuConstructorParameters( "B" );
				break;
			case PRICE_LINE_MODE:
				this.setMenuConstructorParameters( "P" );
				break;
		}
	}

	public ProductResequenceLine( Product prod, int mode )
	{
		line_mode = new LineModeImpl( prod, mode );
		// The initial line is the product's buy or price line field, or null when there is no
		// product.
		init_line = line_mode.getProductLine();
	}

	public ProductResequenceLine( Product prod, int mode, String init_line )
	{
		// An explicit line replaces the one read from the product.
		line_mode = new LineModeImpl( prod, mode );
		this.init_line = init_line;
	}

	@Override
	public void actionPerformed( ActionEvent ev )
	{
		String cmd = (ev.getActionCommand());

		if( cmd.equals( "Move Row" ))
		{
			moveRow();
		}
		else
		if( cmd.equals( "Sort" ))
		{
			sortIt();
		}
		else
		if( cmd.equals( "Save" ))
		{
			update( "SAVE", line_input.getID() );
		}
		else
		if( cmd.equals( "Insert Row" ))
		{
			int row = table.getSelectedRow();
			// A value of -1 means nothing is selected, so nothing is inserted.
			if( row >= 0 )
			{
				table.insertRow( row );
			}
		}
		else
		if( cmd.equals( "Exit" ))
		{
			this.closeWindow();
		}
		else
		if( cmd.equals( "Renumber" ))
		{
			renumberItems();
		}
		else
		if( cmd.equals( "Find" ))
		{
			table.doSearch( 0 );
		}
		else
		if( cmd.equals( "Product Maintenance" ))
		{
			editProduct();
		}
		else
		if( cmd.equals( "Delete Row" ))
		{
			deleteTableRow();
		}
		else
		if( cmd.equals( "Clear" ))
		{
			clearAll();
		}
		else
		if( cmd.equals( "Display Unassigned" ))
		{
			displayUnassigned();
		}
	}

	/**
	 * Loads the products that have no line by using the id "P:" with a fixed display label, after
	 * the user is offered a save of unsaved edits.
	 */
	private void displayUnassigned()
	{
		if( windowCloseAllowed() )
		{
			line_input.setID( "P:" );
			line_input.setDisplayString( "** Unassigned **" );
			update( "INITIAL", "P:" );
		}
	}

	private void clearAll()
	{
		int ret_val = EclipseOptionPane.showConfirmDialog
		(
			"clearAll",
			this,
			"Clear all items from the table?",
			"Clear All",
			EclipseOptionPane.YES_NO_OPTION,
			EclipseOptionPane.QUESTION_MESSAGE
		);

		if( ret_val == EclipseOptionPane.YES_OPTION )
		{
			// The table is only cleared locally and marked changed; nothing is stored until a
			// save.
			table.clearTable();
			changed = true;
		}
	}

	private void deleteTableRow()
	{
		// Only a row with an empty product id is deleted, which matches how valueChanged enables
		// the Delete Row item.
		if( table.getIDValueAt( table.getSelectedRow(), 0 ).equals( "" ))
		{
			table.deleteRow( table.getSelectedRow() );
		}
	}

	private void editProduct()
	{
		String prod_id = table.getIDValueAt( table.getSelectedRow(), 0 );
		String disp_id = table.getDisplayValueAt( table.getSelectedRow(), 0 ).trim();

		//
		//  If we have a row selected with an item in it
		//  then we can edit the item.
		//
		if( !disp_id.equals( "" )
		&&
			!prod_id.equals( "" ))
		{
			//
			//  open product maintenance
			//
			EclipseWindowController.createWindow( this, new ProductMaint( prod_id, false ) );
		}
	}

	/**
	 * Asks for an increment and a confirmation, saves the current order, then passes the table
	 * data and the increment to JAVA.RENUM.PLINE.ITEMS. An empty entry stops it before anything is
	 * saved. A failed call is only logged, and the table is not reloaded here.
	 */
	private void renumberItems()
	{
		NumberInput num_in = new NumberInput( "num_in" );
		num_in.setPreferredWidth( 10 );

		EDynArray ret_val = EclipseOptionPane.showInputDialog
		(
			"renumberItems1",
			this,
			"Enter Renumber Increment",
			num_in,
			"Renumber",
			true
		);

		// The first value of the dialog result is the typed increment; an empty value means
		// nothing was entered.
		if( ret_val.get( 1, 1, 1 ).equals( "" ))
		{
			return;
		}

		int ret_val2 = EclipseOptionPane.showConfirmDialog
		(
			"renumberItems2",
			this,
			"You are about to overwrite the sort sequencing for this line.  Continue?",
			"Confirm Renumber",
			EclipseOptionPane.YES_NO_OPTION,
			EclipseOptionPane.WARNING_MESSAGE
		);

		// Only an explicit No cancels, and any other answer goes on to the renumber.
		if( ret_val2 == EclipseOptionPane.NO_OPTION )
		{
			return;
		}

		// Saves first so the renumber subroutine works on the order now shown.
		update( "SAVE", line_input.getID() );

		try
		{
			//
			//  Call the renum subroutine.
			//
			EclipseSubroutine sbr = new EclipseSubroutine( "JAVA.RENUM.PLINE.ITEMS", 2  );
			sbr.setArg( 0, table.getData() );
			sbr.setArg( 1, ret_val.get( 1, 1, 1 ));
			sbr.call();
		}
		catch (Exception e)
		{
			LOGGER.error( "Failed to complete call to subroutine JAVA.RENUM.PLINE.ITEMS.", e );
		}
	}

	private boolean update( String update_mode, String buy_line_id )
	{
		// Sends an empty sort option, which INITIAL and SAVE calls use.
		return update( update_mode, buy_line_id, "" );
	}

	private boolean update( String update_mode, String buy_line_id, String sort_by )
	{
		return updateImpl( update_mode, buy_line_id, sort_by );
	}

	/**
	 * Calls JAVA.PRD.RESEQ.BLINE with six arguments: 0 the line, 1 the update mode (INITIAL, SORT
	 * or SAVE), 2 the table data in and the rows out, 3 an error message out, 4 the sort option
	 * and 5 the mode character. A non-empty error shows a message and returns false, so callers
	 * can restore the previous line. INITIAL and SORT replace the table with the returned rows,
	 * and SAVE clears changed. The finally block runs on every path, including errors.
	 */
	private boolean updateImpl( String update_mode, String line, String sort_by)
	{
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine( "JAVA.PRD.RESEQ.BLINE", 6 );
			sbr.setArg( 0, line );
			sbr.setArg( 1, update_mode);
			sbr.setArg( 2, table.getData());
			sbr.setArg( 4, sort_by );
			sbr.setArg( 5, (char) line_mode.getMode() );
			sbr.call();
			EDynArray data = new EDynArray( sbr.getArg( 2 ));
			String err_msg = sbr.getArg( 3 );

			//
			//  An error message means the line is not valid.
			//  Don't allow this line to become current.
			//
			if( !err_msg.equals( "" ))
			{
				EclipseOptionPane.showErrorMessage( "invalid_ID", this, err_msg );
				return false;
			}

			if( !update_mode.equals( "SAVE" ))
			{
				Product prod = line_mode.getProduct();

				//
				//  Update the table here....
				//
				table.setData( data );
				if( update_mode.equals( "INITIAL" ))
				{
					if( prod != null )
					{
						//
						//  Scroll to the product in the list
						//
						int x = 0;
						// Data rows count from 1 and table rows from 0, so a match in data row 3
						// selects table row 2; with no match, row 0 is selected.
						for( int i = 1; i <= data.dcount(); i++ )
						{
							if( prod.getID().trim().equals( data.get( i, 1, 1 ).toString().trim() ))
							{
								x = i - 1;
								break;
							}
						}
	
						table.selectCellAt( x, 0 );
					}
				}
			}
			else
			{
				changed = false;
			}

			return true;
		}
		catch( SessionException ue )
		{
			LOGGER.error( "Failed to complete call to subroutine JAVA.PRD.RESEQ.BLINE.", ue );
			return false;
		} finally
		{
			Product prod = line_mode.getProduct();
	
			//
			//  Make the table have the focus
			//
			table.requestFocus();
	
			//
			//  Set pane title to reflect current line
			//
			this.setTitle
			(
				"Resequence " + line_mode.getLineText() +
				" - " + line_input.getDisplayString()
			);

			// Ends the id-only state set in frameOpened so the table can be used.
			this.setIDOnly( false );

			if( prod != null )
			{
				if( prod.isViewOnly() )
				{
					this.setViewOnly( true );
				}
	
				//
				//  Opened for a product: don't offer
				//  displaying unassigned items.
				//
	
				unassigned_item.setEnabled( false );
			}
		}

	}

	/**
	 * Starts a two-step move: it records the selected row, asks the user to click the target row
	 * and sets moving, so the next selection event in valueChanged performs the move.
	 */
	private void moveRow()
	{
		//
		//  Make sure a row is selected
		//
		old_row = table.getSelectedRow();
		if( old_row < 0 )
		{
			return;
		}

		int ret_val = EclipseOptionPane.showConfirmDialog
		(
			"moveRow",
			this,
			"Click on the row where this is to be inserted.",
			"Move Row",
			EclipseOptionPane.OK_CANCEL_OPTION
		);

		// Only Cancel aborts; any other result arms the move.
		if( ret_val == EclipseOptionPane.CANCEL_OPTION )
		{
			return;
		}
		moving = true;
	}

	@Override
	public void valueChanged( ListSelectionEvent e )
	{
		if( moving )
		{
			moving = false;

			//
			//  First get the info from the old row
			//
			String id = table.getIDValueAt( old_row, 0 );
			String disp = table.getDisplayValueAt( old_row, 0 );
			int new_row = table.getSelectedRow();

			//
			//  Delete the old row
			//
			table.deleteRow( old_row );

			//
			//  If needed adjust the new_row to the bottom of the list
			//
			if( new_row >= table.getRowCount() )
			{
				new_row = table.getRowCount() - 1;
			}

			//
			//  Insert the row
			//
			table.insertRow( new_row );

			//
			//  Move the old row stuff into the new
			//
			table.setIDValueAt( id, new_row, 0, false );
			table.setDisplayValueAt( disp, new_row, 0, false );

			changed = true;
		}
		else
		{
			// Skips the intermediate events of a selection still being dragged.
			if( e.getValueIsAdjusting() )
			{
				return;
			}

			int row = table.getSelectedRow();

			// Row 0 and an empty selection leave the Delete Row item as it was.
			if( row > 0 )
			{
				if( table.getIDValueAt( table.getSelectedRow(), 0 ).equals( "" ) )
				{
					//
					//  Enable the delete row
					//
					delete_menu_item.setEnabled( true );
				}
				else
				{
					delete_menu_item.setEnabled( false );
				}

			}
		}
	}

	@Override
	public boolean windowCloseAllowed()
	{
		//
		//  Prompt user if they want to save anything
		//
		if( changed )
		{
			int ret_val = EclipseOptionPane.showSaveDialog( this );

			if( ret_val == EclipseOptionPane.YES_OPTION )
			{
				return update( "SAVE", line_input.getID() );
			}
			else
			if( ret_val == EclipseOptionPane.CANCEL_OPTION )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Offers six sort options and sends the chosen option's position, found by Tools.locate, as
	 * the sort code of a SORT update. The reordered table is marked changed because it is not yet
	 * stored.
	 */
	private void sortIt()
	{
		EDynArray sorts = new EDynArray
			(
				"Sort Code" + "\u00fd" + "Alpha" +
				"\u00fd" + "Numeric" + "\u00fd" + "'Like' Products" +
				"\u00fd" + "Keyword #1" + "\u00fd" + "Keyword #2"
			);

		EDynArray ret_val = EclipseOptionPane.showInputDialog
		(
			"sortIt",
			this,
			"Sort By Option",
			new DataValidation( sorts ),
			20
		);

		// An empty result means no option was chosen, so nothing is sorted.
		if( !ret_val.get( 1, 1, 1 ).equals( "" ))
		{
			int x = Tools.locate( ret_val.get( 1, 1, 1 ), sorts, 1, 0 );
			update( "SORT", line_input.getID(), "" + x );
			changed = true;
		}
	}

	@Override
	public void inputValueChanged( TableInputChangeEvent ev )
	{
		String new_id = ev.getNewID();
		String old_id = ev.getOldID();
		String old_disp = ev.getOldDisplayString();
		int row = ev.getRow();
		int col = ev.getColumn();
		String line = line_input.getID();

		if( !new_id.equals( "" ))
		{
			EDynArray rec = Tools.readRecord( "PRODUCT", new_id );
			// Record field 12 is compared in buy line mode and field 9 in price line mode.
			String new_line = rec.get( 12 ).toString();

			if (line_mode.getMode() == PRICE_LINE_MODE )
			{
				new_line = rec.get( 9 ).toString();
			}

			//
			//  Check product/line compatibility
			//
			if( !new_line.equals( line ))
			{
				if (line_mode.getMode() != BUY_LINE_MODE )
				{
					EclipseOptionPane.showErrorMessage
					(
						"inputValueChanged2",
						this,
						"Product is in " + new_line + " Price Line."
					);
					table.setIDValueAt( old_id, row, col, false );
					table.setDisplayValueAt( old_disp, row, col, false );
					return;
				}
				else
				{
					//
					//  Secondary buy lines
					//
					EDynArray secondary_buy_lines = rec.get( 124 );
					int x = Tools.locate( line, secondary_buy_lines, 1, 0 );

					if( x < 0 )
					{
						EclipseOptionPane.showErrorMessage
						(
							"inputValueChanged1",
							this,
							"Product is in " + new_line + " Buy Line."
						);
						table.setIDValueAt( old_id, row, col, false );
						table.setDisplayValueAt( old_disp, row, col, false );
						return;
					}
				}
			}

			//
			//  Check for duplication
			//
			EDynArray data = table.getData();
			// Data rows count from 1, so i - 1 is the table row and the edited row itself is
			// skipped.
			for( int i = 1; i < data.dcount() + 1; i++ )
			{
				if( i - 1 != row )
				{
					int y = Tools.locate( new_id, data.get( i, 1, 1 ), 1, 0 );

					if( y > 0 )
					{
						table.insertRow( row + 1 );
						table.setIDValueAt( old_id, row + 1, col, false );
						table.setDisplayValueAt( old_disp, row + 1, col, false );
						// The insert at row + 1 shifts later rows down by one, so a duplicate
						// below the edit, at data row i, is now table row i, while one above stays
						// at i - 1.
						if( i - 1 > row )
						{
							table.deleteRow( i );
						}
						else
						{
							table.deleteRow( i - 1 );
						}
					}
				}
			}

			changed = true;
		}
	}

	@Override
	public void inputValueChanged( InputChangeEvent ev )
	{
		if( windowCloseAllowed() )
		{
			if( !update( "INITIAL", ev.getNewID() ))
			{
				line_input.setValue( ev.getOldID() );
			}
		}
		else
		{
			line_input.setValue( ev.getOldID() );
		}
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu 
		( 
			"File", 'F', this, this
		);

		menus[0].addItem( "Clear", 'C', 0, true, true );
		menus[0].addItem( "Sort", 'r', 0, true, true );
		menus[0].addSeparator();

		// Kept in a field so updateImpl can disable it; with input verification turned off, it can
		// be chosen without first validating the focused field.
		unassigned_item = menus[0].addItem( "Display Unassigned", 'U', 0, true, false );
		unassigned_item.setVerifyInputWhenFocusTarget( false );

		menus[0].addSeparator();
		menus[0].addItem( "Save", 'S', 0, true, true );
		menus[0].addExitItem();
	
		menus[1] = new EMenu( "Edit", 'E', this, this );

		menus[1].addItem( "Find", 'F', 0, false, true  );
		menus[1].addItem( "Move Row", 'M', 0, true, true  );
		menus[1].addItem( "Insert Row", 'I', 0, true, true );
		menus[1].addItem( "Product Maintenance", 'P', 0, true, true );

		if( line_mode.getMode() == PRICE_LINE_MODE )
		{
			menus[1].addItem( "Renumber", 'R', 0, true, true );
		}
	
		return menus;
	}

	@Override
	public void frameOpened( EclipseFrameEvent ev )
	{
		this.setIDOnly( true );

		//
		//  With an initial line, load it straight away and
		//  don't let the user pick a different line.
		//
		if( init_line != null && !init_line.equals( "" ))
		{
			line_input.setValue( init_line );
			line_input.setEditable(false);
			update( "INITIAL", line_input.getID());
	
			//
			//  Give the table the focus.
			//
			table.requestFocus();

			this.setIDOnly( false );
		}

		//
		//  Install the support for moving rows
		//  to re-sequence them.
		//
		table.installMoveLineSupport();
	}

	@Override
	public void initContent()
	{
		InputPanel toppanel = new InputPanel();

		line_input = new InputField( "line_input", line_mode.getInputValidation(), 25, false );
		toppanel.add( line_mode.getLineText(), (char) line_mode.getMode(), line_input );
		this.setTitle("Resequence " + line_mode.getLineText());
		line_input.setAsInitialIDField( true );
		line_input.addInputChangeListener( this );
		line_input.setPreferredWidth( 20 );

		EclipseTableColumn col[] = new EclipseTableColumn[1];
		col[0] = TableColumnFactory.createInputTableColumn
		(
			"Product",
			new ProductValidation(),
			35,
			true,
			false,
			true,
			35
		);

		table = new EclipseTable( col, true, false, false, false );
		table.addTableInputChangeListener( this );
		table.getSelectionModel().addListSelectionListener( this );
		table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		table.setHelpID( "productTable" );

		//
		//  Setup Popup
		//
		EMenuItem[] popup = new EMenuItem[3];
		popup[0] = new EMenuItem( "Move Row" );
		popup[0].addActionListener( this );
		popup[0].setParentPane( this );
		delete_menu_item = new EMenuItem( "Delete Row" );
		popup[1] = delete_menu_item;
		popup[1].addActionListener( this );
		popup[1].setParentPane( this );
		popup[2] = new EMenuItem( "Product Maintenance" );
		popup[2].addActionListener( this );
		popup[2].setParentPane( this );

		//
		//  Setup to delete row when alt+delete is pressed
		//
		javax.swing.ActionMap amap = table.getActionMap();
		// The key "Delete Row" links this action to the input map entry added below.
		amap.put
		(
			"Delete Row",
			new EAction( this )
			{
				@Override
				public void runAction( java.awt.event.ActionEvent e )
				{
					deleteTableRow();
				}
			}
		);

		javax.swing.KeyStroke stroke = javax.swing.KeyStroke.getKeyStroke
		(
			KeyEvent.VK_DELETE,
			KeyEvent.ALT_MASK
		);

		InputMap imap = table.getInputMap();
		imap.put( stroke, "Delete Row" );

		table.setPopupMenuItems( popup );

		this.setLayout( new BorderLayout() );
		JPanel mainpanel = new JPanel(new BorderLayout());
		mainpanel.add( table.getScrollContainer(), BorderLayout.CENTER);
		mainpanel.setBorder(BorderFactory.createTitledBorder(""));
		this.add( toppanel, BorderLayout.NORTH );
		this.add( mainpanel, BorderLayout.CENTER);
	
		this.pack();
	}

	/**
	 * Picks the settings for each mode: the line validation, the label and the product field that
	 * gives the initial line. Any other mode reads the price line and leaves the validation and
	 * the label null.
	 */
	private class LineModeImpl
	{
		private int mode;
		private Validation line_validation;
		private String line_text;
		private String product_line;
		private Product product;

		public LineModeImpl( Product product, int line_mode )
		{
			mode = line_mode;
			this.product = product;
			FieldKey prd_field;

			switch( mode )
			{
				case BUY_LINE_MODE:
					line_validation = new Validation( "BUY.LINE", "MCU" );
					line_text = "Buy Line";
					prd_field = Product.BUY_LINE;
				break;

				case PRICE_LINE_MODE:
					line_validation = new Validation( "PRICE.LINE", "MCU" );
					line_text = "Price Line";
					prd_field = Product.PRICE_LINE;
				break;

				default:
					prd_field = Product.PRICE_LINE;
			}

			if( product != null )
			{
				product_line = product.getField( prd_field );
			}
		}

		public Validation getInputValidation()
		{
			return line_validation;
		}

		public String getLineText()
		{
			return line_text;
		}

		public int getMode()
		{
			return mode;
		}

		public String getProductLine()
		{
			return product_line;
		}

		public Product getProduct()
		{
			return product;
		}
	};

	private static final Logger LOGGER = Logger.getLogger( ProductResequenceLine.class );
}
