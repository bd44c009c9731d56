package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

/**
 * This is the edit class for the Validate Inventory Adjustment Header Comments control record
 */
public class ValidateInventoryAdjustmentHC extends ControlRecordEditor
{
  protected InputField ynInput;

  protected String lastValueSet;

  protected String origValue;

  protected boolean changed=false;

  private static final Logger LOGGER = Logger.getLogger(ValidateInventoryAdjustmentHC.class);

  /**
   * Build the input panel
   *
   * @return JPanel containing input fields with labels
   */
  protected JPanel buildUI()
  {
    String prompt="Validate Inventory Adjustment Header Comments";
    EDynArray record = this.getOldRecord();
    InputPanel editPanel = new InputPanel();
    // The field's ID holds the stored flag and its display string holds Yes or No.
    ynInput=new InputField("ynInput",new YNValidation(),3,false);
    ynInput.addInputChangeListener(this);

    String origValue=record.toString(1,1);
    // A stored "1" shows as Yes; any other value, including empty, shows as No.
    lastValueSet=(origValue.equals("1")) ? "Yes" : "No";
    ynInput.setID(origValue);
    ynInput.setDisplayString(lastValueSet);
    editPanel.add(prompt,ynInput);

    // Save stays disabled until the displayed value moves away from the last value set.
    saveButton.setEnabled(false);

    return editPanel;
  }

  /**
   * Process end of input in a field
   *
   * @param ev InputChangeEvent
   */
  public void inputValueChanged(InputChangeEvent ev)
  {
    Object src=ev.getSource();

    if (src.equals(ynInput))
    {
      if (!ynInput.getDisplayString().equals(lastValueSet))
      {
        saveButton.setEnabled(true);
        changed=true;
        lastValueSet=ynInput.getDisplayString();
      }
    }
  }

  /**
   * Save the input record to the control record
   *
   * @return int Save status: 3 on success, 0 on failure, otherwise the reason dialog result
   */
  protected int saveImpl()
  {
    // The origValue compared here is the field, not the local set in buildUI.
    if (!changed && !ynInput.getID().equals(origValue))
    {
      return 3;
    }
    EDynArray newRecord=getNewRecord();

      StringBuffer reason = new StringBuffer();
      int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("reasonDialogScreen",this, false, reason);
      // A result of 6 from the reason dialog goes on to the update; any other result is returned
      // as it is.
      if (reasonRetVal == EclipseOptionPane.YES_OPTION)
      {
        String changeReason = reason.toString();
        // An empty reason is recorded as "**".
        if (changeReason.equals("")) changeReason = "**";
        String errMsg = "";

        errMsg = Tools.updateRecord(this,controlID,newRecord,getOldRecord(),false,changeReason,"CONTROL", false, true);

        if (!errMsg.equals(""))
        {
          reasonRetVal=0;
          String message = "Control file could not be updated: " + errMsg;
          EclipseOptionPane.showMessageDialog("ErrDialog",this,message,this.getTitle(),EclipseOptionPane.ERROR_MESSAGE);
          LOGGER.error(message);
        }
        else
        {
          changed=false;
          reasonRetVal=3;
        }
      }

    return reasonRetVal;
  }

  /**
   * getNewRecord - generate the new field delimited record
   *
   * @return EDynArray containing the record to be written to the control file
   */
  public EDynArray getNewRecord()
  {
    String value=ynInput.getID();
    // An ID of "0" is stored as an empty value.
    if (value.equals("0")) value="";

    EDynArray newRecord=new EDynArray(value);

    return newRecord;
  }

  /**
   * Start the routine that builds or deletes the index, depending on the last value set
   *
   * @return error message, empty if the routine was started
   */
  protected String runUtility()
  {
    String errMessage="";

    String routine="";
    // Yes selects the index build routine and any other value selects the delete routine.
    if (lastValueSet.equals("Yes"))
      routine="PRD.PH.BUILD.INDEX.BR";
    else
      routine="PRD.PH.DELETE.INDEX.BR";

    try
    {
      // Argument 0 names the routine and argument 2 is "HOLD"; argument 1 is left unset.
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.PH.EXE",21);
      subr.setArg(0,routine);
      subr.setArg(2,"HOLD");
      subr.call();
    }
    catch (SessionException ex)
    {
      errMessage="The update routine could not be started: "+ex.getMessage();
    }

    return errMessage;
  }

}
