package com.obnedor.addon.johnstone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The queue's rows as loaded are kept as the originals that the save sends beside the rows as
 * they are (row n at position n of both).
 */
@Timeout(180)
class JohnstoneNewProductQueueTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theOriginalsOfTheLoadedRowsLineUpWithTheirRows() throws Exception {
		JohnstoneNewProductQueue[] queue = new JohnstoneNewProductQueue[1];
		SwingUtilities.invokeAndWait(() -> {
			queue[0] = new JohnstoneNewProductQueue();
			queue[0].table = queue[0].createTable();
			queue[0].ojpns = new EDynArray("");
			queue[0].oepns = new EDynArray("");
			queue[0].ocns = new EDynArray("");
			queue[0].ojps = new EDynArray("");
			// found rows hold their values at the table's column positions plus one (JPN 2, EPN 3,
			// CN 5, JP 6, price line 8, AOC 9)
			queue[0].itemFound(null, "\u00fdJ100\u00fdP100\u00fdFirst\u00fd1\u00fd\u00fd\u00fdPL1\u00fdA1", "");
			queue[0].itemFound(null, "\u00fdJ200\u00fdP200\u00fdSecond\u00fd\u00fd1\u00fd\u00fdPL2\u00fdA2", "");
		});

		JohnstoneNewProductQueue q = queue[0];
		assertEquals("J100 P100 1 |J200 P200  1", q.ojpns.toString(1) + " " + q.oepns.toString(1) + " " + q.ocns.toString(1)
				+ " " + q.ojps.toString(1) + "|" + q.ojpns.toString(2) + " " + q.oepns.toString(2) + " " + q.ocns.toString(2)
				+ " " + q.ojps.toString(2));
	}
}
