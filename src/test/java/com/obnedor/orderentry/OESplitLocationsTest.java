package com.obnedor.orderentry;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.files.Ledger;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Split Locations refuses a quantity over the received one, or of the other sign, and puts the cell back.
 */
@Timeout(180)
class OESplitLocationsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aQuantityOverTheReceivedIsPutBack() throws Exception {
		assertEquals("5", enter("6"));
	}

	@Test
	void aQuantityOfTheOtherSignIsPutBack() throws Exception {
		assertEquals("5", enter("-3"));
	}

	/** Opens the split of 5 received into location A1, types the quantity, answers the error and gives the cell's quantity. */
	private static String enter(String qty) throws Exception {
		Ledger order = new Ledger("S100001", 1, new EDynArray(), false, false);
		OESplitLocations screen = new OESplitLocations(order, "100", new EDynArray("5"), new EDynArray("S~A1"));
		StandInClient.openWindow(screen, "Split Locations");
		EclipseTable table = await(() -> screen.isShowing() ? find(screen, EclipseTable.class, null) : null);
		SwingUtilities.invokeLater(() -> table.setValueAt(qty, 0, 3));
		EclipseOptionPane error = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> find(error, EButton.class, "OK").doClick());
		await(() -> !error.isShowing());
		SwingUtilities.invokeAndWait(() -> {});
		String shown = table.getIDValueAt(0, 3).toString();
		SwingUtilities.invokeAndWait(() -> screen.getParentFrame().closeWindow(false));
		return shown;
	}
}
