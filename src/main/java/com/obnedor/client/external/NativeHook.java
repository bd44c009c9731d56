package com.obnedor.client.external;

/**
 * Loads the native libraries behind the client's native classes. The print job library exists
 * only for Windows; elsewhere loading it fails with an UnsatisfiedLinkError, which NativePrintJob
 * catches and reports as "not loaded".
 */
public class NativeHook {

	/** Base name of the native print job library (NativePrintJob.dll on Windows). */
	public static final String NATIVE_PRINT_JOB_LIBRARY = "NativePrintJob";

	private NativeHook() {
	}

	public static void initializeNativePrintJobNative() {
		String os = System.getProperty("os.name", "");
		if (!os.toLowerCase().startsWith("windows")) {
			throw new UnsatisfiedLinkError("The native print job library is only available on Windows (running on " + os + ")");
		}
		System.loadLibrary(NATIVE_PRINT_JOB_LIBRARY);
	}
}
