package com.intuit.dms.application.solarsessionmanagement.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The logon mechanisms the host offers before logon, in the order the client tries them. Empty
 * when there are none; the client then logs on with its own credentials.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "preLoginState")
public class PreLoginState implements Iterable<LoginState> {

	@XmlElement(name = "loginState")
	private List<LoginState> loginStates = new ArrayList<LoginState>();

	public PreLoginState() {
	}

	@Override
	public Iterator<LoginState> iterator() {
		return loginStates.iterator();
	}
}
