/*
 * Lets a user maintain stud pricing for a product by price sheet and effective date. Cost and
 * price are stored per eighth and shown in a chosen per unit. Choosing a price sheet runs
 * doEffectiveDates, which reads the effective-date list, lets the user pick a date or NEW, and
 * fills the fields through loadData. Edits set the shared changed flag, which saveData, Next Item
 * and window closing check before writing. Saving converts values back to eighths and records a
 * new date before writing the pricing; child products are redirected to their parent and never
 * leave ID-only mode.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.PriceSheetValidation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StudProductMaintenance extends ContentPane implements
    ActionListener {
  /**
   * Price Per Unit
   */
  private NumberInput priceInput;
  /**
   * Cost Per Unit
   */
  private NumberInput costInput;

  private InputField perInput;

  private InputField priceSheetInput;

  private DateInput effDateInput;

  private Product product;

  /**
   * Set by getEffectiveDates when the price sheet has no date record of its own and the
   * product-level list is used instead; loadData then reads product-level data and saveEffDates
   * starts a fresh list.
   */
  private boolean isNewPriceSheet = false;

  private boolean canceled = false;
  private boolean isParent = true;

  /**
   * Set by most input edits and by carrying pricing to a NEW date; cleared only after a successful
   * save or by Next Item.
   */
  private boolean changed = false;

  /**
   * Dates for effectiveDateID, indexed from 1, kept in ascending numeric order by saveEffDates and
   * listed newest first in the selection menu.
   */
  private EDynArray effectiveDates;

  private JLabel costLabel;

  private JLabel priceLabel;

  /**
   * Second "~"-separated field of the price sheet input's ID; may be empty.
   */
  private String priceSheetID;

  /**
   * Key of the effective-date record: product ID, "~", then the price sheet ID, or nothing after
   * "~" when there is none.
   */
  private String effectiveDateID;

  private static final Logger LOGGER = Logger.getLogger(StudProductMaintenance.class);

  public StudProductMaintenance(Product product_rec) {
    super();
    product = product_rec;
    // A record is a parent only when its child-info field is empty; children are never switched
    // out of ID-only mode and are not offered NEW.
    isParent = product_rec.getEField(Product.DIM_PROD_CHILD_INFO).equals("");
    // If they clicked on a child, reset the product to be the parent
    if (!isParent) {
      // Value (1,1) of the child-info field is used as the parent's product ID.
      product = new Product(product_rec.getEField(Product.DIM_PROD_CHILD_INFO).get(1, 1).toString());
    }
  }

  @Override
  public String getTitle() {
    return "Stud Product Maintenance";
  }

  /**
   * Runs on each price sheet change: resets the fields to ID-only mode, rebuilds the keys, then
   * acts on the menu choice. An empty choice closes the window with closeWindow(false); NEW
   * pre-fills from the first stored date and then resets the date to today; any other value loads
   * that date.
   */
  private void doEffectiveDates() {
    clearFields();
    priceSheetID = Tools.field(priceSheetInput.getID(), "~", 2);
    if (priceSheetID == null || priceSheetID.isEmpty()) {
      effectiveDateID = product.getID() + "~";
    } else {
      effectiveDateID = product.getID() + "~" + priceSheetID;
    }
    String effDate = selectEffectiveDate();

    if (effDate.equals("")) {
      closeWindow(false);
    } else if (effDate.equals("NEW")) {
      // Only when a date exists; with an empty list the new entry starts blank and changed stays
      // false until an edit.
      if (!effectiveDates.get(1).toString().equals("")) {
        effDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(effectiveDates.get(1).toString()));
        loadData();
        // Set after loadData so the pricing comes from the stored date but is saved under the new
        // one.
        effDateInput.setDate(new Date());
        // The existing pricing is carried over to a new effective date,
        // so mark it as changed.
        changed = true;
      }
      setIDOnly(false);
      effDateInput.requestFocus();
    } else {
      effDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(effDate));
      loadData();
    }
  }

  private void clearFields() {
    effDateInput.clearValue(false);
    costInput.clearValue(false);
    priceInput.clearValue(false);
    perInput.clearValue(false);
    setIDOnly(true);
  }

  @Override
  public void inputValueChanged(InputChangeEvent e) {
    Object src = e.getSource();

    if (src.equals(priceSheetInput)) {
      doEffectiveDates();
    } else if (src.equals(perInput)) {
      // An empty old value means the unit is being set for the first time, so nothing is
      // converted.
      if ( ! e.getOldID().equals("")) {
        int ans = EclipseOptionPane.showYesNoCancelDialog(
            "changePer", this,
            "Would you like to convert the price to " + e.getNewDisplayString());
        // Both Yes and No relabel to the new unit; only Yes rescales the values, No keeps the
        // numbers unchanged.
        if ( ans != EclipseOptionPane.CANCEL_OPTION) {
          costLabel.setText("Cost per " + e.getNewID());
          priceLabel.setText("Price per " + e.getNewID());
          changed = true;
        }
        if (ans == EclipseOptionPane.CANCEL_OPTION) {
          perInput.setValue(e.getOldID());
          perInput.requestFocus();
        } else if (ans == EclipseOptionPane.YES_OPTION) {
          // E.g. from "in" to "ft", a price of 2 becomes 2 × 12 = "24.0".
          String newID = convertPerPrice(
              new Float(priceInput.getID()), PricePer.findPricePer(e.getOldID()),
              PricePer.findPricePer(e.getNewID()));
          priceInput.setValue(newID, newID, false);
          String newCost = convertPerPrice(
              new Float(costInput.getID()), PricePer.findPricePer(e.getOldID()),
              PricePer.findPricePer(e.getNewID()));
          costInput.setValue(newCost, newCost, false);
          changed = true;
        }
      } else {
        changed = true;
      }
    } else {
      changed = true;
    }
  }

  @Override
  public void initContent() {
    // Rows are stacked top to bottom: price sheet, effective date, per unit, then the pricing
    // panel; gc is reused for every cell.
    setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();

    gc.gridx = 0;
    gc.gridy = 0;
    gc.weighty = 1D;
    gc.ipadx = 1;
    gc.anchor = GridBagConstraints.NORTH;
    gc.fill = GridBagConstraints.BOTH;
    gc.insets = new Insets(2, 2, 2, 2);

    gc.weightx = 1D;
    priceSheetInput = new InputField("priceSheetInput", new PriceSheetValidation(product), -1, true);
    priceSheetInput.setAsInitialIDField(true);
    priceSheetInput.addInputChangeListener(this);
    add(createTitledBox("Price Sheet", priceSheetInput), gc);
    gc.gridx = 0;
    gc.gridy++;

    effDateInput = new DateInput("effDateInput");
    effDateInput.setPreferredWidth(10);
    addIDOnlyComponent(effDateInput);
    addViewOnlyComponent(effDateInput);
    addRequiredField(effDateInput, "An Effective Date must be specified.");
    effDateInput.addInputChangeListener(this);
    add(createTitledBox("Effective Date", effDateInput), gc);
    gc.gridx = 0;
    gc.gridy++;

    perInput = new InputField("perInput",
        new DataValidation(PricePer.getValidationString()), 3, true);
    addIDOnlyComponent(perInput);
    addViewOnlyComponent(perInput);
    addRequiredField(perInput, "A Per Unit must be specified.");
    perInput.addInputChangeListener(this);
    add(createTitledBox("Per Unit", perInput), gc);
    gc.gridx = 0;
    gc.gridy++;

    // The inner panel needs its own grid starting at (0,0), so the outer position is saved and
    // restored before the panel is added.
    int saveGridx = gc.gridx;
    int saveGridy = gc.gridy;
    gc.gridx = 0;
    gc.gridy = 0;

    JPanel priceCostPanel = new JPanel(new GridBagLayout());
    costLabel = new JLabel("Cost");
    priceLabel = new JLabel("Price");
    costInput = new NumberInput("costMultiplierInput", 3, true);
    addIDOnlyComponent(costInput);
    addViewOnlyComponent(costInput);
    addRequiredField(costInput, "A Cost must be specified.");
    costInput.addInputChangeListener(this);
    priceInput = new NumberInput("priceInput", 3, true);
    addIDOnlyComponent(priceInput);
    addViewOnlyComponent(priceInput);
    addRequiredField(priceInput, "A Price must be specified.");
    priceInput.addInputChangeListener(this);

    priceCostPanel.add(costLabel, gc);
    gc.gridx++;
    priceCostPanel.add(costInput, gc);
    gc.gridy++;
    gc.gridx = 0;
    priceCostPanel.add(priceLabel, gc);
    gc.gridx++;
    priceCostPanel.add(priceInput, gc);
    gc.gridx = saveGridx;
    gc.gridy = saveGridy;
    add(createTitledBox("Pricing/Costing", priceCostPanel), gc);

    priceSheetInput.requestFocus();

    // Starts in the same mode clearFields restores; loadData for parents and the NEW choice switch
    // it off.
    setIDOnly(true);
  }

  /**
   * Calls PROD.DIMENSION.GET.DATA with key product ID~date~price sheet, leaving the price sheet
   * part empty for a new price sheet so product-level values are shown. Argument 12 holds the per
   * unit, 5 the cost and 11 the price, both per eighth and converted for display. Errors are only
   * printed.
   */
  public void loadData() {
    try {
      String effDate = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
      String productDimID;
      if (isNewPriceSheet) {
        productDimID = product.getID() + "~" + effDate + "~";
      } else {
        productDimID = product.getID() + "~" + effDate + "~" + priceSheetID;
      }
      EclipseSubroutine subr = new EclipseSubroutine("PROD.DIMENSION.GET.DATA", 13);
      subr.setArg(0, productDimID);
      subr.setArg(1, "STUD");
      subr.call();

      perInput.setValue(subr.getArg(12));
      costLabel.setText("Cost per " + subr.getArg(12));
      priceLabel.setText("Price per " + subr.getArg(12));

      if (isParent) {
        setIDOnly(false);
      }

      try { // convert price to float
        // E.g. a price of 0.25 per eighth with per unit "ft" shows as 0.25 × 8 × 12 = "24.0";
        // unparseable values blank both fields.
        Float eightsPrice = new Float(subr.getArg(11).toString());
        Float eightsCost = new Float(subr.getArg(5).toString());
        costInput.setValue(
            convertPerPrice(eightsCost, PricePer.Eighth, PricePer.findPricePer(subr.getArg(12))));
        priceInput.setValue(
            convertPerPrice(eightsPrice, PricePer.Eighth, PricePer.findPricePer(subr.getArg(12))));
      } catch (NumberFormatException nfe) {
        priceInput.setValue("");
        costInput.setValue("");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    // Pending changes are offered for saving first; if that save fails the form is left as it is.
    if (cmd.equals("Next Item")) {
      if (isExitOrChangeIDAllowed()) {
        clearFields();
        priceSheetInput.setValue("");
        priceSheetInput.setNullsAllowed(false);
        changed = false;
      }
    } else if (cmd.equals("Save")) {
      // The menu Save writes without asking for confirmation.
      saveData(false);
    } else if (cmd.equals("Exit")) {
      closeWindow();
    }
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  @Override
  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[1];

    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("Next Item", 'N', 46, this);
    menus[0].addItem("Save", 'S', 0, this, true, true);
    menus[0].addSeparator();
    menus[0].addItem("Exit", 'x', 0, this);

    return menus;
  }

  /**
   * Will save the data
   */
  public boolean saveData(boolean cancelAllowed) {
    // If no change return true
    if ( ! changed) {
      return true;
    }

    // If cancel not allowed then save automatically otherwise confirm save
    if (cancelAllowed && !confirmSaveChanges()) {
      // Declining returns true without writing, so the caller proceeds and the edits are dropped
      // while changed stays set.
      return true;
    }

    // Check required fields, return false if not okay
    if ( ! checkRequiredFields()) {
      // A false result keeps the window open when called from windowCloseAllowed.
      return false;
    }

    // isNewEffectiveDate must run before any saving of product is done
    if (isNewEffectiveDate()) {
      saveEffDates();
    }

    try {
      String effDate = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
      EclipseSubroutine subr = new EclipseSubroutine("PROD.DIMENSION.SAVE.DATA", 12);
      // Unlike loadData, this key always includes priceSheetID, so a new price sheet gets its own
      // record.
      subr.setArg(0, product.getID() + "~" + effDate + "~" + priceSheetID);
      subr.setArg(1, "STUD");

      // Always save eighths prices
      Float perCost = new Float(costInput.getID());
      // E.g. a cost of 24 per "ft" is stored as 24 / 12 / 8 = "0.25" per eighth.
      subr.setArg(5, convertPerPrice(perCost,
          PricePer.findPricePer(perInput.getID()), PricePer.Eighth));
      Float perPrice = new Float(priceInput.getID());
      subr.setArg(10, convertPerPrice(perPrice,
          PricePer.findPricePer(perInput.getID()), PricePer.Eighth));
      subr.setArg(11, perInput.getID());
      subr.call();
      // Cleared only after the call completes, so a failed save still counts as unsaved.
      changed = false;
    } catch (Exception e) {
      e.printStackTrace();
      EclipseOptionPane.showErrorMessage(this, "Error encountered while calling PROD.DIMENSION.SAVE.DATA.");
      return false;
    }
    return true;
  }

  /**
   * Adds the edited date in numeric order and writes the list under effectiveDateID. For a new
   * price sheet the list held the product-level dates, so it is replaced by just this date.
   */
  private void saveEffDates() {
    int effCt = effectiveDates.dcount();
    String saveDateString = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
    // Dates are compared as integers parsed from their Eclipse-format strings; a non-numeric entry
    // throws NumberFormatException.
    Integer saveDateInt = new Integer(saveDateString);
    if (effCt == 0 || isNewPriceSheet) {
      effectiveDates.clearValue();
      effectiveDates.set(1, saveDateString);
    } else {
      for (int e = 1; e <= effCt; e++) {
        Integer checkDate = new Integer(effectiveDates.get(e).toString());
        if (checkDate > saveDateInt) {
          // E.g. list 100, 200 with new date 150: 200 is the first later entry, so 150 goes in at
          // position 2.
          effectiveDates.insert(e, saveDateString);
          break;
        }
        // Reached only when no stored date is later, so the new date goes last.
        if (e == effCt) {
          effectiveDates.append(saveDateString);
        }
      }
    }
    Tools.writeRecord("PROD.DIM.EFF", effectiveDateID, effectiveDates);
    // Cleared so later saves on this sheet use its own record.
    isNewPriceSheet = false;
  }

  /**
   * Falls back to the product-level record (product ID and "~") when a chosen price sheet has none
   * of its own, flagging it as new; ends with an empty list rather than null.
   */
  private void getEffectiveDates() {
    isNewPriceSheet = false;
    effectiveDates = Tools.readRecord("PROD.DIM.EFF", effectiveDateID);
    if (effectiveDates == null) {
      if (priceSheetID != null && ! priceSheetID.isEmpty()) {
        effectiveDates = Tools.readRecord("PROD.DIM.EFF", product.getID() + "~");
        isNewPriceSheet = true;
      }
    }
    if (effectiveDates == null) {
      effectiveDates = new EDynArray();
    }
  }

  /**
   * Builds parallel display and value lists in value 1: NEW first for parents only, then stored
   * dates newest first, none for a new price sheet. doEffectiveDates treats an empty selection as
   * leaving the window.
   */
  private String selectEffectiveDate() {

    getEffectiveDates();
    EDynArray displayDates = new EDynArray();
    EDynArray valDates = new EDynArray();
    int put_pos = 1;
    int dt_ct = effectiveDates.dcount();
    if (isParent) {
      valDates.set(1, 1, "NEW");
      displayDates.set(1, 1, "NEW");
      put_pos++;
    }
    if ( ! isNewPriceSheet) {
      for (int i = dt_ct; i >= 1; i--) {
        displayDates.set(1, put_pos, ToolsDateTime.convertEclipseDate(effectiveDates.get(i)));
        valDates.set(1, put_pos, effectiveDates.get(i));
        put_pos++;
      }
    }
    MenuTableDialog mtd = new MenuTableDialog(this, "Effective Dates", displayDates, valDates);
    mtd.setTableSize(200, 100);
    mtd.showDialog();

    return mtd.getSelectedID();
  }

  /**
   * A new price sheet always counts as new because its list came from the product level; otherwise
   * the date is new when Tools.locate returns a negative position.
   */
  private boolean isNewEffectiveDate() {
    if (isNewPriceSheet) {
      return true;
    }
    boolean result = false;
    String effDateString = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
    int pos = Tools.locate(effDateString, effectiveDates, 1);
    if (pos < 0) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  public boolean isCanceled() {
    return canceled;
  }

  /**
   * Only an explicit Yes returns true.
   */
  private boolean confirmSaveChanges() {
    int save_changes = EclipseOptionPane.showConfirmDialog(
        "saveChanges", this, "Changes have been made. Do you want to save the changes?",
        getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

    if (save_changes == EclipseOptionPane.YES_OPTION) {
      return true;
    }
    return false;
  }

  /**
   * Check the prices, if changed then ask to save, returns true on a save success or user selects no
   * @return false if value changed and fails to save
   */
  private boolean isExitOrChangeIDAllowed() {
    if (changed) {
      if (confirmSaveChanges()) {
        return saveData(false);
      }
    }
    return true;
  }

  /**
   * Delegates to PricePer.convert and returns the Float text form, e.g. "48.0".
   */
  public String convertPerPrice(Float perPrice, PricePer fromPer, PricePer toPer) {
    Float newPrice = PricePer.convert(perPrice, fromPer, toPer);
    return newPrice.toString();
  }


  protected JPanel createTitledBox(String title, Component com1) {
    JPanel p = new JPanel(new BorderLayout());
    p.add(com1, BorderLayout.CENTER);
    p.setBorder(BorderFactory.createTitledBorder(title));
    return p;
  }

  @Override
  public boolean windowCloseAllowed() {
    // Asks before saving; the window stays open only when required fields are missing or the save
    // fails.
    return saveData(true);
   }

  /**
   * Units form a chain by stage from eighth up to thousand; a step up multiplies by the lower
   * unit's mult_up and a step down divides by the higher unit's mult_down.
   */
  public enum PricePer {
    Invalid("Invalid", -1, 1f, 1f),
    Eighth("1/8", 0, 8f, 1f),
    Inch("in", 1, 12f, 8f),
    Foot("ft", 2, 1000f, 12f),
    Thousand("m", 3, 1f, 1000f);

    private String desc;

    private int stage;

    /**
     * mult_up converts a price to the next stage up; mult_down is the divisor for going one stage
     * down from this unit.
     */
    private float mult_up;
    private float mult_down;



    PricePer(String desc, int stage, float mult_up, float mult_down) {
      this.desc = desc;
      this.stage = stage;
      this.mult_up = mult_up;
      this.mult_down = mult_down;
    }

    public String getDesc() {
      return desc;
    }

    public int getStage() {
      return stage;
    }

    public float upMultiplier() {
      return mult_up;
    }

    public float downMultiplier() {
      return mult_down;
    }
    /**
     * Returns Invalid when no description matches.
     */
    public static PricePer findPricePer(String desc) {
      for (PricePer per: PricePer.values()) {
        if (per.getDesc().equals(desc)) {
          return per;
        }
      }
      return Invalid;
    }

    public static PricePer findPricePer(int stage) {
      for (PricePer per: PricePer.values()) {
        if (per.getStage() == stage) {
          return per;
        }
      }
      // Unknown stages map to Foot; convert only asks for stages between two valid units.
      return Foot;
    }

    /**
     * Yields ",1/8,in,ft,m": each description except Invalid, each preceded by a comma.
     */
    public static String getValidationString() {
      String val = "";
      for (PricePer per : PricePer.values()) {
        if (per != PricePer.Invalid) {
          val += "," + per.getDesc();
        }
      }
      return val;
    }

    /**
     * Walks one stage at a time. E.g. Eighth to Foot: 0.5 × 8 × 12 = 48; Foot back to Eighth: 48 /
     * 12 / 8 = 0.5.
     */
    public static float convert(float value, PricePer from, PricePer to) {
      if (from == to) {
        return value;
      } else if (from == Invalid || to == Invalid) {
        // Invalid comes from findPricePer with an unknown description; the value is returned
        // unchanged.
        LOGGER.warn("Unable to convert price per due to an invalid per found!");
        return value;
      }
      float new_value = value;
      if (from.getStage() > to.getStage()) {
        for (int stage = from.getStage(); stage > to.getStage(); stage--) {
          PricePer per = findPricePer(stage);
          new_value = new_value / per.downMultiplier();
        }
      } else {
        for (int stage = from.getStage(); stage < to.getStage(); stage++) {
          PricePer per = findPricePer(stage);
          new_value = new_value * per.upMultiplier();
        }
      }
      return new_value;
    }
  }
}
