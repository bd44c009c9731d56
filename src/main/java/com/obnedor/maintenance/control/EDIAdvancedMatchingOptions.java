/*
 * Edits the control record read under "EDI.ADV.MATCH.OPTS" with two yes/no inputs, one for
 * advanced matching and one for moving items and quantities not on the invoice to new gens.
 * buildUI creates both fields, registers this editor as a change listener on the first, and then
 * calls buildData, which copies the stored values in and disables the second field when matching
 * is off. inputValueChanged keeps that dependency while the user edits. saveImpl hands
 * getNewRecord's result and the loaded record to Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;

import javax.swing.JPanel;

public class EDIAdvancedMatchingOptions extends ControlRecordEditor {
    /**
     * Record as loaded by buildData; saveImpl passes it to Tools.updateRecord beside the new
     * record.
     */
    private EDynArray oldRecord;
    private InputField enable_advance_match;
    private InputField enable_split_gens;

    /**
     * Both input fields share the help ID helpid + "prompt", while the labels use the bare prefix.
     */
    final static String helpid = "EDIAdvancedMatchingOptions~";

    @Override
    protected JPanel buildUI() {

        enable_advance_match = new InputField(helpid + "prompt", new YNValidation(), -1, false);
        // Only this field is listened to, because the split-gens field depends on it and not the
        // other way round.
        enable_advance_match.addInputChangeListener(this);

        enable_split_gens = new InputField(helpid + "prompt", new YNValidation(), -1, false);

        InputPanel panel = new InputPanel();
        panel.add(new ELabel(helpid, "Enable Advanced Matching for EDI Invoices"), enable_advance_match);
        panel.add(new ELabel(helpid, "Move Items and Quantities not on Invoice to New Gens"), enable_split_gens);
        // buildData must run after both fields are constructed, since it sets their IDs, display
        // strings and enabled state.
        buildData();
        this.setTitle("EDI Advanced Matching Options");

        return panel;
    }

    @Override
    public EDynArray getNewRecord() {
        EDynArray newRec = new EDynArray();
        // Uses the on-screen value, not the stored one, so unsaved edits decide what is written.
        boolean enabled = Tools.uniBoolean(enable_advance_match.getID());
        if (enabled) {
            // Attributes 1 and 2 match the positions buildData reads; when advanced matching is
            // off the record stays empty, so no split-gens value is written.
            newRec.set(1, enable_advance_match.getID());
            newRec.set(2, enable_split_gens.getID());
        }
        return newRec;
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(enable_advance_match)) {
            if (Tools.uniBoolean(enable_advance_match.getID())) {
                enable_split_gens.setEnabled(true);
            } else {
                // Reset to No before disabling, so a disabled split-gens field can never hold Yes.
                enable_split_gens.setID("0");
                enable_split_gens.setDisplayString("No");
                enable_split_gens.setEnabled(false);
            }
        }
    }

    protected void buildData() {
        oldRecord = Tools.readControlRecord("EDI.ADV.MATCH.OPTS");
        // Each flag is read through Tools.uniBoolean, so whatever that treats as false loads as
        // No.
        boolean enabledAdvanceMatch = Tools.uniBoolean(oldRecord.get(1).toString());
        boolean enabledSplitGens = Tools.uniBoolean(oldRecord.get(2).toString());
        if (enabledAdvanceMatch) {
            enable_advance_match.setID("1");
            enable_advance_match.setDisplayString("Yes");

            if (enabledSplitGens) {
                enable_split_gens.setID("1");
                enable_split_gens.setDisplayString("Yes");
            } else {
                enable_split_gens.setID("0");
                enable_split_gens.setDisplayString("No");
            }
        }
        else {
            enable_advance_match.setID("0");
            enable_advance_match.setDisplayString("No");
            enable_split_gens.setID("0");
            enable_split_gens.setDisplayString("No");
            // With matching off, split-gens starts disabled and is only re-enabled when the user
            // switches matching on.
            enable_split_gens.setEnabled(false);
        }
    }
    
    /**
     * Save changes to the record to the database
     * @return always 3
     */
    @Override
    protected int saveImpl() {

        // The result of Tools.updateRecord is not checked, so saveImpl returns 3 whatever happens
        // in the update.
        Tools.updateRecord(this, controlID, getNewRecord(),
                oldRecord, false, "", "CONTROL", 1, true);

        return 3;
    }
}
