/*
 * Edits per-branch inventory settings for one product in a BranchatedTable backed by a
 * ProductBranch, plus four product-level remnant values in a panel above the table. initContent
 * builds the columns, the table and the top panel. frameOpened loads the table and starts change
 * tracking on both the ProductBranch and the Product. Each edit to a top field is written into the
 * Product at once. windowCloseAllowed then either commits or discards both objects together and
 * records in was_changed whether a save happened, which callers read through getWasChanged.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.Currency;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Maintain additional inventory parameters connected with products by branch and all-branches.
 */
public class AddlInventoryParameters extends ContentPane
{

	private Product product;
	private ProductBranch prod_br;
	private BranchatedTable table;
	private boolean was_changed;
	private NumberInput remnantPctField;
	private NumberInput remnantQtyField;
	private NumberInput cutQtyField;
	private NumberInput cutCostField;

	public AddlInventoryParameters( Product product, ProductBranch prod_br, boolean view_only )
	{
		// The window title combines a fixed text with the product's DESC_LINE_1 field.
		super( "Additional Inventory Parameters - "+product.getField( Product.DESC_LINE_1 ) );
                this.product = product;
                this.prod_br = prod_br;
		setViewOnly( view_only );
	}

	public boolean getWasChanged()
	{
		// True only after the user chose to save in windowCloseAllowed. It is reset to false
		// whenever the frame opens or changes are discarded.
		return was_changed;
	}

	@Override
    public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
    public Component[] getExternalMenus()
	{
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this, this);
        table.addStandardMenuItems(menus[0]);
        // The first two items added by addStandardMenuItems are disabled in view-only mode. The
        // separator and Exit item come after them and stay enabled.
        menus[0].getItem(0).setEnabled(!view_only);
        menus[0].getItem(1).setEnabled(!view_only);
        menus[0].addSeparator();
        menus[0].addExitItem();
        return menus;
	}

	@Override
	public void initContent()
	{
		// Six field keys, listed in the same order as the six columns built below.
		FieldKey[] keys = new FieldKey[6];
                keys[0] = ProductBranch.BRANCHES;
                keys[1] = ProductBranch.STOCK;
                keys[2] = ProductBranch.BUYPKG;
                keys[3] = ProductBranch.PKG_DIV;
                keys[4] = ProductBranch.OP_PERC;
                keys[5] = ProductBranch.LOCATION_CLASS;

		Validation stk_val = createStockValidation();
		EDynArray per_uom = product.getDefaultPer( "P" );
		// A missing or zero default per is raised to 1 by Math.max, so a per of 0 becomes a
		// multiplier of 1, while a per of 12 stays 12. The same Currency is given to both the
		// buy-package column and its renderer.
		int per = Math.max( 1, Tools.uniInt( per_uom.get( 1 ) ) );
		String uom = per_uom.get( 2 ).toString();
		// The heading carries the unit from the product's default per, so a unit of FT gives a
		// heading of "Buy Package" with "(FT)" on a second line.
		String buy_pkg_hdg = "Buy Package\n("+uom+")";
		Currency perMultiplier = new Currency( per, "" );
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createBranchColumn( "Branch/Terr", false, 8, true, true, 15 );
		cols[1] = TableColumnFactory.createInputTableColumn( "Stock", stk_val, -1, true, false, 15 );
		cols[2] = TableColumnFactory.createNumberColumn( buy_pkg_hdg, 0, 0, true, true, false, false, 15, -1, -1, 0, null, false, perMultiplier );
		// The stored ids 1, 0 and O are shown as Y, N and O. DivRenderer repeats the same mapping
		// when drawing cells.
		EDynArray sdata = new EDynArray( "1\u00FD0\u00FDO" );
		EDynArray sdisp = new EDynArray( "Y\u00FDN\u00FDO" );
		cols[3] = TableColumnFactory.createInputTableColumn( "Div", new DataValidation( sdata, sdisp ), 5, true,
			false, true, 10 );
		cols[4] = TableColumnFactory.createNumberColumn( "%Op", 0, 0, true, true, false, true, 6 );
		cols[5] = TableColumnFactory.createInputTableColumn( "Location Class", new Validation("C:LOC.CLASSES",""), 20, true, false, 15);

		cols[1].setCellRenderer( new StockRenderer() );
		cols[2].setCellRenderer( new BuyPkgRenderer( perMultiplier ) );
		cols[3].setCellRenderer( new DivRenderer() );
		// The table must exist before createStatusBar runs, because the status bar takes its
		// hierarchy label from it.
		table = new BranchatedTable( cols, keys );
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		addViewOnlyComponent(table);
		// createTopPanel, called just above, has already created these fields, so the references
		// are not null here.
		addViewOnlyComponent(remnantPctField);
		addViewOnlyComponent(remnantQtyField);
	}

	protected JPanel createTopPanel()
	{
		// Each field starts from its Product value and reports edits to inputValueChanged. The
		// cost field is built with 2, 2, while the three quantity fields use 0, 0.
		remnantPctField = new NumberInput("RemnantPct", 0, 0, true);
		remnantPctField.setValue(product.getField(Product.EXCL_RMNT_PCT));
		remnantPctField.addInputChangeListener(this);
		remnantPctField.setIntegerPlaces(3);
		remnantPctField.setPreferredWidth(3);
		remnantQtyField = new NumberInput("RemnantQty", 0, 0, true);
		remnantQtyField.setValue(product.getField(Product.EXCL_RMNT_QTY));
		remnantQtyField.addInputChangeListener(this);
		remnantQtyField.setPreferredWidth(5);
		cutQtyField = new NumberInput("CutMinRemnantQty", 0, 0, true);
		cutQtyField.setValue(product.getField(Product.MIN_RMNT_QTY));
		cutQtyField.addInputChangeListener(this);
		cutQtyField.setPreferredWidth(5);
		cutCostField = new NumberInput("CutMinRemnantCost", 2, 2, true);
		cutCostField.setValue(product.getField(Product.MIN_RMNT_COST));
		cutCostField.addInputChangeListener(this);
		cutCostField.setPreferredWidth(5);

		EDynArray uoms = product.getAllUMs();
		// The unit label is the first entry of getAllUMs, split on character 253.
		String um = Tools.field(uoms, Character.valueOf((char) 253), 1);

		JPanel top = new JPanel(new GridBagLayout());
		top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		GridBagConstraints gc = new GridBagConstraints();
		// gridx is fixed per column and gridy is left relative, so two adds in one column stack
		// into two rows. The empty label keeps row one of column 2 free, so the unit sits beside
		// the cut quantity. The double gridx++ leaves column 4 empty as a gap, and the last unit
		// label lands beside the remnant quantity field.
		gc.gridx = 0;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(2, 2, 2, 2);
		top.add(new JLabel("Exclude Remnant PIL%"), gc);
		top.add(new JLabel("Minimum Remnant Cut Quantity"), gc);
		gc.gridx++;
		gc.insets = new Insets(2, 5, 2, 2);
		gc.weightx = 1;
		top.add(remnantPctField, gc);
		top.add(cutQtyField, gc);
		gc.gridx++;
		gc.weightx = 0;
		gc.insets = new Insets(2, 0, 2, 2);
		top.add(new JLabel(), gc);
		top.add(new JLabel(um), gc);
		gc.gridx++;
		gc.insets = new Insets(2, 15, 2, 2);
		top.add(new JLabel("Exclude Remnant Quantity"), gc);
		top.add(new JLabel("Remnant Cut Tolerance Value"), gc);
		gc.gridx++;
		gc.weightx = 1;
		gc.gridx++;
		gc.insets = new Insets(2, 2, 2, 2);
		top.add(remnantQtyField, gc);
		top.add(cutCostField, gc);
		gc.gridx++;
		gc.weightx = 0;
		gc.insets = new Insets(2, 0, 2, 2);
		top.add(new JLabel(um), gc);
		return top;
	}

	@Override
    public void frameOpened(EclipseFrameEvent e)
	{
		// The table is loaded before change tracking starts. windowCloseAllowed relies on the
		// isChanged, commitChanges and ignoreChanges calls that follow from these startChanges
		// calls.
		table.setData( prod_br );
		prod_br.startChanges();
		product.startChanges();
		if( table.getRowCount() > 0 )
		{
			// Focus is requested only when there is at least one row.
			table.requestFocus();
		}
		was_changed = false;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		// Stores the field's getID() text into the matching Product field right away. These writes
		// are then kept or dropped as a batch in windowCloseAllowed.
		if (src.equals(remnantPctField))
			product.setField(Product.EXCL_RMNT_PCT, remnantPctField.getID().toString());
		else if (src.equals(remnantQtyField))
			product.setField(Product.EXCL_RMNT_QTY, remnantQtyField.getID().toString());
		else if (src.equals(cutQtyField))
			product.setField(Product.MIN_RMNT_QTY, cutQtyField.getID().toString());
		else if (src.equals(cutCostField))
			product.setField(Product.MIN_RMNT_COST, cutCostField.getID().toString());
	}

	@Override
    public boolean windowCloseAllowed()
	{
		boolean result;
		// In view-only mode any pending changes are discarded without asking, even when isChanged
		// is true.
		if( ( !prod_br.isChanged() && !product.isChanged() ) || view_only)
		{
			result = true;
                        prod_br.ignoreChanges();
                        product.ignoreChanges();
		}
		else
		{
			int res = EclipseOptionPane.showSaveDialog( "save", this );
			switch( res )
			{
				case EclipseOptionPane.NO_OPTION:
					prod_br.ignoreChanges();
                                        product.ignoreChanges();
					result = true;
					was_changed = false;
					break;
				case EclipseOptionPane.YES_OPTION:
					prod_br.commitChanges();
                                        product.commitChanges();
					was_changed = true;
					result = true;
					break;
				// Any other answer, such as cancelling the dialog, keeps the window open and
				// leaves the changes pending.
				default:
					result = false;
			}
		}
		return result;
	}

	@Override
    public void actionPerformed( ActionEvent ev )
	{
		String cmd = ev.getActionCommand();
		// Only the Exit command is handled here.
		if( cmd.equals( "Exit" ) )
		{
			closeWindow();
		}
	}

	private Container createStatusBar()
	{
		EclipseStatusBar result = new EclipseStatusBar();
		result.add( getViewOnlyLabel(), 8, 0.5 );
		result.add( table.getHierarchyLabel(), 8, 0.5 );
		return result;
	}

	private Validation createStockValidation()
	{
		// The stored ids 1, 0, D and - are shown as Yes, No, Discontinued and Auto. StockRenderer
		// maps the same ids, with no trailing space on Discontinued.
		EDynArray ids = new EDynArray( "1\u00FD0\u00FDD\u00FD-" );
		EDynArray disps = new EDynArray( "Yes\u00FDNo\u00FDDiscontinued \u00FDAuto" );
		return new DataValidation( ids, disps );
	}

	//----------------------------------------------------------------
	// INNER CLASSES
	//----------------------------------------------------------------

	private static class StockRenderer extends EclipseDisplayRenderer
	{
		@Override
        public String getDisplayValue( Object value )
		{
			// Only the first subvalue of the cell is checked. Any id other than 1, 0, D or -
			// renders as an empty string.
			EDynArray tmp = new EDynArray( value );
			String id = tmp.get( 1, 1, 1 ).toString();
			String disp = "";
			if( id.equals( "1" ) )
			{
				disp = "Yes";
			}
			else if( id.equals( "0" ) )
			{
				disp = "No";
			}
			else if( id.equals( "D" ) )
			{
				disp = "Discontinued";
			}
			else if( id.equals( "-" ) )
			{
				disp = "Auto";
			}
			return disp;
		}
	}

	private static class DivRenderer extends EclipseDisplayRenderer
	{
		@Override
        public String getDisplayValue( Object value )
		{
			// Reads the first subvalue like StockRenderer. Ids other than 1, 0 and O display as
			// empty.
			EDynArray tmp = new EDynArray( value );
			String id = tmp.get( 1, 1, 1 ).toString();
			String disp = "";
			if( id.equals( "1" ) )
			{
				disp = "Y";
			}
			else if( id.equals( "0" ) )
			{
				disp = "N";
			}
			else if( id.equals( "O" ) )
			{
				disp = "O";
			}
			return disp;
		}
	}

	private static class BuyPkgRenderer extends EclipseNumberRenderer
	{
		public BuyPkgRenderer( Currency curr )
		{
			super( 0, 0, true, false, false, curr );
			// HALF_UP makes a value that lies exactly halfway between two displayable amounts
			// round away from zero.
			format.setRoundingMode( RoundingMode.HALF_UP );
		}
	}

}
