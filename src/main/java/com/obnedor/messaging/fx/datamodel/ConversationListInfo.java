package com.obnedor.messaging.fx.datamodel;

import com.obnedor.EDynArray;
import com.obnedor.messaging.ConversationMode;
import com.obnedor.messaging.fx.EclipseConversationHelper;
import com.obnedor.messaging.fx.EclipseConversations.SortType;
import com.obnedor.threading.EclipseThreadWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

/**
 * The logged on user's list of conversations, read from the host with MSG.GET.CONV.LIST (through
 * EclipseConversationHelper.getConversationList): one conversation an attribute, its header
 * fields (as ConversationHeader reads them) one a value, the user ids sub-values of value 1.
 * A search asks the host for the conversations whose messages contain the text; it runs on a
 * messaging thread and the listeners are told when the results are in.
 */
public class ConversationListInfo implements MessagingDataProvider
{
	private static final ConversationListInfo instance = new ConversationListInfo();

	private static final Object dataLock = new Object();

	// The headers by conversation id, in the order the host sent them
	private static LinkedHashMap<String, ConversationHeader> headers = new LinkedHashMap<String, ConversationHeader>();
	private static volatile boolean haveData = false;
	private static volatile boolean updating = false;
	private static volatile boolean updateAgain = false;

	// The last search and its results
	private static volatile SearchCriteria searchedCriteria = null;
	private static volatile ConversationHeader[] searchResults = null;
	private static volatile boolean performingSearch = false;

	private final WeakHashMap<MessagingDataListener, Void> listeners = new WeakHashMap<MessagingDataListener, Void>();

	private ConversationListInfo() { }

	/**
	 * Returns the single instance (to register listeners with).
	 * @return the instance
	 */
	public static ConversationListInfo getInstance()
	{
		return instance;
	}

	/**
	 * Forgets the previous user's conversations and reads the new user's.
	 */
	public static void processUserLogin()
	{
		synchronized (dataLock) {
			headers = new LinkedHashMap<String, ConversationHeader>();
			haveData = false;
			searchedCriteria = null;
			searchResults = null;
		}
		ConversationInfo.clearInstances();
		UserInfo.wipeState();
		updateData();
	}

	/**
	 * Returns true once the list was read from the host.
	 * @return true when there is data
	 */
	public static boolean haveData()
	{
		return haveData;
	}

	/**
	 * Reads the list again on a messaging thread and tells the listeners. A request made while a
	 * read runs makes one more read follow it.
	 */
	public static void updateData()
	{
		synchronized (dataLock) {
			if (updating) {
				updateAgain = true;
				return;
			}
			updating = true;
		}
		MessagingThreadPool.submitTask(new EclipseThreadWorker() {

			@Override
			protected Void run() {
				boolean again;
				do {
					try {
						updateDataImpl();
					} finally {
						synchronized (dataLock) {
							again = updateAgain;
							updateAgain = false;
							if (!again) {
								updating = false;
							}
						}
					}
				} while (again);
				return null;
			}
		});
	}

	private static void updateDataImpl()
	{
		EDynArray list = EclipseConversationHelper.getConversationList();
		ConversationHeader[] newHeaders = parseHeaders(list);
		LinkedHashMap<String, ConversationHeader> map = new LinkedHashMap<String, ConversationHeader>();
		for (ConversationHeader header : newHeaders) {
			map.put(header.getId(), header);
		}
		synchronized (dataLock) {
			headers = map;
			haveData = true;
		}
		for (ConversationHeader header : newHeaders) {
			ConversationInfo.headerUpdated(header);
		}
		instance.fireUpdateEvent();
	}

	private static ConversationHeader[] parseHeaders(EDynArray list)
	{
		int count = list.dcount();
		ArrayList<ConversationHeader> result = new ArrayList<ConversationHeader>(count);
		for (int i = 1; i <= count; i++) {
			EDynArray record = list.get(i).raise(1);
			if (record.toString(7).isEmpty()) {
				continue;
			}
			result.add(new ConversationHeader(record));
		}
		return result.toArray(new ConversationHeader[0]);
	}

	/**
	 * Returns the header of a listed conversation.
	 * @param conversationId the conversation id
	 * @return the header, or null when the conversation is not listed
	 */
	static ConversationHeader getConversationHeader(String conversationId)
	{
		synchronized (dataLock) {
			return headers.get(conversationId);
		}
	}

	/**
	 * Returns every listed conversation, in the order the host sent them.
	 * @return the headers (empty before the first read)
	 */
	public static ConversationHeader[] getAllConversationHeaders()
	{
		synchronized (dataLock) {
			return headers.values().toArray(new ConversationHeader[0]);
		}
	}

	/**
	 * Returns the count of unread messages over all conversations.
	 * @return the unread count
	 */
	public static int getUnreadCount()
	{
		int count = 0;
		for (ConversationHeader header : getAllConversationHeaders()) {
			count += header.getUnreadCount();
		}
		return count;
	}

	/**
	 * Returns true while a search is running on the host.
	 * @return true while searching
	 */
	public static boolean isPerformingSearch()
	{
		return performingSearch;
	}

	/**
	 * Returns the ids of the conversations matching the criteria, in the given order. Empty
	 * criteria list every conversation. Other criteria are searched on the host: the first call
	 * for them starts the search and returns null (the list on screen stays as it is), and the
	 * listeners are told when the results are in.
	 * @param criteria the search criteria
	 * @param sortType the order
	 * @return the matching conversation ids, or null while the search runs
	 */
	public static String[] getConversationIdsMatching(final SearchCriteria criteria, SortType sortType)
	{
		ConversationHeader[] matches;
		if (criteria.isEmpty()) {
			matches = getAllConversationHeaders();
		} else {
			synchronized (dataLock) {
				if (!criteria.equals(searchedCriteria)) {
					searchedCriteria = criteria;
					searchResults = null;
					performingSearch = true;
					MessagingThreadPool.submitTask(new EclipseThreadWorker() {

						@Override
						protected Void run() {
							search(criteria);
							return null;
						}
					});
				}
				matches = searchResults;
			}
			if (matches == null) {
				return null;
			}
		}
		ConversationHeader[] sorted = matches.clone();
		Arrays.sort(sorted, sortType);
		String[] ids = new String[sorted.length];
		for (int i = 0; i < sorted.length; i++) {
			ids[i] = sorted[i].getId();
		}
		return ids;
	}

	private static void search(SearchCriteria criteria)
	{
		ConversationHeader[] results = new ConversationHeader[0];
		try {
			EDynArray list = EclipseConversationHelper.getConversationList(SortType.NEWEST_ON_TOP, criteria.getSearchText(),
					ConversationMode.BOTH_MODE);
			results = parseHeaders(list);
		} finally {
			// Cleared whatever happens, so the windows waiting for the search stop waiting
			synchronized (dataLock) {
				if (criteria.equals(searchedCriteria)) {
					searchResults = results;
					performingSearch = false;
				}
			}
		}
		instance.fireUpdateEvent();
	}

	/**
	 * Deletes conversations for the user on the host, then reads the list again.
	 * @param conversationIds the conversation ids
	 */
	public static void deleteConversations(String[] conversationIds)
	{
		EDynArray ids = new EDynArray();
		for (String id : conversationIds) {
			ids.append(id);
		}
		EclipseConversationHelper.deleteConversations(ids);
		for (String id : conversationIds) {
			ConversationInfo.getConversationInfo(id).markDeleted();
		}
		updateData();
	}

	/**
	 * Has the host remove duplicate messages, then reads the list again.
	 */
	public static void deleteDuplicates()
	{
		EclipseConversationHelper.deleteDuplicates();
		updateData();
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
					listener.dataUpdated(ConversationListInfo.this);
					return null;
				}
			}.runLaterWithoutUI();
		}
	}
}
