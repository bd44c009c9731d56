package com.obnedor.maintenance;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.table.EclipseTable;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The active groups of a commission plan, as User Commission Maintenance opens them on its plan
 * record: Cancel leaves the record as it was.
 */
@Timeout(180)
class CommPlanGroupMaintTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aGroupClearedAndCancelledStaysInThePlan() throws Exception {
		String record = "DEFAULT\u00fdNORTH\u00fe1\u00fd2\u00fe5\u00fd7\u00fe\u00fe0\u00fd0";
		EDynArray plan = new EDynArray(record);
		CommPlanGroupMaint screen = new CommPlanGroupMaint(plan, new EDynArray("DEFAULT\u00feNORTH"));
		StandInClient.openWindow(screen, "Commission Plan Group Maintenance");
		await(screen::isShowing);
		EclipseTable groups = find(screen, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> groups.setValueAtAbsolute("", 1, 0));
		SwingUtilities.invokeAndWait(() -> find(screen, EButton.class, "Cancel").doClick());
		await(() -> !screen.isShowing());
		assertEquals(record, plan.toString());
	}
}
