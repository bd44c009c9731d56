/*
 * Edits a control-record setting that decides whether order processing is skipped when locked, and
 * after how many minutes. buildUI loads the record, shows its two values, makes the minutes
 * editable only when skipping is on, and starts with Save disabled. Any input change enables Save
 * and sets changed. saveImpl does nothing unless changed is set; otherwise it asks for a reason
 * for the change and writes the record through Tools.updateRecord, clearing changed only on
 * success.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.YNValidation;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

public class EDIPayablesOrderLock extends ControlRecordEditor 
{
    protected InputField skipOrderProcessing;
    protected NumberInput minutesToWait;   
    /**
     * Set by every input change and cleared only after a successful update, so a failed save
     * leaves the editor marked as changed.
     */
    protected boolean changed = false;
    /**
     * Record loaded in buildUI; it supplies the displayed values and is passed to
     * Tools.updateRecord as the prior state.
     */
    protected EDynArray record;

    private static final Logger LOGGER = Logger.getLogger(DisplayActivePrimeProducts.class);
    /**
     * Build the user interface components
     */
    @Override
    protected JPanel buildUI()
    {
        record = getOldRecord();

        skipOrderProcessing = new InputField("ynInput", new YNValidation(), 3, false);
        skipOrderProcessing.addInputChangeListener(this);
        minutesToWait = new NumberInput("minutesToWait", 4, 0, 0, false, null, null);
        minutesToWait.addInputChangeListener(this);

        // Reads attribute 1, value 1, subvalue 1 and subvalue 2, the same positions getNewRecord
        // writes, so saving keeps the layout.
        String origSkipValue = record.toString(1,1,1);
        // Only exactly "1" shows Yes; any other stored value, empty included, shows No, while the
        // ID keeps the raw stored value.
        String displaySkipValue = origSkipValue.equals("1") ? "Yes" : "No";
        skipOrderProcessing.setID(origSkipValue);
        skipOrderProcessing.setDisplayString(displaySkipValue);

        minutesToWait.setValue(record.toString(1,1,2));
        // Minutes can be edited only when skipping is on; inputValueChanged applies the same rule
        // after a change.
        minutesToWait.setEditable(origSkipValue.equals("1"));

        InputPanel editPanel = new InputPanel();
        editPanel.add("Skip order processing if locked?", skipOrderProcessing);
        editPanel.add("After how long (minutes)?", minutesToWait);
        
        saveButton.setEnabled(false); // enabled only when change is detected
        return editPanel;
    }

    @Override
    public EDynArray getNewRecord()
    {
        EDynArray newRecord = new EDynArray();
        newRecord.set(1,1,1, skipOrderProcessing.getID());
        newRecord.set(1,1,2, minutesToWait.getID());
        return newRecord;
    }

    @Override
    public void inputValueChanged(InputChangeEvent ev)
    {
        Object src = ev.getSource();
        if (src.equals(skipOrderProcessing)) {
            if (skipOrderProcessing.getID().equals("1")) {
                minutesToWait.setEditable(true);
            } else {
                minutesToWait.setEditable(false);
            }
        }
        // Runs for either field without comparing against the stored values, so changing a value
        // and changing it back still enables Save.
        saveButton.setEnabled(true);
        changed = true;
    }
    
    @Override
    protected int saveImpl()
    {
        // Nothing was edited, so 3 is returned without showing the dialog.
        if (!changed) return 3;
        
        int reasonRetVal;
        EDynArray newRecord = getNewRecord();

        StringBuffer reason = new StringBuffer();

        String label = "Changes have been made. Do you want to save the changes?";
        reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false,
                label, reason, 2);

        if (reasonRetVal == EclipseOptionPane.OK_OPTION)
           {
            String changeReason = reason.toString();
            if (changeReason.equals(""))
               changeReason = "**";

            // Here Tools.updateRecord returns an error message; an empty string means success.
            String errMsg = Tools.updateRecord(this, controlID, newRecord,
                    record, false, changeReason, "CONTROL", false, true);
            // The changed flag is cleared only when the update succeeds.
            if (!errMsg.equals(""))
                {
                // On failure, saveImpl returns 0 and changed stays true, so the next save asks for
                // a reason again.
                reasonRetVal = 0;
                String message = "Control file could not be updated: " + errMsg;
                EclipseOptionPane.showMessageDialog("ErrDialog", this, message, this.getTitle(), EclipseOptionPane.ERROR_MESSAGE);
                LOGGER.error(message);
                }
            else
                {
                changed = false;
                reasonRetVal = 3;
                }
           }
        
        // When the dialog is not confirmed, the dialog's own return code is passed back unchanged
        // and nothing is written.
        return reasonRetVal;
    }
}
