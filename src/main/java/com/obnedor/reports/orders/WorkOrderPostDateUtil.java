package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

/**
 * Utility pane with print and hold turned off that runs WIP.PHR.PUSH.POST.DATE to move work order
 * posting dates from a select date to a new date.
 */
public class WorkOrderPostDateUtil extends AbstractReportPane
{
    private static final Logger LOGGER = Logger.getLogger(WorkOrderPostDateUtil.class);
    
    /** Creates new form WorkOrderPostDateUtil */
    public WorkOrderPostDateUtil()
    {
        super();
    }
    
    /**
     * Build the components of this panel
     */
    public void buildComponents()
    {
        // Read once, when the pane is built; the closed-period check in runReportAllowed compares
        // against this value.
        gl_close_date = GLAuto.getGLCloseDate('W');
        
        branch_field = new BranchInputField("Branch",12, true);
        
        branch_field.setAsInitialIDField(true);
        
        select_date = new DateInput("Select Date",true);
        new_date = new DateInput("New Posting Date",true);
        
        // The select date starts at the G/L close date.
        select_date.setDate(gl_close_date);
        // The true flag and the message make the new posting date check against the select date.
        StartEndDateVerifier sedv = new StartEndDateVerifier(select_date,new_date, true, this);
        sedv.setErrorMessage("New Posting Date must be after Select Date.");
        
        
        InputPanel p = new InputPanel();
        
        
        p.add("Branch/Terr/All",branch_field);
        p.add("Select Date",select_date);
        p.add("New Posting Date",new_date);
        
        this.setLayout(new BorderLayout());
        this.add(p,BorderLayout.NORTH);
    }
    
    /**
     *This returns a list of parameters as they are expected by the report
     *subroutine.
     * @return EDynArray
     */
    public EDynArray getParameterList()
    {
        EDynArray u = new EDynArray();
        
        u.set(1,select_date.getID());
        u.set(2,new_date.getID());
        // Passes the selected branches rather than the field ID.
        u.set(3,branch_field.getSelectedBranches());
        
        return u;
    }
    
    
    /**
     *Return the name of the phantom routine to run.
     */
    public String getPhantomRoutine()
    {
        return "WIP.PHR.PUSH.POST.DATE";
    }
    
    
    /**
     *Return true when it is possible to run the report.  If you return false an
     *error message should also be displayed to give the user some idea what is
     *wrong.
     */
    public boolean runReportAllowed()
    {
        if ( branch_field.getID().equals("") )
        {
            EclipseOptionPane.showErrorMessage( "runReportAllowed_branch",this,"Please enter a branch");
            branch_field.requestFocus();
            return false;
        }
        
        else if ( select_date.getID().equals("") )
        {
            EclipseOptionPane.showErrorMessage( "runReportAllowed_selectdate",this,"Please enter a select date" );
            select_date.requestFocus();
            return false;
        }
        
        else if ( new_date.getID().equals("") )
        {
            EclipseOptionPane.showErrorMessage( "runReportAllowed_newdate",this,"Please enter a new posting date" );
            new_date.requestFocus();
            return false;
        }
        else
        {
            int new_post_date = 0;
            
            // A non-numeric date is a variable date and is converted through REALDATE before the
            // comparison.
            if ( !Tools.isNumeric(new_date.getEclipseDate()) )
            {
                String conv_var_date = getDateFromVariableDate(new_date.getEclipseDate());
                // If REALDATE fails, the result is an empty string; the posting date is then
                // whatever uniInt returns for "".
                new_post_date = Tools.uniInt(conv_var_date);
            }
            else
            {
                new_post_date = Tools.uniInt(new_date.getEclipseDate());
            }
            
            
            // A new date on or before the close date is refused; for example, with a close date of
            // 100, 100 fails and 101 passes.
            if ( new_post_date <= Tools.uniInt(gl_close_date ) )
            {
                EclipseOptionPane.showErrorMessage( "runReportAllowed_glclosedate",this,"New Posting Date is in closed G/L period. Please enter a different date." );
                new_date.requestFocus();
                return false;
            }
        }
        return true;
    }
    
    /**
     *Get the title to put above this report.
     */
    public String getReportTitle()
    {
        return "Work Order Posting Date Utility";
    }
    
    
    /**
     *Return true if the print button should be available.
     */
    public boolean hasPrintAbility()
    {
        return false;
    }
    
    
    /**
     *Return true if the hold button should be available.
     */
    public boolean hasHoldAbility()
    {
        return false;
    }
    
    private BranchInputField branch_field;
    private DateInput select_date;
    private DateInput new_date;
    private String gl_close_date;
    
    /**
     * Calls the REALDATE subroutine to convert a variable date into an
     * Eclipse date.
     *
     * @param variable_date variable date
     * @return the converted date, or an empty string if the call failed
     */
    protected String getDateFromVariableDate(String variable_date)
    {
        String eclipse_date = "";
        try
        {
            // Four arguments; the result is read from argument 0.
            EclipseSubroutine sbr = new EclipseSubroutine("REALDATE",4);
            
            sbr.setArg(1,variable_date);
            sbr.call();
            eclipse_date = sbr.getArg(0);
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to complete call to subroutine REALDATE.",e);
        }
        
        return eclipse_date;
    }
    
}
