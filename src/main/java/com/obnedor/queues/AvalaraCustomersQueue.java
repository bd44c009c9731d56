/*
 * Builds a screen that lists customers side by side with their Avalara counterparts and lets the
 * user sync or unsync them, pull Avalara data back into Eclipse, and add, view or link exemption
 * certificates. Clicking Update pages the Avalara records in through a host subroutine and then
 * starts two host searches. Each result row reaches itemFound, which buffers it in the temp arrays
 * and refreshes the table at most once every two seconds; searchEnded flushes the rest, picks the
 * sort and clears the buffers. The displayTable, avaCompare, avaRecs and branch fields carry state
 * between these steps, and each long job can instead be handed to a background phantom report. The
 * menus built by createMenus must exist before initContent and frameOpened run, because both touch
 * the reverseSync item.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseProgressDialog;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.addon.avalara.certcapture.AvalaraCertificateWizard;
import com.obnedor.addon.avalara.certcapture.CertificateLinkCreate;
import com.obnedor.addon.avalara.certcapture.CertificateOrdersLink;
import com.obnedor.addon.avalara.certcapture.CertificateRelationList;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.client.ClientResources;
import com.obnedor.files.FieldKey;
import com.obnedor.gl.bank.recon.MatchProgressBar;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortChangeEvent;
import com.obnedor.table.TableSortChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * Queue pane that is also the listener for its own searches, table edits, buttons, menu items, row
 * selection and header sorting, so every callback below lands in this one object.
 */
public class AvalaraCustomersQueue extends ContentPane implements SearchListener, TableInputChangeListener,
		ActionListener, ListSelectionListener, TableSortChangeListener {
	
	/**
	 * Declared and protected, but never assigned in the methods shown here.
	 */
	protected InputField orderNumberField;
	/**
	 * Branch selector; update, runAsPhantom and actionAvalaraCustomer each refuse to run while its
	 * ID is null or empty.
	 */
	protected BranchInputField branchField;

	protected AddressComponentInput cityField;
	protected AddressComponentInput stateField;
	/**
	 * Yes/No/blank selector whose "Yes" sets the first flag in the criteria string built by
	 * buildSelectionCriteria.
	 */
	protected InputField auto_delete;
	protected InputField branch_cash_account;
	protected InputField is_branch_entity;
	/**
	 * Multi-choice field for the no-order-entry types; buildSelectionCriteria splits its ID on
	 * commas into up to three flags.
	 */
	protected InputField no_order_entry;

	/**
	 * Widget entry point; the saved parameters are applied later, in frameOpened, by initParam
	 * followed by an immediate update.
	 */
	public AvalaraCustomersQueue(WidgetParameters param) {
		this.param = param;
		// A level of -1 for CUSTOMER.MAINT switches the pane to view-only mode.
		this.sec_level = Authorization.getLevel("CUSTOMER.MAINT");

		if (sec_level == -1)
			view_only = true;
	}

	/**
	 * Constructor used without widget parameters, so frameOpened takes the branch that checks the
	 * sync box and disables reverseSync.
	 */
	public AvalaraCustomersQueue() {
		this.sec_level = Authorization.getLevel("CUSTOMER.MAINT");
		if (sec_level == -1)
			view_only = true;
	}

	/**
	 * Copies the widget parameters into the inputs, so it needs createInputs and createInputPanel
	 * to have run first. Commas in the branch list become the separator EDynArray splits values
	 * on, so "01,02" selects two branches.
	 */
	protected void initParam() {
		branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
		cityField.setID(param.getNonNullParamValue("city"));
		stateField.setID(param.getNonNullParamValue("state"));
		// The box is checked when the syncFlag parameter is blank and unchecked when it holds any
		// text.
		syncRecordCheckBox.setSelected(param.getNonNullParamValue("syncFlag").isBlank());
		reverseSyncCheck();
	}

	/**
	 * Keeps the rule that "Update ALL Customer Data from Avalara" is off and unchecked whenever
	 * synchronized mode is on. It only ever disables; enabling happens in the callers.
	 */
	private void reverseSyncCheck() {
		if (syncRecordCheckBox.isSelected()) {
			reverseSync.setEnabled(false);
			reverseSync.setSelected(false);
		}
	}

	/**
	 * Builds the inputs, then the panel that lays them out, then the table. The order matters
	 * because createInputPanel adds the buttons that createInputs makes.
	 */
	public void initContent() {
		createInputs();
		createInputPanel();
		createTable();

		// The status bar's line counter comes from the table, so createTable must already have
		// run.
		line_label = table.getLineInfoComponent();
		date_label = new ELabel("date of phantom");
		time_label = new ELabel("time of phantom");

		date_label.setHorizontalTextPosition(ELabel.LEFT);
		time_label.setHorizontalTextPosition(ELabel.LEFT);

		EclipseStatusBar esb = new EclipseStatusBar();
		esb.add("", date_label, 15, 0);
		esb.add("", time_label, 20, 1);
		esb.add("", new JLabel(), 20, 1);
		esb.add("Line ", line_label, 9, .2);

		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(inputFieldPanel, BorderLayout.WEST);

		setLayout(new BorderLayout());
		add(leftPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(esb, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(950, 400));

		// Shared row cap passed to each of the three search dialogs.
		int maxRecs = 1000;
		// search_dialog runs the first, Eclipse-side pass of update; avaSearch runs the comparison
		// pass; comparisonData loads a saved phantom result in doGetData. All three report to this
		// pane.
		search_dialog = new SearchItemDialog(this, "Search Items", "Searching items in Eclipse....", maxRecs);
		search_dialog.addSearchListener(this);

		avaSearch = new SearchItemDialog(this, "Filtering Avalara Items", "Comparing Avalara Customers with Eclipse...",
				maxRecs);
		avaSearch.addSearchListener(this);

		comparisonData = new SearchItemDialog(this, "Searching Items", "Retreiving items in Eclipse....", maxRecs);
		comparisonData.addSearchListener(this);

		// Relies on createMenus having already created reverseSync.
		reverseSyncCheck();
	}

	/**
	 * Top-level File, Edit and Options menus. The File and Edit items share action commands with
	 * the table popup items, so actionPerformed handles either source with one branch.
	 */
	protected void createMenus() {
		menus = new EMenu[3];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Run as Phantom", KeyEvent.VK_F1, KeyEvent.VK_F1, this);
		menus[0].addSeparator();
		// The top-menu certificate items are kept in fields so that enableDisableMenuItems can
		// switch them together with their popup twins.
		addCertificateTopMenu = menus[0].addItem("Add Certificate", KeyEvent.VK_F5, KeyEvent.VK_F5, this);
		viewCertificateTopMenu = menus[0].addItem("View Certificates", 'f', 'f', this);
		linkCertificateTopMenu = menus[0].addItem("Link Certificates", 'l', 'l', this);
		menus[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F9, this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Sync/Unsync with Avalara", KeyEvent.VK_A, KeyEvent.VK_A, this);

		menus[2] = new EMenu("Options", 'O', this, this);
		menus[2].addItem("Schedule", KeyEvent.VK_S, KeyEvent.VK_S, this, false, false);
		menus[2].addItem("Delete Phantom Data", 'h', 'h', this, false, false);
		menus[2].addItem("Certificates by Orders", 'r', 'r', this, false, false);

		// reverseSync starts disabled. Only the Synchronized Records handler and doGetData enable
		// it, and only while the sync box is unchecked.
		reverseSync = menus[2]
				.addCheckBoxItem("Update ALL Customer Data from Avalara", "Update ALL Customer Data from Avalara",
				KeyEvent.VK_Y, KeyEvent.VK_Y, this, false, false);
		reverseSync.setIgnoreValidationForIDFields(true);
		reverseSync.setEnabled(false);

	}

	/**
	 * Creates the branch field and the two buttons that createInputPanel later places in the grid.
	 */
	private void createInputs() {
		branchField = new BranchInputField("branchInput", 10, false, true, true);
		branchField.setPreferredWidth(15);

		updateButton = new EButton("update", "Update", 'p', this);
		clearFilters = new EButton("Clear Filters", "Clear Filters");
		clearFilters.setMnemonic('C');
		clearFilters.addActionListener(this);
	}

	/**
	 * Builds the filter inputs and the grid that holds them. The first grid row has branch, sync
	 * status, city and state filters and the buttons; the second row has the four
	 * selection-criteria fields.
	 */
	private void createInputPanel() {
		cityField = new AddressComponentInput("city_field", new Validation(), 35, true);
		stateField = new AddressComponentInput("state_field", new Validation(), 5, true);
		// The validation list opens with an empty entry, so each of these fields may also be left
		// blank.
		auto_delete = new InputField("Auto Delete", new DataValidation(", Yes,No"), -1, true);
		branch_cash_account = new InputField("Branch Cash Account", new DataValidation(", Yes,No"), -1, true);
		is_branch_entity = new InputField("Branch Entity", new DataValidation(", Yes,No"), -1, true);

		no_order_entry = new InputField("Qty Types",
				new DataValidation(",Always,When Credit Limit Exceeded,Regardless of the Credit Limit"), 20, true,
				"No Order Entry", "");

		// createFilterMenus replaces its arguments with new objects, so the real menu items must
		// be read back from the returned list in its fixed order: starts-with, contains, equals,
		// group, popup, button.
		EButton filterStateButton = new EButton("Filter_State_Button", SEARCH_ICON);
		ArrayList<Object> objectBranches = createFilterMenus(filterStateStartsWith, filterStateContains,
				filterStateEquals, filterStateGroup, filterStateMenu, filterStateButton, "filterStateOptions");
		filterStateStartsWith = (ERadioButtonMenuItem) objectBranches.get(0);
		filterStateContains = (ERadioButtonMenuItem) objectBranches.get(1);
		filterStateEquals = (ERadioButtonMenuItem) objectBranches.get(2);
		filterStateGroup = (ButtonGroup) objectBranches.get(3);
		filterStateMenu = (JPopupMenu) objectBranches.get(4);
		filterStateButton = (EButton) objectBranches.get(5);

		cityField.setPreferredWidth(25);
		stateField.setPreferredWidth(25);
		auto_delete.setPreferredWidth(15);
		branch_cash_account.setPreferredWidth(15);
		is_branch_entity.setPreferredWidth(15);
		no_order_entry.setPreferredWidth(15);

		// Each filter input reports its changes to this pane through the TableInputChangeListener
		// interface.
		cityField.addInputChangeListener(this);
		stateField.addInputChangeListener(this);
		auto_delete.addInputChangeListener(this);
		branch_cash_account.addInputChangeListener(this);
		is_branch_entity.addInputChangeListener(this);
		no_order_entry.addInputChangeListener(this);

		// Picking a match mode re-runs filterTable at once through actionPerformed.
		filterStateStartsWith.addActionListener(this);
		filterStateContains.addActionListener(this);
		filterStateEquals.addActionListener(this);

		JPanel filterStatePane = new JPanel();
		filterStatePane.add(createTitledBox("State", stateField, filterStateButton, 'B'));

		EButton filterCityButton = new EButton("Filter_City_Button", SEARCH_ICON);
		ArrayList<Object> objectComputerNames = createFilterMenus(filterCityStartsWith, filterCityContains,
				filterCityEquals, filterCityGroup, filterCityMenu, filterCityButton, "filterCityOptions");
		filterCityStartsWith = (ERadioButtonMenuItem) objectComputerNames.get(0);
		filterCityContains = (ERadioButtonMenuItem) objectComputerNames.get(1);
		filterCityEquals = (ERadioButtonMenuItem) objectComputerNames.get(2);
		filterCityGroup = (ButtonGroup) objectComputerNames.get(3);
		filterCityMenu = (JPopupMenu) objectComputerNames.get(4);
		filterCityButton = (EButton) objectComputerNames.get(5);

		filterCityStartsWith.addActionListener(this);
		filterCityContains.addActionListener(this);
		filterCityEquals.addActionListener(this);

		JPanel filterCityPane = new JPanel();
		filterCityPane.add(createTitledBox("City", cityField, filterCityButton, 'C'));

		// Only the branch is mandatory; city and state narrow the search only when filled in.
		cityField.setIsRequired(false);
		stateField.setIsRequired(false);
		branchField.setIsRequired(true);

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		// Its label "Synchronized Records" is also its action command, which actionPerformed uses
		// to mask or unmask the criteria fields.
		syncRecordCheckBox = new EclipseCheckBox("syncRecs", "Synchronized Records", false);
		syncRecordCheckBox.setEnterToTabMap(true);
		syncRecordCheckBox.addActionListener(this);
		inputFieldPanel = new JPanel(new GridBagLayout());
		inputFieldPanel.add(createTitledBox("Branch", branchField), gc);
		gc.gridy++;
		inputFieldPanel.add(createTitledBox("Auto Delete", auto_delete), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Branch Cash Account", branch_cash_account), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Branch", is_branch_entity), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("No Order Entry", no_order_entry), gc);
		// The grid cursor goes back to the top row before the checkbox, city, state and buttons
		// are added, which puts them on the branch row.
		gc.gridx = 1;
		gc.gridy = 0;
		// Added without the constraints object, unlike its neighbours, so the layout places it
		// with default constraints.
		inputFieldPanel.add(createTitledBox("Avalara Status", syncRecordCheckBox));
		gc.gridx++;
		inputFieldPanel.add(filterCityPane, gc);
		gc.gridx++;
		inputFieldPanel.add(filterStatePane, gc);
		gc.gridx++;
		gc.weightx = .2;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		inputFieldPanel.add(clearFilters, gc);
		gc.gridx++;
		inputFieldPanel.add(updateButton, gc);
	}

	/**
	 * Defines 25 model columns whose order must match the 25 values itemFound writes per row:
	 * model column n holds value n+1. CITY_COL, STATE_COL, AVALARA_ID and ECLIPSE_IMGS_POS all
	 * index into this order.
	 */
	protected void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[25];

		cols[0] = TableColumnFactory.createNumberColumn(CUSTOMER_ID, 6, 0, 0, false, 10);
		cols[1] = TableColumnFactory.createNumberColumn(CUS_AVALARA_CUSTOMER_ID, 10, 0, 0, false, 15);

		cols[2] = TableColumnFactory.createReadOnlyColumn(CUSTOMER_NAME, false, 20);
		cols[3] = TableColumnFactory.createReadOnlyColumn(ADDRESS_LINE_1, false, 20);
		cols[4] = TableColumnFactory.createReadOnlyColumn(ADDRESS_LINE_2, false, 20);
		cols[5] = TableColumnFactory.createReadOnlyColumn(CITY, false, 20);
		cols[6] = TableColumnFactory.createReadOnlyColumn(STATE, false, 20);
		cols[7] = TableColumnFactory.createReadOnlyColumn(ZIP, false, 20);
		cols[8] = TableColumnFactory.createReadOnlyColumn(COUNTRY, false, 20);
		cols[9] = TableColumnFactory.createReadOnlyColumn(LAST_SYNC_DATE, false, 20);
		cols[10] = TableColumnFactory.createReadOnlyColumn(LAST_SYNC_AVA_UPD, false, 20);
		cols[11] = TableColumnFactory.createReadOnlyColumn(ERROR_MSG, false, 20);
		cols[12] = TableColumnFactory.createReadOnlyColumn(AVALARA_COMPANY_ID, false, 20);
		cols[13] = TableColumnFactory.createReadOnlyColumn(AVALARA_CUSTOMER_NAME, false, 25);
		cols[14] = TableColumnFactory.createReadOnlyColumn(AVALARA_ADDRESS_LINE_1, false, 20);
		cols[15] = TableColumnFactory.createReadOnlyColumn(AVALARA_ADDRESS_LINE_2, false, 20);
		cols[16] = TableColumnFactory.createReadOnlyColumn(AVALARA_CITY, false, 20);
		cols[17] = TableColumnFactory.createReadOnlyColumn(AVALARA_STATE, false, 20);
		cols[18] = TableColumnFactory.createReadOnlyColumn(AVALARA_COUNTRY, false, 20);
		cols[19] = TableColumnFactory.createReadOnlyColumn(AVALARA_ZIP, false, 20);
		cols[20] = TableColumnFactory.createReadOnlyColumn(AVALARA_MOD_DATE, false, 20);
		cols[21] = TableColumnFactory.createReadOnlyColumn(AVALARA_CREATE_DATE, false, 20);
		cols[22] = TableColumnFactory.createNumberColumn(AVALARA_CUSTOMER_ID, 10, 0, 0, false, 15);
		cols[23] = TableColumnFactory.createReadOnlyColumn(AVALARA_LINKED_CERT, false, 20);
		cols[24] = TableColumnFactory.createReadOnlyColumn(IMG_DOCUMENTS, false, 20);

		// Columns 23 and 24 draw an icon for a true value instead of text, using the link flag and
		// document flag that itemFound stores.
		ImageIcon icon = ImageLoader.getImageIcon("note.gif");
		ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(icon);
		cols[23].setCellRenderer(image_renderer);

		ImageIcon iconImage = ImageLoader.getImageIcon("image.gif");
		ImageBooleanCellRenderer iconImage_renderer = new ImageBooleanCellRenderer(iconImage);
		cols[24].setCellRenderer(iconImage_renderer);

		// Tooltips on the customer column come from the "Synchro" additional data, which itemFound
		// fills with the row's status code: a regex match on "4" reads "not present at Eclipse",
		// exactly "2" reads "not present in Avalara portal", an empty value reads "in sync", and
		// any other value gets the mismatch text.
		EToolTipCondition aCondition = null;

		aCondition = new EToolTipCondition("notAtEclipse", SYNCRONIZED);
		aCondition.setToolTipOnRegexMatch("4", "Customer data not present at Eclipse.");
		cols[0].addToolTipCondition(aCondition);

		EToolTipCondition aCondition2 = null;
		aCondition2 = new EToolTipCondition("nonExistant", SYNCRONIZED);
		aCondition2.setToolTipOnExactMatch("2", "Customer data not present in Avalara portal.");
		cols[0].addToolTipCondition(aCondition2);

		EToolTipCondition aCondition4 = null;
		aCondition4 = new EToolTipCondition("statusOk", SYNCRONIZED);
		aCondition4.setToolTipOnEmptyValue("Record is in sync.");
		cols[0].addToolTipCondition(aCondition4);

		EToolTipCondition aCondition5 = null;
		aCondition5 = new EToolTipCondition("OtherDiff");
		aCondition5.setToolTipDefaultValue("Avalara and Eclipse data do not match.");
		cols[0].addToolTipCondition(aCondition5);

		// Popup actions for the selected rows. Each Ctrl accelerator fires the same command string
		// as its menu label, so actionPerformed matches it by label.
		syncAvaAction = new EMenuItem("Sync/Unsync with Avalara", KeyEvent.VK_R);
		syncAvaAction.addActionListener(this);
		syncAvaAction.setParentPane(this);
		syncAvaAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));

		updateCustomerAction = new EMenuItem("Update Customer Data from Avalara", KeyEvent.VK_U);
		updateCustomerAction.addActionListener(this);
		updateCustomerAction.setParentPane(this);
		updateCustomerAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));

		addCertificate = new EMenuItem("Add Certificate", KeyEvent.VK_T);
		addCertificate.addActionListener(this);
		addCertificate.setParentPane(this);
		addCertificate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));

		viewCertificate = new EMenuItem("View Certificates", KeyEvent.VK_F);
		viewCertificate.addActionListener(this);
		viewCertificate.setParentPane(this);
		viewCertificate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));

		linkCertificate = new EMenuItem("Link Certificates", KeyEvent.VK_L);
		linkCertificate.addActionListener(this);
		linkCertificate.setParentPane(this);
		linkCertificate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));

		// The single default view shows each Eclipse column next to its Avalara twin and leaves
		// out model columns 11, 12, 20 and 21: error message, company id, modified date and
		// created date.
		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[] { 0, 1, 22, 2, 13, 3, 14, 4, 15, 5, 16, 6, 17, 7, 19, 18, 8, 9,
				10, 23, 24 });

		viewManager = new DefaultViewManager(cols, views, this);
		// The first additional-data key registered later is "RecStat", which is the key
		// enableDisableMenuItems reads to pick menu states.
		table = new EclipseTable(viewManager, false, true);
		table.setToolTipEnabled(true);
		table.addTableInputChangeListener(this);
		table.addPopupItem(syncAvaAction, true, false);
		table.addPopupSeparator();
		table.addPopupItem(updateCustomerAction, true, false);
		table.addPopupItem(addCertificate, false, false);
		table.addPopupItem(viewCertificate, false, false);
		table.addPopupItem(linkCertificate, false, false);

		table.setHelpID("avaTable");
		table.getSelectionModel().addListSelectionListener(this);
		table.addTableSortChangeListener(this);

		// Default sort on the first column, applied again by searchEnded when the table has no
		// saved sort.
		sort = new TableSortDescriptor();
		sort.addColumn(0, 0);

		table.setSort(sort);

		// Placeholder sorter so that resetAll and clearFilters have an object to call before
		// filterTable installs a real one.
		sorter = new TableRowSorter<EclipseTableModel>();

		table.setData(new EDynArray(""));

		addIDOnlyComponent(table);
	}

	/**
	 * Tells the host frame to take its menus from getExternalMenus.
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Builds the menus on first request only, and returns the same array on every later call.
	 */
	public Component[] getExternalMenus() {
		if (menus == null)
			createMenus();
		return menus;
	}

	/**
	 * Wraps a single component in a panel with a titled border.
	 */
	private JPanel createTitledBox(String title, Component com1) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(com1, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * On open, search lengths are set first. Saved widget parameters then trigger an immediate
	 * update; without them the pane opens in synchronized mode. doGetData always runs last and may
	 * reload a saved phantom comparison.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		if (search_dialog != null) {
			search_dialog.setPreferedSearchLength(this, false);
		}
		if (avaSearch != null) {
			avaSearch.setPreferedSearchLength(this, false);
		}
		if (comparisonData != null) {
			comparisonData.setPreferedSearchLength(this, false);
		}

		if (param != null) {
			initParam();

			update();
		} else {
			syncRecordCheckBox.setSelected(true);
			reverseSync.setEnabled(false);
		}

		setTitle("Avalara Customer Queue");
		doGetData();
	}

	/**
	 * Dispatches every button, menu and popup command. Fixed command labels are tested first; the
	 * filter radio items are matched by source object because they carry no distinct command.
	 */
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();
		Component src = (Component) e.getSource();

		int x, y, width;

		// The popup position is the source's own position moved left by its parent's width. show
		// treats it as relative to the source button.
		width = src.getParent().getWidth();

		x = src.getX() - width;
		y = src.getY();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Update")) {
			update();
		} else if (cmd.equals("Sync/Unsync with Avalara")) {
			actionAvalaraCustomer();
		} else if (cmd.equals("Run as Phantom")) {
			runAsPhantom();
		} else if (cmd.equals("Schedule")) {
			schedule();
		} else if (cmd.equals("Delete Phantom Data")) {
			deletePhantomData();
		} else if (src.equals(filterStateStartsWith) || src.equals(filterStateContains) || src.equals(filterStateEquals)
				|| src.equals(filterCityStartsWith) || src.equals(filterCityContains) || src.equals(filterCityEquals)) {
			filterTable();
		} else if (cmd.equals("filterStateOptions")) {
			filterStateMenu.show(src, x, y);
		} else if (cmd.equals("filterCityOptions")) {
			filterCityMenu.show(src, x, y);
		} else if (cmd.equals("Clear Filters")) {
			clearFilters();
		} else if (cmd.equals("Update Customer Data from Avalara")) {
			updateAction = true;
			actionAvalaraCustomer();
			updateAction = false;
		} else if (cmd.equals("Add Certificate")) {
			// Only the first selected row is used. The exempt reasons and exposure zones are
			// loaded and cached before the wizard opens, and the queue is refreshed after the
			// modal wizard returns.
			int row = table.getSelectedRow();
			if (row >= 0) {
				String eclipseCustomerId = (String) table.getValueAt(row, ECLIPSE_CUSTOMER_ID_POS);
				boolean eclipseCustomerImgs = Tools.uniBoolean(table.getValueAtAbsolute(row, ECLIPSE_IMGS_POS));
				getAvalaraCertificateExemptReasons();
				getAvalaraExposureZones();
				EclipseWindowController.showDialog(this, new AvalaraCertificateWizard(eclipseCustomerId, exemptReasons,
						exposureZones, branch, eclipseCustomerImgs), true);
				update();
			}
		} else if (cmd.equals("View Certificates")) {
			int row = table.getSelectedRow();
			if (row >= 0) {
				String eclipseCustomerId = (String) table.getValueAt(row, ECLIPSE_CUSTOMER_ID_POS);
				// The modal dialog's return string decides whether to reload; only "UPDATE.DONE",
				// in any case, triggers update.
				String status = EclipseWindowController
						.showDialog(this, new CertificateRelationList(eclipseCustomerId, branch), true, true);
				if (status.equalsIgnoreCase("UPDATE.DONE")) {
					update();
				}
			}
		} else if (cmd.equals("Certificates by Orders")) {
			int row = table.getSelectedRow();
			if (row >= 0) {
				String eclipseCustomerId = (String) table.getValueAt(row, ECLIPSE_CUSTOMER_ID_POS);
				EclipseWindowController.showDialog(this, new CertificateOrdersLink(eclipseCustomerId, branch), true,
						true);
			}
		} else if (cmd.equals("Link Certificates")) {
			int row = table.getSelectedRow();
			if (row >= 0) {
				String eclipseCustomerId = (String) table.getValueAt(row, ECLIPSE_CUSTOMER_ID_POS);
				String status = EclipseWindowController.showDialog(this,
						new CertificateLinkCreate(eclipseCustomerId, branch), true, true);
				if (status.equalsIgnoreCase("UPDATE.DONE")) {
					update();
				}
			}
		} else if (cmd.equals("Synchronized Records")) {
			boolean syncflag = syncRecordCheckBox.isSelected();
			if (syncflag) {
				auto_delete.setMasked(true);
				branch_cash_account.setMasked(true);
				is_branch_entity.setMasked(true);
				no_order_entry.setMasked(true);
			} else {
				auto_delete.setMasked(false);
				branch_cash_account.setMasked(false);
				is_branch_entity.setMasked(false);
				no_order_entry.setMasked(false);
				no_order_entry.setValue(Tools.lower(Tools.raise(no_order_entry.getID())));
			}

			auto_delete.setEnabled((syncflag) ? false : true);
			branch_cash_account.setEnabled((syncflag) ? false : true);
			is_branch_entity.setEnabled((syncflag) ? false : true);
			no_order_entry.setEnabled((syncflag) ? false : true);

			auto_delete.setEditable((syncflag) ? false : true);
			branch_cash_account.setEditable((syncflag) ? false : true);
			is_branch_entity.setEditable((syncflag) ? false : true);
			no_order_entry.setEditable((syncflag) ? false : true);
			// Enabling reverseSync here and then calling reverseSyncCheck leaves it enabled only
			// when the box is unchecked; when checked, the item is disabled and cleared.
			reverseSync.setEnabled(true);

			reverseSyncCheck();
		}
	}

	/**
	 * Called once for each row a search returns. The row arrives as an EDynArray whose first field
	 * holds 25 values, and value 12 is the status code. The row is stored at index
	 * filteredDataCount in the temp arrays, colored, and the display refreshed when throttling
	 * allows.
	 */
	@Override
	public void itemFound(Object source, String id, String data) {

		EDynArray allData = new EDynArray(id);
		// --------------------------------------------------------
		// Set Columns Data
		// --------------------------------------------------------

		String errorMessage = allData.get(1, 12).toString();
		// The customer number is taken twice: as text for the avaRecs lookup and as an int for the
		// first table column.
		String customerNumber = allData.get(1, 1).toString();
		int customerNumberInt = allData.get(1, 1).toInt();

		// Any matching entry is deleted from avaRecs, so avaRecs holds only the Avalara records no
		// search has reported so far. buildFilterData sends this reduced list to the next search.
		FieldKey pos = avaRecs.find(customerNumber);

		if (pos != null) {
			avaRecs.delete(pos.am_pos);
		}

		String avaCustomerId = allData.get(1, 2).toString();
		String customerName = allData.get(1, 3).toString();
		String customerAddr1 = allData.get(1, 4).toString();
		String customerAddr2 = allData.get(1, 5).toString();
		String customerCity = allData.get(1, 6).toString();
		String customerState = allData.get(1, 7).toString();
		String customerZip = allData.get(1, 8).toString();
		String customerCountry = allData.get(1, 9).toString();
		String avaSyncDate = allData.get(1, 10).toString();
		String avaUpdDate = allData.get(1, 11).toString();
		String errorMsg = allData.get(1, 12).toString();
		String avaCompanyId = allData.get(1, 13).toString();
		String avaCusName = allData.get(1, 14).toString();
		String avaAddLn1 = allData.get(1, 15).toString();
		String avaAddLn2 = allData.get(1, 16).toString();
		String avaCity = allData.get(1, 17).toString();
		String avaState = allData.get(1, 18).toString();
		String avaCountry = allData.get(1, 19).toString();
		String avaZip = allData.get(1, 20).toString();
		String avaModDate = allData.get(1, 21).toString();
		String avaCreateDate = allData.get(1, 22).toString();
		String avaCustId = allData.get(1, 23).toString();
		String avaCertLink = allData.get(1, 24).toString();
		String imgFlag = allData.get(1, 25).toString();

		// Values 1 to 25 are copied to the same positions in the row, which line up with model
		// columns 0 to 24 defined in createTable.
		tempFilteredData.set(filteredDataCount, 1, customerNumberInt);
		tempFilteredData.set(filteredDataCount, 2, avaCustomerId);
		tempFilteredData.set(filteredDataCount, 3, customerName);
		tempFilteredData.set(filteredDataCount, 4, customerAddr1);
		tempFilteredData.set(filteredDataCount, 5, customerAddr2);
		tempFilteredData.set(filteredDataCount, 6, customerCity);
		tempFilteredData.set(filteredDataCount, 7, customerState);
		tempFilteredData.set(filteredDataCount, 8, customerZip);
		tempFilteredData.set(filteredDataCount, 9, customerCountry);
		tempFilteredData.set(filteredDataCount, 10, avaSyncDate);
		tempFilteredData.set(filteredDataCount, 11, avaUpdDate);
		tempFilteredData.set(filteredDataCount, 12, errorMsg);
		tempFilteredData.set(filteredDataCount, 13, avaCompanyId);
		tempFilteredData.set(filteredDataCount, 14, avaCusName);
		tempFilteredData.set(filteredDataCount, 15, avaAddLn1);
		tempFilteredData.set(filteredDataCount, 16, avaAddLn2);
		tempFilteredData.set(filteredDataCount, 17, avaCity);
		tempFilteredData.set(filteredDataCount, 18, avaState);
		tempFilteredData.set(filteredDataCount, 19, avaCountry);
		tempFilteredData.set(filteredDataCount, 20, avaZip);
		tempFilteredData.set(filteredDataCount, 21, avaModDate);
		tempFilteredData.set(filteredDataCount, 22, avaCreateDate);
		tempFilteredData.set(filteredDataCount, 23, avaCustId);
		tempFilteredData.set(filteredDataCount, 24, avaCertLink);
		tempFilteredData.set(filteredDataCount, 25, imgFlag);

		// The four additional-data arrays share the row index. Their order must match addlKeys:
		// RecStat gets the status, RecID gets value 3, Synchro gets the status again, and LinkCert
		// gets the certificate link flag.
		tempRecordStatusAddlData.set(filteredDataCount, errorMessage);
		tempRecordIdAddlData.set(filteredDataCount, allData.get(1, 3).toString());
		tempLyncAddlData.set(filteredDataCount, avaCertLink);

		// Status picks the row color: "1" and "4" are red-ish, "2" blue-ish, "3" orange-ish, "5"
		// gold and anything else, including blank, green. tempRowColors has one entry per row in
		// arrival order, which matches the row index.
		if (errorMessage.equals("1")) {
			tempRowColors.add(RECORD_ONLY_AT_AVALARA_COLOR);
			tempSyncOrdAddlData.set(filteredDataCount, errorMessage);
		} else if (errorMessage.equals("2")) {
			tempRowColors.add(NO_SYNC_RECORD_COLOR);
			tempSyncOrdAddlData.set(filteredDataCount, errorMessage);
		} else if (errorMessage.equals("3")) {
			tempRowColors.add(ERROR_IN_SYNC_COLOR);
			tempSyncOrdAddlData.set(filteredDataCount, errorMessage);
		} else if (errorMessage.equals("4")) {
			tempRowColors.add(RECORD_ONLY_AT_AVALARA_COLOR);
			tempSyncOrdAddlData.set(filteredDataCount, errorMessage);
		} else if (errorMessage.equals("5")) {
			tempRowColors.add(CANCELLED_DISCR_STATUS_COLOR);
			tempSyncOrdAddlData.set(filteredDataCount, errorMessage);
		} else {
			tempRowColors.add(OK_STATUS_COLOR);
			tempSyncOrdAddlData.set(filteredDataCount, errorMessage);
		}

		// Row indexes are 1-based; resetAll puts the counter back to 1.
		filteredDataCount++;

		// Throttles redraws: the first row after a reset always redraws, later rows only when 2000
		// ms have passed since the last one. Rows arriving at 0, 500 and 2100 ms redraw at the
		// first and third; searchEnded shows any row held back.
		if (lastUpdatedTime == 0 || (new Date().getTime() - lastUpdatedTime) >= 2000) {
			updateTable();
		}

	}

	/**
	 * Replaces the whole table with the buffered rows, extra data and colors. It does nothing
	 * while the buffer is empty, or while displayTable is false, and in that case it does not move
	 * the timestamp either.
	 */
	private void updateTable() {
		Object[] additionalData;

		if (tempFilteredData.length() > 0) {

			if (displayTable) {
				additionalData = new Object[] { tempRecordStatusAddlData, tempRecordIdAddlData, tempSyncOrdAddlData,
						tempLyncAddlData };

				table.setData(tempFilteredData, true, addlKeys, additionalData);
				table.setRowColors(tempRowColors);

				lastUpdatedTime = new Date().getTime();
			}
		}
	}

	/**
	 * Runs when a search finishes. Passes that are not meant to be shown return early without
	 * clearing the buffers. Otherwise it flushes the buffer, selects the first row, restores the
	 * saved or default sort, or posts a "No Customers found" message, and then resets all
	 * per-search state.
	 */
	public void searchEnded(Object source) {
		if (!displayTable) {
			return;
		}

		updateTable();

		if (table.getRowCount() > 0) {
			table.selectCellAt(0, 1);

			if (table.hasSavedSort()) {
				table.setSavedTableSort();
			} else {
				table.setSort(sort);
			}

			table.requestFocus();
		} else {
			Runnable r = new Runnable() {
				public void run() {
					EclipseOptionPane.showMessageDialog("No Customers Found", AvalaraCustomersQueue.this,
							"No Customers found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
				}
			};
			// The message dialog is posted to the application thread pool instead of being shown
			// inline.
			ApplicationThreadPool.submit(r);
		}
		resetAll();
	}

	/**
	 * Returns every per-search buffer, counter and flag to its starting state. avaRecs is emptied
	 * here, so any Avalara records still held are lost.
	 */
	private void resetAll() {
		tempRecordStatusAddlData.clearValue();
		tempRecordIdAddlData.clearValue();
		tempSyncOrdAddlData.clearValue();
		tempLyncAddlData.clearValue();
		tempFilteredData.clearValue();
		tempRowColors.clear();
		filteredDataCount = 1;
		lastUpdatedTime = 0;
		resetChangedFlags();
		avaRecs = new EDynArray();
		sorter.setSortKeys(null);
	}

	/**
	 * Clearing displayTable makes later itemFound and searchEnded calls buffer rows without
	 * displaying them.
	 */
	private void resetChangedFlags() {
		avaCompare = false;
		displayTable = false;
	}

	/**
	 * Fetches Avalara customers in pages of MAX_RECORDS. A first call asking for one record
	 * returns the total count; the pages are then fetched with growing skip values. For example, a
	 * total of 2500 gives 2500/1000 = 2 with remainder 500, so three calls at skip 0, 1000 and
	 * 2000.
	 */
	private void updateAvalaraInfo() {
		int skip = 0;
		int totalRecs = 0;
		avaRecs = new EDynArray();
		int firstCall = 1;
		totalRecs = getAvaRecords(totalRecs, skip, firstCall);
		avaRecs = new EDynArray();
		// The progress dialog is used only when the total exceeds one page; it is shown from a
		// worker so that the paging loop below is not blocked.
		boolean showProgress = totalRecs != 0 && totalRecs > MAX_RECORDS;

		if (showProgress) {
			progressDialog = new EclipseProgressDialog("Getting Avalara records...",
					"Avalara record.. 0 of " + totalRecs, totalRecs, false, false, false, false);
			new EclipseThreadWorker() {
				protected Void run() {
					progressDialog.showDialog(AvalaraCustomersQueue.this);
					return null;
				}
			}.runLaterWithoutUI();
		}

		if (totalRecs != 0) {
			int hits = totalRecs / MAX_RECORDS;
			int remider = totalRecs % MAX_RECORDS;

			if (remider != 0)
				hits++;

			for (int j = 0; j < hits; j++) {
				// The running total is replaced by the count the host returns on every page.
				totalRecs = getAvaRecords(totalRecs, skip, MAX_RECORDS);

				if (showProgress) {
					int realProgress = skip + MAX_RECORDS;
					progressDialog.setProgressMessage("Avalara record " + realProgress + " of " + totalRecs);
					progressDialog.setValue(realProgress);
				}
				skip = skip + MAX_RECORDS;
			}
		}

		if (showProgress) {
			try {
				setProgreessAndClose(totalRecs);
			} catch (NullPointerException e) {
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pauses half a second so the final message is visible, then sets the value and closes the
	 * dialog.
	 */
	private void setProgreessAndClose(int totalRecs) throws Exception {
		Thread.sleep(500);
		progressDialog.setProgressMessage("Avalara record " + totalRecs + " of " + totalRecs);
		progressDialog.setValue(100);
		progressDialog.closeDialog();
	}

	/**
	 * Calls AVA.GET.CUSTOMERS with the branch in argument 0, the current avaRecs in 2, the skip in
	 * 5 and the page size in 6. The total comes back in 3 and the records in 2. If the call
	 * throws, the caller's total is returned and avaRecs keeps its old value.
	 */
	private int getAvaRecords(int totalRecs, int skip, int maxRecs) {
		EclipseSubroutine sub = new EclipseSubroutine("AVA.GET.CUSTOMERS", 8);
		sub.setArg(0, branchField.getID());
		sub.setArg(2, avaRecs);
		sub.setArg(5, skip);
		sub.setArg(6, maxRecs);

		try {
			sub.call();
			totalRecs = Tools.uniInt(sub.getArg(3));
			avaRecs = new EDynArray(sub.getArg(2));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return totalRecs;
	}

	/**
	 * Runs the comparison in the background as a phantom report.
	 */
	private void getAvaRecordsTH() {
		runPhantom();
	}

	/**
	 * Parameters for the phantom comparison report: 1 city text, 2 state text, 3 branch ID, 4 sync
	 * flag, 6 reverse-sync flag, 7 selection criteria; field 5 is left unset.
	 */
	protected EDynArray getParameterList() {
		EDynArray parameters = new EDynArray();
		parameters.set(1, cityField.getDisplayString());
		parameters.set(2, stateField.getDisplayString());
		parameters.set(3, branchField.getID());
		parameters.set(4, syncRecordCheckBox.isSelected());
		parameters.set(6, reverseSync.isSelected());

		// The criteria are rebuilt only in unsynchronized mode; otherwise the string from the last
		// build is sent, which is empty until one has been made.
		if (!syncRecordCheckBox.isSelected()) {
			selectionCriteria = buildSelectionCriteria();
		}

		parameters.set(7, selectionCriteria);

		return parameters;
	}

	/**
	 * Opens the phantom scheduler as a modal dialog and keeps what it returns. runPhantom and
	 * runActionAsPhantom both read this value, and it stays "" if the user never schedules.
	 */
	private void schedule() {
		EDynArray data = new EDynArray();
		data.set(1, 1, "Avalara Customer Comparison");
		ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
		EclipseWindowController.showDialog(this, rps, true);
		scheduleOptions = rps.getReturnValue();
	}

	/**
	 * Starts the AVA.PH.CUS.COMPARE report with the current filters and any saved schedule.
	 */
	private void runPhantom() {
		String title = "Avalara Get Customers";
		EDynArray schedule = new EDynArray(scheduleOptions);

		ReportOptions rptOpts = new ReportOptions(this, title);
		rptOpts.setSchedule(schedule);

		PhantomExecute.startReport(this, 3, title, "AVA.PH.CUS.COMPARE", getParameterList(),
				rptOpts, null, null);
	}

	/**
	 * Full refresh. Needs a branch; asks for confirmation when reverse sync will overwrite data;
	 * offers to run as a phantom; then clears the table and buffers, pages in Avalara records, and
	 * runs two searches. The first runs with displayTable false; the second runs with avaCompare
	 * and displayTable true. buildFilterData reads both flags at the moment each search starts.
	 */
	private void update() {
		branch = branchField.getID();

		if (branch == null || branch.equals("")) {
			EclipseOptionPane.showErrorMessage("compErr", this, "Branch is not defined.");
			branchField.requestFocus();
			return;
		}

		if (!syncRecordCheckBox.isSelected() && reverseSync.isSelected()) {
			int response = EclipseOptionPane.showConfirmDialog("confirm", this,
					"Update ALL Customer Data from Avalara is selected, do you want to continue");
			if (response != EclipseOptionPane.OK_OPTION) {
				return;
			}
		}

		// The third argument, 1, makes "No" the default button, so pressing Enter cancels.
		String[] button_titles = { "Yes", "No", "Run as Phantom" };
		char[] mnemonics = { 'Y', 'N', 'P' };
		int ret = EclipseOptionPane.showOptionDialog("confirm_sequencial_run", this,
				"Running this process might take several minutes. You can continue or Run as Phantom. Continue?",
				getTitle(), EclipseOptionPane.QUESTION_MESSAGE, button_titles, mnemonics, 1);

		// 0 = Yes, 2 = Run as Phantom
		if (ret == 2) {
			runAsPhantom();
			return;
		} else if (ret != 0) {
			return;
		}

		// Table, buffers and header sort are cleared before any new data arrives.
		table.clearTable();
		resetAll();
		((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());

		updateAvalaraInfo();

		displayTable = false;

		search_dialog.startSearch("QUEUE.SELECT.AVA.CUST", buildFilterData(), "QUEUE.FILTER.AVA.CUST",
				buildFilterData(), "", "");
		avaCompare = true;
		displayTable = true;

		avaSearch.startSearch("QUEUE.SELECT.AVA.CUST", buildFilterData(), "QUEUE.FILTER.AVA.CUST", buildFilterData(),
				"", "");
		// Both flags are cleared once the second search has been started.
		resetChangedFlags();
	}

	/**
	 * Hands the comparison to a background phantom report and closes the window. It still requires
	 * a branch, like update.
	 */
	private void runAsPhantom() {
		String branch = branchField.getID();

		if (branch == null || branch.equals("")) {
			EclipseOptionPane.showErrorMessage("compErr", this, "Branch is not defined.");
			branchField.requestFocus();
			return;
		}
		table.clearTable();
		((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());
		getAvaRecordsTH();
		closeWindow();
	}

	/**
	 * Search filter record: field 1 has the branch ID in value 1 and the branch display in value
	 * 2; 2 city ID, 3 state ID, 4 sync flag, 7 avaRecs lowercased, 8 avaCompare, 9 reverse-sync
	 * flag, 10 selection criteria. Fields 5 and 6 are unset.
	 */
	protected EDynArray buildFilterData() {
		EDynArray retVal = new EDynArray();
		retVal.set(1, branchField.getID());
		retVal.set(1, 2, branchField.getDisplayString());
		retVal.set(2, cityField.getID());
		retVal.set(3, stateField.getID());
		retVal.set(4, syncRecordCheckBox.isSelected());
		retVal.set(7, Tools.lower(avaRecs));
		retVal.set(8, avaCompare);
		retVal.set(9, reverseSync.isSelected());

		String buildCriteria = buildSelectionCriteria();
		retVal.set(10, buildCriteria);

		return retVal;
	}

	/**
	 * Builds six separator-joined flags, each "1" or empty: auto delete, branch cash account,
	 * branch entity, then Always, When Credit Limit Exceeded, Regardless of the Credit Limit. For
	 * example, auto delete "Yes", the other two "No", and no-order-entry "Always,Regardless of the
	 * Credit Limit" give 1, "", "", 1, "", 1.
	 */
	protected String buildSelectionCriteria() {
		// Only the display text "Yes" produces "1"; "No" and blank both give an empty slot.
		String criteria = ((auto_delete.getDisplayString().equals("Yes")) ? 1 : "") + "" + '\u00fd'
				+ ((branch_cash_account.getDisplayString().equals("Yes")) ? 1 : "") + "" + '\u00fd'
				+ ((is_branch_entity.getDisplayString().equals("Yes")) ? 1 : "");

		alwaysFound = false;
		whenCreditLimitExceededFound = false;
		regardlessOfCreditLimitFound = false;

		String no_oe_types = no_order_entry.getID();
		// Commas become the EDynArray value separator, so each chosen type becomes its own value
		// in field 1.
		String oe_types_string = no_oe_types.replace(',', '\u00fd');
		EDynArray dispTypes = new EDynArray(oe_types_string);

		// Only the first three values are checked, after trimming. Unknown text is ignored, and a
		// repeated type just sets the same flag again.
		for (int i = 1; i <= 3; i++) {
			String element = dispTypes.get(1, i).toString().trim();
			switch (element) {
			case "Always":
				alwaysFound = true;
				break;
			case "When Credit Limit Exceeded":
				whenCreditLimitExceededFound = true;
				break;
			case "Regardless of the Credit Limit":
				regardlessOfCreditLimitFound = true;
				break;
			default:
				break;
			}
		}

		// The leading separator puts the three no-order-entry flags in slots 4 to 6, after the
		// three Yes/No flags; setSelectionCriteriaData reads them back from the same slots.
		StringBuilder no_oe_sel_data = new StringBuilder();
		no_oe_sel_data.append('\u00fd');
		no_oe_sel_data.append((alwaysFound) ? "1" : "");
		no_oe_sel_data.append('\u00fd').append((whenCreditLimitExceededFound) ? "1" : "");
		no_oe_sel_data.append('\u00fd').append((regardlessOfCreditLimitFound) ? "1" : "");

		String sel_data_string = no_oe_sel_data.toString();

		criteria = criteria + sel_data_string;

		return criteria;
	}

	/**
	 * Syncs, unsyncs or updates the selected customers. It checks the branch and the selection,
	 * confirms multi-row changes, blocks synchronized customers that still have linked
	 * certificates, and collects their IDs. More than 20 rows are offered to a phantom run;
	 * smaller sets go through the modal SyncDialog, followed by a refresh.
	 */
	public void actionAvalaraCustomer() {

		String br = branchField.getID();
		// customerIds is rebuilt on every call and then read by SyncDialog and
		// getCustomerParameterList.
		customerIds = new EDynArray();

		if (br == null || br.equals("")) {
			EclipseOptionPane.showErrorMessage("compErr", this, "Branch is not defined.");
			branchField.requestFocus();
			return;
		}

		int row = table.getSelectedRow();

		if (row < 0) {
			Runnable r = new Runnable() {
				public void run() {
					EclipseOptionPane.showErrorMessage("bad_selection4", AvalaraCustomersQueue.this,
							"Invalid Selection.");
				}
			};

			ApplicationThreadPool.submit(r);
			return;
		}

		int[] rows = table.getSelectedRows();
		int updRows = rows.length;

		if (updRows > 1) {

			// With several rows, the confirmation is shown in unsynchronized mode or when updating
			// from Avalara; a plain unsync of several synchronized rows is not asked about.
			if (!syncRecordCheckBox.isSelected() || updateAction) {
				int ans = EclipseOptionPane.showConfirmDialog("ava_conf_update", this, updRows
						+ " records will be synchronized between Avalara and Eclipse. " + "\nDo you want to continue?");
				if (ans != EclipseOptionPane.OK_OPTION) {
					return;
				}
			}
		}
		
		// In synchronized mode, any selected row whose LinkCert data is non-blank stops the whole
		// action before anything is sent.
		if (syncRecordCheckBox.isSelected()) {
			for (int x = 0; x < rows.length; x++) {
				String hasLinkedCert = table.getAdditionalData(LINKED_CERT, rows[x]).toString();
				if (!hasLinkedCert.trim().isBlank()) {
					EclipseOptionPane.showErrorMessage("erroExistingCert", this,
							"There are certificates linked to customer(s), they must be unliked/deleted first");
					return;
				}
			}
		}
		
		for (int i : rows) {
			customerIds.append(1, table.getValueAt(i, ECLIPSE_CUSTOMER_ID_POS));
		}

		// For example, 25 selected rows bring up the phantom prompt, and "No" leaves everything
		// unchanged; 5 rows go straight to the sync dialog.
		if (rows.length > 20) {
			String[] button_titles = { "Yes", "No" };
			char[] mnemonics = { 'Y', 'N' };
			int ret = EclipseOptionPane.showOptionDialog("confirm_phantom_run", this,
					"Running this process may take several minutes for " + rows.length
							+ " records." + "\nYou can choose to run it in the background as Phantom."
							+ "\nDo you want to continue? (The window will close)",
					getTitle(), EclipseOptionPane.QUESTION_MESSAGE, button_titles, mnemonics, 1);

			if (ret == 0) {
				actionOnCustomersAsPhantom();
			}
		} else {
			SyncDialog syncDialog = new SyncDialog();
			EclipseWindowController.showDialog(this, syncDialog, true);
			update();
		}
	}

	/**
	 * Starts the phantom and closes the queue window, as the prompt warned.
	 */
	private void actionOnCustomersAsPhantom() {
		runActionAsPhantom();
		closeWindow();
	}

	/**
	 * Starts the AVA.PH.UN.SYNC.MULTI report with the collected customer IDs and any saved
	 * schedule.
	 */
	private void runActionAsPhantom() {
		String title = "Avalara Update Customers";
		EDynArray schedule = new EDynArray(scheduleOptions);

		ReportOptions rptOpts = new ReportOptions(this, title);
		rptOpts.setSchedule(schedule);

		PhantomExecute.startReport(this, 3, title, "AVA.PH.UN.SYNC.MULTI",
				getCustomerParameterList(), rptOpts, null, null);
	}

	/**
	 * Report parameters: 1 customer IDs, 2 branch, 4 update flag; field 3 is unset. updateAction
	 * is cleared as soon as it has been copied.
	 */
	protected EDynArray getCustomerParameterList() {
		EDynArray parameters = new EDynArray();
		parameters.set(1, customerIds);
		// branch is the value stored by the last update or doGetData, not read from the field
		// again.
		parameters.set(2, branch);
		parameters.set(4, updateAction);
		updateAction = false;
		return parameters;
	}

	/**
	 * Modal progress pane that runs AVA.UN.SYNC.MULTI as soon as it opens and then closes itself.
	 * It reads customerIds, branch and updateAction from the enclosing queue.
	 */
	private class SyncDialog extends ContentPane {
		private MatchProgressBar progressBar;

		public SyncDialog() {
			super(AvalaraCustomersQueue.this.getTitle());
		}

		private EclipseSubroutine getSyncSubroutine() {
			return new EclipseSubroutine("AVA.UN.SYNC.MULTI", 5);
		}

		/**
		 * Sends the selected IDs, the branch and a progress ID built from account name and
		 * terminal ID, so the progress bar can follow the job. Argument 3 returns the errors.
		 * Whatever the outcome, the finally block stops the bar, closes the dialog and shows any
		 * errors.
		 */
		private void doProcessSync() {
			int message_type = 4;
			String error_message = "";
			String id = ClientResources.getAccountName() + "-" + ClientResources.getTerminalID();
			progressBar.setImportID(id);
			progressBar.start();
			EclipseSubroutine subr = getSyncSubroutine();

			try {
				subr.setArg(0, customerIds);
				subr.setArg(1, branch);
				subr.setArg(2, id);
				subr.setArg(4, updateAction);
				subr.call();
				error_message = subr.getArg(3);
				updateAction = false;
				EDynArray errorComments = new EDynArray(error_message);

				// The default message type is 4 and becomes 3 when the first field of the returned
				// error text is non-empty; the error dialog appears only for 3.
				if (!errorComments.toString(1).isEmpty()) {
					message_type = 3;
				}

			} catch (SessionException se) {
				LOGGER.error("Unable to call BANK.RECON.PROCESS on the host!", se);
				// Returning here still runs the finally block, which closes the dialog; no error
				// dialog appears because error_message is still empty.
				return;
			} finally {
				progressBar.terminate();
				closeWindow(false);

				if (!error_message.isEmpty() && message_type == 3) {
					String err = "One or more errors were encountered when processing the sync process. \n"
							+ error_message;
					EclipseOptionPane.showErrorMessage("bad_selection4", AvalaraCustomersQueue.this, err);
				}
			}
		}

		/**
		 * Only the progress bar is laid out; the temporary button just supplies a standard height
		 * for it.
		 */
		public void initContent() {
			EButton tempButton = new EButton("Test", "Test");
			this.progressBar = new MatchProgressBar(this);
			this.progressBar.setPreferredSize(
					new Dimension(400, tempButton.getPreferredSize().height));
			this.progressBar.setProgressBarSelectionText("Sending sync data to Avalara...");
			this.progressBar.setProgressBarRootText("Updating sync data with Avalara &1 of &2");
			setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(15, 5, 15, 5);
			gc.gridx = 0;
			gc.gridy = 0;
			gc.anchor = GridBagConstraints.LINE_START;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.weightx = 1.0D;
			add(this.progressBar, gc);
		}

		/**
		 * The sync starts as soon as the dialog opens.
		 */
		public void frameOpened(EclipseFrameEvent evt) {
			doProcessSync();
		}

		/**
		 * Stops the user from closing the dialog by hand; only the closeWindow call in
		 * doProcessSync closes it.
		 */
		public boolean windowCloseAllowed() {
			return false;
		}
	}

	/**
	 * Loads the last saved phantom comparison, if there is one. Its attribute count must be above
	 * zero; then it tells the user when it ran, restores its branch, filters, sync flag and
	 * criteria, and starts comparisonData with displayTable on so that its rows are shown.
	 * Whatever the result, it then sets reverseSync or the criteria fields to match the sync box.
	 */
	private void doGetData() {

		EDynArray phRec = getPhantomInfo(1);
		// Counts the attributes of the record; an empty record, as getPhantomInfo returns on
		// error, counts zero and skips the reload.
		int numAttr = Tools.dcount(phRec, '\u00fe');

		if (numAttr > 0) {
			String date = "Date ran: " + phRec.get(5).toString();
			String time = "Time: " + phRec.get(6).toString();
			String outMsg = "Last phantom comparison:\r\n" + date + "  " + time + "\r\nNumber of customers compared: "
					+ phRec.get(8).toString() + "\r\n";
			EclipseOptionPane.showMessageDialog("ava_confirm_ph", this, outMsg);
			branchField.setValue(phRec.get(1)); // BRN. CODE
			cityField.setValue(phRec.get(2).toString()); // FILTER BY CITY
			stateField.setValue(phRec.get(3).toString()); // FILTER BY STATE
			syncRecordCheckBox.setValue(phRec.get(4).toString()); // SYNC FLAG
			setSelectionCriteriaData(phRec.get(9));

			date_label.setText(date); // DATE RAN
			time_label.setText(time); // TIME
			avaRecs = new EDynArray();
			displayTable = true;
			// Stores the restored branch so that later sync and certificate actions use it.
			branch = branchField.getID();

			comparisonData.startSearch("QUEUE.SLCT.AVA.CUS.CMP", null, "AVA.GET.CUS.SAVED.DATA", null, "", "");
		}
		// After a reload, reverse sync is enabled in unsynchronized mode, and the criteria fields
		// are disabled in synchronized mode.
		if (!syncRecordCheckBox.isSelected()) {
			reverseSync.setEnabled(true);
		} else {
			auto_delete.setEnabled((syncRecordCheckBox.isSelected()) ? false : true);
			branch_cash_account.setEnabled((syncRecordCheckBox.isSelected()) ? false : true);
			is_branch_entity.setEnabled((syncRecordCheckBox.isSelected()) ? false : true);
			no_order_entry.setEnabled((syncRecordCheckBox.isSelected()) ? false : true);
		}
	}

	/**
	 * Inverse of buildSelectionCriteria. Slots 1 to 3 become "Yes" when they hold "1" and "No"
	 * otherwise; slots 4 to 6 that hold "1" add their no-order-entry type to the field.
	 */
	private void setSelectionCriteriaData(EDynArray phRec) {
		auto_delete.setValue(phRec.get(1, 1).toString().trim().equals("1") ? "Yes" : "No");
		branch_cash_account.setValue(phRec.get(1, 2).toString().trim().equals("1") ? "Yes" : "No");
		is_branch_entity.setValue(phRec.get(1, 3).toString().trim().equals("1") ? "Yes" : "No");

		EDynArray prev_sel = new EDynArray();
		Map<Integer, String> positionToStringMap = new HashMap<>();
		positionToStringMap.put(4, "Always");
		positionToStringMap.put(5, "When Credit Limit Exceeded");
		positionToStringMap.put(6, "Regardless of the Credit Limit");

		// For example, slots 4 to 6 of 1, "", 1 append "Always" and "Regardless of the Credit
		// Limit", in that order.
		for (int i = 4; i <= 6; i++) {
			if (phRec.get(1, i).toString().equals("1")) {
				String no_oe_value = positionToStringMap.get(i);
				if (no_oe_value != null) {
					prev_sel.append(no_oe_value);
				}
			}
		}

		no_order_entry.setValue(Tools.lower(prev_sel));
	}

	/**
	 * Calls AVA.GET.PHANTOM.CUS.DATA with the option in argument 1; doGetData passes 1 to read and
	 * deletePhantomData passes 2. A non-blank error in argument 2 is shown to the user and an
	 * empty record is returned; on success, argument 0 holds the record.
	 */
	private EDynArray getPhantomInfo(int opt) {
		EclipseSubroutine sub = new EclipseSubroutine("AVA.GET.PHANTOM.CUS.DATA", 3);
		EDynArray phInfo = new EDynArray();

		try {
			sub.setArg(1, opt);
			sub.call();

			String errMsg = sub.getArg(2);
			if (!errMsg.trim().isEmpty()) {
				EclipseOptionPane.showErrorMessage("phErr", this, errMsg);
			} else {
				phInfo = new EDynArray(sub.getArg(0));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return phInfo;
	}

	/**
	 * After confirmation, asks the host to delete the saved comparison. The screen is cleared and
	 * success reported only when the returned record has no attributes.
	 */
	private void deletePhantomData() {
		int ans = EclipseOptionPane.showConfirmDialog("ava_conf_del", this,
				"Are you sure that you want to delete Phamtom Data?");

		if (ans == EclipseOptionPane.OK_OPTION) {
			EDynArray phRec = getPhantomInfo(2);
			int numAttr = Tools.dcount(phRec, '\u00fe');

			if (numAttr == 0) {
				table.clearTable();
				date_label.setText("");
				time_label.setText("");
				resetAll();
				String outMsg = "Successfully deleted Phantom Data";
				EclipseOptionPane.showMessageDialog("ava_delete_ph", this, outMsg);
			}
		}
	}

	/**
	 * Filters the rows by state and city in the chosen match mode. The typed text is used as a
	 * regular expression. City patterns carry (?i), so they ignore case; state patterns are
	 * matched as typed. A new sorter is installed on every call.
	 */
	protected void filterTable() {
		String stateInputText = stateField.getDisplayString();
		String cityInputText = cityField.getDisplayString();

		RowFilter<EclipseTableModel, Object> stateFilter = null;
		RowFilter<EclipseTableModel, Object> cityFilter = null;
		List<RowFilter<EclipseTableModel, Object>> filters = new ArrayList<>();
		RowFilter<EclipseTableModel, Object> compoundRowFilter = null;

		model = (EclipseTableModel) table.getModel();
		sorter = new TableRowSorter<EclipseTableModel>(model);
		table.setRowSorter(sorter);

		if (!stateInputText.equals("")) {
			// For example, state "TX" gives "^TX" for starts-with, "TX" for contains and "^TX$"
			// for equals, each tested against model column STATE_COL.
			if (filterStateStartsWith.isSelected())
				stateFilter = RowFilter.<EclipseTableModel, Object>regexFilter("^" + stateInputText, STATE_COL);
			else if (filterStateContains.isSelected() && !stateInputText.equals(""))
				stateFilter = RowFilter.<EclipseTableModel, Object>regexFilter(stateInputText, STATE_COL);
			else if (filterStateEquals.isSelected())
				stateFilter = RowFilter.<EclipseTableModel, Object>regexFilter("^" + stateInputText + "$", STATE_COL);
		}
		if (!cityInputText.equals("")) {
			if (filterCityStartsWith.isSelected())
				cityFilter = RowFilter.<EclipseTableModel, Object>regexFilter("^(?i)" + cityInputText, CITY_COL);
			else if (filterCityContains.isSelected())
				cityFilter = RowFilter.<EclipseTableModel, Object>regexFilter("(?i)" + cityInputText, CITY_COL);
			else if (filterCityEquals.isSelected())
				cityFilter = RowFilter.<EclipseTableModel, Object>regexFilter("^(?i)" + cityInputText + "$", CITY_COL);
		}

		// Empty inputs add no filter; an AND of an empty list passes every row, so clearing both
		// inputs shows the whole table.
		if (stateFilter != null) {
			filters.add(stateFilter);
		}
		if (cityFilter != null) {
			filters.add(cityFilter);
		}
		if (filters != null) {
			compoundRowFilter = RowFilter.<EclipseTableModel, Object>andFilter(filters);
			sorter.setRowFilter(compoundRowFilter);
		}
	}

	/**
	 * Builds the three match-mode radio items (starts-with selected by default), their group and
	 * popup, and wires the button to open the popup under the given action command. The arguments
	 * passed in are replaced, not filled in, so callers must use the returned list.
	 */
	protected ArrayList<Object> createFilterMenus(ERadioButtonMenuItem startsRadioButton,
			ERadioButtonMenuItem containsRadioButton, ERadioButtonMenuItem equalsRadioButton, ButtonGroup buttonGroup,
			JPopupMenu popupMenu, EButton button, String actionCommand) {
		startsRadioButton = new ERadioButtonMenuItem("Starts With");
		containsRadioButton = new ERadioButtonMenuItem("Contains");
		equalsRadioButton = new ERadioButtonMenuItem("Equals");
		buttonGroup = new ButtonGroup();
		popupMenu = new JPopupMenu();

		startsRadioButton.setSelected(true);
		buttonGroup.add(startsRadioButton);
		buttonGroup.add(containsRadioButton);
		buttonGroup.add(equalsRadioButton);

		popupMenu.add(startsRadioButton);
		popupMenu.add(containsRadioButton);
		popupMenu.add(equalsRadioButton);

		button.addActionListener(this);
		button.setActionCommand(actionCommand);
		button.setPreferredSize(new Dimension(20, 20));

		ArrayList<Object> objects = new ArrayList<Object>();
		objects.add(startsRadioButton);
		objects.add(containsRadioButton);
		objects.add(equalsRadioButton);
		objects.add(buttonGroup);
		objects.add(popupMenu);
		objects.add(button);

		return objects;
	}

	/**
	 * Puts the input and its side button in one panel under a top-left label. The mnemonic moves
	 * focus to the first component.
	 */
	private JPanel createTitledBox(String title, Component com1, Component com2, char mnemonic) {
		JPanel panel = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setDisplayedMnemonic(mnemonic);
		label.setLabelFor(com1);
		LabelBorder lb = new LabelBorder(panel, label, LabelBorder.TOP_LEFT);
		panel.setBorder(lb);
		panel.add(com1, BorderLayout.CENTER);
		panel.add(com2, BorderLayout.EAST);
		return panel;
	}

	/**
	 * Updates the menu states whenever a row is selected. A change that leaves nothing selected
	 * keeps the previous states.
	 */
	public void valueChanged(ListSelectionEvent e) {
		int row = table.getSelectedRow();

		if (row >= 0) {
			enableDisableMenuItems(row);
		}
	}

	/**
	 * Sets each action from the row's status, link flag and Avalara ID. For example, a blank
	 * status with LinkCert "Yes" in synchronized mode enables add, link and view and leaves update
	 * disabled. In unsynchronized mode, a row with a non-blank Avalara ID cannot be synced.
	 */
	private void enableDisableMenuItems(int row) {
		String errorType = table.getAdditionalData(RECORD_STATUS, row).toString();
		String linkedCert = table.getAdditionalData(LINKED_CERT, row).toString();
		// Reads the display value of model column 22, the Avalara customer ID.
		String avalaraId = table.getDisplayValueAt(row, AVALARA_ID);

		// Everything is first switched off, and sync on, so that each rule below only needs to
		// enable.
		updateCustomerAction.setEnabled(false);
		addCertificate.setEnabled(false);
		addCertificateTopMenu.setEnabled(false);
		viewCertificate.setEnabled(false);
		viewCertificateTopMenu.setEnabled(false);
		linkCertificate.setEnabled(false);
		linkCertificateTopMenu.setEnabled(false);
		syncAvaAction.setEnabled(true);

		// If item selected in table has differences between eclipse and
		// avalara, Update from Avalara is enable
		if (!errorType.isBlank() && errorType.equalsIgnoreCase(ERROR_SYNC)) {
			updateCustomerAction.setEnabled(true);
		}
		// Is synchronized mode, and there are not differences between avalara
		// and eclipse, Add and link certificates options are enable
		if (syncRecordCheckBox.isSelected() && errorType.isBlank()) {
			addCertificate.setEnabled(true);
			linkCertificate.setEnabled(true);
			addCertificateTopMenu.setEnabled(true);
			linkCertificateTopMenu.setEnabled(true);
		}

		// If customer has linked certificates, enable view certificates option
		if (linkedCert.equalsIgnoreCase("Yes")) {
			viewCertificate.setEnabled(true);
			viewCertificateTopMenu.setEnabled(true);
		}

		if (!syncRecordCheckBox.isSelected() && !avalaraId.isBlank()) {
			syncAvaAction.setEnabled(false);
		}
	}

	/**
	 * Loads the exemption reasons once into a static cache shared by every queue instance. The
	 * value is stored only when the host returns no error, so a failed load is retried on the next
	 * call, and the method may return null.
	 */
	public static String getAvalaraCertificateExemptReasons() {
		if (exemptReasons == null) {
			EclipseSubroutine sub = new EclipseSubroutine("AVA.CERT.EXMPT.REASONS", 2);

			try {
				sub.call();

				String err = sub.getArg(1);

				if (err.isEmpty()) {
					exemptReasons = sub.getArg(0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return exemptReasons;
	}

	/**
	 * Same one-time static caching as the exemption reasons, for exposure zones.
	 */
	public static String getAvalaraExposureZones() {
		if (exposureZones == null) {
			EclipseSubroutine sub = new EclipseSubroutine("AVA.CERT.EXPOSURE.ZONES", 2);

			try {
				sub.call();

				String err = sub.getArg(1);

				if (err.isEmpty()) {
					exposureZones = sub.getArg(0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return exposureZones;
	}

	/**
	 * The pane is offered only when Avalara is enabled.
	 */
	public boolean shouldShowPane(ContentPane parent) {
		return Tools.isAvalaraEnabled();
	}

	/**
	 * Empties every filter input, resets both match modes to starts-with, removes the row filter,
	 * and runs filterTable so a fresh, unfiltered sorter is installed.
	 */
	private void clearFilters() {
		cityField.clearValue();
		stateField.clearValue();
		auto_delete.clearValue();
		branch_cash_account.clearValue();
		is_branch_entity.clearValue();
		no_order_entry.clearValue();
		filterCityGroup.clearSelection();
		filterCityStartsWith.setSelected(true);
		filterStateGroup.clearSelection();
		filterStateStartsWith.setSelected(true);
		sorter.setRowFilter(null);
		filterTable();
	}

	/**
	 * A header sort removes the row sorter, so any city or state filter stops applying until
	 * filterTable runs again.
	 */
	@Override
	public void tableSorted(TableSortChangeEvent evt) {
		table.setRowSorter(null);
	}

	// BEGIN: CLASS VARIABLE DECLARATION
	private boolean alwaysFound = false;
	/**
	 * Flags filled in by buildSelectionCriteria for the three no-order-entry types and read only
	 * inside that method.
	 */
	private boolean whenCreditLimitExceededFound = false;
	private boolean regardlessOfCreditLimitFound = false;

	protected EButton updateButton;
	protected EButton clearFilters;
	protected JPanel inputFieldPanel;

	/**
	 * Shared by every handler; it stays null until createTable runs inside initContent.
	 */
	protected EclipseTable table;
	protected DefaultViewManager viewManager;

	protected EMenu[] menus;

	private SearchItemDialog search_dialog;

	/**
	 * avaSearch runs the comparison pass of update, and comparisonData loads saved phantom
	 * results; both report to itemFound and searchEnded.
	 */
	private SearchItemDialog avaSearch;
	private SearchItemDialog comparisonData;

	private WidgetParameters param;

	private JLabel line_label;
	protected TableSortDescriptor sort;
	protected boolean isSummary = false;
	/**
	 * True only while an "Update Customer Data from Avalara" request is being prepared; sync and
	 * phantom paths clear it after reading it.
	 */
	protected boolean updateAction = false;
	/**
	 * Order must match the additionalData array built in updateTable, because keys and arrays are
	 * paired by position.
	 */
	private String[] addlKeys = { "RecStat", "RecID", "Synchro", "LinkCert" };
	/**
	 * Avalara records from updateAvalaraInfo. itemFound deletes the matched ones, and
	 * buildFilterData sends the rest to the host lowercased.
	 */
	protected EDynArray avaRecs = new EDynArray();
	private EclipseCheckBox syncRecordCheckBox;
	private EclipseProgressDialog progressDialog;
	/**
	 * Gates display: rows from a search are drawn and finalized only while this is true.
	 */
	private boolean displayTable = false;
	private String scheduleOptions = "";
	/**
	 * Sent as field 8 of the filter data; only the second search of update starts with it true.
	 */
	private boolean avaCompare = false;

	private ELabel date_label;
	private ELabel time_label;

	private ERadioButtonMenuItem filterCityStartsWith;
	private ERadioButtonMenuItem filterCityEquals;
	private ERadioButtonMenuItem filterCityContains;
	private ERadioButtonMenuItem filterStateStartsWith;
	private ERadioButtonMenuItem filterStateEquals;
	private ERadioButtonMenuItem filterStateContains;

	private ButtonGroup filterCityGroup;
	private ButtonGroup filterStateGroup;

	private JPopupMenu filterCityMenu;
	private JPopupMenu filterStateMenu;

	/**
	 * Replaced by filterTable on every filter, and cleared of sort keys by resetAll.
	 */
	private TableRowSorter<EclipseTableModel> sorter;
	private EclipseTableModel model;

	private static final ImageIcon SEARCH_ICON = ImageLoader.getImageIcon("search.png");
	/**
	 * Model column indexes of City and State in createTable, used by filterTable.
	 */
	private static final int CITY_COL = 5;
	private static final int STATE_COL = 6;

	// Menu Items
	private EMenuItem updateCustomerAction;
	/**
	 * Popup items and their top-menu twins, switched together by enableDisableMenuItems.
	 */
	private EMenuItem addCertificate;
	private EMenuItem addCertificateTopMenu;
	private EMenuItem viewCertificateTopMenu;
	private EMenuItem linkCertificate;
	private EMenuItem linkCertificateTopMenu;
	private EMenuItem syncAvaAction;
	private ECheckBoxMenuItem reverseSync;

	/**
	 * Status code that enables "Update Customer Data from Avalara" for a row.
	 */
	private static final String ERROR_SYNC = "3";
	protected static final String CLASS_NAME = AvalaraDifferencesQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	// CONSTANTS
	protected static final String RECORD_ID = "RecID";
	/**
	 * Additional-data keys matching addlKeys; tooltips use "Synchro", and menu rules use "RecStat"
	 * and "LinkCert".
	 */
	private static final String SYNCRONIZED = "Synchro";
	protected static final String RECORD_STATUS = "RecStat";
	protected static final String LINKED_CERT = "LinkCert";
	private static final Color NO_SYNC_RECORD_COLOR = new Color(215, 215, 255); // Blueish
	private static final Color ERROR_IN_SYNC_COLOR = new Color(255, 231, 215); // Orangish
	private static final Color OK_STATUS_COLOR = new Color(215, 255, 215); // Greenish
	private static final Color RECORD_ONLY_AT_AVALARA_COLOR = new Color(255, 215, 215); // Redish
	private static final Color CANCELLED_DISCR_STATUS_COLOR = new Color(252, 186, 3); // Goldish

	public static final int AVALARA_GLOBAL_ENABLE = 1;

	// TEMP DYN ARRAYS TO REFRESH DISPLAY AS THE TABLE IS BEING POPULATED

	private EDynArray tempRecordStatusAddlData = new EDynArray();
	/**
	 * Buffers for the current search, with rows at index filteredDataCount and their colors in the
	 * same order; resetAll empties them.
	 */
	private EDynArray tempRecordIdAddlData = new EDynArray();
	private EDynArray tempSyncOrdAddlData = new EDynArray();
	private EDynArray tempLyncAddlData = new EDynArray();
	private EDynArray tempFilteredData = new EDynArray();
	private ArrayList<Color> tempRowColors = new ArrayList<Color>();

	/**
	 * Time of the last table refresh in milliseconds; 0 means no refresh since the last reset.
	 */
	private long lastUpdatedTime = 0;
	/**
	 * Next 1-based row index in the temp buffers. It is static, so every instance of this class
	 * shares it.
	 */
	private static int filteredDataCount = 1;

	private int sec_level;
	/**
	 * Customer IDs gathered by actionAvalaraCustomer for SyncDialog or the phantom run.
	 */
	private EDynArray customerIds = new EDynArray();
	/**
	 * Static caches loaded on first use by the certificate helpers and never cleared.
	 */
	private static String exemptReasons = null;
	private static String exposureZones = null;
	/**
	 * Branch stored by update or doGetData; certificate dialogs and sync jobs use this value, not
	 * the live field.
	 */
	private String branch;
	private EMenuItem viewCertificate;

	private static final String CUSTOMER_ID = "Customer Id";
	private static final String CUS_AVALARA_CUSTOMER_ID = "Customer Avalara Id";
	private static final String CUSTOMER_NAME = "Customer Name";
	private static final String ADDRESS_LINE_1 = "Address Line 1";
	private static final String ADDRESS_LINE_2 = "Address Line 2";
	private static final String CITY = "City";
	private static final String ZIP = "Zip";
	private static final String STATE = "State";
	private static final String COUNTRY = "Country";
	private static final String LAST_SYNC_DATE = "Last Sync Date";
	private static final String LAST_SYNC_AVA_UPD = "Last Avalara Update Date";
	private static final String ERROR_MSG = "Error message";
	private static final String AVALARA_COMPANY_ID = "Avalara Company Id";
	private static final String AVALARA_CUSTOMER_NAME = "Avalara Customer Name";
	private static final String AVALARA_ADDRESS_LINE_1 = "Avalara Address Line 1";
	private static final String AVALARA_ADDRESS_LINE_2 = "Avalara Address Line 2";
	private static final String AVALARA_CITY = "Avalara City";
	private static final String AVALARA_STATE = "Avalara State";
	private static final String AVALARA_COUNTRY = "Avalara Country";
	private static final String AVALARA_ZIP = "Avalara Zip";
	private static final String AVALARA_MOD_DATE = "Avalara Modified Date";
	private static final String AVALARA_CREATE_DATE = "Avalara Created Date";
	private static final String AVALARA_CUSTOMER_ID = "Avalara Customer Id";
	private static final String AVALARA_LINKED_CERT = "Avalara Linked Certificate";
	private static final String IMG_DOCUMENTS = "Documents";

	/**
	 * Column positions used with the table accessors: 0 for the Eclipse customer ID, 24 for the
	 * document flag, 22 for the Avalara customer ID.
	 */
	private static final int ECLIPSE_CUSTOMER_ID_POS = 0;
	private static final int ECLIPSE_IMGS_POS = 24;
	private static final int AVALARA_ID = 22;
	/**
	 * Page size for updateAvalaraInfo; totals above it also bring up the progress dialog.
	 */
	private static final int MAX_RECORDS = 1000;

	/**
	 * Last criteria string built by getParameterList; it stays "" until unsynchronized mode first
	 * builds one.
	 */
	private String selectionCriteria = "";
}
