package com.obnedor.maintenance.control;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.control.dialog.CusPrcVar;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The generic control record editor against the stand-in host: a record shows its fields as the
 * host describes them (CONTROL.MAINT.GET.DATA) and a value saved (CONTROL.MAINT.UPDATE) reads back; so
 * do a term of Default Payment Terms and a row of Launch Page Links, editors of their own that save
 * with a reason through a subroutine of their own (DFLT.PAYMENT.TERMS.SAVE, CTRL.LAUNCH.PAGE.LNKS.UPD),
 * and the Display Active Prime Products value and EPA send flag that editors of their own write; and
 * the delimiter of a file format as its dialog writes it back. Other editors of their own take plain
 * input: a price variance with no type saves, a signature path is tested with no services record
 * stored, a progress billing row takes a new branch, and a journal layout edited before another work
 * ID is chosen is saved under its own ID.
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

	@Test
	void aPriceVarianceWithNoTypeChosenSavesAndCloses() throws Exception {
		CusPrcVar editor = open(new CusPrcVar(), "CUS.PRC.VAR");
		SwingUtilities.invokeLater(find(editor, EButton.class, "Save")::doClick);
		StandInClient.await(() -> !editor.isShowing());
	}

	@Test
	void aSignatureFilePathIsTestedWithNoServicesRecordStored() throws Exception {
		ValidSignatureFilesMaint editor = open(new ValidSignatureFilesMaint(), "VALID.SIGNATURE.FILES.MAINT");
		InputField path = find(editor, InputField.class, "pathField");
		SwingUtilities.invokeAndWait(() -> path.setValue("//server/signatures"));
		// the Test button beside the path
		SwingUtilities.invokeLater(((JButton) path.getParent().getComponent(2))::doClick);
		// the host's answer is no success, so the path is reported invalid
		EclipseOptionPane result = StandInClient.await(() -> StandInClient.findShowing(EclipseOptionPane.class, "Path Test Error"));
		SwingUtilities.invokeLater(find(result, EButton.class, "OK")::doClick);
		StandInClient.await(() -> !result.isShowing());
	}

	@Test
	void aBranchChangedOnAnExistingProgressBillingRowKeepsTheNewBranch() throws Exception {
		EclipseTable table = find(open(new ProgressBillingControl(), "PROGRESS.BILLING.CONTROL"), EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> {
			table.setValueAtAbsolute("10" + EDynArray.AT_SVM + "10", 0, 0, true);
			table.setValueAtAbsolute("20" + EDynArray.AT_SVM + "20", 0, 0, true);
		});
		assertEquals("20", table.getIDValueAt(0, 0));
	}

	@Test
	void aJournalLayoutEditedBeforeAnotherWorkIdIsChosenIsSavedUnderItsOwnId() throws Exception {
		Tools.writeRecord("WORK.MISC", "UDGL~PAYA", "Payroll A");
		Tools.writeRecord("WORK.MISC", "UDGL~PAYB", "Payroll B");
		UserDefinedAutoJournalEntry layout = new UserDefinedAutoJournalEntry("PAYA");
		StandInClient.openWindow(layout, "Record Layout");
		InputField description = StandInClient.await(() -> layout.isShowing() ? find(layout, InputField.class, "descInput") : null);
		StandInClient.await(() -> description.getID().equals("Payroll A"));
		StandInClient.awaitTasks(layout);
		SwingUtilities.invokeAndWait(() -> description.setValue("Payroll A weekly", "Payroll A weekly", true));
		// chosen on a thread of its own, as the save prompt that the new id brings is modal
		Thread choosing = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> find(layout, InputField.class, "idInput").setValue("PAYB", "PAYB", true));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "choosing");
		choosing.setDaemon(true);
		choosing.start();
		EButton yes = StandInClient.await(() -> StandInClient.findShowing(EButton.class, "Yes"));
		SwingUtilities.invokeLater(yes::doClick);
		choosing.join(60000);
		assertEquals("Payroll A weekly", Tools.readRecord("WORK.MISC", "UDGL~PAYA").get(1).toString());
		assertEquals("Payroll B", Tools.readRecord("WORK.MISC", "UDGL~PAYB").get(1).toString());
	}

	/** sets the Yes/No field as a user picks the value and answers the confirmation that follows */
	private static void pick(ControlRecordEditor editor, String id, String shown, String answer) {
		InputField yn = find(editor, InputField.class, "ynInput");
		SwingUtilities.invokeLater(() -> yn.setValue(id, shown, true));
		EclipseOptionPane prompt = StandInClient.await(() -> StandInClient.findShowing(EclipseOptionPane.class, "confirmPrompt"));
		SwingUtilities.invokeLater(find(prompt, EButton.class, answer)::doClick);
		StandInClient.await(() -> !prompt.isShowing());
	}

	@Test
	void aConfirmedPrimeProductsChangeIsSavedAfterAToggleBackIsDeclined() throws Exception {
		DisplayActivePrimeProducts editor = open(new DisplayActivePrimeProducts(), "DISPLAY.ACTIVE.PRIME.PRODUCTS");
		pick(editor, "1", "Yes", "Yes");
		pick(editor, "", "No", "No");
		saveWithReason(editor);
		assertEquals("1", find(open(new DisplayActivePrimeProducts(), "DISPLAY.ACTIVE.PRIME.PRODUCTS"), InputField.class, "ynInput").getID());
	}

	@Test
	void theEpaSendFlagAloneSavedWithAReasonReadsBack() throws Exception {
		EPABrandingImg editor = open(new EPABrandingImg(), "EPA.BRANDING.IMG");
		SwingUtilities.invokeAndWait(find(editor, EclipseCheckBox.class, "send_flag")::doClick);
		saveWithReason(editor);
		assertEquals("1", Tools.readControlRecord("", "EPA.BRANDING.IMG", false).get(3).toString());
	}

	@Test
	void aCommaDelimitedFileFormatKeepsItsCommaWhenItsLengthIsChanged() throws Exception {
		EDynArray format = new EDynArray("Variable\u00fe100\u00fe,");
		EditFileFormat dialog = new EditFileFormat(format);
		StandInClient.openWindow(dialog, "Upload File Format");
		StandInClient.await(dialog::isShowing);
		SwingUtilities.invokeAndWait(() -> find(dialog, NumberInput.class, "recLengthInput").setValue("120", "120", true));
		SwingUtilities.invokeLater(find(dialog, EButton.class, "OK")::doClick);
		StandInClient.await(() -> !dialog.isShowing());
		assertEquals("120", format.get(2).toString());
		assertEquals(",", format.get(3).toString());
	}
}
