package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Deleting from a dynamic array: a position that holds nothing leaves the array as it is.
 */
class DynArrayTest
{
	private static final String AM = "\u00fe";

	@Test
	void deletingAValueThatIsNotThereKeepsTheFields()
	{
		DynArray plain = new DynArray();
		plain.set(1, "A");
		plain.set(2, "B");
		plain.delete(new int[] { 2, 3 });
		assertEquals("A" + AM + "B", plain.toString());

		// field 2 was never set
		DynArray gap = new DynArray();
		gap.set(3, "C");
		gap.delete(2, 1);
		gap.delete(2, 1, 1);
		assertEquals(AM + AM + "C", gap.toString());
	}
}
