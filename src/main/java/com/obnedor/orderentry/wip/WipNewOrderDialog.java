/*
 * Collects a price branch and a start date for a new work order in a small pane with Create Order
 * and Cancel buttons. initContent builds the two inputs, seeds the date with the host date and
 * registers this pane as the date's change listener. inputValueChanged then rejects any start date
 * earlier than that host date. actionPerformed checks that both fields are filled before it sets
 * the return value and closes the window. host_date is only assigned in initContent, so the date
 * check depends on initContent having run first.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class WipNewOrderDialog extends ContentPane {

    protected BranchInputField branch;
    protected DateInput date;
    protected String host_date;

    public WipNewOrderDialog() {
        super();

        this.setName("New Work Order Entry");
    }



    /**
     * @return The wip branch input field
     */
    public BranchInputField getBranch() {
        return branch;
    }

    /**
     * Sets the branch input field
     * 
     * @param branch
     */
    public void setBranch(BranchInputField branch) {
        this.branch = branch;
    }

    /**
     * @return Date input field
     */
    public DateInput getDate(){
        return date;
    }

    /**
     * 
     * @param date - date input
     */
    public void setDate(DateInput date) {
        this.date = date;
    }

    public String getTitle() {
        return "New Work Order Entry";
    }

    /**
     * initializes the user interface components
     */
    public void initContent() {
        branch = new BranchInputField("br", 15, false, false, true);
        date = new DateInput("date");
        date.addInputChangeListener(this);
        // The host date is kept in a field because it is both the initial start date and the lower
        // bound that inputValueChanged checks later edits against.
        host_date = ToolsDateTime.getHostDate();
        date.setID(host_date);

        InputPanel p = new InputPanel();
        p.add("Price Branch", branch);
        p.add("Start Date", date);

        JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bp.add(new EButton("createOrder", "Create Order", 'O', this));
        bp.add(new EButton("Cancel", "Cancel", 'C', this));

        setLayout(new BorderLayout());
        add(p, BorderLayout.NORTH);
        add(bp, BorderLayout.SOUTH);
    }

//----------------------------------------------------------------------
//                                                 InputChangeListener
//----------------------------------------------------------------------

    /**
     * Date validation done on the fly
     */
    public void inputValueChanged(InputChangeEvent e) {
        // Only changes to the date input are checked; the branch field is validated only when
        // Create Order is pressed.
        if (e.getSource().equals(date)) {
            String start_date = date.getEclipseDate();
            // An empty start date skips the range check; checkFields reports it as missing
            // instead.
            if (!start_date.equals("")) {
                // Both dates are parsed as integers, so a smaller number counts as earlier; a
                // start date one less than host_date is rejected.
                if (Integer.parseInt(start_date) < Integer.parseInt(host_date)) {
                    String disp_host_date =
                        ToolsDateTime.convertEclipseDate(host_date);
                    String err_msg =
                        "The Start Date cannot be earlier than: "
                            + disp_host_date;
                    EclipseOptionPane.showErrorMessage("e3",
                            this, err_msg);
                    // Putting back the previous value keeps the field from holding a date before
                    // the host date after the error is shown.
                    date.setID(e.getOldID());
                    return;
                }
            }
        }
    }

//----------------------------------------------------------------------
//                                                        ActionListener
//----------------------------------------------------------------------

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Create Order")) {
            if (checkFields()) {
                // "Create" is the value the caller sees after the window closes; Cancel closes
                // without setting any return value.
                setReturnValue("Create");
                closeWindow();
            }
        }
        else if (e.getActionCommand().equals("Cancel")) {
            closeWindow();
        }
    }

    /**
     * Checks that the branch and date fields have been filled in.
     * 
     * @return boolean whether fields have all the checked values and are safe
     *         to submit.
     */
    private boolean checkFields() {
            // Checks run in order and stop at the first gap, so only one error message is shown at
            // a time, branch first.
            if ("".equals(branch.getID())) {
                EclipseOptionPane.showErrorMessage(
                    "e1", this, "Please Enter A Price Branch");
                return false;
            }
            if ("".equals(date.getID())) {
                EclipseOptionPane.showErrorMessage(
                    "e2", this, "Please Enter A Required Date");
                return false;
            }
        return true;
    }

}
