package com.obnedor.gl;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Journal Entry against the stand-in host, with journal entry J100.001 of two lines (branch 1,
 * accounts 6100 and 6200, 1000 and -1000).
 */
@Timeout(180)
class JournalEntryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("answers.txt", Arrays.asList(
				"JE.RECALL.LEDGER|0|J100.001",
				"JE.RECALL.LEDGER|4|1\u00fd6100\u00fd\u00fd1000\u00fe1\u00fd6200\u00fd\u00fd-1000",
				"JE.RECALL.LEDGER|5|0")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aReversalAfterAnUnsavedEditNegatesTheLines() throws Exception {
		JournalEntry screen = new JournalEntry("J100.001");
		StandInClient.openWindow(screen, "Journal Entry");
		await(() -> screen.isShowing() && screen.table.getRowCount() >= 2);
		StandInClient.awaitTasks(screen);
		// the user edits the header
		SwingUtilities.invokeAndWait(() -> {
			screen.header_input.getTextArea().setText("Rent");
			screen.header_input.doValidation(false, 0, false, true);
		});
		StandInClient.awaitTasks(screen);

		// as its menu item runs it
		screen.getTaskManager().submitTask(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Reversal")));
		// the reversal date, today as given
		EButton ok = await(() -> {
			EclipseOptionPane shown = findShowing(EclipseOptionPane.class, "rev_date_dialog");
			return shown == null ? null : find(shown, EButton.class, "OK");
		});
		SwingUtilities.invokeLater(ok::doClick);
		StandInClient.awaitTasks(screen);

		// the amounts of the lines shown
		String[] amounts = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			EDynArray lines = screen.table.getData();
			amounts[0] = lines.toString(1, 4, 1) + " " + lines.toString(2, 4, 1);
		});
		assertEquals("-1000 1000", amounts[0]);
	}
}
