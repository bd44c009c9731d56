package com.obnedor.reports.eom;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.Tools;

/*
 * Description: This class is a simple extension to EPhantomProgressBar to override the abstract methods unique to this workflow.
 * 
 */

/**
 * @see com.obnedor.EPhantomProgressBar
 * @see com.obnedor.ContentPane
 * 
 */
public class VendorScorecardBuildProgressBar extends EPhantomProgressBar {

    /**
     * @see com.obnedor.EPhantomProgressBar
     * @param parent Parent ContentPane of this progress bar.
     */
    public VendorScorecardBuildProgressBar(ContentPane parent) {
        super(parent);
    }

    /**
     * Overridden method from EPhantomProgressBar which handles setting the text of this progress bar.
     * @see com.obnedor.EPhantomProgressBar#getProgressBarRootText()
     * @return The root text associated with this progress bar.
     */
    public String getProgressBarRootText() {
        // &1, &2 and &3 are placeholders filled by the base progress bar.
        return ("Processed &1 of &2 Products &3");
    }

    /**
     * Returns the progress bar text when the progress bar is selected.
     * @see com.obnedor.EPhantomProgressBar#getProgressBarSelectionText()
     * @return the progress bar text when selected.
     */
    protected String getProgressBarSelectionText() {
        return ("Processing Purchasing Metrics &3");
    }

    /**
     * Gets the status of the progress bar from the host.
     * @see com.obnedor.EPhantomProgressBar.Status
     * @see com.obnedor.EPhantomProgressBar#getHostStatus()
     * @return The status of the progress bar (RUNNING, STOPPED or SCHEDULED)
     */
    public EPhantomProgressBar.Status getHostStatus() {

        // Field 17 of the control record holds the run state: 1 running, 2 stopped, 3 scheduled.
        EDynArray disk_status = Tools.readControlRecord(getBarID());

        // A missing or empty record counts as stopped, as does any other value in field 17.
        if ((disk_status != null) && (!disk_status.equals(""))) {
            if (disk_status.toString(17).equals("1")) {
                return EPhantomProgressBar.Status.RUNNING;
            } else {
                if (disk_status.toString(17).equals("3")) {
                    return EPhantomProgressBar.Status.SCHEDULED;
                } else {
                    return EPhantomProgressBar.Status.STOPPED;
                }
            }
        } else {
            return EPhantomProgressBar.Status.STOPPED;
        }
    }

    /**
     * Updates the host status of a progress bar.
     * @see com.obnedor.EPhantomProgressBar#updateHostStatus(com.obnedor.EPhantomProgressBar.Status)
     * @param status The status of the progress bar from the host (EPhantomProgressBar.Status.RUNNING, EPhantomProgressBar.Status.STOPPED, or EPhantomProgressBar.Status.SCHEDULED)
     */
    public void updateHostStatus(EPhantomProgressBar.Status status) {

        String update_value = "";

        switch (status) {
        case RUNNING:
            update_value = "1";
            break;
        case STOPPED:
            update_value = "2";
            break;
        case SCHEDULED:
            update_value = "3";
            break;
        // 0 is written only for a status outside the three handled cases.
        default:
            update_value = "0";
            break;
        }

        // Only field 17 is written, the same field getHostStatus reads.
        Tools.writeRecord("CONTROL", getBarID(), update_value, 17);
    }

    /**
     * The lookup ID and the bar ID are the same value, so setting one changes which control record
     * is read and written.
     */
    public void setLookupID(String lookup_id) {
        super.setBarID(lookup_id);
    }

    public String getLookupID() {
        return super.getBarID();
    }
}
