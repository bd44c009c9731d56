package com.obnedor.widgets.menus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;

import org.junit.jupiter.api.Test;

/**
 * Searching the indexed menu paths.
 */
class MenuIndexerTest
{
	@Test
	void wordByWordSearchFindsEveryPathHoldingAllTheWords()
	{
		MenuIndexer indexer = new MenuIndexer(null);
		indexer.getMenuData().set(1, -1, "Purchasing > Order Entry");
		indexer.getMenuData().set(1, -1, "Sales > Counter > Order Entry");
		indexer.getMenuData().set(1, -1, "Sales > Order Entry");
		indexer.getMenuData().set(1, -1, "Sales > Quotes");

		EDynArray found = indexer.getMatchedValues("sales entry");

		assertEquals(2, found.dcount(1));
		assertEquals("Sales > Counter", found.toString(1, 1, 2));
		assertEquals("Sales", found.toString(1, 2, 2));
	}
}
