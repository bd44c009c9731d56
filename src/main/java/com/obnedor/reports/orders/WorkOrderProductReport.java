/*
 * Collects a branch selection, a date range, a price-line or buy-line filter and a Detail/Summary
 * mode for the WIP.PHR.PROD.SUM routine. The Select By field drives the filter: inputValueChanged
 * swaps the filter field's validation and dialog title and relabels it. select_label's text is the
 * shared state that records which kind of line is active. getParameterList reads that label to
 * fill the line-type slot, so the label and the validation must be changed together.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class WorkOrderProductReport extends AbstractReportPane
    implements ActionListener
{
    /** Creates new WorkOrderProductReport */
    public WorkOrderProductReport()
    {
        super("S");
    }

    /**
     * Reselecting the option already shown leaves the field untouched. Switching clears its value
     * so codes entered for the previous line type are not kept.
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        String cmd = e.getNewID();
            // The command is select_by's new ID, compared against its two choices "Price Line" and
            // "Buy Line".
            if (cmd.equals("Price Line"))
            {
                if (!select_label.getText().equals("Price Line"))
                {
                    select_label.setText("Price Line");
                    priceline_buyline_field.setValidation(price_line_val);
                    priceline_buyline_field.setMultipleInputFileCode("");
                    priceline_buyline_field.setMultipleDialogTitle("Price Lines");
                    priceline_buyline_field.setValue("");
                }
            }


            else if (cmd.equals("Buy Line"))
            {
                if (!select_label.getText().equals("Buy Line"))
                {
                    select_label.setText("Buy Line");
                    priceline_buyline_field.setValidation(buy_line_val);
                    priceline_buyline_field.setMultipleDialogTitle("Buy Line");
                    priceline_buyline_field.setMultipleInputFileCode("");
                    priceline_buyline_field.setValue("");
                }
            }

    }

    protected void buildComponents()
    {
        initComponents();
    }

    protected String getReportTitle()
    {
        return "Work Order Product Report";
    }

    protected void initComponents()
    {
        branch_field = new BranchInputField("Branch",10,1,false,false);
        branch_field.setAsInitialIDField(true);

        start_date_field = new DateInput("Start Date",true);
        end_date_field = new DateInput("End Date",true);

        verifier = new StartEndDateVerifier(start_date_field,end_date_field,this);

        addRequiredField(branch_field,"Branch(es) is required");
        addRequiredField(start_date_field,"Start Date is required");
        addRequiredField(end_date_field,"End Date is required");

        price_line_val = new Validation("PRICE.LINE","MCU");
        buy_line_val = new Validation("BUY.LINE","MCU");

        // The validation given here is replaced on the next line. Price line is the starting mode,
        // matching select_by's default and select_label's initial text.
        priceline_buyline_field = new InputField("LineSelect",new Validation(" "," "),-1,true,"  ","");
        priceline_buyline_field.setValidation(price_line_val);
        priceline_buyline_field.setMultipleInputFileCode("");
        priceline_buyline_field.setMultipleDialogTitle("Price Lines");



        select_label = new JLabel("Price Line");

        InputPanel lpane = new InputPanel();


        lpane.add(new JLabel("Branch/Territory/All"),branch_field);
        lpane.add(new JLabel("Start Date"),start_date_field);
        lpane.add(new JLabel("End Date"),end_date_field);

        sel_codes = new EDynArray("Price Line" + "\u00fd" + "Buy Line");
        select_by  = new InputField ("PriceLine",new DataValidation( sel_codes ),19,true);
        select_by.setValue("Price Line");

        // Registers this pane so inputValueChanged runs when the user changes Select By.
        select_by.addInputChangeListener(this);


        lpane.add("Select By", select_by);
        lpane.add(select_label,priceline_buyline_field);


        String[] detail_opts = {"Detail","Summary"};
        // Mode radio group offering Detail and Summary; its value becomes the fifth parameter.
        detail_group = new EclipseRadioButtonGroup("detail",detail_opts,1,2,0,"Mode");
        lpane.add(detail_group);


        this.setLayout(new BorderLayout());
        this.add(lpane,BorderLayout.NORTH);
    }

    /**
     * Checks branch, start date and end date in that order. The first blank one gets focus and a
     * message such as "Branch field must not be blank!".
     */
    public boolean runReportAllowed()
    {
        if (branch_field.getID().equals(""))
        {
            showErrorMsg("Branch field");
            branch_field.requestFocus();
            return false;
        }

        if (start_date_field.getID().equals(""))
        {
            showErrorMsg("Start Date field");
            start_date_field.requestFocus();
            return false;
        }

        if (end_date_field.getID().equals(""))
        {
            showErrorMsg("End Date field");
            end_date_field.requestFocus();
            return false;
        }

        return true;
    }

    public void showErrorMsg(String what_error)
    {
        EclipseOptionPane.showErrorMessage("showErrorMsg",this,what_error + " must not be blank!",this.getTitle());
    }

    /**
    * get the phantom routine that runs for this report
    **/
    protected String getPhantomRoutine()
    {
        return "WIP.PHR.PROD.SUM";
    }

    /**
    * get the parameters to run the report with
    **/
    protected EDynArray getParameterList()
    {
        String br_disp;
        String br_list;
        String pbline_list = "";
        String mode_opt = "";


        br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1");
        br_list = Tools.getBranchListParameter();

       String temp = br_list + "\u00fe" + br_disp + "\u00fe" + start_date_field.getID() + "\u00fe" +
            end_date_field.getID() + "\u00fe";

       if (select_label.getText() == "Price Line")
       {
           pb_label = "Price";
       }

       else if (select_label.getText() == "Buy Line")
       {
           pb_label = "Buy";
       }

       // The filter field's ID, holding the chosen line codes, goes last, after the line type.
       pbline_list = priceline_buyline_field.getID();

       mode_opt = detail_group.getValue();

       temp = temp + mode_opt + "\u00fe";

       temp = temp + pb_label + "\u00fe";

       temp = temp + pbline_list;

       return new EDynArray(temp);
    }

    /**
     * Holds the line-type slot value. As a field rather than a local, it starts empty and keeps
     * its value from one getParameterList call to the next.
     */
    protected String pb_label = "";
    /**
     * Its text doubles as the record of which line type is active.
     */
    protected JLabel select_label;
    protected InputField priceline_buyline_field;
    protected Validation price_line_val;
    protected Validation buy_line_val;
    protected BranchInputField branch_field;
    protected DateInput start_date_field,end_date_field;
    protected StartEndDateVerifier verifier;
    protected EclipseRadioButtonGroup detail_group;

    private EDynArray sel_codes;
    private InputField select_by;
}
