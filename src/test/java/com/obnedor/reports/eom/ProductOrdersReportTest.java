package com.obnedor.reports.eom;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Product Orders Report, opened as the menu opens it, with its order type table left at its
 * defaults.
 */
@Timeout(180)
class ProductOrdersReportTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void bidsAndOpenOrdersAreSentAsParametersOfTheirOwn() throws Exception {
		ProductOrdersReport screen = new ProductOrdersReport();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		// Bids Exclude and Open Orders Include, as the table starts
		AtomicReference<EDynArray> params = new AtomicReference<EDynArray>();
		SwingUtilities.invokeAndWait(() -> params.set(screen.getParameterList()));
		assertEquals("Exclude", params.get().toString(15));
		assertEquals("Include", params.get().toString(16));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
