/*
 * Collects seven part-number search criteria (description, customer PN pattern, price line,
 * location, purchase order, break point and release) in a dialog and hands them back as one
 * delimited string. initContent builds the fields and, when earlier criteria were passed in,
 * preloads them through setData. frameOpened then attaches a price-line pick list that it fetches
 * from a host subroutine. The OK and Cancel buttons set RETURN_OK and close the window, and
 * getReturnValue turns that flag and the field contents into the result.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseDialogContentPane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

// Input for searching PN
// selection criteria
// matrix as follows:
// 1 Desc
// 2 Cust PN
// 3 Price Line
// 4 Location
// 5 Purchase Order
// 6 Break Point
// 7 Release Number
public class EntityPNSelectionInput extends ContentPane implements EclipseDialogContentPane, ActionListener {
  protected InputField descinput, cuspninput, pricelineinput, location_input, po_input, break_input, release_input;
  /**
   * Stays false unless OK is pressed, so any other way of closing makes getReturnValue answer
   * "CANCEL".
   */
  protected boolean RETURN_OK;
  /**
   * Earlier criteria in the same seven-position layout; null means the dialog starts with empty
   * fields.
   */
  protected String criteria;
  
  public EntityPNSelectionInput(String prev_criteria){
    criteria = prev_criteria;
  }

  public void actionPerformed(ActionEvent ev){
    // Commands other than "OK" and "Cancel" are ignored and leave the window open.
    if (ev.getActionCommand().equals("OK")) {
      RETURN_OK = true;
      closeWindow(); 
    }
    if (ev.getActionCommand().equals("Cancel")) {
      RETURN_OK = false;
      closeWindow(); 
    }
  }
  
  public String getReturnValue(){
    if (RETURN_OK){
      // Values go in the order 1–7 that setData reads them back in, so the string returned here
      // can be passed to the constructor next time. Description and customer PN contribute their
      // display text, and the other five contribute their IDs.
      String s = descinput.getDisplayString() + "\u00fd" + cuspninput.getDisplayString() + 
      "\u00fd" + pricelineinput.getID() + "\u00fd" + location_input.getID() + "\u00fd" + po_input.getID() + 
      "\u00fd" + break_input.getID() + "\u00fd" + release_input.getID();
      return s;
    }
    else
      return "CANCEL";
  }
  
  protected void setData(){
    // Position (1, n) of the criteria array feeds field n, e.g. (1, 3) fills the price line.
    EDynArray crit = new EDynArray(criteria);
    descinput.setValue(crit.toString(1,1).toString());
    cuspninput.setValue(crit.toString(1,2).toString());
    pricelineinput.setValue(crit.toString(1,3).toString());
    location_input.setValue(crit.toString(1,4).toString());
    po_input.setValue(crit.toString(1,5).toString());
    break_input.setValue(crit.toString(1,6).toString());
    release_input.setValue(crit.toString(1,7).toString());
  }

  public void frameOpened(EclipseFrameEvent ev){
    try {
      // Asks the host for the price-line list. Argument 0 comes back as the IDs and argument 1 as
      // the matching descriptions, and together they become the field's allowed values. This needs
      // initContent to have created pricelineinput first.
      EclipseSubroutine get_priceline = new EclipseSubroutine("JAVA.PHYS.PLINE.GET.IDS", 3);
      get_priceline.call();
      String ids = get_priceline.getArg(0);
      String descriptors = get_priceline.getArg(1);
      pricelineinput.setValidation(new DataValidation(new EDynArray(ids), new EDynArray(descriptors)));
    } catch (Exception e){
			LOGGER.error("Failed to complete call to subroutine JAVA.PHYS.PLINE.GET.IDS.", e);
    }
  }

  public void initContent(){
    setLayout(new BorderLayout());
    InputPanel inputpanel = new InputPanel();
    descinput = new InputField("", new Validation(), 35, true);
    descinput.setPreferredWidth(35);
    cuspninput = new InputField("", new Validation(), 30, true);
    pricelineinput = new InputField("", new Validation(), 30, true);
    location_input = new InputField("", new Validation(), 20, true);
    po_input = new InputField("", new Validation(), 30, true);
    break_input = new InputField("", new Validation(), 30, true);
    release_input = new InputField("", new Validation(), 30, true);
    inputpanel.add("Product Description", descinput);
    inputpanel.add("Customer PN Pattern", cuspninput);
    inputpanel.add("Enter Price Line", pricelineinput);
    inputpanel.add("Location", location_input);
    inputpanel.add("Purchase Order", po_input);
    inputpanel.add("Break Point", break_input);
    inputpanel.add("Release", release_input);
    inputpanel.setBorder(BorderFactory.createTitledBorder(""));
    add(inputpanel, "North");
    EButton ok = new EButton("", "OK");
    EButton cancel = new EButton("", "Cancel");
    ok.setMnemonic('O');
    cancel.setMnemonic('C');
    ok.addActionListener(this);
    cancel.addActionListener(this);
    JPanel buttonpanel = new JPanel();
    buttonpanel.add(ok);
    buttonpanel.add(cancel);
    add(buttonpanel, "South");
    // setData writes into every field built above, so this call must stay after their creation.
    if (criteria != null)
      setData();
    pack();
    setTitle("Selection Criteria");
  }

  private static final Logger LOGGER = Logger.getLogger(EntityPNSelectionInput.class);
}
