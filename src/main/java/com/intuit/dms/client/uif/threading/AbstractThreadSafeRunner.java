package com.intuit.dms.client.uif.threading;

/**
 * A piece of component work that {@link EventThreadRunner} runs on the Swing event thread. A
 * subclass switches on {@link #method} and reads its arguments from {@link #params}; what it
 * stores in {@link #result} is handed back to the caller.
 */
public abstract class AbstractThreadSafeRunner implements Runnable {

    protected ThreadEventMethod method;

    protected Object[] params;

    protected Object result;

    public AbstractThreadSafeRunner() {
    }

    public AbstractThreadSafeRunner(Object[] params) {
        this.params = params;
    }

    public AbstractThreadSafeRunner(ThreadEventMethod method, Object... params) {
        this.method = method;
        this.params = params;
    }

    @Override
    public abstract void run();

    /**
     * @return what the run left in {@link #result}.
     */
    public Object getResult() {
        return result;
    }
}
