package com.obnedor.messaging;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.messaging.broker.EclipseMessageBroker;
import com.obnedor.messaging.broker.MessageBrokerFactory;
import com.intuit.dms.framework.logging.Logger;

 /**
  * The static dispatcher of Eclipse messages.
  *
  */
public class MessageDispatcher {
  /** The standard message event type */
  public static final String MESSAGE = "MESSAGE";

  /** The standard viewed message type */
  public static final String MESSAGE_VIEWED = "MESSAGE_VIEWED";

  /** The standard message sent type */
  public static final String MESSAGE_SENT = "MESSAGE_SENT";

  /** The standard message read type */
  public static final String MESSAGE_READ = "MESSAGE_READ";

  /** The standard tracker type */
  public static final String TRACKER = "TRACKER";

  /** The standard tracker update type */
  public static final String TRACKER_UPDATE = "TRACKER_UPDATE";

  /** The standard tracker viewed type */
  public static final String TRACKER_VIEWED = "TRACKER_VIEWED";
  
  /** The standard tracker saved type */
  public static final String TRACKER_SAVED = "TRACKER_SAVED";
  
  /** The standard report type - Queue Management */
  public static final String REPORT = "REPORT";
  
  /** The report viewed event type*/
  public static final String REPORT_VIEWED = "REPORT_VIEWED";

  /** The user status event type */
  public static final String USER_STATUS_EVENT = "USER_STATUS_EVENT";
  
  /** The status colors changed event type */
  public static final String STATUS_COLORS_CHANGED = "STATUS_COLORS_CHANGED";

  /** The common event type */
  public static final String COMMON = "COMMON";

  /** The GL closed date event type */
  public static final String GL_CLOSE_DT = "GL_CLOSE_DT";
   
  /** The Order Viewed for popup listener at Manager bulletin board */
  public static final String ORDER_VIEWED = "ORDER_VIEWED";
   
  /** The open window event type */
  public static final String OPEN_WINDOW = "OPEN_WINDOW";

  /** The image attachment message event type */
  public static final String IMAGE_ATTACH = "IMAGE_ATTACH";
   
  /** The message source event type */
  public static final String MESSAGE_SOURCE = "MESSAGE_SOURCE";
   
  /** Action task update for other screen to refresh */
  public static final String ACTION_TASK = "ACTION_TASK";
   
  /** indicated that the cache has been updated in case solar is open somewhere */
  public static final String CACHE_UPDATE = "CACHE_UPDATE";
   
  /** Signals that OE views have been updated in SOLAR */
  public static final String OE_VIEWS_UPDATE = "OE_VIEWS_UPDATE";
  
  /** Signals that UD views have been updated in SOLAR */
  public static final String UD_VIEWS_UPDATE = "UD__VIEWS_UPDATE";

  /** Signals that message polling interruption has occured */
  public static final String MESSAGING_INTERRUPTED =  "MESSAGING_INTERRUPTED";
   
  /** Signals that message polling has resumed */
  public static final String MESSAGING_RESUMED = "MESSAGING_RESUMED";

  /**
   * Pre-defined, hardcoded type defined to handle special Solar message cases.
   */
  public static final String OPEN_SOLAR_SCREEN = "$IZZY$";
  
  /**
   * Pre-defined, hardcoded type defined to used when opening a widget menu item.
   */
  public static final String WIDGET_NOTIFICATION = "$WIDGET$";
  
  /** Constant for sending information to the TrackerDialog **/
  public static final String TRACKER_NOTIFICATION = "!TRACKER!";
   
  /**
   * Prefixes marked with "!" or "$" are reserved types for special in-app notifications, as
   * opposed to the plain event types above.
   */
  public static final String AUTH_KEY_REQUEST = "!AUTH_KEY_REQUEST!";
  
  public static final String AUTH_KEY_CANCEL = "!AUTH_KEY_CANCEL!";
  
  public static final String AUTH_KEY_RESPONSE = "!AUTH_KEY_RESPONSE!";
  
  public static final String BB_MESSAGE_ADD = "!BB_MESSAGE_ADD!";
  
  public static final String BB_MESSAGE_REMOVE = "!BB_MESSAGE_REMOVE!";
  
  public static final String OE_ADD_LINE_ITEM = "$OE_ADD_LINE_ITEM$";
  
  public static final String COE_PAIRING = "$CFOE_PAIRING$";
  
  private static final Logger LOGGER = Logger.getLogger(MessageDispatcher.class);

  // The singleton instance of the message broker
  private static EclipseMessageBroker brokerInstance;

  /**
   * Static class; no constructor.
   */
  private MessageDispatcher() { }

  /**
   * Starts listening on the server port for messages.
   */
  public static void startListening() {
    // Every static entry point goes through getInstance, so the first call of any kind creates the
    // broker through the factory.
    getInstance().startListening();
  }

  /**
   * Stops listening on the server port.
   */
  public static void stopListening() {
    getInstance().stopListening();
  }

  /**
   * Returns the local messaging port.
   * @return the local messaging port
   */
  public static int getLocalPort() {
    return getInstance().getLocalMessagingPort();
  }
  
  /**
   * Returns the local messaging address.
   * @return the local messaging address
   */
  public static String getLocalAddress() {
    return getInstance().getLocalMessagingAddress();
  }
  
  /**
   * Sets the local message key.
   * @param key The local message key
   */
  public static void setMessageKey(String key) {
    getInstance().setMessagingKey(key);
  }
  
  /**
   * Returns the local message key.
   * @return the local message key
   */
  public static String getMessageKey() {
    return getInstance().getMessagingKey();
  }

  /**
   * Send a message to the specified user.
   * @param to the destination
   * @param type the message type
   * @param message the message content - Any MUI-specific content will be converted as determined by the
   *        sending application
   * @param addl_data any additional data - the content will be determined by the sending application
   */
  public static EDynArray sendMessage(Object to, String type, Object message, Object addl_data) {
    String from = EclipseSession.getUserID();
    return sendMessage(from, to, type, message, false, addl_data);
  }

  /**
   * Send a message to the specified user.
   * @param to the destination
   * @param type the message type
   * @param message the message content
   * @param no_re_wrap if the content is encoded, set to true. This will prevent double encoding
   * @param addl_data any additional data
   */
  public static EDynArray sendMessage(Object to, String type, Object message, boolean no_re_wrap, Object addl_data) {
    String from = EclipseSession.getUserID();
    return sendMessage(from, to, type, message, no_re_wrap, addl_data);
  }

  /**
   * Send a message to the specified user.
   * @param from the source user
   * @param to the destination
   * @param type the message type
   * @param message the message content
   * @param addl_data any additional data
   */
  public static EDynArray sendMessage(String from, Object to, String type, Object message, Object addl_data) {
    return sendMessage(from, to, type, message, false, addl_data);
  }
  
  /**
   * Send a message to the specified user.
   * @param from the source user
   * @param to the destination
   * @param type the message type
   * @param message the message content
   * @param noReWrap if true does not wrap the message, assumes it is already encoded.
   * @param addlData any additionalData
   */
  public static EDynArray sendMessage(String from, Object to, String type, Object message, boolean noReWrap, Object addlData) 
  {
    long startTime = System.currentTimeMillis();
    // The elapsed time is logged at debug level only, and the broker's result is returned
    // unchanged.
    EDynArray sendData = getInstance().sendMessage(from, to, type, message, noReWrap, addlData);
    long endTime = System.currentTimeMillis();
    LOGGER.debug("Time to call sendMessage: " + (endTime-startTime) + "ms");
    return sendData;
  }

  /**
   * Calls into the Solar side to send messages.
   * The subroutine called is SOLAR.MSG.SEND.
   * @param to the destination
   * @param type the message type
   * @param message the message content - Any MUI-specific content will be converted as determined by the
   *        sending application
   */
  public static void sendSolarMessage(Object to, String type, Object message) {
    // Failures calling the subroutine are logged and not rethrown, so the caller gets no sign that
    // the send failed.
    try {
      EclipseSubroutine subr = new EclipseSubroutine("SOLAR.MSG.SEND",3);
      subr.setArg(0,to);
      subr.setArg(1,type);
      subr.setArg(2,message);
      subr.call();
    } catch (Exception e) {
      LOGGER.error("Cannot call SOLAR.MSG.SEND", e);
    }
  }

  /**
   * Send a message to the specified user.
   * @param to the destination
   * @param type the message type
   * @param msgData the message content
   */
  public static void sendClientNotification(Object to, String type, Object msgData) {
    // The default is false, so the notification is not limited to this machine.
    sendClientNotification( to, type, msgData, false);
  }
  
  /**
   * Send a message to the specified user, optionally on this machine only.
   * @param to - the destination
   * @param type - the message type
   * @param msgData - the message content
   * @param localOnly flag indicating send to only local machine if true
   */
  public static void sendClientNotification(Object to, String type, Object msgData, boolean localOnly) {
    getInstance().sendClientNotification(to, type, msgData, localOnly);
  }
  
  /**
   * Registers a listener to listen for MessageEvents of the
   * specified type.
   * @param type the message type
   * @param l the message listener
   */
  public static void addMessageListener(String type, MessageListener l) {
    // A single type is wrapped in a one-element array so add and remove share the list-based path.
    addMessageListener(new String[]{type},l);
  }

  /**
   * Registers a listener to listen for MessageEvents of the
   * specified types.
   * @param typeList a list of message listener types.
   * @param l the message listener
   */
  public static void addMessageListener(String[] typeList, MessageListener l) {
    getInstance().addMessageListener(typeList, l);
  }

  /**
   * Removes a listener registered for the specified type.
   * @param type the message type
   * @param l the message listener
   */
  public static void removeMessageListener(String type, MessageListener l) {
    removeMessageListener(new String[]{type},l);
  }

  /**
   * Removes a listener registered for the specified types.
   * @param typeList a list of message listener types.
   * @param l the message listener
   */
  public static void removeMessageListener(String[] typeList, MessageListener l) {
    getInstance().removeMessageListener(typeList, l);
  }

/**
 * Accessor to the single instance of the message broker.
 * @return the single EclipseMessageBroker
 */
  public static EclipseMessageBroker getInstance() {
    // Lazy creation without synchronization, so only one thread should make the first call.
    if (brokerInstance == null) {
      brokerInstance = MessageBrokerFactory.createMessageBroker();
    }
    return brokerInstance;
  }

  /**
   * Clear the instance.
   */
  public static void clearInstance()
  {
    // After clearing, the next call builds a new broker from the factory, and listeners registered
    // on the old broker are not carried over.
    brokerInstance = null;
  }
}
