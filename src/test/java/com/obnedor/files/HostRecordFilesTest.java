package com.obnedor.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.LoggedOnClient;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Records that the client's file classes read through their own host subroutines, against the
 * stand-in host's data: a call tracker (JAVA.READ.TRACKING.LOG; a new one, JAVA.CALL.TRACKING.NEW, saved whole and
 * then by its changes, JAVA.UPDATE.TRACKING.LOG) and an order with its generation
 * (JAVA.OE.CALL of JAVA.READ.LEDGER); a G/L account read and updated (JAVA.GL.REC).
 */
@Timeout(180)
class HostRecordFilesTest {

	/** Read before the logon, so their host calls fail as a call that fails for a moment does. */
	private static Initials userReadBeforeLogOn;
	private static Manifest manifestReadBeforeLogOn;

	@BeforeAll
	static void logOn() throws Exception {
		userReadBeforeLogOn = new Initials("JSMITH");
		manifestReadBeforeLogOn = new Manifest("100", false);
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aCallTrackerReadsItsUserAndComment() {
		TrackingLog tracker = new TrackingLog("100001");
		assertEquals("DEMO", tracker.getField(TrackingLog.ENTERED_BY).toString());
		assertEquals("Customer asked about the delivery of an order", tracker.getField(TrackingLog.ORIGINAL_COMMENT).toString());
	}

	@Test
	void aNewCallTrackerIsSavedUnderItsIdAndAChangeReadsBack() {
		TrackingLog tracker = TrackingLog.createNew("1001", "Asked for a quote");
		tracker.setField(TrackingLog.FOLLOWUP_BY, "MJONES\u00fdDEMO");
		assertEquals("", tracker.update(false));
		TrackingLog saved = new TrackingLog(tracker.getID());
		assertEquals("1001 Asked for a quote MJONES\u00fdDEMO", saved.getField(TrackingLog.ENTITY_ID) + " " + saved.getField(TrackingLog.ORIGINAL_COMMENT)
				+ " " + saved.getField(TrackingLog.FOLLOWUP_BY));
		saved.setField(TrackingLog.FOLLOWUP_BY, "MJONES");
		assertEquals("", saved.update(false));
		assertEquals("MJONES", new TrackingLog(tracker.getID()).getField(TrackingLog.FOLLOWUP_BY).toString());
	}

	@Test
	void aUserWhoseReadFailedIsNotSavedOverTheStoredRecord() {
		userReadBeforeLogOn.setField(Initials.NICKNAME, "Johnny");
		userReadBeforeLogOn.update(null, false, "", null);
		assertEquals("John Smith", new Initials("JSMITH").getField(Initials.NAME).toString());
	}

	@Test
	void aManifestWhoseInitFailedIsEmptyViewOnlyAndSaysSo() {
		assertFalse(manifestReadBeforeLogOn.isClosed());
		assertTrue(manifestReadBeforeLogOn.isViewOnly());
		assertEquals("Unable to initialize manifest information.", manifestReadBeforeLogOn.getMessage());
	}

	@Test
	void anOrderIsReadByItsIdAndGeneration() {
		Ledger order = Ledger.readLedger(null, "S100001.1", false, null);
		assertEquals("1001", order.getField(Ledger.BILL_TO_ENTITY));
		assertEquals("1", order.getField(Ledger.STOCK_BRANCH));
	}

	@Test
	void aGLAccountDescriptionUpdatedReadsBack() throws Exception {
		GLFile account = new GLFile("2320");
		assertEquals("Sales Tax Payable - County", account.getField(GLFile.FULL_DESC).toString());
		account.setField(GLFile.FULL_DESC, "Sales Tax Payable - Sangamon County");
		account.update("", true);
		assertEquals("Sales Tax Payable - Sangamon County", new GLFile("2320").getField(GLFile.FULL_DESC).toString());
	}
}
