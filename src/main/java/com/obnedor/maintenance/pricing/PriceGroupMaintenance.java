/*
 * Maintains price group records in a Swing window: the user picks or creates a group ID, the
 * record is loaded through the PRC.GROUP.GET.DATA subroutine into input fields, and edits are
 * written back as one delimited record through PRC.GROUP.UPD. The pane listens to its own input
 * fields through inputValueChanged, which sets the shared changed flag, and to its menu and button
 * commands through actionPerformed. Any step that would leave the current group, such as switching
 * ID, creating a group, moving to the next item or closing, first calls windowCloseAllowed, which
 * may save through update. Values the screen does not show are kept in string fields between a
 * load and a save.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.PriceLineMaintenance;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class PriceGroupMaintenance
    extends ContentPane
    implements ActionListener, InputChangeListener
{

  // Contains the field for the group ID key
  private InputField group_input;

  // Edit field for the pricline associated with the price group.
  // There may be only 1 price line per group
  private InputField pline_input;

  // INput field for the description of the group
  private InputField desc_input;

  // Contains the procuct ID for the representative product for the group
  private InputField rep_prod_input;

  // Edit field which houses the UOM for the price group
  private InputField uom_input;

  // An edit field which contains the combo group for the price gorup, allowing
  // assignment to a combo basis.
  private InputField combo_grp_input;

  // Determines how the combo price group contributes to the total contained in
  // the combo.  Use combo price, add total contribution to the combo, or do
  // not use combo price but add to combo contributions
  private InputField combo_cont_input;

  // Tells the system what kind of products are in the price group.
  private InputField type_input;

  // Selects a specific basis to evaluate the minimum price against.
  // The validation list is read from the control table VERF.GLOBAL.BASIS
  private InputField minPriceInput;

  // Contains the current ID of the item being displayed on the window
  private String group_id;

  /**
   * Not shown on screen; loadData fills it from position 10 of the group record and update writes
   * it back at position 10, so a save keeps the stored value.
   */
  private String vendorNum;

  /**
   * Hidden like vendorNum: read from position 11 by loadData and written back unchanged at
   * position 11 by update.
   */
  private String sprcVisibility;

  /**
   * Hidden value read from position 12 and written back unchanged at position 12.
   */
  private String sprcModifiers;

  /**
   * Hidden value read from position 13 and written back unchanged at position 13.
   */
  private String sprcFactors;

  /**
   * Hidden value at position 14; clearData resets all five hidden values to empty, so a newly
   * created group saves them empty.
   */
  private String sprcCoreDefault;

  // Contains the datavalidation field for the UOM
  private DataValidation uom_validation;

  // If true, changes were made that have not been saved yet
  private boolean changed;

  // If true, a product was added to the group as a representative product.
  // The product also then needs to be added to the sell groups for the
  // various branches.
  private boolean update_sell_groups;

  /**
   * Leaves group_id null, so frameOpened skips loadData and the user must pick or create a group.
   */
  public PriceGroupMaintenance()
  {
  }

  /**
   * The ID is only stored here; frameOpened loads it, and loadData relies on the fields built in
   * initContent.
   */
  public PriceGroupMaintenance(String group_id)
  {
    this.group_id = group_id;
  }

  /**
   * Dispatches by action command; the strings must match those given to the menu items in
   * getExternalMenus and to the New Group button, or the command does nothing.
   */
  @Override
  public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();
    if (cmd.equals("Exit"))
    {
      closeWindow();
    }
    else if (cmd.equals("Save"))
    {
      // changed is cleared only when update succeeds.
      if (update())
      {
        changed = false;
      }
    }
    else if (cmd.equals("Delete"))
    {
      deleteGroup();
    }
    else if (cmd.equals("New"))
    {
      createNewGroup();
    }
    else if (cmd.equals("Rebate"))
    {
      editRebates();
    }
    else if (cmd.equals("Next Item"))
    {
      nextItem();
    }
  }

  /**
   * Opens rebate maintenance for the ID currently in the group field, with empty strings for the
   * other two text arguments; pending edits in this window are not saved first.
   */
  protected void editRebates()
  {
    PriceGroupRebateMaint reb_maint = new PriceGroupRebateMaint(group_input.getID(), "", "", false);
    EclipseWindowController.showDialog(this, reb_maint, true);
  }

  /**
   * Offers to save or discard pending edits, clears the window, then loops on a name prompt; only
   * a name that already exists as a PRICE-GRP record prompts again, while "ALL", bad characters or
   * an empty entry end the attempt.
   */
  private void createNewGroup()
  {
    if (!windowCloseAllowed())
    {
      return;
    }
    clearData();
    boolean ok = false;
    while (!ok)
    {
      InputField new_group_input = new InputField("new_group", new Validation("", "MCU"), 20, true);
      new_group_input.setPreferredWidth(20);
      EDynArray ret_val = EclipseOptionPane.showInputDialog("createNewGroup1", this, "Enter new group name", new_group_input);
      String pgrp = ret_val.get(1, 1, 1).toString();
      group_input.resetIDFieldState();
      setIDOnly(true);
      // Compared after upper-casing, so "all" or "All" is rejected as well.
      if (pgrp.toUpperCase()
          .contentEquals("ALL"))
      {
        EclipseOptionPane.showErrorMessage("InvalidGroup", this, "ID Can Not be ALL");
        return;
      }
      // A non-empty result is shown to the user as the characters to avoid, and the attempt ends.
      String invalidChars = Tools.checkForInvalidCharacters(pgrp, "^~|");
      if (!"".equals(invalidChars))
      {
        EclipseOptionPane.showErrorMessage("InvalidGroup", this, "Cannot use the following characters in the price group ID:þ"
            + Tools.raise(invalidChars) + "þPlease select different characters.");
        return;
      }
      // The ALL and character checks run first, so an empty entry reaches here and only returns
      // focus to the group field.
      if (pgrp.equals(""))
      {
        group_input.requestFocus();
        return;
      }
      // A non-null record means the name is taken; continue shows the prompt again instead of
      // leaving the window blank.
      EDynArray tst = Tools.readRecord("PRICE-GRP", pgrp);
      if (tst != null)
      {
        EclipseOptionPane.showErrorMessage("createNewGroup2", this, "A group already exists with this name.");
        continue;
      }
      // No record is written here; changed is set so the new group is saved by Save or by the save
      // prompt in windowCloseAllowed.
      group_id = pgrp;
      group_input.setValue(group_id);
      setTitle("Buy/Sell Group Maintenance - " + group_id);
      setIDOnly(false);
      desc_input.requestFocus();
      changed = true;
      ok = true;
    }
  }

  /**
   * Deletes the record keyed by group_id, the last loaded or created ID, not the raw text in the
   * group field; clearData then empties the window and resets changed, so no save prompt follows.
   */
  private void deleteGroup()
  {
    int ret_val = EclipseOptionPane.showConfirmDialog("deleteGroup", this, "Are you sure you want to delete this group?", "Confirm Delete",
        EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
    // Any answer other than yes leaves the record and the window untouched.
    if (ret_val == EclipseOptionPane.YES_OPTION)
    {
      Tools.deleteRecord("PRICE-GRP", group_id);
      setIDOnly(true);
      clearData();
    }
  }

  /**
   * Routes each field change by its source; every branch ends with changed set, except the group
   * ID branch, which resets it after loading.
   */
  @Override
  public void inputValueChanged(InputChangeEvent ev)
  {
    if (ev.getSource()
        .equals(group_input))
    {
      // Choosing a group ID first offers to save unsaved edits, then reloads the whole window from
      // that ID; cancelling keeps the current group.
      if (!windowCloseAllowed())
      {
        // Puts the previous ID back so the shown ID stays in step with the data still on screen.
        group_input.setValue(group_id);
        return;
      }
      group_id = ev.getNewID();
      // A pending sell group request belongs to the previous group's representative product, so it
      // is dropped before loading.
      update_sell_groups = false;
      loadData();
      changed = false;
    }
    else if (ev.getSource()
        .equals(rep_prod_input))
    {
      verifyRepresentativeProduct();
      changed = true;
    }
    else if (ev.getSource()
        .equals(combo_grp_input))
    {
      // Clearing the combo group also clears the contributor, matching loadData, which leaves the
      // contributor empty when no combo group is stored.
      if (ev.getNewID()
          .equals(""))
      {
        combo_cont_input.setValue("");
      }
      changed = true;
    }
    else if (ev.getSource()
        .equals(pline_input))
    {
      // Any letter case of "NEW" opens price line maintenance to create one; any other value
      // rebuilds the UOM choices from that price line.
      if (!ev.getNewID()
          .toUpperCase()
          .equals("NEW"))
      {
        // Reads field 3 of the PRICE.LINE record as the allowed units; a missing record gives an
        // empty list.
        EDynArray uoms = Tools.readRecord("PRICE.LINE", ev.getNewID(), 3);
        if (uoms == null)
        {
          uoms = new EDynArray();
        }
        // A position below 1 means not found, so "#" and "$" are added when absent; for a price
        // line with no stored units the list becomes just "#" and "$". loadData repeats the same
        // steps.
        int pos = Tools.locate("#", uoms, 1, 0);
        if (pos < 1)
        {
          uoms.set(1, -1, "#");
        }
        pos = Tools.locate("$", uoms, 1, 0);
        if (pos < 1)
        {
          uoms.set(1, -1, "$");
        }
        uom_validation.setDataList(uoms);
      }
      else
      {
        PriceLineMaintenance maint = new PriceLineMaintenance(true);
        String s = EclipseWindowController.showDialog(this, maint, true);
        // Only a result starting with "OK" takes the new line's ID; otherwise the field is emptied
        // and refocused, since update refuses to save without a price line.
        if (s.startsWith("OK"))
        {
          pline_input.setValue(maint.getPriceLineID());
        }
        else
        {
          pline_input.setValue("");
          pline_input.requestFocus();
        }
      }
      changed = true;
    }
    else if (ev.getSource()
        .equals(combo_cont_input))
    {
      // A contributor without a combo group is refused: the value is cleared and focus moves to
      // the combo group field.
      if (combo_grp_input.getID()
          .equals(""))
      {
        combo_cont_input.setValue("");
        combo_grp_input.requestFocus();
      }
      changed = true;
    }
    else
    {
      changed = true;
    }
  }

  /**
   * Makes sure the representative product is in the group sell group for
   * all branches
   */
  public void verifyRepresentativeProduct()
  {
    String pn = rep_prod_input.getID();
    // Reads field 24 of the product's PROD.BR record as its sell group list and looks for this
    // group in it; a missing record counts as an empty list, which leads to the prompt.
    EDynArray sell_groups = Tools.readRecord("PROD.BR", pn, 24);
    if (sell_groups == null)
    {
      sell_groups = new EDynArray();
    }
    int x = Tools.locate(group_id, sell_groups, 1, 0);
    if (x < 1)
    {
      int ret_val = EclipseOptionPane.showConfirmDialog("verifyRepresentativeProduct", this, "This product is not in the sell group.  Would you like "
          + "\nto add this product to the sell group for all branches?", "Confirm Product", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
      // Yes only flags the request; the sell groups change when update passes the product to
      // PRC.GROUP.UPD. No empties the product field instead.
      if (ret_val == EclipseOptionPane.YES_OPTION)
      {
        update_sell_groups = true;
      }
      else
      {
        rep_prod_input.setValue("");
        rep_prod_input.requestFocus();
      }
    }
  }

  /**
   * Returns true when the current group may be left: no pending edits, the user chose not to save,
   * or the save succeeded; cancelling or a failed save returns false.
   */
  @Override
  public boolean windowCloseAllowed()
  {
    if (changed)
    {
      int ret_val = EclipseOptionPane.showSaveDialog(this);
      if (ret_val == EclipseOptionPane.YES_OPTION)
      {
        return update();
      }
      else if (ret_val == EclipseOptionPane.NO_OPTION)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Sends the group ID, the built record and, when requested, the representative product to
   * PRC.GROUP.UPD; returns false when the price line is empty or the call throws, true otherwise.
   */
  private boolean update()
  {
    if (group_input.getID()
        .equals(""))
    {
      // With no group ID there is nothing to save, so callers such as windowCloseAllowed may go
      // ahead.
      return true;
    }
    String pline = pline_input.getID();
    String rep_prod = rep_prod_input.getID();
    String combo_cont = combo_cont_input.getID();

    // don't store combo_cont if it's "YES"
    if (combo_cont.equals("Y"))
    {
      // Stored empty; loadData turns an empty contributor back into "Y" when a combo group is set,
      // so the choice survives a save and reload.
      combo_cont = "";
    }
    if (pline.equals(""))
    {
      EclipseOptionPane.showErrorMessage("update", this, "Priceline is a required field.");
      pline_input.requestFocus();
      return false;
    }
    EDynArray prc_group = new EDynArray(desc_input.getID() + "þ" + uom_input.getID() + "þ" + pline_input.getID() + "þ" + combo_grp_input.getID() + "þþþ"
        + combo_cont + "þ" + rep_prod_input.getID() + "þ" + type_input.getID() + "þ" + vendorNum + "þ" + sprcVisibility + "þ" + sprcModifiers + "þ"
        + sprcFactors + "þ" + sprcCoreDefault + "þ" + minPriceInput.getID());
    // A failed subroutine call is logged and update returns false, so the caller does not treat
    // the save as done and changed stays set.
    try
    {
      EclipseSubroutine sbr = new EclipseSubroutine("PRC.GROUP.UPD", 3);
      sbr.setArg(0, group_id);
      sbr.setArg(1, prc_group);
      // The product goes as the third argument only when the user agreed in
      // verifyRepresentativeProduct; otherwise an empty string is sent.
      sbr.setArg(2, update_sell_groups ? rep_prod : "");
      sbr.call();
    }
    catch (Exception e)
    {
      LOGGER.error("Failed to complete call to subroutine PRC.GROUP.UPD.", e);
      return false;
    }
    return true;
  }

  /**
   * Sets the group field first, then fetches the record, a UOM list and the product description
   * and fills every field; if the call throws, the error is logged and the title and active ID are
   * not updated.
   */
  private void loadData()
  {
    group_input.setValue(group_id);
    try
    {
      EclipseSubroutine sbr = new EclipseSubroutine("PRC.GROUP.GET.DATA", 5);
      sbr.setArg(0, group_id);
      sbr.call();
      // Arg 1 holds the group record, arg 2 the starting UOM list and arg 4 the description shown
      // for the representative product.
      EDynArray pgroup = new EDynArray(sbr.getArg(1));
      EDynArray uoms = new EDynArray(sbr.getArg(2));
      String prod_desc = sbr.getArg(4);
      setIDOnly(false);
      desc_input.setValue(pgroup.get(1));
      uom_input.setValue(pgroup.get(2));
      pline_input.setValue(pgroup.get(3));
      String combo_grp = pgroup.get(4)
          .toString();
      combo_grp_input.setValue(combo_grp);
      if (combo_grp.equals(""))
      {
        combo_cont_input.setValue("");
      }
      else
      {
        // The contributor only applies with a combo group; an empty stored value shows as "Y",
        // matching what update stores for that choice.
        String ptext = pgroup.toString(7);
        if (ptext.equals(""))
        {
          ptext = "Y";
        }
        combo_cont_input.setValue(ptext);
      }
      // The product ID and the description from arg 4 are set separately, so the field shows the
      // description returned by the subroutine.
      rep_prod_input.setID(pgroup.get(8)
          .toString());
      rep_prod_input.setDisplayString(prod_desc);
      type_input.setValue(pgroup.get(9)
          .toString());
      vendorNum = pgroup.get(10)
          .toString();
      sprcVisibility = pgroup.get(11)
          .toString();
      sprcModifiers = pgroup.get(12)
          .toString();
      sprcFactors = pgroup.get(13)
          .toString();
      sprcCoreDefault = pgroup.get(14)
          .toString();
      minPriceInput.setValue(pgroup.get(15)
          .toString());
      // Same "#" and "$" additions as the price line branch of inputValueChanged, so a loaded
      // group offers both even when the returned list lacks them.
      int pos = Tools.locate("#", uoms, 1, 0);
      if (pos < 1)
      {
        uoms.set(1, -1, "#");
      }
      pos = Tools.locate("$", uoms, 1, 0);
      if (pos < 1)
      {
        uoms.set(1, -1, "$");
      }
      uom_validation.setDataList(uoms);
      desc_input.requestFocus();
      setTitle("Buy/Sell Group Maintenance - " + group_id);
      setActiveID("ACTIVE_ID", group_id);
    }
    catch (Exception e)
    {
      LOGGER.error("Failed to complete call to subroutine PRC.GROUP.GET.DATA.", e);
    }
  }

  /**
   * Loads only when the constructor was given a non-empty ID.
   */
  @Override
  public void frameOpened(EclipseFrameEvent ev)
  {
    if (group_id != null && !group_id.equals(""))
    {
      loadData();
    }
  }

  @Override
  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * Builds one File menu with this pane as listener on every item; the item names match the
   * commands actionPerformed handles.
   */
  @Override
  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F');
    menus[0].setParentPane(this);
    EMenuItem item = menus[0].addItem("New", KeyEvent.VK_N, 0, this, false, false);
    // With this false, Swing does not run the focused field's input verifier before New takes
    // effect, so a half-entered value cannot block starting a new group.
    item.setVerifyInputWhenFocusTarget(false);
    menus[0].addSeparator();
    menus[0].addItem("Next Item", KeyEvent.VK_I, 46, this, false, true);
    menus[0].addSeparator();
    menus[0].addItem("Rebate", KeyEvent.VK_R, KeyEvent.VK_R, this, false, true);
    menus[0].addSeparator();
    menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
    menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
    menus[0].addSeparator();
    menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
    return menus;
  }

  /**
   * Builds the ID row and the field panel, then switches to ID-only mode; loadData and
   * createNewGroup call setIDOnly(false) once a group is in place.
   */
  @Override
  public void initContent()
  {
    setLayout(new BorderLayout());
    add(createTopPanel(), BorderLayout.NORTH);
    add(createInputPanel(), BorderLayout.CENTER);
    setTitle("Buy/Sell Group Maintenance");
    setIDOnly(true);
  }

  private JPanel createTopPanel()
  {
    // The group field validates against PRICE-GRP, the same file createNewGroup and deleteGroup
    // use; its changes reach loadData through inputValueChanged.
    group_input = new InputField("PriceGroup", new Validation("PRICE-GRP,1,New", "MCU"), 20, false);
    group_input.setPreferredWidth(30);
    group_input.setAsInitialIDField(true);
    group_input.addInputChangeListener(this);
    JLabel group_label = Tools.createLabel("Group ID", 'G', group_input);
    EButton new_button = new EButton("NewGroup", "New Group", 'N', this);
    new_button.setActionCommand("New");
    // Same Swing reason as the New menu item: pressing the button does not wait on the focused
    // field's verifier, and it never takes focus itself.
    new_button.setVerifyInputWhenFocusTarget(false);
    new_button.setFocusable(false);
    JPanel top_panel = new JPanel(new BorderLayout(5, 5));
    top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    top_panel.add(group_label, BorderLayout.WEST);
    top_panel.add(group_input, BorderLayout.CENTER);
    top_panel.add(new_button, BorderLayout.EAST);
    top_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
    return top_panel;
  }

  /**
   * Creates each editable field, registers this pane as its listener so edits set changed, and
   * registers each with addIDOnlyComponent.
   */
  private JPanel createInputPanel()
  {
    desc_input = new InputField("Description", new Validation("", ""), 25, true);
    desc_input.addInputChangeListener(this);
    addIDOnlyComponent(desc_input);
    setComponentAfter(group_input, desc_input);
    pline_input = new InputField("PriceLine", new Validation("PRICE.LINE,,New", ""), 8, true);
    pline_input.addInputChangeListener(this);
    addIDOnlyComponent(pline_input);
    rep_prod_input = new InputField("Product", new ProductValidation(), 35, true);
    rep_prod_input.addInputChangeListener(this);
    addIDOnlyComponent(rep_prod_input);
    // Starts empty; the UOM choices are filled by loadData or by the price line branch of
    // inputValueChanged.
    uom_validation = new DataValidation("");
    uom_input = new InputField("UOM", uom_validation, 2, true);
    uom_input.addInputChangeListener(this);
    addIDOnlyComponent(uom_input);
    type_input = new InputField("GroupType", new ControlValidation("VALID.PGRP.TYPES"), 20, true);
    type_input.addInputChangeListener(this);
    addIDOnlyComponent(type_input);
    combo_grp_input = new InputField("ComboGroup", new Validation("COMBO.GROUP", ""), 12, true);
    combo_grp_input.addInputChangeListener(this);
    addIDOnlyComponent(combo_grp_input);
    minPriceInput = new InputField("MinPriceInput", new Validation("S:VERF.GLOBAL.BASIS", ""), 12, true);
    minPriceInput.addInputChangeListener(this);
    addIDOnlyComponent(minPriceInput);
    // The three contributor choices are held in one delimited list for the DataValidation below.
    EDynArray list = new EDynArray(
        "No, do NOT add group's qtys into total Combo break but use Combo pricingýYes, add group's qtys into total Combo break and  use Combo pricingýQtys are to be added to total Combo break but do not use Combo pricing");
    combo_cont_input = new InputField("ComboContrib", new DataValidation(list), 1, true);
    combo_cont_input.addInputChangeListener(this);
    addIDOnlyComponent(combo_cont_input);
    InputPanel input_panel = new InputPanel();
    input_panel.add("Description", desc_input);
    input_panel.add("Price Line", pline_input);
    input_panel.add("Representative Product", rep_prod_input);
    input_panel.add("Group Price Unit of Measure", uom_input);
    input_panel.add("Group Type", type_input);
    input_panel.add("Combo Group", combo_grp_input);
    input_panel.add("Combo Contributor", combo_cont_input);
    input_panel.add("Minimum Price Basis", minPriceInput);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(input_panel, BorderLayout.NORTH);
    return panel;
  }

  /**
   * Moves on only when windowCloseAllowed agrees, leaving the window empty for the next ID.
   */
  private void nextItem()
  {
    if (windowCloseAllowed())
    {
      clearData();
    }
  }

  /**
   * Resets every field and hidden value, returns focus to the group field, drops changed and any
   * sell group request and clears the active ID; group_id itself keeps its old value.
   */
  private void clearData()
  {
    desc_input.setValue("");
    uom_input.setValue("");
    pline_input.setValue("");
    combo_grp_input.setValue("");
    combo_cont_input.setValue("");
    rep_prod_input.setValue("");
    type_input.setValue("");
    group_input.setValue("");
    vendorNum = "";
    sprcVisibility = "";
    sprcModifiers = "";
    sprcFactors = "";
    sprcCoreDefault = "";
    minPriceInput.setValue("");
    group_input.requestFocus();
    group_input.resetIDFieldState();
    changed = false;
    update_sell_groups = false;
    setActiveID("ACTIVE_ID", "");
  }

  /**
   * Used by update and loadData to log subroutine failures.
   */
  private static final Logger LOGGER = Logger.getLogger(PriceGroupMaintenance.class);
}
