/*
 * Collects timing and byte-count statistics for subroutine calls in one lazily created instance,
 * which registers itself with the session as a listener when it is built. Registered subroutines
 * are added and removed through EclipseThreadHelper workers under statLock. logStats fills in and
 * appends per-call records to a list capped by getMaxSubrCallsLogged, and raises a flag that
 * getStatistics clears. subroutineCalled merges each call into a per-name summary that
 * getSummaryStatistics copies out. Running totals of host calls, call time and bytes are kept
 * alongside, with helpers that format them for display.
 */
package com.obnedor;

import com.obnedor.networkmonitor.EclipseSubroutineStatistics;
import com.obnedor.networkmonitor.EclipseSubroutineSummaryStatistics;
import com.obnedor.networkmonitor.SubroutineCallStats;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EclipseSubroutineManager implements SessionListener {

	private EclipseSubroutineManager() {
		subroutines = new ArrayList<EclipseSubroutine>();
		subroutineStats = new ArrayList<EclipseSubroutineStatistics>();
		summaryStats = new HashMap<String, EclipseSubroutineSummaryStatistics>();
		
		EclipseSession.getInstance().addSessionListener(this);
	}
	
	private void registerSubroutineImpl(final EclipseSubroutine subr) {
		//we will schedule this to run in the background, without the UI
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {

			@Override
			public Void run() {
				synchronized(statLock) {
					subroutines.add(subr);
				}
				return null;
			}
		});
	
	}
	
	private void unregisterSubroutineImpl(final EclipseSubroutine subr) {
		//we will schedule this to run in the background, without the UI
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {

			@Override
			public Void run() {
				synchronized(statLock) {
					subroutines.remove(subr);
				}
				return null;
			}
		});
	}

	/**
	 * Copies the subroutine's last-call start and end times and byte counts, plus the caller's and
	 * the current thread's names, into stats before logging it; a null stats is ignored.
	 */
	public void logStats(EclipseSubroutine subr, EclipseSubroutineStatistics stats, String originalThreadName) {
		
		if (stats == null)
			return;
		
		stats.setStartTime(subr.getLastCallStartTime());
		stats.setEndTime(subr.getLastCallEndTime());
		
		stats.setBytesSent(subr.getLastCallBytesSent());
		stats.setBytesReceived(subr.getLastCallBytesReceived());
		
		stats.setOriginalThreadName(originalThreadName);
		stats.setCurrentThreadName(Thread.currentThread().getName());
		
		subroutineStats.add(stats);
		newStats = true;
		
		//Remove older statistic entries if we have too many
		while(subroutineStats.size() >= getMaxSubrCallsLogged()) {
			// Trims from the oldest end while the size is at or above the limit, so with a limit
			// of 500 the list holds at most 499 entries after each call.
			subroutineStats.remove(0);
		}
		
	}
	
	
	/**
	 * Hands back the internal list itself, not a copy, and resets the flag so areNewStatsInTable
	 * reports false until the next logStats.
	 */
	public ArrayList<EclipseSubroutineStatistics> getStatistics() {
		newStats = false;
		return subroutineStats;
	}
	
	public void addHostCall() {
		totalCalls++;
	}
	
	public void addHostCallTime(long time) {
		totalCallTime += time;
	}
	
	public long getTotalHostCalls() {
		return totalCalls;
	}
	
	public long getTotalHostCallTime() {
		return totalCallTime;
	}
	
	/**
	 * Divides total time by call count and shows at most two decimals, e.g. 250 over 3 calls gives
	 * "83.33"; zero calls returns "0" rather than dividing by zero.
	 */
	public String getAverageHostCallTime() {
		if (totalCalls == 0)
			return decFormat.format(0);
		return decFormat.format((double)totalCallTime / (double)totalCalls);
	}
	
	public void addDataSent(long data) {
		totalDataSent += data;
	}
	
	public long getTotalDataSent() {
		return totalDataSent;
	}
	
	public String getTotalDataSentFormatted() {
		return getDataFormattedUOM(getTotalDataSent());
	
	}
	
	public void addDataReceived(long data) {
		totalDataReceived += data;
	}
	
	public long getTotalDataReceived() {
		return totalDataReceived;
	}
	
	public String getTotalDataReceivedFormatted() {
		return getDataFormattedUOM(getTotalDataReceived());
	}
	
	/**
	 * Divides by 1024 while the value exceeds 1024, at most twice. For example, 3,000,000 becomes
	 * 2929.69 and then 2.86, giving "2.86 MB". 2048 becomes "2 KB", truncated to a whole number,
	 * and exactly 1024 stays "1024 bytes" because the test is strictly greater.
	 */
	private String getDataFormattedUOM(long data) {
		int count = 0;
		double format_data = data;
		
		while (format_data > 1024 && count < 2) {
			format_data = format_data / 1024.0;
			count++;
		}
		
		String data_value = "";
		if (count > 1)
			data_value = decFormat.format(format_data);
		else
			data_value = "" + (long)format_data;
		
		String uom = "";
		switch (count) {
		case 0:
			uom = "bytes";
			break;
		case 1:
			uom = "KB";
			break;
		case 2:
			uom = "MB";
			break;
		// count never exceeds 2 here, so this branch is not reached.
		default:
			uom = "bytes";
		}
		
		return data_value + " " + uom;
	}
	
	public boolean areNewStatsInTable() {
		return newStats;
	}
	
	public void setAllStatsNotInTable() {
		for (EclipseSubroutineStatistics stat : subroutineStats) {
			stat.setInHistoryTable(false);
		}
	}
	
	@Override
	public void subroutineCalled(SubroutineCallStats callStats) {
		String subroutine = callStats.getName();
		synchronized (statLock) {
		EclipseSubroutineSummaryStatistics stats = summaryStats.get(subroutine);
		
		if (stats == null) {
			stats = new EclipseSubroutineSummaryStatistics(subroutine);
		}
		
		stats.addCall(callStats.getDurationMsecs(), callStats.getSentBytes(), callStats.getReceivedBytes(), callStats.getSubroutineType());
		// The put is needed for a name seen for the first time; for an existing entry it stores
		// the same object again.
		summaryStats.put(subroutine, stats);
		}
	}

	@Override
	public void sessionOpened() {
		
	}

	@Override
	public void sessionClosed() {
		
	}
	
	public static EclipseSubroutineManager getInstance() {
		if (instance == null) {
			instance = new EclipseSubroutineManager();
		}
		return instance;
	}
	
	/**
	 * Reads the limit once from the control record and caches it in a static field. A value that
	 * parses to zero falls back to 500, which also stops the record from being read again.
	 */
	public static int getMaxSubrCallsLogged() {
		
		if (maxSubrCallsLogged == 0) {
			String max = Tools.readControlRecord("SOLAR.STATS.MAX.SUBR.CALLS.LOGGED").toString(1, 1);
			maxSubrCallsLogged = Tools.uniInt(max);
		}
		
		if (maxSubrCallsLogged == 0) {
			maxSubrCallsLogged = 500;
		}
		
		return maxSubrCallsLogged;
	}
	
	public static ArrayList<EclipseSubroutineSummaryStatistics> getSummaryStatistics() {
		ArrayList<EclipseSubroutineSummaryStatistics> history;
		
		// The values are copied under statLock into a fresh list. This creates the instance on
		// first use.
		init();
		synchronized (statLock) {
			history = new ArrayList<EclipseSubroutineSummaryStatistics>();
			Iterator<?> it = instance.summaryStats.entrySet().iterator();
		    
			//Step through the HashMap and add the values to the ArrayList
			while (it.hasNext()) {
		        Map.Entry<?, ?> pair = (Map.Entry<?, ?>) it.next();
		        history.add((EclipseSubroutineSummaryStatistics) pair.getValue());
		    }
		}
		return history;
	}
	
	/**
	 * Same lazy creation as getInstance; building the instance also registers it as a session
	 * listener.
	 */
	private static void init() {
		if (instance == null) {
			instance = new EclipseSubroutineManager();
		}
	}
	
	public static void registerSubroutine(EclipseSubroutine subr) {
		init();
		instance.registerSubroutineImpl(subr);
	}

	public static void unregisterSubroutine(EclipseSubroutine subr) {
		init();
		instance.unregisterSubroutineImpl(subr);
	}
	
	/**
	 * Returns the internal list rather than a copy, while registration changes are made to it
	 * under statLock.
	 */
	public static ArrayList<EclipseSubroutine> getSubroutines() {
		init();
		return instance.subroutines;
	}
	
	private ArrayList<EclipseSubroutine> subroutines;
	private ArrayList<EclipseSubroutineStatistics> subroutineStats;
	private HashMap<String,EclipseSubroutineSummaryStatistics> summaryStats;
	
	private boolean newStats = false;
	private long totalCalls = 0;
	private long totalCallTime = 0;
	
	private long totalDataSent = 0;
	private long totalDataReceived = 0;
	
	/**
	 * "#.##" prints at most two fraction digits and drops trailing zeros.
	 */
	private DecimalFormat decFormat = new DecimalFormat("#.##");
	
	private static EclipseSubroutineManager instance;
	/**
	 * A single static lock shared by subroutine registration, summary updates and the summary
	 * copy.
	 */
	private static Object statLock = new Object();
	
	private static int maxSubrCallsLogged = 0;

}
