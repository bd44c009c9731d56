/*
 * Shows each drill path as a chain of nested nodes under a hidden root, and paints a check icon in
 * place of the expand handle on each top-level node to mark the selected path. setDrillPaths
 * rebuilds the tree, turning each column number into a display string. Any selection change is
 * widened so that the whole chain, from its first leaf up to its top-level node, is selected. The
 * custom UI maps handle clicks and the space key to setSelectedDrillPath, which fires a
 * "selected_drill" property change. The up and down arrows jump between drill paths, and left and
 * right are disabled.
 */
package com.obnedor.reports.viewer;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.ETree;
import com.obnedor.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DrillPathTree
	extends ETree
	implements TreeSelectionListener
{
	public DrillPathTree(ContentPane parent)
	{
		super(new DefaultMutableTreeNode(), true);

		this.parent = parent;
		setUI(new DrillPathTreeUI());

		setCellRenderer(createRenderer());
		setRootVisible(false);
		setShowsRootHandles(true);

		addTreeSelectionListener(this);
	}


	public void setDrillPaths(EDynArray drill_paths, EDynArray full_col_data)
	{
		// The model is emptied and notified before the rebuild. Each drill path becomes its own
		// branch, with column 1 under the root and each later column under the one before it, so
		// paths that share columns are never merged.
		DefaultTreeModel mdl = (DefaultTreeModel)getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
		root.removeAllChildren();
		mdl.nodeStructureChanged(root);

		TreePath path = null;
		DefaultMutableTreeNode[] path_nodes = null;
		int col_ct = 0;
		int drill_ct = drill_paths.dcount(1);

		for(int drill=1; drill<=drill_ct; drill++)
		{
			col_ct = drill_paths.dcount(1, drill);
			// Slot 0 holds the root, so slot col holds the node for column col, and the filled
			// array forms the full TreePath that is expanded.
			path_nodes = new DefaultMutableTreeNode[col_ct + 1];
			path_nodes[0] = root;
			String col_disp = null;

			for(int col=1; col<=col_ct; col++)
			{
				col_disp = getColumnDisplayString(drill_paths.get(1, drill, col), full_col_data);
				path_nodes[col] = new DefaultMutableTreeNode(col_disp);

				mdl.insertNodeInto(path_nodes[col], path_nodes[col-1], path_nodes[col-1].getChildCount());
			}

			path = new TreePath(path_nodes);
			makeVisible(path);
		}

		// Selecting row 0 triggers valueChanged, which selects the whole first chain.
		if(getRowCount() > 0)
			setSelectionRow(0);
	}


	public void setSelectedDrillPath(int new_sel_drill)
	{
		int old_drill = sel_drill;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
		// The index is 0-based and must name an existing top-level node; otherwise an
		// IllegalArgumentException is thrown.
		if(new_sel_drill<0 || new_sel_drill>=root.getChildCount())
			throw new IllegalArgumentException("Invalid drill path: " + new_sel_drill);

		sel_drill = new_sel_drill;
		TreePath path = new TreePath(((DefaultMutableTreeNode)root.getChildAt(sel_drill)).getPath());
		setSelectionPath(path);

		// The repaint matters because the check icons take their state only while painting, in
		// shouldPaintExpandControl.
		invalidate();
		repaint();

		firePropertyChange("selected_drill", old_drill, sel_drill);
	}


	public int getSelectedDrillPath()
	{
		return(sel_drill);
	}


	private TreeCellRenderer createRenderer()
	{
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		renderer.setLeafIcon(null);
		return(renderer);
	}


	private boolean isDrillRoot(TreePath path)
	{
		// A count of 2 means the hidden root plus one top-level node, which is a drill path's
		// root.
		int path_len = path.getPathCount();
		return(path_len==2);
	}


	private int getDrillForPath(TreePath path)
	{
		// For a top-level node, its index among its siblings is the 0-based drill path number.
		DefaultMutableTreeNode this_node = (DefaultMutableTreeNode)path.getLastPathComponent();
		return(((DefaultMutableTreeNode)this_node.getParent()).getIndex(this_node));
	}


	/**
	 * Selects the first leaf under the given node together with all of its ancestors except the root node
	 */
	private void selectDrillPathNodes(DefaultMutableTreeNode drill_node)
	{
		if(!drill_node.isLeaf())
			drill_node = drill_node.getFirstLeaf();

		TreeNode[] path_to_root = drill_node.getPath();
		// There is one path for each node except the root, and each path is the parent of the one
		// before it. For root→A→B this gives [root/A/B, root/A].
		TreePath[] sel_paths = new TreePath[path_to_root.length - 1];
		sel_paths[0] = new TreePath(path_to_root);

		for(int i=1; i<sel_paths.length; i++)
			sel_paths[i] = sel_paths[i-1].getParentPath();

		getSelectionModel().setSelectionPaths(sel_paths);
	}


	private String getColumnDisplayString(Object col_num, EDynArray full_col_data)
	{
		// The column number is looked up in attribute 9 values under the "Base" entry, and the
		// display text is read from attribute 3 at the same position.
		int base_pos = Tools.locate("Base", full_col_data, 1, 1);
		if(base_pos > 0)
		{
			int col_pos = Tools.locate(col_num, full_col_data, 9, base_pos, 1);
			if(col_pos > 0)
				return(full_col_data.toString(3, base_pos, col_pos));
		}

		return("COLUMN NOT FOUND");
	}


	public void valueChanged(TreeSelectionEvent e)
	{
		// A null lead path, as when the selection is cleared, is ignored.
		TreePath lead_path = e.getNewLeadSelectionPath();
		if(lead_path != null)
			selectDrillPathNodes((DefaultMutableTreeNode)lead_path.getLastPathComponent());
	}


	private class DrillPathTreeUI
		extends BasicTreeUI
	{
		protected void installDefaults()
		{
			super.installDefaults();

			// One icon object serves as both the expanded and collapsed handle, and its checked
			// state is set row by row just before painting.
			check_icon = new CheckIcon();
			setExpandedIcon(check_icon);
			setCollapsedIcon(check_icon);
		}


		protected void installKeyboardActions()
		{
			super.installKeyboardActions();

			ActionMap amap = tree.getActionMap();
			amap.put("toggle", new ChangeSelectAction(parent));
			amap.put("selectPrevious", new SelectionMoveAction(false, parent));
			amap.put("selectNext", new SelectionMoveAction(true, parent));

			InputMap imap = tree.getInputMap();
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0), "toggle");
			// These keys are bound to an action name that has no entry in the action map, so left
			// and right no longer collapse or expand nodes.
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0), "does-not-exist");
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT,0), "does-not-exist");
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0), "does-not-exist");
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT,0), "does-not-exist");
		}


		protected boolean isToggleEvent(MouseEvent event)
		{
			// Returning false stops mouse clicks from expanding or collapsing nodes.
			return(false);
		}


		protected void handleExpandControlClick(TreePath path, int mouseX, int mouseY)
		{
			// A handle click on a drill root chooses that drill path instead of toggling it;
			// clicks on other rows do nothing.
			if(isDrillRoot(path))
				setSelectedDrillPath(getDrillForPath(path));
		}


		protected boolean shouldPaintExpandControl(TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
		{
			// The shared icon's checked flag is set just before its handle is painted, so the icon
			// is checked only for the selected drill path. Nested nodes get no handle.
			if(isDrillRoot(path))
			{
				int sel_drill = getSelectedDrillPath();
				int this_drill = getDrillForPath(path);
				check_icon.setSelected(this_drill==sel_drill);

				return(true);
			}

			return(false);
		}


		private CheckIcon check_icon;
	}


	private class ChangeSelectAction
		extends EAction
	{
		public ChangeSelectAction(ContentPane parent)
		{
			super(parent);
		}


		public void runAction(ActionEvent e)
		{
			// Space chooses a drill path only when the lead selection is a top-level node.
			TreePath path = getLeadSelectionPath();
			if(path != null && isDrillRoot(path))
				setSelectedDrillPath(getDrillForPath(path));
		}
	}


	private class SelectionMoveAction
		extends EAction
	{
		public SelectionMoveAction(boolean is_next, ContentPane parent)
		{
			super(parent);
			this.is_next = is_next;
		}


		public void runAction(ActionEvent e)
		{
			// Moves the selection to the previous or next drill path's chain without changing the
			// chosen drill path. At the first or last path, nothing happens.
			TreePath sel_path = getSelectionModel().getLeadSelectionPath();
			if(sel_path == null)
				return;
			Object[] nodes = sel_path.getPath();
			if(nodes.length < 2)
				return;

			DefaultMutableTreeNode root = (DefaultMutableTreeNode)nodes[0];
			DefaultMutableTreeNode drill_root = (DefaultMutableTreeNode)nodes[1];

			DefaultMutableTreeNode next_node = (DefaultMutableTreeNode)((is_next) ? root.getChildAfter(drill_root) : root.getChildBefore(drill_root));
			if(next_node != null)
				selectDrillPathNodes(next_node);
		}


		private boolean is_next;
	}


	private static class CheckIcon
		implements Icon
	{
		public void setSelected(boolean sel)
		{
			selected = sel;
		}

		public int getIconHeight()
		{
			return(11);
		}

		public int getIconWidth()
		{
			return(11);
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Color sv_color = g.getColor();
			// Drawing is offset to the icon's corner, so the 11-pixel box spans 0 to 10 and the
			// check is drawn in the foreground color. The graphics color and offset are restored
			// afterwards.
			g.translate(x, y);

			int w = getIconWidth() - 1;
			int h = getIconHeight() - 1;

			g.setColor(c.getBackground());
			g.fillRect(0, 0, w, h);

			g.setColor(UIManager.getColor("Tree.hash"));
			g.drawRect(0, 0, w, h);

			if(selected)
			{
				g.setColor(c.getForeground());
				g.drawLine(2, 4, 2, 8);
				g.drawLine(3, 4, 3, 8);
				g.drawLine(4, 6, 4, 7);
				g.drawLine(5, 5, 5, 6);
				g.drawLine(6, 4, 6, 5);
				g.drawLine(7, 3, 7, 4);
				g.drawLine(8, 2, 8, 3);
			}

			g.setColor(sv_color);
			g.translate(-x, -y);
		}


		private boolean selected = false;
	}


	/**
	 * Holds the 0-based index of the top-level node that shows the check mark.
	 */
	private int sel_drill = 0;
	private ContentPane parent;
}
