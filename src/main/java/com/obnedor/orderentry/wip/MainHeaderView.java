package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;

/**
 * Works with the WIP manager to show 
 * the order ID and description as well as the new order button.
 */
public class MainHeaderView extends WIPView {
  /**
   * Flag if a new order may be started from this view.
   */
  protected boolean newOkay = true;

  /**
   * Built only in installFields; displayData and getWipField expect that call to have run first.
   */
  protected InputField wipField;
  
  /**
   * Create a view for the WIP given. 
   */
  public MainHeaderView(ContentPane pane, FieldMap map, WIPManager manager) {
    super(pane, map, manager);
  }
  
  /**
   * Create a view for the WIP given which either allows a new order or not.
   * @param pane given.
   * @param map given.
   * @param manager given.
   * @param newOkay flag if the new order button is enabled or not.
   */
  public MainHeaderView(ContentPane pane, FieldMap map, WIPManager manager,boolean newOkay) {
    super(pane, map, manager);
    this.newOkay = newOkay;
  }
  
  /**
   * Display the given information.
   * @param data to display.
   */
  @Override
  public void displayData(WipData data, int gen, int line) {
    if (data == null) {
      return;
    }

    // The description always comes from gen 1, whatever gen is passed in.
    wipManager.displayGenData(fieldMap.WIP_DESC_FIELD, data, 1);

    // An existing ledger locks the order ID; with no ledger the field is cleared and opened for a
    // new entry.
    if (data.getLedger() != null) {
      wipField.setValue(data.getLedger().getID());
      wipField.setEditable(false);  
    }
    else {
      wipField.setEditable(true);
      wipField.setValue("");
    }
    
    // Only the view-only state of the pane decides whether the description can be edited here.
    wipManager.enableField(fieldMap.WIP_DESC_FIELD, !contentPane.isViewOnly());
  }

  public InputField getWipField(){return wipField;}
  /**
   * Setup the display without fields added.
   */
  @Override
  public void installFields(List<FieldMeta> list) {
    int row = 0;
    int col = 0;

    // The WipValidation is handed newOkay, so validation follows the same new-order rule as the
    // button.
    wipField = new InputField("oid", new WipValidation(newOkay), -1, true);
    wipField.addInputChangeListener(contentPane);
    wipField.setPreferredWidth(12);
    setLayout(new GridBagLayout());

    JLabel label = null;
    Component field = null;
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = col;
    gc.gridy = row;
    gc.weightx = 0;
    label = new ELabel("Vendor~oid", "Order ID/Description");
    add(label, gc);
    gc.gridx = ++col;
    gc.weightx = .1;
    add(wipField, gc);
    gc.gridx = ++col;
    gc.weightx = 0;
    label = new ELabel("Description", fieldMap.WIP_DESC_FIELD.getName());
    add(label, gc);
    gc.gridx = ++col;
    gc.weightx = 1;
    field = wipManager.createField(fieldMap,fieldMap.WIP_DESC_FIELD, contentPane);
    add(field, gc);
    gc.gridx = ++col;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.CENTER;
    EButton b;
    b = new EButton("New", "New Order", 'N', contentPane);
    // The button is registered as view-only twice, once before its enabled state is set and once
    // after.
    contentPane.addViewOnlyComponent(b);
    // With newOkay false the button has no action command and stays disabled.
    if (newOkay)
      b.setActionCommand("New Work Order");
    else 
      b.setEnabled(false);
    contentPane.addViewOnlyComponent(b);
    add(b, gc);

  }
}
