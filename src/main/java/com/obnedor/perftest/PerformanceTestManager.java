package com.obnedor.perftest;

import com.intuit.dms.framework.logging.Logger;

import java.lang.management.ManagementFactory;

/**
 * Knows whether a performance test runs in this JVM (system property
 * "com.obnedor.perftest" set to true) and gives out the timer for it. Without a test the
 * timer does nothing, so callers may use it unconditionally.
 */
public class PerformanceTestManager
{
	public static final String TEST_PROPERTY = "com.obnedor.perftest";

	private static EventTimer currentTimer;

	private PerformanceTestManager()
	{
	}

	public static boolean isTestToRun()
	{
		return Boolean.getBoolean(TEST_PROPERTY);
	}

	/**
	 * @return the timer of the running test, or a timer that does nothing; never null
	 */
	public static synchronized EventTimer getCurrentTimer()
	{
		if(currentTimer == null)
		{
			currentTimer = new EventTimer(isTestToRun());
		}
		return currentTimer;
	}

	/**
	 * Logs how long the JVM took from its start to now (the main window being created).
	 */
	public static void logStartupTime()
	{
		long start = ManagementFactory.getRuntimeMXBean().getStartTime();
		LOGGER.info("Performance: startup took " + (System.currentTimeMillis() - start) + " ms");
	}

	private static final Logger LOGGER = Logger.getLogger(PerformanceTestManager.class);
}
