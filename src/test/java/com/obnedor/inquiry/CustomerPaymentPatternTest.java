package com.obnedor.inquiry;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.awaitTasks;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Customer Payment Pattern on customer 1001: after a page up has fetched the next page, the customer
 * entered next is loaded as a fresh search that shows that customer in the header.
 */
@Timeout(180)
class CustomerPaymentPatternTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aCustomerEnteredAfterAPageUpIsShownInTheHeader() throws Exception {
		CustomerPaymentPattern screen = new CustomerPaymentPattern("1001");
		StandInClient.openWindow(screen, "Customer Payment Pattern");
		InputField customer = await(() -> screen.isShowing() ? find(screen, InputField.class, "Entity") : null);
		await(() -> screen.statuslabel.getText().endsWith("1001"));
		awaitTasks(screen);

		Thread pageUp = new Thread(screen::previousPageSelected, "page up");
		pageUp.setDaemon(true);
		pageUp.start();
		pageUp.join(60_000);

		SwingUtilities.invokeAndWait(() -> {
			customer.getEditor().setText("1002");
			customer.doValidation(false, false, true);
		});
		awaitTasks(screen);

		assertTrue(screen.statuslabel.getText().endsWith("1002"), screen.statuslabel.getText());
	}
}
