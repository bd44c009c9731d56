package com.obnedor;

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
}
