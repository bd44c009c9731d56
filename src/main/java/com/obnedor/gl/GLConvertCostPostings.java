/*
 * Report pane that takes a start date and hands it to the CONV.PHR.COMM.COST phantom routine.
 * While components are built, the current sales order closing date is fetched from the
 * GL.CLOSE.DT.GET subroutine, shown as a label, and loaded into a date input that is not placed on
 * the panel but is paired with the start date by a StartEndDateVerifier. runReportAllowed blocks
 * an empty start date, and getParameterList passes it on.
 */
package com.obnedor.gl;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.ReportOptions;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class GLConvertCostPostings extends AbstractReportPane implements ActionListener {
    protected DateInput closingDate;
    protected EclipseLabel currentDateLabel;
    protected DateInput newStartDate;
    protected ReportOptions report_options;

    private static final Logger LOGGER = Logger.getLogger(GLConvertCostPostings.class);
    /**
     * Shared formatter for the closing date label, set to the user's default time zone in the
     * static block below.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");

    static {
        dateFormatter.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    }

    public void buildComponents() {
        report_options = new ReportOptions(this, getReportTitle(), getPhantomRoutine());
        InputPanel mainPanel = new InputPanel();
        closingDate = new DateInput("closeDate", new Date(), true);
        // closingDate must already exist here, because getClosingDate stores the fetched date into
        // it.
        currentDateLabel = new EclipseLabel("currentDateLabel", getClosingDate());
        newStartDate = new DateInput("newStartDate", new Date(), true);
        setLayout(new BorderLayout());
        mainPanel.add("Current Sales Order Closing Date", currentDateLabel);
        mainPanel.add("Start Date", newStartDate);
        add(mainPanel, BorderLayout.CENTER);
        new StartEndDateVerifier(closingDate, newStartDate, this);
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Falls back to the current Date's toString text when no date is returned or the call fails; a
     * failure also shows an error dialog and is logged.
     */
    protected String getClosingDate() {
        String date = new Date().toString();
        EclipseSubroutine eclipseSubroutine = new EclipseSubroutine("GL.CLOSE.DT.GET", 3);
        eclipseSubroutine.setArg(0, "S");
        // Argument 1 goes in empty and is read back after the call as the closing date in Eclipse
        // format.
        eclipseSubroutine.setArg(1, "");
        try {
            eclipseSubroutine.call();

            // this is the input format from Eclipse, format to wanted date format for display
            Date dt = ToolsDateTime.convertDateEclipseToJava(eclipseSubroutine.getArg(1));
            if (dt != null) {
                date = dateFormatter.format(dt);
            }
            // Reached even when the conversion gave null.
            closingDate.setDate(dt);
        } catch (SessionException ex) {
            String errMsg = "Current sales order closing date could not be obtained";
            EclipseOptionPane.showMessageDialog("GL", null, errMsg, getTitle(), JOptionPane.ERROR_MESSAGE);
            LOGGER.error(errMsg, ex);
        }
        return date;
    }

    public String getReportTitle() {return "Convert Cost Postings to Include Comm Cost";}
    public String getPhantomRoutine() {return "CONV.PHR.COMM.COST";}

    public boolean runReportAllowed() {
        // An empty ID means no start date was entered; focus returns to the field so it can be
        // filled in.
        if (newStartDate.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("Start Date", this, "You must enter a start date", "Warning");
            newStartDate.requestFocus();
            return false;
        }
        return true;
    }

    public EDynArray getParameterList() {
        EDynArray params = new EDynArray();
        // The start date ID is the only parameter, in attribute 1.
        params.set(1, newStartDate.getID());
        return params;
    }

    public boolean hasPrintAbility() {
        return false;
    }
}
