/*
 * Installs one JVM-wide handler for exceptions that escape any thread. An out-of-memory error is
 * reported to the session as fatal. A stack overflow on the Swing event thread or the JavaFX
 * application thread is passed to a background worker, which reports it as fatal. Every other
 * case, including out-of-memory, ends in an error log naming the thread.
 */
package com.obnedor.system;

import com.obnedor.EclipseSession;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

public class EclipseUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final Logger LOGGER = Logger.getLogger(EclipseUncaughtExceptionHandler.class);

	public static void registerHandler() {
		try {
			Thread.setDefaultUncaughtExceptionHandler(new EclipseUncaughtExceptionHandler());
		} catch(Throwable err) {
			err.printStackTrace();
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (e instanceof OutOfMemoryError) {
			// Execution falls through after this report, so an out-of-memory error is also logged
			// at the end.
			EclipseSession.getInstance().handleFatalException(e,
					"Out " + "Of " + "Memory" + "(?)", Thread.UncaughtExceptionHandler.class.getName(),
					EclipseSession.FatalErrorTypes.FatalException, "");
		}

		if (e instanceof StackOverflowError) {
			if (t == Thread.currentThread()) {
				if (SwingUtilities.isEventDispatchThread() || Platform.isFxApplicationThread()) {
					new ChokeAndDie(e).runLaterWithoutUI();

					// the UI thread is compromised; hand the fatal error off to a worker and do not log here
					return;
				}
			} else {
				// When the handler runs on some other thread, the UI threads are recognised only
				// by the default names Swing and JavaFX give them.
				if (t.getName().contains("JavaFX Application Thread") || t.getName().startsWith("AWT-EventQueue")) {
					new ChokeAndDie(e).runLaterWithoutUI();

					// the UI thread is compromised; hand the fatal error off to a worker and do not log here
					return;
				}
			}
		}
		LOGGER.error("Uncaught Exception on thread " + t.getName(), e);
	}

	private static class ChokeAndDie extends EclipseThreadWorker {
		Throwable fatal;

		private ChokeAndDie(Throwable fatal) {
			this.fatal = fatal;
		}

		@Override
		protected Void run() {
			EclipseSession.getInstance().handleFatalException(fatal,
					"UI " + "Comprimized", Thread.UncaughtExceptionHandler.class.getName(),
					EclipseSession.FatalErrorTypes.FatalException, "");

			return null;
		}
	}


}
