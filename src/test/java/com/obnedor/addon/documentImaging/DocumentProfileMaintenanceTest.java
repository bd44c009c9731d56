package com.obnedor.addon.documentImaging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.Tools;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A document profile read from the stand-in host and saved again unchanged keeps its storage IDs
 * per branch in their order.
 */
@Timeout(180)
class DocumentProfileMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void storageIdsOfSeveralBranchesKeepTheirOrderWhenSaved() throws Exception {
		// 1 description, 11 branches, 12 their storage IDs, 13 their force flags
		EDynArray profile = new EDynArray();
		profile.set(1, "Invoices");
		profile.set(11, "1\u00fd2");
		profile.set(12, "S1\u00fcS2\u00fdT1\u00fcT2");
		profile.set(13, "1\u00fc0\u00fd0\u00fc1");
		Tools.writeRecord("IMG.PROFILE", "INV", profile);

		SwingUtilities.invokeAndWait(() -> {
			DocumentProfileMaintenance maintenance = new DocumentProfileMaintenance();
			maintenance.initContent();
			maintenance.displayProfile("INV");
			maintenance.updateChanges();
		});

		EDynArray saved = Tools.readRecord("IMG.PROFILE", "INV");
		assertEquals("1\u00fd2|S1\u00fcS2\u00fdT1\u00fcT2|1\u00fc0\u00fd0\u00fc1",
				saved.toString(11) + "|" + saved.toString(12) + "|" + saved.toString(13));
	}
}
