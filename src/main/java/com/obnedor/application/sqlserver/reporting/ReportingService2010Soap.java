package com.obnedor.application.sqlserver.reporting;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The operations of the Reporting Services SOAP endpoint the client uses (document/literal
 * wrapped, SOAP 1.1).
 */
@WebService(name = "ReportingService2010Soap", targetNamespace = ReportingService2010.NAMESPACE)
public interface ReportingService2010Soap {

	/**
	 * Items under the folder at itemPath ("/" for the root), with all descendants when recursive.
	 */
	@WebMethod(operationName = "ListChildren", action = ReportingService2010.NAMESPACE + "/ListChildren")
	@WebResult(name = "CatalogItems", targetNamespace = ReportingService2010.NAMESPACE)
	@RequestWrapper(localName = "ListChildren", targetNamespace = ReportingService2010.NAMESPACE)
	@ResponseWrapper(localName = "ListChildrenResponse", targetNamespace = ReportingService2010.NAMESPACE)
	ArrayOfCatalogItem listChildren(
		@WebParam(name = "ItemPath", targetNamespace = ReportingService2010.NAMESPACE) String itemPath,
		@WebParam(name = "Recursive", targetNamespace = ReportingService2010.NAMESPACE) boolean recursive);

	/**
	 * Parameters of the report at itemPath. The client sends no history id, parameter values or
	 * data source credentials (null leaves them out of the request).
	 */
	@WebMethod(operationName = "GetItemParameters", action = ReportingService2010.NAMESPACE + "/GetItemParameters")
	@WebResult(name = "Parameters", targetNamespace = ReportingService2010.NAMESPACE)
	@RequestWrapper(localName = "GetItemParameters", targetNamespace = ReportingService2010.NAMESPACE)
	@ResponseWrapper(localName = "GetItemParametersResponse", targetNamespace = ReportingService2010.NAMESPACE)
	ArrayOfItemParameter getItemParameters(
		@WebParam(name = "ItemPath", targetNamespace = ReportingService2010.NAMESPACE) String itemPath,
		@WebParam(name = "HistoryID", targetNamespace = ReportingService2010.NAMESPACE) String historyID,
		@WebParam(name = "ForRendering", targetNamespace = ReportingService2010.NAMESPACE) boolean forRendering,
		@WebParam(name = "Values", targetNamespace = ReportingService2010.NAMESPACE) Object values,
		@WebParam(name = "Credentials", targetNamespace = ReportingService2010.NAMESPACE) Object credentials);

	/**
	 * Asks the server for its item types; the client calls it only to check that the site answers.
	 */
	@WebMethod(operationName = "ListItemTypes", action = ReportingService2010.NAMESPACE + "/ListItemTypes")
	@RequestWrapper(localName = "ListItemTypes", targetNamespace = ReportingService2010.NAMESPACE)
	@ResponseWrapper(localName = "ListItemTypesResponse", targetNamespace = ReportingService2010.NAMESPACE)
	void listItemTypes();
}
