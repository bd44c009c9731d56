package com.obnedor.maintenance.warehouse;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Product Label Printing against the stand-in host with no product label formats (control record
 * UD.PROD.FORMATS empty): the screen opens, its Format field off.
 */
@Timeout(180)
class ProdBarcodeLabelsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Map.of("records/CONTROL.txt", List.of("UD.PROD.FORMATS=")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void opensWithNoLabelFormats() throws Exception {
		ProdBarcodeLabels screen = new ProdBarcodeLabels();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		StandInClient.awaitTasks(screen);
		assertFalse(find(screen, InputField.class, "format_input").isEnabled());
	}
}
