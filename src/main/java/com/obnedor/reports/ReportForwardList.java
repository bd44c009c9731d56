/*
 * Edits a list of forward-to ids for a report in a two-column table, each id with a view-only
 * flag. The constructor takes four parallel lists, turning any null into an empty one, and
 * frameOpened fills the table from them. Row add and delete events insert or remove the matching
 * entry in every list at row + 1, because table rows count from 0 and list positions count from 1.
 * An id typed in the first column is checked through the CHECK.MSG.GRP subroutine and may expand
 * into several rows, and getReturnValue tells the caller whether OK was pressed.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ReportForwardList extends ContentPane implements ActionListener, TableRowListener, TableInputChangeListener
{
	public static final String OK_OPTION = "Ok", CANCEL_OPTION = "Cancel";

	protected EDynArray forward_list;

	protected EDynArray folders;

	protected EDynArray options, purge_dates;

	protected EclipseTable table;

	protected String ret_val;

	protected EDynArray id_list;

	public ReportForwardList()
	{
		this(null, null, null, null);
	}

	public ReportForwardList(EDynArray forward_list, EDynArray folders, EDynArray options, EDynArray purge_dates)
	{
		super("Report Forward List");
		this.forward_list = new EDynArray(forward_list == null ? new EDynArray() : forward_list);
		this.folders = new EDynArray(folders == null ? new EDynArray() : folders);
		this.options = new EDynArray(options == null ? new EDynArray() : options);
		this.purge_dates = new EDynArray(purge_dates == null ? new EDynArray() : purge_dates);
	}

	public EDynArray getForwardList()
	{
		forward_list.setValue(Tools.trim(forward_list, '\u00fd', 2));
		return forward_list;
	}

	public EDynArray getFolderList()
	{
		return folders;
	}

	public EDynArray getOptions()
	{
		options.setValue(Tools.trim(options, '\u00fd', 2));
		return options;
	}

	public EDynArray getPurgeDates()
	{
		return purge_dates;
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		// Reset on every open, so OK_OPTION comes only from an explicit OK press in this session.
		ret_val = CANCEL_OPTION;

		displayData();
	}

	public void initContent()
	{
		constructTable();

		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout());

		EButton b = new EButton("ok", "OK");
		b.setMnemonic('O');
		b.addActionListener(this);
		p1.add(b);

		b = new EButton("cancel", "Cancel");
		b.setMnemonic('C');
		b.addActionListener(this);
		p1.add(b);

		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(p1, BorderLayout.SOUTH);
	}

	protected void displayData()
	{
		if (!forward_list.equals(""))
		{
			EDynArray table_data = new EDynArray();

			int ct = forward_list.dcount(1);

			// Row i takes the i-th id, and its checkbox takes the first sub-entry of the i-th
			// option.
			for (int i = 1; i <= ct; i++)
			{
				table_data.set(i, 1, forward_list.get(1, i));
				table_data.set(i, 2, options.get(1, i, 1));
			}

			table.setData(table_data);
		}
	}

	protected void constructTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createInputTableColumn("Forward to", new Validation("S:VERF.USER.ID", "MCU"), 10,
				true, false, true, 15);
		cols[1] = TableColumnFactory.createCheckBoxColumn("View Only", true, 7);

		table = new EclipseTable(cols, true, false, false);
		table.setVisibleRowCount(5);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.setHelpID("reportTable");
	}

	public String getReturnValue()
	{
		return ret_val;
	}

	/*
	 * Events *
	 */

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			ret_val = OK_OPTION;
			closeWindow();
		}
		else if (e.getActionCommand().equals("Cancel"))
		{
			closeWindow();
		}
	}

	public void tableRowChanged(TableRowEvent e)
	{
		int row = e.getRow();

		// 0 = row added, 1 = row deleted
		switch (e.getType())
		{
			case 0:
				// Each list gets an entry inserted at the new row's position and then blanked,
				// which keeps all four lists aligned with the table rows.
				forward_list.insert(1, row + 1, " ");
				forward_list.set(1, row + 1, "");

				options.insert(1, row + 1, " ");
				options.set(1, row + 1, "");

				if (folders != null)
				{
					folders.insert(1, row + 1, " ");
					folders.set(1, row + 1, "");
				}

				if (purge_dates != null)
				{
					purge_dates.insert(1, row + 1, " ");
					purge_dates.set(1, row + 1, "");
				}
				break;

			case 1:
				// Removes the same position from every list so that later rows keep their matching
				// entries.
				forward_list.delete(1, row + 1);
				options.delete(1, row + 1);

				if (folders != null)
					folders.delete(1, row + 1);

				if (purge_dates != null)
					purge_dates.delete(1, row + 1);
				break;
		}

	}

	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();

		String new_id = e.getNewID();

		// Column 0 holds ids; any other column is the view-only flag, which is written into the
		// first sub-entry of that row's option.
		if (col == 0)
		{
			// Check whether the id is valid or not

			EclipseSubroutine sub = new EclipseSubroutine("CHECK.MSG.GRP", 2);

			try
			{
				sub.setArg(0, new_id);
				sub.call();

				id_list = new EDynArray(sub.getArg(1));
			}
			catch (Exception ex)
			{
				LOGGER.error("Failed to complete call to subroutine CHECK.MSG.GRP.", ex);
				// On failure the row stays as typed and forward_list is not updated.
				return;
			}

			if (id_list.toString().equals(new_id))
			{
				forward_list.set(1, row + 1, new_id);
			}
			else
			{
				// Each returned id is inserted with insertRow at the current row and written to
				// forward_list at row + 1, and row advances by one after each id; the row at the
				// final index is then deleted. For example, typing at row 2 with a two-id result
				// inserts at rows 2 and 3 and then deletes row 4.
				for (int userx = 1; userx <= id_list.dcount(1); userx++)
				{
					table.insertRow(row, id_list.get(1, userx));
					forward_list.set(1, row + 1, id_list.get(1, userx));
					row++;
				}
				table.deleteRow(row);
			}
		}
		else
		{
			options.set(1, row + 1, 1, new_id);
		}
	}
	
	private static final Logger LOGGER = Logger.getLogger(ReportOptions.class);
}
