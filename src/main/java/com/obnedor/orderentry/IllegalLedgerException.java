/*
 * Unchecked exception that carries a fatal error type; the field starts at Unknown and the
 * constructor replaces it with the given type.
 */
package com.obnedor.orderentry;

import com.obnedor.EclipseSession;

public class IllegalLedgerException extends RuntimeException
{
    public IllegalLedgerException(EclipseSession.FatalErrorTypes errorType)
    {
        this.errorType = errorType;
    }

    public EclipseSession.FatalErrorTypes getErrorType()
    {
        return errorType;
    }

    private EclipseSession.FatalErrorTypes errorType = EclipseSession.FatalErrorTypes.Unknown;
}
