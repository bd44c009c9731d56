/*
 * Collects the filters and dates for a run of the MATRIX.PH.MV.EXP.DTS phantom routine, which
 * replaces an old expire date with a new one. The panel builders create every input field, so they
 * must run before getParameterList, runReportAllowed or inputValueChanged, which read those
 * fields. runReportAllowed gates the run by requiring a branch and both expire dates.
 * getParameterList then packs the inputs into an EDynArray by attribute position.
 * inputValueChanged keeps customer and class, and product and group, mutually exclusive.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Report pane that changes the expire dates on matrix cells (phantom MATRIX.PH.MV.EXP.DTS).
 */
public class MatrixCellExpireDate extends AbstractReportPane implements InputChangeListener
{
    BranchInputField branch_input;
    InputField customer_input;
    InputField class_input;
    InputField product_input;
    InputField group_input;
    InputField report_input;
    DateInput old_expire;
    DateInput new_expire;
    DateInput start_effective;
    DateInput end_effective;

    public ContentPane getMessageReceiverContentPane()
    {
        return null;
    }

    public MatrixCellExpireDate()
    {
        super(NO_SELECTION_TYPE);
    } // Constructor.

    public void buildComponents()
    {
        // The 5-pixel gaps space the border layout, and the vertical Box stacks the three panels
        // top to bottom in the order they are added.
        setLayout(new BorderLayout(5, 5));
        Box inp_panel = new Box(BoxLayout.Y_AXIS);
        inp_panel.add(centerPanel());
        inp_panel.add(expirePanel());
        inp_panel.add(effectivePanel());

        add(inp_panel);
    }

    public InputPanel centerPanel()
    {
        InputPanel center_panel = new InputPanel();
        // The branch field starts preset: attributes 1 and 2 of its value hold "DFLT" and
        // attribute 3 holds false.
        branch_input = new BranchInputField("Branch", 25, 4, false, true);
        EDynArray br_val = new EDynArray();
        br_val.set(1, "DFLT");
        br_val.set(2, "DFLT");
        br_val.set(3, false);
        branch_input.setValue(br_val);
        center_panel.add("Branch/Territory", branch_input);

        customer_input = new InputField("Customer", new CustomerValidation(0,
                "MCU"), 25, true, "Customer", "");
        // Each of the four lookup fields registers this pane as a listener, so inputValueChanged
        // can clear the conflicting partner field after an edit.
        customer_input.addInputChangeListener(this);
        center_panel.add("Customer", customer_input);
        class_input = new InputField("Price Class", new Validation("S:VERF.PRICE.CLASS", "MCU"), -1, true,
                "Price Class", "PRC.CLASS");
        class_input.addInputChangeListener(this);
        center_panel.add("Class", class_input);
        product_input = new InputField("Product", new ProductValidation(), 25, true, "Product", "PRODUCT");
        product_input.addInputChangeListener(this);
        center_panel.add("Product", product_input);
        group_input = new InputField("Group", new Validation("S:VERF.PRICE.GRP", "MCU"), 25, true, "Product Group",
                "PRICE.GRP");
        group_input.addInputChangeListener(this);
        center_panel.add("Group", group_input);

        // The report mode defaults to "Include" and is only checked against the DataValidation
        // list; its ID is sent as attribute 10.
        report_input = new InputField("Report", new DataValidation(",Include,Exclude,Only"), 25, false);
        report_input.setValue("Include");
        center_panel.add("Report", report_input);

        return center_panel;
    }

    public InputPanel expirePanel()
    {
        InputPanel expire_panel = new InputPanel();
        expire_panel.setBorder(BorderFactory.createTitledBorder("Expire Dates"));

        // Both expire dates are required by runReportAllowed and are sent together as values 1 and
        // 2 of attribute 8.
        old_expire = new DateInput("Old Expire");
        new_expire = new DateInput("New Expire");
        expire_panel.add("Old", old_expire);
        expire_panel.add("New", new_expire);

        return expire_panel;
    }

    public InputPanel effectivePanel()
    {
        InputPanel effective_panel = new InputPanel();
        effective_panel.setBorder(BorderFactory.createTitledBorder("Effective Dates"));

        // The effective range is sent as values 1 and 2 of attribute 9. Neither date is validated,
        // so either may be empty.
        start_effective = new DateInput("Start Effective");
        end_effective = new DateInput("End Effective");
        effective_panel.add("Start", start_effective);
        effective_panel.add("Ending", end_effective);

        return effective_panel;
    }

    public boolean hasPrintAbility()
    {
        return false;
    } // hasPrintAbility

    public String getReportTitle()
    {
        return "Matrix Cell Expire Date Maintenance";
    } // getReportTitle

    public String getPhantomRoutine()
    {
        return "MATRIX.PH.MV.EXP.DTS";
    } // getPhantomRoutine

    public EDynArray getParameterList()
    {
        // The branch display "ALL" sends "DFLT" in attribute 1 and empties attributes 2 and 3. Any
        // other display, for example "DFLT", is sent in both attributes 1 and 2, with the selected
        // branches in attribute 3.
        EDynArray parameters = new EDynArray();
        if(branch_input.getDisplayString().equals("ALL")) {
            parameters.set(1, "DFLT");
            parameters.set(2, "");
            parameters.set(3, "");
        } else {
            parameters.set(1, branch_input.getDisplayString());
            parameters.set(2, branch_input.getDisplayString());
            parameters.set(3, branch_input.getSelectedBranches());
        }
        // getID is used for all four lookups, so the routine receives the validated IDs rather
        // than the display text.
        parameters.set(4, customer_input.getID());
        parameters.set(5, class_input.getID());
        parameters.set(6, product_input.getID());
        parameters.set(7, group_input.getID());
        parameters.set(8, 1, old_expire.getID());
        parameters.set(8, 2, new_expire.getID());
        parameters.set(9, 1, start_effective.getID());
        parameters.set(9, 2, end_effective.getID());
        parameters.set(10, report_input.getID());
        return parameters;
    } // getParameterList

    public boolean runReportAllowed()
    {
        // The checks run in a fixed order: branch, then old expire, then new expire. The first one
        // that fails shows its warning, moves focus to that field and returns false, so each
        // attempt shows at most one message.
        if(branch_input.getSelectedBranches().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "You must enter a branch", "Warning");
            branch_input.requestFocus();
            return false;
        }
        if(old_expire.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "You must enter an old Expire Date", "Warning");
            old_expire.requestFocus();
            return false;
        }
        if(new_expire.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed3", this, "You must enter a new Expire Date", "Warning");
            new_expire.requestFocus();
            return false;
        }

        return true;
    } // runReportAllowed

    /**
     * The field just edited wins each conflict. For example, entering a customer while a price
     * class is set shows a message and clears the class. Clearing a field never triggers a
     * conflict, because both IDs must be non-empty.
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
        Object src = evt.getSource();

        if(src.equals(customer_input)) {
            if(!customer_input.getID().equals("") && !class_input.getID().equals("")) {
                showMessage("You can only set the customer OR the class");
                class_input.setValue("");
            }
        }

        if(src.equals(class_input)) {
            if(!class_input.getID().equals("") && !customer_input.getID().equals("")) {
                showMessage("You can only set the customer OR the class");
                customer_input.setValue("");
            }
        }

        if(src.equals(product_input)) {
            if(!product_input.getID().equals("") && !group_input.getID().equals("")) {
                showMessage("You can only set the product OR the group");
                group_input.setValue("");
            }
        }

        if(src.equals(group_input)) {
            if(!group_input.getID().equals("") && !product_input.getID().equals("")) {
                showMessage("You can only set the product OR the group");
                product_input.setValue("");
            }
        }
    }

}
