package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.help.HelpContentPane;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The ACL modification screen that allows
 * an admin to grant ACL privileges.
 */
public class AccessControlListMaint
extends ContentPane
implements ActionListener, TableInputChangeListener, EditabilityVerifier {

/**
 * Table where access list will be edited
 */
protected EclipseTable table;

/**
 * Main return value
 */
protected String return_value;

/**
 * User dynamic array
 */
protected EDynArray users;

/**
 * Associated level dynamic array
 */
protected EDynArray levels;

/**
 * Table data as first displayed, compared on close to detect unsaved changes.
 */
private EDynArray org_data;

/**
 * Fixed return values for operations
 */
public static final String UPDATE_OPTION = "Update";
public static final String CANCEL_OPTION = "Cancel";
public static final String CLOSE_OPTION = "Close";

/**
 * Screen containing the maintenance of users with ACL access
 * @param users dynamic array of users to post to table
 * @param levels dynamic array of access levels to post to table
 * @param view_only true if for viewing correct access list info
 */
public AccessControlListMaint(EDynArray users, EDynArray levels, boolean view_only) {
	this.users = users;
	this.levels = levels;
	setViewOnly(view_only);
}

public String getTitle() {
	String title = "Access Control List";
	if (isViewOnly()) {
		title += " - View Only";
	}
	return title;
}

public String getReturnValue() {
	return return_value;
}

public void actionPerformed(ActionEvent evt) {
	String command = evt.getActionCommand();
	// In view-only mode OK behaves like Cancel, so nothing is filed and the caller sees
	// CANCEL_OPTION.
	if (command.equals("Cancel") || (command.equals("OK") && isViewOnly())) {
		saveDone = true;
		return_value = CANCEL_OPTION;
		closeWindow();
	}
	else if (command.equals("OK")) {
		// Set before closing so windowCloseAllowed does not ask to save changes that were just
		// filed.
		saveDone = true;
		fileIt();
		closeWindow();
	}
	else if (command.equals("Help") ) {
		loadHelp();
	}
}

public boolean windowCloseAllowed() {
	// compare new data to what was there originally
	EDynArray new_data = table.getData();
	// Rows are compared as whole strings against the snapshot taken in display(); any difference
	// in user, name or level counts as a change.
	if (!isViewOnly() && !saveDone && !new_data.toString().equals(org_data.toString()) ) {
	    return closeAccessList();
	}
    
	return true;
}

/*
 * Change has been made. Save now? Yes, No, Cancel
 * Returns false on Cancel, so the window stays open with the edits.
 */
protected boolean closeAccessList () {
	int result = EclipseOptionPane.showYesNoCancelDialog("closeAccessList", this,
		"Save changes before exiting?");
	// Only a result of 6 files the data; No and a closed prompt discard the edits and close.
	if (result == EclipseOptionPane.YES_OPTION) {
		fileIt();
	}	
	return result != EclipseOptionPane.CANCEL_OPTION;
}

/*
 * Load up proper help file
 */
protected void loadHelp() {
	HelpContentPane hcp = HelpContentPane.createHelpPane("Access_Control_List.hs",null); 
    EclipseWindowController.createWindow(this, hcp);
}

/**
 * Files the access control data.
 */
protected void fileIt() {
	// Local arrays shadow the fields so the edited list can be compared with the original before
	// anything is replaced.
	EDynArray users = new EDynArray();
	EDynArray levels = new EDynArray();

	EDynArray data = table.getData();
	int ct = table.getRowCount();
	int pos = 0;
	
	// Table rows are 1-based. Rows with a blank user are skipped and the remaining rows are
	// packed, so rows 1, 3 and 4 filled become positions 1, 2 and 3.
	for (int i=1; i<=ct; i++) {
		String user = data.toString(i,1,1);
		String level = data.toString(i,3,1);

		if (user.equals("")) {
			continue;
		}
		pos++;
		users.set(1, pos, user);
		levels.set(1, pos, level);
	}

	// The caller's arrays are overwritten in place and UPDATE_OPTION is returned only when the
	// list really changed; otherwise return_value stays as initComponents set it.
	if (!users.equals(this.users) || !levels.equals(this.levels) ) {
		this.users.setValue( users );
		this.levels.setValue( levels );
		return_value = UPDATE_OPTION;
	}
}

public void inputValueChanged(TableInputChangeEvent evt) {
	int row = evt.getRow();
	int col = evt.getColumn();

	if (col==0) {	// user number column
		// yes, reset user name and levels
		String user = table.getIDValueAt(row,0);
		String name = table.getDisplayValueAt(row,0);
		String level = table.getIDValueAt(row,2);
		String desc = table.getDisplayValueAt(row,2);
		// A newly entered user with no level yet defaults to id "1" and the matching LEVELS text.
		if (level.equals("")) {
			level = "1";
			desc = LEVELS[1];
		}

		// Writing with false appears to suppress a fresh change event, which would otherwise
		// re-enter this handler.
		table.setValueAtAbsolute(user, row, 0, false);
		table.setValueAtAbsolute(name, row, 1, false);
		
		table.setIDValueAt(level, row, 2, false);
		table.setDisplayValueAt(desc, row, 2, false);
	}
}

public boolean verifyEditability(int row, int col) {
	// user, name, level
	if (col==0) {
		return true;
	}
	else {
		String user = table.getIDValueAt(row,0);
		// Name and level cells stay locked until the row has a user id.
		return ! user.equals("");
	}
}

public void initContent() {
	initComponents();
	display();
}

protected void initComponents() {
	// Default result, so closing the window by any other path reports a cancel.
	return_value = CANCEL_OPTION;

	Validation user = new Validation("S:VERF.USER.ID", "TINITIALS;X;3;3");
	// Value mark (char 253) separates entries; the ids 0 to 3 line up one-to-one with these labels
	// and with LEVELS.
	String lvls = "No Access"+(char)253+"View Only"+(char)253+"Review"+(char)253+"Full Access";
	String ids = "0"+(char)253+"1"+(char)253+"2"+(char)253+"3";
	DataValidation level = new DataValidation( new EDynArray(ids), new EDynArray(lvls));
	
	EclipseTableColumn[] columns = {TableColumnFactory.createInputTableColumn("User", user, -1, false, false, true, 8),
								 	TableColumnFactory.createReadOnlyColumn("Name", false, 15),
									TableColumnFactory.createInputTableColumn("Level", level, -1, false, false, true, 10)};
	table = new EclipseTable(columns,true,true,false);
	table.setHelpID("accessControlListMaintTable");
	table.setVisibleRowCount(5);
	table.addTableInputChangeListener(this);
	table.setEditabilityVerifier(this);

	addViewOnlyComponent(table);

	// main contol buttons
	JButton ok_button = new EButton("", "OK");
	ok_button.setMnemonic('O');
	ok_button.setActionCommand("OK");
	ok_button.addActionListener(this);
	JButton cancel_button = new EButton("", "Cancel");
	cancel_button.setMnemonic('C');
	cancel_button.setActionCommand("Cancel");
	cancel_button.addActionListener(this);
	JButton help_button = new EButton("", "Help");
	help_button.setMnemonic('H');
	// No action command is set, so the event carries the button text, which actionPerformed
	// matches as "Help".
	help_button.addActionListener(this);

	JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	panel.add(ok_button);
	if (!isViewOnly() ) {
		panel.add(cancel_button);
	}
	panel.add(help_button);

	setLayout(new BorderLayout());
	add(table.getScrollContainer());
	add(panel,BorderLayout.SOUTH);
}

/**
 * Pulls all the needed data together and populates the table with it.
 */
protected void display() {
	// get all descriptions
	EDynArray names = Tools.convertIDS(users, "TINITIALS;X;3;3");
	EDynArray data = new EDynArray();
	int ct = users.dcount(1);
	// Filled from the last row down, so the first set() sizes the array at its full row count.
	for (int i=ct; i>=1; i--) {
		data.set(i, 1, users.get(1, i) );
		data.set(i, 2, names.get(2, i) );
		data.set(i, 3, 1, levels.get(1, i) );
		// Level ids must stay within 0 to 3 or this LEVELS lookup is out of range.
		data.set(i, 3, 2, LEVELS[Tools.uniInt(levels.get(1, i))] );
	}
	 table.setData(data);
	 // Read back from the table rather than reusing data, so windowCloseAllowed compares like with
	 // like.
	 org_data = table.getData();
}

/**
 * Index matches the level id, for example id 2 is "Review".
 */
protected static final String[] LEVELS = {"No Access","View Only","Review","Full Access"};
private boolean saveDone = false;
}
