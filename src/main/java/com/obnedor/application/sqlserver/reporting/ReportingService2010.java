package com.obnedor.application.sqlserver.reporting;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;

/**
 * JAX-WS client of the Reporting Services web service at the address last given to setWSDL
 * (".../ReportService2010.asmx"). The service model comes from the annotations of
 * ReportingService2010Soap; no WSDL is fetched.
 */
@WebServiceClient(name = "ReportingService2010", targetNamespace = ReportingService2010.NAMESPACE)
public class ReportingService2010 extends Service {

	public static final String NAMESPACE = "http://schemas.microsoft.com/sqlserver/reporting/2010/03/01/ReportServer";
	public static final QName SERVICE = new QName(NAMESPACE, "ReportingService2010");
	public static final QName PORT = new QName(NAMESPACE, "ReportingService2010Soap");

	private static volatile String endpoint = null;

	/**
	 * Sets the address of the service endpoint used by services created afterwards.
	 */
	public static void setWSDL(String address) {
		endpoint = address;
	}

	public ReportingService2010() {
		super(null, SERVICE);
	}

	/**
	 * A proxy for the SOAP port at the endpoint set with setWSDL.
	 */
	public ReportingService2010Soap getReportingService2010Soap() {
		ReportingService2010Soap port = getPort(PORT, ReportingService2010Soap.class);
		if (endpoint != null) {
			((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpoint);
		}
		return port;
	}
}
