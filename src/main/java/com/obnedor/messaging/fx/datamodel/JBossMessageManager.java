package com.obnedor.messaging.fx.datamodel;

import com.obnedor.ContentPane;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;

/**
 * Feeds the messages the application server pushes to this client into the messaging data model:
 * a new, sent, read or viewed message makes the conversation list read again (which marks the
 * changed conversations stale and tells their windows), and a user status event updates that
 * user. Started after logon and stopped at logoff or user change.
 */
public class JBossMessageManager implements MessageListener
{
	// The message types that change the conversation list
	private static final String[] CONVERSATION_TYPES = { MessageDispatcher.MESSAGE, MessageDispatcher.MESSAGE_SENT,
			MessageDispatcher.MESSAGE_READ, MessageDispatcher.MESSAGE_VIEWED };

	private static final String[] TYPES = { MessageDispatcher.MESSAGE, MessageDispatcher.MESSAGE_SENT,
			MessageDispatcher.MESSAGE_READ, MessageDispatcher.MESSAGE_VIEWED, MessageDispatcher.USER_STATUS_EVENT };

	private static JBossMessageManager instance = null;

	private JBossMessageManager() { }

	/**
	 * Starts feeding pushed messages into the data model; a second start does nothing.
	 */
	public static synchronized void start()
	{
		if (instance != null) {
			return;
		}
		instance = new JBossMessageManager();
		MessageDispatcher.addMessageListener(TYPES, instance);
		// the user's list as it stands at logon: the unread count and the notifications start from it
		ConversationListInfo.updateData();
	}

	/**
	 * Stops feeding pushed messages into the data model.
	 */
	public static synchronized void stop()
	{
		if (instance == null) {
			return;
		}
		MessageDispatcher.removeMessageListener(TYPES, instance);
		instance = null;
	}

	@Override
	public void messageReceived(MessageEvent e)
	{
		String type = e.getType();
		if (MessageDispatcher.USER_STATUS_EVENT.equals(type)) {
			UserInfo.statusUpdatedFor(e.getMessageData().toString());
			return;
		}
		for (String conversationType : CONVERSATION_TYPES) {
			if (conversationType.equals(type)) {
				ConversationListInfo.updateData();
				return;
			}
		}
	}

	@Override
	public ContentPane getMessageReceiverContentPane()
	{
		return null;
	}
}
