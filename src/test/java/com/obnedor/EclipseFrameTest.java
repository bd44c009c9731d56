package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.embed.swing.JFXPanel;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Frames as the window controller uses them: life-cycle events reach the listeners in order,
 * a pane that refuses to close keeps its window, and the controller's open-window list follows
 * the frames (activate, previous, close).
 */
class EclipseFrameTest
{
	@BeforeAll
	static void needsDisplay()
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "frames need a display");
		new JFXPanel(); // starts the JavaFX toolkit the title bar uses
	}

	/** A screen whose close check answers as told. */
	static class Pane extends ContentPane
	{
		volatile boolean closeAllowed = true;

		Pane(String title)
		{
			super(title);
		}

		@Override
		public boolean windowCloseAllowed()
		{
			return closeAllowed;
		}
	}

	/** Records the event ids it hears (an EclipseFrameNonblockingListener hears them at once). */
	static class Recorder implements EclipseFrameNonblockingListener
	{
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

		public void frameOpened(EclipseFrameEvent e) { heard.add("opened"); }
		public void frameClosing(EclipseFrameEvent e) { heard.add("closing"); }
		public void frameClosed(EclipseFrameEvent e) { heard.add("closed"); }
		public void frameActivated(EclipseFrameEvent e) { heard.add("activated"); }
		public void frameDeactivated(EclipseFrameEvent e) { heard.add("deactivated"); }
		public void frameIconified(EclipseFrameEvent e) { heard.add("iconified"); }
		public void frameDeiconified(EclipseFrameEvent e) { heard.add("deiconified"); }
	}

	private static EclipseFrame newFrame(final Pane pane, final EclipseFrameListener... listeners) throws Exception
	{
		final EclipseFrame[] frame = new EclipseFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new EclipseFrame(null, pane, EclipseFrame.DIALOG, false, false, false);
			for(EclipseFrameListener l : listeners)
			{
				frame[0].addEclipseFrameListener(l);
			}
			frame[0].pack();
		});
		return frame[0];
	}

	@Test
	void eventsReachListenersInOrderAndARefusingPaneKeepsItsWindow() throws Exception
	{
		Recorder recorder = new Recorder();
		Pane pane = new Pane("Events");
		EclipseFrame frame = newFrame(pane, recorder);
		assertTrue(frame.getContentPane() == pane && pane.getParentFrame() == frame);

		frame.openedFromStage();

		pane.closeAllowed = false;
		frame.closingFromStage();
		assertFalse(frame.isDisposed(), "the pane refused, the window stays");
		assertEquals(List.of("opened", "activated"), recorder.heard);

		// the user's close tells the listeners it is closing; the program's own close does not
		pane.closeAllowed = true;
		frame.closingFromStage();
		assertTrue(frame.isDisposed());
		assertEquals(List.of("opened", "activated", "closing", "closed"), recorder.heard);

		pane.closeWindow();
		assertEquals(4, recorder.heard.size(), "a closed window fires nothing more");
	}

	@Test
	void forcedCloseSkipsTheCheck() throws Exception
	{
		Pane pane = new Pane("Forced");
		pane.closeAllowed = false;
		EclipseFrame frame = newFrame(pane);
		frame.openedFromStage();
		frame.closeWindow(false);
		assertTrue(frame.isDisposed());
	}

	/**
	 * The controller learns of frames from their FRAME_ACTIVATED events (its frameOpened and
	 * frameClosed also reach for the main window, which a unit test does not have, so the
	 * activations are handed to it as a frame hands them).
	 */
	@Test
	void controllerListsActivatedFramesMostRecentFirstAndCyclesBack() throws Exception
	{
		EclipseWindowController controller = EclipseWindowController.getInstance();
		EclipseFrame a = newFrame(new Pane("A"));
		EclipseFrame b = newFrame(new Pane("B"));
		EclipseFrame c = newFrame(new Pane("C"));
		try
		{
			for(EclipseFrame f : new EclipseFrame[] { a, b, c })
			{
				controller.frameActivated(new EclipseFrameEvent(f, EclipseFrameEvent.FRAME_ACTIVATED));
			}
			assertArrayEquals(new EclipseFrame[] { c, b, a }, controller.getOpenWindows());

			controller.selectPreviousWindow();
			assertArrayEquals(new EclipseFrame[] { a, c, b }, controller.getOpenWindows());

			controller.frameActivated(new EclipseFrameEvent(b, EclipseFrameEvent.FRAME_ACTIVATED));
			assertArrayEquals(new EclipseFrame[] { b, a, c }, controller.getOpenWindows());

			c.closeWindow(true);
			assertArrayEquals(new EclipseFrame[] { b, a }, controller.getOpenWindows(), "closed frames drop out");
			assertEquals(2, controller.getOpenWindowCount());
		}
		finally
		{
			a.closeWindow(false);
			b.closeWindow(false);
			c.closeWindow(false);
		}
	}
}
