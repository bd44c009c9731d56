package com.obnedor.inquiry;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.awaitTasks;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The History Ledger opened from its menu entry on its own. */
@Timeout(180)
class HistoryLedgerTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aCustomerEnteredRunsTheSearch() throws Exception {
		HistoryLedger screen = new HistoryLedger();
		StandInClient.openWindow(screen, "History Ledger");
		await(screen::isShowing);
		InputField customer = find(screen, InputField.class, "customerInput");
		assertNotNull(customer);

		SwingUtilities.invokeAndWait(() -> {
			customer.getEditor().setText("1001");
			customer.doValidation(false, false, true);
		});
		awaitTasks(screen);

		await(() -> !screen.asOfInput.getID().isEmpty());
		assertEquals("1001", screen.customerNumber);
	}
}
