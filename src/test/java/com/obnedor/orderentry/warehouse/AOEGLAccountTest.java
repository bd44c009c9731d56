package com.obnedor.orderentry.warehouse;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The G/L account of adjustment A900001, which posts to account 5000 (subledgers allowed) with
 * subledger 7, opened from Inventory Adjustment Entry as its menu item opens it.
 */
@Timeout(180)
class AOEGLAccountTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Map.of(
				"records/LEDGER.txt", List.of("A900001=þ1ü1ü1" + "þ".repeat(60) + "5000ü7"),
				"records/GENLED.txt", List.of("5000=0þþInventory AdjustmentsþINV ADJ" + "þ".repeat(27) + "Y")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void anExistingSubledgerIsShownAndCanBeChanged() throws Exception {
		InventoryAdjustmentEntry screen = new InventoryAdjustmentEntry("A900001", false);
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		AOEGLAccount gl = StandInClient.openPane(screen, "G/L Account", AOEGLAccount.class);
		List<InputField> fields = new ArrayList<InputField>();
		SwingUtilities.invokeAndWait(() -> collect(gl, fields));
		// the G/L account field, then the subledger field
		InputField subledger = fields.get(1);
		assertEquals("7", subledger.getID());
		assertTrue(subledger.isEditable());
		SwingUtilities.invokeAndWait(() -> gl.closeWindow(false));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}

	private static void collect(Container container, List<InputField> fields) {
		for (Component child : container.getComponents()) {
			if (child instanceof InputField)
				fields.add((InputField) child);
			else if (child instanceof Container)
				collect((Container) child, fields);
		}
	}
}
