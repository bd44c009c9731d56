package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A worker thread runs one job at a time and then takes the next one, also after a job that failed.
 */
class WorkerThreadTest {

	@Test
	void aJobThatThrowsLeavesTheWorkerReadyForTheNextJob() throws Exception {
		WorkerThread worker = new WorkerThread();
		worker.setUncaughtExceptionHandler((thread, error) -> { });
		worker.start();
		CountDownLatch failed = new CountDownLatch(1);
		assertTrue(worker.startNewJob(() -> {
			failed.countDown();
			throw new IllegalStateException("job failed");
		}));
		assertTrue(failed.await(5, TimeUnit.SECONDS));

		CountDownLatch ran = new CountDownLatch(1);
		long stop = System.currentTimeMillis() + 5000;
		boolean started = false;
		// The worker takes the next job once it has cleared the failed one.
		while (!started && System.currentTimeMillis() < stop) {
			started = worker.startNewJob(ran::countDown);
			if (!started)
				Thread.sleep(20);
		}
		assertTrue(started);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}
}
