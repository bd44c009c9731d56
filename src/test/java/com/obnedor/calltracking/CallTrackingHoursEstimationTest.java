package com.obnedor.calltracking;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeEvent;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The project summary of a call tracker against the stand-in host: its rows show the stages and
 * estimates of the tracker's PROJ.HOURS record (6 stages, 7 accounts, 1 estimated hours, 5 due
 * dates, 2 completed dates) in the columns of the table.
 */
@Timeout(180)
class CallTrackingHoursEstimationTest {

	private static CallTrackingHoursEstimation estimation;
	private static EclipseTable table;

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
		Tools.writeRecord("PROJ.HOURS", "100001",
				"1000\u00fd500\u00fe\u00fe\u00fe\u00fe20000\u00fd20001\u00feCoding\u00fdTesting\u00feA1\u00fdA2\u00feA1\u00fdA2");
		TrackingLog log = new TrackingLog("100001");
		SwingUtilities.invokeAndWait(() -> {
			estimation = new CallTrackingHoursEstimation(log, false, "");
			estimation.initContent();
			estimation.displayData();
			table = find(estimation, EclipseTable.class, null);
		});
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aRowShowsItsStageAccountEstimateAndDueDateInTheirColumns() {
		assertEquals("Coding A1 1000 20000", table.getIDValueAt(0, 0) + " " + table.getIDValueAt(0, 1) + " "
				+ table.getIDValueAt(0, 2) + " " + table.getIDValueAt(0, 3));
	}

	@Test
	void aCompletedDateEnteredIsKeptApartFromTheDueDate() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			estimation.inputValueChanged(new TableInputChangeEvent(table, "", "", "20005", "", 1, 4));
			estimation.displayTable();
		});
		assertEquals("20001 20005", table.getIDValueAt(1, 3) + " " + table.getIDValueAt(1, 4));
	}
}
