package com.obnedor.messaging;

import com.obnedor.EDynArray;

import java.io.Serializable;

/**
 * A message delivered to the client: its type (one of the type constants of
 * <code>MessageDispatcher</code>, or a reserved "!"/"$" notification type) and its data as a
 * dynamic array.
 */
public class MessageEvent implements Serializable
{
  private static final long serialVersionUID = 1L;

  // The message type
  private final String type;

  // The message data
  private final EDynArray messageData;

  /**
   * Constructor.
   * @param type the message type
   * @param data the message data; an EDynArray is kept as it is, anything else is read as the
   *        text of a dynamic array, null as an empty one
   */
  public MessageEvent(String type, Object data)
  {
    this.type = type;
    if (data instanceof EDynArray)
      messageData = (EDynArray) data;
    else if (data == null)
      messageData = new EDynArray();
    else
      messageData = new EDynArray(data.toString());
  }

  /**
   * Returns the message type.
   * @return the message type
   */
  public String getType()
  {
    return type;
  }

  /**
   * Returns the message data.
   * @return the message data
   */
  public EDynArray getMessageData()
  {
    return messageData;
  }

  public String toString()
  {
    return type + ": " + messageData;
  }
}
