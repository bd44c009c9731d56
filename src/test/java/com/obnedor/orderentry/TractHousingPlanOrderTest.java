package com.obnedor.orderentry;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Tract Housing Lot Selection for customer 1001, opened as Plan Maintenance opens it. The stand-in
 * host creates no order for OE.CREATE.PLAN.ORDER (its answer holds no order id), as a host that
 * fails to create one.
 */
@Timeout(180)
class TractHousingPlanOrderTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void createBidWithNoOrderFromTheHostShowsAnError() throws Exception {
		EDynArray planData = new EDynArray();
		planData.set(1, "1001");
		planData.set(2, "1001");
		planData.set(3, "1");
		TractHousingPlanOrder screen = new TractHousingPlanOrder(null, planData);
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		// Create Bid from the File menu, on a thread of its own
		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		Thread bid = new Thread(() -> {
			try {
				screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Create Bid"));
			} catch (Throwable t) {
				thrown.set(t);
			}
		}, "Create Bid");
		bid.setDaemon(true);
		bid.start();
		// the error shown, or the end of the command without one
		Object shown = await(() -> {
			EclipseOptionPane pane = findShowing(EclipseOptionPane.class, null);
			return pane != null ? pane : bid.isAlive() ? null : "ended";
		});
		assertNull(thrown.get());
		assertInstanceOf(EclipseOptionPane.class, shown);
		EclipseOptionPane error = (EclipseOptionPane) shown;
		SwingUtilities.invokeAndWait(() -> find(error, EButton.class, "OK").doClick());
		bid.join(30_000);
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
