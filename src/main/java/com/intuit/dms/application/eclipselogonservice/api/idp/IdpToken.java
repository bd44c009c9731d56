package com.intuit.dms.application.eclipselogonservice.api.idp;

import java.net.URI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The tokens an identity provider issued for the user, sent to the host to log on with.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "idpToken")
public class IdpToken {

	private String accessToken;
	private long lifeTime;
	private String scope;
	private String issuedTokenType;
	private String tokenType;
	private String refreshToken;
	private URI tokenEndPoint;

	public IdpToken() {
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setLifeTime(long lifeTime) {
		this.lifeTime = lifeTime;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setIssuedTokenType(String issuedTokenType) {
		this.issuedTokenType = issuedTokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setTokenEndPoint(URI tokenEndPoint) {
		this.tokenEndPoint = tokenEndPoint;
	}
}
