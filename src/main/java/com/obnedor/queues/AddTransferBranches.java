/*
 * Dialog pane that collects a from branch, a to branch and a transfer type, prefilled from the
 * constructor values. Each input reports its edits to this pane, which sets the changed flag. OK
 * checks that all three are filled before closing with OK_OPTION, and Cancel clears the flag and
 * closes with CANCEL_OPTION. The getters read the live inputs, so they work only after initContent
 * has built them through createTopPanel, and they return what the user entered rather than the
 * initial values.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AddTransferBranches extends ContentPane implements InputChangeListener {

    /** Indicates whether or not the user actually changed anything */
    public boolean changed = false;

    /** initial from branch value */
    public String fromBranch;

    /** initial to branch value */
    public String toBranch;

    /** initial transfer type */
    public String transferType;

    /**
     * Created in createTopPanel and null until then, so getFromBranch or clearFields called before
     * initContent would throw a NullPointerException.
     */
    private BranchInputField fromInput;

    private BranchInputField toInput;

    private InputField typeInput;

    /** Display names for the transfer types */
    private static final EDynArray valid_types = new EDynArray("Normal\u00fdReturn\u00fdReturn (Emergency)\u00fd"
            + "Return (Stock)\u00fdReturn (NonStock)\u00fdReturn (Short)");

    /**
     * Pairs by position with valid_types: createTopPanel looks up an id's position here and reads
     * the display name at the same position there, so both lists must keep the same length and
     * order.
     */
    private static final EDynArray valid_ids = new EDynArray("1\u00fd2\u00fd3\u00fd4\u00fd5\u00fd6");

    /** Return value to show if the user clicks OK */
    public static final String OK_OPTION = "OK";

    /** Return value to show if the user clicks cancel */
    public static final String CANCEL_OPTION = "cancel";

    /**
     * Sets up the initial branch and transfer type values
     */
    public AddTransferBranches(String fromBr, String toBr, String type) {
        super();
        this.fromBranch = fromBr;
        this.toBranch = toBr;
        this.transferType = type;
        this.changed = false;
    }

    /**
     * Starts with all three values empty, so the inputs open blank and the type field gets no
     * display name.
     */
    public AddTransferBranches() {
        this("", "", "");
    }

    /**
     * Builds the three inputs in the north and the OK and Cancel buttons in the south, with this
     * pane listening to both buttons.
     */
    public void initContent() {
        setLayout(new BorderLayout());

        add(createTopPanel(), BorderLayout.NORTH);

        JPanel p = new JPanel(new FlowLayout());
        p.add(new EButton("okbutton", "OK", 'O', this));
        p.add(new EButton("cancelbutton", "Cancel", 'C', this));

        add(p, BorderLayout.SOUTH);

        setTitle("Add Transfer Branches");
    }

    /**
     * Moves the focus to the given component.
     */
    private void requestFocusLater(final Component c) {
        // Requests focus right away on the field that failed validation, so the user lands on the
        // value to fix.
        c.requestFocus();
    }

    protected JPanel createTopPanel() {
        fromInput = new BranchInputField("from", 15, true, false, true);
        fromInput.setValue(fromBranch);
        fromInput.setPreferredWidth(8);
        fromInput.addInputChangeListener(this);

        toInput = new BranchInputField("to", 15, true, false, true);
        toInput.setValue(toBranch);
        toInput.setPreferredWidth(8);
        toInput.addInputChangeListener(this);

        // Only a position above -1 fills typeDisp; when the initial type is not among valid_ids,
        // the field gets the id with an empty display string.
        int typePos = Tools.locate(transferType, valid_ids, 1, 0);
        String typeDisp = "";
        if (typePos > -1) {
            typeDisp = valid_types.get(1, typePos).toString();
        }

        // The ID holds the code that getTransferType returns, and the display string holds the
        // matching name, so the prefilled field shows a name rather than a bare code.
        typeInput = new InputField("type_inp", new DataValidation(valid_ids, valid_types), 15, false);
        typeInput.setID(transferType);
        typeInput.setDisplayString(typeDisp);
        typeInput.setPreferredWidth(8);
        typeInput.addInputChangeListener(this);

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.weightx = 0;

        p.add(new JLabel("From Branch/Territory/All"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(fromInput, gc);

        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 0;
        p.add(new JLabel("To Branch/Territory/All"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(toInput, gc);

        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 0;
        p.add(new JLabel("Transfer Type"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(typeInput, gc);

        return p;
    }

    /**
     * An edit to any of the three inputs marks the dialog as changed; only Cancel resets the flag.
     */
    public void inputValueChanged(final InputChangeEvent evt) {
        this.changed = true;
    }

    public void actionPerformed(final ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
            // The checks run in a fixed order and stop at the first failure, leaving the window
            // open. All three empty gives one combined message; otherwise the first empty field in
            // from, to, type order is reported and focused. For example, a filled from branch with
            // an empty to branch and type reports "To Branch is required!" and focuses toInput.
            if (fromInput.getID().isEmpty() && toInput.getID().isEmpty() && typeInput.getID().isEmpty()) {
                EclipseOptionPane.showErrorMessage("actionPerformed", this,
                        "From Branch, To Branch, and Transfer Type are required!");
                requestFocusLater(fromInput);
                return;
            } else if (fromInput.getID().isEmpty()) {
                EclipseOptionPane.showErrorMessage("actionPerformed", this, "From Branch is required!");
                requestFocusLater(fromInput);
                return;
            } else if (toInput.getID().isEmpty()) {
                EclipseOptionPane.showErrorMessage("actionPerformed", this, "To Branch is required!");
                requestFocusLater(toInput);
                return;
            } else if (typeInput.getID().isEmpty()) {
                EclipseOptionPane.showErrorMessage("actionPerformed", this, "Transfer Type is required!");
                requestFocusLater(typeInput);
                return;
            }
            // Reached only when all three IDs are non-empty.
            setReturnValue(OK_OPTION);
            closeWindow();
        } else if (e.getActionCommand().equals("Cancel")) {
            // Clearing the flag on Cancel lets the caller treat a cancelled dialog as unchanged,
            // even if fields were edited.
            changed = false;
            setReturnValue(CANCEL_OPTION);
            closeWindow();
        }
    }

    /**
     * Reads the current input, not the fromBranch value passed to the constructor.
     */
    public String getFromBranch() {
        return fromInput.getID();
    }

    public String getToBranch() {
        return toInput.getID();
    }

    public String getTransferType() {
        return typeInput.getID();
    }

    public boolean getChanged() {
        return changed;
    }

    /**
     * Clears all inputs.
     */
    public void clearAllFields() {
        clearFields();
    }

    /**
     * Empties the three inputs and leaves the initial fromBranch, toBranch and transferType fields
     * as they were.
     */
    public void clearFields() {
        fromInput.setValue("");
        toInput.setValue("");
        typeInput.setValue("");
    }

}
