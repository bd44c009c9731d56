package com.obnedor.orderentry;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneForceChangeInitial;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.files.UET;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import javax.swing.event.ListSelectionListener;

public class OEScheduleItem extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier, ListSelectionListener {
	protected long uom_qty;
	protected long pack_qty;
	protected Ledger order;
	protected String pack_alpha;
	protected String ldid;
	protected String prod_id;
	protected ELabel order_qty_label;
	protected boolean authorized_pack;
	protected NumberInput open_qty_field;
	protected EclipseTable ship_table;
	protected EDynArray prd_array;
	protected EDynArray prd_br;
	protected int chk_avail_row;
	protected int change_row;
	private String fieldName;
	protected String tag_type = "SCHED";				
	protected int auth_lvl = 0;
	protected EDynArray ship_ids;
	protected EDynArray ship_qtys;
	protected Product product;
	protected String sv_tag_location = "";
	protected String sv_ship_type = "";
	protected long sv_tag_diff = 0;
	protected boolean new_pil;				
	protected boolean dir_pil;				
	protected boolean crd_pil;				
	private static final String CLASS_NAME = OEScheduleItem.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	protected long adjustLineQty(LineData lineData, int current_row, long qty_change, EDynArray oldShipmentIds) {
		int ct = ship_table.getRowCount();
		int data_line = 0;
		EDynArray data = new EDynArray();
		EDynArray ids = new EDynArray();
		boolean skipBreakReason = false;		
		fieldName = "ShipQty";
		tag_type = "SCHED";					
		// Builds the pick list from every other row whose change is allowed; ids maps each
		// pick-list position (1-based) back to its 0-based table row.
		for (int ln=0; ln<ct; ln++) {
			if (ln != current_row) {
				LineData row_data = getLineData(ln);
				if (row_data.getChangeAllowed()) {
					data_line++;
					ids.set(1, data_line, ""+ln);
					data.set(1, data_line, 1, ship_table.getDisplayValueAt(ln, 0));
					data.set(1, data_line, 2, ship_table.getIDValueAt(ln,  2));
					data.set(1, data_line, 3, ship_table.getIDValueAt(ln,  3));
					data.set(1, data_line, 4, ship_table.getDisplayValueAt(ln,  4));
					data.set(1, data_line, 5, ship_table.getIDValueAt(ln,  5));
					data.set(1, data_line, 6, ship_table.getIDValueAt(ln,  6));
					data.set(1, data_line, 7, ship_table.getIDValueAt(ln,  7));
					data.set(1, data_line, 8, ship_table.getIDValueAt(ln,  8));
				}
			}
		}
		long effected_change = 0;
		String title;
		// A negative change means the current row shrank, so another row must grow to keep the
		// total, and the reverse for a positive change.
		if (qty_change < 0) {
			title = "increase by ";
		} else {
			title = "decrease by ";
		}
		title = title + Math.abs(qty_change);
		int selected_row = selectLineToChange(current_row, ids, data, title);
		if (selected_row >= 0) {
			change_row = Tools.uniInt(ids.get(1,selected_row+1));
			// Ship quantities are stored in base units, so dividing by uom_qty gives the row
			// quantity in the line's unit of measure; change_row is 0-based while the arrays are
			// 1-based.
			long row_qty = Tools.uniLong(ship_qtys.get(change_row+1)) / uom_qty;
			long order_qty = Tools.uniLong(order_qty_label.getText());			
			// +1 for a normal order, -1 for a credit
			int qty_sign = (int) (order_qty / Math.abs(order_qty));
			// Compares in the order's sign so credits work the same way: if the chosen row holds
			// more than the requested change, only part of it is taken; otherwise the row is
			// emptied to 0 and the change is capped at what it held. Example: row 5, change 3
			// gives effected_change -3 and row 2; row 2, change 3 gives effected_change -2 and row
			// 0.
			if (row_qty * qty_sign > qty_change * qty_sign) {
				effected_change = qty_change * -1;
				row_qty = row_qty + effected_change;
			} else {
				effected_change = row_qty * -1;
				row_qty = 0;
			}
			if (order.isDTSShipment() || order.isDTSPurchaseOrder()) {		
				EDynArray ship_id = ship_ids.get(change_row+1);
				String nstat = Tools.field(ship_id, "~", 5);
				// Field 5 of the ship id holds the DTS status; a cancelled ("X") shipment may not
				// be decreased, and the method returns 0 at once with nothing changed.
				if (effected_change < 0 && nstat.equals("X")) {
					EclipseOptionPane.showErrorMessage("NoDecreaseQtyShipment", this, "Cannot decrease cancelled DTS shipment quantity.");
					effected_change = 0;
					return 0;
				}
			}
			// The title starts with "i" only for an increase; availability is then checked on the
			// row that grows, otherwise on the edited row.
			if (title.startsWith("i")) {
				chk_avail_row = change_row+1;
			} else {
				chk_avail_row = current_row+1;
			}
			long minimum_pack = Tools.uniLong(prd_br.get(1));
			long test_ship = row_qty * uom_qty;
			if (order.getMode().equals("S")) {
				// In mode "S" a ship quantity that is not a multiple of the minimum pack needs
				// authorization once; after that authorized_pack skips the prompt for later
				// changes. A refused prompt zeroes the change but the steps below still run.
				if (!authorized_pack && minimum_pack > 1 && (test_ship % minimum_pack) != 0) {
					String prompt = "Ship below the minimum package quantity of " + (minimum_pack / pack_qty) + pack_alpha;
					String user = OrderTools.isUserAuthorized(prompt, "SOE.PACKAGE.QTY", this, order);
					if (user.equals("")) {
						effected_change = 0;
					} else {
						authorized_pack = true;
					}
				}
			}
			EDynArray ship_id = ship_ids.get(change_row+1);
			EDynArray oldShipId = ship_ids.get(current_row+1);
			boolean qty_change_allowed = true;
			String fmTagId = Tools.field(Tools.field(oldShipId, "~", 4), "^", 2);
			fmTagId = Tools.field(fmTagId, ".", 1);
			String toid = Tools.field(ship_id, "~", 4);
			String newTgId = Tools.field(toid, "^", 2);
			newTgId = Tools.field(newTgId, ".", 1);
			String fromTType = Tools.field(oldShipId, "~", 3);
			String toTType = Tools.field(ship_id, "~", 3);
			String fromTLoc = Tools.field(oldShipId, "~", 4);
			String toTLoc = Tools.field(ship_id, "~", 4);
			// Moving quantity between two tags at the same location does not break a tag, so the
			// break reason prompt is skipped.
			if (fromTType.equals("T") && toTType.equals("T") && toTLoc.equals(fromTLoc)) {
					skipBreakReason = true;
				}			
			boolean lockReturnTag = false;
			// A return, field or other tag ("R", "F", "O") with a tag id on either side blocks the
			// change entirely until that tag is broken.
			if ((fromTType.equals("R") || fromTType.equals("F") || fromTType.equals("O")) && !Tools.field(fromTLoc, "^", 2).isEmpty()) {
				lockReturnTag = true;
			} 
			if ((toTType.equals("R") || toTType.equals("F") || toTType.equals("O")) && !Tools.field(toTLoc, "^", 2).isEmpty()) {
				lockReturnTag = true;
			}
			if (lockReturnTag) {			
				String rMsg = "The Return Tag must be broken first to be able to change these ship quantities";
				EclipseOptionPane.showErrorMessage("NoChangeReturnTag", this,rMsg);
				effected_change = 0;
				return 0;
			}
			if (Tools.field(ship_id, "~", 3).equals("T")) {
				lineData.setTagOrderID(Tools.field(ship_id, "~", 4));
				// tag_type is "BREAK" only for the duration of this check so
				// verifyTagChangeAllowed picks the break-authorization path, then reset to the
				// default.
				tag_type = "BREAK";							
				qty_change_allowed = verifyTagChangeAllowed(lineData, fieldName, row_qty, skipBreakReason, false);
				tag_type = "SCHED";							
			} else if (Tools.field(ship_id, "~", 8).equals("T")) {
				lineData.setTagOrderID(Tools.field(ship_id, "~", 9));
				qty_change_allowed = verifyTagChangeAllowed(lineData, fieldName, row_qty, skipBreakReason, false);
			} else if (Tools.field(ship_id, "~", 3).equals("D") && !order.isNewItem()) {
				int dir_gen = Tools.uniInt(Tools.field(ship_id, "~", 7));
				if (dir_gen > 0) {
					qty_change_allowed = OrderTools.isDirectEditable(this,  order,  dir_gen);
				}
			}
			if (qty_change_allowed) {					
				ship_qtys.set(change_row+1, ""+(row_qty * uom_qty));
				lineData.setShipQuantity(ship_qtys.get(change_row+1).toLong());
				if (Tools.field(ship_id, "~", 3).equals("D")) {		
					// Field 10 of a direct ship id is set to "*" once its quantity changes.
					ship_id = new EDynArray(Tools.fieldStore(ship_id, '~', 10, 1, "*"));
				}
				// sv_tag_diff holds tag quantity still to be restored; a tag row, or a non-tag row
				// whose new quantity equals the outstanding amount exactly, takes over the saved
				// ship type and location and reduces the outstanding amount by its ship quantity.
				if (sv_tag_diff != 0) {				
					String stype = Tools.field(ship_id, "~", 3);
					if (stype.equals("T") || !stype.equals("T") && lineData.getShipQuantity() == sv_tag_diff) {
						ship_id = new EDynArray(Tools.fieldStore(ship_id, '~', 3, 1, sv_ship_type));
						ship_id = new EDynArray(Tools.fieldStore(ship_id, '~', 4, 1, sv_tag_location));
						ship_ids.set(change_row + 1, ship_id);
						sv_tag_diff -=  ship_qtys.toLong(change_row + 1);
					}
				}
			} else {
				effected_change = 0;
			}
		}
		return effected_change;
	}
	/**
	 * Returns a 0-based index into ids, or whatever the dialog returns when nothing is chosen; the
	 * caller treats a negative value as no selection.
	 */
	protected int selectLineToChange(int current_row, EDynArray ids, EDynArray data, String title) {
		int select_count = ids.dcount(1);
		// With a single candidate no dialog is shown; otherwise a row already holding the full
		// order quantity is chosen automatically before falling back to the dialog.
		if (select_count == 1) {
			return 0;
		} else {
			long order_qty = Tools.uniLong(order_qty_label.getText()) * uom_qty;	
			for (int select_row=1; select_row<=select_count; select_row++) {
				int table_row = Tools.uniInt(ids.get(1,select_row));
				long sel_qty = Tools.uniLong(ship_qtys.get(table_row + 1));
				if (sel_qty == order_qty && table_row != current_row) {
					return select_row-1;
				}
			}
		}
		MenuTableDialog mtable = selectLineDialog(ids, data, title);
		mtable.showDialog();
		return mtable.getSelectedRow();
	}
	/**
	 * Built lazily on first use and cached for the life of this pane.
	 */
	protected Product getProduct() {
		if (product == null) {
			product = new Product(prod_id, prd_array);
		}
		return product;
	}
	/**
	 * Returns an empty string when the change may be posted, else the message to show; a negative
	 * ship generation skips every check.
	 */
	protected String verifyPostAllowed(LineData data) {
		String post_error = "";
		if (data.getShipGen() < 0) {
			return post_error;
		}
		String mode = order.getMode();
		String directGid = order.getEField(Ledger.DIRECT_GID_XREF, data.getShipGen()).toString();
		if (mode.equals("P") || (mode.equals("S") && !directGid.isEmpty())) {
			int temp_gen = data.getShipGen();
			if (mode.equals("S")) {
				// In sales mode with a direct, the invoice is looked up on the generation that
				// matches the direct's gen id instead of the line's own.
				temp_gen = Tools.locate(directGid, order.getAllGensEField(Ledger.GEN_ID), 1, 0);
			}
			String inv_no = order.getField(Ledger.INVOICE_ID, temp_gen);
			if (!inv_no.isEmpty()) {
				// The invoice number is padded to 3 places with "0" before being appended to the
				// order id to form the receivable key.
				String ar_id = order.getID() + "." + Tools.padRight(inv_no, '0', 3);
				try {
					EDynArray check_id = Tools.readRecord("AR", ar_id, 2, 2);
					if (check_id != null && !check_id.equals("")) {
						ar_id = Tools.field(check_id, ".", 2, 2);
						long ar_balance = Tools.uniLong(Tools.readRecord("AR", ar_id, 8, 2));
						// A zero balance means the receivable is fully paid, so the change is
						// refused; otherwise it is refused only when the GL period is closed.
						if (ar_balance == 0) {
							post_error = "This change is not allowed. This order is already paid on " + ar_id;
						} else {
							String ar_oid = Tools.field(ar_id, ".", 1);
							if (!GLAuto.checkGLPost(Tools.field(check_id, ".", 1), ar_oid)) {
								post_error = "This change is not allowed. This order is reconciled on an order in a closed period.";
							}
						}
					}
				} catch(Exception e) {
					String msg = "Error encountered while checking if gl post is allowed.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			}
		}
		return post_error;
	}
	/**
	 * An empty tag order id means the line is not tagged and any change is allowed; otherwise the
	 * tag id is reduced to its order id as a side effect.
	 */
	protected boolean verifyTagChangeAllowed(LineData data, String fieldName, long newQty, boolean skipBreakReason, boolean setReturnMsg) {
		if ("".equals(data.getTagOrderID())) {
			return true;
		}
		String tag_info = Tools.field(data.getTagOrderID(), "^", 2);	
		String tag_ldid = Tools.field(tag_info, ".", 2);
		String tag_oid = Tools.field(tag_info, ".", 1);
		data.setTagOrderID(tag_oid);
		data.getShipQuantity();
		Ledger tag_ledger = Ledger.readLedger(this, data.getTagOrderID(), true, new EDynArray());
		if (tag_ledger != null) {
			LedgerDetail ld_record = LedgerDetail.readLedgerDetail(tag_ledger.getID(), tag_ldid);
			String tag_string = "^" + order.getID() + "." + ldid;
			int occr = 1;
			Tools.EclipseInteger am = new Tools.EclipseInteger();
			Tools.EclipseInteger tag_gen = new Tools.EclipseInteger();
			Tools.EclipseInteger pos = new Tools.EclipseInteger();
			long tagQty = 0;
			boolean closedPeriod = false;
			boolean tagReceived = false;
			// Sums the tagged quantity over every occurrence of this order line within the tag
			// order's detail; the position holders are recreated for each search.
			while (Tools.findString(tag_string, ld_record.getEField(LedgerDetail.PROD_TYPE), occr, am, tag_gen, pos)) {
				if (Tools.field(ld_record.getEField(LedgerDetail.PROD_TYPE).get(1, tag_gen.getValue(), pos.getValue()),'^',2).toString().equals(order.getID() + "." + ldid)) {
					tagQty = tagQty + Tools.uniLong(ld_record.getEField(LedgerDetail.QTY_NONSTK).get(1,tag_gen.getValue(),pos.getValue()));
					if (! tag_ledger.getField(Ledger.INVOICE_ID, tag_gen.getValue()).equals("")) {
						String invGLDate = tag_ledger.getField(Ledger.GL_DATE, tag_gen.getValue()).toString();
						// The closed-period flag never applies to ship quantity edits, and
						// reflects only the last invoiced generation found.
						closedPeriod = !fieldName.equals("ShipQty") && !invGLDate.equals("0") && !invGLDate.equals("") && ! GLAuto.checkGLPost(invGLDate,tag_oid.substring(0,1));
						if (tag_ledger.getField(Ledger.ORDER_STATUS, tag_gen.getValue()).toString().equals("R")) {
							tag_ledger.setGen(Tools.uniInt(tag_gen.getValue()));
							tagReceived = true;
						}
					}
				}
				occr++;
				am = new Tools.EclipseInteger();
				tag_gen = new Tools.EclipseInteger();
				pos = new Tools.EclipseInteger();
			}
			String addDesc = "";
			if(setReturnMsg) {
				addDesc = "return ";
			}
			// The authorization levels are tried in order: below 3 with a closed period needs a
			// key, above 1 only a confirmation, level 1 a confirmation only while scheduling, and
			// otherwise a key depending on whether a break is in progress.
			if (auth_lvl<3 && closedPeriod) {		
				if (OrderTools.isUserAuthorized("change a " + addDesc + "tag in a closed GL period", "OE.TAG.EDIT.CLOSED.PERIOD", this, order).isEmpty()) {
					return false;
				}
			} else if (auth_lvl>1) {				
				if (!verifyTagChange(closedPeriod, setReturnMsg, tag_ledger, tagReceived)) {
					return false;
				}
			} else if (auth_lvl==1 && tag_type.equals("SCHED")) {
				if (!verifyTagChange(false, setReturnMsg, tag_ledger, tagReceived)) {
					return false;
				}
			} else if (tag_type.equals("BREAK")) {		
				tag_type = "SCHED";
				if (tagReceived) {
					return checkTaggedReceivedChange(addDesc, tag_ledger);	
				} else if (OrderTools.isUserAuthorized("change a " + addDesc + "tagged quantity", "OE.TAGGED.QTY.EDIT", this, order).isEmpty()) {
					return false;
				}
			} else if (OrderTools.isUserAuthorized("change a " + addDesc + "tagged quantity", "SOE.SCHEDULE.TAGS", this, order).isEmpty()) {
				return false;
			}
			// A received tag cannot supply more than the quantity it holds.
			if (fieldName.equals("ShipQty") && tagReceived && tagQty < newQty) {	
				EclipseOptionPane.showErrorMessage("NoDTSSchedule", this, "Tagged Receipt Does NOT Have Enough Material to Meet Shipment Requirements.");
				return false;
			}
			if (skipBreakReason || setReturnMsg) {
				return true;
			}
			EDynArray reasons = new EDynArray();
			try {
				EclipseSubroutine subr = new EclipseSubroutine("GET.BROKEN.TAG.REASONS", 4);
				subr.setArg(0, order.getField(Ledger.STOCK_BRANCH));
				subr.call();
				reasons = new EDynArray(subr.getArg(1));
			} catch (Exception e) {
				LOGGER.error("Failed to complete subroutine call to GET.BROKEN.TAG.REASONS.", e);
			}
			if (Tools.uniBoolean(reasons)) {
				String msg = "You are about to break the Order Tag, reason for breakage:";
				String reasonsValidation = "";
				// The loop stops one short of the value count, so the last entry of reasons is
				// left out of the list of choices.
				for (int x = 1; x < reasons.dcount(); x++) {
					reasonsValidation = reasonsValidation + reasons.get(x).toString();
					if (x < reasons.dcount() - 1) {
						reasonsValidation += ",";
					}
				}
				String brokenTagReason = Tools.uniString(EclipseOptionPaneForceChangeInitial.showInputDialog("Tag Break", getDialogParent(), msg,new Validation("D:," + reasonsValidation, ""), "", true).get(1));
				if (Tools.uniBoolean(brokenTagReason)) {
					data.setBrokenTagReason(brokenTagReason);
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}
	public boolean verifyTagChange(boolean closedPeriod, boolean setReturnMsg, Ledger tagOrder, boolean tagReceived) {
		String addDesc = "";
		if(setReturnMsg) {
			addDesc = "Return ";
		}
		if (tagReceived) {		
			return checkTaggedReceivedChange(addDesc, tagOrder);
		} else {
			String message;
			if(closedPeriod)
				message = "You Are About to Change a " + addDesc +  "Tagged Quantity in a Closed GL Period!";
			else
				message = "You Are About to Change a " + addDesc +  "Tagged Quantity!";
			return verifyTagChange(message);
		}
	}
	public boolean verifyTagChange(String message) {
		// Any answer other than 0 counts as agreement.
		int ans = EclipseOptionPane.showConfirmDialog("changeTag", this, message, title, 2, 2);
		return (ans != 0);
	}
	private boolean checkTaggedReceivedChange(String addDesc, Ledger tagOrder) {
		boolean tagChangeOk = false;
		try {
			EclipseSubroutine subroutine = new EclipseSubroutine("CHECK.TAGGED.RECV.KEYS", 9);
			subroutine.setArg(0, tagOrder.getID());
			subroutine.setArg(1, tagOrder.getGen());
			subroutine.setArg(2, addDesc);
			subroutine.setArg(4, true);
			subroutine.call();
			String authKey = subroutine.getArg(5).toString();
			int reqAuthKeyLvl = Tools.uniInt(subroutine.getArg(6));
			String message = "Change a Received " + addDesc + "tagged quantity";
			// Authorization uses the key and level returned by the subroutine; a session error
			// leaves the change refused.
			tagChangeOk = !OrderTools.isUserAuthorized(message, authKey, this, reqAuthKeyLvl, "", tagOrder).equals("");
		} catch(SessionException e) {
			String msg = "Error encountered while calling CHECK.TAGGED.RECV.KEYS";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return tagChangeOk;
	}
	private boolean checkInvFac() {
		boolean invFacOk = true;
		try {
			OESubroutine subr = new OESubroutine(order.getID(), "ORD.INV.FAC.CHECK", 8);
			subr.setArg(0, order.getGen());
			subr.setArg(1, prod_id);
			subr.setArg(2, order.getMode());
			int open_qty = Integer.parseInt(open_qty_field.getID());
			subr.setArg(3, open_qty);
			subr.call();
			// When the check fails, answering 0 to the prompt refuses the change; a session error
			// leaves it allowed.
			if (!Tools.uniBoolean(subr.getArg(5))) {
				String error_prompt = subr.getArg(7);
				int ret_val = EclipseOptionPane.showConfirmDialog("checkInvFac", this, error_prompt, "OE Schedule Item", 2);
				if (ret_val == 0) {
					invFacOk = false;
				}
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling ORD.INV.FAC.CHECK.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return invFacOk;
	}
	protected boolean checkPILs() {
		return checkPILs(false);
	}
	protected boolean checkPILs(boolean rev_qty) {
		boolean pil_ok = true;
		int open_qty = 0;
		try {
			// An unparseable open quantity is logged and treated as 0.
			open_qty = Integer.parseInt(open_qty_field.getID());
			if (rev_qty) {open_qty = open_qty * -1;}
		} catch (NumberFormatException e) {
			String msg = "Error encountered while checking pil.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		// In sales mode each flag marks a case whose PIL check was already passed, so it is not
		// repeated.
		if (order.getMode().equals("S")) {
			if (order.isNewItem() && new_pil) {
				return pil_ok;
			} else if (open_qty < 0 && crd_pil) {
				return pil_ok;
			} else if (order.hasDirect() && dir_pil) {
				return pil_ok;
			} else {
				String new_stat = ship_table.getIDValueAt(ship_table.getSelectedRow(), 5);
				if (new_stat.equals("D")) {				
					if (dir_pil) {
						return pil_ok;
					}
				}
			}
		}
		// Products with status 3, 6 or 9 are never checked.
		if (!(getProduct().getField(Product.STATUS).equals("3") || getProduct().getField(Product.STATUS).equals("6") || getProduct().getField(Product.STATUS).equals("9") )) {
			pil_ok = OECheckPIL.checkPIL(this, order, getProduct(), open_qty, ldid);
			boolean uet_enabled = false;
			if (Tools.uniBoolean(Common.getField(29))) {
				String ctrb_id = "UET.ENABLED~" + order.getField(Ledger.STOCK_BRANCH);
				EDynArray ok = Tools.readRecord("CONTROL.BR", ctrb_id, 1);
				if (ok != null) {uet_enabled = true;}
			}
			if (pil_ok && uet_enabled) {
				EDynArray oid_data = new EDynArray(); 
				oid_data.set(1, order.getID());
				oid_data.set(2, "" + order.getGen());
				oid_data.set(3, ldid);
				oid_data.set(4, order.getField(Ledger.PRODUCT_ENTITY));
				oid_data.set(5, getProduct().getID());
				UET.uetAutoLog(this, true, "PEMDS", "9", "" + open_qty, oid_data);
			}
		}
		return pil_ok;
	}
}
