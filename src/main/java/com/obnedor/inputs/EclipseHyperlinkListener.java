package com.obnedor.inputs;

import java.util.EventListener;

/**
 * The listener interface for receiving hyperlink actions. The object that
 * implements the EclipseHyperlinkListener interface gets this
 * {@code EclipseHyperlinkAction} with the call to the callback method when a
 * hyperlink is clicked.
 * 
 */
public interface EclipseHyperlinkListener extends EventListener {
	/**
	 * Called once for each activated link that has a non-empty description.
	 */
	public void hyperlinkClicked(EclipseHyperlinkAction eventObject);
}
