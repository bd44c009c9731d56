package com.obnedor.gl;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.table.EclipseTable;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * G/L Month End Days Maintenance against the stand-in host: Calendar fills the months of a type
 * chosen with no year (the host's GL.FISCAL.TYPE then gives no year) with their lengths.
 */
@Timeout(180)
class GLMonthEndDaysMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		// a default row (key "*" in attribute 13), so the screen opens without forcing one
		LoggedOnClient.logOn(Collections.singletonMap("records/CONTROL.txt",
				Arrays.asList("EOM.DATES=31\u00fe29\u00fe31\u00fe30\u00fe31\u00fe30\u00fe31\u00fe31\u00fe30\u00fe31\u00fe30\u00fe31\u00fe*")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void calendarFillsTheMonthsOfATypeWithNoYear() throws Exception {
		GLMonthEndDaysMaintenance screen = new GLMonthEndDaysMaintenance();
		StandInClient.open(screen, "Type", "AR", "Year");

		SwingUtilities.invokeAndWait(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Calendar")));

		EclipseTable table = find(screen, EclipseTable.class, null);
		assertEquals("31", table.getIDValueAt(0, 1));
		assertEquals("30", table.getIDValueAt(3, 1));
	}
}
