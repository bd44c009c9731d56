package com.obnedor.userdefined;

import com.obnedor.ActiveIDList;
import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;

import java.awt.event.KeyEvent;

/**
 * Runs the user-defined actions of a screen: Ctrl-Fn opens the user-defined form that the screen's
 * SOLAR.UD.SCREEN.ATTACHMENT record attaches in slot n (attribute 1, value n: 1 west, 2 east,
 * 3 south), on the screen's active ID of the slot's key type (attribute 2, value n, subvalue 2).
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
		String form_id = data.toString(1, key);
		if (form_id.isEmpty())
			return;
		String key_id = null;
		int key_type = Tools.uniInt(data.toString(2, key, 2));
		ActiveIDList ids = parent.getActiveIDs();
		if (ids != null && key_type >= 1 && key_type <= KEY_IDS.length)
			key_id = ids.get(KEY_IDS[key_type - 1]);
		FormScreen form = new FormScreen(parent.getDialogParent(), form_id, false, key_id == null ? "" : key_id);
		EclipseWindowController.createWindow(parent.getDialogParent(), form);
	}

	private static final String SCREEN_FILE = "SOLAR.UD.SCREEN.ATTACHMENT";

	/** The active ID of each key type 1 to 7, as ContentPane loads its attached forms. */
	private static final String[] KEY_IDS = { ActiveIDList.ORDER_ID, ActiveIDList.ENTITY_ID, ActiveIDList.ENTITY_ID,
			ActiveIDList.PRODUCT_ID, ActiveIDList.ENTITY_ID, ActiveIDList.PRODUCT_ID, ActiveIDList.ACTIVE_ID };
}
