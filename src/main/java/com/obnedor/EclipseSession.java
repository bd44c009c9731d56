package com.obnedor;

import com.obnedor.addon.creditcard.epa.EPAProcessing;
import com.obnedor.calltracking.CallTrackingStopWatch;
import com.obnedor.client.ClientResources;
import com.obnedor.customize.rules.RulesCache;
import com.obnedor.files.Ledger;
import com.obnedor.files.ReminderMessage;
import com.obnedor.files.TimeClock;
import com.obnedor.framework.exceptions.FatalSolarException;
import com.obnedor.framework.exceptions.IllegalLedgerDetailUpdateException;
import com.obnedor.framework.exceptions.IllegalLedgerDetailUpdateType4Exception;
import com.obnedor.framework.exceptions.IllegalLedgerUpdateException;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.LastValidationList;
import com.obnedor.locks.RecordLock;
import com.obnedor.log.SystemLogEntry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.logging.LogConfigurator;
import com.obnedor.login.EclipseIdpImplementation;
import com.obnedor.login.EclipseLoginService;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.mainwindow.TrayIconManager;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.microsoft.azure.SolarTelemetry;
import com.obnedor.microsoft.azure.TelemetryThreshold;
import com.obnedor.networkmonitor.SubroutineCallStats;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.scheduler.SchedulerUtilities;
import com.obnedor.system.SessionInformationService;
import com.obnedor.system.ThreadMonitorService;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.SessionDelegate;
import com.intuit.dms.application.eclipselogonservice.api.idp.IdpToken;
import com.intuit.dms.application.solarsessionmanagement.api.ErrorDetails;
import com.intuit.dms.application.solarsessionmanagement.api.IdpLoginState;
import com.intuit.dms.application.solarsessionmanagement.api.LdapLoginState;
import com.intuit.dms.application.solarsessionmanagement.api.LoginResults;
import com.intuit.dms.application.solarsessionmanagement.api.LoginState;
import com.intuit.dms.application.solarsessionmanagement.api.PreLoginState;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutine;
import com.intuit.dms.framework.unitools.net.UvSubroutineResults;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionType;
import com.microsoft.applicationinsights.telemetry.SeverityLevel;

import java.awt.TrayIcon;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * A class to handle logon of the session including establishing the socket connection
 * and logging on of the user Id. This class can be used instead of the native user
 * logon program, but appropriate Eclipse processes still need to be established
 * on the server.
 */
public class EclipseSession
{
	/** Reference to the instance */
	private static EclipseSession instance = null;

	/** Contains the listeners for this session. */
	private static EventListenerList listener_list = new EventListenerList();
	/** maximum size of the last subroutine queue */
	private static final int LAST_SUBROUTINE_QUEUE_SIZE = 50;

	/** Object used to instantiate a lock for the last subroutine queue */
	private static final Object LAST_SUBROUTINE_LOCK 		= new Object();
	/** Queue for the last n number of subroutine calls */
	private List<SubroutineCallStats>	lastSubroutinesCalled;

	/** Parameter sets for the last subroutine call */
	private String[] lastSubroutineParams;

	/** User name */
	private String system_user;
	
	/** User's password */
	private String passwd;
	/** Eclipse password */
	private String ecl_passwd;
	/** Hostname */
	private String hostname;
	/** Port ID */
	private String port_id;
	
	/** Stores the current account name */
	private String curr_acct_name = "";
	
	/** Host and Port Info used for displaying splash messages */
	private String hostPortInfo = "";
	
	/** Object to prevent thread collisions with the illegalUpdate orders */
	private Object illegalUpdateLock = new Object();
	
	/** Hashmap to track the orders that have had illegal ledger updates */
	private HashMap<String, FatalErrorTypes> illegalUpdateOrders;
	
	/** Session data containers */
	private UserSessionDataContainer[] user_data_containers;

	/** Boolean to indicate if the client is running to a host on a remote site or not */
	private boolean is_remote_session;

	/** String to indicate the name of the site, if this a remote session */
	private String remote_site_name = "";
	
	/** The JNDI context */
	private InitialContext jndiContext;
	
	/** debug mode? */
	private static boolean debugMode = false;
	
	/** Flag to indicate that Solar is handling a fatal exception */
	private boolean isHandlingFatalError = false;
	/** Flag to indicate that Solar has handled a fatal error and is now dying because it's unable to restart properly */
	private boolean isDyingMiserably = false;
	
	//Lock used for the session defunct order information
	private Object sessionIllegalUpdateLock = new Object();
	//Queue to keep track of multiple defunct orders to determine if we should prompt for an automatic reopen
	private HashMap<String, EDynArray> sessionIllegalUpdateOrders;
	
	/**
	 * Session delegate used to resolve all client server requests on the user's behalf.
	 */
	private SessionDelegate sessionDelegate;
	
	// The following two objects store the login state objects obtained from Solar Host.
	private LdapLoginState ldapLoginState;
	private IdpLoginState idpLoginState;

	/** List of strings representing common option values */
	private Hashtable<Integer, String> commonValues;
	
	/** Flag to indicated if common values need to be refreshed */
	private boolean commonRefresh = false;
	
	/** Flag to indicate if resetting the gl close date is necessary */
	private boolean resetGlCloseDates = false;
	/** Stores the relevant number of active sessions present at Solar login time */
	private int sessionCountAtLogin;
	
	/** Map of active connection reservations. */
	private Hashtable<Integer, ReservedConnection> reservedConnections = new Hashtable<Integer, ReservedConnection>();
	
	/** Object to prevent threads from stepping on each other. */
	private Object reservedConnectionLock = new Object();

	/** Defines the position number for Who */
	public static final int         AT_WHO              = 0;
	/** Defines the position number for Account. */
	public static final int         AT_ACCOUNT          = 1;
	/** Defines the position number for TTY. */
	public static final int         AT_TTY              = 2;
	
	/** message to pass to the handleFatalException message to not display a user dialog */
	public static String SUPPRESS_USER_MESSAGE = "%^SUPPRESS USER MESSAGE%^";

    
    /** constant for the field delimiter character */
    private static final char SEP_CHAR = (char) 255;

    /**
     * The outcome of a login attempt.
     */
    private enum LoginStatus
    {
        SUCCESS,
        FAILURE,
        INPROGRES
    }

    /**
     * A class which contains information about a defunct order.
     */
	private class DefunctOrderInformation
	{
    	/**
         * Class constructor.
         */
    	public DefunctOrderInformation()
		{
			clearDefunctInfo();
		}
    	
    	/**
         * Sets the defunct order information.
         *
         * @param oid The ledger name.
         * @param gid The gen ID (typically a sales order/etc)
         * @param viewonly Whether or not the order was view only. 
         */
    	public void setDefunctInfo(String oid, String gid, boolean viewonly)
    	{
    		defunctOID = oid;
    		defunctGID = gid;
    		defunctVO = viewonly;
    		
    		hasInfo = true;
    	}
    	
    	/**
         * Clears the defunct order information.
         */
    	public void clearDefunctInfo()
    	{
    		defunctOID = "";
    		defunctGID = "";
    		defunctVO = false;
    		
    		hasInfo = false;
    	}
    	
    	/**
         * Gets the defunct order information status.
         *
         * @return a boolean indicator as to whether or not the defunct order info has been set.
         */
    	public boolean hasDefunctInfo()
    	{
    		return hasInfo;
    	}
    	
    	/**
         * Gets the defunct OID.
         *
         * @return the order ID of the defunct order.
         */
    	public String getDefunctOID()
    	{
    		return defunctOID;
    	}
    	
    	/**
         * Gets the defunct GID.
         *
         * @return the genID of the defunct order.
         */
    	public String getDefunctGID()
    	{
    		return defunctGID;
    	}
    	
    	/**
         * Gets the defunct view only status.
         *
         * @return whether or not the defunct order was view only.
         */
    	public boolean getDefunctViewOnly()
    	{
    		return defunctVO;
    	}
    	
    	/** Bool flag indicating if a defunct order info has been set */
    	private boolean hasInfo;
    	/** Defunct order ID */
    	private String defunctOID;
    	/** Defunct order generation ID (used to determine sales order/etc */
    	private String defunctGID;
    	/** Defunct order view only status */
    	private boolean defunctVO;
	}
	
	//Reserved Connection object.
	public static class ReservedConnection
	{
	    //Connection identifier.
		public final int connectionId;
		//Array of StackTraceElement objects of when the connection was originally reserved.
		public final StackTraceElement[] primaryTrace;
		protected ReservedConnection(int connectionId)
		{
			this.connectionId = connectionId;
			// Records the stack of the reserving thread so that reservations left open can be
			// traced.
			primaryTrace = Thread.currentThread().getStackTrace();
		}
	}
	
	private static final Logger LOGGER = Logger.getLogger(EclipseSession.class);
		
	/**
	 * Protected constructor; use getInstance().
	 */
	protected EclipseSession()
	{
		//Check if this is a remote session
	    remote_site_name = System.getProperty("com.obnedor.site.name", "");
	    
		// A site name from a system property marks the session as remote; '~' stands for a space
		// in it.
		if (remote_site_name.length() > 0)
		{
			is_remote_session = true;
			remote_site_name = remote_site_name.replace('~', ' ');
		}
		
		createUserDataContainers();

		//init the last subroutine Queue
		lastSubroutinesCalled = new ArrayList<SubroutineCallStats>();
		
		illegalUpdateOrders = new HashMap<String, FatalErrorTypes>();
		sessionIllegalUpdateOrders = new HashMap<String, EDynArray>();
		
		/* Initializing tray icon */
		TrayIconManager.getInstance();
	}
	
	/**
	 * Obtains the instance.
	 */
	public static EclipseSession getInstance()
	{
		// Lazy creation has no synchronization, so calls from several threads at the same time
		// could build separate sessions.
		if (instance == null)
		{
			instance = new EclipseSession();
		}
		return instance;
	}

	/**
	 * Obtains the instance without creating it.
	 */
	public static EclipseSession pollInstance()
	{
		return instance;
	}
	
	/**
	 * Clears the instance.
	 */
	public static void clearInstance()
	{
		instance = null;
	}

	public TrayIcon getTrayIcon()
	{
		return TrayIconManager.getInstance().getTrayIcon();
	}

	/**
     * A static wrapper for determining if a session is remote or local.
     */
    public static boolean isRemoteSession()
    {
    	return instance == null ? false : getInstance().isRemoteSessionImpl();
    }
    
    /**
     * Return a boolean to indicate if the client is running to a host on a remote site or not.
     */
    private boolean isRemoteSessionImpl()
    {
        return is_remote_session;
    }
    
    /**
     * A static wrapper for getting the site name.
     */
    public static String getSiteName()
    {
    	return instance == null ? "" : getInstance().remote_site_name;
    }
	
	/**
	 * Handle an invalid session silently; close solar and display a friendly message.
	 */
	public void handleInvalidSession(Throwable exc)
	{
		String userMessage = "Your Solar session is no longer valid.\n"
							 + "The session could have been closed using the\n"
							 + "My Logged On Sessions screen or by a System Administrator.\n"
							 + "If this continues to occur, please contact your\n"
							 + "System Administrator.";
		
		handleFatalException(exc, userMessage);
	}
	

	/**
	 * Handle a fatal error of unknown type.
	 */
	public void handleFatalException(Throwable exc, String userMessage)
	{
		handleFatalException(exc, userMessage, null, FatalErrorTypes.Unknown, "");
	}
	
	/**
	 * Handle a fatal error of the given type.
	 */
	public void handleFatalException(Throwable exc, String userMessage, FatalErrorTypes errorType)
	{
		handleFatalException(exc, userMessage, null, errorType, "");
	}
	
	/**
	 * Handle a fatal error of the given type and error code.
	 */
	public void handleFatalException(Throwable exc, String userMessage, FatalErrorTypes errorType, String errorCode)
	{
		handleFatalException(exc, userMessage, null, errorType, errorCode);
	}
	
	/**
	 * Handle a fatal error of unknown type raised from the given root class.
	 */
	public void handleFatalException(Throwable exc, String userMessage, String rootClassName)
	{
		handleFatalException(exc, userMessage, rootClassName, FatalErrorTypes.Unknown, "");
	}
	/**
	 * Handle a fatal error in Solar for a given number of possible reasons.
	 *
	 * @param exc Exception associated with the error.
	 * @param userMessage The error message for the user.
	 * @param rootClassName The class the error originated from, if known.
	 * @param errorType The error type.
	 * @param errorCode The error code.
	 */
	public void handleFatalException(final Throwable exc, String userMessage, String rootClassName, FatalErrorTypes errorType, String errorCode)
	{
		final Throwable err;
		
		if (exc == null)
		{
			err = new IllegalStateException("Fatal error without an error?!");
		}
		else
		{
			err = exc;
		}
		
		// A fatal error that arrives after an earlier one already gave up on restarting waits ten
		// seconds, asks for a restart and ends the JVM at once.
		if (isDyingMiserably)
		{
            try
            {
                Thread.sleep(10000);
            }
            catch (InterruptedException ie) {}
            SolarTelemetry.trackException(exc, SeverityLevel.Critical);
            System.setProperty("restart", "true");
            System.exit(-1);
		}
		
		// Runs ten seconds after a Script or SolarLock error if nothing else has closed Solar. It
		// unlocks any open order ledgers and then exits for a restart.
		TimerTask forceTask = new TimerTask()
		{
			public void run()
			{
				SolarTelemetry.trackException(new FatalSolarException("Solar being closed due to a fatal error"), SeverityLevel.Critical);
				LOGGER.error("Solar being closed due to a fatal error", err);
				forceUnlockOrderEntryRecords();
				SolarLauncher.exitJvm(-4, SolarLauncher.ExitMode.RESTART, SolarLauncher.CommonPreservation.ABANDON);
			}
		};
		
		// Runs thirty seconds after an inactivity error unless the user picks "Keep Me Logged On".
		// It writes an INACTIVE crash marker for the user and then logs off silently.
		TimerTask inactiveTask = new TimerTask()
		{
			public void run()
			{
				SolarTelemetry.trackEvent("SOLAR.INACTIVE-CLOSING", TelemetryThreshold.INFO);
				EDynArray inactive = new EDynArray();
				inactive.set(1, "INACTIVE");				
				Tools.writeRecord("MISC.DATA","SOLAR.CRASH~" + EclipseSession.getUserID(), inactive);
				LOGGER.error("Solar being closed due to inactivity", err);
				EclipseMainWindowFX.setSilentShutdownMode(true);
				EclipseMainWindowFX.getInstance().logoff(false,true);
			}
		};

		boolean killSolar = true;
		
		//Replace the field marks with newline characters.
		userMessage = userMessage.replace('\u00fe', '\n');
		
		EDynArray crashData = new EDynArray();
		DefunctOrderInformation defunctOrderInfo = new DefunctOrderInformation();
		// The timer is created on every call but only gets a task in the Script, SolarLock and
		// Inactive cases.
		Timer timer = new Timer("Inactive Session Timer");
	
		switch (errorType)
		{
			case FatalException:
				//Give Solar the OK to auto restart itself.
				if (! isDyingMiserably)
				{	
					//Generates crash data for this error.
					isDyingMiserably = true;
					prepSolarForRestart(err, "fatalException");
				}

				SolarTelemetry.trackException(new FatalSolarException("Solar being closed due to a " + errorType + " error", exc), SeverityLevel.Critical);
				LOGGER.error("Solar being closed due to a " + errorType + " error", err);
				SolarLauncher.exitJvm(-4, SolarLauncher.ExitMode.RESTART, SolarLauncher.CommonPreservation.ABANDON);
				break;
		
			case Deadlock:
				SolarTelemetry.trackException(new FatalSolarException("Solar being closed due to a " + errorType + " error", exc), SeverityLevel.Critical);
				LOGGER.error("Solar being closed due to a " + errorType + " error", err);
				SolarLauncher.exitJvm(-4, SolarLauncher.ExitMode.RESTART, SolarLauncher.CommonPreservation.ABANDON);
				break;
				
			case IllegalLedgerUpdate:
			case IllegalLedgerUpdateType4:
			case IllegalLedgerDetailUpdate:
				{
					// The order id is taken to be the first space-delimited field of the user
					// message, so callers have to put it first.
					String oid = Tools.field(userMessage, " ", 1).trim();
					Ledger ledger = findLedgerRecord(oid);
					boolean isViewOnly = false;
					String userLock = "";
					
					if (SolarTelemetry.logILUEvents())
					{
						if (errorType == FatalErrorTypes.IllegalLedgerUpdate)
						{
							SolarTelemetry.trackException(new IllegalLedgerUpdateException(oid, errorCode, exc));
							SolarTelemetry.trackEvent(errorCode + "-" + oid, TelemetryThreshold.ERROR);
						}
						else if ("ILU:4".equals(errorCode))
						{
							SolarTelemetry.trackException(new IllegalLedgerDetailUpdateType4Exception(oid, exc));
							SolarTelemetry.trackEvent(errorCode + "-" + oid, TelemetryThreshold.WARN);
						}
						else
						{
							SolarTelemetry.trackException(new IllegalLedgerDetailUpdateException(oid, errorCode, exc));
							SolarTelemetry.trackEvent(errorCode + "-" + oid, TelemetryThreshold.ERROR);
						}
					}
					
					// Check to see if there is an ledger record and if that is locked
					if (ledger != null)
					{
						isViewOnly = ledger.isViewOnly();
						userLock = RecordLock.checkRecordLock("LEDGER", oid, false, false);
					}
					crashData = SolarThreadMonitorSubroutine.getSolarCrashData(SolarFailureType.ILLEGAL_LEDGER, 
								SessionInformationService.getOpenWindowInformation(SessionInformationService.ScreenDataType.Internal),
								isViewOnly, userLock, errorCode);
					// A defunct record comes back only for S, P or T orders that are open in a
					// window when CLOSE.SOLAR.ON.ILU is off. In that case Solar stays up and the
					// fatal-state flags are reset.
					defunctOrderInfo = closeCorruptOrder(oid);
					
					//If an order was closed (CLOSE.SOLAR.ON.ILU not set), don't kill Solar.
					if (defunctOrderInfo.hasDefunctInfo())
					{
						//Track this defunct order for this session.
						addIllegalUpdateOrder(oid, errorType);
						
						System.setProperty("restart", "false");
						isDyingMiserably = false;
						isHandlingFatalError = false;
						killSolar = false;
					}
					else
					{
						//Begin prepping Solar for self-resurrection.
						prepSolarForRestart(oid, userMessage, ledger, err);
					}
				}
				break;
			case IllegalGeneralLedger:
			case IllegalAR:
			case IllegalUpdate:
			{
				String oid = Tools.field(userMessage, " ", 1).trim();
				Ledger ledger = findLedgerRecord(oid);
			
				//Begin prepping Solar for self-resurrection.
				prepSolarForRestart(oid, userMessage, ledger, err);
				break;
			}
			
			case Script:
			case SolarLock:		
				timer.schedule(forceTask, 10 * 1000);
				break;
				
			case Inactive:
				timer.schedule(inactiveTask, 30 * 1000);
				break;
			
			default:
				LOGGER.error("Fatal error encountered, forcing Solar to close.", err);
				break;
		}
		
		// The dialog and logoff path needs a visible main window and a main event thread that is
		// not deadlocked. FatalException never takes this path because it has already called
		// exitJvm.
		if (EclipseMainWindowFX.hasBeenInstantiated()
			&& EclipseMainWindowFX.getInstance().isVisible()
			&& !ThreadMonitorService.getInstance().isMainEventThreadDeadlocked()
			&& errorType != FatalErrorTypes.FatalException)
		{
			if (errorType != FatalErrorTypes.Inactive)
			{
				boolean isFreshError = ! isHandlingFatalError;
				// Only a path that keeps Solar running clears the flag; a second killing error
				// that arrives while this one is being handled is treated as a failure during
				// fatal error processing.
				isHandlingFatalError = killSolar;
				
				// A second fatal error while the first is still being handled skips the dialog,
				// marks the session as dying and exits the JVM for a restart after five seconds.
				if (killSolar && !isFreshError)
				{
					isDyingMiserably = true;
					LOGGER.error("Fatal error encountered during fatal error processing - warning to user suppressed.");
                    try
                    {
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException ie) {}
                    SolarTelemetry.trackException(new FatalSolarException("Fatal error encountered during fatal error processing - warning to user suppressed.", exc), SeverityLevel.Critical);
                    SolarLauncher.exitJvm(-1, SolarLauncher.ExitMode.RESTART, SolarLauncher.CommonPreservation.ABANDON);
				}
				
				if ((rootClassName != null) && !rootClassName.isEmpty())
				{
					if (SUPPRESS_USER_MESSAGE.equals(userMessage))
					{
						LOGGER.fatal("Fatal error with message to user suppressed by caller.", err);
					}
					else
					{
						//Displays the error to the user.
						String userResponse = ErrorLogDialog.showDialog(null, userMessage, rootClassName, err);
						LOGGER.fatal(userResponse, err);
					}
				}
				else
				{
					String summary = "";
					
					switch (errorType)
					{
						case FatalException:
							summary = "Unrecoverable Framework State";
						// FatalException has no break, so it falls into default and its summary
						// always ends up empty; the order of these labels decides the text shown.
						default:
							summary = "";
						break;
					
						case Deadlock:
							summary ="Deadlock Detected";
						break;
					
						case IllegalLedgerUpdate:
							summary ="Illegal Order Update";
						break;
					
						case IllegalLedgerUpdateType4:
							summary ="Ledger Parity Check Failed";
						break;
					
						case IllegalLedgerDetailUpdate:
							summary ="Illegal Line Item Update";
						break;
					
						case IllegalGeneralLedger:
							summary ="Illegal General Ledger Update";
						break;
					
						case IllegalAR:
							summary ="Illegal Accounts Receivable Update";
						break;					
					}
					
					//Handle fatal error dialog pop-ups
					if (isFreshError)
					{
					    EclipseMainWindowFX.getInstance().toFront();
						EclipseOptionPaneUI.showErrorDialog("fatalError", null,
															   summary, userMessage, "Error Performing Operation");
					}
				}
				
				if (!killSolar)
				{
					boolean reopen_order = false;
					if (defunctOrderInfo.hasInfo)
					{					
						final String defunctOID = defunctOrderInfo.getDefunctOID();
						final String defunctGID = defunctOrderInfo.getDefunctGID();
						final boolean defunctVO = defunctOrderInfo.getDefunctViewOnly();
						
						//If multiple ILUs occur on the same session we need to prompt users to determine if we should auto reopen the order.
						synchronized(sessionIllegalUpdateLock)
						{
							// A second illegal update on the same order in this session asks the
							// user before reopening. The first one reopens without asking and
							// records the crash data.
							if (sessionIllegalUpdateOrders.containsKey(defunctOID))
							{
								//Queue the dialog and wait for a response.
								EclipseThreadResultsWorker<Boolean> worker = new EclipseThreadResultsWorker<Boolean>()
								{
									@Override
									public Boolean run()
									{
										String message = "It appears order " + defunctOID + " has experienced multiple update errors in this session. Do you want Solar to auto-reopen the order?";
										int ans = EclipseOptionPaneUI.showYesNoDialog("reopen_order", null, message, "Reopen Order", EclipseOptionPaneUI.MessageType.Question);
										
										//3 is the "No" answer.
										if (ans == 3)
										{
											return false;
										}
										else
										{
											return true;
										}
									}
								};
	
								EclipseThreadHelper.executeFXUI(worker);
								reopen_order = worker.getResult();
							}
							else
							{
								//First occurrence for this order in given session, reopen implicitly.
								sessionIllegalUpdateOrders.put(defunctOID, crashData);
								reopen_order = true;
							}
						}
						
						//Automatically re-open the order
						if (reopen_order)
						{
							EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker()
							{
								@Override
								protected Void run()
								{
									reopenDefunctOrder(defunctOID, defunctGID, defunctVO);
									return null;
								}
							});
						}
					}
					
					//Auto-reopen; we want to get out of here right now.
					return;
				}
				
				forceUnlockOrderEntryRecords();
				EclipseMainWindowFX.getInstance().logoff(false, true);
				return;
			}
			else
			{
                EclipseMainWindowFX.getInstance().toFront();
				int ans = EclipseOptionPaneUI.showOptionDialog("inactive_logoff", null, "Inactive Session",
						                   userMessage, "Solar Session", EclipseOptionPaneUI.MessageType.Question,
										   new String[] {"Keep Me Logged On"}, 0);
						
				// Option 0 is the only button, "Keep Me Logged On"; choosing it cancels the
				// pending inactive logoff.
				if (ans == 0)
				{
					timer.cancel();
					return;
				}
			}
		}
		
		// This is reached when the window path is skipped or the inactive prompt is dismissed
		// another way; scheduled timers still fire.
		forceUnlockOrderEntryRecords();
		LOGGER.error("Solar being closed due to a fatal error", err);
	}
	
	/**
	 * Prepares Solar for restart by submitting crash data to the thread monitor subroutine.
	 *
	 * @param oid The OID.
	 * @param userMessage The error message.
	 * @param ledger The current ledger.
	 * @param err The error object.
	 */
	private void prepSolarForRestart(String oid, String userMessage, Ledger ledger, Throwable err)
	{
		// The oid and ledger arguments are recomputed from the message here, so the values passed
		// in are overwritten.
		oid = Tools.field(userMessage, " ", 1).trim();
		ledger = findLedgerRecord(oid);
		boolean isViewOnly = false;
		String userLock = "";
		
		//Check to see if there is an ledger record and if was locked
		if (ledger != null)
		{
			isViewOnly = ledger.isViewOnly();
			userLock = RecordLock.checkRecordLock("LEDGER", oid, false, false);
		}
									
		//Kick off the thread monitor service.
		SolarThreadMonitorSubroutine monitorService = SessionInformationService.getSolarThreadMonitorSubroutine("ILLEGAL.UPDATE", SessionInformationService.RequestType.System, true, false, true);
		monitorService.submitCrashData(SolarFailureType.ILLEGAL_LEDGER, SessionInformationService.getOpenWindowInformation(SessionInformationService.ScreenDataType.Internal), isViewOnly, userLock);
		
		LOGGER.error("Solar being closed due to an illegal system update", err);
		// Sets the restart property that the exit path reads; the ledger branch above sets it back
		// to "false" when an order is only closed.
		System.setProperty("restart", "true");
	}
	
	/**
	 * Prepares Solar for restart from something other than an illegal ledger update.
	 *
	 * @param err The error object.
	 * @param fromAddress Where the restart was requested from.
	 */
	private void prepSolarForRestart(Throwable err, String fromAddress)
	{
		// Substitutes a placeholder throwable so that the class name and stack trace below are
		// still available.
		if (err == null)
		{
			err = new Throwable("Null Error");
		}
		
		String errName = err.getClass().getSimpleName();
		
		EDynArray addlData = SessionInformationService.getRequestAndTrackingData(SessionInformationService.RequestType.Internal, errName, true, false);
		EDynArray screenData = SessionInformationService.getOpenWindowInformation(SessionInformationService.ScreenDataType.External);
		EDynArray threadData = SessionInformationService.getThreadInformation();
		
		//Prefix with error information.
		threadData = prefixError(err, threadData);
		
		//Kick off the thread monitor service.
		SolarThreadMonitorSubroutine monitorService = new SolarThreadMonitorSubroutine("Fatal Exception in Solar", fromAddress, screenData, addlData, threadData, false);
		monitorService.submitThreadMonitorInformation();
	}
	
	/**
	 * Prefixes the supplied thread data with the stack trace for the exception,
	 * tagged as the start of exception data and terminated with "EoE".
	 *
	 * @param err          The error object.
	 * @param threadData   Data array the error text is prefixed to
	 * @return             Data array with the error text prefix.
	 */
	private EDynArray prefixError(Throwable err, EDynArray threadData)
	{
		StringBuilder ret = new StringBuilder();
		
		ret.append("Captured error:\n");
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		
		err.printStackTrace(pw);
		pw.close();
		sw.flush();
		
		try
		{
			sw.close();
		}
		catch (IOException e)
		{
			LOGGER.error("Error handling fatal error...", e);
		}
		
		ret.append(sw.toString()).append("\nEoE\n\n");
		
		//Newlines are replaced by subvalue marks before joining with the thread data.
		return new EDynArray(ret.toString().replace('\n', '\u00fc') + "\u00fe" + threadData.toString()); 
	}
	
	/**
     * Add's an order and associated fatal error type the Illegal Update Orders hashmap.
     *
     * @param oid The ledger ID.
     * @param errorType The type of error that occured with the order.
     */
	private void addIllegalUpdateOrder(String oid, FatalErrorTypes errorType)
	{
		if (oid == null)
		{
			return;
		}
		
		synchronized(illegalUpdateLock)
		{
			// Keeps the first error type recorded for an order; later types for the same order are
			// ignored.
			if (illegalUpdateOrders.containsKey(oid))
			{
				//Order already exists, do nothing;
				return;
			}
			
			illegalUpdateOrders.put(oid, errorType);
		}
	}
	
	public EDynArray clearIllegalUpdateOrder(String oid)
	{
		synchronized(sessionIllegalUpdateLock)
		{
			return sessionIllegalUpdateOrders.remove(oid);
		}	
	}
	
	/**
     * Removes an order from the Illegal Update Orders hashmap.
     *
     * @param oid The ledger ID.
     * @return The cause of the Illegal Update Order error.
     */
	public FatalErrorTypes handleIllegalUpdateOrder(String oid)
	{
		synchronized (illegalUpdateLock)
		{
			if (illegalUpdateOrders.containsKey(oid))
			{
				return illegalUpdateOrders.remove(oid);
			}
			else
			{
				//No order found in the list of Illegal Update user messages, return Unknown.
				return FatalErrorTypes.Unknown;
			}
		}
	}
	
	/**
     * Unlocks the ledgers of all open order entry windows.
     */
	private void forceUnlockOrderEntryRecords()
	{
		// Cycle thru all open windows looking for OrderEntry records
		EclipseFrame[] windows = EclipseWindowController.getInstance().getOpenWindows();
		
		for (EclipseFrame window : windows)
		{
			JPanel panel = (JPanel) window.getContentPane();	
			
			if (panel != null && panel instanceof OrderEntry)
			{
				OrderEntry oe = (OrderEntry) panel;
				
				//Unlocking the Ledger.
				if (oe.getLedger() != null)
				{
					oe.getLedger().unlock();
				}
			}
		}
	}
	
	/**
     * Finds the Ledger object associated with the input OID if it exists.
     *
     * @param oid An input OID to search each window for.
     * @return A Ledger object or null if there is no active OrderEntry window with a corresponding Ledger.
     */
	private Ledger findLedgerRecord(String oid)
	{
		// Cycle thru all open windows looking for this Order ID
		EclipseFrame[] windows = EclipseWindowController.getInstance().getOpenWindows();
		
		for (EclipseFrame window : windows)
		{
			JPanel panel = (JPanel) window.getContentPane();	
			
			if (panel != null && panel instanceof OrderEntry)
			{
				OrderEntry oe = (OrderEntry) panel;
				
				if (oe.getLedger() != null && oe.getLedger().getID().equals(oid))
				{	
					return oe.getLedger();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Close a corrupt order by setting the order to defunct,
	 * forcibly unlocking the ledger record and closing the order window.
	 *
	 * @param oid Corrupt order id.
	 * @return The information of the defunct order, if one was closed.
	 */
    private DefunctOrderInformation closeCorruptOrder(String oid)
	{
    	DefunctOrderInformation defunctOrderInfo = new DefunctOrderInformation();
		
    	//Anything that's got no data in it should not have closed whatsoever.
		if (oid == null || "".equals(oid))
		{
			return defunctOrderInfo;
		}
	
		// The first character of the order id picks the order kind, and only S, P and T are
		// closed. An empty or null id returns empty info.
		String mode = oid.substring(0, 1);
		
		switch (mode)
		{
			case "S": //Sales order.
			case "P": //Purchase order.
			case "T": //Transfer order.
			
				EDynArray closeSolar = Tools.readControlRecord("CLOSE.SOLAR.ON.ILU");
				boolean doCloseSolar = closeSolar.toBoolean(1, 1);
				
				if (doCloseSolar)
				{
					return defunctOrderInfo;
				}
			
				// Cycle thru all open windows looking for OrderEntry records
		
				EclipseFrame[] windows = EclipseWindowController.getInstance().getOpenWindows();
				
				for (EclipseFrame window : windows)
				{
					JPanel panel = (JPanel) window.getContentPane();	
					
					if (panel != null && panel instanceof OrderEntry)
					{
						final OrderEntry oe = (OrderEntry) panel;
						
						if (oe.getLedger() != null && oe.getLedger().getID().equals(oid))
						{
							// Info is taken from the first matching window only, but every window
							// showing this order is made defunct, unlocked and closed.
							if (! defunctOrderInfo.hasDefunctInfo())
							{
								defunctOrderInfo.setDefunctInfo(oid, oe.getLedger().getField(Ledger.GEN_ID), oe.getLedger().isViewOnly());
							}
							
							//Sets the order to be defunct and forcibly unlocks the ledger to prevent further resaves.
		    				oe.getLedger().setOrderDefunct();
		    				oe.getLedger().unlock();
		    				
		    				EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>()
		    				{
								@Override
								public Object run()
								{
									oe.closeWindow(false);
									
									return null;
								}
		    				}; 
		    				
		    				EclipseThreadHelper.executeSwingUI(worker);
							// Blocks until the window has closed on the Swing thread before the
							// next window is checked.
							worker.getResult();
						}
					}
				}
			
			break;
		}
		
		return defunctOrderInfo;
	}
    
    /**
     * Force closes an order, and does NOT close Solar, and does NOT
     * reopen the defunct order.
     */
    public void forceCloseDefunctOrders()
    {
    	// Cycle thru all open windows looking for OrderEntry records
		EclipseFrame[] windows = EclipseWindowController.getInstance().getOpenWindows();
		
		for (EclipseFrame window : windows)
		{
			JPanel panel = (JPanel) window.getContentPane();	
			
			if (panel != null && panel instanceof OrderEntry)
			{
				final OrderEntry oe = (OrderEntry) panel;
				
				if (oe.getLedger() != null && oe.getLedger().isDefunct())
				{
	    			//Unlock the ledger, then immediately close it.
					oe.getLedger().unlock();
		
					EclipseThreadResultsWorker<Void> worker = new EclipseThreadResultsWorker<Void>()
					{
						@Override
						public Void run()
						{
							oe.closeWindow(false);
							return null;
						}
				
					};
					
					worker.runNowWithSwingUI();
		
				}
			}
		}
    }
	
	/**
     * Reopens the defunct order.
     * 
     * @param oid The Order ID.
     * @param gid The GenID.
     * @param view_only A flag as to whether or not the order should only be viewed.
     */
	private void reopenDefunctOrder(String oid, String gid, boolean view_only)
	{	
		// For example, oid "S100" with gid "2" reopens "S100.2"; an empty gid uses the oid alone.
		String order_id = oid + (gid.isEmpty() ? "" : "." + gid);
		Tools.viewEditString(null,  order_id, view_only);
	}
	
	/**
	 * Get the list of the last called subroutines
	 */
	public Map<String, String[]> getLastSubroutineCalls()
	{
		HashMap<String, String[]> map = new HashMap<String, String[]>();

		//init the Name and Params array
		String[] names;

		//get the subroutine history 
		synchronized(LAST_SUBROUTINE_LOCK)
		{
			//get the names of the subroutines into the array
			names = new String[lastSubroutinesCalled.size()];
			for (int j = 0; j < names.length; j++)
			{
				// The names are filled newest first, so index 0 holds the most recent call.
				names[j] = lastSubroutinesCalled.get((names.length - (j + 1))).getDescription();
			}
		}
			
		//get the name of the object from the subroutine name
		String name = "Connection Pool";
			
		//add the name, and array to the hashmap and return it.
		map.put(name, names);
			
		return map;
	}

	/**
	 * Returns the names of the last called subroutines
	 */
	public String[] getLastCalledSubroutines()
	{
		String[] names;
	
		//get the names of the subroutines
		synchronized(LAST_SUBROUTINE_LOCK)
		{
			//get the names of the subroutines into the array
			names = new String[lastSubroutinesCalled.size()];
			for (int j = 0; j < names.length; j++)
			{
				names[j] = lastSubroutinesCalled.get((names.length - (j + 1))).getDescription();
			}
		}
		return names;
	}
	
	/**
	 * Returns the parameters for the last subroutine called 
	 */
	public Map<String, String[]> getLastCalledSubroutineParams()
	{

		//init the return hashmap
		HashMap<String, String[]> map = new HashMap<String, String[]>();

		//init the return object
		LastCalledSubroutine subroutine = null;

		//get last subroutine called and its params
		synchronized(LAST_SUBROUTINE_LOCK)
		{
			//make sure that parameters found and at least one subroutines have been queued
			if (lastSubroutineParams == null || (lastSubroutinesCalled == null || lastSubroutinesCalled.size() < 1))
			{
				//don't do anything
			}
			else
			{
				//find the location of the last subroutine
				int index = lastSubroutinesCalled.size() - 1;
	
				//get the name of the object from the stored subroutine
				String name = lastSubroutinesCalled.get(index).getDescription();
				
				subroutine = new LastCalledSubroutine(name, lastSubroutineParams);
	
				map.put(subroutine.getName(), subroutine.getParams());
			}
		}
	
		return map;
	}
	
	/**
	 * Returns the stats for the last subroutine called.
	 */
	public List<SubroutineCallStats> getLastCalledSubroutineStats()
	{
		List<SubroutineCallStats> returnData = new ArrayList<SubroutineCallStats>();
		
		//get last subroutine called and its params
		synchronized(LAST_SUBROUTINE_LOCK)
		{
			returnData.addAll(lastSubroutinesCalled);
		}
		
		return returnData;
	}
	
	/**
	 * Name and parameters of the last called subroutine.
	 */
	public class LastCalledSubroutine
	{
		private String name;
		private String[] params;
		
		public LastCalledSubroutine(String name, String[] params)
		{
			this.name = name;
			this.params = params;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String[] getParams()
		{
			return params;
		}
	}
	
	
	/**
	 * called by subroutineCalled
	 * appends the name of the passed subroutine name
	 * onto the end of the queue in a thread safe
	 * fashon.
	 */
	public SubroutineCallStats updateLastCalledSubroutinesQueue
	(
			String name,
			String info,
			String[] params
	)
	{
		//make operation atomic
		synchronized(LAST_SUBROUTINE_LOCK)
		{
			//if the queue is over its max size then the oldest object must be removed
			if (lastSubroutinesCalled.size() > LAST_SUBROUTINE_QUEUE_SIZE)
			{
				//remove the oldest element
				lastSubroutinesCalled.remove(0);
			}
			
			//Store parameters.
			lastSubroutineParams = params;
			
			//Add name.
			SubroutineCallStats subCallStats = new SubroutineCallStats();
			subCallStats.setName(name);
			subCallStats.setDescription(getSubrDesc(name, info));
			lastSubroutinesCalled.add(subCallStats);
			
			return subCallStats;
		}
    }
	
	/**
	 * Process subroutine name and additional information to fill the description field for the subroutine stats
	 *
	 * @param subrName the name of the subroutine
	 * @param info the information for the subroutine
	 * @return a description of the subroutine call.
	 */
	private String getSubrDesc(String subrName, String info)
	{
		String desc = subrName;
		// Info fields are split on character 255. Each known subroutine adds its own chosen fields
		// to the description, for example field 14 for JAVA.OE.CALL.
		String sepStr = Character.toString(SEP_CHAR);
		
		if (info != null)
		{
			if (subrName.equals("JAVA.OE.CALL"))
			{
				desc = desc + " - " + Tools.field(info, sepStr, 14);
			}
			else if (subrName.equals("JAVA.READ.CONTROL"))
			{
				desc = desc + " - " + Tools.field(info, sepStr, 7);
			}
			else if (subrName.equals("JAVA.READ.RECORD"))
			{
				desc = desc + " - " + 
					   Tools.field(info, sepStr, 6) + ", " +
					   Tools.field(info, sepStr, 7);
			}
			else if (subrName.equals("JAVA.WRITE.RECORD"))
			{
				desc = desc + " - " + 
				   Tools.field(info, sepStr, 5) + ", " +
				   Tools.field(info, sepStr, 6);
			}
		}
		
		return desc;
	}
		
	/**
	 * Static wrapper to reserve a connection id.
	 * @throws SessionException 
	 */
	public static int reserveConnection() throws SessionException
	{
		return getInstance().reserveConnectionImpl();
	}
	
	/**
	 * static wrapper to release a connection id.
	 * @param connectionId
	 */
	public static void releaseReservedConnection(int connectionId)
	{
		getInstance().releaseReservedConectionImpl(connectionId);		
	}
	
	/**
	 * Static wrapper for the reserved connection objects.
	 * @return The list of reserved connection object.
	 */
	public static List<ReservedConnection> getReservedConnections() throws SecurityException
	{
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// Frame 0 is getStackTrace, frame 1 is this method and frame 2 is the caller. Only
		// ThreadMonitorService may call; any other caller gets a SecurityException.
		StackTraceElement frame = trace[2];
		
		if (! "com.obnedor.system.ThreadMonitorService".equals(frame.getClassName()))
		{
			throw new SecurityException("Unauthorized caller");
		}
		return getInstance().getReservedConnectionsImpl();
	}
	
	/**
	 * Returns the list of reserved connection objects.
	 */
	private List<ReservedConnection> getReservedConnectionsImpl()
	{
		ArrayList<ReservedConnection> list;
		
		synchronized(reservedConnectionLock)
		{
			list = new ArrayList<ReservedConnection>(reservedConnections.values());
		}
		
		return list;
	}
	
	/**
	 * Wrapper that allows static access to the FML session delegate for this client. 
	 */
	public static SessionDelegate getSessionDelegate()
	{
		return getInstance().getDelegate();
	}
	
	/**
	 * Checks whether the given user is logged on.
	 * @return  true if user is logged on, false if not, or if there is an error
	 */
	public static boolean isUserOnline(String userID)
	{
		return isUserOnline(userID, false);
	}
	
	/**
	 * Checks whether the given user is logged on, optionally only counting Solar sessions.
	 * @return  true if user is logged on, false if not, or if there is an error
	 */
	public static boolean isUserOnline(final String userID, final boolean solarOnly)
	{
		EclipseThreadResultsWorker<Boolean> subrWorker = new EclipseThreadResultsWorker<Boolean>()
		{
			@Override
			public Boolean run()
			{
				if (solarOnly)
				{
					EclipseSubroutine subr = new EclipseSubroutine("SOLAR.J2EE.SESSION.LIST", 4);
					 
					try
					{
						subr.setArg(3, "1");
						subr.call();
						EDynArray all_users = new EDynArray(subr.getArg(0));
						// locate returns a position above zero when the user id is found in the
						// session list.
						return all_users.locate(userID, 1) > 0;
					}
					catch (SessionException se)
					{
						return false;
					}
				}
				else
				{
					boolean logged_on = false;
					EclipseSubroutine subr = new EclipseSubroutine("MSG.GET.USER.STATUS", 2);
					subr.setArg(0, userID);
					
					try
					{
						
						LOGGER.debug("Checking user status (\"" + userID + "\")...");
						subr.call();
						logged_on = Tools.uniBoolean(subr.getArg(1));
						LOGGER.debug("User status (\"" + userID + "\") is " + (logged_on ? "online" : "offline"));
					} 
					catch (SessionException se)
					{ 
						LOGGER.error("Unable to call MSG.GET.USER.STATUS to determine if \"" + userID + "\" is online!", se);
					}

					return logged_on;
				}
			}
		};
		
		EclipseThreadHelper.executeWithoutUI(subrWorker);
		return subrWorker.getResult();
	}
	
	/**
	 * Returns the session delegate.
	 * @return
	 */
	public SessionDelegate getDelegate()
	{
		return sessionDelegate;
	}
	
	/**
	 * Gets the active session count from Solar Host generated at login
	 * @return
	 */
	public int getSessionCountAtLogin()
	{
		return sessionCountAtLogin;
	}
	
	/**
	 * Reserve a session id. 
	 */
	private int reserveConnectionImpl() throws SessionException
	{
		int id = 0;
		try
		{
			// The delegate returns the id as text; a value that is not numeric throws
			// NumberFormatException, which is not caught here.
			id = Integer.parseInt(sessionDelegate.reserveConnection());
			
			ReservedConnection reserved = new ReservedConnection(id);
			synchronized(reservedConnectionLock)
			{
				reservedConnections.put(id, reserved);
			}
		}
		catch(SessionManagementException sme)
		{
			LOGGER.fatal("Unable to reserve connection.", sme);
			throw new SessionException("Unable to reserve connection.", 1, sme);
		}
		
		return id;
	}
	
	/**
	 * Release the connection id that was acquired.
	 * @param connectionId the connection id
	 */
	private void releaseReservedConectionImpl(int connectionId)
	{
		// Ids of zero or less are ignored, so a failed or absent reservation can be passed in
		// without harm.
		if (connectionId > 0)
		{
			try
			{
				sessionDelegate.releaseConnection(Integer.toString(connectionId));
				
				//Remove from the list.
				synchronized(reservedConnectionLock)
				{
					reservedConnections.remove(connectionId);
				}
			}
			catch (IllegalStateException ise)
			{
				String message = ise.getMessage() + " Root cause is that a " 
							+ "connection that had been reserved was just released. Since "
							+ "several subroutines may have been called we dont know which "
							+ "subroutine is to blame." ;
				
				LOGGER.error(message);
				
				String logLevel = LogConfigurator.getInstance().getLogThreshold().toString();
								
				// The error dialog is shown only when logging runs at Debug level; at other levels
				// the error is only logged.
				if ("Debug".equalsIgnoreCase(logLevel))
				{
					EclipseOptionPaneUI.showErrorDialog(
							"openRLEx", 
							null,
							message,
							"Open Record Lock Exception");
				}
				
			}
			catch(SessionManagementException sme)
			{
				LOGGER.error("Unable to release reserved connection. " + sme.getMessage());
			}
		}
	}
	

	/**
	 * This method handles the logon process. Note that
	 * passer_uname is the UnixName, not the system_user name.
	 * Also, note that this uses the default user name
	 * @param hostname host name of the evn to which the client will connect.
	 * @param port_id port number for the selected AIM device.
	 * @param passer_uname the users system name.
	 * @param passer_passwd Users System Password.
	 **/
	public void logonEclipse(String hostname,
							 String port_id,
							 String passer_uname,
							 String passer_passwd)
	{
		logonEclipse(hostname, port_id, passer_uname, passer_passwd, "", false, null, null);
	}
	
	/**
	 * This method handles the logon process. Note that
	 * passer_uname is the UnixName, not the system_user name.
	 * Also, note that this uses the default user name
	 * @param hostname host name of the evn to which the client will connect.
	 * @param port_id port number for the selected AIM device.
	 * @param passer_uname the users system name.
	 * @param passer_passwd Users System Password.
	 * @param new_user True if the user is new user, False otherwise.
	 **/
	public void logonEclipse(String hostname,
							 String port_id,
							 String passer_uname,
							 String passer_passwd,
							 boolean new_user,
							 String old_name,
							 String old_passwd)
	{
		logonEclipse(hostname, port_id, passer_uname, passer_passwd, "", new_user, old_name, old_passwd);
	}
	
	/**
	 * This method handles the logon process. Note that passer_uname is the UnixName, not the system_user name.
	 * Also, note that this uses the default user name
	 * @param hostname            host name of the evn to which the client will connect.
	 * @param port_id             port number for the selected AIM device.
	 * @param passer_uname        the users system name.
	 * @param passer_passwd       Users System Password.
	 * @param ecl_password        The CMS password.
	 * @param new_user            True if the user is new user, False otherwise.
	 * @param old_name            The username used in previous login attempts.
	 * @param old_passwd          The password used in previous login attempts. 
	 **/
	public void logonEclipse(String hostname, String port_id, String passer_uname,
			                 String passer_passwd, String ecl_password, boolean new_user,
							 String old_name,String old_passwd)
	{
		
		system_user = passer_uname == null ? "" : passer_uname;
		// The password is stored in lower case, and passwordMatches compares it ignoring case.
		passwd      = passer_passwd == null ? "" : passer_passwd.toLowerCase();
		ecl_passwd  = passwd;
		
		this.hostname = hostname;
		this.port_id = port_id;
		
		// The port has to be numeric; parseInt throws otherwise before any login is tried.
		sessionDelegate = new SessionDelegate(hostname, Integer.parseInt(port_id));
		
		//Logon User
		LoginStatus loginStatus = loginUser(new_user);
			
		//If the login is not successful then terminate immediately.
		if (loginStatus != LoginStatus.SUCCESS)
		{
			LOGGER.error("Login unsuccessful - exiting (not an error)");
			// Exiting with user data saved; the code after it assumes a successful login.
			exitVM(-1, true);
		}
		
		//pull user data
		EDynArray   information = new EDynArray();
		int data_ct = user_data_containers.length;
		
		//create and fill the system key array
		for (int i = 0; i < data_ct; i++)
		{
			// Keys are 1-based dynamic array attributes in the order of the containers. The host
			// answer is written back by the same index further down.
			information.set(i + 1, user_data_containers[i].getDataKey());
		}

	     //get all the data for this user
		try
		{
			EclipseMainWindowFX.getInstance().setSplashLabel("Loading User Data" + hostPortInfo + "...", "");
			UvSubroutine uvSubroutine = new UvSubroutine("SOLAR.J2EE.GET.USER.DATA", 4, new String[] { information.toString(), "", "", ClientResources.getTerminalID() });
			UvSubroutineResults[] uvSubroutineResults = sessionDelegate.callSubroutines("", false, uvSubroutine);
			String[] results = uvSubroutineResults[0].getParamaters();
			information.setValue( results[0] );
			curr_acct_name = results[1];
			debugMode = Tools.uniBoolean( results[2] );	
		}
		catch (SessionManagementException sme)
		{	
			EclipseOptionPaneUI.showErrorDialog("LoginError",
					EclipseMainWindowFX.getInstance().getSplashWindow(),
					"An error occured while logging in to Solar.\n"
					+ "If error persists, please contact your System Administrator\n"
					+ "Error Message: " + sme.getFaultInfo().getMessage(), "Login Error");
			exitVM(-1, true);
		}

		EclipseMainWindowFX.getInstance().setSplashLabel("Initializing Sockets" + hostPortInfo + "...", "");

		// A random UUID with its dashes replaced by '0' gives a 36 character key made only of hex
		// digits.
		String messageKey = UUID.randomUUID().toString().replace('-', '0');
		MessageDispatcher.setMessageKey(messageKey);
		
		//update containers with data
		for (int i = 0; i < data_ct; i++)
		{
			user_data_containers[i].setData(information.get(i + 1));
		}

		//initialize host data
		UserPreferences.initHostData(getUserName());

		//initialize static data
		EclipseMainWindowFX.getInstance().setSplashLabel("Initializing Static Data" + hostPortInfo + "...", "");
		StaticDataManager.initAccountData();
		
		//Pre-fetch some images.
		ImageLoader.prefetchImages();
		
		//session is ready to use
		EclipseMainWindowFX.getInstance().setSplashLabel("Initializing Session" + hostPortInfo + "...", "");
		
		//Notify the session listeners that the session is open
		fireSessionOpened();
		
		//Initialize EPA web socket when both add-ons are enabled
		if (AddOnProducts.isAddOnEnabled(108) && AddOnProducts.isAddOnEnabled(9))
		{
			EDynArray tty = new EDynArray(TTYData.getField(12));
			boolean isCardPresentEnabled = tty.get(1, 13).toBoolean();
			EclipseMainWindowFX.getInstance().setSplashLabel("Initializing EPA Web Socket" + hostPortInfo + "...", "");
			EPAProcessing proc = new EPAProcessing(isCardPresentEnabled, false);
			proc.loginInitialize();
		}
		
        SessionToken session = sessionDelegate.getSessionToken();
 
        String sessionUID = session.getUuid();
        
        SolarTelemetry.logon(getUserName(), sessionUID);
	}
	
	/**
	 * Obtain the user credentials (if any) and logon to the host.
	 * @param new_user.  If this is a new user.
	 */
	
	private LoginStatus loginUser(boolean new_user)
	{
		LoginStatus loginStatus = LoginStatus.INPROGRES;
		
		try
		{
            EclipseMainWindowFX.getInstance().setSplashLabel("Connecting to server...", "");
            LOGGER.debug("Beginning pre-login comms");		
            
            EclipseLoginService loginService = EclipseLoginService.getInstance();	
            EclipseMainWindowFX mainWindow = EclipseMainWindowFX.getInstance();

            //Initialize graphics device before we touch any stuff.
            mainWindow.showSplashScreen();
            EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker()
            {
                @Override
                protected Void run()
                {
                    EclipseDisplayController.initializeGraphicsDevice();
                    return null;
                }
            });
            
            //Execute pre-login checks, allowing direct access if no username has been specified.
            EclipseMainWindowFX.getInstance().setSplashLabel("Validating client context...", "");
            // Direct access is allowed only for a returning user who has not given a username.
            boolean canDirect = !new_user;
            canDirect &= system_user.isEmpty();
            PreLoginState loginSettings = loginService.performPreLoginChecks(canDirect);
            
            LOGGER.debug("Pre-login comms complete");
            
            for (LoginState settings : loginSettings)
            {
            	switch (settings.getLoginType())
            	{
            		case LDAP:
            			loginStatus = processLdapLogin((LdapLoginState) settings, new_user);
            			if (loginStatus == LoginStatus.SUCCESS)
            			{
            				ldapLoginState = (LdapLoginState) settings;
            			}
            			break;
                		
            		case IDP:
            			// IdP is skipped for new users, so they fall through to LDAP or Eclipse
            			// login.
            			if (new_user)
            			{
            				break;
            			}
            			loginStatus = processIdpLogin((IdpLoginState) settings, new_user);
            			if (loginStatus == LoginStatus.SUCCESS)
            			{
            				idpLoginState = (IdpLoginState) settings;
            			}
            			break;
            			
            		default:
            			LOGGER.error("Unsupported login type: " + settings.getClass().getSimpleName(),
            					new IllegalArgumentException("Unexpected login type encountered"));
            	}
        		
        		//If there's a success of failure stop processing.
        		if (loginStatus != LoginStatus.INPROGRES)
        		{
        			break;
        		}
            }
            
            //If none of the login types return a state, fall back on eclipse login.
            if (loginStatus == LoginStatus.INPROGRES)
            {
            	loginStatus = processEclipseLogin(new_user);
            	// If the Eclipse fallback still has no result, that counts as failure.
            	loginStatus = (loginStatus == LoginStatus.INPROGRES ? LoginStatus.FAILURE : loginStatus);
            }
        }
        catch (SessionManagementException sme)
        {
        	ErrorDetails details = sme.getFaultInfo();
        	
        	switch (details.getErrorType())
        	{
	        	case INVALID_USER_CREDENTIALS:
	        		LOGGER.debug("Invalid Eclipse Credentials!");
	        		loginStatus = LoginStatus.FAILURE;
	        		break;
				
	        	case NO_AVAILABLE_LICENSES:
	        		LOGGER.warn("Cannot login the user as no Solar licenses are available.");
		            EclipseOptionPaneUI.showErrorDialog("LoginError",
	        										 EclipseMainWindowFX.getInstance().getSplashWindow(),
	        										 "There are no available Solar licenses.\n"
	        										 + "Please try again later.", "Login Error");
		            loginStatus = LoginStatus.FAILURE;
		            break;
		            
	        	default:
	        		//Do nothing for unknown errors
	        		break;
        	}
            
            LOGGER.error("Error logging in", sme);
            EclipseOptionPaneUI.showErrorDialog("LoginError", EclipseMainWindowFX.getInstance().getSplashWindow(),
            									"An error occured while loging into Solar.\n"
                        + "If this error persists, please contact your System Administrator.\n"
                        + "Error Message: " + details.getMessage() +"\n" 
                        + "Error Cause: " + details.getCauseMessage(), "Login Error");

            // Every host error, including unknown types, ends as FAILURE after the generic dialog.
            loginStatus = LoginStatus.FAILURE;
        } catch (Exception e)
        {
            LOGGER.error("Error logging in", e);
            EclipseOptionPaneUI.showErrorDialog("LoginError", EclipseMainWindowFX.getInstance().getSplashWindow(),
					"An error occured while loging into Solar.\n"
          + "If this error persists, please contact your System Administrator.\n" + "Error Message: "
          + e.getMessage(), "Login Error");
            SolarLauncher.exitJvm(-4, SolarLauncher.ExitMode.QUIT, SolarLauncher.CommonPreservation.ABANDON);
        }
		
		return loginStatus;
	}
	
	/*
	 * Processes IDP based logins. 
	 */	
	private LoginStatus processIdpLogin(IdpLoginState idpState, boolean isNewUser) throws SessionManagementException
	{
		//Variables.
		LoginStatus ret = LoginStatus.INPROGRES;
		
		//If IDP is not enabled, simply do nothing.
		if (idpState == null || !idpState.isOauthEnabled())
		{
			return ret;
		}
		
		//Variables.
		boolean interactive = true;
		LoginResults loginResult = null;
		EclipseMainWindowFX mainWindow = EclipseMainWindowFX.getInstance();
		URI issuer = idpState.getIssuerUri();
		String clientId = idpState.getClientId();
		URI callbackurl = idpState.getCallbackUri();
		
		IdpToken idpTokens = null;
		//All failure messages will be appended on to this one
		String errMsg = "Login failed. Using fallback login mechanism.";
		
		LOGGER.debug("Oauth Enabled :"+idpState.isOauthEnabled());
		LOGGER.debug("IdP Vendor :"+idpState.getIdpVendor());
		LOGGER.debug("Issuer :"+issuer);
		
		// With no issuer or a blank client id no token is requested, so the null-token path below
		// reports the failure.
		if (issuer != null && ! clientId.trim().isEmpty())
		{
		    try
		    {
			    idpTokens = new EclipseIdpImplementation(issuer, clientId, callbackurl).getIdpTokens();
		    }
		    catch (Exception e)
		    {
		    	if (e instanceof BindException)
		    	{
			    	errMsg += (e.getCause() != null ? e.getCause().getMessage() : "")
				    	+ "\nUnable to bind to the network socket."
				    	+ "\nThis can occur if the call back uri in IDP.VENDOR.SETTINGS includes a port.";
		    	}
		    	errMsg += "\n" + e.getMessage();
		    	
		    	LOGGER.warn(errMsg.replaceAll("\n"," "), e);
				EclipseOptionPaneUI.showErrorDialog("LoginError",
									    		EclipseMainWindowFX.getInstance().getSplashWindow(),
									    		errMsg, "Login Error");
		    	return ret;
		    }
		}
		
		if (idpTokens == null)
		{
			errMsg += "\nReceived blank IdP token";
			 
			LOGGER.warn(errMsg.replaceAll("\n"," "));
			EclipseOptionPaneUI.showErrorDialog("LoginError",
								    	EclipseMainWindowFX.getInstance().getSplashWindow(),
								    	errMsg, "Login Error");
			return ret;
		}
		
		try
		{
			//Attempt initial login to host with the user's IdP tokens.
			loginResult = sessionDelegate.logOn(idpTokens);	
		}
		catch (SessionManagementException e)
		{
			ErrorDetails details = e.getFaultInfo();
			
			switch (details.getErrorType()) 
			{   		
	        	// Passed up so that loginUser shows the license dialog; all other errors fall back
	        	// to the next mechanism.
	        	case NO_AVAILABLE_LICENSES:
	        		// Allow this to go back to the calling code to deal with it.
	        		throw e;
	       			        
	        	default:		            
		            errMsg += "\n" +details.getMessage();
		            LOGGER.warn(errMsg.replaceAll("\n"," "), e);
					EclipseOptionPaneUI.showErrorDialog("LoginError",
						    	EclipseMainWindowFX.getInstance().getSplashWindow(),
						    	errMsg, "Login Error");
					return ret;

	        }
		}
		
		if(loginResult == null || loginResult.getSessionToken() == null)
		{
			errMsg += "\n Invalid session token\"\""; 
			LOGGER.warn(errMsg.replaceAll("\n"," "));
			EclipseOptionPaneUI.showErrorDialog("LoginError",
	    			EclipseMainWindowFX.getInstance().getSplashWindow(),
	    			errMsg, "Login Error");
			return ret;
		}
		else if (hostname != null && !hostname.isEmpty())
		{
			hostPortInfo = " (" + hostname;

			if(!port_id.isEmpty())
			{
				hostPortInfo += ":" + port_id + ")";
			}
			else
			{
				hostPortInfo += ")";
			}
		}
		
		//If the host responded then check the results we got back.
		if (loginResult != null && loginResult.getSessionToken() != null)
		{
			//You were able to log in, yay you.
			ret = LoginStatus.SUCCESS;
			//Set the active session count at login time.
			sessionCountAtLogin = loginResult.getActiveSessionCount();
			
			// we want to record the logged in user's system user
		    system_user = loginResult.getSessionToken().getUserId();
	
		    mainWindow.setSplashLabel("User " + system_user + " logged in.", "");
		}
		else
		{
			//You are not able to log in at this time, just drop dead appropriately.
			mainWindow.setSplashLabel("Login failed.", "");
		}
		
		//Sets the return state appropriately and pops up a message box depending on the reason.
		if (ret != LoginStatus.SUCCESS && interactive)
		{				
			EclipseOptionPaneUI.showErrorDialog("LoginError",
							       EclipseMainWindowFX.getInstance().getSplashWindow(),
							       "Too many failed login attempts.  Please restart\n"
							       + "Solar to try again.", "Login Error");
			ret = LoginStatus.FAILURE;
		}
		
		//An "E:" or ECLIPSE user continues with the remaining login mechanisms.
		if (ret == LoginStatus.SUCCESS && (system_user.toUpperCase().startsWith("E:") || system_user.toUpperCase().equals("ECLIPSE")))
		{
			ret =LoginStatus.INPROGRES;
		}
		return ret;
	}
	
	/**
	 * Attempt a non-LDAP (standard Eclipse login).
	 */
	private LoginStatus processEclipseLogin(boolean isNewUser)
	{
		return processLdapLogin(null, isNewUser);
	}
	
	/**
	 * Attempts an LDAP login, prompting for credentials when needed.
	 */
	private LoginStatus processLdapLogin(LdapLoginState ldapSettings, boolean isNewUser)
	{
		//Variables.
		int maxLoginTries;
		boolean interactive = true;
		LoginStatus ret = LoginStatus.INPROGRES;
		LoginResults loginResult = null;
		EclipseMainWindowFX mainWindow = EclipseMainWindowFX.getInstance();
		
		if (ldapSettings == null)
		{
			ldapSettings = new LdapLoginState();
		}
		
		//If we're falling back on eclipse credentials, check previous password
		if (ldapSettings.getResults() == null)
		{	
			//Only set fallback variables if a username hasn't already been specified.
			if (system_user.isEmpty())
			{
				//First check if Solar was able to acquire Windows Domain information.
				if (!ldapSettings.getWindowsUser().isEmpty())
				{
					//Sets up the Windows Domain login as the default login credentials (will not ask for a passwd).
					system_user = ldapSettings.getWindowsUserAndDomain();
					ecl_passwd = "";
					interactive = true;
				}
				
				//If no Windows Domain information is acquired, sets Eclipse credentials (will be blank if first login to system).
				passwd = ecl_passwd;
			}
			
			// Saved credentials get one silent attempt; otherwise the user is prompted up to three
			// times.
			if (!system_user.equals("") && !passwd.equals(""))
			{
				interactive = false;
				maxLoginTries = 1;
			}
			else
			{
				interactive = true;
				maxLoginTries = 3;
			}
			
			int tries = 0;
			SessionManagementException loginError =
					ldapSettings == null ? null : ldapSettings.getError();
		
			while (ret == LoginStatus.INPROGRES && tries < maxLoginTries)
			{
				try
				{
					//We throw the LDAP initialization errors to the UI for friendly display here.
					if (loginError != null)
					{
						SessionManagementException err = loginError;
						loginError = null;
						throw err;
					}
									
					//Prepare the main window for logon
					mainWindow.startLogon();
					
					// Check to see if a display is needed
					if (interactive)
					{
						LOGGER.debug("Waiting For Credentials...");
						EclipseMainWindowFX.getInstance().setSplashLabel("Waiting For Credentials...", "");
						
						//Prompt for credentials.
						mainWindow.displayLogonDialog(system_user, hostname, port_id, isNewUser);
						system_user = mainWindow.getUserName();
						passwd = mainWindow.getUserPassword();
						ecl_passwd = mainWindow.getUserPassword();
						LOGGER.debug("Attempting to login user \"" + system_user + "\"...");
					}
					
					mainWindow.setSplashLabel("Validating User \"" + system_user + "\" on " + hostPortInfo + "...", "");

					//Attempt to establish connection to host
					loginResult = sessionDelegate.logOn(system_user, passwd);				
				}
				catch (SessionManagementException err)
				{
					ErrorDetails details = err.getFaultInfo();
					String msg = details.getCauseMessage();
					// The cause message is a dynamic array, and attribute 2 carries the LDAP
					// failure text shown to the user.
					if (msg != null && msg.startsWith("LDAP Auth failure"))
					{
						//Extract the cause of the LDAP failure.
						EDynArray msgArray = new EDynArray(msg);
						String messageCause = msgArray.toString(2);
						if (messageCause != null && !messageCause.isEmpty()) 
						{	
							//Interrupt the login is there is a LDAP fault.
							LOGGER.error("LDAP Login fault: " + messageCause);
							EclipseOptionPaneUI.showErrorDialog("LoginError",
									EclipseMainWindowFX.getInstance().getSplashWindow(),
									messageCause, "Login Error");
							ret = LoginStatus.FAILURE;
							tries++;
							continue;
						}
					}
					
					switch (details.getErrorType())
					{
						case INVALID_USER_CREDENTIALS:
							LOGGER.debug("Invalid Eclipse Credentials!");
							displayLoginCredentialsErrors();
							ret = LoginStatus.INPROGRES;
							tries++;
							continue;
						
						case NO_AVAILABLE_LICENSES:
							LOGGER.warn("Cannot login the user as no Solar licenses are available.");
				            EclipseOptionPaneUI.showErrorDialog("LoginError",
			        										 EclipseMainWindowFX.getInstance().getSplashWindow(),
			        										 "There are no available Solar licenses.\n"
			        										 + "Please try again later.", "Login Error");
				            ret = LoginStatus.FAILURE;
				            tries++;
				            continue;

						// Unknown host errors end the login at once without using up the remaining
						// tries.
						default:								
							LOGGER.error("Error logging in", err);
							EclipseOptionPaneUI.showErrorDialog("LoginError",
															    EclipseMainWindowFX.getInstance().getSplashWindow(),
															    "An error occured while loging into Solar.\n"
															    + "If this error persists, please contact your System Administrator.\n"
															    + "Error Message: " + details.getMessage(), 
															    "Login Error");
							ret = LoginStatus.FAILURE;
							return ret;
					}		            
				}
				catch (Exception e)
				{
					LOGGER.error("Error logging in", e);
					EclipseOptionPaneUI.showErrorDialog("LoginError", 
							EclipseMainWindowFX.getInstance().getSplashWindow(),
							"An error occured while loging into Solar.\n"
							+ "If this error persists, please contact your System Administrator.\n"
							+ "Error Message: " + e.getMessage(), "Login Error");
					SolarLauncher.exitJvm(-4, SolarLauncher.ExitMode.QUIT, SolarLauncher.CommonPreservation.ABANDON);
				}
				
				//If the login worked then break out of this process.
				if (loginResult != null && loginResult.getSessionToken() != null)
				{
					ret = LoginStatus.SUCCESS;
				}
				else
				{
					mainWindow.setSplashLabel("Authentication error", "");
					LOGGER.debug("No Login Settings Found!");
					displayLoginCredentialsErrors();
					ret = LoginStatus.INPROGRES;
					tries++;
				}
			}
		}
		
		//If the host responded then check the results we got back.
		if (loginResult == null)
		{		
			// When no attempt ran because LDAP had already authenticated, the results from the
			// LDAP state are used.
			loginResult = ldapSettings.getResults();
		}

		if (hostname != null && !hostname.isEmpty())
		{
			hostPortInfo = " (" + hostname;

			if(!port_id.isEmpty())
			{
				hostPortInfo += ":" + port_id + ")";
			}
			else
			{
				hostPortInfo += ")";
			}
		}
		
		if (loginResult != null && loginResult.getSessionToken() != null)
		{
			//You were able to log in, yay you.
			ret = LoginStatus.SUCCESS;
			//Set the active session count at login time.
			sessionCountAtLogin = loginResult.getActiveSessionCount();
		    
		    //The returned Eclipse user information will be logged.
			mainWindow.setSplashLabel("User " + system_user + " logged in.", "");
		}
		else
		{
			//You are not able to log in at this time, just drop dead appropriately.
			mainWindow.setSplashLabel("Login failed.", "");
		}
		
		//Sets the return state appropriately and pops up a message box depending on the reason.
		if (ret != LoginStatus.SUCCESS && interactive)
		{
 
			EclipseOptionPaneUI.showErrorDialog("LoginError",
							       EclipseMainWindowFX.getInstance().getSplashWindow(),
							       "Too many failed login attempts.  Please restart\n"
							       + "Solar to try again.", "Login Error");
			ret = LoginStatus.FAILURE;
		}
		
		//Checks to see if the login is successful and that the user has an
		//Eclipse assigned username (as opposed to a Windows domain username).
		//If it is a Windows domain username, set the active user to the Eclipse username that
		//matches the Windows domain username and ensure that the password isn't stored.
		if (ret == LoginStatus.SUCCESS && system_user.contains("\\"))
		{	
			system_user = loginResult.getSessionToken().getUserId();
			ecl_passwd = "";
			passwd = "";
		}
		
		// E: users have to give a tracker number before the login counts as successful.
		if (ret == LoginStatus.SUCCESS && (system_user.toUpperCase().startsWith("E:")))
		{
			ret = getTrackerForEclipseUser(system_user);
		}

		return ret;
	}
	
	/**
	 * Show a login error.
	 */
	private void displayLoginCredentialsErrors()
	{
		this.displayLoginCredentialsErrors("Incorrect username or password");
	}

	 /** 
	 * Shows the invalid login credentials dialog.
	 */
	private void displayLoginCredentialsErrors(String reason)
	{
		EclipseOptionPaneUI.showErrorDialog("LoginError",
								       EclipseMainWindowFX.getInstance().getSplashWindow(),
								       reason, "Login Error");
	}
	
	/**
	 * Get tracker id for eclipse user
	 */
	private LoginStatus getTrackerForEclipseUser(String user_id)
	{
		String tracker_id = "";
			
		while (true)
		{				
			EDynArray res =
				EclipseOptionPaneUI.showInputDialog(
						  "EnterTrackerNumber",
						  EclipseMainWindowFX.getInstance().getSplashWindow(),
						  "Please Enter Tracker Number or Oracle Service Request Number:",
						  "Customer Tracking Number", "");
			
			tracker_id = res.toString();
			
			// A null answer means the dialog was cancelled, which logs off and fails the login.
			if (tracker_id == null)
			{
				logoffEclipseFinalSteps();
				return LoginStatus.FAILURE;
			}
				
			tracker_id = tracker_id.toUpperCase();
				
			// An empty entry is accepted and sent to the host as an empty tracker.
			if (tracker_id.isEmpty()) break;
			
			if (tracker_id.equals("NONE"))
			{
				tracker_id = "NO-PGMG";
				break;
			}
			
			// A valid tracker is three letters then three digits, for example ABC123, or seven
			// digits; "NONE" is sent as NO-PGMG.
			if (tracker_id.length() == 6)
			{
				boolean valid = true;
					
				char[] chars = tracker_id.toCharArray();

				for (int i = 0; i < chars.length; i++)
				{
					if (i < 3)
					{
						if(chars[i] < 'A' || chars[i] > 'Z')
						{
							valid = false;
							break;
						}
					}
					else if (chars[i] < '0' || chars[i] > '9')
					{
						valid = false;
						break;
					}
				}
				
				if (valid) break;
			}
			else if (tracker_id.length() == 7)
			{
				try
				{
					Long.parseLong(tracker_id);
					break;
				} catch (Exception e) { /* Not numeric; the user is asked again below. */ }
			}
			
			int result =
				EclipseOptionPaneUI.showOptionDialog(
						    "InvalidTrackerNumber",
							EclipseMainWindowFX.getInstance().getSplashWindow(),
							"Invalid Tracker Number / Oracle Service Request Number!",
							"Customer Tracking Number", EclipseOptionPaneUI.MessageType.Error,
							new int[] {1, 0});
		
			// Only option 1 retries; any other choice logs off.
			if (result != 1)
			{
				logoffEclipseFinalSteps();
				return LoginStatus.FAILURE;
			}
		}
		
		//Send the tracker number to host.
		try
		{
            UvSubroutine uvSubroutine = new UvSubroutine("SOLAR.LOGIN.ECLIPSE.USER", 2, new String[] { user_id, tracker_id });
            sessionDelegate.callSubroutines("", false, uvSubroutine);
        } catch (SessionManagementException sme)

		{
		    LOGGER.fatal("Could not call host to log tracker number!", sme);
			JOptionPane.showMessageDialog(
					SplashWindow.getInstance(),
					"Unable to call host to log tracking number.  Please restart\nSolar to try again.",
					"Login Error", JOptionPane.ERROR_MESSAGE);
			logoffEclipseFinalSteps();
			return LoginStatus.FAILURE;
		}
		
		return LoginStatus.SUCCESS;
	}
		

	/**
	 * Log off. Note that if there is a problem with this method that
	 * will be revealed when there is an attempt to login again and
	 * the license is found to still be logged on in Eclipse.
	     */
	public void logoffEclipse()
	{
		ReminderMessage rm = new ReminderMessage(getUserID(), null);
		
		if (isRemoteSession())
		{
			EDynArray type = new EDynArray("SYSTEM");
			type.set(3, "LOGOUT");
	        SystemLogEntry sys_log = new SystemLogEntry(type);
	        EclipseWindowController.showDialog(null, sys_log, true);
		}
		
		/**
		 * Unless Solar is starting up or shutting down silently,
		 * display the logout reminders and prompts to the user.
		 */
		if (! EclipseMainWindowFX.isSilentStartupMode()
			&& ! EclipseMainWindowFX.isSilentShutdownMode())
		{
			rm.displayLogoutMessages();
			checkStopWatch();   // see if there are trackers running in stop watch mode
			
			TimeClock tc = new TimeClock();
			tc.clockOut(false);
		
			//Prompt the user to verify canceling any pending schedulings.
			SchedulerUtilities.promptOnLogoff();
		 }
		 
		//store initials info on log off
		UserPreferences.storeInitialsData();
		RulesCache.clearCache();
		SolarTelemetry.logoff();
		logoffEclipseFinalSteps();	
	}	// end of logoffEclipse()


	/**
	 * Convience method for the 'logout' of Eclipse.
	 */
	private void logoffEclipseFinalSteps()
	{
		// The singleton is dropped before listeners are told and before logoff, so a later
		// getInstance call builds a new session without a delegate.
		instance = null;
		fireSessionClosed();
		try 
		{
			sessionDelegate.logOff();
		}
		catch (SessionManagementException sme)
		{
			LOGGER.fatal("Unable to log off. " + sme.getFaultInfo().getMessage());
		}		
	}

	public static String getUserID()
	{
		return getInstance().getUserName();
	}

		
	/**
	 * System property for the password
	 *
	 * @return  the password
	 */
	static String getPassword()
	{
		return getInstance().passwd;
	}
	
	/**
	 * test to see if the password matches the current password
	 *
	 * @param password the password to match
	 * @return true if the password passed matches the current password
	 */
	public static boolean passwordMatches(String password)
	{
		return getInstance().passwd.equalsIgnoreCase(password);
	}
		
	/**
	 * Returns the password assigned to the Eclipse Customization System login
	 * @return String user's Eclipse password.
	 */
	static String getEclipsePassword()
	{
		return getInstance().ecl_passwd;
	}
	
	/**
	 * This returns any one of the AT variables to the caller.
	 * @param at_variable_key the at variable number to return.
	 * @return The AT variable information.
	 */
	public static String getAtVariable(int at_variable_key)
	{
		String return_value = "";

		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.AT.VARIABLE", 2);
			subr.setArg(0, "" + at_variable_key);
			subr.call();
			return_value = subr.getArg(1);
		}
		catch (SessionException e)
		{
			LOGGER.error("Failed to execute the JAVA.GET.AT.VARIABLE subroutine.", e);
		}
		
		return return_value;
	}
	
	/**
	 * Attempts to acquire an update lock on an record.
	 * @param file_name The name of the file.
	 * @param record_id The record ID.
	 * @return  boolean Indicates whether or not the locking was succesful.
	 */
	public static boolean lockRecord(String file_name, String record_id)
	{
		boolean lock_ok = false;
		
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.LOCK.RECORD", 4);
			subr.setArg(1, file_name);
			subr.setArg(2, record_id);
			subr.call();	
			lock_ok = Tools.uniBoolean(subr.getArg(0));
		}
		catch (SessionException e)
		{
			LOGGER.error("Failed to execute the subroutine JAVA.LOCK.RECORD", e);	
		}

		return lock_ok;
	}
		
	
	/**
	 * Static wrapper for the socket port id.
	 * @return The socket port id.
	 */
	public static String getSocketPortID()
	{
		return getInstance().getSocketPortIDImpl();
	}
	
	
	/**
	 * Returns the Socket port the Solar client is connected to.
	 * @return The Socket port id the solar client is connected to.
	 */
	private String getSocketPortIDImpl()
	{
		return port_id;
	}
	
	
	/**
	 * Static wrapper for the license id. Returns the
	 * Eclipse license id of the Solar session that is active
	 * @return the license id of the session
	 */
	public static String getLicenseId()
	{
		return getInstance().getLicenseIdImpl();
	}


	/**
	 * Static wrapper for the account name.
	 * @return  The account name.
	 */
	public static String getCurrentAccountName()
	{
		return getInstance().getCurrentAccountNameImpl();
	}
	

	/**
	 * Returns the Current Account Name.
	 * @return  The Current Account name retrieved at logon.
	 */
	private String getCurrentAccountNameImpl()
	{
		return curr_acct_name;
	}


	/**
	 * Get the system username of the currently logged-in user.
	 *
	 * @return  The current system user.
	 */
	public String getSystemUserName()
	{
		return system_user;
	}
	
	/**
	 * Get the name of the currently logged-in user.
	 */
	public String getUserName() 
	{
		String user = "";
		String systemUser = "";

		if (StaticDataManager.hasData("systemUser"))
		{
			// The first id resolved is cached in static data and reused after that.
			systemUser = StaticDataManager.getData("systemUser").toString();
		}
		else if (sessionDelegate != null) 
		{
			SessionToken session = sessionDelegate.getSessionToken();
			if (session != null)
			{
				systemUser = session.getUserId();
			    StaticDataManager.setData("systemUser", systemUser, true, false);
			}
		}
		
		//Returns "ECLIPSE" for "E:" users.
		if (systemUser.startsWith("E:"))
		{
			// Every E: user is reported under the shared name ECLIPSE.
			user = "ECLIPSE";
		}
		else
		{
			user = systemUser;
		}
		
		return user;
	}
	
	
	/**
	 * Static wrapper for the host name.
	 * @return the host name.
	 */
	public static String getHostName()
	{
		return getInstance().getHostNameImpl();
	}
	
		
	/**
	 * Returns the Host Name the Solar client is connected to.
	 * @return  The Host name the solar client is connected to.
	 */
	public String getHostNameImpl()
	{
		return hostname;
	}
	
	
	/**
	 * Set a flag to indicate that common values need to be refreshed
	 */
	public void setCommonRefresh()
	{
		commonRefresh = true;
	}
	
	
	/**
	 * Return a flag indicating that common values need to be refresh or not
	 */
	public boolean isCommonRefresh()
	{
		return commonRefresh;
	}
	
	
	/**
	 * Set the common option to the value.
	 * @param option The option to set.
	 * @param value The value for the option.
	 */
	public void setCommonValue(int option, String value)
	{
		if (commonValues == null)
		{
			commonValues = new Hashtable<Integer, String>();
		}
		
		commonValues.put(new Integer(option), value);
		setCommonRefresh();
	}
	
	
	/**
	 * Get the set of key/value pairs with common values.
	 */
	public EDynArray getCommonValues()
	{
		EDynArray values = new EDynArray();
		
		if (commonValues != null)
		{
			Enumeration<Integer> keys = commonValues.keys();
			
			while (keys.hasMoreElements())
			{
				Integer key = keys.nextElement();
				String value = commonValues.get(key);
				
				// Each entry is option, value mark, value; -1 appends, so hashtable order decides
				// the order of the list.
				values.set(-1, key + "\u00fd" + value);
			}
		}
		
		// Add in the setting of the Eclipse Forms switch
		values.set(-1, "71\u00fd" + ( EclipseForms.isEclipseFormsEnabled() ? "1" : "0" ));
		
		return values;
	}
	
	/**
	 * Get the current coe session id.
	 * @return  coe session id
	 */
	public String getCOESessionID()
	{
		String session_id = COEManager.getInstance().getRemoteSessionID();
		
		if (session_id == null || session_id.isEmpty())
		{
			session_id = ClientResources.getCOESessionID();
		}
		
		return session_id;
	}
	
	
	/**
	 * Wrapper for the JNDI context, used to lookup models and stuff...
	 *
	 * @return the JNDI context
	 */
	public synchronized InitialContext getJndiContext() throws NamingException
	{
		if (jndiContext == null)
		{
		    Hashtable<String, String> props = new Hashtable<String, String>();
	        
	        props.put("java.naming.provider.url",  getHostNameImpl());
	        props.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
	        jndiContext = new InitialContext(props);    //get the initial context
		}
			
		return jndiContext;
	}
	

	/**
	 * Add a SessionListener 
	 *
	 * @param listener SessionListener to add
	 */
	public void addSessionListener(SessionListener listener)
	{
		listener_list.add(SessionListener.class,listener);
	}


	/**
	 * Remove a SessionListener
	 *
	 * @param listener SessionListener to remove
	 */
	public synchronized void removeSessionListener(SessionListener listener)
	{
		listener_list.remove(SessionListener.class, listener);
	}


	/**
	 * Notify all registered SessionListners of event fired
	 */
	protected void fireSessionOpened()
	{
		//Process the listener list.
		Object[] listeners = listener_list.getListenerList();

		//Notify the registered session listeners of the session opened event.
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == SessionListener.class)
			{
				((SessionListener)listeners[i+1]).sessionOpened();
			}
		}
	}
	
	protected void fireSubroutineCalled(SubroutineCallStats callStats)
	{
        //Process the listener list.
        Object[] listeners = listener_list.getListenerList();

        //Notify the registered session listeners of the subroutine called event.
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i] == SessionListener.class)
            {
                ((SessionListener)listeners[i+1]).subroutineCalled(callStats);
            }
        }
    }
	

	/**
	 * Notify all registered SessionListners of event fired
	 */
	protected void fireSessionClosed()
	{
		//Process the listener list.
		Object[] listeners = listener_list.getListenerList();

		//Notify the listeners that the session is closing.
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == SessionListener.class)
			{
				((SessionListener)listeners[i+1]).sessionClosed();
			}
		}
	}


	/**
	 * Exit the VM (Eclipse Client) with defaults typically supplied.
	 *
	 **/
	@Deprecated
	protected void exitVM(int exit_status)
	{
		exitVM(exit_status, true);
	}
	
	
	/**
	 * exit the VM (EclipseClient application)
	 *
	 * @param exit_status the exit status code to return
	 * @param store_user_ref See if we should store global user data or not.
	 */
	@Deprecated
	protected void exitVM(int exit_status, boolean store_user_ref)
	{
		SolarLauncher.exitJvm(exit_status, SolarLauncher.ExitMode.QUIT, store_user_ref ? SolarLauncher.CommonPreservation.SAVE : SolarLauncher.CommonPreservation.ABANDON);
	}
	
	
	/**
	 * Check if user has left any open trackers in the stop watch
	 */
	protected void checkStopWatch()
	{
		EDynArray rec = Tools.readControlRecord("TRKS~" + getUserID());
		
		// Open trackers are found from field 4 of the user's TRKS record; 5 asks for yes/no and 6
		// is yes.
		if (rec != null && !Tools.trim(rec, '\u00fe', 4).equals(""))
		{
			int res =
			EclipseOptionPane.showConfirmDialog(
					"stop_watch_view", null,
					"You  have open trackers on the stop watch. Would you like to view the stop watch?",
					"Stop Watch",
					EclipseOptionPane.YES_NO_OPTION);
			
			if (res == EclipseOptionPane.YES_OPTION)
			{

				EclipseWindowController.showDialog(null, new CallTrackingStopWatch(), true);
			}
		}
	}
	
	public static boolean isDebugMode()
	{
		return debugMode;
	}
	
	/**
	 * Gets rid of the installed instance.
	 */
	public static void unInstallEclipseSession()
	{
		instance = null;
	}
	
	/**
	 * Sets the flag for resetting max gl close date and session
	 */
    public void resetGlCloseDates()
    {
        this.resetGlCloseDates = true;
    }
    
    /**
     * @return true or false if gl close dates needs to be resetted
     */
    public boolean isResetGlCloseDates()
    {
        return this.resetGlCloseDates;
    }
	
	/**
     * Returns the Eclipse license id of the Solar session that is active
     * @return the license id of the session
     */
    public String getLicenseIdImpl()
    {
        String licenseId = "";
        
        if (sessionDelegate != null && sessionDelegate.getSessionToken() != null)
        {
            licenseId = sessionDelegate.getSessionToken().getLicenseId();
        }
        return licenseId;
    }
	
    /**
     * Static method that indicates whether a user is currently logged into a
     * Solar session.
     * 
     */
    public static boolean amILoggedIn()
    {
        // Reads the field directly so that asking does not create a session; only Solar-type
        // sessions count as logged in.
        EclipseSession instance = EclipseSession.instance;
        
        if(instance == null)
            return false;

        SessionDelegate delegate = instance.getDelegate();
        
        if(delegate == null)
            return false;

        SessionToken token = delegate.getSessionToken();
        
        if(token == null)
            return false;
        
        if(token.getSessionType() != SessionType.Solar)
            return false;
        
        return true;
    }
    
    
	private void createUserDataContainers()
	{
		user_data_containers = new UserSessionDataContainer[]{Authorization.getInstance(),
				Common.getInstance(),
				TTYData.getInstance(),
				UserInformation.getInstance(),
				UserSounds.getInstance(),
				LastValidationList.getInstance()};
	}
	
	
	/**
	 * Clears all of the user containers
	 */
	public void clearUserDataContainers()
	{
		Authorization.clearInstance();
		Common.clearInstance();
		TTYData.clearInstance();
		UserInformation.clearInstance();
		UserSounds.clearInstance();
		LastValidationList.clearInstance();
	}
	
	/**
	 * returns the idp login state object
	 * @return
	 */
	public IdpLoginState getIdPLoginState()
	{
		return this.idpLoginState;
	}
	/**
	 * returns the ldap login state object
	 * @return
	 */
	public LdapLoginState getLDAPLoginState()
	{
		return this.ldapLoginState;
	}

    /**
     * An enum denoting the types of fatal errors which can occur in the framework.
     */
    public enum FatalErrorTypes
    {
    	/** Unknown or unspecified error. */
        Unknown,
        
        /** Error caused by data integrity issues involving the ledger. */
		IllegalUpdate,
		
		/** Illegal order update. */
		IllegalLedgerUpdate,
		
	    /** Illegal order update for a corrupt type 4 ledger. */
		IllegalLedgerUpdateType4,
		
	    /** Illegal order line item update. */
		IllegalLedgerDetailUpdate,
		
		/** Error caused by data integrity issues involving the general ledger. */
		IllegalGeneralLedger,
		
		/** Error caused by data integrity issues involving the accounts receivable. */
		IllegalAR,
	
		/** Error caused by a deadlock. */
		Deadlock,
		
		/** Error caused by a script. */
		Script,
		
		/** Error caused by solar lock ups.*/
		SolarLock,
		
		/** Client exceeded inactivity timout **/
		Inactive,
		
		/** Fatal exceptions in the framework **/
		FatalException
    }
    
    /**
     * An enum denoting the types of failures which may occur in Solar.
     */
    public enum SolarFailureType
    {
        UNKNOWN,
        ILLEGAL_LEDGER,
        SCRIPT,
        DEADLOCK,
        SOLAR_LOCK;
        
        public String toString()
        {
        	// Turns the constant name into its dotted form, for example ILLEGAL_LEDGER becomes
        	// "ILLEGAL.LEDGER".
        	return this.name().replace('_', '.');
        }
    }
}
