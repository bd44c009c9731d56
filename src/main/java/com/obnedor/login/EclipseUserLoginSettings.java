/*
 * Holds the outcome of mapping a Windows login to a linked user: the Windows user and domain, the
 * linked user, the direct-login, LDAP-only and LDAP-allowed flags, and a reason text with an
 * optional error. The string fields start empty and the flags false, so a default-built object
 * reports no Windows credentials.
 */
package com.obnedor.login;

public class EclipseUserLoginSettings {
	public EclipseUserLoginSettings() {
		this("");
	}

	/**
	 * Sets only the reason and leaves the error null. getUserLoginSettings uses this form for its
	 * failure results.
	 */
	public EclipseUserLoginSettings(String reason) {
		this(reason, null);
	}

	public EclipseUserLoginSettings(String reason, Throwable exception) {
		setReason(reason);
		setError(exception);
	}

	public String getWindowsDomain() {
		return windowsDomain;
	}

	public void setWindowsDomain(String windowsDomain) {
		this.windowsDomain = windowsDomain;
	}

	public String getWindowsUser() {
		return windowsUser;
	}

	public void setWindowsUser(String windowsUser) {
		this.windowsUser = windowsUser;
	}

	public String getWindowsUserAndDomain() {
		String userDomain = windowsUser;
		if (!windowsDomain.isEmpty())
			userDomain = windowsDomain + "\\" + userDomain;
		return userDomain;
	}

	public String getEclipseUser() {
		return eclipseUser;
	}

	public void setEclipseUser(String eclipseUser) {
		this.eclipseUser = eclipseUser;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Throwable getError() {
		return exception;
	}

	public void setError(Throwable exception) {
		this.exception = exception;
	}

	public boolean isLdapOnly() {
		return ldapOnly;
	}

	public void setLdapOnly(boolean ldapOnly) {
		this.ldapOnly = ldapOnly;
	}

	public boolean isWindowsDirectLogin() {
		return directLogin;
	}

	public void setWindowsDirectLogin(boolean directLogin) {
		this.directLogin = directLogin;
	}

	/**
	 * Depends only on the Windows user. The domain is not checked.
	 */
	public boolean isWindowsCredentialsSpecified() {
		return (!windowsUser.isEmpty());
	}

	public boolean isLdapAllowed() {
		return ldapAllowed;
	}

	public void setLdapAllowed(boolean ldapAllowed) {
		this.ldapAllowed = ldapAllowed;
	}

	private String reason = "";
	private Throwable exception = null;
	private String windowsDomain = "";
	private String windowsUser = "";
	private String eclipseUser = "";
	private boolean directLogin = false;
	private boolean ldapOnly = false;
	private boolean ldapAllowed = false;
}
