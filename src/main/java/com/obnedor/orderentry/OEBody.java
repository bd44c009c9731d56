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
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.PromptsManager;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.Product;
import com.obnedor.orderentry.cut.ProductCutEntry;
import com.obnedor.orderentry.sales.SOELicenseItemCheck;
import java.awt.BorderLayout;
import javax.swing.SwingUtilities;
import com.obnedor.ActionManager;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.OrderEntryProductValidation;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import java.awt.event.ActionEvent;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import com.obnedor.files.OrderTools;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.AddOnProducts;
import com.obnedor.Currency;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.maintenance.product.relationship.ModelConfiguratorProduct;
import com.obnedor.orderentry.ar.ProgressBilling;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.ButtonGroup;
import javax.swing.KeyStroke;
import com.obnedor.EButton;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.Validation;
import com.obnedor.EAction;
import com.obnedor.ELabel;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.ImageLoader;
import com.obnedor.ToolsDateTime;
import com.obnedor.dnd.OEBodyExportFlavor;
import com.obnedor.dnd.OEBodyImportClipboardFlavor;
import com.obnedor.dnd.OEClipboardExportFlavor;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.userdefined.ScreenSettings;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import com.obnedor.fx.EclipseNotification;
import com.obnedor.fx.EclipseNotificationController;
import com.obnedor.inputs.NumberInput;
import com.obnedor.threading.EclipseThreadHelper;
import javax.swing.ListSelectionModel;
import com.obnedor.inputs.OrderEntityInput;
import com.obnedor.maintenance.product.ProductMTRInformation;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.orderentry.purchase.CentralPOAllocation;
import com.obnedor.orderentry.sales.LastPriceVerification;
import com.obnedor.orderentry.sales.SOEHeatNumbers;
import com.obnedor.orderentry.sales.ShipDatePopup;
import com.obnedor.ContentPane;
import com.obnedor.files.ReminderMessage;
import com.obnedor.maintenance.EclipseCommerceMaint;
import com.obnedor.userdefined.UserDefinedDocumentPrint;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.Iterator;
import com.obnedor.orderentry.sales.SOESmallProjectJobMaint;
import com.obnedor.EclipseMinimizeEvent;
import com.obnedor.files.UET;
import com.obnedor.maintenance.plans.TractHousingPlanMaintenance;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import java.awt.Desktop;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;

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
	/**
	 * Owning order entry window. Most methods go through it for the ledger, the ledger generation,
	 * screen settings, status bar and as the parent of every dialog they open.
	 */
	private OrderEntry 							order_entry;
	/**
	 * Line-item grid. Each row carries three additional-data entries kept in step with it, under
	 * ADDITIONAL_KEY, LDIDS_KEY and FLAGS_KEY, plus Boolean entries keyed by message type that
	 * setMessageBlock writes to remember which messages a row has already shown.
	 */
	private EclipseTable 						table;
	/**
	 * Holds the table's scroll container in the center and the info panel on the east; the
	 * sales-history grid or the COE panel go on the south. clearAllData removes this panel from
	 * the body and displayTableInformation adds it back when the next order is shown.
	 */
	private JPanel 							table_panel;
	/**
	 * Tracks the current order view. Its mode is reset from the ledger in orderUpdated, and it
	 * also supplies the view submenu, the scroll pane corner button and the table resize manager.
	 */
	private OrderViewManager 				view_manager;
	
	private BodyStatusBar					status_bar;
	/**
	 * Sales history grid, added below the table only for mode P orders while the history menu is
	 * checked; its data is filled in the background by refreshOneProductSalesHistory.
	 */
	private ProductSalesHistoryGrid    		product_sales_history;
	/**
	 * Stays null until initalizeCOE or setRemoteCOESession creates it; setOrderSharingCOEImpl and
	 * setRemoteCOESession treat a null panel as "nothing to update".
	 */
	private CollaborativeOrderEntryPanel 	coeStatusPanel;
	/**
	 * Row last handled by valueChanged. A repeat selection of this row is ignored, so orderUpdated
	 * sets it to -1 to make the next selection event run even on the same row number.
	 */
	private int 							last_selected_row;
	/**
	 * Row last published to the order entry window as the active line item by
	 * updateActiveLineInfo; -1 means none, so the next call publishes again.
	 */
	private int 							last_active_row;
	/**
	 * Substitution cross-reference shared with the action manager through ADDL_SUBS_XFER.
	 * orderUpdated starts it empty, parseActionAddlData overwrites it from the action data, and
	 * doTableInputChange removes a line's entry when that line's product is overwritten.
	 */
	private EDynArray   					subs_entry_xref;
	/**
	 * Help flag captured by ColumnValidation.validate and passed into the next update of a column
	 * other than quantity or product; doTableInputChange clears it at the end of every edit.
	 */
	private boolean							last_help_value;
	/**
	 * Together with last_oe_view_gen and last_oe_view_only, the view ID, generation and view-only
	 * state the table columns were last built for. displayTableInformation rebuilds columns only
	 * when one of the three changes; resetLastViewID and resetLastViewGen force a rebuild.
	 */
	private String							last_oe_view_id;
	private int								last_oe_view_gen;
   
   // Helper Variables
   private boolean isUpdatingLineItem = false;
	
	/**
	 * Selection criteria for Advanced Select, passed both to the criteria dialog and to
	 * VERF.OE.LINE.ITEM.INIT; clearAllData and initContent start it empty.
	 */
	private EDynArray 						select_criteria;
	/**
	 * Menu items kept as fields so displayInformationUpdateUI, setDTSEditableMenus and
	 * disableJMMenus_Impl can enable or disable them for the kind of order shown. Several are
	 * created only for some initial modes, and none exist before getExternalMenus runs, which is
	 * why the DTS code checks each one for null.
	 */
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
	
	/**
	 * True until the TRIGGERS actions have been run once for the loaded order; a successful tab
	 * leave sets it back so the next order runs them again.
	 */
	private boolean							displayOEPrompt = true;
	
	/**
	 * Whether product images are shown: when false, image data is blanked out of the row flags and
	 * the description column reserves no image space. Starts from the Product Image screen
	 * setting, but synopsis view forces it off.
	 */
	private boolean							show_prd_image = false;

    /**
     * CUT.PRODUCTS control record; updateProductField reads its second value to decide whether
     * entering a product opens the cut screen straight away.
     */
    private EDynArray cutControl = new EDynArray();
	/**
	 * Created in getExternalMenus. It builds the maintenance and inquiry menus and handles any
	 * command actionPerformed does not match itself, so those commands rely on getExternalMenus
	 * having run.
	 */
	private OrderEntryMenuHandler orderEntryMenus;
  /**
   * Popup items that updateJMLineMenuItems enables or disables together; setTableMenus replaces
   * the whole list each time it builds the popup.
   */
  private ArrayList<JMenuItem> jmMenusList = new ArrayList<JMenuItem>();
	/**
	 * Guard that makes verifyValidShipment return at once while it is itself redisplaying line
	 * items, so the nested displayInformation call cannot start the check again.
	 */
	private boolean                        	check_valid_shipment = true;
	/**
	 * Product ID from the SOE.RESTOCK.PRD control record. On mode S orders verifyEditability
	 * refuses edits to the product cell of a line holding this product unless deleteRstkFeeLine is
	 * true.
	 */
	private String rstkPn;
	private boolean deleteRstkFeeLine;
	/**
	 * Job ID filled in by getJmOrderInfo; a single left click on the nonstock status label opens a
	 * job management launcher with it.
	 */
	public String jobId;
	
	private static final long serialVersionUID = 1L;

	private enum B2BType
	{
		ECLIPSE_B2B
	}

	/**
	 * Class name used as the logger name and as the source passed to the error dialogs.
	 */
	private static final String CLASS_NAME = OEBody.class.getName();
	private static final Logger LOGGER = Logger.getLogger( CLASS_NAME );

    /**
     * Additional-data keys for the table: ADDL holds a row's actions, LDIDS its line item ID and
     * LI_FLAGS its flag values. QTY.BREAKS is a message type whose per-row "already shown" flag is
     * reset after updates.
     */
    private static final String ADDITIONAL_KEY = "ADDL";
    private static final String LDIDS_KEY = "LDIDS";
    private static final String FLAGS_KEY = "LI_FLAGS";
    private static final String QTY_BREAKS = "QTY.BREAKS";

    /**
     * Message types clearDisplayedActions makes showable again after a line update; it holds
     * QTY_BREAKS only.
     */
    private static final EDynArray MESSAGE_RESET = new EDynArray(QTY_BREAKS);
    /**
     * Menu texts disableJMMenus_Impl compares against; they must stay equal to the texts used when
     * the Line Item menu is built in getExternalMenus.
     */
    static private final String DELIVERY_LABEL_DETAIL           = "Delivery Label Detail";
    static private final String ITEMS_BY_DELIVERY_GROUP_DETAIL  = "Items By Delivery Group Detail";
	
	/**
	 * Opens the body with no product or line item to select first.
	 */
	public OEBody(OrderEntry parent, String mode)
	{
		this(parent, mode, "", "");
	}
	
	/**
	 * init_pn and init_ldid are used once by the first table load to choose the starting row and
	 * then cleared. The restocking product and the delete authorization are read once here, so
	 * later changes to them apply only to a new body.
	 */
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
		
		// Holding SOE.RETURN.RSTK.FEE.DEL lets the user change the product on the restocking fee
		// line.
		deleteRstkFeeLine = Authorization.checkKey("SOE.RETURN.RSTK.FEE.DEL");
		rstkPn = Tools.readControlRecord("SOE.RESTOCK.PRD").toString();
		
		// initContent creates the table, panels, status bar and check boxes that the rest of the
		// class uses without null checks, so it must stay the last step.
		initContent(mode);
	}
	
	/**
	 * Empties the table but keeps all three additional-data keys, each with one blank entry, so
	 * lookups by key still work on the empty table. Removing the table panel is run on the Swing
	 * thread; displayTableInformation adds it back when the next order is shown. The Advanced
	 * Select criteria start fresh for the next order.
	 */
	public void clearAllData()
	{
		Object[] keys = { ADDITIONAL_KEY, LDIDS_KEY, FLAGS_KEY };
		Object[] addl = { "", "", "" };   // Clear additional key for every row
		table.setData( new EDynArray(), true, keys, addl );
		table.clearPendingImages();
		table.selectCellAt(0, 0);
		status_bar.clearAllData();
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			public void run() {
				OEBody.this.remove(table_panel); 
			}
		});
		
		select_criteria = new EDynArray();
	}

	/**
	 * Called after an order is loaded: lets the menu handler adapt, resets view mode and row
	 * tracking through orderUpdated, and enables the job-management popup items only when the
	 * order is not a job management order.
	 */
	public void orderLoaded(LedgerGen ledger_gen)
	{
		orderEntryMenus.orderLoaded(ledger_gen);
		orderUpdated();
		updateJMLineMenuItems(!order_entry.getLedger().isJobMgmt());
		table.requestFocus();
		
		// Publishes the selected line as the active line item so other panels follow it from the
		// start.
		String sel_line_item = getSelectedLineItemID();
		if (sel_line_item != null && ! sel_line_item.equals(""))
			{ order_entry.setActiveID("LINE_ITEM_ID", sel_line_item); }
	}
	
	/**
	 * Acts only while collaborative order entry is active. Pricing is shared when TTYData field 16
	 * is true and availability when field 17 is false; the status panel is created once and
	 * reused, and then a session is opened positioned on the selected line item.
	 */
	public void initalizeCOE() 
	{
		if (COEManager.isCOEActive()) {
			String sel_line_item = getSelectedLineItemID();
			
			order_entry.setSharePricingWithCOE(Tools.uniBoolean(TTYData.getField(16)));
			order_entry.setShareAvailabilityWithCOE(!Tools.uniBoolean(TTYData.getField(17)));
			
			if (coeStatusPanel == null) {
				coeStatusPanel = CollaborativeOrderEntryPanel.createInstance();
			}
			order_entry.createCOESession(sel_line_item);
		}
	}
	
	/**
	 * Resets per-order display state. Setting both row trackers to -1 makes the next selection
	 * event and the next active-line update run even when the row number has not changed, and the
	 * substitution cross-reference starts empty.
	 */
	public void orderUpdated()
	{
		Ledger lg = order_entry.getLedger();
		view_manager.setMode(lg.getMode());
		updateBodyStatusBar();
		last_selected_row = -1;
		last_active_row   = -1;
		subs_entry_xref   = new EDynArray();
	}
	
	/**
	 * For initial mode T both labels come from the all-generations price-branch array, entries
	 * (1,1,2) and (1,2,2); BodyStatusBar captions them Ship Branch and Receiving Branch in that
	 * mode. Other modes read the price and stock branch fields of the current generation. The
	 * dates are set the same way in every mode.
	 */
	public void updateBodyStatusBar()
	{
		// For transfer orders the ship & price branches might be different
		if (order_entry.getInitialMode().equals("T"))
		{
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
	
	/**
	 * Menu-driven full refresh; see doDisplayInformation for how it chooses between a full
	 * redisplay and a reload.
	 */
	public void displayInformation()
	{
		doDisplayInformation();
	}
	
	/**
	 * Reload that shows messages and does not force a shipment pane refresh.
	 */
	public Ledger displayInformation(boolean check_lines)
	{
		return displayInformation(check_lines, false, -1, false);
	}
	
	/**
	 * Same as above but lets the caller suppress messages.
	 */
	public Ledger displayInformation(boolean check_lines, boolean skip_msgs)
	{
		return displayInformation(check_lines, skip_msgs, -1, false);
	}
	
	/**
	 * Brings the generation's data up to date without touching the table: sets the view, switches
	 * status Y orders to their direct generation, otherwise downloads line data when asked to or
	 * when the generation requests it, runs the TRIGGERS actions once, flags an AP variance,
	 * refreshes the shipment pane for new generations or on request, and checks that the shown
	 * shipment still holds the selected line. Callers then run displayInformationUpdateUI to
	 * redraw.
	 */
	public Ledger displayInformation(boolean check_lines, boolean skip_msgs, int new_row, boolean refresh_summary)
	{

	    Ledger lg = order_entry.getLedger();
	    
		LedgerGen lg_gen = order_entry.getLedgerGen();

		if (lg_gen != null)
		{
			// While the warehouse is processing, messages are suppressed whatever the caller asked
			// for.
			if( order_entry.isWarehouseInProcess() )
				skip_msgs = true;
			
			OEView oe_view = lg_gen.getOEView();
			String  oe_view_id = (oe_view == null) ? "" : oe_view.getID();
			view_manager.setCurrentView(oe_view_id);
			
			// A status Y order is moved to its direct generation when it has one, and in that
			// branch no line download happens.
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

			// The Variance label appears only when both the first and the second attribute of the
			// AP variance IDs are non-empty. Nothing here clears it; BodyStatusBar.clearAllData
			// does.
			if ( order_entry.getLedger() != null ) {
				EDynArray payable = order_entry.getLedgerGen().getAPVarIds();
				if ( !payable.get(1, 1).equals("") && !payable.get(2, 1).equals("") ) {
					status_bar.setVariance("Variance");
				}	
			}
		}
		
		// A generation being prepared as new skips the shipment check below but always refreshes
		// the shipment pane.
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
	
	/**
	 * Redraws menus, the status bar and the table from a ledger that is already loaded; a null
	 * ledger leaves everything as it was.
	 */
	private void displayInformationUpdateUI(Ledger lg, int new_row, boolean redisplayMessages)
	{
		if (lg == null)
			return;
		String consign_flag = lg.getField(Ledger.CONSIGN_FLAG);
		// Consign flag S disables Quick Price; this method does not enable it again for other
		// orders.
		if (consign_flag.equals("S"))
			quick_price_menu.setEnabled(false);
		
		String stat = lg.getField( Ledger.ORDER_STATUS );
		
		if (! stat.equals("I") && ! order_entry.isViewOnly())
		    shp_br_menu_item.setEnabled(true);
		else
			shp_br_menu_item.setEnabled(false);
		
		setDTSEditableMenus();

		// Job management orders, and their DTS purchase orders and shipments, keep only a fixed
		// set of menus, and the nonstock label shows the job information text fetched from the
		// host; other orders get both menus enabled again.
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
		
		// Selecting new_row before the table is loaded makes displayTableInformation take it as
		// the previous selection and restore it after the reload.
		if (new_row >=0 && new_row < table.getRowCount())
			table.selectCellAt(new_row, 0);
		
		displayTableInformation(redisplayMessages);
		updateBodyStatusBar();
	}
	
	/**
	 * Calls JOBMGMT.GET.OE.INFO with the generic index in argument 0 and true in argument 6.
	 * Argument 3 is returned as the status bar text and argument 5 becomes jobId; the arguments
	 * are read after the call even when an error was reported.
	 */
	private String getJmOrderInfo(Ledger lg)
	{
		String jmOrder;
		
		EclipseSubroutine subr = new EclipseSubroutine("JOBMGMT.GET.OE.INFO", 7);
		subr.setArg(0, lg.getField(Ledger.GENERIC_INDEX));
		subr.setArg(6, true);
		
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
		// Runs only for non-transfer orders with a selected row that has a line ID. When the
		// current generation has no items and either has no open items or an empty price branch,
		// it looks for another generation that holds the selected line, switches to it when found
		// (or to the last non-$ generation when the current one is invalid), redisplays and
		// returns false so callers skip their own redisplay.
		Ledger lg = order_entry.getLedger();
		
		// Transfers are multi-shipment in nature hence disregarding this logic for them.
		if (lg!= null && lg.getMode().equals("T"))
			return true;
		
		// Cleared while this method redisplays, so the nested call through displayInformation
		// returns here at once.
		if (!check_valid_shipment)
			return true;
		
		boolean refresh = false;
		boolean invalid_gen = false;
		
		int row = table.getSelectedRow();
		if (row < 0)
			return true; // no selected row so no line item ldid's
		
		String cur_ldid = ""; 
		
		// A row without an LDIDS entry is treated as valid.
		try {
			cur_ldid = table.getAdditionalData(LDIDS_KEY, row).toString();
		} catch (Exception ex) 
		{
			return true;
		}
		
		
		// An empty first price branch marks the current generation as invalid, which later forces
		// a switch even when no generation holds the line.
		invalid_gen = lg.getEField(Ledger.PRICE_BRANCH).toString(1, 1).isEmpty();
		
		if (lg.getEField(Ledger.ITEMS_ON_GEN).toString(1, 1).isEmpty() &&
				(lg.getEField(Ledger.OPEN_ITEMS).toString(1).isEmpty()  || invalid_gen) )
		{
			int cur_gen = order_entry.getLedgerGen().getGen();
			int num_gen = lg.getAllGensEField(Ledger.GEN_ID).dcount(1);
			
			EDynArray allOrderStatus = lg.getAllGensEField(Ledger.ORDER_STATUS);
			//check for valid shipment
			int gen = 1;
			//Added separate variable to capture the gen with a valid ORDER.STATUS, before refreshing the gen.
			//as the refresh can cause array window to open up displaying all available gens
			int newGen=-1;
			
			// Walks generations 1 to num_gen, skipping status $. newGen ends as the last non-$
			// generation visited, or as the first other generation whose items include the line,
			// where the loop stops. Example: statuses [$, A, $, B], current generation 2, line on
			// generation 4: 1 is skipped, newGen becomes 2 (current, not probed), 3 is skipped,
			// newGen becomes 4 and the line is found, so refresh is true.
			while (gen <= num_gen)
			{
				if (allOrderStatus.toString(1, gen).equals("$"))
				{
					gen++;
					continue;
				}
				newGen = gen; // Track the last index that has this status
				
				//check of find the current Ldid on newGen 
				//by setting the ledger to this Gen
				if( gen != cur_gen) 
				{
					//if so, load this
					lg.setGen(gen, false);
					
					if (lg.getEField(Ledger.ITEMS_ON_GEN).locate(cur_ldid, 1, 1, 1) > 0)
					{
						refresh = true;
						break;
					}
				}
				
				gen++;
			}
			
			// Puts the ledger back on the starting generation after probing the others, provided
			// that generation number still exists.
			EDynArray gids = new EDynArray(lg.getAllGensEField(Ledger.GEN_ID));
			if(cur_gen > 0 && cur_gen <= gids.dcount(1))
				lg.setGen(cur_gen, false);
			
			check_valid_shipment = false;
			
			// newGen stays -1 when every generation has status $, and then no switch happens.
			if (refresh || invalid_gen)
			{
				if(newGen > 0) {
					order_entry.getLedgerGen().setGenWithoutMessages(order_entry, newGen);
				}
			}
			
			// The redisplay happens whether or not a switch was made; check_valid_shipment is
			// restored afterwards so later calls check again.
			redisplayAllLineItems(true);
			check_valid_shipment = true;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only ever disables items. DTS purchase orders lose Subtotal, Pricing and Ship Branch. DTS
	 * sales orders, shipments and credits lose Consolidate, Merge, Ship Branch, Directs and
	 * Source; shipments and credits also lose Copy Order, Ship Dates, Quick Price, Subtotal,
	 * Pricing, Change Order Mode, NonStock and Direct Through Stock. Every item is null-checked
	 * because several exist only for some initial modes.
	 */
	public void setDTSEditableMenus()
	{
		Ledger lg = order_entry.getLedger();
		
		if (lg == null)
			return;
		
    	// Without the DTS.ALLOWED key the Direct Through Stock item is disabled on every order.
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
	
	/**
	 * Updates the panel's sharing indicator and removes it from the table panel once collaborative
	 * order entry is no longer active.
	 */
	private void setOrderSharingCOEImpl(boolean sharing) {
		if (coeStatusPanel == null)
			return;
		
		coeStatusPanel.setStatus(sharing);
		if (COEManager.isCOEActive() == false) {
			table_panel.remove(coeStatusPanel);
		}
	}
	
	public CollaborativeOrderEntryPanel getCOEPanel()
	{
		return coeStatusPanel;
	}
	
	/**
	 * Read by other order entry code to know whether the image column is showing data.
	 */
	public boolean isDisplayingProductImage()
	{
		return show_prd_image;
	}
	
	/**
	 * Runs the menu changes on the Swing thread through EclipseThreadWorker, so callers need not
	 * be on it.
	 */
	public void disableJMMenus()
	{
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
		// Enables the whole Edit menu first and then decides item by item; every item it disables
		// also has its nested menus disabled recursively.
		edit_menu.setEnabled(true);
		int last_edit = edit_menu.getItemCount() - 1;
		for (int idx = 0; idx <= last_edit; idx++)
		{
			JMenuItem item = edit_menu.getItem(idx);
			if (item == null)
				continue;
			
			String text = item.getText();
			// For ordinary job management orders Ship Branch, Pricing, Credit/Rebill, Ship Dates
			// and Copy Order stay enabled, except that Copy Order is disabled once the order has a
			// direct GID cross-reference. For job-management DTS purchase orders and shipments
			// only Credit/Rebill is changed, and it is disabled.
			if (!order_entry.getLedger().isJMDTSPurchaseOrder() && !order_entry.getLedger().isJMDTSShipment())
			{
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
			// The Line Item menu keeps Schedule, Comment, Label Printing and the two delivery
			// detail entries; every other item, with its submenus, is disabled.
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
	
	/**
	 * Applies one enabled state to every popup item collected in jmMenusList, on the Swing thread;
	 * orderLoaded passes true for orders that are not job management.
	 */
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
	
	/**
	 * Depth-first: each child of an EMenu is disabled and then searched in turn; plain menu items
	 * end the recursion.
	 */
	private void disableJMSubMenus(JMenuItem menuItem)
	{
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
    /**
     * Third part of the column rebuild key, alongside last_oe_view_id and last_oe_view_gen.
     */
    private boolean last_oe_view_only = false;

    /**
     * True in synopsis view: descriptions are cut down by cleanProdDesc on each load and images
     * are kept off.
     */
    private boolean synop_view = false;

    private ECheckBoxMenuItem showProductHistory;

    /**
     * Set after a line update so the selection changes caused by the following redisplay do not
     * show row actions again; displayTableInformation clears it once the table is reloaded.
     */
    private boolean stopActionDisplay = false;
    /**
     * Copies of the last update's actions and responses, minus excluded action IDs, handed to
     * ProductCutEntry; showCutLine sets both to null after the dialog closes.
     */
    private EDynArray messageCache_actions = new EDynArray();
    private EDynArray messageCache_responses = new EDynArray();

    /**
     * Last applied history-panel state. doToggleProductSalesHistory compares the check box with it
     * to tell a click on the check box, which has already flipped it, from any other call, which
     * has not.
     */
    private boolean save_history_menu;

    /**
     * Remote line additions that arrived while a cell was being edited; tableCellChanged replays
     * them once the edit ends.
     */
    private ArrayList<AddLineItemData> remoteLines = new ArrayList<AddLineItemData>();

    /** The panel to display dynamic order entry information... */
    private OEInfoBodyPanel infoPanel;

    /**
     * Makes the next updateActiveLineInfo publish the line and product even when the row has not
     * changed, as after a product is entered on the same row.
     */
    private boolean force_product_update;

    /**
     * Holds one queued remote addition: product, quantity, unit of measure and source.
     */
    private class AddLineItemData {
        private String pn;
        private int qty;
        private String um;
        private String source;

        public AddLineItemData(String pn, int qty, String um, String source) {
            this.pn = pn;
            this.qty = qty;
            this.um = um;
            this.source = source;
        }

        public String getProduct() { return pn; }
        public int getQuantity() { return qty; }
        public String getUnitOfMeasure() { return um; }
        public String getSource() { return source; }
    }

    /** Display the table information. */
    private void displayTableInformation(boolean redisplayMessages) {
        // Reloads rows, rebuilding columns only when needed, then restores a sensible selection,
        // shows the row's actions if asked, publishes the active line and refreshes sales history
        // and the info panel.
        boolean add_hist_panel;
        int current_gen;
        String view_id;

        // Remember row and columns, if possible...
        int selected_row = table.getSelectedRow();
        // Out-of-range selections are clamped to row 0 and column 0 so the restore step below
        // always starts from a valid cell.
        if (selected_row < 0 || selected_row >= table.getRowCount())
            selected_row = 0;
        int prev_selected_row = selected_row;

        int selected_col = table.getSelectedColumn();
        if (selected_col < 0)
            selected_col = 0;
        int prev_selected_col = selected_col;

        // Create the table columns...
        LedgerGen ledger_gen = order_entry.getLedgerGen();
        current_gen = ledger_gen.getGen();
        view_id = ledger_gen.getOEView().getID();
        // Columns are rebuilt only when the view, the generation or the view-only state changed;
        // otherwise the existing editors, renderers and widths are kept.
        if (last_oe_view_id == null || !last_oe_view_id.equals(view_id) || last_oe_view_gen != current_gen
                || last_oe_view_only != order_entry.isViewOnly()) {
            last_oe_view_gen = current_gen;
            last_oe_view_id = view_id;
            last_oe_view_only = order_entry.isViewOnly();
            table.setColumns(getTableColumns());
        }

        // Get the data and set it in the table...
        try {
            EDynArray line_item_data = ledger_gen.getLineItemData();
            if (synop_view)
                cleanProdDesc(line_item_data);

            // Additional data is set in the same call as the rows so each row's actions, line ID
            // and flags stay aligned with it.
            Object keys[] = getTableAdditionalKeys();
            Object addl[] = getTableAdditionalData(ledger_gen);
            table.setData(line_item_data, false, keys, addl);

            // Highlighting calls the host on every load, so it runs only after the rows are in
            // place.
            highlightGenerationItems();
        }
        catch (Exception e) {
            String msg = "Unable to load line item information.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        Ledger ledger = order_entry.getLedger();
        // The sales history panel applies to mode P orders only.
        add_hist_panel = (ledger.getMode().equals("P") && showProductHistory.isSelected());

        // Add the table to the panel...
        if (table_panel.getParent() == null)
            add(table_panel);

        // The history grid and the COE panel are only ever added here; doToggleProductSalesHistory
        // and the COE methods remove them.
        if (add_hist_panel && product_sales_history.getParent() == null) {
            table_panel.add(product_sales_history, BorderLayout.SOUTH);

        }
        else if (COEManager.isCOEActive() && order_entry.getLedger() != null
                && order_entry.getLedger().getMode().equals("S")) {
            coeStatusPanel.setOrder(order_entry);
            table_panel.add(coeStatusPanel, BorderLayout.SOUTH);
        }

        // Put focus on the table and update the active line item...
        table.requestFocus();

        // An initial line ID takes priority over an initial product. Both are cleared once used so
        // later redisplays keep the user's own selection.
        String initLDID = getInitLDID();
        if (initLDID != null && !initLDID.equals("")) {
            for (int row = 0; row < table.getRowCount(); row++) {
                String ldid = getLdidForRow(row);
                if (initLDID.equals(ldid)) {
                    table.selectCellAt(row, 0);
                    break;
                }
            }
            setInitLDID(null);
            setInitProdID(null);
        }
        else if (getInitProdID() != null && !getInitProdID().equals("")) {
            // With several rows holding the initial product the first match is chosen; with none,
            // row 0.
            int row = 0;

            EDynArray ids = new EDynArray();
            EDynArray list = new EDynArray();
            int prod_ct = findProductIDInTable(ids, list, getInitProdID());
            if (prod_ct > 0)
                row = ids.toInt(1, 1);
            setInitLDID(null);
            setInitProdID(null);

            table.selectCellAt(row, 0);
        }
        else {
            // Otherwise the previous cell is restored, using column 0 if the new view has fewer
            // columns, or the last row if the old row no longer exists. Example: previous cell
            // (7,4) on a table of 5 rows and 3 columns gives column 0, and since row 7 is gone,
            // cell (4,0).
            int sel_col = prev_selected_col;
            if (sel_col >= table.getColumnCount())
                sel_col = 0;
            if (sel_col >= 0 && prev_selected_row < table.getRowCount() && table.getRowCount() > 0
                    && table.getColumnCount() > 0) {

                // Selecting the same cell again is skipped so no selection events fire for no
                // change.
                if (table.getSelectedRow() != prev_selected_row || table.getSelectedColumn() != sel_col)
                    table.selectCellAt(prev_selected_row, sel_col);
            }
            else if (table.getRowCount() - 1 >= 0 && sel_col >= 0 && table.getColumnCount() > 0
                    && (table.getSelectedRow() != table.getRowCount() - 1 || table.getSelectedColumn() != sel_col))

                table.selectCellAt(table.getRowCount() - 1, sel_col);
        }

        stopActionDisplay = false;

        // Remember to display the bottom messages...
        if (redisplayMessages) {
            // Shows the selected row's stored actions with additional data built from its flags,
            // then writes the duty and schedule flags the actions may have changed back into the
            // row.
            EDynArray acts = table.getAdditionalData(ADDITIONAL_KEY, table.getSelectedRow()).raise(1);
            EDynArray act_addl = getActionAddlData(table.getSelectedRow());
            displayActions(act_addl, acts);
            parseActionAddlData(table.getSelectedRow(), act_addl);
        }

        updateActiveLineInfo();
        // See if we need to scroll...
        scrollTableToSelectedCell();

        // Refresh listeners of interesting changes...
        table.refreshReportingDiscoveryListeners();

        // Uses the row selected before the reload, clamped to 0.
        refreshOneProductSalesHistory(selected_row);
        product_sales_history.setStockBranch(ledger.getField(Ledger.STOCK_BRANCH));

        // Load the info panel also...
        infoPanel.loadPanelContent(OEDynamicFieldsPanel.PanelIds.PRODUCT.getId(), false, false, true);
    }

    /**
     * Sets the sessions to be remote
     * 
     * @param enabled
     *            - boolean flag to set session remote
     */
    protected void setRemoteCOESession(boolean enabled) {
        // Does nothing while collaborative order entry is active, because initalizeCOE manages the
        // panel then. Enabling creates the panel once with the same sharing flags initalizeCOE
        // uses and attaches the order; disabling detaches the order and removes the panel.
        if (COEManager.isCOEActive()) {
            return;
        }
        if (enabled) {
            if (coeStatusPanel == null) {
                order_entry.setSharePricingWithCOE(Tools.uniBoolean(TTYData.getField(16)));
                order_entry.setShareAvailabilityWithCOE(!Tools.uniBoolean(TTYData.getField(17)));
                coeStatusPanel = CollaborativeOrderEntryPanel.createInstance();
            }
            coeStatusPanel.setOrder(order_entry);
            table_panel.add(coeStatusPanel, BorderLayout.SOUTH);
        }
        else {
            if (coeStatusPanel == null) {
                return;
            }
            coeStatusPanel.setOrder(null);
            table_panel.remove(coeStatusPanel);
        }
    }

    /** Show or hide the product sales history panel... */
    private void doToggleProductSalesHistory() {
        // Shows or hides the grid to match the check box and saves the choice in the Show Product
        // Sales History screen setting as 1 or empty.
        boolean do_show;

        // The check box flips itself when clicked; if its state still equals the saved one, the
        // call came from elsewhere and the flip is done here.
        if (save_history_menu == showProductHistory.isSelected())
            showProductHistory.setSelected(!save_history_menu);

        do_show = showProductHistory.isSelected();
        if (do_show) {
            if (product_sales_history.getParent() == null) {

                table_panel.add(product_sales_history, BorderLayout.SOUTH);
                updateUI();
            }
            // Loads data for the current row as soon as the grid appears.
            refreshOneProductSalesHistory(table.getSelectedRow());

        }
        else {
            if (product_sales_history.getParent() != null) {

                table_panel.remove(product_sales_history);
                updateUI();
            }
        }

        save_history_menu = do_show;
        order_entry.setScreenSetting("Show Product Sales History", do_show ? "1" : "");
    }

    /** Set the active line items info. */
    private void updateActiveLineInfo() {

        // Publishes LINE_ITEM_ID and PRODUCT_ID when the selected row changes, except when both
        // the new line ID is empty and no row was active before; force_product_update makes it
        // publish regardless. Product IDs C, S and empty are not published as products. Afterwards
        // the cut icon is shown for cuttable lines and for cut charge, reel or stack lines that
        // point to a parent.
        String line_item = getSelectedLineItemID();
        int row = table.getSelectedRow();
        if ((!line_item.equals("") || last_active_row >= 0) && row != last_active_row || force_product_update) {
            order_entry.setActiveID("LINE_ITEM_ID", line_item);

            // Update the active product id also...
            String row_pn = getSelectedProductID();
            if (row_pn != null && !row_pn.equals("C") && !row_pn.equals("S") && !row_pn.equals(""))
                order_entry.setActiveID("PRODUCT_ID", row_pn);
            last_active_row = row;
            force_product_update = false;
        }

        if (isLineCuttable(row)) {
            String tooltip = "The selected product is cuttable. " + "Click to activate Product Cut Entry";
            status_bar.setCuttable(true, tooltip);
        }
        else if (parentLdid4CutChargeReel(row) > 0) {
            String tooltip = "The selected product is a Cut Charge, Reel Option or Stack Option. "
                    + "Click to activate Product Cut Entry";
            status_bar.setCuttable(true, tooltip);
        }
        else
            status_bar.setCuttable(false, "");
    }

    /** Scroll the table to the selected cell. */
    private void scrollTableToSelectedCell() {
        // Runs directly when already on the Swing thread and is queued onto it otherwise; an
        // out-of-range column falls back to 0 and with no selected row nothing scrolls.
        Runnable r = new Runnable() {
            public void run() {
                int focusRow = table.getSelectedRow();
                int focusColumn = table.getSelectedColumn();
                if (focusColumn < 0 || focusColumn >= table.getColumnCount())
                    focusColumn = 0;

                if (focusRow >= 0)
                    table.scrollRectToVisible(table.getCellRect(focusRow, focusColumn, true));
            }
        };

        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);

    }

    /** Get the additional keys for the table. */
    private Object[] getTableAdditionalKeys() {
        // The order must match getTableAdditionalData and the keys used in clearAllData.
        return new Object[] { ADDITIONAL_KEY, LDIDS_KEY, FLAGS_KEY };
    }

    /** Get the additional data for the table. */
    private Object[] getTableAdditionalData(LedgerGen ledger_gen) {
        // Each entry starts as an empty string, so every key exists even without generation data.
        // Line IDs are raised one level before they are stored, and image data in the flags is
        // blanked unless images are shown.
        Object addl [] = {"", "", ""};

        if (ledger_gen != null && ledger_gen.getLineItemAddl() != null) {
            addl[0] = ledger_gen.getLineItemAddl();
        }

        if (ledger_gen != null && ledger_gen.getLDIDs() != null) {
            addl[1] = Tools.raise(ledger_gen.getLDIDs());

        }

        if (ledger_gen != null && ledger_gen.getLineItemFlags() != null) {
            EDynArray line_item_flags = ledger_gen.getLineItemFlags();
            if (!show_prd_image)
                cleanProdImage(line_item_flags);
            addl[2] = line_item_flags;
        }

        return addl;
    }

    /**
     * This method is called by the table when a cell value is changed.
     */
    public void tableCellChanged(int row, int col) {
        // Queued remote additions are copied out first because doAddRemoteLineItem can queue again
        // if a new edit has started. Without queued lines, the COE manager is told the selected
        // line changed; failures there are only logged.
        if (remoteLines.size() > 0) {
            ArrayList<AddLineItemData> tempData = new ArrayList<AddLineItemData>();
            for (AddLineItemData data : remoteLines) {
                tempData.add(data);
            }
            remoteLines.clear();
            for (AddLineItemData data : tempData) {
                doAddRemoteLineItem(data.getProduct(), data.getQuantity(), data.getUnitOfMeasure(), data.getSource(),
                        false);
            }
        }
        else {
            // Show the updates on other listeners
            try {
                String ldid = getSelectedLineItemID();
                COEManager.getInstance().changeRowsInOrderEntry(order_entry.getLedger().getID(), ldid);
            }
            catch (Exception ex) {
                LOGGER.warn("Unable to change rows in COE!", ex);
            }
        }
    }

    /**
     * This method is called by the table when attempting to verify if an editable cell can be changed
     * 
     * @return true if the cell can be changed
     */
    public boolean verifyEditability(int row, int col) {
        // Also updates the Related Items and Transfer labels from flag values 2 and 9 of the row,
        // since the table calls this every time a cell is about to be edited. The rules that
        // follow return false as soon as one of them blocks the cell.
        String ldid = getSelectedLineItemID();
        if (ldid != null && !ldid.equals("")) {
            if (order_entry.getLedgerGen() != null && status_bar != null) {
                EDynArray lineItemFlags = order_entry.getLedgerGen().getLineItemFlags();
                if (lineItemFlags.toBoolean(row + 1, 2))
                    status_bar.enableRelatedProdsLabel(true);
                else
                    status_bar.enableRelatedProdsLabel(false);

                if (!lineItemFlags.toString(row + 1, 9).isEmpty())
                    status_bar.enableTransferLabel(true);
                else
                    status_bar.enableTransferLabel(false);
            }
            else {
                status_bar.enableRelatedProdsLabel(false);
                status_bar.enableTransferLabel(false);
            }
        }
        else {
            status_bar.enableRelatedProdsLabel(false);
            status_bar.enableTransferLabel(false);
        }

        // Other columns need a product and a quantity first, and a quantity of * blocks the whole
        // row.
        if (col > 1 && table.getIDValueAt(row, 1).equals(""))
            return false;

        if (col > 0 && table.getIDValueAt(row, 0).equals(""))
            return false;

        if (table.getIDValueAt(row, 0).equals("*"))
            return false;

        // A quantity may be typed on a productless row only on the first row or when the row above
        // has a product, so blank rows cannot be stacked. Example: rows 3 and 4 both without a
        // product, so row 4's quantity is refused.
        if (col == 0) {
            if (table.getIDValueAt(row, 1).equals("") && row > 0 && table.getIDValueAt(row - 1, 1).equals(""))
                return false;
        }

        // Disable editing fields on line items based on the Ledger(order) mode...
        if (order_entry.getLedger() != null) {
            // disallow editing of any field if it is a job management ledger
            // exception being label qty
            if (order_entry.getLedger().isJobMgmt()
                    && !table.getColumnName(col).equalsIgnoreCase("Label Qty")) {
                return false;
            }

            if (!(col == 0 || col == 1)) { // Columns other than quantity and product
                // A column whose name ends in MTR is editable only when flag value 10 of the row
                // is 1.
                if (table.getColumnName(col).endsWith("MTR")) { // Cut field?
                    LedgerGen ledger_gen = order_entry.getLedgerGen();
                    EDynArray li_flags = ledger_gen.getLineItemFlags();
                    if (li_flags.toString(row + 1, 10).equals("1"))
                        return true;
                    else
                        return false;
                }
            }

            else { // Editing product or quantity field...
                // A default quantity key below 1 locks both quantity and product; a key of 1 locks
                // them unless the product status in flag value 1 is 1 or empty. Keys of 2 and
                // above lock nothing here.
                int qty_key = Tools.uniInt(order_entry.getLedger().getDefaultQuantityKey());
                LedgerGen ledger_gen = order_entry.getLedgerGen();
                EDynArray li_flags = ledger_gen.getLineItemFlags();
                String prd_stat = li_flags.toString(row + 1, 1);

                if (qty_key < 1)
                    return false;

                else if (qty_key < 2 && !prd_stat.equals("1") && !prd_stat.equals(""))
                    return false;
            }
        }

        // Cuttable lines never allow Qty/Unit or description edits, and on transfers their Ship
        // Qty and Recv Qty are locked as well.
        if (isLineCuttable(row)) { // cutable line item?
            String colName = table.getColumnName(col);
            if (colName.equals("Qty/Unit") || colName.equals("Product Description")) { // Always disallow
                return false;
            }
            if (order_entry.getLedger() != null) {
                String mode = order_entry.getLedger().getMode();
                if (mode.equals("T") && (colName.equals("Ship Qty") || colName.equals("Recv Qty")))
                    return false;
            }
        }

        // Don't allow the product of the restocking fee line to be edited
        // unless that line is being deleted...
        if (order_entry.getLedger().getMode().equals("S") && col == 1 && !rstkPn.isEmpty()
                && !table.getIDValueAt(row, 1).isEmpty() && table.getIDValueAt(row, 1).equals(rstkPn)
                && !deleteRstkFeeLine) {
            return false;
        }
        return true;
    }

    /** Called when the quantity field is edited. */
    public void updateQuantityField(int row, String new_id) {
        // Sends update type 2, the one type for which a yes to CHECK.BR.CUTTABLE opens the cut
        // screen after the update. The quantity is read again from the table cell.
        doUpdateQuantity(row, 2);
    }

    /** Called when the product field is edited. */
    private void updateProductField(int row) {
        // Forces the next active-line update so the new product ID is published even on the same
        // row. After a new sales order gains several lines at once, related items are set to ship
        // together; the multiple-lines flag is cleared either way. When the second value of the
        // cut control record is true, the cut screen opens for a cuttable line.
        force_product_update = true;
        doUpdateProduct(row, 3);

        if (order_entry.getLedger().isNewItem() && order_entry.getLedger().getMode().equals("S")
                && order_entry.isMultipleLinesAdded()) {
            order_entry.shipRelatedItemsTogether();
        }
        order_entry.setMultipleLinesAdded(false);

        boolean open_cut_control = cutControl.toBoolean(2);
        if (!open_cut_control)
            return;

        // Open the cut entry screen for the line...
        showCutLine(row, false);
    }

    /** Edit a cut line item. */
    protected void showCutLine(int row, boolean updPrd) {
        // Opens cut entry for a cuttable row without forcing it.
        showCutLine(row, updPrd, false);
    }

    /** Edit a cut line item. */
    protected void showCutLine(int row, boolean updPrd, boolean force_cut_screen) {
        // force_cut_screen opens the screen even when the row's cuttable flag is off, as after a
        // yes to CHECK.BR.CUTTABLE during a quantity update.
        String cutLdid;

        if (isLineCuttable(row) || force_cut_screen) {

            cutLdid = getLdidForRow(row);
            showCutLine(row, cutLdid, updPrd, false);

        }
    }

    /** Edit a cuttable line item. */
    protected void showCutLine(int row) {
        // Entry point from the Cut Product Entry menu and the status bar cut icon. A cuttable line
        // with no cut number yet may first ask whether to cut; No writes cut field 13 as empty and
        // clears flag values 7 and 12 so the line stops counting as cuttable. A cut charge, reel
        // or stack line opens its parent line's cut entry instead.
        int parentLdid = parentLdid4CutChargeReel(row);
        boolean displayCutEntry = false;
        boolean updNewCut = false;
        String cutLdid = "";
        if (isLineCuttable(row)) {
            cutLdid = getLdidForRow(row);
            displayCutEntry = true;

            // Decide to update the cut in the line item order
            Ledger ledger = order_entry.getLedger();
            LedgerDetail ledDet = LedgerDetail.readLedgerDetail(ledger.getID(), cutLdid);

            if (ledDet.getEField(LedgerDetail.CUT_NUM, 1).toString().isEmpty()) {
                boolean prmtCut = false;
                Object o = table.getAdditionalData(FLAGS_KEY, row);
                if (o != null) {
                    prmtCut = new EDynArray(o).toBoolean(1, 12);
                }
                // Flag value 12 asks for confirmation before a new cut is made.
                if (prmtCut) {
                    String prompt = PromptsManager.getPrompt("%380");
                    int ans = EclipseOptionPane.showConfirmDialog("cutProduct", order_entry, prompt,
                            "Order Entry", EclipseOptionPane.YES_NO_OPTION);
                    if (ans == EclipseOptionPane.NO_OPTION) {
                        // Update the order with the cut information.
                        ProductCutEntry pce = new ProductCutEntry(order_entry.getLedgerGen(), cutLdid);
                        if (pce.updateField("13", row, "", cutLdid, parent_content_pane)) { 
                            // Update the Table...
                            EDynArray flags = new EDynArray(o);
                            flags.set(1, 7, "");
                            flags.set(1, 12, "");
                            table.setAdditionalData(FLAGS_KEY, flags, row);
                            status_bar.setCuttable(false);
                        }
                        return;
                    }
                }
                // No cut exists yet, so the dialog is told to create one.
                updNewCut = true;
            }
        }
        else if (parentLdid > 0) {
            cutLdid = String.valueOf(parentLdid);
            displayCutEntry = true;
        }

        if (displayCutEntry)
            showCutLine(row, cutLdid, false, updNewCut);
    }

    /** Edit a licensed product line item. */
    protected void showLicenseLine(int row) {
        // Sales orders only. Opens the license check for licensed products when the ordered
        // quantity times the ledger's quantity sign is positive. Example: quantity 5 with sign -1
        // gives -5 and no dialog.
        if (!order_entry.getLedger().getMode().equals("S")) {
            return;
        }

        String pn = getSelectedProductID();
        Product product = new Product(pn);
        if (Tools.uniBoolean(product.getField(Product.LICENSE_FLAG))) {
            String ldid = getLdidForRow(row);
            Ledger ledger = order_entry.getLedger();
            LedgerDetail ledgerDetail = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
            if (Tools.uniInt(ledgerDetail.getField(LedgerDetail.QTY_ORDERED)) * ledger.getQSign() > 0) {
                EDynArray ld = ledgerDetail.getLDArray();
                EDynArray licenseFields = new EDynArray(product.getField(Product.LICENSE_FIELDS)).raise(1);
                SOELicenseItemCheck licenseCheck = new SOELicenseItemCheck(ledger, ldid, ld, licenseFields,
                        order_entry.getLedger().isViewOnly(), true);
                EclipseWindowController.showDialog(order_entry, licenseCheck, true, true);
            }
        }
    }

    /** Edit a cuttable line item. */
    protected void showCutLine(int row, String cutLdid, boolean updPrd, boolean updNewCut) {

        // The cached messages from the last update are passed so the cut screen can use them; open
        // messages are closed first. Line items are redisplayed only when the dialog reports a
        // change, and the cache is then dropped so it is not reused.
        EDynArray cachedMessages[] = {messageCache_actions, messageCache_responses};
        order_entry.closeAllMessages();

        ProductCutEntry pce = new ProductCutEntry(order_entry.getLedgerGen(), cutLdid, false, updPrd, cachedMessages,
                row, updNewCut);
        EclipseWindowController.showDialog(order_entry, pce, true, true);

        if (pce.getChanged())
            redisplayAllLineItems(true);

        messageCache_actions = null;
        messageCache_responses = null;
    }

    /** See if a line item is cuttable. */
    protected boolean isLineCuttable(int row) {
        // Flag value 7 of the row; false when the row has no flags.
        Object o = table.getAdditionalData(FLAGS_KEY, row);
        if (o != null) {
            return new EDynArray(o).toBoolean(1, 7);
        }
        return false;
    }

    /** See if a row is a license SKU product. */
    protected boolean isLineLicensable(int row) {
        // Every line is treated as licensable...
        return true;
    }

    /** If this is a cut charge or reel or stacked option, return its parent reference, otherwise return 0. */
    protected int parentLdid4CutChargeReel(int row) {
        // Reads flag value 11 as an integer, so an empty value gives 0, meaning no parent.
        Object o = table.getAdditionalData(FLAGS_KEY, row);
        if (o != null) {
            return new EDynArray(o).toInt(1, 11);
        }
        return 0;
    }

  /**
   * The check state feeds getActionAddlData for every line; actionPerformed keeps the two auto
   * menus from being checked together.
   */
  private ECheckBoxMenuItem auto_schedule_menu;
  private ECheckBoxMenuItem auto_sourcing_menu;
  /**
   * Validation of the product description column, captured when its editor is built in
   * getColumnEditor; checkPDW and doUpdateProduct read its PDW and customer-part state, so a table
   * without that column leaves it unset.
   */
  private OrderEntryProductValidation curr_val;
  /**
   * Background history loading: load_history_data_for_row holds the newest requested row, -1 when
   * none, and collecting_history_data says a worker is running. Both are changed under collectLock
   * so one worker serves a burst of requests.
   */
  private boolean collecting_history_data = false;
  private Object collectLock = new Object();
  private volatile int load_history_data_for_row = -1;

  /**
   * Line IDs set and read by other order entry code; nothing in this class changes them.
   */
  private EDynArray overriddenLdids;

  protected EDynArray getCPOTransfers(int row) {
    // Flag value 9 of the row, the same value verifyEditability uses to show the Transfer label.
    Object o = table.getAdditionalData(FLAGS_KEY, row);
    if (o != null)
      return new EDynArray(o).get(1, 9);
    return new EDynArray();
  }

  /**
   * Copies the actions and responses, then removes each excluded action ID from the actions and
   * its response pair from both response attributes, so the cut screen sees only the other
   * messages.
   */
  private void setMessageCache(EDynArray actions, EDynArray responses, String... action_id_exceptions) {
    // Cache the actions and responses, leaving out the given action ids.
    messageCache_actions = new EDynArray(actions);
    messageCache_responses = new EDynArray(responses);

    if (action_id_exceptions != null) {
      for (int ct = 0; ct < action_id_exceptions.length; ct++) {
        String action_id = action_id_exceptions[ct];
        FieldKey pos = messageCache_actions.findString(action_id);
        if (pos != null)
          messageCache_actions.delete(pos.am_pos);
        int int_pos = 0;
        if ((int_pos = messageCache_responses.locate(action_id, 1, 1)) > 0) {
          messageCache_responses.delete(1, int_pos);
          messageCache_responses.delete(2, int_pos);
        }
      }
    }
  }

  private boolean checkPDW(String pn, int row)
  {
    // Returns false only when a PDW nonstock entry was offered and cancelled, which makes
    // doUpdateProduct clear the row. The PDW flow runs only when the PDW tab was used and the
    // entered product is one of the records the user selected; otherwise it returns true at once.
    try
    {
      boolean val_mode           = curr_val.getPDWTabIndicator();
      boolean userSelectedProduct = false;
      EDynArray record_ids       = curr_val.getAllRecordIds();
      if (record_ids != null && record_ids.dcount(1) > 0)
      {
        userSelectedProduct = (record_ids.locate(pn, 1, 0) > 0);
      }
      if (!val_mode || !userSelectedProduct)
      {
        return true;
      }

      EclipseSubroutine subr = new EclipseSubroutine("PDW.GET.PRD.ID", 3);
      subr.setArg(0, pn);
      subr.call();

      String pdw_pn = subr.getArg(0);
      String test = subr.getArg(1);

      // A non-empty second argument replaces the row's product, shows a prompt and skips the
      // nonstock entry.
      if (!test.equals(""))
      {
        String prompt = PromptsManager.getPrompt("%52");
        EclipseOptionPane.showMessageDialog("f1", order_entry, prompt);
        table.setIDValueAt(test, row, 1, false);
        curr_val.clearPDWTabIndicator();
        return true;
      }

      // Find the nonstock definition based on PDW config...
      if (!pdw_pn.startsWith("IDW"))
      {
        // The IDW prefix is added when missing. Example: 123 becomes IDW123, while IDW123 stays as
        // it is.
        pdw_pn = "IDW" + pdw_pn;
      }
      String ldid = getLdidForRow( row );
      OENonstockEntry nonstock = new OENonstockEntry(order_entry.getLedger(), pdw_pn, ldid);
      String result = EclipseWindowController.showDialog(order_entry, nonstock, true);

      // If a nonstock entry was returned, put it on the row
      if ((result != null) && (!result.equals("")))
      {
        // Result values 1 and 2 are the product ID and description; the row also takes the new
        // line ID from the entry screen.
        EDynArray nonStockResult = new EDynArray(result);
        String productID     = nonStockResult.get(1).toString();
        String productDesc   = nonStockResult.get(2).toString();
        ldid                 = nonstock.getLDID();

        table.setIDValueAt(productID, row, 1, false);
        table.setDisplayValueAt(productDesc, row, 1, false);
        table.setAdditionalData(LDIDS_KEY, ldid, row);

        curr_val.clearPDWTabIndicator();
        // Asks for a full redisplay after the next line update.
        order_entry.setRedisplayAllLineItemFlag(true);
        return true;
      } else
      {
        // Clear the product ID...
        table.setIDValueAt("", row, 1, false);
        return false;
      }
    } catch (SessionException exc)
    {
      // A host error is shown and logged and then treated as a pass so entry can continue.
      String msg = "Error encountered while calling PDW.GET.PRD.ID.";
      String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, exc);
      LOGGER.error(msg, exc, addlInfo);
      return true;
    }

  }

  /**
   * Call to set value to input field of eclipsetable
   */
  public void updateInputField(int row, String new_value, int col, boolean help, boolean changed, String oldValue)
  {
    // Update type 1, with the new value, the 1-based column, the help flag, the changed flag and
    // the old value packed by doUpdateInput.
    doUpdateInput(row, 1, new_value, col, help, changed, oldValue);
  }

  /**
   * Returns the internal variables block for the current line item
   * as pointed to by body panel.
   */
  public OEVars getOEVars(int row)
  {
    // Builds the vars block the OE subroutines take as argument 0: order ID, current generation,
    // the row's line ID (empty marks a new item), mode, quantity sign, new-order and view-only
    // state and the ledger's log.
    LedgerGen ledger_gen = order_entry.getLedgerGen();
    Ledger ledger = ledger_gen.getLedger();
    OEVars vars = new OEVars();
    String ldid = table.getAdditionalData(LDIDS_KEY, row).toString();

    vars.set(OEVars.OID, ledger.getID());
    vars.set(OEVars.GEN, ledger.getGen());
    vars.set(OEVars.LDID, ldid);
    vars.set(OEVars.MODE, ledger.getMode());
    vars.set(OEVars.QSIGN, ledger.getQSign());
    vars.set(OEVars.NEW_ORDER, ledger.isNewItem());
    vars.set(OEVars.NEW_ITEM, ldid.equals(""));
    vars.set(OEVars.POST_ENTRY, false);
    vars.set(OEVars.VIEW_ONLY, ledger.isViewOnly());
    vars.set(OEVars.LOG_MV, ledger.getLogMV());

    return vars;
  }

  /**
   * Sets the internal ledger related vars from the specified vars.
   */
  public void setOEVars(OEVars vars)
  {
    // Only the log returned by the host is copied back to the ledger; the other fields in the vars
    // are not applied here.
    order_entry.getLedger().addLogMV(vars.get(OEVars.LOG_MV));
  }


  /**
   * Cleans the product descriptions returned in po.entry.select() to include
   * only the description and not the details flag.
   * @param data the dynamic array containing the po.entry.select() data
   */
  protected void cleanProdDesc(EDynArray data)
  {
    // Rows are 1-based attributes; value 2, subvalue 2 of each row is cut at the first AT_SSVM
    // mark, keeping only the text before it.
    int row;
    int rowCount = data.dcount();

    for (row = 1; row <= rowCount; row++)
    {
      // Keep only the text before the first subvalue mark in descs.
      data.set(row, 2, 2, Tools.field(data.toString(row, 2, 2), EDynArray.AT_SSVM, 1));
    }
  }


  /**
   * Cleans the product images returned in po.entry.select() by simply
   * stripping off the imgs from the dyn array
   * @param data the dynamic array containing the po.entry.select() data
   */
  protected void cleanProdImage(EDynArray data)
  {
    // Blanks attribute 13 of each flags row, removing the image data.
    int row;

    int rowCount = data.dcount();
    for (row = 1; row <= rowCount; row++)
    {
      data.set(row, 13, "");
    }
  }


  /**
   * Checks to see if the user is in an acceptable state to navigate off of
   * this panel.
   * @return true if user can navigate from panel, false if tab
   *         selection must be denied.
   */
  @Override
  public boolean isLeavingTabAllowedImpl()
  {
    // With no ledger, leaving is refused. A view-only order may leave at once; an editable one
    // must close successfully through closeBody. On success the TRIGGERS actions will run again
    // for the next order, the tooltip delay goes back to 4000 ms and the active row resets.
    boolean return_value = false;


    if (order_entry.getLedger() != null)
    {
      // If the user is in view only mode that doesn't need to be saved then return true.
      if (order_entry.getLedger().isViewOnly() == true)
      {
        return_value = true;
      }
      else
      {
        // Otherwise try to close the order and return that status to the caller.
        return_value = order_entry.closeBody(false, false);
      }
    }


    if (return_value == true)
    {
      displayOEPrompt = true;
    }
    if (return_value == true)
    {
      // Restore the tooltip dismiss delay
      ToolTipManager.sharedInstance().setDismissDelay(4000);
      last_active_row = -1;
    }


    return return_value;
  }


  /**
   * Delegates the rule based required field check to the order entry.
   */
  @Override
  protected boolean checkRequiredFieldsByRule()
  {
    // The order entry window applies the rules using this panel.
    return order_entry.checkRequiredFieldsByRule(this);
  }


  /**
   * Redisplays the information when the state changes.
   */
  public void stateChanged(ChangeEvent e)
  {
    // Reloads line data, because check_lines is true.
    displayInformation(true);
  }

// ------------------- ListSelectionListener Implementation ----------------------//
  /**
   * Method forms the ListSelectionListener implementation that captures row selection
   * events and updates the information panel accordingly.
   */
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Nothing to do while action display is stopped.
    if (stopActionDisplay)
      return;

    // Ignores events while action display is stopped, on an empty table, for multi-row selections,
    // for a repeat of the same row and for out-of-range rows.
    if (table.getRowCount() <= 0)
      return;

    // Get required component handles
    int row     = table.getSelectedRow();
    int col     = table.getSelectedColumn();
    int row_ct  = table.getSelectedRowCount();

    if (row_ct > 1 || row == last_selected_row) {
      return;
    }
    if (row < 0 || row >= table.getRowCount())
    {
      return;
    }
    // Remembered before any further work so nested selection events for this row return early.
    last_selected_row = row;

    updateActiveLineInfo();

    // If the selected row has no ldid, move the selection back to the first column
    if(getLdidForRow(row).equals("") && col != 0) {
      // Use a timer so that the selection happens after the pending events on the EDT.
      Timer t = new Timer(50, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          table.selectCellAt(row,0);
        }
      });
      // For a row without a line ID the selection moves to column 0 through a one-shot 50 ms
      // timer, so it lands after events already queued.
      t.setRepeats(false);
      t.start();
    }

    refreshOneProductSalesHistory(row);

    // Showing the row's actions and writing back their flags is submitted to the order entry's
    // task manager instead of running inline.
    EDynArray lowActions = table.getAdditionalData(ADDITIONAL_KEY, row);
    if (lowActions != null)
    {
      // Retrieve actions for the selected row
      final EDynArray actions = table.getAdditionalData(ADDITIONAL_KEY, row).raise(1);
      if (actions == null)
        return;

      // Create a runnable to perform this processing
      Runnable r = new Runnable()
      {
        @Override
        public void run()
        {
          // Perform for each line item selection
          EDynArray addl_data = getActionAddlData(row);
          displayActions(addl_data, actions);
          parseActionAddlData(row, addl_data);
        }
      };
      order_entry.getTaskManager().submitTask(r);
    }

    // The info panel and the reminders tab follow the newly selected line.
    infoPanel.loadPanelContent(OEDynamicFieldsPanel.PanelIds.PRODUCT.getId(), false, false, true);

    // Select the line item in the reminders tab
    infoPanel.selectReminderFor(getSelectedLineItemID());
  }


  /**
   * Coalesces requests: the newest row is stored under the lock and a worker starts only if none
   * is running. The worker loops while a row is pending, shows the loading state once per burst,
   * calls JAVA.PO.GET.LINE.SLS.HIST and drops results when a newer row was asked for during the
   * call. Example: rows 3, 4 and 5 clicked quickly; the worker fetches 3, sees 5 pending, drops
   * 3's data and fetches 5.
   */
  private void refreshOneProductSalesHistory(final int row) {
    // Retrieve history information for the selected line item
    if (!showProductHistory.isSelected())
      return;

    Runnable r = new Runnable() {
      @Override
      public void run() {

        try {
          // This will make the grid display data loading the first time through
          boolean isShowingData = true;
          while (load_history_data_for_row > -1) {
            if (isShowingData) {
              product_sales_history.setDataLoading();
              isShowingData = false;
            }

            int row;
            String ldid = "";
            synchronized (collectLock) {
              // Taking the row and resetting the request under the lock means a request made after
              // this point starts another pass.
              row = load_history_data_for_row;
              load_history_data_for_row = -1;
            }

            Ledger ledger;
            try {
              ledger = order_entry.getLedger();
              ldid = table.getAdditionalData(LDIDS_KEY, row).toString();
            } catch (Exception ex) {
              // A row that has vanished stops the worker with an empty grid; the finally block
              // still clears the running flag.
              product_sales_history.updateHistoryTable(new EDynArray());
              return;
            }
            // Rows without a line ID show an empty grid and go on to any pending row.
            if (ldid.equals("")) {
              product_sales_history.updateHistoryTable(new EDynArray());
              continue;
            }

            // Retrieve sales history information from host
            OESubroutine subr;
            try {
              subr = new OESubroutine(ledger, "JAVA.PO.GET.LINE.SLS.HIST", 4, false);
              subr.setArg(0, ledger.getID());
              subr.setArg(1, ledger.getGen());
              subr.setArg(2, ldid);
              subr.call();

              // Check if it was determined that this data is no longer of use before processing it.
              if (load_history_data_for_row > -1)
                continue;

              // Reached only when no newer row was requested during the call, so these results
              // still match the selection.
              isShowingData = true;

              // Update the table with results of call to backend.
              EDynArray line_data = new EDynArray(subr.getArg(3));
              product_sales_history.updateHistoryTable(line_data);
            }
            catch(SessionException se) {
              isShowingData = true;
              LOGGER.error("Error calling host to retrieve Product Sales History Data", se);
              product_sales_history.setDataError();
            }
          }
        } finally {
          collecting_history_data = false;
        }
      }
    };
    synchronized (collectLock) {
      load_history_data_for_row = row;
      if (collecting_history_data)
        return;
      collecting_history_data = true;
    }
    ApplicationThreadPool.submit(r);
  }


  /**
   * Builds the row's additional data before showing the actions.
   */
  private boolean displayActions(int row, EDynArray actions, EDynArray resps)
  {
    EDynArray addl_data = this.getActionAddlData(row);
    return displayActions(addl_data, actions, resps);
  }


  /**
   * Shows actions with no prior responses.
   */
  private boolean displayActions(EDynArray addl_data, EDynArray actions)
  {
    return displayActions(addl_data, actions, new EDynArray());
  }


  private boolean displayActions(EDynArray addl_data, EDynArray actions, EDynArray resps)
  {
    // Drops messages already seen on the selected row, then lets OEActionManager show the rest; a
    // true result means the user aborted.
    Ledger ledger = order_entry.getLedger();

    // Filter any actions based on block controls
    checkForSingleDisplayMessages(actions, resps);

    boolean result = OEActionManager.displayActions(order_entry, ledger, addl_data, actions, resps, false);

    return result;
  }


  private void checkForSingleDisplayMessages(EDynArray actions, EDynArray resps)
  {
    // Iterate through each action-response pair
    int count = actions.dcount();
    // For actions with a no-redisplay type, the first showing sets a per-row Boolean under that
    // type's key and later calls remove the action and its response. The index and count are
    // stepped back after a removal so the next pair is not skipped. The check uses the selected
    // row, not a row passed in.
    for (int i = 1; i < count+1; i++)
    {
      EDynArray action = actions.get(i);
      String no_redisp_type = new String("" + action.toString(ActionManager.NO_REDISPLAY));
      if (!no_redisp_type.equals("") && table.getAdditionalData(no_redisp_type, table.getSelectedRow()) != null && Boolean.valueOf(table.getAdditionalData(no_redisp_type, table.getSelectedRow()).toString()))
      {
        // If the user has already seen this message, ignore it
        actions.remove(i);
        resps.remove(i);
        count--;
        i--;
      }
      else if (!no_redisp_type.equals(""))
      {
        // If the user has not seen the message yet, set the block so it won't display for the selected row
        blockMessage(no_redisp_type, table.getSelectedRow());
      }
    }
  }


  private void clearDisplayedActions(int row) {
    // Resets the viewed flag of each MESSAGE_RESET type on the row so those messages may show
    // again.
    int count = MESSAGE_RESET.dcount();
    for (int i = 1; i < count + 1; i++) {
      setMessageBlock(MESSAGE_RESET.get(i).toString(), row, false);
    }
  }


  private void blockMessage(String message_type, int row)
  {
    setMessageBlock(message_type, row, true);
  }


  private void setMessageBlock(String message_type, int row, boolean viewed)
  {
    // The message type itself is used as an additional-data key holding a Boolean.
    table.setAdditionalData(message_type, Boolean.valueOf(viewed), row);
  }

  private EDynArray getActionAddlData(int row)
  {
    // Collects what OEActionManager needs about a row: line ID, whether the status is 9, the
    // substitution cross-reference, ordered quantity, product ID and whether it is a positive
    // number, duty flag, three empty PAF slots, and the auto scheduling and sourcing levels. Rows
    // without flags give empty data.
    EDynArray flags = table.getAdditionalData(FLAGS_KEY, row);
    if (flags == null) return new EDynArray();

    EDynArray data = new EDynArray();
    boolean lot_item     = flags.toString(LedgerGen.LI_FLAGS_PRD_STATUS).equals("9");
    boolean is_pn        = Tools.uniInt(table.getIDValueAt(row, 1)) > 0;

    data.set(OEActionManager.ADDL_LDID, table.getAdditionalData(LDIDS_KEY, row));
    data.set(OEActionManager.ADDL_LOT_ITEM_FLAG, lot_item);
    data.set(OEActionManager.ADDL_SUBS_XFER, subs_entry_xref);
    data.set(OEActionManager.ADDL_QTY_ORDERED, flags.toString(LedgerGen.LI_FLAGS_QTY_ORDERED));
    data.set(OEActionManager.ADDL_PRODUCT_ID, table.getIDValueAt(row, 1));
    data.set(OEActionManager.ADDL_PN_FLAG, is_pn);
    data.set(OEActionManager.ADDL_DUTY_ACTIVE, flags.toString(LedgerGen.LI_FLAGS_DUTY_ACTIVE));
    data.set(OEActionManager.ADDL_SHOULD_PROMPT_PAF, "");
    data.set(OEActionManager.ADDL_HAVE_PROMPTED_PAF, "");
    data.set(OEActionManager.ADDL_UPDATE_PAF, "");

    // Add an auto-schedule flag
    Ledger order = order_entry.getLedger();
    int sched_active = 0;
    int source_active = 0;
    String dts = "";

    if(order != null) {
      dts = order.getEField(Ledger.DTS_FLAG, 1).toString();
    }

    // DTS flags W and H turn auto scheduling and auto sourcing off for the row.
    boolean isDts = dts.equals("W") || dts.equals("H");

    if (auto_schedule_menu.isSelected() && !isDts)
    {
      // Authorization levels 99 and -1 are both turned into 1; any other level passes through.
      // Example: level 3 stays 3, level 99 becomes 1, and an unchecked menu gives 0.
      sched_active = Authorization.getLevel(order.getMode() + "OE.SCHEDULE");
      if (sched_active == 99 || sched_active == -1)
      {
        sched_active = 1;
      }
    }

    if (auto_sourcing_menu != null && auto_sourcing_menu.isSelected() && !isDts)
    {
      source_active = Authorization.getLevel("SOE.SOURCING");
      if (source_active == 99 || source_active == -1)
      {
        source_active = 1;
      }
    }

    data.set(OEActionManager.ADDL_SCHED_ACTIVE, sched_active);
    data.set(OEActionManager.ADDL_SOURCE_ACTIVE, source_active);

    return data;
  }


  private EDynArray getLineItemCheckList()
  {
    // Line IDs in attribute 1 and their stamps in attribute 2, sent with updates and deletes.
    LedgerGen ledger_gen = order_entry.getLedgerGen();
    EDynArray result = new EDynArray();
    result.set(1, ledger_gen.getLDIDs());
    result.set(2, ledger_gen.getLineItemStamps());
    return result;
  }


  private void parseActionAddlData(int row, EDynArray data)
  {
    // Writes back the cross-reference and the duty and schedule flags the action manager may have
    // changed; a copy of the flags is edited and stored again so the table holds the new values.
    subs_entry_xref.setValue(data.toString(OEActionManager.ADDL_SUBS_XFER));

    EDynArray flags = new EDynArray(table.getAdditionalData(FLAGS_KEY, row));
    flags.set(LedgerGen.LI_FLAGS_DUTY_ACTIVE, data.toString(OEActionManager.ADDL_DUTY_ACTIVE));
    flags.set(LedgerGen.LI_FLAGS_SCHED_ACTIVE, data.toString(OEActionManager.ADDL_SCHED_ACTIVE));
    table.setAdditionalData(FLAGS_KEY, flags, row);
  }

  /**
   * Method retrieves the line item id selected on the body panel.
   * @return String containing the LD_ID of the selected line item.
   */
  public String getSelectedLineItemID()
  {
    // Empty string when nothing is selected or the row has no line ID; it does not return null.
    int row = table.getSelectedRow();
    if(row >= 0)
    {
      EDynArray e = table.getAdditionalData(LDIDS_KEY, row);
      if (e == null)
      {
        e = new EDynArray();
      }
      return e.toString();
    }

    return ("");
  }


  public void setOverriddenLdids(EDynArray ldids)
  {
    overriddenLdids = ldids;
  }


  public EDynArray getOverriddenLdids()
  {
    return overriddenLdids;
  }


  public String getLdidForRow(int row)
  {
    // Same as getSelectedLineItemID but for any row; empty when the row has no line ID.
    EDynArray e = table.getAdditionalData(LDIDS_KEY, row);
    if (e == null)
    {
      e = new EDynArray();
    }
    return e.toString();
  }


  private void setProdDescView()
  {
    // Saves the current line view as a screen setting, which initContent reads the next time.
    if (synop_view)
    {
      order_entry.setScreenSetting("Line View", "Synopsis");
    }
    else
    {
      order_entry.setScreenSetting("Line View", "Expanded");
    }
  }


  protected String getSelectedProductID()
  {
    // Returns an empty string when getIDValueAt throws IllegalArgumentException for the selected
    // row.
    int row = table.getSelectedRow();

    String pn = "";
    try
    {
      pn = table.getIDValueAt(row, 1);
    } catch (IllegalArgumentException e)
    { }
    return pn;
  }


  protected String selectEntity()
  {
    // Returns the dollar entity unless the two entities differ and the user picks the ship-to,
    // ship-from or To-Branch option; cancelling returns empty.
    String st_cn = order_entry.getLedger().getField(Ledger.PRODUCT_ENTITY);
    String bt_cn = order_entry.getLedger().getField(Ledger.DOLLAR_ENTITY);
    String cn = bt_cn;

    if (!bt_cn.equals(st_cn)) // if they are not the same entity, prompt for selection.
    {
      String user_prompt = "";
      String auth_types = "";
      String dflt_prompt = "";

      String mode = order_entry.getLedger().getMode();
      if (mode.equals("P"))
      {
        user_prompt = "Use the pay-to or ship-from customer?";
        auth_types = ",Pay-to,Ship-from";
        dflt_prompt = "Pay-to";
      }
      else if (mode.equals("S"))
      {
        user_prompt = "Use the bill-to or ship-to customer?";
        auth_types = ",Bill-to,Ship-to";
        dflt_prompt = "Bill-to";
      }
      else if (mode.equals("T"))
      {
        user_prompt = "Use the From or To Branch?";
        auth_types = ",From-Branch,To-Branch";
        dflt_prompt = "From-Branch";
      }

      InputField prompt = new InputField("Auth_type", new DataValidation(auth_types), 11, false);
      prompt.setPreferredWidth(9);
      prompt.setValue(dflt_prompt);
      EDynArray cust_type = EclipseOptionPane.showInputDialog("SelectEntity", order_entry, user_prompt, prompt, "Entity Type");
      if (cust_type.toString().equals(""))
      {
        return "";
      }

      // The answer is read from its first two letters in upper case. Example: Ship-from gives SH
      // and the product entity; Bill-to gives BI and the dollar entity; To-Branch gives TO and the
      // product entity.
      String val = cust_type.toString(1, 1, 1).substring(0,2).toUpperCase();
      if (val.equals("SH") || val.equals("TO"))
      {
        cn = st_cn;
      }
    }


    return cn;
  }
   
   /**
    * Description column found in the last build; calculateProductDescriptionColumnMinWidth does
    * nothing while it is null.
    */
   private com.obnedor.table.EclipseTableColumn productDescriptionColumn;
   
   // The Column Validation performs post setup on column input field validation
   public class ColumnValidation extends com.obnedor.inputs.Validation 
   {
      /**
       * Validation for number columns and plain input columns that accepts every value: it records
       * the help flag for doTableInputChange, fires the data for the field and returns 0 whether
       * or not the value changed.
       */
      @Override
      public int validate( com.obnedor.inputs.InputField field, Object word, boolean help, String validation_mode ) 
      {
         String old_text = field.internalGetDisplayString();
         boolean changed = (old_text.equals( word.toString() ) == false);

         String new_internal = word.toString();
         OEBody.this.last_help_value = help;

         if ( (changed == false && help == false) || new_internal.equals("") ) 
         {
            fireAllData( field, new_internal, word );
            return 0;
         }

         fireAllData( field, new_internal, word );
         return 0;
      }
   }
   
   public boolean checkPostOrder()
   {
      // Processes the order with no new ship date when the user answers OK; returns whether it
      // did.
      String message = "This will process the current order.";
      int ans = com.obnedor.EclipseOptionPane.showConfirmDialog( "ProcessCurrentOrder", order_entry, message, "Order Entry", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.INFORMATION_MESSAGE );
      
      if ( ans == EclipseOptionPane.OK_OPTION )
      {
         doProcessOrder( "" );
         return true;
      }
      else
         return false;
   }

   public boolean bodyCloseOK()
   {
      // False while a line item update is marked as running.
      return !isUpdatingLineItem;
   }
   
   protected void displayReorderPadImpl( String new_value, String row ) 
   {
      // View-only orders get no reorder pad.
      com.obnedor.files.Ledger ledger = order_entry.getLedger();
      if ( ledger.isViewOnly() ) return;
   
      // OE.REORDER.PAD.DFLT chooses the list when no keyword is given: Ship-To uses the ship-to
      // list and any other value, or no record, the bill-to list.
      EDynArray controlRecordResult = Tools.readControlRecord( "", "OE.REORDER.PAD.DFLT", true );
      String defaultValue;
      if ( controlRecordResult == null ) 
      {
         defaultValue = "Bill-To";
      } 
      else 
      {
         defaultValue = controlRecordResult.toString();
      }
      EDynArray item_list;
   
      // A keyword search uses the quantity of the given 1-based line, or 1 when no line is given.
      if ( new_value != null ) 
      {
         if ( row != null ) 
         {
            String orderQty = table.getIDValueAt( Integer.valueOf( row ) - 1, 0 );
            item_list = ProductSelection.selectProductsFromKeyword( 
                     order_entry, ledger, new_value, orderQty, "" );
         } 
         else 
         {
            item_list = ProductSelection.selectProductsFromKeyword( 
                     order_entry, ledger, new_value, "1", "" );
         }
      } 
      else if ( defaultValue.equals( "Ship-To" ) ) 
      {
         item_list = ProductSelection.selectProductsFromShipTo( order_entry, ledger, "" );
      } 
      else 
      {
         item_list = ProductSelection.selectProductsFromBillTo( order_entry, ledger, "" );
      }
   
      // Nothing is added when the user picks no products.
      if ( item_list == null || item_list.dcount( 1 ) == 0 ) return;
   
      EDynArray comments = item_list.get( 3 );
      comments.change( '\u00fd', '\u00fe' );
   
      // Products come from attribute 1 and quantities from attribute 2, added at the given line
      // together with the comments.
      OrderTools.addLineItems( order_entry, order_entry.getLedger(), item_list.raise( 1, 1 ), item_list.raise( 2, 1 ),
               row, comments );
   }
   
   public Ledger redisplayAllLineItems() 
   {
      // These overloads do nothing and return null when no ledger generation is loaded.
      return redisplayAllLineItems( false, -1 );
   }
   
   public Ledger redisplayAllLineItems( boolean skip_msgs ) 
   {
      return redisplayAllLineItems( skip_msgs, -1 );
   }
   
   public Ledger redisplayAllLineItems( boolean skip_msgs, int new_row ) 
   {
      if ( order_entry.getLedgerGen() == null ) return null;
      return redisplayAllLineItemsImpl( skip_msgs, new_row );
   }
   
   public Ledger redisplayAllLineItemsImpl( boolean skip_msgs ) 
   {
      return redisplayAllLineItemsImpl( skip_msgs, -1 );
   }
   
   public Ledger redisplayAllLineItemsImpl( boolean skip_msgs, int new_row ) 
   {
      // Forces a fresh download for the current view, then runs the same data and UI refresh as
      // the other redisplays, with the shipment pane refreshed, and finally tells the COE manager
      // which line is selected.
      order_entry.getLedgerGen().downloadLineItemInfo( 
         order_entry, order_entry.getLedgerGen().getOEView().getID(), true, skip_msgs
      );
   
      boolean skip_msg = skip_msgs;
      // check_lines is false because the lines were just downloaded.
      Ledger ledger = displayInformation( false, skip_msg, new_row, true );
   
      order_entry.refreshCustomComponents();
   
      displayInformationUpdateUI( ledger, new_row, true );
      com.obnedor.orderentry.coe.COEManager.getInstance().updateSession( order_entry, getSelectedLineItemID() );
      return ledger;
   }
   
   private int findProductIDInTable( EDynArray ids, EDynArray list, String pn ) 
   {
      // Fills ids with 0-based row numbers and list with 1-based "Line #" labels and quantities,
      // one entry per matching row; returns the count. Example: the product on rows 2 and 5 gives
      // ids [2,5], labels Line #3 and Line #6, result 2.
      int list_ct = 0;
      int row_ct = table.getRowCount();
      for ( int row = 0; row < row_ct; row++ ) 
      {
         String row_pn = table.getIDValueAt( row, 1 );
         if ( row_pn.equals( pn ) ) 
         {
            EDynArray flags = new EDynArray( table.getAdditionalData( FLAGS_KEY, row ) );
            String qty = flags.toString( com.obnedor.files.LedgerGen.LI_FLAGS_QTY_ORDERED );
            list_ct++;
            ids.set( 1, list_ct, Integer.toString( row ) );
            list.set( 1, list_ct, 1, "Line #" + Integer.toString( row + 1 ) );
            list.set( 1, list_ct, 2, "Quantity : " + qty );
         }
      }
      return list_ct;
   }
   
   private com.obnedor.table.EclipseTableColumn[] getTableColumns() 
   {
      // Builds one column per element ID in the view, reading headings, widths, editability and
      // previous-tab focus at the same 1-based view position. The description column is remembered
      // so its minimum width can follow the image size.
      com.obnedor.files.LedgerGen ledger_gen = order_entry.getLedgerGen();
      com.obnedor.files.OEView oe_view = ledger_gen.getOEView();
      EDynArray upd_flags = ledger_gen.getLineItemUpdatable();
      EDynArray prev_flags = ledger_gen.getLineItemPrevFocus();
      int column_ct = oe_view.getEField( com.obnedor.files.OEView.ELEMENT_IDS ).dcount( 1 );
      com.obnedor.table.EclipseTableColumn[] columns = 
         new com.obnedor.table.EclipseTableColumn[column_ct];
   
      for ( int j = 0; j < columns.length; j++ ) 
      {

         int col = j + 1;
         boolean editable = upd_flags.toBoolean( col );
         boolean prevTabFocus = prev_flags.toBoolean( col );
         String heading = oe_view.getField( com.obnedor.files.OEView.COLUMN_HEADINGS, col );
         int width = oe_view.getIntField( com.obnedor.files.OEView.COLUMN_WIDTHS, col );
   
         // get editor
         javax.swing.table.TableCellEditor editor = getColumnEditor( oe_view, col );
   
         // get renderer
         com.obnedor.table.EclipseCellRenderer renderer = getColumnRenderer( oe_view, col );
   
         // join editor and renderer into a column
         com.obnedor.table.ETableComparator comp = getColumnComparator( oe_view, col );
         columns[j] = new com.obnedor.table.EclipseTableColumn(
                  heading, editor, renderer, comp, editable, width );
         columns[j].setPrevTabFocus( prevTabFocus );
   
         if ( heading.equals( "Product Description" ) ) 
         {
            productDescriptionColumn = columns[j];
            calculateProductDescriptionColumnMinWidth();
         }
   
      }
      return columns;
   }
   
   private javax.swing.table.TableCellEditor getColumnEditor( com.obnedor.files.OEView oe_view, 
      int col ) 
   {
      // Chosen in this order: justification D gives a date editor; a numeric column (decimal
      // places set) with R or N gives a number editor, allowing negatives only for R with
      // negatives allowed; format code 3 gives a check box; PRODUCT.DESC gives the product editor,
      // whose validation is kept in curr_val; QUANTITY gives a plain editor; anything else uses
      // the column's host validation or ColumnValidation.
      com.obnedor.table.AbstractEclipseCellEditor editor;
   
      int width = oe_view.getIntField( com.obnedor.files.OEView.COLUMN_WIDTHS, col );
   
      boolean numeric = 
         !oe_view.getField( com.obnedor.files.OEView.DECIMAL_PLACES, col ).equals( "" );
      int digits = oe_view.getIntField( com.obnedor.files.OEView.DECIMAL_PLACES, col );
      int mr_conv = oe_view.getIntField( com.obnedor.files.OEView.CONVERSIONS, col );
      boolean neg = 
         com.obnedor.Tools.uniBoolean( 
            oe_view.getField( com.obnedor.files.OEView.NEGATIVE_ALLOWED, col ) 
         );
   
      String just = oe_view.getField( com.obnedor.files.OEView.JUSTIFICATIONS, col );
      // An empty justification becomes char 0, which matches no case.
      char ch = (just.length() > 0) ? just.charAt( 0 ) : 0;
   
      if ( ch == 'D' ) 
      {
         editor = new com.obnedor.table.EclipseDateEditor();
      } 
      else if ( numeric && (ch == 'R' || ch == 'N') ) 
      {
         com.obnedor.inputs.Validation val = new ColumnValidation();
         editor = new com.obnedor.table.EclipseNumberEditor( 
            digits, mr_conv, true, val, ch == 'R' && neg 
         );
      } 
      else if ( oe_view.getField( com.obnedor.files.OEView.FORMAT_CODES, col ).equals( "3" ) ) 
      {
         editor = new com.obnedor.table.EclipseCheckBoxEditor();
      } 
      else 
      {
         com.obnedor.files.LedgerGen ledger_gen = order_entry.getLedgerGen();
         String element_id = oe_view.getField( com.obnedor.files.OEView.ELEMENT_IDS, col );
         if ( element_id.equals( "PRODUCT.DESC" ) ) 
         {
            com.obnedor.inputs.Validation val = new com.obnedor.inputs.OrderEntryProductValidation( ledger_gen );
            curr_val = (com.obnedor.inputs.OrderEntryProductValidation) val;
            editor = 
               new com.obnedor.table.EclipseProductEditor( val, width, false );
            ((com.obnedor.table.EclipseProductEditor) editor).setOrderEntry( order_entry );
         } 
         else if ( element_id.equals( "QUANTITY" ) ) 
         {
            com.obnedor.inputs.Validation val = null;
            editor = new com.obnedor.table.EclipseInputFieldEditor( val, width, false );
         } 
         else 
         {
            EDynArray validation = ledger_gen.getLineItemValidations();
            com.obnedor.inputs.Validation val = new ColumnValidation();
            if ( !validation.get( col ).equals( "" ) ) 
            {
               val = new com.obnedor.inputs.Validation( validation.get( col ).toString(), "" );
               val.setOrderInformation( order_entry.getLedger(), null, null );
            }
            editor = new com.obnedor.table.EclipseInputFieldEditor( val, width, false );
         }
      }
      // Input fields accept nulls so a cell can be cleared.
      if ( editor.getEditor() instanceof com.obnedor.inputs.InputField ) 
      {
         ((com.obnedor.inputs.InputField) editor.getEditor()).setNullsAllowed( true );
      }
      return editor;
   }
   
   private com.obnedor.table.EclipseCellRenderer getColumnRenderer( com.obnedor.files.OEView oe_view, 
      int col ) 
   {
   
      // Image and description columns get order entry renderers first; then multi-line, check box,
      // date, numeric and plain display, following the same justification rules as the editors.
      String element_id = oe_view.getField( com.obnedor.files.OEView.ELEMENT_IDS, col );
      if ( element_id.equals( "PRD.IMG" ) ) 
      {
         return new com.obnedor.table.OEImageCellRenderer( order_entry );
      } 
         else if ( element_id.equals( "PRODUCT.DESC" ) ) 
      {
         return new com.obnedor.table.OEProductDescriptionCellRenderer( order_entry );
      } 
      else if ( oe_view.getBoolField( com.obnedor.files.OEView.MULTI_LINE_ALLOWED, col ) ) 
      {
         return new com.obnedor.table.EclipseMultilineDisplayRenderer();
      } 
      else if ( oe_view.getField( com.obnedor.files.OEView.FORMAT_CODES, col ).equals( "3" ) ) 
      {
         return new com.obnedor.table.EclipseCheckBoxRenderer();
      } 
   
      boolean numeric = 
         !oe_view.getField( com.obnedor.files.OEView.DECIMAL_PLACES, col ).equals( "" );
      int digits = oe_view.getIntField( com.obnedor.files.OEView.DECIMAL_PLACES, col );
      int mr_conv = oe_view.getIntField( com.obnedor.files.OEView.CONVERSIONS, col );
   
      String just = oe_view.getField( com.obnedor.files.OEView.JUSTIFICATIONS, col );
      char ch = (just.length() > 0) ? just.charAt( 0 ) : 0;
   
      if ( ch == 'D' ) 
      {
         return new com.obnedor.table.EclipseDateRenderer();
      } 
      else if ( numeric && (ch == 'R' || ch == 'N') ) 
      {
         com.obnedor.orderentry.OECellNumberRenderer renderer =
                  new com.obnedor.orderentry.OECellNumberRenderer( 
                     digits, mr_conv, true, false 
                  );
         return renderer;
      } 
      else 
      {
         return new com.obnedor.table.EclipseDisplayRenderer();
      }
   
   }
   
   private com.obnedor.table.ETableComparator getColumnComparator( com.obnedor.files.OEView oe_view, 
      int col ) 
   {
      // Columns without decimal places sort by display text, others numerically.
      if ( oe_view.getField( com.obnedor.files.OEView.DECIMAL_PLACES, col ).equals( "" ) ) 
      {
         return new DisplayCellComparator();
      } 
      else 
      {
         return new NumberCellComparator();
      }
   }
   
   @Override
   public boolean hasExternalMenus() 
   {
      return true;
   }
	/**
	 * Keeps the expanded and synopsis items exclusive; getExternalMenus replaces it on each call.
	 */
	private ButtonGroup button_group = new ButtonGroup();

	/**
	 * Sort items handled by the order entry window; they start disabled.
	 */
	private EMenuItem save_sort_menu;
	private EMenuItem restore_sort_menu;
	/**
	 * Option check boxes whose states are saved as screen settings by actionPerformed and read
	 * back in initContent.
	 */
	private ECheckBoxMenuItem generationHighLightMenu;
	private ECheckBoxMenuItem rowSelectionHighlightMenu;
	private ECheckBoxMenuItem showGenInfo;
	private EMenu currency_menu;
	private EMenu imageSize;

	/**
	 * Radio items for the line view and for images; initContent and the status bar layout set
	 * their starting selection from the screen settings.
	 */
	private ERadioButtonMenuItem exp_menu_item = new ERadioButtonMenuItem("Expanded View of Line Items");
	private ERadioButtonMenuItem syn_menu_item = new ERadioButtonMenuItem("Synopsis View of Line Items");
	private ERadioButtonMenuItem show_img_menu_item = new ERadioButtonMenuItem("Show Product Image on Line Items");
	private ERadioButtonMenuItem hide_img_menu_item = new ERadioButtonMenuItem("Hide Product Image on Line Items");

	/**
	 * Set from add-on 42 in initContent; adds the Virtual Supplier items to the Edit and Line Item
	 * menus.
	 */
	private boolean virtual_supplier_ok = false;

	/**
	 * Method to return the menu list for the Order Entry body panel.
	 * 
	 * @return EMenu[] the array of menus.
	 */
	@Override
	public Component[] getExternalMenus() {
		// Builds eight menus: View, Search & Select, Edit Order, Line Item, maintenance, inquiry,
		// Currency and Options, creating a new menu handler on each call. What appears depends on
		// the initial mode, authorization keys and whether the user is a remote customer. Item
		// texts double as the action commands actionPerformed dispatches on, so renaming one
		// breaks its handler.
		String init_mode = order_entry.getInitialMode();
		orderEntryMenus = new OrderEntryMenuHandler(order_entry, this, this, init_mode);
		orderEntryMenus.orderLoaded(order_entry.getLedgerGen());
		EMenu[] menus = new EMenu[8];

		// Remote customers do not get Credit/Rebill, Change Order Mode, Copy Order, Import or
		// Quick Price.
		String remoteCustomerID = UserInformation
				.getField(Initials.REMOTE_CUSTOMER).toString();

		// Mode changing menu must contain at least a bid item
		change_mode = new EMenu("Change Order Mode", 'M', order_entry,
				order_entry);
		JMenuItem item = change_mode.addItem("Bid", KeyEvent.VK_B, 0, this);
		order_entry.addViewOnlyComponent(item);
		// Directs and Direct Through Stock exist only for mode S; the latter is handled by the
		// order entry window, not by actionPerformed.
		if (init_mode.equals("S")) {
			directs_menu_item = change_mode.addItem("Direct Shipment from Vendor",	KeyEvent.VK_D, 0, this);

			if (!Authorization.checkKey("SOE.DIRECT.EDIT")) {
				directs_menu_item.setEnabled(false);
			} else {
				order_entry.addViewOnlyComponent(directs_menu_item);
			}

			dts_menu_item = change_mode.addItem("Direct Through Stock",
					KeyEvent.VK_K, 0, order_entry);
			order_entry.addViewOnlyComponent(dts_menu_item);

		}

		copy_order = new EMenu("Copy Order to ...", 'y', order_entry);

		if (Authorization.checkKey("SOE.ALLOWED")) {
			copy_order.addItem("Sales Order Bid", KeyEvent.VK_S, 0, this);
		}

		if (Authorization.checkKey("POE.ALLOWED")) {
			copy_order.addItem("Purchase Order Bid", KeyEvent.VK_P, 0, this);
		}

		if (Authorization.checkKey("TOE.ALLOWED")) {
			copy_order.addItem("Transfer", KeyEvent.VK_T, 0, this);
		}

		EMenu sort_table = new EMenu("Sort Table", 'b');
		save_sort_menu = sort_table.addItem("Save Sorted Table",
				KeyEvent.VK_S, 0, order_entry);

		restore_sort_menu = sort_table.addItem("Restore Original Table",
				KeyEvent.VK_R, 0, order_entry);

		// Stay disabled until the order entry window enables them.
		save_sort_menu.setEnabled(false);
		restore_sort_menu.setEnabled(false);

		menus[0] = new EMenu("View", 'W', order_entry, order_entry);
		menus[0].add(view_manager.getExternalMenu());
		menus[0].addItem("Resort Line Items", KeyEvent.VK_L, 0, this, true, true);
		menus[0].add(sort_table);
		menus[0].addSeparator();

		// A new group is made on each call so items from an earlier build are not grouped twice.
		button_group = new ButtonGroup();
		button_group.add(exp_menu_item);
		button_group.add(syn_menu_item);

		exp_menu_item.addActionListener(this);
		syn_menu_item.addActionListener(this);

		menus[0].add(exp_menu_item);
		menus[0].add(syn_menu_item);

		menus[0].addSeparator();

		// add button group for image hide and show
		ButtonGroup img_button_group = new ButtonGroup();
		img_button_group.add(show_img_menu_item);
		img_button_group.add(hide_img_menu_item);

		show_img_menu_item.addActionListener(this);
		hide_img_menu_item.addActionListener(this);

		menus[0].add(show_img_menu_item);
		menus[0].add(hide_img_menu_item);

		imageSize = new EMenu("Product Image Size", 'P');
		imageSize.addItem("Increase Size", KeyEvent.VK_I, KeyEvent.VK_EQUALS,
				this, false, true);

		EMenuItem reduceSize = imageSize.addItem("Reduce Size",
				KeyEvent.VK_R, 0, this, false, true);
		reduceSize.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
		imageSize
				.addItem("Reset Size", KeyEvent.VK_E, 0, this, false, true);

		menus[0].add(imageSize);

		// disable menu
		if (!show_prd_image)
			imageSize.setEnabled(show_prd_image);

		// The sales history toggle is offered only for mode P.
		if (init_mode.equals("P")) {
			menus[0].addSeparator();
			menus[0].add(showProductHistory);
			// remove first so the listener is never registered twice
			showProductHistory.removeActionListener(this);
			showProductHistory.addActionListener(this);
		}
		menus[0].addSeparator();
		menus[0].add(infoPanel.createInfoPaneMenu("Information Panel", 'n', this, this));
		
		menus[1] = new EMenu("Search & Select", 'R', order_entry);
		menus[1].addItem("Find Product", KeyEvent.VK_F, KeyEvent.VK_F, this);
		menus[1].addItem("Find Serial #", KeyEvent.VK_S, 0, this);
		menus[1].addItem("Go to line #", KeyEvent.VK_G, KeyEvent.VK_G, this);
		menus[1].addSeparator();
		menus[1].addItem("Select All", KeyEvent.VK_A, KeyEvent.VK_A, this);
		menus[1].addItem("Advanced Select", KeyEvent.VK_V, 0, this);
		
		// Search appears only with add-on 118 enabled.
		if (AddOnProducts.isAddOnEnabled(118)) {
			menus[1].addSeparator();
			menus[1].addItem("Search in Kyklo", KeyEvent.VK_K, 0, this);
		}
		
		edit_menu = new EMenu("Edit Order", 'O', order_entry, order_entry);
		pricing_menu_item = edit_menu.addItem("Pricing", KeyEvent.VK_P,KeyEvent.VK_P, this);

		// Created disabled; displayInformationUpdateUI enables it when the status and view-only
		// state allow.
		shp_br_menu_item = new EMenuItem("Ship Branch", KeyEvent.VK_B);
		shp_br_menu_item.addActionListener(this);
		order_entry.addViewOnlyComponent(shp_br_menu_item);
		shp_br_menu_item.setEnabled(false);

		// Transfers get no Ship Dates, Ship Branch, Credit/Rebill, Change Order Mode, reorder or
		// import items.
		if (!init_mode.equals("T")) {
			ship_dates_menu_item = edit_menu.addItem("Ship Dates", KeyEvent.VK_D, KeyEvent.VK_D, this);
			edit_menu.add(shp_br_menu_item);
			if (remoteCustomerID == null || remoteCustomerID.equals("")) {
				edit_menu.addItem("Credit/Rebill", KeyEvent.VK_E, 0, this, false, true);
			}
			if (remoteCustomerID == null || remoteCustomerID.equals(""))
				edit_menu.add(change_mode);
		}

		if (remoteCustomerID == null || remoteCustomerID.equals("")) {
			edit_menu.add(copy_order);
		}

		if (virtual_supplier_ok) {
			edit_menu.addSeparator();
			edit_menu.addItem("Virtual Supplier Route Order", KeyEvent.VK_0, KeyEvent.VK_0, this, true, false);
		}

		if (!init_mode.equals("T")) {
			edit_menu.addSeparator();
			if (!init_mode.equals("P")) {
				edit_menu.addItem("Reorder Pad", KeyEvent.VK_O, KeyEvent.VK_O, this, true, true);
				edit_menu.addItem("Customer Contracts", KeyEvent.VK_U, 0, this, true, true);
				edit_menu.addItem("Buy Line Selection", KeyEvent.VK_L, 0, this, true, true);

				EMenuItem spjMenu = new EMenuItem("Small Project Jobs", KeyEvent.VK_J);
				spjMenu.addActionListener(this);
				// Small Project Jobs needs one of SPJ.COGS.EDIT, COGS.EDIT or COGS.VIEW.
				if (!Authorization.checkKey("SPJ.COGS.EDIT") &&
						!Authorization.checkKey("COGS.EDIT") && 
						!Authorization.checkKey("COGS.VIEW")) {
					spjMenu.setEnabled(false);
				} else {
					order_entry.addIDOnlyComponent(spjMenu);
				}
				edit_menu.add(spjMenu);

				EMenu tractHousing = new EMenu("Tract Housing", 'H');
				tractHousing.addItem("Tract Housing Lot Selection", KeyEvent.VK_L, 0, this, false, true);		
				tractHousing.addItem("Tract Housing Plan Maintenance", KeyEvent.VK_M, 0, this, false, true);
				edit_menu.add(tractHousing);
				
				edit_menu.addItem("Customer PO Line Numbers", KeyEvent.VK_N, 0, this, true, true);
				edit_menu.addItem("Customer Part Numbers", KeyEvent.VK_F5, 0, this, true, true);
			} 

			if (remoteCustomerID == null	|| remoteCustomerID.equals("")) {
				EMenu importing = new EMenu("Import", 'I');
				importing.addItem("Order Entry Data Import", KeyEvent.VK_D, 0, this, true, true);
				importing.addItem("Solar Eclipse File Import", KeyEvent.VK_F, 0, this, true, true);
				edit_menu.add(importing);
			}

		}
		consolidate_menu_item = edit_menu.addItem("Consolidate Orders", KeyEvent.VK_C, 0, this);

		if (init_mode.equals("P"))
			edit_menu.addItem("Product MTR Information", KeyEvent.VK_M, KeyEvent.VK_M, this,false, true);
		else if (init_mode.equals("S"))
			edit_menu.addItem("Enter Heat Numbers", KeyEvent.VK_H, KeyEvent.VK_H, this,false, true);

		menus[2] = edit_menu;
		lineitem_menu = new EMenu("Line Item", 'I', order_entry, order_entry);
		lineitem_menu.addItem("Schedule", KeyEvent.VK_S, KeyEvent.VK_S, this);
		if (init_mode.equals("S"))
			source_menu_item = lineitem_menu.addItem("Source", KeyEvent.VK_R,	KeyEvent.VK_R, this);

		// Check the authorization levels for auto-scheduling at the
		// initial mode level
		boolean autoScheduleSelected = false;
		// On the first build authorization levels decide (99 counts as 0 and any positive level
		// checks the box); later builds keep the user's current check states. In mode S auto
		// sourcing wins over auto scheduling. Example: scheduling level 2 and sourcing level 1
		// give scheduling off and sourcing on.
		if (auto_schedule_menu != null) {
			autoScheduleSelected = auto_schedule_menu.isSelected();
		} else {
			int sched_active = Authorization.getLevel(init_mode + "OE.SCHEDULE");
			if (sched_active == 99) 
				sched_active = 0;
			autoScheduleSelected = (sched_active > 0);
		}

		boolean autoSourcedSelected = false;
		if (init_mode.equals("S")) {
			// Check the authorization levels for auto-sourcing
			if (auto_sourcing_menu != null) {
				autoSourcedSelected = auto_sourcing_menu.isSelected();
			} else {
				int source_active = Authorization.getLevel("SOE.SOURCING");
				if (source_active == 99) 
					source_active = 0;
				autoSourcedSelected = (source_active > 0);
			}
			if (autoSourcedSelected)
				autoScheduleSelected = false;
		}

		auto_schedule_menu = lineitem_menu.addCheckBoxItem("Auto Scheduling", "Auto Scheduling", KeyEvent.VK_E, KeyEvent.VK_E, this, false, false);
		auto_schedule_menu.setSelected(autoScheduleSelected);

		if (init_mode.equals("S")) {
			auto_sourcing_menu = lineitem_menu.addCheckBoxItem("Auto Sourcing", "Auto Sourcing", KeyEvent.VK_A, 0, this, false, false);
			auto_sourcing_menu.setSelected(autoSourcedSelected);
		}

		lineitem_menu.addItem("Delivery Label Detail", KeyEvent.VK_D, 0, this);
		lineitem_menu.addItem("Items By Delivery Group Detail", KeyEvent.VK_G, 0, this);
		lineitem_menu.addItem("Comment", KeyEvent.VK_C, KeyEvent.VK_T, this, false, false);
		subtotal_menu_item = lineitem_menu.addItem("Subtotal (add/edit)", "Subtotal", KeyEvent.VK_U, KeyEvent.VK_U, this, false, false);
		nonstock_menu_item = lineitem_menu.addItem("NonStock (add/edit)", "NonStock", KeyEvent.VK_N, KeyEvent.VK_N, this, false, false);
		nonstock_menu_item.setVerifyInputWhenFocusTarget(false);
		lineitem_menu.addItem("Lot Billing Status", "Lot Billing Status", KeyEvent.VK_L, 0, this, false, false);
		lineitem_menu.addItem("Subs/Related Items", KeyEvent.VK_B, KeyEvent.VK_B, this);

		if (init_mode.equals("S") || init_mode.equals("T")) {
			lineitem_menu.addSeparator();
			lineitem_menu.addItem("Cut Product Entry", KeyEvent.VK_P, 0, this, false, false);
			if (init_mode.equals("S")) {
				lineitem_menu.addItem("License Fields Entry", KeyEvent.VK_F, 0, this, false, false);
			}
		}

		// Add the model configurator item
		if (init_mode.equals("S") && ModelConfiguratorProduct.hasModelConfigurator()) {
			lineitem_menu.addItem("Model Configurator Entry", KeyEvent.VK_M, KeyEvent.VK_M, this);
		}

		if (init_mode.equals("S") || init_mode.equals("P")) {
			lineitem_menu.addItem("B2B", KeyEvent.VK_2, KeyEvent.VK_2, this, false, false);
		}
		
		if (init_mode.equals("P")) {
			lineitem_menu.addSeparator();
			lineitem_menu.addItem("Duty Information", KeyEvent.VK_D, 0, this, false, true);
			lineitem_menu.addItem("Central Purchasing Allocation", KeyEvent.VK_R, KeyEvent.VK_R, this, false, true);
		}
		quick_price_menu = new EMenuItem("Quick Price");
		quick_price_menu.addActionListener(this);
		quick_price_menu.setMnemonic('k');
		quick_price_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK));
		// SOE.DISABLE.QUICK.PRICE disables Quick Price even for a superuser.
		if (Authorization.checkKeyWithoutSuperuser("SOE.DISABLE.QUICK.PRICE"))
			quick_price_menu.setEnabled(false);

		// Quick Price is added only for mode S and non-remote users, although the item exists in
		// every mode.
		if (init_mode.equals("S") && (remoteCustomerID == null || remoteCustomerID.equals("")))
			lineitem_menu.add(quick_price_menu);
		lineitem_menu.addItem("Label Printing", KeyEvent.VK_L, KeyEvent.VK_L, this);

		lineitem_menu.addItem("Quick Scan", KeyEvent.VK_Q, 0, this);

		lineitem_menu.addSeparator();
		lineitem_menu.addItem("Copy Selected Item(s)", KeyEvent.VK_Y, KeyEvent.VK_Y, this);
		lineitem_menu.addItem("Paste From or Edit OE Clipboard", KeyEvent.VK_I, KeyEvent.VK_I, this, true, false);
		merge_menu_item = lineitem_menu.addItem("Merge Items From An Order", KeyEvent.VK_O, 0, this,true, false);
		
				
		if (virtual_supplier_ok) {
			lineitem_menu.addSeparator();
			lineitem_menu.addItem("Virtual Supplier Sourcing Preview", KeyEvent.VK_V, KeyEvent.VK_9, this,	false, false);
		}
						
		menus[3] = lineitem_menu;


		buildCurrencyMenu();

		menus[4] = orderEntryMenus.buildMaintenanceMenu();
		menus[5] = orderEntryMenus.buildInquiryMenu();

		menus[6] = currency_menu;
    
		// The Options menu holds the three check boxes created in initContent.
		menus[7] = new EMenu("Options", 'p', parent_content_pane, this);
		menus[7].add(generationHighLightMenu);
		menus[7].add(rowSelectionHighlightMenu);
		menus[7].add(showGenInfo);
		return menus;
	}

	/**
	 * Show the currency exchange dialog and redisplay the line items if it changed anything
	 */
	private void doCurrency() {
		// Redisplays without messages only when the exchange dialog reports an update.
		CurrencyExchange currency_exchange = new CurrencyExchange(order_entry, order_entry.getLedger());
		EclipseWindowController.showDialog(order_entry, currency_exchange, true);

		if (currency_exchange.isUpdated()) {
			redisplayAllLineItems(true);
		}
	}

	/**
	 * Call shipbranch change
	 */
	private void doShipBranchChange() {
		// Stops when the change is refused or cancelled. Otherwise checks repricing and recosting,
		// reloads and redraws the lines, resets row tracking through orderUpdated and refreshes
		// the shipment pane.
		if (!OrderTools.changeShipBranch(order_entry,
					order_entry.getLedger(), order_entry)) {
			return;
		}

		checkRepriceRecost(order_entry,	order_entry.getLedger());
		displayInformation(true);
		displayInformationUpdateUI(order_entry.getLedger(), -1, true);
		updateBodyStatusBar();
		orderUpdated();
		order_entry.updateShipmentPane();
	}
	

	/**
	 * Check to see if progress billing installments have been set up on order
	 * @return true if progress billing has been set up
	 */
	private boolean checkForProgressBilling () {
		
		// Argument 2 of SOE.PG.CHECK.ORDER.GEN says whether installments exist. An error is shown
		// and counts as no progress billing, so Credit/Rebill then takes the ordinary path.
		try {
			Ledger ledger = order_entry.getLedger();
			EclipseSubroutine subr = new EclipseSubroutine("SOE.PG.CHECK.ORDER.GEN", 6);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ledger.getGen());
			subr.setArg(5, false);
			subr.call();
			return Tools.uniBoolean(subr.getArg(2));
		} catch (Exception e) {
			String msg = "Error encountered while calling SOE.PG.CHECK.ORDER.GEN";
			String addlInfo = ErrorLogDialog.showDialog(parent_content_pane, msg, 
								CreditRebillController.class.getName(), e);
			LOGGER.error(msg, e, addlInfo);
			return false;
		}
	}
	

	/**
	 * Show the progress billing dialog for the order's invoice
	 */
	private void doCreditRebillProgressBilling() {
		// The exchange rate is converted with four implied decimals and an empty rate becomes
		// 1.00. The invoice ID field is read with Integer.parseInt, so it must hold an integer.
		Ledger order = order_entry.getLedger();
		String xrate = Tools.oconvMR(order.getField(Ledger.EXCHANGE_RATE), 4);
		if (xrate.equals(""))
			xrate = "1.00";
		
		ProgressBilling pb = new ProgressBilling(order, new Currency(xrate, ""), order.isViewOnly(),
				parent_content_pane, true, Integer.parseInt(order.getField(Ledger.INVOICE_ID)));
		EclipseWindowController.showDialog(parent_content_pane, pb, true);
	}
	/**
	 * Perform the credit rebill and switch the order to the resulting credit or debit generation
	 */
	private void doCreditRebill() {
		// A null result from the controller means the user cancelled. Value 1 is the credit
		// generation, value 2 the debit generation and value 5 chooses the debit one; a credit
		// generation of 0 leaves the order where it is. The window is then switched to edit mode
		// through its own action handler and the lines are redisplayed.
		order_entry.setStatusUpdateRequired(true);
		Ledger order = order_entry.getLedger();
		
		if (!OrderTools.isOEAllowed(order_entry, order)) 
				return;
		
		try {
			CreditRebillController crbc = new CreditRebillController(order, parent_content_pane);
			
			EDynArray returnValues = crbc.doCreditRebill();
			
			if (returnValues == null) {
				return;
			}
			
			int credit_gen = returnValues.toInt(1);
			int debit_gen = returnValues.toInt(2);
			boolean use_debit = returnValues.toBoolean(5);
				
			if (use_debit) {
				order.setGen(debit_gen);
				order_entry.setGen(debit_gen, true, true, true);
			} else if (credit_gen > 0) {
				order.setGen(credit_gen);
				order_entry.setGen(credit_gen, true, true, true);
			}
				
			// Switch to edit-mode and refresh the display of the body
			ActionEvent editEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Switch To Edit Mode");
			order_entry.actionPerformed(editEvent);
			order_entry.displayStatusBar();
			redisplayAllLineItems();
		} catch (Exception e) {
			String msg = "Error encountered while performing a credit rebill.";
			String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
  /**
   * Status bar button naming the current view; clicking it switches to the other view through
   * doChangeView.
   */
  private EButton prod_desc_view;

  public void actionPerformed(ActionEvent e)
  {
    // The three option check boxes are matched by source and saved as 1 or 0 screen settings;
    // other commands are matched by their text. Anything not recognized, including maintenance and
    // inquiry items, goes to the menu handler with the selected product and line ID.
    String cmd = e.getActionCommand();
    if (e.getSource().equals(generationHighLightMenu))
    {
      highlightGenerationItems();
      if (parent_content_pane != null)
      {
        String s = "0";
        if (generationHighLightMenu.isSelected())
          s = "1";
        parent_content_pane.setScreenSetting("Generation.Highlight", s);
      }
    }
    else
      if (e.getSource().equals(rowSelectionHighlightMenu))
      {
        table.setForceRowSelection(rowSelectionHighlightMenu.isSelected());
        if (parent_content_pane != null)
        {
          String s = "0";
          if (rowSelectionHighlightMenu.isSelected())
            s = "1";
          parent_content_pane.setScreenSetting("Row.Selection.Highlight", s);
        }
      }
      else
      {
        if (e.getSource().equals(showGenInfo))
        {
          if (showGenInfo.isSelected())
          {
            // Long dismiss delay (20000 ms) while generation tooltips are on, 4000 ms otherwise.
            ToolTipManager.sharedInstance().setDismissDelay(20000);
          }
          else
          {
            ToolTipManager.sharedInstance().setDismissDelay(4000);
          }
          if (parent_content_pane != null)
          {
            String s = "0";
            if (showGenInfo.isSelected())
              s = "1";
            parent_content_pane.setScreenSetting("Show.Generation.Info", s);
          }
        }
      }

    // The status bar button is matched by source because its text changes with the view.
    if (e.getSource().equals(prod_desc_view))
      doChangeView(prod_desc_view.getText());
    else if (cmd.equals("Lot Billing Status"))
      doLotBillingStatus();

    if (cmd.equals("Currency Exchange"))
      doCurrency();
    else if (cmd.equals("Credit/Rebill"))
    {
      // Generations with progress billing get the progress billing dialog instead of a
      // credit/rebill.
      if (!checkForProgressBilling())
        doCreditRebill();
      else
        doCreditRebillProgressBilling();
    }
    else if (cmd.equals("Ship Branch"))
      doShipBranchChange();
    else if (cmd.equals("Direct Shipment from Vendor"))
      doChangeModeToDirect();
    else if (cmd.equals("Bid"))
      doChangeModeToBid();
    else if (cmd.equals("Sales Order Bid"))
      doCopyOrder('S');
    else if ("Delivery Label Detail".equals(cmd))
      doItemTagDetailEntry();
    else if ("Items By Delivery Group Detail".equals(cmd))
      doItemsByDeliveryGroupDetail();
    else if (cmd.equals("Purchase Order Bid"))
      doCopyOrder('P');
    else if (cmd.equals("Transfer"))
      doCopyOrder('T');
    else if (cmd.equals("Find Product"))
      doFindProduct();
    else if(cmd.equals("Find Serial #"))
        doFindSerialNumber();
    else if (cmd.equals("Go to line #"))
      goToLineNumber();
    else if (cmd.equals("Select All"))
      doSelectAllLines();
    else if (cmd.equals("Advanced Select"))
      doAdvancedSelect();
    else if (cmd.equals("Search in Kyklo"))
    {
      Tools.doKykloSearch("", order_entry.getLedger().getID());
    }
    else if (cmd.equals("Pricing"))
      doPricingOverride();
    else if (cmd.equals("Ship Dates"))
      order_entry.changeShipDate(true);
    else if (cmd.equals("Resort Line Items"))
      doResortLineItem();
    else if (cmd.equals("Expanded View of Line Items"))
      doChangeToExpanded();
    else if (cmd.equals("Synopsis View of Line Items"))
      doChangeToSypnosis();
    else if (cmd.equals("Show Product Sales History"))
      doToggleProductSalesHistory();
    else if (cmd.equals("Virtual Supplier Route Order"))
      doRoute();
    else if (cmd.equals("Reorder Pad"))
    {
      String lineNumber = Integer.toString(table.getSelectedRow() + 1);
      doDisplayReorderPad(null, lineNumber);
    }
    else if (cmd.equals("Customer Contracts"))
      doDisplayReorderPad("/;", null);
    else if (cmd.equals("Buy Line Selection"))
      doDisplayReorderPad("//", null);
    else if (cmd.equals("Small Project Jobs"))
    {
      String ldid = getLdidForRow(table.getSelectedRow());
      doDisplaySmallProjectJob(ldid);
    }
    else if (cmd.equals("Tract Housing Lot Selection"))
      doTractHousingLotSelection();
    else if (cmd.equals("Tract Housing Plan Maintenance"))
      doTractHousingPlanMaint();
    else if (cmd.equals("Customer PO Line Numbers"))
      doCustomerLineNumbers(1);
    else if (cmd.equals("Customer Part Numbers"))
      doCustomerLineNumbers(2);
    else if (cmd.equals("Order Entry Data Import"))
      doLaunchImport(new OrderImportDialog(order_entry.getLedger()));
    else if (cmd.equals("Solar Eclipse File Import"))
      doLaunchImport(new ImportMapper(order_entry.getLedger()));
    else if (cmd.equals("Consolidate Orders"))
      doConsolidateOrder();
    else if (cmd.equals("Product MTR Information"))
      doProductMTRInformation();
    else if (cmd.equals("Enter Heat Numbers"))
      doEnterHeatNumbers();
    else if (cmd.equals("Schedule"))
      doLineItemSchedule();
    else if (cmd.equals("Source"))
      doLineItemSourcing();
    else if (cmd.equals("Auto Scheduling"))
    {
      // Auto Scheduling and Auto Sourcing exclude each other: checking one unchecks the other.
      if (auto_schedule_menu.isSelected() && auto_sourcing_menu != null)
        auto_sourcing_menu.setSelected(false);
    }
    else if (cmd.equals("Auto Sourcing"))
    {
      if (auto_sourcing_menu.isSelected())
        auto_schedule_menu.setSelected(false);
    }
    else if (cmd.equals("Comment"))
      doAddComment();
    else if (cmd.equals("Subtotal"))
      doSubtotals();
    else if (cmd.equals("Model Configurator Entry"))
      doModelConfigEntry();
    else if (cmd.equals("B2B"))
      b2bCommerce(B2BType.ECLIPSE_B2B);
    else if (cmd.equals("NonStock"))
      doEditNonstocks();
    else if (cmd.equals("Duty Information"))
      doDutyInfo();
    else if (cmd.equals("Central Purchasing Allocation"))
      doCentralPOAllocation();
    else if (cmd.equals("Quick Price"))
      doShowLastPriceVerf();
    else if (cmd.equals("Label Printing"))
      doPrintLabels();
    else if (cmd.equals("Quick Scan"))
      doQuickScan();
    else if (cmd.equals("Copy Selected Item(s)"))
      doCopyItemToClipboard();
    else if (cmd.equals("Paste From or Edit OE Clipboard"))
      doShowClipboard();
    else if (cmd.equals("Merge Items From An Order"))
      doMergeLineItems();
    else if (cmd.equals("Virtual Supplier Sourcing Preview"))
      doRoutePreview();
    else if (cmd.equals("Delete Line Item"))
      deleteLineItem();
    else if (cmd.equals("Cut Product Entry"))
    {
      int row = table.getSelectedRow();
      showCutLine(row);
    }
    else if (cmd.equals("License Fields Entry"))
    {
      int row = table.getSelectedRow();
      showLicenseLine(row);
    }
    else
      if (cmd.equals("View Payable"))
      {
        viewPayables();
      }
      else if (cmd.equals("Show Product Image on Line Items"))
      {
        showProductImages();
      }
      else if (cmd.equals("Hide Product Image on Line Items"))
      {
        hideProductImages();
      }
      else if (cmd.equals("Increase Size"))
      {
        // The size is a screen setting between 1 and 25, treated as 15 when unset or below 1.
        // Example: unset gives 15, then Increase saves 16; 25 stays 25.
        int size = Tools.uniInt(order_entry.getScreenSetting("Product Image Size"));
        if (size < 1)
          size = 15;

        if (size < 25)
          size++;
        order_entry.setScreenSetting("Product Image Size", Integer.toString(size));
        calculateProductDescriptionColumnMinWidth();
      }
      else if (cmd.equals("Reduce Size"))
      {
        // Example: unset gives 15, then Reduce saves 14; 1 stays 1.
        int size = Tools.uniInt(order_entry.getScreenSetting("Product Image Size"));
        if (size < 1)
          size = 15;

        if (size > 1)
          size--;
        order_entry.setScreenSetting("Product Image Size", Integer.toString(size));
        calculateProductDescriptionColumnMinWidth();
      }
      else if (cmd.equals("Reset Size"))
      {
        // Reset saves 15, the same value used when no size is stored.
        order_entry.setScreenSetting("Product Image Size", Integer.toString(15));
        calculateProductDescriptionColumnMinWidth();
      }else
    {
      String pn = getSelectedProductID();
      String ldid = getLdidForRow(table.getSelectedRow());
      orderEntryMenus.handleMenuAction(e, pn, ldid);
    }
  }

  protected void buildCurrencyMenu()
  {
    // Currency Exchange is handled by doCurrency.
    currency_menu = new EMenu("Currency", 'C', order_entry, order_entry);
    currency_menu.addItem("Currency Exchange", KeyEvent.VK_C, 0, this, true, false);
  }

  protected void setTableMenus()
  {
    // Builds the table's right-click menu. The array is sized 14, or 16 for modes S and P, to fit
    // exactly the items added for each mode, so changing which items are added means changing
    // those counts. Items that act on line content go into jmMenusList for job-management
    // enabling. Every entry of multi is false.
    String mode = order_entry.getInitialMode();
    OrderEntryMenuHandler orderEntryTableMenus = new OrderEntryMenuHandler(order_entry, this, this, mode);
    ArrayList<JMenuItem> jmMenusList = new ArrayList<JMenuItem>();

    int itemCount = 14;
    if (mode.equals("S") || mode.equals("P"))
      itemCount = 16;
    JMenuItem[] items = new JMenuItem[itemCount];
    int index = 0;

    items[index++] = orderEntryTableMenus.createTableInquiryMenu();
    items[index++] = orderEntryTableMenus.createTableProductMenu();

    items[index++] = createMenuItem("Comment");
    items[index++] = createMenuItem("Schedule");

    if (mode.equals("S"))
    {
      items[index] = createMenuItem("Source");
      jmMenusList.add(items[index++]);
    }

    items[index] = createMenuItem("Subs/Related Items");
    jmMenusList.add(items[index++]);

    items[index] = createMenuItem("NonStock");
    jmMenusList.add(items[index++]);

    items[index] = createMenuItem("Lot Billing Status");
    jmMenusList.add(items[index++]);

    if (!mode.equals("P"))
    {
      items[index] = createMenuItem("Reorder Pad");
      jmMenusList.add(items[index++]);
    }
    else
    {
      items[index++] = createMenuItem("Duty Information");
      items[index++] = createMenuItem("Central Purchasing Allocation");
    }
    items[index++] = createMenuItem("Find Serial #");
    items[index++] = createMenuItem("Find Product");

    items[index] = createMenuItem("Cut Product Entry");
    // Cut Product Entry is enabled only for modes T and S.
    items[index].setEnabled(mode.equals("T") || mode.equals("S"));
    jmMenusList.add(items[index++]);

    if (mode.equals("S") || mode.equals("P"))
    {
      items[index] = createMenuItem("B2B");
      jmMenusList.add(items[index++]);
    }
    items[index] = createMenuItem("Copy Selected Item(s)");
    jmMenusList.add(items[index++]);

    items[index] = createMenuItem("Paste From or Edit OE Clipboard");
    order_entry.addViewOnlyComponent(items[index]);
    jmMenusList.add(items[index++]);

    items[index] = createMenuItem("Delete Line Item");
    // Delete Line Item is tied to view-only handling but is not in jmMenusList.
    order_entry.addViewOnlyComponent(items[index++]);

    boolean[] multi = new boolean[items.length];
    for (int j = 0; j < multi.length; j++)
      multi[j] = false;

    table.setPopupMenuItems(items, multi);
    this.jmMenusList = jmMenusList;
  }

  private EMenuItem createMenuItem(String text)
  {
    // Items report to this class and use the order entry window as their parent pane.
    EMenuItem result = new EMenuItem(text);
    result.setParentPane(order_entry);
    result.addActionListener(this);
    return result;
  }

    /**
     * The body's status bar
     */
    public class BodyStatusBar extends JPanel {
        /**
         * One-row strip of branch and date labels, indicators, the line number component and the
         * view button. OEBody fills the labels through the setters. The layout uses OEBody's
         * table, prod_desc_view and synop_view, so the bar must be built after initContent creates
         * them.
         */
        private ELabel price_branch;
        private ELabel ship_branch;
        private ELabel required_date;
        private ELabel ship_date;
        private ELabel nonstock_label;
        private ELabel related_prods_label;
        private ELabel transfer_label;
        private ELabel cutLabel;
        private ELabel varianceLbl;

        public BodyStatusBar() {
            buildLabels();
            buildLayout();
        }

        /**
         * Set the value of the price branch.
         *
         * @param text String
         */
        public void setPriceBranch(String text) {
            price_branch.setText(text);
        }

        /**
         * Set the value of the ship branch.
         *
         * @param text String
         */
        public void setShipBranch(String text) {
            ship_branch.setText(text);
        }

        /**
         * Set the value of the required date.
         *
         * @param eclipse_date String
         */
        public void setRequiredDate(String eclipse_date) {
            // Dates arrive in host format and are converted for display.
            required_date.setText(ToolsDateTime.convertEclipseDate(eclipse_date));
        }

        /**
         * Set the value of the ship date.
         *
         * @param eclipse_date String
         */
        public void setShipDate(String eclipse_date) {
            ship_date.setText(ToolsDateTime.convertEclipseDate(eclipse_date));
        }

        /**
         * Set the value of the nonstock.
         *
         * @param text String
         */
        public void setNonstock(String text) {
            nonstock_label.setText(text);
        }
        
        /**
         * Set the value of the variance.
         *
         * @param text String
         */
        public void setVariance(String text) {
            // The variance label is always red; clearAllData empties its text.
            varianceLbl.setForeground(Color.RED);
            varianceLbl.setText(text);
            
        }

        /**
         * Enable the Related Items Label.
         *
         * @param enable boolean
         */
        public void enableRelatedProdsLabel(boolean enable) {
            if (enable) {
                related_prods_label.setText("Related Items");
            } else {
                related_prods_label.setText("");
            }
        }

        /**
         * Enable the Transfer Label.
         *
         * @param enable boolean
         */
        public void enableTransferLabel(boolean enable) {
            if (enable) {
                transfer_label.setText("Transfer");
            } else {
                transfer_label.setText("");
            }
        }

        /**
         * Return the text contained in the transfer label
         *
         * @return String
         */
        public String getTransferLabelText() {
            return transfer_label.getText();
        }

        /**
         * Zero out all of the text in the view.
         */
        public void clearAllData() {
            // Also hides the cut icon and empties both indicator labels.
            setPriceBranch("");
            setShipBranch("");
            setRequiredDate("");
            setShipDate("");
            setNonstock("");
            setVariance("");
            setCuttable(false);
            enableRelatedProdsLabel(false);
            enableTransferLabel(false);
        }

        private void buildLabels() {
            price_branch = createLabel("price_label");
            ship_branch = createLabel("ship_branch");
            required_date = createLabel("require_date");
            ship_date = createLabel("ship_date");
            nonstock_label = createLabel("nonstock");
            
            // A single left click on the job information label opens job management for jobId.
            nonstock_label.addMouseListener(new MouseAdapter() {
            	public void mouseClicked(MouseEvent e) {
            	    if (SwingUtilities.isLeftMouseButton(e)) {
            	        if (e.getClickCount() == 1) {       	            
           	                new JobManagementLauncher(jobId);           	                	             	               
            	        }
            	    }
            	}
            });
            
            nonstock_label.setLabelBold(true);
            nonstock_label.setLabelUnderline(true);
            varianceLbl = createLabel("variance");

            // Sized while showing its text and then emptied, so the layout keeps its room and
            // nothing shifts when the label appears.
            related_prods_label = createLabel("related_prod");
            related_prods_label.setForeground(Color.RED);
            related_prods_label.setText("Related Items");
            related_prods_label.setPreferredSize(related_prods_label.getPreferredSize());
            related_prods_label.setText("");

            transfer_label = createLabel("linked_Transfer");
            transfer_label.setForeground(Color.blue);
            transfer_label.setText("Transfer");
            transfer_label.setPreferredSize(transfer_label.getPreferredSize());
            transfer_label.setText("");

            cutLabel = createLabel("cutProduct");
            cutLabel.setIcon(ImageLoader.getImageIcon("cut.png"));
            cutLabel.setToolTipText("The selected product is cuttable. Click to activate Product Cut Entry");
            cutLabel.setVisible(false);
            // Clicking the cut icon opens cut entry for the selected row through the task manager.
            cutLabel.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if(SwingUtilities.isLeftMouseButton(e)) {
                    	
                        final int row = table.getSelectedRow();
                        order_entry.getTaskManager().submitTask(new Runnable() {
                            public void run() {
                                showCutLine(row);
                            }
                        });
                    }
                }
            });
        }      
        
        
        public void setCuttable(boolean on) {
            cutLabel.setVisible(on);
        }

        public void setCuttable(boolean on, String toolTip) {
            cutLabel.setToolTipText(toolTip);
            setCuttable(on);
        }

        private ELabel createLabel(String helpID) {
            ELabel label = new ELabel(helpID);
            label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
            return label;
        }

        private void buildLayout() {
            // In mode T the price_branch label is captioned Ship Branch and ship_branch Receiving
            // Branch. The weights share extra width among the value labels.
            setLayout(new GridBagLayout());
            setBorder(
                    BorderFactory
                            .createCompoundBorder(
                                    BorderFactory.createEtchedBorder(Color.white,
                                            Color.black), BorderFactory.createEmptyBorder(
                                            0, 5, 0, 5)));
            GridBagConstraints gc = new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                    0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 1), 0, 0);
            if (order_entry.getInitialMode().equals("T")) {
                gc.weightx = 0;
                add(new ELabel("Ship Branch", "Ship Branch : "), gc);
                gc.weightx = .1;
                add(price_branch, gc);
                gc.weightx = 0;
                add(new ELabel("Receiving Branch", "Receiving Branch : "), gc);
                gc.weightx = .1;
                add(ship_branch, gc);
            } else {
                gc.weightx = 0;
                add(new ELabel("Price Branch", "Price Branch : "), gc);
                gc.weightx = .1;
                add(price_branch, gc);
                gc.weightx = 0;
                add(new ELabel("Ship Branch", "Ship Branch : "), gc);
                gc.weightx = .1;
                add(ship_branch, gc);
            }
            gc.weightx = 0;
            add(new ELabel("Require Date", "Require Date : "), gc);
            gc.weightx = .3;
            add(required_date, gc);
            gc.weightx = 0;
            add(new ELabel("Ship Date", "Ship Date : "), gc);
            gc.weightx = .2;
            add(ship_date, gc);
            gc.weightx = 0.1;
            add(nonstock_label, gc);
            gc.weightx = 0.1;
            add(varianceLbl, gc);
            gc.weightx = 0.1;
            add(transfer_label, gc);
            gc.weightx = 0.1;
            add(related_prods_label, gc);
            gc.weightx = 0.1;
            add(cutLabel, gc);
            gc.weightx = 0.0;
            add(new ELabel("Line #", "Line # : "), gc);
            gc.weightx = 0.1;
            add(table.getLineInfoComponent(), gc);
            // The view button and the radio items start in agreement with synop_view.
            if (synop_view) {
                prod_desc_view.setText("Synopsis View");
                prod_desc_view.setForeground(Color.RED);
                prod_desc_view.setToolTipText("Click to Display Expanded View");
                syn_menu_item.setSelected(true);
            }

            else {
                prod_desc_view.setText("Expanded View");
                prod_desc_view.setForeground(Color.BLACK);
                prod_desc_view.setToolTipText("Click to Display Synopsis View");
                exp_menu_item.setSelected(true);

            }
            add(prod_desc_view, gc);

        }


    }

    private void initContent(String init_mode) {
        // Order matters: screen settings decide image and view state before the table and status
        // bar are built, the status bar needs the table and prod_desc_view, and saved option
        // states are applied last to check boxes that already exist.
        virtual_supplier_ok = AddOnProducts.isAddOnEnabled(42);
        select_criteria = new EDynArray();
        ScreenSettings.initSettings(this.getClass().getName());
        String showImageSetting = order_entry.getScreenSetting("Product Image");
        if (showImageSetting.equals("Show")) {
            show_prd_image = true;
            show_img_menu_item.setSelected(true);
        } else {
            show_prd_image = false;
            hide_img_menu_item.setSelected(true);
        }

        String selected = order_entry.getScreenSetting("Line View");
        // Synopsis view forces images off even when the image setting says Show.
        if (selected.equals("Synopsis")) {
            this.synop_view = true;
            show_prd_image=false;
        } else
            this.synop_view = false;
        prod_desc_view = new EButton("Product Description", "");
        prod_desc_view.setHoverEnabled(true);
        showProductHistory = new ECheckBoxMenuItem("Show Product Sales History");
        String show_prod_history = order_entry.getScreenSetting("Show Product Sales History");
        if (show_prod_history.equals("1")) {
            showProductHistory.setSelected(true);
            save_history_menu = true;
        }else{
            showProductHistory.setSelected(false);
            save_history_menu = false;
        }       
        prod_desc_view.addActionListener(this);
        view_manager = new OrderViewManager(init_mode, this);
        // The table starts with a single placeholder column
        EclipseTableColumn[] columns = new EclipseTableColumn[1];
        columns[0] = TableColumnFactory.createReadOnlyColumn("Empty", false);
        table = new EclipseTable(columns, true, false, false, false, false) {
            private static final long serialVersionUID = 2203988057788355185L;

            // Per-row tooltip with the line's status, using flag value 6, while Show Generation
            // Info is checked.
            @Override
          public String getToolTipText(MouseEvent event) {
              if (showGenInfo.isSelected()) {
                  int row = this.rowAtPoint(event.getPoint());
                  if (row >= 0 && row < this.getRowCount()) {
                      Object o = this.getAdditionalData(LDIDS_KEY, row);
                      Object addl = this.getAdditionalData(FLAGS_KEY, row);
                      if (o != null && addl != null) {
                         String ldid = o.toString();
                         return OrderTools.getStatusForLineItem(ldid, order_entry.getLedger(), new EDynArray(addl).get(1,6).raise(1));
                      }
                  }
              }
              return null;
          }


            // Without writer cost authorization, columns whose names contain cost, cogs, formula,
            // basis, freight, net, prc, or unit but not qty are read-only; progress billing
            // generations lock every column. Example: Unit Price is locked but Qty/Unit is not.
            @Override
            public boolean isCellEditable(int row, int col) {
                if (!OrderTools.orderEntryWriterCostAuth(order_entry.getLedger()) &&
                        (table.getColumnName(col).toLowerCase().contains("cost") ||
                        table.getColumnName(col).toLowerCase().contains("cogs") ||
                        table.getColumnName(col).toLowerCase().contains("formula") ||
                        table.getColumnName(col).toLowerCase().contains("basis") ||
                        table.getColumnName(col).toLowerCase().contains("freight") ||
                        ((table.getColumnName(col).toLowerCase().contains("unit")) && !table.getColumnName(col).toLowerCase().contains("qty")) ||
                        table.getColumnName(col).toLowerCase().contains("net") ||
                        table.getColumnName(col).toLowerCase().contains("prc")) || order_entry.getLedger().isProgressBillingGen()) {
                    return false;
                }
                return super.isCellEditable(row, col);
            }
        };
        table.setHelpID("bodyTable");
        table.getSelectionModel().addListSelectionListener(this);
        table.setEditabilityVerifier(this);
        table.setCellChangeNotifier(this);
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setEnterToTabMap();
        table.setSortOnChange(false);
        table.setCopyIdOptionEnabled(true);
        table.setMoveToFirstColumnOnInsertDelete(true);
        table.disableRowSelection(true, true);
        // A double click in the Product Image column opens the full image.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                if (me.getClickCount() == 2) {
                    int column = table.getSelectedColumn();
                    if (table.getColumnName(column).equals("Product Image")) {
                        openProductImage();
                    }
                }
            }
        });

        table.installTableResizeManager(view_manager);
        table_panel = new JPanel(new BorderLayout());
        table_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
        String infoPanelState = order_entry.getScreenSetting("INFO.STATE");
        infoPanel = new OEInfoBodyPanel(this, order_entry, EclipseMinimizablePane.Direction.RIGHT,infoPanelState);

        table_panel.add(infoPanel, BorderLayout.EAST);

        product_sales_history = new ProductSalesHistoryGrid(true);
        status_bar = new BodyStatusBar();
        EAction eAction = new EAction(order_entry) {
            public void runAction(ActionEvent e) {
                deleteLineItem();
            }
        };
        // Alt+Delete deletes the selected line item while focus is inside the table.
        installAction(table, "Delete Line Item", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_MASK),
                eAction);

        // The popup menu is built after the table exists.
        setTableMenus();

        table.addExportDataFlavor(new OEBodyExportFlavor(this));
        table.addImportDataFlavor(new OEBodyImportClipboardFlavor(this));

        table.setAutoscrolls(true);
        JScrollPane scroll_pane = (JScrollPane) table.getScrollContainer();
        scroll_pane.setAutoscrolls(true);
        scroll_pane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, view_manager.getViewButton());
        scroll_pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        setLayout(new BorderLayout());
        add(status_bar, BorderLayout.SOUTH);

        generationHighLightMenu = new ECheckBoxMenuItem("Highlight Items On Different Generations");
        generationHighLightMenu.addActionListener(this);

        rowSelectionHighlightMenu = new ECheckBoxMenuItem("Highlight Row Selection");
        rowSelectionHighlightMenu.addActionListener(this);

        showGenInfo = new ECheckBoxMenuItem("Show Generation Info as Tooltip");
        showGenInfo.addActionListener(this);

        // Saved option states are applied only when a setting exists.
        if (this.parent_content_pane != null) {
            String s = parent_content_pane.getScreenSetting("Generation.Highlight");
            if (s != null) {
                this.generationHighLightMenu.setSelected(Tools.uniBoolean(s));
            }
            s = parent_content_pane.getScreenSetting("Row.Selection.Highlight");
            if (s != null) {
                this.rowSelectionHighlightMenu.setSelected(Tools.uniBoolean(s));
                this.table.setForceRowSelection(this.rowSelectionHighlightMenu.isSelected());
            }
            s = parent_content_pane.getScreenSetting("Show.Generation.Info");
            if (s != null) {
                this.showGenInfo.setSelected(Tools.uniBoolean(s));
                ToolTipManager.sharedInstance().setDismissDelay(20000);
            }
        }
    }




    private void installAction(JComponent component, String command, KeyStroke key_stroke,
            Action action) {
        // Binds the keystroke to the command when focus is inside the component, and the command
        // to the action.
        component.getActionMap().put(command, action);
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key_stroke, command);
    }



    /**
     * Get copied line items
     * @param sel_rows
     * @param all_data 
     * 
     */
    public OEBodyExportFlavor.LineItems copyLines( int[] sel_rows, boolean all_data) {
        // Collects the line IDs of all rows, or only of the given rows, into attribute 1 in order,
        // with the order ID and generation, for export.
        Ledger order = order_entry.getLedger();
        EDynArray ldids = new EDynArray();
        if (all_data) {
            for (int i = 0; i < table.getRowCount(); ++i) {
                ldids.set(1, i + 1, table.getAdditionalData(LDIDS_KEY, i));
                
            }
        } else {
            for (int i = 0; i < sel_rows.length; i++) {
                ldids.set(1, i + 1, table.getAdditionalData(LDIDS_KEY, sel_rows[i]));
            }
        }

        return new OEBodyExportFlavor.LineItems(order.getID(), Integer.toString(order.getGen()),
                ldids);
    }

    /**
     * Paste line items
     * 
     * @param lines
     */
    public void pasteLines(OEClipboardExportFlavor.LineIDs lines) {
        // Paste coming from drag and drop or the clipboard flavor.
        doPasteLines(lines);
    }


    /**
     * Forces the next table load to rebuild columns.
     */
    public void resetLastViewID() {
        last_oe_view_id = "";
    }

    /**
     * Forces the next table load to rebuild columns.
     */
    public void resetLastViewGen() {
        last_oe_view_gen = 0;
    }

    public synchronized boolean isUpdatingLineItem() {
        return isUpdatingLineItem;
    }

    /**
     * No match shows an error naming the entered value; one match selects it; several let the user
     * pick from the line list.
     */
    private void doFindProduct() {
        String message = "Search for product";
        Validation val = new ProductValidation();
        EDynArray ans = EclipseOptionPane.showInputDialog("SearchForProduct", order_entry, message,
                val, 35);
        if (ans == null
                || ans.equals(1, ""))
            return;
        String pn = ans.toString(1);
        EDynArray list = new EDynArray();
        EDynArray ids = new EDynArray();
        int list_ct = findProductIDInTable(ids, list, pn);
        if (list_ct < 1) {
            message = "\"" + ans.toString(2) + "\" is not on this gen.";
            EclipseOptionPane.showErrorMessage("ProductNotOnGen", order_entry, message);
        } else if (list_ct == 1) {
            int line_to = ids.toInt(1, 1);
            table.selectCellAt(line_to, 1);
        } else {
            MenuTableDialog menu_table = new MenuTableDialog(order_entry, list, ids);
            menu_table.showDialog();
            if (menu_table.getSelectedRow() >= 0) {
                int line_to = Tools.uniInt(menu_table.getSelectedID());
                table.selectCellAt(line_to, 1);
            }
        }
    }

    /**
     * Needs a selected row; searches by that row's product.
     */
    private void doFindSerialNumber() {
        int row = table.getSelectedRow();
        if (row < 0 || row >= table.getRowCount()) {
            EclipseOptionPane.showErrorMessage("SerialSelectLine", order_entry,
                    "You must select a line item first.");
            return;
        }
        String pn = table.getIDValueAt(row, 1);
        Ledger ledger = order_entry.getLedger();
        OESerialNumberSearch dialog = new OESerialNumberSearch(ledger, pn);
        EclipseWindowController.showDialog(order_entry, dialog, true);
    }
  private Object           lineItemUpdateLock = new Object();

  /**
   * Line numbers are 1-based and the current column is kept, defaulting to column 1. Example:
   * entering 3 on a 10-row table selects row index 2.
   */
  private void goToLineNumber() {
    NumberInput field = new NumberInput("toLineInput", 0, 0, true);
    String message = "Enter a line #";  // NON-NLS
    EDynArray ans = EclipseOptionPane.showInputDialog("GotoSelectLine", order_entry, message, field);  // NON-NLS
    int line      = ans.toInt(1);

    if (line >= 1 && line <= table.getRowCount()) {
      int col = table.getSelectedColumn();

      if (col < 0) {
        col = 1;
      }

      table.selectCellAt(line - 1, col);
    } else {
      EclipseOptionPane.showErrorMessage("GotoInvalidLine", order_entry, "\"" + line + "\" is not a valid line number.");
    }
  }

  /**
   * Needs a positive numeric line ID.
   */
  private void doDutyInfo() {
    String ldid = getSelectedLineItemID();
    if (ldid == null || "".equals(ldid) || Tools.uniInt(ldid) <= 0) {
      return;
    }
    OECustomsInfo duty = new OECustomsInfo(order_entry.getLedger(), ldid);
    EclipseWindowController.showDialog(order_entry, duty, true);
  }

  private void doSelectAllLines() {
    table.selectAll();
  }

  /**
   * Dialog answer 1 runs the selection. VERF.OE.LINE.ITEM.INIT returns 1-based line numbers in
   * argument 6 and selection flags in argument 7; each non-empty flag selects the line at that
   * position. Example: line numbers [2,5,7] with flags ['', 1, 1] select rows 4 and 6.
   */
  private void doAdvancedSelect() {
    Ledger ledger       = order_entry.getLedger();
    boolean select_flag = false;
    OESubroutine subr   = null;

    LineItemSelectionCriteria dialog =
      new LineItemSelectionCriteria(ledger, select_criteria);

    // Show the 'criteria' dialog
    String ans = (EclipseWindowController.showDialog(order_entry, dialog, true));

    // Get list of lines to select
    if (ans.equals("1")) {
      try {
        subr = new OESubroutine(ledger.getID(),
                                "VERF.OE.LINE.ITEM.INIT",
                                14);
        subr.setParentPane(order_entry);

        subr.setArg(0,  ledger.getID());
        subr.setArg(1,  ledger.getGen());
        subr.setArg(2,  ledger.getQSign());
        subr.setArg(10, select_criteria);
        subr.setArg(11, table.getAdditionalData(LDIDS_KEY));
        subr.call();
        select_flag = true;
      } catch (SessionException e) {
        String msg = "Error encountered initializing a line item while calling VERF.OE.LINE.ITEM.INIT.";
        String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
      }
    }

    if (select_flag) {
      EDynArray line_numbers = new EDynArray(subr.getArg(6));
      EDynArray selected_array = new EDynArray(subr.getArg(7));

      ListSelectionModel sel_model = table.getSelectionModel();
      sel_model.clearSelection();

      int row_count = table.getRowCount();

      for (int i = 1; i <= row_count; i++) {
        if (selected_array.equals(i, "")) {
          continue;
        }

        int row = line_numbers.toInt(i) - 1;

        sel_model.addSelectionInterval(row, row);
      }
    }
  }

  /**
   * A pending possible price change forces a full redisplay and clears the flag; otherwise the
   * lines are reloaded and the UI refreshed.
   */
  public void doDisplayInformation() {
    boolean possiblePriceChanged = order_entry.getPossiblePriceChanged();
    if (possiblePriceChanged) {
        order_entry.setPossiblePriceChanged(false);
        redisplayAllLineItems();
    } else {
        displayInformation(true, false, -1, false);
        displayInformationUpdateUI(order_entry.getLedger(), -1, true);
    }
  }

  /**
   * Redraws without downloading line data.
   */
  public void doDisplayInformationNoReload() {
    displayInformation(false, false, -1, false);
    displayInformationUpdateUI(order_entry.getLedger(), -1, true);
  }

  /**
   * Entry point for lines added through collaborative order entry; the lock is held while the work
   * is started.
   */
  public void addRemoteLineItem(String pn, int qty,
                                String um, String source) {
    synchronized (lineItemUpdateLock) {
      doAddRemoteLineItem(pn, qty, um, source, true);
    }
  }

  /**
   * If a cell is being edited, the line is queued for tableCellChanged to replay, and the notice
   * is shown only for the first queued line. Otherwise OE.REMOTE.ADD.LINE.ITEM is called in a
   * loop: no open shipment asks whether to create a generation and retry, and messages are shown
   * and the call repeated until the host stops asking or the user aborts. On success the lines are
   * redisplayed and the new line selected when focus can move.
   */
  private void doAddRemoteLineItem(String pn, int qty,
                                   String um, String source, boolean disp_message) {
    EclipseThreadHelper.executeWithoutUI(
        new EclipseThreadWorker() {
      @Override
      protected Void run() {
        // If the table is being edited, queue the line item data
        if (table.isEditing()) {
          if (remoteLines.size() == 0 && disp_message) {
            EclipseNotification notification = new EclipseNotification("Collaborative Order Entry",
                                         "The customer has added a product from Collaborative Order\n" +
                                         "Entry. Let the customer know they will not see their product\n" +
                                         "until you finish editing the current line.");
            notification.setPosition(EclipseNotification.Position.TOP_CENTER);                             
            EclipseNotificationController.displayNotification(notification);
          }
          remoteLines.add(new AddLineItemData(pn, qty, um, source));
          return null;
        }
        
        int row        = 0;
        boolean msg_flag = false;
        EDynArray li_data = new EDynArray();
        EDynArray actions = new EDynArray();
        EDynArray resps = new EDynArray();
        OEVars vars;
        String desc;
        
        // Add the line item to the order.
        while (true) {
          // Each pass reuses the line data, actions and responses from the previous reply.
          row = table.getSelectedRow();
          Ledger ledger = order_entry.getLedger();
          int gen = ledger.getGen();  
          vars = getOEVars(row);
          msg_flag = false;
          OESubroutine subr = new OESubroutine(ledger, "OE.REMOTE.ADD.LINE.ITEM",
                                               13, true);
          vars.set(OEVars.GEN, ledger.getGen());
          subr.setArg( 0, vars);
          subr.setArg( 1, pn);
          subr.setArg( 2, qty);
          subr.setArg( 3, um);
          subr.setArg( 4, source);
          subr.setArg( 5, "");
          subr.setArg( 6, "");
          subr.setArg( 7, "");
          subr.setArg( 8, "");
          subr.setArg( 9, li_data);
          subr.setArg(10, msg_flag);
          subr.setArg(11, actions);
          subr.setArg(12, resps);
          
          try {
            subr.call();
          } catch (SessionException se) {
            String msg = "Unable to call OE.REMOTE.ADD.LINE.ITEM on the host!";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, se);
            LOGGER.error(msg, se, addlInfo);
            return null;
          }
          
          row = table.getSelectedRow();
          vars.setValue(subr.getArg(0));
          boolean no_gen = Tools.uniBoolean(subr.getArg(5));
          String avail = subr.getArg(6);
          desc = subr.getArg(7);
          String error = subr.getArg(8);
          li_data = new EDynArray(subr.getArg(9));
          msg_flag = Tools.uniBoolean(subr.getArg(10));
          actions = new EDynArray(subr.getArg(11));
          resps = new EDynArray(subr.getArg(12));
          
          if(!error.isEmpty()) {
            EclipseOptionPane.showErrorMessage("cfoe_add_error", order_entry, error, "Collaborative Order Entry");
            return null;
          }
          if(no_gen) {
            int ans = EclipseOptionPane.showConfirmDialog("cfoe_shipment", order_entry, "The customer is unable to add a product to the order\u00febecause no open shipments were found.\u00fe(The product is available " + avail + ")\u00fe\u00feCreate a new shipment now?", "Collaborative Order Entry", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);  // NON-NLS
            if(ans == EclipseOptionPane.YES_OPTION) {
              gen = order_entry.createNewGeneration(true, false);
              if(gen == 0) {
                return null;
              }
              continue;
            }
            return null;
          }
          if(!msg_flag) {
            break;
          }
          if(displayActions(row, actions, resps)) {
            return null;
          }
        }
        order_entry.showMessage("The customer added \"" + desc + "\" to the order from Collaborative Order Entry");
        setOEVars(vars);
        redisplayAllLineItems(true);
        
        // veto selecting a different row if the table can't release focus.
        // otherwise, select the newly added item.
        if(table.canReleaseFocus(null, false, false) == 0) {
          EDynArray ldids = table.getAdditionalData(LDIDS_KEY);
          // Searches from the bottom, comparing each row's line ID with value (3,1) of the
          // returned vars.
          for (int idx = ldids.dcount(); idx > 0; idx--) {
            String ldid = ldids.toString(idx, 1);
            if (ldid.equals(vars.toString(3, 1))) {
              table.selectCellAt(idx - 1, 0);
              return null;
            }
          }
        }
        return null;
      }
    });
  }

  /**
   * Redisplays after the dialog whether or not anything changed.
   */
  private void doPricingOverride() {
    OEPricingOverride dialog = new OEPricingOverride(order_entry.getLedger(), getSelectedLineItemID());

    EclipseWindowController.showDialog(order_entry, dialog, true, true);
    redisplayAllLineItems();
  }

  /**
   * Delivery Label Detail needs a selected line with a line ID.
   */
  private void doItemTagDetailEntry() {
    String ldid = getSelectedLineItemID();
    if (!"".equals(ldid)) {
      Ledger ledger = order_entry.getLedger();
      ItemTagDetailEntry irte = new ItemTagDetailEntry(ledger, LedgerDetail.readLedgerDetail(ledger.getID(), ldid),
                                                       false);

      EclipseWindowController.showDialog(order_entry, irte, true, true);
      redisplayAllLineItems();
    }
  }

  private void doItemsByDeliveryGroupDetail() {
    Ledger ledger = order_entry.getLedger();
    ItemsByDeliveryGroupDetail irte = new ItemsByDeliveryGroupDetail(ledger);

    EclipseWindowController.showDialog(order_entry, irte, true, true);
    redisplayAllLineItems();
  }

  /**
   * Copying a status E order to a sales or purchase bid first asks to process it; declining
   * cancels the copy. Transfers use TransferCopyBid; other copies use StandardCopyBid, told
   * whether processing happened.
   */
  private void doCopyOrder(char copy_mode) {
    CopyBid dialog;
    Ledger order = order_entry.getLedger();
    boolean is_post_order = false;

    if ((copy_mode == 'S' || copy_mode == 'P') && order.getField(Ledger.ORDER_STATUS).equals("E")) {
      is_post_order = checkPostOrder();

      if (!is_post_order) {
        return;
      }
    }

    if (copy_mode == 'T') {
      dialog = new TransferCopyBid(order);
    } else {
      dialog = new StandardCopyBid(order, copy_mode, is_post_order);
    }

    EclipseWindowController.showDialog(order_entry, dialog, true);
  }

  /**
   * Finds the affected generation by comparing generation IDs before and after the import; when
   * they are equal nothing is redisplayed. The last ID not present before wins, and 1 is used when
   * none is new. Example: before [A,B], after [A,B,C] gives generation 3.
   */
  private void doLaunchImport(Object importDialog) {
    //Snapshot generations
    EDynArray oldGIDs = order_entry.getLedger().getAllGensEField(Ledger.GEN_ID);
    EclipseWindowController.showDialog(order_entry, (Component)importDialog, true);
    EDynArray newGIDS = order_entry.getLedger().getAllGensEField(Ledger.GEN_ID);
    if (oldGIDs.equals(newGIDS)) {
      return;
    }

    //Find which generation changed, or what new generation was created by the import
    int ct = newGIDS.dcount(1);
    int gen = 1;
    for (int idx = 1; idx <= ct; idx++) {
      if (oldGIDs.locate(newGIDS.get(1, idx), 1, 1) < 1) {
        gen = idx;
      }
    }
    order_entry.setGen(gen, true);
    displayInformation(true);
    displayInformationUpdateUI(order_entry.getLedger(), -1, true);
  }

  /**
   * Throws IllegalArgumentException without a valid selection. Rows without a line ID are only
   * redisplayed. DTS shipments and credits and linked transfers are refused; a linked PO line
   * showing the Transfer label needs confirmation. Otherwise JAVA.OE.SUBS.DEL.LINE is called until
   * no more messages come or the user aborts, then the lines are redisplayed and the same row
   * index reselected.
   */
  private void deleteLineItem() {
    int row = table.getSelectedRow();

    if (row < 0 || row >= table.getRowCount()) {
      throw new IllegalArgumentException("Row #" + row + " does not exist in the table!");
    }

    String ldid = table.getAdditionalData(LDIDS_KEY, row).toString();

    if (ldid == null || ldid.equals("")) {    // This row is not a line item
      redisplayAllLineItems();
      table.selectCellAt(row, 0);
      table.requestFocus();

      return;
    }

    LedgerGen ledger_gen = order_entry.getLedgerGen();
    Ledger    ledger     = order_entry.getLedger();

    // Cannot Delete DTS items
    if (ledger.isDTSShipment() || ledger.isDTSCredit()) {
      String msg = "Cannot delete items from a Direct Through Stock ";

      if (ledger.getMode().equals("T")) {
        msg += "Transfer.";
      } else if (ledger.isDTSCredit()) {
        msg += "Credit.";
      } else {
        msg += "Shipment.";
      }

      EclipseOptionPane.showErrorMessage("deleteDTS", order_entry, msg);

      return;
    }

    // Cannot delete items from a Linked CPO Transfer
    if (ledger.isLinkedTransfer()) {
      String msg = "Cannot delete items from a Central Purchase Order Transfer.";

      EclipseOptionPane.showErrorMessage("deleteCPO", order_entry, msg);

      return;
    }

    // Confirm before deleting a Central Purchase Order item that has linked transfers
    if (ledger.isLinkedPO() && !status_bar.getTransferLabelText().isEmpty()) {
      int ans = EclipseOptionPane.showOptionDialog("deleteCPOitem", order_entry,
              "Warning! This item has linked Transfers.\u00feAre you sure you want to delete this item?",
              "Central Purchase Order - Delete Line Item",
              EclipseOptionPane.WARNING_MESSAGE, new String[] { "Yes", "No" }, 1);
      if (ans != 0)
        return;

    }


    // Deleting the last item of an invoiced generation cancels the generation, if the control record allows it and the user is authorized
    if(ledger.getField(Ledger.ORDER_STATUS).equals("I") && ledger_gen.getLDIDs().dcount(1) == 1 ){
      boolean cancelInvoicedGenerationControl = Tools.readControlRecord("CANCEL.INVOICE.GEN").toBoolean(1,1);
      if(cancelInvoicedGenerationControl) {
        boolean change_ok = false;
        try {
          OESubroutine subr = new OESubroutine(order_entry.getLedger().getID(),
                  "CHECK.OE.CLOSED.AUTH.KEYS", 6);
          subr.setArg(0, order_entry.getLedger().getID());
          subr.setArg(1, order_entry.getLedger().getGen());
          subr.setArg(2, "SOE.CLOSED.ORDER.CANCEL");
          subr.call();
          change_ok = Tools.uniBoolean(subr.getArg(3));
        } catch (Exception e) {
          LOGGER.error("Failed to complete call to subroutine CHECK.OE.CLOSED.AUTH.KEYS.", e);
        }

        if (!change_ok) {
          EclipseOptionPane.showAuthorizationError(order_entry);
          return;
        }
        else {
          int ans = EclipseOptionPane.showConfirmDialog("Cancel Invoice", order_entry,
                  "If you delete the last invoiced item of the generation then the generation will be canceled \n"
                          + "Are you sure you want to delete this item?", "Deleting Last Invoiced Item",
                  EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

          if (ans == EclipseOptionPane.YES_OPTION) {
            // The generation is set to status X. An error is shown and stops the delete; on
            // success the line deletion below still runs.
            String error = OrderTools.updateStatus(order_entry, ledger, "X", ledger.getGen(), "", "" , null, ledger_gen.getReturnAuthOK());

            if (!error.equals("")) {
              EDynArray errorArr = new EDynArray(error);
              EclipseOptionPane.showConfirmDialog("Order Reconciled", order_entry,
                      "Error Cancelling previous Generation, GID:" + ledger.getField(Ledger.GEN_ID, ledger.getGen()) + ". " + errorArr, "Order Entry", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
            return;
            }
          }
          else return;
        }
      }
    }

    OESubroutine subr = new OESubroutine(ledger,
                                         "JAVA.OE.SUBS.DEL.LINE",
                                         13, true, ldid);
    subr.setParentPane(order_entry);

    OEVars oe_vars = getOEVars(row);
    boolean delete_ok = false;
    boolean msg_flag = false;
    boolean abort = false;
    EDynArray actions = new EDynArray();
    EDynArray resps = new EDynArray();
    String credit_message = "";
    String credit_settings = "";

    try {
      do {
        // Each pass sends the current messages and responses and reads back the delete flag, vars
        // and new messages.
        subr.setArg(0, oe_vars);
        subr.setArg(1, delete_ok);
        subr.setArg(2, msg_flag);
        subr.setArg(3, actions);
        subr.setArg(4, resps);
        subr.setArg(5, getLineItemCheckList());
        subr.setArg(6, ledger_gen.getOEView().getID());
        subr.setArg(12, show_prd_image);

        subr.call();

        delete_ok = Tools.uniBoolean(subr.getArg(1));
        msg_flag = Tools.uniBoolean(subr.getArg(2));
        oe_vars.setValue(subr.getArg(0));
        actions.setValue(subr.getArg(3));
        resps.setValue(subr.getArg(4));
        credit_message = subr.getArg(8);
        credit_settings = subr.getArg(10);

        if (!actions.equals("")) {
          abort = displayActions(row, actions, resps);
        }
      } while (!abort && msg_flag);

      // Warehouse requests returned in argument 9 are closed only when the user did not abort.
      if(!abort) {
        EDynArray closeWhReq = new EDynArray(subr.getArg(9));
        if(!closeWhReq.equals("")) {
          OrderTools.closeWarehouseRequest(order_entry, closeWhReq);
        }
      }

      setOEVars(oe_vars);

      ledger_gen.integrateViewData(new EDynArray(subr.getArg(7)));
      ledger_gen.setCreditMessage(credit_message);
      ledger_gen.setCreditSettingsMessage(credit_settings);
      order_entry.getStatusBar()
                 .setCreditMessageText(credit_message);
      order_entry.getStatusBar()
                 .setCreditSettingsText(credit_settings);
      last_active_row = -1;
      redisplayAllLineItems();
      table.selectCellAt(row, 0);
      table.requestFocus();

      // If the same row index is now empty and is not the first row, the COE session is moved to
      // the row above; otherwise the method returns without updating COE.
      ldid = table.getAdditionalData(LDIDS_KEY, row).toString();

      if ((ldid != null) && (ldid.isEmpty() == false || row <= 0)) {
        return;
      }

      ldid = table.getAdditionalData(LDIDS_KEY, row - 1).toString();

      COEManager.getInstance().updateSession(order_entry, ldid);
    } catch (SessionException e) {
      String msg = "Error encountered while calling JAVA.OE.SUBS.DEL.LINE.";
      String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

	/***************************************************************************
	 * View Payables
	 **************************************************************************/

	/**
	 * Method for viewing the payables assigned to the current order.
	 */
	private void viewPayables() {
		// Uses the order's direct generation. With one payable it opens directly; with several the
		// user picks one and cancelling opens nothing; with none an error is shown.
		Ledger order = order_entry.getLedger();

		EclipseSubroutine subr = new EclipseSubroutine("GET.AR.VARIANCE.DATA", 5);
		EDynArray apIds = new EDynArray();
		String oid = order.getID();
		int gen = order.getDirectGen();
		String selectedApId = "";
		try {
			subr.setArg(0, oid);
			subr.setArg(1, gen);
			subr.call();
			apIds = new EDynArray(subr.getArg(2));
			// make sure a payable is assigned
			if (apIds.dcount() == 0) {
				EclipseOptionPane.showErrorMessage("noPayables", order_entry, "No payables assigned to this order.");
				return;
			}

			// if only one AP id, skip select box
			if (apIds.dcount() > 1) {

				EDynArray ids = apIds.lower(1);
				MenuTableDialog menuTableDialog = new MenuTableDialog(order_entry, "Payable to View", ids, ids);
				menuTableDialog.showDialog();

				// if there is cancel button, the value will be "" string
				if (!menuTableDialog.getSelectedID().equals("")) {
					selectedApId = menuTableDialog.getSelectedID();
				}
			} else {
				selectedApId = apIds.toString(1);
			}
			// select and opened
			if (!selectedApId.equals("")) {
				APEntry apEntry = new APEntry(selectedApId, true);
				EclipseWindowController.showDialog(order_entry, apEntry, true);
			}

		} catch (Exception ex) {
			ex.printStackTrace();// if error occurs done open the AP entry page
		}
	}

	private void doConsolidateOrder() {
		// Redisplays only when the dialog returns OK.
		OEConsolidateOrder dialog = new OEConsolidateOrder(order_entry.getLedger());
		String result = EclipseWindowController.showDialog(order_entry, dialog, true);
		if (result.equals("OK"))
			redisplayAllLineItems();
	}

	/**
	 * Displays a Product MTR Information dialog for the current order.
	 */
	private void doProductMTRInformation() {
		// Read-only information dialog; nothing is redisplayed afterwards.
		Ledger order = order_entry.getLedger();
		ProductMTRInformation dialog = new ProductMTRInformation(order);
		EclipseWindowController.showDialog(order_entry, dialog, true);
	}

	/**
	 * Displays an SOE Heat Numbers dialog for the current order.
	 */
	private void doEnterHeatNumbers() {
		// Opens the heat number dialog for the whole order.
		Ledger order = order_entry.getLedger();
		SOEHeatNumbers dialog = new SOEHeatNumbers(order, false);
		EclipseWindowController.showDialog(order_entry, dialog, true, true);
	}

	private void doResortLineItem() {
		// Redisplays only when the resort dialog returns OK.
		if (!doResortLineItemVal())
			return;
		OEResortLineItems items = new OEResortLineItems(order_entry.getLedger(), table);
		String ret_val = EclipseWindowController.showDialog(order_entry, items, true);
		if (ret_val.equals("OK"))
			redisplayAllLineItems();
	}

	private boolean doResortLineItemVal() {
		// DTS flag W or P on the first value blocks resorting.
		EDynArray dtsFlags = order_entry.getLedger().getEField(Ledger.DTS_FLAG, 1);
		// Disabling the resort if this is a DTS S/O or P/O
		if (dtsFlags.get(1, 1).toString().equals("W") || dtsFlags.get(1, 1).toString().equals("P")) {
			EclipseOptionPane.showErrorMessage("DTSSortError", order_entry,
					"This option is not supported for DTS Sales Orders and DTS Purchase Orders", "Not supported");
			return false;
		}
		return true;
	}

	/***************************************************************************
	 * Line Item Scheduling
	 **************************************************************************/

	private void doLineItemSchedule() {
		// Needs a selected row whose product is numeric and not status 9. After the dialog, lines
		// are redisplayed only if verifyValidShipment did not already redisplay them.
		int row = table.getSelectedRow();
		if (row < 0 || row >= table.getRowCount()) {
			EclipseOptionPane.showErrorMessage("SchedulerSelectLine", order_entry, "You must select a line item first.");
			return;
		}

		String pn = table.getIDValueAt(row, 1);
		if (pn.equals("") || !Tools.isNumeric(pn)) {
			EclipseOptionPane.showErrorMessage("SchedulerForProducts", order_entry,
					"Scheduling is only valid for products.");
			return;
		}

		if ("9".equals(Tools.readRecord("PRODUCT", pn, Product.STATUS).toString())) {
			EclipseOptionPane.showErrorMessage("SchedulerForLots", order_entry,
					"Cannot Modify Lot Item Info on this Screen.");
			return;
		}
		String ldid = table.getAdditionalData(LDIDS_KEY, row).toString();

		OEScheduleItem dialog = new OEScheduleItem(order_entry.getLedger(), ldid, pn);
		dialog.setLedgerGen(order_entry.getLedgerGen());
		EclipseWindowController.showDialog(order_entry, dialog, true, true);
		if (verifyValidShipment())
			redisplayAllLineItems();
	}

	/***************************************************************************
	 * Line Item Sourcing
	 **************************************************************************/

	private void doLineItemSourcing() {
		// Needs a selected row with a numeric product; redisplays after the dialog in every case.
		int row = table.getSelectedRow();
		if (row < 0 || row >= table.getRowCount()) {
			EclipseOptionPane.showErrorMessage("SourceSelectLine", order_entry, "You must select a line item first.");
			return;
		}

		String pn = table.getIDValueAt(row, 1);
		if (pn.equals("") || !Tools.isNumeric(pn)) {
			EclipseOptionPane.showErrorMessage("SourcingForProducts", order_entry,
					"Sourcing is only valid for products.");
			return;
		}
		String ldid = table.getAdditionalData(LDIDS_KEY, row).toString();

		OESourceItem dialog = new OESourceItem(order_entry.getLedger(), ldid, pn);
		dialog.setLedgerGen(order_entry.getLedgerGen());
		EclipseWindowController.showDialog(order_entry, dialog, true, true);
		redisplayAllLineItems();
	}

	/***************************************************************************
	 * Central POAllocation
	 **************************************************************************/

	private void doCentralPOAllocation() {
		// Menu entry: row, line ID and product are taken from the current selection.
		doCentralPOAllocation("", "", -1);
	}

	private void doCentralPOAllocation(String ldid, String pn, int row) {
		// With a blank ldid the selected row's product and line ID are used; the call after a
		// product update passes its own line ID, product and row. Requires a Central Purchase
		// Order with linked transfers.
		if (row < 0) {
			row = table.getSelectedRow();
		}
		if (row < 0 || row >= table.getRowCount()) {
			EclipseOptionPane.showErrorMessage("AllocationSelectLine", order_entry,
					"You must select a line item first.");
			return;
		}
		Ledger order = order_entry.getLedger();
		if (!order.isLinkedPO()) {
			EclipseOptionPane.showErrorMessage("AllocationValid", order_entry,
					"This is not a Central Purchase Order with Transfers.");
			return;
		}

		if (ldid.isBlank()) {
			pn = getSelectedProductID();
		}

		if (pn == null || pn.equals("") || !Tools.isNumeric(pn)) {
			EclipseOptionPane.showErrorMessage("AllocationForProducts", order_entry,
					"Central Purchasing Allocation is only valid for products.");
			return;
		}

		if (ldid.isBlank()) {
			ldid = getSelectedLineItemID();
		}
		CentralPOAllocation dialog = new CentralPOAllocation(order_entry.getLedger(), ldid);
		EclipseWindowController.showDialog(order_entry, dialog, true, true);

		if (dialog.getUpdated()) {
			redisplayAllLineItems(true);
		}
	}

	/***************************************************************************
	 * Clipboard, Merge, Subtotals & Comments
	 **************************************************************************/

	private void doShowClipboard() {
		// lineToPaste is set to the 1-based selected line (0 with no selection) only while the
		// dialog is open and reset afterwards.
		OEClipboard clipboard = new OEClipboard(order_entry.getLedger());
		OEClipboard.lineToPaste = table.getSelectedRow() + 1;
		String result = EclipseWindowController.showDialog(order_entry, clipboard, true, true);
		OEClipboard.lineToPaste = 0;
		if (result.equals("Pasted"))
			redisplayAllLineItems();
	}

	/**
	 * Picks a source order and generation, refuses sources whose LEDGER attribute 110 is W, H or P
	 * and targets that are linked PO transfers, lets the user pick lines, and merges them.
	 */
	private void doMergeLineItems() {
		Ledger order = order_entry.getLedger();
		String price_br = order.getField(Ledger.PRICE_BRANCH);
		String prompt = "Enter Order ID or Entity";
		boolean ingoreAuthBrVal = Tools.readControlRecord("OE.MERGE.BR.VAL").toBoolean(1, 1);

		EDynArray addl_modes = new EDynArray("S\u00feP\u00feT");
		OrderEntityInput order_number_input = new OrderEntityInput(order.getMode(), price_br, false, false, addl_modes);
		// there is no option for creating a new oid from here. we should not
		// allow new OID
		order_number_input.setAllowNew(false);
		EDynArray result = EclipseOptionPane.showInputDialog("merge_order_id", order_entry, prompt,
				order_number_input);
		String merge_oid = result.toString(2);
		if (merge_oid.equals(""))
			return;
		int merge_gen = order_number_input.getCurrentGen();
		LedgerGen merge_ledgen = LedgerGen.recallOrder(order_entry, merge_oid, merge_gen, true, "", null, false,
				ingoreAuthBrVal);
		String dts = Tools.readRecord("LEDGER", merge_oid, 110, 1).toString();
		if (dts.equals("W") || dts.equals("H") || dts.equals("P")) {
			EclipseOptionPane.showMessageDialog("no dts", order_entry,
					"Cannot merge items from a Direct Through Stock Order");
			return;
		}

		if (order.isLinkedPOTransfer()) {
			EclipseOptionPane.showMessageDialog("no linked orders", order_entry,
					"Cannot merge items from a Central P/O with Transfers");
			return;
		}
		// Otherwise open a pop-up to let user pick which gen to copy from
		if (merge_ledgen.getLedger().getAllGensEField(Ledger.GEN_ID).dcount(1) > 1) {
			ShipDatePopup ship_date_popup = new ShipDatePopup(order_entry, merge_ledgen.getLedger());
			ship_date_popup.showDialog();
			// The chosen ID is read with Integer.parseInt as the generation number.
			merge_gen = Integer.parseInt(ship_date_popup.getSelectedID());
			merge_ledgen.setGen(order_entry, merge_gen);
		}

		// Passed in true to show all lines in case of Transfers as well
		LineItemSelectionDialog merge_dialog = new LineItemSelectionDialog(merge_ledgen.getLedger(), null, true);
		EclipseWindowController.showDialog(order_entry, merge_dialog, true);
		String exit_option = merge_dialog.getReturnValue();
		if (exit_option.equals("1")) {
			if (doMergeLineItemsImpl(merge_dialog, merge_ledgen.getLedger(), merge_dialog.getSelectedLineIDs())) {
				redisplayAllLineItems();
			}
		}
	}

	/**
	 * This performs the actual merge operation by passing all the gathered
	 * information to OE.ADD.LINE.ITEMS. Returns true if the items were added
	 * to the order.
	 */
	private boolean doMergeLineItemsImpl(LineItemSelectionDialog merge_dialog, Ledger merge_ledger, EDynArray ldids) {
		// Asks about original COGS (with COGS.EDIT), original price (both orders S or both P, with
		// a price key) and comments. Products the host rejects for the branches are removed from
		// every parallel array at the same position, and on purchase orders each product must pass
		// the PIL check. OE.ADD.LINE.ITEMS then adds what remains.
		Ledger ledger = order_entry.getLedger();

		String title = "Merge Items";
		int answer = 0;
		boolean cogs_ovrd = false;
		boolean prc_ovrd = false;
		boolean copy_cmnts = false;

		String merge_mode = merge_ledger.getMode();
		String mode = ledger.getMode();
		EDynArray sel_ldids = merge_dialog.getSelectedLineIDs();

		if (sel_ldids.dcount(1) < 1)
			return false;

		// Check COGS override if they have privileges!
		if (Authorization.checkKey("COGS.EDIT")) {
			String message = "Use Original COGS?";
			answer = EclipseOptionPane.showConfirmDialog("orig_cogs", order_entry, message, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			cogs_ovrd = (answer == EclipseOptionPane.YES_OPTION);
		}

		// Check price override when both orders are sales or both are purchases
		boolean same_mode_pricing = (merge_mode.equals("S") || merge_mode.equals("P")) && merge_mode.equals(mode)
				&& ledger.getDefaultPriceKey() != null;

		if (same_mode_pricing) {
			String message = "Use Original Price?";
			answer = EclipseOptionPane.showConfirmDialog("orig_price", order_entry, message, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			prc_ovrd = (answer == EclipseOptionPane.YES_OPTION);
		}

		String message = "Copy Attached Comments?";
		answer = EclipseOptionPane.showConfirmDialog("copy_comments", order_entry, message, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		copy_cmnts = (answer == EclipseOptionPane.YES_OPTION);

		// We're ready to pass the product data over to OE.ADD.LINE.ITEMS
		// Invalid products must be removed from the list of items to be merged
		EDynArray products = merge_dialog.getSelectedProducts();
		EDynArray quantities = merge_dialog.getSelectedQuantities();
		EDynArray comments = merge_dialog.getSelectedComments();
		EDynArray comment_types = merge_dialog.getSelectedCommentTypes();
		EDynArray price_overrides = merge_dialog.getSelectedPrices();
		EDynArray cogs_overrides = merge_dialog.getSelectedCOGS();
		EDynArray kits = merge_dialog.getSelectedKits();

		try {
			EDynArray auth_branches = new EDynArray(ledger.getField(Ledger.PRICE_BRANCH));
			if (mode.equals("T")) {
				// Depending on the gen, we want the Destination or Shipping
				// Branch for a Transfer order
				// (Dest is Ledger.PRICE_BRANCH// 1, Shipping is// 2)
				if (ledger.getGen() == 1) {
					auth_branches.set(2, ledger.getField(Ledger.PRICE_BRANCH, 2));
				} else {
					auth_branches.set(2, ledger.getField(Ledger.PRICE_BRANCH, 1));
				}
			}
			// Remove products not authorized for the branches and display an
			// error message to the user
			EclipseSubroutine esubr = new EclipseSubroutine("PRD.VAL.BRCH", 4);
			esubr.setArg(0, products);
			esubr.setArg(1, auth_branches);
			esubr.call();
			EDynArray invalid_pn_list = new EDynArray(esubr.getArg(3));
			int inval_ct = invalid_pn_list.dcount(1);
			if (inval_ct > 0) {
				int pn_ct = products.dcount(1);
				// Walks backwards so deleting position ct leaves the positions still to be visited
				// unchanged.
				for (int ct = pn_ct; ct > 0; ct--) {
					String pn = products.toString(1, ct);
					if (invalid_pn_list.locate(pn, 1, 1) > 0) {
						products.delete(1, ct);
						quantities.delete(1, ct);
						comments.delete(1, ct);
						comment_types.delete(1, ct);
						price_overrides.delete(1, ct);
						cogs_overrides.delete(1, ct);
						kits.delete(1, ct);
						sel_ldids.delete(1, ct);
					}
				}
				String error_message = "These products are not authorized for";
				if (auth_branches.get(2).equals(""))
					error_message += " branch " + auth_branches.get(1);
				else
					error_message += " branches " + auth_branches.get(1) + " or " + auth_branches.get(2);
				error_message += " and will not be merged:";
				for (int ct = 1; ct <= inval_ct; ct++) {
					String pn = invalid_pn_list.toString(1, ct);
					error_message += "þ#" + pn + " - " + Tools.oconv(pn, "TPRODUCT;X;1;1");
				}
				EclipseOptionPane.showErrorMessage("product_error", order_entry, error_message);
			}
		} catch (SessionException se) {
			LOGGER.error("Error determining valid Products for Merge!", se);
			return false;
		}

		// Remove values from price_overrides & cogs_overrides if conditions
		// have been met (using answer bools prc_ovrd, cogs_ovrd).
		if (mode.equals(merge_mode)) {
			// Same mode: each override is kept only when its question was answered Yes. Between S
			// and a non-S mode: both are kept only when original COGS was accepted. Other
			// combinations keep both.
			if (!prc_ovrd)
				price_overrides = new EDynArray();
			if (!cogs_ovrd)
				cogs_overrides = new EDynArray();
		} else if (mode.equals("S") && !merge_mode.equals("S")) {
			if (!cogs_ovrd) {
				price_overrides = new EDynArray();
				cogs_overrides = new EDynArray();
			}
		} else if (!mode.equals("S") && merge_mode.equals("S")) {
			if (!cogs_ovrd) {
				price_overrides = new EDynArray();
				cogs_overrides = new EDynArray();
			}
		}

		if (mode.equals("P")) {
			int pn_ct = products.dcount(1);
			for (int ct = pn_ct; ct > 0; ct--) {

				String pn = products.toString(1, ct);
				String s = quantities.get(1, ct).toString();
				// The quantity is parsed as a double and truncated. Example: 2.5 gives 2.
				int pilQty = (new Double(s)).intValue();
				String pLdid = sel_ldids.toString(1, ct);
				EDynArray pdesc = Tools.readRecord("PRODUCT", pn, 1);
				String desc = pdesc.toString(1, 1);

				boolean pilOK = OECheckPIL.checkPIL(order_entry, ledger, pn, desc, pilQty, pLdid);
				if (pilOK == false) {
					products.delete(1, ct);
					quantities.delete(1, ct);
					comments.delete(1, ct);
					comment_types.delete(1, ct);
					price_overrides.delete(1, ct);
					cogs_overrides.delete(1, ct);
					kits.delete(1, ct);
					sel_ldids.delete(1, ct);
				}
			}
		}
		// Add the remaining items to the order being merged into
		try {
			OESubroutine subr = new OESubroutine(ledger, "OE.ADD.LINE.ITEMS", 16, true);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, "" + ledger.getGen());
			subr.setArg(2, products);
			subr.setArg(3, quantities);
			subr.setArg(4, comments);
			subr.setArg(5, comment_types);
			subr.setArg(6, price_overrides);
			subr.setArg(7, cogs_overrides);
			subr.setArg(8, kits);
			subr.setArg(9, merge_ledger.getID());
			subr.setArg(10, sel_ldids);
			subr.setArg(11, (copy_cmnts ? "1" : "0"));
			subr.call();
			return true;
		} catch (SessionException se) {
			LOGGER.error("Could not item merged items to the order", se);
			return false;
		}
	}

	/**
	 * Allowed on a blank line or an existing subtotal line (product S), never on lot billing
	 * generations, and in view-only mode only for an existing subtotal. Redisplays when the dialog
	 * returns OK.
	 */
	private void doSubtotals() {
		Ledger order = order_entry.getLedger();
		String ldid = getSelectedLineItemID();
		if (!ldid.equals("")) {
			LedgerDetail led_det = LedgerDetail.readLedgerDetail(order.getID(), ldid);
			if (!led_det.getField(LedgerDetail.PRODUCT_ID).equals("S")) {
				EclipseOptionPane.showErrorMessage("BlankOrPrevious", order_entry,
						"You must be on a blank line or a previous subtotal.");
				return;
			}
		}
		// If you are on a lot billing generation, you can not subtotal.
		boolean lots_on_gen = Tools.uniBoolean(order.getField(Ledger.LOT_BILL_FLAG));
		if (lots_on_gen) {
			EclipseOptionPane.showErrorMessage("SubtotalLotItem", order_entry,
					"Subtotals are not allowed on lot billing generations.");
			return;
		}

		EDynArray line_xref = table.getAdditionalData(LDIDS_KEY);
		if (order.isViewOnly() && ldid.equals(""))
			return;

		SubtotalsDialog subtotals = new SubtotalsDialog(order_entry.getLedger(), ldid, table.getSelectedRow(),
				line_xref.lowerString(1));
		String ret_val = EclipseWindowController.showDialog(order_entry, subtotals, true);
		if (ret_val.equals("OK"))
			redisplayAllLineItems();

	}

	/**
	 * This method is used to call a dialog box that is used to order model
	 * configurator items.
	 */
	private void doModelConfigEntry() {
		// Redisplays only when the configurator reports an update; with no configurator product on
		// the line a notice is shown.
		String ldid = getSelectedLineItemID();
		Ledger ledger = order_entry.getLedger();
		ModelConfiguratorProduct product = ModelConfiguratorProduct.decodeMCProduct(ledger.getID(), ldid);
		if (product != null) {
			if (OrderTools.updateModelConfigurator(order_entry, product, ledger, ldid, false)) {
				redisplayAllLineItems(true);
			}
		} else {
			EclipseOptionPane.showConfirmDialog("NoModelConfiguratorProductFound", order_entry,
					"No Model Configurator Product found on current line", "Order Entry", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Subtotal lines cannot take comments. Afterwards the row below the commented one is selected,
	 * because new_row is a 0-based index.
	 */
	private void doAddComment() {
		String ldid = getSelectedLineItemID();
		Ledger order = order_entry.getLedger();

		LedgerDetail led_det = LedgerDetail.readLedgerDetail(order.getID(), ldid);
		if (led_det.getField(LedgerDetail.PRODUCT_ID).equals("S")) {
			return;
		}

		int comment_row = table.getSelectedRow();
		if (comment_row < 0)
			return;

		LineItemComments cmts = new LineItemComments(order, ldid, comment_row, true);
		EclipseWindowController.showDialog(order_entry, cmts, true, true);

		redisplayAllLineItems(false, comment_row + 1);
	}

	/***************************************************************************
	 * Last Price Verification
	 **************************************************************************/

	private void doShowLastPriceVerf() {
		// Needs a product on the selected row; redisplays when the dialog returns OK.
		int row = table.getSelectedRow();
		String pn = table.getIDValueAt(row, 1);

		if (pn.equals(""))
			return;

		String ldid = getSelectedLineItemID();

		LastPriceVerification last_price = new LastPriceVerification(order_entry.getLedger(),
				order_entry.getLedger().getGen(), ldid);
		String ret = EclipseWindowController.showDialog(order_entry, last_price, true, true);
		if (ret.equals("OK"))
			redisplayAllLineItems();
	}

	/***************************************************************************
	 * Quick Order Entry Scan
	 **************************************************************************/

	private void doQuickScan() {
		// Opens the reorder pad with the /QS keyword at the selected 1-based line.
		int row = table.getSelectedRow();
		if (row < 0)
			return;

		doDisplayReorderPad("/QS", "" + (row + 1));
	}

    /**
     * Needs a selected row with a numeric line ID.
     */
    private void doPrintLabels() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        String ldid = table.getAdditionalData(LDIDS_KEY, row).toString();
        if (!ldid.equals("") && Tools.isNumeric(ldid)) {
            UserDefinedDocumentPrint d = new UserDefinedDocumentPrint(order_entry.getLedger().getID(),
                    order_entry.getLedger().getGen(), ldid);
            d.setCallFrom("1");
            EclipseWindowController.showDialog(order_entry, d, true);
        }
    }

    /**
     * Appends the selected lines' IDs to the order entry clipboard and shows the returned message.
     */
    private void doCopyItemToClipboard() {
        int[] rows = table.getSelectedRows();
        if (rows == null || rows.length == 0) {
            EclipseOptionPane.showMessageDialog("f1", order_entry, "No Selected Line Item!");
            return;
        }
        EDynArray ldids = new EDynArray();
        for (int i = 0; i < rows.length; i++) {
            ldids.set(1, i + 1, table.getAdditionalData(LDIDS_KEY, rows[i]));
        }
        Ledger order = order_entry.getLedger();
        String msg = OEClipboard.appendLineItems(order_entry, order.getID(), "" + order.getGen(), ldids, new EDynArray(), "",
                new EDynArray());
        EclipseOptionPane.showMessageDialog("CopyItemsToClipboard", order_entry, msg);
    }

    /**
     * The ship date is kept only when KEEP.SHIPDATE.FOR.NEW.DIR is true. After a successful
     * change, advance delivery is cleared and saved. When the order ends in status D, reminders
     * for the bill-to and, if different, the ship-to are shown.
     */
    private void doChangeModeToDirect() {
        Ledger led = order_entry.getLedger();
        boolean shipToday = true;
        EDynArray keepShipDate = Tools.readControlRecord("KEEP.SHIPDATE.FOR.NEW.DIR");
        if (keepShipDate != null && keepShipDate.toBoolean()) {
            shipToday = false;
        }
        if (OrderTools.changeModeToDirect(order_entry, led, "", 0, !led.isNewGen(led.getGen()), false, true, shipToday)) {
            if (Tools.uniBoolean(led.getField(Ledger.ADVANCE_DELIVERY))) {
                led.setField(Ledger.ADVANCE_DELIVERY, "");
                led.update(order_entry);
            }
        }
        if (led.getField(Ledger.ORDER_STATUS).equals("D")) {
            String btCn = led.getField(Ledger.BILL_TO_ENTITY);
            String stCn = led.getField(Ledger.SHIP_TO_ENTITY);
            String priceBranch = led.getField(Ledger.PRICE_BRANCH);
            String shipBranch = led.getField(Ledger.SHIP_BRANCH);
            ReminderMessage rm = new ReminderMessage(btCn, order_entry, priceBranch, shipBranch);
            rm.displayReminder(ReminderMessage.Area.DIRECT_BODY);
            if (!stCn.equals(btCn)) {
                rm = new ReminderMessage(stCn, order_entry, priceBranch, shipBranch);
                rm.displayReminder(ReminderMessage.Area.DIRECT_BODY);
            }
        }
        order_entry.displayStatusBar();
        redisplayAllLineItems();
    }

    /**
     * Menu entry that leaves DTS generations out.
     */
    public void doChangeModeToBid() {
        doChangeModeToBid(false);
    }

    /**
     * Refused for DTS purchase orders and for existing orders without the mode's ORDER.TO.BID key;
     * does nothing when every generation is already B. OE.BID.MODE.INIT returns candidate
     * generations and a deposit balance; with several candidates and includeDts false the user
     * picks one or All. Generations are set to B from last to first.
     */
    public void doChangeModeToBid(boolean includeDts) {
        Ledger order = order_entry.getLedger();
        if (order.isDTSPurchaseOrder()) {
            String message = "Cannot change a Direct Through Stock Purchase Order to a Bid!";
            EclipseOptionPane.showErrorMessage("DTSPOBidWarn", order_entry, message);
            return;
        }
        if (!order.isNewItem() && !Authorization.checkKey(order.getMode() + "OE.ORDER.TO.BID")) {
            String message = "You do not have the proper authority to make this a bid!";
            EclipseOptionPane.showErrorMessage("BidAuthWarn", order_entry, message);
            return;
        }
        EDynArray stats = order.getAllGensEField(Ledger.ORDER_STATUS);
        boolean all_bids = true;
        for (int i = 1; i <= stats.dcount(1); i++) {
            if (!stats.toString(1, i).equals("B")) {
                all_bids = false;
                break;
            }
        }
        if (all_bids) {
            return;
        }
        EDynArray gen_list;
        double balance;
        EDynArray old_list;
        try {
            OESubroutine subr = new OESubroutine(order, "OE.BID.MODE.INIT", 4, false);
            subr.setParentPane(order_entry);
            subr.setArg(0, order.getID());
            subr.setArg(3, includeDts);
            subr.call();
            gen_list = new EDynArray(subr.getArg(1));
            balance = Tools.uniDouble(subr.getArg(2));
            old_list = new EDynArray(gen_list);
        } catch (Exception e) {
            String msg = "Error encountered while calling OE.BID.MODE.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return;
        }
        if (gen_list.equals("")) {
            String message = "Processed or canceled orders cannot be converted to a bid.";
            EclipseOptionPane.showErrorMessage("ConvertToBidWarn", order_entry, message);
            return;
        }
        if (gen_list.dcount(1) != 1 && includeDts == false) {
            ShipDateSelection dialog = new ShipDateSelection(order_entry, order, "All", false, true);
            String id = dialog.showDialog();
            if (id.equals("")) {
                return;
            }
            if (!id.equals("All")) {
                gen_list.setValue(id);
            }
        }
        // The balance blocks only when the list is unchanged, that is when all candidates are
        // converted. Example: balance 50 with All chosen is refused; one picked generation goes
        // ahead.
        if (balance != 0 && old_list.equals(gen_list)) {
            String message = "Deposit balance must be removed first.";
            EclipseOptionPane.showErrorMessage("RemoveDepositBals", order_entry, message);
            return;
        }
        int ct = gen_list.dcount(1);
        for (int i = ct; i >= 1; i--) {
            OrderTools.updateStatus(order_entry, order_entry.getLedger(), "B", gen_list.toInt(1, i));
        }
        order_entry.displayStatusBar();
        redisplayAllLineItems();
    }

    /**
     * Runs through the content pane worker: restores images from the Show Image item, redisplays,
     * updates the button and saves the setting, then recalculates the description width later on
     * the Swing thread.
     */
    private void doChangeToExpanded() {
        EclipseThreadWorker doRunLater = new EclipseThreadWorker() {
            @Override
            protected Void run() {
                calculateProductDescriptionColumnMinWidth();
                return null;
            }
        };
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                boolean update = false;
                if (synop_view) {
                    synop_view = false;
                    show_prd_image = show_img_menu_item.isSelected();
                    imageSize.setEnabled(show_prd_image);
                    order_entry.getLedgerGen().setShowImage(show_prd_image);
                    update = true;
                    redisplayAllLineItems();
                }
                if (update) {
                    displayInformationUpdateUI(order_entry.getLedger(), -1, true);
                    prod_desc_view.setText("Expanded View");
                    prod_desc_view.setForeground(Color.BLACK);
                    prod_desc_view.setToolTipText("Click to Display Synopsis View");
                    exp_menu_item.setSelected(true);
                    setProdDescView();
                }
                doRunLater.runLaterWithSwingUI();
                return null;
            }
        }.runWithContentPane(order_entry);
    }

    /**
     * Turns images off, redisplays, updates the button and radio item and saves the setting; does
     * nothing when already in synopsis view.
     */
    private void doChangeToSypnosis() {
        boolean update = false;
        if (!synop_view) {
            synop_view = true;
            show_prd_image = false;
            order_entry.getLedgerGen().setShowImage(show_prd_image);
            imageSize.setEnabled(show_prd_image);
            calculateProductDescriptionColumnMinWidth();
            update = true;
            redisplayAllLineItems();
        }
        if (update) {
            displayInformationUpdateUI(order_entry.getLedger(), -1, true);
            prod_desc_view.setText("Synopsis View");
            prod_desc_view.setForeground(Color.RED);
            prod_desc_view.setToolTipText("Click to Display Expanded View");
            syn_menu_item.setSelected(true);
            setProdDescView();
        }
    }

    /**
     * The button text names the current view and the menu commands name the target: Expanded View
     * or the synopsis item switch to synopsis, and Synopsis View or the expanded item switch to
     * expanded.
     */
    private void doChangeView(String command) {
        if (command.equals("Expanded View") || command.equals("Synopsis View of Line Items")) {
            doChangeToSypnosis();
        } else if (command.equals("Synopsis View") || command.equals("Expanded View of Line Items")) {
            doChangeToExpanded();
        }
    }

    /**
     * Images are turned on only in expanded view; in synopsis view the setting is still saved as
     * Show for later.
     */
    private void showProductImages() {
        EclipseThreadWorker doRunLater = new EclipseThreadWorker() {
            @Override
            protected Void run() {
                calculateProductDescriptionColumnMinWidth();
                return null;
            }
        };
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                if (!show_prd_image) {
                    if (exp_menu_item.isSelected()) {
                        show_prd_image = true;
                        imageSize.setEnabled(show_prd_image);
                        order_entry.getLedgerGen().setShowImage(show_prd_image);
                        redisplayAllLineItems();
                        displayInformationUpdateUI(order_entry.getLedger(), -1, true);
                    }
                }
                order_entry.setScreenSetting("Product Image", "Show");
                doRunLater.runLaterWithSwingUI();
                return null;
            }
        }.runWithContentPane(order_entry);
    }

    /**
     * Redraws without downloading, since the image data is blanked from the flags on the next
     * table load.
     */
    private void hideProductImages() {
        if (show_prd_image) {
            show_prd_image = false;
            order_entry.getLedgerGen().setShowImage(show_prd_image);
            imageSize.setEnabled(show_prd_image);
            displayInformationUpdateUI(order_entry.getLedger(), -1, true);
        }
        order_entry.setScreenSetting("Product Image", "Hide");
        calculateProductDescriptionColumnMinWidth();
    }

    /**
     * Only status 9 products get the lot billing status action.
     */
    protected void doLotBillingStatus() {
        String pn = getSelectedProductID();
        if (pn == null) {
            return;
        }
        if (pn.equals("")) {
            return;
        }
        Product product = new Product(pn);
        if (product.getField(Product.STATUS).equals("9")) {
            OEActionManager.lotBillStatusAction(order_entry, order_entry.getLedger(), getSelectedLineItemID(), new EDynArray(),
                    new EDynArray());
            redisplayAllLineItems(true);
        }
    }

    /**
     * Needs a selected row with a numeric product; the one B2B type opens the commerce maintenance
     * dialog.
     */
    private void b2bCommerce(B2BType type) {
        int row = table.getSelectedRow();
        if (row < 0 || row >= table.getRowCount()) {
            EclipseOptionPane.showErrorMessage("SchedulerSelectLine", order_entry, "You must select a line item first.");
            return;
        }
        String pn = table.getIDValueAt(row, 1);
        if (pn.equals("") || !Tools.isNumeric(pn)) {
            EclipseOptionPane.showErrorMessage("SchedulerForProducts", order_entry, "Select a Valid Product.");
            return;
        }
        ContentPane dialog = null;
        switch (type) {
        case ECLIPSE_B2B:
            Ledger thisOrder = order_entry.getLedger();
            dialog = new EclipseCommerceMaint(getSelectedProductID(), thisOrder.getField(Ledger.STOCK_BRANCH), thisOrder,
                    getSelectedLineItemID());
            EclipseWindowController.showDialog(order_entry, dialog, true, true);
            break;
        default:
            break;
        }
    }

    /**
     * Adds a product given by an SKU and brand. The first subroutine maps them to a local product,
     * which is added with quantity 1 and unit ea. With no match, the second subroutine returns
     * JSON used to prefill a nonstock entry, whose product is added with quantity 1 and the mode's
     * default unit. Any failure or cancel clears the given row.
     */
    public void doKykloProduct(String kykloSKU, String kykloBrand, Integer row) {
        if (order_entry.isViewOnly()) {
            EclipseOptionPane.showErrorMessage("NO_OPEN_ORDER", order_entry,
                    "Kyklo attempted to add an item but you are in View Only.");
            return;
        }

        String pn = "";

        try {
            EclipseSubroutine subr = new EclipseSubroutine("KYKLO.MATCH.PRODUCT", 3);
            subr.setArg(0, kykloSKU);
            subr.setArg(1, kykloBrand);
            subr.call();

            pn = subr.getArg(2);
        } catch (SessionException ex) {
            String msg = "Error encountered while calling KYKLO.MATCH.PRODUCT.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
            clearRow(row);
            return;
        }

        if (pn.isEmpty()) {
            //No matching product found, fetch the product data from Kyklo
            try {
                EclipseSubroutine subr = new EclipseSubroutine("KYKLO.GET.PRODUCT", 4);                
                subr.setArg(0, kykloSKU);
                subr.setArg(1, kykloBrand);
                subr.call();

                String errMsg = subr.getArg(3);
                if (errMsg.isEmpty()) {

                    //pull characteristics from json string and display nonstock dialog
                    String jsonString = subr.getArg(2);

                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        JsonNode jsonMainNode = objectMapper.readTree(jsonString);

                        // The description becomes brand - SKU - description, or SKU - description
                        // when the brand name is empty. Example: brand BR, SKU X1 and description
                        // Valve give BR - X1 - Valve.
                        String kykloFullBrand = jsonMainNode.findValue("brand_name").asText();
                        String kykloDesc = jsonMainNode.findValue("description").asText();
                        if (!kykloFullBrand.isEmpty()) {
                            kykloDesc = kykloFullBrand + " - " + kykloSKU + " - " + kykloDesc;
                        } else {
                            kykloDesc = kykloSKU + " - " + kykloDesc;
                        }
                        String upc = "";

                        // The UPC is the first value of the characteristic with the fixed uid; it
                        // stays empty when none is found.
                        JsonNode charArray = jsonMainNode.findValue("characteristics");
                        if(charArray != null && charArray.isArray()) {
                            for (JsonNode charNode : charArray) {
                                String uidFieldNode = charNode.get("uid").asText();
                                if(uidFieldNode.equals("Global_Tag_900071")) {
                                    upc = charNode.get("values").get(0).asText();
                                    break;
                                }
                            }                            
                        }

                        EDynArray kykloData = new EDynArray();
                        kykloData.set(1, kykloSKU);
                        kykloData.set(2, kykloBrand);
                        kykloData.set(3, upc);
                        kykloData.set(4, kykloDesc);

                        OENonstockEntry nonstock = new OENonstockEntry(order_entry.getLedger(), kykloData);
                        String result = EclipseWindowController.showDialog(order_entry, nonstock, true, true);
                        if (result != null && !result.equals("")) {
                            EDynArray nonStockResult = new EDynArray(result);
                            String productID = nonStockResult.get(1).toString();

                            char mode = order_entry.getLedger().getMode().charAt(0);
                            OrderTools.addLineItems(order_entry, order_entry.getLedger(), new EDynArray(productID),
                                    new EDynArray("1"), new EDynArray(nonstock.uom_table.getDefaultUM(mode)), "", "");
                            redisplayAllLineItems();
                        } else {
                            //no product was entered so clear the row
                            clearRow(row);
                            return;
                        }

                    } catch (JsonProcessingException e) {
                        String msg = "Error encountered while parsing JSON coming from Kyklo.";
                        String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
                        LOGGER.error(msg, e, addlInfo);
                        clearRow(row);
                        return;
                    }
                } else {
                    EclipseOptionPane.showErrorMessage("kykloGetProduct", order_entry,
                            "Kyklo GET Product Error: " + errMsg);
                    clearRow(row);
                }

            } catch (SessionException ex) {
                String msg = "Error encountered while calling KYKLO.GET.PRODUCT.";
                String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, ex);
                LOGGER.error(msg, ex, addlInfo);
                clearRow(row);
            }
        } else {
            //Kyklo matched a product, add the item            
            OrderTools.addLineItems(order_entry, order_entry.getLedger(), new EDynArray(pn), new EDynArray("1"),
                    new EDynArray("ea"), "", "");
            redisplayAllLineItems();
        }

    }

    private void clearRow(Integer row) {
        // Blanks the product and quantity and puts the cursor back on the quantity; a null row
        // does nothing.
        if (row != null) {
            table.setValueAtAbsolute("", row, 1, false);
            table.setValueAtAbsolute("", row, 0, false);
            table.selectCellAt(row, 0);
        }
    }

    private void doEditNonstocks() {
        // A selected product that is not status 2 is refused. On a line with no product, a
        // returned nonstock is put on the row and added at the 1-based line with the row's
        // quantity, asking for one when it is blank. For an existing line, any result just
        // redisplays.
        int row = table.getSelectedRow();
        String row_pn = getSelectedProductID();
        if (!row_pn.equals("")) {
            Product product = new Product(row_pn);
            if (!product.getField(Product.STATUS).equals("2")) {
                EclipseOptionPane.showMessageDialog("NotANonstock", order_entry, "The selected Product is not Nonstock.",
                        this.getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        if (row >= 0 && row < table.getRowCount()) {
            String line_pn = table.getIDValueAt(row, 1);
            String ldid = getSelectedLineItemID();
            if (line_pn != null && !line_pn.equals("") || !order_entry.getLedger().isViewOnly()) {
                OENonstockEntry nonstock = new OENonstockEntry(order_entry.getLedger(), line_pn, ldid, row + 1);
                String result = EclipseWindowController.showDialog(order_entry, nonstock, true, true);
                if (result != null && line_pn.equals("") && !result.equals("")) {
                    String qo = table.getIDValueAt(row, 0);
                    // Ask the user for a quantity when the line has none
                    if (qo.equals("")) {
                        EDynArray ret = EclipseOptionPane.showInputDialog("EnterQty", order_entry, "Enter a quantity", 10);
                        if (ret.equals(1, "")) {
                            return;
                        }
                        qo = ret.toString(1);
                        EDynArray ret_f = ret;
                        int row_f = row;
                    
                        table.setIDValueAt(ret_f.toString(1), row_f, 0, false);
                    }
                    ldid = nonstock.getLDID();
                    EDynArray nonStockResult = new EDynArray(result);
                    String productID = nonStockResult.get(1).toString();
                    String productDesc = nonStockResult.get(2).toString();
                    int row_f = row;
                    table.setIDValueAt(productID, row_f, 1, false);
                    table.setDisplayValueAt(productDesc, row_f, 1, false);
                    EDynArray pns = new EDynArray(productID);
                    EDynArray eqo = new EDynArray(qo);
                    char mode = order_entry.getLedger().getMode().charAt(0);
                    EDynArray uom = new EDynArray(nonstock.uom_table.getDefaultUM(mode));
                    String upd_ldid = ldid;
                    String upd_line = "" + (row + 1);
                    OrderTools.addLineItems(order_entry, order_entry.getLedger(), pns, eqo, uom, upd_line, upd_ldid);
                    redisplayAllLineItems();
                    order_entry.setRedisplayAllLineItemFlag(false);
                } else if (result != null && !result.equals("")) {
                    redisplayAllLineItems();
                }
            }
        } else {
            EclipseOptionPane.showErrorMessage("SelectLineWarn", order_entry, "You must select a line item first.");
        }
    }

    /**
     * Contact detail collected for software products on purchase orders; passed once as misc value
     * 8 of the next update and then cleared.
     */
    private EDynArray liContactDetail = null;

    private void doUpdateLineItem(int row, int upd_type, EDynArray upd_data) {
        // Takes the lock shared with addRemoteLineItem before updating.
        synchronized (lineItemUpdateLock) {
            doUpdateLineItemImpl(row, upd_type, upd_data);
        }
    }

    private void doUpdateLineItemImpl(int row, int upd_type, EDynArray upd_data) {
        // Core of every line change. Reads the old line detail, suppresses COE polling, seeds
        // responses with the original matrix ID and quantity, then calls JAVA.LEDGER.UPD.LINE
        // until it stops asking for messages or aborts, feeding each reply into the next call. On
        // success it merges view data, refreshes the line, closes warehouse requests and may open
        // cut entry or offer an allocation review; then it redisplays and resumes COE.
        boolean insertingBlankLineItem = false;

        LedgerGen ledger_gen = order_entry.getLedgerGen();
        Ledger ledger = ledger_gen.getLedger();
        String view_id = ledger_gen.getOEView().getID();
        OEVars vars = getOEVars(row);
        String ldid = vars.get(OEVars.LDID).toString();
        LedgerDetail led_det = LedgerDetail.readLedgerDetail(ledger.getID(), ldid); // Read old line itemData

        // suppress updates polling
        COEManager.getInstance().setUpdatesSuppressed(true);

         // Flag to know if the changed line is a line being inserted or the last 'blank' line item.
        if (row + 1 < table.getRowCount()) {
            String ldidBelow = "";
            if (table.getAdditionalData(LDIDS_KEY, row + 1) != null) {
                ldidBelow = table.getAdditionalData(LDIDS_KEY, row + 1).toString();
            }
            // A blank row with a line item below it is an insertion: it always gets a full
            // redisplay at that row and skips the allocation question.
            if (vars.get(OEVars.LDID).toString().equals("") && !ldidBelow.equals("")) {
                insertingBlankLineItem = true;
            }
        }

        String upd_loc = "";
        EDynArray check_list = getLineItemCheckList();
        EDynArray addl_data = getActionAddlData(row);
        EDynArray li_data = new EDynArray();
        EDynArray ld_data = new EDynArray();
        EDynArray old_ld_data = new EDynArray();
        boolean abort = false, msg_flag = false;
        EDynArray actions = new EDynArray();
        EDynArray resps = new EDynArray();
        EDynArray misc_data = new EDynArray();
        boolean update_cuts = false;
        misc_data.set(1, ledger_gen.getNoOEOverride());

        // Handle coupon barcode if required
        String pn = upd_data.toString(2);
        // Coupon barcode form C:coupon~product. Example: c:77~1234 gives product 1234 and coupon
        // 77 in misc value 5.
        if (pn.toUpperCase().startsWith("C:")) {
            pn = pn.toUpperCase().replace("C:", "");
            String couponID = Tools.field(pn, "~", 1);
            pn = Tools.field(pn, "~", 2);
            upd_data.set(2, pn);
            misc_data.set(5, couponID);
        }
        
        if (order_entry.getLedger().getMode().equals("S")) {
            misc_data.set(7, true);
        }

       // Handle software contact information if required
        if (liContactDetail != null) {
            misc_data.set(8, liContactDetail);
            liContactDetail = null;
        }

        try {
            OESubroutine subr = new OESubroutine(ledger, "JAVA.LEDGER.UPD.LINE", 19, true);
            subr.setParentPane(order_entry);

            // The old quantity is signed with the ledger's quantity sign and sent as
            // OE~ORIG.ORD.QTY. Example: 10 with sign -1 gives -10.
            String order_qty = led_det.getField(LedgerDetail.QTY_ORDERED);
            int old_order_qty = 0;
            if (order_qty != null && !order_qty.equals("")) {
                old_order_qty = Integer.parseInt(order_qty);
                old_order_qty *= ledger.getQSign();
            }

            String matrix_id = "OE~ORIG.MX.ID";
            String product_mxid = led_det.getField(LedgerDetail.FORMULAR, 1, 12);
            int oPos = Tools.locate(matrix_id, resps, 1, 0);
            if (oPos < 0) {
                resps.set(1, oPos, matrix_id);
            }
            resps.set(2, oPos, product_mxid);

            String action_id = "OE~ORIG.ORD.QTY";
            oPos = Tools.locate(action_id, resps, 1, 0);
            if (oPos < 0) {
                resps.set(1, oPos, action_id);
            }
            resps.set(2, oPos, old_order_qty);

            do {
                // set the generation number
                vars.set(OEVars.GEN, ledger.getGen());

                msg_flag = false;

                subr.setArg(0, vars);
                subr.setArg(1, upd_type);
                subr.setArg(2, upd_data);
                subr.setArg(3, upd_loc);
                subr.setArg(4, addl_data);
                subr.setArg(5, li_data);
                subr.setArg(6, ld_data);
                subr.setArg(7, old_ld_data);
                subr.setArg(8, row + 1);
                subr.setArg(9, abort);
                subr.setArg(10, msg_flag);
                subr.setArg(11, actions);
                subr.setArg(12, resps);
                subr.setArg(13, view_id);
                subr.setArg(14, ""); // view data
                subr.setArg(15, misc_data);
                subr.setArg(16, check_list);
                subr.setArg(18, show_prd_image);

                if (LOGGER.isDebugEnabled()) {
                    StringBuffer sb = new StringBuffer("Calling JAVA.LEDGER.UPD.LINE passing ");
                    sb.append("OE.VARS.DYM=").append(vars).append(",");
                    sb.append("UPD.TYPE=").append(upd_type).append(",");
                    sb.append("UPD.DATA=").append(upd_data).append(",");
                    sb.append("UPD.LOC=").append(upd_loc).append(",");
                    sb.append("ADDL.DATA=").append(addl_data).append(",");
                    sb.append("LI.DATA=").append(li_data).append(",");
                    sb.append("LD.DATA=").append(ld_data).append(",");
                    sb.append("OLD.LD.DATA=").append(old_ld_data).append(",");
                    sb.append("LINE.NUM=").append(row + 1).append(",");
                    sb.append("ABORT=").append(abort).append(",");
                    sb.append("MSG.FLAG=").append(msg_flag).append(",");
                    sb.append("MSGS=").append(actions).append(",");
                    sb.append("RESPS=").append(resps).append(",");
                    sb.append("VIEW.ID=").append(view_id).append(",,");
                    sb.append("MISC.DATA=").append(misc_data).append(",");
                    sb.append("CHECK.LIST=").append(check_list);
                    LOGGER.debug(sb.toString());
                }

                subr.call();

                vars.setValue(subr.getArg(0)); // set oe.vars.dynamic value
                upd_data.setValue(subr.getArg(2));
                addl_data.setValue(subr.getArg(4));
                li_data.setValue(subr.getArg(5));
                ld_data.setValue(subr.getArg(6));
                old_ld_data.setValue(subr.getArg(7));

                actions.setValue(subr.getArg(11));
                resps.setValue(subr.getArg(12));

                upd_loc = subr.getArg(3);
                abort = Tools.uniBoolean(subr.getArg(9));
                msg_flag = Tools.uniBoolean(subr.getArg(10));
                misc_data.setValue(subr.getArg(15));

                // Misc value 3 from the host forces the ledger and the window into view-only.
                ledger_gen.setNoOEOverride(misc_data.toBoolean(1));
                if (misc_data.toBoolean(3)) {
                    ledger.setViewOnly(true);
                    order_entry.setForcedViewOnly(true);
                }

                order_entry.getStatusBar().setCreditMessageText(misc_data.toString(2));
                order_entry.getStatusBar().setCreditSettingsText(Tools.raise(misc_data.toString(4)));
                ledger_gen.setCreditMessage(misc_data.toString(2));
                ledger_gen.setCreditSettingsMessage(Tools.raise(misc_data.toString(4)));

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Actions: " + actions.toString() + ", Responses: " + resps.toString());
                }

                if (!actions.toString().equals("")) {
                    // When the line has cut detail, a Cut Fix action is added to the messages.
                    if(!ld_data.get(LedgerDetail.CUT_DETAIL).toString().isEmpty()) {
                        actions.append("Cut Fix"); // for catching cut from standard action
                    }
                    // The cache leaves out the messages the cut screen should not see again.
                    setMessageCache(actions, resps, "CHECK.BR.CUTTABLE", "OE.CHK.DUP.LINE.ITEMS", "OE.GET.REMNANT", "SOE.OVRD.NO.PRC.CHANGE", "MARGIN.MSG", "OE.CHK.DEL", "UET.ABC");
                    abort = displayActions(addl_data, actions, resps) || abort;
                    // If a schedule change happened while messages were shown, the line detail is
                    // read again so the next pass sends current data.
                    if (order_entry != null && order_entry.getOEScheduleUpdateFlag()) {
                        order_entry.setOEScheduleUpdatedFlag(false);
                        ldid = vars.get(OEVars.LDID).toString();
                        // Read OE Schedule 
                        led_det = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
                        if (!led_det.getValue().equals("") && !led_det.getValue().equals(ld_data)) {
                            ld_data.setValue(led_det.getValue());
                            old_ld_data.setValue(led_det.getValue());
                        }
                    }
                    // A yes to CHECK.BR.CUTTABLE on a quantity update opens cut entry after the
                    // loop.
                    int loc = resps.locate("CHECK.BR.CUTTABLE", 1, 1);
                    if (loc > 0 && upd_type == 2) {
                        String ans = resps.toString(2, loc);
                        if (ans.equals("1")) {
                            update_cuts = true;
                        }
                    }
                }
            } while (!abort && msg_flag);

            if (!abort) {
                EDynArray view_data = new EDynArray(subr.getArg(14));
                ledger_gen.integrateViewData(view_data);
                String currentLdid = vars.get(OEVars.LDID).toString();
                ledger_gen.updateLineItemInformation(currentLdid);
                parseActionAddlData(row, addl_data);
                
                // Close Warehouse Request
                EDynArray closeWhReq = new EDynArray(subr.getArg(17));
                if(!closeWhReq.equals("")) {
                    OrderTools.closeWarehouseRequest(order_entry, closeWhReq);
                }
                
                if (update_cuts) {
                    showCutLine(row, true, true);
                }

                // Add option for Central Purchasing Allocation Review.
                // This applies to only Central Purchasing orders and cannot be done on insert of blank row.
                if (ledger.getField(Ledger.CONSIGN_FLAG, 1).equals("L")
                        && upd_type == 3
                        && insertingBlankLineItem == false) {
                    // Consign flag L with a product update that is not an insertion asks whether
                    // to review allocation.
                    int result = EclipseOptionPane.showConfirmDialog(
                            "ReviewAllocationQuestion", order_entry,
                            "Would you like to review Central Purchasing Allocation?");
                    if (result == EclipseOptionPane.OK_OPTION) {
                        doCentralPOAllocation(currentLdid, pn, row);
                    }
                }
            }
            setOEVars(vars);
            // Stops row action display during the redisplay below; the table load clears it again.
            stopActionDisplay = true;

            // Full redisplay for insertions, when the redisplay flag is set, or for lines in a
            // subtotal group; otherwise a data reload with check_lines true followed by a custom
            // component refresh.
            if (!insertingBlankLineItem) {
                if (order_entry != null && order_entry.getRedisplayAllLineItemFlag()) {
                    ledger = redisplayAllLineItems(true, row);
                    order_entry.setRedisplayAllLineItemFlag(false);
                // if this item is part of a subtotal group
                } else if (ld_data.get(LedgerDetail.SUBTOL_LN).length() > 0) {
                    ledger = redisplayAllLineItems(true);
                } else {
                    ledger = displayInformation(true, false, -1, true);
                    // refresh custom components
                    order_entry.refreshCustomComponents();
                }
            } else {
                ledger = redisplayAllLineItems(true, row);
            }

            // A numeric line ID resets the QTY.BREAKS message block on the now selected row.
            if (getSelectedLineItemID() != null && Tools.isNumeric(getSelectedLineItemID())) {
                clearDisplayedActions(table.getSelectedRow());
            }
        } catch (SessionException e) {
            String msg = "Error encountered while calling JAVA.LEDGER.UPD.LINE.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        // The UI refresh runs even after a host error so the table stays consistent with the
        // ledger.
        displayInformationUpdateUI(ledger, -1, false);
        table.requestFocus();

        String line_item = getSelectedLineItemID();

        COEManager.getInstance().setUpdatesSuppressed(false);
        COEManager.getInstance().updateSession(order_entry, ldid, true);

        if (line_item != null && !line_item.equals("")) {
            order_entry.setActiveID("LINE_ITEM_ID", line_item);
        }
    }

    private void doUpdateQuantity(int row, int upd_type) {
        // Rows without a product are ignored; the raw quantity text goes in value 1.
        String pn = table.getIDValueAt(row, 1);
        if (pn.equals("")) {
            return;
        }
        String qo_alpha = table.getIDValueAt(row, 0); // new quantity/qualifier

        EDynArray upd_data = new EDynArray();
        upd_data.set(1, qo_alpha);

        doUpdateLineItem(row, upd_type, upd_data);
    }

    protected void highlightGenerationItems() {
        // Asks JAVA.OE.HIGHLIGHT.LINES for a code per row: 2, 3 and 4 map to the generation,
        // subtotal and comment colors and anything else to white. With the option off, all colors
        // are cleared; a host error leaves every row white.
        ArrayList<Color> rowColors = new ArrayList<Color>(table.getRowCount());

        if (!generationHighLightMenu.isSelected()) {
            table.clearRowColors();
            return;
        }

        // generate ldids array
        EDynArray ldids = new EDynArray();
        for (int row = 0; row < table.getRowCount(); row++) {
            ldids.set(row + 1, table.getAdditionalData(LDIDS_KEY, row).toString());
        }
        
        // call subroutine
        OESubroutine subr = new OESubroutine(order_entry.getLedger(), "JAVA.OE.HIGHLIGHT.LINES", 4);
        EDynArray highlights = new EDynArray();
        subr.setArg(0, order_entry.getLedger().getID());
        subr.setArg(1, order_entry.getLedger().getGen());
        subr.setArg(2, ldids);
        try {
            subr.call();
            highlights = new EDynArray(subr.getArg(3));
        } catch (SessionException se) {
            LOGGER.error("Unable to call JAVA.OE.HIGHLIGHT.LINES on the host!", se);
        }

        // process subroutine response
        for (int row = 0; row < table.getRowCount(); row++) {
            switch (highlights.toInt(row + 1)) {
                case 2:
                    rowColors.add(row, OrderTools.GEN_HIGHLIGHT_COLOR);
                    break;
                case 3:
                    rowColors.add(row, OrderTools.SUBTOTAL_HIGHLIGHT_COLOR);
                    break;
                case 4:
                    rowColors.add(row, OrderTools.COMMENT_HIGHLIGHT_COLOR);
                    break;
                default:
                    rowColors.add(row, Color.white);
                    break;
            }
        }
        table.setRowColors(rowColors);
    }

    private void doUpdateProduct(int row, int upd_type) {
        // Outcomes: a failed PDW check clears the row; a KYKLO~ entry is split on ~ into SKU
        // (field 2) and brand (fields 3 on) and handed off; a cancelled dimension entry deletes
        // the row; an entry starting with / opens the reorder pad with it as the keyword; anything
        // else updates the line with type 3.
        String pn = table.getIDValueAt(row, 1); // new product
        String qo_alpha = table.getDisplayValueAt(row, 0);
        EDynArray upd_data = new EDynArray();
        int update = -1;

        if (!checkPDW(pn, row)) {
            update = 0;
        } else {
            // Check if a KYKLO product was entered
            if (pn.startsWith("KYKLO~")) {
                String kykloSKU = Tools.field(pn, "~", 2);
                String kykloBrand = Tools.field(pn, "~", 3, 999);
                doKykloProduct(kykloSKU, kykloBrand, row); // Place KYKLO product on Ledger
                return;
            }
            pn = table.getIDValueAt(row, 1); // new product
            Product product = new Product(pn);
            if (!pn.startsWith("/")) {
                // if normal product
                String dimPN = checkDimProduct(product);
                if (dimPN.equals("")) {
                    update = -1;
                    table.deleteRow(row);
                } else {
                    pn = dimPN;
                    update = 1;
                    upd_data.set(1, qo_alpha);
                    upd_data.set(2, pn);
                    // Check if customer item number was entered
                    if (curr_val.isCustomerPartExactMatch()) {
                        // An exact customer part match sends the typed search string as value 3.
                        upd_data.set(3, curr_val.getUserEnteredSearchString());
                    }
                    // On purchase orders, a SOFTWARE product whose 850~O entry (found in attribute
                    // 22 of the returned info) has value 1 at (26, position, 55) asks for contact
                    // details before the update.
                    if (order_entry.getLedger().getMode().equals("P")) {
                        if (product.getField(Product.GL_TYPE).equals("SOFTWARE")) {
                            String st_cn = order_entry.getLedger().getField(Ledger.PRODUCT_ENTITY);
                            String bt_cn = order_entry.getLedger().getField(Ledger.DOLLAR_ENTITY);
                            EDynArray isa2_info = new EDynArray();
                            String doc_info = "850~O";
                            try {
                                EclipseSubroutine sbr = new EclipseSubroutine("EDI.GET.ISA.INFO", 5);
                                sbr.setArg(0, doc_info);
                                sbr.setArg(1, bt_cn);
                                sbr.setArg(2, st_cn);
                                sbr.call();
                                isa2_info = new EDynArray(sbr.getArg(4));
                            } catch (SessionException e) {
                                LOGGER.error("Failed to complete subroutine call to EDI.GET.ISA.INFO", e);
                            }
                            int doc_pos = Tools.locate(doc_info, isa2_info, 22, 0);
                            if (doc_pos >= 1) {
                               EDynArray liLvlSoftFlag = isa2_info.get(26, doc_pos, 55);
                                if (liLvlSoftFlag.toString().equals("1")) {
                                    LineItemContactDetailDialog lineItemContactDetailDialog = new LineItemContactDetailDialog(false);
                                    EclipseWindowController.showDialog(order_entry, lineItemContactDetailDialog, true, true);
                                    liContactDetail = lineItemContactDetailDialog.getNewEdnData();
                                }
                            }
                        }
                    }
                    doUpdateLineItem(row, upd_type, upd_data);

                }
            } else {
                update = 2;
            }

        }

        switch (update) {
            case 0: // product check failed
                table.setValueAtAbsolute("", row, 1, false);
                table.setValueAtAbsolute("", row, 0, false);
                table.selectCellAt(row, 0);
                break;
            case 2: // reorder pad
                this.doDisplayReorderPad(pn, "" + (row + 1));
                break;
        }
    }

    private String checkDimProduct(Product product) {
        // Dimension parent products (type set, no child info) open the dimension entry with the
        // price date and branch, and its new product ID, possibly empty, replaces the entry; other
        // products return their own ID.
        if (!product.getEField(Product.DIM_PROD_TYPE).equals("") && product.getEField(Product.DIM_PROD_CHILD_INFO).equals("")) {
            Ledger ledger = order_entry.getLedger();
            Integer prcDate = new Integer(ledger.getEField(Ledger.PRICE_DATE).toString());
            DimensionProductEntry dimProdEntry = new DimensionProductEntry(prcDate, ledger.getField(Ledger.PRICE_BRANCH), product.getID(), product.getEField(Product.DIM_PROD_TYPE).toString());
            EclipseWindowController.showDialog(order_entry, dimProdEntry, true);
            return dimProdEntry.getNewPN();
        }

        return product.getID();
    }

    private void doDisplayReorderPad(String pn, String line) {
        // Redisplays after the pad closes whether or not anything was added.
        displayReorderPadImpl(pn, line);
        redisplayAllLineItems();
    }

    private void doDisplaySmallProjectJob(String ldid) {
        // If the job was updated on another generation the window moves there, which redisplays;
        // otherwise the lines are refreshed here.
        SOESmallProjectJobMaint spjMaint = new SOESmallProjectJobMaint(order_entry.getLedgerGen(), ldid);
        EclipseWindowController.showDialog(order_entry, spjMaint, true, true);
        if (spjMaint.wasUpdated()) {
            if (order_entry.getLedger().getGen() != spjMaint.getGen()) {
                order_entry.setGen(spjMaint.getGen(), true, true, true);
            } else {
                redisplayAllLineItems(); // refresh UI
            }
        }

    }

    private void doTractHousingLotSelection() {
        // show plan order dialog
        Ledger ledger = order_entry.getLedger();
        // A null line list means the user cancelled.
        TractHousingPlanOrder planOrder = new TractHousingPlanOrder(ledger, null);
        EclipseWindowController.showDialog(order_entry, planOrder, true, true);
        EDynArray planLines = planOrder.getLineItems();

        if (planLines == null) {
            return;
        }

        // do subroutine to update lines
        OESubroutine subr = new OESubroutine(ledger, "OE.PLAN.UPDATE.LINES", 5);
        subr.setArg(0, ledger.getID());
        subr.setArg(1, ledger.getGen());
        subr.setArg(2, planLines);
        subr.setArg(3, planOrder.getPhaseNumber());
        subr.setArg(4, planOrder.getPlanNotes().get(1));
        try {
            subr.call();
            redisplayAllLineItems();
        } catch (SessionException ex) {
            LOGGER.error("Unable to call OE.PLAN.UPDATE.LINES on the host!", ex);
        }
    }
    
    private void doTractHousingPlanMaint()
    {
        // Lists the plans on the order by name; the first entry with the selected name gives the
        // plan and lot IDs, so duplicate names resolve to the first one.
        Ledger ledger = order_entry.getLedger();
        String oid = ledger.getID();
        int gen = ledger.getGen();
        OESubroutine subr = new OESubroutine(ledger, "TRACT.GET.PLANS.ON.ORDER", 5);
        subr.setArg(0, oid);
        subr.setArg(1, gen);
        try
        {
            subr.call();

            EDynArray lotIDs = new EDynArray( subr.getArg(2) );
            EDynArray planIDs = new EDynArray( subr.getArg(3) );
            EDynArray planNames = new EDynArray( subr.getArg(4) );
            int loc;

            if( lotIDs.dcount() > 0 )
            {
                
                MenuTableDialog menu_table = new MenuTableDialog( order_entry, "Lot Selection"
                        , planNames, planNames );

                menu_table.showDialog();
                if (menu_table.getSelectedRow() >= 0 )
                {
                    String planName = menu_table.getSelectedID();
                    loc = planNames.locate( planName, 1, 1);
                    if ( loc > 0 )
                    {
                        String plan_id = planIDs.toString( 1, loc );
                        String lot_id = lotIDs.toString( 1, loc );
                        TractHousingPlanMaintenance planMaint = new TractHousingPlanMaintenance( plan_id, oid, gen, lot_id );
                        EclipseWindowController.showDialog( order_entry, planMaint, true, true );
                    }
                }
            }
            else
            {   
                EclipseOptionPane.showConfirmDialog("no_tract_plan", order_entry, "No Tract Housing plans were found on this order.", getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
            }

        }
        catch( SessionException ex )
        {
            LOGGER.error("Unable to call TRACT.GET.PLANS.ON.ORDER on the host!", ex );
        }

    }

    private void doCustomerLineNumbers( int screenType )
    {
        // screenType 1 opens PO line numbers and 2 part numbers, matching the menu; the status
        // code of the current generation is passed.
        String opType = order_entry.getLedger().getField(Ledger.STAT_CODE, order_entry.getLedgerGen().getGen());

        CustomerLineItemNumbers POLineNums = new CustomerLineItemNumbers(screenType, order_entry.getLedger(), false, false, opType );
        EclipseWindowController.showDialog(order_entry, POLineNums, true, true);
        redisplayAllLineItems();
    }

    private void doUpdateInput( int row, int upd_type, String new_value, int col, boolean help, boolean changed, String oldValue )
    {
        // Packs value, 1-based column, help flag, changed flag and old value as values 1 to 5.
        EDynArray upd_data = new EDynArray();
        upd_data.set( 1, new_value );
        upd_data.set( 2, col );
        upd_data.set( 3, help );
        upd_data.set( 4, changed );
        upd_data.set( 5, oldValue );
        doUpdateLineItem( row, upd_type, upd_data );
    }

    private void doProcessOrder( String new_ship_date )
    {
        // Sales orders call SOE.PROCESS.ORDER and others OE.PROCESS.ORDER. UET data from argument
        // 3 is logged even after an error, as empty.
        Ledger order = order_entry.getLedger();
        String uet_data = "";
        OESubroutine subr;
        String name = "OE.PROCESS.ORDER";
        int varCount = 10;
        if( order.getMode().equals( "S" ) )
        {
            name = "S" + name;
            varCount = 10;
        }
        try
        {
            subr = new OESubroutine( order, name, varCount, true );
            subr.setParentPane( order_entry );
            subr.setArg( 0, order.getID() );
            subr.setArg( 1, "" + order.getGen() );
            subr.setArg( 2, new_ship_date );
            subr.call();
            uet_data = subr.getArg( 3 );
        }
        catch( Exception e )
        {
            String msg = "Error encountered while calling " + name + ".";
            String addlInfo = ErrorLogDialog.showDialog( order_entry, msg, CLASS_NAME, e );
            LOGGER.error( msg, e, addlInfo );
            uet_data = "";
        }
        UET.logProcessOrderUET(order_entry, order.getID(), new EDynArray(uet_data));
    }

    /**
     * This method is triggered when the user enters a value in the body 
     * table input field.
     * 
     * @param e TableInputChangeEvent
     */
    @Override
    public void inputValueChanged( TableInputChangeEvent e )
    {
        // Table callback for any committed cell edit.
        doTableInputChange( e );
    }

    /**
     * This method handles the field value change, and if valid, updates the 
     * caches and displays the change.  Note that in this method and those 
     * that it executes,  all row and column #'s start with zero.
     * 
     * @param e TableInputChangeEvent
     */
    private void doTableInputChange( TableInputChangeEvent e )
    {
        // Row and column from the event are 0-based, while the line-item data and the update
        // arrays use 1-based positions.
        int row = e.getRow();
        int col = e.getColumn();
        boolean changed = true;
        String new_id = e.getNewID();
        String old_id = e.getOldID();
        LedgerGen ledger_gen = order_entry.getLedgerGen();
        EDynArray old_value = ledger_gen.getLineItemData().get(row + 1, col + 1);
        // Subvalue 4 of the old cell holds a view-only reason; a non-empty one blocks the edit,
        // except Label Qty on job management orders.
        String vo_reason = old_value.toString( 1, 1, 4 );  // view only reason, if any
        if( col == 1 ) // product code
        {
            // Blanking a product puts the old value back instead of deleting the line.
            if( new_id.trim().equals( "" ) )
            {
                if( !old_id.equals( "" ) ) // make change the same as a cancel
                {
                    //this resets the table to it's previous display value (using this instead of
                    // doCancel because we only care about the one cell, not the whole row as
                    // in doCancel)
                    table.setValueAtAbsolute( old_id + "\u00FC" + e.getOldDisplayString(), e.getRow(), e.getColumn(), false );
                }
                return;
            }
            // Overwriting a product removes the line's substitution cross-reference entry.
            if( !old_id.equals( "" ) )
            {
                String ldid = table.getAdditionalData( LDIDS_KEY , row).toString();
                LOGGER.debug( "Product desc has been overwritten, row " + row + ", LDID " + ldid );
                int pos = Tools.locate( ldid, subs_entry_xref, 1, 1 );
                if( pos > 0 )
                {
                    subs_entry_xref.delete( 1, pos );
                    LOGGER.debug( "Subs xref found at position " + pos + " and removed." );
                }
            }
        }
        if( !vo_reason.equals("") )
        {
            // Label Qty stays editable on Job Management orders.
            if( order_entry.getLedger().isJobMgmt() && table.getColumnName(col).equalsIgnoreCase( "Label Qty" ) )
            { // it's ok for this one
            }
            else
            {
                EclipseOptionPane.showErrorMessage( "viewOnlyWarning", order_entry, vo_reason );
                table.setValueAtAbsolute( old_value, row, col, false );
                return;
            }
        }
        if( col == 0 ) // quantity
        {
            if( new_id.equals( old_id ) )
            {
                return;
            }
            // An empty result after stripping zero quantities means zero was entered: the old
            // value is restored, then OE.ZERO.QTY.ACTION decides. Delete deletes the line, Prompt
            // asks first, and anything else keeps it.
            String check_id = Tools.stripZeroQtys( new_id );
            if( "".equals( check_id ) )
            {
                // entered 0 qty
                // prevent delete and revert back to original
                table.setValueAtAbsolute( old_id + "\u00FC" + e.getOldDisplayString(), row, col, false );
                table.selectCellAt( row, col );// move to quantity col.

                EDynArray zeroQtyActionResult = Tools.readControlRecord( "OE.ZERO.QTY.ACTION" );
                if( zeroQtyActionResult.toString().contains( "Delete" )
                    || ( ( zeroQtyActionResult.toString().contains( "Prompt" ) )
                    && ( EclipseOptionPane.showConfirmDialog( "", order_entry,
                    "You are about to delete a line item, Continue?" ) == EclipseOptionPane.OK_OPTION ) ) )
                {
                    // changing the qty to 0 = item cancel.
                    deleteLineItem();
                }
                return;
            }
            else if( !check_id.equals( new_id ) )
            {
                new_id = check_id;
                table.setValueAtAbsolute( new_id, row, col, false );
            }
            // confirmQOUpdate may veto the change, which restores the old value.
            if( order_entry.confirmQOUpdate( old_id ) )
            {
                updateQuantityField( row, new_id );
            }
            else
            {
                table.setValueAtAbsolute( old_id + "\u00FC" + e.getOldDisplayString(), row, col, false );
            }
        }
        else if( col == 1 ) // product code
        {
            // An unchanged product only refreshes the display.
            if( new_id.equals( old_id ))
            {
                displayInformation( false );
                displayInformationUpdateUI( order_entry.getLedger(), -1, false );
                table.requestFocus();
                return;
            }
            updateProductField( row );
        }
        else
        {
            if( new_id.equals( "" ) )
            {
                updateInputField( row, "", col + 1, last_help_value, true, old_id );
            }
            else
            {
                // A numeric edit equal to the old value is marked unchanged, unless it is zero
                // replacing a non-numeric old value.
                if( Tools.isNumeric( new_id ) )
                {
                    double new_id_double = Tools.uniDouble( new_id );
                    double old_id_double = Tools.uniDouble( old_id );
                    if( ( new_id_double == old_id_double )
                            && ( !old_id.equals( "" ) )
                            && ( ( new_id_double != 0 )
                            || ( Tools.isNumeric( old_id ) ) ) )
                    {
                        changed = false;
                    }
                    OEView oe_view = ledger_gen.getOEView();
                    String veDecimal = oe_view.getField( OEView.DECIMAL_PLACES, col + 1 );
                    String veMRConv = oe_view.getField( OEView.CONVERSIONS, col + 1 );

                    // The value is scaled by decimal places minus conversion. Example: 2 decimals
                    // and conversion 0 call iconvMR with 2; 2 decimals and conversion 4 call
                    // oconvMR with 2.
                    if( !veDecimal.isEmpty() || !veMRConv.isEmpty() )
                    {
                        int decimal = Tools.uniInt( veDecimal );
                        int mr_conv = Tools.uniInt( veMRConv );
                        int conv = decimal - mr_conv;
                        new_id = conv > 0 ? Tools.iconvMR( new_id, conv )
                                : Tools.oconvMR( new_id, -conv );
                    }
                }
                updateInputField( row, new_id, col + 1, last_help_value, changed, old_id );
            }
        }
        last_help_value = false;
    }

    /**
     * Event type 0 clears the active line item.
     */
    @Override
    public void tableRowChanged(TableRowEvent evt)
    {
        if( evt.getType() == 0 )
        {
            order_entry.setActiveID("LINE_ITEM_ID", "");
        }
    }

    /**
     * Provides order entry screen access in default view.
     *
     * @return A reference to the parent window.
     */
    public OrderEntry getOrderEntry()
    {
        return order_entry;
    }

    /**
     * This method redisplays all entries on the existing ledger, using the
     * requested view.
     *
     * @param view A string containing a new view of the ledger.
     */
    protected void doSetView( String view ) 
    {
        // COE updates stay suppressed while the new view is downloaded and redrawn.
        COEManager.getInstance().setUpdatesSuppressed(true);
        
        order_entry.getLedgerGen().downloadLineItemInfo( order_entry, view );
        displayInformation( false );
        view_manager.setCurrentView( view );
        displayInformationUpdateUI(order_entry.getLedger(), -1, true);
        //Set column width and whether column is shown based on configuration.
        table.refreshReportingDiscoveryListeners();

        COEManager.getInstance().setUpdatesSuppressed(false);
    }
    
    /**
     *  doPasteLines copies the line item values from the cache into the cache and display
     *
     * @param lines - copied lines
     */
    private void doPasteLines( OEClipboardExportFlavor.LineIDs lines )
    {
        // Pastes the clipboard lines into the current order, then reloads and redraws.
        OEClipboard.pasteLineItems( order_entry, lines.getLineIDs(), new EDynArray(),
                false, order_entry.getLedger(), new EDynArray());
        displayInformation( true );
        displayInformationUpdateUI(order_entry.getLedger(), -1, true);
    }

    /**
     * This method launches the preview version of routing control for the
     * current line item
     */
    private void doRoutePreview()
    {
        // Shows price branch, ship branch and vendor from route info values 2 to 4, or the host
        // message when there is one, with value 1 as the dialog title.
        OESubroutine subr = null;
        try
        {
            String ldid = getSelectedLineItemID();
            LedgerDetail ld_array = LedgerDetail.readLedgerDetail(order_entry.getLedger().getID(), ldid);
            subr = new OESubroutine( order_entry.getLedger()
                    , "JAVA.OE.VS.INFO"
                    , 3 
                    , true
                    , ldid
                    , ld_array.getValue().toString() );
            subr.setParentPane( order_entry );
            OEVars oe_vars = getOEVars( table.getSelectedRow() );
            subr.setArg( 0, oe_vars );
            subr.call();
        }
        catch( Exception e )
        {
            String msg = "Error encountered while calling OE.VS.INFO";
            String addlInfo = ErrorLogDialog.showDialog( order_entry, msg, CLASS_NAME
                    , e );
            LOGGER.error( msg, e, addlInfo );
        }

        if( subr == null )
        {
            return;
        }

        EDynArray routeInfo = new EDynArray( subr.getArg( 1 ) );
        //the current implementation requires a subr param beyond the routeInfo param
        EDynArray routeMsg = new EDynArray( subr.getArg( 2 ) );

        String message;

        if( routeMsg.toString() .equals( "" ) )
        {
            message = "Price Branch : " +
                    routeInfo.get( 2, 1 ) + "\u00FE" +
                    "Ship Branch : " + routeInfo.get( 3, 1 ) + "\u00FE" +
                    "Vendor : " + routeInfo.get( 4, 1 ) +
                    "                ";

        }
        else
        {
            message =  routeMsg.toString() ;
        }

        EclipseOptionPane.showMessageDialog( "RouteInfo"
                , order_entry
                , message
                , routeInfo.get( 1, 1 ).toString() );


    }

    /**
     * This method launches the real-routing control for the current line item
     */
    private void doRoute()
    {
        // Routes only after a Yes answer, then refreshes through doDisplayInformation.
        try
        {
            int result = EclipseOptionPane.showYesNoCancelDialog( "RouteOrderQuestion", order_entry, "Route this order?"  );
            if( result == EclipseOptionPane.YES_OPTION )
            {
                OESubroutine subr = new OESubroutine( order_entry.getLedger(), "JAVA.VS.ROUTE.GEN", 1, true );
                subr.setParentPane( order_entry );
                OEVars oe_vars = getOEVars( table.getSelectedRow() );
                subr.setArg( 0, oe_vars );
                subr.call();
                doDisplayInformation();
            }
        }
        catch( Exception e )
        {
            String msg = "Error encountered while calling JAVA.VS.ROUTE.GEN";
            String addlInfo = ErrorLogDialog.showDialog( order_entry, msg, CLASS_NAME
                    , e );
            LOGGER.error( msg, e, addlInfo );
        }
    }

    /**
     * This method calls JAVA.GET.PRODUCT.IMAGE to get product image
     */
    private void openProductImage()
    {
        // Opens the URL from argument 3 in the default browser; an empty URL means there is no
        // image.
        String pn = getSelectedProductID();
        if (pn.isEmpty())
        {
            return;
        }
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.PRODUCT.IMAGE",4);
            subr.setArg(0, pn);
            subr.call();
                       
            String fullImageURL = subr.getArg(3);
            
            if (fullImageURL.isEmpty())
            {
                return;
            }
            
            URI uri = URI.create(fullImageURL);
            
            try
            {
                Desktop.getDesktop().browse(uri);
                
            }
            catch (IOException ex)
            {
                String message = "Unable to open website : "+fullImageURL;
                EclipseOptionPane.showErrorMessage("web_error", order_entry, "Unable to open website : "+fullImageURL);
                LOGGER.error(message, ex);
            }            
           
        }
        catch (SessionException se)
        {
            String message = "Error calling JAVA.GET.PRODUCT.IMAGE on the host!";
            LOGGER.error(message, se);
        }   
    }
    
    /**
     * @param s - String product id
     */
    public void setInitProdID( String s )
    {
        // Initial product to select; cleared after the first table load uses it.
        init_prod_id = s;
    }

    /**
     * @return String product id
     */
    public String getInitProdID()
    {
        // Read by the first table load.
        return init_prod_id;
    }
    
    /**
     * @param s - String line delivery id
     */
    public void setInitLDID( String s )
    {
        // Initial line item to select; takes priority over the initial product.
        init_ldid = s;
    }

    /**
     * @return String line delivery id
     */
    public String getInitLDID()
    {
        // Read by the first table load.
        return init_ldid;
    }
    
    /**
     * sets minimalwidth,there are some data should be show as readable
     * even with toggle pdi - expand/collapse button
     */
    private void calculateProductDescriptionColumnMinWidth()
    {
        // Average character width from a sample string, times 35, plus 50 pixels, plus
        // OrderTools.getProductImageSize when images are shown. Example: a 7-pixel average gives
        // 295, plus 20 for an image size of 20 gives 315.
        if ( productDescriptionColumn == null ) 
        {
            return;
        }
        BufferedImage dummy = new BufferedImage(30, 30, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = dummy.getGraphics().getFontMetrics(table.getFont());
        
        String fooString = "This is a string to set a size for the column 00000WWWWW";
        Rectangle2D sampleBounds = metrics.getStringBounds(fooString, dummy.getGraphics());
        int char_width = (int) (sampleBounds.getWidth() / fooString.length());
        int minWidth = char_width * 35;
        minWidth += 50;
        // extra room when the product image is shown
        if (show_prd_image)
        {
            minWidth += OrderTools.getProductImageSize(order_entry);
        }
        productDescriptionColumn.setMinWidth(minWidth);
    }

    /**
     * Minimize state changes need no handling here.
     *
     * @param evt EclipseMinimizeEvent
     */
    @Override
    public void stateChanged(EclipseMinimizeEvent evt)
    {
    }

    /**
     * Exposes the info panel, which is created once in initContent.
     */
    public EclipseMinimizablePane getInfoPanel()
    {
        return infoPanel;
    }
   
    /**
     * Set by the constructor through setInitProdID and setInitLDID.
     */
    private String init_prod_id = "";
    private String init_ldid = "";

    private static final int HIGHLIGHT_CURRENT = 1;
    private static final int HIGHLIGHT_OTHER = 2;
    private static final int HIGHLIGHT_SUBTOTAL = 3;
    private static final int HIGHLIGHT_COMMENT = 4;
	
}
