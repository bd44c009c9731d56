/*
 * Builds the input form for a customer pricing proof report and converts its inputs into seven
 * parameter slots. buildComponents lays out branch, effective date, customer type, customer and
 * cost basis inputs in a central InputPanel, loading the default cost basis from a host subroutine
 * call, and puts two Yes/No choices in a panel below. runReportAllowed requires branch, effective
 * date and customer type, in that order, while customer and cost basis may be left empty.
 * getParameterList then sends raw field IDs, plus the two radio choices as booleans.
 */
package com.obnedor.reports.pricing;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

public class CustomerPricingProofReport extends AbstractReportPane
    implements ActionListener
{
    /**
     * Holds the host date as an integer; it is read once in buildComponents and used only to seed
     * the effective date default.
     */
    protected int todays_date;

    protected BranchInputField branch;
    protected DateInput effective_date;

    protected InputField bill_ship;
    protected InputField cust_id;
    protected InputField cost_basis;
    protected String basis_names;

    protected JLabel prt_label;
    protected EclipseRadioButton prt_plines_yes;
    protected EclipseRadioButton prt_plines_no;
    protected JLabel showGPLabel;
    protected EclipseRadioButton showGPYes;
    protected EclipseRadioButton showGPNo;

    public CustomerPricingProofReport()
    {
        super(NO_SELECTION_TYPE);
    }

    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#buildComponents()
     */
    public void buildComponents()
    {
        // The center portion of the panel will display the inputs.
        InputPanel center_panel = new InputPanel();

        branch = new BranchInputField("Branch", 20, false);
        branch.setAsInitialIDField(true);
        center_panel.add("Branch", branch);

        todays_date = Tools.uniInt(ToolsDateTime.getHostDate());

        // Effective Date, defaults to today
        effective_date = new DateInput("Effective Date", true);
        // Concatenating with an empty string turns the integer date into the text passed to
        // setDate.
        effective_date.setDate("" + todays_date);
        center_panel.add("Effective Date", effective_date);

        // setup the Bill-To/Ship-To input, Ship-To by default
        bill_ship = new InputField("Customer Type", 
                new DataValidation(",Bill-To,Ship-To"), 
                10,
                true);
        // The customer type is limited by its DataValidation list and starts as Ship-To, so the
        // third check in runReportAllowed passes unless the user clears it.
        bill_ship.setValue("Ship-To");
        center_panel.add("Bill-To/Ship-To", bill_ship);

        // Customer ID Selection
        cust_id = new InputField("CUSTOMER",
            new CustomerValidation(),
            30,
            true);

        // Customer is not checked in runReportAllowed, so the report can run with this field
        // blank.
        center_panel.add("Customer", cust_id);

        // Cost Basis Selection   
        Validation ct = new Validation("S:VERF.GLOBAL.BASIS", "MCU");    
        cost_basis = new InputField("COMPARETO", ct, 10, true);
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("GLOBAL.BNAME.GET", 5);
            subr.call();
            basis_names = Tools.trim(subr.getArg(1),'\u00FD');
            cost_basis.setValue(new EDynArray(basis_names).get(1,5).toString());
         } 
         catch (Exception e) 
         {  
            LOGGER.error("Failed to complete call to subroutine GLOBAL.BNAME.GET.",e);
         } 
        center_panel.add("GP Cost Basis", cost_basis);    

        // The bottom portion of the panel will display
        // the yes/no radio buttons
        InputPanel south_panel = new InputPanel();
        // A 2x3 grid fills row by row, so the label, Yes and No of each choice share one row in
        // the order they are added.
        south_panel.setLayout(new GridLayout(2, 3));

        // print price lines radio buttons
        prt_label = new JLabel(" Print All Price Lines: ");
        // The third argument is true only for the No buttons.
        prt_plines_yes = new EclipseRadioButton("Print Price Lines", "Yes", false);
        prt_plines_no = new EclipseRadioButton("Print Price Lines", "No", true);
        ButtonGroup prt_flag = new ButtonGroup();
        prt_flag.add(prt_plines_yes);
        prt_flag.add(prt_plines_no);
        
        //show gp pct radio buttons
        showGPLabel = new JLabel(" Show GP%: ");
        showGPYes = new EclipseRadioButton("Show GP%", "Yes", false);
        showGPNo = new EclipseRadioButton("Show GP%", "No", true);
        ButtonGroup showGPFlag = new ButtonGroup();
        showGPFlag.add(showGPYes);
        showGPFlag.add(showGPNo);

        south_panel.add(prt_label);
        south_panel.add(prt_plines_yes);
        south_panel.add(prt_plines_no);
        south_panel.add(showGPLabel);
        south_panel.add(showGPYes);
        south_panel.add(showGPNo);

        setLayout(new BorderLayout());
        add(center_panel, BorderLayout.CENTER);
        add(south_panel, BorderLayout.SOUTH);
    }

    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
     */
    public String getPhantomRoutine()
    {
        return ("MATRIX.PHR.CUS");
    }

    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
     */
    public String getReportTitle()
    {
        return ("Customer Pricing Proof Report");
    }

    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#getParameterList()
     */
    public EDynArray getParameterList()
    {
        EDynArray u = new EDynArray();
        // Unlike the other branch reports in this package, slot 1 carries the branch ID itself
        // rather than the Tools display and list parameters.
        u.set(1, branch.getID());
        u.set(2, effective_date.getID());
        u.set(3, cust_id.getID());

        // Radio choices go out as booleans in slots 4 and 5, not as 1/0 integers.
        if (prt_plines_yes.isSelected())
        {
            u.set(4, true);
        }
        else
        {
        	u.set(4, false);
        }
        
        if (showGPYes.isSelected())
        {
            u.set(5, true);
        }
        else
        {
        	u.set(5, false);
        }

        // Bill-To/Ship-To
        u.set(6, bill_ship.getID());
        
        // Cost Basis
        u.set(7, cost_basis.getID());        

        return (u);
    }

    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
     */
    public boolean runReportAllowed()
    {

        // Checks run in order and stop at the first empty field, showing one message and moving
        // focus to that field.
        if (branch.getID().equals("")){
        	EclipseOptionPane.showErrorMessage("runReportAllowed1",
				this,
				"Please enter a branch.");

            branch.requestFocus();
            return (false);
        }
        else if (effective_date.getID().equals("")){
        	EclipseOptionPane.showErrorMessage("runReportAllowed2",
				this,
				"Please enter an effective date.");
            effective_date.requestFocus();
            return (false);
        }
        else if(bill_ship.getID().equals("")){
        	EclipseOptionPane.showErrorMessage("runReportAllowed3",
				this,
				"Please enter a Bill-To/Ship-To.");
            bill_ship.requestFocus();
            return (false);
        }
               
        return (true);
    }

	/**
	 * The logger is used only by the subroutine failure path in buildComponents.
	 */
	private static final Logger LOGGER = Logger.getLogger(CustomerPricingProofReport.class);
}
