/*
 * Holds the data the session needs right after log on, fetched once from the server and kept in a
 * lazily created single instance. setTermID must be called before the first getInstance, because
 * the constructor sends the terminal ID with the request. getField reads the numbered fields below
 * out of the result, and clearInstance drops the cached copy so the next getInstance fetches
 * again.
 */
package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

/**
 * A class that hold data for the session needed as soon as we log on.
 */
public class InitialLogOnData {
	private static InitialLogOnData instance;
    private EDynArray data;
    /**
     * Read only when the instance is built, so a later setTermID has no effect until
     * clearInstance.
     */
    private static String termID = "";
    private static final Logger LOGGER = Logger.getLogger( InitialLogOnData.class );
    
    /** field IDs */
    public static final int HOST_DATA = 1;
    public static final int ECLIPSE_ACCOUNT_DATA = 2;
    public static final int PING_TIME = 3;
    public static final int MSG = 4;
    public static final int MENUS = 5;
    public static final int HELP_INFO = 6;
    public static final int REMINDER_TRIGGER_LIST = 7;
    public static final int REMINDER_TITLE_LIST = 8;
    public static final int REMINDER_NOTE_LIST = 9;
    public static final int TTY_LOCATION = 10;
    public static final int RELOG_SECONDS = 11;
    public static final int PHYSICAL_BRANCH_LOCATIONS = 12;
    public static final int ALL_LOCATIONS = 13;
    public static final int CHANGE_PASSWORD = 15;
    public static final int SOLAR_EDITION = 16;
    public static final int IS_EDITION_TESTING_SITE = 17;
    public static final int DISABLED_ITEMS_MAP = 18;
    
    private InitialLogOnData( ) {
    	String userID = EclipseSession.getInstance().getSystemUserName().toUpperCase();
    	
    	data = new EDynArray();
    	try {
        	// Argument 0 carries the terminal ID and argument 2 the upper-cased user name; after
        	// the call, argument 1 holds the whole log on record copied into data.
        	EclipseSubroutine sub = new EclipseSubroutine( "SOLAR.GET.LOGIN.DATA", 3);
        	sub.setArg( 0, termID );
            sub.setArg( 2, userID );
            sub.call();
            data.setValue( sub.getArg( 1 ) );
            EDynArray allUserLocations = getField( InitialLogOnData.ALL_LOCATIONS );
            StaticDataManager.setData( "ALL.LOCATIONS", allUserLocations, false, false);
            
            EDynArray physicalBranchLocations = getField( InitialLogOnData.PHYSICAL_BRANCH_LOCATIONS );
         	StaticDataManager.setData( "PHYS.BR.LOCS", physicalBranchLocations, true, false );
    	}
        catch( Exception ex ) {
        	// On any failure the error is only logged: the instance is still kept, data stays the
        	// empty array, and nothing is retried until clearInstance.
        	LOGGER.fatal( "Unable to intialize log on data", ex );
        }         	
    }

    public static boolean instanceCreated() {
    	return instance != null;
    }
    
    /**
     * Get a field from the initial logon data.
     */
    public EDynArray getField( int field ) {
        return data.get( field ).raise( 1 );
    }
    
    public static void setTermID( String term ) {
    	InitialLogOnData.termID = term;
    }
    
    /**
     * Singleton really means singleton.
     */
    public static InitialLogOnData getInstance() {
        if( instance == null )
            instance = new InitialLogOnData( );
        return instance;
    }

    public static void clearInstance() {
    	if (instance == null) {
    		return;
    	}
    	
    	// The data is cleared through clearValue before the reference is dropped, so a caller
    	// still holding the old instance does not keep reading the old fields.
    	instance.data.clearValue();
        instance = null;
    }
}
