package com.intuit.dms.application.solarsessionmanagement.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Logon by Windows/LDAP credentials. Built empty (no results, no Windows user) when the host was
 * not asked, so the client falls back to a logon with its own credentials. When the host already
 * logged the Windows user on, the results hold the session; when that failed, the error says why.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ldapLoginState")
public class LdapLoginState extends LoginState {

	private LoginResults results;
	private String windowsUser = "";
	private String windowsDomain = "";
	private ErrorDetails errorDetails;

	public LdapLoginState() {
	}

	@Override
	public LoginType getLoginType() {
		return LoginType.LDAP;
	}

	public LoginResults getResults() {
		return results;
	}

	public String getWindowsUser() {
		return windowsUser == null ? "" : windowsUser;
	}

	/**
	 * The Windows user as DOMAIN\\user, or the bare user when no domain is known.
	 */
	public String getWindowsUserAndDomain() {
		if (windowsDomain == null || windowsDomain.isEmpty())
			return getWindowsUser();
		return windowsDomain + "\\" + getWindowsUser();
	}

	/**
	 * The error of the host's Windows logon attempt, or null when there was none.
	 */
	public SessionManagementException getError() {
		if (errorDetails == null)
			return null;
		return new SessionManagementException(errorDetails.getMessage(), errorDetails);
	}
}
