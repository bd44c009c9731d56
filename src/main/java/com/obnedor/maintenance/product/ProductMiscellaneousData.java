/*
 * Shows and edits a product record's miscellaneous fields in a Swing pane: direct-ship vendor,
 * tread depth, duty code, dimensions, exclusion flags, web-ready flag and others. initContent
 * builds three panels of inputs, and most of them register this pane as their change listener.
 * frameOpened starts a change set on the product and then fills the inputs through display. Each
 * edit comes back through inputValueChanged, which writes it into the product under the field key
 * that matches the source component. Closing the window checks product.isChanged and commits or
 * discards the edits, and getExternalMenus must create the field-level security object before
 * addSecureComponents uses it.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.DialogConstants;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductMiscellaneousData
    extends ContentPane
    implements InputChangeListener, ActionListener, DialogConstants {
  private static final long serialVersionUID = 1L;
  /**
   * The record every input reads from in display and writes to in inputValueChanged; it is shared
   * with the caller through the constructor.
   */
  private Product product;
  private EclipseCheckBox prepaid_fet;
  private EclipseCheckBox direct_ship;
  private EclipseCheckBox tpcx_rationalized;
  /**
   * The two TPCx boxes only show stored values: they are disabled, have no listener and never
   * write back to the product.
   */
  private EclipseCheckBox tpcx_dead_stock;
  private JLabel tpcx_rationalized_label;
  private JLabel tpcx_dead_stock_label;
  private InputField default_dir;
  private NumberInput orig_trend;
  private InputField duty_code;
  private InputField country_manu;
  private NumberInput eroute_time;
  private NumberInput eroute_volume;
  private NumberInput order_inv;
  private EclipseCheckBox disable_dup;
  private InputField second_serial;
  private NumberInput width;
  private NumberInput length;
  private NumberInput depth;
  private InputField inv_account;
  private EclipseCheckBox excl_onhold;
  private EclipseCheckBox excl_level;
  private EclipseCheckBox exclEDI856Dir;
  private EclipseCheckBox exclCrossDock;
  private EclipseCheckBox exclGPCheck;
  private InputField label_per;
  private InputField key_system;
  private InputField web_ready_field;
  /**
   * Key under which web_ready_field is registered with field-level security in
   * addSecureComponents.
   */
  public static String WEB="WEB";
  /**
   * Stays null until getExternalMenus creates it, so addSecureComponents depends on that method
   * running first.
   */
  private FieldLevelSecurity fld_lvl_security;
  private static final Logger LOGGER = Logger.getLogger(ProductMiscellaneousData.class);

  public ProductMiscellaneousData(Product prd) {
    super();
    product = prd;
  }

  public ProductMiscellaneousData(Product prd, boolean view_only) {
    super();
    // Sets the view-only flag first; display later reads view_only to decide whether default_dir
    // and second_serial may be enabled.
    setViewOnly(view_only);
    product = prd;
  }

/*	*****************************************************************
   ***			  								  			***
   ***			Implemented Methods				 	   		***
   ***										  				***
   ***************************************************************    */

  /**
   * Called when this contained component is closing.
   * This method checks for any outstanding product changes.
   * If there are any product changes; the user is prompted to save or exit
   * with no changes.
   * @return false if the user cancels, otherwise true
   */
  @Override
  public boolean windowCloseAllowed() {

    // Prompts only when the product reports pending changes; an unchanged product closes with no
    // dialog and keeps its return value.
    if (product.isChanged()) {
      int ans = EclipseOptionPane.showSaveDialog(this);
      if (ans == EclipseOptionPane.CANCEL_OPTION) {  //Cancel
        return false;
      } else if (ans == EclipseOptionPane.YES_OPTION) {  //Yes
        // Yes saves the edits and reports "OK" to the caller; any answer other than Cancel or Yes
        // discards them and reports "Close".
        product.commitChanges();
        setReturnValue("OK");
      } else {
        product.ignoreChanges();
        setReturnValue("Close");
      }
    }

    // Runs whatever the answer was and discards any change stack still open, such as the one
    // frameOpened starts, so none is left behind after the pane closes.
    if (product.hasChangeStack()) {
      product.ignoreChanges();
    }
    return true;
  }

//********************************************************************
//***                                                              ***
//***          Implemented ActionListener Method                   ***
//***                                                              ***
//*******************************************************************

  @Override
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();

    // The only command handled is "Exit", which comes from the File menu item that
    // getExternalMenus adds with this pane as its listener.
    if (cmd.equals("Exit")) {
      closeWindow();
    }
  }

//********************************************************************
//***                                                              ***
//***          Implemented InputChangeListener Abstract Method     ***
//***                                                              ***
//********************************************************************
  @Override
  public void inputValueChanged(InputChangeEvent evt) {
    // Dispatches on which component raised the event, and new_id carries the new value in the form
    // the product stores; a source that matches no branch, such as the TPCx boxes, changes
    // nothing.
    Object src = evt.getSource();
    String new_id = evt.getNewID();
    // Stays empty when the web-ready choice is the blank entry, so an unset flag is stored as an
    // empty value.
    String webValue = "";
    if (src.equals(prepaid_fet)) {
      product.setField(Product.PREPAID_FET, new_id);
    } else if (src.equals(orig_trend)) {
      product.setField(Product.TREAD_DEPTH, new_id);
    } else if (src.equals(direct_ship)) {
      // Checking direct ship makes the vendor field editable; unchecking it disables the field and
      // clears both the field and the stored vendor, so a vendor is never kept without the flag.
      if (Tools.uniBoolean(new_id)) {
        default_dir.setEnabled(true);
      } else {
        default_dir.setEnabled(false);
        default_dir.setValue("");
        product.setField(Product.DIRECT_ORDER_VEND, "");
      }
      product.setField(Product.DIRECT_ORDER_FLAG, new_id);
    } else if (src.equals(default_dir)) {
      product.setField(Product.DIRECT_ORDER_VEND, new_id);
    } else if (src.equals(duty_code)) {
      product.setField(Product.DUTY_HARM_CODE, new_id);
    } else if (src.equals(country_manu)) {
      product.setField(Product.MANU_COUNTRY, new_id);
    } else if (src.equals(web_ready_field)) {
      // Reads the field's own ID instead of new_id and maps the shown words back to stored codes:
      // choosing "Yes" stores "1", "No" stores "0", and the blank entry stores "".
      if (web_ready_field.getID().equals("Yes")) {
        webValue = "1";
      } else if (web_ready_field.getID().equals("No")) {
        webValue = "0";
      }
      product.setField(Product.WEB_READY, Tools.trim(webValue));
    } else if (src.equals(eroute_time)) {
      product.setField(Product.SERVICE_TIME, new_id);
    } else if (src.equals(eroute_volume)) {
      product.setField(Product.SPECIAL_VOL, new_id);
    } else if (src.equals(order_inv)) {
      product.setField(Product.ORD_INV_FACTOR, new_id);
    } else if (src.equals(disable_dup)) {
      product.setField(Product.DISABLE_DUP_FLAG, new_id);
    } else if (src.equals(second_serial)) {
      product.setField(product.SECONDARY_SERIAL_NUM, new_id);
    } else if (src.equals(width)) {
      product.setField(Product.WIDTH, new_id);
    } else if (src.equals(length)) {
      product.setField(Product.LENGTH, new_id);
    } else if (src.equals(depth)) {
      product.setField(Product.DEPTH, new_id);
    } else if (src.equals(excl_onhold)) {
      product.setField(Product.EXCL_ONHOLD, new_id);
    } else if (src.equals(excl_level)) {
      product.setField(Product.EXCL_LEVEL, new_id);
    } else if (src.equals(inv_account)) {
      // The inventory account override is not written directly; overrideInvAccount first checks
      // on-hand stock and may reject the change.
      overrideInvAccount(evt);
    }
    else if (src.equals(label_per)) {
      product.setField(Product.ITEM_TAG_LABEL_PER, new_id);
    } else if (src.equals(key_system)) {
      product.setField(Product.KEY_SYSTEM, new_id);
    } else if (src.equals(exclEDI856Dir)) {
      product.setField(Product.EXCL_EDI_856_DIR, new_id);
    } else if (src.equals(exclCrossDock)) {
      product.setField(Product.EXCL_CROSS_DOCK, new_id);
    } else if (src.equals(exclGPCheck)) {
      product.setField(Product.EXCL_GP_CHECK, new_id);
    }
  }

  /*******************************************************************
   ***                                                             ***
   ***     Protected/Private Methods                               ***
   ***                                                             ***
   **************************************************************** */

  /**
   * Display the general data from product.
   *
   */
  protected void display() {

    // Each stored value is turned into a string with toString and pushed into its input, and the
    // order of the steps does not matter except for the enabling checks below.
    prepaid_fet.setValue(product.getField(Product.PREPAID_FET).toString());
    orig_trend.setValue(product.getField(Product.TREAD_DEPTH).toString());
    tpcx_rationalized.setValue(product.getField(Product.TPCX_IS_RATIONALIZED).
                               toString());
    tpcx_dead_stock.setValue( product.getField(product.TPCX_IS_DEAD_STOCK).
                             toString());
    direct_ship.setValue(product.getField(Product.DIRECT_ORDER_FLAG).toString());
    // Enables the vendor field under the same rule inputValueChanged applies: direct ship must be
    // set, and the pane must not be view-only.
    if (direct_ship.isSelected()) {
      default_dir.setEnabled(!view_only);
    } else {
      default_dir.setEnabled(false);
    }
    String ven_id = product.getField(Product.DIRECT_ORDER_VEND).toString();
    // For a non-empty vendor ID, reads field 1 of the ENTITY record to get a display name; when no
    // record is found, the ID itself is used as the name.
    if (! (ven_id.equals(""))) {
      EDynArray name = Tools.readRecord("ENTITY", ven_id, 1);
      if (name == null) {
        name = new EDynArray(ven_id);
      }
      default_dir.setValue(ven_id, name.toString());
    }
    duty_code.setValue(product.getField(Product.DUTY_HARM_CODE).toString());
    country_manu.setValue(product.getField(Product.MANU_COUNTRY).toString());
    eroute_time.setValue(product.getField(Product.SERVICE_TIME).toString());
    eroute_volume.setValue(product.getField(Product.SPECIAL_VOL).toString());
    order_inv.setValue(product.getField(Product.ORD_INV_FACTOR).toString());
    disable_dup.setValue(product.getField(Product.DISABLE_DUP_FLAG).toString());

    second_serial.setValue(product.getField(product.SECONDARY_SERIAL_NUM).
                           toString());
    // The secondary serial number is editable only for serialized products; isSerialized runs a
    // subroutine on every display, and a failed call counts as not serialized.
    if (isSerialized()) {
      second_serial.setEnabled(!view_only);
    } else {
      second_serial.setEnabled(false);
    }
    width.setValue(product.getField(Product.WIDTH).toString());
    length.setValue(product.getField(Product.LENGTH).toString());
    depth.setValue(product.getField(Product.DEPTH).toString());
    String acct = product.getField(Product.INV_ACCT_OVRD).toString();
    label_per.setValue(product.getField(Product.ITEM_TAG_LABEL_PER).toString());
    key_system.setValue(product.getField(Product.KEY_SYSTEM).toString());
    // Shows the override account with a name taken from attribute 3 of the GENLED record, and
    // falls back to a new empty EDynArray when the record is missing.
    if (!acct.equals("")) {
      EDynArray name = Tools.readRecord("GENLED", acct, 3);
      if (name == null) {
        name = new EDynArray();
      }
      inv_account.setValue(acct, name.toString());
    }
    excl_level.setValue(product.getField(Product.EXCL_LEVEL).toString());
    excl_onhold.setValue(product.getField(Product.EXCL_ONHOLD).toString());
    exclEDI856Dir.setValue(product.getField(Product.EXCL_EDI_856_DIR).toString());
    exclCrossDock.setValue(product.getField(Product.EXCL_CROSS_DOCK).toString());
    exclGPCheck.setValue(product.getField(Product.EXCL_GP_CHECK).toString());
    // web ready flag 0 shows 'No', 1 shows 'Yes', anything else stays blank
    String webReady = "";
    if (product.getField(Product.WEB_READY).toString().equals("0")) {
      webReady = "No";
    } else if (product.getField(Product.WEB_READY).toString().equals("1")) {
      webReady = "Yes";
    }
    web_ready_field.setValue(webReady);
  }

  /**
   * Determines whether this product is serialized.
   *
   * @return boolean indicating whether this product is serialized.
   */
  private boolean isSerialized() {
    // Starts as false, so any failure leaves the product treated as not serialized.
    boolean serialized = false;

    //Call JAVA.PRD.CHK.SERIALIZED
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.PRD.CHK.SERIALIZED", 2);
    // Argument 0 passes the product ID in, and argument 1 holds the subroutine's answer once call
    // returns; uniBoolean converts that answer to a boolean.
    sub.setArg(0, product.getID());
    try {
      sub.call();
      serialized = Tools.uniBoolean(sub.getArg(1));
    } catch (Exception ex) {
    	LOGGER.error("Failed to complete call to subroutine JAVA.PRD.CHK.SERIALIZED.", ex);
    }
    return serialized;
  }

  /**
   * Check for onhands and if there are onhands prompt user
   * @param e InputChangeEvent
   */
  private void overrideInvAccount(InputChangeEvent e) {
    //Check for onhands, if there are onhands prompt user
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.PRD.GET.ONHAND", 2);
    // Argument 0 is the product ID, and argument 1 returns the on-hand quantity, which uniLong
    // converts.
    sub.setArg(0, product.getID());
    try {
      sub.call();
      long onhand = Tools.uniLong(sub.getArg(1));

      // Any non-zero quantity, negative as well as positive, blocks the change.
      if (onhand != 0) {
        //Don't let user change account override
        EclipseOptionPane.showErrorMessage("error1", this,
                                           "Onhands must be Zero before changing inventory override account");

        // Puts the old ID and display string back into the field, so the screen again matches the
        // product, which was never updated.
        inv_account.setValue(e.getOldID(), e.getOldDisplayString());

      } else {
        // Only a zero on-hand quantity lets the new account reach the product.
        product.setField(product.INV_ACCT_OVRD, e.getNewID());
      }
    } catch (Exception ex) {
    	// When the call fails, the error is logged and the product field is left as it was.
    	LOGGER.error("Failed to complete call to subroutine JAVA.PRD.GET.ONHAND.", ex);
    }
  }

  private void addSecureComponents() {
    // The Web Ready field is put under field-level security, and locked when not authorized,
    // only when the user has restrictions.
    // fld_lvl_security is created in getExternalMenus, so that method must run before this one.
    if (fld_lvl_security.hasRestrictions()) {
      fld_lvl_security.addSecureComponent(web_ready_field, WEB);
      // Applies the security settings after web_ready_field has been registered, so the field is
      // covered by them.
      fld_lvl_security.secureComponents();
    }
  }
  /*******************************************************************
   ***                                                             ***
   ***     Inherited ContentPane Abstract Methods                  ***
   ***                                                             ***
   **************************************************************** */

  @Override
  public void frameOpened(EclipseFrameEvent ev) {
    // Clears the return value, so a close with no pending changes reports an empty result instead
    // of a value from an earlier session.
    setReturnValue("");
    // Begins change tracking before display fills the inputs, so windowCloseAllowed has a change
    // set for isChanged, commitChanges and ignoreChanges to act on.
    product.startChanges();
    display();
  }

  /**
   * Initialize the gui for this product pane.
   *
   */
  @Override
  public void initContent() {

    // The three builder methods create every input field, so initContent must run before display
    // or inputValueChanged touch those fields.
    JPanel p = new JPanel(new BorderLayout());
    p.add(createDirect(), BorderLayout.NORTH);
    p.add(createFields(), BorderLayout.CENTER);
    p.add(createBoxes(), BorderLayout.SOUTH);
    setLayout(new BorderLayout());
    add(p, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);

    // The window title ends with the product's first description line.
    setTitle("Product Miscellaneous Information - " +
             product.getField(product.DESC_LINE_1).toString());

  }

  /**
   * Create the status bar for the product pane.
   *
   * @return The filled in status bar.
   */
  private EclipseStatusBar createStatusBar() {

    EclipseStatusBar bar = new EclipseStatusBar();

    // The product ID and the view-only label share the status bar in a 0.6 to 0.4 ratio.
    bar.add("Product : ", new JLabel(product.getID()), .6);
    bar.add(getViewOnlyLabel(), .4);

    return bar;
  }

  /**
   * Indicates that this pane supplies its own menu items.
   * @return true
   */
  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * Create the menu items for the product pane.
   *
   * @return The filled in menu items for this product.
   */
  @Override
  public Component[] getExternalMenus() {
    EMenu[] menu = new EMenu[1];
    menu[0] = new EMenu("File", 'F');
    // Registers this pane as the item's listener, so choosing Exit reaches actionPerformed.
    menu[0].addItem("Exit", 120, 0, this);
    //call during creation of menu items
    fld_lvl_security = new FieldLevelSecurity(this,"PRODUCT.MAINT.LEVEL",2,"PRODUCT.MAINT.LEVEL");
    // Runs right after the security object is created, which meets the ordering rule
    // addSecureComponents relies on.
    addSecureComponents();
    return menu;

  }
  /*******************************************************************
   ***                                                             ***
   ***     Create GUI Component Methods                            ***
   ***                                                             ***
   **************************************************************** */

  /**
   * Create the multi-select checkbox used for this product.
   *
   * @return The constructed panel of checkboxes.
   */
  private JPanel createBoxes() {
    // Each checkbox reports its changes to inputValueChanged and is registered as a view-only
    // component.
    disable_dup = new EclipseCheckBox("disable_dup",
                                      "Disable Duplicate Order Check");
    disable_dup.addInputChangeListener(this);
    addViewOnlyComponent(disable_dup);
    excl_onhold = new EclipseCheckBox("excl_onhold",
                                       "Exclude Detail Lot From Avail if On Hold");
    excl_onhold.addInputChangeListener(this);
    addViewOnlyComponent(excl_onhold);
    excl_level = new EclipseCheckBox("excl_level",
                                      "Exclude Detail Lot From Avail if Inspect Level/Qual Rank Not Met");
    addViewOnlyComponent(excl_level);
    excl_level.addInputChangeListener(this);

    exclEDI856Dir = new EclipseCheckBox("exclEDI856Dir",
    "Exclude from EDI 856 Directs Processing");
    addViewOnlyComponent(exclEDI856Dir);
    exclEDI856Dir.addInputChangeListener(this);

    exclCrossDock = new EclipseCheckBox("exclCrossDock",
                                      "Exclude from Cross Docking");
    addViewOnlyComponent(exclCrossDock);
    exclCrossDock.addInputChangeListener(this);

    exclGPCheck = new EclipseCheckBox("exclGPCheck",
                                      "Exclude from GP% Check");
    addViewOnlyComponent(exclGPCheck);
    exclGPCheck.addInputChangeListener(this);

    // The 3 by 2 grid fills row by row, so disable_dup and excl_level share the first row,
    // excl_onhold and exclEDI856Dir the second, and the last two boxes the third.
    JPanel p = new JPanel(new GridLayout(3, 2));

    p.add(disable_dup);
    p.add(excl_level);
    p.add(excl_onhold);
    p.add(exclEDI856Dir);
    p.add(exclCrossDock);
    p.add(exclGPCheck);
    p.setBorder(BorderFactory.createTitledBorder(""));

    return p;
  }

  /**
   * Create the select Direct Ship, Default Direct Vendor and
   * Prepaid FET fields used for this product.
   *
   * @return The constructed direct directOrderVend panel.
   */
  private JPanel createDirect() {
    prepaid_fet = new EclipseCheckBox("prepaid_fet", "Prepaid FET");
    prepaid_fet.addInputChangeListener(this);
    addViewOnlyComponent(prepaid_fet);

    // Web Ready
    EDynArray webReadyList = new EDynArray();
    // Row 1 of the list holds three choices: a blank entry, "Yes" and "No"; the blank entry lets
    // the flag stay unset, matching the empty value inputValueChanged stores.
    webReadyList.set(1, 1, "");
    webReadyList.set(1, 2, "Yes");
    webReadyList.set(1, 3, "No");

    // This field is not passed to addViewOnlyComponent; the only locking shown for it comes from
    // field-level security in addSecureComponents.
    web_ready_field = new InputField("web_ready_field", new DataValidation(webReadyList), 3, true);
    web_ready_field.addInputChangeListener(this);

    direct_ship = new EclipseCheckBox("direct_ship", "Direct Ship Item");
    direct_ship.addInputChangeListener(this);
    addViewOnlyComponent(direct_ship);
    // Each TPCx box is built with an empty caption and placed west of a separate JLabel in its own
    // panel, so the label text sits beside the disabled box.
    tpcx_rationalized = new EclipseCheckBox("tpcx_rationalized", "");
    tpcx_rationalized.setEnabled(false);
    tpcx_rationalized_label = new JLabel( "TPCx Rationalized" );
    JPanel tpcx_rationalized_panel = new JPanel( new BorderLayout() );
    tpcx_rationalized_panel.add(tpcx_rationalized, BorderLayout.WEST);
    tpcx_rationalized_panel.add(tpcx_rationalized_label,BorderLayout.CENTER);

    tpcx_dead_stock = new EclipseCheckBox("tpcx_dead_stock", "");
    tpcx_dead_stock.setEnabled(false);
    tpcx_dead_stock_label = new JLabel( "TPCx Dead Stock" );
    JPanel tpcx_dead_stock_panel = new JPanel( new BorderLayout() );
    tpcx_dead_stock_panel.add(tpcx_dead_stock, BorderLayout.WEST);
    tpcx_dead_stock_panel.add(tpcx_dead_stock_label,BorderLayout.CENTER);

    default_dir = new InputField("default_dir",
                                 new Validation("S:VERF.VEN.ID", ""), -1, true);
    default_dir.setPreferredWidth(50);
    //field for web ready flag

    web_ready_field.setPreferredWidth(20);
    // Vendor edits go to inputValueChanged, while display controls whether the field is enabled,
    // based on the direct-ship flag.
    default_dir.addInputChangeListener(this);
    addViewOnlyComponent(default_dir);

    InputPanel checkPanel = new InputPanel();
    checkPanel.add(prepaid_fet);
    checkPanel.add(tpcx_rationalized_panel);
    checkPanel.add(tpcx_dead_stock_panel);

    JPanel ven = new JPanel(new BorderLayout());

    ven.add(default_dir, BorderLayout.WEST);
    ven.setBorder(BorderFactory.createTitledBorder("Default Direct Vendor"));

    JPanel web = new JPanel(new BorderLayout());
    web.add(web_ready_field, BorderLayout.WEST);
    web.setBorder(BorderFactory.createTitledBorder("Web Ready"));
    web.setSize(25, 25);

    JPanel vendorPanel = new JPanel(new BorderLayout());
    // Direct ship sits above the vendor and web-ready panels, which share the row below it on the
    // west and east sides.
    vendorPanel.add(direct_ship, BorderLayout.NORTH);
    vendorPanel.add(ven, BorderLayout.WEST);
    vendorPanel.add(web, BorderLayout.EAST);

    InputPanel result = new InputPanel();
    result.add(checkPanel, vendorPanel);
    return result;
  }

  /**
   * Create the multi-select fields used for this product.
   *
   * @return The constructed panel of fields.
   */
  private JPanel createFields() {

    // Tread depth takes one decimal place, at most 4 characters and a maximum of 32.0; for
    // example, 31.5 fits within both limits.
    orig_trend = new NumberInput("orig_trend");
    orig_trend.setPreferredWidth(15);
    orig_trend.setMRAndDecimalPlaces(1);
    orig_trend.setMaximumCharacters(4);
    orig_trend.setMaximumRange(32.0);
    orig_trend.addInputChangeListener(this);
    addViewOnlyComponent(orig_trend);
    duty_code = new InputField("duty_code",
                               new Validation("HARM.CODE", ""), -1, true);
    duty_code.addInputChangeListener(this);
    duty_code.setPreferredWidth(15);
    addViewOnlyComponent(duty_code);

    eroute_time = new NumberInput("eroute_time");
    eroute_time.addInputChangeListener(this);
    addViewOnlyComponent(eroute_time);
    eroute_volume = new NumberInput("eroute_volume");
    // Special volume takes three decimal places up to 99.999.
    eroute_volume.setMRAndDecimalPlaces(3);
    eroute_volume.setMaximumRange(99.999);
    eroute_volume.addInputChangeListener(this);
    addViewOnlyComponent(eroute_volume);

    order_inv = new NumberInput("order_inv");
    order_inv.setMRAndDecimalPlaces(2);
    addViewOnlyComponent(order_inv);
    order_inv.addInputChangeListener(this);

    // No validation object is given, so the secondary serial number is entered as plain text.
    second_serial = new InputField("second_serial", null, -1, true);
    second_serial.addInputChangeListener(this);
    addViewOnlyComponent(second_serial);

    width = new NumberInput("width");
    width.setMRAndDecimalPlaces(2);
    addViewOnlyComponent(width);
    width.addInputChangeListener(this);

    length = new NumberInput("length");
    length.setMRAndDecimalPlaces(2);
    addViewOnlyComponent(length);
    length.addInputChangeListener(this);

    depth = new NumberInput("depth");
    depth.setMRAndDecimalPlaces(2);

    depth.addInputChangeListener(this);
    addViewOnlyComponent(depth);

    // Country of manufacture is given a length of 25, with no validation object.
    country_manu = new InputField("country_manu", null, 25, true);
    country_manu.addInputChangeListener(this);
    addViewOnlyComponent(country_manu);

    // The account override is checked by its own validation, and its change listener sends edits
    // into the on-hand check in overrideInvAccount.
    inv_account = new InputField("inv_account",
                                 new Validation("S:VERF.GL.INVOVRD", "TGENLED;X;3;3"), -1, true);
    inv_account.addInputChangeListener(this);
    addViewOnlyComponent(inv_account);

    label_per = new InputField("ItemTagLabelPer",
                               new Validation("D:,Item,Delivery Group", ""), -1, true);
    label_per.addInputChangeListener(this);
    addViewOnlyComponent(label_per);
    key_system = new InputField("key_system",
                                new Validation("C:VALID.KEY.SYSTEMS", ""), 10, true);
    key_system.addInputChangeListener(this);
    addViewOnlyComponent(key_system);

    // Most rows hold four label and input pairs, each spanning 2 grid columns, across columns 0 to
    // 7; labels get weight 0, so extra width goes to the inputs.
    JPanel p = new JPanel( new GridBagLayout() );
    GridBagConstraints gc = Tools.createConstraints();

    gc.gridx = 0;
    gc.weightx= 0.0;

    gc.gridy = 0;
    gc.gridwidth = 2;
    p.add(new JLabel( "Original Tread Depth" ), gc);

    gc.gridx += 2;
    gc.weightx = 1.0;
    p.add(orig_trend, gc);

    gc.gridx += 2;
    gc.weightx = 0.0;
    p.add(new JLabel( "Duty Harmonizing Code" ), gc);

    gc.gridx += 2;
    gc.weightx = 1.0;
    p.add(duty_code, gc);

    gc.gridx = 0;
    gc.gridy++;
    gc.weightx = 0.0;
    p.add(new JLabel( "Country of Manufacture" ), gc);

    gc.gridx += 2;
    gc.weightx = 1.0;
    p.add(country_manu, gc);

    gc.gridx += 2;
    gc.weightx = 0.0;
    p.add(new JLabel( "Order To Inventory Factor For SOE" ), gc);

    gc.gridx += 2;
    gc.weightx = 1.0;
    p.add(order_inv, gc);

    gc.gridx = 0;
    gc.weightx = 0.0;
    gc.gridy++;
    p.add(new JLabel( "ERoute Time To Deliver" ), gc);

    gc.gridx += 2;
    // Narrows the span to 1 so the time input sits in column 2 and "Minutes" in column 3; the span
    // goes back to 2 for the volume label at columns 4 and 5.
    gc.gridwidth = 1;
    gc.weightx = 0.5;
    p.add(eroute_time, gc);

    gc.gridx++;
    gc.weightx = 0.0;
    p.add(new JLabel( "Minutes  " ), gc);

    gc.gridx++;
    gc.weightx = 0.0;
    gc.gridwidth = 2;
    p.add(new JLabel( "ERoute Special Volume" ), gc);

    gc.gridx += 2;
    gc.weightx = 1.0;
    p.add(eroute_volume, gc);

    gc.gridx = 0;
    gc.weightx = 0.0;
    gc.gridy++;
    p.add(new JLabel( "Inventory Account Override" ), gc);

    gc.gridx += 2;
    gc.weightx = 1.0;
    p.add(inv_account, gc);

    gc.gridx += 2;
    gc.weightx = 0.0;
    p.add(new JLabel( "Secondary Serial Number" ), gc);

    gc.gridx += 2;
    gc.weightx = 1.0;
    p.add(second_serial, gc);

    gc.gridx = 0;
    gc.weightx = 0.0;
    gc.gridy++;
    p.add(new JLabel( "Width" ), gc);

    gc.gridx += 2;
    gc.weightx = 0.5;
    // The dimensions row packs single columns: the label at columns 0 and 1, width at 2, "Length"
    // at 3, length at 4, "Depth" at 5 and depth at 6.
    gc.gridwidth = 1;
    p.add(width, gc);

    gc.gridx++;
    gc.weightx = 0.0;
    p.add(new JLabel( "Length" ), gc);

    gc.gridx++;
    gc.weightx = 0.5;
    p.add(length, gc);

    gc.gridx++;
    gc.weightx = 0.0;
    p.add(new JLabel( "Depth" ), gc);

    gc.gridx++;
    gc.weightx = 0.5;
    p.add(depth, gc);

    gc.gridx = 0;
    gc.weightx = 0.0;
    gc.gridy++;
    // This label is added while the span is still 1 from the dimensions row, so it takes only
    // column 0; label_per then starts at column 2 with a span of 2, and the Key System pair takes
    // columns 4 to 7.
    p.add(new JLabel( "Delivery Label Per" ), gc);

    gc.gridx++;
    gc.gridx++;
    gc.weightx = 1.0;
    gc.gridwidth = 2;
    p.add(label_per, gc);

    gc.gridx += 2;
    gc.weightx = 0.0;
    p.add(new JLabel( "Key System" ), gc);

    gc.gridx += 2;
    gc.weightx = 1.0;
    p.add(key_system, gc);

    p.setBorder(BorderFactory.createTitledBorder(""));
    return p;
  }
}
