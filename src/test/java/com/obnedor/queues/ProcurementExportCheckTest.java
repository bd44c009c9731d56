package com.obnedor.queues;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The export check that Procurement Confirmation runs before it procures a row, for an order that
 * the stand-in host reports on export hold.
 */
@Timeout(180)
class ProcurementExportCheckTest {

	@BeforeAll
	static void logOn() throws Exception {
		// [2] on hold
		LoggedOnClient.logOn(Map.of("answers.txt", List.of("JAVA.PROCURE.EXPORT.CHECK|2|1")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void closingTheApprovalPromptRefusesProcurement() throws Exception {
		ProcurementConfirmation screen = new ProcurementConfirmation();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		AtomicReference<Boolean> allowed = new AtomicReference<Boolean>();
		Thread check = new Thread(() -> allowed.set(
				new ProcurementExportCheck(screen).procurementAllowed("S100~1~V1", "1")), "export check");
		check.setDaemon(true);
		check.start();
		EclipseOptionPane prompt = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> { });
		// closed with the window's close control, no button pressed
		SwingUtilities.invokeAndWait(() -> prompt.closeWindow());
		check.join(30_000);
		assertFalse(check.isAlive());
		assertEquals(Boolean.FALSE, allowed.get());
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
