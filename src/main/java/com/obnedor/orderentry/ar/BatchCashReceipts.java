/*
 * Lets a user key a batch of cash receipts: a header with payment date, branch, bank, deposit,
 * batch name and check number, and a table where each row names an A/R item by invoice, customer
 * or PO together with the amount applied to it. Each row entry goes through getLineInfo to the
 * CR.BATCH.FAST.GET.ITEM subroutine. Every amount change feeds back into the Applied and
 * Difference totals, where Difference is the deposit less the applied amounts. Saving runs
 * prePostCheck, which may force any leftover into a miscellaneous cash receipt, and then sends the
 * rows and their per-row adjustment data to BATCH.CR.FAST.POST. A batch found through Advanced
 * Search is shown read-only through the loadedData flag, and the changed flag drives the save
 * prompts on Next Item and on close.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.ViewUserHistory;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.LedgerIDValidation;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The pane is its own listener for menu and button actions, header input changes, table cell
 * changes, mouse clicks and row events, and it also decides which table cells may be edited.
 */
public class BatchCashReceipts extends ContentPane implements
		ActionListener, InputChangeListener, TableInputChangeListener,
		MouseListener, TableRowListener, EditabilityVerifier {

	// Opens the screen with the given batch loaded.
	public BatchCashReceipts(String batchId) {
		super("Batch Cash Receipts Entry");
		// The ID is only stored here; initContent passes it to getBatchData once the components
		// exist.
		this.batchId = batchId;
	}

	/**
	 * Leaves batchId as "", so initContent loads nothing and the screen starts empty for keying.
	 */
	public BatchCashReceipts() {
		super("Batch Cash Receipts Entry");
	}

	/**
	 * Dispatches on the command string, so each string must match the label of a menu item or
	 * button built in getExternalMenus, createTable, initContent or createInputPanel.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("View Order"))
			openOrder(true);
		else if (cmd.equals("Edit Order"))
			openOrder(false);
		else if (cmd.equals("AR Inquiry"))
			viewARInq();
		else if (cmd.equals("Edit Cash Receipt"))
			viewCashReceipt();
		else if (cmd.equals("Set Check #"))
			setCheckNumbers();
		else if (cmd.equals("Miscellaneous Adjustments"))
			editAdjustments();
		else if (cmd.equals("Save"))
			postItems(false);
		else if (cmd.equals("Next Item"))
			nextItem();
		else if (cmd.equals("Advanced Search"))
			doSearch();
		else if (cmd.equals("Edit Cash Receipt Note")) {
			// Both table views end with the order Note column followed by the C/R Note column, so
			// the last visible column is the C/R note and the one before it is the order note;
			// menuEditNote converts this view index to a model index.
			int col = table.getColumnCount();
			menuEditNote(col - 1);
		} else if (cmd.equals("Edit Order Note")) {
			int col = table.getColumnCount();
			menuEditNote(col - 2);
		}
	}

	/**
	 * Asks for a batch ID, a check number and a payment date, and passes whatever was entered to
	 * getBatchData as the search criteria.
	 */
	private void doSearch() {
		JLabel[] prompts = new JLabel[3];
		InputField[] inputs = new InputField[3];

		// Add the prompts and the input components
		prompts[0] = new JLabel("Batch ID");
		prompts[1] = new JLabel("Check Number");
		prompts[2] = new JLabel("Payment Date");

		inputs[0] = new InputField("Batch ID", null, -1, true);
		inputs[1] = new InputField("Check Number", null, -1, true);
		inputs[2] = new DateInput("Date");

		EDynArray searchData = EclipseOptionPane.showInputDialog(
				"advancedSearch", this, prompts, inputs, "Advanced Search",
				true);

		// An empty result from the dialog leaves the screen untouched.
		if (searchData.dcount() > 0) {
			String batchId = inputs[0].getID();
			String checkNo = inputs[1].getID();
			String payDt = inputs[2].getDisplayString();
			getBatchData(batchId, checkNo, payDt);
		}
	}

	/**
	 * Calls GET.BATCH.CASH.DATA with batch ID, check number and date in arguments 0 to 2. It reads
	 * table rows from argument 3, matching batch IDs from 4, header values from 5, per-row cash
	 * receipt IDs from 6, an error from 7 and per-row C/R notes from 8. The loop repeats only
	 * after the user picks one of several matching batches; every other outcome ends it.
	 */
	private void getBatchData(String batchId, String checkNo, String payDt) {
		boolean doneSearch = false;

		try {
			while (!doneSearch) {
				EclipseSubroutine subr = new EclipseSubroutine(
						"GET.BATCH.CASH.DATA", 9);

				subr.setArg(0, batchId);
				subr.setArg(1, checkNo);
				subr.setArg(2, payDt);

				subr.call();

				// The number of matching batches picks the branch: an error message, a pick list
				// for more than one, a load for exactly one, or a no-match message for none.
				EDynArray availIds = new EDynArray(subr.getArg(4));
				int availCt = availIds.dcount();
				String errMsg = subr.getArg(7).toString();

				if (!errMsg.equals("")) {
					EclipseOptionPane
							.showErrorMessage(
									"errorDuringCall",
									this,
									"Error encountered during call to Subroutine GET.BATCH.CASH.DATA: "
											+ errMsg);
					doneSearch = true;
				} else if (availCt > 1) {
					// show the appropriate Values
					JLabel[] prompt = new JLabel[1];

					prompt[0] = new JLabel("Batch IDs");
					InputField[] input = new InputField[1];

					// create the validation

					DataValidation valIds = new DataValidation(
							availIds.lower(1), availIds.lower(1));
					// The matching IDs become the allowed values of the single list input in the
					// pick dialog.
					input[0] = new InputField("batchList", valIds, 5, true);

					// Pop the dialog and return the result
					EDynArray selectedOpt = EclipseOptionPane
							.showInputDialog("batchIds", this, prompt, input,
									"Available Batch IDs");

					// Will default to this route if an ID is not selected or
					// cancel is selected.
					if (selectedOpt.get(1, 1, 1).equals("Cancel")
							|| selectedOpt.toString().equals("")) {
						doneSearch = true;
					} else {
						// The next pass searches by the chosen batch alone; clearing the check and
						// date keeps the earlier criteria from leaving out that batch.
						batchId = selectedOpt.get(1, 1, 1).toString();
						checkNo = "";
						payDt = "";
					}

				} else if (availCt == 1) {
					resetScreen();

					doneSearch = true;
					table.setData(new EDynArray(subr.getArg(3)));

					// loadedData is set before the header is filled, so inputValueChanged ignores
					// any change events raised by the setValue calls below, and no date check,
					// bank reset or batch ID request runs for the loaded batch.
					loadedData = true;

					EDynArray cashReceipts = new EDynArray(subr.getArg(6));
					EDynArray crNotes = new EDynArray(subr.getArg(8));
					EDynArray headerData = new EDynArray(subr.getArg(5));

					// Header fields 1 to 7 are, in order: payment date, batch name, check number,
					// batch ID, branch, bank and deposit.
					date_input.setDate(headerData.get(1).toString());
					batch_input.setValue(headerData.get(2).toString());
					check_input.setValue(headerData.get(3).toString());
					batch_id_input.setValue(headerData.get(4).toString());
					branch_input.setValue(headerData.get(5).toString());
					bank_input.setValue(headerData.get(6).toString());
					deposit_input.setValue(headerData.get(7).toString());

					// The last row is left out here, as in hasUnappliedBalance, which treats the
					// last row as the blank row where a new item goes.
					int rowCt = table.getRowCount() - 1;
					long depositAmt = 0;

					// A batch with no stored deposit gets one rebuilt from the applied amounts in
					// column 5; rows applying 10000 and 2550 give a deposit of 12550.
					if (deposit_input.getID().toString().equals("")) {
						for (int i = 0; i < rowCt; i++) {
							depositAmt += Tools.uniLong(table.getIDValueAt(i,
									5));
						}
						deposit_input
								.setValue(Long.valueOf(depositAmt).toString());
					}

					for (int i = 0; i < rowCt; i++) {
						updateDollarAmounts();

						// Row i takes element i+1 of the 1-based receipt and note arrays; these
						// per-row values back viewCashReceipt and editCRNote.
						table.setAdditionalData("CASH_RECEIPT", cashReceipts
								.get(i + 1), i);
						table.setAdditionalData("CR_NOTE", crNotes.get(i + 1),
								i);
					}

					// The first row's receipt is the fallback that viewCashReceipt uses when no
					// row is selected or the selected row has no receipt of its own.
					mainCashReceipt = cashReceipts.get(1).toString();

					// The loaded batch can be browsed, but Save, Set Check # and Miscellaneous
					// Adjustments stay disabled.
					setIDOnly(false);
					activateMenus(false);
				} else {
					doneSearch = true;
					EclipseOptionPane
							.showErrorMessage("noRows", this,
									"No match to search criteria. Click OK to try another search.");
				}
			}
		} catch (Exception e) {
			// Any failure during the call or the load ends the search with this message; fields
			// already filled stay as they are.
			EclipseOptionPane.showErrorMessage("searchException", this,
					"Error while calling subroutine GET.BATCH.CASH.DATA: "
							+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * With no keyed rows, or with a loaded batch, the screen is just cleared. With unsaved keyed
	 * rows the user chooses: Yes posts, and postItems clears the screen itself after a successful
	 * call; No discards by clearing; any other answer keeps everything.
	 */
	private void nextItem() {
		if (!isTableEmpty() && // the table is not empty
				!loadedData) { // new data hasn't been loaded
			if (!loadedData && changed) {
				int ret = -1;
				ret = EclipseOptionPane.showSaveDialog("save", this);
				switch (ret) {
				case EclipseOptionPane.YES_OPTION:
					postItems(false);
					break;
				case EclipseOptionPane.NO_OPTION:
					resetScreen();
					break;
				default:
				}
			}
		} else
			resetScreen();
	}

	/**
	 * Returns the first row that holds an item but no check number, skipping rows shown as "Misc
	 * Cash Receipt" (those added by hasUnappliedBalance); returns -1 when there is none.
	 */
	private int getMissingCheckRow() {
		int row_ct = table.getRowCount();
		for (int row = 0; row < row_ct; row++) {
			String oid = table.getIDValueAt(row, INV_NO_COL);
			String cn = table.getDisplayValueAt(row, CUS_COL);
			if (!oid.equals(""))
				if (!cn.equals("Misc Cash Receipt"))
					if (table.getIDValueAt(row, CHECK_NO_COL).equals("")) {
						return row;
					}
		}
		return -1;
	}

	/**
	 * Returns the first row that has an item ID but a blank customer display value, or -1 when
	 * every item row has a customer.
	 */
	private int getMissingCustNumRow() {
		int row_ct = table.getRowCount();
		for (int row = 0; row < row_ct; row++) {
			String oid = table.getIDValueAt(row, INV_NO_COL);
			String cn = table.getDisplayValueAt(row, CUS_COL);
			if (!oid.equals(""))
				if (cn.equals("")) {
					return row;
				}
		}
		return -1;
	}

	/**
	 * Returns true when posting must stop. A zero difference returns false at once. Otherwise the
	 * user may apply the difference to a miscellaneous cash receipt for "<misc_cid>.001". After
	 * that dialog the AR record is read back, the matching "Misc Cash Receipt" row is added or
	 * updated, and the totals are recomputed.
	 */
	private boolean hasUnappliedBalance() {
		long avail_amt = difference_input.getLongValue();
		if (avail_amt != 0) {
			String msg = "Unapplied balance of "
					+ difference_input.getDisplayString()
					+ ".\nYou must apply this amount to a miscellaneous cash \n"
					+ "receipt before posting batch cash receipts.";

			int ans = EclipseOptionPane.showConfirmDialog(
					"hasUnappliedBalance", this, msg);
			// Declining leaves the difference unapplied, so posting stops.
			if (ans != EclipseOptionPane.OK_OPTION)
				return true;

			// create a new misc a/r entry for the missing cash.
			boolean new_item = false;
			String batch_amt = "0";
			if (misc_cid == null || misc_cid.equals("")) { // a/r for this
															// batched cash
															// hasn't been
															// created yet.
				int orderLength = Integer.parseInt(Common.getField(67)) - 1;
				misc_cid = Tools.getNewID("CASH.REC", "C", "R%"
						+ orderLength, "LEDGER", true);
				new_item = true;
				// Only a new receipt is seeded with the current difference as its batch amount; a
				// reopened one gets "0".
				batch_amt = difference_input.getID();
			}
			// The A/R item is always the first line, ".001", of the receipt.
			String ar_id = misc_cid + ".001";

			MiscellaneousCashReceipts mcr = new MiscellaneousCashReceipts(
					ar_id, false, new_item, batch_input.getID(), batch_amt);
			EclipseWindowController.showDialog(this, mcr, true);

			// update the current a/r item with the new entry.
			EDynArray rec = Tools.readRecord("AR", ar_id, 5);

			// if they didn't enter a misc a/r item, stop here
			if (rec == null)
				return true;

			// A zero amount means nothing was applied; clearing misc_cid makes the next save
			// create a fresh receipt ID.
			long amt = rec.toLong(1, 1, 1);
			if (amt == 0) {
				misc_cid = null;
				return true;
			}

			// see if there is a row for the misc item. If not create one, else
			// update it.
			int row_ct = table.getRowCount();
			// Looks for an existing row with this A/R ID, so saving again updates the same row
			// instead of adding a duplicate.
			int pos = -1;
			for (int row = 0; row < row_ct; row++)
				if (table.getIDValueAt(row, INV_NO_COL).equals(ar_id)) {
					pos = row;
					break;
				}
			long prev_amount = 0;
			if (pos >= 0) {
				prev_amount = Tools.uniLong(table.getIDValueAt(pos,
						APP_AMT_COL));
				table.setValueAtAbsolute(amt + "", pos, APP_AMT_COL, false);
			} else {
				// With no existing row, the item goes into the last row, the blank entry row.
				pos = table.getRowCount() - 1;
				table.setValueAtAbsolute(ar_id, pos, INV_NO_COL, false);
				table.setValueAtAbsolute("Misc Cash Receipt", pos, CUS_COL,
						false);
				table.setValueAtAbsolute(amt + "", pos, APP_AMT_COL, false);

			}

			// update the applied and difference amounts.
			long applied_amt = applied_input.getLongValue();
			// Only the change from the row's previous amount is added. Example: deposit 100000,
			// applied 90000, new receipt 10000 with no earlier row gives applied 100000 and
			// difference 0.
			applied_amt += (amt - prev_amount);
			avail_amt = (deposit_input.getLongValue() - applied_amt);
			applied_input.setValue(applied_amt + "");
			difference_input.setValue(avail_amt + "");

			// Continues posting only when the receipt covered the difference exactly; in the
			// example above the result is false and posting goes ahead.
			return (avail_amt != 0);
		}
		return false;
	}

	/**
	 * Opens the existing miscellaneous receipt for a row, then rereads its amount and shifts the
	 * row and the totals by the change. Example: the row held 5000 and the receipt now holds 7000,
	 * so applied 40000 becomes 42000 and the difference becomes the deposit less 42000.
	 */
	private void openMiscCashReceipt(String ar_id, int row) {
		MiscellaneousCashReceipts mcr = new MiscellaneousCashReceipts(ar_id,
				false);
		EclipseWindowController.showDialog(this, mcr, true);
		try {
			// update the current a/r item with the new entry.
			EDynArray rec = Tools.readRecord("AR", ar_id, 5);

			// if there is no misc a/r item, leave the row as it is
			if (rec == null)
				return;

			long amt = rec.toLong(1, 1, 1);
			// update the applied amount of the row.
			long prev_amount = Tools.uniLong(table.getIDValueAt(row,
					APP_AMT_COL));
			table.setValueAtAbsolute(amt + "", row, APP_AMT_COL, false);

			// update the applied and difference amounts.
			long applied_amt = applied_input.getLongValue();
			// A missing AR record returns before this point, leaving the row and the totals as
			// they were.
			applied_amt += (amt - prev_amount);
			long avail_amt = (deposit_input.getLongValue() - applied_amt);
			long app_amt = applied_amt;
			applied_input.setValue(app_amt + "");
			difference_input.setValue(avail_amt + "");
		} catch (Exception ex) {
			LOGGER.error("Failed to read the AR record.", ex);
		}
	}

	/*
	 * Method is called before the data is posted. Performs a number of checks
	 * to ensure the data is ready. Returns false if there is something wrong
	 * with the posting.
	 */
	private boolean prePostCheck() {
		// Check to make sure that the date is acceptable (not in a closed
		// accounting period).
		if (!GLAuto.checkGLPost(date_input.getID(), 'C')) {
			EclipseOptionPane.showErrorMessage("prePostCheck(1)", this,
					"Date is in a closed G/L period.");
			date_input.requestFocus();
			return false;
		}

		// if a check number is missing, edit it.
		int check_row = getMissingCheckRow();
		if (check_row >= 0) {
			EclipseOptionPane.showErrorMessage("prePostCheck(2)", this,
					"Check number is required.");
			table.selectCellAt(check_row, CHECK_NO_COL);
			queueFocusRequest(table);
			return false;
		}

		// if a customer number is missing, edit it.
		check_row = getMissingCustNumRow();
		if (check_row >= 0) {
			EclipseOptionPane.showErrorMessage("prePostCheck(3)", this,
					"Customer is required.");
			table.selectCellAt(check_row, CUS_COL);
			queueFocusRequest(table);
			return false;
		}

		// Runs last, after the date, check and customer checks have passed, because it can open
		// the receipt dialog and add a row; a true result means the difference is still non-zero
		// or the user backed out.
		boolean has_balance = hasUnappliedBalance();
		return (!has_balance);
	}

	/*
	 * Fetches all the data from the table and the data portlets and passes it
	 * to the BATCH.CR.FAST.POST subroutine to post the items.
	 */
	protected boolean postItems(boolean is_exiting) {
		// A loaded batch was already posted, so nothing is sent and true lets callers go on.
		// Otherwise the result is true only after a successful call made while exiting; a
		// successful save without exiting clears the screen and returns false.
		if (loadedData)
			return true;

		if (!prePostCheck()) {
			return false;
		}

		// Get Default Action from CONTROL.BR
		EDynArray tmp_home_br_customers = new EDynArray();
		// The branch control value, read by getUnappliedPostControlRec, chooses the mode: "N"
		// skips this step, "P" asks about each row, and any other value includes every qualifying
		// row without asking.
		if (!(apply_home_br_control.equals("N"))) {
			boolean prompt = apply_home_br_control.equals("P");
			int row_ct = table.getRowCount();
			for (int row = 0; row < row_ct; row++) {
				String id = table.getIDValueAt(row, INV_NO_COL);
				// Only rows whose ID starts with "U" are offered, and their customer IDs are
				// collected into the list sent as argument 9.
				if (id.startsWith("U")) {
					// put up a dialog asking about home branch for the
					// customer, or just do it.
					if (prompt) {
						String msg = "Customer  : "
								+ table.getDisplayValueAt(row, CUS_COL)
								+ "\nCheck #   : "
								+ table.getDisplayValueAt(row, CHECK_NO_COL)
								+ "\nUnapplied : "
								+ table.getDisplayValueAt(row, APP_AMT_COL)
								+ "\n\n"
								+ "Post Unapplied Cash To Customer's Home Branch?";
						int ans = EclipseOptionPane
								.showConfirmDialog("postItems", this, msg,
										getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
						if (ans == EclipseOptionPane.YES_OPTION)
							tmp_home_br_customers.append(table.getIDValueAt(
									row, CUS_COL));
					} else
						tmp_home_br_customers.append(table.getIDValueAt(row,
								CUS_COL));
				}
			}
		}
		EDynArray home_br_customers = new EDynArray(tmp_home_br_customers);

		try {
			// Each additional-data array lines up with the table rows: the MISC_* arrays come from
			// editAdjustments and CR_NOTE from getLineInfo, getBatchData or editCRNote.
			EDynArray data = table.getData();

			// A/R Adjustment Arrays
			EDynArray misc_gl = table.getAdditionalData("MISC_GL");
			EDynArray misc_amt = table.getAdditionalData("MISC_AMTS");
			EDynArray sub_ids = table.getAdditionalData("MISC_SUB_GL");
			EDynArray misc_notes = table.getAdditionalData("MISC_NOTES");
			EDynArray cr_notes = table.getAdditionalData(CR_NOTE);

			// The subroutine takes 14 arguments: the rows, four adjustment arrays, the bank, date,
			// batch name and branch, the home-branch customers, the batch ID, the check number,
			// the deposit and the C/R notes.
			EclipseSubroutine sbr = new EclipseSubroutine("BATCH.CR.FAST.POST",
					14);
			sbr.setArg(0, data);
			sbr.setArg(1, misc_gl);
			sbr.setArg(2, misc_amt);
			sbr.setArg(3, sub_ids);
			sbr.setArg(4, misc_notes);
			sbr.setArg(5, bank_input.getID());
			sbr.setArg(6, date_input.getID());
			sbr.setArg(7, batch_input.getID());
			sbr.setArg(8, branch_input.getID());
			sbr.setArg(9, home_br_customers.toString());
			sbr.setArg(10, batch_id_input.getID());
			sbr.setArg(11, check_input.getID());
			sbr.setArg(12, deposit_input.getID());
			sbr.setArg(13, cr_notes);

			sbr.call();

			// On exit the changed flag is cleared and true is returned, so windowCloseAllowed lets
			// the window close; otherwise the screen is cleared for the next batch.
			if (is_exiting) {
				changed = false;
				return true;
			} else
				resetScreen();
		} catch (Exception e) {
			// After a failure the error is shown and logged, false is returned, and the keyed data
			// stays on screen so it can be saved again.
			String msg = "Error encountered while calling BATCH.CR.FAST.POST.";

			String addlInfo = ErrorLogDialog
					.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return false;
	}

	/**
	 * Returns the screen to ID-only entry with menus disabled and clears both flags, so the next
	 * keyed batch starts unchanged and editable. Payment date, batch name and check number are not
	 * cleared and carry into the next batch.
	 */
	private void resetScreen() {
		difference_input.setValue("");
		deposit_input.setValue("");
		applied_input.setValue("");
		table.clearTable();
		setIDOnly(true);
		activateMenus(false);
		deposit_input.requestFocus();
		batch_id_input.setValue("");
		branch_input.setValue("");
		bank_input.setValue("");
		loadedData = false;
		changed = false;
	}

	/**
	 * Opens ARAdjustments for the selected invoice row, pre-filled with that row's adjustment
	 * arrays. It stores whatever the dialog returns, and when the adjustment total changes it
	 * shifts the row's open amount and recomputes the applied cash, the balance and the header
	 * totals.
	 */
	protected void editAdjustments() {
		// get the line that needs editing.
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		String arid = table.getIDValueAt(row, INV_NO_COL);
		// Blank rows, miscellaneous receipts ("C") and unapplied entries ("U") take no
		// adjustments.
		if (arid.equals("") || arid.startsWith("C") || arid.startsWith("U"))
			return;

		String cust_disp = table.getDisplayValueAt(row, CUS_COL);

		String crid = Tools.getNewID("CASH.REC", "C", "R%7", "LEDGER", false);
		String post_date = date_input.getID();

		String misc_gl = table.getAdditionalData("MISC_GL", row).toString();
		String misc_amt = table.getAdditionalData("MISC_AMTS", row).toString();
		String cgln = bank_input.getID();

		// Cash and discount go to the dialog negated, by putting a minus sign in front of the
		// stored values.
		String cash_amt = "-" + table.getIDValueAt(row, APP_AMT_COL), disc_amt = "-"
				+ table.getIDValueAt(row, DISC_AMT_COL);

		String sub_ids = table.getAdditionalData("MISC_SUB_GL", row).toString();
		String misc_ns = table.getAdditionalData("MISC_NOTES", row).toString();

		// A geocode is set only when Common field 52 reads as true and, taken as an integer, is
		// not later than the posting date's internal value.
		boolean use_stax = Tools.uniBoolean(Common.getField(52))
				&& (Integer.parseInt(Common.getField(52)) <= Integer
						.parseInt(post_date));

		ARAdjustments ar = new ARAdjustments("A/R", arid, cust_disp, crid,
				post_date, misc_gl, misc_amt, cgln, cash_amt, disc_amt, false,
				sub_ids, misc_ns);
		if (use_stax)
			ar.setGeoNum(getGeocode(arid));
		EclipseWindowController.showDialog(this, ar, true);

		// The adjustment totals before and after the dialog are compared; their difference drives
		// the recalculation below.
		long prev_adj = (long) Tools.sum(misc_amt);

		misc_gl = ar.getMiscGL().toString();
		misc_amt = ar.getMiscAmounts().toString();

		long new_adj = (long) Tools.sum(misc_amt);
		table.setAdditionalData("MISC_GL", misc_gl, row);
		table.setAdditionalData("MISC_AMTS", misc_amt, row);

		sub_ids = ar.getMiscSubGL().toString();
		table.setAdditionalData("MISC_SUB_GL", sub_ids, row);

		misc_ns = ar.getMiscNotes().toString();
		table.setAdditionalData("MISC_NOTES", misc_ns, row);

		// Recalculate dollar amounts with the adjustment change.

		if (prev_adj != new_adj) {
			// update the balance
			long open_amt = Tools.uniLong(table.getIDValueAt(row, OPEN_AMT_COL));
			// Example: open 10000, discount 200, applied 9800, difference 0, and a new adjustment
			// of -500 gives open 9500 and cash needed 9300.
			open_amt += (new_adj - prev_adj);
			table.setValueAtAbsolute(open_amt + "", row, OPEN_AMT_COL, false);
			long cash_applied = Tools.uniLong(table.getIDValueAt(row,
					APP_AMT_COL));
			long disc = Tools.uniLong(table.getIDValueAt(row, DISC_AMT_COL));
			long cash_needed = open_amt - disc; // cash needed when no
												// adjustments added.
			long avail_amt = difference_input.getLongValue();
			long cash = cash_needed;
			long diff = difference_input.getLongValue();

			// With an over-applied batch (negative difference) the applied cash just follows the
			// adjustment change. Otherwise the full cash needed is applied unless it exceeds the
			// available amount plus this row's cash. In the example 0 + 9800 is not below 9300, so
			// 9300 is applied; with an adjustment of +500 instead, 9800 is below 10300 and the
			// cash stays at 9800.
			if (diff < 0)
				cash = cash_applied + (new_adj - prev_adj);
			else if ((avail_amt + cash_applied) < cash_needed)
				cash = avail_amt + cash_applied;

			table.setValueAtAbsolute(cash + "", row, APP_AMT_COL, false);
			// In the -500 example the balance is 9500 - 9300 - 200 = 0; in the +500 example it is
			// 10500 - 9800 - 200 = 500.
			long bal = (open_amt - cash) - disc;
			table.setValueAtAbsolute(bal + "", row, BALANCE_COL, false);

			// update the difference and applied amounts
			diff = cash - cash_applied;
			// Only the change in this row's cash moves the totals; in the -500 example applied
			// drops by 500 and the difference rises by 500.
			long applied_amount = applied_input.getLongValue();
			applied_amount += diff;
			avail_amt = (deposit_input.getLongValue() - applied_amount);
			applied_input.setValue(applied_amount + "");
			difference_input.setValue(avail_amt + "");
		}

		try {
			EclipseSubroutine sbr = new EclipseSubroutine("REUSE.ID", 2);
			sbr.setArg(0, "CASH.REC");
			sbr.setArg(1, crid.substring(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits the A/R ID at "." into ledger and invoice parts, reads the LEDGER record, finds the
	 * invoice among the values of field 8 and returns the matching value of field 79. It returns
	 * "" when the record is missing or the lookup fails.
	 */
	private String getGeocode(String arid) {
		String geo = "";
		String LEDN = Tools.field(arid, ".", 1);
		String INVN = Tools.field(arid, ".", 2);
		// The invoice part is turned into a plain integer string before the lookup, e.g. "007"
		// becomes "7".
		INVN = String.valueOf(Integer.parseInt(INVN));
		EDynArray arr = Tools.readRecord("LEDGER", LEDN);
		if (arr != null) {
			int al = Tools.locate(INVN, arr, 8, 0); 
			try {
			    geo = arr.get( 79, al, 1 ).toString();
			    arr.get( 79 );
			} catch ( Exception e ) {
			    geo = "";
			}
		}
		return geo;
	}

	/**
	 * Writes one check number into every selected row; it does nothing for a loaded batch, with no
	 * selection, or with an empty entry, and it changes no amounts.
	 */
	protected void setCheckNumbers() {
		if (loadedData)
			return;

		int rows[] = table.getSelectedRows();
		if (rows.length == 0)
			return;

		EDynArray val = EclipseOptionPane.showInputDialog("setCheckNumbers",
				this, "Set Check Number To", null, "", "Check Number", 10);
		// Only the first value of the dialog's result is used.
		if (!val.get(1, 1, 1).equals("")) {
			for (int i = 0; i < rows.length; i++) {
				table.setValueAtAbsolute(val.toString(1, 1, 1), rows[i],
						CHECK_NO_COL, false);
				changed = true;
			}
		}
	}

	/**
	 * Registers the header inputs, the three shared menu items and the table as the components
	 * that setViewOnly in initContent disables.
	 */
	private void setViewOnlyComponents() {
		addViewOnlyComponent(date_input);
		addViewOnlyComponent(check_input);
		addViewOnlyComponent(batch_input);
		addViewOnlyComponent(branch_input);
		addViewOnlyComponent(bank_input);
		addViewOnlyComponent(deposit_input);
		addViewOnlyComponent(saveMI);
		addViewOnlyComponent(checkMI);
		addViewOnlyComponent(miAdjMI);
		addViewOnlyComponent(table);
	}

	// view the cash receipt that this A/R item is a part of.
	protected void viewCashReceipt() {
		// get the selected row
		int row = table.getSelectedRow();

		String cashReceipt = "";

		// if a row is selected use the Cash Receipt ID associated with that row
		// otherwise use the cash receipt ID for the entire batch.
		if (row >= 0) {
			cashReceipt = table.getAdditionalData("CASH_RECEIPT", row)
					.toString();
		}

		// The row's receipt is used when there is one; otherwise the batch's first receipt, which
		// stays null for a keyed batch, so the method returns without opening anything.
		if (cashReceipt.equals("")) {
			cashReceipt = mainCashReceipt;
		}

		// If the cash receipt ID hasn't been set return from this method.
		if (cashReceipt == null || cashReceipt.equals(""))
			return;

		// view the cash receipts screen.
		CashReceipts cr = new CashReceipts(cashReceipt);
		EclipseWindowController.createWindow(this, cr);
	}

	/**
	 * Opens an A/R inquiry for the customer ID of the selected row; it does nothing when no row is
	 * selected or the row has no customer.
	 */
	protected void viewARInq() {
		// get the customer number.
		int row = table.getSelectedRow();
		if (row < 0)
			return;

		String cn = table.getIDValueAt(row, CUS_COL);
		if (cn.equals(""))
			return;

		// pop the inquiry.
		ARInquiry arInq = new ARInquiry(cn);

		EclipseWindowController.createWindow(this, arInq);
	}

	// set "view_only" to true or false to view the order or to edit it.
	protected void openOrder(boolean view_only) {
		// get the selected order number.
		int row = table.getSelectedRow();
		if (row < 0)
			return;

		String oid = table.getIDValueAt(row, INV_NO_COL);
		// Blank rows and unapplied ("U") entries have no order to open.
		if (oid.equals("") || oid.startsWith("U"))
			return;

		// A miscellaneous receipt ("C") opened for editing goes through openMiscCashReceipt so the
		// row and totals pick up its new amount; every other case goes to Tools.viewEditString.
		if (oid.startsWith("C") && !view_only) {
			openMiscCashReceipt(oid, row);
		} else
			Tools.viewEditString(this, oid, view_only);
	}

	/**
	 * Handles all the InputChangeEvents.
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		// Header changes are ignored entirely while a loaded batch is shown.
		if (!loadedData) {
			Object src = ev.getSource();

			// A date in a closed G/L period is rejected and the previous date is put back.
			if (src.equals(date_input)) {
				// check the date for legitimacy
				if (!GLAuto.checkGLPost(ev.getNewID(), 'C')) {
					EclipseOptionPane
							.showErrorMessage("inputValueChanged(1)", this,
									"Date is in a closed G/L period.");
					date_input.setID(ev.getOldID());
					queueFocusRequest(date_input);
				}
			} else if (src.equals(branch_input)) {
				// A new branch clears the bank, limits bank validation to that branch and rereads
				// the branch's unapplied-cash posting rule.
				bank_input.setValue("");
				bank_validation.setBranch(ev.getNewID());
				queueFocusRequest(bank_input);
				getUnappliedPostControlRec();
			} else if (src.equals(deposit_input)) {
				// The deposit must be positive; a rejected value is replaced by the old one, and a
				// good one recomputes the totals.
				long deposit_amt = deposit_input.getLongValue();
				if (deposit_amt <= 0) {
					EclipseOptionPane.showErrorMessage(
							"inputValueChanged(2)", this,
							"Deposit amount must be greater than zero!");
					deposit_input.setID(ev.getOldID());
					queueFocusRequest(deposit_input);
				} else {
					updateDollarAmounts();
					queueFocusRequest(table);
				}
			}

			// After any header change the three shared menu items are enabled, and ID-only mode is
			// left, only when validateInput passes.
			boolean isValidateInput = validateInput();
			setIDOnly(!isValidateInput);
			activateMenus(isValidateInput);

			changed = true;
		}

	}

	/**
	 * Requires a date, a branch, a bank and a positive deposit. As a side effect the first
	 * successful check fetches a batch ID from GET.NEXT.REC.ID, read from argument 1; since
	 * resetScreen clears the batch ID, each new batch gets one fetched once.
	 */
	private boolean validateInput() {
		if (date_input.getID().length() == 0)
			return false;

		if (branch_input.getID().length() == 0)
			return false;

		if (bank_input.getID().length() == 0)
			return false;

		if (deposit_input.getLongValue() <= 0)
			return false;

		// assign a new batch ID if there isn't one yet.
		if (batch_id_input.getID().equals("")) {
			EclipseSubroutine subr = new EclipseSubroutine("GET.NEXT.REC.ID", 3);
			subr.setArg(2, "BATCH.CASH.DET");
			try {
				subr.call();
			} catch (Exception e) {
			}
			batch_id_input.setValue(subr.getArg(1).toString());
		}
		return true;
	}

	/**
	 * Requests focus right away through the component's own requestFocus.
	 */
	private void queueFocusRequest(EComponent comp) {
		comp.requestFocus();
	}

	/**
	 * Blank entry rows do not count; the table is empty when no row has an item ID.
	 */
	private boolean isTableEmpty() {
		int row_ct = table.getRowCount();
		for (int row = 0; row < row_ct; row++)
			if (!table.getIDValueAt(row, INV_NO_COL).equals(""))
				return false;
		return true;
	}

	/**
	 * Closing is allowed unless there are unsaved keyed rows. In that case Yes posts and closes
	 * only when postItems(true) succeeds, Cancel or closing the prompt keeps the window open, and
	 * No closes without saving.
	 */
	public boolean windowCloseAllowed() {
		boolean ret_val = true;

		if (!isTableEmpty() && // the table is not empty
				!loadedData) // new data hasn't been loaded
		{
			if (changed) {
				int ret = -1;

				ret = EclipseOptionPane.showSaveDialog("save", this);

				switch (ret) {
				case EclipseOptionPane.YES_OPTION:
					ret_val = false;
					if (postItems(true))
						return true;
					break;
				case EclipseOptionPane.CLOSED_OPTION:
				case EclipseOptionPane.CANCEL_OPTION:
					ret_val = false;
					break;
				default:
				}
			}
		}
		return ret_val;
	}

	/**
	 * Handles all the TableInputChangeEvents.
	 */
	public void inputValueChanged(TableInputChangeEvent ev) {
		// Cell edits on a loaded batch are undone by putting the old ID back, and the user is sent
		// to the cash receipt instead.
		int row = ev.getRow();
		int col = ev.getColumn();
		String old_id = ev.getOldID();
		String new_id = ev.getNewID();
		if (loadedData) {
			table.setIDValueAt(old_id, row, col, false);
			EclipseOptionPane
					.showErrorMessage(
							"inputValue",
							this,
							"You can only make changes from the cash receipt.\n Click OK to return to the queue and then right-click \nthe line item you want to update.",
							"Cash Receipt");
		} else {
			switch (col) {
			case INV_NO_COL: { // invoice input
				String cn = "";
				// An ID starting with "U" is looked up together with the row's current customer,
				// because getLineInfo treats such IDs as separate entries per customer.
				if (new_id.startsWith("U")) {
					cn = table.getIDValueAt(row, CUS_COL);
					getLineInfo(new_id, cn, "", row);
				} else if (new_id.equals("")) {
					table.deleteRow(row);
				} else {
					getLineInfo(new_id, cn, "", row);
				}
				break;
			}
			case CUS_COL: { // customer input
				if (new_id.equals(""))
					table.deleteRow(row);
				else
					getLineInfo("", new_id, "", row);
				break;
			}
			// A discount change recomputes the applied cash before the status, since the status
			// depends on both.
			case DISC_AMT_COL: {
				handleDiscountChange(row, new_id);
				handleStatusUpdate(row);
				break;
			}
			case APP_AMT_COL: {
				handleAppliedChange(row, old_id, new_id);
				handleStatusUpdate(row);
				break;
			}
			// Item, customer and PO entries all go through getLineInfo, and blanking any of them
			// removes the row.
			case CUS_PO_COL: { // PO entered, use this info to lookup the
								// invoice number.
				if (new_id.equals(""))
					table.deleteRow(row);
				else
					getLineInfo("", "", new_id, row);
				break;
			}
			}
			changed = true;
		}
	}

	/**
	 * Moves the totals by the change in this row's applied cash and recomputes the balance;
	 * nothing limits the cash, so over-applying turns the difference negative. Example: deposit
	 * 50000, applied 30000, row changed from 0 to 5000 gives applied 35000 and difference 15000;
	 * with open 8000 and discount 100 the balance is 2900.
	 */
	private void handleAppliedChange(int row, String old_amount,
			String new_amount) {
		long cash = Tools.uniLong(new_amount);
		long prev_applied = Tools.uniLong(old_amount);

		long applied_amount = applied_input.getLongValue();
		long available_amount = difference_input.getLongValue();
		long deposit_amount = deposit_input.getLongValue();

		long difference = (cash - prev_applied);
		applied_amount += difference;

		available_amount = (deposit_amount - applied_amount);

		// update the balance amount
		long disc = Tools.uniLong(table.getIDValueAt(row, DISC_AMT_COL));
		long open_amt = Tools.uniLong(table.getIDValueAt(row, OPEN_AMT_COL));
		long balance = (open_amt - disc) - cash;
		table.setValueAtAbsolute(balance + "", row, BALANCE_COL, false);

		applied_input.setValue(applied_amount + "");
		difference_input.setValue(available_amount + "");
	}

	/**
	 * Does nothing while field 2 of the applied total's value is empty. Otherwise it passes the
	 * row's open, discount, applied, freight, discount-available, tax and handling amounts to
	 * CashReceiptsInvoiceStatusCode and writes the result into the status column.
	 */
	private void handleStatusUpdate(int row) {
		if (!applied_input.getValue().get(2).equals("")) {

			long disc = Tools.uniLong(table.getIDValueAt(row, DISC_AMT_COL));
			long open_amt = Tools.uniLong(table.getIDValueAt(row, OPEN_AMT_COL));
			long cash = Tools.uniLong(table.getIDValueAt(row, APP_AMT_COL));
			long curFreight = Tools.uniLong(table.getIDValueAt(row, FREIGHT_COL)); 
			long curDiscount = Tools.uniLong(table.getIDValueAt(row, DISC_AMT_COL));
			long curDiscAvail = Tools.uniLong(table.getIDValueAt(row, DISC_AVAIL_COL));
			long curTax = Tools.uniLong(table.getIDValueAt(row, TAX_COL));
			long curHandling = Tools.uniLong(table.getIDValueAt(row, HANDLING_COL));
			// The discount column value is passed twice, as both the discount and the current
			// discount.
			String status_code = CashReceiptsInvoiceStatusCode.getInstance().getInvoiceStatusCode(open_amt, disc, cash, curFreight, curDiscount, curDiscAvail, curTax, curHandling);
			table.setValueAtAbsolute(status_code, row, STATUS_COL);
		}
	}

	// recalculates the row's applied amount and balance after a discount
	// change, and updates the applied and difference totals.
	private void handleDiscountChange(int row, String manual_discount) {
		// The cash needed is capped by what is available, counting this row's previous cash as
		// available. Example: open 10000, discount 200, previous cash 0, difference 5000:
		// available is 5000, so the 9800 needed is capped to 5000, applied rises by 5000 and the
		// balance is 10000 - 200 - 5000 = 4800.
		long deposit_amount = deposit_input.getLongValue();
		long man_disc = Tools.uniLong(manual_discount);
		long prev_applied = Tools.uniLong(table.getIDValueAt(row, APP_AMT_COL));

		long open_amt = Tools.uniLong(table.getIDValueAt(row, OPEN_AMT_COL));
		long cash_needed = open_amt - man_disc;

		long applied_amount = applied_input.getLongValue(), available_amount = difference_input
				.getLongValue();
		available_amount += prev_applied; // get the available amount prior to
											// this line change.
		if (cash_needed > available_amount)
			cash_needed = available_amount;
		long difference = (cash_needed - prev_applied);
		applied_amount += difference;
		available_amount = (deposit_amount - applied_amount);

		table.setValueAtAbsolute(cash_needed + "", row, APP_AMT_COL, false);
		long balance = (open_amt - man_disc) - cash_needed;
		table.setValueAtAbsolute(balance + "", row, BALANCE_COL, false);

		applied_input.setValue(applied_amount + "");
		difference_input.setValue(available_amount + "");
	}

	/**
	 * Collects the item IDs of all rows except blank and "U" rows; getLineInfo passes them as
	 * argument 6 when it looks up by customer.
	 */
	private String getARIds() {
		EDynArray ar_ids = new EDynArray();
		int row_ct = table.getRowCount();
		for (int row = 0; row < row_ct; row++) {
			String id = table.getIDValueAt(row, INV_NO_COL);
			if (!id.equals("") && (!id.startsWith("U")))
				ar_ids.append(id);
		}
		return ar_ids.toString();
	}

	// checks the invoice no, and populates the table.
	protected void getLineInfo(String ord, String cn, String po_num, int row) {
		// Arguments 0 to 6 carry the item, customer, PO, date, current difference, branch and the
		// row IDs already used. The call returns a choice list in 7, display rows in 8, an error
		// in 9, line data in 10 and C/R notes in 11. The row is filled only after the entry passes
		// the pick and duplicate checks.
		try {
			EclipseSubroutine sbr = new EclipseSubroutine(
					"CR.BATCH.FAST.GET.ITEM", 12);
			sbr.setArg(0, ord);
			sbr.setArg(1, cn);
			sbr.setArg(2, po_num);
			sbr.setArg(3, date_input.getID());
			sbr.setArg(4, difference_input.getID());
			sbr.setArg(5, branch_input.getID());
			if (cn.length() > 0) {
				sbr.setArg(6, getARIds());
			}

			sbr.call();

			EDynArray sel_list = new EDynArray(sbr.getArg(7));
			EDynArray disp_list = new EDynArray(sbr.getArg(8));
			String err1 = sbr.getArg(9);

			if (!err1.equals("")) {
				EclipseOptionPane.showErrorMessage("getLineInfo(1)", this,
						err1);
				// This one message is only a warning: it is shown, but the line still loads.
				if (!err1.equals("There is no open balance for this invoice."))
					return;
			}

			// More than one candidate opens a pick table; PO searches get order-level headings,
			// other searches get A/R ID, branch and open amount.
			if (sel_list.dcount(1) > 1) {
				// open a menu and let them make a selection.
				EDynArray hdg_info = new EDynArray();
				if (!po_num.equals("")) {
					hdg_info.set(1, 1, "Customer Name");
					hdg_info.set(1, 2, "Order #");
					hdg_info.set(1, 3, "PO# / Rel#");
					hdg_info.set(1, 4, "Ship Date");
				} else {
					hdg_info.set(1, 1, "AR ID");
					hdg_info.set(1, 2, "Branch");
					hdg_info.set(1, 3, "Open Amount");
				}

				MenuTableDialog mtd = new MenuTableDialog(this, "AR Items",
						hdg_info, disp_list, sel_list);
				mtd.showDialog();
				String id = mtd.getSelectedID();
				// Making no choice removes the row being keyed.
				if (id.equals("")) {
					table.deleteRow(row);
					table.requestFocus();
					return;
				}

				// The second call, with the chosen ID in argument 7, returns the line data for
				// that single item.
				sbr.setArg(7, id);
				sbr.call();

				String err2 = sbr.getArg(9);
				if (!err2.equals("")) {
					EclipseOptionPane.showErrorMessage("getLineInfo(2)", this,
							err2);
					if (!err2
							.equals("There is no open balance for this invoice."))
						return;
				}

			}

			EDynArray line_data = new EDynArray(sbr.getArg(10));
			if (line_data.dcount() == 0)
				return;

			// make sure the invoice isnt already in the queue.
			String ar_id = line_data.toString(1, 1, 1);
			int row_ct = table.getRowCount();
			for (int x = 0; x < row_ct; x++) {
				// Another row with the same ID is a duplicate, except that "U" IDs clash only when
				// the customer in line data field 2 also matches; the message gives a 1-based row
				// number.
				if (x != row && ar_id.equals(table.getIDValueAt(x, INV_NO_COL))) {
					if (ar_id.startsWith("U")) {
						String cn2 = line_data.toString(2, 1, 1);
						if (!cn2.equals(table.getIDValueAt(x, CUS_COL)))
							continue;
					}
					int dup_row = x + 1;
					EclipseOptionPane.showErrorMessage("getLineInfo(3)", this,
							ar_id + " already exists on row " + dup_row + ".");
					table.deleteRow(row);
					table.requestFocus();
					return;
				}
			}

			// if everything validates, set the row with the appropriate info.
			// line data fields are 1-based.
			for (int i = 1; i <= 17; i++) {
				// Line data fields 1 to 17 go to model columns 0 to 16 in order, so the field
				// order must match the column constants; the check number is then replaced by the
				// header check number.
				table.setValueAtAbsolute(line_data.get(i), row, i - 1, false);
			}
			EDynArray crNotes = new EDynArray(sbr.getArg(11));

			// set the default check number.
			table.setValueAtAbsolute(check_input.getDisplayString(), row,
					CHECK_NO_COL);
			// A replaced item starts with empty adjustment arrays, so adjustments never carry over
			// from the item that was in this row before.
			table.setAdditionalData("MISC_AMTS", "", row);
			table.setAdditionalData("MISC_GL", "", row);
			table.setAdditionalData("MISC_SUB_GL", "", row);
			table.setAdditionalData("MISC_NOTES", "", row);
			table.setAdditionalData(CR_NOTE, crNotes, row);

			updateDollarAmounts();
			handleStatusUpdate(row);

		} catch (Exception e) {
			String msg = "Error encountered while calling CR.BATCH.FAST.GET.ITEM.";

			String addlInfo = ErrorLogDialog
					.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Recomputes the totals from scratch instead of by change: applied is the sum of every row's
	 * applied cash and difference is the deposit less that sum. Example: deposit 50000 and rows of
	 * 30000 and 12000 give applied 42000 and difference 8000.
	 */
	protected void updateDollarAmounts() {
		long dep_amt = deposit_input.getLongValue();
		long diff_amt, app_amt = 0;

		int row_ct = table.getRowCount();
		for (int row = 0; row < row_ct; row++)
			app_amt += (Tools.uniLong(table.getIDValueAt(row, APP_AMT_COL)));

		diff_amt = dep_amt - app_amt;

		applied_input.setID(app_amt + "");
		difference_input.setID(diff_amt + "");
	}

	/**
	 * Returns true if this object has external menus.
	 **/
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Uses saveMI, checkMI and miAdjMI from initContent and vm from createTable, so those must
	 * already exist. The same three item objects sit in the menus and are switched by
	 * activateMenus.
	 */
	public Component[] getExternalMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this, false, true);
		menus[0].add(saveMI);
		menus[0].addSeparator();
		menus[0].add(checkMI);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 0, this);

		JMenu change_menu = new JMenu("Change View");
		change_menu.setMnemonic('C');

		menus[1] = new EMenu("Options", 'O');
		menus[1].setParentPane(this);
		menus[1].addItem("View Order", KeyEvent.VK_V, 0, this, false, true);
		menus[1].addItem("Edit Order", KeyEvent.VK_E, 0, this, false, true);
		menus[1].addItem("AR Inquiry", KeyEvent.VK_I, 0, this, false, true);
		menus[1].addItem("Edit Cash Receipt", KeyEvent.VK_R, 0, this, false,
				true);
		menus[1].add(miAdjMI);
		menus[1].addSeparator();
		menus[1].addItem("Edit Order Note", KeyEvent.VK_N, 0, this, false,
				true);
		menus[1].addItem("Edit Cash Receipt Note", 104, 0, this,
				false, true);
		menus[1].addSeparator();
		menus[1].add(vm.getViewMenu("Change View"));
		// Index 9 is the Change View submenu: the five items, a separator, two note items and a
		// second separator come before it.
		menus[1].getItem(9).setMnemonic('C');

		return menus;
	}

	/**
	 * The three items are always enabled or disabled together, so Save, Set Check # and
	 * Miscellaneous Adjustments are available only in full entry mode.
	 */
	private void activateMenus(boolean activate) {
		saveMI.setEnabled(activate);
		checkMI.setEnabled(activate);
		miAdjMI.setEnabled(activate);
	}

	/**
	 * The screen opens in ID-only mode until validateInput accepts the header.
	 */
	public void frameOpened(EclipseFrameEvent ev) {
		setIDOnly(true);
	}

	/**
	 * Releases the session that the invoice note subroutines were called with.
	 */
	public void frameClosed(EclipseFrameEvent evt) {
		sid.release();
	}

	/**
	 * The red centered label shows texts such as "View Only"; the table's line info takes the last
	 * quarter of the bar.
	 */
	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar sbar = new EclipseStatusBar();
		status_label = new JLabel();
		status_label.setHorizontalAlignment(SwingConstants.CENTER);
		status_label.setForeground(Color.red);
		sbar.add(status_label, 10);
		sbar.add(new JLabel(), 0.75);
		sbar.add(table.getLineInfoComponent(), 0.25);
		return sbar;
	}

	/**
	 * Reads record "CR.POST.UNAPPL~<branch>" from CONTROL.BR; for branch "10" the key is
	 * "CR.POST.UNAPPL~10". The first character of the record becomes the mode used by postItems,
	 * and a missing or empty record, or any read error, gives "N".
	 */
	private void getUnappliedPostControlRec() {
		try {
			String ctrl_id = "CR.POST.UNAPPL" + "~" + branch_input.getID();
			EDynArray ctrl_rec = Tools.readRecord("CONTROL.BR", ctrl_id, 1);

			if (ctrl_rec != null) {
				if (ctrl_rec.toString().length() == 0)
					apply_home_br_control = "N";
				else
					apply_home_br_control = ctrl_rec.toString().substring(0, 1);
			} else {
				apply_home_br_control = "N";
			}

		} catch (Exception ex) {
			apply_home_br_control = "N";
		}
	}

	/**
	 * The table must exist before the status bar, which shows its line info. The menu items must
	 * exist before setViewOnlyComponents registers them, and a batch is loaded before view-only
	 * mode is applied.
	 */
	public void initContent() {
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.NORTH);
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		// These three items are shared by the menu bar and by the view-only and enable lists.
		saveMI = new EMenuItem("Save", KeyEvent.VK_S);
		saveMI.addActionListener(this);
		checkMI = new EMenuItem("Set Check #", KeyEvent.VK_C);
		checkMI.addActionListener(this);
		miAdjMI = new EMenuItem("Miscellaneous Adjustments", KeyEvent.VK_M);
		miAdjMI.addActionListener(this);

		// Only the constructor taking a batch ID leaves a non-empty ID here.
		if (!batchId.equals("")) {
			getBatchData(batchId, "", "");
		}

		setViewOnlyComponents();

		// passer_vo was set earlier by shouldShowPane for users with a low authorization level.
		setViewOnly(passer_vo);

		if (passer_vo)
			setStatus("View Only");
	}

	/**
	 * A note cell never takes typed text. A mouse press or an "Edit Note" action starts a task
	 * that opens a note dialog and then writes "1" or "0" into the cell, depending on whether a
	 * note now exists.
	 */
	private class NoteCellEditor extends DefaultCellEditor {
		private int row;

		private int col;

		private boolean value;

		/**
		 * The read-only "Editing..." field is all the cell shows while the note dialog is open.
		 */
		public NoteCellEditor() {
			super(new JTextField("Editing..."));
			((JTextField) editorComponent).setEditable(false);
		}

		/**
		 * The column is kept as a model index, so editNote can compare it with ORD_NOTE_COL
		 * whatever the current view order is.
		 */
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int col) {
			this.row = row;
			this.col = table.convertColumnIndexToModel(col);
			this.value = Tools.uniBoolean(value);
			return editorComponent;
		}

		/**
		 * Returns the same "1"/"0" form that runEdit writes into the cell.
		 */
		public Object getCellEditorValue() {
			return value ? "1" : "0";
		}

		/**
		 * Keyboard events never start an edit; only a mouse press or an action whose command is
		 * "Edit Note" does.
		 */
		public boolean isCellEditable(EventObject evt) {
			boolean b = (evt instanceof MouseEvent && ((MouseEvent) evt).getID() == MouseEvent.MOUSE_PRESSED);
			boolean b2 = (evt instanceof ActionEvent && ((ActionEvent) evt)
					.getActionCommand().equals("Edit Note"));
			return b || b2;
		}

		/**
		 * Always selects the cell; for an editable event the note dialog is started through
		 * getTaskManager instead of inside this call.
		 */
		public boolean shouldSelectCell(EventObject evt) {
			if (isCellEditable(evt)) {
				// run the note edit as a separate task
				Runnable task = new Runnable() {
					public void run() {
						runEdit();
					}
				};
				getTaskManager().submitTask(task);
			}
			return true;
		}

		/**
		 * The flag is updated before fireEditingStopped, so the table reads the new flag from
		 * getCellEditorValue; the ID and display value are then set directly as well.
		 */
		public void runEdit() {
			value = editNote(row, col);
			fireEditingStopped();
			String hasNote = value ? "1" : "0";
			table.setValueAtAbsolute(hasNote, row, col);
			table.setDisplayValueAt(hasNote, row, col, false);
		}

		/**
		 * Used by menuEditNote; col must already be a model index.
		 */
		public void runEdit(int row, int col, Object value) {
			this.row = row;
			this.col = col;
			this.value = Tools.uniBoolean(value);
			runEdit();
		}
	}

	/**
	 * Builds 17 model columns indexed by the constants, with column 9 as the Subtotal column.
	 * There are two views: one keyed by Invoice # and one by Customer PO #, with the same
	 * remaining columns and both ending in the two note columns. The table reports cell, row and
	 * mouse events and asks verifyEditability before edits.
	 */
	protected Container createTable() {
		EclipseTableColumn cols[] = new EclipseTableColumn[17];

		cols[INV_NO_COL] = TableColumnFactory.createInputTableColumn(
				"Invoice #", new LedgerIDValidation("S:VERF.LEDGER.SOID", "MCU"), 
				15, true, false, true, 15);

		cols[CUS_COL] = TableColumnFactory.createInputTableColumn("Customer",
				new CustomerValidation(), 25, true, false, true, 20);

		cols[CHECK_NO_COL] = TableColumnFactory.createInputTableColumn(
				"Check #", new Validation("", ""), 8, false, false, true, 10);

		cols[OPEN_AMT_COL] = TableColumnFactory.createNumberColumn(
				"Open Amount", 2, 2, false, 15);
		cols[OPEN_AMT_COL].setIsTotaled(true);

		cols[DISC_AMT_COL] = TableColumnFactory.createNumberColumn("Discount",
				2, 2, true, true, false, true, 10);
		cols[DISC_AMT_COL].setIsTotaled(true);

		cols[APP_AMT_COL] = TableColumnFactory.createNumberColumn(
				"Applied Amount", 2, 2, true, true, false, true, 15);
		cols[APP_AMT_COL].setIsTotaled(true);

		cols[STATUS_COL] = TableColumnFactory.createInputTableColumn("Status",
				new ControlValidation("VALID.USER.INV.STATUSES", 1, 2, 4, 20), 15, true,
				false, true, 10);

		cols[CUS_PO_COL] = TableColumnFactory.createInputTableColumn(
				"Customer PO #", new POValidation("", "MCU"), 15, true, true, true,
				15);

		cols[BALANCE_COL] = TableColumnFactory.createNumberColumn("Balance", 2,
				2, false, 15);
		cols[BALANCE_COL].setIsTotaled(true);

		// Column 9 has no named constant and is not read anywhere else in this class.
		cols[9] = TableColumnFactory
				.createNumberColumn("Subtotal", 2, 2, false, 15);
		cols[9].setIsTotaled(true);

		cols[FREIGHT_COL] = TableColumnFactory.createNumberColumn("Freight", 2,
				2, false, 10);
		cols[FREIGHT_COL].setIsTotaled(true);

		cols[HANDLING_COL] = TableColumnFactory.createNumberColumn(
				"Handling", 2, 2, false, 10);
		cols[HANDLING_COL].setIsTotaled(true);

		cols[TAX_COL] = TableColumnFactory.createNumberColumn("Tax", 2, 2,
				false, 10);
		cols[TAX_COL].setIsTotaled(true);

		cols[DISC_AVAIL_COL] = TableColumnFactory.createNumberColumn(
				"Disc Avail", 2, 2, false, true, false, true, 10);
		cols[DISC_AVAIL_COL].setIsTotaled(true);

		cols[DISC_DATE_COL] = TableColumnFactory.createDateColumn("Disc Date",
				false, 10);

		// Both note columns share the editor type and an image renderer that shows the note icon
		// for a true flag.
		cols[ORD_NOTE_COL] = new EclipseTableColumn("Note",
				new NoteCellEditor(), new ImageBooleanCellRenderer(ImageLoader
						.getImageIcon("note.gif")), null, true, 5);

		cols[CR_NOTE_COL] = new EclipseTableColumn("C/R Note",
				new NoteCellEditor(), new ImageBooleanCellRenderer(ImageLoader
						.getImageIcon("note.gif")), null, true, 8);
				
		
		// Both views must end with ORD_NOTE_COL then CR_NOTE_COL, because the note menu commands
		// count from the last visible column.
		TableView[] views = new TableView[2];
		views[0] = new TableView("Invoice #", new int[] { INV_NO_COL, APP_AMT_COL, CUS_COL, CHECK_NO_COL, 9, FREIGHT_COL, HANDLING_COL, TAX_COL, DISC_AVAIL_COL, DISC_DATE_COL, DISC_AMT_COL, OPEN_AMT_COL, BALANCE_COL, STATUS_COL, ORD_NOTE_COL, CR_NOTE_COL });

		views[1] = new TableView("Customer PO #", new int[] { CUS_PO_COL, APP_AMT_COL, CUS_COL, CHECK_NO_COL, 9, FREIGHT_COL, HANDLING_COL, TAX_COL, DISC_AVAIL_COL, DISC_DATE_COL, DISC_AMT_COL, OPEN_AMT_COL, BALANCE_COL, STATUS_COL, ORD_NOTE_COL, CR_NOTE_COL });

		vm = new DefaultViewManager(cols, views, this);

		// The table is created from the view manager, so vm must be built first.
		table = new EclipseTable(vm, true, true, true);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.setEnterToTabMap();
		table.setHelpID("batchTable");
		EMenuItem items[] = new EMenuItem[6];
		items[0] = new EMenuItem("View Order");
		items[0].setParentPane(this);
		items[0].addActionListener(this);
		items[1] = new EMenuItem("Edit Order");
		items[1].setParentPane(this);
		items[1].addActionListener(this);
		items[2] = new EMenuItem("Edit Cash Receipt");
		items[2].setParentPane(this);
		items[2].addActionListener(this);
		items[3] = new EMenuItem("Set Check #");
		items[3].setParentPane(this);
		items[3].addActionListener(this);
		items[4] = new EMenuItem("Edit Order Note");
		items[4].setParentPane(this);
		items[4].addActionListener(this);
		items[5] = new EMenuItem("Edit Cash Receipt Note");
		items[5].setParentPane(this);
		items[5].addActionListener(this);

		// View Order, Edit Order and Edit Cash Receipt are registered as ID-only components along
		// with the table.
		addIDOnlyComponent(items[0]);
		addIDOnlyComponent(items[1]);
		addIDOnlyComponent(items[2]);
		table.setPopupMenuItems(items, new boolean[] { false, false, false,
				true, false, false });
		table.setEditabilityVerifier(this);
		table.addMouseListener(this);
		table.setGraphEnabled(false);

		addIDOnlyComponent(table);
		return table.getScrollContainer();
	}

	/**
	 * col is a view index: the value is read at view coordinates while the editor receives the
	 * model column. The editor found at that cell must be a NoteCellEditor.
	 */
	private void menuEditNote(int col) {
		int row = table.getSelectedRow();
		int actualCol = table.convertColumnIndexToModel(col);
		Object value = table.getValueAt(row, col);
		((NoteCellEditor) table.getCellEditor(row, col)).runEdit(row,
				actualCol, value);
	}

	/**
	 * The order Note column maps to ORD_NOTE; every other column is treated as the C/R note.
	 */
	private boolean editNote(int row, int col) {
		String type = CR_NOTE;
		if (col == ORD_NOTE_COL)
			type = ORD_NOTE;
		return editNote(type, row);
	}

	/**
	 * Blank and "U" rows have no notes, so they return false, which clears the cell flag.
	 */
	private boolean editNote(String type, int row) {
		boolean result = false;
		String oid = table.getIDValueAt(row, INV_NO_COL);
		if (!oid.equals("") && !oid.startsWith("U")) {
			if (type.equals(CR_NOTE)) {
				result = editCRNote(row);
			} else {
				result = editOrderNote(oid);
			}
		}
		return result;
	}

	/**
	 * Loads the note with CR.GET.INVOICE.NOTE: argument 0 is the A/R ID and 3 the screen's
	 * view-only flag, and the note comes back in 1 with the subroutine's own view-only flag in 2.
	 * When editable, the note is saved through CR.UPD.INVOICE.NOTE, and the result tells whether a
	 * note now exists.
	 */
	private boolean editOrderNote(String arId) {
		boolean result = false;
		TextAreaDialog note_dialog = new TextAreaDialog("note_dialog", 10, 40);
		boolean note_view_only = true;
		String note = "";
		String ret_val = "";
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"CR.GET.INVOICE.NOTE", 4, sid.getSessionID());
			subr.setParentPane(this);

			subr.setArg(0, arId);

			// The screen's view-only state is sent as "1" or "0".
			if (isViewOnly()) {
				subr.setArg(3, "1");
			} else {
				subr.setArg(3, "0");
			}

			subr.call();

			note = subr.getArg(1);
			note_view_only = Tools.uniBoolean(subr.getArg(2));
		} catch (SessionException e) {
			LOGGER.error("Unable to load invoice notes", e,
					"CR.GET.INVOICE.NOTE");
		}

		// The dialog is also read-only on a view-only screen or for a loaded batch, whatever the
		// subroutine returned; if loading failed it stays read-only with an empty note.
		if (!note_view_only) {
			note_view_only = isViewOnly() || loadedData;
		}
		note_dialog.setTitle("Notes for " + arId);
		note_dialog.setID(note);
		note_dialog.setViewOnly(note_view_only);
		ret_val = EclipseWindowController.showDialog(this, note_dialog, true);

		if (!note_view_only) {
			try {
				String new_note;
				// A cancelled dialog saves the original note back unchanged.
				if (!ret_val.equals("Cancel"))
					new_note = note_dialog.getID();
				else
					new_note = note;

				result = !(new_note.equals(""));

				EclipseSubroutine subr = new EclipseSubroutine(
						"CR.UPD.INVOICE.NOTE", 3, sid.getSessionID());
				subr.setParentPane(this);
				subr.setArg(0, arId);
				subr.setArg(1, new_note);
				subr.call();

				String err = subr.getArg(2);
				if (!err.equals(""))
					EclipseOptionPane.showErrorMessage("note_err", this, err,
							"Error");

			} catch (SessionException e) {
				String msg = "Unable to update invoice notes";

				String addlInfo = ErrorLogDialog.showDialog(this, msg,
						CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		} else // for case where view_only
			result = !(note.equals(""));
		return result;
	}

	/**
	 * C/R notes live only in the row's CR_NOTE data until postItems sends them as argument 13. The
	 * title uses the row's check number when there is one, cancelling keeps the old note, and the
	 * result tells whether a note exists.
	 */
	private boolean editCRNote(int row) {
		String note = table.getAdditionalData(CR_NOTE, row).toString();
		boolean result = !(note.equals(""));
		boolean noteViewOnly = isViewOnly() || loadedData;

		String chk = table.getIDValueAt(row, CHECK_NO_COL);
		String noteTitle = "Notes for Check # " + chk;

		if (chk.equals("")) {
			noteTitle = "Notes for Cash Receipt";
		}

		TextAreaDialog noteDialog = new TextAreaDialog("note_dialog", 10, 40);
		noteDialog.setTitle(noteTitle);
		noteDialog.setID(note);
		noteDialog.setViewOnly(noteViewOnly);

		String ret_val = EclipseWindowController.showDialog(this, noteDialog,
				true);

		if (!ret_val.equals("Cancel")) {
			table.setAdditionalData(CR_NOTE, noteDialog.getID(), row);
			result = !(noteDialog.getID().equals(""));
		}
		return result;
	}

	/**
	 * The label is opaque only while it shows text, so an empty status leaves no colored strip.
	 */
	protected void setStatus(String status) {
		if (status == null)
			status = "";

		status_label.setOpaque(!status.equals(""));
		status_label.setText(status);
	}

	/**
	 * Lays out three label columns of two stacked rows each, at grid x 0, 2 and 4, with the search
	 * button and the bordered amounts panel at x 7. The date defaults to today, and only the date,
	 * branch, bank and deposit report changes to this pane.
	 */
	protected JPanel createInputPanel() {
		date_input = new DateInput("Date");
		date_input.setDate(Calendar.getInstance().getTime());
		date_input.addInputChangeListener(this);
		date_input.setPreferredWidth(10);

		batch_input = new InputField("Batch", null, 12, true);
		batch_input.setPreferredWidth(10);

		check_input = new InputField("Check Number", null, -1, true);
		check_input.setPreferredWidth(10);

		batch_id_input = new InputField("Batch ID", null, -1, true);
		batch_id_input.setPreferredWidth(10);
		batch_id_input.setEditable(false);

		branch_input = new BranchInputField("Branch", 25, false, false);
		branch_input.setPreferredWidth(10);
		branch_input.addInputChangeListener(this);

		bank_validation = new BankBranchValidation();
		bank_input = new InputField("Bank", bank_validation, -1, false);
		bank_input.addInputChangeListener(this);
		bank_input.setPreferredWidth(10);

		// The field itself accepts negatives, but inputValueChanged rejects any deposit of zero or
		// less.
		deposit_input = new NumberInput("DepositAmount", 2, 2, true);
		deposit_input.addInputChangeListener(this);
		deposit_input.setNegativesAllowed(true);
		deposit_input.setPreferredWidth(10);

		// Applied and difference are read-only and allow negatives, because over-applying makes
		// the difference negative.
		applied_input = new NumberInput("AppliedAmount", 2, 2, true);
		applied_input.setEditable(false);
		applied_input.setNegativesAllowed(true);

		difference_input = new NumberInput("DifferenceAmount", 2, 2, true);
		difference_input.setEditable(false);
		difference_input.setNegativesAllowed(true);

		advanced_search = new EButton("search", "Advanced Search", ImageLoader
				.getImageIcon("search.png"));
		advanced_search.addActionListener(this);

		// Piece together all the components.
		JPanel headerPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(2, 2, 2, 2);
		gc.weightx = 1.0d;

		// 1st column
		// This will create the 2 rows stacked on top of each other.
		InputPanel pyDtPnl = new InputPanel();
		pyDtPnl.add("Payment Date", date_input);
		InputPanel brnchPnl = new InputPanel();
		brnchPnl.add("Branch", branch_input);

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		headerPanel.add(pyDtPnl, gc);
		gc.gridy = 1;
		headerPanel.add(brnchPnl, gc);

		// 2nd column
		// This will create the 2 rows stacked on top of each other.
		InputPanel batchNamePnl = new InputPanel();
		batchNamePnl.add("Batch Name", batch_input);
		InputPanel bankPnl = new InputPanel();
		bankPnl.add("Bank", bank_input);

		gc.gridx = 2;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		headerPanel.add(batchNamePnl, gc);
		gc.gridy = 1;
		headerPanel.add(bankPnl, gc);

		// set the tab order.
		setComponentAfter(batch_input, branch_input);
		setComponentAfter(check_input, deposit_input);
		setComponentAfter(deposit_input, table);

		// 3rd column
		// This will create the 2 rows stacked on top of each other.
		InputPanel batchIdPnl = new InputPanel();
		batchIdPnl.add("Batch ID", batch_id_input);

		InputPanel chkPnl = new InputPanel();
		chkPnl.add("Check #", check_input);

		gc.gridx = 4;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		headerPanel.add(batchIdPnl, gc);
		gc.gridy = 1;
		headerPanel.add(chkPnl, gc);

		// 4th column
		// the search button on top
		gc.gridx = 7;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		headerPanel.add(advanced_search, gc);

		// the bordered amounts panel below the search button
		gc.gridx = 7;
		gc.gridy = 1;
		gc.gridheight = 3;
		gc.gridwidth = 1;
		InputPanel rp = new InputPanel();
		rp.add("Deposit Amount", deposit_input);
		rp.add("Applied Amount", applied_input);
		rp.add(new JSeparator(SwingConstants.HORIZONTAL));
		rp.add("Difference", difference_input);
		rp.setBorder(BorderFactory.createTitledBorder(""));
		headerPanel.add(rp, gc);

		return headerPanel;
	}

	/**
	 * Called before the frame is opened. Returns false, after showing an
	 * authorization error, if the user may not open this screen; users with a
	 * low authorization level get the screen in view only mode.
	 */
	public boolean shouldShowPane(ContentPane parent) {
		boolean showPane = true;

		boolean cr_allowed = Authorization.checkKey("CR.ALLOWED");

		if (cr_allowed) {
			// A level below 2, such as 1, sets passer_vo, which initContent applies through
			// setViewOnly and shows as "View Only".
			int level = Authorization.getLevel("CR.ALLOWED");
			if (level < 2)
				passer_vo = true;
		} else {
			EclipseOptionPane.showAuthorizationError(parent);
			showPane = false;
		}

		return showPane;
	}

	/**
	 * A double click always opens the selected item read-only.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			openOrder(true);
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Used by the Customer PO # column. When help is asked for on an empty entry, the user picks
	 * from the history dialog; an empty pick fails with 1. Otherwise the picked value is read as a
	 * ledger, and its transaction ID replaces the entry before normal validation.
	 */
	private class POValidation extends Validation {
		public POValidation(String validation, String conversion) {
			super(validation, conversion);
		}

		public int validate(InputField field, Object word, boolean help,
				String validation_mode) {
			if (help && word.toString().equals("")) {
				ViewUserHistory history = new ViewUserHistory(1);
				word = EclipseWindowController.showDialog(field
						.getContentPane(), history, true);

				if (word.equals("")) {
					fireInvalidData(field);
					return 1;
				}

				EDynArray errorMsgs = null;
				Ledger ledger = Ledger.readLedger(field.getContentPane(), word
						.toString(), true, errorMsgs);

				// If no ledger is found, the picked value itself goes on to normal validation.
				if (ledger != null) {
					word = ledger.getField(Ledger.TRANSACTION_ID);
				}
			}
			return super.validate(field, word, help, validation_mode);
		}
	}

	/**
	 * Row events of type 1 on a keyed batch recompute the totals from all rows and mark the screen
	 * changed.
	 */
	public void tableRowChanged(TableRowEvent e) {
		if (e.getType() == 1 && !loadedData) {
			updateDollarAmounts();
			changed = true;
		}
	}

	/**
	 * Rows whose column 0 ID starts with "C" (miscellaneous receipts) cannot be edited in the
	 * table; they change through Edit Order, which calls openMiscCashReceipt.
	 */
	public boolean verifyEditability(int row, int col) {
		String id = table.getIDValueAt(row, 0);
		if (!id.equals("") && id.charAt(0) == 'C')
			return false;
		return true;
	}

	// variables
	private boolean loadedData = false;
	/**
	 * Set only through the constructor; "" means nothing is loaded at startup.
	 */
	private String batchId = "";
	/**
	 * First cash receipt of a loaded batch; stays null for a keyed batch.
	 */
	private String mainCashReceipt;
	/**
	 * Set by any header or cell edit and cleared by resetScreen or by a successful save on exit;
	 * it triggers the save prompts.
	 */
	private boolean changed = false;
	/**
	 * Session passed to the invoice note subroutines and released when the frame closes.
	 */
	private SessionId sid = new SessionId();

	// menu items
	private EMenuItem saveMI, checkMI, miAdjMI;

	// components
	protected EclipseTable table;
	private JLabel status_label;
	protected DateInput date_input;
	protected InputField batch_input;
	protected InputField check_input;
	protected InputField batch_id_input;
	protected BranchInputField branch_input;
	protected InputField bank_input;
	protected NumberInput deposit_input, applied_input, difference_input;
	protected BankBranchValidation bank_validation;
	protected Validation invoice_validation;
	protected DefaultViewManager vm;
	protected EMenu[] menus;

	/**
	 * Base ID of this batch's miscellaneous receipt, without the ".001" suffix; null or "" until
	 * hasUnappliedBalance creates one.
	 */
	protected String misc_cid;

	/**
	 * True when the user's authorization level only allows viewing.
	 */
	private boolean passer_vo;

	/**
	 * First character of the branch's CONTROL.BR rule, with "N" for none; read by postItems.
	 */
	private String apply_home_br_control;
	private EButton advanced_search;

	// static variables
	private static final int INV_NO_COL = 0;

	/**
	 * These model column indexes also fix the order of the line data fields in getLineInfo: field
	 * n goes to column n-1.
	 */
	private static final int CUS_COL = 1;

	private static final int CHECK_NO_COL = 2;

	private static final int OPEN_AMT_COL = 3;

	private static final int DISC_AMT_COL = 4;

	private static final int APP_AMT_COL = 5;

	private static final int STATUS_COL = 6;

	private static final int CUS_PO_COL = 7;

	private static final int BALANCE_COL = 8;

	/**
	 * Index 9, between BALANCE_COL and FREIGHT_COL, is the Subtotal column built in createTable.
	 */
	private static final int FREIGHT_COL = 10;

	private static final int HANDLING_COL = 11;

	private static final int TAX_COL = 12;

	private static final int DISC_AVAIL_COL = 13;

	private static final int DISC_DATE_COL = 14;
	
	private static final int ORD_NOTE_COL = 15;

	private static final int CR_NOTE_COL = 16;

	/**
	 * Note type for the order note column, chosen by editNote.
	 */
	private static final String ORD_NOTE = "ORD_NOTE";

	/**
	 * Used both as the C/R note type and as the additional-data key that stores each row's C/R
	 * note.
	 */
	private static final String CR_NOTE = "CR_NOTE";
	
	private static final String CLASS_NAME = BatchCashReceipts.class
	.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
