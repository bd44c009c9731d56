package com.obnedor;

import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This form dialog is used by Solar users to provide feedback for analysis
 *
 */

public class SolarFeedbackForm extends ContentPane {
    /**
     * Creates an instance of this dialog prompting the user. The user may specify information to
     * send for analysis
     *
     * @param caption caption
     */

    public SolarFeedbackForm(String caption) {
        super(caption);
    }

    //------------------------------------------------------------------------

    /**
     * Shows this form as a dialog over the given parent.
     *
     * @param parent parent
     * @return true if the user chose to send the information, false otherwise.
     */
    public boolean showDialog(ContentPane parent) {
        // Modal, so userSent is only read after the user has closed the dialog.
        EclipseWindowController.showDialog(parent, this, true, false);
        return userSent;
    }

    //
    // -------------------------------------------------------------------------------------------
    // User Interface setup
    //
    //------------------------------------------------------------------------

    /**
     * Get the saved user input.
     *
     * @return user input
     */
    @SuppressWarnings("WeakerAccess")
    public String getUserInput() {
        return userInput.getDisplayString();
    }

    /**
     * Called automatically
     */
    public void initContent() {
        feedbackExpLabel = new ELabel("feedback_label");
        feedbackExpLabel.setText("<html>You are about to generate an email that will send " +
                "information about this Solar session to Northwind Systems for analysis. This information will<br>" +
                "be used to enhance the performance of Solar.<br><br>" +
                "Please specify any additional information or comments you would like included in " +
                "the email.</html>");
        JPanel expPanel = new JPanel(new BorderLayout());
        expPanel.setBorder(BorderFactory.createTitledBorder(""));
        expPanel.add(feedbackExpLabel);

        userInput = new TextAreaInput("user_input", 10, 50);

        sendButton = new EButton("send_button", "Send", 'S', this);
        cancelButton = new EButton("cancel_button", "Cancel", 'C', this);
        // Both buttons share this pane's actionPerformed, which tells them apart by event source.
        sendButton.addActionListener(this);
        cancelButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(sendButton);
        buttonPanel.add(cancelButton);

        setLayout(new BorderLayout());
        add(expPanel, BorderLayout.NORTH);
        add(userInput, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

    }
    //------------------------------------------------------------------------

    /**
     * Manages the actions from the buttons in the feedback form
     *
     * @param evt evt
     */
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        // Any source other than sendButton, including Cancel, closes with userSent left false.
        if (src == sendButton)
            userSent = true;
        // Both buttons close the form; only Send sets the result showDialog returns.
        this.closeWindow();
    }

    /**
     * Called automatically to determine whether or not there are any external menu items
     *
     * @return true if external menus show
     */
    public boolean hasExternalMenus() {
        // This dialog never shows external menus.
        return false;
    }

    //
    // -------------------------------------------------------------------------------------------
    // User Interface Components
    //
    private ELabel feedbackExpLabel;
    /**
     * Built in initContent, so getUserInput is only valid after the content has been created.
     */
    private TextAreaInput userInput;
    private EButton sendButton;
    private EButton cancelButton;
    //
    // -------------------------------------------------------------------------------------------
    // Private member variables
    //
    private boolean userSent = false;
}
