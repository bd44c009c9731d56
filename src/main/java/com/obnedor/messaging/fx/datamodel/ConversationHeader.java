/*
 * Holds a summary of one conversation in final fields: its users, the last message with its
 * sender, ID and date text, a description, an unread count and a timestamp. It is filled either
 * from an EDynArray record read by position or from a loaded ConversationInfo and its last
 * message. Equality compares every field except the timestamp, while the hash uses only the
 * conversation ID.
 */
package com.obnedor.messaging.fx.datamodel;

import com.obnedor.EDynArray;

import java.util.Arrays;
import java.util.Vector;

public class ConversationHeader {
  private final String   sender;
  private final UserInfo[] userList;
  private final String   description;
  private final String   lastMessage;
  private final int      unreadCount;
  private final String   conversationID;
  private final String   messageID;
  private final String   dateTime;
  private final long     timestamp;

  /**
   * Record positions are 1-based: position 1 holds the users, positions 5 to 12 hold the other
   * fields in the order assigned below, and positions 2 to 4 are not read.
   */
  public ConversationHeader(EDynArray conversationHeaders) {

    // The value at position 1 is turned by raise(1) into its own array, whose entries 1 through
    // dcount() are each resolved to a UserInfo in order.
    EDynArray users = conversationHeaders.get(1).raise(1);
    Vector<UserInfo> userSet = new Vector<UserInfo>();
    int userSetSize = users.dcount();
    for (int i = 1; i <= userSetSize; i++) {
      userSet.add(UserInfo.getUserInfo(users.toString(i)));
    }
    this.userList = userSet.toArray(new UserInfo[0]);
    this.dateTime = conversationHeaders.toString(5);
    this.lastMessage = conversationHeaders.toString(6).replace('\u00FC', '\n');
    this.conversationID = conversationHeaders.toString(7);
    this.messageID = conversationHeaders.toString(8);
    this.description = conversationHeaders.toString(9);
    this.unreadCount = conversationHeaders.toInt(10);
    this.timestamp = conversationHeaders.toLong(11);
    this.sender = conversationHeaders.toString(12);
  }

  /**
   * Needs a conversation whose last message is present, since the date, text, message ID and
   * sender all come from it.
   */
  public ConversationHeader(ConversationInfo conversation) {
    this.userList = conversation.getUserList();
    MessageInfo convLastMessage = conversation.getLastMessage();
    this.dateTime = convLastMessage.getWhen();
    this.lastMessage = convLastMessage.getMessageText().replace('\u00FC', '\n');
    this.conversationID = conversation.getId();
    this.messageID = convLastMessage.getMessageId();
    this.description = conversation.getDescription();
    this.unreadCount = conversation.getUnreadMessageCount();
    this.timestamp = conversation.getTimestamp();
    this.sender = convLastMessage.getSenderUserId();
  }

  /**
   * @return the user list
   */
  public UserInfo[] getUserList() {
    return userList;
  }

  /**
   * @return the dateTime
   */
  public String getDateTime() {
    return dateTime;
  }

  /**
   * @return the lastMessage
   */
  public String getLastMessage() {
    return lastMessage;
  }

  /**
   * @return the conversationID
   */
  public String getId() {
    return conversationID;
  }

  /**
   * @return the messageID
   */
  public String getMessageID() {
    return messageID;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return the unreadCount
   */
  public int getUnreadCount() {
    return unreadCount;
  }

  /**
   * @return the sender
   */
  public String getLastSender() {
    return sender;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Only the conversation ID is hashed; equals also requires equal IDs, so equal headers always
    // share a hash.
    return this.conversationID.hashCode();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    // Fields are compared one at a time and the first difference returns false; timestamp is never
    // compared.
    ConversationHeader other = (ConversationHeader)obj;
    if (lastMessage == null) {
      if (other.lastMessage != null) {
        return false;
      }
    }
    else if (!lastMessage.equals(other.lastMessage)) {
      return false; 
    }
    if (conversationID == null) {
      if (other.conversationID != null) {
        return false;
      }
    }
    else if (!conversationID.equals(other.conversationID)) {
      return false; 
    }
    if (dateTime == null) {
      if (other.dateTime != null) {
        return false;
      }
    }
    else if (!dateTime.equals(other.dateTime)) {
      return false; 
    }
    if (description == null) {
      if (other.description != null) {
        return false;
      }
    }
    else if (!description.equals(other.description)) {
      return false; 
    }
    if (messageID == null) {
      if (other.messageID != null) {
        return false;
      }
    }
    else if (!messageID.equals(other.messageID)) {
      return false; 
    }
    if (sender == null) {
      if (other.sender != null) {
        return false;
      }
    }
    else if (!sender.equals(other.sender)) {
      return false; 
    }
    if (unreadCount != other.unreadCount) {
      return false; 
    }
    // Arrays.equals compares the user lists element by element in order, so the same users in
    // another order count as different.
    if (userList == null) {
      if (other.userList != null) {
        return false;
      }
    }
    else if (!Arrays.equals(userList, other.userList)) {
      return false;
    }
    return true;
  }

  /**
   * @return the timestamp
   */
  public long getTimestamp() {
    return timestamp;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Message ID, date text and timestamp are left out of the printed form.
    return "ConversationHeader [sender=" + sender + ", userList=" + Arrays.toString(userList) + ", description=" + description + ", lastMessage="
      + lastMessage + ", unreadCount=" + unreadCount + ", conversationID=" + conversationID + "]";
  }
 
}
