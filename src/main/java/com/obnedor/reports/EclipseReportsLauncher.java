/*
 * Opens the reporting web application in a browser as soon as the pane is constructed, then closes
 * the pane's window. The browser signs on through a URL built from the session's user ID and a
 * login token obtained from the LOGIN.TOKEN.CREATE subroutine. shouldShowPane returns false, so
 * the pane itself is not meant to be displayed.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.util.WebUtil;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

/**
 * This ContentPane is used to launch the Eclipse Reports application.
 * 
 * The launched application is signed on with the current user's ID and a freshly generated login token.
 *
 */
public class EclipseReportsLauncher extends ContentPane {
	
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(EclipseReportsLauncher.class);

	private static final String GENERATE_LOGIN_TOKEN = "LOGIN.TOKEN.CREATE";
	
	public EclipseReportsLauncher() {
		// The launch happens during construction, so creating the pane is enough to open the
		// browser.
		launchEclipseReports();
	}
	
    @Override
    public boolean shouldShowPane(ContentPane parent)
    {
       return false;
    }

	private void launchEclipseReports() {
		SessionToken sessionToken = EclipseSession.getSessionDelegate().getSessionToken();
		// The path is appended with no separator, so the server address needs a trailing slash to
		// form .../reporting-application/tokenSignon.seam?u=<user>&s=<token>.
		StringBuilder sb = new StringBuilder(ClientResources.getServerAddress());
		sb.append("reporting-application/");
		sb.append("tokenSignon.seam");
		sb.append("?u=" + sessionToken.getUserId());
		sb.append("&s=" + generateLoginToken());
		WebUtil.startBrowser(null, sb.toString());
		this.closeWindow();
	}
	
	private static String generateLoginToken() {
		// Of the four arguments, 0 (user ID) and 3 (system name) are inputs, and 1 (the token) and
		// 2 (the error message) are read back after the call.
		EclipseSubroutine subr = new EclipseSubroutine(GENERATE_LOGIN_TOKEN, 4);
		subr.setArg(0, EclipseSession.getUserID()); // User
		subr.setArg(3, "Reports"); // System
		String token = ""; // result
		String errMsg = ""; // error
		// If the call throws, the token stays empty and the URL is still built with an empty s
		// parameter.
		try {
			subr.call();
			token = Tools.uniString(subr.getArg(1));
			errMsg = Tools.uniString(subr.getArg(2));
		} catch (Exception e) {
			String tokenGenError = "Error encountered when calling " + GENERATE_LOGIN_TOKEN;
			LOGGER.error(tokenGenError, e);
		}
		// An error message from the subroutine is only logged, and whatever token came back is
		// still returned. The new Error supplies a stack trace for the log.
		if(errMsg != null && !errMsg.isBlank()) {
			String tokenGenError = "Error encountered when calling " + GENERATE_LOGIN_TOKEN;
			LOGGER.error(tokenGenError + ": '" + errMsg + "'", 
					new Error("Subroutine returned error"));
		}
		return token;
	}
}
