package com.obnedor.widgets.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.widgets.files.WidgetParameters;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The receive branch of the quick purchase order widget's parameters falls back to the price branch
 * when neither it nor the terminal record's ship branch (TTY.DEFINE attribute 9) is set.
 */
@Timeout(180)
class QuickPurchaseOrderEntryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aBlankReceiveBranchTakesThePriceBranch() throws Exception {
		// a terminal record with a price branch but no ship branch
		EDynArray terminal = new EDynArray();
		terminal.set(1, "1");
		Tools.writeRecord("TTY.DEFINE", "T1", terminal);
		ClientResources.setTerminalID("T1");

		String[] receiveBranch = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			QuickPurchaseOrderEntry panel = new QuickPurchaseOrderEntry();
			WidgetParameters param = new WidgetParameters();
			param.addParameter("branch", "1");
			param.addParameter("ship branch", "");
			panel.loadData(param);
			receiveBranch[0] = panel.shipBranch.getID();
		});
		assertEquals("1", receiveBranch[0]);
	}
}
