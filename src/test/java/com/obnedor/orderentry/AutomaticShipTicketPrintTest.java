package com.obnedor.orderentry;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Automatic Shipping Ticket Printing against the stand-in host, its user DEMO set to work in
 * America/Chicago while this machine runs in UTC: a new job's default stop time is 6:00 PM in the
 * user's zone.
 */
@Timeout(180)
class AutomaticShipTicketPrintTest {

	@BeforeAll
	static void logOn() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// DEMO's INITIALS record with its time zone (attribute 78) CENTRAL, which control record
		// V2.VALID.TIME.ZONES maps (attribute 2 the name, 7 the Java id) to America/Chicago
		String demo = Files.readAllLines(Paths.get("stubs/host/data/records/INITIALS.txt"), StandardCharsets.UTF_8).stream()
				.filter(line -> line.startsWith("DEMO=")).findFirst().get();
		List<String> attributes = new ArrayList<String>(Arrays.asList(demo.split("\u00fe", -1)));
		while (attributes.size() < 78)
			attributes.add("");
		attributes.set(77, "CENTRAL");
		LoggedOnClient.logOn(Map.of("records/INITIALS.txt", List.of(String.join("\u00fe", attributes)),
				"records/CONTROL.txt", List.of("V2.VALID.TIME.ZONES=\u00feCENTRAL\u00fe\u00fe\u00fe\u00fe\u00feAmerica/Chicago")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aNewJobStopsPrintingAtSixPmInTheUsersZone() throws Exception {
		AutomaticShipTicketPrint screen = new AutomaticShipTicketPrint();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		InputField stop = find(screen, InputField.class, "stop printing");
		String shown = await(() -> stop.getDisplayString().isEmpty() ? null : stop.getDisplayString());
		assertTrue(shown.startsWith("06:00 PM"), shown);
	}
}
