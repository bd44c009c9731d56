package com.obnedor.messaging.fx.datamodel;

/**
 * Receives notice that the data of a messaging data provider (the conversation list, one
 * conversation, or one user) has changed.
 */
public interface MessagingDataListener
{
	/**
	 * Called after the data of the given provider changed.
	 * @param updateSource the provider whose data changed
	 */
	void dataUpdated(MessagingDataProvider updateSource);
}
