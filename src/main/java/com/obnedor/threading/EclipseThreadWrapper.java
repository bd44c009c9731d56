package com.obnedor.threading;

/**
 * Wraps an {@link EclipseThreadResultsWorker} as a {@link Runnable}.
 *
 */
public class EclipseThreadWrapper implements Runnable {
  private EclipseThreadResultsWorker<?> worker;
  
  /**
   * @param worker the worker to execute when run
   */
  public EclipseThreadWrapper(EclipseThreadResultsWorker<?> worker) {
    this.worker = worker;
  }

  /**
   * Executes the wrapped worker.
   */
  @Override
  public void run() {
    // Starts the worker through execute rather than calling its run directly.
    worker.execute();
  }

  @Override
  public String toString() {
    return "EclipseThreadWrapper [worker=" + worker + "]";
  }

}  // end of class EclipseThreadWrapper
