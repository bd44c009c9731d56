package com.obnedor.queues;

import com.obnedor.ActionManager;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

/**
 * Runs the credit check before an order queues for procurement, offering to release any credit
 * hold and recording the outcome in the review queue.
 */
public class ProcurementCreditCheck
{
    /**
     * Constructor
     * @param parent Parent ContentPane
     */
    public ProcurementCreditCheck(ContentPane parent) 
    {
        this.parent = parent;
    }
    
    /**
     * Check whether the order is allowed to queue for procurement
     * @param procure_queue_id Procurement queue ID
     * @param receiving_branch Destination branch; if empty, the branch returned by the credit check is used.
     * @return true if allowed to queue; false if not.
     */
    public boolean procurementAllowed(String procure_queue_id, String receiving_branch) 
    {
        // type is per-instance state read later by updateReviewQueue, so one instance must not run
        // two checks at the same time.
        type = "P";
        return procurementAllowedImpl(procure_queue_id, receiving_branch);
    }

    /**
     * Check whether the order is allowed to queue for procurement
     * @param procure_queue_id Procurement queue ID
     * @return true if allowed to queue; false if not.
     */
    public boolean procurementAllowed(String procure_queue_id) 
    {
        // The single-argument form passes an empty branch, so the branch returned by the credit
        // check is used.
        type = "T";
        return procurementAllowedImpl(procure_queue_id, "");
    }

    private boolean procurementAllowedImpl(String id, String branch)
    {
        // Defaults to allowed: when the order is not on hold nothing else runs and true is
        // returned.
        boolean ret_val = true; // true indicates procurement is allowed.
        EclipseSubroutine check_credit_subr = new EclipseSubroutine("JAVA.PROCURE.CREDIT.CHECK", 6);
        try
        {
            check_credit_subr.setArg(0, id);
            check_credit_subr.setArg(1, branch);
            check_credit_subr.call();
            boolean on_hold;            
            on_hold = Tools.uniBoolean(check_credit_subr.getArg(2));
            if (on_hold)
            {
                String gen = check_credit_subr.getArg(3); // gen. may be "".
                if (branch.length() == 0)
                {
                    // Slot 1 is both input and output: an empty branch is replaced by the one the
                    // backend returns, and that branch goes to the release and queue update.
                    branch = check_credit_subr.getArg(1);
                }
                // A released hold clears on_hold so the review queue records the order as no
                // longer held.
                ret_val = releaseCreditHold(id, gen, branch);
                if (ret_val)
                {
                    on_hold = false;
                }
                // The queue ID is tilde-delimited; field 1 is the order ID and field 2, used by
                // createJobTracker, is the second part.
                String oid = Tools.field(id, "~", 1);
                String gid = check_credit_subr.getArg(4); // gid may be "".
                String reason = check_credit_subr.getArg(5);
                updateReviewQueue(oid, gid, branch, on_hold, reason);
            }
        }
        catch (SessionException e)
        {
            String msg = "Error encountered while calling JAVA.PROCURE.CREDIT.CHECK.";
            String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            // A session failure blocks procurement after the error dialog and log.
            ret_val = false;
        }
        return ret_val;
    }

    /**
     * Attempts to release the credit hold, showing any required actions to the user.
     * @param id The procurement queue ID.
     * @param gen The generation ID, possibly "".
     * @param branch the branch where procurement is to occur.
     * @return true if the hold was released.
     * @throws SessionException 
     */
    private boolean releaseCreditHold(String id, String gen, String branch) 
        throws SessionException
    {
        boolean ret_val = true;
        String oid = Tools.field(id, "~", 1);
        String prompt = PROMPT_PREFIX + oid + PROMPT_SUFFIX;
        // Slot 3 is passed a boolean true and slot 6 the string "1"; slot 4 returns whether the
        // release succeeded, slot 7 whether user actions are needed, and slots 8 and 9 the actions
        // and responses.
        OESubroutine subr = new OESubroutine(oid, "SOE.CREDIT.RELEASE.CHECK", 12);
        subr.setArg(0, oid);
        subr.setArg(1, gen);
        subr.setArg(2, prompt);
        subr.setArg(3, true);
        subr.setArg(6, "1");
        subr.call();
        boolean action_required = Tools.uniBoolean(subr.getArg(7));
        if (action_required)
        {
            EDynArray actions = new EDynArray(subr.getArg(8));
            EDynArray resps = new EDynArray(subr.getArg(9));
            // If the user aborts, the hold stays and procurement is refused without calling the
            // backend again.
            boolean abort = ActionManager.displayActions(parent, actions, resps);
            if (abort)
            {
                ret_val = false;
            }
            else 
            {
                // Sends the user's responses back and calls the same subroutine a second time to
                // get the final release result.
                subr.setArg(8, actions);
                subr.setArg(9, resps);
                subr.call();
                ret_val = Tools.uniBoolean(subr.getArg(4));
            }
        }
        else
        {
            ret_val = Tools.uniBoolean(subr.getArg(4));
        }        
        
        if (ret_val)
        {
            // A tracker entry is created only when the release succeeded; its own failures are
            // logged and do not change the result.
            createJobTracker(id, gen, branch);
        }
        
        // return value is used to indicate whether a purchase action is allowed.
        return ret_val;
    }
    
    /**
     *  Creates the Job tracker entry.
     * @param id the ID of the procurement.
     * @param gen the generation ID of the procurement (possibly "").
     * @param branch the branch where procurement is to occur.
     */
    private void createJobTracker(String id, String gen, String branch)
    {
        String oid = Tools.field(id, "~", 1);
        String ldid = Tools.field(id, "~", 2);
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROCURE.TRACKER", 4);
        subr.setArg(0, oid);
        subr.setArg(1, ldid);
        subr.setArg(2, gen);
        subr.setArg(3, branch);
        try
        {
            subr.call();
        }
        catch(Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.PROCURE.TRACKER.", ex);
        }
    }
    
    /**
     * Updates the OOSR queue.
     * @param oid           Order ID
     * @param gid           Generation ID
     * @param branch        Branch ID
     * @param on_hold       Indicates if the order is still on hold
     * @param reason        Hold reason
     */
    private void updateReviewQueue(String oid, String gid, String branch, 
                Boolean on_hold, String reason)
    {
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROCURE.OOSRQ", 7);
        subr.setArg(0, type);
        subr.setArg(1, oid);
        subr.setArg(2, gid);
        subr.setArg(3, branch);
        // The Boolean is unboxed here, so a null on_hold would throw; callers always pass a
        // primitive value.
        subr.setArg(4, (on_hold ? "1" : "0"));
        subr.setArg(5, "Credit");
        subr.setArg(6, reason);
        try
        {
            subr.call();
        }
        catch(Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.PROCURE.OOSRQ.", ex);
        }
    }
    //********** PRIVATE *******************
    private String type;

    // Constants
    private static final String PROMPT_PREFIX = "Create a Procurement ";
    private static final String PROMPT_SUFFIX = " (Customer Credit Limit)";
    
    // Member variables
    private ContentPane parent;

    // Static variables
    private static final String CLASS_NAME = ProcurementCreditCheck.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
