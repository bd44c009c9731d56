package com.obnedor.scheduler;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.ToolsDateTime;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.util.Calendar;

/**
 * This class contains utilities related to logging on and off with the Scheduler.
 * 
 */
public class SchedulerUtilities
{

    /**
     * Asks the server, for the current user id, whether a scheduler dialog needs to be displayed when logging onto
     * the session.
     */
    public static void promptOnLogon()
    {
        SchedulerUtilities util = new SchedulerUtilities();
        util.shouldPrompt(false);
    }

    /**
     * Asks the server, for the current user id, whether a scheduler dialog needs to be displayed when logging off
     * from the session.
     */
    public static void promptOnLogoff()
    {
        SchedulerUtilities util = new SchedulerUtilities();
        util.shouldPrompt(true);
    }

    /**
     * This private method will handle the both the logging on and logging off events.
     * 
     * @param logoff
     *            TRUE if it's logging off. FALSE if it's logging on.
     */
    private void shouldPrompt(boolean logoff)
    {
        EclipseSubroutine subr = new EclipseSubroutine("SCHED.CHK.ONOFF", 3);
        subr.setArg(0, EclipseSession.getUserID());
        subr.setArg(1, logoff);

        LogOnOffListener listener = new LogOnOffListener();
        subr.setUvSubroutineListener(listener);

        try
        {
            subr.call();
        }
        catch (SessionException e)
        {
            LOGGER.error("Call to SCHED.CHK.ONOFF failed.  User id = " + subr.getArg(0) + " logoff= "
                    + subr.getArg(1), e);
        }

        // The error argument is read even when the call threw, so a failed call is logged and this
        // check still runs.
        String error = subr.getArg(2);
        // An empty string means the server reported no error.
        if (!error.equals(""))
        {
            LOGGER.error("Error returned from SCHED.CHK.ONOFF call : " + error);
        }
    }

    /**
     * This class will field subroutine callbacks from the SCHED.CHK.ONOFF call. It will launch the dialog's necessary
     * to get information off the user.
     */
    private class LogOnOffListener implements UvSubroutineListener
    {
        private static final long serialVersionUID = 1L;

        /**
         * Set once a scheduler dialog has been shown, so a later callback means the server asked
         * again because no event was entered.
         */
        private boolean displayedSchedDialog = false;

        @Override
        public String onMessage(String messageIn)
        {
            if (displayedSchedDialog)
            {
                // This has been called when a user tried to proceed without telling the scheduler what they will do
                // today.
                EclipseOptionPane.showMessageDialog("Scheduler planner logon", null,
                        "You must enter an event before you can proceed");
            }

            String returnValue = "";
            EDynArray request = new EDynArray(messageIn);
            // Field 1 of the request names the dialog to show; any other value shows nothing and
            // returns an empty reply.
            if (request.get(1).equals("DAILY_PLANNER"))
            {
                displayedSchedDialog = true;

                // Daily planner is asking on logon for the user to pick an activity in which to log on as.
                String currentActivity = request.get(2).toString();
                EDynArray defaultActivities = request.get(3);

                // The pick list is offered only when no current activity is set and defaults
                // exist; otherwise the text input is shown instead.
                if (currentActivity.equals("") && !defaultActivities.equals(""))
                {
                    String manual = "Manually enter location or activity...";
                    // The manual entry is added at position 1, and it is selected by default so a
                    // plain confirm falls through to the text input.
                    defaultActivities.append(1, manual);

                    MenuTableDialog dialog = new MenuTableDialog(null, "Location or activity", defaultActivities,
                            defaultActivities);
                    dialog.selectId(manual);
                    dialog.showDialog();

                    int ret_val = dialog.getSelectedRow();
                    // A cancelled dialog (row below 0) or choosing the manual entry leaves the
                    // reply empty, which leads to the free text prompt.
                    if (ret_val >= 0 && !dialog.getSelectedID().equals(manual))
                    {
                        returnValue = dialog.getSelectedID();
                    }
                }

                // Reached when the list was skipped, cancelled, or the manual entry was chosen.
                if (returnValue.equals(""))
                {
                    EDynArray activity = EclipseOptionPane.showInputDialog("Scheduler Logon", null,
                            "Location or activity", currentActivity, 40);
                    returnValue = activity.get(1).toString();
                }
            }
            else if (request.get(1).equals("DAILY_SCHEDULER"))
            {
                // Show the Daily Scheduler dialog for the current user and today's date.
                displayedSchedDialog = true;

                // Today's date is taken from the local clock and converted into the session's date
                // form before opening the scheduler.
                Scheduler sched = new Scheduler(EclipseSession.getUserID(), ToolsDateTime
                        .convertDateJavaToEclipse(Calendar.getInstance().getTime()), false);

                EclipseWindowController.showDialog(null, sched, true);
            }

            // The reply is empty unless the daily planner path picked or typed an activity.
            return returnValue;
        }
    }
    
    private static final Logger LOGGER = Logger.getLogger(SchedulerUtilities.class);
}
