/*
 * Asks the user for today's schedule in a small modal dialog and exchanges it with the
 * EclipseSubroutine named JAVA.WRITE.SCHEDULE. showDialog calls the subroutine in mode "R" to
 * prefill the field, shows the dialog until checkText hides it, then calls it again in mode "W"
 * with the edited text. Enter, the OK button and closing the window all run the same check, so the
 * dialog only goes away once the text passes it.
 */
package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DailySchedDialog extends JDialog implements ActionListener {

    protected JTextField text_field;


    public static void showDialog () {
        DailySchedDialog dds = new DailySchedDialog();

        // Any failure in either call or in the dialog is only logged; if the read fails, the
        // dialog is never shown.
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.WRITE.SCHEDULE", 2);
            subr.setArg(1, "R");
            subr.call();

            dds.text_field.setText(subr.getArg(0));

            dds.pack();
            dds.setLocationRelativeTo(EclipseWindowController.getInstance());
            // Because the dialog is modal, this blocks until checkText accepts the text and hides
            // it.
            dds.setVisible(true);
            String schedule = dds.text_field.getText();
            dds.dispose();

            subr = new EclipseSubroutine("JAVA.WRITE.SCHEDULE", 2);
            subr.setArg(0, schedule);
            subr.setArg(1, "W");
            subr.call();
        } catch (Exception exc) {
            LOGGER.error("Could not read the schedule information for today.", exc);
        }
    }


    protected DailySchedDialog () {
        super();
        setModal(true);
        initContent();

        // Closing from the title bar must not bypass the check, so the window stays open and
        // windowClosing runs checkText instead.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing (WindowEvent e) {
                checkText();
            }

            public void windowOpened (WindowEvent e) {
                text_field.requestFocus();
            }
        });
    }


    public void actionPerformed (ActionEvent e) {
        checkText();
    }


    public void checkText () {
        String date_str = text_field.getText();
        // Rejects an empty entry, a lone period, or ASDF in any letter case by beeping and
        // selecting the text for retyping; any other text hides the dialog and lets showDialog
        // continue.
        if (date_str.equals("") || date_str.equals(".") || date_str.toUpperCase().equals("ASDF")) {
            Toolkit.getDefaultToolkit().beep();
            text_field.selectAll();
            text_field.requestFocus();
        } else {
            setVisible(false);
        }
    }


    protected void initContent () {
        JPanel content_panel, button_panel;
        EButton button;

        text_field = new JTextField(15);
        text_field.addActionListener(this);

        button = new EButton("", "OK");
        button.setMnemonic('O');
        button.addActionListener(this);

        button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        button_panel.add(button);

        content_panel = new JPanel(new BorderLayout(5, 5));
        content_panel.setLayout(new BorderLayout(5, 5));
        content_panel.add(new JLabel("Enter today's schedule"), "West");
        content_panel.add(text_field, "Center");
        content_panel.add(button_panel, "South");
        content_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        getContentPane().add(content_panel);
    }

    private static final Logger LOGGER = Logger.getLogger(DailySchedDialog.class);
}
