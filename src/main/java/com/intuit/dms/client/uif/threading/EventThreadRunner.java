package com.intuit.dms.client.uif.threading;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs component work on the Swing event thread and waits for it. The caller must not hold
 * anything the event thread is waiting for, or the two deadlock.
 */
public final class EventThreadRunner {

    private EventThreadRunner() {
    }

    /**
     * Runs the runner on the event thread (at once when called there) and returns its result.
     * An exception thrown by the runner is thrown here.
     */
    public static Object runMethod(AbstractThreadSafeRunner runner) {
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runner);
            } catch (InvocationTargetException err) {
                Throwable cause = err.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException("Event thread work failed", cause);
            } catch (InterruptedException err) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for the event thread", err);
            }
        }
        return runner.getResult();
    }
}
