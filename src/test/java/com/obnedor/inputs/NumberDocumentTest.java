package com.obnedor.inputs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The document of a number field: what a user types digit by digit.
 */
class NumberDocumentTest {

	@Test
	void valueAboveMinimumCanBeTypedDigitByDigit() throws Exception {
		NumberDocument doc = new NumberDocument(null, 0, false);
		doc.setMinimumRange(10);
		doc.setMaximumRange(99);
		doc.insertString(0, "2", null);
		doc.insertString(doc.getLength(), "5", null);
		assertEquals("25", doc.getText(0, doc.getLength()));
	}
}
