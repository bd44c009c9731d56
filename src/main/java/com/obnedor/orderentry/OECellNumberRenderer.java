/*
 * Number cell renderer that also shows an override indicator taken from subvalue 3 of the cell
 * value. getTableCellRendererComponent stores the value in disp_value, lets the superclass format
 * it, then pads the label text. paint draws the indicator in red bold into that padding. Both
 * methods read the same disp_value, so paint relies on the render call that came just before it
 * for the cell.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.table.EclipseNumberRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTable;

public class OECellNumberRenderer extends EclipseNumberRenderer
	{
	/** 
	 * Creates a new instance of OECellNumberRenderer 
	 */
	public OECellNumberRenderer(int dec_places,int mr_conv,boolean show_all,boolean use_grouping)
		{super(dec_places,mr_conv,show_all, use_grouping);}

  /** 
   * Stores the value in an EDynArray and pads the label
   * text to leave room for the override indicator.
   */

	public java.awt.Component getTableCellRendererComponent(JTable jtable,Object value,boolean isSelected,boolean hasFocus,int row,int col)
		{
		// Stored so that paint can read the indicator later. Each render call replaces it.
		disp_value.setValue(value);
		super.getTableCellRendererComponent(jtable,value,isSelected,hasFocus,row,col);
		String ovrd = disp_value.toString(1,1,3);
		if(disp_value.toBoolean(1,1,3)) {
			if(isOverrideCharacterValid(ovrd)) {
			   String text=getTextLabel().getText();
			   // Text that already ends in two spaces is not padded again. Each indicator
			   // character adds two spaces and a caret adds one more, so +^ adds five.
			   if (!text.endsWith("  ")) {
			   	for(int i = 0; i < ovrd.length(); i++) {
					text += "  ";
					if(ovrd.charAt(i) == '^') {
						text+=" ";
					}
				}
			   }
			   getTextLabel().setText(text);
			}
		}
		return this;
		}
	
/**
 ** Enhanced rendering method to draw type-of-override indicator after field.
 **/

    public void paint(Graphics g) {
	Font f = g.getFont();
	super.paint(g); // Render cell text.
	String ovrd = disp_value.toString(1,1,3);
	if(disp_value.toBoolean(1,1,3)) {
	    if(isOverrideCharacterValid(ovrd)) {
		g.setColor(Color.red);
		g.setFont(f.deriveFont(Font.BOLD));
		// The indicator sits at the right edge: 8 pixels in, or 10 if it contains a caret, and a
		// further 8 for two characters. With a width of 100 and #^, x is 82.
		int x = this.getWidth() - 8;
		if(ovrd.contains("^")) {
		    x = this.getWidth() - 10;
		}
		if(ovrd.length() > 1) x -= 8;
		// The baseline sits half a font height above the bottom.
		int y = this.getHeight() - (g.getFontMetrics().getHeight()/2);
		g.drawString(disp_value.toString(1,1,3),x,y);
	    }
	}
    }

    /**
     * Only these exact codes pass. The letters L, R and J pass in either case.
     */
    private boolean isOverrideCharacterValid(String override_character) {
	if(override_character.equals("*")) return true;
	if(override_character.equals("+")) return true;
	if(override_character.equals("+^")) return true;
	if(override_character.equals("#")) return true;
	if(override_character.equals("#^")) return true;
	if(override_character.equals("^")) return true;
	if(override_character.equals("!")) return true;
	if(override_character.equalsIgnoreCase("L")) return true;
	if(override_character.equalsIgnoreCase("R")) return true;
	if(override_character.equalsIgnoreCase("J")) return true;
	
	return false;
    }
	
	private EDynArray disp_value=new EDynArray();
	}
