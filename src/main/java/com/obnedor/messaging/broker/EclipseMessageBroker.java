/*
 * Contract for a message broker: start or stop local listening under a messaging key, report the
 * local address and port, send messages, and register listeners by message type.
 */
package com.obnedor.messaging.broker;

import com.obnedor.EDynArray;
import com.obnedor.messaging.MessageListener;

public interface EclipseMessageBroker {
	public void startListening();

	public void stopListening();

	public void setMessagingKey(String key);

	public String getMessagingKey();

	public int getLocalMessagingPort();

	public String getLocalMessagingAddress();

	public EDynArray sendMessage(String from, Object to, String type, Object message, boolean no_re_wrap, Object addl_data);

	/**
	 * localOnly selects delivery to this client's own listeners instead of a remote send.
	 */
	public void sendClientNotification(Object to, String type, Object msgData, boolean localOnly);

	public void addMessageListener(String[] messageTypes, MessageListener l);

	public void removeMessageListener(String[] messageTypes, MessageListener l);

}
