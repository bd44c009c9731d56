/*
 * A Switchable panel that edits the count-selection settings of an advanced cycle count. These
 * settings are the RF or non-RF generation mode, the sort order, the included location types,
 * three select criteria, and one table row per branch for notify user, sheet type, sheet sort,
 * page break and printer. setData copies fields from the owner's cycleCount record into the
 * widgets, and getData writes them back. The owner object holds that record, the default
 * location-type and printer lists, and the changed flag that the input listeners raise. The
 * printer and page-break choices are shared validations that are refilled for a row just before
 * one of its cells is edited.
 */
package com.obnedor.maintenance.physical;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.AdvCycleCount;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EButtonGroupChangeEvent;
import com.obnedor.inputs.EButtonGroupChangeListener;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.util.EclipseIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AdvancedCycleCountSelect extends Switchable implements InputChangeListener, ActionListener, TableInputChangeListener {

	
	/**
	 * Shared owner: this panel reads its cycleCount record, the rfLocTypes/physLocTypes defaults
	 * and the ptrBranches/ptrIDs/ptrNames lists, and sets its changed flag.
	 */
	AdvancedCycleCount advancedCycleCount;
	
	protected InputField selectType, select1, select2, select3, sortBy;
	protected InputField locTypes;
	protected InputPanel sortByPanel;
	protected EButton startButton;
	protected ELabel activeLabel;
	protected EclipseTable table;

	public AdvancedCycleCountSelect(AdvancedCycleCount advancedCycleCount) {
		this.advancedCycleCount = advancedCycleCount;
		setLayout(new BorderLayout());
		add(createNorthPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createSouthPanel(), BorderLayout.SOUTH);
	}

	
	
	
	
	
	private JPanel createNorthPanel() {
		// Location types carry separate ID and display lists, so setLocTypes must set both the ID
		// and the display string on this field.
		locTypes = new InputField("locTypes", new DataValidation(AdvCycleCount.VALID_LTYPE_IDS, AdvCycleCount.VALID_LTYPE_DISPLAY), -1, false, "Valid Location Types", "LTYPES");
		selectType = new InputField("selectType", new DataValidation(AdvCycleCount.VALID_SELECT_TYPES), -1, true);
		select1 = new InputField("select1", new DataValidation(AdvCycleCount.VALID_SELECTS), -1, true);
		select2 = new InputField("select2", new DataValidation(AdvCycleCount.VALID_SELECTS), -1, true);
		select3 = new InputField("select3", new DataValidation(AdvCycleCount.VALID_SELECTS), -1, true);
		sortBy = new InputField("sortBy", new DataValidation(AdvCycleCount.VALID_SORTBYS), -1, true);
		// Default sort; setData applies it again whenever the loaded record has no sort value.
		sortBy.setValue("Price Line");

		// Registering every selection input and the start button here makes them follow the
		// panel's setIDOnly and setViewOnly switches.
		addIDOnlyComponent(locTypes);
		addIDOnlyComponent(selectType);
		addIDOnlyComponent(select1);
		addIDOnlyComponent(select2);
		addIDOnlyComponent(select3);
		addIDOnlyComponent(sortBy);
		addViewOnlyComponent(locTypes);
		addViewOnlyComponent(selectType);
		addViewOnlyComponent(select1);
		addViewOnlyComponent(select2);
		addViewOnlyComponent(select3);
		addViewOnlyComponent(sortBy);
		locTypes.addInputChangeListener(this);
		selectType.addInputChangeListener(this);
		select1.addInputChangeListener(this);
		select2.addInputChangeListener(this);
		select3.addInputChangeListener(this);
		sortBy.addInputChangeListener(this);
		
		sortByPanel = new InputPanel();
		sortByPanel.add(new JLabel("Sort By"), sortBy);
		// Starts hidden; the mode listener and setData show it only when the selected mode does
		// not start with "RF".
		sortByPanel.setVisible(false);

		String [] options = { "RF Count",  "Non-RF Count" };
		RFOptions = new EclipseRadioButtonGroup("RFOptions", options, 1, 2, 0);
		RFOptions.addButtonSelectionListener(new EButtonGroupChangeListener() {
			@Override
			public void selectedButtonChanged(EButtonGroupChangeEvent evt) {
				// Switching mode replaces the location types with the owner's default list for
				// that mode, discarding any edited list. It marks the count changed only when a
				// count ID is loaded.
				sortByPanel.setVisible(!RFOptions.getValue().startsWith("RF"));
				setLocTypes(RFOptions.getValue().startsWith("RF")?advancedCycleCount.rfLocTypes:advancedCycleCount.physLocTypes);
				if (!advancedCycleCount.cycleCount.getID().isEmpty())
					advancedCycleCount.changed = true;
			}
		});
		
		JPanel rfPanel = new JPanel(new BorderLayout());
		rfPanel.setBorder(BorderFactory.createTitledBorder("Generate"));
		rfPanel.add(RFOptions, BorderLayout.CENTER);
		rfPanel.add(sortByPanel, BorderLayout.SOUTH);
		
		
		
		JPanel locPanel = new InputPanel();
		locPanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		locPanel.add(locTypes, new JLabel("Include Location Types"));
		

		
		
		JPanel selPanel = new InputPanel();
		selPanel.setBorder(BorderFactory.createTitledBorder("Count Selections"));
		selPanel.add("Select Type", selectType);
		selPanel.add("Select 1", select1);
		selPanel.add("Select 2", select2);
		selPanel.add("Select 3", select3);
		
		
		JPanel apanel = new JPanel(new BorderLayout());
		apanel.add(rfPanel, BorderLayout.CENTER);
		apanel.add(locPanel, BorderLayout.SOUTH);
		
		JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		panel.add(apanel);
		panel.add(selPanel);
		return panel;
	}

	

	private JPanel createCenterPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(20,5,10,5));
		panel.add(createTable(), BorderLayout.CENTER);
		return panel;
	}
	

	
	private JPanel createSouthPanel() {

		startButton = new EButton("startCount", "Start Count", START_ICON);
		startButton.setMnemonic('C');
		startButton.addActionListener(this);
		startButton.setMargin(new Insets(5,10,5,10));
		addIDOnlyComponent(startButton);
		addViewOnlyComponent(startButton);
		Font font = startButton.getFont();
		// Enlarges the base font by 30 percent (12pt becomes 15.6pt); the same size is reused for
		// the status label.
		float size = font.getSize()*1.3f;
		startButton.setFont(font.deriveFont(size));
		
		activeLabel = new ELabel("active", "");
		activeLabel.setFont(font.deriveFont(size));
		activeLabel.setForeground(Color.blue);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
		panel.add(activeLabel, BorderLayout.CENTER);
		panel.add(startButton, BorderLayout.EAST);
		return panel;
	}


	private Container createTable() {
		// The array size of 6 must match the COL_* constants 0..5, which index these columns
		// everywhere else.
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[COL_BR] = TableColumnFactory.createBranchColumn("Branch", false, 8);
		cols[COL_USER] = TableColumnFactory.createInputTableColumn("Notify User", new Validation("INITIALS,3","MCU"), -1, true, false);
		cols[COL_TYPE] = TableColumnFactory.createInputTableColumn("Sheet Type", new DataValidation(AdvCycleCount.VALID_SHEET_TYPES), -1, true, false);
		cols[COL_SORT] = TableColumnFactory.createInputTableColumn("Sheet Sort", new DataValidation(AdvCycleCount.VALID_SHEET_SORTS), -1, true, false);
		// One validation object serves every row of each of these two columns, so its list is
		// rebuilt for the row being edited.
		cols[COL_BRK] = TableColumnFactory.createInputTableColumn("Sheet Page Break", this.breakValidation, -1, true, false);
		cols[COL_PRT] = TableColumnFactory.createInputTableColumn("Printer", printerValidation, -1, true, false);
		
		table = new EclipseTable(cols, false, false, false, false);
		table.addTableInputChangeListener(this);
		table.setHelpID("defineCountSelectionsTable");
		addViewOnlyComponent(table);
		addIDOnlyComponent(table);
		// Called before a cell is edited; it refills the shared printer or break list for that row
		// and returns true in every case, so all cells stay editable.
		table.setEditabilityVerifier(new EditabilityVerifier() {
			@Override
			public boolean verifyEditability(int row, int col) {
				if (col==COL_PRT)
					setPrinterValidation(row);
				else if (col==COL_BRK)
					setSheetBreakValidation(row);
				return true;
			}
		});
		return table.getScrollContainer();
	}
	

	
	
	/**
	 * Builds the printer choices for one row: HOLD/Hold always comes first, followed by the
	 * printer IDs and names stored for the row's branch (column 0).
	 */
	public void setPrinterValidation(int row) {
		EDynArray id_list = new EDynArray();
		EDynArray display_list = new EDynArray();
		id_list.set(1, "HOLD");
		display_list.set(1, "Hold");
		String br = table.getIDValueAtAbsolute(row, 0);
		// A position above 0 means the branch was found; for example, a match on the second
		// ptrBranches entry appends ptrIDs and ptrNames at position 2.
		int pos = Tools.locate(br, advancedCycleCount.ptrBranches, 1);
		if (pos>0) {
			id_list.append(1, advancedCycleCount.ptrIDs.get(pos));
			display_list.append(1, advancedCycleCount.ptrNames.get(pos));
		}
		printerValidation.setDataList(id_list, display_list);
	}
	
	
	
	/**
	 * Page-break choices for a row come from its BRKS data stored by setData or setBranches, with
	 * two fixed entries placed in front.
	 */
	public void setSheetBreakValidation(int row) {
		EDynArray breaks = table.getAdditionalData("BRKS", row);
		if(breaks==null)
			breaks = new EDynArray();
		// Each insert goes at position 1, so after both inserts the order is "No Page Breaks",
		// "Line", then the location breaks.
		breaks.insert(1, 1, "Line");
		breaks.insert(1, 1, "No Page Breaks");
		breakValidation.setDataList(breaks);
	}
	
	
	
	/**
	 * Loads the record into the screen. Branch rows are counted from BRANCH_IDS, and the other
	 * per-branch fields are parallel lists read at the same row position.
	 */
	public void setData() {
		if (advancedCycleCount.cycleCount.getField(AdvCycleCount.GEN_RF).toBoolean())
			RFOptions.setSelectedButton("RF Count");
		else
			RFOptions.setSelectedButton("Non-RF Count");
		sortBy.setValue(advancedCycleCount.cycleCount.getField(AdvCycleCount.SORT_BY).toString());
		if (sortBy.getID().isEmpty())
			sortBy.setValue("Price Line");
		sortByPanel.setVisible(!RFOptions.getValue().startsWith("RF"));
		setLocTypes(advancedCycleCount.cycleCount.getField(AdvCycleCount.INCL_LOC_TYPES));
		// Select options nest the select type at (1,1) and the three selects at (1,2,1..3);
		// getData writes the same layout.
		EDynArray selectOptions = new EDynArray(advancedCycleCount.cycleCount.getField(AdvCycleCount.SELECT_OPTIONS));
		selectType.setValue(selectOptions.get(1,1));
		select1.setValue(selectOptions.get(1,2,1));
		select2.setValue(selectOptions.get(1,2,2));
		select3.setValue(selectOptions.get(1,2,3));
		
		EDynArray breaks = new EDynArray();
		// Branch IDs are read one level deeper, at (1,1,row), than the other per-branch fields,
		// which use (1,row).
		int brCnt = advancedCycleCount.cycleCount.getField(AdvCycleCount.BRANCH_IDS).dcount(1, 1);
		EDynArray data = new EDynArray();
		for (int row=1; row<=brCnt; row++) {
			String br = advancedCycleCount.cycleCount.getField(AdvCycleCount.BRANCH_IDS).toString(1,1,row);
			breaks.set(row, getLocationBreaks(br));
			data.set(row,COL_BR+1,br);
			data.set(row,COL_USER+1,advancedCycleCount.cycleCount.getField(AdvCycleCount.NOTIFY_USERS).toString(1,row));
			data.set(row,COL_TYPE+1,advancedCycleCount.cycleCount.getField(AdvCycleCount.SHEET_TYPE).toString(1,row));
			data.set(row,COL_SORT+1,advancedCycleCount.cycleCount.getField(AdvCycleCount.SHEET_SORT).toString(1,row));
			data.set(row,COL_BRK+1,advancedCycleCount.cycleCount.getField(AdvCycleCount.SHEET_BRK).toString(1,row));
			// HOLD maps to "Hold", an empty ID leaves an empty display, and any other ID takes its
			// display from the PRINT.PORT record; if that read throws, the row falls back to HOLD.
			String ptrID = advancedCycleCount.cycleCount.getField(AdvCycleCount.PRT_IDS).toString(1,row);
			String ptrDisp = "";
			if (ptrID.equals("HOLD")) 
				ptrDisp = "Hold";
			else if (!ptrID.isEmpty()) {
				try {
					ptrDisp = Tools.readRecord("PRINT.PORT", ptrID, 9).toString(1, 1);
				} catch (Exception ex) {
					ptrID = "HOLD";
					ptrDisp = "Hold";
				}
			}
			data.set(row,COL_PRT+1,ptrID+"\u00fc"+ptrDisp);
		}
		// The per-row break lists go in as BRKS additional data, which setSheetBreakValidation and
		// setBranches read back.
		table.setData(data, true, BRKS, breaks);
	}
	
	
	
	/**
	 * Shows a list of location-type IDs with readable names; an ID not found among the valid types
	 * is shown as the raw ID.
	 */
	public void setLocTypes(EDynArray typeIDs) {
		EDynArray displays = new EDynArray();
		int cnt=typeIDs.dcount(1);
		for (int x=1; x<=cnt; x++) {
			String id = typeIDs.get(1, x).toString();
			// With a start of 0, a found ID gives a position above -1, and that position indexes
			// VALID_LTYPE_DISPLAY directly.
			int pos = Tools.locate(id, AdvCycleCount.VALID_LTYPE_IDS.raise(1), 0);
			if (pos>-1)
				displays.set(1, x, AdvCycleCount.VALID_LTYPE_DISPLAY.get(1, pos));
			else
				displays.set(1, x, id);
		}
		locTypes.setID(typeIDs.toString());
		locTypes.setDisplayString(displays.toString());
	}
	
	
	/**
	 * Writes the screen back into the record. GEN_RF becomes "1" for RF and empty otherwise, and
	 * table row n-1 fills value n of each per-branch field.
	 */
	public void getData() {
		advancedCycleCount.cycleCount.setField(AdvCycleCount.GEN_RF, RFOptions.getValue().startsWith("RF")?"1":"");
		advancedCycleCount.cycleCount.setField(AdvCycleCount.SORT_BY, sortBy.getID());
		advancedCycleCount.cycleCount.setField(AdvCycleCount.INCL_LOC_TYPES, locTypes.getID());
		EDynArray selectOptions = new EDynArray();
		selectOptions.set(1, 1, selectType.getID());
		selectOptions.set(1, 2, 1, select1.getID());
		selectOptions.set(1, 2, 2, select2.getID());
		selectOptions.set(1, 2, 3, select3.getID());
		advancedCycleCount.cycleCount.setField(AdvCycleCount.SELECT_OPTIONS, selectOptions);
		
		
		EDynArray users = new EDynArray();
		EDynArray prtIDs = new EDynArray();
		EDynArray sheetTypes = new EDynArray();
		EDynArray sheetSorts = new EDynArray();
		EDynArray sheetBreaks = new EDynArray();
		// Branch IDs are not written here; only the editable columns are copied, in table row
		// order.
		int brCnt = table.getRowCount();
		for (int row=0; row<brCnt; row++) {
			users.set(1, row+1, table.getIDValueAtAbsolute(row,COL_USER));
			sheetTypes.set(1, row+1, table.getIDValueAtAbsolute(row,COL_TYPE));
			sheetSorts.set(1, row+1, table.getIDValueAtAbsolute(row,COL_SORT));
			sheetBreaks.set(1, row+1, table.getIDValueAtAbsolute(row,COL_BRK));
			prtIDs.set(1, row+1, table.getIDValueAtAbsolute(row,COL_PRT));
		}
		advancedCycleCount.cycleCount.setField(AdvCycleCount.NOTIFY_USERS, users);
		advancedCycleCount.cycleCount.setField(AdvCycleCount.SHEET_TYPE, sheetTypes);
		advancedCycleCount.cycleCount.setField(AdvCycleCount.SHEET_SORT, sheetSorts);
		advancedCycleCount.cycleCount.setField(AdvCycleCount.SHEET_BRK, sheetBreaks);
		advancedCycleCount.cycleCount.setField(AdvCycleCount.PRT_IDS, prtIDs);
	}
	
	
	
	/**
	 * Clears the selections, the table and the status text, and resets location types to the
	 * current mode's default; the mode and sort-by value are kept.
	 */
	public void resetScreen() {
		setLocTypes(RFOptions.getValue().startsWith("RF")?advancedCycleCount.rfLocTypes:advancedCycleCount.physLocTypes);
		selectType.setValue("");
		select1.setValue("");
		select2.setValue("");
		select3.setValue("");
		table.clearTable();
		this.activeLabel.setText("");
	}
	
	
	
	/**
	 * Start Count runs only after three guards, in order: a loaded count ID, the define tab's
	 * required fields, and confirmation when the end date is before today. Each failed guard moves
	 * focus or returns without starting.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.startsWith("Start")) {
			if(advancedCycleCount.cycleCount.getID().isEmpty()) {
				advancedCycleCount.countIDField.requestFocus();
				return;
			}
			if(!advancedCycleCount.defineTab.checkRequiredFields()) {
				advancedCycleCount.requestFocus(AdvancedCycleCount.Tabs.DEFINE);
				return;
			}
			// The end date ID and today are compared as integers; only a YES answer lets an
			// expired count start.
			if(Tools.uniInt(advancedCycleCount.defineTab.endDate.getID())<advancedCycleCount.today) {
				int opt = EclipseOptionPane.showConfirmDialog("dateError",advancedCycleCount,"Advanced Cycle Count ended on "+advancedCycleCount.defineTab.endDate.getDisplayString()+"\nDo you want to update the count progress?","Confirm Start Count", EclipseOptionPane.YES_NO_OPTION);
				if (opt != EclipseOptionPane.YES_OPTION)
					return;
			}
			advancedCycleCount.startCount();
		}
	}
	
	
	/**
	 * Any table edit marks the count as changed.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		advancedCycleCount.changed = true;
	}
	
	

	/**
	 * Any selection field edit marks the count as changed.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		advancedCycleCount.changed = true;
	}
	
	
	
	/**
	 * Public wrappers so the owner can switch this panel's registered components.
	 */
	public void setSelectIDOnly(boolean enabled) {
		setIDOnly(enabled);
	}
	
	
	
	public void setSelectViewOnly(boolean enabled) {
		setViewOnly(enabled);
	}






	/**
	 * Rebuilds the table for a new branch list in the order of brs. Rows for branches already
	 * present keep their data and break lists; new branches get only the branch column and fresh
	 * breaks. For example, rows A,B with brs B,C give B's old row followed by a new row for C; A
	 * is dropped.
	 */
	public void setBranches(EDynArray brs) {
		EDynArray brList = new EDynArray();
		EDynArray origData = table.getData();
		EDynArray origBreaks = table.getAdditionalData("BRKS");
		int cnt=table.getRowCount();
		for (int row=0; row<cnt; row++)
			brList.append(table.getIDValueAtAbsolute(row,0));
		table.clearTable();
		
		EDynArray locBreaks = new EDynArray();
		int brCnt = brs.dcount(1);
		EDynArray data = new EDynArray();
		for (int row=1; row<=brCnt; row++) {
			String br =  brs.toString(1, row);
			// brList is built by append, so its positions are 1-based and line up with
			// origData.get(pos) and origBreaks.get(pos).
			int pos = Tools.locate(br, brList, 1);
			if (pos>0) {
				data.set(row, origData.get(pos));
				locBreaks.set(row, origBreaks.get(pos));
			}
			else {
				data.set(row, COL_BR+1, br);
				locBreaks.set(row, getLocationBreaks(br));
			}
		}
		table.setData(data, true, BRKS, locBreaks);
	}
	
	
	
	
	
	/**
	 * Reads the branch's PROD.LOCATION.LAYOUT control record. It keeps the attribute 5 entry at
	 * each position whose attribute 6 value is a positive number; for example, attribute 6 values
	 * 3, 0 and 2 keep positions 1 and 3.
	 */
	public EDynArray getLocationBreaks(String branch) {
		EDynArray breaks = new EDynArray();
		EDynArray layout_rec = Tools.readControlRecord("PROD.LOCATION.LAYOUT~"+branch);
		int ct = Tools.dcount(layout_rec.get(6),'\u00fd');
		for (int x=1; x<=ct; x++) {
			String loc_len = layout_rec.get(6,x).toString();
			// Non-numeric and zero lengths are skipped, so only sized location segments become
			// break choices.
			if (Tools.isNumeric(loc_len) && Integer.parseInt(loc_len)>0)
				breaks.append(x, (layout_rec.get(5,x)));
		}
		return breaks.lower(1);
	}
	
	
	/**
	 * Returns the 0-based table row holding the branch; 0 is also returned when no row matches.
	 */
	public int getBrRow(String br) {
		int cnt = table.getRowCount();
		for (int brRow=0; brRow<cnt; brRow++) {
			if (table.getIDValueAtAbsolute(brRow,COL_BR).equals(br))
				return brRow;
		}
		return 0;
	}
	
	
	
	
	
	
	
	
	
	
	

	/**
	 * Shared validations whose lists are replaced for each row before editing; the values given
	 * here are only their initial entries.
	 */
	protected DataValidation printerValidation = new DataValidation("HOLD");
	protected DataValidation breakValidation = new DataValidation("No Page Breaks");

	protected EclipseRadioButtonGroup RFOptions;

	
	/**
	 * 0-based table column indexes; setData adds 1 to each for the 1-based EDynArray positions.
	 */
	protected final static int COL_BR = 0;
	protected final static int COL_USER = 1;
	protected final static int COL_TYPE = 2;
	protected final static int COL_SORT = 3;
	protected final static int COL_BRK = 4;
	protected final static int COL_PRT = 5;
	public final static String BRKS = "BRKS";

	
	
	/**
	 * Shared 36-size start icon used by the Start Count button.
	 */
	public static Icon START_ICON = EclipseIcon.START.getImage(36f);
	
	

}
