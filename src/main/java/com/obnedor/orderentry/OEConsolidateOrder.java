/*
 * A dialog pane that either merges line items from another open order into the current order, or
 * consolidates the current order's lines into another order. initContent builds the radio buttons,
 * fields and buttons, and it must run before frameOpened, which uses those fields. frameOpened
 * resets the defaults, checks the consignment flag, loads the open orders through the
 * JAVA.OE.CONSOLIDATE.INIT subroutine and installs the line-item validation. Later radio clicks
 * and field changes re-run getOpenOrders and setLineItemValidation, with to_or_from and
 * selected_order as shared state. OK sends the choice to consolidateFromOrder or
 * consolidateToOrder, which call the host subroutines.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
*  Consolidate the current order with another order
*/
public class OEConsolidateOrder
  extends ContentPane
  implements
    ActionListener,
    InputChangeListener
{
  /**
   * The order being edited supplies mode, the first character of its ID (an ID "S100" gives "S").
   * Only mode "S" shows the radio buttons and the leave-lines field, and only that mode can
   * consolidate.
   */
  public OEConsolidateOrder(Ledger order) {
    this.order = order;
    this.mode = order.getID().toString().substring(0,1); 
    setNoWindowCloseIfUnvalidated(true);
  }
  
  @Override
  public String getTitle() {
    return "Consolidate Order";
  }
  
  @Override
  public String getReturnValue() {
    return return_value;
  }

  public boolean windowClosedAllowed() {
    return true;
  }
  
  @Override
  public void frameOpened(EclipseFrameEvent evt) {
    // Starts as Cancel so that any close other than a successful OK reports cancel.
    return_value = CANCEL_OPTION;
    // The Y/N fields keep "0"/"1" in their IDs, which Tools.uniBoolean turns into booleans when OK
    // is pressed.
    copy_all_field.setDisplayString("No");
    copy_all_field.setID("0");
    leave_lines_field.setDisplayString("Yes");
    leave_lines_field.setID("1");
    
    // The entity defaults to the current order's product entity, and its display name comes from
    // the ENTITY record.
    entity_field.setID(order.getField(Ledger.PRODUCT_ENTITY));
    entity_field.setDisplayString(Tools.readRecord("ENTITY", order.getField(Ledger.PRODUCT_ENTITY), 1, 1).toString());
    // Stops getOpenOrders from moving focus to the entity field during this first load;
    // getOpenOrders clears the flag in its finally block.
    just_opened = true;
    
    // The direction is taken from the radio buttons as they stand before checkConsign runs.
    if (to_button.isSelected()) {
      to_or_from = "TO";
    }
    else {
      to_or_from = "FROM";
    }
    
    checkConsign();
    
    getOpenOrders();
    
    setLineItemValidation();
  }
  
  /**
   * Verify that the order being edited is not a consignment order; consignment orders
   * cannot be merged or consolidated, so an error is shown and the window is closed.
   */
  protected void checkConsign() {
    String consignFlag = order.getField(Ledger.CONSIGN_FLAG);
    if ( consignFlag.equals("S")||consignFlag.equals("B")) {
    	// Selects Consolidate and disables Merge before showing the error and closing the window.
    	to_button.setSelected(true);
    	from_button.setEnabled(false);
    	String err_msg = "Cannot Merge or Consolidate Consignment Order";
        EclipseOptionPane.showErrorMessage("NoItems", this, err_msg);
        closeWindow();
    	
    }
  }
  /**
   * Calls the subroutine with seven arguments. Slots 0 to 3 are inputs: order ID, generation,
   * entity ID and direction. Slots 4 to 6 are outputs: open-order display rows, matching order IDs
   * and an error message. On success the open orders become the lookup list for the order field.
   */
  protected void getOpenOrders(){
    try {
      OESubroutine sbr = new OESubroutine(
          order,
          "JAVA.OE.CONSOLIDATE.INIT",
          7
      );
      
      sbr.setArg(0, order.getID());
      sbr.setArg(1, "" + order.getGen());
      sbr.setArg(2, entity_field.getID());
      sbr.setArg(3, to_or_from);
      sbr.call();
      
      EDynArray open_orders = new EDynArray(sbr.getArg(4));
      EDynArray open_ids = new EDynArray(sbr.getArg(5));
      String err_msg = sbr.getArg(6);
      
      // A non-empty message means no usable orders. In Consolidate mode the window closes, since
      // the entity is fixed. In Merge mode the entity is cleared so the user can choose another,
      // with focus moved there except on the first load.
      if(!err_msg.equals("")) {
        EclipseOptionPane.showErrorMessage("NoItems", this, err_msg);
        if(to_button.isSelected()) {
          closeWindow();
        }
        else {
          entity_field.setValue("","");
          if(!just_opened && !to_button.isSelected()) {
            entity_field.requestFocus();
          }
        }
      }
      else {
        EDynArray headers = new EDynArray("Order\u00fcBranch\u00fcShip Date\u00fcP/O\u00fcEntity");
        order_field.setValidation(new DataValidation(open_ids, open_ids, open_orders, headers));
      }
    } 
    catch (Exception e) {
      String msg = "Error encountered while calling JAVA.OE.CONSOLIDATE.INIT.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
    finally {
      // Cleared on every exit, so later reloads caused by entity changes can move focus.
      just_opened = false;
    }
  }

  /**
   * Handles the radio buttons ("From", "To") and the OK, View and Cancel buttons. Switching
   * direction resets the line and order selections and rebuilds the order list and line
   * validation.
   */
  public void actionPerformed(ActionEvent evt) {   
    String cmd = evt.getActionCommand();
    
    // Merge
    if(cmd.equals("From")) {
      // In Merge mode the merged lines always stay on the source order, so leave-lines is forced
      // to Yes and locked, while the entity becomes editable.
      line_item_field.setValue("");
      leave_lines_field.setEditable(false);
      leave_lines_field.setDisplayString("Yes");
      leave_lines_field.setID("1");
      entity_field.setEditable(true);
      order_field.setValue("","");
      
      to_or_from = "FROM";
      // Open orders are reloaded for merging, since the entity change handler reloads them only
      // when the entity changes.
      getOpenOrders();
      setLineItemValidation();
    }
    // Consolidate
    else if (cmd.equals("To")) {
      // Can't consolidate invoiced order
      if (order.getOrderStatus().equalsIgnoreCase("Invoice")) {
        EclipseOptionPane.showErrorMessage("Invoiced Line Item", this, "Invoiced Order - Cannot be Consolidated. ");
        closeWindow();
        return;
      }
      line_item_field.setValue("");
      leave_lines_field.setEditable(true);
      // The entity is restored to the current order's, because the user may have changed it while
      // in Merge mode.
      entity_field.setID(order.getField(Ledger.PRODUCT_ENTITY));
      entity_field.setDisplayString(Tools.readRecord("ENTITY", order.getField(Ledger.PRODUCT_ENTITY), 1, 1).toString());
      
      // Consolidation always uses the current order's entity
      entity_field.setEditable(false);
      order_field.setValue("","");
      
      to_or_from = "TO";
      getOpenOrders();
      setLineItemValidation();
    }
    // Cancel
    else if (cmd.equals("Cancel")) {
      closeWindow();
    }
    else if (cmd.equals("View")) { 
      // The order field's ID is passed to Tools.viewEditString to show that order; nothing is
      // shown if the field is empty.
      String oid = order_field.getID();

      if(oid == null || oid.equals("")) { 
        EclipseOptionPane.showErrorMessage("MissingOrder", this, "Order must be filled in!");
        order_field.requestFocus();
      }
      else { 
        Tools.viewEditString(this, oid, true);
      }
    }
    else if (cmd.equals("OK")) {
      // This must be consolidating or merging from order
      boolean copy_all = Tools.uniBoolean(copy_all_field.getID());
      boolean leave_lines = Tools.uniBoolean(leave_lines_field.getID());

      // An order is always required. Line numbers are required only when Copy All is No.
      if(order_field.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("MissingOrder", this, "Order must be filled in.");
        order_field.requestFocus();
        return;
      }
      if(!copy_all && line_item_field.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("MissingLineItems", this, "The line items must be filled in.");
        line_item_field.requestFocus();
        return;
      }
      // Get from order ID and GEN
      String id = order_field.getID();
      // The selected ID is split on "." into order ID and generation; "1234.2" gives oid "1234"
      // and gen 2.
      String oid = Tools.field(id, ".", 1);
      int gen = Tools.uniInt(Tools.field(id, ".", 2));
      // The line-item ID is expanded from its value marks into a list of line numbers.
      EDynArray lines = new EDynArray(Tools.expandValueMarks(line_item_field.getID()));
      
      // Outside mode "S" the radio buttons are not shown, so the operation is always a merge with
      // leave_lines forced to true.
      if (mode.equals("S")) {
        if (from_button.isSelected()) {
          consolidateFromOrder(oid, gen, lines, copy_all, leave_lines);
        }
        else {  // Consolidate To
          consolidateToOrder(oid, gen, lines, copy_all, leave_lines);
        }
      }
      else {
        consolidateFromOrder(oid, gen, lines, copy_all, true);
      }
      // Set once the chosen subroutine has been called. Errors are caught and logged inside those
      // methods, so they do not reach here.
      return_value = OK_OPTION;
      closeWindow();
    }
  }
  
 /**
  *  Merge from order into current order.
  *  @param from_oid Source order's ID
  *  @param from_gen Source order's GEN
  *  @param lines    Line items from source order to merge
  *  @param copy_all True if copying all open line item of source order
  *  @param leave_lines True if leaving merged line items on source order
  */
  protected void consolidateFromOrder(String from_oid, int from_gen, EDynArray lines, boolean copy_all, boolean leave_lines) {
    // Each override starts as true (COGS only with the COGS.EDIT key) and is turned off only when the
    // user declines; the COGS prompt appears only with that key, so without it the original COGS is
    // never used.
    boolean ovrd_cogs = Authorization.checkKey("COGS.EDIT");
    boolean ovrd_price = true;
    boolean copyComment = true;
    int option;
    
    // Using the original COGS must be an authorized activity.
    if (Authorization.checkKey("COGS.EDIT")) {
       option = EclipseOptionPane.showConfirmDialog("OriginalCOGS", this, "Use original COGS?", "Order COGS", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
       if(option != EclipseOptionPane.YES_OPTION)
           ovrd_cogs = false;
    }
    // The price and comment prompts are always shown; any answer other than Yes turns that option
    // off.
    option = EclipseOptionPane.showConfirmDialog("OriginalPrice", this, "Use original price?", "Order Price", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
    if(option != EclipseOptionPane.YES_OPTION)
           ovrd_price = false;
    option = EclipseOptionPane.showConfirmDialog("attached comment", this, "Copy Attached Comments?", "Order Comments", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
    if(option != EclipseOptionPane.YES_OPTION)
           copyComment = false;
    // All ten arguments are inputs, and no result is read back after the call.
    try {
      OESubroutine sbr = new OESubroutine(
          order,
          "OE.MERGE.FROM.ORDER",
          10
      );
      
      sbr.setArg(0, order.getID());
      sbr.setArg(1, "" + order.getGen());
      sbr.setArg(2, from_oid);
      sbr.setArg(3, "" + from_gen);
      sbr.setArg(4, lines);
      sbr.setArg(5, copy_all);
      sbr.setArg(6, leave_lines);
      sbr.setArg(7, ovrd_price);
      sbr.setArg(8, ovrd_cogs);
      sbr.setArg(9, copyComment);
      sbr.call();
    } 
    catch (Exception e) {
      String msg = "Error encountered while calling OE.MERGE.FROM.ORDER.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }
  
  /**
   * Consolidate current order to another order.
   *
   * @param to_oid   The order of which line items will copied from current order
   * @param to_gen   The GEN of the target consolidation order
   * @param lines    Line numbers that will be copied
   * @param copy_all  If true, copy all open line items not just given line numbers
   * @param leave_lines  If true, leave consolidatable lines on 'from' ord.,
   *                     otherwise remove consolidated lines from the 'from' order.
   */
  protected void consolidateToOrder(String to_oid, int to_gen, EDynArray lines, boolean copy_all, boolean leave_lines) {
    // Slots 0 to 3 identify the current and target orders, 6 and 8 carry the flags and 9 the line
    // numbers. Slot 7 returns the error message; slots 4 and 5 are not set here.
    try {
      OESubroutine sbr = new OESubroutine(
          order,
          "OE.CONSOLIDATE.ORDER",
          10
      );

      sbr.setArg(0, order.getID());
      sbr.setArg(1, order.getGen());
      sbr.setArg(2, to_oid);
      sbr.setArg(3, "" + to_gen);
      sbr.setArg(6, leave_lines);
      sbr.setArg(8, copy_all);
      sbr.setArg(9, lines);
      
      sbr.call();
      
      String err_msg = sbr.getArg(7);
      // On success the target order opens in a new OrderEntry window, with its order type taken
      // from the first character of its ID, as for mode.
      if(!err_msg.equals("")) {
        EclipseOptionPane.showErrorMessage("ConsolidationErr", this, err_msg);
      }
      else {
        // Open new order
        EclipseWindowController.createWindow(
            this,
            new OrderEntry(to_oid.substring(0,1), to_oid, false, to_gen)
            );
      }
    } 
    catch (Exception e) {
      String msg = "Error encountered while calling OE.CONSOLIDATE.ORDER.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  
  /**
   * Copy All Yes locks and clears the line numbers. A new entity clears the chosen order and
   * reloads the open orders. A new order is checked before line validation is rebuilt for it.
   * Changes to other fields are ignored.
   */
  public void inputValueChanged(InputChangeEvent evt) {
    Object src = evt.getSource();
    String id = evt.getNewID();
    
    if (src.equals(copy_all_field)) {
      if(Tools.uniBoolean(id)) {
        line_item_field.setEditable(false);
        line_item_field.setValue("");
      }
      else {
        line_item_field.setEditable(true);
      }
    }
    else if(src.equals(entity_field)) {
      order_field.setValue("","");
      getOpenOrders();
    }
    else if(src.equals(order_field)) {
      // The order type is read from value 1 of attribute 110 of the chosen order's LEDGER record.
      String new_oid = Tools.field(order_field.getID(), ".", 1);
      String orderType = Tools.readRecord("LEDGER", new_oid, 110, 1).toString(); 
      String message;
        
      // Order types W, H and P are direct through stock orders; print an error
      if (orderType.equals("W") || orderType.equals("H") || orderType.equals("P")) {
        message = "The selected order cannot be a direct through stock order.";
        EclipseOptionPane.showErrorMessage("DtsOrder", this, message);
        order_field.setValue("");
        order_field.requestFocus();
      }
      // If the order type is L (Central PO with transfer) print an error 
      else if (orderType.equals("L")) {
        message = "The selected order cannot be a ";
        // Only the wording depends on whether the order ID starts with "T"; both cases are
        // rejected.
        if (new_oid.startsWith("T")) {
          message = message + "Central Purchase Order Transfer.";
        }
        else {
          message = message + "Central Purchase Order with Transfers.";
        }
        EclipseOptionPane.showErrorMessage("CentralPO", this, message);
        order_field.setValue("");
        order_field.requestFocus();
      }
      else {
        // The comparison uses the order ID without its generation, so every generation of the
        // current order is rejected.
        if (order.getID().equals(new_oid)) {
          message = "The selected order cannot be the current order (" + new_oid + ").";
          EclipseOptionPane.showErrorMessage("CurrentOrder", this, message);
          order_field.setValue("");
          order_field.requestFocus();
        }
        else if(!new_oid.equals("")) {
          // Set up validation for line items based on order  
          setLineItemValidation();
        }
      }
    }
  }


  /**
   * Set up validation for line item field for from order
   */
  protected void setLineItemValidation() {
    // With no order chosen, selected_order is cleared but the existing verifier and validation
    // stay on the line-item field.
    if (order_field.getID().equals("")) {
      selected_order = null;
    }
    else {
      // If we are merging, get the selected order, else we can use the current order
      if(from_button.isSelected()) {
        // Get order ID and GEN
        String id = order_field.getID();

        if(id.equals("")) {
          return;
        }

        String oid = Tools.field(id, ".", 1);
        int gid = Tools.uniInt(Tools.field(id, ".", 2));

        // Get order the user selected, in read only mode
        selected_order = Ledger.readLedger(this, oid, true, new EDynArray());
        if(selected_order != null) {
          // The generation number is looked up among the ledger's GEN_ID values, and the position
          // found becomes the active generation, so OPEN_ITEMS reflects that generation. If the
          // read returns null, the previous validation stays in place.
          int gen = Tools.locate("" + gid, selected_order.getAllGensField(Ledger.GEN_ID), 1, 0);
          selected_order.setGen(gen);
            
          line_item_verifier = new LineItemVerifier(line_item_field, selected_order.getEField(Ledger.OPEN_ITEMS));
          line_item_validation = new LineItemValidation(selected_order);
          line_item_field.setInputVerifier(line_item_verifier);
          line_item_field.setValidation(line_item_validation);
        }
      }
      else {
        line_item_verifier = new LineItemVerifier(line_item_field, order.getEField(Ledger.OPEN_ITEMS));
        line_item_validation = new LineItemValidation(order);
        line_item_field.setInputVerifier(line_item_verifier);
        line_item_field.setValidation(line_item_validation);
      }
    }
  }

  /**
   * Builds the UI with Merge selected, so leave-lines starts locked. The two radio buttons share a
   * ButtonGroup, so exactly one direction is active.
   */
  public void initContent() {
    // Radio buttons
    from_button = new EclipseRadioButton("Merge", "Merge Items From Another Order");
    to_button = new EclipseRadioButton("Consolidate", "Consolidate To New Order");
    from_button.addActionListener(this);
    from_button.setActionCommand("From");
    to_button.addActionListener(this);
    to_button.setActionCommand("To");
    from_button.setHorizontalTextPosition(SwingConstants.LEFT);
    to_button.setHorizontalTextPosition(SwingConstants.LEFT);
    from_button.setSelected(true);
    from_button.setMnemonic('F');
    to_button.setMnemonic('T');
    ButtonGroup bg = new ButtonGroup();
    bg.add(from_button);
    bg.add(to_button);

    // Validations
    Validation yn_val = new YNValidation();

    // Fields
    order_field = new InputField("Order", null, -1, false);
    entity_field = new InputField("Entity", new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1"), -1, false);
    copy_all_field = new InputField("Copy", yn_val, -1, false);
    line_item_field = new InputField("Line Item", null, -1, true);
    leave_lines_field = new InputField("Leave Line", yn_val, -1, false);
    leave_lines_field.setEditable(false);

    // Line Item Validation
    line_item_verifier = new LineItemVerifier(line_item_field, order.getEField(Ledger.OPEN_ITEMS));
    line_item_validation = new LineItemValidation(order);

    // Set widths
    order_field.setPreferredWidth(20);  
    line_item_field.setInputVerifier(line_item_verifier);
    line_item_field.setValidation(line_item_validation);

    addListeners();

    // Panels
    JPanel panel = new JPanel();
    panel.add(from_button);
    panel.add(to_button);

    InputPanel input_panel = new InputPanel();
    // The Merge/Consolidate choice and the leave-lines field appear only in mode "S", which
    // matches the OK handler treating every other mode as a merge.
    if(mode.equals("S")) {
      input_panel.add(panel);
    }
    input_panel.add("Entity", entity_field);
    input_panel.add("Order", order_field);
    input_panel.add("Copy All Lines", copy_all_field);
    input_panel.add("Line Numbers", line_item_field);
    if (mode.equals("S")) {
      input_panel.add("Leave Items on  Order", leave_lines_field);
    }

    EButton ok_button = new EButton(OK_OPTION, "OK");
    ok_button.setMnemonic('O');
    ok_button.setActionCommand("OK");
    ok_button.addActionListener(this);
    // With this set to false, Swing does not run the focused field's InputVerifier when the button
    // takes focus, so OK, View and Cancel work even when a field holds invalid input.
    ok_button.setVerifyInputWhenFocusTarget(false);
    EButton view_button = new EButton("View", "View");
    view_button.setMnemonic('V');
    view_button.setActionCommand("View");
    view_button.addActionListener(this);
    view_button.setVerifyInputWhenFocusTarget(false);
    EButton cancel_button = new EButton(CANCEL_OPTION, "Cancel");
    cancel_button.setMnemonic('C');
    cancel_button.setActionCommand("Cancel");
    cancel_button.addActionListener(this);
    cancel_button.setVerifyInputWhenFocusTarget(false);
    JPanel button_panel = new JPanel(new FlowLayout());
    button_panel.add(ok_button);
    button_panel.add(view_button);
    button_panel.add(cancel_button);

    setLayout(new BorderLayout());
    add(input_panel, BorderLayout.CENTER);
    add(button_panel, BorderLayout.SOUTH);
  }
  
  /**
   * Every field reports changes to inputValueChanged, which acts only on the copy-all, entity and
   * order fields.
   */
  protected void addListeners() {
    order_field.addInputChangeListener(this);
    entity_field.addInputChangeListener(this);
    copy_all_field.addInputChangeListener(this);
    line_item_field.addInputChangeListener(this);
    leave_lines_field.addInputChangeListener(this);
  }
  
  /**
   * The order being edited
   */
  protected Ledger order;
  /**
   * The source order for a merge, read in setLineItemValidation; null when no order is chosen.
   */
  protected Ledger selected_order;
  protected InputField entity_field;
  protected InputField order_field;
  protected InputField copy_all_field;
  protected InputField line_item_field;
  protected InputField leave_lines_field;
  protected LineItemVerifier line_item_verifier;
  protected LineItemValidation line_item_validation;
  protected EclipseRadioButton from_button;
  protected EclipseRadioButton to_button;
  /**
   * The first character of the current order's ID; "S" enables consolidation.
   */
  protected String mode;
  /**
   * Either "TO" or "FROM"; sent as argument 3 to the open-order subroutine.
   */
  protected String to_or_from;
  protected boolean just_opened;
  /**
   * Returned by getReturnValue; holds CANCEL_OPTION until OK finishes.
   */
  protected String return_value;
  
  private static final long serialVersionUID = 4390528845419640903L;
  private static final String CLASS_NAME = OEConsolidateOrder.class.getName();  
  private static final Logger LOGGER = Logger.getLogger(OEConsolidateOrder.CLASS_NAME);
  
  /**
   * Also used as the names of the OK and Cancel buttons.
   */
  public static final String OK_OPTION = "OK";
  public static final String CANCEL_OPTION = "Cancel";
}
