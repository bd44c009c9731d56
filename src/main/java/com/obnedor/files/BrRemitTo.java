package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Encapsulate a record of BR.REMIT.TO.
 */
public class BrRemitTo extends StandardFile {
  /*-----------------------------------------------------------------------------------*/
  /**
   * Basic constructor from an id.  This will retrieve the record or create
   * a new empty record in the given class.
   * 
   * @param id - the branch ID
   */
  public BrRemitTo( String id ) {
    super( "BR.REMIT.TO" );
    
    EDynArray rec = Tools.readRecord( "BR.REMIT.TO", id );
    boolean new_item = false;
    
    if (rec == null) {
      rec = new EDynArray();
      new_item = true;
    }
    // The record is always editable, and a missing record makes a new item with an empty baseline.
    setValue( id, rec, new_item, false );
  }
  
  /**
   * Sets all the values for this abstract file.
   * 
   * @param id
   * @param record
   * @param new_item
   * @param view_only
   */
  public BrRemitTo( String id,EDynArray record, boolean new_item, boolean view_only ) {
	    super( "BR.REMIT.TO" );
	    setValue(id, record, new_item, view_only);	
	  }
  
  public EDynArray getField( FieldKey key, int vm, int svm ) {
    // Copies the whole field into a new array so the value and subvalue indexes apply within that
    // field alone.
    newrec = new EDynArray( super.getField(key) ); 
    return newrec.get( 1, vm, svm );
  }
  
  public void setField( FieldKey key, int vm, int svm, Object data ) {
    // Edits a copy of the field and writes it back whole, so other values in the field are kept.
    newrec = new EDynArray( super.getField(key) );
    newrec.set( 1, vm, svm, data );
    super.setField( key, newrec );
  }

  /**
   * Only scratch space for the two methods above; it holds no state between calls.
   */
  private EDynArray newrec;
  
  /* File Description */

  // FileDesc             ( )  "BR.REMIT.TO" "File"
  // Id                   (C)  "Branch ID" 4 1 8 "L" 1 "NQ"
  
  // 001_Name$@            (M)  "Name" 7 1 7 "" "" [NAME]
  // 002_Address$@         (M)  "Address" 2 1 6 "" "" [ADDRESS]
  // 003_City$@            (M)  "City" 7 1 6 "" "" [CITY]
  // 004_State$@           (M)  "State" 7 1 5 "" "" [STATE]
  // 005_Zip-Code$@        (M)  "Zip Code" 7 1 10 "" "" [ZIP_CODE]
  // 006_Phone.Codes$@     (M)  "Phone Codes" 2 1 8 "C15" "" [PHONE_CODES]
  // 007_Phone.Nos$@       (M)  "Phone Numbers" 2 1 9 "C15" "" [PHONE_NUMS]
  // 008_Phone.Desc$@      (M)   "Phone Description" 2 1 6 "" "" [PHONE_DESC]
  
  /* Field Position Constants */
  public static final FieldKey NAME = FieldKey.getFieldKey( 1 );
  public static final FieldKey ADDRESS = FieldKey.getFieldKey( 2 );
  public static final FieldKey CITY = FieldKey.getFieldKey( 3 );
  public static final FieldKey STATE = FieldKey.getFieldKey( 4 );
  public static final FieldKey ZIP_CODE = FieldKey.getFieldKey( 5 );
  public static final FieldKey PHONE_CODES = FieldKey.getFieldKey( 6 );
  public static final FieldKey PHONE_NUMS = FieldKey.getFieldKey( 7 );
  public static final FieldKey PHONE_DESC = FieldKey.getFieldKey( 8 );

  
}
