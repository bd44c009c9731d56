/*
 * Shows each branch's buy line vendors in a table and lets the user open a vendor editor for one
 * selected branch. initContent builds the table from the branch index and vendors fields of
 * buy_line_br, so it must run before getExternalMenus, frameOpened or editVendors, which all use
 * the table it creates. frameOpened fills the table, the File menu sends the "Edit Vendors" and
 * "Exit" commands to actionPerformed, and editVendors reloads the same buy_line_br into the table
 * once the editor dialog call returns.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BuylineVendorMaint extends ContentPane implements ActionListener {
	protected BranchatedTable table;
	protected BuyLineBranch buy_line_br;
	
	public BuylineVendorMaint(BuyLineBranch bline_br) {
		buy_line_br = bline_br;
	}

	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
    		closeWindow();
		else if (cmd.equals("Edit Vendors"))
			editVendors();
	}

/**************************************************
 * Opens up all vendors for a particular branch in a window to edit.
 */
	protected void editVendors() {
		// A negative row means nothing is selected, and returning here keeps getBranch from being
		// called with it.
		int row = table.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("editVendors1", this,
				"A valid branch must be selected.");
			return;
		}
		String branch = table.getBranch(row);
		// The CONTROL row is matched case-insensitively, so "Control" or "control" is refused the
		// same way.
		if (branch.equalsIgnoreCase("CONTROL")) {
			EclipseOptionPane.showErrorMessage("editVendors2", this,
				"This option is not available for 'Control'.");
			return;
		}
		BuyLineEditVendors bev = new BuyLineEditVendors(buy_line_br,
			branch);
		EclipseWindowController.showDialog(this, bev, true);
		// Reloads the table after the dialog call so that vendor changes made for the branch
		// appear in the Vendors column.
		table.setData(buy_line_br);
	}
	
	public boolean hasExternalMenus() {
		return true;
	}

/**************************************************
 * Implementation of ContentPane abstract class.
 */
	public Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[1];
    	menu[0] = new EMenu("File", 'F', this, this);
    	// The item label must stay equal to the "Edit Vendors" string tested in actionPerformed,
    	// or choosing it does nothing.
    	menu[0].addItem("Edit Vendors", 'V', 0, this, true, false);
    	menu[0].addSeparator();
   		table.addStandardMenuItems(menu[0]);
   		menu[0].addSeparator();
   		menu[0].addExitItem();
   		
		return menu;
	}

/**************************************************
 * Implementation of ContentPane abstract class.
 */
	public void frameOpened(EclipseFrameEvent ev) {
		table.setData(buy_line_br);
	}
	
/**************************************************
 * Implementation of ContentPane abstract class.
 */
	public void initContent() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createBranchColumn(
			"Branch/Terr", false, 20);
		cols[1] = TableColumnFactory.createReadOnlyColumn(
			"Vendors", true, 35);
		FieldKey[] keys = new FieldKey[2];
		keys[0] = BuyLineBranch.BRANCH_INDEX;
		keys[1] = BuyLineBranch.VENDORS;
		table = new BranchatedTable(cols, keys);
		
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);

		// View-only mode only changes the title and locks table editing; the Edit Vendors menu
		// item is still added.
		boolean view_only = buy_line_br.isViewOnly();
		String title = "Buy Line Vendors";
		if(view_only) {
			title += " - View Only";
			table.setEditable(false);
		}
   		setTitle(title);
	}
}
