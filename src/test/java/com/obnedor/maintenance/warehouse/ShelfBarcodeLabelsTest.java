package com.obnedor.maintenance.warehouse;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Shelf Barcode Labels against the stand-in host, branch 1 laid out (control record
 * PROD.LOCATION.LAYOUT~1: 5 labels, 6 lengths, 7 masks) with one field, Shelf, of 2 digits: Print
 * with a range whose BY is 0 counts the labels and goes on; short entries of one field are each
 * padded to the length.
 */
@Timeout(180)
class ShelfBarcodeLabelsTest {

	/** The labels screens opened so far (each case opens its own). */
	private static final List<ShelfBarcodeLabels> opened = new ArrayList<ShelfBarcodeLabels>();

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Map.of("records/CONTROL.txt",
				List.of("PROD.LOCATION.LAYOUT~1=\u00fe\u00fe\u00fe\u00feShelf\u00fe2\u00fe##")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void printWithARangeByZeroGoesOn() throws Exception {
		ShelfBarcodeLabels screen = openScreen();
		type(screen, "Shelf", "1-10");
		type(screen, "BY Shelf", "0");
		type(screen, "copies_input", "1");
		Thread print = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Print")), "print");
		print.setDaemon(true);
		print.start();
		// the count done, LBL.SHELF (no document from the stand-in) answers with its message
		EclipseOptionPane printed = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> find(printed, EButton.class, "OK").doClick());
		print.join(30_000);
	}

	@Test
	void shortEntriesOfAFieldAreEachPadded() throws Exception {
		ShelfBarcodeLabels screen = openScreen();
		type(screen, "Shelf", "1,5-9");
		assertEquals("01,05-09", find(screen, InputField.class, "Shelf").getID());
	}

	/** The branch selection as the menu opens it, branch 1 and OK: it opens the labels screen. */
	private static ShelfBarcodeLabels openScreen() throws Exception {
		ShelfBarcodeLabelBranch branch = new ShelfBarcodeLabelBranch();
		StandInClient.openWindow(branch, branch.getTitle());
		await(branch::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(branch);
		InputField branchField = find(branch, InputField.class, null);
		SwingUtilities.invokeAndWait(() -> {
			branchField.getEditor().setText("1");
			branchField.doValidation(false, false, true);
		});
		StandInClient.awaitTasks(branch);
		Thread ok = new Thread(() -> branch.actionPerformed(new ActionEvent(branch, ActionEvent.ACTION_PERFORMED, "ok_button")), "ok");
		ok.setDaemon(true);
		ok.start();
		ShelfBarcodeLabels screen = await(() -> {
			for (Window window : Window.getWindows()) {
				ShelfBarcodeLabels shown = window.isShowing() ? find(window, ShelfBarcodeLabels.class, null) : null;
				if (shown != null && !opened.contains(shown))
					return shown;
			}
			return null;
		});
		opened.add(screen);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		return screen;
	}

	private static void type(ShelfBarcodeLabels screen, String field, String text) throws Exception {
		InputField input = find(screen, InputField.class, field);
		SwingUtilities.invokeAndWait(() -> {
			input.getEditor().setText(text);
			input.doValidation(false, false, true);
		});
		StandInClient.awaitTasks(screen);
	}
}
