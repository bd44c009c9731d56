package com.obnedor.addon.johnstone;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.EclipseCheckBox;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Johnstone Product Info against the stand-in host: closing with changed block flags asks to save
 * them, and Cancel keeps the window open.
 */
@Timeout(180)
class JohnstoneProductInfoTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void cancelInTheSavePromptKeepsTheWindowOpen() throws Exception {
		JohnstoneProductInfo screen = new JohnstoneProductInfo();
		StandInClient.openWindow(screen, "Johnstone Product Info");
		StandInClient.await(screen::isShowing);
		StandInClient.awaitTasks(screen);
		// a block flag toggled
		EclipseCheckBox flag = find(screen, EclipseCheckBox.class, null);
		screen.actionPerformed(new ActionEvent(flag, ActionEvent.ACTION_PERFORMED, flag.getActionCommand()));

		Thread close = new Thread(screen::closeWindow, "close");
		close.setDaemon(true);
		close.start();
		EButton cancel = StandInClient.await(() -> {
			EclipseOptionPane shown = StandInClient.findShowing(EclipseOptionPane.class, null);
			return shown == null ? null : find(shown, EButton.class, "Cancel");
		});
		SwingUtilities.invokeLater(cancel::doClick);
		close.join(30_000);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});

		assertTrue(screen.isShowing());
	}
}
