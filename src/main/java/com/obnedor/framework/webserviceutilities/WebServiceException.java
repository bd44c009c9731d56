package com.obnedor.framework.webserviceutilities;

/**
 * A web service could not be found, called, or its data could not be converted. Checked, so that
 * callers of the host's web services decide what a failure means for them.
 */
public class WebServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebServiceException(String message) {
		super(message);
	}

	public WebServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
