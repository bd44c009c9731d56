/*
 * Edits, per branch, which RF warehouse in-process queue types are enabled, stored in CONTROL.BR
 * under "INPROCESS.QUEUE~" plus the branch ID. Choosing a branch first saves pending edits for the
 * previous branch, then checks RF licensing, then reads the branch's stored list and ticks the
 * matching check boxes. The record is the list of selected check box texts in display order, and
 * oldRecord keeps the copy read from the file for comparison when saving. A save asks for a reason
 * for the change, and closing the window goes through tryUpdate so pending edits are offered
 * first.
 */
package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class RFWarehouseInprocessQueueTypes extends ControlRecordEditor implements InputChangeListener
{
  /** branch field */
  protected InputField branch;

  /** Old record */
  protected EDynArray oldRecord = null;

  /** Control field key */
  protected String fieldKey = "";

  /** Changed **/
  protected boolean changed = false;

  /** Temporary branch **/
  protected String branchString = "";

  /** Queue types **/
  protected String[] descriptions =
  { "S - Sales Order Picking", "C - Sales Order Receiving (Returns)", "P - Purchase Order Receiving",
      "R - Purchase Order Picking (Returns)", "T - Transfer Picking", "X - Transfer Receiving",
      "W - Work Order Picking", "V - Work Order Receiving" };

  /** Number of queue types **/
  protected int numberOfTypes = descriptions.length;

  /** Check boxes **/
  protected ArrayList<EclipseCheckBox> queueTypes = new ArrayList<EclipseCheckBox>();

  /**
   * Logs control file update failures in saveImpl.
   */
  private static final Logger LOGGER = Logger.getLogger(RFWarehouseInprocessQueueTypes.class);

  @Override
  protected JPanel buildUI()
  {
    JPanel editPanel = new JPanel();

    BranchValidation branchVal = new BranchValidation();
    branch = new InputField("Branch", branchVal, 16, true);
    branch.addInputChangeListener(this);

    InputPanel inputPanel = new InputPanel();
    inputPanel.add("Branch", branch);

    editPanel.setLayout(new BorderLayout());
    editPanel.add(inputPanel, BorderLayout.NORTH);
    editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);

    // Save stays disabled until a check box changes after a branch has loaded.
    saveButton.setEnabled(false);
    return editPanel;
  }

  protected JPanel buildSelectionPanel()
  {
    // One grid row per description; numberOfTypes comes from the descriptions array, so adding a
    // description adds a box.
    JPanel selectionPanel = new JPanel(new GridLayout(numberOfTypes, 1));
    for (int i = 0; i < numberOfTypes; i++)
    {
      EclipseCheckBox checkBox = new EclipseCheckBox("Check" + i, descriptions[i], false);
      checkBox.addInputChangeListener(this);
      queueTypes.add(checkBox);
      selectionPanel.add(checkBox);
      // Boxes stay disabled until a branch passes the licensing check in inputValueChanged.
      checkBox.setEnabled(false);
    }
    selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
    return selectionPanel;
  }

  @Override
  public void inputValueChanged(InputChangeEvent evt)
  {
    Object src = evt.getSource();
    if (src.equals(branch))
    {
      // Save the old entry first: getNewRecord reads the check boxes, which are cleared after it.
      if (changed)
        tryUpdate();
      clearDialog(false);

      // Check whether this branch may be enabled for RF
      try
      {
        EclipseSubroutine subr = new EclipseSubroutine("CALC.RF.ENABLED", 1);
        subr.call();
        EDynArray data = new EDynArray(subr.getArg(0));
        // A positive position means the branch is already RF-enabled and uses no new license.
        // Otherwise, with for example 5 licenses and 5 branches enabled, the branch is refused and
        // its boxes keep the disabled state from clearDialog(false).
        int bpos = Tools.locate(branch.getID(), data, 0);
        if (bpos > 0)
          clearDialog(true);
        else if (data.dcount() >= AddOnProducts.getLicenseCount(8))
          EclipseOptionPane.showErrorMessage("getError", this,
              "Number of branches authorized for RF exceeded");
        else
          clearDialog(true);
      }
      catch (Exception ex)
      {
        // On failure the boxes stay disabled, but the stored types are still loaded and ticked
        // below.
        EclipseOptionPane.showErrorMessage("getError", this,
            "Error fetching enabled branch data: " + ex.getMessage());
      }

      // Check all the types this branch has
      branchString = branch.getID();
      // The key is set before getDbRecord, which reads with it and also keeps it for viewLog and
      // saveImpl.
      fieldKey = "INPROCESS.QUEUE~" + branchString;
      EDynArray record = getDbRecord();
      // Record values sit at positions 1 through dcount, so i + 1 maps the zero-based loop onto
      // them; texts matching no check box are skipped.
      for (int i = 0; i < record.dcount(); i++)
      {
        String type = record.toString(i + 1);
        for (int j = 0; j < numberOfTypes; j++)
          if (type.equals(queueTypes.get(j).getText()))
          {
            EclipseCheckBox checkBox = queueTypes.get(j);
            // Any change events these clicks raise set changed and enable Save; both are reset
            // after the loop so a freshly loaded branch counts as unchanged.
            checkBox.doClick();
            break;
          }
      }
      saveButton.setEnabled(false);
      changed = false;
    } 
    else if (src instanceof EclipseCheckBox)
    {
      // Any check box toggle marks the record dirty and allows saving.
      changed = true;
      saveButton.setEnabled(true);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obnedor.maintenance.control.ControlRecordEditor.saveImpl()
   */
  @Override
  protected int saveImpl()
  {
    // Stays 0 unless the write succeeds or the dialog is answered with Yes, so a refused or
    // cancelled dialog reports the save as not done.
    int reasonRetVal = 0;
    EDynArray newRecord = getNewRecord();

    StringBuffer reason = new StringBuffer();

    /** Ask reason */
    int yesNo = EclipseOptionPane.showReasonForChangeDialog("reasonDialogScreen", this, false, reason);
    if (yesNo == EclipseOptionPane.YES_OPTION)
    {
      String key = fieldKey;
      String changeReason = reason.toString();
      // A blank reason is stored as "**".
      if (changeReason.equals(""))
      {
        changeReason = "**";
      }
      String errMsg = Tools.updateRecord(this, key, newRecord, getOldRecord(), false, changeReason,
          "CONTROL.BR", false, true);
      if (!errMsg.equals(""))
      {
        reasonRetVal = 0;
        String message = "Control file could not be updated: " + errMsg;
        EclipseOptionPane.showMessageDialog("ErrDialog", null, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
        LOGGER.error(message);
      }
      else
      {
        reasonRetVal = 3;
      }
      // Cleared even when the write failed, so the same edits are not offered again on the next
      // branch change or close.
      changed = false;

    } 
    else if (yesNo == EclipseOptionPane.NO_OPTION)
    {
      // No discards the edits: boxes are cleared and disabled. The branch field is blanked only if
      // it still shows the branch that was loaded; during a branch change it already holds the new
      // ID and keeps it.
      clearDialog(false);
      if (branch.getID().equals(branchString))
      {
        branch.setID("");
        branch.setDisplayString("");
      }
      branch.requestFocus();
      changed = false;
    }

    return reasonRetVal;
  }

  @Override
  public boolean windowCloseAllowed()
  {
    // Closing is blocked only when tryUpdate returns 0, such as after a failed write or a No
    // answer.
    if (tryUpdate() == 0)
    {
      return false;
    } else
    {
      return true;
    }
  }

  public EDynArray getDbRecord()
  {
    EDynArray record = new EDynArray();

    // With no branch chosen yet there is nothing to read, so an empty record is returned and the
    // boxes are cleared and disabled.
    if (!fieldKey.equals(""))
    {
      record = Tools.readRecord("CONTROL.BR", fieldKey);
      // A branch without a record yet starts empty.
      if (record == null)
        record = new EDynArray();

      // Kept as a copy so later check box edits cannot alter the record used for comparison when
      // saving.
      oldRecord = new EDynArray(record);
    } else
    {
      clearDialog(false);
    }

    return record;
  }

  @Override
  public EDynArray getNewRecord()
  {
    EDynArray newRecord = new EDynArray();

    // Selected texts are numbered in display order; for example, ticking only the S and P boxes
    // puts the S text at 1 and the P text at 2.
    int numberSet = 1;
    for (int i = 0; i < numberOfTypes; i++)
    {
      EclipseCheckBox checkBox = queueTypes.get(i);
      if (checkBox.isSelected())
      {
        newRecord.append(numberSet++, queueTypes.get(i).getText());
      }
    }

    return newRecord;
  }

  @Override
  public EDynArray getOldRecord()
  {
    // Created empty on first use so a save before any branch loads still has a record to compare
    // against.
    if (oldRecord == null)
    {
      oldRecord = new EDynArray();
    }

    return oldRecord;
  }

  protected void clearDialog(boolean enable)
  {
    for (int i = 0; i < numberOfTypes; i++)
    {
      EclipseCheckBox checkBox = queueTypes.get(i);
      checkBox.setSelected(false);
      checkBox.setEnabled(enable);
    }
    // Save is disabled with every clear, so only a later toggle can enable it again.
    saveButton.setEnabled(false);
  }

  @Override
  protected void viewLog()
  {
    // No log is shown until a branch has been chosen and its key set.
    if (!fieldKey.equals(""))
    {
      MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR", fieldKey,
          "Enable RF Warehouse Inprocess Queue Types");
      EclipseWindowController.showDialog(this, maintLog, true);
    }
  }
}
