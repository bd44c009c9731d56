package com.obnedor.connection;

/**
 *  This class is used for any exception raised by the connection package
 *  residing in com.obnedor.connection.
 */
public class UvConnectionException extends Exception
{
  public UvConnectionException( String msg )
  {
    super( msg );
  }


  /**
   * The message is taken from the cause, so the cause must not be null.
   */
  public UvConnectionException( Throwable cause )
  {
    super( cause.getMessage(), cause );
  }


  public UvConnectionException( String msg, Throwable cause )
  {
    super( msg, cause );
  }
}
