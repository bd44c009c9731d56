package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.Ledger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class OELotItemLedger extends AbstractReportPane implements ActionListener
{
	//
	//
	//	Local Data
	
	protected Ledger order;
	protected EclipseTable table;
	protected String ldid;
	
	protected JLabel order_label;
	protected JLabel lot_label;
	
	/**
	*	Lot Description
	*/
	protected String ldesc;
	
	/**
	*	Printing Options.
	*/
	protected String prt_opts;
	
	/**
	*	Dates.
	*/
	protected EDynArray dates;
	
	/**
	*	Record types.
	*/
	protected EDynArray types;
	
	/**
	*	Record times.
	*/
	protected EDynArray times;
	
	/**
	*	Lot price.
	*/
	protected EDynArray sell;
	
	/**
	*	Lot cost.
	*/
	protected EDynArray cost;
	
	/**
	*	Lot current price.
	*/
	protected EDynArray csell;
	
	/**
	*	Lot current cost.
	*/
	protected EDynArray ccost;
	
	/**
	*	Lot comments.
	*/
	protected EDynArray cmts;
	
	/**
	*	Lot user ids.
	*/
	protected EDynArray users;
	
	//
	//
	//	Constructors
	
	/**
	*	Construct an OELotItemLedger from the specified Ledger and lot id.
	*	@param order, the specified Ledger.
	*	@param ldid, the lot id.
	*/
	public OELotItemLedger(Ledger order, String ldid)
	{
		setNoWindowCloseIfUnvalidated(true);
		this.order = order;
		this.ldid = ldid;
	}
	
	//
	//
	//	Action Listener Methods
	
	/**
	*	Handle any events of interest.
	*/
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
	    
	    if( cmd.equals("Detail") )
	    	this.editDetail();
	}
	
	//
	//
	//	Public Methods
	
	/**
	*	Hook for viewing the lot log detail; does nothing here.
	*/
	protected void editDetail()
	{
	}
	
	/**
	*	Get the title of this panel.
	*	@returns String, the title.
	*/
	public String getReportTitle()
	{
		return "Lot Item Ledger";
	}
	
	/**
	*	Get the routine to execute.
	*	@returns String, the voevw filename and routine name.
	*/
	public String getPhantomRoutine()
	{
		return "OE.PHR.LOT.ITEM.LEDGER";
	}
	
	/**
	*	Method for initializing the parameter list for the phantom for 
	*	printing.
	*	@returns EDynArray, the parameter list for the phantom.
	*/
	public EDynArray getParameterList()
	{
		String tmp = order.getID()+"\u00fe"+
					 ldesc+"\u00fe"+
					 prt_opts+"\u00fe"+
					 table.getRowCount()+"\u00fe"+
					 dates+"\u00fe"+
					 types+"\u00fe"+
					 times+"\u00fe"+
					 sell+"\u00fe"+
					 cost+"\u00fe"+
					 csell+"\u00fe"+
					 ccost+"\u00fe"+
					 cmts+"\u00fe"+
					 users;
		return new EDynArray(tmp);
	}
	
	/**
	*	Perform any |Print| checks before actually opening the 
	*	PhantomPrintDialog.  This method should be overridden by any concrete
	*	subclasses of AbstractReportPane to provide any final necessary
	*	checks before printing.
	*	@returns boolean, if to proceed with printing.
	*/
	public boolean runReportAllowed()
	{
		// Printing goes ahead only when the options dialog returns OK. On OK, prt_opts is
		// refreshed for getParameterList.
		return this.initializePrint();
	}
	
	protected boolean initializePrint()
	{
		//
		//	Build the print options dialog.
		
		OELotReportOpts opts = new OELotReportOpts(true);
		// Any result other than OK, including closing the dialog, cancels printing and leaves
		// prt_opts unchanged.
		String ret_val = EclipseWindowController.showDialog(this, opts, true);
		if( ret_val.equals(OELotReportOpts.OK) )
		{
			//
			//	Acquire the reporting options.
			
			prt_opts = opts.getPrintOptions();
			return true;
		}
		
		//
		//	The user did not proceed with printing, return false.
		
		return false;
	}
	
	//
	//
	//	DMSInternalFrame Methods
	
	/**
	*	Method for acquiring any additional JMenus to be added to the menubar
	*	for this frame.
	*	@returns JMenu[] the menus.
	*/
	public JMenu[] createAdditionalMenus()
	{
	    EMenu[] menu = new EMenu[1];
	    menu[0] = new EMenu("Edit", 'E');
	    menu[0].addItem("Detail", 'A', 0, this);
	    // The Detail item starts out disabled here and in the popup menu, and nothing in this
	    // class enables it. editDetail is an empty hook.
	    menu[0].getItem(0).setEnabled(false);
        return menu;
	}
	
	//
	//
	//	Subroutine Call
	
	/**
	*	Call OE.LOT.ITEM.LEDGER.INIT to get the ledger data, then populate
	*	the table.
	*/
	protected void getData()
	{
		try
		{
			// The call is sized to 13 arguments. Slots 0 and 1 are inputs, and slots 2 through 12
			// are read back below, so adding an output means raising this count.
			OESubroutine sbr = new OESubroutine(order, "OE.LOT.ITEM.LEDGER.INIT", 13);
			sbr.setArg(0, order.getID());
			sbr.setArg(1, ldid);
			sbr.call();
			
			//	Parse out the ledger.
			
			EDynArray data = new EDynArray(sbr.getArg(2));
			ldesc = sbr.getArg(3);
			dates = new EDynArray(sbr.getArg(4));
			types = new EDynArray(sbr.getArg(5));
			times = new EDynArray(sbr.getArg(6));
			sell = new EDynArray(sbr.getArg(7));
			cost = new EDynArray(sbr.getArg(8));
			csell = new EDynArray(sbr.getArg(9));
			ccost = new EDynArray(sbr.getArg(10));
			cmts = new EDynArray(sbr.getArg(11));
			users = new EDynArray(sbr.getArg(12));
			
			//	Now populate the table.
			
			table.setData(data);
			
			//	Show the lot description.
			
			lot_label.setText("Lot Desc : "+ldesc);
		}
		catch( Exception e )
		{
			// A failed call leaves the earlier field values in place, so a later print may send
			// stale or null arrays.
			final String msg = "Error encountered while calling OE.LOT.ITEM.LEDGER.INIT.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
		    LOGGER.error(msg, e, addlInfo);
		}
	}
	
	//
	//
	//	DMSFrameListener Methods
	
	/**
	*	Method for responding to when this frame is opened.  Call to 
	*	populate the table.
	*/
	public void reportFrameOpened(EclipseFrameEvent ev)
	{
		// Data is loaded on open rather than in the constructor, because the table and labels only
		// exist after buildComponents.
		this.getData();
	}
	
	//
	//
	//	GroupLayout Methods
	
	public void buildComponents()
	{
		//
		//	Build the initial components.
		
		//	The table.
		
		EclipseTableColumn[] cols = new EclipseTableColumn[9];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Type", false, 5);
		cols[1] = TableColumnFactory.createDateColumn("Date", 5);
		cols[1].setEditable(false);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Time", false, 7);
		cols[3] = TableColumnFactory.createNumberColumn("Price", 2, 0, false, 8);
		cols[4] = TableColumnFactory.createNumberColumn("Cost", 2, 0, false, 8);
		cols[5] = TableColumnFactory.createNumberColumn("Open Price", 2, 0, false, 8);
		cols[6] = TableColumnFactory.createNumberColumn("Open Cost", 2, 0, false, 8);
		cols[7] = TableColumnFactory.createNumberColumn("GP%", 1, 0, false, 8);
		cols[8] = TableColumnFactory.createNumberColumn("Open GP%", 1, 0, false, 8);
		
		table = new EclipseTable(cols, false);
		
		//	Right click.
		
		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("Detail");
		items[0].setParentPane(this); 
		items[0].addActionListener(this);
		items[0].setEnabled(false);
		
		table.setPopupMenuItems(items);
	    
	    //	Info labels
	    
	    order_label = new JLabel("Order : "+order.getID());
	    lot_label = new JLabel("Lot Desc : ");
	    
	    JPanel top = new JPanel(new GridLayout(2, 1));
	    top.add(order_label);
	    top.add(lot_label);
	    top.setBorder(BorderFactory.createTitledBorder(""));
		
		//
		//	Lay out the components.
		
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
	}
	
	/** Static Logger. */
    private static final String CLASS_NAME = OELotItemLedger.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	public ContentPane getMessageReceiverContentPane() {
		return null;
	}
}
