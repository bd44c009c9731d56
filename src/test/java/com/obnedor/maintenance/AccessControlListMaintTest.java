package com.obnedor.maintenance;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.table.EclipseTable;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The access list edited and closed: Cancel in its save prompt keeps the window open. */
@Timeout(180)
class AccessControlListMaintTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void cancelInTheSavePromptKeepsTheWindow() throws Exception {
		AccessControlListMaint pane = new AccessControlListMaint(new EDynArray("DEMO"), new EDynArray("3"), false);
		StandInClient.openWindow(pane, "Access Control List");
		await(pane::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(pane);
		EclipseTable table = find(pane, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> {
			table.setIDValueAt("1", 0, 2, false);
			table.setDisplayValueAt("View Only", 0, 2, false);
		});
		AtomicBoolean allowed = new AtomicBoolean(true);
		Thread closing = new Thread(() -> allowed.set(pane.windowCloseAllowed()), "closing");
		closing.setDaemon(true);
		closing.start();
		EclipseOptionPane prompt = await(() -> StandInClient.findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> find(prompt, EButton.class, "Cancel").doClick());
		closing.join(30_000);
		assertFalse(allowed.get());
		SwingUtilities.invokeAndWait(() -> pane.closeWindow(false));
	}
}
