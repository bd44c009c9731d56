/*
 * Extends the shared history ledger with a customer-scoped header: inputs for customer, branch,
 * as-of date and order number plus an Update button, all reporting to this pane. frameOpened picks
 * view 0 before the base initialization, and update widens an empty branch selection to all
 * branches before the base class runs its query. When the type check allows, the ledger table lets
 * column 2 be edited only on rows whose type in that column begins with "Stock" or "Except".
 */
package com.obnedor.inquiry;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

public class CusInventoryHistLedger extends HistoryLedger
{
    public static String TITLE = "Customer Inventory History Ledger";

    public CusInventoryHistLedger()
    {
        super();
    }

    /**
     * The shorter constructors fill in an empty as-of date, an empty selection array and
     * select_ledger false, then pass everything to HistoryLedger.
     */
    public CusInventoryHistLedger(String cn, String br)
    {
        this(cn, br, "", new EDynArray());
    }

    public CusInventoryHistLedger(String cn, String br, String aod, EDynArray sel_data)
    {
        this(cn, br, aod, sel_data, false);
    }

    public CusInventoryHistLedger(String cn, String br, String aod, EDynArray sel_data, boolean select_ledger)
    {
        super(cn, br, aod, sel_data, select_ledger);
    }

    public String getTitle()
    {
        return TITLE;
    }

    @Override
    public void initContent()
    {
        super.initContent();
        // getSelection builds new input objects and assigns them to the inherited fields on every
        // call, so it is called just once here, after the base layout.
        JPanel header = getSelection();
        header.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 5));
        add(header, BorderLayout.NORTH);
    }

    public void frameOpened(EclipseFrameEvent ev)
    {
        viewManager.setView(0);
        frameOpenedInit();
    }

    public void update()
    {
        // An empty selection is turned into all branches and shown as "All", so super.update never
        // receives a blank branch.
        branch = branchInput.getSelectedBranches().toString();
        if (branch.equals(""))
        {
            branchInput.setSelectedBranchesToAll();
            branchInput.setDisplayString("All");
            branch = branchInput.getSelectedBranches().toString();
        }
        super.update();
    }

    public void valueChanged(ListSelectionEvent ev)
    {
        int row = table.getSelectedRow();
        // With no row selected, column 2 keeps whatever editable state it had.
        if (row < 0)
        {
            return;
        }
        // typeOk is an inherited flag; when it is false, selection changes never touch column 2.
        if (typeOk)
        {
            String stkType = table.getIDValueAt(row, 2);
            if (stkType.startsWith("Stock") || stkType.startsWith("Except"))
                cols[2].setEditable(true);
            else
                cols[2].setEditable(false);
        }
    }

    public JPanel getSelection()
        {
        // The customer input is the initial ID field; every input reports changes to this pane and
        // the Update button reports to its action handling.
        customerInput = new InputField("customerInput", new CustomerValidation(), 30, false); 
        customerInput.setAsInitialIDField(true);       
        customerInput.addInputChangeListener(this); 
        customerInput.setPreferredWidth(30);
        
        branchInput = new BranchInputField("branchInput", 15,true, false);
        branchInput.setValidation(new BranchValidation(18, false));
        branchInput.addInputChangeListener(this);
        branchInput.setPreferredWidth(20);

        orderInput = new InputField("orderInput", new Validation("", "MCU"), 25, true);
        orderInput.addInputChangeListener(this);
        orderInput.setPreferredWidth(20);

        asOfInput = new DateInput("asOfInput");
        asOfInput.setPreferredWidth(20);
        asOfInput.addInputChangeListener(this);
        
        update = new EButton("Update_button", "Update");
        update.setMnemonic('p');
        update.addActionListener(this);   
            
        JPanel inputFieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        inputFieldPanel.add(createTitledBox("Customer", customerInput));
        inputFieldPanel.add(createTitledBox("Branch", branchInput));
        inputFieldPanel.add(createTitledBox("As Of Date", asOfInput));
        inputFieldPanel.add(createTitledBox("Order #", orderInput));
        
        JPanel returnPanel = new JPanel(new BorderLayout());
        returnPanel.add(inputFieldPanel, BorderLayout.CENTER);
        returnPanel.add(createTitledBox("  ", update), BorderLayout.EAST);
        
        return returnPanel;
        }  
}
