package com.obnedor.gl;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.files.RecurringJE;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The G/L Accounts dialog of a recurring journal entry: it lists each account with its branch.
 */
@Timeout(180)
class RecurringJournalEntryTest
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
	void theAccountsDialogOpensWithTheAccountsAndTheirBranches() throws Exception
	{
		// field 9 the accounts, 12 their branches, 14 the branches as shown
		EDynArray record = new EDynArray();
		record.set(1, "Monthly rent");
		record.set(9, "6100\u00fd6200");
		record.set(12, "1\u00fd2");
		record.set(14, "1\u00fd2");
		RecurringJE rec = new RecurringJE("100", record);
		RecurringJournalEntry screen = new RecurringJournalEntry();
		String[] shown = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			EclipseTable table = find(screen.new RecurringJEAccounts(rec, false), EclipseTable.class, null);
			shown[0] = table.getIDValueAt(0, 0) + " " + table.getIDValueAt(0, 1);
			shown[1] = table.getIDValueAt(1, 0) + " " + table.getIDValueAt(1, 1);
		});

		assertEquals("6100 1", shown[0]);
		assertEquals("6200 2", shown[1]);
	}
}
