package com.obnedor.system;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.SolarThreadMonitorSubroutine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Gathers what the session is doing (open windows, recent activity, threads) for crash reports
 * and the host's thread monitor (SolarThreadMonitorSubroutine).
 */
public class SessionInformationService
{
	/** Windows for this program's own crash data, or for sending to the host. */
	public enum ScreenDataType
	{
		Internal,
		External
	}

	/** Who asks for the data: the program itself or the system (host/monitor). */
	public enum RequestType
	{
		Internal,
		System
	}

	private SessionInformationService()
	{
	}

	/**
	 * Called at logon; the data is gathered when asked for, so there is nothing to start.
	 */
	public static void initiate()
	{
		LOGGER.debug("Session information service started");
	}

	public static void shutdown()
	{
		LOGGER.debug("Session information service stopped");
	}

	/**
	 * One attribute per open window: class, title, screen id, opened at; External data adds
	 * whether the window is busy.
	 */
	public static EDynArray getOpenWindowInformation(ScreenDataType type)
	{
		EDynArray data = new EDynArray();
		EclipseFrame[] frames = EclipseWindowController.getInstance().getOpenWindows();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int row = 0;
		for(EclipseFrame frame : frames)
		{
			ContentPane pane = frame.getContentPane();
			if(pane == null)
			{
				continue;
			}
			row++;
			data.set(row, 1, pane.getClass().getName());
			data.set(row, 2, String.valueOf(pane.getTitle()));
			data.set(row, 3, pane.getScreenID());
			data.set(row, 4, pane.getWindowOpenedDate() == null ? "" : format.format(pane.getWindowOpenedDate()));
			if(type == ScreenDataType.External)
			{
				data.set(row, 5, pane.isBusy() ? "1" : "0");
			}
		}
		return data;
	}

	/**
	 * Attribute 1: request type, name, user, time; attribute 2 (with tracking): the session's
	 * recent activity, one value each; attribute 3 (with host calls): the running host calls.
	 */
	public static EDynArray getRequestAndTrackingData(RequestType type, String name, boolean includeTracking,
			boolean includeHostCalls)
	{
		EDynArray data = new EDynArray();
		data.set(1, 1, type.name());
		data.set(1, 2, name == null ? "" : name);
		data.set(1, 3, EclipseSession.getUserID());
		data.set(1, 4, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if(includeTracking)
		{
			String[] tracking = SessionTracking.getInstance().getTrackingInformation();
			for(int i = 0; i < tracking.length; i++)
			{
				data.set(2, i + 1, tracking[i]);
			}
		}
		if(includeHostCalls)
		{
			int i = 0;
			for(com.obnedor.EclipseSubroutine subr : com.obnedor.EclipseSubroutineManager.getSubroutines())
			{
				data.set(3, ++i, subr.getSubroutineName());
			}
		}
		return data;
	}

	/**
	 * One attribute per thread: name, state, then the stack frames as subvalues.
	 */
	public static EDynArray getThreadInformation()
	{
		EDynArray data = new EDynArray();
		int row = 0;
		for(Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
		{
			row++;
			data.set(row, 1, entry.getKey().getName());
			data.set(row, 2, entry.getKey().getState().name());
			StackTraceElement[] stack = entry.getValue();
			for(int i = 0; i < stack.length; i++)
			{
				data.set(row, 3, i + 1, stack[i].toString());
			}
		}
		return data;
	}

	/**
	 * @return a thread monitor report with the open windows, the request data and, if asked,
	 *         a screen shot
	 */
	public static SolarThreadMonitorSubroutine getSolarThreadMonitorSubroutine(String subject, RequestType type,
			boolean includeTracking, boolean includeHostCalls, boolean getScreenShot)
	{
		return new SolarThreadMonitorSubroutine(subject, type.name(),
				getOpenWindowInformation(ScreenDataType.External),
				getRequestAndTrackingData(type, subject, includeTracking, includeHostCalls),
				getThreadInformation(), getScreenShot);
	}

	private static final com.intuit.dms.framework.logging.Logger LOGGER =
			com.intuit.dms.framework.logging.Logger.getLogger(SessionInformationService.class);
}
