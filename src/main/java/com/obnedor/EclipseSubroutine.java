/*
 * Wraps one named host subroutine call. Callers set arguments by index, then call() places the
 * business routine between standard and overridable routines that run before and after it, sends
 * the batch through the session delegate on a non-UI worker thread, and copies the returned
 * parameters back into the argument array. Around the call it records timing and size statistics,
 * sends telemetry, and turns failures into SessionException, which can also close the application
 * through the session. Cancelable instances hold a request id that call() and cancel() share;
 * cancel() issues an abort call and then replaces that id, so the waiting call() throws
 * InvocationCanceledException. While the host runs, the inner listener decorator answers host
 * prompts with dialogs, diagnostics or the caller's own listener.
 */
package com.obnedor;

import com.obnedor.client.ClientResources;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.files.UET;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.maintenance.JobBidMaintenance;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.microsoft.azure.SolarTelemetry;
import com.obnedor.microsoft.azure.TelemetryThreshold;
import com.obnedor.networkmonitor.EclipseSubroutineStatistics;
import com.obnedor.networkmonitor.SubroutineCallStats;
import com.obnedor.orderentry.IllegalLedgerException;
import com.obnedor.orderentry.LedgerHostCallManager;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.queues.ResolveVariancePane;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.reports.ap.VerifyFormAlignment;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.OSVersion;
import com.obnedor.util.SessionDelegate;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.HostCallData;
import com.intuit.dms.framework.unitools.net.UvSubroutine;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;
import com.intuit.dms.framework.unitools.net.UvSubroutineResults;

import java.awt.Container;
import java.awt.Frame;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Instances are reusable and stateful: args holds the inputs before call() and the returned values
 * after it, and each call overwrites the last-call timing and byte fields.
 */
public class EclipseSubroutine
{ 
	
	/**
	 * call_status starts as RUNNING, and setExecuteData sets it to COMPLETED once results are
	 * copied back; RESPONSE_REQUIRED is not assigned anywhere in this class.
	 */
	public static final int RUNNING = 0;
	public static final int RESPONSE_REQUIRED = 1;
	public static final int COMPLETED = 2;
	
	/**
	 * Written after every field, including the last, in the argument list that buildArgumentList
	 * builds for SubroutineCallStats.
	 */
	private static final char SEP_CHAR = (char)255;
	
	/**
	 * Any value above -1 marks a reserved connection (see isReservedConnection). The value is sent
	 * as text in HostCallData, so the default goes out as "-1".
	 */
	protected int 						connectionId = -1;
	protected String 					name;
	protected int 						n_args;
	/**
	 * Sized to n_args by the constructor. Slots that were never set stay null until call()
	 * replaces them with "".
	 */
	protected String					args[];
	/**
	 * When either image-check field is non-empty, a CHECK.FOR.IMAGES routine is appended after the
	 * business routine and its result sets has_images.
	 */
	protected String 					img_chk_id = "";
	protected String					img_chk_type ="";
	protected boolean   				has_images;
	/**
	 * When false, parseStandardResults copies the returned parameters into args itself before
	 * setExecuteData runs.
	 */
	protected boolean   				execute_subr = false;
	protected int       				call_status = RUNNING;
	protected String					call_response = "";
	protected SessionDelegate			sessionDelegate=null;
	/**
	 * Held weakly so that a subroutine kept around does not pin its pane. call() takes a strong
	 * local copy for the length of the call so that dialogs raised by the host still have a
	 * parent.
	 */
	protected WeakReference<ContentPane> 	parentPane = new WeakReference<>(null);
	/**
	 * Written by the worker thread during each call and read back through the getLastCall
	 * accessors; all stay 0 until the first call completes.
	 */
	protected long						bytesSent=0,bytesReceived=0,startTime=0,endTime=0;
	protected boolean					loggingDisabled;
	protected boolean					resetInactivityOnCall = true;
	
	protected UvSubroutineListener uvSubroutineListener = null;


	protected boolean					cancelable = false;
	protected boolean					wasInvoked = false;
	/**
	 * Set by setCancelable and replaced by cancel(), which the timeout watchdog runs on another
	 * thread. A call compares the id it captured at start against this field to detect a cancel.
	 */
	private volatile String				requestID = null;
	/**
	 * While true, blockForCancel waits on cancelLock; cancel() clears it and then calls notifyAll
	 * under the lock.
	 */
	private boolean						cancelInProgress = false;
	private Object						cancelLock = new Object();
	private boolean closeOnError = true;
	/**
	 * Replaced on each call() so that later errors, including ones raised inside host-prompt
	 * handlers, can carry the invoking stack as a suppressed exception.
	 */
	private SubroutineReferenceTrace callingTrace = null;
	private static final Logger	LOGGER = Logger.getLogger(EclipseSubroutine.class);


	/**
	 * Never thrown. It exists only to capture the invoking stack, which is attached to other
	 * exceptions with addSuppressed.
	 */
	public static class SubroutineReferenceTrace extends Exception
	{
		private static final long serialVersionUID = 1L;
		protected SubroutineReferenceTrace()
		{
			super("Trace for invoking call (if this is a validation it may have been invoked multiply+concurrently)");
		}
	}
	
	/**
	 * These are the same names that getStandardPreInvokeSubroutines and
	 * getStandardPostInvokeSubroutines build around every business call.
	 */
	public static final String[] STANDARD_ROUTINES =  {"JAVA.REFRESH.COMMON",
		                                               "GL.CLOSE.DATE.RESET",
		                                               "SOLAR.J2EE.SET.TTY.DATA",
		                                               "CHECK.FOR.IMAGES"};
	
	/**
	 * Shared by all instances and formatted in hex into request ids, so counter 26 yields the
	 * suffix "1a". setCancelable resets it to 1 if the increment wraps below 1.
	 */
	private static long nextRequestID=1;
	
	public EclipseSubroutine(String subr_name, int num_args)
	{
		this(subr_name, num_args, -1);
	}

	/**
	 * The pane is only used as the owner of dialogs raised by host prompts during the call.
	 */
	public EclipseSubroutine(String subr_name, int num_args, ContentPane contentPane)
	{
		this(subr_name,num_args,-1);
		this.parentPane = new WeakReference<>(contentPane);
	}

	/**
	 * The int is stored as connectionId, and communication is not marked as required, so
	 * execute_subr starts false.
	 */
	public EclipseSubroutine(String subr_name, int num_args, int session_id)
	{
		this(subr_name,num_args,session_id,false);
	}
	
	public EclipseSubroutine(String subr_name, int num_args, boolean comm_reqd)
	{
		this(subr_name,num_args,comm_reqd,false);
	}        

	public EclipseSubroutine(String subr_name, int num_args, boolean comm_reqd, boolean disableLogging)
	{
		this(subr_name,num_args,-1,comm_reqd,disableLogging);
	}

   public EclipseSubroutine(String subr_name, int num_args, int connectionId, boolean comm_reqd)
   {
      this(subr_name,num_args,connectionId,comm_reqd,false);
   }

	/**
	 * Every other constructor ends here. The decorator must exist before setUvSubroutineListener
	 * or buildSubroutineList runs, because both dereference it.
	 */
	public EclipseSubroutine(String subr_name, int num_args, int connectionId, boolean comm_reqd, boolean disableLogging)
	{
		this.name = subr_name;
		this.n_args = num_args;

		args = new String[n_args];

		this.connectionId = connectionId;

		execute_subr = comm_reqd;

		this.loggingDisabled = disableLogging;

		// A new decorator per instance ties host-prompt handling to this subroutine's name, args
		// and parent pane.
		uvSubroutineListenerDecorator = new UvSubroutineListenerDecorator();
	}
	
	public String getFullSubroutineName()
	{
	   return name;
	}

   public String getSubroutineName()
   {
      return name;
   }
	
	public int getArgumentCount()
	{
		return n_args;
	}

	public boolean isReservedConnection()
	{
	   // Only connection ids of 0 or more count as reserved, so the default -1 means the session
	   // chooses the connection.
	   return connectionId > -1;
	}
	public int getConnectionID(){ return connectionId; }
	
	public boolean isCancelable()
	{
		return cancelable;
	}
	
	/**
	 * The flag is passed to SubroutineCallStats on every call, and listeners of
	 * fireSubroutineCalled decide what it affects.
	 */
	public void setResetInactivityOnCall(boolean value)
	{
		this.resetInactivityOnCall = value;
	}
	public boolean doResetInactivityOnCall()
	{
		return this.resetInactivityOnCall;
	}
	
	/**
	 * Valid indexes are 0 to n_args-1. For example, with 3 arguments setArg(3, x) throws
	 * "Specified : 3 with maximum : 3". A null value is stored as "".
	 */
	public void setArg(int n,Object value)
	{
	   if (n < 0 || n >= n_args)
	   {
	      throw new IllegalArgumentException("Specified : "+n+" with maximum : "+n_args);
	   }
		args[n] = (value == null) ? "" : value.toString();
	}
	
	public void setArg(int n, boolean value)
	{
		// Maps true to "1" and false to an empty string rather than "0".
		setArg(n, (value == true ? "1" : ""));
	}
	public void setArg(int n, int value)
	{
		setArg(n, Integer.toString(value));
	}
	public void setArg(int n, long value)
	{
		// Numeric text comes from Tools.format, so this overload and the double and float ones
		// share one formatting rule.
		setArg(n, Tools.format(value));
	}
	public void setArg(int n, double value)
	{
		setArg(n, Tools.format(value));
	}
	@Deprecated
	public void setArg(int n, float value)
	{
		setArg(n, Tools.format(value));
	}
	public void setArg(int n, char value)
	{
		setArg(n, value + "");
	}
        
        /**
         * Returns null for a slot that was never set if call() has not yet run; after a call it
         * holds the value returned by the host.
         */
        public String getArg(int n)
        {
           if (n < 0 || n>= n_args)
           {
              throw new IllegalArgumentException("Specified : "+n+" with maximum : "+n_args);
           }
           return args[n];
        }

	/**
	* Method setCommRequired.
	* @param required
	*/
	public void setCommRequired(boolean required)
	{
	   // When left false, the returned parameters are also copied into args directly in
	   // parseStandardResults.
	   execute_subr = required;
	}
	
   public void setUvSubroutineListener(UvSubroutineListener uvSubroutineListener) 
   {
      // The caller's listener only receives host messages that match none of the decorator's own
      // prefixes.
      this.uvSubroutineListenerDecorator.setRealListener(uvSubroutineListener);
   }  

	/**
	 * The timeout version needs setCancelable(true) first. A watchdog worker waits on a one-shot
	 * latch while the call runs on this thread; if the latch has not been released when the wait
	 * ends, the watchdog runs cancel(), and call() then throws InvocationCanceledException.
	 */
	public void call(final int timeoutInSeconds) throws SessionException, InvocationCanceledException
	{
		if (!cancelable)
			throw new IllegalStateException("Subroutine not declared as cancellable, timeouts cannot be applied");
		
		// Values of 0 or 1 second start no watchdog, and the call runs with no time limit.
		if (timeoutInSeconds <= 1)
		{
			call();
			return;
		}
		
		final CountDownLatch latch = new CountDownLatch(1);
		EclipseThreadWorker doRun = new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				try
				{
					// An interrupt ends the wait early; because the latch is still unreleased at
					// that point, the call is canceled at once.
					latch.await(timeoutInSeconds, TimeUnit.SECONDS);
				}
				catch (InterruptedException ignored) { } 
				if (latch.getCount() > 0)
				{
					try
					{
						EclipseSubroutine.this.cancel();
					}
					catch (SessionException err)
					{
						LOGGER.warn("Exception encountered while executing a timeout", err);
					}
				}
				return null;
			}
		};
		EclipseThreadHelper.executeWithoutUI(doRun);
		try
		{
			call();
		}
		finally
		{
			// Released whether call() returns or throws, so a watchdog that is still waiting sees
			// a count of 0 and skips the cancel.
			latch.countDown();
		}
	}
	
	/**
	 * 
	* Method call.
	* @throws SessionException
	 * @throws InvocationCanceledException 
	* Description: Makes the host call on a worker thread so that it
	* does not lock the User Interface
	 */

	public void call() throws SessionException
	{
		// A strong local reference keeps the weakly held pane alive until the finally block below
		// has run.
		ContentPane parentPane = this.parentPane.get();
		// Registration is always undone in the finally block, even if the call fails.
		EclipseSubroutineManager.registerSubroutine(this);
		this.callingTrace = new SubroutineReferenceTrace();
		this.wasInvoked = true;
		// Captured before any blocking. If cancel() replaces requestID after this point,
		// checkForCancel sees a mismatch and throws InvocationCanceledException.
		final String myRequestID = this.requestID;
		// A cancel already in progress makes this call wait for it to finish. Because cancel()
		// replaces requestID, the id captured above no longer matches and the call throws.
		if (this.cancelInProgress)
		{
			blockForCancel(myRequestID);
		}

		// Used only to enrich the debug messages about calls made on UI threads.
		String control_record_string = "";
		if(this.name.equals("JAVA.READ.CONTROL")) {
			control_record_string = "Control Record = " + this.args[1];
		}else if(this.name.equals("JAVA.OE.CALL")) {
			control_record_string = "Program = " + this.args[8];
		}
		// Calls on the Swing event thread or the FX thread are logged but still made.
		if (SwingUtilities.isEventDispatchThread()) {
			LOGGER.debug("The subroutine call to " + this.name + " is being made in on the Main Event Thread. This should not be happening! " + control_record_string);
		}else if (EclipseThreadHelper.isThreadForFXUI()) {
			LOGGER.debug("The subroutine call to " + this.name + " is being made in on an FX Thread. This should not be happening! " + control_record_string);
		}

		has_images = false;

		// A cached delegate is reused unless it or its session token is missing. With no session
		// at all, the call fails with the subroutine name and arguments in the message.
		if (this.sessionDelegate == null || this.sessionDelegate.getSessionToken() == null)
		{
			this.sessionDelegate = EclipseSession.getSessionDelegate();
			if (this.sessionDelegate == null)
			{
				String error = "An attempt has been made to call a subroutine without the user being logged in. " + buildErrorAddlData(this.name, this.args);
				LOGGER.error(error);
				throw new SessionException(error);
			}
		}

		Exception exc = null;

		try
		{
			// Every argument is made non-null before it is sent, counted in bytes or compared with
			// the returned values.
			for(int arg_pos = 0; arg_pos < n_args; arg_pos++)
			{
				if(args[arg_pos] == null)
					args[arg_pos] = "";
			}

			final ArrayList<UvSubroutine> subroutineList = this.buildSubroutineList();

			final UvSubroutine[] uvSubroutines = subroutineList.toArray(new UvSubroutine[0]);


			// The business routine is found by its usage id rather than its position, because the
			// number of routines placed before it varies between calls.
			final String bizId = UID_BUSINESS_PREFIX + this.name + "!";
			final int bizPosition = getIndexForSubroutineId(bizId, uvSubroutines);

			// Read on the caller's thread before the worker runs, so that the statistics name the
			// thread that asked for the call.
			final String originalThreadName = Thread.currentThread().getName();


			// Generate actual event name for Application Insights based on the subroutine
			String eventId = this.name;
			// Adds one argument to the telemetry event name; for JAVA.OE.CALL with args[8] equal
			// to "P", the event is "JAVA.OE.CALL:P". Other names are used unchanged.
			switch (this.name) {
				case "JAVA.OE.CALL":
					 eventId += ":" + this.args[8];
					 break;
				case "READ.CONTROL.REC":
					eventId += ":" + this.args[1];
					break;
				case "JAVA.READ.RECORD":
					eventId+= ":" + this.args[0];
					break;
			}

			// Telemetry duration starts here, so it includes dispatch to the worker and the cancel
			// check, unlike startTime and endTime, which bracket only callSubroutines.
			final long callStartedAt = System.currentTimeMillis();
			final Date callDate = new Date();

			// The worker returns either the results array or a SessionException instance as its
			// value rather than throwing it; parseStandardResults later rethrows that exception on
			// the caller's thread.
			EclipseThreadResultsWorker<Object> subRunner = new EclipseThreadResultsWorker<Object>()
			{
				@Override
				public Object run()
				{
					UvSubroutineResults[] results = null;
					
					try
					{
						// A copy taken before the call, so the statistics can compare the values
						// sent with the values returned for the business routine.
						String before_args[] = new String[EclipseSubroutine.this.args.length];
						System.arraycopy(EclipseSubroutine.this.args, 0, before_args, 0, before_args.length);
						// The batch carries the connection id as text, the close-on-error flag,
						// the request id captured at start (null unless cancelable) and every
						// routine in order.
						HostCallData callData = new HostCallData(EclipseSubroutine.this.connectionId+"", EclipseSubroutine.this.closeOnError, myRequestID, uvSubroutines);
						// Counts characters of the business routine's arguments only; the standard
						// and overridable routines are not included.
						bytesSent = getArgumentBytes(EclipseSubroutine.this.args);

						startTime = System.currentTimeMillis();
						results = sessionDelegate.callSubroutines(callData);
						
						endTime = System.currentTimeMillis();
						bytesReceived = 0;
						
						String after_args[] = new String[results[bizPosition].getParamaters().length];
						System.arraycopy(results[bizPosition].getParamaters(), 0, after_args, 0, after_args.length);

						// If the returned parameters cannot be measured, bytesReceived stays at
						// the 0 set just above.
						try
						{
							bytesReceived = getArgumentBytes(results[bizPosition].getParamaters());
						}
						catch(Exception ereturn){}

						if(!loggingDisabled)
						{
							String call_id = EclipseSubroutine.this.name;
							// JAVA.OE.CALL has no break, so it runs into the next cases and gets
							// both args[8] and args[1] appended, for example "JAVA.OE.CALL (P)
							// (X)".
							switch(EclipseSubroutine.this.name){
								case "JAVA.OE.CALL":
									call_id += " (" + EclipseSubroutine.this.args[8] + ")";
								case "JAVA.READ.CONTROL":
								case "READ.CONTROL.REC":
								case "JAVA.READ.RECORD":
								call_id += " (" + EclipseSubroutine.this.args[1] + ")";
								break;
							}
							EclipseSubroutineStatistics stats = new EclipseSubroutineStatistics(call_id, before_args, after_args);
							
							EclipseSubroutineManager.getInstance().logStats(EclipseSubroutine.this, stats, originalThreadName);
							EclipseSubroutineManager.getInstance().addHostCall();

							EclipseSubroutineManager.getInstance().addHostCallTime(endTime - startTime);
							EclipseSubroutineManager.getInstance().addDataSent(bytesSent);
							EclipseSubroutineManager.getInstance().addDataReceived(bytesReceived);
						}

						SubroutineCallStats.SubroutineType type ; 
							
						if (EclipseSubroutine.this instanceof OESubroutine)
						{
							type = SubroutineCallStats.SubroutineType.OrderEntry;
						}
						else
						{
							type = SubroutineCallStats.SubroutineType.Standard;
						}
						
						// Fired on every completed call, even when loggingDisabled suppresses the
						// manager statistics above.
						EclipseSession.getInstance().fireSubroutineCalled(
							new SubroutineCallStats(EclipseSubroutine.this.name, 
													buildArgumentList(),
													(endTime-startTime),
													bytesSent,
													bytesReceived,
													type,
													doResetInactivityOnCall()));					
					}
					catch(SessionManagementException sme)
					{
						// The invoking stack is attached before anything else. blockForCancel then
						// lets an abort that is in flight finish, and it may throw
						// InvocationCanceledException in place of returning this error.
						sme.addSuppressed(EclipseSubroutine.this.callingTrace);
						blockForCancel(myRequestID);
						String msg = sme.getFaultInfo().getMessage();
						LOGGER.fatal("Unable to call subroutines. " + msg, sme);
						return new SessionException(msg, 1, sme);
						
					}
					return results;
				}
			};
			
			// Runs inline when already on a non-UI worker thread; otherwise the worker is handed
			// to a non-UI thread.
			if (EclipseThreadHelper.isThreadForNonUI())
			{
				subRunner.execute();
			}
			else
			{
				EclipseThreadHelper.executeWithoutUI(subRunner);
			}

			Object result = subRunner.getResult();

			// block again in case cancel occurred but the call returned a completed call before it was detected
			blockForCancel(myRequestID);

			// Thresholds in milliseconds: above 30000 is WARN, above 5000 is INFO, and anything
			// else is VERBOSE. A 12000 ms call therefore reports at INFO.
			long callDuration = System.currentTimeMillis() - callStartedAt;

			// Send this telemetry which we log out to Application Insights.
			if (callDuration > 30_000) {
				SolarTelemetry.trackEvent(eventId, callDate, callDuration, TelemetryThreshold.WARN);
			}else if(callDuration > 5_000) {						
				SolarTelemetry.trackEvent(eventId, callDate, callDuration, TelemetryThreshold.INFO);
			}else {
				SolarTelemetry.trackEvent(eventId, callDate, callDuration, TelemetryThreshold.VERBOSE);
			}

			parseStandardResults(uvSubroutines, result);
		}
		catch(SessionException e)
		{
			exc = e;
		}
		catch(IllegalArgumentException e)
		{
			exc = e;
		}
		catch(IndexOutOfBoundsException err)
		{
			// Index errors, for example a returned parameter array longer than args in
			// parseStandardResults, become a SessionException, so the error path below only sees
			// two exception types.
			exc = new SessionException("Error processing subroutine call", 0, err);
		}
		finally
		{
			// Always unregisters, even when a cancel check throws InvocationCanceledException.
			EclipseSubroutineManager.unregisterSubroutine(this);
			if (parentPane != null)
				parentPane.toString(); //ensure parentPane not garbage collected until the end of calling call()
		}

		// exc is only ever a SessionException or an IllegalArgumentException, which makes the cast
		// further down hold.
		if(exc != null)
		{
			if(this instanceof OESubroutine)
			{
				// A failed order-entry call marks its ledger defunct if it is not already, then
				// asks the session how to classify the illegal update.
				Ledger order = ((OESubroutine)this).getLedgerRecord();
				if(order != null)
				{
					String oid = order.getID();
					if(!order.isDefunct())
					{
						LOGGER.error("Order \"" + oid + "\" was not flagged defunct but should have been!");
						order.setOrderDefunct();
					}

					EclipseSession.FatalErrorTypes errorType = EclipseSession.getInstance().handleIllegalUpdateOrder(oid);

					// The three ledger error types throw IllegalLedgerException here, which skips
					// the close-on-error handling below.
					switch(errorType)
					{
					case IllegalLedgerUpdate:
					case IllegalLedgerUpdateType4:
					case IllegalLedgerDetailUpdate:
						throw new IllegalLedgerException(errorType);
					default:
						break;
					}
				}
			}

			// The original exception is rethrown, and the finally block still runs the fatal
			// handler before it propagates.
			try{
				if(exc instanceof IllegalArgumentException)
					throw (IllegalArgumentException)exc;

				throw (SessionException)exc;
			}
			finally{
				if(this.closeOnError)
				{
					String subroutineName = this.name;
					// For order-entry subroutines, the message names the program from args[8]
					// rather than the generic subroutine name.
					if(this instanceof OESubroutine)
						subroutineName = this.args[8];

					String userMessage = "An error occurred while making a call to the server and" + "\n" +
										 "Solar must close.  If this error persists, please" + "\n" +
										 "contact your System Administrator." + "\n" +
										 "Subroutine called: " + subroutineName + "\n" +
										 "Error Message: " + exc.getMessage();

					EclipseSession.getInstance().handleFatalException(exc, userMessage);
				}
			}
		}
		// Reached only on success; a cancel that arrived after the results were parsed still turns
		// the call into InvocationCanceledException.
		blockForCancel(myRequestID);
	}
	
	
	/**
	 * Checks the worker's result, logs any host warning, restores unchanged arguments, updates the
	 * image flag and copies the returned values back through setExecuteData, then hands the full
	 * arrays to parseResults.
	 */
	private void parseStandardResults(final UvSubroutine[] uvSubroutines, final Object result)
			throws SessionException
	{
		UvSubroutineResults[] uvSubroutineResults = null;
		String return_args[] = null;	
		String bizId = UID_BUSINESS_PREFIX + this.name + "!";
		int bizPosition = getIndexForSubroutineId(bizId, uvSubroutines);

		if (result != null)
		{
			if (result instanceof UvSubroutineResults[])
			{
				uvSubroutineResults = (UvSubroutineResults[])result;
			}
			else if (result instanceof Throwable)
			{
				// A SessionException produced inside the worker is rethrown as is; any other
				// Throwable is wrapped as fault "A".
				if (result instanceof SessionException)
				{
					throw (SessionException)result;
				}
				Throwable err = (Throwable)result;
				throw new SessionException("Unexpected Subroutine fault - A", 1, err);
			}
			else
			{
				// Any other object type makes this cast fail, and it is reported as fault "B" with
				// the actual class name.
				try {
					uvSubroutineResults = (UvSubroutineResults[]) result;
				}catch (Throwable err){
					String resultType = "null";
					if (result != null)
					{
						resultType = result.getClass().getName();
					}
					throw new SessionException("Unexpected Subroutine fault - B (" + resultType + ")", 1, err);
				}
			}
		}
		if (uvSubroutineResults == null)
		{
			String error = "The call to sessionDelegate.callSubroutines() returned null. This should never happen!";
			LOGGER.error(error);
			throw new SessionException(error);
		}
		// A host warning is logged with the effective program name but does not fail the call.
		if (uvSubroutineResults[bizPosition].hasWarning())
		{
			String error = uvSubroutineResults[bizPosition].getWarningMessage();
			String subroutineName;
			if (this.name.equals("JAVA.OE.CALL"))
			{
				subroutineName = this.args[8];
			}
			else
			{
				subroutineName = this.name;
			}
			LOGGER.error("Warning generated during call to subroutine. " + error + "Root cause was call to " + subroutineName);
		}


		return_args = uvSubroutineResults[bizPosition].getParamaters();

		// The same condition that added the image-check routine in
		// getStandardPostInvokeSubroutines, so its usage id is present in the batch. The third
		// returned parameter of that routine sets has_images.
		if(!img_chk_id.equals("") || !img_chk_type.equals(""))
		{
			int imageCheckRoutinePosition = getIndexForSubroutineId(UID_IMAGES, uvSubroutines);
			String[] imageCheckArgs = uvSubroutineResults[imageCheckRoutinePosition].getParamaters();
			has_images = Tools.uniBoolean(imageCheckArgs[2]);
		}

		// A returned value equal to the text \#\ is replaced by the argument that was sent. For
		// example, sent {"A","B"} and returned {"X","\#\"} become {"X","B"}.
		for(int i = 0; i < return_args.length; i++)
		{
			if (return_args[i].equals("\\#\\"))
			{
				return_args[i] = this.args[i];
			}
		}

		if(!execute_subr)
		{
			for(int i = 0; i < n_args; i++)
				this.args[i] = return_args[i];
		}

		// setExecuteData is overridable and copies the first n_args returned values; parseResults
		// then receives every routine's results, so a subclass can read the outputs of its own pre
		// and post routines.
		setExecuteData(return_args);
		parseResults(uvSubroutines, uvSubroutineResults);
	}
	
	
	/**
	 * Empty hook for subclasses. The index of any routine can be found by its usage id with
	 * getIndexForSubroutineId.
	 */
	protected void parseResults(UvSubroutine[] uvSubroutines, UvSubroutineResults[] uvSubroutineResults)
	{
		
	}
	
	/**
	 * A linear scan that returns the first routine whose usage id matches, or -1 when none
	 * matches.
	 */
	protected int getIndexForSubroutineId(String routineId, UvSubroutine[] uvSubroutines)
	{
		for (int idx = 0; idx < uvSubroutines.length; idx++)
		{
			if (routineId.equals(uvSubroutines[idx].getUsageId())) {
				return idx;
			}
		}
		return  -1;
	}
	
	
	/**
	 * Usage id of the business routine; for the name JAVA.READ.RECORD it is
	 * "!EclipseSubroutine!Business Routine: JAVA.READ.RECORD!".
	 */
	public final static String UID_BUSINESS_PREFIX = "!EclipseSubroutine!Business Routine: ";
	
	/**
	 * Batch order: standard pre routines, overridable pre routines, the business routine,
	 * overridable post routines, standard post routines.
	 */
	private ArrayList<UvSubroutine> buildSubroutineList()
	{
		ArrayList<UvSubroutine> subroutineList = new ArrayList<UvSubroutine>();
		// add pre-subroutines
		subroutineList.addAll(this.getStandardPreInvokeSubroutines());
		subroutineList.addAll(this.getPreInvokeSubroutines());
		
		// add back the requested subroutine
		UvSubroutine businessRoutine = new UvSubroutine(this.name, this.n_args, this.args);
		businessRoutine.setUsageId(UID_BUSINESS_PREFIX + this.name + "!");
		// Only the business routine gets the listener decorator, so host prompts are handled only
		// for messages sent during that routine.
		businessRoutine.installUvSubroutineListener(this.uvSubroutineListenerDecorator);
		
		subroutineList.add(businessRoutine);

		// add post subroutines
		subroutineList.addAll(this.getPostInvokeSubroutines());
		subroutineList.addAll(this.getStandardPostInvokeSubroutines());
		
		return subroutineList;
	}
	
	
	/**
	 * support method to retrieve the standard pre invoke routines
	 * @return Collection which includes C.O.E., GL close dates and TTY data
	 */
	protected final Collection<UvSubroutine> getStandardPreInvokeSubroutines()
	{
		// With both session flags on, the list is the common refresh, the GL date reset and then
		// the TTY data, and the business routine lands at index 3 when no overridable pre routines
		// are added.
		ArrayList<UvSubroutine> subroutineList = new ArrayList<UvSubroutine>();
		
		if (EclipseSession.getInstance().isCommonRefresh())
		{	
			EDynArray coe_data = new EDynArray();
			
			// Row 1 of the dynamic array holds the COE session id in value 1 and the active COE
			// order id in value 2.
			coe_data.set(1, 1, EclipseSession.getInstance().getCOESessionID());
			coe_data.set(1, 2, COEManager.getInstance().getActiveOID());
			
			UvSubroutine commonRefresh = new UvSubroutine("JAVA.REFRESH.COMMON", 2, new String[] {EclipseSession.getInstance().getCommonValues().toString(), coe_data.toString()});
			subroutineList.add(commonRefresh);			
		}
		if (EclipseSession.getInstance().isResetGlCloseDates())
		{
			UvSubroutine resetGlDates = new UvSubroutine("GL.CLOSE.DATE.RESET", 1, new String[] { Common.getField(64) });
			subroutineList.add(resetGlDates);
		}
		// Added on every call, so at least one routine always comes before the business routine.
		UvSubroutine setTTYData = new UvSubroutine("SOLAR.J2EE.SET.TTY.DATA", 2, new String[] {ClientResources.getTerminalID(), TTYData.getArray().toString()} );
		subroutineList.add(setTTYData);

		return subroutineList;
	}
	
	/**
	 * support method to report on any standard post invoke routines.
	 * @return Collection with any standard subroutines
	 */
	protected final Collection<UvSubroutine> getStandardPostInvokeSubroutines()
	{		
		ArrayList<UvSubroutine> subroutineList = new ArrayList<UvSubroutine>();
	
		if (!img_chk_id.equals("") || !img_chk_type.equals(""))
		{
			// Declared with 3 arguments, and the third returned parameter is what
			// parseStandardResults reads.
			UvSubroutine immageCheckSubroutine = new UvSubroutine("CHECK.FOR.IMAGES", 3, new String[] {img_chk_id, img_chk_type} );
			immageCheckSubroutine.setUsageId(UID_IMAGES);
			subroutineList.add(immageCheckSubroutine);
		}
		
		return subroutineList;
	}
	
	/**
	 * 
	* Method getPreInvokeSubroutines.
	* @return Collection<UvSubroutine>
	 * Description: Over-Ride me if you need to add some additional
	 * Subroutines to the call for your Subroutine.
	 */
	protected Collection<UvSubroutine> getPreInvokeSubroutines()
	{
		// Routines returned here run after the standard pre routines and shift the business
		// routine's position, which is why it is located by usage id.
		return new ArrayList<UvSubroutine>(0);
	}
	
	/**
	 * Method getPostInvokeSubroutines.
	 * @return Collection<UvSubroutine>
	 * Description: Over-Ride me if you need to add some additional
	 * Subroutines after the call for your Subroutine.
	 */
	
	protected Collection<UvSubroutine> getPostInvokeSubroutines()
	{
		// Routines returned here run after the business routine and before the optional image
		// check.
		return new ArrayList<UvSubroutine>(0);	
	}
	
	public long getLastCallBytesSent(){ return bytesSent;	}
	public long getLastCallBytesReceived(){ return bytesReceived;	}
	public long getLastCallStartTime(){ return startTime;	}
	public long getLastCallEndTime(){ return endTime;	}
	/**
	 * Covers only the host round trip of the last call; both values are 0 before the first call.
	 */
	public long getLastCallTime(){ return (endTime-startTime);	}
	
	/**
	 * Sums string lengths in characters rather than encoded bytes. A null entry throws inside the
	 * try and is skipped, so {"AB","",null,"XYZ"} counts 5.
	 */
	private long getArgumentBytes(String args[])
	{
		long bytes = 0;
		for(int count = 0; count < args.length;count++)
		{
			try{
				bytes = bytes + args[count].length();
			}catch(Exception e){}	
		}
		return bytes;
	}
	/**
	 * support method to block until the cancel has finished
	 */
	private void blockForCancel(String myRequestID)
	{
		// Waits while a cancel is in progress, keeps waiting after an interrupt, then checks
		// whether the request id changed.
		synchronized (cancelLock)
		{
			while (this.cancelInProgress)
			{
				try
				{
					this.cancelLock.wait();
				}
				catch (InterruptedException e)
				{
				}
			}
			checkForCancel(myRequestID);
		}
	}
	
	private void checkForCancel(final String myRequestID)
	{
		synchronized (this.cancelLock)
		{
			// Compares references rather than text. cancel() always assigns a new string, so a
			// caller that captured the old id sees a mismatch, and a non-cancelable call compares
			// null with null and passes.
			if (myRequestID != this.requestID)
				throw new InvocationCanceledException(this);
		}
	}
	/**
	 * 
	* buildArgumentList.
	* @return String
	 * Description: Builds the argument list shown in the
	 * Network  Activity Monitor.
	 */
	private String buildArgumentList()
	{
		// With no GL override, name X, two arguments "a" and "b" and no image check, the result is
		// empty, SEP, X, SEP, 2, SEP, SEP, SEP, a, SEP, b, SEP.
		StringBuffer argList = new StringBuffer();
		String glCloseDt = "";
		// The GL close date is included only when the common data reports an override.
		if (Common.hasGLOverride()){
			glCloseDt = Tools.lower(Common.getField(64));
		}
		argList.append(glCloseDt);
		argList.append(SEP_CHAR);
		argList.append(this.name);
		argList.append(SEP_CHAR);
		argList.append(this.n_args);
		argList.append(SEP_CHAR);
		argList.append(this.img_chk_id);
		argList.append(SEP_CHAR);
		argList.append(this.img_chk_type);
		argList.append(SEP_CHAR);
		
		for(int argPos = 0; argPos < this.args.length; argPos++)
		{
			argList.append(this.args[argPos]);
			argList.append(SEP_CHAR);
		}
		
		return argList.toString();
	}
	
	private String buildErrorAddlData(String subroutineName, String[] params)
	{
		StringBuffer s = new StringBuffer();

		s.append("Subroutine Name:").append(subroutineName).append('\n');

		// Arguments are numbered from 1 in the message, so args[0] is shown as "Argument #1".
		for(int j = 0; j < params.length; j++)
		{
			s.append("Argument #").append(j+1).append(": ").append(params[j]).append('\n');
		}

		return s.toString();
	}

	/**
	* Method setExecuteData.
	* @param passed_data
	*/
	protected void setExecuteData(String[] passed_data)
	{
	   // Overridable. Any override that keeps this copy needs passed_data to hold at least n_args
	   // entries, or the copy throws an index error that call() wraps into a SessionException.
	   call_status = COMPLETED;

	   for(int i = 0; i < n_args; i++)
		args[i] = passed_data[i];
	}

	/**
	 * 
	* Method doImageCheckOnCall.
	* @param image_check_id
	* @param image_check_type
	* Description:
	* image_check_id can be a single ID or multiple IDs as an EDynArray
	* 
	 */
	public void doImageCheckOnCall(String image_check_id, String image_check_type)
	{
		// Either value non-empty turns on the image check for the next call; the id may hold
		// several ids packed as a dynamic array.
		this.img_chk_id = image_check_id;
		this.img_chk_type = image_check_type;
	}
	
	public boolean getImageFlag()
	{
		// Stays false unless an image check ran in the last call; call() resets it before every
		// call.
		return has_images;
	}
	
	/**
	 * 
	* Method getResponse.
	* @return String
	 * Description: 
	* this is the response from an "events" send.  The messages could be:
	* PROCESS_DATA
	* SHOW.STATEMENT
	* ABC_
	* UET_
	* YES_NO_PROMPT
	* 
	 */
	public String getResponse()
	{
		// Nothing in this class assigns call_response, so it stays "" unless a subclass sets it.
		return call_response;
	}


	/**
	 * set the GUI element to display related messages
	 * @param parent
	 */
	public void setParentPane(ContentPane parent) {
		// Replaces the weak reference, so the pane must still be strongly held elsewhere for host
		// prompts to find it.
		this.parentPane = new WeakReference<>(parent);
		}


	/**
	 * Sets whether an error during the call is treated as fatal. The flag is
	 * passed to the host with the call, and when set a failed call closes Solar.
	 * By default, EclipseSubroutine uses close on error.
	 *
	 * @param close boolean representing the close on error flag
	 */
	public void setCloseOnError(boolean close)
	{
		// The flag is sent with each host call, and when it is true a failed call goes through
		// handleFatalException with a user message naming the subroutine.
		this.closeOnError = close;
	}
	
	/**
	 * If this method is set to true, then the call may be canceled with the cancel()
	 * method or given a timeout. It may not be changed once the subroutine has been invoked.
	 * @param cancelable
	 */
	public void setCancelable(boolean cancelable)
	{
		// Only allowed before the first call, because call() captures requestID at its start.
		if (this.wasInvoked)
			throw new IllegalStateException("Cancelable may not be changed after the subroutine has been invoked");
			
		// The lock orders this update against checkForCancel and cancel().
		synchronized (this.cancelLock)
		{
			this.cancelable = cancelable;
			// setup request ID so that when the start of call happens, there is no race condition
			if (this.cancelable)
			{
				if (this.requestID == null)
				{
					// Needs a logged-in session, because the id is built from the session token's
					// uuid.
					String token = EclipseSession.getSessionDelegate().getSessionToken().getUuid();
					// The id has the form token:hex counter, for example a token followed by ":1a"
					// when the counter is 26.
					this.requestID = token + ":" + Long.toHexString(nextRequestID++);
					if (nextRequestID < 1)
					{
						// Keeps the counter positive after a wrap, so ids stay within 1 and up.
						nextRequestID = 1;
					}
				}
			}
			else
				this.requestID = null;
		}
	}
	
	/**
	 * Execute a cancel instruction -- note this call will happen on the calling thread
	 */
	public void cancel() throws SessionException
	{
		// Runs the abort on the caller's thread and blocks it until the host answers.
		if (!this.cancelable)
			throw new IllegalStateException("Subroutine not declared as cancellable, cannot be canceled");
		
			
		// Set before the abort is sent, so any call() that reaches blockForCancel meanwhile waits
		// for it.
		this.cancelInProgress = true;
		// The abort is a separate, non-cancelable subroutine that carries this call's current
		// request id as its only argument.
		EclipseSubroutine cancelCall = new EclipseSubroutine("SOLAR.J2EE.ABORT.CALL", 1);
		cancelCall.setArg(0, this.requestID);
		try
		{
			cancelCall.call();
		}
		catch (SessionException err)
		{
			// On failure the flag is cleared and waiters are woken, but requestID is left
			// unchanged, so the pending call continues rather than reporting a cancel.
			this.cancelInProgress = false;
			synchronized (cancelLock)
			{
				cancelLock.notifyAll();
			}
			throw err;
		}
		this.cancelInProgress = false;
		synchronized (cancelLock)
		{
			String token = EclipseSession.getSessionDelegate().getSessionToken().getUuid();
			// The new id makes the pending call's captured id differ, which turns its next
			// blockForCancel into InvocationCanceledException.
			this.requestID = token + ":" + Long.toHexString(nextRequestID++);
			cancelLock.notifyAll();
		}
	}


	// Some constants for common messages.
	public final static String ILLEGAL_UPDATE 	= "UPDATE.ERROR:";
	/**
	 * The decorator compares the start of each host message with these prefixes to choose a
	 * handler.
	 */
	public final static String PROCESS_DATA 	= "PROCESS_DATA";
	public final static String SHOW 			= "SHOW.STATEMENT";
	public final static String ABC 				= "ABC_";
	public final static String UET_OPTION 		= "UET_";  //to support UET only
	public final static String YES_NO_PROMPT 	= "YES_NO_PROMPT";
	public final static String DEBUG_PRINT  	= "DEBUG.PRINT";
	public final static String AUTH_PROMPT  	= "AUTH_PROMPT";
	public final static String FORMS_STATUS 	= "FORMS_STATUS";
	public final static String SOLAR_PROMPT 	= "!SOLAR_PROMPT!";
	public final static String CLIENT_IP 		= "!CLIENT_IP_ADDRESS!";
	public final static String PRINT_AND_VERIFY_ALIGN = "PRINT_AND_VERIFY_ALIGN";
	public final static String GP_CHECK = "!GP_CHECK!";
	public final static String PVRQ_REASON_OPT = "PVRQ_REASON_PROMPT";

	
	
	/**
	 * Usage id that parseStandardResults uses to find the image-check results in the batch.
	 */
	public final static String UID_IMAGES = "!EclipseSubroutine!ImageCheck Routine: CHECK.FOR.IMAGES!";
	
	private UvSubroutineListenerDecorator uvSubroutineListenerDecorator;
	
	/**
	 * Installed on the business routine. It answers host requests that arrive while that routine
	 * runs, and each reply string is sent back to the host.
	 */
	private class UvSubroutineListenerDecorator implements UvSubroutineListener
	{
		UvSubroutineListener realListener = null;
		
		/**
		 * Prefixes are tested in this order and the first match wins. A message matching none of
		 * them goes to the caller's listener, or throws IllegalStateException when no listener was
		 * set.
		 */
		public String onMessage(String message)
		{
			String returnData = "";
			
			if (message.startsWith(EclipseSubroutine.ILLEGAL_UPDATE))
			{
				returnData = processIllegalLedgerUpdate(message);
			}
			else if (message.startsWith(EclipseSubroutine.PROCESS_DATA))
			{
				returnData = processRequestForProcessInformation(message);
			}
			else if (message.startsWith(EclipseSubroutine.SHOW))
			{
				returnData = processShowStatement(message);
			}
			else if (message.startsWith(EclipseSubroutine.DEBUG_PRINT))
			{
				returnData = processDebugPrint(message);
			}
			else if (message.startsWith(EclipseSubroutine.ABC))
			{
				returnData = processABC(message);
			}
			else if (message.startsWith(EclipseSubroutine.UET_OPTION))
			{
				returnData = processUET(message);
			}
			else if (message.startsWith(EclipseSubroutine.YES_NO_PROMPT))
			{
				returnData = processYesNoPrompt(message);
			}
			else if (message.startsWith(EclipseSubroutine.CLIENT_IP))
			{
				returnData = processClientIPAddress();
			}
			else if (message.startsWith(EclipseSubroutine.AUTH_PROMPT))
			{
				returnData = processAuthPrompt(message);
			}
			else if (message.startsWith(EclipseSubroutine.FORMS_STATUS))
			{
				returnData = processFormsStatus(message);
			}
			else if (message.startsWith(EclipseSubroutine.SOLAR_PROMPT))
			{
				returnData = processSolarPrompt(message);
			}
			else if (message.startsWith(EclipseSubroutine.PRINT_AND_VERIFY_ALIGN))
			{
				returnData = processPrintAndVerifyAlign(message);
			}
			else if (message.startsWith(EclipseSubroutine.GP_CHECK))
			{
				returnData = processGPCheck(message);
			}
			else if (message.startsWith(EclipseSubroutine.PVRQ_REASON_OPT))
			{
				returnData = processReasonPrompt(message);
			}
			else
			{
				if (this.realListener == null)
					throw new IllegalStateException("Subroutine requested 2 way communication but there is no UvSubroutineListener installed. Received request:"+ message);
				
				returnData = this.realListener.onMessage(message);
			}
			
			return returnData;
		}

		/**
		 * Logs the failure with a fresh Throwable for its stack and maps the first element of the
		 * message to a fatal error type and code. The reply is always empty.
		 */
		private String processIllegalLedgerUpdate(String message)
		{
			String reply = "";
			Throwable t = new Throwable("Illegal Update Stack");
			String subroutineData = buildErrorAddlData(name, args);
			LOGGER.fatal("Illegal Ledger Update", t, subroutineData);
			EDynArray messageArray = new EDynArray(message);
			String errorType = messageArray.remove(1).toString();
			// Field 3 split on ":" is the error code, and fields 1 to 2 form the type. For
			// example, "UPDATE.ERROR:LED:4" gives the type UPDATE.ERROR:LED and the code 4.
			String errorCode = (errorType == null) ? "" : Tools.field(errorType, ":", 3).trim();
			String finalErrorCode = "";

			errorType = Tools.field(errorType, ":", 1, 2);

			EclipseSession.FatalErrorTypes fatalErrorType;

			switch(errorType)
			{
			case EclipseSubroutine.ILLEGAL_UPDATE + "LED":
				// Ledger code 4 has its own type and code ILU:4; any other ledger code becomes ILU
				// followed by that code, such as ILU:7.
				if(errorCode.equals("4"))
				{
					fatalErrorType = EclipseSession.FatalErrorTypes.IllegalLedgerUpdateType4;
					finalErrorCode = "ILU:4";
				}
				else
				{
					fatalErrorType = EclipseSession.FatalErrorTypes.IllegalLedgerUpdate;
					finalErrorCode = "ILU:" + errorCode;
				}
				break;
			case EclipseSubroutine.ILLEGAL_UPDATE + "LD":
				fatalErrorType = EclipseSession.FatalErrorTypes.IllegalLedgerDetailUpdate;
				finalErrorCode = "ILDU:" + errorCode;
				break;
			case EclipseSubroutine.ILLEGAL_UPDATE + "GL":
				fatalErrorType = EclipseSession.FatalErrorTypes.IllegalGeneralLedger;
				finalErrorCode = "GL";
				break;
			case EclipseSubroutine.ILLEGAL_UPDATE + "AR":
				fatalErrorType = EclipseSession.FatalErrorTypes.IllegalAR;
				finalErrorCode = "AR";
				break;
			default:
				fatalErrorType = EclipseSession.FatalErrorTypes.IllegalUpdate;
				finalErrorCode = "OTHER";
			}

			// The rest of the message is shown to the user, with each (char)254 delimiter replaced
			// by a newline.
			message = messageArray.toString().replace((char)254, '\n');

			EclipseSession.getInstance().handleFatalException(t, message, fatalErrorType, finalErrorCode);

			return reply;
		}

		/**
		 * Builds a diagnostic reply: session and environment details, a dump of every JVM thread
		 * with its lock state and stack, and sequence data. The order id comes from field 2 of the
		 * message.
		 */
		private String processRequestForProcessInformation(String message)
		{
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			String pid_name = ManagementFactory.getRuntimeMXBean().getName();
			long[] threadIds = bean.getAllThreadIds();

			EDynArray messageData = new EDynArray(message);
			String order_id = messageData.toString(2);

			// Integer.MAX_VALUE asks for the full stack of each thread.
			ThreadInfo[] infos = bean.getThreadInfo(threadIds, Integer.MAX_VALUE);

			EDynArray addlData = new EDynArray();
			EDynArray threadData = new EDynArray();

			addlData.set(1, EclipseSession.getUserID());
			addlData.set(2, EclipseSession.getLicenseId());
			addlData.set(3, MessageDispatcher.getLocalAddress());
			addlData.set(4, pid_name);
			addlData.set(5, order_id);
			addlData.set(6, OSVersion.getInstance().getOSName());
			addlData.set(7, System.getProperty("java.version") + " (" + System.getProperty("java.vm.version") + ")");
			addlData.set(8, EclipseMainWindowFX.getInstance().getUpTimeFormatted());

			EclipseFrame[] windows = EclipseWindowController.getInstance().getOpenWindows();

			for (EclipseFrame window : windows) {
				JPanel panel = window.getContentPane();
				if((panel != null) && (panel instanceof OrderEntry)){
					OrderEntry oe = (OrderEntry)panel;
					Ledger led = oe.getLedger();

					if((led != null) && (led.getID() != null)) {
						// When an open order-entry window holds that order, attribute 8 is set to
						// the ledger dump instead of the uptime.
						if(led.getID().equals(order_id)){
							EDynArray ledDump = new EDynArray(led.toString());
							addlData.set(8,ledDump.lowerString(1));
							break;
						}
					}
				}
			}
						
			int thread_ct = 0;
			
			for(ThreadInfo info : infos)
			{
				StackTraceElement[] stack = info.getStackTrace();

				thread_ct++;
				// Each thread gets its own row: attribute 1 holds six detail values, and attribute
				// 2 collects its stack frames.
				threadData.set(thread_ct, 1, 1, "Thread Name: " + info.getThreadName() + " (" + info.getThreadId() + ")");
				threadData.set(thread_ct, 1, 2, "Thread Status:  " + info.getThreadState());

				threadData.set(thread_ct, 1, 3, "Related Thread: " + info.getLockOwnerName() + " (" + info.getLockOwnerId() + ")");
				threadData.set(thread_ct, 1, 4, "Lock Info: " + info.getLockInfo());
				threadData.set(thread_ct, 1, 5, "Lock Name: " + info.getLockName());
				threadData.set(thread_ct, 1, 6, "Executing Native Code: " + info.isInNative());

				for(StackTraceElement one_line : stack)
				{
					threadData.set(thread_ct, 2, -1, one_line.toString());
				}
			}

			EDynArray seqData;

			try{
				seqData = LedgerHostCallManager.getInstance().getSequenceData();
			} catch(Exception ex)
			{
				// A failure to read sequence data is reported inside the reply rather than thrown,
				// so the host still receives an answer.
				seqData = new EDynArray();
				seqData.set(1, "<b><i>Unable to get Sequence Data!</i></b>");
				seqData.set(2, "<i>Exception Message: " + ex.getMessage() + "</i>");
			}

			return addlData.lowerString(1) + "\u00fe" + threadData.lowerString(1) + "\u00fe" + seqData.lowerString(1);
		}

		/**
		 * Shows the message without its first element. The pickpause path uses EclipseOptionPane
		 * and replies "", and the other path replies COMPLETED_SHOW.
		 */
		private String processShowStatement(String message)
		{
			String reply = "";
			EDynArray mess = new EDynArray(message);
			mess.remove(1).toString();

			// Matches only when some text follows an occurrence of pickpause, because split drops
			// trailing empty pieces; a message that ends in PICKPAUSE takes the else branch.
			if(message.toLowerCase().split("pickpause").length > 1){
				EclipseOptionPane.showMessageDialog("Debug : " + name, null, mess, "Debug : " + name, EclipseOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(null, mess, "Debug : " + name, JOptionPane.INFORMATION_MESSAGE);
				reply = "COMPLETED_SHOW";
			}
			return reply;
		}

		/**
		 * Prints to standard output and always replies COMPLETED_DEBUG_PRINT, whatever the type.
		 */
		private String processDebugPrint(String message)
		{
			String reply = "";
			EDynArray mess = new EDynArray(message);
			String type = mess.remove(1).toString();

			// LD prints attributes 1 to 200, LED prints 1 to 149, and LED-OLED prints both arrays
			// side by side. LED-OLED also ends in LED, so the second test excludes it.
			if(type.endsWith("LD"))
			{
				EDynArray ld = mess.raise(1);
				for(int attb = 1; attb <= 200; attb++)
					System.out.println(attb + ") " + ld.toString(attb));

			}else if(type.endsWith("LED") && !type.endsWith("LED-OLED"))
			{
				EDynArray led = mess.raise(1);
				for(int attb = 1; attb < 150; attb++)
					System.out.println(attb + ") " + led.toString(attb));

			}else if(type.endsWith("LED-OLED"))
			{
				EDynArray led = mess.raise(1, 2);
				EDynArray oled = mess.raise(2, 2);

				for(int attb = 1; attb < 150; attb++)
					System.out.println(attb + ") " + led.toString(attb) + " | " + oled.toString(attb));
			}
			else
			{
				System.out.println(mess.toString());
			}

			reply = "COMPLETED_DEBUG_PRINT";
			return reply;
		}

		/**
		 * Needs a live parent pane. ABC_CODE shows a code table and ABC_COMMENT asks for a
		 * comment; any other action, or a missing pane, replies "".
		 */
		private String processABC(String message)
		{
			String reply = "";
			EDynArray response_data = new EDynArray(message);

			if(EclipseSubroutine.this.parentPane.get() != null)
			{
				String what_to_do = response_data.remove(1).toString();

				if(what_to_do.equals(EclipseSubroutine.ABC + "CODE"))
				{
					EDynArray data = new EDynArray(Tools.raise(response_data));
					reply = showABCCodeSelection(data);
				}
				else if(what_to_do.equals(EclipseSubroutine.ABC + "COMMENT"))
				{
					reply = showABCCommentDialog();
				}
			}
			else
			{
				// The error is only logged with the calling trace attached; the empty reply still
				// goes back to the host.
				IllegalStateException err  = new IllegalStateException("Missing required parent window.  This may cause an inifinite loop");
				if (callingTrace != null)
					err.addSuppressed(callingTrace);
				LOGGER.error("Error while processing an ABC request", err);
			}

			return reply;
		}

		/**
		 * The dialog's owner is the Frame that contains the parent pane. Fields 3, 2 and 4 of the
		 * message supply the dialog's data, and the chosen reason id is the reply.
		 */
		private String processReasonPrompt(String message)
		{
			String reply = "";
			EDynArray data = new EDynArray(message);

			if(EclipseSubroutine.this.parentPane.get() != null)
			{
				Container container = Tools.findContainerParentObject(EclipseSubroutine.this.parentPane.get().getParentFrame()
						.getActualContainer(), Frame.class);
				Frame owner = (Frame) container;
				reply = ResolveVariancePane.getReasonIDFromDialog(data.get(3), data.get(2), owner, data.toString(4));
			}
			else
			{
				LOGGER.error("Missing parent window to processReasonPrompt. This may cause infinit loop.");
			}

			return reply;
		}
		
		/**
		 * UET_CODE logs the order's UET data and replies COMPLETED_UET; UET_SELECT asks for a
		 * code, and UET_COMMENT asks for a comment with blank text not allowed.
		 */
		private String processUET(String message)
		{
			String reply = "";
			EDynArray response_data = new EDynArray(message);
			
			ContentPane parentPane = EclipseSubroutine.this.parentPane.get();

			if(parentPane != null)
			{
				String what_to_do = response_data.remove(1).toString();

				if(what_to_do.equals(EclipseSubroutine.UET_OPTION + "CODE"))
				{
					// After the action is removed, the next element is the order id, and the
					// remaining elements are the UET data.
					String oid = response_data.remove(1).toString();

					EDynArray uetData = response_data;

					UET.logProcessOrderUET(parentPane, oid, new EDynArray(uetData));
					reply =  "COMPLETED_UET";
				}
				else if(what_to_do.equals(EclipseSubroutine.UET_OPTION + "SELECT"))
				{
					EDynArray uetIDs = new EDynArray(Tools.raise(response_data));
					reply = showUETCodeSelection(uetIDs, true);
				}
				else if(what_to_do.equals(EclipseSubroutine.UET_OPTION + "COMMENT"))
				{
					reply = getUETComment(true);
				}
			}
			else
			{
				IllegalStateException err  = new IllegalStateException("Missing required parent window.  This may cause an inifinite loop");
				if (EclipseSubroutine.this.callingTrace != null)
					err.addSuppressed(EclipseSubroutine.this.callingTrace);
				LOGGER.error("Error while processing a UET request", err);
			}

			return reply;
		}

		private String showUETCodeSelection(EDynArray uetIDs, boolean required)
		{
			ContentPane parentPane = EclipseSubroutine.this.parentPane.get();
			MenuTableDialog code_table = new MenuTableDialog(parentPane, "Auto UET Codes", uetIDs.get(2), uetIDs.get(1));
			code_table.setTableSize(300,100);
			code_table.showDialog();

			// The dialog reopens until a row is chosen, so a required selection cannot be
			// dismissed.
			while(required && code_table.getSelectedRow() < 0)
				code_table.showDialog();

			return code_table.getSelectedID();
		}

		private String getUETComment(boolean required)
		{
			ContentPane parentPane = EclipseSubroutine.this.parentPane.get();
			// A required comment disallows blank text; getID returns the entered text as the
			// reply.
			boolean blank_allowed = !required;
			TextAreaDialog dialog = new TextAreaDialog("getComment","Unquality Event Tracking Comment", 5, 50, false,false, blank_allowed);
			EclipseWindowController.showDialog(parentPane, dialog, true);
			return dialog.getID();
		}

		/**
		 * Replies "1" for yes and "" for any other answer. The parent pane's title is used only
		 * when field 3 is non-empty.
		 */
		private String processYesNoPrompt(String message)
		{
			ContentPane parentPane = EclipseSubroutine.this.parentPane.get();
			EDynArray data = new EDynArray(message);
			String mess = data.toString(2);
			String promptTitle = "Y/N Prompt";

			if(parentPane != null && !data.toString(3).isEmpty())
			{
				promptTitle = parentPane.getTitle();
			}

			String reply = "Y";

			int response = EclipseOptionPane.showConfirmDialog("yes_no_prompt", parentPane, mess, promptTitle, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

			reply = (response==EclipseOptionPane.YES_OPTION) ? "1" : "";

			return reply;
		}

		private String processClientIPAddress()
		{
			return MessageDispatcher.getLocalAddress();
		}

		/**
		 * When field 3 names a window title, the forms prompt opens over the last open window
		 * whose title starts with it, and a branch of "*" is sent as empty. The reply is "1" when
		 * forms end up enabled.
		 */
		private String processFormsStatus(String message)
		{
			EDynArray data = new EDynArray(message);

			if(!data.toString(3).isEmpty())
			{
				String branch = data.toString(2);
				String title = data.toString(3);
				
				if(branch.equals("*"))
					branch = "";
				
				ContentPane parent = null;

				EclipseFrame[] windows = EclipseWindowController.getInstance().getOpenWindows();
				
				for (EclipseFrame frame : windows)
				{
					ContentPane pane = frame.getContentPane();

					if (pane != null) {
						if (pane.getTitle().startsWith(title))
						{
							parent = pane;
						}
					}
				}

				EclipseForms.promptForEclipseForms(parent, branch);
			}

			if(EclipseForms.isEclipseFormsEnabled())
				return "1";

			return "";
		}

		/**
		 * Builds an option dialog from the message. The first open window whose title contains
		 * field 2 is the parent, and the reply is the label of the chosen button.
		 */
		private String processSolarPrompt(String init_data)
		{
			EDynArray data = new EDynArray(init_data);
			String parent_title = data.toString(2);
			EDynArray buttons = data.raise(3, 1);
			String help_id = data.toString(4);
			String title = data.toString(5);
			String message = data.raise(6,1).toString();
			int message_type = data.toInt(7);

			ContentPane parent = null;
			EclipseFrame[] windows = EclipseWindowController.getInstance().getOpenWindows();

			for (EclipseFrame frame : windows)
			{
				ContentPane pane = frame.getContentPane();

				if(pane != null) {
					if (pane.getTitle().contains(parent_title))
					{
						parent = pane;
						break;
					}
				}
			}

			// With no buttons in field 3, a single OK button is used.
			if(buttons.dcount() < 1)
			{
				buttons = new EDynArray("OK");
			}

			String[] options = new String[buttons.dcount()];

			for(int ct = 0; ct < buttons.dcount(); ct++)
			{
				options[ct] = buttons.toString(ct+1);
			}

			int ans = EclipseOptionPane.showOptionDialog(help_id, parent, message, title, message_type, options, 0);

			// A negative answer, such as from closing the dialog, replies ""; otherwise index 1 of
			// Yes and No replies "No".
			if(ans >= 0)
				return options[ans];

			return "";
		}

		/**
		 * Prints the document in blocking mode, then asks the user to verify alignment. Reprint,
		 * Continue, Next and Abort reply 1 to 4; anything else, or an empty document id, replies
		 * "".
		 */
		private String processPrintAndVerifyAlign(String message)
		{
			ContentPane parentPane = EclipseSubroutine.this.parentPane.get();
			String reply = "";
			EDynArray data = new EDynArray(message);

			if(!data.toString(2).isEmpty())
			{
				String docID = data.toString(2);
				String formType = data.toString(3);

				// Strips the optional DOC# and FORM# tags, so "DOC#123" becomes "123".
				if(docID.startsWith("DOC#"))
					docID = docID.substring(4);

				if(formType.startsWith("FORM#"))
					formType = formType.substring(5);

				if(!docID.equals(""))
				{
					String location = Common.getField(60);

					ReportPrintJob printJob = new ReportPrintJob(docID);

					printJob.setDeleteDocument("1");
					printJob.setForm(formType);
					printJob.setPrinterLocation(location);
					printJob.setBlockOnPrint(true);
					printJob.print(parentPane);

					VerifyFormAlignment vfa = new VerifyFormAlignment();
					String ret_val = EclipseWindowController.showDialog(parentPane, vfa, true);

					if(ret_val.equals("Reprint"))
						reply = "1";
					else if(ret_val.equals("Continue"))
						reply = "2";
					else if(ret_val.equals("Next"))
						reply = "3";
					else if(ret_val.equals("Abort"))
						reply = "4";
				}
			}

			return reply;
		}
		
		/**
		 * Replies "1" if the user is authorized, "0" if not, and "2" when no open order-entry or
		 * job-bid window holds that order.
		 */
		private String processGPCheck(String message)
		{
			EDynArray data = new EDynArray(message);
			String oid = data.toString(2);
			String key = data.toString(3);
			String prompt = data.toString(4);
			Ledger ledger = null;
			ContentPane parent = null;

			EclipseFrame[] windows = EclipseWindowController.getInstance().getOpenWindows();
			for (EclipseFrame window : windows) {
				JPanel panel = window.getContentPane();
				if (panel != null)
				{
					if (panel instanceof OrderEntry)
					{
						OrderEntry oe = (OrderEntry) panel;
						ledger = oe.getLedger();
					}
					else if (panel instanceof JobBidMaintenance)
					{
						JobBidMaintenance job = (JobBidMaintenance) panel;
						ledger = job.getLedger();
					}
					if (ledger != null)
					{
						if (ledger.getID().equals(oid))
						{
							parent = (ContentPane) panel;
							break;
						}
						else
						{
							// A ledger for another order is cleared, so only a match with the
							// requested order id survives the loop.
							ledger = null;
						}
					}
				}
			}


			if (ledger != null)
			{
				if (checkDoChangeGP(prompt, key, parent, ledger))
				{
					return "1";
				}
				else
				{
					return "0";
				}
			}
			return "2";
		}

		private boolean checkDoChangeGP(String prompt, String key, ContentPane parent, Ledger ledger)
		{
			// An empty result from isUserAuthorized means not authorized.
			if (!OrderTools.isUserAuthorized(prompt, key, parent, ledger).equals(""))
				return true;
			else
				return false;
		}

		
		/**
		 * Without an order id, authorization runs with no parent window; otherwise the open
		 * order-entry window for that order, if any, supplies the parent and the ledger. The reply
		 * is "1" when an authorizing user is returned.
		 */
		@Deprecated
		  private String processAuthPrompt(String message) 
		  { 
		    EDynArray auth_data = new EDynArray(message);
		    String prompt = auth_data.toString(2);
		    String key = auth_data.toString(3);
		    String comment = auth_data.toString(4);
		    int level = auth_data.toInt(5);
		    String oid = auth_data.toString(6);
		    // Element 7, raised one level, carries the authorization detail.
		    EDynArray detail = auth_data.get(7).raise(1);

		    String auth_user = "";
		    if (oid.equals(""))
		    {
		      auth_user = Authorization.getAuthorization(null, prompt, key, level, "", detail);
		    }
		    else
		    {
		      Ledger ledger = null;
		      OrderEntry parent = loadLedgerFromOpenFrame(oid);
		      if (parent != null)
		      {
		        ledger = parent.getLedger();
		      }
		      auth_user = OrderTools.isUserAuthorized(prompt, key, parent, level, comment, ledger);
		    }

		    return auth_user.isEmpty() ? "0" : "1";
		  }
		  
		  /**
		   * Returns the first order-entry window whose generated ledger has the given id, or null.
		   */
		  private OrderEntry loadLedgerFromOpenFrame(String oid){
			  EclipseFrame[] fs = EclipseWindowController.getInstance().getOpenWindows();
				for (int i=0; i<fs.length; i++) {
					if ((fs[i].getContentPane() instanceof OrderEntry)) {
						OrderEntry oe =(OrderEntry)fs[i].getContentPane();
						if ( oe.getLedgerGen() != null){
							Ledger ledger = oe.getLedgerGen().getLedger();
							if (ledger != null)
							{
								if ((ledger.getID().equals(oid))) {
									return oe;
								}
							}
						}
					}
				}

			  
			return null;
		  }

		private String showABCCodeSelection(EDynArray data)
		{
			ContentPane parentPane = EclipseSubroutine.this.parentPane.get();
			MenuTableDialog code_table = new MenuTableDialog(parentPane,"Auto ABC Codes", data.get(2), data.get(1));
			code_table.setTableSize(250,70);
			code_table.showDialog();

			// Unlike the UET selection, this one always forces a choice.
			while(code_table.getSelectedRow() < 0)
				code_table.showDialog();

			return code_table.getSelectedID();
		}

		private String showABCCommentDialog()
		{
			ContentPane parentPane = EclipseSubroutine.this.parentPane.get();
			// Passes true where getUETComment passes its blank_allowed flag, so an empty ABC
			// comment is accepted.
			TextAreaDialog com_dialog = new TextAreaDialog("EclSub3","ABC Event Tracking Comments", 5, 50, false,false, true);
			EclipseWindowController.showDialog(parentPane, com_dialog, true);
			String comment = com_dialog.getID();
			return comment;
		}
		
		/**
		 * Null leaves unmatched host messages to raise IllegalStateException in onMessage.
		 */
		public void setRealListener(UvSubroutineListener realListener)
		{
			this.realListener = realListener;
		}
		
	}
}
