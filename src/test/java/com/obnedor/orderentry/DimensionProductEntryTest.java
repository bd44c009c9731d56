package com.obnedor.orderentry;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Damper entry, as order entry opens it for a damper template product, on a template that has no
 * price record for the pricing date (no PROD.DIM.EFF record).
 */
@Timeout(300)
class DimensionProductEntryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void damperEntryOpensWithoutAPriceRecord() throws Exception {
		DimensionProductEntry entry = new DimensionProductEntry(20000, "1", "1001", "DAMPER");
		StandInClient.openWindow(entry, entry.getTitle());
		await(() -> entry.isShowing() ? find(entry, InputField.class, "heightInput") : null);
		assertNotNull(find(entry, InputField.class, "widthInput"));
	}
}
