/*
 * A dialog pane for viewing or changing the type and location of one ledger line. When the frame
 * opens, getData checks the PRD.LOCATION.MAINT level and reads the Ledger for the order id held in
 * the tilde key, locking it unless the screen is view only. It then selects the generation whose
 * invoice id matches and calls OE.EDIT.PN.LOC.UPD in INIT mode to fill the fields and set
 * orig_location. Each change to type or location calls the same subroutine in INP.LOC mode, which
 * may return a pick list of locations. On close after OK, a changed type~location pair is sent in
 * UPDATE mode, and the ledger is unlocked unless isPrevLock() is true.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * This class implements the Location maintenance dialog in the ledger.
 */

public class InventoryHistoryLedgerLocation extends ContentPane implements ActionListener, InputChangeListener {

  /**
   * @param id tilde-delimited ledger key; fields 4 to 7 hold the order id,
   *           invoice number, ldid index and ledger type code
   */
  public InventoryHistoryLedgerLocation(String id) {
    this.id = id;
    setNoWindowCloseIfUnvalidated(true);
  }

  public String getID() {
    return id;
  }

// Methods of ContentPane
  public String getTitle() {
    return "Order Location Maintenance";
  }

  public String getReturnValue() {
    return return_value;
  }

// Methods of ActionListener
  public void actionPerformed(ActionEvent evt) {
    // Neither button saves anything; each only records a return value and closes.
    // windowCloseAllowed decides whether to update by checking for OK_BUTTON.
    String cmd = evt.getActionCommand();
    if (cmd.equals("Cancel")) {
      return_value = CANCEL;
      closeWindow();
    }
    else
    if (cmd.equals("OK")) {
      return_value = OK_BUTTON;
      closeWindow();
    }
  }

  /**
   * Always allows the close. Outside view-only mode it runs on every close, Cancel included, so
   * the unlock below happens here. For example, orig_location "S~A12" and a current "S~B07" after
   * OK lead to updateData.
   */
  public boolean windowCloseAllowed() {
    if (!isViewOnly()) {
      String new_location = type_field.getID() + "~" + location_field.getID();
      if (!new_location.equals(orig_location) && return_value.equals(OK_BUTTON)) {
        updateData();
        return_value = UPDATE;
      }
      if (!ledger.isPrevLock()) {
        ledger.unlock();
      }
    }
    return true;
  }


  /**
   * A type of "T" is never sent; the method sets CANCEL and returns.
   */
  protected void updateData() {
    if (type_field.getID().equals("T")) {
      return_value = CANCEL;
      return;
    }

    try {
      String ldid = Tools.field(id, "~", 6); 					// ldid inx
      EDynArray data = new EDynArray();
      data.set(1, type_field.getID());
      data.set(2, location_field.getID());
      // The subroutine uses five arguments in this class: 0 is the key, 1 the mode, 2 the data, 3
      // an error text and 4 extra data, which INIT uses for tag_auth.
      OESubroutine subr = new OESubroutine(ledger, "OE.EDIT.PN.LOC.UPD", 5, true, ldid);
      subr.setArg(0, id);
      subr.setArg(1, "UPDATE");
      subr.setArg(2, data);
      subr.setParentPane(this);

      subr.call();

      // An empty arg 3 means success; otherwise the message is shown and id and return_value are
      // left unchanged.
      String error = subr.getArg(3);
      if (!error.equals(""))
      {
        EclipseOptionPane.showErrorMessage("updateData", this, error);
        return;
      }
      // The subroutine may return a rewritten key, and later calls use it.
      id = subr.getArg(0);
      return_value = UPDATE;
    }
    catch (Exception e) {
      String msg = "Error encountered while calling OE.EDIT.PN.LOC.UPD.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  // Methods of InputChangeListener
  public void inputValueChanged(InputChangeEvent evt) {
    // Every path except a refused Tagged change ends in validateLocation. orig_loc carries the
    // value to restore if the user cancels the location pick list.
    Object source = evt.getSource();
    // This local id shadows the field, which is why validateLocation reads this.id.
    String id = evt.getNewID();
    String orig_loc = "";

    if (source.equals(type_field)) {
      if(id.equals("P") || id.equals("T"))
              location_field.setValue("");

      if (evt.getOldDisplayString().equals("Tagged")) {
        // tag_auth comes from INIT arg 4. Its values 1 to 3 hold the prompt, the authorization key
        // and the key level. An empty key falls back to the tagged-quantity defaults.
        String message = tag_auth.get(1).toString();
        String key = tag_auth.get(2).toString();
        int key_lvl = Tools.uniInt(tag_auth.get(3));
        if (key.isEmpty()) {
          message = "Change a Tagged Quantity";
          key = "OE.TAGGED.QTY.EDIT";
        }
        boolean ok = false;
        String s = OrderTools.isUserAuthorized(message, key, this, key_lvl, null, ledger);
        // A non-empty result from isUserAuthorized means the user was authorized.
        ok = !s.equals("");
        if(!ok) {
          // On refusal the old type id and text are restored and validation is skipped. Focus goes
          // to Cancel, which was set in initContent not to verify input when it takes focus.
          type_field.setID(evt.getOldID());
          type_field.setDisplayString(evt.getOldDisplayString());
          type_field.getPopupMenu().setVisible(false);
          cancel_button.requestFocus();
          return;
        }
      }
      location_field.setEnabled(!isViewOnly());
      orig_loc = location_field.getDisplayString();
    }
    else
      if (source.equals(location_field))
          orig_loc = evt.getOldID();
      
      // This runs for every source, not only location_field. For any other source orig_loc stays
      // empty.
      validateLocation(orig_loc);
  }

  protected void validateLocation() {
    validateLocation("");
  }
  
  /**
   * Sends the location in value 1 and the type in value 2, the reverse of the order UPDATE uses. A
   * non-empty arg 2 is a pick list, with display texts in field 1 and ids in field 2. Cancelling
   * restores orig_loc, "NEW" keeps the typed value and refocuses the field, and any other choice
   * replaces the location.
   */
  protected void validateLocation(String orig_loc) {
    try {
      String oid = ledger.getID();
      String led = ledger.toString();
      String ldid = Tools.field(this.id, "~", 6);               // ldid inx

      EDynArray data = new EDynArray();
      data.set(1, location_field.getID());
      data.set(2, type_field.getID());
      OESubroutine subr = new OESubroutine(oid, "OE.EDIT.PN.LOC.UPD", 5, led, ldid);
      subr.setArg(0, this.id);
      subr.setArg(1, "INP.LOC");
      subr.setArg(2, data);
      subr.call();

      // data is reused, and setValue replaces its contents with the returned list.
      data.setValue(subr.getArg(2));
      if (!data.equals("")) {
        EDynArray disp = data.get(1);
        EDynArray ids = data.get(2);

        MenuTableDialog mt =  new MenuTableDialog(this, this.getTitle(), disp, ids);
        mt.showDialog();
        if (mt.getSelectedRow() < 0) {
          location_field.setValue(orig_loc);
          location_field.requestFocus();
        }
        else
        if (mt.getSelectedID().equalsIgnoreCase("NEW")) {
          location_field.requestFocus();
        }
        else
          location_field.setValue(mt.getSelectedID());
      }
    }
    catch (Exception e) {
      String msg = "Error encountered while calling OE.EDIT.PN.LOC.UPD.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  /**
   * CANCEL is the default, so closing without OK never triggers an update.
   */
  public void frameOpened(EclipseFrameEvent evt) {
    return_value = CANCEL;
    getData();
  }

  /**
   * A level of -1 closes the screen, and any level below 2 makes it view only.
   */
  protected void getData() {
    int level = Authorization.getLevel("PRD.LOCATION.MAINT");
    if (level == -1) {
      EclipseOptionPane.showErrorMessage("getData(1)", this, "You are not authorized to view this screen.");
      closeWindow(false);
      return;
    }
    else
    if (level < 2) {
      setViewOnly(true);
    }

    String oid = Tools.field(id, "~", 4);
    String invn = Tools.field(id, "~", 5);
    String ldid = Tools.field(id, "~", 6);                // ldid inx
    String type = Tools.field(id, "~", 7);                // ledger type code

    EDynArray lockedMessage = new EDynArray();
    // In view-only mode no message holder is passed to readLedger. Otherwise a non-empty message
    // after the read switches the screen to view only.
    if(isViewOnly())
        lockedMessage = null;
                    
    ledger = Ledger.readLedger(this, oid, isViewOnly(), lockedMessage);
    if (lockedMessage != null && !lockedMessage.equals("")) {
        setViewOnly(true);
        EclipseOptionPane.showErrorMessage("InventoryHistoryLedgerLocation.getData", this, lockedMessage + "\nOrder Location Maintenance Screen will be view only.");
    }
    if (ledger == null) {
      EclipseOptionPane.showErrorMessage("getData(4)", this, "Unable to retrieve the Ledger record!");
      this.closeWindow();
      return;
    }

    EDynArray gids = ledger.getAllGensEField(Ledger.INVOICE_ID);
    // A position below 1 is treated as an invoice not found in any generation.
    int gen = Tools.locate(invn, gids, 1, 1);
    if (gen < 1) {
      EclipseOptionPane.showErrorMessage("getData(2)", this, "Invalid order.");
      this.closeWindow();
      return;
    }
    ledger.setGen(gen);

    if (type.equals("C") && ledger.getField(Ledger.CONSIGN_FLAG).equals("S")) {
      EclipseOptionPane.showErrorMessage("getData(3)", this, "Cannot view customer consignment transfer location.");
      this.closeWindow();
      return;
    }

    try {
      OESubroutine subr = new OESubroutine(ledger, "OE.EDIT.PN.LOC.UPD", 5, true, ldid);
      subr.setArg(0, this.id);
      subr.setArg(1, "INIT");
      subr.call();

      String error = subr.getArg(3);
      if (!error.equals("")) {
        EclipseOptionPane.showErrorMessage("getData(4)", this, error);
        this.closeWindow();
          return;
      }

      // INIT returns these fields: 1 is a read-only flag, 3 the product, 4 the quantity, 5 the
      // type id, 6 the location and 7 an in-process flag.
      EDynArray data = new EDynArray(subr.getArg(2));
      tag_auth = new EDynArray(subr.getArg(4));
      if (Tools.uniBoolean(data.get(1))) {   // read-only flag
        setViewOnly(true);
      }

      // If nothing above set view-only mode, the ledger's own view-only state applies.
      if (!isViewOnly())
        setViewOnly(ledger.isViewOnly());

      product_field.setValue(data.get(3));
      qty_field.setValue(data.get(4));
      location_field.setValue(data.get(6));

      String id = data.toString(5);
      String desc = "";
      // The description comes from the tables built in initContent. "T" instead shows "Tagged",
      // clears the type id and disables the location. Any id starting with "W" shows "Warehouse"
      // and locks the type field.
      int pos = Tools.locate(id, type_ids, 1, 1);
      if (pos > 0) {
        desc = type_disp.toString(1, pos);
      }
      if (id.equals("T")) {
        desc = "Tagged";
        id = "";
        location_field.setEnabled(false);
      }
      else
      if (id.startsWith("W")) {
        desc = "Warehouse";
        type_field.setEnabled(false);
        location_field.requestFocus();
      }
      if (!Authorization.checkKey("OE.PRODUCT.TYPE.EDIT")) {      	
        type_field.setEnabled(false);
      }
      type_field.setID(id);
      type_field.setDisplayString(desc);
      // This baseline is taken after those overrides. A Tagged line with location A12 gives
      // "~A12", and type S gives "S~A12".
      orig_location = type_field.getID() + "~" + location_field.getID();
      
      if(Tools.uniBoolean(data.get(7))) { // In process flag
          EclipseOptionPane.showErrorMessage("getData(7)", this, "Inprocess Qty - No Editing Allowed");
          // The lock is released at once. Because the screen is now view only, windowCloseAllowed
          // will not unlock again.
          ledger.unlock();
          setViewOnly(true);
          cancel_button.requestFocus();
      }
    }
    catch (Exception e) {
      String msg = "Error encountered while calling OE.EDIT.PN.LOC.UPD.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      this.closeWindow();
    }
  }

 public void initContent() {
    EDynArray locTypes = Tools.getProdLocTypes(0, 0);
    type_ids = locTypes.get(1);
    type_disp = locTypes.get(2);

    // The "E" entry is appended after the last value of each table, so ids and display texts stay
    // aligned by position.
    type_ids.set(1, type_ids.dcount(1) + 1, "E");
    type_disp.set(1, type_disp.dcount(1) + 1, "E - Exceptional");
    // Replacing '-' with SVM splits a text such as "E - Exceptional" into two subvalues.
    EDynArray type_tbl = new EDynArray(type_disp.toString().replace('-', EDynArray.SVM));
    Validation type_val = new DataValidation(type_ids, type_disp, type_tbl);

    product_field = new InputField("productInput", null, -1, true);
    qty_field = new NumberInput("quantityInput", 0, 0, true);

    // a Tagged type blocks closing the window from this field
    type_field = new InputField("typeInput", type_val, -1, false) {
    		// Any other case defers to the superclass.
    		public int canReleaseFocus(EComponent target, boolean help, boolean close_window) {
    			if (close_window && getDisplayString().equals("Tagged"))
    				return 0;
    			return super.canReleaseFocus(target, help, close_window);
    		}
    };
    
    
    location_field = new InputField("locationInput", null, -1, true);

    product_field.setPreferredWidth(20);
    product_field.setEditable(false);
    qty_field.setEditable(false);
    qty_field.setNegativesAllowed(true);
    this.addViewOnlyComponent(type_field);
    this.addViewOnlyComponent(location_field);

    type_field.addInputChangeListener(this);
    location_field.addInputChangeListener(this);

    InputPanel input_panel = new InputPanel();
    input_panel.add("Product", product_field);
    input_panel.add("Quantity", qty_field);
    input_panel.add("Type", type_field);
    input_panel.add("Location", location_field);

    EButton ok_button = new EButton("", "OK", 'O', this);
    cancel_button = new EButton("", "Cancel", 'C', this);
    // This lets focus move to Cancel without validating the field being left, which
    // inputValueChanged relies on.
    cancel_button.setVerifyInputWhenFocusTarget(false);
    JPanel button_panel = new JPanel(new FlowLayout());
    button_panel.add(ok_button);
    button_panel.add(cancel_button);

    this.setLayout(new BorderLayout());
    this.add(input_panel, BorderLayout.CENTER);
    this.add(button_panel, BorderLayout.SOUTH);
  }
  
  /**
   * Filled from INIT arg 4 and read only when the user leaves the Tagged type.
   */
  public EDynArray tag_auth = new EDynArray();

// Fields
  protected String return_value;

  protected InputField product_field;
  protected NumberInput qty_field;
  protected InputField type_field;
  protected InputField location_field;

  protected EDynArray type_disp;
  protected EDynArray type_ids;

  protected String id;

  protected Ledger ledger;
  /**
   * Holds the type~location pair as loaded, used to detect a change on close.
   */
  protected String orig_location;

  // Constants
  public static final String CANCEL = "Cancel";
  public static final String UPDATE = "Update";
  /**
   * This differs from the "OK" action command and marks that OK was pressed.
   */
  public static final String OK_BUTTON = "ok_button";
  
  protected EButton cancel_button;
  private static final String CLASS_NAME = InventoryHistoryLedgerLocation.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
