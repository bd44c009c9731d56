/*
 * Records a payment request and then its response through the ECC.LOG.TRANSACTION subroutine, and
 * the two calls must run in that order. logRequest passes the request details and returns a log
 * record built from the subroutine's fifth and sixth arguments. logResponse hands that record back
 * together with the response details. Both methods log, and do not throw, a session failure or a
 * non-empty error text read back from argument seven.
 */
package com.obnedor.addon.creditcard.tripos;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.intuit.dms.framework.logging.Logger;

public class TriPosLogging {

    private static final Logger LOGGER = Logger.getLogger(TriPosLogging.class.getName());

    /**
     * logRequest must be the non-null record returned by logRequest, because its text and its
     * element 2 are read directly; params supplies the values for arguments one and seven.
     */
    public static void logResponse(EDynArray params, EDynArray logRequest){
        EclipseSubroutine subr = new EclipseSubroutine("ECC.LOG.TRANSACTION", 9);
        subr.setArg(1, params.get(1).toString());
        subr.setArg(5, logRequest.toString());
        subr.setArg(6, logRequest.get(2).toString());
        subr.setArg(7, params.get(2).toString());
        subr.setArg(8, true);
        try {
            subr.call();
        } catch (SessionException se) {
            LOGGER.error("Error: Failed to complete subroutine call to ECC.LOG.TRANSACTION.", se);
        }
        String errorMessage = subr.getArg(7);
        if (!errorMessage.isEmpty()) {
            LOGGER.error("Error: Failed to complete subroutine call to ECC.LOG.TRANSACTION: " + errorMessage);
        }
    }

    public static EDynArray logRequest(EDynArray params) {
        EDynArray logRequest = null;
        EclipseSubroutine subr = new EclipseSubroutine("ECC.LOG.TRANSACTION", 9);
        subr.setArg(0, true);
        subr.setArg(2, params.get(3).toString());
        subr.setArg(3, params.get(1).toString());
        subr.setArg(4, params.get(2).toString());
        subr.setArg(7, params.get(4).toString());
        subr.setArg(8, true);

        try {
            subr.call();
            // When call throws, this step is skipped, so the record stays null and null is
            // returned to the caller.
            logRequest = new EDynArray(subr.getArg(5).toString());
            logRequest.set(2, subr.getArg(6));
        } catch (SessionException se) {
            LOGGER.error("Error: Failed to complete subroutine call to ECC.LOG.TRANSACTION.", se);
        }

        String errorMessage = subr.getArg(7);
        if (!errorMessage.isEmpty()) {
            LOGGER.error("Error: Failed to complete subroutine call to ECC.LOG.TRANSACTION: " + errorMessage);
        }
        return logRequest;
    }
}
