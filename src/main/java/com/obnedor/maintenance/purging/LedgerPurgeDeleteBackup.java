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
 * Panel used for selection of a ledger purge backup to delete.
 * Displays an error message and closes when there are no backups
 * to choose from.
 */
public class LedgerPurgeDeleteBackup extends AbstractReportPane {

    private InputField backup;

    @Override
    protected void buildComponents() {
        InputPanel centerInputPanel = new InputPanel();
        setLayout( new BorderLayout(5,5) );
        setBorder( BorderFactory.createEmptyBorder(6,5,5,5) );

        // Each value in the first attribute is one backup id; its date part comes before the first
        // '.' and its time part is everything after it.
        EDynArray backups = Tools.readControlRecord("LEDGER.PURGE.BACKUPS");
        EDynArray ids = new EDynArray();
        EDynArray ds = new EDynArray();
        for (int i = 1; i <= backups.dcount(1); i++) {
            try {
                ids.append(backups.get(1, i));
                // Field 1 of the id is converted with "D4/" and fields 2 through 999 with "MT", so
                // a time holding further dots stays whole.
                String date = Tools.oconv(Tools.field(backups.get(1, i).toString(), '.', 1), "D4/");
                String time = Tools.oconv(Tools.field(backups.get(1, i).toString(), '.', 2, 999), "MT");
                ds.append(date + " " + time);
            } catch (SessionException e) {
                LOGGER.error("Could not convert Date time values", e);
                // A conversion failure ends the loop and later closes the frame, even when earlier
                // ids were already listed.
                shouldClose = true;
                break;
            }
        }
        // An empty control record leaves no choices, so the frame is flagged to close once it
        // opens.
        if (ids.dcount() < 1) {
            shouldClose = true;
        }
        // The ids are the stored values and ds holds the matching date-time labels, so both lists
        // must stay the same length and order.
        backup = new InputField("backupField", new DataValidation(ids, ds), 16, false );
        centerInputPanel.add( new ELabel("backupLabel", "Backup"), backup );
        this.add(centerInputPanel);
    }

    /**
     * Check to see if the user &#8212; using this panel (some frame) has access to the
     * <code>PURGE.LEDGER</code> fuseboard key.  If not authorized, or if there is no
     * data to purge, shows an error message and closes the frame.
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
        // The flag is set while the components are built, so it is already known when the frame
        // opens.
        if (shouldClose) {
            EclipseOptionPane.showErrorMessage("noAuth2", this, "No data to purge.");
            closeWindow(false);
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
        return "PURGE.PH.LEDGER.DEL.BK";
    }

    @Override
    protected String getReportTitle() {
        return "Delete Purge Backup";
    }

    @Override
    protected boolean runReportAllowed() {
        // Running is blocked until a backup has been chosen.
        if (backup.getID().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public EDynArray getParameterList() {
        // The routine receives only the raw backup id, not the formatted label.
        return new EDynArray(backup.getID());
    }

    private boolean shouldClose = false;
}
