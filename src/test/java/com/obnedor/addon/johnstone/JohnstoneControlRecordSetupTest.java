package com.obnedor.addon.johnstone;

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
 * The per-branch groups of the Johnstone control record setup, saved to the stand-in host: every
 * branch row of the Store Numbers and Vendor Numbers groups is written, the last one too.
 */
@Timeout(180)
class JohnstoneControlRecordSetupTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theLastBranchOfTheStoreAndVendorNumbersIsSaved() throws Exception {
		JohnstoneControlRecordSetup[] setup = new JohnstoneControlRecordSetup[1];
		SwingUtilities.invokeAndWait(() -> setup[0] = new JohnstoneControlRecordSetup());
		for (int i = 0; i < 9; i++)
			setup[0].dataList.add(new EDynArray());

		EDynArray stores = new EDynArray();
		stores.set(1, 1, "Johnstone Store # 1").set(1, 2, "101").set(1, 3, 0);
		stores.set(2, 1, "Johnstone Store # 2").set(2, 2, "102").set(2, 3, 0);
		setup[0].dataList.set(JohnstoneControlRecordSetup.STORENUMBERS, stores);
		EDynArray vendors = new EDynArray();
		vendors.set(1, 1, "ASN Vendor 1").set(1, 2, "V100").set(1, 3, 4);
		vendors.set(2, 1, "ASN Vendor 2").set(2, 2, "V200").set(2, 3, 4);
		setup[0].dataList.set(JohnstoneControlRecordSetup.VENDORNUMBERS, vendors);

		setup[0].writeMailerStoresIDs();
		setup[0].writeShipfromIDs();

		assertEquals("101\u00fd102", Tools.readRecord("CONTROL", "JS.MAILER.STORES").toString());
		assertEquals("V100", String.valueOf(Tools.readRecord("CONTROL.BR", "JS.ASN.SHIPFROM.IDS~1")));
		assertEquals("V200", String.valueOf(Tools.readRecord("CONTROL.BR", "JS.ASN.SHIPFROM.IDS~2")));
	}
}
