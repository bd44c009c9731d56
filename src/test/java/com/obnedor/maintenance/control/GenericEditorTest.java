package com.obnedor.maintenance.control;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The generic control record editor against the stand-in host: a record shows its fields as the
 * host describes them (CONTROL.MAINT.GET.DATA) and a value saved (CONTROL.MAINT.UPDATE) reads back; so
 * do a term of Default Payment Terms and a row of Launch Page Links, editors of their own that save
 * with a reason through a subroutine of their own (DFLT.PAYMENT.TERMS.SAVE, CTRL.LAUNCH.PAGE.LNKS.UPD).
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

	/** an editor of its own opened as Control Maintenance opens it */
	private static <T extends ControlRecordEditor> T open(T editor, String id) {
		editor.initValues(id, id, Tools.readRecord("CMP", id), false);
		StandInClient.openWindow(editor, id);
		return StandInClient.await(() -> editor.isShowing() ? editor : null);
	}

	/** presses Save, gives a reason for the change and waits until the editor has closed */
	private static void saveWithReason(ControlRecordEditor editor) {
		SwingUtilities.invokeLater(find(editor, EButton.class, "Save")::doClick);
		StandInClient.await(() -> {
			EclipseOptionPane prompt = StandInClient.findShowing(EclipseOptionPane.class, null);
			if (prompt != null)
				SwingUtilities.invokeLater(() -> {
					find(prompt, TextAreaInput.class, "reason").setID("set up for the new site");
					find(prompt, EButton.class, "Yes").doClick();
				});
			return !editor.isShowing();
		});
	}

	@Test
	void aDefaultPaymentTermSavedWithAReasonReadsBack() throws Exception {
		DefaultPaymentTerms editor = open(new DefaultPaymentTerms(), "DEFAULT.PAYMENT.TERMS");
		SwingUtilities.invokeAndWait(() -> find(editor, InputField.class, "StdCusTerms").setValue("N30", "Net 30 days", true));
		saveWithReason(editor);
		assertEquals("N30", find(open(new DefaultPaymentTerms(), "DEFAULT.PAYMENT.TERMS"), InputField.class, "StdCusTerms").getID());
	}

	@Test
	void aLaunchPageLinkSavedWithAReasonReadsBackInItsRow() throws Exception {
		EclipseLaunchPageLinks editor = open(new EclipseLaunchPageLinks(), "ECLIPSE.LAUNCH.PAGE.LINKS");
		SwingUtilities.invokeAndWait(() -> {
			editor.table.setValueAtAbsolute("Custom", 0, 0, true);
			editor.table.setValueAtAbsolute("Wiki", 0, 1, true);
		});
		saveWithReason(editor);
		assertEquals("Wiki", open(new EclipseLaunchPageLinks(), "ECLIPSE.LAUNCH.PAGE.LINKS").table.getIDValueAt(0, 1));
	}
}
