/*
 * Collects a branch, a date range, a purge-through date and an order type for a purchase price
 * override report, and turns them into a numbered parameter list. The pane listens to its own
 * start date. Each change fills in a suggested end date and, when purge-through is empty, a purge
 * date one month back. runReportAllowed checks the required fields and pulls a purge date on or
 * after the start back to the first of the start month. It then asks JAVA.GET.PURCH.PRICE.OVRD
 * which selected branches lack override logging and warns about each one. getParameterList then
 * maps the order type to a number and places each value in a fixed slot.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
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
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PurchasePriceOverrides  extends AbstractReportPane implements InputChangeListener, ActionListener
{
    /*******************************************************************************
    * Fields
    *******************************************************************************/
    protected BranchInputField branch_field;
    protected DateInput start_date_field;
    protected DateInput end_date_field;
    protected DateInput purge_through_field;
    protected InputField order_type_field;
    protected StartEndDateVerifier verifier;
    protected String selection;
    protected int order_type_number;
    protected EclipseSubroutine sub;
    /**
     * Branches returned by the logging check; each entry produces one warning dialog.
     */
    protected EDynArray ids;
    /**
     * Set to true once runReportAllowed passes; nothing in this class clears it.
     */
    protected boolean busy;

    /*******************************************************************************
    * Constructor.
    *******************************************************************************/
    public PurchasePriceOverrides()
    {
        super("P");
    }

    /*******************************************************************************
    * Title
    *******************************************************************************/
    protected String getReportTitle()
    {
        // The null check lets the title be requested before buildComponents creates the date
        // fields, in which case the plain title without dates is returned.
        if (start_date_field != null && end_date_field != null)
        {return "Purchase Price Overrides for " + start_date_field.getDate() + " - " + end_date_field.getDate();}
        else
        {return "Purchase Price Overrides";}

    }

    /*******************************************************************************
    * Converts a date to a String of MM/dd/yyyy.
    * @param d - the date to convert
    *******************************************************************************/
    protected String dateConvert(java.util.Date d)
    {
        // Formats in the user's default time zone, so comparisons with today use the user's
        // calendar day rather than the JVM default zone.
        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");
        sdf.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
        String conv_date = sdf.format(d);
        return conv_date;
    }

    /*******************************************************************************
    * Updates prompts when start date is changed.
    *******************************************************************************/
    public void inputValueChanged(InputChangeEvent evt)
    {
        // Only start-date changes are handled. A blank or zero start date clears the end date and
        // stops there, so purge-through is left untouched.
        Object src=evt.getSource();
        if(src.equals(start_date_field))
        {
            if((start_date_field.getID()==null) || (start_date_field.getID().equals("")))
            {
                end_date_field.setValue("");
                return;
            }
            String todays_date=dateConvert(new Date());
            if(Tools.uniInt(start_date_field.getEclipseDate()) == 0)
            {
                end_date_field.setValue("");
                return;
            }
            String conv_start_date=dateConvert(start_date_field.getDate());
            // A start date equal to today in the user's zone is copied straight to the end date,
            // skipping the first-of-month rule.
            if(todays_date.equals(conv_start_date))
            {end_date_field.setDate(start_date_field.getDate());}
            else
            {
                SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");
                sdf.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
                sdf.format(start_date_field.getDate());
                // Formatting loads the start date into the formatter's calendar, so c holds that
                // date in the user's zone and can be adjusted in place.
                Calendar c=sdf.getCalendar();
                int day_of_month=c.get(Calendar.DAY_OF_MONTH);
                // Example: start 03/15 gives end 03/15, start 03/01 gives end 04/01, and start
                // 12/01 rolls over to 01/01 of the next year.
                if(day_of_month != 01)
                {end_date_field.setDate(start_date_field.getDate());}
                else
                {
                    if((c.get(Calendar.MONTH)) == 11)
                    {
                        c.set(Calendar.MONTH, 00);
                        c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
                    }
                    else
                    {c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);}
                    c.set(Calendar.DATE, 01);
                    end_date_field.setDate(c.getTime());
                }
            }
            // A purge date is suggested only when the field is empty, so a value the user entered
            // is never overwritten here.
            if((purge_through_field.getID()==null) || (purge_through_field.getID().equals("")))
            {
                SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");
                sdf.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
                sdf.format(start_date_field.getDate());
                Calendar c=sdf.getCalendar();
                int day_of_month=c.get(Calendar.DAY_OF_MONTH);
                // A start before the 20th sets purge to the 1st of the previous month, e.g. 01/15
                // gives 12/01 of the prior year. From the 20th onward, purge stays empty.
                if(day_of_month < 20)
                {
                    if((c.get(Calendar.MONTH)) == 0)
                    {
                        c.set(Calendar.MONTH, 11);
                        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
                    }
                    else
                    {c.set(Calendar.MONTH,c.get(Calendar.MONTH) - 1);}
                    c.set(Calendar.DATE, 01);
                    purge_through_field.setDate(c.getTime());
                }
            }
        }
    }

    protected void buildComponents()
    {
        branch_field=new BranchInputField("branch_field", 10, true, false, true);
        branch_field.setSelectedBranchesToAll();
        start_date_field=new DateInput("start_date_field", true);
        end_date_field=new DateInput("end_date_field", true);
        // Registering this pane makes start-date edits call inputValueChanged.
        start_date_field.addInputChangeListener(this);
        verifier = new StartEndDateVerifier(start_date_field, end_date_field, this);
		purge_through_field = new DateInput("purge_through_field", true);
        // The choice list begins with an empty entry, which runReportAllowed rejects, leaving
        // Open, Closed or Both.
        order_type_field=new InputField
                         (
                            "order_type_field",
                             new DataValidation(",Open,Closed,Both"),
                             23, false
                         );

        start_date_field.setValue(dateConvert(new Date()));
        InputPanel field_pane=new InputPanel();
        field_pane.add("Branch/Territory/All", branch_field);
        field_pane.add("Start Date", start_date_field);
        field_pane.add("End Date", end_date_field);
        field_pane.add("Purge Through", purge_through_field);
        field_pane.add("Order Type", order_type_field);
        setLayout(new BorderLayout(5, 5));
        add(field_pane, BorderLayout.NORTH);
    }

    /*******************************************************************************
    * Returns the phantom routine.
    *******************************************************************************/
    public String getPhantomRoutine()
    {return "PRC.PHR.OVR.POE";}

   
    /*******************************************************************************
    * Do all data verification before printing.
    * @return true if no errors, false otherwise.
    *******************************************************************************/
    public boolean runReportAllowed()
    {
        // A missing start date, end date or order type beeps and moves focus to that field,
        // returning false without a message.
        if(start_date_field.getID().equals(""))
        {
            start_date_field.requestFocus();
            Toolkit.getDefaultToolkit().beep();
            return false;
        }

        if(end_date_field.getID().equals(""))
        {
            end_date_field.requestFocus();
            Toolkit.getDefaultToolkit().beep();
            return false;
        }

        if(order_type_field.getID().equals(""))
        {
            order_type_field.requestFocus();
            Toolkit.getDefaultToolkit().beep();
            return false;
        }

        // The adjustment runs only when both dates are nonzero. A purge date on or after the start
        // is reset to the 1st of the start month, e.g. start 03/15 with purge 03/20 becomes 03/01.
        if(!((Tools.uniInt(start_date_field.getEclipseDate())) == 0 ) && !(Tools.uniInt(purge_through_field.getEclipseDate())==0))
        {

            if(Tools.uniInt(purge_through_field.getEclipseDate())>=Tools.uniInt(start_date_field.getEclipseDate()))
            {
               SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");
                sdf.format(start_date_field.getDate());
                Calendar c=sdf.getCalendar();
                c.set(Calendar.DATE, 01);
                purge_through_field.setDate(c.getTime());
            }
        
        }
        
        try{

        	// Argument 0 carries the selected branches, and argument 1 comes back listing the
        	// branches without override logging.
        	sub=new EclipseSubroutine("JAVA.GET.PURCH.PRICE.OVRD",2);
            sub.setArg(0, branch_field.getSelectedBranches());
            sub.call();
            ids = new EDynArray(sub.getArg(1));
            for(int i=1;i<=ids.dcount();i++)
            	EclipseOptionPane.showErrorMessage("runReportAllowed",this,"Warning!! Price Overrides Logging is not Enabled for BR# "+ids.get(i),this.getTitle());

    	    }
        catch(Exception ex)
    		{
            // A failed call is only logged, and the run still goes ahead, so these warnings never
            // block the report.
            LOGGER.error("Failed to complete call to subroutine JAVA.GET.PURCH.PRICE.OVRD.", ex);
    		}

        busy = true;
        return true;
    }

    public EDynArray getParameterList()
    {

        String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(),  "1");
        String br_list = Tools.getBranchListParameter();

        //generating the order type number based on the order type field
        if(order_type_field.getID().equals("Open"))
        {order_type_number=1;}
        else if(order_type_field.getID().equals("Closed"))
        {order_type_number=2;}
        else
        {order_type_number=3;}

        // Order type became 1 for Open, 2 for Closed and 3 otherwise, which means Both because
        // empty was rejected earlier. Slots are: order type, start, end, purge, branch list,
        // branch display, the literal P, selection criteria, and then the constant 3.
        EDynArray parameters = new EDynArray();
        parameters.set(1, order_type_number);
        parameters.set(2, start_date_field.getID());
        parameters.set(3, end_date_field.getID());
        parameters.set(4,purge_through_field.getID());
        parameters.set(5, br_list);
        parameters.set(6, br_disp);
        parameters.set(7,"P");

        // Selection criteria come from the base pane and are also kept in the selection field.
        selection=super.getSelectionCriteria();
        parameters.set(8,selection);
        parameters.set(9,3);
        return parameters;
    }

    /**
     * Static and shared by all instances; used to record a failed logging-check call.
     */
    private static final Logger LOGGER = Logger.getLogger(PurchasePriceOverrides.class);
    
}
