package com.intuit.dms.client.uif.threading;

/**
 * Tells code whether it runs as a task of a {@link TaskManager}'s serial queue, where work that
 * must not overlap (ledger updates, blocking for table data) belongs.
 */
public final class SerialTaskAuditor {

    private static final ThreadLocal<String> serialQueueTaskname = new ThreadLocal<String>();

    private SerialTaskAuditor() {
    }

    /**
     * @return true when the current thread is running a task of a serial queue.
     */
    public static boolean isCurrentThreadSerialized() {
        return serialQueueTaskname.get() != null;
    }

    /**
     * @return the name of the task manager whose serial queue the current thread is running, or
     *         null when it runs none.
     */
    public static String getMySerialQueueTaskname() {
        return serialQueueTaskname.get();
    }

    static void enter(String taskManagerName) {
        serialQueueTaskname.set(taskManagerName);
    }

    static void leave() {
        serialQueueTaskname.remove();
    }
}
