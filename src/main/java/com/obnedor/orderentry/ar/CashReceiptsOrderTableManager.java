/*
 * Builds and drives a Swing invoice table used to apply cash and discounts against open invoices,
 * either for cash receipts or for an account payment. Every constructor ends in createTable, which
 * calls createColumns to build nineteen columns indexed by the *_COL constants, then createViews
 * to build the column layouts for the chosen mode, and wraps both in a DefaultViewManager and an
 * EclipseTable. Cash and discount cells hold the negated value of what callers pass, so each
 * getter and setter multiplies by -1. updateBalance combines those cells with per-row additional
 * data (BEG_BALS, MISC_AMTS) and can then recompute the status column. The space key toggles the
 * selected rows through the handler, and a flag decides whether rows with cash are highlighted.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSearchEditor;
import com.obnedor.table.TableView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class CashReceiptsOrderTableManager
{
	/**
	 * Host pane: its view-only state decides whether the space binding is installed, and it
	 * receives the first popup menu item.
	 */
	private ContentPane parent;
	/**
	 * Receives the row indexes toggled by the space-key action.
	 */
	private CashReceiptsTableToggleHandler handler;
	/**
	 * Read by createViews, so it must be set before createTable runs, as the last constructor
	 * does.
	 */
	private Modes mode;

	private EclipseTable table;
	private DefaultViewManager viewManager;

	/**
	 * AccountPayment adds a leading "Account Payment" view; CashReceipts uses only the twelve
	 * shared views.
	 */
	public enum Modes
	{ CashReceipts, AccountPayment }

	/**
	 * Passes an empty override, which createColumns turns into the header "Cash".
	 */
	public CashReceiptsOrderTableManager(ContentPane parent, Modes mode, CashReceiptsTableToggleHandler handler, EditabilityVerifier editabilityVerifier, TableInputChangeListener tableListener, MouseListener mouseListener)
	{
		this(parent,mode,handler,editabilityVerifier,tableListener,mouseListener, ""); //$NON-NLS-1$
	}
	/**
	 * Same as the full form with no popup menus and no note editor.
	 */
	public CashReceiptsOrderTableManager(ContentPane parent, Modes mode, CashReceiptsTableToggleHandler handler, EditabilityVerifier editabilityVerifier, TableInputChangeListener tableListener, MouseListener mouseListener, String cashColumnOverride)
	{
		this(parent,mode,handler,editabilityVerifier,tableListener,mouseListener, null,cashColumnOverride);
	}

	/**
	 * With menus but no note editor, so the Note column is not editable.
	 */
	public CashReceiptsOrderTableManager(ContentPane parent, Modes mode, CashReceiptsTableToggleHandler handler, EditabilityVerifier editabilityVerifier, TableInputChangeListener tableListener, MouseListener mouseListener, EMenuItem[] menus)
	{
		this(parent,mode,handler,editabilityVerifier,tableListener,mouseListener,menus, null, ""); //$NON-NLS-1$
	}
	public CashReceiptsOrderTableManager(ContentPane parent, Modes mode, CashReceiptsTableToggleHandler handler, EditabilityVerifier editabilityVerifier, TableInputChangeListener tableListener, MouseListener mouseListener, EMenuItem[] menus, String cashColumnOverride)
	{
		this(parent,mode,handler,editabilityVerifier,tableListener,mouseListener,menus, null, cashColumnOverride);
	}

	public CashReceiptsOrderTableManager(ContentPane parent, Modes mode, CashReceiptsTableToggleHandler handler, EditabilityVerifier editabilityVerifier, TableInputChangeListener tableListener, MouseListener mouseListener, EMenuItem[] menus, DefaultCellEditor noteCellEditor)
	{
		this(parent,mode,handler,editabilityVerifier,tableListener,mouseListener,menus, noteCellEditor, ""); //$NON-NLS-1$
	}
	/**
	 * Fields are assigned before createTable because createViews reads mode and the space action
	 * reads parent and handler.
	 */
	public CashReceiptsOrderTableManager(ContentPane parent, Modes mode, CashReceiptsTableToggleHandler handler, EditabilityVerifier editabilityVerifier, TableInputChangeListener tableListener, MouseListener mouseListener, EMenuItem[] menus, DefaultCellEditor noteCellEditor, String cashColumnOverride)
	{
		this.parent = parent;
		this.handler = handler;
		this.mode = mode;

		createTable(editabilityVerifier,tableListener,mouseListener,menus,noteCellEditor,cashColumnOverride);
	}

	public EclipseTable getTable()
	{
		return table;
	}

	public DefaultViewManager getViewManager()
	{
		return viewManager;
	}

	/**
	 * Order matters: columns and views must exist before the view manager, and the view manager
	 * before the table that is built from it.
	 */
	private void createTable(EditabilityVerifier editabilityVerifier, TableInputChangeListener tableListener, MouseListener mouseListener, EMenuItem[] menus, DefaultCellEditor noteCellEditor, String cashColumnOverride)
	{
		EclipseTableColumn[] cols = createColumns(noteCellEditor,cashColumnOverride);
		TableView[] views = createViews();

		viewManager = new DefaultViewManager(cols,views,parent);

		table = new EclipseTable(viewManager,false,true,true);

		table.setEditabilityVerifier(editabilityVerifier);
		table.addMouseListener(mouseListener);
		table.setEnterToTabMap();
		// A non-null menus array must have at least one item, since menus[0] is read. Only that
		// first item allows multi-row selection; the rest keep the array's default of false.
		if (menus != null)
		{
			parent.addViewOnlyComponent(menus[0]);
			boolean[] multi_select_allowed = new boolean[menus.length];
			multi_select_allowed[0] = true;
			table.setPopupMenuItems(menus,multi_select_allowed);
		}
		table.addTableInputChangeListener(tableListener);
		table.setSaveSettingsEnabled(true);
		table.setName("invoice_table"); //$NON-NLS-1$

		InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap amap = table.getActionMap();

		// After toggling, selection moves to the row below the last selected one, in the same
		// column. For example, with rows 3 and 4 selected in a 10-row table, rows {3,4} are
		// toggled and cell (5,col) is selected. With row 9 selected, next_row is 10, which is not
		// below 10, so row 9 stays selected.
		EAction action = new EAction(parent)
		{
			@Override
			public void runAction(ActionEvent evt)
			{
				// The early return means rows[rows.length-1] is never read from an empty
				// selection.
				if (table.getSelectedRowCount() <= 0)
					return;

				int col = table.getSelectedColumn();
				int[] rows = table.getSelectedRows();
				int next_row = rows[rows.length-1] + 1;
				handler.toggleRows(rows);
				if (next_row < table.getRowCount())
					table.selectCellAt(next_row,col);
				else
					table.selectCellAt(table.getRowCount() - 1,col);
			}
		};

		// In a view-only pane no binding is made, so the space key does not toggle rows here.
		if (!parent.isViewOnly())
		{
			amap.put("select_action",action); //$NON-NLS-1$
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false),"select_action"); //$NON-NLS-1$
		}
	}
	/**
	 * The same ids list is passed as both id arguments. invoiceValidation exists once a
	 * constructor has run createColumns.
	 */
	public void setInvoiceValidation(EDynArray ids, EDynArray displays)
	{
		invoiceValidation.setDataList(ids,ids,displays,true);
	}

	/**
	 * Feeds the choices for the Status column.
	 */
	public void setStatusValidation(EDynArray ids, EDynArray displays)
	{
		statusValidation.setDataList(ids,ids,displays);
	}
	/**
	 * Creates both validations first because the identifier columns, the Status column and the
	 * shared search editor all refer to them.
	 */
	private EclipseTableColumn[] createColumns(DefaultCellEditor noteCellEditor, String cashColumnOverride)
	{
		statusValidation = new DataValidation(new EDynArray(""),new EDynArray("")); //$NON-NLS-1$ //$NON-NLS-2$
		invoiceValidation = new DataValidation(new EDynArray(""),new EDynArray("")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			@Override
			public EDynArray getHeaderInfo()
			{
				return new EDynArray("Invoice\u00fdCustomer PO\u00fdRelease\u00fdOpen Amount"); //$NON-NLS-1$
			}
		};
		// cashColumnOverride must not be null here, because isEmpty is called on it.
		if (cashColumnOverride.isEmpty())
			cashColumnOverride = "Cash"; //$NON-NLS-1$
		// The size 19 matches the constants 0 to 18, and every slot is filled below.
		EclipseTableColumn[] cols = new EclipseTableColumn[19];
		cols[INVOICE_COL] = TableColumnFactory.createInputTableColumn("Invoice #", invoiceValidation, -1, true, false, 15); //$NON-NLS-1$
		cols[PO_NO_NULL_COL] = TableColumnFactory.createInputTableColumn("Customer PO #", invoiceValidation, -1, true, false, 15); //$NON-NLS-1$
		cols[CUS_PO_COL] = TableColumnFactory.createInputTableColumn("Customer PO #", invoiceValidation, -1, true, false, 15); //$NON-NLS-1$
		cols[RELEASE_COL] = TableColumnFactory.createInputTableColumn("Release #", invoiceValidation, -1, true, false, 15); //$NON-NLS-1$

		cols[HOLD_STATUS_COL] = TableColumnFactory.createInputTableColumn("Status",statusValidation, 5, true, false, true); //$NON-NLS-1$

		cols[DUE_DT_COL] = TableColumnFactory.createDateColumn("Due Date",false); //$NON-NLS-1$
		cols[INVOICE_DT_COL] = TableColumnFactory.createDateColumn("Invoice Date",false); //$NON-NLS-1$
		cols[OPEN_AMT_COL] = TableColumnFactory.createNumberColumn("Open Amount",2,2,false,-1); //$NON-NLS-1$
		cols[DISCOUNT_DT_COL] = TableColumnFactory.createReadOnlyColumn("Disc Date","RIGHT",10); //$NON-NLS-1$ //$NON-NLS-2$
		cols[DISCOUNT_AVAIL_COL] = TableColumnFactory.createNumberColumn("Disc Avail",2,2,false,true,false,true,-1,-1,-1,0,null,true); //$NON-NLS-1$

		// Uses NoDiscountOption as its renderer, so a trailing "?" set by setDiscountAmount stays
		// visible after number formatting.
		cols[DISCOUNT_COL] = new EclipseTableColumn("Discount",new EclipseNumberEditor(2,2,true,new Validation(),true,null),new NoDiscountOption(2,2,true,false,true),new NumberCellComparator()); //$NON-NLS-1$
		cols[CASH_COL] = TableColumnFactory.createNumberColumn(cashColumnOverride,2,2,true,true,false,true,-1);
		cols[BALANCE_COL] = TableColumnFactory.createNumberColumn("Balance",2,2,false,-1); //$NON-NLS-1$
		// The Note column is editable only when a note editor was supplied.
		cols[NOTE_COL] = new EclipseTableColumn("Note",noteCellEditor,new ImageBooleanCellRenderer(ImageLoader.getImageIcon("note.gif")),null,noteCellEditor != null,5); //$NON-NLS-1$ //$NON-NLS-2$
		cols[OLD_INV_COL] = TableColumnFactory.createReadOnlyColumn("Old Invoice #", false); //$NON-NLS-1$
		cols[BRANCH_COL] = TableColumnFactory.createReadOnlyColumn("Branch", false); //$NON-NLS-1$
		cols[FREIGHT_COL] = TableColumnFactory.createNumberColumn("Freight",2,2,false,-1); //$NON-NLS-1$
		cols[HANDLING_COL] = TableColumnFactory.createNumberColumn("Handling",2,2,false,-1); //$NON-NLS-1$
		cols[TAX_COL] = TableColumnFactory.createNumberColumn("Tax",2,2,false,-1); //$NON-NLS-1$

		// Discount, freight, handling, tax, cash, open amount and balance are the columns marked
		// for totals.
		cols[DISCOUNT_COL].setIsTotaled(true);
		cols[FREIGHT_COL].setIsTotaled(true);
		cols[HANDLING_COL].setIsTotaled(true);
		cols[TAX_COL].setIsTotaled(true);

		EclipseTableColumn sum_col = cols[CASH_COL];
		sum_col.setIsTotaled(true);
		cols[OPEN_AMT_COL].setIsTotaled(true);
		sum_col = cols[BALANCE_COL];
		sum_col.setIsTotaled(true);

		// One search editor is shared by all four identifier columns, so each of them searches the
		// same invoice list.
		TableSearchEditor searchEditor = new TableSearchEditor(invoiceValidation,-1, true);
		cols[INVOICE_COL].setCellEditor(searchEditor);
		cols[CUS_PO_COL].setCellEditor(searchEditor);
		cols[RELEASE_COL].setCellEditor(searchEditor);
		cols[PO_NO_NULL_COL].setCellEditor(searchEditor);

		return cols;
	}

	/**
	 * view_count must equal the number of assignments below: 13 in AccountPayment mode (the extra
	 * view plus 12) and 12 otherwise. Adding a view means changing both.
	 */
	private TableView[] createViews()
	{
		int view_count;
		switch (mode)
		{
			case AccountPayment:
				view_count = 13;
				break;
			default:
				view_count = 12;
				break;
		}

		TableView[] views = new TableView[view_count];

		int cur_view = 0;
		// cur_view moves only when this view is added, so the shared views follow it in
		// AccountPayment mode.
		if (mode == Modes.AccountPayment)
			views[cur_view++] = new TableView("Account Payment", new int[]{ INVOICE_COL, INVOICE_DT_COL, OPEN_AMT_COL, DISCOUNT_AVAIL_COL, CASH_COL, DISCOUNT_COL}); //$NON-NLS-1$
		views[cur_view++] = new TableView("Invoice# / Stat / Open Amt / Discount Date&Amt", new int[]{ INVOICE_COL, HOLD_STATUS_COL, OPEN_AMT_COL, DISCOUNT_DT_COL, DISCOUNT_AVAIL_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Customer PO# / Stat / Open Amt / Discount Date&Amt", new int[]{ PO_NO_NULL_COL, HOLD_STATUS_COL, OPEN_AMT_COL, DISCOUNT_DT_COL, DISCOUNT_AVAIL_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Invoice# / Due Date / Open Amt / Discount Amt", new int[]{ INVOICE_COL, DUE_DT_COL, OPEN_AMT_COL, DISCOUNT_AVAIL_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Invoice# / Invoice Date / Open Amt / Discount Amt", new int[]{ INVOICE_COL, INVOICE_DT_COL, OPEN_AMT_COL, DISCOUNT_AVAIL_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Invoice# / Customer PO#  / Open Amt", new int[]{ INVOICE_COL, CUS_PO_COL, OPEN_AMT_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Customer PO# / Due Date / Open Amt", new int[]{ PO_NO_NULL_COL, DUE_DT_COL, OPEN_AMT_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Customer PO# / Invoice Date / Open Amt", new int[]{ PO_NO_NULL_COL, INVOICE_DT_COL, OPEN_AMT_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Release# / Due Date / Open Amt", new int[]{ RELEASE_COL, DUE_DT_COL, OPEN_AMT_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Release# / Invoice Date / Open Amt", new int[]{ RELEASE_COL, INVOICE_DT_COL, OPEN_AMT_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Old Invoice# / Stat / Open Amt / Discount Date&Amt", new int[]{ OLD_INV_COL, HOLD_STATUS_COL, OPEN_AMT_COL, DISCOUNT_DT_COL, DISCOUNT_AVAIL_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Invoice# / Invoice Date / Open Amt / Branch", new int[]{ INVOICE_COL, INVOICE_DT_COL, OPEN_AMT_COL, BRANCH_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$
		views[cur_view++] = new TableView("Release# / Branch / Invoice Date / Open Amt", new int[]{ RELEASE_COL, BRANCH_COL, INVOICE_DT_COL, OPEN_AMT_COL, DISCOUNT_COL, FREIGHT_COL, HANDLING_COL, TAX_COL, CASH_COL, BALANCE_COL, NOTE_COL} ); //$NON-NLS-1$

		return views;
	}


	/**
	 * Reads the first sub-value of the cell and negates it. A cell holding 6000 returns -6000.
	 */
	public long getCashAmount(int line)
	{
		EDynArray tmp = new EDynArray(table.getValueAtAbsolute(line,CASH_COL));
		return Tools.uniLong(tmp.get(1,1,1)) * -1L;
	}
	/**
	 * Stores the negated amount, so setCashAmount(x) followed by getCashAmount returns x.
	 */
	public void setCashAmount(long amt, int line, boolean fire_event)
	{
		table.setValueAtAbsolute(Long.toString(amt * -1L),line,CASH_COL,fire_event);
	}

	/**
	 * Reads through getIDValueAt, unlike getCashAmount, and negates in the same way.
	 */
	public long getDiscountAmount(int line)
	{
		EDynArray tmp = new EDynArray(table.getIDValueAt(line,DISCOUNT_COL));
		return Tools.uniLong(tmp.get(1,1,1)) * -1L;
	}
	/**
	 * When discounts are not being taken and the value is not manual, the cell shows 0 and the
	 * offered amount is kept aside. For example, amt 250 gives a first sub-value of "0", a second
	 * of "-2.50?", and DISC_DATA "-250". Manual or taken discounts store the negated amount
	 * directly and clear DISC_DATA.
	 */
	public void setDiscountAmount(long amt, int line, boolean fire_event, boolean taking_discounts, boolean manual)
	{
		boolean non_zero = amt != 0;
		String amt_val = Long.toString(amt * -1L);
		EDynArray value = new EDynArray();
		if (taking_discounts == false)
		{
			// display "no discount" option
			value.set(1,1,1,manual ? amt_val : "0"); //$NON-NLS-1$
			if (non_zero && !manual)
			{
				value.set(1,1,2,convertToDecimal(-amt) + "?"); //$NON-NLS-1$
				table.setAdditionalData("DISC_DATA",amt_val,line); //$NON-NLS-1$
			}
			else
				table.setAdditionalData("DISC_DATA","",line); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			value.set(1,1,1,amt_val);
			table.setAdditionalData("DISC_DATA","",line); //$NON-NLS-1$ //$NON-NLS-2$
		}

		table.setValueAtAbsolute(value,line,DISCOUNT_COL,fire_event);
	}

	/**
	 * Available discount is cur + old - new. With 500 available, old 0 and new 200, the result is
	 * 300.
	 */
	public void adjustDiscountAvailable(int line, long old_disc, long new_disc)
	{
		long cur_disc_avail = getDiscountAvail(line);
		long new_disc_avail = cur_disc_avail + old_disc - new_disc;

		// While DISC_DATA marks an offered but untaken discount, the stored value stays at the
		// current amount and only the second, displayed sub-value shows the adjusted amount.
		if (table.getAdditionalData("DISC_DATA",line).toBoolean()) //$NON-NLS-1$
		{
			EDynArray value = new EDynArray();
			value.set(1,1,1,cur_disc_avail);
			value.set(1,1,2,convertToDecimal(new_disc_avail));
			table.setValueAtAbsolute(value,line,DISCOUNT_AVAIL_COL,false);
		}
		else
		{
			// adjust available discount based on old value
			table.setValueAtAbsolute(Long.toString(new_disc_avail),line,DISCOUNT_AVAIL_COL,false);
		}
	}

	/**
	 * Balance = beginning balance + misc total + discount + cash, where discount and cash come
	 * back negated. With 10000 + 0 + (-200) + (-6000), the result is 3800. It is written without
	 * firing events.
	 */
	public long updateBalance(int row, boolean updateInvStatCode)
	{
		long mga =  getTotalMiscAmount(row);
		long beg_bal = getBeginningBalance(row);
		long disc = getDiscountAmount(row);
		long cash = getCashAmount(row);
		long result = beg_bal + disc + cash + mga;
		table.setIDValueAt(Long.toString(result),row,BALANCE_COL,false);
		String invStat = table.getValueAtAbsolute(row, HOLD_STATUS_COL).toString().replace(Character.toString('\u00fc'), "").trim(); //$NON-NLS-1$
		if(updateInvStatCode && !Tools.uniBoolean(invStat))
			handleInvoiceStatusCode(row);
		return result;
	}

	/**
	 * Reads the raw ID values, which are not negated, and hands them to the shared
	 * CashReceiptsInvoiceStatusCode instance. disc and curDiscount come from the same cell.
	 */
	public void handleInvoiceStatusCode(int row)
	{
		long disc = Tools.uniLong(table.getIDValueAt(row, DISCOUNT_COL));
		long open_amt = Tools.uniLong(table.getIDValueAt(row, OPEN_AMT_COL));
		long cash = Tools.uniLong(table.getIDValueAt(row, CASH_COL));
	    long curFreight = Tools.uniLong(table.getIDValueAt(row, FREIGHT_COL));
	    long curDiscount = Tools.uniLong(table.getIDValueAt(row, DISCOUNT_COL));
	    long curDiscAvail = Tools.uniLong(table.getIDValueAt(row,DISCOUNT_AVAIL_COL));
	    long curTax = Tools.uniLong(table.getIDValueAt(row,TAX_COL));
		long curHandling = Tools.uniLong(table.getIDValueAt(row,HANDLING_COL));
		String status_code = CashReceiptsInvoiceStatusCode.getInstance().getInvoiceStatusCode(open_amt, disc, cash, curFreight, curDiscount, curDiscAvail, curTax, curHandling);
		table.setValueAtAbsolute(status_code,row,HOLD_STATUS_COL);
	}

	/**
	 * Stores the row's miscellaneous amounts. getTotalMiscAmount sums them and updateBalance
	 * includes that sum.
	 */
	public void setMiscAmts(int row, EDynArray mamt)
	{
		table.setAdditionalData("MISC_AMTS",mamt,row); //$NON-NLS-1$
	}
	/**
	 * The sum is cast to long, so any fractional part is dropped.
	 */
	public long getTotalMiscAmount(int row)
	{
		return (long) Tools.sum(table.getAdditionalData("MISC_AMTS",row)); //$NON-NLS-1$
	}

	/**
	 * Reads BEG_BALS from the row's additional data. No method in this class sets it.
	 */
	public long getBeginningBalance(int row)
	{
		return Tools.uniLong(table.getAdditionalData("BEG_BALS",row)); //$NON-NLS-1$
	}

	/**
	 * Unlike the cash and discount getters, this value is returned without negation.
	 */
	public long getDiscountAvail(int row)
	{
		EDynArray tmp = new EDynArray(table.getValueAtAbsolute(row,DISCOUNT_AVAIL_COL));
		return Tools.uniLong(tmp.get(1,1,1));
	}

	/**
	 * Reads the Disc Date cell's first sub-value as an int.
	 */
	public int getDiscountDate(int row)
	{
		EDynArray tmp = new EDynArray(table.getValueAtAbsolute(row,DISCOUNT_DT_COL));
		return Tools.uniInt(tmp.get(1,1,1));
	}

	public EDynArray getDueDates(int row)
	{
		return table.getAdditionalData("DUE_DATES",row); //$NON-NLS-1$
	}

	public String getInvoiceStatus(int row)
	{
		return table.getAdditionalData("INV_STATUSES",row).toString(); //$NON-NLS-1$
	}

	public boolean isNoAutoApply(int row)
	{
		return Tools.uniBoolean(table.getAdditionalData("NO_AUTOS",row)); //$NON-NLS-1$
	}

	public int getInvoiceAge(int row)
	{
		return Tools.uniInt(table.getAdditionalData("INV_AGES",row)); //$NON-NLS-1$
	}

	/**
	 * Returns the first sub-value of the Invoice # cell as text.
	 */
	public String getInvoiceNumber(int row)
	{
		EDynArray tmp = new EDynArray(table.getValueAtAbsolute(row,INVOICE_COL));
		return tmp.get(1,1,1).toString();
	}

	/**
	 * Changing the flag repaints every row at once.
	 */
	public void setHighlightSelecteRows(boolean val)
	{
		highlightRows = val;
		refreshRowColors();
	}

	public void refreshRowColors()
	{
		refreshRowColors(0);
	}
	/**
	 * Any line above 0 refreshes only that row. Passing 0 repaints all rows, so row 0 cannot be
	 * refreshed on its own. A single row is highlighted when it has cash or a discount.
	 */
	public void refreshRowColors(int line)
	{
		if (line > 0)
		{
			// if single line, only set where necessary
			if (highlightRows && (getCashAmount(line) != 0 || getDiscountAmount(line) != 0))
				table.setRowColor(line,UIManager.getColor("SelectedRowColor")); //$NON-NLS-1$
			else
				table.setRowColor(line,null);
		}
		else
		{
			if (highlightRows)
				setRowColors();
			else
				table.clearRowColors();
		}
	}

	/**
	 * Walks every row and colours only rows whose cash ID value is non-zero. Discount alone does
	 * not highlight a row here.
	 */
	private void setRowColors()
	{
		Color color = UIManager.getColor("SelectedRowColor"); //$NON-NLS-1$
		for (int i=0;i < table.getRowCount();i++)
		{
			if (Tools.uniLong(table.getIDValueAt(i,CashReceiptsOrderTableManager.CASH_COL)) != 0)
				table.setRowColor(i,color);
			else
				table.setRowColor(i,null);
		}
	}

	/**
	 * Off by default, so no rows are coloured until setHighlightSelecteRows(true) is called.
	 */
	private boolean highlightRows = false;

	// for converting from fixed to decimal display
	private DecimalFormat formatter;

	/**
	 * Treats the value as hundredths and shows at least one integer digit and two decimals. For
	 * example, -250 becomes "-2.50".
	 */
	public String convertToDecimal(long value)
	{
		if (formatter == null)
		{
			formatter = new DecimalFormat();
			formatter.setMinimumIntegerDigits(1);
			formatter.setMinimumFractionDigits(2);
			formatter.setMaximumFractionDigits(18);
			formatter.setGroupingSize(0);
		}
		double val = value/100d;
		return formatter.format(val).toString();
	}

	/**
	 * Renders the Discount column. A "?" at the end of the second sub-value is appended again
	 * after the base class formats the number.
	 */
	private class NoDiscountOption extends EclipseNumberRenderer
	{
		public NoDiscountOption(int dec_places, int mr_conv, boolean show_all, boolean use_grouping, boolean display_non_numbers)
		{
			super(dec_places,mr_conv,show_all,use_grouping,display_non_numbers);
		}

		@Override
		protected String getDisplayString(EDynArray value)
		{
			// The marker is read before super.getDisplayString, whose formatting does not keep it.
			String disp = value.toString(1,1,2);
			boolean addQuestion = false;
			if (disp.endsWith("?")) //$NON-NLS-1$
				addQuestion = true;
			disp = super.getDisplayString(value);
			if (addQuestion)
				disp += "?"; //$NON-NLS-1$
			return disp;
		}
	}

	/**
	 * Both validations are created in createColumns, and the public setters then replace their
	 * data lists.
	 */
	private DataValidation invoiceValidation;
	private DataValidation statusValidation;

	/**
	 * Indexes into the 19-slot column array and into every view's column list. They must stay
	 * distinct and within 0 to 18.
	 */
	public final static int INVOICE_COL        = 0;
	public final static int PO_NO_NULL_COL        = 1;
	public final static int CUS_PO_COL        = 2;
	public final static int RELEASE_COL          = 3;
	public final static int HOLD_STATUS_COL    = 4;
	public final static int DUE_DT_COL         = 5;
	public final static int INVOICE_DT_COL     = 6;
	public final static int OPEN_AMT_COL       = 7;
	public final static int DISCOUNT_DT_COL    = 8;
	public final static int DISCOUNT_AVAIL_COL = 9;
	public final static int DISCOUNT_COL       = 10;
	public final static int CASH_COL           = 11;
	public final static int BALANCE_COL        = 12;
	public final static int NOTE_COL           = 13;
	public final static int OLD_INV_COL        = 14;
	public final static int BRANCH_COL         = 15;
	public final static int FREIGHT_COL        = 16;
	public final static int HANDLING_COL       = 17;
	public final static int TAX_COL            = 18;
}
