package com.obnedor.maintenance;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Assign Printer/Fax against the stand-in host (PRINTER.FAX.ARRAY and the PRINT.PORT records): a
 * printer's screen closed writes its record back with what the screen does not show kept, a new
 * printer is written under the id entered for it, and Delete removes the record and resets the
 * screen.
 */
@Timeout(180)
class AssignPrinterFaxTest {

	private static final String AM = "\u00fe";

	@BeforeAll
	static void logOn() throws Exception {
		// printer P1 also holds a macro in attribute 26
		LoggedOnClient.logOn(Map.of("records/PRINT.PORT.txt",
				List.of("P1=LASER" + AM + "P" + AM.repeat(7) + "Front office" + AM.repeat(17) + "FORMFEED")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** opens the printer's screen as Add Unix/Linux Printer does and answers the warning it shows on opening */
	private static AssignPrinterFax open(String printer) throws Exception {
		AssignPrinterFax screen = new AssignPrinterFax(printer);
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		pressOk();
		StandInClient.awaitTasks(screen);
		return screen;
	}

	private static void pressOk() throws Exception {
		EclipseOptionPane dialog = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> find(dialog, EButton.class, "OK").doClick());
		await(() -> !dialog.isShowing());
	}

	@Test
	void aPrinterClosedKeepsWhatTheScreenDoesNotShow() throws Exception {
		AssignPrinterFax screen = open("P1");
		SwingUtilities.invokeAndWait(() -> find(screen, InputField.class, "Name").setValue("Front office"));
		SwingUtilities.invokeAndWait(screen::closeWindow);
		await(() -> !screen.isShowing());
		EDynArray record = Tools.readRecord("PRINT.PORT", "P1");
		assertEquals("Front office FORMFEED", record.toString(9) + " " + record.toString(26));
	}

	@Test
	void aNewPrinterIsWrittenUnderTheIdEntered() throws Exception {
		AssignPrinterFax screen = open("");
		InputField number = find(screen, InputField.class, "printerFaxNumber");
		SwingUtilities.invokeLater(() -> {
			number.getEditor().setText("New");
			number.doValidation(false, false, true);
		});
		EclipseOptionPane prompt = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(prompt);
		SwingUtilities.invokeAndWait(() -> {
			find(prompt, InputField.class, null).setValue("P9", "P9", true);
			find(prompt, EButton.class, "OK").doClick();
		});
		await(() -> !prompt.isShowing());
		StandInClient.awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> find(screen, InputField.class, "Name").setValue("Back office"));
		SwingUtilities.invokeAndWait(screen::closeWindow);
		await(() -> !screen.isShowing());
		EDynArray record = Tools.readRecord("PRINT.PORT", "P9");
		assertEquals("Back office", record == null ? null : record.toString(9));
	}

	@Test
	void aPrinterDeletedIsGoneWithoutAnError() throws Exception {
		AssignPrinterFax screen = open("P2");
		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		Thread delete = new Thread(() -> {
			try {
				screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Delete"));
			} catch (Throwable t) {
				thrown.set(t);
			}
		}, "delete");
		delete.setDaemon(true);
		delete.start();
		pressOk();
		delete.join(30_000);
		assertNull(thrown.get());
		assertNull(Tools.readRecord("PRINT.PORT", "P2"));
	}
}
