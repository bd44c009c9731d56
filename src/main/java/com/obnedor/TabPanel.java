package com.obnedor;

import com.obnedor.userdefined.UDScreenParent;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * TabPanel provides a default implementation of UDScreenParent, letting the application programmer override only methods where
 * default behavior is unacceptable.
 * 
 * 
 */
public class TabPanel extends JPanel implements UDScreenParent
{
    /** Component to receive focus by default when tab is displayed. */
    protected Component default_target;

    /**
     * Must be non-null. getTitle and getActiveIDs delegate to it.
     */
    protected ContentPane parent_content_pane;

    /**
     * Constructor.
     */
    public TabPanel(ContentPane parent)
    {
	parent_content_pane = parent;
    }

    /**
     * Returns true if this tab panel has JMenus.
     * 
     * @return Always returns false in this implementation.
     * 
     */
    public boolean hasExternalMenus()
    {
	return false;
    }

    /**
     * Returns the JMenus for this tab panel.
     * 
     * @return An empty array in this implementation.
     * 
     */
    public Component[] getExternalMenus()
    {
	// Returns a JMenu array, which is assignable to Component[].
	return new JMenu[0];
    }

    /**
     * Any display code that needs to run in response to the tab being selected can be put here.
     * 
     */
    public void displayInformation()
    {
    }

    /**
     * Deterimines whether it is acceptable to leave the tab.
     * 
     * @return true Always allows the tab to switch in this implementation.
     * 
     */
    public boolean isLeavingTabAllowed()
    {
	return true;
    }

    /**
     * Determines whether it is acceptable to close the window.
     * 
     * @return true Always allows closing in this implementation.
     * 
     */
    public boolean windowCloseAllowed()
    {
	return true;
    }

    /**
     * Returns the title of the parent dialog.
     * 
     * @return the screen title
     * 
     */
    @Override
    public String getTitle()
    {
	return parent_content_pane.getTitle();
    }

    /**
     * Gets the screen id of this panel, which is its class name.
     * 
     * @return screen id
     */
    @Override
    public String getScreenID()
    {
	// Uses the runtime class, so each subclass gets its own screen id.
	return getClass().getName();
    }

    /**
     * Returns the dialog this panel belongs to.
     * 
     * @return the parent content pane
     */
    @Override
    public ContentPane getDialogParent()
    {
	return parent_content_pane;
    }

    /**
     * Returns the ActiveIDList of the parent dialog.
     * 
     * @return the parent's ActiveIDList
     */
    @Override
    public ActiveIDList getActiveIDs()
    {
	return parent_content_pane.getActiveIDs();
    }

    /**
     * Sets the target to get the focus when the tab panel is made active.
     * 
     * @param targ
     *            a Component
     */
    public void setDefaultFocusTarget(Component targ)
    {
	default_target = targ;
    }

    /**
     * This annotation sits before the Javadoc, so documentation tools may not attach the comment
     * to the method.
     */
    @Override
    /**
     * Requests the default target get the focus.
     *
     */
    public void requestFocus()
    {
	if (default_target != null)
	    default_target.requestFocus();
	else
	    super.requestFocus();
    }

    @Override
    public boolean requestFocus(boolean isTemp)
    {
	// Reports true without knowing whether the target will actually get focus. isTemp is not
	// passed on to the target.
	if (default_target != null)
	{
	    default_target.requestFocus();
	    return true;
	}
	else
	    return super.requestFocus(isTemp);
    }
}
