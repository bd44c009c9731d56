/*
 * Panel in the job management switcher with three checkboxes tied to attributes 8, 9 and 12 of the
 * JOBMGMT.ADMIN control record. Each time it is selected, display reloads the boxes from the
 * admin's cached settings. Any edit sets changed. On deselection or window close, saveData asks
 * Yes/No/Cancel. Yes writes a record built from a fresh read with only those three attributes
 * replaced, then reloads the admin's data.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JobManagementAdminAddlOptions extends Switchable implements InputChangeListener{

 JobManagementAdmin jmAdmin;
 
 public EDynArray jmSettings;
 
 protected EclipseCheckBox autoApproveOpt;
 protected EclipseCheckBox allowAwardOpt;
 protected EclipseCheckBox useQuoterOpt;
 /**
  * Cleared only by windowCloseAllowed after saveData returns true, so a No answer also clears it
  * and discards the edits.
  */
 protected boolean changed;
 
 private static final long serialVersionUID = 1L;
 
 public JobManagementAdminAddlOptions(JobManagementAdmin jmAdmin){
  this.jmAdmin = jmAdmin;
  setLayout(new BorderLayout());
  add(buildOptionsPanel(), BorderLayout.NORTH);
 }
 
 protected JPanel buildOptionsPanel(){
  JPanel jm_panel = new JPanel(new BorderLayout());
  jm_panel.add(createOptionsPanel(), BorderLayout.NORTH);
  return jm_panel;
 }
 
    private InputPanel createOptionsPanel() {
     autoApproveOpt = new EclipseCheckBox("AutoApproveOption", "Auto Approve Payables", false);
     autoApproveOpt.addInputChangeListener(this);
     allowAwardOpt = new EclipseCheckBox("AllowAwardOption", "Allow Awarding Job When Customer on Credit Hold", false);
        allowAwardOpt.addInputChangeListener(this);
        useQuoterOpt = new EclipseCheckBox("UseQuoterOption", "User Quoter as Writer", false);
        useQuoterOpt.addInputChangeListener(this);
     InputPanel ip = new InputPanel();
     ip.add(autoApproveOpt);
     ip.add(allowAwardOpt);
     ip.add(useQuoterOpt);

     return ip;
    }
    
    /**
     * Activates the switchable.
     */
    protected void wasSelected() {
        display();
    }
    
    public void display(){
     // Fetched from the admin on every call, so values reloaded after a save are picked up on the
     // next selection.
     EDynArray jmSettings = jmAdmin.getJMSettings();
     // A box is checked only when the stored value is exactly "Y"; empty or any other value leaves
     // it clear.
     autoApproveOpt.setSelected(jmSettings.get(8).toString().equals("Y"));
     allowAwardOpt.setSelected(jmSettings.get(9).toString().equals("Y"));
     useQuoterOpt.setSelected(jmSettings.get(12).toString().equals("Y"));
    }
    
    public void inputValueChanged(InputChangeEvent e) {
        changed = true;
    }

    /**
     * Returns false if the window is not ready to be closed.
     */
    public boolean windowCloseAllowed() {
        // With changes: Cancel returns false and keeps the flag; Yes or No returns true and resets
        // it. With no changes it returns true without prompting.
        if (changed) {
            if (!saveData())
                return false;
        changed = false;
        return true;
        }
        else
        return true;
    }
    /**
     * Returning false here keeps this panel selected when the user cancels the save prompt.
     */
    public boolean willBeDeselected() {
        return windowCloseAllowed();
    }
    
    protected boolean saveData() {
        if (changed) {
            int ans = EclipseOptionPane.showConfirmDialog("save", jmAdmin, "Save changes to Job Management Settings?", getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
            if (ans == EclipseOptionPane.CANCEL_OPTION)
                return false;
            // Reloading the admin's data after writing makes the next display show the saved
            // values.
            if (ans == EclipseOptionPane.YES_OPTION) {
             Tools.updateRecord(jmAdmin, "JOBMGMT.ADMIN", getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
             jmAdmin.loadData();
            }
            return true;
        }
        else
            return false;
    }
    
    public EDynArray getOldRecord(){
     // Reads the stored record anew on every call, so getNewRecord and the old-record argument in
     // saveData come from separate reads.
     return Tools.readControlRecord("JOBMGMT.ADMIN");
    }
    
    public EDynArray getNewRecord(){
     // Starts from the stored record so every attribute other than 8, 9 and 12 is written back
     // unchanged.
     EDynArray retVal = getOldRecord();
     retVal.set(8, autoApproveOpt.isSelected());
     retVal.set(9, allowAwardOpt.isSelected());
        retVal.set(12, useQuoterOpt.isSelected());
     return retVal;
    }
}
