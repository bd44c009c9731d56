package com.obnedor.maintenance.control;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EclipseWindowController;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The generic control record editor against the stand-in host: a record shows its fields as the
 * host describes them (CONTROL.MAINT.GET.DATA) and a value saved (CONTROL.MAINT.UPDATE) reads back.
 */
@Timeout(180)
class GenericEditorTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** the editor of the control record opened as Control Maintenance opens it, once it shows its fields */
	private static GenericEditor open(String id) {
		GenericEditor editor = new GenericEditor();
		editor.initValues(id, id, Tools.readRecord("CMP", id), false);
		Thread opener = new Thread(() -> EclipseWindowController.createWindow(null, editor, id), "opener");
		opener.setDaemon(true);
		opener.start();
		return StandInClient.await(() -> editor.isShowing() && !editor.fields.isEmpty() ? editor : null);
	}

	@Test
	void theSiteNameShowsItsFieldAndAChangeSavedReadsBack() throws Exception {
		GenericEditor editor = open("SITE.NAME");
		assertEquals("Test Site", editor.fields.get(0).getID());

		SwingUtilities.invokeAndWait(() -> editor.fields.get(0).setValue("Test Site North", "Test Site North", true));
		SwingUtilities.invokeLater(find(editor, EButton.class, "Save")::doClick);
		StandInClient.await(() -> {
			EButton ok = StandInClient.findShowing(EButton.class, "OK");
			if (ok != null)
				SwingUtilities.invokeLater(ok::doClick);
			return !editor.isShowing();
		});
		assertEquals("Test Site North", open("SITE.NAME").fields.get(0).getID());
	}
}
