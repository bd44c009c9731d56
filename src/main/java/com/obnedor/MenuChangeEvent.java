/*
 * Carries the array of menu components that changed, together with the event source, to
 * MenuChangeListener implementations.
 */
package com.obnedor;

import java.awt.Component;

import javax.swing.event.ChangeEvent;

public class MenuChangeEvent extends ChangeEvent
{

	/*
	 * ----------------------------------------------------------------- CONSTRUCTOR
	 * -----------------------------------------------------------------
	 */

	public MenuChangeEvent(Object source, Component[] menus)
	{
		super(source);

		// A null array becomes an empty one, so getMenuList never returns null. A non-null array
		// is stored as given, so later changes to it show through.
		if(menus == null)
		{
			menu_list = new Component[0];
		}
		else
		{
			menu_list = menus;
		}
	}

	/*
	 * ------------------------------------------------------------- UTILITY METHODS
	 * -------------------------------------------------------------
	 */

	public Component[] getMenuList()
	{
		return menu_list;
	}

	/*
	 * -------------------------------------------------------------- CLASS VARIABLES
	 * --------------------------------------------------------------
	 */

	private Component[] menu_list;
}
