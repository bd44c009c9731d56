package com.intuit.dms.application.solarsessionmanagement.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * One way of logging on that the host offers the client before logon (see {@link PreLoginState}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginState")
@XmlSeeAlso({ LdapLoginState.class, IdpLoginState.class })
public abstract class LoginState {

	/**
	 * The logon mechanisms.
	 */
	public enum LoginType {
		LDAP,
		IDP
	}

	public abstract LoginType getLoginType();
}
