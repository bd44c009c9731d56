package com.obnedor.menus.fx;

import com.obnedor.fx.EFXMenuItem;

/**
 * Interface to listen for changes when using the JavaFX menus
 * 
 */
public interface EclipseFXMenuClickListener
{
	/**
	 * Signals that the menutype and menu should be launched
	 */
	public void launchMenu(EFXMenuItem menuItem);

	/**
	 * Signals that the action of the menu item should be launched
	 */
	public void launchAction(EFXMenuItem menuItem);

	/**
	 * Signals that the user has changed the favorites
	 */
	public void changeFavorites(EFXMenuItem menuItem);
}
