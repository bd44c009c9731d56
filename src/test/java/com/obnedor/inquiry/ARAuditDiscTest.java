package com.obnedor.inquiry;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The discounts of an A/R audit: each discount date shows beside its own amount, an empty amount
 * included.
 */
class ARAuditDiscTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void eachDiscountDateShowsBesideItsOwnAmount() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			EclipseTable discounts = find(new ARAuditDisc("\u00fd5.00", "12/01/26\u00fd12/15/26"), EclipseTable.class, null);
			assertEquals("12/15/26", discounts.getDisplayValueAt(1, 0));
			assertEquals("", discounts.getDisplayValueAt(0, 1));
			assertEquals("5.00", discounts.getDisplayValueAt(1, 1));
		});
	}
}
