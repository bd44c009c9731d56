package com.obnedor;

/**
 * A SessionException is a problem in the Java client that prevents processes from continuing.
 *
 */
@SuppressWarnings("serial")
public class SessionException extends Exception {
    /**
     * Constructor where the exception_type is unknown. I will assume this to be a SESSION_EXCEPTION
     * by default.
     *
     * @param message message
     */
    @SuppressWarnings("WeakerAccess")
    public SessionException(String message) {
        // Unknown types fall back to SESSION_EXCEPTION, so getType() never returns an unset value
        // for a message-only exception.
        this(message, SESSION_EXCEPTION);
    }

    /**
     * constructor where client specifies the exception type
     *
     * @param message message
     * @param type    type
     */
    public SessionException(String message, int type) {
        // No cause is passed to super here, so getCause() is null; use the three-argument form to
        // keep a cause.
        this.exception_type = type;
        this.exception_message = message;
    }

    /**
     * constructor where client specifies the exception type with underlying cause of the exception
     *
     * @param message message
     * @param type    type
     * @param cause   cause
     */
    public SessionException(String message, int type, Throwable cause) {
        super(cause);
        this.exception_type = type;
        this.exception_message = message;
    }

    /**
     * returns the type of exception this is.
     *
     * @return type
     */
    @SuppressWarnings("WeakerAccess")
    public int getType() {
        return this.exception_type;
    }

    /**
     * Overrides the java.lang.Exception function of the same name and returns the message text
     * associated with this exception.
     */
    @Override
    public String getMessage() {
        // The message is kept in its own field rather than passed to super, so this override is
        // what makes getMessage() return it.
        return exception_message;
    }

    //
    // -------------------------------------------------------------------------------------------
    // STATIC VARIABLES AND CONSTANTS
    /**
     * This type of exception is related to problems returning from an eclipse subroutine call.
     */
    public static final int SUBROUTINE_EXCEPTION = 0;

    /**
     * This type of exception is related to only session problems.
     */
    public static final int SESSION_EXCEPTION = 1;
    //
    // -------------------------------------------------------------------------------------------
    // Private member variables
    //
    private int exception_type;
    /**
     * Both fields are set only by the constructors.
     */
    private String exception_message;
}
