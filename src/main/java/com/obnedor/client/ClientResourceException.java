/*
 * An exception that tags a failure with an ErrorType category and a message, optionally wrapping
 * the exception that caused it.
 */
package com.obnedor.client;

public class ClientResourceException extends Exception {
	public enum ErrorType{ServerError,
						PortError,
						AccountError,
						Properties 
	}
	
	public ClientResourceException(ErrorType type,String message) {
		// Passes a null cause, so getParentException returns null.
		this(null,type,message);
	}
	public ClientResourceException(Exception ex,ErrorType type,String message) {
		super(message,ex);
		this.type=type;
	}
	public Exception getParentException() {
		Exception cause=(Exception)getCause();
		if(cause!=this) return cause;
		return null;
	}
	public ErrorType getErrorType() {
		return type;
	}
	private ErrorType type=ErrorType.Properties;
	
}
