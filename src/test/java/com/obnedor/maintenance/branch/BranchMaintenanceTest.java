package com.obnedor.maintenance.branch;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Branch maintenance: the inventory-inquiry branches of a branch; Remit-To Maintenance's phone list
 * (BR.REMIT.TO attributes 6 codes, 7 numbers, 8 descriptions) saved from the screen.
 */
@Timeout(180)
class BranchMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void inventoryInquiryBranchesEditedAndCancelledClose() throws Exception {
		BranchMaint screen = new BranchMaint();
		StandInClient.open(screen, "branch_field", "2", "long_desc");
		BranchInventoryInquiry pane = StandInClient.openPane(screen, "Inventory Inquiry Branches", BranchInventoryInquiry.class);
		EclipseTable branches = find(pane, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> branches.setValueAtAbsolute("1", 0, 0, true));
		SwingUtilities.invokeAndWait(() -> find(pane, EButton.class, "Cancel").doClick());
		StandInClient.await(() -> !pane.isShowing());
	}

	@Test
	void phonesDeletedAndSavedStayDeleted() throws Exception {
		Tools.writeRecord("BR.REMIT.TO", "MAIN", new EDynArray("Main remit\u00fe\u00fe\u00fe\u00fe\u00feOFFI\u00fdFAX\u00fe5550001\u00fd5550002\u00feOffice\u00fdFax"));
		RemitToMaintenance screen = new RemitToMaintenance();
		StandInClient.open(screen, "RemitToID", "MAIN", "Name");
		EclipseTable phones = find(screen, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> {
			phones.deleteRow(0);
			phones.deleteRow(0);
			screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save"));
		});
		EDynArray saved = Tools.readRecord("BR.REMIT.TO", "MAIN");
		assertEquals("", saved.toString(7, 1) + saved.toString(7, 2));
	}
}
