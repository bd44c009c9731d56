/*
 * Maps the license count of add-on 84 to one of five strategic pricing tiers, each holding its
 * count as levelNumber along with a display name.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.AddOnProducts;

/**
 * Enumeration defining Strategic Pricing SKU Levels as defined by AddOnProducts.
 */
public enum SprcCustomerSKULevel
	{
	NOT_AUTHORIZED(0),
	SWITCH(50),
	SILVER(100),
	GOLD(200),
	PLATINUM(300);
	
	private int levelNumber;
	
	SprcCustomerSKULevel(int levelNumber)
		{
		this.levelNumber = levelNumber;
		}
	
	public int getLevelNumber()
		{
		return this.levelNumber;
		}
	
	public String getLevelDisplay()
		{
		// Each constant's levelNumber matches one case, so the five constants never reach the
		// empty default.
		switch (getLevelNumber())
			{
			case 0:
				return "Not Authorized";
						
			case 50:
				return "Switch";
			
			case 100:
				return "Silver";
			
			case 200:
				return "Gold";
			
			case 300:
				return "Platinum";
			
			default:
				return "";
			}
		}
	
	/**
	 * Returns the level based on the license count of the addon.
	 */
	public static SprcCustomerSKULevel getLevel()
		{
		// Stays 0, giving NOT_AUTHORIZED, when the add-on is disabled.
		int levelNum = 0;
		
		boolean isAllowed = AddOnProducts.isAddOnEnabled(84);
		
		if(isAllowed)
			{
			levelNum = AddOnProducts.getLicenseCount(84);
			}
		
		// Only exact counts match; any other count, such as 150 or 250, falls to NOT_AUTHORIZED
		// rather than to the tier below.
		switch (levelNum)
			{
			case 0:
				return NOT_AUTHORIZED;
						
			case 50:
				return SWITCH;
			
			case 100:
				return SILVER;
			
			case 200:
				return GOLD;
			
			case 300:
				return PLATINUM;
			
			default:
				return NOT_AUTHORIZED;
			}
		
		}
	
	}
