/*
 * Builds a Swing screen that matches vendor volume rebate programs against transactions and sends
 * each match to server subroutines. initContent lays out the filter fields, four tables and the
 * action buttons, then restores the user's saved filters. "Get Data" fills the two upper tables
 * through JAVA.VNDR.REBATE.GET.SUM and VVR.GET.ORDERS.DATA. The arrow buttons move rows into the
 * two lower staging tables through moveFromToTable and pull in rows already linked to the same
 * reconciliation group. calculateVariance recomputes the variance columns after each move, and
 * Reconcile, Complete and Unreconcile send the staged rows or group to the server, then reset and
 * refetch. The shared state in mode, reconciliationGroup, rebateDataArray and rebateProgramRows is
 * what ties these steps together, so the order of calls matters.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.FieldKey;
import com.obnedor.files.GLFile;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.maintenance.entity.VendorVolumeRebateBuild;
import com.obnedor.maintenance.entity.VendorVolumeRebateDetail;
import com.obnedor.maintenance.entity.VendorVolumeRebateSetup;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

/**
 * Registers itself as the listener on every button, menu item and filter field, so all user events
 * come in through actionPerformed and inputValueChanged.
 */
public class VendorVolumeRebateReconQueue extends ContentPane implements ActionListener, InputChangeListener,
		TableInputChangeListener {

	/**
	 * The four arrow buttons start disabled and are enabled only by a "Get Data" that finds rows
	 * in both upper tables. The bottom buttons are switched by enableButtons.
	 */
	protected EButton clearButton, completeButton, getDataButton,
			reconcileButton, unreconcileButton, addRebateProgram, addOrder,
			removeRebateProgram, removeOrder;

	/**
	 * The upper tables hold the rows fetched from the server, and the two "Selected" tables hold
	 * the rows staged for reconciliation. The names given through setName are matched as strings
	 * in moveFromToTable and getReconciledTransactions, so renaming a table changes which
	 * validation and column it uses.
	 */
	protected EclipseTable rebateProgramSelectedTable, rebateProgramTable,
			transactionSelectedTable, transactionTable;

	/**
	 * Single-row totals models of the two staging tables. calculateVariance and checkComplete read
	 * row 0 of them, and the variance totals are written back into rebateTotalModel.
	 */
	protected TableModel rebateTotalModel, transactionTotalModel;

	private EclipseCheckBox includeCompleteCheckBox, includeAppliedCheckbox;

	/**
	 * The rebate dates go to the rebate summary call, and the transaction dates go to the orders
	 * call. Only transactionStartDateField is required before a fetch.
	 */
	private DateInput rebateStartDateField, rebateEndDateField,
			transactionStartDateField, transactionEndDateField;

	/**
	 * vendorField filters rebate programs and vendorField2 filters transactions; an empty ID
	 * becomes "ALL". A change to accountField decides whether subledgerField is enabled.
	 */
	private InputField accountField, subledgerField, vendorField, vendorField2;

	/**
	 * Its parent G/L account is set only when the chosen account allows subledgers, so subledger
	 * lookups follow the current account.
	 */
	protected SubGLValidation subledger_val;

	/**
	 * transactionBranchField is not editable and only mirrors rebateBranchField through
	 * inputValueChanged. getTransactionsData sends rebateBranchField's ID, so the rebate branch
	 * filters both queries.
	 */
	private BranchInputField rebateBranchField, transactionBranchField;

	/**
	 * Assigned first in createRebateSelectedTable and then again in createRebateTable, so after
	 * layout it holds the upper rebate table's manager.
	 */
	private DefaultViewManager viewManager;

	protected JPanel rebatePanel, transactionPanel;

	/**
	 * eclipseOrders is the transaction data shown in transactionTable. reconciled holds the rows
	 * linked to the current group. rebateDataArray keeps the raw rebate summary, which
	 * moveFromToTable reads to restore variance fields when a program goes back up.
	 */
	private EDynArray eclipseOrders, reconciled, rebateDataArray;

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Each case string must match exactly the command of the item that fires it. Items built
		// without setActionCommand, such as the upper table popups, the Reconcile menu item and
		// getDataButton, reach their case only through a command equal to their label.
		String cmd = evt.getActionCommand();
		String oid = "";

		switch (cmd) {
		// get Rebates & Transactions
		case "Get Data": {
			// Clearing first means a new fetch never mixes with rows staged earlier, and it also
			// empties mode and reconciliationGroup.
			resetScreen();
			Component comp = null;
			// The fields are checked in a fixed order: branch, then account, then transaction
			// start date. Only the first empty one is reported. comp is set whenever msg becomes
			// non-empty, so the focus request always has a target.
			String msg = "";

			// Validate fields
			if (rebateBranchField.getID().equals("")) {
				comp = rebateBranchField;
				msg = "Branch field must not be empty";
			} else if (accountField.getID().equals("")) {
				comp = accountField;
				msg = "Account field must not be empty";
			} else if (transactionStartDateField.getID().equals("")) {
				comp = transactionStartDateField;
				msg = "Transaction Start Date field must not be empty";
			}

			if (!msg.equals("")) {
				EclipseOptionPane.showErrorMessage("EmptyField", this, msg);
				comp.requestFocus();
				// Leaves the switch without fetching, so the tables stay empty after the reset
				// above.
				break;
			}

			// Each fetch catches its own session failure and only logs it, so one query failing
			// does not stop the other.
			getRebatesData();
			getTransactionsData();

			// The arrow buttons are only ever enabled here. A fetch that returns no rows leaves
			// them as they were, because resetScreen does not touch them.
			if (rebateProgramTable.getRowCount() > 0
					&& transactionTable.getRowCount() > 0) {
				addRebateProgram.setEnabled(true);
				addOrder.setEnabled(true);
				removeRebateProgram.setEnabled(true);
				removeOrder.setEnabled(true);
			}
			break;
		}
		// Reconciliation Actions
		case "UnReconcile Rebate Program": {
			// Moves the selected staged programs back up. Once both staging tables are empty, the
			// screen leaves reconciliation mode: no lead side, black titles and an empty group.
			moveFromToTable(rebateProgramSelectedTable, rebateProgramTable);
			if (rebateProgramSelectedTable.getRowCount() == 0
					&& transactionSelectedTable.getRowCount() == 0) {
				mode = "";
				rebateTitledBorder.setTitleColor(Color.black);
				rebatePanel.setBorder(rebateTitledBorder);
				transactionTitledBorder.setTitleColor(Color.black);
				transactionPanel.setBorder(transactionTitledBorder);
				// A fresh empty group lets the next staging start without carrying an old group
				// name into setSelectedRows.
				reconciliationGroup = new EDynArray("");
				enableButtons(false, Tools.uniBoolean(reconciliationGroup));
				repaint();
			}
			calculateVariance();
			break;
		}
		case "Reconcile Rebate Program": {
			// Whichever side is staged first while both staging tables are empty becomes the lead.
			// Its title turns red, and mode stays "RBT" until both tables are empty again.
			if (rebateProgramSelectedTable.getRowCount() == 0
					&& transactionSelectedTable.getRowCount() == 0) {
				mode = "RBT";
				rebateTitledBorder.setTitleColor(Color.red);
				rebatePanel.setBorder(rebateTitledBorder);
				repaint();
			}

			// setSelectedRows widens the selection to every row of the same reconciliation group
			// and rejects a mix of groups. Because of &&, the rows move only if that check passes,
			// and moveFromToTable can still refuse them.
			if (setSelectedRows("Reconcile", "RBT")
					&& moveFromToTable(rebateProgramTable,
							rebateProgramSelectedTable)) {
				// Unreconcile is enabled only when the staged rows carry an existing group name
				// that passes uniBoolean.
				enableButtons(true, Tools.uniBoolean(reconciliationGroup));

				// Linked transactions are pulled in only while rebates lead. When transactions
				// lead, staging a program brings in no transactions.
				if (mode.equals("RBT")) {
					getReconciledTransactions(rebateProgramSelectedTable, mode);

					// For each linked row, nothing happens if its order is already staged.
					// Otherwise the matching row in transactionTable is selected alone and moved.
					// If no row matches, the linked row itself is added to the staging table after
					// the last row is checked. With an empty transactionTable the inner loop never
					// runs, so nothing is added.
					for (int i = 1; i <= reconciled.dcount(); i++) {
						boolean alreadyReconciled = false;
						for (int x = 0; x < transactionSelectedTable
								.getRowCount(); x++) {
							if (reconciled.get(i, 1).equals(
									transactionSelectedTable
											.getValueAtAbsolute(x, PYB_ORDER_COL))) {
								alreadyReconciled = true;
							}
						}

						if (!alreadyReconciled) {
							for (int x = 0; x < transactionTable.getRowCount(); x++) {
								if (reconciled.get(i, 1).equals(
										transactionTable.getValueAtAbsolute(x,
												PYB_ORDER_COL))) {
									// Replacing the selection with this one row makes
									// moveFromToTable move only it.
									transactionTable.setRowSelectionInterval(x,
											x);
									moveFromToTable(transactionTable,
											transactionSelectedTable);
									break;
								} else if (x == transactionTable.getRowCount() - 1) {
									EDynArray dataRow = reconciled.get(i);
									transactionSelectedTable.addRow(dataRow);
								}
							}
						}
					}
				}

				calculateVariance();
			}
			break;
		}
		case "UnReconcile Transaction": {
			moveFromToTable(transactionSelectedTable, transactionTable);
			if (rebateProgramSelectedTable.getRowCount() == 0
					&& transactionSelectedTable.getRowCount() == 0) {
				mode = "";
				rebateTitledBorder.setTitleColor(Color.black);
				rebatePanel.setBorder(rebateTitledBorder);
				transactionTitledBorder.setTitleColor(Color.black);
				transactionPanel.setBorder(transactionTitledBorder);
				reconciliationGroup = new EDynArray("");
				enableButtons(false, Tools.uniBoolean(reconciliationGroup));
				repaint();
			}
			calculateVariance();
			break;
		}
		case "Reconcile Transaction": {
			// Mirror of the rebate case: when both staging tables are empty, transactions become
			// the lead side.
			if (rebateProgramSelectedTable.getRowCount() == 0
					&& transactionSelectedTable.getRowCount() == 0) {
				mode = "PYB";
				transactionTitledBorder.setTitleColor(Color.red);
				transactionPanel.setBorder(transactionTitledBorder);
				repaint();
			}

			if (setSelectedRows("Reconcile", "PYB")
					&& moveFromToTable(transactionTable,
							transactionSelectedTable)) {
				enableButtons(true, Tools.uniBoolean(reconciliationGroup));

				// The linked rows are matched on the first value of their second field against
				// each program's ID.
				if (mode.equals("PYB")) {
					getReconciledTransactions(transactionSelectedTable, mode);

					for (int i = 1; i <= reconciled.dcount(); i++) {
						boolean alreadyReconciled = false;
						for (int x = 0; x < rebateProgramSelectedTable
								.getRowCount(); x++) {
							if (reconciled.get(i, 2, 1)
									.equals(rebateProgramSelectedTable
											.getIDValueAtAbsolute(x, RBT_PROGRAM_COL))) {
								alreadyReconciled = true;
							}
						}

						if (!alreadyReconciled) {
							for (int x = 0; x < rebateProgramTable
									.getRowCount(); x++) {
								if (reconciled.get(i, 2, 1).equals(
										rebateProgramTable.getIDValueAtAbsolute(
												x, RBT_PROGRAM_COL))) {
									rebateProgramTable.setRowSelectionInterval(
											x, x);
									moveFromToTable(rebateProgramTable,
											rebateProgramSelectedTable);
									break;
								} else if (x == rebateProgramTable
										.getRowCount() - 1) {
									EDynArray dataRow = reconciled.get(i);
									// Appending the row to rebateDataArray lets moveFromToTable
									// find the program by ID later and copy its variance fields
									// when it is moved back up.
									rebateDataArray.insert(-1, dataRow); // Insert
																			// data
																			// into
																			// rebateDataArray
									rebateProgramSelectedTable.addRow(dataRow);
								}
							}
						}
					}
				}

				calculateVariance();
			}
			break;
		}
		// View Order/Edit Order: Opens individual order
		case "Edit Order": {
			// Uses the row selected in the upper transaction table and takes the order ID from its
			// Order column. The four order cases differ only in which table they read and in the
			// viewEditString flags.
			oid = transactionTable.getValueAtAbsolute(
					transactionTable.getSelectedRow(), PYB_ORDER_COL).toString();
			Tools.viewEditString(this, oid, false, true, false);
			break;
		}
		case "Edit Order - Selected": {
			oid = transactionSelectedTable.getValueAtAbsolute(
					transactionSelectedTable.getSelectedRow(), PYB_ORDER_COL).toString();
			Tools.viewEditString(this, oid, false, true, false);
			break;
		}
		case "View Order": {
			oid = transactionTable.getValueAtAbsolute(
					transactionTable.getSelectedRow(), PYB_ORDER_COL).toString();
			Tools.viewEditString(this, oid, true);
			break;
		}
		case "View Order - Selected": {
			oid = transactionSelectedTable.getValueAtAbsolute(
					transactionSelectedTable.getSelectedRow(), PYB_ORDER_COL).toString();
			Tools.viewEditString(this, oid, true);
			break;
		}
		// Operation buttons
		case "Complete": {
			// checkComplete may ask for confirmation when the variance is outside the allowed
			// percentage. Only then is the reconciliation saved with complete set to true.
			if (checkComplete()) {
				saveReconciliation(true);
			}
			break;
		}
		case "Clear All": {
			resetScreen();
			// doClick fires the "Get Data" case again, so the tables are refetched with the
			// current filters after the clear.
			getDataButton.doClick();
			break;
		}
		case "Reconcile": {
			// Saves with complete set to false, after the completed-status and vendor checks in
			// checkReconcile pass.
			if (checkReconcile()) {
				saveReconciliation(false);
			}
			break;
		}
		case "Unreconcile": {
			unreconcile();
			break;
		}
		case "Save Settings": {
			setUserScreenDefaults();
			break;
		}
		case "Recalculate Variances": {
			recalculateVariances();
			break;
		}
		case "Vendor Volume Rebate Program Setup": {
			// Needs a selected program in the upper table. The vendor and program cells are raised
			// by two levels into the shared selection arrays, and the setup screen opens as a
			// window rather than a dialog.
			int row = rebateProgramTable.getSelectedRow();
			if (row >= 0) {
				selectedVendorArray.setValue(Tools.raise(rebateProgramTable
						.getValueAtAbsolute(row, RBT_VENDOR_COL), 2));
				selectedProgramArray.setValue(Tools.raise(rebateProgramTable
						.getValueAtAbsolute(row, RBT_PROGRAM_COL), 2));
				VendorVolumeRebateSetup vvrp = new VendorVolumeRebateSetup(
						selectedVendorArray, selectedProgramArray);
				EclipseWindowController.createWindow(this, vvrp);
			} else {
				EclipseOptionPane.showErrorMessage("errorMessageScreen1", this,
						"A Vendor Volume Rebate must be selected first.");
			}
			break;
		}
		case "Vendor Volume Rebate Detail": {
			int row = rebateProgramTable.getSelectedRow();
			if (row >= 0) {
				// The detail dialog receives last-updated by, date and time in positions 1 to 3,
				// read as display strings from the row.
				EDynArray selectedLastRunArray = new EDynArray();

				selectedLastRunArray.set(1, rebateProgramTable
						.getValueAtAbsolute(row, RBT_LAST_UPDT_BY_COL)
						.toString());
				selectedLastRunArray.set(2, rebateProgramTable
						.getValueAtAbsolute(row, RBT_LAST_UPDT_DATE_COL)
						.toString());
				selectedLastRunArray.set(3, rebateProgramTable
						.getValueAtAbsolute(row, RBT_LAST_UPDT_TIME_COL)
						.toString());
				selectedVendorArray.setValue(Tools.raise(rebateProgramTable
						.getValueAtAbsolute(row, RBT_VENDOR_COL), 2));
				selectedProgramArray.setValue(Tools.raise(rebateProgramTable
						.getValueAtAbsolute(row, RBT_PROGRAM_COL), 2));

				VendorVolumeRebateDetail vvrd = new VendorVolumeRebateDetail(
						selectedVendorArray, selectedProgramArray,
						selectedLastRunArray);
				EclipseWindowController.showDialog(this, vvrd, true, true);
			} else {
				EclipseOptionPane.showErrorMessage("errorMessageScreen1", this,
						"A Vendor Volume Rebate must be selected first.");
			}
			break;
		}
		case "Vendor Volume Rebate Build": {
			int row = rebateProgramTable.getSelectedRow();
			if (row >= 0) {
				selectedBranchArray.setValue(rebateProgramTable
						.getValueAtAbsolute(row, RBT_BRANCH_COL));
				selectedEndDateArray.setValue(rebateProgramTable
						.getValueAtAbsolute(row, RBT_END_DATE_COL).toString()
						+ "\u00fe"
						+ ToolsDateTime.convertEclipseDate(rebateProgramTable
								.getValueAtAbsolute(row, RBT_END_DATE_COL).toString()));
				selectedVendorArray.setValue(Tools.raise(rebateProgramTable
						.getValueAtAbsolute(row, RBT_VENDOR_COL), 2));
				selectedProgramArray.setValue(Tools.raise(rebateProgramTable
						.getValueAtAbsolute(row, RBT_PROGRAM_COL), 2));

				VendorVolumeRebateBuild vvrb = new VendorVolumeRebateBuild(
						selectedBranchArray, selectedEndDateArray,
						selectedVendorArray, selectedProgramArray);
				EclipseWindowController.showDialog(this, vvrb, true, true);
			} else {
				EclipseOptionPane.showErrorMessage("errorMessageScreen1", this,
						"A Vendor Volume Rebate must be selected first.");
			}
			break;
		}
		// Selected Rows on Preview tables
		case "Vendor Volume Rebate Program Setup - Selected": {
			// The "- Selected" cases repeat the upper table cases but read the staging table.
			// Their popup items set these suffixed commands explicitly.
			int row = rebateProgramSelectedTable.getSelectedRow();
			if (row >= 0) {
				selectedVendorArray
						.setValue(Tools.raise(rebateProgramSelectedTable
								.getValueAtAbsolute(row, RBT_VENDOR_COL), 2));
				selectedProgramArray
						.setValue(Tools.raise(rebateProgramSelectedTable
								.getValueAtAbsolute(row, RBT_PROGRAM_COL), 2));
				VendorVolumeRebateSetup vvrp = new VendorVolumeRebateSetup(
						selectedVendorArray, selectedProgramArray);
				EclipseWindowController.createWindow(this, vvrp);
			} else {
				EclipseOptionPane.showErrorMessage("errorMessageScreen1", this,
						"A Vendor Volume Rebate must be selected first.");
			}
			break;
		}
		case "Vendor Volume Rebate Detail - Selected": {
			int row = rebateProgramSelectedTable.getSelectedRow();
			if (row >= 0) {
				EDynArray selectedLastRunArray = new EDynArray();

				selectedLastRunArray.set(1,
						rebateProgramSelectedTable.getValueAtAbsolute(row, RBT_LAST_UPDT_BY_COL)
								.toString());
				selectedLastRunArray.set(2,
						rebateProgramSelectedTable.getValueAtAbsolute(row, RBT_LAST_UPDT_DATE_COL)
								.toString());
				selectedLastRunArray.set(3,
						rebateProgramSelectedTable.getValueAtAbsolute(row, RBT_LAST_UPDT_TIME_COL)
								.toString());
				selectedVendorArray
						.setValue(Tools.raise(rebateProgramSelectedTable
								.getValueAtAbsolute(row, RBT_VENDOR_COL), 2));
				selectedProgramArray
						.setValue(Tools.raise(rebateProgramSelectedTable
								.getValueAtAbsolute(row, RBT_PROGRAM_COL), 2));

				VendorVolumeRebateDetail vvrd = new VendorVolumeRebateDetail(
						selectedVendorArray, selectedProgramArray,
						selectedLastRunArray);
				EclipseWindowController.showDialog(this, vvrd, true, true);
			} else {
				EclipseOptionPane.showErrorMessage("errorMessageScreen1", this,
						"A Vendor Volume Rebate must be selected first.");
			}
			break;
		}
		case "Vendor Volume Rebate Build - Selected": {
			int row = rebateProgramSelectedTable.getSelectedRow();

			if (row >= 0) {
				selectedBranchArray.setValue(rebateProgramSelectedTable
						.getValueAtAbsolute(row, RBT_BRANCH_COL));
				selectedEndDateArray.setValue(rebateProgramSelectedTable
						.getValueAtAbsolute(row, RBT_END_DATE_COL).toString()
						+ "\u00fe"
						+ ToolsDateTime
								.convertEclipseDate(rebateProgramSelectedTable
										.getValueAtAbsolute(row, RBT_END_DATE_COL)
										.toString()));
				selectedVendorArray
						.setValue(Tools.raise(rebateProgramSelectedTable
								.getValueAtAbsolute(row, RBT_VENDOR_COL), 2));
				selectedProgramArray
						.setValue(Tools.raise(rebateProgramSelectedTable
								.getValueAtAbsolute(row, RBT_PROGRAM_COL), 2));

				VendorVolumeRebateBuild vvrb = new VendorVolumeRebateBuild(
						selectedBranchArray, selectedEndDateArray,
						selectedVendorArray, selectedProgramArray);
				EclipseWindowController.showDialog(this, vvrb, true, true);
			} else {
				EclipseOptionPane.showErrorMessage("errorMessageScreen1", this,
						"A Vendor Volume Rebate must be selected first.");
			}
			break;
		}
		case "Exit": {
			// Closing still goes through windowCloseAllowed, which asks for confirmation if rows
			// are staged.
			closeWindow();
			break;
		}
		}
	}

	/**
	 * Prorates the source total over the staged programs by each program's share of the rebate
	 * total. For example, with programs of 300 and 700 and a source total of -900, each share is
	 * 0.3 and 0.7. The prorated variances are -270+300 = 30 and -630+700 = 70, and both
	 * percentages are 10. The totals row then shows -900+1000 = 100, which is 10% of 1000.
	 */
	private void calculateVariance() {

		// Current Rebate Total
		double currentRebateTotalAmt = Tools.uniDouble(Tools.oconvMR(
				rebateTotalModel.getValueAt(0, RBT_CUR_VALUE_COL), 2));
		// Source Total
		double sourceTotalAmt = Tools.uniDouble(Tools.oconvMR(
				transactionTotalModel.getValueAt(0, PYB_SRC_AMT_COL), 2));

		// Amounts are formatted with two decimals and the point is removed, so 30.00 is stored as
		// "3000", the scaled form the number columns read.
		DecimalFormat df = new DecimalFormat("0.00");
		double rebateVariance = 0.0, rebatePer = 0.0, proratedPer = 0.0, proratedVariance = 0.0;
		String rebatePerStr, rebateVarianceStr;

		// rebatePer and proratedVariance are declared outside the loop. Each row overwrites them
		// in one of the two branches below before they are written.
		for (int i = 0; i < rebateProgramSelectedTable.getRowCount(); i++) {
			rebateVariance = Tools.uniDouble(Tools.oconvMR(
					rebateProgramSelectedTable.getValueAtAbsolute(i,
							RBT_CUR_VALUE_COL), 2));
			// The proration runs only when sourceTotalAmt passes uniBoolean. Otherwise each
			// program shows its own current value as variance at 100 percent.
			if (Tools.uniBoolean(sourceTotalAmt)) {
				// Prorated to Source
				proratedPer = rebateVariance / currentRebateTotalAmt;
				proratedVariance = (sourceTotalAmt
						* proratedPer + rebateVariance);
				rebatePer = (proratedVariance / rebateVariance) * 100;
			}

			rebatePerStr = "";
			rebateVarianceStr = "";

			if (!Tools.uniBoolean(sourceTotalAmt)) {
				rebatePer = 100;
				proratedVariance = rebateVariance;
			}

			// Insert variance data as md strings
			rebatePerStr = Tools.uniString(df.format(rebatePer))
					.replace(".", "");
			rebateVarianceStr = Tools.uniString(df.format(proratedVariance))
					.replace(".", "");

			// The variance goes in with setValueAtAbsolute and the percentage with setIDValueAt.
			// saveReconciliation reads both back with getIDValueAtAbsolute.
			rebateProgramSelectedTable.setValueAtAbsolute(rebateVarianceStr, i,
					RBT_VAR_COL);
			rebateProgramSelectedTable.setIDValueAt(rebatePerStr, i,
					RBT_VAR_PER_COL, false);
		}

		// Totals calculation
		double totalVariance = sourceTotalAmt + currentRebateTotalAmt;
		// Defaults to 100 percent when the rebate total does not pass uniBoolean, so no division
		// by that total happens here.
		double totalVariancePer = 100;
		if (Tools.uniBoolean(currentRebateTotalAmt)) {
			totalVariancePer = (totalVariance / currentRebateTotalAmt) * 100;
		}

		// The variance totals are written only while programs are staged. Otherwise they keep
		// their last text until resetScreen blanks them.
		if (rebateProgramSelectedTable.getRowCount() > 0) {
			rebateTotalModel
					.setValueAt(
							Tools.uniString(df.format(totalVariance)).replace(
									".", ""), 0, RBT_VAR_COL);
			rebateTotalModel.setValueAt(Tools.uniString(
					df.format(totalVariancePer)).replace(".", ""), 0,
					RBT_VAR_PER_COL);
		}
	}

	/**
	 * Returns true when the variance is within tolerance or the user agrees to go on. For example,
	 * with an allowance of 5, a rebate total of 1000 and a source total of -980, the variance is
	 * 20 (2%) and passes silently. A source total of -900 gives 100 (10%) and shows the prompt.
	 */
	private boolean checkComplete() {

		if (rebateProgramSelectedTable.getRowCount() == 0
				&& transactionSelectedTable.getRowCount() == 0) {
			EclipseOptionPane.showErrorMessage("ErrorMessage", this,
					"Reconciliation tables must contain information.");
			return false;
		}

		boolean complete = true;

		// The allowed percentage is read from the VVR.ALLOW.VARIANCE.PER control record with
		// oconvMR scale 1, and it is compared with the absolute percentage.
		double allowVariancePer = Tools.uniDouble(Tools.oconvMR(Tools
				.readControlRecord("VVR.ALLOW.VARIANCE.PER"), 1));

		// Current Rebate Total
		rebateTotalModel = ((EclipseTableModel) rebateProgramSelectedTable
				.getModel()).getTotalTableModel();
		double currentRebateTotalAmt = Tools.uniDouble(Tools.oconvMR(
				rebateTotalModel.getValueAt(0, RBT_CUR_VALUE_COL), 2));

		// Source Total
		transactionTotalModel = ((EclipseTableModel) transactionSelectedTable
				.getModel()).getTotalTableModel();
		double sourceTotalAmt = Tools
				.uniDouble(Tools.oconvMR(transactionTotalModel.getValueAt(0,
						PYB_SRC_AMT_COL), 2));

		DecimalFormat df = new DecimalFormat("0.00");

		double totalVariance = sourceTotalAmt + currentRebateTotalAmt;
		double totalVariancePer = (totalVariance / currentRebateTotalAmt) * 100;

		// When totalVariance does not pass uniBoolean, the method returns true with no prompt.
		if (Tools.uniBoolean(totalVariance)) {
			if (Math.abs(totalVariancePer) < allowVariancePer) {
				return complete;
			}

			int ans = EclipseOptionPane
					.showConfirmDialog(
							"CompleteReconciliation",
							this,
							"Reconciliation has a pending variance of $"
									+ numberFormat.format(totalVariance) + " ("
									+ Tools.uniString(df.format(totalVariancePer))
									+ "%)\nDo you want to continue?",
							"Vendor Rebate Reconciliation - Complete",
							EclipseOptionPane.YES_NO_CANCEL_OPTION,
							EclipseOptionPane.WARNING_MESSAGE);
			// Any answer other than YES, including No, Cancel or closing the dialog, blocks the
			// completion.
			if (ans != EclipseOptionPane.YES_OPTION) {
				complete = false;
			}
		}

		return complete;
	}

	/**
	 * Runs three checks before a reconcile. The first asks once if any staged program is already
	 * completed. The second checks that all staged programs share one vendor. The third checks
	 * that staged transactions use that vendor too. A mismatch in the programs ends the method
	 * there, so the transaction check is skipped.
	 */
	private boolean checkReconcile() {

		for (int i = 0; i < rebateProgramSelectedTable.getRowCount(); i++) {
			if (Tools.uniBoolean(rebateProgramSelectedTable.getValueAtAbsolute(
					i, RBT_COMPLETED_COL))) {
				int ans = EclipseOptionPane
						.showConfirmDialog(
								"ReconcileProcess",
								this,
								"At least one Rebate Program is already completed\nReconciling it again will remove the completed status.\nDo you want to continue?",
								"Vendor Volume Rebate - Reconcile",
								EclipseOptionPane.YES_NO_CANCEL_OPTION,
								EclipseOptionPane.WARNING_MESSAGE);
				if (ans != EclipseOptionPane.YES_OPTION) {
					return false;
				}
				// After a YES the loop stops, so the completed warning appears only once however
				// many completed programs are staged.
				break;
			}
		}

		// Check Vendors
		String vendorId = "";
		// The vendor to compare is the first staged program's hidden vendor ID. If no programs are
		// staged it stays empty, and then any transaction with a vendor ID counts as a mismatch.
		for (int i = 0; i < rebateProgramSelectedTable.getRowCount(); i++) {
			String vendorIdCheck = rebateProgramSelectedTable
					.getIDValueAtAbsolute(i, RBT_VENDOR_ID).toString();

			if (vendorId.isEmpty()) {
				vendorId = vendorIdCheck;
			} else if (!vendorId.equals(vendorIdCheck)) {
				// Users holding VEND.REBATE.MULT.VEN.OK decide through the dialog. Others get an
				// authorization prompt, and an empty result from it cancels the reconcile.
				if (Authorization.checkKey("VEND.REBATE.MULT.VEN.OK")) {
					int ans = EclipseOptionPane
							.showConfirmDialog(
									"VendorMismatch",
									this,
									"Not all Rebate Programs are from the same vendor. Do you want to continue?",
									"Vendor Volume Rebate - Reconcile",
									EclipseOptionPane.YES_NO_OPTION,
									EclipseOptionPane.WARNING_MESSAGE);
					if (ans == EclipseOptionPane.YES_OPTION) {
						return true;
					} else {
						return false;
					}
				} else {
					String display_prompt = "You are not authorized to reconcile programs from different vendors";
					if (Authorization.getAuthorization(this, display_prompt,
							"VEND.REBATE.MULT.VEN.OK", 0)
							.equals("")) {
						return false;
					}
					return true;
				}
			}
		}

		for (int i = 0; i < transactionSelectedTable.getRowCount(); i++) {
			String vendorIdCheck2 = "";
			vendorIdCheck2 = transactionSelectedTable.getIDValueAtAbsolute(i,
					PYB_VENDOR_ID_COL).toString();

			// Transactions with an empty vendor ID are ignored, so only transactions that carry a
			// vendor can trigger the prompt.
			if (!vendorIdCheck2.isEmpty() && !vendorId.equals(vendorIdCheck2)) {
				if (Authorization.checkKey("VEND.REBATE.MULT.VEN.OK")) {
					int ans = EclipseOptionPane
							.showConfirmDialog(
									"VendorMismatch",
									this,
									"Rebate Programs and Eclipse Transactions are using different vendors. Do you want to continue?",
									"Vendor Volume Rebate - Reconcile",
									EclipseOptionPane.YES_NO_OPTION,
									EclipseOptionPane.WARNING_MESSAGE);
					if (ans == EclipseOptionPane.YES_OPTION) {
						return true;
					} else {
						return false;
					}
				} else {
					String display_prompt = "You are not authorized to reconcile transactions from different vendors";
					if (Authorization.getAuthorization(this, display_prompt,
							"VEND.REBATE.MULT.VEN.OK", 0)
							.equals("")) {
						return false;
					}
					// An approved override stops the transaction check and falls through to return
					// true.
					break;
				}
			}
		}

		return true;
	}

	// Create Center Panel of Queue
	private JPanel createCenterPanel() {
		// Create PREVIEW buttons
		addRebateProgram = new EButton("addRebateProgram", ARROW_DOWN);
		// Builds the arrow buttons, the two upper table panels and the two staging panels, stacked
		// vertically with the buttons between them. The capital letter in each tooltip matches the
		// button's mnemonic.
		addRebateProgram.setToolTipText("Reconcile ReBate Program");
		addRebateProgram.setMnemonic('B');
		addRebateProgram.addActionListener(this);
		addRebateProgram.setActionCommand("Reconcile Rebate Program");
		addRebateProgram.setEnabled(false);

		addOrder = new EButton("addOrder", ARROW_DOWN);
		addOrder.setToolTipText("Reconcile Transaction");
		addOrder.setMnemonic('T');
		addOrder.addActionListener(this);
		addOrder.setActionCommand("Reconcile Transaction");
		addOrder.setEnabled(false);

		removeOrder = new EButton("removeOrder", ARROW_UP);
		removeOrder.setToolTipText("Unreconcile TransactioN");
		removeOrder.setMnemonic('N');
		removeOrder.addActionListener(this);
		removeOrder.setActionCommand("UnReconcile Transaction");
		removeOrder.setEnabled(false);

		removeRebateProgram = new EButton("removeRebateProgram", ARROW_UP);
		removeRebateProgram.setToolTipText("Unreconcile Rebate PrograM");
		removeRebateProgram.setMnemonic('M');
		removeRebateProgram.addActionListener(this);
		removeRebateProgram.setActionCommand("UnReconcile Rebate Program");
		removeRebateProgram.setEnabled(false);

		// Create table panels
		rebatePanel = new JPanel(new BorderLayout());
		rebateTitledBorder = BorderFactory.createTitledBorder("Rebate Programs");
		rebatePanel.setBorder(rebateTitledBorder);
		rebatePanel.add(createRebateTable(), BorderLayout.CENTER);

		transactionPanel = new JPanel(new BorderLayout());
		transactionTitledBorder = BorderFactory.createTitledBorder("Eclipse Transactions");
		transactionPanel.setBorder(transactionTitledBorder);
		transactionPanel.add(createTransactionsTable(), BorderLayout.CENTER);

		// Panels for operation buttons
		JPanel rebatesButtonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 20);
		c.gridx = 0;
		c.gridy = 0;
		rebatesButtonPanel.add(removeRebateProgram, c);

		c.fill = GridBagConstraints.CENTER;
		c.weightx = 0.0;
		c.insets = new Insets(0, 40, 0, 10);
		c.gridx = 1;
		c.gridy = 0;
		rebatesButtonPanel.add(addRebateProgram, c);

		JPanel transactionsButtonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		c = new GridBagConstraints();
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 20);
		c.gridx = 0;
		c.gridy = 0;
		transactionsButtonPanel.add(removeOrder, c);

		c.fill = GridBagConstraints.CENTER;
		c.weightx = 0.0;
		c.insets = new Insets(0, 40, 0, 10);
		c.gridx = 1;
		c.gridy = 0;
		transactionsButtonPanel.add(addOrder, c);

		JPanel buttonPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gridbag);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 3.0;
		gbc.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(rebatesButtonPanel, gbc);
		buttonPanel.add(rebatesButtonPanel);

		gbc.weightx = 1.0;
		gridbag.setConstraints(transactionsButtonPanel, gbc);
		buttonPanel.add(transactionsButtonPanel);

		// Top panel which contains Rebates and Transactions tables
		JPanel topPanel = new JPanel();
		topPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		gridbag = new GridBagLayout();
		gbc = new GridBagConstraints();
		topPanel.setLayout(gridbag);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 3.0;
		gridbag.setConstraints(rebatePanel, gbc);
		topPanel.add(rebatePanel);

		gbc.weightx = 1.0;
		gridbag.setConstraints(transactionPanel, gbc);
		topPanel.add(transactionPanel);

		// Panels for selected values
		JPanel rebateReconcileTransaction = new JPanel(new BorderLayout());
		rebateReconcileTransaction.setBorder(BorderFactory
				.createTitledBorder("Rebate Programs to Reconcile"));
		rebateReconcileTransaction.add(createRebateSelectedTable(),
				BorderLayout.CENTER);

		JPanel transactionReconcilePanel = new JPanel(new BorderLayout());
		transactionReconcilePanel.setBorder(BorderFactory
				.createTitledBorder("Transactions to Reconcile"));
		transactionReconcilePanel.add(createTransactionsSelectedTable(),
				BorderLayout.CENTER);

		// Bottom panel which contains Rebates and Transactions Preview Tables
		JPanel bottomPanel = new JPanel();
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		gridbag = new GridBagLayout();
		gbc = new GridBagConstraints();
		bottomPanel.setLayout(gridbag);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 3.0;
		gridbag.setConstraints(rebateReconcileTransaction, gbc);
		bottomPanel.add(rebateReconcileTransaction);

		gbc.weightx = 1.0;
		gridbag.setConstraints(transactionReconcilePanel, gbc);
		bottomPanel.add(transactionReconcilePanel);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		centerPanel.add(topPanel);

		// Capping the button and staging panels at 300 pixels high lets BoxLayout give any extra
		// height to the upper tables.
		buttonPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 300));
		centerPanel.add(buttonPanel);

		bottomPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 300));
		centerPanel.add(bottomPanel);

		return centerPanel;
	}

	// Create main panel with filter fields
	private JPanel createInputPanel() {

		// Every editable filter field is registered with addIDOnlyComponent and
		// addViewOnlyComponent and reports changes to this pane. transactionBranchField is the
		// exception: it is read-only and mirrored from the rebate branch.
		vendorField = new InputField("VendorVolumeRebateReconQueue~vendorName",
				new VendorValidation(), 25, true);
		addIDOnlyComponent(vendorField);
		addViewOnlyComponent(vendorField);
		vendorField.addInputChangeListener(this);
		vendorField.setPreferredWidth(20);

		rebateBranchField = new BranchInputField("Branch", 10, true, false);
		rebateBranchField.setPreferredWidth(4);
		addIDOnlyComponent(rebateBranchField);
		addViewOnlyComponent(rebateBranchField);
		rebateBranchField.addInputChangeListener(this);

		transactionBranchField = new BranchInputField("Branch", 10, true, false);
		transactionBranchField.setPreferredWidth(10);
		transactionBranchField.setEditable(false);

		rebateStartDateField = new DateInput(
				"VendorVolumeRebateReconQueue~startDate", true);
		rebateStartDateField.setPreferredWidth(6);
		addIDOnlyComponent(rebateStartDateField);
		addViewOnlyComponent(rebateStartDateField);
		rebateStartDateField.addInputChangeListener(this);

		rebateEndDateField = new DateInput(
				"VendorVolumeRebateReconQueue~endDate", true);
		rebateEndDateField.setPreferredWidth(6);
		addIDOnlyComponent(rebateEndDateField);
		addViewOnlyComponent(rebateEndDateField);
		rebateEndDateField.addInputChangeListener(this);

		includeCompleteCheckBox = new EclipseCheckBox("Include Complete", "",
				false);
		addIDOnlyComponent(includeCompleteCheckBox);
		addViewOnlyComponent(includeCompleteCheckBox);
		includeCompleteCheckBox.addInputChangeListener(this);

		includeAppliedCheckbox = new EclipseCheckBox("Include Applied", "",
				false);
		addIDOnlyComponent(includeAppliedCheckbox);
		addViewOnlyComponent(includeAppliedCheckbox);
		includeAppliedCheckbox.addInputChangeListener(this);

		vendorField2 = new InputField(
				"VendorVolumeRebateReconQueue~vendorName2",
				new VendorValidation(), 25, true);
		addIDOnlyComponent(vendorField2);
		addViewOnlyComponent(vendorField2);
		vendorField2.addInputChangeListener(this);
		vendorField2.setPreferredWidth(20);

		// Validates G/L Account input
		accountField = new InputField("G/L Accounts", new Validation(
				"S:VERF.GL.ID", "TGENLED;X;3;3"), 30, true,
				"Select G/L Accounts", "");
		addIDOnlyComponent(accountField);
		addViewOnlyComponent(accountField);
		accountField.addInputChangeListener(this);

		// Validates subledger input
		subledger_val = new SubGLValidation("", true, false);
		subledgerField = new InputField("Subledger", subledger_val, 30, true);
		// Stays disabled until an account that allows subledgers is chosen, here or when saved
		// defaults are loaded.
		subledgerField.setEnabled(false);
		subledgerField.setPreferredWidth(15);

		transactionStartDateField = new DateInput(
				"VendorVolumeRebateReconQueue~startDate", true);
		transactionStartDateField.setPreferredWidth(6);
		addIDOnlyComponent(transactionStartDateField);
		addViewOnlyComponent(transactionStartDateField);
		transactionStartDateField.addInputChangeListener(this);

		transactionEndDateField = new DateInput(
				"VendorVolumeRebateReconQueue~endDate", true);
		transactionEndDateField.setPreferredWidth(6);
		addIDOnlyComponent(transactionEndDateField);
		addViewOnlyComponent(transactionEndDateField);
		transactionEndDateField.addInputChangeListener(this);

		getDataButton = new EButton("VendorVolumeRebateReconQueue~getData",
				"Get Data", SEARCH_ICON);
		getDataButton.setMnemonic('G');
		getDataButton.addActionListener(this);

		// One constraints object lays out both filter panels, so each panel resets gridx and gridy
		// before placing its own rows.
		GridBagConstraints gc = Tools.createConstraints();

		// fieldsPanel lays out filters
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		fieldsPanel.setLayout(gridbag);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.1;
		gbc.weighty = 3.0;

		// rebateFilterPanel contains Rebate Program filters
		JPanel rebateFilterPanel = new JPanel(new GridBagLayout());
		rebateFilterPanel.setBorder(new TitledBorder("Rebate Programs Filters"));

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.02;
		gc.insets = new Insets(1, 0, 0, 0);
		rebateFilterPanel.add(new ELabel("", "Branch/Terr/All"), gc);
		gc.gridx++;
		gc.weightx = 0.1;
		rebateFilterPanel.add(rebateBranchField, gc);
		gc.gridx++;
		gc.weightx = 0.02;
		rebateFilterPanel.add(new ELabel("", "Include Completed"), gc);
		gc.gridx++;
		gc.weightx = 0.18;
		rebateFilterPanel.add(includeCompleteCheckBox, gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.2;
		rebateFilterPanel.add(new ELabel("", "Start Date"), gc);
		gc.gridx++;
		gc.weightx = 0.1;
		rebateFilterPanel.add(rebateStartDateField, gc);
		gc.gridx++;
		gc.weightx = 0.02;
		rebateFilterPanel.add(new ELabel("", "End Date"), gc);
		gc.gridx++;
		gc.weightx = 0.2;
		rebateFilterPanel.add(rebateEndDateField, gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.02;
		rebateFilterPanel.add(new ELabel("", "Vendor"), gc);
		gc.gridx++;
		gc.weightx = 0.18;
		rebateFilterPanel.add(vendorField, gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.02;
		rebateFilterPanel.add(new ELabel("", "   "), gc);

		// transactionFilterPanel contains Eclipse Transaction filters
		JPanel transactionFilterPanel = new JPanel(new GridBagLayout());
		transactionFilterPanel.setBorder(new TitledBorder(
				"Eclipse Transactions Filters"));

		gc.insets = new Insets(1, 0, 0, 0);
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.02;
		transactionFilterPanel.add(new ELabel("", "Branch/Terr/All"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		transactionFilterPanel.add(transactionBranchField, gc);
		gc.gridx++;
		gc.weightx = 0.02;
		transactionFilterPanel.add(new ELabel("", "Include Applied"), gc);
		gc.gridx++;
		gc.weightx = 0.18;
		transactionFilterPanel.add(includeAppliedCheckbox, gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.02;
		transactionFilterPanel.add(new ELabel("", "Start Date"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		transactionFilterPanel.add(transactionStartDateField, gc);
		gc.gridx++;
		gc.weightx = 0.01;
		transactionFilterPanel.add(new ELabel("", "End Date"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		transactionFilterPanel.add(transactionEndDateField, gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.02;
		transactionFilterPanel.add(new ELabel("", "Vendor"), gc);
		gc.gridx++;
		gc.weightx = 0.18;
		transactionFilterPanel.add(vendorField2, gc);
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.02;
		transactionFilterPanel.add(new ELabel("", "Account"), gc);
		gc.gridx++;
		gc.weightx = 0.18;
		transactionFilterPanel.add(accountField, gc);
		gc.gridx++;
		gc.weightx = 0.02;
		transactionFilterPanel.add(new ELabel("", "Subledger"), gc);
		gc.gridx++;
		gc.weightx = 0.18;
		transactionFilterPanel.add(subledgerField, gc);

		// Final layout of filter panels
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 2.0;
		gridbag.setConstraints(rebateFilterPanel, gbc);
		rebateFilterPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 500));
		fieldsPanel.add(rebateFilterPanel);

		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gridbag.setConstraints(transactionFilterPanel, gbc);
		transactionFilterPanel
				.setMaximumSize(new Dimension(Short.MAX_VALUE, 500));
		fieldsPanel.add(transactionFilterPanel);

		// Layout Get data button
		gridbag = new GridBagLayout();
		gbc.gridx = 2;
		gbc.weightx = 1.0;
		gridbag.setConstraints(getDataButton, gbc);
		fieldsPanel.add(getDataButton);

		return fieldsPanel;
	}

	// Creates top Menu bar of Queue
	private void createMenus() {
		// Called lazily from getExternalMenus. enableButtons switches these menu items, so the
		// menus must exist before any path reaches resetScreen or enableButtons.
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');

		completeMenuItem = new EMenuItem("Complete Reconciliation",
				KeyEvent.VK_P);
		completeMenuItem.addActionListener(this);
		completeMenuItem.setActionCommand("Complete");
		completeMenuItem.setEnabled(false);
		menus[0].add(completeMenuItem);

		// Has no explicit command, so it reaches the "Reconcile" case only through a command equal
		// to its label.
		reconcileMenuItem = new EMenuItem("Reconcile", KeyEvent.VK_R);
		reconcileMenuItem.addActionListener(this);
		reconcileMenuItem.setEnabled(false);
		menus[0].add(reconcileMenuItem);

		menus[0].addSeparator();
		recalculateVariancesMenuItem = new EMenuItem("Recalculate Variances",
				KeyEvent.VK_V);
		recalculateVariancesMenuItem.addActionListener(this);
		// Starts disabled. enableButtons turns it on whenever reconcile is off, which is the state
		// right after a fetch.
		recalculateVariancesMenuItem.setEnabled(false);
		menus[0].add(recalculateVariancesMenuItem);

		menus[0].addSeparator();
		menus[0].addItem("Save Settings", KeyEvent.VK_S, KeyEvent.VK_S, this,
				false, true);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_X, 0, this);
	}

	/**
	 * Column slots are indexed by the RBT_ constants 0 to 19, so the array must have 20 entries.
	 * The totaled columns (current value, variance and variance %) feed rebateTotalModel, which
	 * calculateVariance and checkComplete read.
	 */
	private Container createRebateSelectedTable() {

		EclipseTableColumn[] cols = new EclipseTableColumn[20];
		cols[RBT_VENDOR_COL] = TableColumnFactory.createReadOnlyColumn(
				"Vendor Name", false, 30);
		cols[RBT_PROGRAM_COL] = TableColumnFactory.createReadOnlyColumn(
				"Program Name", false, 30);
		cols[RBT_START_DATE_COL] = TableColumnFactory.createDateColumn(
				"Start Date", false, 10);
		cols[RBT_END_DATE_COL] = TableColumnFactory.createDateColumn(
				"End Date", false, 10);
		cols[RBT_BASED_ON_COL] = TableColumnFactory.createReadOnlyColumn(
				"Based On", false, 15);
		// The base-total and target columns use MiscNumberRenderer, which formats each cell by
		// that row's Based On text.
		cols[RBT_NEXT_TARGET_COL] = new EclipseTableColumn("Next Target",
				null, new MiscNumberRenderer(),
				new NumberCellComparator(), false, 15);
		cols[RBT_PER_TO_TARGET_COL] = TableColumnFactory
				.createNumberColumn("% to Target", 3, 3, 3, false, 10);
		cols[RBT_CUR_VALUE_COL] = TableColumnFactory.createNumberColumn(
				"Current Rebate Value", 2, 2, false, 15);
		cols[RBT_CUR_TOTAL_COL] = new EclipseTableColumn(
				"Current Base Total", null,
				new MiscNumberRenderer(),
				new NumberCellComparator(), false, 15);
		cols[RBT_OPEN_VALUE_COL] = TableColumnFactory.createNumberColumn(
				"Open Rebate Value", 2, 2, false, 15);
		cols[RBT_OPEN_TOTAL_COL] = new EclipseTableColumn("Open Base Total",
				null, new MiscNumberRenderer(),
				new NumberCellComparator(), false, 15);
		cols[RBT_LAST_UPDT_BY_COL] = TableColumnFactory.createReadOnlyColumn(
				"Last Updated By", false);
		cols[RBT_LAST_UPDT_DATE_COL] = TableColumnFactory.createDateColumn(
				"Last Updated Date", false, 10);
		cols[RBT_LAST_UPDT_TIME_COL] = TableColumnFactory.createReadOnlyColumn(
				"Last Updated Time", false);
		cols[RBT_BRANCH_COL] = TableColumnFactory.createBranchColumn(
				"Branch/Terr/All", false, 13, true, false);
		cols[RBT_VAR_COL] = TableColumnFactory.createNumberColumn("Variance",
				2, 2, false, 15);
		cols[RBT_VAR_PER_COL] = TableColumnFactory.createNumberColumn(
				"Variance %", 2, 2, false, 10);
		cols[RBT_COMPLETED_COL] = TableColumnFactory.createCheckBoxColumn(
				"Completed", false);
		cols[RBT_RECON_GROUP] = TableColumnFactory.createReadOnlyColumn(
				"Reconciliation Group", false, 15);
		cols[RBT_VENDOR_ID] = TableColumnFactory.createReadOnlyColumn(
				"Vendor ID", false, 10);
		cols[RBT_CUR_VALUE_COL].setIsTotaled(true);
		cols[RBT_VAR_COL].setIsTotaled(true);
		cols[RBT_VAR_PER_COL].setIsTotaled(true);

		TableView[] views = new TableView[1];
		views[0] = new TableView("Main View", new int[] { RBT_PROGRAM_COL,
				RBT_CUR_VALUE_COL, RBT_VAR_COL, RBT_VAR_PER_COL,
				RBT_COMPLETED_COL });

		viewManager = new DefaultViewManager(cols, views, this);
		rebateProgramSelectedTable = new EclipseTable(viewManager, false,
				false, true, true);
		// moveFromToTable matches this exact name to guard against removing every staged program.
		rebateProgramSelectedTable.setName("Reconciled Rebate Programs");
		addIDOnlyComponent(rebateProgramSelectedTable);
		rebateProgramSelectedTable.setEnterToTabMap();
		rebateProgramSelectedTable
				.setPopupMenuItems(createRebateSelectedTablePopup());

		// Get column totals model
		rebateTotalModel = ((EclipseTableModel) rebateProgramSelectedTable
				.getModel()).getTotalTableModel();

		return rebateProgramSelectedTable.getScrollContainer();
	}

	private EMenuItem[] createRebateSelectedTablePopup() {
		EMenuItem[] mitems = new EMenuItem[3];
		mitems[0] = new EMenuItem("Vendor Volume Rebate Program Setup");
		mitems[0].setParentPane(this);
		mitems[0].setActionCommand("Vendor Volume Rebate Program Setup - Selected");
		mitems[0].addActionListener(this);
		mitems[1] = new EMenuItem("Vendor Volume Rebate Detail");
		mitems[1].setParentPane(this);
		mitems[1].setActionCommand("Vendor Volume Rebate Detail - Selected");
		mitems[1].addActionListener(this);
		mitems[2] = new EMenuItem("Vendor Volume Rebate Build");
		mitems[2].setParentPane(this);
		mitems[2].setActionCommand("Vendor Volume Rebate Build - Selected");
		mitems[2].addActionListener(this);

		// Without VEND.REBATE.EDIT the Build item stays disabled, so the build dialog cannot be
		// opened from this popup.
		if (!Authorization.checkKey("VEND.REBATE.EDIT")) {
			mitems[2].setEnabled(false);
		}

		return mitems;
	}

	/**
	 * Same 20 columns as the staging table but without totals, plus a second view that adds the
	 * vendor name. The name "Rebate Programs" selects the validation in moveFromToTable that
	 * requires a current rebate value.
	 */
	private Container createRebateTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[20];
		cols[RBT_VENDOR_COL] = TableColumnFactory.createReadOnlyColumn(
				"Vendor Name", false, 30);
		cols[RBT_PROGRAM_COL] = TableColumnFactory.createReadOnlyColumn(
				"Program Name", false, 30);
		cols[RBT_START_DATE_COL] = TableColumnFactory.createDateColumn(
				"Start Date", false, 10);
		cols[RBT_END_DATE_COL] = TableColumnFactory.createDateColumn(
				"End Date", false, 10);
		cols[RBT_BASED_ON_COL] = TableColumnFactory.createReadOnlyColumn(
				"Based On", false, 15);
		cols[RBT_NEXT_TARGET_COL] = new EclipseTableColumn("Next Target",
				null, new MiscNumberRenderer(),
				new NumberCellComparator(), false, 15);
		cols[RBT_PER_TO_TARGET_COL] = TableColumnFactory
				.createNumberColumn("% to Target", 3, 3, 3, false, 10);
		cols[RBT_CUR_VALUE_COL] = TableColumnFactory.createNumberColumn(
				"Current Rebate Value", 2, 2, false, 15);
		cols[RBT_CUR_TOTAL_COL] = new EclipseTableColumn(
				"Current Base Total", null,
				new MiscNumberRenderer(),
				new NumberCellComparator(), false, 15);
		cols[RBT_OPEN_VALUE_COL] = TableColumnFactory.createNumberColumn(
				"Open Rebate Value", 2, 2, false, 15);
		cols[RBT_OPEN_TOTAL_COL] = new EclipseTableColumn("Open Base Total",
				null, new MiscNumberRenderer(),
				new NumberCellComparator(), false, 15);
		cols[RBT_LAST_UPDT_BY_COL] = TableColumnFactory.createReadOnlyColumn(
				"Last Updated By", false);
		cols[RBT_LAST_UPDT_DATE_COL] = TableColumnFactory.createDateColumn(
				"Last Updated Date", false, 10);
		cols[RBT_LAST_UPDT_TIME_COL] = TableColumnFactory.createReadOnlyColumn(
				"Last Updated Time", false);
		cols[RBT_BRANCH_COL] = TableColumnFactory.createBranchColumn(
				"Branch/Terr/All", false, 13, true, false);
		cols[RBT_VAR_COL] = TableColumnFactory.createNumberColumn("Variance",
				2, 2, false, 15);
		cols[RBT_VAR_PER_COL] = TableColumnFactory.createNumberColumn(
				"Variance %", 2, 2, false, 10);
		cols[RBT_COMPLETED_COL] = TableColumnFactory.createCheckBoxColumn(
				"Completed", false);
		cols[RBT_RECON_GROUP] = TableColumnFactory.createReadOnlyColumn(
				"Reconciliation Group", false, 15);
		cols[RBT_VENDOR_ID] = TableColumnFactory.createReadOnlyColumn(
				"Vendor ID", false, 10);

		TableView[] views = new TableView[2];
		views[0] = new TableView("Main View", new int[] { RBT_PROGRAM_COL,
				RBT_CUR_VALUE_COL, RBT_VAR_COL, RBT_VAR_PER_COL,
				RBT_COMPLETED_COL });
		views[1] = new TableView("Vendor View", new int[] { RBT_VENDOR_COL,
				RBT_PROGRAM_COL, RBT_CUR_VALUE_COL, RBT_VAR_COL,
				RBT_VAR_PER_COL, RBT_COMPLETED_COL });

		viewManager = new DefaultViewManager(cols, views, this);

		rebateProgramTable = new EclipseTable(viewManager, false, true);
		rebateProgramTable.setName("Rebate Programs");
		addIDOnlyComponent(rebateProgramSelectedTable);
		rebateProgramTable.setEnterToTabMap();
		rebateProgramTable.setPopupMenuItems(createRebateTablePopup());

		return rebateProgramTable.getScrollContainer();
	}

	private EMenuItem[] createRebateTablePopup() {
		// No commands are set here, so each item reaches actionPerformed through a label that must
		// equal its case string.
		EMenuItem[] mitems = new EMenuItem[3];
		mitems[0] = new EMenuItem("Vendor Volume Rebate Program Setup");
		mitems[0].setParentPane(this);
		mitems[0].addActionListener(this);
		mitems[1] = new EMenuItem("Vendor Volume Rebate Detail");
		mitems[1].setParentPane(this);
		mitems[1].addActionListener(this);
		mitems[2] = new EMenuItem("Vendor Volume Rebate Build");
		mitems[2].setParentPane(this);
		mitems[2].addActionListener(this);

		if (!Authorization.checkKey("VEND.REBATE.EDIT")) {
			mitems[2].setEnabled(false);
		}

		return mitems;
	}

	// Creates south panel with buttons such as complete and reconcile
	private JPanel createSouthPanel() {
		// Fixes numberFormat to exactly two decimals for the variance amount in checkComplete's
		// prompt, so this panel must be built before that check runs.
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);

		clearButton = new EButton("Clear All", "Clear All", CLEAR_ICON);
		clearButton.setMnemonic('C');
		clearButton.addActionListener(this);
		clearButton.setMargin(new Insets(5, 10, 5, 10));
		clearButton.setActionCommand("Clear All");
		clearButton.setEnabled(false);

		// All four bottom buttons start disabled, and enableButtons enables them once rows are
		// staged. Left to right they are Unreconcile, Clear All, Reconcile and Complete.
		reconcileButton = new EButton("Reconcile", "Reconcile", RECON_ICON);
		reconcileButton.setEnabled(false);
		reconcileButton.setMnemonic('R');
		reconcileButton.addActionListener(this);
		reconcileButton.setMargin(new Insets(5, 10, 5, 10));
		reconcileButton.setActionCommand("Reconcile");

		unreconcileButton = new EButton("Unreconcile", "Unreconcile",
				UNRECON_ICON);
		unreconcileButton.setEnabled(false);
		unreconcileButton.setMnemonic('U');
		unreconcileButton.addActionListener(this);
		unreconcileButton.setMargin(new Insets(5, 10, 5, 10));
		unreconcileButton.setActionCommand("Unreconcile");

		completeButton = new EButton("Complete", "Complete", COMPLETE_ICON);
		completeButton.setMnemonic('P');
		completeButton.addActionListener(this);
		completeButton.setMargin(new Insets(5, 10, 5, 10));
		completeButton.setActionCommand("Complete");
		completeButton.setEnabled(false);

		JPanel southPanel = new JPanel(new BorderLayout());

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		buttonPanel.add(unreconcileButton, c);

		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = 0;
		buttonPanel.add(clearButton, c);

		c.gridx = 2;
		c.gridy = 0;
		buttonPanel.add(reconcileButton, c);
		c.gridx = 3;
		c.gridy = 0;
		buttonPanel.add(completeButton, c);

		southPanel.add(buttonPanel, BorderLayout.EAST);

		return southPanel;
	}

	/**
	 * Column slots are indexed by the PYB_ constants 0 to 15, so the array must have 16 entries.
	 * The Amount column total is the source total used by calculateVariance and checkComplete. The
	 * two vendor columns are built with the true flag, unlike the others.
	 */
	private Container createTransactionsSelectedTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[16];
		cols[PYB_ORDER_COL] = TableColumnFactory.createReadOnlyColumn("Order",
				false, 20);
		cols[PYB_BRANCH_COL] = TableColumnFactory.createReadOnlyColumn(
				"Branch", false, 20);
		cols[PYB_SOURCE_COL] = TableColumnFactory.createReadOnlyColumn(
				"Source", false, 20);
		cols[PYB_REC_DT_COL] = TableColumnFactory.createDateColumn(
				"Reconciled Date", false, 20);
		cols[PYB_POST_DT_COL] = TableColumnFactory.createDateColumn(
				"Post Date", false, 20);
		cols[PYB_REFERENCE_COL] = TableColumnFactory.createReadOnlyColumn(
				"Reference: Batch/Check/Description", false, 20);
		cols[PYB_CREDIT_COL] = TableColumnFactory.createNumberColumn("Credit",
				2, 2, false, 15);
		cols[PYB_DEBIT_COL] = TableColumnFactory.createNumberColumn("Debit", 2,
				2, false, 15);
		cols[PYB_APPLIED_COL] = TableColumnFactory.createCheckBoxColumn(
				"Applied", false, 20);
		cols[PYB_BATCH_COL] = TableColumnFactory.createReadOnlyColumn("Batch",
				false, 20);
		cols[PYB_ACCOUNT_COL] = TableColumnFactory.createReadOnlyColumn(
				"G/L Account", false, 35);
		cols[PYB_SUB_ACCOUNT_COL] = TableColumnFactory.createReadOnlyColumn(
				"Subledger Account", false, 35);
		cols[PYB_CREDIT_COL].setIsTotaled(true);
		cols[PYB_DEBIT_COL].setIsTotaled(true);
		cols[PYB_RECON_GROUP_COL] = TableColumnFactory.createReadOnlyColumn(
				"Reconciliation Group", false, 15);
		cols[PYB_SRC_AMT_COL] = TableColumnFactory.createNumberColumn("Amount",
				2, 2, false, 15);
		cols[PYB_SRC_AMT_COL].setIsTotaled(true);

		cols[PYB_VENDOR_ID_COL] = TableColumnFactory.createReadOnlyColumn(
				"AR Vendors ID", true, 20);
		cols[PYB_VENDOR_NAME_COL] = TableColumnFactory.createReadOnlyColumn(
				"AR Vendors Name", true, 20);

		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[] { PYB_ORDER_COL,
				PYB_BRANCH_COL, PYB_POST_DT_COL, PYB_ACCOUNT_COL,
				PYB_SUB_ACCOUNT_COL, PYB_SRC_AMT_COL, PYB_APPLIED_COL });
		DefaultViewManager viewMan = new DefaultViewManager(cols, views, this);
		viewMan.setUniqueViewManagerID(1);
		transactionSelectedTable = new EclipseTable(viewMan, false, false,
				true, true);
		// The name "Reconciled Transactions" is matched in moveFromToTable and
		// getReconciledTransactions, so it must stay in step with those string checks.
		transactionSelectedTable.setName("Reconciled Transactions");
		transactionSelectedTable
				.setPopupMenuItems(createTransactionSelectedTablePopup());

		// Get column totals model
		transactionTotalModel = ((EclipseTableModel) transactionSelectedTable
				.getModel()).getTotalTableModel();

		return transactionSelectedTable.getScrollContainer();
	}

	/**
	 * The "- Selected" commands route these items to the order cases that read the staging table.
	 */
	private EMenuItem[] createTransactionSelectedTablePopup() {
		EMenuItem[] mitems = new EMenuItem[2];

		// View Order - Popup with individual order data
		mitems[0] = new EMenuItem("View Order");
		mitems[0].setActionCommand("View Order - Selected");
		mitems[0].addActionListener(this);
		mitems[0].setParentPane(this);

		// Edit Order - Opens order for edit
		mitems[1] = new EMenuItem("Edit Order");
		mitems[1].setActionCommand("Edit Order - Selected");
		mitems[1].addActionListener(this);
		mitems[1].setParentPane(this);

		return mitems;
	}

	/**
	 * Built the same way as the staging transaction table. The name "Transactions" selects the
	 * check in moveFromToTable that the amount field is filled.
	 */
	private Container createTransactionsTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[16];
		cols[PYB_ORDER_COL] = TableColumnFactory.createReadOnlyColumn("Order",
				false, 20);
		cols[PYB_BRANCH_COL] = TableColumnFactory.createReadOnlyColumn(
				"Branch", false, 20);
		cols[PYB_SOURCE_COL] = TableColumnFactory.createReadOnlyColumn(
				"Source", false, 20);
		cols[PYB_REC_DT_COL] = TableColumnFactory.createDateColumn(
				"Reconciled Date", false, 20);
		cols[PYB_POST_DT_COL] = TableColumnFactory.createDateColumn(
				"Post Date", false, 20);
		cols[PYB_REFERENCE_COL] = TableColumnFactory.createReadOnlyColumn(
				"Reference: Batch/Check/Description", false, 20);
		cols[PYB_CREDIT_COL] = TableColumnFactory.createNumberColumn("Credit",
				2, 2, false, 15);
		cols[PYB_DEBIT_COL] = TableColumnFactory.createNumberColumn("Debit", 2,
				2, false, 15);
		cols[PYB_APPLIED_COL] = TableColumnFactory.createCheckBoxColumn(
				"Applied", false, 20);
		cols[PYB_BATCH_COL] = TableColumnFactory.createReadOnlyColumn("Batch",
				false, 20);
		cols[PYB_ACCOUNT_COL] = TableColumnFactory.createReadOnlyColumn(
				"G/L Account", false, 35);
		cols[PYB_SUB_ACCOUNT_COL] = TableColumnFactory.createReadOnlyColumn(
				"Subledger Account", false, 35);
		cols[PYB_CREDIT_COL].setIsTotaled(true);
		cols[PYB_DEBIT_COL].setIsTotaled(true);

		cols[PYB_RECON_GROUP_COL] = TableColumnFactory.createReadOnlyColumn(
				"Reconciliation Group", false, 15);
		cols[PYB_SRC_AMT_COL] = TableColumnFactory.createNumberColumn("Amount",
				2, 2, false, 15);
		cols[PYB_SRC_AMT_COL].setIsTotaled(true);

		cols[PYB_VENDOR_ID_COL] = TableColumnFactory.createReadOnlyColumn(
				"AR Vendors ID", true, 20);
		cols[PYB_VENDOR_NAME_COL] = TableColumnFactory.createReadOnlyColumn(
				"AR Vendors Name", true, 20);

		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[] { PYB_ORDER_COL,
				PYB_BRANCH_COL, PYB_POST_DT_COL, PYB_ACCOUNT_COL,
				PYB_SUB_ACCOUNT_COL, PYB_SRC_AMT_COL, PYB_APPLIED_COL });
		DefaultViewManager viewManager = new DefaultViewManager(cols, views, this);
		viewManager.setUniqueViewManagerID(1);
		transactionTable = new EclipseTable(viewManager, false, false, true,
				false);
		transactionTable.setName("Transactions");
		transactionTable.setPopupMenuItems(createTransactionTablePopup());

		return transactionTable.getScrollContainer();
	}

	/**
	 * The labels "View Order" and "Edit Order" double as the case strings that read the upper
	 * table's selected row.
	 */
	private EMenuItem[] createTransactionTablePopup() {
		EMenuItem[] mitems = new EMenuItem[2];

		// View Order - Popup with individual order data
		mitems[0] = new EMenuItem("View Order");
		mitems[0].addActionListener(this);
		mitems[0].setParentPane(this);

		// Edit Order - Opens order for edit
		mitems[1] = new EMenuItem("Edit Order");
		mitems[1].addActionListener(this);
		mitems[1].setParentPane(this);

		return mitems;
	}

	// Puts each vendor of an order on its own line when there are several
	private void formatVendors() {
		for (int i = 1; i <= eclipseOrders.dcount(); i++) {
			int vendorsCount = eclipseOrders.get(i, 16).dcount(1, 1, 1);
			if (vendorsCount > 1) {
				EDynArray vendors = eclipseOrders.get(i, 16);
				vendors.change('\u00fb', '\n');
				eclipseOrders.set(i, 16, vendors);
			}
		}
	}

	// Gets Vendor Volume Rebates summary data based on vendor, start and end
	// date
	private void getRebatesData() {
		// Sends the vendor, a three-field options array (rebate start date, end date, selected
		// branches) and an Include/Exclude flag for completed programs. The result comes back in
		// argument 2. The first field of includeComplete is always "Include"; only the second
		// follows the checkbox.
		String vendorID = "ALL";
		if (vendorField.getID() != null && !vendorField.getID().isEmpty()) {
			vendorID = vendorField.getID();
		}

		EDynArray summaryOptions = new EDynArray();
		summaryOptions.set(1, rebateStartDateField.getID());
		summaryOptions.set(2, rebateEndDateField.getID());
		summaryOptions.set(3, rebateBranchField.getSelectedBranches());

		// Second item includes/excludes completed
		EDynArray includeComplete = new EDynArray();
		includeComplete.set(1, "Include");
		includeComplete.set(
				2,
				Tools.uniBoolean(includeCompleteCheckBox.getValue()) ? "Include"
						: "Exclude");

		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"JAVA.VNDR.REBATE.GET.SUM", 5);
			subr.setArg(0, vendorID);
			subr.setArg(1, summaryOptions);
			subr.setArg(3, includeComplete);
			subr.call();

			// The raw result is kept in rebateDataArray, and the table shows the converted copy
			// from getSummaryTableDisplay. That way moveFromToTable can still read the unconverted
			// fields later.
			rebateDataArray = new EDynArray(subr.getArg(2));

			rebateProgramTable.setData(getSummaryTableDisplay());

			if (rebateProgramTable.getRowCount() > 0)
				rebateProgramTable.selectCellAt(0, 0);

		} catch (SessionException e) {
			// On a session failure the error is only logged. The table stays as resetScreen left
			// it, and rebateDataArray keeps its previous content.
			LOGGER.error("Call to JAVA.VNDR.REBATE.GET.SUM failed!", e);
		}
	}

	// Retrieves all reconciled data based on reconciliation group
	private void getReconciledTransactions(EclipseTable reconciledTable,
			String mode) {
		// Asks the server for the rows already tied to the first name in reconciliationGroup, for
		// the lead side given by mode. The linked rows come back in argument 2. On failure
		// reconciled becomes empty, so the caller's loops add nothing, and an error is shown
		// without waiting.
		try {
			EDynArray reconData = new EDynArray();
			for (int i = 0; i < reconciledTable.getRowCount(); i++) {
				// Selects correct column of data
				if (reconciledTable.getName().equals(
						"Reconciled Transactions")) {
					reconData.set(-1,
							reconciledTable.getIDValueAtAbsolute(i, PYB_ORDER_COL));
				} else {
					reconData.set(-1,
							reconciledTable.getIDValueAtAbsolute(i, RBT_PROGRAM_COL));
				}
			}

			EclipseSubroutine subr = new EclipseSubroutine(
					"VVR.GET.RECONCILED.DATA", 3);
			subr.setArg(0, reconciliationGroup.get(1).toString());
			subr.setArg(1, mode);
			subr.call();

			reconciled = new EDynArray(subr.getArg(2));

		} catch (SessionException e) {
			LOGGER.error("Call to VVR.GET.RECONCILED.DATA failed!", e);
			reconciled = new EDynArray();
			throwErrorMessage("Linked reconciled data could not be retrieved.");
		}
	}

	// Checks reconciliation status and group to reconcile
	private boolean setSelectedRows(String setMode, String tableType) {
		// Index 1 is reconciliationGroup's name
		String currentReconciliationGroup = "";
		// Records the group before any change, so a rejected selection can restore it.
		String originalReconciliationGroup = reconciliationGroup.get(1)
				.toString();
		EDynArray addingReconciliationGroups = new EDynArray();

		int opt;

		// Each selected row's group is collected once into addingReconciliationGroups, where
		// locate below 1 means not present yet. Non-empty groups not already held are added to
		// reconciliationGroup.
		if (tableType.equals("RBT")) {
			int[] selection = rebateProgramTable.getSelectedRows();

			for (int i = 0; i < selection.length; i++) {
				currentReconciliationGroup = rebateProgramTable
						.getValueAtAbsolute(selection[i], RBT_RECON_GROUP)
						.toString();

				if (addingReconciliationGroups.locate(
						currentReconciliationGroup, 254) < 1) {
					addingReconciliationGroups.set(-1,
							currentReconciliationGroup);
				}

				if (Tools.uniBoolean(currentReconciliationGroup)) {
					if (reconciliationGroup.locate(currentReconciliationGroup,
							254) < 1) {
						reconciliationGroup.set(-1, rebateProgramTable
								.getValueAtAbsolute(selection[i],
										RBT_RECON_GROUP).toString());
					}
				}
			}

			opt = 1;

			// More than one held group is refused when reconciling. For recalculation the user is
			// asked instead, and a yes widens the selection across all those groups.
			if (reconciliationGroup.dcount() > 1) {
				if (setMode.equals("Reconcile")) {
					String errMessage = "Multiple reconciliation groups detected:";
					for (int i = 1; i <= reconciliationGroup.dcount(); i++) {
						errMessage += "\n-   " + reconciliationGroup.get(i);
					}
					throwErrorMessage(errMessage);
					// If nothing is staged, the group is emptied so the next try starts clean.
					// Otherwise the group of the already staged rows is kept.
					if (rebateProgramSelectedTable.getRowCount() == 0
							&& transactionSelectedTable.getRowCount() == 0) {
						reconciliationGroup = new EDynArray("");
					} else {
						reconciliationGroup = new EDynArray(
								originalReconciliationGroup);
					}
					return false;
				} else {
					opt = EclipseOptionPane
							.showConfirmDialog(
									"ConfirmRecalculate",
									this,
									"Multiple Reconciliation Groups will have recalculated variances.\nContinue?");
				}
			}
			// opt starts at 1, so selections with a single group always continue. Each row whose
			// non-empty group equals a held group is then added to the selection, which makes
			// moveFromToTable carry the whole group.
			if (opt > 0) {
				for (int selCt = 1; selCt <= reconciliationGroup.dcount(); selCt++) {
					for (int y = 0; y < rebateProgramTable.getRowCount(); y++) {
						if (Tools.uniBoolean(reconciliationGroup.get(selCt))
								&& reconciliationGroup
										.get(selCt)
										.toString()
										.equals(rebateProgramTable
												.getValueAtAbsolute(y,
														RBT_RECON_GROUP)
												.toString())) {
							rebateProgramTable.addRowSelectionInterval(y, y);
						}
					}
				}
			} else {
				return false;
			}

		} else if (tableType.equals("PYB")) {
			// The transaction side keeps no separate rule for recalculation: any mix of groups is
			// refused here.
			int[] selection = transactionTable.getSelectedRows();
			for (int i = 0; i <= (selection.length - 1); i++) {
				currentReconciliationGroup = transactionTable
						.getValueAtAbsolute(selection[i], PYB_RECON_GROUP_COL)
						.toString();

				if (addingReconciliationGroups.locate(
						currentReconciliationGroup, 254) < 1) {
					addingReconciliationGroups.set(-1,
							currentReconciliationGroup);
				}

				if (Tools.uniBoolean(currentReconciliationGroup)) {
					if (reconciliationGroup.locate(currentReconciliationGroup,
							254) < 1) {
						reconciliationGroup.set(-1, transactionTable
								.getValueAtAbsolute(selection[i],
										PYB_RECON_GROUP_COL).toString());
					}
				}
			}

			// The selection is widened only when the single held group is the first group
			// collected from this selection. It then extends to rows whose group cell that group
			// equals.
			if (reconciliationGroup.dcount() == 1) {
				for (int y = 0; y < transactionTable.getRowCount(); y++) {
					if (addingReconciliationGroups.locate(
							reconciliationGroup.get(1).toString(),
							254) == 1) {
						if (Tools.uniBoolean(reconciliationGroup)) {
							if (reconciliationGroup.equals(transactionTable
									.getValueAtAbsolute(y, PYB_RECON_GROUP_COL)
									.toString())) {
								transactionTable.addRowSelectionInterval(y, y);
							}
						}
					}
				}
			} else if (Tools.uniBoolean(reconciliationGroup)) {
				String errMessage = "Multiple reconciliation groups detected:";
				for (int i = 1; i <= reconciliationGroup.dcount(); i++) {
					errMessage += "\n-   " + reconciliationGroup.get(i);
				}
				throwErrorMessage(errMessage);
				reconciliationGroup = new EDynArray(originalReconciliationGroup);
				return false;
			}
		}

		return true;
	}

	// Creates a display friendly table data
	private EDynArray getSummaryTableDisplay() {
		// Copies each summary row and turns its Based On code (field 5) into display text by its
		// position in BASED_ON_IDS. Unknown codes show "Undefined Value". Field 14, the time, is
		// converted when present, and field 20 gets the first value of field 1 so the hidden
		// RBT_VENDOR_ID column is filled.
		EDynArray summaryTableArray = new EDynArray();
		// format the based on field
		int rowCnt = rebateDataArray.dcount();
		for (int i = 1; i <= rowCnt; i++) {
			summaryTableArray.set(i, rebateDataArray.get(i));

			int pos = Tools.locate(rebateDataArray.get(i, 5), BASED_ON_IDS, 1,
					0);
			if (pos < 0) {
				summaryTableArray.set(i, 5, "Undefined Value");
			} else {
				summaryTableArray.set(i, 5,
						BASED_ON_DISPLAY.get(1, pos));
			}
			// format the updated time
			String lastUpdTime = rebateDataArray.toString(i, 14);
			lastUpdTime = lastUpdTime.isEmpty() ? "" : ToolsDateTime
					.convertEclipseTime(lastUpdTime);
			summaryTableArray.set(i, 14, lastUpdTime);
			// add the vendor ID as the last column
			summaryTableArray.set(i, 20, rebateDataArray.get(i, 1, 1));
		}

		return summaryTableArray;
	}

	/**
	 * Sends seven filters in arguments 0 to 6 and reads the orders from argument 7. The branch
	 * comes from rebateBranchField, and the Include Applied checkbox value is passed as is.
	 */
	private void getTransactionsData() {
		String vendorID = "ALL";

		if (vendorField2.getID() != null && !vendorField2.getID().isEmpty()) {
			vendorID = vendorField2.getID();
		}
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"VVR.GET.ORDERS.DATA", 9);
			subr.setArg(0, vendorID);
			subr.setArg(1, accountField.getID());
			subr.setArg(2, subledgerField.getID());
			subr.setArg(3, rebateBranchField.getID());
			subr.setArg(4, transactionStartDateField.getID());
			subr.setArg(5, transactionEndDateField.getID());
			subr.setArg(6, includeAppliedCheckbox.getValue());
			subr.call();

			// formatVendors must run on the fetched data before setData, so the table receives
			// cells that already show one vendor per line.
			eclipseOrders = new EDynArray(subr.getArg(7));

			formatVendors();

			transactionTable.setData(eclipseOrders);

			if (transactionTable.getRowCount() > 0)
				transactionTable.selectCellAt(0, 0);

		} catch (SessionException e) {
			LOGGER.error("Call to VVR.GET.ORDERS.DATA failed!", e);
		}
	}

	// Gets previously saved settings
	protected void getUserScreenDefaults() {

		// With no saved setting the method returns early and screenDefaults stays null, so the
		// first Save Settings always writes. The ten fields follow the order written by
		// setUserScreenDefaults, and each one is raised after the whole string is raised once.
		String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
		if (defaults.equals("")) {
			return;
		}

		screenDefaults = new EDynArray(defaults);
		screenDefaults = screenDefaults.raise(1);

		vendorField.setValue(screenDefaults.get(1).raise(1));
		// The branch field holds an ID and display text as two values, applied to both branch
		// fields so they start in step.
		EDynArray branch = screenDefaults.get(2).raise(1);
		rebateBranchField.setValue(branch.get(1).toString(), branch.get(2)
				.toString(), true);
		transactionBranchField.setValue(branch.get(1).toString(), branch.get(2)
				.toString(), true);
		rebateStartDateField.setValue(screenDefaults.get(3).raise(1));
		rebateEndDateField.setValue(screenDefaults.get(4).raise(1));
		accountField.setValue(screenDefaults.get(5).raise(1));

		// Sets subledger fields accordingly
		if (!accountField.getID().equals("")) {
			boolean allowAccess = true;

			boolean limitAuth = Authorization
					.checkKeyWithoutSuperuser("GL.ACCOUNTS");

			// When access is limited, the restored account must appear in the user's GL.ACCOUNTS
			// detail list, or subledger stays disabled.
			if (limitAuth) {
				EDynArray details = new EDynArray(Authorization.getDetail(
						"GL.ACCOUNTS", this));
				if (details.locate(accountField.getID(), 1, 1) < 1) {
					allowAccess = false;
				}
			}

			if (allowAccess && Tools.dcount(accountField.getID(), '\u00fd') == 1) // No
																					// multivalues
			{
				FieldKey[] keys = { GLFile.BAL_OR_OP, GLFile.SUB_LEDGER_OK };
				EDynArray[] val = Tools.readRecord("GENLED",
						accountField.getID(), keys);
				subledgerField.clearValue();

				String sl_flag = val[1].toString();
				if (sl_flag.length() != 0 && !sl_flag.equals("N")) {
					subledgerField.setEnabled(true);
					subledger_val.setParentGL(accountField.getID());
				} else {
					subledgerField.setValue("");
					subledgerField.setEnabled(false);
				}
			} else {
				subledgerField.setEnabled(false);
			}
		}
		// Restored after the enable logic, so the subledger value is set whether or not the field
		// ended up enabled.
		subledgerField.setValue(screenDefaults.get(6).raise(1));
		transactionStartDateField.setValue(screenDefaults.get(7).raise(1));
		transactionEndDateField.setValue(screenDefaults.get(8).raise(1));
		includeCompleteCheckBox.setSelected(Tools.uniBoolean(screenDefaults
				.get(9)));
		includeAppliedCheckbox.setSelected(Tools.uniBoolean(screenDefaults
				.get(10)));
	}

	private boolean moveFromToTable(EclipseTable fromTable, EclipseTable toTable) {
		// rows can be an int array of row positions in the table
		int[] rows = fromTable.getSelectedRows();
		// Moves the selected rows of fromTable to toTable and returns false at the first row it
		// refuses. Rows already moved before a refusal stay moved.
		int tableRows = fromTable.getRowCount();

		if (rows.length <= 0) {
			throwErrorMessage("Invalid Selection.");
			return false;
		}

		// Rows come from the table data, which is one-based, so table row r is data row r+1.
		EDynArray importedDataArray = fromTable.getData();

		// Walks the selection from last to first, so deleting a row never shifts the index of a
		// selected row still to be moved.
		for (int x = rows.length - 1; x >= 0; x--) {
			int row = rows[x];
			if (row >= 0) {
				EDynArray dataRow = importedDataArray.get(row + 1);

				// Validates the row according to the source table
				switch (fromTable.getName()) {
				case "Rebate Programs":
					// A program needs a value in field 8, the current rebate value column, before
					// it can be staged.
					if (!Tools.uniBoolean(dataRow.get(1, 8, 1))) {
						throwErrorMessage("Current Rebate Value is empty.");
						return false;
					}

					// Remember the original row of the program
					rebateProgramRows.put(
							dataRow.get(1, 2, 2).toString(), row);
					// The program's upper-table position is remembered under the second value of
					// its program field, so moving it back can put it where it was.
					break;
				case "Reconciled Rebate Programs":
					// While rebates lead and transactions are staged, the last staged programs
					// cannot all be removed at once, so a lead row always remains.
					if (mode.equals("RBT")
							&& rows.length == tableRows
							&& transactionSelectedTable.getRowCount() > 0) {
						throwErrorMessage("Cannot Delete All Selected Rows.");
						return false;
					}

					// The fetched variance fields 16 and 17 replace the ones calculateVariance
					// wrote, so a program shows its server values again once it is back up.
					FieldKey linkedKey = rebateDataArray.find(dataRow.get(1,
							2, 1).toString()); // key to find data
					dataRow.set(1, 16,
							rebateDataArray.get(linkedKey.am_pos, 16));
					dataRow.set(1, 17, rebateDataArray.get(
							linkedKey.am_pos, 17));
					break;
				case "Transactions":
					// A transaction needs a value in field 14, the Amount column, before it can be
					// staged.
					if (!Tools.uniBoolean(dataRow.get(1, 14, 1))) {
						throwErrorMessage("Current Value is empty.");
						return false;
					}
					break;
				case "Reconciled Transactions":
					if (mode.equals("PYB")
							&& rows.length == tableRows
							&& rebateProgramSelectedTable.getRowCount() > 0) {
						throwErrorMessage("Cannot Delete All Selected Rows.");
						return false;
					}
					break;
				default:
					break;
				}

				// A program goes back to its remembered row only if the target table has more rows
				// than that index. For example, row 2 comes back at row 2 in a table of 4 rows,
				// but is appended to a table of 2 rows.
				if (fromTable.getName().equals("Reconciled Rebate Programs")
						&& rebateProgramRows.containsKey(dataRow.get(1, 2, 2)
								.toString())
						&& toTable.getRowCount() > rebateProgramRows.get(dataRow
								.get(1, 2, 2).toString())) {
					toTable.insertRow(rebateProgramRows.get(dataRow.get(1,
							2, 2).toString()), dataRow);
					rebateProgramRows.remove(dataRow.get(1, 2, 2)
							.toString());
				} else {
					toTable.addRow(dataRow);
				}

				// The row is deleted after it is copied, and the back-to-front order keeps the
				// remaining selected indexes valid.
				fromTable.deleteRow(row);

			} else {
				throwErrorMessage("Invalid Selection.");
				return false;
			}
		}

		return true;
	}

	// Recalculates variances depending on a selection
	public void recalculateVariances() {
		// Option 0 uses the current selection. Option 1 first selects every upper program. Any
		// other answer, such as closing the dialog, does nothing. Both modes are not "Reconcile",
		// so setSelectedRows may allow several groups after a confirmation.
		int resp = EclipseOptionPane.showRadioButtonDialog(
				"RecalcVariances",
				this,
				"Select Recalculate Variances option:",
				"Recalculate Variances",
				EclipseOptionPane.PLAIN_MESSAGE,
				new String[] { "Selected Rebate Programs",
						"All" }, 0);

		switch (resp) {
		case 0: // Current selected Rebate Programs
			if (!setSelectedRows("Recalculate", "RBT")) {
				return;
			}
			break;
		case 1: // All Rebate Programs
			if (rebateProgramTable.getRowCount() > 0) {
				rebateProgramTable.addRowSelectionInterval(0,
						rebateProgramTable.getRowCount() - 1);
			}
			if (!setSelectedRows("RecalculateAll", "RBT")) {
				return;
			}
			break;
		default: // No selection
			return;
		}

		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"VVR.RECALC.VARIANCES", 2);
			// The whole reconciliationGroup is sent, so every group gathered by setSelectedRows is
			// recalculated in one call.
			subr.setArg(0, reconciliationGroup);
			subr.call();

			// The completion message appears only when argument 1 comes back empty. The screen is
			// reset and refetched in either case.
			if (subr.getArg(1).isEmpty()) {
				EclipseOptionPane.showMessageDialog("ConfirmRecalculate", this,
						"Recalculation of variances is complete");
			}

			resetScreen();
			getDataButton.doClick();
		} catch (SessionException e) {
			LOGGER.error("Call to VVR.RECALC.VARIANCES failed!", e);
		}
	}

	/**
	 * Does not throw. It submits the error dialog to the application thread pool and returns at
	 * once, so the callers that return false right after do so before the dialog appears.
	 */
	public void throwErrorMessage(final String msg) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				EclipseOptionPane.showErrorMessage("bad_selection",
						VendorVolumeRebateReconQueue.this, msg);
			}
		};
		ApplicationThreadPool.submit(r);
	}

	// Clears all tables and moving data, including reconciliation group
	public void resetScreen() {

		// Reset mode
		mode = "";

		// Clear Preview Tables
		rebateProgramSelectedTable.clearTable();
		// Clears both staging and both upper tables, blanks the variance totals, turns the titles
		// black and disables the reconcile controls. It also sets reconciliationGroup, which
		// setSelectedRows and saveReconciliation read, so a fetch must have happened before those
		// run. It needs the panels and menus to exist already.
		transactionSelectedTable.clearTable();

		// Clear Rebates and Transactions Table
		rebateProgramTable.clearTable();
		rebateTotalModel.setValueAt("", 0, RBT_VAR_COL); // reset fields
		rebateTotalModel.setValueAt("", 0, RBT_VAR_PER_COL); // reset fields
		transactionTable.clearTable();

		rebateTitledBorder.setTitleColor(Color.black);
		rebatePanel.setBorder(rebateTitledBorder);
		transactionTitledBorder.setTitleColor(Color.black);
		transactionPanel.setBorder(transactionTitledBorder);

		// Disable reconciliation buttons
		enableButtons(false, false);

		// Rebates Add and Remove buttons will keep enabled while filters do not
		// change

		// Clear reconciliation group
		reconciliationGroup = new EDynArray("");
		repaint();
	}

	// Enables and disables buttons depending on reconciliation status
	private void enableButtons(boolean allowReconcile, boolean allowUnreconcile) {
		// The bottom controls follow allowReconcile, and Recalculate Variances is enabled only
		// when reconcile is not, so the two states never overlap.
		clearButton.setEnabled(allowReconcile);
		completeButton.setEnabled(allowReconcile);
		reconcileButton.setEnabled(allowReconcile);

		completeMenuItem.setEnabled(allowReconcile);
		reconcileMenuItem.setEnabled(allowReconcile);
		recalculateVariancesMenuItem.setEnabled(!allowReconcile);

		// Callers pass whether reconciliationGroup passes uniBoolean, so Unreconcile is offered
		// only for staged rows that already belong to a saved group.
		unreconcileButton.setEnabled(allowUnreconcile);
	}

	// Sends the reconciliation to the server
	private void saveReconciliation(boolean complete) {
		// Packs the staged rows into fields. Fields 1 to 4 hold one value per program (vendor ID,
		// program ID, variance, variance %), fields 5 to 8 one value per transaction (order,
		// amount, G/L ID, subledger), and field 9 the group. For example, 2 programs and 3 orders
		// give two values in each of fields 1 to 4 and three in each of fields 5 to 8.
		if (rebateProgramSelectedTable.getRowCount() == 0
				&& transactionSelectedTable.getRowCount() == 0) {
			EclipseOptionPane.showErrorMessage("ErrorMessage", this,
					"Reconciliation tables must contain information.");
			return;
		}

		EDynArray reconciliationData = new EDynArray();

		for (int i = 0; i < rebateProgramSelectedTable.getRowCount(); i++) {
			reconciliationData.set(1, i + 1, rebateProgramSelectedTable
					.getIDValueAtAbsolute(i, RBT_VENDOR_COL)); // Rebate Vendor
																// ID
			reconciliationData.set(2, i + 1, rebateProgramSelectedTable
					.getIDValueAtAbsolute(i, RBT_PROGRAM_COL)); // Rebate
																// Program ID
			reconciliationData.set(3, i + 1, rebateProgramSelectedTable
					.getIDValueAtAbsolute(i, RBT_VAR_COL)); // Rebate Variance
			reconciliationData.set(4, i + 1, rebateProgramSelectedTable
					.getIDValueAtAbsolute(i, RBT_VAR_PER_COL)); // Rebate Var
																// Per.

			if (!Tools.uniBoolean(reconciliationGroup)) {
				// If no group is held, the first staged row that has one supplies it, so an
				// existing group is reused rather than left empty.
				if (Tools.uniBoolean(rebateProgramSelectedTable
						.getIDValueAtAbsolute(i, RBT_RECON_GROUP))) {
					reconciliationGroup = new EDynArray(
							rebateProgramSelectedTable.getIDValueAtAbsolute(i,
									RBT_RECON_GROUP).toString());
				}
			}
		}

		for (int i = 0; i < transactionSelectedTable.getRowCount(); i++) {
			reconciliationData.set(5, i + 1,
					transactionSelectedTable.getValueAtAbsolute(i,
							PYB_ORDER_COL)); // Order ID
			reconciliationData.set(6, i + 1,
					transactionSelectedTable.getValueAtAbsolute(i,
							PYB_SRC_AMT_COL)); // Source amount
			reconciliationData.set(7, i + 1,
					transactionSelectedTable.getIDValueAtAbsolute(i,
							PYB_ACCOUNT_COL)); // G/L Account ID
			reconciliationData.set(8, i + 1,
					transactionSelectedTable.getValueAtAbsolute(i,
							PYB_SUB_ACCOUNT_COL)); // Subledger Account

			if (!Tools.uniBoolean(reconciliationGroup)) {
				if (Tools
						.uniBoolean(transactionSelectedTable
								.getIDValueAtAbsolute(i, PYB_RECON_GROUP_COL))) {
					reconciliationGroup = new EDynArray(
							transactionSelectedTable.getIDValueAtAbsolute(i,
									PYB_RECON_GROUP_COL).toString());
				}
			}
		}

		reconciliationData.set(9, 1, reconciliationGroup.get(1).toString()); // Recon.
																				// Group

		try {
			EclipseSubroutine subr = new EclipseSubroutine("VVR.MATCH.RECON", 4);
			subr.setArg(0, reconciliationData);
			// mode tells the server which side led the reconciliation.
			subr.setArg(1, mode); // Rebates (RBT) or Transactions (PYB)
			subr.setArg(2, complete);
			subr.call();

			// The reset and refetch run only after a successful call. On a session failure only a
			// log entry is written and the staged rows stay.
			resetScreen();
			getDataButton.doClick();

		} catch (SessionException e) {
			LOGGER.error("Call to VVR.MATCH.RECON failed!", e);
		}
	}

	// Saves screen settings
	protected void setUserScreenDefaults() {
		// Ten fields in a fixed order, which getUserScreenDefaults reads back. Each value is
		// lowered one level and the whole list once more, and the load raises by the same levels,
		// so both methods must change together.
		EDynArray userDefaults = new EDynArray();

		userDefaults.set(1, vendorField.getValue().lower(1).toString());
		userDefaults
				.set(2, rebateBranchField.getValue().lower(1).toString());
		userDefaults.set(3, rebateStartDateField.getValue().lower(1)
				.toString());
		userDefaults.set(4, rebateEndDateField.getValue().lower(1).toString());
		userDefaults.set(5, accountField.getValue().lower(1).toString());
		userDefaults.set(6, subledgerField.getValue().lower(1).toString());
		userDefaults.set(7, transactionStartDateField.getValue().lower(1)
				.toString());
		userDefaults.set(8, transactionEndDateField.getValue().lower(1)
				.toString());
		userDefaults.set(9, includeCompleteCheckBox.isSelected());
		userDefaults.set(10, includeAppliedCheckbox.isSelected());

		// Settings are written only when they differ from what was last loaded or saved, which
		// saves an unnecessary save.
		if (!userDefaults.equals(screenDefaults)) {
			// Writes only when the values differ from the last loaded or saved ones.
			// screenDefaults then becomes the new list for the next comparison.
			setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1)
					.toString());
			saveScreenSettings();
			screenDefaults = userDefaults;
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		// A view-only pane, or one with nothing staged, closes without asking. Otherwise only YES
		// lets the window close and drop the staged rows.
		if (view_only) {
			return true;
		}
		if (rebateProgramSelectedTable.getRowCount() == 0
				&& transactionSelectedTable.getRowCount() == 0) {
			return true;
		}
		String msg = "You have pending reconciliation transactions, are you sure that you want to close the Window?";
		int opt = EclipseOptionPane.showConfirmDialog("vvrSave", this, msg,
				"Vendor Volume Rebate - Reconciliation Queue", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (opt == EclipseOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	// Undoes the reconciliation of the current reconciliation group
	protected void unreconcile() {
		// Needs a group name that passes uniBoolean and a YES. The whole reconciliationGroup is
		// then sent to VVR.MATCH.UNRECON, and the screen is reset and refetched.
		if (!Tools.uniBoolean(reconciliationGroup)) {
			throwErrorMessage("There is no data to be unreconciled.");
			return;
		}
		int ans = EclipseOptionPane.showConfirmDialog("ReconcileProcess", this,
				"Records will be unreconciled. This action cannot be undone.\nDo you want to continue?",
				"Vendor Volume Rebate - UnReconcile", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		if (ans == EclipseOptionPane.YES_OPTION) {
			try {
				EclipseSubroutine subr = new EclipseSubroutine(
						"VVR.MATCH.UNRECON", 2);
				subr.setArg(0, reconciliationGroup);
				subr.call();
				resetScreen();
				getDataButton.doClick();
			} catch (SessionException e) {
				LOGGER.error("Call to VVR.MATCH.UNRECON failed!", e);
			}
		}
	}

	@Override
	public void initContent() {

		// The order matters. The input panel creates the fields, the center panel creates the
		// tables and totals models, and the south panel creates the buttons and sets numberFormat.
		// Only then can the saved defaults be written into the fields.
		setTitle("Vendor Volume Rebate - Reconciliation Queue"); // title of
																	// the
																	// window
		setLayout(new BorderLayout());

		add(createInputPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createSouthPanel(), BorderLayout.SOUTH);

		// Configures checks and settings
		getUserScreenDefaults();
	}

	@Override
	public Component[] getExternalMenus() {
		// Menus are built on the first request and the same array is returned after that.
		if (menus == null) {
			createMenus();
		}
		return menus;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public void inputValueChanged(InputChangeEvent ev) {

		Object src = ev.getSource();

		// Only the account and rebate branch fields act here; other registered fields pass
		// through.
		if (src.equals(accountField)) {
			// Clearing the account also clears and disables the subledger, and focus moves to the
			// transaction start date.
			if (ev.getNewID().equals("")) {
				subledgerField.clearValue();
				subledgerField.setEnabled(false);
				transactionStartDateField.requestFocus(); // transact start date
			} else {
				boolean allowAccess = true;

				boolean limitAuth = Authorization
						.checkKeyWithoutSuperuser("GL.ACCOUNTS");

				// When access is limited, the new account must appear in the user's GL.ACCOUNTS
				// detail list, or the subledger stays off.
				if (limitAuth) {
					EDynArray details = new EDynArray(Authorization.getDetail(
							"GL.ACCOUNTS", this));
					if (details.locate(ev.getNewID(), 1, 1) < 1) {
						allowAccess = false;
					}
				}

				if (allowAccess && Tools.dcount(accountField.getID(), '\u00fd') == 1) // No
																						// multivalues
				{
					// Identify subledger/account
					FieldKey[] keys = { GLFile.BAL_OR_OP, GLFile.SUB_LEDGER_OK };
					EDynArray[] val = Tools.readRecord("GENLED", ev.getNewID(),
							keys);
					subledgerField.clearValue();
					String sl_flag = val[1].toString(); // SUB_LEDGER_OK
					if (sl_flag.length() != 0 && !sl_flag.equals("N")) {
						subledgerField.setEnabled(true);
						subledger_val.setParentGL(ev.getNewID());
						subledgerField.requestFocus();
					} else {
						subledgerField.setValue("");
						subledgerField.setEnabled(false);
						transactionStartDateField.requestFocus(); // transact
																	// start
																	// date
					}

				} else {
					subledgerField.setValue("");
					subledgerField.setEnabled(false);
					transactionStartDateField.requestFocus(); // transact start
																// date
				}
			}
		}
		// Copies the ID and display text into the read-only transaction branch field, so it always
		// shows the branch that both queries use.
		if (src.equals(rebateBranchField)) {
			transactionBranchField.setValue(ev.getNewID(),
					ev.getNewDisplayString(), true);
		}
	}

	// End of methods

	// Start of Attributes

	// Arrays used for selection
	private EDynArray selectedVendorArray = new EDynArray();
	/**
	 * The same shared instances are passed to every setup, detail and build window. Each action
	 * overwrites them with setValue before opening its window.
	 */
	private EDynArray selectedProgramArray = new EDynArray();
	private EDynArray selectedBranchArray = new EDynArray();
	private EDynArray selectedEndDateArray = new EDynArray();

	// Panel's borders
	private TitledBorder rebateTitledBorder, transactionTitledBorder;

	// Stores values for what mode the record will be changed to
	// Options: RBT -> Rebates, PYB -> Transactions
	private String mode = "";
	/**
	 * Group names held while staging. The first value is the group sent to the server. More than
	 * one value is kept only during recalculation.
	 */
	private EDynArray reconciliationGroup;

	// Menu items
	private EMenu[] menus;
	/**
	 * Kept in fields so enableButtons can switch them along with the bottom buttons.
	 */
	private EMenuItem completeMenuItem, reconcileMenuItem,
			recalculateVariancesMenuItem;

	// Settings
	private EDynArray screenDefaults;

	// Keeps track of rebate programs removed from Rebates Table
	private HashMap<String, Integer> rebateProgramRows = new HashMap<>();

	// Saved screen settings
	private static final String USER_SCREEN_SETTINGS = "Vendor Volume Rebate Reconciliation Queue Settings";

	// Used for final rebate based on column
	private static final EDynArray BASED_ON_IDS = new EDynArray("$\u00fd#\u00fdP\u00fdL");
	/**
	 * Matched by position: the Nth code in BASED_ON_IDS is shown as the Nth label here. Codes not
	 * found show "Undefined Value".
	 */
	private static final EDynArray BASED_ON_DISPLAY = new EDynArray(
			"Dollars\u00fdWeight\u00fdPieces\u00fdLoad Factor");

	// Reconciliation Eclipse Transactions Table Columns
	protected static final int PYB_ORDER_COL = 0;
	/**
	 * PYB column indexes 0 to 15. They size the 16-slot column arrays, and each one matches data
	 * field index+1.
	 */
	protected static final int PYB_BRANCH_COL = 1;
	protected static final int PYB_SOURCE_COL = 2;
	protected static final int PYB_REC_DT_COL = 3;
	protected static final int PYB_POST_DT_COL = 4;
	protected static final int PYB_REFERENCE_COL = 5;
	protected static final int PYB_CREDIT_COL = 6;
	protected static final int PYB_DEBIT_COL = 7;
	protected static final int PYB_APPLIED_COL = 8;
	protected static final int PYB_BATCH_COL = 9;
	protected static final int PYB_ACCOUNT_COL = 10;
	protected static final int PYB_SUB_ACCOUNT_COL = 11;
	protected static final int PYB_RECON_GROUP_COL = 12;
	protected static final int PYB_SRC_AMT_COL = 13;
	protected static final int PYB_VENDOR_ID_COL = 14;
	protected static final int PYB_VENDOR_NAME_COL = 15;

	// Public keywords
	public static final String PYB_LINKED_TRANSACIONS = "LINKED_TRANSACTIONS";

	// Reconciliation Rebate Table columns
	private static final int RBT_VENDOR_COL = 0;
	/**
	 * RBT column indexes 0 to 19. They size the 20-slot column arrays, and each one matches data
	 * field index+1, so field 20 fills RBT_VENDOR_ID.
	 */
	private static final int RBT_PROGRAM_COL = 1;
	private static final int RBT_START_DATE_COL = 2;
	private static final int RBT_END_DATE_COL = 3;
	private static final int RBT_BASED_ON_COL = 4;
	private static final int RBT_NEXT_TARGET_COL = 5;
	private static final int RBT_PER_TO_TARGET_COL = 6;
	private static final int RBT_CUR_VALUE_COL = 7; // Rebate Table Total
	private static final int RBT_CUR_TOTAL_COL = 8; // Rebate Base Table Total
	private static final int RBT_OPEN_VALUE_COL = 9;
	private static final int RBT_OPEN_TOTAL_COL = 10;
	private static final int RBT_LAST_UPDT_BY_COL = 11;
	private static final int RBT_LAST_UPDT_DATE_COL = 12;
	private static final int RBT_LAST_UPDT_TIME_COL = 13;
	private static final int RBT_BRANCH_COL = 14;
	private static final int RBT_VAR_COL = 15;
	private static final int RBT_VAR_PER_COL = 16;
	private static final int RBT_COMPLETED_COL = 17;
	private static final int RBT_RECON_GROUP = 18;
	private static final int RBT_VENDOR_ID = 19;

	// Public keywords
	public static final String RBT_RECONCILED_DATA = "RECON_DATA";
	public static final String RBT_LINKED_PROGRAMS = "LINKED_PROGRAMS";

	// User options
	protected static final int YES_OPTION = 0;
	protected static final int NO_OPTION = 1;
	protected static final int CLOSE_OPTION = -1;

	// Help IDs
	private static final String HELP_ID = "VendorVolumeRebateReconQueue~";

	// Locals
	private final NumberFormat numberFormat = DecimalFormat.getInstance();

	// Images
	public static final Icon ARROW_UP = EclipseIcon.CARET_UP.getImage(
			16.0F, EclipseColorManager.TEAL);
	public static final Icon ARROW_DOWN = EclipseIcon.CARET_DOWN.getImage(
			16.0F, EclipseColorManager.TEAL);
	public static final Icon COMPLETE_ICON = EclipseIcon.CHECKBOX_SELECTED
			.getImage(20.0F);
	public static final Icon CLEAR_ICON = EclipseIcon.CLEAR_RECENT
			.getImage(20.0F);
	public static final Icon RECON_ICON = EclipseIcon.SAVE.getImage(20.0F);
	public static final Icon SEARCH_ICON = EclipseIcon.SEARCH.getImage(20.0F);
	public static final Icon UNRECON_ICON = EclipseIcon.ERROR.getImage(20.0F);

	// Error Logger
	final protected static Logger LOGGER = Logger
			.getLogger(VendorVolumeRebateReconQueue.class);

	/**
	 * Formats numbers per row. When the row's Based On cell reads "Pieces", the result of the code
	 * translation in getSummaryTableDisplay, values show as whole numbers, so 1234.56 shows
	 * "1,235". Other rows show two decimals, "1,234.56".
	 */
	protected class MiscNumberRenderer extends EclipseNumberRenderer {
		public MiscNumberRenderer() {
			super(2, 2, true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			EclipseTable eclipseTable = (EclipseTable) table;
			EclipseNumberRenderer renderer;

			// The pattern must be set before the superclass call because that call formats the
			// value with this shared format. Since one renderer serves every row, the format is
			// reset for each cell.
			if (eclipseTable.getValueAtAbsolute(row, RBT_BASED_ON_COL)
					.toString().equals("Pieces")) {
				format.applyPattern("#,##0");
				format.setMaximumFractionDigits(0);
			} else {
				format.applyPattern("#,##0.0#");
				format.setMaximumFractionDigits(2);
				format.setMinimumFractionDigits(2);
			}
			renderer = (EclipseNumberRenderer) super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, col);
			return renderer;
		}
	}

	// End of Attributes
}
