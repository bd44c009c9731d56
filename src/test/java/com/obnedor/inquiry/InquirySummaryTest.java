package com.obnedor.inquiry;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.awaitTasks;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;
import com.obnedor.reports.AR.ARAging;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A/R Summary of customer 1001 with two customers listed: the A/R Aging Report runs for the row
 * selected.
 */
@Timeout(180)
class InquirySummaryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("answers.txt", Collections.singletonList(
				"INQ.SUMMARY.DATA|2|\u00fd1001\u00fcACME SUPPLY\u00fd100\u00fd0\u00fd0\u00fd0\u00fd0\u00fd0"
						+ "\u00fe\u00fd1002\u00fcBAYSIDE PLUMBING\u00fd200\u00fd0\u00fd0\u00fd0\u00fd0\u00fd0")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theAgingReportRunsForTheSelectedCustomer() throws Exception {
		InquirySummary screen = new InquirySummary(InquirySummary.AR, "1001");
		StandInClient.openWindow(screen, "A/R Summary");
		EclipseTable table = await(() -> screen.isShowing() ? find(screen, EclipseTable.class, null) : null);
		await(() -> table.getRowCount() == 2);
		awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> table.selectCellAt(1, 0));

		ARAging report = StandInClient.openPane(screen, "A/R Aging Report", ARAging.class);

		assertEquals("1002", await(() -> {
			String cn = find(report, InputField.class, "BillToCN").getID();
			return cn.isEmpty() ? null : cn;
		}));
	}
}
