package com.obnedor.gl;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.table.EclipseTable;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * G/L Product Type Maintenance against the stand-in host: OK with a row that has a description but
 * no extension shows the error and keeps the window, and the typed row, open.
 */
@Timeout(180)
class GLProductTypeTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** the OK button of the message that shows next, once it shows */
	private static EButton messageOk() {
		return StandInClient.await(() -> {
			EclipseOptionPane shown = StandInClient.findShowing(EclipseOptionPane.class, null);
			return shown == null ? null : find(shown, EButton.class, null);
		});
	}

	@Test
	void okWithARowMissingItsExtensionKeepsTheWindowOpen() throws Exception {
		GLProductType screen = new GLProductType();
		StandInClient.openWindow(screen, "G/L Product Type Maintenance");
		// the warning shown as it opens
		EButton warning = messageOk();
		SwingUtilities.invokeLater(warning::doClick);
		StandInClient.await(() -> !warning.isShowing());
		EclipseTable table = find(screen, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> table.setIDValueAt("PIPE", 0, 0, false));

		Thread ok = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "OK")), "ok");
		ok.setDaemon(true);
		ok.start();
		EButton error = messageOk();
		SwingUtilities.invokeLater(error::doClick);
		ok.join(30_000);
		// once a close it queued has run
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});

		assertTrue(screen.isShowing());
	}
}
