/*
 * Draws the nodes of a JTree whose user objects are WipNode instances.
 * getTreeCellRendererComponent takes the text from getHtmlDisplay, picks the icon from the node
 * type and sets the background from selection and focus. paintComponent then adds a coloured
 * rectangle based on the node's border type. The two methods share the treeNode field: the node
 * stored during configuration is the one whose border gets painted next.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.EclipseDomainIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WipNodeCellRenderer extends DefaultTreeCellRenderer {

    private DefaultMutableTreeNode treeNode;

    public static final int BORDER_WARNING = 1;
    public static final int BORDER_ERROR = 2;

    /**
     * @see javax.swing.tree.DefaultTreeCellRenderer
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // The cast holds because DefaultTreeCellRenderer returns itself as the rendering
        // component.
        WipNodeCellRenderer label =
                (WipNodeCellRenderer) super.getTreeCellRendererComponent(
                        tree, value, sel, expanded, leaf, row, hasFocus);

        // The tree model must supply DefaultMutableTreeNode values; any other node class makes
        // this cast throw ClassCastException.
        treeNode = (DefaultMutableTreeNode) value;

        if (treeNode.getUserObject() instanceof WipNode) {
            label.setText(((WipNode) treeNode.getUserObject())
                    .getHtmlDisplay());
            if (((WipNode) treeNode.getUserObject()).getType() ==
                    WipNode.Type.VENDOR) {
                label.setIcon(EclipseDomainIcons.VENDOR);
            }
            else {
                label.setIcon(EclipseDomainIcons.PRODUCT);
            }
        }

        // Custom background colors (selected and unselected)
        if (!sel) {
            label.setBackground(WIPManager.BACKGROUND);
        }
        else if (hasFocus) {
            label.setBackground(new Color(200, 200, 255));
        }
        else {
            label.setBackground(new Color(225, 225, 255));
        }
        label.setOpaque(true); // this is required to make background visible

        label.setToolTipText("Testing...");
        return label;
    }

    /**
     * Draws a border. Custom code.
     * 
     * @param g
     *            The graphics object.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Nodes that are not WipNode instances, or a renderer that has not been configured yet,
        // keep the plain default look.
        if (treeNode == null || !(treeNode.getUserObject() instanceof WipNode)) {
            return;
        }
        // Determining which border to draw based on custom formatting
        // options.
        int border_type =
                ((WipNode) treeNode.getUserObject()).getBorderType();
        if (border_type == WipNode.BORDER_OKAY) {
            return;
        }
        Color border_color;
        if (border_type == WipNode.BORDER_WARNING) {
            border_color = Color.YELLOW;
        }
        else {
            border_color = Color.RED;
        }
        g.setColor(border_color);
        // The rectangle is inset one pixel on every side: for a 100-pixel-wide cell it spans x
        // from 1 to 98.
        g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
    }
}
