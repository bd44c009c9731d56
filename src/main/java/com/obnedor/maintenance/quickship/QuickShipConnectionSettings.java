/*
 * Edits the QUICKSHIP.SETTINGS control record: QuickShip connection credentials, plus a scale
 * client flag and URL. The constructor only builds the controls, and loadData must run before any
 * save or test. loadData keeps the stored record as a baseline and works on a clone of it. Before
 * every compare, the control values are copied into record positions 1 to 6. A difference from the
 * baseline leads to validation, a save prompt and Tools.updateRecord, either when the window
 * closes or before a connection test.
 */
package com.obnedor.maintenance.quickship;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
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
import javax.swing.SwingConstants;

/**
 * Content for QuickShip Connection Settings in the QuickShip tab
 */
public class QuickShipConnectionSettings extends ContentPane implements ActionListener{

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(QuickShipConnectionSettings.class);
    private ContentPane contentPane = null;
    private EButton testConnectionButton = null;
    private InputField apiUrlInputField = null;
    private InputField registrationCodeInputField = null;
    private InputField usernameInputField = null;
    private EPasswordField passwordField = null;
    private InputField scaleClientUrlInputField = null;
    private EclipseCheckBox enableScaleClientCheckBox = null;
    /**
     * Baseline record as last loaded or saved. It is null until loadData runs, and saveAllChanges
     * treats that as nothing to save.
     */
    private EDynArray oldSettingsData = null;
    /**
     * Working copy compared against the baseline: positions 1 to 4 hold the URL, registration
     * code, user name and password, 5 holds the scale flag as "1" or "0", and 6 holds the scale
     * client URL.
     */
    private EDynArray newSettingsData = null;

    
    /**
     * Base constructor
     */
    public QuickShipConnectionSettings(ContentPane contentPane) {
        this.contentPane = contentPane;
        initContent();
    }

    @Override
    public void initContent() {
        setLayout(new BorderLayout());
        // The two titled panels are stacked in one panel placed at NORTH, so they keep their
        // preferred height instead of stretching over the 800 pixel height.
        setPreferredSize(new Dimension(800, 800));
        InputPanel mainPanel = new InputPanel();
        mainPanel.add(createSettingsPanel());
        mainPanel.add(createScaleClientSettingsPanel());
        add(mainPanel, BorderLayout.NORTH);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // These command strings must stay in step with the labels passed to the button and check
        // box constructors, or the events are silently ignored.
        if (cmd.equals("Test Connection")) {
            testConnection();
        }else if (cmd.equals("Enable Scale Client")) {
            // Ticking the box makes the URL field both editable and required; unticking makes it
            // read-only but keeps any value, which is still saved at position 6.
            scaleClientUrlInputField.setEditable(enableScaleClientCheckBox.isSelected());
            scaleClientUrlInputField.setIsRequired(enableScaleClientCheckBox.isSelected());
        }
    }

    @Override
    public boolean windowCloseAllowed() {
        // A false result (failed validation, save error or a cancelled prompt) keeps the window
        // open.
        return saveAllChanges();
    }

    /**
     * Creates the connection settings panel
     *
     */
    private InputPanel createSettingsPanel() {
        JPanel buttonPanel;
        apiUrlInputField = new InputField("api_url", null, -1, false);
        apiUrlInputField.setIsRequired(true);
        registrationCodeInputField = new InputField("registration_code", null, 100, false);
        registrationCodeInputField.setIsRequired(true);
        usernameInputField = new InputField("username", null, 100, false);
        usernameInputField.setIsRequired(true);
        passwordField = new EPasswordField("password", 40);
        testConnectionButton = new EButton("test_button", "Test Connection");
        testConnectionButton.setMnemonic(KeyEvent.VK_T);
        testConnectionButton.addActionListener(this);

        buttonPanel = new JPanel();
        buttonPanel.add(testConnectionButton);
        InputPanel inputPanel = new InputPanel();
        inputPanel.setBorder(BorderFactory.createTitledBorder("Connection Settings"));
        addRequiredField(apiUrlInputField, "");
        addRequiredField(registrationCodeInputField, "");
        addRequiredField(usernameInputField, "");
        inputPanel.add("QuickShip API URL", apiUrlInputField);
        inputPanel.add("Registration Code", registrationCodeInputField);
        inputPanel.add("User Name", usernameInputField);
        inputPanel.add("Password", passwordField);
        inputPanel.add(buttonPanel);
        return inputPanel;
    }

    /**
     * Creates the scale client settings panel
     *
     */
    private InputPanel createScaleClientSettingsPanel() {
        enableScaleClientCheckBox = new EclipseCheckBox("enable_scale_client", "Enable Scale Client");
        // The box starts unticked and the URL read-only; loadData then applies the stored flag.
        enableScaleClientCheckBox.setSelected(false);
        enableScaleClientCheckBox.addActionListener(this);
        enableScaleClientCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        
        scaleClientUrlInputField = new InputField("scale_client_url", null, -1, false);
        scaleClientUrlInputField.setEditable(false);
        
        InputPanel inputPanel = new InputPanel();
        inputPanel.setBorder(BorderFactory.createTitledBorder("Scale Client Settings"));
        inputPanel.add(enableScaleClientCheckBox);
        inputPanel.add("Scale Client URL", scaleClientUrlInputField);
        return inputPanel;
    }
    
    /**
     * gets the data from the QUICKSHIP.SETTINGS control record and sets the
     * data in the controls
     * 
     */
    public void loadData() {
        // A null result means the record could not be read, which is handled below as a blank
        // record.
        oldSettingsData = Tools.readControlRecord("QUICKSHIP.SETTINGS");

        if (oldSettingsData != null) {
            apiUrlInputField.setValue(oldSettingsData.get(1));
            registrationCodeInputField.setValue(oldSettingsData.get(2));
            usernameInputField.setValue(oldSettingsData.get(3));
            passwordField.setText(oldSettingsData.get(4).toString());
            scaleClientUrlInputField.setValue(oldSettingsData.get(6));
            // Position 5 drives both the tick and the editability, so a stored "1" opens the URL
            // for editing.
            enableScaleClientCheckBox.setSelected(oldSettingsData.get(5).toBoolean());
            scaleClientUrlInputField.setEditable(oldSettingsData.get(5).toBoolean());
        } else {
            // An empty baseline means any typed value counts as a change. For example, entering
            // only an API URL differs from the empty array, so closing prompts a save.
            oldSettingsData = new EDynArray();
            enableScaleClientCheckBox.setSelected(false);
            scaleClientUrlInputField.setEditable(false);
            scaleClientUrlInputField.setValue("");
        }
        // The clone keeps edits to the working copy from altering the baseline that equals
        // compares against.
        newSettingsData = oldSettingsData.clone();
    }

    /**
     * checks if there are changes to flush and flushes all the data if there
     * are any .
     * 
     * @return true if there was nothing to save or the changes were saved or
     *         discarded, false otherwise
     * 
     */
    public boolean saveAllChanges() {
        if (oldSettingsData == null) {
            return true;
        }

        // Both halves are refreshed from the controls before comparing; otherwise edits made since
        // the last refresh would go unnoticed.
        getNewConnectionSettingsData();
        getNewScaleClientSettingsData();
        
        if (!oldSettingsData.equals(newSettingsData)) {

            // Validation runs before the save prompt and stops at the first bad field, moving
            // focus there.
            if (!(validateConnectionFields() && validateScaleClientFields())) {
                return false;
            }
            return updateData();
        }
        return true;
    }
    
    /**
     * tests the QuickShip credentials input by the user
     * 
     */
    private void testConnection() {

        // Only the connection half is refreshed, so scale client edits alone do not trigger a save
        // here.
        getNewConnectionSettingsData();
        
        // changed settings have to be validated and saved before testing
        if (!(oldSettingsData.equals(newSettingsData)) && !(validateConnectionFields() && updateData())) {
            return;
        }

        try {
            // The subroutine's first argument returns an error message, and an empty string means
            // the connection succeeded. Any exception from the call is reported in a dialog rather
            // than thrown.
            EclipseSubroutine subr = new EclipseSubroutine("QUICKSHIP.TEST.CONNECTION", 1);
            subr.call();

            String errorMsg = subr.getArg(0);

            if (errorMsg.equals("")) {
                EclipseOptionPane.showMessageDialog("test_connection_success", contentPane, "Connection to QuickShip is successfully established.");
            } else {
                EclipseOptionPane.showErrorMessage("test_connection_error", contentPane, errorMsg);
            }

        } catch (Exception e) {
            EclipseOptionPane.showErrorMessage("test_connection_error", contentPane, "There was an error calling QUICKSHIP.TEST.CONNECTION: " + e.getMessage());
        }
    }

    /**
     * Update connection and Scale client settings data
     * 
     */
    private boolean updateData() {
        // call the update record subroutine
        StringBuffer changeReason = new StringBuffer();
        // The dialog fills changeReason with the text the user entered, and that text is passed to
        // updateRecord as the reason for the change.
        int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("save_reason", contentPane, false, "Changes have been made. Do you want to save the changes?", changeReason,
                4);

        // 6 = save, 1 = discard, anything else = cancel
        if (reasonRetVal == EclipseOptionPane.YES_OPTION) {

            try {
                // The record is written from the new and old arrays, and the result is an error
                // text that is empty on success.
                String errorMsg = Tools.updateRecord(contentPane, "QUICKSHIP.SETTINGS", newSettingsData, oldSettingsData, false, changeReason.toString(), "CONTROL", true, true);
                if (!errorMsg.equals("")) {
                    EclipseOptionPane.showErrorMessage("save_error", this, errorMsg);
                    return false;
                } else {
                    // Re-basing the baseline on what was just written makes the next compare see
                    // no change, so closing after a test does not prompt again.
                    oldSettingsData = newSettingsData.clone();
                    return true;
                }

            } catch (Exception e) {
                LOGGER.error("Error while retrieving the updating the connection settings data " + e.fillInStackTrace());
                return false;
            }
        } else if (reasonRetVal == EclipseOptionPane.NO_OPTION) {
            // Discard neither writes nor resets the fields or the working copy, so a later compare
            // still sees the edits.
            return true;
        }

        // Cancel returns focus to the first field and reports failure, which keeps the window
        // open.
        apiUrlInputField.requestFocus();
        return false;
    }

    /**
     * Get the new connection settings data
     * 
     */
    private void getNewConnectionSettingsData() {
        
        // Field text is read through getID and written to fixed record positions that loadData
        // reads back with the same numbering.
        newSettingsData.set(1, apiUrlInputField.getID());
        newSettingsData.set(2, registrationCodeInputField.getID());
        newSettingsData.set(3, usernameInputField.getID());
        // The password char array becomes a String at position 4, matching the toString read in
        // loadData.
        newSettingsData.set(4, String.valueOf(passwordField.getPassword()));
    }
    
    /**
     * Get the new scale client data
     * 
     */
    private void getNewScaleClientSettingsData() {
        
        // The flag is stored as "1" or "0" so that toBoolean in loadData restores the tick.
        newSettingsData.set(5, enableScaleClientCheckBox.isSelected()?"1":"0");
        newSettingsData.set(6, scaleClientUrlInputField.getID());
    }
    
    /**
     * Validate the fields and set focus on them if there are any errors found
     * 
     */
    private boolean validateConnectionFields() {

        // isBlank treats whitespace-only input as missing, so "   " fails just like an empty
        // field.
        if (apiUrlInputField.getID().isBlank()) {
            EclipseOptionPane.showWarningMessage("url_mandatory_msg", contentPane, "QuickShip API URL is required!");
            apiUrlInputField.requestFocus();
            return false;
        }
        if (registrationCodeInputField.getID().isBlank()) {
            EclipseOptionPane.showWarningMessage("regcode_mandatory_msg", contentPane, "Registration Code  is required!");
            registrationCodeInputField.requestFocus();
            return false;
        }
        if (usernameInputField.getID().isBlank()) {
            EclipseOptionPane.showWarningMessage("username_mandatory_msg", contentPane, "Username is required!");
            usernameInputField.requestFocus();
            return false;
        }
        // The password is checked only for zero length, so spaces alone pass.
        if (passwordField.getPassword().length == 0) {
            EclipseOptionPane.showWarningMessage("password_mandatory_msg", contentPane, "Password is required!");
            passwordField.requestFocus();
            return false;
        }
        
        return true;
    }
    
    /**
     * Validate the scale client fields and set focus on them if there are any errors found
     * 
     */
    private boolean validateScaleClientFields() {

        // The URL is mandatory only while the box is ticked. With the box unticked, any URL text
        // still passes and is saved.
        if(enableScaleClientCheckBox.isSelected() && scaleClientUrlInputField.getID().isBlank()){
           
            EclipseOptionPane.showWarningMessage("scale_client_url_mandatory_msg", contentPane, "Scale Client URL is required!");
            scaleClientUrlInputField.requestFocus();
            return false;
        }
        
        return true;
    }
}
