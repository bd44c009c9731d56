/*
 * Wraps calls to host messaging subroutines (fetching conversations, lists, user details and
 * statuses, deleting and queuing messages) and adds local helpers: a stable conversation ID hashed
 * from a user list, time-label parsing, message pruning and notification preference checks. Each
 * remote method builds an EclipseSubroutine, fills its numbered arguments, calls it and copies
 * chosen output arguments into a fresh EDynArray. On SessionException the error is logged, and the
 * method returns null, returns an empty array or just returns, depending on the method. All
 * members are static, so nothing is shared between calls except the logger.
 */
package com.obnedor.messaging.fx;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserPreferences;
import com.obnedor.client.fx.UserPreferencesDialog.Trinary;
import com.obnedor.messaging.ConversationMode;
import com.obnedor.messaging.fx.EclipseConversations.SortType;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.charset.CharsetUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public abstract class EclipseConversationHelper {

	public static EDynArray getUserSchedules(EDynArray userIds) {
		return getUserSchedule(userIds);
	}

	/**
	 * Argument 0 carries the ids in and arguments 1 to 4 come back; each is passed through
	 * lower(1) and stored at the same position in the result. Returns null, not an empty array,
	 * when the call fails.
	 */
	public static EDynArray getUserSchedule(EDynArray userIds) {
		EDynArray results = new EDynArray();
		EclipseSubroutine subr = new EclipseSubroutine("MSG.GET.USER.DETAIL",
				5);
		subr.setArg(0, userIds);
		try {
			subr.call();
		} catch (SessionException se) {
			LOGGER.error("Unable to call MSG.GET.USER.DETAIL!", se);
			return null;
		}
		results.set(1, new EDynArray(subr.getArg(1)).lower(1));
		results.set(2, new EDynArray(subr.getArg(2)).lower(1));
		results.set(3, new EDynArray(subr.getArg(3)).lower(1));
		results.set(4, new EDynArray(subr.getArg(4)).lower(1));
		return results;
	}

	/**
	 * Copies output arguments 1 to 5 unchanged into positions 1 to 5, or returns null if the call
	 * fails.
	 */
	public static EDynArray getLastConversation(String conversationID) {
		EDynArray conversation = new EDynArray();
		EclipseSubroutine subr = new EclipseSubroutine(
				"MSG.GET.CONVERSATION.LAST", 9);
		subr.setArg(0, conversationID);
		try {
			subr.call();

			conversation.set(1, subr.getArg(1));
			conversation.set(2, subr.getArg(2));
			conversation.set(3, subr.getArg(3));
			conversation.set(4, subr.getArg(4));
			conversation.set(5, subr.getArg(5));
		} catch (SessionException se) {
			LOGGER.error("Unable to call MSG.GET.CONVERSATION.LAST!", se);
			return null;
		}
		return conversation;
	}

	public static EDynArray getConversation(String conversationID,
			boolean clearUnreadCount, ConversationMode mode) {
		return getConversation(conversationID, clearUnreadCount, null, mode);
	}

	/**
	 * Outputs 2, 3, 4, 5 and 8 land in result positions 1 to 5, with output 5 lowered one level. A
	 * null searchText is passed through as is. Returns null on failure, so callers must check
	 * before reading fields.
	 */
	public static EDynArray getConversation(String conversationID,
			boolean clearUnreadCount, String searchText, ConversationMode mode) {
		EDynArray conversation = new EDynArray();
		EclipseSubroutine subr = new EclipseSubroutine("MSG.GET.CONVERSATION",
				9);
		subr.setArg(0, conversationID);
		// The flag travels as the string "1" or "0".
		subr.setArg(1, clearUnreadCount ? "1" : "0");
		subr.setArg(6, searchText);
		subr.setArg(7, mode.toString());
		try {
			subr.call();

			conversation.set(1, subr.getArg(2));
			conversation.set(2, subr.getArg(3));
			conversation.set(3, subr.getArg(4));
			conversation.set(4, new EDynArray(subr.getArg(5)).lower(1));
			conversation.set(5, subr.getArg(8));
		} catch (SessionException se) {
			LOGGER.error("Unable to call MSG.GET.CONVERSATION!", se);
			return null;
		}
		return conversation;
	}

	/**
	 * Failures are only logged, so the caller gets no sign that nothing was queued.
	 */
	public static void sendConversationMessagesToHold(
			EDynArray conversationIds, boolean clearUnreadCount,
			String searchText, ConversationMode mode) {
		EclipseSubroutine subr = new EclipseSubroutine(
				"MESSAGE.QUEUE.PRINT.MULT", 5);
		subr.setArg(0, conversationIds);
		subr.setArg(1, clearUnreadCount ? "1" : "0");
		subr.setArg(2, searchText);
		subr.setArg(3, mode.toString());
		// The current session user is always sent, whichever user the conversations belong to.
		subr.setArg(4, EclipseSession.getUserID());
		try {
			subr.call();
		} catch (SessionException se) {
			LOGGER.error("Unable to call MESSAGE.QUEUE.PRINT.MULT!", se);
		}
	}

	/**
	 * Builds a 32-character upper-case hex MD5 ID from the user list, so the same set of users
	 * always maps to the same ID.
	 */
	public static String getConversationID(EDynArray userList) {
		String userString = userList.toString();
		userString = userString.replace('\u00FE', '\u00FD');
		userString = userString.replace('\u00FC', '\u00FD');
		userString = Tools.trim(userString, '\u00FD', 2);

		// Sort the non-empty user ids so the same set of users always
		// yields the same ID, whatever order they were given in
		userList = new EDynArray(userString);
		int userCount = userList.dcount(1);
		// A single user needs no sorting, so only lists of two or more are rebuilt.
		if (userCount > 1) {
			EDynArray checkData = new EDynArray();

			for (int idx = 1; idx <= userCount; idx++) {
				String userId = userList.toString(1, idx);
				// Empty entries are dropped here, so stray delimiters do not change the hash.
				if (!userId.isEmpty()) {
					int pos = checkData.locate(userId, 1, "AL");
					// A negative locate result is made positive and used as the insert position,
					// keeping checkData in order as each id is added.
					if (pos < 0) {
						pos = -pos;
					}

					checkData.insert(pos, userId);
				}
			}

			userList = checkData.lower(1);
		}

		byte[] userBytes = userList.toString().getBytes(
				CharsetUtils.getStandardCharset());
		MessageDigest digester;
		try {
			digester = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException err) {
			throw new UnsupportedOperationException(
					"Odd... MD5 is not supported", err);
		}

		// MD5 always yields 16 bytes, which is at most 32 hex digits.
		byte[] hash = digester.digest(userBytes);

		// Convert the bytes to a "readable" string

		// Signum 1 makes the hash read as a positive number
		BigInteger asNumber = new BigInteger(1, hash);
		// Leading zeroes are dropped by the hex conversion
		String ret = asNumber.toString(16).toUpperCase();

		// The hash must ALWAYS be 32 characters long
		while (ret.length() < 32) {
			// For example, if the hash starts with byte 0x0A, the hex string has 31 digits and
			// gets one leading zero. If it starts with 0x00, it has 30 digits and gets two.
			ret = "0" + ret;
		}

		return ret;
	}

	/**
	 * Uses the host date and time as one number. Day 2 at 3600 seconds gives 2 * 86400 + 3600 =
	 * 176400.
	 */
	public static EDynArray getConversationInformation(EDynArray userList) {
		EDynArray datetimeArray = ToolsDateTime.getHostDateTime();
		long date = datetimeArray.toLong(1);
		long time = datetimeArray.toLong(2);
		String datetime = "" + (date * 86400 + time);
		return getConversationInformation(userList, datetime);
	}

	/**
	 * Unlike the conversation getters, this returns an empty array rather than null when the call
	 * fails.
	 */
	public static EDynArray getConversationInformation(EDynArray userList,
			String datetime) {
		EDynArray information = new EDynArray();
		EclipseSubroutine subr = new EclipseSubroutine("MSG.GET.CONV.INFO", 8);
		subr.setArg(0, datetime);
		subr.setArg(1, userList);
		try {
			subr.call();

			information.set(1, subr.getArg(3));
			information.set(2, subr.getArg(4));
		} catch (SessionException se) {
			LOGGER.error("Unable to call SUBR!", se);
		}
		return information;
	}

	/**
	 * On failure the error log includes how many ids were asked for, and an empty array is
	 * returned.
	 */
	public static EDynArray getUserStatuses(EDynArray userIds) {
		EclipseSubroutine subr = new EclipseSubroutine("MSG.GET.USER.STATUS", 2);
		subr.setArg(0, userIds);
		try {
			subr.call();
		} catch (SessionException se) {
			LOGGER.error("Unable to call MSG.GET.USER.STATUS to check "
					+ userIds.dcount() + " user statuses!", se);
			return new EDynArray();
		}

		return new EDynArray(subr.getArg(1));
	}

	/**
	 * The overloads below fill in defaults: the current session user, receivedOnly false,
	 * NEWEST_ON_TOP, no search text and BOTH_MODE.
	 */
	public static EDynArray getConversationList() {
		return getConversationList(EclipseSession.getUserID(), false);
	}

	public static EDynArray getConversationList(boolean receivedOnly) {
		return getConversationList(EclipseSession.getUserID(), receivedOnly);
	}

	public static EDynArray getConversationList(SortType sortType) {
		return getConversationList(EclipseSession.getUserID(), false, sortType);
	}

	public static EDynArray getConversationList(boolean receivedOnly,
			SortType sortType) {
		return getConversationList(EclipseSession.getUserID(), receivedOnly,
				sortType);
	}

	public static EDynArray getConversationList(String userID,
			boolean receivedOnly) {
		return getConversationList(userID, receivedOnly,
				SortType.NEWEST_ON_TOP);
	}

	public static EDynArray getConversationList(SortType sortType,
			String searchText, ConversationMode mode) {
		return getConversationList(EclipseSession.getUserID(), false, sortType,
				searchText, mode);
	}

	public static EDynArray getConversationList(String userID,
			boolean receivedOnly, SortType sortType) {
		return getConversationList(userID, receivedOnly,
				sortType, null);
	}

	public static EDynArray getConversationList(String userID,
			boolean receivedOnly, SortType sortType, String searchText) {
		return getConversationList(userID, receivedOnly, sortType, searchText,
				ConversationMode.BOTH_MODE);
	}

	/**
	 * The list comes back in argument 0, which is never set on input. An empty array is returned
	 * on failure.
	 */
	public static EDynArray getConversationList(String userID,
			boolean receivedOnly, SortType sortType, String searchText,
			ConversationMode mode) {
		EDynArray conversations = new EDynArray();
		EclipseSubroutine subr = new EclipseSubroutine("MSG.GET.CONV.LIST", 6);
		// Here false is sent as an empty string, not "0" as in the other calls.
		subr.setArg(1, receivedOnly ? "1" : "");
		subr.setArg(2, userID);
		subr.setArg(3, sortType.getId());
		subr.setArg(4, searchText);
		subr.setArg(5, mode.toString());
		try {
			subr.call();
			conversations = new EDynArray(subr.getArg(0));
		} catch (SessionException se) {
			LOGGER.error("Unable to call SUBR!", se);
		}

		return conversations;
	}

	/**
	 * Only the criteria's search text is used; the user, sort order and mode are fixed.
	 */
	public static EDynArray getConversationsMatching(SearchCriteria criteria) {
		return getConversationList(EclipseSession.getUserID(), false,
				SortType.NEWEST_ON_TOP, criteria.getSearchText(),
				ConversationMode.BOTH_MODE);
	}

	/**
	 * Splits a display label on single spaces into a date at position 1 and a time at position 2.
	 */
	public static EDynArray getDateTimeFromLabel(String userTimeLabel) {
		EDynArray dateTime = new EDynArray();
		String dateTimeText = userTimeLabel;
		String[] splitData = dateTimeText.split(" ");
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
		Calendar calendar = Calendar.getInstance();
		switch (splitData.length) {
		// A single token is taken as a time of day, with today's date in MM/dd/yy form.
		case 1: {
			dateTime.set(1, dateFormat.format(calendar.getTime()));
			dateTime.set(2, dateTimeText);
			break;
		}

		// Three tokens, e.g. "Yesterday at 10:15", give yesterday's date and "10:15"; the middle
		// token is ignored. Any first word other than "Yesterday" is kept as the date text.
		case 3: {
			String date = splitData[0];
			if (date.equals("Yesterday")) {
				calendar.add(Calendar.DATE, -1);
				date = dateFormat.format(calendar.getTime());
			}

			dateTime.set(1, date);
			dateTime.set(2, splitData[2]);
			break;
		}
		// Any other token count, such as "03/04/21 10:15" with two tokens, puts the whole label in
		// both positions.
		default: {
			dateTime.set(1, dateTimeText);
			dateTime.set(2, dateTimeText);
			break;
		}
		}
		return dateTime;
	}

	protected static final Logger LOGGER = Logger
			.getLogger(EclipseConversationHelper.class);

	/**
	 * delType selects the mode; this class uses "List", "Conversations" and "Dups". Failures are
	 * only logged.
	 */
	public static void deleteMultiple(String delType, EDynArray list,
			String msgType, String userID) {
		EclipseSubroutine subr = new EclipseSubroutine("MSG.DELETE.MULTI", 4);
		subr.setArg(0, delType);
		subr.setArg(1, list);
		subr.setArg(2, msgType);
		subr.setArg(3, userID);
		try {
			subr.call();
		} catch (SessionException se) {
			LOGGER.error("Unable to call SUBR!", se);
		}
	}

	public static void deleteMessages(String userID, String conversationID,
			EDynArray msgIDs) {
		EDynArray msgList = new EDynArray();
		// One row per message id (ids read from position 1 upward): field 1 holds the conversation
		// id and field 2 the message id.
		for (int i = 1; i <= msgIDs.dcount(); i++) {
			msgList.set(i, 1, conversationID);
			msgList.set(i, 2, msgIDs.get(i));
		}
		deleteMultiple("List", msgList, null, userID);
	}

	public static void deleteConversations(EDynArray conversationList) {
		deleteMultiple("Conversations", conversationList, null,
				EclipseSession.getUserID());
	}

	public static void deleteDuplicates() {
		// Only this mode passes a message type ("B"), and it sends no list.
		deleteMultiple("Dups", null, "B", EclipseSession.getUserID());
	}

    /**
     * Fixes up what the message looks like: trailing whitespace is removed
     * from each line and runs of blank lines are limited
     *
     * @param message
     *            Anything the user entered
     *
     * @return The pruned message
     */
    public static String pruneMessage(String message)
    {
        final int maxConsecutiveNewlines = 5;

        // One extra slot allows for the leading newline added before the first line.
        StringBuilder ret = new StringBuilder(message.length() + 1);

        // String.split drops trailing empty strings, so blank lines at the end of the message
        // disappear entirely.
        String bits[] = message.split("\n");

        Pattern pattern = Pattern.compile("\\s+$");

        int blankLines = 0;

        for ( String bit : bits )
        {
            // The pattern also strips a trailing '\r', so CRLF lines are treated the same as LF
            // lines.
            final String match = pattern.matcher(bit).replaceAll("");
            bit = match;

            if ( bit.isEmpty() )
            {
                // Once five blank lines in a row have been kept, further blank lines are skipped
                // until a non-blank line resets the count.
                if ( blankLines >= maxConsecutiveNewlines )
                {
                    continue;
                }

                blankLines++;
            }
            else
            {
                blankLines = 0;
            }

            ret.append('\n').append(bit);
        }

        // Remove the leading newline
        return ret.length() > 0 ? ret.substring(1) : "";
    }
	
	/**
	 * This method is used to convert the raw preference value for Message "option" preference to a {@link Trinary}.
	 * 
	 * @param preferenceId of the "option" for which we will be determining the state, aka ..... Notify me of Phantom messages
	 * @return {@link Trinary} which represents the state of the preference parameter passed to this method.
	 */
	private static Trinary parseTrinarySetting(int preferenceId)
	{
		// Matching is case-insensitive; any value other than TRUE or FALSE, including an empty
		// one, yields Default.
		final String rawValue = UserPreferences.getField(preferenceId);

		switch (rawValue.toUpperCase())
		{
			case "TRUE":
				return Trinary.Yes;
			
			case "FALSE":
			{
				return Trinary.No;
			}
		}
	
		return Trinary.Default;
	}
	

	/**
	 * This method is used to determine whether to notify the user on new instant messages.
	 * 
	 * @return {@link Boolean} which represents to whether the user should be notified or not.
	 */
	public static boolean isNotifyMessages()
	{
		final Trinary messageNotifyState = parseTrinarySetting(35);

		switch(messageNotifyState)
		{
			case Yes:
				return false;
			case No:
				return true;
		}
		
		//We only use the default when neither TRUE nor FALSE is stored
		final EDynArray notifyOpts = Tools.readControlRecord("MSG.NOTIFY.OPTIONS");
		//Use the default
		final boolean defaultMessageNotify = !Tools.uniBoolean(notifyOpts.get(1, 1, 1));
		return defaultMessageNotify;
	}

	/**
	 * This method is used to determine whether to notify the user of Phantom scheduled instant messages.
	 * 
	 * @return {@link Boolean} which represents to whether the user should be notified or not.
	 */
	public static boolean isNotifyPhantom()
	{
		final Trinary phantomNotifyState = parseTrinarySetting(38);

		switch(phantomNotifyState)
		{
			case Yes:
				return false;
			case No:
				return true;
		}
		
		// Default case: the negated flag at position 1,1,4 of the same control record.
		final EDynArray notifyOpts = Tools.readControlRecord("MSG.NOTIFY.OPTIONS");
		final boolean defaultPhantomNotify = !Tools.uniBoolean(notifyOpts.get(1, 1, 4));
		
		return defaultPhantomNotify;
	}
	
	/**
	 * This method is used to determine whether to count P messages as unread when the P Unread Only filter is applied.
	 * 
	 * @return {@link Boolean} which represents to whether P messages should be counted or not.
	 */
	public static boolean isCountPhantom()
	{
		// Yes and No map straight to true and false.
		final Trinary phantomCount = parseTrinarySetting(41);
		
		switch(phantomCount)
		{
			case Yes:
				return true;
			case No:
				return false;
		}
		
		// Default case: the flag at 1,1,7 is used as is, not negated like the two notify defaults.
		final EDynArray notifyOpts = Tools.readControlRecord("MSG.NOTIFY.OPTIONS");
		final boolean defaultPhantomCount = Tools.uniBoolean(notifyOpts.get(1, 1, 7));		
		return defaultPhantomCount;
	}
}
