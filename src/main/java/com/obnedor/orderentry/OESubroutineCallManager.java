package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.SolarThreadMonitorSubroutine;
import com.obnedor.Tools;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.networkmonitor.OESubroutineStatistics;
import com.obnedor.system.SessionInformationService;
import com.intuit.dms.framework.logging.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Manager of <b>OESubroutine</b> call statistics; supports the creation
 * of OESubroutineStatistics objects and manages the serial call process
 * to the host.
 * <p>
 * The <b>OE Summary Statistics Dialog</b> uses data provided by this
 * class.
 *
 */
public class OESubroutineCallManager 
{
	private OESubroutineCallManager()
	{
		orderTokenMap = new OrderTokenMap();
		subroutineStats = new ArrayList<OESubroutineStatistics>();
		ordersAccessed = new ArrayList<String>();
	}
	
	/**
	 * Gets a new OESubroutineStatistics object and performs any processing required
	 * prior to the OESubroutine call to the host.  This method must be called directly
	 * before <b>OESubroutine.call()</b>.
	 * <p>
	 * When serial calls are enabled, a thread calling an order that is already
	 * busy (or has other threads queued) waits until it is allowed to call the host.
	 * Calls to different orders do not wait on each other.
	 * 
	 * @param oid is the OID of the order being accessed by the OESubroutine that
	 * needs to be called through this method
	 * @param pick_subroutine is the name of the subroutine being called
	 */
	public synchronized OESubroutineStatistics startSerialCall(String oid, String pick_subroutine)
	{
		OESubroutineStatistics stats = new OESubroutineStatistics(pick_subroutine, oid);
		stats.setCurrentThreadName(Thread.currentThread().getName());
		// With serial calls off, no token is taken or queued, so endSerialCall must also skip the
		// token work; the flag is cached, so both sides see the same value unless it is reset
		// between them.
		if(isSerialCallEnabled() == false)
		{
			stats.setAsynchronous(true);
			return stats;
		}
		OrderToken orderToken = orderTokenMap.getOrderToken(oid);
		OECallThread callThread = new OECallThread(Thread.currentThread(), pick_subroutine);
		// A free order with an empty queue is taken at once; an order with waiters queues even
		// when idle, so a newcomer cannot jump ahead of threads already waiting.
		if(orderToken.isBusy() || orderToken.getQueueSize() > 0)
		{
			// Captured before this thread is added, so the logged count excludes the caller
			// itself.
			int queueCount = orderToken.getQueueSize();
			orderToken.addToQueue(callThread);
			long startSerialWait = System.currentTimeMillis();
			// wait() releases this manager's monitor, and notifyAll in endSerialCall wakes every
			// waiter for every order, so each thread re-checks its own order's token in a loop and
			// goes back to waiting if it is not its turn.
			while(orderToken.canThreadCallHost(callThread) == false)
			{
				try 
				{
					String waitThread = "Unknown";
					String waitSubr = "???";
					OECallThread waitThreadInfo = orderToken.getBusyThread();
					if(waitThreadInfo != null)
					{
						waitThread = waitThreadInfo.getThreadName() + " (" + waitThreadInfo.getThreadID() + ")";
						waitSubr = waitThreadInfo.getSubroutineName();
					}
					String comment = oid + " - OESubroutine call will WAIT to call \"" + pick_subroutine 
							+ "\". Waiting on thread \"" + waitThread + "\" which is calling "
							+ "\"" +  waitSubr  +  "\". There are " + queueCount + " other threads waiting to call the host.";
					stats.addComment(comment);
					if(LOGGER.isDebugEnabled())
						LOGGER.debug(comment);
					long startTime = System.currentTimeMillis();
					// An interrupt only ends this wait early; the loop re-tests and waits again,
					// so an interrupted thread still keeps its place in the queue.
					this.wait();
					long endTime = System.currentTimeMillis();
					comment = oid + " - OESubroutine call waking up ("
							+ (endTime - startTime)
							+ " ms delay)...";
					stats.addComment(comment);
					if(LOGGER.isDebugEnabled())
						LOGGER.debug(comment);
				} 
				catch (InterruptedException e) { /* Nothing to do */ }
			}
			addHostSerialWaitCall();
			addHostSerialWaitTime(System.currentTimeMillis() - startSerialWait);
			// Measured again after the totals, so the per-call wait can be a millisecond or so
			// longer than what was added to the session total.
			stats.setSerialWaitTime(System.currentTimeMillis() - startSerialWait);
		}
		if(LOGGER.isDebugEnabled())
			LOGGER.debug(oid + " - OESubroutine setting BUSY for call to \"" + pick_subroutine + "\"...");
		// The busy mark is set even when the thread never queued; endSerialCall clears it, so the
		// two calls must always be paired.
		orderToken.setBusyThread(callThread);
		return stats;
	}
	
	/**
	 * Performs any required processing after the OESubroutine call to the host
	 * has been completed.  This method must be called directly
	 * after <b>OESubroutine.call()</b>.
	 * <p>
	 * When serial calls are enabled, this releases the order so the next
	 * queued thread can call the host and wakes up all waiting threads.
	 * 
	 * @param stats is the OESubroutineStatistics object for this 
	 * OESubroutineCall, which was created in <b>startSerialCall()</b>
	 * @param subr is the OESubroutine object used for the call
	 * @param oid is the OID of the order being accessed by the OESubroutine that
	 * needs to be called through this method
	 * @param led_changed whether the call modified ledger data
	 * @param pick_subroutine is the name of the subroutine being called
	 */
	public synchronized void endSerialCall(
			OESubroutineStatistics stats, 
			OESubroutine subr, 
			String oid,
			boolean led_changed,
			String pick_subroutine)
	{
		stats.setLedgerChanged(led_changed);
		if(led_changed)
			addLedgerUpdate();
		addHostCall();
		// Call totals are counted whether or not serial calls are enabled.
		addHostCallTime(subr.getLastCallTime());
		if(isSerialCallEnabled() == false)
		{
			logStats(subr, stats);
			return;
		}
		OrderToken orderToken = orderTokenMap.getOrderToken(oid);
		// Popping moves the head of the queue into nextThread, and only that thread passes
		// canThreadCallHost; an empty queue sets nextThread to null so any caller may proceed.
		orderToken.popThread();
		if(LOGGER.isDebugEnabled())
			LOGGER.debug(oid + " - OESubroutine completed call to \"" + pick_subroutine + "\"...");
		orderToken.clearBusyThread();
		// Every waiting thread for every order is woken, because one monitor is shared by all
		// order tokens.
		this.notifyAll();
		
		logStats(subr, stats);
	}

	/**
	 * Records the stats, from endSerialCall(), in the session's statistics list
	 * 
	 * @param subr an OESubroutine object
	 * @param stats an OESubroutineStatistics object
	 */
	private void logStats(OESubroutine subr, OESubroutineStatistics stats)
	{
		// The order is counted from the subroutine's own OID, not the oid argument.
		if(subr.getOID() != null && subr.getOID().isEmpty() == false)
			addLedgerRecordAccessed(subr.getOID());
		
		// The accessed-order count is updated even when no stats object is passed.
		if(stats == null) return;
		
		stats.setStartTime(subr.getLastCallStartTime());
		stats.setEndTime(subr.getLastCallEndTime());
		stats.setBytesSent(subr.getLastCallBytesSent());
		stats.setBytesReceived(subr.getLastCallBytesReceived());
		
		subroutineStats.add(stats);
		newStats = true;
		
		int rem_index = 0;
		int keeper_offset = 0;
		// Limit the number of OE calls kept in the statistics list
		while(subroutineStats.size() >= OESubroutineCallManager.getMaxOECallsLogged() + keeper_offset)
		{
			if(subroutineStats.get(rem_index).getComments().isEmpty() == false)
			{
				// We want to keep any OE calls w/ comments
				rem_index++;
				keeper_offset++;
				continue;
			}
			subroutineStats.remove(rem_index);
		}
	}
	
	/**
	 * A running total of the number of OESubroutine calls
	 */
	public void addHostCall()
	{
		totalCalls++;
	}
	
	/**
	 * A running total of time, in milliseconds, used by OESubroutine calls to the host
	 * 
	 * @param time a length of time in milliseconds
	 */
	public void addHostCallTime(long time)
	{
		totalCallTime += time;
	}
	
	/**
	 * A running total of the number of OESubroutine calls that had to
	 * wait for a serial call
	 */
	public void addHostSerialWaitCall()
	{
		totalSerialWaitCalls++;
	}
	
	/**
	 * A running total of time, in milliseconds, spent waiting for the 
	 * serial call until OESubroutine call can be made to the host
	 * 
	 * @param time a length of time in milliseconds
	 */
	public void addHostSerialWaitTime(long time)
	{
		totalSerialWaitTime += time;
	}
	
	/**
	 * Returns the total number of OESubroutine calls to the host
	 * 
	 * @return a long
	 */
	public long getTotalHostCalls()
	{
		return totalCalls;
	}
	
	/**
	 * Returns the sum total time, in milliseconds, used by OESubroutine 
	 * calls, excluding serial wait time
	 * 
	 * @return a long
	 */
	public long getTotalHostCallTime()
	{
		return totalCallTime;
	}
	
	/**
	 * Calculates the current (up to the time this object is called)
	 * average time spent for OESubroutine calls, excluding serial wait 
	 * times
	 * 
	 * @return a String containing the average OESubroutine calls time
	 * accurate to two decimal places
	 */
	public String getAverageHostCallTime()
	{
		// This prevents divide by zeros when this is called after login but no server calls have been made yet
		if(totalCalls == 0)
			return decFormat.format(0);
		return decFormat.format((double)totalCallTime/totalCalls);
	}
	
	/**
	 * Returns the total number of OESubroutine calls that
	 * were required to wait for a serial call
	 * 
	 * @return a long
	 */
	public long getTotalSerialWaitCalls()
	{
		return totalSerialWaitCalls;
	}
	
	/**
	 * Returns the total time, in milliseconds,
	 * spent waiting for the serial call until
	 * OESubroutine call can be made to the host
	 * 
	 * @return a long
	 */
	public long getTotalSerialWaitCallTime()
	{
		return totalSerialWaitTime;
	}
	
	/**
	 * Returns the current (up to the time this object
	 * is called) average time spent waiting for the
	 * serial call until OESubroutine call can be 
	 * made to the host for all call attempts
	 * 
	 * @return a String containing the average serial
	 * call wait time accurate to two decimal places
	 */
	public String getAverageSerialCallWaitTimeAllCalls()
	{
		// This prevents divide by zeros when this is called after login but no server calls have been made yet
		if(totalCalls == 0)
			return decFormat.format(0);
		// Averaged over every call, including those that never waited, so it is smaller than the
		// per-waiting-call average below.
		return decFormat.format((double)totalSerialWaitTime/totalCalls);
	}
	
	/**
	 * Returns the current (up to the time this object
	 * is called) average time spent waiting for the
	 * serial call until OESubroutine call can be 
	 * made to the host for only the calls that had
	 * to wait
	 * 
	 * @return a String containing the average serial
	 * call wait time accurate to two decimal places
	 */
	public String getAverageSerialCallWaitTimeSerialWaitCalls()
	{
		// This prevents divide by zeros when no call has had to wait yet
		if(totalSerialWaitCalls == 0)
			return decFormat.format(0);
		return decFormat.format((double)totalSerialWaitTime/totalSerialWaitCalls);
	}
	
	/**
	 * A count of unique ledger records accessed during the 
	 * current session
	 * 
	 * @param oid the OID of the ledger record that was accessed
	 */
	public void addLedgerRecordAccessed(String oid)
	{
		// A linear search keeps each OID once; duplicates do not raise the count.
		if(ordersAccessed.contains(oid))
			return;
		ordersAccessed.add(oid);
	}
	
	/**
	 * A count of the number of ledger records 
	 * accessed during the current session
	 * 
	 * @return a long
	 */
	public long getLedgerRecordsAccessed()
	{
		return ordersAccessed.size();
	}
	
	/**
	 * A running total of the number of ledger update
	 * calls; these are OESubroutine calls that modified
	 * ledger data
	 */
	public void addLedgerUpdate()
	{
		totalLedgerUpdates++;
	}
	
	/**
	 * Returns the number of ledger update calls made
	 * during the session; these are OESubroutine calls
	 * that modified ledger data
	 * 
	 * @return a long
	 */
	public long getLedgerUpdates()
	{
		return totalLedgerUpdates;
	}
	
	/**
	 * Calculates the average number of OE Subroutine calls 
	 * required for a ledger update; a ledger update is any
	 * OESubroutine call that modified data in a ledger record
	 * 
	 * @return a String containing the average number of OESubroutine 
	 * calls required for a ledger update accurate to two decimal places
	 */
	public String getAverageCallPerLedUpdate()
	{
		if(totalLedgerUpdates == 0)
			return decFormat.format(0);
		// Calls per update, e.g. 30 calls and 4 updates give 7.5.
		return decFormat.format((double)totalCalls/totalLedgerUpdates);
	}
	
	/**
	 * Method for checking whether there are any new statistics in the 
	 * OESubroutineStatistics table that have not been displayed in the OE 
	 * Summary Statistics Table window yet.
	 * 
	 * @return <b>true</b> if there is a new Item in the stats Table that has not 
	 * been logged yet, <b>false</b> otherwise
	 */
	public boolean areNewStatsInTable()
	{
		return newStats;
	}
	
	/**
	 * Marks all the statistics in the OESubroutineStatistics list 
	 * as not in the history table.
	 */
	public synchronized void setAllStatsNotInTable()
	{
		for(OESubroutineStatistics stat : subroutineStats)
			stat.setInHistoryTable(false);
	}
	
	/**
	 * Gets all of the current statistics logged while this session has been opened.  A call to this 
	 * method will reset the "new stats" flag, so <b>areNewStatsInTable()</b> will return <b>false</b>.
	 * 
	 * @return a list containing objects of type OESubroutineStatistics
	 */
	public ArrayList<OESubroutineStatistics> getStatistics()
	{
		newStats = false;
		// The live list is returned, not a copy, and the flag clears even if the caller ignores
		// the result.
		return subroutineStats;
	}
	
	/**
	 * Returns the single instance of the OESubroutineCallManager for the current session
	 * @return single instance of OESubroutineCallManager
	 */
	public static OESubroutineCallManager getInstance()
	{
		if(instance == null)
			instance = new OESubroutineCallManager();
		return instance;
	}
	
	/**
	 * Sets whether the serial call process is used for OESubroutine
	 * calls to the host, overriding the system control record.
	 * 
	 * @param enabled toggles permission for serial calls
	 */
	public static void setSerialCallEnabled(boolean enabled)
	{
		OESubroutineCallManager.enabled = enabled;
		enabled_checked = true;
	}
	
	/**
	 * Method for obtaining the status of the serial call toggle, read once from
	 * the <b>OE.DISABLE.ASYNCHRONOUS.CALLS</b> system control record.
	 * <p>
	 * This method is thread safe, but synchronizes only sparingly to prevent hampering
	 * performance in call-heavy situations.
	 * 
	 * @return <b>true</b> if the serial call process is enabled, <b>false</b> 
	 * otherwise.
	 */
	public static boolean isSerialCallEnabled()
	{
		if(enabled_checked == true)
			return enabled;
		
		synchronized(OESubroutineCallManager.class)
		{
			// Retest condition in case 2 threads enter here at the same time
			if(enabled_checked == true)
				return enabled;
			
			// The record value is read as the enabled flag itself; position 1 of the record
			// decides it.
			enabled = Tools.readControlRecord("OE.DISABLE.ASYNCHRONOUS.CALLS").toBoolean(1);
			enabled_checked = true; // Set last so the flag is only seen once enabled has been read
			return enabled;
		}
	}
	
	/**
	 * Resets the enabled_checked member variable of the static Order Entry subroutine manager
	 * and calls the isSerialCallEnabled() method so it can update the enabled variable by
	 * reading the system control record.
	 */
	public static void resetAnsynchronousCallVariables()
	{
		enabled_checked = false;
		isSerialCallEnabled();
	}
	
	/**
	 * Gets the maximum number of Order Entry calls kept in the statistics list
	 * 
	 * @return an int
	 */
	public static int getMaxOECallsLogged()
	{
		// Zero means not yet read; a record that reads as zero or non-numeric falls back to 100
		// and is re-read on each call until then.
		if(maxOECallsLogged == 0)
		{
			String max = Tools.readControlRecord("SOLAR.STATS.MAX.OE.CALLS.LOGGED").toString(1,1);
			maxOECallsLogged = Tools.uniInt(max);
		}
		if(maxOECallsLogged == 0)
			maxOECallsLogged = 100;
		
		return maxOECallsLogged;
	}
	
	private class OECallThread 
	{
		/**
		 * Creates an OECallThread object to hold the thread name, thread ID,
		 * and subroutine call name for an OESubroutine call.  The thread
		 * information is always taken from the current thread.
		 * 
		 * @param thread is the <b>Thread</b> object about to make an OESubroutine
		 * call via startSerialCall(), so this should always be 
		 * <b>Thread.currentThread()</b>
		 * @param subroutineName is the name of the subroutine about to be called
		 */
		public OECallThread(Thread thread, String subroutineName)
		{
			// The thread argument is ignored; identity always comes from the current thread, so
			// this must be constructed on the calling thread.
			threadName = Thread.currentThread().getName();
			threadID = Thread.currentThread().getId();
			this.subroutineName = subroutineName;
		}
		
		/**
		 * Gets the name of the thread that contains this call object
		 * 
		 * @return a String
		 */
		public String getThreadName()
		{
			return threadName;
		}
		
		/**
		 * Gets the ID of the thread that contains this call object
		 * 
		 * @return a long
		 */
		public long getThreadID()
		{
			return threadID;
		}
		
		/**
		 * Gets the name of the subroutine contained in this call object
		 * 
		 * @return a String
		 */
		public String getSubroutineName()
		{
			return subroutineName;
		}
		
		/**
		 * Tests for equality between this call object and <b>thread</b>
		 * by comparing <b>thread</b> threadID to this object's threadID.
		 * This method will return true if <b>thread</b> is <b>null</b>.
		 * 
		 * @param thread is the call object to compare this object to
		 * @return <b>true</b> if <b>thread</b> is <b>null</b> or 
		 * if the threadIDs match; <b>false</b> otherwise
		 */
		public boolean equals(OECallThread thread)
		{
			// A null argument counts as a match, so a token with no busy or next thread never
			// blocks the caller here.
			return (thread == null || thread.getThreadID() == threadID);
		}
		
		private String threadName = "";
		private long threadID = 0;
		private String subroutineName = "";
	}
	
	private class OrderToken
	{
		public OrderToken(String oid)
		{
			this.oid = oid;
			busyThread = null;
			threadQueue = new ArrayList<OECallThread>();
			nextThread = null;
		}
		
		public int getQueueSize()
		{
			return threadQueue.size();
		}
		
		public void addToQueue(OECallThread thread)
		{
			threadQueue.add(thread);
		}
		
		public OECallThread getNextThread()
		{
			return nextThread;
		}
		
		public void popThread()
		{
			if(threadQueue.size() > 0)
				nextThread = threadQueue.remove(0);
			else
				nextThread = null;
		}
		
		public boolean canThreadCallHost(OECallThread thread)
		{
			// The caller must wait if another thread holds the order, or if a different thread has
			// been chosen as next.
			boolean wait_req = ((isBusy() && !thread.equals(getBusyThread())) || (!thread.equals(getNextThread()) && getNextThread() != null));
			// Reaching here while already the busy thread means the same thread entered
			// startSerialCall twice without endSerialCall.
			if(!wait_req && isBusy() && thread.equals(getBusyThread()))
			{
				String message = "Warning! This thread is making an OESubroutine call to the host when it already has a serial call in process!";
				EclipseMainWindowFX window = EclipseMainWindowFX.getInstance();
				if(window.isDevelopAccount())
				{
					String threadName = "Current Thread is \"" +  Thread.currentThread().getName() + "\"";
					EDynArray addlData = SessionInformationService.getRequestAndTrackingData(
							SessionInformationService.RequestType.Internal, threadName, false, false);
					EDynArray screenData = SessionInformationService.getOpenWindowInformation(
							SessionInformationService.ScreenDataType.External);
					
					EDynArray threadData = SessionInformationService.getThreadInformation();
					
					SolarThreadMonitorSubroutine monitorService = new SolarThreadMonitorSubroutine("Serial OE Subroutine Call", "OE_Subroutine", screenData, addlData, threadData, true);
					monitorService.submitThreadMonitorInformation();
					message += " - Auto-generated email sent to solar-feedback.";
				}
				LOGGER.error(message);
			}
			return !wait_req;
		}
		
		public boolean isBusy()
		{
			// A thread ID of 0 is treated as not busy.
			return (busyThread != null && busyThread.getThreadID() > 0);
		}
		
		public OECallThread getBusyThread()
		{
			return busyThread;
		}
		
		public void setBusyThread(OECallThread thread)
		{
			busyThread = thread;
		}
		
		public void clearBusyThread()
		{
			busyThread = null;
		}
		
		private String oid;
		private ArrayList<OECallThread> threadQueue;
		private OECallThread nextThread;
		private OECallThread busyThread;
	}
	
	@SuppressWarnings("serial")
	private class OrderTokenMap extends HashMap<String, OrderToken>
	{
		public OrderTokenMap()
		{
			super();
		}
		
		public OrderToken getOrderToken(String oid)
		{
			OrderToken orderToken = get(oid);
			
			if(orderToken == null)
			{
				orderToken = new OrderToken(oid);
				put(oid, orderToken);
			}
			return orderToken;
		}
	}
	
	private boolean newStats = false;
	private long totalCalls = 0;
	private long totalCallTime = 0;
	private long totalSerialWaitTime = 0;
	private long totalSerialWaitCalls = 0;
	private long totalLedgerUpdates = 0;
	
	private ArrayList<OESubroutineStatistics> subroutineStats;
	private ArrayList<String> ordersAccessed;
	private OrderTokenMap orderTokenMap;
	
	private static OESubroutineCallManager instance;
	private static boolean enabled = false;
	private static boolean enabled_checked = false;
	private static int maxOECallsLogged = 0;
	private static DecimalFormat decFormat = new DecimalFormat("#.##");
	private static final Logger LOGGER = Logger.getLogger(OESubroutineCallManager.class);

}
