package com.obnedor.maintenance.plans;

/**
 * This exception is thrown when plan product or option data is inconsistent, inaccessible, or uninterpretable.
 * 
 */
@SuppressWarnings("serial")
public class PlanDataException extends RuntimeException {

  /**
   * Constructor.
   * 
   * @param message Error message.
   */
  public PlanDataException(String message) {
    // The message describes which plan data could not be used.
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param cause The cause of this exception.
   */
  public PlanDataException(Throwable cause) {
    // The cause is kept so the original failure stays in the stack trace.
    super(cause);
  }

  /**
   * Constructor.
   * 
   * @param message Error message.
   * @param cause The cause of this exception.
   */
  public PlanDataException(String message, Throwable cause) {
    // This carries both a readable message and the underlying failure.
    super(message, cause);
  }

}
