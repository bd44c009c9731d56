package com.intuit.dms.application.solarsessionmanagement.api;

import com.intuit.dms.application.eclipselogonservice.api.idp.IdpToken;
import com.intuit.dms.framework.unitools.net.HostCallData;
import com.intuit.dms.framework.unitools.net.UvSubroutineResults;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The host's session service for the desktop client: logon and logoff, the batched subroutine
 * calls that carry almost all application data, reserved connections, and the session's
 * messaging settings. Every session-scoped operation takes the token that logon returned.
 */
@WebService(name = "ClientSessionService")
public interface ClientSessionService {

	/**
	 * The logon mechanisms the host offers the given Windows user before logon.
	 */
	PreLoginState preLogon(@WebParam(name = "windowsUser") String windowsUser,
			@WebParam(name = "windowsDomain") String windowsDomain,
			@WebParam(name = "canDirect") boolean canDirect) throws SessionManagementException;

	LoginResults logOn(@WebParam(name = "userId") String userId,
			@WebParam(name = "password") String password) throws SessionManagementException;

	@WebMethod(operationName = "logOnWithIdpToken")
	LoginResults logOnWithIdpToken(@WebParam(name = "idpToken") IdpToken idpToken) throws SessionManagementException;

	/**
	 * Runs the batch of subroutines in order; result i answers subroutine i.
	 */
	UvSubroutineResults[] callSubroutines(@WebParam(name = "session") SessionToken session,
			@WebParam(name = "callData") HostCallData callData) throws SessionManagementException;

	/**
	 * Ends the session; the reason may be empty.
	 */
	void logOff(@WebParam(name = "session") SessionToken session,
			@WebParam(name = "reason") String reason) throws SessionManagementException;

	boolean isSessionValid(@WebParam(name = "sessionUuid") String sessionUuid);

	/**
	 * Reserves a host connection for the session; the id is numeric text.
	 */
	String reserveConnection(@WebParam(name = "session") SessionToken session) throws SessionManagementException;

	void releaseConnection(@WebParam(name = "session") SessionToken session,
			@WebParam(name = "connectionId") String connectionId) throws SessionManagementException;

	/**
	 * Moves the session to another user and returns its token, which now names that user.
	 */
	SessionToken changeUser(@WebParam(name = "session") SessionToken session,
			@WebParam(name = "newUserId") String newUserId) throws SessionManagementException;

	/**
	 * Reads a control record without a session (the few records a client needs before logon).
	 */
	String insecureReadControlRecord(@WebParam(name = "recordId") String recordId) throws SessionManagementException;

	/**
	 * How often, in milliseconds, the client polls the session's inbox.
	 */
	int getMessagePollInterval(@WebParam(name = "session") SessionToken session);

	void sendSolarOnlyMessage(@WebParam(name = "session") SessionToken session,
			@WebParam(name = "toList") String toList,
			@WebParam(name = "type") String type,
			@WebParam(name = "message") String message);

	/**
	 * Receives the stack traces of the client's threads, which the host asked for through the
	 * inbox.
	 */
	void postStackTraces(@WebParam(name = "session") SessionToken session,
			@WebParam(name = "stackTraces") String stackTraces);

	OpenSessionInfo[] getOpenSessions(@WebParam(name = "session") SessionToken session);
}
