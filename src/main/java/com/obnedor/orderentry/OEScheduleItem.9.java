package com.obnedor.orderentry;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import javax.swing.JMenuItem;
import javax.swing.event.ListSelectionListener;

public class OEScheduleItem extends ContentPane
		implements ActionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier, ListSelectionListener {

	protected long uom_qty;
	protected long pack_qty;
	protected Ledger order;
	protected String pack_alpha;
	protected String ldid;
	protected String prod_id;
	protected String uom_desc;
	protected String default_type;
	protected String current_host_date;

	protected String update_require_date = "";
	protected String cur_line = "";
	protected String substitutes;
	protected String update_ship_branch = "";
	protected ELabel in_process_label;
	protected ELabel advDeliv_label;
	private ELabel detail_lot_msg;
	private ELabel procure_msg;
	protected boolean bid_ok;
	protected NumberInput open_qty_field;
	protected TextAreaInput prod_desc;
	protected EclipseTable ship_table;
	protected JMenuItem subs_menu;
	protected JMenuItem return_goods_menu;
	protected DataValidation valid_stats;
	protected DataValidation valid_types;
	protected LedgerDetail ld_array;
	protected EDynArray prd_array;
	protected EDynArray prd_br;

	protected String prd_control_type;
	protected MenuTableDialog select_line;

	protected int chk_avail_row;
	protected EDynArray ship_ids;
	protected EDynArray ship_qtys;
	protected EDynArray avail_ids;
	protected EDynArray avail_qtys;
	protected EDynArray prdd_gens;

	protected EDynArray um_table;
	protected String um_max = "";
	protected EMenuItem detail_lot_item;
	protected EDynArray no_qty_edit;
	protected boolean new_pil;
	protected boolean dir_pil;
	protected boolean crd_pil;
	protected boolean abc_logged;
	protected boolean abc_log_ok;
	protected String acd = "";
	protected int abc_logging_row = -1;
	protected EDynArray entity_auth_brs;
	protected String option = "Ship Quantities";

	protected OEScheduleRelatedItemData tagAlongData = new OEScheduleRelatedItemData();

	private static final String CLASS_NAME = OEScheduleItem.class.getName();
	private static final Logger LOGGER = Logger.getLogger(OEScheduleItem.CLASS_NAME);

	/**
	 * Returns false after showing an error when the product or the entity may not ship from br.
	 * Otherwise returns true.
	 */
	protected boolean verifyShipBranch(String br) {

		Product prd = getProduct();

		EDynArray accessible_branches = prd.getEField(Product.AUTHORIZED_BRANCHES);

		// An empty authorized-branch list on the product places no product-level restriction on
		// the branch.
		if (!accessible_branches.equals("")) {

			int x = Tools.locate(br, accessible_branches, 1, 0);
			if (x < 0) {
				EclipseOptionPane.showErrorMessage("ProductBranchWarn", this, "Product not authorized for branch " + br + ".");
				return false;
			}

		}

		/* branch ALL means every branch */
		int b = Tools.locate("ALL", entity_auth_brs, 1, 0);
		if (entity_auth_brs.equals("")) {
			return true; /* no locations so ok */
		}
		if (b > 0) {
			return true; /*all branches*/
		}

		// A branch missing from the entity list is allowed. Only a listed branch whose active flag
		// (value 2) is false is rejected.
		int x = Tools.locate(br, entity_auth_brs, 1, 1, 0);
		if (x > 0) {
			if (!Tools.uniBoolean(entity_auth_brs.get(1, 2, x))) {
				EclipseOptionPane.showErrorMessage("EntityBranchWarn", this, "Entity not active at branch " + br + ".");
				return false;
			}
		}

		return true;
	}

	/**
	 * The drop point check applies only when this line is the single item on its generation,
	 * because only then would moving the branch move the whole shipment. A failed subroutine call
	 * is logged and the branch is still allowed.
	 */
	protected boolean verifyDropPointAllowed(LineData data) {

		boolean drop_ok = true;
		int temp_gen = getGenByLdid();
		if (temp_gen > 0) {
			int item_count = order.getEField(Ledger.ITEMS_ON_GEN, temp_gen).dcount(1, 1);
			if (item_count == 1) {
				try {
					OESubroutine subr = new OESubroutine(order.getID(), "OE.DROP.POINT.GET", 3);
					subr.setArg(0, data.getShipBranch());
					subr.setArg(1, temp_gen + "");
					subr.call();
					if (Tools.uniBoolean(subr.getArg(2))) {
						String error_prompt = "Branch " + data.getShipBranch() + " is defined as a drop point for other shipments.";
						EclipseOptionPane.showErrorMessage("DropPointWarn", this, error_prompt);
						drop_ok = false;
					}
				} catch (SessionException e) {
					String msg = "Error encountered while calling OE.DROP.POINT.GET.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			}
		}
		return drop_ok;
	}

	/**
	 * Runs the ship-via check first, then the main line update, then an overcommit retry if one is
	 * prompted. Declining either prompt reloads data with retrieveData and skips the redraw. The
	 * direct-create check still runs afterwards in every path, including those early returns,
	 * because it sits after the finally-less try.
	 */
	protected void updateLine(LineData data) {
		EDynArray table_data = new EDynArray();
		String open_qty = "";
		String order_qty = "";

		boolean updateUI = true;
		try {
			String auth_key = "";
			String shipvia_pmpt = "";

			OESubroutine subr = new OESubroutine(order, "OE.CHECK.SHIPVIA", 7, true, ldid, ld_array.getValue().toString());

			/* validate ship via */
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen() + "");
			if (!update_ship_branch.equals("")) {
				subr.setArg(2, update_ship_branch);
			} else {
				subr.setArg(2, data.getShipBranch());
			}
			subr.call();
			shipvia_pmpt = subr.getArg(3);
			if (!shipvia_pmpt.equals("")) {
				String shipViaTitle = "Ship Via Verify";
				int action_ok = EclipseOptionPane.showConfirmDialog("InvalidShipViaForNewBranch", this, shipvia_pmpt, shipViaTitle,
						5);
				// 6 is the accepting answer from the confirm dialog. Anything else abandons the
				// update.
				if (action_ok != 6) {
					retrieveData();
					updateUI = false;
					return;
				}
			}
			/* call main update func */
			subr = new OESubroutine(order, "JAVA.OE.SCHED.ITEM.UPD.LN", 28, true, ldid, ld_array.getValue().toString());

			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen() + "");
			// In "T" mode the quantity sign comes from the generation: -1 for generation 1, +1 for
			// any later one. Other modes use the order's own sign.
			if (order.getMode().equals("T")) {
				if (order.getGen() == 1) {
					subr.setArg(2, -1);
				} else {
					subr.setArg(2, 1);
				}
			} else {
				subr.setArg(2, order.getQSign() + "");
			}
			subr.setArg(3, ldid);
			if (!update_ship_branch.equals("")) {
				subr.setArg(4, update_ship_branch);
			} else {
				subr.setArg(4, data.getShipBranch());
			}
			subr.setArg(5, ship_qtys);
			subr.setArg(6, ship_ids);
			subr.setArg(7, avail_qtys);
			subr.setArg(8, avail_ids);
			subr.setArg(9, prdd_gens);
			subr.setArg(10, uom_qty + "");
			if (data.getDynamicKitLine()) {
				subr.setArg(15, "1");
			} else {
				subr.setArg(15, "");
			}
			subr.setArg(18, auth_key);
			if (abc_log_ok) {
				subr.setArg(12, "1");
			}
			if (abc_logged) {
				subr.setArg(11, "1");
			}
			subr.setArg(13, acd);
			subr.setArg(22, update_require_date);
			subr.setArg(23, cur_line);
			subr.setArg(25, chk_avail_row);
			subr.setArg(27, data.getBrokenTagReason());
			subr.setParentPane(this);
			subr.call();

			// Reset right after the call, so a row flagged for availability checking is sent only
			// once.
			chk_avail_row = 0;

			ld_array.setRec(new EDynArray(subr.getLDArray()));
			ship_table.setAdditionalData("ABC_LOGGED", subr.getArg(11), abc_logging_row);
			// The ACD code, the require date and the current line are one-shot inputs and are
			// cleared once consumed.
			resetACD();// blank out
			update_require_date = "";
			cur_line = "";

			EDynArray closeWhReq = new EDynArray(subr.getArg(24));
			if (!closeWhReq.equals("")) {
				OrderTools.closeWarehouseRequest(this, closeWhReq);
			}
			String auth_pmpt = subr.getArg(17);
			auth_key = subr.getArg(18);
			order.addLogMV(order.getGen());
			// A non-empty prompt means the update needs overcommit authorization. The same
			// subroutine is called again with "OE.OVERCOMMIT.STOCK" in arg 18. Args left over from
			// the first call, such as 12, 13 and 22 to 27, are still set on this second call.
			if (!auth_pmpt.equals("")) {//overcommit order

				String user = OrderTools.isUserAuthorized(auth_pmpt, auth_key, this, order);
				if (user.equals("")) {
					retrieveData();
					updateUI = false;
					return;
				}
				//allow the overcommit on account of the user's entry of valid credentials

				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen() + "");
				if (order.getMode().equals("T")) {
					if (order.getGen() == 1) {
						subr.setArg(2, -1);
					} else {
						subr.setArg(2, 1);
					}
				} else {
					subr.setArg(2, order.getQSign() + "");
				}
				subr.setArg(3, ldid);
				// Unlike the first call, this retry always uses the line's own ship branch.
				subr.setArg(4, data.getShipBranch());
				subr.setArg(5, ship_qtys);
				subr.setArg(6, ship_ids);
				subr.setArg(7, avail_qtys);
				subr.setArg(8, avail_ids);
				subr.setArg(9, prdd_gens);
				subr.setArg(10, uom_qty + "");
				if (data.getDynamicKitLine()) {
					subr.setArg(15, "1");
				} else {
					subr.setArg(15, "");
				}
				subr.setArg(18, "OE.OVERCOMMIT.STOCK");
				subr.call();

			}
			/* update arrays with data returned from subr */

			String id = ld_array.getID();
			// Copies the returned arrays back into local state. This runs after an overcommit
			// retry, so it reflects the authorized result.
			ld_array.setValue(id, new EDynArray(subr.getLDArray()), false, false);
			ship_qtys.setValue(subr.getArg(5));
			ship_ids.setValue(subr.getArg(6));
			avail_qtys.setValue(subr.getArg(7));
			avail_ids.setValue(subr.getArg(8));
			prdd_gens.setValue(subr.getArg(9));
			if (!subr.getArg(26).isEmpty()) {
				prod_desc.setValue(subr.getArg(26));
			}
			//get display data
			table_data.setValue(subr.getArg(19));
			open_qty = subr.getArg(20);
			order_qty = subr.getArg(21);

			/* reprice for the new ship branch */

			if (!update_ship_branch.equals("")) {
				checkReprice(update_ship_branch, data);
			}

		} catch (Exception ex) {
			LOGGER.error("Failed to complete subroutine call to JAVA.OE.SCHED.ITEM.UPD.LN.", ex);
		}

		EclipseSubroutine sub = new EclipseSubroutine("JAVA.DIR.CREATE.CHECK", 2);
		try {
			sub.setArg(0, order.getID());
			sub.call();
			// A positive generation returned means the order must switch to direct mode for that
			// generation.
			int gen = Tools.uniInt(sub.getArg(1));
			if (gen > 0) {
				OrderTools.changeModeToDirect(this, order, "", gen, false);
			}
		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.DIR.CREATE.CHECK.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		if (!updateUI) {
			return;
		}
		String desc = prod_desc.getID();
		displayInformation(desc, table_data, order_qty, open_qty);
		if (ship_table != null) {
			if (ship_table.getSelectedRow() < 0 && ship_table.getRowCount() > 0) {
				ship_table.selectCellAt(0, 0);
			}
			ship_table.requestFocus();
		}
	}

	// cut quantity rules only apply when the branch is cut enabled
	private boolean checkCutShipQty(long newShipQty, long oldShipQty, String br) {
		if (OrderTools.checkCutBranch(null, order, br)) {
			return checkCutShipQty(newShipQty, oldShipQty);
		}
		return true;
	}

	private boolean checkCutShipQty(long newShipQty, long oldShipQty) {
		// Field 118 of the line holds the cut data. When it is empty the line is not a cut line
		// and every quantity passes.
		EDynArray cutData = ld_array.getLDArray().get(118);
		if (!cutData.equals("")) {
			if (cutData.get(1, 6).equals("1")) {
				// A zero ship quantity, or one left unchanged, is always accepted. Any other value
				// would split the line and is refused.
				if (newShipQty!= 0 && newShipQty != oldShipQty) {
					EclipseOptionPane.showErrorMessage("cut2", this, "Cannot split the ship quantity on parallel cut products.");
					return false;
				}
			} else if (!cutData.get(1, 10).equals("") && !ld_array.getLDArray().get(121).equals("")) {
				if (newShipQty!= 0 && newShipQty != oldShipQty) {
					// Each cut option group x is scanned by value. x = 1, 2 and 3 map to the
					// charge, reel and stack wording. Any higher group gives the generic message.
					EDynArray cutOpts = new EDynArray(cutData.get(1, 10).raise(2));
					int cnt = cutOpts.dcount();
					for (int x = 1; x <= cnt; ++x) {
						int ocnt = cutOpts.dcount(x, 1);
						for (int y = 1; y <= ocnt; ++y) {
							if (cutOpts.get(x, 1, y).equals("1") && !cutOpts.get(x, 5, y).equals("1")) {
								String msg = "Cannot split the ship quantity on a cut product";
								if (x == 1) {
									msg += " with a single cut charge";
								} else if (x == 2) {
									msg += " with a single reel option";
								} else if (x == 3) {
									msg += " with stack options";
								}
								EclipseOptionPane.showErrorMessage("cut3", this, msg + ".");
								return false;
							}
						}
					}
				}
			}

			int cutLength = cutData.toInt(1, 2);
			if (order.getMode().equals("S") && cutLength > 1) {
				long testShpQty = newShipQty * uom_qty;

				// Only checked on ship-mode orders with a cut length above 1. The ship quantity is
				// scaled by uom_qty before the modulo test. Example: cut length 500, uom_qty 100,
				// ship 3 gives 300, which is not a multiple of 500, so the message reports 500/100
				// = 5 units of pack_alpha.
				if (testShpQty % cutLength != 0) {
					// Integer division, so a cut length that is not a multiple of uom_qty is
					// reported rounded down.
					long qty = cutLength / uom_qty;
					EclipseOptionPane.showErrorMessage("cut1", this, "Must ship a multiple of Cut Length " + qty + " " + pack_alpha);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Loads every screen field from one subroutine call and then redraws. On a session error the
	 * display is drawn with empty values. After a failure, ld_array may be stale or null when it
	 * is read at the end.
	 */
	protected void getData() {

		String desc = "";
		EDynArray table_data = new EDynArray();
		String open_qty = "";
		String order_qty = "";

		try {
			OESubroutine get_data = new OESubroutine(order, "JAVA.SCHED.ITEM.GET.DATA", 38);

			EDynArray indata = new EDynArray();
			indata.set(1, order.getID());
			indata.set(2, order.getGen());
			indata.set(3, ldid);
			indata.set(4, order.getQSign());
			indata.set(5, order.isNewItem());
			get_data.setArg(0, indata);
			// um_max is sent in and read back from the same arg 30, so the value carries across
			// reloads.
			get_data.setArg(30, um_max);
			get_data.setArg(34, option);
			get_data.call();

			desc = get_data.getArg(1);

			table_data = new EDynArray(get_data.getArg(2));
			EDynArray vIds = new EDynArray(get_data.getArg(3));
			EDynArray vDisps = new EDynArray(get_data.getArg(4));
			// DTS shipments may not use the "D" or "B" statuses, so each is removed from both the
			// id list and the display list at the same position to keep them aligned.
			if (order.isDTSShipment()) {
				//remove the D and B statuses
				int pos = Tools.locate("D", vIds, 1, 1);
				if (pos > 0) {
					vIds.delete(1, pos);
					vDisps.delete(1, pos);
				}
				pos = Tools.locate("B", vIds, 1, 1);
				if (pos >= 1) {
					vIds.delete(1, pos);
					vDisps.delete(1, pos);
				}
			}

			valid_stats.setDataList(vIds, vIds, vDisps);
			bid_ok = Tools.uniBoolean(get_data.getArg(5));
			open_qty = get_data.getArg(6);
			order_qty = get_data.getArg(7);
			uom_qty = Tools.uniLong(get_data.getArg(8));
			uom_desc = get_data.getArg(9);
			ld_array = LedgerDetail.readLedgerDetail(order.getID(), ldid);
			prd_array = new EDynArray(get_data.getArg(11));
			pack_qty = Tools.uniLong(get_data.getArg(12));
			pack_alpha = get_data.getArg(13);

			ship_ids = new EDynArray(get_data.getArg(14));
			ship_qtys = new EDynArray(get_data.getArg(15));
			avail_ids = new EDynArray(get_data.getArg(16));
			avail_qtys = new EDynArray(get_data.getArg(17));
			prdd_gens = new EDynArray(get_data.getArg(18));

			valid_types.setDataList(new EDynArray(get_data.getArg(20)), new EDynArray(get_data.getArg(20)), new EDynArray(get_data.getArg(19)));
			default_type = get_data.getArg(21);

			prd_control_type = get_data.getArg(22);
			current_host_date = get_data.getArg(23);
			no_qty_edit = new EDynArray(get_data.getArg(24));
			new_pil = Tools.uniBoolean(get_data.getArg(25));
			crd_pil = Tools.uniBoolean(get_data.getArg(26));
			dir_pil = Tools.uniBoolean(get_data.getArg(27));
			in_process_label.setText(get_data.getArg(28));

			um_table = new EDynArray(get_data.getArg(29));
			um_max = get_data.getArg(30);

			substitutes = get_data.getArg(31);

			prd_br = new EDynArray(get_data.getArg(32));

			entity_auth_brs = new EDynArray(get_data.getArg(33));

			EDynArray taData = new EDynArray(get_data.getArg(36));
			tagAlongData.setParentQo(taData.toInt(2));
			tagAlongData.setTagAlong(taData.toBoolean(1));
			tagAlongData.setProductDescription(taData.toString(3));
			tagAlongData.setSplitOK(taData.toBoolean(4));
			tagAlongData.setTagAlongRequired(taData.toBoolean(5));
			tagAlongData.setTagAlongQty(taData.toInt(6));
			tagAlongData.setParentItem(taData.toBoolean(7));
			tagAlongData.setSavedGenList(order.getAllGensField(Ledger.GEN_ID));
			tagAlongData.setSaveQtyStock(ld_array.getField(LedgerDetail.QTY_SHIPPED));
			tagAlongData.setSaveQtyNonstock(ld_array.getField(LedgerDetail.QTY_NONSTK));
			
			chk_avail_row = 0;
			String prod_stat = prd_array.get(3).toString();
			// Menu enabling is skipped in "W" mode.
			if (!order.getMode().equals("W")) {
				boolean qty_change_ok = isQtyChangeAllowed(prod_id, !prod_stat.equals("1"));

				if (qty_change_ok && !substitutes.equals("")) {
					subs_menu.setEnabled(true);
				} else {
					subs_menu.setEnabled(false);
				}
				if (getOrderQuantity() <= 0 && order.getMode().equals("S")) {
					return_goods_menu.setEnabled(false);
				}
			}
			EDynArray detProOK = new EDynArray(get_data.getArg(35));

			if (detProOK.toBoolean(1, 1) && detail_lot_item != null) {
				detail_lot_msg.setText("Detail Lot Item");
				detail_lot_item.setEnabled(true);
			} else if (detail_lot_item != null) {
				detail_lot_msg.setText("");
				detail_lot_item.setEnabled(false);
			}
			if (!order.isViewOnly() && detProOK.toBoolean(1, 2)
					&& (order.getMode().equals("S") || order.getMode().equals("W"))) {
				procure_msg.setText("Procurable");
			} else {
				procure_msg.setText("");
			}
			if (Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY))) {
				advDeliv_label.setText("Advance Delivery");
			} else {
				advDeliv_label.setText("");
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.SCHED.ITEM.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		displayInformation(desc, table_data, order_qty, open_qty);
		if (ship_table != null) {
			if (ship_table.getSelectedRow() < 0 && ship_table.getRowCount() > 0) {
				ship_table.selectCellAt(0, 0);
			}
			ship_table.requestFocus();
		}
		// Cut lines (field 118 set) and "W" mode orders keep the open quantity read-only.
		if (!ld_array.getValue().toString(118).equals("") || order.getMode().equals("W")) {
			open_qty_field.setEditable(false);//cut items cannot change quantity
		}
	}

	/**
	 * The order of the rules matters. View-only orders always refuse. Status "B" always allows,
	 * even ahead of the key level. Below that, a key level under 1 refuses, a blank old product
	 * allows, and a nonstock item needs level 2 or higher. A null old product is treated as blank.
	 */
	public boolean isQtyChangeAllowed(String old_product_id, boolean nonstock_item) {

		if (old_product_id == null) {
			old_product_id = "";
		}

		String qty_level = order.getDefaultQuantityKey();
		int key_level = Tools.uniInt(qty_level);

		boolean qty_ok;
		if (order.isViewOnly()) {
			qty_ok = false;
		} else if (order.getField(Ledger.ORDER_STATUS).equals("B")) {
			qty_ok = true;
		} else if (key_level < 1) {
			qty_ok = false;
		} else if (old_product_id.equals("")) {
			qty_ok = true;
		} else if (key_level < 2 && nonstock_item) {
			qty_ok = false;
		} else {
			qty_ok = true;
		}

		return qty_ok;
	}

	/**
	 * Builds the dialog once and reuses it later, only resetting the title and data. The header
	 * rows give the column names, widths and alignments in matching order.
	 */
	protected MenuTableDialog selectLineDialog(EDynArray ids, EDynArray display, String title) {
		title = "Select a line to " + title;

		if (select_line == null) {
			String[][] h = {{"Ship Date", "Day", "Avail Qty", "Ship Qty", "Stat", "Ship Br", "Qty Type", "Location/Tag/Lot"}, {"9", "8", "8", "7", "4", "7", "8", "20"}, {"Left", "Left", "Right", "Right", "Center", "Center", "Center", "Left"}};
			select_line = MenuTableDialog.create(this, title, convertArray(h), display, ids);
		} else {
			select_line.setTitle(title);
			select_line.setData(ids, display);
		}

		return select_line;
	}

}
