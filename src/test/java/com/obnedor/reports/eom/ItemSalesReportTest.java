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
 * Item Sales Report, opened as the menu opens it, with its Credits/Directs/Misc Charges table.
 */
@Timeout(180)
class ItemSalesReportTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aRowLeftEmptyKeepsItsPlace() throws Exception {
		ItemSalesReport screen = new ItemSalesReport();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		// Include unticked on the Credits row, so only Directs and Misc Charges are set
		SwingUtilities.invokeAndWait(() -> screen.type_table.setIDValueAt("", 0, 2, true));
		assertEquals("\u00feInclude\u00feExclude", screen.getTableValue());
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
