package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Selecting a tab by its heading, in a screen shown against the stand-in host.
 */
class EclipseTabbedPaneTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aSelectionMadeWithoutEventsOnTheEventThreadNotifiesNoListener() throws Exception {
		EclipseTabbedPane tabs = new EclipseTabbedPane();
		List<ChangeEvent> changes = new CopyOnWriteArrayList<ChangeEvent>();
		SwingUtilities.invokeAndWait(() -> {
			tabs.addTab("Header", new JPanel());
			tabs.addTab("Body", new JPanel());
			ContentPane pane = new ContentPane("Test");
			pane.add(tabs);
			JFrame frame = new JFrame("Test");
			frame.add(pane);
			frame.pack();
			frame.setVisible(true);
		});
		SwingUtilities.invokeAndWait(() -> {
			tabs.addChangeListener(changes::add);
			tabs.setSelectedHeading("Body", false);
		});

		long end = System.currentTimeMillis() + 10_000;
		while (tabs.getSelectedIndex() != 1 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(1, tabs.getSelectedIndex());
		assertTrue(changes.isEmpty(), "the listeners were told of the change");
	}
}
