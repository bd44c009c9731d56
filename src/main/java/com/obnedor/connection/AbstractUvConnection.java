/*
 * Base for connections that keeps the host port (-1 until a subclass sets it) and builds the logon
 * command string from a ConnectInfo. setSessionId does nothing here, so a subclass that needs the
 * session ID must override it.
 */
package com.obnedor.connection;

public abstract class AbstractUvConnection implements UvConnection
{
  protected static final String LOGON_MESSAGE = "!STARTECLIPSESESSION!";
  protected static final char SEP_CHAR        = (char) 0xff;
  protected int                actualHostPort = -1;
  
  /**
   *  Returns the TCP/IP port the connection is using.
   *  This is -1 until a port has been set.
   *
   *@return    The actualHostPort value
   */
  public int getActualHostPort()
  {
    return( actualHostPort );
  }
  
  /**
   *  Does nothing in this base class.
   */
  @Override
  public void setSessionId( String sessionId )
  {
  }

  protected void setActualHostPort( int port )
  {
    actualHostPort = port;
  }
  
  /**
   * The field order is fixed: marker, user ID, password, terminal ID, requested login info, last
   * update info, local address, message port, session ID, tracker ID. Each value follows one
   * SEP_CHAR. A null value is appended by StringBuffer as the text "null".
   */
  protected String createLogonCommand( ConnectInfo connectInfo )
  {
    StringBuffer command = new StringBuffer();
    command.append( LOGON_MESSAGE );
    command.append( SEP_CHAR ).append( connectInfo.getUserId() );
    command.append( SEP_CHAR ).append( connectInfo.getPassword() );
    command.append( SEP_CHAR ).append( connectInfo.getTerminalId() );
    command.append( SEP_CHAR ).append( connectInfo.getRequestedLoginInfo() );
    command.append( SEP_CHAR ).append( connectInfo.getLastUpdateInfo() );
    command.append( SEP_CHAR ).append( connectInfo.getLocalhostAddress() );
    command.append( SEP_CHAR ).append( connectInfo.getLocalMessagePort() );
    command.append( SEP_CHAR ).append( connectInfo.getSessionId() );
    command.append( SEP_CHAR ).append( connectInfo.getTrackerId() );
    return( command.toString() );
  }
}
