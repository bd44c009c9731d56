package com.obnedor.automation;

/**
 * State of a screen component as read by an automation script: its displayed text, its id value
 * and whether it is enabled, editable, selected or overridden. Unset parts keep the defaults
 * (empty text, enabled and editable, not selected, not overridden).
 */
public class FieldValue
{
	private String display = "";
	private String id = "";
	private boolean enabled = true;
	private boolean editable = true;
	private boolean selected = false;
	private boolean overriden = false;

	public FieldValue()
	{
	}

	public String getDisplay()
	{
		return display;
	}

	public void setDisplay(String display)
	{
		this.display = display == null ? "" : display;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id == null ? "" : id;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isOverriden()
	{
		return overriden;
	}

	public void setOverriden(boolean overriden)
	{
		this.overriden = overriden;
	}

	public String toString()
	{
		return display;
	}
}
