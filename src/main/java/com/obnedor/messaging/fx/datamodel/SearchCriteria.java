package com.obnedor.messaging.fx.datamodel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The text a user searches conversations and messages for. The text matches, ignoring case,
 * anywhere in a message's text, sender or date, or in a conversation's description, last message,
 * date or users.
 */
public class SearchCriteria
{
	private final String searchText;

	// The search text in upper case, trimmed, for matching
	private final String matchText;

	/**
	 * Constructor.
	 * @param searchText the text to search for; empty matches everything
	 */
	public SearchCriteria(String searchText)
	{
		this.searchText = (searchText == null) ? "" : searchText;
		this.matchText = this.searchText.trim().toUpperCase(Locale.ROOT);
	}

	/**
	 * Returns the search text as entered.
	 * @return the search text
	 */
	public String getSearchText()
	{
		return searchText;
	}

	/**
	 * Returns true when there is nothing to search for, so everything matches.
	 * @return true when the search text is blank
	 */
	public boolean isEmpty()
	{
		return matchText.isEmpty();
	}

	/**
	 * Returns the conversations that match.
	 * @param conversations the conversations to filter (may be null)
	 * @return the matching conversations in their given order; null when given null
	 */
	public ConversationHeader[] filter(ConversationHeader[] conversations)
	{
		if (conversations == null || isEmpty()) {
			return conversations;
		}
		ArrayList<ConversationHeader> matches = new ArrayList<ConversationHeader>(conversations.length);
		for (ConversationHeader conversation : conversations) {
			boolean match = matches(conversation.getDescription()) || matches(conversation.getLastMessage())
					|| matches(conversation.getDateTime()) || matches(conversation.getLastSender());
			UserInfo[] users = conversation.getUserList();
			if (users != null) {
				for (int i = 0; !match && i < users.length; i++) {
					match = matches(users[i].getUserId()) || matches(users[i].getName());
				}
			}
			if (match) {
				matches.add(conversation);
			}
		}
		return matches.toArray(new ConversationHeader[0]);
	}

	/**
	 * Returns the messages that match.
	 * @param messages the messages to filter (may be null while they are still loading)
	 * @return the matching messages in their given order; null when given null
	 */
	public MessageInfo[] filter(MessageInfo[] messages)
	{
		if (messages == null || isEmpty()) {
			return messages;
		}
		ArrayList<MessageInfo> matches = new ArrayList<MessageInfo>(messages.length);
		for (MessageInfo message : messages) {
			if (matches(message.getMessageText()) || matches(message.getSenderUserId()) || matches(message.getWhen())) {
				matches.add(message);
			}
		}
		return matches.toArray(new MessageInfo[0]);
	}

	private boolean matches(String text)
	{
		return text != null && text.toUpperCase(Locale.ROOT).contains(matchText);
	}

	@Override
	public int hashCode()
	{
		return searchText.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SearchCriteria)) {
			return false;
		}
		return searchText.equals(((SearchCriteria) obj).searchText);
	}

	@Override
	public String toString()
	{
		return "SearchCriteria [" + searchText + "]";
	}
}
