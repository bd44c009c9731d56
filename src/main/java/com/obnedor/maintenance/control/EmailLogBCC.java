/*
 * Edits the EMAIL.LOG.BCC control record, which holds an email address in attribute 1 and a
 * subject prefix in attribute 2. buildUI checks the EMAIL.LOG.BCC authorization key and switches
 * to view-only when it is missing. It then builds both inputs and fills them through getRecord.
 * Each email edit is checked by isValidEmail through a host subroutine and reverted if it fails.
 * On save, getNewRecord builds the record from the inputs and writes it over a fresh read of the
 * stored record.
 */
package com.obnedor.maintenance.control;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EmailLogBCC extends ControlRecordEditor
{
  private InputField emailAddress;
  private InputField subjectPrefix;

  private static final Logger LOGGER = Logger.getLogger(EmailLogBCC.class);
  
  @Override
  public JPanel buildUI()
  {
    boolean authorized = Authorization.checkKey("EMAIL.LOG.BCC");
    if (!authorized)
    {
      EclipseOptionPane.showMessageDialog("authError", this, "You are not authorized to edit the control record " + controlID, "Authorization Error", JOptionPane.ERROR_MESSAGE);
      // Must be set before the inputs are created, since their editable state is taken from
      // viewOnly just below.
      setViewOnly(true);
    }
    
    emailAddress = new InputField("emailAddress", null, 60, true);
    emailAddress.setPreferredWidth(20);
    emailAddress.addInputChangeListener(this);
    emailAddress.setEditable(!viewOnly);
    subjectPrefix = new InputField("subjectPrefix", null, 60, true);
    subjectPrefix.setPreferredWidth(20);
    subjectPrefix.addInputChangeListener(this);
    subjectPrefix.setEditable(!viewOnly);
    
    ELabel emailLbl = new ELabel("EmailAddress", "Email Address");
    ELabel prefixLbl = new ELabel("SubjectPrefix", "Subject Prefix");

    InputPanel ip = new InputPanel();
    ip.add(emailLbl, emailAddress);
    ip.add(prefixLbl, subjectPrefix);
    ip.setBorder(BorderFactory.createTitledBorder(""));
    // Called after both inputs exist, because getRecord writes straight into them.
    getRecord();
    return ip;
  }


  /**
   * Loads the stored control record values into the inputs.
   */
  public void getRecord()
  {
    EDynArray ctrlRec = Tools.readControlRecord("EMAIL.LOG.BCC");
    String email = ctrlRec.toString(1);
    String prefix = ctrlRec.toString(2);
    
    // Empty stored values are skipped, so the inputs keep their initial contents.
    if (! email.isEmpty())
      emailAddress.setValue(email);
    
    if (! prefix.isEmpty())
      subjectPrefix.setValue(prefix);
  }

  @Override
  public void inputValueChanged(InputChangeEvent ev)
  {
    Object src = ev.getSource();
    String newValue = ev.getNewID();

    // Only the email input is validated; when the new value is rejected it is replaced with the
    // previous ID and focus is returned to the field.
    if (src.equals(emailAddress) && ! isValidEmail(newValue))
    {
      emailAddress.setValue(ev.getOldID());
      emailAddress.requestFocus();
      return;
    }
  }


  @Override
  public EDynArray getNewRecord()
  {
    EDynArray newRec = new EDynArray();
    String email = emailAddress.getID().toString();
    String prefix = subjectPrefix.getID().toString();
    
    // Empty inputs leave their attribute unset rather than writing an empty value.
    if (! email.isEmpty())
      newRec.set(1, email);
    
    if (! prefix.isEmpty())
      newRec.set(2, prefix);
    
    return newRec;
  }

  @Override
  public EDynArray getOldRecord()
  {
    // Re-reads the stored record on each call instead of keeping the copy loaded into the inputs.
    return Tools.readControlRecord("EMAIL.LOG.BCC");
  }

  @Override
  protected int saveImpl()
  {
    boolean saveResult = saveData();
    if (saveResult)
      return 3;

    return 0;
  }

  private boolean saveData()
  {
    // The record is written under controlID, while reads use the literal EMAIL.LOG.BCC key.
    Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
    return true;
  }

  public boolean isValidEmail(String emailAddress)
  {
    // A blank address is accepted, so the field can be cleared.
    if (emailAddress.isEmpty())
      return true;
    
    EclipseSubroutine subr = new EclipseSubroutine("VERF.EMAIL.ADDRESS", 6);
    subr.setArg(3, emailAddress);
    subr.setArg(4, "FMT");
    try
    {
      subr.call();
      EDynArray results = new EDynArray(subr.getArg(4));
      // The result is returned in argument 4; the address counts as valid only when "FMTOK" is
      // found in attribute 1 of that result.
      int loc = Tools.locate("FMTOK", results, 1, 0);
      if (loc >= 1)
      {
        return true;
      }

      EclipseOptionPane.showMessageDialog("EmailError", this, "A valid E-Mail Address must be entered", "Invalid E-Mail Address", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (SessionException e)
    {
      // A session failure is logged and execution falls through to return true, so the address is
      // kept unverified.
      LOGGER.error("Error calling VERIFY.EMAIL.ADDRESS " + e.getMessage());
    }

    return true;

  }

}
