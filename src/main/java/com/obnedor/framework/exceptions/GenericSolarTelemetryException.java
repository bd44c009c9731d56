package com.obnedor.framework.exceptions;

/**
 * Generic Telemetry Exception for Exceptions that do not implement AbstractSolarTelemetryException
 *
 */
public class GenericSolarTelemetryException extends Exception {
	
	//CONSTRUCTORS
	public GenericSolarTelemetryException(Throwable ex) { super(ex); }
	
	/**
	 * Has only a cause constructor, so the message always comes from the wrapped exception.
	 */
	private static final long serialVersionUID = -7806848561136955016L;
}
