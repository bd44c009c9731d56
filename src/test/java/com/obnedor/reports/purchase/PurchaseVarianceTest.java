package com.obnedor.reports.purchase;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * Purchase Variance, opened as the menu opens it, a start date typed.
 */
@Timeout(180)
class PurchaseVarianceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void startOnTheFirstOfAMonthEndsOnItsLastDay() throws Exception {
		PurchaseVariance screen = new PurchaseVariance();
		StandInClient.openWindow(screen, screen.getTitle());
		InputField start = await(() -> screen.isShowing() ? StandInClient.find(screen, InputField.class, "start_date_field") : null);
		InputField end = StandInClient.find(screen, InputField.class, "end_date_field");
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		// a start on the first of a month that is not today
		SwingUtilities.invokeAndWait(() -> {
			start.getEditor().setText("03/01/2025");
			start.doValidation(false, false, true);
		});
		StandInClient.awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals("03/31/2025", end.getDisplayString());
	}
}
