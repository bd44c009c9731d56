/*
 * Maps the Strategic Pricing add-on's license count to a pricing level, each level carrying its
 * count as levelNumber and a display name.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.AddOnProducts;

public enum SprcPricingLevel
{
	NOT_AUTHORIZED(0), SWITCH(50), SILVER(100), GOLD(200), PLATINUM(300);

	private int levelNumber;

	SprcPricingLevel(int levelNumber)
	{
		this.levelNumber = levelNumber;
	}

	public int getLeveLNumber()
	{
		return levelNumber;
	}

	public String getLevelDisplay()
	{
		switch (getLeveLNumber())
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
			// Not reached by any constant, as each levelNumber matches a case above.
			return "";
		}
	}

	public static SprcPricingLevel getLevel()
	{

		int levelNum = 0;

		// add-on product 83 is Strategic Pricing; its license count encodes the level
		boolean isAllowed = AddOnProducts.isAddOnEnabled(83);
		if (isAllowed)
		{
			levelNum = AddOnProducts.getLicenseCount(83);
		}

		// Counts other than the five listed, such as 150, fall through to NOT_AUTHORIZED, as does
		// a disabled add-on, which leaves the count at 0.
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

		}
		return NOT_AUTHORIZED;
	}
}
