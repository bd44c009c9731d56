package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;

/**
 * Tab that places an OE view selection for the selected role inside role maintenance. It hands its
 * view-only, save and required-field checks to that selection.
 */
public class OEViewTab extends Switchable {
    
    private UserRole userRole;
    private RoleMaintenance roleMaint;
    private OEViewSelection oeView;
    
    /**
     * Constructor. Store information on the role and initialize content.
     * 
     * @param parent contains this object
     */
    public OEViewTab(RoleMaintenance parent) {
    	  roleMaint=parent;
        initcontent();
    }
    
    /**
     * Load information on the role if a tab is selected.
     */
    protected void wasSelected(){
        loadData();
    }
    
    /**
     * Initialize content. Create main GUI representation.
     */
    public void initcontent() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createBevelBorder(-1));
        add(createOEViewContent(),BorderLayout.CENTER);
    }

    /**
     * Create the central part.
     * 
     * @return a component with the OE view selection
     */
    private Component createOEViewContent() {
        // userRole is still null here because loadData has not run yet. The real role is passed in
        // through setUserRole.
        oeView=new OEViewSelection(userRole) {
				public ContentPane getDialogParent(){
					// Dialogs opened from the selection use the role maintenance window as their
					// parent.
					return roleMaint;
				}
        };
        oeView.initContent();
        return oeView;
    }

    /**
     * Load information on the role. Set enables/disables based on if it is
     * view only or not.
     */
    public void loadData() {
        userRole = roleMaint.getSelectedRole();
        // The role is passed on before the null check, so a cleared selection also reaches the OE
        // view.
        oeView.setUserRole(userRole);
        if (userRole == null) {
            setViewOnly(true);
            return;
        }
        setViewOnly(false);
    	if (roleMaint.isViewOnly()) {
    		setViewOnly(true);
      }
    }

    /**
     * Only the OE view is switched, not the inherited Switchable behaviour.
     */
    protected void setViewOnly(boolean viewOnly){
       oeView.setViewOnly(viewOnly);
    }

    public boolean saveAll (){
       return oeView.update();
    }

    public boolean checkRequiredFields(){
       return oeView.checkRequiredFields();
    }
}
