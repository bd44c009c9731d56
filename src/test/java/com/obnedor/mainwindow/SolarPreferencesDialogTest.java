package com.obnedor.mainwindow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * OK with a bulletin board duration that is not a number keeps Solar Preferences open, so the user
 * can correct it or cancel, and the caller waiting for the dialog is released when it closes.
 */
@Timeout(300)
class SolarPreferencesDialogTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void okWithAnInvalidDurationKeepsTheDialogOpenUntilCancel() throws Exception {
		CountDownLatch closed = SolarPreferencesDialog.openDialog();
		SolarPreferencesDialog dialog = StandInClient.await(() -> StandInClient.findShowing(SolarPreferencesDialog.class, null));
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(dialog);
		InputField duration = StandInClient.find(dialog, InputField.class, "bulletinBoardMessageDisplayDuration");
		SwingUtilities.invokeAndWait(() -> duration.setValue("ten", "ten", true));
		SwingUtilities.invokeLater(StandInClient.find(dialog, EButton.class, "OK")::doClick);

		// the error told, and its OK pressed
		EButton errorOk = StandInClient.await(() -> {
			EclipseOptionPane shown = StandInClient.findShowing(EclipseOptionPane.class, null);
			return shown == null ? null : StandInClient.find(shown, EButton.class, null);
		});
		SwingUtilities.invokeLater(errorOk::doClick);
		StandInClient.await(() -> !errorOk.isShowing());
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(dialog.isShowing());

		SwingUtilities.invokeAndWait(StandInClient.find(dialog, EButton.class, "Cancel")::doClick);
		assertTrue(closed.await(30, TimeUnit.SECONDS));
	}
}
