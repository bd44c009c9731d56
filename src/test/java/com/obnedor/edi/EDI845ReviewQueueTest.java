package com.obnedor.edi;

import static com.obnedor.StandInClient.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A contract deleted in its Contract Detail is reloaded out of the queue once the detail closes.
 */
@Timeout(180)
class EDI845ReviewQueueTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theQueueIsReloadedWhenTheDetailDeletesTheContract() throws Exception {
		EDI845ReviewQueue queue = new EDI845ReviewQueue();
		StandInClient.openWindow(queue, "EDI 845 Review Queue");
		await(() -> queue.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			queue.itemFound(queue, "0\u00fcR\u00fc\u00fcVENDOR\u00fdV1~C9", "");
			queue.table.setRowSelectionInterval(0, 0);
		});

		EDIContractDetail detail = StandInClient.openPane(queue, "Contract Detail", EDIContractDetail.class);
		SwingUtilities.invokeAndWait(() -> {
			detail.setWindowClosedOnRecordDelete(true);
			detail.closeWindow();
		});

		for (int wait = 0; wait < 100 && queue.table.getRowCount() > 0; wait++)
			Thread.sleep(200);
		assertEquals(0, queue.table.getRowCount());
	}
}
