package com.obnedor.queues;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.EclipseCheckBox;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Tote In-Process Detail of a tote, opened as the Tote In-Process Queue's Detail opens it,
 * against the stand-in host, which gives one line.
 */
@Timeout(180)
class ToteInProcessDetailTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("answers.txt",
				Arrays.asList("TOTE.IN.PROC.DET.INIT|5|S100\u00fdPipe\u00fd3\u00fdP\u00fdA1\u00fd\u00fd\u00fd")));
		// the splash screen gone, so the windows' owner is the main window
		StandInClient.awaitMainMenu();
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void anAutomaticUpdateChangesTheScreenOnTheEventThread() throws Exception {
		ToteInProcessDetail screen = new ToteInProcessDetail("1", new EDynArray("1"), "T1", "Both", "DEMO");
		StandInClient.openWindow(screen, "Tote In-Process Detail");
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		AtomicInteger updates = new AtomicInteger();
		AtomicReference<String> offEventThread = new AtomicReference<String>();
		SwingUtilities.invokeAndWait(() -> ToteInProcessQueueTest.watchLabels(screen, updates, offEventThread));

		// Options > Auto-Update Detail: Auto-Update ticked and OK; the timer's first load comes 100 ms on
		Thread detail = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Auto-Update Detail")), "Auto-Update Detail");
		detail.setDaemon(true);
		detail.start();
		AutoUpdateDialog dialog = await(() -> findShowing(AutoUpdateDialog.class, null));
		// once the thread that showed it waits in its modal loop, as a user's click comes
		await(() -> Arrays.stream(detail.getStackTrace()).anyMatch(f -> f.getClassName().equals("java.awt.WaitDispatchSupport")));
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(dialog);
		SwingUtilities.invokeAndWait(() -> {
			EclipseCheckBox auto = find(dialog, EclipseCheckBox.class, null);
			if (!auto.isSelected())
				auto.doClick();
			find(dialog, EButton.class, "OK").doClick();
		});
		detail.join(30_000);
		await(() -> updates.get() >= 1);
		SwingUtilities.invokeAndWait(() -> screen.closeWindow());

		assertNull(offEventThread.get(), "the screen was changed off the event thread");
	}
}
