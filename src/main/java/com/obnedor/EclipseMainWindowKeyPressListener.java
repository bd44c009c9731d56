/*
 * Declares a single callback that receives key presses from the main window.
 */
package com.obnedor;

import javafx.scene.input.KeyEvent;

public interface EclipseMainWindowKeyPressListener
{
	public void handleMainWindowKeyPressEvent(KeyEvent evt);
}
