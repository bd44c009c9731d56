/*
 * Gives the telemetry threshold for a class, which SolarTelemetry uses to rate exceptions. A
 * static map from canonical class names to thresholds is filled once when the class loads. Lookups
 * walk up the superclass chain, so a subclass takes the level of its nearest mapped ancestor.
 */
package com.obnedor.microsoft.azure;

import com.obnedor.CalendarDialog;
import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.framework.exceptions.FatalSolarException;
import com.obnedor.framework.exceptions.IllegalLedgerDetailUpdateType4Exception;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.MenuTableDialog;

import java.util.HashMap;

/**
 * <pre>
 *
 * <b>Brief Description:</b> Maps classes to the telemetry threshold used when logging them.
 *
 * </pre>
 */
public class TelemetryLogLevels
{
	public static TelemetryThreshold getLogLevelFor(Class<?> clazz)
	{
		// Walk up the class hierarchy until a mapped class is found
		while (!clazz.equals(Object.class))
		{
			// Anonymous and local classes have a null canonical name, so they are skipped and the
			// search goes on with their superclass.
			String canonName = clazz.getCanonicalName();
			if (canonName != null)
			{
				TelemetryThreshold level = thresholds.get(canonName);
				if (level != null) return level;
			}

			clazz = clazz.getSuperclass();
		}

		// Reached when no class below Object is mapped; e.g. IllegalStateException climbs through
		// RuntimeException, Exception and Throwable, finds no entry, and gets ERROR.
		return TelemetryThreshold.ERROR;
	}

	private static final HashMap<String, TelemetryThreshold> thresholds = new HashMap<String, TelemetryThreshold>();

	static
	{
		thresholds.put(FatalSolarException.class.getCanonicalName(), TelemetryThreshold.CRITICAL);
		thresholds.put(IllegalLedgerDetailUpdateType4Exception.class.getCanonicalName(), TelemetryThreshold.WARN);
		thresholds.put(ContentPane.class.getCanonicalName(), TelemetryThreshold.INFO);

		thresholds.put(CalendarDialog.class.getCanonicalName(), TelemetryThreshold.VERBOSE);
		thresholds.put(TextAreaInput.class.getCanonicalName(), TelemetryThreshold.VERBOSE);
		thresholds.put(MenuTableDialog.class.getCanonicalName(), TelemetryThreshold.VERBOSE);
		thresholds.put(EclipseOptionPane.class.getCanonicalName(), TelemetryThreshold.VERBOSE);
	}
}
