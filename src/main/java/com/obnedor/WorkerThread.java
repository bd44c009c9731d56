/*
 * A reusable daemon thread that runs one Runnable at a time. startNewJob places a job in the
 * single slot under the thread's monitor and wakes the thread. run then waits for a job, runs it
 * outside the lock and clears the slot so the next job can be accepted.
 */
package com.obnedor;

public class WorkerThread extends Thread {

	private Runnable job;

	private String name;

	public WorkerThread() {
		setDaemon(true);
	}

	public boolean startNewJob(Runnable new_job) {
		return startNewJob(new_job, null);
	}

	public boolean startNewJob(Runnable new_job, String name) {
		boolean started = false;
		synchronized (this) {
			// A job offered while another is pending or running is refused with false, not queued.
			if (job == null) {
				this.name = name;
				job = new_job;
				started = true;
				notifyAll();
			}
		}
		return started;
	}

	public void run() {
		Thread current = Thread.currentThread();
		// A direct call to run from some other thread does nothing.
		if (current == this) {
			Runnable current_job = null;
			String current_name = null;
			while (true) {
				synchronized (this) {
					while (job == null) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
					current_job = job;
					current_name = name;
				}
				if (current_name == null) {
					setName("WT - " + current_job.toString());
				} else {
					setName("WT - " + current_name);
				}
				// perform job outside of synchronization block, so
				// other threads can start new jobs (well, one new job)
				try {
					current_job.run();
				} catch (RuntimeException e) {
					// Runtime exceptions go to the handler instead of ending the loop, so the
					// thread stays reusable.
					getUncaughtExceptionHandler().uncaughtException(this, e);
				}
				setName("WT - Waiting for Job");
				// clean up all job data
				current_job = null;
				synchronized (this) {
					// Clearing the slot under the lock is what lets startNewJob accept a job
					// again.
					job = null;
					name = null;
				}
			}
		}
	}

}
