package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

/**
 * Wraps one manifest record. Fields are read and written by attribute position (the constants
 * below), value and subvalue within the loaded record.
 */
public class Manifest
{
  private SessionId sid = new SessionId();
  private EDynArray rec;
  private EDynArray delete_data = new EDynArray();
  private EDynArray printInfo = new EDynArray();
  private String id;
  private boolean is_view_only;
  private boolean has_image;
  private String init_message;
  private boolean auto_sched_on;
  private String locked_by_message;

  public static final int SHIP_VIA = 1;
  public static final int SHIP_DATE = 2;
  public static final int BRANCH = 3;
  public static final int START_TIME = 4;
  public static final int FIRST_DELV_TIME = 5;
  public static final int DELV_INTERVAL = 6;
  public static final int CLOSED_FLAG = 7;
  public static final int DRIVER = 8;
  public static final int STOP_INFO = 10;
  public static final int STOP_DELV_TIME = 11;
  public static final int TIME_BLOCK = 14;
  public static final int STOP_DATA = 15;
  public static final int COMMENTS = 16;
  public static final int LOCK_FLAG = 17;
  public static final int DELV_TIME_CHANGED = 18;
  public static final int RELEASE_PICK = 35;
  public static final int STAGE_LOC = 36;
  public static final int VIA_PRIORITY = 40;
  public static final int STOP_ID = 45;
  public static final int LOCK_STOPS = 47;

  private static final Logger LOGGER = Logger.getLogger(Manifest.class);

  /**
   * Creates a manifest object from an already loaded record.
   * 
   * @param String id - Manifest file id
   * @param EDynArray rec - Manifest record
   * @param boolean view_only - read only flag
   */
  public Manifest(String id, EDynArray rec, boolean view_only)
  {
    this.id = id;
    this.rec = rec;
    this.is_view_only = view_only;
  }

  /**
   * This constructor is for creating a view only manifest object
   * 
   * @param String id - Manifest file id
   */
  public Manifest(String id)
  {
    this(id, true);
  }

  /**
   * Constructor for the Manifest object
   * 
   * @param String id - Manifest file id
   * @param boolean view_only - read only flag
   */
  public Manifest(String id, boolean view_only)
  {
    is_view_only = view_only;
    this.id = id;
    // Loads the record from the server. If the call fails, rec is left empty.
    initRec();
  }

  public void setViewOnly(boolean vonly)
  {
    this.is_view_only = vonly;
  }

  /**
   * Returns true if the current object is not updatable.
   * 
   * @return boolean
   */
  public boolean isViewOnly()
  {
    return is_view_only;
  }

  public boolean isClosed()
  {
    return rec.toBoolean(CLOSED_FLAG);
  }

  public boolean isLocked()
  {
    return rec.toBoolean(LOCK_FLAG);
  }

  /**
   * @return boolean
   */
  public boolean hasImageAttached()
  {
    return has_image;
  }

  /**
   * Returns the manifest ID of the current object.
   * 
   * @return String
   */
  public String getID()
  {
    return id;
  }

  /**
   * Sets the field attribute of the Manifest object
   * 
   * @param int key
   * @param Object value
   */
  public void setField(int key, Object value)
  {
    rec.set(key, value);
  }

  /**
   * Sets the field attribute of the Manifest object
   * 
   * @param int key
   * @param int vm
   * @param Object value
   */
  public void setField(int key, int vm, Object value)
  {
    rec.set(key, vm, value);
  }

  /**
   * Sets the field attribute of the Manifest object
   * 
   * @param int key
   * @param int vm
   * @param int svm
   * @param Object value
   */
  public void setField(int key, int vm, int svm, Object value)
  {
    rec.set(key, vm, svm, value);
  }

  /**
   * Gets the field value at the specified attribute
   * 
   * @param int key - Field attribute id
   * @return EDynArray
   */
  public EDynArray getField(int key)
  {
    return rec.get(key);
  }

  /**
   * Gets the field attribute of the Manifest object
   * 
   * @param int key - Field attibute ID
   * @param int vm - Field sub-attribute ID
   * @return EDynArray - Field subattribute value
   */
  public EDynArray getField(int key, int vm)
  {
    return rec.get(key, vm);
  }

  /**
   * Gets the field attribute of the Manifest object
   * 
   * @param int key - Field attibute ID
   * @param int vm - Field sub-attribute ID
   * @param int svm - Field sub-sub attribute id
   * @return EDynArray - Field subattribute value
   */
  public EDynArray getField(int key, int vm, int svm)
  {
    return rec.get(key, vm, svm);
  }

  /**
   * Deletes a field value
   * 
   * @param key
   * @param vm
   * @param svm
   */
  public void deleteField(int key, int vm, int svm)
  {
    rec.delete(key, vm, svm);
  }

  public void deleteField(int key, int vm)
  {
    rec.delete(key, vm);
  }

  public void initRec()
  {
    try {
      // Only an updatable manifest takes a session. A view-only one reads with whatever session id
      // sid already holds.
      if (!is_view_only) {
        sid.getSessionID();
      }
      EclipseSubroutine sub = new EclipseSubroutine("JAVA.MANIFEST.QUEUE.INIT", 6, sid.readSessionID());
      // Set our parameters (mf id, view only)
      sub.setArg(0, id);
      // Argument 2 is read back below, so the server can turn an updatable request into a
      // view-only one, for example when another user holds the lock.
      sub.setArg(2, is_view_only);

      sub.call();
      // Retrieve all return values and arg vals
      rec = new EDynArray(sub.getArg(1));
      is_view_only = Tools.uniBoolean(sub.getArg(2));
      EDynArray addl_data = new EDynArray(sub.getArg(3));
      auto_sched_on = addl_data.toBoolean(1);
      locked_by_message = addl_data.toString(2);
      init_message = sub.getArg(4);
      has_image = Tools.uniBoolean(sub.getArg(5));

    } catch (Exception ex) {
      LOGGER.error("Unable to initialize manifest information.", ex);
      // Nothing was read: the manifest is left empty and view only, so it is never saved over the
      // stored one, and the failure is its message.
      rec = new EDynArray();
      is_view_only = true;
      locked_by_message = "";
      init_message = "Unable to initialize manifest information.";
    }
  }

  public void releaseLock()
  {
    update(false, false, true);
  }

  public void update(boolean release_lock, boolean del_flag)
  {
    update(release_lock, del_flag, false);
  }

  /**
   * Updates the Manifest data
   * 
   * @param release_lock - data lock flag release flag
   * @param del_flag - put data in delete or update queue
   * @param release_lock_only - if the lock should be released from connection pool without updating
   */
  public void update(boolean release_lock, boolean del_flag, boolean release_lock_only)
  {
    if (isViewOnly()) {
      if (release_lock || release_lock_only) {
        sid.release();
      }
      return;
    }

    EclipseSubroutine sub = new EclipseSubroutine("JAVA.UPDATE.MANIFEST", 7, sid.readSessionID());
    // Set our parameters (release lock, manifest rec, id, delete, release lock only)
    sub.setArg(0, release_lock);
    sub.setArg(1, rec);
    sub.setArg(2, getID());
    sub.setArg(3, del_flag);
    sub.setArg(4, release_lock_only);
    try {
      sub.call();
      // Retrieve the print info
      printInfo = new EDynArray(sub.getArg(6));
      // The session is released only after the call succeeds. If the call throws, the session
      // stays held.
      if (release_lock || release_lock_only) {
        sid.release();
      }
    } catch (Exception ex) {
      LOGGER.error("Unable to read manifest data.", ex);
    }
  }

  public boolean isAutoScheduleOn()
  {
    return auto_sched_on;
  }

  public String getLocked_by_message()
  {
    return locked_by_message;
  }

  public void setLocked_by_message(String locked_by_message)
  {
    this.locked_by_message = locked_by_message;
  }

  public EDynArray getRec()
  {
    return rec;
  }

  public String getMessage()
  {
    return init_message;
  }

  public void clearMessage()
  {
    init_message = "";
  }

  /**
   * Reassigns each stop's delivery time. It starts at FIRST_DELV_TIME and adds DELV_INTERVAL
   * minutes per stop, moving times that fall in a TIME_BLOCK to the end of that block.
   */
  public void recalcTime()
  {
    // An interval of zero leaves every stop time unchanged.
    if (Tools.uniInt(getField(DELV_INTERVAL)) == 0) {
      return;
    }

    int interval = Tools.uniInt(getField(DELV_INTERVAL));
    int next_time = Tools.uniInt(getField(FIRST_DELV_TIME));
    int block_count = getField(TIME_BLOCK).dcount(1);
    int block_num = 1;
    int block_from = Tools.uniInt(getField(TIME_BLOCK, 1, 1).toString());
    int block_to = Tools.uniInt(getField(TIME_BLOCK, 1, 2).toString());

    int stop_count = getField(STOP_DATA).dcount(1);

    // The control record is consulted only when DELV_TIME_CHANGED is non-empty. Otherwise the
    // recalculation always runs.
    EDynArray recalc_array = Tools.readControlRecord("", "RECALC.DEL.TIME", true);
    String recalc_ok = "Y";
    if (recalc_array != null && !getField(DELV_TIME_CHANGED).toString().isEmpty()) {
      recalc_ok = recalc_array.toString();
    }
    if (recalc_ok.equals("Y")) {
      // Blocks are consumed in stored order and never revisited, so they need to be sorted by
      // start time.
      for (int stop = 1; stop <= stop_count; stop++) {
        // Skip past all blocks to get to the time we are on
        boolean in_block = true;
        while (in_block) {
          // A time inside or past the current block is pushed past it by the same offset. For
          // example, block 43200-46800 and time 44000 give 46800 + 800 = 47600.
          if (block_num <= block_count && next_time >= block_from) {
            next_time = block_to + (next_time - block_from);

            block_num++;
            block_from = Tools.uniInt(getField(TIME_BLOCK, block_num, 1));
            block_to = Tools.uniInt(getField(TIME_BLOCK, block_num, 2));
          } else {
            in_block = true;
            break;
          }
        }
        setField(STOP_DELV_TIME, stop, "" + next_time);
        // The interval is in minutes and times advance in units of 60 per minute. For example, an
        // interval of 15 adds 900.
        next_time = next_time + (interval * 60);
      }
    }
  }

  public void setDeleteData(EDynArray data)
  {
    // Each call adds another entry at index -1 of delete_data rather than overwriting the previous
    // one.
    delete_data.set(-1, data);
  }

  public void setAutoScheduleOn(boolean auto_sched)
  {
    this.auto_sched_on = auto_sched;
  }

  public EDynArray getDeleteData()
  {
    return delete_data;
  }

  public void setRec(EDynArray record)
  {
    rec.setValue(record);
  }

  public int getSessionID()
  {
    return sid.readSessionID();
  }

  public EDynArray getPrintInfo()
  {
    return printInfo;
  }
}
