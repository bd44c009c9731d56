package com.obnedor.addon.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * SQL Sync Maintenance's five-second refresh against the stand-in host.
 */
@Timeout(180)
class SQLSyncMaintTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	private static volatile boolean acting;

	@Test
	void theRefreshWaitsForAnActionThatRuns() throws Exception {
		boolean[] beside = new boolean[1];
		CountDownLatch refreshed = new CountDownLatch(1);
		SQLSyncMaint screen = new SQLSyncMaint() {
			@Override
			protected void display() {
				beside[0] = acting;
				refreshed.countDown();
			}
		};
		// an enable that takes longer than the first refresh's five seconds, run as the menu runs it
		screen.getTaskManager().submitTask(() -> {
			acting = true;
			try {
				Thread.sleep(7000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			acting = false;
		});
		screen.scheduleTimer();
		boolean ran = refreshed.await(30, TimeUnit.SECONDS);
		screen.cancelTimer();

		assertEquals("true|false", ran + "|" + beside[0]);
	}
}
