package com.obnedor.maintenance.control;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EButton;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.TextAreaInput;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Cross docking settings against the stand-in host. */
@Timeout(180)
class CrossDockingSettingsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void statusesEditedBeforeAnotherBranchIsEnteredAreSavedWithTheirBranch() throws Exception {
		CrossDockingSettings editor = new CrossDockingSettings();
		editor.initValues("CROSS.DOCKING.SETTINGS", "Cross Docking Settings", Tools.readRecord("CMP", "CROSS.DOCKING.SETTINGS"), false);
		StandInClient.openWindow(editor, "Cross Docking Settings");
		StandInClient.await(() -> editor.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			editor.branch.setValue("1", "1", true);
			editor.table.setValueAtAbsolute("S", 0, CrossDockingSettings.STAT_COL, true);
			editor.table.setValueAtAbsolute("3", 0, CrossDockingSettings.DAYS_COL, true);
		});
		StandInClient.awaitTasks(editor);
		// another branch entered with the edits pending: saved with a reason (the prompt is modal)
		SwingUtilities.invokeLater(() -> editor.branch.setValue("2", "2", true));
		StandInClient.await(() -> {
			TextAreaInput reason = StandInClient.findShowing(TextAreaInput.class, "reason");
			if (reason != null)
				SwingUtilities.invokeLater(() -> find(SwingUtilities.getWindowAncestor(reason), EButton.class, "Yes").doClick());
			return editor.branchString.equals("2");
		});
		assertEquals("S", Tools.readRecord("CONTROL.BR", "CMP.XDOCK~1").toString(1, 1));
	}

	@Test
	void aBranchWithoutSettingsYetCanBeEdited() throws Exception {
		CrossDockingSettings editor = new CrossDockingSettings();
		editor.initValues("CROSS.DOCKING.SETTINGS", "Cross Docking Settings", Tools.readRecord("CMP", "CROSS.DOCKING.SETTINGS"), false);
		StandInClient.openWindow(editor, "Cross Docking Settings");
		StandInClient.await(() -> editor.isShowing());
		SwingUtilities.invokeAndWait(() -> editor.branch.setValue("3", "3", true));
		assertTrue(editor.table.isEnabled());
	}
}
