/*
 * Checked exception for imaging failures; each constructor passes its message and cause to
 * Exception.
 */
package com.obnedor.imaging;

public class ImagingException extends Exception
{

  public ImagingException()
  {
    super();
  }

  public ImagingException(String message)
  {
    super(message);
  }

  public ImagingException(Throwable cause)
  {
    super(cause);
  }

  public ImagingException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
