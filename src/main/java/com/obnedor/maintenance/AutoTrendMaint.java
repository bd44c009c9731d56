/*
 * Shows and edits the auto-trend limits of one product or buy line, branch by branch, in a branch
 * table. The file type picks the three field keys the table binds: branch, maximum decrease and
 * maximum increase. frameOpened loads the file into the table and starts a change session. Save
 * commits the session and starts a new one. Closing asks whether to save, discard or stay when
 * there are unsaved changes.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.BranchatedFile;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.files.ProductBranch;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

public class AutoTrendMaint extends ContentPane {

	/**
	 * B selects buy line keys and titles and P selects product keys; any other value leaves all
	 * three keys null.
	 */
	private char file_type;
	private BranchatedFile file;
	private BranchatedTable table;
	private FieldKey[] keys;
	
	public AutoTrendMaint(char file_type, BranchatedFile file, boolean view_only) {
		this.file_type = file_type;
		this.file = file;
		this.view_only = view_only;
	}
	
	@Override
	public void initContent() {
		keys = new FieldKey[3];
		if( file_type == 'B' ) {
			keys[0] = BuyLineBranch.BRANCH_INDEX;
			keys[1] = BuyLineBranch.AUTO_TREND_MIN;
			keys[2] = BuyLineBranch.AUTO_TREND_MAX;
		} else if( file_type == 'P' ) {
			// Product keys follow the column order: MAX_TREND_DEC fills the decrease column and
			// MAX_TREND_INC the increase column.
			keys[0] = ProductBranch.BRANCHES;
			keys[1] = ProductBranch.MAX_TREND_DEC;
			keys[2] = ProductBranch.MAX_TREND_INC;
		}
		
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch/Terr", false, 15);
		cols[1] = TableColumnFactory.createNumberColumn("Max Decrease %", 0, 0, true, true, false, false, 20);
		cols[2] = TableColumnFactory.createNumberColumn("Max Increase %", 0, 0, true, true, false, false, 20);
		
		table = new BranchatedTable(cols, keys);
		
		EclipseStatusBar bar = new EclipseStatusBar();
		String id = "Product : ";
		if( file_type == 'B' ) {
			id = "Buy Line : ";
		}
		bar.add(id, new JLabel(file.getID()), .3);
		bar.add("", table.getHierarchyLabel(), .4);
		bar.add("", table.getLineInfoComponent(), .3);
		
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
	}
	
	public String getTitle() {
		String title = "Product Auto Trend Maintenance";
		if( file_type == 'B' ) {
			title = "Buy Line Auto Trend Maintenance";
		}
		return title;
	}

	public void frameOpened(EclipseFrameEvent e) {
		// Loads the table before startChanges, so only edits made after loading count as changes.
		table.setData(file);
		file.startChanges();
	}
	
	/**
	 * Does nothing in view-only mode or when nothing changed. After a commit, startChanges opens a
	 * new session so later edits are still tracked.
	 */
	private void save() {
		if( !view_only && file.isChanged() ) {
			file.commitChanges();
			file.startChanges();
		}
	}
	
	/**
	 * Cancel keeps the window open. In view-only mode, or with no changes, pending changes are
	 * dropped and the close is allowed.
	 */
	public boolean windowCloseAllowed() {
		if( !view_only && file.isChanged() ) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if( op == EclipseOptionPane.YES_OPTION ) {
				file.commitChanges();
				return true;
			} else if( op == EclipseOptionPane.NO_OPTION ) {
				file.ignoreChanges();
				return true;
			} else {
				return false;
			}
		} else {
			file.ignoreChanges();
			return true;
		}
	}
	
	public boolean hasExternalMenus() { return true; }
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		table.addStandardMenuItems(menus[0]);
		menus[0].addSeparator();
		menus[0].addItem("Save", 'S', 0, true, false);
		menus[0].addItem("Exit", 'x', 0, this);
		
		return menus;
	}
	
	public void actionPerformed(ActionEvent e) {
		if( e.getActionCommand().equals("Exit") ) {
			closeWindow();
		} else if( e.getActionCommand().equals("Save") ) {
			save();
		}
	}
}
