package com.obnedor.graphing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The graph options as they are stored (getAllData) and read back (setAllData), as a saved EIS
 * graph keeps them.
 */
class GraphOptionsTest
{
	@Test
	void theShowAverageOptionIsReadBackFromTheStoredOptions()
	{
		GraphOptions options = new GraphOptions();
		options.setDisplayAverage(true);

		GraphOptions restored = new GraphOptions();
		restored.setAllData(options.getAllData());

		assertTrue(restored.getDisplayAverage());
	}
}
