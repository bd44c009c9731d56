/*
 * Shows a report's data as a grouped table whose rows expand and collapse, fetching rows lazily
 * from a host subroutine, and adds menus for display options, graphing, searching and printing.
 * Opening the frame calls getData with "&INIT&"; the reply carries an init block that defines the
 * columns, drill paths, measures and sort columns, followed by the root rows. Later row, expansion
 * and search requests from the table also pass through getData and doCall. Every doCall sends the
 * shared state: collapsed ids, expansion and rank file names, current drill path, and visible
 * column and rank data. Collapsing trims rows and updates the "grp-id"/"child-ct" data of ancestor
 * rows, and closing the window asks the host to clean up once it has returned file names.
 */
package com.obnedor.reports.viewer;

import com.obnedor.DynArray;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.graphing.GraphOptions;
import com.obnedor.inputs.InputField;
import com.obnedor.reports.ReportPrintDialog;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DynamicTable;
import com.obnedor.table.DynamicTableDataManager;
import com.obnedor.table.DynamicTableModel;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.ExpandableCellEditor;
import com.obnedor.table.ExpandableCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

public class ReportDataAnalyzer extends AbstractReportViewer implements TableInputChangeListener, DynamicTableDataManager
{
	/**
	 * Stores the document id and starts with no collapsed groups and empty expansion and rank file
	 * names. windowCloseAllowed issues a cleanup call only after one of those names has been
	 * filled by a host reply.
	 */
	public ReportDataAnalyzer(String doc_id)
	{
		this.doc_id = doc_id;
		collapsed_ids = new EDynArray();
		exp_file = "";
		rank_file = "";
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Builds the File, Edit and Report Options menus with this viewer as the listener, so
	 * actionPerformed receives each selection by its item text.
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[3];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Open in Report Viewer", KeyEvent.VK_O, 0, false, false);
		menus[0].addSeparator();
		menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();

		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].addItem("View Detail", KeyEvent.VK_W, KeyEvent.VK_W, false, false).setEnabled(false);
		menus[1].addItem("Edit Detail", KeyEvent.VK_E, 0, false, false).setEnabled(false);
		menus[1].addSeparator();
		menus[1].addItem("Find", KeyEvent.VK_F, KeyEvent.VK_F, false, false);
		menus[1].addItem("Find Next", 110, 0, false, false).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

		// Created empty and kept in a field, because buildQuickGraphMenuItems adds items to it
		// only after the init data has been parsed. That method therefore relies on this one
		// having run first.
		quick_graph_menu = new EMenu("Quick Graph", 'Q');

		menus[2] = new EMenu("Report Options", 'O', this, this);
		menus[2].addItem("Create Graph", KeyEvent.VK_G, KeyEvent.VK_G, false, false);
		menus[2].add(quick_graph_menu);
		menus[2].addSeparator();
		menus[2].addItem("Display Options", KeyEvent.VK_O, KeyEvent.VK_O, false, false);

		return menus;
	}

	protected String getTitlePrefix()
	{
		return "Report Data Analyzer";
	}

	/**
	 * The table starts with no columns; configureBodyView sets them once the init data describes
	 * them. The table's own graph, save, search and print features are switched off because this
	 * viewer supplies those actions through its menus. Registering as input change listener sends
	 * expand and collapse edits to inputValueChanged.
	 */
	protected JScrollPane createBodyScroller()
	{
		table = new DynamicTable(new EclipseTableColumn[0], this);
		table.setVisibleRowCount(20);
		table.addTableInputChangeListener(this);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setGraphEnabled(false);
		table.setSaveEnabled(false);
		table.setSearchTableEnabled(false);
		table.setPrintEnabled(false);

		setLineLabel(table.getLineInfoComponent());

		return (JScrollPane)table.getScrollContainer();
	}

	/**
	 * Places the view-only label, a filler panel given weight 1.0 to absorb spare width, the
	 * table's progress bar and the line-info label.
	 */
	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar sb = new EclipseStatusBar();
		sb.add(getViewOnlyLabel(), 6, 0.0);
		sb.add(new JPanel(), 1.0);
		sb.add(table.getProcessingProgressBar(), 10, 0.0);
		sb.add(getLineLabelContainer(), 8, 0.0);
		return sb;
	}


	/**
	 * Sends one request to the host and routes the reply. A type 0 request carries the optional
	 * expanded row (group id, row, maximum lines) plus one row per pending block (last valid
	 * line's group id and number, start line, count, and direction "A" or "D"). A type 1 search
	 * request switches the action to "&SEARCH&". A null request reloads from the root using
	 * "&BASE&". Reply arguments 10 to 12 hold the rows, their group ids and their child counts,
	 * and argument 13 holds error text.
	 */
	private void getData(DynamicTableModel.Request request, String action_flag)
	{
		// Kept in a local variable because the search branch replaces it with "&SEARCH&".
		String action = action_flag;
		try
		{
			EDynArray req_info = new EDynArray();
			EDynArray exp_info = new EDynArray();

			if (request != null)
			{
				switch (request.getType())
				{
					case 0 :
					{
						if (request.hasExpandedRow())
						{
							exp_info.set(1, request.getExpandedRowAddlData("grp-id"));
							exp_info.set(2, Integer.toString(request.getExpandedRow()));
							exp_info.set(3, Integer.toString(request.getMaxExpandedLines()));
						}

						int req_ct = request.getRequestCount();
						for (int i=0 ; i<req_ct ; i++)
						{
							req_info.set(i+1, 1, request.getLasValidtLineAddlData(i, "grp-id"));
							req_info.set(i+1, 2, Integer.toString(request.getLastValidLineNumber(i)));
							req_info.set(i+1, 3, Integer.toString(request.getStartLine(i)));
							req_info.set(i+1, 4, Integer.toString(request.getRequestedLineCount(i)));
							req_info.set(i+1, 5, request.isForward(i) ? "A" : "D");
						}
						break;
					}
					case 1 :
					{
						action = "&SEARCH&";
						DynamicTableModel.SearchRequest s_req = (DynamicTableModel.SearchRequest)request;
						String search_str = s_req.getSearchString();
						int search_row = s_req.getStartRow();
						int search_col = s_req.getStartCol();
						int cur_num_lines = table.getRowCount();
						int buffer_sz = table.getBufferSize();
						String search_grp;
						// A start at cell (0,0) is sent as "&TOP&", so the dialog form of Find
						// always searches from the top; any other start sends the group id of the
						// starting row.
						if (search_row == 0 && search_col == 0)
							search_grp = "&TOP&";
						else
							search_grp = table.getAdditionalData("grp-id", search_row).toString();

						req_info.set(1, search_str);
						req_info.set(2, search_grp);
						// Row and column are sent 1-based, and handleRequestService subtracts 1
						// from the positions that come back.
						req_info.set(3, search_row + 1);
						req_info.set(4, search_col + 1);
						req_info.set(5, cur_num_lines);
						req_info.set(6, buffer_sz);
						break;
					}
				}
			}
			else
			{
				exp_info.set(1, "&BASE&");
				exp_info.set(2, "0");
				exp_info.set(3, Integer.toString(table.getBufferSize()));
			}

			EclipseSubroutine subr = doCall(req_info, exp_info, action);

			// The collapsed ids were just sent as argument 4, so they are cleared and later
			// collapses start a new list. The file names the host returns are stored so they go
			// back with the next call.
			collapsed_ids.setValue("");
			exp_file = subr.getArg(5);
			rank_file = subr.getArg(6);
			EDynArray result = new EDynArray(subr.getArg(10));
			EDynArray root_ids = new EDynArray(subr.getArg(11));
			EDynArray det_ct = new EDynArray(subr.getArg(12));
			String err_msg = subr.getArg(13);
			// When the host reports an error, only the message is shown and no reply lines are
			// applied to the table.
			if (!err_msg.equals(""))
				EclipseOptionPane.showErrorMessage("getData", this, err_msg);
			else if (request != null)
				handleRequestService(request, result, root_ids, det_ct);
			else
				handleDataRefresh(result, root_ids, det_ct);
		}
		catch (Exception e)
		{
			// Every exception in building, sending or applying the request is only logged.
			LOGGER.error("Failed to process request.", e);
		}
	}

	/**
	 * Calls JAVA.REP.ANALYZER.GET with 14 arguments: 0 to 9 are inputs, 5 and 6 are also read
	 * back, and 10 to 13 are outputs. The drill index goes out 1-based. Column and rank data go
	 * out as empty strings while they are still null, which is the case before the init block has
	 * been parsed.
	 */
	private EclipseSubroutine doCall(Object req_info, Object exp_info, Object action_flag) throws SessionException
	{
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.REP.ANALYZER.GET", 14);
		subr.setArg(0, doc_id);
		subr.setArg(1, req_info);
		subr.setArg(2, exp_info);
		subr.setArg(3, action_flag);
		subr.setArg(4, collapsed_ids);
		subr.setArg(5, exp_file);
		subr.setArg(6, rank_file);
		subr.setArg(7, cur_drill + 1);
		subr.setArg(8, vis_col_data == null ? "" : vis_col_data.toString());
		subr.setArg(9, rank_info == null ? "" : rank_info.toString());
		subr.call();

		return subr;
	}

	/**
	 * Walks the reply lines, switching on the code in the first field of each line. "&INIT&"
	 * starts collecting the init block, and the next "&EXP&" parses it, so the columns exist
	 * before any row is added. "&GRP.CT&" carries the total number of root groups, and every other
	 * line becomes a table row. Group ids and child counts are read at the same index i as the
	 * line, so they stay aligned with the reply even across marker lines.
	 */
	private void handleDataRefresh(EDynArray data, EDynArray root_ids, EDynArray det_ct)
	{
		EDynArray init_data = null;
		boolean in_init_data = false;

		int ct = data.dcount();
		int tbl_ln = 0;
		int grp_ct = 0;
		int init_idx = 1;
		for (int i=1 ; i<=ct ; i++)
		{
			EDynArray ln = data.get(i);
			Object code = ln.get(1, 1);
			if (code.equals("&INIT&"))
			{
				init_data = new EDynArray();
				in_init_data = true;
			}
			else if (code.equals("&EXP&"))
			{
				if (in_init_data)
				{
					in_init_data = false;
					parseReportRecordData(init_data);
				}
			}
			else if (code.equals("&GRP.CT&"))
				grp_ct = ln.toInt(1, 2);
			else if (in_init_data)
				init_data.set(init_idx++, ln);
			else
			{
				table.addRow(ln);
				table.setAdditionalData("grp-id", root_ids.toString(i), tbl_ln);
				table.setAdditionalData("child-ct", det_ct.toString(i), tbl_ln);
				tbl_ln++;
			}
		}

		// If the host reports more groups than it sent, the table is told the remainder exists;
		// for example, grp_ct 50 with 20 rows added reports 30 more lines.
		int dif = grp_ct - tbl_ln;
		if (dif > 0)
			table.additionalLinesReceived(dif);

		// Selects the first cell so keyboard navigation starts at the top of a freshly loaded
		// table.
		if (table.getRowCount() > 0)
		{
			table.selectCellAt(0, 0);
			table.requestFocus();
		}
	}

	/**
	 * Applies a reply to a pending table request. "&EXP&" switches following lines to the
	 * expansion, and "&STD&" switches them to the 1-based request block it names. "&GRP.CT&" gives
	 * the expanded row's child total. "&SEARCH.RESULTS&" carries the found cell and the data
	 * range. Each data line is added through the request, and the table row it returns receives
	 * that line's group id and child count.
	 */
	private void handleRequestService(DynamicTableModel.Request request, EDynArray data, EDynArray root_ids, EDynArray det_ct)
	{
		boolean is_exp = false;
		int req_num = 0;
		int exp_added = 0;
		int exp_row = request.getExpandedRow();
		int ct = data.dcount();
		for (int i=0 ; i<ct ; i++)
		{
			// A canceled request stops here without setCompleted being called.
			if (request.isCanceled())
				return;
			EDynArray ln = data.get(i+1);
			if (ln.equals("&EXP&"))
				is_exp = true;
			else if (ln.equals(1, 1, "&STD&"))
			{
				is_exp = false;
				req_num = ln.toInt(1, 2) - 1;
			}
			else if (ln.equals(1, 1, "&GRP.CT&"))
			{
				// The child total is pushed to the expanded row and its ancestors. If fewer
				// expansion lines arrived than the total, the rest are announced; for example, 40
				// children with 15 sent adds 25 lines.
				int grp_ct = ln.toInt(1, 2);
				updateChildCount(exp_row, grp_ct);
				if (exp_added != grp_ct)
					request.addAdditionalLines(grp_ct - exp_added);
			}
			else if (ln.equals(1, 1, "&SEARCH.RESULTS&"))
			{
				// The host reports 1-based positions, so a reported 0 becomes -1 and means nothing
				// was found.
				int found_row = ln.toInt(1, 2) - 1;
				int found_col = ln.toInt(1, 3) - 1;
				int data_st = ln.toInt(1, 4) - 1;
				int data_end = ln.toInt(1, 5) - 1;
				int added_lns = ln.toInt(1, 6);

				if (found_row < 0)
				{
					EclipseOptionPane.showErrorMessage("handleRequestService", this, "'" + search_field.getID() + "' not found", "Search");
					// Resetting the last hit means the next Find Next will not skip a column.
					last_found_row = -1;
					last_found_col = -1;
				}
				else
				{
					last_found_row = found_row;
					last_found_col = found_col;
					if (added_lns > 0)
						request.addAdditionalLines(added_lns);
					((DynamicTableModel.SearchRequest)request).setFound(found_row, found_col, data_st, data_end, false);
				}
			}
			else
			{
				int added_ln;
				if (is_exp)
				{
					added_ln = request.addExpansionLine(ln);
					exp_added++;
				}
				else
					added_ln = request.addRequestLine(req_num, ln);
				table.setAdditionalData("grp-id", root_ids.toString(i+1), added_ln);
				table.setAdditionalData("child-ct", det_ct.toString(i+1), added_ln);
			}
		}
		request.setCompleted();
	}

	/**
	 * Reads the init block's attributes: 1 is the title, 2 the headings, 3 the forward list, 4 the
	 * visible column definitions, 5 the prompts, 6 the drill paths, 7 the measures and 8 the sort
	 * columns. next_col_id continues after the visible columns; for example, 7 columns give 8.
	 * configureBodyView must run before buildQuickGraphMenuItems because it creates the popup
	 * submenu that method fills.
	 */
	private void parseReportRecordData(EDynArray init_data)
	{
		setReportTitle(init_data.toString(1));
		setHeadingText(init_data.get(2));
		setForwardList(init_data.raise(3, 1));
		vis_col_data = init_data.raise(4, 1);
		prompt_data = init_data.raise(5, 1);
		drill_paths = init_data.get(6);
		measure_info = init_data.get(7);
		sort_col_data = init_data.get(8);
		next_col_id = vis_col_data.dcount(1) + 1;
		rank_info = new EDynArray();

		configureBodyView();

		buildQuickGraphMenuItems();
	}

	/**
	 * Builds the columns, then gives every column named in any drill path a shared expandable
	 * editor and renderer, makes it editable and widens it by 2. Comparing the editor against ed
	 * means a column listed in several paths is set up and widened only once; for example, paths
	 * 3,1 and 3,5 configure column 3 once.
	 */
	private void configureBodyView()
	{
		EclipseTableColumn[] cols = createInitialColumns();

		ExpandableCellEditor ed = new ExpandableCellEditor();
		ExpandableCellRenderer rend = new ExpandableCellRenderer();
		int drill_ct = drill_paths.dcount(1);
		for (int drill=1 ; drill<=drill_ct ; drill++)
		{
			int drill_col_ct = drill_paths.dcount(1, drill);
			for (int i=1 ; i<=drill_col_ct ; i++)
			{
				// Drill paths store 1-based column numbers at attribute 1, value drill, subvalue
				// i, so 1 is subtracted to index the array.
				int col = Tools.uniInt(drill_paths.get(1, drill, i)) - 1;
				if (cols[col].getCellEditor() != ed)
				{
					cols[col].setCellEditor(ed);
					cols[col].setCellRenderer(rend);
					cols[col].setEditable(true);
					cols[col].setPreferredWidth(cols[col].getPreferredWidth() + 2);
				}
			}
		}

		table.setColumns(cols);

		setBodyView(table);

		// The popup Quick Graph submenu is created anew on each call and is filled by
		// buildQuickGraphMenuItems.
		p_quick_graph_menu = new EMenu("Quick Graph");

		table.addPopupItem("Create Graph", this, false);
		table.addPopupItem(p_quick_graph_menu);

		EMenuItem item = new EMenuItem("Display Options");
		item.addActionListener(this);
		item.setParentPane(this);
		table.setHeaderPopupMenus(new EMenuItem[] {item});
	}

	/**
	 * Creates one column for each value in attribute 1 of vis_col_data and passes its 1-based
	 * position to createColumn.
	 */
	private EclipseTableColumn[] createInitialColumns()
	{
		int col_ct = vis_col_data.dcount(1);
		EclipseTableColumn[] cols = new EclipseTableColumn[col_ct];

		for (int i=0 ; i<col_ct ; i++)
			cols[i] = createColumn(i + 1, vis_col_data);

		return cols;
	}

	/**
	 * Reads the heading from attribute 2, the conversion from 6, the width from 8 and the
	 * identifier from 12. A conversion starting with "MR" gives a numeric column whose decimal
	 * places are the digits that follow, so "MR2" gives 2 and plain "MR" gives 0; any other
	 * conversion gives a read-only column. Other methods look up and move columns by the
	 * identifier set here.
	 */
	private EclipseTableColumn createColumn(int col_idx, EDynArray column_data)
	{
		String heading = column_data.toString(2, col_idx);
		String conv = column_data.toString(6, col_idx);
		int pref_sz = column_data.toInt(8, col_idx);
		String col_ident = column_data.toString(12, col_idx);

		EclipseTableColumn result;

		if (conv.startsWith("MR"))
		{
			int dec_places = conv.length() > 2 ? Tools.uniInt(conv.substring(2)) : 0;
			result = TableColumnFactory.createNumberColumn(heading, dec_places, 0, false, true, false, true, pref_sz);
		}
		else
			result = TableColumnFactory.createReadOnlyColumn(heading, false, pref_sz);

		result.setIdentifier(col_ident);

		return result;
	}

	/**
	 * Sets the expanded row's child count, then adds the same amount to each ancestor row above
	 * it.
	 */
	private void updateChildCount(int exp_ln, int child_ct)
	{
		table.setAdditionalData("child-ct", Integer.toString(child_ct), exp_ln);
		String grp_id = table.getAdditionalData("grp-id", exp_ln).toString();
		updateParentChildCounts(exp_ln - 1, grp_id, child_ct);
	}

	/**
	 * Group ids are "~"-separated paths, and each step drops the last segment to get the parent
	 * id. Scanning upward from start_ln to the first valid row, each row whose grp-id equals the
	 * current parent receives the delta, and the search then moves to the next parent up. For
	 * example, "A~B~C" updates "A~B" and then "A", stopping when no "~" remains past position 0.
	 * inputValueChanged passes a negative delta when collapsing.
	 */
	private void updateParentChildCounts(int start_ln, String grp_id, int child_delta)
	{
		int pos = grp_id.lastIndexOf('~');
		grp_id = pos > 0 ? grp_id.substring(0, pos) : "";
		int first_valid = table.getFirstValidRow();
		while (start_ln >= first_valid && !grp_id.equals(""))
		{
			String ln_grp = table.getAdditionalData("grp-id", start_ln).toString();
			if (!ln_grp.equals("") && ln_grp.equals(grp_id))
			{
				int cur_val = Tools.uniInt(table.getAdditionalData("child-ct", start_ln));
				cur_val += child_delta;
				table.setAdditionalData("child-ct", Integer.toString(cur_val), start_ln);
				pos = grp_id.lastIndexOf('~');
				grp_id = pos > 0 ? grp_id.substring(0, pos) : "";
			}
			start_ln--;
		}
	}


	/**
	 * Fetches the full dictionary column data once and builds the dialog once, then caches both.
	 * The current on-screen column order is collected by identifier and passed in. Only a dialog
	 * return of 3 applies the changes.
	 */
	private void showDisplayOptions()
	{
		try
		{
			if (full_col_data == null)
			{
				EclipseSubroutine subr = new EclipseSubroutine("JAVA.REP.GET.DICT.DATA", 3);
				subr.setArg(0, doc_id);
				subr.setArg(1, vis_col_data);
				subr.call();
				full_col_data = new EDynArray(subr.getArg(2));
			}

			if (disp_opts == null)
				disp_opts = new AnalyzerDisplayOptions(rpt_title, drill_paths, sort_col_data, measure_info, full_col_data, prompt_data);

			EDynArray vis_col_order = new EDynArray();
			int ct = table.getColumnCount();
			for (int i=0 ; i<ct ; i++)
				vis_col_order.set(i + 1, table.getColumnModel().getColumn(i).getIdentifier());

			int ret = disp_opts.showDialog(this, cur_drill, vis_col_data, vis_col_order, rank_info, next_col_id);
			if (ret == 3)
			{
				int new_drill = disp_opts.getSelectedDrillPath();
				EDynArray new_vis_cols = disp_opts.getVisibleColumnData();
				EDynArray new_col_order = disp_opts.getColumnOrder();
				EDynArray new_rank_info = disp_opts.getRankInfo();
				next_col_id = disp_opts.getNextColumnID();

				// Reconciles the columns. Each new column already present has its entry deleted
				// from every attribute 1 to 13 of the old copy, "Base" columns are shown again,
				// and any other column is created. Whatever remains in the old copy is no longer
				// visible: "Base" columns are hidden and the rest are removed from the model.
				boolean cols_changed = !new_vis_cols.equals(vis_col_data);

				if (cols_changed)
				{
					ct = new_vis_cols.dcount(1);
					for (int i=1 ; i<=ct ; i++)
					{
						String col_id = new_vis_cols.toString(12, i);
						int pos = Tools.locate(col_id, vis_col_data, 12, 1);
						if (pos > 0)
						{
							vis_col_data.delete(1, pos);
							vis_col_data.delete(2, pos);
							vis_col_data.delete(3, pos);
							vis_col_data.delete(4, pos);
							vis_col_data.delete(5, pos);
							vis_col_data.delete(6, pos);
							vis_col_data.delete(7, pos);
							vis_col_data.delete(8, pos);
							vis_col_data.delete(9, pos);
							vis_col_data.delete(10, pos);
							vis_col_data.delete(11, pos);
							vis_col_data.delete(12, pos);
							vis_col_data.delete(13, pos);
						}
						else if (new_vis_cols.equals(3, i, "Base"))
							((EclipseTableColumn)((EclipseTableColumnModel)table.getColumnModel()).getColumnAbsolute(col_id)).show();
						else
							table.addColumn(createColumn(i, new_vis_cols));
					}

					ct = vis_col_data.dcount(1);
					for (int i=1 ; i<=ct ; i++)
					{
						String col_id = vis_col_data.toString(12, i);
						TableColumn rem_col = table.getColumn(col_id);
						if (vis_col_data.equals(3, i, "Base"))
							((EclipseTableColumn)rem_col).hide();
						else
							table.getColumnModel().removeColumn(rem_col);
					}
				}

				// Moves each column to the position given in the new order and refreshes its
				// heading when the dialog renamed it.
				ct = new_col_order.dcount();
				for (int i=0 ; i<ct ; i++)
				{
					String col_id = new_col_order.toString(i+1);
					int cur_vis_pos = table.getColumnModel().getColumnIndex(col_id);
					int col_pos = Tools.locate(col_id, new_vis_cols, 12, 1);
					if (col_pos > 0)
					{
						TableColumn column = table.getColumnModel().getColumn(cur_vis_pos);
						if (!column.getHeaderValue().equals(new_vis_cols.toString(2, col_pos)))
							column.setHeaderValue(new_vis_cols.toString(2, col_pos));
					}
					if (cur_vis_pos != i)
						table.moveColumn(cur_vis_pos, i);
				}

				// Reloads when the drill path, columns or ranking changed. A column-only change
				// sends no action flag, while a drill or rank change sends "&REFRESH&". The table
				// is cleared first because handleDataRefresh only appends rows.
				if (new_drill != cur_drill || !new_vis_cols.equals(vis_col_data) || !new_rank_info.equals(rank_info))
				{
					String action_flag;
					if (new_drill == cur_drill && new_rank_info.equals(rank_info))
						action_flag = "";
					else
						action_flag = "&REFRESH&";

					cur_drill = new_drill;
					vis_col_data = new_vis_cols;
					rank_info = new_rank_info;
					table.clearTable();
					getData(null, action_flag);
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.error("Failed to complete the subroutine call to JAVA.REP.GET.DICT.DATA.", e);
		}
	}

	/**
	 * Needs a selected row. The dialog is built once and receives the current drill path and its
	 * sort columns, found at value cur_drill+1. When the dialog returns 3, a group row is graphed
	 * from its parent: "East~NY" becomes "East" and a top-level id becomes "". Ids starting with
	 * "&DET&" are kept whole.
	 */
	private void showGraphDialog()
	{
		int sel_row = table.getSelectedRow();
		if (sel_row >= 0)
		{
			if (graph_diag == null)
				graph_diag = new AnalyzerGraphDialog(doc_id, rpt_title, measure_info);

			EDynArray cur_drill_path = drill_paths.get(1, cur_drill + 1);
			EDynArray cur_sort_cols = sort_col_data.get(1, cur_drill + 1);
			String grp_root = table.getAdditionalData("grp-id", sel_row).toString();
			int ret = graph_diag.showDialog(this, grp_root, cur_drill, cur_drill_path, cur_sort_cols, vis_col_data);
			if (ret == 3)
			{
				if (!grp_root.startsWith("&DET&"))
				{
					int pos = grp_root.lastIndexOf('~');
					if (pos > 0)
						grp_root = grp_root.substring(0, pos);
					else
						grp_root = "";
				}
				createGraph(grp_root, graph_diag.getComparisonColumn(), graph_diag.getMeasuresToGraph());
			}
		}
		else
			EclipseOptionPane.showErrorMessage("showGraphDialog", this, "You must first select a group in the\ntable to graph.");
	}

	/**
	 * Splits an id at '~'. Empty segments between separators are kept, but a trailing empty one is
	 * dropped: "A~~B" gives A, "", B; "A~" gives A; and "" gives an empty list.
	 */
	private ArrayList parseGroupID(String id)
	{
		ArrayList result = new ArrayList();

		int st_pos = 0;
		int id_len = id.length();

		char[] id_chars = id.toCharArray();
		for (int i=0; i<id_chars.length ; i++)
		{
			if (id_chars[i] == '~')
			{
				result.add(id.substring(st_pos, i));
				st_pos = i + 1;
			}
		}

		if (st_pos < id_len)
			result.add(id.substring(st_pos));

		return result;
	}

	/**
	 * Detail rows are refused. For a group row, the number of id segments gives its depth, and the
	 * comparison column is the sort column at that depth in the current drill path, or the drill
	 * column when no sort column is set. For example, "East~NY" reads position 2 and graphs from
	 * root "East".
	 */
	private void quickGraph(int row, String measure_col)
	{
		String root_id = table.getAdditionalData("grp-id", row).toString();
		if (!root_id.startsWith("&DET&"))
		{
			ArrayList fields = parseGroupID(root_id);
			int last_field = fields.size() - 1;
			String col_id = "";
			if (!sort_col_data.get(1, cur_drill + 1, last_field + 1).toString().equals(""))
				col_id = sort_col_data.toString(1, cur_drill + 1, last_field + 1);
			else
				col_id = drill_paths.toString(1, cur_drill + 1, last_field + 1);
			int pos = root_id.lastIndexOf('~');
			if (pos > 0)
				root_id = root_id.substring(0, pos);
			else
				root_id = "";

			createGraph(root_id, col_id, measure_col);
		}
		else
			EclipseOptionPane.showErrorMessage("quickGraph", this, "The Quick Graph feature can only be used\nfor non-detail lines");
	}

	/**
	 * A non-numeric comp_column is treated as a heading and replaced by its 1-based column number.
	 * The group root is then adjusted. A column outside the drill and sort paths gives a detail
	 * root "&DET&"+root+"~"+new_id. A detail root is reset to "" at column 1, or otherwise loses
	 * its prefix and last segment. Otherwise, moving later in the drill path appends new_id, and
	 * moving earlier drops the last segment. The graph is redrawn in place rather than in a new
	 * window.
	 */
	public void updateGraphOptions(String group_root, Object comp_column, Object graph_measures,
	                               int sel_column, String new_id, int prev_column)
	{
		if (!(Tools.isNumeric(comp_column.toString())))
		{
			int ct = table.getColumnCount();
			for (int i=0 ; i<ct ; i++)
			{
				String hdr = vis_col_data.toString(2, i + 1);
				if (hdr.equals(comp_column))
				{
					int curr_column = i+1;
					comp_column = "" + (i+1);
					EDynArray drill_downs = drill_paths.get(1, cur_drill + 1);
					EDynArray sort_downs = sort_col_data.get(1, cur_drill + 1);
					int drill_col = Tools.locate(comp_column, drill_downs, 1, 1, 0);

					if (drill_col < 0) drill_col = Tools.locate(comp_column, sort_downs, 1, 1, 0);

					if (drill_col < 0)
					{
						group_root = "&DET&" + group_root + "~" + new_id;
						break;
					}

					int cur_col_pos = Tools.locate("" + curr_column, drill_downs, 1, 1, 0);
					int prev_col_pos = Tools.locate("" + prev_column, drill_downs, 1, 1, 0);

					if (cur_col_pos < 0)   cur_col_pos = Tools.locate("" + curr_column, sort_downs, 1, 1, 0);

					if (prev_col_pos < 0)   prev_col_pos = Tools.locate("" + prev_column, sort_downs, 1, 1, 0);

					if (group_root.startsWith("&DET&"))
					{
						if (curr_column == 1 || drill_col == 1)
							group_root = "";
						else
						{
							// Removes the five-character "&DET&" prefix before the last segment is
							// dropped.
							group_root = group_root.substring(5);

							int li = group_root.lastIndexOf('~');
							group_root = group_root.substring(0, li);
						}
						break;
					}

					if (cur_col_pos > prev_col_pos)
					{
						if (!group_root.equals(""))
							group_root = group_root + "~" + new_id;
						else
							group_root = new_id;
						break;
					}
					else
					{
						int pos = group_root.lastIndexOf("~");
						if (pos > 0 && curr_column != 1)
							group_root = group_root.substring(0, pos);
						else
							group_root = "";

						break;
					}
				}

			}
		}

		createGraph(group_root, comp_column, graph_measures, false);
	}

	/**
	 * Opens the result in a new graph window.
	 */
	private void createGraph(String grp_root, Object comp_column, Object graph_measures)
	{
		createGraph(grp_root, comp_column, graph_measures, true);
	}

	/**
	 * Sends "&GRAPH&" with the root, comparison column and measures. Reply attributes 1 to 3 are
	 * the labels, data and ids. Measure numbers are turned into headings through measure_info and
	 * vis_col_data, and a hidden measure gets an empty label. drill_downs then lists the headings
	 * used as mouse options. The graph either opens in a new window or replaces the options of the
	 * existing one.
	 */
	private void createGraph(String grp_root, Object comparison_column, Object graph_measures, boolean display_new_graph)
	{
		try
		{
			EDynArray req_info = new EDynArray();
			req_info.set(1, grp_root);
			req_info.set(2, comparison_column);
			req_info.set(3, graph_measures);

			EclipseSubroutine subr = doCall(req_info, "", "&GRAPH&");
			EDynArray result = new EDynArray(subr.getArg(10));
			String err_msg = subr.getArg(13);
			if (!err_msg.equals(""))
				EclipseOptionPane.showErrorMessage("createGraph", this, err_msg);
			else
			{
				EDynArray primary_labels = new EDynArray(result.get(1));
				EDynArray data = new EDynArray(Tools.raise(result.get(2)));
				primary_labels.setValue(Tools.raise(primary_labels));
				EDynArray primary_ids = new EDynArray(Tools.raise(result.get(3)));
				EDynArray measures = new EDynArray(graph_measures);
				EDynArray secondary_labels = new EDynArray();

				int ct = measures.dcount(1);
				for (int i=1 ; i<=ct ; i++)
				{
					int pos = Tools.uniInt(measures.get(1, i));
					Object col_id = measure_info.get(1, pos);
					pos = Tools.locate(col_id, vis_col_data, 12, 1);
					if (pos > 0)
						secondary_labels.set(i, vis_col_data.toString(2, pos));
					else
						secondary_labels.set(i, "");
				}

				GraphOptions opts = new GraphOptions();
				opts.setPrimaryLabels(new DynArray(primary_labels.toString()));
				opts.setSecondaryLabels(new DynArray(secondary_labels.toString()));
				opts.setGraphData(new DynArray(data.toString()));
				opts.setNorthTitle(getTitle());
				opts.setPrimaryIDs(primary_ids);

				opts.setComparisonColumn(Tools.uniInt(comparison_column));
				opts.setGroupRoot(grp_root);

				EDynArray cur_drill_path = drill_paths.get(1, cur_drill + 1);
				EDynArray cur_sort_path = sort_col_data.get(1, cur_drill + 1);
				EDynArray drill_downs = new EDynArray();


				int dct = cur_drill_path.dcount(1, 1);
				int comp_col = Tools.uniInt(comparison_column);
				// When the comparison column appears in the sort path, the drill column at the
				// same position replaces it, so it can be located in the drill path.
				int cpos = Tools.locate(comparison_column, cur_sort_path, 1, 1, 0, "AR");
				if (cpos > 0)
					comp_col = Tools.uniInt(cur_drill_path.get(1, 1, cpos));
				int comp_col_pos = Math.abs(Tools.locate("" + comp_col, cur_drill_path, 1, 1, 0));

				// For a detail root, mouse options are the first and last drill levels, with the
				// sort column substituted when that level's sort entry is set; value 2 is left
				// empty.
				if (grp_root.startsWith("&DET&"))
				{
					int first_col = Tools.uniInt(cur_drill_path.get(1, 1, 1));
					if (Tools.uniBoolean(cur_sort_path.get(1, 1, 1)))
						first_col = Tools.uniInt(cur_sort_path.get(1, 1, 1));
					int lct = cur_drill_path.dcount(1, 1);
					int last_col = Tools.uniInt(cur_drill_path.get(1, 1, lct));
					if (Tools.uniBoolean(cur_sort_path.get(1, 1, lct)))
						last_col = Tools.uniInt(cur_sort_path.get(1, 1, lct));

					drill_downs.set(1, vis_col_data.get(2, first_col));
					drill_downs.set(2, "");
					drill_downs.set(3, vis_col_data.get(2, last_col));
				}
				else if (comp_col_pos < dct)
				{
					// With 3 levels and the comparison at level 1, only level 2's heading is set.
					// At level 2, level 1's heading goes in value 1 and level 3's in value 3.
					int mct = 1;
					for (int i = 1; i <= dct; i++)
					{
						if (i != comp_col_pos)
						{
							int col = Tools.uniInt(cur_drill_path.get(1, 1, i));
							if (Tools.uniBoolean(cur_sort_path.get(1, 1, i)))
								col = Tools.uniInt(cur_sort_path.get(1, 1, i));
							if (comp_col_pos == 1 || i > comp_col_pos)
							{
								drill_downs.set(mct, vis_col_data.get(2, col));
								break;
							}
							else if (i == (comp_col_pos - 1))
							{
								drill_downs.set(mct, vis_col_data.get(2, col));
								mct += 2;
							}
						}
					}
				}

				// Empty when the comparison is the last level. Value 1 then holds the previous
				// level's heading, and values 3 onward hold each column that is not in the drill
				// path, sort columns or measures.
				if (drill_downs.equals(""))
				{
					int prev = Tools.uniInt(cur_drill_path.get(1, 1, dct - 1)) - 1;
					if (Tools.uniBoolean(cur_sort_path.get(1, 1, dct - 1)))
						prev = Tools.uniInt(cur_sort_path.get(1, 1, dct - 1)) - 1;
					drill_downs.set(1, vis_col_data.get(2, prev + 1));

					int col;
					int sort;
					int meas;
					int mct = 3;
					int tmp;
					for (int i = 0; i < table.getColumnCount(); i++)
					{
						tmp = 1 + i;
						col = Tools.locate("" + tmp, cur_drill_path, 1, 1, 0);
						sort = Tools.locate("" + tmp, sort_col_data, 1, 1, 0);
						meas = Tools.locate("" + tmp, measure_info, 1,  0);
						if (col < 0 && sort < 0 && meas < 0)
						{
							drill_downs.set(mct, vis_col_data.get(2, i + 1));
							mct++;
						}
					}
				}

				opts.setMouseOptions(new DynArray(drill_downs.toString()));

				if (display_new_graph || graph_container == null)
				{
					graph_container = new ReportGraphContainer(opts, "Graph - " + getTitle(), graph_measures, this);
					EclipseWindowController.createWindow(this, graph_container);
				}
				else
					graph_container.setGraphOptions(opts);
			}
		}
		catch (Exception e)
		{
			LOGGER.error("Failed to complete call to subroutine GRAPH.", e);
		}
	}

	/**
	 * Each measure whose column is visible gets a "Show <heading>" item in both the menu bar and
	 * the popup submenus. The command carries the measure's position in measure_info, so numbering
	 * skips hidden measures rather than shifting.
	 */
	private void buildQuickGraphMenuItems()
	{
		int ct = measure_info.dcount(1);
		for (int i=1 ; i<=ct ; i++)
		{
			int pos = Tools.locate(measure_info.get(1, i), vis_col_data, 12, 1);
			if (pos > 0)
			{
				String txt = "Show " + vis_col_data.get(2, pos);
				quick_graph_menu.addItem(txt, 0, 0, this).setActionCommand("quick-graph:" + i);
				p_quick_graph_menu.addItem(txt, 0, 0, this).setActionCommand("quick-graph:" + i);
			}
		}
	}

	/**
	 * The search field is created once, so Find Next reuses the last text. Cancelling the dialog
	 * returns an empty result and ends the search. Find Next starts from the selected cell and
	 * moves one column right when that cell is the last hit, so the same match is not found again.
	 * An empty search string only beeps.
	 */
	private void doSearch(boolean show_dialog)
	{
		if (search_field == null)
		{
			search_field = new InputField("", null, -1, true);
			search_field.setPreferredWidth(20);
		}

		String search_str;
		int search_row;
		int search_col;
		if (show_dialog)
		{
			EDynArray res = EclipseOptionPane.showInputDialog("doSearch", this, "Search", search_field, "Search", true);
			if (res.equals(""))
				return;
			else
				search_str = res.toString(1, 1, 1);
			search_row = 0;
			search_col = 0;
		}
		else
		{
			search_str = search_field.getID();
			search_row = table.getSelectedRow();
			search_col = table.getSelectedColumn();

			if (search_row == last_found_row && search_col == last_found_col)
				search_col++;
		}

		if (search_str.equals(""))
			Toolkit.getDefaultToolkit().beep();
		else
		{
			DynamicTableModel.SearchRequest req = table.createSearchRequest(search_str, search_row, search_col);
			getData(req, "");
		}
	}

	/**
	 * The first load is a null request, so getData asks for the base rows with "&INIT&" to receive
	 * the init block as well.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		getData(null, "&INIT&");
	}

	/**
	 * When the value is not overridden, the row is collapsed; otherwise it is marked expanded.
	 * Collapsing subtracts the row's child count from its ancestors and records the group id, or
	 * "&NULL&" for an empty id, for the next host call. Following rows are then deleted while
	 * their id, without any "&DET&" prefix, starts with the group id plus "~". For example,
	 * collapsing "East" above "East~NY", "East~NJ" and "West" deletes 2 rows.
	 */
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();

		if (!table.getOverridenValueAt(row, col))
		{
			int total_ct = Tools.uniInt(table.getAdditionalData("child-ct", row));
			String grp_id = table.getAdditionalData("grp-id", row).toString();

			updateParentChildCounts(row - 1, grp_id, -total_ct);

			if (grp_id.equals(""))
				collapsed_ids.set(-1, "&NULL&");
			else
				collapsed_ids.set(-1, grp_id);

			// Collapse rows
			grp_id = grp_id + "~";
			row++;
			int start_row = row;
			int del_ct = 0;

			int last_valid = table.getLastValidRow();
			while (row <= last_valid)
			{
				String cur_id = table.getAdditionalData("grp-id", row).toString();
				if (cur_id.startsWith("&DET&"))
					cur_id = cur_id.substring(5);
				if (cur_id.equals("") || cur_id.startsWith(grp_id))
					del_ct++;
				else
					break;

				row++;
			}
			// Both the loaded row count and the full child total are passed, because total_ct can
			// count children that were never loaded.
			table.deleteRows(start_row, del_ct, total_ct);
		}
		else
			table.rowExpanded(row);
	}

	/**
	 * Every table request goes through getData with no action flag; search requests set their own.
	 */
	public void requestReceived(DynamicTableModel.Request request)
	{
		getData(request, "");
	}

	/**
	 * Dispatches on the menu item text or action command.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd.equals("Open in Report Viewer"))
		{
			ColumnatedReportViewer rv = new ColumnatedReportViewer(doc_id);
			EclipseWindowController.createWindow(this, rv);
		}
		else if (cmd.equals("Display Options"))
			showDisplayOptions();
		else if (cmd.equals("Create Graph"))
			showGraphDialog();
		else if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.startsWith("quick-graph:"))
		{
			int row = table.getSelectedRow();
			if (row >= 0)
			{
				// Skips the twelve characters of "quick-graph:" to leave the measure number.
				String measure_col = cmd.substring(12);
				quickGraph(row, measure_col);
			}
		}
		else if (cmd.equals("Find"))
			doSearch(true);
		else if (cmd.equals("Find Next"))
			doSearch(false);
		else if (cmd.equals("Print"))
			printReport();
	}

	/**
	 * An empty option means the user cancelled. Only option "2" (as displayed) sends the table's
	 * group ids and child counts, so the host can reproduce the current expansion. Headers are
	 * sent in display order. JAVA.REPAN.PRINT returns a new document id in argument 6, which the
	 * print dialog and job then use.
	 */
	protected void printReport()
	{
		String opt = getPrintOption();
		if (opt.equals("")) return;

		try
		{
			EDynArray grp_ids = new EDynArray();
			EDynArray child_ct = new EDynArray();

			if (opt.equals("2"))
			{
				child_ct = table.getAdditionalData("child-ct");
				grp_ids = table.getAdditionalData("grp-id");
			}

			EDynArray column_order = new EDynArray();
			int ct = table.getColumnCount();
			for(int i=0;i<ct;i++)
			{
				TableColumn col = table.getColumnModel().getColumn(i);
				column_order.set(1,i+1,col.getHeaderValue());
			}

			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.REPAN.PRINT",8);
			sbr.setArg(0,this.doc_id);
			sbr.setArg(1,grp_ids);
			sbr.setArg(2,cur_drill + 1);
			sbr.setArg(3,opt);
			sbr.setArg(4,child_ct);
			sbr.setArg(5,column_order);
			sbr.call();
			String doc_id = sbr.getArg(6);
			ReportPrintDialog dialog = new ReportPrintDialog(doc_id);
			String ans = EclipseWindowController.showDialog(this, dialog, true);
			if ("Print".equals(ans))
			{
				ReportPrintJob print_job = new ReportPrintJob(doc_id);
				print_job.setPrinterID(dialog.getPrinter());
				print_job.setForm(dialog.getForm());
				print_job.setPrinterLocation(dialog.getPrinterLocation());
				print_job.setCopies(dialog.getCopies());
				print_job.setPageLength(dialog.getPageLength());
				print_job.setPageWidth(dialog.getPageWidth());
				print_job.setSuppressFF(dialog.getSuppressFF());
				print_job.setDeleteDocument(dialog.getPurgeReport());
				print_job.setStartPage(dialog.getStartPage());
				print_job.setEndPage(dialog.getEndPage());
				print_job.setTotalPages(dialog.getTotalPages());
				print_job.setBlockOnPrint(true);
				print_job.setOrientation(dialog.getOrientation());
				print_job.setDuplex(dialog.getDuplex());
				print_job.setTray(dialog.getTray());
				print_job.setFaxData(dialog.getFaxData());			
				print_job.print(this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the chosen radio button to "1", "2" or "3", with collapsed form preselected; cancelling
	 * returns "".
	 */
	protected String getPrintOption()
	{
		JRadioButton b1 = new JRadioButton("Print in Collapsed Form");
		JRadioButton b2 = new JRadioButton("Print as Displayed");
		JRadioButton b3 = new JRadioButton("Print in Expanded Form");
		ButtonGroup bg = new ButtonGroup();
		bg.add(b1);
		bg.add(b2);
		bg.add(b3);
		b1.setSelected(true);
		JPanel top = new JPanel(new GridLayout(3, 1));
		top.add(b1);
		top.add(b2);
		top.add(b3);
		int ret_val = EclipseOptionPane.showConfirmDialog("getPrintOption", this, top, "Select Print Option", EclipseOptionPane.OK_CANCEL_OPTION);
		if (ret_val == EclipseOptionPane.OK_OPTION)
		{
			if (b1.isSelected())
				return "1";
			else if (b2.isSelected())
				return "2";
			else
				return "3";
		}
		else return "";
	}

	/**
	 * If the host returned an expansion or rank file name, "&CLEANUP&" is sent first. A failure is
	 * only logged, and closing is always allowed.
	 */
	public boolean windowCloseAllowed()
	{
		if (!exp_file.equals("") || !rank_file.equals(""))
		{
			try
			{
				doCall("", "", "&CLEANUP&");
			}
			catch (Exception e)
			{
				LOGGER.error("Failed to complete call to subroutine CLEANUP.", e);
			}
		}
		return true;
	}

	private DynamicTable table;
	private String doc_id;
	private EDynArray vis_col_data;
	private EDynArray prompt_data;
	/**
	 * 0-based index into the drill path values; it is sent to the host 1-based.
	 */
	private int cur_drill = 0;
	/**
	 * Group ids collapsed since the last host call; doCall sends them and getData clears them.
	 */
	private EDynArray collapsed_ids;
	private EDynArray drill_paths;
	private EDynArray rank_info;
	private EDynArray full_col_data;
	private EDynArray measure_info;
	private EDynArray sort_col_data;
	private AnalyzerDisplayOptions disp_opts;
	private AnalyzerGraphDialog graph_diag;
	/**
	 * Next identifier the display options dialog may assign to a new column.
	 */
	private int next_col_id;
	/**
	 * File names returned by the host and sent back with each call; when either is set,
	 * windowCloseAllowed requests cleanup.
	 */
	private String exp_file;
	private String rank_file;
	private EMenu quick_graph_menu;
	private EMenu p_quick_graph_menu;
	private ReportGraphContainer graph_container;
	private InputField search_field;
	/**
	 * Cell of the last search hit, or -1 after a failed search; doSearch uses it to step past a
	 * repeated hit.
	 */
	private int last_found_row;
	private int last_found_col;

	private static final Logger LOGGER = Logger.getLogger(ReportDataAnalyzer.class);
}
