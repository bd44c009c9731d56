package com.obnedor.orderentry;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.files.Ledger;
import com.obnedor.table.EclipseTable;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The drop point window of an order whose two shipments go out of branches 1 and 2, opened for the
 * shipment of branch 1 (an order as loaded stands in).
 */
@Timeout(180)
class OEDropPointMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void anotherBranchUncheckedCanBeCheckedAgain() throws Exception {
		OEDropPointMaintenance screen = opened(false);
		EclipseTable table = find(screen, EclipseTable.class, null);
		assertEquals("2", table.getIDValueAtAbsolute(1, 0));

		// Authorized ticked, unticked and ticked again on branch 2's row
		SwingUtilities.invokeAndWait(() -> table.setValueAtAbsolute("1", 1, 1, true));
		SwingUtilities.invokeAndWait(() -> table.setValueAtAbsolute("0", 1, 1, true));
		SwingUtilities.invokeLater(() -> table.setValueAtAbsolute("1", 1, 1, true));
		SwingUtilities.invokeAndWait(() -> {});
		// once branch 2 points to branch 1 again, or an error shows instead
		StandInClient.await(() -> screen.drop_point_data.toString(1, 2).equals("1")
				|| StandInClient.findShowing(EclipseOptionPane.class, null) != null);
		EclipseOptionPane error = StandInClient.findShowing(EclipseOptionPane.class, null);
		if (error != null)
			SwingUtilities.invokeLater(find(error, EButton.class, null)::doClick);
		assertNull(error);
		SwingUtilities.invokeAndWait(() -> assertEquals("1", table.getIDValueAtAbsolute(1, 1)));
	}

	@Test
	void aViewOnlyOrderClosesWithoutOfferingASave() throws Exception {
		OEDropPointMaintenance screen = opened(true);
		AtomicReference<Boolean> closes = new AtomicReference<Boolean>();
		Thread close = new Thread(() -> closes.set(screen.windowCloseAllowed()), "close");
		close.setDaemon(true);
		close.start();
		StandInClient.await(() -> closes.get() != null || StandInClient.findShowing(EclipseOptionPane.class, null) != null);
		EclipseOptionPane prompt = StandInClient.findShowing(EclipseOptionPane.class, null);
		if (prompt != null)
			SwingUtilities.invokeLater(find(prompt, EButton.class, "Cancel")::doClick);
		assertNull(prompt);
		assertTrue(closes.get());
	}

	/** the window as the order's status tab opens it, once it has opened */
	private static OEDropPointMaintenance opened(boolean viewOnly) throws Exception {
		Ledger order = new Ledger("S100001", 1, new EDynArray(), false, false);
		order.setField(Ledger.GEN_ID, 1, "1");
		order.setField(Ledger.GEN_ID, 2, "2");
		order.setField(Ledger.STOCK_BRANCH, 1, "1");
		order.setField(Ledger.STOCK_BRANCH, 2, "2");
		order.setViewOnly(viewOnly);
		OEDropPointMaintenance screen = new OEDropPointMaintenance(order, 1);
		StandInClient.openWindow(screen, "Drop Point");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		return screen;
	}
}
