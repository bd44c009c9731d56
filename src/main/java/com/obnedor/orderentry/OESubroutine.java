/*
 * Wraps an order-entry host routine in a call to JAVA.OE.CALL, keeping fixed control values in
 * argument slots 0 to 10 and the caller's arguments from slot 11 on. Constructors take either a
 * bare order id, for calls that change no ledger, or a Ledger, whose serialized record is sent in
 * slot 3 and replaced from the returned slot 3 when update_led is set. call() wraps the host call
 * in serial-call and host-call bookkeeping, then hands the OID sequence seen before and after the
 * call to OidTracker, which logs any sequence that moves backwards. A read of AVALARA.ERRORS for
 * the order's gen is queued after the call, and parseResults reports any record it finds.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.networkmonitor.OESubroutineStatistics;
import com.intuit.dms.client.uif.threading.SerialTaskAuditor;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutine;
import com.intuit.dms.framework.unitools.net.UvSubroutineResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

public class OESubroutine extends EclipseSubroutine
{
	/**
	 * Order id used only when no Ledger is given; getOID and init fall back to it when order is
	 * null.
	 */
	protected String oid		= null;
	/**
	 * Ledger the call runs against; when non-null its id and gen fill slots 0 and 1, and call()
	 * checks and refreshes its state.
	 */
	protected Ledger order		= null;

	/**
	 * Host routine name, also written to slot 8, which OidTracker reads back as the call method.
	 */
	protected String pick_subroutine;
	/**
	 * Number of caller arguments, 0 to 40; setArg and getArg reject indexes outside 0 to
	 * arg_count-1.
	 */
	protected int arg_count;
	/**
	 * When true, call() sends the ledger record and writes the returned record back into order;
	 * the oid-based constructors leave it false.
	 */
	protected boolean update_led;
	/**
	 * Serialized ledger record for slot 3; when non-null at call time, slot 4 is set to "1" as
	 * well.
	 */
	protected String led_rec;
	/**
	 * ld info sent in slot 6 only when ldids is also set; after the call it is refreshed from slot
	 * 6 and returned by getLDArray.
	 */
	protected String ld_array;
	protected String ldids;
	/**
	 * Usage id that tags the AVALARA.ERRORS read so parseResults can find its result among the
	 * invoked subroutines.
	 */
	public static final String UID_AVALARA_ERR = "!OESubroutine!AVALARA.ERR: READ.RECORD!";
	private static final Logger LOGGER = Logger.getLogger(OESubroutine.class);

	/**
	 * This constructor is used for calls that do not commit events to the order, such as calls
	 * to fetch item and cust info from pick services. No serial call is started in advance of
	 * the call, and no ledger record is updated from the results.
	 */
    public OESubroutine( String oid, String subroutine, int arguments)
    {
        this( oid, subroutine, arguments, null, null, null );
    }

	public OESubroutine(String oid, String subroutine, int arguments, String led_rec)
 {
		this(oid, subroutine, arguments, led_rec, null, null );
	}

	public OESubroutine(String oid, String subroutine, int arguments, String led_rec, String ldid_list)
 {
		this(oid, subroutine, arguments, led_rec, ldid_list, null);
	}

	public OESubroutine(String oid, String subroutine, int arguments, String led_rec, String ldid_list, String ld_info)
 {
		this(oid, subroutine, arguments, led_rec, null, ldid_list, ld_info);
	}

	/**
	 * Checks the argument count before storing oid; the cap of 40 keeps caller arguments within
	 * slots 11 to 50.
	 */
	public OESubroutine(String oid, String subroutine, int arguments, String led_rec, String oe_view_id, String ldid_list, String ld_info) {
		super("JAVA.OE.CALL", 51);

		if(arguments >= 0 && arguments <= 40) {
			this.oid = oid;

			init(subroutine, arguments, led_rec, oe_view_id, ldid_list, ld_info);
		}
		else throw new IllegalArgumentException(arguments + " is an illegal argument index.");
	}

	public OESubroutine(Ledger order, String subroutine, int arguments)
 {
		// Defaults update_led to true, so a call given only a Ledger both sends and overwrites the
		// record.
		this(order, subroutine, arguments, true, null, null );
	}

	public OESubroutine(Ledger order, String subroutine, int arguments, boolean update_led)
 {
		this(order, subroutine, arguments, update_led, null, null);
	}

	public OESubroutine(Ledger order, String subroutine, int arguments, boolean update_led, String ldid_list)
 {
		this(order, subroutine, arguments, update_led, ldid_list, null);
	}

	public OESubroutine(Ledger order, String subroutine, int arguments, boolean update_led, String ldid_list, String ld_info)
 {
		this(order, subroutine, arguments, update_led, null, ldid_list, ld_info);

	}

	/**
	 * OESubroutine constructor.
	 * This constructor creates a second routine to be called on the same order as another routine.
	 */
	@Deprecated
	public OESubroutine(OESubroutine templateSubroutine, String subroutine, int arguments, boolean update_led)
	{
		// Reuses the template's ledger and ld ids, but not its ld info or caller arguments.
		this( templateSubroutine.order, subroutine, arguments, update_led, templateSubroutine.ldids, null );

	}

	public OESubroutine( Ledger order, String subroutine, int arguments, boolean update_led, String oe_view_id, String ldid_list, String ld_info )
	{
		super( "JAVA.OE.CALL", 51 );
		if( arguments < 0 || arguments > 40 )
		{
			throw new IllegalArgumentException( arguments + " is an illegal number of arguments - It must be a value bewteen 0 and 40!" );
		}
		this.order = order;
		this.update_led = update_led;

		// led_rec is passed as null because call() serializes the ledger itself when update_led is
		// set.
		init( subroutine, arguments, null, oe_view_id, ldid_list, ld_info );
	}

	/**
	 * Sets up the fixed call arguments shared by all constructors.
	 */
	protected void init(String subroutine, int num_args, String led_rec, String oe_view_id, String ldid_list, String ld_info )

	{
		this.led_rec = led_rec;
		arg_count = num_args;
		ldids = ldid_list;
		ld_array = ld_info;

		String passer_oid;
		String gen;
		// A Ledger takes precedence over oid for slots 0 and 1.
		if (order != null)
		{
			passer_oid = order.getID();
			gen = Integer.toString(order.getGen());
		}
		else
		{
			// No ledger record: pass the given order id with a default gen of 1.
			passer_oid = oid;
			gen = "1";
		}
		// Fixed slots are written through super.setArg, so they skip this class's index check and
		// the offset of 11.
		super.setArg(0, passer_oid);
		super.setArg(1, gen);
		super.setArg(2, "" + arg_count);
		super.setArg(8, subroutine);

		pick_subroutine = subroutine;
		if (ldids != null)
		{
			// ld info is sent only alongside ld ids; ld info without ids is not passed in slot 6.
			super.setArg(5, ldids);
			if (ld_array != null)
			{
				super.setArg(6, ld_array);
			}
		}
	}

	@Override
	public String getFullSubroutineName()
	{
		// Gives the order-entry routine name followed by getSubroutineName() in parentheses.
		return getPickRoutineCalled() + " (" + getSubroutineName() + ")";
	}
	public String getOID()
	{
		if (order == null)
		{
			return oid;
		}
		return order.getID();
	}
	public Ledger getLedgerRecord()
	{
		return order;
	}
	public String getPickRoutineCalled()
	{
		return pick_subroutine;
	}
	@Override
	public void setArg(int arg, boolean value)
	{
		// true becomes "1" and false the empty string; like the other overloads, this ends in
		// setArg(int, Object) for the index check.
		setArg(arg, value ? "1": "");
	}
	@Override
	public void setArg(int arg, int value)
	{
		setArg(arg, Integer.toString(value));
	}
	@Override
	public void setArg(int arg, long value)
	{
		setArg(arg, Long.toString(value));
	}
	@Override
	public void setArg(int arg, double value)
	{
		setArg(arg, Tools.format(value));
	}
	@Override
	@Deprecated
	public void setArg(int arg, float value)
	{
		setArg(arg, Tools.format(value));
	}
	@Override
	public void setArg(int arg, Object value)
	{
        // Caller index i lands in host slot i+11; for example, with arg_count 3, index 2 writes
        // slot 13 and index 3 throws.
        if( arg < 0 || arg >= arg_count)
        {
            throw new IllegalArgumentException( arg + " is an illegal argument index." );
        }

		super.setArg(arg + 11, value);
	}
	@Override
	public String getArg(int arg)
	{
		// Uses the same bounds and offset as setArg, so the value is read from slot arg+11.
		if(arg < 0 || arg >= arg_count) throw new IllegalArgumentException(arg + " is an illegal argument index.");

		return super.getArg(arg + 11);
	}
	public EDynArray getUniArg(int arg)
	{
		return new EDynArray(getArg(arg));
	}

	@Override
	public void call()
		throws SessionException
	{
		long seqStart = 0;
		String old_led82 = "";
		String new_led82 = "";
		OESubroutineStatistics stats = null;

		try
		{
			// Serial-call statistics start and the ECLIPSE_OID field is captured first, so the
			// finally block can tell whether the call changed that field.
			if(update_led && order != null )
			{
				stats = OESubroutineCallManager.getInstance().startSerialCall( order.getID(), pick_subroutine );
				old_led82 = order.getField(Ledger.ECLIPSE_OID);
			}	
			
			final long callStartTime = System.currentTimeMillis();
			if (order != null)
			{
				// Element 2 of ECLIPSE_OID is the OID sequence handed to OidTracker as the
				// starting value.
				seqStart = Tools.uniLong(order.getEField(Ledger.ECLIPSE_OID, 2));
			}
			if(update_led) {
				// The ledger is serialized at call time rather than at construction, so edits made
				// after construction are sent.
				led_rec = order.toString();
				// Card info goes in slots 9 and 10 only when it changed; it is cleared from the
				// ledger after a successful update.
				if(order.isCCInfoChanged()) {
					super.setArg(9, "1");
					super.setArg(10, order.getCCInfo());
				}
			}

			if (order != null)
			{
				// A defunct order never reaches the host: open defunct orders are force-closed and
				// DefunctOrderException ends the call, while the finally block still closes the
				// serial call.
				if (order.isDefunct())
				{
					EclipseSession.getInstance().forceCloseDefunctOrders();
					throw new DefunctOrderException();
				}

				LedgerHostCallManager.getInstance().startHostCall( pick_subroutine, order, update_led );
			}

			// For oid-based calls this is the record passed to the constructor; for ledger calls
			// it is set only when update_led is true.
			if(led_rec != null) {
				super.setArg(3, led_rec);
				super.setArg(4, "1");
			}

			super.call();
			// Running off the serial task queue only logs a warning with a stack trace; the ledger
			// is still updated afterwards.
			if (update_led && !SerialTaskAuditor.isCurrentThreadSerialized())
			{
				UnsupportedOperationException err = new UnsupportedOperationException("Ledger updating OE Subroutine call from off the Serial Task Queue");
				LOGGER.warn("Unsafe OESubroutine call", err);
			}

			if(order != null)
			{
				if(update_led) {
					// Slot 3 comes back holding the host's copy of the record, which replaces the
					// ledger's value before the update is recorded and the card info is cleared.
					order.setValue(new EDynArray(super.getArg(3)));
					order.lastUpdateFromHostCall( pick_subroutine );
					order.clearCCInfo();
				}
				LedgerHostCallManager.getInstance().endHostCall( pick_subroutine, order, update_led );
			}

			if(ld_array != null)
			{
				// Slot 6 is read back only when ld info was supplied.
				ld_array = super.getArg(6);
			}
	
			final long callEnd = System.currentTimeMillis();
			if (order != null)
			{
				// The sequence is read again after the record is replaced, so OidTracker sees the
				// host's ending value.
				final long seqEnd = Tools.uniLong(order.getEField(Ledger.ECLIPSE_OID,2));
				OidTracker.monitor(order, seqStart, seqEnd, callStartTime, callEnd, this);
			}
			// for pick callbacks
			if (order != null && Tools.uniBoolean(super.getArg(7)))
			{
				// Slot 7, read as a boolean, asks for the order's listeners to be notified of the
				// change.
				order.fireChangeEvent();
			}
		}
		finally
		{
			// Update the OESubroutine statistics under a finally block, so that
			// terminal errors triggered during OESubroutine calls still register actual time spent in 
			// the middle of the call.
			if( update_led && order != null )
			{
				// Passes true as the changed flag when the ECLIPSE_OID field differs from the
				// value captured before the call.
				new_led82 = order.getField(Ledger.ECLIPSE_OID);
				OESubroutineCallManager.getInstance().endSerialCall(stats, this, order.getID(), !new_led82.equals(old_led82), pick_subroutine);
			}
		}

	}
	
	/**
	 * No subroutines are run before the call.
	 */
	@Override
	protected Collection<UvSubroutine> getPreInvokeSubroutines() 
	{
		return new ArrayList<>();
	}
	
	/**
	 * Adds the read.record that checks for a logged Avalara error for this order and gen.
	 */
	@Override
	protected Collection<UvSubroutine> getPostInvokeSubroutines() 
	{
		ArrayList<UvSubroutine> subroutineList = new ArrayList<>();
		if (order!=null)
		{
			// Looks up GEN_ID at the order's current gen; an empty value means no error read is
			// queued.
			String gen_id=order.getEField(Ledger.GEN_ID, order.getGen()).toString();
			if(!gen_id.equals("")) //only running check if we have criteria for it
			{
				// gen is zero-padded to four digits
				gen_id=String.format("%04d" , Integer.parseInt(gen_id));
				// The key joins element 1 of ECLIPSE_OID and the padded gen; for example, id 12345
				// with gen 7 gives 12345.0007, and a non-numeric gen throws NumberFormatException.
				String oid=order.getEField(Ledger.ECLIPSE_OID,1).toString();
				String ava_err_id=oid+"."+gen_id;
			
				// Parameters are the file name and the record key followed by three empty slots;
				// parseResults reads the record from parameter 3.
				UvSubroutine avalaraErrorCheck = new UvSubroutine("JAVA.READ.RECORD", 5, new String[]{ "AVALARA.ERRORS", ava_err_id, "", "", ""});
				avalaraErrorCheck.setUsageId(UID_AVALARA_ERR);
				subroutineList.add(avalaraErrorCheck);
			}
		}
		return subroutineList;
	}
	
	@Override
	protected void parseResults(UvSubroutine[] uvSubroutines, UvSubroutineResults[] uvSubroutineResults) 
	{
		if (order!=null)
		{
			// A negative index means no read was queued, as when GEN_ID was empty.
			int avalaraIndex = getIndexForSubroutineId(UID_AVALARA_ERR, uvSubroutines);

	 		if (avalaraIndex >= 0)
			{
				// parameter 3 holds the record read from AVALARA.ERRORS
				String avalaraData = uvSubroutineResults[avalaraIndex].getParameter(3);
				if (avalaraData != null && !avalaraData.isEmpty())
				{
					// Parameter 1 is the order.gen key built in getPostInvokeSubroutines.
					String idInError=uvSubroutines[avalaraIndex].getParamaters()[1];
					AvalaraErrorManager.errorFoundIn(idInError,avalaraData);
				}
			}
		}

	}

	public String getLDArray()
	{
		if(ld_array != null)
		{
			return ld_array;
		}

		// Callers get an empty string rather than null when no ld info was given.
		return "";
	}

	/**
	 * Keeps the last call's OID sequence range for each order id and logs an error with a
	 * reference stack trace when a sequence goes backwards within a call or relative to the
	 * previous call.
	 */
	public static class OidTracker
	{
		static final int PRUNE_INTERVAL = 100;
		/**
		 * One hour in milliseconds (1000*60*60 = 3,600,000); prune drops entries whose call ended
		 * earlier than that.
		 */
		static final int RETAIN_DURATION = 1000*60*60;
		
		private static Hashtable<String, UpdateDetail> updateDetails = new Hashtable<String, UpdateDetail>();
		/**
		 * Counted down once per monitored call; the test uses the value before decrementing, so
		 * prune runs on every 102nd call, when the count has gone from 100 through 0 to -1.
		 */
		static volatile int pruneCounter = PRUNE_INTERVAL;
		
		static void monitor(Ledger order, long preID, long postID, long startTime, long endTime, OESubroutine subr)
		{
			if (order==null)
			{
				return;
			}
			if (subr.args.length<9)
			{
				return;
			}
			final String orderID = order.getID();
			// Slot 8 holds the routine name set in init.
			final String callMethod = subr.args[8];
			UpdateDetail newDetails = new UpdateDetail(callMethod, preID, postID, startTime, endTime);
			UpdateDetail lastDetails;
			synchronized (OidTracker.class) {
				lastDetails = updateDetails.get(orderID);
			}
			
			// Exclude this check for the DELETE call, in which case oidStart = > 0 && oidEnd = 0
			if (newDetails.oidStart > newDetails.oidEnd  && !( newDetails.oidEnd == 0 && "OE.DEL.ORDER".equals(newDetails.callMethod ) ) )
			{
				error("OID Sequence decremented during call!", lastDetails, newDetails);
			}
			
			if (lastDetails != null)
			{
				// Exclude this check for the DELETE call, in which case oidStart = > 0 && oidEnd = 0
				if ( lastDetails.oidEnd > newDetails.oidStart && !( lastDetails.oidEnd == 0 && "OE.DEL.ORDER".equals(lastDetails.callMethod ) ) )
				{
					error("Starting OID Sequence preceeds last known OID Sequence", lastDetails, newDetails);
				}

				// Exclude this check when oid sequence is set to 0 in pick
				if ( lastDetails.oidEnd > newDetails.oidEnd && !( newDetails.oidEnd == 0 && "OE.DEL.ORDER".equals(newDetails.callMethod ) ) )
				{
					error("Ending OID Sequence preceeds last known OID Sequence", lastDetails, newDetails);
				}
			}
			
			synchronized (OidTracker.class) {
				// The newest detail replaces the previous one even after an error has been logged.
				updateDetails.put(orderID, newDetails);
			}
			
			if (pruneCounter-- < 0)
			{
				pruneCounter = PRUNE_INTERVAL;
				// Prune failures are caught as Throwable and logged, so they do not fail the host
				// call.
				try {
					prune ();
				} catch (Throwable err) {
					LOGGER.error("Prune failure", err);
				}
			}
		}

		private static void prune() 
		{
			synchronized (OidTracker.class) 
			{
				final long purgeIfBefore = System.currentTimeMillis() - RETAIN_DURATION;
				// Builds a new table of recent entries and swaps it in, rather than removing
				// entries while iterating the key set.
				Hashtable<String, UpdateDetail> pruneSet = new Hashtable<String, UpdateDetail>();
				for (String order:updateDetails.keySet())
				{
					UpdateDetail value = updateDetails.get(order);
					if (value.callEnd < purgeIfBefore)
					{
						continue;
					}
					pruneSet.put(order, value);
				}
				updateDetails = pruneSet;
			}
			
		}

		public static void error(String messageIn, UpdateDetail oldDetails, UpdateDetail newDetails)
		{
			StringBuilder message = new StringBuilder(messageIn);
			message.append("\n");
			message.append("Call showing error:").append(newDetails).append("\n");
			message.append("Previous call     :").append(oldDetails).append("\n");
			LOGGER.error(message, new Throwable("Reference stack trace"));
		}
	}

	public static class UpdateDetail
	{
		long callStart;
		long callEnd;
		String callMethod;
		long oidStart;
		long oidEnd;
		
		public UpdateDetail(String callMethod, long oidStart, long oidEnd, long callStart, long callEnd)
		{
			this.callStart = callStart;
			this.callEnd = callEnd;
			this.callMethod = callMethod;
			this.oidStart = oidStart;
			this.oidEnd = oidEnd;
		}
		
		@Override
		public String toString()
		{
			// The Date objects are built on first use and cached on the instance.
			if (startTime == null)
				startTime = new Date(callStart);
			if (endTime == null)
				endTime = new Date(callEnd);
					
			return "Method="+callMethod+"[oidStart="+oidStart+", oidEnd="+oidEnd+", start="+ timeFormat.format(startTime)+", end="+ timeFormat.format(endTime)+"]";
		}

		private Date startTime = null;
		private Date endTime = null;
		/**
		 * Shared formatter that shows the time of day to the millisecond.
		 */
		private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	}
}
