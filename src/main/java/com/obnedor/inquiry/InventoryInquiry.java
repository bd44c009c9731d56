/*
 * Shows one product's stock figures per branch in a table, with a product header panel and a
 * status bar of kit, substitute and related-item flags. A product can come from the ID field, from
 * a constructor, or from a substitute or related-item list. In each case it goes through display,
 * which calls a host subroutine for the header fields, the per-branch rows and the flags, then
 * fills the panel, table and labels. The selected branch set, the branch to reselect and the
 * cost-masking flag are kept in fields that display reads on every call. Menu and popup commands
 * are routed through actionPerformed, and most of them act on the branch of the selected table
 * row.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.addon.johnstone.JohnstoneCorporateMemoEdit;
import com.obnedor.addon.johnstone.JohnstoneMembersQuantityOnHandInquiry;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StkAvailProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductActivityLog;
import com.obnedor.maintenance.product.ProductKitMaintenance;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.maintenance.product.ProductPricing;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.util.ProductCrossReferenceViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Inventory Inquiry Content Pane
 */

public class InventoryInquiry extends ContentPane implements ActionListener,
		InputChangeListener {
	private static final long serialVersionUID = 1L;
	private EclipseTable table;
	private InputField product_field;
	private BasicProductInfoPanel prodInfo;
	private ELabel id_label;
	private ELabel subs_label;
	private ELabel kit_label;
	private ELabel related_label;
	private EMenu[] menus;
	/**
	 * Text last shown in the Select Territory branch field, put back into that field the next time
	 * the dialog opens.
	 */
	private String sel_brs_disps;
	/**
	 * Branch IDs the user chose in Select Territory that passed the authorization filter; passed
	 * to the data subroutine on every display and empty until a territory is chosen.
	 */
	private EDynArray sel_brs;
	/**
	 * Branch IDs returned by the data subroutine; attached to the table as "BR.IDS" so commands
	 * can map a selected row back to its branch.
	 */
	private EDynArray disp_brs;
	private EMenuItem subs_menuitem;
	private EMenuItem related_menuitem;
	private EMenuItem pricing_menuitem;
	private EMenuItem pricing_tablemenuitem;
	/**
	 * Product to show when the frame opens; null or empty means the pane waits for input.
	 */
	private String init_pn;
	/**
	 * Branch to reselect after each display; set by a constructor and replaced with the selected
	 * row's branch whenever the product changes or Next Item runs.
	 */
	private String init_br;
	/**
	 * Value 1 of header field 1, set by display and cleared by nextItem; handed to both Johnstone
	 * screens.
	 */
	private String prodDescLine1 = "";  // Johnstone for Member Onhand Inquiry
	private DefaultViewManager viewManager;
	private TableView views[];
	/**
	 * Read once per instance; decides whether the With Cost view exists and, on Hajoca sites,
	 * whether Product Pricing is offered at all.
	 */
	private boolean costViewOk = Authorization.checkKey("COST.VIEW.INQUIRY");
	/**
	 * Cleared only when the pane is opened for an order whose writer fails the cost check; display
	 * then masks the cost field of every row.
	 */
	private boolean displayCost = true;
	/**
	 * Hajoca site flag; with costViewOk it hides Product Pricing, and it turns on the cost check
	 * in the table's isCellEditable override.
	 */
	private boolean hajoca_site = !Common.getField(48).isEmpty() && !Common.getField(48).equals("0");
	
	/**
	 * Set from common field 70 in the constructor; enables the Johnstone menu, the catalog/DC
	 * panel and the corporate memo label.
	 */
	private boolean js_site;
	private TextAreaInput js_catdc_field; // Johnstone field - cat page & dc onhand
	private String js_corp_memo;
	private JLabel js_memo_label;	

	private static final Logger LOGGER = Logger.getLogger(InventoryInquiry.class);
	
	/**
	 * Creates a new inventory inquiry pane.
	 */

	public InventoryInquiry() {
		this(null, null, false);
	}

	/**
	 * Creates a new inventory inquiry pane for a specified product.
	 */

	public InventoryInquiry(String pid, String init_br) {
		this(pid, init_br, false);
	}

	/**
	 * Creates a new inventory inquiry pane for a specified product.
	 */

	public InventoryInquiry(String pid, boolean view_only) {
		this(pid, null, view_only);
	}

	/**
	 * Creates a new inventory inquiry pane for a specified product.
	 */

	public InventoryInquiry(String pid, String init_br, boolean view_only) {
		this(pid, init_br, view_only, null);
	}

	/**
	 * Creates a new inventory inquiry pane for a specified order. 
	 * @param oid - Used to restrict non-authorized users to see Cost on the order based on the writer
	 */

	public InventoryInquiry(String pid, String init_br, boolean view_only, String oid) {
		// Every other constructor ends here, filling the values it lacks with null or false, so a
		// null pid opens an empty pane and a null init_br selects no branch.
		super("Inventory Inquiry");
		init_pn = pid;
		this.init_br = init_br;
		sel_brs_disps = "";
		sel_brs = new EDynArray();
		js_site = Tools.uniBoolean(Common.getField(70));
		// The order's ledger is read only to decide cost visibility; if its writer is not
		// cost-authorized, every later display masks the cost field with "***".
		if (oid != null) {
			Ledger ledger = Ledger.readLedger(this, oid, true, new EDynArray());
			if (!OrderTools.orderEntryWriterCostAuth(ledger)) {
				displayCost = false;
			}
		}
		// shouldShowPane may later replace this with a value based on the PRODUCT.MAINT key.
		setViewOnly(view_only);
	}

	@Override
	public void initContent() {
		// The table must exist first: createStatusBar below reads its line-info component, and
		// display writes rows into it.
		createTable();

		prodInfo = new BasicProductInfoPanel(this, false);

		JPanel p = new JPanel(new BorderLayout());
		p.add(createProductIDPanel(), BorderLayout.NORTH);
		p.add(prodInfo, BorderLayout.CENTER);
		// The catalog/DC panel is added only on Johnstone sites; js_catdc_field stays null
		// elsewhere, so every use of it is guarded by js_site.
		if (js_site) {
			p.add(createJohnstoneCATDCPanel(), BorderLayout.SOUTH);
		}		

		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// The array length must match the menus filled below: the fifth slot exists only for the
		// Johnstone menu.
		if (js_site) {
			menus = new EMenu[5];
		} else {
			menus = new EMenu[4];
		}

		// FILE menu
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Next Item", 'I', KeyEvent.VK_PERIOD, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Activity Log", 'G', KeyEvent.VK_G, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem();

		// EDIT menu
		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].addItem("Select Territory", 'T', KeyEvent.VK_T, false, true);
		menus[1].addItem("Find Branch", 'F', KeyEvent.VK_F, false, true);

		// INQUIRY menu
		menus[2] = new EMenu("Inquiry", 'Q', this, this);
		menus[2].addItem("Future Ledger", 'F', 0, false, true);
		menus[2].addItem("History Ledger", 'H', 0, false, true);
		menus[2].addItem("Sales History", 'S', 0, false, true);

		// MAINTENANCE menu
		menus[3] = new EMenu("Maintenance", 'M', this, this);
		menus[3].addItem("Product Maintenance", 'O', 0, false, true);
		menus[3].addItem("Inventory", 'I', 0, false, true);
		// do not show Product Pricing item on a Hajoca site if user may not view cost
		pricing_menuitem = new EMenuItem("Product Pricing", 'P');
		pricing_menuitem.addActionListener(this);
		addIDOnlyComponent(pricing_menuitem);
		if (costViewOk || !hajoca_site) {
			menus[3].add(pricing_menuitem);
		}
		menus[3].addItem("Product Kit", 'K', 0, false, true);
		menus[3].addItem("Product Location", 'L', 0, false, true);
		// Substitutes and Related Items are kept so display can enable them from the product's
		// flags.
		subs_menuitem = menus[3].addItem("Substitutes", 'B', 0, false, true);
		related_menuitem = menus[3].addItem("Related Items", 'R', 0, false, true);
		menus[3].addItem("Cross-Reference", 'C', 0, false, true);
		menus[3].addItem("Network Available", 'N', 0, false, true);

		// Johnstone menu if js_site
		if (js_site) {
			menus[4] = new EMenu("Johnstone", 'J', this, this);
			menus[4].addItem("Onhand Inquiry", 'I', 0, false, true);
			menus[4].addItem("Corporate Memo", 'C', 0, false, true);
		}

		return menus;
	}

	private void createTable() {
		// The views below refer to these column indexes. Cost is column 13 and appears only in the
		// With Cost view; column 16 is in no view.
		EclipseTableColumn cols[] = new EclipseTableColumn[17];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Warehouse #", false, 15);
		cols[1] = TableColumnFactory.createNumberColumn("Available", 2, 0, false, false, false, true, 12);
		cols[2] = TableColumnFactory.createNumberColumn("In P/O", 0, 0, false, 12);
		cols[3] = TableColumnFactory.createNumberColumn("In Transfer", 0, 0, false, 12);
		cols[4] = TableColumnFactory.createNumberColumn("In Process", 0, 0, false, 12);
		cols[5] = TableColumnFactory.createNumberColumn("In Work", 0, 0, false, 12);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Rank", false, 6);
		cols[7] = TableColumnFactory.createNumberColumn("Demand", 2, 0, false, 8);
		cols[8] = TableColumnFactory.createNumberColumn("30 Day Sales", 0, 0, false, 20);
		cols[9] = TableColumnFactory.createNumberColumn("365 Day Sales", 0, 0, false, 20);
		cols[10] = TableColumnFactory.createReadOnlyColumn("UM", false, 4);
		cols[11] = TableColumnFactory.createNumberColumn("On Hand", 0, 0, false, 12);
		cols[12] = TableColumnFactory.createNumberColumn("Committed", 0, 0, false, 12);
		cols[13] = TableColumnFactory.createReadOnlyColumn("Cost", false, 8);
		cols[14] = TableColumnFactory.createNumberColumn("Package Qty", 0, 0, false, 7);
		cols[15] = TableColumnFactory.createNumberColumn("In Display", 0, 0, false, 12);
		cols[16] = TableColumnFactory.createReadOnlyColumn("Stock", false, 3);

		if (costViewOk) {
			views = new TableView[3];
			// Each view lists column indexes in display order. With Cost is the Without Cost list
			// plus 13 at the end. On Hand/Committed drops 5, puts 11 and 12 after 4, and appends
			// 15.
			views[0] = new TableView("Without Cost", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 14, 10 });
			views[1] = new TableView("With Cost", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 14, 10, 13 });
			views[2] = new TableView("On Hand/Committed", new int[] { 0, 1, 2, 3, 4, 11, 12, 6, 7, 8, 9, 14, 10, 15 });

			// The "ACTIVE_ID" screen ID is the same key display passes to setActiveID for the
			// current product.
			EDynArray validScreenIDs = new EDynArray("ACTIVE_ID");
			viewManager = new DefaultViewManager(cols, views, this, validScreenIDs);

			viewManager.setView(0);
			// Cells are never editable. On Hajoca sites the override also serves as a hook: it
			// enables both Product Pricing items only when the row's Cost cell (column 13) is not
			// the "***" mask. pricing_tablemenuitem is assigned in setTablePopupMenuItems, which
			// runs before any cell is checked.
			table = new EclipseTable(viewManager, false) {
				@Override
				public boolean isCellEditable(int row, int col) {
					if (hajoca_site) {
						if (table.getDisplayValueAt(row, 13).equals("***")) {
							pricing_menuitem.setEnabled(false);
							pricing_tablemenuitem.setEnabled(false);
						} else {
							pricing_menuitem.setEnabled(true);
							pricing_tablemenuitem.setEnabled(true);
						}
					}
					return false;
				}
			};
		} else {
			// Users without COST.VIEW.INQUIRY get no cost view and the plain table, with no
			// pricing toggling.
			views = new TableView[2];
			views[0] = new TableView("In Work", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 14, 10 });
			views[1] = new TableView("On Hand/Committed", new int[] { 0, 1, 2, 3, 4, 11, 12, 6, 7, 8, 9, 14, 10, 15 });
			viewManager = new DefaultViewManager(cols, views, this);
			viewManager.setView(0);
			table = new EclipseTable(viewManager, false);
		}
		table.setSaveSettingsEnabled(true);
		table.setHelpID("inventoryTable");
		// Popup items can be added only once the table exists; this call also creates
		// pricing_tablemenuitem, which the override above uses.
		setTablePopupMenuItems();
	}

	private void setTablePopupMenuItems() {
		table.addPopupItem("Future Ledger", this);
		table.addPopupItem("History Ledger", this);
		// Created unconditionally, like pricing_menuitem, and added to the popup only under the
		// same cost/Hajoca condition.
		pricing_tablemenuitem = new EMenuItem("Product Pricing", 'P');
		pricing_tablemenuitem.addActionListener(this);
		if (costViewOk || !hajoca_site) {
			table.addPopupItem(pricing_tablemenuitem, false, false);
		}
		table.addPopupItem("Product Kit", this);
		table.addPopupItem("Sales History", this);
		table.addPopupItem("Product Location", this);
		table.addPopupItem("Network Available", this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// The row is read before dispatch; -1 means no row is selected.
		int row = table.getSelectedRow();
		String pn = product_field.getID();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Inventory")) {
			showPrimaryInventoryMaint(pn);

		} else if (cmd.equals("Activity Log")) {
			// Opens the activity log for the selected row's branch and the current product.
			ProductActivityLog pl = new ProductActivityLog(table.getAdditionalData("BR.IDS", row).toString(), pn);
			EclipseWindowController.createWindow(this, pl);
		} else if (cmd.equals("Cross-Reference")) {
			ProductCrossReferenceViewer viewer = new ProductCrossReferenceViewer(this, pn);
			viewer.viewProductCrossReference();
		} else if (cmd.equals("Select Territory")) {
			selectTerritory();
		} else if (cmd.equals("Onhand Inquiry")) {  // Johnstone
			EclipseWindowController.createWindow(this, new JohnstoneMembersQuantityOnHandInquiry(pn, prodDescLine1));			
		} else if (cmd.equals("Corporate Memo")) {  // Johnstone
			// After the memo dialog returns, the memo flag is re-read from the product record so
			// the status bar matches its current memo field.
			EclipseWindowController.showDialog(this, new JohnstoneCorporateMemoEdit(pn, prodDescLine1), true);
			setStatusCorpMemo(pn);
		} else if (cmd.equals("Product Maintenance")) {
			EclipseWindowController.createWindow(this, new ProductMaint(pn, false));
		} else if (cmd.equals("Find Branch")) {
			findBranch();
		} else if (cmd.equals("Next Item")) {
			nextItem();
		} else {
			// Every command in this branch acts on the selected row's branch, so a row must be
			// selected; otherwise the user is told to pick one.
			if (row >= 0) {
				String br = table.getAdditionalData("BR.IDS", row).toString();
				if (cmd.equals("Future Ledger")) {
					// Ledger views need any one of four branch rights: authorized, inventory-only,
					// sales-inventory or view-purchasing. selectTerritory filters branches with
					// the same test.
					if (BranchTerritoryList.isBranchAuthorized(br) || BranchTerritoryList.isInventoryOnlyBranch(br) || BranchTerritoryList.isSalesInventoryBranch(br) || BranchTerritoryList.isViewPurchBranch(br)) {
						EclipseWindowController.createWindow(this, new ProductFutureLedger(pn, br));
					} else {
						EclipseOptionPane.showAuthorizationError(this);
					}
				} else if (cmd.equals("History Ledger")) {
					if (BranchTerritoryList.isBranchAuthorized(br) || BranchTerritoryList.isInventoryOnlyBranch(br) || BranchTerritoryList.isSalesInventoryBranch(br) || BranchTerritoryList.isViewPurchBranch(br)) {
						EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn, "", br));
					} else {
						EclipseOptionPane.showAuthorizationError(this);
					}
				} else if (cmd.equals("Sales History")) {
					EclipseWindowController.createWindow(this, new ProductSalesHistory(pn, br));
				} else if (cmd.equals("Product Location")) {
					ProductLocationMaintenance plm = new ProductLocationMaintenance(new Product(pn), br, true);
					EclipseWindowController.createWindow(this, plm);
				} else if (cmd.equals("Network Available")) {
					EclipseWindowController.showDialog(this, new InventoryNetworkAvailable(br, pn), true);
				} else if (cmd.equals("Product Pricing")) {
					// Pricing is stricter: either a fully authorized branch, or a view-purchasing
					// branch when the user also holds BR.AUTH.VIEW.PRC.
					if (BranchTerritoryList.isBranchAuthorized(br) || 
							(BranchTerritoryList.isViewPurchBranch(br) && Authorization.checkKey("BR.AUTH.VIEW.PRC"))) {
						EclipseWindowController.createWindow(this, new ProductPricing(pn, br));
					} else {
						EclipseOptionPane.showAuthorizationError(this);
					}
				} else if (cmd.equals("Product Kit")) {
					Product p = new Product(pn);
					EclipseWindowController.createWindow(this, new ProductKitMaintenance(p, br, true));
				} else if (cmd.equals("Substitutes")) {
					selectSubstitute(br);
				} else if (cmd.equals("Related Items")) {
					selectRelatedItem(br);
				}
			} else {
				EclipseOptionPane.showErrorMessage("actionPerformed", this,
						"You must first select a branch in the table");
			}
		}
	}

	private void showPrimaryInventoryMaint(String pn) {
		PrimaryInventoryMaint primaryInventoryMaint = new PrimaryInventoryMaint(pn);
		// Always opened view-only, whatever this pane's own view-only state is.
		primaryInventoryMaint.setViewOnly(true);
		EclipseWindowController.createWindow(this, primaryInventoryMaint);
	}

	private void selectSubstitute(String br) {
		try {
			// Five arguments: product and branch go in; argument 2 returns the substitute IDs and
			// argument 3 the matching display rows.
			EclipseSubroutine sbr = new EclipseSubroutine("INV.INQ.GET.SUBS", 5);
			sbr.setArg(0, product_field.getID());
			sbr.setArg(1, br);
			sbr.call();
			EDynArray ids = new EDynArray(sbr.getArg(2));
			EDynArray disps = new EDynArray(sbr.getArg(3));
			// An empty display list means the product has no substitutes here, and the user is
			// told so.
			if (!disps.equals("")) {
				StringBuffer cols = new StringBuffer();
				cols.append("Product").append('\u00fd');
				cols.append("Available").append('\u00fd');
				cols.append("On P/O").append('\u00fd');
				cols.append("On Transfer").append('\u00fd');
				cols.append("Demand").append('\u00fd');
				cols.append("UM");
				MenuTableDialog mtd = new MenuTableDialog(this, "Select a Substitute - Warehouse " + br, new EDynArray(
						cols.toString()), disps, ids);
				mtd.showDialog();
				String sub_id = mtd.getSelectedID();
				// An empty ID means nothing was picked. Otherwise the substitute opens in a new
				// inquiry window with the same branch preselected.
				if (!sub_id.equals("")) {
					EclipseWindowController.createWindow(this, new InventoryInquiry(sub_id, br));
				 }
			}
			else 
				EclipseOptionPane.showErrorMessage("selectSubstitute", this, "No substitute products defined for this product.");
		} catch (Exception ue) {
			LOGGER.error("Failed to complete call to subroutine INV.INQ.GET.SUBS.", ue);
		}
	}
	
	/* 
	 * Display dialog with a list of related item products. If one is 
	 * selected, pull up inventory inquiry for that product.
	 */
	private void selectRelatedItem(String br) {
		try {
			// Same call shape as selectSubstitute: product and branch in, IDs back in argument 2
			// and display rows in argument 3.
			EclipseSubroutine sbr = new EclipseSubroutine("INV.INQ.GET.REL.PRD", 5);
			sbr.setArg(0, product_field.getID());
			sbr.setArg(1, br);
			sbr.call();
			// IDs of the related items
			EDynArray ids = new EDynArray(sbr.getArg(2));
			// Display rows for the related items
			EDynArray disps = new EDynArray(sbr.getArg(3));
			if (!disps.equals("")) {
				StringBuffer cols = new StringBuffer();
				// Header for description
				cols.append("Product").append('\u00fd');
				// Header for availability
				cols.append("Available").append('\u00fd');
				// Header for on P/O
				cols.append("On P/O").append('\u00fd');
				// Header for on Transfer
				cols.append("On Transfer").append('\u00fd');
				// Header for demand
				cols.append("Demand").append('\u00fd');
				// Header for unit of measure
				cols.append("UM");
				MenuTableDialog mtd = new MenuTableDialog(this, "Select a Related Item - Warehouse " + br,
						new EDynArray(cols.toString()), disps, ids);
				mtd.showDialog();
				String item_id = mtd.getSelectedID();
				// The picked item opens in its own inquiry window on the same branch; an empty
				// pick does nothing.
				if (!item_id.equals(""))
					EclipseWindowController.createWindow(this, new InventoryInquiry(item_id, br));
			} else {
				EclipseOptionPane.showErrorMessage("selectRelatedProduct", this, "No related items defined for this product.");
			}
		} catch (Exception ue) {
			LOGGER.error("Failed to complete call to subroutine INV.INQ.GET.SUBS.", ue);
		}
	}

	private void selectTerritory() {
		// The field starts with the previous entry's text so the last selection can be adjusted.
		BranchInputField b_fld = new BranchInputField("b_fld", 8, 7, false, true);
		b_fld.setDisplayString(sel_brs_disps);
		b_fld.setPreferredWidth(8);

		EDynArray res = EclipseOptionPane.showInputDialog("selectTerritory", this, "Enter Br/Terr/All", b_fld,
				"Select a Territory", true);

		// The chosen branches, after raise(1), are filtered below through the same four-right test
		// the ledger commands use.
		EDynArray temp_sel_brs = b_fld.getSelectedBranches().raise(1);
		EDynArray new_sel_brs = new EDynArray();

		// Positions run from 1 to dcount. Branches failing the test are dropped silently, so a
		// choice made only of such branches yields an empty selection.
		int ct = temp_sel_brs.dcount();
		for (int i = 1; i <= ct; i++) {
			if (BranchTerritoryList.isBranchAuthorized(temp_sel_brs.toString(i)) || BranchTerritoryList.isInventoryOnlyBranch(temp_sel_brs.toString(i)) || BranchTerritoryList.isSalesInventoryBranch(temp_sel_brs.toString(i)) || BranchTerritoryList.isViewPurchBranch(temp_sel_brs.toString(i))) {
				new_sel_brs.set(-1, temp_sel_brs.toString(i));
			}
		}

		// Redisplay only when the dialog returned a result and the filtered set differs from the
		// current one; cancelling or re-entering the same branches leaves the table as is.
		if (!res.equals("") && !sel_brs.equals(new_sel_brs)) {
			sel_brs_disps = b_fld.getDisplayString();
			sel_brs.setValue(new_sel_brs);
			display(product_field.getID());
		}
	}

	private void findBranch() {
		BranchInputField b_fld = new BranchInputField("branch_field", 8, -1, false, true);
		b_fld.setPreferredWidth(8);

		EDynArray res = EclipseOptionPane.showInputDialog("findBranch", this, "Enter branch to find", b_fld,
				"Find Branch", true);

		// Both the dialog result and its first value must be non-empty, otherwise nothing happens.
		if (!res.equals("") && !res.get(1).equals("")) {
			if (!selectBranch(res.get(1).toString())) {
				EclipseOptionPane.showErrorMessage("findBranch2", this, "Branch " + res.get(1) + " not found");
			}
		}
	}

	/**
	 * Compares the trimmed branch with each row's trimmed column-0 ID and selects the first match.
	 * A blank branch or no match returns false and leaves the selection unchanged.
	 */
	private boolean selectBranch(String br) {
		boolean result = false;
		br = br.trim();
		if (!br.isEmpty()) {
			int row_ct = table.getRowCount();
			for (int i = 0; i < row_ct; i++) {
				if (table.getIDValueAtAbsolute(i, 0).toString().trim().equals(br)) {
					table.selectCellAt(i, 0);
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		// Only changes of the product field are handled.
		if (e.getSource().equals(product_field)) {
			// Save current value of Branch before we change to a new Product
			if( !e.getOldID().isEmpty() && table != null ) {
				int cur_row = table.getSelectedRow();
				init_br = table.getIDValueAtAbsolute(cur_row, 0).trim();
			} 
			String pn = e.getNewID();
			display(pn);
			id_label.setText(pn);
		}
	}

	private Container createProductIDPanel() {
		// A non-empty INV.INQ.DISP.AVAIL control record switches product lookup to the
		// stock-availability validator, which also gets the INV.INQ.HIDE.PLC flag; otherwise plain
		// product validation is used.
		EDynArray showAvail = Tools.readControlRecord("INV.INQ.DISP.AVAIL");
		Boolean hideLC = Tools.readControlRecord("INV.INQ.HIDE.PLC").toBoolean();
		
		if(showAvail != null && !showAvail.equals("")) {
			StkAvailProductValidation productVal = null;
			productVal = new StkAvailProductValidation("NOPDW,JMDTSOK", hideLC);
			product_field = new InputField("product_field", productVal, -1, false);
		}
		else {
			ProductValidation productVal = null;
			productVal = new ProductValidation();
			product_field = new InputField("product_field", productVal, -1, false);		
		} 
		product_field.addInputChangeListener(this);
		product_field.setAsInitialIDField(true);
		product_field.setPreferredWidth(25);
		InputPanel p = new InputPanel();
		p.add("Product", product_field);
		return p;
	}

	private Container createJohnstoneCATDCPanel() {  // Johnstone catalog page / DC onhand panel
		// Two rows of 80 columns, read-only; the disabled background is set to the normal
		// text-area colour so the field does not look greyed out.
		js_catdc_field = new TextAreaInput("js_CATDC_field", 2, 80);
		js_catdc_field.setEditable(false);
		js_catdc_field.setDisabledBackground(UIManager.getColor("TextArea.background"));
		JPanel m = new JPanel(new BorderLayout());
		m.setBorder(BorderFactory.createTitledBorder("Catalog Page # and Distribution Center Onhand"));
		m.add(js_catdc_field, BorderLayout.SOUTH);
		m.setVisible(js_site);

		return m;
	}	

	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		id_label = new ELabel("id_lbl");
		kit_label = new ELabel("kit_lbl");
		kit_label.setHorizontalAlignment(SwingConstants.CENTER);
		kit_label.setForeground(Color.red);
		subs_label = new ELabel("subs_label");
		subs_label.setHorizontalAlignment(SwingConstants.CENTER);
		subs_label.setForeground(Color.red);
		related_label = new ELabel("related_lbl");
		related_label.setHorizontalAlignment(SwingConstants.CENTER);
		related_label.setForeground(Color.red);
		// Only the product ID label has a non-zero weight (1.0); the flag labels keep their fixed
		// widths.
		bar.add("Product : ", id_label, 12, 1.0);
		bar.add(kit_label, 4, 0.0);
		bar.add(subs_label, 8, 0.0);
		bar.add(related_label, 10, 0.0);
		// js_memo_label exists only on Johnstone sites, which is why setStatusCorpMemo is reached
		// only when js_site is true.
		if(js_site) {  // Johnstone for Corporate Memo
			js_memo_label = new JLabel("", SwingConstants.CENTER);
			js_memo_label.setForeground(Color.red);
			bar.add(js_memo_label, 9, 0.0);
		}
		bar.add(getViewOnlyLabel(), 8, 0.0);
		bar.add(table.getLineInfoComponent(), 9, 0.0);
		return bar;
	}

	@Override
	public boolean shouldShowPane(ContentPane dialog_parent) {
		// Replaces the constructor's view_only: the pane is view-only whenever the user lacks
		// PRODUCT.MAINT, and it always agrees to be shown.
		setViewOnly(!Authorization.checkKey("PRODUCT.MAINT"));
		return true;
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Until a product is shown, the pane stays in ID-only mode; display switches this off at
		// its end.
		setIDOnly(true);
		// With a starting product, the product field is made non-editable and its data loads at
		// once; otherwise focus goes to the product field for entry.
		if (init_pn != null && !init_pn.equals("")) {
			product_field.setEditable(false);
			display(init_pn);
			table.requestFocus();
		} else {
			product_field.requestFocus();
		}
	}

	/**
	 * Loads and shows one product: the data subroutine fills the header, rows and flags, and an
	 * optional Johnstone call fills the catalog/DC text. Then labels, menu items and branch
	 * selection are updated. If either subroutine fails, the error is only printed and the empty
	 * defaults remain, so the screen refreshes with blank data and all flags false.
	 */
	public void display(String pn) {
		EDynArray field_data = new EDynArray("");
		EDynArray table_data = new EDynArray("");		
		String js_data = "";
		boolean is_kit = false;
		boolean has_subs = false;
		boolean has_related_items = false;
		try {
			// Subroutine returns:
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.INV.INQ.DATA", 9);
			sub.setArg(0, pn); 
			sub.setArg(1, sel_brs);
			sub.call();
			disp_brs = new EDynArray(sub.getArg(2)); // selected branch ids
			field_data.setValue(sub.getArg(3)); // field data
			table_data.setValue(sub.getArg(4)); // table data
			is_kit = Tools.uniBoolean(sub.getArg(5)); // IS_KIT
			has_subs = Tools.uniBoolean(sub.getArg(6)); // HAS_SUBS
			has_related_items = Tools.uniBoolean(sub.getArg(7)); // HAS_RELATED_ITEMS
		} catch (Exception ec) {
			ec.printStackTrace();
		}	
		if (js_site) {
			try {
				// Johnstone data comes from a second, independent call; its text goes straight
				// into the catalog/DC field.
				EclipseSubroutine sub2 = new EclipseSubroutine("INV.INQ.GET.JS", 3); // Johnstone Catalog Page # / DC Qty
				sub2.setArg(0, pn); 
				sub2.call();
				js_data = sub2.getArg(1);
			} catch (Exception ec) {
				ec.printStackTrace();
			}
		}
		// Header fields used: 1 description (value 1 also gives the title and display string), 2
		// status, 3 weight, 4 load, 6 buy line, 7 price line; field 5 is not shown.
		prodDescLine1 = field_data.toString(1, 1);
		prodInfo.setProduct(pn);
		prodInfo.setDescription(field_data.toString(1));
		prodInfo.setStatus(field_data.toString(2));
		prodInfo.setWeight(field_data.toString(3));
		prodInfo.setLoad(field_data.toString(4));
		prodInfo.setBuyLine(field_data.toString(6));
		prodInfo.setPriceLine(field_data.toString(7));
		if(js_site) {
			js_catdc_field.setID(js_data.toString());
		}		
		product_field.setDisplayString(field_data.get(1, 1).toString());
		product_field.setID(pn);
		// Stores the product under ACTIVE_ID, the screen ID the view manager was given, and passes
		// the active IDs on to the table.
		setActiveID("ACTIVE_ID", pn);
		table.setActiveIDList(getActiveIDs());
		// mask the cost column if user is not authorized
		if (!displayCost) {
			for (int i = 1; i <= table_data.dcount(); i++) {
				table_data.set(i, 14, "***");
			}
		}
		// Rows are loaded with the shown branch IDs attached as BR.IDS, which is what row commands
		// read to find their branch.
		table.setData(table_data, true, "BR.IDS", disp_brs);
		id_label.setText(pn);
		setTitle("Inventory Inquiry - " + field_data.get(1, 1));
		// The branch kept from a constructor, the previous product or Next Item is reselected if
		// it is among the new rows; if it is missing, the selection is left as it is.
		if (init_br != null) {
			selectBranch(init_br);
		}

		// Each flag sets its label's text; the matching control is enabled only when the pane is
		// not view-only and the flag is true.
		kit_label.setText((is_kit) ? "Kit" : "");
		kit_label.setEnabled(!isViewOnly() && is_kit);

		subs_label.setText((has_subs) ? "Substitutes" : "");
		subs_menuitem.setEnabled(!isViewOnly() && has_subs);
		
		related_label.setText((has_related_items) ? "Related Items" : "");
		related_menuitem.setEnabled(!isViewOnly() && has_related_items);

		if (js_site) {  //  Johnstone for Corporate Memo Status Bar refresh 
			setStatusCorpMemo(pn);
		}
		
		table.requestFocus();
		// Leaves ID-only mode now that a product is loaded.
		setIDOnly(false);
	}
	
	/**
	 * Johnstone setStatusCorpMemo-Display text in status bar. If Product 
	 * has a corporate memo then 'Corp Memo'
	 *  
	 */
	protected void setStatusCorpMemo(String pn) {
		EDynArray rec = Tools.readRecord("JS.PRODUCT", pn, 33);
		if (rec != null) {
			js_corp_memo = rec.toString().replace('\u00fd','\n');		
			// The label reads Corp Memo only when Tools.uniBoolean counts the memo text as true.
			js_memo_label.setText((Tools.uniBoolean(js_corp_memo)) ? "Corp Memo" : "");
			js_memo_label.setEnabled(!isViewOnly() && Tools.uniBoolean(js_corp_memo));
		}
	}	

	/**
	 * Next Item action - clears the existing PN and Inv Inquiry onscreen data
	 * so another item can be entered
	 *  
	 */
	protected void nextItem() {
		// Does nothing unless windowCloseAllowed agrees.
		if (windowCloseAllowed()) {
			// Save value of Branch before we change to a new Product
			if( !product_field.getID().isEmpty() && table != null ) {
				int cur_row = table.getSelectedRow();
				init_br = table.getIDValueAtAbsolute(cur_row, 0).trim();
			} 
			table.clearTable();
			prodInfo.clearValues();
			prodDescLine1 = "";
			product_field.setValue("");
			product_field.resetIDFieldState();
			id_label.setText("");
			subs_label.setText("");  // be sure no display remains
			kit_label.setText("");  // be sure no display remains
			related_label.setText(""); // be sure no display remains
			// The Johnstone field and label exist only on Johnstone sites, so they are cleared
			// only there.
			if (js_site) {
				js_catdc_field.setValue("");
				js_memo_label.setText(""); // be sure no display remains
			}
			product_field.requestFocus();
			// Back to ID-only mode, as when the frame first opened.
			setIDOnly(true);
		}
	}
	
}
