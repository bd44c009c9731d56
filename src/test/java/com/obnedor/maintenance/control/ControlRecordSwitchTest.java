package com.obnedor.maintenance.control;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnedor.EButton;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Control record editors that keep several records on one screen (check-reconciliation formats,
 * business closed days by branch) against the stand-in host: a switch to another record keeps each
 * record's data with its own id.
 */
@Timeout(180)
class ControlRecordSwitchTest {

	@BeforeAll
	static void logOn() throws Exception {
		Map<String, List<String>> files = new HashMap<String, List<String>>();
		files.put("records/CONTROL.txt", Collections.singletonList("DAYS.OFF=21550"));
		files.put("records/CONTROL.BR.txt", Collections.singletonList("DAYS.OFF~2=21610\u00fd21620"));
		LoggedOnClient.logOn(files);
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void editsSavedWhenAnotherFormatIsChosenStayWithTheFormatShown() throws Exception {
		AutoCheckReconFormats editor = new AutoCheckReconFormats();
		editor.initValues("AUTO.CHECK.RECON.FORMATS", "Auto Check Recon Formats", Tools.readRecord("CMP", "AUTO.CHECK.RECON.FORMATS"), false);
		StandInClient.openWindow(editor, "Auto Check Recon Formats");
		StandInClient.await(() -> editor.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			editor.idInput.setValue("ACME", "ACME", true);
			editor.descriptionInput.setValue("Acme bank", "Acme bank", true);
			editor.bankIdInput.setValue("1010", "1010", true);
			for (int row = 0; row < 3; row++) {
				editor.table.setValueAtAbsolute("1", row, 1, true);
				editor.table.setValueAtAbsolute("8", row, 2, true);
			}
		});
		// another format chosen with the edits pending: saved with a reason (the prompt is modal)
		SwingUtilities.invokeLater(() -> editor.idInput.setValue("BETA", "BETA", true));
		StandInClient.await(() -> {
			TextAreaInput reason = StandInClient.findShowing(TextAreaInput.class, "reason");
			if (reason != null)
				SwingUtilities.invokeLater(() -> find(SwingUtilities.getWindowAncestor(reason), EButton.class, "Yes").doClick());
			return Tools.readRecord("WORK.MISC", "CHKR~ACME") != null || Tools.readRecord("WORK.MISC", "CHKR~BETA") != null;
		});
		assertNull(Tools.readRecord("WORK.MISC", "CHKR~BETA"));
		assertEquals("Acme bank", Tools.readRecord("WORK.MISC", "CHKR~ACME").toString(1));
	}

	@Test
	void aBranchChosenAfterTheBranchWasClearedShowsItsClosedDays() throws Exception {
		BusinessClosedDays screen = new BusinessClosedDays();
		StandInClient.openWindow(screen, "Business Closed Days");
		BranchInputField branch = StandInClient.await(() -> screen.isShowing() ? find(screen, BranchInputField.class, null) : null);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		EclipseTable table = find(screen, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> {
			branch.setValue("", "", true);
			branch.setValue("2", "2", true);
		});
		assertEquals("21610", table.getIDValueAt(0, 0));
	}
}
