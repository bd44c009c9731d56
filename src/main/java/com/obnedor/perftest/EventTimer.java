package com.obnedor.perftest;

import com.intuit.dms.framework.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named events of a performance test: start(name) ... end(name) logs how long the event
 * took. A timer made for normal use (see PerformanceTestManager) does nothing.
 */
public class EventTimer
{
	private final boolean enabled;
	private final Map<String, Long> started = new HashMap<String, Long>();

	public EventTimer()
	{
		this(true);
	}

	EventTimer(boolean enabled)
	{
		this.enabled = enabled;
	}

	public synchronized void start(String event)
	{
		if(enabled)
		{
			started.put(event, Long.valueOf(System.nanoTime()));
		}
	}

	/**
	 * Logs the time since start(event); an event never started is ignored.
	 */
	public synchronized void end(String event)
	{
		if(!enabled)
		{
			return;
		}
		Long start = started.remove(event);
		if(start != null)
		{
			LOGGER.info("Performance: " + event + " took " + ((System.nanoTime() - start.longValue()) / 1000000L) + " ms");
		}
	}

	private static final Logger LOGGER = Logger.getLogger(EventTimer.class);
}
