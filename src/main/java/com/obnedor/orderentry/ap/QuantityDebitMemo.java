/*
 * Shows a quantity debit memo as a switchable panel with reason, material and quantity, RGA or
 * RMA, and amount fields. Unless it is built view-only, it also has Create and Cancel buttons
 * registered with the parent AutomatedDebitMemo. Each field change calls enableButtons, which
 * enables Create only when the amount and reason are filled and at least one of material or RGA
 * is. When the panel is selected, display pulls the parent's debit memo info into the fields and
 * marks a paid-back memo in red. The parent reads the entries back through getDebitAmount and
 * getAddlFields.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class QuantityDebitMemo extends Switchable implements InputChangeListener
{
    private NumberInput debitAmount;
    private ELabel messageLabel;
    private InputField reasonField;
    private InputField materialField;
    private InputField rgaField;
    private EButton createButton;
    private EButton cancelButton;
    private boolean viewOnly;
    private AutomatedDebitMemo parent;

    /**
     * viewOnly must be set before initcontent, because createPanel checks it to decide whether the
     * button panel is built at all; in view-only mode createButton and cancelButton stay null.
     */
    public QuantityDebitMemo(AutomatedDebitMemo parent, boolean view_only)
    {
        this.parent = parent;
        this.viewOnly = view_only;
        initcontent();
        setViewOnly(view_only);
        materialField.setMultipleInputEditable(view_only);
        rgaField.setMultipleInputEditable(view_only);
        if (!view_only)
            createButton.setEnabled(false);
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        enableButtons();
    }

    public void enableButtons()
    {
        // Example: amount 25.00, a reason and only an RGA entered enables Create; clearing both
        // material and RGA disables it again.
        if (!viewOnly && !debitAmount.getID().equals("") && !reasonField.getID().equals("")
                && (!(materialField.getID()).equals("") || !(rgaField.getID().equals(""))))
            createButton.setEnabled(true);
        else
            createButton.setEnabled(false);
    }

    /**
     * Only the amount is cleared; reason, material and RGA keep their values.
     */
    public void clearFields()
    {
        debitAmount.setValue("");
    }

    /**
     * Fixed order for the parent: attribute 1 reason, 2 material, 3 RGA, the same positions
     * display reads as sub-values 1 to 3 of attribute 3.
     */
    public EDynArray getAddlFields()
    {
        EDynArray dm = new EDynArray();

        dm.set(1, reasonField.getID());
        dm.set(2, materialField.getID());
        dm.set(3, rgaField.getID());

        return dm;
    }

    public String getDebitAmount()
    {
        return debitAmount.getID();
    }

    /**
     * The multiple-input part of material and RGA is set to the opposite of enabled.
     */
    public void enableFields(boolean enabled)
    {
        debitAmount.setEditable(enabled);
        reasonField.setEditable(enabled);
        materialField.setEditable(enabled);
        rgaField.setEditable(enabled);

        createButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);

        materialField.setMultipleInputEditable(!enabled);
        rgaField.setMultipleInputEditable(!enabled);
    }

    public void initcontent()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createBevelBorder(-1));
        add(createPanel(), BorderLayout.CENTER);
    }

    private JPanel createPanel()
    {
        // Attribute 3 of control record AUTO.DEBIT.MEMO.SETUP lists the reasons accepted by the
        // reason field's validation.
        EDynArray debitMemoSetup = Tools.readControlRecord("AUTO.DEBIT.MEMO.SETUP");
        EDynArray validReasons = debitMemoSetup.get(3);

        debitAmount = new NumberInput("DebitAmount", 2, 2, true);
        reasonField = new InputField("Reason", new DataValidation(validReasons), -1, true);
        materialField = new InputField("Material", null, -1, true, "Material & Quantity", "");
        rgaField = new InputField("RGA", null, -1, true, "RGA or RMA", "");

        JPanel messagePanel = new JPanel(new BorderLayout());
        messageLabel = new ELabel("", " ");
        messagePanel.add(messageLabel, BorderLayout.WEST);

        debitAmount.addInputChangeListener(this);
        reasonField.addInputChangeListener(this);
        materialField.addInputChangeListener(this);
        rgaField.addInputChangeListener(this);

        addViewOnlyComponent(debitAmount);
        addViewOnlyComponent(reasonField);
        addViewOnlyComponent(materialField);
        addViewOnlyComponent(rgaField);
        // Only amount and reason are registered as required; the material-or-RGA rule is enforced
        // by enableButtons alone.
        addRequiredField(debitAmount, "Debit Memo Amount is Required");
        addRequiredField(reasonField, "Reason is Required");
        JPanel panel = new JPanel(new BorderLayout());
        InputPanel ip = new InputPanel();

        ip.add("Reason", reasonField);
        ip.add("Material & Quantity", materialField);
        ip.add("RGA or RMA", rgaField);
        ip.add("Debit Amount", debitAmount);
        ip.add(messagePanel);

        panel.add(ip, BorderLayout.NORTH);

        // The button panel is added to this panel's south edge directly, not to the returned
        // panel, so it sits below the input area that initcontent places in the center.
        if (!viewOnly)
            add(createButtonPanel(), BorderLayout.SOUTH);

        return panel;
    }

    private JPanel createButtonPanel()
    {
        JPanel bp = new JPanel();
        createButton = new EButton("create", "Create Debit Memo", 'M', parent);
        cancelButton = new EButton("cancel", "Cancel", 'C', parent);
        addViewOnlyComponent(createButton);
        addViewOnlyComponent(cancelButton);
        // Create starts disabled until enableButtons sees the required entries.
        createButton.setEnabled(false);
        bp.add(createButton);
        bp.add(cancelButton);

        return (bp);
    }

    @Override
    protected void wasSelected()
    {
        display();
    }

    public void display()
    {
        // Value 2 of attributes 1 and 2, and sub-values 1 to 3 of attribute 3 value 2, fill the
        // fields; material and RGA first pass through Tools.raise with level 2.
        EDynArray debitMemoInfo = parent.getDebitMemoInfo();
        String payableID = debitMemoInfo.get(1, 2).toString();
        String dAmt = debitMemoInfo.get(2, 2).toString();
        String reason = debitMemoInfo.get(3, 2, 1).toString();
        String material = Tools.raise(debitMemoInfo.get(3, 2, 2).toString(), 2);
        String rga = Tools.raise(debitMemoInfo.get(3, 2, 3).toString(), 2);

        debitAmount.setValue(dAmt);
        reasonField.setValue(reason);
        materialField.setValue(material);
        rgaField.setValue(rga);
        // A positive position means the payable id is present in attribute 1; a non-empty
        // attribute 5 at that position marks the memo as paid back, and attribute 6 holds the
        // reason shown.
        int dmPos = Tools.locate(payableID, debitMemoInfo, 1, 0);
        if (dmPos > 0)
        {
            String payBackId = debitMemoInfo.get(5, dmPos).toString();
            if (!payBackId.equals(""))
            {
                String payBackReason = debitMemoInfo.get(6, dmPos).toString();
                // Example: pay-back id "PB7" and reason "RETURN" give a red bold line reading
                // Debit Memo was paid back on PB7 ( RETURN ).
                String pbMsg = "<html><font color=red><b> Debit Memo was paid back on " + payBackId + " ( "
                    + payBackReason + " ) </b></font></html>";
                messageLabel.setText(pbMsg);
            }
        }
        parent.updateStatusBar(payableID);
    }

    @Override
    public boolean windowCloseAllowed()
    {
        return true;
    }
}
