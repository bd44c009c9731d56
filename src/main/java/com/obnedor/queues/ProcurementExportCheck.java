package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Runs the export check before an order queues for procurement, asking the user to approve or deny
 * any export hold.
 */
public class ProcurementExportCheck
{
    /**
     * Constructor
     * @param parent Parent ContentPane
     */
    public ProcurementExportCheck(ContentPane parent) 
    {
        this.parent = parent;
    }

    /**
     * Check whether the order is allowed to queue for procurement
     * @param procure_queue_id Procurement queue ID
     * @param receiving_branch Destination branch; if empty, the branch returned by the export check is used.
     * @return true if allowed to queue; false if not.
     */
    public boolean procurementAllowed(String procure_queue_id, String receiving_branch)
    {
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
        // As with the credit check, the single-argument form sets type "T" and lets the backend
        // supply the branch.
        type = "T";
        return procurementAllowedImpl(procure_queue_id, "");
    }
    
    private boolean procurementAllowedImpl(String id, String branch)
    {
        boolean ret_val = true; // true indicates procurement is allowed.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROCURE.EXPORT.CHECK", 5);
        
        try
        {
            subr.setArg(0, id);
            subr.setArg(1, branch);
            subr.call();
            boolean on_hold;            
            on_hold = Tools.uniBoolean(subr.getArg(2));
            if (on_hold)
            {
                String gen = subr.getArg(3); // gen. may be "".
                if (branch.length() == 0)
                {
                    branch = subr.getArg(1);
                }
                String action = releaseExportHold(id, gen, branch);
                // Approve and Deny both count as acting on the hold, so the review queue records
                // it as released; only Cancel keeps it held.
                if (!action.equals("Cancel"))
                {
                    on_hold = false;
                }
                // Deny still refuses procurement even though the hold was acted on.
                if (action.equals("Cancel") || action.equals("Deny"))
                {
                    ret_val = false;
                }
                String oid = Tools.field(id, "~", 1);
                String gid = subr.getArg(4); // gid may be "".
                updateReviewQueue(oid, gid, branch, on_hold);
            }
        }
        catch (SessionException e)
        {
            String msg = "Error encountered while calling JAVA.PROCURE.EXPORT.CHECK.";
            String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            ret_val = false;
        }
        return ret_val;
    }
    
    /**
     * Asks the user to approve or deny the export hold and releases it accordingly.
     * @return "Approve", "Deny", "Cancel" or "" for the action taken.
     */
    private String releaseExportHold(String id, String gen, String branch) 
        throws SessionException
    {
        String ret_val = "";
        String oid = Tools.field(id, "~", 1);
        boolean expAllowed;
        // Users without this key get Cancel, so the hold stays and procurement is refused.
        expAllowed = Authorization.checkKey("SOE.EXPORT.ALLOWED");
        if (!expAllowed)
        {
            String msg = "You are not authorized to take action on export items.";
            EclipseOptionPane.showErrorMessage("releaseExport(0)", parent, msg);
            ret_val = "Cancel";
            return ret_val;
        }
        String[] vals = { "Approve", "Deny", "Cancel" };
        String message = "Order " + oid + " is on export hold. Would you like to approve or deny it now?";
        int val = EclipseOptionPane.showOptionDialog("approve/deny", parent, 
                message, "Export Approval", JOptionPane.OK_CANCEL_OPTION, vals, 0);
        boolean approved = true;
        // The three labels map by position to YES (Approve), NO (Deny) and CANCEL (Cancel); any
        // other result, such as closing the dialog, is treated as Cancel.
        if (val == JOptionPane.YES_OPTION)
        {
            ret_val = "Approve";
        }
        else if (val == JOptionPane.NO_OPTION)
        {
            ret_val = "Deny";
            approved = false;
        }
        else
        {
            ret_val = "Cancel";
            return ret_val;
        }
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("SOE.EXPORT.RELEASE", 4);
            subr.setArg(0, oid);
            // Approval is sent as "1" and denial as an empty string; slot 2 returns an error
            // message.
            subr.setArg(1, approved? "1" : "");
            subr.setArg(3, gen); // gen. may be "".
            subr.call();
            String err = subr.getArg(2);
            if (!err.equals(""))
            {
                EclipseOptionPane.showErrorMessage("exportReleaseError", parent, err);
                // A backend error is reported as Cancel, so the hold is kept and procurement
                // refused.
                ret_val = "Cancel";
            }
        }
        catch (SessionException e)
        {
            LOGGER.error("Error encountered calling SOE.EXPORT.RELEASE", e);
            ret_val = "Cancel";
        }
        return ret_val;
    }

    /**
     * Calls subroutine JAVA.PROCURE.OOSRQ to update the OOS review queue.
     * @param order_id      Order ID
     * @param generation_id Generation ID
     * @param branch        Branch ID
     * @param on_hold       Indicates if the order is still on hold
     */
    private void updateReviewQueue(String order_id, String generation_id, String branch, Boolean on_hold)
    {
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROCURE.OOSRQ", 7);
        subr.setArg(0, type);
        subr.setArg(1, order_id);
        subr.setArg(2, generation_id);
        subr.setArg(3, branch);
        // Only six of the seven slots are set here; slot 6, the reason used by the credit check,
        // is left unset.
        subr.setArg(4, (on_hold ? "1" : "0"));
        subr.setArg(5, "Export");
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

    // Member variables
    private ContentPane parent;

    // Static variables
    private static final String CLASS_NAME = ProcurementExportCheck.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
