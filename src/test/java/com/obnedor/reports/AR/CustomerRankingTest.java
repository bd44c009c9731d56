package com.obnedor.reports.AR;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Customer Ranking, opened as the menu opens it, a breakpoint typed and saved with no work ID entered,
 * or typed on a loaded work ID before another work ID is typed.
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

	@Test
	void editsSavedWhenAnotherWorkIdIsTypedStayWithTheWorkIdShown() throws Exception {
		Tools.writeRecord("WORK.MISC", "CRANKING~W1", "1\u00fe\u00fe\u00fe10");
		Tools.writeRecord("WORK.MISC", "CRANKING~W2", "1\u00fe\u00fe\u00fe20");
		CustomerRanking screen = new CustomerRanking();
		InputField topA = StandInClient.open(screen, "Work ID", "W1", "Top A");
		assertEquals("10", topA.getID());

		// a breakpoint of W1 edited, then W2 typed and the save prompt answered Yes
		SwingUtilities.invokeAndWait(() -> screen.breakpoints[0].setValue("55", "55", true));
		SwingUtilities.invokeLater(() -> {
			screen.work_id.getEditor().setText("W2");
			screen.work_id.doValidation(false, false, true);
		});
		EclipseOptionPane prompt = await(() -> findShowing(EclipseOptionPane.class, null));
		// once the event thread runs the prompt's modal loop
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(prompt);
		SwingUtilities.invokeAndWait(() -> find(prompt, EButton.class, "Yes").doClick());
		await(() -> Tools.readRecord("WORK.MISC", "CRANKING~W1").toString(4, 1).equals("55")
				|| Tools.readRecord("WORK.MISC", "CRANKING~W2").toString(4, 1).equals("55"));
		assertEquals("55", Tools.readRecord("WORK.MISC", "CRANKING~W1").toString(4, 1));
		assertEquals("20", Tools.readRecord("WORK.MISC", "CRANKING~W2").toString(4, 1));
		// and W2 is shown
		await(() -> "20".equals(screen.breakpoints[0].getID()));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
