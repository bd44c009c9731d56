package com.obnedor.imaging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JSlider;
import java.util.Collections;

import javax.swing.SwingUtilities;

import com.obnedor.LoggedOnClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The zoom slider: a change the user makes tells the listeners.
 */
class ZoomSliderTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	@Timeout(180)
	void firstSliderChangeAfterOpeningAtFullSizeFiresAnAction() throws Exception {
		AtomicInteger actions = new AtomicInteger();
		SwingUtilities.invokeAndWait(() -> {
			ZoomSlider zoom = new ZoomSlider(1.0, e -> actions.incrementAndGet());
			JSlider slider = null;
			for (java.awt.Component child : zoom.getComponents())
				if (child instanceof JSlider)
					slider = (JSlider) child;
			// as a click on the track or an arrow key moves it
			slider.setValue(slider.getValue() + 10);
		});
		assertEquals(1, actions.get());
	}
}
