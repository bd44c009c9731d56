package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

// inherits from ContentPane and implements ActionListener
public class InventoryHistoryLedgerSetup extends ContentPane implements ActionListener {

//constructor
  public InventoryHistoryLedgerSetup() {
    super();
    // Build the content
    buildContent();
  }

// getter methods

  /** Required Method of ContentPane
   * @return the frame title
   */
  public String getTitle() {
    return "Inventory History Ledger Initial Dialog";
  }

 /** Required Method of ContentPane
  *
  * @return the return_value
  */
  public String getReturnValue() {
    return return_value;
  }

  /** Gets the branches selected in the branch input field
   *
   * @return  branch id
   */
  public String getBranch() {
    // Returns the selection as one string, with one or more branch ids joined by EDynArray
    // separators.
    return branch_field.getSelectedBranches().toString();
  }

  /** sets the branches selected
   *
   * @param branch which is an dynamic array
   */
  public void setBranch(EDynArray branch) {
    branch_field.setSelectedBranches(branch);
  }

  /** gets the product field id
   * @return the product id
   */
  public String getProduct() {
    return product_field.getID();
  }

  /** gets the product field description
   * @return the product description
   */
  public String getProductDesc() {
    return product_field.getDisplayString();
  }

  /** sets the product field id
   * @param id
   */
  public void setProductID(String id) {
    product_field.setID(id);
  }

  /** sets the product field description
   * @param desc
   */
  public void setProductDesc(String desc) {
    product_field.setDisplayString(desc);
  }

  /** gets entity field id
   * @return the entity id
   */
  public String getEntity() {
    return entity_field.getID();
  }

  /** sets entity field
   * @param value which is an EDynArray
   */
  public void setEntity(EDynArray value) {
    entity_field.setValue(value);
  }

  /** gets entity field description
   * @return the entity description
   */
  public String getEntityDescription() {
    return entity_field.getDisplayString();
  }

  /** gets as of date field as an eclipse date
   * @return  the as of date
   */
  public String getAsOfDate() {
    return as_of_field.getEclipseDate();
  }

  /** sets the as of date to date parameter
   * @param date
   */
  public void setAsOfDate(String date) {
    as_of_field.setDate(date);
  }

 /** Implements Action Listener.
  *
  * @param evt which is an ActionEvent class
  */
  public void actionPerformed (ActionEvent evt) {
    String command = evt.getActionCommand();

    if (command.equals(OK)) {
      // Product and branch are both required before OK is accepted, checked in that order, with
      // focus sent to the first empty one.
      if (product_field.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("actionPerformed1",this, "Product is required.");
        product_field.requestFocus();
        return;
      }
  
      if (branch_field.getSelectedBranches().equals("")) {
        EclipseOptionPane.showErrorMessage("actionPerformed2",this,"Branch is required.");
        branch_field.requestFocus();
        return;
      }
      return_value = OK;
      closeWindow();
    } 
    else
      if (command.equals(CANCEL)) {
        return_value = CANCEL;
        closeWindow();
        return;
      }
  } 

  /** Build Content
   *  builds the content for the InventoryHistoryLedgerSetup Class
   */
  public void buildContent () {
    this.as_of_field = new DateInput("");
    // The 3 is passed straight to BranchInputField as given.
    this.branch_field = new BranchInputField("", 3);
    this.entity_field = new InputField("", new CustomerValidation(), -1, true);
    this.product_field = new InputField("", new ProductValidation(), -1, true);
    
    product_field.setPreferredWidth(20);
    as_of_field.setPreferredWidth(6);
    branch_field.setPreferredWidth(3);
    
    JPanel panel = new JPanel (new GridBagLayout());
    GridBagConstraints c = Tools.createConstraints();
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = 0;
    c.weightx = 0;
    panel.add(as_of_field, c);
    panel.add(new JLabel("Branch"), c);
    panel.add(branch_field, c);
    // An empty label with weight 1 takes the spare width, keeping the date and branch fields
    // packed to the left.
    c.weightx = 1;
    panel.add(new JLabel(), c);
    
    InputPanel input_panel = new InputPanel ();
    input_panel.add("Product", product_field);
    input_panel.add("Entity", entity_field);
    input_panel.add(new JLabel("As of Date"), panel);
    
    EButton ok_button = new EButton("InventoryHistoryLedgerSetup.buildContent","OK");
    ok_button.addActionListener(this);
    ok_button.setActionCommand(OK);
    ok_button.setMnemonic('O');
    
    EButton cancel_button = new EButton("InventoryHistoryLedgerSetup.buildContent1","Cancel");
    cancel_button.addActionListener(this);
    cancel_button.setActionCommand(CANCEL);
    cancel_button.setMnemonic('C');
    
    JPanel button_panel = new JPanel(new FlowLayout());
    button_panel.add(ok_button);
    button_panel.add(cancel_button);

    this.setLayout(new BorderLayout());
    this.add(input_panel,BorderLayout.CENTER);
    this.add(button_panel, BorderLayout.SOUTH);
  }

  /**
   * Starts as CANCEL so closing the window without a button reads as a cancel.
   */
  protected String return_value = CANCEL;

  protected DateInput as_of_field;
  protected BranchInputField branch_field;
  protected InputField entity_field;
  protected InputField product_field;
  
  protected String init_aod;
  protected String init_br;
  protected String init_cn;
  protected String init_pn;
  
  // Constants
  public static final String CANCEL = "Cancel";
  public static final String OK = "OK";
}//end class InventoryHistoryLedgerSetup
