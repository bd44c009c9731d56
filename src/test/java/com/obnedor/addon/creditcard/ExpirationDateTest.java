package com.obnedor.addon.creditcard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;

import java.util.Calendar;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A card expiry given as "MM/YY", as stored card data carries it, fills both the month and the
 * year.
 */
class ExpirationDateTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void anExpiryWithASlashSetsMonthAndYear() throws Exception {
		String nextYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR) + 1).substring(2);
		String[] id = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			ExpirationDate date = new ExpirationDate(null);
			date.setValue("03/" + nextYear);
			id[0] = date.getID();
		});
		assertEquals("03" + nextYear, id[0]);
	}
}
