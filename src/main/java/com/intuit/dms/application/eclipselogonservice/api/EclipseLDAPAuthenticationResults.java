package com.intuit.dms.application.eclipselogonservice.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The outcome of a Windows credentials check. A result built from a message alone reports that
 * the check could not be made, with the message saying why.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "eclipseLDAPAuthenticationResults")
public class EclipseLDAPAuthenticationResults {

	/**
	 * Whether the credentials were valid, invalid, or could not be checked.
	 */
	public enum CredentialsResult {
		Valid,
		Invalid,
		Error
	}

	private CredentialsResult credentialsResult;
	private String message;

	public EclipseLDAPAuthenticationResults() {
	}

	public EclipseLDAPAuthenticationResults(String message) {
		this.credentialsResult = CredentialsResult.Error;
		this.message = message;
	}

	public CredentialsResult getCredentialsResult() {
		return credentialsResult;
	}
}
