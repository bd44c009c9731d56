/*
 * Extends Swing's default highlighter with one location highlight: a band across the full
 * component width on the row that holds a chosen offset, drawn in the given color or in the
 * component's selection color when none is given. addLocationHighlight clears the previous band,
 * stores the row's start offset in location_offset and asks the UI to repaint that row;
 * paintLayeredHighlights then draws the band whenever the range being painted contains that
 * offset. A location_offset of -1 means no band. install must run first, since adding and removing
 * the band both use the installed component.
 */
package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * Implementation of Highlighter for use with ViewPane
 */
public class ViewPaneHighlighter
        extends DefaultHighlighter {

    // ----------------------------------------------------------------
    // Method
    // ----------------------------------------------------------------

    public ViewPaneHighlighter(Color c) {
        location_color = c;
        // This painter is called only from paintLayeredHighlights and is never passed to
        // addHighlight, so the base class's highlight list does not hold it.
        location_painter = new ViewPaneHighlighterPainter();
    }

    /**
     * Installs the highlighter on the given component.
     */
    @Override
    public void install(JTextComponent c) {
        // Stored before super.install so that row lookups and repaints have a component to work
        // on.
        location_component = c;
        super.install(c);
    }

    @Override
    public void deinstall(JTextComponent c) {
        location_component = null;
        super.deinstall(c);
    }

    /**
     * Add a location highlight for the given location offset.
     */
    public void addLocationHighlight(int offs) {
        // remove any highlights first
        removeAllLocationHighlights();
        int start, end;
        TextUI mapper = location_component.getUI();
        try {
            // Row bounds are those of the visual row, which may be a wrapped part of a longer
            // line; if the lookup fails, for example for an offset outside the document, the band
            // falls back to offs alone.
            start = Utilities.getRowStart(location_component, offs);
            end = Utilities.getRowEnd(location_component, offs);

        } catch (Exception e) {
            start = offs;
            end = offs;
            LOGGER.error("Could not retrieve start or end row.", e);
        }
        // The row start is stored rather than offs, so any offset on a row gives the same band;
        // e.g. offset 57 on a row spanning 40 to 80 stores 40.
        location_offset = start;
        // This only marks start to end for repaint; the band is drawn later by
        // paintLayeredHighlights.
        mapper.damageRange(location_component, start, end);
    }

    /**
     * Default implementation - calls {@link #removeAllLocationHighlights()}
     */
    @Override
    public void removeAllHighlights() {
        // The location band is cleared separately because it is not among the highlights that
        // super.removeAllHighlights removes.
        removeAllLocationHighlights();
        super.removeAllHighlights();
    }

    /**
     * Removes any highlights for row selection.
     */
    public void removeAllLocationHighlights() {
        // remove any existing highlight
        if (location_offset >= 0) {
            try {
                int offs = (int) location_offset;
                // Offset 0 is mapped the same way paintLayeredHighlights maps it, so the
                // same row is repainted.
                Rectangle pos = location_component.modelToView(toPaintOffset(offs));
                if (pos != null) {
                    // Repaints a full-width strip the height of the row, so the old band is erased
                    // across its whole width.
                    location_component.repaint(0, pos.y, location_component.getSize().width, pos.height);
                }
            } catch (Exception e) {
                LOGGER.error("Could not remove all location highlights.", e);
            }
            // Reset even when the repaint failed, so the old band is not painted again.
            location_offset = -1;
        }
    }


    // paint the highlights
    @Override
    public void paintLayeredHighlights(Graphics g, int start_offset, int end_offset,
                                       Shape viewBounds, JTextComponent editor, View view) {

        // Registered highlights such as the text selection are painted first, so the band is drawn
        // over them.
        super.paintLayeredHighlights(g, start_offset, end_offset,
                viewBounds, editor, view);
        // if there is a current location selection, paint that
        // next
        if (location_offset >= 0) {
            int offs = toPaintOffset((int) location_offset);
            // This method runs once for each view fragment with that fragment's offset range, and
            // only the fragment whose range holds offs paints the band.
            if (start_offset <= offs && end_offset > offs) {
                ((ViewPaneHighlighterPainter) location_painter).paintLayer(g, offs, offs,
                        viewBounds, editor, view);
            }
        }
    }


    // Offset 0 is mapped as 1 only when offset 1 still lies on the first row.
    private int toPaintOffset(int offs) {
        if (offs != 0) {
            return offs;
        }
        try {
            // A first row that ends past offset 0 has at least one character, so 1 is used; an
            // empty first row keeps 0, and a failed lookup falls back to 1.
            return (Utilities.getRowEnd(location_component, 0) > 0) ? 1 : 0;
        } catch (BadLocationException e) {
            return 1;
        }
    }

    // ----------------------------------------------------------------
    // Internal class
    // ----------------------------------------------------------------
    public class ViewPaneHighlighterPainter
            extends LayeredHighlighter.LayerPainter {

        /**
         * Paint the highlight rectangle
         */
        @Override
        public void paint(Graphics g, int offs0, int offs1, Shape bounds,
                          JTextComponent c) {
            try {
                TextUI mapper = c.getUI();
                // The rectangles for both offsets are joined, so a range that spans rows fills
                // every row between them at full width.
                Rectangle start_rect = mapper.modelToView(c, offs0);
                Rectangle end_rect = mapper.modelToView(c, offs1);

                if (location_color == null) {
                    g.setColor(c.getSelectionColor());
                } else {
                    g.setColor(location_color);
                }

                // fill the whole row width
                Rectangle r = start_rect.union(end_rect);
                g.fillRect(0, r.y, c.getSize().width, r.height);
            } catch (BadLocationException e) {
                LOGGER.error("Could not render the rectangle to view.", e);
            }
        }

        // Fill the full component width of the row at the given offset.
        @Override
        public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds,
                                JTextComponent c, View view) {
            if (location_color == null) {
                g.setColor(c.getSelectionColor());
            } else {
                g.setColor(location_color);
            }
            try {
                Rectangle pos;
                Shape shape = view.modelToView(offs0, bounds, Position.Bias.Backward);
                if (shape instanceof Rectangle) {
                    pos = (Rectangle) shape;
                } else {
                    pos = shape.getBounds();
                }
                // x starts at 0 and the width is the component's, so the band covers the whole
                // row, not just its text.
                Rectangle fill = new Rectangle(0, pos.y, c.getSize().width, pos.height);
                g.fillRect(fill.x, fill.y, fill.width, fill.height);
                // The filled rectangle is returned as the area this layer painted; null below
                // means nothing was painted.
                return fill;
            } catch (BadLocationException e) {
                LOGGER.error("Could not render and fill the shape.", e);
            }
            return null;
        }

    }

    // ----------------------------------------------------------------
    // member variables
    // ----------------------------------------------------------------
    protected long location_offset = -1;
    /**
     * When null, both paint methods fall back to the component's selection color.
     */
    protected Color location_color;
    protected Highlighter.HighlightPainter location_painter;
    protected JTextComponent location_component;
    private static final Logger LOGGER = Logger.getLogger(ViewPaneHighlighter.class);
}
