/*
 * Builds a panel that shows one of two child panels, an expanded one or a collapsed one, in its
 * center, with a small arrow button on its east edge that switches between them. Callers fill the
 * panels returned by getExpandedPanel and getCollapsedPanel. Pressing the button runs
 * toggleCollapse, then handleCollapse, which swaps the center child, flips isCollapsed and
 * repaints. The button's arrow is drawn from the same isCollapsed flag, so the arrow and the
 * visible panel change together. setCollapsed only stores the flag; the visible child follows it
 * once resetComponents runs again.
 */
package com.obnedor.orderentry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class VerticalMinizablePanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Shared state read by the swap logic, the tooltip and the arrow drawing; it is false until
     * setCollapsed or the button changes it.
     */
    private boolean isCollapsed;
    private JPanel collapsedPanel;
    private JPanel expandedPanel;
    private ActionButton actionButton;

    public VerticalMinizablePanel() {
        setLayout(new BorderLayout());
        this.collapsedPanel = new JPanel();
        this.expandedPanel = new JPanel();
        this.actionButton = new ActionButton();
        // The fixed 20 by 20 size matches the arrow coordinates in ActionButton.paint, which span
        // from 5 to 15 on each axis.
        this.actionButton.setPreferredSize(new Dimension(20, 20));
        // The constructor has already created both panels and the button before this call, because
        // resetComponents adds all of them.
        resetComponents();
    }

    private void collapseImpl() {
        super.remove(this.expandedPanel);
        super.add(this.collapsedPanel, "Center");
    }

    private void expandImpl() {
        super.remove(this.collapsedPanel);
        super.add(this.expandedPanel, "Center");
    }

    public JPanel getCollapsedPanel() {
        return this.collapsedPanel;
    }

    public JPanel getExpandedPanel() {
        return this.expandedPanel;
    }

    /**
     * Returns "COLLAPSE" when collapsed and an empty string otherwise.
     */
    public String getPaneState() {
        if (this.isCollapsed) {
            return "COLLAPSE";
        }
        return "";
    }

    private synchronized void handleCollapse(boolean do_collapse) {
        // A request for the state the panel is already in does nothing, so the center child is
        // never removed or added twice.
        if (do_collapse == this.isCollapsed) {
            return;
        }
        if (this.isCollapsed) {
            expandImpl();
            setToolTipText("");
        } else {
            collapseImpl();
            setToolTipText("Click to expand");
        }
        // The flag flips only after the swap, because the branch above reads the old value to
        // decide which panel to show.
        this.isCollapsed = (!this.isCollapsed);
        repaint();
        updateUI();
    }

    public boolean isCollapsed() {
        return this.isCollapsed;
    }

    protected void resetComponents() {
        // Rebuilds the layout from scratch: the center child is chosen from the current flag, and
        // the button is wrapped in a BorderLayout panel at North so it keeps its size instead of
        // stretching along the east edge.
        super.removeAll();
        if (this.isCollapsed) {
            super.add(this.collapsedPanel, "Center");
        } else {
            super.add(this.expandedPanel, "Center");
        }
        JPanel actionPanel = new JPanel(new BorderLayout());
        actionPanel.add(this.actionButton, "North");
        super.add(actionPanel, "East");
    }

    public void setCollapsed(boolean isCollapsed) {
        this.isCollapsed = isCollapsed;
    }

    private void toggleCollapse() {
        handleCollapse(!this.isCollapsed);
    }

    private class ActionButton extends JButton implements ActionListener {
        private static final long serialVersionUID = 1L;

        public ActionButton() {
            addActionListener(this);
            setBackground(VerticalMinizablePanel.this.getBackground());
        }

        public void paintBorder(Graphics g) {
            Color sv_color = g.getColor();
            Dimension size = getSize();
            g.setColor(Color.lightGray);
            // On rollover without a press, a white ring and an offset black ring give a raised
            // look; in any other state a single light gray rounded rectangle is drawn.
            if ((!this.model.isPressed()) && (this.model.isRollover())) {
                g.setColor(Color.white);
                g.drawRoundRect(0, 0, size.width - 2, size.height - 2, 5, 5);
                g.setColor(Color.black);
                g.drawRoundRect(1, 1, size.width - 2, size.height - 2, 5, 5);
                g.setColor(Color.lightGray);
                g.drawRoundRect(1, 1, size.width - 3, size.height - 3, 5, 5);
            } else {
                g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 5, 5);
            }
            g.setColor(sv_color);
        }

        public void paint(Graphics g) {
            super.paint(g);
            int[] xs = new int[3];
            int[] ys = new int[3];

            // When collapsed the triangle is (5,5), (15,5), (10,15) and points down; when expanded
            // it is (10,5), (5,15), (15,15) and points up.
            boolean draw_down_arrow = VerticalMinizablePanel.this.isCollapsed();
            if (draw_down_arrow) {
                xs[0] = 5;
                xs[1] = 15;
                xs[2] = 10;
                ys[0] = 5;
                ys[1] = 5;
                ys[2] = 15;
            } else {
                xs[0] = 10;
                xs[1] = 5;
                xs[2] = 15;
                ys[0] = 5;
                ys[1] = 15;
                ys[2] = 15;
            }
            g.setColor(Color.black);
            g.fillPolygon(xs, ys, 3);
            paintBorder(g);
        }

        public boolean isFocusTraversable() {
            return false;
        }

        public void actionPerformed(ActionEvent e) {
            VerticalMinizablePanel.this.toggleCollapse();
        }

    }

}
