package com.intuit.dms.application.eclipselogonservice.api.idp;

import javax.jws.WebService;

/**
 * The host's identity provider logon service. The client only looks it up: a host that publishes
 * it offers IdP logon. Hosts without an identity provider do not publish it.
 */
@WebService(name = "EclipseIdpAuthentication")
public interface EclipseIdpAuthentication {
}
