/*
 * Provides a Swing screen for viewing and editing one product lot record, held as a positional
 * dynamic array. initContent builds the input fields and getExternalMenus builds the menus.
 * frameOpened then calls loadData, which fetches the record through the JAVA.LOT.MAINT.GETDATA
 * subroutine into lot_item and keeps a copy in old_lot. saveData writes the inputs back into
 * numbered positions of lot_item and sends it with old_lot to UPDATE.PROD.LOT. Menu commands reach
 * actionPerformed, which opens dialogs that edit other positions directly. The changed flag, set
 * by inputValueChanged and cleared by saving or discarding, works with the old_lot comparison in
 * closeOK to decide whether closing or moving on needs a save prompt.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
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
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LotMaintenance extends ContentPane implements ActionListener,
		InputChangeListener {

	/**
	 * Set only after a delete goes through, so that getReturnValue reports the deletion to the
	 * caller.
	 */
	protected boolean deleted = false;
	/**
	 * True when the lot number passed in is "NEW" in any letter case; it drives the status label,
	 * the close check and the return value.
	 */
	protected boolean new_item = false;
	/**
	 * Comes from the constructor, and shouldShowPane also forces it on for low authorization;
	 * loadData applies it to the inputs and menus.
	 */
	protected boolean view_only;

	/**
	 * The No and Yes buttons do not feed saveData; their action commands write "1" or "0" straight
	 * into field 33 of lot_item.
	 */
	protected JRadioButton no;
	protected JRadioButton yes;

	/**
	 * Filled by getExternalMenus. setMenusEnabled walks it from frameOpened, so the menus must be
	 * built before the frame opens.
	 */
	protected EMenu[] menus;

	protected InputField lot_id_input;
	protected InputField product_input;
	protected InputField desc_input;
	protected InputField branch_input;
	protected InputField qty_input;
	protected InputField um_input;
	protected InputField mfg_input;
	protected InputField mfg_lot_input;
	protected InputField orig_po_input;
	protected InputField sf_code_input;
	protected InputField heat_number_input;
	protected InputField status_input;
	protected InputField cost_adder_input;
	protected InputField lead_time_input;
	protected InputField country_input;
	protected InputField inspect_level_input;
	protected InputField qual_rank_input;
	protected InputField rev_level_input;
	protected InputField hold_code_input;
	protected NumberInput cure_data_input1;
	protected NumberInput cure_data_input2;
	protected NumberInput cure_data_input3;
	protected NumberInput alloc_lvl_input;
	protected NumberInput ave_weight_input;
	protected NumberInput orig_qty_input;
	protected NumberInput orig_cost_input;
	protected NumberInput app_value_input;
	protected DateInput receive_date;
	protected DateInput expire_date;
	protected JLabel view_only_label;
	protected JLabel new_item_label;
	protected TextAreaInput comment_area;
	/**
	 * Current lot number, where an empty string means the record has not been stored yet.
	 * checkInLot relies on that, and saveData replaces it with the number the server assigns.
	 */
	protected String in_lot;
	protected String in_branch;
	protected String origledrec8;
	protected String origledrec9;

	/**
	 * Full "product~lot" key returned in argument 0 of UPDATE.PROD.LOT; getReturnValue hands back
	 * the part after the tilde.
	 */
	protected String new_lot_id;
	protected String upgrade_choice;

	protected Product product;
	/**
	 * Working copy of the lot record, addressed by field position (for example 22 description, 11
	 * comments, 33 upgradable flag); dialogs and saveData both write into it.
	 */
	protected EDynArray lot_item;
	protected EDynArray prod_price;
	/**
	 * Copy of lot_item taken after a load and after each successful save. It is sent as the prior
	 * image on update and compared in closeOK to detect edits that bypass the changed flag.
	 */
	protected EDynArray old_lot;
	/**
	 * Unit-of-measure list from loadData; it supplies both the valid choices for the UOM field and
	 * the entry that um_per is parsed from.
	 */
	protected EDynArray ums;

	protected boolean merge_ok;

	protected Validation lot_validation;
	/**
	 * Lot comment text, edited in doLotComments and stored into field 11 by saveData; initContent
	 * starts it as an empty string.
	 */
	protected String comment;

	/**
	 * The stand-alone form has no lot, so frameOpened shows the initial selection dialog, and Next
	 * Item stays available.
	 */
	public LotMaintenance() {
		stand_alone = true;
	}

	public LotMaintenance(String branch, Product prod, String lot_num,
			boolean merge_OK) {
		this(branch, prod, lot_num, merge_OK, false);
	}

	public LotMaintenance(String branch, Product prod, String lot_num,
			boolean merge_OK, boolean view_only) {
		this(branch, prod, lot_num, merge_OK, view_only, null);
	}

	/**
	 * Constructor that takes a branch, product, lot number, merge flag, view
	 * only flag and an EDynArray of information about the order it's coming
	 * from.
	 */
	public LotMaintenance(String branch, Product prod, String lot_num,
			boolean merge_OK, boolean view_only, EDynArray order_info) {

		in_branch = branch;
		in_lot = lot_num;

		// A null lot number becomes empty, so later calls such as isEmpty and equals never see
		// null.
		if (in_lot == null) {
			in_lot = "";
		}
		// The literal "NEW" is kept in in_lot until frameOpened turns it into an empty string, so
		// until then in_lot is not empty.
		if (in_lot.toUpperCase().equals("NEW")) {
			new_item = true;
		}

		stand_alone = false;

		product = prod;
		merge_ok = merge_OK;
		this.view_only = view_only;

		// An empty array here makes each order fallback in loadData (positions 1 to 4) read as
		// empty and fall through to its default.
		if (order_info != null) {
			this.order_info = order_info;
		} else {
			this.order_info = new EDynArray();
		}
	}

	/**
	 * Level -1 refuses the screen with an error, 0 or 1 opens it read-only, and any higher level
	 * keeps the view_only value given to the constructor.
	 */
	public boolean shouldShowPane(ContentPane parent) {
		int auth_level = Authorization.getLevel("PRD.LOCATION.MAINT");

		if (auth_level == -1) {
			EclipseOptionPane.showAuthorizationError("NO_ENTRY", parent);

			return (false);
		} else if (auth_level <= 1) {
			view_only = true;
		}

		return (true);
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Cost Adders")) {
			getCostAdders();
		} else if (cmd.equals("Certification")) {
			getCertCodes();
		} else if (cmd.equals("Maintenance Log")) {
			viewMaintenanceLog();
		} else if (cmd.equals("Copy")) {
			copyLotItem();
		} else if (cmd.equals("Save")) {
			saveData(lot_id_input.getID());
		} else if (cmd.equals("Delete")) {
			deleteLotItem();
		} else if (cmd.equals("Yes")) {
			lot_item.set(33, "0");
		} else if (cmd.equals("No")) {
			lot_item.set(33, "1");
		} else if (cmd.equals("Inspector Comments")) {
			doInspectorComments();
		} else if (cmd.equals("Lot Comments")) {
			doLotComments();
		} else if (cmd.equals("Next Item")) {
			nextItem();
		}
	}

	/**
	 * Needs a stored lot, so checkInLot may save first. An empty dialog result leaves field 30 as
	 * it was.
	 */
	private void doInspectorComments() {
		if (!checkInLot()) {
			return;
		}

		String inspect_cmts = EclipseWindowController.showDialog(this,
				new LotMaintInspectorComments(in_lot), true);

		if (!inspect_cmts.equals("")) {
			lot_item.set(30, inspect_cmts);
		}
	}

	/**
	 * Works on a copy of comment, so the changed flag is raised only when the text really differs
	 * after the dialog closes.
	 */
	private void doLotComments() {
		String orig = new String(comment);

		comment_area.setID(comment);

		EclipseOptionPane.showInputDialog("Comments", this, "", comment_area,
				"Comments");

		comment = comment_area.getID();

		if (!orig.equals(comment)) {
			changed = true;
		}
	}

	/**
	 * Runs only when closeOK allows leaving the current record. A CANCEL from the selection dialog
	 * closes the whole window instead of leaving a blank screen.
	 */
	protected void nextItem() {
		if (closeOK(lot_id_input.getID())) {
			clearScreen();

			LotMaintInitialDialog lmid = new LotMaintInitialDialog();

			String ret_val = EclipseWindowController.showDialog(this, lmid,
					true);

			if (ret_val.equals("CANCEL")) {
				closeWindow();
			} else {
				in_lot = lmid.getLotID();
				product = lmid.getProduct();
				branch_input.setValue(lmid.getBranch());
				loadData();
			}
		}
	}

	/**
	 * The log is keyed the same way as the lot record, product ID and lot ID joined by a tilde.
	 */
	protected void viewMaintenanceLog() {
		EclipseWindowController.createWindow(
				this,
				new MaintenanceLog("PROD.LOT", product.getID() + "~"
						+ lot_id_input.getID(), desc_input.getID()));
	}

	/**
	 * Only an explicit NO_OPTION aborts; any other answer goes ahead with the delete.
	 */
	protected void deleteLotItem() {
		int ret_val = EclipseOptionPane.showConfirmDialog("delete", this,
				"Are you sure you want to delete this lot item?",
				"Confirm Delete", EclipseOptionPane.YES_NO_OPTION);

		if (ret_val == EclipseOptionPane.NO_OPTION) {
			return;
		}

		// A lot that was never stored has nothing on the server to remove, so only the local flags
		// are updated.
		if (!in_lot.isEmpty()) {
			try {
				EclipseSubroutine sbr = new EclipseSubroutine(
						"UPDATE.PROD.LOT", 5);

				sbr.setArg(0, product.getID() + "~" + in_lot);
				sbr.setArg(1, lot_item);
				// Passing "1" in argument 2 makes this call a delete; saveData passes "0" for the
				// same subroutine.
				sbr.setArg(2, "1");
				sbr.setArg(3, old_lot);
				sbr.call();

				String upd_err = sbr.getArg(4);

				if (!upd_err.equals("")) {
					EclipseOptionPane.showErrorMessage("Error1", this,
							"Error deleting record.", "Error");

					return;
				}
			} catch (Exception ue) {
				LOGGER.error(
						"Failed to complete call to subroutine UPDATE.PROD.LOT.",
						ue);
				return;
			}
		}

		// changed is cleared so that the following nextItem or closeWindow does not offer to save
		// the deleted record.
		changed = false;
		deleted = true;

		if (stand_alone) {
			nextItem();
		} else {
			closeWindow(false);
		}
	}

	/**
	 * The prompt shows field 22, the lot description. The copy is made on the server, which
	 * returns an error text in argument 3 and the new lot number in argument 4.
	 */
	protected void copyLotItem() {
		int ret_val = EclipseOptionPane.showConfirmDialog("copy", this, "Copy "
				+ lot_item.get(22) + " to new lot?", "",
				EclipseOptionPane.YES_NO_OPTION);

		if (ret_val == EclipseOptionPane.NO_OPTION) {
			return;
		}

		try {
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.DET.LOT.COPY",
					5);

			sbr.setArg(0, product.getID());
			sbr.setArg(1, lot_item);
			sbr.setArg(2, in_branch);
			sbr.call();

			String err = sbr.getArg(3);
			String new_lid = sbr.getArg(4);

			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage("Error2", this, err);
				return;
			}

			// The copy opens in a nested modal instance of this screen for the new lot, with
			// merging allowed and editing enabled.
			EclipseWindowController.showDialog(this, new LotMaintenance(
					in_branch, product, new_lid, true), true);
		} catch (Exception ue) {
			LOGGER.error("Failed to complete call to subroutine JAVA.DET.LOT.COPY.",
					ue);
		}
	}

	@SuppressWarnings("unused")
	protected void mergeLots() {

		if (!checkInLot()) {
			return;
		}

		try {
			EclipseSubroutine sbr = new EclipseSubroutine(
					"JAVA.DET.LOT.MERGE", 4);

			sbr.setArg(0, product.getID());
			sbr.setArg(1, in_lot);
			sbr.call();

			String tmplids = sbr.getArg(2);
			String t_err = sbr.getArg(3);

			if (!t_err.equals("")) {
				EclipseOptionPane.showErrorMessage("Error3", this, t_err);
				return;
			}

			EDynArray tmp_ids = new EDynArray(tmplids);

			for (int i = 1; i < (Tools.dcount(tmp_ids, (char) 253) + 1); i++) {
				tmp_ids.set(1, i, tmp_ids.get(1, i).toString().substring(0, 6));
			}

			MenuTableDialog mtd = new MenuTableDialog(this, "Select Lot",
					new EDynArray("Lot IDs"), new EDynArray(tmplids), tmp_ids);

			mtd.setTableSize(200, 100);
			mtd.showDialog();

			String merge_lot = mtd.getSelectedID();

			if (merge_lot.equals("")) {
				return;
			}

			EDynArray mlot = Tools.readRecord("PROD.LOT", product.getID()
					+ "~" + merge_lot);

			String rev21 = lot_item.get(21).toString();
			String mrev21 = mlot.get(21).toString();
			String qcrank = lot_item.get(24).toString();
			String mqcrank = mlot.get(24).toString();
			String qclvl = lot_item.get(23).toString();
			String mqclvl = mlot.get(23).toString();
			String err = "";

			if (!rev21.equals(mrev21)) {
				err = "Revenue " + rev21 + " -> " + mrev21;
			}
			if (!qcrank.equals(mqcrank)) {
				err += "\nQC Rank " + qcrank + " -> " + mqcrank;
			}
			if (!qclvl.equals(mqclvl)) {
				err += "\nQC Level " + qclvl + " -> " + mqclvl;
			}

			if (!err.equals("")) {
				err = "10Continue?";

				int retval = EclipseOptionPane.showConfirmDialog("merge", this,
						err, "Differences Exist",
						EclipseOptionPane.YES_NO_OPTION);

				if (retval == EclipseOptionPane.NO_OPTION) {
					return;
				}
			}

			EclipseSubroutine merge_it = new EclipseSubroutine(
					"JAVA.DET.LOT.MERGE.UPDATE", 5);

			merge_it.setArg(0, product.getID());
			merge_it.setArg(1, in_lot);
			merge_it.setArg(2, merge_lot);
			merge_it.setArg(3, in_branch);
			merge_it.call();

			String merge_err = merge_it.getArg(4);

			if (!merge_err.equals("")) {
				EclipseOptionPane.showErrorMessage("Error4", this, merge_err);
			}
		} catch (Exception ue) {
			LOGGER.error(
					"Failed to complete call to subroutine JAVA.DET.LOT.MERGE.UPDATE.",
					ue);
		}
	}

	/**
	 * Needs a stored lot. The dialog gets fields 16 to 19 and 25 and returns five values at
	 * positions 1 to 5 of attribute 1; Tools.raise is applied to each before it is written back to
	 * the same fields.
	 */
	protected void getCostAdders() {
		if (!checkInLot()) {
			return;
		}

		LotMaintCostAdders lmca = new LotMaintCostAdders(
				product.getID(),
				in_lot,
				ums,
				lot_item.get(16),
				lot_item.get(17),
				lot_item.get(18),
				lot_item.get(19),
				lot_item.get(25),
				view_only);

		String ret_val = EclipseWindowController.showDialog(this, lmca, true);

		if (!ret_val.equals("")) {
			EDynArray data = new EDynArray(ret_val);

			lot_item.set(16, Tools.raise(data.get(1, 1)));
			lot_item.set(17, Tools.raise(data.get(1, 2)));
			lot_item.set(18, Tools.raise(data.get(1, 3)));
			lot_item.set(19, Tools.raise(data.get(1, 4)));
			lot_item.set(25, Tools.raise(data.get(1, 5)));
		}
	}

	/**
	 * Returns true for a stored lot. For an unsaved one it offers to save, and it returns true
	 * only if that save produced a lot number, since saveData reassigns in_lot from the server
	 * key.
	 */
	protected boolean checkInLot() {
		if (in_lot.isEmpty()) {
			int ret_val = EclipseOptionPane.showSaveDialog("saveDialog", this);

			if (ret_val == EclipseOptionPane.YES_OPTION) {
				saveData(in_lot);
				return (!in_lot.isEmpty());
			} else {
				return (false);
			}
		}

		return (true);
	}

	/**
	 * Unlike cost adders, this works on an unsaved lot too: fields 13 to 15 go in and come back in
	 * the same order.
	 */
	protected void getCertCodes() {
		DetailLotCertification dlc = new DetailLotCertification(
				lot_item.get(13), lot_item.get(14), lot_item.get(15), view_only);

		String ret_val = EclipseWindowController.showDialog(this, dlc, true);

		if (!ret_val.equals("")) {
			EDynArray temp = new EDynArray(ret_val);

			lot_item.set(13, Tools.raise(temp.get(1, 1)));
			lot_item.set(14, Tools.raise(temp.get(1, 2)));
			lot_item.set(15, Tools.raise(temp.get(1, 3)));
		}
	}

	/**
	 * Copies each editable input into its field position and leaves the fields owned by dialogs
	 * unchanged. It then sends the record, which means a new lot goes out with the key "product~"
	 * and an empty lot part.
	 */
	protected void saveData(String lot_id) {
		lot_item.set(22, desc_input.getID()); // description
		// The original quantity is shown in the selected unit but stored in base units, the
		// reverse of the division in loadData. For example, with um_per 12 an entry of 5 is stored
		// as 60. The parse runs before the try block, so a non-integer value throws out of
		// saveData.
		String orig_qty = orig_qty_input.getID();
		lot_item.set(10, orig_qty.equals("") ? orig_qty
				: "" + (Integer.parseInt(orig_qty) * um_per)); // orig qty
		lot_item.set(1, mfg_lot_input.getID()); // manufacturer lot number
		lot_item.set(2, mfg_input.getID()); // manufacturer id
		lot_item.set(4, ave_weight_input.getID()); // average weight
		lot_item.set(5, 1, cure_data_input1.getID()); // quarter
		lot_item.set(5, 2, cure_data_input2.getID()); // year
		lot_item.set(5, 3, cure_data_input3.getID()); // shelf life
		lot_item.set(7, expire_date.getID()); // expire date
		lot_item.set(12, sf_code_input.getID()); // special feature
		lot_item.set(29, alloc_lvl_input.getID()); // allocation level
		lot_item.set(31, heat_number_input.getID()); // heat number
		lot_item.set(20, um_input.getID()); // unit of measure
		lot_item.set(27, orig_po_input.getID()); // po number
		lot_item.set(28, orig_cost_input.getID()); // original cost
		lot_item.set(9, app_value_input.getID()); // application value
		lot_item.set(6, country_input.getID()); // country of origin
		lot_item.set(23, inspect_level_input.getID()); // inspection level
		lot_item.set(24, qual_rank_input.getID()); // quality rank
		lot_item.set(21, rev_level_input.getID()); // revenue level
		lot_item.set(26, hold_code_input.getID()); // hold code
		lot_item.set(11, comment); // comments

		try {
			EclipseSubroutine sbr = new EclipseSubroutine(
					"UPDATE.PROD.LOT", 5);

			sbr.setArg(0, product.getID() + "~" + lot_id);
			sbr.setArg(1, lot_item);
			sbr.setArg(2, "0");
			sbr.setArg(3, old_lot);
			sbr.call();

			// The server returns the effective key. When it differs from the current one, which is
			// always the case for a new lot, the part after the tilde becomes the new in_lot and
			// is shown in the ID field.
			new_lot_id = sbr.getArg(0);

			if (!new_lot_id.equals(product.getID() + "~" + in_lot)) {
				in_lot = Tools.field(new_lot_id, "~", 2);
				lot_id_input.setValue(in_lot);
			}

			String upd_err = sbr.getArg(4);

			// Only a save without error refreshes old_lot. After a failed save the record still
			// differs from the copy, so closeOK will prompt again even though changed is cleared
			// below.
			if (!upd_err.equals("")) {
				EclipseOptionPane.showErrorMessage("Error5", this,
						"Error saving record.", "Error");
			} else {
				old_lot = new EDynArray(lot_item);
			}

			changed = false;

		} catch (Exception ue) {
			// Leaving changed true after an exception is what makes closeOK refuse to close after
			// a failed save.
			changed = true;
			LOGGER.error(
					"Failed to complete call to subroutine UPDATE.PROD.LOT.",
					ue);
			EclipseOptionPane.showErrorMessage("Error5", this,
					"Error saving record.", "Error");
		}
	}

	/**
	 * Only the visible inputs are reset. lot_item, old_lot and the flags keep their values until
	 * the next loadData replaces them.
	 */
	protected void clearScreen() {
		lot_id_input.setValue("");
		product_input.setValue("");
		desc_input.setValue("");
		branch_input.setValue("");
		qty_input.setValue("");
		um_input.setValue("");
		mfg_input.setValue("");
		mfg_lot_input.setValue("");
		orig_po_input.setValue("");
		sf_code_input.setValue("");
		heat_number_input.setValue("");
		status_input.setValue("");
		orig_cost_input.setValue("");
		cost_adder_input.setValue("");
		app_value_input.setValue("");
		lead_time_input.setValue("");
		country_input.setValue("");
		inspect_level_input.setValue("");
		qual_rank_input.setValue("");
		rev_level_input.setValue("");
		hold_code_input.setValue("");
		cure_data_input1.setValue("");
		cure_data_input2.setValue("");
		cure_data_input3.setValue("");
		alloc_lvl_input.setValue("");
		ave_weight_input.setValue("");
		orig_qty_input.setValue("");
		receive_date.setValue("");
		expire_date.setValue("");
		comment_area.setValue("");
	}

	/**
	 * Returns true at once, without a prompt, for a blank ID on a record that is not new, or when
	 * nothing was edited and lot_item still equals old_lot. Otherwise it asks: Yes saves and
	 * allows leaving unless the save threw, No discards by clearing changed, and any other answer
	 * keeps the window open.
	 */
	private boolean closeOK(String id) {
		if ((id.equals("") && !new_item) || (!changed && old_lot.equals(lot_item))) {
			return (true);
		}

		int ret_val = EclipseOptionPane.showSaveDialog("saveDialog", this);

		if (ret_val == EclipseOptionPane.YES_OPTION) {
			saveData(id);
			if (changed) {
				return (false);
			}
		} else if (ret_val == EclipseOptionPane.NO_OPTION) {
			changed = false;
		} else {
			return (false);
		}

		return (true);
	}

	@Override
	public boolean windowCloseAllowed() {
		String id = lot_id_input.getID();

		return (closeOK(id));
	}

	/**
	 * Any change in a field with a listener marks the record as changed, including values that are
	 * rejected below.
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		changed = true;

		int cure1 = 0;
		int cure2 = 0;
		int cure3 = 0;

		Object src = ev.getSource();

		// Allocation levels above 9 are cleared and focus returns to the field. The else keeps
		// this branch separate from the cure data checks.
		if (src.equals(alloc_lvl_input) && !ev.getNewID().equals("")) {
			if (Integer.parseInt(ev.getNewID()) > 9) {
				alloc_lvl_input.setValue("");
				alloc_lvl_input.requestFocus();

				return;
			}
		}

		else if (src.equals(cure_data_input1)
				|| src.equals(cure_data_input2)
				|| src.equals(cure_data_input3)) {
			// Shelf life cannot be entered while the quarter or the year is still blank.
			if ((cure_data_input1.getID().equals("")
					|| cure_data_input2.getID().equals(""))
					&& !cure_data_input3.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("Error6", this,
						"You must have all cure data fields filled in.");

				return;
			}

			// A blank year counts as 0 here, so clearing the year field fails the four-digit check
			// below.
			if (!cure_data_input2.getID().equals("")) {
				cure2 = Integer.parseInt(cure_data_input2.getID());
			}

			// The year range is checked only when the year field itself fired the event, so
			// editing the other two cure fields never raises it.
			if (src.equals(cure_data_input2)
					&& (cure2 < 1900 || cure2 > 9999)) {
				EclipseOptionPane.showErrorMessage("Error7", this,
						"Please enter a four digit year.");
				cure_data_input2.requestFocus();

				return;
			}

			if (cure_data_input1.getID().equals("")
					|| cure_data_input2.getID().equals("")
					|| cure_data_input3.getID().equals("")) {
				return;
			}

			cure1 = Integer.parseInt(cure_data_input1.getID());
			cure3 = Integer.parseInt(cure_data_input3.getID());

			// Adds the shelf life in quarters to the cure quarter. A remainder of 0 means the
			// fourth quarter of the previous year count. For example, quarter 3, year 2020 and
			// shelf life 6 give a sum of 9, so qrt is 1 and yrs is 2, which sets January 1, 2022.
			// A sum of 8 gives qrt 0 and yrs 1, which sets October 1, 2021.
			int qrt = (cure1 + cure3) % 4;
			int yrs = (cure1 + cure3) / 4;

			if (qrt == 0) {
				yrs--;
			}

			// A sum of 0 would give -1 years, so the result is held at the cure year itself.
			if (yrs < 0) {
				yrs = 0;
			}

			int year = cure2 + yrs;

			Calendar c = Calendar.getInstance();

			// Calendar months are zero-based, so 0, 3, 6 and 9 are the first days of January,
			// April, July and October.
			switch (qrt) {
				case 1:
					c.set(year, 0, 1);
					break;
				case 2:
					c.set(year, 3, 1);
					break;
				case 3:
					c.set(year, 6, 1);
					break;
				default:
					c.set(year, 9, 1);
					break;
			}

			expire_date.setDate(c.getTime());
		}
	}

	/**
	 * A deleted lot yields its number and "DELETED" joined by the (char) 253 separator. A new lot
	 * yields the assigned lot number, or an empty string if it was never saved. An existing lot
	 * that was edited also yields an empty string.
	 */
	public String getReturnValue() {
		if (deleted) {
			return (in_lot + (char) 253 + "DELETED");
		} else if (new_item) {
			if (new_lot_id == null) {
				return ("");
			}

			return (Tools.field(new_lot_id, "~", 2));
		} else {
			return ("");
		}
	}

	@Override
	public boolean hasExternalMenus() {
		return (true);
	}

	/**
	 * Builds a new array on every call. The item texts double as the action commands in
	 * actionPerformed and as the keys that setMenusEnabled and setViewOnlyMenus match on.
	 */
	@Override
	public Component[] getExternalMenus() {
		menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');

		menus[0].addItem("Maintenance Log", KeyEvent.VK_L, KeyEvent.VK_L, this);
		menus[0].addSeparator();
		menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this);
		menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
		menus[0].addItem("Copy", KeyEvent.VK_C, 0, this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F12, this);

		menus[1] = new EMenu("Edit", 'E');

		menus[1].addItem("Certification", 'c', KeyEvent.VK_C, this);
		menus[1].addItem("Cost Adders", KeyEvent.VK_A, 0, this);
		menus[1].addItem("Inspector Comments", KeyEvent.VK_I, KeyEvent.VK_I, this);
		menus[1].addItem("Lot Comments", KeyEvent.VK_L, 0, this);

		return (menus);
	}

	/**
	 * Exit is always enabled, so the window can be closed even while loading is disabled or has
	 * failed. Next Item is always disabled when the screen is embedded, and every other item
	 * follows the flag.
	 */
	private void setMenusEnabled(boolean enabled) {
		int ct = menus.length;
		int len;
		EMenuItem item;

		for (int j = 0; j < ct; j++) {
			len = menus[j].getItemCount();

			for (int i = 0; i < len; i++) {
				item = (EMenuItem) menus[j].getItem(i);

				if (item != null) {
					if (item.getText().equals("Exit")) {
						item.setEnabled(true);
					} else if (item.getText().equals("Next Item") && !stand_alone) {
						item.setEnabled(false);
					} else {
						item.setEnabled(enabled);
					}
				}
			}
		}
	}

	/**
	 * Only the four items that change or create data are turned off. Certification and Cost Adders
	 * stay usable because their dialogs get view_only themselves.
	 */
	private void setViewOnlyMenus() {
		int ct = menus.length;
		int len;
		EMenuItem item;
		String txt;

		for (int j = 0; j < ct; j++) {
			len = menus[j].getItemCount();

			for (int i = 0; i < len; i++) {
				item = (EMenuItem) menus[j].getItem(i);

				if (item != null) {
					txt = item.getText();

					if (txt.equals("Inspector Comments") || txt.equals("Delete")
							|| txt.equals("Save") || txt.equals("Copy")) {
						item.setEnabled(false);
					}
				}
			}
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		setMenusEnabled(false);

		if (in_lot != null && !in_lot.equals("")) {
			// "NEW" becomes an empty string here, so saveData sends an empty lot part and the
			// server assigns the number.
			if (in_lot.toUpperCase().equals("NEW")) {
				in_lot = "";
			}

			branch_input.setValue(in_branch);
			loadData();
		} else {
			LotMaintInitialDialog lmid = new LotMaintInitialDialog();

			String ret_val = EclipseWindowController.showDialog(this, lmid,
					true);

			if (ret_val.equals("CANCEL")) {
				closeWindow();
			} else {
				in_lot = lmid.getLotID();
				product = lmid.getProduct();
				branch_input.setValue(lmid.getBranch());
				loadData();
			}
		}

		// Clearing the order data after the first load means only the first lot opened gets the
		// order fallbacks; a lot reached through Next Item gets the plain defaults.
		order_info = new EDynArray();
	}

	/**
	 * Results come back in arguments 3 to 13 of the GETDATA subroutine: units of measure, the lot
	 * record, two ledger fields, prices, on-hand quantity, default country, status names, PO
	 * receive date, cost adder and lead time. Each input shows the lot field when it is set, then
	 * the matching order field, then a fixed default.
	 */
	private void loadData() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine(
					"JAVA.LOT.MAINT.GETDATA", 14);

			sbr.setArg(0, product.getID());
			sbr.setArg(1, branch_input.getID());
			sbr.setArg(2, in_lot);
			sbr.call();

			ums = new EDynArray(sbr.getArg(3));
			lot_item = new EDynArray(sbr.getArg(4));
			// The copy is taken before any defaults are filled in, so whatever loadData writes
			// into lot_item later counts as a difference in closeOK.
			old_lot = new EDynArray(lot_item);
			origledrec8 = sbr.getArg(5);
			origledrec9 = sbr.getArg(6);
			prod_price = new EDynArray(sbr.getArg(7));

			String on_hand = sbr.getArg(8);
			String dflt_country = sbr.getArg(9);
			EDynArray statuses = new EDynArray(sbr.getArg(10));
			String po_recv_date = sbr.getArg(11);
			String cost_adder = sbr.getArg(12);
			String porec_lt = sbr.getArg(13);

			product_input.setDisplayString(
					product.getField(Product.DESC_LINE_1));
			desc_input.setValue(lot_item.get(22));

			if (!in_lot.equals("")) {
				lot_id_input.setValue(in_lot);
			}

			if (new_item) {
				new_item_label.setText("New Item");
			} else {
				new_item_label.setText("");
			}

			um_input.setValidation(new DataValidation(ums, ums));

			// The unit comes from the lot, then from order field 3, then from the first unit in
			// the list.
			if (!lot_item.toString(20).isEmpty()) {
				um_input.setValue(lot_item.get(20));
			} else if (!order_info.toString(3).isEmpty()) {
				um_input.setValue(order_info.get(3));
			} else {
				um_input.setValue(ums.toString(1, 1));
			}

			comment = lot_item.get(11).toString();

			String temp_onhand = "";
			// um_per comes from the ums entry at the position of the lot's unit: "ea" means 1, and
			// any other entry is parsed as an integer. On-hand quantity is divided by it with
			// integer division, so 125 on hand with um_per 12 shows as 10.
			int x = Tools.locate(lot_item.get(20), ums, 0);
			um_per = 1;

			if (x > 0 && !on_hand.equals("")) {
				if (ums.get(x).toString().equals("ea")) {
					um_per = 1;
				} else {
					um_per = Integer.parseInt(ums.get(x).toString());
				}

				temp_onhand = "" + (Integer.parseInt(on_hand) / um_per);
			} else {
				temp_onhand = on_hand;
			}

			qty_input.setValue(temp_onhand);
			mfg_input.setValue(lot_item.get(2).toString(),
					Tools.convertIDS(lot_item.get(2), "TENTITY;X;1;1").toString(2));
			mfg_lot_input.setValue(lot_item.get(1));

			if (!lot_item.toString(27).isEmpty()) {
				orig_po_input.setValue(lot_item.get(27));
			} else if (!order_info.toString(1).isEmpty()) {
				orig_po_input.setValue(order_info.get(1));
			} else {
				orig_po_input.setValue("");
			}

			if (!lot_item.get(10).toString().equals("")) {
				orig_qty_input.setValue(""
						+ (Integer.parseInt(lot_item.get(10).toString()) / um_per));
			} else if (!order_info.toString(2).isEmpty()) {
				orig_qty_input.setValue(""
						+ (Integer.parseInt(order_info.toString(2)) / um_per));
			}

			receive_date.setValue(po_recv_date);

			String ave_wt = lot_item.get(4).toString();

			if (ave_wt.equals("")) {
				ave_wt = "0";
			}

			ave_weight_input.setValue(ave_wt);
			cure_data_input1.setValue(lot_item.get(5, 1));
			cure_data_input2.setValue(lot_item.get(5, 2));
			cure_data_input3.setValue(lot_item.get(5, 3));

			if (!lot_item.get(7).toString().equals("")) {
				expire_date.setDate(lot_item.get(7).toString());
			}

			sf_code_input.setValue(lot_item.get(12));
			alloc_lvl_input.setValue(lot_item.get(29));
			heat_number_input.setValue(lot_item.get(31));

			if (lot_item.get(6).toString().equals("")) {
				// The default country is written into lot_item itself, not just into the field, so
				// such a record differs from old_lot and closeOK prompts even with no edits.
				lot_item.set(6, dflt_country);
			}

			country_input.setValue(lot_item.get(6));
			// The product's status field is parsed as an integer and used as a value position in
			// the status list.
			status_input.setValue(statuses.get(1, Integer.parseInt(product.getField(Product.STATUS).toString())));

			if (!lot_item.toString(28).isEmpty()) {
				orig_cost_input.setValue(lot_item.get(28));
			} else if (!order_info.toString(4).isEmpty()) {
				orig_cost_input.setValue(order_info.get(4));
			} else {
				orig_cost_input.setValue("0.000");
			}

			if (cost_adder.equals("")) {
				cost_adder_input.setValue("0.000");
			} else {
				cost_adder_input.setValue(cost_adder);
			}

			if (!lot_item.get(9).toString().equals("")) {
				app_value_input.setValue(lot_item.get(9));
			} else {
				app_value_input.setValue("0.000");
			}

			lead_time_input.setValue(porec_lt);
			inspect_level_input.setValue(lot_item.get(23));
			qual_rank_input.setValue(lot_item.get(24));
			rev_level_input.setValue(lot_item.get(21));
			hold_code_input.setValue(lot_item.get(26));

			String upgrd = lot_item.get(33).toString();

			// An empty field 33 or "1" shows No, and any other value shows Yes.
			if (upgrd.equals("") || upgrd.equals("1")) {
				no.setSelected(true);
			} else {
				yes.setSelected(true);
			}

			// Menus are enabled before the view-only pass, so the four data-changing items can
			// then be turned off again.
			setMenusEnabled(true);
			if (view_only) {
				setViewOnly(true);
				setViewOnlyMenus();
				view_only_label.setText("View Only");
			} else {
				setViewOnly(false);
				view_only_label.setText("");
				desc_input.requestFocus();
			}

		} catch (Exception ue) {
			LOGGER.error(
					"Failed to complete call to subroutine JAVA.LOT.MAINT.GETDATA.",
					ue);
		}
	}

	/**
	 * Builds every input, registers this pane as their change listener, and lays them out in top,
	 * parameter and status-bar areas. The lot ID, product and branch fields are disabled because
	 * their values come from the loaded record or the selection dialog.
	 */
	@Override
	public void initContent() {
		InputPanel toprightpanel = new InputPanel();
		InputPanel topleftpanel = new InputPanel();
		InputPanel bottomrightpanel = new InputPanel();
		InputPanel bottomleftpanel = new InputPanel();

		lot_validation = new Validation("S:VERF.DET.LOT.ID", "MCU");
		lot_id_input = new InputField("Lot ID", lot_validation, 20, true);
		lot_id_input.setPreferredWidth(20);
		lot_id_input.setEnabled(false);

		product_input = new InputField("Product", new ProductValidation(), 35, false);
		product_input.setEnabled(false);

		desc_input = new InputField("Description", new Validation(), 35, false);
		addViewOnlyComponent(desc_input);

		branch_input = new BranchInputField("Branch", 7, false, false);
		branch_input.setEnabled(false);
		setComponentAfter(product_input, branch_input);

		qty_input = new InputField("Quantity", new Validation(), 25, true);
		qty_input.setEnabled(false);

		um_input = new InputField("UOM", new Validation(), 5, true);
		um_input.setPreferredWidth(5);
		addViewOnlyComponent(um_input);

		mfg_input = new InputField("Manufacture", new Validation("S:VERF.MAN.ID", ""), 25, true);
		addViewOnlyComponent(mfg_input);

		mfg_lot_input = new InputField("Manufacture Lot", new Validation(), 25, true);
		addViewOnlyComponent(mfg_lot_input);

		orig_qty_input = new NumberInput("Original Quantity", 0, true);
		addViewOnlyComponent(orig_qty_input);

		orig_po_input = new InputField("Original PO", new Validation(), 25, true);
		addViewOnlyComponent(orig_po_input);
		orig_po_input.setEditable(false);

		receive_date = new DateInput("receive_date_inp");
		receive_date.setEditable(false);

		ave_weight_input = new NumberInput("Average Weight", 8, 8, true);
		addViewOnlyComponent(ave_weight_input);

		JPanel curepanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		cure_data_input1 = new NumberInput("Cure Data 1", 0, true);
		// Caps the cure quarter field with setMaximumRange(4), and the layout around it reads
		// quarter "Q-" year "/" shelf life "Q".
		cure_data_input1.setMaximumRange(4);
		cure_data_input1.setPreferredWidth(5);
		addViewOnlyComponent(cure_data_input1);

		cure_data_input2 = new NumberInput("Cure Data 2", 0, true);
		cure_data_input2.setPreferredWidth(5);
		addViewOnlyComponent(cure_data_input2);

		cure_data_input3 = new NumberInput("Cure Data 3", 0, true);
		addViewOnlyComponent(cure_data_input3);

		cure_data_input1.addInputChangeListener(this);
		cure_data_input2.addInputChangeListener(this);
		cure_data_input3.addInputChangeListener(this);
		cure_data_input3.setPreferredWidth(5);

		curepanel.add(cure_data_input1, gbc);
		curepanel.add(Box.createHorizontalStrut(5));
		curepanel.add(new JLabel("Q-"), gbc);
		curepanel.add(Box.createHorizontalStrut(5));
		curepanel.add(cure_data_input2, gbc);
		curepanel.add(Box.createHorizontalStrut(5));
		curepanel.add(new JLabel("/"), gbc);
		curepanel.add(Box.createHorizontalStrut(5));
		curepanel.add(cure_data_input3, gbc);
		curepanel.add(Box.createHorizontalStrut(5));

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		curepanel.add(new JLabel("Q"), gbc);

		expire_date = new DateInput("Expire");
		addViewOnlyComponent(expire_date);

		sf_code_input = new InputField("SF Code", new ControlValidation("VALID.SPEC.CODES"), 25, true);
		addViewOnlyComponent(sf_code_input);

		alloc_lvl_input = new NumberInput("Allocation Level", 0, true);
		// Allocation level gets setMaximumRange(9), which matches the explicit check for values
		// above 9 in inputValueChanged.
		alloc_lvl_input.setMaximumRange(9);
		addViewOnlyComponent(alloc_lvl_input);
		alloc_lvl_input.addInputChangeListener(this);

		heat_number_input = new InputField("Heat Number", new Validation(), 25, true);
		addViewOnlyComponent(heat_number_input);

		status_input = new InputField("Status", new Validation(), 25, true);
		status_input.setEditable(false);
		addViewOnlyComponent(status_input);

		orig_cost_input = new NumberInput("Original Cost", 3, 3, true);
		addViewOnlyComponent(orig_cost_input);

		cost_adder_input = new InputField("Cost Adder", new Validation(), 25, true);
		cost_adder_input.setEditable(false);
		addViewOnlyComponent(cost_adder_input);

		app_value_input = new NumberInput("App Value", 3, 3, true);
		addViewOnlyComponent(app_value_input);

		lead_time_input = new InputField("Lead Time", new Validation(), 25, true);
		lead_time_input.setEditable(false);
		addViewOnlyComponent(lead_time_input);

		country_input = new InputField("Country", new ControlValidation("VALID.COUNTRIES"), 25, true);
		addViewOnlyComponent(country_input);

		inspect_level_input = new InputField("Quality Level", new ControlValidation("VALID.QUAL.LVL"), 25, true);
		addViewOnlyComponent(inspect_level_input);

		qual_rank_input = new InputField("Quality Rank", new ControlValidation("VALID.QUAL.RNK"), 25, true);
		addViewOnlyComponent(qual_rank_input);

		rev_level_input = new InputField("Rev Level", new Validation(), 25, true);
		addViewOnlyComponent(rev_level_input);

		hold_code_input = new InputField("Hold Code", new ControlValidation("VALID.HOLD.CODES"), 25, true);
		addViewOnlyComponent(hold_code_input);

		// Upgradable Radio Buttons
		yes = new EclipseRadioButton("Yes", "Yes");
		no = new EclipseRadioButton("No", "No");

		ButtonGroup bg = new ButtonGroup();

		bg.add(yes);
		bg.add(no);
		addViewOnlyComponent(yes);
		addViewOnlyComponent(no);

		// The buttons send their "Yes" and "No" commands to actionPerformed, which writes field 33
		// directly.
		yes.addActionListener(this);
		no.addActionListener(this);

		JPanel upgrade_panel = new JPanel();
		upgrade_panel.add(yes);
		upgrade_panel.add(no);
		upgrade_panel.setBorder(BorderFactory.createTitledBorder("Upgradable"));

		JLabel idlabel = new JLabel("ID");
		idlabel.setDisplayedMnemonic('I');
		idlabel.setLabelFor(lot_id_input);

		topleftpanel.add(idlabel, lot_id_input);
		topleftpanel.add("Product ", product_input);
		topleftpanel.add("Lot Item Description ", desc_input);
		desc_input.addInputChangeListener(this);

		toprightpanel.add("Branch ", branch_input);
		branch_input.addInputChangeListener(this);
		toprightpanel.add("Quantity ", qty_input);
		qty_input.addInputChangeListener(this);
		toprightpanel.add("Unit Measure ", um_input);
		um_input.addInputChangeListener(this);

		bottomleftpanel.add("Manufacturer ID", mfg_input);
		mfg_input.addInputChangeListener(this);
		bottomleftpanel.add("Manufacturer Lot ID", mfg_lot_input);
		mfg_lot_input.addInputChangeListener(this);
		bottomleftpanel.add("Original Quantity ", orig_qty_input);
		orig_qty_input.addInputChangeListener(this);
		bottomleftpanel.add("Original P/O ", orig_po_input);
		orig_po_input.addInputChangeListener(this);
		bottomleftpanel.add("Receive Date ", receive_date);
		receive_date.addInputChangeListener(this);
		bottomleftpanel.add("Average Weight ", ave_weight_input);
		ave_weight_input.addInputChangeListener(this);
		bottomleftpanel.add(new JLabel("Cure Data"), curepanel);
		bottomleftpanel.add("Expire Date ", expire_date);
		expire_date.addInputChangeListener(this);
		bottomleftpanel.add("S.F. Code ", sf_code_input);
		sf_code_input.addInputChangeListener(this);
		bottomleftpanel.add("Allocation Level ", alloc_lvl_input);
		alloc_lvl_input.addInputChangeListener(this);
		bottomleftpanel.add("Heat Number ", heat_number_input);
		heat_number_input.addInputChangeListener(this);
		bottomleftpanel.add("Status ", status_input);
		status_input.addInputChangeListener(this);

		bottomrightpanel.add("Original Cost ", orig_cost_input);
		orig_cost_input.addInputChangeListener(this);
		bottomrightpanel.add("Cost Adder ", cost_adder_input);
		cost_adder_input.addInputChangeListener(this);
		bottomrightpanel.add("App Value ", app_value_input);
		app_value_input.addInputChangeListener(this);
		bottomrightpanel.add("Lead Time ", lead_time_input);
		lead_time_input.addInputChangeListener(this);
		bottomrightpanel.add("Country ", country_input);
		country_input.addInputChangeListener(this);
		bottomrightpanel.add("Inspect Level ", inspect_level_input);
		inspect_level_input.addInputChangeListener(this);
		bottomrightpanel.add("Quality Rank ", qual_rank_input);
		qual_rank_input.addInputChangeListener(this);
		bottomrightpanel.add("Revenue Level ", rev_level_input);
		rev_level_input.addInputChangeListener(this);
		bottomrightpanel.add("Hold Code ", hold_code_input);
		hold_code_input.addInputChangeListener(this);
		bottomrightpanel.add(new JLabel(" "), upgrade_panel);

		// comment starts empty so that doLotComments can copy it even before any lot is loaded.
		comment_area = new TextAreaInput("comment_area", 5, 35);
		comment = "";

		setLayout(new BorderLayout());

		JPanel bottompanel = new JPanel(new BorderLayout());
		bottompanel.add(bottomleftpanel, BorderLayout.CENTER);
		bottompanel.add(bottomrightpanel, BorderLayout.EAST);
		bottompanel.setBorder(BorderFactory.createTitledBorder("Lot Parameters"));

		JPanel toppanel = new JPanel(new BorderLayout());
		toppanel.add(topleftpanel, BorderLayout.WEST);
		toppanel.add(toprightpanel, BorderLayout.CENTER);
		toppanel.setBorder(BorderFactory.createTitledBorder(""));

		JPanel bottommainpanel = new JPanel(new BorderLayout());
		bottommainpanel.add(bottompanel, BorderLayout.CENTER);

		EclipseStatusBar sbar = new EclipseStatusBar();

		sbar.add(new ELabel("stat_lbl"), 20, 1.0);

		view_only_label = new ELabel("view_only_lbl");
		new_item_label = new ELabel("new_item_lbl");

		view_only_label.setForeground(Color.red);
		new_item_label.setForeground(Color.red);

		sbar.add(new_item_label, 10, 0.2);
		sbar.add(view_only_label, 10, 0.2);

		add(toppanel, BorderLayout.NORTH);
		add(bottommainpanel, BorderLayout.CENTER);
		add(sbar, BorderLayout.SOUTH);

		pack();

		setTitle("Detail Lot Maintenance");

		// The title gets the New Item suffix only when in_lot is already empty, for example after
		// a null lot number. A "NEW" argument has not been cleared by frameOpened yet at this
		// point.
		if (in_lot == null) {
			setTitle("Detail Lot Maintenance");
		} else if (in_lot.equals("")) {
			setTitle("Detail Lot Maintenance  -  New Item");
		}
	}

	/**
	 * Raised by input changes and comment edits, cleared by saveData and by discarding in closeOK,
	 * and left true after a save exception.
	 */
	private boolean changed;
	/**
	 * True only through the no-argument constructor. It decides whether a delete moves on to the
	 * next item or closes the window, and whether Next Item is offered.
	 */
	private boolean stand_alone;
	/**
	 * Number of base units per displayed unit, set in loadData and used to convert quantities
	 * between storage and display.
	 */
	private int um_per = 1;
	/**
	 * Order data whose positions 1 to 4 (PO, quantity, unit, cost) act as fallbacks in loadData;
	 * frameOpened empties it after the first load.
	 */
	protected EDynArray order_info = new EDynArray();
	private static final Logger LOGGER = Logger.getLogger(LotMaintenance.class);

}
