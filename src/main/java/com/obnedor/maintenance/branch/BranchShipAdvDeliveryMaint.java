/*
 * Shows a branch's ship vias as an editable table of advance delivery settings and writes each
 * cell edit straight back into the branch record's per-ship-via fields. frameOpened starts a
 * change session on the branch and fills the table through displayData, which relies on the table
 * and branch label built in initContent. inputValueChanged maps the edited column to a field
 * number and finds the ship via's position in the branch's ship via list. windowCloseAllowed ends
 * the session: if anything changed it asks whether to save, then commits or discards, and Cancel
 * keeps the window open.
 */
package com.obnedor.maintenance.branch;

import com.obnedor.ContentPane;
import com.obnedor.DialogConstants;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Territory;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class BranchShipAdvDeliveryMaint extends ContentPane implements ActionListener, DialogConstants, TableInputChangeListener {

    private static final long serialVersionUID = 1L;

	public BranchShipAdvDeliveryMaint(Territory brch, boolean viewOnly) {
		super("Advance Delivery Maintenance Settings");
		branch = brch;
		branch.getID();
		this.viewOnly = viewOnly;
		setViewOnly(viewOnly);
	}

	@SuppressWarnings("unchecked")
	public void initContent() {
		createMenus();

		setLayout(new BorderLayout());
		add(createShipViaTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	protected void createMenus() {
		menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addExitItem(this);
	}

	@SuppressWarnings("unchecked")
	protected Container createShipViaTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[7];
		// Delivery time choices come from a control record whose entries are separated by char
		// 253; they are turned into the comma list for column 2.
		EDynArray delivDaysOpts = Tools.readControlRecord("ADV.DELIVERY.TIME");

		cols[0] = TableColumnFactory.createInputTableColumn("Ship Via",
				new Validation("S:VERF.BR.SHIPVIA", "MCU"), 15, true, false,
				false, 25);

		// Each DataValidation list begins with a comma, so its first entry is empty.
		cols[1] = TableColumnFactory.createInputTableColumn("Delivery Days",
				new DataValidation(",Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday"), 56, true, false,
				15, "Delivery Days", "");

		cols[2] = TableColumnFactory.createInputTableColumn("Delivery Time",
				new DataValidation(","+Tools.replace(delivDaysOpts.toString(), Character.valueOf((char)253), ",")), 15, true, false,
				10);

		cols[3] = TableColumnFactory.createInputTableColumn("Cut Off Time",
				new TimeValidation(), 15, true, false, 10);

		cols[4] = TableColumnFactory.createInputTableColumn("Start Time",
				new TimeValidation(), 15, true, false, 10);

		cols[5] = TableColumnFactory.createInputTableColumn("End Time",
				new TimeValidation(), 15, true, false, 10);

		// The checkbox column is table column 6, which inputValueChanged writes to field 60.
		cols[6] = TableColumnFactory.createCheckBoxColumn("Branch Lead Time Enabled", true);

		shipViaTable = new EclipseTable(cols, false);
		shipViaTable.addTableInputChangeListener(this);
		shipViaTable.setEnterToTabMap();
		addViewOnlyComponent(shipViaTable);

		shipViaTable.setRowSelectionRemembered(true);

		return shipViaTable.getScrollContainer();
	}

	private EclipseStatusBar createStatusBar() {
		branchIdLabel = new JLabel();
		newItemLabel = new JLabel();
		newItemLabel.setForeground(Color.red);

		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add("Branch : ", branchIdLabel, 10, 0.0);
		statusBar.add("", getViewOnlyLabel(), 15, 1.0);

		return statusBar;
	}

	public boolean isViewOnly() {
		return viewOnly;
	}

	/**
	 * Built lazily on first call, so its text reflects viewOnly at that moment only.
	 */
	protected JLabel getViewOnlyLabel() {
		if (sb_viewonly_label == null) {
			sb_viewonly_label = new ELabel("view_lbl", viewOnly ? "View Only"
					: "");
			sb_viewonly_label.setForeground(Color.red);
		}

		return sb_viewonly_label;
	}

	/**
	 * The change session starts before the table loads, so every setField from later edits is
	 * committed or discarded together in windowCloseAllowed. The return value stays empty unless
	 * the user saves or declines on close.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		branch.startChanges();
		displayData();
		setReturnValue("");
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		return menus;
	}

	private void displayData() {
		branchIdLabel.setText(branch.getID().toString());

		//CLEAN UP ERRONEOUS EDYNARRAY ATTRS IN THE DYNARRAY
	    BranchShipViaOverride.cleanupShipVias(branch, LOGGER);

		EDynArray tableData = new EDynArray();
		// Counts the char 253 separated entries in SHIP_VIAS and reads each position's fields.
		// Blank ship vias are skipped and ct only advances on kept rows, so rows are compacted:
		// with positions 1 to 3 and position 2 blank, table rows 1 and 2 hold positions 1 and 3.
		int totCt = Tools.dcount(branch.getField(Territory.SHIP_VIAS), (char)253);
		int ct = 1;

		for(int i = 1; i <= totCt; i++){
			EDynArray shipVia = getValueForCell(i, 18);
			if(!shipVia.equals("")) {
				tableData.set(ct,1,shipVia);
				// Delivery days are lowered one level for display; inputValueChanged raises them
				// again when column 1 is edited.
				tableData.set(ct,2,getValueForCell(i, 55).lower(1));
				// Field 61 is the override flag that inputValueChanged writes; when it is "1",
				// sub-value 3 of the delivery days and delivery time cells is set to "1".
				if(getValueForCell(i, 61).toString().equals("1")){
					tableData.set(ct,2,3,"1");
				}
				tableData.set(ct,3,getValueForCell(i, 58));
				if(getValueForCell(i, 61).toString().equals("1")){
					tableData.set(ct,3,3,"1");
				}
				// Time fields 59, 56 and 57 fill columns 4 to 6 through getTimeValueForCell.
				tableData.set(ct,4,getTimeValueForCell(i, 59));
				tableData.set(ct,5,getTimeValueForCell(i, 56));
				tableData.set(ct,6,getTimeValueForCell(i, 57));
				tableData.set(ct,7,getValueForCell(i, 60));

				ct++;
			}
		}

		shipViaTable.setData(tableData, true, "", "");
		shipViaTable.requestFocus();
	}

	private EDynArray getValueForCell(int shipViaPos, int att){
		return new EDynArray(branch.getField(FieldKey.getFieldKey(att, shipViaPos)));
	}

	/**
	 * Puts the stored time in sub-value 1 and its converted form in sub-value 2; an empty stored
	 * time leaves sub-value 2 unset.
	 */
	private EDynArray getTimeValueForCell(int shipViaPos, int att){
		String timeString = branch.getField(FieldKey.getFieldKey(att, shipViaPos));

		EDynArray timeValue = new EDynArray();
		timeValue.set(1,1,1, timeString);

		if (!timeString.isEmpty()) {
			timeValue.set(1,1,2,ToolsDateTime.convertEclipseTime(timeString,true));
		}

		return timeValue;
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		}
	}

	public void inputValueChanged(TableInputChangeEvent evt) {
		String newValue = evt.getNewID();
		String oldValue = evt.getOldID();

		// An unchanged value returns early, so no field is written and the override flag is not
		// recomputed.
		if (oldValue.equals(newValue)) {
			return;
		}

		int col = evt.getColumn();
		int row = evt.getRow();
		// Rows are compacted in displayData, so the position is found by locating the row's ship
		// via in SHIP_VIAS rather than taken from the row number.
		String shipVia = shipViaTable.getIDValueAtAbsolute(row, 0);
		EDynArray shipVias = new EDynArray(branch.getField(Territory.SHIP_VIAS));
		int pos = Tools.locate(shipVia, shipVias, 1, 1);
		int field = 0;
		boolean override = false;

		// Maps table column to field number; only columns 1 and 2 mark an override, and any other
		// column, such as the ship via in column 0, leaves field at 0 so nothing is written.
		switch (col) {
			case 1 : {
				field = 55;
				newValue = Tools.raise(newValue);
				override = true;
				break;
			}
			case 2 : {
				field = 58;
				override = true;
				break;
			}
			case 3 : {
				field = 59;
				break;
			}
			case 4 : {
				field = 56;
				break;
			}
			case 5 : {
				field = 57;
				break;
			}
			case 6 : {
				field = 60;
				break;
			}
		}

		if(field != 0){
			branch.setField(FieldKey.getFieldKey(field, pos),newValue);

			// The override flag is cleared when both the delivery days and delivery time cells are
			// empty. For example, clearing delivery time while delivery days is empty writes "" to
			// field 61 and unmarks both cells.
			if(override) {
				if(shipViaTable.getIDValueAtAbsolute(row, 1).isEmpty() && shipViaTable.getIDValueAtAbsolute(row, 2).isEmpty()) {
					override = false;
				}
				branch.setField(FieldKey.getFieldKey(61, pos),override ? "1" : "");
				shipViaTable.setOverridenValueAt(override, row, 1, false);
				shipViaTable.setOverridenValueAt(override, row, 2, false);
			}
		}
	}

	/**
	 * Cancel returns false, keeping the window and the change session open; Yes commits and
	 * returns "OK"; any other answer discards and returns "Close".
	 */
	public boolean windowCloseAllowed() {
		if (branch.isChanged()) {
			int ans = EclipseOptionPane.showSaveDialog("save", this);

			if (ans == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			} else if (ans == EclipseOptionPane.YES_OPTION) {
				branch.commitChanges();
				setReturnValue("OK");
			} else {
				branch.ignoreChanges();
				setReturnValue("Close");
			}
		} else {
			branch.ignoreChanges();
		}

		return true;
	}

	/**
	 * The branch record edited in place by every cell change until windowCloseAllowed commits or
	 * discards it.
	 */
	private Territory branch = null;
	protected EclipseTable shipViaTable;
	protected EMenu[] menus;
	protected JLabel branchIdLabel;
	protected JLabel newItemLabel;
	protected boolean viewOnly;
	private static final Logger LOGGER =  Logger.getLogger(BranchShipAdvDeliveryMaint.class);
}
