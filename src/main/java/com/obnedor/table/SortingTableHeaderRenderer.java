package com.obnedor.table;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that draws a column header with the header's original renderer and adds the
 * look-and-feel sort arrow when the column is part of the header's sort, ascending or descending.
 */
public class SortingTableHeaderRenderer<T> implements TableCellRenderer
{
	public SortingTableHeaderRenderer(EclipseTableHeader header, DefaultTableCellRenderer original)
	{
		this.header = header;
		this.original = original;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		Component c = original.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (c instanceof JLabel)
		{
			Icon icon = null;
			TableSortDescriptor sort = header.sort_info;
			if (sort != null && column >= 0 && header.getColumnModel().getColumnCount() > column)
			{
				int model_col = header.getColumnModel().getColumn(column).getModelIndex();
				int idx = sort.indexOf(model_col);
				if (idx >= 0)
				{
					icon = UIManager.getIcon(sort.getDirection(idx) == TableSortDescriptor.DESCENDING
							? "Table.descendingSortIcon" : "Table.ascendingSortIcon");
				}
			}
			JLabel label = (JLabel) c;
			label.setIcon(icon);
			label.setHorizontalTextPosition(JLabel.LEADING);
		}
		return c;
	}

	private EclipseTableHeader header;
	private DefaultTableCellRenderer original;
}
