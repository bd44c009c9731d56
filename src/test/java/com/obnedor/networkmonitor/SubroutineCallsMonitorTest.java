package com.obnedor.networkmonitor;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.graphing.GraphCanvas;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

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
}
