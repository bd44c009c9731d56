/*
 * Adds the arrow directions DOWN and UP to the inherited SwingConstants.
 */
package com.obnedor;

import javax.swing.SwingConstants;

public interface OrdinalArrowBorderConstants extends SwingConstants {
    public static final int DOWN = 0;
    public static final int UP = 1;
}
