/*
 * A lock screen for the main window. setUserInformation records the session user's identity and
 * LDAP settings, then writes the "only unlocked by" label on the FX thread. show focuses the
 * password field and shows the stage given to registerStage. Unlocking checks the typed password
 * and, on success, hides this stage and unlocks the main window. The other two buttons minimize
 * the main window or log off, and logoff warns first when windows are open. checkPassword reads
 * the fields set by setUserInformation, so that method must run before the user can unlock.
 */
package com.obnedor.fx;

import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.login.EclipseLoginService;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public class SolarLockDialog implements EclipseWindow
{
    @FXML private Label labelLockIcon;
    @FXML private Label labelUserLabel;
    @FXML private PasswordField passwordField;
    @FXML private Button buttonUnlock;
    @FXML private Button buttonMinimize;
    @FXML private Button buttonLogoff;

    private Stage parent;
    private String userID;
    private String userName;
    private String windowsDomain;
    private String windowsUser;
    private boolean isLdapEnabled;
    private boolean isLdapOnly;

    /**
     * Captures the user data once so that later password checks and the label do not read the
     * session again. The label text is built on the FX thread because it touches a control.
     */
    public void setUserInformation()
    {
        // Stash the user info for use in locking the window later...
        userID = EclipseSession.getUserID();
        userName = UserInformation.getField(Initials.NAME).toString();
        windowsDomain = UserInformation.getField(Initials.WINDOWS_DOMAIN).toString();
        windowsUser = UserInformation.getField(Initials.WINDOWS_USER).toString();

        isLdapEnabled = EclipseLoginService.getInstance().isLDAPEnabled();
        // This is true only when the flag is set and a Windows user is recorded. For example, if
        // the flag is set but the Windows user is empty, the result is false, so the session
        // password is still accepted.
        isLdapOnly = UserInformation.getField(Initials.LDAP_LOGIN_ONLY).toBoolean() && !windowsUser.isEmpty();

        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
        {
            @Override
            public Void run()
            {
                String lockUser = userName + " (";
                if(isLdapEnabled)
                {
                    if(!windowsDomain.isEmpty())
                    {
                        lockUser = lockUser + windowsDomain + "\\";
                    }
                    lockUser = lockUser + windowsUser + ")";
                }
                else
                {
                    lockUser = lockUser + userID + ")";
                }
                labelUserLabel.setText("It can only be unlocked by " + lockUser);
                return null;
            }
        });
    }

    @FXML
    protected void initialize()
    {
        // Set-up the lock icon label...
        EclipseIcon lockIcon = EclipseIcon.LOCK;
        // EclipseIcon supplies the glyph as text, and the "awesome" style class with the 48px
        // style string renders it as a white icon.
        labelLockIcon.setText(lockIcon.toString());
        labelLockIcon.getStyleClass().add("awesome");
        labelLockIcon.setStyle(lockIcon.getStyleString("48px") + "-fx-text-fill: white;");

        // Password KEYLISTENER
        passwordField.setOnKeyReleased(new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(KeyEvent evt)
            {
                // Pressing Enter in the password field submits it, the same as clicking Unlock.
                if(evt.getCode() == KeyCode.ENTER)
                    handleUnlock();
            }
        });

        // Unlock button KEYLISTENER
        buttonUnlock.setOnKeyPressed(new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(KeyEvent evt)
            {
                // The button handlers let a focused button act on Enter as well as on a mouse
                // click.
                if(evt.getCode() == KeyCode.ENTER)
                    handleUnlock();
            }
        });

        // Minimize button KEYLISTENER
        buttonMinimize.setOnKeyPressed(new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(KeyEvent evt)
            {
                if(evt.getCode() == KeyCode.ENTER)
                    handleMinimize();
            }
        });

        // Logoff button KEYLISTENER
        buttonLogoff.setOnKeyPressed(new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(KeyEvent evt)
            {
                if(evt.getCode() == KeyCode.ENTER)
                    handleLogoff();
            }
        });
    }

    public void show()
    {
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
        {
            @Override
            public Void run()
            {
                // Focus is requested before showing, so typing goes straight into the password
                // field.
                passwordField.requestFocus();
                parent.show();
                return null;
            }
        });
    }

    /**
     * The Windows credential check runs first, but only when LDAP is enabled and both domain and
     * user are set. The session credential check then runs if that failed and the user is not
     * LDAP-only. For example, with LDAP on, a wrong Windows password and no LDAP-only flag, the
     * session check decides the result.
     */
    private boolean checkPassword()
    {
        boolean passwordsMatch = false;
        boolean eclipseLookup = true;
        boolean isWindowsUser = isLdapEnabled && !windowsDomain.isEmpty() && !windowsUser.isEmpty();
        if(isWindowsUser)
        {
            passwordsMatch = EclipseLoginService.getInstance().isWindowsCredentialsValid(windowsDomain,windowsUser,passwordField.getText());
            if(isLdapOnly)
                eclipseLookup = false;
        }
        if(!passwordsMatch && eclipseLookup)
        {
            passwordsMatch = EclipseLoginService.getInstance().isEclipseCredentialsValidForCurrentSession(passwordField.getText());
        }

        if(!passwordsMatch)
        {
            passwordsMatch = false;
            // The error dialog is shown here, so callers only need to refocus the field on
            // failure.
            EclipseOptionPaneUI.showErrorDialog("password_wrong", this, "The password is incorrect");
        }

        // Clear the password...
        passwordField.clear();

        // The field has already been cleared on every outcome, so each retry starts empty.
        return passwordsMatch;

    }

    @Override
    public void registerStage(Stage stage)
    {
        parent = stage;
    }

    @Override
    public Stage getStage()
    {
        return parent;
    }

    @FXML
    protected void handleUnlock()
    {
        // Check the entered login information...
        if(!checkPassword())
        {
            // The lock stays up and the user can type again straight away.
            passwordField.requestFocus();
            return;
        }

        // Correct so unlock the window...

        // Hide the locked window...
        parent.hide();

        // Make the main window active again...
        EclipseMainWindowFX.getInstance().unlockMainWindow();

    }

    @FXML
    protected void handleMinimize()
    {
        // Minimize the main window...
        EclipseMainWindowFX.getInstance().minimizeWindow();

        // Make sure the password is cleared...
        passwordField.clear();
        // The field is cleared so half-typed text does not remain when the window is restored.
        passwordField.requestFocus();
    }

    @FXML
    protected void handleLogoff()
    {
        // See if the user has any windows open...
        int openWindowCount = EclipseWindowController.getInstance().getOpenWindowCount();
        // With no open windows, logoff goes ahead without any prompt.
        if(openWindowCount > 0)
        {
            // User has open windows, so warn them they will lose anything that isn't updated in the database!
            int orderWindowCount = EclipseWindowController.getInstance().getOpenOrderWindowCount();

            // For example, 3 open windows including 1 order window gives "You currently have 3
            // window(s) open (including 1 Order Entry window(s)). Any unsaved information will be
            // lost." followed by the question.
            String message = "You currently have " + openWindowCount + " window(s) open";
            if(orderWindowCount > 0)
                message = message + " (including " + orderWindowCount + " Order Entry window(s))";
            message = message + ". Any unsaved information will be lost.\nAre you sure you want to forcefully logoff?";

            int ans = EclipseOptionPaneUI.showYesNoDialog("window_warn", this, message, "Force Logoff", EclipseOptionPaneUI.MessageType.Warning);

            // Anything other than a YES response cancels the logoff...
            if(ans != EclipseOptionPaneUI.YES)
            {
                // Declining keeps the screen locked and ready for a password.
                passwordField.clear();
                passwordField.requestFocus();
                return;
            }
        }

        EclipseMainWindowFX.getInstance().logoff(false, true);
    }

    @Override
    public String getFXMLFile()
    {
        return "solarlock.fxml";
    }
}
