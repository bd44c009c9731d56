package com.obnedor.table;

import com.obnedor.EDynArray;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * This class is the data model used by MenuTable. Once this data is set, however,
 * it isn't really possible to make changes to the data. If any changes are made,
 * the MenuTable.setData() method will need to be called.
 */
public class MenuTableModel extends AbstractTableModel
{
	/** contains the displayed data information */
	private EDynArray data;
	/** contains the corresponding IDs for use when selected */
	private EDynArray ids;
	/** contains the columns that should be displayed in the table */
	private TableColumnModel column_model;

	/**
	* Creates an empty model.
	*/
	public MenuTableModel()
	{
	}

	/**
	* Returns the number of columns in the table.
	*/
	public int getColumnCount()
	{
		if (column_model == null)
		{
			return 0;
		}
		return column_model.getColumnCount();
	}

	/**
	* Returns the number of rows in the table.
	*/
	public synchronized int getRowCount()
	{
		if (data == null)
		{
			return 0;
		}
		// Counts values in attribute 1, so every row lives in attribute 1 of the data.
		return data.dcount(1);
	}

	/**
	* Returns the value in a specific cell in the table.
	*/
	public Object getValueAt(int row,int col)
	{
		// Indices are checked only against the upper bounds here; row and col are turned into the
		// array's 1-based positions.
		if (data != null && row < getRowCount() && col < getColumnCount())
		{
			return data.get(1, row + 1, col + 1);
		}
		else
		{
			throw new IllegalArgumentException("Invalid index (" +row+","+col +")");
		}
	}

	/**
	* Sets the data to be shown in the table
	* @param id_list the data that is represented in the table with IDs
	* @param data_list the data that is displayed in the table
	*/
	public void setData(EDynArray id_list,EDynArray data_list)
	{
		data = data_list;
		// When no IDs are given, each row's first display value becomes its ID. For example, row
		// "a" with columns "a" and "x" gets the ID "a".
		if (id_list == null || id_list.toString().equals(""))
		{
			ids = new EDynArray();
			if (data_list != null)
			{
				// If no ID list passed in, we will just use
				// the displayed data as the ID.
				int ct = data_list.dcount(1);
				for(int i = 1;i <= ct;++i)
				{
					ids.set(1,i,data_list.get(1,i,1));
				}
			}
		}
		else
		{
			ids = id_list;
		}
	}
	/**
	 * This method appends new data to the end of existing data in the table.
	 * A list of id's is used if different than the data.
	 * @param id_list
	 * @param data_list
	 */
	public synchronized void appendData(EDynArray id_list,EDynArray data_list)
	{
		if (id_list != null && id_list.equals(""))
		{
			id_list = null;
		}
		if (data == null)
		{
			data = new EDynArray();
		}
		if (ids == null)
		{
			ids = new EDynArray();
		}
		// New rows go after the last existing row. For example, with 3 rows the first appended row
		// lands at position 4.
		int idx = data.dcount(1) + 1;
		int add_ct = data_list.dcount(1);
		for(int i = 1;i <= add_ct;++i)
		{
			// idx is advanced only in the ID assignments, so data and ids stay aligned row for
			// row.
			data.set(1,idx,data_list.get(1,i));
			if (id_list == null)
			{
				ids.set(1,idx++,data_list.get(1,i,1));
			}
			else
			{
				ids.set(1,idx++,id_list.get(1,i));
			}
		}
	}
	/**
	 * returns the data shown in the table
	 * @return data EDynArray
	 */
	public EDynArray getData()
	{
		//append the id data to the appropriate attributes of the data EDynArray
		EDynArray complete_data = new EDynArray();
		// Attribute 1 holds the IDs and attribute 2 holds the display data.
		complete_data.set(1,ids);
		complete_data.set(2,data);
		return complete_data;
	}
	/**
	 * This will clear the table's data.
	 */
	public void clearData()
	{
		if (data != null)
		{
			data.setValue("");
		}
		if (ids != null)
		{
			ids.setValue("");
		}
	}
	/**
	 * returns the data from a row.
	 * @param row int
	 * @return data EDynArray
	 */
	public EDynArray getRowData(int row)
	{
		if (row >= 0 && row < getRowCount())
		{
			return data.get(1,row + 1);
		}
		else
		{
			throw new IllegalArgumentException("Invalid Index");
		}
	}
	/**
	 * sets the column model for the table's header info
	 * @param model TableColumnModel
	 */
	public void setColumnModel(TableColumnModel model)
	{
		column_model=model;
	}

	/**
	 * Specifies the base ID at that index.
	 * @param index
	 * @return
	 */
	public String getIDAt(int index)
	{
		if (index < getRowCount() && index >= 0)
		{
			// IDs are stored 1-based, so index 0 reads the first value.
			return ids.toString(1,index+1);
		}
		throw new ArrayIndexOutOfBoundsException(index);
	}
}
