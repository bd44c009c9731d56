package com.obnedor.reports.eom;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Product Summary Comparison, opened as the menu opens it, with the Transfers row's box cleared.
 */
@Timeout(180)
class ProductSummaryComparisonTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void clearedRowIsLeftUnset() throws Exception {
		ProductSummaryComparison screen = new ProductSummaryComparison();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		// Transfers starts with Exclude checked; the user clears it
		SwingUtilities.invokeAndWait(() -> screen.type_table.setValueAt("", 0, 1));
		assertEquals("", screen.getTableValue().toString(1));
		assertEquals("Include", screen.getTableValue().toString(2));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
