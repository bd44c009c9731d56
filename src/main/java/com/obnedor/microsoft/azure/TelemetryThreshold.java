/*
 * Ranks telemetry levels by numeric id, from NONE (-1) up to CRITICAL (4), and parses configured
 * level names.
 */
package com.obnedor.microsoft.azure;

import com.intuit.dms.framework.logging.Logger;

/**
 * <pre>
 *
 * <b>Brief Description:</b> This enum defines possible event types (or, possible threshold levels to log).
 *
 * </pre>
 */
public enum TelemetryThreshold
{
	NONE(-1), VERBOSE(0), INFO(1), WARN(2), ERROR(3), CRITICAL(4);

    private final int id;

    TelemetryThreshold(int id)
	{
		this.id = id;
    }

    public int getValue()
	{
		return id;
	}

	public boolean doLogEvent(TelemetryThreshold threshold)
	{
		return doLogEvent(threshold.getValue());
	}

	public boolean doLogEvent(int threshold)
	{
		// An event passes when its level is at or above this configured level; e.g. a WARN (2)
		// setting logs ERROR (3) but drops INFO (1).
		return (threshold >= this.getValue());
	}

	public static TelemetryThreshold getThreshold(String threshold)
	{
		TelemetryThreshold match;

		try
		{
			// Matches the constant name without regard to case; a null name or unknown text such
			// as "debug" falls back to INFO.
			match = TelemetryThreshold.valueOf(threshold.toUpperCase());
		}
		catch (Exception ex)
		{
			LOGGER.warn("Threshold \"" + threshold + "\" not found! Defaulting to INFO.", ex);
			match = TelemetryThreshold.INFO;
		}

		return match;
	}

	private static final Logger LOGGER = Logger.getLogger(TelemetryThreshold.class);
}
