package com.obnedor.maintenance.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EButton;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Forms API Maintenance against the stand-in host: a field changed and saved is there when the API is
 * opened again (JAVA.FORMS.API.MAINT by its action GET, CHECK, UPDATE or NEW), as are a new API's base
 * routine and base file taken by their look-ups (S:VERF.PGM.NAME, F:ECLIPSE.FORMS.FILES).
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

	/** runs the screen's Save, answering OK to the reason for the change */
	private static void save(EclipseFormsAPIMaintenance screen) throws Exception {
		Thread saver = new Thread(() -> screen.menuActionPerformed("Save"), "save");
		saver.setDaemon(true);
		saver.start();
		EButton ok = StandInClient.await(() -> StandInClient.findShowing(EButton.class, "OK"));
		SwingUtilities.invokeLater(ok::doClick);
		saver.join();
	}

	/** the base routine and base file the screen shows */
	private static String baseRoutineAndFile(EclipseFormsAPIMaintenance screen) {
		return StandInClient.find(screen, InputField.class, "api_base").getID() + " " + StandInClient.find(screen, InputField.class, "api_basefile").getID();
	}

	@Test
	void aFieldChangedAndSavedIsThereOnReopening() throws Exception {
		EclipseFormsAPIMaintenance screen = new EclipseFormsAPIMaintenance();
		InputField parent = StandInClient.open(screen, "api_id", "INVOICE", "api_parent");
		SwingUtilities.invokeAndWait(() -> parent.setValue("InvoiceDoc", "InvoiceDoc", true));
		save(screen);
		SwingUtilities.invokeAndWait(screen::closeWindow);
		assertEquals("InvoiceDoc", StandInClient.open(new EclipseFormsAPIMaintenance(), "api_id", "INVOICE", "api_parent").getID());
	}

	@Test
	void includeAllDataTickedAndSavedIsThereOnReopening() throws Exception {
		EclipseFormsAPIMaintenance screen = new EclipseFormsAPIMaintenance();
		StandInClient.open(screen, "api_id", "INVOICE", "api_parent");
		SwingUtilities.invokeAndWait(StandInClient.find(screen, EclipseCheckBox.class, "use_all_data")::doClick);
		StandInClient.awaitTasks(screen);
		save(screen);
		SwingUtilities.invokeAndWait(screen::closeWindow);
		EclipseFormsAPIMaintenance again = new EclipseFormsAPIMaintenance();
		StandInClient.open(again, "api_id", "INVOICE", "api_parent");
		assertTrue(StandInClient.find(again, EclipseCheckBox.class, "use_all_data").isSelected());
	}

	@Test
	void aNewApiWithItsBaseRoutineAndBaseFileLookedUpReadsBack() throws Exception {
		EclipseFormsAPIMaintenance screen = new EclipseFormsAPIMaintenance();
		assertEquals("1", screen.doCreateRecordImpl("PACKLIST"));
		StandInClient.open(screen, "api_id", "PACKLIST", "api_id");
		SwingUtilities.invokeAndWait(() -> {
			// the base routine and base file typed and looked up, the other fields set
			for (String[] typed : new String[][] { { "api_base", "forms.api.invoice" }, { "api_basefile", "ledger" } }) {
				InputField field = StandInClient.find(screen, InputField.class, typed[0]);
				field.getEditor().setText(typed[1]);
				field.doValidation(false, false, true);
			}
			for (String[] set : new String[][] { { "api_parameters", "ORDER.ID" }, { "api_depth", "1" }, { "api_parent", "PackList" } })
				StandInClient.find(screen, InputField.class, set[0]).setValue(set[1], set[1], true);
		});
		StandInClient.awaitTasks(screen);
		// both required: refused, the screen could neither save nor close
		assertEquals("FORMS.API.INVOICE LEDGER", baseRoutineAndFile(screen));
		save(screen);
		SwingUtilities.invokeAndWait(screen::closeWindow);
		EclipseFormsAPIMaintenance again = new EclipseFormsAPIMaintenance();
		StandInClient.open(again, "api_id", "PACKLIST", "api_base");
		assertEquals("FORMS.API.INVOICE LEDGER", baseRoutineAndFile(again));
	}
}
