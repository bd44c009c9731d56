/*
 * Builds a product sales comparison report pane: branch, date range, price line, status, sort and
 * currency fields, plus History (sales, purchase, transfer) and Mode (summary, detail) radio
 * groups. initComponents reads the PROD.STATUS control record once; its text validates the status
 * field, and the array is kept so getParameterList can turn chosen status names into positions.
 * getParameterList appends ten values for the PRD.PHR.SLS.COMPARE phantom routine.
 * runReportAllowed refuses one option combination before a run.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiplePricelineInputDialog;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class ProductSalesComparisonReport extends AbstractReportPane implements
                                                                    ActionListener,
                                                                    InputChangeListener {
    /* Label declaration */
    protected JLabel branch_label;
    protected JLabel priceline_label;
    protected JLabel status_label;
    protected JLabel sortby_label;
    protected JLabel reportcurrency_label;
    
    /* Field Declarations */
    protected BranchInputField branch_field;
    protected InputField priceline_field;
    protected InputField status_field;
    protected InputField sortby_field;
    protected InputField reportcurrency_field;
    
    protected DateInput start_field;
    protected DateInput end_field;
    
    protected DataValidation status_validate;
    protected DataValidation sortby_validate;

    protected JRadioButton sales;
    protected JRadioButton purchase;
    protected JRadioButton transfer;
    protected JRadioButton summary;
    protected JRadioButton detail;
    
    protected Validation priceline_validate;
    
    /* Other Declarations */
    protected String controlrecord;
    protected String dialogoutput;
    protected String status_string;
    protected EDynArray plines;
    /**
     * PROD.STATUS control record, kept to expand ALL and to find each status name's position.
     */
    protected EDynArray prodstatus;
    
    protected String getReportTitle()
    {
        return "Product Sales Comparison";
    }    
    protected void buildComponents()
    {
        initComponents();
    }
    
    protected boolean runReportAllowed()
    {
        // This is the only check made here: sorting by Description in Summary mode is refused. The
        // defaults (Description sort, Detail mode) pass, but switching to Summary without changing
        // the sort fails and moves focus to the sort field.
        if (   sortby_field.getID().equals("Description")
            && summary.isSelected())
                {
            errorMessage("Reports may not be sorted by description in summary mode.");
            sortby_field.requestFocus();
            return false;
        }
        return true;
    }
    
    public void errorMessage(String message)
    {
        EclipseOptionPane.showErrorMessage("errorMessage", this, message, "Warning");
    }
    
    protected String getPhantomRoutine()
    {
        return "PRD.PHR.SLS.COMPARE";
    }
    
    protected EDynArray getParameterList()
    {
        // History code: '1' for sales, which is selected at build time, '2' for purchase and '3'
        // for transfer.
        String modeSelection = "1";
        if (purchase.isSelected())
        {
            modeSelection = "2";
        }
        else if (transfer.isSelected())
        {
            modeSelection = "3";
        }

        String optionSelection = "Detail";
        if (summary.isSelected())
        {
            optionSelection = "Summary";
        }

        EDynArray statusList = new EDynArray();
        EDynArray statusSelection = new EDynArray(status_field.getID());
        // The literal ALL, the field's default, is replaced by the whole control record, so every
        // status is sent. Any other entry uses the values in the field ID.
        if (statusSelection.get().toString().equals("ALL"))
        {
            statusSelection = prodstatus;
        }

        // Each chosen status is located in attribute 1 of PROD.STATUS and its position is appended
        // as a value. If the record lists A, D, S and the user picks S, the value sent is 3.
        int statusCount = statusSelection.dcount(1);
        for (int i = 1; i <= statusCount; i++)
        {
            String curStat = statusSelection.get(1,i).toString();
            int pos = Tools.locate(curStat, prodstatus, 1, 1);
            statusList.append(1, pos);
        }
        
        String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        // Each append adds the next attribute, so this order fixes positions 1 to 10 for the
        // routine. Here the branch list comes before the branch display.
        EDynArray parameters = new EDynArray();
        parameters.append(br_list);
        parameters.append(br_disp);
        parameters.append(modeSelection);
        parameters.append(priceline_field.getID());
        parameters.append(statusList); // status positions rather than status names
        parameters.append(sortby_field.getID());
        parameters.append(optionSelection);
        parameters.append(reportcurrency_field.getID());
        parameters.append(start_field.getID());
        parameters.append(end_field.getID());
        
        return parameters;
    }
    
    protected void initComponents()
    {
        // Validation Declarations
        priceline_validate = new Validation("F:PRICE.LINE", "MCU");
        // Read once when the pane is built, so later changes to the control record are not seen by
        // this pane.
        prodstatus = Tools.readControlRecord("PROD.STATUS");
        controlrecord = prodstatus.toString();
        status_validate = new DataValidation(controlrecord); 
        sortby_validate = new DataValidation(",Price Line,Description,Select Code,Budget Group");
        
        // Branch Field
        branch_field = new BranchInputField("Branch", 15, true, false);
        branch_field.setAsInitialIDField(true);
        branch_field.setIsRequired(true);
        // PriceLine Field
        priceline_field = new InputField("Price Line", priceline_validate, 15, true, "Price Lines", "PLINES");
        priceline_field.addInputChangeListener(this);
        
        // Status field
        status_field = new InputField("Status", status_validate, 15, false, "Product Statuses", "");
        status_field.setValue("ALL");
        status_field.setIsRequired(true);
        
        // Sort by field
        sortby_field = new InputField("Sort by", sortby_validate, 15, false);
        sortby_field.setValue("Description");
        sortby_field.setIsRequired(true);
        
        // Currency Field
        reportcurrency_field = new CurrencyInputField("Currency", true, false);
        
        // Date input Fields
        start_field = new DateInput("Start Date", true);
        end_field = new DateInput("End Date", true);
        // Created only to link the start and end date fields, and no reference to it is kept.
        new StartEndDateVerifier(start_field, end_field, this);
        
        // Declare and format inputpanel
        InputPanel panel = new InputPanel();
        panel.add("Branch/Territory/All", branch_field);
        panel.add("Start Date", start_field);
        panel.add("End Date", end_field);
        panel.add("Price Line", priceline_field);
        panel.add("Status", status_field);
        panel.add("Sort By", sortby_field);
        panel.add("Report Currency", reportcurrency_field);
            
        // Options panel
        JPanel checkboxpanel = new JPanel(new GridLayout(1,2)); 
        checkboxpanel.setBorder(new TitledBorder("Options"));
        
        // History panel
        JPanel historypanel = new JPanel(new GridLayout(3, 1));
        historypanel.setBorder(new TitledBorder("History"));
        
        // History Button Group
        ButtonGroup historygroup = new ButtonGroup();
        sales = new EclipseRadioButton("History", "Sales");
        purchase = new EclipseRadioButton("History", "Purchase");
        transfer = new EclipseRadioButton("History", "Transfer");
        
        historypanel.add(sales);
        historypanel.add(purchase);
        historypanel.add(transfer);
        
        historygroup.add(sales);
        historygroup.add(purchase);
        historygroup.add(transfer);
        
        sales.setSelected(true);
        
        // Mode panel
        JPanel modepanel = new JPanel(new GridLayout(2, 1));
        modepanel.setBorder(new TitledBorder("Mode"));
        
        // Mode Button Group
        ButtonGroup modegroup = new ButtonGroup();
        summary = new EclipseRadioButton("Mode", "Summary");
        detail = new EclipseRadioButton("Mode", "Detail");
        
        modepanel.add(summary);
        modepanel.add(detail);
        
        modegroup.add(summary);
        modegroup.add(detail);
        
        detail.setSelected(true);
        
        // Pack everything in
        checkboxpanel.add(historypanel);
        checkboxpanel.add(modepanel);
        // The field panel is placed at the top of the pane and the options panel at the bottom.
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(checkboxpanel, BorderLayout.SOUTH);
    }

//======================================================================================================================
//==================   Everything from here on out is unused
//======================================================================================================================
    
    // Flag for dialog activation
    protected boolean dialogactivated = false;

    // Dialog
    protected MultiplePricelineInputDialog mpi_dialog;
    
    // Strings
    static protected final String sortby = ",Price Line,Description,Select Code,Budget Group";
}
