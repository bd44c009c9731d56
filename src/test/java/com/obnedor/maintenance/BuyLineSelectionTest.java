package com.obnedor.maintenance;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.table.EclipseTable;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

	/** runs the screen's menu command and answers its id prompt with the id */
	private static void answer(BuyLineSelection screen, String command, String id) throws Exception {
		Thread runner = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, command)), command);
		runner.setDaemon(true);
		runner.start();
		StandInClient.answerPrompt(id);
		runner.join(30_000);
	}

	@Test
	void aListSavedUnderAnIdComesBackOnRecall() throws Exception {
		BuyLineSelection screen = new BuyLineSelection();
		Thread opener = new Thread(() -> EclipseWindowController.createWindow(null, screen), "opener");
		opener.setDaemon(true);
		opener.start();
		EclipseTable table = StandInClient.await(() -> screen.isShowing() ? find(screen, EclipseTable.class, null) : null);
		// once the screen's opening (its own list load) has run
		StandInClient.await(() -> !screen.getReturnValue().isEmpty());
		CountDownLatch opened = new CountDownLatch(1);
		screen.getTaskManager().submitTask(opened::countDown);
		opened.await(30, TimeUnit.SECONDS);
		// codes as typed: the code with its display sub-values
		SwingUtilities.invokeAndWait(() -> table.setData(new EDynArray("NPC\u00fcNPC\u00fc\u00fdNorthern Pipe\u00feWVI\u00fcWVI\u00fc\u00fdWestern Valve")));

		answer(screen, "Save List", "MYLIST");
		SwingUtilities.invokeAndWait(() -> table.clearTable());
		answer(screen, "Recall", "MYLIST");

		SwingUtilities.invokeAndWait(() -> {
			assertEquals("NPC\u00fdWVI", screen.getBuyLineIDS().toString());
			assertEquals("Northern Pipe, Western Valve", table.getDisplayValueAt(0, 1) + ", " + table.getDisplayValueAt(1, 1));
		});
	}
}
