package com.obnedor.reports.orders;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Recalculate Open Order Prices, opened as the menu opens it for sales orders, run with a branch and
 * both dates but no price line, class or customer.
 */
@Timeout(180)
class RecalculateOpenOrderPricesTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void repricingAllOrdersWithinDatesAsksFirst() throws Exception {
		RecalculateOpenOrderPrices screen = new RecalculateOpenOrderPrices();
		StandInClient.openWindow(screen, "Recalculate Open Order Prices");
		// the S/P question asked before the pane opens
		EclipseOptionPane question = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(question);
		SwingUtilities.invokeAndWait(() -> {
			find(question, InputField.class, null).setValue("S", "S", true);
			find(question, EButton.class, "OK").doClick();
		});
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		SwingUtilities.invokeAndWait(() -> {
			find(screen, InputField.class, "inputBranch").setValue("1", "1", true);
			find(screen, DateInput.class, "startDate").setDate(new Date());
			find(screen, DateInput.class, "endDate").setDate(new Date());
		});
		StandInClient.awaitTasks(screen);

		// the run's check, as Print makes it: the "reprice ALL" confirmation shows; Cancel stops the run
		AtomicReference<Boolean> allowed = new AtomicReference<Boolean>();
		Thread run = new Thread(() -> allowed.set(screen.runReportAllowed()), "run");
		run.setDaemon(true);
		run.start();
		await(() -> findShowing(EclipseOptionPane.class, null) != null || !run.isAlive());
		EclipseOptionPane confirm = findShowing(EclipseOptionPane.class, null);
		assertNotNull(confirm, "no confirmation before repricing all open orders");
		// Cancel once the run's thread waits in the confirmation's modal loop, as a user's click comes: a
		// dialog hidden while its show is still under way off the event thread, before that loop begins,
		// leaves the thread waiting on a dialog that is gone
		await(() -> Arrays.stream(run.getStackTrace()).anyMatch(f -> f.getClassName().equals("java.awt.WaitDispatchSupport")));
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(confirm);
		SwingUtilities.invokeAndWait(() -> find(confirm, EButton.class, "Cancel").doClick());
		run.join(30_000);
		assertEquals(Boolean.FALSE, allowed.get());
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
