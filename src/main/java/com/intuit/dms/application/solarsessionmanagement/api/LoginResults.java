package com.intuit.dms.application.solarsessionmanagement.api;

import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer to a successful logon: the token of the new session and how many sessions the user
 * has open on the host, this one included.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginResults")
public class LoginResults {

	private SessionToken sessionToken;
	private int activeSessionCount;

	public LoginResults() {
	}

	public LoginResults(SessionToken sessionToken, int activeSessionCount) {
		this.sessionToken = sessionToken;
		this.activeSessionCount = activeSessionCount;
	}

	public SessionToken getSessionToken() {
		return sessionToken;
	}

	public int getActiveSessionCount() {
		return activeSessionCount;
	}
}
