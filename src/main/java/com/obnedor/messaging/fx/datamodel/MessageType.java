package com.obnedor.messaging.fx.datamodel;

/**
 * Direction of a message as seen by the logged on user. NULL marks a placeholder row (such as
 * the "loading" message) that is not a real message.
 */
public enum MessageType
{
	Sent,
	Received,
	NULL
}
