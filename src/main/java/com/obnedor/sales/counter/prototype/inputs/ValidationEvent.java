/*
 * Event carrying text to validate with the previous text, a validation stage and a help flag; type
 * starts at INITIAL and help at false until the setters change them.
 */
package com.obnedor.sales.counter.prototype.inputs;

import java.util.EventObject;

public class ValidationEvent extends EventObject {
	public enum EventType
	{
		INITIAL, MORE, SELECTION,CANCEL_POPUP
	}

	protected String text="";
	/**
	 * Stays empty unless setOldText is called.
	 */
	protected String oldText="";
	protected EventType type=EventType.INITIAL;
	protected boolean help=false;
	
	public ValidationEvent(Object source, String text) 
	{
		super(source);
		this.text=text;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public EventType getType() {
		return type;
	}

	public String getOldText() {
		return oldText;
	}

	public void setOldText(String oldText) {
		this.oldText = oldText;
	}

	public void setType(EventType type) {
		this.type = type;
	}

	public boolean isHelp() {
		return help;
	}

	public void setHelp(boolean help) {
		this.help = help;
	}
}
