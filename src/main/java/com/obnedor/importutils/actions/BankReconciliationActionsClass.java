/*
 * Actions panel for bank reconciliation imports, with a bank field and a branch/territory field
 * that are both required. Any edit marks the mapper changed, and doesPanelContainNoErrors rejects
 * a blank value in either field before import. setPanelData and getPanelData store each field as
 * an ID plus a display string; the inherited fieldValidation is not used here.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class BankReconciliationActionsClass extends AbstractActionsClass {

    /**
     * Must be declared before bank_field, because field initializers run in order and bank_field
     * takes this object when it is built.
     */
    private BankBranchValidation bank_validation = new BankBranchValidation();
    private InputField bank_field = new InputField("bank_field", bank_validation, -1, false);
    private BranchInputField branch_field = new BranchInputField("Branch", 20, true, false);

    public BankReconciliationActionsClass(ImportMapper owner) {
        super(owner);

        // Adds the input change listeners
        bank_field.addInputChangeListener( this );
        branch_field.addInputChangeListener( this );

        // Both fields are registered with the mapper as required, and doesPanelContainNoErrors
        // also checks them.
        mapper.addViewOnlyComponent( bank_field );
        mapper.addRequiredField( bank_field, "Bank is required to Import" );

        mapper.addViewOnlyComponent( branch_field );
        mapper.addRequiredField( branch_field, "Branch/Territory is required to Import" );

        JPanel actionsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        // Labels go in column 0 and fields in column 1 of a two-row grid.
        gc.anchor = GridBagConstraints.LINE_START;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.insets = new Insets(5, 5, 5, 5);
        actionsPanel.add (new ELabel("bank_id","Bank"), gc);

        gc.gridx++;
        gc.gridwidth = 1;
        gc.weightx = .25;
        gc.insets = new Insets(0, 0, 0, 0);
        actionsPanel.add(bank_field, gc);

        // In the second row the label takes weight .10 and the branch field .90, so the branch
        // field gets most of the spare width.
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        gc.weightx = .10;
        actionsPanel.add (new ELabel("branches_id","Branch/Territory"), gc);

        gc.gridx++;
        gc.gridwidth = 1;
        gc.weightx = .90;
        actionsPanel.add(branch_field, gc);

        add(actionsPanel, BorderLayout.NORTH);
    }

    @Override
    public boolean doesPanelContainNoErrors(boolean continueAllowed) {
        if (bank_field.getID().isBlank()) {
            String error_message = "The Bank can't be empty!";
            mapper.requestFocus( ImportMapper.Tabs.ACTIONS );
            bank_field.requestFocus();
            EclipseOptionPane.showErrorMessage( "bank_error", mapper, error_message );
            return false;
        }

        if (branch_field.getID().isBlank()) {
            String error_message = "The Branch can't be empty!";
            mapper.requestFocus( ImportMapper.Tabs.ACTIONS );
            branch_field.requestFocus();
            EclipseOptionPane.showErrorMessage( "branch_error", mapper, error_message );
            return false;
        }
        return true;
    }

    @Override
    public void setPanelData(EDynArray data) {
        // Layout: (1,1,1) is the bank ID and (1,1,2) its display string; (1,2,1) holds the branch
        // list lowered by getPanelData and raised back here, and (1,2,2) the branch display
        // string.
        bank_field.setValue(data.toString(1, 1, 1), data.toString(1, 1, 2));
        branch_field.setValue(data.get(1, 2, 1).raise(2).toString(), data.toString(1, 2, 2));
    }

    @Override
    public EDynArray getPanelData() {
        EDynArray data = new EDynArray();
        // Lowered two levels so several branch IDs fit in the single position (1,2,1).
        EDynArray branches = branch_field.getSelectedBranches().lower(2);
        data.set(1, 1, 1, bank_field.getID());
        data.set(1, 1, 2, bank_field.getDisplayString());
        data.set(1, 2, 1, branches);
        data.set(1, 2, 2, branch_field.getDisplayString());
        return data;
    }

    @Override
    public void clearDisplay() {
        // Both fields are cleared with a single empty value.
        bank_field.setValue("");
        branch_field.setValue("");
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        mapper.markChanged();
    }

    @Override
    protected String getDeveloperHelpDetails() {
    // The text follows the layout written by getPanelData.
    String desc = "";
    desc = "In @AM1,@VM1 = \"Bank.ID\"  \"Bank Account ID is expected.\" ";
    desc += "\nIn @AM1,@VM2 = \"Bank.Desc\"  \"Bank Account Display String expected.\" ";
    desc += "In @AM2,@VM1 = \"BR.ID\"  \"Branch ID is expected.\" ";
    desc += "\nIn @AM2,@VM2 = \"Branch.Desc\"  \"Branch Display String expected.\" ";
    return desc;
    }
}
