package com.obnedor.calltracking;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.awaitTasks;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.ETextPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A call tracker opened by its id, as Call Tracking Select opens it, against the stand-in host.
 */
@Timeout(180)
class CallTrackingEntryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void anExistingTrackerOpensWithItsStoredComment() throws Exception {
		CallTrackingEntry entry = new CallTrackingEntry("100001");
		StandInClient.openWindow(entry, "Call Tracking");
		// a customer's tracker shows the customer's external contacts first
		CallTrackingContacts contacts = await(() -> findShowing(CallTrackingContacts.class, null));
		SwingUtilities.invokeAndWait(contacts::closeWindow);
		awaitTasks(entry);
		ETextPane comments = await(() -> find(entry, ETextPane.class, null));

		assertTrue(await(() -> comments.getText().contains("Customer asked about the delivery of an order")));
		SwingUtilities.invokeAndWait(entry::closeWindow);
	}
}
