package com.obnedor.maintenance.pricing;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.open;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.files.Matrix;
import com.obnedor.inputs.InputField;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Pricing screens against the stand-in host: a combination group's edits saved when another group
 * is typed go to the group shown, and an alternate velocity basis saved in a later band reads back
 * in that band.
 */
@Timeout(180)
class PricingScreensTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void editsSavedOnTypingAnotherGroupGoToTheGroupShown() throws Exception {
		Tools.writeRecord("COMBO.GROUP", "CGA", new EDynArray("Group A"));
		Tools.writeRecord("COMBO.GROUP", "CGB", new EDynArray("Group B"));
		CombinationGroupMaint screen = new CombinationGroupMaint();
		InputField desc = open(screen, "comboInput", "CGA", "comboDescription");
		SwingUtilities.invokeAndWait(() -> desc.setValue("Group A changed", "Group A changed", true));
		InputField combo = find(screen, InputField.class, "comboInput");
		// typing the other group; its save prompt is answered Yes
		Thread typing = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> combo.setValue("CGB", "CGB", true));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "typing");
		typing.setDaemon(true);
		typing.start();
		while (typing.isAlive()) {
			for (Window window : Window.getWindows()) {
				EButton yes = window.isShowing() && window != SwingUtilities.getWindowAncestor(screen) ? find(window, EButton.class, "Yes") : null;
				if (yes != null)
					SwingUtilities.invokeLater(yes::doClick);
			}
			typing.join(200);
		}
		assertEquals("Group A changed", Tools.readRecord("COMBO.GROUP", "CGA").toString(1));
		assertEquals("Group B", Tools.readRecord("COMBO.GROUP", "CGB").toString(1));
	}

	@Test
	void aBasisSavedInTheThirdBandReadsBackInTheThirdBand() throws Exception {
		Matrix matrix = new Matrix();
		matrix.setID("DFLT~C1~P1~1");
		matrix.setMode("S");
		MatrixAlternateVelocity screen = new MatrixAlternateVelocity(matrix, "P", false);
		StandInClient.openWindow(screen, "Velocity");
		// display() runs in the pane's task queue once the frame has opened
		await(() -> screen.isShowing() && !screen.id_label.getText().isEmpty());
		StandInClient.awaitTasks(screen);
		// band 3 (columns 4 and 5) of row A, bands 1 and 2 left blank
		SwingUtilities.invokeAndWait(() -> {
			screen.table.setValueAtAbsolute("21\u00fcLanded Cost", 0, 4, false);
			screen.table.setValueAtAbsolute("1.25", 0, 5, false);
			screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save"));
			screen.closeWindow();
		});
		await(() -> !screen.isShowing());
		MatrixAlternateVelocity again = new MatrixAlternateVelocity(matrix, "P", false);
		StandInClient.openWindow(again, "Velocity");
		await(() -> again.isShowing() && !again.id_label.getText().isEmpty());
		StandInClient.awaitTasks(again);
		assertEquals("21", again.table.getIDValueAt(0, 4));
		assertEquals("1.25", again.table.getIDValueAt(0, 5));
		assertEquals("", again.table.getIDValueAt(0, 0));
	}
}
