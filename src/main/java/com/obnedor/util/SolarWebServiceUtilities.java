package com.obnedor.util;

import com.obnedor.EclipseSession;
import com.obnedor.client.webservicelocator.WebServiceLocator;
import com.obnedor.framework.webserviceutilities.WebServiceException;

/**
 * This class contains utility methods dealing with web services.
 * 
 * 
 */
public class SolarWebServiceUtilities
{

	/** http timeout in milliseconds=(8hours x 60/hour x 60/m x 1000/ms) */
	private static final int WS_HTTP_TIMEOUT = 60 * 60 * 8 * 1000;

	/**
	 * This method finds a Service Endpoint for a given JAX-WS endpoint interface or WSDL service name.
	 *
	 * @param <E>			 the generic JAX-WS endpoint interface class type
	 * @param serviceClass the JAX-WS endpoint interface class or WSDL service class for which to find the Service Endpoint
	 *
	 * @return the Service Endpoint for the given JAX-WS endpoint interface class
	 */
	public static <E> E findServiceEndpoint(Class<E> serviceClass) throws WebServiceException
	{
		//get the host
		String hostName = EclipseSession.getHostName();
		//get port
		int port = Integer.parseInt(EclipseSession.getSocketPortID());
		//find service endpoint
		E endpoint = WebServiceLocator.findServiceEndpoint(hostName, port, serviceClass);
		// Timeout is applied to every endpoint handed out, so long-running calls are not cut off
		// early.
		WebServiceLocator.setServiceTimeout(endpoint, WS_HTTP_TIMEOUT);
		return endpoint;
	}

}
