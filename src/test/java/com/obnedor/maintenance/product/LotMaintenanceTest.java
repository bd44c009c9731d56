package com.obnedor.maintenance.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.files.Product;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Lot Maintenance: a lot loaded and saved unchanged keeps what was stored; each inspector comment keeps its own log entry.
 */
@Timeout(180)
class LotMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		// the units ea and 12, 120 on hand, and a lot in unit 12 with original quantity 120 and cure
		// data quarter 1, year 2020, shelf life 12
		String lot = "\u00fe\u00fe\u00fe\u00fe1\u00fd2020\u00fd12\u00fe\u00fe\u00fe\u00fe\u00fe120"
				+ "\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe12";
		LoggedOnClient.logOn(Map.of("answers.txt", List.of("JAVA.LOT.MAINT.GETDATA|3|ea\u00fe12",
				"JAVA.LOT.MAINT.GETDATA|4|" + lot, "JAVA.LOT.MAINT.GETDATA|8|120")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aLotSavedUnchangedKeepsItsCureDataAndOriginalQuantity() throws Exception {
		LotMaintenance screen = new LotMaintenance("1", new Product("10001"), "L1", false);
		StandInClient.openWindow(screen, "Lot Maintenance");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		StandInClient.await(() -> screen.lot_item != null);
		SwingUtilities.invokeAndWait(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save")));
		assertEquals("1|2020|12", screen.lot_item.toString(5, 1) + "|" + screen.lot_item.toString(5, 2) + "|" + screen.lot_item.toString(5, 3));
		assertEquals("120", screen.lot_item.toString(10));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}

	@Test
	void aSecondInspectorCommentKeepsTheFirstLogEntry() throws Exception {
		for (String comment : new String[] { "first", "second" }) {
			LotMaintInspectorComments dialog = new LotMaintInspectorComments("L2");
			StandInClient.openWindow(dialog, "Inspector Comments");
			StandInClient.await(dialog::isShowing);
			StandInClient.awaitTasks(dialog);
			SwingUtilities.invokeAndWait(() -> {
				dialog.inspector_comment.setID(comment);
				dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "OK"));
			});
		}
		assertEquals("** Comment : first", Tools.readRecord("MAINT.LOG", "PROD.LOT~L21").toString(5, 2));
		assertEquals("** Comment : second", Tools.readRecord("MAINT.LOG", "PROD.LOT~L22").toString(5, 2));
	}
}
