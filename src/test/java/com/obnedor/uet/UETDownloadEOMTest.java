package com.obnedor.uet;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.LoggedOnClient;
import com.obnedor.SessionListener;
import com.obnedor.StandInClient;
import com.obnedor.inputs.DateInput;
import com.obnedor.networkmonitor.SubroutineCallStats;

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
 * UET Download EOM: the download asks the host for a hold file of the branch's activity.
 */
@Timeout(180)
class UETDownloadEOMTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aDownloadSendsTheHoldRequestWithTheBranchAndDates() throws Exception {
		List<String> downloads = new CopyOnWriteArrayList<String>();
		EclipseSession.getInstance().addSessionListener(new SessionListener() {
			@Override
			public void sessionOpened() {
			}

			@Override
			public void subroutineCalled(SubroutineCallStats stats) {
				if (stats.getDescription().contains("UET.DOWNLOAD.EOM"))
					downloads.add(stats.getDescription());
			}

			@Override
			public void sessionClosed() {
			}
		});
		UETDownloadEOM screen = new UETDownloadEOM();
		StandInClient.openWindow(screen, "UET Download EOM");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		DateInput start = find(screen, DateInput.class, "startDate");
		DateInput end = find(screen, DateInput.class, "endDate");
		SwingUtilities.invokeAndWait(() -> {
			start.getEditor().setText("01/01/2020");
			start.doValidation(false, false, true);
			end.getEditor().setText("01/31/2020");
			end.doValidation(false, false, true);
		});
		StandInClient.awaitTasks(screen);
		StandInClient.await(() -> start.getDate() != null && end.getDate() != null);
		Thread download = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Download")), "download");
		download.setDaemon(true);
		download.start();
		download.join(60_000);
		String sent = StandInClient.await(() -> downloads.isEmpty() ? null : downloads.get(0));
		// after the name, the argument count and the image check id and type: argument 0, the report
		// options asking for a hold file, then the branch and the dates
		String[] args = sent.split(String.valueOf((char) 255), -1);
		assertEquals("HOLD", new EDynArray(args[5]).toString(27), sent);
		assertEquals("ALL", args[6], sent);
		assertEquals(start.getID(), args[7], sent);
		assertEquals(end.getID(), args[8], sent);
	}
}
