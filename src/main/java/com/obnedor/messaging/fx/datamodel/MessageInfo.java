package com.obnedor.messaging.fx.datamodel;

import com.obnedor.EclipseSession;

import java.util.Objects;

/**
 * One message of a conversation: who sent it, when, its text and when the other side read it.
 * Instances are immutable; two instances with the same content are equal.
 */
public class MessageInfo
{
	// The placeholder row shown while a conversation's messages are still loading
	private static final MessageInfo LOADING_MESSAGE = new MessageInfo("", "", "", "", 0L, "Loading messages...", MessageType.NULL);

	private final String      messageId;
	private final String      senderUserId;
	private final String      when;
	private final String      readTimestamp;
	private final long        timestamp;
	private final String      messageText;
	private final MessageType messageType;

	MessageInfo(String messageId, String senderUserId, String when, String readTimestamp, long timestamp, String messageText,
			MessageType messageType)
	{
		this.messageId = messageId;
		this.senderUserId = senderUserId;
		this.when = when;
		this.readTimestamp = readTimestamp;
		this.timestamp = timestamp;
		this.messageText = messageText;
		this.messageType = messageType;
	}

	/**
	 * Builds a message read from the host; it is Sent when the logged on user sent it, else
	 * Received.
	 */
	static MessageInfo create(String messageId, String senderUserId, String when, String readTimestamp, long timestamp, String messageText)
	{
		return new MessageInfo(messageId, senderUserId, when, readTimestamp, timestamp, messageText, typeFor(senderUserId));
	}

	/**
	 * Returns an empty, not real message (type NULL), for a conversation that has none yet.
	 */
	static MessageInfo createEmpty()
	{
		return new MessageInfo("", "", "", "", 0L, "", MessageType.NULL);
	}

	/**
	 * Returns the placeholder shown while messages load.
	 * @return the loading placeholder (type NULL)
	 */
	public static MessageInfo getLoadingMessageInstance()
	{
		return LOADING_MESSAGE;
	}

	/**
	 * Builds the last message of a conversation from its header.
	 * @param header the conversation header
	 * @return the header's last message
	 */
	public static MessageInfo createFromConversationHeader(ConversationHeader header)
	{
		return new MessageInfo(header.getMessageID(), header.getLastSender(), header.getDateTime(), "", header.getTimestamp(),
				header.getLastMessage(), typeFor(header.getLastSender()));
	}

	private static MessageType typeFor(String senderUserId)
	{
		String userId = EclipseSession.getUserID();
		return (userId != null && userId.equals(senderUserId)) ? MessageType.Sent : MessageType.Received;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public String getSenderUserId()
	{
		return senderUserId;
	}

	/**
	 * Returns the date and time the message was sent, as the host shows it.
	 * @return the date and time text
	 */
	public String getWhen()
	{
		return when;
	}

	/**
	 * Returns when the message was read, as the host shows it; empty while unread.
	 * @return the read date and time text, or ""
	 */
	public String getReadTimestamp()
	{
		return readTimestamp;
	}

	long getTimestamp()
	{
		return timestamp;
	}

	public String getMessageText()
	{
		return messageText;
	}

	public MessageType getMessageType()
	{
		return messageType;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(messageId, senderUserId, messageText);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MessageInfo)) {
			return false;
		}
		MessageInfo other = (MessageInfo) obj;
		return messageId.equals(other.messageId) && senderUserId.equals(other.senderUserId) && when.equals(other.when)
				&& readTimestamp.equals(other.readTimestamp) && timestamp == other.timestamp
				&& messageText.equals(other.messageText) && messageType == other.messageType;
	}

	@Override
	public String toString()
	{
		return "MessageInfo [" + messageId + ", " + senderUserId + ", " + when + "]";
	}
}
