package com.obnedor;

import com.obnedor.editions.SolarEdition;
import com.obnedor.files.OrderTools;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.util.Hashtable;

/**
 * This class manages the authorization keys.
 */
public class Authorization implements UserSessionDataContainer {

    /**
     * This constant is returned by <code>getLevel()</code> when the specified
     * key doesn't exist in the database. This ensures that users logged on as
     * SUPERUSER won't receive a level value for keys that don't exist.
     */
    public static final int NO_ENTRY = -1;

    /**
     * This constant is used to retreive an authorization key for a user logged on as
     * SUPERUSER.
     */
    public static final int SUPERUSER = 99;

    /**
     * Constructor for a new Authorization object.
     */
    protected Authorization() {
    }

    /**
     * Return the singleton instance of the Authorization class.
     *
     * @return Returns the Authorization instance that refers to the current
     * user logged in.
     */
    public static Authorization getInstance() {
        // This lazy creation is not synchronized. It assumes that calls come from a single thread.
        if (instance == null) {
            instance = new Authorization();
        }
        return instance;
    }

    /**
     * Resets the instance to null after the user logs off.
     */
    public static void clearInstance() {
        // The key table lives in static fields, so clearing the instance does not clear auth_keys
        // or no_remote_keys. Those are only replaced by the next setData call.
        instance = null;
    }

    /**
     * Checks to see if the current user is SUPERUSER.
     *
     * @return <code>true</code> if the current user is SUPERUSER
     */
    public boolean superUser() {
        if (auth_keys != null) {
            Integer level = auth_keys.get("SUPERUSER");
            // Only the presence of the SUPERUSER key counts here. Its stored level is ignored.
            return level != null ? true : false;
        }

        return false;
    }

    /**
     * Checks to see whether the current logged in user is SUPERUSER.  This
     * is a shortcut to superUser().
     *
     * @return <code>true</code> if the current user is SUPERUSER
     */
    public static boolean isSuperUser() {
        return getInstance().superUser();
    }

    /* (non-Javadoc)
     * @see com.obnedor.UserSessionDataContainer#getDataKey()
     */
    @Override
    public String getDataKey() {
      return "Authorization";      
    }

    /* (non-Javadoc)
     * @see com.obnedor.UserSessionDataContainer#setData(com.obnedor.EDynArray)
     */
    @Override
    public void setData(EDynArray keys) {
        // A fresh table replaces any earlier one, so each setData call fully replaces the key set
        // rather than merging into it.
        auth_keys = new Hashtable<String, Integer>();
        int ct = keys.dcount(1);
        // keys[][1] - Auth Key
        // keys[][2] - Key Level
        for (int j = ct; j >= 1; --j) {
            try {
            auth_keys.put(keys.get(1, j, 1).toString(),
                      Integer.valueOf(keys.get(1, j, 2).toString()));
            } catch (Exception e) {
                LOGGER.error("Auth key get failed.", e);
                // A level that cannot be parsed still records the key, at level 0, so checkKey
                // keeps reporting the key as present.
                auth_keys.put(keys.get(1, j, 1).toString(), new Integer(0));
            }
        }
    }

    /**
     * Get the Key Level for the current user's specified key.
     *
     * @param key The name of the key to see for this user.
     * @return The key level that defines information that the
     * user has access to.  If there is no matching key, <code>NO_ENTRY</code>
     * is returned.
     */
    public static int getLevel(String key) {
        return getInstance().getLevelInstance(key);
    }
    
    /**
     * This resolves a key's level. It returns the stored level if there is one, otherwise 999 for
     * price keys or SUPERUSER (99) when the user holds the SUPERUSER key, and NO_ENTRY in all
     * other cases.
     */
    public int getLevelInstance(String key) {
      // A key disabled by the edition is reported as absent even to a superuser. This check comes
      // before every other lookup.
      if (SolarEdition.getInstance().isAuthKeyDisabled(key)) {
          return NO_ENTRY;
      }

      Integer level;
      
      if (auth_keys == null) { 
          return NO_ENTRY;
      }

      
      level = auth_keys.get(key);
      if (level == null) {
          level = auth_keys.get("SUPERUSER");
          if (level != null) {

                  // The start position 0 makes locate search the whole field-marked list. Any
                  // positive position means the key is one of PRICE_KEYS.
                  if (Tools.locate(key, PRICE_KEYS, 0) > 0) {
                      // The superuser id always has full access to all prices.
                      return 999;
                  }
                  // The superuser id always has full access to the key.
                  return SUPERUSER;
          } else {
              return NO_ENTRY;
          }
      } else {
          return level.intValue();
      }
  }        

    /**
     * This returns the stored level with no edition check and no superuser fallback. Keys the user
     * does not hold therefore give NO_ENTRY even for a superuser.
     */
    public int getKeyInstance(String key) {
        int found = NO_ENTRY;
        if (auth_keys != null) {
            Integer level = auth_keys.get(key);
            if (level != null) {
                found = level;
            }
            
        }

        return found;
    }

    /**
     * Returns <code>true</code> if the user's authentication key has a level
     * greater than the required_level.  If the required is 0, then
     * <code>true</code> is returned if the key exists.
     *
     * @param user
     * @param key The key to check
     * @return Whether the user is authorized to perform
     *
     */
    public static boolean checkKeyForUser(String user, String key) {
        return checkKeyForUser(user, key, new EDynArray());
    }

    /**
     * Returns <code>true</code> if the user's authentication key has a level
     * greater than the required_level.  If the required_level is 0, then
     * <code>true</code> is returned if the key exists.
     *
     * @param user
     * @param key The key to check
     * @param required_detail The detail information that the user needs
     * in order to use that key.
     * @return Whether the user is authorized to perform
     *
     */
    public static boolean checkKeyForUser(String user, String key,
                                          EDynArray required_detail) {
        return checkKeyForUser(user, key, required_detail, new EDynArray());
    }

    /**
     * Returns <code>true</code> if the user's authentication key has a level
     * greater than the required_level.  If the required_level is 0, then
     * <code>true</code> is returned if the key exists.
     *
     * @param user
     * @param key The key to check
     * @param required_detail The detail information that the user needs
     * in order to use that key.
     * @param required_level The level required to use that key.
     * @return Whether the user is authorized to perform
     *
     */
    public static boolean checkKeyForUser(String user, String key,
                                          EDynArray required_detail,
                                          EDynArray required_level) {
        // Slots 0, 3 and 4 are inputs to the subroutine. After the call, slot 1 holds the
        // authorized flag and slot 2 holds the user's level.
        EclipseSubroutine subr = new EclipseSubroutine("CHECK.KEY.USER", 5);
        subr.setArg(0, key);
        subr.setArg(3, user);
        subr.setArg(4, required_detail);
        try {
            subr.call();
            if (Tools.uniInt(subr.getArg(2)) > 0) {
                // For this one key, a required level above 999 passes whenever the user has any
                // positive level, without checking the flag.
                if (key.equals("SOE.CREDIT.RELEASE") && Tools.uniInt(required_level) > 999) {
                    return true;
                }
                
                // When the user has a positive level, that level must meet required_level and the
                // flag must also be set. When the level is zero or less, only the flag decides.
                return (Tools.uniInt(subr.getArg(2)) >= Tools.uniInt(required_level)) &&
                    Tools.uniBoolean(subr.getArg(1));
            }
            return Tools.uniBoolean(subr.getArg(1));
        } catch(SessionException se) {
            // If the subroutine fails, the user is treated as not authorized.
            return false;
        }
    }
    
    /**
     * This relies on getKeyInstance so that the superuser fallback in getLevelInstance cannot
     * grant the key.
     */
    public static boolean checkKeyWithoutSuperuser(String key) {
//      Don't use 999 Superuser HERE!
        return NO_ENTRY != getInstance().getKeyInstance(key);
    }

    /**
     * Checks to see if the current user has the specified authorization key.
     *
     * @param key The key to check
     * @return <code>true</code> if the user has the key.
     */
    public static boolean checkKey(String key) {
        return NO_ENTRY != getInstance().getLevelInstance(key);
    }
    
    public boolean checkKeyInstance(String key) {
        return NO_ENTRY != getLevelInstance(key);
    }

    /**
     * Find out if a user is authorized for a given password/key.  If the
     * key is disabled by the edition, the user is not authorized.
     *
     * @param parent     the content pane that initiated the request
     * @param authKey    the password to check
     * @param requiredLevel the authorization level needed
     * @param requiredDetail the authorization detail needed
     * @return true if authorized, false otherwise
     *
     */
     public static boolean isUserAuthorized(ContentPane parent,
                                           String authKey,
                                           int requiredLevel,
                                           EDynArray requiredDetail) {
       return isUserAuthorized(parent, authKey, requiredLevel, requiredDetail, "");
    }
    
    /**
     * Find out if a user is authorized for a given password/key.  If the
     * key is disabled by the edition, the user is not authorized.
     *
     * @param parent     the content pane that initiated the request
     * @param authKey    the password to check
     * @param requiredLevel the authorization level needed
     * @param requiredDetail the authorization detail needed
     * @param oid the Order ID
     * @return true if authorized, false otherwise
     *
     */
     public static boolean isUserAuthorized(ContentPane parent,
                                           String authKey,
                                           int requiredLevel,
                                           EDynArray requiredDetail, String oid) {
       
       if (SolarEdition.getInstance().isAuthKeyDisabled(authKey)) {
          return false;
       }

       // assume that the required amounts are 2D
       boolean passLevelCheck = false;
       boolean passOneDetail = false;
       boolean passAllDetail = true;
       
       // The detail is fetched before the order-specific level check. If the detail call fails,
       // getDetail returns null.
       String userKeyDetail = getDetail(authKey, parent);
       int userKeyLevel = getLevel(authKey);
       
       if (oid != null && !oid.equals("")) {
         // When an order ID is given, the order can change the level that is compared against
         // requiredLevel.
         userKeyLevel = OrderTools.checkLevel(parent,
                                                     authKey,
                                                     userKeyLevel,
                                                     oid);          
       }

       // Value 1 of requiredDetail lists details that are all required. Value 2 lists details of
       // which at least one is required.
       EDynArray allKeyDetail = requiredDetail.get(1); //AM
       EDynArray oneKeyDetail = requiredDetail.get(2); //OR
       String curDet = null;

      passLevelCheck = userKeyLevel >= requiredLevel;

      // auth_keys is used directly here, so this call needs setData to have run first. A superuser
      // without the key itself skips the detail checks; empty required lists then pass, while a
      // non-empty list fails.
      if (auth_keys.containsKey(authKey) && userKeyDetail != null && !userKeyDetail.equals("")) {
           
        // we have the key, now lets check details
        //   first, if there's some detail that ALL must have
        if (!allKeyDetail.equals("")) {
          int detCnt = Tools.dcount(allKeyDetail, '\u00fd');
          for (int i=1; i<=detCnt;i++) {
            curDet = allKeyDetail.get(1, i).toString();
            int pos = Tools.locate(curDet, userKeyDetail, 1, 1);
            // Any detail missing from the user's detail makes the all-required check fail.
            if (pos < 0) {
              passAllDetail = false;
              break;
            } else {
              passAllDetail = true;
            }
          }
            
        }
          //   otherwise, if there's some detail that ONE or more must have
        else if (!oneKeyDetail.equals("")) {
          int detCnt = Tools.dcount(oneKeyDetail, '\u00fd');
          for (int i=1; i<=detCnt;i++) {
            curDet = oneKeyDetail.get(1, i).toString();
            int pos = Tools.locate(curDet, userKeyDetail, 1, 1);
            if (pos > 0) {
               passOneDetail = true;
              break;
            }
          }
        }
      }

      // if the pass conditions are empty, set to true
      if (oneKeyDetail.equals("")) {
        passOneDetail = true;
      }
      if (allKeyDetail.equals("")) {
        passAllDetail = true;
      }

      return (passLevelCheck && passOneDetail && passAllDetail );
    }

    /**
     * Get the detail string for the user/level combination
     * for the current logged-on user.
     *
     * @param key The authentication key to check.
     * @return The detail information for the user/key, or
     * null if it could not be read.
     */
    public static String getDetail(String key, ContentPane parent) {
        return getInstance().getDetailInstance(key, parent);
        }
    
    public String getDetailInstance(String key, ContentPane parent) {        
      try {
          EclipseSubroutine subr = new EclipseSubroutine("CHECK.KEY.DETAIL", 4);
          subr.setArg(0, key);
          subr.call();
          // Slot 3 of the CHECK.KEY.DETAIL result is the detail string.
          return subr.getArg(3);
        
      }
      catch (SessionException e) {           
          String msg = "Could not get the detail information for the auth key: " + key + ".";
          // The user sees an error dialog before null is returned.
          String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
          LOGGER.error(msg, e, addlInfo);
          
      }
      
      return null;
    }

    /**
     * Gets the users authorization to perform an action and if it has
     * not already been set, launches a dialog so the user can
     * enter a password.
     *
     * @param parent The content pane from which the authorization is requested.
     * @param auth_prompt
     * @param auth_key The authorization key.
     * @param required_level
     * @return The user name.
     */
    public static String getAuthorization(ContentPane parent,
                                          String auth_prompt,
                                          String auth_key,
                                          int required_level) {
        return getAuthorization(parent, auth_prompt, auth_key,
                                required_level, "");

    }

    /**
     * Gets the users authorization to perform an action and if it has
     * not already been set, launches a dialog so the user can
     * enter a password.
     *
     * @param parent The content pane from which the authorization is requested.
     * @param auth_prompt
     * @param auth_key The authorization key.
     * @param required_level
     * @param order_id the order id for which authorization is being requested
     * @return The user name.
     */
    public static String getAuthorization(ContentPane parent,
                                          String auth_prompt, String auth_key,
                                          int required_level,
                                          String order_id) {
        return getAuthorization(parent, auth_prompt, auth_key,
                                required_level, order_id,
                                new EDynArray(""));
    }

    /**
     * Gets the users authorization to perform an action and if it has
     * not already been set, launches a dialog so the user can
     * enter a password.
     *
     * @param parent The content pane from which the authorization is requested.
     * @param auth_prompt
     * @param auth_key The authorization key.
     * @param required_level
     * @param order_id the order id for which authorization is being requested
     * @return The user name.
     */
    public static String getAuthorization(ContentPane parent,
                                          String auth_prompt, String auth_key,
                                          int required_level,
                                          String order_id, EDynArray required_detail){
        
        return getAuthorization(parent, auth_prompt, auth_key,
                                required_level, order_id,
                                required_detail, auth_prompt);
    }

    /**
     * Gets the users authorization to perform an action and if it has
     * not already been set, launches a dialog so the user can
     * enter a password.
     * @param parent The content pane from which the authorization is requested.
     * @param local_auth_prompt
     * @param auth_key The authorization key.
     * @param required_level
     * @param order_id the order id for which authorization is being requested
     * @param required_detail order detail values for the auth key
     * @param remote_auth_prompt auth_prompt for a remote site
     * @return  the user name
     */
    public static String getAuthorization(ContentPane parent,
                                          String local_auth_prompt, String auth_key,
                                          int required_level,
                                          String order_id, EDynArray required_detail, String remote_auth_prompt) {
        return getAuthorization(parent, local_auth_prompt, auth_key, required_level, order_id, required_detail, remote_auth_prompt, 0, new EDynArray());    	
    }
    
    /**
     * Gets the users authorization to perform an action at any or specified site and if it has
     * not already been set, launches a dialog so the user can enter a password.
     * @param parent The content pane from which the authorization is requested.
     * @param local_auth_prompt the local_auth_prompt
     * @param auth_key The authorization key.
     * @param required_level the required_level
     * @param order_id the order id for which authorization is being requested
     * @param required_detail the required_detail
     * @param remote_auth_prompt the remote_auth_prompt for a remote site
     * @param order_gen the transfer data's order_generator
     * @param order_ldids the allowed ldids
     * @return the user name
     */
    public static String getAuthorization(ContentPane parent,
                                          String local_auth_prompt, String auth_key,
                                          int required_level,
                                          String order_id, EDynArray required_detail,
                                          String remote_auth_prompt,
                                          int order_gen, EDynArray order_ldids) {

         String auth_user;
	   boolean authorized = false;
	   
	   if (order_id != null && !order_id.equals("")) {
		   authorized = isUserAuthorized(parent, auth_key, required_level, required_detail, order_id);
	   }
	   else {
		   authorized = isUserAuthorized(parent, auth_key, required_level, required_detail);
	   }
	   
       // Even when the user passes isUserAuthorized, the dialog opens unless the edition
       // explicitly enables the key.
       if (authorized && SolarEdition.getInstance().isAuthKeyEnabled(auth_key)) {
           auth_user = EclipseSession.getUserID();
       } else {
           UserAuthorizationDialog auth_dialog =
               new UserAuthorizationDialog(parent,
                                           local_auth_prompt,
                                           new EDynArray(auth_key),
                                           new EDynArray(Integer.valueOf(required_level)),
                                           true,
                                           order_id, required_detail, remote_auth_prompt,
                                           order_gen, order_ldids);
           // The user ID returned by the modal dialog is the result. It may identify a different
           // user from the one logged on.
           auth_user = EclipseWindowController.showDialog(parent, auth_dialog, true);
       }

       return auth_user;
    }
    
    /**
     * Gets the users authorization to perform an action that requires multiple keys.
     * If the local user is not authorized for any of the specified keys then then launches a
     * dialog so the user can enter a password.
     *
     * @param parent The content pane from which the authorization is requested.
     * @param auth_prompt is the authorization prompt
     * @param multi_auth_keys A set of authorization keys.
     * @param required_levels is an array of required levels for the multi_auth_keys list.
     * @param order_id the order id for which authorization is being requested
     * @param required_detail is an array of required details.
     * @return The user name.
     */  
    public static String getAuthorizationMulti(ContentPane parent,              
                String auth_prompt, EDynArray multi_auth_keys,
                EDynArray required_levels, String order_id, EDynArray required_detail ) {
	        
    	// This starts as true, so an empty key list authorizes the current user without opening a
    	// dialog.
    	boolean authorized = true;
    	int keyCt  = Tools.dcount(multi_auth_keys, '\u00fe');
    	int reqLevel = 0;
    	String key = "";


    	// check all the keys to find out if the local user can perform the action.
    	for (int keyPos = 1; keyPos <= keyCt; keyPos++) {
    		key = multi_auth_keys.get(keyPos).toString();
    		// Levels are matched to keys by position, so required_levels needs at least as many
    		// values as there are keys.
    		reqLevel = required_levels.get(keyPos).toInt();

    		// A single disabled key sends the whole request to the dialog.
    		if (SolarEdition.getInstance().isAuthKeyDisabled(key)) {
    			authorized = false;
    			break;
    		}
    		else {	        		   
    			if (order_id != null && !order_id.equals("")) {
    				authorized = isUserAuthorized(parent, key, reqLevel, required_detail, order_id);
    			}
    			else {
    				authorized = isUserAuthorized(parent, key, reqLevel, required_detail);
    			}

    			if (!authorized) {
    				break;
    			}				
    		}
    	}
    
       
       String auth_user;
       if (authorized) {
    		   auth_user = EclipseSession.getUserID();
       } else {
           UserAuthorizationDialog auth_dialog =
               new UserAuthorizationDialog(parent,
            		   auth_prompt,
            		   multi_auth_keys,
            		   required_levels,
                                           true,
                                           order_id, required_detail);
           auth_user = EclipseWindowController.showDialog(parent, auth_dialog,true);
       }
       return auth_user;
    }

    /**
     * Return the current user's authorization keys.
     *
     * @return possibly null Hashtable of key name to key level
     */
    public Hashtable getAuthKeys() {
        return auth_keys;
    }

    /**
     * Get the list of authorization keys 
     * that are not allowed to be used at another site.
     *
     * @return DynArray of [keyName]
     */ 
    public static EDynArray getNoRemoteAuthKeys() {
        // The control record is read only once and then cached until no_remote_keys is reset.
        if (no_remote_keys == null) {
            // list of keys that are not allowed to be used at another site 
            no_remote_keys = Tools.readControlRecord("REMOTE.AUTH.NOT.ALLOWED");  
        }            
        return no_remote_keys;
    }
    
    /**
     * Can the auth key be used at another site?
     * 
     * @param key The key to check
     * @return <code>true</code> if the auth key can be used at another site. 
     */
    public static boolean isRemoteAllowed(String key) {
       return isRemoteAllowed(new String[]{key});    	       
    }
    
    /**
     * Can the auth key(s) be used at another site?
     * 
     * @param keys The key(s) to check
     * @return <code>true</code> if the auth key(s) can be used at another site. 
     */
    public static boolean isRemoteAllowed(String ... keys) {
    	for (String key : keys) {
    		// Any key found in the list blocks remote use. An empty key array returns true.
    		if (getNoRemoteAuthKeys().locate(key, 1, 1) > 0) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * This is a internal list of the price keys.  This list is used
     * to determine if the SUPERUSER has full access over these keys.
     */
    public static final EDynArray PRICE_KEYS =
        new EDynArray(
                      "OE.PRICE.CLASS.LEVEL"
                      + "\u00fe"
                      + "OE.PRICE.VIEW.LEVEL"
                      + "\u00fe"
                      + "AUTH.PWD.MAINT");

    /**
     * The instance and its data are static and shared across the whole process.
     */
    protected static Authorization instance = null;
    protected static Hashtable<String, Integer> auth_keys = null;
    protected static EDynArray no_remote_keys = null;
    
    private static final String CLASS_NAME = Authorization.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
