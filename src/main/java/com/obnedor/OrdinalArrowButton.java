/*
 * Button that shows an OrdinalArrowBorder icon inside its own border; its getters and setters
 * forward to that border and repaint so each change becomes visible.
 */
package com.obnedor;

import javax.swing.BorderFactory;

public class OrdinalArrowButton extends EButton implements OrdinalArrowBorderConstants {
    protected OrdinalArrowBorder arrowBorder = new OrdinalArrowBorder();
    protected static final int ARROW_SIZE = 10, SPACER = 5;

    public OrdinalArrowButton() {
        this(DOWN, "", 1, false);
    }

    public OrdinalArrowButton(int direction) {
        this(direction, "", 1, false);
    }

    public OrdinalArrowButton(int direction, String text) {
        this(direction, text, 1, false);
    }

    /**
     * The arrow border is nested inside the border the button already has, so its right inset
     * keeps the text clear of the icon.
     */
    public OrdinalArrowButton(int direction, String text, int ordinal, boolean show_ordinal) {
        super("OrdinalArrowButton" + direction, text);
        arrowBorder.setShowIcon(true);
        arrowBorder.setDirection(direction);
        arrowBorder.setOrdinal(ordinal);
        arrowBorder.setShowOrdinal(show_ordinal);
        setBorder(BorderFactory.createCompoundBorder(getBorder(), arrowBorder));
    }

    public int getDirection() {
        return arrowBorder.getDirection();
    }

    public void setDirection(int direction) {
        arrowBorder.setDirection(direction);
        repaint();
    }

    public int getOrdinal() {
        return arrowBorder.getOrdinal();
    }

    /**
     * A new ordinal is only visible when ordinals are shown, so no repaint is needed otherwise.
     */
    public void setOrdinal(int ordinal) {
        arrowBorder.setOrdinal(ordinal);
        if (getShowOrdinal()) {
            repaint();
        }
    }

    public boolean getShowOrdinal() {
        return arrowBorder.getShowOrdinal();
    }

    public void setShowOrdinal(boolean show_ordinal) {
        arrowBorder.setShowOrdinal(show_ordinal);
        repaint();
    }

    public void setShowIcon(boolean show_icon) {
        arrowBorder.setShowIcon(show_icon);
        repaint();
    }

    public boolean getShowIcon() {
        return arrowBorder.getShowIcon();
    }
}
