package com.obnedor.maintenance.vehicle;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Vehicle Maintenance deletes a vehicle only when the user answers Yes to the delete prompt.
 */
@Timeout(300)
class VehicleMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void closingTheDeletePromptKeepsTheVehicle() throws Exception {
		Tools.writeRecord("VEHICLE", "VAN7", new EDynArray("Delivery van\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe01"));
		VehicleMaintenance screen = new VehicleMaintenance();
		StandInClient.open(screen, "equip_id_field", "VAN7", "description_field");

		Thread deleter = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Delete")), "Delete");
		deleter.setDaemon(true);
		deleter.start();
		EclipseOptionPane prompt = StandInClient.await(() -> StandInClient.findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(prompt);
		// the user closes the prompt with its window's close button
		Window window = SwingUtilities.getWindowAncestor(prompt);
		SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		deleter.join(30_000);

		assertNotNull(Tools.readRecord("VEHICLE", "VAN7"));
	}
}
