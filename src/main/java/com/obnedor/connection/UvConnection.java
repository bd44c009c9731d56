package com.obnedor.connection;

/* The interface for all UniVerse connection classes. */
public interface UvConnection
{
  /**
   * Logs on with the given details and returns the host's reply text.
   */
  String connectToEclipse( ConnectInfo connectInfo )
    throws UvConnectionException;

  
  /**
   *  Performs a command on the Eclipse server (not an executable - just a command).
   */
  String performCommand( String cmd )
    throws UvConnectionException;

  
  /**
   *  Sets the Eclipse session ID.
   */
  void setSessionId( String sessionId );
  
  /**
   *  Disconnects from the Eclipse server.
   */
  void disconnect()
    throws UvConnectionException;

  /**
   *  Returns the TCP/IP port the connection is using.
   *
   *@return    The actual host port value.
   */
  int getActualHostPort();
  
  /**
   * Returns the port reported by the socket broker; it may fail with a connection exception.
   */
  int getSocketBrokerPort() throws UvConnectionException;
}
