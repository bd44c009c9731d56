/*
 * Shows a branch's warehouse locations in an editable grid. A progress dialog runs a server
 * subroutine to load them, and another subroutine writes the edits back when the user saves. Grid
 * row n lines up with entry n of dispLocs (location IDs), lData (per-location attribute lists read
 * through the PROD.LOCS position constants), selLns (check flags) and udData, so deleting a row
 * removes that index from all of them. savLData and savDispLocs hold the last loaded or saved
 * state. delLocs, changedLocs and srtOrdLocs collect pending deletions, renames and sort-order
 * propagation until saveIt sends and clears them. Reloads, branch changes and closing the window
 * go through checkSave first, and a branch-wide record lock is taken by update when the screen was
 * not opened view only.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * The class is its own EditabilityVerifier, so the table consults verifyEditability below to
 * decide whether a cell may be edited.
 */
public class LocationDetailMaintenance extends ContentPane implements EditabilityVerifier {

	/**
	 * Rebuilt on every load in getData; the inner dialog calls the load subroutine and fills
	 * lData, udData and limitInfo of this screen.
	 */
	private LocationSearchDialog searchDialog;
	/**
	 * Non-null while an insert dialog is open; insertNewLocations refocuses it instead of opening
	 * a second one, and closeInsertNew closes it and resets this to null.
	 */
	private LocationDetailInsertNew insertNewLocs;
	/**
	 * Grid data being assembled: display and dispLn write positions 2 to 10 of each line, and the
	 * finished array is handed to table.setData.
	 */
	private EDynArray tableContent;
	
	/**
	 * A null passer is replaced by an empty one in the main constructor, so every setting starts
	 * from an empty entry.
	 */
	public LocationDetailMaintenance() {
		this(null);
	}
	/**
	 * Reads the passer by position: 1 view-only flag, 2 branch, 3 start location, 4 the flag that
	 * restricts the screen to the passed location.
	 */
	public LocationDetailMaintenance(EDynArray passer) {		
		if (passer == null) {
			passer = new EDynArray();
		}
		// Kept apart from the live view-only state because update checks this initial mode to
		// decide whether to take a lock, while setAllViewOnly changes the live state.
		initViewOnly = passer.get(1).toBoolean();
		setViewOnly(initViewOnly);
		branch = passer.get(2).toString();
		stLoc = passer.get(3).toString();
		endLoc = passer.get(3).toString();
		// Only an exact "1" restricts the screen; any other value leaves the branch and range
		// inputs editable.
		curLocOnly = passer.get(4).toString().equals("1");
	}

	/**
	 * When the add-on check fails, the screen is set view only, an error is shown and the window
	 * is closed without a save prompt.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		if (!AddOnProducts.isAddOnEnabled(69)) {
			setAllViewOnly(true);
			EclipseOptionPane.showErrorMessage("no_addon", this,
					"Location Detail Maintenance is not authorized.");
			closeWindow(false);
		}
		// Seeds position 1 with displayLimit before any load; each load in searchImpl replaces
		// limitInfo with the subroutine's result, whose position 2 carries the over-limit message.
		limitInfo.set(1, displayLimit);
		// For a single passed location the selection inputs are frozen and the data is loaded at
		// once, taking the branch lock.
		if (curLocOnly) {
			branchInp.setEditable(false);
			startLocInp.setEditable(false);
			endLocInp.setEditable(false);
			update(true);
		}
	}

	/**
	 * Builds the File, Selection and Sort menus with this screen as the listener; actionPerformed
	 * matches on these same label strings, so a renamed item also needs its string there changed.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[3];
		menus[0] = new EMenu("File", 'F', this, this);		
		mItemsave = new EMenuItem("Save", 'S');
		mItemsave.setAccelerator(KeyStroke.getKeyStroke('S',java.awt.event.InputEvent.CTRL_DOWN_MASK, false));
		mItemSelect = new EMenuItem("Select All", 'A');
		mItemClear = new EMenuItem("Clear Select", 'C');
		mItemInsert = new EMenuItem("Insert New Locations", 'I');
		mItemInsert.setAccelerator(KeyStroke.getKeyStroke('I',java.awt.event.InputEvent.CTRL_DOWN_MASK, false));
		mItemDeleteSel = new EMenuItem("Delete Select Lines", 'D');
		mItemDetails = new EMenuItem("Details", 'E');
		mItemDetails.setAccelerator(KeyStroke.getKeyStroke('D',java.awt.event.InputEvent.CTRL_DOWN_MASK, false));
		mItemSearch = new EMenuItem("Additional Search", 'T');
		mItemSearch.setAccelerator(KeyStroke.getKeyStroke('T',java.awt.event.InputEvent.CTRL_DOWN_MASK, false));
		mItemClearSearch = new EMenuItem("Clear Additional Search", 'R');
		mItemClearSearch.setAccelerator(KeyStroke.getKeyStroke('R',java.awt.event.InputEvent.CTRL_DOWN_MASK, false));
		mItemPrintLab = new EMenuItem("Print Labels", 'P');
		mItemPrintLab.setAccelerator(KeyStroke.getKeyStroke('P',java.awt.event.InputEvent.CTRL_DOWN_MASK, false));
		mItemLog = new EMenuItem("Maintenance Log", 'L');
		mItemLog.setAccelerator(KeyStroke.getKeyStroke('L',java.awt.event.InputEvent.CTRL_DOWN_MASK, false));
		mItemViewLoc = new EMenuItem("Warehouse Location Maint", 'W');
		mItemViewLoc.setAccelerator(KeyStroke.getKeyStroke('W',java.awt.event.InputEvent.CTRL_DOWN_MASK, false));
		mItemDelLocLog = new EMenuItem("Deleted Location Log", 'G');
		menus[0].add(mItemsave);
		menus[0].addSeparator();
		menus[0].add(mItemInsert);
		menus[0].add(mItemDeleteSel);
		menus[0].addSeparator();
		menus[0].add(mItemDetails);
		menus[0].add(mItemViewLoc);
		menus[0].addSeparator();
		menus[0].add(mItemSearch);
		menus[0].add(mItemClearSearch);
		menus[0].addSeparator();
		menus[0].add(mItemPrintLab);
		menus[0].addSeparator();
		menus[0].add(mItemLog);
		menus[0].add(mItemDelLocLog);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		mItemsave.addActionListener(this);
		mItemInsert.addActionListener(this);
		mItemDeleteSel.addActionListener(this);
		mItemDetails.addActionListener(this);
		mItemSearch.addActionListener(this);
		mItemClearSearch.addActionListener(this);
		mItemPrintLab.addActionListener(this);
		mItemLog.addActionListener(this);
		mItemViewLoc.addActionListener(this);
		mItemDelLocLog.addActionListener(this);
		//Add Components with View Only
		addViewOnlyComponent(mItemInsert);
		addViewOnlyComponent(mItemDeleteSel);
		addViewOnlyComponent(mItemsave);
	
		//Selection menu
		menus[1] = new EMenu("Selection",'S',this,this);
		mItemSelect = new EMenuItem("Select All",'A');
		mItemClear = new EMenuItem("Clear Select",'C');
		menus[1].add(mItemSelect);
		menus[1].add(mItemClear);
		mItemSelect.addActionListener(this);
		mItemClear.addActionListener(this);
		// Every File and Selection option starts disabled; display enables them once a grid has
		// been built, and a branch change enables the search items.
		setEnabledOptions(false);
		//Sort Menu
		ButtonGroup sortGroup = new ButtonGroup();
		sortGroup.add(sortSortOrder);
		sortGroup.add(sortLoc);
		sortGroup.add(sortLocClass);
		sortGroup.add(sortZone);
		sortGroup.add(sortPickGrp);
		sortSortOrder.addActionListener(this);
		sortLoc.addActionListener(this);
		sortLocClass.addActionListener(this);
		sortZone.addActionListener(this);
		sortPickGrp.addActionListener(this);
		menus[2] = new EMenu("Sort",'O',this,this);
		menus[2].add(sortSortOrder);
		menus[2].add(sortLoc);
		menus[2].add(sortLocClass);
		menus[2].add(sortZone);
		menus[2].add(sortPickGrp);
		
		return menus;		
	}

	/**
	 * Enables or disables menu options.
	 * @param enable
	 */
	public void setEnabledOptions(boolean enable) {
		// Covers the File and Selection items only; the Sort radio items stay enabled.
		mItemSelect.setEnabled(enable);
		mItemClear.setEnabled(enable);
		mItemInsert.setEnabled(enable);
		mItemsave.setEnabled(enable);
		mItemDeleteSel.setEnabled(enable);
		mItemDetails.setEnabled(enable);
		mItemSearch.setEnabled(enable);
		mItemClearSearch.setEnabled(enable);
		mItemPrintLab.setEnabled(enable);
		mItemLog.setEnabled(enable);
		mItemViewLoc.setEnabled(enable);
		mItemDelLocLog.setEnabled(enable);
	}
	
	/**
	 * Routes every menu, popup and button command by its action-command string.
	 */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// A branch is required before any load; the focus moves to the Update button before
		// reloading with update(true), which also re-checks the lock.
		if (cmd.equals("Update")) {
			if (branchInp.getID().isEmpty()){
				EclipseOptionPane.showErrorMessage("brError", this,"A Branch is required.");
				branchInp.requestFocus();
				return;
			}
			// checkSave returns false when the user cancels or the save fails; the grid and the
			// pending edits are then left as they are.
			if(checkSave()){
				srchbtn.grabFocus();				
				update(true);
			}
		} else if (cmd.equals("Save")){
			saveIt();
		} else if(cmd.equals("Select All")){
			setSelected("1");			
		} else if(cmd.equals("Clear Select")){
			setSelected("");			
		} else if (cmd.equals("Insert New Locations")) {
			insertNewLocations();			
		} else if (cmd.equals("Delete Select Lines")) {
			deleteSelect();		
		} else if (cmd.equals("Details")) {
			details();
		} else if (cmd.equals("Additional Search")) {
			addlSearch();
		} else if (cmd.equals("Clear Additional Search")) {
			clearAddlSearch();
		} else if (cmd.equals("Print Labels")) {
			printLabels();		
		} else if (cmd.startsWith("Warehouse")){
			int row = table.getSelectedRow();
			String loc = table.getIDValueAtAbsolute(row, 1);		
			WarehouseLocationMaint viewlog = new WarehouseLocationMaint(isViewOnly(),branchInp.getID(),loc);
			EclipseWindowController.showDialog(this, viewlog,true,true);
		} else if (cmd.equals("Maintenance Log")){
			// locate gives the one-based position of the first "1", and the loop counts every
			// checked flag. Only exactly one checked line opens the log: flags 1,"",1 give sel 2
			// and a message. log takes a zero-based row, hence line-1.
			int line = selLns.locate("1", 1);
			int selCT = Tools.dcount(selLns,'\u00fe');
			int sel = 0;
			for (int selCTX =1; selCTX <=selCT; selCTX++) {
				if(selLns.toString(selCTX).equals("1")) {
					sel++;
				}				
			}
			if (sel != 1) {
				EclipseOptionPane.showMessageDialog("eopMsg", this,"Select one location only");
			} 
			else if(sel > 0 && sel < 2 ) {		
				log(line-1);
			} else {
				EclipseOptionPane.showMessageDialog("eopMsg", this,"Select one location only");
			}
		} else if (cmd.equals("Deleted Location Log")){
			DeletedLocationActivityLogView delLocLog = new DeletedLocationActivityLogView(branchInp.getID());
			EclipseWindowController.showDialog(this, delLocLog,true,true);
		}  else if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.startsWith("by")) {
			if (! checkSave()){
				return;
			}
			update(false);
		}
	}
	/**
	 * Method setSelected Select all/clear selection
	 * @param selected
	 */
	public void setSelected(String selected){
		// selLns is rebuilt rather than edited, so it ends with exactly one flag per current row.
		// "1" checks and "" clears, the same values inputValueChanged stores for column 0.
		table.selectCellAt(0, 1);			
		selLns = new EDynArray();
		int lineCT = table.getRowCount();
		for(int line =1; line <= lineCT; line ++) {
			selLns.set(line,selected);
			table.setValueAtAbsolute(selected, line-1, 0, false);
		}
	}
	/**	 
	 * Method insertNewLocations
	 * 
	 */
	public void insertNewLocations() {
		// A non-empty message at limitInfo position 2, left by the last load, blocks inserting
		// until deleteSelect brings the row count back within the limit.
		if (! limitInfo.toString(2).isEmpty()) {
			EclipseOptionPane.showMessageDialog("limit", this, "Already " + limitInfo.toString(2), getTitle(), EclipseOptionPane.WARNING_MESSAGE);			
			return;
		}
		// An open insert dialog is brought forward rather than duplicated.
		if (insertNewLocs != null) {
			insertNewLocs.requestFocus();		
		} else {
			insertNewLocs = new LocationDetailInsertNew(this);
			EclipseWindowController.showDialog(this,insertNewLocs,false,true);
		}
	}
	/**
	 * Method Update
	 */
	public void update(boolean checkLock) {		
		// Discards pending edits, the selections and the extra search criteria, then reloads from
		// the start location before any lock work.
		changed = false;
		table.clearTable();
		msgLabel.setText("");
		selLns = new EDynArray();
		addlSel = new EDynArray();
		getData(branchInp.getID(), startLocInp.getID());
		// Lock handling runs only on request and only when the screen was not opened view only.
		// Any lock this screen already holds is released first, so reloading the same branch can
		// re-take it.
		if (checkLock && ! initViewOnly) {
			if (recordLocked) {
				Tools.releaseRecordLock("PROD.LOCS", "BR#" + branchInp.getID());
				recordLocked = false;
			}
			// An empty answer means no one else holds the branch lock; otherwise the returned
			// holder is named in the message and the screen stays view only.
			String lockByUser = RecordLock.checkRecordLock("PROD.LOCS", "BR#" + branchInp.getID(), false);
			if (lockByUser.equals("")) {
				try{
					RecordLock.createRecordLock("PROD.LOCS", "BR#" + branchInp.getID(),"");
					recordLocked = true;
					setAllViewOnly(false);

				} catch(Exception ex){
					// A failure to create the lock leaves the screen view only and records the
					// exception in the error dialog and the log.
					setAllViewOnly(true);
					String msg = "Could not lock records.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
					LOGGER.error(msg, ex, addlInfo);
				}
			} else {
				setAllViewOnly(true);
				EclipseOptionPane.showErrorMessage("lockError", this, lockByUser + " has this record locked.");
			}
		}		
	}
	/**
	 * Fill the grid from Array
	 */
	public void display() {
		int totlineCT = Tools.dcount(dispLocs,'\u00fe');
		// With unsaved edits the current grid data is the base, so positions dispLn does not write
		// (such as position 1) keep their values; otherwise the grid is built from scratch.
		if (changed) {
			tableContent = new EDynArray(table.getData());
		} else {
			tableContent = new EDynArray();
		}
		for (int itr=1; itr <= totlineCT; itr++) {
			dispLn(itr);
		}
		// Options are enabled only after the table has data, even when zero lines were loaded.
		table.setData(tableContent);
		setEnabledOptions(true);		
	}
	/**
	 * Disp Lines 
	 * @param line
	 */
	public void dispLn(int line){		
		// Copies one line's location and attributes, looked up by the PROD.LOCS position
		// constants, into tableContent positions 2 to 10.
		tableContent.set(line,2,dispLocs.get(line,1));
		tableContent.set(line,3,lData.get(line,zone));
		tableContent.set(line,4,lData.get(line,sortPrefix));
		tableContent.set(line,5,lData.get(line,sortOrder));
		tableContent.set(line,6,lData.get(line,pckGrp));
		tableContent.set(line,7,lData.get(line,prdLimit));
		tableContent.set(line,8,lData.get(line,locClass));
		// No Put Away shows "1" only when the line has a location and its stored flag is exactly
		// "1"; any other value shows unchecked.
		if (! dispLocs.get(line,1).toString().isEmpty() && lData.get(line,noPutAway).toString().equals("1")) {
			tableContent.set(line,9,"1");
		} else {
			tableContent.set(line,9,"");
		}
		tableContent.set(line,10,lData.get(line,rank));	
	}
	/**
	 * Method details - displays the additional location details for one line or the
	 * lines selected.
	 */
	public void details(){
		// The insert dialog is closed before the details dialog opens over the same arrays.
		closeInsertNew();
		EDynArray selPasser = new EDynArray();
		int found = 0;
		int foundID = 0;
		// One checked line passes its index, several pass the whole selLns, and none falls back to
		// the highlighted row converted to one-based; with no row highlighted either, the user is
		// prompted.
		int selCT = Tools.dcount(selLns,'\u00fe');
		for (int selCTX = 1; selCTX <= selCT; selCTX++) {
			if(selLns.get(selCTX).toString().equals("1")) {
				// Counting stops at the second checked line because only one versus many matters;
				// found is then 2 and foundID keeps the first checked index.
				if (++found > 1){
					break;
				}
				foundID = selCTX;
			}
		}
		if (found == 1) {
			selPasser.set(1,foundID);
		} else if (found > 1){
			selPasser.set(1,selLns);
		} else {
			int row = table.getSelectedRow();
			if (row < 0){
				EclipseOptionPane.showMessageDialog("eopMsg", this,"Select a location");
				return;
			}
			found = 1;
			foundID = row + 1;
			selPasser.set(1, foundID);
		}		
		// Positions 1, 3, 4, 5, 7 and 8 carry the branch, the chosen lines, locations, attributes,
		// view-only state and pending sort changes; the same arrays come back from the dialog when
		// it reports OK.
		EDynArray passe = new EDynArray();
		passe.set(1,branchInp.getID());
		passe.set(3,selPasser.lower(1));
		passe.set(4,dispLocs.lower(1));
		passe.set(5,lData.lower(1));		
		passe.set(7,isViewOnly());
		passe.set(8,srtOrdLocs.lower(1));				
		AdditionalLocationDetail additional = new AdditionalLocationDetail(passe);
		EclipseWindowController.showDialog(this,additional,true,true);
		// Accepted changes mark the screen dirty and replace srtOrdLocs and lData with the
		// dialog's versions.
		if (additional.getUpdateOK()){
			changed = true;
			srtOrdLocs.setValue(additional.getSrtOrdLocs());
			lData.setValue(additional.getlData());
			// With no pending sort propagation only the affected lines are redrawn from the
			// current grid data; otherwise display rebuilds every row.
			if(srtOrdLocs.toString().equals("")){				
				tableContent = new EDynArray(table.getData());
				if (found == 1){
					dispLn(foundID);
				} else {
					tableContent = new EDynArray(table.getData());
					// Redraws each line whose entry in selPasser is non-empty, up to the selection
					// count taken before the dialog opened.
					for (int line = 1; line <= selCT; line++){
						if (! selPasser.get(line).toString().equals("")){
							dispLn(line); 
						}
					}
				}				
				table.setData(tableContent);				
			} else {
				display();
			}
		}	
	}	
	/**
	 * Print Shelf labels for the selected locations
	 */
	public void printLabels(){
		// Appends (position -1) the location of every checked line to prtLocs; with nothing
		// checked a message is shown and no dialog opens.
		EDynArray prtLocs = new EDynArray();		
		int selCT = Tools.dcount(selLns,'\u00fe');
		for(int selCTX =1; selCTX <= selCT; selCTX++) {			
			if(selLns.get(selCTX).equals("1")) {
				prtLocs.set(-1,dispLocs.get(selCTX));
			}			
		}
		int prtCnt = prtLocs.dcount(1);
		if (prtCnt < 1) {
			EclipseOptionPane.showMessageDialog("labelErr",this, "Select the locations to print.");
			return;
		}		
		// validPrintFormats is null until the first print, so the control records are read only
		// once per screen.
		if (validPrintFormats == null){
			setLabelPrintData();
		}
		PrintShelfLabels dialog = new PrintShelfLabels(prtLocs);
		EclipseWindowController.showDialog(this, dialog, true);
	}	
	/**
	 * Method setLabelPrintData to load default parameters.
	 */
	public void setLabelPrintData() {
		// Loads the label quantity thresholds used by checkLabelCount and the list of formats the
		// print dialog validates against.
		labelQtyControl = Tools.readControlRecord("LABEL.QTY.CONTROL");
		validPrintFormats = Tools.readControlRecord("UD.PROD.FORMATS");		
		// With no formats defined, an error is shown and defaultPrintFormat keeps its earlier
		// value.
		if (validPrintFormats.dcount(1) < 1) {
			EclipseOptionPane.showErrorMessage("FormatErr", this, "No Print Formats Defined");
			return;
		}
		try {
			Tools.EclipseInteger amVal = new Tools.EclipseInteger();
			Tools.EclipseInteger vmVal = new Tools.EclipseInteger();
			// SHELF is searched for in the formats converted with MCU. On a match, the value
			// position returned in vmVal picks the entry from the unconverted list, so the default
			// keeps its stored spelling; with no match the first format is used.
			boolean retVal = Tools.findString("SHELF",Tools.oconvs(validPrintFormats,"MCU"), 1, amVal, vmVal);
			if (retVal) { 
				defaultPrintFormat =  validPrintFormats.get(1,vmVal.getValue()).toString();
			} else {
				defaultPrintFormat = validPrintFormats.get(1,1).toString(); 
			}
		} catch (SessionException e) {
			LOGGER.error(e.getStackTrace());
			defaultPrintFormat = validPrintFormats.get(1,1).toString();
		}	
	}
	
	/**
	 * Calls the Additional Search Dialog
	 */			
	public void addlSearch(){
		// Reloading discards edits, so the save prompt comes first; the insert dialog is closed
		// and the check flags are cleared before the criteria dialog opens.
		if (!checkSave()){
			return;
		}
		closeInsertNew();
		setSelected("");
		String br = branchInp.getID();
		EDynArray passer = new EDynArray();
		passer.set(1,br);
		passer.set(2, addlSel.lower(1));
		AdditionalLocationDetail additional = new AdditionalLocationDetail(passer, true, locationLayout);
		EclipseWindowController.showDialog(this, additional, true, true);
		// Only a confirmed search adopts the dialog's criteria into addlSel and reloads the
		// branch; a cancel leaves the criteria and grid untouched.
		if (additional.getSearchOK()) {
			EDynArray newAddlSel = new EDynArray(additional.getAddlSel().raise(1));
			if (addlSel != newAddlSel) {
				addlSel.setValue(additional.getAddlSel());
				getData(br);
			}
		}
	}
	/**
	 * Offers to save, then empties the extra criteria and reloads the branch with only the
	 * location range.
	 */
	public void clearAddlSearch() {
		if (!checkSave()){
			return;
		}			
		addlSel.setValue("");
		getData(branchInp.getID());
	}
	/**
	 * Method getData reloads all the locations with all the details to display.
	 */	
	public void getData(final String br){
		// The empty start location only selects the normal load path; the range actually sent is
		// read from the input fields in searchImpl.
		getData(br,"");
	}
	/**
	 * Method getData Gets Data
	 * @param br Branch
	 * @param startLoc - "NEW" clears the data instead of selecting the locations.
	 */
	public void getData(final String br,final String startLoc){
		// Any startLoc other than "NEW" queries the server; "NEW" empties the working arrays
		// without querying.
		msgLabel.setText("");
		if(startLoc != "NEW"){
			// The previous dialog is dropped and a new one is built for this branch on every load.
			searchDialog = null;
			System.gc();
			 // The worker runs the dialog's search, which fills lData, udData and limitInfo
			 // through the load subroutine; the results are read only after getResult.
			 EclipseThreadResultsWorker<Void> doRun = new EclipseThreadResultsWorker<Void>() {
				 protected Void run() {
					searchDialog = new LocationSearchDialog(br);
					searchDialog.startSearch();
					return null;
				}
			};
			doRun.runNowWithoutUI();
			doRun.getResult();
			// After the load, field 2 of lData holds the location list and field 1 the per-line
			// attributes. dispLocs must be split out first because the next line overwrites lData
			// with its own field 1.
			dispLocs.setValue(Tools.raise(lData.get(2)));
			lData.setValue(Tools.raise(lData.get(1)));
			// A fresh load drops pending deletions, renames and sort propagation, and the loaded
			// state becomes the baseline saveIt sends as the original values.
			delLocs.setValue("");
			srtOrdLocs.setValue("");
			savLData.setValue(lData);
			savDispLocs.setValue(dispLocs);
			changedLocs.setValue("");			
		} else {
			// The "NEW" path empties the displayed data and its saved copies, so display builds an
			// empty grid.
			dispLocs.setValue("");
			lData.setValue("");
			udData.setValue("");
			savLData.setValue("");
			savDispLocs.setValue("");
			changedLocs.setValue("");
		} 
		// The grid is rebuilt from the arrays and, when the load carried a limit message, it is
		// shown both as a popup and in the status bar.
		display();
		table.requestFocus();
		String limitMsg = limitInfo.toString(2);
		if (!limitMsg.isEmpty()){
			EclipseOptionPane.showMessageDialog("limit", this, limitMsg, getTitle(), EclipseOptionPane.WARNING_MESSAGE);
			msgLabel.setText(limitMsg);
		}
	}
	
	public String getTitle() {
		return "Location Detail Maintenance";
	}
	public boolean hasExternalMenus() {
		return true;
	}
	/**
	 * Deletes the selected locations if none of the locations have products.
	 */
	public void deleteSelect() {
		// The check flags are trimmed before counting, and that count drives the confirmation
		// text, e.g. 2 gives "Deleting 2 locations"; below 1 the user is prompted instead.
		EDynArray delLines = new EDynArray(Tools.trim(selLns,'\u00fe'));
		int delCT = Tools.dcount(delLines,'\u00fe');
		if (delCT < 1) {
			EclipseOptionPane.showMessageDialog("eopMsg", this, "Select the locations to delete");
			return;
		}		
		String chkMsg ="Deleting " + delCT + " location";
		if (delCT > 1) {
			chkMsg = chkMsg + "s";
		}
		int op = EclipseOptionPane.showConfirmDialog("eopConfirm", this, chkMsg + ". Do you want to continue?",
				"Delete Locations", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (op != EclipseOptionPane.YES_OPTION) {				
			return;
		}		
		// The server subroutine receives the locations, branch, attributes and check flags, and
		// returns in argument 4 the selected locations that still hold products; any returned
		// location blocks the whole deletion.
		EDynArray locsWithPns =new EDynArray();		
		// The line count is taken before anything is removed, so the backward loop starts at the
		// original last line.
		int lineCT = Tools.dcount(lData,'\u00fe');
		//If None have products delete					
		try{
			EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.MAINT.DEL.LINES", 6);
			subr.setArg(0, dispLocs);
			subr.setArg(1, branchInp.getID());
			subr.setArg(2, lData);
			subr.setArg(3, selLns);
			subr.call();
			locsWithPns.setValue(subr.getArg(4));
		}catch(Exception ex){
			String msg = "Could not call LOC.DB.MAINT.DEL.LINES subroutine";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);		
			return;
		}
		// Up to 10 blocking locations are listed, separated by spaces; 11 or more give a summary
		// message instead.
		if (! locsWithPns.equals("")){
			if (Tools.dcount(locsWithPns,'\u00fe') < 11){
				Tools.replace(locsWithPns,Character.valueOf('\u00fe'), " ");
				EclipseOptionPane.showErrorMessage("eopErrMsg", this, "Unable To Delete Selected Location(s). \nThe following location(s) are not empty: \n" + locsWithPns);
			} else {
				EclipseOptionPane.showErrorMessage("eopErrMsg", this, "Unable To Delete Selected Location(s). \nMore than 10 of the selected locations"
						+ " are not empty.");
			}
			return;
		}
		//delete the selected lines			
		for(int itr = lineCT; itr >= 1 ; itr--) {
			if(! selLns.get(itr).equals("")){
				delLocs.set(-1, dispLocs.get(itr));
				lData.delete(itr);
				selLns.delete(itr);
				dispLocs.delete(itr);
				udData.delete(itr);
				table.deleteRow(itr-1);
			}
		}					
		// Once the row count is at or under the limit in position 1, the limit message is cleared,
		// which allows inserting again.
		if (!limitInfo.toString(2).isEmpty()){
			int cnt = table.getRowCount();
			int limit = limitInfo.toInt(1);
			if (cnt <= limit){
				limitInfo.set(2,"");
				msgLabel.setText("");
			}			
		}
		// Deletions stay local until saveIt sends delLocs.
		changed = true;
	}
	/**
	 * Method initContent.
	 */
	public void initContent() {
		// Order matters: the north inputs must exist before validLoc, and the table before the
		// status bar, which uses the table's line-info label.
		setLayout(new BorderLayout());
		add(createNorthPanel(), BorderLayout.NORTH);
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		// View-only is applied after the status bar exists, because setAllViewOnly writes
		// viewOnlyLabel.
		if (isViewOnly()){
			setAllViewOnly(true);
		}
		validLoc(branchInp.getID());
		// Row 1 holds the sort names and row 2 the matching sort clauses, and column n matches
		// OPT_SORT_* value n; e.g. getSortOpt 4 (Zone) pairs with " BY ZONE BY PICK.GROUP BY
		// SORT.ORDER BY LOC". searchImpl sends both the table and the code.
		dispSort.set(1,1,"Sort Order");
		dispSort.set(2,1," BY SORT.ORDER BY PICK.GROUP BY ZONE BY LOC");
		dispSort.set(1,2,"Location");
		dispSort.set(2,2," BY LOC");
		dispSort.set(1,3,"Location Class");
		dispSort.set(2,3," BY LOCATION.CLASS BY LOC");
		dispSort.set(1,4,"Zone");
		dispSort.set(2,4," BY ZONE BY PICK.GROUP BY SORT.ORDER BY LOC");
		dispSort.set(1,5,"Pick Group");
		dispSort.set(2,5," BY PICK.GROUP BY ZONE BY SORT.ORDER BY LOC");
		// Default sort is by Location, the same value getSortOpt falls back to.
		sortLoc.setSelected(true);
	}

	/**
	 * Method createStatusBar.
	 * @return EclipseStatusBar
	 */
	protected EclipseStatusBar createStatusBar() {
		// The status bar has three sections: the view-only marker, the message text that takes the
		// spare width, and the table's line info.
		JLabel lineLabel = table.getLineInfoComponent();
		viewOnlyLabel = new ELabel("");
		viewOnlyLabel.setForeground(Color.red);	
		msgLabel = new ELabel("");
		msgLabel.setForeground(Color.red);			
		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add(viewOnlyLabel, 10, .05);
		statusBar.add(msgLabel, 15, 1.0);	
		statusBar.add(lineLabel, 10, .05);
		return statusBar;
	}

	/**
	 * Puts the branch, start and end inputs and the Update button on one GridBag row; the labels
	 * take no extra width and the three inputs share it equally.
	 */
	private JPanel createNorthPanel() {
		JPanel north = new JPanel(new GridBagLayout());		
		north.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));		
		GridBagConstraints grid = Tools.createConstraints();
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.gridx = 0;
		grid.weightx = 0;
		north.add(new ELabel("Branch lbl", " Branch"), grid);
		grid.gridx = 1;
		grid.weightx = .5;
		branchInp = new BranchInputField("branchInp", 12,  false);
		// A branch passed to the constructor is filled in only when it is non-empty.
		branchInp.setAsInitialIDField(true);
		if(! branch.isEmpty()){
			branchInp.setValue(branch);
		}
		branchInp.setPreferredWidth(12);  
		branchInp.addInputChangeListener(this);
		north.add(branchInp, grid);		
		grid.gridx = 2;
		grid.weightx = 0;
		north.add(new ELabel("Start Location lbl", " Start Location"), grid);
		grid.gridx = 3;
		grid.weightx = .50;
		startLocInp = new InputField("Startloc Input", null, 12, true);
		startLocInp.setValue(stLoc);
		startLocInp.setPreferredWidth(12);  
		startLocInp.addInputChangeListener(this);
		north.add(startLocInp, grid);
		grid.gridx = 4;
		grid.weightx = 0;
		north.add(new ELabel("End Location lbl", " End Location"), grid);
		grid.gridx = 5;
		grid.weightx = .5;
		endLocInp = new InputField("endLocInp Input", null, 12, true);
		endLocInp.setValue(endLoc);
		endLocInp.setPreferredWidth(12);  
		endLocInp.addInputChangeListener(this);	
		north.add(endLocInp, grid);
		// actionPerformed handles this button's "Update" command.
		srchbtn = new EButton("Search btn", "Update");
		Font font = srchbtn.getFont();
		// The font is scaled by 1.2, e.g. 12 points become 14.4.
		float size = font.getSize() * 1.20f;
		srchbtn.setFont(font.deriveFont(size));
		srchbtn.setMnemonic('d');
		srchbtn.addActionListener(this);
		grid.gridx = 6;
		grid.weightx = 0;
		north.add(srchbtn, grid);
		return north;
	}
	
	/**
	 * Internal method to create the line table.
	 * 
	 * @return Container
	 */
	private Container createTable() {
		// Column indexes here are the ones inputValueChanged(TableInputChangeEvent) and
		// verifyEditability test, so reordering columns means changing both.
		col = new EclipseTableColumn[10];
		col[0] = TableColumnFactory.createCheckBoxColumn("Selection", true);
		col[1] = TableColumnFactory.createInputTableColumn("Location", new Validation("","MCU"), 12, false, false);
		col[2] = TableColumnFactory.createInputTableColumn("Zone", new Validation("","MCU"), 8, false, false);
		col[3] = TableColumnFactory.createInputTableColumn("Sort Prefix", null, 11, true, false);
		col[4] = TableColumnFactory.createInputTableColumn("Sort Order", new Validation("D:, A,D","MCU"), 5, true, false);
		col[5] = TableColumnFactory.createInputTableColumn("Pick Group", new Validation("","MCU"), 2, true, false);
		col[6] = TableColumnFactory.createNumberColumn("Product Limit", 3, 0, 0, true, false, false, true, 12,12, 20, 0, null, false,null);
		col[7] = TableColumnFactory.createInputTableColumn("Location Class", new Validation("C:LOC.CLASSES","MCU"), 8, true, false);
		col[8] = TableColumnFactory.createCheckBoxColumn("No Put Away", true);
		col[9] = TableColumnFactory.createInputTableColumn("Rank", new Validation("","MCU"), 3, true, false);
		// This screen listens for cell changes and decides whether a cell may be edited.
		table = new EclipseTable(col, false, false);
		table.setHelpID("locationDtlMtnceTable");
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		// Popup labels must match the strings actionPerformed compares against.
		table.addPopupItem("Details", this);
		table.addPopupItem("Warehouse Location Maint",this);
		table.addPopupSeparator();
		table.addPopupItem("Additional Search", this);
		table.addPopupItem("Clear Additional Search", this);
		
		return table.getScrollContainer();
	}

	/**
	 * Method inputValueChanged for InputField Change options
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		// Two sources are handled: a branch change reloads everything, and an end location is
		// checked against the start.
		Object src = ev.getSource();		
		if (src.equals(branchInp)) {
			String oldbranch = ev.getOldDisplayString();
			// Unsaved edits on a branch change: Yes saves against the old branch and restores the
			// old branch if that save fails, Cancel restores it, and No discards the edits.
			if (! view_only &&  changed && ! oldbranch.isEmpty()) {
				int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
				if (ans == EclipseOptionPane.YES_OPTION){
					if(! saveIt(oldbranch) ){					
						branchInp.setValue(oldbranch);
						branchInp.requestFocus();
						return;
					}
				} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
					branchInp.setValue(oldbranch);
					branchInp.requestFocus();
					return;
				}
			}
			// The lock was taken under the old branch, so it is released by the old value, since
			// the input already shows the new one.
			if (recordLocked) {
				Tools.releaseRecordLock("PROD.LOCS","BR#" + oldbranch);
			}
			// Working state is cleared and both location inputs are rebound to the new branch
			// before any reload.
			clearData();
			validLoc(branchInp.getID());
			if (! branchInp.getID().isEmpty()) {
				// The layout record is read per branch for addlSearch. Insert stays off while the
				// search items turn on, and checkBranch only warns.
				locationLayout = Tools.readControlRecord("PROD.LOCATION.LAYOUT~" + branchInp.getID());
				mItemInsert.setEnabled(false);
				mItemSearch.setEnabled(true);
				mItemClearSearch.setEnabled(true);
				checkBranch();
			}
		} else if (src.equals(endLocInp)) {
			// Plain string comparison rejects an end below the start: start B10 with end A05 gives
			// a positive compareTo and clears the end. An empty value on either side is not
			// checked.
			String ststr = startLocInp.getDisplayString();
			String endstr = endLocInp.getDisplayString();
			int chkval = ststr.compareTo(endstr);			
			if (! ststr.equals("") && chkval > 0 && ! endstr.equals("")) {		
				showMessage("Invalid range",250,25);
				endLocInp.setValue("");						 
				}
		}
	}	
	/** 
	 * Determines if this branch is using the Location Detail Maintenance 
	 * system or Zone Maintenance System.
	 */
	public void checkBranch() {
		// Only warns when the branch control is not "1"; the screen still goes on working with
		// that branch.
		EDynArray brEnabled = Tools.readControlRecord(branchInp.getID(), "USE.LOCATION.DATABASE", false);
		if (!brEnabled.toString(1).equals("1")) {			
	    EclipseOptionPane.showMessageDialog("limit", this,
	      "This branch is currently using Zone Maintenance.\nTo use this functionality for this branch set \ncontrol 'Enable Location Detail Maintenance'.",
	      getTitle(), EclipseOptionPane.WARNING_MESSAGE);	
		}
	}
	/**
	 * Method clearData
	 */
	public void clearData() {
		// Resets the range inputs, the grid, every working array and the dirty flag; the next load
		// starts clean.
		closeInsertNew();
		startLocInp.setValue("");
		endLocInp.setValue("");
		table.clearTable();
		msgLabel.setText("");
		lData = new EDynArray();
		selLns = new EDynArray();
		dispLocs = new EDynArray();
		delLocs = new EDynArray();
		savLData = new EDynArray();
		savDispLocs = new EDynArray();
		srtOrdLocs = new EDynArray();
		udData = new EDynArray();
		changedLocs= new EDynArray();
		addlSel = new EDynArray();
		changed = false;
	}
	
	/**
	 * Method used to address changes to the table.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		// The event row is zero-based, while the array lines are row+1.
		int cols = e.getColumn();
		int row = e.getRow();
		String newVal = e.getNewID();
		String oldVal = e.getOldID();
		// An unchanged value returns at once and leaves the dirty flag as it was.
		if (newVal.equals(oldVal)) {
			return;
		}
		// A cleared checkbox reports "0", which is stored as "" to match setSelected's "1"/""
		// convention; selection changes do not mark the screen dirty.
		if (cols == 0) {
			if (newVal.equals("0")) {
				newVal = "";
			}
			selLns.set(row+1,newVal);
			return;
		} else if(cols == 1) {
			//verify Valid Location
			if (! verifValidLoc(row, newVal)) {
				// A rejected location restores the cell, and nothing is recorded.
				table.setValueAtAbsolute(oldVal, row, 1, false);
				return;
			} else {
				// Renames are appended as pairs: old location in position 1, new in position 2.
				// The old location is also queued in delLocs. Renaming A01 to A02 adds A01/A02 to
				// changedLocs and A01 to delLocs.
				if (dispLocs.get(row+1,1) != null)  {
					changedLocs.set(1,-1,dispLocs.get(row+1,1));
					changedLocs.set(2,-1,newVal);
				}
				delLocs.set(-1,dispLocs.get(row+1,1));
				dispLocs.set(row+1,1, newVal);
			}
		} else if (cols == 2) {
			// Zone is taken from the cell's display value rather than from the new ID.
			lData.set(row+1,zone,table.getDisplayValueAtAbsolute(row,2));
		} else if (cols == 3) {	
			// The new prefix is written before validsort so that propagation uses it; if the user
			// declines, both the cell and lData go back to the old value.
			lData.set(row+1,sortPrefix,newVal);
			if (!validsort(row)){
				table.setValueAtAbsolute(oldVal, row, 3, false);
				lData.set(row+1,sortPrefix,oldVal);
				return;			
			}
		} else if (cols == 4) {
			lData.set(row+1,sortOrder,newVal);
			if (!validsort(row)){
				table.setValueAtAbsolute(oldVal, row, 4, false);
				lData.set(row+1,sortOrder,oldVal);
				return;			
			}
		} else if (cols == 5) {
			lData.set(row+1,pckGrp,newVal);
		} else if (cols == 6) {
			// three characters without a '-' are rejected
			if (3 == newVal.length() && (! Tools.findString(newVal,"-"))){
				table.setValueAtAbsolute(oldVal,row,6,false);
				return;				
			} 
			// The limit is written into lData before verification because the subroutine receives
			// the whole raised line; an error restores the old value in both places. If the call
			// itself throws, errmsg stays empty and the new limit is kept.
			lData.set(row+1,prdLimit,newVal);
			EDynArray adjLoc =  new EDynArray(Tools.raise(lData.get(row+1)));
			errmsg = "";
			try{
				EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.VFY.VALID.LOC",8);
				subr.setArg(1, dispLocs.get(row+1,1));
				subr.setArg(2, branchInp.getID());
				subr.setArg(5, adjLoc);
				subr.setArg(7,"LIMIT");
				subr.call();
				errmsg = subr.getArg(0);
			}catch(Exception ex){
				String msg = "Could not call LOC.DB.VFY.VALID.LOC subroutine";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
				LOGGER.error(msg, ex, addlInfo);
			}
			if(!errmsg.equals("")) {
				EclipseOptionPane.showErrorMessage("eopErrmsg", this, errmsg);		
				table.setValueAtAbsolute(oldVal,row,6,false);
				lData.set(row+1,prdLimit,oldVal);
				return;
			}
		} else if (cols == 7) {
			lData.set(row+1,locClass,newVal);
		} else if (cols == 8) {
			// Same "0" to "" normalisation as the selection column.
			if (newVal.equals("0")) {
				newVal = "";
			}
			lData.set(row+1,noPutAway,newVal);
		} else if (cols == 9) {
			lData.set(row+1,rank,newVal);			
		}
		// Every accepted edit outside the selection column marks the screen dirty.
		changed = true;
	}
	
	/**
	 * Maps the selected sort item to the OPT_SORT_* code sent with the load; with none selected it
	 * returns by Location.
	 */
	public int getSortOpt() {		
		if (sortSortOrder.isSelected()) {
			return OPT_SORT_ORDER;
		}
		if (sortLoc.isSelected()) {
			return OPT_SORT_LOC;
		}
		if (sortLocClass.isSelected()) {
			return OPT_SORT_CLASS;
		}
		if (sortZone.isSelected()) {
			return OPT_SORT_ZONE;
		}
		if (sortPickGrp.isSelected()) {
			return OPT_SORT_PKGRP;
		}
		return OPT_SORT_LOC;
	}

	/**
	 * Method log Location Log
	 * @param row
	 */
	public void log(int row){
		// Takes a zero-based row; nothing opens when that line has no location.
		if (! dispLocs.get(row+1,1).equals("")){ 
			EDynArray passerLog = new EDynArray();
			passerLog.set(1,dispLocs.get(row+1));				
			passerLog.set(2,branchInp.getID());
			LocationActivityLogViewing log = new LocationActivityLogViewing(passerLog);
			EclipseWindowController.showDialog(this, log,true,true);
		}
	}
		
	/**
	 * Refuses edits when nothing is loaded or the row lies past the last location (5 locations
	 * refuse row 5, the sixth line). In view-only mode each call re-marks the columns so only the
	 * selection checkbox stays editable.
	 */
	public boolean verifyEditability(int row, int cols) {
		if (dispLocs.equals("")) {
			return false;
		}
		int count = Tools.dcount(dispLocs,'\u00fe');
		if(dispLocs.equals("")) {
			return false;
		} if (row+1 > count){
			return false;
		}
		if (isViewOnly()){
			col[0].setEditable(true);
			col[1].setEditable(false);
			col[2].setEditable(false);
			col[3].setEditable(false);
			col[4].setEditable(false);
			col[5].setEditable(false);
			col[6].setEditable(false);
			col[7].setEditable(false);
			col[8].setEditable(false);
			col[9].setEditable(false);
		}
		return true;
	}
	/**
	 * saveIt to Save Table
	 * @return true/false
	 */
	public boolean saveIt(){
		return saveIt(branchInp.getID());
	}
	/**
	 * An empty branch counts as success so callers can continue. Argument 7 is the server's error
	 * text: when it is non-empty the error is shown, false is returned and all pending state is
	 * kept. On success the current state becomes the new baseline and the pending lists are
	 * emptied.
	 */
	public boolean saveIt(String branch) {		
		errmsg  = "";
		if (branch.isEmpty()){
			return true;
		}
		EDynArray newLocs = new EDynArray();
		EDynArray origLocs = new EDynArray();
		// newLocs and origLocs both use the shape the load returned: attributes in position 1,
		// locations in position 2.
		newLocs.set(1,lData.lower(1));
		newLocs.set(2,dispLocs.lower(1));
		origLocs.set(1,savLData.lower(1));
		origLocs.set(2,savDispLocs.lower(1));
		try{
			EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.MAINT.UPD",8);
			subr.setArg(0,branch);				
			subr.setArg(1,newLocs);
			subr.setArg(2,origLocs);
			subr.setArg(3,delLocs);
			subr.setArg(4,changedLocs);
			subr.setArg(5,srtOrdLocs);
			subr.setArg(6,udData);
			subr.call();
			errmsg = subr.getArg(7);
			if (!errmsg.equals("") ){
				EclipseOptionPane.showErrorMessage("eoperrmsg",this,errmsg);				
				return false;			
			}
			savLData.setValue(lData);
			savDispLocs.setValue(dispLocs);	
			delLocs.setValue("");
			changedLocs.setValue("");
			srtOrdLocs.setValue("");
			changed = false;
			return true;
		}catch(Exception ex){
			String msg = "Could not call LOC.DB.MAINT.UPD subroutine";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
			return false;
		}
	}
	/**
	 * Sets the location validation of the start and end location inputs.
	 */
	public void validLoc(String brId) {
		// Both range inputs validate through VERF.LOC.DB for the given branch; this runs again on
		// every branch change.
		Validation valLoc = new Validation("S:VERF.LOC.DB," + brId ,"MCU");	
		startLocInp.setValidation(valLoc);
		endLocInp.setValidation(valLoc);
	}
	/**
	 * Method validsort	Checks the sort order and updates with same value for all
	 *  with the same sort prefix. 
	 * @param row
	 * @return true/false
	 */
	public boolean validsort(int row) {
		// Always asks the user. On Yes, every other line whose trimmed prefix matches gets this
		// sort order in lData and in the cell; e.g. prefix A on three lines with orders 5, 7 and
		// 7, with the first changed to 9, makes all three 9.
		String stck = lData.get(row+1,sortPrefix).toString().trim();
		String orck = lData.get(row+1,sortOrder).toString().trim();		
		int op = EclipseOptionPane.showConfirmDialog("eopYNdiag", this, "All locations with same sort prefix must have same sort order. \n" +
				"Locations with sort prefix '" + stck + "' will have sort order updated to '" + orck + "'." + "\nDo you want to continue?", 
				getTitle() , EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (op == EclipseOptionPane.YES_OPTION) {
			int cklnCT = Tools.dcount(dispLocs,'\u00fe');
			for (int ckx=1 ; ckx <= cklnCT; ckx++) {				
				if (ckx != row+1) {
					String ls = lData.get(ckx,sortPrefix).toString().trim();
					if ((stck.equals(ls)) && (! lData.get(ckx,sortOrder).toString().trim().equals(orck))){
						lData.set(ckx,sortOrder,orck);
						table.setValueAtAbsolute(orck, ckx-1, 4, false);
					}
				}				
			}	
			// The prefix/order pair is recorded once in srtOrdLocs: an existing prefix has its
			// order replaced, a new one is appended; saveIt and details read it.
			int pos = Tools.locate(stck, srtOrdLocs.get(1), 1);
			if (pos > 0 ){
				srtOrdLocs.set(2,pos,orck);
			} else {
			srtOrdLocs.set(1,-1,stck);
			srtOrdLocs.set(2,-1,orck);
			}
			return true;
		}
		return false;		
	}
	/**
	 * Method verifValidLoc 
	 * 1.Check if location already exists.
	 * 2.Check if the change to the location is valid.
	 * @param row
	 * @param newLoc
	 * @return T/F
	 */
	public boolean verifValidLoc(int row, String newLoc){
		errmsg = "";				
		//Check if line already exists
		int lnCT = Tools.dcount(dispLocs,'\u00fe');
		for (int lnII=1; lnII <= lnCT; lnII++){
			if (dispLocs.get(lnII,1).equals(newLoc)){
				EclipseOptionPane.showErrorMessage("Eop Smessdiag", this, "Location already exists on line: " + lnII);
				return false;
			}			
		}
		//OK if valid Change
		try{	
			EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.VFY.VALID.CHANGE", 4);			
			subr.setArg(1,dispLocs.get(row+1,1));
			subr.setArg(2,newLoc);
			subr.setArg(3,branchInp.getID());
			subr.call();
			errmsg = subr.getArg(0);
			if (errmsg.equals("")){return true;}
			else if (errmsg.equals("1") ) {
				int op = EclipseOptionPane.showConfirmDialog("eopYNdiag", this, "Invalid Location According To Product Location Layout Maintenance." +
						"\nDo you want to continue?",  getTitle() , EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);		
					if (op != EclipseOptionPane.YES_OPTION){
						return false;
					}
					return true;
			}
			EclipseOptionPane.showErrorMessage("Eop Smessdiag", this, errmsg);			
			return false;		
		}catch(Exception ex){
			String msg = "Could not call LOC.DB.VFY.VALID.CHANGE subroutine";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
			return false;
		}		
	}
	/**
	 * Keeps the view-only state and the status label in step; it needs createStatusBar to have
	 * run, since viewOnlyLabel is created there.
	 */
	public void setAllViewOnly(boolean enabled) {
		setViewOnly(enabled);
		viewOnlyLabel.setText(enabled ? "View Only" : "");
		table.setNewOk(enabled);
		table.setDeleteOk(enabled);
	}
	/**
	 * Check if changed to prompt save.
	 * @return true/false
	 */
	protected boolean checkSave() {
		// Prompts only when the screen is editable and dirty. Yes passes on the save result, No
		// proceeds and drops the edits, and Cancel stops the caller.
		if (! view_only && changed) {			
			int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
			if (ans == EclipseOptionPane.YES_OPTION){
				if(! saveIt() ){					
					return false;
				}
			} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		return true;		
	}
	/**
	 * Closes any open insert dialog and forgets it, so the next insert request opens a fresh one.
	 */
	public void closeInsertNew(){
		if (insertNewLocs != null) {
			insertNewLocs.closeWindow();
			insertNewLocs = null;
		}
	}
	/**
	 * Closing is refused when the user cancels or the save fails; otherwise the branch lock is
	 * released.
	 */
	public boolean windowCloseAllowed() {
		if (!checkSave()){
			return false;
		}
		if (recordLocked) {
			Tools.releaseRecordLock("PROD.LOCS","BR#" + branchInp.getID());
		}
		return true;
	}
	
	
	/**
	 * Progress dialog that runs the load subroutine and writes the results into the outer screen's
	 * fields; its listener lets the subroutine ask whether to go on.
	 */
	protected class LocationSearchDialog extends SearchItemDialog{
	
		/**
		 * Set when the user tries to close the dialog; the listener answers CANCEL at the next
		 * progress message.
		 */
		private boolean cancelSrch = false;
		/**
		 * The first progress message reveals the buttons and takes focus once.
		 */
		private boolean firstPass = true;
		private String selBranch = "" ;
		
		public LocationSearchDialog(String branch){
			super(LocationDetailMaintenance.this,"Selecting Locations","Selecting Locations...",500);			
			selBranch = branch;
		}
		
		public String getTitle() {
			return "Selecting Locations";
		}
		
		/**
		 * Sets the texts shown while searching and while cancelling.
		 */
		public void initContent() {
			super.initContent();
			search_string = "Selecting Locations...";
			cancel_string = "Ending Select Now...";
			status_bar.setString("Selecting Locations...");
		}
		
		/**
		 * The empty search arguments are ignored; searchImpl reads the criteria from the outer
		 * screen.
		 */
		public void startSearch(){					
			super.startSearch("","","","","");
		}		

		/**
		 * The finally block closes the dialog whenever its frame is still visible, including after
		 * an error.
		 */
		public void search() {
			try {
				searchImpl();
			} finally {
				if (getParentFrame() != null && getParentFrame().getActualContainer().isVisible()){
					closeWindow(false);
				}				
			}
		}
		
		/**
		 * Arguments 0 to 3, 5 and 6 carry the branch, range, extra criteria, sort table and sort
		 * code. Argument 4 returns the lines, 7 the udData and 8 the limit info.
		 */
		private void searchImpl() {
			try{
				EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.MAINT.GET", 9);
				SubroutineListener listener = new SubroutineListener();			
				subr.setUvSubroutineListener(listener);
				subr.setParentPane(LocationDetailMaintenance.this);
				subr.setArg(0,selBranch);
				subr.setArg(1,startLocInp.getID());
				subr.setArg(2,endLocInp.getID());
				subr.setArg(3,addlSel);
				subr.setArg(5,dispSort);
				subr.setArg(6,getSortOpt());
				subr.call();
				closeWindow(false);
				lData.setValue(subr.getArg(4));
				udData.setValue(subr.getArg(7));
				limitInfo = new EDynArray(subr.getArg(8));
			}catch(Exception ex){
				String msg = "Could not call LOC.DB.MAINT.GET subroutine";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
				LOGGER.error(msg, ex, addlInfo);
				return;
			}finally {
				// Always resets the search flag, whether the call succeeded or failed.
				performingSearch = false;			
			}
		}
	

		/**
		 * Receives each progress message from the running subroutine, and its reply decides
		 * whether the subroutine continues.
		 */
		private class SubroutineListener implements UvSubroutineListener {
	
			/**
			 * Shows every message and answers "CANCEL" once the user has asked to stop, otherwise
			 * "GO_ON".
			 */
			public String onMessage(String message) {
				if (firstPass) {
					firstPass = false;
					setButtonVisibility(true);
					requestFocus();
				}
				setStatusLabel(message);
				if (cancelSrch || stop_search) {					
					setStatusLabel("Ending search now...");
					return "CANCEL";
				}
				return "GO_ON";
			}
		}

		/**
		 * Closing the dialog directly is refused; it only flags a cancel, and search() closes the
		 * dialog when the subroutine returns.
		 */
		public boolean windowCloseAllowed() {
			cancelSrch = true;
			return false;
		}
	}
	
		
	/**
	 * Label print dialog for the checked locations. It reads validPrintFormats, defaultPrintFormat
	 * and labelQtyControl from the outer screen, so setLabelPrintData must have run first, which
	 * printLabels ensures.
	 */
	public class PrintShelfLabels extends ContentPane {
		
		private EDynArray locs;

		PrintShelfLabels(EDynArray locs) {
			// Works on a copy of the list passed in.
			this.locs = new EDynArray(locs);
			setTitle("Shelf Label Printing");
		}

		/**
		 * Print runs the count check and returns without closing if the user declines; otherwise
		 * it prints and closes. Every other command just closes.
		 */
		public void actionPerformed(ActionEvent evt) {
			String cmd  = evt.getActionCommand();
			if (cmd.equals("Print")){
				if (! checkLabelCount()){
					return;
				} 
				doPrintLabels();					
				}
			closeWindow(); 
		}
		
		 /**
		  * Total labels = locations × copies. The threshold in value 2 is checked before value 1,
		  * and an empty threshold is skipped. With thresholds 50 and 100, 30 locations × 2 copies
		  * = 60 is not over 100 but is over 50, so the second question is asked.
		  */
		 public boolean checkLabelCount(){
			int cnt = locs.dcount();			
			String msg = "";
			totalLabels = cnt * Tools.uniInt(copies.getID());
			if (totalLabels > labelQtyControl.toInt(1,1,2) && ! labelQtyControl.toString(1,1,2).equals("")) {
					msg = "You are about to print " + totalLabels + " Labels.\nDo you want to continue?";					
				} else if (totalLabels > labelQtyControl.toInt(1,1,1)  && ! labelQtyControl.toString(1,1,1).equals("")){
					msg = "Do you really want to print " + totalLabels + " Labels?";
				}				
				if (! msg.isEmpty()){
					int opt = EclipseOptionPane.showConfirmDialog("confirmLabels", this, msg, "Labels Printing",EclipseOptionPane.YES_NO_OPTION);
					if (opt != EclipseOptionPane.YES_OPTION) {
						return false;
					}
				}
			return true;
		}
		
		/**
		 * An empty document ID in argument 3 is reported as 0 labels printed; otherwise the total
		 * from checkLabelCount is shown.
		 */
		public void doPrintLabels(){				
			try{
				EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.SHELF.LABEL",5);
				subr.setArg(0,branchInp.getID());
				subr.setArg(1,locs);
				subr.setArg(2,copies.getID());			
				subr.setArg(4,format.getID());			
				subr.call();
				String docID = subr.getArg(3);				
				if (docID.equals("")){
					totalLabels = 0;
				} 
				EclipseOptionPane.showMessageDialog("f3", this,totalLabels + " Labels Printed" , getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);				
			} catch(Exception ex){
				String msg = "Could not call LOC.DB.SHELF.LABEL subroutine";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
				LOGGER.error(msg, ex, addlInfo);
			}	
		}		
		/**
		 * The branch is shown read only, the format is limited to the loaded format list and
		 * starts at the default, and copies start at 1.
		 */
		public void initContent() {			
			brDisp = new InputField("brDisp");
			brDisp.setValue(branchInp.getDisplayString());
			brDisp.setEditable(false);
			format = new InputField("format_input",new DataValidation(validPrintFormats), 35, false);			
			format.addInputChangeListener(this);
			format.setPreferredWidth(20);
			format.setValue(defaultPrintFormat);
			copies = new NumberInput("copies",0,false);
			copies.setIntegerPlaces(1);	    	   
			copies.addInputChangeListener(this);
			copies.setPreferredWidth(20);
			copies.setValue("1");
			printButton = new EButton("Print","Print");
			printButton.setMnemonic('P');
			printButton.addActionListener(this);
			cancelButton = new EButton("Cancel","Cancel");
			cancelButton.setMnemonic('C');
			cancelButton.addActionListener(this);
			JPanel mainPanel = new InputPanel();
			mainPanel.add(brDisp,new JLabel("Branch"));
			mainPanel.add(new JSeparator(JSeparator.HORIZONTAL));
			mainPanel.add(format,new JLabel("Format"));
			mainPanel.add(copies,new JLabel("Copies"));
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttonPanel.add(printButton);
			buttonPanel.add(cancelButton);					
			setLayout(new BorderLayout(5,0));
			setBorder(BorderFactory.createLineBorder(Color.gray));
			add(mainPanel,BorderLayout.CENTER);
			add(buttonPanel,BorderLayout.SOUTH);
		}		
	/**
	 * Set by checkLabelCount and read by doPrintLabels for the result message.
	 */
	private int totalLabels = 0;
	private InputField format;
	private InputField brDisp;
	private NumberInput copies;
	private EButton printButton;
	private EButton cancelButton;
	}	
	//Variables
	public EDynArray selLns = new EDynArray();
	/**
	 * Sort names in row 1 and sort clauses in row 2, indexed by the OPT_SORT_* codes.
	 */
	public EDynArray dispSort = new EDynArray();
	/**
	 * Location ID per grid line; its count is the number of loaded lines used throughout.
	 */
	public EDynArray dispLocs = new EDynArray();
	/**
	 * Locations removed or renamed since the last load or save.
	 */
	private EDynArray delLocs = new EDynArray();
	/**
	 * Baseline attribute lines sent to saveIt as the original values.
	 */
	private EDynArray savLData = new EDynArray();
	private EDynArray savDispLocs = new EDynArray();
	/**
	 * Pending prefix/order pairs (prefixes in position 1, orders in position 2) written by
	 * validsort and the details dialog.
	 */
	public EDynArray srtOrdLocs = new EDynArray();
	private EDynArray udData = new EDynArray();
	/**
	 * Per-line attribute lists indexed by the PROD.LOCS position constants; briefly holds the raw
	 * load result in getData.
	 */
	public EDynArray lData = new EDynArray();
	/**
	 * Old/new location pairs from in-grid renames.
	 */
	private EDynArray changedLocs = new EDynArray();
	public EDynArray addlSel = new EDynArray();
	private EDynArray validPrintFormats;
	private EDynArray labelQtyControl = new EDynArray();
	public EDynArray locationLayout = new EDynArray();
	/**
	 * Position 1 is the row limit and position 2 the over-limit message, both replaced on each
	 * load.
	 */
	public EDynArray limitInfo = new EDynArray();
	private String defaultPrintFormat = "";
	private String errmsg ="";	
	public BranchInputField branchInp;	
	private InputField startLocInp;	
	private InputField endLocInp;	
	private EButton srchbtn;	
	/**
	 * The mode the screen was opened in; update uses it to decide whether locking applies.
	 */
	private boolean initViewOnly = false;
	private boolean curLocOnly = false;
	private String branch = "";
	private String stLoc = "";
	private String endLoc = "";	
	private EclipseTable table;
	private EclipseTableColumn[] col;
	protected ELabel viewOnlyLabel;
	protected ELabel msgLabel;
	private ERadioButtonMenuItem sortSortOrder = new ERadioButtonMenuItem("by Sort Order, Pick Group, Zone, Location");
	private ERadioButtonMenuItem sortLoc = new ERadioButtonMenuItem("by Location");
	private ERadioButtonMenuItem sortLocClass = new ERadioButtonMenuItem("by Location Class, Location");
	private ERadioButtonMenuItem sortZone = new ERadioButtonMenuItem("by Zone, Pick Group, Sort Order, Location");
	private ERadioButtonMenuItem sortPickGrp = new ERadioButtonMenuItem("by Pick Group, Zone, Sort Order, Location");
    /**
     * Dirty flag that checkSave, inputValueChanged and display consult; saveIt and reloads clear
     * it.
     */
    public boolean changed = false;
	/**
	 * True while this screen holds the branch lock.
	 */
	private boolean recordLocked = false;
	
	private EMenuItem mItemsave;
	private EMenuItem mItemSelect;
	private  EMenuItem mItemClear;
	private EMenuItem mItemInsert;
	private EMenuItem mItemDeleteSel;
	private EMenuItem mItemDetails; 
	private EMenuItem mItemSearch;
	private EMenuItem mItemClearSearch;
	private EMenuItem mItemPrintLab;
	private EMenuItem mItemLog;
	private EMenuItem mItemViewLoc;
	private EMenuItem mItemDelLocLog;
	
	/**
	 * Sort codes sent to the load subroutine; they match the column positions in dispSort.
	 */
	private static final int OPT_SORT_ORDER = 1;
	private static final int OPT_SORT_LOC = 2;
	private static final int OPT_SORT_CLASS = 3;
	private static final int OPT_SORT_ZONE = 4;
	private static final int OPT_SORT_PKGRP = 5;
	// variables for table PROD.LOCS
	public static final int loc = 1; 
	/**
	 * Attribute positions within each lData line, shared by dispLn, inputValueChanged and
	 * validsort.
	 */
	public static final int zone = 7;	
	public static final int pckGrp = 8;
	public static final int sortPrefix = 11;
	public static final int sortOrder = 12;
	public static final int noPutAway = 18;
	public static final int locClass = 26;
	public static final int prdLimit = 27;
	public static final int rank = 33;	
	/**
	 * Seeded into limitInfo position 1 when the frame opens.
	 */
	private static final int displayLimit = 20000;
	private static final String CLASS_NAME = LocationDetailMaintenance.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
