package com.obnedor.files;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Records whose values stand one a generation, an effective date or a branch, against the
 * stand-in host: a sales order on status Y (direct) with no direct generation yet, a tax code
 * given a second effective date, and a product family copied to another of its branches.
 */
@Timeout(180)
class DatedAndBranchRecordsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("records/LEDGER.txt",
				Arrays.asList("S100009=1001\u00fe1\u00fc1\u00fc1\u00fe\u00fe\u00fe1001\u00feY\u00fe\u00fe1\u00fe\u00fe\u00fe\u00fe1\u00fe\u00fe\u00fe12500")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aDirectOrderWithNoDirectGenerationYetStaysOnItsGeneration() {
		Ledger order = Ledger.readLedger(null, "S100009.1", false, null);
		assertEquals(1, order.switchToDirect());
	}

	@Test
	void aSecondEffectiveDateKeepsTheRatesConversionOfBoth() {
		TaxCode code = new TaxCode("IL");
		Date first = Date.from(LocalDate.of(2024, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
		Date second = Date.from(LocalDate.of(2025, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
		EDynArray data = code.getDataForDate(first);
		data.set(7, "20821");
		code.setDataForDate(second, data);
		assertEquals("MR4 MR4", code.getDataForDate(first).toString(19) + " " + code.getDataForDate(second).toString(19));
	}

	@Test
	void aFamilyCopiedToAnotherOfItsBranchesHoldsThatBranchOnce() {
		ProductFamily family = new ProductFamily("PF1", "1",
				new EDynArray("1\u00fd2\u00feValves\u00fdValves\u00fe1\u00fd1\u00feP1\u00fd"));
		family.copy("2", "PF1");
		assertEquals("1\u00fd2", family.getValue().toString(1));
	}
}
