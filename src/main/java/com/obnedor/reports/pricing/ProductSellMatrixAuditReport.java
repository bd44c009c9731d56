/*
 * Builds a Swing parameter form for a product sell-matrix audit report and turns the user's
 * choices into a numbered parameter list for the routine named by getPhantomRoutine.
 * buildComponents hands off to initComponents, which puts the input fields in an InputPanel at the
 * top and the three customer-specific radio buttons at the bottom. The two GP% check boxes send
 * action events to actionPerformed, which unlocks or locks the matching number field.
 * runReportAllowed shows an error dialog and returns false when the effective date is blank, and
 * getParameterList reads every field into slots 1 to 13.
 */
package com.obnedor.reports.pricing;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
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
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductSellMatrixAuditReport extends AbstractReportPane {
	private static final long serialVersionUID = 1L;
	/**
	 * All three buttons go into one ButtonGroup, so at most one can be selected; exclude is
	 * selected at start.
	 */
	protected EclipseRadioButton include, exclude, only;
	protected JCheckBox show_active;

		
	protected BranchInputField branch_field;
	protected DateInput effective_date_field;
	protected InputField price_line_field, sell_group_field, price_class_field, customer_field, product_rank_field, compare_to_field;
	protected NumberInput gp_under_field, gp_over_field;

	/**
	 * Each box sets whether its GP threshold field is editable and whether that threshold is sent
	 * as parameter 10 or 11.
	 */
	private EclipseCheckBox showGPUnderCheck;
	private EclipseCheckBox showGPOverCheck;
	
	protected JLabel 
		customer_specific, percentage1, percentage2, 
		show_gpunder, or_over;
	
	protected void buildComponents() {	
		initComponents();
	}
	
	/**
	 * Both check boxes report to this one listener, so the action command tells them apart; the
	 * field's editable state follows the box, ticked makes it editable and unticked locks it
	 * again. Any other command changes nothing.
	 */
	public void actionPerformed(ActionEvent evt) {
		if(evt.getActionCommand().equals(showGPOverCheck.getActionCommand()))
			gp_over_field.setEditable(showGPOverCheck.isSelected());		
		else if(evt.getActionCommand().equals(showGPUnderCheck.getActionCommand()))
			gp_under_field.setEditable(showGPUnderCheck.isSelected());	
	}
	
	
	protected String getPhantomRoutine() { 
		return "PRD.PHR.MATRIX.AUDIT"; 
	}

	protected String getReportTitle() { 
		return "Product Sell Matrix Audit Report"; 
	}

	
	protected void initComponents() {
		
    	setLayout(new BorderLayout(5, 5));
    	branch_field = new BranchInputField("Branch",10,1,false,false);
    	branch_field.setAsInitialIDField(true);
   	
    	effective_date_field = new DateInput("Effective Date", new Date(), true);
    	price_line_field = new InputField("Price Line", new Validation ("PRICE.LINE,1", "MCU"), -1, true, "Price Lines", "");
    	sell_group_field = new InputField("Sell Group", new Validation("PRICE-GRP,1", "MCU"), -1, true, "Sell Groups", "");
    	price_class_field = new InputField("Price Class", new Validation ("S:VERF.PRICE.CLASS", "MCU"), -1, true, "Price Classes", "");
    	customer_field = new InputField("CUSTOMER", new CustomerValidation(), 35, true);
    	// Rank is one character wide and starts at "5" below.
    	product_rank_field = new InputField("Product Rank", new DataValidation(",1,2,3,4,5"), 1, true);
    	compare_to_field = new InputField("Compare-to", new Validation("S:VERF.GLOBAL.BASIS", ""), -1, true);
    	
    	gp_under_field = new NumberInput("GP_Under");
    	gp_over_field = new NumberInput("GP_Over");
    		
    	product_rank_field.setValue("5");
    	// Sets the ID to today's date in the Eclipse form, so getParameterList sends a date in
    	// slot 3 even if the user never edits the field.
    	effective_date_field.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
    	// Both GP thresholds are capped at 999.0.
    	gp_under_field.setMaximumRange(999.0);
    	gp_over_field.setMaximumRange(999.0);
   		compare_to_field.setValue("COGS-COST");
    	   	
    	include = new EclipseRadioButton("Customer Specific", "Include");
    	exclude = new EclipseRadioButton("Customer Specific", "Exclude");
    	only = new EclipseRadioButton("Customer Specific", "Only");
    	ButtonGroup buttons1 = new ButtonGroup();
    	buttons1.add(include);
    	buttons1.add(exclude);
    	buttons1.add(only);
    	// With exclude selected by default, slot 13 is "Exclude" unless the user picks another
    	// button.
    	exclude.setSelected(true);
   
    	InputPanel ipnorth = new InputPanel();
    	ipnorth.add("Branch/Territory", branch_field);
    	ipnorth.add("Effective Date", effective_date_field);
    	ipnorth.add("Price Lines", price_line_field);
    	ipnorth.add("Sell Groups", sell_group_field);
    	ipnorth.add("Price Classes", price_class_field);
    	ipnorth.add("Customer", customer_field);
    	ipnorth.add("Product Rank #", product_rank_field);
    	ipnorth.add("Compare To", compare_to_field);
    	
		showGPOverCheck = new EclipseCheckBox("show_over", "Show Items with GP% Over (Min GP%)");
		showGPUnderCheck = new EclipseCheckBox("show_under", "Show Items with GP% Under (Max GP%)");
		showGPOverCheck.addActionListener(this);
		showGPUnderCheck.addActionListener(this);
		
		// Each check box serves as the label of its own number field.
		ipnorth.add(showGPUnderCheck, gp_under_field);
    	ipnorth.add(showGPOverCheck, gp_over_field);
    	
		// Fields start locked to match the unticked boxes; actionPerformed unlocks them.
		gp_under_field.setEditable(false);
		gp_over_field.setEditable(false);
		
		// Selected by default, so slot 12 is 1 unless the user unticks it.
		show_active = new EclipseCheckBox("Show Active Products", "Show only Active Products");
    	show_active.setSelected(true);
    	   	   	
    	customer_specific = new JLabel("Customer-Specific");
    	// setLabelFor makes the C mnemonic move focus to the include button.
    	customer_specific.setDisplayedMnemonic('C');
    	customer_specific.setLabelFor(include);
    	    
    	ipnorth.add(show_active);
    	
    	JPanel jpcustomer = new JPanel();
    	jpcustomer.setLayout(new GridLayout(1,3));
    	jpcustomer.setBorder(new LabelBorder(jpcustomer, customer_specific, 2));
    	jpcustomer.add(include);    	
    	jpcustomer.add(exclude);
    	jpcustomer.add(only);
  
    	add(ipnorth,BorderLayout.NORTH);
    	add(jpcustomer,BorderLayout.SOUTH);
	}
	
	/**
	 * Only the effective date is required; on a blank ID the error names the field and focus goes
	 * back to it.
	 */
	public boolean runReportAllowed() {
		if (effective_date_field.getID().equals("")) {
			showErrorMsg("Effective date field");
			effective_date_field.requestFocus();
			return false;
		} else return true;
	}
	
	public void showErrorMsg(String what_error) {
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, 
			what_error + " must not be blank!", 
			getTitle());
	}

	/**
	 * Slots are numbered from 1. Slots 10 and 11 stay unset when their GP box is unticked, slot 12
	 * holds the number 1 or 0, and slot 13 falls back to "Exclude" if no button is selected. With
	 * the defaults, slot 8 is "5", slot 9 "COGS-COST", slot 12 is 1 and slot 13 "Exclude".
	 */
	public EDynArray getParameterList() {
		
		// The branch display text comes from the field's display string; the branch list comes
		// from Tools and does not read this form.
		String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(),"1");
		String br_list = Tools.getBranchListParameter();
	
		EDynArray list1 = new EDynArray();
		list1.set(1,br_list);
		list1.set(2,br_disp);
		list1.set(3,effective_date_field.getID());
		list1.set(4,price_line_field.getID());
		list1.set(5,sell_group_field.getID());
		list1.set(6,price_class_field.getID());
		list1.set(7,customer_field.getID());
		list1.set(8,product_rank_field.getID());
		list1.set(9,compare_to_field.getID());
		if(showGPOverCheck.isSelected()) 
			list1.set(10,gp_over_field.getID());
		if(showGPUnderCheck.isSelected())
			list1.set(11,gp_under_field.getID());
		if(show_active.isSelected())
			list1.set(12,1);
		else
			list1.set(12,0);
		if(include.isSelected())
			list1.set(13,"Include");
		else if(exclude.isSelected())
			list1.set(13,"Exclude");
		else if(only.isSelected())
			list1.set(13,"Only");
		else
			list1.set(13,"Exclude");          		 
			
		return list1;
	}
}
