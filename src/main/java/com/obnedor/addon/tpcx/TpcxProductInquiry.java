/*
 * Shows a product's basic information and a table of trading-partner vendors, and lets the user
 * fetch price and availability, open a vendor's detail window, or send an order. frameOpened fills
 * the product panel from B2B.INQ.GET.HDR.INFO. Menu and popup items both dispatch through
 * actionPerformed by action command. The package-visible setVendorList and setVendorDetail fill
 * the table, and each row's detail record id is stored under REC.ID. showDetails reads those ids,
 * and windowCloseAllowed sends them to a cleanup subroutine.
 */
package com.obnedor.addon.tpcx;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.BasicProductInfoPanel;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

@SuppressWarnings("serial")
public class TpcxProductInquiry extends ContentPane {
	private static final Logger LOGGER = Logger.getLogger(TpcxProductInquiry.class); 
	/**
	 * Key of the per-row extra data holding a detail record id. setVendorDetail writes it, and
	 * showDetails and windowCloseAllowed read it.
	 */
	private static final String DET_REC_ID_KEY = "REC.ID";
	
	private BasicProductInfoPanel productInfo;
	private EclipseTable table;
	
	private String productId, branch;
	/**
	 * The order and ldid go to every OESubroutine call, and the order's generation is read fresh
	 * on each call.
	 */
	private Ledger order;
	private String ldid;
	
	public TpcxProductInquiry(String productId, String branch, Ledger order, String ldid) {
		this.productId = productId;
		this.branch = branch;
		this.order = order;
		this.ldid = ldid;
	}
	
	@Override
	public void initContent() {
		setTitle("Trading Partner Connect");
		setLayout(new BorderLayout());
		productInfo = new BasicProductInfoPanel(this);
		table = createTable();
		add(productInfo, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		
	}
	
	/**
	 * Column indexes matter elsewhere: 0 is the vendor id, 1 the rationalized flag, 2 the
	 * quantity, 3 the price and 4 the description. setVendorDetail and createPO address cells by
	 * these numbers. The popup items reuse the Vendors menu commands.
	 */
	private EclipseTable createTable() {
		EclipseTableColumn[] cols = {
				TableColumnFactory.createReadOnlyColumn("TPCx Vendor", false, 20),
				TableColumnFactory.createReadOnlyColumn("Rationalized", false, 12),
				TableColumnFactory.createNumberColumn("Available Qty", 0, 0, false, 13),
				TableColumnFactory.createNumberColumn("Your Price", 2, 2, false, 10),
				TableColumnFactory.createReadOnlyColumn("Vendor's Description", false, 20)
		};
		EclipseTable t = new EclipseTable(cols, false);
		EMenuItem item = new EMenuItem("Show Details");
		item.setActionCommand("SHOW_DETAILS");
		item.addActionListener(this);
		t.addPopupItem(item, false, true);
		
		item = new EMenuItem("Send Order");
		item.setActionCommand("CREATE_PO");
		item.addActionListener(this);
		t.addPopupItem(item, false, false);
		
		return t;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Vendors", 'v', this, this);
		EMenuItem item = menus[1].addItem("Get Price / Availability", 'G', KeyEvent.VK_G, this);
		item.setActionCommand("GET_PA");
		item = menus[1].addItem("Show Details", 'D', KeyEvent.VK_D, this);
		item.setActionCommand("SHOW_DETAILS");
		item = menus[1].addItem("Send Order", 'S', KeyEvent.VK_S, this);
		item.setActionCommand("CREATE_PO");
		
		return menus;
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		try {
			// Arguments 0 and 1 are inputs and 2 to 9 are outputs. Arguments 6 and 7 are joined
			// with a space, so "12" and "EA" become "12 EA".
			EclipseSubroutine subr = new EclipseSubroutine("B2B.INQ.GET.HDR.INFO", 10);
			subr.setArg(0, productId);
			subr.setArg(1, branch);
			subr.call();
			
			String packageQty = String.format("%s %s", subr.getArg(6), subr.getArg(7));
			productInfo.setProduct(productId);
			productInfo.setDescription(subr.getArg(2));
			productInfo.setStatus(subr.getArg(3));
			productInfo.setWeight(subr.getArg(4));
			productInfo.setLoad(subr.getArg(5));
			productInfo.setPackageQuantity(packageQty);
			productInfo.setBuyLine(subr.getArg(8));
			productInfo.setPriceLine(subr.getArg(9));
		} catch (Exception e) {
			LOGGER.error("Error loading TPCx Inquiry data");
			EclipseOptionPane.showErrorMessage("TPCxError", this, "There was an error reading the TPCx data for this product.<br>If this continues, please contact your System Administrator");
			closeWindow();
		}
	}
	
	@Override
	public boolean windowCloseAllowed() {
		try {
			// Collects the REC.ID values of the rows. The method returns true in every case, so a
			// failed cleanup is only logged and never blocks closing.
			EDynArray ids = table.getAdditionalData(DET_REC_ID_KEY);
			EclipseSubroutine subr = new EclipseSubroutine("TPCX.PA.CLEANUP.RESULTS", 1);
			subr.setArg(0, ids);
			subr.call();
		} catch (Exception e) {
			LOGGER.warn("Error cleaning up TPCX records", e);
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if(cmd.equals("GET_PA")) {
			getPA();
		} else if (cmd.equals("SHOW_DETAILS")) {
			showDetails();
		} else if (cmd.equals("CREATE_PO")) {
			createPO();
		}
	}
	
	private void getPA() {
		try {
			// Argument 0 is the product, 2 the ldid and 3 the order generation. Argument 1 returns
			// a sync id and 4 returns errors.
			OESubroutine subr = new OESubroutine(order, "TPCX.SEND.GET.PA", 5, false, ldid);
			subr.setArg(0, productId);
			subr.setArg(2, ldid);
			subr.setArg(3, order.getGen());
			subr.call();
			
			String errors = subr.getArg(4);
			if(errors.equals("")) {
				String syncId = subr.getArg(1);
				// The polling dialog runs only when starting the request returned no errors. Its
				// result then replaces the error string, where null or empty means success.
				TpcxPollingDialog diag = new TpcxPollingDialog(this, syncId);
				errors = EclipseWindowController.showDialog(this, diag, true);
			}
			if(errors != null && !errors.equals("")) handleErrors(errors);
		} catch (Exception e) {
			LOGGER.error("Error fetching TPCx PA response");
			handleErrors("Error loading TPCx price and availability info");
		}
		// Runs after success or failure, so whatever rows exist get the first cell selected and
		// focus.
		if(table.getRowCount() > 0) {
			table.selectCellAt(0, 0);
			table.requestFocus();
		}
	}
	
	private void showDetails() {
		int rowCt = table.getRowCount();
		int selRow = table.getSelectedRow();
		// getSelectedRow gives a negative value when no row is selected, and the upper bound
		// guards against a stale selection.
		if((selRow < 0) || (selRow >= rowCt)) {
			EclipseOptionPane.showErrorMessage("NO_VENDOR_ERROR", this, "You must select a vendor");
		} else {
			String id = table.getAdditionalData(DET_REC_ID_KEY, selRow).toString();
			// A row with an empty detail id opens nothing and shows no message.
			if(!id.equals("")) {
				EclipseWindowController.createWindow(this, new TpcxProductInqDetails(id));
			}
		}
	}
	
	private void createPO() {
		int rowCt = table.getRowCount();
		int selRow = table.getSelectedRow();
		if((selRow < 0)||(selRow >= rowCt)) {
			EclipseOptionPane.showErrorMessage("NO_VENDOR_ERROR", this, "You must select a vendor");
		} else {
			// Get the info about the selected vendor
			String vendor = table.getIDValueAt(selRow, 0);
			// An empty price means price and availability were never filled for this row, and
			// column 1 must hold "Y", in any case, before an order may be sent.
			String vendorPrice = table.getIDValueAt(selRow, 3);
			if(vendorPrice.equals("")) {
				EclipseOptionPane.showErrorMessage("BAD_VENDOR", this, "<html><body>There is no price for this vendor.<br>Please refresh the Price and Availability data");
				return;
			} else if(!table.getIDValueAt(selRow,1).equalsIgnoreCase("Y")) {
				EclipseOptionPane.showErrorMessage("BAD_VENDOR",this,"This vendor is not rationalized in the TPCx system");
				return;
			}
			
			// Create the PO type selection dialog
			EDynArray optionIds =new EDynArray("1");
			// Option "1", Direct Shipment, is always offered. "2" and "3" are added only for users
			// holding the matching authorization key, and the id and display arrays are built in
			// step so each id lines up with its text.
			EDynArray optionDisps = new EDynArray("Direct Shipment");
			if(Authorization.checkKey("PROCUREMENT.CONFIRM")) {
				optionIds.set(1, -1, "2");
				optionDisps.set(1, -1, "Tagged P/O");
			}
			if(Authorization.checkKey("PROCUREMENT")) {
				optionIds.set(1,-1,"3");
				optionDisps.set(1, -1, "Procure");
			}
			MenuTableDialog diag = MenuTableDialog.create(this, "P/O Type", null, optionDisps, optionIds);
			diag.showDialog();
			
			// Check the PO type selection
			String poType =diag.getSelectedID();
			if(poType == null || poType.equals("")) return; // user cancelled
			
			// Get the ship via
			EDynArray shipVia = EclipseOptionPane.showInputDialog("SHIP_VIA_PROMPT",this,"Ship Via:",
					new Validation("S:VERF.BR.SHIPVIA", ""), 15);
			// A cancelled or empty ship-via entry stops the order before anything is sent.
			if(shipVia==null || shipVia.toString(1,1).equals("")) return;
			
			String copyOverrideCost = "";
			// Only a tagged P/O reads COPY.PROCURE.COST. A first character of B or M copies costs,
			// P asks the user, and any other value leaves the field blank. Cancelling that
			// question abandons the whole order.
			if(poType.equals("2")) {
				EDynArray copyCostSetting = Tools.readControlRecord("COPY.PROCURE.COST");
				if(copyCostSetting != null && !copyCostSetting.equals("")) {
					switch(copyCostSetting.toString().charAt(0)) {
					case 'B':
					case 'M':
						copyOverrideCost = "1";
						break;
					case 'P':
						int resp = EclipseOptionPane.showConfirmDialog("COPY_COST", this, 
								"Copy Overridden Cost(s) to P/O?", 
								"Copy Costs?", EclipseOptionPane.YES_NO_CANCEL_OPTION);
						switch(resp) {
						case EclipseOptionPane.CANCEL_OPTION: return;
						case EclipseOptionPane.YES_OPTION: 
							copyOverrideCost ="1";
							break;
						default: // leave cost blank
						}
						break;
					default: 
					}
				}
			}
			
			// Create the PO!
			try {
				EDynArray resps = new EDynArray();
				String dirGen = "";
				boolean wasActions = false;
				// Repeats the send until the subroutine returns no actions. dirGen from argument 9
				// carries over between passes, and the responses in argument 11 are kept and sent
				// back, so the answers given in displayActions reach the next call.
				do {
					wasActions = false;
					OESubroutine subr = new OESubroutine(order, "JAVA.TPCX.SEND.ORDER", 13, true, ldid);
					subr.setArg(0, order.getID());
					subr.setArg(1, ldid);
					subr.setArg(2, order.getGen());
					subr.setArg(3, poType);
					subr.setArg(4, vendor);
					subr.setArg(5, branch);
					subr.setArg(6, shipVia.toString(1,1));
					subr.setArg(7, vendorPrice);
					subr.setArg(8, copyOverrideCost);
					subr.setArg(9, dirGen);
					subr.setArg(10, "");
					subr.setArg(11, resps);
					subr.call();
					dirGen = subr.getArg(9);
					EDynArray actions = new EDynArray(subr.getArg(10));
					resps.setValue(subr.getArg(11));
					if(!actions.equals("")) {
						wasActions = true;
						OEActionManager.displayActions(this, order, new EDynArray(), actions, resps, false);
					} 
				} while(wasActions);
			} catch (Exception e) {
				LOGGER.error("Error sending TPCx Order", e);
				EclipseOptionPane.showErrorMessage("SEND_ORDER_ERROR", this, "There was an error sending order: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Builds one row per vendor, with the id in column 1 and the name in column 2 of the dynamic
	 * array. For example, ids "A" and "B" give two rows. Names are read by the same position as
	 * the ids.
	 */
	void setVendorList(EDynArray vendorIds, EDynArray vendorNames) {
		EDynArray tableData = new EDynArray();
		int ct = vendorIds.dcount();
		for(int i = 1; i <= ct; i++) {
			tableData.set(i, 1, 1, vendorIds.toString(i));
			tableData.set(i,1,2, vendorNames.toString(i));
		}
		
		table.setData(tableData);
	}
	
	/**
	 * Updates only the first row whose vendor id equals venId, filling columns 1 to 4 and the
	 * REC.ID data. An id with no row is ignored, so setVendorList must have added the vendor
	 * first.
	 */
	void setVendorDetail(String detRecId, String venId, String isRat, String avail, String price, String venDesc) {
		int i = 0;
		int ct = table.getRowCount();
		while(i < ct) {
			String id = table.getIDValueAt(i, 0);
			if(id.equals(venId)) {
				table.setIDValueAt(isRat, i,1, false);
				table.setIDValueAt(avail, i, 2, false);
				table.setIDValueAt(price, i, 3, false);
				table.setIDValueAt(venDesc, i, 4, false);
				table.setAdditionalData(DET_REC_ID_KEY, detRecId, i);
				break;
			}
			i++;
		}
	}
	
	/**
	 * Each value of the error array is shown as its own error dialog, one after another.
	 */
	private void handleErrors(String errors) {
		EDynArray errorList = new EDynArray(errors);
		int ct = errorList.dcount();
		for(int i = 1; i <= ct; i++) {
			EclipseOptionPane.showErrorMessage("TPCX_ERROR", this, errorList.toString(i));
		}
	}
}
