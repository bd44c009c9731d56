package com.obnedor.system;

import com.intuit.dms.framework.logging.Logger;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the Swing event thread: every few seconds it asks the JVM for deadlocked threads and
 * notes whether the event thread is one of them. The fatal error handling reads this to know
 * whether it can still show a dialog.
 */
public class ThreadMonitorService
{
	private static final long CHECK_INTERVAL_MS = 10000;

	private static ThreadMonitorService instance;

	private Timer timer;
	private volatile boolean mainEventThreadDeadlocked = false;

	private ThreadMonitorService()
	{
	}

	public static synchronized ThreadMonitorService getInstance()
	{
		if(instance == null)
		{
			instance = new ThreadMonitorService();
		}
		return instance;
	}

	/**
	 * Starts watching (once).
	 */
	public static synchronized void initiate()
	{
		ThreadMonitorService service = getInstance();
		if(service.timer != null)
		{
			return;
		}
		service.timer = new Timer("ThreadMonitorService", true);
		service.timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				service.check();
			}
		}, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS);
	}

	/**
	 * Stops watching.
	 */
	public static synchronized void shutdown()
	{
		if(instance != null && instance.timer != null)
		{
			instance.timer.cancel();
			instance.timer = null;
		}
	}

	public boolean isMainEventThreadDeadlocked()
	{
		return mainEventThreadDeadlocked;
	}

	private void check()
	{
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		long[] ids = bean.findDeadlockedThreads();
		boolean edtDeadlocked = false;
		if(ids != null)
		{
			for(ThreadInfo info : bean.getThreadInfo(ids, Integer.MAX_VALUE))
			{
				if(info != null && info.getThreadName().startsWith("AWT-EventQueue"))
				{
					edtDeadlocked = true;
				}
			}
		}
		if(edtDeadlocked && !mainEventThreadDeadlocked)
		{
			LOGGER.error("The Swing event thread is deadlocked:\n" + SessionInformationService.getThreadInformation());
		}
		mainEventThreadDeadlocked = edtDeadlocked;
	}

	private static final Logger LOGGER = Logger.getLogger(ThreadMonitorService.class);
}
