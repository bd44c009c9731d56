package com.obnedor.scheduler;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Scheduler: opened for a delivery (as Delivery Schedule Inquiry opens it) its id field is labelled
 * for what it holds.
 */
@Timeout(180)
class SchedulerTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aDeliveryScheduleLabelsItsIdFieldDeliveryId() throws Exception {
		Scheduler screen = new Scheduler("SV:1.UPS", null, true, Scheduler.DAILY_VIEW, Scheduler.DELIVERY_MODE);
		StandInClient.openWindow(screen, "Scheduler");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		InputField user = find(screen, InputField.class, "user_inp");

		assertEquals("Delivery ID", labelFor(screen, user).getText());
	}

	private static JLabel labelFor(Container container, Component field) {
		for (Component child : container.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getLabelFor() == field)
				return (JLabel) child;
			JLabel found = child instanceof Container ? labelFor((Container) child, field) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
