package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;

/**
 * Implements the RoleMaintenance UD Views tab
 */
public class UDViewTab extends Switchable
{

	private UserRole userRole;
	private RoleMaintenance roleMaint;
	private UDViewSelection udView;
	
	/**
	 * Constructor to instantiate a role maintenance program UD Views
	 * tab object
	 * @param parent the parent pane
	 */
	public UDViewTab(RoleMaintenance parent)
	{
		roleMaint = parent;
		initcontent();
	}

	/**
	 * Each time the tab is shown the selected role is reloaded, and view-only is set from it.
	 */
	protected void wasSelected()
	{
			loadData();
	}
	/**
	 * Initialize the content of the UD Views tab. We create a
	 * sub-pane by creating an instance of
	 * <code>UDViewSelection</code>.
	 */
	public void initcontent()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createBevelBorder(-1));
		add(createUDViewContent(), BorderLayout.CENTER);
	}

	private Component createUDViewContent()
	{
		// userRole is still null at construction; loadData supplies the role through setUserRole
		// later.
		udView = new UDViewSelection(userRole)
		{
			// Dialogs are parented to the role maintenance window instead of this embedded pane.
			public ContentPane getDialogParent()
			{
				return roleMaint;
			}
		};
		udView.initContent();
		return udView;
	}

	/**
	 * Load the data for the selected role.
	 */
	public void loadData()
	{
		userRole = roleMaint.getSelectedRole();
		//Set the userRole in the UD view pane
		udView.setUserRole(userRole);
		if (userRole == null)
		{
			setViewOnly(true);
			return;
		} else
		{
			setViewOnly(false);
			
			// The tab stays view-only when the parent program is view-only, even for a valid role.
			if (roleMaint.isViewOnly())
				setViewOnly(true);
		}
	}

	protected void setViewOnly(boolean enabled)
	{
		udView.setViewOnly(enabled);
	}
	
	public boolean saveAll()
	{
		return udView.update();
	}

	public boolean checkRequiredFields()
	{
		return udView.checkRequiredFields();
	}
}
