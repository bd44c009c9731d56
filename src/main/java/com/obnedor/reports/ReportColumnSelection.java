package com.obnedor.reports;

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
 * Lists the user-defined column templates of a report (the templates REPORT.COLUMNS.UD.GET gives
 * for the report's column selection prefix code), which the report's "Column Template Selection"
 * menu offers.
 */
public class ReportColumnSelection extends ContentPane
{
	public ReportColumnSelection(String prefix_code, String title)
	{
		this.prefix_code = prefix_code;
		setTitle("Column Templates - " + title);
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		EclipseTableColumn[] cols = { TableColumnFactory.createReadOnlyColumn("Template", false, 12),
				TableColumnFactory.createReadOnlyColumn("Description", false, 30) };
		table = new EclipseTable(cols);
		table.setVisibleRowCount(10);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		EButton close = new EButton("Close");
		close.addActionListener(e -> closeWindow());
		JPanel buttons = new JPanel();
		buttons.add(close);
		add(buttons, BorderLayout.SOUTH);
		load();
	}

	private void load()
	{
		EclipseSubroutine subr = new EclipseSubroutine("REPORT.COLUMNS.UD.GET", 4);
		subr.setArg(0, prefix_code);
		subr.setArg(1, "0");
		EDynArray rows = new EDynArray();
		try
		{
			subr.call();
			EDynArray ids = new EDynArray(subr.getArg(2));
			EDynArray desc = new EDynArray(subr.getArg(3));
			for (int i = 1; i <= ids.dcount(1); i++)
			{
				rows.set(i, 1, ids.toString(1, i));
				rows.set(i, 2, desc.toString(1, i));
			}
		}
		catch (SessionException e)
		{
			LOGGER.error("Failed to complete call to subroutine REPORT.COLUMNS.UD.GET.", e);
		}
		table.setData(rows);
	}

	private static final Logger LOGGER = Logger.getLogger(ReportColumnSelection.class);
	private final String prefix_code;
	private EclipseTable table;
}
