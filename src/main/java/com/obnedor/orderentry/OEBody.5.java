package com.obnedor.orderentry;
import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.Currency;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.relationship.ModelConfiguratorProduct;
import com.obnedor.orderentry.ar.ProgressBilling;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;

/**
 * Body panel of order entry which displays the line items on the screen.
 * 
 * @see OETabPanel
 */
public class OEBody extends OETabPanel implements ListSelectionListener,
		EditabilityVerifier, CellChangeNotifier, ActionListener, TableInputChangeListener,
		TableRowListener, EclipseMinimizeListener {

	private static final String CLASS_NAME = OEBody.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private OrderEntry order_entry; // Reference to container object

	private OrderViewManager view_manager;
	private ButtonGroup button_group = new ButtonGroup();

	private EMenuItem save_sort_menu;
	private EMenuItem restore_sort_menu;
	private EMenuItem quick_price_menu;
	private EMenuItem shp_br_menu_item;
	private EMenuItem directs_menu_item;
	private EMenuItem ship_dates_menu_item;
	private EMenuItem source_menu_item;
	private EMenuItem dts_menu_item;
	private EMenuItem nonstock_menu_item;
	private EMenuItem subtotal_menu_item;
	private EMenuItem pricing_menu_item;
	private EMenuItem merge_menu_item;
	private EMenuItem consolidate_menu_item;
	private ECheckBoxMenuItem auto_schedule_menu;
	private ECheckBoxMenuItem auto_sourcing_menu;
	private ECheckBoxMenuItem generationHighLightMenu;
	private ECheckBoxMenuItem rowSelectionHighlightMenu;
	private ECheckBoxMenuItem showGenInfo;

	private EMenu edit_menu;
	private EMenu copy_order;
	private EMenu lineitem_menu;
	private EMenu currency_menu;
	private EMenu change_mode;
	private EMenu imageSize;
	private boolean show_prd_image = false;

	private ERadioButtonMenuItem exp_menu_item = new ERadioButtonMenuItem("Expanded View of Line Items");
	private ERadioButtonMenuItem syn_menu_item = new ERadioButtonMenuItem("Synopsis View of Line Items");
	private ERadioButtonMenuItem show_img_menu_item = new ERadioButtonMenuItem("Show Product Image on Line Items");
	private ERadioButtonMenuItem hide_img_menu_item = new ERadioButtonMenuItem("Hide Product Image on Line Items");

	private ECheckBoxMenuItem showProductHistory;

	private boolean virtual_supplier_ok = false;
	
	private OrderEntryMenuHandler orderEntryMenus;
	
	private OEInfoBodyPanel infoPanel;

	/**
	 * Method to return the menu list for the Order Entry body panel.
	 * 
	 * @return EMenu[] the array of menus.
	 */
	@Override
	public Component[] getExternalMenus() {
		// Each call builds a fresh menu handler and fresh menus for the order's initial mode, so
		// the menus always match that mode rather than the current one.
		String init_mode = order_entry.getInitialMode();
		orderEntryMenus = new OrderEntryMenuHandler(order_entry, this, this, init_mode);
		orderEntryMenus.orderLoaded(order_entry.getLedgerGen());
		// Eight slots, in the order View, Search & Select, Edit Order, Line Item, maintenance,
		// inquiry, currency, Options; every slot is filled before return.
		EMenu[] menus = new EMenu[8];

		// An empty or null remote customer marks an ordinary user; a remote customer session gets
		// no Credit/Rebill, mode change, copy, import or Quick Price entries.
		String remoteCustomerID = UserInformation
				.getField(Initials.REMOTE_CUSTOMER).toString();

		// Mode changing menu must contain at least a bid item
		change_mode = new EMenu("Change Order Mode", 'M', order_entry,
				order_entry);
		// Bid is added in every mode, so the mode menu is never empty.
		JMenuItem item = change_mode.addItem("Bid", KeyEvent.VK_B, 0, this);
		order_entry.addViewOnlyComponent(item);
		if (init_mode.equals("S")) {
			directs_menu_item = change_mode.addItem("Direct Shipment from Vendor",	KeyEvent.VK_D, 0, this);

			// Without the direct edit key the item stays visible but disabled; only when allowed
			// is it registered as a view-only component.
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

		// Both sort items start disabled until the table has been sorted.
		save_sort_menu.setEnabled(false);
		restore_sort_menu.setEnabled(false);

		menus[0] = new EMenu("View", 'W', order_entry, order_entry);
		menus[0].add(view_manager.getExternalMenu());
		menus[0].addItem("Resort Line Items", KeyEvent.VK_L, 0, this, true, true);
		menus[0].add(sort_table);
		menus[0].addSeparator();

		// A new group is made on each build so the view radio items are not left in a group from
		// an earlier call.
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
		
		if (AddOnProducts.isAddOnEnabled(118)) {
			menus[1].addSeparator();
			menus[1].addItem("Search in Kyklo", KeyEvent.VK_K, 0, this);
		}
		
		edit_menu = new EMenu("Edit Order", 'O', order_entry, order_entry);
		pricing_menu_item = edit_menu.addItem("Pricing", KeyEvent.VK_P,KeyEvent.VK_P, this);

		shp_br_menu_item = new EMenuItem("Ship Branch", KeyEvent.VK_B);
		shp_br_menu_item.addActionListener(this);
		order_entry.addViewOnlyComponent(shp_br_menu_item);
		// Ship Branch starts disabled; it is still added to the menu for modes other than "T".
		shp_br_menu_item.setEnabled(false);

		// Transfers ("T") get no ship dates, ship branch, Credit/Rebill or mode change entries.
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
				// The Small Project Jobs item is enabled if any one of the three COGS keys is
				// held; otherwise it is shown disabled.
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
		// Once the check box exists, its current state wins over the authorization level, so
		// rebuilding the menus keeps what the user toggled instead of resetting it.
		if (auto_schedule_menu != null) {
			autoScheduleSelected = auto_schedule_menu.isSelected();
		} else {
			// The key is built from the mode letter, so mode "S" reads "SOE.SCHEDULE", "P" reads
			// "POE.SCHEDULE" and "T" reads "TOE.SCHEDULE".
			int sched_active = Authorization.getLevel(init_mode + "OE.SCHEDULE");
			// A level of 99 is treated the same as 0, so only levels 1 to 98 turn auto scheduling
			// on by default; for example "SOE.SCHEDULE" at 99 leaves the box unchecked.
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
				// As with scheduling, a sourcing level of 99 counts as off.
				if (source_active == 99) 
					source_active = 0;
				autoSourcedSelected = (source_active > 0);
			}
			// Auto sourcing and auto scheduling are exclusive on sales orders: when sourcing
			// starts selected, scheduling starts cleared even if its own level would select it.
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
		// Modifier 2 is the Ctrl mask, so the accelerator is Ctrl+K.
		quick_price_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, 2));
		// The superuser override is bypassed here, so a superuser with this key set also has Quick
		// Price disabled.
		if (Authorization.checkKeyWithoutSuperuser("SOE.DISABLE.QUICK.PRICE"))
			quick_price_menu.setEnabled(false);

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


		// The currency menu field must be built before it is placed in slot 6.
		buildCurrencyMenu();

		menus[4] = orderEntryMenus.buildMaintenanceMenu();
		menus[5] = orderEntryMenus.buildInquiryMenu();

		menus[6] = currency_menu;
    
		// The three Options check boxes must already exist when this runs.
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
		CurrencyExchange currency_exchange = new CurrencyExchange(order_entry, order_entry.getLedger());
		EclipseWindowController.showDialog(order_entry, currency_exchange, true);

		// The line items are only redrawn when the dialog reports that it changed something.
		if (currency_exchange.isUpdated()) {
			redisplayAllLineItems(true);
		}
	}

	/**
	 * Call shipbranch change
	 */
	private void doShipBranchChange() {
		// When the branch change is cancelled or fails, nothing is repriced or redrawn.
		if (!OrderTools.changeShipBranch(order_entry,
					order_entry.getLedger(), order_entry)) {
			return;
		}

		// Repricing comes first so that the information panel, status bar and shipment pane show
		// the values for the new branch.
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
		
		try {
			Ledger ledger = order_entry.getLedger();
			// The subroutine takes six arguments: order ID in 0, generation in 1, a false flag in
			// 5, and the result is read back from argument 2.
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
			// Any failure is logged and treated as no progress billing set up.
			return false;
		}
	}
	

	/**
	 * Show the progress billing dialog for the order's invoice
	 */
	private void doCreditRebillProgressBilling() {
		Ledger order = order_entry.getLedger();
		String xrate = Tools.oconvMR(order.getField(Ledger.EXCHANGE_RATE), 4);
		// A blank exchange rate falls back to a rate of 1.00.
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
		// The status update flag is set before the permission check, so it stays set even when the
		// rebill is not allowed.
		order_entry.setStatusUpdateRequired(true);
		Ledger order = order_entry.getLedger();
		
		if (!OrderTools.isOEAllowed(order_entry, order)) 
				return;
		
		try {
			CreditRebillController crbc = new CreditRebillController(order, parent_content_pane);
			
			EDynArray returnValues = crbc.doCreditRebill();
			
			// A null result means the rebill was not carried out, and the order is left on its
			// current generation.
			if (returnValues == null) {
				return;
			}
			
			// Result positions: 1 holds the credit generation, 2 the debit generation, 5 whether
			// to switch to the debit.
			int credit_gen = returnValues.toInt(1);
			int debit_gen = returnValues.toInt(2);
			boolean use_debit = returnValues.toBoolean(5);
				
			// The debit generation wins when flagged; otherwise the credit generation is used only
			// if positive, and with neither the generation is left unchanged.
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
}
