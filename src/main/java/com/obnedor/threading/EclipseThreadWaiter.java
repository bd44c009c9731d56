package com.obnedor.threading;

import com.obnedor.ThreadManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Arrays;

/**
 * Provides a way to post events, then wait for the corresponding events to
 * resolve.
 *
 */
public class EclipseThreadWaiter implements EclipseThreadNotifier {

  /**
   * Marks this thread as complete, and allows it to wake out of the
   * {@link #waitForSpawnedThread()} method.
   */
  @Override
  public void notifyThreadComplete() {
    synchronized (lock) {
      wasNotified = true;
      // Both flags are set under the lock, so a waiter that checks wasNotified sees either the
      // state before this call or the state after it.
      waiting = false;
    }
  }

  /**
   * Causes the thread associated with this {@link EclipseThreadNotifier} to block
   * until the thread has finished by calling notifyThreadComplete.<br></br>
   * If this is called on the Swing UI thread, it begins looping over
   * the event queue until it's signaled to complete.
   */
  public void waitForSpawnedThread() {
    synchronized (lock) {
      // An earlier notifyThreadComplete lets this return at once, so a worker that finishes before
      // the wait begins does not cause a hang.
      if (wasNotified) {
        return;
      }
      waiting = true;
    }
    if (EclipseThreadHelper.isThreadForSwingUI()) {
      EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      // Keeps pumping Swing events while it waits, so the event dispatch thread stays responsive
      // and can run the work that ends the wait.
      while (waiting) {
        try {
          ThreadManager.processNextEvent(eventQueue);
        } catch (InterruptedException ex) {
          LOGGER.error("Main Event Thread Failure! Did not wait for specified action to complete!", ex);
        }
      }
    } else if (EclipseThreadHelper.isThreadForFXUI()) {
      LOGGER.warn("JavaFX Application Thread illegally blocked by EclipseThreadWaitier! The FX UI will become locked!\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
      // Busy-waits on the volatile flag; the FX thread processes no events until
      // notifyThreadComplete is called from another thread.
      while (waiting) {
        //Nothing
      }
    } else {
      while (waiting) {
        //Nothing
      }
    }
  }
  private Object lock = new Object();
  private volatile boolean waiting;
  private volatile boolean wasNotified = false;
  /**
   * Logger for this class
   */
  private static final Logger LOGGER = Logger.getLogger(EclipseThreadWaiter.class);

}  // end of class EclipseThreadWaiter
