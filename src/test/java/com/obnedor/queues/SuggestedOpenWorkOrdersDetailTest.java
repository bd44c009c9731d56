package com.obnedor.queues;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The open work orders of a product, shown as the Suggested Work Order Queue shows them: a modal
 * dialog.
 */
@Timeout(180)
class SuggestedOpenWorkOrdersDetailTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
		// the splash screen gone, so the dialog's owner is the main window
		StandInClient.awaitMainMenu();
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void fileExitClosesTheDialog() throws Exception {
		SuggestedOpenWorkOrdersDetail pane = new SuggestedOpenWorkOrdersDetail("P100", new EDynArray("W100"));
		Thread dialog = new Thread(() -> EclipseWindowController.showDialog(null, pane, true), "dialog");
		dialog.setDaemon(true);
		dialog.start();
		await(pane::isShowing);
		// once the stage's showAndWait, which showed it, waits in its nested loop, as a user's click comes
		StandInClient.onFx(() -> null);
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(pane);

		// File > Exit
		SwingUtilities.invokeAndWait(() -> pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Exit")));
		dialog.join(30_000);

		assertFalse(dialog.isAlive(), "the dialog stayed open after File > Exit");
	}
}
