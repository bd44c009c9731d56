/*
 * Builds one tree node per generation of a WipData record, then selects a generation. displayData
 * rebuilds the root's children from the step, process, vendor and status items named by the shared
 * FieldMap and reloads the tree. selectGen then finds the matching row or falls back to the first
 * item.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.orderentry.wip.dao.WipData;
import com.obnedor.orderentry.wip.dao.WipItem;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class DetailTreeView extends TreeView {

	public DetailTreeView(ContentPane parent, FieldMap fields, WIPManager manager, boolean isAdminScreen) {
		super(parent, fields, manager, isAdminScreen);
	}

	public void displayData(WipData data, int initialGen, int line) {
		displayData(data, initialGen, line, false);
	}
	
	/**
	 * Generations run from 1 to getGenCount. With three generations, gen 2 at status X and showX
	 * false, only gens 1 and 3 get nodes, so selectGen(2) picks the first item.
	 */
	public void displayData(WipData data, int initialGen, int line, boolean showX) {
		// A null record returns before the children are cleared, so the tree keeps what it showed
		// before.
		if (data == null) return;
		root.removeAllChildren();
		if (data == null){
			return;
		}	
		for (int i = 0; i<data.getGenCount(); i++){
			int gen = i+1;
			WipItem step = data.getField(fieldMap.HEADER_STEP_FIELD, gen);
			WipItem process = data.getField(fieldMap.PROCESS_FIELD, gen);
			WipItem ven = data.getField(fieldMap.VENDOR_FIELD, gen);
			WipItem status = data.getField(fieldMap.STATUS_FIELD, gen);
			if (showX || !status.getId().equals("X")){
				VendorNode vn = new VendorNode(gen, step.getId(), process.getId(),ven.getId(), ven.getDisplay(),data.isGenViewOnly(gen,contentPane));
				DefaultMutableTreeNode sn = new DefaultMutableTreeNode(vn);
				root.add(sn);
			}
		}
		tree.reloadTree();
		selectGen(initialGen);
	}

	public void selectGen(int gen) {
		// Every row of the tree is scanned. If the generation is not found there, the first
		// item is selected instead.
		for (int i = 0; i<tree.getRowCount(); i++){
		    TreePath path  = tree.getPathForRow(i);
			if (path != null){	    
			    DefaultMutableTreeNode n = (DefaultMutableTreeNode)path.getLastPathComponent();
				// The instanceof check passes over rows whose user object is not a VendorNode,
				// such as the root.
				if (n.getUserObject() instanceof VendorNode && ((VendorNode)n.getUserObject()).getGen() == gen){
					tree.requestFocus();
					tree.setSelectionRow(i);
					return;
				}
			}
		}
		selectFirstItem();
	}
}
