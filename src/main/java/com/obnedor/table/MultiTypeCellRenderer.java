package com.obnedor.table;

import com.obnedor.EDynArray;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This renderer handles configuring a table for various types of data.
 * The type of each row (BRANCH, DATE or NUMBER) is read from the table's
 * additional data stored under the renderer key.
 */
public class MultiTypeCellRenderer extends AbstractEclipseCellRenderer
{
	private String tableRendererKey;
	private EclipseDisplayRenderer defaultRenderer;
	private EclipseBranchRenderer branchRenderer;
	private EclipseDateRenderer dateRenderer;
	private EclipseNumberRenderer numberRenderer;

	public static final String BRANCH = "BRANCH";
	public static final String DATE = "DATE";
	public static final String NUMBER = "NUMBER";

	public MultiTypeCellRenderer(String tableRendererKey)
	{
		this(tableRendererKey, 0, 0);
	}
	public MultiTypeCellRenderer(String tableRendererKey, int decimal_places, int mr_conversion)
	{
		this(tableRendererKey, decimal_places, mr_conversion, true, false, false);
	}


	public MultiTypeCellRenderer(String tableRendererKey, int decimal_places, int mr_conversion, boolean show_all, boolean use_grouping, boolean display_non_numbers)
	{
		this.tableRendererKey = tableRendererKey;
		defaultRenderer = new EclipseDisplayRenderer();
		branchRenderer = new EclipseBranchRenderer();
		numberRenderer = new EclipseNumberRenderer(decimal_places, mr_conversion, show_all, use_grouping, display_non_numbers);
		dateRenderer = new EclipseDateRenderer(true);
	}


	private AbstractEclipseCellRenderer getRenderer()
	{
		String value;
		try
		{
			// The lookup can fail, so fall back to an empty value.
			value = table.getIDValueAtAbsolute(row, col);
		}
		catch (Exception ex)
		{
			value = "";
		}

		// The default renderer is used when no key is set, the cell's ID is empty, or the type is
		// not one of the three constants.
		if (table != null && !tableRendererKey.isEmpty() && !value.isEmpty())
		{
			String type = table.getAdditionalData(tableRendererKey, row).toString();
			if (type.equals(BRANCH))
			{
				return branchRenderer;
			}
			else if (type.equals(DATE))
			{
				return dateRenderer;
			}
			else if (type.equals(NUMBER))
			{
				return numberRenderer;
			}
		}

		return defaultRenderer;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (table instanceof EclipseTable)
		{
			// The table is remembered only for EclipseTable; other tables leave the earlier table
			// in place.
			this.table = (EclipseTable) table;
		}

		this.row = row;
		this.col = column;

		// The renderer is chosen per call, so each row can be drawn by a different type's
		// renderer.
		return getRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}


	/**
	 * Returns the display value from the renderer for the current cell's type.
	 * @param src is the data to be displayed
	 * @return the data to display in the form field
	 */
	public String getDisplayValue(Object src)
	{
		return getRenderer().getDisplayValue(src);
	}


	//**************************** Editor Interface ****************************

	/**
	 * Passes the cell editor's value on to the renderer for the current
	 * cell's type.
	 * @param value
	 */
	protected void setEditorValue(EDynArray value)
	{
		getRenderer().setEditorValue(value);
	}

	//*************************** Table Interface ******************************


	/**
	 * This method will tell a table to store the default value of
	 * a particular cell.  This is designed for use in renderers
	 * and table editors to handle the resetting of unchanged values
	 * when editing cells in a table.
	 * @param row
	 * @param col
	 * @param is_default
	 */
	public void setDefaultValueAt(int row, int col, boolean is_default)
	{
		getRenderer().setDefaultValueAt(row, col, is_default);
		// The chosen renderer and this renderer both record the default flag.
		super.setDefaultValueAt(row, col, is_default);
	}
}
