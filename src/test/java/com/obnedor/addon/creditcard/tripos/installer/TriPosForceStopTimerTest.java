package com.obnedor.addon.creditcard.tripos.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.Tools;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The triPOS force stop timer against the stand-in host: saving the timer keeps the other fields of
 * the additional settings record.
 */
@Timeout(180)
class TriPosForceStopTimerTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("records/CONTROL.txt",
				Arrays.asList("TRIPOS.MAINT.ADDITIONAL.SETTINGS=30\u00feKEEP")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void savingTheTimerKeepsTheOtherSettings() throws Exception {
		TriPosForceStopTimer[] timer = new TriPosForceStopTimer[1];
		SwingUtilities.invokeAndWait(() -> {
			timer[0] = new TriPosForceStopTimer(Tools.readControlRecord("TRIPOS.MAINT.ADDITIONAL.SETTINGS"), false);
			timer[0].initContent();
			timer[0].force_stop_input.setValue("45");
			timer[0].saveData();
		});

		assertEquals("45\u00feKEEP", Tools.readRecord("CONTROL", "TRIPOS.MAINT.ADDITIONAL.SETTINGS").toString());
		assertEquals("KEEP", timer[0].getTimers().get(2).toString());
	}
}
