package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A host-built action list (one action an attribute þ; values ý: type, action id, abort flag,
 * text lowered two levels, sound, no-redisplay, then the action's data) is worked off one action
 * at a time, and each answer goes back as action id (or type) in attribute 1 and data in
 * attribute 2. The cases use actions that need no person: an informational message that ends the
 * list is shown as a note on the screen, and a type the client does not know is skipped.
 */
class ActionManagerTest {

	/** the screen the actions run on; records the notes it shows */
	private static final class Screen extends ContentPane {
		private static final long serialVersionUID = 1L;
		final StringBuilder notes = new StringBuilder();

		Screen() {
			super("Order Entry");
		}

		@Override
		public void showMessage(String message) {
			notes.append(message);
		}
	}

	private static final String UNKNOWN = "PRICE.CHECKýP1ýýnot for this clientýýý";
	/** message, not an error, no continue prompt, title Shipping; its text has two lines */
	private static final String NOTE = "MESSAGEýSHIP.NOTEýýBack orders shipüwhen receivedýýý0ý0ýýShipping";

	@Test
	void theListIsWorkedOffAndEachShownActionAnswersUnderItsId() {
		Screen screen = new Screen();
		EDynArray actions = new EDynArray(UNKNOWN + "þ" + NOTE);
		EDynArray resps = new EDynArray();
		assertFalse(ActionManager.displayActions(screen, actions, resps));
		assertEquals("Back orders shipþwhen received", screen.notes.toString());
		assertEquals("", actions.toString());
		// the skipped action has no answer
		assertEquals(1, resps.dcount(1));
		assertEquals("SHIP.NOTE", resps.toString(1, 1));
		assertEquals("", resps.toString(2, 1));
	}

	@Test
	void anActionWithoutIdAnswersUnderItsTypeAndPassesOnItsAbortFlag() {
		Screen screen = new Screen();
		EDynArray resps = new EDynArray();
		assertTrue(ActionManager.displayActions(screen, new EDynArray("MESSAGEýý1ýOrder closedýýý0ý0ýýStatus"), resps));
		assertEquals("MESSAGE", resps.toString(1, 1));
	}

	@Test
	void oneAtATimeLeavesTheRestOfTheListToTheCaller() {
		Screen screen = new Screen();
		EDynArray actions = new EDynArray(UNKNOWN + "þ" + NOTE);
		assertFalse(ActionManager.displayActions(screen, actions, new EDynArray(), true));
		assertEquals(NOTE, actions.toString());
		assertEquals("", screen.notes.toString());
	}
}
