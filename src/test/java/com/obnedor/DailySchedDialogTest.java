package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The prompt for today's schedule against the stand-in host.
 */
class DailySchedDialogTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theScheduleIsWrittenOnlyAfterTheUserHasEnteredIt() throws Exception {
		Thread prompt = new Thread(DailySchedDialog::showDialog, "prompt");
		prompt.setDaemon(true);
		prompt.start();

		DailySchedDialog dialog = null;
		long end = System.currentTimeMillis() + 20_000;
		while (dialog == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof DailySchedDialog && window.isShowing())
					dialog = (DailySchedDialog) window;
			}
		}
		assertNotNull(dialog, "the prompt did not wait for the user");
		Thread.sleep(500);
		assertTrue(dialog.isShowing() && prompt.isAlive(), "the prompt closed before the user entered anything");

		DailySchedDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			shown.text_field.setText("Inventory count");
			shown.checkText();
		});
		prompt.join(10_000);
		assertFalse(prompt.isAlive());
	}
}
