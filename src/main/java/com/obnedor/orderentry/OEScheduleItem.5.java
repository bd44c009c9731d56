package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import java.util.Calendar;
import javax.swing.event.ListSelectionListener;

/**
 * This is the Order Entry Line Item Scheduler.  This object is used for
 * entering and editing ship to records and scheduled ship dates for a 
 * particular stock product.  
 */

public class OEScheduleItem extends ContentPane
	implements ActionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier, ListSelectionListener
{
	protected Ledger  order;	 // Ledger transaction we are operating on
	protected String ldid;
	protected EclipseTable ship_table;

	protected long   uom_qty;
	protected LedgerDetail ld_array;
	protected NumberInput open_qty_field;
	protected TextAreaInput prod_desc;

	protected String update_require_date = "";
	private EDynArray require_date_change;

	protected EDynArray ship_ids;
	protected EDynArray ship_qtys;
	protected EDynArray avail_ids;
	protected EDynArray avail_qtys;
	protected EDynArray prdd_gens;

	protected OEScheduleRelatedItemData tagAlongData = new OEScheduleRelatedItemData();

	private static final String CLASS_NAME = OEScheduleItem.class.getName();
	private static final Logger LOGGER     = Logger.getLogger(CLASS_NAME);

/**
 * Handles the value in the open quantity field being changed.  This requires
 * us to re-allocate the order and adjust the quantities.
 *
 * @param  new_qty  New value of the open quantity.
 * @param  open_qty New value of the open quantity formatted for storage in the
 *              database. Supports negative quantities.
 * @param  old_qty  Previous value of the open quantity field.
 */
	protected void updateOpenQty(long new_qty, long open_qty, String old_qty)
	{
		EDynArray table_data = new EDynArray();
		String rstkPn = Tools.readControlRecord("SOE.RESTOCK.PRD").toString();
		boolean deleteRstkFeeLine = Authorization.checkKey("SOE.RETURN.RSTK.FEE.DEL");
		String new_open_qty = "";
		String order_qty    = "";
		boolean tagFound = false;
		LineData data = new LineData();
		boolean skipBreakReason = false;
		long oldQty = Tools.uniLong(old_qty);
		long qoDiff = open_qty - oldQty;  // qoDiff will be negative when order qty is decreasing
		// For a return line (old quantity below zero) the sign of the change is flipped so qoDiff
		// stays negative when the return shrinks; e.g. old -5 to new -3 gives qoDiff -2 instead of
		// +2.
		if (oldQty < 0 && (open_qty < 0 || open_qty > oldQty) ) { // Return lines measure the change in the opposite direction.
			qoDiff = -open_qty + oldQty;
		}
		
		// No broken tag reason needed when the quantity is not decreasing, except in turnkey mode.
		if (qoDiff >= 0 && !order.getMode().equals("T")) {
			skipBreakReason = true;
		}
		
		// If a line carries a T tag, verify the tag change is allowed.
		for (int i = 1; i <= ship_ids.dcount(); i++) {
			String sid = ship_ids.get(i).toString();
			if (ship_qtys.get(i).toString().equals("")) {
				continue;
			}
			int qty = ship_qtys.get(i).toInt();
			if (qty == 0) {
				continue;
			}
			String tagged1 = Tools.field(sid, '~', 3);
			String tagged2 = Tools.field(sid, '~', 8);
			if (tagged1.equals("T") || tagged2.equals("T")) {
				tagFound = true;
				for (int x = 0; x < ship_table.getRowCount(); x++) {
					// Table rows are matched to ship lines by tag column 7 and quantity column 4,
					// so two rows with the same tag and quantity resolve to the first.
					if (ship_table.getIDValueAtAbsolute(x, 7).equals("T") && Tools.uniInt(ship_table.getIDValueAtAbsolute(x, 4)) == qty) {
						data = getLineData(x);
						data = getLineData(x);
						if (!verifyTagChangeAllowed(data,"openQty", qty, skipBreakReason, false)) {
							// Rejecting the change restores the field text and leaves all arrays
							// untouched.
							open_qty_field.setValue(old_qty);
							return;
						}
						break;
					}
				}
			}
			if (tagFound) {
				break;
			}
		}

		// If no T tags were found, look for R, F or O tags tied to another order.
		if (!tagFound) {
			for (int i = 1; i <= ship_ids.dcount(); i++) {
				String sid = ship_ids.get(i).toString();
				if (ship_qtys.get(i).toString().equals("")) {
					continue;
				}
				int qty = ship_qtys.get(i).toInt();
				if (qty == 0) {
					continue;
				}
				String tagged1 = Tools.field(sid, '~', 3);
				if (tagged1.equals("R") || tagged1.equals("F") || tagged1.equals("O")) {
					String toid = Tools.field(sid, '~', 4);
					// Only tags whose location carries an order id after '^' are locked to another
					// order and need checking.
					if (!Tools.field(toid, '^', 2).isEmpty()) {
						tagFound = true;
						for (int x = 0; x < ship_table.getRowCount(); x++) {
							if (ship_table.getIDValueAtAbsolute(x, 7).equals(tagged1) && ship_table.getIDValueAtAbsolute(x, 8).equals(toid)
							 && Tools.uniInt(ship_table.getIDValueAtAbsolute(x, 4)) == qty) {
								data = getLineData(x);
								data = getLineData(x);
								if (!verifyTagChangeAllowed(data,"openQty", qty, skipBreakReason, true)) {
									open_qty_field.setValue(old_qty);
									return;
								}
								break;
							}
						}
						
					}
				}
				if (tagFound) {
					break;
				}
			}			
		}
		
		// If the summed ship quantities and the new open quantity have opposite signs, the integer
		// quotient is negative and all ship quantities are cleared so allocation starts fresh; the
		// zero check keeps the division from throwing.
		if (open_qty != 0 && Tools.sum(ship_qtys)/open_qty < 0) {
			ship_qtys.setValue("");
		}

		// Sales mode does not allow a negative open quantity
		if (order.getMode().equals("S") && new_qty < 0) {
			open_qty_field.setValue(old_qty);
			return;
		}

		// If the change modifies quantity on a line item connected to a DTS order, display an error message
		String errMsg = "";
		if(order.isDTSPurchaseOrder()) {
			if(order.isJMDTSPurchaseOrder()) {
				errMsg="Cannot update the open quantity on a Job Management Direct Through Stock Purchase Order.";
			} else {
				errMsg="Cannot update the open quantity on a Direct Through Stock Purchase Order.\n";
				 errMsg+="Update the order quantity on the Direct Through Stock Sales Order instead.";
			}
		}
		if(order.isDTSShipment()) {
			errMsg="Cannot update the open quantity on a Direct Through Stock Shipment Order.";
		}
		if(order.isDTSCredit()) {
			errMsg="Cannot update the open quantity on a Direct Through Stock Credit Order.";
		}
		// Zeroing the restocking fee line in sales mode needs the delete key; the product id is
		// compared with the control record value.
		if (order.getMode().equals("S") && new_qty == 0 && !rstkPn.isEmpty()
		 && !ld_array.getValue().get(1).toString().isEmpty() && ld_array.getValue().get(1).equals(rstkPn)
		 && !deleteRstkFeeLine) {
			errMsg="Not authorized to change the open quantity to 0 on a Restocking Fee Line Item.";
		}
		if (!errMsg.equals("")) {
			EclipseOptionPane.showErrorMessage("DTSOpenQtyError", this, errMsg);
			open_qty_field.setValue(old_qty);
			return;
		}
		// Runs only after every rejection check above has passed, so ship_ids is changed only when
		// the update goes ahead.
		if (qoDiff < 0) {
			// Quantity is decreasing, so unlock R, F and O tags from their order
			changeRFOTags();
		}

		try {
			String auth_key = "";

			OESubroutine subr = new OESubroutine(order,"JAVA.OE.ALLOC.QTYS", 21);
			subr.setArg( 0,  order.getID()   );
			subr.setArg( 1,  ""+order.getGen()    );
			subr.setArg( 2,  ""+order.getQSign() );
			subr.setArg( 3,  (order.isNewItem() ? "1" : "") );
			subr.setArg( 4,  ldid);
			subr.setArg( 5,  ld_array.getValue());
			subr.setArg( 7,  "1");
			subr.setArg( 8,  ""+uom_qty);
			subr.setArg( 9,  ship_qtys );
			subr.setArg(10, ship_ids);
			subr.setArg(11, avail_qtys);
			subr.setArg(12, avail_ids);
			subr.setArg(13, prdd_gens);
			subr.setArg(15, auth_key);
			// The subroutine receives the quantity multiplied by the order's sign, unlike
			// open_qty, which is already in storage form.
			subr.setArg(19, ""+new_qty * order.getQSign());
			// data stays an empty LineData unless a tagged row matched above, so the broken tag
			// reason is empty in that case.
			subr.setArg(20, data.getBrokenTagReason());
			subr.call();

			// A non-empty key returned in slot 15 means the allocation over-commits inventory; the
			// call is repeated with the same arguments once a user authorizes it, and a refused
			// authorization restores the old quantity without committing anything.
			auth_key = subr.getArg(15);
			if (!auth_key.equals(""))
			{
				// If here, need manager authorization for order over commitment
				String user = OrderTools.isUserAuthorized("overcommit inventory", auth_key, this, order);
				if (user.equals("")) {
					open_qty_field.setValue(old_qty);
					return;
				}

				subr.setArg(15, auth_key);
				subr.call();
			}

			// Commit work to arrays - record and display
			String id = ld_array.getID();
			// Results are copied back only after the final call, so an abandoned authorization
			// leaves every array unchanged.
			ld_array.setValue(id, new EDynArray(subr.getArg(5)), false, false);

			ship_qtys.setValue(subr.getArg(9));
			ship_ids.setValue(subr.getArg(10));
			avail_qtys.setValue(subr.getArg(11));
			avail_ids.setValue(subr.getArg(12));
			prdd_gens.setValue(subr.getArg(13));
			auth_key = subr.getArg(15);

			table_data.setValue(subr.getArg(6));

			new_open_qty = subr.getArg(16);
			order_qty = subr.getArg(17);
			EDynArray closeWhReq = new EDynArray(subr.getArg(18));
			if (!closeWhReq.equals("")) {
				OrderTools.closeWarehouseRequest(this, closeWhReq);
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.OE.ALLOC.QTYS.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		String desc = prod_desc.getID();
		displayInformation (desc, table_data, order_qty, new_open_qty);
	}

	/**
	 * Strips the order id from the location of R, F and O tags so those
	 * lines are no longer locked to that order.
	 */
	private void changeRFOTags() {
		// Keeps only the part of field 4 before '^', e.g. "LOC^123" becomes "LOC"; ids without an
		// order part are left alone.
		for (int i = 1; i <= ship_ids.dcount(); i++) {
			String sid = ship_ids.get(i).toString();
			String ttyp = Tools.field(sid, '~', 3);
			if (ttyp.equals("R") || ttyp.equals("F") || ttyp.equals("O")) {
				String tLoc = Tools.field(sid, '~', 4);
				String tLocOid = Tools.field(tLoc, '^', 2);
				if (!tLocOid.isEmpty()) {
					tLoc = Tools.field(tLoc, '^', 1);
					ship_ids.set(i, Tools.fieldStore(sid, '~', 4, 1, tLoc));
				}
			}
		}
	}

	/**
	 * Checks whether the line should be repriced for the new branch and,
	 * if the user confirms, reprices it.
	 */
	protected void checkReprice(String new_branch, LineData data)
	{
		try {
			OESubroutine sbr = new OESubroutine( order, "JAVA.OE.CHK.REPRICE", 9);

			sbr.setArg( 0, order.getID()         );
			sbr.setArg( 1, ""+data.getShipGen() );
			sbr.setArg( 2, ""+order.getQSign() );
			sbr.setArg( 3, data.getShipDate() );
			sbr.setArg( 4, new_branch     );
			sbr.setArg( 5, ship_qtys           );
			sbr.setArg( 6, ship_ids            );

			sbr.call();

			String reprice_prompt = sbr.getArg(7);

			if (!reprice_prompt.equals("") ) {
				int ret_val = EclipseOptionPane.showConfirmDialog("Reprice",this,reprice_prompt,"Reprice",5,2);
				// 6 is taken as the confirm answer; the second call passes it in slot 8 so the
				// subroutine performs the reprice.
				if (ret_val == 6) {
					sbr.setArg( 0, order.getID()         );
					sbr.setArg( 1, ""+data.getShipGen() );
					sbr.setArg( 2, ""+order.getQSign() );
					sbr.setArg( 3, data.getShipDate() );
					sbr.setArg( 4, new_branch     );
					sbr.setArg( 5, ship_qtys           );
					sbr.setArg( 6, ship_ids            );
					sbr.setArg( 8, ret_val             );
					sbr.call();
				}
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.OE.CHK.REPRICE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * Changes the required date of a ship line and re-inserts the line.
	 */
	private boolean updateRequireDate(int row, String new_date)
	{
		LineData data = getLineData(row);
		String tmp = ship_table.getIDValueAt(row, 4);
		String old_ship_dt = new String(data.getShipDate());

		/* If there is no quantity, report it and return */
		int qty = Tools.uniInt(tmp);
		if (qty == 0) {
			EclipseOptionPane.showErrorMessage("NoQtysDefined",this,"There are no quantities defined for this line.","No Ship Quantities");
			return false;
		}	

		/* If the new date is before the order date, check that the user 
		 * wants to continue. */
		int cur_req_date = Tools.uniInt(order.getField(Ledger.ORDER_DATE));
		if (Tools.uniInt(new_date) < cur_req_date) {
			int ret_val = EclipseOptionPane.showConfirmDialog("ReqdDateWarn",this, "Required date is before ordered date.  Continue?",
					      "Confirm Require Date Change", 5, 2);
			// Only an answer of 1 cancels; any other answer continues with the earlier date.
			if (ret_val == 1) {
				return false;
			}
		}

		// The ship date is derived from the required date only when the change flag is set or
		// dates mirror, and never for status "I".
		if (require_date_change.get(1,1).toString().equals("1") || OrderTools.getMirrorShipRequireDate(order,"")) {

			if (!order.getField(Ledger.ORDER_STATUS).equals("I")) {

				String cn = order.getField(Ledger.PRODUCT_ENTITY);
				EDynArray cuss = Tools.readRecord("ENTITY",cn);
				int lead_time = Tools.uniInt(cuss.get(75));
				// Ship date is the required date minus the customer's lead days, e.g. required
				// 20010 with 5 lead days gives 20005; if that is before today it becomes today.
				int shp_date = Tools.uniInt(new_date) - lead_time;

				if (shp_date < (Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime())))) {

					String msg = "Shipdate of " + ToolsDateTime.convertEclipseDate(""+shp_date);
					msg += " required to meet customer's lead time of " + lead_time;
					msg += " days -- Shipdate will be set to today.";
					EclipseOptionPane.showErrorMessage("LeadTimeWarn",this,msg,"Insufficient Lead Days");

					data.setShipDate (ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime()));

				} else {
					data.setShipDate (Integer.toString(shp_date));
				}
			}
		}

		update_require_date = new_date;
		if (Integer.parseInt(data.getShipDate()) == Integer.parseInt(old_ship_dt)) {
			update_require_date += "\u00fe" + data.getShipGen();
		}
		data.setRequireDate(new_date);
		// The old row's quantity is zeroed before insertLine adds the line again, so the quantity
		// is not counted twice.
		ship_qtys.set(row+1,"0");

		insertLine(data, data.getShipDate(), data.getShipBranch(), data.getQuantityType(), data.getLocation(),
		           data.getShipStatus(), data.getShipInvoice(), new_date, data.getShipQuantity());

		return true;
	}

	/**
	 * The ship date has changed. Depending on the ship action they may want to
	 * change the require date.
	 */
	protected boolean updateShipDate(int row, String new_date, String new_branch)
	{
		// An empty date is refused before anything changes.
		if (new_date.equals("")) return false;
		// If tag along or parent item, verify ship date is correct.
			if ((tagAlongData.isTagAlong()|| tagAlongData.isParentItem()) &&
			!OrderTools.checkRelatedItemShipDate(this, order, ldid, new_date)) {
			return false;
		}
		LineData data = getLineData(row);
		// Zeroing first keeps the old row from being counted while setACD and insertLine place the
		// quantity on the new date.
		ship_qtys.set(row+1,"0");  // Indicate no qty until do ACD.
		setACD(data.getShipQuantity(), new_date, 1, row);

		/* Setup values to use in inserting which have a default of what was there already */
		String br = new_branch;
		// An empty branch means keep the line's current branch.
		if (br.equals("") ) br = data.getShipBranch();
		EDynArray checkReqDate = Tools.readControlRecord("CHK.REQ.DT");
		boolean mirrorDates = OrderTools.getMirrorShipRequireDate(order,"");
		if (checkReqDate != null && checkReqDate.toBoolean() && !mirrorDates ) {
			String message = "Ship Dates have changed, edit Required Dates?";
			int ret = EclipseOptionPane.showConfirmDialog("Required Date",this,message,"Required Date",5,2);
			if (ret == 6) {
				ship_table.requestFocus();
				ship_table.selectCellAt(ship_table.getSelectedRow(),1);
			}

		} else if (mirrorDates) {

			/* Add 5 days to the required date if the customer has a lead time */
			String cn = order.getField(Ledger.PRODUCT_ENTITY);
			EDynArray cuss = Tools.readRecord("ENTITY",cn);
			int lead_time = Tools.uniInt(cuss.get(75));
			// Any non-zero lead time adds a fixed 5 days, whatever its length; e.g. ship 20000
			// gives required 20005.
			if (Tools.uniBoolean(lead_time))
				data.setRequireDate(Tools.uniString((Tools.uniInt(new_date) + 5)));
			else
				data.setRequireDate(new_date);
		}

		insertLine(data, new_date, br, data.getQuantityType(), data.getLocation(),
		           data.getShipStatus(), data.getShipInvoice(), data.getRequireDate(), data.getShipQuantity());
		return true;
	}
}
