package com.obnedor.orderentry;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePassThroughMenuHandler;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.OEAuthorization;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.Matrix;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inquiry.APInquiry;
import com.obnedor.inquiry.APLedger;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.inquiry.ARLedger;
import com.obnedor.inquiry.CusInventoryHistLedger;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.OrderCartonInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.maintenance.EclipseCommerceMaint;
import com.obnedor.maintenance.EntityLog;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.maintenance.PriceLineMaintenance;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.EntityPNMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.maintenance.epdw.PDWDataViewer;
import com.obnedor.maintenance.pricing.BuyMatrixMaintenance;
import com.obnedor.maintenance.pricing.PriceMatrixMaintenance;
import com.obnedor.maintenance.pricing.SellMatrixMaintenance;
import com.obnedor.maintenance.product.CatalogPageMaint;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.maintenance.product.ProductPricing;
import com.obnedor.maintenance.product.ProductSubstituteMaint;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.maintenance.sprc.SprcMaintenance;
import com.obnedor.orderentry.ap.VarianceDetails;
import com.obnedor.queues.SPOAuditRunnable;
import com.obnedor.queues.WarehouseInProcessQueue;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.util.ProductCrossReferenceViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class OrderEntryMenuHandler
{
	private ActionListener parentListener;
	private ContentPane parent;
	private Ledger order;
	private LedgerGen ledgerGen;
	private OEBody orderBody;
	private String mode;

	private EMenu inqMenu;
	private EMenu maintMenu;

	// I need a global pointer to this particular menu item, because we need to enable it/disable it on demand
	private EMenuItem viewApMenuItem = null;
	private EMenuItem varianceMenuItem;
	private EMenuItem rentalMenuItem;

	private SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();

	private static final Logger LOGGER = Logger.getLogger(OrderEntryMenuHandler.class);

	private FieldLevelSecurity fld_lvl_security;


	/**
	 * Constructor
	 */
	public OrderEntryMenuHandler(ContentPane parent, ActionListener parentListener, OEBody orderBody, String init_mode)
	{
		this(parent, parentListener, null, orderBody, init_mode);
	}

	/**
	 * Constructor - Uses Generic Ledger Object
	 * @param parent
	 * @param parentListener
	 * @param ledgerGen
	 * @param orderBody
	 */
	public OrderEntryMenuHandler(ContentPane parent, ActionListener parentListener, LedgerGen ledgerGen, OEBody orderBody)
	{
		this(parent, parentListener, ledgerGen, orderBody, "");
	}

	/**
	 * Constructor
	 * @param parent
	 * @param parentListener
	 * @param ledgerGen    the loaded order, or null if none is loaded yet
	 * @param orderBody
	 * @param init_mode    the mode used when no order is loaded
	 */
	private OrderEntryMenuHandler(ContentPane parent, ActionListener parentListener, LedgerGen ledgerGen, OEBody orderBody, String init_mode)
	{
		this.parent = parent;
		this.parentListener = parentListener;
		this.ledgerGen = ledgerGen;
		this.orderBody = orderBody;
		// ledgerGen is null when no order is loaded yet, so the mode
		// has to come from the caller.
		if(ledgerGen != null)
			mode = ledgerGen.getLedger().getMode();
		else
			mode = init_mode;
		orderLoaded(ledgerGen);
	}

	public void orderLoaded(LedgerGen gen1)
	{
		// The variance menu item is created here, unlike the other menu items, so that it
		// always exists and can be enabled/disabled once the order is loaded.
		if(varianceMenuItem == null)
		{
			varianceMenuItem = new EMenuItem("Variance Details", 'c');
			varianceMenuItem.addActionListener(parentListener);
		}
		fld_lvl_security = new FieldLevelSecurity(this.parent, "PRODUCT.MAINT.LEVEL", 2, "PRODUCT.MAINT.LEVEL");
		// The result is not kept here; the restrictions are consulted later through isAuthorized.
		fld_lvl_security.hasRestrictions();
		if(gen1 != null)
		{
			ledgerGen = gen1;
			order = ledgerGen.getLedger();
			// Shipment detail and direct-through-stock panes never show the variance item, so its
			// enablement is not worked out for them.
			if(!(parent instanceof OEShipmentDetail) && !(parent instanceof OEDirectThroughStock))
			{
				boolean hasPayable = false;
				boolean hasVariance = false;
				boolean isViewOnly = true;

				// The first value being empty means the order has no A/P variance ids.
				EDynArray payable = gen1.getAPVarIds();
				if(!payable.get(1, 1).equals(""))
					hasPayable = true;
				EclipseSubroutine subr = new EclipseSubroutine("PO.VARIANCE.GET.REC", 2);
				subr.setArg(0, order.getARID());
				try
				{
					subr.call();
				}
				catch (SessionException ex)
				{
					ex.printStackTrace();
				}
				// The variance check runs even when the call failed; a failed call is printed and
				// the result is then read from the second argument as is.
				hasVariance = !subr.getArg(1).equals("");
				isViewOnly =  order.isViewOnly();
				// A payable always enables the item; a variance alone does so only when the order
				// can be edited.
				varianceMenuItem.setEnabled(hasPayable || (hasVariance && !isViewOnly));
				// viewApMenuItem exists only once the inquiry menu has been built for an S ledger,
				// so it may still be null here.
				if(viewApMenuItem != null)
					viewApMenuItem.setEnabled(order.isDirectSales());
			}
		}
	}

	/**
	 * This routine builds the INQUIRY menu for the Order Entry System.
	 * It is a separate routine to allow other ledgers in the system
	 * to opt to only include the order entry inquiries without building
	 * all of the options for order entry.
	 *
	 * Note that the mode of the ledger is used to determine what menu
	 * options to add to the INQUIRY menu: S adds the A/R options,
	 * P adds the A/P options.
	 */
	public EMenu buildInquiryMenu()
	{
		EMenuItem m;
		EMenuItem mtemp;

		inqMenu = new EMenu("Inquiries", 'Q', parent, parentListener);

		// Add "A/R" menu stuff (if this is an S ledger)
		if(mode.toUpperCase().equals("S"))
		{
			m = inqMenu.addItem("A/R Inquiry", KeyEvent.VK_A, 0, parentListener);
			mtemp = inqMenu.addItem("A/R Ledger", KeyEvent.VK_R, 0, parentListener);

			boolean arOk = Authorization.checkKey("AR.ALLOWED") || Authorization.checkKey("AR.ALLOWED.HOMEBR") || Authorization.checkKey("AR.ALLOWED.HOMETR");

			m.setEnabled(arOk);
			mtemp.setEnabled(arOk);

			inqMenu.addItem("Customer Item Inventory History", 'v', 0, parentListener);
			inqMenu.addItem("Customer Inventory History", 'u', 0, parentListener);
			inqMenu.addItem("Customer Notes", KeyEvent.VK_C, 0, parentListener);
			viewApMenuItem = inqMenu.addItem( "View Payable", 0, 0, parentListener, false, false );

			// With no order loaded the item starts disabled; orderLoaded updates it later.
			if ( order == null )
			  viewApMenuItem.setEnabled( false );
			else
			{
			  viewApMenuItem.setEnabled(order.isDirectSales()); // This is modified in the Method orderLoaded once the order is loaded
			}
		}


		// Add "A/P" menu stuff (if this is a P ledger)
		else if(mode.toUpperCase().equals("P"))
		{
			m = inqMenu.addItem("A/P Inquiry", KeyEvent.VK_A, 0, parentListener);
			mtemp = inqMenu.addItem("A/P Ledger", KeyEvent.VK_R, 0, parentListener);
			if(!Authorization.checkKey("AP.ALLOWED"))
			{
				m.setEnabled(false);
				mtemp.setEnabled(false);
			}
			inqMenu.addItem("Vendor Inventory History", KeyEvent.VK_V, 0, parentListener);
			inqMenu.addItem("Vendor Notes", KeyEvent.VK_N, 0, parentListener);
		}

		// Now add those menu items that are for all of the modes
		inqMenu.addSeparator();
		inqMenu.addItem("Inventory History", KeyEvent.VK_H, 0, parentListener);
		inqMenu.addItem("Inventory Inquiry", KeyEvent.VK_I, 0, parentListener);
		inqMenu.addItem("Future Ledger", KeyEvent.VK_F, 0, parentListener);
		inqMenu.addSeparator();
		// The activity log labels depend on mode, and handleMenuAction rebuilds the same labels to
		// match them, so both must use getEntityType.
		String entityType = getEntityType(mode);
		inqMenu.addItem(entityType + " Activity Log", KeyEvent.VK_L, 0, parentListener);
		inqMenu.addItem(entityType + " Activity Log Entry", KeyEvent.VK_E, 0, parentListener);
		inqMenu.addSeparator();
		if(!(parent instanceof OEShipmentDetail) && !(parent instanceof OEDirectThroughStock))
			inqMenu.add(varianceMenuItem);
		inqMenu.addItem("Order Activity Log", KeyEvent.VK_G, 0, parentListener);
		inqMenu.addItem("Matrix Pricing", KeyEvent.VK_M, 0, parentListener);
		inqMenu.addItem("Product Pricing", 'o', 0, parentListener);

		if( mode.equals("S") )
			inqMenu.addItem("Pricing Audit", 't', 0, parentListener);

		inqMenu.addItem("Inprocess Queue", KeyEvent.VK_Q, 0, parentListener);
		inqMenu.addItem("Product Cross-References", KeyEvent.VK_P, 0, parentListener);
		rentalMenuItem = new EMenuItem("Rental Agreement Entry", 'n');
		rentalMenuItem.addActionListener(parentListener);
		inqMenu.add(rentalMenuItem);

		inqMenu.addItem("PDW Data Viewer", KeyEvent.VK_D, 0, parentListener);
		inqMenu.addItem("Carton Inquiry", KeyEvent.VK_Y, 0, parentListener);

		if( mode.equals("P")) {
 			inqMenu.addItem("Suggested P/O Audit", 't', 0, parentListener);
		}

		// Rental entry is always added but is enabled only outside shipment detail and
		// direct-through-stock panes.
		boolean showRental = !(parent instanceof OEShipmentDetail) && !(parent instanceof OEDirectThroughStock);
		rentalMenuItem.setEnabled(showRental);


		return inqMenu;
	}

	/**
	 * This routine builds the MAINTENANCE menu for the Order Entry System.
	 * It is a separate routine to allow other ledgers in the system
	 * to opt to only include the order entry maintenance without building
	 * all of the options for order entry.
	 *
	 * Note that the mode of the ledger is used to determine what menu
	 * options to add to the MAINTENANCE menu: P adds the vendor options,
	 * all other modes add the customer options.
	 */
	public EMenu buildMaintenanceMenu()
	{
		EMenuItem m;

		maintMenu = new EMenu("Maintenance", 'M', parent, parentListener);

		// Add vendor menu stuff for a P ledger, customer menu stuff otherwise
		if(mode.equals("P"))
		{
			maintMenu.addItem("Vendor Maintenance", KeyEvent.VK_V, 0, parentListener);
			EMenu vendorAddl = new EMenu("Additional Vendor Maintenance", 'M');
			vendorAddl.addItem("A/P Summary", KeyEvent.VK_A, 0, parentListener);
			maintMenu.add(vendorAddl);
		}
		else
		{
			maintMenu.addItem("Customer Maintenance", KeyEvent.VK_C, 0, parentListener);
			EMenu customerAddl = new EMenu("Additional Customer Maintenance", 'M');
			customerAddl.addItem("Credit Control Parameters", KeyEvent.VK_C, 0, parentListener);
			customerAddl.addItem("A/R Summary", KeyEvent.VK_A, 0, parentListener);
			maintMenu.add(customerAddl);
		}


		// Now add those menu items that are for all of the modes
		maintMenu.addSeparator();
		maintMenu.addItem("Product Maintenance", KeyEvent.VK_P, 0, parentListener);

		m = maintMenu.addItem("Product Location Maintenance", KeyEvent.VK_L, 0, parentListener);
		if(!Authorization.checkKey("PRD.LOCATION.MAINT"))
			m.setEnabled(false);

		m = maintMenu.addItem("Product Substitute Maintenance", KeyEvent.VK_S, 0, parentListener);
		if(!Authorization.checkKey("PRD.SUBS.MAINT"))
			m.setEnabled(false);

		maintMenu.addItem("Product Notes Maintenance", KeyEvent.VK_N, 0, parentListener);

		EMenu productAddl = new EMenu("Additional Product Maintenance", 'D', parent);
		productAddl.addItem("Price Sheet Maintenance", KeyEvent.VK_P, 0, parentListener);
		productAddl.addItem("Primary Inventory Maintenance", KeyEvent.VK_I, 0, parentListener);
		productAddl.addItem("Order Points", KeyEvent.VK_O, 0, parentListener);
		productAddl.addItem("Demand Calculation Audit", KeyEvent.VK_A, 0, parentListener);

		productAddl.addItem("UPC Code Maintenance", KeyEvent.VK_M, 0, parentListener);
		maintMenu.add(productAddl);


		if(mode.toUpperCase().equals("S"))
		{
			maintMenu.addSeparator();
			maintMenu.addItem("Catalog Page Maintenance", 'a', 0, parentListener);
			maintMenu.addItem("E-Commerce Maintenance", KeyEvent.VK_E, 0, parentListener);
		}

		maintMenu.addSeparator();

		// For modes other than S and P, m still points at the Product Substitute item, so the
		// ENTITY.PN.EDIT check then disables that item.
		if(mode.toUpperCase().equals("S"))
		{
			m = maintMenu.addItem("Customer Part #", 't', 0, parentListener);
		}
		else
		if(mode.toUpperCase().equals("P"))
		{
			m = maintMenu.addItem("Vendor Part #", '#', 0, parentListener);
		}

		if(!Authorization.checkKey("ENTITY.PN.EDIT"))
		{
			m.setEnabled(false);
		}

		maintMenu.addItem("Price Line Maintenance", KeyEvent.VK_R, 0, parentListener);
		maintMenu.addItem("Buy Line Maintenance", KeyEvent.VK_B, 0, parentListener);

		return maintMenu;
	}

	public EMenu createTableInquiryMenu()
	{
		// The parent pane serves as the menu's second listener here, unlike the main menus, which
		// use parentListener.
		EMenu menu = new EMenu( "Inquiries", '\0', parent, parent );

		menu.addItem( "Inventory Inquiry", 0, 0, parentListener, false, false );
		menu.addItem( "Inventory History", 0, 0, parentListener, false, false );
		menu.addItem( "Future Ledger", 0, 0, parentListener, false, false );
		menu.addItem( "Customer Item Inventory History", 0, 0, parentListener, false, false );
		menu.addItem( "Matrix Pricing", 0, 0, parentListener, false, false );
		menu.addItem("Carton Inquiry", 0, 0, parentListener, false, false );

		if( mode.equals("P")) {
 			menu.addItem("Suggested P/O Audit", 0, 0, parentListener, false, false );
		}

		return menu;
	}

	public EMenu createTableProductMenu()
	{
		EMenu menu = new EMenu( "Product", '\0', parent, parent );

		menu.addItem( "Product Maintenance", 0, 0, parentListener, false, false );
		menu.addItem( "Substitute Maintenance", 0, 0, parentListener );
		menu.addItem( "Location Maintenance", 0, 0, parentListener );
		menu.addItem( "Catalog Maintenance", 0, 0, parentListener );
		menu.addItem( "Product Notes Maintenance", 0, 0, parentListener );
		menu.addItem( "Product Pricing", 0, 0, parentListener, false, false );

		return menu;
	}

	/**
	 * This routine performs the work for the standard menu options
	 * for order entry.
	 *
	 * @param evt The menu action that will be processed
	 * @param pn		The product number attribute for the current line item.
	 * @param ldid		The ledger detail ID for the current line item.
	 */
	public void handleMenuAction(ActionEvent evt, String pn, String ldid)
	{
		// if the product number starts with "L#", this is most likely a JobMgmt
		// related line that is storing the JobMgmt System information rather
		// than the product number, so the product number is looked up through
		// JOBMGMT.GET.PN.
		if (pn.startsWith("L#"))
		{
			pn = getJMProductNumber();
		}

		// Dispatch matches exact menu labels, so a renamed menu item must be renamed here too.
		String cmd = evt.getActionCommand();

		if (cmd.equals("Variance Details"))
			doVarianceDetails();
		else if(cmd.equals("Subs/Related Items"))
		{
			// Commands needing a product or line accept it only when it parses as an int; passing
			// true also lets an empty product through so the action can show its own error or open
			// empty.
			if (isInteger(ldid, false))
				doShowRelatedItems(ldid);
		}
		else if(cmd.equals("Vendor Maintenance"))
			doShowVendor();
		else if(cmd.equals("Customer Maintenance"))
			doShowCustomer();
		else if(cmd.equals("Credit Control Parameters"))
			doCustomerPassThrough(cmd);
		else if(cmd.equals("A/R Summary"))
			doCustomerPassThrough(cmd);
		else if(cmd.equals("A/P Summary"))
			doVendorPassThrough(cmd);
		else if(cmd.equals("Product Maintenance"))
		{
			if (isInteger(pn, true))
				doShowProductMaint( pn );
		}
		else if(cmd.equals("Product Location Maintenance"))
		{
			if (isInteger(pn, true))
				doShowProductLocationMaint(pn);
		}
		else if(cmd.equals("Product Substitute Maintenance"))
		{
			if (isInteger(pn, false))
				doProductSubsMaint(pn);
		}
		else if(cmd.equals("Product Notes Maintenance"))
		{
			if (isInteger(pn, false))
				doShowProductNotesMaint(pn);
		}
		else if(cmd.equals("Demand Calculation Audit"))
		{
			if (isInteger(pn, false))
				doProductPassThrough(cmd, pn);
		}
		else if(cmd.equals("Price Sheet Maintenance"))
		{
			if (isInteger(pn, false))
				doProductPassThrough(cmd, pn);
		}
		else if(cmd.equals("Primary Inventory Maintenance"))
		{
			if (isInteger(pn, false))
				doProductPassThrough(cmd, pn);
		}
		else if(cmd.equals("Order Points"))
		{
			if (isInteger(pn, false))
				doProductPassThrough(cmd, pn);
		}
		else if(cmd.equals("UPC Code Maintenance"))
		{
			if (isInteger(pn, false))
				doProductPassThrough(cmd, pn);
		}
		else if(cmd.equals("Catalog Page Maintenance"))
		{
			if (isInteger(pn, false))
				doCatalogPageMaint(pn);
		}
		else if(cmd.equals("E-Commerce Maintenance"))
		{
			if (isInteger(pn, false))
				doEcommerceMaint(pn);
		}
		else if(cmd.equals("Customer Part #"))
			doShowEntityPartNumber("C");
		else if(cmd.equals("Vendor Part #"))
			doShowEntityPartNumber("V");
		else if(cmd.equals("Price Line Maintenance"))
		{
			if (isInteger(pn, false))
				doPriceLineMaint(pn);
		}
		else if(cmd.equals("Buy Line Maintenance"))
		{
			if (isInteger(pn, false))
				doBuyLineMaint(pn);
		}
		else if(cmd.equals("A/R Inquiry"))
			doShowArInquiry();
		else if(cmd.equals("A/R Ledger"))
			doShowArLedger();
		else if(cmd.equals("Customer Inventory History"))
			doCustomerInventoryHistory();
		else if(cmd.equals("Customer Notes"))
			doShowCustomerNotes();
		else if(cmd.equals("A/P Inquiry"))
			doAPInquiry();
		else if(cmd.equals("A/P Ledger"))
			doAPLedger();
		else if(cmd.equals("Vendor Inventory History"))
		{
			if (isInteger(pn, false))
				doShowInventoryHistoryLedger(cmd, pn);
		}
		else if(cmd.equals("Vendor Notes"))
			doShowCustomerNotes();
		else if(cmd.equals("Inventory History"))
		{
			if (isInteger(pn, true))
				doShowInventoryHistoryLedger(cmd, pn);
		}
		else if(cmd.equals("Inventory Inquiry"))
		{
			if (isInteger(pn, true))
				doShowInventoryInquiry(pn);
		}
		else if(cmd.equals("Future Ledger"))
		{
			if (isInteger(pn, false))
				doShowProductFutureLedger(pn);
		}
		else if(cmd.equals("Order Activity Log"))
			doOrderActivityLog();
		else if(cmd.equals(getEntityType(mode) + " Activity Log"))
			doCustomerActivityLog();
		else if(cmd.equals(getEntityType(mode) + " Activity Log Entry"))
			doEntityActivityLog();
		else if(cmd.equals("Matrix Pricing"))
		{
			if (isInteger(pn, false) && isInteger(ldid, false))
				doMatrixPricing(pn, ldid);
		}
		else if(cmd.equals("Product Pricing"))
		{
			if (isInteger(pn, false))
				doShowProductPricing(pn);
		}
		else if(cmd.equals("Pricing Audit"))
		{
			if (isInteger(ldid, false))
					doShowPricingAudit(ldid);
		}
		else if(cmd.equals("Inprocess Queue"))
			doInprocessQueue();
		else if(cmd.equals("Rental Agreement Entry"))
			doRental();
		else if(cmd.equals("Substitute Maintenance"))
		{
			if (isInteger(ldid, false))
				doShowRelatedItems(ldid);
		}
		else if(cmd.equals("Location Maintenance"))
		{
			if (isInteger(pn, true))
				doShowProductLocationMaint(pn);
		}
		else if(cmd.equals("Catalog Maintenance"))
		{
			if (isInteger(pn, false))
				doCatalogPageMaint(pn);
		}
		else if(cmd.equals("Customer Item Inventory History"))
		{
			if (isInteger(pn, true))
				doShowInventoryHistoryLedger(cmd, pn);
		}
		else if(cmd.equals("Product Cross-References"))
		{
			if (isInteger(pn,false))
				doProductCrossReferences(pn);
		}
		else if(cmd.equals("PDW Data Viewer"))
		{
			if(isInteger(pn, true))
				doPDWDataViewer(pn);
		}
		else if(cmd.equals("Suggested P/O Audit"))
		{
			if (isInteger(pn, false) && isInteger(ldid, false))
				doSuggestedPOAudit(pn, ldid);
		}
		else if(cmd.equals("Carton Inquiry"))
		{
			if( isInteger(pn, false) )
				doCartonInquiry(pn);
		}
	}


	public void doVarianceDetails()
	{
		if (order != null)
		{
			VarianceDetails varDet = new VarianceDetails(order.getARID());
			EclipseWindowController.showDialog(parent, varDet, true);
		}
	}

	/**
	 * This routine handles the call to EclipseMaint with the proper
	 * specialized maintenance class and customer ID.
	 */
	public void doShowCustomer()
	{
		doShowCustomer(null);
	}
	public void doShowCustomer(EclipsePassThroughMenuHandler handler)
	{
		// selectEntity returns "" when the user cancels, and nothing is opened then.
		String cn = selectEntity();
		ContentPane p = null;

		if(!cn.equals(""))
		{
			p = new CustomerMaint(cn);
			if (handler != null)
				p.setPassThroughMenuHandler(handler);
			EclipseWindowController.createWindow(parent, p);
		}
	}

	/**
	 * This routine handles the call to EclipseMaint with the proper
	 * specialized maintenance class and vendor ID. This is only issued
	 * when the mode of the ledger is P.
	 */
	public void doShowVendor()
	{
		doShowVendor(null);
	}
	public void doShowVendor(EclipsePassThroughMenuHandler handler)
	{
		String vn = selectEntity();
		ContentPane p = null;

		if(!vn.equals(""))
		{
			p = new VendorMaint(vn);
			if (handler != null)
				p.setPassThroughMenuHandler(handler);
			EclipseWindowController.createWindow(parent, p);
		}
	}

	public void doCustomerPassThrough(String menuItem)
	{
		EclipsePassThroughMenuHandler handler = null;

		if (menuItem.equals("Credit Control Parameters"))
		{
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Credit Controls");
		}
		else if (menuItem.equals("A/R Summary"))
		{
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("A/R Summary");
		}


		if (handler != null)
			doShowCustomer(handler);
	}

	public void doVendorPassThrough(String menuItem)
	{
		EclipsePassThroughMenuHandler handler = null;

		if (menuItem.equals("A/P Summary"))
		{
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("A/P Summary");
		}

		if (handler != null)
			doShowVendor(handler);
	}

	/**
	 * This routine handles the call for the product substitute/related items
	 * maintenance for an order line item.
	 */
	public void doProductSubsMaint(String pn)
	{
		Container cont = null;

		// "C" and "S" are rejected like an empty value, because they do not name a real product.
		if ((pn != null) && (!pn.equals("C")) && (!pn.equals("S")) && (!pn.equals("")))
		{
			cont = new ProductSubstituteMaint(new Product(pn), order.isViewOnly());
		}

		if (cont != null)
			EclipseWindowController.createWindow(parent, cont);
	}

	/**
	 * This routine handles the call for the product notes maintenance for an order
	 * line item.
	 */
	public void doShowProductNotesMaint(String pn)
	{
		Container cont = null;

		if ((pn != null) && (!pn.equals("C")) && (!pn.equals("S")) && (!pn.equals("")))
		{
			boolean isProductNotesViewOnly = true;

			// Notes become editable only on an editable order with PRODUCT.MAINT above 1, a
			// non-negative PRODUCT.MAINT.LEVEL and field-level access to SPECS.
			if ( !order.isViewOnly() && (Authorization.getLevel("PRODUCT.MAINT") > 1) && (Authorization.getLevel("PRODUCT.MAINT.LEVEL") >= 0) && fld_lvl_security.isAuthorized("SPECS"))
				isProductNotesViewOnly = false;

			cont = new NotesMaintenance("P", pn, isProductNotesViewOnly);
		}

		if (cont == null)
			showProductError();
		else
			EclipseWindowController.createWindow(parent, cont);
	}


	/**
	 * This routine handles the call to include additional processing
	 * with the passthrough maintenance for the product maintenance
	 * options from the ADD'L PRODUCT MAINT sub-menu
	 */
	public void doProductPassThrough(String menuItem, String pn)
	{
		EclipsePassThroughMenuHandler handler = null;

		if (menuItem.equals("Price Sheet Maintenance"))
		{
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Product Price Maintenance");
			handler.addMenuData("Price Sheet");
		}
		else if (menuItem.equals("Primary Inventory Maintenance"))
		{
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Primary Inventory Maintenance");
		}
		else if (menuItem.equals("Demand Calculation Audit"))
		{
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Primary Inventory Maintenance");
			// Audit and Order Points pass the stock branch so that the screen opens on it.
			handler.addMenuData("Audit", EclipsePassThroughMenuHandler.StandardParameters.BRANCH, order.getField(Ledger.STOCK_BRANCH));
		}
		else if (menuItem.equals("Order Points"))
		{
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Primary Inventory Maintenance");
			handler.addMenuData("Order Points", EclipsePassThroughMenuHandler.StandardParameters.BRANCH, order.getField(Ledger.STOCK_BRANCH));
		}
		else if (menuItem.equals("UPC Code Maintenance"))
		{
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("UPC Code Maintenance");
		}

		if (handler != null)
			doShowProductMaint(handler, pn);
	}

	/**
	 * This routine handles the call to EclipseMaint with the proper
	 * specialized maintenance class and product number. Without a product
	 * number on an editable order an empty product maintenance is opened.
	 */
	public void doShowProductMaint(String pn)
	{
		doShowProductMaint(null, pn);
	}
	public void doShowProductMaint(EclipsePassThroughMenuHandler handler, String pn)
	{
		ProductMaint pm = null;

		// A given product number, or a view-only order, needs a positive number; only an empty
		// number on an editable order opens a blank maintenance screen. Other cases beep.
		if (!(pn == null || pn.equals("")) || (order.isViewOnly()))
		{
			if (Tools.uniInt(pn) > 0)
				pm = new ProductMaint(pn);
		}
		else
			pm = new ProductMaint();

		if (pm == null)
			Toolkit.getDefaultToolkit().beep();
		else
		{
			if (handler != null)
				pm.setPassThroughMenuHandler(handler);
			EclipseWindowController.createWindow(parent, pm);
		}
	}

	/**
	 * This routine handles the call to Eclipse Commerce with the proper
	 * specialized maintenance class and product number.
	 *
	 */
	public void doEcommerceMaint(String pn)
	{
		Container cont = null;

		if ((!pn.equals("C")) && (!pn.equals("S")) && (!pn.equals("")))
		{
			String branch = order.getField(Ledger.STOCK_BRANCH);
			cont = new EclipseCommerceMaint(pn, branch);
		}

		if (cont != null)
			EclipseWindowController.createWindow(parent, cont);
	}

	/**
	 * This routine handles the call to EntityPNMaint with the proper
	 * specialized maintenance class and customer or vendor part# reference.
	 */
	public void doShowEntityPartNumber(String entMode)
	{
		String cn = selectEntity();

		if(!cn.equals(""))
		{
			EclipseWindowController.createWindow(parent, new EntityPNMaint(cn, entMode));
		}
	}

	/**
	 * This routine handles the call for the product price line
	 * maintenance for an order line item.
	 */
	public void doPriceLineMaint(String pn)
	{
		Container comp = null;

		if ((pn != null) && (!pn.equals("C")) && (!pn.equals("S")) && (!pn.equals("")))
		{
			// Value 9 of the product record holds the price line, and value 12 holds the buy line
			// below.
			String priceLine = Tools.readRecord("PRODUCT", pn, 9).toString();
			comp = new PriceLineMaintenance(priceLine, false);
		}

		if (comp != null)
			EclipseWindowController.createWindow(parent, comp);
	}

	/**
	 * This routine handles the call for the product buy line
	 * maintenance for an order line item.
	 */
	public void doBuyLineMaint(String pn)
	{
		Container comp = null;

		if ((pn != null) && (!pn.equals("C")) && (!pn.equals("S")) && (!pn.equals("")))
		{
			String branch = order.getField(Ledger.STOCK_BRANCH);
			String buyLine = Tools.readRecord("PRODUCT", pn, 12).toString();
			comp = new BuyLineMaint(buyLine, branch, true);
		}

		if (comp != null)
			EclipseWindowController.createWindow(parent, comp);
	}

	/**
	 * This routine is used to issue the A/R inquiry option. Whether this
	 * menu item is enabled depends on the mode of the ledger and the
	 * security level of the current user.
	 */
	public void doShowArInquiry()
	{
		String cn = selectEntity();

		if(!cn.equals(""))
			EclipseWindowController.createWindow(parent, new ARInquiry(cn));
	}

	/**
	 * This routine is used to issue the A/R Ledger option. Whether this
	 * menu item is enabled depends on the mode of the ledger and the
	 * security level of the current user.
	 */
	public void doShowArLedger()
	{
		ARLedger arLed = new ARLedger(order.getField(Ledger.PRODUCT_ENTITY));

		EclipseWindowController.createWindow(parent, arLed);
	}

	/**
	 * This routine handles the call to Customer Inventory History
	 * for an order line item using the selected entity.
	 */
	public void doCustomerInventoryHistory()
	{
		String cn = selectEntity();
		if(!cn.equals(""))
		{
			Container p = new CusInventoryHistLedger(cn, order.getField(Ledger.STOCK_BRANCH));
			EclipseWindowController.createWindow(parent, p);
		}
	}

	/**
	 * Performs an A/P Inquiry. The mode of the ledger and the system
	 * security level of the current user determines whether this is
	 * enabled.
	 */
	public void doAPInquiry()
	{
		String cn = selectEntity();
		Container p = null;

		if(cn.equals(""))
			p = null;
		else
			p = new APInquiry(cn);

		if(p != null)
			EclipseWindowController.createWindow(parent, p);
	}

	/**
	 * Performs an A/P Ledger. The mode of the ledger and the ledger
	 * security level of the user determines whether this is enabled.
	 */
	public void doAPLedger()
	{
		Container c = new APLedger(order.getField(Ledger.PRODUCT_ENTITY));
		EclipseWindowController.createWindow(parent, c);
	}

	/**
	 * This routine is used to show all of the Customer (or Vendor) Notes for
	 * the current ledger's entity
	 */
	public void doShowCustomerNotes()
	{
		String noteType = "C";
		if (mode.equals("P"))
			noteType = "V";

		NotesMaintenance nm = new NotesMaintenance(noteType, order.getField(Ledger.PRODUCT_ENTITY), false);
		EclipseWindowController.createWindow(parent, nm);
	}

	/**
	 * This routine handles the call to Inventory History Ledger
	 * for an order line item
	 */
	public void doShowInventoryHistoryLedger(String cmd, String pn)
	{
		String cn = "";
		String branch = order.getField(Ledger.STOCK_BRANCH);

		// If this is a (T) Xfer order, the user needs to be authorized at the
		// Price Branch to view Inventory History for that Branch.
		if ( mode.equals("T"))
		{
			branch = order.getField(Ledger.PRICE_BRANCH);

			if ( !OrderTools.isUserAuthForXferAtBranch(branch) )
			{
				EclipseOptionPane.showErrorMessage("BranchAuth", parent, "Your user is not authorized to view the Inventory History Ledger for Branch " + branch, "Not Authorized");
				return;
			}
		}

		// Every caller except plain Inventory History restricts the ledger to a chosen entity;
		// cancelling the choice opens nothing.
		boolean limitCustomer = !cmd.equals("Inventory History");
		ContentPane comp = null;

		if ((pn != null) && (!pn.equals("")) && (!pn.equals("C")) && (!pn.equals("S")))
		{
			if (limitCustomer)
			{
				cn = selectEntity();
				if (cn.equals(""))
					return;
			}
			comp = new InventoryHistoryLedger(pn, "", branch, cn);
		}

		if (comp == null)
			showProductError();
		else
			EclipseWindowController.createWindow(parent, comp);
	}

	/**
	 * This routine handles the call on the line item inventory info
	 * portion of the body.
	 */
	public void doShowInventoryInquiry(String pn)
	{
		if ((pn != null) && (!pn.equals("C")) && (!pn.equals("S")) && (!pn.equals("")))
		{
			InventoryInquiry comp = new InventoryInquiry(pn, order.getField(Ledger.STOCK_BRANCH), false, order.getID());
			EclipseWindowController.createWindow(parent, comp);
		}
		else
			showProductError();
	}

	/**
	 * This routine handles the call on the line item future info
	 * portion of the body.
	 */
	public void doShowProductFutureLedger(String pn)
	{
		ContentPane comp = null;
		String branch = order.getField(Ledger.STOCK_BRANCH);
		// For a Xfer, use the Price Branch and require authorization at it.
		if ( mode.equals("T"))
		{
			branch = order.getField(Ledger.PRICE_BRANCH);

			if ( !OrderTools.isUserAuthForXferAtBranch(branch) )
			{
				EclipseOptionPane.showErrorMessage("FutureBranchAuth", parent, "Your user is not authorized to view the Future History Ledger for Branch " + branch, "Not Authorized");
				return;
			}
		}
		if ((pn != null) && (!pn.equals("C")) && (!pn.equals("S")) && (!pn.equals("")))
			comp = new ProductFutureLedger(pn, branch);

		if (comp == null)
			showProductError();
		else
			EclipseWindowController.createWindow(parent, comp);
	}

	/**
	 * This routine performs the logic required to show the order level activity
	 * log, for the current ledger's order.
	 */
	public void doOrderActivityLog()
	{
		Container p = new EntityLog("O", order.getID());
		EclipseWindowController.createWindow(parent, p);
	}

	public String getEntityType(String mode)
	{
		if (mode.equals("P"))
			return "Vendor";
		else if(mode.equals("T"))
			return "Branch";
		else
			return "Customer";
	}

	/**
	 * Performs the actions needed to pop up the entity level activity log for the
	 * entity for the current order.
	 *
	 * The entity is chosen through selectEntity().
	 */
	public void doCustomerActivityLog()
	{
		ContentPane p = null;
		String cn = selectEntity();

		if(cn.equals(""))
			p = null;
		else
			p = new EntityLog("C", cn);

		if(p != null)
			EclipseWindowController.createWindow(parent, p);
	}

	public void doEntityActivityLog()
	{
		String cn;
		Container p;

		cn = selectEntity();

		if(cn.equals(""))
			p = null;
		else
			p = new CallTrackingEntry(TrackingLog.createNew(cn));

		// createWindow is called even when p is null after the user cancels.
		EclipseWindowController.createWindow(parent, p);
	}

	/**
	 * This routine is used to process the Matrix Pricing functions.
	 * It first loads the Selection Program Matrix parameters, and
	 * selects the best matrix - and then uses the Matrix Maint class
	 * to show that matrix.
	 */
	public void doMatrixPricing(String pn, String ldid)
	{
		String matrixCC = "";
		String matrixPP = "";
		String effective = "";
		String matrixType = "";
		String withBranch = "";
		String multi = "";
		String spa_msg = "";
		Matrix.CoreStatusDisplay core_status = Matrix.CoreStatusDisplay.DEFAULT;

		if((pn == null) || (pn.equals("C")) || (pn.equals("S")) || (pn.equals("")))
			showProductError();
		else
		{
			// P ledgers take their buy matrix parameters from a separate subroutine and never
			// reach the sell matrix logic below.
			if (order.getMode().equals("P"))
			{
				EDynArray data = new EDynArray();
				OESubroutine pSub = new OESubroutine(order, "POE.SEL.MATRIX.PARAMS", 3);
				pSub.setParentPane(parent);
				try
				{
					// get data
					pSub.setArg(0, ldid);
					pSub.setArg(1, "" + order.getGen());
					pSub.call();
					data = new EDynArray(pSub.getArg(2));

					// need to unwrap stuff
					withBranch = data.toString(2);
					matrixCC = data.toString(3);
					matrixPP = data.toString(4);
					effective = data.toString(5);
					multi = data.toString(6);
					matrixType = "B";
				}
				catch (Exception ex)
				{
					String className = getClass().getName();
					String msg = "Error encountered in POE.SEL.MATRIX.PARAMS loading matrix paramaters.";
					String addlInfo = ErrorLogDialog.showDialog(parent, msg, className, ex);
					LOGGER.error(msg, ex, addlInfo);
					return;
				}

				// matrixType is set to "B" on every successful call above, so this branch always
				// opens the buy matrix when no exception occurred.
				if (matrixType.equals("B"))
				{
					String mxId = withBranch + "~" + matrixCC + "~" + matrixPP + "~" + effective;
					if (!multi.equals(""))
						mxId = mxId + "." + multi;
					EclipseWindowController.createWindow(parent, new BuyMatrixMaintenance(mxId, true));
				}
				return;
			}

			LedgerDetail ledDet = LedgerDetail.readLedgerDetail(order.getID(), ldid);
			EDynArray ld = new EDynArray(ledDet.getValue());


			// Each pass rebuilds the matrix choice from the line record; a "continue" below comes
			// back here only when the user had more than one matrix to pick from, so a
			// single-choice line always ends in a return.
			while(true)
			{
				String priceMode = "";
				String inGen = "" + order.getGen();
				String selAttb = "15";
				boolean using_stock_costing = false;
				boolean init_cost_tab = false;
				boolean multi_choice = false;

				// Determine init_cost_tab for the Sell Matrix Maintenance window
				if(ld.toString(29).equals("")) // no costing matrix
					priceMode = "Pricing Matrix";
				else
				{
					EDynArray matrixOpts = new EDynArray("Pricing Matrix");

					// Attribute 29 of the line holds the costing data per generation; value 16 of
					// the current generation marks a stock costing override, which forces the cost
					// tab open.
					if ( ld.toString(29, order.getGen(), 16).equals("**STOCK.OVRD**") ) // stock costing override
					{
						matrixOpts.set( 1, -1, "Stock Costing" );
						using_stock_costing = true;
						init_cost_tab = true;
					}
					else if(ld.toString(29, order.getGen()).equals("")) // no cost of vendor
					{
					}
					else
					{
						String xcc = ld.toString(29, order.getGen(), 5);
						String xpp = ld.toString(29, order.getGen(), 6);
						EDynArray rec = Tools.readRecord("MATRIX.DATES", xcc + "~" + xpp);
						if(rec != null) // Costing Matrix
							matrixOpts.set(1, -1, "Costing Matrix");
					}
					int dgen = 0;
					int tgen = 0;

					// For a completed order the direct generation is the current one and the
					// comparison generation falls back to the current one when no direct
					// generation is set. For an open order the two are only set when the order has
					// a direct.
					if(order.getField(Ledger.ORDER_STATUS).equals("Y")) // Completed order
					{
						dgen = order.getGen();
						tgen = order.getDirectGen();
						if(tgen <= 0)
							tgen = order.getGen();
					}
					else
					{
						if (order.hasDirect())
						{
							dgen = order.getDirectGen();
							tgen = order.getGen();
						}
					}

					// dgen stays 0 when there is no direct generation, which skips the vendor
					// costing option entirely.
					if(dgen > 0)
					{
						// Equal costing data in both generations adds nothing, and an empty direct
						// generation means there is no vendor cost, so only a differing, non-empty
						// one with a matrix dates record offers "Vendor Costing Matrix".
						if(ld.toString(29, dgen).equals(ld.toString(29, tgen))) // same generation for vendor cost
						{
						}
						else if(ld.toString(29, dgen).equals("")) // no vendor cost
							;
						else
						{
							String xcc = ld.toString(29, dgen, 5);
							String xpp = ld.toString(29, dgen, 6);
							EDynArray rec = Tools.readRecord("MATRIX.DATES", xcc + "~" + xpp);
							if(rec != null) // vendor costing matrix
								matrixOpts.set(1, -1, "Vendor Costing Matrix");
						}
					}
					// matrixOpts always starts with "Pricing Matrix", so a count other than 1
					// means at least one costing option was added and the user must choose.
					// Cancelling the chooser leaves without opening anything.
					if(matrixOpts.dcount(1) != 1)
					{
						multi_choice = true;
						EDynArray hdgData = new EDynArray("\u00fe20");
						MenuTableDialog mt = new MenuTableDialog(parent, "Select Matrix", hdgData, matrixOpts, matrixOpts);
						mt.showDialog();
						priceMode = mt.getSelectedID();
						if(priceMode == null || priceMode.equals(""))
							return;
					}
					else
						priceMode = matrixOpts.toString(1, 1);
					// Both costing choices read attribute 29 instead of the default 15; the vendor
					// choice also switches the generation sent to the subroutine to the direct
					// generation.
					if(priceMode.equals("Costing Matrix"))
					{
						selAttb = "29";
						init_cost_tab = true;
					}
					else if(priceMode.equals("Vendor Costing Matrix"))
					{
						selAttb = "29";
						inGen = "" + dgen;
					}
				}

				// OK - Computations above are finished - now to run the OE.SEL.VIEW.MATRIX
				try
				{
					// get data
					OESubroutine subr = new OESubroutine(order.getID(), "JAVA.OE.SEL.VIEW.MATRIX", 15);
					subr.setParentPane(parent);
					subr.setArg(0, order.getID());
					subr.setArg(1, "" + inGen);
					subr.setArg(2, ldid);
					subr.setArg(3, order.getMode());
					subr.setArg(4, priceMode);
					subr.setArg(5, selAttb);

					subr.call();
					// need to unwrap stuff
					matrixCC = subr.getArg(6);
					matrixPP = subr.getArg(7);
					effective = subr.getArg(8);
					matrixType = subr.getArg(9);
					withBranch = subr.getArg(10);
					multi = subr.getArg(13);
					spa_msg = subr.getArg(14);

					// Core status is mapped only for sell matrices and only when the data level is
					// above SILVER; otherwise it stays DEFAULT.
					if (matrixType.equalsIgnoreCase("S")) {
						if ( sprcDataLevel.compareTo( SprcDataLevel.SILVER ) > 0 ) {
							// map the returned core status for the sell matrix
							if (spa_msg.equals("CORE A"))
								core_status = Matrix.CoreStatusDisplay.CORE_A;
							else if (spa_msg.equals("CORE B"))
								core_status = Matrix.CoreStatusDisplay.CORE_B;
							else if (spa_msg.equals("NON CORE C"))
								core_status = Matrix.CoreStatusDisplay.NONCORE_C;
							else if (spa_msg.equals("NON CORE D"))
								core_status = Matrix.CoreStatusDisplay.NONCORE_D;
						}
					}

					// When argument 12 is true no matrix is opened. For the default pricing
					// attribute with a message, the user may go to strategic pricing; otherwise an
					// error is shown and the loop retries only if there was a choice.
					if(Tools.uniBoolean(subr.getArg(12))) // returned error/spa message
					{
						EDynArray spaMsg = new EDynArray(subr.getArg(14));

						// The launch question is offered only for the pricing attribute 15, never
						// for the costing attribute 29.
						if ( selAttb.equals("15") && !spaMsg.equals("") )
						{
							String[] options = {"Yes", "No"};
							char[] mnemonics = {'Y', 'N'};
							String userPrompt = "The following Default Strategic Pricing information was used for this product:" +
									"\n\n" + "Customer Category: " + spaMsg.get(1) + "\n" +
									"Customer Size: " + spaMsg.get(2) + "\n" +
									"Pricing Value: " + spaMsg.get(3) + "\n" +
									"Visibility: " + spaMsg.get(4) + "\n" +
									"\n Launch Strategic Pricing Maintenance?";

							int ans = EclipseOptionPane.showOptionDialog("spaLaunchQuestion", parent,
									userPrompt, "Strategic Pricing",
									EclipseOptionPane.QUESTION_MESSAGE, options, mnemonics, 0);
							// Answer 0 is the first option, "Yes". Without the edit key the user
							// is asked for an authorizing user; an empty result means refusal.
							if(ans == 0)
							{
								boolean isAuthorized = Authorization.checkKey("SPRC.SOE.MAIN.EDIT");
								if ( !isAuthorized ) {
									String prompt = "You need authorization to View Strategic Pricing";
									String auth_user = OEAuthorization.getAuthorization( parent, prompt, "SPRC.SOE.MAIN.EDIT", 0 );
									if ( auth_user.isEmpty() )
										EclipseOptionPane.showErrorMessage( "Not Authorized", parent, "You are not authorized to view this screen!" );
									else
										isAuthorized = true;
								}
								if ( isAuthorized )
									EclipseWindowController.showDialog(parent, new SprcMaintenance( 9, null, null ), true );
							}
							return;
						}
						else if(using_stock_costing)
						{
							EclipseOptionPane.showErrorMessage("UsingStockCostingForProduct", parent, "Stock Costing in use for this product.");
							if(multi_choice)
								continue; // go back up to the top of the while loop, and select a pricing mode again
							else
								return;
						}
						else
						{
							EclipseOptionPane.showErrorMessage("NoMatrixForProduct", parent, "No matrix in use for this product.");
							if(multi_choice) // go back up to the top of the while loop, and select a pricing mode again
								continue;
							else
								return;
						}
					}

					// The matrix id is branch~class~line~effective, with ".multi" appended only
					// when a multi value came back, for example "1~A~B~20.2". The same shape is
					// built for the P ledger path above.
					String mxId = withBranch + "~" + matrixCC + "~" + matrixPP + "~" + effective;
					if (!multi.equals(""))
						mxId = mxId + "." + multi;

					// Determine if we want to launch Sell Matrix in Edit or View Only mode
					boolean vonly = true; //The default mode is View only

					// A missing control record is treated as an empty one, so the matrix opens
					// view only unless the record reads true.
					EDynArray tst = Tools.readControlRecord("SOE.SELL.MATRIX.EDIT");
					if ( tst == null )
						tst = new EDynArray();

					if ( tst.toBoolean() )
					  vonly = false; // If this record has a yes then we can edit the matrix

					PriceMatrixMaintenance mm;
					if (matrixType.equalsIgnoreCase("B"))
						mm = new BuyMatrixMaintenance(mxId, vonly);
					else
					{
						// Opening on the cost tab needs SMATRIX.MAINT level 2 or more; lower
						// levels are stopped before the window is built.
						if(init_cost_tab)
						{
							int matrixMaintLevel = Authorization.getLevel("SMATRIX.MAINT");
							if (matrixMaintLevel < 2)  // 2 indicates the normal or full security levels
							{
								EclipseOptionPane.showErrorMessage("NoAuthCostMatrix", parent, "You are not authorized to view Costing Matrix.");
								return;
							}
						}

						mm = new SellMatrixMaintenance( mxId, core_status, vonly, init_cost_tab);
					}

					EclipseWindowController.createWindow(parent, mm);
					return;
				}
				catch (SessionException ue)
				{
					String className = getClass().getName();
					String msg = "Unable to load price matrix information using SOE.SELL.MATRIX.EDIT.";
					String addlInfo = ErrorLogDialog.showDialog(parent, msg, className, ue);
					LOGGER.error(msg, ue, addlInfo);
					return;
				}
			}
		}
	}

	/**
	 * This routine handles the call on the line item price
	 */
	public void doShowProductPricing(String pn)
	{
		ContentPane p = null;

		String branch = order.getField(Ledger.PRICE_BRANCH);

		// If this is a (T) Xfer order, the user needs to be authorized at the
		// Price Branch to view the Product Price for that Branch.
		if ( mode.equals("T"))
		{
			if ( !OrderTools.isUserAuthForXferAtBranch(branch) )
			{
				EclipseOptionPane.showErrorMessage("ProductPriceAuth", parent, "Your user is not authorized to view the Product Price for Branch " + branch, "Not Authorized");
				return;
			}
		}

		if ((pn != null) && (!pn.equals("")) && (!pn.equals("C")) && (!pn.equals("S")))
			p = new ProductPricing(order, pn, "");
		else
			p = null;

		if(p == null)
			showProductError();
		else
			EclipseWindowController.createWindow(parent, p);
	}

	/*
	 * This routine handles the call on the line item audit
	 * portion of the body.
	 */
	public void doShowPricingAudit(String ldid)
	{
		String oid = order.getID();
		int gen = order.getGen();

		// Argument 3 returns the report document id; an empty id means the audit produced nothing.
		EclipseSubroutine sbr = new EclipseSubroutine("AUDIT.LINE.ITEM", 5);
		sbr.setArg(0, oid);
		sbr.setArg(1, gen);
		sbr.setArg(2, ldid);
		sbr.setArg(4, '1');

		try {
			sbr.call();
			String docID = sbr.getArg(3).toString();
			if(!docID.equals(""))
			{
				ReportViewer viewer = new ReportViewer(docID, true);
				EclipseWindowController.createWindow(parent, viewer);
			}
			else
				EclipseOptionPane.showErrorMessage("e6", parent, "Nothing returned by Audit program");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the warehouse in-process queue for the order.
	 */
	public void doInprocessQueue()
	{
		EclipseWindowController.createWindow(parent, new WarehouseInProcessQueue(order));
	}

	/**
	 * Opens the rental agreement entry for the order's rental id, if it has one.
	 */
	public void doRental()
	{
		String rentalId = order.getField(Ledger.LEDGER_RENTAL_ID);
		Container cont=null;
		if(!rentalId.equals(""))
			cont=new EtermProgram("RENTAL.OE.COMMON",rentalId);

		if (cont != null)
			EclipseWindowController.createWindow(parent, cont);
	}

	/**
	 * This routine handles the call for the product related items
	 * portion of the body when a line item is selected.
	 */
	public void doShowRelatedItems(String ldid)
	{
		if(OrderTools.updateRelatedItems(parent, order, ldid))
		{
			if(orderBody != null)
				orderBody.redisplayAllLineItems(true);
		}
	}

	/**
	 * This routine handles the call for the product location maintenance
	 * portion of the body when a line item is selected.
	 */
	public void doShowProductLocationMaint(String pn)
	{
		ContentPane comp = null;

		if ((pn != null) && (!pn.equals("C")) && (!pn.equals("S")) && (!pn.equals("")))
		{
			// If this is a transfer, then we want to prompt to deal with branch
		    // Authorization. I'll keep this simple by allowing the user
			// to go to only one branch.
			if ( mode.equals("T") )
			{
				// The user is limited to one branch per request: generation 1 is the shipping
				// branch and any other generation is the receiving branch.
				int branch_auth = 0; // 1 = shipping, 2 = receiving, 3 = both
				String ship_branch = order.getField(Ledger.STOCK_BRANCH, 1).toString();
				String receiv_branch = order.getField(Ledger.STOCK_BRANCH, 2).toString();
				String cur_branch = "";
				String no_cur_branch_type = "";
				int cur_gen = order.getGen();
				// Generation 1 of a transfer is the shipping side, any other the receiving side.
				if ( cur_gen == 1 ) {
					cur_branch = ship_branch;
					no_cur_branch_type = "Receiving";
				}
				else {
					cur_branch = receiv_branch;
					no_cur_branch_type = "Shipping";
				}
				EDynArray auth_branches = UserInformation.getField(Initials.AUTH_BRANCHES);
				if ( auth_branches.locate( ship_branch, 1, 1 ) > 0 )	{
					branch_auth = 1;
					if ( auth_branches.locate( receiv_branch, 1, 1 ) > 0 )
						branch_auth = 3;
				}
				else if ( auth_branches.locate( receiv_branch, 1, 1 ) > 0 )
					branch_auth = 2;

				// branch_auth is 1 for shipping only, 2 for receiving only and 3 for both; 1 and 2
				// line up with generations 1 and 2, so the prompt appears only when the user lacks
				// the branch of the current generation.
				switch (branch_auth) {
					case 0:
						EclipseOptionPane.showAuthorizationError(parent);
						// The error was shown above.
						return;
					case 1:
					case 2:
						if ( branch_auth != cur_gen ) {
						int ans = EclipseOptionPane.showConfirmDialog("LocationBranchAuth", parent, "Not authorized for branch: '" + cur_branch + "'. View " + no_cur_branch_type + " branch?", "Not Authorized", EclipseOptionPane.YES_NO_OPTION);
						switch(ans) {
							case EclipseOptionPane.CLOSED_OPTION:
								return;
							case EclipseOptionPane.NO_OPTION:
								return;
							// 6 is the "yes" answer, which flips to the other generation; the case
							// then falls through to the default break.
							case EclipseOptionPane.YES_OPTION:
								if (cur_gen ==1)
									cur_gen = 2;
								else
									cur_gen = 1;
							default:
								break;
						}
					}
					break;
					case 3:
						String title = "Product Location Maintenance";
						String[] button_titles = {"Shipping", "Receiving"};
						char[] mnemonics = {'S', 'R'};

						int which_location = EclipseOptionPane.showOptionDialog("chooseGenQuestion", null,
																				"Which location do you want to view?", title,
																				 EclipseOptionPane.QUESTION_MESSAGE, button_titles, mnemonics, 0);
						// The first button is "Shipping", generation 1; any other answer,
						// including closing the dialog, picks generation 2. The case falls through
						// into the default break.
						if (which_location ==0)
							cur_gen = 1;
						else
							cur_gen = 2;
					default:
						break;
				}

				// cur_gen may have been changed above, so the stock branch is read from the
				// generation the user ended up with.
				comp = new ProductLocationMaintenance(new Product(pn), order.getField(Ledger.STOCK_BRANCH, cur_gen));
				}
			else
				comp = new ProductLocationMaintenance(new Product(pn), order.getField(Ledger.STOCK_BRANCH));
		}

		if (comp == null)
			showProductError();
		else
			EclipseWindowController.createWindow(parent, comp);
	}

	/**
	 * This routine handles the call for the catalog page maintenance portion
	 * of the body when a line item is selected.
	 */
	public void doCatalogPageMaint(String pn)
	{
		Container cont = null;

		if ((pn != null) && (!pn.equals("C")) && (!pn.equals("S")) && (!pn.equals("")))
		{
			cont = new CatalogPageMaint(pn);
		}

		if (cont != null)
			EclipseWindowController.createWindow(parent, cont);
	}


	/**
	 * UTILITY: This routine displays the ValidProductWarn message when no valid
	 * product number exists on the line item.
	 */
	public void showProductError()
	{
		EclipseOptionPane.showErrorMessage("ValidProductWarn", parent,
				"A valid product must be selected first.");
	}

	/**
	 * Pop up product cross-reference window for the given product number.
	 */
	public void doProductCrossReferences( String pn )
	{
		ProductCrossReferenceViewer viewer = new ProductCrossReferenceViewer( parent, pn );
		viewer.viewProductCrossReference();
	}

	/**
	 * This routine launches the PDW viewer matching the enabled add on.
	 * Depending on which add on is on, we load either the ePDW Data Viewer
	 * or the PDW Data Viewer.
	 *
	 * @param pn - Eclipse Product Number
	 *
	 */
	public void doPDWDataViewer( String pn ) {

		// Is this product synchronized with PDW
		EDynArray pdwId = Tools.readRecord("PRODUCT", pn, 11);
		// A product synced with PDW has a non-empty value 11; add-on 94 is preferred over 25, and
		// with neither nothing opens.
		if(pdwId != null  && !Tools.uniString(pdwId.get(1, 1)).isEmpty())
		{
			// Which Add On is on currently?
			Container e_pdw = null;
			if(AddOnProducts.isAddOnEnabled(94))
				e_pdw = new PDWDataViewer( pn, false );
			else if(AddOnProducts.isAddOnEnabled(25))
				e_pdw = new com.obnedor.maintenance.pdw.PDWDataViewer( pn, false );
			else
				return;

			EclipseWindowController.createWindow(parent, e_pdw );
		}
		else
		{
			EclipseOptionPane.showErrorMessage("ProductSychWarn", parent, "Selected Product is not in Sync with PDW.");
		}
	}


	/**
	 * This routine launches the suggested P/O audit processing routine and
	 * handles any error returned by the processing.
	 *
	 */
	public void doSuggestedPOAudit(String pn, String ldid) {
		// The audit id is the order id and line id joined by a dot.
		String auditID = order.getID() + "." + ldid;

		SPOAuditRunnable r = new SPOAuditRunnable(parent, auditID, false, pn);
		EclipseOptionPane.showProcessingDialog("suggestedPOAudit", parent, "Retreiving Audit ... Please wait.", "Audit", r);
		String errMsg = r.getError();
		if(!errMsg.equals("")) {
			EclipseOptionPane.showErrorMessage("NoAuditRecord", parent, errMsg);
		}
	}

	/**
	 * Performs a Carton Inquiry for the given product on the current order.
	 */
	public void doCartonInquiry( String pn )
	{
		ContentPane p = null;

		if ( isInteger(pn, false) )
		{
		  String orderID = order.getID();
		  String gid     = order.getField( Ledger.GEN_ID );
		  String invn    = Integer.toString(order.getGen());
		  String branch  = order.getField( Ledger.PRICE_BRANCH );

		  p = new OrderCartonInquiry( orderID, gid, pn, invn, branch );
			EclipseWindowController.createWindow(parent, p);
		}
	}

	protected String selectEntity()
	{
	  String stCn = order.getField(Ledger.PRODUCT_ENTITY);
	  String btCn = order.getField(Ledger.DOLLAR_ENTITY);
	  String cn = btCn;

	  // If both entities are the same then just return now
	  if(btCn.equals(stCn))
		return(cn);

	  String userPrompt = "";
	  String authTypes = "";
	  String dfltPrompt = "";
	  // Any mode other than P, S or T prompts with empty text and choices.
	  if(mode.equals("P"))
	  {
		userPrompt = "Use the pay-to or ship-from customer?";
		authTypes = ",Pay-to,Ship-from";
		dfltPrompt = "Pay-to";
	  }
	  else if(mode.equals("S"))
	  {
		userPrompt = "Use the bill-to or ship-to customer?";
		authTypes = ",Bill-to,Ship-to";
		dfltPrompt = "Bill-to";
	  }
	  else if(mode.equals("T"))
	  {
		userPrompt = "Use the From or To Branch?";
		authTypes = ",From-Branch,To-Branch";
		dfltPrompt = "From-Branch";
	  }
	  DataValidation valid = new DataValidation(authTypes);
	  InputField prompt = new InputField("Auth_type", valid, 11, false );

	  prompt.setPreferredWidth(9);
	  prompt.setValue(dfltPrompt);

	  EDynArray custType = EclipseOptionPane.showInputDialog("SelectEntity", parent,
															 userPrompt, prompt, "Entity Type");
	  if(custType.toString().equals(""))
		return("");

	  // Only the first two letters decide: "SH" (Ship-to, Ship-from) and "TO" (To-Branch) pick the
	  // product entity; all other answers keep the dollar entity.
	  String val = custType.toString(1, 1, 1).substring(0, 2).toUpperCase();
	  if((val.equals("SH")) || val.equals("TO"))
		cn = stCn;

	  return(cn);
	}


	private boolean isInteger(String input, boolean blank_ok) {
		// Empty input is accepted only when blank_ok is set; values outside int range, such as
		// "99999999999", fail.
		if (blank_ok && input.equals(""))
			return true;
		try
		{
			Integer.parseInt( input );
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * This routine will find the JobMgmt product number if there is one for the current
	 * product line.
	 *
	 * @return The product number, if found, otherwise an empty string.
	 */
	private String getJMProductNumber()
	{
		String pn = "";

		// A JobMgmt product number is looked up only when the order has a direct generation, using
		// the ship-from vendor of that generation.
		int dgen = order.getDirectGen();
		if (dgen > 0)
		{
			String vendorId = order.getAllGensEField(Ledger.SHIP_FROM_ENTITY).get(1, dgen).toString();

				EclipseSubroutine sbr = new EclipseSubroutine("JOBMGMT.GET.PN", 2);
				try
				{
					// The vendor id goes in the second argument and the product number comes back
					// in the first; a failed call is printed and leaves pn empty.
					sbr.setArg(1, vendorId);
					sbr.call();
					pn = sbr.getArg(0);
				}
				catch (SessionException ex)
				{
					ex.printStackTrace();
				}
		}

		return pn;
	}
}
