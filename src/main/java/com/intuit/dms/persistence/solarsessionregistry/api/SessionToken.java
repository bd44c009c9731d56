package com.intuit.dms.persistence.solarsessionregistry.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifies a session registered on the host: the user it belongs to, its unique id, the licence
 * it holds and its type. The host hands it out at logon; the client passes it back with every
 * session-scoped service call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sessionToken")
public class SessionToken {

	private String userId;
	private String uuid;
	private String licenseId;
	private SessionType sessionType;

	public SessionToken() {
	}

	public SessionToken(String userId, String uuid, String licenseId, SessionType sessionType) {
		this.userId = userId;
		this.uuid = uuid;
		this.licenseId = licenseId;
		this.sessionType = sessionType;
	}

	public String getUserId() {
		return userId;
	}

	public String getUuid() {
		return uuid;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public SessionType getSessionType() {
		return sessionType;
	}
}
