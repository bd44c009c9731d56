/*
 * Draws a centred accept image in a cell when position 1,1,1 of its value reads as true by
 * Tools.uniBoolean. If showCross is set, a delete image is drawn when the value is false.
 * getTableCellRendererComponent stores the result in hasCheckMark and paint reads it, so paint
 * must follow that call for the same cell. If the check image fails to load, the label shows
 * "true" or "false" as text instead.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JTable;

/**
 * Renders a check mark in a cell if a boolean value is true.
 */
public class EclipseCheckMarkRenderer extends EclipseDisplayRenderer {

	public EclipseCheckMarkRenderer() {
		showCross  = false;
		checkMark = ImageLoader.getImage( "accept.png" );
	   
	}
	
	public EclipseCheckMarkRenderer( boolean showCross ) {
		this.showCross = showCross;
		checkMark = ImageLoader.getImage( "accept.png" );
		
		// The cross image is loaded only when it will be used, so crossMark stays null otherwise
		// and paint skips it.
		if(showCross)
	       crossMark = ImageLoader.getImage( "delete_small.png" );
	}

	public Component getTableCellRendererComponent(
	        JTable jtable,
	        Object value,
	        boolean isSelected,
	        boolean hasFocus,
	        int row,
	        int col ) {
	    super.getTableCellRendererComponent( jtable, value, isSelected, hasFocus, row, col );
	    EDynArray val = new EDynArray ( value );
	    String  disp_value = val.get( 1, 1, 1 ).toString();
	    hasCheckMark = Tools.uniBoolean( disp_value );
	    
	   
	    // if there is no check mark image we put a text value in the label
	    getTextLabel().setText ( checkMark == null ? ""+hasCheckMark : "" );
	    return this;
	}

	/**
	 * Method is overridden to paint the checkmark <code>Image</code>
	 * when appropriate.
	 */
	public void paint( Graphics g ) {
	    super.paint( g );
	    if ( hasCheckMark && checkMark != null ) {
	       
	        int w = checkMark.getWidth( this );
	        int h = checkMark.getHeight( this );
	        // The image is centred in the cell. For a 40x21 cell and a 16x16 image, x = 20-8 = 12
	        // and y = 21-16-2 = 3, so an odd spare pixel falls above the image.
	        int x = ( getWidth() / 2 ) - ( w / 2 );          
	        int y = getHeight() - h - ((getHeight()-h)/2);
	       
	        g.drawImage( checkMark, x, y, this );	       
	     } else if ( showCross && !hasCheckMark && crossMark != null ){
	    	 
	    	    int w = crossMark.getWidth( this );
		        int h = crossMark.getHeight( this );
		        int x = ( getWidth() / 2 ) - ( w / 2 );          
		        int y = getHeight() - h - ((getHeight()-h)/2);
		       
		        g.drawImage( crossMark, x, y, this );        
	       
	     }
	 }
	
	private Image checkMark;
	private Image crossMark;
	private boolean hasCheckMark = false;
    private boolean showCross = false;
	
}
