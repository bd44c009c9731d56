/*
 * Edits the ECM.SETTINGS control record: server name in field 1, user name in field 3 and password
 * in field 4. Field 2 is carried over unchanged because the working copy starts as a clone of the
 * stored record. loadData reads the record into two copies, and saveData copies the inputs into
 * the working copy. Only when the two copies differ does saveData validate, ask for a reason and
 * write. Test Connection saves first and then reports the message a host subroutine returns, and a
 * flag tells the parent screen a write succeeded.
 */
package com.obnedor.maintenance.ecm;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ECMConnectionSettings extends ContentPane implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(ECMConnectionSettings.class);

    private ContentPane contentPane = null;

    private EButton testConnectionButton = null;

    private InputField serverName = null;
    private InputField usernameInputField = null;
    private EPasswordField passwordField = null;

    /**
     * oldSettingsData mirrors what is stored, and newSettingsData is the working copy compared
     * against it. Both stay null until loadData runs.
     */
    private EDynArray oldSettingsData = null;
    private EDynArray newSettingsData = null;
    private boolean hasDataChanged = false;

    public ECMConnectionSettings (ContentPane contentPane) {
        this.contentPane = contentPane;

        initContent();
    }

    @Override
    public void initContent() {

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(800, 800));
        add(createSettingsPanel(), BorderLayout.NORTH);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();

        if (cmd.equals("Test Connection")) {
            // The test runs only when saveData returns true. That includes the case where the user
            // declines to save and the stored values are left as they were.
            if(saveData()) {
                try {
                    // Clearing the flag here stops a write made just for the test from triggering
                    // the parent's "saved" message later.
                    setHasDataChanged(false);
                    EclipseSubroutine subr = new EclipseSubroutine("ECM.TEST.CONNECTION", 1);

                    subr.call();

                    // After the call, slot 0 holds an error text, and an empty string is taken as
                    // success.
                    String errorMsg = subr.getArg(0);

                    if (errorMsg.equals("")) {
                        EclipseOptionPane.showMessageDialog("test_connection_success",
                                contentPane,
                                "Connection to ECM is successfully established.");
                    } else {
                        EclipseOptionPane.showErrorMessage("test_connection_error",
                                contentPane,
                                errorMsg);
                    }
                } catch(Exception e) {
                    EclipseOptionPane.showErrorMessage("test_connection_error",
                            contentPane,
                            "There was an error calling ECM.TEST.CONNECTION: " + e.getMessage());
                }
            }

        }

    }

    /*
     Form to display ECM Settings
     */
    private InputPanel createSettingsPanel() {
        serverName = new InputField("server_name", null, -1, false);
        serverName.setIsRequired(true);

        usernameInputField = new InputField("username",
                null,
                100,
                false);
        usernameInputField.setIsRequired(true);

        passwordField = new EPasswordField("password", 40);

        testConnectionButton = new EButton("test_button", "Test Connection");
        testConnectionButton.addActionListener(this);
        testConnectionButton.setMnemonic(KeyEvent.VK_T);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(testConnectionButton);

        InputPanel inputPanel = new InputPanel();
        inputPanel.setBorder(BorderFactory.createTitledBorder("ECM Connection Settings"));

        addRequiredField(serverName, "");
        addRequiredField(usernameInputField, "");

        inputPanel.add("Server Name", serverName);
        inputPanel.add("User Name", usernameInputField);
        inputPanel.add("Password", passwordField);
        inputPanel.add(buttonPanel);
        return inputPanel;
    }

    public void loadData() {
        oldSettingsData = Tools.readControlRecord("ECM.SETTINGS");

        if(oldSettingsData != null) {
            serverName.setValue(oldSettingsData.get(1));
            usernameInputField.setValue(oldSettingsData.get(3));
            passwordField.setText(oldSettingsData.get(4).toString());
        } else {
            // A missing record becomes an empty array, so the compare in saveData still has
            // something to work with and the inputs are left as they were.
            oldSettingsData = new EDynArray();
        }

        // Cloning keeps fields the form does not show, such as field 2, in the record that is
        // later written.
        newSettingsData = oldSettingsData.clone();
    }
    /*
    Saves ECM Communication Settings updated data.
     */
    public boolean saveData() {

        // Before loadData there is nothing to compare, so switching away or closing is allowed
        // with no prompt.
        if (oldSettingsData == null) {return true;}

        getNewSettingsData();

        // For example, editing only the user name changes field 3, so the copies differ and the
        // prompt appears. Retyping the stored value makes them equal again, and nothing is
        // written.
        if(!oldSettingsData.equals(newSettingsData)) {
            return updateData();
        }

        return true;
    }
    /*
     Saves updated ECM data, fetches reason for change.
      */
    private boolean updateData() {
        if(validateFields()) {
            int reasonRetVal;
            StringBuffer changeReason = new StringBuffer();

            reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
                    "save_reason",
                    contentPane,
                    false,
                    "Changes have been made. Do you want to save the changes?",
                    changeReason,
                    4);

            // YES writes the record. NO returns true without writing, which leaves the two copies
            // unequal, so the next saveData prompts again. Any other answer keeps the user on the
            // form and returns false.
            if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
                try {
                    String errorMsg = Tools.updateRecord(
                            contentPane,
                            "ECM.SETTINGS",
                            newSettingsData,
                            oldSettingsData,
                            false,
                            changeReason.toString(),
                            "CONTROL",
                            true,
                            true);

                    if(!errorMsg.equals("")) {
                        EclipseOptionPane.showErrorMessage("save_error", this, errorMsg);
                        return false;
                    }

                    // Refreshing the old copy means the next compare sees no change until the user
                    // edits again.
                    oldSettingsData = newSettingsData.clone();
                    setHasDataChanged(true);
                    return true;
                } catch (Exception e) {
                    // An exception here is only logged, and control then falls through to return
                    // false, so the caller treats the save as not done.
                    LOGGER.error("Error while retrieving the updating the connection settings data " + e.fillInStackTrace());
                }

            } else if (reasonRetVal == EclipseOptionPane.NO_OPTION) {
                return true;
            } else {
                serverName.requestFocus();

                return false;
            }
        }
        
        return false;
    }

    /*
    Update connection settings data to new var
     */
    private void getNewSettingsData() {
        newSettingsData.set(1, serverName.getID());
        newSettingsData.set(3, usernameInputField.getID());
        newSettingsData.set(4, String.valueOf(passwordField.getPassword()));
    }

    /**
     * Checks run in order: server, then user, then password. The first empty one shows a warning,
     * takes focus and stops the rest. Server and user count as empty when they hold only
     * whitespace, while the password counts as empty only when it has no characters.
     */
    private boolean validateFields() {
        if(serverName.getID().isBlank()) {
            EclipseOptionPane.showWarningMessage("server_name_mandatory_msg",
                    contentPane,
                    "Server Name is required!");
            serverName.requestFocus();
            return false;
        }

        if(usernameInputField.getID().isBlank()) {
            EclipseOptionPane.showWarningMessage("username_mandatory_msg",
                    contentPane,
                    "Username is required!");
            usernameInputField.requestFocus();
            return false;
        }

        if(passwordField.getPassword().length == 0) {
            EclipseOptionPane.showWarningMessage("password_mandatory_msg",
                    contentPane,
                    "Password is required!");
            passwordField.requestFocus();
            return false;
        }
        return true;
    }

    public boolean hasDataChanged() {
        return hasDataChanged;
    }

    public void setHasDataChanged(boolean hasDataChanged) {
        this.hasDataChanged = hasDataChanged;
    }

    @Override
	public boolean windowCloseAllowed() {
    	// Closing runs the full save path. It can therefore show the reason prompt, and it returns
    	// false when validation fails, the user cancels or the write fails.
    	return saveData();
	}
}
