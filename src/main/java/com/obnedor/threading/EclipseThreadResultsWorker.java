/*
 * Runs a task body on a chosen thread and hands its result to callers that may block for it.
 * execute() runs run() and always stores the outcome through setResult, which flips resultSet
 * under resultLock and wakes whichever waiter getResult() recorded. A waiting Swing thread spins
 * an AWT secondary loop and a waiting FX thread a nested FX event loop, so each keeps processing
 * its own events; other threads wait on resultLock. The runNow methods dispatch through
 * EclipseThreadHelper and then block; the runLater methods return at once.
 */
package com.obnedor.threading;

import com.obnedor.ContentPane;
import com.obnedor.threading.EclipseThreadHelper.ThreadType;
import com.intuit.dms.framework.logging.Logger;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.Arrays;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

public abstract class EclipseThreadResultsWorker<T> {

	/**
	 * Creates a worker that logs the exceptions reported to it.
	 */
	public EclipseThreadResultsWorker() {
		this(true);
	}
	
	public EclipseThreadResultsWorker(boolean logExceptions) {
		this.resultSet = false;
		this.invokerStackTrace = Thread.currentThread().getStackTrace();
		this.taskName = null;
		this.setLogException(logExceptions);
	}
	
	protected abstract T run();
	
	/**
	 * setResult sits in finally so waiters are released even when run() throws; they then get
	 * null. If setResult itself fails, resultSet is still forced true before rethrowing.
	 */
	public final void execute() {
		T result = null;
		try {
			try {
				result = run();
			} catch (Throwable t) {
				LOGGER.error("Unable to execute EclipseThreadResultsWorker!", t);
				throw t;
			}
		} finally {
			try {
				setResult(result);
			} catch (Throwable t) {
				LOGGER.error("Unable to set result in EclipseThreadResultsWorker!", t);
				this.resultSet = true;
				throw t;
			}
		}
	}
	
	public ThreadType getInitialThreadType() {
		if (initialThreadType == null) {
			return ThreadType.NonUI;
		}
		return initialThreadType;
	}

	/**
	 * Stores the result and releases any caller waiting in getResult().
	 */
	protected void setResult(Object result) {
		boolean waitingForResult;
		ThreadType waitingThreadType;
		synchronized (resultLock) {
			this.result = (T) result;
			this.resultSet = true;
			resultLock.notifyAll();
			waitingForResult = this.waitingForResult;
			waitingThreadType = this.waitingThreadType;
		}
		// The waiter flags were copied under the lock, but getResult creates its loop only after
		// leaving the lock, so this spins until the loop field is set before posting the exit to
		// the waiter's own thread.
		if (waitingForResult) {
			if (waitingThreadType == ThreadType.Swing) {
				while (secondaryLoop == null)
					Thread.yield();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						secondaryLoop.exit();
						secondaryLoop = null;
					}
				});
				
			} else if (waitingThreadType == ThreadType.FX) {
				while (secondaryFXLoop == null)
					Thread.yield();
				Runnable fxRunner = new Runnable() {
					public void run() {
						try {
							secondaryFXLoop.exit();
						} catch (Throwable t) {
							throw t;
						}
					}
				};
				Platform.runLater(fxRunner);
			}
			
		}
	}
	
	public void setLogException(boolean logExceptions) {
		this.logExceptions = logExceptions;
	}
	
	public boolean isLoggingExceptions() {
		return logExceptions;
	}

	/**
	 * Clears any result, marks the worker done and wakes threads blocked in the plain wait of
	 * getResult.
	 */
	public void setException(Throwable exception) {
		if (logExceptions)
			reportException(exception);
		synchronized (resultLock) {
			this.exception = exception;
			this.result = null;
			this.resultSet = true;
			resultLock.notifyAll();
		}
	}
	
	/**
	 * The SubtaskException carries the stack of the thread that built this worker, so the log
	 * shows where the task came from rather than where it ran.
	 */
	private void reportException(Throwable exception) {
		EclipseThreadResultsWorker.SubtaskException err;
		if (taskName != null)
			err = new EclipseThreadResultsWorker.SubtaskException(
					"Subtask \"" + taskName + "\" threw an exception", exception, invokerStackTrace);
		else
			err = new EclipseThreadResultsWorker.SubtaskException(
					"Unnamed Subtask threw an exception", exception, invokerStackTrace);
		LOGGER.error("Error while trying to process EclipseThreadResultsWorker!", err);
	}
	
	public Throwable getException() {
		return exception;
	}

	public T getResult() {
		synchronized (resultLock) {
			if (resultSet) {
				return result;
			}
			// Recorded before leaving the lock so that a setResult arriving from here on knows
			// which kind of loop to exit.
			waitingForResult = true;
			waitingThreadType = EclipseThreadHelper.getThreadType();
		}
		try {
			if (EclipseThreadHelper.isThreadForSwingUI()) {
				secondaryLoop = new IntelligentSecondaryLoop();
				secondaryLoop.enter();
			} else if (EclipseThreadHelper.isThreadForFXUI()) {
				secondaryFXLoop = new IntelligentFXLoop();
				secondaryFXLoop.enter();
			} else {
				// Interrupts are swallowed and resultSet is rechecked, so the wait ends only once
				// a result or exception has been stored.
				synchronized (resultLock) {
					while (!resultSet) {
						try {
							resultLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}
			}
		} catch (Throwable t) {
			LOGGER.error("Error while waiting for EclipseThreadResultsWorker result to be set!", t);
			throw t;
		}
		return result;
	}

	/**
	 * isDone lets enter() return false at once if exit() already ran, instead of blocking on a
	 * loop that nothing will exit.
	 */
	public class IntelligentSecondaryLoop implements SecondaryLoop {

		volatile boolean isDone = false;
		SecondaryLoop nestedLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();

		public boolean enter() {
			if (isDone) {
				return false;
			}
			return nestedLoop.enter();
		}

		public boolean exit() {
			isDone = true;
			return nestedLoop.exit();
		}
	}
	
	/**
	 * This object is the nested-loop key, so enter and exit must be called on the same instance.
	 */
	public class IntelligentFXLoop {

		volatile boolean isDone = false;
		SecondaryLoop nestedLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();

		public boolean enter() {
			if (isDone) {
				return false;
			}
			Platform.enterNestedEventLoop(this);
			return true;
		}

		public void exit() {
			isDone = true;
			Platform.exitNestedEventLoop(this, null);
			
		}
	}
	
	public synchronized String getTaskName() {
		return taskName;
	}
	
	public synchronized void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public static class SubtaskException extends RuntimeException {
		
		private static final long serialVersionUID = 1L;

		public SubtaskException(String message, Throwable cause, StackTraceElement[] originStack) {
			super(message, cause);
			initStackTrace(originStack);
		}
		
		public SubtaskException(String message, StackTraceElement[] originStack) {
			super(message, null);
			initStackTrace(originStack);
		}
		
		/**
		 * Drops the frames of Thread.getStackTrace and this class's constructors: for a stack of
		 * getStackTrace, two worker constructor frames and then the creating code, the start index
		 * is 1, the end index 3, and the kept trace begins at the creating code. With no worker
		 * frame, only the first frame is removed.
		 */
		private void initStackTrace(StackTraceElement[] originStack) {
			int workerClassStartsAt = 0;
			for (int i = 0; i < originStack.length; i++) {
				if (EclipseThreadResultsWorker.class.getName().equals(originStack[i].getClassName())) {
					workerClassStartsAt = i;
					break;
				}
			}
			int workerClassEndsAt = workerClassStartsAt+1;
			for (int i = workerClassStartsAt+1; i < originStack.length; i++) {
				if (!EclipseThreadResultsWorker.class.getName().equals(originStack[i].getClassName())) {
					workerClassEndsAt = i;
					break;
				}
			}
			setStackTrace(Arrays.copyOfRange(originStack, workerClassEndsAt, originStack.length));

		}
		
	}
	
	public void runWithContentPane(ContentPane contentPane) {
		EclipseThreadHelper.executeContentPaneWorker(contentPane, this);
	}
	
	public void runLaterWithSwingUI() {
		EclipseThreadHelper.executeSwingUILater(this);
	}
	
	/**
	 * On the event dispatch thread this runs inline, so getResult returns at once; elsewhere it
	 * blocks until the worker has run. The result is read afterwards through getResult.
	 */
	public void runNowWithSwingUI() {
		EclipseThreadHelper.executeSwingUI(this);
		getResult();
	}
	
	public void runNowWithFXUI() {
		EclipseThreadHelper.executeFXUI(this);
		getResult();
	}
	
	public void runNowWithoutUI() {
		EclipseThreadHelper.executeWithoutUI(this);
		getResult();
	}
	
	public void runLaterWithFXUI() {
		EclipseThreadHelper.executeFXUILater(this);
	}
	
	public void runLaterWithoutUI() {
		EclipseThreadHelper.executeWithoutUI(this);
	}
	
	private volatile T result = null;
	private volatile boolean resultSet = false;
	private String taskName;
	private volatile SecondaryLoop secondaryLoop;
	private volatile IntelligentFXLoop secondaryFXLoop; 
	private volatile Throwable exception;
	private boolean logExceptions = true;
	private StackTraceElement[] invokerStackTrace;
	private boolean waitingForResult = false;
	private ThreadType waitingThreadType = ThreadType.NonUI;
	private final Object resultLock = new Object();
	/**
	 * Set on the thread that builds the worker.
	 */
	private final ThreadType initialThreadType = EclipseThreadHelper.getThreadType();

	private static final Logger LOGGER = Logger.getLogger(EclipseThreadResultsWorker.class);



}
