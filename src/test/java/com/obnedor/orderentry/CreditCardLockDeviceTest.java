package com.obnedor.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The credit card lock dialog locks the first free pay device and hands back its script, name and lock id.
 */
@Timeout(180)
class CreditCardLockDeviceTest {

	@BeforeAll
	static void logOn() throws Exception {
		// the host grants the lock (JAVA.LOCK.RECORD [0] true)
		LoggedOnClient.logOn(Map.of("answers.txt", Collections.singletonList("JAVA.LOCK.RECORD|0|1")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aFreeDeviceIsLocked() throws Exception {
		StringBuffer dir = new StringBuffer();
		StringBuffer scr = new StringBuffer();
		StringBuffer lockId = new StringBuffer();
		String[] err = new String[1];
		Thread caller = new Thread(() -> err[0] = CreditCardLockDevice.showDialog(new EDynArray("/pay/term1"), dir, scr, lockId));
		caller.setDaemon(true);
		caller.start();
		caller.join(30_000);

		assertFalse(caller.isAlive(), "the dialog still waits");
		assertEquals("", err[0]);
		assertEquals("/pay/term1", scr.toString());
		assertEquals("TERM1", dir.toString());
		assertEquals("CC:TERM1", lockId.toString());
	}
}
