/*
 * Small modal-style dialog that lets the user pick a journal entry either by posting date or by
 * entry number. A radio group chooses which of the two inputs is editable: switching clears the
 * other input, and choosing Date resets the date to today. OK or Cancel record the return value
 * and close. The caller reads it and then the chosen date or number through the getters.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;

/*
 * This class implements a dialog where the user can pick Date or
 * Transaction Id
 */
public class JournalEntrySelect extends ContentPane implements ActionListener {
    private DateInput startInput;

    private InputField jeNoInput;

    private EclipseRadioButtonGroup radioButton;

    /**
     * Stays null until OK or Cancel is pressed.
     */
    private String returnValue;
    public static final String OK_OPTION = "Ok";
    public static final String CANCEL_OPTION = "Cancel";

    /**
     * Builds its content directly in the constructor rather than waiting for initContent.
     */
    public JournalEntrySelect() {
        createContent();
    }

    private void createContent() {
        setLayout(new BorderLayout());
        setTitle("Journal Entry Selection");
        add(createInputPanel(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(250, 150));
    }

    private JPanel createInputPanel() {
        InputPanel ip = new InputPanel();

        startInput = new DateInput("inpStartDate");
        jeNoInput = new InputField("jeInput", new Validation(), 50, true);
        String[] searchChoices = { "Date", "Journal Entry #" };
        // Passing this as listener sends radio selections through actionPerformed, where any
        // command other than OK or Cancel is treated as a search-choice change. Index 0 makes Date
        // the first choice, which matches the initial editable state set below.
        radioButton = new EclipseRadioButtonGroup("rbGrop", searchChoices, 1,
                2, 0, "Search Choice", this);

        ip.add(radioButton);

        ip.add("Posting Date", 'P', startInput);
        ip.add("Journal Entry #", 'J', jeNoInput);
        // Starts in date mode: only the date input is editable and it gets focus.
        setDefaultFocus(startInput);
        startInput.setEditable(true);
        jeNoInput.setEditable(false);
        return ip;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        
        EButton ok = new EButton("", "OK");
        EButton cancel = new EButton("", CANCEL_OPTION);

        ok.setMnemonic('O');
        ok.setActionCommand("OK");
        ok.addActionListener(this);

        cancel.setMnemonic('C');
        cancel.setActionCommand(CANCEL_OPTION);
        cancel.addActionListener(this);

        panel.add(ok);
        panel.add(cancel);

        return panel;
    }

    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();        
        // Read before the branch, since the choice decides the mode switch in the last branch.
        String radioButtonStr = radioButton.getValue();

        if (command.equals("OK")) {
            returnValue = OK_OPTION;
            closeWindow();
        } else if (command.equals(CANCEL_OPTION)) {
            returnValue = CANCEL_OPTION;
            closeWindow();
        } else {
            // Only one input is editable at a time, and the disabled one is cleared, so the
            // getters return a value only for the active search type.
            if ("Date".equals(radioButtonStr.trim())) {
                startInput.setEditable(true);
                jeNoInput.setEditable(false);
                jeNoInput.clearValue();
                setStartInput(Calendar.getInstance().getTime());
                startInput.requestFocus();
            } else {
                startInput.setEditable(false);
                jeNoInput.setEditable(true);
                startInput.clearValue();
                jeNoInput.requestFocus();
            }
        }
    }

    /**
     * Retrieve the return value from modal dialog.
     * 
     * @return String String value with the button that was closed by the
     *         user.
     */
    public String getReturnValue() {
        return returnValue;
    }

    /**
     * Returns the date in the format given by getEclipseDate. In entry-number mode this is the
     * cleared input.
     */
    public String getStartInput() {
        return startInput.getEclipseDate();
    }

    public void setStartInput(Date startInput) {
        this.startInput.setDate(startInput);
    }

    public String getJeNoInput() {
        return jeNoInput.getDisplayString();
    }

    public EclipseRadioButtonGroup getRadioButton() {
        return radioButton;
    }
}
