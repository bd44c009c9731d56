/*
 * Paints the customer search tree as full-width coloured bands separated by white lines instead of
 * connecting legs, and selects rows on mouse press. The horizontal leg hook fills the whole row
 * width with either the selection colour or the node's scheme colour, and vertical legs are
 * suppressed. paintRow then draws a separator below each row and borders on both sides.
 * CounterSalesTools decides each node's colour, and white is used when it returns none.
 */
package com.obnedor.sales.counter.prototype.tree;

import com.obnedor.sales.counter.prototype.CounterSalesTools;
import com.obnedor.sales.counter.prototype.CustomerPopupColorScheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A very simple UI delegate for the CustomerSearchTree.
 */

public class CustomerSearchTreeUI extends BasicTreeUI {
	protected CustomerPopupColorScheme colorScheme;

	public void setColorScheme(CustomerPopupColorScheme scheme) {
		this.colorScheme = scheme;
	}
	
	protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
			TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		boolean selected = treeSelectionModel.isPathSelected(path);
		
		Color c = null;
		
	    // The tree's renderer must be a DefaultTreeCellRenderer, because its selection colour is
	    // reused for selected bands.
	    DefaultTreeCellRenderer ren = (DefaultTreeCellRenderer) tree.getCellRenderer();

	    if (selected) {
	    	c = ren.getBackgroundSelectionColor();
	    	
	    	g.setColor(c);
	    }
	    else {
	    	c = CounterSalesTools.getColorForNode(colorScheme, (DefaultMutableTreeNode) path.getLastPathComponent());
	    	
	    	if (c == null) { // default
	    		c = Color.white;
	    	}
	    	 
	    	g.setColor(c);
	    }
	    
		// The fill runs from x 0 to the tree width rather than within the leg bounds, so the band
		// spans the whole row behind both the indent and the cell.
		g.fillRect(0, bounds.y, tree.getWidth() - 1, bounds.height);
	}
	
	protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
		// disabled to hide the tree branch
	}
	
	protected void paintRow(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
			TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		// Shrinking by two leaves room for the separator: a row at y 0 with height 20 paints 18
		// pixels high, the white line falls at y 19, and the side borders run from 0 to 18.
		bounds.height -= 2;
		
		super.paintRow(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
		
		// draw a separator line below the row and borders on both sides
		Color c = g.getColor();
		
		g.setColor(Color.white);
		g.drawLine(0, (bounds.y + bounds.height) + 1, tree.getWidth() - 1, (bounds.y + bounds.height) + 1);
		g.drawLine(0, (bounds.y), 0, (bounds.y + bounds.height));
		g.drawLine(tree.getWidth() - 1, (bounds.y), tree.getWidth() - 1, (bounds.y + bounds.height));
		
		g.setColor(c);
	}
	
	protected MouseListener createMouseListener() {
		return new FittsMouseListener();
	}
	
	protected class FittsMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent mouseEvent) {
			handleSelection(mouseEvent);
		}
		
		protected void handleSelection(MouseEvent evt) {
			if (tree != null && tree.isEnabled()) {
				if (isEditing(tree) && tree.getInvokesStopCellEditing()
						&& !stopEditing(tree)) {
					return;
				}
				if (tree.isRequestFocusEnabled()) {
					tree.requestFocus();
				}

				TreePath path = getClosestPathForLocation(tree, evt.getX(), evt.getY());

				if (path != null) {
					Rectangle bounds = getPathBounds(tree, path);
					// The closest path is returned even for points below the last row, so presses
					// beyond that row's bounds are ignored.
					if (evt.getY() > bounds.y + bounds.height) {
						return;
					}

					if (SwingUtilities.isLeftMouseButton(evt)) {
						checkForClickInExpandControl(path, evt.getX(), evt.getY());
					}

					// Selection happens only when editing does not start for this press.
					if (!startEditing(path, evt)) {
						selectPathForEvent(path, evt);
					}
				}
			}
		}
	}
}
