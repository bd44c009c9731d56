package com.obnedor.maintenance.forms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EButton;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Eclipse Forms Printer Maintenance: a printer loaded as the window opens.
 */
@Timeout(180)
class EclipseFormsPrinterSettingsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aPrinterLoadedOnOpenEnablesItsButtons() throws Exception {
		EclipseFormsPrinterMaintenance screen = new EclipseFormsPrinterMaintenance("P1");
		StandInClient.openWindow(screen, "Eclipse Forms Printer Maintenance");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(StandInClient.find(screen, EButton.class, "Refresh Printer Settings").isEnabled());
	}
}
