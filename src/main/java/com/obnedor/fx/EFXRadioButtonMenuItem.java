package com.obnedor.fx;

import com.obnedor.menus.fx.EclipseFXMenuClickListener;
import com.obnedor.util.EclipseIcon;

public class EFXRadioButtonMenuItem extends EFXCheckBoxMenuItem
{
	/**
	 * @param id - value of the menu command for this item
	 * @param text - the text that appears for this item
	 * @param accelerator - the underlined character position
	 * @param parentMenu - the parent menu item that is does the containing of this item
	 * @param is_main_window - flag indicating if this is the main top menu bar
	 * @param listeners - the click listeners to be added
	 */
	public EFXRadioButtonMenuItem(String id, String text, int accelerator, EFXMenuItem parentMenu, boolean is_main_window, EclipseFXMenuClickListener... listeners)
	{
		super(id, text, accelerator, parentMenu, is_main_window, listeners);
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
		//Radio buttons do not unselect themselves.
		if(this.isSelected())
		{
			return;
		}

		super.fire();
	}

	@Override
	protected EclipseIcon getSelectedIcon()
	{
		return EclipseIcon.RADIO_SELECTED;
	}
	
	@Override
	protected EclipseIcon getUnselectedIcon()
	{
		return EclipseIcon.RADIO_UNSELECTED;
	}

}
