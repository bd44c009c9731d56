package com.obnedor.threading;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A caller waiting for a worker's result gets it, whichever thread built the worker.
 */
class EclipseThreadResultsWorkerTest {

	@Test
	void aWorkerBuiltOffTheEventThreadReleasesTheEventThreadWaitingForIt() throws Exception {
		EclipseThreadResultsWorker<String> worker = CompletableFuture.supplyAsync(() ->
				new EclipseThreadResultsWorker<String>() {
					protected String run() {
						// Takes a moment, as a host call does, so the event thread is waiting.
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
						}
						return "done";
					}
				}).get(5, TimeUnit.SECONDS);
		// A window is open, as in the program, so the event thread stays up while it waits.
		JFrame frame = new JFrame();
		CompletableFuture<String> got = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			frame.pack();
			worker.runNowWithoutUI();
			got.complete(worker.getResult());
		});
		try {
			assertEquals("done", got.get(10, TimeUnit.SECONDS));
		} finally {
			SwingUtilities.invokeLater(frame::dispose);
		}
	}
}
