package com.obnedor.maintenance.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.table.EclipseTable;

import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Eclipse Forms XML Capture: the forms it lists (the built-in arch types and those of control record
 * ECLIPSE.FORMS.ARCH.TYPES), as they are loaded each time the panel is selected.
 */
@Timeout(180)
class EclipseFormsXMLCaptureTest {

	@BeforeAll
	static void logOn() throws Exception {
		// capture off, with a stored location
		LoggedOnClient.logOn(Map.of("records/CONTROL.txt", List.of("ECLIPSE.FORMS.XML.CAPTURE=0\u00fe/data/msg-out/jmForms/bak")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void selectedAgainItListsEachFormOnce() throws Exception {
		EclipseFormsXMLCapture[] capture = new EclipseFormsXMLCapture[1];
		SwingUtilities.invokeAndWait(() -> {
			capture[0] = new EclipseFormsXMLCapture();
			capture[0].loadData();
		});
		EclipseTable table = StandInClient.find(capture[0], EclipseTable.class, null);
		int rows = table.getRowCount();
		SwingUtilities.invokeAndWait(capture[0]::loadData);
		assertEquals(3, rows);
		assertEquals(rows, table.getRowCount());
	}
}
