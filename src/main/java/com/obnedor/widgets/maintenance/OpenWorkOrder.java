/*
 * Builds the parameter form for the open work orders widget: a branch selector, a type picked from
 * a fixed list, and process and vendor pickers, stacked one per row. getParameters flattens the
 * fields into named WidgetParameters entries, and loadData reads the same keys back, so a key
 * renamed in one method must be renamed in the other. windowCloseAllowed keeps the window open
 * until a branch is chosen.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

/**
 * Parameter panel for the Open Work Orders widget.
 */
public class OpenWorkOrder extends AbstractWidgetParamPanel {

    protected BranchInputField branchField = new BranchInputField("Branch", 20, true, false, true);

    /**
     * The six type names are joined with EDynArray.VM into one list for DataValidation, so only
     * these values validate.
     */
    protected InputField typeField = new InputField("Type", new DataValidation(new EDynArray("Available"+EDynArray.VM+"All Open"+EDynArray.VM+"Trouble"+EDynArray.VM+"Short"+EDynArray.VM+"Tagged"+EDynArray.VM+
             "InProcess")), 40, false);

    /**
     * getParameters and loadData treat this ID as possibly holding several VM-separated values and
     * convert them to and from commas.
     */
    protected InputField processField = new InputField("process", new Validation("C:VALID.WIP.IDS", ""), 20, true, "Process Selection", "");

    protected InputField vendorField = new InputField("vendor", new VendorValidation(""), 20, true, "Vendor Selection", "");

    public OpenWorkOrder() {
        setLayout(new GridBagLayout());

        GridBagConstraints c = Tools.createConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = GridBagConstraints.RELATIVE;
        // RELATIVE places each add in the next column of the current row, and each gridy++ starts
        // a new label-and-field row.
        c.gridy = 0;

        // branch field
        c.weightx = 0;
        add(Tools.createLabel("Br/Tr/ALL", 'B', branchField), c);
        c.weightx = 0;
        add(branchField, c);

        c.gridy++;
        c.weightx = 0;
        add(new JLabel("Type"), c);
        // The field column gets extra width because its highest weight is 0.5; every label has
        // weight 0, so the label column never grows.
        c.weightx = 0.5;
        add(typeField, c);

        c.gridy++;
        c.weightx = 0;
        add(new JLabel("Process"), c);
        c.weightx = 0.5;
        add(processField, c);

        c.gridy++;
        c.weightx = 0;
        add(new JLabel("Vendor"), c);
        c.weightx = 0;
        add(vendorField, c);
    }

    @Override
    public WidgetParameters getParameters() {
        WidgetParameters param = new WidgetParameters();
        // VM separators become commas so the branch list is stored as plain text, for example two
        // branches become "10,20"; loadData turns commas back into VM.
        param.addParameter("ship branch", branchField.getID().replace(EDynArray.VM, ','));
        param.addParameter("type", typeField.getID());
        param.addParameter("process", processField.getID().replace(EDynArray.VM, ','));
        param.addParameter("vendor", vendorField.getID().replace(EDynArray.VM, ','));

        // loadData checks this display string for "ALL" to decide how to restore the branch field.
        param.addParameter("display branch", branchField.getDisplayString());
        return param;
    }

    @Override
    public void loadData(WidgetParameters param) {
        // The match is case-sensitive. On "ALL" the field gets that literal value; otherwise the
        // comma list from "ship branch" becomes VM-separated branches again.
        if (param.getNonNullParamValue("display branch").equals("ALL"))
            branchField.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
        else
            branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("ship branch").replace(',', EDynArray.VM)));

        typeField.setValue(param.getNonNullParamValue("type"));
        processField.setValue(param.getNonNullParamValue("process").replace(',', EDynArray.VM));
        vendorField.setValue(new EDynArray(param.getNonNullParamValue("vendor").replace(',', EDynArray.VM)));
        // Skipped when no vendor was saved; otherwise the stored IDs are converted with the
        // "TENTITY;X;1;1" spec and the result replaces the field value.
        if (!vendorField.getID().isEmpty()) {   // fetch the name
            EDynArray disps = Tools.convertIDS(vendorField.getID(), "TENTITY;X;1;1");
            vendorField.setValue(disps);
        }
    }

    @Override
    public boolean windowCloseAllowed(ContentPane contentPane) {
        // An empty branch shows error "eb1" naming Ship Branch, moves focus to the branch field
        // and refuses the close.
        if (branchField.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("eb1", contentPane, "Ship Branch");
            branchField.requestFocus();
            return false;
        }
        return true;
    }

}
