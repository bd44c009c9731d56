/*
 * Transferable for an ETree that builds data only when asked, by handing the tree to the requested
 * flavor, which must be a TreeDataFlavor.
 */
package com.obnedor.dnd;

import com.obnedor.ETree;

public class TreeSelection extends ETransferable
{

	protected ETree src_tree;

	public TreeSelection(ETree src_tree)
	{
		super(src_tree);
	    this.src_tree = src_tree;
	}

    public Object getTransferData(EDataFlavor exporter)
	{
    	return ((TreeDataFlavor) exporter).getTransferData(src_tree);
	}
}
