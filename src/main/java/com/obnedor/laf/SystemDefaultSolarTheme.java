/*
 * Gives the system look and feel with fixed colours and twelve-point fonts. A null class name
 * makes activateTheme install the system look and feel, and null overrides skip its UIManager
 * loop. Table selection colour comes from a user preference when one is set, otherwise from a
 * fixed grey.
 */
package com.obnedor.laf;

import com.obnedor.EclipseFontManager;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * System Default Theme - uses the system Look and Feel.
 */
public class SystemDefaultSolarTheme extends AbstractSolarTheme {
    
    @Override
    public String getLookAndFeelClass() {
        // Null sends activateTheme to its branch that installs the system look and feel.
        return null;
    }
    
    @Override
    public HashMap<String, Object> getUIManagerPropertyOverrides() {
        // Null makes activateTheme skip applying UIManager overrides.
        return null;
    }

    @Override
    public Color getBlueText() {
        return new Color(102,102,153);
    }

    @Override
    public Color getInputFieldHighlight() {
        return new Color(245, 245, 200);
    }

    @Override
    public Border getInputFieldHighlightBorder() {
        return null;
    }

    @Override
    public Color getTotalRowBackground() {
        return new Color(200, 230, 200);
    }

    @Override
    public Color getInactiveSelection() {
        return Color.lightGray;
    }

    @Override
    public Color getBlueHighlight() {
        return new Color(200,200,255);
    }

    @Override
    public Font getEclipseFont() {
        return EclipseFontManager.getEclipseFont(Font.PLAIN, 12);
    }
    
    @Override
    public Font getEclipseMonospacedFont() {
        return EclipseFontManager.getEclipseMonoSpacedFont(Font.PLAIN, 12);
    }

    @Override
    public Font getUDFont() {
        return EclipseFontManager.getUDFont(Font.PLAIN, 12.0f);
    }

    @Override
    public Color getLabelValueColor() {
        return new Color(0,0,180);
    }

    @Override
    public Color getAlternateRowEven() {
        return new Color(255,255,255);
    }

    @Override
    public Color getAlternateRowOdd() {
        return new Color(230, 240, 250);
    }

    @Override
    public Color getCellBorderColor() {
        return Color.black;
    }

    @Override
    public Color getSelectedRowColor() {
        return new Color(255, 255, 198);
    }

    @Override
    public Color getInactiveCellBorderColor() {
        return new Color(150,150,150);
    }

    @Override
    public Border getDefaultTitledBorder() {
        return BorderFactory.createEtchedBorder();
    }
    
    @Override
    public Color getTableDefaultSelectionBG() {
        return new Color(210, 210, 210);
    }
    
    /**
     * A custom colour wins over the default; with preference field 46 empty, the result is the
     * default grey (210, 210, 210).
     */
    @Override
    public Color getTableEffectiveSelectionBG() {
        Color customColor = getTableCustomSelectionBG();
        
        if (customColor != null) {
            return customColor;
        }
        
        return getTableDefaultSelectionBG();
    }

    /**
     * Returns null for an empty preference, which getTableEffectiveSelectionBG takes as no custom
     * colour. Otherwise Tools.uniInt turns the text into an int that Color(int) reads as packed
     * RGB with full opacity.
     */
    @Override
    public Color getTableCustomSelectionBG() {
        // User preference field holding the custom selection color
        String rgbColor = UserPreferences.getField(46);
        
        if (rgbColor.isEmpty()) {
            return null;
        }
        
        return new Color(Tools.uniInt(rgbColor));
    }
}
