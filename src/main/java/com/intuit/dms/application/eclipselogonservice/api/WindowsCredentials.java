package com.intuit.dms.application.eclipselogonservice.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Windows credentials sent for validation; the client encrypts each value before setting it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "windowsCredentials")
public class WindowsCredentials {

	private String windowsUser;
	private String windowsDomain;
	private String windowsPassword;

	public WindowsCredentials() {
	}

	public void setWindowsUser(String windowsUser) {
		this.windowsUser = windowsUser;
	}

	public void setWindowsDomain(String windowsDomain) {
		this.windowsDomain = windowsDomain;
	}

	public void setWindowsPassword(String windowsPassword) {
		this.windowsPassword = windowsPassword;
	}
}
