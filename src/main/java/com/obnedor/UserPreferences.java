/*
 * Keeps the user's preference settings as values in attribute 1 of a host record taken from
 * InitialLogOnData, through one lazily created shared instance. The call order is createInstance
 * or createRemoteInstance, then initHostData, before host fields are read or written; otherwise
 * the static accessors throw IllegalStateException. Public key constants are turned into value
 * positions by two matching switches in getFieldFromInstance and setFieldFromInstance.
 * boolean_fields limits which keys the boolean accessors accept, and storeInitialsData writes the
 * whole record back to the INITIALS file under the session user id.
 */
package com.obnedor;

import com.obnedor.client.ClientResources;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;

public class UserPreferences {

    private static final Logger log = Logger.getLogger(UserPreferences.class);

    // public field constants...
    public static final int USE_HIGHLIGHT            = 4;
    /**
     * These numbers are keys that callers pass to getField and setField, not storage positions.
     * The switches translate them; for example, NEW_MESSAGE_DISP 9 is read from and written to
     * value 2 of attribute 1.
     */
    public static final int NEW_MESSAGE_DISP         = 9;
    public static final int ALTERNATE_ROW_COLOR      = 15;
    public static final int FNAME                    = 18;
    public static final int FSIZE                    = 19;
    public static final int FBOLD                    = 20;
    public static final int FITALIC                  = 21;

    public static final int MESSAGE_BAR_BG           = 22;
    public static final int MESSAGE_BAR_FG           = 23;
    public static final int MESSAGE_BAR_FLOATABLE_DIALOG = 24;
    public static final int MESSAGE_BAR_FLOATABLE    = 25;
    public static final int MESSAGE_BAR_FLOAT_X      = 26;
    public static final int MESSAGE_BAR_FLOAT_Y      = 27;
    public static final int MESSAGE_BAR_FLASHING     = 28;

    public static final int UNUSED1                  = 29;
    public static final int WINDOWING_BEHAVIOR       = 30;

    public static final int RECENTLY_USED_SCREENS    = 31;
    public static final int FAVORITE_SCREENS         = 32;
    public static final int SOLAR_BUTTON_HEIGHT      = 33;

    public static final int FAVORITES_MENU_DFLT      = 34;
    /**
     * Keys 35 to 43 are also used directly as their storage positions, so MSG_NOTIFY_DURATION
     * lives in value 36. Changing any of these numbers moves where that setting is read and
     * written.
     */
    public static final int MSG_NOTIFY_DISABLED      = 35;
    public static final int MSG_NOTIFY_DURATION      = 36;
    public static final int MSG_NOTIFY_POSITION      = 37;

    public static final int PHANTOM_NOTIFY_DISABLED  = 38;
    public static final int PHANTOM_NOTIFY_DURATION  = 39;
    public static final int PHANTOM_NOTIFY_POSITION  = 40;
    public static final int PHANTOM_SHOW_COUNTER     = 41;

    public static final int BULLETIN_BOARD_ENABLED   = 42;
    public static final int BULLETIN_MESSAGE_DURATION= 43;

    /**
     * Unlike the notification keys, this key 44 is stored at FAVORITES_MENU_DFLT_WINDOWS_INDEX,
     * position 27.
     */
    public static final int FAVORITES_MENU_DFLT_WINDOWS = 44;

    public static final int ROW_SELECTION            = 45;
    public static final int CUSTOM_ROW_SELECTION_COLOR = 46;


    // field indexes...
    protected static final int HIGHLIGHT_INDEX             = 1;
    /**
     * Positions inside attribute 1 of host_data. Together with position 10 and positions 35 to 43,
     * every key has its own position, so no two settings overwrite each other.
     */
    protected static final int NEW_MESSAGE_DISP_INDEX      = 2;
    protected static final int NEW_TRACKER_OPTS_INDEX      = 3;
    protected static final int ALTERNATE_ROW_INDEX         = 4;
    protected static final int FNAME_INDEX                 = 5;
    protected static final int FSIZE_INDEX                 = 6;
    protected static final int FBOLD_INDEX                 = 7;
    protected static final int FITALIC_INDEX               = 8;
    /**
     * Public, and used both as the key and, written out as 10, as its own storage position in both
     * switches.
     */
    public static final int DELETE_TRACKER_MSG           = 10;
    /**
     * A key whose value is stored at NEW_TRACKER_OPTS_INDEX, position 3. It is not in
     * boolean_fields, so only the string accessors accept it.
     */
    public static final int NEW_TRACKER_OPTS             = 13;
    protected static final int MESSAGE_BAR_BG_INDEX        = 14;
    protected static final int MESSAGE_BAR_FG_INDEX        = 15;
    protected static final int MESSAGE_BAR_FLOATABLE_DIALOG_INDEX = 16;
    protected static final int MESSAGE_BAR_FLOATABLE_INDEX = 17;
    protected static final int MESSAGE_BAR_FLOAT_XINDEX    = 18;
    protected static final int MESSAGE_BAR_FLOAT_YINDEX    = 19;
    protected static final int MESSAGE_BAR_FLASHING_INDEX  = 20;
    protected static final int UNUSED1_INDEX               = 21;
    protected static final int WINDOWING_BEHAVIOR_INDEX    = 22;
    protected static final int RECENTLY_USED_SCREENS_INDEX = 23;
    protected static final int FAVORITE_SCREENS_INDEX      = 24;
    protected static final int SOLAR_BUTTON_HEIGHT_INDEX   = 25;
    protected static final int FAVORITES_MENU_DFLT_INDEX   = 26;
    protected static final int FAVORITES_MENU_DFLT_WINDOWS_INDEX = 27;
    protected static final int ROW_SELECTION_INDEX         = 28;
    protected static final int CUSTOM_ROW_SELECTION_COLOR_INDEX = 29;


    // constants...
    public static final int MULTI_TRACKER_NOTIFY   = 0;
    public static final int SINGLE_TRACKER_NOTIFY  = 1;
    public static final int NO_TRACKER_NOTIFY      = 2;

    // protected instance data...
    protected static UserPreferences instance        = null;
    /**
     * Null until initInstanceHostData runs. setField writes go into this EDynArray, and
     * storeInitialsData writes it to the host.
     */
    protected        EDynArray       host_data;
    /**
     * Only ever set to true. clearInstance does not reset it, so it stays true for the rest of the
     * process.
     */
    private static boolean           is_remote_site  = false;

    /**
     * Static and filled by the first constructor call, so an instance must have been built before
     * getBooleanField or setBooleanField is used.
     */
    protected static ArrayList<Integer> boolean_fields;

    // ===============================================
    // constructor...
    // ===============================================
    protected UserPreferences() {
        if (log.isDebugEnabled()) {
            log.debug("constructor(): this( " + this +" )");
        }
        // Because the list is static, later instances made after clearInstance reuse the list that
        // is already filled.
        initFieldTypes();
    }


    /**
     * Initialize the user preference's host data, defaulting some flags to true when they are empty.
     *
     * @param user_id
     */
    protected void initInstanceHostData(String user_id) {
        // The terminal id is given to InitialLogOnData before its instance is fetched. Attribute 1
        // of field 1 then becomes the preference record.
        String term_id = ClientResources.getTerminalID();
        InitialLogOnData.setTermID(term_id);
        host_data = InitialLogOnData.getInstance().getField(1);

        // if there's an empty set of preferences, default the highlight to true:
        if ( host_data.toString(1, 1).equals("") ) host_data.set(1, 1, "true");

        // checked default...
        if ( host_data.toString(1, WINDOWING_BEHAVIOR_INDEX).equals("") ) host_data.set(1, WINDOWING_BEHAVIOR_INDEX, "true");

        if ( host_data.toString(1, UserPreferences.USE_HIGHLIGHT).equals("") ) host_data.set(1, UserPreferences.USE_HIGHLIGHT, "true");
        // Row selection starts out as "true" only when its value is empty; a stored "false" is
        // left as it is.
        if ( host_data.toString(1, ROW_SELECTION_INDEX).equals("")) host_data.set(1, ROW_SELECTION_INDEX, "true");
    }

    // ===============================================
    // public instance method...
    // ===============================================
    public static void createInstance() {
        // Does nothing if an instance already exists, and loads no host data; initHostData must
        // follow.
        if (instance == null) {
            instance = new UserPreferences();
        }
    }

    public static void createRemoteInstance() {
        // The flag is set even when an instance already exists, because createInstance then
        // changes nothing.
        is_remote_site = true;
        createInstance();
    }

    public static void clearInstance() {
        // Only the instance is dropped. boolean_fields and is_remote_site keep their values.
        instance = null;
    }


    public static void initHostData(String user_id) {
        // Can be called again to reload host_data from InitialLogOnData for the existing instance.
        if (instance == null) throw new IllegalStateException("UserPreferences has not been created!");
        instance.initInstanceHostData(user_id);
    }

    // ===============================================
    // public static methods...
    // ===============================================
    public static String getField(int key) {
        if (instance == null) throw new IllegalStateException("UserPreferences has not been created!");
        // Returns "" both for an empty stored value and for a key that the switch does not know.
        return instance.getFieldFromInstance(key);
    }

    public static void setField(int key, String value) {
        if (instance == null) throw new IllegalStateException("UserPreferences has not been created!");
        instance.setFieldFromInstance(key, value);
    }


    public static boolean getBooleanField(int key) {
        if ( !boolean_fields.contains(key) )
            throw new IllegalArgumentException("Not a boolean field");
        // Boolean.valueOf returns true only for "true", ignoring case. For example, "TRUE" gives
        // true, while "yes" or "" gives false.
        return Boolean.valueOf( getField(key) );
    }


    public static void setBooleanField(int key, boolean value) {
        if (log.isDebugEnabled()) log.debug("setBooleanField: key( " + key + " ), value( " + value + " )");
        if ( !boolean_fields.contains(key) ) {
            throw new IllegalArgumentException("Not a boolean field");
        }
        // Stores the text "true" or "false", which getBooleanField reads back.
        setField(key, "" + value);
    }


    // trigger the host data store...
    public static void storeInitialsData() {
        // Does nothing, without an error, when there is no instance or host_data is still null.
        if (instance != null) instance.storeInitialsDataImpl();
    }

    private void storeInitialsDataImpl() {
        if (host_data != null) {
            Tools.writeRecord("INITIALS", EclipseSession.getUserID(), host_data, 62);
        }
    }


    public static boolean isHostDataInitialized() {
       if ( instance == null ) return false;
       return instance.isInstanceHostDataInitialized();
    }


    public boolean isInstanceHostDataInitialized() {
       return host_data != null;
   }


   /**
    * The accessors throw IllegalStateException for the keys listed here when host_data is null.
    * Keys left out skip that check.
    */
   public static boolean isHostField(int key) {
       boolean result = false;
       switch (key) {
           case UserPreferences.USE_HIGHLIGHT:
           case UserPreferences.NEW_MESSAGE_DISP:
           case UserPreferences.DELETE_TRACKER_MSG:
           case UserPreferences.NEW_TRACKER_OPTS:
           case UserPreferences.ALTERNATE_ROW_COLOR:
           case UserPreferences.FNAME:
           case UserPreferences.FSIZE:
           case UserPreferences.FBOLD:
           case UserPreferences.FITALIC:
           case UserPreferences.MESSAGE_BAR_BG:
           case UserPreferences.MESSAGE_BAR_FG:
           case UserPreferences.MESSAGE_BAR_FLOATABLE_DIALOG:
           case UserPreferences.MESSAGE_BAR_FLOATABLE:
           case UserPreferences.MESSAGE_BAR_FLOAT_X:
           case UserPreferences.MESSAGE_BAR_FLOAT_Y:
           case UserPreferences.MESSAGE_BAR_FLASHING:
           case UserPreferences.UNUSED1:
           case UserPreferences.WINDOWING_BEHAVIOR:
           case UserPreferences.RECENTLY_USED_SCREENS:
           case UserPreferences.FAVORITE_SCREENS:
           case UserPreferences.MSG_NOTIFY_DISABLED:
           case UserPreferences.MSG_NOTIFY_DURATION:
           case UserPreferences.MSG_NOTIFY_POSITION:
           case UserPreferences.PHANTOM_NOTIFY_DISABLED:
           case UserPreferences.PHANTOM_NOTIFY_DURATION:
           case UserPreferences.PHANTOM_NOTIFY_POSITION:
           case UserPreferences.PHANTOM_SHOW_COUNTER:
           case UserPreferences.BULLETIN_BOARD_ENABLED:
           case UserPreferences.BULLETIN_MESSAGE_DURATION:
           case UserPreferences.ROW_SELECTION:
           case UserPreferences.CUSTOM_ROW_SELECTION_COLOR:
               result = true;
               break;
           default:
               result = false;
               break;
       }
       return result;
   }


    // ===============================================
    // protected methods...
    // ===============================================
    protected String getFieldFromInstance(int key) {
        // The check runs before the switch, so a listed key never reaches host_data while it is
        // null.
        if ( UserPreferences.isHostField(key) && !isInstanceHostDataInitialized() ) {
            throw new IllegalStateException("Host data has not been initialized");
        }

        String result;
        switch (key) {
            case UserPreferences.USE_HIGHLIGHT:
                // For example, USE_HIGHLIGHT, key 4, reads value 1 of attribute 1.
                result = host_data.toString(1, HIGHLIGHT_INDEX);
                break;
            case UserPreferences.NEW_MESSAGE_DISP:
                result = host_data.toString(1, NEW_MESSAGE_DISP_INDEX);
                break;
            case UserPreferences.DELETE_TRACKER_MSG:
                result = host_data.toString(1, 10);
                break;
            case UserPreferences.NEW_TRACKER_OPTS:
                result = host_data.toString(1, NEW_TRACKER_OPTS_INDEX);
                break;
            case UserPreferences.ALTERNATE_ROW_COLOR:
                result = host_data.toString(1, ALTERNATE_ROW_INDEX);
                break;
            case UserPreferences.FNAME:
                result = host_data.toString(1, FNAME_INDEX);
                break;
            case UserPreferences.FSIZE:
                result = host_data.toString(1, FSIZE_INDEX);
                break;
            case UserPreferences.FBOLD:
                result = host_data.toString(1, FBOLD_INDEX);
                break;
            case UserPreferences.FITALIC:
                result = host_data.toString(1, FITALIC_INDEX);
                break;
            case UserPreferences.MESSAGE_BAR_BG:
                result = host_data.toString(1, MESSAGE_BAR_BG_INDEX);
                break;
            case UserPreferences.MESSAGE_BAR_FG:
                result = host_data.toString(1, MESSAGE_BAR_FG_INDEX);
                break;
            case UserPreferences.MESSAGE_BAR_FLOATABLE_DIALOG:
                result = host_data.toString(1, MESSAGE_BAR_FLOATABLE_DIALOG_INDEX);
                break;
            case UserPreferences.MESSAGE_BAR_FLOATABLE:
                result = host_data.toString(1, MESSAGE_BAR_FLOATABLE_INDEX);
                break;
            case UserPreferences.MESSAGE_BAR_FLOAT_X:
                result = host_data.toString(1, MESSAGE_BAR_FLOAT_XINDEX);
                break;
            case UserPreferences.MESSAGE_BAR_FLOAT_Y:
                result = host_data.toString(1, MESSAGE_BAR_FLOAT_YINDEX);
                break;
            case UserPreferences.MESSAGE_BAR_FLASHING:
                result = host_data.toString(1, MESSAGE_BAR_FLASHING_INDEX);
                break;
            case UserPreferences.UNUSED1:
                result = host_data.toString(1, UNUSED1_INDEX);
                break;
            case UserPreferences.WINDOWING_BEHAVIOR:
                result = host_data.toString(1, WINDOWING_BEHAVIOR_INDEX);
                break;
            case UserPreferences.RECENTLY_USED_SCREENS:
                result = host_data.toString(1, RECENTLY_USED_SCREENS_INDEX);
                break;
            case UserPreferences.FAVORITE_SCREENS:
                result = host_data.toString(1, FAVORITE_SCREENS_INDEX);
                break;
            case UserPreferences.SOLAR_BUTTON_HEIGHT:
                result = host_data.toString(1, SOLAR_BUTTON_HEIGHT_INDEX);
                break;
            case UserPreferences.FAVORITES_MENU_DFLT:
                result = host_data.toString(1, FAVORITES_MENU_DFLT_INDEX);
                break;
            case UserPreferences.MSG_NOTIFY_DISABLED:
                // The key is its own position here: MSG_NOTIFY_DISABLED reads value 35.
                result = host_data.toString(1, UserPreferences.MSG_NOTIFY_DISABLED);
                break;
            case UserPreferences.MSG_NOTIFY_DURATION:
                result = host_data.toString(1, UserPreferences.MSG_NOTIFY_DURATION);
                break;
            case UserPreferences.MSG_NOTIFY_POSITION:
                result = host_data.toString(1, UserPreferences.MSG_NOTIFY_POSITION);
                break;
            case UserPreferences.PHANTOM_NOTIFY_DISABLED:
                result = host_data.toString(1, UserPreferences.PHANTOM_NOTIFY_DISABLED);
                break;
            case UserPreferences.PHANTOM_NOTIFY_DURATION:
                result = host_data.toString(1, UserPreferences.PHANTOM_NOTIFY_DURATION);
                break;
            case UserPreferences.PHANTOM_NOTIFY_POSITION:
                result = host_data.toString(1, UserPreferences.PHANTOM_NOTIFY_POSITION);
                break;
            case UserPreferences.PHANTOM_SHOW_COUNTER:
                result = host_data.toString(1, UserPreferences.PHANTOM_SHOW_COUNTER);
                break;
            case UserPreferences.BULLETIN_BOARD_ENABLED:
                result = host_data.toString(1, UserPreferences.BULLETIN_BOARD_ENABLED);
                break;
            case UserPreferences.BULLETIN_MESSAGE_DURATION:
                result = host_data.toString(1, UserPreferences.BULLETIN_MESSAGE_DURATION);
                break;
            case UserPreferences.FAVORITES_MENU_DFLT_WINDOWS:
                result = host_data.toString(1, FAVORITES_MENU_DFLT_WINDOWS_INDEX);
                break;
            case UserPreferences.ROW_SELECTION:
                result = host_data.toString(1, ROW_SELECTION_INDEX);
                break;
            case UserPreferences.CUSTOM_ROW_SELECTION_COLOR:
                result = host_data.toString(1, CUSTOM_ROW_SELECTION_COLOR_INDEX);
                break;
            default:
                // An unknown key gives null here, which the next line turns into "".
                result = null;
        }
        if (result == null) result = "";
        return result;
    } // END getFieldFromInstance()


    protected void setFieldFromInstance(int key, String value) {
        if ( UserPreferences.isHostField(key) && !isInstanceHostDataInitialized() ) {
            throw new IllegalStateException("Host data has not been initialized, unable to set field( " +
                                            key + " ): is host field( " + UserPreferences.isHostField(key) + " )");
        }

        // Null is stored as "", so getField reads it back the same way as an empty value.
        if (value == null) value = "";
        // A key the switch does not know falls through with no default and is ignored without an
        // error.
        switch (key) {
            case UserPreferences.USE_HIGHLIGHT:
                host_data.set(1, HIGHLIGHT_INDEX, ""+value);
                break;
            case UserPreferences.NEW_MESSAGE_DISP:
                host_data.set(1, NEW_MESSAGE_DISP_INDEX, ""+value);
                break;
            case UserPreferences.DELETE_TRACKER_MSG:
                host_data.set(1, 10, ""+value);
                break;
            case UserPreferences.NEW_TRACKER_OPTS:
                host_data.set(1, NEW_TRACKER_OPTS_INDEX, ""+value);
                break;
            case UserPreferences.ALTERNATE_ROW_COLOR:
                host_data.set(1, ALTERNATE_ROW_INDEX, ""+value);
                break;
            case UserPreferences.FNAME:
                host_data.set(1, FNAME_INDEX, ""+value);
                break;
            case UserPreferences.FSIZE:
                host_data.set(1, FSIZE_INDEX, ""+value);
                break;
            case UserPreferences.FBOLD:
                host_data.set(1, FBOLD_INDEX, ""+value);
                break;
            case UserPreferences.FITALIC:
                host_data.set(1, FITALIC_INDEX, ""+value);
                break;
            case UserPreferences.MESSAGE_BAR_BG:
                host_data.set(1, MESSAGE_BAR_BG_INDEX, ""+value);
                break;
            case UserPreferences.MESSAGE_BAR_FG:
                host_data.set(1, MESSAGE_BAR_FG_INDEX, ""+value);
                break;
            case UserPreferences.MESSAGE_BAR_FLOATABLE_DIALOG:
                host_data.set(1, MESSAGE_BAR_FLOATABLE_DIALOG_INDEX, ""+value);
                break;
            case UserPreferences.MESSAGE_BAR_FLOATABLE:
                host_data.set(1, MESSAGE_BAR_FLOATABLE_INDEX, ""+value);
                break;
            case UserPreferences.MESSAGE_BAR_FLOAT_X:
                host_data.set(1, MESSAGE_BAR_FLOAT_XINDEX, ""+value);
                break;
            case UserPreferences.MESSAGE_BAR_FLOAT_Y:
                host_data.set(1, MESSAGE_BAR_FLOAT_YINDEX, ""+value);
                break;
            case UserPreferences.MESSAGE_BAR_FLASHING:
                host_data.set(1, MESSAGE_BAR_FLASHING_INDEX, ""+value);
                break;
            case UserPreferences.UNUSED1:
                host_data.set(1, UNUSED1_INDEX, ""+value);
                break;
            case UserPreferences.WINDOWING_BEHAVIOR:
                host_data.set(1, WINDOWING_BEHAVIOR_INDEX, ""+value);
                break;
            case UserPreferences.RECENTLY_USED_SCREENS:
                host_data.set(1, RECENTLY_USED_SCREENS_INDEX, ""+value);
                break;
            case UserPreferences.FAVORITE_SCREENS:
                host_data.set(1, FAVORITE_SCREENS_INDEX, ""+value);
                break;
            case UserPreferences.SOLAR_BUTTON_HEIGHT:
                host_data.set(1, SOLAR_BUTTON_HEIGHT_INDEX, ""+value);
                break;
            case UserPreferences.FAVORITES_MENU_DFLT:
                host_data.set(1, FAVORITES_MENU_DFLT_INDEX, ""+value);
                break;
            case UserPreferences.MSG_NOTIFY_DISABLED:
                host_data.set(1, UserPreferences.MSG_NOTIFY_DISABLED, ""+value);
                break;
            case UserPreferences.MSG_NOTIFY_DURATION:
                host_data.set(1, UserPreferences.MSG_NOTIFY_DURATION, ""+value);
                break;
            case UserPreferences.MSG_NOTIFY_POSITION:
                host_data.set(1, UserPreferences.MSG_NOTIFY_POSITION, ""+value);
                break;
            case UserPreferences.PHANTOM_NOTIFY_DISABLED:
                host_data.set(1, UserPreferences.PHANTOM_NOTIFY_DISABLED, ""+value);
                break;
            case UserPreferences.PHANTOM_NOTIFY_DURATION:
                host_data.set(1, UserPreferences.PHANTOM_NOTIFY_DURATION, ""+value);
                break;
            case UserPreferences.PHANTOM_NOTIFY_POSITION:
                host_data.set(1, UserPreferences.PHANTOM_NOTIFY_POSITION, ""+value);
                break;
            case UserPreferences.PHANTOM_SHOW_COUNTER:
                host_data.set(1, UserPreferences.PHANTOM_SHOW_COUNTER, ""+value);
                break;
            case UserPreferences.BULLETIN_BOARD_ENABLED:
                host_data.set(1, UserPreferences.BULLETIN_BOARD_ENABLED, ""+value);
                break;
            case UserPreferences.BULLETIN_MESSAGE_DURATION:
                host_data.set(1, UserPreferences.BULLETIN_MESSAGE_DURATION, ""+value);
                break;
            case UserPreferences.FAVORITES_MENU_DFLT_WINDOWS:
                host_data.set(1, FAVORITES_MENU_DFLT_WINDOWS_INDEX, ""+value);
                break;
            case UserPreferences.ROW_SELECTION:
                host_data.set(1, ROW_SELECTION_INDEX, ""+value);
                break;
            case UserPreferences.CUSTOM_ROW_SELECTION_COLOR:
                host_data.set(1, CUSTOM_ROW_SELECTION_COLOR_INDEX, ""+value);
                break;
        } // END switch
    } // END setFieldFromInstance


    /**
     * Fills the list only once. Its 16 keys are the only ones getBooleanField and setBooleanField
     * accept; the list grows past its starting capacity of 10.
     */
    protected void initFieldTypes() {
        if (boolean_fields == null) {
            boolean_fields = new ArrayList<Integer>(10);
            boolean_fields.add( UserPreferences.USE_HIGHLIGHT );
            boolean_fields.add( UserPreferences.NEW_MESSAGE_DISP );
            boolean_fields.add( UserPreferences.DELETE_TRACKER_MSG );
            boolean_fields.add( UserPreferences.ALTERNATE_ROW_COLOR );
            boolean_fields.add( UserPreferences.MESSAGE_BAR_FLOATABLE );
            boolean_fields.add( UserPreferences.MESSAGE_BAR_FLOATABLE_DIALOG );
            boolean_fields.add( UserPreferences.MESSAGE_BAR_FLASHING );
            boolean_fields.add( UserPreferences.UNUSED1 );
            boolean_fields.add( UserPreferences.WINDOWING_BEHAVIOR );
            boolean_fields.add( UserPreferences.FAVORITES_MENU_DFLT );
            boolean_fields.add( UserPreferences.PHANTOM_NOTIFY_DISABLED );
            boolean_fields.add( UserPreferences.PHANTOM_SHOW_COUNTER );
            boolean_fields.add( UserPreferences.MSG_NOTIFY_DISABLED );
            boolean_fields.add( UserPreferences.BULLETIN_BOARD_ENABLED );
            boolean_fields.add( UserPreferences.FAVORITES_MENU_DFLT_WINDOWS );
            boolean_fields.add( UserPreferences.ROW_SELECTION );
        }
    } // END initFieldTypes


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The identity hash tells instances apart, since clearInstance followed by createInstance
        // makes a new object.
        sb.append(getClass().getName() + "(" + System.identityHashCode(this) + "): ");
        sb.append("host_data( " + host_data + " )");
        sb.append("isInstanceHostDataInitialized()( " + isInstanceHostDataInitialized() + " )");
        return sb.toString();
    } // END toString


    public static boolean isRemoteSite() {
        return is_remote_site;
    }
} // END class UserPreferences
