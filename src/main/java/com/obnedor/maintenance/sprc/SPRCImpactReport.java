/*
 * Builds a three-tab Swing selection screen that either runs a baseline GP% build or an impact
 * report through the SPRC.PHR.PROD.IMPACT phantom routine. On creation it reads the BUILD.RUN.INFO
 * record from SPRC.BASELINE into lastBaseOpts. That record holds a run count, an in-process flag
 * and the last build's option lists, and it picks the initial run option, seeds the screen
 * defaults and drives the already-running check. Screen values go out through getUserOptions and
 * getInExOpts into getParameterList and saved settings, and come back through
 * getUserScreenDefaults and setScreenValues, both sides using the same position constants. Change
 * events from the select-by, stock, consignment and run-option inputs re-derive dependent fields,
 * and runReportAllowed validates input, checks for a running build and sets the costOption that
 * getUserOptions stores.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/** <p/>SPA Impact Report Selection</p>
 */

public class SPRCImpactReport extends AbstractReportPane implements InputChangeListener, ActionListener
{

	private BranchInputField branch;
	private DateInput startDate;	        // start date field
	private DateInput endDate;	            // end date field
	/**
	 * Holds one of the five selCodes choices; its value decides which validation and file code
	 * variableField uses.
	 */
	private InputField selectBy;
	/**
	 * Multi-select field whose prompt, validation and file code are replaced by setVariableField
	 * whenever selectBy changes.
	 */
	private InputField variableField;
	private InputField status;
	private InputField sortBy;              // sort by option
	private InputField customerLevel;
	private InputField vendorConsign;       // Vendor consignment option
	private InputField vendorInput;
	private InputField custConsignInput;    // Customer consignment option
	private InputField vencustConsignInput; // Vendor-Customer consignment option
	private InputField consignVendorInput;  // Vendor Consignment identification
	private InputField consignCustInput;    // Customer Consignment identification
	private InputField kitInput;            // options for kit information
	private InputField selectBranch;        // pricing vs shipping branch selection
	private InputField reportOption;        // options for detail vs summary report
	private InputField stockOption;         // options for stock vs non-stock inclusion
	private InputField directOption;        // options for direct vs non direct inclusion
	private InputField creditOption;		// options for credit vs non credit inclusion
	private InputField workOrderOption;     // options for work order stock inclusion
	private InputField coreInput;

	/**
	 * Two buttons: BASELINE at component 0 and REPORT at component 1. inputValueChanged tells them
	 * apart by component index, and setBuildInfo forces BASELINE while a build runs.
	 */
	protected EclipseRadioButtonGroup runOptGrp;
	protected EclipseRadioButtonGroup manualOvrdGrp;//   - 10
	protected EclipseRadioButtonGroup stdMtxOvrdGrp;//   - 11
	protected EclipseRadioButtonGroup custOvrdGrp;  //   - 12
	protected EclipseRadioButtonGroup contOvrdGrp;  //   - 13

	private EclipseCheckBox pageOption;	        // options for page breaks in report

	/**
	 * Indexed in parallel with selCodes: the selCodes position returned by Tools.locate, minus
	 * one, gives the validation for variableField, so the two orders must stay aligned.
	 */
	private Validation[] validations;
	/**
	 * Uses positions from 1, in the same order as selCodes, and gives the multiple-input file code
	 * for each select-by choice; position 3 (Customer Size) is blank.
	 */
	private EDynArray fileCodes;
	private EDynArray selCodes;
	/**
	 * Contents of the BUILD.RUN.INFO record, replaced by getDateRecords and not null after it
	 * runs; its option lists at UOPTS and IN_EX are raised one level whenever they are read back.
	 */
	private EDynArray lastBaseOpts;

	/**
	 * Option lists chosen by getUserScreenDefaults and handed to setScreenValues; both are rebuilt
	 * on every call.
	 */
	private EDynArray screenDefaultUopts;
	private EDynArray screenDefaultIncItems;
	/**
	 * Snapshot of the screen taken when the user switches to the baseline option, so that
	 * switching back to the impact report restores what was entered; empty until that first
	 * switch.
	 */
	private EDynArray curUopts;
	private EDynArray curIncItems;

	/**
	 * Prompt shown beside variableField; setVariableField sets its text to the current select-by
	 * choice.
	 */
	private JLabel variableLabel;
	/**
	 * Status bar text that setBuildInfo sets to Updating... while a build or report is running.
	 */
	private JLabel updateLabel;

	/**
	 * Kept so runReportAllowed can bring the tab that holds a missing field to the front by its
	 * heading.
	 */
	private EclipseTabbedPane tabbedPane;


/**
 * Creates the report pane.
 */
public SPRCImpactReport()
{
	super("S");
}

/**
 * Build and organize the components for the GUI display
 */
protected void buildComponents()
{
	// create the input components
	createComponents();

	// build a tabbed pane interface
	tabbedPane = new EclipseTabbedPane();
	// The tab builders only lay out fields made by createComponents just above, so that call has
	// to come first.
	tabbedPane.addTab("General", buildGeneralTab());
	tabbedPane.addTab("Include/Exclude", buildIncludeExcludeTab());
	tabbedPane.addTab("Additional", buildAdditionalTab());
	tabbedPane.setRequestFocusEnabled(false);

	// The run-option buttons sit above the tabs so they stay visible on every tab.
	InputPanel p = new InputPanel();
	p.add(runOptGrp);
	p.add(tabbedPane);

	setLayout(new BorderLayout());
	add(p, BorderLayout.CENTER);
	add(createStatusBar(), BorderLayout.SOUTH);

	// These must be non-null before getUserScreenDefaults, which tests curUopts for emptiness;
	// starting empty makes the first load fall through to saved settings or the last build's
	// options.
	curUopts = new EDynArray();
	curIncItems = new EDynArray();

	getUserScreenDefaults(false);
}

/**
 * checks for an already running build on opening when a build is flagged as in process
 */
@Override
public void reportFrameOpened(EclipseFrameEvent ev)
{
	// Position 2 is the IN_PROC flag. checkBuild gets false because the record was just read in
	// createComponents, so it need not be reread or reloaded into the screen.
	if (lastBaseOpts.toBoolean(2))
	{
		checkBuild(false);
	}
}

/**
 * Make the components for the additional tab
 */
private Component buildAdditionalTab()
{
	// The vendor and core status fields go in a nested panel placed above the four override
	// groups.
	InputPanel top = new InputPanel();
	top.add("Strategic Pricing Vendor", vendorInput);
	top.add("Product Core Status", coreInput);

	InputPanel p = new InputPanel();
	p.add(top);
	p.add(manualOvrdGrp);
	p.add(stdMtxOvrdGrp);
	p.add(custOvrdGrp);
	p.add(contOvrdGrp);

	return p;
}

/**
 * responds to the options selected on special menu and toolbar items
 *
 * @param event ActonEvent
 */
public void actionPerformed(ActionEvent event)
{
	// Compared with the same text the menu item is created with in addAdditionalFileMenuItems;
	// other commands do nothing.
	if (event.getActionCommand().equals("Save Settings"))
	{
		setUserScreenDefaults();
	}
}

/**
 * Make the components for the main tab
 */
private Component buildGeneralTab()
{
	JPanel gridpanel = new JPanel(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();

	InputPanel tab = new InputPanel();
	// add branch, start date, and end date fields
	tab.add("Branch/Territory/All", branch);

	// One constraints object serves both grid rows. Labels get zero weight and each date gets .5,
	// so extra width is split evenly between the two date fields.
	c.insets = new Insets(0, 0, 2, 5);
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridx = 0;
	c.gridy = 0;

	c.gridwidth = 1;
	c.weightx = 0.;
	gridpanel.add(new JLabel("Start"), c);
	c.weightx = .5;
	c.gridx++;
	gridpanel.add(startDate, c);
	c.weightx = 0.;
	c.gridx++;
	gridpanel.add(new JLabel("End"), c);
	c.weightx = .5;
	c.gridx++;
	gridpanel.add(endDate, c);

	tab.add("Dates", gridpanel);
	tab.addSeparator();

	// add all the basic report options
	tab.add("Select By", selectBy);
	// The label starts blank and setVariableField renames it to the current select-by choice.
	tab.add(variableLabel, variableField);

	tab.addSeparator();

	// The second grid row puts the sort field and the page-break box side by side, reusing c with
	// gridx reset to 0.
	gridpanel = new JPanel(new GridBagLayout());
	c.gridx = 0;
	c.weightx = .1;
	gridpanel.add(sortBy, c);
	c.gridx++;
	gridpanel.add(pageOption, c);
	tab.add("Sort By", gridpanel);

	c.gridx = 0;
	tab.add("Status", status);
	tab.add("Select Branch", selectBranch);
	tab.add("Customer Level", customerLevel);
	tab.add("Detail/Summary", reportOption);
	tab.add("Show Kits as Components", kitInput);

	JPanel p = new JPanel(new BorderLayout());
	p.add(tab, BorderLayout.NORTH);

	return p;
}

/**
 * Adds a Save Settings option
 * @return the save settings menu item
 */
protected EMenuItem[] addAdditionalFileMenuItems()
{
	// Single extra File menu entry; Ctrl+T triggers it and this pane's actionPerformed handles it.
	EMenuItem item[] = new EMenuItem[1];
	item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
	item[0].addActionListener(this);
	item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK, false));
	item[0].setParentPane(this);
	return (item);
}

/**
 * make components for the include/exclude tab
 */
private Component buildIncludeExcludeTab()
{
	// The two consignment ID fields come after the three consign choices that unlock them in
	// setVendorCustomerInputFields.
	InputPanel tab = new InputPanel();

	tab.add("Stock/Non-Stock", stockOption);
	tab.add("Directs", directOption);
	tab.add("Credits", creditOption);
	tab.add("Work Order Material Detail", workOrderOption);
	tab.add("Vendor Consign", vendorConsign);
	tab.add("Customer Consign", custConsignInput);
	tab.add("Vendor-Customer Consign", vencustConsignInput);
	tab.add("Consignment Vendor", consignVendorInput);
	tab.add("Consignment Customer", consignCustInput);

	JPanel p = new JPanel(new BorderLayout());
	p.add(tab, BorderLayout.NORTH);

	return p;
}

/**
 * creates the components for the screen
 */
protected void createComponents()
{
	// Must run before the run-option setup below, which reads lastBaseOpts.
	getDateRecords();                   //get date which last build was run

	String[] runOpts = {BASELINE, REPORT};
	// Index into runOpts: 1 selects REPORT and 0 selects BASELINE.
	int initRunOpt = 1;
	// An empty UOPTS attribute, which includes a record that was not found, means no build has
	// stored options.
	if (lastBaseOpts.get(UOPTS).equals(""))
	{
		initRunOpt = 0;   //defaults to the baseline build when no build options are stored
	}

	// Listeners go on each button rather than on the group, so inputValueChanged can compare the
	// event source with component 0 or component 1.
	runOptGrp = new EclipseRadioButtonGroup(
		"RunOpt", runOpts, 1, 2, initRunOpt, "Run Option", this);
	((EclipseRadioButton) runOptGrp.getComponent(0)).addInputChangeListener(this);
	((EclipseRadioButton) runOptGrp.getComponent(1)).addInputChangeListener(this);

	branch = new BranchInputField("BranchInput", 10, 1, false, false);
	branch.setAsInitialIDField(true);
	addRequiredField(branch, "Please enter a Branch.");

	startDate = new DateInput("StartDate", true);
	addRequiredField(startDate, "Please enter a Start Date.");
	endDate = new DateInput("EndDate", true);
	addRequiredField(endDate, "Please enter an End Date.");
	endDate.setPreferredWidth(10);
	startDate.setPreferredWidth(10);
	new StartEndDateVerifier(startDate, endDate, this);

	selCodes = new EDynArray("Price Line,Sell Group,Customer Size,Customer Category,Sales Source");
	selCodes.change(',', '\u00fd');
	selectBy = new InputField("SelectBy", new DataValidation(selCodes), 20, true);
	selectBy.addInputChangeListener(this);

	// Entries 0 to 4 line up with the five selCodes choices; for example Customer Size is position
	// 3 in selCodes and uses validations[2].
	validations = new Validation[6];
	validations[0] = new Validation("PRICE.LINE", "MCU");
	validations[1] = new Validation("PRICE-GRP,1", "");
	validations[2] = new DataValidation(",VERY TINY,TINY,SMALL,MEDIUM,LARGE,HUGE");
	validations[3] = new ControlValidation("SPRC.CUST.CATEGORY");
	validations[4] = new ControlValidation("GL.SALES.TYPE", 2, 1, 0, 0);

	// Filled from position 1 so that fileCodes.toString(n) matches the position Tools.locate
	// returns for selCodes.
	fileCodes = new EDynArray();
	fileCodes.set(1, "PLINES");
	fileCodes.set(2, "PRICE-GRP");
	fileCodes.set(3, "");
	fileCodes.set(4, "CUSTOMER");
	fileCodes.set(5, "GL.SALES.TYPE");

	variableLabel = new JLabel("");
	// Starts with the Price Line validation, matching the first selCodes choice, until
	// setVariableField replaces it.
	variableField = new InputField("variableField", validations[0], 30,
		true, "Multiple Select By", "");
	variableField.addInputChangeListener(this);

	// Choices are the control-record statuses plus the ALL entry that getProductStatus appends.
	status = new InputField("status", new DataValidation(getProductStatus()), 30, false,
		"Product Status Selection", "STATUS SELECTION");
	status.addInputChangeListener(this);

	// Entries are values of attribute 1, and the same list serves as both the IDs and the display
	// text.
	EDynArray sortList = new EDynArray();
	sortList.set(1, 1, "Branch");
	sortList.set(1, 2, "Vendor");
	sortList.set(1, 3, "Sell Group");
	sortList.set(1, 4, "Customer Size");
	sortList.set(1, 5, "Customer Category");
	sortList.set(1, 6, "Price Line");

	Validation sortVal = new DataValidation(sortList, sortList);
	sortBy = new InputField("SortBy", sortVal, 20, true);
	sortBy.addInputChangeListener(this);

	EDynArray branchOpts = new EDynArray();
	branchOpts.set(1, 1, "Pricing");
	branchOpts.set(1, 2, "Shipping");
	selectBranch = new InputField("selBranch", new DataValidation(branchOpts), 8, false);

	EDynArray custOpts = new EDynArray();
	custOpts.set(1, 1, "Bill-To");
	custOpts.set(1, 2, "Ship-To");
	customerLevel = new InputField("custLvl", new DataValidation(custOpts), 10, false);
	customerLevel.addInputChangeListener(this);

	EDynArray reportOpts = new EDynArray();
	reportOpts.set(1, 1, "Detail");
	reportOpts.set(1, 2, "Summary");
	reportOption = new InputField("RepOptions", new DataValidation(reportOpts), 7, true);

	EDynArray ynoList = new EDynArray();
	ynoList.set(1, 1, "Yes");
	ynoList.set(1, 2, "No");
	ynoList.set(1, 3, "Only");
	// The Yes/No/Only list serves as both IDs and display text.
	kitInput = new InputField("ShowKits", new DataValidation(ynoList, ynoList), 10, false);

	// make the page break checkbox
	pageOption = new EclipseCheckBox("PgBrk", "Page Break");

	// make the include/exclude option fields
	stockOption = new InputField("stockOption", new DataValidation(",Include,Exclude"), 7, false);
	// Stock changes call setDirectInputFields, which can force and lock the Directs field.
	stockOption.addInputChangeListener(this);

	// Directs, Credits and Work Orders offer an Only choice that Stock does not.
	directOption = new InputField("DirectOption", new DataValidation(",Include,Exclude,Only"), 7, false);
	creditOption = new InputField("CreditOption", new DataValidation(",Include,Exclude,Only"), 7, false);
	workOrderOption = new InputField("WorkOrders", new DataValidation(",Include,Exclude,Only"), 7, false);

	// The short IDs Include, Exclude and One are what the code tests; setVendorCustomerInputFields
	// looks for an ID starting with O.
	EDynArray IDList = new EDynArray();
	IDList.set(1, 1, "Include");
	IDList.set(1, 2, "Exclude");
	IDList.set(1, 3, "One");

	// displayList is reused for all three consign fields and rewritten before each of the next two
	// is built.
	EDynArray displayList = new EDynArray();
	displayList.set(1, 1, "Include - All Vendor Consignments");
	displayList.set(1, 2, "Exclude - All Vendor Consignments");
	displayList.set(1, 3, "One     - Specify Vendor for Consignments");

	// Each of the three consign fields calls setVendorCustomerInputFields when it changes.
	vendorConsign = new InputField("VendorConsign", new DataValidation(IDList, displayList), 7, true);
	vendorConsign.addInputChangeListener(this);

	displayList.set(1, 1, "Include - All Customer Consignments");
	displayList.set(1, 2, "Exclude - All Customer Consignments");
	displayList.set(1, 3, "One     - Specify Customer for Consignments");

	custConsignInput = new InputField("CustConsign", new DataValidation(IDList, displayList), 7, true);
	custConsignInput.addInputChangeListener(this);

	displayList.set(1, 1, "Include - All Vendor-Cust Consignments");
	displayList.set(1, 2, "Exclude - All Vendor-Cust Consignments");
	displayList.set(1, 3, "One     - Specify Vendor and Customer for Consignments");

	vencustConsignInput = new InputField("VenCustConsign", new DataValidation(IDList, displayList), 7, true);
	vencustConsignInput.addInputChangeListener(this);

	// The vendor and customer ID fields start locked and may be empty;
	// setVendorCustomerInputFields unlocks them when a One choice is made.
	consignVendorInput = new InputField("ConsignVendor", new Validation("S:VERF.VEN.ID", ""), -1, false);
	consignVendorInput.setEditable(false);
	consignVendorInput.setNullsAllowed(true);

	consignCustInput = new InputField("ConsignCust", new Validation("S:VERF.CUS.ID", ""), -1, false);
	consignCustInput.setEditable(false);
	consignCustInput.setNullsAllowed(true);

	vendorInput = new InputField("SPRC_VENDOR", new VendorValidation(),
		30, true, "Multiple Vendors", "VENDOR");
	vendorInput.addInputChangeListener(this);

	coreInput = new InputField("CORE_STATUS", new DataValidation(",CORE A,CORE B,NON CORE C,NON CORE D"),
		30, true, "Multiple Core Statuses", "");

	String[] inEx = {"Include", "Exclude"};
	// Each override group starts on button 0 (Include); the eight mnemonics across the four groups
	// are all different.
	manualOvrdGrp = new EclipseRadioButtonGroup("ManOvrd", inEx, 1, 2, 0,
		"Manual Override", this);
	((EclipseRadioButton) manualOvrdGrp.getComponent(0)).setMnemonic('I');
	((EclipseRadioButton) manualOvrdGrp.getComponent(1)).setMnemonic('E');

	stdMtxOvrdGrp = new EclipseRadioButtonGroup("CstOvrd", inEx, 1, 2, 0,
		"Standard Matrix Pricing", this);

	((EclipseRadioButton) stdMtxOvrdGrp.getComponent(0)).setMnemonic('n');
	((EclipseRadioButton) stdMtxOvrdGrp.getComponent(1)).setMnemonic('x');

	custOvrdGrp = new EclipseRadioButtonGroup("CustOvrd", inEx, 1, 2, 0,
		"Customer Specific Pricing", this);

	((EclipseRadioButton) custOvrdGrp.getComponent(0)).setMnemonic('c');
	((EclipseRadioButton) custOvrdGrp.getComponent(1)).setMnemonic('l');

	contOvrdGrp = new EclipseRadioButtonGroup("ContOvrd", inEx, 1, 2, 0,
		"Contract Specific Pricing", this);
	((EclipseRadioButton) contOvrdGrp.getComponent(0)).setMnemonic('u');
	((EclipseRadioButton) contOvrdGrp.getComponent(1)).setMnemonic('d');

	// Every input built above is passed to addViewOnlyComponent, including the run-option group
	// and both consignment ID fields; a new field needs the same call to be handled like the rest.
	addViewOnlyComponent(runOptGrp);
	addViewOnlyComponent(branch);
	addViewOnlyComponent(startDate);
	addViewOnlyComponent(endDate);
	addViewOnlyComponent(selectBy);
	addViewOnlyComponent(variableField);
	addViewOnlyComponent(sortBy);
	addViewOnlyComponent(pageOption);
	addViewOnlyComponent(status);
	addViewOnlyComponent(selectBranch);
	addViewOnlyComponent(customerLevel);
	addViewOnlyComponent(reportOption);
	addViewOnlyComponent(kitInput);
	addViewOnlyComponent(stockOption);
	addViewOnlyComponent(directOption);
	addViewOnlyComponent(creditOption);
	addViewOnlyComponent(workOrderOption);
	addViewOnlyComponent(vendorConsign);
	addViewOnlyComponent(custConsignInput);
	addViewOnlyComponent(vencustConsignInput);
	addViewOnlyComponent(consignVendorInput);
	addViewOnlyComponent(consignCustInput);
	addViewOnlyComponent(vendorInput);
	addViewOnlyComponent(coreInput);
	addViewOnlyComponent(manualOvrdGrp);
	addViewOnlyComponent(stdMtxOvrdGrp);
	addViewOnlyComponent(custOvrdGrp);
	addViewOnlyComponent(contOvrdGrp);
}

/**
 * Method responds to valueChanged events in input fields
 *
 * @param e the event itself
 */
public void inputValueChanged(InputChangeEvent e)
{
	// Only one branch runs per event; the run-option buttons are matched as separate components
	// because a listener was added to each one.
	String newID = e.getNewID();

	if (e.getSource().equals(selectBy))   //button combo box
	{
		setVariableField(newID);
	}
	else if (e.getSource().equals(vendorConsign))
	{
		// All three consign choices share one handler because the vendor and customer ID fields
		// each depend on two of them.
		setVendorCustomerInputFields();
	}
	else if (e.getSource().equals(vencustConsignInput))
	{
		setVendorCustomerInputFields();
	}
	else if (e.getSource().equals(custConsignInput))
	{
		setVendorCustomerInputFields();
	}
	else if (e.getSource().equals(stockOption))
	{
		setDirectInputFields();
	}
	else if (e.getSource().equals(runOptGrp.getComponent(0)))  //build baseline option
	{
		// The screen is copied before getUserScreenDefaults(true) overwrites every field with the
		// last build's options, so switching back can restore it.
		curUopts = new EDynArray(getUserOptions());
		curIncItems = new EDynArray(getInExOpts());
		getUserScreenDefaults(true);
	}
	else if (e.getSource().equals(runOptGrp.getComponent(1)))  //impact report option
	{
		// curUopts is non-empty only after an earlier switch to the baseline option; then that
		// copy is restored, otherwise saved settings or the last build's options load.
		getUserScreenDefaults(false);
	}
}

/**
 * Depending on what the user selects and how they select it changes the variable InputFields Prompt.  Also changes the help ID.
 */
private void setVariableField(String ID)
{
	//sets up for the subroutines multiple files
	variableField.setValue("", "");
	variableLabel.setText(ID);
	variableField.setMultipleDialogTitle(ID);
	variableField.setHelpID("Var" + ID);
	// Tools.locate returns a position from 1, or 0 when not found. Example: Customer Size gives 3,
	// so validations[2] and fileCodes position 3 apply. For an empty or unknown ID the label and
	// help ID still change but the previous validation stays.
	int valiPos = Tools.locate(ID, selCodes, 1, 0);
	if (valiPos > 0)
	{
		variableField.setValidation(validations[valiPos - 1]);
		variableField.setMultipleInputFileCode(fileCodes.toString(valiPos));
	}
}

/**
 * Depending on the stock order selected enables the direct input field accordingly.
 */
private void setDirectInputFields()
{
	// A stock ID starting with E, as Exclude does, forces Directs to Exclude, shows N/A and locks
	// the field.
	if (stockOption.getID().startsWith("E"))
	{
		directOption.setEnabled(false);                                       //shuts off options when Exclude Stock type
		directOption.setValue("Exclude");
		directOption.setDisplayString("N/A");
	}
	else
	{
		// The field is unlocked only when the screen is editable, so it stays locked while a build
		// runs.
		if (!isViewOnly())
		{
			directOption.setEnabled(true);
		}
		// N/A means the value was forced by an earlier Exclude; a value the user chose is left as
		// it is.
		if (directOption.getDisplayString().equalsIgnoreCase("N/A"))
		{
			directOption.setValue("Include");                                    //defaults to include otherwise
		}
	}
}

/**
 * Depending on the Consignment options enables the vendor and customer inputs accordingly.
 */
private void setVendorCustomerInputFields()
{
	/*If vendor consignment or vendor-customer consignment is "One" then the vendor is allowed*/
	if (!vendorConsign.getID().startsWith("O") && !vencustConsignInput.getID().startsWith("O"))
	{
		// Neither vendor-related choice is One, so the ID is blanked, shown as N/A and locked, and
		// vendorAllowed false stops runReportAllowed from requiring it.
		consignVendorInput.setValue("", "N/A");
		consignVendorInput.setEditable(false);
		vendorAllowed = false;
	}
	else if (!vendorAllowed)
	{
		// Reached only on the change from not allowed to allowed, so later events keep an ID
		// already entered; only the N/A placeholder is cleared.
		if (consignVendorInput.getDisplayString().equalsIgnoreCase("N/A"))
		{
			consignVendorInput.setValue("");
		}

		if (!isViewOnly())
		{
			consignVendorInput.setEditable(true);
		}

		// Records that the vendor ID is now required until neither choice is One.
		vendorAllowed = true;
	}

	//if custconsignInput is "One" or vencustConsignInput is "One" then is true (consignCustInput is true)
	if (!custConsignInput.getID().startsWith("O") && !vencustConsignInput.getID().startsWith("O"))
	{
		// Same rule for the customer ID, driven by the customer and vendor-customer consign
		// choices.
		consignCustInput.setValue("", "N/A");
		consignCustInput.setEditable(false);
		customerAllowed = false;
	}
	else if (!customerAllowed)
	{
		if (consignCustInput.getDisplayString().equalsIgnoreCase("N/A"))
		{
			consignCustInput.setValue("");
		}

		if (!isViewOnly())
		{
			consignCustInput.setEditable(true);
		}

		customerAllowed = true;
	}
}

/**
 * Get the product statuses
 */
public EDynArray getProductStatus()
{
	EDynArray productStat;
	// A missing PROD.STATUS control record yields an empty list, so the result still holds at
	// least ALL.
	productStat = Tools.readControlRecord("PROD.STATUS");
	if (productStat == null)
	{
		productStat = new EDynArray("");
	}
	// ALL is appended as the last value of attribute 1.
	productStat.append(1, "ALL");
	return (productStat);
}

/**
 * gets the product status codes
 */
public String getStatCodes(EDynArray prodStat)
{
	String result = "";
	EDynArray allStat = getProductStatus();
	// Positions are looked up in allStat after this removal, so the returned codes are positions
	// in the edited list.
	allStat.remove(1, 10);
	// When the selection is exactly ALL, every status in allStat is converted.
	if (prodStat.toString().equals("ALL"))
	{
		prodStat = allStat;
	}
	int count = Tools.dcount(prodStat, '\u00fd');
	for (int i = 1; i <= count; i++)
	{
		int loc = Tools.locate(prodStat.get(1, i), allStat, 1, 0);
		if (loc > 0)
		{
			result += Integer.toString(loc) + "\u00fc";
		}
	}
	// With no match a lone separator is added, so removing the last character returns an empty
	// string instead of failing.
	if (result.equals(""))
	{
		result += "\u00fc";
	}
	return (result.substring(0, result.length() - 1));
}


/**
 * Compiles user input and defaults into parameter list to allow report to be created
 */
protected EDynArray getParameterList()
{
	// Three attributes: user options, include/exclude options and the base class's selection
	// criteria, each passed through lower so a whole list fits within one attribute of params.
	EDynArray gParams = new EDynArray(getUserOptions().lower(1));
	EDynArray addlParams = new EDynArray();
	addlParams.set(1, Tools.lower(getSelectionCriteria()));
	EDynArray params = new EDynArray();
	params.set(1, gParams);
	params.set(2, getInExOpts().lower(1));
	params.set(3, addlParams);

	return (params);
}

/**
 * Compile the include/exclude options for the build into one list.
 * @return the itemized list
 */
private EDynArray getInExOpts()
{
	// Positions 1 to 9 follow STK_OPT to WRK_ORD; IN_EX + 6 to IN_EX + 9 work out to 10 to 13
	// (IN_EX is 4), matching MAN_OVD to CON_SFC, which setScreenValues reads back.
	EDynArray inExParams = new EDynArray();
	// Stock is stored by its display text while the other fields store IDs.
	inExParams.set(1, stockOption.getDisplayString());
	inExParams.set(2, creditOption.getID());
	inExParams.set(3, directOption.getID());
	inExParams.set(4, vendorConsign.getID());
	inExParams.set(5, custConsignInput.getID());
	inExParams.set(6, vencustConsignInput.getID());
	inExParams.set(7, consignVendorInput.getID());
	inExParams.set(8, consignCustInput.getID());
	inExParams.set(9, workOrderOption.getID());
	inExParams.set(IN_EX + 6, manualOvrdGrp.getValue());
	inExParams.set(IN_EX + 7, stdMtxOvrdGrp.getValue());
	inExParams.set(IN_EX + 8, custOvrdGrp.getValue());
	inExParams.set(IN_EX + 9, contOvrdGrp.getValue());

	return (inExParams);
}

/**
 * Compile the options selected for the build into one list.
 * @return the itemized list
 */
private EDynArray getUserOptions()
{
	// Positions follow the BRNCH to IMPCT constants so setScreenValues can put each value back in
	// its field.
	EDynArray genParams = new EDynArray();

	genParams.set(BRNCH, branch.getID());
	genParams.set(BCH_DSP, branch.getDisplayString());
	genParams.set(STRT_DT, startDate.getID());
	genParams.set(END_DT, endDate.getID());
	genParams.set(SEL_BY, selectBy.getID());
	genParams.set(VAR_FLD, variableField.getID());
	genParams.set(SORT_BY, sortBy.getID());
	genParams.set(PG_BRK, pageOption.isSelected());
	genParams.set(PROD_ST, status.getID());
	genParams.set(BCH_TYP, selectBranch.getID());
	genParams.set(CUS_LVL, customerLevel.getID());
	genParams.set(REP_OP, reportOption.getID());
	genParams.set(SHW_KTS, kitInput.getID());
	genParams.set(VEND_IN, vendorInput.getID());
	genParams.set(CORE_ST, coreInput.getID());
	genParams.set(IMPCT, runOptGrp.getValue());
	// costOption is whatever the latest runReportAllowed call set; before any call it is an empty
	// string.
	genParams.set(CST_OPT, costOption);

	return (genParams);
}

/** returns "Strategic Pricing Impact Analysis" as report title.
 */
public String getReportTitle()
{
	return("Strategic Pricing Impact Analysis");
}

/** returns SPRC.PHR.PROD.IMPACT phantom routine name.
 * @return SPRC.PHR.PROD.IMPACT phantom routine name
 */
protected String getPhantomRoutine()
{
	// The same name is passed to the running-build check so it looks for this routine.
	return("SPRC.PHR.PROD.IMPACT");
}

/**
 * Checks whether a build or report is already running and warns about it.  If none is running but a build
 * is flagged as in process, the baseline file is cleared.
 * @param redisplay whether or not to redisplay the screen on options after error notice
 * @return true if a build or report is already running
 */
private boolean checkBuild(boolean redisplay)
{
	String msg = "";

	try
	{
		// Asks whether this phantom routine is running; the reply comes back in argument 0, with
		// user, date and time as values 1 to 3 of attribute 1.
		EclipseSubroutine subr = new EclipseSubroutine("SPRC.RPT.BUILD.IS.RUNNING", 2);
		subr.setArg(1, "SPRC.PHR.PROD.IMPACT");
		subr.call();

		EDynArray running_info = new EDynArray(subr.getArg(0));

		// Rereads the run record so the message and any screen reload show the current build
		// rather than the one read at startup.
		if (redisplay)
		{
			getDateRecords();       //update for current run info
		}

		if (!running_info.toString(1, 1).equals(""))
		{
			if (lastBaseOpts.toBoolean(2))
			{
				msg = "Strategic Pricing Impact Build is Already Running:\u00feUser: " + running_info.toString(1, 1) +
					"\u00feDate: " + ToolsDateTime.convertEclipseDate(running_info.toString(1, 2)) + "\u00feTime: " +
					ToolsDateTime.convertEclipseTime(running_info.toString(1, 3)) + "\u00feBuilding Baseline GP% Data: (" +
					lastBaseOpts.get(1).toInt() + ")...";
			}
			else
			{
				msg = "Strategic Pricing Impact Report is Already Running:\u00feUser: " + running_info.toString(1, 1) +
					"\u00feDate: " + ToolsDateTime.convertEclipseDate(running_info.toString(1, 2)) + "\u00feTime: " +
					ToolsDateTime.convertEclipseTime(running_info.toString(1, 3)) + "\u00feSelecting Report Data: (" +
					lastBaseOpts.get(1).toInt() + ")...";
			}
		}
		else
		{
			// Nothing is running yet the record still flags a build in process, so the
			// SPRC.BASELINE file is cleared.
			if (lastBaseOpts.toBoolean(2))
			{
				executeCommand("CLEAR.FILE SPRC.BASELINE");
			}
		}
	}
	catch (SessionException se)
	{
		// On failure msg stays empty, so the method reports that nothing is running.
		LOGGER.error("Unable to determine if SPA Impact Build is Running.", se);
	}

	if (!msg.isEmpty())
	{
		if (redisplay)
		{
			// Shows the running build's options, raised back from their stored form, before the
			// screen is locked.
			setScreenValues(lastBaseOpts.raise(UOPTS, 1), lastBaseOpts.raise(IN_EX, 1));
		}

		setBuildInfo(msg);

		return (true);
	}

	return (false);
}

/**
 * reads the last build run info record.
 */
protected void getDateRecords()
{
	// A record that is not found becomes an empty array, so later get and toBoolean calls on
	// lastBaseOpts have an object to work on.
	lastBaseOpts = Tools.readRecord("SPRC.BASELINE", BUILD_ID);

	if (lastBaseOpts == null)
	{
		lastBaseOpts = new EDynArray();
	}
}

/**
 * creates the status bar for the screen
 */
private JPanel createStatusBar()
{
	EclipseStatusBar bar = new EclipseStatusBar();
	// The view-only label takes 10% of the width and updateLabel the remaining 90%.
	bar.add(getViewOnlyLabel(), 10, 0.1);
	updateLabel = new JLabel();
	updateLabel.setText("");
	updateLabel.setForeground(Color.blue);
	bar.add(updateLabel, 10, 0.9);
	return (bar);
}

/**
 * sets the screen to view only, selects the baseline build option, shows the updating label and
 * displays the running build message.
 */
protected void setBuildInfo(String msg)
{
	// Locks the screen, and runReportAllowed refuses to run while it stays view-only.
	setViewOnly(true);
	// BASELINE is selected by its button text, the same string that runOptGrp.getValue returns.
	runOptGrp.setSelectedButton(BASELINE);
	updateLabel.setText("Updating...");
	EclipseOptionPane.showErrorMessage("build_running", this, msg);
}

/**
 * executes a command.
 * @param cmd command to execute
 */
protected void executeCommand(String cmd)
{
	try
	{
		// Argument 0 carries the command line; a failure is only logged, so callers are not told
		// of it.
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.EXECUTE.COMMAND", 2);
		subr.setArg(0, cmd);
		subr.call();
	}
	catch (SessionException se)
	{
		LOGGER.error("Unable to execute command", se);
	}
}

/**
 * returns false if the build is already running or required inputs are not populated
 * @return boolean to determine whether all required fields have been populated or not.
 */
public boolean runReportAllowed()
{
	// A screen locked by a running build cannot start another run.
	if (isViewOnly())
	{
		return false;
	}

	// Covers the branch and both dates, which createComponents registered as required.
	boolean fieldsOkay = checkRequiredFields();
	if (!fieldsOkay)
	{
		return (false);
	}

	// Has side effects: rereads the run record, may clear SPRC.BASELINE, and when a process is
	// running reloads and locks the screen.
	if (checkBuild(true))
	{
		return (false);
	}

	if (!fieldsOkay)
	{
		if (branch.getID().equals(""))
		{
			tabbedPane.setSelectedHeading("General");
			branch.requestFocus();
		}
		else if (startDate.getID().equals(""))
		{
			tabbedPane.setSelectedHeading("General");
			startDate.requestFocus();
		}
		else if (endDate.getID().equals(""))
		{
			tabbedPane.setSelectedHeading("General");
			endDate.requestFocus();
		}
		return (false);
	}

	// Flags come from setVendorCustomerInputFields; a required ID left blank moves focus to its
	// field on the Include/Exclude tab.
	if (customerAllowed && consignCustInput.getID().equals(""))
	{
		showError("Consignment Customer field can not be blank.");
		tabbedPane.setSelectedHeading("Include/Exclude");
		consignCustInput.requestFocus();
		return (false);
	}

	if (vendorAllowed && consignVendorInput.getID().equals(""))
	{
		showError("Consignment Vendor field can not be blank.");
		tabbedPane.setSelectedHeading("Include/Exclude");
		consignVendorInput.requestFocus();
		return (false);
	}

	if (startDate.getID().equals(""))
	{
		EclipseOptionPane.showErrorMessage("sumStartDateCheck", this, "Please enter an Impact Summary Start Date.");
		startDate.requestFocus();
		return (false);
	}

	if (endDate.getID().equals(""))
	{
		EclipseOptionPane.showErrorMessage("sumEndDateCheck", this, "Please enter an Impact Summary End Date.");
		endDate.requestFocus();
		return (false);
	}

	// The report asks getCostOption for a cost type and stops if none is chosen; the baseline
	// build always uses 1. The value is later stored by getUserOptions at CST_OPT.
	if (runOptGrp.getValue().equals(REPORT))
	{
		costOption = getCostOption();
		if (costOption == null)
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed4", this, "Cost type must be selected");
			return false;
		}
	}
	else
	{
		costOption = "1";
	}

	return (true);
}

/**
 * Shows the message as an error window
 * @param msg message to display
 */
protected void showError(String msg)
{
	EclipseOptionPane.showErrorMessage("showError", this, msg);
}

/**
 * Loads the screen defaults from the last build, the current values, the saved settings or built-in defaults.
 * @param build whether to load the options of the last baseline build
 */
protected void getUserScreenDefaults(boolean build)
{
	// With build false the order of preference is the curUopts snapshot, then saved settings, then
	// the last build's options; with build true the last build's options are used directly.
	screenDefaultUopts = new EDynArray();
	screenDefaultIncItems = new EDynArray();

	if (build)
	{
		// Stored lists are raised one level back to plain lists.
		screenDefaultUopts = lastBaseOpts.get(UOPTS).raise(1);
		screenDefaultIncItems = lastBaseOpts.get(IN_EX).raise(1);
	}
	else
	{
		if (!curUopts.equals(""))
		{
			screenDefaultUopts = curUopts;
			screenDefaultIncItems = curIncItems;
		}
		else
		{
			String uopts = getScreenSetting(UOPTS_SETTINGS);
			if (!uopts.isEmpty())
			{
				// setUserScreenDefaults saves with lowerString(2), so raise(2) restores the list.
				screenDefaultUopts = new EDynArray(uopts).raise(2);
			}
			else
			{
				screenDefaultUopts = lastBaseOpts.get(UOPTS).raise(1);
			}
			String incItems = getScreenSetting(INC_ITEMS_SETTINGS);
			if (!incItems.isEmpty())
			{
				screenDefaultIncItems = new EDynArray(incItems).raise(2);
			}
			else
			{
				screenDefaultIncItems = lastBaseOpts.get(IN_EX).raise(1);
			}
		}
	}

	// Only the user options are tested; when they are empty both lists get built-in defaults,
	// replacing any include/exclude list found. Positions follow the constants, e.g. 7 SORT_BY
	// Branch, 9 PROD_ST All, 11 CUS_LVL Ship-To.
	if (screenDefaultUopts.equals(""))
	{
		screenDefaultUopts.set(1, "");
		screenDefaultUopts.set(2, "");
		screenDefaultUopts.set(3, "");
		screenDefaultUopts.set(4, "");
		screenDefaultUopts.set(5, "");
		screenDefaultUopts.set(6, "");
		screenDefaultUopts.set(7, "Branch");
		screenDefaultUopts.set(8, "");
		screenDefaultUopts.set(9, "All");
		screenDefaultUopts.set(10, "Pricing");
		screenDefaultUopts.set(11, "Ship-To");
		screenDefaultUopts.set(12, "Detail");
		screenDefaultUopts.set(13, "Yes");
		screenDefaultUopts.set(14, "");
		screenDefaultUopts.set(15, "");
		// Position 16, the cost option, is left unset.
		screenDefaultUopts.set(17, "Build");

		// Defaults: stock included; credits, directs, the three consign choices and work orders
		// excluded; both consign IDs N/A; all four override groups Include.
		screenDefaultIncItems.set(1, "Include");
		screenDefaultIncItems.set(2, "Exclude");
		screenDefaultIncItems.set(3, "Exclude");
		screenDefaultIncItems.set(4, "Exclude");
		screenDefaultIncItems.set(5, "Exclude");
		screenDefaultIncItems.set(6, "Exclude");
		screenDefaultIncItems.set(7, "N/A");
		screenDefaultIncItems.set(8, "N/A");
		screenDefaultIncItems.set(9, "Exclude");
		screenDefaultIncItems.set(10, "Include");
		screenDefaultIncItems.set(11, "Include");
		screenDefaultIncItems.set(12, "Include");
		screenDefaultIncItems.set(13, "Include");
	}

	setScreenValues(screenDefaultUopts, screenDefaultIncItems);
}

/**
 * Fills the screen fields from the given user options and include/exclude options.
 */
private void setScreenValues(EDynArray uOpts, EDynArray inEx)
{
	try
	{
		// Positions 1 and 2 are the same as BRNCH and BCH_DSP.
		branch.setID(uOpts.get(1).toString());
		branch.setDisplayString(uOpts.get(2).toString());
		startDate.setDate(uOpts.toString(3));
		endDate.setDate(uOpts.toString(4));

		String selBy = uOpts.get(SEL_BY).toString();
		EDynArray selIDs = uOpts.get(VAR_FLD);
		EDynArray selDisp = new EDynArray();

		// Stored select-by IDs are converted to display text with that choice's validation;
		// Tools.locate counts from 1, so subtracting 1 gives the validations index and -1 means
		// not found.
		if (!selBy.isEmpty())
		{
			int vPos = Tools.locate(selBy, selCodes, 1, 0) - 1;
			if (vPos > -1)
			{
				int count = selIDs.dcount(1);
				for (int i = 1; i <= count; i++)
				{
					selDisp.set(1, i, Tools.oconv(selIDs.get(1, i), validations[vPos]));
				}
			}
		}

		// setVariableField clears variableField, so it must run before the stored values are put
		// back into it.
		setVariableField(selBy);
		selectBy.setValue(selBy);

		variableField.setID(selDisp.toString());
		variableField.setDisplayString(selDisp.toString());

		sortBy.setValue(uOpts.get(SORT_BY));
		pageOption.setSelected(uOpts.toBoolean(PG_BRK));
		status.setValue(uOpts.get(PROD_ST));
		selectBranch.setValue(uOpts.get(BCH_TYP));
		customerLevel.setValue(uOpts.get(CUS_LVL));
		reportOption.setValue(uOpts.toString(REP_OP));
		kitInput.setValue(uOpts.get(SHW_KTS));

		// Vendor IDs are converted to names one at a time with the same conversion code used for
		// the consignment IDs below.
		EDynArray venIDs = new EDynArray(uOpts.toString(VEND_IN));
		EDynArray venNames = new EDynArray();

		int count = venIDs.dcount(1);
		for (int i = 1; i <= count; i++)
		{
			venNames.set(1, i, Tools.oconv(venIDs.get(1, i), "TENTITY;X;1;1"));
		}

		vendorInput.setID(venIDs.toString());
		vendorInput.setDisplayString(venNames.toString());
		coreInput.setValue(uOpts.get(CORE_ST));

		// Stock is read from position 1, which getInExOpts fills with display text.
		stockOption.setValue(inEx.get(1));
		creditOption.setValue(inEx.get(CREDIT));
		directOption.setValue(inEx.get(DIRECT));
		vendorConsign.setValue(inEx.get(VEN_CON));
		custConsignInput.setValue(inEx.get(CUS_CON));
		vencustConsignInput.setValue(inEx.get(VEN_CUS));

		consignVendorInput.setValue(inEx.toString(CON_VEN), Tools.oconv(inEx.toString(CON_VEN), "TENTITY;X;1;1"));
		consignCustInput.setValue(inEx.toString(CON_CUS), Tools.oconv(inEx.toString(CON_CUS), "TENTITY;X;1;1"));

		workOrderOption.setValue(inEx.get(WRK_ORD));

		manualOvrdGrp.setSelectedButton(inEx.toString(MAN_OVD));
		stdMtxOvrdGrp.setSelectedButton(inEx.toString(CST_OVD));
		custOvrdGrp.setSelectedButton(inEx.toString(CUS_SFC));
		contOvrdGrp.setSelectedButton(inEx.toString(CON_SFC));
	}
	catch (SessionException ex)
	{
		// A failure stops loading part way and shows a warning; fields already loaded keep their
		// new values.
		EclipseOptionPane.showErrorMessage("settingsError", this,
			"A Problem occured when loading your default settings.  Please verify accuracy before running.");
	}
	// Runs even after a failure so the consignment IDs and the Directs field match whatever
	// choices are now on screen.
	setVendorCustomerInputFields();
	setDirectInputFields();
}

/**
 * Saves the current screen defaults for future reference
 */
protected void setUserScreenDefaults()
{
	EDynArray saveUopts = new EDynArray(getUserOptions());
	EDynArray saveIncItems = new EDynArray(getInExOpts());
	// Both lists are saved with lowerString(2), which getUserScreenDefaults undoes with raise(2);
	// the user options include the current costOption and run option.
	setScreenSetting(UOPTS_SETTINGS, saveUopts.lowerString(2));
	setScreenSetting(INC_ITEMS_SETTINGS, saveIncItems.lowerString(2));
	saveScreenSettings();
}

// data constants and variables
private boolean vendorAllowed = false;
/**
 * Like vendorAllowed above it, set only by setVendorCustomerInputFields and read by
 * runReportAllowed to require the matching ID.
 */
private boolean customerAllowed = false;
/**
 * Cost type for the run, set in runReportAllowed: 1 for the baseline build, getCostOption's result
 * for the report.
 */
private String costOption = "";

// report options
private static final String BUILD_ID = "BUILD.RUN.INFO";
/**
 * Button texts of runOptGrp; runReportAllowed compares the group's value with REPORT, and
 * setBuildInfo selects BASELINE by text.
 */
private static final String BASELINE = "Baseline GP% Build";
private static final String REPORT = "Impact Report";

/**
 * Attribute positions in the BUILD.RUN.INFO record held in lastBaseOpts.
 */
private static final int RUN_COUNT = 1;
private static final int IN_PROC = 2;
private static final int UOPTS = 3;
private static final int IN_EX = 4;

/**
 * Positions in the user-options list built by getUserOptions and read by setScreenValues and the
 * built-in defaults.
 */
private static final int BRNCH = 1;
private static final int BCH_DSP = 2;
private static final int STRT_DT = 3;
private static final int END_DT = 4;
private static final int SEL_BY = 5;
private static final int VAR_FLD = 6;
private static final int SORT_BY = 7;
private static final int PG_BRK = 8;
private static final int PROD_ST = 9;
private static final int BCH_TYP = 10;
private static final int CUS_LVL = 11;
private static final int REP_OP = 12;
private static final int SHW_KTS = 13;
private static final int VEND_IN = 14;
private static final int CORE_ST = 15;
private static final int CST_OPT = 16;
private static final int IMPCT = 17;

/**
 * Positions in the include/exclude list from getInExOpts; 10 to 13 equal the IN_EX + 6 to IN_EX +
 * 9 used there.
 */
private static final int STK_OPT = 1;
private static final int CREDIT = 2;
private static final int DIRECT = 3;
private static final int VEN_CON = 4;
private static final int CUS_CON = 5;
private static final int VEN_CUS = 6;
private static final int CON_VEN = 7;
private static final int CON_CUS = 8;
private static final int WRK_ORD = 9;
private static final int MAN_OVD = 10;
private static final int CST_OVD = 11;
private static final int CUS_SFC = 12;
private static final int CON_SFC = 13;

// FOR SETTINGS
private static final String UOPTS_SETTINGS = "OPTS";
/**
 * Keys under which setUserScreenDefaults saves, and getUserScreenDefaults reads, the user options
 * (UOPTS_SETTINGS) and the include/exclude list.
 */
private static final String INC_ITEMS_SETTINGS = "INC.ITEMS";
}
