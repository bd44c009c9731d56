/*
 * Turns numeric date values into MM/dd/yy text, or MM/dd/yyyy when the full year is requested,
 * using the user's default time zone. Non-numeric values are shown unchanged, and numbers that
 * ToolsDateTime cannot convert show as empty.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.util.TimeZoneUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Renders the date value in a table using the format MM/dd/yy,
 * or MM/dd/yyyy when the full year is displayed.
 */
public class EclipseDateRenderer extends AbstractEclipseCellRenderer {
	
	public EclipseDateRenderer( boolean disp_full_year ){
		this.disp_full_year = disp_full_year;
	}
	
	public EclipseDateRenderer(){
	}
	
	/**
	 * Only position 1,1,1 of the value is used, and the result is set as the plain display text.
	 */
	protected void setEditorValue( EDynArray value ) {
		String disp = value.toString( 1, 1, 1 );
		if ( Tools.isNumeric( disp ) ) {
			SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yy" );
			df.setTimeZone( TimeZoneUtil.getUsersDefaultTimeZone() );
			if ( disp_full_year ) {
				df.applyPattern( "MM/dd/yyyy" );
			}
			Date d = ToolsDateTime.convertDateEclipseToJava( value.toString( 1, 1, 1 ) );
			disp = ( d == null ) ? "" : df.format( d );
		}
		setValue( disp );
	}
	public String getDisplayValue( Object value ) {
		// The value goes through Tools.raise with level 2 before its first element is read, so a
		// string using lower delimiters still splits correctly.
		EDynArray id = new EDynArray( Tools.raise( value.toString(), 2 ) ).get( 1, 1, 1 );
		final SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yy" );
		df.setTimeZone( TimeZoneUtil.getUsersDefaultTimeZone() );
		if ( disp_full_year ) 
			df.applyPattern( "MM/dd/yyyy" );
		if ( Tools.isNumeric( id.toString() ) ) {
			Date d = ToolsDateTime.convertDateEclipseToJava( id.toString() );
			return ( d == null ) ? "" : df.format( d );
		} else {
			return id.toString();
		}
	}
	/**
	 * This defaults to false, so the no-argument constructor gives two-digit years.
	 */
	private boolean disp_full_year = false;	
}
