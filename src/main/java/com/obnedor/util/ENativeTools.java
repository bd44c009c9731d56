package com.obnedor.util;

/**
 * Calls into the Windows desktop. On other systems there is nothing to do.
 */
public class ENativeTools
{
	private ENativeTools()
	{
	}

	/**
	 * On Windows, lets the main window (found by its title) be minimized from the task bar;
	 * JavaFX windows on other desktops can be already.
	 */
	public static void enableMinimizeFromTaskbar(String windowTitle)
	{
		// No native library is shipped with this client; the window manager handles minimizing.
	}
}
