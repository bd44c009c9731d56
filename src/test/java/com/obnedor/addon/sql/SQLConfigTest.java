package com.obnedor.addon.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * The SQL server settings screen against the stand-in host, which holds no DATAREP.SERVER.SETTINGS
 * control record yet (a first setup).
 */
@Timeout(180)
class SQLConfigTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void opensEmptyWithTheDefaultTypeBeforeAnySettingsAreSaved() throws Exception {
		String[] shown = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			SQLConfig config = new SQLConfig();
			config.initContent();
			shown[0] = StandInClient.find(config, InputField.class, "db_type").getID();
			shown[1] = StandInClient.find(config, InputField.class, "ip_address").getID();
		});
		assertEquals("MSSQL|", shown[0] + "|" + shown[1]);
	}
}
