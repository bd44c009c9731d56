package com.obnedor.maintenance.purging;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.LoggedOnClient;
import com.obnedor.SessionListener;
import com.obnedor.StandInClient;
import com.obnedor.inputs.DateInput;
import com.obnedor.networkmonitor.SubroutineCallStats;
import com.obnedor.reports.ReportPhantomScheduler;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Purge Reminder Notes: the purge scheduled from Advanced, Schedule.
 */
@Timeout(180)
class PurgeReminderNotesTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aScheduledPurgeIsSentWithItsSchedule() throws Exception {
		List<String> purges = new CopyOnWriteArrayList<String>();
		EclipseSession.getInstance().addSessionListener(new SessionListener() {
			@Override
			public void sessionOpened() {
			}

			@Override
			public void subroutineCalled(SubroutineCallStats stats) {
				if (stats.getDescription().contains("REMINDER.PHR.PURGE"))
					purges.add(stats.getDescription());
			}

			@Override
			public void sessionClosed() {
			}
		});
		PurgeReminderNotes screen = new PurgeReminderNotes();
		StandInClient.openWindow(screen, "Purge Reminder Notes");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		DateInput date = find(screen, DateInput.class, "expireDate");
		SwingUtilities.invokeAndWait(() -> {
			date.getEditor().setText("01/01/2020");
			date.doValidation(false, false, true);
		});
		Thread scheduler = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Schedule")), "schedule");
		scheduler.setDaemon(true);
		scheduler.start();
		// the schedule as the scheduler dialog opens it (today, now), OK pressed
		ReportPhantomScheduler rps = StandInClient.await(() -> StandInClient.findShowing(ReportPhantomScheduler.class, null));
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(rps);
		SwingUtilities.invokeAndWait(() -> find(rps, EButton.class, "OK").doClick());
		// the purge confirmed, then its message closed
		press("Yes");
		press("OK");
		scheduler.join(30_000);
		String sent = StandInClient.await(() -> purges.isEmpty() ? null : purges.get(0));
		// after the name, the argument count and the image check id and type: argument 1, the date as
		// the host stores dates, and argument 4, the schedule
		assertEquals(date.getID(), sent.split(String.valueOf((char) 255), -1)[6], sent);
		assertTrue(sent.split(String.valueOf((char) 255), -1)[9].startsWith("Purge Reminder Notes"), sent);
	}

	private static void press(String button) throws Exception {
		EclipseOptionPane prompt = StandInClient.await(() -> {
			EclipseOptionPane shown = StandInClient.findShowing(EclipseOptionPane.class, null);
			return shown != null && find(shown, EButton.class, button) != null ? shown : null;
		});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(prompt);
		SwingUtilities.invokeAndWait(() -> find(prompt, EButton.class, button).doClick());
		StandInClient.await(() -> !prompt.isShowing());
	}
}
