/*
 * Collects the inputs for a credit card summary report and turns them into a numbered parameter
 * list that the base report pane runs through a fixed server routine. The inputs are built once in
 * buildComponents, and the processor list is loaded when the report frame opens. Merchant choices
 * are loaded from the server only after both processor and filter branch have IDs, and that change
 * also takes the pane out of the ID-only mode it starts in. Filling or clearing the batch number
 * decides whether start and end dates are required, and getParameterList reads all fields plus the
 * cached merchant list at run time.
 */
package com.obnedor.addon.creditcard.reports;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * A pane for running the Credit Card Summary Report.
 */
public class CreditCardSummaryReport extends AbstractReportPane implements InputChangeListener {

    /**
     * Shared by the logger and by both error dialogs, so failures name this class.
     */
    private static final String CLASS_NAME = CreditCardSummaryReport.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    //============================================================================================
	//===  ATTRIBUTES
	
	private InputField processor_field;
	private BranchInputField fbranch_field;
	private BranchInputField rbranch_field;
	private InputField merchant_field;
	private DateInput sdate_field;
	private DateInput edate_field;
	private InputField batch_field;
	private InputField sortby_field;
	private InputField selectby_field;
	
	/**
	 * Filled only by setMerchantValidation; getParameterList reads it when the merchant is ALL, so
	 * it stays null until a merchant lookup has succeeded.
	 */
	private EDynArray merchant_list;
	
	/**
	 * Reused by inputValueChanged when the batch number is cleared and the dates become required
	 * again.
	 */
	private static final String DATE_FIELD_PROMPT = "Start and end date is required if no batch number is specified.";
	private static final String REPORT_TITLE = "Credit Card Summary Report";
	private static final String PHANTOM_ROUTINE = "CC.PHR.SUMMARY.EXE";
	
	//============================================================================================
	//===  METHODS

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getMessageReceiverContentPane()
	 */
	@Override
	public ContentPane getMessageReceiverContentPane() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#buildComponents()
	 */
	@Override
	protected void buildComponents() {
		
		setLayout(new BorderLayout());
        
        InputPanel inputs = buildInputPanel();
        add(inputs, BorderLayout.NORTH);
	}
	
	/**
	 * Helper method to create all of the inputs for this pane and add them to
	 * a panel.
	 *
	 * @return InputPanel with all of the inputs
	 */
	private InputPanel buildInputPanel() {
		
		// Must run first, because the panel.add calls below would otherwise receive null fields.
		buildInputs();
		
		InputPanel panel = new InputPanel();
		
		panel.add(new JLabel("Processor"), processor_field);
		panel.add(new JLabel("Filter Branch"), fbranch_field);
		panel.add(new JLabel("Merchant Number"), merchant_field);
		panel.add(new JLabel("Report Branch"), rbranch_field);

		panel.add(new JLabel("Start Date"), sdate_field);
		panel.add(new JLabel("End Date"), edate_field);
		panel.add(new JLabel("Batch Number"), batch_field);
		panel.add(new JLabel("Sort By"), sortby_field);
		
		panel.add(new JLabel("Select By Date"), selectby_field);

		return panel;
	}
	
	/**
	 * Helper method to initialize and configure all of the inputs for this
	 * pane.
	 */
	private void buildInputs() {

		processor_field = new InputField("Processor", null, -1, false);
		// The pane listens to processor, filter branch, start date and batch number;
		// inputValueChanged branches on which of these fired.
		processor_field.addInputChangeListener(this);
		addRequiredField(processor_field, null);
		
		fbranch_field = new BranchInputField("Filter Branch", 20, true, false, false);
		fbranch_field.addInputChangeListener(this);
		fbranch_field.setAsInitialIDField(true);
		// Both the processor and this branch must have IDs before the merchant list can be
		// fetched.
		addRequiredField(fbranch_field, "Branch is required to determine merchant list.");
		
		rbranch_field = new BranchInputField("Report Branch", 20, true, false, true);
		// Registered as an ID-only component, part of the group switched by setIDOnly at the end
		// of buildInputs and again in inputValueChanged.
		addIDOnlyComponent(rbranch_field);
		
		merchant_field = new InputField("Merchant", null, -1, true);
		addIDOnlyComponent(merchant_field);
		addRequiredField(merchant_field, "Merchant Number is required.");
		
		sdate_field = new DateInput("StartDate", true);
		addIDOnlyComponent(sdate_field);
		// Dates start as required; inputValueChanged drops this requirement once a batch number is
		// entered.
		addRequiredField(sdate_field, DATE_FIELD_PROMPT);
		sdate_field.addInputChangeListener(this);
		
		edate_field = new DateInput("EndDate", true);
		addIDOnlyComponent(edate_field);
		addRequiredField(edate_field, DATE_FIELD_PROMPT);
		
		// Pairs the two date inputs so the end date is checked against the start date.
		new StartEndDateVerifier(sdate_field, edate_field, this);
		
		batch_field = new InputField("BatchNumber", null, -1, true);
		addIDOnlyComponent(batch_field);
		batch_field.addInputChangeListener(this);
		
		EDynArray sortby_list = buildSortByList();
		// Attribute 1 supplies the accepted codes and attribute 2 their labels, so code "5" shows
		// as "Payment Date".
		DataValidation dv = new DataValidation(sortby_list.get(1), sortby_list.get(2));
		sortby_field = new InputField("SortBy", dv, -1, false);
		// Defaults to the first entry, code "1" with label "Card Type".
		sortby_field.setValue(sortby_list.toString(1, 1), sortby_list.toString(2, 1));
		addIDOnlyComponent(sortby_field);
		addRequiredField(sortby_field, null);
		
		EDynArray selectby_date = buildSelDateList();
		DataValidation ddv = new DataValidation(selectby_date.get(1));
		selectby_field  = new InputField("SelectByDate", ddv, -1, false);
		// Only attribute 1 exists here, so the stored value and the displayed text are the same;
		// the default is "Cash Box".
		selectby_field.setValue(selectby_date.toString(1,1));
		addIDOnlyComponent(selectby_field);
		addRequiredField(selectby_field, null);
		
		// The pane starts in ID-only mode and leaves it in inputValueChanged once processor and
		// filter branch are both filled.
		this.setIDOnly(true);
	}
	
	/**
	 * Helper method to create the dynamic array list of the sort by options.
	 * 
	 * @return EDynArray of the sort by options
	 */
	private EDynArray buildSortByList() {
		
		// Values at the same position in attributes 1 and 2 form one option; value 4 pairs code
		// "4" with "Merchant Number".
		EDynArray sortby_list = new EDynArray();
		
		sortby_list.set(1, 1, "1");
		sortby_list.set(2, 1, "Card Type");

		sortby_list.set(1, 2, "2");
		sortby_list.set(2, 2, "Auth Method");

		sortby_list.set(1, 3, "3");
		sortby_list.set(2, 3, "Processor");
		
		sortby_list.set(1, 4, "4");
		sortby_list.set(2, 4, "Merchant Number");
		
		sortby_list.set(1, 5, "5");
		sortby_list.set(2, 5, "Payment Date");
		
		sortby_list.set(1, 6, "6");
		sortby_list.set(2, 6, "Collection Date");
		
		sortby_list.set(1, 7, "7");
		sortby_list.set(2, 7, "Branch");
		
		sortby_list.set(1, 8, "8");
		sortby_list.set(2, 8, "Batch Number");
		
		return sortby_list;
	}
	
	/**
	 * Helper method to create a dynamic array list of the select by date options.
	 * 
	 * @return EDynArray of the select by date options
	 */
	private EDynArray buildSelDateList() {
		
		EDynArray selby_list = new EDynArray();
		
		selby_list.set(1, 1, "Cash Box");
		selby_list.set(1, 2, "Authorized");
		
		return selby_list;	
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
	 */
	@Override
	protected String getReportTitle() {
		
		return REPORT_TITLE;
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
	 */
	@Override
	protected String getPhantomRoutine() {
		return PHANTOM_ROUTINE;
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#reportFrameOpened(com.obnedor.EclipseFrameEvent)
	 */
	@Override
	public void reportFrameOpened(EclipseFrameEvent evt) {
		
		// Loads the processor list when the frame opens rather than at build time.
		this.setProcessorValidation();
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#shouldShowPane(com.obnedor.ContentPane)
	 */
	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// Shown only when AddOnProducts reports add-on 9 as enabled.
		return AddOnProducts.isAddOnEnabled(9);
	}
	
	/**
	 * Helper intialize the validation for the processor field.
	 */
	private void setProcessorValidation () {
		
		try {
			EclipseSubroutine sub = new EclipseSubroutine("CREDIT.CARD.PROC.LIST",1);
			
			sub.call();
			
			// The subroutine returns its processor list in argument 0.
			EDynArray procs = new EDynArray(sub.getArg(0));
			processor_field.setValidation(new DataValidation(procs));
			
			// With two or more processors in attribute 1 the field shows ALL; with exactly one, it
			// shows that processor.
			String proc_display = procs.dcount(1) > 1 ? "ALL" : procs.toString(1,1);
			processor_field.setValue(proc_display);

		} catch (Exception ex) {
			
			String msg = "Could not initialize the processor validation.";
			// The failure is shown to the user and logged, and neither the validation nor the
			// value is set.
			String addlInfo = ErrorLogDialog.showDialog(CreditCardSummaryReport.this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}
	
	/**
	 * Helper to initialize the validation for the merchant field.
	 */
	private void setMerchantValidation () {
		
		try {
			EclipseSubroutine sub = new EclipseSubroutine("CREDIT.CARD.MERCHANT.LIST",3);
			
			// Argument 0 takes the processor and argument 2 the selected filter branches; the
			// merchant list comes back in argument 1.
			sub.setArg(0, processor_field.getID());
			sub.setArg(2, fbranch_field.getSelectedBranches());
			
			sub.call();
			
			this.merchant_list = new EDynArray(sub.getArg(1));
			merchant_field.setValidation(new DataValidation(merchant_list));
			
			// Same rule as for processors: several merchants give ALL, a single one shows its
			// value.
			String merc_display = this.merchant_list.dcount(1) > 1 ? "ALL" : this.merchant_list.toString(1, 1);
			merchant_field.setValue(merc_display);

		} catch (Exception ex) {
			
			String msg = "Could not initialize the merchange validation.";
			String addlInfo = ErrorLogDialog.showDialog(CreditCardSummaryReport.this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
	 */
	@Override
	protected boolean runReportAllowed() {
		
		//Check if all required fields are filled out
		return this.checkRequiredFields();
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#getParameterList()
	 */
	@Override
	protected EDynArray getParameterList() {
		
		//Initialize values for the field that needs the changes done to them
		EDynArray merchant = new EDynArray(this.merchant_field.getID());
		// For ALL, the whole cached merchant list is sent with the first value of attribute 1
		// deleted, so a list of four values sends the last three.
		if(merchant_field.getID().equals("ALL")) {
			merchant.setValue(this.merchant_list);
			merchant.delete(1, 1);
		}
		
		// The display text comes from the report branch field, while the branch list comes from
		// Tools rather than from any field on this pane.
		String br_disp = Tools.getBranchDisplayParameter(this.rbranch_field.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		//Create list of parameters manually
		EDynArray param_list = new EDynArray();
		// Each value keeps its fixed position; positions 6 and 8 are left empty.
		param_list.set(1, this.processor_field.getID());
		param_list.set(2, merchant);
		param_list.set(3, this.sdate_field.getID());
		param_list.set(4, this.edate_field.getID());
		param_list.set(5, this.batch_field.getID());
		param_list.set(7, this.sortby_field.getID());
		param_list.set(9, br_list);
		param_list.set(10, this.selectby_field.getID());
		param_list.set(11, br_disp);

		return param_list;
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		
		Object source = evt.getSource();
		
		if (source == processor_field || source == fbranch_field) {
			
			// The merchant lookup needs both IDs, so nothing is fetched while either is empty.
			if ( !processor_field.getID().equals("") && !fbranch_field.getID().equals("") ) {
				
				if (this.isIDOnly()) {
					// Leaving ID-only mode before the merchant list is loaded.
					this.setIDOnly(false);
				}
				this.setMerchantValidation();
			}
			
			// Focus moves to the merchant field after any branch change, even when the lookup was
			// skipped.
			if (source == fbranch_field) {
				merchant_field.requestFocus();
			}
			
		} else if (source == batch_field) {
			
			// An empty batch number makes both dates required again; any batch number removes that
			// requirement.
			if (batch_field.getID().equals("")) {
				//Add dates as required fields if batch number is not specified
				addRequiredField(sdate_field, DATE_FIELD_PROMPT);
				addRequiredField(edate_field, DATE_FIELD_PROMPT);
				
			} else {
				//Dates are not required when a batch number is specified
				removeRequiredField(sdate_field);
				removeRequiredField(edate_field);
			}
			
		} else if (source == sdate_field) {
			
			// Only an empty end date is filled: a blank end date takes the start date's ID, while
			// an end date already entered is kept.
			if (edate_field.getID().equals("")) {
				edate_field.setID(sdate_field.getID());
			}
		}
	}
}
