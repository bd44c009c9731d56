/*
 * Shows a paged, sortable and filterable grid of products for reorder entry against an order
 * ledger, lets the user type order quantities, and on close returns the accepted product, quantity
 * and comment lists. Rows come from the server subroutine JAVA.SLS.REORD.GET.DATA in two stages: a
 * light call (argument 4 false) that lists every row, then detail calls (argument 4 true) made
 * only for rows on the shown page and its neighbours. DataModel caches all rows keyed by RowId and
 * keeps a sorted, filtered array that the menu actions invalidate. showPage copies a 20-line slice
 * of that array into a read-only product table and a row-header input table that share one model
 * and one selection. Changing the as-of date or bill-to/ship-to drops the rows and refetches them,
 * carrying entered fields over by RowId.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.CusInventoryHistLedger;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own listener for menu commands, page-scroll requests, row-header viewport changes,
 * cell edits and row selection, and routes all of them to one DataModel.
 */
@SuppressWarnings("serial")
public class SalesReorderPad extends ContentPane implements ActionListener, PageScrollListener, ChangeListener, TableInputChangeListener, ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Mode decides how rows are keyed. History rows are keyed by their product id read as an
	 * integer, Product rows by their 1-based position. Only Product mode sends the supplied
	 * product list to the server.
	 */
	public enum Mode
	{
		History, Product
	}

	/**
	 * The chosen value is passed directly to the server as argument 3 of each data call, and the
	 * Bill-To / Ship-To radio items mirror it.
	 */
	public enum EntityType
	{
		BT, ST
	}

	/**
	 * Builds a pad prefilled from three parallel multivalued arrays. Value i of pns, qtys and cmts
	 * is read together into seed row i, which is keyed by the position i.
	 */
	public static SalesReorderPad getProductOrderPad(Ledger order, String title,
			EntityType entityType, EDynArray pns, EDynArray qtys, EDynArray cmts)
	{
		return new SalesReorderPad(order, pns, qtys, cmts, Mode.Product,
				entityType, title);
	}

	/**
	 * Builds a pad with no seed rows, so the server decides the whole product list.
	 */
	public static SalesReorderPad getHistoryReorderPad(Ledger order,
			String title, EntityType entityType)
	{
		return new SalesReorderPad(order, null, null, null, Mode.History,
				entityType, title);
	}

	/**
	 * Only stores state and builds seed rows. The widgets are created later, in initContent and
	 * getExternalMenus. The seed rows become both the model's default product list and its old
	 * rows, so their quantities and comments are merged into the first server fetch.
	 */
	private SalesReorderPad(Ledger order, EDynArray pns, EDynArray qtys,
			EDynArray comments, Mode mode, EntityType entityType, String title)
	{
		super(title);
		this.order = order;
		this.mode = mode;
		this.entityType = entityType;
		setNoWindowCloseIfUnvalidated(true);
		select_data = new EDynArray();
		return_value = new EDynArray();
		Vector<DataRow> modelRows = new Vector<DataRow>();
		if (pns != null)
		{
			// dcount(1) counts the values in attribute 1 and the loop is 1-based, so three
			// products give seed rows with defaultSortIndex 1, 2 and 3.
			int ct = pns.dcount(1);
			for (int i = 1; i <= ct; i++)
			{
				DataRow row = new DataRow(pns.toString(1, i),
						qtys.toString(1, i),
						comments.toString(1, i), i);
				modelRows.add(row);
			}
		}
		dataModel = new DataModel(modelRows);
	}

	@Override
	public void initContent()
	{
		// buildTable must run before buildStatusBar, because the status bar reads the table's
		// line-info component.
		setLayout(new BorderLayout());
		scrollpane = buildTable();
		add(scrollpane, BorderLayout.CENTER);
		add(buildStatusBar(), BorderLayout.SOUTH);
	}

	@Override
	public String getReturnValue()
	{
		// return_value is only filled in windowCloseAllowed, so before closing this returns the
		// empty array's string.
		return return_value.toString();
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		// getFilter dereferences suppress_zeros and limit_hit_count, and sort() reads sort_menu.
		// These menus must therefore exist before any rows are sorted, filtered or re-sorted.
		Component[] result = new Component[5];
		result[0] = new EMenu("File", 'F');
		((EMenu) result[0]).addItem("Print", KeyEvent.VK_P, 0, this);
		((EMenu) result[0]).addItem("Hold", KeyEvent.VK_H, 0, this);
		((EMenu) result[0]).addSeparator();
		((EMenu) result[0]).addItem("Exit", 120, 0, this);
		// INQUIRIES
		result[1] = new EMenu("Inquiries", 'q');
		((EMenu) result[1]).addItem("Customer History", KeyEvent.VK_C, 0, this);
		((EMenu) result[1]).addItem("Inventory History", KeyEvent.VK_I, 0, this);
		// Each item's action command is its label text, and actionPerformed dispatches on that
		// text, so renaming a label also changes which branch it triggers.
		result[2] = new EMenu("Options", 'O');
		((EMenu) result[2]).addItem("Find", KeyEvent.VK_F, KeyEvent.VK_F, this);
		((EMenu) result[2]).addSeparator();
		((EMenu) result[2]).addItem("Change As Of Date", KeyEvent.VK_D,
				KeyEvent.VK_D, this);
		// Toggling either check box only invalidates the sorted cache. The new state is read again
		// when the filter is rebuilt.
		suppress_zeros = new ECheckBoxMenuItem("Suppress Zeros");
		suppress_zeros.setParentPane(this);
		suppress_zeros.setMnemonic('Z');
		suppress_zeros.addActionListener(this);
		((EMenu) result[2]).add(suppress_zeros);
		limit_hit_count = new ECheckBoxMenuItem("Limit Hit Count");
		limit_hit_count.setParentPane(this);
		limit_hit_count.setMnemonic('T');
		limit_hit_count.addActionListener(this);
		((EMenu) result[2]).add(limit_hit_count);
		((EMenu) result[2]).add(buildSortMenu(), 0);
		result[3] = new EMenu("Selection", 'S');
		((EMenu) result[3]).addItem("Select Criteria", KeyEvent.VK_L, 0, this);
		((EMenu) result[3]).addItem("Clear Selection", KeyEvent.VK_C, 0, this);
		result[4] = new EMenu("Mode", 'M');
		bt_menu = new ERadioButtonMenuItem("Bill-To");
		st_menu = new ERadioButtonMenuItem("Ship-To");
		bt_menu.setParentPane(this);
		bt_menu.addActionListener(this);
		st_menu.setParentPane(this);
		st_menu.addActionListener(this);
		st_menu.setMnemonic('S');
		bt_menu.setMnemonic('B');
		ButtonGroup radio_buttons = new ButtonGroup();
		radio_buttons.add(bt_menu);
		radio_buttons.add(st_menu);
		((EMenu) result[4]).add(bt_menu);
		((EMenu) result[4]).add(st_menu);
		// Selecting through the ButtonGroup changes the model without firing an action event, so
		// this initial sync does not trigger entityChanged or a refetch.
		switch (entityType)
		{
		case BT:
			radio_buttons.setSelected(bt_menu.getModel(), true);
			break;
		case ST:
			radio_buttons.setSelected(st_menu.getModel(), true);
			break;
		}

		return result;
	}

	@Override
	public boolean windowCloseAllowed()
	{
		// Collects only rows with a non-zero quantity from the sorted, filtered list, so
		// quantities on rows hidden by the current filter are not returned. Answering No discards
		// everything entered. The close itself is always allowed.
		return_value = getDataModel().getReturnValue();
		if (!return_value.equals(""))
		{
			if (EclipseOptionPane.showConfirmDialog("accept qty", this,
					"Accept Entered Quantities?", "Reorder Pad",
					EclipseOptionPane.YES_NO_OPTION) == EclipseOptionPane.NO_OPTION)
			{
				return_value.setValue("");
			}
		}
		return true;
	}

	protected EMenu buildSortMenu()
	{
		// Adds one radio item for each SortMethod that has a sortName, which leaves out UNSORTED.
		// All items share the action command "SORT" and one ButtonGroup, and sort() finds the
		// selected item by scanning the menu. Deselecting is not possible through the group, so
		// UNSORTED applies only while no item is selected.
		ButtonGroup grp = new ButtonGroup();
		sort_menu = new EMenu("Sort");
		sort_menu.setMnemonic('S');
		SortMethod[] methods = SortMethod.values();
		for (SortMethod method : methods)
		{
			if (method.sortName != null)
			{
				ERadioButtonMenuItem item = new SortMenuOption(method);
				item.setParentPane(this);
				item.setActionCommand("SORT");
				item.addActionListener(this);
				grp.add(item);
				sort_menu.add(item);
			}
		}

		return sort_menu;
	}

	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		// Focus goes to the row header first so the Order Qty cell on page 1, row 0 is ready for
		// input.
		inp_table.requestFocus();
		showPage(1, FIRST_ROW, FIRST_COL);
	}

	/**
	 * The row and column selectors are negative so showPage can tell them apart from real 0-based
	 * indexes. The column constants are 1-based positions within each row's display array, and the
	 * row header maps ORD_QTY and UM to model indexes 0 and 1.
	 */
	protected static final int LINES_PER_PAGE = 20;
	protected static final int FIRST_ROW = -1;
	protected static final int LAST_ROW = -2;
	protected static final int FIRST_COL = -3;
	protected static final int LAST_COL = -4;
	protected static final int CURRENT_COL = -5;
	protected static final int ORD_QTY = 1;
	protected static final int UM = 2;
	protected static final int DESC = 3;
	protected static final int STATUS = 4;
	protected static final int LAST_DATE = 5;
	protected static final int LAST_QTY = 6;
	protected static final int AVAIL_QTY = 7;
	protected static final int SUG_QTY = 8;
	protected static final int LAST_PRC = 9;
	protected static final int PRC = 10;
	protected static final int PRC_LINE = 11;
	protected static final int SEL_CODE = 12;
	protected static final int HITS = 13;
	/**
	 * The product table shows every column except the first two, which are hidden there and shown
	 * instead by inp_table.
	 */
	protected EclipseTable table;
	protected EclipseTable inp_table; // dummy table (for row headers
										// and input values)
	protected JScrollPane scrollpane;

	protected Mode mode;
	protected EntityType entityType;
	protected Ledger order;

	protected DataRow defaultRows;

	/**
	 * Attribute 1 holds the description pattern, 2 the price line and 3 the select code. An empty
	 * value means no selection criteria, and SelectDialog mutates this same object in place.
	 */
	protected EDynArray select_data;
	/**
	 * Recomputed on every showPage call from the current filtered row count.
	 */
	protected int pg_ct;
	protected int current_page; // the current page

	protected JLabel page_label;

	/** turn the page */
	protected void showPage(int page, int row_to_select, int col_to_select)
	{
		// Clamps page into 1..pg_ct. With zero rows pg_ct is 0, so the second check raises the
		// page to 1. For example, a request for page 7 of 5 shows page 5, and a request for page 0
		// shows page 1.
		pg_ct = calcPageCount();
		if (page > pg_ct)
		{
			page = pg_ct;
		}
		if(page < 1){
			page = 1;
		}

		int pg = page;
		
		// Attribute 1 holds the lowered display rows and attribute 2 the lowered RowId indexes.
		// raise(1) undoes the lowering that getTableDataForPage applied.
		EDynArray tableData =   getDataModel().getTableDataForPage(pg);
		EDynArray disp_data = tableData.get(1).raise(1);
		EDynArray addlData  =  tableData.get(2).raise(1);
		if (!disp_data.equals(""))
		{
			// For CURRENT_COL, the column of whichever table has focus is saved before setData
			// replaces the contents, so paging keeps the cursor in the same column.
			int sv_col = -1;
			EclipseTable sv_table = null;
			if (col_to_select == CURRENT_COL)
			{
				if (inp_table.hasFocus())
				{
					sv_table = inp_table;
				}
				else
				{
					sv_table = table;
				}
				sv_col = sv_table.getSelectedColumn();
			}
			// Attaching each row's RowId index under "DataRowIndex" is what lets getIndex map a
			// screen row back to its DataModel entry.
			table.setData(disp_data, false, "DataRowIndex", addlData);
			int sel_row;
			switch (row_to_select)
			{
			// For example, LAST_ROW on a final page holding 5 rows selects row 4, and any
			// non-negative value is used as the row itself.
			case LAST_ROW:
				sel_row = table.getRowCount() - 1;
				break;
			case FIRST_ROW:
				sel_row = 0;
				break;
			default:
				sel_row = row_to_select;
			}
			switch (col_to_select)
			{
			case CURRENT_COL:
				if (sv_col < 0)
				{
					sv_col = 0;
				}
				sv_table.selectCellAt(sel_row, sv_col);
				sv_table.requestFocus();
				break;
			case LAST_COL:
				table.selectCellAt(sel_row, table.getColumnCount() - 1);
				table.requestFocus();
				break;
			// The row is selected in both tables, but focus goes to the Order Qty input column.
			case FIRST_COL:
				table.selectCellAt(sel_row, 0);
				inp_table.selectCellAt(sel_row, 0);
				inp_table.requestFocus();
				break;
			default:
				table.selectCellAt(sel_row, col_to_select);
				table.requestFocus();
			}

		}
		else
		{
			// No rows match, so the table is simply emptied and no cell is selected.
			table.setData(disp_data);
		}
		// The label is updated even when the table is empty, and in that case it reads "Page 1  of
		// 0".
		updateCurrentPage(pg);
	}

	private DataModel getDataModel()
	{
		// The constructor always assigns dataModel, so this normally returns the existing model
		// directly.
		if (dataModel == null)
		{
			synchronized (modelLock)
			{
				if (dataModel == null)
				{
					dataModel = new DataModel();
				}
			}
		}
		return dataModel;
	}

	/** update the display label */
	protected void updateCurrentPage(int new_pg)
	{
		current_page = new_pg;
		page_label.setText("Page " + current_page + "  of  " + pg_ct);
	}

	/** find */
	protected void find()
	{
		// Attribute 1 of the validated input is the product id used for the lookup, and attribute
		// 2 is only used in the not-found message. The search covers only the sorted, filtered
		// rows, so a product hidden by a filter is reported as not found.
		EDynArray result = EclipseOptionPane.showInputDialog("enter product",
				this, "Enter Product", new ProductValidation(), 15);
		if (result != null && !result.equals(""))
		{
			String pn = result.toString(1);
			int index = getDataModel().getDisplayIndexFor(pn);

			if (index >= 0)
			{
				// Converts a 0-based list position to a page and a row. For example, index 45
				// gives page 45/20+1 = 3 and row offset 45%20 = 5.
				int pg = index / LINES_PER_PAGE + 1;
				int ln_offset = index % LINES_PER_PAGE;
				showPage(pg, ln_offset, FIRST_COL);
			}
			else
			{
				EclipseOptionPane.showErrorMessage("dofind", this,
						result.toString(2) + " was not found", getTitle());
			}
		}
	}

	/**
	 * An empty value stands for today and is sent as argument 2 of every server call.
	 */
	protected String asof = "";

	/** change as of date */
	protected void changeAsOf()
	{
		String today = ToolsDateTime.convertDateJavaToEclipse(new Date());
		DateInput inp = new DateInput("");
		inp.setPreferredWidth(8);
		String new_date = EclipseOptionPane.showInputDialog("change as of",
				this, "Enter New As Of Date", inp, getTitle()).toString(1);
		if (new_date != null && !new_date.equals(""))
		{
			// Entering today's date is stored as empty, so going back to today when the default is
			// already in effect does not trigger a refetch.
			if (new_date.equals(today))
			{
				new_date = "";
			}
			// A refetch happens only on a real change. updateAsOfDate keeps the current rows as
			// old rows, so quantities and comments already entered carry over to the rows fetched
			// for the new date.
			if (!new_date.equals(asof))
			{
				asof = new_date;
				dataModel.updateAsOfDate();
				showPage(1, FIRST_ROW, FIRST_COL);
			}
		}
	}

	protected ECheckBoxMenuItem suppress_zeros;
	protected EMenu sort_menu;
	protected boolean limitResultsByHitCount = false;
	protected ECheckBoxMenuItem limit_hit_count;

	protected void select()
	{
		// SelectDialog returns "" for OK and null for Cancel, so the filters are re-applied only
		// after OK.
		if (EclipseWindowController.showDialog(this, new SelectDialog(), true) != null)
		{
			doUpdateFilters();
		}
	}

	protected void doUpdateFilters()
	{
		// Only the sorted cache is invalidated. The filter is rebuilt from menu state and
		// select_data on the next read.
		getDataModel().filtersUpdated();
		redisplayData();
	}

	protected void redisplayData()
	{
		// Any change to data, sort or filter returns the view to page 1, first row, Order Qty
		// column.
		showPage(1, FIRST_ROW, FIRST_COL);
	}
	
	protected void sort()
	{
		boolean hasNewSort = false;
		boolean sortSelected = false;
		// Every component is cast to SortMenuOption. This holds because buildSortMenu adds only
		// those items and no separators.
		Object[] items = sort_menu.getMenuComponents();
		for (int i = 0; i < items.length; i++)
		{
			SortMenuOption menuItem = (SortMenuOption) items[i];
			if (menuItem.isSelected())
			{
				hasNewSort = getDataModel().setSort(menuItem.sortMethod);
				
				sortSelected = true;
				break;
			}
		}
		// With nothing selected the model falls back to the server's order.
		if (!sortSelected)
		{
			hasNewSort = getDataModel().setSort(SortMethod.UNSORTED);
		}
		// setSort reports false when the method has not changed, so reselecting the current sort
		// does not redraw the page.
		if(hasNewSort)
		{
			redisplayData();
		}
	}

	protected void print(boolean prt_it)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String doc_id, form_id, location;
					EDynArray pn_list = new EDynArray();
					// Uses all rows, including those hidden by the filter, ordered by the current
					// sort method.
					DataRow[] rows = getDataModel().getAllRows().values().toArray(new DataRow[]{});
					Arrays.sort(rows, getDataModel().sortMethod);
					
					int ct = rows.length;
					// Subroutine lists are 1-based, so row i-1 of the array becomes value i.
					for (int i = 1; i <= ct; i++)
					{
						pn_list.set(1, i, rows[i-1].getProductId());
					}
					// call the ROUTINE TO GENERATE REPORT DATA SOURCE
					EclipseSubroutine subr = new EclipseSubroutine(
							"JAVA.SLS.REORD.PRINT", 8);
					subr.setArg(0, order.getID());
					subr.setArg(1, Integer.toString(order.getGen()));
					subr.setArg(2, asof);
					subr.setArg(3, mode);
					// "P" is sent for the Print menu item and "H" for Hold. Arguments 6 and 7 are
					// read back as outputs after the call.
					subr.setArg(4, prt_it ? "P" : "H");
					subr.setArg(5, pn_list);
					subr.call();
					doc_id = subr.getArg(6);
					form_id = subr.getArg(7);
					// call the ROUTINE TO PRINT THE GENERATED REPORT
					// DATA SOURCE
					location = Common.getField(60);
					// A local print job is created only for Print, and only when the returned id
					// carries the DOC# prefix. The prefix is stripped, so "DOC#123" becomes "123".
					// A form id without the FORM# prefix becomes empty.
					if (prt_it && doc_id.startsWith("DOC#"))
					{
						doc_id = doc_id.substring(4);
						if (form_id.startsWith("FORM#"))
						{
							form_id = form_id.substring(5);
						}
						else
						{
							form_id = "";
						}
						// create print job object
						ReportPrintJob print_job = new ReportPrintJob(doc_id);
						// format and print report
						print_job.print(SalesReorderPad.this, form_id,
								location, 1, -1, "", "1");
					}
				}
				catch (Exception e)
				{
					// Failures are shown to the user and logged, then swallowed so the processing
					// dialog can finish.
					String msg = "There an error printing reorder pad";
					String addlInfo = ErrorLogDialog.showDialog(SalesReorderPad.this, msg, CLASS_NAME, e);	
					LOGGER.error(msg, e, addlInfo);
				}
			}
		};
		EclipseOptionPane.showProcessingDialog("printreorderpad", this,
				"Building Print Data ...", "Reorder Pad Printing", r);
	}

	protected void showReminderMessage(int row)
	{
		if (row >= 0)
		{
			// Each message value i holds its text in subvalue 1, a list of areas in subvalue 2 and
			// a list of branches in subvalue 3. A message is shown when its area list contains
			// "32" and its branch list is empty or contains the order's stock branch.
			String stk_br = order.getField(Ledger.STOCK_BRANCH);
			int index = getIndex(row);
			DataRow rowData = getDataModel().getRowFor(index);
			if(rowData == null)
			{
				return;
			}
			EDynArray all_msgs = rowData.getDontForgetMessage();
			if (all_msgs.length() == 0)
			{
				return;
			}
			int ct = all_msgs.dcount(1);
			for (int i = 1; i <= ct; i++)
			{
				EDynArray nAreas = all_msgs.get(1, i, 2).raise(2);
				if (nAreas.locate("32", 1, 1) >= 0)
				{
					EDynArray brchs = all_msgs.get(1, i, 3).raise(2);
					if (brchs.equalsString("") || brchs.locate(stk_br,
							1, 1) >= 0)
					{
						showMessage(all_msgs.get(1, i, 1).raise(2).toString());
					}
				}
			}
		}
	}

	/** build the product table with the input table as its row header */
	protected JScrollPane buildTable()
	{
		// The thirteen columns follow the positions of DataRow.asDynArray. Column k shows value
		// k+1, so cols[2], "Product", shows value 3, the description.
		EclipseTableColumn[] cols = new EclipseTableColumn[13];
		cols[0] = TableColumnFactory.createReadOnlyColumn("", false, 0);
		cols[1] = TableColumnFactory.createReadOnlyColumn("", false, 0);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Product", false, 30);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Last Date", false, 12);
		cols[5] = TableColumnFactory.createNumberColumn("Last Qty", 0, 0, false, 8);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Available Qty", false, 15);
		cols[7] = TableColumnFactory.createNumberColumn("Suggested Qty ", 0, 0, false, 15);
		cols[8] = TableColumnFactory.createNumberColumn("Last Price", 2, 2, false, 10);
		cols[9] = TableColumnFactory.createNumberColumn("Price", 2, 2, false, 10);
		cols[10] = TableColumnFactory.createReadOnlyColumn("Price Line", false, 12);
		cols[11] = TableColumnFactory.createReadOnlyColumn("Select Code", false, 12);
		cols[12] = TableColumnFactory.createReadOnlyColumn("Hits", false, 8);
		cols[0].hide();
		cols[1].hide();
		// The renderer type is not fixed, so right alignment is applied to whichever Swing label
		// or button class it turns out to be.
		Object comp = cols[6].getCellRenderer();
		if (comp instanceof JLabel)
		{
			((JLabel) comp).setHorizontalAlignment(JLabel.RIGHT);
		}
		else
		{
			if (comp instanceof JButton)
			{
				((JButton) comp).setHorizontalAlignment(JButton.RIGHT);
			}
		}
		table = new EclipseTable(cols, false, false);
		table.setAutoResizeMode(EclipseTable.AUTO_RESIZE_OFF);
		table.addTableInputChangeListener(this);
		table.getSelectionModel().addListSelectionListener(this);
		table.setHelpID("sReorderTable");
		// The initial viewport width is the sum of the widths of columns 2 through 7, Product
		// through Suggested Qty. The remaining columns are reached by scrolling horizontally,
		// since auto-resize is off.
		Dimension size = table.getPreferredScrollableViewportSize();
		size.width = 0;
		for (int i = 2; i < 8; i++)
		{
			size.width += cols[i].getPreferredWidth();
		}
		table.setPreferredScrollableViewportSize(size);
		// ROW HEADERS
		EclipseTableColumnModel cm = new EclipseTableColumnModel();
		// This is the only editable column. Its model index ORD_QTY-1 = 0 points it at the column
		// hidden in the main table.
		EclipseTableColumn c = TableColumnFactory.createNumberColumn("Order Qty", 0, 0, true, true, false, true, 12, -1, -1, 0, null);
		c.setModelIndex(ORD_QTY - 1);
		cm.addColumn(c);
		EclipseTableColumn c2 = TableColumnFactory.createReadOnlyColumn("UM", false, 6);
		c2.setModelIndex(UM - 1);
		cm.addColumn(c2);

		EclipseTableModel mdl = (EclipseTableModel) table.getModel();
		// inp_table shares the data model and the selection model with table, so rows stay aligned
		// and one selection drives both tables.
		inp_table = new EclipseTable(mdl, cm, false, false, false, false);
		inp_table.setPreferredScrollableViewportSize(inp_table.getPreferredSize());
		inp_table.getTableHeader().setReorderingAllowed(false);
		inp_table.getTableHeader().setResizingAllowed(false);
		inp_table.setSelectionModel(table.getSelectionModel());
		inp_table.setSaveSettingsEnabled(true);
		inp_table.setHelpID("inpReorderTable");
		mdl.setColumnModel(table.getColumnModel());
		// Wraps the default key actions of inp_table. Right from its last column jumps into the
		// product table, Up/Down at the page edges turn pages, Tab and Shift-Tab cross between the
		// tables, and End jumps to the product table's last column.
		ActionMap map = inp_table.getActionMap();
		Action action = new RightAction(map.get("selectNextColumn"));
		map.put("selectNextColumn", action);
		action = new DownAction(map.get("selectNextRow"));
		map.put("selectNextRow", action);
		action = new UpAction(map.get("selectPreviousRow"));
		map.put("selectPreviousRow", action);
		action = new TabAction(map.get("selectNextColumnCell"));
		map.put("selectNextColumnCell", action);
		action = new ShiftTabAction(map.get("selectPreviousColumnCell"));
		map.put("selectPreviousColumnCell", action);
		action = new UpAction(map.get("scrollUpChangeSelection"));
		map.put("scrollUpChangeSelection", action);
		action = new DownAction(map.get("scrollDownChangeSelection"));
		map.put("scrollDownChangeSelection", action);
		map.put("selectLastColumn", new EndAction());
		// In the product table, Left from column 0 and Home both return to the row header on the
		// same row. The other wrappers match the row header's.
		map = table.getActionMap();
		action = new LeftAction(map.get("selectPreviousColumn"));
		map.put("selectPreviousColumn", action);
		action = new DownAction(map.get("selectNextRow"));
		map.put("selectNextRow", action);
		action = new UpAction(map.get("selectPreviousRow"));
		map.put("selectPreviousRow", action);
		action = new TabAction(map.get("selectNextColumnCell"));
		map.put("selectNextColumnCell", action);
		action = new ShiftTabAction(map.get("selectPreviousColumnCell"));
		map.put("selectPreviousColumnCell", action);
		action = new UpAction(map.get("scrollUpChangeSelection"));
		map.put("scrollUpChangeSelection", action);
		action = new DownAction(map.get("scrollDownChangeSelection"));
		map.put("scrollDownChangeSelection", action);
		map.put("selectFirstColumn", new HomeAction());
		// The pageable pane calls nextPageSelected and previousPageSelected. The change listener
		// on the row-header viewport keeps the main vertical scroll bar in step with it.
		PageableScrollPane result = new PageableScrollPane(table);
		result.setRowHeaderView(inp_table);
		result.setCorner(JScrollPane.UPPER_LEFT_CORNER, inp_table.getTableHeader());
		result.addPageScrollListener(this);
		result.getRowHeader().addChangeListener(this);

		return result;
	}

	/** build status bar */
	protected EclipseStatusBar buildStatusBar()
	{
		// page_label is created here and written by showPage, so the status bar must be built
		// before the first page is shown.
		page_label = new JLabel();
		EclipseStatusBar result = new EclipseStatusBar();
		ELabel order_label = new ELabel("order_id", "Order # : "+order.getID());
		result.add(order_label, .5d);

		result.add(table.getLineInfoComponent(), .25d);
		result.add(page_label, 12, .25);

		return result;
	}
	
	/** calculate the number of pages needed to display all products */
	protected int calcPageCount()
	{
		// Rounds up, so 41 filtered rows give 3 pages and 0 rows give 0.
		return getDataModel().getPageCount();
	}

	protected EDynArray ums = new EDynArray();

	protected int getIndex(int row)
	{
		// Returns the RowId index that showPage stored for the screen row. It is a DataModel key,
		// not a position in the sorted list.
		return table.getAdditionalData("DataRowIndex", row).toInt();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Find"))
		{
			find();
		}
		else if (cmd.equals("Inventory History"))
		{
			// The product is found through the selected row's RowId index. The history window
			// opens only for a non-blank product id.
			int row = table.getSelectedRow();
			int index = getIndex(row);
			DataRow rowdata = getDataModel().getRowFor(index);
				if (rowdata != null)
				{
				String pn = rowdata.getProductId();
					if (!pn.equals(""))
					{
						EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn, "",
								order.getField(Ledger.PRICE_BRANCH),
								order.getField(Ledger.DOLLAR_ENTITY)));
					}
				}
				else
				{
					EclipseOptionPane
							.showErrorMessage(
									"no product",
									this,
									"No product was selected.",
									getTitle());
				}
		}
		else if (cmd.equals("Customer History"))
		{
			EclipseWindowController.createWindow(this, new CusInventoryHistLedger(order
					.getField(Ledger.DOLLAR_ENTITY), order
					.getField(Ledger.PRICE_BRANCH)));
		}
		else if (cmd.equals("Change As Of Date"))
		{
			changeAsOf();
		}
		else if (cmd.equals("Suppress Zeros"))
		{
			doUpdateFilters();
		}
		else if (cmd.equals("Limit Hit Count"))
		{
			doUpdateFilters();
		}
		else if (cmd.equals("SORT"))
		{
			sort();
		}
		else if (cmd.equals("Select Criteria"))
		{
			select();
		}
		else if (cmd.equals("Clear Selection"))
		{
			// Clear Selection replaces the criteria with a fresh empty array, so the next filter
			// shows all rows that pass the two check-box filters.
			select_data = new EDynArray();
			doUpdateFilters();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Print"))
		{
			print(true);
		}
		else if (cmd.equals("Hold"))
		{
			print(false);
		}
		else if (cmd.equals("Ship-To"))
		{
			// Switching entity blanks every order quantity and forces a full refetch for the new
			// entity type.
			entityType = EntityType.ST;
			getDataModel().entityChanged();
			redisplayData();
		}
		else if (cmd.equals("Bill-To"))
		{
			entityType = EntityType.BT;
			getDataModel().entityChanged();
			redisplayData();
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e)
	{
		// Writes the edited Order Qty into the DataRow. The table is rebuilt from the rows on
		// every showPage, so an entry survives paging, sorting and refetching only through this
		// step.
		int index = getIndex(e.getRow());
		DataRow row = getDataModel().getRowFor(index);
		row.setOrderQuantity(e.getNewID());
	}

	@Override
	public void nextPageSelected()
	{
		// Stops at the last page. CURRENT_COL keeps the cursor in the same column on the new page.
		if (current_page >= calcPageCount())
		{
			return;
		}
		showPage(current_page + 1, FIRST_ROW, CURRENT_COL);
	}

	@Override
	public void previousPageSelected()
	{
		// Stops at page 1. Going back lands on the last row, so the cursor moves on from the row
		// just above where it was.
		if (current_page <= 1)
		{
			return;
		}
		showPage(current_page - 1, LAST_ROW, CURRENT_COL);
	}

	@Override
	public void gotoPageSelected()
	{
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Mirrors the row-header viewport position onto the main vertical scroll bar, clamped to
		// 0..max-extent. For example, extent 300, max 400 and y 150 give a value of 100.
		JViewport header_view = (JViewport) e.getSource();
		int extent = header_view.getExtentSize().height;
		int max = header_view.getViewSize().height;
		int value = Math.max(0, Math.min(header_view.getViewPosition().y, max - extent));
		scrollpane.getVerticalScrollBar().setValues(value, extent, 0, max);
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Ignoring adjusting events means a click-and-drag selection triggers only one reminder
		// lookup.
		if(e.getValueIsAdjusting())
		{
			return;
		}
		// The reminder lookup runs as a task through the task manager instead of directly inside
		// the selection handler.
		getTaskManager().submitTask(getValueChangeRunnable());
	}
	
	private Runnable getValueChangeRunnable()
	{
		// One runnable is reused. It reads the selected row when it runs, not when it is
		// submitted.
		if(valueChangedRunnable == null )
		{
			valueChangedRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					int row = table.getSelectedRow();
					if (row >= 0)
					{
						showReminderMessage(row);
					}
				}
			};
		}
		return valueChangedRunnable;
	}

	protected class RightAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private Action parent_action;

		public RightAction(Action a)
		{
			parent_action = a;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// At the row header's last column, Right moves into the product table's first column
			// on the same row.
			if (inp_table.getSelectedColumn() == inp_table.getColumnCount() - 1)
			{
				int row = inp_table.getSelectedRow();
				table.selectCellAt(row, 0);
				table.requestFocus();
			}
			else
			{
				parent_action.actionPerformed(e);
			}
		}
	}

	protected class LeftAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private Action parent_action;

		public LeftAction(Action a)
		{
			parent_action = a;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// At the product table's first column, Left moves back into the row header's first
			// column on the same row.
			if (table.getSelectedColumn() == 0)
			{
				int row = table.getSelectedRow();
				inp_table.selectCellAt(row, 0);
				inp_table.requestFocus();
			}
			else
			{
				parent_action.actionPerformed(e);
			}
		}
	}

	protected class DownAction extends EAction
	{
		private static final long serialVersionUID = 1L;

		private Action parent_action;

		public DownAction(Action parent_action)
		{
			super(SalesReorderPad.this);
			this.parent_action = parent_action;
		}

		@Override
		public void runAction(ActionEvent e)
		{
			// At the last row of the page, Down turns to the next page instead of stopping, unless
			// a row-header cell is being edited. On the last page nextPageSelected returns and
			// nothing moves.
			EclipseTable t = (EclipseTable) e.getSource();
			if (t.getSelectedRow() == t.getRowCount() - 1 && !inp_table.isEditing())
			{
				nextPageSelected();
			}
			else
			{
				parent_action.actionPerformed(e);
			}
		}
	}

	protected class UpAction extends EAction
	{
		private static final long serialVersionUID = 1L;

		private Action parent_action;

		public UpAction(Action parent_action)
		{
			super(SalesReorderPad.this);
			this.parent_action = parent_action;
		}

		@Override
		public void runAction(ActionEvent e)
		{
			EclipseTable t = (EclipseTable) e.getSource();
			// At row 0, Up turns to the previous page, where previousPageSelected selects the last
			// row.
			if (t.getSelectedRow() == 0)
			{
				previousPageSelected();
			}
			else
			{
				parent_action.actionPerformed(e);
			}
		}
	}

	protected class HomeAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Scrolls the product table back to column 0 so the view is not left scrolled sideways
			// while focus moves to the row header.
			int row = table.getSelectedRow();
			table.scrollRectToVisible(table.getCellRect(0, 0, true));
			inp_table.selectCellAt(row, 0);
			inp_table.requestFocus();
		}
	}

	protected class EndAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Uses the row-header row, because End is bound only on inp_table.
			int row = inp_table.getSelectedRow();
			table.selectCellAt(row, table.getColumnCount() - 1);
			table.requestFocus();
		}
	}

	protected class TabAction extends EAction
	{
		private static final long serialVersionUID = 1L;

		private Action parent_action;

		public TabAction(Action parent_action)
		{
			super(SalesReorderPad.this);
			this.parent_action = parent_action;
		}

		@Override
		public void runAction(ActionEvent e)
		{
			EclipseTable t = (EclipseTable) e.getSource();
			int col = t.getSelectedColumn();
			int row = t.getSelectedRow();
			// At the last column, Tab moves from the row header into the product table, or from
			// the product table to the next row's Order Qty cell. Past the last row it requests
			// the next page. On the final page showPage clamps that request, so Tab wraps to the
			// top of the same page.
			if (col == t.getColumnCount() - 1)
			{
				if (t.equals(inp_table))
				{
					table.selectCellAt(row, 0);
					table.requestFocus();
				}
				else
				{
					row++;
					if (row >= table.getRowCount())
					{
						showPage(current_page + 1, FIRST_ROW, FIRST_COL);
					}
					else
					{
						table.selectCellAt(row, 0);
						inp_table.selectCellAt(row, 0);
						inp_table.requestFocus();
					}
				}
			}
			else
			{
				parent_action.actionPerformed(e);
			}
		}
	}

	protected class ShiftTabAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private Action parent_action;

		public ShiftTabAction(Action parent_action)
		{
			this.parent_action = parent_action;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			EclipseTable t = (EclipseTable) e.getSource();
			int col = t.getSelectedColumn();
			int row = t.getSelectedRow();
			// At column 0, Shift-Tab moves from the product table back into the row header's last
			// column, or from the row header to the previous row's last product column. Above row
			// 0 it requests the previous page. On page 1 the request clamps back to page 1, ending
			// on its last row and last column.
			if (col == 0)
			{
				if (t.equals(inp_table))
				{
					row--;
					if (row < 0)
					{
						showPage(current_page - 1, LAST_ROW, LAST_COL);
					}
					else
					{
						table.selectCellAt(row, table.getColumnCount() - 1);
						table.requestFocus();
					}
				}
				else
				{
					inp_table.selectCellAt(row, inp_table.getColumnCount() - 1);
					inp_table.requestFocus();
				}
			}
			else
			{
				parent_action.actionPerformed(e);
			}
		}
	}

	protected DataModel dataModel = null;
	protected Object modelLock;
	protected Runnable valueChangedRunnable;

	/**
	 * Holds three stages of data. rows holds every row keyed by RowId, fetched once per entity and
	 * as-of date. sortedFilteredRows caches the display order. Detail fields are filled into rows
	 * a page at a time. Separate locks guard the row map, the sort cache and the server calls.
	 */
	private class DataModel
	{
		private SortMethod sortMethod = SortMethod.UNSORTED;
		private HashMap<RowId, DataRow> rows = null;
		/**
		 * The rows from the previous fetch. Their entered fields are copied into the next fetch,
		 * and then they are dropped.
		 */
		private HashMap<RowId, DataRow> oldRows = null;
		/**
		 * Used only in Product mode, to send the product list to the server.
		 */
		private Collection<DataRow> defaultProducts =  null;
		private Object rowLock = new Object();
		DataRow[] sortedFilteredRows = null;
		/**
		 * Forces getAllRows to refetch even when rows is not null. It is set by entityChanged and
		 * cleared when the fetch starts.
		 */
		boolean isRequireNonDetailFetch = false;
		private Object sortLock = new Object();
		private Object serverTalkLock = new Object();

		public DataModel()
		{
		}

		/**
		 * Seeds oldRows so the quantities and comments passed in are merged into server rows with
		 * the same RowId. In Product mode seed row i and the i-th server row share RowId i, so the
		 * match is by position.
		 */
		public DataModel(Collection<DataRow> modelRows)
		{
			this();
			defaultProducts = modelRows;
			HashMap<RowId, DataRow> newRows = new HashMap<RowId, DataRow>();
			for( DataRow row : modelRows)
			{
				newRows.put(row.getRowId(),row);
			}
			oldRows = newRows;
		}

		public EDynArray getReturnValue()
		{
			// Output positions are compacted over the kept rows. A kept row with quantity "5" and
			// unit "EA" adds "5EA" to attribute 2, with its product in attribute 1 and its comment
			// in attribute 3.
			DataRow[] rows = getSortedFilteredRows();
			int index = 0;
			EDynArray ret = new EDynArray();
			for (DataRow row : rows)
			{
				String orderQuantity = row.getOrderQuantity();
				if( Tools.uniDouble(orderQuantity) != 0.0d)
				{
					index = index + 1;					
					ret.set(1, index, row.getProductId());
					ret.set(2, index, orderQuantity+row.getUnitOfMeasure());
					ret.set(3, index, row.getComments());
				}
			}
			return ret;
		}
		
		public EDynArray getTableDataForPage(int page )
		{
			// With 45 rows, page 3 covers rows 40..59, which is clamped to 40..44, so 5 rows are
			// shown. A page past the end clamps both bounds to 44 and yields only the last row.
			if(page < 1)
			{
				page = 1;
			}
			
			DataRow[] workRows = getSortedFilteredRows();
			if(workRows.length == 0)
			{
				return new EDynArray();
			}

			int startRow = LINES_PER_PAGE*(page-1) ;
			int endRow = startRow+LINES_PER_PAGE-1;
			startRow = Math.min(startRow, workRows.length-1);
			endRow = Math.min(endRow, workRows.length-1);
			workRows = Arrays.copyOfRange(workRows, startRow, endRow+1);
			// Detail for the visible rows is fetched before the page is built, so the shown cells
			// are populated.
			completeTheseRows(workRows);
			
			// The neighbouring pages are prefetched through a worker, so this method does not wait
			// for them.
			queueFetchAdjacentPages(page);
			
			EDynArray ret = new EDynArray();
			// lower(1) packs each list into one attribute of the result, and showPage raises it
			// again.
			EDynArray rowData = rowsAsDynArray(workRows).lower(1);
			EDynArray indexList =  dataArrayRowIndexAsDynArray(workRows).lower(1);
			ret.set(1, rowData);
			ret.set(2, indexList);
			return ret;
		}

		private void queueFetchAdjacentPages(final int page)
		{
			EclipseThreadWorker doRun = new EclipseThreadWorker() {
				@Override
				protected Void run() {
					// page is final so the worker can read it after this method returns.
					fetchAdjacentPages(page);					
					return null;
				}};
				
			EclipseThreadHelper.executeWithoutUI(doRun);
		}

		private void fetchAdjacentPages(int page)
		{
			DataRow[] workRows = getSortedFilteredRows();
			// Covers one page on each side. Page 3 gives rows 20..79, and page 1 gives -20..39,
			// which is clamped to 0..39. Rows that are already complete are skipped, so the
			// current page costs nothing again.
			int startRow = LINES_PER_PAGE*(page-2) ;
			int endRow = startRow+LINES_PER_PAGE*3-1;
			if(startRow < 0)
			{
				startRow = 0;
			}
			startRow = Math.min(startRow, workRows.length-1);
			endRow = Math.min(endRow, workRows.length-1);
			workRows = Arrays.copyOfRange(workRows, startRow, endRow+1);
			completeTheseRows(workRows);
		}

		public void updateAsOfDate()
		{
			synchronized(rowLock)
			{
				// The current rows become oldRows, so the next fetch for the new date keeps the
				// entered quantities and comments.
				oldRows = rows;
				rows = null;
				sortedFilteredRows = null;
			}
		}

		public void entityChanged()
		{
			synchronized(rowLock)
			{
				// Quantities are blanked before the rows are handed over, so only comments carry
				// over to the new entity's rows.
				if(this.rows != null)
				{
					DataRow[] rows = this.rows.values().toArray(new DataRow[]{});
					for(DataRow row: rows )
					{
						row.setOrderQuantity("");
					}
				}
				isRequireNonDetailFetch = true;
				oldRows = this.rows;
				this.rows = null;
				sortedFilteredRows = null;
			}
		}

		/**
		 * Something about the filters and/or sort has changed; Update the rows!
		 */
		public void filtersUpdated()
		{
			// The sorted array is rebuilt lazily, with a freshly read filter, on its next use.
			sortedFilteredRows = null;
		}

		/**
		 * Get the display index (row number) for the given product
		 * @return -1 for none. non-negative index otherwise
		 */
		public int getDisplayIndexFor(String productId)
		{
			// Exact, case-sensitive match, first hit wins. The result is a position in the sorted,
			// filtered list.
			DataRow[] rows = getSortedFilteredRows() ;
			for (int i=0; i<rows.length; i++)
			{
				DataRow row = rows[i];
				if (row.getProductId().equals(productId)) return i;
			}
			return -1;
		}

		public boolean setSort(SortMethod sortMethod)
		{
			// Returns false for the current method so callers can skip an unneeded redraw.
			if(sortMethod.equals(this.sortMethod))
			{
				return false;
			}

			this.sortMethod = sortMethod;
			sortedFilteredRows = null;
			return true;
		}

		public int getPageCount()
		{
			DataRow[] rows = getSortedFilteredRows();
			// Integer row count divided as a double so the result rounds up. For example, 21 rows
			// give ceil(1.05) = 2 pages.
			return (int)Math.ceil(rows.length/(double)LINES_PER_PAGE);
		}
		
		private EDynArray rowsAsDynArray(DataRow[] rows)
		{
			EDynArray result = new EDynArray();
			for(DataRow row: rows)
			{
				// Each row contributes its 13-value display attribute, in the column order of
				// buildTable.
				result.append(row.asDynArray());
			}
			return result;
		}

		private EDynArray dataArrayRowIndexAsDynArray(DataRow[] rows)
		{
			EDynArray result = new EDynArray();
			for (DataRow row : rows)
			{
				// Appended in the same order as rowsAsDynArray, so position n in both lists
				// describes the same row.
				result.append(row.getRowId().index);
			}
			return result;
		}

		private void completeTheseRows(DataRow[] rows)
		{
			// The completeness check and the fetch happen inside one lock. Rows completed by the
			// prefetch thread in the meantime are therefore skipped here rather than fetched
			// twice.
			synchronized (serverTalkLock)
			{
				Vector<DataRow> incompleteRows = new Vector<DataRow>();
				for (DataRow row : rows)
				{
					if (row.isMissingTableData())
					{
						incompleteRows.add(row);
					}
				}
				if (incompleteRows.isEmpty())
					{
					return;
				}
		
				fetchDataForRows(incompleteRows);
			}
		}

		private void fetchDataForRows(Vector<DataRow> incompleteRows)
		{
			synchronized (serverTalkLock)
			{
				EDynArray products = new EDynArray();
				// Rows are grouped by product id because more than one row can name the same
				// product, and every such row must receive the returned detail.
				HashMap<String, ArrayList<DataRow>> incompleteDataRowsMap = new HashMap<String, ArrayList<DataRow>>();
				for (DataRow row : incompleteRows)
				{
					String productId = row.getProductId();
					products.append(1, productId);
		
					if (incompleteDataRowsMap.containsKey(productId))
					{
						incompleteDataRowsMap.get(productId).add(row);
						continue;
					}
		
					ArrayList<DataRow> dataRows = new ArrayList<DataRow>();
					dataRows.add(row);
					incompleteDataRowsMap.put(productId.trim(), dataRows);
				}
		
				OESubroutine subr = new OESubroutine(order,
						"JAVA.SLS.REORD.GET.DATA", 7, false);
				subr.setArg(0, order.getID());
				subr.setArg(1, Integer.toString(order.getGen()));
				subr.setArg(2, asof);
				subr.setArg(3, entityType);
				// true requests detail for only the listed products. The detail comes back as
				// attribute list 6.
				subr.setArg(4, true);
				subr.setArg(5, products);
				try
				{
					subr.call();
				}
				catch (SessionException err)
				{
					throw new Error("Error getting reorder pad data", err);
				}
		
				products = new EDynArray(subr.getArg(5));
				EDynArray tbl_data = new EDynArray(subr.getArg(6));
				int ct = tbl_data.dcount();
				for (int i = 1; i <= ct; i++)
				{
					// Value 14 of each returned row is its product id, used to find the rows
					// waiting for it. updateData then fills only the fields those rows are still
					// missing.
					String productId = tbl_data.get(i).toString(1,14).trim();
		
					ArrayList<DataRow> productDataRows = incompleteDataRowsMap.get(productId);
					for (DataRow row : productDataRows)
					{
						row.updateData(tbl_data.get(i));
					}
				}
			}
		}
		
		
		public DataRow getRowFor(long index)
		{
			// RowId equality compares only the index, so a plain RowId finds a ProductRowIndex or
			// HistoryRowIndex key.
			return rows.get(new RowId(index));			
		}

		private DataRow[] getSortedFilteredRows()
		{
			DataRowFilter filter = getFilter();
			// Reads the cache field once into a local, so a concurrent invalidation cannot null it
			// halfway through this call.
			DataRow[] sortedFilteredRows = this.sortedFilteredRows;
			if(sortedFilteredRows == null)
			{
				synchronized (sortLock)
				{
					DataRow[] rows = getAllRows().values().toArray(new DataRow[]{});
					Arrays.sort(rows, sortMethod);
					DataRow[] filteredRows = new DataRow[rows.length];
					int outRowIndex = 0;
					for(int inRowIndex = 0; inRowIndex < rows.length; inRowIndex++ )
					{
						DataRow row = rows[inRowIndex];
						if(!filter.isFilteredOut(row))
						{
							filteredRows[outRowIndex++] = row;
						}
					}
					// Trims to the rows kept. For example, 10 rows of which 7 pass the filter give
					// an array of length 7.
					sortedFilteredRows = Arrays.copyOf(filteredRows, outRowIndex);
					this.sortedFilteredRows = sortedFilteredRows;
				}
			}
			//Return a copy of the array so that casual mutations can't destroy the cache.
			return sortedFilteredRows.clone();
		}

		/**
		 *  Extract the current settings from the UI
		 */
		private DataRowFilter getFilter()
		{
			// Reads the menu state and the criteria at rebuild time, so changing them has no
			// effect until the cache is invalidated.
			boolean isSuppressZeros = suppress_zeros.isSelected();
			boolean isSuppressLimitHitCount = limit_hit_count.isSelected();
			EDynArray filterData = select_data;
			return new DataRowFilter(filterData, isSuppressZeros, isSuppressLimitHitCount);
		}

		private HashMap<RowId, DataRow> getAllRows()
		{
			// Double-checked under rowLock, so concurrent callers trigger only one fetch.
			if (rows == null || isRequireNonDetailFetch)
			{
				synchronized (rowLock)
				{
					if (rows == null || isRequireNonDetailFetch)
					{
						rows = fetchRowsFromServer();
					}
				}
			}
			return rows;
		}

		/**
		 * Do the actual server work to get the row list, carrying over user
		 * entered fields from the previous rows.
		 * 
		 * @throws Error
		 */
		private HashMap<RowId, DataRow> fetchRowsFromServer() throws Error
		{
			synchronized (rowLock)
			{
				// The flag is cleared and oldRows is taken and nulled before the call, so each set
				// of old rows is merged into exactly one fetch.
				isRequireNonDetailFetch = false;
				synchronized (serverTalkLock)
				{
					EDynArray productList = new EDynArray();
					HashMap<RowId, DataRow> oldRows = this.oldRows;
					this.oldRows = null;
					HashMap<RowId,DataRow> newRows = new HashMap<RowId, DataRow>();
					if (mode.equals(Mode.Product) && defaultProducts != null
							&& !defaultProducts.isEmpty())
					{
						for (DataRow row : defaultProducts)
						{
							productList.append(1, row.getProductId());
						}
		
					}
					OESubroutine subr = new OESubroutine(order,
							"JAVA.SLS.REORD.GET.DATA", 7, false);
					subr.setArg(0, order.getID());
					subr.setArg(1, Integer.toString(order.getGen()));
					subr.setArg(2, asof);
					subr.setArg(3, entityType);
					// false asks for the light row list. In Product mode productList holds the
					// default products, and in History mode it stays empty.
					subr.setArg(4, false);
					subr.setArg(5, productList);
		
					try
					{
						subr.call();
					}
					catch (SessionException err)
					{
						throw new Error("Error getting reorder pad data", err);
					}
		
					EDynArray results = new EDynArray(subr.getArg(6));
					// process all rows data
					DataRow row;
					int rowCount = results.dcount();
					for (int index = 1; index <= rowCount; index++)
					{
						// The row's 1-based position becomes its defaultSortIndex, so UNSORTED
						// reproduces the server's order.
						row = new DataRow(results.get(index), index);
						// incorporate any user entered fields from the old rows
						// to the to be new rows.
						DataRow oldRow = oldRows.get(row.getRowId());
						// Copies the old RowId as well as the entered fields, so the row keeps the
						// same key as before.
						row.updateFromOld(oldRow);
						newRows.put(row.getRowId(),row);
					}
					
					return newRows;
				}			
			}			
		}
	}

	/**
	 * A null field means the server has not yet supplied it. updateData fills only null fields, so
	 * later detail never overwrites earlier values. The entered fields orderQuantity and comments
	 * start as empty strings.
	 */
	private class DataRow
	{
		private RowId rowId;
		/**
		 * The position assigned at creation. ProductRowIndex is also built from it.
		 */
		private int defaultSortIndex;// Used for UNSORTED sort method

		private EDynArray sortData = null;
		private String unitOfMeasure = null;
		private String productDescription = null;
		private String productId = null;
		private String status = null;
		private String lastDate = null;
		private String lastQuantity = null;
		private String availableQuantity = null;
		private String suggestedQuantity = null;
		private String lastPrice = null;
		private String price = null;
		private String priceLine = null;
		private String selectCode = null;
		private String hits = null;
		private String keywords = null;
		private EDynArray dontForgetMessage = null;
		private String comments = "";
		private String orderQuantity = "";

		// numeric forms of suggestedQuantity and hits, parsed on first use
		private Float suggestedQuantityAsFloat = null;
		private Float hitsAsFloat = null;

		
		/**
		 * RowId is built after updateData, because HistoryRowIndex reads the product id that
		 * updateData fills in.
		 */
		public DataRow(EDynArray rowData, int defaultSortIndex)
		{
			this.defaultSortIndex = defaultSortIndex;
			updateData(rowData);

			// Note rowId MUST be set after the raw data read in.
			// Update data should be able to be called without
			// modifying the state of the row beyond populating the raw data.
			switch (mode)
			{
			case History:
				rowId = new HistoryRowIndex(this);
				break;
			case Product:
				rowId = new ProductRowIndex(this);
				break;
			}

		}

		/**
		 * Only the product id, quantity and comment are set. Every server field stays null, so
		 * isMissingTableData reports true until the row is completed.
		 */
		public DataRow(String productId, String orderQuantity,
				String comments, int defaultSortIndex)
		{
			this.productId = productId;
			this.orderQuantity = orderQuantity;
			this.comments = comments;
			this.defaultSortIndex = defaultSortIndex;

			// Note rowId MUST be set after the raw data read in.
			// Update data should be able to be called without
			// modifying the state of the row beyond populating the raw data.
			switch (mode)
			{
			case History:
				rowId = new HistoryRowIndex(this);
				break;
			case Product:
				rowId = new ProductRowIndex(this);
				break;
			}
		}

		public RowId getRowId()
		{
			return rowId;
		}

		public void setOrderQuantity(String quantity)
		{
			orderQuantity = quantity;
		}

		public String getComments()
		{
			return comments;
		}

		public String getUnitOfMeasure()
		{
			return unitOfMeasure;
		}

		public String getOrderQuantity()
		{
			return orderQuantity;
		}

		public EDynArray getDontForgetMessage()
		{
			return dontForgetMessage;
		}

		public String getProductId()
		{
			return productId;
		}

		public String getProductDescription()
		{
			return productDescription;
		}

		public String getPriceLine()
		{
			return priceLine;
		}

		public String getSelectCode()
		{
			return selectCode;
		}

		public String getKeywords()
		{
			return keywords;
		}

		
		public float getHitsAsFloat()
		{
			// Parsed once and cached. hits is never reassigned after being set, so the cached
			// value stays valid.
			if (hitsAsFloat == null)
			{
				hitsAsFloat = (float) Tools.uniDouble(hits);
			}
			return hitsAsFloat;
		}
		
		public float getSuggestedQuantityAsFloat()
		{
			if(suggestedQuantityAsFloat == null)
			{
				// Parsed once and cached for the Suppress Zeros check, which runs on every filter
				// rebuild.
				suggestedQuantityAsFloat = (float) Tools.uniDouble(suggestedQuantity);
			}
			return suggestedQuantityAsFloat;
		}

		public String getSortValue(int sortIndex)
		{
			// Returns value sortIndex of attribute 1 of the parsed sort keys, one key for each
			// SortMethod.sortIndex.
			return sortData.toString(1, sortIndex);
		}

		/**
		 * The contents of the rowData should NOT be mutated.
		 * This is assumed to be the raw data from the server.
		 */
		public void updateData(EDynArray rowData)
		{
			if (sortData == null)
			{
				// Attribute 1 of the server row holds the sort keys. It is raised and rewritten
				// before being parsed as its own array.
				String sortString = rowData.get(1).raise(1).toString();
				sortString = sortString.replaceAll("&&~", "\0~");
				sortData = new EDynArray(sortString);
			}
			if (unitOfMeasure == null)
			{
				unitOfMeasure = rowData.toString(1, 2);
			}
			if (productDescription == null)
			{
				productDescription = rowData.toString(1, 3);
			}
			if (status == null)
			{
				status = rowData.toString(1, 4);
			}
			if (lastDate == null)
			{
				lastDate = rowData.toString(1, 5);
			}
			if (lastQuantity == null)
			{
				lastQuantity = rowData.toString(1, 6);
			}
			if (availableQuantity == null)
			{
				String newAvail = rowData.toString(1, 7);
				// When the server sends the literal marker, the field stays null.
				// isMissingTableData then remains true, and a later detail fetch fills it in.
				if(! "%^NULL%^".equals(newAvail))
				{
				availableQuantity = newAvail;
			}
			}
			if (suggestedQuantity == null)
			{
				suggestedQuantity = rowData.toString(1, 8);
			}
			if (lastPrice == null)
			{
				String newLastPrice = rowData.toString(1, 9);
				if(! "%^NULL%^".equals(newLastPrice))
				{
				lastPrice = newLastPrice;
			}
			}
			if (price == null)
			{
				String newPrice = rowData.toString(1, 10);
				if(! "%^NULL%^".equals(newPrice))
				{
				price = newPrice;
			}
			}
			if (priceLine == null)
			{
				priceLine = rowData.toString(1, 11);
			}
			if (selectCode == null)
			{
				selectCode = rowData.toString(1, 12);
			}
			if (hits == null)
			{
				hits = rowData.toString(1, 13);
			}
			if (productId == null)
			{
				productId = rowData.toString(1, 14);
			}
			if (dontForgetMessage == null)
			{
				String message = rowData.toString(1, 15);
				if( !"%^NULL%^".equals(message))
				{
				dontForgetMessage = new EDynArray(message).raise(1);
			}
			}
			if (keywords == null)
			{
				keywords = rowData.toString(1,16);
			}
		}

		public boolean isMissingTableData()
		{
			// Only the four fields a light row may lack are checked. Any one of them still null
			// sends the row to the next detail fetch.
			if (availableQuantity == null)
			{
				return true;
			}
			if (lastPrice == null)
			{
				return true;
			}
			if (price == null)
			{
				return true;
			}
			if (dontForgetMessage == null)
			{
				return true;
			}

			return false;
		}

		public void updateFromOld(DataRow oldRow)
		{
			// A new row with no matching old row keeps its own RowId and empty entered fields.
			if (oldRow == null)
			{
				return;
			}
			rowId = oldRow.rowId;
			orderQuantity = oldRow.orderQuantity;
			comments = oldRow.comments;
		}

		public EDynArray asDynArray()
		{
			// Values 1 through 13 match the column constants ORD_QTY through HITS and the thirteen
			// columns built in buildTable.
			EDynArray result = new EDynArray();
			result.set(1,1,orderQuantity);
			result.set(1,2,unitOfMeasure);
			result.set(1,3,productDescription);
			result.set(1,4,status);
			result.set(1,5,lastDate);
			result.set(1,6,lastQuantity);
			result.set(1,7,availableQuantity);
			result.set(1,8,suggestedQuantity);
			result.set(1,9,lastPrice);
			result.set(1,10,price);
			result.set(1,11,priceLine);
			result.set(1,12,selectCode);
			result.set(1,13,hits);
			return result;
		}

		@Override
		public String toString()
		{
			return "DataRow [rowIndex=" + rowId + ", productId=" + productId + ", orderQuantity=" + orderQuantity + ", productDescription=" + productDescription
					+ ", unitOfMeasure=" + unitOfMeasure + ", status=" + status + ", lastDate=" + lastDate + ", lastQuantity=" + lastQuantity + ", availableQuantity="
					+ availableQuantity + ", suggestedQuantity=" + suggestedQuantity + ", lastPrice=" + lastPrice + ", price=" + price + ", priceLine=" + priceLine
					+ ", selectCode=" + selectCode + ", hits=" + hits + ", comments=" + comments + ", hitsAsFloat=" + hitsAsFloat + ", sortData=" + sortData
					+ ", keywords=" + keywords + "]";
		}
	}
	
	/*
	 * The assumption here is that the index is sortable by order of entry.
	 */
	private enum SortMethod implements Comparator<DataRow>
	{
		/**
		 * UNSORTED orders rows by their position in the server's reply. Every other method
		 * compares the per-row sort keys as strings with compareTo.
		 */
		UNSORTED
		{
			/**
			 * This is for sorting the rows based on the order returned From the
			 * server
			 */
			@Override
			public int compare(DataRow o1, DataRow o2)
			{
				// Subtraction cannot overflow here, since positions are small positive counters
				// starting at 1.
				return o1.defaultSortIndex - o2.defaultSortIndex;
			}
		},
		PRICE_LINE(1, "Price Line", 'P'), DESCRIPTION(2, "Description", 'D'), HITS(3, "Hits", 'H'), SUGGESTED_QUANTITY(4, "Suggested Quantity", 'S'), ASCENDING_LAST_DATE(
				5, "Ascending Last Date", 'A'), DESCENDING_LAST_DATE(6, "Descending Last Date", 'L'), PRODUCT_SELECT_CODE(7, "Product Select Code", 'C');

		final int sortIndex;
		final String sortName;
		final char mnemonic;

		private SortMethod()
		{
			// A null sortName keeps UNSORTED out of the Sort menu.
			this(0, null, (char) 0);// These members are not meant to be used
									// here.
		}

		private SortMethod(int sortIndex, String sortName, char mnemonic)
		{
			this.sortIndex = sortIndex;
			this.sortName = sortName;
			this.mnemonic = mnemonic;
		}

		@Override
		public int compare(DataRow o1, DataRow o2)
		{
			// Hits, suggested quantity and descending date negate the comparison, so the largest
			// key comes first. All other methods sort ascending.
			switch (this)
			{
			case HITS:// Allows most-hit at top
			case SUGGESTED_QUANTITY://Allows The highest suggested quantity first.
			case DESCENDING_LAST_DATE:
				return -o1.getSortValue(sortIndex).compareTo(o2.getSortValue(sortIndex));
			default:
				return o1.getSortValue(sortIndex).compareTo(o2.getSortValue(sortIndex));
			}
		}
	}

	private class SortMenuOption extends ERadioButtonMenuItem
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Carries the method so sort() can apply it directly from the selected item.
		 */
		final SortMethod sortMethod;

		public SortMenuOption(SortMethod sortMethod)
		{
			super(sortMethod.sortName);
			this.setMnemonic(sortMethod.mnemonic);
			this.sortMethod = sortMethod;
		}
	}

	/**
	 * Describes the filter to apply to rows
	 */
	public class DataRowFilter
	{
		/**
		 * Built fresh from the UI on every cache rebuild, so it holds a snapshot of the settings.
		 */
		EDynArray filterData;
		boolean isSuppressZeros;
		boolean isSuppressLimitHitCount;

		public DataRowFilter(EDynArray filterData, boolean isSuppressZeros, boolean isSuppressLimitHitCount)
		{
			this.filterData = filterData;
			this.isSuppressZeros = isSuppressZeros;
			this.isSuppressLimitHitCount = isSuppressLimitHitCount;
		}

		/**
		 * Is this row allowed in the current scheme? Return true if it should not be displayed. Return false if it should be displayed.
		 */
		public boolean isFilteredOut(DataRow row)
		{
			// SUPPRESS ZEROES
			if (isSuppressZeros && row.getSuggestedQuantityAsFloat() == 0)
			{
				// Checks run in order and the first match hides the row. Suppress Zeros hides rows
				// whose suggested quantity parses to 0, and Limit Hit Count hides rows with fewer
				// than 1 hit.
				return true;
			}

			// LIMIT HIT COUNT
			if (isSuppressLimitHitCount && row.getHitsAsFloat() < 1f )
			{
				return true;
			}

			//Rest are only applicable if you have something selected up.
			if (filterData.equals(""))
			{
				return false;
			}

			// PATTERN SEARCH
			String descriptionFilter = filterData.toString(1).toUpperCase();
			// The pattern is a case-insensitive substring of the description plus keywords. For
			// example, "bolt" matches a description "HEX BOLT 1/2".
			if (!descriptionFilter.isEmpty()) // check if the pattern is present
			{
				String desc_keyword = row.getProductDescription().toUpperCase()+" " + row.getKeywords().toUpperCase();
				if (desc_keyword.indexOf(descriptionFilter) == -1)
				{
					return true;
				}
			}

			// Price Line
			String priceLineFilter = filterData.toString(2);
			if (!priceLineFilter.isEmpty())
			{
				String priceLine = row.getPriceLine();
				// Price line and select code must match exactly when set. A blank criterion is
				// skipped.
				if (!priceLine.equals(priceLineFilter))
				{
					return true;
				}
			}

			// SELECT CODE
			String selectCodeFilter = filterData.toString(3);
			if (!selectCodeFilter.isEmpty())
			{
				String selectCode = row.getSelectCode();
				if (!selectCode.equals(selectCodeFilter))
				{
					return true;
				}
			}
			return false;
		}
	}

	private static class RowId
	{
		/**
		 * The only identity of a row. equals and hashCode use this index alone, so subclasses with
		 * the same index are equal.
		 */
		public final long index;
		public RowId(long index)
		{
			this.index = index;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// The standard long-to-int fold that mixes the high and low 32 bits of the index.
			result = prime * result + (int) (index ^ (index >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object that)
		{
			if (this == that)
				return true;
			if (that == null)
				return false;
			RowId other = (RowId) that;
			if (index != other.index)
				return false;
			return true;
		}
	}

	private static class ProductRowIndex extends RowId
	{
		public ProductRowIndex(DataRow row)
		{
			// The key is the row's position, so seed rows and server rows match by position.
			super(row.defaultSortIndex);
		}
	}

	private static class HistoryRowIndex extends RowId
	{
		public HistoryRowIndex(DataRow row)
		{
			// The key is the product id read through Tools.uniInt, so the same product keeps the
			// same key across refetches.
			super(Tools.uniInt(row.getProductId()));
		}
	}

	/**
	 * Edits the outer select_data in place. Returns "" on OK and null on Cancel, which select()
	 * checks before re-filtering.
	 */
	protected class SelectDialog extends ContentPane implements ActionListener {
		private static final long serialVersionUID = 1L;

		protected InputField pattern, line, code;

		public SelectDialog() {
			super("Reorder Pad Selection Criteria");
		}

		@Override
		public String getReturnValue() {
			return ret_val;
		}

		@Override
		public void initContent() {
			setLayout(new BorderLayout(0, 5));
			setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
			pattern = new InputField("f1", null, -1, true);
			line = new InputField("f2", new Validation("PRICE.LINE,1", "MCU"),
					25, true);
			code = new InputField("f3", new ControlValidation(
					"VALID.PRD.SELECT"), 25, true);
			pattern.setPreferredWidth(15);
			// The fields are prefilled from the current criteria, so reopening the dialog shows
			// the active selection.
			pattern.setValue(select_data.toString(1));
			line.setValue(select_data.toString(2));
			code.setValue(select_data.toString(3));
			InputPanel p = new InputPanel();
			p.add("Select Pattern", pattern);
			p.add("Select Line", line);
			p.add("Product Select Code", code);
			add(p, BorderLayout.NORTH);
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
			EButton b = new EButton("", "OK");
			b.setMnemonic('O');
			b.addActionListener(this);
			p2.add(b);
			b = new EButton("", "Cancel");
			b.setMnemonic('C');
			b.addActionListener(this);
			p2.add(b);
			add(p2, BorderLayout.SOUTH);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if (cmd.equals("OK")) {
				String pat = pattern.getID();
				String ln = line.getID();
				String cd = code.getID();
				// All blanks reset the criteria to empty, which makes isFilteredOut skip the
				// pattern, line and code checks entirely.
				if (pat.equals("") && ln.equals("") && cd.equals("")) {
					select_data.setValue("");
				} else {
					// setValue replaces the whole array with the pattern first, and then
					// attributes 2 and 3 are written, so no old criteria survive.
					select_data.setValue(pat);
					select_data.set(2, ln);
					select_data.set(3, cd);
				}
				ret_val = "";
			} else if (cmd.equals("Cancel")) {
				ret_val = null;
			}
			closeWindow();
		}

		protected String ret_val = null;
	}

	
	/** current return value */
	protected EDynArray return_value;
	/**
	 * Passed to ErrorLogDialog and used as the logger name when printing fails.
	 */
	private static final String CLASS_NAME =  SalesReorderPad.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * Both items are wired to actionPerformed, where their labels select the entity type.
	 */
	private ERadioButtonMenuItem bt_menu;
	private ERadioButtonMenuItem st_menu;
	
	

}
