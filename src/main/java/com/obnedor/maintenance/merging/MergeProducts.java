/*
 * Screen for merging one product into another: the user names a keep product and a merge product
 * and ticks five options, whose starting states come from the MERGE.PROD.DFLTS control record.
 * Changing the merge product triggers a serialization check that can clear that field.
 * runReportAllowed walks a fixed sequence of checks and stops at the first failure, and runReport
 * asks for one last confirmation. getParameterList packs the two IDs and five flags for the
 * PRD.PHR.MERGE routine.
 */
package com.obnedor.maintenance.merging;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

public class MergeProducts extends AbstractReportPane {
	/**
	 * Holds the product that survives the merge; its ID goes first in the parameter list.
	 */
	private InputField keep_product_field;
	private InputField merge_product_field;
	private EclipseCheckBox move_history;
	private EclipseCheckBox keep_matrix_cells;
	private EclipseCheckBox move_loc_zero;
	private EclipseCheckBox merge_average_costs;
	private EclipseCheckBox merge_price_sheets;
	/**
	 * Starting states for the five check boxes, read once from the control record in
	 * buildComponents and used only to preselect the boxes.
	 */
	private boolean mv_history;
	private boolean keep_matrix;
	private boolean mv_loczero;
	private boolean mrg_average_cost;
	private boolean mrg_price_sheet;

	/*********************************************************************
	 * Builds the standard components of the MergeProducts Scr.
	 *****/
	protected void buildComponents() {
		// One validation object, set to the TPRODUCT conversion, is shared by both product fields.
		ProductValidation productValidation = new ProductValidation();
		productValidation.setConversion("TPRODUCT;X;1;1");

		// Attribute 1, value 1 of this record carries the five defaults as subvalues 1 to 5, in
		// the same order as the check boxes below. Only an exact "Y" turns a default on, so any
		// other value, "y" included, gives false.
		EDynArray ScrDflts = Tools.readControlRecord("MERGE.PROD.DFLTS");
		// Set checkbox defaults
		if (ScrDflts.get(1, 1, 1).toString().equals("Y")) {
			mv_history = true;
		} else {
			mv_history = false;
		}
		if (ScrDflts.get(1, 1, 2).toString().equals("Y")) {
			keep_matrix = true;
		} else {
			keep_matrix = false;
		}
		if (ScrDflts.get(1, 1, 3).toString().equals("Y")) {
			mv_loczero = true;
		} else {
			mv_loczero = false;
		}
		if (ScrDflts.get(1, 1, 4).toString().equals("Y")) {
			mrg_average_cost = true;
		} else {
			mrg_average_cost = false;
		}
		if (ScrDflts.get(1, 1, 5).toString().equals("Y")) {
			mrg_price_sheet = true;
		} else {
			mrg_price_sheet = false;
		}

		keep_product_field = new InputField("keep_product_field",
				productValidation, 35, true);
		merge_product_field = new InputField("merge_product_field",
				productValidation, 35, true);
		// Only the merge field is listened to, so verifySerial runs when the merge product changes
		// but not when the keep product does.
		merge_product_field.addInputChangeListener(this);
		move_history = new EclipseCheckBox("move_history", "Move History");
		move_history
				.setToolTipText("Indicate whether to include history in the product merge");
		move_history.setSelected(mv_history);
		keep_matrix_cells = new EclipseCheckBox("keep_matrix_cells",
				"Keep Matrix Cells");
		keep_matrix_cells
				.setToolTipText("Indicate whether to keep the price matrices of the item entered in the Merge product field");
		keep_matrix_cells.setSelected(keep_matrix);
		move_loc_zero = new EclipseCheckBox("move_loc_zero",
				"Move Locations With Zero Onhand");
		move_loc_zero
				.setToolTipText("Indicate whether to merge product locations, even if the merge product has zero items on-hand");
		move_loc_zero.setSelected(mv_loczero);
		merge_average_costs = new EclipseCheckBox("merge_average_costs",
				"Merge Average Costs");
		merge_average_costs
				.setToolTipText("Indicate whether to use the cost of the merge product to increase the inventory of the keep product");
		merge_average_costs.setSelected(mrg_average_cost);
		merge_price_sheets = new EclipseCheckBox("merge_price_sheets",
				"Merge Price Sheets");
		merge_price_sheets
				.setToolTipText("Indicate whether the system should merge the keep and merge product price sheets");
		merge_price_sheets.setSelected(mrg_price_sheet);
		InputPanel ip = new InputPanel();
		ip.add("Keep Product", keep_product_field);
		ip.add("Merge Product", merge_product_field);
		ip.add(move_history);
		ip.add(keep_matrix_cells);
		ip.add(move_loc_zero);
		ip.add(merge_average_costs);
		ip.add(merge_price_sheets);

		setLayout(new BorderLayout());
		add(ip, BorderLayout.CENTER);

		// These messages belong to the required-field check that runReportAllowed runs first
		// through checkRequiredFields.
		addRequiredField(keep_product_field, "The product to keep must be specified!");
		addRequiredField(merge_product_field, "The product to merge must be specified!");
	}

	/********************************************************************
	 * * Retrieves the parameter list from the screen. * * @return the * *
	 * parameter list from the screen. ****************
	 */
	protected EDynArray getParameterList() {
		// Positions 1 to 7 are fixed: keep ID, merge ID, then "1" or "0" for each option in check
		// box order. For example, keep A and merge B with only Move History ticked gives A, B, 1,
		// 0, 0, 0, 0.
		EDynArray params = new EDynArray();
		params.set(1, keep_product_field.getID());
		params.set(2, merge_product_field.getID());
		params.set(3, move_history.isSelected() ? "1" : "0");
		params.set(4, keep_matrix_cells.isSelected() ? "1" : "0");
		params.set(5, move_loc_zero.isSelected() ? "1" : "0");
		params.set(6, merge_average_costs.isSelected() ? "1" : "0");
		params.set(7, merge_price_sheets.isSelected() ? "1" : "0");
		return params;
	}

	/*****************************************************************
	 * * Checks if both products are on a lot or serial level and gives a **
	 * warning message if they are mismatched. *
	 ******************************************************************/
	protected void verifySerial() {
		// set up
		EDynArray product_data = new EDynArray();
		EDynArray merge_data = new EDynArray();
		EDynArray keep_data = new EDynArray();
		// load files
		Product.loadProductData(keep_product_field.getID(), product_data,
				keep_data);
		Product.loadProductData(merge_product_field.getID(), product_data,
				merge_data);
		// Each ProductBranch is built from the data loaded into its own array, so the keep and
		// merge branch lists stay separate.
		ProductBranch keep_prod = new ProductBranch(keep_product_field.getID(),
				keep_data);
		ProductBranch merge_prod = new ProductBranch(
				merge_product_field.getID(), merge_data);
		EDynArray merge_brs = merge_prod.getAllBranches();
		EDynArray keep_brs = keep_prod.getAllBranches();
		boolean keepHasSerial = false;
		boolean mergeHasSerial = false;
		// check branches of Merge Product for Serial/Lots
		for (int i = 1; i <= merge_brs.length(); i++) {
			// A branch counts as serialized when its SER_NUM is anything other than "N" or empty.
			// One such branch is enough to set the flag, so a product whose branches hold N, empty
			// and L counts as serialized.
			if (merge_prod.getField(merge_brs.get(1, i).toString(),
					ProductBranch.SER_NUM).equals("N")
					|| merge_prod.getField(merge_brs.get(1, i).toString(),
							ProductBranch.SER_NUM).equals(""))
				;// don't do anything
			else {
				mergeHasSerial = true;
			}// has Serial/Lot
		}
		for (int i = 1; i <= keep_brs.length(); i++) {
			if (keep_prod.getField(keep_brs.get(1, i).toString(),
					ProductBranch.SER_NUM).equals("N")
					|| keep_prod.getField(keep_brs.get(1, i).toString(),
							ProductBranch.SER_NUM).equals("")) {
			}// dont' do anything
			else {
				keepHasSerial = true;
			}// has Serial/Lot
		}
		// now that we know what the branches are flagged as print message if
		// there's a mismatch.
		if (mergeHasSerial && !keepHasSerial) {
			// Only the case where the merge product is serialized and the keep product is not
			// prompts; the reverse mismatch and matching flags pass silently.
			int ans = EclipseOptionPane.showConfirmDialog("confirm_merge",
					this, "Merge Product " + merge_prod.getID()
							+ " is flagged as serialized, Keep item "
							+ keep_prod.getID()
							+ " is not serialized. Continue with merge?",
					getReportTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (ans == EclipseOptionPane.YES_OPTION) {
				EclipseOptionPane.showMessageDialog("serial_prod", this,
						"Any Open Serial Numbers will be copied to Keep Product "
								+ keep_prod.getID() + " from Merge Product "
								+ merge_prod.getID()
								+ ".\nRemember to flag Keep Product"
								+ " as serialized in " +
								"Product File Maintenance");
			} else {
				// Declining clears the merge product and puts focus back on it so another product
				// can be entered.
				merge_product_field.clearValue();
				merge_product_field.requestFocus();
			}
		}
	}

	public void inputValueChanged(InputChangeEvent ev) {
		// Events from any other source are ignored.
		if (ev.getSource() == merge_product_field)
			verifySerial();
	}

	protected String getPhantomRoutine() {
		return "PRD.PHR.MERGE";
	}

	protected String getReportTitle() {
		return "Merge Products";
	}

	protected boolean runReportAllowed() {
		// Checks run in a fixed order. The first failure shows its message, moves focus to the
		// offending field and returns false, so the later checks, including the two subroutine
		// calls, run only once the earlier ones pass.
		if (!checkRequiredFields())
			return false;
		if (keep_product_field.getID().equals(merge_product_field.getID())) {
			EclipseOptionPane.showErrorMessage("same_product", this,
					"Product cannot be merged into itself!");
			merge_product_field.requestFocus();
			return false;
		}
		Product merge_product = new Product(merge_product_field.getID());
		// A non-empty KIT_PNS blocks the merge product as a kit component, and a non-empty
		// COMPONENT_PNS blocks it as a kit; for the keep product only COMPONENT_PNS is checked.
		if (!merge_product.getField(Product.KIT_PNS).equals("")) {
			EclipseOptionPane.showErrorMessage("kit_comp", this,
					"Purge Product is a component of a Kit!");
			merge_product_field.requestFocus();
			return false;
		}
		if (!merge_product.getField(Product.COMPONENT_PNS).equals("")) {
			EclipseOptionPane.showErrorMessage("kit_prod", this,
					"Purge Product is a Kit!");
			merge_product_field.requestFocus();
			return false;
		}
		Product keep_product = new Product(keep_product_field.getID());
		if (!keep_product.getField(Product.COMPONENT_PNS).equals("")) {
			EclipseOptionPane.showErrorMessage("keep_kit_prod", this,
					"Keeper Product is a Kit!");
			keep_product_field.requestFocus();
			return false;
		}
		// A non-empty MERGE_PN on the merge product requires confirmation before going on, and
		// only an explicit No answer stops the run here.
		String previous_merge_pn = merge_product.getField(Product.MERGE_PN);
		if (!previous_merge_pn.equals("")) {
			String message = "Product merged to ";
			try {
				// If converting the ID to its description fails, the message falls back to the raw
				// ID after "#" and the error is logged, so the prompt still appears.
				message += Tools.oconv(previous_merge_pn, "TPRODUCT;X;1;1")
						+ " - Continue?";
			} catch (SessionException se) {
				message += "#" + previous_merge_pn + " - Continue?";
				LOGGER.error("Could not convert Product Description", se);
			}
			int ans = EclipseOptionPane.showConfirmDialog("prev_merge", this,
					message, getReportTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (ans == EclipseOptionPane.NO_OPTION) {
				merge_product_field.requestFocus();
				return false;
			}
		}
		String inproc_error = "";
		try {
			// The subroutine takes the merge product ID in argument 0 and returns "1" in argument
			// 1 when that product is in process at a branch. A SessionException is treated as a
			// blocking error rather than a pass.
			EclipseSubroutine subr = new EclipseSubroutine(
					"PRD.CHK.INPROC.AT.ANY.BR", 2);
			subr.setArg(0, merge_product_field.getID());
			subr.call();
			if (subr.getArg(1).equals("1"))
				inproc_error = "Merge product has inprocess quantities.";
		} catch (SessionException se) {
			inproc_error = "Unable to determine if merge product is inprocess. Cannot continue.";
		}
		if (!inproc_error.equals("")) {
			EclipseOptionPane.showErrorMessage("inproc_error", this,
					inproc_error);
			merge_product_field.requestFocus();
			return false;
		}
		String in_dts_error = "";
		try {
			// The DTS check uses the same argument layout and the same rule that a session failure
			// blocks the run.
			EclipseSubroutine subr = new EclipseSubroutine(
					"PRD.CHK.IN.DTS.AT.ANY.BR", 2);
			subr.setArg(0, merge_product_field.getID());
			subr.call();
			if (subr.getArg(1).equals("1"))
				in_dts_error = "Merge product has DTS quantities.";
		} catch (SessionException se) {
			in_dts_error = "Unable to determine if merge product is in dts order. Cannot continue.";
		}
		if (!in_dts_error.equals("")) {
			EclipseOptionPane.showErrorMessage("in_dts_error", this,
					in_dts_error);
			merge_product_field.requestFocus();
			return false;
		}
		return true;
	}

	protected void runReport(int option) {
		// This confirmation is the only gate inside runReport; any answer other than Yes skips
		// super.runReport.
		int ans = EclipseOptionPane.showConfirmDialog("confirm_merge", this,
				"Proceed with Merge?", getReportTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (ans == EclipseOptionPane.YES_OPTION)
			super.runReport(option);
	}

	public boolean hasPrintAbility() {
		return false;
	}

	public boolean hasHoldAbility() {
		return true;
	}

	/**
	 * Used only to record a failed product description conversion in runReportAllowed.
	 */
	private static final Logger LOGGER = Logger.getLogger(MergeProducts.class);
}
