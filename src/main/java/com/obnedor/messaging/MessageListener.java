package com.obnedor.messaging;

import com.obnedor.ContentPane;

import java.util.EventListener;

/**
 * Allows registration for receiving message events of certain types.
 *
 */
public interface MessageListener extends EventListener
{
  /**
   * Called when a new message appears.
   * @param e the message event
   */
  void messageReceived(MessageEvent e);
  
  /**
   * Returns the ContentPane which will receive this message in case the main user is
   * not logged on/present to receive it.
   * @return the ContentPane which will receive this message in case the main user is
   * not logged on/present to receive it.
   */
  public ContentPane getMessageReceiverContentPane();
}
