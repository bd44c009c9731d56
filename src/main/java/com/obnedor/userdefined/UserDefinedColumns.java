package com.obnedor.userdefined;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Maintains the user-defined columns a screen's table can show besides its own columns: one row
 * per column with its heading and the ID of the host data it shows. The columns are read with
 * JAVA.GET.UD.COLUMNS (IDs in argument 3, headings in argument 4, one an attribute) and saved with
 * JAVA.SAVE.UD.COLUMNS in the same layout.
 */
public class UserDefinedColumns extends ContentPane
{
	public UserDefinedColumns(String class_name, String unique_id, String title,
			EclipseTableColumn[] table_columns, EDynArray valid_screen_ids)
	{
		this.class_name = class_name;
		this.unique_id = unique_id;
		this.valid_screen_ids = valid_screen_ids == null ? new EDynArray() : valid_screen_ids;
		setTitle("User Defined Table Columns - " + title);
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		EclipseTableColumn[] cols = { TableColumnFactory.createInputTableColumn("Heading", null, 25, false, false),
				TableColumnFactory.createInputTableColumn("Column ID", null, 25, false, false) };
		table = new EclipseTable(cols, true);
		table.setVisibleRowCount(10);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		EButton save = new EButton("Save");
		save.addActionListener(e -> save());
		EButton cancel = new EButton("Cancel");
		cancel.addActionListener(e -> closeWindow());
		JPanel buttons = new JPanel();
		buttons.add(save);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
		load();
	}

	private void load()
	{
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UD.COLUMNS", 6);
		subr.setArg(0, class_name);
		subr.setArg(1, unique_id);
		EDynArray rows = new EDynArray();
		try
		{
			subr.call();
			EDynArray ids = new EDynArray(subr.getArg(3));
			EDynArray names = new EDynArray(subr.getArg(4));
			for (int i = 1; i <= names.dcount(); i++)
			{
				rows.set(i, 1, names.toString(i));
				rows.set(i, 2, ids.toString(i));
			}
		}
		catch (SessionException e)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.GET.UD.COLUMNS.", e);
		}
		table.setData(rows);
	}

	private void save()
	{
		table.stopEditing();
		EDynArray data = table.getData();
		EDynArray ids = new EDynArray();
		EDynArray names = new EDynArray();
		int line = 0;
		for (int i = 1; i <= data.dcount(); i++)
		{
			if (data.toString(i, 1, 1).trim().isEmpty())
				continue;
			line++;
			names.set(line, data.toString(i, 1, 1));
			ids.set(line, data.toString(i, 2, 1));
		}
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.SAVE.UD.COLUMNS", 6);
		subr.setArg(0, class_name);
		subr.setArg(1, unique_id);
		subr.setArg(2, valid_screen_ids.toString());
		subr.setArg(3, ids.toString());
		subr.setArg(4, names.toString());
		try
		{
			subr.call();
			setReturnValue("OK");
			closeWindow();
		}
		catch (SessionException e)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.SAVE.UD.COLUMNS.", e);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(UserDefinedColumns.class);
	private final String class_name;
	private final String unique_id;
	private final EDynArray valid_screen_ids;
	private EclipseTable table;
}
