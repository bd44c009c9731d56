package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An order id typed into Close Counter Order's order field is looked up through the host's order
 * information service: an order of the host's data gives its customers, an unknown one is refused.
 */
class UserHistoryPanelTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aTypedOrderIdGivesItsCustomers() {
		UserHistoryPanel panel = new UserHistoryPanel(new ContentPane());
		panel.setHistoryFieldValue("S100001");
		assertTrue(panel.historyFieldChanged());
		assertEquals("1001", panel.getSelectedBillToID());
		panel.setHistoryFieldValue("S999999");
		assertFalse(panel.historyFieldChanged());
	}
}
