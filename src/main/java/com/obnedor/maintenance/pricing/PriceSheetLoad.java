package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.files.PriceLine;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.obnedor.userdefined.UserDefinedViews;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class PriceSheetLoad extends ContentPane implements EditabilityVerifier, ListSelectionListener
{
	public PriceSheetLoad( String plid, String sheet_id, EDynArray pn_list, String effective_date, String eff_dt_pos, EDynArray work, EDynArray sel_crit, EDynArray priceline, String discount_class )
	{
		this.plid = plid;
		this.sheet_id = sheet_id;
		this.pn_list = pn_list;
		eff_date = effective_date;
		date_pos = eff_dt_pos;
		this.work = work;
		this.sel_crit = sel_crit;
		this.priceline = priceline;
		this.discount_class = discount_class;
		initial_display = true;
		aborted = false;
	}

	public void actionPerformed( ActionEvent ev )
	{
		String cmd = ev.getActionCommand();
		int row = table.getSelectedRow();
		String pn = "";

		if( row >= 0 )
			pn = table.getIDValueAt( row, 0 );

		if( cmd.equals( "Save" ) )
		{
			update();
			loadData( false );
		}
		else if( cmd.equals( "Exit" ) )
		{
			closeWindow();
		}
		else if( cmd.equals( "View Detail" ) )
		{
			Tools.viewEditString( this, "PN#" + pn, true );
		}
		else if( cmd.equals( "Edit Detail" ) )
		{
			Tools.viewEditString( this, "PN#" + pn, false );
		}
		else if( cmd.equals( "Standard" ) )
		{
			viewChanged = true;
			view_manager.setView( 0 );
			viewChanged = false;
		}
		else if( cmd.equals( "Expanded" ) )
		{
			viewChanged = true;
			view_manager.setView( 1 );
			viewChanged = false;
		}
	}

	/**
	 * Saves the changes made since the last update. Unless do_update is set, the user is asked for a reason for the change
	 * first.
	 * @return false if the window must stay open, true otherwise
	 */
	private boolean update()
	{
		initial_display = false;
		reason = null;

		if( changed )
		{
			// When the load reported a non-blocking error (do_update set), the reason dialog is
			// skipped. In that case reason stays null, and argument 10 is not passed to the update
			// subroutine.
			if( !do_update )
			{
				StringBuffer temp = new StringBuffer();
				int ans = EclipseOptionPane.showReasonForChangeDialog( "changeDialog", this, false, temp );
				reason = temp.toString();

				// Answer 1 leaves changed and the pending lists intact, so a later save still
				// sends them. Answer 0 keeps the window open. Any other answer falls through and
				// saves.
				if( ans == EclipseOptionPane.NO_OPTION )
				{
					return true; // so changes can be made but update can be reperformed later
				}
				else if( ans == EclipseOptionPane.CANCEL_OPTION )
				{
					return false; // so window cannot be closed
				}
			}

			PriceSheetUpdateSearchItemDialog priceSheetUpdateSearchDialog = new PriceSheetUpdateSearchItemDialog();
			priceSheetUpdateSearchDialog.startSearch();

			if( priceSheetUpdateSearchDialog.updateFailed )
				return false; // keep the pending changes so the save can be repeated

			// The pending lists are reset only after the update subroutine has run. Edits made
			// before this point are sent exactly once.
			update_values = new EDynArray();
			compared_values = new EDynArray();
			changed = false;
			return true;
		}
		else
			return true;
	}

	/**
	 * Rebuilds pn_list in the current row order of the table.
	 */
	public void sortPNList()
	{
		// Column 4 holds the Product ID. The update subroutine receives the products in the
		// table's current sort order, matching the discount classes argument taken from the same
		// table.
		pn_list = new EDynArray();

		for( int i = 0;i < table.getRowCount();i++ )
		{
			pn_list.set( 1, -1, table.getValueAtAbsolute( i, 4 ) );
		}

	}

	// Overriding because we want to save the entered data before closing.
	@Override
	public boolean windowCloseAllowed()
	{
		// Once a load has been aborted, closing never prompts for a save.
		if( !aborted )
			return update();
		else
			return true;
	}

	/**
	 * Determines if the cell is editable
	 * @param	row	actual data row
	 * @param	col	actual data col
	 * @return true if is editable, false if not
	 */
	public boolean verifyEditability( int row, int col )
	{
		String basis = table.getModel().getColumnName( col );
		int c_basis, disc_class;
		// Work attribute 2 holds the mode per basis, one value per discount class. Mode "1" means
		// an entered basis, and only those cells can be edited.
		c_basis = Tools.locate( basis, priceline.get( 2 ), 1, 0 );
		disc_class = Tools.uniInt( table.getAdditionalData( "discount_classes", row ) );
		return( work.get( 2, c_basis, disc_class ).equals( "1" ) );
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(ListSelectionEvent)
	 */
	public void valueChanged( ListSelectionEvent e )
	{
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		updateTable( row, col );
	}

	/**
	 * Recalculates the bases that are calculated from the basis in the given cell.
	 * @param row
	 * @param col
	 */
	public void updateTable( int row, int col )
	{
		// Only for basis columns of the current view, and not while the view is being changed.
		if( ( ( ( currentView == 0 ) && ( col > 2 ) ) || ( ( currentView == 1 ) && ( col > 5 ) ) ) && !viewChanged )
		{
			int dcx = Tools.uniInt( table.getAdditionalData( "discount_classes", row ) );
			String basis = table.getModel().getColumnName( col );
			// Modes 4 and up in work attribute 2 name the basis they are calculated from, as the
			// basis position plus 3. Positions 1 to 3 are ENTER, PREVIOUS and NO UPDATE in the
			// basis_names list built in loadData, so the offset matches.
			int calc_basis = Tools.locate( basis, priceline.get( 2 ), 1, 0 ) + 3;
			String value = table.getIDValueAt( row, col );

			if( value.equals( "" ) )
				value = table.getDisplayValueAt( row, col );

			if( value.startsWith( "~" ) )
			{
				// The "~" prefix marks a value inherited from the default record; the display form
				// has three decimals and the dot is dropped, so "~12.345" becomes "12345", the
				// same scaled integer an ID value holds.
				value = value.substring( 1 );
				int index = value.indexOf( '.' );
				// pull out the . as it is not part of the value
				value = value.substring( 0, index ) + value.substring( index + 1 );
			}

			updateReferencedBasis( dcx, row, calc_basis, value ); // value could be a blank string, and it would still work
		}
	}

	/**
	 * Notification from EclipseTable that an input field changed.
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(TableInputChangeEvent)
	 */
	public void inputValueChanged( TableInputChangeEvent ev )
	{
		int row = ev.getRow();
		int col = ev.getColumn();
		String value = ev.getNewID();
		String oldValue = ev.getOldID();
		changeTableData( row, col, value, oldValue );
	}

	private void changeTableData( int row, int col, String value, String oldValue )
	{
		String pn = table.getIDValueAt( row, 0 );
		String basis = table.getModel().getColumnName( col );

		// ensure variance is not exceeded
		if( ( v_min != 0 ) || ( v_max != 0 ) )
		{
			double old_val = Tools.uniDouble( oldValue );
			double new_val = Tools.uniDouble( value );

			// The lower bound is v_min percent of the old value, while the upper bound adds v_max
			// percent. With old 100, v_min 90 and v_max 10, any value from 90 to 110 is accepted.
			// The dialog only warns; the new value is still recorded.
			double min_var_diff = ( old_val * v_min ) / 100;
			// percent increase is equal to the current value plus a percentage of the current value
			double max_var_diff = old_val + ( ( old_val * v_max ) / 100 );

			// A zero old value skips the check, because both bounds would be zero.
			if( old_val != 0 )
			{
				if( ( new_val > max_var_diff ) || ( new_val < min_var_diff ) )
				{
					EclipseOptionPane.showConfirmDialog( "variance_warning", this, "Variance value exceeded.", "Variance Warning", EclipseOptionPane.OK_OPTION, EclipseOptionPane.WARNING_MESSAGE );
				}
			}
		}

		String disc_class = table.getAdditionalData( "discount_classes", row ).toString();

		int cmpCount;
		EDynArray updVal = new EDynArray( pn + "\u00fd" + disc_class + "\u00fd" + basis + "\u00fd" + value );
		EDynArray cmpVal = new EDynArray( pn + "\u00fd" + disc_class + "\u00fd" + basis );
		cmpCount = compared_values.dcount();
		int foundPos = 0;
		boolean foundMatch = false;

		// compared_values and update_values are kept parallel: each key is product, discount class
		// and basis. A repeat edit of the same cell replaces its entry at the same position
		// instead of adding a second one.
		for( int uCount = 1; uCount <= cmpCount; uCount++ )
		{
			// The system is driven off of what is contained in compared_values
			EDynArray comparedValue = compared_values.get( uCount );

			if( comparedValue.toString().equals( cmpVal.toString() ) )
			{
				foundMatch = true;
				foundPos = uCount;
				break;
			}
		}

		if( !foundMatch )
		{
			// no match, so add updVal and cmpVal
			update_values.set( -1, updVal );
			compared_values.set( -1, cmpVal );
			updateEnteredBasis( row, col, value );
			this.changed = true;
		}
		else
		{
			// we found a matching row, so replace the found values with the current updVal and cmpVal
			update_values.set( foundPos, updVal );
			compared_values.set( foundPos, cmpVal );
			updateEnteredBasis( row, col, value );
			this.changed = true;
		}
	}

	private void updateEnteredBasis( int row, int col, String new_val )
	{
		// assume they have changed an entered basis
		int dcx = Tools.uniInt( table.getAdditionalData( "discount_classes", row ) );
		int b_count = work.get( 2 ).dcount( 1 );
		String basis = table.getModel().getColumnName( col );

		// Find the entered basis of the changed column, recalculate its price and update the bases calculated from it.
		for( int i = 1;i <= b_count;i++ )
		{
			int mode = Tools.uniInt( work.get( 2, i, dcx ) );

			if( mode == 1 ) // 1 means it is an entered field.
			{
				// need to make sure this is the same basis that has been changed.
				String cur_basis = priceline.toString( 2, i );

				if( basis.equals( cur_basis ) )
				{
					String price = calcPrice( dcx, i, new_val );

					if( price.length() > 0 )
					{
						boolean didInherit = false;

						if( !new_val.equals( "" ) )
						{
							table.setValueAtAbsolute( price, row, col, false );
						}

						// recalculate the inheritance of this cell
						didInherit = setOneInheritedValue( row, col );

						if( didInherit )
						{
							new_val = table.getDisplayValueAt( row, col );

							if( new_val.startsWith( "~" ) )
							{
								new_val = new_val.substring( 1 );
								int index = new_val.indexOf( '.' );
								// Same conversion as in updateTable: "~1.500" becomes "1500". This
								// assumes the display value always contains a dot, which the
								// "#.000" format in setOneInheritedValue provides.
								new_val = new_val.substring( 0, index ) + new_val.substring( index + 1 );
							}

							price = calcPrice( dcx, i, new_val );
						}

						if( price.length() > 0 )
						{
							int calc_basis = Tools.locate( basis, priceline.get( 2 ), 1, 0 ) + 3;
							updateReferencedBasis( dcx, row, calc_basis, price );
						}
					}

					break; // break out of checking basis mode loop.
				}
			}
		}
	}

	private void updateReferencedBasis( int dcx, int row, int calc_basis, String price )
	{
		int b_count = work.get( 2 ).dcount( 1 );

		for( int i = 1;i <= b_count;i++ )
		{
			int mode = Tools.uniInt( work.get( 2, i, dcx ) );

			// Only bases whose mode points at the changed basis are recalculated. The recursion
			// below follows the chain of calculated bases. It ends only because loadData refuses
			// to open when calculated bases form a loop.
			if( mode == calc_basis )
			{
				String new_price = calcPrice( dcx, i, price );

				if( new_price.length() > 0 )
				{
					String basis = priceline.toString( 2, i );
					int col = getColumnForBasis( basis );

					if( col > 0 )
					{
						// A blank source clears every dependent price instead of leaving a value
						// computed from zero.
						if( price.equals( "" ) )
						{
							new_price = "";
						}

						String old_price = table.getIDValueAtAbsolute( row, col ).toString();
						table.setValueAtAbsolute( new_price, row, col, false );

						// If they are not the same, flag the item as changed.
						if( !old_price.equals( new_price ) )
						{
							changed = true;
							setOneInheritedValue( row, col );
						}
					}

					// And update the basis referenced by this one (if there are any)
					int c_basis = Tools.locate( basis, priceline.get( 2 ), 1, 0 ) + 3;
					// This recursion runs even when the column is not shown (col 0), so bases
					// further down the chain are still recalculated.
					updateReferencedBasis( dcx, row, c_basis, new_price );
				}
			}
		}
	}

	private int getColumnForBasis( String basis )
	{
		int col = 0;

		// Columns 0 to 5 are the fixed product columns, so only the basis columns from 6 onward
		// are searched. A result of 0 means the basis has no column.
		for( int j = 6; j < table.getModel().getColumnCount(); j++ )
		{
			// for the given basis, see if it is in the model and determine which column matches it
			if( table.getModel().getColumnName( j ).equals( basis ) )
			{
				col = j;
				break;
			}
		}

		return col;
	}

	private String calcPrice( int dcx, int basis_pos, String base_price )
	{
		String ret_val = "";

		// need to get number of places for that basis for rounding.
		// then apply appropriate rounding and set the new price.
		int round_to = Tools.uniInt( work.get( 5, basis_pos, dcx ) );
		String form = work.get( 3, basis_pos, dcx ).toString().trim();
		double mult = Tools.uniDouble( work.get( 4, basis_pos, dcx ) );
		double constant = Tools.uniDouble( work.get( 11, basis_pos, dcx ) );
		double new_price = Tools.uniDouble( base_price );

		// if the multiplier is not set, assume it's 1
		if( ( mult == 0.0 ) && ( !form.equals( "$" ) ) )
			mult = 100000000;

		// A blank form, or one starting with "!", yields an empty string. Callers treat an empty
		// result as "no calculation" and skip the update.
		if( !form.equals( "" ) && ( form.charAt( 0 ) != '!' ) )
		{
			// The multiplier is stored scaled by 100000000, so 100000000 means x1 and 50000000
			// means x0.5. The constant goes through an output and an input conversion so it is
			// added on the same scale as the price, and the sum is converted back to a whole
			// number.
			new_price = Tools.uniDouble( Tools.iconvMR( Tools.format( ( new_price * ( mult / 100000000 ) ) + Tools.uniDouble( Tools.iconvMR( Tools.oconvMR( constant, 5 ), 3 ) ) ), 0 ) );
			// round to the specified # of places
			if( round_to < 3 )
			{
				double tval = new_price;
				int cf = 3 - round_to;
				tval /= Math.pow( 10, cf );
				new_price = Math.round( tval ) * Math.pow( 10, cf );
			}
			ret_val = Tools.format( new_price );
		}

		return ret_val;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	// Overriding this so custom menus can be added and so parent menu can be disabled.
	public Component[] getExternalMenus()
	{
		menus = new EMenu[3];
		menus[0] = new EMenu( "File", 'F' );
		menus[0].addItem( "Save", KeyEvent.VK_S, 0, this );
		menus[0].addSeparator();
		menus[0].addItem( "Exit", 120, 123, this );

		menus[1] = new EMenu( "Detail", 'D' );
		menus[1].addItem( "View Detail", 119, 119, this );
		menus[1].addItem( "Edit Detail", KeyEvent.VK_E, KeyEvent.VK_E, this );

		menus[2] = new EMenu( "Views", 'i' );

		standardMI = new JRadioButtonMenuItem( "Standard" );
		standardMI.setMnemonic( 'S' );
		standardMI.addActionListener( this );
		expandedMI = new JRadioButtonMenuItem( "Expanded" );
		expandedMI.setMnemonic( 'E' );
		expandedMI.addActionListener( this );

		menus[2].add( standardMI );
		menus[2].add( expandedMI );

		return menus;
	}

	public void frameOpened( final EclipseFrameEvent ev )
	{
		loadData( false );

		int basis_ct = hdgs.dcount();

		// recalculate the calculated bases of every row
		for( int row = 0;row < table.getRowCount();row++ )
			for( int col = 6; col < basis_ct + 6; col++ )
				updateTable( row, col );
	}

	private EDynArray selectedIDs = new EDynArray();
	protected int selectedIDCount = 0;

	/**
	 * Checks the basis setup and calls JAVA.PRICE.SHEET.LOAD to load the table data.
	 */

	private void loadData( boolean closeScreen )
	{
		// The selection listeners are removed for the reload and re-added only after the search
		// succeeds. This stops updateTable from running against half-loaded data.
		table.getSelectionModel().removeListSelectionListener( this );
		table.getColumnModel().getSelectionModel().removeListSelectionListener( this );

		hdgs = new EDynArray();
		// if we are in update mode, we don't want to re-init our lists, as we have existing data, and want to keep
		// for the final look to update at our option
		if( update_values == null )
		{
			update_values = new EDynArray();
			compared_values = new EDynArray();
		}

		if( initial_display )
		{
			v_min = Tools.uniDouble( work.get( 12, 1 ) ) / 10;
			v_max = Tools.uniDouble( work.get( 12, 2 ) ) / 10;

			boolean br_needed = false;
			int max_basis = work.get( 2 ).dcount( 1 );

			// Trailing basis positions with no mode are dropped, so max_basis is the last
			// configured basis.
			while( work.get( 2, max_basis ).toString().equals( "" ) )
				max_basis--;

			int dcn = work.get( 10 ).dcount( 1 );
			int mode = 0;
			boolean ok = true;
			EDynArray tmp;
			EDynArray basis_names = new EDynArray( "ENTER" + "\u00fd" + "PREVIOUS" + "\u00fd" + "NO UPDATE" + "\u00fd"
					+ priceline.get( 2 ) );
			String discountClassErr = "";

			// Need to check discount classes individually in case there are some that are allowed the ability not to
			// have a field entered
			for( int i = 1; i <= dcn && ok; i++ )
			{
				for( int j = 1; j <= max_basis; j++ )
				{
					mode = Tools.uniInt( work.get( 2, j, i ) ); // mode

					// A cost-based basis needs a branch. If the branch prompt is left blank, the
					// load is aborted, because the load subroutine takes the branch as argument
					// 13.
					if( mode == 11 || mode == 12 ) // COST or ACG-COST
					{
						br_needed = true;
					}

					// Modes 4 to 10 are calculated bases. If a chain of calculated bases leads
					// back to itself, the recursion in updateReferencedBasis would never end, so
					// the load is aborted.
					if( mode >= 4 && mode <= 10 ) // use the correct value array
					{
						String basisName = priceline.get( 2, j ).toString(); // basis
						String calcBasis = basis_names.get( 1, mode ).toString(); // calculated from basis
						int src = mode - 3;

						for( int k = 0; k < max_basis && src >= 1 && src != j; k++ )
						{
							int srcMode = Tools.uniInt( work.get( 2, src, i ) );
							src = ( srcMode >= 4 && srcMode <= 10 ) ? srcMode - 3 : 0;
						}

						if( ( basisName.equals( calcBasis ) && !basisName.isEmpty() && !calcBasis.isEmpty() ) || src == j )
						{
							discountClassErr = work.get( 10, i ).toString();
							ok = false;
							break;
						}
					}
				}
			}

			if( !ok )
			{
				String dispSheetId = "~";
				if( !sheet_id.isEmpty() )
					dispSheetId = sheet_id;

				EclipseOptionPane.showErrorMessage( "calc_error", this, "Two or more calculated fields are based on each other. \nPrice Sheet: " + dispSheetId
						+ "  Discount class: " + discountClassErr + "\nCannot continue.", "Calculation Error" );
				aborted = true;
				closeWindow();
				return;
			}

			if( br_needed )
			{
				tmp = EclipseOptionPane.showInputDialog( "select_br", this, "Which branch's average/last cost is to be used?", new BranchInputField( "", 6 ), "Select Branch" );
				cost_br = tmp.get( 1, 1, 1 ).toString();

				if( cost_br.equals( "" ) )
				{
					aborted = true;
					closeWindow();
					return;
				}
			}
		}

		if( priceSheetSearchItemDialog == null )
			priceSheetSearchItemDialog = new PriceSheetSearchItemDialog();

		priceSheetSearchItemDialog.startSearch();

		// Let them save their data, but allow them to know there was an error
		if( initial_display && !error.equals( "" ) && do_update )
		{
			update();
			loadData( true );
			return;
		}

		if( closeScreen )
		{
			EclipseOptionPane.showMessageDialog( "load_error2", this, error, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE );
			closeWindow( false );
		}
	}

	// Need to loop all values and determine if it has been inherited, or not, and set the inheritance accordingly.
	private void setInheritance()
	{
		int basis_ct = hdgs.dcount();

		for( int row = 0;row < table.getRowCount();row++ )
			for( int col = 6; col < basis_ct + 6; col++ )
				setOneInheritedValue( row, col );
	}

	/**
	 * Compares the PROD.PRICE records for <code>product~sheet_id</code> and <code>product~</code> to determine if
	 * the default should be used.  If the default should be used, the default value is displayed in the cell and a Boolean
	 * true is returned.  If not, the current value is left and returns a Boolean false.
	 * @param row
	 * @param col
	 * @return true/false as described above
	 */

	private boolean setOneInheritedValue( int row, int col )
	{
		boolean retval = false;

		if( line == null )
			line = new PriceLine( this.plid );

		int base = Tools.locate( hdgs.get( col - 5 ).toString(), line.getEField( PriceLine.BASIS ), 1, 0 );

		boolean inherit = false;

		if( base > 0 )
		{
			EDynArray inhs = line.getEField( PriceLine.USE_TILDE );
			inherit = Tools.uniBoolean( inhs.get( 1, base ) );
			String defaultID = table.getIDValueAtAbsolute( row, 0 ) + "~";
			String priceSheetID = table.getIDValueAtAbsolute( row, 0 ) + "~" + this.sheet_id;

			// This check is true only when sheet_id is empty, which means the row is the default
			// record and has nothing to inherit from.
			if( priceSheetID.equals( defaultID ) )
			{
				// If we are on the default record, ensure we don't inherit from the default since we are not inheriting from
				// anything.
				inherit = false;
			}

			if( Tools.trim( table.getIDValueAtAbsolute( row, col ) ).equals( "" ) && inherit )
			{
				EDynArray dflt_pp_data = Tools.readRecord( "PROD.PRICE", table.getIDValueAtAbsolute( row, 0 ) + "~" );

				if( dflt_pp_data == null )
					dflt_pp_data = new EDynArray();

				EDynArray pp_data = Tools.readRecord( "PROD.PRICE", priceSheetID );

				if( pp_data == null )
					pp_data = new EDynArray();

				int datePos = getDatePos( pp_data, dflt_pp_data, base );

				if( datePos == 0 )
				{
					// no default date to inherit from
					inherit = false;
				}

				if( inherit )
				{
					// Price attributes start at 11 for basis 1, which is base plus 10, indexed by
					// the date position.
					String rawPrice = Tools.trim( dflt_pp_data.get( base + 10, datePos ).toString() );

					if( !rawPrice.equals( "" ) )
					{
						double value = Tools.uniDouble( Tools.oconvMR( rawPrice, 3 ) );
						DecimalFormat df = new DecimalFormat( "#.000" );
						String dispVal = df.format( value );
						dispVal = "~" + dispVal;
						table.setDisplayValueAt( dispVal, row, col, false );

						// Renderer columns use view indexes. In the standard view the three hidden
						// fixed columns shift the index by 3.
						if( view_manager.getView() == 0 )
							col -= 3;

						( ( AbstractEclipseCellRenderer ) table.getCellRenderer( row, col ) ).setDefaultValueAt( row, col, true );
						retval = true;
					}
				}
				else
				{
					if( view_manager.getView() == 0 )
						col -= 3;

					( ( AbstractEclipseCellRenderer ) table.getCellRenderer( row, col ) ).setDefaultValueAt( row, col, false );
				}
			}
			else
			{
				if( view_manager.getView() == 0 )
					col -= 3;

				( ( AbstractEclipseCellRenderer ) table.getCellRenderer( row, col ) ).setDefaultValueAt( row, col, false );
			}
		}

		return retval;
	}

	private int getDatePos( EDynArray pp_data, EDynArray dflt_pp_data, int base )
	{
		int intDate = new Integer( eff_date );
		// Attribute 10 holds the effective dates, and attribute 3 holds the per value. A blank per
		// inherits the nearest earlier non-blank one, so both records are compared on the per
		// value that is actually in effect.
		int datePos = pp_data.locate( eff_date, 10, 1 );
		String per = pp_data.get( 3, datePos ).toString();

		if( per.equals( "" ) )
		{
			for( int tpos = datePos - 1; tpos > 0; tpos-- )
			{
				String value = pp_data.get( 3, tpos ).toString();

				if( !value.equals( "" ) )
				{
					per = value;
					break;
				}
			}
		}

		int dfltDatePos = dflt_pp_data.locate( eff_date, 10, 1 );
		boolean perMatch = true;
		boolean blankDfltVal = false; // is the value for the current base field blank?

		if( dfltDatePos > 0 )
		{
			String dfltPer = dflt_pp_data.get( 3, dfltDatePos ).toString();

			if( dfltPer.equals( "" ) )
			{
				for( int x = dfltDatePos - 1; x > 0; x-- )
				{
					String tPer = dflt_pp_data.get( 3, x ).toString();

					if( !tPer.equals( "" ) )
					{
						dfltPer = tPer;
						break;
					}
				}
			}

			if( !per.equals( dfltPer ) )
				perMatch = false;

			if( dflt_pp_data.get( base + 10, dfltDatePos ).toString().equals( "" ) )
				blankDfltVal = true;
		}

		if( ( dfltDatePos < 1 ) || ( !perMatch ) || ( blankDfltVal ) )
		{
			// We have a per-dated record but it does not contain the required field,
			// or there is no per-dated record,
			// so we need to search for an earlier record in the date array

			for( int dpos = dflt_pp_data.dcount( 10 ); dpos >= 1; dpos-- )
			{
				dfltDatePos = dpos;

				if( dflt_pp_data.get( 10, dpos ).toInt() < intDate ) // search for the first earlier date
				{
					String dfltPer = dflt_pp_data.get( 3, dfltDatePos ).toString();

					if( dfltPer.equals( "" ) )
					{
						for( int x = dfltDatePos - 1; x > 0; x-- )
						{
							String tPer = dflt_pp_data.get( 3, x ).toString();

							if( !tPer.equals( "" ) )
							{
								dfltPer = tPer;
								break;
							}
						}
					}

					if( per.equals( dfltPer ) && ( !dflt_pp_data.get( base + 10, dfltDatePos ).toString().equals( "" ) ) )
					{
						perMatch = true;
						break;
					}
				}
			}
		}

		// A result of 0 means there is nothing to inherit. This happens when no date matched, when
		// only the first date is later than the effective date, or when no per value matched.
		if( ( dfltDatePos == -1 ) || ( ( dfltDatePos == 1 ) && ( dflt_pp_data.get( 10, dfltDatePos ).toInt() > intDate ) ) || ( !perMatch ) )
		{
			// No inheritence option. another date does not exist that's earlier than the accepted value.
			// If there is not a per-dated rec in dflt_pp_data by this point, there's nothing further to inherit from
			dfltDatePos = 0;
		}

		return dfltDatePos;
	}

	/**
	 * Set up the table model used to maintain user definable views
	 */
	private TableView[] setViews( int num_cols )
	{
		// The standard view omits Sort Code, Product ID and Product Sequence (columns 3 to 5), so
		// it has three fewer columns than the expanded view. Both views list the basis columns
		// from 6 onward.
		int[] standard_cols = new int[num_cols - 3];
		standard_cols[0] = 0;
		standard_cols[1] = 1;
		standard_cols[2] = 2;
		int[] expanded_cols = new int[num_cols];
		expanded_cols[0] = 0;
		expanded_cols[1] = 1;
		expanded_cols[2] = 2;
		expanded_cols[3] = 3;
		expanded_cols[4] = 4;
		expanded_cols[5] = 5;
		int j = 0;

		for( int i = 6; i < num_cols; i++, j++ )
		{
			standard_cols[j + 3] = i;
			expanded_cols[j + 6] = i;
		}

		TableView[] views = new TableView[2];
		views[0] = new TableView( "Standard", standard_cols );
		views[1] = new TableView( "Expanded", expanded_cols );

		return views;
	}

	/**
	 * Create component for the top panel of the Price Sheet Entry/Update screen.
	 * @return component
	 */
	private JPanel createTopPanel()
	{

		br_div_input = new InputField( "", null, 25, true );
		br_div_input.setEditable( false );
		br_div_input.setPreferredWidth( 7 );

		effective_input = new DateInput( "" );
		effective_input.setEditable( false );
		effective_input.setPreferredWidth( 7 );

		line_input = new InputField( "", null, 25, true );
		line_input.setEditable( false );
		line_input.setPreferredWidth( 7 );

		JLabel br_div = new JLabel( "Branch/Division" );
		JLabel line = new JLabel( "Price Line" );
		JLabel eff_dt = new JLabel( "Effective Date" );

		JPanel p1 = new JPanel( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 0, 10, 0, 10 );

		gbc.gridwidth = 1;
		p1.add( br_div, gbc );
		p1.add( Box.createHorizontalStrut( 5 ) );
		p1.add( br_div_input, gbc );
		p1.add( Box.createHorizontalStrut( 10 ) );
		p1.add( line, gbc );
		p1.add( Box.createHorizontalStrut( 5 ) );
		p1.add( line_input, gbc );
		p1.add( Box.createHorizontalStrut( 10 ) );
		p1.add( eff_dt, gbc );
		p1.add( Box.createHorizontalStrut( 5 ) );

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p1.add( effective_input, gbc );

		p1.setBorder( BorderFactory.createTitledBorder( "" ) );

		return p1;
	}

	/**
	 * Create the table holding the products and their prices.
	 * @return the table's scroll container
	 */

	private Container createTablePanel()
	{

		EclipseTableColumn[] cols = new EclipseTableColumn[ DFLT_COL_COUNT ];
		cols[0] = TableColumnFactory.createReadOnlyColumn( "Product", true, 40 );
		cols[1] = TableColumnFactory.createReadOnlyColumn( "Status", false, 10 );
		cols[2] = TableColumnFactory.createReadOnlyColumn( "UM", false, 6 );
		cols[3] = TableColumnFactory.createReadOnlyColumn( "Sort Code", false, 11 );
		cols[4] = TableColumnFactory.createReadOnlyColumn( "Product ID", false, 10 );
		cols[5] = TableColumnFactory.createReadOnlyColumn( "Product Sequence", false, 20 );

		TableView[] views = setViews( cols.length );

		this.view_manager = new DefaultViewManager( cols, views, this ) {
			@Override
			public void setView( int view, String ud_view, boolean fire_event )
			{
				// default functionality when view is set.
				super.setView( view, ud_view, fire_event );

				if( PriceSheetLoad.this.table != null )
				{
					// Toggle menu items
					if( view == 0 )
					{
						standardMI.setSelected( true );
						expandedMI.setSelected( false );
					}
					else
					{
						standardMI.setSelected( false );
						expandedMI.setSelected( true );
					}

					getContentPane().setScreenSetting( "Price-Sheet-Load-View", "" + view );
					currentView = view;
					setInheritance();

				}
			}

			@Override
			public void actionPerformed( ActionEvent evt )
			{
				String cmd = evt.getActionCommand();

				if( cmd.equals( "User Defined View Maintenance" ) )
				{
					if( !isUDViewsUnavailable() )
					{
						// get the class_id -- used as the 1st part of the key when handling view storage
						String class_id = getContentPane().getScreenSettingID();
						UserDefinedViews udViews = new UserDefinedViews( class_id, "" + getUniqueViewManagerID(), getContentPane().getTitle(), columns, this.views, validScreenIds );

						EclipseWindowController.showDialog( getContentPane(), udViews, true, true );
						updateUserDefinedViews();

					}
				}
				else
				{
					// viewChanged suppresses the recalculation in updateTable while the columns
					// are being switched.
					viewChanged = true;

					try
					{
						int idx = Integer.parseInt( cmd );
						setView( idx );
					}
					catch( NumberFormatException nfe )
					{
						setView( cmd );
					}

					viewChanged = false;
				}
			}
		};

		EDynArray psViewOption = Tools.readControlRecord( "PS.ALLOW.UD.VIEWS" );
		if( psViewOption.toString().isEmpty() ) {
			view_manager.setUDViewsUnavailable(true);
		}

		table = new EclipseTable( this.view_manager, false, true, false );

		table.setEditabilityVerifier( this );
		table.addTableInputChangeListener( this );
		table.setSaveSettingsEnabled( false );
		table.setAutoResizeMode( EclipseTable.AUTO_RESIZE_OFF );
		table.setEnterToTabMap();

		EMenuItem[] items = new EMenuItem[ 2 ];
		items[ 0 ] = new EMenuItem( "View Detail" );
		items[ 0 ].addActionListener( this );
		items[ 0 ].setParentPane( this );
		items[ 1 ] = new EMenuItem( "Edit Detail" );
		items[ 1 ].addActionListener( this );
		items[ 1 ].setParentPane( this );
		table.setPopupMenuItems( items );

		return table.getScrollContainer();
	}

	/**
	 * Create component with status bar indicators
	 * @return component
	 */
	private JPanel createStatusBar()
	{
		EclipseStatusBar sbar = new EclipseStatusBar();

		ent_label = new JLabel();
		sbar.add( ent_label, 10, 0.5 ); // NOI18N

		sbar.add( new JLabel(), 25, 1.0 );

		sbar.add( table.getLineInfoComponent(), 5, 0.15 );

		return sbar;
	}

	public void initContent()
	{

		this.setLayout( new BorderLayout() );

		add( createTopPanel(), BorderLayout.NORTH );
		add( createTablePanel(), BorderLayout.CENTER );
		add( createStatusBar(), BorderLayout.SOUTH );

		pack();

		this.setTitle( "Price Sheet Entry/Update - " + plid );
	}

	/**
	 * The SearchItemDialog that will select the products.
	 */
	protected class PriceSheetSearchItemDialog extends SearchItemDialog
	{
		private boolean cancelSrch = false;

		public PriceSheetSearchItemDialog()
		{
			super( PriceSheetLoad.this, null, null, 1 );
		}

		/**
		 * Closing the progress dialog only requests a cancel. The listener then returns "CANCEL"
		 * at the next subroutine message.
		 */
		public boolean windowCloseAllowed()
		{
			cancelSrch = true;
			return false;
		}

		public void startSearch()
		{
			super.startSearch( "", "", "", "", "" );
			setTitle( "Selecting Items..." );
		}

		public void search()
		{
			try
			{
				searchImpl();
			}
			finally
			{
				if( getParentFrame() != null )
					if( getParentFrame().getActualContainer().isVisible() )
						closeWindow( false );

			}
		}

		/* *** Search Implementation ************************************************ */
		protected void searchImpl()
		{
			PriceSheetLoad.this.selectedIDCount = 0;
			PriceSheetLoad.this.selectedIDs.setValue( "" );
			setStatusLabel( " Selecting Items..." );

			try
			{

				// Arguments 0 to 7 and 13 are inputs. Arguments 8 to 12 return the headings, the
				// rows, the entity, the discount classes, and the error with its do_update flag.
				EclipseSubroutine sbr = new EclipseSubroutine( "JAVA.PRICE.SHEET.LOAD", 14, true );
				UvSubroutineListener listener = new SubroutineListener();
				sbr.setUvSubroutineListener( listener );

				EDynArray addl_data = new EDynArray( discount_class );
				sbr.setArg( 0, PriceSheetLoad.this.plid );
				sbr.setArg( 1, PriceSheetLoad.this.sheet_id );
				sbr.setArg( 2, PriceSheetLoad.this.pn_list );

				// Passing Date
				sbr.setArg( 3, PriceSheetLoad.this.eff_date ); // eff_date
				sbr.setArg( 4, PriceSheetLoad.this.date_pos ); // date_pos
				sbr.setArg( 5, PriceSheetLoad.this.work ); // work
				sbr.setArg( 6, PriceSheetLoad.this.sel_crit ); // sel_crit
				sbr.setArg( 7, addl_data );

				sbr.setArg( 13, cost_br );

				sbr.call();

				// Let's see if the user clicked the Cancel Button
				if( stop_search )
				{
					performingSearch = false;
					PriceSheetLoad.this.closeWindow( false );
					return;
				}

				PriceSheetLoad.this.hdgs = new EDynArray( sbr.getArg( 8 ) ); // get headings returned.
				EDynArray tbl_data = new EDynArray( sbr.getArg( 9 ) );
				String ent = sbr.getArg( 10 );
				EDynArray discount_classes = new EDynArray( sbr.getArg( 11 ) );
				EDynArray error_array = new EDynArray( sbr.getArg( 12 ) );
				PriceSheetLoad.this.error = error_array.raise( 1, 1 ).toString(); // Error that occurred while loading
				// data?
				PriceSheetLoad.this.do_update = error_array.toBoolean( 2 ); // do we still do update?

				setStatusLabel( " 0 " + "Items Selected, 0 Items Searched..." );

				PriceSheetLoad.this.selectedIDCount = tbl_data.dcount();

				// if an error occurred that does not allow an update, close and show the error.
				if( !PriceSheetLoad.this.error.equals( "" ) && !PriceSheetLoad.this.do_update )
				{
					closeWindow( false );
					EclipseOptionPane.showErrorMessage( "load_error", PriceSheetLoad.this, PriceSheetLoad.this.error );
				}

				if( !cancelSrch && ( PriceSheetLoad.this.selectedIDCount < 1 ) )
				{
					closeWindow( false );
					EclipseOptionPane.showMessageDialog( "search", PriceSheetLoad.this, "No Items Found." );
				}
				else
				{
					// Basis columns are added only on the first load. Reloads reuse them and only
					// reset the data and the view list.
					if( PriceSheetLoad.this.initial_display )
					{
						EclipseTableColumn tableColumn;

						// We are putting this here so we can name the columns.
						// build our columns based on how many we have
						for( int i = 1; i <= PriceSheetLoad.this.hdgs.dcount(); i++ )
						{
							tableColumn = TableColumnFactory.createNumberColumn( PriceSheetLoad.this.hdgs.get( i ).toString(), 3, 3, true, true, false, false, 15, 15, 15, 0, null, true );
							( ( NumberInput ) ( ( EclipseNumberEditor ) tableColumn.getCellEditor() ).getEditor() ).setIntegerPlaces( 11 );
							PriceSheetLoad.this.table.addColumn( tableColumn );
							PriceSheetLoad.this.view_manager.addColumn( tableColumn );
						}
					}

					TableView[] views = PriceSheetLoad.this.setViews( DFLT_COL_COUNT + PriceSheetLoad.this.hdgs.dcount() );
					PriceSheetLoad.this.view_manager.setViewList( views );

					PriceSheetLoad.this.table.setData( tbl_data, true, "discount_classes", discount_classes );
					PriceSheetLoad.this.view_manager.setView( Tools.uniInt( getScreenSetting( "Price-Sheet-Load-View" ) ) );
					PriceSheetLoad.this.table.requestFocus();

					setInheritance();
					PriceSheetLoad.this.table.getSelectionModel().addListSelectionListener( PriceSheetLoad.this );
					PriceSheetLoad.this.table.getColumnModel().getSelectionModel().addListSelectionListener( PriceSheetLoad.this );

					if( !PriceSheetLoad.this.sel_crit.get( 1, 6 ).equals( "" ) )
					{
						PriceSheetLoad.this.ent_label.setText( "Entity : " + ent );
					}

					PriceSheetLoad.this.effective_input.setDate( PriceSheetLoad.this.eff_date );
					PriceSheetLoad.this.line_input.setValue( PriceSheetLoad.this.plid );

					// If a non-critical error has occurred, it is OK to continue.
					if( !PriceSheetLoad.this.error.equals( "" ) && PriceSheetLoad.this.do_update )
					{
						if( PriceSheetLoad.this.initial_display )
						{
							// This is important for updating if any changes are made.
							PriceSheetLoad.this.changed = true;
							performingSearch = false;
							closeWindow( false );
						}
						else
						{
							closeWindow( false );
						}
					}

				}
			}
			catch( Exception e )
			{
				final String msg = "Error encountered while calling JAVA.PRICE.SHEET.LOAD.";
				String addlInfo = ErrorLogDialog.showDialog( this, msg, CLASS_NAME, e );
				LOGGER.error( msg, e, addlInfo );
			}
		}

		public String getTitle()
		{
			return "Selecting Items";
		}

		/**
		 * Initialize the search dialog's content pane.
		 */
		public void initContent()
		{
			super.initContent();
			status_bar.setString( "Selecting Price Sheet Entry Database..." );
		}

		private class SubroutineListener implements UvSubroutineListener
		{
			public String onMessage( String message )
			{
				EDynArray formattedMessage = new EDynArray( message );
				if( isCancelable )
					isCancelable = formattedMessage.get( 2 ).equals( "" );
				setButtonVisibility( isCancelable );
				PriceSheetSearchItemDialog.this.requestFocus();
				setStatusLabel( formattedMessage.get( 1 ).toString() );
				if( cancelSrch || stop_search )
				{
					PriceSheetSearchItemDialog.this.setStatusLabel( "Cancelling Search ... Please Wait!" );
					return "CANCEL";
				}
				return "GO_ON";
			}
		}

	}

	protected class PriceSheetUpdateSearchItemDialog extends SearchItemDialog
	{
		private boolean cancelSrch = false;
		private boolean updateFailed = false;

		public PriceSheetUpdateSearchItemDialog()
		{
			super( PriceSheetLoad.this, null, null, 1 );
		}

		public boolean windowCloseAllowed()
		{
			cancelSrch = true;
			return false;
		}

		public void startSearch()
		{
			super.startSearch( "", "", "", "", "" );
			setTitle( "Updating Items..." );
		}

		public void search()
		{
			try
			{
				searchImpl();
			}
			finally
			{
				if( getParentFrame() != null )
					if( getParentFrame().getActualContainer().isVisible() )
						closeWindow( false );
			}
		}

		/* *** Search Implementation ************************************************ */
		protected void searchImpl()
		{
			try
			{
				setStatusLabel( " Updating Items..." );
				EclipseSubroutine sbr = new EclipseSubroutine( "JAVA.PRC.SHT.ENTRY.UPD", 11 );
				UvSubroutineListener listener = new SubroutineListener();
				sbr.setUvSubroutineListener( listener );

				sbr.setArg( 0, PriceSheetLoad.this.update_values.toString() );

				sbr.setArg( 1, PriceSheetLoad.this.sheet_id );
				sbr.setArg( 2, PriceSheetLoad.this.plid );
				sbr.setArg( 3, PriceSheetLoad.this.date_pos );
				sbr.setArg( 4, PriceSheetLoad.this.work );
				PriceSheetLoad.this.sortPNList();
				sbr.setArg( 5, PriceSheetLoad.this.pn_list );
				EDynArray dcxs = PriceSheetLoad.this.table.getAdditionalData( "discount_classes" );
				sbr.setArg( 6, dcxs );

				sbr.setArg( 7, PriceSheetLoad.this.cost_br );
				sbr.setArg( 8, PriceSheetLoad.this.eff_date );
				if( PriceSheetLoad.this.reason != null )
				{
					sbr.setArg( 10, PriceSheetLoad.this.reason );
				}

				sbr.call();
			}
			catch( Exception e )
			{
				updateFailed = true;
				final String msg = "Error encountered while calling JAVA.PRC.SHT.ENTRY.UPD.";
				String addlInfo = ErrorLogDialog.showDialog( this, msg, CLASS_NAME, e );
				LOGGER.error( msg, e, addlInfo );
			}

		}

		public String getTitle()
		{
			return "Updating Items";
		}

		/**
		 * Initialize the search dialog's content pane.
		 */
		public void initContent()
		{
			super.initContent();
			status_bar.setString( "Updating Price Sheet Entry Database..." );
		}

		private class SubroutineListener implements UvSubroutineListener
		{
			public String onMessage( String message )
			{
				// The update subroutine cannot be cancelled from the button, but closing the
				// dialog still sets cancelSrch.
				setButtonVisibility( false );
				PriceSheetUpdateSearchItemDialog.this.requestFocus();
				setStatusLabel( message );
				if( cancelSrch || stop_search )
				{
					PriceSheetUpdateSearchItemDialog.this.setStatusLabel( "Cancelling Search ... Please Wait!" );
					return "CANCEL";
				}
				return "GO_ON";
			}
		}

	}

	private EclipseTable table;

	private EMenu[] menus;

	private String plid; // Price Line ID
	private String sheet_id; // Price Sheet ID
	private EDynArray pn_list; // selected products
	private String date_pos;
	private String eff_date;
	private EDynArray work;
	private EDynArray sel_crit;
	private String cost_br = ""; // branch whose average/last cost is used
	private String error = "";
	private EDynArray priceline;
	private EDynArray hdgs;
	private String discount_class;
	private EDynArray update_values;
	private EDynArray compared_values;

	private double v_min;
	private double v_max;

	// shows the selected entity
	private JLabel ent_label;

	private boolean initial_display;
	private boolean aborted;
	private boolean changed;
	private boolean do_update;

	private boolean viewChanged = false;

	private DateInput effective_input;

	private InputField line_input;

	private InputField br_div_input;

	private DefaultViewManager view_manager;

	private PriceLine line;

	private int currentView;
	private String reason;
	private boolean isCancelable = true;

	private PriceSheetSearchItemDialog priceSheetSearchItemDialog;

	private JRadioButtonMenuItem standardMI;
	private JRadioButtonMenuItem expandedMI;

	protected static final int PRICE_WIDTH = 15;

	protected static final int UM_WIDTH = 6;

	protected static final int PER_WIDTH = 10;

	protected static final int DFLT_COL_COUNT = 6;

	private static final String CLASS_NAME = PriceSheetLoad.class.getName();
	private static final Logger LOGGER = Logger.getLogger( CLASS_NAME );

}
