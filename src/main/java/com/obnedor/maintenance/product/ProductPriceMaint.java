/*
 * Maintains one product's pricing settings per branch and territory: a table of branches and
 * territories with a "price as" product and matrix type header, and a rule that rows sharing a
 * price sheet also share a discount class. Edits to the price-sheet or discount column arrive
 * through inputValueChanged, and data changes arrive through dataChanged. Both run
 * checkPriceSheet/setDiscountClasses to spread the discount class, then updateVerifyDepth lets
 * only the outermost call compare TableState snapshots and undo changes to branches the user may
 * not edit. initContent builds the screen, and getExternalMenus must run before frameOpened.
 * windowCloseAllowed either writes the record at once or commits or discards started changes,
 * depending on which constructor was used.
 */
package com.obnedor.maintenance.product;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataEvent;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.files.UpdateHandler;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.maintenance.sprc.SprcMaintenance;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;

/**
 * Content pane that edits a shared Product/ProductBranch pair and listens both to its own table's
 * cell edits and to data events from product_br, which frameOpened registers it for.
 */
public class ProductPriceMaint extends ContentPane
	implements TableInputChangeListener, EclipseDataListener
{
	/**
	 * Product header record; loaded in initContent when the product-number constructor is used,
	 * otherwise supplied by the caller.
	 */
	protected Product			product;
	/**
	 * Per-branch data shown in price_table; every propagation and authorization check reads and
	 * writes this object.
	 */
	protected ProductBranch		product_br;
	protected BranchatedTable 	price_table;
	protected InputField		price_as;
	protected InputField		matrix_type;
	/**
	 * Passed to price_table.setData in frameOpened; both constructors leave it null.
	 */
	protected String			init_hierarchy_br;
	/**
	 * Non-empty only for the product-number constructor; startChanges and windowCloseAllowed
	 * branch on whether it is set.
	 */
	protected String			init_pn;
	/**
	 * Snapshot of branch, price sheet and discount class rows from getDisplayData, taken in
	 * frameOpened and refreshed by dataChanged so the next field event can see which other
	 * branches' price sheets moved.
	 */
	protected EDynArray 		savedPriceSheets;

	/**
	 * True when the matrix-type control record lists at least one entry; checkMatrixType only
	 * demands a value in that case.
	 */
	protected boolean			matrix_type_required;
	/**
	 * Assigned only by getExternalMenus, so frameOpened depends on the menus having been built
	 * first.
	 */
	protected EMenuItem			priceSheetMenu;

	/**
	 * Stays null with the product-number constructor, in which case getExternalMenus applies no
	 * field-level restriction.
	 */
	protected FieldLevelSecurity fld_lvl_security;


	/**
	 * Defers loading to initContent; product and product_br stay null until then.
	 */
	public ProductPriceMaint ( String pn, boolean view_only )
	{
		init_pn = pn;
		product = null;
		product_br = null;
		init_hierarchy_br = null;
		setViewOnly ( view_only );
	}


	/**
	 * Works on caller-owned records; change tracking on them starts via startChanges and ends with
	 * commit or ignore when the window closes.
	 */
	public ProductPriceMaint ( Product product, ProductBranch product_br,
								boolean view_only, FieldLevelSecurity fld_lvl_security )
	{
		init_pn = null;
		this.product = product;
		this.product_br = product_br;
		init_hierarchy_br = null;
		this.fld_lvl_security = fld_lvl_security;
		setViewOnly ( view_only );
	}


	/**
	 * <code>inputValueChanged</code> is called anytime a cell value changes
	 * because of this maintenance screen utilizing a BranchatedTable.
	 *
	 * @param evt a <code>TableInputChangeEvent</code> value
	 */
	@Override
	public void inputValueChanged ( TableInputChangeEvent evt )
	{
		// Every edit, whatever its column, first re-trims the row's price sheet and discount class
		// and stores them back, so later equality checks compare trimmed values.
		int		row = evt.getRow ();
		int		col = evt.getColumn ();
		String	branch = price_table.getBranch ( row );
		String	price_sheet = product_br.getField ( branch, ProductBranch.PRICE_SHEET, true );
		String	disc_class = product_br.getField ( branch, ProductBranch.DISC_CLASS, true );

		price_sheet = Tools.trim ( price_sheet, ' ', 2 );
		disc_class = Tools.trim ( disc_class, ' ', 2 );
		product_br.setField ( branch, ProductBranch.PRICE_SHEET, price_sheet );
		product_br.setField ( branch, ProductBranch.DISC_CLASS, disc_class );

		// Only a real change of ID triggers propagation; re-entering the same value does nothing
		// further.
		if ( col == PRICE_SHEET_COL )
		{
			if ( ! evt.getNewID().equals(evt.getOldID()) )
			{
				checkPriceSheet ( branch, evt.getOldID() );
			}
		}
		else if ( col == DISCOUNT_COL )
		{
			if ( ! evt.getNewID().equals(evt.getOldID()) )
			{
				checkDiscountClass ( branch, evt.getOldID() );
			}
		}
	}


	@Override
	public void frameOpened ( EclipseFrameEvent ev )
	{
		// Must run before setData so the caller-supplied records are tracking changes before the
		// table can edit them.
		startChanges();

		// set table data
		price_table.setData ( product_br, init_hierarchy_br );

		// register BR cloud on price sheet and discount
 		product_br.addEclipseDataListener ( this );
		// Same three fields TableState and dataChanged use, so the snapshot rows line up with
		// later comparisons.
		FieldKey [] keys = { ProductBranch.BRANCHES, ProductBranch.PRICE_SHEET, ProductBranch.DISC_CLASS };
		savedPriceSheets = product_br.getDisplayData ( keys );

		// set initial price as p/n
		String	price_as_pn = product.getField ( Product.PRICE_AS_PRODUCT );
		price_as.setValue ( price_as_pn );
		// A blank price-as product skips the lookup; otherwise the display string comes from the
		// first field of the PRODUCT record when that record exists.
		if ( ! price_as_pn.equals ( "" ) )
		{
			EDynArray	desc;

			desc = Tools.readRecord ( "PRODUCT", price_as_pn, 1, 1 );
			if ( desc != null ) {
				price_as.setDisplayString ( desc.toString() );
			}
		}

		if ( product != null )
		{
			matrix_type.setValue ( product.getField(Product.MATRIX_TYPE) );
			// The Price Sheet menu is disabled while the product status is "9".
			priceSheetMenu.setEnabled ( ! product.getField(Product.STATUS).equals("9") );
		}
	}



	/**
	 * Applies only to caller-supplied records (no init_pn); changesAlreadyStarted guards against
	 * starting twice, since frameOpened and editPriceSheet both call this.
	 */
	private void startChanges ()
	{
		// Start changes on product
		if ( (init_pn == null) ||
			 (init_pn.equals("")) )
		{
			if ( !changesAlreadyStarted )
			{
				product.startChanges();
				product_br.startChanges();
				changesAlreadyStarted = true;
			}
		}
	}


	/**
	 * Fails only when all three hold: no matrix type, types are configured, and status is not "9";
	 * the user sees the error and focus moves to the field.
	 */
	private boolean checkMatrixType ()
	{
		// Make sure valid matrix type selected.
		if ( ((product.getField(Product.MATRIX_TYPE)).toString()).equals("") &&
			 matrix_type_required &&
			 ! product.getField(Product.STATUS).equals("9") )
		{
			EclipseOptionPane.showErrorMessage ( "checkMatrixType", this, "%180" );
			matrix_type.requestFocus ();
			return false;
		}
		else return true;
	}


	@Override
	public boolean windowCloseAllowed ()
	{
		// Header inputs are copied into the product before either save path runs, so both paths
		// see the on-screen values.
		product.setField ( Product.MATRIX_TYPE, matrix_type.getID() );
		product.setField ( Product.PRICE_AS_PRODUCT, price_as.getID() );
		// Product-number mode: no save prompt; after the matrix-type check the record is written
		// immediately and the close depends on that write's result.
		if ( (init_pn != null) &&
			 ! init_pn.equals("") )
		{
			if ( ! checkMatrixType() )
			{
				return false;
			}
			else return UpdateHandler.updateRecord( this, product, product_br, -1 );
		}

		// Caller-supplied mode with nothing changed: tracking is dropped and the window closes
		// without asking.
		if ( !(product.isChanged()) &&
			 !(product_br.isChanged()) )
		{
			ignoreChanges ();
			return true;
		}

		// Yes validates then commits, No discards, and any other answer (such as cancel) keeps the
		// window open.
		int	result = EclipseOptionPane.showSaveDialog("windowClose", this);
		switch ( result )
		{
		case EclipseOptionPane.YES_OPTION:
			if ( ! checkMatrixType() )
			{
				return false;
			}
			else {
				commitChanges ();
				return true;
			}

		case EclipseOptionPane.NO_OPTION:
			ignoreChanges ();
			return true;

		default:
			return false;
		}
	}


	/**
	 * Commits header and branch records together so they stay in step.
	 */
	private void commitChanges ()
	{
		product.commitChanges ();
		product_br.commitChanges ();
	}


	private void ignoreChanges ()
	{
		product.ignoreChanges ();
		product_br.ignoreChanges ();
	}

	  
	/**
	 * The edit is already applied when this runs, so at the outermost level the "before" snapshot
	 * is the current state with the edited branch's old sheet put back. After propagation, the
	 * finally block compares it with a fresh snapshot even if propagation threw. Nested calls
	 * (depth above 1) skip both snapshot and check, leaving them to the outermost caller.
	 */
	private void checkPriceSheet ( String branch, String oldSheet )
	{
		int			depth = updateVerifyDepth( true );
		TableState	oldState = null;
		TableState	newState = null;
		int			idx;

		try
		{
			if ( depth == 1 )
			{			
				oldState = new TableState ();
				idx = oldState.getBranches ().locate ( branch, 1 );
				oldState.getSheets ().set ( idx, oldSheet );
			}
			checkPriceSheet ( branch );
		}
		finally
		{
			// Decrement happens before the check, so verifyEditIsAuthorized's own writes run at
			// depth 0 relative to this call.
			updateVerifyDepth ( false );
			if ( depth == 1 )
			{
				newState = new TableState ();
				verifyEditIsAuthorized ( oldState, newState );
			}
		}
	}


	/**
	 * Takes the discount class of the first other branch that already uses the same price sheet;
	 * if none does, the branch keeps its own. Example: A has S1/D1 and B is changed to S1, so D1
	 * is spread to every row on S1.
	 */
	private void checkPriceSheet ( String branch )
	{
		FieldKey[] keys = { ProductBranch.BRANCHES, ProductBranch.PRICE_SHEET, ProductBranch.DISC_CLASS };
		String price_sheet = product_br.getField ( branch, ProductBranch.PRICE_SHEET, true );
		String discount_class = null;
		EDynArray lines = product_br.getFullData ( keys );
		int ct = lines.dcount();

		for ( int j = 1; j <= ct; j ++ )
		{
			String cur_br = lines.toString(j, 1, 1);
			String cur_ps = lines.toString(j, 2, 1);

			if ( (! cur_br.equals(branch)) &&
					(cur_ps.equals(price_sheet)) )
			{
				discount_class = lines.toString(j, 3, 1);
				break;
			}
		}

		if ( discount_class == null )
		{
			discount_class = product_br.getField ( branch, ProductBranch.DISC_CLASS, true );
		}

		setDiscountClasses ( price_sheet, discount_class );
	}


	/**
	 * Same snapshot-and-verify pattern as checkPriceSheet(String, String), but patches the old
	 * discount class into the before snapshot.
	 */
	private void checkDiscountClass ( String branch, String oldDiscount )
	{
		TableState	oldState = null;
		TableState	newState = null;
		int			idx;
		int			depth = updateVerifyDepth( true );

		try
		{
			if ( depth == 1 )
			{
				oldState = new TableState ();
				idx = oldState.getBranches ().locate ( branch, 1 );
				oldState.getDiscounts ().set ( idx, oldDiscount );
			}
			checkDiscountClass ( branch );
		}
		finally
		{
			updateVerifyDepth ( false );
			if ( depth == 1 )
			{
				newState = new TableState ();
				verifyEditIsAuthorized ( oldState, newState );
			}
		}
	}

	   
	/**
	 * The branch's current discount class becomes the one pushed to all rows with its price sheet.
	 */
	private void checkDiscountClass ( String branch )
	{
		String price_sheet = product_br.getField ( branch, ProductBranch.PRICE_SHEET, true );
		String discount_class = product_br.getField ( branch, ProductBranch.DISC_CLASS, true );

		setDiscountClasses ( price_sheet, discount_class );
	}


	/**
	 * For each row whose price sheet (read with the false flag) matches, a differing discount
	 * class is replaced. The new class is used when the sheet is blank, the third value of the
	 * row's price-sheet cell is true, or the row is a territory rather than a branch; otherwise
	 * the class is blanked.
	 */
	private void setDiscountClasses ( String price_sheet, String discount_class )
	{
		FieldKey[] keys = { ProductBranch.BRANCHES,
							ProductBranch.PRICE_SHEET,
							ProductBranch.DISC_CLASS };
		EDynArray lines = product_br.getFullData ( keys );
		int ct = lines.dcount();
		boolean hasAll = false;

		for ( int j = 1; j <= ct; j ++ )
		{
			String cur_br = lines.toString(j, 1, 1);
			String cur_ps = product_br.getField ( cur_br, ProductBranch.PRICE_SHEET, false );
			String cur_dc = lines.toString(j, 3, 1);

			if ( "ALL".equals(cur_br) ) {
				hasAll = true;
			}

			if ( cur_ps.equals(price_sheet) )
			{
				if ( ! cur_dc.equals(discount_class) )
				{
					boolean ps_ovrd = ("".equals(cur_ps)) ||
									  (lines.toBoolean(j, 2, 3)) ||
									  (! BranchTerritoryList.isBranch(cur_br));
										
					if ( ps_ovrd ) {
						product_br.setField( cur_br, ProductBranch.DISC_CLASS, discount_class );
					}
					else product_br.setField( cur_br, ProductBranch.DISC_CLASS, "" );
				}
			}
		}
		// With a blank price sheet and no ALL row in the data, the discount class is also written
		// to ALL.
		if ( !hasAll && "".equals(price_sheet) ) {
			product_br.setField( "ALL", ProductBranch.DISC_CLASS, discount_class );
		}
		// Redisplay is needed because these writes go to product_br directly, not through the
		// table.
		price_table.redisplayData ();
	}


	/**
	 * Checks each branch in the old snapshot (duplicates collapsed by the set). A branch counts as
	 * changed if it is missing from either snapshot or its sheet or discount differs. The first
	 * changed branch the user may not edit raises a warning, restores the whole old snapshot and
	 * stops. Branches present only in the new snapshot are not examined.
	 */
	private void verifyEditIsAuthorized ( TableState oldState, TableState newState )
	{
		EDynArray oldBranches = oldState.getBranches ();
		EDynArray newBranches = newState.getBranches ();
		EDynArray oldSheets = oldState.getSheets ();
		EDynArray newSheets = newState.getSheets ();
		EDynArray oldDiscounts = oldState.getDiscounts ();
		EDynArray newDiscounts = newState.getDiscounts ();
		HashSet<String> allBranches = new HashSet<String> ( 32 );
		String curBranch;
		int oldIdx, newIdx;

		for ( int i = oldBranches.dcount(); i > 0; i-- )
		{
			allBranches.add ( oldBranches.toString ( i ) );
		}

		for (Iterator<String> iter = allBranches.iterator(); iter.hasNext();)
		{
			curBranch = iter.next();
			oldIdx = oldBranches.locate ( curBranch, 1 );
			newIdx = newBranches.locate ( curBranch, 1 );
			if ( ((oldIdx == -1) || (newIdx == -1)) ||
				 ! ((oldSheets.get(oldIdx)).equals(newSheets.get(newIdx))) ||
				 ! ((oldDiscounts.get(oldIdx)).equals(newDiscounts.get(newIdx))) )
			{
				if ( ! product_br.isUserEditable ( curBranch ) )
				{
					EDynArray oldValues = new EDynArray ();
					EDynArray newValues = new EDynArray ();

					// A side missing the branch leaves its value list empty for the warning text.
					if ( oldIdx != -1 )
					{
						oldValues.set ( 1, oldSheets.get(oldIdx) );
						oldValues.set ( 2, oldDiscounts.get(oldIdx) );
					}

					if ( newIdx != -1 )
					{
						newValues.set ( 1, newSheets.get(newIdx) );
						newValues.set ( 2, newDiscounts.get(newIdx) );
					}

					warnEditBlocked ( curBranch, oldValues, newValues );
					oldState.restoreState ( product_br );
					price_table.redisplayData ();
					return;
				}
			}
		}
	}


	/**
	 * Position 1 of each value list is the price sheet and 2 the discount class; a blank new value
	 * is shown as BLANK. Example: sheet S1 to blank with the same discount gives "...changes the
	 * Price Sheet to BLANK for branch X." When neither value differs, the text says UNSPECIFIED
	 * FIELDS/VALUES.
	 */
	private void warnEditBlocked ( String branch, EDynArray oldValues, EDynArray newValues )
	{
		String	warning = "The requested edit also changes ";
		String	sheetWarn = "";
		String	discWarn = "";
		int		count = 0;

		if ( ! oldValues.get(1).toString().equals(newValues.get(1).toString()) )
		{
			if ( "".equals(newValues.get(1).toString()) ) {
				newValues.set ( 1, "BLANK" );
			}
			sheetWarn = "the Price Sheet to " + newValues.get(1);
			count++;
		}
		if ( ! oldValues.get(2).toString().equals(newValues.get(2).toString()) )
		{
			if ( "".equals(newValues.get(2).toString()) ) {
				newValues.set ( 2, "BLANK" );
			}
			discWarn = "the Discount Class to " + newValues.get(2);
			count++;
		}

		switch ( count )
		{
			case 1:
				warning += sheetWarn + discWarn;
				break;
			case 2:
				warning += sheetWarn + " and " + discWarn;
				break;
			default:
				warning += "UNSPECIFIED FIELDS/VALUES";
		}

		if ( BranchTerritoryList.isBranch ( branch ) )
		{
			warning += " for branch " + branch;
			warning += ".  You are not authorized to make changes to branch " + branch + ".";
		}
		else {
			warning += " for territory " + branch;
			warning += ".  You are not authorized to make changes to territory " + branch + ".";
		}
		warning = Tools.fold ( warning, 54 ).replace('\u00fd', '\n');
		EclipseOptionPane.showErrorMessage ( "permission_error", this, warning, "Access Error" );
	}


	@Override
	public boolean hasExternalMenus ()
	{ 
		return true;
	}


	@Override
	public Component [] getExternalMenus()
	{
		// The same modifier mask is used for both the Insert and Delete accelerators.
		int ins_mask = 8;
		KeyStroke ins_key = KeyStroke.getKeyStroke ( KeyEvent.VK_INSERT, ins_mask );
		int del_mask = 8;
		KeyStroke del_key = KeyStroke.getKeyStroke ( KeyEvent.VK_DELETE, del_mask );

		EMenu [] menus = new EMenu [2];
		menus[0] = new EMenu ( "File", 'f', this, this );
		menus[0].addItem ( "Hierarchy", 'Y', 'Y', true, true );
		menus[0].addItem ( "Find Branch", 'F', 'F', false, true );
		menus[0].addItem ( "Insert Branch", 'I', KeyEvent.VK_UNDEFINED, true, true )
			.setAccelerator ( ins_key );
		menus[0].addItem ( "Delete Branch", 'D', KeyEvent.VK_UNDEFINED, true, true )
			.setAccelerator ( del_key );
		menus[0].addSeparator ();
		menus[0].addExitItem ();

		menus[1] = new EMenu ( "Pricing", 'P', this, this );
		// Kept so frameOpened can enable or disable it by product status.
		priceSheetMenu = menus[1].addItem ( "Price Sheet", 'P', KeyEvent.VK_UNDEFINED, false, true );
		menus[1].addItem ( "Ranks", 'R', KeyEvent.VK_UNDEFINED, false, true );
		menus[1].addItem ( "Quantity Breaks", 'Q', KeyEvent.VK_UNDEFINED, false, true );
		// Status "3" gets a disabled Branch Costs item built with the overload that takes this as
		// listener.
		if ( product.getField(Product.STATUS).equals("3") ) {
			menus[1].addItem ( "Branch Costs", 'C', KeyEvent.VK_UNDEFINED, this )
				.setEnabled ( false );										// Disabled
		}
		else {
			menus[1].addItem ( "Branch Costs", 'C', KeyEvent.VK_UNDEFINED, false, true );
		}
		menus[1].addItem ( "Additional Data", 'A', KeyEvent.VK_UNDEFINED, false, true );
		menus[1].addItem ( "Groups", 'G', KeyEvent.VK_UNDEFINED, false, true );

		// Strategic Pricing
		SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();
		// Strategic Pricing is added only when the user's level ranks above NOT_AUTHORIZED, and is
		// disabled in view-only mode or when field-level security is present and refuses
		// authorization.
		if ( sprcDataLevel.compareTo(SprcDataLevel.NOT_AUTHORIZED) > 0 )
		{
			EMenuItem	spaMenu = menus[1].addItem ( "Strategic Pricing", 'S',
								KeyEvent.VK_F4, false, true );
			if ( isViewOnly() ||
				 (fld_lvl_security != null) && !fld_lvl_security.isAuthorized ( "" ) )
			{
				spaMenu.setEnabled ( false );									// Disabled
			}
		}

		return menus;
	}


	@Override
	public void actionPerformed ( ActionEvent evt )
	{
		// Commands are matched by the menu item labels from getExternalMenus, so renaming an item
		// there needs the same change here.
		String command = evt.getActionCommand();

		if ( command.equals("Hierarchy") ) {
			price_table.toggleHierarchy ();
		}
		else if ( command.equals("Find Branch") ) {
			price_table.findBranch ();
		}
		else if ( command.equals("Insert Branch") ) {
			price_table.insertNewBranch();
		}
		else if( command.equals("Delete Branch") ) {
			deleteBranch();
		}
		else if ( command.equals("Exit") ) {
			closeWindow ();
		}
		else if ( command.equals("Price Sheet") ) {
			editPriceSheet ();
		}
		else if ( command.equals("Ranks") ) {
			editRanks ();
		}
		else if ( command.equals("Quantity Breaks") ) {
			editQuantityBreaks ();
		}
		else if ( command.equals("Branch Costs") ) {
			editBranchCosts ();
		}
		else if ( command.equals("Additional Data") ) {
			editAdditional ();
		}
		else if ( command.equals("Groups") ) {
			editGroups ();
		}
		else if ( command.equals("Strategic Pricing") ) {
			editStrategicPricing ();
		}
	}


	private void deleteBranch()
	{
		// Clearing needs at least one selected row; otherwise the user sees an error and nothing
		// is cleared.
		if ( (price_table.getSelectedRows()).length < 1 )
		{
			String message = "You must select the branches and/or territories you want to clear first.";
			EclipseOptionPane.showErrorMessage ( "deleteBranch", this, message );
			return;
		}
		else price_table.clearBranchValues ();
	}


	protected void editPriceSheet()
	{
		// Started here as well because the price sheet dialog edits the same product object.
		startChanges();
		EclipseWindowController.showDialog ( this, new PriceSheetMaint ( product, isViewOnly(),
							product_br.getPriceSheetList(product.getField(Product.PRICE_LINE)) ), true, true );
	}


	private void editRanks()
	{
		EclipseWindowController.showDialog ( this, new RankMaintenance(product, isViewOnly()), true );
	}


	private void editQuantityBreaks()
	{
		EclipseWindowController.showDialog ( this, new QuantityBreakMaint(product, product_br, isViewOnly()), true );
	}


	private void editBranchCosts()
	{
		EclipseWindowController.showDialog ( this, new BranchCostMaintenance(product, product_br, isViewOnly()), true );
	}


	private void editAdditional()
	{
		EclipseWindowController.showDialog ( this, new ProductPriceAdditionalData(product, product_br, isViewOnly()), true );
	}


	private void editGroups()
	{
		EclipseWindowController.showDialog ( this, new ProductGroupMaintenance(product, product_br, isViewOnly()), true, true );
	}

	
	private void editStrategicPricing()
	{
		// Opens strategic pricing for this product's ID; no product objects are shared.
		EclipseWindowController.showDialog ( this, new SprcMaintenance(7, product.getID(), null), true );
	}

	  
	@Override
	public void initContent ()
	{
		// Product-number mode loads both records here, so every later method can assume product
		// and product_br are set.
		if ( product == null )
		{
            EDynArray product_data = new EDynArray();
            EDynArray product_br_data = new EDynArray();

			Product.loadProductData ( init_pn, product_data, product_br_data );
			product = new Product ( init_pn, product_data, false );
			product_br = new ProductBranch ( init_pn, product_br_data, false );
		}
		setLayout( new BorderLayout() );
		// Order matters: createStatusBar reads price_table, which createTable creates.
		add( createTopPanel(), BorderLayout.NORTH );
		add( createTable (), BorderLayout.CENTER );
		add( createStatusBar(), BorderLayout.SOUTH );

		setTitle("Product Price Maintenance - " + product.getField(Product.DESC_LINE_1));
	}
	
	
	private JPanel createTopPanel()
	{
		EDynArray mtypes;

		mtypes = Tools.readControlRecord ( "PRD.MATRIX.TYPES" );
		if ( mtypes == null )
		{
			mtypes = new EDynArray ();
		}

		// The matrix type is required exactly when the control record has any entries in its first
		// attribute; a missing record counts as none.
		matrix_type_required = ( mtypes.dcount(1) > 0 );

		price_as = new InputField( "price as", new ProductValidation(), -1, true );
		matrix_type = new InputField( "matrix type", new DataValidation(mtypes, mtypes), -1, true );
		addViewOnlyComponent ( matrix_type );
		addViewOnlyComponent ( price_as );
		if ( ! matrix_type_required )
		{
			matrix_type.setEnabled ( false );
		}

		JPanel p = new JPanel ( new GridBagLayout() );
		GridBagConstraints gc = Tools.createConstraints ();
		gc.gridx = 0;
		gc.gridx = 0;
		gc.weightx = 0.0;
		p.add ( Tools.createLabel("Price As", 'A', price_as), gc );
		gc.weightx = 0.75;
		gc.gridx++;
		p.add ( price_as, gc );
		gc.gridx++;
		gc.weightx = 0.0;
		p.add ( new JLabel("Matrix Type"), gc );
		gc.gridx++;
		gc.weightx = 0.25;
		p.add ( matrix_type, gc );

		return p;
	}


	private JScrollPane createTable()
	{
		// Key order matches the column constants, so column index and data field stay paired.
		FieldKey [] keys = {
			ProductBranch.BRANCHES,
			ProductBranch.SER_NUM,
			ProductBranch.COMM_GRPS,
			ProductBranch.MIN_SELL_QTY,
			ProductBranch.PRICE_SHEET,
			ProductBranch.DISC_CLASS };

		Validation sn_val = createSNValidation();
		Validation comm_val = new ControlValidation( "VALID.COMM.GRPS" );
		Validation dc_val = new DiscountClassValidation ();

		EclipseTableColumn [] columns = new EclipseTableColumn [6];
		columns[BRANCH_COL] = TableColumnFactory.createBranchColumn(
			"Branch or\nTerritory", false, 12 );
		columns[SERIAL_COL] = TableColumnFactory.createInputTableColumn(
			"Serial Number\nOption", sn_val, -1, true, false, true, 15 );
		columns[COMMISSION_COL] = TableColumnFactory.createInputTableColumn(
			"Commision\nGroups", comm_val, -1, true, false, true, 15 );
		columns[PKG_QTY_COL] = TableColumnFactory.createNumberColumn(
			"Sell Package\nQuantity", 0, 0, true, 15 );
		columns[PRICE_SHEET_COL] = TableColumnFactory.createInputTableColumn(
			"Price Sheet", null, 12, true, false, true, 20 );
		columns[DISCOUNT_COL] = TableColumnFactory.createInputTableColumn(
			"Discount Class", dc_val, 10, true, false, true, 20 );
		// Discount cells hide the third value of their data, the same position setDiscountClasses
		// tests on the price-sheet cell.
		columns[DISCOUNT_COL].setCellRenderer ( getNilOverridesRenderer() );

		price_table = new BranchatedTable ( columns, keys, true );
		// Registers this for cell edits; data events are registered separately in frameOpened.
		price_table.addTableInputChangeListener ( this );
		addViewOnlyComponent ( price_table );
		return (JScrollPane)price_table.getScrollContainer ();
	}
	
	
	/**
	 * Method <code>getNilOverridesRenderer</code>:
	 * Returns <code>EclipseDisplayRenderer</code> that will set 3rd value to nil.
	 *
	 * @return <code>EclipseDisplayRenderer</code>
	 */
	protected TableCellRenderer getNilOverridesRenderer ()
	{
		// Renders a copy so blanking position 1,1,3 alters only what is drawn, not the table's
		// stored value; a null value renders as empty.
		return new EclipseDisplayRenderer ()
		{
			@Override
			public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int col)
			{
				EDynArray table_value = new EDynArray ( "" );

				if ( value != null ) {
					table_value.setValue ( value.toString() );
				}
				table_value.set ( 1, 1, 3, "" );
				return super.getTableCellRendererComponent ( table, table_value,
						isSelected, hasFocus, row, col );
			}
		};
	}


	/** 
	 * <code>createSNValidation</code> returns the validator for the serial
	 *  number field
	 */
	private Validation createSNValidation()
	{
		// Builds six option entries at positions 1 to 6 of attribute 1; ids and display text share
		// those positions.
		EDynArray ids = new EDynArray ();
		EDynArray disps = new EDynArray ();

		ids.set ( 1, 1, "" );
		disps.set ( 1, 1, "Inbound & Outbound" );
		ids.set ( 1, 2, "" );
		disps.set ( 1, 2, "Inbound & Automatic Outbound" );
		ids.set ( 1, 3, "" );
		disps.set ( 1, 3, "Inbound & Automatic Outbound by Date" );
		ids.set ( 1, 4, "" );
		disps.set ( 1, 4, "Returns & Outbound Only" );
		ids.set ( 1, 5, "" );
		disps.set ( 1, 5, "Outbound Only" );
		ids.set ( 1, 6, "" );
		disps.set ( 1, 6, "No Serial Tracking" );
	
		// Each display entry is rebuilt as its id followed by its existing text.
		for ( int j = 1; j <= ids.dcount(1); j++ )
		{
			disps.set ( 1, j, ids.toString(1, j) + "" + disps.get(1, j) );
		}

		return new DataValidation( ids, ids, disps );
	}


	private EclipseStatusBar createStatusBar()
	{
		// Shows the product ID, the table's hierarchy label and the view-only label.
		EclipseStatusBar status_bar = new EclipseStatusBar();

		status_bar.add ( "Product : ", new JLabel(product.getID()),
			15, 1.0 );
		status_bar.add ( price_table.getHierarchyLabel (), 
			10, 0.0 );
		status_bar.add ( getViewOnlyLabel(), 10, 0.0 );

		return status_bar;
	}
	
 
	/**
	 * <code>DiscountClassValidation</code> provides a hook to retrieve
	 *  the valid list of discount classes for the product-branch.
	 */
	protected class DiscountClassValidation extends DataValidation
	{

		@Override
		public String getValidationString()
		{
			return "DiscountClassValidation";
		}


		@Override
		public int validate ( InputField field, Object word, boolean help,
								String validation_mode )
		{
			// Help mode offers the list for the selected row's price sheet; otherwise the typed
			// word is passed to getReturn unchanged.
			if ( help ) {
				return getReturn( field, getDiscountClasses () );
			}
			else {
				return getReturn( field, word );
			}
		}


		private EDynArray getDiscountClasses ()
		{
			// The list depends on the selected row, so it reflects whichever branch has the
			// selection when help is asked for.
			int	row = price_table.getSelectedRow ();
			String 	branch = price_table.getBranch ( row );
			String	price_sheet = product_br.getField(branch, ProductBranch.PRICE_SHEET );

			try {
				// The subroutine takes product ID, price line and price sheet as inputs and
				// returns the classes in argument 3.
				EclipseSubroutine subr =
						new EclipseSubroutine( "PP.GET.DISCOUNT.CLASSES", 4 );

				subr.setArg ( 0, product.getID () );
				subr.setArg ( 1, product.getField( Product.PRICE_LINE ) );
				subr.setArg ( 2, price_sheet );
				subr.call ();

				return new EDynArray ( subr.getArg(3) );
			}
			catch ( SessionException e ) {
				String msg = "Error encountered while calling PP.GET.DISCOUNT.CLASSES.";
				String additional = ErrorLogDialog.showDialog(ProductPriceMaint.this, msg, ProductPriceMaint.CLASS_NAME, e);
				LOGGER.error(msg, e, additional);

				return new EDynArray ();
			}
		}

	}


	/**
	 * <code>dataChanged</code> is invoked whenever the underlying data representation is changed.
	 * <code>EclipseDataEvent</code> attributes describe more detail.
	 *
	 * @param e indicates origin of data change and new data values
	 */
	@Override
	public void dataChanged ( EclipseDataEvent e )
	{
		TableState	oldState = null;
		TableState	newState = null;
		FieldKey [] keys = { ProductBranch.BRANCHES, ProductBranch.PRICE_SHEET, ProductBranch.DISC_CLASS };


		// For type 2 the event's new value is used as the branch to re-propagate, under the same
		// outermost-only authorization check.
		if ( e.getType() == 2L )
		{
			int			depth = updateVerifyDepth ( true );
			try
			{
				if ( depth == 1 )
				{
					oldState = new TableState ();
				}
				checkPriceSheet ( e.getNewValue () );
			}
			finally
			{
				updateVerifyDepth ( false );
				if ( depth == 1 )
				{
					newState = new TableState ();
					verifyEditIsAuthorized ( oldState, newState );
				}
			}
		}
		else if ( e.getType() == 18L )
		{
			int			depth = updateVerifyDepth ( true );
			// Saved so the finally block can put processingRowDelete back to its state at entry.
			boolean		initialRowDelete = processingRowDelete;
			try
			{
				// The before snapshot is the current state plus each non-blank branch row carried
				// in the event's old value; branches absent now are appended at the end so the
				// removed rows still take part in the comparison.
				if ( depth == 1 )
				{
					oldState = new TableState ();
					EDynArray branches = oldState.getBranches ();
					EDynArray oldValues = new EDynArray( e.getOldValue() );
					int count = oldValues.dcount();
					for ( int index = 1; index <= count; index++ )
					{
						String branch = oldValues.toString( index, ProductBranch.BRANCHES.am_pos );
						if ( ! "".equals(branch) )
						{
							String oldSheet = oldValues.toString( index, ProductBranch.PRICE_SHEET.am_pos );
							String oldDiscount = oldValues.toString( index, ProductBranch.DISC_CLASS.am_pos );
							int br_pos = branches.locate( branch, 1 );
							if ( br_pos < 1 )
							{
								br_pos = branches.dcount() + 1;
								branches.set ( br_pos, branch );
							}
							oldState.getSheets ().set( br_pos, oldSheet );
							oldState.getDiscounts ().set( br_pos, oldDiscount );
						}
					}
				}
				// Only the first entry runs the loop; re-entry while it runs skips straight to the
				// finally block.
				if ( ! processingRowDelete )
				{
					processingRowDelete = true;
					newState = new TableState ();
					// Scans rows with a sheet or discount, propagating once per distinct sheet.
					// The first propagation that changes the state restarts the scan against the
					// new state. A full pass with no change ends the loop, after one last
					// propagation for ALL when the event's index is ALL.
					while ( true )
					{
						EDynArray branches = newState.getBranches ();
						EDynArray sheets = newState.getSheets ();
						EDynArray discounts = newState.getDiscounts ();
						EDynArray checkedSheets = new EDynArray ( new char [] {} );
						String sheet;
						String discount;
						int index;
						int count = branches.dcount ();
						for ( index = 1; index <= count; index++ )
						{
							sheet = sheets.toString ( index );
							discount = discounts.toString ( index );
							if ( (! "".equals(sheet)) || (! "".equals(discount)) )
							{
								if ( checkedSheets.locate( sheet, 1 ) <= 0 )
								{
									checkedSheets.append ( sheet );
									String branch = branches.toString ( index );
									checkPriceSheet ( branch );
									TableState workState = new TableState ();
									if ( ! workState.equals(newState) )
									{
										newState = workState;
										break;
									}
								}
							}
						}
						if ( index > count )
						{
							// Add processing as if 'ALL' row has exited already if not one now
							if ( "ALL".equals(e.getIndex()) )
							{
								checkPriceSheet ( "ALL" );
							}
							// if still no change then we are not altering another row
							break;
						}
					}
				}
			}
			finally
			{
				// Leaves the flag true for a nested entry and resets it to false when the
				// outermost entry exits.
				processingRowDelete &= initialRowDelete;
				updateVerifyDepth ( false );
				if ( depth == 1 )
				{
					newState = new TableState ();
					verifyEditIsAuthorized ( oldState, newState );
				}
			}
		}
		else if ( e.getType() == 24L )
		{
			// The index starts with the branch name before ":FieldKey["; that branch is excluded
			// from the scan below.
			String changedBranch = e.getIndex().split(":FieldKey\\[")[0];
			Hashtable<String, String> xrefTable = new Hashtable<String,String> ( 8 );
			int brPos = savedPriceSheets.dcount();

			// Maps each branch in the previous snapshot to its price sheet.
			for ( ; brPos > 0; brPos-- )
			{
				String branch = savedPriceSheets.get(brPos, 1).toString();
				String priceSheet = savedPriceSheets.get(brPos, 2).toString();

				xrefTable.put( branch, priceSheet );
			}

			savedPriceSheets = product_br.getDisplayData( keys );
			ArrayList<String> skipBr = new ArrayList<String>(4);
			// Scans from the last row. Each other branch whose sheet differs from the saved one,
			// or that is new, is propagated once (skipBr) and the scan restarts from the end,
			// because propagation can change other rows.
			for ( brPos = savedPriceSheets.dcount(); brPos > 0; brPos-- )
			{
				String branch = savedPriceSheets.get(brPos, 1).toString();
				if ( !changedBranch.equals(branch) && ! skipBr.contains(branch))
				{
					if ( xrefTable.containsKey(branch) )
					{
						String savedPriceSheet = xrefTable.get(branch);

						String currentPriceSheet = savedPriceSheets.get(brPos, 2).toString();

						if ( !savedPriceSheet.equals(currentPriceSheet) )
						{
							checkPriceSheet ( branch );
							brPos = savedPriceSheets.dcount() + 1;
							skipBr.add( branch );
						}
					}
					else
					{
						checkPriceSheet ( branch );
						brPos = savedPriceSheets.dcount() + 1;
						skipBr.add( branch );
					}
				}
			}
		}

		// Only for type 24 events with a non-blank new value whose field part of the index names
		// the price sheet key; the subroutine gets the product ID, price line and every branch's
		// sheet, and any exception is shown and logged without stopping the method.
		if ( (! e.getNewValue().equals("")) && (e.getType() == 24L) &&
			 (e.getIndex().split(":")[1].equals(ProductBranch.PRICE_SHEET.toString())) )
		{
			try
			{
				EclipseSubroutine subr = new EclipseSubroutine ( "", 3 );

				subr.setArg ( 0, product.getID() );
				subr.setArg ( 1, product.getField(Product.PRICE_LINE) );
				subr.setArg ( 2, product_br.getAllSheets() );
				subr.call ();
			}
			catch ( Exception ex )
			{
				String msgx = "Error encountered while calling PP.GET.DISCOUNT.CLASSES.";
				String additional = ErrorLogDialog.showDialog(this, msgx, CLASS_NAME, ex);
				LOGGER.error(msgx, ex, additional);
			}
		}

		// Refreshed at the end of every event so the next type 24 event compares against the
		// latest rows.
		savedPriceSheets = product_br.getDisplayData( keys );
	}
	
	
	/**
	 * Returns the counter value after the change under verifyLock. Example: an outermost call gets
	 * 1, a call made while it runs gets 2, and each finally block's decrement brings it back down.
	 */
	public int updateVerifyDepth ( boolean increment )
	{
		int verifyDepth;
		
		synchronized ( verifyLock )
		{
			if ( increment )
			{
				ProductPriceMaint.this.verifyDepth++;
			}
			else
			{
				ProductPriceMaint.this.verifyDepth--;
			}
			verifyDepth = ProductPriceMaint.this.verifyDepth;
		}
		return verifyDepth;
	}


	/**
	 * <code>TableState</code> defines a class for storing Branch-to-
	 *  Price-Sheet-to-Discount-Class relationships in either EDynArray objects
	 *  or a string format for logging or display.
	 */
	public class TableState
	{
		/**
		 * The three lists are parallel: position n of sheets and discounts belongs to branch n of
		 * branches.
		 */
		private EDynArray branches;
		private EDynArray	sheets;
		private EDynArray	discounts;


		/**
		 * Taken from product_br at construction, so each new TableState is a snapshot of that
		 * moment.
		 */
		protected TableState ()
		{
			saveState ( product_br );
		}


		protected void saveState ( ProductBranch productBR )
		{
			// raise(1) is applied so each list can be addressed by a single position, as locate,
			// get(idx) and toString(index) do.
			sheets = productBR.getAllSheets ().raise(1);
			branches = productBR.getAllBranches ().raise(1);
			discounts = productBR.getAllDiscounts ().raise(1);
		}


		/**
		 * Delegates to ProductBranch, which receives this snapshot to copy back.
		 */
		protected void restoreState ( ProductBranch productBR )
		{
			productBR.restoreState ( this );
		}


		public EDynArray getBranches ()
		{
			return branches;
		}


		public EDynArray getDiscounts ()
		{
			return discounts;
		}


		public EDynArray getSheets ()
		{
			return sheets;
		}


		/**
		 * This overload takes a TableState, not Object, so it is chosen only where the argument's
		 * static type is TableState, as in dataChanged.
		 */
		public boolean equals ( TableState that )
		{
			boolean	ret = branches.equals ( that.branches );

			ret = ret && sheets.equals ( that.sheets );
			ret = ret && discounts.equals ( that.discounts );

			return ret;
		}


		@Override
		public int hashCode ()
		{
			return ( (branches.toString()).hashCode() + (sheets.toString()).hashCode() >> 1 +
					(discounts.toString()).hashCode() << 1533 );
		}


		/**
		 * Lists one line per branch with a non-blank sheet or discount; branch and sheet are
		 * padded or cut to 9 characters plus "| ". Example: NYC with S1 and D2 gives "NYC      |
		 * S1       | D2".
		 */
		@Override
		public String toString ()
		{
			int				count;
			String			branch;
			String			sheet;
			String			discount;
			String			ret = "";
			boolean			first = true;

			count = branches.dcount ();
			for ( int index = 1; index <= count; index++ )
			{
				branch = branches.toString( index );
				sheet = sheets.toString( index );
				discount = discounts.toString( index );
				if ( ! ("".equals(sheet) && "".equals(discount)) )
				{
					branch = (branch + "          ").substring( 0, 9 ) + "| ";
					sheet = (sheet + "          ").substring( 0, 9 ) + "| ";
					ret += (first?"":"\n") + branch + sheet + discount;
					first = false;
				}
			}
			return ret;
		}

	}


	/**
	 * Set once by startChanges; keeps the caller's records from having change tracking started
	 * twice.
	 */
	protected boolean	changesAlreadyStarted = false;
	/**
	 * Nesting level of the propagate-and-verify entry points; read and changed only through
	 * updateVerifyDepth.
	 */
	protected int		verifyDepth = 0;
	protected Object	verifyLock = new Object ();


	/**
	 * True while dataChanged's type 18 loop is running, so propagation events raised inside it do
	 * not start a second loop.
	 */
	private boolean 	processingRowDelete = false;
	public final static int BRANCH_COL = 0;		// column of assigned branches
	public final static int SERIAL_COL = 1;		// column of serial number options
	public final static int COMMISSION_COL = 2;	// column of commission group number
	public final static int PKG_QTY_COL = 3;	// column of sell package quantity
	public final static int PRICE_SHEET_COL = 4;// column of price sheets
	public final static int DISCOUNT_COL = 5;	// column of discount classes
	/**
	 * Used for the logger name and as the class name in error log dialogs.
	 */
	private final static String CLASS_NAME = ProductPriceMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
