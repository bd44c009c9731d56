package com.obnedor.threading;

public class EclipseThreadRunner implements Runnable {

	private Runnable doRun;
	private EclipseThreadNotifier notifier;
	
	/**
	 * The constructor for the EclipseThreadRunner.
	 * @param doRun the Runnable that performs the task
	 * @param notifier notified once the task is complete; may be null
	 */
	public EclipseThreadRunner(Runnable doRun, EclipseThreadNotifier notifier) {
		this.doRun = doRun;
		this.notifier = notifier;
	}
	
	/**
	 * The notifier is called even if doRun throws.
	 */
	public void run() {
		try {
			doRun.run();
		} finally {
			if(notifier != null) {
				notifier.notifyThreadComplete();
			}
		}
	}

}
