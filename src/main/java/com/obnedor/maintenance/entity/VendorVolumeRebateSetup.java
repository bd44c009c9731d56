/*
 * Maintains one vendor's volume rebate programs. It loads a program through a back-end subroutine,
 * shows it in header fields and four tables (purchase types, rebate tiers, include rules, exclude
 * rules), checks edits as they are made and writes the record to VENDOR.VOLUME.REBATES. Loading
 * fills oldRebateDataArray (stored record) and oldRebateDisplayArray (display record), and
 * setDisplayData spreads the latter over the widgets. Saving first runs the table readers that
 * rebuild the per-column arrays, then compares a fifteen-field record with the stored one and
 * writes only when they differ. Every way of leaving the current program passes through
 * isExitOrChangeIDAllowed.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DynamicValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Content pane that handles its own header field changes, menu actions and table cell edits. All
 * state about the current program lives in the fields below, and clearFields resets it.
 */
public class VendorVolumeRebateSetup extends ContentPane
		implements InputChangeListener, ActionListener, TableInputChangeListener {

	private BranchInputField branchField;
	private InputField programNameField;
	private InputField basedOnField;
	private InputField tierTypeField;
	private EButton newProgramButton;
	private DateInput startDateField;
	private DateInput endDateField;
	private EclipseTable poTypeTable;
	private EclipseTable tierTable;
	private EclipseTable includeInRebateTable;
	private EclipseTable excludeFromRebateTable;
	/**
	 * Kept so the headers and editability of the range and rebate columns can be changed after the
	 * table is built, for example when Based On or Tier Type changes.
	 */
	private EclipseTableColumn[] tierTableCols;

	/**
	 * Counter value from the ID generator for a new or copied program. The program ID is the
	 * vendor ID, a tilde and this value.
	 */
	private String sequenceNumber;
	/**
	 * Upper-cased name typed in the new-program prompt. It becomes the display string of
	 * programNameField, which is stored as field 1 of the record.
	 */
	private String newProgramName;
	/**
	 * Tier type seen before the latest change. Only a change away from "F" triggers the
	 * confirmation that resets the tier table.
	 */
	private String prevFixed;

	/**
	 * True from creating or copying a program until it is saved or cleared. While true,
	 * changesMade reports a change without comparing, and the PO and tier displays use defaults
	 * instead of stored data.
	 */
	private boolean isNewID;
	/**
	 * Result of the last duplicate-name check, which checkForDuplicateProgramName also returns.
	 */
	private boolean isDuplicate;
	/**
	 * Loop guard for the new-name prompts in doCopyItem and newRebateProgram.
	 */
	private boolean programNameOK;
	/**
	 * Set by every table cell edit. doSaveChanges runs tableFieldsOK only when this or isNewID is
	 * true.
	 */
	private boolean tableChangesMade;
	/**
	 * True when Based On is "P". MiscNumberEditor and MiscNumberRenderer read it on each call, so
	 * tier range cells switch between whole numbers and two decimals without rebuilding the
	 * columns.
	 */
	private boolean isPieceBased;
	/**
	 * These three flags are written by checkSelectedType and read right after it in the table edit
	 * handler. Their values only describe the row that was just checked.
	 */
	private boolean includeTypeFound;
	private boolean duplicateTypeFound;
	private boolean allTypeFound;

	/**
	 * Record built at save time. Fields 1 to 15 follow the layout listed in changesMade.
	 */
	private EDynArray newRebateDataArray;
	/**
	 * Stored record as returned by the load subroutine, or empty for a new or copied program. It
	 * is the baseline for change detection, the source of the stored type per row for the blanking
	 * rule, and is passed with the new record to the update.
	 */
	private EDynArray oldRebateDataArray;
	/**
	 * Display form of the loaded record, returned by the same subroutine. Only the display
	 * builders and setDisplayData read it.
	 */
	private EDynArray oldRebateDisplayArray;
	private EDynArray newProgramNameArray;
	/**
	 * The per-column arrays here are rebuilt from the tables by the getXTableData readers.
	 * changesMade and doSaveChanges both copy them into a record, so those readers must run first.
	 */
	private EDynArray poTypesIncludedArray;
	private EDynArray tierNameArray;
	private EDynArray tierStartArray;
	private EDynArray tierEndArray;
	private EDynArray tierPercentArray;
	private EDynArray includedTypeArray;
	private EDynArray includedValueArray;
	private EDynArray excludedTypeArray;
	private EDynArray excludedValueArray;
	/**
	 * Attribute 1 holds the vendor ID and attribute 2 the vendor name, as the title, the status
	 * bar, the name validation and the program ID code read them.
	 */
	private EDynArray vendorArray;
	/**
	 * Program value to open on start. When it is null, the pane starts with only the program name
	 * field active.
	 */
	private EDynArray programArray;

	private EMenu[] menus;
	private ELabel statusVendorLabel;
	private JLabel viewOnlyLabel;
	private EclipseStatusBar statusBar;
	private DynamicValidation dynamicValidation;

	/**
	 * Same column object as the tier table's rebate column. Its editor and renderer are replaced
	 * when the tier type switches into or out of Fixed.
	 */
	private EclipseTableColumn rebateValueColumn;

	/**
	 * Column indexes of the purchase type table.
	 */
	private static final int PO_TYPE_COLUMN = 0;
	private static final int PO_EXCLUDED_COLUMN = 1;
	private static final int PO_INCLUDED_COLUMN = 2;
	/**
	 * Row indexes of the purchase type table. They match the row order Credits, Directs, Misc
	 * Charges built in getPOTypeTableDisplay and the letters C, D and M written in
	 * getPOTypeTableData.
	 */
	private static final int CREDITS = 0;
	private static final int DIRECTS = 1;
	private static final int MISC_CHARGES = 2;
	/**
	 * Column indexes of the tier table. Record fields 7 to 10 hold the same four columns in this
	 * order.
	 */
	private static final int TIER_NAME_COLUMN = 0;
	private static final int RANGE_START_COLUMN = 1;
	private static final int RANGE_END_COLUMN = 2;
	private static final int TIER_PERCENT_COLUMN = 3;
	/**
	 * Column indexes shared by the include and exclude tables.
	 */
	private static final int TYPE_COLUMN = 0;
	private static final int VALUE_COLUMN = 1;
	/**
	 * Each ID list is parallel to the display list after it. Tools.locate finds an ID's position,
	 * and the display list's value at that position becomes the shown text.
	 */
	private static final EDynArray BASED_ON_IDS = new EDynArray("$ý#ýPýL");
	private static final EDynArray BASED_ON_DISPLAY = new EDynArray("Dollarsý"
			+ "Weightý" + "Piecesý" + "Load Factor");
	private static final EDynArray TIER_TYPE_IDS = new EDynArray("IýAýF");
	private static final EDynArray TIER_TYPE_DISPLAY = new EDynArray(
			"Incrementalý" + "Include Allý" + "Fixed");
	/**
	 * Include types allow All but no purchase order or customer types. Exclude types allow those
	 * but not All.
	 */
	private static final EDynArray INCLUDE_TYPE_IDS = new EDynArray(
			"AýPLýSGýBLýBGýPRýRG");
	private static final EDynArray INCLUDE_TYPE_DISPLAY = new EDynArray("Allý"
			+ "Price Lineý" + "Sell Groupý" + "Buy Lineý" + "Buy Groupý"
			+ "Productý" + "Rebate Group");
	private static final EDynArray EXCLUDE_TYPE_IDS = new EDynArray(
			"POýPLýSGýBLýBGýPRýPCýBTýSTýRG");
	private static final EDynArray EXCLUDE_TYPE_DISPLAY = new EDynArray(
			"Purchase Orderý" + "Price Lineý" + "Sell Groupý" + "Buy Lineý"
					+ "Buy Groupý" + "Productý" + "Parent Customerý"
					+ "Bill-To Customerý" + "Ship-To Customerý"
					+ "Rebate Group");

	/**
	 * Prefix for every help ID and message key in this pane.
	 */
	private static final String HELP_ID = "VendorVolumeRebateSetup~";

	/**
	 * File the record is written to and deleted from. It also keys the change log.
	 */
	private static final String FILE_NAME = "VENDOR.VOLUME.REBATES";
	/**
	 * Counter used by Tools.getNewID for new and copied programs.
	 */
	private static final String COUNTER_ID = "VENDOR.VOLUME.REBATES.NEW.ID";

	private static final Logger LOGGER = Logger
			.getLogger(VendorVolumeRebateSetup.class);

	/**
	 * Builds the vendor array from an entity, with its ID in attribute 1 and its name in attribute
	 * 2. programArray stays null here, so initContent opens with no program loaded.
	 */
	public VendorVolumeRebateSetup(Entity vndr) {

		vendorArray = new EDynArray();
		vendorArray.setValue(vndr.getID() + "þ" + vndr.getField(Entity.NAME).toString());
	}

	/**
	 * Takes the vendor array as given, plus a program to open once the content is built.
	 */
	public VendorVolumeRebateSetup(EDynArray vndr, EDynArray program) {

		vendorArray = vndr;
		programArray = program;
	}

	/**
	 * Creates the header inputs and the shared value validation. It must run before any panel
	 * builder, because those builders place these fields and the rule tables refer to
	 * dynamicValidation.
	 */
	private void createInputs() {

		// The vendor ID from attribute 1 is appended to the validation spec of the program name.
		programNameField = new InputField(
				HELP_ID + "programName",
				new Validation("S:VERF.VNDR.VOL.REBATE,"
						+ vendorArray.toString(1, 1), ""), -1, true) {

			@Override
			public int canReleaseFocus(EComponent new_target, boolean help,
					boolean window_close) {

				// When the window is closing, the field returns 0 and skips the base focus check
				// that runs in every other case.
				if (window_close) {
					return 0;
				}

				return super.canReleaseFocus(new_target, help, window_close);
			}

		};
		programNameField.addInputChangeListener(this);
		programNameField.setAsInitialIDField(true);
		programNameField.setVerifyOnDuplicates(true);

		newProgramButton = new EButton(HELP_ID + "newProgram", "New Program",
				'n', this);
		addViewOnlyComponent(newProgramButton);

		startDateField = new DateInput(HELP_ID + "startDate", true);
		startDateField.setPreferredWidth(10);
		addIDOnlyComponent(startDateField);
		addViewOnlyComponent(startDateField);
		// Required fields are registered with their messages. doSaveChanges calls
		// checkRequiredFields only after changesMade finds a change.
		addRequiredField(startDateField,
				"A Program Start Date must be specified.");
		startDateField.addInputChangeListener(this);

		endDateField = new DateInput(HELP_ID + "endDate", true);
		endDateField.setPreferredWidth(10);
		addIDOnlyComponent(endDateField);
		addViewOnlyComponent(endDateField);
		addRequiredField(endDateField, "A Program End Date must be specified.");
		endDateField.addInputChangeListener(this);

		branchField = new BranchInputField(HELP_ID + "branch", 13,
				1, false, true);
		addIDOnlyComponent(branchField);
		addViewOnlyComponent(branchField);
		addRequiredField(branchField,
				"A Branch, Territory or All must be specified.");
		branchField.addInputChangeListener(this);

		basedOnField = new InputField(HELP_ID + "basedOn", new DataValidation(
				BASED_ON_IDS, BASED_ON_DISPLAY), -1, true);
		addIDOnlyComponent(basedOnField);
		addViewOnlyComponent(basedOnField);
		addRequiredField(basedOnField, "A Based On must be specified.");
		basedOnField.addInputChangeListener(this);

		tierTypeField = new InputField(HELP_ID + "tierType",
				new DataValidation(TIER_TYPE_IDS, TIER_TYPE_DISPLAY), -1, true);
		addIDOnlyComponent(tierTypeField);
		addViewOnlyComponent(tierTypeField);
		addRequiredField(tierTypeField, "A Tier Type must be specified.");
		tierTypeField.addInputChangeListener(this);

		// One validation object is shared by the Value column of both rule tables.
		// setValueValidation retypes it for the row about to be edited, so it always holds the
		// type set last.
		dynamicValidation = new DynamicValidation("", "");
	}

	/**
	 * Top strip with the label, the program name field and the New Program button across one row,
	 * and a separator under them.
	 */
	private JPanel createProgramNamePanel() {

		JPanel programNamePanel = new JPanel(new BorderLayout(5, 5));
		programNamePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		programNamePanel.add(new ELabel("", "Program Name"), BorderLayout.WEST);
		programNamePanel.add(programNameField, BorderLayout.CENTER);
		programNamePanel.add(newProgramButton, BorderLayout.EAST);
		programNamePanel.add(new JSeparator(SwingConstants.HORIZONTAL),
				BorderLayout.SOUTH);
		return programNamePanel;
	}

	/**
	 * Grid layout: dates on the first row, branch on the second, Based On and Tier Type on the
	 * third, then two rows of titled tables. Label cells get weight .1 and field cells .9, so
	 * extra width goes to the fields.
	 */
	private JPanel createRebateSetupPanel() {

		JPanel rebateSetupPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy = 0;

		gc.weightx = .1;
		gc.insets = new Insets(5, 5, 5, 5);
		gc.gridy++;
		gc.gridwidth = 1;
		rebateSetupPanel.add(new ELabel("", "Program Start Date"), gc);
		gc.gridx++;
		gc.weightx = .9;
		rebateSetupPanel.add(startDateField, gc);

		gc.gridx++;
		gc.weightx = .1;
		rebateSetupPanel.add(new ELabel("", "Program End Date"), gc);
		gc.gridx++;
		gc.weightx = .9;
		rebateSetupPanel.add(endDateField, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = .1;
		rebateSetupPanel.add(new ELabel("", "Branch/Terr/All"), gc);
		gc.gridx++;
		gc.weightx = .9;
		rebateSetupPanel.add(branchField, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = .1;
		rebateSetupPanel.add(new ELabel("", "Based On"), gc);
		gc.gridx++;
		gc.weightx = .9;
		rebateSetupPanel.add(basedOnField, gc);

		gc.gridx++;
		gc.weightx = .1;
		rebateSetupPanel.add(new ELabel("", "Tier Type"), gc);
		gc.gridx++;
		gc.weightx = .9;
		rebateSetupPanel.add(tierTypeField, gc);

		// Tables row
		gc.gridx = 0;
		gc.gridy++;
		// From here each box spans two grid columns, so the right-hand box starts at gridx 2.
		gc.gridwidth = 2;
		rebateSetupPanel.add(createTitledBox("Purchases", createPOTable()), gc);

		gc.gridx += 2;
		rebateSetupPanel.add(createTitledBox("Rebate Tiers", createTierTable()),
				gc);

		gc.gridx = 0;
		gc.gridy++;
		rebateSetupPanel.add(
				createTitledBox("Include in Program", createIncludeInRebateTable()),
				gc);

		gc.gridx += 2;
		rebateSetupPanel.add(
				createTitledBox("Exclude from Program", createExcludeFromRebateTable()),
				gc);

		return rebateSetupPanel;
	}

	/**
	 * The vendor ID takes the left fifteen percent of the status bar and the view-only label takes
	 * the rest.
	 */
	private EclipseStatusBar createStatusBar() {

		statusVendorLabel = new ELabel("", "Vendor : " + vendorArray.toString(1, 1));
		viewOnlyLabel = getViewOnlyLabel();

		statusBar = new EclipseStatusBar();
		statusBar.add("", statusVendorLabel, 0, .15);
		statusBar.add("", viewOnlyLabel, 0, .85);
		return statusBar;
	}

	/**
	 * Three read-only type names, each with Exclude and Include check boxes. getPOTypeTableDisplay
	 * fills the rows.
	 */
	private Container createPOTable() {

		EclipseTableColumn col[] = new EclipseTableColumn[3];
		col[PO_TYPE_COLUMN] = TableColumnFactory.createReadOnlyColumn("PO Type", false,
				10);
		col[PO_EXCLUDED_COLUMN] = TableColumnFactory.createCheckBoxColumn("Exclude",
				true, 7);
		col[PO_INCLUDED_COLUMN] = TableColumnFactory.createCheckBoxColumn("Include",
				true, 7);

		poTypeTable = new EclipseTable(col, false, false, false, false);
		poTypeTable.setHelpID("poTypeTable");
		poTypeTable.setVisibleRowCount(3);
		addIDOnlyComponent(poTypeTable);
		addViewOnlyComponent(poTypeTable);
		poTypeTable.setEnterToTabMap();
		poTypeTable.addTableInputChangeListener(this);
		return poTypeTable.getScrollContainer();
	}

	/**
	 * Four columns: name, range start, range end and rebate value. The range columns use the inner
	 * editor and renderer, whose decimals follow isPieceBased. Their headers are rewritten from
	 * the Based On display text.
	 */
	private Container createTierTable() {

		rebateValueColumn = TableColumnFactory.createNumberColumn("Rebate %",
				2, 3, 3, true, -1);
		tierTableCols = new EclipseTableColumn[4];
		tierTableCols[TIER_NAME_COLUMN] = TableColumnFactory.createInputTableColumn(
				"Tier Name", new Validation(), 20, true, false, 15);
		tierTableCols[RANGE_START_COLUMN] = new EclipseTableColumn("Dollars Start",
				new MiscNumberEditor(), new MiscNumberRenderer(),
				new NumberCellComparator(), true, 12);
		tierTableCols[RANGE_END_COLUMN] = new EclipseTableColumn("Dollars End",
				new MiscNumberEditor(), new MiscNumberRenderer(),
				new NumberCellComparator(), true, 12);
		tierTableCols[TIER_PERCENT_COLUMN] = rebateValueColumn;
		
		tierTable = new EclipseTable(tierTableCols, true);
		addIDOnlyComponent(tierTable);
		addViewOnlyComponent(tierTable);
		tierTable.setHelpID("tierTable");
		tierTable.setVisibleRowCount(4);
		tierTable.setEnterToTabMap();
		tierTable.addTableInputChangeListener(this);
		// In Fixed mode, any selection change moves the selection to row 0, column 3 (the rebate
		// value) and focuses the table.
		tierTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						
						if (tierTypeField.getID().equals("F")) {
							tierTable.setCellSelectionEnabled(true);
							tierTable.changeSelection(0, 3, false, false);
							tierTable.requestFocus();
						}
					}
				});

		return tierTable.getScrollContainer();
	}

	/**
	 * The Type column is limited to INCLUDE_TYPE_IDS. Value uses the shared dynamicValidation,
	 * which the editability check below points at the row's type before the cell is edited.
	 */
	private Container createIncludeInRebateTable() {

		EclipseTableColumn cols[] = new EclipseTableColumn[2];
		cols[TYPE_COLUMN] = TableColumnFactory.createInputTableColumn("Type",
				new DataValidation(INCLUDE_TYPE_IDS, INCLUDE_TYPE_DISPLAY),
				-1, true, false, 10);
		cols[VALUE_COLUMN] = TableColumnFactory.createInputTableColumn("Value",
				dynamicValidation, -1, true, false, 30, "Default", "");

		includeInRebateTable = new EclipseTable(cols, true);
		includeInRebateTable.setHelpID("includeInRebateTable");

		// Runs for a cell before editing. Besides answering, it prepares the Value editor for the
		// row's type, and it returns true in every case.
		includeInRebateTable.setEditabilityVerifier(new EditabilityVerifier() {

			@Override
			public boolean verifyEditability(int row, int col) {

				boolean editIncludeValue = true;

				if ((includeInRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN)) != null && !(includeInRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN).isEmpty())) {
					setValueValidation(includeInRebateTable, row);
					// A type containing "A" (All) takes no value, so the value is blanked and the
					// Value column is made read-only. Editability is set on the whole column, so
					// checking a row with another type sets it back to editable.
					if (includeInRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN).indexOf("A") >= 0) {
						includeInRebateTable.setValueAtAbsolute("", row, VALUE_COLUMN);
						cols[VALUE_COLUMN].setEditable(false);
					} else {
						cols[VALUE_COLUMN].setEditable(true);
					}
				}
				return editIncludeValue;
			}
		});
		addIDOnlyComponent(includeInRebateTable);
		addViewOnlyComponent(includeInRebateTable);
		includeInRebateTable.setVisibleRowCount(9);
		includeInRebateTable.setEnterToTabMap();
		includeInRebateTable.addTableInputChangeListener(this);
		return includeInRebateTable.getScrollContainer();
	}

	/**
	 * Same as the include table, but with EXCLUDE_TYPE_IDS. There is no All type, so the Value
	 * column is never locked here.
	 */
	private Container createExcludeFromRebateTable() {

		EclipseTableColumn cols[] = new EclipseTableColumn[2];
		cols[TYPE_COLUMN] = TableColumnFactory.createInputTableColumn("Type",
				new DataValidation(EXCLUDE_TYPE_IDS, EXCLUDE_TYPE_DISPLAY),
				-1, true, false, 10);
		cols[VALUE_COLUMN] = TableColumnFactory.createInputTableColumn("Value",
				dynamicValidation, -1, true, false, 30, "Default", "");

		excludeFromRebateTable = new EclipseTable(cols, true);
		excludeFromRebateTable.setHelpID("excludeFromRebateTable");

		// Only retypes the shared validation for the row, and returns true in every case.
		excludeFromRebateTable.setEditabilityVerifier(new EditabilityVerifier() {

			@Override
			public boolean verifyEditability(int row, int col) {

				boolean editExcludeValue = true;

				if ((excludeFromRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN)) != null && !(excludeFromRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN).isEmpty())) {
					setValueValidation(excludeFromRebateTable, row);
				}
				return editExcludeValue;
			}
		});
		addIDOnlyComponent(excludeFromRebateTable);
		addViewOnlyComponent(excludeFromRebateTable);
		excludeFromRebateTable.setVisibleRowCount(9);
		excludeFromRebateTable.setEnterToTabMap();
		excludeFromRebateTable.addTableInputChangeListener(this);
		return excludeFromRebateTable.getScrollContainer();
	}

	/**
	 * Wraps a component in a panel whose border carries a label. setLabelFor ties the label to the
	 * component.
	 */
	private JPanel createTitledBox(String title, Component component) {

		JPanel panel = new JPanel(new BorderLayout());
		ELabel label = new ELabel("", title);
		label.setLabelFor(component);
		LabelBorder border = new LabelBorder(panel, label, SwingConstants.LEFT);
		panel.setBorder(border);
		panel.add(component, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The command strings match the File menu labels built in getExternalMenus. A command with no
	 * case does nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		String cmd = evt.getActionCommand();

		switch (cmd) {

		case "Exit":
			closeWindow();
			break;

		case "Save":
			// Saving from the menu passes false, so no confirmation is asked before writing.
			doSaveChanges(false);
			break;

		case "Change Log":
			{
			// The change log opens for the current program ID and its display name in FILE_NAME.
			MaintenanceLog maintLog = new MaintenanceLog(FILE_NAME,
					programNameField.getID(), programNameField.getDisplayString());
			EclipseWindowController.showDialog(this, maintLog, true);
			break;
		}

		case "Next Item":
			nextItem();
			break;

		case "Delete":
			// After a delete, or when discarding an unsaved new program, the pane returns to the
			// empty ID-only state with focus on the program name.
			if (doDeleteItem()) {
				clearFields();
				setIDOnly(true);
				programNameField.setValue("");
				programNameField.requestFocus();
				programNameField.resetIDFieldState();
			} 
			break;
			
		case "Copy":
			doCopyItem();
			break;
			
		case "New Program":
			newRebateProgram();
			break;
			
		case "Rebate Build":
			// Opens the build dialog for the current branch, end date, vendor and program without
			// saving first.
			VendorVolumeRebateBuild vvrb = new VendorVolumeRebateBuild(branchField.getValue(), endDateField.getValue(), 
					vendorArray, programNameField.getValue());
			EclipseWindowController.showDialog(this, vvrb, true);
			break;
		}
	}

	/**
	 * Handles header field changes. Leaving a program through the name field goes through
	 * isExitOrChangeIDAllowed first.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {

		Object src = evt.getSource();

		if (src.equals(programNameField)) {
			// When that check returns false (the user chose to save and the save was stopped by
			// validation), the new name is not acted on.
			if (isExitOrChangeIDAllowed()) {
				// An emptied name clears the pane; any other value loads the matching program.
				if (programNameField.getID() == null || programNameField.getID().isEmpty()) {
					clearFields();
					setIDOnly(true);
				} else {
				getRebateProgram();
				}
			}
		} else if (src.equals(basedOnField)) {
			// The tier range headers follow the Based On display text, so Pieces gives "Pieces
			// Start" and "Pieces End".
			tierTableCols[RANGE_START_COLUMN].setHeaderValue(basedOnField.getDisplayString() + " Start");
			tierTableCols[RANGE_END_COLUMN].setHeaderValue(basedOnField.getDisplayString() + " End");
			if (basedOnField.getID().equals("P")) {
				isPieceBased = true;
			} else {
				isPieceBased = false;
			}
		}  else if (src.equals(startDateField) || src.equals(endDateField)) {
			// Checked only when both dates are present. The IDs are compared as integers with
			// uniInt, and the end must be strictly greater, so equal dates are rejected and focus
			// returns to the end date.
			if ((startDateField.getID() != null && !startDateField.getID().isEmpty()) &&
					(endDateField.getID() != null && !endDateField.getID().isEmpty())) {
				if (Tools.uniInt(endDateField.getID()) <= Tools.uniInt(startDateField.getID())) {
					EclipseOptionPane.showErrorMessage(HELP_ID + "dateRangeError", this, "The Program End Date must come after the Program Start Date.");
					endDateField.requestFocus();
					return;
				}
			}
		} else if (src.equals(tierTypeField)) {
			
			EDynArray tierTableArray = new EDynArray();
			
			// Fixed replaces the tier table with one row named Fixed holding 0, 0 and 1000. It
			// locks the ranges, makes the value column a two-decimal "Rebate $" amount, locks the
			// PO, include and exclude tables, and empties the last two.
			if (tierTypeField.getID().equals("F")) {
				// Set up Fixed tier
				tierTableArray.set(1, 1, "Fixed");
				tierTableArray.set(1, 2, 0);
				tierTableArray.set(1, 3, 0);
				tierTableArray.set(1, 4, 1000);
				tierTable.setData(tierTableArray);
				tierTable.setCellSelectionEnabled(true);
				tierTable.changeSelection(tierTable.getSelectedRow(), TIER_PERCENT_COLUMN, false, false);
				tierTable.requestFocus();
				tierTableCols[RANGE_START_COLUMN].setEditable(false);
				tierTableCols[RANGE_END_COLUMN].setEditable(false);
				tierTableCols[TIER_PERCENT_COLUMN].setHeaderValue("Rebate $");
				prevFixed = "F";
				rebateValueColumn.setCellEditor(new EclipseNumberEditor(2, 2, true, null, false, null));
				rebateValueColumn.setCellRenderer(new EclipseNumberRenderer(2, 2, true, false, false, null));
				poTypeTable.setEditable(false);
				includeInRebateTable.setEditable(false);
				includeInRebateTable.clearTable();
				excludeFromRebateTable.setEditable(false);
				excludeFromRebateTable.clearTable();
			} else if (prevFixed != null && prevFixed.equals("F")) {
				int save_changes = EclipseOptionPane.showConfirmDialog(
						HELP_ID + "saveChanges",
						this,
						"Do you wish to delete Fixed type ?",
						"Vendor Volume Rebate - Program Setup",
						5,
						2);
				if (save_changes == EclipseOptionPane.YES_OPTION) {
					// Set up default tier
					tierTableArray.set(1, 1, "Tier 1");
					tierTableArray.set(1, 2, 0);
					tierTableArray.set(1, 3, 999999999);
					tierTableArray.set(1, 4, 5000);
					tierTable.setData(tierTableArray);
					tierTableCols[RANGE_START_COLUMN].setEditable(true);
					tierTableCols[RANGE_END_COLUMN].setEditable(true);
					tierTableCols[TIER_PERCENT_COLUMN].setHeaderValue("Rebate %");				
					// prevFixed now holds the new type, so a later change between non-Fixed types
					// asks nothing.
					prevFixed = tierTypeField.getID();
					rebateValueColumn.setCellEditor(new EclipseNumberEditor(2, 3, 3, true, null, false, null));
					rebateValueColumn.setCellRenderer(new EclipseNumberRenderer(2, 3, 3, true, false, false, null));
					poTypeTable.setEditable(true);
					includeInRebateTable.setEditable(true);
					excludeFromRebateTable.setEditable(true);
				} else {
					// prevFixed is left as "F", so the next change away from Fixed asks again.
					tierTypeField.setValue("F", "Fixed");
				}
			}
		}
	
	}

	/**
	 * Handles each table cell edit. It sets tableChangesMade first, so even an edit rejected below
	 * makes the next save run tableFieldsOK.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {

		Object src = evt.getSource();
		int row = evt.getRow();
		int col = evt.getColumn();
		tableChangesMade = true;

		// Events come from the table models, so sources are compared against getModel().
		if (src.equals(poTypeTable.getModel())) {
			// Include and Exclude are mutually exclusive: setting one clears the other in the same
			// row.
			if (col == PO_INCLUDED_COLUMN) {
				poTypeTable.setValueAtAbsolute("", row, PO_EXCLUDED_COLUMN, false);
			} else if (col == PO_EXCLUDED_COLUMN) {
				poTypeTable.setValueAtAbsolute("", row, PO_INCLUDED_COLUMN, false);
			}
		} else if (src.equals(tierTable.getModel())) {
			// Naming a tier below the first sets its start from the previous row's end through
			// setTierStartRange. For example, a previous end of 5000 gives a start of 5001.
			if (col == TIER_NAME_COLUMN && row > 0 && tierTable.getIDValueAt(row, col ) != null && !tierTable.getIDValueAt(row, col ).isEmpty()) {
				tierTable.setValueAtAbsolute(setTierStartRange(row - 1), row, RANGE_START_COLUMN, false);
			} else if (!(tierTypeField.getID().equals("F"))) { // Validate the end range and set the next tier's start range
				// An end at or below the row's start is rejected. Otherwise, if the next row
				// already has a name, its start is moved to follow the new end.
				if (col == RANGE_END_COLUMN && tierTable.getIDValueAt(row, col ) != null && !tierTable.getIDValueAt(row, col ).isEmpty()) {
					if (Tools.uniDouble(tierTable.getIDValueAt(row, RANGE_END_COLUMN)) <= Tools.uniDouble(tierTable.getIDValueAt(row, RANGE_START_COLUMN))) {
						EclipseOptionPane.showErrorMessage(HELP_ID + "endRangeError", this, "The value for the Tier End range must be larger than the Start range.");
						tierTable.selectCellAt(row, col);
						return;
					} else if (tierTable.getIDValueAt(row + 1, TIER_NAME_COLUMN) != null && !tierTable.getIDValueAt(row + 1, TIER_NAME_COLUMN).isEmpty()) {
						tierTable.setValueAtAbsolute(setTierStartRange(row), row + 1, RANGE_START_COLUMN, false);
					}
				}
			}
			// Editing any numeric cell in a row with no tier name sends the user back to the name
			// cell. This runs after the range handling above.
			if ((col == RANGE_START_COLUMN || col == RANGE_END_COLUMN || col == TIER_PERCENT_COLUMN) &&
					(tierTable.getIDValueAt(row, TIER_NAME_COLUMN) == null || tierTable.getIDValueAt(row, TIER_NAME_COLUMN).isEmpty())) {
				EclipseOptionPane.showErrorMessage(HELP_ID + "noTierName", this, "Please enter a Tier Name.");
				tierTable.selectCellAt(row, TIER_NAME_COLUMN);
				return;
			}
		} else if (src.equals(includeInRebateTable.getModel())) { //Prevent type All from being selected if other Types are selected or Set up validation
			// The type ID is read once here because both the type and the value checks below use
			// it.
			String includeType = includeInRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN);
			
			if (col == TYPE_COLUMN) {
				// When the new type differs from the type stored for this row in record field 12,
				// the row's value is blanked. For a new or copied program oldRebateDataArray is
				// empty, so any type choice blanks the value.
				if (!(oldRebateDataArray.toString(12, row+1).equals(includeType))) {
					includeInRebateTable.setValueAtAbsolute("", row, VALUE_COLUMN, false);
				}
				// checkSelectedType scans the other rows and sets the three flags read below.
				checkSelectedType(includeType, row, includeInRebateTable);
				if (includeType.equals("A")) {
					// All may not join other types. The cell is blanked, and unless it is the
					// first row, the row is removed and the selection moves up.
					if (includeTypeFound) {
						EclipseOptionPane.showErrorMessage(HELP_ID + "ALLerror", this, "Cannot select All when other Types to Include have been selected.");
						includeInRebateTable.setValueAtAbsolute("", row, col, false);
						if (row > 0) {
							includeInRebateTable.selectCellAt(row-1, col);
							includeInRebateTable.deleteRow(row);
						}
					} else {
					excludeFromRebateTable.selectCellAt(row, col);
					}
				} else { // Type is not All
					// Duplicates, and any type added beside an existing All, are rejected the same
					// way and stop further handling.
					if (duplicateTypeFound) {
						EclipseOptionPane.showErrorMessage(HELP_ID + "alreadyIncluded", this, includeInRebateTable.getDisplayValueAtAbsolute(row, TYPE_COLUMN) + " is already Included.");
						includeInRebateTable.setValueAtAbsolute("", row, col, false);
						if (row > 0) {
							includeInRebateTable.selectCellAt(row-1, col);
							includeInRebateTable.deleteRow(row);
						}
						return;
					} else if (allTypeFound) {
						EclipseOptionPane.showErrorMessage(HELP_ID + "ALLincluded", this, "Cannot select " + includeInRebateTable.getDisplayValueAtAbsolute(row, TYPE_COLUMN) + " when All is Included.");
						includeInRebateTable.setValueAtAbsolute("", row, col, false);
						if (row > 0) {
							includeInRebateTable.selectCellAt(row-1, col);
							includeInRebateTable.deleteRow(row);
						}
						return;
					}
				}
			} else if (col == VALUE_COLUMN && (includeType == null || includeType.isEmpty()))  {
				EclipseOptionPane.showErrorMessage(HELP_ID + "noType", this, "Cannot set a Value before selecting a Type to Include.");
				includeInRebateTable.setValueAtAbsolute("", row, col, false);
				includeInRebateTable.selectCellAt(row, TYPE_COLUMN);
				return;
			}
		} else if (src.equals(excludeFromRebateTable.getModel())) { // Set up validation
			if (col == TYPE_COLUMN) {
				// Same blanking rule as the include table, using the stored exclude types in field
				// 14.
				if (!(oldRebateDataArray.toString(14, row+1).equals(excludeFromRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN)))) {
					excludeFromRebateTable.setValueAtAbsolute("", row, VALUE_COLUMN, false);
				}
				checkSelectedType(excludeFromRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN), row, excludeFromRebateTable);
				// Only duplicates are checked here, because All is not among the exclude types.
				if (duplicateTypeFound) {
					EclipseOptionPane.showErrorMessage(HELP_ID + "alreadyExcluded", this, excludeFromRebateTable.getDisplayValueAtAbsolute(row, TYPE_COLUMN) + " is already Excluded.");
					excludeFromRebateTable.setValueAtAbsolute("", row, col, false);
					if (row > 0) {
						excludeFromRebateTable.selectCellAt(row-1, col);
						excludeFromRebateTable.deleteRow(row);
					}
					return;
				}
			} else if (col == VALUE_COLUMN && (excludeFromRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN) == null || 
					excludeFromRebateTable.getIDValueAtAbsolute(row, TYPE_COLUMN).isEmpty())) {
				EclipseOptionPane.showErrorMessage(HELP_ID + "noType", this, "Cannot set a Value before selecting a Type to Exclude.");
				excludeFromRebateTable.setValueAtAbsolute("", row, col, false);
				excludeFromRebateTable.selectCellAt(row, TYPE_COLUMN);
				return;
			}
		}
	}

	/**
	 * Compares the form with the stored record; with nothing loaded and no new program there is no
	 * change. Otherwise it first runs all four table readers, which also delete empty table rows
	 * and refresh the per-column arrays that doSaveChanges reuses.
	 */
	private boolean changesMade() { // Check if there are any changes made to any of the data

		if (oldRebateDataArray == null && !isNewID) {
			return false;
		}

		// Set up the new data to check for changes
		getPOTypeTableData();
		getTierTableData();
		getIncludeTableData();
		getExcludeTableData();
		// A new program counts as changed without any comparison.
		if (isNewID) {
			return true;
		}
		// Only fields 1 to 15 of the stored record are copied, so any later fields do not take
		// part in the comparison.
		EDynArray origSetupArray = new EDynArray();
		origSetupArray.set(1, oldRebateDataArray.get(1)); // program name
		origSetupArray.set(2, oldRebateDataArray.get(2)); // start date
		origSetupArray.set(3, oldRebateDataArray.get(3)); // end date
		origSetupArray.set(4, oldRebateDataArray.get(4)); // branch
		origSetupArray.set(5, oldRebateDataArray.get(5)); // based on
		origSetupArray.set(6, oldRebateDataArray.get(6)); // tier type
		origSetupArray.set(7, oldRebateDataArray.get(7)); // tier name
		origSetupArray.set(8, oldRebateDataArray.get(8)); // tier start
		origSetupArray.set(9, oldRebateDataArray.get(9)); // tier end
		origSetupArray.set(10, oldRebateDataArray.get(10)); // tier %
		origSetupArray.set(11, oldRebateDataArray.get(11)); // PO types included
		origSetupArray.set(12, oldRebateDataArray.get(12)); // include type
		origSetupArray.set(13, oldRebateDataArray.get(13)); // include value
		origSetupArray.set(14, oldRebateDataArray.get(14)); // exclude type
		origSetupArray.set(15, oldRebateDataArray.get(15)); // exclude value

		// Check for any changed data from the original array
		EDynArray testChangesArray = new EDynArray();
		// Built with the same expressions doSaveChanges uses for its record, so a program that has
		// just been saved compares equal.
		testChangesArray.set(1, programNameField.getDisplayString()); // program name
		testChangesArray.set(2, startDateField.getID()); // start date
		testChangesArray.set(3, endDateField.getID()); // end date
		testChangesArray.set(4, branchField.getValue().lower(1)); // branch
		testChangesArray.set(5, basedOnField.getID()); // based on
		testChangesArray.set(6, tierTypeField.getID()); // tier type
		testChangesArray.set(7, tierNameArray.lower(1)); // tier name
		testChangesArray.set(8, tierStartArray.lower(1)); // tier start
		testChangesArray.set(9, tierEndArray.lower(1)); // tier end
		testChangesArray.set(10, tierPercentArray.lower(1)); // tier %
		testChangesArray.set(11, poTypesIncludedArray.lower(1)); // PO types
																		// included
		testChangesArray.set(12, includedTypeArray.lower(1)); // include type
		testChangesArray.set(13, includedValueArray.lower(1)); // include value
		testChangesArray.set(14, excludedTypeArray.lower(1)); // exclude type
		testChangesArray.set(15, excludedValueArray.lower(1)); // exclude value
		// Both records are compared as whole strings, so any difference, including the order of
		// tiers or rules, counts as a change.
		String currentData = testChangesArray.toString();
		String originalData = origSetupArray.toString();

		return !currentData.equals(originalData);
	}

	/**
	 * Resets the flags, then compares every other row with the given type; an empty type leaves
	 * all three false. For "A", any filled row sets includeTypeFound. Otherwise, an equal row sets
	 * duplicateTypeFound and an "A" row sets allTypeFound. Example: rows A and SG with PL entered
	 * on row 2 give allTypeFound true and duplicateTypeFound false.
	 */
	private void checkSelectedType(String type, int currentRow, EclipseTable table) {

		duplicateTypeFound = false;
		allTypeFound = false;
		includeTypeFound = false;
		if (!(type == null || type.isEmpty())) {
			int rowCnt = table.getRowCount();
			for (int x = 0; x < rowCnt; x++) {
				if (x != currentRow) {
					if (type.equals("A") && // Looking for additional types besides All
							(table.getIDValueAtAbsolute(x, TYPE_COLUMN) != null && !(table.getIDValueAtAbsolute(x, TYPE_COLUMN).equals("")))) {
						includeTypeFound = true;
					} else if (type.equals(table.getIDValueAtAbsolute(x, TYPE_COLUMN))) { // found dupe
						duplicateTypeFound = true;
					} else if (table.getIDValueAtAbsolute(x, TYPE_COLUMN).equals("A")) { // All type has been selected
						allTypeFound = true;
					}
				}
			}
		}
	}

	/**
	 * Asks the back end whether desc is already used, sending the vendor ID, a tilde and id as the
	 * key (callers pass "NEW"). Argument 2 comes back "1" for a duplicate. If the call fails, the
	 * error is logged and the name is treated as not duplicate.
	 */
	private boolean checkForDuplicateProgramName(String id, String desc) {

		String fileKey = vendorArray.toString(1,1) + "~" + id;
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"VOL.REBATE.CHECK.FOR.DUP", 3);
			subr.setArg(0, fileKey);
			subr.setArg(1, desc);
			subr.call();
			isDuplicate = subr.getArg(2).equals("1");
		} catch (SessionException se) {
			LOGGER.error("Call to VOL.REBATE.CHECK.FOR.DUP failed!", se);
			isDuplicate = false;
		}
		return isDuplicate;
	}

	/**
	 * Returns true only for Yes; any other answer returns false.
	 */
	private boolean confirmSaveChanges() {
		
		int save_changes = EclipseOptionPane.showConfirmDialog(
				HELP_ID + "saveChanges",
				this,
				"Do you wish to save changes to " + programNameField.getDisplayString() +"?",
				"Vendor Volume Rebate - Program Setup",
				5,
				2);
		
		if (save_changes == EclipseOptionPane.YES_OPTION) {
			return true;
		}
		
		return false;
		
	}

	/**
	 * Resets to a blank, non-new, ID-only pane with empty record arrays. The name field is
	 * re-enabled because loading or creating a program disables it.
	 */
	private void clearFields() {

		setNewItem(false);
		clearAllFields();
		oldRebateDataArray = new EDynArray();
		oldRebateDisplayArray = new EDynArray();
		newRebateDataArray = new EDynArray();
		setIDOnly(true);
		programNameField.setEnabled(true);
	}

	/**
	 * Returns true when there is nothing to save, the user declines, or the write is done. It
	 * returns false when validation stops it, so windowCloseAllowed and isExitOrChangeIDAllowed
	 * can keep the user on the program.
	 */
	private boolean doSaveChanges(boolean cancelAllowed) {
		
		// View-only and ID-only panes have nothing to save.
		if (!(isViewOnly()) && !(isIDOnly())) {
			// Table checks run only after a cell edit or for a new program.
			if ((tableChangesMade || isNewID) && !(tableFieldsOK())) {
				return false;
			}
		} else {
			return true;
		}

		// changesMade must come before the record is built, because it refreshes the per-column
		// arrays used below. Required fields are checked only when something changed.
		if (changesMade()) {
			if (!checkRequiredFields()) {
				return false;
			}
		} else {
			return true;
		}
		
		// With cancelAllowed (window close), the user is asked first; No skips the write and
		// returns true.
		if (cancelAllowed) {
			int answer = EclipseOptionPane.showConfirmDialog(
				HELP_ID + "saveChanges",
				this,
				"Do you wish to save your changes to "
						+ programNameField.getDisplayString() + "?",
				"Vendor Volume Rebate - Program Setup",
				5,
				2);
			if (answer == EclipseOptionPane.NO_OPTION) {
				return true;
			}
		}
		// Save the data in the new array
		newRebateDataArray = new EDynArray();
		newRebateDataArray.set(1, programNameField.getDisplayString());
		newRebateDataArray.set(2, startDateField.getID());
		newRebateDataArray.set(3, endDateField.getID());
		newRebateDataArray.set(4, branchField.getValue().lower(1));
		newRebateDataArray.set(5, basedOnField.getID());
		newRebateDataArray.set(6, tierTypeField.getID());
		newRebateDataArray.set(7, tierNameArray.lower(1));
		newRebateDataArray.set(8, tierStartArray.lower(1));
		newRebateDataArray.set(9, tierEndArray.lower(1));
		newRebateDataArray.set(10, tierPercentArray.lower(1));
		newRebateDataArray.set(11, poTypesIncludedArray.lower(1));
		newRebateDataArray.set(12, includedTypeArray.lower(1));
		newRebateDataArray.set(13, includedValueArray.lower(1));
		newRebateDataArray.set(14, excludedTypeArray.lower(1));
		newRebateDataArray.set(15, excludedValueArray.lower(1));
		// Skipped when the built record matches the stored one exactly. After writing, the new
		// record becomes the stored baseline and the program stops being new, so a second save
		// right away finds no change.
		if (!(newRebateDataArray.toString().equals(oldRebateDataArray.toString()))) {
			Tools.updateRecord(this, programNameField.getID(), newRebateDataArray,
					oldRebateDataArray, false, "", FILE_NAME, false, true);
			setNewItem(false);
			oldRebateDataArray = new EDynArray(newRebateDataArray);
			// The build offer follows only an actual write.
			doRunRebateBuild();
		}
		return true;
	}

	/**
	 * Copies the current program under a new name. Unlike newRebateProgram, it keeps all field and
	 * table values, gets a new ID and empties the stored record, so the next save writes
	 * everything as a new program.
	 */
	private void doCopyItem() {
		
		if (isExitOrChangeIDAllowed()) {
			programNameOK = false;
			newProgramName = "";
			sequenceNumber = "";
			// Prompts until the name is not a duplicate. An empty answer leaves the pane
			// unchanged, with focus on the program name.
			while (!programNameOK) {
			// Get new Program Name
				newProgramNameArray = EclipseOptionPane.showInputDialog(HELP_ID + "copyProgram", this,
					"New Program Name", null, "", getTitle(), 30, true,
					false);
			// Names are upper-cased before the duplicate check and before storing, so "spring" and
			// "SPRING" are the same name.
			newProgramName = newProgramNameArray.toString(1, 1).toUpperCase();
			if (newProgramName == null || newProgramName.isEmpty()) {
				programNameField.requestFocus();
				return;
			}
			if (checkForDuplicateProgramName("NEW", newProgramName)) { // Duplicate
				String msg = "The Program Name '" + newProgramName + "' has already been used."
						+ "þ" + "Please enter a different Program Name.";
				EclipseOptionPane.showErrorMessage(HELP_ID + "duplicateProgramName", this, msg);
			} else {
				programNameOK = true;
			}
			}
			// Reached only with a non-empty name, because an empty answer returns from inside the
			// loop.
			if (newProgramName != null && !(newProgramName.isEmpty())) {
				// Get New ID
				sequenceNumber = Tools.getNewID(COUNTER_ID, "", "", FILE_NAME,
					true);
				// Without a counter value, the error is shown and logged and the pane stays on the
				// source program.
				if (sequenceNumber == null || sequenceNumber.isEmpty()) {
					EclipseOptionPane.showErrorMessage(
							HELP_ID + "newError",
							this,
							"New Vendor Voluume Rebate ID Could Not Be Created!");
					LOGGER.error("New Vendor Volume Rebate ID Could Not Be Created!");
				} else {
					oldRebateDataArray = new EDynArray();
					// The ID is the vendor ID, a tilde and the counter value; for example, vendor
					// 1234 and counter 57 give 1234~57, shown as the new name.
					programNameField.setValue(vendorArray.toString(1, 1) + '~' + sequenceNumber, newProgramName);
					programNameField.setEnabled(false);
					startDateField.requestFocus();
					setNewItem(true);
					setIDOnly(false);
					} 
				}
		
		}

	}
	
	/**
	 * Returns true when the pane should be reset. A new, never-saved program returns true without
	 * touching the file. Otherwise it needs a loaded program and a Yes answer before the record is
	 * deleted.
	 */
	private boolean doDeleteItem() {

		if (isNewID) {
			return true;
		}

		if (programNameField.getID() == null || programNameField.getID().isEmpty() ||
				isIDOnly() || oldRebateDataArray.toString() == null || oldRebateDataArray.toString().isEmpty()) {
			return false;
		}

		int answer = EclipseOptionPane.showConfirmDialog(
				HELP_ID + "deleteId",
				this,
				"Are you sure you wish to delete '"
						+ programNameField.getDisplayString() + "' ?",
				getTitle(), 5,
				2);
		if (answer == EclipseOptionPane.YES_OPTION) {
			Tools.deleteRecord(FILE_NAME, programNameField.getID());
			return true;
		}
		return false;
	}

	/**
	 * Offers to build the rebate and opens the build dialog with the same inputs as the Rebate
	 * Build menu item.
	 */
	private void doRunRebateBuild() {
		
		int answer = EclipseOptionPane.showConfirmDialog(HELP_ID + "RebateBuild", this,
				"Do you wish to build Vendor Volume Rebate '" + programNameField.getDisplayString() + "' ?", getTitle(),
				5,
				2);
		
		if (answer == EclipseOptionPane.YES_OPTION) {
			VendorVolumeRebateBuild vvrb = new VendorVolumeRebateBuild(branchField.getValue(), endDateField.getValue(), 
					vendorArray, programNameField.getValue());
			EclipseWindowController.showDialog(this, vvrb, true);
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {

		// A user without VEND.REBATE.EDIT but with VEND.REBATE.VIEW gets a view-only pane.
		if (!Authorization.checkKey("VEND.REBATE.EDIT")) {
			if (Authorization.checkKey("VEND.REBATE.VIEW")) {
				view_only = true;
				setViewOnly(view_only);
			}
		}
	}

	private void getPOTypeTableData() { // Set up the array for File
											// VENDOR.VOLUME.REBATES,
											// poType field

		poTypesIncludedArray = new EDynArray();
		// Only the Include column (index 2) counts. Each included row adds C, D or M by its row
		// index, so including Credits and Directs gives C and D.
		for (int row = 0; row < poTypeTable.getRowCount(); row++) {
			if ((poTypeTable.getIDValueAt(row, 2)).equals("1")) {// Type included
				switch (row) {
				case CREDITS:
					poTypesIncludedArray.append("C");
					break;
				case DIRECTS:
					poTypesIncludedArray.append("D");
					break;
				case MISC_CHARGES:
					poTypesIncludedArray.append("M");
					break;
				}
			}
		}
	}

	/**
	 * Builds the rows Credits, Directs and Misc Charges with Exclude in column 2 and Include in
	 * column 3. A new program includes Credits and Directs. A loaded program includes a type when
	 * its letter is in display field 11 and excludes it otherwise, so each row has one box set.
	 */
	private EDynArray getPOTypeTableDisplay() {

		EDynArray poTypeTableArray = new EDynArray();
		poTypeTableArray.set(1, 1, "Credits");
		poTypeTableArray.set(2, 1, "Directs");
		poTypeTableArray.set(3, 1, "Misc Charges");
		if (isNewID) {
			// Exclude Misc Charges by default
			poTypeTableArray.set(1, 2, 0);
			poTypeTableArray.set(1, 3, 1);

			poTypeTableArray.set(2, 2, 0);
			poTypeTableArray.set(2, 3, 1);

			poTypeTableArray.set(3, 2, 1);
			poTypeTableArray.set(3, 3, 0);
		} else {
			// Set the PO Type indicators
			if (Tools.locate("C", oldRebateDisplayArray.get(11), 1, 0) > 0) {
				poTypeTableArray.set(1, 2, 0);
				poTypeTableArray.set(1, 3, 1);
			} else {
				poTypeTableArray.set(1, 2, 1);
				poTypeTableArray.set(1, 3, 0);
			}
			if (Tools.locate("D", oldRebateDisplayArray.get(11), 1, 0) > 0) {
				poTypeTableArray.set(2, 2, 0);
				poTypeTableArray.set(2, 3, 1);
			} else {
				poTypeTableArray.set(2, 2, 1);
				poTypeTableArray.set(2, 3, 0);
			}
			if (Tools.locate("M", oldRebateDisplayArray.get(11), 1, 0) > 0) {
				poTypeTableArray.set(3, 2, 0);
				poTypeTableArray.set(3, 3, 1);
			} else {
				poTypeTableArray.set(3, 2, 1);
				poTypeTableArray.set(3, 3, 0);
			}
		}
		
		return poTypeTableArray;
	}

	/**
	 * A new program gets one row, Tier 1, from 0 to 999999999 with no value, and range headers
	 * taken from Based On. A loaded program gets one row per value in display fields 7 to 10.
	 */
	private EDynArray getTierTableDisplay() {
		
		EDynArray tierTableArray = new EDynArray();
		
		if (isNewID) {
			tierTableArray.set(1, 1, "Tier 1");
			tierTableArray.set(1, 2, 0);
			tierTableArray.set(1, 3, 999999999);
			tierTableCols[RANGE_START_COLUMN].setHeaderValue(basedOnField.getDisplayString() + " Start");
			tierTableCols[RANGE_END_COLUMN].setHeaderValue(basedOnField.getDisplayString() + " End");
		} else {
			// Set the table values from the stored tiers
			int rowCnt = oldRebateDisplayArray.get(7).dcount(1);
			for (int i = 1; i <= (rowCnt); i++) {
				tierTableArray.set(i, 1, oldRebateDisplayArray.get(7, i));
				tierTableArray.set(i, 2, oldRebateDisplayArray.get(8, i));
				tierTableArray.set(i, 3, oldRebateDisplayArray.get(9, i));
				tierTableArray.set(i, 4, oldRebateDisplayArray.get(10, i));
			}
		}
		
		return tierTableArray;
	}

	/**
	 * Removes rows with an empty tier name, walking backward so that deletions do not shift rows
	 * still to be visited. It then copies the first value of each column for rows 1 up to, but not
	 * including, the data's dcount into the four tier arrays.
	 */
	private void getTierTableData() {

		// Delete any empty rows
		for (int x = tierTable.getRowCount() - 1; x >= 0; x--) {
			if ((tierTable.getIDValueAtAbsolute(x, 0)).equals("")) {
				tierTable.deleteRow(x);
			}
		}
		// Read after the deletions, so rows with an empty name are not in the data.
		EDynArray tierTableData = tierTable.getData();

		tierNameArray = new EDynArray();
		tierStartArray = new EDynArray();
		tierEndArray = new EDynArray();
		tierPercentArray = new EDynArray();

		int rowCnt = tierTableData.dcount();
		for (int i = 1; i < rowCnt; i++) {
			tierNameArray.set(i, tierTableData.get(i, 1, 1));
			tierStartArray.set(i, tierTableData.get(i, 2, 1));
			tierEndArray.set(i, tierTableData.get(i, 3, 1));
			tierPercentArray.set(i, tierTableData.get(i, 4, 1));
		}
	}

	/**
	 * Fills the include table from display fields 12 and 13. Each row gets the type ID and its
	 * display text, or Undefined Type when the ID is not in INCLUDE_TYPE_IDS. Product values keep
	 * their subvalue layout; every other type's values are lowered one level.
	 */
	private void getIncludeTableDisplay() {
		
		EDynArray includeTableArray = new EDynArray();
		EDynArray includeValueArray = new EDynArray();
		
		int rowCnt = oldRebateDisplayArray.get(12).dcount(1);
		for (int i = 1; i <= (rowCnt); i++) {
			includeTableArray.set(i, 1, 1, oldRebateDisplayArray.get(12, i));
			int pos = Tools.locate(oldRebateDisplayArray.get(12, i), INCLUDE_TYPE_IDS, 1, 0);
			if (pos < 0) {
				includeTableArray.set(i, 1, 2, "Undefined Type");
			} else {
				includeTableArray.set(i, 1, 2, INCLUDE_TYPE_DISPLAY.toString(1, pos));
			}
			// The row's values are copied one subvalue at a time into a scratch array before being
			// placed in column 2.
			int valueCnt = oldRebateDisplayArray.get(13, i).dcount(1, 1);
			for (int j = 1; j <= (valueCnt); j++) {
				includeValueArray.set(i, 1, j, oldRebateDisplayArray.get(13, i, j));
			}
			if (oldRebateDisplayArray.toString(12, i).equals("PR")) {
				includeTableArray.set(i, 2, includeValueArray.get(i));
			} else {
				includeTableArray.set(i, 2, includeValueArray.get(i).lower(1));
			}
		}
		
		includeInRebateTable.setData(includeTableArray);
	}
	
	/**
	 * Same shape as getTierTableData. Rows with an empty type are removed back to front, then type
	 * and value are copied for rows below the data's dcount, with each value passed through
	 * raise(2).
	 */
	private void getIncludeTableData() {

		// Delete any empty rows
		for (int x = includeInRebateTable.getRowCount() - 1; x >= 0; x--) {
			if ((includeInRebateTable.getIDValueAtAbsolute(x, TYPE_COLUMN)).equals("")) {
				includeInRebateTable.deleteRow(x);
			}
		}
		EDynArray includeTableData = includeInRebateTable.getData();

		includedTypeArray = new EDynArray();
		includedValueArray = new EDynArray();

		int rowCnt = includeTableData.dcount();
		for (int i = 1; i < rowCnt; i++) {
			includedTypeArray.set(i, includeTableData.get(i, 1, 1));
			includedValueArray.set(i, includeTableData.get(i, 2, 1).raise(2));
		}

	}

	/**
	 * Mirror of getIncludeTableDisplay for fields 14 and 15 and the exclude types. Four customer
	 * and product types keep their subvalue layout.
	 */
	private void getExcludeTableDisplay() {
		
		EDynArray excludeTableArray = new EDynArray();
		EDynArray excludeValueArray = new EDynArray();
		
		int rowCnt = oldRebateDisplayArray.get(14).dcount(1);
		for (int i = 1; i <= (rowCnt); i++) {
			excludeTableArray.set(i, 1, 1, oldRebateDisplayArray.get(14, i));
			int pos = Tools.locate(oldRebateDisplayArray.get(14, i), EXCLUDE_TYPE_IDS, 1, 0);
			if (pos < 0) {
				excludeTableArray.set(i, 1, 2, "Undefined Type");
			} else {
				excludeTableArray.set(i, 1, 2, EXCLUDE_TYPE_DISPLAY.toString(1, pos));
			}
			int valueCnt = oldRebateDisplayArray.get(15, i).dcount(1, 1);
			for (int j = 1; j <= (valueCnt); j++) {
				excludeValueArray.set(i, 1, j, oldRebateDisplayArray.get(15, i, j));
			}
			switch (oldRebateDisplayArray.toString(14, i)) { // Types with single value
				case "PR":
				case "PC":
				case "BT":
				case "ST":
					excludeTableArray.set(i, 2, excludeValueArray.get(i));
					break;
			default:
				excludeTableArray.set(i, 2, excludeValueArray.get(i).lower(1));
				break;
			}
		}
		
		excludeFromRebateTable.setData(excludeTableArray);
	}
	
	/**
	 * Mirror of getIncludeTableData for the exclude table, filling the two excluded arrays.
	 */
	private void getExcludeTableData() {

		// Delete any empty rows
		for (int x = excludeFromRebateTable.getRowCount() - 1; x >= 0; x--) {
			if ((excludeFromRebateTable.getIDValueAtAbsolute(x, TYPE_COLUMN)).equals("")) {
				excludeFromRebateTable.deleteRow(x);
			}
		}
		EDynArray excludeTableData = excludeFromRebateTable.getData();

		excludedTypeArray = new EDynArray();
		excludedValueArray = new EDynArray();

		int rowCnt = excludeTableData.dcount();
		for (int i = 1; i < rowCnt; i++) {
			excludedTypeArray.set(i, excludeTableData.get(i, 1, 1));
			excludedValueArray.set(i, excludeTableData.get(i, 2, 1).raise(2));
		}

	}

	/**
	 * Builds the single File menu. Its labels are the strings actionPerformed switches on. The
	 * shortcuts are Ctrl with N, B, L, period (Next Item), S, C and D.
	 */
	@Override
	public Component[] getExternalMenus() {
		
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("New Program", KeyEvent.VK_N, 0, this, true, false).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK, false));
		menus[0].addItem("Rebate Build", KeyEvent.VK_B, 0, this, true, true).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK, false));
		menus[0].addItem("Change Log", KeyEvent.VK_L, 0, this, false, true).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, false));
		menus[0].addItem("Next Item", KeyEvent.VK_I, 0, this, false, true).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, ActionEvent.CTRL_MASK, false));
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		menus[0].addItem("Copy", KeyEvent.VK_C,	0, this, true, true).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false));
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK, false));
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		return menus;
	}

	/**
	 * Loads the program named by the ID field through JAVA.VNDR.REBATE.GET.DATA. Argument 0
	 * carries the ID in, and arguments 1 and 2 return the stored and display records. Success
	 * leaves ID-only mode, fills the form and locks the name field.
	 */
	private void getRebateProgram() {
		
		if (programNameField.getID() == null || programNameField.getID().isEmpty()) { 
			// Without an ID there is nothing to load, and the pane is left as it is.
			return;
		}
		
		EclipseSubroutine getRebateSubr = new EclipseSubroutine("JAVA.VNDR.REBATE.GET.DATA", 4);

		try {
			getRebateSubr.setArg(0, programNameField.getID());
			getRebateSubr.call();
			oldRebateDataArray = new EDynArray(getRebateSubr.getArg(1));
			oldRebateDisplayArray = new EDynArray(getRebateSubr.getArg(2));
			setIDOnly(false);
			setDisplayData();
			programNameField.setEnabled(false);
			startDateField.requestFocus();
		} catch (Exception ex) {
			// Any exception clears the pane back to ID-only mode before logging.
			clearFields();
			setIDOnly(true);
			LOGGER.error("Failed to complete subroutine call to JAVA.VNDR.REBATE.GET.DATA.", ex);
		}
	}
	
	@Override
	public String getTitle() {

		// The title shows the vendor name from attribute 2 of vendorArray.
		return "Vendor Volume Rebate Program Setup - " + vendorArray.toString(2, 1);
	}

	@Override
	public boolean hasExternalMenus() {

		return true;
	}

	@Override
	public void initContent() {

		// Inputs are built before the panels because the panels place them. A program given to the
		// constructor is loaded at once; otherwise only the ID field is active.
		createInputs();
		setLayout(new BorderLayout());
		add(createProgramNamePanel(), BorderLayout.NORTH);
		add(createRebateSetupPanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		if (programArray != null) {
			programNameField.setValue(programArray);
			getRebateProgram();
		} else {
			setIDOnly(true);
		}
	}

	/**
	 * True lets the caller move on. No question is asked in ID-only or view-only mode, with no
	 * program, or when changesMade finds nothing. Otherwise No discards and returns true, and Yes
	 * returns the save result, so failed validation keeps the user on the program.
	 */
	private boolean isExitOrChangeIDAllowed() {

		if ((isIDOnly() || (programNameField.getID() == null || programNameField.getID().isEmpty()) || 
				!(changesMade()) || isViewOnly())) {
			return true;
		}
		
		if (confirmSaveChanges()) {
			return doSaveChanges(false);
		}

		return true;
	}

	/**
	 * Starts a new program: clears the pane, prompts for an unused upper-cased name, gets an ID
	 * from the counter, then fills the defaults.
	 */
	private void newRebateProgram() {

		if (isExitOrChangeIDAllowed()) {
			programNameOK = false;
			newProgramName = "";
			sequenceNumber = "";
			// Cleared before the prompt, so cancelling leaves an empty pane instead of the
			// previous program.
			clearFields();
			while (!programNameOK) {
                // Get new Program Name
				newProgramNameArray = EclipseOptionPane.showInputDialog(HELP_ID + "newProgramName", this,
				"New Program Name", null, "", getTitle(), 30, true,
				false);
				newProgramName = newProgramNameArray.toString(1, 1).toUpperCase();
				if (newProgramName == null || newProgramName.isEmpty()) {
					programNameField.requestFocus();
					return;
				}
				if (checkForDuplicateProgramName("NEW", newProgramName)) { // Duplicate
					String msg = "The Program Name '" + newProgramName + "' has already been used."
							+ "þ" + "Please enter a different Program Name.";
					EclipseOptionPane.showErrorMessage(HELP_ID + "duplicateProgramName", this, msg);
				} else {
					programNameOK = true;
				}
			}
			if (newProgramName != null && !(newProgramName.isEmpty())) {
				// Get New ID
				sequenceNumber = Tools.getNewID(COUNTER_ID, "", "", FILE_NAME,
					true);
				if (sequenceNumber == null || sequenceNumber.isEmpty()) {
					EclipseOptionPane.showErrorMessage(
							HELP_ID + "newError",
							this,
							"New Vendor Volume Rebate ID Could Not Be Created!");
					LOGGER.error("New Vendor Volume Rebate ID Could Not Be Created!");
				} else {
					newRebateDataArray = new EDynArray();
					oldRebateDataArray = new EDynArray();
					programNameField.setValue(vendorArray.toString(1, 1) + '~' + sequenceNumber, newProgramName);
					programNameField.setEnabled(false);
					setNewItem(true);
					setIDOnly(false);
					
					// Based On is set to Dollars before the tier table is filled, because
					// getTierTableDisplay builds the range headers from its display text.
					// isPieceBased is cleared to match. Tier Type is not set here.
					basedOnField.setValue("$", "Dollars");
					isPieceBased = false;
					poTypeTable.setData(getPOTypeTableDisplay());
					tierTable.setData(getTierTableDisplay());

					startDateField.requestFocus();
				} 
			}
		}
	}

	/**
	 * Moves to a blank pane for the next program after the usual unsaved-changes check, and
	 * returns false when that check fails.
	 */
	private boolean nextItem() {

		if (isExitOrChangeIDAllowed()) {
			clearFields();
			programNameField.setValue("");
            programNameField.setNullsAllowed(false);
            setNewItem(false);
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Fills the widgets from oldRebateDisplayArray. Based On is set before the tier table, so
	 * isPieceBased and the headers are right when the tiers render. prevFixed is reset from the
	 * loaded type, so the Fixed confirmation only follows a user change.
	 */
	private void setDisplayData() {

		startDateField.setID(oldRebateDisplayArray.toString(2));
		endDateField.setID(oldRebateDisplayArray.toString(3));
		// The branch is set with raise(1), while saving writes it with lower(1).
		branchField.setValue(oldRebateDisplayArray.get(4).raise(1));
		int pos = Tools.locate(oldRebateDisplayArray.get(5), BASED_ON_IDS, 1, 0);
		if (pos < 0) {
			basedOnField.setValue(oldRebateDisplayArray.toString(5), "Undefined Value");
		} else {
			basedOnField.setValue(oldRebateDisplayArray.toString(5), BASED_ON_DISPLAY.toString(1, pos));
		}
		if (basedOnField.getID().equals("P")) {
			isPieceBased = true;
		} else {
			isPieceBased = false;
		}
		pos = Tools.locate(oldRebateDisplayArray.get(6), TIER_TYPE_IDS, 1, 0);
		if (pos < 0) {
			tierTypeField.setValue(oldRebateDisplayArray.toString(6), "Undefined Value");
		} else {
			tierTypeField.setValue(oldRebateDisplayArray.toString(6), TIER_TYPE_DISPLAY.toString(1, pos));
		}
		prevFixed = tierTypeField.getID(); // Reset to determine if Tier Type field has been changed
		poTypeTable.setData(getPOTypeTableDisplay());
		tierTable.setData(getTierTableDisplay());
		tierTableCols[RANGE_START_COLUMN].setHeaderValue(basedOnField.getDisplayString() + " Start");
		tierTableCols[RANGE_END_COLUMN].setHeaderValue(basedOnField.getDisplayString() + " End");
		// A stored Fixed program gets the same locked layout as choosing Fixed by hand, but keeps
		// its stored tier row instead of a new one.
		if (tierTypeField.getID().equals("F")) {
			// Set up Fixed tier
			tierTableCols[RANGE_START_COLUMN].setEditable(false);
			tierTableCols[RANGE_END_COLUMN].setEditable(false);
			tierTableCols[TIER_PERCENT_COLUMN].setHeaderValue("Rebate $");
			rebateValueColumn.setCellEditor(new EclipseNumberEditor(2, 2, true, null, false, null));
			rebateValueColumn.setCellRenderer(new EclipseNumberRenderer(2, 2, true, false, false, null));
			poTypeTable.setEditable(false);
			includeInRebateTable.setEditable(false);
			includeInRebateTable.clearTable();
			excludeFromRebateTable.setEditable(false);
			excludeFromRebateTable.clearTable();
		}
		// The include and exclude tables are filled last, after the Fixed block above.
		getIncludeTableDisplay();
		getExcludeTableDisplay();
	}

	private void setNewItem(boolean newItem) {

		isNewID = newItem;

	}

	/**
	 * Gives the next tier's start from the given row's end: the end plus 100 when the Based On ID
	 * contains "P", otherwise plus 1. End 5000 gives 5001, or 5100 for pieces. The end cell's ID
	 * must parse with Long.valueOf as a whole number.
	 */
	private Long setTierStartRange(int row) {

		Long newStartRange = new Long(0); 
		if (basedOnField.getID().indexOf("P") >= 0) {
			newStartRange = Long.valueOf(tierTable.getIDValueAtAbsolute(row, RANGE_END_COLUMN).toString() ) + 100;
		} else {
			newStartRange = Long.valueOf(tierTable.getIDValueAtAbsolute(row, RANGE_END_COLUMN).toString() ) + 1;
		}
		return newStartRange;
	}

	private void setValueValidation(EclipseTable table, int row) { // Set the help and
														// ValidationType
														// for multiple
														// fields for the
														// include in
														// rebate table
														// value field
														// and exclude
														// in rebate
														// table value
														// field

		EclipseInputFieldEditor editor = (EclipseInputFieldEditor)table.getCellEditor(row, 1);
		// The Value column's editor for this row is cast to the input field editor, and its
		// component to InputField; both casts rely on the column set up in the table builders.
		InputField valueField = (InputField)editor.getEditor();
		// Set up the help button fields based on the Type column
		// value
		switch (table.getIDValueAtAbsolute(row, 0)) {
		case "A": // All
			valueField.setHelpID(HELP_ID + "All");
			valueField.setMultipleDialogTitle("");
			valueField.setMultipleInputFileCode("");
			dynamicValidation.setValidationType(0);
			break;
		case "PL": // Price Line
			valueField.setHelpID(HELP_ID + "PriceLine");
			valueField.setMultipleDialogTitle("Price Line");
			valueField.setMultipleInputFileCode("PLINES");
			dynamicValidation.setValidationType(1);
			break;
		case "PR": // Product
			valueField.setHelpID(HELP_ID + "Product");
			valueField.setMultipleDialogTitle("Product");
			valueField.setMultipleInputFileCode("PNLIST");
			dynamicValidation.setValidationType(2);
			break;
		case "PO": // PO
			valueField.setHelpID(HELP_ID + "PO");
			valueField.setMultipleDialogTitle("Purchase Order");
			valueField.setMultipleInputFileCode("");
			dynamicValidation.setValidationType(3);
			break;
		case "SG": // Sell Group
			valueField.setHelpID(HELP_ID + "SellGroup");
			valueField.setMultipleDialogTitle("Sell Group");
			valueField.setMultipleInputFileCode("");
			dynamicValidation.setValidationType(4);
			break;
		case "BG": // Buy Group
			valueField.setHelpID(HELP_ID + "BuyGroup");
			valueField.setMultipleDialogTitle("Buy Group");
			valueField.setMultipleInputFileCode("");
			dynamicValidation.setValidationType(5);
			break;
		case "BL": // Buy Line
			valueField.setHelpID(HELP_ID + "BuyLine");
			valueField.setMultipleDialogTitle("Buy Line");
			valueField.setMultipleInputFileCode("");
			dynamicValidation.setValidationType(6);
			break;
		case "PC": // Parent Customer
			valueField.setHelpID(HELP_ID + "ParentCustomer");
			valueField.setMultipleDialogTitle("Parent Customer");
			valueField.setMultipleInputFileCode("PCN");
			dynamicValidation.setValidationType(7);
			break;
		case "BT": // Bill-To Customer
			valueField.setHelpID(HELP_ID + "BillToCustomer");
			valueField.setMultipleDialogTitle("Bill-To Customer");
			valueField.setMultipleInputFileCode("BT");
			dynamicValidation.setValidationType(8);
			break;
		case "ST": // Ship-To Customer
			valueField.setHelpID(HELP_ID + "ShipToCustomer");
			valueField.setMultipleDialogTitle("Ship-To Customer");
			valueField.setMultipleInputFileCode("ST");
			dynamicValidation.setValidationType(9);
			break;
		case "RG": // Rebate Group
			valueField.setHelpID(HELP_ID + "RebateGroup");
			valueField.setMultipleDialogTitle("Rebate Group");
			valueField.setMultipleInputFileCode("RG");
			dynamicValidation.setValidationType(11);
			break;
		}
	}

	/**
	 * Returns false at the first problem, after a message and usually a cell selection. Order:
	 * each PO row has Exclude or Include (not for Fixed); each named tier has start, end and a
	 * value other than "0", and, unless Fixed, an end above its start. Unnamed tiers hold no
	 * values. Non-Fixed programs need a first include row, and typed rule rows need values, except
	 * All.
	 */
	private boolean tableFieldsOK() {
		
		for (int row = 0; row < poTypeTable.getRowCount(); row++) { // Check one of the fields was set to Exclude or Include 
			if (!(tierTypeField.getID().equals("F")) && // Only required if not Fixed
					(!poTypeTable.getIDValueAt(row, PO_EXCLUDED_COLUMN).equals("1")) && (!poTypeTable.getIDValueAt(row, PO_INCLUDED_COLUMN).equals("1"))) {
				EclipseOptionPane.showErrorMessage(HELP_ID + "POype",
						this, "Please choose to Exclude or Include " + poTypeTable.getDisplayValueAt(row, PO_TYPE_COLUMN) + ".");
				// Selects the Exclude cell of the unset row.
				poTypeTable.selectCellAt(row, 1);
				return false;
			}
		}
		
		for (int row = 0; row < tierTable.getRowCount(); row++) { 
			if ((tierTable.getIDValueAt(row, TIER_NAME_COLUMN)) != null && !(tierTable.getIDValueAt(row, TIER_NAME_COLUMN).isEmpty())) {
				if (tierTable.getIDValueAt(row, RANGE_START_COLUMN) == null || tierTable.getIDValueAt(row, RANGE_START_COLUMN).isEmpty()) {
					EclipseOptionPane.showErrorMessage(HELP_ID + "tierValueMissing", this, "Please specify a value for the Tier Start Range.");
					tierTable.selectCellAt(row, RANGE_START_COLUMN);
					return false;
				} else if (tierTable.getIDValueAt(row, RANGE_END_COLUMN) == null || tierTable.getIDValueAt(row, RANGE_END_COLUMN).isEmpty()) {
					EclipseOptionPane.showErrorMessage(HELP_ID + "tierValueMissing", this, "Please specify a value for the Tier End Range.");
					tierTable.selectCellAt(row, RANGE_END_COLUMN);
					return false;
				} else if (tierTable.getIDValueAt(row, TIER_PERCENT_COLUMN) == null || tierTable.getIDValueAt(row, TIER_PERCENT_COLUMN).isEmpty()) {
					EclipseOptionPane.showErrorMessage(HELP_ID + "tierValueMissing", this, "Please specify a value for the Tier Rebate %.");
					tierTable.selectCellAt(row, TIER_PERCENT_COLUMN);
					return false;
				} else if (tierTable.getIDValueAt(row, TIER_PERCENT_COLUMN).equals("0")) {
					EclipseOptionPane.showErrorMessage(HELP_ID + "tierPercentZero", this, "Please specify a Tier Rebate % greater than 0.");
					tierTable.selectCellAt(row, TIER_PERCENT_COLUMN);
					return false;
				}
				if (!(tierTypeField.getID().equals("F"))) { // Only if not Fixed
					if (Tools.uniDouble(tierTable.getIDValueAt(row, RANGE_END_COLUMN)) <= Tools.uniDouble(tierTable.getIDValueAt(row, RANGE_START_COLUMN))) {
						EclipseOptionPane.showErrorMessage(HELP_ID + "endRangeError", this, "The value for the Tier End range must be larger than the Start range.");
						tierTable.selectCellAt(row, RANGE_END_COLUMN);
						return false;
					}
				} 
			} else if ((tierTable.getIDValueAt(row, RANGE_START_COLUMN)) != null && !(tierTable.getIDValueAt(row, RANGE_START_COLUMN).isEmpty()) ||
					(tierTable.getIDValueAt(row, RANGE_END_COLUMN)) != null && !(tierTable.getIDValueAt(row, RANGE_END_COLUMN).isEmpty()) || 
					(tierTable.getIDValueAt(row, TIER_PERCENT_COLUMN)) != null && !(tierTable.getIDValueAt(row, TIER_PERCENT_COLUMN).isEmpty()) ) {
				EclipseOptionPane.showErrorMessage(HELP_ID + "tierValueMissing", this, "Please specify a Tier Name.");
				tierTable.selectCellAt(row, TIER_NAME_COLUMN);
				return false;
			}
		}

		if (!tierTypeField.getID().equals("F") && (includeInRebateTable.getIDValueAt(0, 0) == null || 
				includeInRebateTable.getIDValueAt(0, 0).isEmpty())) { // Must have at least one type that should be included
				EclipseOptionPane.showErrorMessage(HELP_ID + "includeValueMissing", this, "Please select what Type(s) should be Included in the Program." );
				includeInRebateTable.selectCellAt(0, 0);
				return false;
		}	

		for (int row = 0; row < includeInRebateTable.getRowCount(); row++) {
			String type = includeInRebateTable.getIDValueAt(row, TYPE_COLUMN);
			String value = includeInRebateTable.getIDValueAt(row, VALUE_COLUMN);
			
			// Types containing "A" are All, which takes no value.
			if (type != null && !type.isEmpty() && type.indexOf("A") == -1 && (value == null || value.isEmpty())) {
				EclipseOptionPane.showErrorMessage(HELP_ID + "includeValueMissing", this, "Include in Program missing a Value for " 
						+ includeInRebateTable.getDisplayValueAtAbsolute(row, TYPE_COLUMN) + "." );
				return false;
			}	
		}	

		for (int row = 0; row < excludeFromRebateTable.getRowCount(); row++) {
			String type = excludeFromRebateTable.getIDValueAt(row, TYPE_COLUMN);
			String value = excludeFromRebateTable.getIDValueAt(row, VALUE_COLUMN);
			
			if (type != null && !type.isEmpty() && (value == null || value.isEmpty())) {
				EclipseOptionPane.showErrorMessage(HELP_ID + "excludeValueMissing", this, "Exclude from Program missing a Value for " 
						+ excludeFromRebateTable.getDisplayValueAtAbsolute(row, TYPE_COLUMN) + "." );
				excludeFromRebateTable.selectCellAt(row, VALUE_COLUMN);
				return false;
			}	
		}	

		return true;
	}

	@Override
	public boolean windowCloseAllowed() {

		// Closing saves with confirmation allowed, and false keeps the window open.
		return doSaveChanges(true);
	}

	// ----------------------------------------------------------------
	// INNER CLASSES
	// ----------------------------------------------------------------

	protected class MiscNumberEditor extends EclipseNumberEditor {

		/**
		 * Range editor used by both range columns. getTableCellEditorComponent sets the decimal
		 * places and the editability of the start cell for each edit.
		 */
		public MiscNumberEditor() {

			super(2, 2, true, null, false);

		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {

			// Reads isPieceBased on every edit: whole numbers for pieces, two decimals otherwise.
			if (isPieceBased) {
				input.setDecimalPlaces(0);
			} else {
				input.setDecimalPlaces(2);
			}
			if (row == 0 && col == 1) { // Allow first Tier Start Range to be greater than zero
				input.setEditable(true);
			} else if (col == 1) { // Only allow Start field on the first Tier row
				input.setEditable(false);
			}
			// Editability is set before the base call builds the editor component. The table
			// becomes the input's focus parent afterwards.
			Component result = super.getTableCellEditorComponent(table, value, isSelected, row, col);
			input.setFocusParent((EComponent) table);
			return result;

		}
	}

	protected class MiscNumberRenderer extends EclipseNumberRenderer {

		/**
		 * Renderer used by both tier range columns.
		 */
		public MiscNumberRenderer() {

			super(2, 2, true);

		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

			// The pattern is reset from isPieceBased on every render: 1500 shows as 1,500 for
			// pieces and as 1,500.00 otherwise.
			if (isPieceBased) {
				format.applyPattern("#,##0");
				format.setMaximumFractionDigits(0);

			} else {
				format.applyPattern("#,##0.0#");
				format.setMaximumFractionDigits(2);
				format.setMinimumFractionDigits(2);
			}
			EclipseNumberRenderer renderer = (EclipseNumberRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			return renderer;
		}
	}

}
