package com.obnedor.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A range table as the screens build it: minimum and maximum in the first two columns, the
 * screen's own columns after them.
 */
class EclipseRangeTableTest
{
	private static final String AM = "\u00fe";

	@BeforeAll
	static void logOn() throws Exception
	{
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@Test
	void getDataBlanksOnlyTheMinimumColumn()
	{
		EclipseRangeTable t = new EclipseRangeTable(null, new EclipseTableColumn[] { new EclipseTableColumn("Rate") }, 0,
				EclipseRangeTable.RangeOptions.LESS_THAN_MAX);
		t.setData(new EDynArray("5" + AM + "7"), new EDynArray("10" + AM + "Max"));

		EDynArray data = t.getData();
		assertEquals("", data.toString(1, 1));
		assertEquals("10", data.toString(1, 2));
		assertEquals("5", data.toString(1, 3));
		assertEquals("7", data.toString(2, 3));
	}
}
