/*
 * Opens Job Management in the user's browser instead of showing a pane. The constructor runs two
 * host subroutines in order: the first makes a login token for the session user, the second turns
 * that token, the user id and an optional job id and payable id into a login URL. The URL is
 * handed to the browser and the window is closed. A failed subroutine call is logged and gives an
 * empty string, which still flows into the next step.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.util.StringUtils;
import com.obnedor.util.WebUtil;
import com.intuit.dms.framework.logging.Logger;

/**
 * Opens Job Management in the browser using a generated login URL.
 */
public class JobManagementLauncher
extends ContentPane {

    private static final long serialVersionUID = 1L;
    
    private static final Logger LOGGER = Logger.getLogger(JobManagementLauncher.class);

    private static final String JOBMGMT_GENERATE_LOGIN_TOKEN = "JOBMGMT.GENERATE.LTOKEN";
    private static final String JOBMGMT_CREATE_LOGIN_URL = "JOBMGMT.CREATE.LOGIN.URL";

    public JobManagementLauncher()
    {
        this("");
    }

    public JobManagementLauncher(String jobId)
    {
        this(jobId, "");
    }

    public JobManagementLauncher(String jobId, String payableId)
    {
        String token = generateLoginToken();
        String loginUrl = createLoginUrl(token, jobId, payableId);
        launchJobManagement(loginUrl);
    }

    @Override
    public boolean shouldShowPane(ContentPane parent)
    {
        // Returning false keeps this pane from being shown; the constructor's work is its whole
        // effect.
        return false;
    }

    private void launchJobManagement(String url) {
        // The URL carries the login token, so it is not logged
        LOGGER.info("Launching Job Management");
        WebUtil.startBrowser(null, url);
        closeWindow();
    }

    private static String generateLoginToken() {
        // Three argument slots: 0 user id in, 1 token out, 2 error message out.
        EclipseSubroutine jmSubroutine = new EclipseSubroutine(JOBMGMT_GENERATE_LOGIN_TOKEN, 3);
        jmSubroutine.setArg(0, EclipseSession.getUserID());

        String token = "";
        String errMsg = "";
        try {
            jmSubroutine.call();
            token = Tools.uniString(jmSubroutine.getArg(1));
            errMsg = Tools.uniString(jmSubroutine.getArg(2));
        } 
        catch (Exception e) {
            String tokenGenError = "Error encountered when calling " + JOBMGMT_GENERATE_LOGIN_TOKEN;
            // If call throws, errMsg is still empty here, so the log holds the subroutine name and
            // the exception.
            LOGGER.error(tokenGenError + errMsg, e);
        }
        return token;
    }

    private static String createLoginUrl(String token, String jobId, String payableId) {
        // Seven argument slots: 1 token, 2 user id, 3 job id and 4 payable id in; 0 URL and 6
        // error message out.
        EclipseSubroutine jmSubroutine = new EclipseSubroutine(JOBMGMT_CREATE_LOGIN_URL, 7);
        jmSubroutine.setArg(1, token);
        jmSubroutine.setArg(2, EclipseSession.getUserID());

        String loginUrl = "";
        String errMsg = "";

        if (StringUtils.isNotEmpty(jobId)) {
            jmSubroutine.setArg(3, jobId);
            // A payable id is sent only together with a job id; with an empty job id both slots
            // stay unset.
            if (StringUtils.isNotEmpty(payableId)) {
                jmSubroutine.setArg(4, payableId);
            }
        }

        try {
            jmSubroutine.call();
            loginUrl = Tools.uniString(jmSubroutine.getArg(0));
            errMsg = Tools.uniString(jmSubroutine.getArg(6));
        } 
        catch (Exception e) {
            String tokenGenError = "Error encountered when calling " + JOBMGMT_CREATE_LOGIN_URL;
            LOGGER.error(tokenGenError + errMsg, e);

        }
        return loginUrl;
    }

    public void displayError(String error)
    {
        // Shows the given text in an error dialog titled "JML".
        EclipseOptionPane.showErrorMessage("JML", null, error);
    }
}
