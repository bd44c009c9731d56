package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

/**
 * This class is used to identify which session interface/RMP will be used to connect to the
 * runtime.
 */

public class SessionId {
    /**
     * This function always ensures that a session ID is available. If the session has not yet been
     * reserved it will do so.
     * @return The id of the reserved session
     * @throws SessionException Thrown if uni-session can't be reserved
     */

    public int getSessionID() throws SessionException {
        // -1 means nothing reserved yet, so only the first call (or the first after release) goes
        // to the host.
        if (sessionId == -1) {
            try {
                // A reservation is expected to be positive; isActive() treats only values above 0
                // as live.
                sessionId = EclipseSession.reserveConnection();
            } catch (SessionException e) { // If we couldn't reserve a session ID set connection_id to -99 so
                // we don't continue to try and reserve
                sessionId = -99;
                // The caller sees the real cause once; later calls get the generic -99 message
                // below instead.
                throw e; // throw the original exception back because we have to tell someone
            }
        }
        // -99 is sticky: after one failed reservation every call fails fast until setSessionID or
        // release resets the value.
        if (sessionId == -99)
            throw new SessionException("previously attempted to reserve a session_id but failed. can't continue");

        return sessionId;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean isActive() {
        // Both -1 (never reserved) and -99 (failed reservation) count as inactive.
        return (sessionId > 0);
    }
    //------------------------------------------------------------------------

    /**
     * Reads the assigned session ID without reserving one.
     *
     * @return The id of the reserved session
     */
    public int readSessionID() {
        // May return -1 or -99; callers must check before using the value as a session.
        return sessionId;
    }

    //------------------------------------------------------------------------

    /**
     * This method sets the session id. It will release any session id that is already active.
     *
     * @param newSessionId New ID to be associated with this connector object
     */
    @SuppressWarnings("WeakerAccess")
    public void setSessionID(int newSessionId) {
        // Setting the same id again or replacing an inactive id releases nothing; only a different
        // live id is released first.
        if (sessionId > 0 && newSessionId != sessionId) {
            Logger log = Logger.getLogger(SessionId.class);
            // The new Exception() is logged only to record the stack of the caller that skipped
            // release.
            log.info("attempted to set the sessionId without releasing old id. Connection " + Integer.toString(sessionId)
                    + " will now be released.", new Exception());
            this.release();
        }
        sessionId = newSessionId;
    }

    //------------------------------------------------------------------------

    /**
     * Release resources associated with this connection. This resets the session ID value to -1
     */
    public void release() {
        // Called even when sessionId is -1 or -99, so releaseReservedConnection receives those
        // values too.
        EclipseSession.releaseReservedConnection(sessionId);
        // Resetting to -1 also clears the -99 failure mark, so the next getSessionID tries to
        // reserve again.
        sessionId = -1;
    }

    //------------------------------------------------------------------------
    public String toString() {
        return "SessionId:" + Integer.toString(sessionId);
    }

    //------------------------------------------------------------------------
    // Private member variables

    private int sessionId = -1; // -1 means no session reserved yet
}
