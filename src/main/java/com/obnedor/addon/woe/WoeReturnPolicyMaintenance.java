package com.obnedor.addon.woe;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.addon.timeclock.TimeOffCategoryMaint;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class WoeReturnPolicyMaintenance extends ControlRecordEditor {

  private static final long serialVersionUID = 1L;
  /**
   * The logger is keyed to TimeOffCategoryMaint, so entries from this editor appear under that
   * class name.
   */
  private static final Logger LOGGER = Logger.getLogger(TimeOffCategoryMaint.class);

  /**
   * Set by inputValueChanged; saveImpl prompts for a reason and writes only when this is true.
   */
  protected boolean             changed;
  private EDynArray             newrec;
  private EDynArray             oldrec;
  TextAreaInput                 input;

  @Override
  protected JPanel buildUI() {
    // A missing control record is replaced by an empty record, so a first save creates it.
    newrec = Tools.readControlRecord("", "WOE.RETURN.POLICY", false);
    if (newrec == null)
      newrec = new EDynArray();
    
    // Kept as a separate copy of the record as read, so updateRecord can compare old against new.
    oldrec = new EDynArray(newrec);

    JPanel panel = new JPanel(new BorderLayout());
    
      input = new TextAreaInput("WOE.RETURN.POLICY", 10, 80);
      // Folding is turned off so the policy text is shown exactly as stored in the record.
      input.setFoldingEnabled(false);
      input.addInputChangeListener(this);
      input.setValue(newrec.toString());
      
      panel.add(input, BorderLayout.CENTER);

    setTitle("WOE Return Policy Maintenance");
   

    return panel;
  }

  @Override
  public EDynArray getNewRecord() {
    return newrec;
  }

  /**
   * If the policy text was changed, prompts the user for a reason for the change and, when the dialog
   * returns 6, updates the control record with that reason ("**" if none was given).
   * @return  The value returned from {@link EclipseOptionPane#showReasonForChangeDialog}, or 3 when the
   * record was saved or nothing was changed.
   */
  @Override
  protected int saveImpl() {
    int reasonRetVal;
    
    if (changed) {
      StringBuffer reason = new StringBuffer();

      reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("WOE Return Policy Change Reason", this, false, reason);
        // Only the value 6 from the reason dialog leads to a write; any other value is returned to
        // the caller unchanged.
        if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
          String changeReason = reason.toString();
          // An empty reason is stored as "**" so the change is never logged without a reason.
          if (changeReason.equals(""))
            changeReason = "**";
          Tools.updateRecord(this, controlID, newrec, oldrec, false, changeReason, "CONTROL", false, true);
        reasonRetVal = 3;
      }
    } else {
      reasonRetVal = 3;
    }
    return reasonRetVal;
  }

  @Override
  public void inputValueChanged(InputChangeEvent e) {
    changed = true;
    // The whole policy text is stored as attribute 1, replacing the previous text.
    newrec = newrec.set(1, input.getID());
  }
}
