package com.obnedor.reports;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;
import com.obnedor.table.AbstractInputFieldCellEditor;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Print Price Sheets, opened as the menu opens it, with Select From Reorder Pad ticked and QTY SOLD
 * picked as a column's data source.
 */
@Timeout(180)
class PrintPriceSheetsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void qtySoldPickedWithReorderPadTickedIsBasis41() throws Exception {
		PrintPriceSheets screen = new PrintPriceSheets();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		// past the sheet ID, Reorder Pad ticked, then QTY SOLD typed into the Data Source editor
		SwingUtilities.invokeAndWait(() -> {
			screen.setIDOnly(false);
			screen.reorder_box.doClick();
		});
		StandInClient.awaitTasks(screen);
		InputField source = (InputField) ((AbstractInputFieldCellEditor) screen.table.getColumnModel().getColumn(1).getCellEditor()).getEditor();
		SwingUtilities.invokeAndWait(() -> {
			source.getEditor().setText("QTY SOLD");
			source.doValidation(false, false, true);
		});
		assertEquals("41", source.getID());
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
