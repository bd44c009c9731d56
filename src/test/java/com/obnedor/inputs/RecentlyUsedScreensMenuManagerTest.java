package com.obnedor.inputs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;

import java.util.Collections;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The "Recent Screens" menu, rebuilt as the main window does when the list changes.
 */
class RecentlyUsedScreensMenuManagerTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	@Timeout(180)
	void screenAddedOnTheEventThreadShowsInTheRebuiltMenu() throws Exception {
		RecentlyUsedScreensMenuManager manager = RecentlyUsedScreensMenuManager.INSTANCE;
		JMenu menu = manager.createRecentlyUsedScreensJMenu();
		SwingUtilities.invokeAndWait(() -> {
			manager.clearRecentlyUsedWindows();
			manager.addRecentlyUsedListener(() -> manager.buildRecentlyUsedScreensMenu(menu));
			manager.addRecentlyUsedScreen("com.obnedor.gl.RecurringJournalEntry", "Recurring Journal Entry", "");
		});
		JMenuItem first = menu.getItem(0);
		assertEquals("1.  Recurring Journal Entry", first == null ? null : first.getText());
	}
}
