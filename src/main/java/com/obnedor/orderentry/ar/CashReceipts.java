package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Cash receipt entry for one receipt. A cash receipt is a LEDGER record whose ID starts with "C";
 * its header (customer, batch, branch and bank, post date, amount) comes from the ledger and the
 * invoices it pays from JAVA.CR.GET.APPLIED. In edit mode the cash applied to each invoice can be
 * changed and saved with JAVA.CR.UPD. The record is read with its lock and unlocked on close.
 */
public class CashReceipts extends ContentPane implements TableInputChangeListener
{
	private static final long serialVersionUID = 1L;

	public CashReceipts(String cr_id)
	{
		this(cr_id, false);
	}

	public CashReceipts(String cr_id, boolean view_only)
	{
		super("Cash Receipts - " + cr_id);
		this.cr_id = cr_id;
		this.view_only = view_only;
		setNoWindowCloseIfUnvalidated(true);
		setImageIndexingAllowed(true);
	}

	public void initContent()
	{
		customer = createHeaderField("customer", 30);
		receipt_id = createHeaderField("receipt_id", 12);
		batch = createHeaderField("batch", 12);
		branch_bank = createHeaderField("branch_bank", 12);
		post_date = createHeaderField("post_date", 10);
		amount = createHeaderField("amount", 12);
		unapplied = createHeaderField("unapplied", 12);

		InputPanel left = new InputPanel();
		left.add("Customer", customer);
		left.add("Receipt ID", receipt_id);
		left.add("Batch", batch);
		left.add("Branch/Bank", branch_bank);
		InputPanel right = new InputPanel();
		right.add("Post Date", post_date);
		right.add("Payment Amount", amount);
		right.add("Unapplied", unapplied);

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
		top.setBorder(BorderFactory.createTitledBorder(""));
		top.add(left);
		top.add(right);

		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[INVOICE_COL] = TableColumnFactory.createReadOnlyColumn("Invoice", false, 15);
		cols[DUE_DT_COL] = TableColumnFactory.createReadOnlyColumn("Due Date", false, 10);
		cols[OPEN_AMT_COL] = TableColumnFactory.createNumberColumn("Open Amount", 2, false, false);
		cols[DISCOUNT_COL] = TableColumnFactory.createNumberColumn("Discount", 2, false, false);
		cols[CASH_COL] = TableColumnFactory.createNumberColumn("Cash", 2, false, true);
		cols[BALANCE_COL] = TableColumnFactory.createNumberColumn("Balance", 2, false, false);
		table = new EclipseTable(cols, false, true);
		table.addTableInputChangeListener(this);
		addViewOnlyComponent(table);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		save_button = new EButton("save", "Save", 'S', this);
		buttons.add(save_button);
		buttons.add(new EButton("exit", "Exit", 'X', this));
		addViewOnlyComponent(save_button);

		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);

		numberFormat = new DecimalFormat("0.00");
	}

	private InputField createHeaderField(String name, int width)
	{
		InputField field = new InputField(name, null, -1, true);
		field.setPreferredWidth(width);
		field.setEditable(false);
		return field;
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		if (!load())
		{
			closeWindow(false);
			return;
		}
		setViewOnly(view_only);
	}

	/**
	 * Reads the receipt through JAVA.READ.LEDGER, which also locks it unless view only, and the
	 * invoices it pays. The host may turn the ledger view only, when it is locked elsewhere.
	 */
	private boolean load()
	{
		EDynArray err_msgs = new EDynArray();
		ledger = Ledger.readLedger(this, cr_id, view_only, err_msgs);
		if (ledger == null)
		{
			String msg = err_msgs.toString().equals("") ? "Cash receipt " + cr_id + " was not found." : err_msgs.toString();
			EclipseOptionPane.showErrorMessage("cr_not_found", this, msg);
			return false;
		}
		view_only = view_only || ledger.isViewOnly();
		setActiveID("ORDER_ID", ledger.getID());

		// BR_GLID holds "branch~bank" for the receipt.
		String gl_id = ledger.getEField(Ledger.BR_GLID).toString(1, 1, 1);
		customer.setValue(ledger.getField(Ledger.BILL_TO_ENTITY));
		receipt_id.setValue(ledger.getID());
		batch.setValue(ledger.getField(Ledger.BATCH));
		branch_bank.setValue(Tools.field(gl_id, "~", 1) + " / " + Tools.field(gl_id, "~", 2));
		post_date.setValue(ledger.getField(Ledger.GL_DATE));
		payment_amount = Tools.uniDouble(ledger.getField(Ledger.TOTAL_AMT));
		amount.setValue(numberFormat.format(payment_amount));

		// Argument 1 returns one row per invoice: invoice, due date, open amount, discount, cash
		// applied and balance; argument 2 an error.
		try
		{
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.CR.GET.APPLIED", 3);
			sub.setArg(0, ledger.getID());
			sub.call();
			String err = sub.getArg(2);
			if (!err.equals(""))
			{
				EclipseOptionPane.showErrorMessage("cr_applied_error", this, err);
			}
			table.setData(new EDynArray(sub.getArg(1)));
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.CR.GET.APPLIED.", ex);
		}
		changed = false;
		updateUnapplied();
		return true;
	}

	/**
	 * The cash applied to an invoice changed: its balance is the open amount less discount and
	 * cash, and the receipt's unapplied amount follows.
	 */
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		if (evt.getColumn() != CASH_COL)
		{
			return;
		}
		int row = evt.getRow();
		double open = Tools.uniDouble(table.getIDValueAt(row, OPEN_AMT_COL));
		double disc = Tools.uniDouble(table.getIDValueAt(row, DISCOUNT_COL));
		double cash = Tools.uniDouble(table.getIDValueAt(row, CASH_COL));
		table.setValueAt(numberFormat.format(open - disc - cash), row, BALANCE_COL);
		changed = true;
		updateUnapplied();
	}

	private void updateUnapplied()
	{
		double applied = 0;
		for (int row = 0; row < table.getRowCount(); row++)
		{
			applied += Tools.uniDouble(table.getIDValueAt(row, CASH_COL));
		}
		unapplied.setValue(numberFormat.format(payment_amount - applied));
	}

	/**
	 * Sends the invoices with their cash to JAVA.CR.UPD; argument 2 returns an error and nothing
	 * is saved then.
	 */
	private boolean save()
	{
		if (view_only || ledger == null)
		{
			return true;
		}
		try
		{
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.CR.UPD", 3);
			sub.setArg(0, ledger.getID());
			sub.setArg(1, table.getData());
			sub.call();
			String err = sub.getArg(2);
			if (!err.equals(""))
			{
				EclipseOptionPane.showErrorMessage("cr_save_error", this, err);
				return false;
			}
			changed = false;
			setReturnValue("saved");
			return true;
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.CR.UPD.", ex);
			EclipseOptionPane.showErrorMessage("cr_save_failed", this, "The cash receipt could not be saved.");
			return false;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Save"))
		{
			save();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
	}

	/**
	 * Unsaved cash changes are offered for saving: Yes saves, No closes without saving, Cancel
	 * keeps the window open.
	 */
	public boolean windowCloseAllowed()
	{
		if (changed && !view_only)
		{
			int opt = EclipseOptionPane.showConfirmDialog("cr_changed", this,
					"The cash receipt has changed. Do you want to save it?", getTitle(),
					EclipseOptionPane.YES_NO_CANCEL_OPTION);
			if (opt == EclipseOptionPane.YES_OPTION)
			{
				return save();
			}
			return opt == EclipseOptionPane.NO_OPTION;
		}
		return true;
	}

	public void frameClosed(EclipseFrameEvent e)
	{
		if (ledger != null && !view_only)
		{
			ledger.unlock();
		}
	}

	private static final int INVOICE_COL = 0;
	private static final int DUE_DT_COL = 1;
	private static final int OPEN_AMT_COL = 2;
	private static final int DISCOUNT_COL = 3;
	private static final int CASH_COL = 4;
	private static final int BALANCE_COL = 5;

	private String cr_id;
	private boolean view_only;
	private boolean changed;
	private Ledger ledger;
	private double payment_amount;
	private DecimalFormat numberFormat;

	private EclipseTable table;
	private EButton save_button;
	private InputField customer, receipt_id, batch, branch_bank, post_date, amount, unapplied;

	private static final Logger LOGGER = Logger.getLogger(CashReceipts.class);
}
