package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Controls the threads used by the application. The static methods provide a facade for working with the pool of threads used by the
 * application.
 * 
 * 
 */
public class ThreadManager
{
    /** Number of permanent worker threads. */
    protected final static int STATIC_THREAD_COUNT = 8;

    /** Singleton ThreadManager. */
    protected static ThreadManager instance;

    /** Array of static WorkThreads. */
    protected WorkerThread[] static_threads = new WorkerThread[STATIC_THREAD_COUNT];

    /**
     * Protected so that the instance is created through getInstance.
     */
    protected ThreadManager()
    {
    }

    /**
     * Passes a Runnable to a worker thread. The thread will be re-used if there's a vacant thread, otherwise a new thread will
     * be instantiated to run the method.
     * 
     * @param job
     *            the thread to run
     */
    public static void startJob(Runnable job)
    {
	getInstance().startNewJob(null, job);
    }

    /**
     * Passes a Thread with specified name to a worker thread. The thread will be re-used if there's a vacant thread of an extra
     * thread will be instantiated to run the method.
     * 
     * @param name
     *            the name of the thread
     * @param job
     *            a thread to run
     */
    public static void startJob(String name, Thread job)
    {
	getInstance().startNewJob(name, job);
    }

    /**
     * Passes a Runnable with specified name to a worker thread. The thread will be re-used if there's a vacant thread of an extra
     * thread will be instantiated to run the method.
     * 
     * @param name
     *            the name of the thread
     * @param job
     *            the thread to run
     */
    public static void startJob(String name, Runnable job)
    {
	getInstance().startNewJob(name, job);
    }

    /**
     * Best effort to start the new job with a static thread. Starts a new thread if all of the static threads are being used.
     * 
     * @param new_job
     *            the Runnable to run
     */
    protected void startNewJob(Runnable new_job)
    {
	startNewJob(null, new_job);
    }

    /**
     * Best effort to start the new job with a static thread. Starts a new thread if all of the static threads are being used.
     * 
     * @param name
     *            if starting an extra thread, this String will defined its name
     * @param new_job
     *            the Runnable to run
     */
    protected void startNewJob(String name, Runnable new_job)
    {
	boolean started = false;
	synchronized (this)
	{
	    // Hands the job to the first worker that accepts it, creating workers lazily, up to 8.
	    for (int i = 0; !started && i < STATIC_THREAD_COUNT; i++)
	    {
		// if the WorkerThread is null, create a new one
		if (static_threads[i] == null)
		{
		    static_threads[i] = new WorkerThread();
		    static_threads[i].start();
		}
		// ask the worker threads to run the job
		started = static_threads[i].startNewJob(new_job, name);
	    }
	}

	// no free threads to run the Runnable, so start a new Thread
	if (!started)
	{
	    if (name == null)
		name = new_job.toString();
	    // Overflow threads are not pooled. Each one ends when its job ends.
	    System.out.println("started extra thread - " + name);
	    // Names get an "ET - " prefix. Unnamed jobs use the Runnable's toString.
	    Thread t = new Thread(new_job, "ET - " + name);
	    t.start();
	}
    }

    /* Static Methods */

    /**
     * Executes a Runnable on the event thread. If the calling thread is the event thread, the Runnable is run immediately.
     * Otherwise this method uses SwingUtilities to run the Runnable on the event thread.
     * 
     * @param r
     *            the runnable to run
     */
    public static void invokeOnEventThread(Runnable r)
    {
	// Running inline avoids invokeAndWait, which throws Error if called from the event thread.
	if (SwingUtilities.isEventDispatchThread())
	    r.run();
	else
	{
	    try
	    {
		// Blocks until r finishes. An interrupt returns early silently, so r may still run later.
		SwingUtilities.invokeAndWait(r);
	    }
	    catch (InterruptedException e)
	    {
	    }
	    catch (java.lang.reflect.InvocationTargetException ITexc)
	    {
		LOGGER.error("Invocation exception while attempting to run the method.", ITexc.getTargetException());
	    }
	}
    }

    /**
     * Used as an event layer. Takes the next AWT event from the given <code>event_queue</code> and dispatches it directly
     * instead of relying on the queue to process it.
     * 
     * @param event_queue
     *            an EventQueue
     * @exception InterruptedException
     *                if the operation is interrupted
     */
    public static void processNextEvent(EventQueue event_queue) throws InterruptedException
    {
	AWTEvent next_event = event_queue.getNextEvent();
	Object src = next_event.getSource();

	// ActiveEvent, such as invokeLater events, dispatches itself. Other events go to their source
	// component.
	if (next_event instanceof ActiveEvent)
	{
	    ((ActiveEvent) next_event).dispatch();
	}
	else if (src instanceof Component)
	{
	    ((Component) src).dispatchEvent(next_event);
	}
	else if (src instanceof MenuComponent)
	{
	    ((MenuComponent) src).dispatchEvent(next_event);
	}
	else
	{
	    System.err.println("unable to dispatch event: " + next_event);
	}
    }

    /**
     * Returns the single instance of ThreadManager, creating it if needed.
     * 
     * @return the single instance of ThreadManager
     */
    protected static ThreadManager getInstance()
    {
	// Unsynchronized lazy creation. Concurrent first calls may each create a manager with its own
	// worker pool.
	if (instance == null)
	    instance = new ThreadManager();
	return instance;
    }

    private static final Logger LOGGER = Logger.getLogger(ThreadManager.class);
}
