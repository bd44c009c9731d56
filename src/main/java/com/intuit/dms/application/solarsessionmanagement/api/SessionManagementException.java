package com.intuit.dms.application.solarsessionmanagement.api;

import javax.xml.ws.WebFault;

/**
 * The fault of the session management service. The {@link ErrorDetails} travel as the SOAP fault
 * detail; an exception raised on the client side carries details of type UNKNOWN built from its
 * message and cause.
 */
@WebFault(name = "SessionManagementFault")
public class SessionManagementException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorDetails faultInfo;

	public SessionManagementException(String message) {
		this(message, (Throwable) null);
	}

	public SessionManagementException(String message, Throwable cause) {
		super(message, cause);
		faultInfo = new ErrorDetails(ErrorDetails.ErrorType.UNKNOWN, message, cause == null ? null : cause.getMessage());
	}

	public SessionManagementException(String message, ErrorDetails faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public ErrorDetails getFaultInfo() {
		return faultInfo;
	}
}
