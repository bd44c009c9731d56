package com.obnedor.microsoft.azure;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.framework.exceptions.GenericSolarTelemetryException;
import com.intuit.dms.framework.logging.Logger;
import com.microsoft.applicationinsights.TelemetryClient;
import com.microsoft.applicationinsights.TelemetryConfiguration;
import com.microsoft.applicationinsights.telemetry.PageViewTelemetry;
import com.microsoft.applicationinsights.telemetry.SeverityLevel;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * <pre>
 *
 * <b>Brief Description:</b> This class is used to track user activity and log exceptions to Azure Application Insights.
 *
 * <b>Technical notes:</b> This class is implemented as a static singleton.
 *
 * </pre>
 */
public class SolarTelemetry
{
	private SolarTelemetry()
	{
		// Class is Static Singleton. Private Constructor
	}

	/**
	 * Every early return leaves isActive false, so all later tracking calls do nothing for the
	 * session. Checks run in order: disabled flag, NONE threshold, missing key, then the
	 * TRAIN/STAGE opt-in.
	 */
	protected void logonImpl(String user_id, String session_id)
	{
		// Created before the checks so client is never null, even when telemetry ends up inactive.
		client = new TelemetryClient();

		// Check if tracking is "Disabled".
		EDynArray disableRecord = Tools.readControlRecord("SOLAR.TELEM.DISABLE");
		if (disableRecord.toBoolean(1))
		{
			LOGGER.warn("Telemetry Logging is disabled on this site. No tracking will occur.");
			isActive = false;
			return;
		}

		// Check if a threshold is set
		EDynArray thresholdRecord = Tools.readControlRecord("SOLAR.TELEM.THRESHOLD");
		systemThreshold = TelemetryThreshold.getThreshold(thresholdRecord.toString(1));
		if (systemThreshold == TelemetryThreshold.NONE)
		{
			LOGGER.warn("Telemetry Logging is set to threshold NONE for this session. No tracking will occur.");
			isActive = false;
			return;
		}

		// Check if a key for this site exists.
		EDynArray keyRecord = Tools.readControlRecord("SOLAR.TELEM.INSTR.KEY");
		String instrumentationKey = keyRecord.toString(1);
		if (instrumentationKey == null || instrumentationKey.isEmpty())
		{
			LOGGER.warn("Telemetry key for Azure is not found on this site. No tracking will occur.");
			isActive = false;
			return;
		}

		// see if we are recording ILU events at all
		EDynArray iluRecord = Tools.readControlRecord("SOLAR.TELEM.ILU");
		logILU = iluRecord.toBoolean(1);

		// Get a list of routine names that should always be measured and recorded
		EDynArray monitorPickRecord = Tools.readControlRecord("SOLAR.TELEM.PICK.MONITOR");

		// Control record attributes are 1-based, hence the loop from 1 through dcount inclusive.
		for (int attb=1; attb <= monitorPickRecord.dcount(); attb++)
		{
			String routine = monitorPickRecord.toString(attb);

			// Skips duplicates so logging on again does not grow the list.
			if (!monitorPickRoutines.contains(routine))
			{
				monitorPickRoutines.add(routine);
			}
		}

		// Get the system site name
		String site_name = Tools.readControlRecord("SITE.NAME").toString(1);
		String account_name = Tools.readControlRecord("%SYNC.ID").toString(3, 1, 1);

		// Development site and "training" site logic
		boolean dev_account = account_name.equals("ECLIPSE.DEVELOP") ||
							  account_name.equals("TEMP.DEVELOP") ||
							  account_name.equals("ECLIPSE.PROGRAMMERS");
		if (dev_account)
		{
			// Prefixing the account keeps development sites apart from production sites that share
			// a name.
			site_name = account_name + "-" + site_name;
		}
		// The match ignores case and also catches the account prefix, so "Trainer" or "BACKSTAGE"
		// also count as non-production.
		if (site_name.toUpperCase().contains("TRAIN") ||
			site_name.toUpperCase().contains("STAGE"))
		{
			// Do not collect from site names of TRAIN or STAGE unless user has opted them in
			boolean collect_nonprod = Tools.readControlRecord("SOLAR.COLLECT.NON.PROD").toBoolean(1, 1);

			if (!collect_nonprod)
			{
				isActive = false;
				return;
			}
		}

		// Set the key for the telemetry client
		TelemetryConfiguration.getActive().setInstrumentationKey(instrumentationKey);

		// Set only after the key is installed, so no event is sent without a key.
		isActive = true;

		// Set User properties
		client.getContext().getUser().setId(user_id);
		client.getContext().getProperties().put("Site Name", site_name);
		client.getContext().getProperties().put("Development Account", (dev_account ? "true" : "false"));
		client.getContext().getComponent().setVersion(Tools.getReleaseVersion(true));

		// Record the logon event
		client.trackEvent("UserLogin");
	}

	protected void logoffImpl()
	{
		if (!isActive) return;

		// Notify Azure of logoff.
		client.trackEvent("UserLogoff");
		// Flushes the queued logoff event, then waits two seconds so it can be sent before the
		// process exits.
		client.flush();
		try
		{
			Thread.sleep(2000);
		}
		catch(InterruptedException ex) {}
	}

	protected void trackClientDemographics()
	{
		if (!isActive) return;

		// Track theme/LAF
		client.trackEvent("LAF:" + ClientResources.getActiveSolarTheme());

		// Track physical memory size. Client may be on virtual machine or another host, so "Runtime.getRuntime().maxMemory()" won't work.
		String memory[] = {"Bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};

		try
		{
			MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
			Object attribute = mBeanServer.getAttribute(new ObjectName("java.lang", "type", "OperatingSystem"), "TotalPhysicalMemorySize");
			double totalMem = Tools.uniLong(attribute.toString());
			int idx = 0;

			// The check passes 1000, not 1024, so the shown number stays under four digits.
			// Example: 17,179,869,184 bytes gives 16777216 KB, 16384 MB, 16.0 GB.
			while (totalMem > 1000 && idx < memory.length)	// Step up a unit once the value passes 1000, dividing by 1024
			{
				totalMem /= 1024;
				idx++;
			}

			// A size of zero stays at index 0 and is reported as Unknown.
			if (totalMem > 0)
			{
				// Keep one decimal place
				totalMem = (int)(totalMem * 10) / 10.0;
				client.trackEvent("RAM:" + totalMem + " " + memory[idx]);
			}
			else
			{
				client.trackEvent("RAM:Unknown");
			}

		}
		catch (Exception ex)
		{
			LOGGER.error("Unable to determine physical memory amount.", ex);
			client.trackEvent("RAM:Unknown");
		}

		// Get Number of Monitors + Resolution of each
		GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = g.getScreenDevices();

		client.trackEvent("Monitors:" + devices.length);

		ArrayList<String> allResolutions = new ArrayList<String>();
		for (int idx=0; idx <devices.length; idx++)
		{
			int width = devices[idx].getDisplayMode().getWidth();
			int height = devices[idx].getDisplayMode().getHeight();
			String resolution = width + "x" + height;
			client.trackEvent("Monitor" + idx + ":" + resolution);

			// One Monitor event is sent per device, but a Resolution event only once per distinct
			// size.
			if (!allResolutions.contains(resolution))
			{
				client.trackEvent("Resolution:" + resolution);
				allResolutions.add(resolution);
			}
		}

		trackSiteDemographics();
	}

	private void trackSiteDemographics()
	{
		// Argument 0 is the flag to log stats, argument 1 the keys and argument 2 the matching
		// values, paired by position.
		EclipseSubroutine subr = new EclipseSubroutine("SOLAR.TELEM.SITE.STATS", 3);

		try
		{
			subr.call();

			boolean logStats = Tools.uniBoolean(subr.getArg(0));
			if (!logStats) return;

			EDynArray keys = new EDynArray(subr.getArg(1));
			EDynArray datas = new EDynArray(subr.getArg(2));

			for (int ct=1; ct <= keys.dcount(); ct++)
			{
				String key = keys.toString(ct);
				String data = datas.toString(ct);

				client.trackEvent("SITE-" + key + ":" + data);
			}
		}
		catch(SessionException ex)
		{
			LOGGER.error("Unable to call SOLAR.TELEM.SITE.STATS!", ex);
		}
	}

	protected void trackEventImpl(String eventId, TelemetryThreshold threshold)
	{
		if (!isActive) return;

		// Don't log this event if threshold is set higher
		if (!systemThreshold.doLogEvent(threshold)) return;

		client.trackEvent(eventId);
	}

	protected void trackEventImpl(String windowId, Date date, long duration, TelemetryThreshold threshold)
	{
		if (!isActive) return;

		String pickId = windowId;

		// A JAVA.OE.CALL window id holds the routine name as its second ':'-separated field, which
		// is what the monitor list is matched against.
		if (pickId.contains("JAVA.OE.CALL"))
		{
			pickId = Tools.field(pickId, ":", 2).trim();
		}

		// If this is a Pick Window event, check the monitor list.. Log the event regardless of threshold if it's enabled.
		if (!pickId.isEmpty() && !monitorPickRoutines.contains(pickId))
		{
			// Don't log this event if threshold is set higher
			if (!systemThreshold.doLogEvent(threshold)) return;
		}

		if (date == null)
		{
			date = new Date();
		}

		PageViewTelemetry pvt = new PageViewTelemetry(windowId);

		pvt.setTimestamp(date);
		pvt.setDuration(duration);

		client.trackPageView(pvt);
	}

	protected void trackExceptionImpl(Exception ex, SeverityLevel severity)
	{
		if (!isActive) return;

		// Uses the higher of the class-mapped level and the severity given by the caller. This
		// relies on SeverityLevel values lining up with TelemetryThreshold ids.
		int severityLevel = 	TelemetryLogLevels.getLogLevelFor(ex.getClass()).getValue();

		if (severity.getValue() > severityLevel)
		{
			severityLevel = severity.getValue();
		}

		// Don't log this event if threshold is set higher
		if (!systemThreshold.doLogEvent(severityLevel)) return;

		client.trackException(ex);
	}

	protected boolean doLogILUEvents()
	{
		return(logILU);
	}

	public static void logon(String user_id, String session_id)
	{
		getTelemetry().logonImpl(user_id, session_id);
		getTelemetry().trackClientDemographics();
	}

	public static void logoff()
	{
		getTelemetry().logoffImpl();
	}

	public static void trackEvent(String eventId)
	{
		getTelemetry().trackEventImpl(eventId, TelemetryThreshold.INFO);
	}

	public static void trackEvent(String eventId, TelemetryThreshold threshold)
	{
		getTelemetry().trackEventImpl(eventId, threshold);
	}

	public static void trackException(Throwable ex)
	{
		trackException(ex, SeverityLevel.Error);
	}

	public static void trackException(Throwable ex, SeverityLevel severity)
	{
		// Throwables that are not Exceptions are wrapped so the one Exception path handles them.
		if (ex instanceof Exception)
		{
			getTelemetry().trackExceptionImpl((Exception) ex, severity);
		}
		else
		{
			getTelemetry().trackExceptionImpl(new GenericSolarTelemetryException(ex), severity);
		}
	}

	public static void trackException(Exception ex)
	{
		trackException(ex, SeverityLevel.Error);
	}

	public static void trackException(Exception ex, SeverityLevel severity)
	{
		getTelemetry().trackExceptionImpl(ex, severity);
	}

	public static void trackEvent(String windowId, Date date, long duration)
	{
		getTelemetry().trackEventImpl(windowId, date, duration, TelemetryThreshold.INFO);
	}

	public static void trackEvent(String windowId, Date date, long duration, TelemetryThreshold threshold)
	{
		getTelemetry().trackEventImpl(windowId, date, duration, threshold);
	}

	public static boolean logILUEvents()
	{
		return(getTelemetry().doLogILUEvents());
	}

	/**
	 * Created lazily with no synchronization. logon must run first, or the instance stays
	 * inactive.
	 */
	private static SolarTelemetry getTelemetry()
	{
		if (telemetry == null)
		{
			telemetry = new SolarTelemetry();
		}

		return telemetry;
	}

	private boolean isActive = false;
	private TelemetryClient client;
	/**
	 * Replaced at logon from the control record. It is only read once isActive is true.
	 */
	private TelemetryThreshold systemThreshold = TelemetryThreshold.INFO;
	private ArrayList<String> monitorPickRoutines = new ArrayList<String>();
	private boolean logILU = false;

	private static SolarTelemetry telemetry = null;
	private static final Logger LOGGER = Logger.getLogger(SolarTelemetry.class);
}
