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
	 * If doRun throws, the notifier is not called.
	 */
	public void run() {
		doRun.run();
		if(notifier != null) {
			notifier.notifyThreadComplete();
		}
	}

}
