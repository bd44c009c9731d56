/*
 * Displays a spooled columnar report in a scrolling table whose rows are fetched page by page from
 * a server subroutine, and lets the user rearrange columns, sort, search, print, save and derive a
 * report-writer design. Every server exchange goes through callRoutine, which sends a command plus
 * session identifiers and stores the identifiers the server returns, so later calls continue the
 * same server-side state. Opening the frame sends the start command, parseInitialData builds the
 * columns, heading and first page, and later pages arrive through requestReceived as the table
 * scrolls. The table and the menus must exist before the report loads, because parsing uses both
 * the table and the report-writer menu item. An optional line-number column sits beside the table
 * and is grown in step with the line counts the server reports.
 */
package com.obnedor.reports.viewer;

import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PrintSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.ColumnatedReportPrintDialog;
import com.obnedor.reports.ReportDisplayOptions;
import com.obnedor.reports.ReportSearchDialog;
import com.obnedor.table.DynamicTable;
import com.obnedor.table.DynamicTableDataManager;
import com.obnedor.table.DynamicTableModel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

public class ColumnatedReportViewer extends AbstractReportViewer implements DynamicTableDataManager
{

	/**
	 * Built in createBodyScroller; almost every other method assumes it already exists.
	 */
	private ReportTable table;
	private EMenu[] menus;
	/**
	 * Created lazily on the first server call and reused for every later one.
	 */
	private EclipseSubroutine comm_link;
	private String doc_id;
	private String rpt_title;
	private EDynArray rpt_heading;
	/**
	 * Raised from the start data: attribute 1 holds user IDs and attribute 2 the matching
	 * view-only flags; saving warns when it holds more than one user.
	 */
	private EDynArray fwd_list;
	/**
	 * Multivalued column data with one value per visible column in each attribute: 2 is the
	 * heading, 3 the source file or a marker such as Base, 4 totals, 5 break-ons, 6 the
	 * conversion, 8 the preferred width and 12 the column identifier. full_col_data holds the
	 * dictionary list for the options dialog and is cleared whenever start data is parsed.
	 */
	private EDynArray col_data, full_col_data;
	private EDynArray sort_info;
	private EDynArray addl_sel;
	private EDynArray col_prompt_data;
	private EMenuItem gen_rw_mi;
	/**
	 * Set from the start data; when true, saving first asks the user to confirm.
	 */
	private boolean is_rep_analyzer;
	private String orig_base_file;
	/**
	 * Next identifier handed to the options dialog for new columns; it starts at the visible
	 * column count plus one.
	 */
	private int next_col_id;
	private ReportDisplayOptions disp_opts;
	private ReportSearchDialog search_dialog;
	/**
	 * Cells already reported by a search, marked "1" at 1-based row and column, so Find Next moves
	 * past them; cleared on each new search and whenever the options change.
	 */
	private EDynArray line_found = new EDynArray();
	private SearchBar search_bar;
	private String id_file_name;
	/**
	 * sv_id, tempfile_id and id_file_name are returned by the server after each call and sent back
	 * on the next; they are null until the first call.
	 */
	private String tempfile_id;
	private String sv_id;
	
	// Colors for the table display
	private Color grand_tot_color = UIManager.getColor( "EclipseTable.totalBackground" );
	private Color tot_ln_color = UIManager.getColor( "blueHighlight" );

	private static final Logger LOGGER = Logger.getLogger(ColumnatedReportViewer.class);

	/**
	 * The additional selection starts empty, so the options dialog and the comparisons in
	 * showDisplayOptions have a non-null value before the user changes anything.
	 */
	public ColumnatedReportViewer(String doc_id)
	{
		this.doc_id = doc_id;
		addl_sel = new EDynArray();
	}

	/**
	 * When the frame opens we load the data.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		displayReport();
	}

	protected JScrollPane createBodyScroller()
	{
		// Stays -1 when no REPORTS record exists, and ReportTable then builds no line-number
		// column.
		int line_number_length = -1;

		// See if the system is setup to display line numbers on the report
		EDynArray e = Tools.readRecord("REPORTS", doc_id, 50);
		if(e != null)
			line_number_length = e.toInt(1, 47); // The max line number length

		// The table starts with no columns; parseInitialData adds them once the server has
		// described them.
		table = new ReportTable(new EclipseTableColumn[0], this, line_number_length);
		table.setHelpID("reportTable");
		table.setVisibleRowCount(20);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSearchTableEnabled(false);

		setLineLabel(table.getLineInfoComponent());

		// Add detail popup items
		table.addPopupItem("View Detail", this, true);
		table.addPopupItem("Edit Detail", this, false);

		// Add the display options header menu
		EMenuItem[] header_items = new EMenuItem[1];
		header_items[0] = new EMenuItem("Display Options");
		header_items[0].setParentPane(this);
		header_items[0].addActionListener(this);
		table.setHeaderPopupMenus(header_items);

		// ReportTable may already have attached its line-number header and corner button to this
		// pane in its constructor.
		JScrollPane pane = (JScrollPane)table.getScrollContainer();
		return pane;
	}

	protected EclipseStatusBar createStatusBar()
	{
		// Uses the table's progress bar, so createBodyScroller must already have run.
		EclipseStatusBar sb = new EclipseStatusBar();
		sb.add(getViewOnlyLabel(), 6, 0.0);
		sb.add(new javax.swing.JLabel(), 1.0);
		sb.add(table.getProcessingProgressBar(), 10, 0.0);
		sb.add(getLineLabelContainer(), 15, 0.0);
		return sb;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		// Built once on first request and then cached; parseInitialData uses gen_rw_mi, so the
		// menus must exist before the report loads.
		if(menus == null)
			createMenus();
		return menus;
	}

	protected void createMenus()
	{
		menus = new EMenu[4];

		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this, true, false);
		menus[0].addSeparator();
		// Kept in a field so parseInitialData can disable it when the report has no base file.
		gen_rw_mi = menus[0].addItem("Create Report Writer", KeyEvent.VK_C, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 0, this);

		menus[1] = new EMenu("Search", 'S');
		menus[1].addItem("Find", KeyEvent.VK_F, KeyEvent.VK_F, this);
		menus[1].addItem("Find Next", KeyEvent.VK_N, 0, this).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		menus[1].addSeparator();
		menus[1].addItem("Go To Line", KeyEvent.VK_G, KeyEvent.VK_G, this);

		menus[2] = new EMenu("Detail", 'D');
		menus[2].addItem("View Detail", 118, 118, this);
		menus[2].addItem("Edit Detail", KeyEvent.VK_E, KeyEvent.VK_E, this);
		menus[3] = new EMenu("Report Options", 'R');
		menus[3].addItem("Display Options", KeyEvent.VK_O, KeyEvent.VK_O, this);
	}

	public void actionPerformed(ActionEvent ev)
	{
		// Menu items and popup items share this listener and are told apart only by their command
		// text.
		String cmd = ev.getActionCommand();

		if(cmd.equals("Display Options"))
			showDisplayOptions();
		else if(cmd.equals("Go To Line"))
		{
			NumberInput field = new NumberInput("toLineInput");
			field.setPreferredWidth(8);
			EDynArray e = EclipseOptionPane.showInputDialog("actionPerformed", this, "Go to line # ", field);

			if(e == null)
				return;

			// An empty first value means no number was entered.
			if(e.toString(1, 1, 1).equals(""))
				return;

			// Line numbers are 1-based for the user: entering 5 selects table row 4, and a number
			// above the count of rows held is ignored.
			int line = Tools.uniInt(field.getID());
			if(line > 0 && line <= table.getRowCount())
				table.selectCellAt(line - 1, 0);
		}
		else if(cmd.indexOf("Detail") >= 0)
		{
			// Covers both View Detail and Edit Detail; the prefix decides whether the screen is
			// view-only.
			viewEditLine(cmd.startsWith("View"));
		}
		else if(cmd.startsWith("Find"))
		{
			// "Find" starts a new search through the dialog, while "Find Next" continues from the
			// selected row with the previous text.
			boolean new_search = cmd.indexOf("Next") == -1;
			doSearch(new_search);
		}
		else if(cmd.equals("Save"))
			doSave(false);
		else if(cmd.equals("Save New"))
			doSave(true);
		else if(cmd.equals("Exit"))
			closeWindow();
		else if(cmd.equals("Create Report Writer"))
			generateRepWriter();
		else if(cmd.equals("Print"))
			doPrint();
	}

	private EDynArray getSelectionData(int start, int end)
	{
		// Sends the visible column identifiers in their display order, lowered one level so they
		// fit into a single delimited argument.
		EDynArray new_order = getCurrentColumnOrder().lower(1);

		EDynArray result = new EDynArray();

		try
		{
			// The reply holds the rows from start to end, with the count of further lines as its
			// last value; on failure an empty array is returned, so callers still get a result.
			result = callRoutine("&GET.SELECTION.DATA&\u00fe" + start + "\u00fe" + end + "\u00fe" + new_order);
		}
		catch(Exception ex)
		{
			LOGGER.error( "Failed to complete call to subroutine GET.SELECTION.DATA.", ex );
		}

		return result;
	}

	protected void viewEditLine(boolean view_only)
	{
		int line = -1;
		String check_str = "";
		// Only the first selected row is used.
		line = table.getSelectedRow();

		// Columns are found by their identifier rather than by position, because the user may have
		// reordered the view; each non-blank displayed value is prefixed with that column's
		// attribute-14 value and followed by a space.
		if(line > -1)
		{
			// Get the number of visible columns
			int ct = col_data.dcount(12);

			// Hunt through each of the columns gathering data
			for(int i = 1; i <= ct; i++)
			{
				// Column ID
				String col_id = col_data.toString(12, i);

				// The Column
				TableColumn c = table.getColumn(col_id);

				// Getting the Index
				int index = c.getModelIndex();

				// Getting the Value
				String disp_val = table.getDisplayValueAt(line, index).trim();

				String id = "";
				if((disp_val != null) && (!disp_val.equals("")))
				{
					// A prefix P and a value 1001 add "P1001 " to the string.
					id = col_data.toString(14, i) + disp_val;
					check_str = check_str + id + " ";
				}
			}

			// The assembled string goes to a view or edit screen, with view_only choosing which.
			Tools.viewEditString(this, check_str, view_only);
		}
	}

	private void showDisplayOptions()
	{
		try
		{
			// The dictionary data is fetched once and cached until parseInitialData clears it, and
			// the dialog is created once and then reused.
			if(full_col_data == null)
				full_col_data = callRoutine("&GET.DICT.DATA&");

			if(disp_opts == null)
				disp_opts = new ReportDisplayOptions(rpt_title, full_col_data, col_prompt_data);

			// The current display order of column identifiers, 1-based, so the dialog opens with
			// what the user sees.
			EDynArray vis_col_order = new EDynArray();

			// Getting the column count
			int ct = table.getColumnCount();

			// Adding values to the dynamic array
			for(int i = 0; i < ct; i++)
				vis_col_order.set(i + 1, table.getColumnModel().getColumn(i).getIdentifier());

			// Show the display options dialog
			String ret = disp_opts.showDialog(this, col_data, vis_col_order, sort_info, addl_sel, new EDynArray(), 
					next_col_id);

			// Any answer other than OK leaves the table untouched.
			if(ret.equals("OK"))
			{
				// Reading the new options from the dialog
				EDynArray new_sort_info = disp_opts.getSortInfo();
				EDynArray new_addl_sel = disp_opts.getAdditionalSelection();
				EDynArray new_vis_cols = disp_opts.getVisibleColumnInfo();
				EDynArray new_col_order = disp_opts.getColumnOrder();
				next_col_id = disp_opts.getNextColumnID();
				EDynArray new_break_ons = disp_opts.getBreakOns();
				EDynArray new_totals = disp_opts.getTotals();
				// Both comparisons run before col_data is altered below; when they differ, the
				// dialog's break-on and total values are written into the new column data so that
				// cols_changed reflects them.
				boolean break_on_changed = !col_data.get(5).equals(new_break_ons);
				boolean totals_changed = !col_data.get(4).equals(new_totals);

				if(break_on_changed)
					new_vis_cols.set(5, new_break_ons);
				if(totals_changed)
					new_vis_cols.set(4, new_totals);

				// Whole arrays are compared, so any change to headings, widths, totals or
				// break-ons counts as a column change and triggers a refetch.
				boolean cols_changed = !new_vis_cols.equals(col_data);

				// Each new column found in col_data is struck from attributes 1 to 13 there, so
				// afterwards col_data holds only the columns that disappeared. A new column not in
				// the old set is a hidden Base column shown again or is built fresh with
				// createColumn.
				if(cols_changed)
				{
					ct = new_vis_cols.dcount(1);

					for(int i = 1; i <= ct; i++)
					{
						String col_id = new_vis_cols.get(12, i).toString();
						// locate gives the 1-based position of the identifier among the
						// attribute-12 values, or 0 when it is absent.
						int pos = Tools.locate(col_id, col_data, 12, 1);
						if(pos > 0)
						{
							// Already in old data set, remove to tell what we've done
							col_data.delete(1, pos);
							col_data.delete(2, pos);
							col_data.delete(3, pos);
							col_data.delete(4, pos);
							col_data.delete(5, pos);
							col_data.delete(6, pos);
							col_data.delete(7, pos);
							col_data.delete(8, pos);
							col_data.delete(9, pos);
							col_data.delete(10, pos);
							col_data.delete(11, pos);
							col_data.delete(12, pos);
							col_data.delete(13, pos);
						}
						else if(new_vis_cols.get(3, i).equals("Base"))
						{
							((EclipseTableColumn) ((EclipseTableColumnModel) table.getColumnModel())
									.getColumnAbsolute(col_id)).show();
						}
						else
						{
							// New Column, add it to the table
							table.addColumn(createColumn(i, new_vis_cols));
						}
					}
					// Any remaining col_data are to be removed
					ct = col_data.dcount(1);

					// Leftover columns are dropped: Base columns stay in the model hidden so they
					// can be shown again, and all others are removed outright.
					for(int i = 1; i <= ct; i++)
					{
						String col_id = col_data.get(12, i).toString();
						TableColumn rem_col = table.getColumn(col_id);
						if(col_data.get(3, i).equals("Base"))
							((EclipseTableColumn) rem_col).hide();
						else
							table.getColumnModel().removeColumn(rem_col);
					}
				}

				// Each column is moved in turn to its target index, and positions before i are
				// already settled: from A,B,C with target C,A,B, pass 0 moves C from 2 to 0, and A
				// and B are then already in place.
				ct = new_col_order.dcount();
				for(int i = 0; i < ct; i++)
				{
					String col_id = new_col_order.get(i + 1).toString();
					int cur_vis_pos = table.getColumnModel().getColumnIndex(col_id);
					int col_pos = Tools.locate(col_id, new_vis_cols, 12, 1);
					// If needed, set the column header value
					if(col_pos > 0)
					{
						// A header is rewritten from attribute 2 of the new column data only when
						// it differs.
						TableColumn column = table.getColumnModel().getColumn(cur_vis_pos);
						if(!(column.getHeaderValue().equals(new_vis_cols.get(2, col_pos).toString())))
							column.setHeaderValue(new_vis_cols.get(2, col_pos).toString());
					}
					if(cur_vis_pos != i)
						table.moveColumn(cur_vis_pos, i);
				}

				// Only a change in columns, sort or additional selection makes the server rebuild
				// the report; a pure reorder or header rename does not. The found marks are
				// cleared because row positions may change.
				if(cols_changed
						|| !new_sort_info.equals(sort_info)
						|| !new_addl_sel.equals(addl_sel))
				{
					// Reset the found info
					line_found.setValue("");
					// We have a change of info, fire the change request
					col_data = new_vis_cols;
					sort_info = new_sort_info;
					addl_sel = new_addl_sel;

					String cmd = "&CHANGE.OPTS&\u00fd";
					cmd = cmd + Tools.lower(Tools.lower(col_data)) + "\u00fd";
					cmd = cmd + Tools.lower(sort_info, 2) + "\u00fd";
					cmd = cmd + Tools.lower(addl_sel, 2) + "\u00fd";
					cmd = cmd + table.getBufferSize();
					EDynArray data = callRoutine(cmd);

					// The last value of attribute 1 is the count of report lines not yet loaded;
					// removing it leaves only page data for setTableData.
					int addl_lines = Tools.uniInt(data.remove(1, data.dcount(1)));

					// The table is emptied and refilled from the first page, because the row set
					// has been rebuilt.
					table.clearTable();
					setTableData(data, null);
					table.addExtraHeaderRows(addl_lines);
					table.additionalLinesReceived(addl_lines);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.error( "Failed to complete call to subroutine GET.DICT.DATA.", e );
		}
	}

	/**
	 * Sends one command through a seven-argument subroutine: 0 the document ID, 1 the command, 2
	 * the reply slot, 3, 4 and 6 the server identifiers, and 5 the count of rows loaded.
	 */
	private EDynArray callRoutine(String command) throws SessionException
	{
		EDynArray response = null;

		if(comm_link == null)
			comm_link = new EclipseSubroutine("JAVA.REP.CVIEWER.GET.DATA", 7);

		comm_link.setArg(0, doc_id);
		comm_link.setArg(1, command);
		// Clearing the reply slot keeps the previous reply from being sent back.
		comm_link.setArg(2, "");
		// The identifiers are sent only once the server has assigned them; on the first call they
		// are null and their slots are left unset.
		if(sv_id != null)
			comm_link.setArg(3, sv_id);
		if(tempfile_id != null)
			comm_link.setArg(4, tempfile_id);
		if(id_file_name != null)
			comm_link.setArg(6, id_file_name);
		// Pass the current row count
		comm_link.setArg(5, table.getRowCount());

		comm_link.call();

		response = new EDynArray(comm_link.getArg(2));
		// The server may change any of these, so they are read back after every call and reused on
		// the next.
		doc_id = comm_link.getArg(0);
		sv_id = comm_link.getArg(3);
		tempfile_id = comm_link.getArg(4);
		id_file_name = comm_link.getArg(6);

		// Make sure we downloaded the file without error and if not bail
		if(response.toString().indexOf("&ERROR&") >= 0)
		{
			// An &ERROR& marker anywhere in the reply shows a message and closes the window, but
			// the reply is still returned to the caller.
			EclipseOptionPane.showErrorMessage("callRoutine", this, 
			"There was a file opening error. Please reopen your report!");
			closeWindow();
		}

		return response;
	}

	protected void displayReport()
	{
		try
		{

			// The start command carries the buffer size, so the first page fits what the table
			// holds.
			EDynArray data = callRoutine("&START&\u00fe" + table.getBufferSize());
			parseInitialData(data);

			setTitle("Report Viewer  - " + rpt_title);

			// Determining if the present user is on the forward list and checking if view only
			int pos = Tools.locate(EclipseSession.getUserID(), fwd_list, 1, 1);

			// The user's ID is looked up in attribute 1 of the forward list, and the matching
			// attribute-2 flag sets view-only; users not on the list keep the default.
			if(pos > 0)
				setViewOnly(Tools.uniBoolean(fwd_list.get(2, pos)));
		}
		catch(Exception exc)
		{
			LOGGER.error( "Failed to complete call to subroutine START.", exc );
		}
	}

	private void parseInitialData(EDynArray initial_data)
	{
		// Used both for the first load and after a save, whose replies share one layout: 1 title,
		// 2 heading, 4 forward list, 5 sort, 6 columns, 7 prompts, 8 first page, 9 base file, 10
		// analyzer flag, 11 total line count.
		table.clearTable();
		full_col_data = null; // Just in case it's already been loaded, get a new copy

		// Parsing the title of the form
		rpt_title = initial_data.get(1).toString();

		// Parsing the heading
		rpt_heading = initial_data.get(2);

		// Parsing the FWD list
		fwd_list = new EDynArray(Tools.raise(initial_data.get(4)));
		sort_info = initial_data.get(5);
		// The columns intially visible
		col_data = new EDynArray(Tools.raise(initial_data.get(6)));
		col_prompt_data = new EDynArray(Tools.raise(initial_data.get(7)));

		// Parsing the initial page
		EDynArray init_pg = initial_data.get(8);

		orig_base_file = initial_data.get(9).toString();

		// Attribute 11 is removed before 10, so removing 10 cannot shift 11 down.
		int tot_ln_ct = Tools.uniInt(initial_data.remove(11));
		is_rep_analyzer = Tools.uniBoolean(initial_data.remove(10));

		// A report without a base file cannot yield a report-writer design, so the menu item is
		// disabled.
		gen_rw_mi.setEnabled(!orig_base_file.equals("&NO.BASE.FILE&"));

		// With 6 columns, the next new column gets ID 7.
		next_col_id = col_data.dcount(1) + 1;

		EclipseTableColumn[] cols = createInitialColumns();

		((EclipseTableColumnModel) table.getColumnModel()).removeAllColumns();

		// Columns are rebuilt from col_data after every column in the model, hidden Base ones
		// included, has been removed.
		for(int i = 0; i < cols.length; i++)
			table.addColumn(cols[i]);

		// Parsing the heading info
		EDynArray hdg = rpt_heading;
		int ln_ct = hdg.dcount(1);
		// The heading view shows one line for each value of attribute 2.
		heading_view.setRows(ln_ct);
		heading_view.setText(hdg.toString().replace('\u00fd', '\n'));
		heading_view.setCaretPosition(0);

		// Initial data for the table
		int line_ct = new EDynArray(Tools.raise(init_pg.get(1, 1), 2)).dcount();
		// diff counts the lines beyond the first page: with 120 total lines and 50 on the page, 70
		// more are announced to the table, and a negative result becomes 0.
		int diff = tot_ln_ct - line_ct;
		if(diff < 0) diff = 0;

		// Line-number rows are added for the full total, so later page requests only fill in their
		// values.
		table.addExtraHeaderRows(tot_ln_ct);

		setTableData(init_pg, null);
		table.additionalLinesReceived(diff);
	}

	private EclipseTableColumn[] createInitialColumns()
	{
		// One column is built for each value of attribute 1, in stored order.
		int col_ct = col_data.dcount(1);

		EclipseTableColumn[] cols = new EclipseTableColumn[col_ct];

		for(int i = 0; i < col_ct; i++)
			cols[i] = createColumn(i + 1, col_data);

		return cols;
	}

	private EclipseTableColumn createColumn(int col_idx, EDynArray column_data)
	{
		String heading = column_data.get(2, col_idx).toString();
		String conv = column_data.get(6, col_idx).toString();
		int pref_sz = Tools.uniInt(column_data.get(8, col_idx));
		String col_ident = column_data.get(12, col_idx).toString();

		EclipseTableColumn result;
		// The column type comes from the data: @NOTE@ columns become input columns, conversions
		// starting with MR become number columns, and everything else is read-only.
		if(column_data.get(3, col_idx).equals("@NOTE@"))
			result = TableColumnFactory.createInputTableColumn(heading, null, -1, true, true, true, pref_sz);
		else if(conv.startsWith("MR"))
		{
			// The digits after MR give the decimal places: MR2 gives 2, and plain MR gives 0.
			int dec_places = (conv.length() > 2) ? Tools.uniInt(conv.substring(2)) : 0;
			result = TableColumnFactory.createNumberColumn(heading, dec_places, 0, false, true, false, true, pref_sz);
		}
		else
		{
			result = TableColumnFactory.createReadOnlyColumn(heading, false, pref_sz);
		}

		// Every other method finds this column through the identifier from attribute 12.
		result.setIdentifier(col_ident);
		return result;
	}

	/**
	 * Called when the table needs rows it has not loaded; the selection is saved first and
	 * restored in finally, since refilling rows can disturb it.
	 */
	public void requestReceived(DynamicTableModel.Request request)
	{
		int[] rows = table.getSelectedRows();

		// Getting information about the line
		int start_line = request.getStartLine(0);
		int length = request.getRequestedLineCount(0);
		boolean forward = request.isForward(0);

		EDynArray temp = new EDynArray();

		// The request fields go into attributes 1 to 4 and are sent as the command string.
		temp.set(1, "&GET.RANGE&");
		temp.set(2, start_line);
		temp.set(3, length);
		temp.set(4, forward);

		try
		{
			EDynArray data = callRoutine(temp.toString());

			// As in the options refresh, the last value of attribute 1 is the count of further
			// lines and is removed before the rows are applied.
			int addl_lines = Tools.uniInt(data.remove(1, data.dcount(1)));

			// A canceled request is dropped, though finally still restores the selection and
			// scrolling.
			if(request.isCanceled())
			{
				enableScrolling(true);
				return;
			}

			setTableData(data, request);

			// Only forward requests grow the row count and the line-number column.
			if(request.isForward(0))
			{
				table.addExtraHeaderRows(addl_lines);
				table.additionalLinesReceived(addl_lines);
			}
			request.setCompleted();

		}
		catch(Exception ex)
		{
			LOGGER.error( "Failed to complete call to subroutine GET.RANGE.", ex );
		}
		finally
		{
			if(rows != null && rows.length != 0)
				table.setRowSelectionInterval(rows[0], rows[rows.length - 1]);
			// Scrolling is turned back on for every outcome, errors included.
			enableScrolling(true);
		}

	}

	private void enableScrolling(boolean enabled)
	{
		JScrollPane pane = (JScrollPane)table.getScrollContainer();
		pane.getVerticalScrollBar().setEnabled(enabled);
	}

	public String getTitlePrefix()
	{
		return "Report Viewer";
	}

	/**
	 * The server's total flag picks the colour: 1 for a total, 2 for a grand total, 3 for a break
	 * line in the grid colour; any other value clears it.
	 */
	private void setRowColor(String tot_val, int row)
	{
		if(tot_val.equals("1")) // Total Line
			table.setRowColor(row, tot_ln_color);
		else if(tot_val.equals("2")) // Grand Total Line
			table.setRowColor(row, grand_tot_color);
		else if(tot_val.equals("3")) // Break Line
			table.setRowColor(row, table.getGridColor());
		else // Normal line, clear the color
			table.setRowColor(row, null);
	}

	/**
	 * Page data holds three parallel lists in attribute 1: value 1 the rows, value 3 the total
	 * flags and value 5 the line numbers, each raised one level.
	 */
	protected void setTableData(EDynArray pg_data, DynamicTableModel.Request request)
	{
		// Parsing the visuble line
		EDynArray vis = new EDynArray(Tools.raise(pg_data.get(1, 1), 2));
		EDynArray tot_lns = new EDynArray(Tools.raise(pg_data.get(1, 3), 2));
		EDynArray line_nums = new EDynArray(Tools.raise(pg_data.get(1, 5), 2));

		int line_count = vis.dcount();

		for(int i = 0; i < line_count; i++)
		{
			// Without a request, rows are appended in order, as for the first page or after a
			// refresh.
			if(request == null)
			{
				table.addRow(vis.get(i + 1));
				setRowColor(tot_lns.toString(i + 1), i);
				table.setTableRowHeaderValue(line_nums.toString(i + 1), i);
			}
			else
			{
				// We need to get the row of the line added to the correct row.
				int line = request.addRequestLine(0, vis.get(i + 1));
				// The request maps each line to its table row; a line landing outside the current
				// rows is skipped.
				if(line < 0 || line >= table.getRowCount())
					continue;

				table.setTableRowHeaderValue(line_nums.toString(i + 1), line);
				setRowColor(tot_lns.toString(i + 1), line);
			}
		}
	}

	public boolean windowCloseAllowed()
	{
		try
		{
			// Tells the server to end the session; closing always goes ahead, even if the call
			// fails.
			callRoutine("&STOP&");
		}
		catch(Exception ex)
		{
			LOGGER.error( "Failed to complete call to subroutine STOP.", ex );
		}

		return true;
	}

	private void doSearch(boolean new_search)
	{
		// The dialog is created once, so Find Next reuses its text.
		if(search_dialog == null)
			search_dialog = new ReportSearchDialog();

		if(new_search)
		{
			EclipseWindowController.showDialog(this, search_dialog, true);

			// An empty search text ends the search.
			if(search_dialog.getText().equals("")) return;

			// Resetting the found information
			line_found.setValue("");
		}

		// Get what to search for
		String search_text = search_dialog.getText();

		// Get starting line
		int start_row = 0;
		// Find Next starts from the selected row, or from row 0 when nothing is selected.
		if(!new_search)
		{
			start_row = table.getSelectedRow();
			if(start_row < 0) start_row = 0;
		}

		// If we find anything in the current data no need to go to the server.
		if(doCurrentSearch(start_row, search_text)) return;

		// The server expects a 1-based start line, so row 0 is sent as "1".
		String search_start = "" + (start_row + 1);

		if(search_bar == null)
			search_bar = new SearchBar();

		// The non-modal search bar stays up while the server scans, so the user can cancel.
		EclipseWindowController.showDialog(this, search_bar, false);

		try
		{
			// Try to find it .
			EDynArray result = callRoutine("&DO.SEARCH&\u00fe" + search_start + "\u00fe" + search_text);

			// Attribute 1 of the reply is a status marker or the found row, and attribute 3 is the
			// count of further lines, which is announced before a found row is selected.
			if(result.toString(1).equals("&NOT FOUND&"))
			{
				ContentPane parent = this;

				// While the search bar is showing, the message is placed over it so it appears in
				// front.
				if(search_bar.isVisible() && search_bar.isShowing())
					parent = search_bar;

				EclipseOptionPane.showMessageDialog("doSearch", parent, result.toString(2));
				table.addExtraHeaderRows(Tools.uniInt(result.get(3)));
				table.additionalLinesReceived(Tools.uniInt(result.get(3)));
			}
			else if(result.toString(1).equals("&SEARCH CANCEL&"))
			{
				// Search was canceled so update current number of lines
				table.addExtraHeaderRows(result.toInt(3));
				table.additionalLinesReceived(result.toInt(3));
			}
			else
			{
				int row = Tools.uniInt(result.get(1));
				int col = Tools.uniInt(result.get(2));
				int addl_lines = Tools.uniInt(result.get(3));

				table.addExtraHeaderRows(addl_lines);
				table.additionalLinesReceived(addl_lines);
				// A found row beyond the rows the table holds is not selected.
				if(row < table.getRowCount()) {
					table.selectCellAt(row, col);
					// Marked so that the next Find Next moves past it.
					line_found.set(row + 1, col + 1, "1");
				}
			}
		}
		catch(Exception ex)
		{
			LOGGER.error( "Failed to complete call to subroutine SEARCH CANCEL.", ex );
		}
		finally
		{
			// The search bar is shown while the server search runs, and it is closed here once
			// the search has finished.
			if(search_bar.isVisible())
				search_bar.closeWindow();
		}
	}

	private void doPrint()
	{
		try
		{
			// The print dialog receives the current columns, sort and selection.
			ColumnatedReportPrintDialog dialog = new ColumnatedReportPrintDialog(doc_id, col_data, sort_info, addl_sel);

			String s = EclipseWindowController.showDialog(this, dialog, true);

			if(s.equals("Cancel")) return;

			boolean purge_it = dialog.getPurgeReport().equals("1");

			// Uses the same server subroutine and identifiers as callRoutine, with the
			// make-printable command.
			PrintSubroutine sub = new PrintSubroutine(this, "JAVA.REP.CVIEWER.GET.DATA", 7);
			sub.setArg(0, doc_id);
			sub.setArg(1, "&MAKE.PRINTABLE&");
			sub.setArg(3, sv_id);
			sub.setArg(4, tempfile_id);
			sub.setArg(5, "" + table.getRowCount());
			sub.setArg(6, id_file_name);

			sub.setPageLength(dialog.getPageLength());
			sub.setPageWidth(dialog.getPageWidth());
			sub.setLocation(dialog.getPrinterLocation());
			sub.setForm(dialog.getForm());
			sub.setCopies(dialog.getCopies());
			sub.setSuppressFormFeed(dialog.getSuppressFF());
			sub.setDeleteDocument("1");
			sub.setStartPage(dialog.getStartPage());
			sub.setEndPage(dialog.getEndPage());
			sub.setOrientation(dialog.getOrientation());
			sub.setLineSpacing(dialog.getLineSpacing());
			sub.call();

			// Add any additional lines returned
			EDynArray resp = new EDynArray(sub.getArg(2));
			// Attribute 2 of the reply is the count of further lines, added to the table as after
			// other calls.
			int addl_lines = resp.toInt( 2 );
			table.addExtraHeaderRows(addl_lines);
			table.additionalLinesReceived(addl_lines);

			// Now that the spooled file has been printable lets see if they want it deleted
			if(purge_it)
			{
				// Delete the spooled document
				EclipseSubroutine del_sub = new EclipseSubroutine("SPOOLER.DELETE", 1);
				// When purging was chosen, the spooled document is deleted and the viewer closes.
				del_sub.setArg(0, doc_id);
				del_sub.call();
				closeWindow();
			}

		}
		catch(Exception ex)
		{
			LOGGER.error( "Failed to complete call to subroutine SPOOLER.DELETE.", ex );
		}
	}

	private boolean doCurrentSearch(int start_row, String search_text)
	{
		// Returns true and selects the cell when loaded rows hold a match, so the server is asked
		// only when they hold none.
		int row = -1;
		int col = -1;
		boolean found = false;

		// Go through the current data and look through the values
		for(int i = start_row; 
				(i < table.getRowCount()) && (((DynamicTableModel) table.getModel()).isDataValid(i)); i++)
		{
			for(int j = 0; j < table.getColumnCount(); j++)
			{
				// The match is a case-insensitive substring test on each cell's ID value, so "abc"
				// matches "xABCy"; the scan stops at the first row whose data is not yet valid.
				String s = table.getIDValueAt(i, j).toString().toUpperCase();
				// Cells already marked found are passed over.
				boolean line_done = (Tools.uniBoolean(line_found.get(i + 1, j + 1)));
				if((s.indexOf(search_text.toUpperCase()) >= 0) && (!line_done))
				{
					row = i;
					col = j;
					line_found.set(i + 1, j + 1, "1");
					found = true;
					break;
				}
			}
			if(found) break;
		}

		if((row >= 0) && (col >= 0))
			table.selectCellAt(row, col);

		return found;
	}

	private void doSave(final boolean is_new)
	{
		// For an analyzer report, the save goes ahead only on YES.
		if(is_rep_analyzer)
		{
			String message = 
				"Saving this report will remove all Solar Report Analyzer features.\n";
			if(!is_new)
				message += "You will no longer be able to open this report using Solar Report Analyzer!\n";
			else
				message += "You will not be able to open the new report using Solar Report Analyzer!\n";
			message += "Do you want to continue ? ";

			int op = EclipseOptionPane.showConfirmDialog("doSave1", this, message, getTitle(), 
					EclipseOptionPane.YES_NO_OPTION);

			if(op != EclipseOptionPane.YES_OPTION) return;
		}

		// Overwriting a report shared with other forward-list users needs confirmation, and only
		// NO cancels it.
		if((!is_new) && (fwd_list.get(1).dcount() > 1))
		{
			int ret = EclipseOptionPane.showConfirmDialog("doSave2", this, 
			"This save will affect other users on the forward list." + 
					"\nContinue?",
					"Save", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if(ret == EclipseOptionPane.NO_OPTION)
				return;
		}

		final String new_title;
		// If it's a new save we need to prompt for the new title
		if(is_new)
		{
			// A new save needs a non-empty title, which also becomes the window title.
			new_title = EclipseOptionPane.showInputDialog("doSave3", this, "Enter new title", 20).get(1, 1, 1).
			toString();
			if(new_title.equals("")) return;
			rpt_title = new_title;
			setTitle("Report Viewer - " + rpt_title);
		}
		else
			new_title = "";

		// The save runs inside a processing dialog, and its reply is parsed as start data,
		// reloading the viewer.
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					EDynArray new_order = getCurrentColumnOrder();

					// Sends the current display order of column identifiers and the new title,
					// which is empty when overwriting.
					String command = "&SAVE&\u00fd" + Tools.lower(new_order, 2) + "\u00fd" + new_title;

					EDynArray resp = callRoutine(command);

					parseInitialData(resp);
				}
				catch(Exception e)
				{
					LOGGER.error( "Failed to complete call to subroutine SAVE.", e );
				}
			}
		};

		EclipseOptionPane.showProcessingDialog("doSave4", this, "Saving...", "Save", r);
	}

	private EDynArray getCurrentColumnOrder()
	{
		// Collects the visible column identifiers in display order, 1-based.
		EDynArray col_order = new EDynArray();

		int ct = table.getColumnCount();
		for(int i = 0; i < ct; i++)
			col_order.set(i + 1, table.getColumnModel().getColumn(i).getIdentifier());

		return col_order;
	}

	private void generateRepWriter()
	{
		// Every column must come from the base file or be a Base or @FORMULA@ column; one from any
		// other file stops the creation.
		int ct = col_data.dcount(1);

		// First check all the column dictionaries
		for(int i = 1; i <= ct; i++)
		{
			String file = col_data.get(3, i).toString();

			if(!(file.equals("Base") || file.equals("@FORMULA@") || file.equals(orig_base_file)))
			{
				EclipseOptionPane.showErrorMessage("generateRepWriter", this, 
				"Dictionaries from multiple files exists." + 
				"\nThis cannot be used to generate a Report Writer report.", "Create Error");
				return;
			}
		}

		// The design ID is checked against existing IDs by RepFileIDValidation, while the title is
		// free text.
		InputField id_inp = new InputField("", new RepFileIDValidation(), -1, true);
		InputField title_inp = new InputField("", null, -1, true);
		id_inp.setPreferredWidth(12);

		InputPanel p = new InputPanel();

		p.add(new JLabel("Design ID"), id_inp);
		p.add(new JLabel("Title"), title_inp);

		int ret = EclipseOptionPane.showConfirmDialog("generateRepWriter2", this, p, "Create Report Writer", 
				EclipseOptionPane.OK_CANCEL_OPTION);

		if(ret != EclipseOptionPane.OK_OPTION) return;

		String id = id_inp.getID();
		String title = title_inp.getID();

		// Both fields must be filled in.
		if(id.equals("") || title.equals("")) return;

		try
		{
			EDynArray new_order = getCurrentColumnOrder();

			EDynArray resp = callRoutine("&SAVE.WRITER&\u00fd" + Tools.lower(new_order, 2) + "\u00fd" + 
					id + "\u00fd" + title);

			// When the design cannot be made, the server replies with a marker naming the reason;
			// any other reply shows no message.
			if(resp.toString().equals("&TOO.MANY.SELECTS&"))
				EclipseOptionPane.showErrorMessage("generateRepWriter3", this, 
				"There are too many selections. This cannot be used to" + 
				"\ngenerate a Report Writer report");
			else if(resp.toString().equals("&CSPEC.CONFLICT&"))
				EclipseOptionPane.showErrorMessage("generateRepWriter4", this, 
				"There are columns in the new selection" + 
				"\nthat have column specific data that conflicts with the selction" + 
				"\nthe selection from the original report.  This cannot be used to " + 
				"generate a Report Writer report.", 
				"Save Error");
			else if(resp.toString().equals("&FORMULA.IN.SELECT&"))
				EclipseOptionPane.showErrorMessage("generateRepWriter5", this, 
				"There are formulas in the additional selection." + 
				"\nThis cannot be used to generate a Report Writer report.", 
				"Save Error");
		}
		catch(Exception e)
		{
			LOGGER.error( "Failed to complete call to subroutine SAVE.WRITER.", e );
		}
	}

	/**
	 * A dynamic table that can carry a separate line-number column in the scroll pane's row
	 * header.
	 */
	public class ReportTable extends DynamicTable
	{
		private EclipseTable header_table;

		public ReportTable(EclipseTableColumn[] columns, DynamicTableDataManager manager,
				int row_header_length)
		{
			super(columns, manager);

			// The line-number column is built only for a positive length and is fixed at that
			// width.
			if(row_header_length > 0)
			{
				EclipseTableColumn[] cols = new EclipseTableColumn[1];
				cols[0] = TableColumnFactory.createReadOnlyColumn(null, false, row_header_length, row_header_length, row_header_length);

				header_table = new EclipseTable(cols, false, false, false);
				header_table.setHelpID("columnatedReportViewerHeaderTable");
				header_table.setEnabled(false);
				header_table.setSelectionForeground(getSelectionForeground());
				header_table.setSelectionBackground(getSelectionBackground());
				header_table.setSearchTableEnabled(false);
				header_table.setPrintEnabled(false);
				header_table.setGraphEnabled(false);

				// Sharing the selection model and row height keeps line-number rows aligned and
				// highlighted with the main rows.
				header_table.setSelectionModel(super.getSelectionModel());
				header_table.setRowHeight(super.getRowHeight());
			}

			Container container = super.getScrollContainer();

			JScrollPane scroll_pane = null;

			if(container instanceof JScrollPane)
				scroll_pane = (JScrollPane)container;

			// The header and the corner button are attached only when the container is a scroll
			// pane and a line-number column exists.
			if((scroll_pane != null) && (header_table != null))
			{
				scroll_pane.setRowHeaderView(header_table);

				EButton b = new EButton("ColumnatedReportViewer.ReportTable", "Line#");
				b.setFocusPainted(false);
				b.setRequestFocusEnabled(false);
				b.setMargin(new Insets(0, 0, 0, 0));
				scroll_pane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, b);
			}
		}

		/**
		 * The line-number table gets rows only through this method, so callers add rows whenever
		 * the server reports more lines; without the column it does nothing.
		 */
		public void addExtraHeaderRows(int extra_rows)
		{
			if(header_table == null)
				return;

			for(int i = 0; i < extra_rows; i++)
				header_table.addRow();
		}

		public void setTableRowHeaderValue(String value, int header_row)
		{
			if(header_table != null)
				header_table.setValueAt(value, header_row, 0);
		}

		public void setRowColor(int row, Color c)
		{
			// Rows outside the loaded range are ignored.
			if(row < 0 || row >= getRowCount())
				return;

			super.setRowColor(row, c);

			if(header_table != null)
			{
				// Clearing a colour paints the line-number cell light grey rather than leaving it
				// uncoloured.
				if(c == null) {
					header_table.setRowColor(row, Color.lightGray);
				} else {
					header_table.setRowColor(row, c);
				}
			}
		}

		/**
		 * Fetches the whole report unless use_selection is set and more than one row is selected;
		 * in that case the first through last selected rows are fetched, so selecting rows 3, 4
		 * and 9 fetches 3 to 9.
		 */
		public DynArray getDisplayData(boolean use_selection) 
		{
			int start = 0;
			int end = 0;

			if(!use_selection) {
				end = getRowCount() - 1;
			} else {
				int[] rows = this.getSelectedRows();
				if(rows != null && rows.length > 1)
				{
					start = rows[0];
					end = rows[rows.length - 1];
				} else {
					end = getRowCount() - 1;
				}
			}


			EDynArray e = getSelectionData(start, end);
			// The last value of the reply is the count of further lines; it is removed and
			// announced, and the rest is returned.
			int addl_ct = Tools.uniInt(e.remove(e.dcount()));

			addExtraHeaderRows(addl_ct);
			additionalLinesReceived(addl_ct);

			return new DynArray(e);
		}
	}

	/**
	 * A small non-modal window with a progress bar and a Cancel button, shown during server
	 * searches.
	 */
	public class SearchBar extends ContentPane
	{
		private JProgressBar bar;
		private EButton cancel_button;

		public void initContent()
		{
			cancel_button = new EButton("", "Cancel");
			cancel_button.setMnemonic('C');
			cancel_button.addActionListener(this);
			bar = new JProgressBar(0, 1);
			bar.setString("   Searching ...    ");
			bar.setStringPainted(true);

			JPanel panel = new JPanel(new BorderLayout());
			panel.add(bar, BorderLayout.CENTER);
			panel.add(cancel_button, BorderLayout.EAST);

			panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

			add(panel);
			setTitle("Search");
		}

		/**
		 * Reset each time it opens, because a previous cancel disabled the button and changed the
		 * text.
		 */
		public void frameOpened(EclipseFrameEvent e)
		{
			cancel_button.setEnabled(true);
			bar.setString("   Searching ...    ");
		}

		public void actionPerformed(ActionEvent e)
		{
			if(e.getActionCommand().equals("Cancel"))
				stopSearch();
		}

		/**
		 * Writes a flag record keyed by user ID and document ID and disables the button so it
		 * works once; doSearch closes this window when the server call returns.
		 */
		public void stopSearch()
		{
			bar.setString("   Ending Search ... ");
			cancel_button.setEnabled(false);
			Tools.writeRecord("WORK.MISC", "JV.REP.CVIEWER.STOP.SEARCH~" + EclipseSession.getUserID() + "~" + 
					doc_id, "1");
		}

		public void endSearch()
		{
			closeWindow();
		}
	}

	/**
	 * Rejects design IDs for which a record already exists, and marks an empty entry invalid.
	 */
	private class RepFileIDValidation extends Validation
	{
		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			// IDs are checked in upper case.
			String tmp_word = word.toString().toUpperCase();

			if(!tmp_word.equals(""))
			{
				EDynArray tmp = Tools.readRecord("WORK.MISC", "LREP~" + tmp_word, 2);

				if(tmp != null)
				{
					// After the message, the entry is blanked so the duplicate is not accepted.
					EclipseOptionPane.showErrorMessage("RepFileIDValidation", field.getContentPane(), 
					"This ID already exists. Please try another.", "ID Exists");
					tmp_word = "";
				}

				return getReturn(field, tmp_word, tmp_word);
			}

			// An empty ID is reported as invalid and returns 1.
			fireInvalidData(field);
			return 1;
		}
	}
}
