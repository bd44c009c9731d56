package com.obnedor.userdefined;

import com.obnedor.ActiveIDList;
import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;

import java.awt.event.KeyEvent;

/**
 * Runs the user-defined actions of a screen: Ctrl-F1 to Ctrl-F12 open the user-defined form that
 * the screen's SOLAR.UD.SCREEN.ATTACHMENT record names for that key (attribute 2, value n for
 * Ctrl-Fn), for the first ID active on the screen.
 */
public class UDScreenManager
{
	public static void handleUDAction(UDScreenParent parent, int key_code)
	{
		int key = key_code - KeyEvent.VK_F1 + 1;
		if (key < 1 || key > 12 || parent == null)
			return;
		EDynArray data = Tools.readRecord(SCREEN_FILE, parent.getScreenID());
		if (data == null)
			return;
		String form_id = data.toString(2, key);
		if (form_id.isEmpty())
			return;
		String key_id = "";
		ActiveIDList ids = parent.getActiveIDs();
		if (ids != null)
			key_id = ids.parseToArray().toString(1, 2);
		FormScreen form = new FormScreen(parent.getDialogParent(), form_id, false, key_id);
		EclipseWindowController.createWindow(parent.getDialogParent(), form);
	}

	private static final String SCREEN_FILE = "SOLAR.UD.SCREEN.ATTACHMENT";
}
