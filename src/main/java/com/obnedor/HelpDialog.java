/*
 * Shows help as a read-only text area with Close, Show Help Contents and Print buttons, opened as
 * a non-modal dialog over the parent pane. The constructor builds the components. show fills in
 * the text, opens the dialog if it is not already visible and titles it from the help ID.
 * actionPerformed routes button commands to closing, screen-level help or printing.
 */
package com.obnedor;

import com.obnedor.help.HelpManager;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Class: com.obnedor.HelpDialog
 * <p/>
 * This class is a general dialog used to show help either for the applet
 * or ContentPanes.
 */
public class HelpDialog
        extends ContentPane
        implements ActionListener {
    protected TextAreaInput text_input;
    /**
     * Owner of the dialog and source of the default title; show needs it to be non-null for IDs
     * without a CMP or KEY prefix.
     */
    protected ContentPane parent;

    // Constructor

    public HelpDialog(ContentPane parent) {
        this.parent = parent;
        initComponents();
    }

    // Callback
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        // Close and Print set no action command of their own, so these comparisons rely on the
        // command EButton reports for them, while f11 is set explicitly.
        if (cmd.equals("Close")) closeWindow();
        else if (cmd.equals("f11")) showF11Help();
        else if (cmd.equals("Print")) printText();
    }

    protected void printText() {
        EclipsePrintJob job = new EclipsePrintJob();
        // Prints the current text with the window title as the header.
        EDynArray header = new EDynArray(getTitle());
        header.set(-1, "\u00fc");
        job.print(new EDynArray(text_input.getID()).raise(1), header);
    }

    protected void showF11Help() {
        HelpManager.showScreenLevelHelp();
    }

    // Gets the parents help panel
    public ContentPane getParentHelpPane() {
        return parent;
    }

    // Show the help dialog
    public void show(String text, String help_id) {
        text_input.setID(text);
        // Moves the caret to the start so new text is seen from the top.
        text_input.setCaretPosition(0);

        // The dialog is opened only once; later calls while it is visible just replace the text
        // and title.
        if (!isShowing()) EclipseWindowController.showDialog(parent, this, false);

        // Set the title
        String help_id2 = Tools.field(help_id, "~", 2);
        // CMP and KEY prefixes are checked in both the whole ID and its second tilde field, e.g.
        // X~CMP:ORD gives the title Help - CMP:ORD (Generic Editor).
        if (help_id.startsWith("CMP:") || help_id2.startsWith("CMP:")) {
            if (help_id.startsWith("CMP:")) setTitle("Help - " + help_id + " (Generic Editor)");
            else setTitle("Help - " + help_id2 + " (Generic Editor)");
        } else if (help_id.startsWith("KEY:") || help_id2.startsWith("KEY:"))
            setTitle("Help - Authorization Keys");
        else setTitle("Help - " + parent.getScreenSettingID());
    }

    // Initializes the components
    public void initComponents() {
        text_input = new TextAreaInput("textAreaInput", 8, 70);
        text_input.setEditable(false, 1);
        // Close Button
        EButton close = new EButton("", "Close");
        close.addActionListener(this);
        close.setMnemonic('C');
        // F11 Help Button
        EButton f11 = new EButton("", "Show Help Contents");
        f11.setMnemonic('S');
        f11.addActionListener(this);
        f11.setActionCommand("f11");
        // Print Button
        EButton print = new EButton("", "Print");
        print.setMnemonic('P');
        print.addActionListener(this);
        // Generate the layout
        setLayout(new BorderLayout());
        add(text_input, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(close);
        buttons.add(f11);
        buttons.add(print);
        add(buttons, BorderLayout.SOUTH);
        // Input mappings for closing the dialog
        ActionMap amap = getActionMap();
        amap.put("F12", new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                HelpDialog.this.closeWindow();
            }
        });
        // Binding in the ancestor input map lets F12 close the dialog while focus is anywhere
        // inside it.
        InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "F12");
    }
}
