/*
 * Edits miscellaneous cash receipts: a header (batch, branch, bank, payment date, amount, comment)
 * plus a table of credit lines, all mirrored into one in-memory Ledger record. frameOpened picks
 * the starting path: preset values and rows, an initial dialog followed by a pick of an existing
 * receipt or NEW, or loading a given id. Header and cell edits arrive through the two
 * inputValueChanged handlers and are written into the ledger's BR_GLID, STANDARD_POSTING_ID and
 * GL_AMT fields at value row + 2, while balance tracks the unapplied remainder shown in Apply.
 * Amounts are kept as longs scaled by 100 in base currency and shown divided by xrate and 100.
 * Saving runs closeOK, verifyData and doUpdate, which sends the record to JAVA.CR.MISC.UPD, and
 * then resetScreen reopens the initial dialog.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.ThreadManager;
import com.obnedor.Tools;
import com.obnedor.files.Control;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.CurrencyExchange;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Implements both listener types so the header inputs and the table cells report their edits to
 * this pane, which keeps the ledger record in step with them.
 */
public class MiscellaneousCashReceipts extends ContentPane implements
		InputChangeListener, TableInputChangeListener {

	/**
	 * Leaves init_cid empty and new_item false, so frameOpened shows the initial dialog.
	 */
	public MiscellaneousCashReceipts() {
	}

	/**
	 * A non-empty init_cid makes frameOpened load that receipt directly; an empty one falls
	 * through to the initial dialog because new_item is false.
	 */
	public MiscellaneousCashReceipts(String init_cid, boolean view_only) {
		this(init_cid, view_only, false, "", "");
	}

	/**
	 * Stores values that frameOpened reads later; batch and amt seed the Batch and Amount fields
	 * through setInitialValues.
	 */
	public MiscellaneousCashReceipts(String init_cid, boolean view_only,
			boolean new_item, String batch, String amt) {
		this.init_cid = init_cid;
		this.view_only = view_only;
		this.new_item = new_item;
		this.init_batch = batch;
		this.init_amt = amt;
	}

	/**
	 * Presets a complete new receipt for frameOpened's new_item path or for
	 * createCashReceiptSilently; the empty init_cid makes createNewLedger generate a fresh id.
	 */
	public MiscellaneousCashReceipts(String batch, String cbr, String bankID,
			String comment, String payDate, String amt, EDynArray tableData) {
		init_cid = "";
		view_only = false;
		new_item = true;

		this.init_batch = batch;
		this.init_amt = amt;
		this.init_payDate = payDate;
		this.init_cbr = cbr;
		this.init_bank = bankID;
		this.init_comment = comment;
		this.init_tableData = tableData;
	}

	/**
	 * The table is built first because createStatusBar reads table.getLineInfoComponent();
	 * createTop creates the header inputs that frameOpened fills afterwards.
	 */
	@Override
	public void initContent() {
		// Create Table
		createTable();

		// UI Setup
		setLayout(new BorderLayout());
		add(createTop(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		// Misc
		setTitle("Miscellaneous Cash Receipts");
		setImageIndexingAllowed(true);

		// Setup Decimal Formatting
		numberConverter = new DecimalFormat("#,#00.00#");
		numberConverter.setMinimumIntegerDigits(1);
		numberConverter.setMaximumFractionDigits(18);
		numberConverter.setGroupingSize(0);
		numberConverter.setDecimalSeparatorAlwaysShown(true);

	}

	/**
	 * Runs once the window is shown; balance is reset here and rebuilt by displayData on every
	 * path that loads or creates a ledger.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Setup Balance
		balance = 0;

		if (init_cid.equals("")) {
			if (new_item) {
				String cbr = init_cbr;
				String bank_id = init_bank;
				String batch_id = init_batch;
				String post_date = init_payDate;
				setInitialValues(cbr, bank_id, batch_id, post_date);

				// Create Ledger
				createNewLedger(batch.getID(), branch.getDisplayString(),
						bank.getID(), payment_date.getID());

				// Set Comment
				ledger.setField(Ledger.LEDGER_NOTATIONS, init_comment);

				// Set Table Data
				table.setData(init_tableData);
				// Replays every cell through refreshColumnValue so the preset rows reach the
				// ledger fields exactly as typed edits would, including branch, G/L, subledger and
				// vendor values.
				int rows = table.getRowCount();
				for (int row = 0; row < rows; row++) {
					int cols = table.getColumnCount();
					for (int col = 0; col < cols; col++) {
						String newID = table.getIDValueAt(row, col);
						String newDisplayString = table.getDisplayValueAt(row,
								col);
						refreshColumnValue(row, col, newID, newDisplayString);
					}
				}

				// Recomputes balance from scratch from column 3 and the receipt amount, replacing
				// the partial sums built by the replay above.
				displayData(true);
			} else {
				showInitialDialog();
			}
		} else {
			loadExistingLedger(init_cid);

			// Set Initial Values
			String gl_id = ledger.getEField(Ledger.BR_GLID).toString(1, 1, 1);
			String cbr = Tools.field(gl_id, "~", 1);
			String bank_id = Tools.field(gl_id, "~", 2);
			String batch_id = ledger.getField(Ledger.BATCH);
			String post_date = ledger.getField(Ledger.GL_DATE);
			setInitialValues(cbr, bank_id, batch_id, post_date);
		}

		// Applied last so the fields filled above end up locked as well when the receipt is
		// view-only.
		setViewOnly(view_only);
	}

	// Creates cash receipt based on init variables.
	public String createCashReceiptSilently() throws Exception {
		// Call initial content
		initContent();

		// Setup Balance
		balance = 0;

		// Init Values
		String cbr = init_cbr;
		String bank_id = init_bank;
		String batch_id = init_batch;
		String post_date = init_payDate;
		// Set Initial Values
		setInitialValues(cbr, bank_id, batch_id, post_date);

		// Create Ledger
		createNewLedger(batch.getID(), branch.getDisplayString(), bank.getID(),
				payment_date.getID());

		// Set Comment
		ledger.setField(Ledger.LEDGER_NOTATIONS, init_comment);

		// Set Table Data
		table.setData(init_tableData);
		int rows = table.getRowCount();
		for (int row = 0; row < rows; row++) {
			int cols = table.getColumnCount();
			for (int col = 0; col < cols; col++) {
				String newID = table.getIDValueAt(row, col);
				String newDisplayString = table.getDisplayValueAt(row, col);
				refreshColumnValue(row, col, newID, newDisplayString);
			}
		}

		displayData(true);
		setViewOnly(false);

		// Update System to Create Cash Receipt
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.CR.MISC.UPD", 7);
		sub.setArg(0, ledger.getID());
		sub.setArg(1, new_item);
		sub.setArg(2, false);
		sub.setArg(3, ledger.getValue());
		sub.call();

		// Set Success Return Value
		setReturnValue("saved");
		return ledger.getID();
	}

	/**
	 * Fills the header inputs; each field it sets fires inputValueChanged, which writes into the
	 * ledger when one exists.
	 */
	private void setInitialValues(String cbr, String bank_id, String batch_id,
			String post_date) {
		// Get the amount, set it on the screen
		if (init_amt != null && !init_amt.equals("")) {
			amount.setValue(init_amt);
		}

		// Init Values - set defaults if needed
		branch.setValue(cbr);

		// Default Today
		if (post_date.equals("")) {
			// An empty post date defaults the payment date to today.
			payment_date.setDate(Calendar.getInstance().getTime());
		} else {
			payment_date.setID(post_date);
		}

		try {
			// Shows the bank with a description from Tools.oconv; if that conversion throws, the
			// bank is set by id alone.
			bank.setValue(bank_id, Tools.oconv(bank_id, "TGENLED;X;4;4"));
		} catch (Exception ex) {
			bank.setValue(bank_id);
		}

		// Use the given batch when none was preset
		if (init_batch.equals("")) {
			init_batch = batch_id;
		}
		batch.setValue(init_batch);

		// Set Focus
		if (cbr.equals("")) {
			// Focus goes to Branch only when no branch was supplied, since everything else depends
			// on it.
			branch.requestFocus();
		}
	}

	/**
	 * InitialDialog starts with CANCEL as its return value, so closing it any way other than a
	 * checked OK closes this window too.
	 */
	protected void showInitialDialog() {
		InitialDialog init = new InitialDialog();
		String s = EclipseWindowController.showDialog(this, init, true);
		if (s.equals(init.CANCEL)) {
			closeWindow();
			return;
		} else {
			branch.setValue(init.getBranch());
			bank.setValue(init.getBank());
			batch.setValue(init.getBatch());
			payment_date.setValue(init.getDate());
			// Scopes bank validation to the chosen branch so later bank edits are checked against
			// it.
			bank_validation.setBranch(init.getBranch().toString(1));

			String selected_id = getSelectedID();
			// An empty id means the selection menu was dismissed, so the initial dialog is shown
			// again, recursively, until the user cancels it or picks an entry.
			if (selected_id.length() == 0) { // if user hit 'Cancel'
				showInitialDialog();
			} else if (selected_id.equalsIgnoreCase("NEW")) {
				createNewLedger(batch.getID(), branch.getDisplayString(),
						bank.getID(), payment_date.getID());
			} else {
				loadExistingLedger(selected_id);
			}
		}
	}

	/**
	 * Asks CR.MISC.SEL.IDS for receipts matching branch, bank and date (arguments 3 and 4 return
	 * ids and descriptions); if the call fails the lists stay empty and "NEW" is returned without
	 * a menu.
	 */
	protected String getSelectedID() {
		EDynArray ids = new EDynArray();
		EDynArray descs = new EDynArray();

		EclipseSubroutine sub = new EclipseSubroutine("CR.MISC.SEL.IDS", 5);
		sub.setArg(0, branch.getID());
		sub.setArg(1, bank.getID());
		sub.setArg(2, payment_date.getID());

		try {
			sub.call();
			ids.setValue(sub.getArg(3));
			descs.setValue(sub.getArg(4));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String id = "NEW";
		if (!ids.toString().equals("")) {
			// Puts NEW in front of both lists with the same delimiter, so two existing receipts
			// produce a three-entry menu with NEW first.
			ids.setValue(id + "\u00fd" + ids.toString());
			descs.setValue(id + "\u00fd" + descs.toString());

			MenuTableDialog dialog = new MenuTableDialog(this, descs, ids);
			dialog.setTitle("Select Cash Receipts");
			dialog.showDialog();
			String selected_id = dialog.getSelectedID();

			// A menu closed without a pick yields null, turned into "" so showInitialDialog
			// reopens the dialog.
			if (selected_id == null) {
				selected_id = "";
			}

			id = selected_id;
		}

		return id;
	}

	/**
	 * Loads a receipt through JAVA.CR.MISC.OLD.LED: argument 2 returns table rows, 3 the ledger
	 * record, 4 the exchange rate, 5 the image flag, 6 a view-only flag, 7 error details and 8
	 * per-line extra data.
	 */
	protected void loadExistingLedger(String selected_id) {
		setActiveID("ORDER_ID", selected_id);
		new_item = false;
		String post_date = payment_date.getID();

		try {
			EclipseSubroutine sub = new EclipseSubroutine(
					"JAVA.CR.MISC.OLD.LED", 9);
			sub.setArg(0, selected_id);
			sub.setArg(1, post_date);
			sub.setArg(6, view_only);
			sub.call();

			EDynArray tbl_data = new EDynArray(sub.getArg(2));
			EDynArray addl_data = new EDynArray(sub.getArg(8));
			table.setData(tbl_data);

			// Set SubGL Allowed Flag
			for (int i = 1; i <= addl_data.dcount(); i++) {
				EDynArray subGlAllowed = addl_data.get(i, 1);
				String gl_id = tbl_data.toString(i, 2, 1);
				SubGLValidation.cacheSubledgerAllowedFlag(gl_id, subGlAllowed);
			}

			// Set Line Data
			EDynArray led_rec = new EDynArray(sub.getArg(3));
			// A separate EDynArray parsed from the same argument; doUpdate sends it as argument 4
			// next to the edited record.
			oled_rec = new EDynArray(sub.getArg(3));
			// Value 6 of each row (the Rebate Vendor column) is stored in vendors at position i,
			// aligned with table rows counted from 1.
			for (int i = 1; i <= tbl_data.dcount(); i++) {
				vendors.insert(1, i, tbl_data.get(i, 6, 1));
			}

			xrate = Tools.uniDouble(sub.getArg(4));
			// A zero or missing rate is treated as 1 so the divisions by xrate in displayData stay
			// finite.
			if (xrate == 0.0) {
				xrate = 1.0;
			}

			// The receipt becomes view-only if the caller asked for it or the subroutine returned
			// "1".
			view_only = view_only || sub.getArg(6).equals("1");
			setViewOnly(view_only);

			boolean img_flag = Tools.uniBoolean(sub.getArg(5));

			// Error Information
			EDynArray err_data = new EDynArray(sub.getArg(7));
			// The first value is the error code; the values of the second are joined with
			// newlines, so lines "A" and "B" give "A\nB". Only codes 0 and 1 show a warning, and a
			// non-numeric code throws into the catch below.
			if (!err_data.get(1).toString().trim().equals("")) {
				int error = Integer.parseInt(err_data.get(1).toString());

				// Format Error Message
				String errorMessage = "";
				int errorLines = Tools.dcount(err_data.get(2), '\u00fd');
				for (int i = 1; i <= errorLines; i++) {
					if (i < 2) {
						errorMessage = err_data.get(2, i).toString();
					} else {
						errorMessage = errorMessage + "\n"
								+ err_data.get(2, i).toString();
					}
				}

				// Handle Error Types
				switch (error) {
				case POST_DATE_IN_CLOSED_PERIOD:
					EclipseOptionPane.showErrorMessage("post_date_err", this,
							errorMessage, "Warning");
					break;
				case CR_LED_LOCKED:
					EclipseOptionPane.showErrorMessage("cr_locked_err", this,
							errorMessage, "Warning");
					break;

				}
			}

			setHasImages(img_flag);

			// The ledger is built only after the view-only state is settled, then displayData
			// recalculates balance and display values from it.
			ledger = new Ledger(selected_id, led_rec, false, view_only);
			displayData(true);
		} catch (Exception ex) {
			// Any failure above, including a bad error code, is reported in the error-log dialog
			// and logged; the screen keeps whatever was set before the failure.
			String msg = "Error encountered while calling JAVA.CR.MISC.OLD.LED.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,
					ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}

	/**
	 * Rebuilds balance as receipt amount minus the sum of line amounts, and refreshes display
	 * strings; recalcBase also rewrites each line's column 3 display from its base-currency id.
	 */
	private void displayData(boolean recalcBase) {

		balance = 0;
		DecimalFormat numberConverter = new DecimalFormat("#,#00.00#");
		numberConverter.setMinimumIntegerDigits(1);
		numberConverter.setMaximumFractionDigits(18);
		numberConverter.setGroupingSize(0);
		numberConverter.setDecimalSeparatorAlwaysShown(true);

		// Recalculate Table Data Display to Base Currency
		if (recalcBase) {
			int rows = table.getRowCount();
			for (int row = 0; row < rows; row++) {
				long lineAmount = 0;

				// Column 3 ids are base amounts scaled by 100; with id 10000 and xrate 2 the
				// balance drops by 10000 and the cell shows "50.00". An unparsable id is logged
				// and counted as 0.
				String baseLineAmount = table.getIDValueAt(row, 3).toString();
				if (!baseLineAmount.equals("")) {
					// Get Line Amount
					try {
						lineAmount = Long.parseLong(baseLineAmount);
					} catch (NumberFormatException ex) {
						LOGGER.error("Unable to convert table amount", ex);
					}

					// Update Balance
					balance = balance - lineAmount;

					// Update Table Display
					lineAmount = Math.round(lineAmount / xrate);
					String displayValue = numberConverter.format(lineAmount
							/ Math.pow(10, 2));
					table.setDisplayValueAt(displayValue, row, 3, false);
				}

			}
		}

		// Update Balance and Payment Amount
		long receiptAmt = 0;
		receiptAmt = ledger.getEField(Ledger.GL_AMT).get(1, 1, 1).toLong();
		if (receiptAmt == 0 && !view_only) {
			receiptAmt = Tools.uniLong(amount.getID());
			EDynArray led26 = ledger.getEField(Ledger.GL_AMT);
			led26.set(1, 1, 1, receiptAmt);
			ledger.setField(Ledger.GL_AMT, led26);
		}

		// New Balance
		balance = balance + receiptAmt;

		// Get Balance Display String
		String displayValue = numberConverter.format(Math.round(balance
				/ xrate)
				/ Math.pow(10, 2));
		apply.setValue("" + balance);
		apply.setDisplayString(displayValue);
		amount.setValue("" + receiptAmt);
		amount.setDisplayString(numberConverter.format(Math.round(receiptAmt
				/ xrate)
				/ Math.pow(10, 2)));

		cid_label.setText(ledger.getID());
		String xtype = ledger.getEField(Ledger.CURRENCY_ID).get(1, 1, 1)
				.toString();
		// A record without a currency id shows the base currency; otherwise the label reads "code
		// - rate".
		if (xtype.equals("")) { // default to base currency if unset on existing
								// record
			currency_label.setText(baseCurrency);
		} else {
			currency_label.setText(xtype + " - " + xrate);
		}

		batch.setValue(ledger.getField(Ledger.BATCH));
		comment.setValue(ledger.getField(Ledger.LEDGER_NOTATIONS));
		comment.requestFocus();
	}

	/**
	 * Builds a fresh record: attribute 2 repeats the branch three times, 23 holds the date, 24
	 * "CASH", 25 starts with the branch~bank pair that line values extend from position 2 on, and
	 * 28 the batch.
	 */
	protected void createNewLedger(String batch_id, String branch_id,
			String bank_id, String date) {
		EDynArray led_array = new EDynArray();
		led_array.set(2, branch_id + "\u00fc" + branch_id
				+ "\u00fc" + branch_id);
		led_array.set(8, 1);
		led_array.set(23, date);
		led_array.set(24, "CASH");
		led_array.set(25, 1, 1, branch_id + "~" + bank_id);
		led_array.set(28, batch_id);

		new_item = true;

		String cid = null;

		// A caller-supplied id is reused; otherwise Tools.getNewID makes one, with the length
		// taken from the control value read by Common.getField(67) minus one.
		if (init_cid != null && !init_cid.equals("")) {
			cid = init_cid;
		} else {
			int orderLength = Integer.parseInt(Common.getField(67)) - 1;
			cid = Tools.getNewID("CASH.REC", "C", "R%" + orderLength,
					"LEDGER", true);
		}

		setActiveID("ORDER_ID", cid);
		new_item_label.setText("New Item");

		// New receipts start in base currency, so every xrate division leaves amounts unchanged.
		xrate = 1.0; // no translations at this stage
		ledger = null;

		ledger = new Ledger(cid, led_array, true, false);

		cid_label.setText(ledger.getID());
		comment.requestFocus();
	}

	// EXTERNAL MENUS
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Commands from these menus reach actionPerformed by their labels, "Next Item", "Save",
	 * "Change Log", "Currency Exchange" and "Exit".
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this, true,
				false);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true,
				false);
		menus[0].addItem("Change Log", KeyEvent.VK_G, 0, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Options", 'O', this, this);
		menus[1].addItem("Currency Exchange", KeyEvent.VK_C, 0, this, true,
				false);

		return menus;
	}

	// EVENT HANDLERS
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(comment)) {
			ledger.setField(Ledger.LEDGER_NOTATIONS, e.getNewID());
			changed = true;
		} else if (e.getSource().equals(branch)) {
			// A new branch clears the bank and rescopes bank validation to that branch before the
			// header is rewritten.
			bank.setValue("");
			bank_validation.setBranch(e.getNewID());
			updateHeader();
			changed = true;
		} else if (e.getSource().equals(payment_date)) {
			// A date in a closed G/L period is rolled back by validGLDate and leaves the ledger
			// and changed untouched.
			if (validGLDate(payment_date, e)) {
				updateHeader();
				changed = true;
			}
		} else if (e.getSource().equals(bank) || e.getSource().equals(batch)) {
			updateHeader();
			changed = true;
		} else if (e.getSource().equals(amount)) {
			long amt = Tools.uniLong(e.getNewID());
			refreshApplyAmount(0, Math.round(-amt * xrate));
			changed = true;
		}
	}

	/**
	 * Cell edits are handled by the same routine frameOpened uses to replay preset rows.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;
		int row = e.getRow();
		int col = e.getColumn();
		String newID = e.getNewID();
		String newDisplayString = e.getNewDisplayString();
		refreshColumnValue(row, col, newID, newDisplayString);
	}

	/**
	 * Table row r maps to ledger value r + 2, because value 1 holds the header entry; row 0
	 * therefore writes value 2 of BR_GLID, STANDARD_POSTING_ID and GL_AMT.
	 */
	private void refreshColumnValue(final int row, int col, String newID,
			String newDisplayString) {
		int line = row + 1;
		if (col == 0) {
			EDynArray brs = ledger.getEField(Ledger.BR_GLID);
			String old_br = ledger.getEField(Ledger.BR_GLID).toString(1, 1,
					line + 1);
			// A branch edit keeps the G/L part of the "branch~gl" pair and rescopes G/L validation
			// to the new branch.
			String new_br = newID + "~" + Tools.field(old_br, "~", 2);
			brs.set(1, 1, line + 1, new_br);
			ledger.setField(Ledger.BR_GLID, brs);
			gl_val.setValidationString("S:VERF.GL,ARM~" + newID);
		} else if (col == 1) {
			if (newID.length() != 0) {
				// A new G/L account empties the subledger cell and the standard posting id, since
				// a subledger chosen for the old account no longer applies.
				table.setValueAtAbsolute("", row, col + 1, false); // Clear
																	// subledger
																	// account
				EDynArray std_post = ledger.getEField(Ledger.STANDARD_POSTING_ID);
				std_post.set(1, 1, line + 1, "");
				EDynArray brs = ledger.getEField(Ledger.BR_GLID);
				String old_br = brs.toString(1, 1, line + 1);
				brs.set(1, 1, line + 1, Tools.field(old_br, "~", 1) + "~"
						+ newID);
				ledger.setField(Ledger.BR_GLID, brs);
				ledger.setField(Ledger.STANDARD_POSTING_ID, std_post);

				// check for subledger allowed per account
				SubGLValidation.getSubledgerAllowedFlag(newID);
			}
		} else if (col == 2) {
			// copy branch and account info to multi-subledger IDs
			EDynArray ids = new EDynArray(newID.replace('\u03A0', '\u00fd'));
			EDynArray descs = new EDynArray(newDisplayString.replace('\u03A0',
					'\u00fd'));
			int num_vals = ids.dcount(1);
			EDynArray led25 = ledger.getEField(Ledger.BR_GLID);
			EDynArray led24 = ledger.getEField(Ledger.STANDARD_POSTING_ID);
			EDynArray led26 = ledger.getEField(Ledger.GL_AMT);
			String svled25 = "";
			String br = "";
			String gln = "";
			int r = row;
			for (int i = 1; i <= num_vals; i++) {
				if (i > 1) {
					line = line + 1;
					led25.set(1, 1, line + 1, svled25);
					led24.insert(1, 1, line + 1, "");
					led25.insert(1, 1, line + 1, "");
					led26.insert(1, 1, line + 1, 0);
					table.insertRow(r + 1);
					led25.set(1, 1, line + 1, svled25);
					r = r + 1;
				} else {
					svled25 = led25.toString(1, 1, line + 1);
					br = table.getValueAtAbsolute(row, 0).toString();
					gln = table.getValueAtAbsolute(row, 1).toString();
				}

				String sub_id = ids.toString(1, i);
				led24.set(1, 1, line + 1, '^' + sub_id);
				table.setValueAtAbsolute(br, r, 0, false);
				table.setValueAtAbsolute(gln, r, 1, false);
				table.setValueAtAbsolute(
						(sub_id + "\u00fc" + descs
								.toString(1, i)), r, 2, false);

				// Stored line amounts are negative, so the sign is flipped and divided by xrate
				// for the cell; a stored -5000 at rate 1 shows 5000, and zero amounts are left
				// blank.
				long amt = led26.toLong(1, 1, line + 1) * -1; 
				if (amt != 0) {
					amt = Math.round(amt / xrate);
					table.setValueAtAbsolute("" + amt, r, 3, false);
				}
			}

			ledger.setField(Ledger.BR_GLID, led25);
			ledger.setField(Ledger.STANDARD_POSTING_ID, led24);
			ledger.setField(Ledger.GL_AMT, led26);
		} else if (col == 3) { // If they directly edit amount column, proceed
								// normally
			long amt = Tools.uniLong(newID);
			// The typed amount is converted to base with xrate before refreshApplyAmount records
			// it.
			refreshApplyAmount(line, Math.round(amt * xrate));
		} else if (col == 5) { // Vendor
			// The vendor for table row r is stored at position r + 1, matching the positions
			// filled in loadExistingLedger.
			vendors.insert(1, line, newID);
		}
	}

	/**
	 * Removes the old stored value and the new amount from balance, then stores the amount
	 * negated. A line moving from stored -5000 to amount 7000 cuts balance by 2000 and stores
	 * -7000.
	 */
	private void refreshApplyAmount(int line, long amount) {
		balance = balance
				- (ledger.getEField(Ledger.GL_AMT).toLong(1, 1, line + 1) + amount);
		double val = Math.round(balance / xrate);
		String displayValue = numberConverter.format(val / Math.pow(10, 2));
		apply.setValue("" + balance);
		apply.setDisplayString(displayValue);
		EDynArray led26 = ledger.getEField(Ledger.GL_AMT);
		led26.set(1, 1, line + 1, amount * -1);
		ledger.setField(Ledger.GL_AMT, led26);
	}

	// UI
	protected JPanel createTop() {
		batch = new InputField("Batch", null, 12, true);
		batch.setPreferredWidth(15);
		addViewOnlyComponent(batch);
		batch.addInputChangeListener(this);

		branch = new BranchInputField("Branch", 15, false, false);
		addViewOnlyComponent(branch);
		branch.addInputChangeListener(this);

		bank_validation = new BankBranchValidation();
		bank = new InputField("Bank", bank_validation, -1, false);
		bank.addInputChangeListener(this);
		addViewOnlyComponent(bank);

		payment_date = new DateInput("PaymentDate");
		payment_date.setNullsAllowed(false);
		payment_date.addInputChangeListener(this);
		addViewOnlyComponent(payment_date);

		amount = new NumberInput("Amount", 2, 2, true);
		amount.setNegativesAllowed(true);
		amount.addInputChangeListener(this);
		addViewOnlyComponent(amount);

		apply = new NumberInput("Apply", 2, 2, true);
		apply.setNegativesAllowed(true);
		apply.setEditable(false);

		comment = new InputField("Comment", null, -1, true);
		addViewOnlyComponent(comment);
		comment.addInputChangeListener(this);

		// Layout
		JPanel p = new JPanel(new GridBagLayout());

		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		p.add(new ELabel("batch", "Batch #"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(batch, gc);

		gc.gridx++;
		gc.weightx = 0;
		p.add(new ELabel("branch", "Branch"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(branch, gc);

		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy++;
		p.add(new ELabel("bank", "Bank"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(bank, gc);

		gc.gridx++;
		gc.weightx = 0;
		p.add(new ELabel("payment_date", "Payment Date"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(payment_date, gc);

		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy++;
		p.add(new ELabel("comment", "Comment"), gc);
		gc.gridx++;
		gc.weightx = 1;
		gc.gridwidth = 3;
		p.add(comment, gc);

		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy++;
		gc.gridwidth = 1;
		p.add(new ELabel("amount", "Amount"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(amount, gc);
		gc.gridx++;
		gc.weightx = 0;
		p.add(new ELabel("apply", "Apply"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(apply, gc);

		return p;
	}

	// TABLE
	protected void createTable() {
		// build columns
		EclipseTableColumn[] result = new EclipseTableColumn[6];
		// The G/L validation string is completed with a branch id in refreshColumnValue whenever a
		// row's branch changes.
		gl_val = new Validation("S:VERF.GL,ARM~", "TGENLED;X;3;3");
		sub_gl_val = new SubGLValidation();
		result[0] = TableColumnFactory.createBranchColumn("Br", true, 3, false,
				false, 3);
		result[1] = TableColumnFactory.createInputTableColumn(
				"G/L Account to Credit", gl_val, -1, true, false, true, 15);
		result[1].setIdentifier("G/L");
		/* SubLedger field is enabled only if the G/L account is allowed for subledger usage. */
		result[2] = TableColumnFactory.createInputTableColumn("Sub Ledger",
				sub_gl_val, -1, true, false, true, 10);
		result[2].setIdentifier("SUB LEDGER");
		result[3] = TableColumnFactory.createNumberColumn("Credit Amount", 2,
				2, true, true, false, true, 15, -1, -1, 0, null, true);
		result[4] = new EclipseTableColumn("Note", new NoteCellEditor(),
				new ImageBooleanCellRenderer(ImageLoader.getImageIcon("note.gif")), null, true, 5);
		result[5] = TableColumnFactory.createInputTableColumn("Rebate Vendor",
				new VendorValidation(), -1, true, false, 15);

		// Establish views
		TableView[] views = new TableView[1];
		views[0] = new TableView("Default View", new int[] { 0, 1, 2, 3, 4 });

		// Create View Manager
		viewManager = new DefaultViewManager(result, views, this);

		// Build Table
		EclipseNumberEditor cr = (EclipseNumberEditor) result[3].getCellEditor();
		NumberInput in = (NumberInput) cr.getEditor();

		// Swallow an Enter that follows the previous key press within 100 ms
		in.getEditor().getEditorComponent()
				.addKeyListener(new KeyAdapter() {

					long start_time = System.nanoTime();

					@Override
					public void keyPressed(KeyEvent e) {

						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							long end_time = System.nanoTime();
							double difference = (end_time - start_time) / 1e6;
							if (difference < 100) {
								e.consume();
							}
						}

						start_time = System.nanoTime();
					}
				});

		// The row's amount is read before super removes the row; the matching ledger values at row
		// + 2 and the vendor at row + 1 are deleted to keep positions aligned, and the amount is
		// added back to balance.
		table = new EclipseTable(viewManager, true) {
			@Override
			public void deleteRow(int row) {
				long amt = Tools.uniLong(table.getIDValueAt(row, 3));
				super.deleteRow(row);
				if (ledger != null) {
					int line = row + 1;
					EDynArray led25 = ledger.getEField(Ledger.BR_GLID);
					EDynArray led26 = ledger.getEField(Ledger.GL_AMT);
					EDynArray led24 = ledger.getEField(Ledger.STANDARD_POSTING_ID);
					led25.delete(1, 1, line + 1);
					led26.delete(1, 1, line + 1);
					led24.delete(1, 1, line + 1);
					ledger.setField(Ledger.BR_GLID, led25);
					ledger.setField(Ledger.GL_AMT, led26);
					ledger.setField(Ledger.STANDARD_POSTING_ID, led24);
					changed = true;

					balance = balance + amt; // set the balance back to what it
												// was before
					double val = balance / xrate;
					String displayValue = numberConverter.format(val
							/ Math.pow(10, 2));
					vendors.delete(1, line);
					apply.setValue("" + val);
					apply.setDisplayString(displayValue);
				}
			}

			// Inserts empty ledger values at the new row's position so later rows keep their
			// alignment; skipped when no ledger is loaded, as after resetScreen.
			@Override
			public void insertRow(int pos) {
				super.insertRow(pos);
				if (ledger != null) {
					int line = pos + 1;
					EDynArray led25 = ledger.getEField(Ledger.BR_GLID);
					EDynArray led26 = ledger.getEField(Ledger.GL_AMT);
					EDynArray led24 = ledger.getEField(Ledger.STANDARD_POSTING_ID);
					led25.insert(1, 1, line + 1, "");
					led26.insert(1, 1, line + 1, "");
					led24.insert(1, 1, line + 1, "");
					ledger.setField(Ledger.BR_GLID, led25);
					ledger.setField(Ledger.GL_AMT, led26);
					ledger.setField(Ledger.STANDARD_POSTING_ID, led24);
					changed = true;
				}
			}

		};

		table.addTableInputChangeListener(this);

		// Cells other than Branch stay locked until the row has a branch; the Sub Ledger cell also
		// needs a G/L account whose cached flag is present and not "N".
		table.setEditabilityVerifier(new EditabilityVerifier() {
			/* Row and Column indexes are 0 based. */
			public boolean verifyEditability(final int row, final int col) {
				/* If the Branch Column is blank than all other columns are disabled. */
				if (col != 0 && table.getIDValueAt(row, 0).equals("")) {
					return false;
				}
				/* If the SUBLedger column and it's G/L account does not allow Subledger than disable the cell. */
				if (col == 2) {
					String gl_id = table.getIDValueAt(row, 1);
					if (gl_id.length() == 0) {
						return false;
					}
					String sl_allowed_flag = SubGLValidation.getSubledgerAllowedFlag(gl_id, true);
					if (sl_allowed_flag == null || sl_allowed_flag.equals("N")) {
						return false;
					}
					/* make sure to set parent GL id in validation so it can be verified */
					sub_gl_val.setParentGL(gl_id);
				}
				return true;
			}
		});

		table.setEnterToTabMap(); // Tab and Enter key are for moving focus between
							// cells.
		table.setGraphEnabled(false);
		table.setHelpID("miscTable");
		addViewOnlyComponent(table);
	}

	/**
	 * Reads the BASE.CURRENCY control record once; baseCurrency is reused by displayData and
	 * resetScreen.
	 */
	protected EclipseStatusBar createStatusBar() {

		Control baseCurrencyRecord = new Control(false);
		EDynArray currencyValue = new EDynArray("");
		baseCurrencyRecord.readRecord("BASE.CURRENCY", null, currencyValue,
				false);
		baseCurrency = currencyValue.toString();

		EclipseStatusBar bar = new EclipseStatusBar();

		currency_label = new ELabel("currency");
		currency_label.setText(baseCurrency);
		currency_label.setForeground(Color.red);

		new_item_label = new ELabel("new_lab");
		new_item_label.setForeground(Color.red);

		cid_label = new ELabel("cid");

		bar.add("", cid_label, .2);
		bar.add("", new_item_label, .2);
		bar.add("", getViewOnlyLabel(), .2);
		bar.add("Currency : ", currency_label, .2);
		bar.add("", table.getLineInfoComponent(), .2);

		return bar;
	}

	// CLOSE AND SAVE LOGIC
	private boolean closeOK(boolean from_save, boolean from_exit) {
		boolean closeWindow = false;

		if (ledger == null || view_only) {
			closeWindow = true;
		} else if (!changed && !new_item) {
			if (doUpdate(true, from_exit)) {
				closeWindow = true;
			}
		} else {
			StringBuffer reason = new StringBuffer();
			int ret = EclipseOptionPane.showReasonForChangeDialog(
					"cr_save_reason", this, false, "", reason, EclipseOptionPane.YES_NO_CANCEL_OPTION);
			// From Save the result stays false even after an update, because doUpdate has already
			// reset the screen and nextItem must not do it twice.
			if (from_save) {
				switch (ret) {
				case EclipseOptionPane.NO_OPTION:
					doUpdate(true, from_exit, reason.toString());
					break;
				case EclipseOptionPane.YES_OPTION:
					doUpdate(false, from_exit, reason.toString());
					break;
				default:
				}
			} else {
				switch (ret) {
				case EclipseOptionPane.NO_OPTION:
					if (doUpdate(true, from_exit, reason.toString())) {
						closeWindow = true;
					}
					break;
				case EclipseOptionPane.YES_OPTION:
					if (doUpdate(false, from_exit, reason.toString())) {
						closeWindow = true;
					}
					break;
				default:
					closeWindow = false;
					break;
				}
			}
		}

		return closeWindow;
	}

	/**
	 * Passes from_exit so a successful update clears the ledger and returns true instead of
	 * reopening the initial dialog.
	 */
	public boolean windowCloseAllowed() {
		boolean windowClose = true;
		if (!closeOK(false, true)) {
			windowClose = false;
		}
		return windowClose;
	}

	/**
	 * Requires Apply to be zero and branch, bank and date set; then each row needs a G/L account
	 * and, when the account demands it, a subledger. Rows without a branch are accepted only when
	 * every later row is also blank, so rows A, blank, B fail at the blank row.
	 */
	protected boolean verifyData() {
		if (apply.getLongValue() == 0 && !branch.getID().equals("")
				&& !bank.getID().equals("") && !payment_date.getID().equals("")) {

			int row_ct = table.getRowCount();
			for (int row = 0; row < row_ct; row++) {

				String br = table.getIDValueAt(row, 0);
				if (br.length() == 0) {
					// Check all subsequent rows to see if they too are blank (no
					// branch).
					boolean blank_rows = true;
					for (int j = row; j < row_ct; j++) {
						if (table.getIDValueAt(j, 0).length() > 0) {
							blank_rows = false;
							break;
						}
					}
					if (!blank_rows) { // some rows have data
						int sel_row = row;
						Toolkit.getDefaultToolkit().beep();
						table.selectCellAt(sel_row, 0);
						String err = "A branch must be entered.";
						EclipseOptionPane.showErrorMessage("br_row_err", this,
								err);
						return (false);
					}
				} else {
					String gl_id = table.getIDValueAt(row, 1);
					if (gl_id.length() == 0) {
						int sel_row = row;
						Toolkit.getDefaultToolkit().beep();
						table.selectCellAt(sel_row, 1);
						String err = "A G/L Account must be entered.";
						EclipseOptionPane.showErrorMessage("gl_acct_err", this,
								err);
						return (false);
					} else {
						/* Verify Subledge only if the G/L account requires a subledger. */
						if (table.getIDValueAt(row, 2).length() == 0
								&& SubGLValidation.isSubGLRequired(gl_id)) {
							int sel_row = row;
							Toolkit.getDefaultToolkit().beep();
							table.selectCellAt(sel_row, 2);
							String gl_name = table.getDisplayValueAt(sel_row, 1);
							String err = "A SubLedger Account is required for "
									+ gl_name;
							EclipseOptionPane.showErrorMessage(
									"subledger_acct_err", this, err);
							return (false);
						}
					}
				}
			}
			return (true);
		} // End if.
		// Reports the first missing header field in order, or the unapplied amount when all are
		// present, and moves focus there.
		String err = "";
		if (branch.getID().equals("")) {
			branch.requestFocus();
			err = "Branch is a required field.";
		} else if (bank.getID().equals("")) {
			bank.requestFocus();
			err = "Bank is a required field.";
		} else if (payment_date.getID().equals("")) {
			payment_date.requestFocus();
			err = "Payment Date is a required field.";
		} else {
			amount.requestFocus();
			err = "You must apply the full amount to one or more G/L Acccounts.";
		}
		EclipseOptionPane.showErrorMessage("input_err", this, err);
		return (false);
	}

	/**
	 * Failed verification stops a save but not a canceled update. With from_exit the ledger is
	 * cleared and true returned; otherwise the screen is reset for the next receipt and false
	 * returned, and a failed call also returns false.
	 */
	private boolean doUpdate(boolean canceled, boolean from_exit,
			String chng_reason) {
		if (ledger.getID() == null) {
			return false;
		}

		boolean b = true;
		b = verifyData();
		if (!canceled && !b) {
			return false;
		}

		try {
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.CR.MISC.UPD",7);
			sub.setArg(0, ledger.getID());
			sub.setArg(1, new_item);
			sub.setArg(2, canceled);
			sub.setArg(3, ledger.getValue());
			sub.setArg(4, oled_rec);
			sub.setArg(5, chng_reason);
			sub.setArg(6, vendors);
			sub.call();

			if (!canceled) {
				setReturnValue("saved");
			} else {
				setReturnValue("cancel");
			}

			if (from_exit) {
				ledger = null;
				return true;
			}

			resetScreen();
		} catch (Exception ex) {
			String msg = "Error encountered while calling JAVA.CR.MISC.UPD.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,
					ex);
			LOGGER.error(msg, ex, addlInfo);
		}

		return false;
	}

	/**
	 * Used when no reason for change was asked for.
	 */
	private boolean doUpdate(boolean canceled, boolean from_exit) {
		return doUpdate(canceled, from_exit, "");
	}

	/**
	 * Save and Next Item share nextItem; from_save tells closeOK whether its own reset should be
	 * skipped.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			nextItem(true);
		} else if (cmd.equals("Next Item")) {
			nextItem(false);
		} else if (cmd.equals("Change Log")) {
			EclipseWindowController.showDialog(this, new OEViewComment(ledger),
					true);
		} else if (cmd.equals("Currency Exchange")) {
			showCurrencyExchange();
		}
	}

	/**
	 * After an update the rate is read back from the ledger's EXCHANGE_RATE field with four
	 * decimals; displayData then rewrites display values only, since the table ids stay in base
	 * currency.
	 */
	private void showCurrencyExchange() {
		CurrencyExchange currency_exchange = new CurrencyExchange(this, ledger);
		EclipseWindowController.showDialog(this, currency_exchange, true);

		// Handle Updates
		if (currency_exchange.isUpdated()) {
			// Update Exchange Rate
			Double newRate = new Double(Tools.oconvMR(
					"" + ledger.getEField(Ledger.EXCHANGE_RATE), 4));
			xrate = newRate;

			// Update Data
			displayData(true);
		}
	}

	/**
	 * Resets only when closeOK returns true, i.e. nothing to save, or an update ran on a path that
	 * did not already reset.
	 */
	protected void nextItem(boolean from_save) {
		if (closeOK(from_save, false)) {
			resetScreen();
		}
	}

	/**
	 * Clears header, table, preset values and flags so the next receipt starts from the initial
	 * dialog in base currency.
	 */
	private void resetScreen() {
		clearAllFields();
		table.setData(new EDynArray());
		init_amt = null;
		init_batch = null;
		init_cid = null;
		view_only = false;
		new_item = false;
		cid_label.setText("");
		xrate = 1.0;
		new_item_label.setText("");
		currency_label.setText(baseCurrency);

		changed = false;
		ledger = null;

		balance = 0;

		showInitialDialog();
	}

	/**
	 * Copies the header inputs into the ledger's record: branch into attribute 2, date into 23,
	 * "CASH" and branch~bank at the position where "CASH" is found in 24 and 25, and batch into
	 * 28.
	 */
	private void updateHeader() {
		String batch_id = batch.getID();
		String bank_id = bank.getID();
		String cbr = branch.getDisplayString();
		String post_date = payment_date.getID();
		EDynArray value = ledger.getValue();

		if(value == null){
			value = new EDynArray("");
		}
		value.set(2, cbr + "\u00fc" + cbr + "\u00fc"
				+ cbr);
		value.set(23, post_date);
		int pos = Tools.locate("CASH", value, 24, 1, 0);
		if (pos <= 0) {
			pos = -1;
		}

		value.set(24, 1, pos, "CASH");
		value.set(25, 1, pos, cbr + "~" + bank_id);
		value.set(28, batch_id);
		
		
	}

	/**
	 * GLAuto.checkGLPost decides whether the date may post; on failure the field reverts to its
	 * old id and a one-shot 100 ms Swing timer requests focus later on the event thread.
	 */
	private boolean validGLDate(DateInput field, InputChangeEvent evt) {
		boolean validDate = true;
		if (!GLAuto.checkGLPost(evt.getNewID(), 'C')) {
			EclipseOptionPane.showErrorMessage("close_dt_err",
					field.getContentPane(), "Date is in a closed G/L period.");
			field.setID(evt.getOldID());
			Timer t = new Timer(100, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					field.requestFocus();
				}
			});

			t.setRepeats(false);
			t.start();

			validDate = false;
		}
		return validDate;
	}

	// VARIABLES
	private static final String CLASS_NAME = MiscellaneousCashReceipts.class
			.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private static final String SUBGL_ALLOWED = "SUB.GL.ALLOWED";
	private EclipseTable table;
	private DefaultViewManager viewManager;
	private InputField batch;
	private InputField bank;
	private InputField comment;
	private NumberInput amount;
	private NumberInput apply;
	private DateInput payment_date;
	private BranchInputField branch;
	private SubGLValidation sub_gl_val;
	/**
	 * One vendor id per table row, stored at row + 1.
	 */
	private EDynArray vendors = new EDynArray();

	private ELabel currency_label;
	private ELabel new_item_label;
	private ELabel cid_label;

	private String init_cid = "";
	private String init_batch = "";
	private String init_amt = "";
	private String init_payDate = "";
	private EDynArray init_tableData;
	private String init_cbr = "";
	private String init_bank = "";
	private String init_comment = "";

	private boolean new_item;

	private Ledger ledger;
	/**
	 * Divisor from base to display currency; 1.0 for new receipts and after a reset.
	 */
	private double xrate;
	private boolean changed;

	/**
	 * Receipt amount plus the negative line values, in base currency scaled by 100; zero means
	 * fully applied.
	 */
	private long balance = 0;
	private BankBranchValidation bank_validation;
	private Validation gl_val;

	private String baseCurrency;
	private DecimalFormat numberConverter;

	/**
	 * Session used by the note subroutines in editNote.
	 */
	private SessionId sid = new SessionId();
	/**
	 * The record as loaded, sent beside the edited one on update.
	 */
	private EDynArray oled_rec;

	/**
	 * Matched against the first value of the error data from JAVA.CR.MISC.OLD.LED.
	 */
	private static final int POST_DATE_IN_CLOSED_PERIOD = 0;
	private static final int CR_LED_LOCKED = 1;

	// INITIAL DIALOG CLASS
	protected class InitialDialog extends ContentPane implements
			InputChangeListener {

		private InputField newbatch;
		private InputField newbank;
		private BranchInputField newbranch;
		private DateInput newdate;
		public static final String OK = "OK";
		public static final String CANCEL = "CANCEL";

		private BankBranchValidation new_bank_validation;

		public InitialDialog() {
			setReturnValue(CANCEL);
		}

		/**
		 * A branch change clears the bank and rescopes its validation; a non-empty date is checked
		 * against closed G/L periods with the outer validGLDate.
		 */
		public void inputValueChanged(InputChangeEvent e) {
			Object src = e.getSource();

			if (src.equals(newbranch)) {
				newbank.setValue("");
				new_bank_validation.setBranch(e.getNewID());
			} else if (src.equals(newdate)) {
				if (e.getNewID().length() > 0)
					validGLDate(newdate, e);
			}
		}

		public void initContent() {
			newbatch = new InputField("InitialBatch", null, 12, true);
			new_bank_validation = new BankBranchValidation();
			newbank = new InputField("InitialBank", new_bank_validation, -1,
					false);
			newbranch = new BranchInputField("InitialBranch", 15, false, false);
			newbranch.addInputChangeListener(this);
			// The date defaults to today, so only a cleared date fails the OK check.
			newdate = new DateInput("InitialPaymentDate", new java.util.Date());
			newdate.addInputChangeListener(this);
			newbatch.setPreferredWidth(20);
			InputPanel p = new InputPanel();

			p.add("Batch # ", newbatch);
			p.add("Branch", newbranch);
			p.add("Bank", newbank);
			p.add("Payment Date", newdate);

			JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
			bp.add(new EButton("OK", "OK", 'O', this));
			bp.add(new EButton("Cancel", "Cancel", 'C', this));

			setLayout(new BorderLayout());
			add(p, BorderLayout.NORTH);
			add(bp, BorderLayout.SOUTH);
			setTitle("Miscellaneous Cash Receipts");
		}

		public EDynArray getBank() {
			return newbank.getValue();
		}

		public EDynArray getBatch() {
			return newbatch.getValue();
		}

		public EDynArray getBranch() {
			return newbranch.getValue();
		}

		public EDynArray getDate() {
			return newdate.getValue();
		}

		/**
		 * Checks branch, bank and date in that order, focusing the first missing one and leaving
		 * the dialog open.
		 */
		public void actionPerformed(ActionEvent e) {

			if (e.getActionCommand().equals("OK")) {
				if (newbranch.getID().equals("")) {
					EclipseOptionPane.showErrorMessage("branch_req_err", this,
							"Branch is required.");
					newbranch.requestFocus();
					return;
				} else if (newbank.getID().equals("")) {
					EclipseOptionPane.showErrorMessage("bank_req_err", this,
							"Bank is required.");
					newbank.requestFocus();
					return;
				} else if (newdate.getID().equals("")) {
					EclipseOptionPane.showErrorMessage("missing_date_err", this,
							"Payment Date is required.");
					newdate.requestFocus();
					return;
				}
				setReturnValue(OK);
				closeWindow();
			} else if (e.getActionCommand().equals("Cancel")) {
				closeWindow();
			}
		}
	}

	/**
	 * Edits the Note column through a dialog instead of typing; the text field only shows
	 * "Editing..." while the dialog is open.
	 */
	private class NoteCellEditor extends DefaultCellEditor implements
			Runnable {

		private int row;
		private boolean value;

		public NoteCellEditor() {
			super(new JTextField("Editing..."));
			((JTextField) editorComponent).setEditable(false);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int col) {
			this.row = row;
			// The cell value is read as a flag, and getCellEditorValue returns it as "1" or "0".
			this.value = Tools.uniBoolean(value);
			return editorComponent;
		}

		public Object getCellEditorValue() {
			return value ? "1" : "0";
		}

		/**
		 * Editing starts only on a mouse press or an "Edit Note" action.
		 */
		public boolean isCellEditable(EventObject evt) {
			boolean b = (evt instanceof MouseEvent)
					&& ((MouseEvent) evt).getID() == MouseEvent.MOUSE_PRESSED;
			boolean b2 = (evt instanceof ActionEvent)
					&& ((ActionEvent) evt).getActionCommand().equals(
							"Edit Note");
			return b || b2;
		}

		public boolean shouldSelectCell(EventObject evt) {
			// The dialog runs as a ThreadManager job, and run writes the result back into the
			// cell.
			if (isCellEditable(evt))
				ThreadManager.startJob("NoteEditor", this);
			return true;
		}

		/**
		 * Stops editing first, then sets the cell's id and display to "1" or "0" depending on
		 * whether a note exists.
		 */
		public void run() {
			value = editNote(row);
			fireEditingStopped();
			String hasNote = value ? "1" : "0";
			table.setValueAtAbsolute(hasNote, row, table.getEditingColumn());
			table.setDisplayValueAt(hasNote, row, table.getEditingColumn(),
					false);
		}

	}

	/**
	 * Loads the note through MISC.CR.GET.NOTE keyed by ledger id, payment date, branch display and
	 * G/L id; the subroutine can force read-only, as can the window. When editable, the text is
	 * always written back with MISC.CR.UPD.NOTE, the original text on Cancel. Returns whether a
	 * non-empty note remains.
	 */
	private boolean editNote(int row) {
		boolean result = false;
		TextAreaDialog note_dialog = new TextAreaDialog("note_dialog", 10, 40);

		boolean note_view_only = true;
		String note = "";
		String ret_val = "";

		String br = "", gln = "";
		br = table.getDisplayValueAt(row, 0).toString();
		gln = table.getValueAtAbsolute(row, 1).toString();

		String post_date = payment_date.getID();

		try {
			EclipseSubroutine subr = new EclipseSubroutine("MISC.CR.GET.NOTE", 7,
					sid.getSessionID());
			subr.setParentPane(this);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, post_date);
			subr.setArg(2, br);
			subr.setArg(3, gln);
			if (isViewOnly()) {
				subr.setArg(6, "1");
			} else {
				subr.setArg(6, "0");
			}

			subr.call();
			note = subr.getArg(4);
			note_view_only = Tools.uniBoolean(subr.getArg(5));
		} catch (SessionException e) {
			// If loading fails, note_view_only stays true, so the dialog opens read-only with an
			// empty note.
			LOGGER.error("Unable to load Misc CR notes", e, "MISC.CR.GET.NOTE");
		}

		if (!note_view_only)
			note_view_only = isViewOnly();

		// The title uses the zero-based row, so the first row reads "Notes for 0".
		note_dialog.setTitle("Notes for " + row);
		note_dialog.setID(note);
		note_dialog.setViewOnly(note_view_only);
		ret_val = EclipseWindowController.showDialog(this, note_dialog, true);

		if (!note_view_only) {
			try {
				String new_note;
				if (!ret_val.equals("Cancel")) {
					new_note = note_dialog.getID();
				} else {
					new_note = note;
				}
				// Cancelling with an existing note "x" rewrites "x" and returns true; clearing the
				// text returns false.
				result = !new_note.equals("");
				EclipseSubroutine subr = new EclipseSubroutine("MISC.CR.UPD.NOTE", 6,
						sid.getSessionID());
				subr.setParentPane(this);
				subr.setArg(0, ledger.getID());
				subr.setArg(1, post_date);
				subr.setArg(2, br);
				subr.setArg(3, gln);
				subr.setArg(4, new_note);
				subr.call();

				String err = subr.getArg(5);
				if (!err.equals("")) {
					EclipseOptionPane.showErrorMessage("note_err", this, err,
							"Error");
				}
			} catch (SessionException e) {

				String msg = "Unable to update MISC CR notes";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,
						e);
				LOGGER.error(msg, e, addlInfo);
			}
		} else {
			result = !note.equals("");
		}
		return result;
	}

}
