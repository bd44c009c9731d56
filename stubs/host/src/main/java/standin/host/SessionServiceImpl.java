/*
 * Stand-in for the ERP host server (not part of the client): its session service, implementing
 * the client's own ClientSessionService interface.
 */
package standin.host;

import com.intuit.dms.application.eclipselogonservice.api.idp.IdpToken;
import com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService;
import com.intuit.dms.application.solarsessionmanagement.api.ErrorDetails;
import com.intuit.dms.application.solarsessionmanagement.api.LoginResults;
import com.intuit.dms.application.solarsessionmanagement.api.OpenSessionInfo;
import com.intuit.dms.application.solarsessionmanagement.api.PreLoginState;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.framework.unitools.security.Crypt;
import com.intuit.dms.framework.unitools.net.HostCallData;
import com.intuit.dms.framework.unitools.net.UvSubroutine;
import com.intuit.dms.framework.unitools.net.UvSubroutineResults;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.jws.WebService;

/**
 * Sessions live in memory: logon opens one, logoff ends it. The stand-in has no licence pool and
 * offers no Windows, LDAP or identity provider logon.
 */
@WebService(serviceName = "ClientSessionService", portName = "ClientSessionServicePort",
		endpointInterface = "com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService")
public class SessionServiceImpl implements ClientSessionService {

	private static final Logger LOGGER = Logger.getLogger(SessionServiceImpl.class.getName());

	/** milliseconds between two polls of a session's inbox */
	static final int MESSAGE_POLL_INTERVAL = 10 * 1000;

	private final HostData data;
	private final Subroutines subroutines;

	/** open sessions by uuid */
	private final Map<String, SessionToken> sessions = new ConcurrentHashMap<String, SessionToken>();

	/** reserved connection ids by session uuid */
	private final Map<String, Set<String>> reservedConnections = new ConcurrentHashMap<String, Set<String>>();

	private final AtomicInteger nextConnectionId = new AtomicInteger(1);

	SessionServiceImpl(HostData data, Subroutines subroutines) {
		this.data = data;
		this.subroutines = subroutines;
	}

	boolean isOpen(String uuid) {
		return uuid != null && sessions.containsKey(uuid);
	}

	/**
	 * The user of the open session, or null.
	 */
	String getUserId(String uuid) {
		SessionToken token = uuid == null ? null : sessions.get(uuid);
		return token == null ? null : token.getUserId();
	}

	@Override
	public PreLoginState preLogon(String windowsUser, String windowsDomain, boolean canDirect) {
		return new PreLoginState();
	}

	/**
	 * The password is compared ignoring case.
	 */
	@Override
	public LoginResults logOn(String userId, String password) throws SessionManagementException {
		String stored = userId == null ? null : data.getPassword(userId);
		if (stored == null || password == null || !stored.equals(Crypt.hashPw(password.toLowerCase().toCharArray()))) {
			LOGGER.info("Logon refused for user \"" + userId + "\"");
			ErrorDetails details = new ErrorDetails(ErrorDetails.ErrorType.INVALID_USER_CREDENTIALS,
					"Invalid user name or password.", "");
			throw new SessionManagementException(details.getMessage(), details);
		}
		String user = userId.trim().toUpperCase();
		String uuid = UUID.randomUUID().toString();
		SessionToken token = new SessionToken(user, uuid, "", SessionType.Solar);
		sessions.put(uuid, token);
		LOGGER.info("User " + user + " logged on, session " + uuid);
		return new LoginResults(token, countSessions(user));
	}

	@Override
	public LoginResults logOnWithIdpToken(IdpToken idpToken) throws SessionManagementException {
		ErrorDetails details = new ErrorDetails(ErrorDetails.ErrorType.INVALID_USER_CREDENTIALS,
				"The stand-in host has no identity provider.", "");
		throw new SessionManagementException(details.getMessage(), details);
	}

	@Override
	public UvSubroutineResults[] callSubroutines(SessionToken session, HostCallData callData) throws SessionManagementException {
		SessionToken token = requireSession(session);
		UvSubroutine[] batch = callData.getSubroutines() == null ? new UvSubroutine[0] : callData.getSubroutines();
		UvSubroutineResults[] results = new UvSubroutineResults[batch.length];
		for (int i = 0; i < batch.length; i++) {
			String[] args = batch[i].getParamaters() == null ? new String[0] : batch[i].getParamaters();
			results[i] = new UvSubroutineResults(subroutines.call(batch[i].getName(), args.length, args, token.getUserId()), null);
		}
		return results;
	}

	@Override
	public void logOff(SessionToken session, String reason) throws SessionManagementException {
		SessionToken token = requireSession(session);
		sessions.remove(token.getUuid());
		reservedConnections.remove(token.getUuid());
		LOGGER.info("User " + token.getUserId() + " logged off, session " + token.getUuid()
				+ (reason == null || reason.isEmpty() ? "" : " (" + reason + ")"));
	}

	@Override
	public boolean isSessionValid(String sessionUuid) {
		return isOpen(sessionUuid);
	}

	@Override
	public String reserveConnection(SessionToken session) throws SessionManagementException {
		SessionToken token = requireSession(session);
		String id = String.valueOf(nextConnectionId.getAndIncrement());
		reservedConnections.computeIfAbsent(token.getUuid(), key -> ConcurrentHashMap.newKeySet()).add(id);
		return id;
	}

	@Override
	public void releaseConnection(SessionToken session, String connectionId) throws SessionManagementException {
		SessionToken token = requireSession(session);
		Set<String> reserved = reservedConnections.get(token.getUuid());
		if (reserved != null)
			reserved.remove(connectionId);
	}

	@Override
	public SessionToken changeUser(SessionToken session, String newUserId) throws SessionManagementException {
		SessionToken token = requireSession(session);
		if (newUserId == null || data.getPassword(newUserId) == null) {
			ErrorDetails details = new ErrorDetails(ErrorDetails.ErrorType.INVALID_USER_CREDENTIALS,
					"Unknown user " + newUserId, "");
			throw new SessionManagementException(details.getMessage(), details);
		}
		SessionToken changed = new SessionToken(newUserId.trim().toUpperCase(), token.getUuid(), token.getLicenseId(), token.getSessionType());
		sessions.put(changed.getUuid(), changed);
		return changed;
	}

	@Override
	public String insecureReadControlRecord(String recordId) {
		String record = subroutines.readControlRecord("", recordId);
		return record == null ? "" : record;
	}

	@Override
	public int getMessagePollInterval(SessionToken session) {
		return MESSAGE_POLL_INTERVAL;
	}

	@Override
	public void sendSolarOnlyMessage(SessionToken session, String toList, String type, String message) {
		LOGGER.info("Message of type " + type + " to " + toList + " dropped: the stand-in host delivers no messages");
	}

	@Override
	public void postStackTraces(SessionToken session, String stackTraces) {
		LOGGER.info("Stack traces of session " + (session == null ? "?" : session.getUuid()) + ":\n" + stackTraces);
	}

	@Override
	public OpenSessionInfo[] getOpenSessions(SessionToken session) {
		List<OpenSessionInfo> open = new ArrayList<OpenSessionInfo>();
		if (session != null) {
			for (SessionToken token : sessions.values()) {
				if (token.getUserId().equals(session.getUserId()))
					open.add(new OpenSessionInfo(token.getUserId(), token.getUuid()));
			}
		}
		return open.toArray(new OpenSessionInfo[0]);
	}

	private int countSessions(String user) {
		int count = 0;
		for (SessionToken token : sessions.values()) {
			if (token.getUserId().equals(user))
				count++;
		}
		return count;
	}

	private SessionToken requireSession(SessionToken session) throws SessionManagementException {
		SessionToken token = session == null ? null : sessions.get(session.getUuid());
		if (token == null) {
			ErrorDetails details = new ErrorDetails(ErrorDetails.ErrorType.INVALID_SESSION,
					"The session is not open on the host.", "");
			throw new SessionManagementException(details.getMessage(), details);
		}
		return token;
	}
}
