/*
 * Finds two authentication web-service endpoints once, in a single lazily created instance, and
 * answers whether directory (LDAP) login or identity-provider login can be used. On Windows,
 * performPreLoginChecks reads the signed-in user and domain through JAAS and hands them to the
 * session delegate's pre-logon step. getUserLoginSettings maps a Windows user to a linked user
 * through a server subroutine. validateWindowsUser encrypts the credentials and checks them
 * against the LDAP endpoint on a worker. Failures come back as result objects or as a rethrown
 * WebServiceException. Either endpoint may be null after a failed lookup, and the methods that
 * call the LDAP endpoint test availability first.
 */
package com.obnedor.login;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.util.OSVersion;
import com.obnedor.util.SolarWebServiceUtilities;
import com.intuit.dms.application.eclipselogonservice.api.EclipseLDAPAuthentication;
import com.intuit.dms.application.eclipselogonservice.api.EclipseLDAPAuthenticationResults;
import com.intuit.dms.application.eclipselogonservice.api.WindowsCredentials;
import com.intuit.dms.application.eclipselogonservice.api.idp.EclipseIdpAuthentication;
import com.intuit.dms.application.solarsessionmanagement.api.PreLoginState;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutine;
import com.intuit.dms.framework.unitools.net.UvSubroutineResults;
import com.intuit.dms.framework.unitools.security.Crypt;
import com.sun.security.auth.NTDomainPrincipal;
import com.sun.security.auth.NTUserPrincipal;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

public class EclipseLoginService {

	/**
	 * LDAP validation endpoint, or null when the constructor's lookup failed, in which case the
	 * LDAP availability checks report false.
	 */
	private EclipseLDAPAuthentication logonAuthentication;
	/**
	 * Set only through setIsIdpEnabled, and reported by isIdpEnabled only while the
	 * identity-provider endpoint exists.
	 */
	private boolean isIdpEnabled = false;

	/**
	 * Each endpoint is looked up in its own try, so a failure on one still leaves the other
	 * usable. A failure is logged and leaves that field null instead of throwing.
	 */
	private EclipseLoginService() {
		try {
			idpLogonAuthentication = SolarWebServiceUtilities.findServiceEndpoint(EclipseIdpAuthentication.class);
		} catch (WebServiceException e) {
			LOGGER.error("Error initializing pre-login state", e);
			idpLogonAuthentication = null;
		}
		try {
			logonAuthentication = SolarWebServiceUtilities.findServiceEndpoint(EclipseLDAPAuthentication.class);
		} catch (WebServiceException e) {
			LOGGER.error("Error initializing pre-login state", e);
			logonAuthentication = null;
		}
	}

	public boolean isLdapAuthenticationAvailable() {
		return logonAuthentication != null;
	}

	/**
	 * Available only means the endpoint was found. Enabled also needs the service to report
	 * configured LDAP servers.
	 */
	public boolean isLDAPEnabled() {
		if (!isLdapAuthenticationAvailable())
			return false;
		return logonAuthentication.hasLdapServers();
	}

	public boolean isIdpAuthenticationAvailable() {
		return (idpLogonAuthentication != null);
	}

	/**
	 * Example: the flag was set true but the endpoint lookup failed, so this returns false.
	 */
	public boolean isIdpEnabled() {
		if (!isIdpAuthenticationAvailable()) {
			return false;
		}
		return isIdpEnabled;
	}

	public void setIsIdpEnabled(boolean isIdpEnabled) {
		this.isIdpEnabled = isIdpEnabled;
	}

	/**
	 * Returns an empty PreLoginState, without calling the session delegate, on non-Windows hosts,
	 * when neither endpoint is available, or when the Windows login lookup throws.
	 */
	public PreLoginState performPreLoginChecks(boolean canDirect) throws SessionManagementException {
		if (!(OSVersion.getInstance().isWindows()))
			return (new PreLoginState());
		if (!isLdapAuthenticationAvailable() && !isIdpAuthenticationAvailable())
			return (new PreLoginState());

		String windowsUser = "";
		String windowsDomain = "";
		try {
			// Uses the "windows" entry of EclipseLoginConfig with no subject and no callback
			// handler.
			LoginContext context = new LoginContext("windows", null, null, new EclipseLoginConfig());
			context.login();
			Subject subject = context.getSubject();
			for (Principal principal : subject.getPrincipals()) {
				// Only the first user principal and the first domain principal are kept, because
				// the isEmpty guards stop later ones from overwriting them.
				if (principal instanceof NTUserPrincipal && windowsUser.isEmpty()) {
					windowsUser = ((NTUserPrincipal) principal).getName();
				} else if (principal instanceof NTDomainPrincipal && windowsDomain.isEmpty()) {
					windowsDomain = ((NTDomainPrincipal) principal).getName();
				}
			}

			context.logout();
		} catch (Throwable err) {
			String message = "Unable to lookup Windows Credentials!";
			LOGGER.warn(message, err);
			return (new PreLoginState());
		}

		return (EclipseSession.getSessionDelegate().preLogon(windowsUser, windowsDomain, canDirect));
	}

	public EclipseLDAPAuthenticationResults validateWindowsUser(EclipseUserLoginSettings loginSettings, String windowsPassword) throws WebServiceException {
		return validateWindowsUser(loginSettings.getWindowsDomain(), loginSettings.getWindowsUser(), windowsPassword);
	}

	/**
	 * Never returns null. On failure it returns a settings object whose reason, and possibly
	 * error, describe the problem and whose linked user is empty.
	 */
	public EclipseUserLoginSettings getUserLoginSettings(String windowsDomain, String windowsUser) {
		if (!isLdapAuthenticationAvailable()) {
			return (new EclipseUserLoginSettings("LDAP Authentication is not available!"));
		}

		// Mode "3" with the user and domain in a ten-slot argument array. The resolved domain,
		// user and linked user are read back from parameters 3 to 5, and the direct-login and
		// LDAP-only flags from 7 and 8.
		UvSubroutine uvSubroutine = new UvSubroutine("SOLAR.WINDOWS.LOGIN.XREF", 10, new String[] { "3", windowsUser, windowsDomain,
				"", "", "", "", "", "", "" });
		UvSubroutineResults[] results = null;
		try {
			results = EclipseSession.getSessionDelegate().callSubroutines("", false, uvSubroutine);
		} catch (SessionManagementException e) {
			return new EclipseUserLoginSettings("Unable to cross-reference Windows Credentials with Eclipse Credentials", e);
		}

		// The incoming domain and user are replaced by the values the subroutine returns, so the
		// message and the settings use its spelling.
		windowsDomain = results[0].getParameter(3);
		windowsUser = results[0].getParameter(4);
		String eclipseUser = results[0].getParameter(5);
		boolean direct_login = Tools.uniBoolean(results[0].getParameter(7));
		boolean ldap_only = Tools.uniBoolean(results[0].getParameter(8));

		if (eclipseUser.isEmpty()) {
			String message = "No Eclipse User found cross-referenced to Windows User ";
			message += "\"";
			if (!windowsDomain.isEmpty()) {
				message += windowsDomain + "\\";
			}
			message += windowsUser + "\"";
			return (new EclipseUserLoginSettings(message));
		}

		EclipseUserLoginSettings loginResults = null;
		// An LDAP-only user with no LDAP servers configured gets a reason and has LDAP-only
		// cleared. The user fields below are still filled in.
		if (ldap_only && !logonAuthentication.hasLdapServers()) {
			loginResults = new EclipseUserLoginSettings("No LDAP Server Specified!");
			loginResults.setLdapOnly(false);
		} else {
			loginResults = new EclipseUserLoginSettings();
			loginResults.setLdapOnly(ldap_only);
		}
		loginResults.setWindowsUser(windowsUser);
		loginResults.setWindowsDomain(windowsDomain);
		loginResults.setEclipseUser(eclipseUser);
		loginResults.setWindowsDirectLogin(direct_login);

		return loginResults;
	}

	/**
	 * The worker returns either the service's results or the Throwable it caught, and the result
	 * is sorted by its type after execution.
	 */
	public EclipseLDAPAuthenticationResults validateWindowsUser(String windowsDomain, String windowsUser, String windowsPassword) throws WebServiceException {
		if (!isLdapAuthenticationAvailable()) {
			return new EclipseLDAPAuthenticationResults("LDAP Authentication is not available!");
		}
		EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>() {
			@Override
			public Object run() {
				try {
					String key = "ENCRYPTION_KEY_PLACEHOLDER";
					WindowsCredentials credentials = new WindowsCredentials();

					// Each of the three values is encrypted separately with the same key before it
					// goes to the service.
					credentials.setWindowsUser(Crypt.encryptString(windowsUser, key));
					credentials.setWindowsDomain(Crypt.encryptString(windowsDomain, key));
					credentials.setWindowsPassword(Crypt.encryptString(windowsPassword, key));

					return logonAuthentication.validateWindowsCredentials(credentials);
				} catch (Throwable ex) {
					String message = "Unable to generate secure transport for Windows Credentials!";
					if (ex.getMessage() != null && !ex.getMessage().isEmpty())
						message += " Error Returned: " + ex.getMessage();
					LOGGER.error(message, ex);
					// Returning the exception instead of throwing it carries the exception out of
					// the worker to the code that reads the result.
					return ex;
				}
			}
		};

		EclipseThreadHelper.executeWithoutUI(worker);
		Object results = worker.getResult();

		// A WebServiceException is rethrown. Any other Throwable becomes a results object whose
		// message adds the cause's text, or the exception's own text when there is no cause. Any
		// other value gets only the generic message.
		if (results instanceof WebServiceException) {
			throw (WebServiceException) results;
		} else if (results instanceof EclipseLDAPAuthenticationResults) {
			return (EclipseLDAPAuthenticationResults) results;
		} else {
			String message = "An unknown error occurred when attempting to validate Windows Credentials!";
			if (results != null && results instanceof Throwable) {
				Throwable cause = ((Throwable) results).getCause();
				message += "\nServer Response: " + (cause != null ? cause : results).toString();
			}
			return (new EclipseLDAPAuthenticationResults(message));
		}
	}

	/**
	 * Upper-cases the name to build the record key, and returns false when no record is read.
	 */
	public boolean isEclipseUserLDAPOnly(String eclipseUser) {
		EDynArray loginData = Tools.readRecord("INITIALS", eclipseUser.toUpperCase(), 110);
		if (loginData == null)
			return false;

		// The LDAP-only flag in value 4 only applies when value 3 is "2"
		if (!loginData.toString(1, 3).equals("2")) {
			return false;
		}

		// Example: value 3 is "2" and value 4 is true, so the user is LDAP-only.
		return loginData.toBoolean(1, 4);
	}

	public boolean isEclipseCredentialsValidForCurrentSession(String password) {
		return (EclipseSession.passwordMatches(password));
	}

	/**
	 * True only for a Valid result. Invalid, any other result value, and a WebServiceException all
	 * give false.
	 */
	public boolean isWindowsCredentialsValid(String windowsDomain, String windowsUser, String windowsPassword) {
		try {
			EclipseLDAPAuthenticationResults results = validateWindowsUser(windowsDomain, windowsUser, windowsPassword);
			switch (results.getCredentialsResult()) {
			case Valid:
				return true;
			case Invalid:
				return false;
			default:
				break;
			}
		} catch (WebServiceException e) {
		}

		return false;
	}

	// Singleton implementation
	private static EclipseLoginService instance;

	/**
	 * Created on the first call, so both endpoint lookups run once and later calls share that
	 * instance.
	 */
	public static EclipseLoginService getInstance() {
		if (instance == null)
			instance = new EclipseLoginService();
		return (instance);
	}

	private static final Logger LOGGER = Logger.getLogger(EclipseLoginService.class);

	/**
	 * Identity-provider endpoint, or null when the constructor's lookup failed.
	 */
	private EclipseIdpAuthentication idpLogonAuthentication;
}
