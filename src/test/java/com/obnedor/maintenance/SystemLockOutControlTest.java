package com.obnedor.maintenance;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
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
 * System Lock Out Control: the control record SYSTEM.LOCKOUT.CTRL saved from the screen.
 */
@Timeout(180)
class SystemLockOutControlTest {

	@BeforeAll
	static void logOn() throws Exception {
		// a lockout (date and time) with no bypass password
		LoggedOnClient.logOn(Map.of("records/CONTROL.txt", List.of("SYSTEM.LOCKOUT.CTRL=20000\u00fe36000\u00fe\u00fe")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aLockoutClearedAndSavedIsCleared() throws Exception {
		SystemLockOutControl screen = new SystemLockOutControl();
		StandInClient.openWindow(screen, "System Lock Out Control");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		InputField date = find(screen, InputField.class, "date");
		InputField time = find(screen, InputField.class, "Time");
		SwingUtilities.invokeAndWait(() -> {
			date.setValue("", "", true);
			time.setValue("", "", true);
			screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save"));
		});
		EDynArray saved = Tools.readRecord("CONTROL", "SYSTEM.LOCKOUT.CTRL");
		assertEquals("", saved.toString(1) + saved.toString(2));
	}
}
