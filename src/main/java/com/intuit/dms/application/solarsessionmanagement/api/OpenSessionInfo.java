package com.intuit.dms.application.solarsessionmanagement.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One session a user has open on the host.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "openSessionInfo")
public class OpenSessionInfo {

	private String userId;
	private String uuid;

	public OpenSessionInfo() {
	}

	public OpenSessionInfo(String userId, String uuid) {
		this.userId = userId;
		this.uuid = uuid;
	}
}
