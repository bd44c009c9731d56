package com.obnedor.inquiry;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.awaitTasks;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A/R Ledger for a user who holds the invoice reprint key but not the print key: Reprint Invoices
 * is offered for the next customer entered after Next Item.
 */
@Timeout(180)
class ARLedgerTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("user-data.txt",
				Arrays.asList("Authorization.1=AR.ALLOWED\u00fc0", "Authorization.2=SOE.REPRINT.INVOICE\u00fc0")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void reprintInvoicesIsOfferedForTheCustomerAfterNextItem() throws Exception {
		ARLedger screen = new ARLedger("1001");
		StandInClient.openWindow(screen, "A/R Ledger");
		InputField customer = await(() -> screen.isShowing() ? find(screen, InputField.class, "Entity") : null);
		await(() -> screen.statuslabel.getText().endsWith("1001"));
		awaitTasks(screen);

		SwingUtilities.invokeAndWait(() -> screen.actionPerformed(
				new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Next Item")));
		awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> {
			customer.getEditor().setText("1002");
			customer.doValidation(false, false, true);
		});
		awaitTasks(screen);
		await(() -> screen.statuslabel.getText().endsWith("1002"));

		assertTrue(screen.reprint.isEnabled());
	}
}
