/*
 * Asks for an OS user name, prefilled with the session user ID and validated, and an OS password,
 * then sends both with the new password given to the constructor to the UT.CHANGE.OS.PASSWORD
 * subroutine. OK closes the dialog only when that call reports no error; Cancel closes it
 * unchanged.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseDialogContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class ChangeOSPasswordDialog extends ContentPane implements EclipseDialogContentPane, ActionListener
{
  private static final String CLASS_NAME = ChangeOSPasswordDialog.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  private InputField userInput;
  private EPasswordField passwordField;
  /**
   * Supplied by the caller and passed through unchanged as argument 3.
   */
  private String decryptedNewPassword;

  public ChangeOSPasswordDialog(String decryptedNewPassword){
    super("Change OS Password");
    this.decryptedNewPassword = decryptedNewPassword;
  }

  @Override
public void initContent()
  {
    userInput = new InputField("userInput", new Validation("S:VERF.USER.ID", "MCU"), 14, true);
    userInput.setValue(EclipseSession.getUserID());

    passwordField = new EPasswordField("osPassword");
    passwordField.setColumns(14);

    InputPanel inputPanel = new InputPanel();
    inputPanel.add("OS User Name", userInput);
    inputPanel.add("OS Password", passwordField);

    EButton ok = new EButton("okButton","OK");
    EButton cancel = new EButton("cancelButton", "Cancel");

    ok.setMnemonic('O');
    cancel.setMnemonic('C');

    ok.addActionListener(this);
    cancel.addActionListener(this);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(ok);
    buttonPanel.add(cancel);

    this.setLayout(new BorderLayout());
    this.add(inputPanel,BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.SOUTH);
  }

  /** Respond to button press */
  @Override
public void actionPerformed(ActionEvent e){
    String cmd = e.getActionCommand();
    if(cmd.equals("OK")){
      // A failed update leaves the dialog open so the user can correct the name or password.
      if(updateOSPassword())
      {
        closeWindow();
      }
    }
    else if(cmd.equals("Cancel")){
      closeWindow();
    }
  }

  private boolean updateOSPassword()
  {
    try
    {
      // Arguments 1 to 3 carry the name, typed password and new password; argument 0 comes back
      // holding an error message, empty on success.
      EclipseSubroutine sbr = new EclipseSubroutine("UT.CHANGE.OS.PASSWORD",4);
      sbr.setArg(1, userInput.getDisplayString());
      sbr.setArg(2, new String(passwordField.getPassword()));
      sbr.setArg(3, decryptedNewPassword);
      sbr.call();

      String errorMsg = sbr.getArg(0);
      if(errorMsg.equals(""))
      {
        return true;
      }
      else
      {
        // The message text comes straight from the subroutine.
        EclipseOptionPane.showErrorMessage("UpdateError", this, errorMsg);
        return false;
      }
    }
    catch(Exception e)
    {
      // Any exception is shown, logged and reported as failure, which keeps the dialog open.
      String msg = "Error encountered while calling UT.CHANGE.OS.PASSWORD";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      return false;
    }
  }
}
