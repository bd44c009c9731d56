/*
 * Exception that carries the details of a failed directory logon: one or more error codes,
 * together with the servers, ports, domain, user and password that were tried.
 */
package com.obnedor;

public class EclipseLDAPException extends Exception
{
	public static enum LDAPError { Unspecified, ServerNotSpecified, ServerNotFound, InvalidCredentials };

	private LDAPError[] errors;
	private String[] servers;
	private long[] ports;
	private String domain;
	private String user;
	private String password;

	/**
	 * Keeps the given arrays and strings as they are, and the getters return those same
	 * references.
	 */
	public EclipseLDAPException(LDAPError[] errors, String[] servers, long[] ports, String domain, String user, String password)
	{
		this.errors = errors;
		this.servers = servers;
		this.ports = ports;
		this.domain = domain;
		this.user = user;
		this.password = password;
	}

	public LDAPError[] getErrors() { return errors; }
	public String[] getServers() { return servers; }
	public long[] getPorts() { return ports; }
	public String getDomain() { return domain; }
	public String getUser() { return user; }
	public String getPassword() { return password; }
}
