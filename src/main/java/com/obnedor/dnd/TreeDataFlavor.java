/*
 * Flavor for moving a tree's selected paths within one JVM. getTransferData wraps the ETree's
 * selection paths in a serializable TreePathData, the same class TREE_FLAVOR is built from. A
 * receiver can read all the paths or only their leaf nodes.
 */
package com.obnedor.dnd;

import com.obnedor.ETree;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeDataFlavor extends EDataFlavor
{
	public TreeDataFlavor()
	{
		this(TREE_FLAVOR);
	}

	protected TreeDataFlavor(DataFlavor flavor)
	{
		super(flavor);
	}

	public Object getTransferData(ETree src_tree)
	{
		return new TreePathData(src_tree.getSelectionPaths());
	}

	public static class TreePathData implements Serializable
	{
		protected TreePath[] sel_paths;

		public TreePathData(TreePath[] sel_paths)
		{
			super();
			this.sel_paths = sel_paths;
		}

		public TreePath[] getTreePaths()
		{
			return sel_paths;
		}

		public TreeNode[] getLeafNodes()
		{
			// Only paths that end in a leaf are kept, in selection order; the cast expects each
			// last path component to be a TreeNode.
			ArrayList<TreeNode> result = new ArrayList<>();
			for (int i = 0; i < sel_paths.length; i++) {
				TreeNode node =
					(TreeNode) sel_paths[i].getLastPathComponent();
				if (node.isLeaf()) {
					result.add(node);
				}
			}
			return result.toArray(new TreeNode[result.size()]);
		}
	}

	public static final DataFlavor TREE_FLAVOR =
		createDataFlavor(DataFlavor.javaJVMLocalObjectMimeType,
			TreePathData.class);
}
