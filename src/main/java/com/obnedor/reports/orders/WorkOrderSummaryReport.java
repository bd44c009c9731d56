/*
 * Builds the parameter form for the work order summary report: branch, a start and end date,
 * status, sort order, vendor and a price-line or buy-line filter. The Select By field drives
 * inputValueChanged, which relabels the line field, swaps its validation and clears it.
 * selectLabel's text therefore records the current mode, and getParameterList reads it to send
 * Price or Buy. runReportAllowed checks the five required fields in form order and stops at the
 * first empty one, focusing it. getParameterList packs the form into ten fixed positions for the
 * routine named by getPhantomRoutine.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class WorkOrderSummaryReport extends AbstractReportPane implements ActionListener {
    
    /*
     * member Fields
     */
    
    protected BranchInputField branch;
    /**
     * The two dates are paired through the StartEndDateVerifier created in buildComponents.
     */
    protected DateInput        startDate;
    protected DateInput        endDate;
    protected InputField       status;
    protected InputField       sortBy;
    protected InputField       vendor;
    protected InputField       selectBy;
    /**
     * A single field holds either price lines or buy lines, depending on selectBy; its validation
     * and dialog title are replaced whenever the mode changes.
     */
    protected InputField       priceBuyLine;
    /**
     * Caption shown beside priceBuyLine, whose text doubles as the current mode flag read by
     * inputValueChanged and getParameterList.
     */
    protected JLabel           selectLabel;
     
    /*
     * Class Constructor
     */
    
    public WorkOrderSummaryReport ()
    {
        /* call parent constructor*/
        
        super ("S");
    }
    
    /*
     * Create all components for this report
     */
    
    @Override
    protected void buildComponents()
    {
        /*instantiate or call all components*/
                
        branch       = new BranchInputField ("Branch", 10, 1, false, false);
        branch.setAsInitialIDField (true);
        startDate    = new DateInput ("Start Date", true);
        endDate      = new DateInput ("End Date", true);
        // Links the start and end date inputs with this pane.
        verifier     = new StartEndDateVerifier (startDate, endDate, this);
        status       = new InputField ("Status", new DataValidation (STATUS_OPTIONS), 15, false);
        sortBy       = new InputField ("Sort By", new DataValidation (SORT_OPTIONS), 15, false);
        vendor       = new InputField ("Vendor", 
                                       new Validation ("S:VERF.VEN.ID", 
                                                       "TENTITY;X;1;1"), 
                                       25, 
                                       true);
        selectBy     = new InputField 
                       ("Select By", 
                        new DataValidation (new EDynArray ("Price Line\u00fdBuy Line")), 
                        19, 
                        true);
        // The default matches the initial label text and the priceLineVal validation set below, so
        // the label, the validation and the selection start out in step.
        selectBy.setValue ("Price Line");
        selectBy.addInputChangeListener (this);
        selectLabel = new JLabel ("Price Line");
        // The placeholder validation given here is replaced straight away by priceLineVal at the
        // setValidation call.
        priceBuyLine = new InputField 
                        ("Price Buy Line", 
                        new Validation (" ", 
                        " "), 
                        -1, 
                        true, 
                        "  ", 
                        "");
        priceBuyLine.setValidation (priceLineVal);
        priceBuyLine.setMultipleInputFileCode("");
        priceBuyLine.setMultipleDialogTitle("Price Lines");
        
        /* set default values*/
        
        status.setValue ("All");
        sortBy.setValue ("Vendor");
        
        /*Add required fields*/
        
        addRequiredField (branch,         "Branch(es) is required");
        addRequiredField (startDate,      "Start Date is required");
        addRequiredField (endDate,        "End Date is required");
        addRequiredField  (status,         "Status is required");
        addRequiredField (sortBy,         "Sort By is required");
        
        /*add all components to mainPanel*/
        
        InputPanel mainPanel = new InputPanel();
        mainPanel.add ("Branch/Territory/All", branch);
        mainPanel.add ("Start Date", startDate);
        mainPanel.add ("End Date", endDate);
        mainPanel.add ("Status", status);
        mainPanel.add ("Sort By", sortBy);
        mainPanel.add ("Vendor", vendor);
        mainPanel.add ("Select By", selectBy);
        // The row takes the JLabel itself rather than a fixed string, so its caption can change
        // when Select By changes.
        mainPanel.add (selectLabel, priceBuyLine);
        
        /* Lay components on this report*/
        
        setLayout   (new BorderLayout());
        this.add    (mainPanel, BorderLayout.CENTER);
    }
    
    @Override
    public void inputValueChanged (InputChangeEvent e)
    {
        // Only selectBy registers this pane as a change listener in this class, so this is the
        // newly selected mode.
        String cmd = e.getNewID();
        if (cmd.equals ("Price Line"))
        {
            // Comparing with the label skips the reset when the mode is unchanged, so reselecting
            // Price Line keeps the lines already entered.
            if (!selectLabel.getText().equals ("Price Line"))
            {
                selectLabel.setText ("Price Line");
                priceBuyLine.setValidation (priceLineVal);
                priceBuyLine.setMultipleInputFileCode("");
                priceBuyLine.setMultipleDialogTitle("Price Lines");
                // The value is cleared because entries checked against one list are not valid for
                // the other.
                priceBuyLine.setValue ("");
            }
        }
        else if (cmd.equals ("Buy Line"))
        {
            if (!selectLabel.getText().equals("Buy Line"))
            {
                selectLabel.setText ("Buy Line");
                priceBuyLine.setValidation (buyLineVal);
                priceBuyLine.setMultipleDialogTitle("Buy Line");
                priceBuyLine.setMultipleInputFileCode("");
                priceBuyLine.setValue ("");
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
     */
    
    @Override
    public boolean runReportAllowed ()
    {
        // The checks follow form order, so only the first empty field is reported; with both dates
        // empty, only "Start Date is required." is shown and focus goes to Start Date.
        if (branch.getID().equals (""))
        {
            showErrorMsg ("Branch");
            branch.requestFocus();
            return false;
        }
        if (startDate.getID().equals (""))
        {
            showErrorMsg ("Start Date");
            startDate.requestFocus();
            return false;
        }
        if (endDate.getID().equals (""))
        {
            showErrorMsg ("End Date");
            endDate.requestFocus();
            return false;
        }
        if (status.getID().equals (""))
        {
            showErrorMsg ("Status");
            status.requestFocus();
            return false;
        }
        if (sortBy.getID().equals (""))
        {
            showErrorMsg ("Sort By");
            sortBy.requestFocus();
            return false;
        }
        return true;
    }
    
    /**
     * Shows an error that the given field is required.
     * 
     * @param fieldName
     */
    
    private void showErrorMsg (String fieldName)
    {
        // The message is built as the field name plus " is required." and uses the pane's title as
        // the dialog title.
        EclipseOptionPane.showErrorMessage ("showErrorMsg", this, fieldName + " is required.", getTitle());
    }
    
    /* (non-Javadoc)
     * @see com.obnedor.reports.ReportPane#getParameterList()
     */
    
    @Override
    public EDynArray getParameterList()
    {
        // Both branch values come from Tools helpers; the list goes into slot 1 and the display
        // text into slot 2.
        String br_disp    = Tools.getBranchDisplayParameter (branch.getDisplayString(), "1");
        String br_list    = Tools.getBranchListParameter();
        
        // Slot positions are fixed, so reordering these calls changes what each position carries.
        EDynArray params = new EDynArray ();
        params.set (1, br_list);
        params.set (2, br_disp);
        params.set (3, startDate.getID().toString());
        params.set (4, endDate.getID().toString());
        params.set (5, status.getID().toString());
        params.set (6, sortBy.getID().toString());
        params.set (7, vendor.getID().toString());
        // Slot 8 is "Price" while the label shows Price Line and "Buy" otherwise, following the
        // mode set by inputValueChanged.
        if (selectLabel.getText() == "Price Line")
            params.set (8, "Price");
        else
            params.set (8, "Buy");
        params.set (9, priceBuyLine.getID());
        // The last slot carries the inherited selection criteria text.
        params.set (10, getSelectionCriteria());
        return params;
    }
    
    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
     */
    
    @Override
    protected String getPhantomRoutine()
    {
       // This is the routine name this pane reports to its base class.
       return "WIP.PHR.INFO.SUM";
    }
    
    /*
     * (non-Javadoc)
     * @see com.obnedor.reports.ReportPane#getReportTitle()
     */
    
    @Override    
    protected String getReportTitle()
    {
        return "Work Order Summary Report";
    }
    
    /*
     * class Variables
     */
    
    protected Validation priceLineVal = new Validation ("PRICE.LINE", "MCU");
    /**
     * This and priceLineVal above are the two validations priceBuyLine switches between.
     */
    protected Validation buyLineVal   = new Validation ("BUY.LINE",   "MCU");
    
    /**
     * This is assigned in buildComponents from the two date inputs.
     */
    protected StartEndDateVerifier verifier;
    
    /*
     * status fields
     */
    
    public final static EDynArray STATUS_OPTIONS = new EDynArray ("All\u00fdOpen\u00fdIn Process\u00fd" + 
                                                                  "Complete");
    
    /*
     * sort_by fields
     */
    
    public final static EDynArray SORT_OPTIONS = new EDynArray   ("Vendor\u00fdOrder#\u00fdProcess\u00fd" + 
                                                               "Comp Date");
}
