package com.obnedor.inputs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A look-up field's validation against the stand-in host's records (JAVA.VALIDATE.INP): one match
 * is valid and fills the field, several give the pick list, none is refused.
 */
class ValidationTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aCustomerIsFoundByPartOfItsName() {
		InputField field = new InputField("customer", new Validation("S:VERF.CUS.ID", "TENTITY;X;1;1"), 35, false);
		assertEquals(Validation.VALID_TRUE, field.getValidation().validate(field, "acme", false, "0"));
		assertEquals("1001", field.getID());
	}

	@Test
	void severalUsersGiveTheListOfTheirIds() {
		Validation users = new Validation("INITIALS,3", "MCU");
		assertEquals(Validation.VALID_POSSIBLY, users.validate(new InputField("user", users, 12, true), "j", false, "0"));
		assertEquals("JSMITH\u00fdMJONES", users.getAllRecordIds().toString());
	}

	@Test
	void aVendorIsNoCustomer() {
		Validation customers = new Validation("S:VERF.CUS.ID", "TENTITY;X;1;1");
		assertEquals(Validation.VALID_FALSE, customers.validate(new InputField("customer", customers, 35, false), "2001", false, "0"));
	}
}
