package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.inputs.NumberInput;

import java.time.Duration;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The fields a rule makes required: only those the user can fill in are reported missing.
 */
class ContentPaneTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aDisabledNumberFieldDoesNotBlockTheRequiredCheck() {
		ContentPane pane = new ContentPane("Test");
		NumberInput quantity = new NumberInput("quantity");
		quantity.setEnabled(false);
		pane.addRequiredFieldByRule(quantity, "Enter a quantity", null, null);
		// a field reported missing shows its prompt in an error dialog and waits for it
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> pane.checkRequiredFieldsByRule()));
	}
}
