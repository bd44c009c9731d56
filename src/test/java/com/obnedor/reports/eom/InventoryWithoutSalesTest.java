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
 * Inventory Without Sales, opened as the menu opens it, with its Nonstocks/Transfers/Overstock table.
 */
@Timeout(180)
class InventoryWithoutSalesTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aRowWithNoBoxTickedIsSentEmpty() throws Exception {
		InventoryWithoutSales screen = new InventoryWithoutSales();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		// Include unticked on the Nonstocks row, so none of its boxes is ticked
		SwingUtilities.invokeAndWait(() -> screen.type_table.setIDValueAt("", 0, 2, true));
		assertEquals("", screen.getTableValue().toString(1));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
