package com.obnedor.orderentry.sales;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.EclipseCheckBox;

import java.awt.Rectangle;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Additional Header Information of sales order S100001, opened as the sales header's Edit menu opens it.
 */
@Timeout(180)
class SOEHeaderAdditionalDataTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void carrierOptionsDoNotCoverTheOrderFlags() throws Exception {
		Ledger order = new Ledger("S100001", 0, new EDynArray(), true, false);
		SOEHeaderAdditionalData screen = new SOEHeaderAdditionalData(order);
		StandInClient.openWindow(screen, "Additional Header Information");
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		Rectangle[] panels = new Rectangle[2];
		SwingUtilities.invokeAndWait(() -> {
			panels[0] = find(screen, EclipseCheckBox.class, "Exceptional").getParent().getBounds();
			panels[1] = find(screen, EclipseCheckBox.class, "Extra Handling").getParent().getBounds();
		});
		assertFalse(panels[0].intersects(panels[1]));
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
