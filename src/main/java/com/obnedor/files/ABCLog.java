/*
 * Wraps one ABC.LOG record and its key. A record with no id gets a key from the NEXT.ABC counter
 * via Tools.getNewID. An id with no stored record starts empty and is flagged new. Callers fill
 * fields with setField and then call update. For a new item, update first passes the key and
 * record to the ABC.LOG.TRX subroutine and then writes the record with Tools.writeRecord.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

/**
 * Encapsulate a record of ABC.LOG.
 */
public class ABCLog {
  /*-----------------------------------------------------------------------------------*/
  private EDynArray rec;
  private String id;
  private static final Logger LOGGER = Logger.getLogger(ABCLog.class);
  
  public ABCLog() {
	  // Passing null makes the constructor allocate a fresh key from the NEXT.ABC counter.
	  this( null );
  }
  
  public ABCLog( String id ) {
    if (id != null) {
      this.id = id;
      // A null result means no record has this key yet, so the object starts empty and is flagged
      // new.
      rec = Tools.readRecord("ABC.LOG", id );
      if (rec == null) {
        new_item = true;
        rec = new EDynArray();
      }
    } else {
      this.id = Tools.getNewID("NEXT.ABC", "", "", "ABC.LOG", true);
      rec = new EDynArray();
      new_item=true;
    }
  }
  
  /**
   * Returns indicator if this is a new item.
   * 
   * @return true if new item to be put through the file maintenance trx for
   *         the file.
   */
  public boolean isNewItem() {
    return new_item;
  }
  
  public static ABCLog createNew() {
    // The constructor is called with this fresh key, so it still tries a readRecord before the
    // flag is set.
    String new_id = Tools.getNewID("NEXT.ABC", "", "", "ABC.LOG", true );
    ABCLog log = new ABCLog( new_id );
    // Forced to true even if a record was found under the new key, so update will always run the
    // subroutine for this object.
    log.new_item = true;
    return log;
  }
  
  public String getID() {
	  return id;
  }
  
  public EDynArray getField( int field ) {
    return rec.get( field );
  }
  
  public EDynArray getField( int field, int vm ) {
	    return rec.get( field, vm );
  }
  
  public EDynArray getField( int field, int vm, int svm ) {
	    return rec.get( field, vm, svm );
	  }
  
  public void setField( int field, Object value ) {
    rec.set( field, value );
  }
  
  public void setField( int field, int vm, Object value ) {
	    rec.set( field, vm, value );
  }
  
  public void setField( int field, int vm, int svm, Object value ) {
	    rec.set( field, vm, svm, value );
  }
  
  public void update() {
    if(isNewItem()){
      // Arguments 0 and 1 carry the key and the record being written.
      EclipseSubroutine sub = new EclipseSubroutine("ABC.LOG.TRX", 3);
        sub.setArg(0, id);
        sub.setArg(1, rec);
        
        try {
          sub.call();
        } catch(Exception ex) {
          // The exception is logged and not rethrown, so the write below still happens after a
          // failed subroutine call.
          LOGGER.error( "Failed to complete call to subroutine ABC.LOG.TRX.", ex );
        }
    }
    // The write runs for new and existing items alike. new_item is not cleared afterwards, so each
    // later update on the same object runs the subroutine again.
    Tools.writeRecord("ABC.LOG", id, rec);
  }
  
  /**
   * Initialized before any constructor body runs, so the constructors' true values stand.
   */
  private boolean new_item = false;
  
  // Fields
  public static final int USER      = 1;
  public static final int INPUT_DATE = 2;
  public static final int TIME       = 3;
  public static final int CODE_ID    = 4;
  public static final int MODE       = 5;
  public static final int ORDER      = 6;
  public static final int ENTITY_ID  = 7;
  public static final int PRD        = 8;
  public static final int EXT        = 9;
  /**
   * Positions 10 and 14 have no constant in this list.
   */
  public static final int COMMENT    = 11;

  public static final int BRANCH      = 12;
  public static final int DOWNLOAD    = 13;
  public static final int COST        = 15;
  public static final int MAN         = 16;
  public static final int MANIFEST_ID = 17;
  public static final int SHIP_DATE   = 18;
  
  public static final int EXC         = 19;
  
  public static final int BT_ENTITY   = 20;

}
