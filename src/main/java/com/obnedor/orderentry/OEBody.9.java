package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.OrderEntityInput;
import com.obnedor.maintenance.product.ProductMTRInformation;
import com.obnedor.maintenance.product.relationship.ModelConfiguratorProduct;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.orderentry.purchase.CentralPOAllocation;
import com.obnedor.orderentry.sales.LastPriceVerification;
import com.obnedor.orderentry.sales.SOEHeatNumbers;
import com.obnedor.orderentry.sales.ShipDatePopup;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import javax.swing.event.ListSelectionListener;

public class OEBody extends OETabPanel
		implements ListSelectionListener, EditabilityVerifier, CellChangeNotifier, ActionListener,
		TableInputChangeListener, TableRowListener,
		EclipseMinimizeListener {

	private static final Logger LOGGER = Logger.getLogger(OEBody.CLASS_NAME);

	// Key of the table's additional data holding the line item IDs
	private static final String LDIDS_KEY;

	private OrderEntry order_entry;
	private EclipseTable table;

	/***************************************************************************
	 * View Payables
	 **************************************************************************/

	/**
	 * Method for viewing the payables assigned to the current order.
	 */
	private void viewPayables() {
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
			// Argument 2 of GET.AR.VARIANCE.DATA returns the payable IDs for this order and its
			// direct generation.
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
				// With exactly one payable the chooser is skipped and that ID is used directly.
				selectedApId = apIds.toString(1);
			}
			// select and opened
			if (!selectedApId.equals("")) {
				APEntry apEntry = new APEntry(selectedApId, true);
				EclipseWindowController.showDialog(order_entry, apEntry, true);
			}

		} catch (Exception ex) {
			// Any failure is only printed, so the user gets no message and no AP entry opens.
			ex.printStackTrace();// if error occurs done open the AP entry page
		}
	}

	private void doConsolidateOrder() {
		OEConsolidateOrder dialog = new OEConsolidateOrder(order_entry.getLedger());
		String result = EclipseWindowController.showDialog(order_entry, dialog, true);
		if (result.equals("OK"))
			redisplayAllLineItems();
	}

	/**
	 * Displays a Product MTR Information dialog for the current order.
	 */
	private void doProductMTRInformation() {
		Ledger order = order_entry.getLedger();
		ProductMTRInformation dialog = new ProductMTRInformation(order);
		EclipseWindowController.showDialog(order_entry, dialog, true);
	}

	/**
	 * Displays an SOE Heat Numbers dialog for the current order.
	 */
	private void doEnterHeatNumbers() {
		Ledger order = order_entry.getLedger();
		SOEHeatNumbers dialog = new SOEHeatNumbers(order, false);
		EclipseWindowController.showDialog(order_entry, dialog, true, true);
	}

	private void doResortLineItem() {
		if (!doResortLineItemVal())
			return;
		OEResortLineItems items = new OEResortLineItems(order_entry.getLedger(), table);
		String ret_val = EclipseWindowController.showDialog(order_entry, items, true);
		if (ret_val.equals("OK"))
			redisplayAllLineItems();
	}

	private boolean doResortLineItemVal() {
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

		// Product status 9 is refused here with the lot-item message.
		if ("9".equals(Tools.readRecord("PRODUCT", pn, Product.STATUS).toString())) {
			EclipseOptionPane.showErrorMessage("SchedulerForLots", order_entry,
					"Cannot Modify Lot Item Info on this Screen.");
			return;
		}
		String ldid = table.getAdditionalData(LDIDS_KEY, row).toString();

		OEScheduleItem dialog = new OEScheduleItem(order_entry.getLedger(), ldid, pn);
		dialog.setLedgerGen(order_entry.getLedgerGen());
		EclipseWindowController.showDialog(order_entry, dialog, true, true);
		// The schedule dialog has no result check; lines are redisplayed only when
		// verifyValidShipment passes.
		if (verifyValidShipment())
			redisplayAllLineItems();
	}

	/***************************************************************************
	 * Line Item Sourcing
	 **************************************************************************/

	private void doLineItemSourcing() {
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
		// Sourcing always redisplays, whatever the dialog returned.
		redisplayAllLineItems();
	}

	/***************************************************************************
	 * Central POAllocation
	 **************************************************************************/

	private void doCentralPOAllocation() {
		doCentralPOAllocation("", "", -1);
	}

	private void doCentralPOAllocation(String ldid, String pn, int row) {
		// A negative row means "use the table selection". The no-argument overload passes -1 and
		// blank IDs, so the product and line ID are then taken from the selection.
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

		// pn may be null from getSelectedProductID, so it is checked before equals.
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
		OEClipboard clipboard = new OEClipboard(order_entry.getLedger());
		// The paste position is one-based; with no row selected, getSelectedRow is -1, so this
		// gives 0. It is reset to 0 after the dialog so a later clipboard use does not inherit the
		// position.
		OEClipboard.lineToPaste = table.getSelectedRow() + 1;
		String result = EclipseWindowController.showDialog(order_entry, clipboard, true, true);
		OEClipboard.lineToPaste = 0;
		if (result.equals("Pasted"))
			redisplayAllLineItems();
	}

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
		// An empty order ID means the input was cancelled or left blank.
		if (merge_oid.equals(""))
			return;
		int merge_gen = order_number_input.getCurrentGen();
		LedgerGen merge_ledgen = LedgerGen.recallOrder(order_entry, merge_oid, merge_gen, true, "", null, false,
				ingoreAuthBrVal);
		// Reads the DTS flag of the source order. Merging is refused for W, H and P, which is a
		// broader set than the W/P check used for resorting.
		String dts = Tools.readRecord("LEDGER", merge_oid, 110, 1).toString();
		if (dts.equals("W") || dts.equals("H") || dts.equals("P")) {
			EclipseOptionPane.showMessageDialog("no dts", order_entry,
					"Cannot merge items from a Direct Through Stock Order");
			return;
		}

		// This checks the current order, not the source order, even though the message refers to
		// merging from one.
		if (order.isLinkedPOTransfer()) {
			EclipseOptionPane.showMessageDialog("no linked orders", order_entry,
					"Cannot merge items from a Central P/O with Transfers");
			return;
		}
		// Otherwise open a pop-up to let user pick which gen to copy from
		if (merge_ledgen.getLedger().getAllGensEField(Ledger.GEN_ID).dcount(1) > 1) {
			ShipDatePopup ship_date_popup = new ShipDatePopup(order_entry, merge_ledgen.getLedger());
			ship_date_popup.showDialog();
			// parseInt throws if the popup returns a non-numeric ID, for example after a cancel,
			// and nothing here catches it.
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
		Ledger ledger = order_entry.getLedger();

		String title = "Merge Items";
		int answer = 0;
		boolean cogs_ovrd = false;
		boolean prc_ovrd = false;
		boolean copy_cmnts = false;

		String merge_mode = merge_ledger.getMode();
		String mode = ledger.getMode();
		EDynArray sel_ldids = merge_dialog.getSelectedLineIDs();

		// Nothing is merged when no line was selected. The ldids parameter is not used; the
		// selection is read again from the dialog.
		if (sel_ldids.dcount(1) < 1)
			return false;

		// Check COGS override if they have privileges!
		if (Authorization.checkKey("COGS.EDIT")) {
			String message = "Use Original COGS?";
			answer = EclipseOptionPane.showConfirmDialog("orig_cogs", order_entry, message, title, 5, 2);
			// A return value of 6 is taken as the "yes" answer. Every other answer, including
			// cancel, counts as no.
			cogs_ovrd = (answer == 6);
		}

		// Check price override when both orders are sales or both are purchases
		boolean same_mode_pricing = (merge_mode.equals("S") || merge_mode.equals("P")) && merge_mode.equals(mode)
				&& ledger.getDefaultPriceKey() != null;

		if (same_mode_pricing) {
			String message = "Use Original Price?";
			answer = EclipseOptionPane.showConfirmDialog("orig_price", order_entry, message, title, 5, 2);
			prc_ovrd = (answer == 6);
		}

		String message = "Copy Attached Comments?";
		answer = EclipseOptionPane.showConfirmDialog("copy_comments", order_entry, message, title, 5, 2);
		copy_cmnts = (answer == 6);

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
			// Branch 1 comes from PRICE_BRANCH itself. Slot 2 is filled only for transfers, so for
			// other modes the message below names a single branch.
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
				// Walks the products from last to first so that deleting position ct never shifts
				// a position not yet visited. With 3 products and position 2 invalid, 2 is removed
				// and 1 is still read at its own index. All eight parallel arrays are deleted at
				// the same index so they stay aligned when passed to OE.ADD.LINE.ITEMS.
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
					// Each invalid product adds a line in the form "#<id> - <description>", joined
					// with the þ separator used by EDynArray.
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
			// Also walks backwards for the same reason: each delete keeps the lower positions of
			// all eight parallel arrays lined up. This runs after the override arrays may have
			// been replaced with empty arrays, so deletes on them act on an empty array.
			for (int ct = pn_ct; ct > 0; ct--) {

				String pn = products.toString(1, ct);
				String s = quantities.get(1, ct).toString();
				// The quantity is parsed as a double and truncated toward zero for the PIL check,
				// so "2.9" is checked as 2. A blank or non-numeric quantity makes the Double
				// constructor throw NumberFormatException, which is not caught here.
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
			// The copy-comments answer is passed as "1" or "0". A true return only means the call
			// completed; it does not say how many lines were added.
			subr.setArg(11, (copy_cmnts ? "1" : "0"));
			subr.call();
			return true;
		} catch (SessionException se) {
			LOGGER.error("Could not item merged items to the order", se);
			return false;
		}
	}

	private void doSubtotals() {
		Ledger order = order_entry.getLedger();
		String ldid = getSelectedLineItemID();
		if (!ldid.equals("")) {
			LedgerDetail led_det = LedgerDetail.readLedgerDetail(order.getID(), ldid);
			// An existing line is accepted only if it is a subtotal line (product ID "S"). A blank
			// line (empty ldid) skips this check.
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
		// View-only orders can open existing subtotals but cannot start one on a blank line.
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
		String ldid = getSelectedLineItemID();
		Ledger ledger = order_entry.getLedger();
		ModelConfiguratorProduct product = ModelConfiguratorProduct.decodeMCProduct(ledger.getID(), ldid);
		if (product != null) {
			if (OrderTools.updateModelConfigurator(order_entry, product, ledger, ldid, false)) {
				redisplayAllLineItems(true);
			}
		} else {
			EclipseOptionPane.showConfirmDialog("NoModelConfiguratorProductFound", order_entry,
					"No Model Configurator Product found on current line", "Order Entry", 3, 4);
		}
	}

	private void doAddComment() {
		String ldid = getSelectedLineItemID();
		Ledger order = order_entry.getLedger();

		LedgerDetail led_det = LedgerDetail.readLedgerDetail(order.getID(), ldid);
		// Comments are not added to subtotal lines. The row check comes after the read, so
		// readLedgerDetail is called even when no row is selected.
		if (led_det.getField(LedgerDetail.PRODUCT_ID).equals("S")) {
			return;
		}

		int comment_row = table.getSelectedRow();
		if (comment_row < 0)
			return;

		LineItemComments cmts = new LineItemComments(order, ldid, comment_row, true);
		EclipseWindowController.showDialog(order_entry, cmts, true, true);

		// Redisplays with the row after the commented line, which is one-based comment_row + 1.
		redisplayAllLineItems(false, comment_row + 1);
	}

	/***************************************************************************
	 * Last Price Verification
	 **************************************************************************/

	private void doShowLastPriceVerf() {
		int row = table.getSelectedRow();
		// No check for a negative row here; behaviour with nothing selected depends on
		// getIDValueAt.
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
		int row = table.getSelectedRow();
		if (row < 0)
			return;

		// The scan position is passed as the one-based row number.
		doDisplayReorderPad("/QS", "" + (row + 1));
	}

}
