package com.obnedor.inputs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A date input takes real dates and refuses others.
 */
class DateValidationTest
{
	@Test
	void dateInputRejectsABadDate()
	{
		DateInput input = new DateInput("date");
		Validation v = input.getValidation();

		assertEquals(Validation.VALID_FALSE, v.validate(input, "13/45/2020", false, "0"));
		assertEquals(Validation.VALID_FALSE, v.validate(input, "02/30/2023", false, "0"));
		assertEquals(Validation.VALID_TRUE, v.validate(input, "02/29/2024", false, "0"));
		// day 1 is the first of January 1968
		assertEquals("01/01/1968", DateValidation.convertToDisplay("1"));
	}
}
