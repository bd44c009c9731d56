package com.obnedor.util;

import com.obnedor.client.webservicelocator.WebServiceLocator;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.intuit.dms.application.eclipselogonservice.api.idp.IdpToken;
import com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService;
import com.intuit.dms.application.solarsessionmanagement.api.LoginResults;
import com.intuit.dms.application.solarsessionmanagement.api.PreLoginState;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.HostCallData;
import com.intuit.dms.framework.unitools.net.UvSubroutine;
import com.intuit.dms.framework.unitools.net.UvSubroutineResults;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's side of its session on the host. A facade over the host's ClientSessionService:
 * it finds the service at the host and port it is built with, keeps the SessionToken that logon
 * returned and passes it with every session-scoped call. UvSubroutineListeners installed on the
 * subroutines stay on the client; they are not sent to the host.
 */
public class SessionDelegate {

	private static final Logger LOGGER = Logger.getLogger(SessionDelegate.class);

	/** http timeout in milliseconds=(8hours x 60/hour x 60/m x 1000/ms), as for every endpoint */
	private static final int SERVICE_TIMEOUT = 60 * 60 * 8 * 1000;

	private final String host;
	private final int port;

	private ClientSessionService service;
	private volatile SessionToken sessionToken;

	/** the connections reserved through this delegate and not yet released */
	private final Set<String> reservedConnections = ConcurrentHashMap.newKeySet();

	/**
	 * @param host the host name, without a JNDI port
	 * @param port the host's http(s) port
	 */
	public SessionDelegate(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Asks the host which logon mechanisms it offers the given Windows user.
	 */
	public PreLoginState preLogon(String windowsUser, String windowsDomain, boolean canDirect) throws SessionManagementException {
		return getService().preLogon(windowsUser, windowsDomain, canDirect);
	}

	/**
	 * Logs the user on with a password and keeps the session token.
	 */
	public LoginResults logOn(String user, String password) throws SessionManagementException {
		LoginResults results = getService().logOn(user, password);
		sessionToken = results.getSessionToken();
		return results;
	}

	/**
	 * Logs the user on with the tokens an identity provider issued and keeps the session token.
	 */
	public LoginResults logOn(IdpToken tokens) throws SessionManagementException {
		LoginResults results = getService().logOnWithIdpToken(tokens);
		sessionToken = results.getSessionToken();
		return results;
	}

	/**
	 * The token of the session, or null before logon and after logoff.
	 */
	public SessionToken getSessionToken() {
		return sessionToken;
	}

	/**
	 * Runs a batch of subroutines on the host; result i answers subroutine i of the batch.
	 */
	public UvSubroutineResults[] callSubroutines(HostCallData callData) throws SessionManagementException {
		return getService().callSubroutines(requireSessionToken(), callData);
	}

	public UvSubroutineResults[] callSubroutines(String connectionId, boolean closeOnError, UvSubroutine... subroutines)
			throws SessionManagementException {
		return callSubroutines(new HostCallData(connectionId, closeOnError, null, subroutines));
	}

	public void logOff() throws SessionManagementException {
		logOff("");
	}

	/**
	 * Ends the session on the host; the delegate holds no token afterwards.
	 */
	public void logOff(String reason) throws SessionManagementException {
		SessionToken token = requireSessionToken();
		getService().logOff(token, reason == null ? "" : reason);
		sessionToken = null;
		reservedConnections.clear();
	}

	/**
	 * Reserves a host connection for calls that must run on the same connection (record locks).
	 *
	 * @return the connection id, numeric text
	 */
	public String reserveConnection() throws SessionManagementException {
		String connectionId = getService().reserveConnection(requireSessionToken());
		reservedConnections.add(connectionId);
		return connectionId;
	}

	/**
	 * @throws IllegalStateException when the connection is not reserved (already released)
	 */
	public void releaseConnection(String connectionId) throws SessionManagementException {
		if (!reservedConnections.remove(connectionId))
			throw new IllegalStateException("Connection " + connectionId + " is not reserved.");
		getService().releaseConnection(requireSessionToken(), connectionId);
	}

	/**
	 * Whether the host still holds the session with the given id.
	 */
	public boolean isSessionValid(String sessionUuid) {
		return connectedService().isSessionValid(sessionUuid);
	}

	/**
	 * Moves the session to another user; the session token then names that user.
	 */
	public void changeUser(String newUserId) throws SessionManagementException {
		sessionToken = getService().changeUser(requireSessionToken(), newUserId);
	}

	public void sendSolarOnlyMessage(String toList, String type, String message) {
		connectedService().sendSolarOnlyMessage(sessionToken, toList, type, message);
	}

	/**
	 * How often, in milliseconds, the inbox of the session is polled.
	 */
	public int getMessagePollInterval() {
		return connectedService().getMessagePollInterval(sessionToken);
	}

	/**
	 * Sends the stack traces of all threads of this client to the host, which asked for them.
	 */
	public void postStackTraces() {
		StringBuilder traces = new StringBuilder();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			traces.append('"').append(thread.getName()).append("\" ").append(thread.getState()).append('\n');
			for (StackTraceElement element : entry.getValue()) {
				traces.append("\tat ").append(element).append('\n');
			}
			traces.append('\n');
		}
		connectedService().postStackTraces(sessionToken, traces.toString());
	}

	/**
	 * The session service, found on first use.
	 */
	private synchronized ClientSessionService getService() throws SessionManagementException {
		if (service == null) {
			try {
				ClientSessionService found = WebServiceLocator.findServiceEndpoint(host, port, ClientSessionService.class);
				WebServiceLocator.setServiceTimeout(found, SERVICE_TIMEOUT);
				service = found;
			} catch (WebServiceException e) {
				LOGGER.error("Unable to find the session service on " + host + ":" + port, e);
				throw new SessionManagementException(String.format("Error connecting to the Eclipse server - server: %s, port: %d", host, port), e);
			}
		}
		return service;
	}

	/**
	 * The session service for calls that are only made once logged on, when it has been found.
	 */
	private synchronized ClientSessionService connectedService() {
		if (service == null)
			throw new IllegalStateException("Not connected to the Eclipse server " + host + ":" + port);
		return service;
	}

	private SessionToken requireSessionToken() throws SessionManagementException {
		SessionToken token = sessionToken;
		if (token == null)
			throw new SessionManagementException("There is no Solar session: the user is not logged in.");
		return token;
	}
}
