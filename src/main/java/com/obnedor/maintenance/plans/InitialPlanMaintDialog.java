/*
 * Collects the branch, builder/project and plan that a plan maintenance session starts from, and
 * the caller reads the results through the getters after the dialog closes. Input events keep the
 * branch, bill-to, ship-to and plan state in step. They also push the branch and ship-to into the
 * shared PlanValidation, so plan lookups are narrowed to them. The New Plan button, added only
 * when new_ok is set, asks for a name and gets a new plan ID. canceled starts true and only OK
 * clears it.
 */
package com.obnedor.maintenance.plans;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.OrderEntityInput;
import com.obnedor.inputs.PlanValidation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class InitialPlanMaintDialog extends ContentPane {
    /**
     * init_ship_br and init_ship_to may be empty. initContent fills in the branch from TTYData
     * when it is empty, and looks up the bill-to when a ship-to is given.
     */
    public InitialPlanMaintDialog(String title, PlanValidation validation, String plan_prefix, String init_ship_br,
            String init_ship_to, boolean new_ok) {
        super("Initial " + title);
        planValidation = validation;
        this.plan_prefix = plan_prefix;
        this.new_ok = new_ok;
        ship_br = init_ship_br;
        billto = "";
        shipto = init_ship_to;
        planID = "";
        planDesc = "";
    }

    public void showDialog(ContentPane parent) {
        EclipseWindowController.showDialog(parent, this, true);
    }

    public String getBranch() {
        return ship_br;
    }

    public String getBillTo() {
        return billto;
    }

    public String getShipTo() {
        return shipto;
    }

    public String getPlanID() {
        return planID;
    }

    public String getPlanDescription() {
        return planDesc;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isNewPlan() {
        return is_new;
    }

    public void initContent() {
        String ship_branch = ship_br;

        // An empty starting branch takes its value from TTYData field 9; the check below still
        // allows for that value being empty.
        if (ship_branch.isEmpty())
            ship_branch = TTYData.getField(9).toString();

        branchField = new BranchInputField("branch_input", 10, false, false, false);

        customerField = new OrderEntityInput("S", branchField.getSelectedBranches().toString(), true, true);
        planField = new InputField("plan_input", planValidation, 75, true);

        // Keeps a customer from being entered before a branch: while no branch is selected, focus
        // on the customer field is sent back to the branch field.
        customerField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (branchField.getSelectedBranches().toString().isEmpty())
                    branchField.requestFocus();
            }
        });

        // With a known branch, the branch goes into the branch field, the plan validation and the
        // customer pricing branch, and the customer field is listened to at once. Otherwise the
        // listener is added only when a branch is chosen in inputValueChanged.
        if (ship_branch != null && !ship_branch.isEmpty()) {
            ship_br = ship_branch;
            branchField.setValue(ship_branch);
            planValidation.setBranch(ship_branch);
            customerField.setPrcBranch(ship_branch);

            if (!shipto.isEmpty()) {
                // For the ship-to passed in argument 0, the host returns the bill-to in argument 1
                // and the ship-to name in argument 2. A SessionException is ignored, and these
                // arguments are read anyway.
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.BT.FROM.ST", 4);
                subr.setArg(0, shipto);

                try {
                    subr.call();
                } catch (SessionException e) {}

                billto = subr.getArg(1);
                String shipto_name = subr.getArg(2);
                customerField.setValue(shipto, shipto_name);
                customerField.setSt(shipto);
                customerField.setBt(billto);
                planValidation.setShipTo(shipto);
            }

            customerField.addInputChangeListener(this);
        }

        branchField.addInputChangeListener(this);
        planField.addInputChangeListener(this);
        planField.setPreferredWidth(35);

        JPanel planPanel = new JPanel(new BorderLayout());
        planPanel.add(planField, BorderLayout.CENTER);

        if (new_ok) {
            newButton = new EButton("new_plan_button", "New Plan");
            newButton.addActionListener(this);
            newButton.setMnemonic('N');
            planPanel.add(newButton, BorderLayout.EAST);
        }

        InputPanel ip = new InputPanel();
        ip.add(new JLabel("Branch"), branchField);
        ip.add(new JLabel("Builder / Project"), customerField);
        ip.add(new JLabel("Plan Name"), planPanel);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        okButton = new EButton("ok_button", "OK");
        cancelButton = new EButton("cancel_button", "Cancel");
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.setMnemonic('O');
        cancelButton.setMnemonic('C');
        // Clicking Cancel does not run input verification on the focused field, so an invalid
        // entry does not stop the user from leaving.
        cancelButton.setVerifyInputWhenFocusTarget(false);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        setLayout(new BorderLayout());
        add(ip, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // F12 anywhere in the dialog allows empty branch and customer values and then closes the
        // window; it leaves canceled unchanged.
        InputMap imap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke("F12"), "Cancel");

        ActionMap amap = this.getActionMap();
        amap.put("Cancel", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                customerField.setNullsAllowed(true);
                branchField.setNullsAllowed(true);
                closeWindow();
            }
        });
    }

    /**
     * With a prefilled branch, moves focus to the first empty field: the customer field, or the
     * plan field when a customer is already set.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        if (!branchField.getValue().toString(1, 1).isEmpty()) {
            if (customerField.getValue().toString(1, 1).isEmpty())
                customerField.requestFocus();
            else
                planField.requestFocus();
        }
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        if (source == okButton) {
            canceled = false;
            closeWindow();
            return;
        }
        else if (source == cancelButton) {
            canceled = true;
            closeWindow(false);
            return;
        }
        else if (source == newButton) {
            // An empty or blank name resets the plan field and the ID, and the plan is not marked
            // as new.
            planDesc = getNewPlanDescription(this);

            if (planDesc.isEmpty()) {
                planField.clearValue();
                planField.requestFocus();
                planID = "";
                is_new = false;
                return;
            }

            planField.setValue(planID, planDesc);
            // The new ID comes from Tools.getNewID with the plan prefix plus "~". is_new tells the
            // caller that this plan is new.
            planID = Tools.getNewID("NEXT.PLAN", plan_prefix + "~", "", "ORDER.PLANS", true);
            is_new = true;
            okButton.requestFocus();
        }
    }

    /**
     * A branch change re-scopes plan validation and customer pricing. A customer change records
     * the bill-to and ship-to and narrows plan validation. A chosen plan sets the ID and
     * description and moves focus to OK.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        Object source = evt.getSource();

        if (source == branchField) {
            ship_br = evt.getNewID();
            planValidation.setBranch(ship_br);
            customerField.setPrcBranch(ship_br);
            customerField.addInputChangeListener(this);
        }
        else if (source == customerField) {
            billto = customerField.getBt();
            shipto = customerField.getSt();
            planValidation.setShipTo(shipto);
        }
        else if (source == planField) {
            planID = evt.getNewID();
            planDesc = evt.getNewDisplayString();
            okButton.requestFocus();
        }
    }

    /**
     * Blocks closing until a plan ID is set, either by choosing one in the plan field or by
     * creating one through New Plan.
     */
    public boolean windowCloseAllowed() {
        if (planID.isEmpty()) {
            EclipseOptionPane.showErrorMessage("no_plan_error", this, "A valid plan must be selected!");
            planField.requestFocus();
            return false;
        }

        return true;
    }

    public static String getNewPlanDescription(ContentPane parent) {
        return getNewPlanDescription(parent, "");
    }

    /**
     * Prompts for a plan name, prefilled with currentDesc when it is non-null and non-empty.
     * Returns the first value of the answer trimmed, so a blank entry comes back as an empty
     * string.
     */
    public static String getNewPlanDescription(ContentPane parent, String currentDesc) {
        InputField newPlan = new InputField("new_plan", null, 75, true);

        if (currentDesc != null)
            if (!currentDesc.isEmpty())
                newPlan.setDisplayString(currentDesc);

        newPlan.setPreferredWidth(35);

        EDynArray ans =
                EclipseOptionPane.showInputDialog("new_plan", parent, "Enter New Plan Name", newPlan);

        return ans.toString(1, 1).trim();
    }

    private BranchInputField branchField;
    private OrderEntityInput customerField;
    private InputField planField;
    private EButton newButton;
    private EButton okButton;
    private EButton cancelButton;
    private PlanValidation planValidation;

    /**
     * Stays true unless OK closes the dialog, so any other way out reads as canceled.
     */
    private boolean canceled = true;
    private boolean is_new = false;
    private boolean new_ok;
    private String plan_prefix;
    private String ship_br;
    private String billto;
    private String shipto;
    private String planID;
    private String planDesc;
}
