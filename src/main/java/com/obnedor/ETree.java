package com.obnedor;

import com.obnedor.dnd.EDataFlavor;
import com.obnedor.dnd.EDnDSupport;
import com.obnedor.dnd.ETransferable;
import com.obnedor.dnd.TreeDataFlavor;
import com.obnedor.dnd.TreeSelection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The program's tree. It takes part in the focus rules of the screens (EComponent): when a
 * selection needs the focus (setFocusRequiredToSetSelectionPath), a selection made while
 * another field still holds the focus is kept as a saved path and applied only once that field
 * lets the focus go (EFocusHandler, InputField.handleETreeHolder).
 */
public class ETree extends JTree implements EComponent, EDnDSupport
{
	private final EComponentDelegate comp_delegate;
	private String help_id = "";
	private boolean focusRequiredToSetSelectionPath = false;
	private TreePath savedPath;

	public ETree(TreeNode root)
	{
		super(root);
		comp_delegate = new EComponentDelegate(this);
	}

	public ETree(TreeNode root, boolean asksAllowsChildren)
	{
		super(root, asksAllowsChildren);
		comp_delegate = new EComponentDelegate(this);
	}

	public ETree(TreeModel model)
	{
		super(model);
		comp_delegate = new EComponentDelegate(this);
	}

	/**
	 * When set, a selection made while the tree does not have the focus is saved instead of
	 * made.
	 */
	public void setFocusRequiredToSetSelectionPath(boolean required)
	{
		focusRequiredToSetSelectionPath = required;
		if(!required)
		{
			savedPath = null;
		}
	}

	@Override
	public void setSelectionPath(TreePath path)
	{
		if(focusRequiredToSetSelectionPath && !hasFocus())
		{
			savedPath = path;
			return;
		}
		super.setSelectionPath(path);
	}

	/**
	 * @return whether a selection waits for the focus
	 */
	public boolean hasSavedPathPending()
	{
		return savedPath != null;
	}

	/**
	 * Makes (true) or drops (false) the selection that waits for the focus.
	 */
	public void setSelectionPathUsingSavedPath(boolean use)
	{
		TreePath path = savedPath;
		savedPath = null;
		if(use && path != null)
		{
			super.setSelectionPath(path);
			scrollPathToVisible(path);
		}
	}

	/**
	 * Selects a row; with force the row is selected even while the tree has no focus.
	 */
	public void setSelectionRow(int row, boolean force)
	{
		if(force)
		{
			TreePath path = getPathForRow(row);
			if(path != null)
			{
				super.setSelectionPath(path);
			}
		}
		else
		{
			setSelectionRow(row);
		}
	}

	/**
	 * Tells the tree its model changed throughout, keeping the expanded rows and the selection
	 * where their nodes are still there.
	 */
	public void reloadTree()
	{
		TreeModel model = getModel();
		if(!(model instanceof DefaultTreeModel))
		{
			treeDidChange();
			return;
		}
		List<TreePath> expanded = new ArrayList<TreePath>();
		Object root = model.getRoot();
		if(root != null)
		{
			Enumeration<TreePath> e = getExpandedDescendants(new TreePath(root));
			if(e != null)
			{
				while(e.hasMoreElements())
				{
					expanded.add(e.nextElement());
				}
			}
		}
		TreePath[] selected = getSelectionPaths();
		((DefaultTreeModel) model).reload();
		for(TreePath path : expanded)
		{
			expandPath(path);
		}
		if(selected != null)
		{
			getSelectionModel().setSelectionPaths(selected);
		}
	}

	public void setHelpID(String helpID)
	{
		help_id = (helpID == null) ? "" : helpID;
	}

	@Override
	public String getHelpID()
	{
		return help_id;
	}

	@Override
	public ContentPane getContentPane()
	{
		return comp_delegate.getParentContentPane();
	}

	/**
	 * A tree always lets the focus go.
	 */
	@Override
	public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window)
	{
		return RELEASE_TRUE;
	}

	@Override
	public void componentActivated(Object source)
	{
		repaint();
	}

	@Override
	public void componentDeactivated(Object source)
	{
		repaint();
	}

	/**
	 * A tree has no value of its own to clear.
	 */
	@Override
	public void clearValue()
	{
	}

	@Override
	public boolean isTableCellEditor()
	{
		return false;
	}

	@Override
	public EComponent getFocusParent()
	{
		return null;
	}

	@Override
	public boolean isCurrentFocusOwner()
	{
		return hasFocus();
	}

	/**
	 * Drags and copies carry the selected tree paths (TreeDataFlavor).
	 */
	@Override
	public ETransferable createTransferable()
	{
		return new TreeSelection(this);
	}

	@Override
	public EDataFlavor[] getExportFlavors()
	{
		return new EDataFlavor[] { new TreeDataFlavor() };
	}

	/**
	 * A tree takes no pasted or dropped data of its own; screens that accept drops on a tree
	 * handle them themselves.
	 */
	@Override
	public EDataFlavor[] getImportFlavors()
	{
		return new EDataFlavor[0];
	}

	@Override
	public int getExportActions()
	{
		return TransferHandler.COPY_OR_MOVE;
	}

	private static final long serialVersionUID = 1L;
}
