package com.obnedor.help;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Provides the dialog that allows users to store window and
 * field level help text information in HELP.INFO.
 */
public class HelpEditDialog extends ContentPane
        implements ActionListener {
    /**
     * Fill on the help record and the parent help path.
     */
    public HelpEditDialog(ContentPane pane, String help_id) {
        // Newlines are turned into spaces before the ID is used as a record key or shown.
        this.help_id = checkHelpID(help_id);
        this.pane = pane;
    }

    /**
     * Handle OK and Cancel button presses.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        if (cmd.equals("OK")) {
            // update the SOLAR info record
            String host_id = host_input.getID();
            String solar_id = solar_input.getText();
            if (!solar_id.equals("")) {
                // Drops the 12-character "com.obnedor." prefix, e.g. "com.obnedor.Foo"
                // becomes "Foo".
                if (solar_id.startsWith("com.obnedor")) {
                    solar_id = solar_id.substring(12);
                }
                // Attribute 2 of the HELP.INFO record holds the host help ID, which frameOpened
                // reads back.
                Tools.writeRecord("HELP.INFO", solar_id, host_id, 2);
            }

            // save the window url
            String url = url_input.getID();
            // Attribute 5 holds the window URL, keyed by the "~@F11" window ID.
            Tools.writeRecord("HELP.INFO", window_input.getText(), url, 5);
        }

        // Cancel and every other command close the dialog without writing anything.
        closeWindow();
    }

    /**
     * Load the current host id and window url from the database.
     */
    @Override
    public void frameOpened(EclipseFrameEvent ev) {
        // Fill in help information from the help file.
        EDynArray ptr = Tools.readRecord("HELP.INFO", help_id);
        if (ptr != null) {
            // No record simply leaves the host field empty.
            host_input.setValue(ptr.toString(2));
        }

        // Fill in the function 11 info
        String f11_id = pane.getHelpID() + "~@F11";
        // Window help is keyed by the pane ID plus "~@F11", the same key HelpManager builds for
        // screen help.
        window_input.setText(f11_id);

        // Fill in the URL.
        EDynArray url = Tools.readRecord("HELP.INFO", f11_id);
        if (url != null) {
            url_input.setValue(url.toString(5));
        }

        // Disable the content components if we're editing keyed controls or components
        if (help_id.indexOf("CMP:") >= 0 || help_id.indexOf("KEY:") >= 0) {
            // Keyed controls and components only get window level help edited here.
            solar_input.setEnabled(false);
            host_input.setEnabled(false);
        }

        url_input.requestFocus();
    }

    /**
     * Cleans up the help ID by replacing newlines with spaces.
     *
     * @param helpID The help ID to be checked
     * @return The cleaned up help ID
     */
    private String checkHelpID(String helpID) {
        String result = helpID.replace('\n', ' ');

        return result;
    }

    /**
     * Sets up the dialog attributes.
     */
    @Override
    public void initContent() {
        // Create the main panel and input field.
        window_input = new JTextField(40);
        window_input.setEditable(false);
        url_input = new InputField("URL Input", null, -1, true);
        // Shows the cleaned ID, so help_id must already be set by the constructor before
        // initContent runs.
        solar_input = new JTextField(help_id, 40);
        solar_input.setEditable(false);
        // The values this field offers come from Validation and are not listed here.
        host_input = new InputField("Host Input", new Validation("", "MCU"), -1, true);

        // If editing the whole screen, disable the second frame.
        if (help_id.equals("")) {
            solar_input.setEnabled(false);
            host_input.setEnabled(false);
        }

        // Add the main and func-11 panel.
        InputPanel ip = new InputPanel();
        ip.add("Window ID", window_input);
        ip.add("Help URL", url_input);
        ip.setBorder(BorderFactory.createTitledBorder("Window Information"));

        InputPanel ip2 = new InputPanel();
        ip2.add("Solar Help ID", solar_input);
        ip2.add("Core Eclipse Help ID", host_input);
        ip2.setBorder(BorderFactory.createTitledBorder("Field Specific Information"));

        // Add some buttons along the bottom.
        EButton ok = new EButton("OK Button", "OK");
        ok.addActionListener(this);
        ok.setMnemonic('O');

        EButton cancel = new EButton("Cancel Window", "Cancel");
        cancel.addActionListener(this);
        cancel.setMnemonic('C');

        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);

        // Finish up the main content pane.
        setLayout(new BorderLayout());
        add(ip, BorderLayout.NORTH);
        add(ip2, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // pane must not be null here, because its title is read.
        setTitle(pane.getTitle() + " - Help Information");
    }

    //
    // Member data:
    //

    protected JTextField solar_input;       // The uneditable area to show the Solar help ID
    protected InputField host_input;        // Help ID within the host application
    // The uneditable area to show the function 11 window ID
    protected JTextField window_input;
    // The main window url
    protected InputField url_input;
    protected String help_id;               // Solar help ID
    protected ContentPane pane;
}
