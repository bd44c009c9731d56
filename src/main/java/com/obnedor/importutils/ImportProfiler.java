/*
 * Lets a user create, load, copy, save and delete an import profile record: an import processing
 * routine, an action class, a file name, two mutually exclusive profile-type check boxes and a
 * seven-column table of field definitions. The base maintenance pane drives the record lifecycle
 * by calling the *Impl methods, and each of them works on the importProfile field. Input events
 * come back into inputValueChangedImpl, and table edits into inputValueChanged. These keep three
 * fields in step: a non-empty routine or action class locks the file field, a chosen file forces
 * the dictionary routine and action class, and bank reconciliation forces its own values.
 * buildDictionariesForFile then refreshes the Field ID choices.
 */
package com.obnedor.importutils;

import com.obnedor.AbstractMaintenancePane;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.ImportProfile;
import com.obnedor.importutils.actions.AbstractActionsClass;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The data entry screen for import profiles.
 */
public class ImportProfiler
	extends AbstractMaintenancePane
	implements EditabilityVerifier, MouseListener {
	/**
	 * Its setEditable override refuses editing while universeFileField holds a value, so the file
	 * field's setting wins over the routine.
	 */
	private InputField		pickRoutineField;
	private InputField		actionClassField;
	/**
	 * Its choices come from universeFiles, and a value here forces the routine and action class
	 * through setFieldsUniverseField.
	 */
	private InputField		universeFileField;
	private EclipseCheckBox	orderEntryProf;
	private EclipseCheckBox	bankReconProf;
	/**
	 * Filled once in initContent from the subroutine result, minus restricted entries; it is left
	 * empty if the call fails, so building the file field's validation still works.
	 */
	private EDynArray		universeFiles;
	/**
	 * A single Validation object shared with the Field ID column; buildDictionariesForFile
	 * replaces its validation string in place, so the column's choices change without rebuilding
	 * the table.
	 */
	private Validation		fieldIDValidation;
	private EclipseTable	table;
	private EclipseStatusBar statusBar;
	/**
	 * Replaced by a new ImportProfile on every create, load and reset, so no record state carries
	 * over between records.
	 */
	private ImportProfile	importProfile;
	private ELabel			programQuestionLabel;
	private ELabel			actionQuestionLabel;
	/**
	 * Stays null unless getExternalMenusAdditional built the development menu, so every use checks
	 * for null first.
	 */
	private ECheckBoxMenuItem eclipseOnlyMenu;
	/**
	 * Holds "Eclipse Profile" while the eclipseOnly flag is set and is blank otherwise; only
	 * setEclipseOnly changes its text.
	 */
	private ELabel			eclipseOnlyLabel;
	/**
	 * The default constructor.
	 */
	public ImportProfiler() {
		// TITLE, the record label and a fresh ImportProfile go to the base pane; what the two
		// boolean flags control is decided by the base class.
		super(TITLE, "Profile", new ImportProfile(), true, true);
		
		// Read later to decide whether the extra menu is built and whether eclipse-only records
		// open as view-only.
		dev_account = Tools.isEclipseDevelopAccount();
	}
	/**
	 * Initializes the screen components.
	 */
	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		
		// The subroutine takes one argument slot, and the file list comes back in slot 0 after
		// call().
		EclipseSubroutine subr = new EclipseSubroutine("SOLAR.GET.UV.FILES", 1);
		try {
			subr.call();
			
			// Get list of all Universe files
			universeFiles = new EDynArray(subr.getArg(0));
			
			// Remove all files marked as restricted
			EDynArray restrictedFiles = Tools.getRestrictedUniverseFiles();
			// For each restricted name, locate gives the value's position in attribute 1, or 0
			// when it is absent. Only that one position is removed, so a name listed twice in
			// universeFiles keeps its second copy. Example: if "X" sits at position 3, remove(1,
			// 3) drops it and later entries shift down by one.
			int pos = 0;
			int rest_ct = restrictedFiles.dcount();
			for (int ct = 1; ct <= rest_ct; ct++) {
				pos = universeFiles.locate(restrictedFiles.toString(ct),1, 1);
				if (pos > 0) {
					universeFiles.remove(1, pos);
				}
			}
		}
		catch (Exception se) {
			// Any failure shows an error and falls back to an empty list, so the screen still
			// opens and the file field simply has no choices.
			String error_message = "Failed to complete call to subroutine SOLAR.GET.UV.FILES.";
			EclipseOptionPane.showErrorMessage("error_get_uv_files", this, error_message);
			
			LOGGER.error("Failed to complete call to retrieve Universe Files");
			universeFiles = new EDynArray();
		}
		
		// Panel for the Import Profile ID
		JPanel idPanel = getHeaderPanel();
		
		// Top section
		pickRoutineField = new InputField("pick_routine", new Validation("S:VERF.PGM.NAME.IMPORT", "MCU"), 25, true) {
			// Checks universeFileField at the moment of each call, so the result depends on
			// whether the file field has already been cleared or set when setEditable runs.
			@Override public void setEditable(boolean editable) {
				// Can only edit if the universe file is empty
				if (universeFileField.getID().isEmpty()) super.setEditable(editable);
				else super.setEditable(false);
			}
		};
		// Uses ActionClassValidation for its choices and allows 50 characters; the same file-field
		// rule as the routine field locks it.
		actionClassField = new InputField("action_class", new ActionClassValidation(), 50, true) {
			@Override public void setEditable(boolean editable) {
				// Can only edit if the universe file is empty
				if (universeFileField.getID().isEmpty()) super.setEditable(editable);
				else super.setEditable(false);
			}
		};
		pickRoutineField.addInputChangeListener(this);
		actionClassField.addInputChangeListener(this);
		programQuestionLabel = new ELabel("program_help", ImageLoader.getImageIcon("dialog_question_circle_small1.gif"));
		programQuestionLabel.addMouseListener(this);
		actionQuestionLabel = new ELabel("action_help", ImageLoader.getImageIcon("dialog_question_circle_small1.gif"));
		actionQuestionLabel.addMouseListener(this);
		// The choice list is "D:" followed by attribute 1 of the filtered universeFiles.
		universeFileField = new InputField("uv_files",new Validation("D:"+universeFiles.toString(1), "MCU"), 25, true) {
			@Override public void setEditable(boolean editable) {
				// Can only edit if the pick routine and action class are empty or set for dictionary imports
				String routine = pickRoutineField.getID();
				String action = actionClassField.getDisplayString();
				// Unlocks only when the routine and action class are both blank or both hold the
				// dictionary-import values that setFieldsUniverseField writes. The action class is
				// compared by its display string, so renaming that description in
				// setFieldsUniverseField means changing it here too.
				if (routine.isEmpty() || routine.equals("IMPORT.DICTIONARY")) {
					if (action.isEmpty() || action.equals("Dictionary Actions Class")) {
						super.setEditable(editable);
					}
					else super.setEditable(false);
				}
				else super.setEditable(false);
			}
		};
		// All five header inputs report to this pane, and inputValueChangedImpl tells them apart
		// by event source.
		universeFileField.addInputChangeListener(this);
		orderEntryProf = new EclipseCheckBox("ordEntryProf");
		orderEntryProf.addInputChangeListener(this);
		bankReconProf = new EclipseCheckBox("bankReconProf");
		bankReconProf.addInputChangeListener(this);
		
		// Panel around the pick routine
		JPanel pickPanel = new JPanel(new GridBagLayout());
		// The help icon sits in column 0 with weight 0, so it keeps its size, and the input field
		// in column 1 takes all extra width through weight 1.0.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0;
		pickPanel.add(programQuestionLabel,gc);
		
		gc.gridx++;
		gc.weightx = 1.0;
		pickPanel.add(pickRoutineField,gc);
		
		// Panel around the action class
		JPanel actionPanel = new JPanel(new GridBagLayout());
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0;
		actionPanel.add(actionQuestionLabel,gc);
		
		gc.gridx++;
		gc.weightx = 1.0;
		actionPanel.add(actionClassField,gc);
		
		// A save cannot go ahead with an empty routine; the base pane shows the given message.
		addRequiredField(pickRoutineField,"Import Processing Routine must be specified!");
		// Registers each header input, and later the table, with the base pane's ID-only and
		// view-only groups, so the base class can switch them together.
		addIDOnlyComponent(pickRoutineField);
		addIDOnlyComponent(actionClassField);
		addIDOnlyComponent(universeFileField);
		addIDOnlyComponent(orderEntryProf);
		addIDOnlyComponent(bankReconProf);
		addViewOnlyComponent(pickRoutineField);
		addViewOnlyComponent(actionClassField);
		addViewOnlyComponent(universeFileField);
		addViewOnlyComponent(orderEntryProf);
		addViewOnlyComponent(bankReconProf);
		// Each add pairs a caption with a component, one row per entry, in the order shown.
		InputPanel fieldPanel = new InputPanel();
		fieldPanel.add("Import Processing Routine", pickPanel);
		fieldPanel.add("Action Class", actionPanel);
		fieldPanel.add("Universe File", universeFileField);
		fieldPanel.add("Order Entry Profile", orderEntryProf);
		fieldPanel.add("Bank Reconciliation Profile", bankReconProf);
		
		// Center section
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(fieldPanel,BorderLayout.NORTH);
		centerPanel.add(createTable(),BorderLayout.CENTER);
		
		// Status bar
		eclipseOnlyLabel = new ELabel("status","");
		eclipseOnlyLabel.setForeground(Color.blue);
		eclipseOnlyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusBar = new EclipseStatusBar();
			// The three width shares sum to 1.0: the eclipse-only label, a filler, then the base
			// pane's status label.
			statusBar.add(eclipseOnlyLabel,0.15);
			statusBar.add(new ELabel("filler"),0.7);
			statusBar.add(getStatusTracker().getStatusLabel(),0.15);
		add(idPanel,BorderLayout.NORTH);
		add(centerPanel,BorderLayout.CENTER);
		add(statusBar,BorderLayout.SOUTH);
	}
	
	/**
	 * Adds the Eclipse maintenance menu for development accounts.
	 * @return EMenu[]
	 */
	@Override public EMenu[] getExternalMenusAdditional() {
		// Non-development accounts get null, meaning no extra menus, and eclipseOnlyMenu stays
		// null for them.
		EMenu[] menus = null;
		if (dev_account) {
			menus = new EMenu[1];
			
			menus[0] = new EMenu("Eclipse Maintenance",'E', this, this);
				// actionPerformedImpl recognises this item by the command text "Eclipse Profile
				// Only", so the two strings must stay identical.
				eclipseOnlyMenu = menus[0].addCheckBoxItem("Eclipse Profile Only",'E', 0, true, true);
		}
		return menus;
	}
	/**
	 * Creates the table that displays the dictionary information.
	 * @return Container
	 */
	private Container createTable() {
		// Fields
		fieldIDValidation = new Validation("", "MCU");
		
		// Choosing the "<Custom>" entry in either list makes inputValueChanged prompt for free
		// text, which then replaces the cell.
		Validation fieldValidation =
			new Validation("D:,Branch (No Territories),Branch (All),Numeric,Date,"+
						   "Customer,Vendor,Product,Price Line,Buy Line,"+
						   "Sell Group,Buy Group,User,<Custom>", "");
		Validation fieldConversion =
			new Validation("D:,Entity Desc,Product Desc,Price Line Desc,Buy Line Desc,"+
						   "User Name,Upper Case,Lower Case,<Custom>", "");
		
		// Table
		EclipseTableColumn cols[] = new EclipseTableColumn[7];
		// Each cols index comes from the COL_ constants 0 to 6. loadRecordImpl and saveRecordImpl
		// use the same order, shifted by one, for record attributes 1 to 7.
		cols[COL_FIELD_LABEL] = TableColumnFactory.createInputTableColumn("Field Label", null, 30, true,false,30);
		cols[COL_FIELD_ID] = TableColumnFactory.createInputTableColumn("Field ID", fieldIDValidation, 20, true, false, 20);
		cols[COL_REQUIRED] = TableColumnFactory.createCheckBoxColumn("Required");
		cols[COL_CONSTANT] = TableColumnFactory.createCheckBoxColumn("Constant Value Allowed");
		cols[COL_DEFAULT] = TableColumnFactory.createCheckBoxColumn("Default Value Allowed");
		cols[COL_VALIDATION] = TableColumnFactory.createInputTableColumn("Field Validation",fieldValidation, -1, true, false,20);
		cols[COL_CONVERSION] = TableColumnFactory.createInputTableColumn("Field Conversion",fieldConversion, -1, true, false,20);
		
		// The warning icon and tooltip are keyed by the "MULTI_VALUE" additional data, which
		// loadRecordImpl and inputValueChanged set per row.
		cols[COL_FIELD_ID].installFieldIcon(new AddlDataFieldIcon("images/error_warn.png", "MULTI_VALUE"));
		EToolTipCondition condition = new EToolTipCondition("multiValueWarning","MULTI_VALUE");
			condition.setToolTipOnAnyMatch("WARNING! Multi-Valued Dictionary Selected!");
		cols[COL_FIELD_ID].addToolTipCondition(condition);
		
		table = new EclipseTable(cols);
		table.setToolTipEnabled(true);
		// Every cell edit goes through verifyEditability, and every committed change goes to
		// inputValueChanged.
		table.setEditabilityVerifier(this);
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		table.setHelpID("importTable");
		// Adding or removing rows does not go through the input listener, so this listener marks
		// the record changed.
		table.addTableRowListener(new TableRowListener() {
			public void tableRowChanged(TableRowEvent evt) {
				getStatusTracker().markChanged();
			}
		});
		
		addIDOnlyComponent(table);
		addViewOnlyComponent(table);
		
		// The layout receives the table's pageable scroll container rather than the table itself.
		return table.getPageableScrollContainer();
	}
	/**
	 * Loads the dictionaries of the given file as the choices for the Field ID column.
	 * @param file String
	 */
	private void buildDictionariesForFile(String file) {
		// An empty file clears the Field ID choices without calling the host subroutine.
		if (file.isEmpty()) {
			fieldIDValidation.setValidationString("");
			return;
		}
		// Retrieve the list of dictionaries
		EclipseSubroutine subr = new EclipseSubroutine("SOLAR.GET.FILE.DICTS", 6);
		subr.setArg(0,file);
		subr.setArg(2,"D");
		try {
			subr.call();
			
			EDynArray dictionaries = new EDynArray(subr.getArg(1));
			// Turns the returned list into a "D:" choice string on the shared validation used by
			// the Field ID column.
			fieldIDValidation.setValidationString("D:"+dictionaries);
		
		}
		catch (SessionException se) {
			// On failure the Field ID column is left with no choices instead of stale ones from an
			// earlier file.
			LOGGER.error("Failed to retrieve dictionaries for Universe File");
			fieldIDValidation.setValidationString("");
		}
	}
	/**
	 * 
	 * @see com.obnedor.table.EditabilityVerifier#verifyEditability(int, int)
	 * @param row int
	 * @param col int
	 * @return boolean
	 */
	public boolean verifyEditability(int row, int col) {
		// The label column is always editable. Every other column needs a label in column 0,
		// columns after Field ID also need an ID, and Default is locked while Required is "1".
		// Example: label "Qty" with an empty ID allows editing the ID but not Required.
		if (col == COL_FIELD_LABEL) return true;
		if (table.getIDValueAtAbsolute(row,0).isEmpty()) return false;
		if (col > COL_FIELD_ID && table.getIDValueAtAbsolute(row,COL_FIELD_ID).isEmpty()) return false;
		if (col == COL_DEFAULT && table.getIDValueAtAbsolute(row,COL_REQUIRED).equals("1")) return false;
		return true;
	}
	/**
	 * 
	 * @see com.obnedor.AbstractMaintenancePane#createNewRecordImpl(String)
	 * @param profileID String
	 */
	protected void createNewRecordImpl(String profileID) {
		// A new record starts from a fresh ImportProfile, and focus goes to the routine, which is
		// the first required input.
		importProfile = new ImportProfile(this);
		importProfile.createNew(profileID);

		pickRoutineField.requestFocus();
	}
	/**
	 * 
	 * @see com.obnedor.AbstractMaintenancePane#loadRecordImpl(String)
	 * @param profileID String
	 * @return boolean
	 */
	protected boolean loadRecordImpl(String profileID) {
		// Returns false before any field is touched when the record does not exist, so the base
		// pane can handle that case.
		importProfile = new ImportProfile(this);
		boolean recordExists = importProfile.readRecord(profileID);
		if (!recordExists) return false;

		pickRoutineField.setValue(importProfile.getField(ImportProfile.PICK_ROUTINE));

		// Load action class and description
		String actionClass = importProfile.getField(ImportProfile.ACTION_CLASS).toString();
		// The stored class name is the ID and the looked-up description is shown, matching how the
		// file field stores its name as both.
		String actionDesc = ActionClassValidation.getDescriptionFromClass(actionClass);
		actionClassField.setValue(actionClass, actionDesc, false);

		String file = importProfile.getField(ImportProfile.UNIVERSE_FILE).toString();
		universeFileField.setValue(file, file, false);

		// The menu check box, the flag and the status label are all set from the stored "1"; any
		// other value counts as off.
		eclipseOnly = importProfile.getField(ImportProfile.ECLIPSE_ONLY).toString().equals("1");
		if (eclipseOnlyMenu != null) eclipseOnlyMenu.setSelected(eclipseOnly);
		setEclipseOnly(eclipseOnly);
		// A non-development user sees eclipse-only profiles as view-only, and the message points
		// them to the copy option.
		if (eclipseOnly && !dev_account) {
			// Make the record view-only
			super.setViewOnly(true);
			showMessage("This profile is an Eclipse-generated profile and cannot be editted." +
			            "\u00fdYou can copy this profile to a new record that can be editted by"      +
			            "\u00fdselecting \"Copy Profile\" in the File menu.");
		}

		boolean orderEntryOnly = importProfile.getField(ImportProfile.ORD_ENTRY_ONLY).toString().equals("1");
		orderEntryProf.setSelected(orderEntryOnly);

		boolean bankReconOnly = importProfile.getField(ImportProfile.BANK_RECONCILIATION_ONLY).toString().equals("1");
		bankReconProf.setSelected(bankReconOnly);

		String field_id = "";
		EDynArray tableData = new EDynArray();
		EDynArray multiValues = new EDynArray();
		int row;
		// The row count is the number of values in FIELD_LABEL. Each other column reads the same
		// value position, so record value n becomes table row n, columns 1 to 7.
		int field_count = importProfile.getField(ImportProfile.FIELD_LABEL).dcount(1);
		for (row = 1; row <= field_count; row++) {
			field_id = importProfile.getField(ImportProfile.FIELD_ID).toString(1, row);

			tableData.set(row, 1, importProfile.getField(ImportProfile.FIELD_LABEL).toString(1, row));
			tableData.set(row, 2, field_id);
			tableData.set(row, 3, importProfile.getField(ImportProfile.FIELD_REQUIRED).toString(1, row));
			tableData.set(row, 4, importProfile.getField(ImportProfile.FIELD_CONSTANT_ALLOWED).toString(1, row));
			tableData.set(row, 5, importProfile.getField(ImportProfile.FIELD_DEFAULT_ALLOWED).toString(1, row));
			tableData.set(row, 6, importProfile.getField(ImportProfile.FIELD_VALIDATION).toString(1, row));
			tableData.set(row, 7, importProfile.getField(ImportProfile.FIELD_CONVERSION).toString(1, row));
			
			// The EDICT record key is file, "~", field ID (for example "CUSTOMER~NAME"); when
			// toBoolean(16) is true, the ID is stored as that row's MULTI_VALUE data, which shows
			// the warning icon.
			if (!file.isEmpty()) {
				// Look up the dictionary
				EDynArray edict = Tools.readRecord("EDICT",file+"~"+field_id);
				if (edict.toBoolean(16)) {
					multiValues.set(row,field_id);
				}
			}
		}
		// Loads all rows at once, together with the per-row MULTI_VALUE data that
		// checkRequiredFields counts later.
		table.setData(tableData, true, "MULTI_VALUE", multiValues);
		
		// A blank file only clears the Field ID choices. A named file goes through
		// setFieldsUniverseField, which rewrites the routine and action class with the
		// dictionary-import values, locks them and loads that file's dictionaries.
		if (file.isEmpty()) buildDictionariesForFile(file);
		else setFieldsUniverseField(file);
		
		// Runs last so the bank reconciliation values and dictionaries override whatever the
		// earlier steps set.
		if (bankReconOnly) {
			setBankReconciliationFields(true);
		}

		return true;
	}
	
	/**
	 * 
	 * @see com.obnedor.AbstractMaintenancePane#getDefaultFocusComponent()
	 * @return EComponent
	 */
	protected EComponent getDefaultFocusComponent() {
		// A record with no routine yet, typically a new one, starts at the routine; otherwise
		// focus goes to the table.
		if (pickRoutineField.getID().isEmpty()) return pickRoutineField;
		return table;
	}
	/**
	 * 
	 * @see com.obnedor.AbstractMaintenancePane#copyRecordImpl()
	 */
	protected void copyRecordImpl() {
		// saveRecordImpl writes the flag from eclipseOnly, so clearing the flag here makes the
		// copy save as an ordinary profile and clears the status label.
		importProfile.setField(ImportProfile.ECLIPSE_ONLY, "");
		setEclipseOnly(false);
	}
	
	/**
	 * 
	 * @see com.obnedor.AbstractMaintenancePane#deleteRecordImpl()
	 */
	protected void deleteRecordImpl() {
		importProfile.deleteRecord();
	}
	/**
	 * Checks the table data and asks for confirmation if any rows use
	 * multi-valued dictionaries. Always returns True in view-only mode.
	 * @return boolean
	 */
	public boolean checkRequiredFields() {
		// View-only records are never saved, so none of the checks or prompts apply.
		if (isViewOnly()) return true;
		
		if (!checkTableData()) return false;
		
		// Get the number of multi-valued dictionaries in the table
		int mv_rows = 0;
		// Counts rows carrying non-empty MULTI_VALUE data. Example: two flagged rows give
		// "Warning! 2 row(s)…", and any answer except Yes stops the save.
		for (int row = 0; row < table.getRowCount(); row++) {
			EDynArray rowAdditionalData = table.getAdditionalData("MULTI_VALUE",row);
			if (rowAdditionalData != null && !rowAdditionalData.toString().isEmpty()) {
				mv_rows++;
			}
		}
		if (mv_rows > 0) {
			String message =
				"Warning! "+mv_rows+" row(s) in this Import Profile use dictionaries that are"+
				"\u00feflagged as multi-valued. That has the potential to wipe out"+
				"\u00fevalid data when the import is run."+
				"\u00fe\u00fe"+
				"Do you want to continue?";
			int ans =
				EclipseOptionPane.showConfirmDialog("warning_multivalue",this,message,getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.WARNING_MESSAGE);
			return ans == EclipseOptionPane.YES_OPTION;
		}
		
		return true;
	}
	/**
	 * Checks that the first table row has both a field label and a field ID.
	 * @return boolean
	 */
	public boolean checkTableData() {
		// field_cnt stays 0, so only absolute row 0 is tested. It needs a non-blank label and ID;
		// whitespace alone counts as blank.
		int field_cnt = 0;
		if (!table.getIDValueAtAbsolute(field_cnt,COL_FIELD_LABEL).toString().isBlank() &&
			!table.getIDValueAtAbsolute(field_cnt,COL_FIELD_ID).toString().isBlank())
			return true;		
		else{
			String msg = "The import profile table cannot be empty or required data is missing";
			EclipseOptionPane.showErrorMessage("table_error",this,msg,"Table error");
			return false;
		}

	}
	/**
	 * 
	 * @see com.obnedor.AbstractMaintenancePane#saveRecordImpl(StringBuffer)
	 * @param comment StringBuffer
	 */
	protected void saveRecordImpl(StringBuffer comment) {
		// The header values go into the record first; the flags are stored as "1" or an empty
		// string.
		importProfile.setField(ImportProfile.PICK_ROUTINE, pickRoutineField.getID());
		importProfile.setField(ImportProfile.ACTION_CLASS, actionClassField.getID());
		importProfile.setField(ImportProfile.ECLIPSE_ONLY, eclipseOnly?"1":"");
		importProfile.setField(ImportProfile.UNIVERSE_FILE, universeFileField.getID());
		importProfile.setField(ImportProfile.ORD_ENTRY_ONLY, orderEntryProf.isSelected() ? "1" : "");
		importProfile.setField(ImportProfile.BANK_RECONCILIATION_ONLY, bankReconProf.isSelected() ? "1" : "");

		EDynArray tableData = new EDynArray();
		int row_count = table.getRowCount();
		// vm counts only rows that have both a label and an ID, so incomplete rows are dropped and
		// later rows close the gap. Example: rows 0 and 2 complete and row 1 without a label give
		// value positions 1 and 2 from rows 0 and 2.
		for (int row = 0, vm = 0; row < row_count; row++) {
			if (table.getIDValueAtAbsolute(row, 0).isEmpty() || table.getIDValueAtAbsolute(row, 1).isEmpty()) continue;
			vm++;
			tableData.set(1, vm, table.getIDValueAtAbsolute(row, COL_FIELD_LABEL));
			tableData.set(2, vm, table.getIDValueAtAbsolute(row, COL_FIELD_ID));
			tableData.set(3, vm, table.getIDValueAtAbsolute(row, COL_REQUIRED));
			tableData.set(4, vm, table.getIDValueAtAbsolute(row, COL_CONSTANT));
			tableData.set(5, vm, table.getIDValueAtAbsolute(row, COL_DEFAULT));
			tableData.set(6, vm, table.getIDValueAtAbsolute(row, COL_VALIDATION));
			tableData.set(7, vm, table.getIDValueAtAbsolute(row, COL_CONVERSION));
		}

		// Attribute n of tableData holds every row's value for column n, and each one is stored as
		// a single profile field.
		importProfile.setField(ImportProfile.FIELD_LABEL, tableData.get(1));
		importProfile.setField(ImportProfile.FIELD_ID, tableData.get(2));
		importProfile.setField(ImportProfile.FIELD_REQUIRED, tableData.get(3));
		importProfile.setField(ImportProfile.FIELD_CONSTANT_ALLOWED, tableData.get(4));
		importProfile.setField(ImportProfile.FIELD_DEFAULT_ALLOWED, tableData.get(5));
		importProfile.setField(ImportProfile.FIELD_VALIDATION, tableData.get(6));
		importProfile.setField(ImportProfile.FIELD_CONVERSION, tableData.get(7));

		importProfile.updateRecord(comment);
		
		// Whenever the record is saved, the warnings are turned on for labels and ids
		warn_labels = true;
		warn_ids    = true;
	}
	/**
	 * 
	 * @see com.obnedor.AbstractMaintenancePane#resetScreenImpl()
	 */
	protected void resetScreenImpl() {
		// The flag, label and menu check box are all cleared so the next record does not inherit
		// them.
		importProfile = new ImportProfile(this);
		
		// The Eclipse-only flag, its label and the menu check box are all cleared.
		if (eclipseOnlyMenu != null) eclipseOnlyMenu.setSelected(false);
		setEclipseOnly(false);
	}
	/**
	 *
	 * @see com.obnedor.AbstractMaintenancePane#actionPerformedImpl(ActionEvent)
	 * @param evt ActionEvent
	 */
	public void actionPerformedImpl(ActionEvent evt) {
		// Only the menu check box command is handled here; any other command is ignored.
		Object source = evt.getSource();
		String command = evt.getActionCommand();
		
		if (command.equals("Eclipse Profile Only")) {
			setEclipseOnly(((ECheckBoxMenuItem)source).isSelected());
			getStatusTracker().markChanged();
		}
	}
	/**
	 * 
	 * @param eclipse_only boolean
	 */
	private void setEclipseOnly(boolean eclipse_only) {
		// Updates only the flag and the label; callers keep eclipseOnlyMenu in step themselves.
		eclipseOnly = eclipse_only;
		if (eclipse_only) {
			eclipseOnlyLabel.setText("Eclipse Profile");
		}
		else {
			eclipseOnlyLabel.setText("");
		}
	}

	/**
	 * @see com.obnedor.AbstractMaintenancePane#inputValueChanged(InputChangeEvent)
	 * @param evt InputChangeEvent
	 */
	public boolean inputValueChangedImpl(InputChangeEvent evt) {
		// Returning false rejects the change; every other path accepts it by returning true.
		if (evt.getSource() == pickRoutineField) {
			String subroutine = evt.getNewID();
			if (!subroutine.isEmpty()) {
				// Verify the subroutine
				if (!isImportRoutineValid(this, subroutine, true)) {
					pickRoutineField.setValue(evt.getOldID(), evt.getOldDisplayString(), false);
					pickRoutineField.requestFocus();
					return false;
				}
				
				// Disable the UV Files
				universeFileField.clearValue(false);
				universeFileField.setEditable(false);
			}
			// pick routine has been blanked, if action class is also blank then enable universe file
			else {
				// The file field unlocks only when both the routine and the action class are
				// blank.
				if (actionClassField.getID().isEmpty()) {
					universeFileField.setEditable(true);
				}
			}
		}
		else if (evt.getSource() == actionClassField) {
			String action = evt.getNewID();
			if (!action.isEmpty()) {
				universeFileField.clearValue(false);
				universeFileField.setEditable(false);
			}
			else{				
				// action class has been blanked, if pick routine is also blank then enable universe file
				if (pickRoutineField.getID().isEmpty()) {
					universeFileField.setEditable(true);
				}
			}
		}
		else if (evt.getSource() == universeFileField) {
			String file = evt.getNewID();
			
			// The ENTITY file needs a child file to be chosen
			if (file.equals("ENTITY")) {
				// ENTITY is never kept as is. The user picks CUSTOMER or VENDOR, the choice
				// replaces ENTITY in the field, and cancelling leaves it empty.
				EDynArray files = new EDynArray("CUSTOMER\u00fdVENDOR");
				MenuTableDialog menu = new MenuTableDialog(this,"Select Child File",files,files);
				menu.showDialog();
				
				file = menu.getSelectedID(); // Empty when no file was selected
				universeFileField.setValue(file,file,false);
				
				// If the menu has been canceled, set focus back to the UV File field
				if (file.isEmpty()) universeFileField.requestFocus();
			}
			
			// An empty file, including a cancelled ENTITY choice, clears and unlocks the routine
			// and action class; any other file forces the dictionary values.
			setFieldsUniverseField(file);
		}
		else if ((evt.getSource() == orderEntryProf) || (evt.getSource() == bankReconProf)) {
			// Checking bank reconciliation forces its values, and unchecking clears them; either
			// way the order-entry box is cleared because the two types exclude each other.
			if (evt.getSource() == bankReconProf) {
				if (bankReconProf.getValue().equals("1")) setBankReconciliationFields(true);
				else setBankReconciliationFields(false);
				
				// Bank Recon and Order Entry profiles are exclusive of each other
				orderEntryProf.clearValue();
			}
			else {
				// Checking or unchecking order entry first undoes any bank reconciliation values,
				// then clears that box.
				if (bankReconProf.getValue().equals("1")) {
					setBankReconciliationFields(false);
				}
				bankReconProf.clearValue();
			}
		}

		return true;
	}
	/**
	 * Enables/Disables fields based on the value of the Universe File
	 * inputfield, which has just changed
	 * @param file String
	 */
	private void setFieldsUniverseField(String file) {
		// Values are cleared before setEditable is called because each field's override looks at
		// the others. For example, the routine field unlocks only when the file field is empty.
		if (file.isEmpty()) {
			pickRoutineField.clearValue();
			actionClassField.clearValue();
			
			pickRoutineField.setEditable(!isViewOnly());
			actionClassField.setEditable(!isViewOnly());
		}
		else {
			// These two values are the same ones universeFileField's setEditable override checks,
			// so a file-based profile keeps its file field editable.
			pickRoutineField.setValue("IMPORT.DICTIONARY","IMPORT.DICTIONARY",false);
			actionClassField.setValue("com.obnedor.importutils.actions.DictionaryActionsClass","Dictionary Actions Class",false);
			
			pickRoutineField.setEditable(false);
			actionClassField.setEditable(false);
		}
		
		// Runs on every path so the Field ID choices always match the file just set.
		buildDictionariesForFile(file);
	}
	/**
	 *
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(TableInputChangeEvent)
	 * @param evt TableInputChangeEvent
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		int row = evt.getRow();
		int col = evt.getColumn();
		String new_val = evt.getNewID();
		
		// Check for required
		if (col == COL_REQUIRED) {
			if (new_val.equals("1")) {
				table.setIDValueAt("1",row,COL_DEFAULT,false);
			}
			else {
				table.setIDValueAt("",row,COL_DEFAULT,false);
			}
		}
		else if ((col == COL_VALIDATION || col == COL_CONVERSION) && table.getDisplayValueAt(row,col).equals("<Custom>")) {
			String prompt = "Enter Custom";
			if (col == COL_VALIDATION) prompt += " Validation String";
			else prompt += " Conversion String";
			EDynArray results = EclipseOptionPane.showInputDialog("validation~custom",this,prompt,new Validation("",""),35);
			String display = "";
			if (results != null) {
				display = results.toString(1,1,1);
			}
			table.setValueAtAbsolute(display,row,col,false);
		}
		else if (col == 0 && !getStatusTracker().isNewItem() && warn_labels) {
			// Confirm the label has been changed for an existing Profile (changing a new one is allowed)
			String message =
				"Changing Field Labels will affect all Import Maps"+
				"\u00feusing this Profile. Do you want to continue?";
			// On an existing record, a No answer restores the old label, reselects the cell and
			// returns before markChanged. A Yes answer turns warn_labels off until the next save.
			int ans =
				EclipseOptionPane.showConfirmDialog("confirm_labels",this,message,getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.WARNING_MESSAGE);
			if (ans != EclipseOptionPane.YES_OPTION) {
				table.setValueAtAbsolute(evt.getOldID(),row,col,false);
				table.selectCellAt(row,col);
				return;
			}
			
			warn_labels = false;
		}
		else if (col == 1) {
			// Same one-time confirmation for Field IDs on existing records; the message names the
			// current routine.
			if (!getStatusTracker().isNewItem() && warn_ids) {
				String message =
					"Changing Field IDs will affect the Import Processing Routine"+
					"\u00fe\""+pickRoutineField.getID()+"\"."+
					" Do you want to continue?";
				int ans =
					EclipseOptionPane.showConfirmDialog("confirm_labels",this,message,getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.WARNING_MESSAGE);
				if (ans != EclipseOptionPane.YES_OPTION) {
					table.setValueAtAbsolute(evt.getOldID(),row,col,false);
					table.selectCellAt(row,col);
					return;
				}
				
				warn_ids = false;
			}
			
			// Look up the dictionary in EDICT
			table.setAdditionalData("MULTI_VALUE","",row);
			String file = universeFileField.getID();
			if (!file.isEmpty()) {
				// Uses the same file~ID EDICT lookup as loadRecordImpl; with no file set, the row
				// is never flagged.
				EDynArray edict = Tools.readRecord("EDICT",file+"~"+new_val);
				if (edict.toBoolean(16)) {
					table.setAdditionalData("MULTI_VALUE",new_val,row);
				}
			}
		}
		
		// Reached by every path that does not return early, so a rejected label or ID change
		// leaves the record unchanged.
		getStatusTracker().markChanged();
	}
	/**
	 *
	 * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
	 * @param evt MouseEvent
	 */
	public void mouseClicked(MouseEvent evt) {
		Object src = evt.getSource();
		if (src == programQuestionLabel) {
			// In ID-only mode the routine help icon does nothing.
			if (isIDOnly()) return;

			displayImportRoutineHelp(this);
		}
		else if (src == actionQuestionLabel) {
			String actionClass = actionClassField.getID();
			if (actionClass.isEmpty()) {
				EclipseOptionPane.showConfirmDialog("no_action",this,"No action class has been selected!",getTitle(),EclipseOptionPane.OK_OPTION,EclipseOptionPane.INFORMATION_MESSAGE);
			}
			else {
				// Stays the default text if any reflection step throws, for example an unknown
				// class, no constructor taking ImportMapper, or a class that is not an
				// AbstractActionsClass.
				String message = "No action class has been selected!";
				try {
					Class<?> clazz = Class.forName(actionClass);
					// The action class is built through its ImportMapper constructor with a new
					// ImportMapper, only to read its developer help text.
					Constructor<?> constructor = clazz.getConstructor(new Class[] {ImportMapper.class});
					AbstractActionsClass action = (AbstractActionsClass)constructor.newInstance(new Object[] {new ImportMapper()});
					if (action != null) {
						message = action.getDeveloperHelp();
					}
				}
				catch (Exception e) {
					// Do nothing...
				}
				
				EclipseOptionPane.showConfirmDialog("action",this,message,getTitle(),EclipseOptionPane.OK_OPTION,EclipseOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
	 * @param e MouseEvent
	 */
	public void mouseReleased(MouseEvent e) {	
	}
	/**
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
	 * @param e MouseEvent
	 */
	public void mousePressed(MouseEvent e) {
	}
	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
	 * @param e MouseEvent
	 */
	public void mouseExited(MouseEvent e) {
	}
	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
	 * @param e MouseEvent
	 */
	public void mouseEntered(MouseEvent e) {
	}
	/**
	 * Sets or clears the fields for a bank reconciliation profile.
	 * @param isBankRecon boolean
	 */
	private void setBankReconciliationFields(boolean isBankRecon) {
		// File stays empty unless bank reconciliation is on, so buildDictionariesForFile clears
		// the Field ID choices when it is turned off.
		String file = "";
		if (isBankRecon) {
			pickRoutineField.setValue("IMPORT.BANK.RECON","IMPORT.BANK.RECON",false);
			actionClassField.setValue("com.obnedor.importutils.actions.BankReconciliationActionsClass","Bank Reconciliation Actions Class",false);
			// The file field is emptied before the locks are applied because the routine and
			// action overrides check it.
			universeFileField.setValue("");
			
			pickRoutineField.setEditable(false);
			actionClassField.setEditable(false);
			universeFileField.setEditable(false);
			
			file = "BANK.RECONCILIATION";
		}
		else {
			// All three are cleared before unlocking, so the cross-checking setEditable overrides
			// see empty fields and allow editing unless the pane is view-only.
			pickRoutineField.clearValue();
			actionClassField.clearValue();
			universeFileField.clearValue();
			
			pickRoutineField.setEditable(!isViewOnly());
			actionClassField.setEditable(!isViewOnly());
			universeFileField.setEditable(!isViewOnly());
		}
		
		buildDictionariesForFile(file);
	}
	/**
	 * This methood verifies whether the specified subroutine is a valid import routine.
	 * @param parent ContentPane
	 * @param subroutine String
	 * @param display_error boolean
	 * @return boolean
	 */
	public static boolean isImportRoutineValid(ContentPane parent, String subroutine, boolean display_error) {
		// Delegates with an empty prefix, so the error shows without a leading line.
		return isImportRoutineValid(parent, subroutine, display_error, "");
	}
	/**
	 * This methood verifies whether the specified subroutine is a valid import routine.
	 * @param parent ContentPane
	 * @param subroutine String
	 * @param display_error boolean
	 * @param message_prefix String
	 * @return boolean
	 */
	public static boolean isImportRoutineValid(ContentPane parent, String subroutine, boolean display_error, String message_prefix) {
		// Expected parameter names for the 5-argument form; the 8- and 9-argument lists add to
		// this one in order.
		EDynArray fiveParameters = new EDynArray();
		fiveParameters.set(1,"FIELD.VALUES");
		fiveParameters.set(2,"ACTIONS");
		fiveParameters.set(3,"CALL.ID");
		fiveParameters.set(4,"PROC.STATUS");
		fiveParameters.set(5,"COMMENT");
		
		EDynArray eightParameters = new EDynArray(fiveParameters);
		eightParameters.set(6,"TEMPFILE.NM");
		eightParameters.set(7,"TEMPFILE");
		eightParameters.set(8,"TMP.ID");
		
		// First check with 5 parameters
		String error_message = Tools.validatePickSubroutine(subroutine, 5, fiveParameters);
		// Any error other than one containing "parameters when" fails at once. That text moves on
		// to 8 and then 9 parameters. Example: an 8-parameter routine fails the 5 check with that
		// text and passes the 8 check.
		if (error_message.isEmpty()) return true;
		
		// Try with 8 parameters if necessary
		if (error_message.contains("parameters when")) {
			error_message = Tools.validatePickSubroutine(subroutine, 8, eightParameters);
			if (error_message.isEmpty()) return true;
			
			if (error_message.contains("parameters when")) {
				EDynArray nineParameters = new EDynArray(eightParameters);
				nineParameters.set(9,"ADD.PARAMS");
				error_message = Tools.validatePickSubroutine(subroutine, 9, nineParameters);
				if (error_message.isEmpty()) return true;
			}
		}
		
		// If this point is reached, the import routine is not valid
		if (display_error) {
			// The prefix, when given, goes first and is joined to the validation error before the
			// dialog is shown.
			if (!message_prefix.isEmpty()) error_message = message_prefix+"\u00fe"+error_message;
			EclipseOptionPane.showErrorMessage("subroutine_error",parent,error_message);
		}
		
		return false;
	}
	/**
	 * This method displays text-based help for the pick routine.
	 * @param parent ContentPane
	 */
	public static void displayImportRoutineHelp(ContentPane parent) {
		// The dialog is built and shown inside a Runnable given to ApplicationThreadPool.submit,
		// and this method returns without waiting for it.
		ApplicationThreadPool.submit(new Runnable() {
			public void run() {
				String message = "";
				message =
					"The \"Import Processing Routine\" is the Pick BASIC program on the Host system. This program must conform "+
					"\u00feto certain criteria in order to be considered valid by Solar. Specifically, the program must:"+
					"\u00fe   - Begin with the word \"IMPORT.\""+
					"\u00fe   - Have either 5 parameters (not using a TEMPFILE) or 8 parameters (using a TEMPFILE)"+
					"\u00fe   - The first four parameters must be: \"FIELD.VALUES\", \"CALL.ID\", \"PROC.STATUS\" and \"ERR.MSG\""+
					"\u00fe   - If a temporary file is being used, the fifth parameter must be \"TEMPFILE\" and the sixth parameter"+
					"\u00fe     must be \"TMP.ID\""+
					"\u00fe \"FIELD.VALUES\" -- Will contain an @AM array of data from a single row of the import file. The first"+
					"\u00fe   value mark for each attribute will contain the Field ID (specified on this screen) and the second"+
					"\u00fe   value mark will contain the associated data from the import file."+
					"\u00fe \"ACTIONS\" -- An @AM array containing the text value of the actions selected by the user."+
					"\u00fe \"CALL.ID\" -- Will indicate whether this is the first call, last call or intermediate call to this"+
					"\u00fe   program. Allows the program to write to a temporary file if necessary and know when the last call"+
					"\u00fe   is being made, meaning all rows of the import file have been evaluated."+
					"\u00fe \"PROC.STATUS\" -- Integer indicating the result of the call to the processing routine:"+
					"\u00fe   - 1     -> Record Created"+
					"\u00fe   - 2     -> Record Updated"+
					"\u00fe   - 999   -> Error Generated"+
					"\u00fe   - Other -> Status Unknown!"+
					"\u00fe \"ERR.MSG\" -- A text-generated error message that will be displayed in a table describing the error"+
					"\u00fe   on the current row."+
					"\u00fe \"TEMPFILE.NM\" -- If a temporary file is being used, this will be the file name for that file. This"+
					"\u00fe   allows the import program to know how to delete the TEMPFILE to clean up after itself."+
					"\u00fe \"TEMPFILE\" -- If a temporary file is being used, this will be the file handle for that file. This"+
					"\u00fe   allows the import program to save a list of information in case a single record will be created for"+
					"\u00fe   multiple rows of data from the import."+
					"\u00fe \"TMP.ID\" -- The ID of the record in the temprorary file."+
					"\u00fe Possible Error Codes relating to Import Processing Routine:"+
					"\u00fe   - 1000: Contact Eclipse Support (Missing file)"+
					"\u00fe   - 1001: Contact Eclipse Support (Missing file)"+
					"\u00fe   - 1002: The program has not be compiled/cataloged"+
					"\u00fe   - 1004: The program has code that will cause Solar to crash and cannot be used"+
					"\u00fe   - 1005: The parameter count on the program is not 4 or 6"+
					"\u00fe   - 1007: The required parameter(s) were not found in the program call";
					
				EclipseOptionPane.showConfirmDialog("subroutine_help",parent,message,"Import Processing Routine Help",EclipseOptionPane.OK_OPTION,EclipseOptionPane.INFORMATION_MESSAGE);
			}
		});
	}
	
	/**
	 * Mirrored by eclipseOnlyLabel and written into the record as "1" or an empty string by
	 * saveRecordImpl.
	 */
	private boolean		eclipseOnly = false;
	/**
	 * Each confirmation is asked at most once per save cycle; inputValueChanged clears these flags
	 * after a Yes and saveRecordImpl sets them again.
	 */
	private boolean		warn_labels = true;
	private boolean		warn_ids = true;
	/**
	 * Set in the constructor from Tools.isEclipseDevelopAccount.
	 */
	private boolean		dev_account = false;
	
	//Table Column Index
	private final int	COL_FIELD_LABEL		= 0;
	private final int	COL_FIELD_ID		= 1;
	private final int	COL_REQUIRED		= 2;
	private final int	COL_CONSTANT		= 3;
	private final int	COL_DEFAULT			= 4;
	private final int	COL_VALIDATION		= 5;
	private final int	COL_CONVERSION		= 6;
	
	/**
	 * Passed to the base pane's constructor.
	 */
	private static final String TITLE = "Import Profile Maintenance";
	private static final Logger LOGGER = Logger.getLogger(ImportProfile.class);
}
