/*
 * Builds and runs a setup screen that edits one record of the SOLAR.UD.SCREENS file, each record
 * describing a report-driver window: a title, four output flags, a phantom routine, a selection
 * type and a table of input definitions. Entering a window ID calls doLoad, which fills the fields
 * and the table. Edits reported through the input, table and row listeners set the changed flag,
 * and doSave, doSaveImpl and packData write the record back once checkWindowIntegrity has vetted
 * the table. isInputTableCellEditable and setupInputValidations share the last_row cache to fit
 * the table's shared cell editors to each row's input type. Menu items and buttons all route
 * through actionPerformed, and ID-only mode, switched through setIDOnly, separates choosing a
 * window from editing it.
 */
package com.obnedor.userdefined.content;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.OrdinalArrowButton;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * This window is used to setup "User Defined" solar windows. It allows the developer
 * to create the displayed fields on their driver screen.
 */
@SuppressWarnings({"java:S1192", "java:S3776"})
public class UserDefinedContentPaneSetup extends ContentPane implements TableRowListener {

	// Window stuff
	private InputField windowID;
	// Enabled only while the screen is in ID-only mode; setIDOnly switches it together with
	// newMenuItem.
	private EButton newButton;
	private InputField windowTitle;
	// Disabled and preset to Report Driver; isInputTableCellEditable reads it to decide whether
	// the Parameter Name column may be edited.
	private InputField windowType;
	private EclipseCheckBox canPrint;
	private EclipseCheckBox canHold;
	private EclipseCheckBox canEmail;
	private EclipseCheckBox canFax;
	private InputField phantomRoutine;
	// Holds None, Sales, Purchase or Payable; doLoad and packData translate between these names
	// and the codes S, P and Y kept in record field 9.
	private InputField selectionType;
	// Created in getExternalMenus, so setIDOnly relies on that method having run before it enables
	// or disables this item.
	private EMenuItem newMenuItem;
	private EMenuItem generateCode;

	// Input table stuff
	private EclipseTable inputTable;
	// Choice list of the nine input types for the Input Type column, built in initValidations.
	private Validation typeValidation;
	private Validation stringValidation;
	// These option lists and the two string validations are handed to the shared editors of the
	// Validation, Conversion and Options columns by setupInputValidations, a different set for
	// each input type.
	private Validation branchOptions;
	private Validation dateOptions;
	private Validation numberOptions;
	private Validation includeOptions;
	private Validation stringConversion;
	// Both arrow buttons reach moveTableRow through actionPerformed, which picks the direction by
	// whether the command equals Move Up.
	private OrdinalArrowButton up_button;
	private OrdinalArrowButton down_button;

	// Flags
	private int last_row = -1;
	// Set by any field, table or row edit and cleared after a load or a write; doSave only prompts
	// while it is true.
	private boolean changed = false;

	// Types
	public static final String INPUT_BRANCH = "Branch";
	// These strings are the display values of the Input Type column, so every comparison against
	// that column relies on them matching the list joined in initValidations.
	public static final String INPUT_DATE = "Date";
	public static final String INPUT_NUMBER = "Number";
	public static final String INPUT_STRING = "String";
	public static final String INPUT_YES_NO = "Yes/No";
	public static final String INPUT_CHECK_BOX = "Check Box Group";
	public static final String INPUT_RADIO = "Radio";
	public static final String INPUT_INC_EXCL = "Include/Exclude";
	public static final String INPUT_SEPARATOR = "Separator";

	// Constants
	private static final String BASE_TITLE = "User Defined Solar Window Setup";
	// Identifiers given to the Validation, Conversion and Options columns so setupInputValidations
	// can look up their cell editors by name rather than by position.
	private static final String IDENTIFY_VALIDATION = "validation~column";
	private static final String IDENTIFY_CONVERSION = "conversion~column";
	private static final String IDENTIFY_OPTIONS = "options~column";
	// Record file holding every window definition; the window ID is the record key for reads,
	// writes and deletes.
	private static final String FILE_NAME = "SOLAR.UD.SCREENS";

	// Column indexes
	public static final int COLUMN_TYPE = 0;
	// Zero-based table column indexes; they must match the order in which createTablePanel fills
	// the cols array, since every cell access goes through them.
	public static final int COLUMN_PROMPT = 1;
	public static final int COLUMN_REQUIRED = 2;
	public static final int COLUMN_LENGTH = 3;
	public static final int COLUMN_VALIDATION = 4;
	public static final int COLUMN_CONVERSION = 5;
	public static final int COLUMN_DECIMALS = 6;
	public static final int COLUMN_OPTIONS = 7;
	public static final int COLUMN_MULTI = 8;
	public static final int COLUMN_DATA = 9;
	public static final int COLUMN_SAVE_ID = 10;
	public static final int COLUMN_PARAM = 11;
	// Sizes the column array, so it must stay one greater than the highest column index.
	private static final int TOTAL_COLUMNS = 12;

	private static final Logger LOGGER = Logger.getLogger(UserDefinedContentPaneSetup.class);

	/**
	 * Create a new UserDefinedContentPaneSetup object.
	 */
	public UserDefinedContentPaneSetup() {
		// setTitle("") leaves just the base title, because the override only appends a suffix for
		// a non-empty argument.
		super();
		setTitle("");
	}

	// initValidations must run before createTablePanel, because the Input Type column is built
	// with typeValidation and would otherwise receive null.
	@Override
    public void initContent() {
    	JPanel top_panel;
    	JPanel middle_panel;
    	JPanel bottom_panel;

    	setLayout(new BorderLayout());
    	initValidations();

		top_panel = createIDPanel();
		middle_panel = createTablePanel();
		bottom_panel = createWindowOptionsPanel();
		add(top_panel, BorderLayout.NORTH);
		add(middle_panel, BorderLayout.CENTER);
		add(bottom_panel, BorderLayout.SOUTH);
	}

	/**
	 * Construct the panel containing the window ID field and the New button.
	 */
	private JPanel createIDPanel() {
		// The window ID is validated against the window file, and its change listener drives
		// loading through inputValueChanged.
		JPanel panel = new JPanel(new BorderLayout(5, 5));

		windowID = new InputField("window~id",
				new Validation(FILE_NAME, "MCU"), 35, true);
		windowID.addInputChangeListener(this);

		newButton = new EButton("new~window", "New");
		newButton.addActionListener(this);

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		panel.add(new JLabel("Window ID"), BorderLayout.WEST);
		panel.add(windowID, BorderLayout.CENTER);
		panel.add(newButton, BorderLayout.EAST);
		panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Construct the panel containing the main data table.
	 */
	private JPanel createTablePanel() {
		JPanel panel = new JPanel(new BorderLayout());

		// Each slot must sit at the index of its COLUMN_ constant; the Length and Decimals columns
		// are number columns and Required and Multi-Allowed are check boxes, whose IDs are read
		// with Tools.uniInt and Tools.uniBoolean.
		EclipseTableColumn[] cols = new EclipseTableColumn[TOTAL_COLUMNS];
		cols[0] = TableColumnFactory.createInputTableColumn("Input Type", typeValidation, 15, false, false, true, 15);
		cols[1] = TableColumnFactory.createInputTableColumn("Prompt", null, 35, false, false, true, 20);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Required", true);
		cols[3] = TableColumnFactory.createNumberColumn("Length", 0, 0, true, true, false, false, 10);
		cols[4] = TableColumnFactory.createInputTableColumn("Validation", null, 30, true, false, true, 15);
		cols[5] = TableColumnFactory.createInputTableColumn("Conversion", null, 30, true, false, true, 15);
		cols[6] = TableColumnFactory.createNumberColumn("Decimals", 0, 0, true, true, false, false, 10);
		cols[7] = TableColumnFactory.createInputTableColumn("Options", null, 30, true, false, true, 20);
		cols[8] = TableColumnFactory.createCheckBoxColumn("Multi-Allowed", true);
		cols[9] = TableColumnFactory.createInputTableColumn("Additional Data", null, -1, true, false, true, 30);
		cols[10] = TableColumnFactory.createInputTableColumn("Field Save ID", new Validation("", "MCU"), 25, true, false, true, 25);
		cols[11] = TableColumnFactory.createInputTableColumn("Parameter Name", new Validation("", "MCU"), 35, true, false, true, 25);

		// Naming these three columns lets setupInputValidations fetch their editors even if column
		// order is ever changed.
		cols[4].setIdentifier(IDENTIFY_VALIDATION);
		cols[5].setIdentifier(IDENTIFY_CONVERSION);
		cols[7].setIdentifier(IDENTIFY_OPTIONS);

		// Editability is decided per cell, so the type chosen in a row controls which of that
		// row's other cells open for editing.
		inputTable = new EclipseTable(cols, true, false) {
				@Override
				public boolean isCellEditable(int row, int col) {
					return isInputTableCellEditable(row, col);
				}
		};
		inputTable.addTableInputChangeListener(this);
		inputTable.addTableRowListener(this);
		inputTable.installTableResizeManager(false);
		inputTable.setEnterToTabMap();
		inputTable.setHelpID("userDefinedTable");

		up_button = new OrdinalArrowButton(1, "Move Up");
		down_button = new OrdinalArrowButton(0, "Move Down");
		up_button.setMnemonic('M');
		up_button.addActionListener(this);
		down_button.setMnemonic('D');
		down_button.addActionListener(this);

		// The table and both arrow buttons are registered through addIDOnlyComponent, the same
		// call used for the option fields below.
		addIDOnlyComponent(inputTable);
		addIDOnlyComponent(up_button);
		addIDOnlyComponent(down_button);

		JPanel button_panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		// Glue rows 0 and 6 each take half of the spare height, which keeps the two arrow buttons
		// centred vertically between them.
		gc.weighty = 0.5;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.CENTER;
		button_panel.add(Box.createVerticalGlue(), gc);

		gc.weighty = 0;
		gc.gridy = 1;
		button_panel.add(up_button, gc);

		gc.gridy = 2;
		button_panel.add(down_button, gc);

		gc.weighty = 0.5;
		gc.gridy = 6;
		button_panel.add(Box.createVerticalGlue(), gc);

		panel.setBorder(BorderFactory.createTitledBorder("Input Definitions"));
		panel.add(inputTable.getScrollContainer(), BorderLayout.CENTER);
		panel.add(button_panel, BorderLayout.EAST);

		return panel;
  }

	/**
	 * Construct the panel containing the main window options.
	 */
	private JPanel createWindowOptionsPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		// Registered as required, so checkRequiredFields in doSaveImpl refuses to save without a
		// title.
		windowTitle = new InputField("window~title", null, 35, false);
		windowTitle.addInputChangeListener(this);
		addRequiredField(windowTitle, "Window Title must be specified");

		// Disabled and preset to Report Driver, so the check below registers the phantom routine
		// and selection type as required fields at construction.
		windowType = new InputField("window~type", new Validation("D:,Window,Report Driver", ""), 13, false);
		windowType.setDisplayString("Report Driver");
		windowType.setEnabled(false);

		InputPanel ip = new InputPanel();
		ip.add("Window Title", windowTitle);
		ip.add("Window Type", windowType);

		JPanel report_options = new JPanel(new BorderLayout());
		JPanel check_boxes = new JPanel(new GridLayout(1, 4));
		InputPanel phantom_panel = new InputPanel();

		canPrint = new EclipseCheckBox("can~print", "Can Print");
		canHold = new EclipseCheckBox("can~hold", "Can Hold");
		canEmail = new EclipseCheckBox("can~email", "Can Email");
		canFax = new EclipseCheckBox("can~fax", "Can Fax");
		phantomRoutine = new InputField("phantom~routine", new Validation("S:VERF.PGM.NAME", "MCU"), 25, true);
		selectionType = new InputField("phantom~selection", new Validation("D:,None,Sales,Purchase,Payable", ""), 8, true);

		// Required if it is a report driver, which currently is the only type supported
		if (windowType.getDisplayString().equals("Report Driver")) {
			addRequiredField(phantomRoutine, "A phantom routine must be specified for this report");
			addRequiredField(selectionType, "A selection type must be specified for this report");
		}

		phantom_panel.add("Phantom Routine", phantomRoutine);
		phantom_panel.add("Selection Type", selectionType);
		check_boxes.add(canPrint);
		check_boxes.add(canHold);
		check_boxes.add(canEmail);
		check_boxes.add(canFax);

		report_options.setBorder(BorderFactory.createTitledBorder("Report Options"));
		report_options.add(phantom_panel, BorderLayout.NORTH);
		report_options.add(check_boxes, BorderLayout.CENTER);

		// Every option field reports edits to inputValueChanged, where any source other than
		// windowID sets changed.
		windowTitle.addInputChangeListener(this);
		windowType.addInputChangeListener(this);
		canPrint.addInputChangeListener(this);
		canHold.addInputChangeListener(this);
		canEmail.addInputChangeListener(this);
		canFax.addInputChangeListener(this);
		phantomRoutine.addInputChangeListener(this);
		selectionType.addInputChangeListener(this);

		addIDOnlyComponent(windowTitle);
		addIDOnlyComponent(canPrint);
		addIDOnlyComponent(canHold);
		addIDOnlyComponent(canEmail);
		addIDOnlyComponent(canFax);
		addIDOnlyComponent(phantomRoutine);
		addIDOnlyComponent(selectionType);

		panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
		panel.add(ip, BorderLayout.CENTER);
		panel.add(report_options, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Load the window's data based on the window ID.
	 */
	private boolean doLoad() {
		// A null record means the ID cannot be loaded; the error is shown and logged, nothing on
		// screen changes, and false lets inputValueChanged reselect the ID.
		EDynArray data = Tools.readRecord(FILE_NAME, windowID.getDisplayString());

		if (data == null) {
			String message = "Unabled to load window \"" + windowID.getDisplayString() + "\".";
			EclipseOptionPane.showErrorMessage("load~error", this, message);
			LOGGER.warn("Unable to load window ID " + windowID.getDisplayString());
			return false;
		}

		setTitle(windowID.getDisplayString());
		// Locks the ID while the loaded window is edited; nextItem enables it again.
		windowID.setEnabled(false);
		// Record layout: field 1 title, 3 input table, 4 to 7 the Print, Hold, Email and Fax flags
		// where only "1" counts as ticked, 8 phantom routine, 9 selection code; packData writes
		// the same positions.
		windowTitle.setValue(data.toString(1));
		windowType.setDisplayString("Report Driver");
		canPrint.setSelected(data.toString(4).equals("1"));
		canHold.setSelected(data.toString(5).equals("1"));
		canEmail.setSelected(data.toString(6).equals("1"));
		canFax.setSelected(data.toString(7).equals("1"));
		phantomRoutine.setValue(data.toString(8));

		// Codes S, P and Y become Sales, Purchase and Payable; any other code, including an empty
		// field, shows None.
		String sel_type = data.toString(9);
		if (sel_type.equals("S"))
			selectionType.setValue("Sales");
		else
			if (sel_type.equals("P"))
				selectionType.setValue("Purchase");
			else
				if (sel_type.equals("Y"))
					selectionType.setValue("Payable");
				else
					selectionType.setValue("None");

		// Field 3 is read into table rows with raise(3, 1), while packData stores the table with
		// lowerString(1).
		EDynArray table_data = data.raise(3, 1);
		inputTable.setData(table_data);
		// Forces setupInputValidations to refit the editors for the new data even if the same row
		// index is queried next.
		last_row = -1;

		return true;
	}

	/**
	 * Create all of the global string-based validations.
	 */
	private void initValidations() {
		String[] all_types = { INPUT_BRANCH, INPUT_DATE, INPUT_NUMBER,
				INPUT_STRING, INPUT_YES_NO, INPUT_CHECK_BOX, INPUT_RADIO,
				INPUT_INC_EXCL, INPUT_SEPARATOR };

		// Joins the nine type names with commas, for example "Branch,Date,...,Separator", and the
		// result follows the prefix in typeValidation.
		String types = "";
		for (int ct = 0; ct < all_types.length; ct++) {
			if (ct > 0)
				types += ",";

			types += all_types[ct];
		}

		typeValidation = new Validation("D:," + types, "");
		stringValidation = new Validation(
				"D:,Customer,Vendor,Product,Price Line,Buy Line,Sell Group,Buy Group,User,<Custom>",
				"");
		branchOptions = new Validation("D:,All Branches,Authorized Branches", "");
		dateOptions = new Validation("D:,None,Variable Dating", "");
		numberOptions = new Validation("D:,None,Allow Negative", "");
		includeOptions = new Validation("D:,None,Add \"Only\" Option", "");
		stringConversion = new Validation(
				"D:,Entity Desc,Product Desc,Price Line Desc,Buy Line Desc,User Name,Upper Case,Lower Case,<Custom>",
				"");
	}

	/**
	 * Depending on the input type in the table, enable or disable cell editing in
	 * specific fields.
	 */
	private boolean isInputTableCellEditable(int row, int col) {
		// An empty type blocks every column except Input Type. Editors are refitted for this row
		// by setupInputValidations before the type rules run, so they match the row even when the
		// cell itself ends up read-only.
		String type = inputTable.getDisplayValueAt(row, COLUMN_TYPE);

		// If the window ID is not set then disallow editing
		if (isIDOnly()) {
			return false;
		}

		// If you haven't selected an input type yet then don't allow editing anything else
		if (col > COLUMN_TYPE && type.isEmpty()) {
			return false;
		}

		// Set up the validation definitions for this row which is used to allow/disallow columns
		setupInputValidations(row);

		// If we have a non-report driver then disallow the parameter name field because
		// only report drivers use parameter names
		if (!windowType.getDisplayString().equals("Report Driver")
				&& col == COLUMN_PARAM) {
			return false;
		}

		// If allow multiple entries is selected, don't allow the save ID column to be edited
		if (col == COLUMN_SAVE_ID
				&& Tools.uniBoolean(inputTable.getIDValueAt(row, COLUMN_MULTI))) {
			// Pairs with inputValueChanged, which clears the Save ID when Multi-Allowed is ticked,
			// so a multi-entry row cannot be given a Save ID here.
			return false;
		}

		// Now, selectively enable and disable columns based on the type
		if (type.equals(INPUT_BRANCH)) // Branch
		{
			// Cells left open per type, by column index: Branch 0,1,2,3,7,8,11; Date
			// 0,1,2,7,10,11; Number 0,1,2,5,6,7,10,11; String 0,1,2,3,4,5,8,10,11. A type matching
			// none of these branches falls through and every cell stays editable.
			if (col == COLUMN_VALIDATION
					|| col == COLUMN_CONVERSION
					|| col == COLUMN_DECIMALS
					|| col == COLUMN_DATA
					|| col == COLUMN_SAVE_ID) {
				return false;
			}
		} else if (type.equals(INPUT_DATE)) // Date
		{
			if (col == COLUMN_VALIDATION
					|| col == COLUMN_CONVERSION
					|| col == COLUMN_DECIMALS
					|| col == COLUMN_MULTI
					|| col == COLUMN_DATA
					|| col == COLUMN_LENGTH) {
				return false;
			}
		} else if (type.equals(INPUT_NUMBER)) // Number
		{
			if (col == COLUMN_VALIDATION
					|| col == COLUMN_MULTI
					|| col == COLUMN_DATA
					|| col == COLUMN_LENGTH) {
				return false;
			}
		} else if (type.equals(INPUT_STRING)) // String
		{
			if (col == COLUMN_DECIMALS
					|| col == COLUMN_OPTIONS
					|| col == COLUMN_DATA) {
				return false;
			}
		} else if (type.equals(INPUT_YES_NO)) // Yes/No
		{
			// Yes/No leaves only Input Type, Prompt and Parameter Name open; Check Box Group and
			// Radio also open Additional Data, while Include/Exclude opens Options instead.
			if (col == COLUMN_VALIDATION
					|| col == COLUMN_CONVERSION
					|| col == COLUMN_DECIMALS
					|| col == COLUMN_REQUIRED
					|| col == COLUMN_OPTIONS
					|| col == COLUMN_MULTI
					|| col == COLUMN_DATA
					|| col == COLUMN_SAVE_ID
					|| col == COLUMN_LENGTH) {
				return false;
			}
		} else if (type.equals(INPUT_CHECK_BOX)) // Check Box Group
		{
			if (col == COLUMN_VALIDATION
					|| col == COLUMN_CONVERSION
					|| col == COLUMN_DECIMALS
					|| col == COLUMN_REQUIRED
					|| col == COLUMN_OPTIONS
					|| col == COLUMN_MULTI
					|| col == COLUMN_SAVE_ID
					|| col == COLUMN_LENGTH) {
				return false;
			}
		} else if (type.equals(INPUT_RADIO)) // Radio
		{
			if (col == COLUMN_VALIDATION
					|| col == COLUMN_CONVERSION
					|| col == COLUMN_DECIMALS
					|| col == COLUMN_REQUIRED
					|| col == COLUMN_OPTIONS
					|| col == COLUMN_MULTI
					|| col == COLUMN_SAVE_ID
					|| col == COLUMN_LENGTH) {
				return false;
			}
		} else if (type.equals(INPUT_INC_EXCL)) // Include/Exclude
		{
			if (col == COLUMN_VALIDATION
					|| col == COLUMN_CONVERSION
					|| col == COLUMN_DECIMALS
					|| col == COLUMN_REQUIRED
					|| col == COLUMN_MULTI
					|| col == COLUMN_DATA
					|| col == COLUMN_SAVE_ID
					|| col == COLUMN_LENGTH) {
				return false;
			}
		} else if (type.equals(INPUT_SEPARATOR)) // Separator
		{
			// This is a separator, so just allow the user to set the separator mode
			if (col != COLUMN_TYPE)
				return false;
		}

		// If we made it here, allow the cell to be edited
		return true;
	}

	/**
	 * Set up the validation definitions for the specified row.
	 */
	private void setupInputValidations(int row) {
		// This runs on every editability query, so the cache keeps repeated queries for one row
		// from resetting the editors; callers set last_row to -1 when a refit is needed.
		if (row == last_row)
			return;
		last_row = row;

		String type = inputTable.getDisplayValueAt(row, COLUMN_TYPE);
		// Each of these columns has one editor shared by all rows, which is why it must be
		// refitted whenever a different row is queried.
		EclipseInputFieldEditor validation_editor = (EclipseInputFieldEditor) inputTable
				.getColumn(IDENTIFY_VALIDATION).getCellEditor();
		EclipseInputFieldEditor conversion_editor = (EclipseInputFieldEditor) inputTable
				.getColumn(IDENTIFY_CONVERSION).getCellEditor();
		EclipseInputFieldEditor options_editor = (EclipseInputFieldEditor) inputTable
				.getColumn(IDENTIFY_OPTIONS).getCellEditor();

		// Set the validation, conversion and options definitions to null. The correct
		// settings will be set in the next step
		validation_editor.setValidation(null);
		conversion_editor.setValidation(null);
		options_editor.setValidation(null);

		// Now, determine the correct validations/conversions for the selected input type
		if (type.equals(INPUT_BRANCH)) // Branch
		{
			// Yes/No, Check Box Group, Radio and Separator rows match no branch and leave all
			// three editors without a validation.
			options_editor.setValidation(branchOptions);
		} else if (type.equals(INPUT_DATE)) // Date
		{
			options_editor.setValidation(dateOptions);
		} else if (type.equals(INPUT_NUMBER)) // Number
		{
			options_editor.setValidation(numberOptions);
		} else if (type.equals(INPUT_STRING)) // String
		{
			validation_editor.setValidation(stringValidation);
			conversion_editor.setValidation(stringConversion);
		} else if (type.equals(INPUT_INC_EXCL)) // Include/Exclude
		{
			options_editor.setValidation(includeOptions);
		}
	}

	/**
	 * Move the selected row up or down based on the specified button clicked.
	 *
	 * @param move_up
	 */
	private void moveTableRow(boolean move_up) {
		boolean move_down = !move_up;
		// Selection indexes are 0-based and the table's last row counts as the empty one, so the
		// guard below stops it from moving and stops other rows moving into it.
		int row = inputTable.getSelectedRow();
		int col = inputTable.getSelectedColumn();
		EDynArray data;

		// Make sure we have a row selected that we can move
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("row~error", UserDefinedContentPaneSetup.this,
					"You must select a row to move");
			return;
		}

		// Make sure the row we are moving isn't at the top or currently empty
		if ((row == 0 && move_up)
				|| (row >= inputTable.getRowCount() - 1 && move_up)
				|| (row >= inputTable.getRowCount() - 2 && move_down))
			return;

		// Do the moving
		changed = true;
		// With 5 rows (indexes 0 to 4), moving up is refused for rows 0 and 4 and moving down for
		// rows 3 and 4; a refused move returns before changed is set.
		if (move_up) {
			// row becomes the 1-based position used by the data array. Moving row 2 up: row is 3,
			// a copy of element 3 goes in at 2, the original, now at 4, is deleted, and table row
			// 1 is selected.
			row++;
			data = inputTable.getData();
			data.insert(row - 1, data.get(row));
			data.delete(row + 1);
			inputTable.setData(data);
			last_row = -1;
			inputTable.selectCellAt(row - 2, col);
		} else
			if (move_down) {
				// Moving row 2 down: row is 3, a copy of element 3 goes in at 5, element 3 is
				// deleted so the copy shifts to 4, and table row 3 is selected.
				row++;
				data = inputTable.getData();
				data.insert(row + 2, data.get(row));
				data.delete(row);
				inputTable.setData(data);
				last_row = -1;
				inputTable.selectCellAt(row, col);
			}
	}

	/**
	 * Check to see if the window needs to be saved, and prompt the user if it does.
	 */
	private boolean doSave() {
		int ans;

		// Unchanged windows pass straight through. YES returns the save result, CANCEL returns
		// false so the caller aborts, and any other answer discards the edits and returns true.
		if (changed) {
			ans = EclipseOptionPane.showSaveDialog("save~window", this);
			if (ans == EclipseOptionPane.YES_OPTION) {
				return doSaveImpl();
			} else
				if (ans == EclipseOptionPane.CANCEL_OPTION)
					return false;
		}

		return true;
	}

	/**
	 * Do the actual saving.
	 */
	private boolean doSaveImpl() {
		// Check the data first for validity
		if (!checkRequiredFields() || !checkWindowIntegrity())
			return false;

		// The checks run even when nothing changed, so Save still validates and may drop empty
		// rows; only the write is skipped.
		if (!changed)
			return true;

		// Pack the data out into a dyn array
		EDynArray data = packData();

		// Write the data to the database
		Tools.writeRecord(FILE_NAME, windowID.getDisplayString(), data);

		// Mark the file as unchanged and successful
		changed = false;
		return true;
	}

	/**
	 * Pack the window's data into a dyn array.
	 */
	private EDynArray packData() {
		EDynArray data = new EDynArray();

		// Positions match those doLoad reads; field 2 is always written as Report Driver, and a
		// selection of None writes nothing to field 9, which doLoad reads back as None.
		data.set(1, windowTitle.getDisplayString());
		data.set(2, "Report Driver");
		data.set(3, inputTable.getData().lowerString(1));
		data.set(4, canPrint.isSelected() ? "1" : "0");
		data.set(5, canHold.isSelected() ? "1" : "0");
		data.set(6, canEmail.isSelected() ? "1" : "0");
		data.set(7, canFax.isSelected() ? "1" : "0");
		data.set(8, phantomRoutine.getDisplayString());
		String sel_type = selectionType.getDisplayString();
		if (sel_type.equals("Sales"))
			data.set(9, "S");
		else
			if (sel_type.equals("Purchase"))
				data.set(9, "P");
			else
				if (sel_type.equals("Payable"))
					data.set(9, "Y");

		return data;
	}

	/**
	 * Reset all fields for the next item. If save_first equals true, then perform a
	 * save first, otherwise reset the window without saving.
	 *
	 * @param save_first
	 */
	private void nextItem(boolean save_first) {
		// Delete calls this with false, so a window that was just removed is not offered for
		// saving.
		boolean clear_ok = true;

		if (save_first) {
			clear_ok = doSave();
		}

		// If the save was cool, then reset all field
		if (clear_ok) {
			// The reset leaves the screen in ID-only mode with the ID field enabled and focused
			// for the next ID.
			clearAllFields();
			inputTable.clearTable();
			setTitle("");
			setIDOnly(true);
			windowID.setEnabled(true);
			windowID.requestFocus();
		}
	}

	/**
	 * Initialize the fields for a new window.
	 */
	private void initNewWindow() {
		// New windows start with all four output options ticked, no phantom routine, selection
		// None and an empty table.
		canPrint.setSelected(true);
		canHold.setSelected(true);
		canEmail.setSelected(true);
		canFax.setSelected(true);
		phantomRoutine.setValue("");
		selectionType.setValue("None");
		inputTable.clearTable();
	}

	/**
	 * Show the "New ID" input dialog and validate the ID entered.
	 */
	private String getNewID() {
		EDynArray ans;
		// id carries the last entry back into the dialog as its starting text after an error, so
		// the user can correct it.
		String id = "";

		// Show the input dialog for a new ID
		while (true) {
			ans = EclipseOptionPane.showInputDialog("new~id", this, "Enter New Window ID",
					new Validation("", "MCU"), id);

			// Validate the entry
			if (ans == null || ans.toString(1, 1, 1).isEmpty()) {
				return "";
			}

			id = ans.toString(1, 1, 1);
			// An ID that already reads as a record is rejected and the loop asks again; otherwise
			// the space check decides.
			if (Tools.readRecord(FILE_NAME, id) != null) {
				String message = "The Window ID \"" + id + "\" already exists!";
				EclipseOptionPane.showErrorMessage("new~error", this, message);
			} else {
				// Check for invalid characters if any
				boolean error = false;
				for (int strt = 0; strt < id.length(); strt++) {
					if (id.substring(strt, strt + 1).equals(" ")) {
						String message = "Spaces are not allowed in the Window ID!";
						EclipseOptionPane.showErrorMessage("new~error", this, message);
						error = true;
						break;
					}
				}

				if (!error)
					break;
			}
		}

		// If we have a valid ID, then return it
		return id;
	}

	/**
	 * Take the current ID and save it with a new ID. This keeps the current window open
	 * so the user can change the new values.
	 */
	private void copyToNew() {
		// Only the ID changes: the fields and table on screen are written under the new ID, and
		// the old record is not touched here.
		String new_id = getNewID();
		if (new_id.isEmpty())
			return;

		windowID.setValue(new_id);
		setTitle(new_id);

		// Forcing changed makes doSaveImpl write even if nothing was edited since the last save;
		// its checks can still stop the write.
		changed = true;
		doSaveImpl();
		inputTable.requestFocus();
	}

	/**
	 * Show the delete dialog and do the actual delete if the user wishes.
	 */
	private void doDelete() {
		int ans;

		// Only a YES answer deletes the record, after which the screen resets without a save
		// prompt.
		ans = EclipseOptionPane.showDeleteDialog("delete~window", this, "", null);
		if (ans == EclipseOptionPane.YES_OPTION) {
			Tools.deleteRecord(FILE_NAME, windowID.getDisplayString());
			nextItem(false);
		}
	}

	/**
	 * Check the window's input table for correct data and warn the user of any missing
	 * or incorrect information.
	 */
	private boolean checkWindowIntegrity() {
		int row;
		String missing_names = "";
		String type;
		String prompt;
		String validation;
		String message;
		String temp;
		int length;
		int ans;
		int min_length;
		HashMap<String, String> minimum_lengths;
		int missing_parameters = 0;
		int parameter_count = 0;
		String count_message;
		String article_message;
		String prompt_message;

		// First, of course, remove any empty rows
		for (row = inputTable.getRowCount() - 1; row >= 0; row--) {
			// Rows are deleted from the bottom up so each removal does not shift the indexes still
			// to be visited.
			if (inputTable.getDisplayValueAt(row, COLUMN_TYPE).isEmpty()) {
				inputTable.deleteRow(row);
			}
		}

		// Now check all the rows
		for (row = 0; row < inputTable.getRowCount() - 1; row++) {
			// The loop stops before the final row, which is left out of every check.
			type = inputTable.getDisplayValueAt(row, COLUMN_TYPE);
			prompt = inputTable.getIDValueAt(row, COLUMN_PROMPT);

			// Separators do not require any checking
			if (type.equals(INPUT_SEPARATOR)) {
				// If this is a separator and it's first, warn them
				if (row == 0) {
					// Only a separator in row 0 is questioned; separators elsewhere pass without
					// checks.
					message = "Are you sure you want to start the window display\n"
							+ "with an separator?";
					ans = EclipseOptionPane
							.showConfirmDialog("start~separator", this,
									message, getTitle(),
									EclipseOptionPane.YES_NO_OPTION,
									EclipseOptionPane.QUESTION_MESSAGE);
					if (ans != EclipseOptionPane.YES_OPTION) {
						inputTable.selectCellAt(row, COLUMN_TYPE);
						inputTable.requestFocus();
						return false;
					}
				}
			} else {
				// Rows without a parameter name are listed for the warning after the loop; each
				// row with one raises parameter_count.
				if (inputTable.getIDValueAt(row, COLUMN_PARAM).isEmpty()) {
					missing_parameters++;
					missing_names += "- "
							+ inputTable.getIDValueAt(row, COLUMN_PROMPT)
							+ "\n";
				} else {
					parameter_count++;
				}

				// If a branch input comes at or after the 15th parameter, warn the user
				// that branches cannot be passed after the 14th parameter. This only applies
				// to branch variables.
				if (parameter_count >= 15
						&& inputTable.getIDValueAt(row, COLUMN_TYPE).equals(
								INPUT_BRANCH)) {
					// parameter_count already includes this row, so with 14 earlier parameter rows
					// a branch row that has a parameter reaches 15 and is rejected; once 15 are
					// counted, later branch rows are rejected with or without a parameter.
					message = "Branches cannot be passed to the phantom after the 14th\n"
							+ "parameter. This is because the branch variable is value\n"
							+ "mark delimited and the 15th parameter (ADDL.DATA) is also\n"
							+ "value mark delimited to be able to accomodate more than\n"
							+ "15 parameters. Please move the input \""
							+ prompt
							+ "\" up.";
					EclipseOptionPane.showErrorMessage("branch~error", this, message);
					inputTable.selectCellAt(row, COLUMN_TYPE);
					inputTable.requestFocus();
					return false;
				}

				// If the input is a string or a branch, then make sure the length is specified
				// and wide enough
				length = Tools.uniInt(inputTable.getIDValueAt(row, COLUMN_LENGTH));
				// Only String and Branch rows have their length checked; for other types the read
				// length is unused.
				if (type.equals(INPUT_STRING) || type.equals(INPUT_BRANCH)) {
					// Zero length needs explicit confirmation; NO stops the save with the Length
					// cell selected.
					if (length == 0) {
						message = "Warning! The prompt \"" + prompt
								+ "\" has a length of zero.\n"
								+ "This will prevent the user from entering data in this field on\n"
								+ "the driver screen. The field will appear in red on the driver\n"
								+ "to indicate that no data can be entered.\n"
								+ "Do you wish to continue?";

						ans = EclipseOptionPane.showConfirmDialog("zero~length", this, message,
								getTitle(), EclipseOptionPane.YES_NO_OPTION,
								EclipseOptionPane.WARNING_MESSAGE);
						if (ans != EclipseOptionPane.YES_OPTION) {
							inputTable
									.selectCellAt(row, COLUMN_LENGTH);
							inputTable.requestFocus();
							return false;
						}
					} else
						if (type.equals(INPUT_BRANCH) && length < 10) {
							// Branch rows shorter than 10: YES sets 10, NO keeps the length and
							// continues, CANCEL stops the save with the cell selected.
							message = "Warning! The branch prompt \"" + prompt
									+ "\" has a length of " + length + ".\n"
									+ "It is recommended that branch inputs have a length of at least 10.\n"
									+ "Do you wish to set the length to 10?";

							ans = EclipseOptionPane.showConfirmDialog("branch~length~warn", this,
									message, getTitle(),
									EclipseOptionPane.YES_NO_CANCEL_OPTION,
									EclipseOptionPane.WARNING_MESSAGE);
							if (ans == EclipseOptionPane.YES_OPTION) {
								inputTable.setValueAtAbsolute("10", row,
										COLUMN_LENGTH, false);
							} else
								if (ans == EclipseOptionPane.CANCEL_OPTION) {
									inputTable.selectCellAt(row,
											COLUMN_LENGTH);
									inputTable.requestFocus();
									return false;
								}
						} else {
							// String rows with a non-zero length, and branch rows of length 10 or
							// more, reach the minimum-length check; a branch's Validation cell is
							// cleared when its type is chosen and cannot be edited, so it usually
							// finds no entry.
							boolean multi = Tools.uniBoolean(inputTable.getIDValueAt(
									row, COLUMN_MULTI));

							// Check for the minimum lengths of the string-based inputs
							minimum_lengths = new HashMap<>();
							// Customer, Vendor and Product need 20 either way; the line and group
							// choices need 10 and User 8, or 12 each when Multi-Allowed is ticked.
							// Custom strings and empty validations have no entry and skip the
							// check.
							minimum_lengths.put("Customer", "20");
							minimum_lengths.put("Vendor", "20");
							minimum_lengths.put("Product", "20");
							minimum_lengths.put("Price Line", multi ? "12"
									: "10");
							minimum_lengths.put("Buy Line", multi ? "12" : "10");
							minimum_lengths.put("Sell Group", multi ? "12"
									: "10");
							minimum_lengths.put("Buy Group", multi ? "12" : "10");
							minimum_lengths.put("User", multi ? "12" : "8");
							validation = inputTable.getIDValueAt(row, COLUMN_VALIDATION);
							temp = minimum_lengths.get(validation);
							if (temp != null && !temp.isEmpty()) {
								min_length = Tools.uniInt(temp);

								// Make sure their size is at least equal to the minimum.
								// If not, then ask if they want to change
								if (length < min_length) {
									// For multi-entry, warn them their length will be changed
									// to 12
									if (min_length == 12) {
										// A minimum of 12 only arises in the multi-entry case, so
										// OK forces the change and anything else stops the save;
										// for example a multi-entry User row of length 8 becomes
										// 12.
										message = "Warning! The prompt \""
												+ prompt + "\" has a length of "
												+ length + ".\n"
												+ "Because this prompt allows multiple entries,\n"
												+ "the length will be changed to 12.";

										ans = EclipseOptionPane.showConfirmDialog("length~error", this,
												message, getTitle(),
												EclipseOptionPane.OK_CANCEL_OPTION,
												EclipseOptionPane.ERROR_MESSAGE);
										if (ans == EclipseOptionPane.OK_OPTION) {
											inputTable.setValueAtAbsolute(min_length, row, COLUMN_LENGTH, false);
										} else {
											inputTable.selectCellAt(row, COLUMN_LENGTH);
											inputTable.requestFocus();
											return false;
										}
									} else {
										// For example a single-entry User row of length 6 is
										// offered the minimum of 8; YES sets it, NO keeps 6 and
										// continues, CANCEL stops the save.
										message = "Warning! The prompt \""
												+ prompt + "\" has a length of "
												+ length + ".\n"
												+ "It is recommended that "
												+ validation
												+ " inputs have a length of at least "
												+ min_length + ".\n"
												+ "Do you wish to set the length to the minimum?";

										ans = EclipseOptionPane.showConfirmDialog("length~warn", this,
												message, getTitle(),
												EclipseOptionPane.YES_NO_CANCEL_OPTION,
												EclipseOptionPane.WARNING_MESSAGE);
										if (ans == EclipseOptionPane.YES_OPTION) {
											inputTable.setValueAtAbsolute(min_length, row, COLUMN_LENGTH, false);
										} else
											if (ans == EclipseOptionPane.CANCEL_OPTION) {
												inputTable.selectCellAt(row, COLUMN_LENGTH);
												inputTable.requestFocus();
												return false;
											}
									}
								}
							}
						}
				}
			}
		}

		// Warn them if they have any inputs with missing parameters
		if (missing_parameters > 0) {
			// Wording follows the count, so two missing rows read "The following prompts do not
			// ... These prompts will not be included".
			if (missing_parameters > 1) {
				count_message = "prompts do not";
				article_message = "These";
				prompt_message = "prompts";
			} else {
				count_message = "prompt does not";
				article_message = "This";
				prompt_message = "prompt";
			}
			message = "Warning! The following "
					+ count_message
					+ " have a parameter specified. "
					+ article_message
					+ " "
					+ prompt_message
					+ " will not be included\n"
					+ "on the driver screen:\n\n" + missing_names
					+ "\nDo you wish to continue?";

			// Anything but YES stops the save; the listed rows are not changed.
			ans = EclipseOptionPane.showConfirmDialog("param~missing", this,
					message, getTitle(), EclipseOptionPane.YES_NO_OPTION,
					EclipseOptionPane.WARNING_MESSAGE);
			if (ans != EclipseOptionPane.YES_OPTION) {
				inputTable.requestFocus();
				return false;
			}
		}

		// If we made it here, then the data all checks ok
		return true;
	}

	// ****************************************************************************
	// Framework Events
	// ****************************************************************************

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Every open starts in ID-only mode, so nothing but the ID can be edited until a window is
		// loaded or created.
		setIDOnly(true);
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public EMenu[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];

		// newMenuItem is created here, so setIDOnly needs this method to have run before its first
		// call.
		newMenuItem = new EMenuItem("New", KeyEvent.VK_N);
		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
		newMenuItem.addActionListener(this);

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].add(newMenuItem);
		menus[0].addItem("Next Item", 0, KeyEvent.VK_PERIOD, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Copy To New", KeyEvent.VK_F8, KeyEvent.VK_W, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, false, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem();

		generateCode = new EMenuItem("Generate Framework Code", KeyEvent.VK_G);
		generateCode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Event.CTRL_MASK));
		generateCode.addActionListener(this);

		menus[1] = new EMenu("Tools", 'T', this, this);
		menus[1].add(generateCode);

		return menus;
	}

	@Override
	public void setTitle(String title) {
		// setTitle("ABC") shows "User Defined Solar Window Setup - ABC"; an empty title shows the
		// base text alone.
		String final_title = BASE_TITLE;
		if (!title.isEmpty()) {
			final_title += " - " + title;
		}

		super.setTitle(final_title);
	}

	@Override
	public void setIDOnly(boolean value) {
		// The New button and menu item are only usable while an ID is being chosen.
		super.setIDOnly(value);
		newMenuItem.setEnabled(value);
		newButton.setEnabled(value);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Buttons and menu items are told apart only by their command strings, so these must match
		// the labels used when they are created.
		String command = evt.getActionCommand();

		if (command.equals("Exit")) {
			closeWindow();
		} else if (command.equals("New")) {
			// Show the "New" dialog and get the user's response
			String id = getNewID();
			// An empty ID means the dialog was cancelled and nothing changes.
			if (id.isEmpty()) {
				return;
			}

			// Else, initialize the fields for a new window
			windowID.setValue(id);
			setTitle(id);
			windowID
					.setEnabled(false);
			// The ID is set and locked before initNewWindow fills the defaults, and ID-only mode
			// ends so the table can be edited.
			initNewWindow();
			setIDOnly(false);
			inputTable.requestFocus();
		} else if (command.equals("Next Item")) {
			nextItem(true);
		} else if (command.equals("Copy To New")) {
			copyToNew();
		} else if (command.equals("Save")) {
			// Save writes at once through doSaveImpl, without the prompt doSave shows.
			doSaveImpl();
		} else if (command.equals("Delete")) {
			doDelete();
		} else if (command.startsWith("Move ")) {
			boolean move_up = command.equals("Move Up");
			moveTableRow(move_up);
		} else if (command.equals("Generate Framework Code")) {
			String phantom_routine = phantomRoutine.getDisplayString();
			EDynArray input_data = inputTable.getData();

			if (!selectionType.getDisplayString().equalsIgnoreCase("none")) {
				// When a selection type other than none is chosen, field 12 of the last element
				// counted by dcount is set to FITEM and an empty element is appended before the
				// data is passed to generateSkeletonCode.
				input_data = input_data.set(input_data.dcount(), 12, "FITEM");
				input_data = input_data.append("");
			}

			// Generate the code and display it to the screen
			String code = SkeletonCodeBuilder.generateSkeletonCode(phantom_routine,
					input_data, selectionType.getDisplayString());

			// The generated code is shown in a SkeletonCodeBuilder dialog opened over this screen.
			SkeletonCodeBuilder codeBuilder = new SkeletonCodeBuilder(code, phantom_routine);
			EclipseWindowController.showDialog(this, codeBuilder, true, true);
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource() == windowID) {
			// A change to the ID field means a window to load; changed is cleared afterwards so
			// the freshly loaded record does not count as edited.
			if (doLoad()) {
				setIDOnly(false);
				inputTable.requestFocus();
				changed = false;
			} else {
				// Reselect the current window ID
				windowID.selectAll();
				windowID.requestFocus();
			}
		} else {
			// Any other input field marks the window as edited.
			changed = true;
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		// orig_changed lets a rejected edit restore the flag, so a refused entry does not by
		// itself make the window look edited.
		boolean orig_changed = changed;
		changed = true;
		int row = evt.getRow();
		int col = evt.getColumn();
		int column;
		String type;
		String new_value;
		String old_value;
		String message;
		String prompt;
		EDynArray results;
		String display;

		if (col == COLUMN_TYPE) {
			type = inputTable.getDisplayValueAt(row, COLUMN_TYPE);

			// First, reset every single column (except for the input type)
			for (column = 1; column < inputTable.getColumnCount(); column++) {
				// Columns 1 onward are cleared so values that belonged to the old type cannot
				// linger in cells the new type locks.
				inputTable.setValueAtAbsolute("", row, column, false);
			}

			// Then, set the default values for certain columns
			last_row = -1;
			// last_row is reset just before this so the editors follow the new type even when the
			// same row is edited again.
			setupInputValidations(row);

			// Defaults per type: Branch gets length 10 and Authorized Branches, Date length 10 and
			// None, Number and Include/Exclude None, String length 35.
			if (type.equals(INPUT_BRANCH)) {
				inputTable.setValueAtAbsolute("10", row, COLUMN_LENGTH);
				inputTable.setValueAtAbsolute("Authorized Branches", row, COLUMN_OPTIONS);
			} else if (type.equals(INPUT_DATE)) {
				inputTable.setValueAtAbsolute("10", row, COLUMN_LENGTH);
				inputTable.setValueAtAbsolute("None", row, COLUMN_OPTIONS);
			} else if (type.equals(INPUT_NUMBER)) {
				inputTable.setValueAtAbsolute("None", row, COLUMN_OPTIONS);
			} else if (type.equals(INPUT_STRING)) {
				inputTable.setValueAtAbsolute("35", row, COLUMN_LENGTH);
			} else if (type.equals(INPUT_INC_EXCL)) {
				inputTable.setValueAtAbsolute("None", row, COLUMN_OPTIONS);
			} else {
				// Yes/No, Check Box Group, Radio and Separator rows get an empty length.
				inputTable.setValueAtAbsolute("", row, COLUMN_LENGTH);
			}

			if (type.equals(INPUT_SEPARATOR)) {
				// A separator has nothing else to fill, so the selection moves to the next row's
				// Input Type.
				inputTable.selectCellAt(row + 1, COLUMN_TYPE);
			}
		} else if (col == COLUMN_VALIDATION || col == COLUMN_CONVERSION) // String validation/conversion
		{
			// Choosing <Custom> asks for the string itself and puts it in the cell in place of the
			// <Custom> choice.
			if (inputTable.getDisplayValueAt(row, col).equals("<Custom>")) {
				prompt = "Enter Custom ";
				if (col == COLUMN_CONVERSION) {
					prompt += "Conversion String";
				} else {
					prompt += "Validation String";
				}

				results = EclipseOptionPane.showInputDialog("validation~custom",
						this, prompt, new Validation("", ""), 35);
				// A cancelled dialog leaves the cell empty.
				display = "";
				if (results != null)
					display = results.toString(1, 1, 1);
				inputTable.setValueAtAbsolute(display, row, col, false);
			}
		} else if (col == COLUMN_MULTI) // Multi allowed
		{
			new_value = evt.getNewID();
			// Ticking Multi-Allowed clears the Save ID, which isInputTableCellEditable then keeps
			// locked.
			if (Tools.uniBoolean(new_value)) {
				inputTable.setValueAtAbsolute("", row, COLUMN_SAVE_ID, false);
			}
		} else if (col == COLUMN_SAVE_ID)// Save ID
		{
			new_value = evt.getNewID();
			old_value = evt.getOldID();
			// A Save ID with spaces is replaced by the previous value and changed is restored.
			if (hasSpaces(new_value) && hasSpaces(new_value)) {
				message = "Spaces are not allowed in Save ID's. Please select a Save ID\n"
						+ "name that has no spaces.";
				EclipseOptionPane.showErrorMessage("save~space~error", this, message);
				inputTable.setValueAtAbsolute(old_value, row, col, false);
				changed = orig_changed;
				inputTable.selectCellAt(row, col);
				return;
			}
		} else if (col == COLUMN_PARAM)// Field position (parameter)
		{
			new_value = evt.getNewID();
			old_value = evt.getOldID();

			// An empty parameter is accepted here; checkWindowIntegrity later warns that such rows
			// are left off the driver screen.
			if (!new_value.isEmpty()) {
				if (hasSpaces(new_value)) {
					message = "Spaces are not allowed in parameter names. Please select a parameter\n"
							+ "name that has no spaces.";
					EclipseOptionPane.showErrorMessage("param~space~error", this,
							message);
					inputTable.setValueAtAbsolute(old_value, row, col, false);
					changed = orig_changed;
					inputTable.selectCellAt(row, col);
					return;
				}

				// Compares against every other row except the final one; ADDL.DATA is reserved and
				// is reverted.
				for (int rw = 0; rw < inputTable.getRowCount() - 1; rw++) {
					if (rw == row) {
						continue;
					}

					if (inputTable.getIDValueAt(row, col).equals("ADDL.DATA")) {
						message = "The variable name \"ADDL.DATA\" cannot be used because it is\n"
								+ "reserved as the parameter name for any phantom routines with\n"
								+ "more than 15 parameters.";
						EclipseOptionPane.showErrorMessage("param~error", this, message);
						inputTable.setValueAtAbsolute(old_value, row, col, false);
						changed = orig_changed;
						inputTable.selectCellAt(row, col);
						return;
					}

					// A duplicate is only warned about: the new value stays and changed stays
					// true.
					if (inputTable.getIDValueAt(rw, COLUMN_PARAM).equals(new_value)) {
						message = "Warning! The input \""
								+ inputTable.getIDValueAt(rw, COLUMN_PROMPT)
								+ "\" is already using the parameter "
								+ new_value
								+ ".\n"
								+ "One input will have to be changed in order to save the window.";
						EclipseOptionPane.showConfirmDialog("position~warning", this,
								message, getTitle(), EclipseOptionPane.OK_OPTION,
								EclipseOptionPane.WARNING_MESSAGE);
						inputTable.selectCellAt(row, col);
						return;
					}
				}
			}
		}
	}

	/**
	 * Check if the string has any spaces in it.
	 *
	 * @return boolean
	 */
	private boolean hasSpaces(String value) {
		// Checks one character at a time; an empty value has no spaces.
		for (int pos = 0; pos < value.length(); pos++) {
			if (value.substring(pos, pos + 1).equals(" ")) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void tableRowChanged(TableRowEvent evt) {
		// Rows added or removed count as edits, so doSave will prompt.
		changed = true;
	}

	@Override
	public boolean windowCloseAllowed() {
		// Closing goes through doSave, so it is refused only when the user cancels the prompt or
		// the save fails its checks.
		return doSave();
	}
}
