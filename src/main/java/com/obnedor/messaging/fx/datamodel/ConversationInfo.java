package com.obnedor.messaging.fx.datamodel;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.messaging.ConversationMode;
import com.obnedor.messaging.fx.EclipseConversationHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.WeakHashMap;

/**
 * One conversation of the logged on user: its users, description and messages, read from the
 * host with MSG.GET.CONVERSATION (through EclipseConversationHelper.getConversation) and changed
 * there with MSG.DELETE.MULTI. One shared instance exists per conversation id.
 * <p>
 * The conversation record, as EclipseConversationHelper.getConversation returns it:
 * <ul>
 * <li>1: the conversation's user ids, one a value</li>
 * <li>2: the description</li>
 * <li>3: the count of messages the user has not read</li>
 * <li>4: the messages, oldest first, one a value; in each, sub-value 1 the message id, 2 the
 * sender, 3 the date and time sent, 4 the date and time read (empty while unread), 5 the time
 * stamp sent, 6 the text (its line breaks one mark below sub-value)</li>
 * <li>5: the conversation's time stamp (that of its last message)</li>
 * </ul>
 * Listeners are told (on a worker) whenever a fetch or change alters the data.
 */
public class ConversationInfo implements MessagingDataProvider
{
	private static final Logger LOGGER = Logger.getLogger(ConversationInfo.class);

	// A conversation's data counts as stale after this long, so it is fetched again
	private static final long STALE_AFTER = 60000;

	private static final Hashtable<String, ConversationInfo> instances = new Hashtable<String, ConversationInfo>();

	/**
	 * Returns the conversation with the given id, creating it (without data yet) when unknown.
	 * @param conversationId the conversation id
	 * @return the shared instance
	 */
	public static ConversationInfo getConversationInfo(String conversationId)
	{
		synchronized (instances) {
			ConversationInfo info = instances.get(conversationId);
			if (info == null) {
				info = new ConversationInfo(conversationId);
				instances.put(conversationId, info);
			}
			return info;
		}
	}

	/**
	 * Returns the conversation with the given id, giving a conversation not yet known the users
	 * listed (for a conversation the user is starting).
	 * @param conversationId the conversation id
	 * @param userList the user ids, one a value or attribute
	 * @return the shared instance
	 */
	public static ConversationInfo getConversationInfo(String conversationId, EDynArray userList)
	{
		ConversationInfo info = getConversationInfo(conversationId);
		synchronized (info) {
			if (info.users == null) {
				info.users = toUserInfos(userList);
			}
		}
		return info;
	}

	/**
	 * Forgets every conversation (for a new user logging on).
	 */
	static void clearInstances()
	{
		instances.clear();
	}

	/**
	 * Called by the conversation list with the latest header of a conversation; a different last
	 * message or unread count makes the data stale and tells the listeners.
	 */
	static void headerUpdated(ConversationHeader header)
	{
		ConversationInfo info;
		synchronized (instances) {
			info = instances.get(header.getId());
		}
		if (info == null) {
			return;
		}
		boolean changed;
		synchronized (info) {
			if (info.users == null) {
				info.users = header.getUserList();
			}
			if (info.description == null || info.description.isEmpty()) {
				info.description = header.getDescription();
			}
			changed = (info.unreadCount != header.getUnreadCount()) || (info.timestamp != header.getTimestamp())
					|| !info.getLastMessage().getMessageId().equals(header.getMessageID());
			if (changed) {
				info.stale = true;
			}
		}
		if (changed) {
			info.fireUpdateEvent();
		}
	}

	private final String conversationId;
	private volatile UserInfo[] users;
	private volatile String description;
	private volatile MessageInfo[] messages;
	private volatile int unreadCount;
	private volatile long timestamp;
	private volatile long lastFetch = -1;
	private volatile boolean stale = true;
	private volatile boolean fetching = false;
	private volatile boolean isNew = false;
	private volatile boolean deleted = false;
	private final WeakHashMap<MessagingDataListener, Void> listeners = new WeakHashMap<MessagingDataListener, Void>();

	private ConversationInfo(String conversationId)
	{
		this.conversationId = conversationId;
	}

	public String getId()
	{
		return conversationId;
	}

	/**
	 * Returns the users of the conversation; empty until they are known.
	 * @return the users
	 */
	public UserInfo[] getUserList()
	{
		UserInfo[] list = users;
		if (list == null) {
			ConversationHeader header = ConversationListInfo.getConversationHeader(conversationId);
			if (header != null) {
				list = header.getUserList();
				users = list;
			} else {
				updateIfStale();
				return new UserInfo[0];
			}
		}
		return list.clone();
	}

	/**
	 * Returns the names of the other users of the conversation, comma separated.
	 * @return the user names
	 */
	public String getUserListAsString()
	{
		String me = EclipseSession.getUserID();
		StringBuilder names = new StringBuilder();
		for (UserInfo user : getUserList()) {
			if (user.getUserId().equals(me)) {
				continue;
			}
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(user.getName());
		}
		return names.toString();
	}

	/**
	 * Returns the description of the conversation, or its users when it has none.
	 * @return the description
	 */
	public String getDescription()
	{
		String desc = description;
		if (desc == null || desc.isEmpty()) {
			ConversationHeader header = ConversationListInfo.getConversationHeader(conversationId);
			if (header != null && !header.getDescription().isEmpty()) {
				return header.getDescription();
			}
			return getUserListAsString();
		}
		return desc;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Returns the messages, oldest first, or null while they have not been fetched (a fetch is
	 * then started and listeners are told when it is done).
	 * @return the messages or null
	 */
	public MessageInfo[] getMessages()
	{
		MessageInfo[] list = messages;
		if (list == null) {
			if (isNew) {
				return new MessageInfo[0];
			}
			updateIfStale();
			return null;
		}
		return list.clone();
	}

	/**
	 * Returns the messages that match the search criteria, or null while they have not been fetched.
	 * @param criteria the search criteria
	 * @return the matching messages or null
	 */
	public MessageInfo[] getMessages(SearchCriteria criteria)
	{
		return criteria.filter(getMessages());
	}

	/**
	 * Returns the newest message, or the last one the conversation list shows while the messages
	 * are not fetched; an empty message (type NULL) when there is none.
	 * @return the last message
	 */
	public MessageInfo getLastMessage()
	{
		MessageInfo[] list = messages;
		if (list != null && list.length > 0) {
			return list[list.length - 1];
		}
		ConversationHeader header = ConversationListInfo.getConversationHeader(conversationId);
		if (header != null) {
			return MessageInfo.createFromConversationHeader(header);
		}
		return MessageInfo.createEmpty();
	}

	public int getUnreadMessageCount()
	{
		return unreadCount;
	}

	public boolean hasUnreadMessages()
	{
		return unreadCount > 0;
	}

	/**
	 * Returns true when the conversation has no messages (fetched or listed).
	 * @return true when empty
	 */
	public boolean isEmpty()
	{
		MessageInfo[] list = messages;
		if (list != null) {
			return list.length == 0;
		}
		return ConversationListInfo.getConversationHeader(conversationId) == null;
	}

	/**
	 * Marks the conversation as one the user just started, which the host does not list yet.
	 */
	public void setNew()
	{
		isNew = true;
		deleted = false;
	}

	public boolean isNew()
	{
		return isNew;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	/**
	 * Marks the conversation read: it is fetched again with the host clearing its unread count,
	 * and the conversation list is refreshed.
	 */
	public void markRead()
	{
		if (!hasUnreadMessages()) {
			return;
		}
		MessagingThreadPool.submitTask(new EclipseThreadWorker() {

			@Override
			protected Void run() {
				fetch(true);
				ConversationListInfo.updateData();
				return null;
			}
		});
	}

	/**
	 * Fetches the conversation again, on a messaging thread, when it was never fetched, was marked
	 * stale, or was fetched more than a minute ago.
	 */
	public void updateIfStale()
	{
		if (isNew && messages == null) {
			return;
		}
		if (fetching) {
			return;
		}
		if (!stale && (System.currentTimeMillis() - lastFetch) < STALE_AFTER) {
			return;
		}
		fetching = true;
		MessagingThreadPool.submitTask(new EclipseThreadWorker() {

			@Override
			protected Void run() {
				try {
					fetch(false);
				} finally {
					fetching = false;
				}
				return null;
			}
		});
	}

	/**
	 * Reads the conversation from the host and tells the listeners when it changed.
	 */
	private void fetch(boolean clearUnreadCount)
	{
		EDynArray data = EclipseConversationHelper.getConversation(conversationId, clearUnreadCount, ConversationMode.BOTH_MODE);
		if (data == null) {
			LOGGER.error("Unable to read conversation " + conversationId);
			return;
		}
		boolean changed;
		synchronized (this) {
			UserInfo[] newUsers = users;
			if (data.dcount(1) > 0) {
				newUsers = toUserInfos(data.get(1));
			}
			int count = data.dcount(4);
			ArrayList<MessageInfo> newMessages = new ArrayList<MessageInfo>(count);
			for (int i = 1; i <= count; i++) {
				if (data.toString(4, i).isEmpty()) {
					continue;
				}
				newMessages.add(MessageInfo.create(data.toString(4, i, 1), data.toString(4, i, 2), data.toString(4, i, 3),
						data.toString(4, i, 4), data.toLong(4, i, 5), textOf(data.toString(4, i, 6))));
			}
			MessageInfo[] newList = newMessages.toArray(new MessageInfo[0]);
			String newDescription = data.toString(2);
			int newUnread = clearUnreadCount ? 0 : data.toInt(3);
			long newTimestamp = data.toLong(5);

			changed = messages == null || !java.util.Arrays.equals(messages, newList) || unreadCount != newUnread
					|| timestamp != newTimestamp || !newDescription.equals(description);
			users = newUsers;
			messages = newList;
			description = newDescription;
			unreadCount = newUnread;
			timestamp = newTimestamp;
			lastFetch = System.currentTimeMillis();
			stale = false;
			if (newList.length > 0) {
				isNew = false;
				deleted = false;
			}
		}
		if (changed) {
			fireUpdateEvent();
		}
	}

	/**
	 * Message text keeps its line breaks one mark below the sub-value mark.
	 */
	private static String textOf(String hostText)
	{
		return hostText.replace('\u00FB', '\n');
	}

	private static UserInfo[] toUserInfos(EDynArray userList)
	{
		String flat = userList.toString().replace('\u00FE', '\u00FD').replace('\u00FC', '\u00FD');
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		for (String userId : flat.split("\u00FD")) {
			if (!userId.isEmpty()) {
				list.add(UserInfo.getUserInfo(userId));
			}
		}
		return list.toArray(new UserInfo[0]);
	}

	/**
	 * Deletes one of the user's messages of this conversation on the host.
	 * @param messageId the message id
	 */
	public void deleteMessage(String messageId)
	{
		deleteMessages(new String[] { messageId });
	}

	/**
	 * Deletes messages of this conversation on the host, then drops them here.
	 * @param messageIds the message ids
	 */
	public void deleteMessages(String[] messageIds)
	{
		EDynArray ids = new EDynArray();
		for (String id : messageIds) {
			ids.append(id);
		}
		EclipseConversationHelper.deleteMessages(EclipseSession.getUserID(), conversationId, ids);
		synchronized (this) {
			MessageInfo[] list = messages;
			if (list != null) {
				java.util.HashSet<String> gone = new java.util.HashSet<String>(java.util.Arrays.asList(messageIds));
				ArrayList<MessageInfo> kept = new ArrayList<MessageInfo>(list.length);
				for (MessageInfo message : list) {
					if (!gone.contains(message.getMessageId())) {
						kept.add(message);
					}
				}
				messages = kept.toArray(new MessageInfo[0]);
			}
			stale = true;
		}
		fireUpdateEvent();
		ConversationListInfo.updateData();
	}

	/**
	 * Deletes the whole conversation for the user on the host.
	 */
	public void deleteConversation()
	{
		EDynArray ids = new EDynArray();
		ids.append(conversationId);
		EclipseConversationHelper.deleteConversations(ids);
		markDeleted();
		ConversationListInfo.updateData();
	}

	/**
	 * Marks the conversation deleted and empty, and tells the listeners.
	 */
	void markDeleted()
	{
		synchronized (this) {
			deleted = true;
			isNew = false;
			messages = new MessageInfo[0];
			unreadCount = 0;
			stale = true;
		}
		fireUpdateEvent();
	}

	/**
	 * Called after the user sent a message to this conversation (JAVA.SEND.MSG); the conversation
	 * and the list are fetched again so the message shows as the host stored it.
	 * @param sendData the data JAVA.SEND.MSG returned, or null when the send failed
	 * @param reply the text sent
	 */
	public void processSentMessage(EDynArray sendData, String reply)
	{
		if (sendData == null) {
			return;
		}
		deleted = false;
		stale = true;
		fetch(false);
		ConversationListInfo.updateData();
	}

	@Override
	public synchronized void addListener(MessagingDataListener listener)
	{
		listeners.put(listener, null);
	}

	private void fireUpdateEvent()
	{
		ArrayList<MessagingDataListener> targets;
		synchronized (this) {
			targets = new ArrayList<MessagingDataListener>(listeners.keySet());
		}
		for (final MessagingDataListener listener : targets) {
			new EclipseThreadWorker() {

				@Override
				protected Void run() {
					listener.dataUpdated(ConversationInfo.this);
					return null;
				}
			}.runLaterWithoutUI();
		}
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + conversationId + "]";
	}
}
