package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DateInput;
import com.obnedor.orderentry.sales.SOEHeatNumbers;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import javax.swing.event.ListSelectionListener;

public class OEStatus extends OETabPanel implements EditabilityVerifier, ListSelectionListener, ActionListener, TableInputChangeListener
{
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private OrderEntry order_entry;
	private Ledger order;
	private LedgerGen ledger_gen;
	private EclipseTable table;
	private String mode;
	private boolean closed_open_ok;			// true if its OK to re-open a closed generation
	private boolean cancel_closed_ok;		// true if its OK to cancel a closed generation
	private boolean pack_cancel_ok;		// true if the pack check can be skipped when cancelling an invoiced generation
	private boolean recvGenOnly = false;
	private boolean hajocaSite = !Common.getField(48).isEmpty()
			&& !Common.getField(48).equals("0");
	private boolean isUserAllowedToCancelJMOrders = false;

	/**
	 * Holds the edit to one status cell, captured from the change event when the task is built.
	 * run() and updateUI() are separate steps, and the reset fields carry the outcome from run()
	 * to updateUI().
	 */
	private abstract class TableAbsTask {
		protected final int row;
		protected final int col;
		protected String new_value;
		protected final String old_value;
		protected final String old_display;
		protected final int nxt_row;
		protected boolean reset_flag;
		protected boolean reset_select_flag;
		protected int reset_col;

		public TableAbsTask(final TableInputChangeEvent e) {
			row = e.getRow();
			col = e.getColumn();
			new_value = e.getNewID();
			old_value = e.getOldID();
			old_display = e.getOldDisplayString();
			// The next row is worked out once, up front. Transfer cancels need it to name the
			// paired generation in their prompts.
			nxt_row = getNextRow(row);
			// Both reset flags start false. A subclass sets reset_flag when the edit must be
			// refused, and reset_select_flag when the selection should also be reset.
			reset_flag = false;
			reset_select_flag = false;
			// By default the reset targets the edited column. Most refusals below point it at
			// column 2 instead.
			reset_col = col;
		}
		
		public void run() {
			// Upper-casing here means setAuthPrompt always gets the new status in upper case,
			// whatever the user typed.
			setAuthPrompt(new_value.toUpperCase());
			runImpl();
		}
		
		public void updateUI() {
			updateUIImpl();
		}
		
		public abstract void runImpl();
		public abstract void updateUIImpl();
		
	}
	
	private class StatusColTableTask extends TableAbsTask {
		
		/**
		 * Checks and applies one status change for the generation on this row. Every refusal sets
		 * reset_flag and returns early, so updateStatus, the audit log and ABC marking run only
		 * for changes that pass every check.
		 */
		public void runImpl() {
            // The generation is saved before any dialog or update runs. The serial-number and
            // heat-number steps near the end use this saved value rather than reading the row
            // again.
            int save_gen = getGen(row);
            String abc_logged;
            boolean b_o_status = false;
        	String error;
        	boolean audit_log = true;
        	
            Object abc_data = table.getAdditionalData("ABC_LOGGED",row);
            // A row with no ABC_LOGGED data counts as not yet logged. That empty string is what
            // makes the row get marked at the end.
            abc_logged = (abc_data == null) ? "" : abc_data.toString();

        	error = "";
        	// The comparison ignores case, so retyping the same status in a different case changes
        	// nothing and leaves the row alone.
        	if (old_value.toUpperCase().equals(new_value.toUpperCase())) {
                return;
        	}
        	
        	// On a sales order, moving off Bid to anything other than B or X needs
        	// checkUseDelete(). X is exempt because the cancel branch below has its own checks.
        	if ((order.getMode().equals("S")) &&
        		(old_value.toUpperCase().equals("B")) && 
		        !(new_value.toUpperCase().equals("B")) &&
		        !(new_value.toUpperCase().equals("X")) &&
     		    !checkUseDelete()) {
            		reset_col = 2;
            		reset_flag = true;
            		return;
        	}
        
        	// Only R in exact case triggers receiving, and only when this generation is not
        	// already at R.
        	if (new_value.equals("R") &&
        			(order.getMode().equals("P") || order.getMode().equals("T")) &&
        			!order.getField(Ledger.ORDER_STATUS, getGen(row)).equals("R")) {
        		int op = EclipseOptionPane.showConfirmDialog("Receive Quantities",
        				order_entry,
        				"Receive quantities for "+table.getDisplayValueAt(row,4)+"?",
        				"Verify Receive",
        				5,
        				2);
        		if (op == 1) { 
        			reset_flag = true;
        			reset_select_flag = true;
        			return;
        		} else {
        			// call onRECEIVE from here
        			boolean upd_ok = checkPOReceiveBranch(row, col, old_value, old_display);
        			if (!upd_ok) {
        				return;
        			} else {
        				// The receive path is handled in checkPOReceiveBranch, so the log entry at
        				// the end is skipped for it.
        				audit_log = false;
        			}
        		}
        	} else if (new_value.toUpperCase().equals("X")) {
        		// These start at the same value that the dialogs use for confirmation. A branch
        		// that never asks therefore leaves them in the passing state.
        		int res = 6;
        		int rres = 6;
	            int sres = 6;
	            // ask the host whether gift cards on the order allow cancelling it
        		OESubroutine subr = new OESubroutine(order, "GIFT.CARD.ORDER.CANCEL", 3);
        		subr.setParentPane(order_entry);
        		subr.setArg(0, order.getID());
            	subr.setArg(1, order.getGen());
            	try {
					subr.call();
		        	boolean canCancel = Tools.uniBoolean(subr.getArg(2));
		        	if (!canCancel) {
		        		boolean prompt = true;
	                	boolean hasAuth = Authorization.checkKey("GIFT.CERTIFICATE.EDIT");
	                	if (!hasAuth) {
	                    	String authUser = Authorization.getAuthorization(order_entry,
	                            	"Order contains redeemed gift card. Not authorized to cancel", "GIFT.CERTIFIACTE.EDIT", 0);
	                    	// An empty user back from the authorization prompt means it was
	                    	// refused. In that case the yes/no prompt is skipped.
	                    	hasAuth = !authUser.isEmpty();
	                    	prompt = false;
	                	}
		            	if (prompt) {
		            		int result = 
			            		EclipseOptionPane.showYesNoCancelDialog("giftPrompt", order_entry, 
			            				"Order has Gift card on it which has been"+(char)254+"Used!!. Do you want to cancel the order?");
			            	// A user who holds the key must still confirm. Only a result of 6 lets
			            	// the cancel go ahead.
			            	hasAuth = result == 6;
		            	}
		            	if (!hasAuth) {
		            		reset_col = 2;
		            		reset_flag = true;
		            		return;
		            	}
		        	}
				} catch (SessionException e) {
					String giftErr = "There was an error getting gift card information";
					LOGGER.error(giftErr, e);
					return;
				}
            	// Job management direct-through-stock POs are exempt from this block.
            	if (order.isDTSPurchaseOrder() &&
            			(!order.isJMDTSPurchaseOrder())) {
	        		String err_msg = "Cannot cancel a Direct Through Stock Purchase Order.\n";
	        		err_msg += "Cancel the Direct Through Stock Sales Order instead.";
	        		EclipseOptionPane.showErrorMessage("DTSPOCancel",order_entry,err_msg);
	        		reset_col = 2;
	        		reset_flag = true;
	        		return;
	        	}
        		// At these sites a transfer on a receiving-only view cannot be cancelled unless it
        		// is already X.
        		if (order.getMode().equals("T")
        				&& hajocaSite && recvGenOnly
        				&& !old_value.toUpperCase().equals("X")) {
	            	String errMsg = "Item transmitted, cannot cancel.";
	            	EclipseOptionPane.showErrorMessage("HajocaCancelTransfer",
	            			order_entry,errMsg);
	            	reset_col = 2;
	        		reset_flag = true;
	            	return;
            	}
        		if (order.isJobMgmt()) {
        			boolean hasPermission = false;
        			// Even a permitted user must confirm with a yes before a job management order
        			// can be cancelled.
        			if (isUserAllowedToCancelJMOrders) {
        				int result = EclipseOptionPane.showYesNoCancelDialog("jmOeEditAllowedPrompt", order_entry, 
	            				"This is a Job Management Order and its status should "
	            				+ "not be changed through the Host side, Continue Anyway?");
	            		hasPermission = result == 6;
        			} else {
        				EclipseOptionPane.showErrorMessage("jmOeEditNotAllowedPrompt", order_entry, 
	            				"Not authorized to cancel Job Management orders.");
        			}
        			if (!hasPermission) {
        				reset_col = 2;
		            	reset_flag = true;
		            	return;
        			}
        		}
            	// Cancelling an invoiced generation needs cancel_closed_ok. The pack check can be
            	// skipped with pack_cancel_ok, and DTS sales orders are always refused here.
            	if (old_value.toUpperCase().equals("I")) {
           			if (!cancel_closed_ok) {
            			Toolkit.getDefaultToolkit().beep();
	            		reset_col = 2;
	            		reset_flag = true;
	            		return;
	            	}
        			if (!pack_cancel_ok) {
        				if (!packCheckCancel()) {
        					reset_col = 2;
        					reset_flag = true;
        					return;
        				}
        			}
            		if (order.isDTSSalesOrder()) {
	        			String err_msg = "Cannot cancel a Direct Through Stock Sales Order that has already been invoiced.";
	        			EclipseOptionPane.showErrorMessage("DTSSOCancelInvoice",order_entry,err_msg);
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
            		if (order.isDirectSales()) {
    		        	int dGen = order.getDirectGen();
    		        	// A direct generation of 0 or less means there is no linked PO to check.
    		        	if (dGen > 0) {
    		        		String invn = order.getField(Ledger.INVOICE_ID, dGen);
	    		        	if (! invn.equals("")) {
	    		        		String gl_close_date = GLAuto.getGLCloseDate(2);
	    		        		String po_gl_date = order.getField(Ledger.GL_DATE, dGen);
	    		        		// The dates are compared as integers. A PO GL date on or before
	    		        		// the close date is refused.
	    		        		if (Tools.uniInt(po_gl_date) <= Tools.uniInt(gl_close_date)) {
	    		        			String err_msg = "Cannot Cancel a Direct with a P/O Date in a Closed Period!";
	    		        			EclipseOptionPane.showErrorMessage("DirectPOClosedGLPeriod",order_entry,err_msg);
	    		        			reset_col = 2;
	    		        			reset_flag = true;
	    		        			return;
	    		        		}
	    		        	}
    		        	}
            		}
		           	String msg = "You are about to cancel invoice # ";
		           	msg += order.getARID(getGen(row));
		           	msg += "  Continue?";
		           	res = EclipseOptionPane.showConfirmDialog("Verify Cancel",
				   	                                              order_entry,
				   	                                              msg,
				   	                                              "Verify Cancel",
				   	                                              5,
				   	                                              3);
		           	// Both 1 and -1 back out of the cancel. The second covers a dialog that was
		           	// closed without an answer.
		           	if ((res == 1) || (res == -1)) {
		           		reset_flag = true;
		           		return;
		    	    }
	            } else if (mode.equals("P") && old_value.equalsIgnoreCase("R")) {
		           	if (!cancel_closed_ok) {
		           		Toolkit.getDefaultToolkit().beep();
		           		reset_col = 2;
		           		reset_flag = true;
		           		return;
		        	}
		           	String msg = "You are about to cancel invoice # ";
		           	msg += order.getARID(getGen(row));
		           	msg += "  Continue?";
		           	res = EclipseOptionPane.showConfirmDialog("Verify Cancel",
			   	                                              order_entry,
			   	                                              msg,
			   	                                              "Verify Cancel",
			   	                                              5,
			   	                                              3);
		           	if ((res == 1) || (res == -1)) {
		           		reset_flag = true;
		           		return;
		        	}
	            } else if (mode.equals("T") &&
	            		((old_value.toUpperCase().equals("S")) ||
	        	    	(old_value.toUpperCase().equals("R")))) {
	        	    if (order.isDTSShipment() &&
	        	    		order.DTSAllocatedQty()) {
	        	    	EclipseOptionPane.showErrorMessage("DTSXferCancel",
	        	    			order_entry,
	        	    			"Cannot cancel a Direct Through Stock Transfer after items have\n"+
	        	    			"been shipped to the customer, transfered or adjusted.");
		           		reset_col = 2;
		           		reset_flag = true;
	        	    	return;
	        	    }
	        	    String msg = "You are about to cancel invoice # ";
	        	    msg += order.getARID(getGen(row));
	        	    msg += "  Continue?";
	        	    sres = EclipseOptionPane.showConfirmDialog("Verify Cancel",
	        	    		order_entry,
	        	    		msg,
	        	    		"Verify Cancel",
	        	    		5,
	        	    		3);
	        	    // The second prompt appears only after a yes. Any other answer forces rres to
	        	    // 1, which backs out.
	        	    if (sres == 6) {
	        	    	String shpdate;
	        	    	// The wording names the other generation: from S it is the receiving one,
	        	    	// from R the shipping one.
	        	    	if (old_value.toUpperCase().equals("S")) {
	        	    		shpdate = "(receiving)";
	        	    	} else {
	        	    		shpdate = "(shipping)"; 
	        	    	}
	        	    	msg = "You must cancel both the shipping and receiving generations. \n";
	        	    	msg += "Cancel Shipdate "+shpdate+" "+table.getDisplayValueAt(nxt_row,4);
	        	    	rres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
		              			order_entry,
		               			msg,
		               			order_entry.getTitle(),
		               			5,
		               			2);
	        	    } else {
	        	    	rres = 1;
	        	    }
	        	    if ((rres == 1) || (rres == -1)) {
	        	    	reset_flag = true;
	        	    	return;
	        	    }
	        	    if ((sres == 1) || (sres == -1)) {
	        	    	reset_flag = true;
	        	    	return;
	        	    }
	            } else if (mode.equals("T")) {
		        	// Generation 1 is the shipping side, so the receiving side on the next row is
		        	// confirmed second. Any other generation asks in the reverse order.
		        	if (getGen(row)==1) {
		        	    String msg = "You must cancel both the shipping and receiving generations. \n";
		        	    msg += "Cancel open Shipdate (shipping) "+table.getDisplayValueAt(row,4);
		        	    sres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
		        	                                                  order_entry,
		        	                                                  msg,
		        	                                                  order_entry.getTitle(),
		        	                                                  5,
		        	                                                  2);
		        	    if (sres == 6) {
		        	    	msg = "You must cancel both the shipping and receiving generations. \n";
		        	    	msg += "Cancel open Shipdate (receiving) "+table.getDisplayValueAt(nxt_row,4);
		        	    	rres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
	              			order_entry,
	               			msg,
	               			order_entry.getTitle(),
	               			5,
	               			2);
		        	    } else {
		        	    	rres = 1;
		        	    }
		        	} else {
		        		String msg = "You must cancel both the shipping and receiving generations. \n";
	        	    	msg += "Cancel open Shipdate (receiving) "+table.getDisplayValueAt(row,4);
	        	    	rres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
	          			order_entry,
	           			msg,
	           			order_entry.getTitle(),
	           			5,
	           			2);
	        	    	if (rres == 6) {
		        	    	msg = "You must cancel both the shipping and receiving generations. \n";
		        	    	msg += "Cancel open Shipdate (shipping) "+table.getDisplayValueAt(nxt_row,4);
		        	    	sres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
	              			order_entry,
	               			msg,
	               			order_entry.getTitle(),
	               			5,
	               			2);
	        	    	} else {
	        	    		sres = 1;
	        	    	}
		        	}
		        	if ((rres == 1) || (rres == -1)) {
		        	   	reset_flag = true;
		        	   	return;
		        	}
		        	if ((sres == 1) || (sres == -1)) {
		        	   	reset_flag = true;
		        	   	return;
		        	}
	            } else {
	        	    String msg = "Cancel open shipdate "+table.getDisplayValueAt(row,4);
	        	    res = EclipseOptionPane.showConfirmDialog("Cancel Open Shipdate",
	    	                                                  order_entry,
	    	                                                  msg,
	    	                                                  order_entry.getTitle(),
	    	                                                  5,
	    	                                                  2);
	    	    	if ((res == 1) || (res == -1)) {
	    	    		reset_flag = true;
	    	    		return;
	    	    	}
	            }
            } else if (new_value.toUpperCase().equals("I")) {
            	// The export flag is read from the order without a generation.
            	if (order.getField(Ledger.EXPORT_ONLY).toString().equals("1")) {
            		reset_flag = true;
        			String message = "Export orders cannot be directly invoiced.";
        			EclipseOptionPane.showErrorMessage("invoiceExport", order_entry, message);
        			reset_select_flag = true;
        			return;
            	}
        		String svStat = order.getField(Ledger.ORDER_STATUS, getGen(row));
        		// When the invoice-number limit is reached, the user can move all open generations
        		// to a new order. That path returns without setting reset_flag.
        		if (!order_entry.isNextInvoiceNumberAllowed()) {
        			int newOrderOk = EclipseOptionPane.showConfirmDialog(
        					"Confirm New Order",
        					order_entry,
        					"You can't create a new invoice in this "+
        					"order because the limit allowed has been "+
        					"reached.\nDo you want to move ALL open gens "+
        					"to a new order?",
        					"Confirm New Order", 
        					5,
        					2);
        			if (newOrderOk == 6) {
        				doConsolidateAllOpenToNew();
        				return;
        			} else {
        				reset_flag = true;
        				return;
        			}
        		} 	
            	
            	int invoice_ok = EclipseOptionPane.showConfirmDialog("Confirm Invoice",
            			order_entry,
            			"Invoice "+table.getDisplayValueAt(row,4)+" shipdate?",
            			"Confirm Invoice",
            			5,
            			2);
            	if (invoice_ok == 1) {
            		reset_flag = true;
            		return;
            	}
            	if (!order_entry.isReturnProcessAllowed()) {
            		reset_flag = true;
            		return;
            	}
            	boolean bidToCall = false;
        		// Bid and cancelled generations are first moved to C through OrderTools. If that
        		// fails, or the status does not change, the old status is restored and the edit is
        		// refused.
        		b_o_status = svStat.equals("B") || svStat.equals("X");
            	if (b_o_status) {
            		error = OrderTools.updateStatus(order_entry, order, "C",
            				getGen(row), "", "", abc_logged, ledger_gen.getReturnAuthOK());
            		if ((error.isEmpty()) && 
            				!(svStat.equals(order.getField(Ledger.ORDER_STATUS,getGen(row))))) {
            			bidToCall = true;
            		} else {
            			reset_col = 2;
            			reset_flag = true;
            			order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           				return;
            		}
            	}

            	// The target status is written only for the length of checkOverCommit. After that
            	// it is restored, or set to C when the generation came from Bid or cancelled.
            	// updateStatus later applies the real change.
            	order.setField(Ledger.ORDER_STATUS,getGen(row),"I");
            	if (!checkOverCommit(row)) {
            		if (b_o_status) {
            			// Undoes the move to C when the commitment check fails.
            			OrderTools.updateStatus(order_entry, order, svStat,
            					getGen(row), "", "", abc_logged, ledger_gen.getReturnAuthOK());
            		}
            		reset_col = 2;
            		reset_flag = true;
            		order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           			return;
            	}
            	if (bidToCall) {
            		svStat = "C";
            	}
            	order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           	
				authCreditCard();
        	} else {
        		// DTS shipments and credits cannot be reopened once cancelled. The message says
        		// shipment in sales mode and transfer otherwise.
        		if ((old_value.toUpperCase().equals("X") &&
        	            (order.isDTSShipment() || order.isDTSCredit()))) {	
        			String err = "Cannot reopen a Direct Through Stock ";
	        		if (order.isDTSShipment()) {
	        			if (mode.equals("S")) {
	        				err+="shipment.";
	        			} else {
	        				err+="transfer.";
	        			}
	        		} else {
	        			err+="credit.";
	        		}
	        		err += " You must create a new one.";
	        		EclipseOptionPane.showErrorMessage("DTSstatus",order_entry,err);
	        		reset_col = 2;
	        		reset_flag = true;
	        		return;
	        	}
	        	if (old_value.toUpperCase().equals("X") &&
	        			order.isDTSSalesOrder() && 
	        			order.getField(Ledger.ORDER_STATUS,getGen(row)).equals("I")) {
	        		String err = "Cannot reopen a Direct Through Stock Order";
	        		err += " You must create a new one.";
	        		EclipseOptionPane.showErrorMessage("DTSstatus2",order_entry,err);
	        		reset_col = 2;
	        		reset_flag = true;
	        		return;
	        	}
	        	// K can be entered here only while the generation is still at I. Any other
	        	// starting status must go through the DTS detail screen.
	        	if (new_value.toUpperCase().equals("K")) {
	        		if (!order.getField(Ledger.ORDER_STATUS,getGen(row)).equals("I")) {
	        			String err_msg = "Use Direct Through Stock Detail screen to change status to Direct Through Stock!";
	        			EclipseOptionPane.showErrorMessage("DTSstatus3",order_entry,err_msg);
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        	} else if (new_value.toUpperCase().equals("B") &&
	        		order.getField(Ledger.ORDER_STATUS, getGen(row)).equals("K")) {
	        		int ret_val = EclipseOptionPane.showConfirmDialog("Return Bid", order_entry, "Do you want to return the order status from Direct Through Stock to Bid?", "Confirm Status Change", 5, 2);
	        		if (ret_val != 6) {
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        	} else if (!order.getField(Ledger.INVOICE_ID,getGen(row)).equals("") &&
	        		     !new_value.equals("I") && order.getMode().equals("S")) {
	        		if (!closed_open_ok) {
	        			Toolkit.getDefaultToolkit().beep();
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        		if (order.isDTSSalesOrder()) {
	        			if (new_value.equals("B")) {
		        			String err_msg = "Cannot return a Direct Through Stock Sales Order that has been invoiced to a Bid.";
		        			EclipseOptionPane.showErrorMessage("DTSInvoiceToBid",order_entry,err_msg);
		        			reset_col = 2;
		        			reset_flag = true;
		        			return;
	        			}
	        		}
	        		String msg = "Order?";
	        		if(new_value.equals("B")) {
	        			msg = "Bid?";
	        		}
	        		int ret_val = EclipseOptionPane.showConfirmDialog(
	        				"Return Invoice", order_entry, "Do you want to return the order status from Invoice to "+msg, "Confirm Status Change", 5, 2);
	        		if (ret_val != 6) {
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        	} else if (order.getMode().equals("P") &&
	        			(old_value.equalsIgnoreCase("R")) && (!new_value.equals("R"))) {
        			if (!closed_open_ok) {
	        			Toolkit.getDefaultToolkit().beep();
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        	} else if (order.getMode().equals("T") && new_value.equals("O")) {
        			if ((old_value.equalsIgnoreCase("R") ||
        				old_value.equalsIgnoreCase("S"))) {
	        			if (!closed_open_ok) {
		        			Toolkit.getDefaultToolkit().beep();
		        			reset_col = 2;
		        			reset_flag = true;
		        			return;
		        		}
        			}
	        		if (order.isDTSShipment()) {
	        			if (old_value.equalsIgnoreCase("X")) {
	        				EclipseOptionPane.showErrorMessage("DTSXferCanceled", order_entry,
			        				"Cannot re-open a Direct Through Stock Transfer after it has been Cancelled.");
		        			reset_col = 2;
		        			reset_flag = true;
	        				return;
	        			} else if (order.DTSAllocatedQty()) {
			        		EclipseOptionPane.showErrorMessage("DTSXferShipped", order_entry,
			        				"Cannot re-open a Direct Through Stock Transfer after items have\n"+
			        				"been shipped to the customer, transfered or adjusted.");
		        			reset_col = 2;
		        			reset_flag = true;
			        		return;
	        			}
	        		}
              } else if (new_value.toUpperCase().equals("P")) {
            	  // Pick-Up Now is refused from D with only a beep.
            	  if (old_value.equals("D")) {
            		  reset_flag = true;
          			  Toolkit.getDefaultToolkit().beep();
          			  reset_select_flag = true;
          			  return;
            	  }
            	 
            	  if (order.getField(Ledger.EXPORT_ONLY).toString().equals("1")) {
                	  reset_flag = true;
            		  String message = "Export orders cannot have a status of Pick-Up Now.";
            		  EclipseOptionPane.showErrorMessage("pickUpExport", order_entry, message);
            		  reset_select_flag = true;
            		  return;
            	  }
            	  // Same temporary-status pattern as for I: Bid or cancelled goes to C, then the
            	  // new status is written only for the commitment check.
            	  boolean bidToCall = false;
            	  String svStat = order.getField(Ledger.ORDER_STATUS, getGen(row));
            	  b_o_status = svStat.equals("B") || svStat.equals("X");
            	  if (b_o_status) {
            		  error = OrderTools.updateStatus(order_entry, order, "C",
            				  getGen(row), "", "", abc_logged, ledger_gen.getReturnAuthOK());
            		  if ((error.isEmpty()) && 
            				  !(svStat.equals(order.getField(Ledger.ORDER_STATUS, getGen(row))))) {
            			  bidToCall = true;
            		  } else {
            			  reset_col = 2;
            			  reset_flag = true;
            			  order.setField(Ledger.ORDER_STATUS, getGen(row), svStat);
            			  return;
            		  }
            	  }
            	  
            	  order.setField(Ledger.ORDER_STATUS, getGen(row), "P");
            	  if (!checkOverCommit(row)) {
            		  if (b_o_status) {
            			  OrderTools.updateStatus(order_entry, order, svStat,
            					  getGen(row), "", "", abc_logged, ledger_gen.getReturnAuthOK());
            		  }
            		  reset_col = 2;
            		  reset_flag = true;
            		  order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
            		  return;
            	  }
            	  if (bidToCall) {
            		  svStat = "C";
            	  }
            	  order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
            	  
            	  authCreditCard();
              } else if (new_value.toUpperCase().equals("D")) {
            	  // createDirect's result becomes reset_flag directly, and none of the shared
            	  // steps below run.
            	  reset_flag = createDirect(true);
            	  return;
              }
           }

           String svShipDate = order.getField(Ledger.SHIP_DATE);
           // A ship date is asked for when reopening from X or when the stored date is out of
           // range, but only if the order is invoiced or the target is D. The loop repeats until a
           // date in an open GL period is given. Cancelling the input refuses the edit.
           if ((old_value.equals("X") ||
        	    order.getEField(Ledger.SHIP_DATE).toInt()==0 ||
        	    order.getEField(Ledger.SHIP_DATE).toInt()>99999) &&
        	    (order.getEField(Ledger.INVOICE_ID).toBoolean() ||
        	    new_value.equals("D"))) {
	            DateInput dfield = new DateInput("dfield");
	            dfield.setPreferredWidth(10);
	            String shipDate = "";
	            while (shipDate.equals("")) {
	            	EDynArray e = EclipseOptionPane.showInputDialog("df", order_entry, "Enter Shipdate", dfield);
	            	if (e==null || e.toString().equals("")) {
	            		reset_flag = true;
	            		reset_col = 2;
	            		return;
	            	}
	            	// Only the first value of the dialog result is used as the date.
	            	shipDate = e.toString(1,1,1);
	            	if (!shipDate.equals("")) {
	            		if (!GLAuto.checkGLPost(shipDate, order.getID())) {
	            			EclipseOptionPane.showErrorMessage("err", order_entry,
	            			"Shipdate is in closed accounting period.");
	            			shipDate = "";
	            		}
	            	}
             }
             order.setField(Ledger.SHIP_DATE, shipDate);
           }
           
           if (order.getMode().equals("T")) {
        	   if (new_value.equals(old_value)) {
               		reset_col = 2;
               		reset_flag = true;
               		return;
               }
        	   // Generations 1 and 2 are each other's pair on a transfer. Any other generation has
        	   // no pair, shown as 0.
        	   int cgen = getGen(row);
        	   int otherGen = 0;
        	   if (cgen == 1) {
        		   otherGen = 2;
        	   } else if (cgen == 2) {
        		   otherGen = 1;
        	   }
        	   
        	   // Reopening a cancelled, numbered transfer generation asks to confirm it and then
        	   // its paired generation if that one is also X. A 0 answer restores the saved ship
        	   // date and refuses the edit.
        	   if ((! order.getField(Ledger.INVOICE_ID,cgen).trim().equals("")) &&
        	      (!new_value.equals("S") && !new_value.equals("R")) && (old_value.equals("X"))) {
        		   String msg = "Return Transfer # "+order.getID()+"."+
        	                    Tools.padRight(order.getField(Ledger.INVOICE_ID, cgen),'0',3)+" to order?";
        		   int opt = EclipseOptionPane.showConfirmDialog("cc",order_entry,
                     		msg,
                     		"Return Transfer Confirm",
                     		 2);
           	        if (opt==0) {
           	        	order.setField(Ledger.SHIP_DATE,cgen,svShipDate);
                        reset_col = 2;
                        reset_flag = true;
                        return;
               	    }
           	        if (otherGen > 0) {
           	        	if (order.getField(Ledger.ORDER_STATUS, otherGen).equals("X")) {
           	        		msg = "Return Transfer # "+order.getID()+"."+
           	        				Tools.padRight(order.getField(Ledger.INVOICE_ID, otherGen),'0',3)+" to order?";
           	        		opt = EclipseOptionPane.showConfirmDialog("cc",order_entry,
         	                		msg,
         	                		"Return Transfer Confirm",
         	                		 2);
                 	        if (opt==0) {
                 	        	order.setField(Ledger.SHIP_DATE,cgen,svShipDate);
                                reset_col = 2;
                                reset_flag = true;
                                return;
                        	}

           	        	}
                   
           	        }
           } else if (new_value.equals("S")) {
        	  	// Setting S on a non-transfer order also runs the commitment check on a temporary
        	  	// write, then restores the old status.
        	  	String svStat = order.getField(Ledger.ORDER_STATUS,getGen(row));
            	order.setField(Ledger.ORDER_STATUS,getGen(row),"S");
            	if (!checkOverCommit(row)) {
            		reset_col = 2;
            		reset_flag = true;
            		order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           			return;
            	}
            	order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           }
        }
        // Serial numbers are reloaded for I, R and P, using the generation saved at the start.
        if ((new_value.toUpperCase().equals("I")) || (new_value.toUpperCase().equals("R")) || (new_value.toUpperCase().equals("P"))) {
        	order_entry.getSerialNumbers(save_gen,false);
        }
        if (new_value.equals("I") && old_value.equals("D")) {
            EDynArray item_list = order.getEField(Ledger.ITEMS_ON_GEN,save_gen).raise(2);
            // Item IDs are counted by the value-mark delimiter, char 254.
            int itemsOnGen = Tools.dcount(item_list,(char) 254);
            for (int x = 1; x <= itemsOnGen; x++) {
            	LedgerDetail det = LedgerDetail.readLedgerDetail(
                        order.getID(),item_list.get(x).toString());
                if ((det.getField(LedgerDetail.PROD_PRINT_MTR).equals("1")) && 
                    (det.getField(LedgerDetail.HEAT_NUM).isEmpty()) &&
                    (Integer.parseInt(det.getField(LedgerDetail.QTY_ORDERED))!=0) &&
                    (Tools.isNumeric(det.getField(LedgerDetail.PRODUCT_ID)))) {
                    SOEHeatNumbers dialog = new SOEHeatNumbers(order,false);
                    EclipseWindowController.showDialog(order_entry, dialog, true);
                    break;
                }
            }
        }
        updateStatus(new_value,row,old_display,old_value,abc_logged);
        
        //set up the queue if possible at this point        
        if (new_value.toUpperCase().equals("S") && 
        		(!order.getMode().equals("T"))) {
        	int ship_date = 0;
        	int rgen = getGen(row);
        	if (rgen>0) {
        		ship_date = order.getEField(Ledger.SHIP_DATE,rgen).toInt();
        	}
        	// The count queue loads only when the ship date is positive and below 99999. A
        	// non-positive generation leaves the date at 0, which skips it.
        	if (ship_date>0 && ship_date<99999) {
	        	OrderTools.loadCountQueue(order,order_entry,ship_date);
        	}
        }

// Receiving through checkPOReceiveBranch clears audit_log, so no log entry is added for it.
if (audit_log){
		order.addLogMV(order.getGen());
}
 // mark the row as logged
 if (abc_logged.equals("")){
	// The row is marked once. Later changes on the same row then pass "1" to updateStatus.
	table.setAdditionalData("ABC_LOGGED","1",row); 
 } 
}
    }

}
