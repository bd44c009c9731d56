package com.obnedor.reports.orders;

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
 * The room's infiltration as the window works it out from the walls typed into its table.
 */
@Timeout(180)
class HeatLossRoomInfoTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void fourWallsTwoOfTheLongestLength() throws Exception {
		// design temperature 70 and the standard factors, as HeatLoss fills a new record
		EDynArray heat = new EDynArray("þþþþþþþþ70þ0.61þ0.07þ0.08þ0.04þ0.69þ0.012");
		HeatLossRoomInfo room = new HeatLossRoomInfo("1", heat, "");
		SwingUtilities.invokeAndWait(() -> {
			room.initContent();
			room.datatable.setData(new EDynArray("WALLüWALLý0.07ý12ý8þWALLüWALLý0.07ý12ý8þWALLüWALLý0.07ý10ý8þWALLüWALLý0.07ý10ý8"));
			room.calcTable();
		});
		assertEquals(12.0, room.inf_length2);
		assertEquals(0.027, room.infct);
	}
}
