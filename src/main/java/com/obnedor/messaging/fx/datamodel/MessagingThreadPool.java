package com.obnedor.messaging.fx.datamodel;

import com.obnedor.threading.EclipseThreadWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The worker threads that run the messaging data model's host calls (conversation fetches, user
 * status and image fetches, sends), kept apart from the application pool so a slow message call
 * does not hold up screens.
 */
public class MessagingThreadPool
{
	private static final int THREAD_COUNT = 4;

	private static final AtomicInteger threadNumber = new AtomicInteger(1);

	private static final ExecutorService pool = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Messaging worker " + threadNumber.getAndIncrement());
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Static class; no constructor.
	 */
	private MessagingThreadPool() { }

	/**
	 * Queues a worker to run on a messaging thread.
	 * @param worker the worker to run
	 */
	public static void submitTask(final EclipseThreadWorker worker)
	{
		pool.submit(new Runnable() {

			@Override
			public void run() {
				worker.execute();
			}
		});
	}
}
