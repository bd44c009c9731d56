package com.obnedor;

/**
 * The <code>TTYData</code> extends {@link UserSessionDataContainer} to implement a singleton object with access to the
 * TTY control record for the user.
 */
public class TTYData implements UserSessionDataContainer
{
    /**
     * Protected so callers go through getInstance. Only one shared instance is kept per JVM until
     * clearInstance.
     */
    protected TTYData()
    {
    }

    /**
     * This method returns the shared TTYData object, creating it if needed.
     *
     * @return The shared TTYData object.
     */
    public static TTYData getInstance()
    {
	// Lazy creation is unsynchronized. Two threads calling this at once could each build an
	// instance.
	if (instance == null)
	    instance = new TTYData();
	return instance;
    }

    /**
     * Clears the current instance of the TTY Data object out of memory.  The next time that
     * the TTY Data is asked for, a new object will be created.
     */
    public static void clearInstance()
    {
	// Discards the stored id and record. The next getInstance starts with both null until setData
	// runs.
	instance = null;
    }

    /**
     * Provides the registration key for adding/removing the TTY data object
     * within EclipseSession.
     */
    @Override
    public String getDataKey()
    {
	return "TTYData";
    }

    /**
     * Takes the first value as the TTY ID and keeps the rest as the TTY record.
     */
    @Override
    public void setData(EDynArray data)
    {
	// Value 1 is the TTY id. It is deleted so the raised remainder keeps field numbers such as
	// BRANCH = 1.
	id = data.get(1, 1).toString();
	data.delete(1, 1);
	tty_data = new EDynArray(Tools.raise(data));
    }

    /**
     * Returns the TTY ID.
     * 
     * @return the TTY ID
     */
    public static String getID()
    {
	return getInstance().getIDInstance();
    }

    /**
     * Non-static version of {@link #getID()}.
     * 
     * @return the TTY ID
     * @see #getID()
     */
    public String getIDInstance()
    {
	return id;
    }

    /**
     * Returns the TTY record as an EDynArray.
     *
     * @return
     *      EDynArray containing the TTY record.
     */
    public static EDynArray getArray()
    {
	return getInstance().getArrayInstance();
    }

    /**
     * Non-static version of {@link #getArray()}.
     * 
     * @return TTY record
     * @see #getArray()
     */
    public EDynArray getArrayInstance()
    {
	return tty_data;
    }

    /**
     * Returns the value of the field with the key <code>key</code> as a
     * String.
     *
     * @param	key
     *	    Number of the "horizontal" field that should be returned.
     * @return
     *	    String containing the specified "horizontal" part of the TTY
     *	    record.
     */
    public static String getField(int key)
    {
	return getInstance().getFieldInstance(key);
    }

    /**
     * Non-static version of {@link #getField(int)}.
     *
     * @param key
     *            the field number to return
     * @return field value
     * @see #getField(int)
     */
    public String getFieldInstance(int key)
    {
	// Throws NullPointerException if setData has not run on this instance.
	return tty_data.get(key).toString();
    }

    /**
     * @return Whether a relog is required, based on the value for RELOG.
     */
    public boolean isRelog()
    {
	// Reads through the shared instance, not necessarily this object.
	String relog = getField(RELOG);
	boolean retVal = false;

	if (relog != null && !"".equals(relog))
	{
	    // Only the first character counts. For example, "L2" means LOCK.
	    char relogValue = relog.toCharArray()[0];
	    switch (relogValue)
	    {
		// Any other leading character leaves relogType unchanged and returns false.
		case '0':
		    relogType = RELOG_TYPE.NONE;
		    break;
		case '1':
		    relogType = RELOG_TYPE.NEWUSER;
		    retVal = true;
		    break;
		case 'L':
		    relogType = RELOG_TYPE.LOCK;
		    retVal = true;
		    break;
	    }
	}

	return retVal;
    }

    /**
     * @return the relog type
     */
    public RELOG_TYPE getRelogType()
    {
	return relogType;
    }

    // private class members
    private static TTYData instance = null;

    private EDynArray tty_data = null;

    private String id;

    /**
     * Field numbers into the record after the id is removed. Unlisted numbers such as 6 and 8 have
     * no constant here.
     */
    public static final int BRANCH = 1;

    public static final int LOCATION = 2;

    public static final int RELOG = 3;

    public static final int SOURCE = 4;

    public static final int PRINT_TO_PDF = 5;

    public static final int SHIP_VIA = 7;

    public static final int SHIP_BRANCH = 9;

    public static final int POS = 12;

    public static final int PHYS_BRANCH = 13;

    public static final int BUTTON_HEIGHT = 15;

    public static final int SHOW_COE_PRICING = 16;

    public static final int HIDE_COE_AVAIL = 17;

    public static final int COE_SIG_CAP = 18;

    public static final int COE_NO_AUTO_SHARE = 19;

    public static final int APP_BROWSER_TYPE = 20;

    public enum RELOG_TYPE
    {
	NONE,
	LOCK,
	NEWUSER
    };

    /**
     * Stays null until isRelog has seen a recognised value.
     */
    private RELOG_TYPE relogType;

    public static final String FILE_NAME = "TTY.DEFINE";
}
