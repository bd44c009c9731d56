/*
 * Border that reserves space at the right edge of a component and paints a small triangular arrow
 * there, optionally followed by an ordinal number in the component's font. getBorderInsets and
 * paintBorder both size the icon through calculateIconSize, so the space reserved and the space
 * painted follow the same font. Direction, ordinal and visibility are plain fields, and the owner
 * must repaint after changing them.
 */
package com.obnedor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class OrdinalArrowBorder extends AbstractBorder implements OrdinalArrowBorderConstants {
    protected Dimension arrowSize;
    protected boolean showIcon, showOrdinal;
    protected int ordinal, direction;
    protected Color highlightColor;
    /**
     * Extra space set by setBorderPadding for each side; the icon width is added on top of the
     * right one.
     */
    private int insetPadLeft = 0, insetPadRight = 0, insetPadTop = 0, insetPadBottom = 0;
    private static final int ARROW_SIZE = 10, SPACER = 5;

    public OrdinalArrowBorder() {
        showIcon = true;
        showOrdinal = false;
        direction = DOWN;
        highlightColor = Color.white;
        // Height of an equilateral triangle with side 10: 0.866 × 10 = 8.66, truncated to 8.
        arrowSize = new Dimension(ARROW_SIZE, (int) ((Math.sqrt(3) / 2) * ARROW_SIZE));
    }

    public void setShowIcon(boolean show_icon) {
        showIcon = show_icon;
    }

    public void setHighlightColor(Color c) {
        highlightColor = c;
    }

    public boolean getShowIcon() {
        return showIcon;
    }

    public void setShowOrdinal(boolean show_ordinal) {
        showOrdinal = show_ordinal;
    }

    public boolean getShowOrdinal() {
        return showOrdinal;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setBorderPadding(int top, int left, int bottom, int right) {
        insetPadTop = top;
        insetPadLeft = left;
        insetPadBottom = bottom;
        insetPadRight = right;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = insetPadTop;
        insets.left = insetPadLeft;
        insets.bottom = insetPadBottom;
        insets.right = insetPadRight;
        if (showIcon) {
            // Only the right inset grows, so the component's content is laid out to the left of
            // the icon.
            insets.right += calculateIconSize(c).width;
        }
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (showIcon) {
            Dimension icon_size = calculateIconSize(c);
            // The icon starts SPACER pixels further right than the reserved width alone would
            // place it; for example width 120, icon width 27 and right padding 0 give start_x = x
            // + 98. The value is clamped at 0 for very narrow components.
            int start_x = x + Math.max(width - icon_size.width - insetPadRight + SPACER, 0);
            int start_y = y + Math.max((height - icon_size.height) / 2, 0);
            g.translate(start_x, start_y);
            // Centres the arrow within the icon's height, for example icon height 16 and arrow
            // height 8 give 4; the offset is undone before the ordinal is placed.
            int delta_y = (icon_size.height - arrowSize.height) / 2;
            g.translate(0, delta_y);
            drawArrow(g);
            g.translate(0, -delta_y);
            if (showOrdinal) {
                Color sv_color = g.getColor();
                g.setColor(c.getForeground());

                FontMetrics fm = c.getFontMetrics(c.getFont());
                // Centres the text box within the icon's height the same way; drawing at the
                // ascent puts the top of the text at delta_y, and the number starts SPACER pixels
                // right of the arrow.
                delta_y = (icon_size.height - (fm.getAscent() + fm.getDescent())) / 2;
                g.translate(0, delta_y);
                g.drawString(Integer.toString(ordinal), arrowSize.width + SPACER, fm.getAscent());
                g.translate(0, -delta_y);

                g.setColor(sv_color);
            }
            // Restores the origin so later painting with the same Graphics is not shifted.
            g.translate(-start_x, -start_y);
        }
    }

    /**
     * Outlines the triangle with two edges in black and the third in highlightColor, then restores
     * the previous color; a direction other than UP, DOWN, LEFT or RIGHT draws nothing.
     */
    protected void drawArrow(Graphics g) {
        Color sv_color = g.getColor();
        switch (direction) {
            case UP:
                g.setColor(Color.black);
                g.drawLine(arrowSize.width / 2, 0, 0, arrowSize.height);
                g.setColor(highlightColor);
                g.drawLine(0, arrowSize.height, arrowSize.width, arrowSize.height);
                g.drawLine(arrowSize.width, arrowSize.height, arrowSize.width / 2, 0);
                break;
            case DOWN:
                g.setColor(Color.black);
                g.drawLine(0, 0, arrowSize.width, 0);
                g.drawLine(0, 0, arrowSize.width / 2, arrowSize.height);
                g.setColor(highlightColor);
                g.drawLine(arrowSize.width / 2, arrowSize.height, arrowSize.width, 0);
                break;
            case LEFT:
                g.setColor(Color.black);
                g.drawLine(arrowSize.width, 0, arrowSize.width, arrowSize.height);
                g.drawLine(arrowSize.width, arrowSize.height, 0, arrowSize.height / 2);
                g.setColor(highlightColor);
                g.drawLine(arrowSize.width, 0, 0, arrowSize.height / 2);
                break;
            case RIGHT:
                g.setColor(Color.black);
                g.drawLine(0, 0, 0, arrowSize.height);
                g.drawLine(0, 0, arrowSize.width, arrowSize.height / 2);
                g.setColor(highlightColor);
                g.drawLine(0, arrowSize.height, arrowSize.width, arrowSize.height / 2);
                break;
        }
        g.setColor(sv_color);
    }

    protected Dimension calculateIconSize(Component c) {
        Dimension result = new Dimension(0, 0);
        FontMetrics fm = c.getFontMetrics(c.getFont());
        int text_height = fm.getAscent() + fm.getDescent();
        result.height = Math.max(text_height, arrowSize.height);
        // The width covers the arrow, a gap and two digits measured with the sample text "42", and
        // it is reserved even when the ordinal is hidden; the height is whichever of text and
        // arrow is taller.
        result.width = arrowSize.width + SPACER + fm.stringWidth("42");
        return result;
    }
}
