/*
 * Builds and runs the Detailed Invoice GP% report pane. buildComponents creates and lays out the
 * inputs. reportFrameOpened then calls the PRC.GP.PREVIEW.INIT subroutine to fill the Display
 * Costs choices from the user's authorization levels and to load the minimum/maximum GP% defaults,
 * so it needs the fields buildComponents created. runReportAllowed stops the run at the first
 * missing required field. getParameterList turns the Yes/No answers into 0/1 flags and packs
 * fifteen positions for the PRC.PHR.GP.PREVIEW phantom routine. inputValueChanged keeps Ignore
 * Invoice Print Copies at No while Auto Set Print Status is No.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

public class DetailedInvoiceGPPercent extends AbstractReportPane implements InputChangeListener {

	protected DateInput startinput;

	protected DateInput endinput;

	protected InputField selectbranchinput;
	
	protected InputField sortbyinput;
	protected InputField batchidinput;
	protected InputField set_print_input;
	protected InputField include_misc_input;
	protected InputField select_print_status_input;
	protected InputField cost_input;
	protected InputField ignore_print_input;
	protected InputField ordered_input;
	protected InputField consign_input;
	protected InputField xfer_input;
	protected NumberInput mingpinput;
	protected NumberInput maxgpinput;
	protected BranchInputField branchinput;
	protected StartEndDateVerifier verifier;
	
	public DetailedInvoiceGPPercent() {		
		super("S");
	}	
	
	
	// Method to set up prior to display
	@Override
	public void reportFrameOpened(EclipseFrameEvent ev) {
		// Each option added below starts with a comma, in the same form as the other
		// DataValidation strings such as ",Include,Exclude,Only". With both authorizations this
		// ends as ",Generic Cost,Cost of Goods Sold,Both,None".
		String costValidation = "";
		final int GENERIC_COST_AUTHORIZATION_LEVEL = 2;
		final String AUTHORIZED_VIEW_OR_EDIT = "1";
		try {
			EclipseSubroutine subr = new EclipseSubroutine("PRC.GP.PREVIEW.INIT",2);
			subr.call();
			// Argument 0 holds the authorization levels: attribute 1 for cost of goods sold,
			// attribute 2 for generic cost, each compared with "1". Argument 1 holds the control
			// settings.
			EDynArray auth_levels = new EDynArray(subr.getArg(0));
			EDynArray ctrl_settings = new EDynArray(subr.getArg(1));
			
			
			//Set Cost Validation Options
			boolean costGoodsOK = auth_levels.get(1,1).toString().equals(AUTHORIZED_VIEW_OR_EDIT);
			boolean genericCostOK = auth_levels.get(GENERIC_COST_AUTHORIZATION_LEVEL,1).toString().equals(AUTHORIZED_VIEW_OR_EDIT);
			
			if(genericCostOK){
				costValidation = costValidation + ",Generic Cost";
			}
			if(costGoodsOK){
				costValidation = costValidation + ",Cost of Goods Sold";
			}
			if(genericCostOK && costGoodsOK){ //Have both cost options verify the "Both" option could be selected.
				costValidation = costValidation + ",Both";
			}
			
			// Set the gp default
			EDynArray gpControl = new EDynArray(ctrl_settings.get(1));
			// Values 1, 2 and 3 of the first GP control attribute are the minimum GP, the maximum
			// GP and the edit flag. ID and display string get the same text so that what is shown
			// matches what is sent.
			mingpinput.setID(gpControl.get(1,1,1).toString());
			maxgpinput.setID(gpControl.get(1,1,2).toString());
			mingpinput.setDisplayString(gpControl.get(1,1,1).toString());
			maxgpinput.setDisplayString(gpControl.get(1,1,2).toString());
			
			// Min/max GP are editable only when the control setting is 0 or empty.
			boolean editable = gpControl.get(1,1,3).toString().equals("0") || gpControl.get(1,1,3).toString().equals("");
	        mingpinput.setEditable(editable);
	        maxgpinput.setEditable(editable);
		} catch (SessionException e) {
			String msg = "Error encountered while calling PRC.GP.PREVIEW.INIT.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		
		//Always add the None option.
		costValidation = costValidation + ",None";
		
		// Replaces the empty placeholder validation that buildComponents gave cost_input.
		cost_input.setValidation(new DataValidation(costValidation)); //Set it to the validation above
	}	
	
	/**
	 * 
	 * Method that gets called when the value of one of the inputs
	 *  changes.  It resets ignore invoice print copies to No while
	 *  auto set print status is No.
	 * 
	 */
	@Override
	public void inputValueChanged(InputChangeEvent e) 
	{
		// Reacts only to changes in the ignore-copies field. Any value typed there is reset while
		// set_print_input reads "No", so the option takes effect only with Auto Set Print Status
		// on.
		if (e.getSource().equals(ignore_print_input) && set_print_input.getID().equals("No")){
			ignore_print_input.setValue("No", "No");
		}
	}	
	
	/**
	 *  
	 *  Method to pass the parameter list to the report.
	 */
	@Override
	protected EDynArray getParameterList() 
	{
		String br_disp = Tools.getBranchDisplayParameter(branchinput.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		
		EDynArray param_list = new EDynArray("");
		// Each Yes/No answer becomes a flag: "No" or "0" gives "0", and anything else, an empty
		// value included, gives "1". The same rule is applied to the three answers below.
		String setPrintStatus = set_print_input.getID();
		if (setPrintStatus.equals("No") || setPrintStatus.equals("0")){
			setPrintStatus = "0";
		}else{
			setPrintStatus = "1";
		}
		String ignorePrint = ignore_print_input.getID();
		if (ignorePrint.equals("No") || ignorePrint.equals("0")){
			ignorePrint = "0";
		}else{
			ignorePrint = "1";
		}
		String misc_charges = include_misc_input.getID();
		if (misc_charges.equals("No") || misc_charges.equals("0"))
		{
			misc_charges = "0";			
		}
		else
		{
			misc_charges = "1";
		}
		String ordered_select = ordered_input.getID();
		if (ordered_select.equals("No") || ordered_select.equals("0"))
		{
			ordered_select = "0";
		}
		else
		{
			ordered_select = "1";
		}
		
		// Tilde-joined extras. With the defaults from buildComponents this is
		// "0~Include~Exclude~0".
		String addl_data = setPrintStatus + 
						   "~" + consign_input.getID() + 
						   "~" + xfer_input.getID() + 
						   "~" + ignorePrint;
		
		// The positions are fixed, so inserting or reordering a set call changes what every later
		// position carries for the phantom routine.
		param_list.set(1, startinput.getID());
		param_list.set(2, endinput.getID());
		param_list.set(3, batchidinput.getID());
		param_list.set(4, br_list);
		param_list.set(5, br_disp);
		param_list.set(6, mingpinput.getID());
		param_list.set(7, maxgpinput.getID());
		param_list.set(8, sortbyinput.getID());
		param_list.set(9, ordered_select);
		param_list.set(10, cost_input.getID());
		param_list.set(11, misc_charges);
		param_list.set(12, select_print_status_input.getID());
		param_list.set(13, selectbranchinput.getID());
		param_list.set(14, getSelectionCriteria());
		param_list.set(15, addl_data);
		
		// The list is wrapped in a new EDynArray before it is returned.
		return new EDynArray(param_list);		
	}

	/**
	 *  Get the Report Title
	 */
	@Override
	protected String getReportTitle() 
	{
		return "Detailed Invoice GP% Report";
	}
		
	/**
	 *  Set the phantom routine to attach 
	 */
	@Override
	protected String getPhantomRoutine() 
	{

		return "PRC.PHR.GP.PREVIEW";
	}

	/**
	 *  This method sets up the user interface
	 */
	@Override
	protected void buildComponents() 
	{
		InputPanel startpanel = new InputPanel();

		startinput = new DateInput("StartDate",true);
		endinput = new DateInput("EndDate",true);

		// Links the start and end date inputs, with this pane passed as the third argument.
		verifier = new StartEndDateVerifier(startinput,endinput,this);

		branchinput =  new BranchInputField("Branch",10,1,false,false);
		// The branch starts as the user's home branch, so the required branch check passes without
		// user input when that field is set.
		branchinput.setValue(UserInformation.getField(Initials.HOME_BRANCH));
		
		selectbranchinput = new InputField("SelectBranch",new DataValidation(",Shipping Branch,Pricing Branch"),15,true);
		selectbranchinput.setValue("Shipping Branch");
	
		// The leading comma adds an empty choice ahead of the named sort orders.
		String s = ",Time,Customer,Invoice#,Inside Salesperson,Outside Salesperson,Writer";

		sortbyinput = new InputField("SortBy",new DataValidation(s),-1,false);
		sortbyinput.setValue("Invoice#");
		sortbyinput.setPreferredWidth(15);

		// The empty validation is a placeholder; reportFrameOpened replaces it with the choices
		// the user is authorized for.
		cost_input = new InputField("Display Costs",new DataValidation(""),-1,false);
		cost_input.setPreferredWidth(15);
		
		batchidinput = new InputField("Batch",new Validation(),10,true);

		include_misc_input = new InputField("IncludeMiscCharges",new YNValidation(),5,false);
		include_misc_input.setValue("No");
		
		set_print_input =  new InputField("AutoSetPrint",new YNValidation(),5,false);
		set_print_input.setValue("No");

		ignore_print_input =  new InputField("Ignore Invoice Print Copies",new YNValidation(),5,false);
		
		ignore_print_input.setValue("No");
		// Only this field notifies the pane, which is why inputValueChanged checks only
		// ignore_print_input.
		ignore_print_input.addInputChangeListener(this);
		
		cost_input.setIsRequired(true);
		branchinput.setIsRequired(true);
		sortbyinput.setIsRequired(true);
		
		// Entries start at value 2 of attribute 1, leaving value 1 unset in both arrays, so IDs
		// and labels line up position by position. For example, value 3 pairs "Q" with "Q -
		// Invoice Preview Queue".
		EDynArray printStats = new EDynArray();
		EDynArray printIDs = new EDynArray();
		printStats.set(1,2,"P - Detailed Invoice Preview Queue");
		printIDs.set(1,2,"P");
		printStats.set(1,3,"Q - Invoice Preview Queue");
		printIDs.set(1,3,"Q");
		printStats.set(1,4,"B - Batch Print");
		printIDs.set(1,4,"B");
		printStats.set(1,5,"M - Placed on Manifest");
		printIDs.set(1,5,"M");
		printStats.set(1,6,"H - Held for Printing");
		printIDs.set(1,6,"H");
		select_print_status_input = new InputField("PrintStatus",new DataValidation(printIDs,printStats),-1,true,"Print Status Selection","");

		// Both GP inputs accept negatives and are limited to -100 through 100. A null value is
		// shown as zero.
		mingpinput = new NumberInput("MinGP",4,0,0,true,new Validation(),null);
		mingpinput.displayNullAsZero(true);
		mingpinput.setNegativesAllowed(true);
		mingpinput.setMaximumRange(100);
		mingpinput.setMinimumRange(-100);

		maxgpinput = new NumberInput("MaxGP",4,0,0,true,new Validation(),null);
		maxgpinput.displayNullAsZero(true);
		maxgpinput.setNegativesAllowed(true);
		maxgpinput.setMaximumRange(100);
		maxgpinput.setMinimumRange(-100);
		
		ordered_input = new InputField("DisplayOrderedBy",new YNValidation(),5,false);
		ordered_input.setValue("No");
		
		// One validation object serves both transfer inputs, so both offer the same
		// Include/Exclude/Only choices.
		DataValidation xfer_validation = new DataValidation(",Include,Exclude,Only");		
		consign_input = new InputField("ConsignmentTransfers",xfer_validation,10,false);
		consign_input.setValue("Include");
		
		xfer_input = new InputField("Transfers",xfer_validation,10,false);
		xfer_input.setValue("Exclude");
		
		startpanel.add("Start Date",startinput);
		startpanel.add("End Date",endinput);
		startpanel.add("Batch ID",batchidinput);
		startpanel.add("Branch/Territory/All",branchinput);
		startpanel.add("Select Branch",selectbranchinput);
		startpanel.add("Minimum GP%",mingpinput);
		startpanel.add("Maximum GP%",maxgpinput);
		startpanel.add("Sort By",sortbyinput);
		startpanel.add("Display Costs",cost_input);
		startpanel.add("Display Ordered By",ordered_input);
		startpanel.add("Include Miscellaneous Charges",include_misc_input);
		startpanel.add("Select Print Status",select_print_status_input);
		startpanel.add("Auto Set Print Status",set_print_input);
		startpanel.add("Ignore Invoice Print Copies",ignore_print_input);
		startpanel.add("Consignment Transfers",consign_input);
		startpanel.add("Transfers",xfer_input);
		
		setLayout(new BorderLayout());
		add(startpanel,BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(""));
		setTitle("Detailed Invoice GP% Report");	
		
	}

	
	/**
	 * 
	 * Method to verify if we have all of the required fields entered in for 
	 *  the report.  If not it will show what fields are missing and stop the
	 *   report.
	 * 
	 */
	@Override
	protected boolean runReportAllowed()
	{
		// The checks are an else-if chain, so only the first missing field is reported and
		// focused. return_inp is used only when an error was recorded, and every error branch
		// assigns it.
		boolean runReport = true;
		String input_errors = "";
		InputField return_inp = new InputField("returnInput");
	
		if (branchinput.getID().equals("")){
			input_errors = input_errors + "Branches \n";
			return_inp = branchinput;
			runReport = false;
		}else if (sortbyinput.getID().equals("")){
			input_errors = input_errors + "Sort By\n";
			return_inp = sortbyinput;
			runReport = false;
		}else if (cost_input.getID().equals("")){
			input_errors = input_errors + "Display Costs\n";
			return_inp = cost_input;
			runReport = false;
		}else if (select_print_status_input.getID().equals("") && set_print_input.getID().equals("1"))
		{
			input_errors =  input_errors + "You must enter a Print Status to use\n" +
											"the Auto Set Print Status option";
			return_inp = select_print_status_input;
			runReport = false;
		}
		
		if (!input_errors.equals("")){
			
			showErrorMsg(input_errors);
	 		
			//Pass focus to field required.
			return_inp.requestFocus();
		}
		
		return runReport;
		
	}
	
    /**
     * Prefixes the list of missing fields with a fixed heading and shows it as an error dialog
     * titled with the pane's title.
     */
    public void showErrorMsg(String what_error)
    {
 	   	EclipseOptionPane.showMessageDialog(
 			    "",
 			    this,
 			    "Missing Required Field(s): \n"+what_error, 
 			    getTitle(),
 			    JOptionPane.ERROR_MESSAGE);
    }
    
	/**
	 * Names this class for the error dialog in reportFrameOpened and for the logger below.
	 */
	private static final String CLASS_NAME = DetailedInvoiceGPPercent.class.getName();

	/** Logger used to do any logging */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
   
}
