package com.obnedor.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.files.Ledger;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Order entry's host actions and its unit of measure choice, as order screens run them: the
 * answers go back in attribute 1 (action ids) and 2 (data) one position an action, and a quantity
 * in a unit counts that unit's internal units.
 */
class OEActionManagerTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@Test
	void splitLocationsAnswerKeepsTheEarlierAnswers() {
		Ledger order = new Ledger("S100001", 0, new EDynArray(), true, false);
		EDynArray addl = new EDynArray();
		addl.set(7, "1001");
		// an answer from an earlier action of the same round, then a split locations action
		EDynArray resps = new EDynArray("PRICE.CHECKþyes");
		EDynArray actions = new EDynArray("SPLIT.LOCSýýýýýý");
		OEActionManager.displayActions(null, order, addl, actions, resps, false);
		assertEquals("PRICE.CHECKýSPLIT.LOCSýSPLIT.LOCS", resps.toString(1));
		assertEquals("yes", resps.toString(2, 1));
	}

	@Test
	void aKnownUnitCountsItsInternalUnits() {
		// 3 boxes of 12 each
		EDynArray units = new EDynArray("EAýBX");
		EDynArray counts = new EDynArray("1ý12");
		EDynArray chosen = OEActionManager.selectUM(null, units, counts, "3", "", "BX", "");
		assertEquals("36", chosen.toString(1));
	}
}
