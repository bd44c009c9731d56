package com.obnedor.inputs;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.awaitTasks;
import static com.obnedor.StandInClient.openWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.ContentPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.files.AddressInformation;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The address block of a maintenance screen (zip, city, state and street fields checked by the
 * zip code validator): a street typed in is kept.
 */
class ZipCodeValidatorTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aStreetTypedInIsKept() throws Exception {
		ContentPane screen = new ContentPane("Address");
		InputField zip = new InputField("zip", null, 10, true);
		InputField city = new InputField("city", null, 20, true);
		InputField state = new InputField("state", null, 2, true);
		TextAreaInput street = new TextAreaInput("address", 3, 30);
		screen.add(zip);
		screen.add(city);
		screen.add(state);
		screen.add(street);
		ZipCodeValidator address = new ZipCodeValidator(zip, city, state, null, street);
		openWindow(screen, "Address");
		await(() -> street.getContentPane());

		SwingUtilities.invokeAndWait(() -> {
			street.setID("100 MAIN ST");
			address.inputValueChanged(new InputChangeEvent(street, "", "", "100 MAIN ST", "100 MAIN ST"));
		});
		awaitTasks(screen);

		assertEquals("100 MAIN ST", address.getAddressInformation().getField(AddressInformation.ADDRESS));
		assertEquals("100 MAIN ST", street.getID());
	}
}
