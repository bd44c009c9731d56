package com.obnedor.maintenance.purging;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;

/**
 * Panel used for selection of ledger purge parameters.
 * Requires the add-on and the <code>PURGE.LEDGER</code> fuseboard key
 * to be available before generating a report.
 */
public class LedgerPurgeSelect extends AbstractReportPane {

    private DateInput asOfDate;
    private BranchInputField branch;

    @Override
    protected void buildComponents() {
        InputPanel centerInputPanel = new InputPanel();
        setLayout( new BorderLayout(5,5) );
        setBorder( BorderFactory.createEmptyBorder(6,5,5,5) );

        asOfDate = new DateInput("asOfDate", true);
        // Listen for value changes to the asOfDate input field
        asOfDate.addInputChangeListener(this);
        branch = new BranchInputField("branchInput", 20, true, false );

        centerInputPanel.add( new ELabel("dateLabel", "As of Date"), asOfDate );
        centerInputPanel.add( new ELabel("branchLabel", "Branch/Territory/All"), branch );
        this.add(centerInputPanel);
    }

    /**
     * Check to see if the user &#8212; using this panel (some frame) has access to the
     * <code>PURGE.LEDGER</code> fuseboard key.  If not authorized, shows an error
     * message and closes the frame.
     * @param evt The reportFrameOpened event from the parent EFrame
     */
    @Override
    public void reportFrameOpened(EclipseFrameEvent evt) {
        // Both the add-on and the key are required; a superuser without the key is still refused.
        if (!AddOnProducts.isAddOnEnabled( 106 ) ||
                !Authorization.checkKeyWithoutSuperuser( "PURGE.LEDGER" )) {
            EclipseOptionPane.showErrorMessage("noAuth", this, "Not authorized.");
            closeWindow(false);
        }
    }

    /**
     * Check the date selected to ensure that users keep at least 7 years of history.
     * If the date is more recent than that, warn the user and clear the date unless
     * they confirm it.
     * @param e the {@code InputChangeEvent} triggered from the asOfDate {@code DateInput}
     */
    @Override
    public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();
        if (src.equals(asOfDate)) {
            // The cutoff is the current date moved back seven years; a date chosen on 2024-06-01
            // gives a cutoff of 2017-06-01.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -7);
            // Both dates are compared as internal day numbers, so a larger value means a more
            // recent date.
            int acctDate = Tools.uniInt( ToolsDateTime.convertDateJavaToEclipse(cal.getTime()) );
            int selectedDate = Tools.uniInt(asOfDate.getID());
            // Only dates later than the cutoff warn; a date on or before the cutoff is accepted
            // silently.
            if (selectedDate > acctDate) {
                EDynArray acctMsg = new EDynArray();
                acctMsg.set(1, "Warning!! For Accounting purposes, it is recommended to " +
                        "keep at least seven years of history on your system.");
                acctMsg.set(2, "The date you selected is less than the " +
                        "recommended Purge As Of Date of " +
                        ToolsDateTime.convertEclipseDate( acctDate ) + ".");
                acctMsg.set(3, "Would you like to continue using the selected date?");
                int ans = EclipseOptionPane.showConfirmDialog("acctDateErr", this, acctMsg);
                // Any answer other than 3 clears the date, so closing the dialog also discards the
                // selection.
                if (ans != EclipseOptionPane.OK_OPTION)
                    asOfDate.setValue("");
            }
        }
    }

    @Override
    public boolean hasPrintAbility() {
        return false;
    }

    /**
     * @return The name of the phantom routine that will be run to generate the report
     */
    @Override
    protected String getPhantomRoutine() {
        return "PURGE.SEL.LEDGER";
    }

    @Override
    protected String getReportTitle() {
        return "Purge Ledger Select";
    }

    @Override
    protected boolean runReportAllowed() {
        // Both a date and at least one branch are required before the purge can run.
        if (asOfDate.getID().isEmpty() ||
                branch.getSelectedBranches().toString().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public EDynArray getParameterList() {
        EDynArray params = new EDynArray();  //( asOfDate, branches )
        // The routine receives the date in realDate form, not the raw stored value.
        String aod = ToolsDateTime.realDate( asOfDate.getID() );
        // An empty branch list is sent when all branches are selected
        EDynArray branches = new EDynArray();
        // Only an exact "ALL" display string sends the empty list; a specific branch or territory
        // sends the selected branches.
        if (!branch.getDisplayString().equals("ALL"))
            branches = branch.getSelectedBranches();
        params.set(1, aod);
        params.set(2, branches);
        return params;
    }
}
