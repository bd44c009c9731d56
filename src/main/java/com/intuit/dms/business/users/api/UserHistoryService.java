package com.intuit.dms.business.users.api;

import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The host's user history service: the UserHistory request as an XML string, answered with the
 * UserHistory holding the orders found.
 */
@WebService(name = "UserHistoryService")
public interface UserHistoryService {

	String getOrderHistory(@WebParam(name = "session") SessionToken session, @WebParam(name = "userHistory") String userHistoryXml);
}
