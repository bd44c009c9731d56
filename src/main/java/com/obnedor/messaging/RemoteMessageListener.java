package com.obnedor.messaging;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface defines a remote-enabled message listener.
 */

public interface RemoteMessageListener extends Remote
{
  /**
   * Perform action when a message is recieved
   */
  public void messageReceived(MessageEvent e) throws RemoteException;

  /**
   * retrieve user id
   */
  public String getUserID() throws RemoteException;

}
