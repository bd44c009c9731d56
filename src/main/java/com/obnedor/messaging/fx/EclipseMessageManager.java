package com.obnedor.messaging.fx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseGenericFXMLController;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.fx.EclipseNotificationController;
import com.obnedor.fx.RemoteAuthResponse;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.messaging.SwingEclipseConversationsDialog;
import com.obnedor.messaging.SwingSingleMessageWindowDialog;
import com.obnedor.messaging.fx.datamodel.ConversationHeader;
import com.obnedor.messaging.fx.datamodel.ConversationListInfo;
import com.obnedor.messaging.fx.datamodel.MessageInfo;
import com.obnedor.messaging.fx.datamodel.MessagingDataListener;
import com.obnedor.messaging.fx.datamodel.MessagingDataProvider;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.obnedor.messaging.fx.datamodel.UserInfo;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Hashtable;

import javafx.stage.Modality;
import javafx.stage.StageStyle;

import javax.swing.SwingUtilities;

/**
 * Tracks conversation header snapshots to raise new-message notifications, keeps the registry of
 * open conversation windows, and answers remote authorization requests. A single instance is
 * reached through getInstance(); start() and stop() attach and detach it.
 */
public class EclipseMessageManager implements MessageListener, MessagingDataListener {

    private ArrayList<EclipseMessageRefreshListener> messageListeners;
    private SearchCriteria searchCriteria;

    private EclipseMessageManager() {
        messageListeners = new ArrayList<>();
        searchCriteria = new SearchCriteria("");
    }

    /**
     * Remembers the starting press-enter-to-send value so stopListening() writes the record back
     * only if it changed. isDisabled is cleared before the header poll starts, otherwise the poll
     * would exit at once.
     */
    private void startListening() {
        pressEnterToSend = UserInformation.getField(Initials.PRESS_ENTER_TO_SEND).toBoolean();
        lastConversationHeaders = null;
        initPressEnterToSend = pressEnterToSend;
        isDisabled = false;

        ConversationListInfo.getInstance().addListener(this);
        initHeaderData();

        MessageDispatcher.addMessageListener(types, this);
    }

    /**
     * The poll runs on a worker thread so startup never blocks while waiting for the conversation
     * list to load.
     */
    private void initHeaderData() {
        //Immediately try to process existing header data...
        //otherwise wait a bit to ensure that the data is initialized
        EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                initHeaderDataImpl();
                return null;
            }
        });
    }

    private void initHeaderDataImpl() {
        //Determine if any conversations are available
        //and display notifications for new messages

        while (lastConversationHeaders == null) {
            if (isDisabled) {
                return;
            }

            if (ConversationListInfo.haveData()) {
                // The first call only stores the baseline snapshot, so conversations that already
                // exist at login raise no notifications.
                conversationHeadersUpdated();
                return;
            }

            try {
                Thread.sleep(250);
            } catch (InterruptedException ex) {
                /*IGNORED*/
            }
        }
    }

    /**
     * The flag must be set before lastConversationHeaders is cleared, or a poll still running
     * could loop forever. Field 111 of the user's INITIALS record holds "1" for on and an empty
     * string for off.
     */
    private void stopListening() {
        MessageDispatcher.removeMessageListener(types, this);
        isDisabled = true;
        lastConversationHeaders = null;
        if (pressEnterToSend != initPressEnterToSend) {
            Tools.writeRecord("INITIALS", EclipseSession.getUserID(), pressEnterToSend ? "1" : "", 111, 1);
        }
    }

    /**
     * The lock is needed because both the startup poll and dataUpdated callbacks land here.
     * Without it, two threads could compare against the same old snapshot and notify twice.
     */
    private void conversationHeadersUpdated() {
        synchronized (conversationUpdateCheckLock) {
            ConversationHeader[] conversationHeaders = ConversationListInfo.getAllConversationHeaders();

            if (lastConversationHeaders != null) {
                checkForNewMessagesAndNotify(lastConversationHeaders, conversationHeaders);
            }

            lastConversationHeaders = conversationHeaders;
        }
    }

    /**
     * Only conversations with unread messages that are not in a focused window are considered. A
     * conversation missing from the old snapshot is treated as having had 0 unread and no message
     * ID.
     */
    private void checkForNewMessagesAndNotify(ConversationHeader[] lastConversationHeaders, ConversationHeader[] conversationHeaders) {
        Hashtable<String, ConversationHeader> lastConversationTable = parseIntoHashtable(lastConversationHeaders);
        Hashtable<String, ConversationHeader> latestConversationTable = parseIntoHashtable(conversationHeaders);

        for (ConversationHeader conversation : latestConversationTable.values()) {
            //No Unread Count Means We Don't Care...
            if (conversation.getUnreadCount() == 0) {
                continue;
            }

            String conversationId = conversation.getId();

            if (isConversationOnScreen(conversationId, true)) {
                continue;
            }

            int oldUnreadCount;
            String lastMessageId;

            ConversationHeader oldConversation = lastConversationTable.get(conversationId);
            if (oldConversation == null) {
                oldUnreadCount = 0;
                lastMessageId = "";
            } else {
                oldUnreadCount = oldConversation.getUnreadCount();
                lastMessageId = oldConversation.getMessageID();
            }

            //Has Not Changed...
            if (lastMessageId.equals(conversation.getMessageID())) {
                continue;
            }

            // Message IDs are compared as numbers. For example, old ID 40 and new ID 43 give a
            // delta of 3. With old unread 1 and new unread 2, the count is max(3, 1) = 3.
            int lastMessageNum = Tools.uniInt(lastMessageId);
            int currentMessageNum = Tools.uniInt(conversation.getMessageID());

            //This is less than 1, but not 0 indicating that we cannot definitely resolve how many messages were sent
            int messageDelta = currentMessageNum - lastMessageNum;
            int unreadDelta = conversation.getUnreadCount() - oldUnreadCount;

            // The larger of the two deltas wins because either one alone can undercount. A result
            // below 1 cannot be resolved to a real count, so it is skipped.
            int messageUpdateCount = Math.max(messageDelta, unreadDelta);
            if (messageUpdateCount < 1) {
                continue;
            }

            notifyUserOfMessages(conversation, messageUpdateCount);
        }
    }

    /**
     * A single new message sent by the current user is its own outgoing message, so no
     * notification is shown. When there are several new messages and the last one is outgoing, a
     * notification is still sent because others may have posted earlier. When there are several
     * and the last one is incoming, nothing is sent here.
     */
    private void notifyUserOfMessages(ConversationHeader conversation, int messageUpdateCount) {
        if (messageUpdateCount == 1) {
            if (EclipseSession.getUserID().equals(conversation.getLastSender())) {
                return; //1 Message, But It Is An Outgoing Message...
            }

            sendMessageNotification(conversation);
        } else {
            if (EclipseSession.getUserID().equals(conversation.getLastSender())) {
                sendMessageNotification(conversation); //Last Message Is Outgoing... Notify Anyway
                return;
            }
        }
    }

    /**
     * If IDs repeat, the later header in the array replaces the earlier one.
     */
    private Hashtable<String, ConversationHeader> parseIntoHashtable(ConversationHeader[] array) {
        Hashtable<String, ConversationHeader> ret = new Hashtable<>();
        for (ConversationHeader header : array) {
            ret.put(header.getId(), header);
        }
        return ret;
    }

    /**
     * With requireFocus, a window only counts if it belongs to the focused AWT window and that
     * window's frame is not minimized. Without requireFocus, any registered listener for the ID
     * counts. Listeners with a null conversation ID are skipped.
     */
    private boolean isConversationOnScreen(String conversationId, boolean requireFocus) {
        Window focused = null;
        if (requireFocus) {
            //Check if window is on screen and not minimized
            focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();

            //Focused is null means no Swing Components are Showing For This App
            if (focused == null) {
                return false;
            }

            //Swing Component is On Screen --> Is It Minimized?
            if (focused instanceof Frame) {
                Frame f = (Frame) focused;
                if (f.getState() == Frame.ICONIFIED) {
                    return false;
                }
            }
        }

        synchronized (arrayLock) {
            for (EclipseMessageRefreshListener listener : messageListeners) {
                String convId = listener.getConversationID();
                if (convId == null || !listener.getConversationID().equals(conversationId)) {
                    continue;
                }

                if (!requireFocus) {
                    return true;
                }

                if (listener instanceof Component && SwingUtilities.isDescendingFrom((Component) listener, focused)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Nothing is shown while the main window is locked. Phantom senders and regular users are
     * checked against separate notify settings.
     */
    private void sendMessageNotification(ConversationHeader conversation) {
        if (EclipseMainWindowFX.getInstance().isLocked()) {
            return;
        }

        MessageInfo messageInfo = MessageInfo.createFromConversationHeader(conversation);

        final String messageID = conversation.getId();
        final UserInfo[] userList = conversation.getUserList();
        final String fromUser = messageInfo.getSenderUserId();
        final String message = messageInfo.getMessageText();

        boolean disabled;

        // The sender ID must be non-null here, because equalsIgnoreCase is called on it.
        boolean isPhantom = fromUser.equalsIgnoreCase("PHANTOM");

        if (isPhantom) {
            disabled = !EclipseConversationHelper.isNotifyPhantom();
        } else {
            disabled = !EclipseConversationHelper.isNotifyMessages();
        }

        if (disabled) {
            return;
        }

        EclipseThreadWorker doRun = new EclipseThreadWorker() {
            @Override
            public Void run() {
                EclipseNotificationController.displayNotification(new EclipseMessageNotification(messageID, userList, fromUser, message));
                return null;
            }
        };

        // The wait for the sender's data runs off the UI thread, and the notification is then
        // built on the FX thread.
        EclipseThreadWorker doRunWaiter = new EclipseThreadWorker() {
            @Override
            protected Void run() {
                execOnceUserLoaded(doRun, fromUser);
                return null;
            }
        };
        doRunWaiter.runLaterWithoutUI();
    }

    //Background Thread
    private void execOnceUserLoaded(EclipseThreadWorker doRun, String userId) {
        UserInfo userInfo = UserInfo.getUserInfo(userId);
        userInfo.getImageSwing();

        while (!userInfo.hasData()) {
            synchronized (userInfo) {
                try {
                    userInfo.wait(100);
                } catch (InterruptedException ex) {
                    //Ignored
                }
            }
        }

        doRun.runLaterWithFXUI();
    }

    public void openConversationsExternal() {
        openConversationsExternal(false);
    }

    public void openConversationsExternal(boolean newMessage) {
        if (isUsingFx()) {
            if (!newMessage) {
                EclipseConversationsDialog.sendInstanceToFront();
            } else {
                EclipseConversationsDialog.instanceTriggerNewMessage();
            }
        } else {
            if (!newMessage) {
                SwingEclipseConversationsDialog.sendInstanceToFront();
            } else {
                SwingEclipseConversationsDialog.instanceTriggerNewMessage();
            }
        }
    }

    /**
     * The system property eclipse.messaging.force.fx takes priority when it is set. Otherwise the
     * MESSAGING.FORCE.FX control record decides.
     */
    public static boolean isUsingFx() {
        String useFxProp = System.getProperty("eclipse.messaging.force.fx", null);

        //If Not Set, Fall Back To Control Record
        boolean useFx;
        if (useFxProp == null) {
            useFx = Tools.uniBoolean(Tools.readControlRecord("MESSAGING.FORCE.FX"));
        } else {
            useFx = Boolean.parseBoolean(useFxProp);
        }
        return useFx;
    }

    public void displayConversation(String conversationID) {
        if (!isUsingFx()) {
            displayConversationSwing(conversationID);
            return;
        }

        boolean windowFound = false;
        synchronized (arrayLock) {
            for (EclipseMessageRefreshListener listener : messageListeners) {
                // The conversation ID is called on each listener without a null check, so any
                // registered listener with a null ID throws here.
                if (listener.getConversationID().equals(conversationID) && listener.isDetachedWindow()) {
                    listener.toFront();
                    listener.requestFocus();
                    windowFound = true;
                    break;
                }
            }
        }

        if (!windowFound) {
            // New windows are created and registered off the UI thread. Until registration
            // finishes, a second call for the same ID can open a duplicate window.
            new EclipseThreadWorker() {
                @Override
                protected Void run() {
                    SingleMessageWindowDialog messageDialog = new SingleMessageWindowDialog(conversationID);
                    EclipseWindowController.createWindow(null, messageDialog);
                    EclipseMessageManager.this.addMessageListener(messageDialog);
                    return null;
                }
            }.runLaterWithoutUI();
        }
    }

    public void displayConversationSwing(String conversationId) {
        boolean windowFound = false;

        // A null ID is rejected so that the equals check below can never throw.
        if (conversationId == null) {
            throw new IllegalArgumentException("ConversationId = " + conversationId);
        }

        synchronized (arrayLock) {
            for (EclipseMessageRefreshListener listener : messageListeners) {
                if (listener.isDetachedWindow() && conversationId.equals(listener.getConversationID())) {
                    listener.toFront();
                    listener.requestFocus();
                    windowFound = true;
                    break;
                }
            }
        }

        if (!windowFound) {
            new EclipseThreadWorker() {
                @Override
                protected Void run() {
                    SwingSingleMessageWindowDialog messageDialog = new SwingSingleMessageWindowDialog(conversationId);
                    EclipseWindowController.createWindow(null, messageDialog);
                    EclipseMessageManager.this.addMessageListener(messageDialog);
                    return null;
                }
            }.runLaterWithoutUI();
        }
    }

    public void addMessageListener(EclipseMessageRefreshListener listener) {
        synchronized (arrayLock) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EclipseMessageRefreshListener listener) {
        synchronized (arrayLock) {
            messageListeners.remove(listener);
        }
    }

    /**
     * Host subroutine argument 0 is the conversation ID and argument 1 returns the status.
     * NOT.FOUND is expected for phantom senders and deleted conversations, so it is logged at info
     * level only.
     */
    public void markConversationRead(String conversationID) {
        EclipseSubroutine subr = new EclipseSubroutine("MSG.CONV.MARK.READ", 2);
        try {
            subr.setArg(0, conversationID);
            subr.call();

            String result = subr.getArg(1);

            switch (result) {
                case "SUCCESS":
                    break;

                case "NOT.FOUND":
                    LOGGER.info("Failed to notify sender message was read (phantom sender or deleted)",
                            new Exception("Mark Read returned result of: " + result));
                    break;

                default:
                    LOGGER.error("Failure to mark conversation as read.",
                            new Exception("Mark Read returned result of: " + result));
                    break;
            }

        } catch (SessionException se) {
            LOGGER.error("Unable to call MSG.CONV.MARK.READ on the host!", se);
        }
    }

    public void setPressEnterToSend(boolean value) {
        pressEnterToSend = value;
        if (isUsingFx()) {
            EclipseConversationsDialog.setInstancePressEnterToSend(pressEnterToSend);
        } else {
            SwingEclipseConversationsDialog.setInstancePressEnterToSend(pressEnterToSend);
        }

        // Unlike addMessageListener and removeMessageListener, these loops read the list without
        // arrayLock.
        for (EclipseMessageRefreshListener listener : messageListeners) {
            listener.setPressEnterToSend(pressEnterToSend);
        }
    }

    public boolean isPressEnterToSend() {
        return pressEnterToSend;
    }

    public void setSearchCriteria(SearchCriteria criteria) {
        // Listeners are notified only when the criteria actually change. The current criteria are
        // never null, since the constructor sets an empty one.
        if (!searchCriteria.equals(criteria)) {
            searchCriteria = criteria;
            for (EclipseMessageRefreshListener listener : messageListeners) {
                listener.searchCriteriaUpdated(criteria);
            }
        }
    }

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    /**
     * The event's fields are read in order: 1 message, 2 reason, 3 user, then keys, levels and
     * order info in fields 4 to 6. A level is shown only when it is present and positive, for
     * example "KEY (Level 2)".
     */
    protected void handleRemoteAuthorizationRequest(MessageEvent evt) {
        EDynArray details = evt.getMessageData();

        String message = details.toString(1);
        String reason = details.toString(2);
        String user = details.toString(3);
        EDynArray keys = details.raise(4, 1);
        EDynArray levels = details.raise(5, 1);
        EDynArray orderInfo = details.raise(6, 1);

        String key_message = "";
        EDynArray all_key_messages = new EDynArray();

        for (int attb = 1; attb <= keys.dcount(); attb++) {
            key_message = keys.toString(attb);

            if (!levels.toString(attb).isEmpty() && levels.toInt(attb) > 0) {
                key_message = key_message + " (Level " + levels.toInt(attb) + ")";
            }

            all_key_messages.set(attb, key_message);
        }

        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            public Void run() {
                try {

                    EclipseGenericFXMLController<RemoteAuthResponse> controller = new EclipseGenericFXMLController<>();
                    RemoteAuthResponse remoteRequest = controller.createFXMLScreen(RemoteAuthResponse.class, EclipseMainWindowFX.getInstance(), StageStyle.UTILITY, Modality.NONE);
                    remoteRequest.setAuthRequest(user, reason, message, all_key_messages, orderInfo);
                    remoteRequest.requestAuthorization();
                    remoteRequest = null;
                } catch (Exception ex) {
                    // If the screen cannot be opened, the requester gets a reply with status "2"
                    // and an error text so the request does not go unanswered.
                    EDynArray response = new EDynArray();
                    response.set(1, "2");
                    response.set(2, EclipseSession.getUserID());
                    response.set(3, "There was a problem making the request.");

                    MessageDispatcher.sendClientNotification(user, "!AUTH_KEY_RESPONSE!", response);
                    LOGGER.error("Unable to open remote request for user!", ex);
                }

                return null;
            }
        });

    }

    /*  START INTERFACE IMPLEMENTATION  */
    @Override
    public void messageReceived(MessageEvent evt) {
        if (evt.getType().equals("!AUTH_KEY_REQUEST!")) {
            handleRemoteAuthorizationRequest(evt);
        }

    }

    @Override
    public ContentPane getMessageReceiverContentPane() {
        return null;
    }
    /*  END INTERFACE IMPLEMENTATION  */

    @Override
    public void dataUpdated(MessagingDataProvider updateSource) {
        if (updateSource instanceof ConversationListInfo) {
            conversationHeadersUpdated();
        }
    }

    private Object arrayLock = new Object();
    private boolean initPressEnterToSend = false;
    private boolean pressEnterToSend = false;
    private ConversationHeader[] lastConversationHeaders = null;
    private Object conversationUpdateCheckLock = new Object();
    /**
     * This starts as true so that nothing counts as active before start() runs.
     */
    private boolean isDisabled = true; //Need to initialize to true
    private static EclipseMessageManager instance = null;
    private static String[] types = {"!AUTH_KEY_REQUEST!"};
    private static final Logger LOGGER = Logger.getLogger(EclipseMessageManager.class);

    /**
     * Creation is not synchronized, so the first call should happen on one thread only.
     */
    public static EclipseMessageManager getInstance() {
        if (instance == null) {
            instance = new EclipseMessageManager();
        }
        return instance;
    }

    public static void start() {
        EclipseMessageManager.getInstance().startListening();
    }

    public static void stop() {
        EclipseMessageManager.getInstance().stopListening();
    }

}
