package com.obnedor.networkmonitor;

import com.obnedor.DynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.graphing.GraphCanvas;
import com.obnedor.graphing.GraphContainer;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The Subroutine Monitor's graph draws a bar for a subroutine called while it is open.
 */
@Timeout(300)
class SubroutineCallsMonitorTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aSubroutineCalledShowsAsABar() {
		SubroutineMonitorPane monitor = new SubroutineMonitorPane();
		StandInClient.openWindow(monitor, "Subroutine Monitor");
		GraphCanvas graph = StandInClient.await(() -> StandInClient.find(monitor, GraphCanvas.class, null));
		// a host call each poll, so one is made once the window's opened event has the graph listen
		StandInClient.await(() -> Tools.readRecord("ENTITY", "1001") != null
				&& StandInClient.onFx(() -> graph.getScene() != null && !graph.getScene().getRoot().lookupAll(".chart-bar").isEmpty()));
	}

	@Test
	void aSubroutineCalledAfterReopeningKeepsTheBarsShown() throws Exception {
		SubroutineMonitorPane monitor = new SubroutineMonitorPane();
		StandInClient.openWindow(monitor, "Subroutine Monitor");
		awaitOpened(monitor);
		GraphContainer graph = StandInClient.find(monitor, GraphContainer.class, null);
		DynArray shown = StandInClient.await(() -> Tools.readRecord("ENTITY", "1001") != null
				&& graph.getGraphOptions().getPrimaryLabels().count() > 0 ? graph.getGraphOptions().getPrimaryLabels() : null);
		SwingUtilities.invokeAndWait(() -> monitor.getParentFrame().closeWindow(false));
		StandInClient.openWindow(monitor, "Subroutine Monitor");
		awaitOpened(monitor);
		new EclipseSubroutine("MONITOR.NEW.SUBR", 1).call();
		DynArray labels = StandInClient.await(() -> graph.getGraphOptions().getPrimaryLabels().toString().contains("MONITOR.NEW.SUBR")
				? graph.getGraphOptions().getPrimaryLabels() : null);
		// the new subroutine takes a bar of its own: the first bar still shows its subroutine
		assertEquals(shown.toString(1), labels.toString(1));
		SwingUtilities.invokeAndWait(() -> monitor.getParentFrame().closeWindow(false));
	}

	private static void awaitOpened(SubroutineMonitorPane monitor) throws Exception {
		StandInClient.await(() -> monitor.isShowing());
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(monitor);
	}
}
