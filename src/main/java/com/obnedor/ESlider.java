/*
 * Slider that joins the EComponent framework. Every constructor ends in init, which builds the
 * delegate that getContentPane asks for the enclosing content pane. The other EComponent methods
 * give fixed answers: not a table editor, no focus parent, and 0 from canReleaseFocus.
 */
package com.obnedor;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

public class ESlider extends JSlider implements EComponent
{
	public ESlider()
	{
		super();
		init();
	}

	public ESlider(int orientation)
	{
		super(orientation);
		init();
	}

	public ESlider(int min, int max)
	{
		super(min, max);
		init();
	}

	public ESlider(int min, int max, int value)
	{
		super(min, max, value);
		init();
	}

	public ESlider(int orientation, int min, int max, int value)
	{
		super(orientation, min, max, value);
		init();
	}

	public ESlider(BoundedRangeModel brm)
	{
		super(brm);
		init();
	}

	public boolean isTableCellEditor()
	{
		return false;
	}

	public boolean isCurrentFocusOwner()
	{
		return hasFocus();
	}

	public void requestFocus()
	{
		// Focus is requested only within the current window.
		requestFocusInWindow();
	}

	public String getHelpID()
	{
		return help_id;
	}

	public void setHelpID(String help_id)
	{
		this.help_id = help_id;
	}

	public void componentActivated(Object last_component)
	{}

	public void componentDeactivated(Object next_component)
	{}

	public int canReleaseFocus(EComponent new_target, boolean help, boolean force)
	{
		return 0;
	}

	public EComponent getFocusParent()
	{
		return null;
	}

	public ContentPane getContentPane()
	{
		return comp_delegate.getParentContentPane();
	}

	public void clearValue()
	{
		// With the default model a value outside the range is clamped, so a 10..20 slider clears
		// to 10.
		setValue(0);
	}

	protected void init()
	{
		comp_delegate = new EComponentDelegate(this);
	}

	private EComponentDelegate comp_delegate;
	/**
	 * Starts empty rather than null.
	 */
	private String help_id = "";
}
