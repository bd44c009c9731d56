package com.obnedor.orderentry;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Territory;
import com.obnedor.files.UET;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import java.util.HashMap;
import javax.swing.event.ListSelectionListener;

public class OEStatus extends OETabPanel implements EditabilityVerifier, 
	ListSelectionListener, ActionListener, TableInputChangeListener 
{	
	private int selectedGen = 0;
	
	private class StatusColTableTask extends TableAbsTask	{
		public StatusColTableTask(TableInputChangeEvent e) {
			super(e);
		}
	}
	
	private class ShipDateTableTask extends TableAbsTask {
		private boolean error_flag = false;
		
		public ShipDateTableTask(TableInputChangeEvent e) {
			super(e);
		}
		
		public void runImpl() {
			int new_date = Tools.uniInt(new_value);
			char curr_status = getCurrentStatus(row);
			// The order's current gen is switched to the edited row's gen so field reads and
			// updates apply to that row, and is put back at the end.
			int old_gen = order.getGen();
			order.setGen(getGen(row));

			EDynArray shipViaAdvDeliv = new EDynArray();
			String newShipVia = order.getField(Ledger.SHIP_VIA);
			int shipViaPos = -1;
			boolean checkBestshipVia = true;
			boolean forceZipChk = false;
			String actualShipVia = order.getField(Ledger.SHIP_VIA);

            // The best ship via check stays on unless the branch, or the SHIP.VIAS record, gives a
            // delivery time that is empty or starts with "SD-", or the order has no route; an
            // unknown ship via in the branch leaves it on.
            if (!actualShipVia.toString().isEmpty()) {
                Territory branch = new Territory(order.getField(Ledger.SHIP_BRANCH).toString());
                int pos = Tools.locate(actualShipVia, branch.getField(Territory.SHIP_VIAS), 1, 1);
                if (pos > 0) {
                    String delivTime = branch.getField(FieldKey.getFieldKey(58, pos));
                    // if empty, read it from the ship via record
                    if (delivTime.isEmpty()) {
                        delivTime = Tools.readRecord("SHIP.VIAS", actualShipVia, 42).toString();
                    }
                    // only check best ship via if not empty, not starting with 'SD-' and a route is set
                    if (delivTime.isEmpty() || delivTime.startsWith("SD-") || order.getField(Ledger.SVIA_ROUTE).isEmpty()) {
                        checkBestshipVia = false;
                    }
                    else {
                        // if there is a route set, force the zip code check
                        if (!order.getField(Ledger.SVIA_ROUTE).isEmpty()) {
                            forceZipChk = true;
                        }
                    }
                }
            }

            // The day offset passed is new_date minus today, so a ship date three days out gives 3
            // and a past date gives a negative offset; forceZipChk and checkBestshipVia come from
            // the branch delivery time checks above.
            shipViaPos =  OrderTools.locateAdvDelivInTerritory(order.getField(Ledger.SHIP_BRANCH)
                                                                    .toString(),
                                                                    order.getField(Ledger.SHIP_TO_ENTITY),
                                                                    actualShipVia,
                                                                    order.getMode(),
                                                                    order.getField(Ledger.ORDER_STATUS).toString(),
                                                                    checkBestshipVia, shipViaAdvDeliv,
                                                                    (new_date - today),
                                                                    order, true, null, -1, false, "", false, forceZipChk);
            // The ADS lookup fills shipViaAdvDeliv; value 1 is the ship via it picked, which
            // replaces the current one for the update below.
            newShipVia = shipViaAdvDeliv.get(1).toString();

			// Only sales orders ("S") that are not in status 'T' and have no invoice ID reject a
			// past ship date; other modes fall through to the ADS or plain update.
			if ((new_date < today) &&
					order.getMode().equals("S") &&
					curr_status != 'T' && 
					order.getField(Ledger.INVOICE_ID).equals("")) 
			{
				error_flag = true;
			}
			else if (shipViaPos >  -1) {
				// skip_upd_adv stays true during the ADS update and is reset afterwards; it is
				// tested right after the call to decide whether the ship via still needs to be
				// set.
				skip_upd_adv = true;
				doUpdateShipDateThroughADS(order_entry, shipViaPos, (new_date - today), row, false, newShipVia, false, forceZipChk);

				//If the ship via hasn't changed through the update, set the ship via
				// to be the one returned by the advanced delivery lookup
				if (skip_upd_adv && !order.getField(Ledger.SHIP_VIA).equals(newShipVia)) {
				   doUpdateValue("SHIP.VIA", newShipVia, row);
				}

				skip_upd_adv = false;
			}
			else {
				new_value += "\u00fd" + lead_time;
				updateValue("SHIP.DT", new_value, row);
				checkRequiredDates(getGen(row));
			}

			// The gen is restored only when the old gen still exists and gen IDs are present;
			// otherwise the order stays on the edited row's gen.
			if (old_gen > order.getNumGens() || 
					order.getAllGensField(Ledger.GEN_ID).equals("")) 
			{
			} else {
				order.setGen(old_gen);
			}
		}
		
		public void updateUIImpl() {
			if (error_flag) {
				EclipseOptionPane.showErrorMessage("Ship Date Earlier Than Today",
						order_entry, "Ship date cannot be earlier than today");
				// Column 4 holds the ship date; the old value is restored and the cell reselected
				// so the user can enter a valid date.
				table.setIDValueAt(old_value, row, 4,
						false);
				table.requestFocus();
				table.selectCellAt(row, 4);
			}
		}
	}
	
	private class ReqdDateTableTask extends TableAbsTask {
		private boolean error_flag = false;
		
		public ReqdDateTableTask(TableInputChangeEvent e) {
			super(e);
		}
		
		public void runImpl() {
			int new_date = Tools.uniInt(new_value);
			int order_date = Tools.uniInt(order.getField(Ledger.ORDER_DATE, getGen(row)));
			if (new_date < order_date) {
				int ret = EclipseOptionPane.showConfirmDialog("Required Date", order_entry,
						"Required date is before order date.\n Continue?", "Required Date", 5, 2);
				// A return of 1 is treated as declining; the old value is restored in updateUIImpl
				// and nothing is saved or logged.
				if (ret == 1) {
					error_flag = true;
					return;
				}
			}
			
			int req_d = Tools.uniInt(order.getField(Ledger.REQUIRED_DATE));
			// Positive days means the required date moved later, negative earlier; e.g. stored 100
			// and new 97 gives -3 and the "CKERQD" code.
			int days = new_date - req_d;
			String uet_code = "";
			
			// log whether the required date moved earlier or later
			if (req_d > 0 && (mode.equals("S") || mode.equals("P"))) {
				if (days < 0) {
					uet_code = mode + "CKERQD";
				}
				else {
					uet_code = mode + "CKLRQD";
				}
				UET.uetAutoLog(order_entry, uet_code, Tools.field(order.getID(), ".", 1),
						"10", "" + days);
			}
			
			if (lead_time != 0) {
				// The earliest ship date that still meets the customer lead time; e.g. required
				// date 120 with lead time 5 gives 115, warned about when before today.
				int ship_date = Integer.parseInt(new_value) - lead_time;
				if (ship_date < today) {
					EclipseOptionPane.showMessageDialog("Required Lead Time", order_entry,
							"Shipdate of " + ToolsDateTime.convertEclipseDate(Integer.toString(ship_date))
							+ " required to meet customer's leadtime of " + lead_time
							+ " days -- Set to today.", "", 3);
				}
			}
			
			updateValue("REQ.DATE", new_value, row);
		}
		
		public void updateUIImpl() {
			if (error_flag) {
				table.setIDValueAt(old_value, row, col, false);
			}
		}
	}
	
	/**
	 * Class that validates data for route changes for table
	 */
	private class RouteValidation extends DataValidation		{
		
		/**
		 * Flags that the valid values need to be refreshed
		 */
		public void setNeedToRevalidate() {
			need_to_revalidate = true;
		}
		
		/**
		 * Refreshes the valid values table
		 */
		private void doRevalidate() {
			// A ZIP+4 code is cut to its five digit base for lookup, so "12345-6789" looks up
			// "12345"; a base that is not five digits or not numeric is used as is.
			String zip_code = order.getEField(Ledger.SHIPTO_ZIP).toString(1, 1, 1);
			String baseZip = Tools.field(zip_code, "-", 1);
			if (baseZip.length() == 5 && Tools.uniInt(baseZip) > 0 &&
					! baseZip.equals(zip_code)) {
				zip_code = baseZip;
			}
			
			// Routes are cached per zip code, but the ship vias are only read when the zip is not
			// cached, so validSvias keeps the values from the last read.
			if ((validRoutes = zip_map.get(zip_code)) == null) {
				validRoutes = Tools.readRecord("ZIP", zip_code, 18);
				validSvias = Tools.readRecord("ZIP", zip_code, 19);
				if (validRoutes != null) {
					zip_map.put(zip_code, validRoutes);
				}				
			}
			
			Entity st_entity = order_entry.getLedgerGen().getSTEntity();
			EDynArray cus_routes = null;
			// Eligible routes are cached per ship-to entity ID and never refreshed until this
			// validation object is replaced.
			if ((cus_routes = entity_map.get(st_entity.getID())) == null) {
				cus_routes = st_entity.getField(Entity.ELIGIBLE_ROUTES).get(1);
				entity_map.put(st_entity.getID(), cus_routes);
			}
				
			
			EDynArray route_val = validRoutes;
			// When the customer lists eligible routes, only those also valid for the zip are
			// offered; with no list, all zip routes are offered.
			if (! cus_routes.equals("")) {
				route_val = new EDynArray();
				int listct = Tools.dcount(cus_routes, '\u00fd');
				for (int i = 1; i <= listct; i++) {
					EDynArray val_chk = cus_routes.get(1, i);
					int pos = Tools.locate(val_chk, validRoutes, 1, 1);
					if (pos > 0) {
						route_val.append(1, val_chk);
					}
				}
			}
			
			// The display list pairs every zip route with the ship via at the same position, so
			// route and ship via positions must stay aligned.
			EDynArray disp_list = new EDynArray();
			int routesCt = validRoutes.dcount(1);
			for (int i = 1; i <= routesCt; i++) {
				disp_list.append(1, validRoutes.get(1,i) + " - " + 
						validSvias.get(1,i));
			}
			setDataList(route_val, disp_list);
			need_to_revalidate = false;
		}
		
		public int validate(InputField parent,
				Object word,
				boolean help,
				String validation_mode) 
		{
			if (need_to_revalidate) {
				doRevalidate();
			}
			return super.validate(parent, word, help, validation_mode);
		}
		
		public EDynArray getValidSvias() {
			return validSvias;
		}
		
		private boolean need_to_revalidate = true;
		private EDynArray validSvias = null;
		private EDynArray validRoutes = null;
		private HashMap<String, EDynArray> zip_map = new HashMap<String, EDynArray>();
		private HashMap<String, EDynArray> entity_map = 
				new HashMap<String, EDynArray>();
	}
	
	/**
	 * Class that validates data for print_status column of table
	 */
	private class PrintValidation extends DataValidation {
		
		public int validate(InputField parent, Object word,	boolean help, String validation_mode) 
		{
			EDynArray ids = new EDynArray();
			EDynArray disps = new EDynArray();
			EDynArray tbl_disps = new EDynArray();
			try {
				int row = table.getEditingRow();
				char currStat = getCurrentStatus(row);
				OESubroutine subr = new OESubroutine(order.getID(), "OE.PRT.STATUS.GET", 6);
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.setArg(2, order.isViewOnly());
				subr.setArg(3, getCurrentStatus(row));
				subr.setArg(4, table.getIDValueAt(row, 3));
				subr.call();
				
				ids.set(1, subr.getArg(5));
				int ctIds = ids.dcount(1);
				for (int idx = 1; idx <= ctIds; idx++) {
					String prtStat = ids.get(1, idx).toString();
					if (!prtStat.isEmpty()) {
						char prtStatus = prtStat.charAt(0);
						disps.set(1, idx, OEStatus.this.getPrintDisplay(prtStatus));
						tbl_disps.set(1, idx, OEStatus.this.getPrintTableDisplay(prtStatus, currStat));
					}
				}
			}
			catch(Exception e) {
				String msg = "Error encountered when attempting to call \"OE.PRT.STATUS.GET\".";
				String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
			
			// On a subroutine failure the data list is set from whatever was filled before,
			// possibly empty.
			setDataList(ids, disps, tbl_disps, true);
			
			return super.validate(parent, word, help, validation_mode);
		}
		
		public String getValidationString() {
			return "Print Validation";
		}
	}
	
	/**
	 * Class that validates data for status column of table
	 */
	private class StatusValidation extends DataValidation	{
		
		public int validate(InputField parent, Object word,	boolean help, String validation_mode) {
			// With no default status list loaded, every status entry is rejected.
			if (dflt_status_validation == null) {
				fireInvalidData(parent);
				return 1;
			}
			
			// The three lists are parallel; each removal below deletes the same position from all
			// of them to keep ids and displays matched.
			EDynArray ids = dflt_status_validation.get(1);
			EDynArray disps = dflt_status_validation.get(2);
			EDynArray tbl_disps = dflt_status_validation.get(3);
			if (! ord_to_inv_ok) {
				int pos = Tools.locate("I", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			if (! direct_ok) {
				int pos = Tools.locate("D", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			if (order.isJobMgmt() && !isUserAllowedToCancelJMOrders) {
				int pos = Tools.locate("X", ids, 1, 1);
				if (pos > 0) { 
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
				pos = Tools.locate("B", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
				pos = Tools.locate("D", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			if (order.isDTSShipment() || order.isDTSCredit()) {
				int pos = Tools.locate("B", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
				pos = Tools.locate("D", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			if (order.isDTSPurchaseOrder() || order.isLinkedPOTransfer()) {
				int pos = Tools.locate("B", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			
			// For mode "T", gen 1 cannot be set to "R" and gen 2 cannot be set to "S".
			if (order.getMode().equals("T") && order.getGen() == 1) {
				int pos = Tools.locate("R",
						ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			
			if (order.getMode().equals("T") && order.getGen() == 2) {
				int pos = Tools.locate("S",
						ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
				
			setDataList(ids, disps, tbl_disps, true);
			
			return super.validate(parent, word, help, validation_mode);	
		}
		
		public String getValidationString() {
			return "Status Validation";
		}
	}

	private static final String CLASS_NAME = OEStatus.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	private OrderEntry order_entry;
	private Ledger order;
	
	private EclipseTable table;

	
	private int lead_time = 0;

	
	/* Flag to check to see if this is the first time the program
	 * has been run.
	 */
	private boolean first_pass = true;
	private boolean post_entry = false;

	
	// Should closed orders be able to be opened?
	private boolean closed_open_ok;
	
	private boolean closed_ok;
	
	private boolean cancel_closed_ok;
	private boolean pack_cancel_ok;

	private boolean email_ok;

	// Are directs offered?
	private boolean direct_ok;
	private boolean closed_fax_ok;
	private boolean closed_via_ok = true;
	private boolean check_req_date = false;
	
	private boolean ord_to_inv_ok;
	
	// Flag for update_adv
	private boolean skip_upd_adv = false;
	
	private int fax_level;
	
	private EDynArray mirror_req_dates;
	
	/**
	 * mode of order
	 */
	private String mode;
	
	/**
	 * All of the status validations for the associated order mode
	 */
	private EDynArray dflt_status_validation;
	
	/**
	 * Current date
	 */
	private int today;
	
	/**
	 * gen that order initialized at
	 */
	private int initial_gen;

	/**
	 * order has been visited by tab
	 */
	private boolean has_been_visited;
	
	private boolean check_shipdate_overcommit = true;
	
	/**
	 * Order Entry Status VERF.BR.SHIPVIA Validation
	 */
	private BRShipViaValidation ship_via_validation;
	
	/**
	 * Flag that updates are made to order and needs saving
	 */
	protected boolean update_required;
	
	/**
	 * Validation for the route type column
	 */
	private RouteValidation routeValidation;
	
	/**
	 * flag for prtStatusChg button indicating order is view only
	 */
	protected boolean prtStatusChgViewOnly = false;
	
	private boolean recvGenOnly = false;
	
	/**
	 * avalara error
	 */
	private boolean avalara_error = false;

	/**
	 * Flag that enables and disables site specific functionality.
	 */
	private boolean hajocaSite =
	        !Common.getField(48).isEmpty() &&
			!Common.getField(48).equals("0");

	/**
	 * Flag set when the table needs to be resorted.
	 */
	private boolean resortTable = false;
	
	/**
	 * set when selected required date has failed for the selected row
	 */
	private boolean requiredDateError = false;
	
	private boolean isUserAllowedToCancelJMOrders = false;
	
	/**
	 * This method is used to handle any task that has to be performed when a
	 * value is edited in the route type column of the table.
	 *
	 * @param e TableInputChangeEvent event generated
	 */
	private void doUpdateShipViaRoute(TableInputChangeEvent e) {
		String routeDisp = e.getNewDisplayString();
		int row = e.getRow();
		int col = e.getColumn();
		String svia_new = "";
		EDynArray routeValDisplay = routeValidation.getDisplayList();
		
		//Get the valid values for route
		int pos = Tools.locate(routeDisp, routeValDisplay, 1, 1);
		
		//If the route is valid, read in the corresponding ship via
		if (pos > 0) {
			EDynArray svia_list = routeValidation.getValidSvias();
			svia_new = svia_list.get(1, pos).toString();
			
		
			//If the ship via was empty, use the default flagged in the
			//control record
			if (svia_new.equals("")) {		
				EDynArray routeControl = Tools.readControlRecord("VALID.SVIA.ROUTE.TYPES");
				if (!routeControl.equals("")) {
					EDynArray dfltList = routeControl.get(2);
					int dfltct = Tools.dcount(dfltList, '\u00fd');
					// The loop starts at index 0, so the first value in the control record default
					// list is checked as position 0.
					for (int i=0; i < dfltct; i++) {
						String dflt_chk = dfltList.get(1, i, 1).toString();
						if ("1".equals(dflt_chk)) {
							svia_new = routeControl.get(1,i,1).toString();
							break;
						}
							
					}
					
				}
				
			}
		}
		
		EDynArray fieldNames = new EDynArray();
		EDynArray values = new EDynArray();
		
		//If the ship via is now valid or is still valid, do updates
		if (! svia_new.equals("")) {
			
			//Update ship via
			String oldShipVia = order.getField(Ledger.SHIP_VIA);
			if (! oldShipVia.equals(svia_new)) {
				fieldNames.append("SHIP.VIA");
				values.append(svia_new);
			}
					
			//Set row with new Route Display
			table.setDisplayValueAt(routeDisp, row, col, false);
			
			//Update Route
			fieldNames.append("ROUTE.TYPE");
			values.append(routeDisp);
			
			doUpdateValue(fieldNames, values, row);
		
			//Update ship date only if ship via has actually changed
			if (! oldShipVia.equals(order.getField(Ledger.SHIP_VIA))) {
                doUpdateShipDateThroughADS(order_entry, 0, row);
			}		
		}
	
	}
	
	/**
	 * This method is used to handle any task that needs to be performed when a
	 * value gets edited in the material received column of the table.
	 * 
	 * @param e TableInputChangeEvent event generated
	 */
	private void doUpdateMaterialReceived(TableInputChangeEvent e) {
		String value = e.getNewID();
		int row = e.getRow();
		doUpdateValue("RETURNED", value, row);
		
	}
	
	/**
	 * This method is called to determine if the operator has 
	 * any special authorization for dealing with vendors' minimums.
	 * 
	 * @param printStatus Special print status the vendor minimum should consider, <code>null</code> for none
	 * @return <code>true</code> if the target is met or authorized, <code>false</code> otherwise
	 */
	private boolean doTargetCheck(String printStatus) {
		boolean targetOkay = false;
		String warningMsg = null;
		String noAuthMsg = null;
		String targetDesc = null;
	
		// With no row selected the check passes without calling the subroutine.
		if (table.getSelectedRow() < 0) {
			return true;
		}

		OESubroutine subr = new OESubroutine(order, "JAVA.OE.TARGET.CHECK", 7, false);
		subr.setParentPane(order_entry);
		subr.setArg(0, order.getID());
		subr.setArg(1, getGen(table.getSelectedRow()));
		if (printStatus != null) {
			subr.setArg(2, printStatus);
		}
		
		try {
			subr.call();
		}
		catch (SessionException e) {
			e.printStackTrace();
			LOGGER.error("There was an error checking vendor minimum target", e);
			// A failing subroutine call lets the action continue rather than blocking it.
			return true;
		}
			
		targetOkay = Tools.uniBoolean(subr.getArg(3));
		
		if (targetOkay) {
			return true;
		}
		warningMsg = subr.getArg(4);
		noAuthMsg = subr.getArg(5);
		targetDesc = subr.getArg(6);
			
		String prompt = warningMsg + "\u00feDo you want to Continue?";
		
		int answer = EclipseOptionPane.showConfirmDialog("targetCheck",
				order_entry,
				prompt,
				"Vendor Minimum Target", 
				5, 
				2);
		
		// Any answer other than 1 asks for a FREIGHT.TARGET.OVERRIDE authorization; an authorized
		// override is recorded as an order comment.
		if (answer != 1) {
			String authorized_user =
					Authorization.getAuthorization(this.order_entry,
									noAuthMsg, "FREIGHT.TARGET.OVERRIDE", 0);
	
			// A null or empty authorization means no user authorized the override, so the target
			// check fails.
			if (authorized_user == null || "".equals(authorized_user)) {
				return false;
			}
			StringBuffer commentBuffer = new StringBuffer();
			commentBuffer.append("User ");
			commentBuffer.append(authorized_user);
			commentBuffer.append(" has overridden the Vendors Minimum Target of ");
			commentBuffer.append(targetDesc);
			OrderTools.addComment(order_entry.getLedger(), commentBuffer.toString());
			return true;
		}
		
		return false;		
	}
	
	/**
	 * Clears all of the data from within the panel
	 */
	public void clearAllData() {
		table.clearTable();
		has_been_visited = false;
		selectedGen = 0;
	}
	
	/**
	 * Method that returns the state of the prtStatusChgViewOnly flag
	 * @return true if should change display to view only
	 */
	protected boolean getPrtStatusChgViewOnly() {
		return prtStatusChgViewOnly;
	}
	
	public void setAvalaraError(boolean avalara_error) {
		this.avalara_error = avalara_error;
	}
	
	public boolean getAvalaraError() {
		return this.avalara_error;
	}
	
	private abstract class TableAbsTask {
		protected final int row;
		protected final int col;
		protected String new_value;
		protected final String old_value;
		protected final String old_display;
		protected final int nxt_row;
		protected boolean reset_flag;
		protected boolean reset_select_flag;
		protected int reset_col;
		
		abstract public void runImpl();
		abstract public void updateUIImpl();
		
		public TableAbsTask(TableInputChangeEvent e) {
			row = e.getRow();
			col = e.getColumn();
			new_value = e.getNewID();
			old_value = e.getOldID();
			old_display = e.getOldDisplayString();
			// The next row is captured when the task is built, before runImpl can change the
			// table.
			nxt_row = getNextRow(row);
			reset_flag = false;
			reset_select_flag = false;
			reset_col = col;
		}
		
		public void run() {			
			// The new value is passed upper cased to the auth prompt before the task-specific work
			// runs.
			setAuthPrompt(new_value.toUpperCase());
			runImpl();
		}
		
		public void updateUI() {
			updateUIImpl();
		}
	}
	
	/**
	 * Class used to hold <code>BRxxx</code> validation commands.
	 */
	protected class BRShipViaValidation extends Validation	{
		/**
		 * Instantiates <code>BRShipViaValidation</code>.
		 */
		public BRShipViaValidation() {
			super("S:VERF.BR.SHIPVIA",
					"MCU");
		}
		
		public int validate(InputField field,
				Object word,
				boolean help,
				String validation_mode) {
			
			return super.validate(field, word, help, validation_mode);
		}
	}
	
}
