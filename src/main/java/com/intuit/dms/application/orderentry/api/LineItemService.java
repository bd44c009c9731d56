package com.intuit.dms.application.orderentry.api;

import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The host's line item service. Line items travel as XML strings (see the client's XmlConverter).
 */
@WebService(name = "LineItemService")
public interface LineItemService {

	/** the LineItem of the order */
	String getLineItem(@WebParam(name = "session") SessionToken session, @WebParam(name = "connectionId") String connectionId,
			@WebParam(name = "orderId") String orderId, @WebParam(name = "lineItem") String lineItemXml);

	/** the line items of the order's generations (a collection of LineItem) */
	String getLineItems(@WebParam(name = "session") SessionToken session, @WebParam(name = "connectionId") String connectionId,
			@WebParam(name = "orderId") String orderId, @WebParam(name = "generations") String generations,
			@WebParam(name = "lineItem") String lineItemXml);

	void setLineItem(@WebParam(name = "session") SessionToken session, @WebParam(name = "connectionId") String connectionId,
			@WebParam(name = "orderId") String orderId, @WebParam(name = "lineId") String lineId,
			@WebParam(name = "lineItem") String lineItemXml);
}
