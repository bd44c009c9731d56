package com.obnedor.files;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

public class Initials
{
  protected String user;
  protected EDynArray oldrec, ini_rec;
  protected boolean has_image;
  protected boolean read_failed;
  protected EDynArray message_groups, old_msg_groups;
  
  /**
   *  This constructor will create the object by reading the record from the database.
   */
  public Initials(String user_id)
  {
    // An empty EDynArray routes this constructor to readRecord().
    this( user_id, new EDynArray( "" ) );
  }

  /**
   *  This constructor will create the object with the record that is provided.
   *  No data validation is done so be careful when using this.
   */
  public Initials(String user_id, EDynArray record_data)
  {
    user = user_id;
    message_groups = new EDynArray();
    old_msg_groups = new EDynArray();
    
    // An empty record is taken as "not supplied" and triggers a database read. A supplied record
    // is copied twice so the working copy and the baseline start out equal, with no change
    // pending.
    if (!record_data.equals(""))
    {
      // Copies are made so that edits through this object do not change the caller's array, and so
      // that ini_rec and oldrec are not the same object.
      ini_rec = new EDynArray(record_data);
      oldrec = new EDynArray(record_data);
    }
    else
    {
      readRecord();
    }
  }
  
  /**
   * Creates a new {@link Initials} record from prototype data. This method won't
   * overwrite the data for an existing record.
   * 
   * @param userId The user id of the new user.
   * @param prototypeData The record to use as the prototype and defaults.
   * @return The created {@link Initials} object. 
   * @throws IllegalStateException Thrown if the user ID already exists in the database.
   */
  public static Initials createNewFromPrototype( String userId, EDynArray prototypeData )
  throws IllegalStateException
  {
    // don't overwrite an existing record!
    
    EDynArray rec = Tools.readRecord( "INITIALS", userId );
    
    // Tools.readRecord returns null for a missing user, so any non-null result means the ID is
    // already taken and creation is refused before the prototype is touched.
    if( rec != null )
    {
      throw( new IllegalStateException( "New INITIALS record " + userId + " already exists.  Cannot create as new." ) );
    }
    
    // The fields cleared below are user-specific values that must not be inherited from the
    // prototype: the password, the first value of AVAIL_USER, authorization passwords, one-time
    // items and the Windows login block. These set() calls change the caller's prototypeData array
    // in place.
    prototypeData.set( 1, "" );
    prototypeData.set( 67, 1, "" );
    
    // the authorization keys are only copied if the current user may maintain them
    
    boolean ok = Authorization.checkKey( "USER.KEY.MAINT" );
    
    if( ok == false ) 
    {
      // AUTH_KEYS is cleared only when the current session lacks USER.KEY.MAINT, so a user without
      // that key cannot grant keys by copying a prototype.
      prototypeData.set( 10, "" );
    }
    
    prototypeData.set( 68, "" );
    prototypeData.set( 69, "" );
    prototypeData.set( 110, "" );
    
    // The constructor copies prototypeData into ini_rec and oldrec because it is not "", so both
    // match until line 87 replaces oldrec.
    Initials ret = new Initials( userId, prototypeData );
    // Replacing oldrec with an empty array makes hasChanged() compare the full prototype against
    // nothing, so the first update() always sends the record and creates it instead of treating it
    // as unchanged.
    ret.oldrec = new EDynArray(); // force the creation of a new record on update
    
    return( ret );
  }

  /*****************************************************************************
   *
   * Read record. These can be overridden by the subclass if necessary.
   *
   ****************************************************************************/

  protected void readRecord()
  {
    ini_rec = new EDynArray();

    // Argument 0 is the user ID passed in. Arguments 1 to 3 come back as the record, the image
    // flag and the message groups.
    EclipseSubroutine sub = new EclipseSubroutine( "JAVA.GET.USER.REC", 4 );
    sub.setArg( 0, user );

    // If the call throws, ini_rec stays empty and read_failed is set, so hasChanged() reports false
    // and update() never writes the empty record over the stored one.
    try
    {
      sub.call();
      ini_rec.setValue( sub.getArg( 1 ) );
      oldrec = new EDynArray( sub.getArg( 1 ) );
      has_image = Tools.uniBoolean( sub.getArg( 2 ) );
      message_groups = new EDynArray( sub.getArg( 3 ) );
      // A separate copy is kept so that later edits to message_groups can be detected and undone
      // by recallOriginal().
      old_msg_groups = new EDynArray( message_groups );
    }
    catch ( Exception ex )
    {
      read_failed = true;
      LOGGER.error( "Failed to complete call to subroutine JAVA.GET.USER.REC.", ex );
    }
  }

  /**
   *  This method will recalls the oldrec array that is maintained and sets the
   * field data to the old data.
   */
  public void recallOriginal()
  {
    // This restores both the record and the message groups, so hasChanged() is false afterwards
    // unless oldrec is null.
    ini_rec.setValue( oldrec );
    message_groups.setValue( old_msg_groups );
  }
  
  /**
   *  This method will get the ID of the record associated with this object.
   */
  public String getID()
  {
    return user;
  }

  /*****************************************************************************
   * 
   * Getters and setters for the fields contained on INITIALS.
   * 
   ****************************************************************************/

  /**
   * This will get the value of the field specified in the record.
   * 
   * @return an {@link EDynArray} containing the value of the field specified.
   */

  public EDynArray getField( int key )
  {
    return ini_rec.get( key );
  }

  /**
   * This will get the value of the field specified in the record.
   * 
   * @param key
   *          A {@link FieldKey} representing the AM and VM of the field.
   * @return an {@link EDynArray} containing the value of the field specified. If the key has a
   *         VM position, only the value at that position is returned.
   */
  public EDynArray getField( FieldKey key )
  {
    int am_pos = key.am_pos;
    int vm_pos = key.vm_pos;
    // A vm_pos of zero or less addresses the whole attribute. A positive value addresses only that
    // value within the attribute, for example AUTO_CLOCK_OUT at 36, 5.
    if( vm_pos > 0 )
      return ini_rec.get( am_pos, vm_pos );
    else
      return ini_rec.get( am_pos );
  }

  /**
   * This method will set the field specified to the specified value. In order to set a sub-value in
   * a multi-valued field use setField(FieldKey, Object) and handle the {@link FieldKey}s.
   * 
   * To set a field value to null, just use an empty string.
   * 
   * <pre>
   * ex: <br>
   * setField(TABLE.FIELD, &quot;&quot;)
   * </pre>
   * 
   * @param key
   *          The key of the field to set.
   * @param value
   *          The value to set.
   */

  public void setField( int key, Object value )
  {
    // value must not be null, because toString() is called on it. An empty string clears the
    // field.
    setField( key, value.toString() );
  }

  /**
   * This method will set the field specified to the specified value. In order to set a sub-value in
   * a multi-valued field use setField(FieldKey, String) and handle the {@link FieldKey}s.
   * 
   * To set a field value to null, just use an empty string.
   * 
   * <pre>
   * ex: <br>
   * setField(TABLE.FIELD, &quot;&quot;)
   * </pre>
   * 
   * @param key
   *          The key of the field to set.
   * @param value
   *          The value to set.
   */

  public void setField( int key, String value )
  {
    set( key, value );
  }

  /**
   * This method will set the field specified to the specified value. In order to set a sub-value in
   * a multi-valued field use setField(FieldKey, String) and handle the {@link FieldKey}s.
   * 
   * To set a field value to null, just use an empty string.
   * 
   * <pre>
   * ex: <br>
   * setField(TABLE.FIELD, &quot;&quot;)
   * </pre>
   * 
   * @param key
   *          The {@link FieldKey} combination of the AM and VM positions of the field to set.
   * @param value
   *          The value to set.
   */
  public void setField( FieldKey key, Object value )
  {
    setField( key, value.toString() );
  }

  /**
   * This method will set the field specified to the specified value. If the key is for a value in a
   * multi-valued field, set the value for that vm of the field.
   * 
   * To set a field value to null, just use an empty string.
   * 
   * 
   * @param key
   *          The {@link FieldKey} combination of the AM and VM positions of the field to set.
   * @param value
   *          The value to set.
   */
  public void setField( FieldKey key, String value )
  {
    int am_pos = key.am_pos;
    int vm_pos = key.vm_pos;
    // The same vm_pos rule as getField(FieldKey) decides whether the whole attribute or a single
    // value is replaced.
    if( vm_pos > 0 )
      set( am_pos, vm_pos, value );
    else
      set( am_pos, value );
  }

  /**
   * This returns the flag specifying whether the user record has an image attached.
   * @return true if there is an image, false otherwise.
   */
  public boolean hasImageAttached()
  {
    return has_image;
  }

  /**
   * This method will set the message groups passed in to the current {@link Initials} object.
   * 
   * @param msg_groups
   *          The message groups to set.
   */
  public void setMessageGroups( Object msg_groups )
  {
    // message_groups is set in both constructors, so the null branch is only reached if a
    // subclass's readRecord() leaves it unset.
    if( message_groups == null )
      message_groups = new EDynArray( msg_groups.toString() );
    else
      message_groups.setValue( msg_groups );
  }

  /**
   * This method will return an {@link EDynArray} with data of the message groups that are for this
   * user, if any.
   * @return an {@link EDynArray} containing the message groups of the user.
   */
  
  public EDynArray getMessageGroups()
  {
    return message_groups;
  }
  
  /*****************************************************************************
   * 
   * Update methods.
   * 
   ****************************************************************************/

  @Deprecated
  public void update( )
  {
    update( null, false, "", null );
  }
  
  @Deprecated
  public void update( String reason )
  {
    update( null, false, reason, null );
  }

  /**
   *  This method will update the DMS with the data that is contained in this object, if it has changed.
   * @param upd_err     If there are errors, this will contain them. May be null.
   * @param del_flag    The delete flag passed to the update subroutine.
   * @param reason      This is the reason for why this was updated.
   * @param sidObj      session that is writing, or null for the default session
   */
  public void update( EDynArray upd_err, boolean del_flag, String reason, SessionId sidObj )
  {
    try
    {
      EclipseSubroutine subr = null;

      // When nothing has changed, no subroutine is called and upd_err is left as it was.
      if (hasChanged())
      {
        // A null session means the subroutine runs on the default session.
        if (sidObj == null)
        {
          subr = new EclipseSubroutine("USER.MAINT.UPD", 7);
        }
        else
        {
          subr = new EclipseSubroutine("USER.MAINT.UPD", 7, sidObj.getSessionID());
        }
        
        subr.setArg(0, user);
        subr.setArg(1, ini_rec);
        subr.setArg(2, reason);
        subr.setArg(3, old_msg_groups + "\u00fe" + message_groups);
        subr.setArg(4, del_flag);
        // Argument 5 is not set on input; the subroutine returns its errors there, and they are
        // copied out only when upd_err is given.
        subr.setArg(6, oldrec); // original record
        subr.call();
        // The record is read back from argument 1 because the subroutine may change it during the
        // update. oldrec and old_msg_groups are then set to the saved state so that hasChanged()
        // returns false until the next edit. Reversing these steps would put stale data into the
        // baseline.
        ini_rec.setValue(subr.getArg(1));
        old_msg_groups.setValue(message_groups);
        oldrec.setValue(ini_rec);
        
        if (upd_err != null)
        {
          upd_err.setValue(subr.getArg(5));
        }
      }
    }
    catch (SessionException e)
    {
      LOGGER.error( "Failed to complete call to subroutine USER.MAINT.UPD.", e );
    }

  }
  
  /**
   *  This updates the record with an empty reason using the default session.
   * @param upd_err If there are errors, this will contain them. May be null.
   * @param del_flag The delete flag passed to the update subroutine.
   */
  @Deprecated 
  public void update( EDynArray upd_err, boolean del_flag )
  {
    update( upd_err, del_flag, "", null );
  }
  
  public EDynArray getOldRecord()
  {
    // A copy is returned so callers cannot change the baseline used by hasChanged().
    return new EDynArray( oldrec );
  }
  
  /**
   * Sets the last userID to this user.
   */
  public void updateLastRecordAccessed()
  {
    String rdEPath = "USER.LAST.ID";
    // Nothing is stored for an empty user ID.
    if( ( rdEPath != null ) && !getID().equals( "" ) )
    {
      // The ID is stored under USER.LAST.ID through StaticDataManager.
      StaticDataManager.setData( rdEPath, getID(), true, false );
    }
  }



  /* miscellanous methods */

  @Override
  public String toString()
  {
    return ini_rec.toString();
  }
  

  /*****************************************************************************
   * 
   * These are the methods and fields that make up the mechanism for managing and storing the
   * changes made to the record by an instance of this class.
   * 
   ****************************************************************************/
  
  /**
   *  Sets an attribute of the record, keeping a copy of the previous record if none is kept yet
   * and the value changes.
   * 
   * @param am The attribute into which the new value should be placed.
   * @param value The value that the field is to be set to.
   */
  protected void set( int am, String value )
  {
    // A baseline copy is taken only when none exists yet and the value really differs. An object
    // whose read failed takes one on its first real edit, but hasChanged() still reports no change
    // for it; setting a field to its current value leaves it unchanged.
    if( oldrec == null )
    {
      if( !ini_rec.toString( am ).equals( value ) )
      {
        oldrec = new EDynArray( ini_rec );
      }
    }
    
    ini_rec.set( am, value );
  }
  
  protected void set( int am, int vm, String value )
  {
    if( oldrec == null )
    {
      // This is the same rule as the single-attribute set(), but it compares only the value at am
      // and vm.
      if( !ini_rec.toString( am, vm ).equals( value ) )
      {
        oldrec = new EDynArray( ini_rec );
      }
    }
    
    ini_rec.set( am, vm, value );
  }
  
  /**
   *  This checks the oldrec match ini_rec. If they match, then the record hasn't
   * changed. This returns true if the oldrec != ini_rec or the message groups changed.
   * @return true if oldRec does not equal ini_rec, false if they match, oldRec is null or the
   *         record could not be read.
   */
  public boolean hasChanged()
  {
    // this is not equivelant to !oldrec.equals(ini_rec)
    
    if( oldrec == null || read_failed )
    {
      return false;    // did NOT have any changes made to it
    }
    
    // Message groups are checked first because they live outside ini_rec. A change to them alone
    // must still trigger an update, even when the record itself is identical.
    if( !message_groups.equals( old_msg_groups ) )
    {
      return true;
    }
    
    if( oldrec.equals( ini_rec ) )
    {
      return false;    // did NOT have any changes made to it
    }
    
    return true;    // did have changes made to it
  }
  
  /*****************************************************************************
   * 
   * Attribute name and position constants for INITIALS.
   * 
   ****************************************************************************/
  
  public static final FieldKey PASSWORD = FieldKey.getFieldKey( 1 );
  public static final FieldKey MENU = FieldKey.getFieldKey( 2 );
  public static final FieldKey NAME = FieldKey.getFieldKey( 3 );
  public static final FieldKey OPTIONS = FieldKey.getFieldKey( 4 );
  public static final FieldKey HOME_TERRITORY = FieldKey.getFieldKey( 5 );
  public static final FieldKey BIRTH_DATE = FieldKey.getFieldKey( 6 );
  public static final FieldKey HOME_BRANCH = FieldKey.getFieldKey( 7 );
  public static final FieldKey CURRENT_PORT = FieldKey.getFieldKey( 8 );
  public static final FieldKey AUTH_BRANCHES = FieldKey.getFieldKey( 9 );
  public static final FieldKey AUTH_KEYS = FieldKey.getFieldKey( 10 );
  public static final FieldKey AUTH_KEY_LEVELS = FieldKey.getFieldKey( 11 );
  public static final FieldKey LAST_LOGIN = FieldKey.getFieldKey( 12 );
  public static final FieldKey LAST_LOGOUT = FieldKey.getFieldKey( 13 );
  public static final FieldKey MESSAGE_TUNE = FieldKey.getFieldKey( 14 );
  public static final FieldKey AUTH_ACCOUNTS = FieldKey.getFieldKey( 15 );
  public static final FieldKey NICKNAME = FieldKey.getFieldKey( 16 );
  public static final FieldKey LOCATIONS = FieldKey.getFieldKey( 17 );
  public static final FieldKey AUTH_SALE_SOURCES = FieldKey.getFieldKey( 18 );
  public static final FieldKey TITLE = FieldKey.getFieldKey( 19 );
  public static final FieldKey SORTBY = FieldKey.getFieldKey( 20 );
  public static final FieldKey OE_VIEW = FieldKey.getFieldKey( 21 );
  public static final FieldKey COMMISSION_PERS = FieldKey.getFieldKey( 22 );
  public static final FieldKey REMOTE_CUSTOMER = FieldKey.getFieldKey( 23 );
  public static final FieldKey MINIMUM_GP = FieldKey.getFieldKey( 24 );
  public static final FieldKey PROGRAMMER_FLAG = FieldKey.getFieldKey( 25 );
  public static final FieldKey COMMISSION_BASE = FieldKey.getFieldKey( 26 );
  public static final FieldKey COMMISSION_DOLLAR = FieldKey.getFieldKey( 27 );
  public static final FieldKey COMMISSION_SHORT = FieldKey.getFieldKey( 28 );
  public static final FieldKey DISTRIBUTION_LIST = FieldKey.getFieldKey( 30 );
  public static final FieldKey PASSWORD_PARAMS = FieldKey.getFieldKey( 31 );
  public static final FieldKey PASSWORD_DATE = FieldKey.getFieldKey( 32 );
  public static final FieldKey FOLDERS = FieldKey.getFieldKey( 34 );
  public static final FieldKey AUTO_CLOCK_IN = FieldKey.getFieldKey( 35 );
  /**
   * Keys with a second number address one value inside a multi-valued attribute. The plain key for
   * the same attribute, such as TIME_CLOCK_OPTIONS, addresses all of attribute 36.
   */
  public static final FieldKey AUTO_PROMPT_OUT = FieldKey.getFieldKey( 36, 1 );
  public static final FieldKey AUTO_PROMPT_OUT_TIME = FieldKey.getFieldKey( 36, 2 );
  public static final FieldKey AUTO_CLOCK_OUT = FieldKey.getFieldKey( 36, 5 );
  public static final FieldKey AUTO_CLOCK_OUT_TIME = FieldKey.getFieldKey( 36, 6 );
  public static final FieldKey TIME_CLOCK_OPTIONS = FieldKey.getFieldKey( 36 );
  public static final FieldKey EMPLOYEE_TYPE = FieldKey.getFieldKey( 36, 10 );
  public static final FieldKey EMPLOYEE_STATUS = FieldKey.getFieldKey( 36, 11 );
  public static final FieldKey DEPARTMENT = FieldKey.getFieldKey( 37 );
  public static final FieldKey ADDITIONAL_DATA = FieldKey.getFieldKey( 38 );
  public static final FieldKey JOB_QUEUE_SOURCES = FieldKey.getFieldKey( 39 );
  public static final FieldKey OE_VIEW_DATA = FieldKey.getFieldKey( 40 );
  public static final FieldKey LAST_VIEWS = FieldKey.getFieldKey( 41 );
  public static final FieldKey AUTH_KEY_DETAIL = FieldKey.getFieldKey( 42 );
  public static final FieldKey LAST_SORTBY = FieldKey.getFieldKey( 43 );
  public static final FieldKey JOB_TRACKING_DFLTS = FieldKey.getFieldKey( 44 );
  public static final FieldKey MAINT_USER_IDS = FieldKey.getFieldKey( 45 );
  public static final FieldKey PERIOD_DEF = FieldKey.getFieldKey( 46 );
  public static final FieldKey DFLT_TIME = FieldKey.getFieldKey( 47 );
  public static final FieldKey SCHED_FILL_DAY = FieldKey.getFieldKey( 48 );
  public static final FieldKey WEEKLY_FieldKeyERVAL = FieldKey.getFieldKey( 49 );
  public static final FieldKey SCHED_TZ = FieldKey.getFieldKey( 50 );
  public static final FieldKey FAX_CODES = FieldKey.getFieldKey( 51 );
  public static final FieldKey ENTITY_DATA = FieldKey.getFieldKey( 52 );
  public static final FieldKey JAVA_MENU = FieldKey.getFieldKey( 53 );
  public static final FieldKey SCHED_PROMPT = FieldKey.getFieldKey( 54 );
  public static final FieldKey EMAIL = FieldKey.getFieldKey( 55 );
  public static final FieldKey HOLD_FILE_ST_DT = FieldKey.getFieldKey( 56 );
  public static final FieldKey BCC_USER = FieldKey.getFieldKey( 57 );
  public static final FieldKey BCC_SUBJ_PREFIX = FieldKey.getFieldKey( 58 );
  public static final FieldKey EIS_GROUPS = FieldKey.getFieldKey( 59 );
  public static final FieldKey MAX_CLIENT_CONNECTIONS = FieldKey.getFieldKey( 60 );
  public static final FieldKey JAVA_SOUNDS = FieldKey.getFieldKey( 61 );
  /**
   * TEMPLATE and UD_VIEW_TEMPLATES are values 4 and 5 of JAVA_SOUNDS, attribute 61.
   */
  public static final FieldKey TEMPLATE = FieldKey.getFieldKey( 61, 4 );
  public static final FieldKey UD_VIEW_TEMPLATES = FieldKey.getFieldKey( 61, 5 );
  public static final FieldKey SOLAR_PREFS = FieldKey.getFieldKey( 62 );
  public static final FieldKey WHSE_INFO = FieldKey.getFieldKey( 63 );
  public static final FieldKey SMS_INFO = FieldKey.getFieldKey( 64 );
  public static final FieldKey DFLT_WORK_HRS_DAY = FieldKey.getFieldKey( 66 );
  public static final FieldKey AVAIL_USER = FieldKey.getFieldKey( 67 );
  public static final FieldKey AUTH_PASSWORDS = FieldKey.getFieldKey( 68 );
  public static final FieldKey ONE_TIME_ITEMS = FieldKey.getFieldKey( 69 );
  public static final FieldKey TERRITORY_FLAGS = FieldKey.getFieldKey( 70 );
  public static final FieldKey REPORT_TERRS = FieldKey.getFieldKey( 71 );
  public static final FieldKey VIEWABLE_TERRS = FieldKey.getFieldKey( 72 );
  public static final FieldKey EDITABLE_TERRS = FieldKey.getFieldKey( 73 );
  public static final FieldKey AUTH_PSWDS_EXP_DTS = FieldKey.getFieldKey( 74 );
  public static final FieldKey DAILY_HOURS = FieldKey.getFieldKey( 75 );
  public static final FieldKey ALL_TERRS_FLAGS = FieldKey.getFieldKey( 76 );
  public static final FieldKey DFLT_MSG_KEY = FieldKey.getFieldKey( 77 );
  public static final FieldKey TIME_ZONE = FieldKey.getFieldKey( 78 );
  public static final FieldKey LANGUAGE = FieldKey.getFieldKey( 79 );
  public static final FieldKey MSG_LIMIT = FieldKey.getFieldKey( 80 );
  public static final FieldKey AUTH_FLAGS = FieldKey.getFieldKey( 81 );
  public static final FieldKey DFLT_WHSE_VIEW = FieldKey.getFieldKey( 83 );
  public static final FieldKey MESSAGE_NOTIFICATION = FieldKey.getFieldKey( 84 );
  public static final FieldKey APPEND_FLAGS = FieldKey.getFieldKey( 86 );
  public static final FieldKey DISPLAY_WARNING = FieldKey.getFieldKey( 87 );
  public static final FieldKey PROJ_STAGES = FieldKey.getFieldKey( 88 );
  public static final FieldKey MAX_PHANTOMS_RUNNING = FieldKey.getFieldKey( 91, 1 );
  public static final FieldKey MAX_PHANTOMS_QUEUED = FieldKey.getFieldKey( 91, 2 );
  
  public static final FieldKey EMAIL_FORWARDING = FieldKey.getFieldKey( 94, 1 );
  
  public static final FieldKey SERVICE_CENTERS = FieldKey.getFieldKey( 100 );
  public static final FieldKey TECH_LEVEL = FieldKey.getFieldKey( 101 );
  public static final FieldKey COMM_PAYROLL_ID = FieldKey.getFieldKey( 102 );
  public static final FieldKey COMM_NEXT_DRAW_AMT = FieldKey.getFieldKey( 103 );
  public static final FieldKey COMM_CALC_NEGATIVE = FieldKey.getFieldKey( 104 );
  public static final FieldKey COMM_PROFILES = FieldKey.getFieldKey( 105 );
  
  public static final FieldKey WINDOWS_LOGIN = FieldKey.getFieldKey( 110 );
  /**
   * WINDOWS_LOGIN holds the whole attribute 110, while the keys that follow read individual values
   * in it. createNewFromPrototype clears all of attribute 110.
   */
  public static final FieldKey WINDOWS_DOMAIN = FieldKey.getFieldKey( 110, 1 );
  public static final FieldKey WINDOWS_USER = FieldKey.getFieldKey( 110, 2 );
  public static final FieldKey WINDOWS_DIRECT = FieldKey.getFieldKey( 110, 3 );
  
  public static final FieldKey LDAP_LOGIN_ONLY = FieldKey.getFieldKey( 110, 4 );
  public static final FieldKey ECLIPSE_CONVERSATIONS = FieldKey.getFieldKey( 111 );
  public static final FieldKey PRESS_ENTER_TO_SEND = FieldKey.getFieldKey( 111, 1 );
  
  public static final FieldKey ELC_DATA = FieldKey.getFieldKey( 116 );
  public static final FieldKey ELC_USER = FieldKey.getFieldKey( 116, 1 );
  /**
   * The ELC user and password share attribute 116 as its first and second values.
   */
  public static final FieldKey ELC_PASSWORD = FieldKey.getFieldKey( 116, 2 );

  public static final FieldKey ROLE = FieldKey.getFieldKey( 117 );
  public static final FieldKey SPA_AUTHS = FieldKey.getFieldKey( 118 );
  public static final FieldKey SPA_AUTHS_CAT = FieldKey.getFieldKey( 118, 1 );
  public static final FieldKey SPA_AUTHS_SIZE = FieldKey.getFieldKey( 118, 2 );
  public static final FieldKey SPA_AUTHS_CORE_STATS = FieldKey.getFieldKey( 118, 3 );
  public static final FieldKey SPA_AUTHS_VISIBILITY = FieldKey.getFieldKey( 118, 4 );
  public static final FieldKey OVERRIDE_ROLE = FieldKey.getFieldKey( 119 );
  // eFrontend PDF Folder
  public static final FieldKey EF_PDF_DIR = FieldKey.getFieldKey( 121 );

  public static final FieldKey PO_DOLLAR_LEVEL = FieldKey.getFieldKey( 122 );
  public static final FieldKey OE_PANEL_TEMPLATES = FieldKey.getFieldKey( 123 );
  public static final FieldKey OE_PRD_PANE_TEMPLATE = FieldKey.getFieldKey( 123, 1 );
  public static final FieldKey OE_CUS_PANE_TEMPLATE = FieldKey.getFieldKey( 123, 2 );

  // wms menu choices
  
  public static final FieldKey WMS_MENU = FieldKey.getFieldKey( 124 );
  
  /**
   * This attribute number is lower than the ones above it; the order of the constants is not their
   * order in the record.
   */
  public static final FieldKey SOLAR_INITIAL_LOAD = FieldKey.getFieldKey( 112 );

  // attribute positions of the INITIALS record
  
  public enum ATTRB
   {
     PASSWORD( 1 ),
     MENU( 2 ),
     NAME( 3 ),
     OPTIONS( 4 ),
     HOME_TERRITORY( 5 ),
     BIRTH_DATE( 6 ),
     HOME_BRANCH( 7 ),
     CURRENT_PORT( 8 ),
     AUTH_BRANCHES( 9 ),
     AUTH_KEYS( 10 ),
     AUTH_KEY_LEVELS( 11 ),
     LAST_LOGIN( 12 ),
     LAST_LOGOUT( 13 ),
     MESSAGE_TUNE( 14 ),
     AUTH_ACCOUNTS( 15 ),
     NICKNAME( 16 ),
     LOCATIONS( 17 ),
     AUTH_SALE_SOURCES( 18 ),
     TITLE( 19 ),
     SORTBY( 20 ),
     OE_VIEW( 21 ),
     COMMISSION_PERS( 22 ),
     REMOTE_CUSTOMER( 23 ),
     MINIMUM_GP( 24 ),
     PROGRAMMER_FLAG( 25 ),
     COMMISSION_BASE( 26 ),
     COMMISSION_DOLLAR( 27 ),
     COMMISSION_SHORT( 28 ),
     DISTRIBUTION_LIST( 30 ),
     PASSWORD_PARAMS( 31 ),
     PASSWORD_DATE( 32 ),
     FOLDERS( 34 ),
     AUTO_CLOCK_IN( 35 ),
     TIME_CLOCK_OPTIONS( 36 ),
     OE_VIEW_DATA( 40 ),
     LAST_VIEWS( 41 ),
     AUTH_KEY_DETAIL( 42 ),
     LAST_SORTBY( 43 ),
     JOB_TRACKING_DFLTS( 44 ),
     MAINT_USER_IDS( 45 ),
     PERIOD_DEF( 46 ),
     DFLT_TIME( 47 ),
     SCHED_FILL_DAY( 48 ),
     WEEKLY_FieldKeyERVAL( 49 ),
     SCHED_TZ( 50 ),
     FAX_CODES( 51 ),
     ENTITY_DATA( 52 ),
     JAVA_MENU( 53 ),
     SCHED_PROMPT( 54 ),
     EMAIL( 55 ),
     HOLD_FILE_ST_DT( 56 ),
     BCC_USER( 57 ),
     BCC_SUBJ_PREFIX( 58 ),
     EIS_GROUPS( 59 ),
     MAX_CLIENT_CONNECTIONS( 60 ),
     JAVA_SOUNDS( 61 ),
     SOLAR_PREFS( 62 ),
     WHSE_INFO( 63 ),
     DFLT_WORK_HRS_DAY( 66 ),
     AVAIL_USER( 67 ),
     AUTH_PASSWORDS( 68 ),
     ONE_TIME_ITEMS( 69 ),
     TERRITORY_FLAGS( 70 ),
     REPORT_TERRS( 71 ),
     VIEWABLE_TERRS( 72 ),
     EDITABLE_TERRS( 73 ),
     AUTH_PSWDS_EXP_DTS( 74 ),
     DAILY_HOURS( 75 ),
     ALL_TERRS_FLAGS( 76 ),
     DFLT_MSG_KEY( 77 ),
     TIME_ZONE( 78 ),
     LANGUAGE( 79 ),
     MSG_LIMIT( 80 ),
     AUTH_FLAGS( 81 ),
     DFLT_WHSE_VIEW( 83 ),
     MESSAGE_NOTIFICATION( 84 ),
     APPEND_FLAGS( 86 ),
     DISPLAY_WARNING( 87 ),
     PROJ_STAGES( 88 );
    
    private int fieldKey;
    
    private ATTRB( int fk )
    {
      fieldKey =  fk;
    }
    
    /**
     * Every constant above passes a position, so this constructor is not used by them. A constant
     * declared without one would report -1.
     */
    private ATTRB()
    {
      fieldKey = -1;
    }

    public int getFieldKey()
    {
      return fieldKey;
    }
    
    
 }

  /**
   * LOGGER is declared last but is used only inside instance methods, which run after class
   * initialization has finished.
   */
  private static final Logger LOGGER = Logger.getLogger( Initials.class );
}
