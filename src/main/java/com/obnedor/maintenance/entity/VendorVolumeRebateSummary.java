/*
 * Shows vendor volume rebate programs returned by the JAVA.VNDR.REBATE.GET.SUM subroutine in a
 * table, and opens setup, detail, build and change-log screens for the chosen row. The constructor
 * sets mode, either browsing all vendors or showing one given vendor. initContent builds the
 * table, the filter panel and the status panel. Get Summary, or initContent itself in
 * single-vendor mode, calls getRebateSummary, which sends the filters, keeps the raw rows in
 * summaryDataArray and loads a display copy into the table. While painting a selected cell, the
 * number renderer copies that row's values into the selected* arrays and status labels, and
 * actionPerformed hands those arrays to the other screens.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * UI Screen for the Vendor Volume Rebate Summary.
 */
public class VendorVolumeRebateSummary extends ContentPane implements ActionListener {
	private EclipseTable rebateSummaryTable;
	private DefaultViewManager viewManager;
	private EButton getSummaryButton;
	private EclipseStatusBar lastRunStatusBar;
	private EclipseStatusBar programStatusBar;
	private ELabel lastRunByLabel;
	private ELabel lastRunDateLabel;
	private ELabel lastRunTimeLabel;
	private ELabel vendorLabel;
	private ELabel programLabel;
	/**
	 * P when built without a vendor, V when built with one; every check uses indexOf("V") or
	 * indexOf("P"), not equals.
	 */
	private String mode;
	/**
	 * Vendor sent to the back end: the vendor field's ID, or ALL when that field is null or empty.
	 */
	private String vendorID;
	private String lastRunDate;
	private String endDate;
	private InputField vendorField;
	private InputField includeApplied;
	private InputField includeComplete;
	private BranchInputField branchField;
	private DateInput startDateField;
	private DateInput endDateField;

	/**
	 * Set only by the one-argument constructor; the V-mode code reads its ID and name, so in V
	 * mode it must not be null.
	 */
	private Entity vendor;
	private EMenu[] menu;
	/**
	 * Raw rows from the last successful summary call, indexed from 1, replaced on each call and
	 * never edited for display.
	 */
	private EDynArray summaryDataArray;
	/**
	 * These selected* arrays are filled by MiscNumberRenderer from the selected row and passed as
	 * they stand to the screens opened from actionPerformed.
	 */
	private EDynArray selectedProgramArray = new EDynArray();
	private EDynArray selectedVendorArray = new EDynArray();
	private EDynArray selectedLastRunArray = new EDynArray();
	private EDynArray selectedBranchArray = new EDynArray();
	private EDynArray selectedEndDateArray = new EDynArray();
	/**
	 * Reused across calls: positions 1 to 3 hold start date, end date and selected branches,
	 * overwritten on every call.
	 */
	private EDynArray summaryOptions = new EDynArray();
	/**
	 * Positions 1 and 2 hold the Applied and Complete choices sent as subroutine argument 3.
	 */
	private EDynArray reconcileOptions = new EDynArray();

	/**
	 * Absolute indexes into the cols array of createRebateSummaryTable; the renderer reads columns
	 * that are not in the view, such as 11 to 14, by these indexes, so reordering cols means
	 * updating them.
	 */
	private static final int VENDOR_COLUMN = 0;
	private static final int PROGRAM_COLUMN = 1;
	private static final int END_DATE_COLUMN = 3;
	private static final int BASED_ON_COLUMN = 4;
	private static final int LAST_UPDT_BY_COLUMN = 11;
	private static final int LAST_UPDT_DATE_COLUMN = 12;
	private static final int LAST_UPDT_TIME_COLUMN = 13;
	private static final int BRANCH_COLUMN = 14;

	private static final String HELP_ID = "VendorVolumeRebateSummary~";
	private static final String FILE_NAME = "VENDOR.VOLUME.REBATES";
	private static final Logger LOGGER = Logger.getLogger(VendorVolumeRebateSummary.class);
	/**
	 * Parallel to BASED_ON_DISPLAY: getSummaryTableDisplay finds a row's code in this list and
	 * shows the entry at the same position in the display list.
	 */
	private static final EDynArray BASED_ON_IDS = new EDynArray("$\u00FD#\u00FDP\u00FDL\u00FDF");
	private static final EDynArray BASED_ON_DISPLAY = new EDynArray("Dollars\u00FDWeight\u00FDPieces\u00FDLoad Factor\u00FDFixed");

	/**
	 * Constructor that brings up an empty Vendor Volume Rebate Summary Screen
	 * for the user to enter data.
	 * 
	 */
	public VendorVolumeRebateSummary() {
		mode = "P";
	} /*- VendorVolumeRebateSummary -*/

	/**
	 * Constructor for viewing Vendor Volume Rebate data for a single Vendor.
	 * 
	 * @param vdr - The Entity object for the particular Vendor whose Rebate
	 *            information we are looking up.
	 */
	public VendorVolumeRebateSummary(final Entity vdr) {
		mode = "V";
		vendor = vdr;
	} /*- VendorVolumeRebateSummary -*/

	/**
	 * Creates the Vendor Volume Rebate Summary table.
	 */
	private void createRebateSummaryTable() {
		// Nineteen columns are defined though the views show fewer; columns 11 to 16 still hold
		// row data that the renderer reads.
		EclipseTableColumn cols[] = new EclipseTableColumn[19];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Vendor Name", false, 30);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Program Name", false, 30);
		cols[2] = TableColumnFactory.createDateColumn("Start Date", false, 10);
		cols[3] = TableColumnFactory.createDateColumn("End Date", false, 10);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Based On", false, 15);
		// Next Target, Current Base Total and Open Base Total use MiscNumberRenderer so their
		// decimals follow the row's Based On unit. They are also the only columns whose painting
		// updates the selection state.
		cols[5] = new EclipseTableColumn("Next Target", null, new MiscNumberRenderer(), new NumberCellComparator(), false, 15);
		cols[6] = TableColumnFactory.createNumberColumn("% to Target", 3, 3, 3, false, 10);
		cols[7] = TableColumnFactory.createNumberColumn("Current Rebate Value", 2, 2, false, 15);
		cols[8] = new EclipseTableColumn("Current Base Total", null, new MiscNumberRenderer(), new NumberCellComparator(), false, 15);
		cols[9] = TableColumnFactory.createNumberColumn("Open Rebate Value", 2, 2, false, 15);
		cols[10] = new EclipseTableColumn("Open Base Total", null, new MiscNumberRenderer(), new NumberCellComparator(), false, 15);
		cols[11] = TableColumnFactory.createReadOnlyColumn("Last Updated By", false);
		cols[12] = TableColumnFactory.createDateColumn("Last Updated Date", false, 10);
		cols[13] = TableColumnFactory.createReadOnlyColumn("Last Updated Time", false);
		cols[14] = TableColumnFactory.createBranchColumn("Branch/Terr/All", false, 13, true, false);
		cols[15] = TableColumnFactory.createNumberColumn("Variance", 2, 2, false, 15);
		cols[16] = TableColumnFactory.createNumberColumn("Variance %", 2, 2, false, 10);
		cols[17] = TableColumnFactory.createCheckBoxColumn("Completed", false);
		cols[18] = TableColumnFactory.createCheckBoxColumn("Reconciled", false);

		TableView views[] = new TableView[1];
		// In V mode the vendor column is left out of the view, since every row belongs to the one
		// vendor.
		if (mode.indexOf("V") >= 0) {
			views[0] = new TableView("Main View", new int[] {PROGRAM_COLUMN, 2, END_DATE_COLUMN, BASED_ON_COLUMN, 5, 6, 7, 8, 9,
					10, 17, 18});
		} else {
			views[0] = new TableView("Main View", new int[] {VENDOR_COLUMN, PROGRAM_COLUMN, 2, END_DATE_COLUMN, BASED_ON_COLUMN,
					5, 6, 7, 8, 9, 10, 17, 18});
		}

		viewManager = new DefaultViewManager(cols, views, this);
		rebateSummaryTable = new EclipseTable(viewManager, false, true);

		addIDOnlyComponent(rebateSummaryTable);

		rebateSummaryTable.setEnterToTabMap();
		// The popup items send the same command texts as the File menu, so both reach the same
		// actionPerformed cases.
		rebateSummaryTable.setPopupMenuItems(createTablePopup());
		rebateSummaryTable.setHelpID("vendorVolumeRebate");
	} /*- createRebateSummaryTable -*/

	/**
	 * Creates the head part of the UI containing the input fields for user
	 * selection.
	 * 
	 * @return The JPanel containing the input fields.
	 */
	private JPanel createInputPanel() {
		vendorField = new InputField(HELP_ID + "vendorName", new VendorValidation(), 25, true);
		addIDOnlyComponent(vendorField);
		addViewOnlyComponent(vendorField);
		vendorField.addInputChangeListener(this);

		branchField = new BranchInputField(HELP_ID + "branch", 10, 1, false, true);
		addIDOnlyComponent(branchField);
		addViewOnlyComponent(branchField);
		branchField.addInputChangeListener(this);

		startDateField = new DateInput(HELP_ID + "startDate", true);
		startDateField.setPreferredWidth(10);
		addIDOnlyComponent(startDateField);
		addViewOnlyComponent(startDateField);
		startDateField.addInputChangeListener(this);

		endDateField = new DateInput(HELP_ID + "endDate", true);
		endDateField.setPreferredWidth(10);
		addIDOnlyComponent(endDateField);
		addViewOnlyComponent(endDateField);
		endDateField.addInputChangeListener(this);

		// The empty first option is allowed; getRebateSummary sends Include unless
		// Tools.uniBoolean accepts the field's value.
		includeApplied = new InputField(HELP_ID + "includeApplied", new DataValidation(",Include,Exclude,Only"), 7, true);
		includeApplied.setPreferredWidth(10);
		addIDOnlyComponent(includeApplied);
		addViewOnlyComponent(includeApplied);
		includeApplied.addInputChangeListener(this);

		includeComplete = new InputField(HELP_ID + "includeComplete", new DataValidation(",Include,Exclude,Only"), 7, true);
		includeComplete.setPreferredWidth(10);
		addIDOnlyComponent(includeComplete);
		addViewOnlyComponent(includeComplete);
		includeComplete.addInputChangeListener(this);

		getSummaryButton = new EButton(HELP_ID + "getSummary", "Get Summary", 'g', this);

		JPanel inputPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		// All controls sit on row 0 with gridx stepping right. Labels get weight 0.02 and fields
		// share the rest, the vendor field taking the largest share at 0.32. The weights total
		// 1.44, and GridBagLayout spreads extra width in proportion to them.
		gc.gridy = 0;
		gc.weightx = 0.02;
		gc.insets = new Insets(5, 5, 15, 5);

		inputPanel.add(new ELabel("", "Start Date"), gc);
		gc.gridx++;
		gc.weightx = 0.20;
		inputPanel.add(startDateField, gc);

		gc.gridx++;
		gc.weightx = 0.02;
		inputPanel.add(new ELabel("", "End Date"), gc);
		gc.gridx++;
		gc.weightx = 0.20;
		inputPanel.add(endDateField, gc);

		gc.gridx++;
		gc.weightx = 0.02;
		inputPanel.add(new ELabel("", "Vendor"), gc);
		gc.gridx++;
		gc.weightx = 0.32;
		inputPanel.add(vendorField, gc);

		gc.gridx++;
		gc.weightx = 0.02;
		inputPanel.add(new ELabel("", "Branch/Terr/All"), gc);
		gc.gridx++;
		gc.weightx = 0.18;
		inputPanel.add(branchField, gc);

		gc.gridx++;
		gc.weightx = 0.02;
		inputPanel.add(new ELabel("", "Applied"), gc);
		gc.gridx++;
		gc.weightx = 0.20;
		inputPanel.add(includeApplied, gc);

		gc.gridx++;
		gc.weightx = 0.02;
		inputPanel.add(new ELabel("", "Complete"), gc);
		gc.gridx++;
		gc.weightx = 0.20;
		inputPanel.add(includeComplete, gc);

		gc.gridx++;
		gc.weightx = 0.02;
		inputPanel.add(getSummaryButton, gc);

		return inputPanel;
	}/*- createInputPanel -*/

	/**
	 * Creates the status part of the UI, containing the Last Run status bar and
	 * Program status bar.
	 * 
	 * @return The JPanel containing the status panel.
	 */
	private JPanel createStatusPanel() {
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0.0;
		gc.weightx = 1.0;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;

		JPanel statusPanel = new JPanel(new GridBagLayout());
		statusPanel.add(createLastRunStatusBar(), gc);

		gc.gridy++;
		statusPanel.add(createProgramStatusBar(), gc);

		return statusPanel;
	} /*- createStatusPanel -*/

	/**
	 * Creates the Last Run status bar.
	 * 
	 * @return The EclipseStatusBar UI object containing the Last Run information.
	 */
	private EclipseStatusBar createLastRunStatusBar() {
		// The renderer later rewrites these labels with the same prefixes followed by the selected
		// row's values.
		lastRunByLabel = new ELabel("", "Last Run By : ");
		lastRunDateLabel = new ELabel("", "Last Run Date : ");
		lastRunTimeLabel = new ELabel("", "Last Run Time : ");

		lastRunStatusBar = new EclipseStatusBar();
		lastRunStatusBar.add(lastRunByLabel, 0.33);
		lastRunStatusBar.add(lastRunDateLabel, 0.33);
		lastRunStatusBar.add(lastRunTimeLabel, 0.33);

		return lastRunStatusBar;
	} /*- createLastRunStatusBar -*/

	/**
	 * Creates the Program status bar.
	 * 
	 * @return The EclipseStatusBar UI object containing the Program information.
	 */
	private EclipseStatusBar createProgramStatusBar() {
		vendorLabel = new ELabel("", "Vendor : ");
		programLabel = new ELabel("", "Program :");

		// In V mode the vendor label starts with the given vendor's ID; otherwise it stays blank
		// until a row is selected.
		if (mode.indexOf("V") >= 0) {
			vendorLabel.setText("Vendor : " + vendor.getID());
		}

		programStatusBar = new EclipseStatusBar();
		programStatusBar.add(vendorLabel, 0.5);
		programStatusBar.add(programLabel, 0.5);

		return programStatusBar;
	} /*- createProgramStatusBar -*/

	/**
	 * Creates the table's popup menu items.
	 * 
	 * @return The EMenuItem array for the table.
	 */
	private EMenuItem[] createTablePopup() {
		EMenuItem[] mitems = new EMenuItem[3];

		mitems[0] = new EMenuItem("Vendor Volume Rebate Program Setup");
		mitems[0].setParentPane(this);
		mitems[0].addActionListener(this);

		mitems[1] = new EMenuItem("Vendor Volume Rebate Detail");
		mitems[1].setParentPane(this);
		mitems[1].addActionListener(this);

		mitems[2] = new EMenuItem("Vendor Volume Rebate Build");
		mitems[2].setParentPane(this);
		mitems[2].addActionListener(this);

		// Build is disabled in the popup without the VEND.REBATE.EDIT key; Setup and Detail stay
		// enabled.
		if (!Authorization.checkKey("VEND.REBATE.EDIT")) {
			mitems[2].setEnabled(false);
		}

		return mitems;
	} /*- createTablePopup -*/

	@Override
	public Component[] getExternalMenus() {
		menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].setParentPane(this);

		// actionPerformed switches on these exact texts, so renaming an item here or in the popup
		// needs the matching case changed as well.
		menu[0].addItem("Vendor Volume Rebate Program Setup", (int) 'P', 0, this, true, false).setAccelerator(
				KeyStroke.getKeyStroke((int) 'P', InputEvent.CTRL_MASK, false));
		menu[0].addItem("Vendor Volume Rebate Detail", (int) 'D', 0, this, true, false).setAccelerator(
				KeyStroke.getKeyStroke((int) 'D', InputEvent.CTRL_MASK, false));
		menu[0].addItem("Vendor Volume Rebate Build", (int) 'B', 0, this, true, false).setAccelerator(
				KeyStroke.getKeyStroke((int) 'B', InputEvent.CTRL_MASK, false));
		menu[0].addItem("Change Log", (int) 'L', 0, this, true, false).setAccelerator(
				KeyStroke.getKeyStroke((int) 'L', InputEvent.CTRL_MASK, false));

		menu[0].addSeparator();
		menu[0].addExitItem(this);
		return menu;
	} /*- getExternalMenus -*/

	@Override
	public String getTitle() {
		String summaryTitle;

		if (mode.indexOf("V") >= 0) {
			// In V mode the vendor's name is appended, so the window shows which vendor the rows
			// belong to.
			summaryTitle = "Vendor Volume Rebate Summary - " + vendor.getField(Entity.NAME).toString();
		} else {
			summaryTitle = "Vendor Volume Rebate Summary";
		}
		return summaryTitle;
	} /*- getTitle -*/

	/**
	 * Prepares the data to be loaded into the Vendor Volume Rebate Summary table.
	 * 
	 * @return EDynArray containing the summary data.
	 */
	private EDynArray getSummaryTableDisplay() {
		EDynArray summaryTableArray = new EDynArray();

		// Each raw row is copied whole, then field 5, shown in the Based On column, is mapped to
		// its display word and field 14, Last Updated Time, is converted.
		int rowCnt = summaryDataArray.dcount();
		for (int i = 1; i <= rowCnt; i++) {
			summaryTableArray.set(i, summaryDataArray.get(i));
			// A code missing from BASED_ON_IDS gives a negative position, and the cell shows
			// Undefined Value.
			int pos = Tools.locate(summaryDataArray.get(i, 5), BASED_ON_IDS, 1, 0);
			if (pos < 0) {
				summaryTableArray.set(i, 5, "Undefined Value");
			} else {
				summaryTableArray.set(i, 5, BASED_ON_DISPLAY.get(1, pos));
			}

			String lastUpdTime = summaryDataArray.toString(i, 14);
			// An empty time stays empty instead of being passed to convertEclipseTime.
			lastUpdTime = lastUpdTime.isEmpty() ? "" : ToolsDateTime.convertEclipseTime(lastUpdTime);
			summaryTableArray.set(i, 14, lastUpdTime);
		}
		return summaryTableArray;
	} /*- getSummaryTableDisplay -*/

	/**
	 * Retrieves the summary information from the Eclipse back-end program
	 * "JAVA.VNDR.REBATE.GET.SUM" and populates the table rows with the data
	 * returned.
	 */
	private void getRebateSummary() {
		// A null or blank vendor field means all vendors, so the back end gets ALL.
		if (vendorField.getID() == null || vendorField.getID().isEmpty()) {
			vendorID = "ALL";
		} else {
			vendorID = vendorField.getID();
		}
		summaryOptions.set(1, startDateField.getID());
		summaryOptions.set(2, endDateField.getID());
		summaryOptions.set(3, branchField.getSelectedBranches());

		// Each reconcile option defaults to Include and takes the field's value only when
		// Tools.uniBoolean accepts it.
		reconcileOptions.set(1, "Include");
		if (Tools.uniBoolean(includeApplied.getID())) {
			reconcileOptions.set(1, includeApplied.getID());
		}

		reconcileOptions.set(2, "Include");
		if (Tools.uniBoolean(includeComplete.getID())) {
			reconcileOptions.set(2, includeComplete.getID());
		}

		try {
			// Arguments 0, 1 and 3 carry the inputs; argument 2 is read back as the result after
			// call(), and argument 4 is not set here.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.VNDR.REBATE.GET.SUM", 5);

			subr.setArg(0, vendorID);
			subr.setArg(1, summaryOptions);
			subr.setArg(3, reconcileOptions);
			subr.call();

			// summaryDataArray is assigned only after call() returns, so the table is reloaded
			// only on success.
			summaryDataArray = new EDynArray(subr.getArg(2));
			rebateSummaryTable.setData(getSummaryTableDisplay());
			rebateSummaryTable.selectCellAt(0, 0);
		} catch (SessionException se) {
			LOGGER.error("Call to JAVA.VNDR.REBATE.GET.SUM failed!", se);
		}
	} /*- getRebateSummary -*/

	@Override
	public boolean hasExternalMenus() {
		return true;
	} /*- hasExternalMenus -*/

	@Override
	public void initContent() {
		// getRebateSummary runs only after all three panels exist, because it reads the input
		// fields and the renderer writes to the status labels.
		createRebateSummaryTable();
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.NORTH);
		add(rebateSummaryTable.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusPanel(), BorderLayout.SOUTH);

		if (mode.indexOf("V") >= 0) {
			// Filling the vendor field first makes getRebateSummary send this vendor's ID instead
			// of ALL.
			vendorField.setValue(vendor.getID(), vendor.getField(Entity.NAME).toString());
			getRebateSummary();
		} else {
			startDateField.requestFocus();
		}
	} /*- initContent -*/

	protected void clearFields() {
		clearAllFields();
		// Returns the screen to ID-only entry; in P mode focus goes back to the start date.
		setIDOnly(true);
		if (mode.indexOf("P") >= 0) {
			startDateField.requestFocus();
		}
	} /*- clearFields -*/

	@Override
	public void inputValueChanged(final InputChangeEvent ev) {
		Object src = ev.getSource();

		// Exclude on Applied clears and disables Complete; any other Applied value re-enables it.
		// Changes to other fields are ignored here.
		if (src.equals(includeApplied)) {
			if (includeApplied.getID().equals("Exclude")) {
				includeComplete.setValue("");
				includeComplete.setEnabled(false);
			} else {
				includeComplete.setEnabled(true);
			}
		}
	} /*- inputValueChanged -*/

	@Override
	public void actionPerformed(final ActionEvent evt) {
		String cmd = evt.getActionCommand();

		// The cases match the button label and the popup and File menu texts. Setup and Detail
		// first require a selected row, while Build and Change Log use the selected arrays as they
		// stand.
		switch (cmd) {
			case "Get Summary" :
				getRebateSummary();
				break;
			case "Vendor Volume Rebate Program Setup" :
				if (rebateSelected()) {
					VendorVolumeRebateSetup vvrp = new VendorVolumeRebateSetup(selectedVendorArray, selectedProgramArray);
					// Setup opens as its own window, while Detail and Build open as dialogs.
					EclipseWindowController.createWindow(this, vvrp);
				}
				break;
			case "Vendor Volume Rebate Detail" :
				if (rebateSelected()) {
					VendorVolumeRebateDetail vvrd = new VendorVolumeRebateDetail(selectedVendorArray, selectedProgramArray,
							selectedLastRunArray);
					EclipseWindowController.showDialog(this, vvrd, true, true);
				}
				break;
			case "Vendor Volume Rebate Build" :
				VendorVolumeRebateBuild vvrb = new VendorVolumeRebateBuild(selectedBranchArray, selectedEndDateArray,
						selectedVendorArray, selectedProgramArray);
				EclipseWindowController.showDialog(this, vvrb, true, true);
				break;
			case "Change Log" :
				// Fields 1 and 2 of the selected program array are passed with FILE_NAME to the
				// maintenance log.
				MaintenanceLog maintLog = new MaintenanceLog(FILE_NAME, selectedProgramArray.toString(1),
						selectedProgramArray.toString(2));
				EclipseWindowController.showDialog(this, maintLog, true);
				break;
			case "Exit" :
				closeWindow();
				break;
			default :
				break;
		}
	} /*- actionPerformed -*/

	/**
	 * Verifies that a Vendor Volume Rebate record has been selected. If one has,
	 * this is used for other screens.
	 * 
	 * @return boolean value that represents if a record has been selected.
	 */
	private boolean rebateSelected() {
		boolean isSelected = true;

		// getSelectedRow returns -1 when no row is selected, which shows an error and returns
		// false.
		int row = rebateSummaryTable.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("errorMessageScreen1", this,
					"A Vendor Volume Rebate must be selected first.");
			isSelected = false;
		}

		return isSelected;
	} /*- rebateSelected -*/

	@Override
	public boolean shouldShowPane(final ContentPane parent) {
		// Either the edit key or the view key is enough to open the screen; with neither, an error
		// is shown over the parent and the pane is refused.
		boolean showOk = (Authorization.checkKey("VEND.REBATE.EDIT") || Authorization.checkKey("VEND.REBATE.VIEW"));
		if (!showOk) {
			EclipseOptionPane.showErrorMessage("errorMessageScreen2", parent,
					"You are not authorized to access Vendor Volume Rebates.");
		}
		return showOk;
	} /*- shouldShowPane -*/

	@Override
	public boolean windowCloseAllowed() {
		return true;
	} /*- windowCloseAllowed -*/

	/**
	 * Renderer class for the number columns.
	 * 
	 */
	protected class MiscNumberRenderer extends EclipseNumberRenderer {

		public MiscNumberRenderer() {
			// Starts with two fixed fraction digits; getTableCellRendererComponent then
			// re-patterns the inherited format for each cell.
			super(2, 2, true);
		} /*- MiscNumberRenderer --*/

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int col) {
			EclipseTable eclipseTable = (EclipseTable) table;

			// The format is reset for every cell because one renderer serves rows with different
			// units: a Pieces row shows 1234.0 as 1,234, and any other row shows it as 1,234.00.
			if (eclipseTable.getValueAtAbsolute(row, BASED_ON_COLUMN).toString().equals("Pieces")) {
				format.applyPattern("#,##0");
				format.setMaximumFractionDigits(0);
			} else {
				format.applyPattern("#,##0.0#");
				format.setMaximumFractionDigits(2);
				format.setMinimumFractionDigits(2);
			}

			// Painting a selected cell acts as the selection hook: it copies that row's vendor,
			// program, last-run, branch and end-date values into the selected* arrays and status
			// labels.
			if (isSelected) {
				selectedVendorArray.setValue(Tools.raise(eclipseTable.getValueAtAbsolute(row, VENDOR_COLUMN), 2));
				vendorLabel.setText("Vendor : " + selectedVendorArray.toString(1));
				selectedProgramArray.setValue(Tools.raise(eclipseTable.getValueAtAbsolute(row, PROGRAM_COLUMN), 2));
				programLabel.setText("Program : " + selectedProgramArray.toString(2));
				selectedLastRunArray.set(1, eclipseTable.getValueAtAbsolute(row, LAST_UPDT_BY_COLUMN).toString());
				selectedLastRunArray.set(2, eclipseTable.getValueAtAbsolute(row, LAST_UPDT_DATE_COLUMN).toString());
				selectedLastRunArray.set(3, eclipseTable.getValueAtAbsolute(row, LAST_UPDT_TIME_COLUMN).toString());

				lastRunDate = selectedLastRunArray.toString(2);
				// An empty last-run date stays empty instead of being passed to
				// convertEclipseDate.
				lastRunDate = lastRunDate.isEmpty() ? "" : ToolsDateTime.convertEclipseDate(lastRunDate);
				lastRunByLabel.setText("Last Run By : " + selectedLastRunArray.toString(1));
				lastRunDateLabel.setText("Last Run Date : " + lastRunDate);
				lastRunTimeLabel.setText("Last Run Time : " + selectedLastRunArray.toString(3));

				selectedBranchArray.setValue(eclipseTable.getValueAtAbsolute(row, BRANCH_COLUMN));

				endDate = eclipseTable.getValueAtAbsolute(row, END_DATE_COLUMN).toString();
				selectedEndDateArray.setValue(endDate + "\u00FE" + ToolsDateTime.convertEclipseDate(endDate));
			}

			// The number formatting itself is left to EclipseNumberRenderer, using the format just
			// set.
			EclipseNumberRenderer renderer = (EclipseNumberRenderer) super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, col);
			return renderer;
		} /*- getTableCellRendererComponent -*/
	} /*- MiscNumberRenderer -*/
}
