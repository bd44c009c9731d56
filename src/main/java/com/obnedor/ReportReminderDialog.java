/*
 * Lets the user report one of a set of reminders as outdated, by choosing a reminder, reading its
 * full text and entering a reason. The constructor only stores the reminder IDs. initContent then
 * loads the matching records and owner details through the REMINDER.GET.RECS subroutine into
 * arrays that share positions with reminderIDs, and builds the controls. Changing the selection
 * shows that reminder's full text. OK checks both inputs and then sends a composed message through
 * SEND.MESSAGE to the user named in a control record.
 */
package com.obnedor;

import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ReportReminderDialog extends ContentPane
{
  private static final long serialVersionUID = 1L;

  /**
   * Nothing is built here; initContent reads reminderIDs, so they must be set before the pane is
   * shown.
   */
  public ReportReminderDialog(EDynArray reminderIDs)
  {
    this.reminderIDs = reminderIDs;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    Object source = evt.getSource();
    // The checks run in order and only the first failure is shown; on any failure the dialog stays
    // open so the user can correct it.
    if(source.equals(acceptButton))
    {
      String error = "";
      if(reminderText.getID().equals(""))
      {
        error = "Reminder can't be empty.";
      }
      else if(reasonText.getID().equals(""))
      {
        error = "Reason can't be empty.";
      }

      if(!error.equals(""))
      {
        EclipseOptionPane.showErrorMessage("reportErr", this,
            error, getTitle());
        return;
      }

      // The window closes even if sending fails, because reportMessage reports its own send error
      // before returning.
      reportMessage(reminderText.getID());
      closeWindow();
    }
    
    if(source.equals(cancelButton))
    {
      closeWindow();
    }
  }
  
  private void displayFullReminder(String id)
  {
    int pos=reminderIDs.locate(id, 1);
    
    if(pos > 0)
    {
      fullReminder.setDisplayString(reminderRecords.get(pos,
          5).toString().replace('\u00FC', '\n'));
    }
  }
  
  @Override
  public void initContent()
  {
    setTitle("Report Outdated Reminder");
    
    setLayout(new BorderLayout());

    // Must run before the validation and the initial value are built, since both read
    // reminderRecords.
    getReminderRecords(reminderIDs);
    
    fullReminder = new TextAreaInput("fullReminder",6,-1);    
    fullReminder.setEnabled(false);
    
    reminderText = new InputField("reminderText",getReminderValidation(),
        -1,false);
    reminderText.addInputChangeListener(this);
    //disable if there is only one reminder to choose from
    if(reminderIDs.dcount() <= 1)
    {
      reminderText.setEnabled(false);
    }
    // Preselects reminder 1 and labels it with the first part of field 5 of record 1, the same
    // label getReminderValidation builds for it.
    reminderText.setValue(reminderIDs.get(1).toString(),reminderRecords.get(1
        ,5, 1).toString(), true);
    
    InputPanel reminderTextPanel = new InputPanel();
    reminderTextPanel.add(new ELabel("reminderSelectionLabel","Reminder"),
        reminderText);
    
    reasonText = new TextAreaInput("reason",3,60);

    JPanel reasonPanel = new JPanel(new BorderLayout());
    reasonPanel.add(reasonText, BorderLayout.CENTER);
    reasonPanel.setBorder(BorderFactory.createTitledBorder("Reason"));
    
    acceptButton = new EButton("OK", "OK");
    acceptButton.setMnemonic('O');
    acceptButton.addActionListener(this);
    cancelButton = new EButton("Cance", "Cancel");
    cancelButton.setMnemonic('C');
    cancelButton.addActionListener(this);

    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonsPanel.add(acceptButton);
    buttonsPanel.add(cancelButton);

    JPanel reportPanel = new JPanel(new BorderLayout());
    reportPanel.add(reasonPanel, BorderLayout.CENTER);
    reportPanel.add(buttonsPanel, BorderLayout.SOUTH);
    
    
    add(reminderTextPanel, BorderLayout.NORTH);
    add(fullReminder, BorderLayout.CENTER);
    add(reportPanel, BorderLayout.SOUTH);   
  }
  
  @Override
  public void inputValueChanged(InputChangeEvent evt)
  {
    // Only selection changes in reminderText refresh the full-reminder area.
    if(evt.getSource().equals(reminderText))
    {
      displayFullReminder(evt.getNewID());
    }
  }
  
  /**
   * Passes the IDs as argument 0 and copies outputs 1 to 5 into the record and owner arrays. On a
   * SessionException the failure is only logged, and those arrays keep their previous values,
   * which are empty at first.
   */
  private void getReminderRecords(EDynArray ids)
  {
    EclipseSubroutine subr = new EclipseSubroutine("REMINDER.GET.RECS", 6);
    subr.setArg(0, ids);

    try
    {
      subr.call();
      reminderRecords = new EDynArray(subr.getArg(1));
      ownerIds = new EDynArray(subr.getArg(2));
      ownerDisps = new EDynArray(subr.getArg(3));
      ownerTypes = new EDynArray(subr.getArg(4));
      ownerPrefixes = new EDynArray(subr.getArg(5));
    }
    catch (SessionException ex)
    {
      String errMessage = "Failed to complete call to subroutine "
                            + "REMINDER.GET.RECS";
      LOGGER.error(errMessage , ex);
    }
  }
  
  /**
   * Builds one label per reminder, in the same order as reminderIDs. For example, three IDs give
   * labels at positions 1 to 3, each being the first part of field 5 of its record.
   */
  private DataValidation getReminderValidation()
  {
    EDynArray displayString = new EDynArray();

    int remCt=reminderIDs.dcount();

    for(int idx=1;idx <= remCt; idx++)
    {
      // Record idx is taken as a single entry and raised one level so that get(5, 1) can address
      // its parts as field and value.
      EDynArray reminderRec= new EDynArray(reminderRecords.get(idx)).raise(1);

      String firstLine = reminderRec.get(5, 1).toString();

      displayString.set(idx, firstLine);
    }

    DataValidation validation = new DataValidation(reminderIDs.lower(1),
        displayString.lower(1));

    return validation;
  }

  private void reportMessage(String id)
  {
    String userToReport = Tools.readControlRecord("USER.TO.REPORT.REMINDER").get(1).toString();
    
    int pos = reminderIDs.locate(id, 1);
    EDynArray reminderRec = new EDynArray();

    if (pos > 0)
    {
      reminderRec.setValue(reminderRecords.get(pos).raise(1));
    }

    String ownId = ownerIds.get(pos).toString();

    // The separators inside the owner display text become spaces so that it stays on the single
    // "Note for" line.
    String ownDisplayString = ownerDisps.get(pos).toString()
        .replace('\u00FD',' ');
    String ownType = ownerTypes.get(pos).toString();
    String ownPrx = ownerPrefixes.get(pos).toString();

    StringBuffer sbMsg = new StringBuffer();
    String userId = EclipseSession.getUserID();

    sbMsg.append(userId + " has reported a Reminder Note.\u00FD");
    sbMsg.append("Reason:\u00FD");
    sbMsg.append(reasonText.getID() + "\u00FD\u00FD");
    sbMsg.append("Note for " + ownType.toUpperCase() + " "
        + ownPrx + ownId + " ("+ownDisplayString+")"+ "\u00FD\u00FD");
    sbMsg.append("Title:\u00FD");
    sbMsg.append(reminderRec.get(3).toString()
        + "\u00FD\u00FD");
    sbMsg.append("Message:\u00FD");
    sbMsg.append(reminderRec.get(5).toString());

    EclipseSubroutine subr = new EclipseSubroutine("SEND.MESSAGE", 9);
    subr.setArg(0, userId);
    subr.setArg(1, userToReport);
    subr.setArg(2, sbMsg);
    subr.setArg(3, true);

    try
    {
      subr.call();
    }
    catch (SessionException ex)
    {
      String errMessage = "Failed to complete call to subroutine "
                            + "SEND.MESSAGE";
      LOGGER.error(errMessage , ex);
      // Logs the failure and tells the user; the caller still closes the dialog afterwards.
      EclipseOptionPane.showErrorMessage("reportSendErr", this,
          "The report could not be sent.", getTitle());
    }
  }

  /**
   * These five arrays stay empty until getReminderRecords fills them, and each is indexed by the
   * reminder's position in reminderIDs.
   */
  private EDynArray reminderRecords = new EDynArray();
  private EDynArray ownerIds = new EDynArray();
  private EDynArray ownerDisps = new EDynArray();
  private EDynArray ownerTypes = new EDynArray();
  private EDynArray ownerPrefixes = new EDynArray();
  private EDynArray reminderIDs = new EDynArray();
  
  private InputField reminderText;
  private TextAreaInput fullReminder;
  private TextAreaInput reasonText;
  private EButton acceptButton;
  private EButton cancelButton;
  
  private static final String CLASS_NAME = ReportReminderDialog.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
