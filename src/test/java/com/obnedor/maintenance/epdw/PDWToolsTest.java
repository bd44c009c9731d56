package com.obnedor.maintenance.epdw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The PDW screens' authorization against the stand-in host (EPDW.CHECK.AUTH): no add-on product
 * is enabled, so the screens are refused, with the message they show.
 */
@Timeout(120)
class PDWToolsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theRefusalSaysWhy() {
		EDynArray auth = PDWTools.checkAuth();
		assertFalse(auth.toBoolean(2));
		assertEquals("The Product Data Warehouse add-on product is not enabled.", auth.toString(1));
	}
}
