/*
 * Unchecked exception signalling that a subroutine call was canceled. Each constructor mirrors one
 * of RuntimeException's and also stores the EclipseSubroutine involved, which getSubroutine hands
 * back so a handler can tell which call stopped.
 */
package com.obnedor;

/**
 * Signals that invoking a subroutine was canceled; carries the subroutine concerned.
 */
public class InvocationCanceledException extends RuntimeException {

    private static final long serialVersionUID = -7624001866422743151L;
    /**
     * Set by every constructor and never changed; no constructor checks it, so it is null whenever
     * a caller passes null.
     */
    final EclipseSubroutine subroutine;
    
    public InvocationCanceledException(EclipseSubroutine subroutine) {
        super();
        this.subroutine = subroutine;
    }
    
    public InvocationCanceledException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, EclipseSubroutine subroutine) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.subroutine = subroutine;
    }
    
    public InvocationCanceledException(String message, Throwable cause, EclipseSubroutine subroutine) {
        super(message, cause);
        this.subroutine = subroutine;
    }
    
    public InvocationCanceledException(String message, EclipseSubroutine subroutine) {
        super(message);
        this.subroutine = subroutine;
    }
    public InvocationCanceledException(Throwable cause, EclipseSubroutine subroutine) {
        super(cause);
        this.subroutine = subroutine;
    }

    public EclipseSubroutine getSubroutine() {
        return subroutine;
    }

}
