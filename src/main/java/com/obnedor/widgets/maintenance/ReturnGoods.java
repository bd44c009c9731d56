package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;

public class ReturnGoods extends AbstractWidgetParamPanel {
  protected InputField priceline_field;
  protected InputField buyline_field;
  protected InputField buyer_field;
  protected InputField material_received_field;
  protected EclipseCheckBox review_box;
  protected EclipseCheckBox overship_box;
  protected EclipseCheckBox defective_box;

  /**
   * Created at declaration, so the field already exists when the constructor sets its preferred
   * width.
   */
  protected BranchInputField branch_field = new BranchInputField("Branch", 20, true, false, false);

  public ReturnGoods() {
    priceline_field = new InputField("priceline", new Validation("PRICE.LINE", ""), 20, true);
    buyline_field = new InputField("buyline", new Validation("S:VERF.BLNE.ID", ""), 20, true);
    buyer_field = new InputField("buyer", new Validation("INITIALS", "MCU"), 20, true);
    material_received_field = new InputField("Material Received", new Validation("D:,Both,Yes,No", ""), 4, false);
    // "Both" is only the starting value; loadData replaces it with the saved "materialReceived"
    // value.
    material_received_field.setValue("Both");

    branch_field.setPreferredWidth(8);
    priceline_field.setPreferredWidth(8);
    buyline_field.setPreferredWidth(8);
    buyer_field.setPreferredWidth(8);
    material_received_field.setPreferredWidth(8);

    review_box = new EclipseCheckBox("review", "Review");
    overship_box = new EclipseCheckBox("overshipment", "OverShip");
    defective_box = new EclipseCheckBox("defective", "Defective");

    // These are only starting states; loadData overwrites each box from the saved review,
    // overshipment and defective values.
    review_box.setSelected(true);
    overship_box.setSelected(true);
    defective_box.setSelected(true);

    // define type panel
    InputPanel rtp = new InputPanel();
    rtp.add(review_box);
    rtp.add(overship_box);
    rtp.add(defective_box);
    rtp.setBorder(BorderFactory.createTitledBorder("Type"));

    // define input panel
    ELabel brLbl = new ELabel("BranchLabel", "Branch/Tr/All");
    ELabel plineLbl = new ELabel("PriceLineLabel", "Price Line");
    ELabel blineLbl = new ELabel("BuyLineLabel", "Buy Line");
    ELabel buyerLbl = new ELabel("BuyerLabel", "Buyer");
    ELabel materialLbl = new ELabel("MaterialLabel", "Material Received");

    InputPanel ip = new InputPanel();
    ip.add(brLbl, branch_field);
    ip.add(plineLbl, priceline_field);
    ip.add(blineLbl, buyline_field);
    ip.add(buyerLbl, buyer_field);
    ip.add(materialLbl, material_received_field);
    ip.setBorder(BorderFactory.createTitledBorder(""));

    // add panels
    this.setLayout(new FlowLayout(FlowLayout.LEADING));
    this.add(ip);
    this.add(rtp);
  }

  @Override
  public WidgetParameters getParameters() {
    WidgetParameters param = new WidgetParameters();
    param.addParameter("branch", branch_field.getID().replace('\u00fd', ','));
    param.addParameter("priceline", priceline_field.getID());
    param.addParameter("buyline", buyline_field.getID());
    param.addParameter("buyer", buyer_field.getID());

    param.addParameter("review", getBoolean(review_box.isSelected()));
    param.addParameter("overshipment", getBoolean(overship_box.isSelected()));
    param.addParameter("defective", getBoolean(defective_box.isSelected()));

    param.addParameter("materialReceived", material_received_field.getID());
    // The display text is saved separately because loadData checks it for "ALL" to decide how to
    // restore the branch field.
    param.addParameter("displayBranch", branch_field.getDisplayString());

    return param;
  }

  /**
   * Encodes a box state as "1" or "0", the strings loadData reads back through Tools.uniBoolean.
   */
  private String getBoolean(boolean b) {
    return b ? "1" : "0";
  }

  @Override
  public boolean windowCloseAllowed(ContentPane contentPane) {
    // An empty branch ID refuses the close, shows the error and moves focus to the branch field so
    // it can be filled in.
    if (branch_field.getID().equals("")) {
      EclipseOptionPane.showErrorMessage("er1", contentPane, "Branch is required.");
      branch_field.requestFocus();
      return false;
    }
    return true;
  }

  @Override
  public void loadData(WidgetParameters param) {
    if (param.getNonNullParamValue("displayBranch").equals("ALL")) {
      branch_field.setValue(new EDynArray(param.getNonNullParamValue("displayBranch")));
    } else {
      branch_field.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
    }

    priceline_field.setValue(param.getNonNullParamValue("priceline"));
    buyline_field.setValue(param.getNonNullParamValue("buyline"));
    buyer_field.setValue(param.getNonNullParamValue("buyer"));

    review_box.setSelected(Tools.uniBoolean(param.getNonNullParamValue("review")));
    defective_box.setSelected(Tools.uniBoolean(param.getNonNullParamValue("defective")));
    overship_box.setSelected(Tools.uniBoolean(param.getNonNullParamValue("overshipment")));

    material_received_field.setValue(param.getNonNullParamValue("materialReceived"));
  }

}
