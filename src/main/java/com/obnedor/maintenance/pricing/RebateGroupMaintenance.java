/*
 * Maintains rebate groups as records in the PROD.REB.GROUP file, keyed by group ID, with the
 * description in attribute 1. Reads, writes and deletes go straight through Tools. group_id holds
 * the current key. changed marks an unsaved description or a newly created group.
 * windowCloseAllowed is the save gate used before switching groups, before creating a group, on
 * Next Item and when closing. update validates and writes the record.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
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

public class RebateGroupMaintenance
    extends ContentPane
    implements ActionListener,
               InputChangeListener
{
  /**
   * Set by description edits and by creating a group. Cleared by a successful save, by choosing
   * not to save, and by clearData.
   */
  private boolean changed;
  private ELabel group_label;
  private InputField desc_input;
  private InputField group_input;
  private String group_id;

  public
  RebateGroupMaintenance()
  {

  }

  public
  RebateGroupMaintenance(String group_id)
  {
    this.group_id= group_id;

  }

  @Override
  public void
  actionPerformed(ActionEvent ev)
  {
    String cmd= ev.getActionCommand();

    if (cmd.equals("Exit"))
    {
      closeWindow();

    }

    else if (cmd.equals("Save"))
    {
      update();

    }

    else if (cmd.equals("Delete"))
    {
      deleteGroup();

    }

    else if (cmd.equals("New"))
    {
      createNewGroup();

    }

    else if (cmd.equals("Next Item"))
    {
      nextItem();

    }
  }

  @Override
  public Component[] getExternalMenus()
  {
    EMenu menus[]= new EMenu[1];

    menus[0]= new EMenu("File", 'F');
    menus[0].setParentPane(this);

    EMenuItem item= menus[0].addItem("New", KeyEvent.VK_N, 0, this, false, false);

    item.setVerifyInputWhenFocusTarget(false);
    menus[0].addSeparator();
    menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, false, true);
    menus[0].addSeparator();

    menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
    menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
    menus[0].addSeparator();
    menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

    return menus;

  }

  @Override
  public boolean
  hasExternalMenus()
  {
    return true;

  }

  @Override
  public void
  initContent()
  {
    setLayout(new BorderLayout());
    add(createTopPanel(), BorderLayout.NORTH);
    add(createInputPanel(), BorderLayout.CENTER);

    group_label= new ELabel("group_lbl");

    EclipseStatusBar bar= new EclipseStatusBar();
    bar.add("Group ID : ", group_label, 0);
    add(bar, BorderLayout.SOUTH);

    setTitle("Rebate Group Maintenance");

    setIDOnly(true);

  }

  @Override
  public void
  inputValueChanged(InputChangeEvent ev)
  {
    if (ev.getSource().equals(group_input))
    {
      // Unsaved changes are resolved before switching. A cancel, or a save blocked by an empty
      // description, puts the previous group back in the field.
      if (! windowCloseAllowed())
      {
        group_id= ev.getOldID();
        group_input.setValue(group_id);

        return;

      }

      group_id= ev.getNewID();
      loadData();

    }

    else if (ev.getSource().equals(desc_input))
    {
      changed= true;

    }
  }

  @Override
  public boolean
  windowCloseAllowed()
  {
    if (changed)
    {
      int ret_val= EclipseOptionPane.showSaveDialog("RebateGroupMaintenanceSave", this);

      // Yes returns update's result, which is false when the description is empty, so the switch
      // or close is blocked.
      if (ret_val == EclipseOptionPane.YES_OPTION)
      {
        // save
        return update();

      }

      else if (ret_val == EclipseOptionPane.NO_OPTION)
      {
        changed= false;

        return true;
      }

      else
      {
        // cancel
        return false;
      }

    }

    return true;
  }

  private void
  clearData()
  {
    // Clearing the fields also clears changed, so any unsaved description is discarded here.
    desc_input.setValue("");
    group_input.setValue("");
    group_input.requestFocus();
    group_input.resetIDFieldState();
    changed= false;

  }

  private JPanel
  createInputPanel()
  {
    desc_input= new InputField("Description", new Validation("", ""), 20, true);
    desc_input.addInputChangeListener(this);

    addIDOnlyComponent(desc_input);

    // group_input must already exist; initContent builds the top panel before this one.
    setComponentAfter(group_input, desc_input);

    InputPanel input_panel= new InputPanel();
    input_panel.add("Description", desc_input);

    JPanel panel= new JPanel(new BorderLayout());
    panel.add(input_panel, BorderLayout.NORTH);

    return panel;

  }

  private void
  createNewGroup()
  {

    // A refused save aborts creation. The screen is then cleared before asking for a name.
    if(!windowCloseAllowed()) return;

    clearData();

    boolean ok = false;

    // The dialog repeats only when the name already exists. Every other invalid name returns.
    while (!ok)
    {

      InputField new_group_input = new InputField("new_group", new Validation("", "MCU"), 20, true);
      new_group_input.setPreferredWidth(20);

      EDynArray ret_val =  EclipseOptionPane.showInputDialog("createNewGroup1",this, "Enter new group name",
                                                   new_group_input);

      // The name is the first value of the dialog result.
      String rgrp = ret_val.get(1, 1, 1).toString();

      group_input.resetIDFieldState();
      setIDOnly(true);

      // The check ignores case, so "all" is also refused.
      if(rgrp.toUpperCase().contentEquals("ALL")) {

        EclipseOptionPane.showErrorMessage("InvalidGroup", this, "ID Can Not be ALL");
        return;
      }

      // The characters ^, ~ and | may not appear in a group ID.
      String invalidChars = Tools.checkForInvalidCharacters(rgrp, "^~|");
      if(invalidChars != "") {
        EclipseOptionPane.showErrorMessage("InvalidGroup", this,
            "Cannot use the following characters in the price group ID:\u00fe" + Tools.raise(invalidChars)+
                "\u00fePlease select different characters.");
        return;
      }

      // An empty name returns focus to the group field without creating anything. The ALL and
      // character checks run before this one.
      if (rgrp.equals(""))
      {
        group_input.requestFocus();
        return;

      }

      // verify new group name is unique
      EDynArray tst= Tools.readRecord("PROD.REB.GROUP", rgrp);

      // A non-null read means a record with this key is already stored.
      if (tst != null)
      {
        EclipseOptionPane.showErrorMessage("createNewGroup2", this, "A group already exists with this name.");

      }

      else
      {
        group_id= rgrp;

        group_input.setValue(group_id);

        group_label.setText(group_id);
        setTitle("Rebate Group Maintenance - " + group_id);

        setIDOnly(false);
        desc_input.requestFocus();

        // changed is set so that a new group with no description typed still triggers the save
        // prompt.
        changed= true;

        ok = true;

      }

    }

  }

  private JPanel
  createTopPanel()
  {
    group_input= new InputField("RebateGroup", new Validation("PROD.REB.GROUP,1", "MCU"), 20, false);

    group_input.setPreferredWidth(30);
    group_input.setAsInitialIDField(true);
    group_input.addInputChangeListener(this);

    JLabel vendor_label= Tools.createLabel("Group ID", 'G', group_input);

    EButton new_button= new EButton("NewGroup", "New Group", 'N', this);

    new_button.setActionCommand("New");
    new_button.setVerifyInputWhenFocusTarget(false);
    new_button.setFocusable(false);

    JPanel top_panel= new JPanel(new BorderLayout(5, 5));
    top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

    top_panel.add(vendor_label, BorderLayout.WEST);
    top_panel.add(group_input, BorderLayout.CENTER);
    top_panel.add(new_button, BorderLayout.EAST);
    top_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

    return top_panel;

  }

  private void
  deleteGroup()
  {
    int ret_val= EclipseOptionPane.showConfirmDialog("deleteGroup", this, "Are you sure you want to delete this group?", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION,
                                           EclipseOptionPane.WARNING_MESSAGE);

    if (ret_val == EclipseOptionPane.YES_OPTION)
    {
      // The group is removed immediately, with no check for unsaved edits.
      Tools.deleteRecord("PROD.REB.GROUP", group_id);

      setIDOnly(true);
      clearData();

    }
  }

  private void
  nextItem()
  {
    // Next Item clears the screen only after unsaved changes are resolved.
    if (windowCloseAllowed())
    {
      clearData();

    }

  }

  private void
  loadData()
  {
    group_input.setValue(group_id);
    group_label.setText(group_id);

    EDynArray rbtgroup= Tools.readRecord("PROD.REB.GROUP", group_id);
    setIDOnly(false);

    // The description is attribute 1 of the stored record.
    desc_input.setValue(rbtgroup.get(1));

    desc_input.requestFocus();

    setTitle("Rebate Group Maintenance - " + group_id);

  }

  private boolean
  update()
  {
    // With no group selected there is nothing to save, so callers may proceed.
    if (group_input.getID().equals(""))
    {
      return true;
    }

    if (desc_input.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("SaveError1", this, "Description is required", "Required Missing Field");

      desc_input.requestFocus();
      return false;

    }

    // The record is built from the description text alone, and loadData reads it back as attribute
    // 1.
    EDynArray rbt_group= new EDynArray(desc_input.getID());
    Tools.writeRecord("PROD.REB.GROUP", group_id, rbt_group);

    changed= false;

    return true;

  }

  private static final Logger LOGGER= Logger.getLogger(RebateGroupMaintenance.class);

}
