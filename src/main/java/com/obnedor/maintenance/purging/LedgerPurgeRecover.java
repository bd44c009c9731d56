package com.obnedor.maintenance.purging;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Panel used for selection of a ledger purge date to recover.
 * Displays an error message and closes when there is no data
 * to recover.
 */
public class LedgerPurgeRecover extends AbstractReportPane {

    private InputField purgeDate;

    @Override
    protected void buildComponents() {
        InputPanel centerInputPanel = new InputPanel();
        setLayout( new BorderLayout(5,5) );
        setBorder( BorderFactory.createEmptyBorder(6,5,5,5) );

        // Format the dates into strings for use with DataValidation
        EDynArray backups = Tools.readControlRecord("LEDGER.PURGE.BACKUPS");
        EDynArray ids = new EDynArray();
        EDynArray ds = new EDynArray();
        // Ids and labels are added in the same step so that each label lines up with its id.
        for (int i = 1; i <= backups.dcount(1); i++) {
            try {
                ids.append(backups.get(1, i));
                String date = Tools.oconv(Tools.field(backups.get(1, i).toString(), '.', 1), "D4/");
                // Fields 2 through 999 are taken together, so every part of the id after the first
                // '.' is converted as the time.
                String time = Tools.oconv(Tools.field(backups.get(1, i).toString(), '.', 2, 999), "MT");
                ds.append(date + " " + time);
            } catch (SessionException e) {
                LOGGER.error("Could not convert Date time values", e);
                // A conversion failure stops the loop, and the frame then closes with the no-data
                // message even if some ids were already read.
                shouldClose = true;
                break;
            }
        }
        // With no backups on record there is nothing to recover, so the frame is flagged to close.
        if (ids.dcount() < 1) {
            shouldClose = true;
        }
        // The field stores the backup id and shows its formatted date and time.
        purgeDate = new InputField("purgeDateField", new DataValidation(ids, ds), 16, false );
        // Listen for value changes to the purgeDate input field
        purgeDate.addInputChangeListener(this);
        centerInputPanel.add( new ELabel("purgeDateLabel", "Purge Date"), purgeDate );
        this.add(centerInputPanel);
    }

    /**
     * Check to see if the user &#8212; using this panel (some frame) has access to the
     * <code>PURGE.LEDGER</code> fuseboard key.  If not authorized, or if there is no
     * data to recover, shows an error message and closes the frame.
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
        // This check can run after the authorization close above, so both messages may be shown.
        if (shouldClose) {
            EclipseOptionPane.showErrorMessage("noAuth2", this, "No data to recover.");
            closeWindow(false);
        }
    }

    /**
     * @return <code>false</code>; no report will be generated, the backup is restored
     */
    @Override
    public boolean hasPrintAbility() {
        return false;
    }

    /**
     * @return The name of the phantom routine that will be run to generate the report
     */
    @Override
    protected String getPhantomRoutine() {
        return "PURGE.LEDGER.RESTORE";
    }

    @Override
    protected String getReportTitle() {
        return "Purge Ledger Recover";
    }

    @Override
    protected boolean runReportAllowed() {
        // Recovery cannot run until a purge date has been chosen.
        if (purgeDate.getID().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public EDynArray getParameterList() {
        EDynArray params = new EDynArray();
        // The second parameter is always the literal "ALL", so this panel never restricts the
        // restore.
        params.set(1, purgeDate.getID());
        params.set(2, "ALL");
        return params;
    }

    private boolean shouldClose = false;
}
