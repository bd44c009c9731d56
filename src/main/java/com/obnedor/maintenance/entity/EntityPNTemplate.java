/*
 * Edits a ten-position part-number template for a customer or vendor and, on OK, saves it to the
 * ENTITY.PN.TEMPLATE record in CONTROL. Each input writes its value into its own template position
 * as it changes: product 1, location 2, min 3, max 4, purchase order 5, break point 6, release 7,
 * comment 8, basis 9 and formula 10. display copies the template back into the fields. Choosing a
 * product rebuilds the basis pick list from that product's price line and enables basis and
 * formula, while clearing the product blanks and disables both. Quick Load replaces the template
 * with the incoming line, Clear empties it, and windowCloseAllowed checks basis and formula as a
 * pair before saving.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.FormulaValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class EntityPNTemplate extends ContentPane implements InputChangeListener {

  /**
   * line_in supplies the values that Quick Load copies. template is the working array that
   * inputValueChanged edits and windowCloseAllowed writes.
   */
  protected EDynArray line_in, template;

  protected InputField product, location, min, max, po, break_point,
      rel_num, comment, basis, formula;

  /**
   * The basis field holds this same object, so replacing its data list in getBasisValidation
   * changes the choices the field offers.
   */
  protected DataValidation basis_validation;

  public static final String OK = "ok";
  public static final String CANCEL = "cancel";

  public EntityPNTemplate(EDynArray line_in, EDynArray template){
    this.line_in = line_in;
    this.template = new EDynArray(template);
  }

  @Override
  public void initContent(){
    JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
    bp.add(new EButton("OK", "OK", 'O', this));
    bp.add(new EButton("Cancel", "Cancel", 'C', this));
    bp.add(new EButton("Quick Load", "Quick Load", 'C', this));
    bp.add(new EButton("Clear", "Clear", 'L', this));
    setLayout(new BorderLayout());
    add(bp, BorderLayout.SOUTH);
    add(createInputPanel(), BorderLayout.CENTER);
    setTitle("Customer/Vendor Specific Part Number Template");
  }

  protected JPanel createInputPanel(){
    basis_validation = new DataValidation(", ,"); //Create empty DataValidation
    product = new InputField("product", new ProductValidation(), 35, true);
    product.setPreferredWidth(35);
    product.addInputChangeListener(this);
    location = new InputField("location", null, 20, true);
    location.addInputChangeListener(this);
    min = new InputField("min", null, 7, true);
    min.addInputChangeListener(this);
    max = new InputField("max", null, 7, true);
    max.addInputChangeListener(this);
    po = new InputField("po", null, 30, true);
    po.addInputChangeListener(this);
    break_point = new InputField("break_point", null, 30, true);
    break_point.addInputChangeListener(this);
    rel_num = new InputField("release number", null, 30, true);
    rel_num.addInputChangeListener(this);
    comment = new InputField("Comment", null, 35, true);
    comment.addInputChangeListener(this);
    basis = new InputField("basis", basis_validation, -1, true);
    basis.addInputChangeListener(this);
    formula = new InputField("formula", new FormulaValidation(this, true), 9, true);
    formula.addInputChangeListener(this);
    InputPanel p = new InputPanel();
    p.add("Product", 'P', product);
    p.add("Location", location);
    p.add("Min", min);
    p.add("Max", max);
    p.add("Purchase Order", po);
    p.add("Break Point", break_point);
    p.add("Release Number", rel_num);
    p.add("Comment", comment);
    p.add("Basis", basis);
    p.add("Formula", formula);
    p.setBorder(BorderFactory.createTitledBorder(""));
    return p;
  }

  protected void getBasisValidation(){
    //Check if product has been selected
    if(product.getID().equals("")){
      basis_validation.setDataList(new EDynArray(), new EDynArray()); //Set empty DataList fer DownSelects
      return;
    }
    //Get name of price line the product uses
    EDynArray prc_line = Tools.readRecord("PRODUCT", product.getID(), 9);
    // If the product has no price line, the list is emptied.
    if (prc_line == null || prc_line.toString().equals("")){
      basis_validation.setDataList(new EDynArray(), new EDynArray());
      return;
    }
    //Get bases by price line record
    EDynArray bases = Tools.readRecord("PRICE.LINE", prc_line.toString(), 2);
    if(bases != null){
      // Basis IDs are the 1-based positions in the price line's base list. With three bases the
      // IDs are 1, 2 and 3, and the chosen number is what ends up in template position 9.
      int ct = bases.dcount(1);
      EDynArray ids = new EDynArray();
      for(int i = 1; i <= ct; i++)
        ids.set(1, i, i);
      basis_validation.setDataList(ids, bases);
    }else{
      basis_validation.setDataList(new EDynArray(), new EDynArray());
    }
  }

  protected void display(){

    // Position 1 holds the product ID. An empty ID resets the pricing fields instead of loading a
    // basis list.
    String prd_id = template.toString(1, 1);
    //check product
    if(!prd_id.equals("")){
      EDynArray tst = Tools.readRecord("PRODUCT", prd_id, 1);
      // If no PRODUCT record is found, the product field keeps its current value.
      // getBasisValidation reads product.getID(), so it then works from whatever ID the field
      // already held.
      if(tst != null)
        product.setValue(prd_id, tst.toString(1, 1, 1));
      getBasisValidation();
      basis.setEnabled(true);
      formula.setEnabled(true);
    }else{
      product.setValue("");
      clearPricing();
    }

    location.setValue(template.toString(1, 2));
    min.setValue(template.toString(1, 3));
    max.setValue(template.toString(1, 4));
    po.setValue(template.toString(1, 5));
    break_point.setValue(template.toString(1, 6));
    rel_num.setValue(template.toString(1, 7));
    comment.setValue(template.toString(1, 8));

    //get basis
    EDynArray bases = basis_validation.getDisplayList();
    // Position 9 stores the basis number. For example, 2 shows the second base's description from
    // the list, while 0 or less leaves the field blank.
    int basn = template.toInt(1, 9);
    if(basn > 0)
      basis.setValue(""+basn, bases.toString(1, basn));
    else
      basis.setValue("");

    formula.setValue(template.toString(1, 10));
  }


  @Override
  public void frameOpened(EclipseFrameEvent e){
    display();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    // windowCloseAllowed only validates and saves when the return value is OK, so the value is set
    // before the window is closed.
    if(cmd.equals("OK")) {
      setReturnValue(OK);
      closeWindow();
     } else if(cmd.equals("Quick Load")) {
      quickLoad();
     } else if(cmd.equals("Clear")) {
      // Blanking the whole template makes display take the empty-product branch, which also clears
      // and disables basis and formula.
      template.setValue("");
      display();
     } else if(cmd.equals("Cancel")) {
      setReturnValue(CANCEL);
      closeWindow();
    }
  }


  @Override
  public void inputValueChanged(InputChangeEvent e) {

    if(e.getSource().equals(product)){

      // A new product invalidates the old basis and formula, so both are wiped before the new
      // basis list is loaded.
      clearPricing();

      template.set(1, 1, e.getNewID());
      getBasisValidation();

      basis.setEnabled(! e.getNewID().equals(""));
      formula.setEnabled(! e.getNewID().equals(""));

    } else if (e.getSource().equals(location)){

      template.set(1, 2, e.getNewID());

    } else if (e.getSource().equals(min)){

      // Rejects the new min when both values are present and max is not above it, e.g. min 5
      // against max 5. The old value is restored and the template is left unchanged.
      if(Tools.uniInt(max.getID()) <= Tools.uniInt(e.getNewID()) && (! max.getID().equals("")) && (!e.getNewID().equals(""))) {
        EclipseOptionPane.showErrorMessage("MaintEnt EntPNTemp 1", this, "Min cannot be greater than max");
        min.setValue(e.getOldID());
        min.requestFocus();
        return;
      }

      template.set(1, 3, e.getNewID());

    } else if (e.getSource().equals(max)){

      // Mirror check for max: with min 3, a new max of 3 or less is rejected and reverted.
      if(Tools.uniInt(min.getID()) >= Tools.uniInt(e.getNewID()) && (! min.getID().equals("")) && (! e.getNewID().equals(""))) {
        EclipseOptionPane.showErrorMessage("MaintEnt EntPNTemp 2", this, "Max can not be less than Min");
        max.setValue(e.getOldID());
        max.requestFocus();
        return;
      }

      template.set(1, 4, e.getNewID());

    } else if (e.getSource().equals(po)){

      template.set(1, 5, e.getNewID());

    } else if (e.getSource().equals(break_point)){

      template.set(1, 6, e.getNewID());

    } else if (e.getSource().equals(rel_num)){

      template.set(1, 7, e.getNewID());

    } else if (e.getSource().equals(comment)){

      template.set(1, 8, e.getNewID());

    } else if (e.getSource().equals(basis)){

      template.set(1, 9, e.getNewID());

    } else if (e.getSource().equals(formula)){

      template.set(1, 10, e.getNewID());

    }


  }

  protected void quickLoad(){
    // Takes positions 1–10 of the incoming line as they are, without the min/max checks, and then
    // redraws the fields.
    for(int i = 1; i <= 10; i++)
      template.set(1, i, line_in.toString(1, i));
    display();
  }

  public EDynArray getTemplate(){
    return template;
  }

  /**
   * Blanks positions 9 and 10 in both the template and the fields, and disables both fields until
   * a product is chosen.
   */
  protected void clearPricing(){
    template.set(1, 9, "");
    template.set(1, 10, "");
    basis.setValue("");
    formula.setValue("");
    basis.setEnabled(false);
    formula.setEnabled(false);
  }


  @Override
  public boolean windowCloseAllowed(){
    // Only an OK close is validated and saved; Cancel or any other return value closes without
    // writing.
    if(getReturnValue().equals(OK)){
      // Basis and formula must be both filled or both blank. A failed check keeps the window open
      // and moves focus to the missing field.
      if(!basis.getID().equals("") && formula.getID().equals("")){
        EclipseOptionPane.showErrorMessage("MaintEnt EntPNTemp 3", this, "If you have a basis you must have a formula");
        formula.requestFocus();
        return false;
      } else if(!formula.getID().equals("") && basis.getID().equals("")){
        EclipseOptionPane.showErrorMessage("MaintEnt EntPNTemp 4", this, "You cannot have a formula without a basis");
        basis.requestFocus();
        return false;
      } else {
        Tools.writeRecord("CONTROL", "ENTITY.PN.TEMPLATE", template);
        return true;
      }
    }
    return true;
  }
}
