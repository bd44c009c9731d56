/*
 * Edits a one-field control record that turns on hashing of remote web passwords, a setting this
 * screen lets the user switch on but not back off. getData reads attribute 1 of the control
 * record, shows Yes when it is 1 and No otherwise, and locks the field when it is already Yes.
 * Choosing Yes asks for confirmation first; once it is confirmed, the field locks and isChanged is
 * set. saveImpl then asks for a change reason, writes 1 or 0 through getNewRecord and starts the
 * hashing utility.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;

import javax.swing.JPanel;

public class RemoteWebHashPassword extends ControlRecordEditor
{
    
    private static final long serialVersionUID = -7407649019653293438L;
    private InputField userInput;
    /**
     * Holds the editor itself so that the listener below can pass it to the dialog; inside the
     * listener, this refers to the listener.
     */
    private RemoteWebHashPassword instance = this;
    private String enableHash = "N";
    private boolean isChanged = false;
    @Override
    protected JPanel buildUI()
    {
        InputPanel panel = new InputPanel();
        userInput = new InputField("user_input", new YNValidation(), 1,false);
        userInput.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent evt) {
                // Only a change to Yes is handled. A Cancel or No answer puts the field back to
                // No, while any other answer locks the field and marks the screen changed.
                if ((evt.getNewDisplayString().equalsIgnoreCase("Yes")))
                {
                    int ans = EclipseOptionPane.showConfirmDialog("save", instance, "Do you want to enable Remote Web Password hash ? CAUTION !!! Once you turn it on, you can't revert." +
                            "Continue? (Y/N) ", controlID, EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
                    if (ans != EclipseOptionPane.CANCEL_OPTION && ans != EclipseOptionPane.NO_OPTION)
                    {
                        userInput.setValue("Yes");
                        userInput.setEnabled(false);
                        isChanged = true;
                        return;
                    }
                    else
                    {
                        userInput.setValue("No");
                        return;
                    }
                }
            }
        });
        panel.add("Enable Hashing on Web Password ", userInput);
        // reads the value from the file
        getData();
        return panel;
    }
    
    /**
     * A record value other than 1, including an empty one, is shown as No.
     */
    private void getData()
    {
        EDynArray rec = Tools.readControlRecord(controlID);
        if(rec.toString(1).equals("1"))
        {
            enableHash = "Yes";
        }
        else
        {
            enableHash = "No";
        }
        userInput.setValue(enableHash);
        if (enableHash.equalsIgnoreCase("Yes")) {
            userInput.setEnabled(false);
        }
    }
    
    @Override
    public EDynArray getNewRecord()
    {
        EDynArray newRec = new EDynArray();
        System.out.println(userInput.getDisplayString());
        System.out.println(userInput.getID());
        // The field's ID decides the stored value: Yes writes 1 and anything else writes 0.
        if (userInput.getID().equalsIgnoreCase("Yes")) {
            newRec.set(1,"1");
        }
        else {
            newRec.set(1,"0");
        }
        return newRec;
    }
    
    @Override
    protected int saveImpl()
    {
        // If there are no change, return
        if(!isChanged){
            return 3;
        }
        StringBuffer reason = new StringBuffer();
        int answer = EclipseOptionPane.showReasonForChangeDialog("change_reason", this, true, reason);
        if (answer != EclipseOptionPane.YES_OPTION) {
            // Without a confirmed reason the record is not written and no utility runs.
            return answer;
        }
        // The record is written first, and the utility runs only after that call returns.
        Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, reason.toString(), "CONTROL", false,true);
        return runUtility();
    }
    
    /**
     * Calls JAVA.PH.EXE with PH.PSWD.HASH as argument 0 and HOLD as argument 2. Returns 3 when the
     * call completes, and 0, after showing the error, when it throws a SessionException.
     */
    private int runUtility()
    {
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.PH.EXE", 21);
            subr.setArg(0,"PH.PSWD.HASH");
            subr.setArg(2,"HOLD");
            subr.call();
            return 3;
        }
        catch (SessionException ex)
        {
            EclipseOptionPane.showMessageDialog("ErrDialog", this, "The update routine could not be started: "
                    + ex.getMessage(), getTitle(), EclipseOptionPane.ERROR_MESSAGE);
            return 0;
        }
    }
}
