/*
 * Edits one yes/no flag, AVA.ALLOW.COPY.USAGE.CODE, which is read and written through server
 * subroutines rather than direct record calls. When the frame opens it checks the record lock,
 * loads the value, and switches to view-only with save disabled if any user already holds the
 * lock, including the current one. Save and cancel release the lock only if no holder was found at
 * open. A save closes the window only when tryUpdate returns 3.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.locks.RecordLock;
import com.obnedor.orderentry.ap.APEntry;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * <p>
 * Title: This class provides an interface for user to set allow copy usage code.
 * </p>
 */

public class AvalaraAllowCopyUsageCode extends ControlRecordEditor {

  private InputField allowCopy;
  private String lockByUser;
  private EDynArray oldRecord;
  private static final String CLASS_NAME = APEntry.class.getName();
  protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  protected JPanel buildUI() {
    // controlID is set here because frameOpened uses it for the lock check and releaseLock uses it
    // for the release.
    controlID = "AVA.ALLOW.COPY.USAGE.CODE";
    allowCopy = new InputField("avaAllowCopy", new YNValidation(), 20, true);
    addViewOnlyComponent(allowCopy);

    // add components to panel
    ELabel lblAllowCopy = new ELabel("lblAllowCopy", "Allow Copy Avalara Bill-To Usage Code To All Ship-Tos");
    InputPanel upperPanel = new InputPanel();
    upperPanel.setBorder(BorderFactory.createTitledBorder("Avalara Config"));
    upperPanel.add(lblAllowCopy, allowCopy);

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    mainPanel.add(upperPanel);
    return mainPanel;
  }

  public void frameOpened(EclipseFrameEvent evt) {
    // checks to see if someone else is using this code.
    lockByUser = RecordLock.checkRecordLock("CONTROL", controlID, false);
    initData();
    if (!lockByUser.equals("")) {
      setViewOnly(true);
      saveButton.setEnabled(false);
      String lockMsg = lockByUser + " has this record locked.";
      if (EclipseSession.getUserID().equals(lockByUser))
        lockMsg = "You already have this record locked.";
      EclipseOptionPane.showErrorMessage("lockError", this, lockMsg);
    }
  }

  private void initData() {
    oldRecord = new EDynArray();
    try {
      // The read subroutine takes one argument and returns the record in argument 0. A session
      // failure is logged and leaves the empty record in place.
      EclipseSubroutine sub = new EclipseSubroutine("AVA.ALLOW.COPY.READ", 1);
      sub.call();
      oldRecord = new EDynArray(sub.getArg(0));
    }
    catch (SessionException e) {
    	LOGGER.error( "cannot read control record", e);
    }

    // An empty record defaults the flag to Yes, and so does a true attribute 1; only a stored
    // false value shows No.
    if (oldRecord.toString().isEmpty()) {
      allowCopy.setValue("1", "Yes");
    }
    else if (oldRecord.get(1).toBoolean()) {
      allowCopy.setValue("1", "Yes");
    }
    else {
      allowCopy.setValue("0", "No");
    }
  }

  public EDynArray getOldRecord() {
    return oldRecord;
  }

  public EDynArray getNewRecord() {
    EDynArray newRec = new EDynArray();
    newRec.set(1, allowCopy.getID());
    return newRec;
  }

  protected int saveImpl() {
    if (saveData()) {
      return 3;
    }
    return 0;
  }
  
  public boolean windowCloseAllowed() {
    // The lock is released only if the base class allows the window to close.
    boolean result = super.windowCloseAllowed();
    if (result) {
      releaseLock();
    }
    return result;
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == saveButton) {
      // Only a result of 3 releases the lock and closes the window; any other result keeps the
      // window open with the lock still held.
      if (tryUpdate() == 3) {
        releaseLock();
        closeWindow(false);
      }
    }
    else if (evt.getSource() == cancelButton) {
      releaseLock();
      closeWindow(false);
    }
    else if (evt.getSource() == logButton) {
      viewLog();
    }
  }
  
  private void releaseLock() {
    // A non-empty lockByUser means the lock was already held when the frame opened, so this editor
    // does not release it.
    if (lockByUser.equals("")) {
      Tools.releaseControlRecordLock(controlID);
    }
  }

  private boolean saveData() {
    boolean retval = true;
    StringBuffer strbf = new StringBuffer();
    int reason = EclipseOptionPane.showReasonForChangeDialog("avaR4C", this, false, strbf);
    // Answering No counts as success without writing anything, so saveImpl returns 3.
    if (reason == EclipseOptionPane.NO_OPTION) {
      return true;
    }
    // If the user cancels or the required-field check fails, the method returns false without
    // calling the update; a session failure during the update also returns false.
    if (checkRequiredFields() && reason != EclipseOptionPane.CANCEL_OPTION) {
      try {
        // The update subroutine takes the new record and the change reason text as its two
        // arguments.
        EclipseSubroutine sub = new EclipseSubroutine("AVA.ALLOW.COPY.UPD", 2);
        sub.setArg(0, getNewRecord());
        sub.setArg(1, strbf.toString());
        sub.call();
      }
      catch (SessionException e) {
        retval = false;
      }
    }
    else {
      retval = false;
    }
    return retval;
  }

}
