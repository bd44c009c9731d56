/*
 * Keeps a set of fax sending options as values of the first attribute of one EDynArray. Each
 * option is addressed by one of the position constants below. getData and toString expose the
 * whole set, and setData replaces it.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;

public class FaxOptions
{
  //-------------------------------------------------------------------------
  public FaxOptions()
  {
    data = new EDynArray();
  }
  
  //-------------------------------------------------------------------------
  public FaxOptions( Object default_information )
  {
    // Starts from default_information, converted by the EDynArray constructor.
    data = new EDynArray( default_information );
  }
  
  //-------------------------------------------------------------------------
  public void setField( int key, Object value )
  {
    // Every option lives in attribute 1, so key selects the value position; for example,
    // setField(MESSAGE, text) writes position (1, 5).
    data.set( 1, key, value );
  }
  
  //-------------------------------------------------------------------------
  public EDynArray getField( int key )
  {
    return data.get( 1, key );
  }
  
  //-------------------------------------------------------------------------
  public EDynArray getData()
  {
    // Wraps the data in a new EDynArray rather than returning the field itself.
    return new EDynArray( data );
  }
  
  //-------------------------------------------------------------------------
  public void setData( EDynArray data )
  {
    // Unlike getData, keeps the given object itself, so later changes the caller makes to it show
    // up here.
    this.data = data;
  }
  
  //-------------------------------------------------------------------------
  @Override
  public String toString()
  {
    return data.toString();
  }
  
  //-------------------------------------------------------------------------
  private EDynArray data;
  
  public static final int NUMBERS     = 1;
  public static final int ENTITY      = 2;
  public static final int TO_NAME     = 3;
  public static final int FROM_NAME   = 4;
  public static final int MESSAGE     = 5;
  public static final int START_TIME  = 6;
  public static final int START_DATE  = 7;
  public static final int COVER_PAGE  = 8;
  public static final int BRANCH      = 9;
  public static final int USER_ID     = 10;
  public static final int TAG         = 10;
  public static final int APPENDS     = 11;
  public static final int PRINTER_ID  = 12;
  public static final int PRIORITY    = 13;
  public static final int ENTRY_DATE  = 14;
  public static final int ENTRY_TIME  = 15;
  public static final int ENTRY_USER  = 16;
  public static final int CONTACT_ID  = 17;
  public static final int FAX_TYPE    = 18;
}
