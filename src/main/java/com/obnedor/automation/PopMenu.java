package com.obnedor.automation;

import java.awt.Component;
import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * Right-clicks a component, then walks its popup menu along the same "->" path as Menu.
 */
public class PopMenu extends Menu
{
	protected String componentID;
	protected String menuText;
	
	public PopMenu(String compID, String menuText)
	{
		super(menuText);
		this.componentID = compID;
	}

	@Override
	public Object runAction(AutomationContext autoContext) throws SolarRobotException
	{
		rightClick(autoContext);
		// The open popup is read from the selected path after the one-second pause in rightClick.
		MenuElement[] els = MenuSelectionManager.defaultManager().getSelectedPath();
		if (els == null || els.length == 0)
			throw new SolarRobotException("Popup menu not found");
		
		if (! (els[0] instanceof JPopupMenu))
			throw new SolarRobotException("The menu opened is not of type JPopupMenu");
				
		JPopupMenu pop = (JPopupMenu)els[0];
		findMenu(pop, autoContext);
		return "";
	}
	
	protected void rightClick(AutomationContext autoContext) throws SolarRobotException
	{
		Component comp = AutomationTools.findComponent(autoContext.getContent(), 
				componentID);
		if (comp == null)
			throw new SolarRobotException("Component doesn't exist :" + componentID);
		if (! comp.isShowing())
			throw new SolarRobotException("Component is not visible");
		Mouse m = moveMouseToComponent(comp, autoContext);
		m.setActionType(Mouse.MOUSE_CLICK);
		m.runAction(autoContext);
		autoContext.sleep(1000);
	}
	
	/**
	 * Moves the pointer to the centre of comp and returns the Mouse set up for it, so callers can
	 * turn it into a click there.
	 */
	protected Mouse moveMouseToComponent(Component comp, AutomationContext context) throws SolarRobotException
	{
		Point p = comp.getLocationOnScreen();
		p.x += comp.getWidth()/2;
		p.y += comp.getHeight()/2;
		Mouse m = new Mouse(Mouse.RIGHT_MOUSE, Mouse.MOUSE_MOVE);
		m.setComponent((JComponent)comp);
		m.runAction(context);
		return m;
	}
	
	/**
	 * Submenus at the top level are hovered to open them; a plain button is left-clicked. Names
	 * not found are skipped and the walk carries on.
	 */
	protected AbstractButton findMenu(JPopupMenu pop, AutomationContext context) throws SolarRobotException
	{
		JMenu parent = null;
		String[] items = getMenuItems();
		for (int i = 0; i < items.length; i++)
		{
			if (parent == null)
			{
				// check components
				int ct = pop.getComponentCount();
				for (int k = 0; k < ct; k++)
				{
					Component c = pop.getComponent(k);
					if (c instanceof JMenu && ((JMenu)c).getText().equals(items[i]))
					{
						moveMouseToComponent(c, context);
						context.sleep(500);
						parent = (JMenu)c;
						break;
					}
					else if (c instanceof AbstractButton && ((AbstractButton)c).getText().equals(items[i]))
					{
						Mouse m = moveMouseToComponent(c, context);
						context.sleep(500);
						m.setMouseType(Mouse.LEFT_MOUSE);
						m.setActionType(Mouse.MOUSE_CLICK);
						m.runAction(context);
						break;
					}
				}
			}
			else
			{
				for (Component c : parent.getMenuComponents())
				{
					if (c instanceof AbstractButton && ((AbstractButton)c).getText().equals(items[i]))
					{
						// Nested submenus are hovered to open them and become the parent.
						if (c instanceof JMenu)
						{
							moveMouseToComponent(c, context);
							context.sleep(500);
							parent = (JMenu)c;
							break;
						}
						else
						{
							Mouse m = moveMouseToComponent(c, context);
							context.sleep(500);
							m.setMouseType(Mouse.LEFT_MOUSE);
							m.setActionType(Mouse.MOUSE_CLICK);
							m.runAction(context);
							break;
						}
					}
				}			
			}
		}

		return null;
	}
}
