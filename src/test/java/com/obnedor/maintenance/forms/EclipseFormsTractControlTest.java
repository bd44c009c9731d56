package com.obnedor.maintenance.forms;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Tract Forms Control: a branch's record (CONTROL.BR ECLIPSE.FORMS.TRACT.CTRL~branch) loaded and its Delete
 * answered.
 */
@Timeout(180)
class EclipseFormsTractControlTest {

	@BeforeAll
	static void logOn() throws Exception {
		// branch 10: tract forms on, no pick pack or labels
		LoggedOnClient.logOn(Map.of("records/CONTROL.BR.txt", List.of("ECLIPSE.FORMS.TRACT.CTRL~10=1\u00fe0\u00fe0\u00fe0\u00fe\u00fe\u00fe\u00fe0")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void deleteWithItsConfirmationClosedKeepsTheRecord() throws Exception {
		EclipseFormsTractControl screen = new EclipseFormsTractControl();
		StandInClient.openWindow(screen, "Tract Forms Control");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		InputField branch = find(screen, InputField.class, "terr");
		SwingUtilities.invokeAndWait(() -> branch.setValue("10", "10", true));
		StandInClient.awaitTasks(screen);
		Thread deleter = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Delete")), "delete");
		deleter.setDaemon(true);
		deleter.start();
		// the confirmation closed without an answer
		EclipseOptionPane prompt = StandInClient.await(() -> StandInClient.findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(prompt);
		SwingUtilities.invokeLater(prompt::closeWindow);
		deleter.join(30_000);
		assertNotNull(Tools.readRecord("CONTROL.BR", "ECLIPSE.FORMS.TRACT.CTRL~10"));
	}
}
