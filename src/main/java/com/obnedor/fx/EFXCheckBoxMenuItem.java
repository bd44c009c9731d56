package com.obnedor.fx;

import com.obnedor.menus.fx.EclipseFXMenuClickListener;
import com.obnedor.util.EclipseIcon;

public class EFXCheckBoxMenuItem extends EFXMenuItem
{

	/**
	 * @param id - value of the menu command for this item
	 * @param text - the text that appears for this item
	 * @param mnemonic_position - the underlined character position
	 * @param parentMenu - the parent menu item that is does the containing of this item
	 * @param is_main_window - flag indicating if this is the main top menu bar
	 * @param listeners - the click listeners to be added
	 */
	public EFXCheckBoxMenuItem(String id, String text, int mnemonic_position, EFXMenuItem parentMenu, boolean is_main_window, EclipseFXMenuClickListener... listeners)
	{
		super(id, text, mnemonic_position, parentMenu, is_main_window, listeners);
	}
	
	protected EclipseIcon getSelectedIcon()
	{
		return EclipseIcon.CHECKBOX_SELECTED;
	}
	
	protected EclipseIcon getUnselectedIcon()
	{
		return EclipseIcon.CHECKBOX_UNSELECTED;
	}
	
	@Override
	public void constructUIComponents()
	{
		super.constructUIComponents();
		
		setSelectedImpl();
	}
	
	@Override
	public void fire()
	{
		// Selection toggles before listeners run, so listeners see the new state.
		setSelected(!this.isSelected());

		super.fire();
	}
	
	@Override
	protected void setSelectedImpl()
	{
		// Before constructUIComponents there is no label, so only the flag changes; the icon is
		// then set during construction.
		if (iconLabel == null)
		{
			return;
		}
		
		setIconLabel(isSelected() ? this.getSelectedIcon() : this.getUnselectedIcon());

        if (menuItem != null)
        {
        	boolean selected = isSelected();
            menuItem.setSelected( selected );
        }
	}
	
}
