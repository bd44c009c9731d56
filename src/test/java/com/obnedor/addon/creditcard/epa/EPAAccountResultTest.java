package com.obnedor.addon.creditcard.epa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The hosted payment result read from the redirect URL.
 */
class EPAAccountResultTest {

	@Test
	void anEmptyTokenLeavesTheAccountIdNull() {
		EPAAccountResult result = new EPAAccountResult("main.html?success=false&token=&lastfour=1234");

		assertEquals(EPAAccountResult.HostedPaymentStatusType.FAILED, result.getHostedPaymentStatus());
		assertNull(result.getPaymentAccountId());
		assertEquals("1234", result.getLastFourDigits());
	}
}
