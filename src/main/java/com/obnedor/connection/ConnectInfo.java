package com.obnedor.connection;

/**
 * The details a connection sends to log on to the host (see
 * AbstractUvConnection.createLogonCommand, which sends them in this order).
 */
public class ConnectInfo
{
  private final String userId;
  private final String password;
  private final String terminalId;
  private final String requestedLoginInfo;
  private final String lastUpdateInfo;
  private final String localhostAddress;
  private final int    localMessagePort;
  private final String sessionId;
  private final String trackerId;

  public ConnectInfo( String userId, String password, String terminalId, String requestedLoginInfo,
                      String lastUpdateInfo, String localhostAddress, int localMessagePort,
                      String sessionId, String trackerId )
  {
    this.userId = userId;
    this.password = password;
    this.terminalId = terminalId;
    this.requestedLoginInfo = requestedLoginInfo;
    this.lastUpdateInfo = lastUpdateInfo;
    this.localhostAddress = localhostAddress;
    this.localMessagePort = localMessagePort;
    this.sessionId = sessionId;
    this.trackerId = trackerId;
  }

  public String getUserId() { return userId; }

  public String getPassword() { return password; }

  public String getTerminalId() { return terminalId; }

  /** What the logon asks the host to send back. */
  public String getRequestedLoginInfo() { return requestedLoginInfo; }

  /** When the client last received the data the host may send again. */
  public String getLastUpdateInfo() { return lastUpdateInfo; }

  /** Address of this machine, where the host sends messages. */
  public String getLocalhostAddress() { return localhostAddress; }

  /** Port on this machine where the host sends messages. */
  public int getLocalMessagePort() { return localMessagePort; }

  public String getSessionId() { return sessionId; }

  public String getTrackerId() { return trackerId; }
}
