/*
 * Shows a modal dialog where the user ticks measures to graph and, for detail rows, picks a
 * comparison column. showDialog stores the caller's drill state before opening the window, and
 * frameOpened reads that state. frameOpened fills the measures table from measure_info and fills
 * the description table from the '~'-separated group root. For each field it takes the column from
 * sort_col_info when set, else from drill_path, and sends sort columns to a server subroutine to
 * fetch their display values. showDialog returns 3 after Create Graph and 0 otherwise, and the
 * caller then reads getComparisonColumn and getMeasuresToGraph.
 */
package com.obnedor.reports.viewer;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AnalyzerGraphDialog
	extends ContentPane
	implements EditabilityVerifier, TableInputChangeListener
{
	private EclipseTable desc_table;
	private EclipseTable measures_table;
	private DataValidation graph_col_validation;
	private String doc_id;
	private String grp_root;
	private EDynArray drill_path;
	private EDynArray sort_col_info;
	private EDynArray measure_info;
	private EDynArray vis_cols;
	private int ret_val;
	private int cur_drill_num;
	private boolean is_detail;

	public AnalyzerGraphDialog(String doc_id, String rpt_title, EDynArray measure_info)
	{
		super("Data Analyzer Graphing - " + rpt_title);
		this.doc_id = doc_id;
		this.measure_info = measure_info;
	}


	/**
	 * Fields are assigned before the modal window opens because frameOpened reads them. ret_val is
	 * reset so that closing the window without a button returns 0.
	 */
	public int showDialog(ContentPane parent, String selected_root, int cur_drill_num, EDynArray cur_drill_path, EDynArray cur_sort_col_info, EDynArray vis_col_data)
	{
		grp_root = selected_root;
		this.cur_drill_num = cur_drill_num;
		drill_path = cur_drill_path;
		sort_col_info = cur_sort_col_info;
		vis_cols = vis_col_data;
		ret_val = 0;
		EclipseWindowController.showDialog(parent, this, true);
		return ret_val;
	}


	public String getComparisonColumn()
	{
		// Row 0, column 1 is the only cell verifyEditability allows to be edited, so this is the
		// id of the comparison column the user chose.
		return(desc_table.getIDValueAt(0,1));
	}


	/**
	 * Collects the 1-based row numbers of the ticked measure rows into consecutive values of
	 * attribute 1; for example, ticked rows 0 and 2 give values 1 and 3 at positions 1 and 2.
	 */
	public EDynArray getMeasuresToGraph()
	{
		EDynArray result = new EDynArray();
		int idx = 1;
		int ct = measures_table.getRowCount();

		for(int i=0;i<ct;i++)
		{
			Object value = measures_table.getIDValueAt(i, 0);
			if(Tools.uniBoolean(value))
				result.set(1,idx++,i+1);
		}
		return(result);
	}


	public void initContent()
	{
		JPanel p = null;

		createDescTable();
		createMeasureTable();

		setLayout(new BorderLayout());

		add(new JLabel("Choose measures to graph:"),BorderLayout.NORTH);

		p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder("Graphing"));
		p.add(desc_table.getScrollContainer());
		add(p,BorderLayout.CENTER);

		p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder("By"));
		p.add(measures_table.getScrollContainer());
		add(p,BorderLayout.EAST);

		p = new JPanel();
		p.add(new EButton("", "Create Graph", 'G', this));
		p.add(new EButton("", "Cancel", 'C', this));
		add(p,BorderLayout.SOUTH);
	}


	private void createDescTable()
	{
		graph_col_validation = new DataValidation();
		EclipseTableColumn[] cols = new EclipseTableColumn[3];

		cols[0] = TableColumnFactory.createReadOnlyColumn("", false, 3);
		// The choices in this column come from graph_col_validation, which buildColumnValidation
		// fills only for detail rows.
		cols[1] = TableColumnFactory.createInputTableColumn("Column", graph_col_validation, -1, true, false, true, 12);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Value", false, 12);

		desc_table = new EclipseTable(cols, false, false);
		// Lets inputValueChanged move focus to the measures table once a comparison column is
		// chosen.
		desc_table.addTableInputChangeListener(this);
	}


	private void createMeasureTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[2];

		cols[0] = TableColumnFactory.createCheckBoxColumn("Selected", true, 6);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Measure", false, 12);

		measures_table = new EclipseTable(cols, false, false);
	}


	/**
	 * Splits on '~', keeping empty pieces between adjacent tildes but dropping one after a final
	 * tilde: "A~~B" gives [A, "", B], "A~B~" gives [A, B], and "" gives an empty list.
	 */
	private ArrayList parseGroupID(String id)
	{
		ArrayList<String> result = new ArrayList<String>();
		int st_pos = 0;
		int id_len = id.length();
		char[] id_chars = id.toCharArray();

		for(int i=0;i<id_chars.length;i++)
			if(id_chars[i]=='~')
			{
				result.add(id.substring(st_pos,i));
				st_pos = i+1;
			}

		if(st_pos<id_len)
			result.add(id.substring(st_pos));

		return(result);
	}


	private Object getColumnName(Object col_id)
	{
		// Looks up the id among attribute 12 of vis_cols; a position above 0 is a match, and the
		// name comes from attribute 2 at the same position.
		int pos = Tools.locate(col_id, vis_cols, 12, 1);
		if(pos>0)
			return(vis_cols.get(2,pos));
		else
			return("NOT FOUND");
	}


	private void buildColumnValidation()
	{
		//  Add all visible columns that are not measures to the EDynArrays ids and disps.
		EDynArray ids = new EDynArray();
		// ids and disps share idx, so each id stays at the same position as its display name; the
		// pair becomes the choice list for the Column cell.
		EDynArray disps = new EDynArray();
		int idx = 1;
		int ct = vis_cols.dcount(1);
		Object col_id = null;
		Object col_name = null;

		for(int i=1;i<=ct;i++)
		{
			col_id = vis_cols.get(12, i);
			col_name = vis_cols.get(2, i);
			if(Tools.locate(col_id, measure_info, 1, 1)<0)
			{
				ids.set(1,idx,col_id);
				disps.set(1,idx,col_name);
				idx++;
			}
		}

		graph_col_validation.setDataList(ids, disps);
	}


	private void getColDisps(EDynArray cols_to_conv)
	{
		try
		{
			//Call subroutine API
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.REPAN.GRAPHDIAG.CONV", 4);
			subr.setArg(0, doc_id);
			subr.setArg(1, grp_root);
			subr.setArg(2, cur_drill_num + 1);
			subr.setArg(3, cols_to_conv);
			subr.call(); //Executes the subroutine

			//Get the response
			EDynArray result = new EDynArray(subr.getArg(3));
			// Value i belongs to table row i-1 because frameOpened stored each column at the same
			// index as its row. An empty value leaves that row's Value cell as it was.
			int ct = result.dcount();
			for(int i = 1; i <= ct; i++)
			{
				Object value = result.get(i);
				if(!(value.equals("")))
					desc_table.setValueAtAbsolute(value,i-1,2, false);
			}
		}
		catch(Exception e)
		{
			// On failure the description table keeps whatever values it already had.
			LOGGER.error("Failed to complete call to subroutine JAVA.REPAN.GRAPHDIAG.CONV.", e);
		}

	}


	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if(cmd.equals("Cancel"))
		{
			ret_val = 0;
			closeWindow();
		}
		else if(cmd.equals("Create Graph"))
		{
			ret_val = 3;
			closeWindow();
		}
	}


	public void frameOpened(EclipseFrameEvent e)
	{
		EDynArray data = new EDynArray();
		int m_ct = measure_info.dcount(1);
		Object col_id = null;

		// Each measure becomes one table row, with its id in value 1 and its looked-up name in
		// value 2 of attribute 2.
		for(int i=1;i<=m_ct;i++)
		{
			col_id = measure_info.get(1,i);
			data.set(i,2,1,col_id);
			data.set(i,2,2,getColumnName(col_id));
		}

		measures_table.setData(data);

		if(grp_root.startsWith("&DET&"))
		{
			is_detail = true;
			// Strips the five-character "&DET&" marker so that only the '~' fields remain.
			grp_root = grp_root.substring(5);
		}
		else
			is_detail = false;

		ArrayList fields = parseGroupID(grp_root);
		data = new EDynArray();
		EDynArray cols_to_conv = new EDynArray();
		boolean are_conv = false;
		boolean is_conv = false;
		// For detail rows, row 1 is left for the user's comparison column and the last field is
		// skipped. With fields [X, Y, Z], detail mode fills rows 2 and 3 from Y and X; otherwise
		// rows 1 to 3 come from Z, Y and X.
		int idx = (is_detail) ? 2 : 1;
		int last_field = (is_detail) ? fields.size()-2 : fields.size()-1;

		for(int i=last_field;i>=0;i--)
		{
			// A sort column's field text is not shown directly. Its id is queued in cols_to_conv
			// at the row index so that getColDisps can fill the Value cell later.
			if(!(sort_col_info.get(1,1,i+1).equals("")))
			{
				col_id = sort_col_info.get(1,1,i+1);
				is_conv = true;
			}
			else
			{
				col_id = drill_path.get(1,1,i+1);
				is_conv = false;
			}
			data.set(idx,2,1,col_id);
			data.set(idx,2,2,getColumnName(col_id));
			// Row 1 holds the column being graphed, so it gets neither the "for" label nor a
			// value.
			if(idx>1)
			{
				data.set(idx,1,"for");
				if(is_conv)
				{
					are_conv = true;
					cols_to_conv.set(idx, col_id);
				}
				else
					data.set(idx,3,fields.get(i));
			}
			idx++;
		}

		desc_table.setData(data);

		// Focus goes to the editable comparison-column cell in detail mode; otherwise it goes to
		// the first measure checkbox, if there is one.
		if(is_detail)
		{
			buildColumnValidation();
			desc_table.requestFocus();
			desc_table.selectCellAt(0,1);
		}
		else
			if(measures_table.getRowCount()>0)
			{
				measures_table.requestFocus();
				measures_table.selectCellAt(0,0);
			}

		// The conversion runs after setData so that getColDisps writes into rows that already
		// exist.
		if(are_conv)
			getColDisps(cols_to_conv);

	}


	public void inputValueChanged(TableInputChangeEvent e)
	{
		if(measures_table.getRowCount()>0)
		{
			measures_table.requestFocus();
			measures_table.selectCellAt(0,0);
		}
	}


	public boolean verifyEditability(int row, int col)
	{
		// Only the Column cell of the first row is editable, and only when the group root carried
		// the detail marker.
		return(is_detail && row==0 && col==1);
	}


	private static final Logger LOGGER = Logger.getLogger(AnalyzerGraphDialog.class);
}
