package com.obnedor.reports.orders;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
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
 * Reserve Inventory Report, opened as the menu opens it, with Show Cost cleared to its blank choice.
 */
@Timeout(180)
class CustomerReserveInventoryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void blankShowCostSendsAnEmptyLetter() throws Exception {
		CustomerReserveInventory screen = new CustomerReserveInventory();
		StandInClient.openWindow(screen, screen.getTitle());
		InputField showCost = await(() -> screen.isShowing() ? StandInClient.find(screen, InputField.class, "showcost") : null);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		SwingUtilities.invokeAndWait(() -> {
			showCost.getEditor().setText("");
			showCost.doValidation(false, false, true);
		});
		StandInClient.awaitTasks(screen);
		EDynArray params = screen.getParameterList();
		assertEquals("", params.toString(7, 2));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
