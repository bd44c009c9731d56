/*
 * A dialog pane that splits one payment total, with its discount and deduction totals, across
 * dated rows of an editable table, and writes the result back into the pay_dates and split_amts
 * arrays given to the constructor. When the frame opens, init loads rows from those arrays, then
 * applyDifferences pushes any gap between the fixed totals and the row sums onto one row. Each
 * amount edit is first undone, then transferAmounts moves the change between the edited row and a
 * row picked by selectLine, so each column still sums to its constructor total. Rows flagged
 * "paid_off" in the table's additional data cannot be edited or deleted. OK runs fileIt, which
 * checks dates and calls rebuildData before closing.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.SelectLineMenu;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class SplitPayments extends com.obnedor.ContentPane
	implements TableInputChangeListener, EditabilityVerifier, DeleteabilityVerifier
{
	private EclipseTable table;
	private com.obnedor.EButton ok_button;
	private com.obnedor.EButton cancel_button;
	private com.obnedor.EButton eq_pay_button;
	private NumberInput payment_number;

	private com.obnedor.EDynArray pay_dates;
	private com.obnedor.EDynArray split_amts;

	private long pay_amt;
	private long disc_amt;
	private long deduct_amt;

	/**
	 * Zero-based table column indexes; the EDynArray row data is built 1-based, so builders add 1
	 * to each of these.
	 */
	private static final int PAY_DATE_COL = 0;
	private static final int PAY_AMT_COL = 1;
	private static final int INV_AMT_COL = 2;
	private static final int DISC_AMT_COL = 3;
	private static final int DEDUCT_AMT_COL = 4;

	private static final String TITLE = "Split Payments";

	/**
	 * pay_dates and split_amts are kept by reference: rebuildData clears and refills these same
	 * objects, which is how the caller receives the edited split.
	 */
	public SplitPayments(long pay_amt, long disc_amt, long deduct_amt, com.obnedor.EDynArray pay_dates, com.obnedor.EDynArray split_amts)
	{
		this.pay_amt = pay_amt;
		this.disc_amt = disc_amt;
		this.deduct_amt = deduct_amt;
		this.pay_dates = pay_dates;
		this.split_amts = split_amts;
	}

	/**
	 * Sums each amount column over all rows and adds any shortfall or excess against the
	 * constructor totals to app_row alone. Example: pay_amt 1000, rows paying 400 and 500, app_row
	 * 0: diff is 100, so row 0 becomes 500. The invoice amount is recomputed only when some column
	 * changed.
	 */
	private void applyDifferences(int app_row)
	{
		long tot_pay = 0;
		long tot_discts = 0;
		long tot_deducts = 0;
		int ct = table.getRowCount();
		for (int line = 0; line < ct; line++)
		{
			tot_pay += com.obnedor.Tools.uniLong(table.getIDValueAt(line, PAY_AMT_COL));
			tot_discts += com.obnedor.Tools.uniLong(table.getIDValueAt(line, DISC_AMT_COL));
			tot_deducts += com.obnedor.Tools.uniLong(table.getIDValueAt(line, DEDUCT_AMT_COL));
		}

		long new_amt = 0;
		long diff = pay_amt - tot_pay;
		boolean diffs_exist = false;
		if (diff != 0)
		{
			new_amt = com.obnedor.Tools.uniLong(table.getIDValueAt(app_row, PAY_AMT_COL)) + diff;
			table.setValueAtAbsolute(String.valueOf(new_amt), app_row, PAY_AMT_COL, false);
			diffs_exist = true;
		}

		diff = disc_amt - tot_discts;
		if (diff != 0)
		{
			new_amt = com.obnedor.Tools.uniLong(table.getIDValueAt(app_row, DISC_AMT_COL)) + diff;
			table.setValueAtAbsolute(String.valueOf(new_amt), app_row, DISC_AMT_COL, false);
			diffs_exist = true;
		}

		diff = deduct_amt - tot_deducts;
		if (diff != 0)
		{
			new_amt = com.obnedor.Tools.uniLong(table.getIDValueAt(app_row, DEDUCT_AMT_COL)) + diff;
			table.setValueAtAbsolute(String.valueOf(new_amt), app_row, DEDUCT_AMT_COL, false);
			diffs_exist = true;
		}

		if (diffs_exist)
			setInvoiceAmount(app_row);
	}
	/**
	 * Invoice amount is the sum of the row's three parts, e.g. pay 500 + disc 10 + deduct 5 gives
	 * 515.
	 */
	private void setInvoiceAmount(int row)
	{
		long inv_amt = com.obnedor.Tools.uniLong(table.getIDValueAt(row, PAY_AMT_COL))
			+ com.obnedor.Tools.uniLong(table.getIDValueAt(row, DISC_AMT_COL))
			+ com.obnedor.Tools.uniLong(table.getIDValueAt(row, DEDUCT_AMT_COL));
		table.setValueAtAbsolute(String.valueOf(inv_amt), row, INV_AMT_COL, false);
	}
	/**
	 * Counts leading paid-off rows, so flags true, true, false return 2; if every row is paid off
	 * the result equals the row count.
	 */
	private int getFirstNonPaidRow()
	{
		int app_row = 0;
		int ct = table.getRowCount();
		for (int row = 0; row < ct && isPaidOff(row); row++)
			app_row++;

		return app_row;
	}
//	interface EditabilityVerifier
	@Override
	public boolean verifyEditability(int row, int col)
	{
		// Discount and deduction cells are editable only when their total is nonzero; with a zero
		// total checkAmount would reject any nonzero entry anyway.
		if (isPaidOff(row))
			return false;
		else if (col == DISC_AMT_COL)
			return disc_amt != 0;
		else if (col == DEDUCT_AMT_COL)
			return deduct_amt != 0;
		else
			return true;
	}
//	interface DeleteabilityVerifier
	@Override
	public boolean verifyDeleteability(int row)
	{
		return !isPaidOff(row);
	}
	private boolean isPaidOff(int row)
	{
		return com.obnedor.Tools.uniBoolean(table.getAdditionalData("paid_off", row));
	}

//	interface TableInputChangeListener
	@Override
	public void inputValueChanged(com.obnedor.table.TableInputChangeEvent evt)
	{
		int row = evt.getRow();
		int col = evt.getColumn();
		String new_id = evt.getNewID();
		String old_id = evt.getOldID();

		// Pay dates must be unique across rows; a duplicate is rejected by restoring the old date
		// and reselecting the cell.
		if (col == PAY_DATE_COL)
		{
			int ct = table.getRowCount();
			for (int ln = 0; ln < ct; ln++)
			{
				if (ln != row && (new_id.equals(table.getIDValueAt(ln, PAY_DATE_COL))))
				{
					com.obnedor.EclipseOptionPane.showErrorMessage("inputValueChanged", this, evt.getNewDisplayString() + " already exists.", "Split Payments");
					table.setValueAtAbsolute(old_id, row, col, false);
					table.selectCellAt(row, col);
					return;
				}
			}
		}
		else if (col == PAY_AMT_COL)
		{
			// The cell is reset to its old value first so transferAmounts reads the row's previous
			// amounts; the new value is then written by transferAmounts along with moving the
			// difference to the other row.
			table.setValueAtAbsolute(old_id, row, col, false);
			long new_value = com.obnedor.Tools.uniLong(new_id);
			if (checkAmount(pay_amt, new_value, row, col))
			{
				int new_line = selectLine(row);
				// A cancelled line choice leaves the old value in place.
				if (new_line < 0)
					return;

				// Discount and deduction follow the payment's share of the total. Example: pay_amt
				// 1000, disc_amt 20, new value 250 gives ratio 0.25 and discount 5. With pay_amt
				// 0, checkAmount passes only 0, the ratio is NaN, and Math.round turns that into
				// 0.
				double ratio = (double) new_value / pay_amt;
				long new_disc = Math.round(disc_amt * ratio);
				long new_deduct = Math.round(deduct_amt * ratio);
				transferAmounts(row, new_line, new_value, new_disc, new_deduct);
			}
		}
		else if (col == DISC_AMT_COL)
		{
			table.setValueAtAbsolute(old_id, row, col, false);
			long new_value = com.obnedor.Tools.uniLong(new_id);
			if (checkAmount(disc_amt, new_value, row, col))
			{
				int new_line = selectLine(row);
				if (new_line < 0)
					return;

				// Editing only the discount keeps the row's payment and deduction as they are, so
				// just the discount difference moves.
				long new_pay = com.obnedor.Tools.uniLong(table.getIDValueAt(row, PAY_AMT_COL));
				long new_deduct = com.obnedor.Tools.uniLong(table.getIDValueAt(row, DEDUCT_AMT_COL));
				transferAmounts(row, new_line, new_pay, new_value, new_deduct);
			}
		}
		else if (col == DEDUCT_AMT_COL)
		{
			table.setValueAtAbsolute(old_id, row, col, false);
			long new_value = com.obnedor.Tools.uniLong(new_id);
			if (checkAmount(deduct_amt, new_value, row, col))
			{
				int new_line = selectLine(row);
				if (new_line < 0)
					return;

				long new_pay = com.obnedor.Tools.uniLong(table.getValueAtAbsolute(row, PAY_AMT_COL));
				long new_disc = com.obnedor.Tools.uniLong(table.getValueAtAbsolute(row, DISC_AMT_COL));
				transferAmounts(row, new_line, new_pay, new_disc, new_value);
			}
		}
	}
	/**
	 * Rejects a value whose magnitude exceeds the total's magnitude; the sign is not checked, so
	 * -1000 passes against a total of 1000. On rejection it beeps and reselects the cell, and the
	 * caller leaves the reverted value.
	 */
	private boolean checkAmount(long check_amt, long new_value, int row, int col)
	{
		if (Math.abs(new_value) > Math.abs(check_amt))
		{
			java.awt.Toolkit.getDefaultToolkit().beep();
			table.selectCellAt(row, col);
			return false;
		}
		else
		{
			return true;
		}
	}
	/**
	 * Sets row from to the new amounts and adds each difference to row to, which keeps every
	 * column total unchanged. Example: from pay 600 set to 250 gives pay_diff 350 added to row to;
	 * the invoice columns move by the summed differences. deleteRow calls this with zeros to empty
	 * a row before removing it.
	 */
	protected void transferAmounts(int from, int to, long new_pay, long new_disc, long new_deduct)
	{
		long old_pay = com.obnedor.Tools.uniLong(table.getIDValueAt(from, PAY_AMT_COL));
		long old_inv = com.obnedor.Tools.uniLong(table.getIDValueAt(from, INV_AMT_COL));
		long old_disc = com.obnedor.Tools.uniLong(table.getIDValueAt(from, DISC_AMT_COL));
		long old_deduct = com.obnedor.Tools.uniLong(table.getIDValueAt(from, DEDUCT_AMT_COL));

		long pay_diff = old_pay - new_pay;
		long disc_diff = old_disc - new_disc;
		long deduct_diff = old_deduct - new_deduct;
		long inv_diff = pay_diff + disc_diff + deduct_diff;

		table.setValueAtAbsolute(com.obnedor.Tools.uniLong(table.getIDValueAt(to, PAY_AMT_COL)) + pay_diff + "", to, PAY_AMT_COL, false);
		table.setValueAtAbsolute(com.obnedor.Tools.uniLong(table.getIDValueAt(to, INV_AMT_COL)) + inv_diff + "", to, INV_AMT_COL, false);
		table.setValueAtAbsolute(com.obnedor.Tools.uniLong(table.getIDValueAt(to, DISC_AMT_COL)) + disc_diff + "", to, DISC_AMT_COL, false);
		table.setValueAtAbsolute(com.obnedor.Tools.uniLong(table.getIDValueAt(to, DEDUCT_AMT_COL)) + deduct_diff + "", to, DEDUCT_AMT_COL, false);

		table.setValueAtAbsolute(String.valueOf(new_pay), from, PAY_AMT_COL, false);
		table.setValueAtAbsolute(String.valueOf(old_inv - inv_diff), from, INV_AMT_COL, false);
		table.setValueAtAbsolute(String.valueOf(new_disc), from, DISC_AMT_COL, false);
		table.setValueAtAbsolute(String.valueOf(new_deduct), from, DEDUCT_AMT_COL, false);
	}
	/**
	 * Candidates are other rows that are not paid off and have a date. None: asks for a new date,
	 * writes it into the table's last row and returns that index, or -1 if the dialog comes back
	 * empty. One: returned without asking. Several: a menu is shown, and the chosen ID is the
	 * table row index stored in ids, or -1 if nothing is selected.
	 */
	protected int selectLine(int cur_line)
	{
		int ct = table.getRowCount();
		int data_line = 0;
		com.obnedor.EDynArray data = new com.obnedor.EDynArray();
		com.obnedor.EDynArray ids = new com.obnedor.EDynArray();
		for (int ln = 0; ln < ct; ln++)
		{
			boolean paid_off = table.getAdditionalData("paid_off", ln).toBoolean();
			String pay_date = table.getIDValueAt(ln, PAY_DATE_COL);
			if (ln != cur_line && !paid_off && pay_date.length() != 0)
			{
				data_line++;
				// ids maps each 1-based menu line to its table row index, which is what selectLine
				// returns.
				ids.set(1, data_line, ln);
				data.set(1, data_line, 1, table.getDisplayValueAt(ln, PAY_DATE_COL));
				data.set(1, data_line, 2, table.getDisplayValueAt(ln, PAY_AMT_COL));
				data.set(1, data_line, 3, table.getDisplayValueAt(ln, INV_AMT_COL));
				data.set(1, data_line, 4, table.getDisplayValueAt(ln, DISC_AMT_COL));
				data.set(1, data_line, 5, table.getDisplayValueAt(ln, DEDUCT_AMT_COL));
			}
		}

		if (data_line < 1)
		{
			DateInput date_input = new DateInput("new_date");
			Dimension size = date_input.getPreferredSize();
			size.width = 100;
			date_input.setPreferredSize(size);
			date_input.setMinimumSize(size);
			com.obnedor.EDynArray result = com.obnedor.EclipseOptionPane.showInputDialog("selectLine", this, "No valid lines to choose from.  Please enter a new date.", date_input, "Split Payments");
			if (result.toString().equals(""))
				return -1;
			else
			{
				// The date goes into the table's last row, which becomes the destination for the
				// transfer.
				int line = table.getRowCount() - 1;
				table.setValueAtAbsolute(result.toString(1,1,1), line, PAY_DATE_COL, false);
				return line;
			}
		}
		else
		{
			if (ids.dcount(1) == 1)
				return ids.toInt(1,1);

			String header = "Select Line To Apply Difference To:";
			MenuTableDialog mtable = SelectLineMenu.createDialog(table, data, ids, header);
			mtable.showDialog();
			if (mtable.getSelectedRow() >= 0)
				return com.obnedor.Tools.uniInt(mtable.getSelectedID());
			else
				return -1;
		}
	}
	/**
	 * Rebuilds the table as the paid-off rows plus pay_count equal unpaid rows sharing what
	 * paid-off rows leave of each total. Rows are scanned bottom-up, so paid-off rows are re-added
	 * in reverse order and pay_date ends as the topmost unpaid row's date, used for the first new
	 * row. Example: 1000 left over 3 payments rounds to 333 each; applyDifferences then adds 1 to
	 * the last row, making it 334.
	 */
	public void equalPayments()
	{
		payment_number = new NumberInput("number_payments", 0, true);
		com.obnedor.EclipseOptionPane.showInputDialog("equalPayments", this, "Number of Payments", payment_number);
		int pay_count = com.obnedor.Tools.uniInt(payment_number.getID());
		// A count of zero or less leaves the table unchanged.
		if (pay_count <= 0)
			return;

		long tol_pay = pay_amt;
		long tol_disc = disc_amt;
		long tol_deduct = deduct_amt;
		String pay_date = "";
		com.obnedor.EDynArray paid_offs = new com.obnedor.EDynArray();
		com.obnedor.EDynArray data = new com.obnedor.EDynArray();
		int line = 0;
		int ct = table.getRowCount();
		for (int row = (ct - 1); row >= 0; row--)
		{
			if (isPaidOff(row))
			{
				String date = table.getIDValueAt(row, PAY_DATE_COL);
				// Inside this block pay_amt, disc_amt and deduct_amt are local strings that shadow
				// the fields.
				String pay_amt = table.getIDValueAt(row, PAY_AMT_COL);
				String inv_amt = table.getIDValueAt(row, INV_AMT_COL);
				String disc_amt = table.getIDValueAt(row, DISC_AMT_COL);
				String deduct_amt = table.getIDValueAt(row, DEDUCT_AMT_COL);
				line++;
				data.set(line, PAY_DATE_COL + 1, date);
				data.set(line, PAY_AMT_COL + 1, pay_amt);
				data.set(line, INV_AMT_COL + 1, inv_amt);
				data.set(line, DISC_AMT_COL + 1, disc_amt);
				data.set(line, DEDUCT_AMT_COL + 1, deduct_amt);
				paid_offs.set(line, true);
				tol_pay -= com.obnedor.Tools.uniLong(pay_amt);
				tol_disc -= com.obnedor.Tools.uniLong(disc_amt);
				tol_deduct -= com.obnedor.Tools.uniLong(deduct_amt);
			}
			else
			{
				pay_date = table.getIDValueAt(row, PAY_DATE_COL);
			}
		}

		long new_pay_amt = Math.round((double) tol_pay / pay_count);
		long new_disc_amt = Math.round((double) tol_disc / pay_count);
		long new_deduct_amt = Math.round((double) tol_deduct / pay_count);
		long new_inv_amt = new_pay_amt + new_disc_amt + new_deduct_amt;
		for (int i = 0; i < pay_count; i++)
		{
			line++;
			// Only the first new row gets a date; the rest are left blank for the user to fill in.
			data.set(line, PAY_DATE_COL + 1, i == 0 ? pay_date : "");
			data.set(line, PAY_AMT_COL + 1, new_pay_amt);
			data.set(line, INV_AMT_COL + 1, new_inv_amt);
			data.set(line, DISC_AMT_COL + 1, new_disc_amt);
			data.set(line, DEDUCT_AMT_COL + 1, new_deduct_amt);
			paid_offs.set(line, false);
		}
		table.setData(data, true, "paid_off", paid_offs);

		// line is the 1-based count of rows just built, so line - 1 is the zero-based index of the
		// last new row, which absorbs the rounding remainder.
		applyDifferences(line - 1);
		table.requestFocus();
		table.selectCellAt(0, 0);
	}
	/**
	 * Rows with an empty date are skipped and index stays dense. split_amts holds, per index,
	 * value 1 pay, 2 discount, 3 deduction and 4 the paid_off flag, the same layout init reads
	 * back.
	 */
	public void rebuildData()
	{
		pay_dates.clearValue();
		split_amts.clearValue();

		int index = 1;
		int ct = table.getRowCount();
		for (int line = 0; line < ct; line++)
		{
			String pay_date = table.getIDValueAt(line, PAY_DATE_COL);
			if (pay_date.length() > 0)
			{
				pay_dates.set(1, index, pay_date);
				split_amts.set(1, 1, index, table.getIDValueAt(line, PAY_AMT_COL));
				split_amts.set(1, 2, index, table.getIDValueAt(line, DISC_AMT_COL));
				split_amts.set(1, 3, index, table.getIDValueAt(line, DEDUCT_AMT_COL));
				split_amts.set(1, 4, index, table.getAdditionalData("paid_off", line).toString());
				index++;
			}
		}
	}
	/**
	 * View-only panes return true without rebuilding, so the caller's arrays stay untouched. A row
	 * with a pay amount but no date blocks saving; rows empty in both are simply dropped by
	 * rebuildData.
	 */
	public boolean fileIt()
	{
		if (isViewOnly())
			return true;

		int ct = table.getRowCount();
		for (int row = 0; row < ct; row++)
		{
			String pay_date = table.getIDValueAt(row, PAY_DATE_COL);
			if (pay_date.length() == 0)
			{
				String split_amt = table.getIDValueAt(row, PAY_AMT_COL);
				if (split_amt.length() > 0)
				{
					com.obnedor.EclipseOptionPane.showErrorMessage("fileIt", this, "All Payment Dates are required.", "Split Payments");
					table.selectCellAt(row, 0);
					return false;
				}
			}
		}
		rebuildData();
		return true;
	}
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt)
	{
		Object src = evt.getSource();
		if (src == cancel_button)
		{
			// Cancel closes without rebuildData, so the caller's arrays keep their original
			// contents.
			closeWindow();
		}
		else if (src == ok_button)
		{
			if (fileIt())
				closeWindow();
		}
		else if (src == eq_pay_button)
		{
			equalPayments();
		}
	}
	/**
	 * Loads table rows from split_amts and pay_dates. The invoice amount is computed from the
	 * three parts rather than read, and the paid_off flags come from value 4 of split_amts.
	 */
	protected void init()
	{
		com.obnedor.EDynArray data = new com.obnedor.EDynArray();

		com.obnedor.EDynArray paid_off = new com.obnedor.EDynArray(com.obnedor.Tools.raise(split_amts.get(1, 4), 2));
		int ct = split_amts.dcount(1, 1);
		for (int line = 1; line <= ct; line++)
		{
			long spay_amt = split_amts.toLong(1, 1,line);
			long sdisc_amt = split_amts.toLong(1, 2, line);
			long sdeduct_amt = split_amts.toLong(1, 3, line);
			long sinv_amt = spay_amt + sdisc_amt + sdeduct_amt;

			data.set(line, PAY_DATE_COL + 1, pay_dates.get(1, line));
			data.set(line, PAY_AMT_COL + 1, spay_amt);
			data.set(line, INV_AMT_COL + 1, sinv_amt);
			data.set(line, DISC_AMT_COL + 1, sdisc_amt);
			data.set(line, DEDUCT_AMT_COL + 1, sdeduct_amt);
		}
		table.setData(data, false, "paid_off", paid_off);

		// After loading, any mismatch with the constructor totals goes to the first row not paid
		// off.
		int app_row = getFirstNonPaidRow();
		applyDifferences(app_row);
	}
	@Override
	public void frameOpened(com.obnedor.EclipseFrameEvent evt)
	{
		// init needs the table built by initContent, so it runs only once the frame is open.
		setBusy(true);
		init();
		setBusy(false);
	}
	@Override
	public void initContent()
	{
		createTable();
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}
	private JPanel createButtonPanel()
	{
		ok_button = new com.obnedor.EButton("ok", "OK", 'O', this);
		cancel_button = new com.obnedor.EButton("cancel", "Cancel", 'C', this);
		eq_pay_button = new com.obnedor.EButton("equal_payments", "Equal Payments", 'E', this);
		eq_pay_button.setEnabled(!isViewOnly());

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		panel.add(ok_button);
		panel.add(cancel_button);
		panel.add(eq_pay_button);
		return panel;
	}
	private void createTable()
	{
		// Each column is stored at its constant's index so the constants above address it. The pay
		// date column is editable only outside view-only mode.
		EclipseTableColumn[] columns = new EclipseTableColumn[5];
		columns[PAY_DATE_COL] = TableColumnFactory.createDateColumn("Pay Date", !isViewOnly(), 15);
		columns[PAY_AMT_COL] = TableColumnFactory.createNumberColumn("Pay Amount", 2, 2, true, true, false, true, 15);
		columns[INV_AMT_COL] = TableColumnFactory.createNumberColumn("Invoice Amount", 2, 2, false, true, false, true, 15);
		columns[DISC_AMT_COL] = TableColumnFactory.createNumberColumn("Disc Amount", 2, 2, true, true, false, true, 15);
		columns[DEDUCT_AMT_COL] = TableColumnFactory.createNumberColumn("Deduct Amount", 2, 2, true, true, false, true, 15);

		columns[PAY_AMT_COL].setIsTotaled(true);
		columns[INV_AMT_COL].setIsTotaled(true);
		columns[DISC_AMT_COL].setIsTotaled(true);
		columns[DEDUCT_AMT_COL].setIsTotaled(true);

		// deleteRow is overridden so a row's amounts move to another row before removal; a
		// paid-off row or a cancelled line choice leaves the row in place.
		table = new EclipseTable(columns, true, false, true)
		{
			@Override
			public void deleteRow(int row)
			{
				if (!SplitPayments.this.verifyDeleteability(row))
					return;
				int new_line = SplitPayments.this.selectLine(row);
				if (new_line < 0)
					return;

				SplitPayments.this.transferAmounts(row, new_line, 0, 0, 0);
				super.deleteRow(row);
			}
		};
		((com.obnedor.table.EclipseDateRenderer) columns[PAY_DATE_COL].getCellRenderer()).setHorizontalAlignment(javax.swing.JLabel.CENTER);
		table.setHelpID("splitPaymentTable");
		table.setEnterToTabMap();
		// The pane listens to its own table: edits reach inputValueChanged, and the verify methods
		// decide which cells can be edited and which rows deleted.
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setDeleteabilityVerifier(this);
		table.setVisibleRowCount(5);
	}
	@Override
	public String getTitle()
	{
		return TITLE;
	}
}
