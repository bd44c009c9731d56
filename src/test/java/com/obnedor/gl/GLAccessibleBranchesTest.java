package com.obnedor.gl;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.files.GLFile;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Accessible Branches of a G/L account (G/L Maintenance's Edit menu) against the stand-in host.
 */
@Timeout(180)
class GLAccessibleBranchesTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aSaveWhoseHostCallFailsLeavesTheAccountAndFails() throws Exception {
		GLFile glfile = new GLFile("2310");
		String stored = glfile.getField(GLFile.AUTH_BR_LIST).toString();
		GLAccessibleBranches screen = new GLAccessibleBranches(glfile);
		StandInClient.openWindow(screen, "Accessible Branches");
		StandInClient.await(() -> screen.isShowing());
		// once its opened event has queued the pane's frameOpened and that has run
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		EclipseTable table = find(screen, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> table.setValueAtAbsolute("1", 0, 0, true));
		StandInClient.awaitTasks(screen);

		// the host cannot be reached when the edits are saved
		LoggedOnClient.stop();
		assertFalse(screen.save());
		assertEquals(stored, glfile.getField(GLFile.AUTH_BR_LIST).toString());
		assertEquals(GLAccessibleBranches.CANCEL, screen.getReturnValue());
	}
}
