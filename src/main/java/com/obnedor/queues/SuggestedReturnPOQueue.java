/*
 * Shows suggested return purchase orders in a table below a row of branch, buyer and
 * non-returnable filters, and runs row actions from menus and a popup. Update calls displayImpl,
 * which clears the table and starts a search through searchDialog. Each result reaches itemFound,
 * which adds the visible columns as a row and stores a hidden ADDL_DATA array for it. searchEnded
 * then restores any saved sort and moves focus to the table. Every row action reads the row's
 * branch and buy line back from ADDL_DATA, so initContent must run first to create the table and
 * inputs.
 */
package com.obnedor.queues;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SuggestedReturnPOQueue extends ContentPane implements InputChangeListener, SearchListener {

	// table
	private EclipseTable table;

	// inputs
	private BranchInputField branch;

	private InputField buyer;

	private EclipseCheckBox nonReturnFlag;

	/**
	 * When false, the table's deleteRow override skips its confirmation dialog. convertPOs clears
	 * the flag only around its own deletion and then sets it back to true, so a user's Delete
	 * still asks first.
	 */
	private boolean delete_prompt = true;

	/** Menus to use externally */
	private EMenu[] menus;

	/** Initial param set for this program if needed */
	private WidgetParameters params;

	/** the dialog that the search results appear on */
	private SearchItemDialog searchDialog;

	private static final String CLASS_NAME = SuggestedReturnPOQueue.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/**
	 * Constructor
	 */
	public SuggestedReturnPOQueue( ) {
		// searchEnded turns ID-only mode off once a search returns rows and back on when it
		// returns none. params stays null here, so frameOpened does not search on its own.
		setIDOnly( true );
	}

	/**
	 * Alternate constructor.
	 * @param param initial parameter set
	 */
	public SuggestedReturnPOQueue( WidgetParameters param ) {
		// With params set, frameOpened fills the inputs from them and searches at once. This
		// constructor does not call setIDOnly.
		params = param;
	}

	public void initContent( ) {
		createTable();
		JPanel scrollPane = new JPanel( new BorderLayout() );
		scrollPane.add( table.getScrollContainer() );
		scrollPane.setBorder( new LabelBorder( scrollPane, table.getLineInfoComponent(), LabelBorder.BOTTOM_RIGHT ) );
		setLayout( new BorderLayout() );
		add( createInputs(), BorderLayout.NORTH );
		add( scrollPane, BorderLayout.CENTER );
		// Created after createTable, because enableUDBackloading below needs the table to exist.
		searchDialog = new SearchItemDialog( this, "Suggested Return PO Queue", "Selecting items ....", 30 );
		searchDialog.addSearchListener( this );
		searchDialog.enableUDBackloading( table );
	}

	// //////////////////////////////////////////////////////////////// installation of inputs

	protected EDynArray inputData( ) {
		// Criteria order is: value 1 the selected branches, 2 the buyer ID, 3 "1" when
		// non-returnable products is checked and empty otherwise, 4 always "1".
		EDynArray u = new EDynArray();
		u.set( 1, branch.getSelectedBranches() );
		u.set( 2, buyer.getID() );
		u.set( 3, nonReturnFlag.isSelected() ? "1" : "" );
		u.set( 4, "1" );
		return u;
	}

	protected void convertPOs( ) {
		int row = table.getSelectedRow();
		if( row < 0 ) {
			return;
		}
		String br = getRowBranch( row );
		String id = getRowLine( row );
		// Only an "OK" result removes the row; any other result leaves the table as it was.
		String s = EclipseWindowController.showDialog( this, new MakeSuggestedReturnPO( br, id ), true );
		if( s.equals( "OK" ) ) {
			// The row is removed without a prompt, but the deleteRow override still calls the
			// delete subroutine for its branch and buy line.
			delete_prompt = false;
			table.deleteRow( row );
			delete_prompt = true;
		}
	}

	protected void editReport( ) {
		int row = table.getSelectedRow();
		if( row < 0 ) {
			return;
		}
		String bline = getRowLine( row );
		String branches = getRowBranch( row );
		EclipseWindowController.showDialog( this, new SuggestedReturnPOReport( bline, branches ), true );
	}

	// //////////////////////////////////////////////////////////////// data retrieval and user input processing

	protected void display( ) {
		displayImpl();
	}

	protected void displayImpl( ) {
		table.clearTable();
		// inputData is built twice, so the select routine and the filter routine each get the same
		// criteria.
		searchDialog.startSearch( "QUEUE.SELECT.RPO", inputData(), "QUEUE.FILTER.RPO", inputData(), "", "" );
	}

	public void actionPerformed( ActionEvent e ) {
		// Commands are matched on their label text, so these strings must stay equal to the labels
		// in getExternalMenus, popupItems and the Update button.
		super.actionPerformed( e );
		String cmd = e.getActionCommand();
		if( cmd.equals( "Update" ) ) {
			display();
		} else if( cmd.equals( "Exit" ) ) {
			closeWindow();
		} else if( cmd.equals( "View Report" ) ) {
			printReport( false );
		} else if( cmd.equals( "Print Report" ) ) {
			printReport( true );
		} else if( cmd.equals( "Delete" ) ) {
			int row = table.getSelectedRow();
			if( row < 0 ) {
				return;
			}
			// This goes through the deleteRow override from createTable, which asks for
			// confirmation and calls the delete subroutine.
			table.deleteRow( row );
		} else if( cmd.equals( "Recalculate" ) ) {
			// Recalculate opens the report pane with the selected row's buy line and branch
			// already filled in.
			editReport();
		} else if( cmd.equals( "Convert To Actual POs" ) ) {
			convertPOs();
		} else if( cmd.equals( "Buy Line Maintenance" ) ) {
			editBuyLine();
		}
	}

	protected void editBuyLine( ) {
		int row = table.getSelectedRow();
		if( row < 0 ) {
			return;
		}
		String buyline = getRowLine( row );
		String br = getRowBranch( row );
		EclipseWindowController.createWindow( this, new BuyLineMaint( buyline, br, false ) );
	}

	/**
	 * Returns popup menu items we want to use for our table
	 * @return popup menu items
	 */
	private EMenuItem[] popupItems( ) {
		EMenuItem[] items = new EMenuItem[ 2 ];
		items[ 0 ] = new EMenuItem( "View Report" );
		items[ 0 ].addActionListener( this );
		items[ 0 ].setParentPane( this );
		items[ 1 ] = new EMenuItem( "Print Report" );
		items[ 1 ].addActionListener( this );
		items[ 1 ].setParentPane( this );
		return items;
	}

	protected void printReport( boolean printIt ) {
		int row = table.getSelectedRow();
		if( row < 0 ) {
			return;
		}
		// Value 27 is set to "VIEW" only for viewing; for printing it stays unset.
		EDynArray reportDefaults = new EDynArray( "" );
		if( !printIt ) {
			reportDefaults.set( 27, "VIEW" );
		}

		// The method stops silently when the branch, buy line or days/surplus value is empty. The
		// number of days may be empty.
		String br = getRowBranch( row );
		if( br.equals( "" ) ) {
			return;
		}
		final String id = getRowLine( row );
		if( id.equals( "" ) ) {
			return;
		}

		final String days_or_surplus = getDaysSurp( row );
		if( days_or_surplus.equals( "" ) ) {
			return;
		}
		final String number_of_days = getNumDays( row );

		Runnable r = new Runnable() {

			public void run( ) {

				EclipseSubroutine sub = new EclipseSubroutine( "JAVA.RPO.PRINT", 3 );
				try {
					EDynArray reportData = new EDynArray( "" );
					// The row's single branch is sent as both value 1 and value 2. Value 4 is left
					// unset.
					reportData.set( 1, br );
					reportData.set( 2, br );
					reportData.set( 3, id );
					reportData.set( 5, nonReturnFlag.isSelected() ? "1" : "" );
					reportData.set( 6, days_or_surplus );
					reportData.set( 7, number_of_days );

					// Lowered one level, the same step SuggestedReturnPOReport.getParameterList
					// uses before handing back its parameters.
					reportData = reportData.lower( 1 );

					sub.setArg( 0, reportDefaults );
					sub.setArg( 1, reportData );
					sub.call();
					// Argument 2 holds the document ID, possibly with a "DOC#" prefix; for example
					// "DOC#123" becomes "123".
					String doc = sub.getArg( 2 );
					if( doc.startsWith( "DOC#" ) ) {
						doc = doc.substring( 4 );
					}
					String docID = doc;

					if( !printIt ) {
						ReportViewer re = new ReportViewer( docID, true );
						EclipseWindowController.createWindow( SuggestedReturnPOQueue.this, re );
					} else {
						String location = Common.getField( 60 );
						ReportPrintJob print_job = new ReportPrintJob( docID );
						print_job.print( SuggestedReturnPOQueue.this, "", location, 1, -1, "", "1" );
					}
				} catch( Exception ex ) {
					// Failures are only logged; the user gets no message.
					LOGGER.error( this, ex );
				}
			}
		};
		EclipseOptionPane.showProcessingDialog(
				"printReport", this, "Compiling Report ... Please wait !", "Report", r );
	}

	/**
	 * Implement EclipseFrameListener to initiate search on frame open
	 * @param e ignored
	 */
	public void frameOpened( EclipseFrameEvent e ) {
		branch.requestFocus();
		if( params != null ) {
			initParams();
			display();
		}
	}

	// //////////////////////////////////////////////////////////////// external menu implementation

	/**
	 * This is an EMenu based pane, so we need to return true
	 */
	public boolean hasExternalMenus( ) {
		return true;
	}

	/**
	 * This is our set of menus to use for this screen
	 */
	public Component[] getExternalMenus( ) {
		// Each call builds a new set of menus and replaces the field. Item labels are the action
		// commands handled in actionPerformed.
		menus = new EMenu[ 3 ];
		menus[ 0 ] = new EMenu( "File", 'F', this, this );
		menus[ 0 ].addItem( "View Report", KeyEvent.VK_V, KeyEvent.VK_I, false, true );
		menus[ 0 ].addItem( "Print Report", KeyEvent.VK_P, KeyEvent.VK_P, false, true );
		menus[ 0 ].addSeparator();
		menus[ 0 ].addExitItem();
		menus[ 1 ] = new EMenu( "Edit", 'E', this, this );
		menus[ 1 ].addItem( "Convert To Actual POs", KeyEvent.VK_C, KeyEvent.VK_N, false, true );
		menus[ 1 ].addItem( "Recalculate", KeyEvent.VK_R, KeyEvent.VK_R, false, true );
		menus[ 1 ].addItem( "Delete", KeyEvent.VK_D, KeyEvent.VK_D, false, true );
		menus[ 2 ] = new EMenu( "Maintenance", 'M', this, this );
		menus[ 2 ].addItem( "Buy Line Maintenance", KeyEvent.VK_B, KeyEvent.VK_B, false, true );

		return menus;
	}

	public String getTitle( ) {
		return "Suggested Return P/O Queue";
	}

	// //////////////////////////////////////////////////////////////// table installation internals

	/**
	 * Create the table portion of this panel.
	 */
	private void createTable( ) {
		EclipseTableColumn[] cols = new EclipseTableColumn[ 5 ];

		cols[ 0 ] = TableColumnFactory.createReadOnlyColumn( "Branch", false, 6 );
		cols[ 1 ] = TableColumnFactory.createReadOnlyColumn( "Buyer", false, 10 );
		cols[ 2 ] = TableColumnFactory.createReadOnlyColumn( "Buy Line", false, 10 );
		cols[ 3 ] = TableColumnFactory.createNumberColumn(
				"Return Quantity", 0, 0, false, 12 );
		cols[ 4 ] = TableColumnFactory.createNumberColumn(
				"Return Amount", 2, 2, false, 12 );

		table = new EclipseTable( cols, false, true ){
			public void deleteRow(int row ) {
				// When no prompt is shown, op keeps this initial value, and the deletion goes
				// ahead only if that value equals YES_OPTION.
				int op = 6;
				if (delete_prompt) {
					op = EclipseOptionPane.showConfirmDialog( "createTable(1)",
							SuggestedReturnPOQueue.this, "Are you sure you want to delete this row?", SuggestedReturnPOQueue.this.getTitle(), EclipseOptionPane.YES_NO_OPTION );
				}
				if (op == EclipseOptionPane.YES_OPTION) {
					String br = getRowBranch( row );
					String id = getRowLine( row );

					// The delete subroutine runs only when both branch and buy line are present.
					// Once confirmed, the table row is removed either way, even if the subroutine
					// throws.
					if( !br.equals( "" ) && !id.equals( "" ) ) {
						final EclipseSubroutine sub =
								new EclipseSubroutine( "JAVA.RPOQ.DEL.LINE", 2 );
						try {
							// The key joins branch and buy line with "~"; for example branch "10"
							// and buy line "ABC" give "10~ABC".
							sub.setArg( 0, br + "~" + id );
							sub.call();
							// A non-empty reply in argument 1 is shown to the user; an empty reply
							// means nothing is shown.
							String msg = sub.getArg( 1 );
							if( ! msg.toString().equals("") ) { 
								EclipseOptionPane.showMessageDialog("createTable(2)", SuggestedReturnPOQueue.this, msg); 
							}
						} catch( Exception ex ) {
							ex.printStackTrace();
						}
					}
					super.deleteRow(row);
				}
			}
		};
		table.setDeleteOk( true );

		table.setPopupMenuItems( popupItems() );
		table.setHelpID( "suggestedTable" );
	}

	private JPanel createInputs( ) {
		// Creates the fields that inputData, initParams and frameOpened use. The pane listens for
		// changes on all three inputs.
		branch = new BranchInputField( "branch", 10, true, false, false );
		buyer = new InputField( "buyerName", new Validation( "INITIALS", "MCU" ), 25, true );
		nonReturnFlag = new EclipseCheckBox( "NonReturn", "Non-Returnable Products", false );

		branch.addInputChangeListener( this );
		branch.setAsInitialIDField( true );

		buyer.addInputChangeListener( this );

		nonReturnFlag.addInputChangeListener( this );

		buyer.setPreferredWidth( 10 );

		EButton update_button = new EButton( "update_button", "Update" );
		update_button.setMnemonic( 'p' );
		update_button.addActionListener( this );

		update_button.setMargin( new Insets( 0, 10, 0, 10 ) );

		// The panel is one grid row. Labels and the button take no extra width, and the branch,
		// buyer and checkbox share it 0.3, 0.3 and 0.4.
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints c = Tools.createConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;

		c.weightx = 0;
		panel.add( Tools.createLabel( "Branch", 'B', branch ), c );
		c.weightx = .3;
		panel.add( branch, c );

		c.weightx = 0;
		panel.add( new JLabel( "Buyer" ), c );
		c.weightx = .3;
		panel.add( buyer, c );

		c.weightx = .4;
		panel.add( nonReturnFlag, c );

		c.weightx = 0;
		panel.add( update_button, c );

		panel.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder( 0, 2, 0, 2 ),
				BorderFactory.createTitledBorder( "" ) ) );
		return panel;
	}

	/**
	 * This getter and the three after it read a fixed position of the row's ADDL_DATA array stored
	 * by itemFound: 1,2 is the branch, 1,3 the buy line, 1,4 the days/surplus value and 1,5 the
	 * number of days. Each returns "" when the row has no data.
	 */
	private String getRowBranch( int row ) {
		String br = "";
		Object o = table.getAdditionalData( "ADDL_DATA", row );
		if( o != null ) {
			br = new EDynArray( o ).get( 1, 2 ).toString();
		}
		return br;
	}

	private String getRowLine( int row ) {
		String line = "";
		Object o = table.getAdditionalData( "ADDL_DATA", row );
		if( o != null ) {
			line = new EDynArray( o ).get( 1, 3 ).toString();
		}
		return line;
	}

	private String getDaysSurp( int row ) {
		String days_or_surplus = "";
		Object o = table.getAdditionalData( "ADDL_DATA", row );
		if( o != null ) {
			days_or_surplus = new EDynArray( o ).get( 1, 4 ).toString();
		}
		return days_or_surplus;
	}

	private String getNumDays( int row ) {
		String number_days = "";
		Object o = table.getAdditionalData( "ADDL_DATA", row );
		if( o != null ) {
			number_days = new EDynArray( o ).get( 1, 5 ).toString();
		}
		return number_days;
	}

	// ////////////////////////////////////////////////////// search listener interface

	/**
	 * Add the item id found directly into rows in the table
	 * @param source ignored
	 * @param id packed row and additional data to display
	 * @param data ignored
	 */
	public void itemFound( Object source, String id, String data ) {
		// id packs the visible row at 1,1 and the hidden data at 1,2, and each is raised one level
		// before use.
		EDynArray temp = new EDynArray( id );
		EDynArray tableData = temp.get( 1, 1 ).raise( 1 );
		EDynArray addlData = temp.get( 1, 2 ).raise( 1 );

		table.addRow( tableData );
		// This relies on addRow appending, so the new row's index is the row count minus one.
		int row = table.getRowCount();
		table.setAdditionalData( "ADDL_DATA", addlData, row - 1 );
	}

	/**
	 * After all data is loaded into the table, send the focus there
	 * @param source ignored
	 */
	public void searchEnded( Object source ) {
		// With rows present, a saved sort is applied again and ID-only mode is turned off. An
		// empty result turns ID-only mode on.
		if( table.getRowCount() >= 1 ) {
			if( table.hasSavedSort() ) {
				table.setSavedTableSort();
			}
			table.requestFocus();
			setIDOnly( false );
		} else {
			setIDOnly( true );
		}
	}

	// //////////////////////////////////////////////////////////////// utility and parameter processing

	/**
	 * Initialize search parameters from our initial parameters
	 */
	protected void initParams( ) {
		branch.setSelectedBranches( new EDynArray( params.getNonNullParamValue( "branch" ).replace( ',', '\u00fd' ) ) );
		buyer.setValue( params.getNonNullParamValue( "buyer" ) );
		nonReturnFlag.setSelected( false );
	}
}
