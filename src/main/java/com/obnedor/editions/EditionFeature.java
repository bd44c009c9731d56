package com.obnedor.editions;

/**
 * The kinds of items an edition can disable. Login field 18 holds the disabled items of each
 * kind in the attribute numbered by getId(): 1 control records, 2 main menu entries (screen
 * class), 3 window menu entries (class~menu), 4 authorization keys, 5 screen components
 * (class~help id).
 */
public enum EditionFeature
{
	CMP(1),
	MAIN_MENU_ITEM(2),
	SCREEN_MENU_ITEM(3),
	AUTH_KEY(4),
	COMPONENT(5);

	private final int id;

	private EditionFeature(int id)
	{
		this.id = id;
	}

	/**
	 * @return the attribute of login field 18 that lists this kind's disabled items
	 */
	public int getId()
	{
		return id;
	}
}
