/*
 * Lets the user edit the menu and WMS menu of the role that RoleMaintenance has selected, and
 * opens Menu Maintenance for the current menu. Each time the tab is selected, loadData takes the
 * selected role from the parent, copies its two menu fields into the inputs and sets view-only
 * mode. inputValueChanged writes every changed value back to that cached role with setField.
 * Clearing the main menu while users hold the role first runs a validation and then asks for
 * confirmation. userRole is set only by loadData, so the tab must be loaded before edits arrive.
 */
package com.obnedor.maintenance.user;

import com.obnedor.EButton;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Maintain Menu role information
 */
public class MenuRoleTab extends Switchable implements InputChangeListener, ActionListener{
    
    /**
     * Cached from the parent in loadData; it is null when no role is selected, and the inputs are
     * then locked.
     */
    private UserRole userRole;
    private InputField menuInputField, wmsInputField;
    private RoleMaintenance roleMaint;
    
    /**
     * Constructor. Store information on the role and initialize content.
     * 
     * @param parent contains this object
     */
    public MenuRoleTab(RoleMaintenance parent) {
    	  roleMaint=parent;
        initcontent();
    }
    
    /**
     * Load information on the role if a tab is selected.
     */
    protected void wasSelected(){
        // Reloading on every selection picks up a role chosen on another tab since the last visit.
        loadData();
    }
    
    /**
     * Initialize content. Create main GUI representation.
     */
    public void initcontent() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createBevelBorder(-1));
        add(createLowerPart(),BorderLayout.CENTER);
    }

    /**
     * Create the central part.
     * 
     * @return a panel with menu information
     */
    private JPanel createLowerPart() {
        JPanel lowerPanel=new JPanel(new GridBagLayout());
        menuInputField = new InputField("menu_input", new Validation(
                "MENUS", "MCU"), 50, true);
        menuInputField.addInputChangeListener(this);
        // Registering the inputs and the button as view-only components lets setViewOnly lock and
        // unlock them together.
        addViewOnlyComponent(menuInputField);

        EButton menuMaintBtn = new EButton("menuMaintBtn",
                "Menu Maintenance", 'M', this);
        addViewOnlyComponent(menuMaintBtn);

        wmsInputField = new InputField("wms_input", new Validation(
                "MENUS", "MCU"), -1, true);
        wmsInputField.addInputChangeListener(this);
        addViewOnlyComponent(wmsInputField);

        InputPanel menuInputPanel = new InputPanel();
        menuInputPanel.add(new ELabel("menuLabel", "Menu:"),
                menuInputField);
        menuInputPanel.add(new ELabel("wmsLabel", "WMS Menu:"),
                wmsInputField);
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = 0; gc.weightx = 1.0; gc.weighty = 1.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(2, 5, 2, 5);
        gc.gridwidth = 1; gc.weightx = 0.5;
        // The input panel in column 0 gets weightx 0.5 and takes the extra width, while the button
        // in column 1 gets weightx 0 and keeps its own size.
        lowerPanel.add(menuInputPanel, gc); gc.gridx++;
        gc.weightx = 0;
        lowerPanel.add(menuMaintBtn, gc);
        return lowerPanel;
    }

    /**
     * Load information on the role. Set enables/disables based on if it is
     * view only or not.
     */
    public void loadData() {
        userRole = roleMaint.getSelectedRole();
        if (userRole == null) {
            setViewOnly(true);
            // The fields are not cleared here, so the previous role's values stay visible but
            // locked.
            return;
        }
        // The tab is unlocked first and locked again if the parent is view-only, so the parent's
        // mode decides the final state.
        setViewOnly(false);
        menuInputField.setValue(userRole.getField(UserRole.MENU));
        wmsInputField.setValue(userRole.getField(UserRole.WMS_MENU));
    	if (roleMaint.isViewOnly()) {
   		setViewOnly(true);
      }
    }

    public void actionPerformed(ActionEvent e) {
    	// Compared against the button's text, which was created with this tab as its listener.
    	if (e.getActionCommand().equals("Menu Maintenance")) {
    	   // The Menu Maintenance class is opened by name, with the current menu ID as its single
    	   // String constructor argument.
    	   Tools.openWindow(null,"com.obnedor.maintenance.menu.MenuMaint",new Class[]{String.class},
    	   new Object[]{menuInputField.getID()}, false, true);
    	}
    }

    /**
     * Check if the menu can be deleted. If can be deleted, updates the
     * menu id with the role. Otherwise, display an error dialog explaining
     * why the menu cannot be deleted. Also stores a changed WMS menu.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        String newID = evt.getNewID();
        String oldID=evt.getOldID();
    	// An unchanged value stores nothing; Objects.equals also copes with null IDs.
    	if (Objects.equals(oldID, newID)) return;
        Object source = evt.getSource();
        if (source == menuInputField) {
            // Only clearing the main menu while at least one user holds the role is checked; for
            // example, with dcount 2 and a new ID of "", the validation runs.
            if (newID.equals("") && userRole.getUserWithThisRole().dcount() > 0) {
               if (userRole.deleteMenuValidation()) {
                      EclipseOptionPane.showErrorMessage("delete_menu_error", getContentPane(),
                        "This menu cannot be deleted. A user assigned to this role has no other menus assigned.",
                        "Delete menu error");
                  // Restoring the old value undoes the blocked clear in the field, and the role is
                  // left unchanged.
                  menuInputField.setValue(oldID);
                  return;
               } else {
                  int ans = EclipseOptionPane.showConfirmDialog("delete_menu_warning", 
                     getContentPane(), "Deleting this menu removes the menu for any user assigned to this role.");
                  if (ans == EclipseOptionPane.CANCEL_OPTION) {
                     menuInputField.setValue(oldID);
                     return;
                  }
               }
            }
            // The field's current ID is stored; an empty value clears the role's menu.
            userRole.setField(UserRole.MENU, menuInputField.getID());
        }
        // This is a separate test, so a WMS change skips the main-menu checks entirely.
        if (source == wmsInputField) {
            userRole.setField(UserRole.WMS_MENU, wmsInputField.getID());
        }
    }

}
