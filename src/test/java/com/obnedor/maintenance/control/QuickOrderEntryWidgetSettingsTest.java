package com.obnedor.maintenance.control;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Quick order entry widget settings against the stand-in host, where user JANE holds the record's lock. */
@Timeout(180)
class QuickOrderEntryWidgetSettingsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("answers.txt", Arrays.asList("CHECK.RECORD.LOCK|2|1", "CHECK.RECORD.LOCK|3|JANE")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aRecordLockedByAnotherUserIsShownWithoutSaving() throws Exception {
		QuickOrderEntryWidgetSettings editor = new QuickOrderEntryWidgetSettings();
		editor.initValues("QUICK.ORDER.ENTRY.WIDGET.SETTINGS", "Quick Order Entry Widget Settings",
				Tools.readRecord("CMP", "QUICK.ORDER.ENTRY.WIDGET.SETTINGS"), false);
		StandInClient.openWindow(editor, "Quick Order Entry Widget Settings");
		// the lock holder is named in a message
		StandInClient.await(() -> StandInClient.findShowing(EclipseOptionPane.class, null));
		assertFalse(editor.saveButton.isEnabled());
	}
}
