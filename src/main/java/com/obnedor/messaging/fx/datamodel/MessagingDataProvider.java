package com.obnedor.messaging.fx.datamodel;

/**
 * Messaging data (the conversation list, one conversation, or one user) that tells its listeners
 * when it changes.
 */
public interface MessagingDataProvider
{
	/**
	 * Registers a listener to be told when this data changes.
	 * @param listener the listener
	 */
	void addListener(MessagingDataListener listener);
}
