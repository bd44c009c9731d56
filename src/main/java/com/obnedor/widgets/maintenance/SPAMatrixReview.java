package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class SPAMatrixReview extends AbstractWidgetParamPanel {
  /**
   * All four inputs are built at declaration; the constructor only adjusts their preferred widths
   * and adds labels.
   */
  protected BranchInputField branchField = new BranchInputField("Branch", 10, true, true, true);
  protected InputField insideSalesField = new InputField("insideSales", new Validation("S:VERF.SALESMAN", "MCU"), -1, true);
  protected InputField outsideSalesField = new InputField("outsideSales", new Validation("S:VERF.SALESMAN", "MCU"), -1, true);
  protected InputField vendorField = new InputField("vendor", new VendorValidation(), -1, true);
  
  protected JLabel branchFieldLabel;
  protected JLabel insideSalesFieldLabel;
  protected JLabel outsideSalesFieldLabel;
  protected JLabel vendorFieldLabel;

  public SPAMatrixReview() {
    branchField.setPreferredWidth(15);
    insideSalesField.setPreferredWidth(25);
    outsideSalesField.setPreferredWidth(25);
    vendorField.setPreferredWidth(40);
    
    branchFieldLabel = new JLabel("Br/Terr/All");
    insideSalesFieldLabel = new JLabel("Inside Salesperson");
    outsideSalesFieldLabel = new JLabel("Outside SalesPerson");
    vendorFieldLabel = new JLabel("Vendor");

    InputPanel ip = new InputPanel();
    ip.add(branchFieldLabel, branchField);
    ip.add(insideSalesFieldLabel, insideSalesField);
    ip.add(outsideSalesFieldLabel, outsideSalesField);
    ip.add(vendorFieldLabel, vendorField);
    ip.setBorder(BorderFactory.createTitledBorder(""));

    // add panels
    this.setLayout(new BorderLayout());
    this.add(ip);
  }

  @Override
  public WidgetParameters getParameters() {
    WidgetParameters param = new WidgetParameters();
    // The display text is saved alongside the list so loadData can restore the shown text
    // directly.
    param.addParameter("branch", branchField.getID().replace('\u00fd', ','));
    param.addParameter("branch display", branchField.getDisplayString());
    param.addParameter("in sales", insideSalesField.getID());
    param.addParameter("out sales", outsideSalesField.getID());
    param.addParameter("vendor", vendorField.getID());
    return param;
  }

  @Override
  public boolean windowCloseAllowed(ContentPane contentPane) {
    // Always returns true, because no input here is required.
    return true;
  }

  @Override
  public void loadData(WidgetParameters param) {
    // Unlike the other panels there is no "ALL" test: branches always come back from the comma
    // list, and the saved display text is set afterwards, so it is the last text applied.
    branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
    branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
    // The inside salesperson is restored through setID, while the outside salesperson and vendor
    // use setValue.
    insideSalesField.setID(param.getNonNullParamValue("in sales"));
    outsideSalesField.setValue(param.getNonNullParamValue("out sales"));
    vendorField.setValue(param.getNonNullParamValue("vendor"));
  }

}
