/*
 * Paints a checkbox as a glyph from an icon font rather than with drawn shapes. The colors are
 * fixed when the icon is constructed from a UIDefaults. paintIcon picks the glyph from the
 * button's selected state and the color from its enabled and rollover states. It then fills a
 * background box the size of the glyph and draws the glyph as text. The reported icon size is
 * measured once, from the selected glyph at PT_SIZE points.
 */
package com.obnedor.laf.ui;

import com.obnedor.util.EclipseIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.UIDefaults;

public class ECheckBoxIcon implements Icon {
	/**
	 * The size is measured only for the selected glyph. paintIcon measures whichever glyph it
	 * draws, so the box it fills can differ from this size if the two glyphs have different
	 * bounds.
	 */
	private Rectangle2D bounds = EclipseIcon.CHECKBOX_SELECTED.getBounds(PT_SIZE);
	private Color foregroundColor, backgroundColor, foregrounddDisabledColor, mouseOverBackgroundColor;
	public static final int PT_SIZE = 17;
	
	public ECheckBoxIcon(UIDefaults defaults) {
		backgroundColor = defaults.getColor("CheckBox.icon.background");
		foregroundColor = defaults.getColor("CheckBox.icon.color");
		foregrounddDisabledColor = defaults.getColor("CheckBox.icon.disabledColor");
		mouseOverBackgroundColor = defaults.getColor("CheckBox.icon.mouseOverColor");
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Drawing on a copy keeps the font, color and hints set below from leaking into the
		// caller's Graphics.
		Graphics2D g2d = (Graphics2D) g.create();
		
		// The component must be an AbstractButton, or this cast throws ClassCastException.
		AbstractButton b = (AbstractButton)c;
		ButtonModel model = b.getModel();
		
		boolean isSelected = model.isSelected();
		boolean isRollOver = model.isRollover();
		boolean isEnabled = model.isEnabled();
		
		EclipseIcon awesomeIcon = EclipseIcon.CHECKBOX_UNSELECTED;
				
		Color foreground = foregroundColor;
		
		// Disabled takes priority over rollover, so hovering over a disabled box keeps the
		// disabled color.
		if(!isEnabled) {
			foreground = foregrounddDisabledColor;
		} else if(isRollOver) {
			foreground = mouseOverBackgroundColor;
		}
		
		if(isSelected) {
			awesomeIcon = EclipseIcon.CHECKBOX_SELECTED;
		}

		String iconText = awesomeIcon.toString();
		Font awesomeFont = awesomeIcon.getFont().deriveFont((float)PT_SIZE);
		g2d.setFont(awesomeFont);

		// A null transform means identity. The two true flags turn on antialiasing and fractional
		// metrics for the measurement.
		FontRenderContext frc = new FontRenderContext(null, true, true);
		Rectangle2D bounds = awesomeFont.getStringBounds(iconText, frc);

	    // The casts truncate, so a width of 14.7 fills only 14 pixels.
	    int w = (int)bounds.getWidth();
	    int h = (int)bounds.getHeight();

	    RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
        rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHints(rh);

        g2d.setColor(backgroundColor);
	    g2d.fillRect(x, y, w, h);
		    
	    g2d.setColor(foreground);

	    FontMetrics fm = g2d.getFontMetrics();
	    // drawString places text by its baseline, so adding the ascent puts the top of the glyph
	    // at the y the caller asked for.
	    y += fm.getAscent();
	    
	    g2d.drawString(iconText, x, y);
	}

	@Override
	public int getIconWidth() {
		return (int)bounds.getWidth();
	}

	@Override
	public int getIconHeight() {
		return (int)bounds.getHeight();
	}
}
