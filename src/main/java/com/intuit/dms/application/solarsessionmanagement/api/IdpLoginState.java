package com.intuit.dms.application.solarsessionmanagement.api;

import java.net.URI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Logon through an OAuth identity provider: whether it is enabled and the provider settings the
 * client needs to fetch the user's tokens.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "idpLoginState")
public class IdpLoginState extends LoginState {

	private boolean oauthEnabled;
	private URI issuerUri;
	private URI callbackUri;
	private String clientId;
	private String idpVendor;

	public IdpLoginState() {
	}

	@Override
	public LoginType getLoginType() {
		return LoginType.IDP;
	}

	public boolean isOauthEnabled() {
		return oauthEnabled;
	}

	public URI getIssuerUri() {
		return issuerUri;
	}

	public URI getCallbackUri() {
		return callbackUri;
	}

	public String getClientId() {
		return clientId;
	}

	public String getIdpVendor() {
		return idpVendor;
	}
}
