package com.obnedor.reports.ap;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.awaitTasks;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.Authorization;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.UserAuthorizationDialog;
import com.obnedor.inputs.InputField;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Reusing a check number on a Bank Of America void takes the CD.REUSE.CHECK.NO authorization.
 */
@Timeout(180)
class APVoidBankOfAmericaPaymentTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void reuseSetToYesWithoutTheKeyAsksForAuthorizationAndCancelledGoesBackToNo() throws Exception {
		// a user without the key
		Authorization.getInstance().setData(new EDynArray(""));
		APVoidBankOfAmericaPayment screen = new APVoidBankOfAmericaPayment();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		awaitTasks(screen);
		InputField reuse = find(screen, InputField.class, "Reuse");

		SwingUtilities.invokeAndWait(() -> {
			reuse.getEditor().setText("Yes");
			reuse.doValidation(false, false, true);
		});
		UserAuthorizationDialog dialog = await(() -> findShowing(UserAuthorizationDialog.class, null));
		SwingUtilities.invokeAndWait(() -> find(dialog, EButton.class, "Cancel").doClick());
		awaitTasks(screen);

		assertEquals("No", reuse.getDisplayString());
		SwingUtilities.invokeAndWait(screen::closeWindow);
	}
}
