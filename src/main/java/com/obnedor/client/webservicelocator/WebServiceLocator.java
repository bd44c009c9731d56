package com.obnedor.client.webservicelocator;

import com.obnedor.framework.webserviceutilities.WebServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

/**
 * Finds the host's web services. Every service is published on the one host port the session
 * uses, at &lt;scheme&gt;//host:port/&lt;simple name of its JAX-WS interface&gt;, and is called
 * through a CXF client proxy for that interface.
 * <p>
 * The scheme is "http:" unless the system property {@value #CONNECTION_TYPE_PROPERTY} says
 * "https:". An https connection counts as secure unless the system property
 * {@value #UNTRUSTED_PROPERTY} is "true", meaning the server's certificate is not to be trusted by
 * the platform's trust store; the client then still encrypts, but does not verify the server.
 */
public final class WebServiceLocator {

	/** "http:" (default) or "https:" */
	public static final String CONNECTION_TYPE_PROPERTY = "com.obnedor.solar.connection.type";

	/** "true" when the server's https certificate is not trusted */
	public static final String UNTRUSTED_PROPERTY = "com.obnedor.solar.connection.untrusted";

	private static final String HTTP = "http:";
	private static final String HTTPS = "https:";

	/** time allowed for the check that a service is published */
	private static final int PROBE_TIMEOUT = 30 * 1000;

	private WebServiceLocator() {
	}

	/**
	 * Returns a client proxy for the given service interface on the given host and port.
	 *
	 * @throws WebServiceException when the host does not publish the service or cannot be reached
	 */
	public static <E> E findServiceEndpoint(String host, int port, Class<E> serviceClass) throws WebServiceException {
		String address = createUrlString(getServerConnectionType(), host, port, serviceClass.getSimpleName());
		checkPublished(address);

		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(serviceClass);
		factory.setAddress(address);
		E endpoint = serviceClass.cast(factory.create());

		if (HTTPS.equals(getServerConnectionType()) && !isServerConnectionSecure()) {
			TLSClientParameters tls = new TLSClientParameters();
			tls.setSSLSocketFactory(getUnsafeSocketFactory());
			tls.setDisableCNCheck(true);
			getConduit(endpoint).setTlsClientParameters(tls);
		}
		return endpoint;
	}

	/**
	 * Sets how long a call through the endpoint may wait for its answer.
	 *
	 * @param endpoint a proxy returned by {@link #findServiceEndpoint}
	 * @param timeout  milliseconds
	 */
	public static void setServiceTimeout(Object endpoint, int timeout) {
		HTTPConduit conduit = getConduit(endpoint);
		HTTPClientPolicy policy = conduit.getClient();
		if (policy == null) {
			policy = new HTTPClientPolicy();
			conduit.setClient(policy);
		}
		policy.setReceiveTimeout(timeout);
	}

	/**
	 * "http:" or "https:", the scheme of every server URL.
	 */
	public static String getServerConnectionType() {
		String type = System.getProperty(CONNECTION_TYPE_PROPERTY, HTTP).trim().toLowerCase();
		if (!type.endsWith(":"))
			type += ":";
		return HTTPS.equals(type) ? HTTPS : HTTP;
	}

	/**
	 * True when the connection is https with a trusted server certificate.
	 */
	public static boolean isServerConnectionSecure() {
		return HTTPS.equals(getServerConnectionType()) && !Boolean.getBoolean(UNTRUSTED_PROPERTY);
	}

	/**
	 * A socket factory that accepts any server certificate, for https connections to a server
	 * whose certificate is not trusted.
	 */
	public static SSLSocketFactory getUnsafeSocketFactory() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("TLS is not available: " + e.getMessage(), e);
		}
	}

	/**
	 * A hostname verifier that accepts any host name, the companion of
	 * {@link #getUnsafeSocketFactory()}.
	 */
	public static HostnameVerifier getUnsafeHostnameVerifier() {
		return (hostname, session) -> true;
	}

	/**
	 * Builds scheme//host:port/path. The scheme may be given with or without the slashes
	 * ("http:" or "http://"); a leading slash of the path is dropped.
	 */
	public static String createUrlString(String scheme, String host, int port, String path) {
		StringBuilder url = new StringBuilder(scheme);
		if (!scheme.endsWith("//"))
			url.append("//");
		url.append(host).append(':').append(port).append('/');
		if (path != null)
			url.append(path.startsWith("/") ? path.substring(1) : path);
		return url.toString();
	}

	/**
	 * A service is published when its WSDL can be fetched.
	 */
	private static void checkPublished(String address) throws WebServiceException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address + "?wsdl").openConnection();
			if (conn instanceof HttpsURLConnection && !isServerConnectionSecure()) {
				((HttpsURLConnection) conn).setSSLSocketFactory(getUnsafeSocketFactory());
				((HttpsURLConnection) conn).setHostnameVerifier(getUnsafeHostnameVerifier());
			}
			conn.setConnectTimeout(PROBE_TIMEOUT);
			conn.setReadTimeout(PROBE_TIMEOUT);
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK)
				throw new WebServiceException("The service " + address + " is not available (HTTP " + responseCode + ")");
		} catch (IOException e) {
			throw new WebServiceException("The service " + address + " cannot be reached: " + e.getMessage(), e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static HTTPConduit getConduit(Object endpoint) {
		Client client = ClientProxy.getClient(endpoint);
		return (HTTPConduit) client.getConduit();
	}
}
