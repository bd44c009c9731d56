package com.obnedor.addon.creditcard.epa;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.intuit.dms.framework.logging.Logger;

/**
 * <b>PACKAGE</b>:com.obnedor.addon.creditcard.epa <br>
 * <br>
 * This class logs transaction request
 * and response information to the TXNS file.<br>
 */
public class EPALogging {
    
    /**
     * Log Information regarding the transaction to the EPA Transaction
     * Log table in Eclipse.
     * 
     * @param params the transaction information to log
     * @param logRequest the Request Information to write to EPA transaction log
     */
    public static void logResponse(EDynArray params, EDynArray logRequest) {
        // Argument slots are shared with logRequest: 1 and 2 identify the transaction, 6 and 7
        // carry back the handle that logRequest returned, and 8 is both the input and the error
        // output. A null logRequest throws NullPointerException here.
        EclipseSubroutine subr = new EclipseSubroutine("EPA.LOG.TRANSACTION", 10);
        subr.setArg(1, params.get(1).toString());
        subr.setArg(2,  params.get(2).toString());
        subr.setArg(6, logRequest.toString());
        subr.setArg(7, logRequest.get(2).toString());
        subr.setArg(8,  params.get(3).toString());


        try{
            subr.call();
        }catch(SessionException se){
            LOGGER.error("Error: Failed to complete subroutine call to EPA.LOG.TRANSACTION.", se);
        }
        
        // This check runs even after a SessionException, so argument 8 may still hold the value
        // passed in rather than an error message.
        String errorMessage = subr.getArg(8);
        if(!errorMessage.isEmpty()) {
            LOGGER.error("Error: Failed to complete subroutine call to EPA.LOG.TRANSACTION: " + errorMessage);
        }
    }
    
    /**
     * Log Information regarding the transaction to the EPA Transaction
     * Log table in Eclipse.
     * 
     * @param params the Information needed to write out to the log
     * @return EDynArray
     */
    public static EDynArray logRequest(EDynArray params) {
        EDynArray logRequest = null;
        EclipseSubroutine subr = new EclipseSubroutine("EPA.LOG.TRANSACTION", 10);
        // Argument 0 set to true marks this call as the request log, as opposed to the response
        // call, which leaves it unset. params index 6 goes into slot 9.
        subr.setArg(0, true);
        subr.setArg(1, params.get(1).toString());
        subr.setArg(2, params.get(2).toString());
        subr.setArg(3, params.get(3).toString());
        subr.setArg(4, params.get(4).toString());
        subr.setArg(5, params.get(5).toString());
        subr.setArg(9, params.get(6).toString());

        try{
            subr.call();
            // The returned array is the value from slot 6, with slot 7's value stored at index 2;
            // logResponse expects exactly this shape.
            logRequest = new EDynArray(subr.getArg(6).toString());
            logRequest.set(2, subr.getArg(7));
        }
        catch(SessionException se){
            LOGGER.error("Error: Failed to complete subroutine call to EPA.LOG.TRANSACTION.", se);
        }
        
        String errorMessage = subr.getArg(8);
        if(!errorMessage.isEmpty()) {
            LOGGER.error("Error: Failed to complete subroutine call to EPA.LOG.TRANSACTION: " + errorMessage);
        }

        // Returns null if the call failed; logResponse will then throw unless the caller checks
        // for it.
        return logRequest;

    }
    
    private static final Logger LOGGER = Logger.getLogger(EPALogging.class.getName());

}
