/*
 * Tracks, per order ID, whether an in-memory Ledger's sequence counter matches the counter read
 * from disk before and after each host subroutine call, and renders the samples as a report. One
 * lazily created instance reads a control record once, at construction, to decide whether tracking
 * is on for the current user. startHostCall and endHostCall both take seqLock and delegate to
 * checkHostCall, which stores the ledger in a field, refreshes both counters and appends a
 * SequenceData snapshot to that order's list. getSequenceData formats a copy of the map into
 * þ-separated text with HTML tags.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LedgerHostCallManager
{
	/**
	 * Private, so the only instance comes from getInstance; the enabled flag is decided here once
	 * and not reread afterwards.
	 */
	private LedgerHostCallManager() {
		// LEDGER seq# tracking is controlled by the TRACK.LEDGER.HOST.CALLS control record:
		// attribute 1 enables it for ALL users, otherwise it is enabled only for the
		// user IDs listed in attribute 2.
		EDynArray enableLogging = Tools.readControlRecord("TRACK.LEDGER.HOST.CALLS");
		enabled = enableLogging.toBoolean(1);
		if (!enabled) {
			// Reached only when attribute 1 is false; a positive locate result for the current
			// user ID in attribute 2 turns tracking on.
			enabled = enableLogging.locate(EclipseSession.getUserID(), 2, 1) > 0;
		}
	}
	
	/**
	 * Records the ledger and disk sequence counters before a host subroutine is called
	 * so that we can later see whether the ledger object is out of sync with the disk version.
	 */
	public void startHostCall(String pick_subroutine, Ledger ledger, boolean update_led) {
		// The lock is needed because checkHostCall overwrites the shared ledger, diskSeq, ledSeq
		// and lookupTime fields and then reads them back into a snapshot, so two threads must not
		// interleave.
		synchronized (seqLock) {
			checkHostCall(true /* start */, pick_subroutine, ledger, update_led);
		}
	}
	
	/***
	 * Records the ledger and disk sequence counters after a host subroutine was called.
	 */
	public void endHostCall(String pick_subroutine, Ledger ledger, boolean update_led) {
		synchronized (seqLock) {
			checkHostCall(false /* end */, pick_subroutine, ledger, update_led);
		}
	}
	
	/***
	 * Checks the sequence counter before & after all host calls if tracking
	 * is enabled and stores the result per order ID.
	 * 
	 * @param start
	 * @param pick_subroutine
	 * @param ledger
	 * @param update_led
	 */
	private void checkHostCall(boolean start, String pick_subroutine, Ledger ledger, boolean update_led) {		
		// When tracking is off or there is no ledger, nothing is recorded for this call.
		if (!enabled || ledger == null) return;
		
		try {
			String oid = ledger.getID();

			// The field must be set before the two init calls, because both read this.ledger
			// rather than taking a parameter.
			this.ledger = ledger;
			initLedgerSeqCounter();
			initDiskSeqCounter();
			
			ArrayList<SequenceData> seqData;
			// Get-or-create: the first call for an order ID starts a new list, and later calls
			// append to the same list, so every before and after sample accumulates in call order.
			if (sequenceMap.containsKey(oid)) {
				seqData = sequenceMap.get(oid);
			} else {
				seqData = new ArrayList<SequenceData>();
			}
			// The error flag is the inverse of the counter match, e.g. ledSeq 7 against diskSeq 8
			// gives error true and makes SequenceData capture a stack trace.
			seqData.add(new SequenceData(oid, diskSeq, ledSeq, lookupTime, getThreadName(), getLedgerHashCode(), start, !doSequenceCountersMatch(), pick_subroutine, update_led,
					ledger.getLastHostUpdateSubroutine(), ledger.getLastHostUpdateThread(), ledger.getLastHostUpdateTime()));
			sequenceMap.put(oid, seqData);
		} catch (Exception e) {
			//tracking failures are ignored
		}
	}

	private String getThreadName() {
		return Thread.currentThread().getName();
	}
	
	private ArrayList<StackTraceElement> getStackTrace() {
		// The Throwable is created on the calling thread, so the trace starts inside this class;
		// those frames are filtered out when the report is built.
		return new ArrayList<StackTraceElement>(Arrays.asList(new Throwable().getStackTrace()));
	}

	/**
	 * Checks to see if the ledger disk sequence matches the object's sequence
	 */
	private boolean doSequenceCountersMatch() {
		return (diskSeq == ledSeq);
	}

	private void initDiskSeqCounter() throws Exception {
		long startTime = System.currentTimeMillis();
		//Read rec from disk
		EDynArray seq = Tools.readRecord("LEDGER", ledger.getID(), 82, 2);
		// A null read returns before diskSeq and lookupTime are assigned, so both keep whatever
		// values they held before this call.
		if (seq == null) return; //unable to init counter
		diskSeq = seq.toInt();
		// Only the disk read is timed, in milliseconds, e.g. a start of 1000 and an end of 1003
		// records 3.
		lookupTime = System.currentTimeMillis() - startTime;
	}

	private void initLedgerSeqCounter() throws Exception {
		//Read ledger sequence counter
		ledSeq = Tools.uniInt(ledger.getEField(Ledger.ECLIPSE_OID, 2));
	}

	private int getLedgerHashCode() throws Exception {
		// The identity hash tells apart separate Ledger objects for the same order ID, even if
		// Ledger overrides hashCode.
		return System.identityHashCode(ledger);
	}
	
	public EDynArray getSequenceData() throws Exception {
		// When tracking is off, an empty array is returned instead of a report.
		if (!enabled) return new EDynArray();

		// þ separates the lines of the output text; the b, u and i tags mark formatting.
		String data = "<b><u>LEDGER Sequence Data for " + EclipseSession.getUserID() + "</u></b>þ";
		String one_data = "";
		
		@SuppressWarnings("unchecked")
		HashMap<String, ArrayList<SequenceData>> sequenceMap = (HashMap<String, ArrayList<SequenceData>>)this.sequenceMap.clone();
		boolean found = false;
		Iterator<Map.Entry<String, ArrayList<SequenceData>>> it = sequenceMap.entrySet().iterator();
	    while (it.hasNext()) {
	    	found = true;
	    	
	    	Map.Entry<String, ArrayList<SequenceData>> pair = it.next();
	    	String oid = pair.getKey();
	    	ArrayList<SequenceData> seqList = pair.getValue();
	    	
	        // Removal only affects the clone; sequenceMap itself keeps every entry.
	        it.remove(); // avoids a ConcurrentModificationException
	        
	        one_data = "<b>Order ID " + oid + "</b>þ";
	        for (SequenceData seqData : seqList) {
	        	// Mismatch entries get a multi-line block with a stack trace; matching entries get
	        	// a single comma-separated line.
	        	if (seqData.isError()) {
	        		one_data += "<b><i>Mismatch Detected</i></b>þ"
	        			+ "<b>Thread Name:</b> " + seqData.getThreadName() + "þ"
	        			+ "<b>Time:</b> " + seqData.getDateTime() + "þ"
	        			+ "<b>Ledger Hash:</b> " + seqData.getHashCode() + "þ"
	        			+ "<b>Ledger Seq:</b> " + seqData.getLedSeq() + " / <b>Disk Seq:</b> " + seqData.getDiskSeq()
	        				+ " [Read Time: " + seqData.getLookupTime() + "ms]þ"
	        			+ "<b>Update Led Flag:</b> " + seqData.wasLedgerUpdated() + "þ"
	        			+ "<b>Last Update Info:</b> " + seqData.getLastUpdateInfo() + "þ"
	        			+ "<b>Subroutine Called:</b> " + seqData.getSubroutine() + " (" + (seqData.wasStartingCall() ? "Before Call" : "After Call") + ")þ"
	        			+ "<b><u>== THREAD STACK TRACE ==</u></b>þ";

	        		//Build stack trace
	        		for (StackTraceElement element : seqData.getStackTrace()) {
	        			// Frames from this class and its inner class are skipped, so the trace
	        			// starts at the caller of startHostCall or endHostCall.
	        			if (element.getClassName().endsWith("LedgerHostCallManager") || element.getClassName().endsWith("LedgerHostCallManager$SequenceData")) {
	        				continue;//skip itself
	        			}
	        			one_data += "   " + element.getClassName() + "." + element.getMethodName() + "(" + element.getFileName() + ":" + element.getLineNumber() + ")þ";
	        		}

	        		one_data += "þ";
	        	} else {
	        		one_data += "<b>Thread Name:</b> " + seqData.getThreadName()
		    			+ ", <b>Time:</b> " + seqData.getDateTime()
		    			+ ", <b>Ledger Hash:</b> " + seqData.getHashCode()
		    			+ ", <b>Ledger Seq:</b> " + seqData.getLedSeq() + " / <b>Disk Seq:</b> " + seqData.getDiskSeq()
		    			+ ", [Read Time: " + seqData.getLookupTime() + "ms]"
		    			+ ", <b>Update Led Flag:</b> " + seqData.wasLedgerUpdated()
		    			+ ", <b>Last Update Info:</b> " + seqData.getLastUpdateInfo()
		    			+ ", <b>Subroutine Called:</b> " + seqData.getSubroutine() + " (" + (seqData.wasStartingCall() ? "Before Call" : "After Call") + ")þ";
	        	}
	        }

	        // Each order's block ends with an extra þ, leaving a blank line between orders.
	        data += one_data + "þ";
	    }

	    // found is true as soon as the map held at least one order ID; otherwise an empty array is
	    // returned rather than just the heading.
	    if (found) {
	    	return new EDynArray(data);
	    } else {
	    	return new EDynArray();
	    }
	}
	
	/**
	 * Immutable snapshot of one check; it is an inner class so that it can call the outer
	 * getStackTrace.
	 */
	private class SequenceData {
		public SequenceData(String oid, int diskSeq, int ledSeq, long lookupTime, String threadName, int hashCode, boolean starting_call, boolean error, String subroutine, boolean update_led,
				String lastUpdateSubroutine, String lastUpdateThread, long lastUpdateTime) {
			// The timestamp is taken when the snapshot is built, not passed in by the caller.
			this.time = System.currentTimeMillis();
			this.oid = oid;
			this.diskSeq = diskSeq;
			this.ledSeq = ledSeq;
			this.lookupTime = lookupTime;
			this.threadName = threadName;
			this.hashCode = hashCode;
			this.subroutine = subroutine;
			this.starting_call = starting_call;
			this.error = error;
			this.update_led = update_led;
			this.lastUpdateSubroutine = lastUpdateSubroutine;
			this.lastUpdateThread = lastUpdateThread;
			this.lastUpdateTime = lastUpdateTime;
			
			// Non-error snapshots keep the empty list from the field initialiser, so the report
			// loop has nothing to print for them.
			if (error) {
				//collect thread stack trace for error lines to help with debugging
				stackTrace = LedgerHostCallManager.this.getStackTrace();
			}
		}
		
		public String getOID() {
			return oid;
		}
		
		public String getSubroutine() {
			return subroutine;
		}
		
		public int getDiskSeq() {
			return diskSeq;
		}
		
		public int getLedSeq() {
			return ledSeq;
		}
		
		public long getLookupTime() {
			return lookupTime;
		}
		
		public String getThreadName() {
			return threadName;
		}
		
		public int getHashCode() {
			return hashCode;
		}
		
		public ArrayList<StackTraceElement> getStackTrace() {
			return stackTrace;
		}
		
		public boolean wasStartingCall() {
			return starting_call;
		}
		
		public boolean isError() {
			return error;
		}

		public boolean wasLedgerUpdated() {
			return update_led;
		}
		
		public String getDateTime() {
			return getDateTimeImpl(time);
		}

		public String getLastUpdateInfo() {
			// An empty subroutine name or a zero time yields the Unknown text; otherwise this
			// gives, e.g., "SUB [?] at ..." when no thread name was stored.
			if (lastUpdateSubroutine.isEmpty() || lastUpdateTime == 0) {
				return "*** Unknown ***";
			}
			return lastUpdateSubroutine + " [" + (lastUpdateThread.isEmpty() ? "?" : lastUpdateThread) + "] at " + getDateTimeImpl(lastUpdateTime);
		}
		
		private String getDateTimeImpl(long time) {
			Date date = new Date(time);
			// The calendar uses the JVM's default time zone and locale.
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
	        
			// Calendar months start at zero, so January 0 prints as 01; milliseconds are not
			// padded, so 5 ms prints as ".5" and 45 ms as ".45".
			String timestamp = calendar.get(Calendar.YEAR) + "/"
				+ String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "/"
				+ String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + " "
				+ String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ String.format("%02d", calendar.get(Calendar.MINUTE)) + ":"
				+ String.format("%02d", calendar.get(Calendar.SECOND)) + "."
				+ calendar.get(Calendar.MILLISECOND);
			
			return timestamp;
		}
		
		private String oid  = "";
		private String threadName = "";
		private String subroutine = "";
		private ArrayList<StackTraceElement> stackTrace = new ArrayList<StackTraceElement>();
		private int diskSeq = 0;
		private int ledSeq = 0;
		private long lookupTime = 0;
		private int hashCode = 0;
		private long time = 0;
		private boolean error = false;
		private boolean starting_call = false;
		private boolean update_led = false;
		private String lastUpdateSubroutine = "";
		private String lastUpdateThread = "";
		private long lastUpdateTime = 0;
	}

	/**
	 * Guards the per-call scratch fields and the map below.
	 */
	private Object seqLock = new Object();
	private boolean enabled = false;
	private Ledger ledger;
	private int diskSeq = 0;
	private int ledSeq = 0;
	private long lookupTime = 0;
	/**
	 * Keyed by order ID; each list holds the snapshots for that order in the order they were
	 * taken.
	 */
	private HashMap<String, ArrayList<SequenceData>> sequenceMap = new HashMap<String, ArrayList<SequenceData>>();
	
	private static LedgerHostCallManager instance;
	/**
	 * The first call constructs the instance, which reads the control record; later calls return
	 * that same object.
	 */
	public static LedgerHostCallManager getInstance() {
		if (instance == null) {
			instance = new LedgerHostCallManager();
		}
		
		return instance;
	}
}
