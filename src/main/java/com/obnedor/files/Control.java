/*
 * Reads, writes and locks host records through the JAVA.CONTROL.RECORD subroutine, keeping a
 * session id and a list of the record ids this object has locked. Each operation builds a fresh
 * subroutine on the current session, sends the action, id, fields, values and a shared
 * lock-options array, and returns the status from slot 5. readRecord with lock adds the id to the
 * list; writeRecord with release_lock and releaseLock remove it; releaseAllLocks releases every
 * listed id. A read without a lock, or a release with the session flag set, releases the session.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class Control {
    public Control(boolean wait_on_locks) {
        // Attribute 2 of lock_options is the wait-on-locks flag; it is sent with every call.
        lock_options.set(2, wait_on_locks);
        lock_list = new ArrayList<String>();
    }

    public void setSessionId(int session_id) {
        sid.setSessionID(session_id);
    }

    public void setWaitOnLocks(boolean val) {
        lock_options.set(2, val);
    }

    public int readRecord(String id, EDynArray fields, EDynArray values, boolean lock) {
        int status;

        // Attribute 1 of lock_options carries the lock request. A DOES_NOT_EXIST result still
        // records the id as locked, and an id already listed is not added twice.
        lock_options.set(1, lock);

        status = callHost(READ, id, fields, values);
        if (lock && (status == SUCCESS || status == DOES_NOT_EXIST) && !isLocked(id)) {
            lock_list.add(id);
        }

        // If this is a one-shot read, then disconnect the session.
        if (!lock) {
            sid.release();
        }

        return status;
    }

    public int writeRecord(String id, EDynArray fields, EDynArray values, boolean release_lock, boolean release_session) {
        int status;

        // Attribute 3 of lock_options carries release_lock. The session is released only when both
        // release_lock and release_session are set.
        lock_options.set(3, release_lock);

        status = callHost(WRITE, id, fields, values);
        if (status == SUCCESS && release_lock && isLocked(id)) {
            lock_list.remove(id);
        }

        if (release_lock && release_session) {
            sid.release();
        }

        return status;
    }

    public boolean isLocked(String id) {
        return lock_list.contains(id);
    }

    public void releaseLock(String id, boolean release_session) {
        if (isLocked(id)) {
            callHost(RELEASE, id, null, null);
            lock_list.remove(id);
        }
        if (release_session) {
            sid.release();
        }
    }

    public void releaseAllLocks(boolean release_session) {
        String id;
        // Host statuses from the release calls are ignored, and the whole list is cleared
        // afterwards.
        for (Iterator<String> it = lock_list.iterator(); it.hasNext();) {
            id = it.next();
            callHost(RELEASE, id, null, null);
        }

        lock_list.clear();
        if (release_session) {
            sid.release();
        }
    }

    /**
     * Only a SessionException is caught, and it becomes NETWORK_ERROR. On a successful read, slot
     * 4 is copied into values, so reads need a non-null values array.
     */
    private int callHost(int action, String id, EDynArray fields, EDynArray values) {
        int status = SUCCESS;

        try {
            initializeSubroutine();
            setArgs(action, id, fields, values);
            subr.call();

            status = Tools.uniInt(subr.getArg(5));
            if (action == READ && status == SUCCESS) {
                values.setValue(subr.getArg(4));
            }
        }
        catch (SessionException ex) {
            status = NETWORK_ERROR;
            LOGGER.error("Failed to complete call to subroutine JAVA.CONTROL.RECORD.", ex);
        }
        return status;
    }

    private void setArgs(int action, String id, EDynArray fields, EDynArray values) {
        subr.setArg(0, id);
        subr.setArg(1, action);
        subr.setArg(2, lock_options);
        subr.setArg(3, fields == null ? "" : fields.toString());
        subr.setArg(4, values == null ? "" : values.toString());
        subr.setArg(5, "");
    }

    private void initializeSubroutine() throws SessionException {
        subr = new EclipseSubroutine("JAVA.CONTROL.RECORD", 6, sid.getSessionID());
    }

    private SessionId sid = new SessionId();
    private EDynArray lock_options = new EDynArray();
    private EclipseSubroutine subr;
    private ArrayList<String> lock_list;

    private static int READ = 0, WRITE = 1, RELEASE = 2;
    public static int SUCCESS = 0, DOES_NOT_EXIST = 1, RECORD_LOCKED = 2, NETWORK_ERROR = 3;
    
    private static final Logger LOGGER = Logger.getLogger(Control.class);
}
