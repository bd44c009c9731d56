package com.intuit.dms.application.eclipselogonservice.api;

import javax.jws.WebService;

/**
 * The host's Windows/LDAP logon service. Hosts without LDAP servers do not publish it.
 */
@WebService(name = "EclipseLDAPAuthentication")
public interface EclipseLDAPAuthentication {

	boolean hasLdapServers();

	EclipseLDAPAuthenticationResults validateWindowsCredentials(WindowsCredentials credentials);
}
