package com.intuit.dms.client.uif.threading;

/**
 * Supplies the task manager that events are dispatched on; it may answer null, and callers then
 * run the work on their own thread.
 */
public interface TaskManagerProvider {

    TaskManager getTaskManager();
}
