package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The branches as the stand-in host sends them (JAVA.BR.TERR.LOAD): every branch with its name
 * and stock flag, authorised where the user's record names it.
 */
class BranchTerritoryListTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theUserIsAuthorisedForTheBranchesOfTheirRecord() {
		assertTrue(BranchTerritoryList.isBranchAuthorized("2"));
		assertTrue(BranchTerritoryList.isBranch("3"));
		assertFalse(BranchTerritoryList.isBranchAuthorized("3"));
		assertFalse(BranchTerritoryList.isBranch("9"));
		assertTrue(BranchTerritoryList.isStockBranch("1"));
		assertFalse(BranchTerritoryList.isStockBranch("3"));
		assertEquals("North", BranchTerritoryList.getItemName("2"));
	}
}
