package com.obnedor.files;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EDynArray;

import org.junit.jupiter.api.Test;

/**
 * A ledger answers for the generation it is asked about, not only for the one it shows.
 */
class LedgerTest
{
	@Test
	void theNewGenerationIsNewWhileAnotherGenerationShows()
	{
		Ledger order = new Ledger("S100001", 0, new EDynArray(), true, false);
		order.setGen(1, false);
		order.setNewGen(2);

		assertTrue(order.isNewGen(2));
	}
}
