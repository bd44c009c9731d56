/*
 * Maintains cut product groups, each stored as a CONTROL record keyed "CUT.PROD.GRP*" plus the
 * group ID, with the bare CUT.PROD.GRP control record used as the template for new groups. Picking
 * a group in groupField first offers to save the previous group's edits, then loads the chosen
 * record through a subroutine and fills the two tables and two check boxes. Check box clicks and
 * table edits change the shared working record currRec and set changed. checkSave and doSaveImpl
 * then write it back and refresh the group list, so new or deleted groups show up in the selector
 * and in the duplicate check.
 */
package com.obnedor.maintenance;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.orderentry.cut.CutGroupInfo;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CutGroupMaint extends Switchable implements ActionListener, InputChangeListener, TableInputChangeListener, TableRowListener {
	/**
	 * initContent runs before parent and viewOnly are assigned, so it must not read either field.
	 */
	public CutGroupMaint(CutProductMaint _parent, boolean _viewOnly) {
		initContent();
		parent = _parent;
		viewOnly = _viewOnly;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Save writes only when the user answers Yes, and doSave writes nothing if there are no
		// unsaved edits.
		if (cmd.equals("Save")) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog", parent, "Note: Change in charges will apply to new orders but not existing orders. Continue?");
			if (ans == EclipseOptionPane.YES_OPTION)
				doSave(groupField.getID());
		} else if (cmd.equals("New"))
			doNew();
		else if (cmd.equals("Delete"))
			doDelete();
		else if (cmd.equals("checkBoxIsParallel")) {
			changed = true;
			// Checking parallel sets the three flag values of attribute 7 to "0","1","0" and
			// unchecks stack, so at most one of the two boxes stays on. Unchecking it only
			// restores value 1 to "1" and clears value 2.
			if (checkBoxIsParallel.isSelected()) {
				currRec.set(7, 1, "0");
				currRec.set(7, 2, "1");
				currRec.set(7, 3, "0");
				checkBoxIsStack.setSelected(false);
			} else {
				currRec.set(7, 1, "1");
				currRec.set(7, 2, "0");
			}
		} else if (cmd.equals("checkBoxIsStack")) {
			changed = true;
			// Checking stack sets value 3, clears value 2 and unchecks parallel, but leaves value
			// 1 as it was. Unchecking stack clears only value 3.
			if (checkBoxIsStack.isSelected()) {
				currRec.set(7, 2, "0");
				currRec.set(7, 3, "1");
				checkBoxIsParallel.setSelected(false);
			} else {
				currRec.set(7, 3, "0");
			}
		}
	}

	public void initContent() {
		// read base record
		baseRec = Tools.readControlRecord("CUT.PROD.GRP");
		
		/*
		 * The first two flags of attribute 7 are mutually exclusive; if they match, make them
		 * differ, favoring the first flag.
		 */
		if (baseRec.toString(7, 1).equals(baseRec.toString(7, 2))) {
			// Worked cases: flags "1","1" become "1","0", and flags "0","0" become "1","0"; either
			// way the result is "1" then "0".
			if (baseRec.toString(7, 2).equals("0")) {
				baseRec.set(7, 1, "1");
			} else {
				baseRec.set(7, 2, "0");
			}
		}

		// Starts with an empty validation list; getIDs later replaces it with the loaded group
		// names.
		groupField = new InputField("group", new DataValidation(""), 20,true);
		groupField.addInputChangeListener(this);
		groupField.setPreferredWidth(30);
		JPanel groupPanel = new JPanel();
		groupPanel.setLayout(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		// group selection input field
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		groupPanel.add(new ELabel("groupName", "Group Name"), gc);

		gc.gridx++;
		gc.weightx = 0.1;
		groupPanel.add(groupField, gc);
		
		// new button
		gc.gridx++;
		gc.weightx = 0.0;
		// gridx is advanced twice, so the New button sits in column 3 and column 2 stays empty.
		gc.gridx++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		newButton = new EButton("New", "New", 'N', this);
		newButton.setActionCommand("New");
		groupPanel.add(newButton, gc);
		
		checkBoxIsParallel = new EclipseCheckBox("cutGroupIsParallel");
		checkBoxIsParallel.setActionCommand("checkBoxIsParallel");
		checkBoxIsParallel.setText("Is Parallel?");
		checkBoxIsParallel.addActionListener(this);
		// The two check boxes share row 2, parallel in column 0 and stack in column 1.
		gc.gridx = 0;
		gc.gridy = 2;
		gc.weightx = 0.0;
		groupPanel.add(checkBoxIsParallel, gc);
		
		checkBoxIsStack = new EclipseCheckBox("cutGroupIsStack");
		checkBoxIsStack.setActionCommand("checkBoxIsStack");
		checkBoxIsStack.setText("Is Stack?");
		checkBoxIsStack.addActionListener(this);
		gc.gridx++;
		groupPanel.add(checkBoxIsStack, gc);

		
		// cut charges table panel
		JPanel cutChargesPanel = new JPanel(new BorderLayout());
		cutReelPanel = new JPanel(new BorderLayout());
		cutChargesPanel.setBorder(BorderFactory.createTitledBorder("Cut Charges"));
	    cutReelPanel.setBorder(BorderFactory.createTitledBorder("Cut Reel Options"));
	    
	    
		// cut charge tables
		String filter = "CSUB;SEL.PRD.NO.CUT";
		DataValidation perValidation = new DataValidation(CutGroupInfo.perIds,CutGroupInfo.perStrings);
		EclipseTableColumn[] chargesCols = new EclipseTableColumn[2];
		chargesCols[0] = TableColumnFactory.createInputTableColumn("Cut Charge Product", new ProductValidation(filter), 60, true, false);
		chargesCols[1] = TableColumnFactory.createInputTableColumn("Cut Charge Per", perValidation, 22, false, false);
		cutChargesTable = new EclipseTable(chargesCols, true);
		cutChargesTable.addTableInputChangeListener(this);
		cutChargesTable.addTableRowListener(this);
		cutChargesTable.setHelpID("cutChargesTable");
		
		// cut reel tables
		EclipseTableColumn[] reelCols = new EclipseTableColumn[2];
		reelCols[0] = TableColumnFactory.createInputTableColumn("Reel Product", new ProductValidation(filter), 60, true, false);
		reelCols[1] = TableColumnFactory.createInputTableColumn("Reel Per", perValidation, 22, false, false);
		cutReelTable = new EclipseTable(reelCols, true);
		cutReelTable.addTableInputChangeListener(this);
		cutReelTable.addTableRowListener(this);
		cutReelTable.setHelpID("cutReelTable");
			
		cutChargesPanel.add(cutChargesTable.getScrollContainer(), BorderLayout.CENTER);
		cutReelPanel.add(cutReelTable.getScrollContainer(), BorderLayout.CENTER);
		
		// all items on the layout
		JPanel centerPanel = new JPanel(new GridLayout(2, 1, 5, 5));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		centerPanel.add(cutChargesPanel);
		centerPanel.add(cutReelPanel);

		setLayout(new BorderLayout());
		add(groupPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);

		// view only components
		addViewOnlyComponent(newButton);
		addViewOnlyComponent(cutChargesTable);
		addViewOnlyComponent(cutReelTable);
		addViewOnlyComponent(checkBoxIsParallel);
		addViewOnlyComponent(checkBoxIsStack);
	}

	/**
	 * If the template record is empty, shows an error and moves the selector back to index 0.
	 * Otherwise, when no group is chosen yet, reloads the group list and disables the editing
	 * controls.
	 */
	protected void wasSelected() {
		parent.changeMenuStatus();
		if (baseRec.equals("")) {
			// uninitialized base record
			EclipseOptionPane.showErrorMessage("noBase", parent, "A Base Record must be set before groups can be created");
			getSwitcher().getSelector().setSelectedIndex(0);
		}
		else if (groupField.getID().isEmpty()) {
			getIDs();
			doChangeStatus(false);
		}
	}

	/**
	 * Returns false only when the user cancels the save prompt for pending edits.
	 */
	protected boolean willBeDeselected() {
		return checkSave();
	}

	private void getIDs() {
		// Argument 0 returns the group IDs and argument 1 returns the matching group names.
		EclipseSubroutine subr = new EclipseSubroutine("CUT.PROD.GRP.SELECT", 4);
		try {
			subr.call();
			grpIDs = new EDynArray(subr.getArg(0));
			grpNames = new EDynArray(subr.getArg(1));
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine CUT.PROD.GRP.SELECT.", ex);
		}
		// This runs even when the call fails, and then uses the lists from the previous successful
		// call, or empty lists if none has succeeded.
		groupField.setValidation(new DataValidation("," + grpNames.toString()));
	}

	public void doSaveImpl() {
		doSaveImpl(groupField.getID());
	}

	/**
	 * Writes only when there are edits and a group ID. The flag is cleared in every case, so edits
	 * made with no group ID are dropped. Refreshing the IDs afterwards lets the duplicate check in
	 * doNew see a newly saved group.
	 */
	public void doSaveImpl(String grpID) {
		if (changed) {
			// write the control record
			if (!grpID.isEmpty()) {
				Tools.writeRecord("CONTROL", "CUT.PROD.GRP*" + grpID, currRec);
				getIDs();
			}
		}
		changed = false;
	}

	private void doSave(String grpID) {
		if (changed) {
			// write the control record
			doSaveImpl(grpID);
		}
	}
	public boolean hasChanges() {
		return changed;
	}

	/**
	 * Deletes only after a Yes answer. It then clears the screen, reloads the group list and
	 * switches to view-only, since no group is selected any more.
	 */
	private void doDelete() {
		// make sure an ID is selected
		String grpID = groupField.getID();
		if (!grpID.isEmpty()) {
			int rVal = EclipseOptionPane.showConfirmDialog("Delete", parent, "Are you sure you want to delete this cut group?", "Delete Group", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (rVal == EclipseOptionPane.YES_OPTION) {
				Tools.deleteRecord("CONTROL", "CUT.PROD.GRP*" + grpID);
				clearData();
				getIDs();
				setViewOnly(true);
			}
		}
	}

	/**
	 * Pending edits are offered for saving first, and a Cancel there stops the new group. The ID
	 * comes from the typed name through Tools.trim with mode 4 and upper-casing, while attribute 1
	 * keeps the name as typed.
	 */
	private void doNew() {
		if (!checkSave())
			return;
		// input the new group ID
		EDynArray newGroupID = EclipseOptionPane.showInputDialog("newGroup", parent, "Enter New Group Name");
		String grpID = Tools.trim(newGroupID.toString(1), 4).toUpperCase();
		if (grpID.equals("")) {
			EclipseOptionPane.showErrorMessage("NoGroup", parent, "Invalid Group.");
			return;
		}

		// verify that the group does not already exist
		if (Tools.locate(grpID, grpIDs, 1, 0) > 0) {
			EclipseOptionPane.showErrorMessage("duplicateID", parent, "Group already exists.");
			return;
		}
		groupField.setValue(grpID,newGroupID.toString(1), false);
		// The new record is built from the template text. changed is set so that leaving or saving
		// prompts to write it even with no further edits.
		currRec = new EDynArray(baseRec.toString());
		currRec.set(1,1,newGroupID.toString(1));
		currRec.set(2,1,"1");
		checkBoxIsParallel.setSelected(currRec.toBoolean(7, 2));
		checkBoxIsStack.setSelected(currRec.toBoolean(7, 3));
		changed = true;
		loadTableData();
		setViewOnly(viewOnly); /* enables proper editing state for selected group */
	}

	/**
	 * The ID gets the same trim and upper-casing as doNew, so keys match. If the subroutine
	 * returns an empty record, the error is shown and the screen stays cleared. changed is reset
	 * last because loadTableData rewrites attributes 8 and 9.
	 */
	private void doLoad(String id) {
		clearData();
		id = Tools.trim(id, 4).toUpperCase();
		try {
			EclipseSubroutine subr = new EclipseSubroutine("CUT.GRP.MAINT.GET", 2);
			subr.setArg(0,id);
			subr.call();
			currRec = new EDynArray(subr.getArg(1));
			if (currRec.toString().isEmpty()) {
				EclipseOptionPane.showErrorMessage("", parent, "Error Loading the Cut Group: " + id, "Error Loading Cut Group");
				return;
			}
			groupField.setValue(id,currRec.get(1,1).toString(),false);
			checkBoxIsParallel.setSelected(currRec.toBoolean(7, 2));
			checkBoxIsStack.setSelected(currRec.toBoolean(7, 3));
			loadTableData();
			changed = false;
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine CUT.GRP.MAINT.GET.", ex);
		}
	}

	private void clearData() {
		groupField.setValue("");
		cutChargesTable.setData(new EDynArray(""));
		cutReelTable.setData(new EDynArray(""));;
	}

	/**
	 * Builds table rows from currRec. Row i takes its product from attribute 8 (or 9) value i and
	 * its per ID from attribute 10 (or 11) value i. An empty per is treated as "0", and its label
	 * is the perStrings entry at the position of the ID in perIds. currRec keeps only the first
	 * subvalue of each product, so the stored value is the bare product ID. For example, row 2
	 * with an empty per shows ID "0" with the label found at the position of "0" in perIds.
	 */
	private void loadTableData() {
		//load cut charges table
		EDynArray tempData = new EDynArray();
		tempData = new EDynArray();
		for (int i=1;i<=currRec.dcount(8);i++) {
			EDynArray product = currRec.get(8,i);
			String cutPer = currRec.toString(10,i);
			if (cutPer.isEmpty())
				cutPer = "0";
			//for the cutPer we need to get the corresponding perString
			int perIndex = Tools.locate(cutPer,CutGroupInfo.perIds,1,1);			
			tempData.set(i, 1, product);
			currRec.set(8,i,product.get(1,1,1));
			tempData.set(i, 2, cutPer);
			tempData.set(i, 2, 2, CutGroupInfo.perStrings.get(1,perIndex));
		}
		cutChargesTable.setData(tempData);
		
		//load cut reel table
		tempData = new EDynArray();
		// don't load cutReelTable if IsStack is checked.
		if(checkBoxIsStack.isSelected()) {
			cutReelPanel.setVisible(false);
		} 
		else {
			cutReelPanel.setVisible(true);
			for (int i=1;i<=currRec.dcount(9);i++) {
				EDynArray product = currRec.get(9,i);
				String reelPer = currRec.toString(11,i);
				if (reelPer.isEmpty())
					reelPer = "0";
				//for the reelPer we need to get the corresponding perString
				int perIndex = Tools.locate(reelPer,CutGroupInfo.perIds,1,1);
				tempData.set(i, product);
				currRec.set(9,i,product.get(1,1,1));
				tempData.set(i, 2, 1, reelPer);
				tempData.set(i, 2, 2, CutGroupInfo.perStrings.get(1,perIndex));
			}
		}
		cutReelTable.setData(tempData);	
	}

	/**
	 * Pending edits are offered for saving under the previous group ID before the new group loads.
	 * The load follows whatever the answer is.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(groupField)) {
			checkSave(e.getOldID());
			setViewOnly(viewOnly);
			doLoad(groupField.getID());
		}
	}

	public boolean checkSave() {
		return checkSave(groupField.getID());
	}

	/**
	 * Prompts only when there are edits and a group ID. Yes saves, No keeps the flag set, and only
	 * Cancel returns false.
	 */
	public boolean checkSave(String groupID) {
		if (changed) {
			if (!groupID.isEmpty()) {
				// prompt for a SAVE to ADD/EDIT the latest data
				int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog", parent, "Do you want to save the changes?\nNote: Change in charges will apply to new orders but not existing orders.");
				if (ans == EclipseOptionPane.YES_OPTION)
					doSaveImpl(groupID);
				else if (ans == EclipseOptionPane.CANCEL_OPTION)
					return false;
			}
		}
		return true;
	}
	//
	// TableRowListener Implementation
	//
	public void tableRowChanged(TableRowEvent evt) {
		if (evt.getSource().equals(cutReelTable)) {
			if (evt.getType() == TableRowEvent.ROW_DELETED) {
				changed = true;
				// remove the deleted row's reel product and per value
				currRec.delete(9,evt.getRow() + 1);
				currRec.delete(11,evt.getRow() + 1);
			}
		}
		else if (evt.getSource().equals(cutChargesTable)) {
			if (evt.getType() == TableRowEvent.ROW_DELETED) {
				changed = true;
				currRec.delete(8,evt.getRow() + 1);
				currRec.delete(10,evt.getRow() + 1);
			}
		}
	}

	//
	// TableInputChangeListener Implementation
	//
	public void inputValueChanged(TableInputChangeEvent e) {
		// The old ID and display text are kept together so a rejected product can be put back into
		// the cell.
		EDynArray oldVal = new EDynArray();
		int row = e.getRow();
		
		oldVal.set(1,1,1,e.getOldID());
		oldVal.set(1,1,2,e.getOldDisplayString());
		
		if (e.getSource().equals(cutChargesTable.getModel())) {
			if (e.getColumn() == 0) {
				
				// Collect the products currently in the table and validate the new product
				// against them; a null result means the change was rejected.
				EDynArray dataTable = new EDynArray(cutChargesTable.getData());
				EDynArray productsTable = getColumnEDynArray(dataTable, 1);
				EDynArray productIDs = currRec.get(8).raise(1);
				// On success, attribute 8 is rebuilt from the table's non-empty products, which
				// drops a product that was cleared from a cell.
				EDynArray productIDdArray = inputValueChangedImpl(e, productIDs, productsTable);
				if (productIDdArray != null) {
					currRec.set(8,productIDdArray.lowerString(1));
					// delete a blank row
					if (e.getNewID().isEmpty())
						cutChargesTable.deleteRow(e.getRow(),false);
				} else cutChargesTable.setValueAtAbsolute(oldVal,e.getRow(),e.getColumn(),false);
			
				// load default 'cut charge per' if none is set
				if (cutChargesTable.getDisplayValueAtAbsolute(e.getRow(),1).isEmpty()) {
					EDynArray newValue = new EDynArray();
					newValue.set(1,1,1,"0");
					newValue.set(1,1,2,"Group");
					cutChargesTable.setValueAtAbsolute(newValue,e.getRow(),1,false);
				}
			} 
			else if (e.getColumn() == 1) {
				// A per is stored at the same 1-based position as its row's product. A per set on
				// a row with no product removes that row.
				String product = cutChargesTable.getData().toString(e.getRow()+1,1,1);
				if (!product.isEmpty()) {
					currRec.set(10,row + 1,e.getNewID());
					changed = true;
				}
				else
					cutChargesTable.deleteRow(e.getRow(),false);
			}
		}
		else if (e.getSource().equals(cutReelTable.getModel())) {
			if (e.getColumn() == 0) {
				// Collect the products currently in the table and validate the new product
				// against them; a null result means the change was rejected.
				EDynArray dataTable = new EDynArray(cutReelTable.getData());
				EDynArray productsTable = getColumnEDynArray(dataTable, 1);
				EDynArray productIDs = currRec.get(9).raise(1);
				EDynArray productIDdArray = inputValueChangedImpl(e, productIDs, productsTable);
				if (productIDdArray != null) {
					// Same flow as the cut charges branch, applied to the reel attributes 9 and
					// 11.
					currRec.set(9,productIDdArray.lowerString(1));
					// delete a blank row
					if (e.getNewID().isEmpty())
						cutReelTable.deleteRow(e.getRow(),false);
				} else cutReelTable.setValueAtAbsolute(oldVal,e.getRow(),e.getColumn(),false);
				
				// load default 'reel per' if none is set
				if (cutReelTable.getDisplayValueAtAbsolute(e.getRow(),1).isEmpty()) {
					EDynArray newValue = new EDynArray();
					newValue.set(1,1,1,"0");
					newValue.set(1,1,2,"Group");
					cutReelTable.setValueAtAbsolute(newValue,e.getRow(),1,false);
				}
			} 
			else if (e.getColumn() == 1) {
				String product = cutReelTable.getData().toString(e.getRow()+1,1,1);
				if (!product.isEmpty()) {
					currRec.set(11,row + 1,e.getNewID());
					changed = true;
				}
				else
					cutReelTable.deleteRow(e.getRow(),false);
			}
		}
	}
	
	/**
	 * Copies value col of each row, from 1 to dcount, into a new array. Both callers pass a
	 * freshly built EDynArray.
	 */
	private EDynArray getColumnEDynArray(EDynArray dataTable, int col) {

		EDynArray dataCol = null;     
		
		if (dataTable != null) {
			dataCol = new EDynArray();
		}
		int count = dataTable.dcount();
		
		for (int i = 1; i <= count; i++) {
			dataCol.set(i, dataTable.get(i, col));
		}
		
		return dataCol;
	}

	/**
	 * Returns null to reject the new product, leaving changed untouched. Rejection happens when
	 * the user declines a duplicate, or when field 95 of the product's PRODUCT record is not
	 * empty. Otherwise it marks the record changed and returns the table's product IDs with blanks
	 * skipped. For example, table products A, "", B give A, B.
	 */
	private EDynArray inputValueChangedImpl(TableInputChangeEvent e, EDynArray productIDs, EDynArray productsTable) {
		FieldKey fieldKey = productIDs.find(e.getNewID());
		boolean isProductInTable = fieldKey != null;
		
		if (isProductInTable) {
			String msg = e.getNewDisplayString() + " is already added, do you want to proceed?";
			String title = "This product is already in the table";
			if (!askRepeatProductAuth(title, msg)) {
				return null;
			}
		}
		
		EDynArray relationships = Tools.readRecord("PRODUCT",e.getNewID(),95);
		if (!relationships.toString().isEmpty()) {
			String msg = "The selected product has associated related products and cannot be used for Cut Charges or Reel Options. " 
					    + "Click OK and select a different product.";
			EclipseOptionPane.showErrorMessage("relationshipError", this.getContentPane(), msg);
			return null;
		}

		// set flag indicating change to instance
		changed = true;
		// collect the non-empty product IDs from the table
		int ct = productsTable.dcount();
		EDynArray productIDdArray = new EDynArray();
		for (int i = 1; i <= ct; i++) {
			String pdId = productsTable.toString(i,1,1);
			if (!pdId.isEmpty())
				productIDdArray.append(pdId);
		}
		return productIDdArray;
	}

	/**
	 * The New button stays enabled while the other controls are disabled unless the panel is
	 * view-only. For example, wasSelected passes false, which disables both tables and both check
	 * boxes but keeps New usable in edit mode.
	 */
	private void doChangeStatus(boolean statusEnable) {
		newButton.setEnabled(statusEnable  ||  !viewOnly);
		cutChargesTable.setEnabled(statusEnable);
		cutReelTable.setEnabled(statusEnable);
		checkBoxIsParallel.setEnabled(statusEnable);
		checkBoxIsStack.setEnabled(statusEnable);
	}

	/**
	 * Only an explicit Yes allows the duplicate product.
	 */
	private boolean askRepeatProductAuth(String title, String msg) {
		int result = EclipseOptionPane.showConfirmDialog("ProductAlreadyOnTable", parent, msg, title, EclipseOptionPane.YES_NO_OPTION);
		if (result == EclipseOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	//
	// INSTANCE DATA MEMBERS
	//
	private InputField groupField;
	private EButton newButton;
	// cut charge info
	private EclipseTable cutChargesTable;
	private EclipseTable cutReelTable;
	
	private EclipseCheckBox checkBoxIsParallel;
	private EclipseCheckBox checkBoxIsStack;

	/**
	 * Group IDs and names from CUT.PROD.GRP.SELECT, matched by position. Both start empty so
	 * getIDs can build a validation list even before any call succeeds.
	 */
	private EDynArray grpIDs = new EDynArray();
	private EDynArray grpNames = new EDynArray();

	/**
	 * Template record read once in initContent, with its first two attribute 7 flags forced to
	 * differ. doNew copies it and wasSelected tests it.
	 */
	private EDynArray baseRec;
	/**
	 * Working record for the shown group. Attribute 1 holds the name, 2 is set to "1" for new
	 * groups, and 7 holds three flags with parallel at value 2 and stack at value 3. Attributes 8
	 * and 10 hold cut charge products and per IDs, and 9 and 11 hold reel products and per IDs,
	 * paired by value position.
	 */
	private EDynArray currRec;

	/**
	 * Set by check box clicks, table edits and doNew. Cleared by doSaveImpl and by a successful
	 * doLoad.
	 */
	private boolean changed = false;
	private boolean viewOnly = false;

	private CutProductMaint parent;

	private JPanel cutReelPanel;
	// constants
	private final int COL_PRODUCT = 0;
	private final int COL_ISPERGRP = 1;
	
	private final static Logger LOGGER = Logger.getLogger(CutGroupMaint.class);
}
