package com.obnedor.framework.exceptions;

import com.microsoft.applicationinsights.telemetry.SeverityLevel;

/**
 * Super class of application specific Exceptions that should be logged to Azure Telemetry
 */
public abstract class AbstractSolarTelemetryException extends Exception
{
	//CONSTRUCTORS
	public AbstractSolarTelemetryException(String message) { super(message); }
	
	/**
	 * Wraps a cause without extra text, so the message comes from the cause as the Throwable
	 * constructor builds it.
	 */
	public AbstractSolarTelemetryException(Throwable ex) { super(ex); }
	
	public AbstractSolarTelemetryException(String message, Throwable ex) { super(message, ex); }

	/**
	 * 
	 * @return
	 * 		Applicable Telemetry SeverityLevel
	 */
	public abstract SeverityLevel getSeverity();
	
	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -7037588006232251039L;
}
