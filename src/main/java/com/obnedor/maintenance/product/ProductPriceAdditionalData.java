package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.EclipseDataEvent;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A UI for managing product price related values through a branchated table
 */
@SuppressWarnings("serial")
public class ProductPriceAdditionalData extends ContentPane implements ActionListener
{
	private Product product;
	private BranchatedTable table;
	private ProductBranch product_branch;
	private FieldKey[] keys;
	
	/** Create a view of the given product
	 *@param prod The product selected
	 *@param prd_br product branch for the selected product.
	 *@param v_only true if this should be view only
	 */
	public ProductPriceAdditionalData( Product prod, ProductBranch prd_br, boolean v_only ) 
	{
		product = prod;
		view_only = v_only;
		product_branch = prd_br;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	/**  Custom action listener for this class.
	 * @param ev The Action Event
	 */
	@Override
	public void actionPerformed(ActionEvent ev) 
	{
		String cmd = ev.getActionCommand();
		if ( cmd.equals("Save") )
		{
			// In view only mode Save is accepted from the menu but never commits.
			if ( !view_only )
			{
				update();
			}
		} else if ( cmd.equals("Exit") )
		{
			closeWindow();
		}
	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		if ( product_branch.isChanged() )
		{
			int op = EclipseOptionPane.showSaveDialog(this);
			// 6 commits and 1 discards the branch edits; any other result from the save dialog
			// keeps the window open.
			if ( op == EclipseOptionPane.YES_OPTION )
			{
				product_branch.commitChanges();
				return true;
			} else if ( op == EclipseOptionPane.NO_OPTION )
			{
				product_branch.ignoreChanges();
				return true;
			} else
			{
				return false;
			}
		} else
		{
			// With nothing changed, the change session started in frameOpened is still closed
			// before the window goes.
			product_branch.ignoreChanges();
			return true;
		}
	}
	
	/** This Class has menus on the frame
	 */
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	/** Get menus for the frame in which this pane should be placed.
	 */
	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this );
		// table is made in initContent, so menus must only be built after the content is laid out.
		table.addStandardMenuItems(menus[0]);
		menus[0].addSeparator();
		menus[0].addItem("Save", 'S', 0, true, false);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this, false, false);
		return menus;
	}
	
	/**  Saves the current records.
	 */
	private void update()
	{
		if ( product_branch.isChanged() )
		{
			product_branch.commitChanges();
			product_branch.startChanges();
		}
	}
	
	/** Display the Product data when the frame opens.
	 */
	@Override
	public void frameOpened( EclipseFrameEvent ev )
	{

		// The table must be loaded before startChanges so that loading it does not count as a user
		// change.
		table.setData( product_branch );
		product_branch.startChanges();
		product_branch.addEclipseDataListener(new EclipseDataListener(){
			
			@Override
			public void dataChanged(EclipseDataEvent e)
			{
				// On a field change, clear both check box columns for that row
				if (e.getType() == 2L)
				{
					// keys[5] and keys[6] must stay the two check box fields, in the same order as
					// cols[5] and cols[6].
					product_branch.setField(e.getNewValue(), keys[5], Integer.valueOf(0));
					product_branch.setField(e.getNewValue(), keys[6], Integer.valueOf(0));
				}
			}
		});
	}
	
	/**  Lay out the panel
	 */
	@Override
	public void initContent()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[ 7 ];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 8 );
		cols[1] = TableColumnFactory.createNumberColumn("Freight\nCharge", 2, 
				2,
				true, true, false, false, 10 );
		cols[2] = TableColumnFactory.createNumberColumn("Pass Along\nDiscount", 1, 
			1, 
				true, true, false, false, 12 );
		cols[3] = TableColumnFactory.createNumberColumn("Print One\nLabel Per", 0, 
				0,
				true, true, false, false, 12 );
		cols[4] = TableColumnFactory.createNumberColumn("Freight Factor\n    %", 4, 
				4,				    
				true, true, false, false, 15 );
		cols[5] = TableColumnFactory.createCheckBoxColumn("Print Price\n   Sheet", 
				true, 12 );
		cols[6] = TableColumnFactory.createCheckBoxColumn("Restrict Price\n Change in OE", 
				true, 15 );
		
		// Each key must sit at the same index as its column in cols; a mismatch binds a column to
		// the wrong field.
		FieldKey[] k= new FieldKey[ 7 ];
		k[0]=(ProductBranch.BRANCHES);
		k[1]=(ProductBranch.FREIGHT);
		k[2]=(ProductBranch.PASS_DISC);
		k[3]=(ProductBranch.LABEL_PER);
		k[4]=(ProductBranch.FREIGHT_FACTOR);
		k[5]=(ProductBranch.NO_PRINT);
		k[6]=(ProductBranch.RESTRICT_PRC_CHNG);
		keys =k;
		
		table = new BranchatedTable( cols, keys );
		addViewOnlyComponent(table);
		
		setLayout( new BorderLayout() );
		TextAreaInput text = new TextAreaInput("textAreaInput",2, 50);
		text.setID(product.getField(Product.DESCRIPTION));
		text.setEditable( false );
		JPanel text_panel = new JPanel( new BorderLayout() );
		text_panel.setBorder( BorderFactory.createTitledBorder("Product Description") );
		text_panel.add( text, BorderLayout.CENTER );
		add( text_panel, BorderLayout.NORTH );
		add( table.getScrollContainer(), BorderLayout.CENTER );
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Product : ", new JLabel(product.getID()), .3 );
		bar.add("", getViewOnlyLabel(), .4 );
		bar.add("", table.getLineInfoComponent(), .3 );
		add( bar, BorderLayout.SOUTH );
		String title = "Product Price Additional Data - " + product.getField(Product.DESC_LINE_1);
		setTitle( title );
	}
}
