package com.obnedor.maintenance.warehouse;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Product Location Entry against the stand-in host: New with the code of a location that the
 * branch already holds keeps that location's items (its PROD.LOCS record).
 */
@Timeout(180)
class ProductLocationEntryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void newWithAnExistingCodeKeepsItsItems() throws Exception {
		Tools.writeRecord("PROD.LOCS", "1~A1", "P100\u00fdP200");
		ProductLocationEntry screen = new ProductLocationEntry();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		InputField branch = find(screen, InputField.class, "branch_input");
		SwingUtilities.invokeAndWait(() -> {
			branch.getEditor().setText("1");
			branch.doValidation(false, false, true);
		});
		StandInClient.awaitTasks(screen);

		// New, as its button does, answered with the code A1
		EButton newButton = find(screen, EButton.class, "New");
		Thread runner = new Thread(() -> screen.actionPerformed(new ActionEvent(newButton, ActionEvent.ACTION_PERFORMED, "New")), "New");
		runner.setDaemon(true);
		runner.start();
		EclipseOptionPane prompt = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(prompt);
		InputField field = find(prompt, InputField.class, null);
		SwingUtilities.invokeAndWait(() -> {
			field.setValue("A1", "A1", true);
			find(prompt, EButton.class, "OK").doClick();
		});
		runner.join(30_000);

		assertEquals("P100\u00fdP200", Tools.readRecord("PROD.LOCS", "1~A1").toString());
	}
}
