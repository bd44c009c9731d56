package com.obnedor.orderentry;
import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OEView;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.orderentry.coe.CollaborativeOrderEntryPanel;
import com.obnedor.orderentry.purchase.ProductSalesHistoryGrid;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

/**
 * Body of main order entry screen.
 */
public class OEBody 
extends OETabPanel 
implements 
ListSelectionListener, EditabilityVerifier, CellChangeNotifier,
ActionListener, TableInputChangeListener,
TableRowListener, EclipseMinimizeListener
{
	private OrderEntry 							order_entry;
	private EclipseTable 						table;
	private JPanel 							table_panel;
	private OrderViewManager 				view_manager;
	
	private BodyStatusBar					status_bar;
	private ProductSalesHistoryGrid    		product_sales_history;
	private CollaborativeOrderEntryPanel 	coeStatusPanel;
	private int 							last_selected_row;
	private int 							last_active_row;
	private EDynArray   					subs_entry_xref;
	private boolean							last_help_value;
	private String							last_oe_view_id;
	private int								last_oe_view_gen;

	private boolean isUpdatingLineItem;
	
	private EDynArray 						select_criteria;
	private EMenuItem 						quick_price_menu;
	private EMenuItem 						shp_br_menu_item;
	private EMenuItem                       directs_menu_item;
	private EMenuItem                       ship_dates_menu_item;
	private EMenuItem                       source_menu_item;
	private EMenuItem                       dts_menu_item;
	private EMenuItem                       nonstock_menu_item;
	private EMenuItem                       subtotal_menu_item;
	private EMenuItem                       pricing_menu_item;
	private EMenuItem                       merge_menu_item;
	private EMenuItem                       consolidate_menu_item;
	private EMenu							edit_menu;
	private EMenu 							copy_order;
	private EMenu							lineitem_menu;
	private EMenu                       	change_mode;
	
	private boolean							displayOEPrompt = true;
	
	private boolean							show_prd_image = false;

	private EDynArray cutControl;
	private OrderEntryMenuHandler orderEntryMenus;
	private ArrayList<JMenuItem> jmMenusList; 
	private boolean                        	check_valid_shipment = true;
	private String rstkPn;
	private boolean deleteRstkFeeLine;
	public String jobId;
	
	private static final long serialVersionUID = 1L;

	private enum B2BType
	{
		ECLIPSE_B2B
	}

	private static final String CLASS_NAME = OEBody.class.getName();
	private static final Logger LOGGER = Logger.getLogger( CLASS_NAME );

    static private final String  ADDITIONAL_KEY;
    static private final String  LDIDS_KEY;
    static private final String  FLAGS_KEY;
    static private final String  QTY_BREAKS;
    static private final EDynArray  MESSAGE_RESET;
    static private final String DELIVERY_LABEL_DETAIL           = "Delivery Label Detail";
    static private final String ITEMS_BY_DELIVERY_GROUP_DETAIL  = "Items By Delivery Group Detail";
	
	public OEBody(OrderEntry parent, String mode)
	{
		this(parent, mode, "", "");
	}
	
	public OEBody(OrderEntry parent, String mode, String init_pn, String init_ldid)
	{
		super(parent);
		
		setName("OEBody");
		order_entry = parent;
		jmMenusList = new ArrayList<JMenuItem>();
		
		setInitProdID(init_pn);
		setInitLDID(init_ldid);
		
		isUpdatingLineItem = false;
		
		cutControl = new EDynArray();
		cutControl = Tools.readControlRecord("CUT.PRODUCTS");
		
		deleteRstkFeeLine = Authorization.checkKey("SOE.RETURN.RSTK.FEE.DEL");
		rstkPn = Tools.readControlRecord("SOE.RESTOCK.PRD").toString();
		
		initContent(mode);
	}
	
	public void clearAllData()
	{
		// Each key gets an empty string for every row, so no stale additional data, line item ids
		// or flags survive the clear.
		Object[] keys = { ADDITIONAL_KEY, LDIDS_KEY, FLAGS_KEY };
		Object[] addl = { "", "", "" };   // Clear additional key for every row
		table.setData( new EDynArray(), true, keys, addl );
		table.clearPendingImages();
		table.selectCellAt(0, 0);
		status_bar.clearAllData();
		// The table panel is removed through the event thread runner, because Swing components are
		// changed on the event dispatch thread.
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			public void run() {
				OEBody.this.remove(table_panel); 
			}
		});
		
		select_criteria = new EDynArray();
	}

	public void orderLoaded(LedgerGen ledger_gen)
	{
		orderEntryMenus.orderLoaded(ledger_gen);
		orderUpdated();
		// JM line menu items are disabled for job management orders and enabled for all other
		// orders.
		updateJMLineMenuItems(!order_entry.getLedger().isJobMgmt());
		table.requestFocus();
		
		String sel_line_item = getSelectedLineItemID();
		if (sel_line_item != null && ! sel_line_item.equals(""))
			{ order_entry.setActiveID("LINE_ITEM_ID", sel_line_item); }
	}
	
	public void initalizeCOE() 
	{
		if (COEManager.isCOEActive()) {
			String sel_line_item = getSelectedLineItemID();
			
			order_entry.setSharePricingWithCOE(Tools.uniBoolean(TTYData.getField(16)));
			order_entry.setShareAvailabilityWithCOE(!Tools.uniBoolean(TTYData.getField(17)));
			
			// The status panel is created once and reused by later COE sessions.
			if (coeStatusPanel == null) {
				coeStatusPanel = CollaborativeOrderEntryPanel.createInstance();
			}
			order_entry.createCOESession(sel_line_item);
		}
	}
	
	public void orderUpdated()
	{
		Ledger lg = order_entry.getLedger();
		view_manager.setMode(lg.getMode());
		updateBodyStatusBar();
		// -1 marks that no row has been selected or activated since the order changed.
		last_selected_row = -1;
		last_active_row   = -1;
		subs_entry_xref   = new EDynArray();
	}
	
	public void updateBodyStatusBar()
	{
		// For transfer orders the ship & price branches might be different
		if (order_entry.getInitialMode().equals("T"))
		{
			// Transfers read both branches from PRICE_BRANCH across all gens, at positions (1,1,2)
			// and (1,2,2), instead of the current gen's price and stock branch fields.
			EDynArray branch_info = order_entry.getLedger().getAllGensEField(Ledger.PRICE_BRANCH);
			status_bar.setPriceBranch(branch_info.toString(1, 1, 2));
			status_bar.setShipBranch (branch_info.toString(1, 2, 2));
		}
		else
		{
			status_bar.setPriceBranch(order_entry.getLedger().getField(Ledger.PRICE_BRANCH));
			status_bar.setShipBranch (order_entry.getLedger().getField(Ledger.STOCK_BRANCH));
		}
			
		status_bar.setRequiredDate(order_entry.getLedger().getField(Ledger.REQUIRED_DATE));
		status_bar.setShipDate(order_entry.getLedger().getField(Ledger.SHIP_DATE));
	}
	
	public void displayInformation()
	{
		doDisplayInformation();
	}
	
	public Ledger displayInformation(boolean check_lines)
	{
		return displayInformation(check_lines, false, -1, false);
	}
	
	public Ledger displayInformation(boolean check_lines, boolean skip_msgs)
	{
		return displayInformation(check_lines, skip_msgs, -1, false);
	}
	
	public Ledger displayInformation(boolean check_lines, boolean skip_msgs, int new_row, boolean refresh_summary)
	{

	    Ledger lg = order_entry.getLedger();
	    
		LedgerGen lg_gen = order_entry.getLedgerGen();

		if (lg_gen != null)
		{
			// Warehouse processing always suppresses messages, whatever the caller passed.
			if( order_entry.isWarehouseInProcess() )
				skip_msgs = true;
			
			OEView oe_view = lg_gen.getOEView();
			String  oe_view_id = (oe_view == null) ? "" : oe_view.getID();
			view_manager.setCurrentView(oe_view_id);
			
			// For an order with status "Y", the ledger moves to the direct gen when one exists,
			// and line items are not downloaded.
			if ( lg.getField( Ledger.ORDER_STATUS ).equals( "Y" ) ) 
			{
				int directGen = lg.getDirectGen();
				if ( directGen > 0 )
				{
					order_entry.setGen(directGen, false);
				}
			}
			else if ( check_lines || lg_gen.shouldCheckLines() )
			{
				lg_gen.downloadLineItemInfo(order_entry, oe_view_id, false, skip_msgs);
			}
			
			// An immediate redisplay is required (only) for transfer transaction
			if (lg.getMode().equals("T"))
				order_entry.setGen(1, false, true);  

			// For the initial call to verify TRIGGERS
			if ( displayOEPrompt && !skip_msgs )
			{
				OEActionManager.triggerAction(order_entry, order_entry.getLedger(),
						"",  new EDynArray("TRIGGERS"), new EDynArray("3"), 
						new  EDynArray() ); // Ignore completion code
				displayOEPrompt = false;
			}

			if ( order_entry.getLedger() != null ) {
				EDynArray payable = order_entry.getLedgerGen().getAPVarIds();
				// Variance is shown only when the first value of both field 1 and field 2 of the
				// AP variance ids is non-empty. The label is never cleared here.
				if ( !payable.get(1, 1).equals("") && !payable.get(2, 1).equals("") ) {
					status_bar.setVariance("Variance");
				}	
			}
		}
		
		// A new gen forces a shipment pane refresh and skips the shipment check below.
		boolean new_gen = lg != null && lg.isNewGen(lg.getGen());
		
		if (refresh_summary || new_gen)
			order_entry.updateShipmentPane();
		
		// If we are preparing an order for a new gen, skip the shipment check
		if (lg != null && !new_gen)
		{
			verifyValidShipment();
		}
		return lg;
	}
	
	private void displayInformationUpdateUI(Ledger lg, int new_row, boolean redisplayMessages)
	{
		if (lg == null)
			return;
		String consign_flag = lg.getField(Ledger.CONSIGN_FLAG);
		if (consign_flag.equals("S"))
			quick_price_menu.setEnabled(false);
		
		String stat = lg.getField( Ledger.ORDER_STATUS );
		
		if (! stat.equals("I") && ! order_entry.isViewOnly())
		    shp_br_menu_item.setEnabled(true);
		else
			shp_br_menu_item.setEnabled(false);
		
		setDTSEditableMenus();

		if(lg.isJobMgmt() || lg.isJMDTSPurchaseOrder() || lg.isJMDTSShipment()) {
			disableJMMenus();
			String jmOrder;
			
			jmOrder = getJmOrderInfo(lg);
			
			status_bar.setNonstock(jmOrder);
		}
		else
		{
			edit_menu.setEnabled(true);
			lineitem_menu.setEnabled(true);
		}
		
		// The row is selected only when new_row is a valid index. The default of -1 leaves the
		// selection unchanged.
		if (new_row >=0 && new_row < table.getRowCount())
			table.selectCellAt(new_row, 0);
		
		displayTableInformation(redisplayMessages);
		updateBodyStatusBar();
	}
	
	private String getJmOrderInfo(Ledger lg)
	{
		String jmOrder;
		
		EclipseSubroutine subr = new EclipseSubroutine("JOBMGMT.GET.OE.INFO", 7);
		// Argument 0 takes the order's generic index. Argument 3 returns the text shown in the
		// nonstock status area, and argument 5 returns the job id.
		subr.setArg(0, lg.getField(Ledger.GENERIC_INDEX));
		subr.setArg(6, true);
		
		// If the subroutine call fails, the error is shown and logged. Arguments 3 and 5 are still
		// read afterwards, and jobId is overwritten with them.
		try {
			subr.call();
		} catch (SessionException e) {
			String msg = "Error encountered while calling JOBMGMT.GET.OE.INFO";
			String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
			}
		
		jmOrder = subr.getArg(3);
		jobId = subr.getArg(5);
		return jmOrder;
	}
	
	/** Method to verify a current with a single valid shipment
	 * @return false when the current shipment was not valid and the line items were redisplayed
	 */
	private boolean verifyValidShipment()
	{
		Ledger lg = order_entry.getLedger();
		
		// Transfers are multi-shipment in nature hence disregarding this logic for them.
		if (lg!= null && lg.getMode().equals("T"))
			return true;
		
		// This flag is cleared while the redisplay below runs and set back afterwards. While it is
		// false, this method returns true at once and does nothing else.
		if (!check_valid_shipment)
			return true;
		
		boolean refresh = false;
		boolean invalid_gen = false;
		
		int row = table.getSelectedRow();
		if (row < 0)
			return true; // no selected row so no line item ldid's
		
		String cur_ldid = ""; 
		
		try {
			cur_ldid = table.getAdditionalData(LDIDS_KEY, row).toString();
		} catch (Exception ex) 
		{
			return true;
		}
		
		
		// The current gen counts as invalid when its first price branch value is empty.
		invalid_gen = lg.getEField(Ledger.PRICE_BRANCH).toString(1, 1).isEmpty();
		
		// Gens are searched only when the current gen has no items. The search also needs no open
		// items or an invalid gen.
		if (lg.getEField(Ledger.ITEMS_ON_GEN).toString(1, 1).isEmpty() &&
				(lg.getEField(Ledger.OPEN_ITEMS).toString(1).isEmpty()  || invalid_gen) )
		{
			int cur_gen = order_entry.getLedgerGen().getGen();
			// The gen count is the number of GEN_ID values across all gens, so gens are numbered
			// from 1 to num_gen.
			int num_gen = lg.getAllGensEField(Ledger.GEN_ID).dcount(1);
			
			EDynArray allOrderStatus = lg.getAllGensEField(Ledger.ORDER_STATUS);
			//check for valid shipment
			int gen = 1;
			//Added separate variable to capture the gen with a valid ORDER.STATUS, before refreshing the gen.
			//as the refresh can cause array window to open up displaying all available gens
			int newGen=-1;
			
			while (gen <= num_gen)
			{
				// Gens whose order status is "$" are skipped. They never become newGen and are
				// never searched for the line item.
				if (allOrderStatus.toString(1, gen).equals("$"))
				{
					gen++;
					continue;
				}
				// After a break, newGen is the gen that holds cur_ldid. Without a break, it is the
				// last gen whose status is not "$", or -1 if every gen is "$".
				newGen = gen; // Track the last index that has this status
				
				//check of find the current Ldid on newGen 
				//by setting the ledger to this Gen
				if( gen != cur_gen) 
				{
					//if so, load this
					lg.setGen(gen, false);
					
					// locate returns a position greater than 0 only when cur_ldid is among the
					// items on this gen.
					if (lg.getEField(Ledger.ITEMS_ON_GEN).locate(cur_ldid, 1, 1, 1) > 0)
					{
						refresh = true;
						break;
					}
				}
				
				gen++;
			}
			
			EDynArray gids = new EDynArray(lg.getAllGensEField(Ledger.GEN_ID));
			// Restores the gen that was current before the search. It is skipped when cur_gen is
			// outside 1 to the gen count.
			if(cur_gen > 0 && cur_gen <= gids.dcount(1))
				lg.setGen(cur_gen, false);
			
			check_valid_shipment = false;
			
			if (refresh || invalid_gen)
			{
				// A newGen of -1 means no gen qualified, so the current gen is kept.
				if(newGen > 0) {
					order_entry.getLedgerGen().setGenWithoutMessages(order_entry, newGen);
				}
			}
			
			redisplayAllLineItems(true);
			check_valid_shipment = true;
			return false;
		}
		
		return true;
	}
	
	public void setDTSEditableMenus()
	{
		Ledger lg = order_entry.getLedger();
		
		if (lg == null)
			return;
		
    	// The DTS menu is disabled whenever the DTS.ALLOWED key is missing, whatever the order
    	// type.
    	if (dts_menu_item != null && ! Authorization.checkKey("DTS.ALLOWED"))
    			dts_menu_item.setEnabled(false);
		
		if(lg.isDTSPurchaseOrder())
		{
			if (subtotal_menu_item != null)
				subtotal_menu_item.setEnabled(false);
			
			if (pricing_menu_item != null)
				pricing_menu_item.setEnabled(false);
			
			if (shp_br_menu_item != null)
				shp_br_menu_item.setEnabled(false);
			
		}
		else if(lg.isDTSSalesOrder()  || lg.isDTSShipment() || lg.isDTSCredit())
		{
			if (consolidate_menu_item != null)
				consolidate_menu_item.setEnabled(false);
		
			if (merge_menu_item != null)
				merge_menu_item.setEnabled(false);
			
			if (shp_br_menu_item != null)
				shp_br_menu_item.setEnabled(false);
			
			if (directs_menu_item != null)
				directs_menu_item.setEnabled(false);
			
			if (source_menu_item != null)
				source_menu_item.setEnabled(false);
			
			if(lg.isDTSShipment() || lg.isDTSCredit())
			{
				if (copy_order != null)
					copy_order.setEnabled(false);
				
				if (ship_dates_menu_item != null)
					ship_dates_menu_item.setEnabled(false);
				
				if (quick_price_menu != null)
					quick_price_menu.setEnabled(false);
				
				if (subtotal_menu_item != null)
					subtotal_menu_item.setEnabled(false);
				
				if (pricing_menu_item != null)
					pricing_menu_item.setEnabled(false);
				
				if (change_mode != null)
					change_mode.setEnabled(false);
				
				if (nonstock_menu_item != null)
					nonstock_menu_item.setEnabled(false);
				
				if (dts_menu_item != null)
					dts_menu_item.setEnabled(false);
			}
		}
	}
	
	public void setOrderSharingCOE() {
		setOrderSharingCOEImpl(true);
	}
	
	public void setOrderNotSharingCOE() {
		setOrderSharingCOEImpl(false);
	}
	
	private void setOrderSharingCOEImpl(boolean sharing) {
		if (coeStatusPanel == null)
			return;
		
		coeStatusPanel.setStatus(sharing);
		// The status is set before the panel is removed, so that the panel keeps the last status
		// if it is shown again.
		if (COEManager.isCOEActive() == false) {
			table_panel.remove(coeStatusPanel);
		}
	}
	
	public CollaborativeOrderEntryPanel getCOEPanel()
	{
		return coeStatusPanel;
	}
	
	public boolean isDisplayingProductImage()
	{
		return show_prd_image;
	}
	
	public void disableJMMenus()
	{
		// The menu work is queued to run later on the Swing UI thread. The menus are not yet
		// changed when this method returns.
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				disableJMMenus_Impl();
				return null;
			}
		}.runLaterWithSwingUI();
	}
	
	// Job management orders only keep a few edit and line item menus enabled
	private void disableJMMenus_Impl()
	{
		edit_menu.setEnabled(true);
		int last_edit = edit_menu.getItemCount() - 1;
		for (int idx = 0; idx <= last_edit; idx++)
		{
			JMenuItem item = edit_menu.getItem(idx);
			if (item == null)
				continue;
			
			String text = item.getText();
			// For JM DTS purchase orders and JM DTS shipments, only Credit/Rebill is disabled. All
			// other edit items keep their current state.
			if (!order_entry.getLedger().isJMDTSPurchaseOrder() && !order_entry.getLedger().isJMDTSShipment())
			{
				// Copy Order stays enabled unless the order has a direct gid cross reference.
				if ("Copy Order to ...".equals(text)
						&& !order_entry.getLedger().getEField(Ledger.DIRECT_GID_XREF).toString().isEmpty())
				{
					item.setEnabled(false);
					disableJMSubMenus(item);
				}
				else if (!"Ship Branch".equals(text) && !"Pricing".equals(text)
						&& !"Credit/Rebill".equals(text) && !"Ship Dates".equals(text)
						&& !"Copy Order to ...".equals(text))
				{
					item.setEnabled(false);
					disableJMSubMenus(item);
				}
				else
					item.setEnabled(true);
			}
			else if ("Credit/Rebill".equals(text))
				item.setEnabled(false);
		}
		
		lineitem_menu.setEnabled(true);
		int last_line = lineitem_menu.getItemCount() - 1;
		for (int idx = 0; idx <= last_line; idx++)
		{
			JMenuItem item = lineitem_menu.getItem(idx);
			if (item == null)
				continue;
			
			String text = item.getText();
			// Line item menus are matched by their display text in the same way.
			if (!"Schedule".equals(text) && !"Comment".equals(text) && !"Label Printing".equals(text)
					&& !DELIVERY_LABEL_DETAIL.equals(text)
					&& !ITEMS_BY_DELIVERY_GROUP_DETAIL.equals(text))
			{
				item.setEnabled(false);
				disableJMSubMenus(item);
			}
			else
				item.setEnabled(true);
		}
	}
	
	private void updateJMLineMenuItems(final boolean enabled)
	{
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				for (JMenuItem item : jmMenusList)
					item.setEnabled(enabled);
				return null;
			}
		}.runLaterWithSwingUI();
	}
	
	private void disableJMSubMenus(JMenuItem menuItem)
	{
		// Only EMenu items have children. The method recurses through nested submenus, skipping
		// null entries such as separators.
		if (!(menuItem instanceof EMenu))
			return;
		
		EMenu parent_menu = (EMenu) menuItem;
		int child_count = parent_menu.getItemCount();
		for (int idx = 0; idx < child_count; idx++)
		{
			JMenuItem child = parent_menu.getItem(idx);
			if (child != null)
			{
				child.setEnabled(false);
				disableJMSubMenus(child);
			}
		}
	}
	
}
