/*
 * Builds a Swing parameter form for the customer sales comparison report and turns its settings
 * into a numbered parameter list for the SLS.PHR.CUST.COMPR routine. buildComponents hands off to
 * initComponents, which creates the inputs, groups the radio buttons and lays the form out in
 * three bands. runReportAllowed stores the cost option in a field that getParameterList later
 * writes into slot 9, so the check has to run before the list is built. getParameterList reads
 * each control into fixed slots 1 through 15, turning each radio group into a fixed word.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomerSalesComparisonReport extends AbstractReportPane {

	
	/**
	 * Ten radio buttons split into four groups: outside/inside, calendar/fiscal,
	 * bill_to/ship_to/parent and include/exclude/only. Selecting one button clears the others in
	 * its group only.
	 */
	protected EclipseRadioButton outside;
	protected EclipseRadioButton inside;
	protected EclipseRadioButton calendar;
	protected EclipseRadioButton fiscal;
	protected EclipseRadioButton bill_to;
	protected EclipseRadioButton ship_to;
	protected EclipseRadioButton parent;
	protected EclipseRadioButton include;
	protected EclipseRadioButton exclude;
	protected EclipseRadioButton only;
	protected JCheckBox suppress_accounts;
	protected JCheckBox include_blank;
	protected BranchInputField home_branch_field;
	protected BranchInputField sales_branch_field;
	protected DateInput as_of_date_field;
	protected InputField salesperson_field;
	protected InputField sort_by_field;
	protected InputField report_currency_field;
	protected NumberInput only_show_top_field;
	
	/**
	 * Captions that become the titled borders of the four south panels; misc_charges is the only
	 * one given no mnemonic or label target.
	 */
	protected JLabel salesperson_type;
	protected JLabel calendar_fiscal;
	protected JLabel customer_level;
	protected JLabel misc_charges;
	
	protected void buildComponents() {
		initComponents();
	}
	
	protected String getPhantomRoutine() {
		return "SLS.PHR.CUST.COMPR";
	}
	
	protected String getReportTitle() {
		return "Customer Sales Comparison Report";
	}

	protected void initComponents() {
		setLayout(new BorderLayout(5, 5));
		// Both branch fields take the same 1, false, false arguments, but only the home branch
		// field is marked as the initial ID field.
		home_branch_field = new BranchInputField("home_brach_inp", 45, 1, false, false);
		sales_branch_field = new BranchInputField("sales_branch_inp", 10, 1, false, false);
		home_branch_field.setAsInitialIDField(true);
		as_of_date_field = new DateInput("as_of_date_inp", new Date(), true);
		salesperson_field = new InputField("salesperson_inp", new Validation("INITIALS", ""), 15, true);
		// The sort choices are given as one comma-joined string, and the chosen value is passed on
		// unchanged as slot 5.
		sort_by_field = new InputField("sort_by_inp", 
				new DataValidation(",Salesperson,Salesperson Summary,LYTD Sales,LYTD-GP$,LYTD-GP%,Salesperson-LYTD Sales,Salesperson-LYTD-GP$,Salesperson-LYTD-GP%,Customer,MTD Sales,MTD-GP$,MTD-GP%,Salesperson-MTD Sales,Salesperson-MTD-GP$,Salesperson-MTD-GP%,Salesperson by SelCode,YTD Sales,YTD-GP$,YTD-GP%,Salesperson-YTD Sales,Salesperson-YTD-GP$,Salesperson-YTD-GP%"),
				23, true);

		report_currency_field = new CurrencyInputField("report_currency_inp", true, false);
		only_show_top_field = new NumberInput("only_show_top_inp");
		
		// Defaults: sorting starts at Salesperson, and the date ID is set to today through
		// ToolsDateTime.convertDateJavaToEclipse, matching the Date given to the constructor.
		sort_by_field.setValue("Salesperson");
		as_of_date_field.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		
		outside = new EclipseRadioButton("outside_inp","Outside");
		inside = new EclipseRadioButton("inside_inp","Inside");
		calendar = new EclipseRadioButton("calendar_inp","Calendar");
		fiscal = new EclipseRadioButton("fiscal_inp","Fiscal");
		bill_to = new EclipseRadioButton("bill_to_inp","Bill-To");
		ship_to = new EclipseRadioButton("ship_to_inp","Ship-To");
		parent = new EclipseRadioButton("parent_inp","Parent");
		include = new EclipseRadioButton("include_inp","Include");
		exclude = new EclipseRadioButton("exclude_inp","Exclude");
		only = new EclipseRadioButton("only_inp","Only");

		// Each button belongs to exactly one of these groups, so a choice in one group never
		// clears a choice in another.
		ButtonGroup buttons1 = new ButtonGroup();
		ButtonGroup buttons2 = new ButtonGroup();
		ButtonGroup buttons3 = new ButtonGroup();
		ButtonGroup buttons4 = new ButtonGroup();
		buttons1.add(outside);
		buttons1.add(inside);
		buttons2.add(calendar);
		buttons2.add(fiscal);
		buttons3.add(bill_to);
		buttons3.add(ship_to);
		buttons3.add(parent);
		buttons4.add(include);
		buttons4.add(exclude);
		buttons4.add(only);
		
		// One button per group is preselected, so each group starts with a selection for the
		// if/else chains in getParameterList to read. Each chain's final else repeats these same
		// defaults: Outside, Fiscal, Bill-To and Exclude.
		outside.setSelected(true);
		fiscal.setSelected(true);
		bill_to.setSelected(true);
		exclude.setSelected(true);
		
		InputPanel ipnorth = new InputPanel();
		ipnorth.add(new JLabel("Home Branch/Territory"),home_branch_field);
		ipnorth.add(new JLabel("Sales Branch/Territory"),sales_branch_field);
		ipnorth.add(new JLabel("As of Date"),as_of_date_field);
		ipnorth.add(new JLabel("Salesperson"),salesperson_field);
		ipnorth.add(new JLabel("Sort By"),sort_by_field);
		ipnorth.add(new JLabel("Report Currency"),report_currency_field);
		ipnorth.add(new JLabel("Only Show Top"),only_show_top_field);
		
		JPanel jpcenter = new JPanel();
		jpcenter.setLayout(new BoxLayout(jpcenter, BoxLayout.X_AXIS));
		
		// Suppress accounts starts checked and include blank starts clear; they feed slots 14 and
		// 10 as 1 or 0.
		suppress_accounts = new EclipseCheckBox("suppress_account_chbx","Suppress Accounts with No Activity");
		include_blank = new EclipseCheckBox("include_chbx","Include Blank Home Branch");
		suppress_accounts.setSelected(true);
		
		jpcenter.add(suppress_accounts);
		jpcenter.add(include_blank);
		
		JPanel jpsouth = new JPanel();
		jpsouth.setLayout(new BoxLayout(jpsouth, BoxLayout.X_AXIS));
		
		salesperson_type = new JLabel("Salesperson Type");
		calendar_fiscal = new JLabel("Calendar/Fiscal");
		customer_level = new JLabel("Customer Level");
		misc_charges = new JLabel("Miscellaneous Charges");
		
		// Through setLabelFor, each mnemonic moves focus to the first button of its group.
		salesperson_type.setDisplayedMnemonic('T');
		salesperson_type.setLabelFor(outside);
		
		calendar_fiscal.setDisplayedMnemonic('C');
		calendar_fiscal.setLabelFor(calendar);
		
		customer_level.setDisplayedMnemonic('L');
		customer_level.setLabelFor(bill_to);
		
		JPanel jpsalesperson = new JPanel();
		jpsalesperson.setLayout(new GridLayout(2,1));
		jpsalesperson.setBorder(new LabelBorder(jpsalesperson, salesperson_type, 2));
		jpsalesperson.setMinimumSize(new Dimension(1000,110));
		jpsalesperson.add(outside);
		jpsalesperson.add(inside);
		
		JPanel jpcalendar = new JPanel();
		jpcalendar.setLayout(new GridLayout(2,1));
		jpcalendar.setBorder(new LabelBorder(jpcalendar, calendar_fiscal, 2));
		jpcalendar.setMinimumSize(new Dimension(1000,110));
		jpcalendar.add(calendar);
		jpcalendar.add(fiscal);
		
		JPanel jpcustomer = new JPanel();
		jpcustomer.setLayout(new GridLayout(3,1));
		jpcustomer.setBorder(new LabelBorder(jpcustomer, customer_level, 2));
		jpcustomer.setMinimumSize(new Dimension(1000,110));
		jpcustomer.add(bill_to);
		jpcustomer.add(ship_to);
		jpcustomer.add(parent);
		
		JPanel jpmisc = new JPanel();
		jpmisc.setLayout(new GridLayout(3,1));
		jpmisc.setBorder(new LabelBorder(jpmisc, misc_charges, 2));
		jpmisc.setMinimumSize(new Dimension(1000,110));
		jpmisc.add(include);
		jpmisc.add(exclude);
		jpmisc.add(only);
		
		jpsouth.add(jpsalesperson);
		jpsouth.add(jpcalendar);
		jpsouth.add(jpcustomer);
		jpsouth.add(jpmisc);
		
		// Text inputs go north, the two checkboxes in the center, and the four radio panels side
		// by side along the south.
		add(ipnorth,BorderLayout.NORTH);
		add(jpcenter,BorderLayout.CENTER);
		add(jpsouth,BorderLayout.SOUTH);
		
	}
	
	/**
	 * Holds the cost option captured by runReportAllowed and read by getParameterList for slot 9.
	 * If the list is built before any check, slot 9 gets this empty initial value.
	 */
	private String cost_string = "";
	/**
	 * Blocks the run when getCostOption returns null or an empty string; otherwise the value is
	 * kept for the parameter list.
	 */
	public boolean runReportAllowed() {
		cost_string = getCostOption();
		if (cost_string == null || cost_string.equals("")) return false;
		return true;
	}
	
	/**
	 * The slot 15 payload, rebuilt on every getParameterList call from the currency ID and the
	 * miscellaneous charges choice.
	 */
	private String addl_data = "";
	public EDynArray getParameterList() {
		// The home branch uses key "1" and the sales branch key "2" for both display and list
		// parameters. The home list and display go in slots 1 and 2, the sales ones in slots 7 and
		// 8.
		String br_disp1 = Tools.getBranchDisplayParameter(home_branch_field.getDisplayString(), "1", "1", "");
		String br_list1 = Tools.getBranchListParameter("1");
		String br_disp2 = Tools.getBranchDisplayParameter(sales_branch_field.getDisplayString(), "2", "1", "");
		String br_list2 = Tools.getBranchListParameter("2");
		
		EDynArray list1 = new EDynArray();
		list1.set(1, br_list1);
		list1.set(2, br_disp1);
		list1.set(3, as_of_date_field.getID());
		list1.set(4, salesperson_field.getID());
		list1.set(5, sort_by_field.getID());
		
		// Slot 6 is Calendar only when that button is selected, and Fiscal otherwise.
		if (calendar.isSelected()) list1.set(6, "Calendar");
		else list1.set(6, "Fiscal");
		
		list1.set(7, br_list2);
		list1.set(8, br_disp2);
		list1.set(9, cost_string);
		
		// Checkbox states are written as the integers 1 or 0, not as strings, here and in slot 14.
		if (include_blank.isSelected()) list1.set(10, 1);
		else list1.set(10, 0);
		
		// Customer level and salesperson type each map the selected button to its label, falling
		// back to the preselected default.
		if (bill_to.isSelected()) list1.set(11, "Bill-To");
		else if (ship_to.isSelected()) list1.set(11, "Ship-To");
		else if (parent.isSelected()) list1.set(11, "Parent");
		else list1.set(11, "Bill-To");
		
		if (outside.isSelected()) list1.set(12, "Outside");
		else if (inside.isSelected()) list1.set(12, "Inside");
		else list1.set(12, "Outside");
		
		list1.set(13, only_show_top_field.getID());
		
		if (suppress_accounts.isSelected()) list1.set(14, 1);
		else list1.set(14, 0);
		
		// Slot 15 packs two values into one string: the report currency ID, then the ý character,
		// then Include, Exclude or Only. For example, a currency ID of USD with Exclude selected
		// gives USDýExclude.
		addl_data = report_currency_field.getID();
		if (include.isSelected()) addl_data += "ý" + "Include";
		else if (exclude.isSelected()) addl_data += "ý" + "Exclude";
		else if (only.isSelected()) addl_data += "ý" + "Only";
		else addl_data += "ý" + "Exclude";
		
		list1.set(15, addl_data);
		
		return list1;
	}
}
