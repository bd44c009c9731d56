package com.obnedor.gl.bank.recon;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Bank Reconciliation against the stand-in host, where bank 1010 has no adjustments, no initial
 * date and no statement settings stored yet.
 */
@Timeout(180)
class BankReconciliationTest
{
	@BeforeAll
	static void logOn() throws Exception
	{
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop()
	{
		LoggedOnClient.stop();
	}

	@Test
	void aBankWithNothingStoredYetAsksForItsLastStatement() throws Exception
	{
		BankReconciliation screen = new BankReconciliation();
		StandInClient.openWindow(screen, "Bank Reconciliation");
		InputField bank = StandInClient.await(() -> screen.isShowing() ? find(screen, InputField.class, "company_inp") : null);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		// chosen on a thread of its own, as the setup dialog that the bank's choice opens is modal
		Thread choosing = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> {
					bank.setValue("1010", "First National Bank - operating", true);
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "choosing");
		choosing.setDaemon(true);
		choosing.start();

		BankReconciliationSetup setup = StandInClient.await(() -> StandInClient.findShowing(BankReconciliationSetup.class, null));
		assertNotNull(setup);
		SwingUtilities.invokeAndWait(() -> {
			find(setup, InputField.class, "prevVal").setValue("10000", "100.00", true);
			find(setup, InputField.class, "prevDate").setValue("21520", "12/01/26", true);
		});
		SwingUtilities.invokeLater(() -> setup.closeWindow());
		StandInClient.await(() -> setup.isShowing() ? null : true);
		choosing.join(60000);
	}
}
