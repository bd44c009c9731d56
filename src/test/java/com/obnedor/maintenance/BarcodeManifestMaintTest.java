package com.obnedor.maintenance;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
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
 * Barcode Manifest Maintenance against the stand-in host, its profiles from MANIFEST.BC.INIT and
 * saved to control record MANIFEST.BARCODE.PROFILES: a new profile deleted before it is saved
 * is not written with the next save.
 */
@Timeout(180)
class BarcodeManifestMaintTest {

	@BeforeAll
	static void logOn() throws Exception {
		// one profile, LABEL: offsets 0, width and height 1000, enabled, 0 characters
		LoggedOnClient.logOn(Map.of("answers.txt",
				List.of("MANIFEST.BC.INIT|1|LABEL\u00fe0\u00fe0\u00fe1000\u00fe1000\u00fe\u00fe1\u00fe0")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aNewProfileDeletedUnsavedIsNotWrittenWithTheNextSave() throws Exception {
		BarcodeManifestMaint screen = new BarcodeManifestMaint();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		StandInClient.awaitTasks(screen);
		StandInClient.answerPrompt(screen, "New Profile", "DRAFT");
		Thread delete = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Delete")), "delete");
		delete.setDaemon(true);
		delete.start();
		EclipseOptionPane confirm = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> find(confirm, EButton.class, "OK").doClick());
		delete.join(30_000);

		InputField profile = find(screen, InputField.class, "profileFld");
		SwingUtilities.invokeAndWait(() -> {
			profile.getEditor().setText("LABEL");
			profile.doValidation(false, false, true);
		});
		StandInClient.awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> find(screen, InputField.class, "Width").setValue("900", "900", true));
		SwingUtilities.invokeAndWait(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save")));
		EDynArray saved = Tools.readRecord("CONTROL", "MANIFEST.BARCODE.PROFILES");
		assertEquals("LABEL 900", saved.toString(1) + " " + saved.toString(4));
	}
}
