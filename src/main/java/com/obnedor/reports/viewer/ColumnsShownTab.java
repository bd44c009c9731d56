package com.obnedor.reports.viewer;

import com.obnedor.EDynArray;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The "Columns Shown" tab of a report's display options: the report's columns on the left, the
 * columns shown, in their order, on the right, with buttons to show, hide and move them. The
 * column data are one value per column: attribute 1 the column ID, 2 its name, 3 its kind ("Base"
 * for a report's own column, "@NOTE@" for a note), 4 totaled, 5 break on, and further attributes
 * that move with it. Each change is offered first to the vetoable change listeners as property
 * "vis_col_data" (old and new data); a veto undoes it.
 */
public class ColumnsShownTab extends JPanel
{
	/**
	 * @param full_col_data every column the report has
	 * @param prompt_data   the prompts of the report's columns, one value per column
	 * @param note_ok       whether a note can be shown as a column
	 */
	public ColumnsShownTab(String report_title, EDynArray full_col_data, EDynArray prompt_data,
			boolean note_ok, Object owner)
	{
		super(new BorderLayout());
		this.full_col_data = full_col_data == null ? new EDynArray() : full_col_data;
		this.note_ok = note_ok;
		setBorder(BorderFactory.createTitledBorder(report_title == null ? "" : report_title));
		available_list = new JList<String>(available);
		shown_list = new JList<String>(shown);
		int ct = this.full_col_data.dcount(1);
		for (int i = 1; i <= ct; i++)
			available.addElement(this.full_col_data.toString(2, i));

		JButton add = new JButton("Show >");
		add.addActionListener(e -> showSelected());
		JButton remove = new JButton("< Hide");
		remove.addActionListener(e -> hideSelected());
		JButton up = new JButton("Up");
		up.addActionListener(e -> move(-1));
		JButton down = new JButton("Down");
		down.addActionListener(e -> move(1));
		JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
		buttons.add(add);
		buttons.add(remove);
		buttons.add(up);
		buttons.add(down);

		JPanel lists = new JPanel(new GridLayout(1, 2, 8, 0));
		JPanel left = new JPanel(new BorderLayout());
		left.add(new JLabel("Available Columns"), BorderLayout.NORTH);
		left.add(new JScrollPane(available_list), BorderLayout.CENTER);
		JPanel right = new JPanel(new BorderLayout());
		right.add(new JLabel("Columns Shown"), BorderLayout.NORTH);
		right.add(new JScrollPane(shown_list), BorderLayout.CENTER);
		lists.add(left);
		lists.add(right);
		add(lists, BorderLayout.CENTER);
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		add(east, BorderLayout.EAST);
	}

	/**
	 * Shows the columns of vis_col_data in the order given (column IDs, one a value).
	 */
	public void setData(EDynArray vis_col_data, EDynArray col_order, int next_col_id)
	{
		this.vis_col_data = new EDynArray(vis_col_data);
		this.next_col_id = next_col_id;
		int ct = col_order == null ? 0 : col_order.dcount(1);
		for (int i = 1; i <= ct; i++)
		{
			int pos = indexOf(this.vis_col_data, col_order.get(1, i));
			if (pos > 0)
				moveEntry(this.vis_col_data, pos, i);
		}
		refresh();
	}

	public EDynArray getVisibleColumnData()
	{
		return new EDynArray(vis_col_data);
	}

	public EDynArray getColumnOrder()
	{
		EDynArray order = new EDynArray();
		int ct = vis_col_data.dcount(1);
		for (int i = 1; i <= ct; i++)
			order.set(1, i, vis_col_data.get(1, i));
		return order;
	}

	public int getNextColumnID()
	{
		return next_col_id;
	}

	/**
	 * Moves the shown column with that ID to the 0-based position.
	 */
	public void moveColumnToPos(Object col_id, int pos)
	{
		int from = indexOf(vis_col_data, col_id);
		if (from <= 0)
			return;
		EDynArray data = new EDynArray(vis_col_data);
		moveEntry(data, from, Math.min(pos + 1, data.dcount(1)));
		change(data);
	}

	private void showSelected()
	{
		EDynArray data = new EDynArray(vis_col_data);
		for (int i : available_list.getSelectedIndices())
		{
			if (indexOf(data, full_col_data.get(1, i + 1)) > 0 || !note_ok && full_col_data.toString(3, i + 1).equals("@NOTE@"))
				continue;
			int at = data.dcount(1) + 1;
			for (int a = 1; a <= full_col_data.dcount(); a++)
				data.set(a, at, full_col_data.get(a, i + 1));
		}
		change(data);
	}

	private void hideSelected()
	{
		int[] sel = shown_list.getSelectedIndices();
		if (sel.length == 0)
			return;
		EDynArray data = new EDynArray(vis_col_data);
		for (int i = sel.length - 1; i >= 0; i--)
			for (int a = 1, n = data.dcount(); a <= n; a++)
				data.delete(a, sel[i] + 1);
		change(data);
	}

	private void move(int by)
	{
		int sel = shown_list.getSelectedIndex();
		if (sel < 0 || sel + by < 0 || sel + by >= shown.size())
			return;
		EDynArray data = new EDynArray(vis_col_data);
		moveEntry(data, sel + 1, sel + 1 + by);
		if (change(data))
			shown_list.setSelectedIndex(sel + by);
	}

	private boolean change(EDynArray data)
	{
		try
		{
			fireVetoableChange("vis_col_data", vis_col_data, data);
		}
		catch (PropertyVetoException e)
		{
			return false;
		}
		vis_col_data = data;
		refresh();
		return true;
	}

	private void refresh()
	{
		shown.clear();
		int ct = vis_col_data.dcount(1);
		for (int i = 1; i <= ct; i++)
			shown.addElement(vis_col_data.toString(2, i));
	}

	private static int indexOf(EDynArray data, Object col_id)
	{
		int ct = data.dcount(1);
		for (int i = 1; i <= ct; i++)
			if (data.get(1, i).equals(col_id == null ? "" : col_id.toString()))
				return i;
		return 0;
	}

	private static void moveEntry(EDynArray data, int from, int to)
	{
		if (from == to)
			return;
		for (int a = 1, n = data.dcount(); a <= n; a++)
		{
			String v = data.toString(a, from);
			data.delete(a, from);
			data.insert(a, to, v);
		}
	}

	private final EDynArray full_col_data;
	private final boolean note_ok;
	private EDynArray vis_col_data = new EDynArray();
	private int next_col_id;
	private final DefaultListModel<String> available = new DefaultListModel<String>();
	private final DefaultListModel<String> shown = new DefaultListModel<String>();
	private final JList<String> available_list;
	private final JList<String> shown_list;
}
