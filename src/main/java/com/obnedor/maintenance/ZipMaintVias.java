/*
 * Maintains a zip record's list of branches with their ship via and delivery time, plus an
 * advance-delivery override array for each row. createTable reads four fields from the Zip, passes
 * them through the ZIP.MAINT.VIAS.INIT subroutine, and loads the rows, keeping each override array
 * as row data under ADVDELIVDAYS. Cell edits, deletions of non-empty rows and changes returned
 * from the ZipAdvOverride dialog set locChanged_flag. saveData rebuilds the four fields from the
 * rows that have a branch and writes them into the same Zip object that getZip returns.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Zip;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ZipMaintVias extends ContentPane implements ActionListener, TableInputChangeListener, TableRowListener
{
	public ZipMaintVias()
	{
		// With a null record no data is loaded and the status bar shows no zip code.
		this(null, false);
	}

	public ZipMaintVias(Zip zrec, boolean view_only)
	{
		this.zrec = zrec;
    	Box main_panel = Box.createVerticalBox();

		setTitle("Zip Code Ship Vias by Branch");
		main_panel.add( createTable() );
    	main_panel.add( createStatusBar( view_only ) );

   		setLayout(new GridLayout(1, 1));
    	add(main_panel);
	   	// The editability verifier checks isViewOnly each time a cell is edited, so setting
	   	// view-only after the table is built still blocks edits.
	   	super.setViewOnly(view_only);
	   	
	   	setPreferredSize( new Dimension( 500, 200 ) );
	}

	@Override
	public boolean hasExternalMenus()
	{
		return ( true );
	}

   	protected JPanel createTable()
	{
		JPanel p = new JPanel( new BorderLayout() );

		EclipseTableColumn[] col = new EclipseTableColumn[3];

		col[0] = TableColumnFactory.createBranchColumn( "Branch", true, 35, false, false );
	 	col[1] = TableColumnFactory.createInputTableColumn( "Ship Via", new Validation("SHIP.VIAS", ""), 10, true, false, true );
	 	col[2] = TableColumnFactory.createInputTableColumn( "Delivery Time", new TimeValidation(), 20, true, false, true );

		table = new EclipseTable( col, true, false );

		// Get the initial data through a subroutine
		
		if (zrec != null)
		{
			EDynArray branches  = new EDynArray(zrec.getField(Zip.TAX_JUR_BRIDS));
			EDynArray ship_vias = new EDynArray(zrec.getField(Zip.SHIP_VIAS));
			EDynArray deliv_times = new EDynArray(zrec.getField(Zip.DELIVERY_TIMES));
			// The overrides are raised one level here, and saveData applies lower(1) to each row's
			// array before storing it.
			EDynArray advDelivDays = new EDynArray( zrec.getField(Zip.ADV_DELIV_DAYS) ).raise( 1 );

			try
			{
				// The subroutine takes five arguments. Arguments 0, 1, 2 and 4 are sent, and their
				// returned values replace the local arrays. If the call fails, the error is logged
				// and the table is filled from the fields exactly as they were read.
				EclipseSubroutine sbr = new EclipseSubroutine("ZIP.MAINT.VIAS.INIT", 5);
				sbr.call();
				sbr.setArg(0, branches);
				sbr.setArg(1, ship_vias);
				sbr.setArg(2, deliv_times);
				sbr.setArg( 4, advDelivDays );
				sbr.call();
				branches.setValue( sbr.getArg(0) );
				ship_vias.setValue( sbr.getArg(1) );
				deliv_times.setValue( sbr.getArg(2) );
				advDelivDays.setValue( sbr.getArg( 4 ) );
			}
			catch (Exception ex)
			{
				LOGGER.error("Unable to retreive initial settings", ex);
			}

			// Now fill the table

			int row_count = Tools.dcount(branches, (char) 253);
			
			table.setVisibleRowCount( 8 );
			String s = "";
			// Builds one segment per branch: the branch, ship via and delivery time joined by
			// (char) 253 and ended by (char) 254. For example, branches A and B produce two
			// segments, A's first.
			for (int i = 1; i <= row_count; i++)
			{
				s += branches.get(1,i).toString() + (char) 253 +
					 ship_vias.get(1,i).toString() + (char) 253 +
					 deliv_times.get(1,i).toString() + (char) 254;
			}
			// The override array goes in with the rows, so the table holds row data under
			// ADVDELIVDAYS that showZipAdvOverride and saveData later read by row index.
			table.setData( new EDynArray( s ), true, ADVDELIVDAYS, advDelivDays );
		}

		table.addTableInputChangeListener(this);
		table.addTableRowListener( this );

		// Set enter key to function as a tab
		table.setEnterToTabMap();

        // Set up edit verifier - don't allow editing of the other columns when the row has no branch

        table.setEditabilityVerifier(new EditabilityVerifier()
        {
            @Override
            public boolean verifyEditability(int row, int col)
            {
                // In view-only mode no cell can be edited. Otherwise the branch column is always
                // editable, and the ship via and time columns become editable only once that row's
                // branch has an ID.
                boolean	isEditable = true;

                if( isViewOnly() )
                {
                    isEditable = false;
                }

                else if (col != 0)
                {
                    if (table.getIDValueAt(row, 0).equals(""))
                    {
                        isEditable = false;
                    }
                }

                return (isEditable);
            }
        });

 		table.setEnterToTabMap();
		table.setVisibleRowCount( 5 );
		table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
		
		addIDOnlyComponent (table);
		addViewOnlyComponent (table);

		p.add( table.getScrollContainer(), BorderLayout.SOUTH );
		return ( p );
	}

    @Override
    public String getReturnValue()
    {
		// Reports "save" while changes are unsaved. return_val also stays "save" after a menu
		// Save, until the close prompt discards changes.
		if (locChanged_flag)
			return_val = "save";
		return (return_val);
    }

 	@Override
 	public void actionPerformed( ActionEvent e )
 	{
    	String cmd  =  e.getActionCommand();

    	if ( cmd.equals( "Save" ) )
    	{
    		// Save is skipped when nothing has changed since the last save.
    		if (locChanged_flag)
    		{
    			saveData();
    			return_val = "save";
    			locChanged_flag = false;
    		}
    	}
    	else if ( cmd.equals( "Exit" ) )
    	{
    		closeWindow();
    	}
    	else if( cmd.equals( "Advance Delivery Override" ))
    	{
    		showZipAdvOverride();
    	}
	}

    protected void showZipAdvOverride()
    {
        // The dialog opens view-only whenever this pane is view-only.
        boolean pass_view_only = view_only;
        int table_row = table.getSelectedRow();
        String branch = table.getIDValueAt( table_row, 0 );

        // A selected row with no branch does not open the dialog.
        if( !branch.isEmpty() )
        {
            EDynArray advDelivDays = table.getAdditionalData(ADVDELIVDAYS , table_row);
            // ZipAdvOverride writes straight into advDelivDays. A non-empty return value from the
            // dialog means it reported changes, and the array is then stored back on the row.
            ZipAdvOverride addl_screen = new ZipAdvOverride( advDelivDays, zrec.getID(), branch, pass_view_only );
    
            String changed = EclipseWindowController.showDialog( this, addl_screen, true, true );
    
            if( !changed.isEmpty() )
            {
                table.setAdditionalData( ADVDELIVDAYS, advDelivDays, table_row );
                locChanged_flag = true;
            }
        }
    }

   	@Override
   	public void inputValueChanged( TableInputChangeEvent ev )
 	{
		// Any cell edit marks the pane as changed, even one that is rejected below as a duplicate.
		locChanged_flag = true;

		String new_id = ev.getNewID();
		int row = ev.getRow();
		int col = ev.getColumn();

		// Do these edits for branch column only

		if (col == 0)
		{
			// Validate row against other values in the table

			int ct = table.getRowCount();

			// The new branch ID is compared with every other row's non-empty ID. On the first
			// match, an error is shown, the old ID and display text are restored, and the method
			// returns.
			for (int i = 0; i < ct; i++)
			{
				// row numbers start at 0, user sees line numbers start at 1, so add 1

				if (i != row)
				{
					String br = table.getIDValueAt(i, 0);
					if (!br.equals(""))
					{
						if (new_id.equals(br))
						{
							EclipseOptionPane.showErrorMessage("invalid_branch", this, "Branch " + ev.getNewDisplayString() + " already exists on line " + (i + 1) + ".");
							// reset id to old value
							table.setIDValueAt(ev.getOldID(), row, 0, false);
							// reset display value to old value
							table.setDisplayValueAt(ev.getOldDisplayString(), row, 0, false);
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public Component[] getExternalMenus()
	{
		// The menu array has room for the Additional menu only when add-on 102 is enabled, and the
		// same check decides whether that menu is filled.
		if( AddOnProducts.isAddOnEnabled( 102 ) )
		{
			menus = new EMenu[2];
		}
		else
		{
			menus = new EMenu[1];
		}
		menus[0] = new EMenu( "File", 'F' );
		menus[0].addExitItem(this);
		menus[0].setParentPane ( this );
		if( AddOnProducts.isAddOnEnabled( 102 ) )
		{
			menus[1] = new EMenu( "Additional", 'A' );
			menus[1].setParentPane ( this );
			// The item's command text matches the "Advance Delivery Override" branch in
			// actionPerformed.
			menus[1].addItem( "Advance Delivery Override", KeyEvent.VK_O, KeyEvent.VK_O, this, false, true );
		}

		return ( menus );
	}

   	protected EclipseStatusBar createStatusBar( boolean view_only )
	{
		status_bar = new EclipseStatusBar();

		JLabel vonly_label = new JLabel("", JLabel.CENTER);
		JPanel fillit = new JPanel();

		vonly_label.setForeground(Color.red);

		if( view_only )
			vonly_label.setText("View Only");

	 	// The zip code label is left blank when there is no record.
	 	JLabel zip_id = new JLabel( "", JLabel.CENTER);
		if ( zrec != null )
		{
			zip_id.setText( "Zip Code: " + zrec.getID() );
		}

		status_bar.add( "", zip_id, 8, 0.25);
		status_bar.add( "", vonly_label, 5, 0.25);
		status_bar.add( "", fillit, 10, 0.50);

		return( status_bar );
	}

	public void saveData()
 	{
		if (isViewOnly())
		{
			return;
		}
	 	EDynArray brs = new EDynArray();
	 	EDynArray vias = new EDynArray();
	 	EDynArray times = new EDynArray();
	 	EDynArray advDelivOverr = new EDynArray();

		// Rows with an empty branch are dropped, and each -1 appends to the end. For example, rows
		// A, empty and C give fields with two entries, A and C.
		for (int i = 0; i < table.getRowCount(); i++)
		{
			String br = table.getIDValueAt(i, 0);
			if (!br.equals(""))
			{
				// The branch field stores the display value, while ship via and time store their
				// IDs.
				brs.set(1, -1, table.getDisplayValueAt(i, 0));
				vias.set(1, -1, table.getIDValueAt(i, 1));
				times.set(1, -1, table.getIDValueAt(i, 2));
				advDelivOverr.set( 1, -1, table.getAdditionalData(ADVDELIVDAYS, i).lower( 1 ) );
			}
		}
		// Writes into the record held by this pane, which callers reach through getZip.
		zrec.setField (Zip.TAX_JUR_BRIDS, brs.toString());
		zrec.setField (Zip.SHIP_VIAS, vias.toString());
		zrec.setField (Zip.DELIVERY_TIMES, times.toString());
		zrec.setField( Zip.ADV_DELIV_DAYS, advDelivOverr.toString() );
	}

	public Zip getZip() { return zrec; }

	@Override
	public boolean windowCloseAllowed()
	{
		boolean closeWindow = true;

		// Discarding clears both the flag and the return value. Saving writes the record but
		// leaves the flag set, so getReturnValue still reports "save". Any other answer keeps the
		// window open.
		if( locChanged_flag )
		{
			int i = EclipseOptionPane.showSaveDialog( this );

			// 1 = discard changes, 6 = save changes, anything else cancels closing
			if( i == EclipseOptionPane.NO_OPTION )
			{
				locChanged_flag = false;
				return_val = "";
			}
		  	else if( i == EclipseOptionPane.YES_OPTION )
				saveData();
	  		else
				closeWindow = false;
		}
		return closeWindow;
	}

	@Override
	public void tableRowChanged( TableRowEvent e )
	{
		// Type 1 is a newly added row
		if (e.getType() == TableRowEvent.ROW_DELETED)
		{
 			// Deleting a row that held data counts as a change; deleting an empty row does not.
 			if (!e.getRowData().equals(""))
				locChanged_flag = true;
		}
	}

	/**
	 * Set by edits, deletions and override changes, and cleared by Save or by discarding at the
	 * close prompt.
	 */
	private boolean locChanged_flag = false;

 	private EMenu[] menus;

	private EclipseTable table;

    private EclipseStatusBar status_bar;

  	private Zip zrec;

  	private String return_val = "";

  	/**
  	 * The key under which each row's override array is stored in the table.
  	 */
  	private final String ADVDELIVDAYS = "ADVDELIVDAYS";
  	
   	private final static Logger LOGGER = Logger.getLogger(ZipMaintVias.class);}
