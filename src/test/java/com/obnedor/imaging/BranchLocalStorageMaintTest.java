package com.obnedor.imaging;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.openWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.table.EclipseTable;

import java.lang.reflect.Field;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Branch Local Storage Maintenance with two branches (the host's answer to the load): the rows a
 * user edits are kept for the save.
 */
class BranchLocalStorageMaintTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("answers.txt",
				Collections.singletonList("JAVA.IMG.BR.TEMP.LOC|2|B1\u00fdS1\u00fd5\u00feB2\u00fdS2\u00fd7")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	@Timeout(180)
	void editingTheSecondBranchAgainKeepsTheFirstBranchEdit() throws Exception {
		BranchLocalStorageMaint screen = new BranchLocalStorageMaint();
		openWindow(screen, screen.getTitle());
		EclipseTable table = await(() -> screen.isShowing() ? find(screen, EclipseTable.class, null) : null);
		await(() -> table.getRowCount() >= 2);
		SwingUtilities.invokeAndWait(() -> {
			table.setIDValueAt("S9", 0, 1, true);
			table.setIDValueAt("S8", 1, 1, true);
			table.setIDValueAt("S7", 1, 1, true);
		});
		Field saveIds = BranchLocalStorageMaint.class.getDeclaredField("saveIds");
		saveIds.setAccessible(true);
		assertEquals("B1\u00fdS9\u00fd5\u00feB2\u00fdS7\u00fd7", saveIds.get(screen).toString());
	}
}
