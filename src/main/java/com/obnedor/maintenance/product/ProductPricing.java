package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Product Pricing Window.  It's used both stand-alone, so it has
 * an initial Ledger = null, and also when called from the Ledger.  Setting Ledger
 * allows the current pricing date and gen level to be passed to PRD.PRICING.GET.DATA.
 */
@SuppressWarnings("serial")
public class ProductPricing extends ContentPane
{
	/** Constructor for use with Ledger and precision override
	 * @param ledger
	 * @param prod_id
	 * @param precisionOverride
	 */
	public ProductPricing(Ledger ledger, String prod_id, String precisionOverride)
	{
		// The pricing branch is read from the ledger before the ledger is stored, so the three
		// argument constructor only sees the branch.
		this( prod_id, ledger.getField(Ledger.PRICE_BRANCH), precisionOverride);
		this.ledger = ledger;
	}
	
	/** Constructor for stand-alone use
	 * @param prod_id
	 * @param br
	 */
	public ProductPricing(String prod_id, String br)
	{
		this( prod_id, br, "" );
	}
	
	/** Constructor for stand-alone use with precision override
	 * @param prod_id
	 * @param br
	 * @param precisionOverride
	 */
	public ProductPricing(String prod_id, String br, String precisionOverride)
	{
		product_id = prod_id;
		branch = br;
		// A null override keeps the empty default, so getData never sends null in position 5.
		if ( precisionOverride != null )
		{
			precision_override = precisionOverride;
		}
	}

	/**  This Class has menus on the frame
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**  External Menu (just exit)
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[ 1 ];
		menus[0] = new EMenu("File", 'F');
		menus[ 0 ].addItem("Exit", KeyEvent.VK_F9, 0, this );
		return menus;
	}

	/**  Lay out the fields, the price table and the status bar.
	 * @see com.obnedor.ContentPane#initContent()
	 */
	@Override
	public void initContent()
	{
		setLayout( new BorderLayout() );
		add( createFields(), BorderLayout.NORTH );
		add( createTable(), BorderLayout.CENTER );
		add( createStatusBar(), BorderLayout.SOUTH );
	}
	
	/**  Lay out the fields that describe the data at the top of the display.
	 */
	private JPanel createFields()
	{
		branch_field = new BranchInputField("", 10, false, false);
		branch_field.setValue( branch );
		branch_field.setEditable( false );
		
		group_field = new InputField( "", null, 20, false );
		group_field.setEditable( false );
		
		price_sheet_field = new InputField("", null, 20, false );
		price_sheet_field.setEditable( false );
		
		desc_field = new TextAreaInput("descriptionAreaInput", 3, 48);
		desc_field.setEditable( false );
		
		JPanel p = new JPanel( new GridBagLayout() );
		GridBagConstraints gc = Tools.createConstraints();
		
		gc.gridy = 0;
		gc.gridwidth = 1;
		p.add( new JLabel("Branch"), gc );
		gc.gridx++;
		gc.weightx = 1.0;
		p.add( branch_field, gc );
		gc.gridx++;
		gc.weightx = 0;
		p.add( new JLabel("Group"), gc );
		gc.gridx++;
		gc.weightx = 1.0;
		p.add( group_field, gc );
		gc.weightx = 0;
		
		gc.gridx = 0;
		gc.gridy++;
		p.add( new JLabel("Price Sheet"), gc );
		gc.weightx = 1.0;
		
		gc.gridwidth = 3;
		gc.gridx++;
		p.add( price_sheet_field, gc );
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1.0;
		
		gc.gridx = 0;
		gc.gridy++;
		JPanel desc = new JPanel( new BorderLayout() );
		desc.add( desc_field, BorderLayout.CENTER );
		desc.setBorder( BorderFactory.createTitledBorder("Product Description") );
		p.add( desc, gc );

		return p;
	}
	
	/**  Action handler
	 * @param e The Action Event
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if ( e.getActionCommand().equals("Exit"))
		{
			closeWindow();
		}
	}
	
	/**  Get the title
	 * @see com.obnedor.ContentPane#getTitle()
	 */
	@Override
	public String getTitle()
	{
		return "Product Pricing";
	}

	/**  Create the table that shows the price data
	 */
	public Component createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[ 4 ];
		cols[0] = TableColumnFactory.createReadOnlyColumn( "Class", false, 8 );
		// per_col keeps this column so getData can rename its header once the unit is known.
		cols[1] = TableColumnFactory.createNumberColumn( "Price", 2, 0, false, 8 );
		per_col = cols[1];
		cols[2] = TableColumnFactory.createReadOnlyColumn( "Basis", false, 8);
		cols[3] = TableColumnFactory.createReadOnlyColumn( "Formula", false, 12 );
		
		table = new EclipseTable( cols, false, true, false );
		return table.getScrollContainer();
	}
	
	/**  Create the status bar
	 */
	public Component createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add( "Product : " + product_id, new JLabel(""), .8 );
		bar.add( "", table.getLineInfoComponent(), .2 ); 
		return bar;
	}
	
	/**  Get (or re-get) all of the data
	 */
	public void getData()
	{
		String subr_name = "PRD.PRICING.GET.DATA";
		EDynArray pricingInfo = new EDynArray();
		pricingInfo.set(1, branch);//Branch
		pricingInfo.set(2, product_id);//Product ID
		pricingInfo.set(5, precision_override);//precision override

		try
		{
			int params = 5;
			//If passed by Ledger use the order entry subroutine
			EclipseSubroutine subr;
			// Positions 3 and 4 (pricing date and gen) are filled only when opened from a ledger;
			// stand-alone calls leave them empty.
			if ( ledger != null )
			{
				subr = new OESubroutine( ledger, subr_name, params );
				pricingInfo.set(3,ledger.getField(Ledger.PRICE_DATE));//Pricing Date
				pricingInfo.set(4,ledger.getGen());//Pricing Gen
			}
			else
				subr = new EclipseSubroutine(subr_name, params);
			subr.setArg(0, pricingInfo);
			subr.call();

			EDynArray field_data = new EDynArray(subr.getArg(1));
			EDynArray table_data = new EDynArray(subr.getArg(2));
			String msg = subr.getArg(3);
			// A non-empty message closes the window, but the fields and table below are still
			// filled from the same result.
			if ( !msg.isEmpty() )
			{
				EclipseOptionPane.showMessageDialog("getData", this, msg );
				closeWindow( false );
			}
			branch_field.setValue( field_data.toString( 1 ) );
			group_field.setValue( field_data.toString( 2 ) );
			price_sheet_field.setValue( field_data.toString( 3 ) );
			desc_field.setID( field_data.toString( 4 ) );
			// field_data.toString(4, 1) takes the first value of the description field as the
			// title.
			setTitle( "Product Pricing - " + field_data.toString( 4, 1 ) );
			
			table.setData( table_data );
			// The Price column header shows the fourth returned argument, e.g. "Price/" + "ea"
			// gives "Price/ea".
			per_col.setHeaderValue( "Price/" + subr.getArg(4) );
		}
		catch ( Exception ex )
		{
			LOGGER.error("Failed to complete call to subroutine "+ subr_name +".", ex);
		}
	}

	/**  Get data upon opening the frame
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	@Override
	public void frameOpened( EclipseFrameEvent e )
	{
		getData();
	}
	
	
	private Ledger ledger = null;
	private String product_id;
	private String branch;
	private String precision_override="";
	private EclipseTable table;
	
	private BranchInputField branch_field;
	private InputField group_field;
	private InputField price_sheet_field;
	private TextAreaInput desc_field;
	
	private EclipseTableColumn per_col;
	private static final Logger LOGGER = Logger.getLogger( ProductPricing.class );
}
