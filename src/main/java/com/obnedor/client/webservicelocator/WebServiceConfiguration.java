package com.obnedor.client.webservicelocator;

/**
 * What the launcher that started the client (the bootstrap) tells it about itself, through system
 * properties: its version and the SSL mode it was set up with.
 */
public final class WebServiceConfiguration {

	/** the bootstrap version, e.g. "Development" when started from the IDE launcher */
	public static final String BOOTSTRAP_VERSION_PROPERTY = "com.obnedor.solar.bootstrap.version";

	/** the bootstrap SSL mode, the name of one of the {@link SslMode} constants */
	public static final String BOOTSTRAP_SSL_MODE_PROPERTY = "com.obnedor.solar.bootstrap.sslMode";

	/**
	 * How the bootstrap treats encryption of the server connection: required, required but with
	 * a support override, available when the server offers it, or not at all.
	 */
	public enum SslMode {
		REQUIRED,
		SUPPORT_MODE,
		AVAILABLE,
		NONE
	}

	private WebServiceConfiguration() {
	}

	/**
	 * The bootstrap version, or "N/A" when the client was not started by a bootstrap that names
	 * one.
	 */
	public static String getBootstrapVersion() {
		return System.getProperty(BOOTSTRAP_VERSION_PROPERTY, "N/A");
	}

	/**
	 * The bootstrap SSL mode; NONE when it is not set or not one of the known modes.
	 */
	public static SslMode getBootstrapSslMode() {
		String mode = System.getProperty(BOOTSTRAP_SSL_MODE_PROPERTY, "");
		for (SslMode sslMode : SslMode.values()) {
			if (sslMode.name().equalsIgnoreCase(mode.trim()))
				return sslMode;
		}
		return SslMode.NONE;
	}
}
