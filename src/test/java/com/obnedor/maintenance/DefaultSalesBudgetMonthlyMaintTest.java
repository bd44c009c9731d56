package com.obnedor.maintenance;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Default Sales Budget Monthly Maintenance against the stand-in host, with UT.GET.MNTH.LIST giving
 * the calendar months; customer 1001 has no budget stored yet.
 */
@Timeout(180)
class DefaultSalesBudgetMonthlyMaintTest
{
	@BeforeAll
	static void logOn() throws Exception
	{
		LoggedOnClient.logOn(Collections.singletonMap("answers.txt", Arrays.asList(
				"UT.GET.MNTH.LIST|1|January\u00fdFebruary\u00fdMarch\u00fdApril\u00fdMay\u00fdJune\u00fdJuly\u00fdAugust\u00fdSeptember\u00fdOctober\u00fdNovember\u00fdDecember",
				"UT.GET.MNTH.LIST|2|1\u00fd2\u00fd3\u00fd4\u00fd5\u00fd6\u00fd7\u00fd8\u00fd9\u00fd10\u00fd11\u00fd12")));
	}

	@AfterAll
	static void stop()
	{
		LoggedOnClient.stop();
	}

	@Test
	void aTwoDecimalPercentageIsStoredAsItsHundredths() throws Exception
	{
		DefaultSalesBudgetMonthlyMaint screen = new DefaultSalesBudgetMonthlyMaint("1001", false);
		StandInClient.openWindow(screen, "Default Sales Budget Monthly Maintenance");
		EclipseTable table = StandInClient.await(() -> screen.isShowing() ? find(screen, EclipseTable.class, null) : null);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		// January 8.37 and the other eleven months 8.33: 100 in all
		AtomicBoolean saved = new AtomicBoolean();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 12; i++)
				table.setValueAtAbsolute(i == 0 ? "8.37" : "8.33", i, 1, false);
			saved.set(screen.saveData());
		});
		assertTrue(saved.get());

		EDynArray stored = Tools.readRecord("SALES.BUDGET", "1001", 1);
		assertEquals("837", stored.toString(1, 1));
		assertEquals("833", stored.toString(1, 12));
	}
}
