/*
 * Decides whether a work order step may move to a requested status, and returns 0 to proceed, 1 to
 * stop, or 2 to proceed and print. updateStatusCheck branches on the status letter and calls
 * authorization prompts, checkAvail for the material check, checkAllTag for the order-tag check
 * and checkRFPick to decide whether to offer printing. All inputs are read from the WipData ledger
 * for one generation. checkAllTag writes the broken-tag reason back onto data, and the final
 * reason-for-change dialog fills the caller's comment buffer.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneForceChangeInitial;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.wip.dao.WipData;
import com.intuit.dms.framework.logging.Logger;

/**
 * The class is used to provide static methods for checking work order status changes,
 * material availability and order tags.
 */
public class WipOrderTools {
	/**
	 * updateStatusCheck mostly returns the literal 1 rather than STATUS_NOT_OK; the two values are
	 * equal.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_NOT_OK = 1;

	/** Status value indicating that the status change may proceed and printing was selected */
	public static final int STATUS_INPROC_PRINT = 2;

	/** Class name */
	static String CLASS_NAME = WipOrderTools.class.getName();
    /**
     * Used only to log a failed lookup of broken-tag reasons in checkAllTag.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/** Auth keys for checking if user has rights to edit tagged quantities */
	public static final EDynArray tagAuthKeys = new EDynArray(
		"OE.TAGGED.QTY.EDIT\u00feOE.TAG.QTY.EDIT.RECV.XFER\u00feOE.TAG.QTY.EDIT.RECV.PO");
	
	/**
	 * Perform a variety of checks depending on the status change being requested.
	 * 
	 * @param parent the current content pane
	 * @param data the work order to check
	 * @param newStatus the requested status; O=open, I=inprocess, C=complete, X=cancel, T=template
	 * @param gen the generation to check
	 * @param comment a reason for change string is filled in if all checks pass
	 * @param allowTemplate true if the status may be set to template
	 * @return 0 for OK to proceed, 1 for not OK to proceed, 2 for OK to proceed and print
	 */
	public static int updateStatusCheck(ContentPane parent, WipData data, String newStatus,
			int gen, StringBuffer comment, boolean allowTemplate) {
		
		// If current step is closed, do not allow this process
		if (data.getLedger().getAllGensEField(FieldKey.getFieldKey(8, gen)).toBoolean() 
				&& !GLAuto.checkGLPost(
						data.getLedger().getAllGensField(FieldKey.getFieldKey(23, gen)),
						data.getLedger().getID())) {
			// The step is refused only when the first field is true and checkGLPost also fails,
			// and this check runs before every other check.
			EclipseOptionPane.showErrorMessage("ss1", parent,
					"You cannot change the Status of a Work Order That is in Closed Period");
			return 1;
		}

		// A template may only be kept as a template or cancelled
		if (data.getLedger().getEField(Ledger.WORK_STATUS).equals("T")
				&& !newStatus.equals("T") && !newStatus.equals("X")) {
			// A current status of T blocks every requested letter except T and X.
			EclipseOptionPane.showErrorMessage("ss1", parent,
					"You Cannot Change the Status of a Work Order That is a Template");
			return 1;
		}

		// Stays 0 unless the user asks for printing (2) or the template rule refuses the change
		// (1).
		int status = STATUS_OK;
		boolean closeOK = Authorization.checkKey("WOE.CLOSE.ORDER");

		// Save the non-translated values for easier comparisons
		String oldStatus = data.getLedger().getAllGensField(FieldKey.getFieldKey(6, gen));

		if (newStatus.equals("I")) {
			// Reopening a completed step needs WOE.CLOSED.ORDER.EDIT
			if (oldStatus.equals("C")) {
				// isUserAuthorized yields a user name, and a null or empty result means approval
				// was refused, so the change stops with 1.
				String user = OrderTools.isUserAuthorized(
						"Set Status Back to Inprocess", "WOE.CLOSED.ORDER.EDIT", parent, data.getLedger());
				if (user == null || "".equals(user))
					return 1;
			}

			// Without WOE.CLOSE.ORDER the user must be authorized
			if (!closeOK) {
				// This prompt runs even after the reopen approval above, so a user without
				// WOE.CLOSE.ORDER may be asked twice.
				String user = OrderTools.isUserAuthorized(
						"Set Status to Inprocess", "WOE.CLOSE.ORDER", parent, data.getLedger());
				if (user == null || "".equals(user))
					return 1;
			}

			// Skip the availability check if coming from complete.
			// Not allowed to set to inprocess if not available
			if (!oldStatus.equals("C") && !checkAvail(parent, data, gen))
				return 1;

			// Prompt for printing unless the branch uses an RF queue
			if (!checkRFPick(data, gen)) {
				// Ask if the paperwork needs to be printed.
				int opt = EclipseOptionPane.showConfirmDialog(
						"print", parent, "Would you like to print this step?", "Printing Confirmation",
						EclipseOptionPane.YES_NO_OPTION);
				// Any answer other than YES leaves status at 0, so the change still proceeds
				// without printing.
				if (opt == EclipseOptionPane.YES_OPTION) {
					status = STATUS_INPROC_PRINT;
				}
			}
		} else if (newStatus.equals("C")) {
			if (!closeOK) {
				// Not allowed to close an order if no closing rights
				String user = OrderTools.isUserAuthorized(
						"Set Status to Complete", "WOE.CLOSE.ORDER", parent, data.getLedger());
				if (user == null || "".equals(user))
					return 1;
			}

			// Check availability and Potentially Print if not coming from inprocess.
			if (!oldStatus.equals("I")) {
				if (!checkAvail(parent, data, gen)) {
					return 1;
				}
				// Ask if the paperwork needs to be printed.
				int opt = EclipseOptionPane.showConfirmDialog(
						"print", parent, "Would you like to print this step?", "Printing Confirmation",
						EclipseOptionPane.YES_NO_OPTION);
				if (opt == EclipseOptionPane.YES_OPTION) {
					status = STATUS_INPROC_PRINT;
				}
			}

		} else if (newStatus.equals("X")) {

			// An empty value takes the plain-confirm path, and any other value is treated as an
			// invoice number and shown in the warning.
			String invn = data.getLedger().getAllGensField(FieldKey.getFieldKey(8, gen));
			if (invn.equals("")) {
				// No invoice: check the tags, then confirm the cancel
				if (!checkAllTag(parent, data, gen)) {
					return 1;
				}
				int opt = EclipseOptionPane.showConfirmDialog(
						"xprt", parent, "Are You Sure You Want to cancel Open Step?", "Cancel Confirmation",
						EclipseOptionPane.YES_NO_OPTION);
				if (opt != EclipseOptionPane.YES_OPTION)
					return 1;

			} else {
				// Check the authority
				if (!Authorization.checkKey("WOE.CLOSED.ORDER.CANCEL")) {
					// Unlike the other branches, a missing key returns 1 with no message and no
					// override prompt.
					return 1;
				}
				if (!Authorization.checkKey("WOE.CLOSED.ORDER.EDIT")) {
					return 1;
				}
	
				// Check tag
				if (!checkAllTag(parent, data, gen)) {
					return 1;
				}

				// The message joins the ledger ID and the padded invoice value with a dot.
				String msg = "<html><font color=red> You are about to cancel Invoice #: " 
						+ data.getLedger().getID() + "." + Tools.padRight(invn, '0', 3) 
						+ ". Do you want to continue?</font></html>";

				int opt = EclipseOptionPane.showConfirmDialog(
						"xconf", parent, msg, "Cancel Confirmation", EclipseOptionPane.YES_NO_OPTION);
				if (opt != EclipseOptionPane.YES_OPTION)
					return 1;
			}

		} else if (newStatus.equals("T")) {
			// Must use the valid process to set to Template so that the rules in the process are followed.
			if (!allowTemplate) {
				// Without allowTemplate the user gets a notice and 1. With it, the method returns
				// 0 at once and skips the reason-for-change dialog.
				String msg = "Use the Make Template menu option.";
				EclipseOptionPane.showConfirmDialog(
					"template", parent, msg, "Template Status", EclipseOptionPane.OK_OPTION,
					EclipseOptionPane.INFORMATION_MESSAGE);
				status = STATUS_NOT_OK;
			}
			return status;

		} else {	// Back to open:
			// Any letter not handled above, including O, lands here. An empty field returns 1
			// without a message, and otherwise reopening needs approval.
			if ("".equals(data.getLedger().getAllGensEField(FieldKey.getFieldKey(8, gen)).toString())) {
				return 1;
			} else {
				// Not allowed to reopen without approval
				String user = OrderTools.isUserAuthorized(
						"Set Status Back to Open", "WOE.CLOSED.ORDER.EDIT", parent, data.getLedger());
				if (user == null || "".equals(user))
					return 1;
			}
		}
		
		// Must have reason for change if coming to this point.
		EclipseOptionPane.showReasonForChangeDialog(
				"reasonForChange", parent, false, "", comment, EclipseOptionPane.OK_OPTION);

		// Reached only after the reason dialog, so comment has been filled whenever 0 or 2 is
		// returned here.
		return status;
	}

	/**
	 * Calls WIP.STATUS.AVAIL.AUTH and reads its prompt info. Empty info means the material is
	 * available, and otherwise attribute 1 is the prompt text and attribute 2 the auth key to
	 * request. Returns false only when approval is refused.
	 */
	private static boolean checkAvail(ContentPane parent, WipData data, int gen) {
		OESubroutine sub = new OESubroutine(
				data.getLedger(), "WIP.STATUS.AVAIL.AUTH", 4);
		sub.setArg(0, data.getLedger().getID());
		sub.setArg(1, gen);
		try {
			sub.call();
			EDynArray promptInfo = new EDynArray(sub.getArg(2));
			if (promptInfo.toString().equals("")) {
				return true;
			}
			// Material is short; the user must be authorized to continue
			String user = OrderTools.isUserAuthorized(
					promptInfo.toString(1), promptInfo.toString(2), parent, data.getLedger());
			if (user != null && !user.equals(""))
				return true;

			// Records on the ledger why the status change stopped.
			OrderTools.addComment(data.getLedger(), "Process Cancelled because of Material Availability");
			return false;

		} catch (Exception ex) {
			// A failed call counts as available, so an error never blocks the change.
			ex.printStackTrace();
			return true;
		}
	}

	/** Checks the order tags for the step and asks for a reason when a tag would be broken. */
	private static boolean checkAllTag(ContentPane parent, WipData data, int gen)
	{
		// Arg 3 carries "1" into the call and comes back holding the prompt, and arg 2 holds the
		// pass flag.
		OESubroutine sub = new OESubroutine(data.getLedger(), "OE.CHECK.ALL.TAG", 5);
		sub.setArg(0, data.getLedger().getID());
		sub.setArg(1, gen);
		sub.setArg(3, "1");
		try
		{
			sub.call();
			boolean ok = Tools.uniBoolean(sub.getArg(2));
			if (!ok) {
				EDynArray prompt = new EDynArray(sub.getArg(3));
				
				// An override is offered only when the prompt's key is one of tagAuthKeys;
				// otherwise ok stays false and the method returns false without prompting.
				if (tagAuthKeys.locate(prompt.toString(1, 2, 1), 1) > 0)
				{
					// has the necessary rights?
					String user = OrderTools.isUserAuthorizedMulti(
						prompt.toString(1, 1), prompt.get(1, 2).raise(2), parent, data.getLedger(), prompt.get(1, 3).raise(2));
					// Approval from any of the listed keys turns a failed tag check into a pass.
					ok = user != null && !user.equals("");
				}
			}

			if (!ok) return false;
			
			// If there are reasons for breaking the order tag, display the list and validate
			// against the list if fetched.
			EDynArray reasons = new EDynArray();
			try {
				// If this call fails, reasons stays empty and the check at the next step returns
				// true, so the tag is broken without recording a reason.
				EclipseSubroutine subr = new EclipseSubroutine("GET.BROKEN.TAG.REASONS", 4);
				subr.setArg(0, data.getLedger().getField(Ledger.STOCK_BRANCH));
				subr.call();
				reasons = new EDynArray(subr.getArg(1));
			} catch(Exception e) {
				LOGGER.error("Failed to complete subroutine call to GET.BROKEN.TAG.REASONS.", e);				
			}
			
			// An empty reasons list means no reason is required.
			if (!Tools.uniBoolean(reasons)) return true;
			
			String msg = "You are about to break the Order Tag, reason for breakage:";
			String reasonsValidation = "";
			// Joins elements 1 to dcount-1, excluding the last. For example, with dcount 4 the
			// result is "r1,r2,r3", with a comma after every element except the final one joined.
			for(int x = 1; x < reasons.dcount(); x++) {
				reasonsValidation += reasons.get(x).toString();
				if (x < (reasons.dcount() - 1)) {
					reasonsValidation += ",";
				}
			}
			// The D: validation limits input to the joined reason list.
			String brokenTagReason = Tools.uniString(
					EclipseOptionPaneForceChangeInitial.showInputDialog(
							"Tag Break", parent, msg, new Validation("D:," + reasonsValidation, ""), "", true)
						.get(1));
			// An empty reason cancels the change.
			if (!Tools.uniBoolean(brokenTagReason))
				return false;

			// Stored on data so later processing can use the reason the user chose.
			data.setBrokenTagReason(brokenTagReason);

			return true;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			// As in checkAvail, an error lets the change proceed.
			return true;
		}
	}
	
	/** Return true if the stock branch has an RF in-process queue, so no print prompt is needed. */
	private static boolean checkRFPick(WipData data, int gen)
	{
		// The branch is read for this generation, not from the order header.
		String stkBr = data.getLedger().getEField(Ledger.STOCK_BRANCH, gen).toString();
		EDynArray printRF = Tools.readControlRecord(stkBr, "WIP.RF.PROC.OPEN.PRINT", false);
		// The control record forces the print prompt.
		if (printRF.get(1).equals("1")) {
			return false;
		}
		
		boolean rfPick = false;
		
        String id = "INPROCESS.QUEUE~" + stkBr;  // Create an id
        EDynArray inprocessWHQ = Tools.readRecord("CONTROL.BR", id);  // Get the list of queues
        int cnt = Tools.dcount(inprocessWHQ, '\u00fe');  // How many of them are there
        for (int ctr = 1; ctr <= cnt; ctr++)  // For however many queues there are,
        {
           if (inprocessWHQ.get(ctr).toString().startsWith("W")) // If one of them starts with "W",
           {
              rfPick = true;  // then we have an RF queue and an RF pick
              break;
           } 
        } 
        // False when no queue entry starts with W, and then the caller offers printing.
        return rfPick;
     } 

}
