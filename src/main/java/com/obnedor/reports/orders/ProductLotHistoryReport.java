/*
 * Builds a product lot history report pane with branch, product, lot number and as-of date fields
 * for the LOT.PHR.HISTORY phantom routine. buildComponents creates and lays out the fields, and
 * getParameterList reads the first value of each field in a fixed order. runReportAllowed lets a
 * run start only when a product or a date has been given.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class ProductLotHistoryReport extends AbstractReportPane {
    private BranchInputField branch;
    private DateInput activityDate;
    private InputField productDescription;
    private InputField lotNumber;
    
    @Override
    protected void buildComponents() {
        setLayout(new BorderLayout());
        
        InputPanel panel = new InputPanel();
        branch = new BranchInputField("branch", 10, true);
        panel.add(branch.getBranchLabel(), branch);
        // Only the branch is registered as required; the product-or-date rule is enforced
        // separately in runReportAllowed.
        addRequiredField(branch, "Branch is required");
        
        productDescription = new InputField("productDescription", new ProductValidation(), -1, true);
        panel.add("Product Description", productDescription);
        
        lotNumber = new InputField("lotNumber", null, -1, true);
        panel.add("Lot Number", lotNumber);
        
        activityDate = new DateInput("as of date", true);
        panel.add("Activity Date", activityDate);
        
        add(panel, BorderLayout.CENTER);
    }
    
    protected String getPhantomRoutine()
    {
        return "LOT.PHR.HISTORY";
    }
    
    public String getColumnSelectionPrefixCode()
    {
        return "LOT.HISTORY";
    }

    @Override
    protected String getReportTitle() {
        return "Product Lot History Report";
    }

    @Override
    protected EDynArray getParameterList() {
        EDynArray parameter = new EDynArray();
        
        // Parameters 1 to 3 take attribute 1 of each field's value. The date takes only attribute
        // 1, value 1, so a single date is sent.
        parameter.set(1, branch.getValue().get(1).toString());
        parameter.set(2, productDescription.getValue().get(1).toString());
        parameter.set(3, lotNumber.getValue().get(1).toString());
        parameter.set(4, activityDate.getValue().get(1,1).toString());
        // Parameter 5 is a fixed report name string, not a user input.
        parameter.set(5, "Lot History Report");
        return parameter;
    }

    @Override
    protected boolean runReportAllowed() {
        // Either a product or a date is enough. For example, a date with no product passes, while
        // leaving both blank shows the 'Product/Date required' error.
        if (!(branch.equals("")) && 
        (!(productDescription.getValue().get(1).toString()).equals("")
                || (!(activityDate.getValue().get(1,1).equals(""))))) {
            return true;
        }
        else {
            EclipseOptionPane.showErrorMessage("Running Error", this, "Product/Date required");
            return false;
        }
    }

}
