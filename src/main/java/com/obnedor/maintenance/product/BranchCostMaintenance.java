/*
 * Lets a user view and edit one product's per-branch costs, plus its per-quantity and per-unit
 * values. Picking a branch in the top field first settles any unsaved edits through update.
 * getData then fetches rows from the BR.COST.MAINT.GET.LINES subroutine, fills the table and keeps
 * the original cost arrays beside it. Saving sends the edited columns, those originals and the
 * per-quantity data to BR.COST.MAINT.UPD. The changed flag decides whether a save prompt appears,
 * and show_avg and show_last, set by the fetch, decide both which columns exist and how update
 * reads them by position.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inquiry.BranchCostInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.FreightFactorMaint;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BranchCostMaintenance extends ContentPane implements InputChangeListener,
		TableInputChangeListener {
	/**
	 * Supplies the product ID to both subroutines and gets the new per-quantity and per-UM values
	 * written into it after a successful save.
	 */
	private Product product;
	/**
	 * Used only when opening the freight factor dialog.
	 */
	private ProductBranch product_branch;

	private EclipseTable table;

	private BranchInputField branch_field;
	/**
	 * Per-UM and quantity as loaded in createTopPanel; update sends them as the old pair and
	 * compares the quantity against the current field.
	 */
	private String sv_per_um, sv_qty;
	private InputField per_um_field;
	private NumberInput qty_field;

//flags for what costs to show.
	private boolean show_last, show_avg;
	/**
	 * Set by any table edit or non-branch field edit, cleared after a save or a branch reload;
	 * while false, update neither prompts nor saves.
	 */
	private boolean changed;

	// ids of companion arrays
	public static final String ORIG_LANDED_COST = "orig_landed_cost";
	/**
	 * Keys under which getData stores the fetched original cost arrays with the table, and under
	 * which update reads them back for the save call.
	 */
	public static final String ORIG_AVERAGE_COST = "orig_average_cost";
	public static final String ORIG_LAST_COST = "orig_last_cost";
	public static final String ORIG_LANDED_AVERAGE_COST = "orig_landed_average";

/**
 * Constructor - caller must provide the product file.
 * The product branch file is only used for freight factor maintenance
 * from within this module. 
 */
	public BranchCostMaintenance(Product prod, ProductBranch prod_br, boolean view_only) {
		this.view_only = view_only;
		this.product = prod;
		this.product_branch = prod_br;
	}

	/**
	 * Needs the PRODUCT.MAINT key at level 2 or higher to open; exactly level 2 opens the pane but
	 * forces view-only, while higher levels keep the mode the caller passed in.
	 */
	public boolean shouldShowPane(ContentPane pane) {
		boolean is_ok = Authorization.checkKey("PRODUCT.MAINT");
		int level = Authorization.getLevel("PRODUCT.MAINT");
		if (!(is_ok) || level < 2) {
			EclipseOptionPane.showAuthorizationError(pane);
			return false;
		}
		if (level == 2) {
			view_only = true;
		}
		return true;
	}

	public void frameOpened(EclipseFrameEvent ev) {
		// Starts in ID-only mode; getData leaves it once rows load, and setBranch or a failed
		// fetch returns to it.
		setIDOnly(true);
		setViewOnly(view_only);
	}

	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		// Commands are the item texts set up in getExternalMenus.
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Maintenance Log")) {
			EclipseWindowController.createWindow(this, new MaintenanceLog("PROD.DYNAM", product.getID(), product.getDescription()));
		} else if (cmd.equals("Activity Log")) {
			// Activity log, freight factor and inquiry all act on the branch in column 0 of the
			// selected row and silently do nothing when no row is selected.
			int row = table.getSelectedRow();
			if (row < 0)
				return;
			String br = table.getIDValueAt(row, 0);
			EclipseWindowController.createWindow(this, new ProductActivityLog(br, product.getID()));

		} else if (cmd.equals("Save")) {
			// Menu save: the basic reason dialog replaces the yes/no/cancel prompt, and no close
			// is requested.
			update(false, true);
		} else if (cmd.equals("Freight Factor")) {
			int row = table.getSelectedRow();
			if (row < 0)
				return;
			String br = table.getIDValueAt(row, 0);
			String title = "Branch Costs";
			FreightFactorMaint dialog = new FreightFactorMaint('P', product_branch, br,
					title, isViewOnly());
			EclipseWindowController.showDialog(this, dialog, true);
		} else if (cmd.equals("Branch Cost Inquiry")) {
			int row = table.getSelectedRow();
			if (row < 0)
				return;
			String br = table.getIDValueAt(row, 0);
			BranchCostInquiry inq = new BranchCostInquiry(br, product.getID());
			EclipseWindowController.createWindow(this, inq);

		}

	}

	/**
	 * Any cell edit marks the pane dirty so a branch change or window close will prompt to save.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;
	}

	/**
	 * A branch change first offers to save pending changes, then reloads the table; if the user
	 * cancels, the branch field gets its old value back. Any other field change only marks the
	 * pane as changed.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(branch_field)) {
			if (!update(false, false)) {
				branch_field.setID(evt.getOldID());
				branch_field.setDisplayString(evt.getOldDisplayString());
				return;
			}
			// The old branch's edits were saved or dropped just above, so the reloaded rows start
			// clean.
			changed = false;
			// The selection is passed in its string form; an empty one makes setBranch clear the
			// pane instead of fetching.
			setBranch(branch_field.getSelectedBranches().toString());
		} else
			changed = true;
	}

	private void setBranch(String br) {
		// A null or empty branch clears the fields and returns to ID-only mode without calling the
		// subroutine.
		if (br == null || br.equals("")) {
			clearAllFields();
			setIDOnly(true);
		} else {
			getData(br);
		}

	}

	private void getData(String br) {
		EclipseSubroutine subr;
		try {
			// Argument slots: 0 product ID, 1 branch, 2 returned rows, 3 and 4 flags for showing
			// average and last costs, 5 to 8 original landed, average, last and landed-average
			// costs.
			subr = new EclipseSubroutine("BR.COST.MAINT.GET.LINES", 9);
			subr.setArg(0, product.getID());
			subr.setArg(1, Tools.raise(br));
			subr.call();

			show_avg = Tools.uniBoolean(subr.getArg(3));
			show_last = Tools.uniBoolean(subr.getArg(4));
			// With neither cost type allowed, the user gets an authorization error and the pane
			// returns to ID-only without loading rows.
			if (!show_avg && !show_last) {
				EclipseOptionPane.showAuthorizationError(this);
				clearAllFields();
				setIDOnly(true);
				return;
			}

			EDynArray u = new EDynArray();
			u.setValue(subr.getArg(2));

			EDynArray orig_landed_cost = new EDynArray(subr.getArg(5));
			EDynArray orig_average_cost = new EDynArray(subr.getArg(6));
			EDynArray orig_last_cost = new EDynArray(subr.getArg(7));
			EDynArray orig_landed_average_cost = new EDynArray(subr.getArg(8));

			// The four original arrays are attached to the table under the ORIG keys so update can
			// send them back alongside the edited values.
			Object[] keys = new Object[4];
			Object[] addl = new Object[4];
			keys[0] = ORIG_LANDED_COST;
			addl[0] = orig_landed_cost;
			keys[1] = ORIG_AVERAGE_COST;
			addl[1] = orig_average_cost;
			keys[2] = ORIG_LANDED_AVERAGE_COST;
			addl[2] = orig_landed_average_cost;
			keys[3] = ORIG_LAST_COST;
			addl[3] = orig_last_cost;
			table.setData(u, true, keys, addl);

			// Columns are removed by identifier, and update reads cells by the positions left
			// over. Without average rights only branch and last cost remain; without last rights,
			// branch, average, landed average and landed cost remain.
			if (!show_avg) {
				table.removeColumn(table.getColumn("AVG_COST"));
				table.removeColumn(table.getColumn("LANDED_AVG"));
				table.removeColumn(table.getColumn("LANDED"));
			} else if (!show_last) {
				table.removeColumn(table.getColumn("LAST_COST"));
			}

			if (table.getRowCount() > 0) {
				table.requestFocus();
			}
			// Rows are loaded, so the pane leaves ID-only mode.
			setIDOnly(false);
		} catch (SessionException e) {
			// On a session failure the error is shown and logged, the table is emptied and the
			// pane goes back to ID-only.
			String msg = "Error encountered while calling BR.COST.MAINT.GET.LINES.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,  e);
			LOGGER.error(msg, e, addlInfo);
			table.clearValue();
			setIDOnly(true);
		}
	}

	/**
	 * Returns true when the window may close. It returns false when the user cancels the save
	 * prompt or the save fails. With no changes, nothing is sent and it returns true.
	 */
	private boolean update(boolean do_close_window, boolean show_basic_comment) {
		EclipseSubroutine sub;
		// committing.
		StringBuffer comment = new StringBuffer();
		boolean ok_togo = false;
		// Branch changes and window close come here with show_basic_comment false and get a
		// yes/no/cancel prompt; No lets the caller proceed without saving, Cancel stops it.
		if (changed && !show_basic_comment) {
			int op = EclipseOptionPane.showReasonForChangeDialog(this, false,
					"Data have been changed. Do you wish to save?", comment, 4);
			if (op == EclipseOptionPane.YES_OPTION) {
				ok_togo = true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				return true; // we don't want to save, but allow to proceed.
			} else {
				return false;
			}
		} else if (changed && show_basic_comment) {
			comment.append(EclipseOptionPane.showBasicReasonForChangeDialog(this).toString());
			ok_togo = true;
		}
		if (ok_togo) {
			// Attribute 1 holds the loaded per-UM and quantity, attribute 2 the current ones.
			EDynArray per_data = new EDynArray();
			per_data.set(1, 1, sv_per_um);
			per_data.set(1, 2, sv_qty);
			per_data.set(2, 1, per_um_field.getID());
			per_data.set(2, 2, qty_field.getID());
			// A new, non-empty quantity asks whether all branch costs should follow it, and Yes
			// sets position 3,1 to "1". A quantity loaded as 1 and changed to 100 triggers the
			// question; clearing the field does not.
			if (!sv_qty.equals(qty_field.getID()) && !qty_field.getID().equals("")) {
				int opt = EclipseOptionPane.showConfirmDialog("update", this,
						"Change All Branch Costs To Match The New Per Qty? ", getTitle(),
						EclipseOptionPane.YES_NO_OPTION);
				if (opt == EclipseOptionPane.YES_OPTION) {
					per_data.set(3, 1, "1");
				}
			}

			EDynArray avg_cost = new EDynArray();
			EDynArray avg_landed_cost = new EDynArray();
			EDynArray landed_cost = new EDynArray();
			EDynArray last_cost = new EDynArray();
			EDynArray brs = new EDynArray();
			// Row i goes to position i + 1 because these arrays count from 1. Which cell holds
			// which cost depends on the columns getData removed, so the three branches mirror
			// those layouts, and arrays for hidden cost types stay empty.
			for (int i = 0; i < table.getRowCount(); i++) {
				brs.set(i + 1, table.getIDValueAt(i, 0));
				if (show_last && show_avg) {
					avg_cost.set(i + 1, table.getIDValueAt(i, 1));
					last_cost.set(i + 1, table.getIDValueAt(i, 2));
					avg_landed_cost.set(i + 1, table.getIDValueAt(i, 3));
					landed_cost.set(i + 1, table.getIDValueAt(i, 4));
				} else if (!show_last) {
					avg_cost.set(i + 1, table.getIDValueAt(i, 1));
					avg_landed_cost.set(i + 1, table.getIDValueAt(i, 2));
					landed_cost.set(i + 1, table.getIDValueAt(i, 3));
				} else if (!show_avg) {
					last_cost.set(i + 1, table.getIDValueAt(i, 1));
				}
			}
			String comm = comment.toString();

			sub = new EclipseSubroutine("BR.COST.MAINT.UPD", 12);
			sub.setArg(0, brs);
			sub.setArg(1, product.getID());
			sub.setArg(2, avg_cost);
			sub.setArg(3, last_cost);
			sub.setArg(4, avg_landed_cost);
			sub.setArg(5, landed_cost);
			sub.setArg(6, comm);
			sub.setArg(7, per_data);
			sub.setArg(8, table.getAdditionalData(ORIG_LAST_COST));
			sub.setArg(9, table.getAdditionalData(ORIG_LANDED_AVERAGE_COST));
			sub.setArg(10, table.getAdditionalData(ORIG_AVERAGE_COST));
			sub.setArg(11, table.getAdditionalData(ORIG_LANDED_COST));

			// Only after the subroutine returns are the new per-quantity and per-UM written into
			// the product and the dirty flag cleared; an exception skips both and returns false.
			try {
				sub.call();
				product.setField(Product.PER_QTY, qty_field.getID());
				product.setField(Product.PER_UM, per_um_field.getID());
				changed = false;
			} catch (Exception ex) {
				ex.printStackTrace();
				EclipseOptionPane.showErrorMessage(this,
						"Error encountered while calling BR.COST.MAINT.UPD.");
				return false;
			} finally {
				// Runs after success and failure alike, so a requested close happens even when the
				// save throws.
				if (do_close_window)
					closeWindow(false);
			}
			return true;
		}
		// Reached when nothing changed or the user chose No, so nothing is sent.
		return true;
	}

	public boolean hasExternalMenus() {
		return true;
	}
	/**
	 * Two menus; each item text is a command string that actionPerformed compares against.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[2];
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].addItem("Save", 'S', 0, false, false);
		menu[0].addSeparator();
		menu[0].addItem("Maintenance Log", 'M', 0, false, false);
		menu[0].addItem("Activity Log", 'A', 0, false, false);
		menu[0].addSeparator();
		menu[0].addExitItem();
		menu[1] = new EMenu("Edit", 'E', this, this);
		menu[1].addItem("Freight Factor", 'F', 0, false, false);
		menu[1].addSeparator();
		menu[1].addItem("Branch Cost Inquiry", 'Q', KeyEvent.VK_Q, false, false);
		return menu;
	}

	public void initContent() {
		// The top panel must exist before the title and default focus use product and
		// branch_field, and the table before the status bar asks it for its line info component.
		this.setLayout(new BorderLayout());
		this.add(createTopPanel(), BorderLayout.NORTH);
		this.add(createTable(), BorderLayout.CENTER);
		setTitle("Branch Costs - " + product.getField(Product.DESC_LINE_1));
		setDefaultFocus(branch_field);

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Product : ", new JLabel(product.getID()), .3);
		bar.add("", getViewOnlyLabel(), .4);
		bar.add("", table.getLineInfoComponent(), .3);
		this.add(bar, BorderLayout.SOUTH);
	}

	private Container createTable() {
		// getData uses the column identifiers to drop columns the user may not see, and this order
		// fixes the cell positions update reads when all five are shown.
		EclipseTableColumn[] columns = new EclipseTableColumn[5];
		columns[0] = TableColumnFactory.createBranchColumn("Branch", false, 12, true,
				false);
		columns[1] = TableColumnFactory.createNumberColumn("Average Cost", 3, 3, true, 15);
		columns[1].setIdentifier("AVG_COST");
		columns[2] = TableColumnFactory.createNumberColumn("Last Cost", 3, 3, true, 15);
		columns[2].setIdentifier("LAST_COST");
		columns[3] = TableColumnFactory.createNumberColumn("Landed Average", 3, 3, true, 15);
		columns[3].setIdentifier("LANDED_AVG");
		columns[4] = TableColumnFactory.createNumberColumn("Landed Cost", 3, 3, true, 15);
		columns[4].setIdentifier("LANDED");
		table = new EclipseTable(columns, false);
		table.setHelpID("branchCostMaintTable");
		table.addTableInputChangeListener(this);
		addViewOnlyComponent(table);
		table.addPopupItem("Branch Cost Inquiry", this);
		return table.getScrollContainer();
	}

	private JPanel createTopPanel() {

		// Changes here reach inputValueChanged, which treats this field as the trigger for a save
		// prompt and reload.
		branch_field = new BranchInputField("branch", 15, 1, false, true);
		branch_field.addInputChangeListener(this);
		branch_field.setPreferredWidth(10);


		// Per UM takes at most two characters; quantity takes at most six characters and values up
		// to 999999.
		per_um_field = new InputField("perum", null, 4, true);
		per_um_field.setMaximumCharacters(2);
		per_um_field.addInputChangeListener(this);
		addViewOnlyComponent(per_um_field);
		qty_field = new NumberInput("qty");
		qty_field.setMaximumCharacters(6);
		qty_field.setMaximumRange(999999.0);
		qty_field.addInputChangeListener(this);
		addViewOnlyComponent(qty_field);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		panel.add(Tools.createLabel("Branch/Territory/All", 'B', branch_field), gc);
		++gc.gridx;
		gc.weightx = 1.0;
		panel.add(branch_field, gc);

		++gc.gridx;
		gc.weightx = 0.0;
		panel.add(new JLabel("Per UM"), gc);

		++gc.gridx;
		gc.weightx = 0.1;
		panel.add(per_um_field, gc);

		++gc.gridx;
		gc.weightx = 0.0;
		panel.add(new JLabel("Qty"), gc);

		++gc.gridx;
		gc.weightx = 0.2;
		panel.add(qty_field, gc);

		if (product != null) {

			// Shows the product's stored values and also keeps them as the originals that update
			// sends and compares.
			qty_field.setValue(product.getField(Product.PER_QTY));
			per_um_field.setValue(product.getField(Product.PER_UM));
			sv_per_um = per_um_field.getID();
			sv_qty = qty_field.getID();

		}

		return panel;

	}

	public boolean windowCloseAllowed() {
		// Closing runs the same prompt as a branch change; Cancel or a failed save keeps the
		// window open.
		return this.update(false, false);
	}

	private static final String CLASS_NAME = BranchCostMaintenance.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
