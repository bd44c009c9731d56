package com.obnedor.reports;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A report's forward list, opened as ReportOptions opens it; the stand-in host's CHECK.MSG.GRP
 * finds the user BOB.
 */
@Timeout(180)
class ReportForwardListTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Map.of("answers.txt", List.of("CHECK.MSG.GRP|1|BOB")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aUserTypedInAnInsertedRowJoinsTheList() throws Exception {
		ReportForwardList rfl = new ReportForwardList(new EDynArray("ANN\u00fdCARL"), null, new EDynArray(), null);
		StandInClient.openWindow(rfl, rfl.getTitle());
		await(rfl::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(rfl);

		// a row inserted above CARL, and BOB typed in it
		SwingUtilities.invokeAndWait(() -> {
			rfl.table.insertRow(1);
			rfl.table.setIDValueAt("BOB", 1, 0, true);
		});
		assertEquals("ANN\u00fdBOB\u00fdCARL", rfl.getForwardList().toString());
		SwingUtilities.invokeAndWait(() -> rfl.closeWindow());
	}
}
