package com.obnedor.automation;

import com.obnedor.ContentPane;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Clicks through a menu bar path written as "File -> Save", moving the mouse to each item first.
 */
public class Menu implements Actionable
{
	private String menuText;
	
	public Menu(String text)
	{
		menuText = text;
	}
	
	@Override
	public Object runAction(AutomationContext context) throws SolarRobotException
	{
		JMenu parent = null;
		for (String item : getMenuItems())
		{
			Component comp = findMenu(context.getContent(), parent, item);
			if (comp == null)
				throw new SolarRobotException("No such menu: " + item);
			// Only a JMenu becomes the parent for the next name; after a plain item the next name
			// is looked up in the last JMenu found, or in the menu bar if none.
			if (comp instanceof JMenu)
				parent = (JMenu)comp;
			Mouse mouse = new Mouse(Mouse.LEFT_MOUSE, Mouse.MOUSE_MOVE);
			mouse.setComponent((JComponent)comp);
			mouse.runAction(context);
			context.sleep(500); // pause to show moving of mouse
			mouse.setActionType(Mouse.MOUSE_CLICK);
			mouse.runAction(context);
			context.sleep(500);
		}
		return "";
	}
	
	/**
	 * Splits on "->" and trims, so "File->Save" and "File -> Save" give the same items.
	 */
	public String[] getMenuItems()
	{
		String[] items = menuText.split("->");
		for (int i = 0; i < items.length; i++)
			items[i] = items[i].trim();
		return items;
	}
	
	public String toString()
	{
		return "Menu Action: " + menuText;
	}

	/**
	 * With no parent, only top-level menus of the frame's menu bar are searched; the first exact
	 * text match wins.
	 */
	protected static Component findMenu(ContentPane content, JMenu parent, String text)
	{
		if (parent == null)
		{
			JMenuBar bar = content.getParentFrame().getJMenuBar();
			if (bar == null)
				return null;
			for (int i = 0; i < bar.getMenuCount(); i++)
			{
				JMenu menu = bar.getMenu(i);
				if (menu.getText().equals(text))
					return menu;
			}
		}
		else
		{
			for (int i = 0; i < parent.getMenuComponentCount(); i++)
			{
				Component c = parent.getMenuComponent(i);
				if (c instanceof AbstractButton && ((AbstractButton)c).getText().equals(text))
					return c;
			}
		}
		return null;
	}
}
