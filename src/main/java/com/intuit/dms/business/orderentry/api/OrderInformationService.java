package com.intuit.dms.business.orderentry.api;

import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The host's order information service. Orders, payments, customer credit and printers travel as
 * XML strings (see the client's XmlConverter); the answers are XML strings too.
 */
@WebService(name = "OrderInformationService")
public interface OrderInformationService {

	/** the OrderGen given by order and generation id, in OrderServiceResults */
	String getOrderGenInformation(@WebParam(name = "session") SessionToken session, @WebParam(name = "orderGen") String orderGenXml);

	/** the order and payment of a Payment, in OrderServiceResults */
	String getOrderInfo(@WebParam(name = "session") SessionToken session, @WebParam(name = "payment") String paymentXml);

	/** the CustomerCredit of a customer, in CustomerCreditServiceResults */
	String getCustomerAllCreditInfo(@WebParam(name = "customerCredit") String customerCreditXml);

	/** the Payment with its amount due under the new terms */
	String getAmountDueWithNewTerms(@WebParam(name = "session") SessionToken session, @WebParam(name = "payment") String paymentXml,
			@WebParam(name = "terms") String terms);

	/** locks the order generation; the answer is an error message, empty when locked */
	String lockOrder(@WebParam(name = "session") SessionToken session, @WebParam(name = "orderId") String orderId,
			@WebParam(name = "generation") int generation);

	void unlockOrder(@WebParam(name = "session") SessionToken session, @WebParam(name = "orderId") String orderId,
			@WebParam(name = "generation") int generation) throws com.obnedor.framework.webserviceutilities.WebServiceException;

	/** applies the Payment with its signatures (SignatureImageList); the answer is OrderServiceResults */
	String applyPayment(@WebParam(name = "session") SessionToken session, @WebParam(name = "payment") String paymentXml,
			@WebParam(name = "generation") int generation, @WebParam(name = "terminalId") String terminalId,
			@WebParam(name = "signatures") String signaturesXml);

	/** prints the ticket of the Payment; the answer is the Printer with the forms and documents printed */
	String printTicket(@WebParam(name = "session") SessionToken session, @WebParam(name = "payment") String paymentXml,
			@WebParam(name = "printer") String printerXml);
}
