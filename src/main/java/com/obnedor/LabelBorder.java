/*
 * Border that draws the look and feel's TitledBorder line around a component and paints a JLabel
 * into it at one of six positions, along the top or the bottom. getBorderInsets reserves room for
 * the line, an optional BORDER_SPACE gap and the label. paintBorder draws the line offset by half
 * the label height, then paints the label over a patch of panel background. The label is not added
 * to any container: the border sets its bounds and paints it, and repaints the parent whenever a
 * label property changes. The constructor also binds Alt plus the label's mnemonic so that it
 * focuses the label's target component.
 */
package com.obnedor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentInputMapUIResource;

public class LabelBorder
        extends AbstractBorder {
    protected JLabel title;
    protected Border line_border;
    /**
     * Holds one of the six position constants. Any other value gets bottom-style insets, and its
     * label is painted at the border's origin.
     */
    protected int location;
    /**
     * When true, the BORDER_SPACE gap is left out of the insets.
     */
    private boolean no_border_space;

    public final static int TOP_RIGHT = 0;
    public final static int TOP_CENTER = 1;
    public final static int TOP_LEFT = 2;
    public final static int BOTTOM_RIGHT = 3;
    public final static int BOTTOM_CENTER = 4;
    public final static int BOTTOM_LEFT = 5;

    protected static final int BORDER_SPACE = 4;
    protected static final int EDGE_SPACING = 2;

    public LabelBorder(JComponent parent, JLabel title, int placement) {
        this(parent, title, placement, false);
    }

    public LabelBorder(final JComponent parent, JLabel title, int placement, boolean no_border_space) {
        super();
        this.no_border_space = no_border_space;
        this.title = title;
        location = placement;
        // The line style is read once, from the look and feel current at construction.
        line_border = UIManager.getBorder("TitledBorder.border");
        // The mnemonic and labelFor target are read now, so both must be set on the label before
        // the border is built.
        installKeyboardAction(parent, title);
        // The label is painted only by this border, so any property change on it repaints the
        // parent to redraw it.
        title.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                parent.repaint();
            }
        });
    }

    protected void installKeyboardAction(JComponent parent, final JLabel label) {
        int mnemonic = label.getDisplayedMnemonic();
        final Component for_comp = label.getLabelFor();
        // Nothing is bound unless the label has both a mnemonic and a labelFor component.
        if (mnemonic != KeyEvent.VK_UNDEFINED && for_comp != null) {
            ActionMap action_map = SwingUtilities.getUIActionMap(parent);
            InputMap input_map = SwingUtilities.getUIInputMap(parent, JComponent.WHEN_IN_FOCUSED_WINDOW);
            // If the parent has no UI action map or input map yet, new UIResource maps are
            // installed; existing ones are added to.
            if (action_map == null) {
                action_map = new ActionMapUIResource();
                SwingUtilities.replaceUIActionMap(parent, action_map);
            }
            if (input_map == null) {
                input_map = new ComponentInputMapUIResource(parent);
                SwingUtilities.replaceUIInputMap(parent, JComponent.WHEN_IN_FOCUSED_WINDOW, input_map);
            }
            // WHEN_IN_FOCUSED_WINDOW makes Alt plus the mnemonic work from anywhere in the window.
            // The action moves focus to the target only if the target is enabled.
            input_map.put(KeyStroke.getKeyStroke(mnemonic, ActionEvent.ALT_MASK, false), "LabelBorder.press");
            action_map.put("LabelBorder.press", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    if (for_comp.isEnabled()) for_comp.requestFocus();
                }
            });
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Starts from the line border's own insets, copied into the supplied object, so callers
        // can reuse one Insets instance.
        if (line_border instanceof AbstractBorder) {
            ((AbstractBorder) line_border).getBorderInsets(c, insets);
        } else {
            Insets i = line_border.getBorderInsets(c);
            insets.top = i.top;
            insets.right = i.right;
            insets.bottom = i.bottom;
            insets.left = i.left;
        }
        if (!no_border_space) {
            insets.bottom += BORDER_SPACE;
            insets.top += BORDER_SPACE;
            insets.left += BORDER_SPACE;
            insets.right += BORDER_SPACE;
        }

        // Without font metrics, the title text height is taken as ascent 16 and descent 0.
        int descent = 0;
        int ascent = 16;
        Font f = c.getFont();
        FontMetrics fm = c.getFontMetrics(f);
        if (fm != null) {
            descent = fm.getDescent();
            ascent = fm.getAscent();
        }
        if (title != null) {
            switch (location) {
                case TOP_RIGHT:
                case TOP_CENTER:
                case TOP_LEFT:
                    // A top title adds its text height on top of the other insets. A bottom title
                    // only makes sure the bottom inset is at least the label's preferred height:
                    // line insets of 2 plus the 4-pixel gap give 6, and a 16-pixel label raises
                    // that to 16.
                    insets.top += ascent + descent;
                    break;
                case BOTTOM_RIGHT:
                case BOTTOM_CENTER:
                case BOTTOM_LEFT:
                default:
                    insets.bottom = Math.max(insets.bottom, title.getPreferredSize().height);
            }
        }
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (title == null) {
            // Without a title, only the line is drawn, inset EDGE_SPACING on every side.
            line_border.paintBorder(c, g, x + EDGE_SPACING, y + EDGE_SPACING, width - 2 * EDGE_SPACING, height - 2 * EDGE_SPACING);
            return;
        }
        int border_y = y;
        int border_x = x + EDGE_SPACING;
        int border_width = width - 2 * EDGE_SPACING;

        Dimension title_size = title.getPreferredSize();

        // The offset is half the label height, and at least BORDER_SPACE / 2, so a 16-pixel label
        // gives 8. A top title then sits across the line. The border height is reduced by the same
        // offset for top and bottom positions.
        int title_offset = Math.max(BORDER_SPACE, title_size.height) / 2;
        int border_height = height - title_offset;
        if ((location == TOP_LEFT) || (location == TOP_CENTER)
                || (location == TOP_RIGHT)) {
            border_y += title_offset;
        } else {
            border_y += EDGE_SPACING;
        }
        line_border.paintBorder(c, g, border_x, border_y, border_width,
                border_height);
        Rectangle bounds = new Rectangle(x, y, title_size.width, title_size.height);
        switch (location) {
            case TOP_RIGHT:
                // Right and centre positions are measured from the width, with a 10-pixel margin
                // for right, and clamped at 0. Width 300 and an 80-pixel label give x = 210 for
                // right and 110 for centre. Left positions sit 10 pixels in.
                bounds.x = Math.max(0, width - bounds.width - 10);
                break;
            case TOP_CENTER:
                bounds.x = Math.max(0, (width - bounds.width) / 2);
                break;
            case TOP_LEFT:
                bounds.x += 10;
                break;
            case BOTTOM_RIGHT:
                bounds.x = Math.max(0, width - bounds.width - 10);
                // Bottom titles sit flush with the bottom edge.
                bounds.y = height - title_size.height;
                break;
            case BOTTOM_CENTER:
                bounds.x = Math.max(0, (width - bounds.width) / 2);
                bounds.y = height - title_size.height;
                break;
            case BOTTOM_LEFT:
                bounds.x += 10;
                bounds.y = height - title_size.height;
                break;
        }
        Color temp = g.getColor();
        // Filling the title's box with the panel background hides the line behind the text.
        g.setColor(UIManager.getColor("Panel.background"));
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(temp);
        // The label paints from its own origin, so the graphics are moved to its box and moved
        // back afterwards, keeping later painting in place.
        g.translate(bounds.x, bounds.y);
        title.setBounds(bounds);
        title.paint(g);
        g.translate(-bounds.x, -bounds.y);
    }
}
