package com.obnedor.inputs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.client.ClientResources;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A date input takes real dates and refuses others.
 */
class DateValidationTest
{
	/** The client's settings, as the launcher sets them up before any input is built. */
	@BeforeAll
	static void initClientResources() throws Exception
	{
		Path dir = Files.createTempDirectory("solar-config");
		System.setProperty("com.intuit.dms.solar.serverName", "localhost");
		System.setProperty("com.intuit.dms.solar.serverPort", "1");
		System.setProperty("com.intuit.dms.solar.configRoaming", dir.resolve("roaming").toString());
		System.setProperty("com.intuit.dms.solar.configLocalUser", dir.resolve("user").toString());
		System.setProperty("com.intuit.dms.solar.configLocalShared", dir.resolve("shared").toString());
		System.setProperty("com.intuit.dms.solar.configLocalAdmin", dir.resolve("admin.prop").toString());
		ClientResources.initializeData();
	}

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
