package com.obnedor.util.twoWayCommunication;

import com.obnedor.ActionManager;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

/**
 * Lets a host subroutine talk to the user while it runs: each message the host sends during the
 * call is a list of actions (prompts, confirmations, messages, tables) built as ActionManager
 * builds them. They are shown over the parent pane and the user's responses are sent back; when
 * the user aborts, the host is told to cancel.
 */
public class ActionDisplayListener implements UvSubroutineListener {

	public static final String CANCEL = "CANCEL";

	private final ContentPane parent;

	public ActionDisplayListener(ContentPane parent) {
		this.parent = parent;
	}

	@Override
	public String onMessage(String message) {
		EDynArray actions = new EDynArray(message);
		EDynArray resps = new EDynArray();
		boolean abort = ActionManager.displayActions(parent, actions, resps);
		return abort ? CANCEL : resps.toString();
	}
}
