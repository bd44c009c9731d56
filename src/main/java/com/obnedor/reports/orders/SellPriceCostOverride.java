/*
 * Collects the settings for the Sell Price/Cost Overrides report in a Swing pane and packs them
 * into a positional EDynArray for the report routine. buildComponents creates every control, loads
 * the saved user settings through getUserScreenDefaults and copies them onto the controls through
 * getReportInfo, in that order. Radio clicks reach actionPerformed, which keeps the code fields
 * op, uod, sort_by and sns in step with the selected buttons. inputValueChanged caps the GP %
 * fields and makes an Only choice in Bids, Credits or Directs exclude and lock the other two.
 * runReportAllowed checks the input before a run, getParameterList builds the argument array, and
 * the Save Settings menu item stores the current choices.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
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
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class SellPriceCostOverride extends AbstractReportPane implements
		ActionListener, InputChangeListener {

	// variables for retaining last user-selected report settings
	private EDynArray screenDefaults;
	/**
	 * These default* fields mirror positions 4 to 15 of the settings array, one field per
	 * position, in the order of the lines below.
	 */
	private String defaultOverrideType, defaultSortBy, defaultODSD, defaultMinGP, defaultMaxGP, defaultIncItems;
	private String defaultOrderStatus, defaultQuanTypes, defaultPhysOverride;
	private Boolean defaultCommOver, defaultCogsOver, defaultPriceOver;
	/**
	 * Key for the stored settings string, used for both reading and writing.
	 */
	private static final String USER_SCREEN_SETTINGS = "Sell Price/Cost Overrides Report";

	/**
	 * Each pair or triple of radio buttons forms one ButtonGroup built in buildComponents.
	 */
	protected JRadioButton open_button, closed_button, both_button;
	protected JRadioButton writer_button, price_line_button;
	protected JRadioButton override_date, ship_date;
	protected JRadioButton include_stock, include_nonstock, include_both;
	protected JRadioButton include_physical, exclude_physical, only_physical;

	public SellPriceCostOverride() {
		super("S");
	}

	/**
	 * Maps each clicked radio button to a code: Open/Closed/Both give op 1/2/3, Override/Ship Date
	 * give uod 1/0, and the sort and stock buttons give text values. Physical-override buttons and
	 * the checkboxes have no case here, because getParameterList reads their state directly.
	 */
	public void actionPerformed(ActionEvent ev) {

		Object src = ev.getSource();

		if (src.equals(open_button)) {
			op = "1";
		}
		if (src.equals(closed_button)) {
			op = "2";
		}
		if (src.equals(both_button)) {
			op = "3";
		}
		if (src.equals(override_date)) {
			uod = "1";
		}
		if (src.equals(ship_date)) {
			uod = "0";
		}
		if (src.equals(writer_button)) {
			sort_by = "Writer";
		}
		if (src.equals(price_line_button)) {
			sort_by = "Price Line by Product";
		}
		if (src.equals(include_stock)) {
			sns = "Stock";
		}
		if (src.equals(include_nonstock)) {
			sns = "Nonstock";
		}
		if (src.equals(include_both)) {
			sns = "Both";
		}
		// Matches the command of the menu item added in addAdditionalFileMenuItems, so Save
		// Settings (or Ctrl+T) stores the current choices.
		if (ev.getActionCommand().equals("Save Settings")) {
			setUserScreenDefaults();
		}
	}

	/**
	 * Supplies one extra File menu entry; registering this pane as its listener routes the click
	 * to actionPerformed.
	 */
	protected EMenuItem[] addAdditionalFileMenuItems() {

		EMenuItem item[] = new EMenuItem[1];

		item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
				ActionEvent.CTRL_MASK, false));
		item[0].setParentPane(this);

		return item;
	}
	
	/**
	 * GP values above 999 are cleared. An Only choice in Bids, Credits or Directs sets the other
	 * two to Exclude and disables them. Directs Only also clears and disables Quantity Types.
	 * Leaving Only re-enables those fields but keeps them at Exclude; for example, Bids going Only
	 * to Include leaves Directs and Credits enabled, still Exclude.
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		// An empty new ID in a GP field is ignored, so clearing it never triggers the range checks
		// below.
		if (ev.getNewID().equals("") && (ev.getSource().equals(min_gp_percent)
				|| ev.getSource().equals(max_gp_percent))) return;
		else if(ev.getSource().equals(min_gp_percent)) {
			// Example: entering 1000 clears the field, while 999 is kept.
			int val = Integer.parseInt(ev.getNewID());
			if(val > 999){
				min_gp_percent.setValue("");
			}
			// Focus is returned to the field whether or not the value was cleared.
			min_gp_percent.requestFocus();
		} else if (ev.getSource().equals(max_gp_percent)) {
			int val = Integer.parseInt(ev.getNewID());
			if(val > 999){
				max_gp_percent.setValue("");
			}
			max_gp_percent.requestFocus();
		} else if (ev.getSource().equals(bidsField)) {
			if(bidsField.getID().equals("Only")) {
				directsField.setValue("Exclude");
				directsField.setEnabled(false);
				creditsField.setValue("Exclude");
				creditsField.setEnabled(false);
			} else if(ev.getOldID().equals("Only")) {
				directsField.setEnabled(true);
				creditsField.setEnabled(true);
			}		
		} else if (ev.getSource().equals(directsField)) {
			// Runs before the Only handling, so the warning sees the new Directs value and the
			// quantity types still in place.
			checkDirectWarning();
			if(directsField.getID().equals("Only")) {
				bidsField.setValue("Exclude");
				bidsField.setEnabled(false);
				creditsField.setValue("Exclude");
				creditsField.setEnabled(false);
				quantityTypesField.setValue("");
				quantityTypesField.setEnabled(false);
			} else if(ev.getOldID().equals("Only")) {
				bidsField.setEnabled(true);
				creditsField.setEnabled(true);
				quantityTypesField.setEnabled(true);
			}
		} else if(ev.getSource().equals(creditsField)) {
			if(creditsField.getID().equals("Only")) {
				directsField.setValue("Exclude");
				directsField.setEnabled(false);
				bidsField.setValue("Exclude");
				bidsField.setEnabled(false);
			} else if(ev.getOldID().equals("Only")) {
				directsField.setEnabled(true);
				bidsField.setEnabled(true);
			}
		} else if(ev.getSource().equals(quantityTypesField)) {
			checkDirectWarning();
		}
	}

	/**
	 * Argument positions are fixed: attributes 1 to 14, with 9 and 14 split into values. Example
	 * with the starting screen (Open, Override Date, Writer, Both, all overrides checked): 1="1",
	 * 2="1", 9.1 to 9.3="Include", 14.2="Writer", 14.3="Both". An unchecked box becomes "Exclude",
	 * and a cancelled answer of Yes becomes "1", otherwise "0".
	 */
	public EDynArray getParameterList() {

		String br_disp = Tools.getBranchDisplayParameter(branch_input
				.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		String optionComm = "Exclude", optionCOGS = "Exclude", optionPrice = "Exclude";
		String optionPhysical = "Include";
		String includeCanceled = "0";

		if (includeComm.isSelected())
			optionComm = "Include";

		if (includeCOGS.isSelected())
			optionCOGS = "Include";

		if (includePrice.isSelected())
			optionPrice = "Include";

		if (cancelled_input.getID().equals("Yes"))
			includeCanceled = "1";

		// Physical override defaults to Include when neither Exclude nor Only is selected.
		if (exclude_physical.isSelected())
			optionPhysical = "Exclude";
		else if (only_physical.isSelected())
			optionPhysical = "Only";
		
		EDynArray retVal = new EDynArray();

		// op, uod, sort_by and sns come from the code fields, so they must already agree with the
		// buttons; actionPerformed and getReportInfo keep them in step.
		retVal.set(1, op);
		retVal.set(2, uod);
		retVal.set(3, start_input.getID());
		retVal.set(4, end_input.getID());
		retVal.set(5, purge_through_input.getID());
		retVal.set(6, br_list);
		retVal.set(7, br_disp);
		retVal.set(8, getSelectionCriteria());
		retVal.set(9, 1, optionComm);
		retVal.set(9, 2, optionCOGS);
		retVal.set(9, 3, optionPrice);
		retVal.set(9, 4, optionPhysical);
		retVal.set(10, min_gp_percent.getID());
		retVal.set(11, max_gp_percent.getID());
		retVal.set(12, bidsField.getID());
		retVal.set(13, includeCanceled);
		retVal.set(14, 1, select_by.getID());
		retVal.set(14, 2, sort_by);
		retVal.set(14, 3, sns);
		retVal.set(14, 4, creditsField.getID());
		retVal.set(14, 5, directsField.getID());
		retVal.set(14, 6, (new EDynArray(quantityTypesField.getID())).lower(1));

		return (retVal);
	}

	public String getColumnSelectionPrefixCode () {
		return ("PRICE.OVRD");
	}

	public String getPhantomRoutine () {
		return ("PRC.PHR.OVR");
	}

	public String getReportTitle () {
		return ("Sell Price/Cost Overrides Report");
	}
	
	/**
	 * Created in buildComponents; every method that reads them assumes it has already run.
	 */
	protected DateInput start_input, end_input, purge_through_input;
	protected EclipseCheckBox includeComm, includeCOGS, includePrice;
	protected BranchInputField branch_input;
	protected NumberInput min_gp_percent, max_gp_percent;
	protected InputField select_by, cancelled_input, bidsField, creditsField, directsField, quantityTypesField;
	
	/**
	 * Order matters: controls first, then getUserScreenDefaults to load the settings, then
	 * getReportInfo, which writes those settings onto the controls and code fields.
	 */
	public void buildComponents() {
		
		// Start and end dates both begin at today's date.
		start_input = new DateInput("start_date", new Date(), true);
		start_input.addInputChangeListener(this);
		end_input = new DateInput("end_date", new Date(), true);
		purge_through_input = new DateInput("purch_date", true);
		// Pairs start with end; the second verifier treats the purge date as a start and the start
		// date as an end, so the purge date must come before the start date.
		new StartEndDateVerifier(start_input, end_input, this);
		StartEndDateVerifier StartPurgeVerifier = new StartEndDateVerifier(
				purge_through_input, start_input, this);
		StartPurgeVerifier.setErrorMessage("The purge date must occur before the start date.");

		branch_input = new BranchInputField("branch_input", 10, 1, false, false);
		branch_input.setAsInitialIDField(true);

		String opts = ",All,Price Increases,Price Decreases,Cost Increases,Cost Decreases";
		select_by = new InputField("select_by", new DataValidation(opts), 20,
				false);
		select_by.setValue("All");

		cancelled_input = new InputField("cancel_input", new YNValidation(), 5,
				false);
		cancelled_input.setValue("Yes");

		min_gp_percent = new NumberInput("min_gp_input", 0, true);
		min_gp_percent.setPreferredWidth(5);
		max_gp_percent = new NumberInput("max_gp_input", 0, true);
		max_gp_percent.setPreferredWidth(5);

		min_gp_percent.addInputChangeListener(this);
		max_gp_percent.addInputChangeListener(this);

		InputPanel toppanel = new InputPanel();

		toppanel.add("Select Start Date", start_input);
		toppanel.add("Select End Date", end_input);
		toppanel.add("Purge Through", purge_through_input);
		toppanel.add("Branch/Territory/All", branch_input);
		toppanel.add("Override Type", select_by);
		toppanel.add("Include Cancelled Orders", cancelled_input);
		
		bidsField = new InputField("bids", new DataValidation(",Include,Exclude,Only"), 20, true);
		bidsField.setValue("Include");
		bidsField.addInputChangeListener(this);
		toppanel.add("Bids", bidsField);
		  
		creditsField = new InputField("credits", new DataValidation(",Include,Exclude,Only"), 20, true);
		creditsField.setValue("Include");
		creditsField.addInputChangeListener(this);
		toppanel.add("Credits", creditsField);

		directsField = new InputField("directs", new DataValidation(",Include,Exclude,Only"), 20, true);
		directsField.setValue("Include");
		directsField.addInputChangeListener(this);
		toppanel.add("Directs", directsField);

		quantityTypesField = new InputField("quantityTypes", 
				new DataValidation("," + Tools.replace(Tools.getProdLocTypes(2, 0).toString(2), '\u00FD' , ",")), 20, true, "Multiple Quantity Types", "");
		quantityTypesField.addInputChangeListener(this);
		toppanel.add("Quantity Types", quantityTypesField);
		
		// The maximum field and its label sit beside the minimum field, so both GP limits share
		// the row labelled Minimum GP %.
		JPanel percentpanel = new JPanel(new BorderLayout());
		JPanel percentpanel2 = new JPanel(new BorderLayout());
		percentpanel.add(min_gp_percent, BorderLayout.WEST);
		percentpanel2.add(new JLabel("          Maximum GP %   "),
				BorderLayout.WEST);
		percentpanel2.add(max_gp_percent, BorderLayout.CENTER);
		percentpanel.add(percentpanel2, BorderLayout.CENTER);

		toppanel.add(new JLabel("Minimum GP %"), percentpanel);
		toppanel.setBorder(BorderFactory.createTitledBorder(""));

		// The initial selections here match the initial code values (op "1" and so on), but
		// getReportInfo later replaces them with the saved settings.
		ButtonGroup bg1 = new ButtonGroup();
		open_button = new EclipseRadioButton("", "Open");
		open_button.setSelected(true);
		open_button.addActionListener(this);
		bg1.add(open_button);
		closed_button = new EclipseRadioButton("", "Closed");
		closed_button.addActionListener(this);
		bg1.add(closed_button);
		both_button = new EclipseRadioButton("", "Both");
		both_button.addActionListener(this);
		bg1.add(both_button);
		JPanel bg1_panel = new JPanel(new GridLayout(3, 1));
		bg1_panel.add(open_button);
		bg1_panel.add(closed_button);
		bg1_panel.add(both_button);
		bg1_panel.setBorder(BorderFactory.createTitledBorder("Order Status"));



		ButtonGroup bg3 = new ButtonGroup();
		writer_button = new EclipseRadioButton("", "Writer");
		writer_button.addActionListener(this);
		writer_button.setSelected(true);
		bg3.add(writer_button);
		price_line_button = new EclipseRadioButton("", "Price Line by Product");
		price_line_button.addActionListener(this);
		bg3.add(price_line_button);
		// Three rows for two buttons leave one empty row, so the panel has the same three rows as
		// its neighbours.
		JPanel bg3_panel = new JPanel(new GridLayout(3, 1));
		bg3_panel.add(writer_button);
		bg3_panel.add(price_line_button);
		bg3_panel.setBorder(BorderFactory.createTitledBorder("Sort By"));

		ButtonGroup bg4 = new ButtonGroup();
		override_date = new EclipseRadioButton("", "Override Date");
		override_date.setSelected(true);
		override_date.addActionListener(this);
		bg4.add(override_date);
		ship_date = new EclipseRadioButton("", "Ship Date");
		ship_date.addActionListener(this);
		bg4.add(ship_date);
		JPanel bg4_panel = new JPanel(new GridLayout(3, 1));
		bg4_panel.add(override_date);
		bg4_panel.add(ship_date);
		bg4_panel.setBorder(BorderFactory.createTitledBorder("Override/Ship Date"));

		// The checkboxes have no listener; getParameterList and setReportInfo read isSelected at
		// the time they run.
		JPanel bg6_panel = new JPanel(new GridLayout(3, 1));
		includeComm = new EclipseCheckBox("includeComm", "Comm Cost", true);
		includeCOGS = new EclipseCheckBox("includeCOGS", "COGS", true);
		includePrice = new EclipseCheckBox("includePrice", "Price", true);
		bg6_panel.add(includeComm);
		bg6_panel.add(includeCOGS);
		bg6_panel.add(includePrice);
		bg6_panel.setBorder(BorderFactory.createTitledBorder("Include Overrides"));

		ButtonGroup bg7 = new ButtonGroup();
		// Although this pane listens to these buttons, actionPerformed has no case for them; the
		// selection is read directly when needed.
		include_physical = new EclipseRadioButton("", "Include");
		include_physical.addActionListener(this);
		include_physical.setSelected(true);
		bg7.add(include_physical);
		exclude_physical = new EclipseRadioButton("", "Exclude");
		exclude_physical.addActionListener(this);
		bg7.add(exclude_physical);
		only_physical = new EclipseRadioButton("", "Only");
		only_physical.addActionListener(this);
		bg7.add(only_physical);

		JPanel bg7_panel = new JPanel(new GridLayout(3, 1));
		bg7_panel.add(include_physical);
		bg7_panel.add(exclude_physical);
		bg7_panel.add(only_physical);
		bg7_panel.setBorder(BorderFactory.createTitledBorder("Physical Overrides"));

		ButtonGroup bg8 = new ButtonGroup();
		include_both = new EclipseRadioButton("", "Both");
		include_both.addActionListener(this);
		include_both.setSelected(true);
		bg8.add(include_both);
		include_stock = new EclipseRadioButton("", "Stock");
		include_stock.addActionListener(this);
		bg8.add(include_stock);
		include_nonstock = new EclipseRadioButton("", "NonStock");
		include_nonstock.addActionListener(this);
		bg8.add(include_nonstock);
		JPanel bg8_panel = new JPanel(new GridLayout(3, 1));
		bg8_panel.add(include_both);
		bg8_panel.add(include_stock);
		bg8_panel.add(include_nonstock);
		bg8_panel.setBorder(BorderFactory.createTitledBorder("Include Items"));

		// Order Status, Include Overrides and Physical Overrides form the upper row; Sort By,
		// Override/Ship Date and Include Items form the lower row.
		JPanel centerpanel = new JPanel(new GridLayout(1, 3));
		centerpanel.add(bg1_panel);
		centerpanel.add(bg6_panel);
		centerpanel.add(bg7_panel);

		JPanel bottompanel = new JPanel(new GridLayout(1, 3));
		bottompanel.add(bg3_panel);
		bottompanel.add(bg4_panel);
		bottompanel.add(bg8_panel);

		JPanel buttonspanel = new JPanel(new BorderLayout());
		buttonspanel.add(centerpanel, BorderLayout.NORTH);
		buttonspanel.add(bottompanel, BorderLayout.SOUTH);

		getUserScreenDefaults();

		setLayout(new BorderLayout());
		add(toppanel, BorderLayout.CENTER);
		add(buttonspanel, BorderLayout.SOUTH);

		getReportInfo();
		setTitle("Sell Price/Cost Overrides Report");
	}
	
	/**
	 * Blocks the run when start date, end date, branch or override type is blank. It then may move
	 * the purge date. Finally it asks GET.BR.LOG.OVRDS which of the selected branches lack
	 * override logging; an empty answer lets the report run at once.
	 */
	public boolean runReportAllowed() {

		String sd = start_input.getID();
		String ed = end_input.getID();
		// The purge date is read in its Eclipse date form while the start date is read as its ID,
		// and the two are compared below.
		String pd = purge_through_input.getEclipseDate();
		String br = branch_input.getID();
		String sb = select_by.getID();

		if (sd.equals("") || ed.equals("") || br.equals("") || sb.equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this,
					"You must select a start date, an end date, a branch, "
							+ "and a Price/Cost item.");
			return (false);
		}

		// If the purge date is equal to the start date and the start date is a
		// numeric entry,
		// put the start date in the purge through date - 1.

		if (pd.equals(sd) && Tools.isNumeric((start_input.getID()), false)) {
			// Example: a numeric start value of 18000 makes the purge-through ID "17999", one day
			// earlier.
			purge_through_input.setID(""
					+ ((Tools.uniInt((start_input.getValue()))) - 1));
		}

		// If the subroutine call throws, the error is logged and the method falls through to
		// return true, so a failed check does not stop the report.
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("GET.BR.LOG.OVRDS", 2);
			sbr.setArg(0, branch_input.getID());
			sbr.call();
			String ovrds = sbr.getArg(1);
			if (ovrds.equals(""))
				return (true);
			int ret_val = EclipseOptionPane.showConfirmDialog("runReportAllowed3", this,
					"Warning!! Price Overrides Logging is not Enabled for Br# : "
							+ ovrds, "Warning", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
			if (ret_val == JOptionPane.OK_OPTION)
				return (false);
			else
				return (true);

		} catch (Exception ue) {
			LOGGER.error("Failed to complete call to subroutine GET.BR.LOG.OVRDS.", ue);
		}
		return (true);

	}
	
	/**
	 * This method retrieves what the user had last selected when the Save
	 * Settings menu option was invoked.
	 */
	protected void getUserScreenDefaults() {
		
		// Settings are stored as one lowered string and raised one level here, reversing
		// lowerString(1) in setUserScreenDefaults. Positions 1 to 3 are not used. Without saved
		// settings the fallback is All, Writer, Override Date, blank GP limits, all three
		// overrides on, Both items, Open and no quantity types.
		String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
		if (!defaults.equals("")) {
			screenDefaults = new EDynArray(defaults).raise(1);
		} else { // User settings haven't been saved yet, so set initial values.
			screenDefaults = new EDynArray();
			screenDefaults.set(4, "All");
			screenDefaults.set(5, "Writer");
			screenDefaults.set(6, "Override Date");
			screenDefaults.set(7, "");
			screenDefaults.set(8, "");
			screenDefaults.set(9, true);
			screenDefaults.set(10, true);
			screenDefaults.set(11, true);
			screenDefaults.set(12, "Both");
			screenDefaults.set(13, "Open");
			screenDefaults.set(14, "");
			// Stored as 1, which getReportInfo treats as Include, since it is neither Exclude nor
			// Only.
			screenDefaults.set(15, 1);
		}
		defaultOverrideType = screenDefaults.get(4).toString();
		defaultSortBy = screenDefaults.get(5).toString();
		defaultODSD = screenDefaults.get(6).toString();
		defaultMinGP = screenDefaults.get(7).toString();
		defaultMaxGP = screenDefaults.get(8).toString();
		// parseBoolean yields true only for the text "true" (any case), so any other stored value
		// unchecks the box.
		defaultCommOver = Boolean.parseBoolean(screenDefaults.get(9).toString());
		defaultCogsOver = Boolean.parseBoolean(screenDefaults.get(10).toString());
		defaultPriceOver = Boolean.parseBoolean(screenDefaults.get(11).toString());
		defaultIncItems = screenDefaults.get(12).toString();
		defaultOrderStatus = screenDefaults.get(13).toString();
		defaultQuanTypes = screenDefaults.get(14).toString();
		defaultPhysOverride = screenDefaults.get(15).toString();
	}

	/**
	 * This method stores what was last selected when the Save Settings menu option was invoked.
	 */
	protected void setUserScreenDefaults() {

		// Copies the current controls into the default* fields first, so the array below reflects
		// the screen as it is now.
		setReportInfo();

		EDynArray userDefaults = new EDynArray();
		userDefaults.set(4, defaultOverrideType);
		userDefaults.set(5, defaultSortBy);
		userDefaults.set(6, defaultODSD);
		userDefaults.set(7, defaultMinGP);
		userDefaults.set(8, defaultMaxGP);
		userDefaults.set(9, defaultCommOver);
		userDefaults.set(10, defaultCogsOver);
		userDefaults.set(11, defaultPriceOver);
		userDefaults.set(12, defaultIncItems);
		userDefaults.set(13, defaultOrderStatus);
		userDefaults.set(14, defaultQuanTypes);
		userDefaults.set(15, defaultPhysOverride);
		
		// Writes only when the settings changed; replacing screenDefaults afterwards means a
		// repeat save with no changes writes nothing.
		if (!userDefaults.equals(screenDefaults)) {
			// Update the User/Screen Defaults file to use the report settings the next time this user runs this report
			setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1).toString());
			saveScreenSettings();
			screenDefaults = userDefaults;
		}
	}
	
	/**
	 * This method applies the saved defaults to the screen controls.
	 */
	private void getReportInfo() {
		// Each radio selection is paired with its code assignment, so op, uod, sort_by and sns
		// match the shown buttons without relying on actionPerformed.
		select_by.setValue(defaultOverrideType);
		// Any value other than "Writer" selects Price Line by Product.
		if (defaultSortBy.equals("Writer")) {
			writer_button.setSelected(true);
			sort_by = "Writer";
		} else {
			price_line_button.setSelected(true);
			sort_by = "Price Line by Product";
		}
		if (defaultODSD.equals("Override Date")) {
			override_date.setSelected(true);
			uod = "1";
		} else {
			ship_date.setSelected(true);
			uod = "0";
		}
		min_gp_percent.setValue(defaultMinGP);
		max_gp_percent.setValue(defaultMaxGP);
		includeComm.setSelected(defaultCommOver);
		includeCOGS.setSelected(defaultCogsOver);
		includePrice.setSelected(defaultPriceOver);
		// Anything other than Both or Stock, including the saved "NonStock", falls to the nonstock
		// button.
		if (defaultIncItems.equals("Both")) {
			include_both.setSelected(true);
			sns = "Both";
		} else if (defaultIncItems.equals("Stock")) {
			include_stock.setSelected(true);
			sns = "Stock";
		} else {
			include_nonstock.setSelected(true);
			sns = "Nonstock";
		}
		if (defaultOrderStatus.equals("Open")) {
			open_button.setSelected(true);
			op = "1";
		} else if (defaultOrderStatus.equals("Closed")) {
			closed_button.setSelected(true);
			op = "2";
		} else {
			both_button.setSelected(true);
			op = "3";
		}
		quantityTypesField.setValue(defaultQuanTypes);
		// Physical override has no code field; getParameterList reads these buttons directly.
		if (defaultPhysOverride.equals("Exclude")) {
			exclude_physical.setSelected(true);
		} else if (defaultPhysOverride.equals("Only")) {
			only_physical.setSelected(true);
		} else {
			include_physical.setSelected(true);
		}
	}

	/**
	 * This method saves what should be retrieved next time.
	 */
	private void setReportInfo() {
		// Only the first value of each field is kept in the settings.
		defaultOverrideType = select_by.getValue().get(1).toString();
		if (writer_button.isSelected()) {
			defaultSortBy =  "Writer";
		} else {
			defaultSortBy = "Price Line by Product";
		}
		if (override_date.isSelected()) {
			defaultODSD =  "Override Date";
		} else {
			defaultODSD =  "Ship Date";
		}
		defaultMinGP = min_gp_percent.getValue().get(1).toString();
		defaultMaxGP = max_gp_percent.getValue().get(1).toString();
		defaultCommOver = includeComm.isSelected();
		defaultCogsOver = includeCOGS.isSelected();
		defaultPriceOver = includePrice.isSelected();
		if (include_both.isSelected()) {
			defaultIncItems = "Both";
		} else if (include_stock.isSelected()) {
			defaultIncItems = "Stock";
		} else {
			defaultIncItems = "NonStock";
		}
		// Also resets op here, so a save keeps the order-status code in line with the selected
		// button.
		if (open_button.isSelected()) {
			defaultOrderStatus = "Open";
			op = "1";
		} else if (closed_button.isSelected()) {
			defaultOrderStatus = "Closed";
			op = "2";
		} else {
			defaultOrderStatus = "Both";
			op = "3";
		}
		defaultQuanTypes = quantityTypesField.getValue().get(1).toString();
		if (exclude_physical.isSelected()) {
			defaultPhysOverride = "Exclude";
		} else if (only_physical.isSelected()) {
			defaultPhysOverride = "Only";
		} else {
			defaultPhysOverride = "Include";
		}
	}
	
	/**
	 * Shows a warning when Directs is Include and at least one quantity type is chosen. It is
	 * called after changes to either field.
	 */
	private void checkDirectWarning() {
		String qty = quantityTypesField.getValue().toString();
		String dir = directsField.getID();

		if (dir.equals("Include") && !qty.equals("")) {
			EclipseOptionPane.showConfirmDialog("directWarning", this,
					"Quantity Types will not be applied to Directs.", "Warning",
					EclipseOptionPane.OK_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Initial codes: op "1" is Open, uod "1" is Override Date; these match the buttons that start
	 * out selected.
	 */
	protected String op = "1";
	protected String uod = "1";
	protected String select = "All";
	protected String sort_by = "Writer";
	protected String sns = "Both";
	private static final Logger LOGGER = Logger.getLogger(SellPriceCostOverride.class);
}
