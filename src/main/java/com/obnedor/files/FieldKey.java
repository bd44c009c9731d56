/*
 * Describes a position in a multivalued record as attribute, value and subvalue numbers plus an
 * encrypted flag, with zero meaning a level is unused. The static getFieldKey methods hand out
 * keys from a shared concurrent map keyed by those four values, so repeated lookups of one
 * position reuse a cached object. The copy constructor turns a key into one element of a list by
 * filling its first unused level.
 */
package com.obnedor.files;

import java.util.concurrent.ConcurrentHashMap;

public class FieldKey
{
  //-------------------------------------------------------------------------
  protected FieldKey( int am_pos, int vm_pos, int svm_pos, boolean encrypted )
  {
    this.am_pos = am_pos;
    this.vm_pos = vm_pos;
    this.svm_pos = svm_pos;
    this.encrypted = encrypted;
  }
  
  //-------------------------------------------------------------------------
  public FieldKey( FieldKey key, int list_pos )
  {
    am_pos = key.am_pos;
    encrypted = key.encrypted;
    if( key.vm_pos == 0 )
    {
      vm_pos = list_pos;
      svm_pos = key.svm_pos;
    }
    else
    {
      vm_pos = key.vm_pos;
      if( key.svm_pos == 0 )
        svm_pos = list_pos;
      else
        svm_pos = key.svm_pos;
    }
  }
  
  //-------------------------------------------------------------------------
  @Override
  public String toString()
  {
    String leadin;
    if( encrypted )
      leadin = "FieldKeyE[";
    else
      leadin = "FieldKey[";
    // Prints only the levels in use, so an unencrypted (6,1,0) prints "FieldKey[6,1]" and an
    // encrypted one prints "FieldKeyE[6,1]".
    if( svm_pos > 0 )
      return leadin + am_pos + "," + vm_pos + "," + svm_pos + "]";
    else if( vm_pos > 0 )
      return leadin + am_pos + "," + vm_pos + "]";
    else
      return leadin + am_pos + "]";
  }
  
  //-------------------------------------------------------------------------
  public static FieldKey getFieldKey( int am_pos )
  {
    return getFieldKey( am_pos, 0, 0, false );
  }
  
  //-------------------------------------------------------------------------
  public static FieldKey getFieldKey( int am_pos, int vm_pos )
  {
    return getFieldKey( am_pos, vm_pos, 0, false );
  }

  //-------------------------------------------------------------------------
  public static FieldKey getFieldKey( int am_pos, int vm_pos, int svm_pos )
  {
    return getFieldKey( am_pos, vm_pos, svm_pos, false );
  }
  
  //-------------------------------------------------------------------------
  private static String buildKey( int am, int vm, int svm, boolean encryption )
  {
    // The map key joins all four parts, for example "6~1~0~false", so encrypted and plain keys at
    // the same position are cached separately.
    return String.format( "%d~%d~%d~%b", am, vm, svm, encryption );
  }

  //-------------------------------------------------------------------------
  public static FieldKey getFieldKey( int am_pos, int vm_pos, int svm_pos, boolean encryption )
  {
    String key = buildKey( am_pos, vm_pos, svm_pos, encryption);
    // Returns the cached key when one exists; otherwise it creates one, adds it with putIfAbsent
    // and returns the newly built instance.
    if( fieldKeyMap.containsKey( key ) )
      return fieldKeyMap.get( key );
    else
    {
      FieldKey newFieldKey = new FieldKey( am_pos, vm_pos, svm_pos, encryption );
      fieldKeyMap.putIfAbsent( key, newFieldKey );
      return newFieldKey;
    }
  }

  //-------------------------------------------------------------------------
  public final int am_pos;
  public final int vm_pos;
  public final int svm_pos;
  public final boolean encrypted;
  /**
   * Shared by all threads and never cleared.
   */
  private final static ConcurrentHashMap<String, FieldKey> fieldKeyMap = 
      new ConcurrentHashMap<String, FieldKey>();
}
