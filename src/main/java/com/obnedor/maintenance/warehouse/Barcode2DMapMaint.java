/*
 * Provides a maintenance screen that edits one 2D barcode map, held in the Barcode2DMap labelMap.
 * The map has a delimiter field and a three-column table (identifier, position, prefix).
 * loadRecordImpl reads a map and setMapData spreads its parallel value lists into table rows.
 * checkRequiredFields and saveRecordImpl call updateImportMap, which folds non-blank rows back
 * into the map before Barcode2DMap.updateRecord writes it. createNewRecordImpl keeps the
 * previously shown map in oldImportMap so copyRecordImpl can reuse its contents. Clearing or
 * resetting the screen sets labelMap to null, so map access needs a create or load first.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.AbstractMaintenancePane;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Barcode 2D Map Maintenance. 
 * 
 */
public class Barcode2DMapMaint extends AbstractMaintenancePane implements InputChangeListener, TableInputChangeListener {
    // ------------------------------------------------------------------------
    // instance variables - widgets
    // ------------------------------------------------------------------------
    private EclipseTable table;
    /**
     * Holds the layout delimiter; inputValueChangedImpl validates the caret-number form of it.
     */
    protected ELabel typeFieldLabel1;
    protected InputField typeField1;
    private boolean viewOnly;
    /** initial map id */
    private String initMapId;
    private EclipseStatusBar statusBar;
    // ------------------------------------------------------------------------
    // instance variables
    // ------------------------------------------------------------------------
    /** current barcode map */
    private Barcode2DMap labelMap;
    /** previous barcode map */
    private Barcode2DMap oldImportMap;
    /** meta maint menu item */
    private EMenuItem metaMaintMenu;
    /** add all identifiers menu item */
    private EMenuItem addAllMenu;

    // ------------------------------------------------------------------------
    // class constructors
    // ------------------------------------------------------------------------
    /**
     * Barcode2DMapMaint.
     * 
     */
    public Barcode2DMapMaint() {
	super("2D Barcode Map Maintenance", "Barcode Map", new Barcode2DMap(), null, 35, true, true, true, true);

	// An empty id makes frameOpenedImpl skip the automatic load.
	this.initMapId = "";
    }

    // ------------------------------------------------------------------------
    // class constructors
    // ------------------------------------------------------------------------
    /**
     * Barcode2DMapMaint
     * 
     * @param initMapId map to load when the frame opens
     */
    public Barcode2DMapMaint(String initMapId) {
	super("2D Barcode Map Maintenance", "Barcode Map", new Barcode2DMap(), null, 35, true, true, true, true);

	// Must be non-null; an empty string behaves like the no-argument constructor.
	this.initMapId = initMapId;
    }

    // ------------------------------------------------------------------------
    // instance methods
    // ------------------------------------------------------------------------
    /**
     * Initializes the form's content panel
     */
    @Override
    public void initContent() {
	setLayout(new BorderLayout());

	JPanel idPanel = getHeaderPanel();

	// Status Bar
	statusBar = new EclipseStatusBar();
	statusBar.add(new ELabel("filler"), 0.8);
	statusBar.add(getStatusTracker().getStatusLabel(), 0.2);

	add(idPanel, BorderLayout.NORTH);
	add(getMainPanel(), BorderLayout.CENTER);
	add(statusBar, BorderLayout.SOUTH);

    }

    /**
     * getMainPanel
     */
    private JPanel getMainPanel() {
	JPanel mainPanel = new JPanel(new BorderLayout());
	mainPanel.add(getFieldPanel(), BorderLayout.NORTH);
	mainPanel.add(createTable(), BorderLayout.CENTER);

	return mainPanel;
    }

    /**
     * getFieldPanel
     */
    private JPanel getFieldPanel() {
	JPanel fieldPanel = new JPanel(new GridBagLayout());

	// Each edit of this field goes through inputValueChangedImpl below.
	typeField1 = new InputField("delimiter", null, 5, true);
	typeFieldLabel1 = new ELabel("delLabel", "Delimiter:");
	addIDOnlyComponent(typeField1);
	addViewOnlyComponent(typeField1);
	typeField1.addInputChangeListener(this);

	GridBagConstraints gc = new GridBagConstraints();
	gc.gridx = 0;
	gc.gridy = 0;
	gc.gridheight = 1;
	gc.anchor = GridBagConstraints.WEST;
	gc.fill = GridBagConstraints.HORIZONTAL;
	gc.weightx = 0;
	gc.insets = new Insets(3, 10, 3, 10);
	fieldPanel.add(typeFieldLabel1, gc);
	gc.gridx++;
	gc.weightx = 1;
	fieldPanel.add(typeField1, gc);

	return fieldPanel;
    }

    /**
     * Create map table with the fields.
     */
    private Container createTable() {
	EclipseTableColumn[] cols = new EclipseTableColumn[3];
	// The validation list begins with an empty entry. Rows whose identifier stays blank are
	// dropped by updateImportMap.
	cols[0] = TableColumnFactory.createInputTableColumn("Identifier",
		new DataValidation(",Keyword,UPC,Serial,Location,Lot,Other"), 40, true, false, 40);
	cols[1] = TableColumnFactory.createNumberColumn("Position", 3, 0, 0, true, 5);
	cols[2] = TableColumnFactory.createInputTableColumn("Prefix", null, 4, true, false, 5);
	table = new EclipseTable(cols, true, false);
	table.addTableInputChangeListener(this);
	table.setEnterToTabMap();
	table.setHelpID("barcodeLayoutTable");
	
	// Sorting and column reordering are turned off. updateImportMap reads by absolute row and
	// fixed column index, so the visible row order is the value order written to the map.
	final EclipseTableHeader hed = (EclipseTableHeader) table.getTableHeader();
	hed.setSortable(false);
	hed.setReorderingAllowed(false);
	
	// Any row change marks the record as changed.
	table.addTableRowListener(new TableRowListener() {
	    @Override
	    public void tableRowChanged(TableRowEvent evt) {
		getStatusTracker().markChanged();
	    }

	});

	addIDOnlyComponent(table);
	addViewOnlyComponent(table);

	JPanel outPanel = new JPanel(new BorderLayout());
	outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
	outPanel.add(createStatusBar(table), BorderLayout.SOUTH);
	return outPanel;
    }

    /**
     * Creates the status bar showing the table's line info.
     * 
     * @param tName table whose line info is shown
     */
    protected EclipseStatusBar createStatusBar(EclipseTable tName) {
	EclipseStatusBar bar = new EclipseStatusBar();

	bar.add("", new JLabel(""), 0.9);
	bar.add("", tName.getLineInfoComponent(), 0.1);
	return bar;
    }


    /**
     * @see com.obnedor.MaintenancePanel#setIDOnlyImpl(boolean)
     */
    @Override
    public void setIDOnlyImpl(boolean value) {
	// metaMaintMenu is created in getExternalMenusAdditional, which must run before this is
	// called.
	metaMaintMenu.setEnabled(!value);
    }

    /**
     * @see com.obnedor.AbstractMaintenancePane#createNewRecordImpl(java.lang.String)
     */
    @Override
    protected void createNewRecordImpl(String mapID) {
	// The outgoing map is kept before labelMap is replaced; copyRecordImpl depends on it. It is
	// null if no map was shown earlier.
	oldImportMap = labelMap;
	labelMap = new Barcode2DMap(this);
	labelMap.createNew(mapID);
    }

    /**
     * @see com.obnedor.AbstractMaintenancePane#loadRecordImpl(java.lang.String)
     */
    @Override
    protected boolean loadRecordImpl(String mapID) {
	labelMap = new Barcode2DMap(this);
	// readRecord returns false for a missing id. The screen is then left unfilled and the base
	// class gets false.
	boolean recordExists = labelMap.readRecord(mapID);
	if (!recordExists)
	    return false;

	setMapData();

	if (viewOnly) {
	    setViewOnly(true);
	    setLockRecord(false);
	}

	return true;
    }

    /**
     * Retrieve data from labelMap and put into table
     */
    public void setMapData() {
	// The number of rows comes from the TYPE field alone, and POS and PREFIX are read at the same
	// value index. For example, TYPE values UPC and Lot, POS 1 and 3, and PREFIX empty and L give
	// row 1 (UPC, 1, empty) and row 2 (Lot, 3, L).
	typeField1.setValue(labelMap.getField(Barcode2DMap.FIELD_LAYOUT_DELIM).toString());
	EDynArray tableData = new EDynArray();

	final int field_count = labelMap.getField(Barcode2DMap.FIELD_LAYOUT_TYPE).dcount(1);
	for (int row = 1; row <= field_count; row++) {
	    tableData.set(row, 1, labelMap.getField(Barcode2DMap.FIELD_LAYOUT_TYPE).toString(1, row));
	    tableData.set(row, 2, labelMap.getField(Barcode2DMap.FIELD_LAYOUT_POS).toString(1, row));
	    tableData.set(row, 3,
		    labelMap.getField(Barcode2DMap.FIELD_LAYOUT_PREFIX).toString(1, row));
	}
	table.setData(tableData);
    }

    /**
     * @see com.obnedor.MaintenancePanel#actionPerformedImpl(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformedImpl(ActionEvent evt) {
	evt.getActionCommand();
    }

    /**
     * @see com.obnedor.AbstractMaintenancePane#getDefaultFocusComponent()
     */
    @Override
    protected EComponent getDefaultFocusComponent() {
	return null;
    }

    /**
     * @see com.obnedor.AbstractMaintenancePane#copyRecordImpl()
     */
    @Override
    protected void copyRecordImpl() {
	// Uses the map that was on screen before createNewRecordImpl; if no map came before, there is
	// nothing to copy.
	if (oldImportMap == null)
	    return;
	// getMap returns the record array itself and setMap stores it, so after this both map objects
	// hold the same EDynArray.
	EDynArray copyRecord = oldImportMap.getMap();
	labelMap.setMap(copyRecord);
	// Marks the screen changed so the copied contents count as an unsaved edit.
	getStatusTracker().markChanged();
    }

    /**
     * @see com.obnedor.AbstractMaintenancePane#deleteRecordImpl()
     */
    @Override
    protected void deleteRecordImpl() {
	labelMap.deleteRecord();
    }

    /**
     * @see com.obnedor.MaintenancePanel#checkRequiredFields()
     */
    @Override
    public boolean checkRequiredFields() {
	// Never reports a missing field. In edit mode it only copies the screen into the map, as a
	// side effect.
	if (isViewOnly())
	    return true;

	updateImportMap();
	return true;
    }

    /**
     * Copies the screen values into the current map.
     * 
     * @return the current map
     */
    public Barcode2DMap updateImportMap() {
	// The delimiter is taken with getID, the stored form of the field rather than its display
	// text.
	labelMap.setField(Barcode2DMap.FIELD_LAYOUT_DELIM, this.typeField1.getID());
	EDynArray tableData = new EDynArray();
	int row_count = table.getRowCount();
	// vm counts only the kept rows, so blank identifier rows leave no gaps. Screen rows (UPC,1,),
	// (,2,X) and (Lot,3,L) become TYPE values UPC and Lot, POS values 1 and 3, and PREFIX values
	// empty and L. The middle row's position and prefix are lost.
	int vm = 0;
	for (int row = 0; row < row_count; row++) {
	    if (!table.getIDValueAtAbsolute(row, 0).isEmpty()) {  // check for non-blank entries
		vm++;
		tableData.set(1, vm, table.getIDValueAtAbsolute(row, 0));
		tableData.set(2, vm, table.getIDValueAtAbsolute(row, 1));
		tableData.set(3, vm, table.getIDValueAtAbsolute(row, 2));
	    }
	}
	// Attributes 1, 2 and 3 of the scratch array become the three parallel layout fields. These
	// fields are overwritten even when no rows remain.
	labelMap.setField(Barcode2DMap.FIELD_LAYOUT_TYPE, tableData.get(1));
	labelMap.setField(Barcode2DMap.FIELD_LAYOUT_POS, tableData.get(2));
	labelMap.setField(Barcode2DMap.FIELD_LAYOUT_PREFIX, tableData.get(3));

	return this.labelMap;
    }

    /**
     * @see com.obnedor.MaintenancePanel#clearAllFields()
     */
    @Override
    public void clearAllFields() {
	// Every registered component is cast to EComponent. Input fields are cleared with
	// clearValue(false), lists are left as they are, and everything else uses clearValue().
	if (e_components != null && e_components.size() > 0) {
	    Iterator<Component> iter = e_components.iterator();

	    while (iter.hasNext()) {
		EComponent comp = (EComponent) iter.next();
		if (comp instanceof InputField)
		    ((InputField) comp).clearValue(false);
		else if (comp instanceof EList)
		    continue;
		else {
		    comp.clearValue();
		}
	    }
	}

	// The table is cleared and labelMap dropped after the registered components, so the screen and
	// the map end empty together.
	clearPanelDisplay();
	clearUDScreens();
    }

    // ------------------------------------------------------------------------
    /**
     * Clear the Display Value of the Data on the Screen
     * 
     */
    private void clearPanelDisplay() {
	table.clearValue();
	// From here until the next create or load, any code that touches labelMap would hit a
	// NullPointerException.
	this.labelMap = null;
    }

    /**
     * @see com.obnedor.AbstractMaintenancePane#getExternalMenusAdditional()
     */
    @Override
    public EMenu[] getExternalMenusAdditional() {
	// New menu items are built on every call, and metaMaintMenu always points at the newest one,
	// which setIDOnlyImpl enables.
	metaMaintMenu = new EMenuItem("Meta Maintenance",	KeyEvent.VK_M);
	metaMaintMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
	metaMaintMenu.addActionListener(this);

	addAllMenu = new EMenuItem("Add All Identifiers", KeyEvent.VK_I);
	addAllMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
	addAllMenu.addActionListener(this);

	EMenu[] menus = new EMenu[1];
	menus[0] = new EMenu("Options", 'O', this, this);
	menus[0].add(metaMaintMenu);
	menus[0].add(addAllMenu);

	return menus;
    }

    /**
     * @see com.obnedor.MaintenancePanel#saveRecordImpl(java.lang.StringBuffer)
     */
    @Override
    protected void saveRecordImpl(StringBuffer comment) {
	// The screen must be copied into the map first, or the save would write the values from the
	// last load or check.
	updateImportMap();
	labelMap.updateRecord(comment);
    }

    /**
     * @see com.obnedor.AbstractMaintenancePane#resetScreenImpl()
     */
    @Override
    protected void resetScreenImpl() {
	labelMap = null;
    }

    /**
     * @see com.obnedor.AbstractMaintenancePane#frameOpenedImpl(com.obnedor.EclipseFrameEvent)
     */
    @Override
    public void frameOpenedImpl(EclipseFrameEvent evt) {
	// Focus goes to the id field first. If an initial map id was given, it is filled in and loaded
	// as though the user had entered it.
	recordIDField.requestFocus();
	if (!initMapId.isEmpty()) {
	    this.recordIDField.setValue(initMapId);
	    this.loadRecord(initMapId, false);
	}
    }

    /**
     * Input change recd in Table.
     * 
     * @param evt table change event
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
	EDynArray tableData = new EDynArray();
	for (int row = 0; row < table.getRowCount(); row++) {
	    // skip the row being changed
	    if (row != evt.getRow())
		tableData.append(table.getIDValueAtAbsolute(row, 0));
	}

	// Every table cell edit marks the record changed, whatever row or column it came from.
	getStatusTracker().markChanged();
    }
    
    /**
     *  Validate any field changes
     * 
     */
    @Override
    public boolean inputValueChangedImpl(InputChangeEvent evt) {
	boolean changed = true;

	if (evt.getSource().equals(typeField1)) {
	    // Only values of two or more characters that start with a caret are checked: the digits
	    // after it must be from 1 to 255. For example, ^9 passes, ^0 and ^300 get the range
	    // warning, and ^A gets the numeric warning. A lone ^ or a plain character such as ; is not
	    // checked at all.
	    if (typeField1.getID().length() > 1 && typeField1.getID().startsWith("^")) {
		try {
		    int checkInt = Integer.parseInt(typeField1.getID().substring(1));
		    if (checkInt < 1 || checkInt > 255) {
			EclipseOptionPane.showWarningMessage("badRange", this, "Number Must be Between 1 and 255!");
			typeField1.clearValue();
			typeField1.requestFocus();
			changed = false;
		    }
		} catch (NumberFormatException e) {
		    EclipseOptionPane.showWarningMessage("badNumber", this, "Must be Numeric Following a caret (^)!");
		    typeField1.clearValue();
		    typeField1.requestFocus();
		    changed=false;
		}
	    }
	}
	
	// False is returned only after the field was cleared and refocused following a warning.
	return changed;
    }
}
