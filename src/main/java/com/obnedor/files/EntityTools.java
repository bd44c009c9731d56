/*
 * Copies user-entered values from input fields and check boxes into an Entity record before it is
 * saved. setFields writes name, address and location fields straight from each InputField's getID
 * text. saveCustomerData turns check-box states and text answers into the flag strings the record
 * stores. It uses read-modify-write on the multi-part ENTITY_TYPE and PO_NUM_REQ fields so their
 * other positions are kept. Neither method saves the entity; the caller does that afterwards.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;

public class EntityTools
{
  //-------------------------------------------------------------------------
  public static void setFields( Entity entity,
                                InputField entityNameField, InputField addressField, InputField cityField,
                                InputField stateField, InputField zipField, InputField countryField,
                                InputField sortByField, InputField indexField )
  {
    // Passes null for latitude and longitude, which the full overload turns into empty strings, so
    // any coordinates already on the entity are cleared.
    setFields( entity, entityNameField, addressField, cityField, stateField, zipField, countryField,
               sortByField, indexField, null, null );
  }
 
  //-------------------------------------------------------------------------
  public static void setFields( Entity entity,
                                InputField entityNameField, InputField addressField, InputField cityField,
                                InputField stateField, InputField zipField, InputField countryField,
                                InputField sortByField, InputField indexField, InputField latitude,
                                InputField longitude )
  {
    // A missing coordinate field yields "" rather than leaving the entity's old value in place.
    String latitudeValue = latitude == null ? "" : latitude.getID();
    String longitudeValue = longitude == null ? "" : longitude.getID();
    entity.setField( Entity.NAME, entityNameField.getID() );
    // Each newline in the address text is replaced by the character 0xFD, so a multi-line address
    // is kept within the single ADDRESS field.
    entity.setField( Entity.ADDRESS, addressField.getID().replace( '\n', (char)0xFD ) );
    entity.setField( Entity.CITY, cityField.getID() );
    entity.setField( Entity.STATE, stateField.getID() );
    entity.setField( Entity.ZIP_CODE, zipField.getID() );
    entity.setField( Entity.COUNTRY, countryField.getID() );
    entity.setField( Entity.SORTBY, sortByField.getID() );
    entity.setField( Entity.INDEX, indexField.getID() );
    entity.setField( Entity.LATITUDE, latitudeValue );
    entity.setField( Entity.LONGITUDE, longitudeValue );
  }
  
  //-------------------------------------------------------------------------
  public static void saveCustomerData( Entity entity,
                                       EclipseCheckBox billto_box, EclipseCheckBox shipto_box,
                                       EclipseCheckBox addr_change_box, EclipseCheckBox branch_box,
                                       EclipseCheckBox br_cash_box, EclipseCheckBox prospect_box,
                                       EclipseCheckBox auto_del_box, EclipseCheckBox po_req_box,
                                       EclipseCheckBox rel_req_box, InputField export_only, InputField billto_field,
                                       InputField statement_type, InputField back_order, InputField out_slsperson,
                                       InputField in_slsperson, InputField ship_via, InputField frt_in_exempt,
                                       InputField frt_out_exempt )
  {
    // The entity-type field is fetched once and each check box sets its own position within it;
    // the whole value is written back by the setField after EXPORT_ONLY. A selected box stores "1"
    // and a cleared one "".
    EDynArray etype_data = entity.getField( Entity.ENTITY_TYPE );
    // A bill-to customer gets no separate bill-to account, so BILL_TO is blanked; otherwise the
    // account text from billto_field is stored.
    if( billto_box.isSelected() )
    {
      etype_data.set( 1, 1, "1" );
      entity.setField( Entity.BILL_TO, "" );
    }
    else
    {
      etype_data.set( 1, 1, "" );
      entity.setField( Entity.BILL_TO, billto_field.getID() );
    }
    if( shipto_box.isSelected() )
      etype_data.set( 1, 2, "1" );
    else
      etype_data.set( 1, 2, "" );
    if( addr_change_box.isSelected() )
      etype_data.set( 1, 11, "1" );
    else
      etype_data.set( 1, 11, "" );
    if( branch_box.isSelected() )
      etype_data.set( 1, 4, "1" );
    else
      etype_data.set( 1, 4, "" );
    if( br_cash_box.isSelected() )
      etype_data.set( 1, 7, "1" );
    else
      etype_data.set( 1, 7, "" );
    if( prospect_box.isSelected() )
      etype_data.set( 1, 9, "1" );
    else
      etype_data.set( 1, 9, "" );
    if( auto_del_box.isSelected() )
      entity.setField( Entity.DELETE_FLAG, "1" );
    else
      entity.setField( Entity.DELETE_FLAG, "" );
    // Combines the two check boxes into one code: both give "B", only the PO box gives "P", only
    // the release box gives "R", and neither gives "N".
    String po_rel_req;
    if( po_req_box.isSelected() && rel_req_box.isSelected() )
      po_rel_req = "B";
    else if( po_req_box.isSelected() )
      po_rel_req = "P";
    else if( rel_req_box.isSelected() )
      po_rel_req = "R";
    else
      po_rel_req = "N";
    entity.setField( Entity.EXPORT_ONLY, export_only.getID() );
    entity.setField( Entity.ENTITY_TYPE, etype_data );
    // A null statement_type leaves STMT_TYPE untouched. Otherwise only the first character is
    // stored, so "Open" becomes "O", and empty text clears the field.
    if( statement_type != null )
    {
      if( !statement_type.getID().equals( "" ) )
        entity.setField( Entity.STMT_TYPE, Character.toString( statement_type.getID().charAt( 0 ) ) );
      else
        entity.setField( Entity.STMT_TYPE, "" );
    }
    entity.setField( Entity.BO_ACTION_CUS, back_order.getID() );
    entity.setField( Entity.SALESPERSON, out_slsperson.getID() );
    entity.setField( Entity.SALESMAN_IN, in_slsperson.getID() );
    entity.setField( Entity.SHIP_VIA, ship_via.getID() );
    // Only position (1, 1) is replaced, so other values already in PO_NUM_REQ survive the
    // write-back.
    EDynArray po_num_req_data = entity.getField( Entity.PO_NUM_REQ );
    po_num_req_data.set( 1, 1, po_rel_req );
    entity.setField( Entity.PO_NUM_REQ, po_num_req_data );
    // Freight exemption is stored as "1" only when the text equals "YES" in any letter case, so
    // "yes" gives "1" while "No" or "" gives "".
    String fin = frt_in_exempt.getID();
    if( fin.toUpperCase().equals( "YES" ) )
      fin = "1";
    else
      fin = "";
    String fout = frt_out_exempt.getID();
    if( fout.toUpperCase().equals( "YES" ) )
      fout = "1";
    else
      fout = "";
    entity.setField( Entity.FGHT_IN_EXEMPT, fin );
    entity.setField( Entity.FGHT_OUT_EXEMPT, fout );
  }
  
  
}
