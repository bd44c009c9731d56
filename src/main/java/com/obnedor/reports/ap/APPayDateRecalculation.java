/*
 * Collects a branch, a pay-on date range, an optional vendor and payment terms, and an override
 * flag for recalculating A/P pay dates, and lets users below authority level 2 no access at all.
 * The Preview menu item calls previewReport, which checks the required fields, calls a server
 * subroutine, opens the returned document and keeps the returned A/P IDs and info in fields.
 * getParameterList then packs the same inputs plus those kept preview results, and
 * getPhantomRoutine names the routine. reportFrameOpened resets the dates and empties the preview
 * results each time the frame opens, so an earlier preview is not carried into a later one.
 */
package com.obnedor.reports.ap;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class APPayDateRecalculation
    extends AbstractReportPane
    implements ActionListener
{
    private BranchInputField branch;
    private DateInput startDate;
    private DateInput endDate;
    private InputField vendor;
    private InputField terms;
    private EclipseCheckBox recalcOvrd;

    /**
     * Written only by previewReport from subroutine outputs 6 to 8; the two arrays are null until
     * reportFrameOpened sets them empty, and stay empty until a preview succeeds.
     */
    private String previewDocID;
    private EDynArray previewAPIDs;
    private EDynArray previewAPInfo;
    
    private static final String CLASS_NAME = APPayDateRecalculation.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    public APPayDateRecalculation()
    {}

    /**
     * Returns false; this report has no Hold option.
     */
    public boolean hasHoldAbility()
    {
        return false;
    }

    /**
     * Returns false; this report has no Print option.
     */
    public boolean hasPrintAbility()
    {
        return false;
    }

    /**
     * Construct all of the necessary components for the report.
     */
    protected void buildComponents()
    {
        this.branch = new BranchInputField("Branch", 20, 1, false, false);
        this.branch.setAsInitialIDField(true);
        this.addRequiredField(this.branch, "Branch is a required field.");

        // Both dates default to today here, and reportFrameOpened sets them to today again.
        startDate = new DateInput("Date", true);
        startDate.setDate(Calendar.getInstance().getTime());
        startDate.setNullsAllowed(false);
        startDate.setIsRequired(true);
        endDate = new DateInput("Date", true);
        endDate.setDate(Calendar.getInstance().getTime());
        endDate.setNullsAllowed(false);
        endDate.setIsRequired(true);
        // No reference to the verifier is kept; only its construction with both date inputs and
        // this pane matters here.
        new StartEndDateVerifier(startDate, endDate, true, this);
        
        Validation ven_val = new Validation("S:VERF.VEN.PT", "TENTITY;X;1;1");
        vendor = new InputField("Vendor", ven_val, -1, true, "Vendor", "");
        
        terms = new InputField("Terms", new Validation("S:VERF.INP.PTERMS", ""), -1, true,
                               "Payment Terms", "");
        
        recalcOvrd = new EclipseCheckBox("Ovrd");
        // Puts the checkbox text to the left of the box.
        recalcOvrd.setHorizontalTextPosition(SwingConstants.LEFT);
        
        InputPanel input_panel = new InputPanel();
        input_panel.add(new JLabel(branch.getBranchLabel()), branch);
        input_panel.add(new JLabel("Pay On Start Date"), startDate);
        input_panel.add(new JLabel("Pay On End Date"), endDate);
        input_panel.add(new JLabel("Pay-To Vendor"), vendor);
        input_panel.add(new JLabel("Payment Terms"), terms);
        input_panel.add("Recalculate Pay Date When Manually Overridden", recalcOvrd);
        
        setLayout(new BorderLayout(5, 5));
        add(input_panel, BorderLayout.NORTH);

        setTitle("A/P Pay Date Recalculation");
    }

	public EMenuItem[] addAdditionalFileMenuItems()
	{
        // Exactly one extra item, Preview, with W as mnemonic and Ctrl+W as accelerator; both
        // trigger previewReport.
        EMenuItem[] previewItem = new EMenuItem[1];
        
        previewItem[0] = new EMenuItem("Preview", KeyEvent.VK_W);
        previewItem[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
        previewItem[0].addActionListener(new ActionListener()
        {					
			public void actionPerformed(ActionEvent ev)
			{
			    previewReport();										
			}
		});
        previewItem[0].setParentPane(this);
        return previewItem;
	}
    
    /**
     * When the frame is first opened, reset the date fields and the preview results.
     * @param evt The event that is being passed from the report frame.
     */
    public void reportFrameOpened(EclipseFrameEvent evt)
    {
        startDate.setDate(new Date());
        endDate.setDate(new Date());
        previewAPIDs = new EDynArray();
        previewAPInfo = new EDynArray();
    }
    
    /**
     * Shows the pane only if the user has the authorization to update pay dates.
     */
    public boolean shouldShowPane(ContentPane parent)
    {
        /* check security */
        int level = Authorization.getLevel("AP.ALLOWED");
        // Any level below 2 is refused: level 1 shows the error and hides the pane, while level 2
        // or higher shows it.
        if (level < 2)
        {
            EclipseOptionPane.showMessageDialog("frameOpened", null,
                    "You do not have the proper authority to update pay dates",
                    this.getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }

    /**
     * Returns the parameter list to be passed into the report.
     * @return Parameter list.
     */
    public EDynArray getParameterList()
    {
        // Unlike previewReport, which sends the branch field's own ID and display string, the list
        // here builds both branch entries through Tools helpers.
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        
        String br_list = Tools.getBranchListParameter();
        
        EDynArray list1 = new EDynArray();
        list1.set(1, br_list);
        list1.set(2, br_disp);
        // Entries are numbered from 1, and both dates share entry 3 as sub-positions 1 and 2.
        list1.set(3, 1, startDate.getID());
        list1.set(3, 2, endDate.getID());
        list1.set(4, vendor.getID());
        list1.set(5, terms.getID());
        list1.set(6, recalcOvrd.isSelected());
        // The preview IDs and info are passed through Tools.lower before they fill entries 7 and
        // 8; with no preview they are the empty arrays from reportFrameOpened.
        list1.set(7, Tools.lower(previewAPIDs));
        list1.set(8, Tools.lower(previewAPInfo));
        return list1;
    }

    protected void previewReport()
    {
        if (runReportAllowed())
        {
            String br_disp = branch.getDisplayString();
            String br_list = branch.getID();
            try
            {
                // The subroutine takes 9 arguments: indexes 0 to 5 are inputs and 6 to 8 are read
                // back as outputs.
                EclipseSubroutine sbr = new EclipseSubroutine("AP.RECALC.PAYON.PREVIEW", 9);
                sbr.setArg(0, br_list);
                sbr.setArg(1, br_disp);
                // Both dates go in one argument joined by a separator character, whereas
                // getParameterList keeps them as two sub-positions of entry 3.
                sbr.setArg(2, startDate.getID() + "\u00FD" + endDate.getID());
                sbr.setArg(3, vendor.getID());
                sbr.setArg(4, terms.getID());
                sbr.setArg(5, recalcOvrd.isSelected());
                sbr.call();
                // Outputs can only be read after call(); if call() throws, the earlier preview
                // document, IDs and info stay in place.
                previewDocID = sbr.getArg(6);
                previewAPIDs = new EDynArray(sbr.getArg(7));
                previewAPInfo = new EDynArray(sbr.getArg(8));
                
                // The viewer is opened on the document ID the subroutine returned.
                ReportViewer reportView = new ReportViewer(previewDocID, true);
                EclipseWindowController.createWindow(this, reportView);
            }
            catch (SessionException e)
            {
                String msg = "Error encountered while calling AP.RECALC.PAYON.PREVIEW.";
                // The dialog returns extra text from the user, which is logged together with the
                // message and exception.
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
        }
    }

    /**
     * @return The phantom routine used to run the phantom program
     */
    protected String getPhantomRoutine()
    {
        return "AP.PHR.RECALC.PAY.ON";
    }

    /**
     * Returns the text shown in the title bar of the report viewer window.
     */
    protected String getReportTitle()
    {
        return "A/P Pay Date Recalculation Results";
    }

    /**
     * Checks to make sure the branch and both the start and end dates are filled in.
     */
    protected boolean runReportAllowed()
    {
        // Fields are checked in order and only the first empty one is reported and focused; for
        // example, with a branch but an empty start date the message reads "Start date field is
        // required and must be filled in." and the end date is not checked.
        if (branch.getID().equals(""))
        {
            showErrorMsg("Branch field");
            branch.requestFocus();
            return false;
        }
        if (startDate.getID().equals(""))
        {
            showErrorMsg("Start date field");
            startDate.requestFocus();
            return false;
        }
        if (endDate.getID().equals(""))
        {
            showErrorMsg("End date field");
            endDate.requestFocus();
            return false;
        }
        return true;
    }
    
    private void showErrorMsg(String field_name)
    {
        // The field name is placed before a fixed suffix, so "Branch field" becomes "Branch field
        // is required and must be filled in."
        EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                (field_name + " is required and must be filled in."), this.getTitle());
    }
}
