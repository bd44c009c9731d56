package com.obnedor.addon.creditcard.epa;

/**
 * A failure talking to the EPA payment service or device: the message, and when known the request
 * sent and the response received, which are kept for the log.
 */
public class EPAException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final String request;
  private final String response;

  public EPAException(String message)
  {
    this(message, null, null);
  }

  public EPAException(String message, Exception cause)
  {
    super(message, cause);
    this.request = null;
    this.response = null;
  }

  /**
   * @param message the error message
   * @param request the request sent, or null
   * @param response the response received, or null
   */
  public EPAException(String message, String request, String response)
  {
    super(message);
    this.request = request;
    this.response = response;
  }

  public String getRequest()
  {
    return request;
  }

  public String getResponse()
  {
    return response;
  }
}
