package com.intuit.dms.application.solarsessionmanagement.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The fault information carried by a {@link SessionManagementException}: what kind of error the
 * session management service met, its message and the message of its cause.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errorDetails")
public class ErrorDetails {

	/**
	 * The kinds of session management errors the client tells apart.
	 */
	public enum ErrorType {
		INVALID_USER_CREDENTIALS,
		NO_AVAILABLE_LICENSES,
		INVALID_SESSION,
		UNKNOWN
	}

	private ErrorType errorType;
	private String message;
	private String causeMessage;

	public ErrorDetails() {
	}

	public ErrorDetails(ErrorType errorType, String message, String causeMessage) {
		this.errorType = errorType;
		this.message = message;
		this.causeMessage = causeMessage;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	public String getMessage() {
		return message;
	}

	public String getCauseMessage() {
		return causeMessage;
	}
}
