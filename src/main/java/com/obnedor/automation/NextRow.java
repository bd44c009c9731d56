package com.obnedor.automation;

/**
 * Moves the selection of a table to its next row, optionally selecting the first column.
 */
public class NextRow implements Actionable
{
	private String tableId;
	private boolean selFirstColumn;

	public NextRow(String tableID, boolean selFirstColumn)
	{
		super();
		this.tableId = tableID;
		this.selFirstColumn = selFirstColumn;
	}

	public Object runAction(AutomationContext context) throws SolarRobotException
	{
		AutomationTools.selectTableNext(context.getContent(),tableId, false, selFirstColumn);
		return "";
	}

	public String getTableId()
	{
		return tableId;
	}

	public void setTableId(String tableID)
	{
		this.tableId = tableID;
	}
	
	public String toString()
	{
		return "Next Row On: " + tableId;
	}

	public boolean isSelFirstColumn()
	{
		return selFirstColumn;
	}

	public void setSelFirstColumn(boolean selFirstColumn)
	{
		this.selFirstColumn = selFirstColumn;
	}

}
