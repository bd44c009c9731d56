package com.obnedor.reports.AR;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Customer Ranking, opened as the menu opens it, a breakpoint typed and saved with no work ID entered.
 */
@Timeout(180)
class CustomerRankingTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void saveWithNoWorkIdAsksForOneAndSavesUnderIt() throws Exception {
		CustomerRanking screen = new CustomerRanking();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		// a breakpoint typed, then Save with the work ID left empty
		SwingUtilities.invokeAndWait(() -> screen.breakpoints[0].setValue("100", "100", true));
		StandInClient.answerPrompt(screen, "Save", "R1");
		assertNotNull(Tools.readRecord("WORK.MISC", "CRANKING~R1"));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
