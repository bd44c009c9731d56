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

/**
* Advanced Trend Cap screen that allows
* us to modify the Advanced Max Decrease/Max Increase
* fields on buy line or product branch data.
*/
public class AdvancedTrendMaint extends ContentPane {

// private variables
private char file_type;
private BranchatedFile file;
private BranchatedTable table;
private FieldKey[] keys;

/**
 * Constructor screen for input data
 * @param file_type type of file
 * @param file file to edit
 * @param view_only true if the screen is view only
 */
public AdvancedTrendMaint(char file_type, BranchatedFile file, boolean view_only) {
	this.file_type = file_type;
	this.file = file;
	this.view_only = view_only;
}

public void initContent() {
	// if file_type is "B" then set the default column names to those
	// associated with the buyline branch form
	this.keys = new FieldKey[3];
	if (file_type == 'B') {
		this.keys[0] = BuyLineBranch.BRANCH_INDEX;
		this.keys[1] = BuyLineBranch.ADV_MAX_TREND_DEC;
		this.keys[2] = BuyLineBranch.ADV_MAX_TREND_INC;

	}
	else if (file_type == 'P') {
		this.keys[0] = ProductBranch.BRANCHES;
		this.keys[1] = ProductBranch.ADV_MAX_TREND_DEC;
		this.keys[2] = ProductBranch.ADV_MAX_TREND_INC;
	}

	// set the common columns
	EclipseTableColumn[] cols = new EclipseTableColumn[3];
	cols[0] = TableColumnFactory.createReadOnlyColumn("Branch/Terr", false, 15);
	cols[1] = TableColumnFactory.createNumberColumn("Max Decrease %", 0, 0, true, true, false, false, 20);
	cols[2] = TableColumnFactory.createNumberColumn("Max Increase %", 0, 0, true, true, false, false, 20);
	
    table = new BranchatedTable(cols, keys);

    // status bar of keys and line info
	EclipseStatusBar bar = new EclipseStatusBar();
	String id = "Product : ";
// Labels treat anything other than 'B' as a product.
if (file_type == 'B') id = "Buy Line : ";
    bar.add(id, new JLabel(file.getID()), 1, 0.30);
	bar.add("", table.getHierarchyLabel(), 1, 0.40);
	bar.add("", table.getLineInfoComponent(), 1, 0.30);
	
	// layout components
	setLayout( new BorderLayout() );
	add( table.getScrollContainer(), BorderLayout.CENTER );
    add( bar,BorderLayout.SOUTH );
}


public String getTitle() {
	String title = "Product Advanced Trend Cap Maintenance";
	if (file_type == 'B') title = "Buy Line Advanced Trend Cap Maintenance";
	return title;
}


public void frameOpened( EclipseFrameEvent e ) {
    table.setData(file);
    // Changes are tracked only from here on, after the table is loaded, so loading does not count
    // as an edit.
    file.startChanges();
}

private void save() {
    if( file.isChanged() ){
        file.commitChanges();
        // Tracking restarts after each commit so later edits can still be saved or dropped.
        file.startChanges();
    }
}


public boolean windowCloseAllowed(){
    if (file.isChanged()){
        int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
        // 6 saves and closes, 1 discards and closes, any other answer keeps the window open.
        if (op == EclipseOptionPane.YES_OPTION) {
			file.commitChanges();		
		}
        else if(op == EclipseOptionPane.NO_OPTION) {
            file.ignoreChanges();
            return true;
        }
        else {
			return false;
		}
    }
    else {
		file.ignoreChanges();
    }
	return true;
}

// Build external menu
public boolean hasExternalMenus() {
	return true;
}

public Component[] getExternalMenus() {
	EMenu[] menus = new EMenu[1];

	menus[0] = new EMenu("File", 'F', this, this);

	// add table support items to external menu
	table.addStandardMenuItems(menus[0]);

	menus[0].addSeparator();
	menus[0].addItem("Save", 'S', 0, true, false);
	menus[0].addItem("Exit", 'x', 0, this);
	return menus;
}

public void actionPerformed(ActionEvent e) {

	if (e.getActionCommand().equals("Exit")) {
		closeWindow();
	}
	else if (e.getActionCommand().equals("Save")) {
		save();
	}
}

}
