package com.obnedor.orderentry.ap;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Split Payments of a 1000.00 payable split into 400.00 (paid off) and 600.00, constructed as
 * A/P Entry constructs it.
 */
@Timeout(180)
class SplitPaymentsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aPaidOffLineIsNotDeleted() throws Exception {
		EDynArray payDates = new EDynArray();
		payDates.set(1, 1, "20800");
		payDates.set(1, 2, "20830");
		EDynArray splitAmts = new EDynArray();
		splitAmts.set(1, 1, 1, "40000");
		splitAmts.set(1, 1, 2, "60000");
		splitAmts.set(1, 4, 1, "1");
		SplitPayments screen = new SplitPayments(100000, 0, 0, payDates, splitAmts);
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);
		EclipseTable table = find(screen, EclipseTable.class, null);

		SwingUtilities.invokeAndWait(() -> table.deleteRow(0));

		assertEquals("20800", table.getIDValueAt(0, 0));
		assertEquals("40000", table.getIDValueAt(0, 1));
		assertEquals("60000", table.getIDValueAt(1, 1));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
