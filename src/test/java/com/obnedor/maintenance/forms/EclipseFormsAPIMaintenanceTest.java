package com.obnedor.maintenance.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Forms API Maintenance against the stand-in host: a field changed and saved is there when the API is
 * opened again (JAVA.FORMS.API.MAINT by its action GET, CHECK or UPDATE).
 */
@Timeout(300)
class EclipseFormsAPIMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aFieldChangedAndSavedIsThereOnReopening() throws Exception {
		EclipseFormsAPIMaintenance screen = new EclipseFormsAPIMaintenance();
		InputField parent = StandInClient.open(screen, "api_id", "INVOICE", "api_parent");
		SwingUtilities.invokeAndWait(() -> parent.setValue("InvoiceDoc", "InvoiceDoc", true));
		Thread saver = new Thread(() -> screen.menuActionPerformed("Save"), "save");
		saver.setDaemon(true);
		saver.start();
		EButton ok = StandInClient.await(() -> StandInClient.findShowing(EButton.class, "OK"));
		SwingUtilities.invokeLater(ok::doClick);
		saver.join();
		SwingUtilities.invokeAndWait(screen::closeWindow);
		assertEquals("InvoiceDoc", StandInClient.open(new EclipseFormsAPIMaintenance(), "api_id", "INVOICE", "api_parent").getID());
	}
}
