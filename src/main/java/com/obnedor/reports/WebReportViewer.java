package com.obnedor.reports;

import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.util.WebUtil;
import com.intuit.dms.framework.logging.Logger;

/**
 * Launches a report in the web reporting application in the client's browser.
 *
 * This class also generates a login token that allows a user to login to the Reporting Server without inputting a
 * login / password.
 *
 */
public class WebReportViewer
{
   
   // ----------------------------------------------------------------------
   // WebReportViewer()
   // ----------------------------------------------------------------------
   /**
    * Constructor
    * @param reportId - unique name of the report object.
    */
   public WebReportViewer(final String reportId)
   {
      // The constructor opens the browser right away, so creating an instance has side effects.
      launchViewer(reportId);
   }

   // ----------------------------------------------------------------------
   // launchViewer(reportId)
   // ----------------------------------------------------------------------
   /**
    * Start a Browser window that is pointed to the reporting application's external viewer request.
    * @param reportId - unique name of the report object.
    */
   private void launchViewer(final String reportId)
   {
      // Create a Login token, then redirect execution to the reporting application which will login using the token, and then generate the requested report.
      String loginToken = generateLoginToken();  
      String userId = EclipseSession.getUserID();
      // The token and user id are added to the URL without encoding. An empty token is still sent
      // when generation fails.
      final String url = ClientResources.getServerAddress()
                         + "reporting-application/externalViewerRequest.seam?reportID=" + reportId
                         + "&userID=" + userId
                         + "&token=" + loginToken;
      WebUtil.startBrowser(null, url);
   }

   // ----------------------------------------------------------------------
   // generateLoginToken()
   // ----------------------------------------------------------------------
   /**
    * Make a request to the server to create a Login token.
    * <p>
    * When a client application launches a web-based application, it can automatically log the user in to the
    * web-based application by launching it with a 'Login Token'.
    * This method generates a 'Login Token' by calling a subroutine that generates
    *  the login token for the user.
    * </p>
    * @return the token, or a blank string if failure.
    */
   private static String generateLoginToken()
   {
      // Generate the token
      String token  = "";

      EclipseSubroutine subr = new EclipseSubroutine(GENERATE_LOGIN_TOKEN, 4);
      subr.setArg(0, EclipseSession.getUserID());
      // The subroutine takes four slots: arg 0 is the user, arg 1 returns the token, arg 2 returns
      // an error message, and arg 3 names the requesting application.
      subr.setArg(3, "Reports");

      // Log any failure and fall back to a blank token.
      try {
         subr.call();
         // The token is read before the error message is checked, so a reported error still
         // returns whatever ended up in arg 1.
         token = Tools.uniString( subr.getArg(1) );
         String errMsg = Tools.uniString( subr.getArg(2) );
         if (errMsg != null && !errMsg.isBlank()) {
            String tokenGenError = "Error encountered when calling " + GENERATE_LOGIN_TOKEN;
            // A new Error is created only so the log carries a stack trace. The caller is not told
            // about the failure.
            LOGGER.error(tokenGenError+": '"+errMsg+"'", new Error("Subroutine returned error"));
         }
      }
      catch (final Exception e) {
         // Just Log it.
         String tokenGenError = "Error encountered when calling " + GENERATE_LOGIN_TOKEN;
         LOGGER.error(tokenGenError, e);
      }

      return token;
   }

   // class members
   private final static String GENERATE_LOGIN_TOKEN = "LOGIN.TOKEN.CREATE";
      
   private static final Logger LOGGER = Logger.getLogger(WebReportViewer.class);
}
