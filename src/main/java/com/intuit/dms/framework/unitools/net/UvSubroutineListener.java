package com.intuit.dms.framework.unitools.net;

/**
 * Answers the requests a host subroutine sends back to the client while it runs (prompts, status,
 * process data).
 */
public interface UvSubroutineListener {

    /**
     * @param message the host's request.
     * @return the client's answer, sent back to the subroutine.
     */
    String onMessage(String message);
}
