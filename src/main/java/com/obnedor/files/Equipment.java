/*
 * Holds one record of the EQUIPMENT file in memory, either read on construction or started empty,
 * and writes it back through a server subroutine. The getField and setField overloads address the
 * record by attribute, value and subvalue position, and the int constants below name the attribute
 * positions. update sends the edited record together with a freshly re-read copy of the stored
 * one.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

public class Equipment
{
  //-------------------------------------------------------------------------
  public Equipment( String id, boolean create_new )
  {
    // A new record starts empty and record_existed stays false; otherwise the stored record is
    // read and record_existed tells whether the read found it.
    if( create_new )
    {
      this.id = id;
      rec = new EDynArray();
    }
    else
    {
      this.id = id;
      // rec is null when no record exists for id, so callers should check isRecordExisted before
      // using the field accessors or setRec.
      rec = Tools.readRecord( "EQUIPMENT", id );
      this.record_existed = ( rec != null );
    }
  }
  
  //-------------------------------------------------------------------------
  public Equipment( String id )
  {
    // Behaves like the two-argument constructor with create_new false.
    this.id = id;
    rec = Tools.readRecord( "EQUIPMENT", id );
    this.record_existed = ( rec != null );
  }
  
  //-------------------------------------------------------------------------
  public EDynArray getField( int key )
  {
    return rec.get( key );
  }
  
  //-------------------------------------------------------------------------
  public EDynArray getField( int key, int vm )
  {
    return rec.get( key, vm );
  }
  
  //-------------------------------------------------------------------------
  public EDynArray getField( int key, int vm, int svm )
  {
    return rec.get( key, vm, svm );
  }
  
  //-------------------------------------------------------------------------
  public void setField( int key, Object value )
  {
    rec.set( key, value );
  }
  
  //-------------------------------------------------------------------------
  public void setField( int key, int vm, Object value )
  {
    rec.set( key, vm, value );
  }
  
  //-------------------------------------------------------------------------
  public void setField( int key, int vm, int svm, Object value )
  {
    rec.set( key, vm, svm, value );
  }

  //-------------------------------------------------------------------------
  public void setRec( EDynArray rec )
  {
    // Hands the given record to the held EDynArray's setValue rather than swapping the reference
    // held here.
    this.rec.setValue( rec );
  }
  
  //-------------------------------------------------------------------------
  public EDynArray getRec()
  {
    return rec;
  }

  //-------------------------------------------------------------------------
  public String getID()
  {
    return id;
  }
  
  //-------------------------------------------------------------------------
  public boolean isRecordExisted()
  {
    return record_existed;
  }
  
  //-------------------------------------------------------------------------
  public boolean update( boolean delete )
  {
    boolean update_ok = false;
    // The stored record is re-read at save time and passed as the old copy; when none exists, an
    // empty record is passed instead, as for a new item.
    EDynArray old_rec = Tools.readRecord( "EQUIPMENT", id );
    if( old_rec == null )
      old_rec = new EDynArray();
    // Argument slots: 0 is the id, 1 the new record, 2 the old record, 4 the delete flag, 6 the
    // file name and 7 is set true; slots 3 and 5 are left unset.
    EclipseSubroutine sub = new EclipseSubroutine( "JAVA.UPDATE.RECORD", 8 );
    sub.setArg( 0, id );
    sub.setArg( 1, rec );
    sub.setArg( 2, old_rec );
    sub.setArg( 4, delete );
    sub.setArg( 6, "EQUIPMENT" );
    sub.setArg( 7, true );
    try
    {
      // Returns true only when the call completes without throwing; any exception is logged and
      // reported as false.
      sub.call();
      update_ok = true;
    }
    catch( Exception ex )
    {
      update_ok = false;
      LOGGER.error( "Failed to complete call to subroutine JAVA.UPDATE.RECORD.", ex );
    }
    return update_ok;
  }

  //-------------------------------------------------------------------------
  private EDynArray rec;
  private String id;
  private boolean record_existed;
  
  /**
   * Attribute positions within an EQUIPMENT record, for use with getField and setField.
   */
  public static final int DESC            = 1;
  public static final int MAKE            = 2;
  public static final int MODEL           = 3;
  public static final int VIN             = 4;
  public static final int LICENCE_NUM     = 5;
  public static final int NEXT_MAINT_DATE = 6;
  public static final int ENTRY_DATE      = 7;
  public static final int DISTANCE        = 8;
  public static final int DISTANCE_UM     = 9;
  public static final int FUEL            = 10;
  public static final int FUEL_UM         = 11;
  public static final int UP_HRS          = 12;
  public static final int DOWN_HRS        = 13;
  public static final int YEAR            = 14;
  public static final int BRANCH          = 15;

  private static final Logger LOGGER = Logger.getLogger( Equipment.class );
}
