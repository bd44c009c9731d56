/*
 * Shows a dialog with one AOC code field and OK and Cancel buttons. The field's allowed values
 * come from attribute 1 of a shared EDynArray. The return value starts as Cancel and becomes OK
 * only when the OK button is pressed. After initContent has built the field, getSelectionCriteria
 * writes the entered code into attribute 2 of that array and returns it.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 *  This class inputs the AOC ID when the AOC queue is entered.
 */

public class AOCInput extends ContentPane implements InputChangeListener {
    public final static String OK_OPTION     = "OK";
    public final static String CANCEL_OPTION = "Cancel";
    private InputField aoc1_input;
    private EDynArray  aoc_data;

    public AOCInput() {
        this(null);
    }

    /**
     * A non-null array is kept by reference, so the caller's array gets the selection written into
     * it later.
     */
    public AOCInput(EDynArray initial_data) {
        super("AOC Selection");
        // Any close that does not come through the OK button reports Cancel.
        setReturnValue(CANCEL_OPTION);
        if (initial_data == null) {
            aoc_data = new EDynArray();
        } else {
            aoc_data = initial_data;
        }
    }

    public void initContent() {
        aoc_data.insert(1, 1, "");
        // The whole of attribute 1, as one string, becomes the validation source for the AOC
        // field.
        String allValidaoc = aoc_data.get(1).toString();

        DataValidation aoc_validation = new DataValidation(allValidaoc);

        aoc1_input = new InputField("", aoc_validation, 25, true, "AOC Code", "");
        aoc1_input.setPreferredWidth(10);
        aoc1_input.addInputChangeListener(this);

        EButton ok_button = new EButton("", OK_OPTION);
        ok_button.setMnemonic('O');
        ok_button.addActionListener(this);
        EButton cancel_button = new EButton("", CANCEL_OPTION);
        cancel_button.setMnemonic('C');
        cancel_button.addActionListener(this);

        InputPanel inputs = new InputPanel();
        inputs.add("AOC", aoc1_input);

        JPanel button_panel = new JPanel();
        button_panel.add(ok_button);
        button_panel.add(cancel_button);

        setLayout(new BorderLayout());
        add(inputs, BorderLayout.CENTER);
        add(button_panel, BorderLayout.SOUTH);
    }

    /**
     * Every action command other than OK, including Cancel, closes the window and leaves the
     * return value unchanged.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals(OK_OPTION)) {
            setReturnValue(OK_OPTION);
        }
        closeWindow();
    }

    /**
     * Needs initContent to have run first, because aoc1_input is only created there.
     */
    public EDynArray getSelectionCriteria() {
        aoc_data.set(2, aoc1_input.getID());
        return aoc_data;
    }

}
