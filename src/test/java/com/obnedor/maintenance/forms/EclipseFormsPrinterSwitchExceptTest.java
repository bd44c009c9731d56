package com.obnedor.maintenance.forms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Eclipse Forms Printer Update Utility: its exceptions pane showing the progress as an update run starts.
 */
@Timeout(180)
class EclipseFormsPrinterSwitchExceptTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theProgressPaneIsPutInPlaceOnTheEventThread() throws Exception {
		EclipseFormsPrinterSwitchNet utility = new EclipseFormsPrinterSwitchNet();
		StandInClient.openWindow(utility, "Eclipse Forms Printer Update Utility");
		StandInClient.await(utility::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(utility);
		EclipseFormsPrinterSwitchExcept screen = StandInClient.find(utility, EclipseFormsPrinterSwitchExcept.class, null);
		AtomicReference<Boolean> onEventThread = new AtomicReference<Boolean>();
		JPanel details = StandInClient.find(screen, JPanel.class, "printerDetails");
		details.getParent().addContainerListener(new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				onEventThread.compareAndSet(null, SwingUtilities.isEventDispatchThread());
			}
		});
		// as the update utility starts its run
		SwingUtilities.invokeAndWait(screen::updateStats);
		StandInClient.await(() -> onEventThread.get() != null);
		assertTrue(onEventThread.get());
	}
}
