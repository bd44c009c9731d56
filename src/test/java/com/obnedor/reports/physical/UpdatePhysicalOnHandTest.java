package com.obnedor.reports.physical;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Update Physical On Hand, opened as the menu opens it, a count chosen and the report's parameters built.
 */
@Timeout(180)
class UpdatePhysicalOnHandTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void countWithNoPostDatedRecordSendsAnEmptyPostDatedAnswer() throws Exception {
		// a count of branch 1 (title, branch; next control number 101), with no lock date
		EDynArray count = new EDynArray();
		count.set(1, "Year end");
		count.set(2, "1");
		count.set(6, "101");
		Tools.writeRecord("WORK.MISC", "PHYS:7", count);

		UpdatePhysicalOnHand screen = new UpdatePhysicalOnHand();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		InputField countId = StandInClient.find(screen, InputField.class, "CountID");
		SwingUtilities.invokeAndWait(() -> countId.setValue("7", "7", true));
		StandInClient.awaitTasks(screen);

		// CONTROL.BR has no PHYS.POST.DATED~1 record: the run's parameters are still built, 8.2 empty
		EDynArray[] parameters = new EDynArray[1];
		SwingUtilities.invokeAndWait(() -> parameters[0] = screen.getParameterList());
		assertEquals("7", parameters[0].get(1).toString());
		assertEquals("", parameters[0].get(8, 2).toString());
		SwingUtilities.invokeAndWait(() -> screen.closeWindow(false));
	}
}
