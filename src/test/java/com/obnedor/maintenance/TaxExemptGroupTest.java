package com.obnedor.maintenance;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.files.Product;
import com.obnedor.table.EclipseTable;

import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A product's tax exemption groups (PRODUCT attribute 22 the groups, 23 per group its exempt value
 * and override), edited in the dialog and taken with OK.
 */
@Timeout(180)
class TaxExemptGroupTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Map.of("records/CONTROL.txt", List.of("PROD.TAX.EXP.GRPS=STATE\u00feCITY")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void anOverrideStaysWhenAnotherGroupIsEdited() throws Exception {
		// STATE: always, with an override; CITY: never
		EDynArray record = new EDynArray();
		record.set(22, "STATE\u00fdCITY");
		record.set(23, "2\u00fc5\u00fd4");
		Product product = new Product("10001", record);
		TaxExemptGroup screen = new TaxExemptGroup(product, false);
		StandInClient.openWindow(screen, "Tax Group Maintenance");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		EclipseTable groups = find(screen, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> groups.setValueAtAbsolute("A\u00fcAlways", 1, 1, true));
		StandInClient.awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> find(screen, EButton.class, "OK").doClick());
		StandInClient.await(() -> !screen.isShowing());
		assertEquals("2\u00fc5\u00fd2", product.getField(Product.TAX_EXEMPT_CODE));
	}
}
