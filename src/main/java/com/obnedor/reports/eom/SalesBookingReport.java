/*
 * Builds the Swing input screen for a sales bookings report and turns its inputs into the
 * parameters the report is run with. The left panel holds the branch, date range, sort, select-by,
 * customer and GP range inputs, and the right panel holds four radio groups. When the frame opens,
 * an empty schedule ID restores the user's saved screen settings; otherwise loadReport reads a
 * scheduled run's arguments through the PH.READ.ARGS subroutine. The default* and selected*
 * strings are shared state: getUserScreenDefaults fills them, getReportInfo copies them into the
 * widgets, setReportInfo copies them back, and Save Settings stores them as a 14-slot array.
 * buildComponents must run before reportFrameOpened, because the widget fields stay null until
 * initComponents creates them.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SalesBookingReport extends AbstractReportPane {

	private static final long serialVersionUID = 1736528292843767269L;
	/**
	 * Baseline of the last loaded or saved settings, in slots 1 to 14 in the order
	 * getUserScreenDefaults reads them; setUserScreenDefaults compares against it to decide
	 * whether to write.
	 */
	private EDynArray screenDefaults;
	/**
	 * Each default* string holds one input's value as text while it moves between the widgets and
	 * the settings array.
	 */
	private String defaultBr;
	private String defaultSD;
	private String defaultED;
	private String defaultSortBy;
	private String defaultPageBreak;
	private String defaultSelBy;
	private String defaultSpecSelBy;
	private String defaultCus;
	private String defaultMinGP;
	private String defaultMaxGP;

	/**
	 * Report fields.
	 */
	private BranchInputField branchInputField = null;
	private DateInput startDateInputField = null;
	private DateInput endDateInputField = null;

	private InputField sortByField = null;
	private EclipseCheckBox pageBreakOptionCheckBox = null;

	private InputField selectByInputField = null;
	private InputField specificSelectByInputField = null;

	private InputField customerInputField = null;

	private NumberInput mingpinput = null;
	private NumberInput maxgpinput = null;

	private EclipseRadioButton detailDisplay = null;
	private EclipseRadioButton summaryDisplay = null;

	private EclipseRadioButton excludeBid = null;
	private EclipseRadioButton includeBid = null;
	private EclipseRadioButton onlyBid = null;

	private EclipseRadioButton internalFormat = null;
	private EclipseRadioButton externalFormat = null;

	private EclipseRadioButton includeMisc = null;
	private EclipseRadioButton excludeMisc = null;

	/**
	 * Text of the chosen button in each radio group. The item listeners, setReportInfo and
	 * loadReport update these, and getParameterList sends them as they stand.
	 */
	private String selectedDisplayOptions;
	private String selectedBidOptions;
	private String selectedReportFormat;
	private String selectedMiscChargeItems;
	/**
	 * Stays empty until runReportAllowed asks for a cost option for the Internal format or
	 * loadReport restores argument 15; it is sent as parameter 12.
	 */
	private String costString = "";

	/**
	 * An empty ID means an interactive run. A non-empty ID makes reportFrameOpened call
	 * loadReport, and getSystemQueueID returns it.
	 */
	private String scheduleID = "";

	private EDynArray scheduleData = new EDynArray();

	/**
	 * The user viewable title of these screen settings.
	 */
	private static final String USER_SCREEN_SETTINGS = "Sales Booking Report Settings";

	/**
	 * Constructor.
	 */
	public SalesBookingReport() {
		super("S");
	}

	/**
	 * Used for a scheduled run: the ID selects the saved arguments to read back, and the data is
	 * returned by getSchedule.
	 */
	public SalesBookingReport(String scheduleID, EDynArray scheduleData) {
		super("S");
		this.scheduleID = scheduleID;
		this.scheduleData = scheduleData;
	}

	/**
	 * Override reportFrameOpened to default report options.
	 */
	@Override
	public void reportFrameOpened(EclipseFrameEvent ev) {
		if (scheduleID.isEmpty()) {
			getUserScreenDefaults();
			getReportInfo();
		} else {
			loadReport();
		}
	}

	/**
	 * Method to apply the saved screen defaults to the report inputs.
	 */
	private void getReportInfo() {
		// Must follow getUserScreenDefaults, which fills every default* and selected* field read
		// here; a null field would fail on trim or on setValue.
		branchInputField.setValue(defaultBr);
		startDateInputField.setValue(defaultSD);
		endDateInputField.setValue(defaultED);
		sortByField.setValue(defaultSortBy);

		// sortByPageBreak option
		pageBreakOptionCheckBox.setSelected(!defaultPageBreak.trim().equals("0"));
		selectByInputField.setValue(defaultSelBy);
		specificSelectByInputField.setValue(defaultSpecSelBy);

		// Set Default customer.
		if (!defaultCus.trim().equals("")) {
			// The name shown next to the customer ID comes from Tools.readRecord on ENTITY with
			// that ID, and a blank ID clears both the ID and the name.
			String cusName = Tools.readRecord("ENTITY", defaultCus, 1).toString();
			customerInputField.setValue(defaultCus, cusName);
		} else {
			customerInputField.setValue("", "");
		}
		mingpinput.setValue(defaultMinGP);
		maxgpinput.setValue(defaultMaxGP);

		// Set display settings
		if (selectedDisplayOptions.trim().equals("Detail")) {
			detailDisplay.setSelected(true);
		} else {
			summaryDisplay.setSelected(true);
		}

		// Set Bids setting
		if (selectedBidOptions.trim().equals("Include")) {
			includeBid.setSelected(true);
		} else if (selectedBidOptions.trim().equals("Exclude")) {
			excludeBid.setSelected(true);
		} else {
			onlyBid.setSelected(true);
		}

		// Set report format
		if (selectedReportFormat.trim().equals("Internal")) {
			internalFormat.setSelected(true);
		} else {
			externalFormat.setSelected(true);
		}

		// Set Misc Items
		if (selectedMiscChargeItems.trim().equals("Include")) {
			includeMisc.setSelected(true);
		} else {
			excludeMisc.setSelected(true);
		}
	}

	/**
	 * Method to populate and get user screen defaults.
	 */
	private void getUserScreenDefaults() {
		// With no saved settings the built-in defaults apply: blank branch and dates, sort by
		// Salesperson, page break "0", select by Outside, GP range 0 to 0, Detail, Exclude bids,
		// Internal format and Include misc charges.
		String userData = getScreenSetting(USER_SCREEN_SETTINGS);
		if (!userData.equals("")) {
			this.screenDefaults = new EDynArray(userData).raise(1);
		} else {
			screenDefaults = new EDynArray();
			screenDefaults.set(1, "");
			screenDefaults.set(2, "");
			screenDefaults.set(3, "");
			screenDefaults.set(4, "Salesperson");
			screenDefaults.set(5, "0");
			screenDefaults.set(6, "Outside");
			screenDefaults.set(7, "");
			screenDefaults.set(8, "");
			screenDefaults.set(9, "0");
			screenDefaults.set(10, "0");
			screenDefaults.set(11, "Detail");
			screenDefaults.set(12, "Exclude");
			screenDefaults.set(13, "Internal");
			screenDefaults.set(14, "Include");
		}

		// Set defaults
		this.defaultBr = screenDefaults.get(1).toString();
		this.defaultSD = screenDefaults.get(2).toString();
		this.defaultED = screenDefaults.get(3).toString();
		this.defaultSortBy = screenDefaults.get(4).toString();
		this.defaultPageBreak = screenDefaults.get(5).toString();
		this.defaultSelBy = screenDefaults.get(6).toString();
		this.defaultSpecSelBy = screenDefaults.get(7).toString();
		this.defaultCus = screenDefaults.get(8).toString();
		this.defaultMinGP = screenDefaults.get(9).toString();
		this.defaultMaxGP = screenDefaults.get(10).toString();
		this.selectedDisplayOptions = screenDefaults.get(11).toString();
		this.selectedBidOptions = screenDefaults.get(12).toString();
		this.selectedReportFormat = screenDefaults.get(13).toString();
		this.selectedMiscChargeItems = screenDefaults.get(14).toString();
	}

	/**
	 * Method which handles menu item events.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Store user screen defaults.
		if (event.getActionCommand().equals("Save Settings")) {
			setUserScreenDefaults();
		}
	}

	/**
	 * Method to verify whether any user selections were made since the last screen setup and stores any updated informations.
	 */
	private void setUserScreenDefaults() {
		// Reads the widgets first, so the array compared below holds the current screen values and
		// not the values loaded when the frame opened.
		setReportInfo();

		// Current settings
		EDynArray userDefaults = new EDynArray();
		// Same slot layout getUserScreenDefaults reads, from branch in slot 1 to misc charges in
		// slot 14.
		userDefaults.set(1, defaultBr);
		userDefaults.set(2, defaultSD);
		userDefaults.set(3, defaultED);
		userDefaults.set(4, defaultSortBy);
		userDefaults.set(5, defaultPageBreak);
		userDefaults.set(6, defaultSelBy);
		userDefaults.set(7, defaultSpecSelBy);
		userDefaults.set(8, defaultCus);
		userDefaults.set(9, defaultMinGP);
		userDefaults.set(10, defaultMaxGP);
		userDefaults.set(11, selectedDisplayOptions);
		userDefaults.set(12, selectedBidOptions);
		userDefaults.set(13, selectedReportFormat);
		userDefaults.set(14, selectedMiscChargeItems);

		// The settings are written only when a value changed since they were last loaded or saved. This saves a
		// round trip when the user saves unchanged settings.
		if (!userDefaults.equals(screenDefaults)) {
			setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1));
			saveScreenSettings();
			// Replacing the baseline means a second save with no further edits finds the arrays
			// equal and writes nothing.
			screenDefaults = userDefaults;
		}
	}

	/**
	 * Method to set report information.
	 */
	private void setReportInfo() {
		// Branch, dates and GP limits are stored as display strings and the customer as its ID,
		// the same forms getReportInfo gives back to setValue.
		defaultBr = branchInputField.getDisplayString();
		defaultSD = startDateInputField.getDisplayString();
		defaultED = endDateInputField.getDisplayString();
		defaultSortBy = sortByField.getValue().toString();
		defaultPageBreak = pageBreakOptionCheckBox.getValue();
		defaultSelBy = selectByInputField.getValue().toString();
		defaultSpecSelBy = specificSelectByInputField.getValue().toString();
		defaultCus = customerInputField.getID();
		defaultMinGP = mingpinput.getDisplayString();
		defaultMaxGP = maxgpinput.getDisplayString();

		// Set display settings
		selectedDisplayOptions = detailDisplay.isSelected() ? "Detail" : "Summary";

		// Set Bids setting
		if (includeBid.isSelected()) {
			// The three bid buttons share one ButtonGroup, so if neither Include nor Exclude is
			// selected the value is "Only".
			selectedBidOptions = "Include";
		} else if (excludeBid.isSelected()) {
			selectedBidOptions = "Exclude";
		} else {
			selectedBidOptions = "Only";
		}

		// Set report format
		selectedReportFormat = internalFormat.isSelected() ? "Internal" : "External";

		// Set Misc Items
		selectedMiscChargeItems = includeMisc.isSelected() ? "Include" : "Exclude";
	}

	/**
	 * Method to load resume report information.
	 *
	 */
	private void loadReport() {
		// The subroutine takes 19 arguments. Argument 1 carries the schedule ID in and argument 0
		// returns error text, and a non-empty error shows a message and leaves every input as it
		// was.
		EclipseSubroutine subr = new EclipseSubroutine("PH.READ.ARGS", 19);

		subr.setArg(1, scheduleID);

		try {
			subr.call();

			// Error message
			String err = subr.getArg(0);
			if (!err.isEmpty()) {
				EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
				return;
			}
			// Argument 2 becomes the report options' DRPT array before any input is filled.
			report_options.setDRPT(new EDynArray(subr.getArg(2)));

			// Branches.
			EDynArray branches = new EDynArray(subr.getArg(4));
			// A branch list starting with the $BRLIST$ marker is resolved through
			// getCurrentBranches for the user in argument 3; any other list is used as stored,
			// with argument 5 as its display text.
			if (branches.get(1, 1).toString().startsWith("$BRLIST$")) {
				String userID = subr.getArg(3);
				String brList = branches.toString();
				String brDisp = subr.getArg(5);
				branches = getCurrentBranches(brList, brDisp, userID);

				branchInputField.setID(branches.get(1).toString());
				branchInputField.setDisplayString(branches.get(2).toString());
			} else {
				branchInputField.setID(branches.toString());
				branchInputField.setDisplayString(subr.getArg(5));
			}

			// Start Date
			String date = subr.getArg(6);
			// A date the converter accepts is set as a Date; if conversion returns null, the raw
			// text from argument 6 is set as the value instead.
			Date convertedDate = ToolsDateTime.convertDateEclipseToJava(date);
			if (convertedDate != null) {
				startDateInputField.setDate(convertedDate);
			} else {
				startDateInputField.setValue(date);
			}

			// End Date
			date = subr.getArg(7);
			convertedDate = ToolsDateTime.convertDateEclipseToJava(date);
			if (convertedDate != null) {
				endDateInputField.setDate(convertedDate);
			} else {
				endDateInputField.setValue(date);
			}

			// Sort by
			EDynArray sortByPagebreakEdynArray = new EDynArray(subr.getArg(8));
			// Argument 8 keeps the sort field in value 1 and the page break flag in value 2, the
			// layout getParameterList writes to attribute 5.
			sortByField.setValue(sortByPagebreakEdynArray.get(1, 1));
			pageBreakOptionCheckBox.setSelected(sortByPagebreakEdynArray.get(1, 2).toBoolean());

			// Select by
			selectByInputField.setValue(subr.getArg(9));
			specificSelectByInputField.setValue(subr.getArg(10));

			// Bid option
			selectedBidOptions = subr.getArg(11);
			// The same three-way choice as getReportInfo: anything other than Exclude or Include
			// selects Only.
			if (selectedBidOptions.trim().equals("Exclude")) {
				excludeBid.setSelected(true);
			} else if (selectedBidOptions.trim().equals("Include")) {
				includeBid.setSelected(true);
			} else {
				onlyBid.setSelected(true);
			}

			// Report Format
			selectedReportFormat = subr.getArg(12);
			if (selectedReportFormat.trim().equals("Internal")) {
				internalFormat.setSelected(true);
			} else {
				externalFormat.setSelected(true);
			}

			// Customer
			String customerID = subr.getArg(13);
			if (!customerID.trim().equals("")) {
				String cusName = Tools.readRecord("ENTITY", customerID, 1).toString();
				customerInputField.setValue(customerID, cusName);
			} else {
				customerInputField.setValue("", "");
			}

			// Argument 14 goes back through the inherited setSelectionCriteria, the counterpart of
			// getSelectionCriteria in parameter 11.
			setSelectionCriteria(new EDynArray(subr.getArg(14)));

			// The loaded cost is sent unchanged for an External run; runReportAllowed replaces it
			// when the format is Internal.
			costString = subr.getArg(15);

			// Display Option
			selectedDisplayOptions = subr.getArg(16);
			if (selectedDisplayOptions.trim().equals("Detail")) {
				detailDisplay.setSelected(true);
			} else {
				summaryDisplay.setSelected(true);
			}

			// Set GP
			EDynArray gpRangeEdynArray = new EDynArray(subr.getArg(17));
			// Argument 17 holds the minimum GP in value 1 and the maximum in value 2, the layout
			// of parameter 14.
			mingpinput.setValue(gpRangeEdynArray.get(1, 1));
			maxgpinput.setValue(gpRangeEdynArray.get(1, 2));

			// Misc Charge Items
			selectedMiscChargeItems = subr.getArg(18);
			if (selectedMiscChargeItems.trim().equals("Include")) {
				includeMisc.setSelected(true);
			} else {
				excludeMisc.setSelected(true);
			}

		} catch (Exception e) {
			// An exception is only logged, so inputs filled before the failure keep their loaded
			// values and the rest keep their built-in defaults.
			LOGGER.error(this, e);
		}
	}

	/**
	 * Packs the user ID, branch list and display text into attributes 3, 10 and 11 of a single
	 * subroutine argument, then reads attributes 10 and 11 back. It returns the branch IDs in
	 * attribute 1 and the display text in attribute 2, and an empty or partly filled array if the
	 * call throws.
	 */
	public EDynArray getCurrentBranches(String brList, String brDisp, String userID) {
		EDynArray branches = new EDynArray();
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
			EDynArray args = new EDynArray();
			args.set(3, userID);
			args.set(10, brList);
			args.set(11, brDisp);
			sbr.setArg(0, args);
			sbr.call();
			args = new EDynArray(sbr.getArg(0));
			branches.set(1, args.get(10));
			branches.set(2, args.get(11));
		} catch (Exception e) {
			LOGGER.error(this, e);
		}
		return branches;
	}

	@Override
	protected void buildComponents() {
		initComponents();
	}

	@Override
	protected String getReportTitle() {
		return "Sales Bookings Report";
	}

	/**
	 * Provide routine that will do phantom processing.
	 */
	@Override
	protected String getPhantomRoutine() {
		// Two routine names and the screen ID joined by the same separator character into one
		// string.
		String routines = "SLS.PHR.BOOKINGS.DETAIL";
		routines += "\u00fd" + "SLS.DVR.BOOKINGS.DETAIL";
		routines += "\u00fd" + getScreenID();
		return routines;
	}

	/**
	 * Returns the schedule data, defaulting the title to the report title when none is set.
	 */
	@Override
	protected String getSchedule() {
		// Only the title slot at 1,1 is defaulted, and only when it is empty; the rest of the
		// schedule data is returned as is.
		if (scheduleData.get(1, 1).equals("")) {
			scheduleData.set(1, 1, getReportTitle());
		}

		return scheduleData.toString();
	}

	/**
	 * This is the system queue name that should be used when sending the report to the this queue
	 *
	 * @return system queue ID
	 */
	@Override
	protected String getSystemQueueID() {
		// Empty for an interactive run, because the no-argument constructor leaves scheduleID as
		// "".
		return scheduleID;
	}

	/**
	 * Adds the Save Settings menu item.
	 */
	@Override
	protected EMenuItem[] addAdditionalFileMenuItems() {
		// Adds one item with mnemonic and accelerator Ctrl+T; this pane is its listener, so
		// actionPerformed receives the "Save Settings" command.
		EMenuItem[] item = new EMenuItem[1];
		item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK, false));
		item[0].setParentPane(this);
		return item;
	}

	private void initComponents() {
		// Inputs go on the west side and the options on the east side.
		setLayout(new BorderLayout());

		add(buildInputPanel(), BorderLayout.WEST);

		add(createOptionsPanel(), BorderLayout.EAST);
	}

	private JPanel buildInputPanel() {
		branchInputField = new BranchInputField("Branch", 10, 1, false, false);

		branchInputField.setAsInitialIDField(true);

		startDateInputField = new DateInput("Start Date", true);
		endDateInputField = new DateInput("End Date", true);
		// Each change to the start date copies its new ID into the end date, so the end date
		// follows the start date until the user edits it.
		startDateInputField.addInputChangeListener(new InputChangeListener() {
			@Override
			public void inputValueChanged(InputChangeEvent evt) {
				endDateInputField.setID(evt.getNewID());
			}
		});
		new StartEndDateVerifier(startDateInputField, endDateInputField, this);

		sortByField = new InputField("Sort By", new DataValidation(",Salesperson,Customer"), 11, false);
		// The same default as getUserScreenDefaults; reportFrameOpened later overwrites it with
		// saved or loaded settings.
		sortByField.setValue("Salesperson");

		pageBreakOptionCheckBox = new EclipseCheckBox("Page Break", "Is Page Break Required?");
		pageBreakOptionCheckBox.setSelected(false);

		selectByInputField = new InputField("Select By", new DataValidation(",Outside,Inside,Writer"), 11, false);
		selectByInputField.setValue("Outside");
		specificSelectByInputField = new InputField("Specific Select By", new Validation("INITIALS", ""), -1, true);
		customerInputField = new InputField("Customer", new CustomerValidation("TENTITY:X;9;9"), -1, true);

		// Both GP inputs accept -100 to 100, allow negatives and show an empty value as zero.
		mingpinput = new NumberInput("MinGP", 4, 0, 0, true, new Validation(), null);
		mingpinput.displayNullAsZero(true);
		mingpinput.setNegativesAllowed(true);
		mingpinput.setMaximumRange(100.0);
		mingpinput.setMinimumRange(-100.0);

		maxgpinput = new NumberInput("MaxGP", 4, 0, 0, true, new Validation(), null);
		maxgpinput.displayNullAsZero(true);
		maxgpinput.setNegativesAllowed(true);
		maxgpinput.setMaximumRange(100.0);
		maxgpinput.setMinimumRange(-100.0);

		InputPanel inputPanel = new InputPanel();

		inputPanel.add(new JLabel("Branch/Territory/All"), branchInputField);
		inputPanel.add(new JLabel("Start Date"), startDateInputField);
		inputPanel.add(new JLabel("End Date"), endDateInputField);
		inputPanel.add(new JLabel("Sort by"), sortByField);
		inputPanel.add(new JLabel(), pageBreakOptionCheckBox);
		inputPanel.add(new JLabel("Select By"), selectByInputField);
		inputPanel.add(new JLabel("Specific Select By"), specificSelectByInputField);
		inputPanel.add(new JLabel("Customer"), customerInputField);
		inputPanel.add(new JLabel("Min GP %"), mingpinput);
		inputPanel.add(new JLabel("Max GP %"), maxgpinput);

		// Only branch, both dates and sort by are registered as required; select-by, customer and
		// the GP limits may stay blank.
		addRequiredField(branchInputField, "Branch field is mandatory.");
		addRequiredField(startDateInputField, "Start Date field must is mandatory");
		addRequiredField(endDateInputField, "End Date field is mandatory.");
		addRequiredField(sortByField, "Sort By field is mandatory.");

		return inputPanel;
	}

	private JPanel createOptionsPanel() {
		JPanel optionsPanel = new JPanel(new BorderLayout());
		optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Options"), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		// The 4 by 1 grid replaces the BorderLayout given to the constructor, giving one row for
		// each radio group.
		optionsPanel.setLayout(new GridLayout(4, 1));

		detailDisplay = new EclipseRadioButton("Display", "Detail");
		summaryDisplay = new EclipseRadioButton("Display", "Summary");
		JPanel displayOptionPanel = createRadioButtonGroup("Display", 1, detailDisplay, summaryDisplay);

		excludeBid = new EclipseRadioButton("Bids", "Exclude");
		includeBid = new EclipseRadioButton("Bids", "Include");
		onlyBid = new EclipseRadioButton("Bids", "Only");
		// includeBid comes first, so default index 2 selects excludeBid, matching the built-in
		// "Exclude"; the other three groups default to their first choice.
		JPanel bidsOptionPanel = createRadioButtonGroup("Bids", 2, includeBid, excludeBid, onlyBid);

		internalFormat = new EclipseRadioButton("Report Format", "Internal");
		externalFormat = new EclipseRadioButton("Report Format", "External");
		JPanel formatOptionPanel = createRadioButtonGroup("Report Format", 1, internalFormat, externalFormat);

		includeMisc = new EclipseRadioButton("Misc Charge Items", "Include");
		excludeMisc = new EclipseRadioButton("Misc Charge Items", "Exclude");
		JPanel miscChargeItemPanel = createRadioButtonGroup("Misc Charge Items", 1, includeMisc, excludeMisc);

		optionsPanel.add(displayOptionPanel);
		optionsPanel.add(bidsOptionPanel);
		optionsPanel.add(formatOptionPanel);
		optionsPanel.add(miscChargeItemPanel);

		return optionsPanel;
	}

	/**
	 * Creates the radio group based on given title and radio button choices. The choice at the 1-based indexOfDefaultElement is selected initially.
	 */
	private JPanel createRadioButtonGroup(String groupTitle, int indexOfDefaultElement, final EclipseRadioButton... choices) {
		// With no choices there is nothing to group, so no panel is built and null is returned.
		if (choices == null || choices.length == 0) {
			return null;
		}

		final ButtonGroup radioButtonGroup = new ButtonGroup();

		JPanel groupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		for (int i = 0; i < choices.length; i++) {
			final EclipseRadioButton radioButton = choices[i];
			// The index is 1-based: index 2 selects choices[1], and 0 or an index past the end
			// selects nothing.
			if (i == indexOfDefaultElement - 1) {
				// Selected before its listener is added, so the initial default does not set the
				// selected* fields; they stay null until getReportInfo or loadReport runs.
				radioButton.setSelected(true);
			}
			radioButtonGroup.add(radioButton);
			groupPanel.add(radioButton);

			radioButton.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// Reacting only to SELECTED means the deselect event from the previously
					// chosen button does not overwrite the field.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// The switch uses the help ID, and its case labels match the first string
						// given to each button's constructor in createOptionsPanel; a button with
						// any other help ID updates nothing.
						switch (radioButton.getHelpID()) {
						case "Display":
							selectedDisplayOptions = ((EclipseRadioButton) e.getSource()).getText();
							break;
						case "Bids":
							selectedBidOptions = ((EclipseRadioButton) e.getSource()).getText();
							break;
						case "Report Format":
							selectedReportFormat = ((EclipseRadioButton) e.getSource()).getText();
							break;
						case "Misc Charge Items":
							selectedMiscChargeItems = ((EclipseRadioButton) e.getSource()).getText();
							break;
						}
					}
				}
			});
		}
		groupPanel.setBorder(BorderFactory.createTitledBorder(groupTitle));
		return groupPanel;
	}

	/**
	 * Overriding AbstractReportPane's runReportAllowed. Checks all the required fields; the internal report format also requires a cost option.
	 *
	 * @return true/false if report is allowed to run
	 */
	@Override
	protected boolean runReportAllowed() {
		if (checkRequiredFields()) {
			// Only the Internal format asks for a cost option, and a null or blank answer blocks
			// the run; External runs keep the current costString.
			if (selectedReportFormat.equals("Internal")) {

				costString = getCostOption();
				if (costString == null || costString.trim().equals("")) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Method to build the parameter list passed to the report from the current screen inputs and options.
	 *
	 * @return A EDynArray object that contains the report parameters
	 */
	@Override
	protected EDynArray getParameterList() {
		EDynArray gpRangeEdynArray = new EDynArray();
		// The GP range goes out as one attribute with the minimum in value 1 and the maximum in
		// value 2, the layout loadReport reads from argument 17.
		gpRangeEdynArray.set(1, 1, mingpinput.getID());
		gpRangeEdynArray.set(1, 2, maxgpinput.getID());

		EDynArray sortByPagebreakEdynArray = new EDynArray();
		sortByPagebreakEdynArray.set(1, 1, sortByField.getID());
		// The page break goes out as "Yes" or "No" beside the sort field.
		sortByPagebreakEdynArray.set(1, 2, pageBreakOptionCheckBox.isSelected() ? "Yes" : "No");

		EDynArray parameterList = new EDynArray();

		// Attribute 1 comes from Tools.getBranchListParameter rather than from the branch field;
		// only attribute 2 uses the field's display string.
		parameterList.set(1, Tools.getBranchListParameter());
		parameterList.set(2, Tools.getBranchDisplayParameter(branchInputField.getDisplayString(), "1"));
		parameterList.set(3, startDateInputField.getID());
		parameterList.set(4, endDateInputField.getID());
		parameterList.set(5, sortByPagebreakEdynArray);
		parameterList.set(6, selectByInputField.getID());
		parameterList.set(7, specificSelectByInputField.getID());
		// The radio values go out as button text, for example "Exclude" for bids or "Internal" for
		// the format.
		parameterList.set(8, selectedBidOptions);
		parameterList.set(9, selectedReportFormat);
		parameterList.set(10, customerInputField.getID());
		parameterList.set(11, getSelectionCriteria());
		parameterList.set(12, costString);
		parameterList.set(13, selectedDisplayOptions);
		parameterList.set(14, gpRangeEdynArray);
		parameterList.set(15, selectedMiscChargeItems);

		return parameterList;
	}
}
