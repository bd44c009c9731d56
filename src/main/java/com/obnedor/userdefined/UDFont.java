package com.obnedor.userdefined;

import com.obnedor.EclipseFontManager;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * <code>{@link UDFont}</code> is a class that stores and provides access to the font
 * properties of the userdefined package.
 */
public class UDFont {
    /** The height of the labels */
    public static int CHAR_HEIGHT;
    
    /** The width of the labels */
    public static int CHAR_WIDTH;
    
    /** The width of the validation buttons */
    public static int VALIDATION_BUTTON_WIDTH = 20;
        
    /*
     * When changing the font, there are many components that can use it, but there 
     * is not one point that it gets propagated from.  The list is below.
     * JLabels, InputFields, Buttons, Table, Table headers.
     */
    /**
     * The font that the labels will be set to, and the basis size for the other 
     * objects within the user defined package.
     */
    public static Font LABEL_FONT = EclipseFontManager.getUDFont(Font.PLAIN, 18f);
        
    /**
     * The font that the data fields will be set to
     */
    public static Font FIELD_FONT = EclipseFontManager.getUDFont(Font.PLAIN, 12f);

    static {
        // The character metrics are taken from a single "A" in the label font. Every layout in
        // cells is scaled by these two values.
        CHAR_WIDTH = new JLabel().getFontMetrics(LABEL_FONT).stringWidth("A");
        CHAR_HEIGHT = new JLabel().getFontMetrics(LABEL_FONT).getHeight();
    }

    private UDFont() {}
    
}
