/*
 * Builds a Swing pane for running a general-ledger report with a branch, an as-of date, a company
 * name, an account template and, when gl_struct_used is set, a start and end account. It loads the
 * report either from a queued job in SYSTEM.QUEUE or from the report writer's definition, then
 * fills the inputs from it. Before a run it copies the inputs back into gl_report, builds the
 * parameter list and asks for a grouping. When a queued job is being edited (ph_edit), it writes
 * the record back to the queue and reschedules it. The inputs must be built before the report is
 * loaded or displayed, because both write into them.
 */
package com.obnedor.gl;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.GLReport;
import com.obnedor.files.Territory;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.GLStructureInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JLabel;

/**
 * Listens to its own branch and template inputs so that a change to one can update the dependent
 * fields.
 */
public class GLReportDriver extends AbstractReportPane implements InputChangeListener
{
    // GUI COMPONENTS
   
    protected DateInput as_of_date;
    protected BranchInputField branch_input;
    protected InputField company_name;
    protected InputField acct_template;
    
    /**
     * Consolidation grouping code from "1" to "4", set by getConsolidationChoice or read back from
     * a queued job.
     */
    protected String choice;
    protected String report_id;
    
    /**
     * Not read or written by the methods shown here.
     */
    protected DataValidation display_validation;
    
    protected GLStructureInput start_input;
    protected GLStructureInput end_input;
    
    protected GLReport gl_report;
    /**
     * True only after loadReport finds a SYSTEM.QUEUE record, so closing or running writes the
     * edited job back.
     */
    protected boolean ph_edit;
    
    public GLReportDriver(String report_id)
    {
        this.report_id = report_id;
    }
    
    /**
     * Field initializers run after super(), so the cus_name_change assignments here override the
     * false default declared further down.
     */
    public GLReportDriver(GLReport report)
    {
        super(NO_SELECTION_TYPE);
        gl_report = report;
        
        // An empty stored company name means branch changes may rewrite it; a non-empty one is
        // left alone.
        if (gl_report.getEField(GLReport.CUSNAME).toString().equals(""))
        {
            cus_name_change=true;
        }
        else
        {
            cus_name_change=false;
        }
    }
    
    public String getReportTitle()
    {
        return "G/L Report";
    }
    
    public ContentPane getMessageReceiverContentPane()
    {
        return null;
    }
    
    protected void buildComponents()
    {
        // The host date is only the initial value; display later replaces it with the report's
        // date or the current time.
        String todays_date = ToolsDateTime.getHostDate();
        
        branch_input = new BranchInputField("Branch", 10, true, false, true);
        branch_input.addInputChangeListener(this);
        as_of_date = new DateInput("AsOfDate", todays_date, true);
        as_of_date.setNullsAllowed(false);
        company_name = new InputField("CompanyName", null, 30, true);
        acct_template = new InputField("Template", new Validation("S:VERF.GL.ID,~GRP",
            "TGENLED;X;3;3"), 20, gl_struct_used);
        acct_template.addInputChangeListener(this);
        
        InputPanel panel = new InputPanel();
        panel.add(new JLabel(branch_input.getBranchLabel()), branch_input);
        panel.add(new JLabel("As of"), as_of_date);
        panel.add(new JLabel("Company Name"), company_name);
        panel.add(new JLabel("Account Template"), acct_template);
        
        // The range inputs stay null unless gl_struct_used is set, so every later use checks the
        // same flag first.
        if (gl_struct_used)
        {
            start_input = new GLStructureInput();
            end_input = new GLStructureInput();
            panel.add(new JLabel("Start"), start_input);
            panel.add(new JLabel("End"), end_input);
        }
        
        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.NORTH);
    }
    
    public void inputValueChanged(InputChangeEvent ev)
    {
        // A template and an account range exclude each other. An empty template restores the
        // stored range, and any other template clears the range both on screen and in gl_report.
        if (ev.getSource() == acct_template)
        {
            if (ev.getNewID().length() == 0 && gl_struct_used)
            {
                start_input.setEnabled(true);
                end_input.setEnabled(true);
                // Reads gl_report, so this branch assumes a report has already been loaded or
                // passed in.
                start_input.setValue(gl_report.getField(GLReport.START_FIELD));
                end_input.setValue(gl_report.getField(GLReport.END_FIELD));
            }
            else
            {
                if (gl_struct_used)
                {
                    start_input.setValue("");
                    end_input.setValue("");
                    start_input.setEnabled(false);
                    end_input.setEnabled(false);
                }
                // These are cleared even when gl_struct_used is false, so a chosen template always
                // wipes any stored range.
                gl_report.setField(GLReport.START_FIELD, "");
                gl_report.setField(GLReport.END_FIELD, "");
            }
        }
        else if (ev.getSource() == branch_input)
        {
            //If the customer name has not been edited, adjust the name to match the new territory name
            if (cus_name_change)
            {
                // The "ALL" selection copies the literal text rather than looking up territory
                // names.
                if (branch_input.getDisplayString().equals("ALL"))
                {
                    company_name.setValue("ALL");
                }
                else
                {
                    // Commas are swapped for value marks so that each branch ID becomes one value
                    // of attribute 1. Each ID's TERRITORY short description is then appended,
                    // comma-separated. For example, "01,05" gives "<desc of 01>,<desc of 05>".
                    int branch_cnt = Tools.dcount(branch_input.getDisplayString(), ',');
                    String comp_name = "";
                    EDynArray ids = new EDynArray(branch_input.getDisplayString().replace(',',
                        '\u00fd'));
                    
                    for (int branch_x=1; branch_x<=branch_cnt; branch_x++)
                    {
                        if (branch_x > 1)
                        {
                            comp_name = comp_name + ",";
                        }
                        comp_name = comp_name +
                            Tools.readRecord("TERRITORY", ids.toString(1,
                            branch_x), Territory.SHORT_DESC);
                    }
                    company_name.setValue(comp_name);
                }
            }
        }
    }
    
    public boolean windowCloseAllowed()
    {
        // Only a queued job is saved and rescheduled on close; closing is never refused.
        if (ph_edit)
        {
            this.saveArguments();
        }
        return true;
    }
    
    //IMPLEMENTATION OF REPORT FRAME LISTENER INTERFACE
    
    public void reportFrameOpened(EclipseFrameEvent ev)
    {
        // A pane built from a bare report ID has to load the report first. One built with a
        // GLReport already has it and goes straight to display.
        if (gl_report == null && report_id != null && !report_id.equals(""))
        {
            loadReport();
        }
        else
        {
            display();
        }
    }
    
    protected void loadReport()
    {
        try
        {
            // A SYSTEM.QUEUE record with this ID means the report is a scheduled job, so its
            // stored arguments are read back instead of the definition.
            EDynArray nada = Tools.readRecord("SYSTEM.QUEUE", report_id);
            
            if (nada != null)
            {
                EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
                sbr.setArg(1, report_id);
                sbr.call();
                
                // Argument 2 holds the schedule record, 4 the selected branches, 5 the grouping
                // choice, 6 the report record and 7 the company name.
                drpt = new EDynArray(sbr.getArg(2));
                branch_input.setSelectedBranches(new EDynArray(sbr.getArg(4)));
                choice = sbr.getArg(5);
                
                EDynArray data = new EDynArray(sbr.getArg(6));
                gl_report = new GLReport(report_id, data, false, false);
                company_name.setValue(sbr.getArg(7));
                ph_edit = true;
            }
            else
            {
                // This call takes its ID in argument 0 and returns the record in argument 1,
                // unlike PH.READ.ARGS, which uses arguments 1 and 2 onward.
                EclipseSubroutine sbr = new EclipseSubroutine("GL.REP.WRITER.GET.DATA", 4);
                sbr.setArg(0, report_id);
                sbr.call();
                
                EDynArray rec = new EDynArray(sbr.getArg(1));
                // An empty attribute 22 marks an older report format; only a warning is shown and
                // no GLReport is built from it.
                if (rec.toString(22).length() == 0)
                {
                    String err = report_id + " is an older report and " +
                        "cannot be run using this report writer.";
                    EclipseOptionPane.showMessageDialog("loadData(1)",
                        this, err, this.getTitle(), EclipseOptionPane.WARNING_MESSAGE);
                }
                else
                {
                    //Check if this is using a range and we aren't using the structured
                    //environment yet. If we are using templates, continue on, otherwise,
                    //error out.
                    String sfield = rec.toString(22, 2);
                    String efield = rec.toString(22, 3);
                    // A range lives in values 2 and 3 of attribute 22. For example, start "1000"
                    // with gl_struct_used false is rejected, while both values empty is accepted.
                    if (gl_struct_used || (sfield.length() <= 0 && efield.length() <= 0))
                    {
                        gl_report = new GLReport(report_id, rec, false, false);
                        if (gl_report.getEField(GLReport.CUSNAME).toString().equals(""))
                        {
                            cus_name_change=true;
                        }
                        else
                        {
                            cus_name_change=false;
                        }
                    }
                    else
                    {
                        String err = report_id + " is using account ranges. " +
                            "At this time, Solar only supports reports using templates.";
                        EclipseOptionPane.showMessageDialog("loadData(2)",
                            this, err, this.getTitle(), EclipseOptionPane.WARNING_MESSAGE);
                    }
                }
            }
            
            // Both the queued and the definition paths end by pushing gl_report into the inputs.
            display();
        }
        catch (Exception e)
        {
            // Failures here are only logged; nothing is shown to the user.
            LOGGER.error(this, e);
        }
    }
    
    protected void display()
    {
        String title = "";
        // A stored title that tests true wins. Otherwise the report type 1 to 5 picks a standard
        // name, and any other type leaves the title empty.
        if (gl_report.getEField(GLReport.TITLE).toBoolean())
        {
            title = gl_report.getField(GLReport.TITLE);
        }
        else
        {
            int val = gl_report.getEField(GLReport.TYPE).toInt();
            
            if (val == 1)
            {
                title = "Listing of Accounts";
            }
            else if (val == 2)
            {
                title = "Balance Sheet";
            }
            else if (val == 3)
            {
                title = "Operating Statement";
            }
            else if (val == 4)
            {
                title = "Change in Financial Condition";
            }
            else if (val == 5)
            {
                title = "Trial Balance";
            }
        }
        this.setTitle(title);
        
        // ALLOWCHANGE controls both the company name and the template, so a locked report keeps
        // both fixed.
        boolean allow_change = gl_report.getEField(GLReport.ALLOWCHANGE).toBoolean();
        
        company_name.setValue(gl_report.getEField(GLReport.CUSNAME).toString());
        company_name.setEnabled(allow_change);
        
        // A stored date that tests true is used; otherwise the current system time is shown.
        if (gl_report.getEField(GLReport.DATE).toBoolean())
        {
            as_of_date.setDate(gl_report.getField(GLReport.DATE));
        }
        else
        {
            as_of_date.setDate(Calendar.getInstance().getTime());
        }
        
        String template = gl_report.getField(GLReport.TEMPLATE);
        acct_template.setID(template);
        acct_template.setEnabled(allow_change);
        
        if (template.length() > 0)
        {
            try
            {
                // If the template cannot be converted for display, the raw ID is shown instead.
                acct_template.setDisplayString(Tools.oconv(template, "TGENLED;X;3;3"));
            }
            catch (Exception e)
            {
                acct_template.setDisplayString(template);
            }
            
            // Matches inputValueChanged: with a template present, the range inputs are cleared and
            // disabled.
            if (gl_struct_used)
            {
                start_input.setValue("");
                end_input.setValue("");
                start_input.setEnabled(false);
                end_input.setEnabled(false);
            }
        }
        else if (gl_struct_used)
        {
            start_input.setValue(gl_report.getField(GLReport.START_FIELD));
            end_input.setValue(gl_report.getField(GLReport.END_FIELD));
        }
    }
    
    protected String getPhantomRoutine()
    {
        // Two routine names joined by a value mark.
        return "GL.REP.PHR.MASK\u00fdGL.DVR.REPORT";
    }
    
    protected EDynArray getParameterList()
    {
        // Copies the current inputs into gl_report first, so the record passed in position 3
        // reflects the screen.
        setArguments();
        
        EDynArray param_list = new EDynArray();
        
        param_list.set(1, branch_input.getID());
        param_list.set(2, choice);
        
        param_list.set(3, gl_report.getValue().lower(1));
        param_list.set(4, gl_report.getID());
        // Position 5 is left empty; the display string of the branches goes in 6.
        param_list.set(6, branch_input.getDisplayString());
        
        return param_list;
    }
    
    protected boolean runReportAllowed()
    {
        if (branch_input.getID().equals(""))
        {
            branch_input.requestFocus();
            
            return false;
        }
        
        // A cancelled grouping dialog stops the run. The queue record is written only after a
        // branch and a grouping are chosen and the date check passes.
        if (!getConsolidationChoice())
        {
            return false;
        }
        
        // checkDate may open a confirmation, and cancelling it stops the run here.
        if (!checkDate())
        {
            return false;
        }
        
        // Only an edited queued job is written back to SYSTEM.QUEUE before running.
        if (ph_edit)
        {
            setArguments();
            Tools.updateRecord(this, gl_report.getID(), gl_report, gl_report, true, "SYSTEM.QUEUE");
        }
        
        return true;
    }
    
    protected void setDefaultArguments()
    {
        // The write needs both a passed date check and a queued job; checkDate may prompt the user
        // even when nothing is written.
        if (checkDate() && ph_edit)
        {
            Tools.updateRecord(this, gl_report.getID(), gl_report, gl_report, true, "SYSTEM.QUEUE");
        }
    }
    
    protected void setArguments()
    {
        EDynArray coldata = gl_report.getEField(GLReport.DATA);
        
        //Shave off any trailing empty columns
        
        int cols = coldata.dcount(1);
        
        // Walks back from the last column and stops at the first non-empty one, so only trailing
        // blanks go. For example, "A","B","","" loses columns 4 and 3 and keeps "A","B".
        for (int i = cols; i >= 1 && coldata.toString(1, i).equals(""); i--)
        {
            coldata.delete(1, i);
        }
        
        gl_report.setField(GLReport.DATA, coldata);
        
        gl_report.setField(GLReport.DATE, as_of_date.getID());
        gl_report.setField(GLReport.BRANCH, branch_input.getID());
        
        // The range is taken from the inputs only when they exist; otherwise whatever gl_report
        // already holds stays.
        if (gl_struct_used)
        {
            gl_report.setField(GLReport.START_FIELD, start_input.getID());
            gl_report.setField(GLReport.END_FIELD, end_input.getID());
        }
        
        gl_report.setField(GLReport.CUSNAME, company_name.getID());
    }
    
    protected void saveArguments()
    {
        // drpt is set only on the queued-job path of loadReport, which also sets ph_edit, the only
        // route into this method.
        setArguments();
        
        setDefaultArguments();
        
        // Attribute 1 of the schedule record is captured before it is blanked below and passed
        // separately to PH.SCHEDULE.LOG.
        EDynArray sched_data = drpt.get(1);
        String ptr_id = Common.getField(61);
        String location = Common.getField(60);
        drpt.set(1, "");
        // The rescheduled job is stored on HOLD, and attribute 36 keeps an existing owner, falling
        // back to the current user.
        drpt.set(27, "HOLD");
        if (!drpt.toBoolean(36))
        {
            drpt.set(36, EclipseSession.getUserID());
        }
        
        EDynArray args = new EDynArray();
        args.set(1, getPhantomRoutine());
        args.set(3, EclipseSession.getUserID());
        args.set(4, location);
        args.set(5, ptr_id);
        args.set(6, sched_data.get(1, 1));
        
        args.set(9, drpt.lower(1));
        // Positions 10, 11, 12, 13 and 15 carry the same values as positions 1, 2, 3, 4 and 6 of
        // getParameterList, shifted by 9.
        args.set(10, branch_input.getID());
        args.set(11, choice);
        
        args.set(12, gl_report.getValue().lower(1));
        args.set(13, gl_report.getID());
        args.set(15, branch_input.getDisplayString());
        
        try
        {
            EclipseSubroutine sbr = new EclipseSubroutine("PH.SCHEDULE.LOG", 6);
            sbr.setArg(0, sched_data);
            sbr.setArg(1, getPhantomRoutine());
            sbr.setArg(2, args);
            sbr.call();
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling PH.SCHEDULE.LOG.";
            // The error is shown in a dialog, and any extra text the user enters there is logged
            // with it.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    
    protected boolean getConsolidationChoice()
    {
        String type = gl_report.getField(GLReport.TYPE);
        
        // Grouping "1" is the default and stays when one branch or none is selected. Type "1"
        // reports always use "4" without asking.
        choice = "1";
        
        if (type.equals("1"))
        {
            choice = "4";
            return true;
        }
        
        EDynArray branches = branch_input.getSelectedBranches();
        
        int ct = branches.dcount(1);
        
        if (ct > 1)
        {
            String pre_mo = null;
            String mo = null;
            
            for (int i = 1; i < ct; i++)
            {
                if (i == 1)
                {
                    mo = pre_mo;
                }
                
                if (mo != pre_mo)
                {
                    return true;
                }
            }
            
            // Option labels and IDs are paired by position through value marks, so the chosen
            // label maps to the code "1" to "4".
            EDynArray opts = new EDynArray("Individual Reports By Branch\u00fdIndividual Branch Consolidated\u00fdConsolidated with branch detail\u00fdConsolidated, no branch detail");
            EDynArray ids = new EDynArray("1\u00fd2\u00fd3\u00fd4");
            MenuTableDialog mtd = new MenuTableDialog(this, "Grouping of Reports", opts, ids);
            mtd.showDialog();
            
            String id = mtd.getSelectedID();
            
            // An empty selection means the dialog was dismissed, which cancels the run.
            if (id.length() == 0)
            {
                return false;
            }
            
            choice = id;
        }
        
        return true;
    }
    
    protected boolean checkDate()
    {
        {
            // Type "1" reports skip the date check entirely.
            String rTYPE = gl_report.getField(GLReport.TYPE);
            
            if (rTYPE.equals("1"))
            {
                return true;
            }
            
            EDynArray dates = gl_report.getEField(GLReport.EDATE);
            
            int ct = dates.dcount(1);
            
            int count = 0;
            for (int i = 1; i <= ct; i++)
            {
                // Counts the numeric "/"-separated parts of each EDATE value. For example,
                // "01/31/24" gives three parts and triggers the confirmation.
                StringTokenizer stk = new StringTokenizer(dates.toString(1, i), "/");
                int tokens = stk.countTokens();
                
                for (int k = 1; k <= tokens; k++)
                {
                    if (Tools.isNumeric(Tools.field(dates.toString(1, i), "/", k)))
                    {
                        count++;
                    }
                }
                
                if (count == 3)
                {
                    int ret = EclipseOptionPane.showConfirmDialog("checkDate", this,
                        "GL Report Driver", "The report contains dates that may not " +
                        "reflect the current as of date.", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.ERROR_MESSAGE);
                    
                    // OK lets the run continue and Cancel stops it.
                    return ret == EclipseOptionPane.OK_OPTION;
                }
            }
        }
        
        return true;
    }
    
    public boolean shouldShowPane(ContentPane pane)
    {
        // The pane is offered only to users holding the GL.REPORTING authorization key.
        return (Authorization.checkKey("GL.REPORTING"));
    }
    
    protected boolean cus_name_change = false;
    /**
     * While false, the start and end inputs are never created and every range step is skipped.
     */
    protected boolean gl_struct_used = false;
    /**
     * Schedule record read from a queued job; it is rewritten and passed on when the job is saved.
     */
    protected EDynArray drpt;
    
    private static final String CLASS_NAME = GLReportDriver.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
