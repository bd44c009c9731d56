package com.obnedor.orderentry;

import com.obnedor.orderentry.wip.WIPManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class OEShipmentNodeCellRenderer extends DefaultTreeCellRenderer
{
	private DefaultMutableTreeNode treeNode;

	/** Draw a warning (yellow) border around the node. */
	public static final int BORDER_WARNING = OEShipmentNode.BORDER_WARNING;
	/** Draw an error (red) border around the node. */
	public static final int BORDER_ERROR = OEShipmentNode.BORDER_ERROR;

	/** Renders the node's multi-line HTML label. */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// boilerplate code, get the component for the node
		final OEShipmentNodeCellRenderer label = (OEShipmentNodeCellRenderer)super.getTreeCellRendererComponent
				(tree, value, sel, expanded, leaf, row, hasFocus);

		// we might have to actually display a label
		treeNode = (DefaultMutableTreeNode)value;
		// Nodes whose user object is missing or is not an OEShipmentNode keep the default label
		// text.
		if (treeNode != null)
		{
			try
			{
				label.setText(((OEShipmentNode)treeNode.getUserObject()).getHtmlDisplay());
			} catch (NullPointerException e)
			{
			}
		}

		if (sel == false)
		{
			label.setBackground(WIPManager.BACKGROUND);
		}
		else
		{
			if (hasFocus)
			{
				label.setBackground(new Color(200, 200, 255));
			}
			else
			{
				label.setBackground(new Color(225, 225, 255));
			}
		}
		label.setOpaque(true);
		// This pads the renderer itself, and the renderer is the same object as label.
		setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
		return label;
	}

	/**
	 * Paints the warning or error frame after the label; it uses treeNode from the last call to
	 * getTreeCellRendererComponent, so both must run in that order.
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (treeNode == null)
		{
			return;
		}

		int border_type = 0;

		try
		{
			border_type = ((OEShipmentNode)treeNode.getUserObject()).getBorderType();
			if (border_type == OEShipmentNode.BORDER_OKAY)
			{
				return;
			}
		} catch (NullPointerException npe)
		{
			// we don't care, they passed in something weird
			return;
		}

		Color border_color;

		// the border type wasn't just okay, we should draw it now
		if (border_type == OEShipmentNode.BORDER_WARNING)
		{
			border_color = Color.YELLOW;
		}
		else
		{
			// Any value other than OKAY or WARNING is drawn in red.
			border_color = Color.RED;
		}

		// draw the border
		g.setColor(border_color);
		// The rectangle is inset by one pixel on each side so it stays inside the cell bounds.
		g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
	}
}
