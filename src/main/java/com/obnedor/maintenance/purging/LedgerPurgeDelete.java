/*
 * Runs the ledger purge as a phantom report, after an authorization check and a typed
 * confirmation. When the frame opens, the pane checks the add-on and the security key, requires
 * data in the LEDGER.PURGE.READY control record, and formats that record's date for the warning.
 * runReport shows the warning and passes control to the superclass run only on an exact phrase,
 * and getParameterList sends the backup choice as the only parameter.
 */
package com.obnedor.maintenance.purging;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Report pane that runs the purge (delete) of records from the Ledger file
 * and associated files.
 */
public class LedgerPurgeDelete extends AbstractReportPane {

    /**
     * Yes/No field that defaults to Yes (ID "1"); its ID is the only report parameter.
     */
    private InputField doBackup;
    private String asOfDate;

    @Override
    protected void buildComponents() {

        InputPanel centerInputPanel = new InputPanel();
        this.setLayout(new BorderLayout(5, 5));
        this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
        doBackup = new InputField("doBackupField", new YNValidation(), 3, false);
        doBackup.setValue("1", "Yes");
        centerInputPanel.add(new ELabel("doBackupLabel", "Enable Backup"), doBackup);
        this.add(centerInputPanel);
    }

    @Override
    public void reportFrameOpened(EclipseFrameEvent evt) {

        // Both the add-on and the PURGE.LEDGER key are needed.
        if ((!AddOnProducts.isAddOnEnabled(106))
                || (!Authorization.checkKeyWithoutSuperuser("PURGE.LEDGER"))) {

            EclipseOptionPane.showErrorMessage("noAuth", this, "Not authorized.");
            closeWindow(false);
        }

        // The LEDGER.PURGE.READY control record must hold data before a purge can run.
        EDynArray purgeReadyCr = Tools.readControlRecord("LEDGER.PURGE.READY");
        if (purgeReadyCr.get(1).toString().isEmpty()) {
            EclipseOptionPane.showErrorMessage("noAuth2", this, "No Data available to Purge.");
            closeWindow(false);
        }

        try {
            // Field 2 of the control record becomes the date text shown in the warning; if
            // conversion fails, the warning shows an empty date.
            asOfDate = Tools.oconv(purgeReadyCr.get(2), "D4/");
        } catch (SessionException e) {
            asOfDate = "";
            LOGGER.error("Could not convert Date time values", e);
        }
    }

    @Override
    public void runReport(int option) {

        EDynArray disclaimerArray = new EDynArray();
        disclaimerArray.set(1, "Warning! You are about to purge (delete) records from the Ledger file "
                + "and associated files that are older than " + asOfDate + ".");
        disclaimerArray.set(2, "This will permanently remove orders from the Eclipse system.");
        disclaimerArray.set(3, "We highly recommend that you backup your Eclipse system before running the Ledger purge.");
        disclaimerArray.set(4, "To proceed with purging the records, type LEDGER PURGE (in all caps) "
                + "in this field.");

        String disclaimerMessage = disclaimerArray.toString().replace('\u00fe', '\n');
        disclaimerMessage = Tools.fold(disclaimerMessage, 60);
        EDynArray passWarning = EclipseOptionPane.showInputDialog("disclaimerPrompt", this,
                 disclaimerMessage.toString().replace('\u00fd', '\u00fe'));

        // The match is exact and case-sensitive. Any other answer, including blank or "ledger
        // purge", returns without running the purge.
        if (passWarning.toString(1).equals("LEDGER PURGE")) {
            super.runReport(option);
        }
    }

    @Override
    public boolean hasPrintAbility() {
        return false;
    }

    @Override
    protected String getPhantomRoutine() {
        return "PURGE.LEDGER.DELETE";
    }

    @Override
    protected String getReportTitle() {
        return "Purge Ledger Delete";
    }

    @Override
    public EDynArray getParameterList() {
        return new EDynArray(doBackup.getID());
    }
}
