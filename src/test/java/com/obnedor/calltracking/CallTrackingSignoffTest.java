package com.obnedor.calltracking;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.table.EclipseTable;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The sign-off window of a call tracker against the stand-in host: the sign-offs of one stage are
 * saved into that stage's value of fields 3 and 4 of the tracker's PROJ.HOURS record.
 */
@Timeout(180)
class CallTrackingSignoffTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("records/CONTROL.txt",
				Arrays.asList("VALID.PROJ.STAGES=Coding\u00fdDesign", "VALID.TRACKER.DEPTS=SALES\u00fdPGM")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aSignOffSavedForOneStageKeepsTheSignOffsOfTheOtherStages() throws Exception {
		Tools.writeRecord("PROJ.HOURS", "100001", "\u00fe\u00feJSMITH\u00fcMJONES\u00fe20000\u00fc20001");
		TrackingLog log = new TrackingLog("100001");

		SwingUtilities.invokeAndWait(() -> {
			CallTrackingSignoff signoff = new CallTrackingSignoff(log);
			signoff.initContent();
			signoff.display();
			find(signoff, EclipseTable.class, null).selectCellAt(0, 0);
			signoff.actionPerformed(new ActionEvent(signoff, ActionEvent.ACTION_PERFORMED, "Sign Off"));
			signoff.windowCloseAllowed();
		});

		EDynArray rec = Tools.readRecord("PROJ.HOURS", "100001");
		assertEquals("JSMITH\u00fcMJONES", rec.get(3, 1).toString());
		assertEquals("20000\u00fc20001", rec.get(4, 1).toString());
		assertEquals("DEMO", rec.toString(3, 2, 1));
	}
}
