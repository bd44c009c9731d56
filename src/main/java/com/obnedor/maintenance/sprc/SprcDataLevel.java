package com.obnedor.maintenance.sprc;

import com.obnedor.AddOnProducts;

/**
 * Assigns a number to the different customer add-on levels for SPRC. The
 * customer may have an add-on license for the SPRC Module with a particular
 * count attached to it; that count selects the level.
 */
public enum SprcDataLevel
{

    /**
     * Each constant's number is the exact license count that selects it; getLevel and
     * getLevelDisplay both switch on these literal values, so a new or changed number must be
     * added to both switches.
     */
    NOT_AUTHORIZED(0), SWITCH(50), SILVER(100), GOLD(200), PLATINUM(300);
    private int levelNumber;

    private SprcDataLevel(int levelNumber)
    {
        this.levelNumber = levelNumber;
    }

    public int getLevelNumber()
    {
        return levelNumber;
    }

    /**
     * @return the String User Interface name for the levelNumber.
     */
    public String getLevelDisplay()
    {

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
     * Static method that will always return the level based on the count of the
     * SPRC Module. Note that count is checked every time this method is
     * executed.
     */
    public static SprcDataLevel getLevel()
    {
        int levelNum = 0;
        // Add-on 82 is read twice, once for enabled and once for its count; a disabled add-on
        // leaves levelNum at 0 and so maps to NOT_AUTHORIZED.
        boolean isAllowed = AddOnProducts.isAddOnEnabled(82);
        if (isAllowed)
        {
            levelNum = AddOnProducts.getLicenseCount(82);
        }
        // Only exact counts match; any other count, such as 150, falls to NOT_AUTHORIZED rather
        // than the nearest lower level.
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
