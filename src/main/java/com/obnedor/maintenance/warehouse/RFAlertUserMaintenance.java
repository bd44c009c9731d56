package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Edits the RF alert users of one branch, holding two CONTROL.BR record locks while the branch is
 * editable.
 */
public class RFAlertUserMaintenance extends ContentPane implements EditabilityVerifier, TableRowListener {

	public String getTitle() {
		return "RF Alert User Maintenance";
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'O', this, this);
		mItem = new EMenuItem("Save", KeyEvent.VK_S);
		mItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		mItem.addActionListener(this);
		mItem.setEnabled(false);
		menus[0].add(mItem);
		menus[0].addExitItem(this);
		return menus;
	}

	public void initContent() {
		setLayout(new BorderLayout());
		// BRANCH input setup
		JPanel north = new JPanel(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.gridx = 0;
		grid.weightx = 0.0;
		north.add(new ELabel("Branch lbl", " Branch :"), grid);
		grid.gridx = 1;
		grid.weightx = 0.5;
		branchInp = new BranchInputField("branchInp", 15, 1, false, true);
		branchInp.addInputChangeListener(this);
		addViewOnlyComponent(branchInp);
		north.add(branchInp, grid);
		// add north panel to content pane
		add(north, BorderLayout.NORTH);

		// create validation for the alert type field.
		DataValidation validate = new DataValidation(",Pick Up Now,Immediate Replens");
		// table setup passing column information
		col = new EclipseTableColumn[3];
		col[0] = TableColumnFactory.createInputTableColumn("User", new Validation("S:VERF.USER.ID", "MCU"), 15, false,
				false);
		col[1] = TableColumnFactory.createInputTableColumn("Name", null, 25, true, false);
		col[1].setEditable(false);
		col[2] = TableColumnFactory.createInputTableColumn("Alert User For", validate, 56, true, false, 22,
				"Alert User For", "");
		table = new EclipseTable(col);
		table.setHelpID("rfAlertUserTable"); // set help url key
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.addTableRowListener(this);
		table.setEditable(false);
		addViewOnlyComponent(table);

		// add table's scroll panel to the center of this panel content pane
		add(table.getScrollContainer(), BorderLayout.CENTER);
	}

	/**
	 * Column 2 of the reply becomes nolocDB, which save sends back to the filing routine
	 * unchanged.
	 */
	public void getBrData(String id) {
		tableContent = new EDynArray();

		try {
			// call subroutine JAVA.RF.USER.GET.BR.DATA passing ID & returning table
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.RF.USER.GET.BR.DATA", 3);
			subr.setArg(0, id);
			subr.call();
			// populate tableContent with information returned from JAVA.RF.USER.GET.BR.DATA
			tableContent.setValue(subr.getArg(1));
			nolocDB = subr.getArg(2).equals("1");
			// pass tableContent information to table
			table.setData(tableContent);
		} catch (Exception ex) {
			String msg = "Could not call JAVA.RF.USER.GET.BR.DATA subroutine";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}

	public void save(String id) {
		EDynArray tab = new EDynArray();
		EDynArray alert = new EDynArray();
		tab = table.getData(); // put table data into tab

		// ct counts attribute marks, and the loop stops before ct, so the last table row is not
		// sent.
		int ct = Tools.dcount(tab, '\u00fe');
		int i;

		for (i = 1; i < ct; i++) {
			// set outer dynamic array heirarchy to match subroutine syntax
			// alert[i,1] = tab[i,1,1]
			// alert[i,2] = tab[i,3,1], or tab[i,3,2] when present
			alert.set(i, 1, tab.get(i, 1, 1));
			// The alert choice is raised one level to fit the subroutine's layout; a second value,
			// when present, replaces the first.
			alert.set(i, 2, Tools.raise(tab.get(i, 3, 1)));
			if (!tab.get(i, 3, 2).toString().equals("")) {
				alert.set(i, 2, Tools.raise(tab.get(i, 3, 2)));
			}
		}
		try {
			EclipseSubroutine subr = new EclipseSubroutine("RF.USER.FILEIT", 3);
			subr.setArg(0, alert); // pass alert as first arg to RF.USER.FILEIT
			subr.setArg(1, nolocDB);
			subr.setArg(2, id); // pass the branch id as third arg to subroutine
			subr.call();
		} catch (Exception ex) {
			String msg = "Could not call RF.USER.FILEIT subroutine";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// if Save button then save record and set changed to false
		if (cmd.equals("Save")) {
			// Save runs even without changes and clears the flag whether or not the call
			// succeeded.
			String id = curBranch;
			save(id);
			changed = false;
		}
		// if Exit button and unsaved changes display save dialog
		if (cmd.equals("Exit")) {
			String id = curBranch;

			// The window closes whatever is chosen at the prompt, including cancel.
			if (changed) {
				int op = (EclipseOptionPane.showSaveDialog("eopSavemsg", this));
				if (op == 6) {
					save(id);
					changed = false;
				} else {
					if (op == 1) {
						changed = false;
					}
				}
			}
			closeWindow();
		}
	}

	public void inputValueChanged(InputChangeEvent ev) {
		// verify that this event is from branchInp field
		Object src = ev.getSource();
		if (src.equals(branchInp)) {
			// The old branch is needed to save its edits and release its locks before the new
			// branch loads.
			String oldbranch = curBranch;

			if (changed == true) {
				int op = (EclipseOptionPane.showSaveDialog("eopSavemsg", this));
				if (op == 6) {
					save(oldbranch);
					changed = false;
				} else {
					if (op == 1) {
						changed = false;
					} else {
						// 0 returns before locks change or the table clears, so the old branch's
						// rows stay on screen.
						if (op == 0)
							return;
					}
				}
			}
			// release the locks held on the previous branch
			if (canEditRec && !oldbranch.isEmpty()) {
				Tools.releaseRecordLock("CONTROL.BR", "RF.USER.ALERT~" + oldbranch);
				Tools.releaseRecordLock("CONTROL.BR", "RF.PICK.ALERT~" + oldbranch);
			}
			// empty the table
			table.clearTable();
			// capture branch input displayed (using branchInp ID field)
			String id = branchInp.getDisplayString();
			curBranch = id;
			// attempt to check record lock for files CONTROL.BR,RF.USER.ALERT & CONTROL.BR,RF.PICK.ALERT
			lockByUser = RecordLock.checkRecordLock("CONTROL.BR", "RF.USER.ALERT~" + id, false);
			lockByUser1 = RecordLock.checkRecordLock("CONTROL.BR", "RF.PICK.ALERT~" + id, false);
			// if successful no lock exists then we should lock the record for use
			boolean doLock = lockByUser.equals("");
			boolean doLock1 = lockByUser1.equals("");
			// Editing needs both records free; if either is held elsewhere the screen goes view
			// only and names that holder.
			canEditRec = doLock && doLock1;

			if (canEditRec) {
				try {
					RecordLock.createRecordLock("CONTROL.BR", "RF.USER.ALERT~" + id, "");
					RecordLock.createRecordLock("CONTROL.BR", "RF.PICK.ALERT~" + id, "");
				} catch (Exception ex) {
					String msg = "Could not lock records.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
					LOGGER.error(msg, ex, addlInfo);
				}
				setViewOnly(false);
				mItem.setEnabled(true);
			} else {
				table.setEditable(false);
				setViewOnly(true);
				mItem.setEnabled(false);
				String locker = lockByUser.equals("") ? lockByUser1 : lockByUser;
				EclipseOptionPane.showErrorMessage("lockError", this, locker + " has this record locked.");
			}
			// call getBrData to populate table with branch specific information
			getBrData(id);
		}

	}

	public void inputValueChanged(TableInputChangeEvent ev) {
		int col = ev.getColumn(); // store column from event
		int row = ev.getRow(); // store row from event

		EDynArray name = new EDynArray();
		// read INITIALS file passing id to receive the user name back
		name = Tools.readRecord("INITIALS", ev.getNewID(), 3);

		// The name lookup is done before this check, on the new ID of any column, but it is used
		// only when the user column changes.
		if (!ev.getOldID().equals(ev.getNewID())) {
			if (col == 0) {
				boolean noUser = table.getIDValueAt(row, 0).equals("");
				if (!noUser) {
					checkExValue(row, ev.getNewID());
					table.setIDValueAt(name, row, 1, false);
				}
			}
			changed = true;
		}

	}

	public void checkExValue(int row, String newVal) {
		// capture the number of lines in the table
		int ct = Tools.dcount(table.getData(), '\u00fe');
		// loop through the number of lines
		int i;
		// Checks every row except the edited one and its last row; a duplicate removes the row
		// just edited.
		for (i = 0; i != (ct - 1); i++) {
			if (i != row) {
				String Exvalue = table.getIDValueAt(i, 0);
				if (Exvalue.equals(newVal)) {
					EclipseOptionPane.showErrorMessage("alreadyExists", this,
							" '" + newVal + "' already exists at line " + (i + 1));
					table.deleteRow(row);
				}
			}
		}
	}

	public void tableRowChanged(TableRowEvent evt) {
		if (evt.getType() == TableRowEvent.ROW_DELETED)
			changed = true;
	}

	public boolean windowCloseAllowed() {
		String id = curBranch;
		boolean result = false;

		if (changed) {
			int op = (EclipseOptionPane.showSaveDialog("eopmsg", this));
			if (op == 6) {
				save(id);
				changed = false;
				result = true;
			} else {
				if (op == 1) {
					changed = false;
					result = true;
				}
			}
		} else {
			result = true;
		}
		// if no other user holds the locks on this branch then release them
		if (result && lockByUser.equals("") && lockByUser1.equals("")) {
			Tools.releaseRecordLock("CONTROL.BR", "RF.USER.ALERT~" + id);
			Tools.releaseRecordLock("CONTROL.BR", "RF.PICK.ALERT~" + id);
		}
		return result;
	}

	public boolean verifyEditability(int row, int col) {
		// The alert column can be edited only after a user is entered on that row.
		if (col == 2) {
			if (table.getValueAt(row, 0).equals("")) {
				return false;
			}
		}
		return true;

	}

	// Define global fields
	private EDynArray tableContent = new EDynArray();
	private EclipseTable table;
	private EclipseTableColumn[] col;
	private BranchInputField branchInp;
	private String lockByUser = "";
	private String lockByUser1 = "";
	private boolean changed = false;
	private boolean canEditRec;
	private String curBranch = "";
	private EMenuItem mItem;
	private boolean nolocDB;
	private static final String CLASS_NAME = RFAlertUserMaintenance.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
