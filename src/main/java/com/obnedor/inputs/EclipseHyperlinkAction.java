package com.obnedor.inputs;

import java.awt.event.ActionEvent;

public class EclipseHyperlinkAction extends ActionEvent {
	
	/**
	 * Instantiates an EclipseHyperlinkAction with the specified hyperlink as
	 * an argument.
	 * 
	 * @param source the source of the action
	 * @param hyperlink the given hyperlink
	 */
	public EclipseHyperlinkAction(Object source, String hyperlink) {
		// The hyperlink is stored as the action command with id 0, and getHyperlink reads it back.
		super(source, 0, hyperlink);
	}
	
	/**
	 * Gets the hyperlink.
	 * 
	 * @return the hyperlink
	 */
	public String getHyperlink() {
		return super.getActionCommand();
	}

}
