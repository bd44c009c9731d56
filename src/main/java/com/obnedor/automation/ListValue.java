package com.obnedor.automation;

import com.obnedor.EList;

import java.awt.Component;

/**
 * Reads the display value, selection and enabled state of one row of an EList.
 */
public class ListValue implements Actionable
{
	private int row;
	private String id;

	public ListValue(String listID, int row)
	{
		super();
		this.id = listID;
		this.row = row;
	}

	public Object runAction(AutomationContext autoContext) throws SolarRobotException
	{
		Component comp = AutomationTools.findComponent(autoContext.getContent(), 
				id);
		if (comp == null)
			throw new SolarRobotException("Cannot find component: " + id);
		if (comp instanceof EList)
		{
			FieldValue value = new FieldValue();
			EList list = ((EList) comp);
			value.setEnabled(list.isEnabled());
			// Row must be within 0 to size-1 of the list model, or the step fails.
			if (row >= list.getModel().getSize() || row < 0)
				throw new SolarRobotException("Invalid row: " + row);
			
			if (list.getSelectedIndex() == row)
				value.setSelected(true);
			Object o = list.getModel().getElementAt(row);
			// A null element leaves display and id unset.
			if (o != null)
			{
				value.setDisplay(o.toString());
				value.setId(o.toString());
			}
			return value;
		}
		throw new SolarRobotException("The component is not of type: EList");
	}
	

}
