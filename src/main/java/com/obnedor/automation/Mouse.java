package com.obnedor.automation;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Moves to or clicks a component, located directly or by componentID, optionally with modifier
 * keys held.
 */
public class Mouse implements Actionable
{
	public static final int LEFT_MOUSE = -1;
	public static final int RIGHT_MOUSE = -2;
	public static final int MIDDLE_MOUSE = -3;
	
	public static final int MOUSE_CLICK = 1001;
	public static final int MOUSE_MOVE = 1002;
	
	private int mouseType;
	private int actionType;
	private String componentID;
	private JComponent component;
	private boolean clearPosition = false;
	private String modifier = "";

	public Mouse(int type, int actionType)
	{
		super();
		this.mouseType = type;
		this.actionType = actionType;
	}
	
	

	public boolean isClearPosition()
	{
		return clearPosition;
	}



	public void setClearPosition(boolean clearPosition)
	{
		this.clearPosition = clearPosition;
	}



	public String getModifier()
	{
		return modifier;
	}



	public void setModifier(String modifier)
	{
		this.modifier = modifier;
	}



	public JComponent getComponent()
	{
		return component;
	}



	public void setComponent(JComponent component)
	{
		this.component = component;
	}



	public int getActionType()
	{
		return actionType;
	}



	public void setActionType(int actionType)
	{
		this.actionType = actionType;
	}



	public String getComponentID()
	{
		return componentID;
	}


	public void setComponentID(String componentID)
	{
		this.componentID = componentID;
	}



	public int getMouseType()
	{
		return mouseType;
	}


	public void setMouseType(int mouseType)
	{
		this.mouseType = mouseType;
	}
	
	
	public Object runAction(AutomationContext autoContext) throws SolarRobotException
	{
		// A component found by ID is kept, so later runs reuse it without looking it up again.
		if (component == null)
		{
			if (componentID == null || componentID.equals(""))
				throw new SolarRobotException("Component is missing. Can not run mouse action");
			Component c = AutomationTools.findComponent(
					autoContext.getContent(), componentID);
			if (c == null)
				throw new SolarRobotException("Cannot find component : " + componentID);
			if (! (c instanceof JComponent))
				throw new SolarRobotException("The component is not of type : JComponent");
			component = (JComponent)c;
		}
		if (! component.isShowing())
			throw new SolarRobotException("Component is not visible for mouse action");
		
		// Target point is the centre of the component on screen.
		Point p = component.getLocationOnScreen();
		p.x += component.getWidth()/2;
		p.y += component.getHeight()/2;
		
		if (! modifier.equals(""))
			Key.doModifier(autoContext.getRobot(), modifier, false);
		
		switch(actionType)
		{
			// A click presses where the pointer already is; MOUSE_MOVE must run first to place it.
			// With clearPosition the pointer is then parked at the screen origin.
			case MOUSE_CLICK:
				autoContext.getRobot().mousePress(getButton());
				autoContext.sleep(100);
				autoContext.getRobot().mouseRelease(getButton());
				if (clearPosition)
					autoContext.getRobot().mouseMove(0, 0);
				break;
			case MOUSE_MOVE:
				autoContext.getRobot().mouseMove(p.x, p.y);
				break;
		}
		
		if (! modifier.equals(""))
			Key.doModifier(autoContext.getRobot(), modifier, true);
		
		return null;
	}
	
	/**
	 * Any type other than left or right gives the middle button.
	 */
	private int getButton()
	{
		if (mouseType == LEFT_MOUSE)
			return MouseEvent.BUTTON1_MASK;
		else if (mouseType == RIGHT_MOUSE)
			return MouseEvent.BUTTON3_MASK;
		return MouseEvent.BUTTON2_MASK;
	}
}
