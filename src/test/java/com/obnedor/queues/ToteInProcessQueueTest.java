package com.obnedor.queues;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Tote In-Process Queue against the stand-in host, which gives one tote.
 */
@Timeout(180)
class ToteInProcessQueueTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("answers.txt",
				Arrays.asList("TOTE.IN.PROCESS.INIT|9|T1\u00fdDEMO\u00fd3\u00fdOpen\u00fdA1")));
		// the splash screen gone, so the windows' owner is the main window
		StandInClient.awaitMainMenu();
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void anAutomaticUpdateChangesTheScreenOnTheEventThread() throws Exception {
		ToteInProcessQueue screen = new ToteInProcessQueue();
		StandInClient.openWindow(screen, "Tote In-Process Queue");
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		AtomicInteger updates = new AtomicInteger();
		AtomicReference<String> offEventThread = new AtomicReference<String>();
		SwingUtilities.invokeAndWait(() -> watchLabels(screen, updates, offEventThread));

		// Update with auto-update on (no saved setting): a load now, and the timer's first one 100 ms on
		SwingUtilities.invokeAndWait(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Update")));
		await(() -> updates.get() >= 2);
		SwingUtilities.invokeAndWait(() -> screen.closeWindow());

		assertNull(offEventThread.get(), "the screen was changed off the event thread");
	}

	/** Counts the "Updating ..." texts of the screen's labels and notes a text set off the event thread. */
	static void watchLabels(Container container, AtomicInteger updates, AtomicReference<String> offEventThread) {
		for (Component child : container.getComponents()) {
			if (child instanceof JLabel)
				child.addPropertyChangeListener("text", e -> {
					if (!SwingUtilities.isEventDispatchThread())
						offEventThread.compareAndSet(null, Thread.currentThread().getName());
					if (String.valueOf(e.getNewValue()).contains("Updating"))
						updates.incrementAndGet();
				});
			if (child instanceof Container)
				watchLabels((Container) child, updates, offEventThread);
		}
	}
}
