/*
 * Lets the signed-in user change their own password, either on request or as a suggested or forced
 * change opened from the main window. OK runs updatePassword: the three fields are read as
 * encrypted strings, checked locally for a matching verify entry and a new value, checked by
 * PasswordChecker, then hashed and sent to PASSWORD.UPDATE; every failure goes through
 * displayError, which clears the fields. In forced mode Cancel and window closing are blocked;
 * otherwise Cancel still closes only after PASSWORD.CHK.EXPIRE reports no new password is
 * required. On close the main window is re-enabled and raised as configured.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.security.Crypt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

public class ChangePassword extends ContentPane implements KeyListener
{
  private static final String CLASS_NAME = ChangePassword.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  private boolean isForceChange = false;
  private boolean fromMainWindow = false;
  private boolean wasMainWindowDisabled = false;
  private EPasswordField currentPassword;
  private EPasswordField newPassword;
  private EPasswordField verifyPassword;

  public ChangePassword()
  {
    super("Change Password");
  }
  /**
   * wasMainWindowDisabled records whether the main window was already disabled before this pane,
   * so frameClosed leaves it disabled.
   */
  public ChangePassword(boolean isForceChange, boolean fromMainWindow, boolean wasMainWindowDisabled)
  {
    super(isForceChange ? "Force Change Password" : "Suggest Change Password");
    this.isForceChange = isForceChange;
    this.fromMainWindow = fromMainWindow;
    this.wasMainWindowDisabled = wasMainWindowDisabled;
   }

  /** Respond to button press */
  @Override
public void actionPerformed(ActionEvent ev){
    String cmd = ev.getActionCommand();
    if(cmd.equals("OK")){
      // The window stays open after a failed update, with the error already shown.
      if(updatePassword())
        closeWindow(false);
    }
    else if(cmd.equals("Cancel")){
      if (isCloseAllowed()){
        closeWindow();
      }
    }
  }

  /** Respond to window closed */
  @Override
public void frameClosed(EclipseFrameEvent evt) {
    if (fromMainWindow)
    {
      // The main window is re-enabled only if it was not disabled before this pane opened; it is
      // raised either way.
      if (!wasMainWindowDisabled)
         EclipseMainWindowFX.getInstance().setDisabled(false);
      EclipseMainWindowFX.getInstance().toFront();
    }
  }

  /** Closing the window is not allowed when a password change is forced */
  @Override
public boolean windowCloseAllowed() {
    if (isForceChange)
      return false;
    else
      return true;
  }

  private boolean updatePassword()
  {
    try
    {
      boolean hasUpdateError = false;
      String errorReason = null;

      // All checks below compare these encrypted strings, never the typed characters.
      String encrypted_current_password = currentPassword.getEncryptedPassword();
      String encrypted_new_password = newPassword.getEncryptedPassword();
      String encrypted_verify_password = verifyPassword.getEncryptedPassword();

      // Two differing placeholders replace a null so the equals calls below do not hit null.
      if (encrypted_current_password ==null || encrypted_new_password ==null)
      {
        //we hit an error somewhere trying to get the encrypted password
        encrypted_current_password ="Forced Mismatch";
        encrypted_new_password ="Nobody expected a null...";
      }

      //Quick check: New passwords must match.  We can do this here since the
      // user now must type the password twice.
      if(!(encrypted_new_password.equals(encrypted_verify_password)))
      {
        hasUpdateError = true;
        errorReason ="Password does NOT verify, Please Re-Enter";
      }
      
      // Runs only when the verify check passed, so one local message at most is shown; reusing the
      // current password is rejected.
      if (!hasUpdateError && encrypted_new_password.equals(encrypted_current_password))
      {
        hasUpdateError = true;
        errorReason = "Old and new password are the same.  Please enter a new password.";
      }

      if (!hasUpdateError) {
        // PasswordChecker gets the session user's record and the encrypted values; a non-null
        // result is the message to show.
        String userId = EclipseSession.getUserID();
        Initials user = new Initials(userId);
        String result = PasswordChecker.validatePassword(user, encrypted_current_password, encrypted_new_password, encrypted_verify_password);
        if (result != null) {
          hasUpdateError = true;
          errorReason = result;
        }
      }
       
      //Crypt those passwords, to be ready to store them....
      if (!hasUpdateError)
      {
         // Hashing happens only after every check passed, so the subroutine receives hashes rather
         // than the encrypted strings compared above.
         encrypted_current_password = Crypt.hashEncryptedPw(encrypted_current_password.toCharArray());
         encrypted_new_password = Crypt.hashEncryptedPw(encrypted_new_password.toCharArray());
         encrypted_verify_password = Crypt.hashEncryptedPw(encrypted_verify_password.toCharArray());

         // Argument 1 names the session user, 3 to 5 carry the hashes and 0 returns an error
         // message, empty meaning success; the fixed values in arguments 2 and 7 are passed as
         // they stand.
         EclipseSubroutine sbr = new EclipseSubroutine("PASSWORD.UPDATE",8);
         sbr.setArg(1, EclipseSession.getUserID());  //Kinda need to tell them we want THIS user
         sbr.setArg(2, 2);
         sbr.setArg(3, encrypted_current_password);
         sbr.setArg(4, encrypted_new_password);
         sbr.setArg(5, encrypted_verify_password);
         sbr.setArg(7, 0);
         sbr.call();
         errorReason = sbr.getArg(0);
         hasUpdateError = !errorReason.isEmpty();
      }

      if(!hasUpdateError)
      {
        return true;
      }
      else
      {
        displayError(errorReason);
        return false;
      }
    }
    catch(Exception e)
    {
      String msg = "Error encountered while calling PASSWORD.UPDATE";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      // displayError clears the fields on this path as well.
      displayError(msg);
      return false;
    }
  }

  private boolean isCloseAllowed()
  {
    // Starts false so a subroutine error or exception keeps the window open.
    boolean isCloseAllowed = false;
    try
    {
      EclipseSubroutine sbr = new EclipseSubroutine("PASSWORD.CHK.EXPIRE",4);
      sbr.setArg(1, EclipseSession.getUserID());
      sbr.call();

      String errorMsg = sbr.getArg(0);
      // Only an empty error together with a flag of "0" in argument 2 lets Cancel close the
      // window.
      String forceNewPassword = sbr.getArg(2);
      if(!errorMsg.equals("")){
        displayError(errorMsg);
      }
      else if (forceNewPassword.equals("0"))
      {
        isCloseAllowed = true;
      }
    }
    catch(Exception e){
      String msg = "Error encountered while calling PASSWORD.CHK.EXPIRE";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      displayError(msg);
    }
    return isCloseAllowed;
  }

  private void displayError(String errorMsg)
  {
    // Every error clears all three fields and returns focus to the first, so the user re-enters
    // the full set.
    currentPassword.setText("");
    newPassword.setText("");
    verifyPassword.setText("");
    EclipseOptionPane.showErrorMessage("verifyPassword",this, errorMsg);
    currentPassword.requestFocus();
  }

  @Override
public void initContent()
  {
    currentPassword = new EPasswordField("currentPassword");
    newPassword = new EPasswordField("newPassword");
    verifyPassword = new EPasswordField("verifyPassword");

    currentPassword.setColumns(14);
    newPassword.setColumns(14);
    verifyPassword.setColumns(14);

// PW Protect:  Prohibit Paste Drop and CTRL-V
    newPassword.setTransferHandler(null);
    // The current password field keeps its default transfer handler.
    verifyPassword.setTransferHandler(null);

    InputPanel inputPanel = new InputPanel();
    inputPanel.add("Current Password",currentPassword);
    inputPanel.add("New Password",newPassword);
    inputPanel.add("Verify Password",verifyPassword);

    currentPassword.addKeyListener(this);
    newPassword.addKeyListener(this);
    verifyPassword.addKeyListener(this);

    EButton ok = new EButton("okButton","OK");
    EButton cancel = new EButton("cancelButton", "Cancel");

    ok.setMnemonic('O');
    cancel.setMnemonic('C');
    
    if (isForceChange) {
      // A forced change cannot be cancelled, in step with windowCloseAllowed.
      cancel.setEnabled(false);
    }

    ok.addActionListener(this);
    cancel.addActionListener(this);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(ok);
    buttonPanel.add(cancel);

    this.setLayout(new BorderLayout());
    this.add(inputPanel,BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.SOUTH);
  }
  @Override
public void keyPressed(KeyEvent e) {}

  @Override
public void keyReleased(KeyEvent e) {}

  /** Limits password input to 15 characters, still allowing delete and backspace */
  @Override
public void keyTyped(KeyEvent e) {
    // Picks the field that raised the event; any source other than the new or current field is
    // measured as the verify field.
    int passLength = 0;
    if(e.getSource() == newPassword) {
      passLength = newPassword.getPassword().length;
    }else if(e.getSource() == currentPassword) {
      passLength = currentPassword.getPassword().length;
    }
    else
    {
      passLength = verifyPassword.getPassword().length;
    }
    // The length is what the field already holds, so with 15 characters present a 16th keystroke
    // is consumed while Delete (127) and Backspace (8) still pass.
    if (passLength >= 15 && !( e.getKeyChar()==127 || e.getKeyChar() == 8)  ) {
      e.consume();
    }
  }
}
