/*
 * Asks the user how costs are carried when a purchase order is created by copying, and converts
 * between a zero-based option code string and the one-based position of that option's label in
 * COST_OPTIONS. The constructor turns the given code into a position and preselects that label.
 * windowCloseAllowed refuses to close while nothing is chosen. getReturnValue maps the chosen
 * label back to a code, so a caller reads the result through the return value rather than from the
 * OK button, which only closes the window.
 */
package com.obnedor.orderentry.purchase;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CopyToPOCostDialog extends ContentPane
        implements ActionListener {
//-----------------------------------------------------------------------------
//  Attributes
//-----------------------------------------------------------------------------
    private InputField option_input;

//-----------------------------------------------------------------------------
//    Constructor                               
//-----------------------------------------------------------------------------

public CopyToPOCostDialog() {
    // The default code "0" preselects position 1, the first label in COST_OPTIONS.
    this("0");
}

/**
 * Constructor used to create a dialog with a given cost option.
 * 
 * @param  initial_option  Initial option to be displayed.
 */
public CopyToPOCostDialog(String initial_option) {
    createPanel(initial_option);
}

//-----------------------------------------------------------------------------
//    Private Methods                               
//-----------------------------------------------------------------------------

/**
 * Creates the dialog.
 * 
 * @param  initial_option  Initial option to be displayed.
 */
private void createPanel(String initial_option) {
    setTitle("Purchase Order Createion Copy Cost Option");
    setLayout(new BorderLayout());
    // The input's validation is built from the same COST_OPTIONS list that getReturnValue
    // searches, so the labels shown and the labels decoded come from one source.
    option_input = new InputField("", new DataValidation(COST_OPTIONS), 25, false);
    option_input.setPreferredWidth(18);

    JPanel center_pane = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();

    gc.fill = GridBagConstraints.NONE;
    center_pane.add(new JLabel("Select a COGS copy option"), gc);
    gc.gridx = 1;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.weightx = 1.0;
    center_pane.add(option_input, gc);

    JPanel button_pane = new JPanel(new FlowLayout(FlowLayout.CENTER));
    EButton ok_button = new EButton("", "OK");
    ok_button.setMnemonic('O');
    ok_button.addActionListener(this);
    button_pane.add(ok_button);

    add(center_pane, BorderLayout.CENTER);
    add(button_pane, BorderLayout.SOUTH);

    // A null code is treated as "0", which selects the first label.
    if (initial_option == null) {
        initial_option = "0";
    }

    // Codes are zero-based and list positions are one-based, so the code is shifted by one; for
    // example "1" gives position 2 and preselects "Manual Overrides".
    int option_pos = Tools.uniInt(initial_option) + 1;
    option_input.setValue(COST_OPTIONS.get(1, option_pos).toString());
}

//-----------------------------------------------------------------------------
//    Inherited Methods                               
//-----------------------------------------------------------------------------

/**
 * Returns true of the window can be closed. If it cannot then this method calls
 * other methods to put up dialog systems to alter the user as required.
 */
public boolean windowCloseAllowed() {

    // An empty ID means no option is chosen, so the window stays open and an error message is
    // shown.
    if (option_input.getID().equals("")) {
        EclipseOptionPane.showMessageDialog("windowCloseAllowed", this,
                                             "Please select a cost option.",
                                             getTitle(), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    return true;
}


/**
 * Returns the return value of this dialog which is the selected cost option.
 */
public String getReturnValue() {
    // Finds the chosen label's position in COST_OPTIONS; for example "Keep All Costs/Overrides" is
    // at position 3 and yields "2", which equals KEEP_ALL.
    int option_pos = Tools.locate(option_input.getID(), COST_OPTIONS, 1, 0);
    String cost_option = "0";

    // If the label is not found (position 0 or less), the code stays at "0", the same value as
    // RECOST_ALL.
    if (option_pos > 0) {
        cost_option = "" + (option_pos - 1);
    }

    return cost_option;
}


/**
 * Listens for the button actions.
 */
public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    if (cmd.equals("OK")) {
        closeWindow();
    }
}

//-----------------------------------------------------------------------------
//    Class Variables                               
//-----------------------------------------------------------------------------
    private static final EDynArray COST_OPTIONS = new EDynArray("Recost All Items\u00fd" +
                                                                 "Manual Overrides\u00fd" +
                                                                 "Keep All Costs/Overrides");

    /**
     * Each constant equals its label's position in COST_OPTIONS minus one. These are the codes
     * that getReturnValue returns and that the one-argument constructor accepts.
     */
    public static final String RECOST_ALL = "0";
    public static final String KEEP_MANUAL_OVERRIDES = "1";
    public static final String KEEP_ALL = "2";
}
