package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The password prompt that authorizes an action for a set of authorization keys, against the
 * stand-in host.
 */
class UserAuthorizationDialogTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aRequiredUserIdMustBeEntered() throws Exception {
		UserAuthorizationDialog[] dialog = new UserAuthorizationDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new UserAuthorizationDialog(null, "Approve the price", "PRICE.OVERRIDE", 1, true));
		assertFalse(dialog[0].user_input.getNullsAllowed());
	}

	@Test
	void aPasswordAuthorizesItsUserWhereTheUserHoldsTheKey() throws Exception {
		UserAuthorizationDialog[] dialog = new UserAuthorizationDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new UserAuthorizationDialog(null, "Not Authorized to Reuse a Check Number.", "CD.REUSE.CHECK.NO", 0, true));

		assertEquals("DEMO", verify(dialog[0], "DEMO", "demo1"));
		assertEquals("", verify(dialog[0], "DEMO", "jones1"));
		// MJONES's own keys do not hold it
		assertEquals("", verify(dialog[0], "MJONES", "jones1"));
	}

	/** the user the dialog's host check gives for the user and password typed into it */
	private static String verify(UserAuthorizationDialog dialog, String user, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			dialog.user_input.setValue(user, user, true);
			dialog.password_input.setText(password);
		});
		return dialog.verifyPassword();
	}
}
