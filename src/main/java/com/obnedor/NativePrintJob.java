/*
 * Wraps three native print-job calls behind a flag that records whether the native library linked
 * when the class loaded. A link failure is logged and leaves loaded false rather than stopping
 * class loading.
 */
package com.obnedor;

import com.obnedor.client.external.NativeHook;
import com.intuit.dms.framework.logging.Logger;

// Interface to the native print job library.
public class NativePrintJob
{
	private static final Logger LOGGER = Logger.getLogger(NativePrintJob.class);

	static
	{
		try
		{
			NativeHook.initializeNativePrintJobNative();
			loaded = true;
		}
		catch(UnsatisfiedLinkError e)
		{
			loaded = false;
			LOGGER.error("Failed to load NativePrintJob library.", e);
		}
	}
	public static boolean loaded;

	public NativePrintJob() {}
	
	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Each call returns an int status. If loaded is false, calling any of them fails with
	 * UnsatisfiedLinkError.
	 */
	public native int startPrintJob(int options);
	public native int endPrintJob();
	public native int appendPrintJob(String put_buffer);
}
