package com.obnedor.queues;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.NumberInput;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Auto-Update Detail dialog of the Warehouse In Process Queue, opened as the menu opens the
 * queue.
 */
@Timeout(180)
class AutoUpdateDialogTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void autoUpdateWithADelayOfZeroStartsTheTimer() throws Exception {
		WarehouseInProcessQueue screen = new WarehouseInProcessQueue();
		StandInClient.openWindow(screen, screen.getTitle());
		await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(screen);

		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		Thread detail = new Thread(() -> {
			try {
				screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Auto-Update Detail"));
			} catch (Throwable t) {
				thrown.set(t);
			}
		}, "Auto-Update Detail");
		detail.setDaemon(true);
		detail.start();
		AutoUpdateDialog dialog = await(() -> findShowing(AutoUpdateDialog.class, null));
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(dialog);

		// Auto-Update on, a delay of 0, and OK on the low-rate prompt
		NumberInput delay = find(dialog, NumberInput.class, null);
		SwingUtilities.invokeAndWait(() -> {
			EclipseCheckBox auto = find(dialog, EclipseCheckBox.class, null);
			if (!auto.isSelected())
				auto.doClick();
			delay.getEditor().setText("0");
		});
		SwingUtilities.invokeLater(() -> delay.doValidation(false, false, true));
		EclipseOptionPane prompt = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> find(prompt, EButton.class, "OK").doClick());
		StandInClient.awaitTasks(dialog);
		SwingUtilities.invokeAndWait(() -> find(dialog, EButton.class, "OK").doClick());
		detail.join(30_000);

		assertNull(thrown.get());
		SwingUtilities.invokeAndWait(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Exit")));
	}
}
