package com.obnedor.abc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.BranchInputField;

import java.lang.reflect.Method;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * ABC Log Viewing's selection: what Update sends is what the fields hold.
 */
@Timeout(180)
class ABCLogViewDownloadTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aClearedBranchWithoutAnOrderIsSentAsCleared() throws Exception {
		// the selection the window was opened with, by branch B1
		EDynArray passer = new EDynArray();
		passer.set(2, "B1");
		ABCLogViewDownload screen = new ABCLogViewDownload(passer);
		Method gatherData = ABCLogViewDownload.class.getDeclaredMethod("gatherData");
		gatherData.setAccessible(true);
		boolean[] gathered = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			screen.initContent();
			StandInClient.find(screen, BranchInputField.class, null).setValue("");
			try {
				gathered[0] = (Boolean) gatherData.invoke(screen);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("true|", gathered[0] + "|" + passer.get(2));
	}
}
