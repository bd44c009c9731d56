package com.obnedor.customize.setup;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.files.SolarFieldUDConfig;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The auth key conditions of a property: a key cleared from the table is no longer saved.
 */
@Timeout(180)
class AuthKeysConditionPanelTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aClearedKeyIsDroppedFromTheSavedKeys() throws Exception {
		SolarFieldUDConfig config = new SolarFieldUDConfig("A~InputField~B~REQ", new EDynArray());
		EDynArray keys = new EDynArray();
		keys.set(1, 1, "ORDER.ENTRY");
		keys.set(1, 2, "3");
		config.setAuthKeys(keys, false);

		SwingUtilities.invokeAndWait(() -> {
			AuthKeysConditionPanel panel = new AuthKeysConditionPanel(null, config, false);
			find(panel, EclipseTable.class, null).setValueAt("", 0, 0);
		});

		assertEquals("", config.getAuthKeys(false).toString());
	}
}
