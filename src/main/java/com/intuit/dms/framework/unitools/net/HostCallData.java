package com.intuit.dms.framework.unitools.net;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One host call: a batch of subroutines run in order on one host connection. The host answers
 * with one {@link UvSubroutineResults} per subroutine, in the same order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class HostCallData {

    private String connectionId;

    private boolean closeOnError;

    private String requestId;

    private UvSubroutine[] subroutines;

    /**
     * For the XML binding.
     */
    public HostCallData() {
    }

    /**
     * @param connectionId the reserved host connection, "-1" for any.
     * @param closeOnError whether a failure of the call closes the client.
     * @param requestId    identifies the call so it can be aborted, or null.
     * @param subroutines  the batch, run in this order.
     */
    public HostCallData(String connectionId, boolean closeOnError, String requestId, UvSubroutine[] subroutines) {
        this.connectionId = connectionId;
        this.closeOnError = closeOnError;
        this.requestId = requestId;
        this.subroutines = subroutines;
    }

    public UvSubroutine[] getSubroutines() {
        return subroutines;
    }
}
