package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * This class encapsulates saving and retrieving the address information from
 * a dynamic array for consistency and easier access within a dynamic array.
 * 
 * @ FieldKeys Mapping:
 *   1: mv - Address Lines
 *     - 1: String - First address line.
 *     - 2: String - Second address line.
 *     - 3: String - Third address line.
 *   2: String - Zip code.
 *   3: String - Zip code extension.
 *   4: String - City.
 *   5: String - State.
 *   6: String - County.
 *   7: String - Tax jurisdiction.
 *   8: String - Country.
 *   9: mv - Latitude and Longitude
 *     - 1: String - Latitude.
 *     - 2: String - Longitude.
 */
public class AddressInformation {
  /*-----------------------------------------------------------------------------------*/
  private EDynArray data;
  
  /** Creates an empty object. */
  public AddressInformation() {
    this( new EDynArray() );
  }
  
  /** Creates an object from the given dynamic array data. */
  public AddressInformation( Object data ) {
    // Rebuilds from the string form, so the object never shares the caller's array; a null
    // argument throws.
    this.data = new EDynArray( data.toString() );
  }
  
  /** Gets the specified field. */
  public String getField( FieldKey field ) {
    return data.toString( field );
  }
  
  /** Sets the specified field. */
  public void setField( FieldKey field, String value ) {
    data.set( field, value );
  }
  
  @Override
  public String toString() {
    return data.toString();
  }
  
  public void setValue( Object value ) {
    data.setValue( value );
  }
  
  @Override
  public boolean equals( Object o ) {
    if ( o instanceof AddressInformation ) {
      // Equality is by string form only, so two objects with the same data are equal; hashCode is
      // not overridden to match.
      return ((AddressInformation)o).toString().equals( data.toString() );
    }
    return false;
  }
  
  // =====> Utilities <=====
  
  /**
   * This method formats a zip code that may or may not contain the extension.
   * 
   * @returns the zip code such that the extension is added with a hyphen to
   *          the standard zip code if it exists.
   */
  public String getFullZipCode() {   
  	// With no extension the zip is returned alone, e.g. "12345" and "6789" give "12345-6789", but
  	// "12345" and "" give "12345".
  	String zip = getField( ZIPCODE );
    String zip4 = getField( ZIP_EXT );
    
    if( !zip4.equals("") ){ 
    	zip =  zip +"-"+zip4;
    } 
    
    return zip;
  }
  
  /**
   * This method sets the full zip code that contains the extension and puts it
   * in the appropriate field keys.
   * 
   * @param zip String - the full zip code.
   */
  public void setFullZipCode( String zip ){ 
  	// Splits on the first hyphen: "12345-6789" stores "12345" and "6789"; a value without a hyphen
  	// leaves the extension empty.
  	String z = Tools.field(zip, "-", 1); 
  	String z4 = Tools.field(zip, "-", 2);
  	
  	setField( ZIPCODE, z );
  	setField( ZIP_EXT, z4 );
  }
  
  // Specific Mapping Locations
  public static final FieldKey ADDRESS_LINE1 = FieldKey.getFieldKey( 1, 1 );
  public static final FieldKey ADDRESS_LINE2 = FieldKey.getFieldKey( 1, 2 );
  public static final FieldKey ADDRESS_LINE3 = FieldKey.getFieldKey( 1, 3 );
  
  // Whole Fields
  public static final FieldKey ADDRESS   = FieldKey.getFieldKey( 1 );
  public static final FieldKey ZIPCODE   = FieldKey.getFieldKey( 2 );
  public static final FieldKey ZIP_EXT   = FieldKey.getFieldKey( 3 );
  public static final FieldKey CITY      = FieldKey.getFieldKey( 4 );
  public static final FieldKey STATE     = FieldKey.getFieldKey( 5 );
  public static final FieldKey COUNTY    = FieldKey.getFieldKey( 6 );
  public static final FieldKey TAX_JUR   = FieldKey.getFieldKey( 7 );
  public static final FieldKey COUNTRY   = FieldKey.getFieldKey( 8 );
  
  // Multi-Valued
  public static final FieldKey LATITUDE  = FieldKey.getFieldKey( 9, 1 );
  public static final FieldKey LONGITUDE = FieldKey.getFieldKey( 9, 2 );
}
