/*
 * Loads, edits and saves one general-ledger account record through the JAVA.GL.REC server
 * subroutine, which also reports lock and auto-post state when the record is fetched. Fields are
 * addressed by FieldKey constants, and setField and getField choose the attribute, value or
 * subvalue level from the positions the key sets. A typical flow constructs the object, which
 * fetches the record when none is supplied, edits fields, then calls update, whose unlock argument
 * lets the save also release the record. createNewFile instead reserves a new id and starts from
 * an empty record with default settings.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.intuit.dms.framework.logging.Logger;

import java.util.Date;

public class GLFile
{
  //-------------------------------------------------------------------------
  public GLFile( String gl_id )
  {
    // With no record given, the two-argument constructor fetches it from the server.
    this( gl_id, null );
  }
  
  //-------------------------------------------------------------------------
  public GLFile( String gl_id, EDynArray rec )
  {
    this.id = gl_id;
    this.rec = rec;
    // A supplied record is used as is and nothing is fetched, so is_locked and is_autopost stay
    // false.
    if( this.rec == null )
      getRec();
  }
  
  //-------------------------------------------------------------------------
  public void setField( FieldKey key, Object value )
  {
    // The deepest position that is set wins: a subvalue above zero writes one subvalue, a value
    // alone writes one value, and otherwise the whole attribute is written. For example,
    // CR_ALLOWED (6,1) writes value 1 of attribute 6.
    if( key.svm_pos > 0 )
      rec.set( key.am_pos, key.vm_pos, key.svm_pos, value );
    else if( key.vm_pos > 0 )
      rec.set( key.am_pos, key.vm_pos, value );
    else
      rec.set( key.am_pos, value );
  }
  
  //-------------------------------------------------------------------------
  public EDynArray getField( FieldKey key )
  {
    // Reads using the same choice of level as setField.
    if( key.svm_pos > 0 )
      return rec.get( key.am_pos, key.vm_pos, key.svm_pos );
    else if( key.vm_pos > 0 )
      return rec.get( key.am_pos, key.vm_pos );
    else
      return rec.get( key.am_pos );
  }
  
  //-------------------------------------------------------------------------
  public void setRec( EDynArray rec )
  {
    this.rec = rec;
  }
  
  //-------------------------------------------------------------------------
  public String getID()
  {
    return id;
  }
  
  //-------------------------------------------------------------------------
  public boolean isLockedByAnotherUser()
  {
    return is_locked;
  }
  
  //-------------------------------------------------------------------------
  public boolean isAutoPost()
  {
    return is_autopost;
  }
  
  //-------------------------------------------------------------------------
  public EDynArray getData()
  {
    return rec;
  }
  
  //-------------------------------------------------------------------------
  private void getRec()
  {
    try
    {
      // Slots used here: 0 is the id, 1 the action, 2 returns the record, 5 a status message and 7
      // the auto-post flag.
      EclipseSubroutine sub = new EclipseSubroutine( "JAVA.GL.REC", 8 );
      sub.setArg( 0, id );
      sub.setArg( 1, "GET.REC" );
      sub.call();

      String msg = sub.getArg( 5 );
      // The record is taken first and dropped if the status is "INVALID", leaving rec null; a
      // "LOCKED" status keeps the record but marks it as held by another user.
      rec = new EDynArray( sub.getArg( 2 ) );
      if( msg.equals( "INVALID" ) )
        rec = null;
      if( msg.equals( "LOCKED" ) )
        is_locked = true;

      // Auto-post is true only when slot 7 holds exactly "1".
      is_autopost = sub.getArg( 7 ).equals( "1" );
    }
    catch( Exception ex )
    {
      // Errors are logged rather than thrown, so callers notice a failed fetch through the record
      // and flags, not through an exception.
      LOGGER.error( "Error encountered while calling JAVA.GL.REC.", ex );
    }
  }
  
  //-------------------------------------------------------------------------
  public void unlock()
  {
    try
    {
      // Sends only the id and the action; any error is logged rather than passed on.
      EclipseSubroutine sub = new EclipseSubroutine( "JAVA.GL.REC", 8 );
      sub.setArg( 0, id );
      sub.setArg( 1, "UNLOCK" );
      sub.call();
    }
    catch( SessionException ex )
    {
      LOGGER.error( "Error encountered while calling JAVA.GL.REC.", ex );
    }
  }
  
  //-------------------------------------------------------------------------
  public String update( String comments, boolean unlock, boolean delete ) throws SessionException
  {
    // Sends the edited record with comments in slot 3, the unlock flag in slot 4 and the delete
    // flag in slot 6; failures reach the caller as SessionException.
    EclipseSubroutine sub = new EclipseSubroutine( "JAVA.GL.REC", 8 );
    sub.setArg( 0, id );
    sub.setArg( 1, "UPDATE" );
    sub.setArg( 2, rec );
    sub.setArg( 3, comments );
    sub.setArg( 4, unlock );
    sub.setArg( 6, delete );
    sub.call();
    // Returns whatever the subroutine leaves in slot 3 after the call, the same slot that carried
    // the comments in.
    return sub.getArg( 3 );
  }
  
  //-------------------------------------------------------------------------
  public void update( String comments, boolean unlock ) throws SessionException
  {
    // Saves without deleting.
    update( comments, unlock, false );
  }
  
  //-------------------------------------------------------------------------
  public static GLFile createNewFile() throws SessionException
  {
    // Passes NEXT.GLN and GENLED as arguments 0 and 4; the new id comes back in slot 1.
    EclipseSubroutine sub = new EclipseSubroutine( "JAVA.GET.NEW.ID", 7 );
    sub.setArg( 0, "NEXT.GLN" );
    sub.setArg( 3, "" );
    sub.setArg( 4, "GENLED" );
    sub.call();
    
    String id = sub.getArg( 1 );
    
    EDynArray new_rec = new EDynArray();
    // Passing an empty record stops the constructor from fetching, and nothing is written to the
    // server until update is called.
    GLFile file = new GLFile( id, new_rec );
    // Defaults: value 1 of attribute 6 is "1", the account type is "0", attribute 8 is "1" and the
    // creation date is today in Eclipse date format.
    file.setField( CR_ALLOWED, "1" );
    file.setField( ACCT_TYPE, "0" );
    file.setField( POST, "1" );
    file.setField( CREATED_DATE, ToolsDateTime.convertDateJavaToEclipse( new Date() ) );
    
    return file;
  }
  
  //-------------------------------------------------------------------------
  public void updateLastRecordAccessed()
  {
    String identifier = "GL.LAST.ID";
    // Stores the current id under GL.LAST.ID only when the id is not empty.
    if( identifier != null && !getID().equals( "" ) )
    {
      StaticDataManager.setData( identifier, getID(), true, false );
    }
  }
  
  //-------------------------------------------------------------------------
  public boolean hasHistory() throws SessionException
  {
    EclipseSubroutine sub = new EclipseSubroutine( "GENLED.HAS.HISTORY", 2 );
    sub.setArg( 0, id );
    sub.call();
    // Slot 1 holds the answer, converted by Tools.uniBoolean.
    return Tools.uniBoolean( sub.getArg( 1 ) );
  }
  
  //-------------------------------------------------------------------------
  public boolean checkStandardPosting()
  {
    EDynArray gl_auto = GLAuto.getGLAuto();
    // Scans attribute 2 of the GLAuto record one value at a time, for i from 1 to
    // gl_auto.dcount(2), and returns true as soon as Tools.locate finds this id at a position
    // above zero.
    int count = gl_auto.dcount( 2 );
    for( int i = 1; i <= count; i++ )
    {
      int pos = Tools.locate( id, gl_auto, 2, i, 0 );
      if( pos > 0 )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Positions are given as (attribute) or (attribute, value). A key with one number addresses the
   * whole attribute, which contains the sub-positions defined next to it, such as ACTIVE and
   * INACTIVE within POST.
   */
  public static final FieldKey ACCT_TYPE                = FieldKey.getFieldKey( 1 );
  public static final FieldKey ACCT_NUMS                = FieldKey.getFieldKey( 2 );
  public static final FieldKey FULL_DESC                = FieldKey.getFieldKey( 3 );
  public static final FieldKey SHORT_DESC               = FieldKey.getFieldKey( 4 );
  public static final FieldKey INT_DESC                 = FieldKey.getFieldKey( 5 );
  public static final FieldKey SOURCE_LIMIT             = FieldKey.getFieldKey( 6 );
  public static final FieldKey CR_ALLOWED               = FieldKey.getFieldKey( 6, 1 );
  public static final FieldKey AP_ALLOWED               = FieldKey.getFieldKey( 6, 2 );
  public static final FieldKey INV_ALLOWED              = FieldKey.getFieldKey( 6, 3 );
  public static final FieldKey MISC_ALLOWED             = FieldKey.getFieldKey( 6, 4 );
  public static final FieldKey INV_OVRD_ALLOWED         = FieldKey.getFieldKey( 6, 5 );
  public static final FieldKey INQ_GROUP                = FieldKey.getFieldKey( 7 );
  public static final FieldKey POST                     = FieldKey.getFieldKey( 8 );
  public static final FieldKey ACTIVE                   = FieldKey.getFieldKey( 8, 1 );
  public static final FieldKey INACTIVE                 = FieldKey.getFieldKey( 8, 2 );
  public static final FieldKey BR_TOTAL                 = FieldKey.getFieldKey( 9 );
  public static final FieldKey BR_DETAIL                = FieldKey.getFieldKey( 9, 1 );
  public static final FieldKey ABC_POOL                 = FieldKey.getFieldKey( 10 );
  public static final FieldKey POOL_PCT                 = FieldKey.getFieldKey( 11 );
  public static final FieldKey START_YEAR               = FieldKey.getFieldKey( 19 );
  public static final FieldKey BRANCHES                 = FieldKey.getFieldKey( 20 );
  public static final FieldKey BUDGETED                 = FieldKey.getFieldKey( 21 );
  public static final FieldKey EXPENDED                 = FieldKey.getFieldKey( 22 );
  public static final FieldKey ENCUMBERED               = FieldKey.getFieldKey( 23 );
  public static final FieldKey ESTIMATED                = FieldKey.getFieldKey( 24 );
  public static final FieldKey GROUP_OPTS               = FieldKey.getFieldKey( 25 );
  public static final FieldKey GROUP_DATA               = FieldKey.getFieldKey( 26 );
  public static final FieldKey KEYWORDS                 = FieldKey.getFieldKey( 27 );
  public static final FieldKey BAL_OR_OP                = FieldKey.getFieldKey( 28 );
  public static final FieldKey CURRENCY                 = FieldKey.getFieldKey( 29 );
  public static final FieldKey EXCHANGE_TYPE            = FieldKey.getFieldKey( 29 );
  public static final FieldKey CREATED_DATE             = FieldKey.getFieldKey( 30 );
  public static final FieldKey SUB_LEDGER_OK            = FieldKey.getFieldKey( 31 );
  public static final FieldKey SL_VALIDATION            = FieldKey.getFieldKey( 32 );
  public static final FieldKey SL_FILE                  = FieldKey.getFieldKey( 33 );
  public static final FieldKey SL_IDS                   = FieldKey.getFieldKey( 34 );
  public static final FieldKey SL_DESCS                 = FieldKey.getFieldKey( 35 );
  public static final FieldKey EXPORT_DETAIL            = FieldKey.getFieldKey( 36 );
  public static final FieldKey EXP_DET                  = FieldKey.getFieldKey( 36, 1 );
  public static final FieldKey AUTH_BR_TYPE             = FieldKey.getFieldKey( 37, 1 );
  public static final FieldKey AUTH_BR_LIST             = FieldKey.getFieldKey( 37, 2 );
  
  //-------------------------------------------------------------------------
  private String id;
  private EDynArray rec;
  /**
   * Set only by the fetch in getRec.
   */
  private boolean is_locked, is_autopost;
  
  private static final Logger LOGGER = Logger.getLogger( GLFile.class );
}
