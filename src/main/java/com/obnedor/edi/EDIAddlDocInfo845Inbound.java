package com.obnedor.edi;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PromptsManager;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/**
 * Additional info for inbound 845 documents. Attributes 4 to 7 are cost only, formula, update
 * COMM-COST and invert multiplier.
 */
public class EDIAddlDocInfo845Inbound extends EDIAddlDocInfo {

    protected InputField defaultFormula;
    protected InputField costOnly;
    protected InputField updateCommCost;
    protected InputField invertMultiplier;
    // Class name and loggers
    private static final String CLASS_NAME = EDIAddlDocInfo845Inbound.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * No argument constructor
     */
    public EDIAddlDocInfo845Inbound() {
        // Both nulls go to the super constructor, where documentDirection is fixed as "Inbound"
        // but entityName prints as "null" in the title.
        this(null, null, false, false);
    }

    /**
     * The Boolean arguments unbox when passed to super, so null throws.
     */
    public EDIAddlDocInfo845Inbound(String vendorID, String vendorName, Boolean view_only, Boolean fromEDIMaint) {
        // Just initialize the super class
        super("845", "Inbound", vendorID, vendorName, view_only, fromEDIMaint);
    }

    public void initContent() {

        // Layout
        setLayout(new java.awt.BorderLayout());

        // Add fields
        add(getInputs(), BorderLayout.NORTH);
    }

    /**
     * Retrieves the additional info and brings it into the panel
     */
    public void frameOpened(EclipseFrameEvent e) {
        getAdditionalData();
    }

    protected EMenu createEditMenu() {
        EMenu editMenu = new EMenu("Edit", 'E');
        editMenu.addItem("Sell Groups", 'S', 'S', this);

        return editMenu;
    }

    /**
     * Parses the additional info for the 845 vendor
     */
    public void parseAdditionalInfo(EDynArray addlInfo) {

        // The fields must already exist, so getInputs (called from initContent) has to run before
        // getAdditionalData.
        costOnly.setValue(addlInfo.get(4).toString());
        defaultFormula.setValue(addlInfo.get(5).toString());
        updateCommCost.setValue(addlInfo.get(6).toString());
        invertMultiplier.setValue(addlInfo.get(7).toString());

        // Set the displayed Yes or No value for costOnly, updateCommCost and
        // invertMultiplier from their ID values
        if (costOnly.getID().equals("1")) {
            costOnly.setDisplayString("Yes");
            defaultFormula.setEditable(false);
        } else {
            costOnly.setDisplayString("No");
            defaultFormula.setEditable(true);
        }

        if (updateCommCost.getID().equals("1")) {
            updateCommCost.setDisplayString("Yes");
        } else {
            updateCommCost.setDisplayString("No");
        }

        if (invertMultiplier.getID().equals("1")) {
            invertMultiplier.setDisplayString("Yes");
        } else {
            invertMultiplier.setDisplayString("No");
        }
    }

    /**
     * Returns an InputPanel with the input's for the additional EDIDocument info
     */
    public InputPanel getInputs() {
        InputPanel addlPanel = buildBasePanel();

        // For the YN Fields
        Validation validation = new YNValidation();

        // The last constructor argument is false here, unlike the text fields built with true.
        costOnly = new InputField("COST_ONLY", validation, -1, false);
        costOnly.addInputChangeListener(this);
        addlPanel.add("Cost Only Matrix", costOnly);

        defaultFormula = new InputField("FORMULA", null, -1, true);
        defaultFormula.setPreferredWidth(25);
        defaultFormula.addInputChangeListener(this);
        addlPanel.add("Default Selling Formula", defaultFormula);

        updateCommCost = new InputField("COMM_COST", validation, -1, false);
        updateCommCost.addInputChangeListener(this);
        addlPanel.add("Update COMM-COST on Sell Matrix", updateCommCost);

        // Like the alternate ID, it is only editable and tracked in EDI maintenance mode.
        invertMultiplier = new InputField("INVERT_MULT", validation, -1, false);

        if (fromEDIMaint) {
            invertMultiplier.addInputChangeListener(this);
        } else {
            invertMultiplier.setEditable(false);
        }

        addlPanel.add("Invert Multiplier", invertMultiplier);

        return addlPanel;
    }

    /**
     * Special checks for the costOnly and defaultFormula fields
     */
    public void inputValueChanged(InputChangeEvent e) {

        // Check defaultFormula
        if (e.getSource().equals(defaultFormula)) {

            String form = e.getNewID();
            String oldVal = e.getOldID();

            // A rejected formula restores oldVal. The restore may fire this listener again and
            // re-run the check on the old value.
            checkFormula(form, oldVal);
        } // Check costOnly
        else if (e.getSource().equals(costOnly)) {

            String newVal = e.getNewID();
            String oldDispVal = e.getOldDisplayString();

            checkCostOnly(newVal, oldDispVal);
        } else {
            changed = true;
        }
    }

    /**
     * Handles opening of the sell groups maintenance
     */
    public void actionPerformed(ActionEvent ev) {
        // Repeats the base Save and Exit handling because this override replaces it.
        String cmd = ev.getActionCommand();
        if (cmd.equals("Save")) {
            saveData();
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Sell Groups")) {

            // Show sell group maintenance
            EclipseWindowController.showDialog(this, new EDISellGroupTranslation(tradingPartnerID, entityName), true, true);
        }
    }

    /**
     * Gets the data to be saved from the costOnly, defaultFormula, updateCommCost,
     * and invertMultiplier fields
     * @return - an EDynArray with the data for these fields
     */
    public EDynArray getAdditionalSaveData() {
        EDynArray additionalSaveData = new EDynArray();

        additionalSaveData.set(1, costOnly.getValue());
        additionalSaveData.set(2, defaultFormula.getValue());
        additionalSaveData.set(3, updateCommCost.getValue());
        additionalSaveData.set(4, invertMultiplier.getValue());

        return additionalSaveData;
    }

    /**
     * Ensures that the formula entered by the user is valid
     * @param form - user's entered formula
     * @param oldValue - previous value
     */
    protected void checkFormula(String form, String oldValue) {

        EclipseSubroutine sub = new EclipseSubroutine("PARSE.FORMULA", 4);
        sub.setArg(0, form);

        // Parse the formula
        try {
            sub.call();

            // If the returned error flag is set, we have an error, so alert the user
            String err = sub.getArg(3);

            // Arg 3 is the error flag from PARSE.FORMULA. A set flag rejects the entry and leaves
            // changed as it was.
            if (Tools.uniBoolean(err)) {
                EclipseOptionPane.showMessageDialog("FormulaError", this,
                        Tools.raise(PromptsManager.getPrompt("%8")));

                defaultFormula.setValue(oldValue);
                defaultFormula.requestFocus();
            } else {
                changed = true;
            }
        } catch (Exception ex) {
            String msg = "Error validating Formula";
            // Provide further information in more content section if stack trace
            // has been logged to DMS Log Viewer
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * Determines if the user wants to remove the Formula,
     * the Cost Only matrix has been set to "Y" by the user
     * If not, set changed to true
     * @param newValue
     * @param oldDispValue
     */
    protected void checkCostOnly(String newValue, String oldDispValue) {

        // Setting Cost Only to "1" and clearing the formula go together. A non-empty formula
        // requires confirmation first.
        if (newValue.equals("1")) {

            if (!defaultFormula.getValue().equals("")) {

                // 5 = yes/no dialog, 6 = yes
                int op = EclipseOptionPane.showConfirmDialog("changeCostOnly", this,
                        "WARNING! Setting the Cost Only flag to 'Y' will remove the Formula. Continue? ",
                        this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
                // Declining reverts Cost Only to "0" and shows the previous display string. It
                // does not restore any other earlier ID.
                if (op != EclipseOptionPane.YES_OPTION) {
                    costOnly.setValue("0");
                    costOnly.setDisplayString(oldDispValue);
                    costOnly.requestFocus();
                } else {
                    defaultFormula.setValue("");
                    defaultFormula.setEditable(false);

                    updateCommCost.requestFocus();
                    changed = true;
                }
            } else {
                defaultFormula.setEditable(false);
                updateCommCost.requestFocus();

                changed = true;
            }
        } else {
            // Any value other than "1" unlocks the formula and counts as a change.
            defaultFormula.setEditable(true);
            defaultFormula.requestFocus();

            changed = true;
        }
    }
}
