/*
 * Shows a list of part numbers as a paged table of 20 rows where the user enters order quantities,
 * and hands back the lines with nonzero quantities when the window closes. Opening the frame calls
 * showPage, which fetches row data for that page's lines through the JAVA.PURCH.REORD.GET.DATA
 * subroutine in doDataGet and caches it by 1-based line position in table_data, hist_data,
 * uom_data and msg_data. setTableData then loads that page's slice into main_table. Every table
 * row maps to a global line as current_page * 20 + row + 1, which is how edits, inquiries and
 * messages find their line in pns and qtys. Row selection refreshes the sales history grid, and
 * the replaced up/down actions move across page boundaries.
 */
package com.obnedor.orderentry.purchase;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PurchaseReorderPad
	extends ContentPane
	implements ActionListener, PageScrollListener,
						TableInputChangeListener, ListSelectionListener
{
	/**
	 * Number of lines shown per page; it is also the multiplier in every row-to-line mapping.
	 */
	protected static final int LINES_PER_PAGE = 20;
	/**
	 * Negative markers for the row and column arguments of showPage and setTableData, so they
	 * cannot clash with real indices, which start at 0.
	 */
	protected static final int FIRST_ROW = -1;
	protected static final int LAST_ROW = -2;
	protected static final int FIRST_COL = -3;
	protected static final int LAST_COL = -4;
	protected static final int CURRENT_COL = -5;

	protected EclipseTable main_table;
	protected ProductSalesHistoryGrid history;
	protected JLabel page_label;
	protected EclipseCheckBox hist_toggle;
	protected Ledger order;
	/**
	 * Parallel arrays indexed by 1-based line position; qtys is updated in place as the user edits
	 * the Order Qty column.
	 */
	protected EDynArray pns;
	protected EDynArray qtys;
	protected EDynArray cmts;
	protected EDynArray uom_data;
	/**
	 * Per-line caches filled by doDataGet at the line's global position, so a page already fetched
	 * can be redisplayed without calling the subroutine again.
	 */
	protected EDynArray table_data;
	protected EDynArray hist_data;
	protected EDynArray msg_data;
	/**
	 * Filled only in windowCloseAllowed; getReturnValue gives the empty value until then.
	 */
	protected EDynArray return_value;

	/**
	 * Zero-based index of the page on screen, set only through updateCurrentPage.
	 */
	protected int current_page;
	protected int pg_ct;
	/**
	 * Set from the user's authorised branches in the non-order constructor and reloaded from the
	 * order's stock branch at each actionPerformed.
	 */
	protected String stk_br;

	/**
	 * Created once and reused for every selection change.
	 */
	private Runnable rowUpdateRunnable;

	/**
	 * Purchase Reorder Pad Screen
	 */
	public PurchaseReorderPad(Ledger order, EDynArray pns, EDynArray qtys, EDynArray cmts)
	{
		super("Product Family Selection");
		this.order = order;
		this.pns = new EDynArray(Tools.raise(pns));
		this.qtys = new EDynArray(Tools.raise(qtys));
		this.cmts = new EDynArray(Tools.raise(cmts));
		setNoWindowCloseIfUnvalidated(true);
		table_data = new EDynArray();
		hist_data = new EDynArray();
		return_value = new EDynArray();
		uom_data = new EDynArray();
		msg_data = new EDynArray();

		// Worked example: 45 part numbers give ceil(45 / 20.0) = 3 pages, and the count is not
		// recomputed afterwards.
		pg_ct = calcPageCount();
	}

	/**
	 * Purchase Reorder Pad Screen; non-order use
	 */
	public PurchaseReorderPad(EDynArray pns, EDynArray qtys)
	{
		super("Product Family Selection");
		order = null;
		this.pns = new EDynArray(Tools.raise(pns));
		this.qtys = new EDynArray(Tools.raise(qtys));
		this.cmts = new EDynArray();
		setNoWindowCloseIfUnvalidated(true);
		table_data = new EDynArray();
		hist_data = new EDynArray();
		return_value = new EDynArray();
		uom_data = new EDynArray();
		msg_data = new EDynArray();

		pg_ct = calcPageCount();

		// Takes the first value of the user's AUTH_BRANCHES field as the stock branch when there
		// is no order to supply one.
		stk_br = UserInformation.getField(com.obnedor.files.Initials.AUTH_BRANCHES).get(1,1).toString();
	}

	/**
	 * Returns the lines accepted while this screen was displayed
	 * @return attr 1 = PNs, attr 2 = Order Qtys (with UMs), attr 3 = Comments
	 */
	public String getReturnValue()
	{
		return return_value.toString();
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		JPanel center = new JPanel(new BorderLayout());
		JPanel hist_panel = new JPanel(new BorderLayout());

		center.add(buildMainTable(), BorderLayout.CENTER);

		Icon up = ImageLoader.getImageIcon("toggle_up.gif");
		Icon down = ImageLoader.getImageIcon("toggle_down.gif");
		hist_toggle = new EclipseCheckBox("histCheckBox",
								"Product Sales History", up, true);
		hist_toggle.setSelectedIcon(down);
		hist_toggle.setFocusPainted(false);
		hist_toggle.setMnemonic('S');
		hist_toggle.addActionListener(this);
		Box b = new Box(BoxLayout.X_AXIS);
		b.add(Box.createHorizontalStrut(5));
		b.add(hist_toggle);
		hist_panel.add(b, BorderLayout.NORTH);

		history = new ProductSalesHistoryGrid(order, stk_br, false);
		hist_panel.add(history, BorderLayout.CENTER);
		center.add(hist_panel, BorderLayout.SOUTH);
		add(center, BorderLayout.CENTER);
		add(buildStatusBar(), BorderLayout.SOUTH);
	}

	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		main_table.requestFocus();
		showPage(0, FIRST_ROW, LAST_COL);
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] result = new EMenu[2];
		result[0] = new EMenu("File", 'F');
		result[0].addItem("Exit", 'x', 0, this);

		result[1] = new EMenu("Inquiries", 'I');
		result[1].addItem("History Ledger", KeyEvent.VK_H, 0, this);
		result[1].addItem("Future Ledger", KeyEvent.VK_F, 0, this);
		result[1].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);

		return result;
	}

	@Override
	public boolean windowCloseAllowed()
	{
		// Rebuilt from scratch on each close attempt: every line whose quantity reads as a nonzero
		// integer adds its PN to attribute 1, its quantity joined directly to its cached UM to
		// attribute 2, and its comment to attribute 3.
		return_value.setValue("");
		int ct = pns.dcount();
		for(int i=1; i<=ct; i++)
		{
			if (Tools.uniInt(qtys.get(i)) != 0)
			{
				return_value.set(1, -1, pns.get(i,1));
				return_value.set(2, -1, qtys.get(i).toString() + uom_data.get(i));
				return_value.set(3, -1, cmts.get(i).toString());
			}
		}
		if (!return_value.equals(""))
		{
			// Answering No discards the collected lines, but the method still returns true, so the
			// window always closes.
			if (EclipseOptionPane.showConfirmDialog("ACCEPT_QTYS", this,
								"Accept Entered Quantities?",
								"Accept", EclipseOptionPane.YES_NO_OPTION) == EclipseOptionPane.NO_OPTION)
			{
				return_value.setValue("");
			}
		}
		return true;
	}

	protected String getPNForCurrentRow()
	{
		String result = null;
		int row = main_table.getSelectedRow();
		if (row > -1)
		{
			int xref = (current_page * LINES_PER_PAGE) + row + 1;
			result = pns.toString(xref);
		}
		return result;
	}

	/**
	 * Gives an empty array when no row is selected.
	 */
	protected EDynArray getMessagesForCurrentRow()
	{
		EDynArray result = new EDynArray();
		int row = main_table.getSelectedRow();
		if (row > -1)
		{
			int xref = (current_page * LINES_PER_PAGE) + row + 1;
			result = msg_data.get(xref);
		}
		return result;
	}

	protected void updateHistoryTable()
	{
		int row = main_table.getSelectedRow();
		if (row > -1)
		{
			// Reads the per-row history that setTableData attached under the "HISTORY" key, so no
			// new fetch is made.
			EDynArray hst_data = main_table.getAdditionalData("HISTORY", row);
			history.updateHistoryTable(hst_data);
		}
	}

	protected JScrollPane buildMainTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Product Description", false, 45);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Available Qty", false, 18);
		cols[2] = TableColumnFactory.createReadOnlyColumn("On P/O", false, 15);
		cols[3] = TableColumnFactory.createNumberColumn("Order Qty", 0, 0, true, 15);
		cols[4] = TableColumnFactory.createReadOnlyColumn("UM", false, 5);

		// Right-aligns the Available Qty renderer, whichever of the two component types it turns
		// out to be.
		Object comp = cols[1].getCellRenderer();
		if (comp instanceof JLabel)
			((JLabel)comp).setHorizontalAlignment(JLabel.RIGHT);
		else if (comp instanceof JButton)
			((JButton)comp).setHorizontalAlignment(JButton.RIGHT);

		main_table = new EclipseTable(cols, false, false);
		main_table.addTableInputChangeListener(this);
		main_table.getSelectionModel().addListSelectionListener(this);
		main_table.setHelpID("reorderPadTable");

		// Wraps the table's standard row-navigation actions so that stepping past the first or
		// last row changes the page instead of stopping.
		ActionMap map = main_table.getActionMap();
		Action a = new DownAction(map.get("selectNextRow"));
		map.put("selectNextRow", a);
		a = new UpAction(map.get("selectPreviousRow"));
		map.put("selectPreviousRow", a);
		a = new UpAction(map.get("scrollUpChangeSelection"));
		map.put("scrollUpChangeSelection", a);
		a = new DownAction(map.get("scrollDownChangeSelection"));
		map.put("scrollDownChangeSelection", a);

		// The pageable scroll pane reports page requests back through nextPageSelected,
		// previousPageSelected and gotoPageSelected.
		PageableScrollPane result = new PageableScrollPane(main_table);
		result.addPageScrollListener(this);
		return result;
	}

	protected EclipseStatusBar buildStatusBar()
	{
		page_label = new JLabel();
		EclipseStatusBar result = new EclipseStatusBar();
		// The empty panel takes all spare width, which pushes line info and the page label to the
		// right.
		result.add(new JPanel(), 1.0);
		result.add(main_table.getLineInfoComponent(), 0.25);
		result.add(page_label, 12, 0.0);
		return result;
	}

	protected void toggleHistory()
	{
		history.setVisible(hist_toggle.isSelected());
		main_table.requestFocus();
	}

	protected void showPage(int pg, int sel_row, int sel_col)
	{
		// Each entry has three fields: PN, global line number and current quantity. doDataGet
		// reads them back as fields 1, 2 and 3.
		EDynArray pn_get_list = new EDynArray();
		int ln_ct = pns.dcount();
		int st_ln = (LINES_PER_PAGE * pg) + 1;
		int end_ln = st_ln + LINES_PER_PAGE - 1;
		if (end_ln > ln_ct) end_ln = ln_ct;
		for(int i=st_ln; i<=end_ln; i++)
		{
			String line = table_data.toString(i);
			// A line is fetched if it has no cached row yet, or if a quantity has been entered.
			// Lines with quantities are therefore refreshed each time their page is shown.
			if (line.equals("") || !qtys.get(i).equals(""))
			{
				pn_get_list.set(-1, pns.toString(i) +
							"\u00fd" + Integer.toString(i) +
							"\u00fd" + qtys.get(i));
			}
		}
		if (pn_get_list.equals(""))
		{
			setTableData(pg, sel_row, sel_col);
		}
		else
		{
			try
			{
				doDataGet(pn_get_list);
				setTableData(pg, sel_row, sel_col);
			}
			catch(Exception e)
			{
				// On failure the page is not redrawn and current_page keeps its old value.
				LOGGER.error("Failed to get the data for the part number list." ,e);
			}
		}
	}

	protected void doDataGet(EDynArray pn_get_list) throws Exception
	{
		EDynArray tpns = new EDynArray();
		EDynArray tqtys = new EDynArray();
		int ln_ct = pn_get_list.dcount();
		for(int i=1; i<=ln_ct; i++)
		{
			// Turns the entries into value lists inside attribute 1, one value per requested line,
			// for the subroutine's PN and quantity arguments.
			tpns.set(1, i, pn_get_list.get(i, 1));
			tqtys.set(1, i, pn_get_list.get(i, 3));
		}
		EDynArray tbl_data = new EDynArray();
		EDynArray hst_data = new EDynArray();
		EDynArray um_data = new EDynArray();
		EDynArray msgs_data = new EDynArray();
		if (order != null)
		{
			// With an order, arguments 0 and 1 carry the order ID and generation. In both branches
			// arguments 4 to 7 come back with one attribute per requested line, in request order.
			OESubroutine subr = new OESubroutine(order,
								"JAVA.PURCH.REORD.GET.DATA", 8, false);
			subr.setArg(0, order.getID());
			subr.setArg(1, Integer.toString(order.getGen()));
			subr.setArg(2, tpns);
			subr.setArg(3, tqtys);
			subr.call();
			tbl_data = new EDynArray(subr.getArg(4));
			hst_data = new EDynArray(subr.getArg(5));
			um_data = new EDynArray(subr.getArg(6));
			msgs_data = new EDynArray(subr.getArg(7));
		}
		else
		{
			EclipseSubroutine subr =
						new EclipseSubroutine("JAVA.PURCH.REORD.GET.DATA", 8, true);
			subr.setArg(2, tpns);
			subr.setArg(3, tqtys);
			subr.call();
			tbl_data = new EDynArray(subr.getArg(4));
			hst_data = new EDynArray(subr.getArg(5));
			um_data = new EDynArray(subr.getArg(6));
			msgs_data = new EDynArray(subr.getArg(7));
		}
		for(int i=1; i<=ln_ct; i++)
		{
			// Field 2 of each request entry holds the global line number, so each result goes back
			// into the caches at its own line position.
			int xref = Tools.uniInt(pn_get_list.get(i, 2));
			table_data.set(xref, tbl_data.get(i));
			hist_data.set(xref, hst_data.get(i));
			uom_data.set(xref, um_data.get(i));
			msg_data.set(xref, msgs_data.get(i));
		}
	}

	protected void setTableData(int pg, int row_to_select, int col_to_select)
	{
		EDynArray disp_data = new EDynArray();
		EDynArray addl_data = new EDynArray();
		int ln_ct = pns.dcount();
		int st_ln = (LINES_PER_PAGE * pg) + 1;
		int end_ln = st_ln + LINES_PER_PAGE - 1;
		if (end_ln > ln_ct) end_ln = ln_ct;
		for(int i=st_ln; i<=end_ln; i++)
		{
			disp_data.set(-1, table_data.get(i));
			addl_data.set(-1, hist_data.get(i));
		}
		if (!disp_data.equals(""))
		{
			// The current column is read before setData replaces the rows so that paging can keep
			// the user in the same column.
			int sv_col = -1;
			if (col_to_select == CURRENT_COL)
				sv_col = main_table.getSelectedColumn();
			main_table.setData(disp_data, true, "HISTORY", addl_data);
			int sel_row;
			switch(row_to_select)
			{
			case LAST_ROW  :
				sel_row = main_table.getRowCount() - 1;
				break;
			case FIRST_ROW :
				sel_row = 0;
				break;
			default :
				sel_row = row_to_select;
			}
			switch(col_to_select)
			{
			case CURRENT_COL :
				if (sv_col < 0) sv_col = 0;
				main_table.selectCellAt(sel_row, sv_col);
				break;
			case LAST_COL  :
				// Selects the next-to-last column; with the five columns built here that is index
				// 3, Order Qty.
				main_table.selectCellAt(sel_row, main_table.getColumnCount() - 2);
				break;
			case FIRST_COL :
				main_table.selectCellAt(sel_row, 0);
				break;
			default :
				main_table.selectCellAt(sel_row, col_to_select);
			}
		}
		else
		{
			// An empty slice still clears the table, but no cell is selected.
			main_table.setData(disp_data, true, "HISTORY", addl_data);
		}
		// Runs whether or not the page had rows, so the page label always follows pg.
		updateCurrentPage(pg);
	}

	protected void updateCurrentPage(int new_pg)
	{
		current_page = new_pg;
		// Converts to 1-based numbering for display; for example, page index 1 of 3 shows "Page 2
		// of  3".
		page_label.setText("Page " + (current_page + 1) + "  of  " + pg_ct);
	}

	protected int calcPageCount()
	{
		return (int)Math.ceil(pns.dcount() / (double)LINES_PER_PAGE);
	}

	protected void showReminderMessage(EDynArray productMessage)
	{
		// Shows the text of attribute 2 once for each value counted in attribute 1.
		int ct = productMessage.dcount(1);
		for(int i=1; i<=ct; i++)
			showMessage(productMessage.raise(2).toString());
	}

	/**
	 * Listen for events coming from screen widgets
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (order != null)
			stk_br = order.getField(Ledger.STOCK_BRANCH).toString();
		if (e.getSource().equals(hist_toggle))
			toggleHistory();
		else if (cmd.equals("History Ledger"))
		{
			// Each inquiry needs a selected row; if none is selected the command does nothing.
			String pn = getPNForCurrentRow();
			if (pn != null)
			{
				EclipseWindowController.createWindow(this,
						new InventoryHistoryLedger(pn,
								ToolsDateTime.convertDateJavaToEclipse(new Date()),
								stk_br));
			}
		}
		else if (cmd.equals("Future Ledger"))
		{
			String pn = getPNForCurrentRow();
			if (pn != null)
				EclipseWindowController.createWindow(this, new ProductFutureLedger(pn, stk_br));
		}
		else if (cmd.equals("Inventory Inquiry"))
		{
			String pn = getPNForCurrentRow();
			if (pn != null)
				EclipseWindowController.createWindow(this, new InventoryInquiry(pn, stk_br));
		}
		else if (cmd.equals("Exit"))
			closeWindow();
	}

	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		// Maps the edited row to its global line and stores the new value as that line's quantity,
		// which windowCloseAllowed and showPage later read.
		int xref = (current_page * LINES_PER_PAGE) + row + 1;
		qtys.set(xref, e.getNewID());
	}

	public void nextPageSelected()
	{
		// Does nothing on the last page. Otherwise it moves to the next page, selects its first
		// row and keeps the column.
		if ((current_page + 1) < pg_ct)
			showPage(current_page + 1, FIRST_ROW, CURRENT_COL);
	}

	public void previousPageSelected()
	{
		// Moving back lands on the last row of the previous page, so pressing up continues without
		// a jump.
		if (current_page > 0)
			showPage(current_page - 1, LAST_ROW, CURRENT_COL);
	}

	public void gotoPageSelected()
	{ /* feature not implemented */ }

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips intermediate events while a selection drag is still in progress, so the update
		// runs once per settled selection.
		if (e.getValueIsAdjusting())
			return;
		// The history and message update is handed to the screen's task manager instead of running
		// inside the listener.
		getTaskManager().submitTask(getRowUpdateRunnable());
	}

	protected Runnable getRowUpdateRunnable()
	{
		if (rowUpdateRunnable == null)
		{
			rowUpdateRunnable = new Runnable()
				{
					public void run()
					{
						updateHistoryTable();

						String pn = getPNForCurrentRow();
						// Reminder messages are shown only for rows that carry a nonblank PN.
						if (pn != null && !pn.equals(""))
						{
							EDynArray productMessage = getMessagesForCurrentRow();
							showReminderMessage(productMessage);
						}
					}
				};
		}
		return rowUpdateRunnable;
	}

	// Inner Classes used to control the Navigation of the ROW that is selected
	// 		inside the table during an UP or DOWN
	protected class DownAction extends EAction
	{
		/**
		 * The table's original action, used whenever no page change is needed.
		 */
		private Action parent_action;

		public DownAction(Action parent_action)
		{
			super(PurchaseReorderPad.this);
			this.parent_action = parent_action;
		}

		@Override
		public void runAction(ActionEvent e)
		{
			EclipseTable t = (EclipseTable)e.getSource();
			// On the last row the down key asks for the next page; on the final page that request
			// does nothing, so the selection stays put.
			if (t.getSelectedRow() == (t.getRowCount() - 1))
				nextPageSelected();
			else
				parent_action.actionPerformed(e);
		}
	}

	protected class UpAction extends EAction
	{
		private Action parent_action;

		public UpAction(Action parent_action)
		{
			super(PurchaseReorderPad.this);
			this.parent_action = parent_action;
		}

		@Override
		public void runAction(ActionEvent e)
		{
			EclipseTable t = (EclipseTable)e.getSource();
			// On the first row the up key goes to the previous page, arriving at its last row; on
			// page 0 nothing happens.
			if (t.getSelectedRow() == 0)
				previousPageSelected();
			else
				parent_action.actionPerformed(e);
		}
	}

	/**
	 * Records failures from the page data fetch in showPage.
	 */
	private static final Logger LOGGER = Logger.getLogger(PurchaseReorderPad.class);
}
