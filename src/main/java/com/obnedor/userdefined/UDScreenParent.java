package com.obnedor.userdefined;

import com.obnedor.ActiveIDList;
import com.obnedor.ContentPane;

/**
 * A screen, or a panel of one, that user-defined forms and Ctrl-function-key actions can be
 * attached to: it names the screen and gives the IDs active on it.
 */
public interface UDScreenParent
{
	public String getTitle();

	public String getScreenID();

	public ContentPane getDialogParent();

	public ActiveIDList getActiveIDs();
}
