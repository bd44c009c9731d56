package com.obnedor.inputs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.table.EMatcherType;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A look-up field's validation against the stand-in host's records (JAVA.VALIDATE.INP): one match
 * is valid and fills the field, several give the pick list, none is refused; a fixed list (D:)
 * takes its own values only.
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

	@Test
	void aFixedListTakesItsValuesOnly() {
		Validation onOff = new Validation("D:ON\u00FDOFF", "MCU");
		assertEquals(Validation.VALID_TRUE, onOff.validate(new InputField("switch", onOff, 5, true), "on", false, "0"));
		assertEquals(Validation.VALID_FALSE, onOff.validate(new InputField("switch", onOff, 5, true), "MAYBE", false, "0"));
		Validation operations = EMatcherType.getValidationString();
		assertEquals(Validation.VALID_TRUE, operations.validate(new InputField("operation", operations, 20, true), "Containing", false, "0"));
	}

	@Test
	void theIdLookUpsOfTheMaintenanceScreensFindTheirRecords() {
		String[][] lookUps = { { "S:VERF.ALL.TERR", "2", "2" }, { "S:VERF.ZIP", "55802", "55802" }, { "S:VERF.MESSAGE.ID", "jsmith", "JSMITH" },
				{ "S:VERF.IMPORT.PROFILES,1", "contacts", "CONTACTS" }, { "TAX.CODES", "mn", "MN" }, { "S:VERF.GL.ID", "2320", "2320" },
				{ "S:VERF.LOC.MAINT", "1", "1" }, { "S:VERF.USER.ID.ROLE.INP", "demo", "DEMO" }, { "S:VERF.LEDGER.SOID", "s100001", "S100001" } };
		for (String[] lookUp : lookUps) {
			InputField field = new InputField("id", new Validation(lookUp[0], "MCU"), 20, true);
			assertEquals(Validation.VALID_TRUE, field.getValidation().validate(field, lookUp[1], false, "0"), lookUp[0]);
			assertEquals(lookUp[2], field.getID(), lookUp[0]);
		}
	}

	@Test
	void aBranchOffersItsOwnBanks() {
		// as Batch Cash Receipts' bank field, once its branch is entered
		BankBranchValidation banks = new BankBranchValidation("2");
		InputField bank = new InputField("Bank", banks, 10, false);
		assertEquals(Validation.VALID_TRUE, banks.validate(bank, "1020", false, "0"));
		assertEquals("1020", bank.getID());
	}
}
