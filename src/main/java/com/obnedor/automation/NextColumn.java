package com.obnedor.automation;

/**
 * Moves the selected cell of a table one column to the right.
 */
public class NextColumn implements Actionable
{
	private String tableId;

	public NextColumn(String tableID)
	{
		this.tableId = tableID;
	}

	public Object runAction(AutomationContext context) throws SolarRobotException
	{
		AutomationTools.selectTableNext(context.getContent(), tableId, true, false);
		return "";
	}

	public String toString()
	{
		return "Next Column On: " + tableId;
	}
}
