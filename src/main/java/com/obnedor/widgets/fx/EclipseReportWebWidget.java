/*
 * Web widget whose page is a reports sign-on URL built from the session user's ID and a login
 * token from a server subroutine. Each content update rebuilds the URL, so a fresh token is
 * requested every time.
 */
package com.obnedor.widgets.fx;

import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

public class EclipseReportWebWidget extends WebWidgetFX {
    public EclipseReportWebWidget() {
        super("Eclipse Reports");
    }

    /**
     * newUrl is ignored; the URL always comes from getURL, and nothing happens while webContent is
     * null.
     */
    protected void updateWebContent(String newUrl) {
        if (webContent != null) {
            webContent.setUrl( getURL());
        }
    }
    protected String getURL() {
        SessionToken sessionToken = EclipseSession.getSessionDelegate().getSessionToken();
        // Query parameter u carries the session user ID and s the freshly generated token.
        String url = ClientResources.getaServerReportsAddress()+ "reporting-application/tokenSignon.seam?u=" + sessionToken.getUserId() + "&s=" + generateLoginToken();
        return url;
    }

    private static String generateLoginToken() {
        final String GENERATE_LOGIN_TOKEN = "LOGIN.TOKEN.CREATE";

        // Four-argument subroutine: slot 0 (user ID) and slot 3 ("Reports") are inputs; slot 1
        // returns the token and slot 2 an error message.
        EclipseSubroutine subr = new EclipseSubroutine(GENERATE_LOGIN_TOKEN, 4);
        subr.setArg(0, EclipseSession.getUserID());
        subr.setArg(3, "Reports");
        String token = "";
        String errMsg = "";
        try {
            subr.call();
            token = Tools.uniString(subr.getArg(1));
            errMsg = Tools.uniString(subr.getArg(2));
        } catch (Exception e) {
            String tokenGenError = "Error encountered when calling " + GENERATE_LOGIN_TOKEN;
            LOGGER.error(tokenGenError, e);
        }

        // A non-blank error message is logged, but whatever token came back is still returned.
        if(errMsg != null && !errMsg.isBlank()) {
            String tokenGenError = "Error encountered when calling " + GENERATE_LOGIN_TOKEN;
            LOGGER.error(tokenGenError + ": '" + errMsg + "'", new Error("Subroutine returned error"));
        }

        return token;
    }
    private static final Logger LOGGER = Logger.getLogger(EclipseReportWebWidget.class);
}
