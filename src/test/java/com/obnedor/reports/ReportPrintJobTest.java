package com.obnedor.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The printers a report may print on, against the stand-in host (SELECT.PTR.READ): a report
 * asks with no location, which is the session's own (location 1 for DEMO).
 */
@Timeout(120)
class ReportPrintJobTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aReportOffersThePrintersOfTheSessionsLocation() {
		// as PhantomExecute asks for a report's printer, the first one alone
		assertEquals("SLAVE", ReportPrintJob.selectSystemPrinter(null, "", "", true, true, -1, true));
	}
}
