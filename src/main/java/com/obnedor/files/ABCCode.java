/*
 * Wraps one ABC.CODES record, held as a dynamic array, together with its key. The constructor
 * reads the record through Tools.readRecord. When no id is given, or no record exists, it starts
 * from an empty array and marks the item as new. The getField and setField overloads pass straight
 * through to EDynArray at field, value or subvalue depth, and the integer constants name the field
 * positions. The class has no method that writes the record back.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Encapsulate a record of ABC.CODES.
 */
public class ABCCode {
  /*-----------------------------------------------------------------------------------*/
  private EDynArray rec;
  private String id;

  public ABCCode() {
	  // A null id takes the else branch below, which gives a blank id, an empty record and the new
	  // flag.
	  this( null );
  }
  public ABCCode( String id ) {
    if (id != null) {
      this.id = id;
      rec = Tools.readRecord("ABC.CODES", id );
      // A null from readRecord means no stored record exists. Replacing it with an empty array
      // means the field accessors never act on null.
      if (rec == null) {
        rec = new EDynArray();
        is_new = true;
      }
    } else {
      rec = new EDynArray();
      // The id becomes an empty string rather than null, so getID never returns null for this
      // path.
      this.id = "";
      is_new=true;
    }
  }
  
  /**
   * Returns indicator if this is a new item.
   * 
   * @return true if new item to be put through the file maintenance trx for
   *         the file.
   */
  public boolean isNewItem() {
    return is_new;
  }
  
  public void setID( String id ) {
	  // Changes only the key. The record is not reread and the new flag keeps its value.
	  this.id = id;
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
  
  /**
   * Field initializers run before the constructor body, so this false does not overwrite the true
   * set in the constructor.
   */
  private boolean is_new = false;
  
  // Fields
  
  public static final int DESC     = 1;
  public static final int MODE     = 2;
  public static final int TYPE     = 3;
  public static final int PROMPT   = 4;
  public static final int WEIGHT   = 5;
  public static final int COST     = 6;
  public static final int GL_CAT   = 7;
  
  /**
   * The numbering skips position 8, which has no constant here.
   */
  public static final int EXT      = 9;
  
  public static final int CALC_COST    = 10;
  public static final int POOL         = 11;
  public static final int BR_COST_EST  = 12;
  public static final int BR_COST_ACT  = 13;
  public static final int EXC          = 14;
  public static final int ACTIVE       = 15;
}
