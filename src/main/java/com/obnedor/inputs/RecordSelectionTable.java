/*
 * Shows record ids, with descriptions if wanted, in a table with a check-box column, and returns
 * the rows the user checks. Rows come either from a ready-made EDynArray or from the JAVA.VERF.IDS
 * subroutine, which getData calls at construction. The table is created in initContent but filled
 * only in frameOpened, which also pre-checks ids found in the array from setInitialData.
 * showDialog skips the window when there are no rows or exactly one. Otherwise it collects the
 * checked rows after the window closes with OK.
 */
package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class RecordSelectionTable extends ContentPane
{
	/**
	  * Creates a RecordSelectionTable based upon an already built EDynArray
	  * of display data, without reading from an Eclipse file.
	  */
	 public RecordSelectionTable(EDynArray data, boolean display_desc)
	 {
	     this.data = data;
	     this.display_desc = display_desc;
	     // file_name is still null here, so getData uses data as is and calls no subroutine.
	     getData(false);
	 }


	//constructor with desc attribute
	public RecordSelectionTable(String file_name, int desc_attr, boolean help)
	{
		this(file_name, desc_attr, "", help);
	}
	
	//constructor without desc attribute
	public RecordSelectionTable(String file_name, boolean help)
	{
		// A desc_attr of -1 turns the description column off.
		this(file_name, -1, "", help);
	}

	
	//constructor with search string and desc attribute
	public RecordSelectionTable(String file_name, int desc_attr, String search_string, boolean help)
	{
		this.file_name = file_name;
		desc_att = desc_attr;
		this.search_string = search_string;
		
		// Any desc_attr of zero or below hides descriptions, 0 included.
		display_desc = (desc_att > 0);
		getData(help);
	}

	protected void createTable()
	{
		EclipseTableColumn[] cols;
		if (display_desc)
			cols = new EclipseTableColumn[3];
		else
			cols = new EclipseTableColumn[2];
		
		cols[0] = TableColumnFactory.createCheckBoxColumn("Select", true, 5);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Record IDs", false, 10);
		if (display_desc)
			cols[2] = TableColumnFactory.createReadOnlyColumn("Descriptions", true, 20);
		table = new EclipseTable(cols, false, true);
		table.setGraphEnabled(false);
		table.setSaveEnabled(false);
	}

	public void initContent()
	{
		createTable();
		
		setLayout(new BorderLayout());
		JPanel p = new JPanel(new BorderLayout(10,10));
		LabelBorder border = new LabelBorder(p, table.getLineInfoComponent(), LabelBorder.BOTTOM_RIGHT);
		p.setBorder(border);
		p.add(table.getScrollContainer(), BorderLayout.CENTER);
		add(p, BorderLayout.CENTER);
		
		add(buttonPanel(), BorderLayout.SOUTH);
	}
	public String getTitle()
	{
		return "Record Selection Table ";
	}

	protected JPanel buttonPanel()
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		p.add(new EButton("","OK", 'O', this));
		p.add(new EButton("","Cancel", 'C', this));
		p.add(new EButton("","Select All", 'A', this));
		p.add(new EButton("","Clear All", 'L', this));
		return p;
	}

	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		//pre-check the rows whose ids are in the initial data
		if (initial_data != null)
		{
			// An id counts as pre-checked when it is found in attribute 1 of initial_data. For
			// such rows value 1 becomes "1", the same flag Select All writes.
			int data_ct = display_data.dcount();
			for (int i = 1; i <= data_ct; i++)
			{
				String id = display_data.toString(i, 2, 1);
				if (initial_data.locate(id, 1, 1) > 0)
					display_data.set(i, 1, "1");
			}
		}
		// Data is loaded here rather than in initContent, so initial data set before the window
		// opens is applied to it.
		table.setData(display_data);
		table.requestFocus();
		if (table.getRowCount() > 0)
			table.selectCellAt(0, 0);
	}

	public void setInitialData(EDynArray initial_data)
	{
		this.initial_data = initial_data;
	}
	
	public EDynArray showDialog(ContentPane pane)
	{
		// Returns an empty array without a window when the subroutine failed (display_data is
		// null) or returned nothing.
		if (display_data==null || display_data.toString().equals(""))
			return new EDynArray();
		
		// A single row is returned at once as id, char 254, description. For example, id A1 with
		// description Widget gives "A1"+254+"Widget". Without descriptions, value 3 is empty.
		if (display_data.dcount()==1)
			return new EDynArray(display_data.get(1, 2).toString()
					+ (char)254 + display_data.get(1, 3).toString());

		String s = EclipseWindowController.showDialog(pane, this, true);
		EDynArray u = new EDynArray();
		if(s.equals("OK"))
		{
			// j is the next value position, so checked ids go into attribute 1 and their
			// descriptions into attribute 2 at matching positions. For example, checking table
			// rows 0 and 2 puts their ids at values 1 and 2.
			int j = 1;
			for(int i=0; i<table.getRowCount(); i++)
			{
				// Column 0 holds the check-box flag, which is trimmed before Tools.uniBoolean
				// reads it as true or false.
				if (Tools.uniBoolean(table.getIDValueAt(i, 0).trim()))
				{
					u.set(1, j, table.getIDValueAt(i, 1));
					if (display_desc)
					{
						u.set(2, j, table.getIDValueAt(i, 2));
					}
					j++;
				}
			}
			// With nothing checked, j stays 1 and attribute 2 is set to an empty string.
			if (j==1)
				u.set(2,"");
		}
		return u;
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if(cmd.equals("OK"))
		{
			ret_val = OK;
			closeWindow();
		}
		else if(cmd.equals("Cancel"))
		{
			ret_val = CANCEL;
			closeWindow();
		}
		else if(cmd.equals("Select All"))
		{
			// Writes "1" into column 0 of every row. Clear All below writes an empty string
			// instead.
			for(int i=0; i < table.getRowCount(); i++)
				table.setValueAtAbsolute("1", i, 0,false);
		}
		else if(cmd.equals("Clear All"))
		{
			for(int i=0; i < table.getRowCount(); i++)
				table.setValueAtAbsolute("",i,0, false);
		}
	}

	protected EDynArray getIdDescList()
	{
		return idDescList;
	}
	
	protected void getData(boolean help)
	{
		// Data passed to the first constructor is used only when no file name was given.
		if(data != null && ( file_name == null || file_name.equals("")))
		{
			display_data = data;
			return;
		}
		// Arguments 0 to 3 carry the file name, search string, description attribute and help
		// flag. Arguments 4 and 5 return ids and descriptions, matched by position.
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.VERF.IDS", 6);
		sub.setArg(0, file_name);
		sub.setArg(1, search_string);
		sub.setArg(2, desc_att);
        sub.setArg(3, help);
		try
		{
			sub.call();
			
			EDynArray ids = new EDynArray(sub.getArg(4));
			EDynArray descs = new EDynArray(sub.getArg(5));
			
			// idDescList keeps the ids in attribute 1 and the descriptions in attribute 2, each
			// passed through lower(1). getIdDescList returns it.
			idDescList = new EDynArray();
			idDescList.set(1, ids.lower(1));
			idDescList.set(2, descs.lower(1));
			
			display_data = new EDynArray();
			int ct = ids.dcount();
			for(int i = 1; i <= ct; i++)
			{
				if (display_desc)
					display_data.set(i, new EDynArray((char)253
						+ ids.get(i).toString() + (char)253 + descs.get(i).toString()));
				else
					display_data.set(i, new EDynArray((char)253
							+ ids.get(i).toString()));
			}
		}
		catch(Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.VERF.IDS.", ex);
			// A null display_data makes showDialog return an empty array.
			display_data = null;
		}
	}

	@Override
	public String getReturnValue()
	{
		return ret_val;
	}

	private final String OK = "OK";
	private final String CANCEL = "CANCEL";
	private String ret_val = "";

	private boolean display_desc;
	private int desc_att;
	private String file_name, search_string;

	private EclipseTable table;
	private EDynArray data, display_data, initial_data, idDescList;
	
	private static final Logger LOGGER = Logger.getLogger(RecordSelectionTable.class);
}
