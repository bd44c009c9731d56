/*
 * Carries one ProgressType, set once in the constructor and read back through the getter,
 * describing a single change in a progress run's state.
 */
package com.obnedor;

public class EPhantomProgressEvent
/***** EPhantomProgressEvent CLASS *****/
{
  public enum ProgressType
  {
	  STARTED,
	  TIMED_OUT,
	  COMPLETE,
	  TERMINATED
  }

  private ProgressType progressType;

    
  public EPhantomProgressEvent(ProgressType progressType)
  {
	  this.progressType = progressType;
  }
  
  public ProgressType getProgressType()
  {
	  return progressType;
  }
  
} // EPhantomProgressEvent CLASS
