package com.obnedor.maintenance.user;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.files.Initials;
import com.obnedor.table.EclipseTable;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Order Entry View Selection of a user against the stand-in host. */
@Timeout(180)
class OEViewSelectionTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void answeringNoToDeleteKeepsTheTemplate() throws Exception {
		OEViewSelection screen = new OEViewSelection(new Initials("DEMO"));
		StandInClient.openWindow(screen, "Order Entry View Selection");
		EclipseTable views = await(() -> screen.isShowing() ? find(screen, EclipseTable.class, null) : null);
		// once its opened event has queued the screen's frameOpened and that has run
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> {
			views.setIDValueAt("*TMPL", 0, 1, true);
			views.changeSelection(0, 1, false, false);
		});

		Thread delete = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Delete")), "delete");
		delete.setDaemon(true);
		delete.start();
		EclipseOptionPane confirm = await(() -> findShowing(EclipseOptionPane.class, null));
		EButton no = await(() -> find(confirm, EButton.class, "No"));
		SwingUtilities.invokeAndWait(no::doClick);
		delete.join(30_000);
		SwingUtilities.invokeAndWait(() -> {});

		assertEquals("*TMPL", views.getIDValueAt(0, 1));
	}
}
