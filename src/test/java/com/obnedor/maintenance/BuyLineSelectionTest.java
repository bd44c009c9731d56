package com.obnedor.maintenance;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Buy Line Selection against the stand-in host: a list saved under an id comes back on Recall
 * (WORK.MISC records on the record store).
 */
class BuyLineSelectionTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aListSavedUnderAnIdComesBackOnRecall() throws Exception {
		BuyLineSelection screen = new BuyLineSelection();
		StandInClient.openWindow(screen, "");
		EclipseTable table = StandInClient.await(() -> screen.isShowing() ? find(screen, EclipseTable.class, null) : null);
		// once the screen's opening (its own list load) has run
		StandInClient.await(() -> !screen.getReturnValue().isEmpty());
		StandInClient.awaitTasks(screen);
		// codes as typed: the code with its display sub-values
		SwingUtilities.invokeAndWait(() -> table.setData(new EDynArray("NPC\u00fcNPC\u00fc\u00fdNorthern Pipe\u00feWVI\u00fcWVI\u00fc\u00fdWestern Valve")));

		StandInClient.answerPrompt(screen, "Save List", "MYLIST");
		SwingUtilities.invokeAndWait(() -> table.clearTable());
		StandInClient.answerPrompt(screen, "Recall", "MYLIST");

		SwingUtilities.invokeAndWait(() -> {
			assertEquals("NPC\u00fdWVI", screen.getBuyLineIDS().toString());
			// the saved codes and the table's blank entry row, no blank "NOT FOUND" row
			assertEquals(3, table.getRowCount());
			assertEquals("Northern Pipe, Western Valve", table.getDisplayValueAt(0, 1) + ", " + table.getDisplayValueAt(1, 1));
		});
	}
}
