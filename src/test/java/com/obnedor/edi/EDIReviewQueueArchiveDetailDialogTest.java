package com.obnedor.edi;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.logging.ErrorLogDialog;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The archive viewer opened by an archive id alone (as the EDI Outgoing Status Queue opens it) for
 * an archive that has no EDI.ARCH record.
 */
@Timeout(180)
class EDIReviewQueueArchiveDetailDialogTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** the OK button of the message with the help id, once it shows */
	private static EButton ok(String helpId) {
		return await(() -> {
			EclipseOptionPane shown = findShowing(EclipseOptionPane.class, helpId);
			return shown == null ? null : find(shown, EButton.class, "OK");
		});
	}

	@Test
	void anArchiveWithoutItsArchRecordOpensAndIsDeleted() throws Exception {
		EDIReviewQueueArchiveDetailDialog pane = new EDIReviewQueueArchiveDetailDialog("A100");
		StandInClient.openWindow(pane, "EDI Archive Data Viewing - A100");
		await(() -> pane.isShowing() || findShowing(ErrorLogDialog.class, null) != null);
		assertNull(findShowing(ErrorLogDialog.class, null));

		Thread delete = new Thread(() -> pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Delete")), "delete");
		delete.setDaemon(true);
		delete.start();
		EButton confirm = ok("CONFIRMDELETE");
		SwingUtilities.invokeLater(confirm::doClick);
		EButton deleted = ok("DELETEMESSAGE");
		SwingUtilities.invokeLater(deleted::doClick);
		delete.join(30_000);

		assertTrue(pane.isRecordDeleted());
	}
}
