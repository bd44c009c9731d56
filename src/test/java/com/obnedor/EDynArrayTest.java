package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Replacing text in a dynamic array.
 */
class EDynArrayTest
{
	@Test
	void changingAnEmptyStringLeavesTheArrayAsItIs()
	{
		EDynArray array = new EDynArray("A\u00fdB");
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> array.change("", "x"));
		assertEquals("A\u00fdB", array.toString());
	}
}
