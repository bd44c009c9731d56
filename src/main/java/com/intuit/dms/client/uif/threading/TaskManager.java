package com.intuit.dms.client.uif.threading;

import com.intuit.dms.framework.logging.Logger;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.swing.SwingUtilities;

/**
 * A content pane's own worker: tasks given to {@link #submitTask(Runnable)} run one after the
 * other, in the order given, on a pool thread (the serial task queue), and the busy indicator
 * shows busy while any is queued or running. {@link #submitAsynchronousTask(Runnable)} runs a task
 * at once beside the queue.
 */
public class TaskManager {

    private static final Logger LOGGER = Logger.getLogger(TaskManager.class);

    private final String name;

    private final Queue<Runnable> tasks = new ArrayDeque<Runnable>();

    /** True while a pool thread is working through the queue; guarded by tasks. */
    private boolean draining = false;

    private volatile BusyIndicator busyIndicator;

    public TaskManager(String name) {
        this.name = name;
    }

    public void setBusyIndicator(BusyIndicator busyIndicator) {
        this.busyIndicator = busyIndicator;
    }

    /**
     * Queues the task behind those already given; it runs after them on a pool thread. Given on
     * the event thread while it handles a mouse event (a button's click), the task is queued once
     * the event thread has handled the focus change of that click and what that change posted in
     * turn (the focus given back by a field that keeps it): the validation of the field that focus
     * leaves is queued, and runs, first, and the click's task finds the field as it left it rather
     * than validating it at the same time.
     */
    public void submitTask(Runnable task) {
        if (SwingUtilities.isEventDispatchThread() && EventQueue.getCurrentEvent() instanceof MouseEvent) {
            SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> queue(task)));
        } else {
            queue(task);
        }
    }

    private void queue(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
            if (draining) {
                return;
            }
            draining = true;
            // Posted under the lock so busy and idle reach the event thread in the order they happen.
            showBusy(true);
        }
        ApplicationThreadPool.submit(this::drain);
    }

    /**
     * Runs the task now on a pool thread, outside the serial queue.
     */
    public void submitAsynchronousTask(Runnable task) {
        ApplicationThreadPool.submit(task);
    }

    private void drain() {
        SerialTaskAuditor.enter(name);
        try {
            while (true) {
                Runnable task;
                synchronized (tasks) {
                    task = tasks.poll();
                    if (task == null) {
                        draining = false;
                        showBusy(false);
                        return;
                    }
                }
                try {
                    task.run();
                } catch (Throwable err) {
                    LOGGER.error("Task failed in the serial queue of " + name, err);
                }
            }
        } finally {
            SerialTaskAuditor.leave();
        }
    }

    private void showBusy(final boolean busy) {
        final BusyIndicator indicator = busyIndicator;
        if (indicator != null) {
            SwingUtilities.invokeLater(() -> indicator.setBusy(busy));
        }
    }
}
