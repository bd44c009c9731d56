package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;

public class ReviewPOBackorders extends AbstractWidgetParamPanel {
  protected InputField writer_field;
  
  protected BranchInputField branch_field = new BranchInputField("Branch", 20, true, false, true);

  public ReviewPOBackorders() {
    
    writer_field = new InputField("backorderwriter", new Validation("INITIALS", "MCU"), 20, true);

    branch_field.setPreferredWidth(8);
    writer_field.setPreferredWidth(8);
    
    // define input panel
    ELabel brLbl = new ELabel("BranchLabel", "Branch");
    ELabel writerLbl = new ELabel("WriterLabel", "Writer");
    

    InputPanel ip = new InputPanel();
    ip.add(brLbl, branch_field);
    ip.add(writerLbl, writer_field);
    ip.setBorder(BorderFactory.createTitledBorder(""));

    // add panels
    this.setLayout(new FlowLayout(FlowLayout.LEADING));
    this.add(ip);
  }

  @Override
  public WidgetParameters getParameters() {
    WidgetParameters param = new WidgetParameters();
    param.addParameter("branch", branch_field.getID().replace('\u00fd', ','));
    param.addParameter("writer", writer_field.getID());
    // The key contains a space and must match "display branch" in loadData exactly; ReturnGoods
    // uses "displayBranch" for the same value.
    param.addParameter("display branch", branch_field.getDisplayString());

    return param;
  }

  @Override
  public boolean windowCloseAllowed(ContentPane contentPane) {
    // Closing is blocked while the branch ID is empty, and focus returns to the branch field.
    if (branch_field.getID().equals("")) {
      EclipseOptionPane.showErrorMessage("er1", contentPane, "Branch is required.");
      branch_field.requestFocus();
      return false;
    }
    return true;
  }

  @Override
  public void loadData(WidgetParameters param) {
    if (param.getNonNullParamValue("display branch").equals("ALL")) {
      branch_field.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
    } else {
      branch_field.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
    }
    
    // The writer is restored from "writer", the key getParameters writes.
    writer_field.setValue(param.getNonNullParamValue("writer"));
  }

}
