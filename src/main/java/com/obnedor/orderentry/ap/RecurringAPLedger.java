/*
 * Edits one recurring payables entry held as two dynamic-array records, a ledger record and a
 * payables record. The constructor copies both records so edits stay local until a save writes
 * them back into the caller's arrays. When the frame opens, frameOpened fetches the difference
 * list and the subledger setting, then loadData builds a new record from the selected vendor or a
 * template, or shows an existing one through initControls. Field and grid edits update three
 * parallel arrays of G/L lines and the running G/L total, and displayTotals recomputes the
 * difference and the automatic approval flag. Saving verifies the data, may post the remaining
 * difference, rebuilds the ledger's G/L postings from the grid, adds freight, tax and payables
 * postings through server subroutines, and then copies the results back.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.Authorization;
import com.obnedor.Currency;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.files.GLFile;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Calendar;
import java.util.Date;

public class RecurringAPLedger extends APEntry {

	/**
	 * view_only goes to the superclass, and rec_id identifies this recurring entry; it is sent
	 * along with invoice-number duplicate checks.
	 */
	public RecurringAPLedger(EDynArray ap_led_in, EDynArray ap_ar_in, String rec_id, boolean view_only) {
       super("", view_only);
		super.is_recurring = true;
		this.ap_led_in = ap_led_in;
		this.ap_ar_in = ap_ar_in;
		this.rec_id = rec_id;
		        
        // When both incoming records are empty the entry is new, so saveData verifies and saves
        // even without edits, and loadData builds the record from the selected vendor.
        if(ap_led_in.equals("") && ap_ar_in.equals("")) {
            isNewRecord = true;                 /* Adding a new Ledger Entry */
        }
        // These are working copies; the incoming arrays are only overwritten at the end of a
        // successful save.
        super.ap_led = new EDynArray(ap_led_in);
        super.ap_ar = new EDynArray(ap_ar_in);
    }

	/**
	 * Builds five menus whose items report back to this pane; item 2 of File is kept in
	 * cancel_menu and the currency exchange item in currency.
	 */
	public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[5];
        
        menus[0] = new EMenu("File", 'F');
      menus[0].setParentPane(this);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
        menus[0].addSeparator();
		menus[0].addItem("Exit", 0, 0, this, false, false).setVerifyInputWhenFocusTarget(false);
		cancel_menu = menus[0].getItem(2);
        
        menus[1] = new EMenu("Edit", 'E');
      menus[1].setParentPane(this);
        menus[1].addItem("Notes", KeyEvent.VK_N, 0, this, false, false);
        menus[1].addItem("Advice", KeyEvent.VK_A, 0, this, false, false);
        
        menus[2] = new EMenu("G/L", 'G');
      menus[2].setParentPane(this);
        menus[2].addItem("Expense Distribution", KeyEvent.VK_P, 0, this, true, false);
        
        menus[3] = new EMenu("Inquiries", 'Q');
      menus[3].setParentPane(this);
        menus[3].addItem("A/P Inquiry", KeyEvent.VK_A, 0, this, false, false);
        menus[3].addItem("A/P Ledger", KeyEvent.VK_R, 0, this, false, false);
        menus[3].addItem("Vendor Inventory History", KeyEvent.VK_V, 0, this, false, false);
        menus[3].addItem("Vendor Notes", KeyEvent.VK_D, 0, this, false, false);
        menus[3].addItem("View Vendor Activity", KeyEvent.VK_W, 0, this, false, false);
        menus[3].addItem("Enter Vendor Activity", KeyEvent.VK_E, 0, this, false, false);
        menus[3].addItem("Additional Address Information", KeyEvent.VK_F5, 0, this, false, false);
                                
        menus[4] = new EMenu("Currency",'C');
        menus[4].addItem("Currency Exchange", KeyEvent.VK_C, 0, this, true, false);
        currency = menus[4].getItem(0);
        
        return(menus);
    }
	private void calcTerms(NumberInput input) {
	    EclipseSubroutine sbr;
	    // An edited amount input left blank is reset to zero, since the arithmetic below parses
	    // every amount with Double.parseDouble and an empty string would throw
	    // NumberFormatException.
	    if(input != null)
	        if(input.getID().equals(""))
            	input.setValue("0", "0.00", false);
        try {
            // Argument slots are 0 terms, 1 invoice date, 3 due date in and out, and 5 the module;
            // the subroutine returns the discount date in slot 2 and the discount percent in slot
            // 4.
            sbr = new EclipseSubroutine("CALCDISCDATA", 6);
            sbr.setArg(0, ap_payment_terms);
            sbr.setArg(1, super.invoice_date.getEclipseDate());
            sbr.setArg(3, super.due_date.getEclipseDate());
            sbr.setArg(5, "AP");
            sbr.call();
            String disc_date = sbr.getArg(2);
            String disc_perc = sbr.getArg(4);
            super.due_date.setDate(sbr.getArg(3));
            
            // Make sure disc perc is numeric, before parsing as a double.
            if(!Tools.isNumeric(disc_perc))
                disc_perc = "0";
            // A nonzero discount percent moves the due date to the discount date, and the pay date
            // then follows the due date unless the user overrode it.
            if(Double.parseDouble(disc_perc) + 0.0 != 0.0)
                super.due_date.setDate(disc_date);
            if(!super.pay_date.isOverriden())
                 super.pay_date.setDate(super.due_date.getEclipseDate());
            // Discount is taken on the invoice amount less deductions, freight and tax, e.g. 100 -
            // 0 - 5 - 5 = 90 as the base; the percent is passed through oconvMR with 2 before the
            // division by 100.
            if(!super.disc_amt.isOverriden()) {
                Double damt = Double.parseDouble(super.invoice_amt.getID()) - 
                    Double.parseDouble(super.deduct_amt.getID()) - 
                    Double.parseDouble(super.freight_amt.getID()) - 
                    Double.parseDouble(super.tax_amt.getID());
                super.disc_amt.setValue(Tools.iconvMR(damt.doubleValue() *
                  Double.parseDouble(Tools.oconvMR(disc_perc, 2))/100.0, 0));
            }
            // Payment amount and totals both depend on the discount just set, so they are
            // refreshed last.
            displayPaymentAmount();
            displayTotals();
        }
        catch (SessionException e) {
            LOGGER.error("Failed to complete call to subroutine CALCDISCDATA.", e);
        }
	}
	/**
	 * Asks the server to add a G/L posting of the given type and amount to the ledger record, sent
	 * as a string in slot 5 and returned in the same slot. On a SessionException it returns an
	 * empty array, which saveData treats as failure and stops the save.
	 */
	private EDynArray ledGLAutopost(String posting_id, String dsc_amt, EDynArray ap_led) {
	    EDynArray led = new EDynArray("");
        EclipseSubroutine sbr;
        try {
            sbr = new EclipseSubroutine("JAVA.LED.GL.AUTOPOST", 6);
            sbr.setArg(0, ap_id);
            sbr.setArg(1, "1");
            sbr.setArg(2, super.branch.getID());
            sbr.setArg(3, posting_id);
            sbr.setArg(4, dsc_amt);
            sbr.setArg(5, ap_led.toString());
            sbr.call();
            led = new EDynArray(sbr.getArg(5));
        }
        catch (SessionException e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.LED.GL.AUTOPOST.", e);
        }
        return(led);
	}
	/**
	 * Takes the over/short dollar and percent limits from the ship-to entity, then falls back to
	 * the bill-to entity and then to the AP.OVER.SHORT control record. A zero at any level counts
	 * as unset, so an entity that really holds zero falls through as well.
	 */
	private void updateOverShortVars() {
        os_perc = cuss.getField(Entity.OVER_SHORT_PCT).toDouble() + 0.0;
        os_dolr = cuss.getField(Entity.OVER_SHORT_DOL).toDouble() + 0.0;

        if(os_perc.doubleValue() == 0)
            os_perc = cus.getField(Entity.OVER_SHORT_PCT).toDouble() + 0.0;
        if(os_dolr.doubleValue() == 0)
            os_dolr = cus.getField(Entity.OVER_SHORT_DOL).toDouble() + 0.0;
        if(os_perc.doubleValue() == 0)
            os_perc = Tools.readControlRecord("AP.OVER.SHORT").get(1, 1, 1).toDouble();
        if(os_dolr.doubleValue() == 0)
            os_dolr = Tools.readControlRecord("AP.OVER.SHORT").get(1, 1, 2).toDouble();
	}
	/**
	 * Lets the user pick the account for the nonzero totals difference and adds the difference to
	 * the grid arrays, so it is reconciled before saving. Returns false when the dialog is
	 * cancelled, which makes verifyData, and so saveData, fail.
	 */
	private boolean postDiff() {
	    updateOverShortVars();

	    EDynArray diff_list = new EDynArray(diff_choices);
		Double rec_diff = (!super.totals_diff.getID().equals(""))? 
		        Double.parseDouble(super.totals_diff.getID()): 0.0;
		// The over/short account is offered, at the top of the list, only when the difference is
		// within both limits; a difference of 2 on a total of 90 compares 2/90*1000 ≈ 22.2 against
		// os_perc. A zero total skips the tests and allows it.
		if(!osap_id.equals("")) {
	        boolean os_ok = true;
	        Double inv = (!super.totals_total.getID().equals(""))? 
	                Double.parseDouble(super.totals_total.getID()): 0.0;
	        if(inv != 0.0)
	            os_ok = (Math.abs(rec_diff) < os_dolr.doubleValue() &&
	                Math.abs(rec_diff/inv * 1000.0) < os_perc.doubleValue());
	        if(os_ok)
	            diff_list.insert(1, 1, osap_id);
	    }
	    int dflt = 1;
	    if(!diff_gl_no.equals("")) {
	        dflt = Tools.locate(diff_gl_no, diff_list.get(1).raise(1), 1);
	        if(dflt <= 0)
	            dflt = 1;
	    }
	    // Display Select dialog.
        String strTitle = " Post Difference to ";
        EDynArray items = Tools.convertIDS(diff_list, "TGENLED;X;3;3");
        MenuTableDialog table = new MenuTableDialog(this, strTitle,
            items.get(2), items.get(1));
        table.setResizeWindowToFitTitle(true);
        table.showDialog();
        String id = table.getSelectedID().toString();

	    if(id.equals(""))
	        return(false);

	    // User picked some item, must be diff_gl or OS string
	    String gl_id = super.branch.getID() + "~" + id;
	    int pos = Tools.locate(gl_id, gl_nos, 1);
	    // If this branch and account already has a line, the difference is added to it; otherwise
	    // the negated locate result gives the line to write, and the new line is tagged APDIFF
	    // unless it is the over/short account, whose posting id stays empty.
	    if(pos > 0)                                       // Found it, just modify G/L amount.
	        gl_amts.set(pos, gl_amts.get(pos).toDouble() + rec_diff);
	    else {
	        String sp_id = "";
	        if(!id.equals(osap_id))                     	// Add to regular G/L nums
	            sp_id = "APDIFF";
	        pos *= -1;
	        
	        gl_sps.set(pos, sp_id);
	        gl_nos.set(pos, gl_id);
	        gl_amts.set(pos, rec_diff);
	    }
	    // Posting to over/short approves the entry unless approval was set by hand.
	    if(id.equals(osap_id)) // OS Posted, set approved Y
	    	if(!super.approved.isOverriden())
	    		super.approved.setValue(new EDynArray(YES));
	    // Keeping ap_totals_gl in step makes the next displayTotals show a zero difference.
	    ap_totals_gl += rec_diff;
	    // Successfully posted. 
	    return(true);
	}
	/**
	 * Checks run in this order and stop at the first failure with a message: totals required on a
	 * new entry, invoice number required, remaining difference posted, and a branch on every G/L
	 * line.
	 */
	private boolean verifyData() {
        if(isNewRecord) {
            // If this is a new ledger entry, require entered totals information.
            Double inv_amount = (!super.invoice_amt.getID().equals(""))? 
                    Double.parseDouble(super.invoice_amt.getID()): 0.0;
            Double pay_amount = (!super.payment_amt.getID().equals(""))? 
                Double.parseDouble(super.payment_amt.getID()): 0.0;
            if(inv_amount.doubleValue() == 0.0 && pay_amount.doubleValue() == 0.0 &&
                ap_totals_po == 0.0 && ap_totals_gl == 0.0) {
                EclipseOptionPane.showErrorMessage("ledger_record_error", this, 
                    "Totals information is required.", getTitle());
                return(false);
            }
        }
        
        if(invoice_number.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("inv_number_err", this, 
                "Invoice # is Required", getTitle());
            invoice_number.requestFocus();
            return(false);
        }
        // Post any remaining difference to proper G/L account.
        Double val = (!super.totals_diff.getID().equals(""))? 
            Double.parseDouble(super.totals_diff.getID()): 0.0;
        if(val.doubleValue() != 0.0) {
           if(!postDiff())
                return(false);
        }
        // There is one last verification to be done. For each G/L number entered,
        // the branch number must be entered as well.
        int gl_ct = Tools.dcount(gl_nos, '\u00fe');
        for(int gn = 1; gn <= gl_ct; gn++) {
            if(!Tools.trim(Tools.field(gl_nos.get(gn), "~", 2)).equals("")) {
                if(Tools.trim(Tools.field(gl_nos.get(gn), "~", 1)).equals("")) {
                    EclipseOptionPane.showErrorMessage("gl_table_err", this, 
                        "All G/L Branches are required", getTitle());
                    return(false);
                }
            }
        }
        return(true);    // Successfully got past all error checking.
	}
    /**
     * Runs only for editable entries that have edits or are new; otherwise it returns true with
     * nothing written. After verification it copies screen values into ledger and payables fields
     * and rebuilds the G/L postings. Only on complete success does it copy both records back to
     * the caller's arrays and set the save return value.
     */
    protected boolean saveData() {
        if(!super.view_only) {
            if (changed || isNewRecord) {
                if (!verifyData())
                	return (false);
                // Start with the ledger record info:
                ap_led.set(1, super.bt_entity.getID());
                String ap_br = super.branch.getID();
                // The same branch is written to three values of field 2.
                ap_led.set(2, ap_br + "\u00fc" + ap_br + "\u00fc" + ap_br);
                Date d = java.util.Calendar.getInstance().getTime();
                ap_led.set(4, ToolsDateTime.convertDateJavaToEclipse(d));                
                ap_led.set(5, super.st_entity.getID());
                ap_led.set(8, "1");
                ap_led.set(9, super.pay_date.getEclipseDate());
                ap_led.set(10, super.invoice_date.getEclipseDate());
                ap_led.set(12, "1");
                ap_led.set(13, super.invoice_number.getID());
                // Amounts on screen are in the vendor's currency; ledger fields get them
                // multiplied by the exchange rate.
                ap_led.set(14, convertAmountMultipliedByRate(super.invoice_amt.getID()));
                ap_led.set(20, super.due_date.getEclipseDate());
                ap_led.set(21, super.due_date.getEclipseDate());
                ap_led.set(23, super.post_date.getEclipseDate());
                
                // Reload batch, in case it changed. If new entry, keep batch number
                // previously used, from select vendor. this entry has batch entered.
                String ap_batch = super.select_vendor.getBatch();
                // Batch choice example: with stored empty, selector B1 and batch input B2, field
                // 28 first becomes B1, then the input differs from the selector, so B2 is stored.
                // If the input equals the selector batch, a stored batch is kept.
                if(ap_led.get(28).equals("")) {
                	ap_led.set(28, ap_batch);
                }
                if(ap_led.get(28).equals("") 
                		|| !super.apBatchId.getID().equals(ap_batch)) {
	                ap_led.set(28, super.apBatchId.getID());
                }
                ap_led.set(29, super.payment_terms.getID());
                ap_led.set(30, super.approved.getID());
                ap_led.set(31, super.approved.isOverriden() ? "1" : "");
                // Save ID  info if it does not have any, use id of the user.
                if(ap_led.get(73).equals(""))
                    ap_led.set(73, EclipseSession.getUserID());
                ap_led.set(74, super.advice.toString());
                
                // Now the A/R record
                ap_ar.set(9, Tools.iconvMR(Double.parseDouble(
                    super.disc_amt.getID()) * ap_currency.getRate(), 0));
                ap_ar.set(10, super.bt_entity.getID());
                ap_ar.set(12, super.due_date.getEclipseDate());
                ap_ar.set(13, super.post_date.getEclipseDate());
                ap_ar.set(15, super.st_entity.getID());
                ap_ar.set(19, super.disc_amt.isOverriden() ? "1" : "");
                EDynArray split_amts = new EDynArray();
                split_amts.append(1, super.payment_amt.getID());
                split_amts.set(1, 2, super.disc_amt.getID());
                split_amts.set(1, 3, super.deduct_amt.getID());
                ap_ar.set(21, split_amts);
                ap_ar.set(22, super.pay_date.getEclipseDate());
                ap_ar.set(23, super.pay_date.isOverriden() ? "1" : "");
                // Fields 24, 25 and 26 hold parallel lists of posting ids, branch~G/L numbers and
                // amounts. Clearing them makes each save rebuild every posting from the grid and
                // the autoposts rather than add to the previous ones.
                ap_led.set(24, "");
                ap_led.set(25, "");
                ap_led.set(26, "");
                                            
                // Collect amounts into one big G/L Dyn Array.
                String gl_no = null;
                Double gl_amt = null;
                int gn_ct = Tools.dcount(gl_nos, '\u00fe');
                // Lines without a G/L number are skipped. Lines with the same account merge into
                // one posting when this line has a non-empty posting id and neither id starts with
                // '^', or when the posting ids are equal. Otherwise the search continues after the
                // match, and if no partner is found the negated locate result is the slot for a
                // new posting.
                for(int gn = 1; gn <= gn_ct; gn++) {
                    gl_no = gl_nos.get(gn).toString();
                    gl_amt = Double.parseDouble(
                    	convertAmountMultipliedByRate(gl_amts.get(gn).equals("") ? "0" : gl_amts.get(gn).toString()));
                    if(!Tools.field(gl_no, "~", 2).equals("")) {
                        int pos;
                        int spos = 1;
                        boolean doLoop = false;
                        while(true) {
                            doLoop = false;
                            pos = Tools.locate(gl_no, ap_led.get(25, 1).raise(2), spos);
                            if(pos > 0) {
	                            if(!gl_sps.get(gn).equals("") && gl_sps.get(gn).toString().charAt(0) != '^' && 
	                                    ap_led.get(24, 1, pos).toString().charAt(0) != '^') { 
	                                ap_led.set(26, 1, pos, ap_led.get(26, 1, pos).toDouble() + gl_amt.doubleValue());
	                            } else if(gl_sps.get(gn).equals(ap_led.get(24, 1, pos))) {
	                                ap_led.set(26, 1, pos, ap_led.get(26, 1, pos).toDouble() + gl_amt.doubleValue());
	                            } else {
	                                spos = pos + 1;
	                                doLoop = true;
	                            }
                            } else {
                                pos *= -1;
                                ap_led.set(24, 1, pos, gl_sps.get(gn));
                                ap_led.set(25, 1, pos, gl_no);
                                ap_led.set(26, 1, pos, gl_amt);
                            }
                            if(!doLoop) {
                                break;
                            }
                        }
                    }
                }

	            // Create G/L entries for Tax & Freight.
	            // Make sure to convert back to native currency.
	            EDynArray temp = null;
	            // Freight and tax are posted only when nonzero, with amounts converted by the rate
	            // before the server call; an empty result aborts the save and leaves the caller's
	            // records untouched.
	            if(Double.parseDouble(super.freight_amt.getID().toString()) + 0.0 != 0.0) {
	                temp = ledGLAutopost("FGHT.IN", 
	                    Tools.iconvMR(Double.parseDouble(super.freight_amt.getID().toString()) * ap_currency.getRate(), 0), 
	                    ap_led);
	                if(temp.equals("")) {
	                    return(false);
	                }
	                ap_led.setValue(temp);
	            }
	            if(Double.parseDouble(super.tax_amt.getID().toString()) + 0.0 != 0.0) {
	                temp = ledGLAutopost("TAX.IN", 
	                    Tools.iconvMR(Double.parseDouble(super.tax_amt.getID().toString()) * ap_currency.getRate(), 0), 
	                    ap_led);
	                if(temp.equals("")) {
	                    return(false);
	                }
	                ap_led.setValue(temp);
	            }
	            // Calculate the A/P account amount
	            Double ap_amt = -Tools.sum(ap_led.get(26));
	    	 
	            // Create G/L entries for Payables.
	            temp = ledGLAutopost("AP", ap_amt.toString(), ap_led);
	            // The payables posting is the negated sum of every amount already in field 26, so
	            // it offsets them; e.g. postings of 85, 5 and 5 give an AP amount of -95.
	            if(! temp.equals("")) {
	                ap_led.setValue(temp);
	            }  else {
	            	return(false);
	            }
	            // Writing back only here means a failure anywhere above leaves the caller's
	            // records as they were.
	            ap_led_in.setValue(ap_led);
	            ap_ar_in.setValue(ap_ar);
                changed = false;
                if(isNewRecord)
                    isNewRecord = false;
                setReturnValue("save");
            }
        }
        return(true);
    }
    /**
     * Closes at once when nothing is unsaved; otherwise it asks through verifySave.
     */
    public boolean windowCloseAllowed() {
        boolean close_window = false;
        if(!changed && !isNewRecord)
            close_window = true;
        else
            close_window = verifySave();
        return(close_window);
    }
    /**
     * Yes saves and allows closing only if the save succeeds, No discards the edits and allows
     * closing, and any other answer keeps the window open.
     */
    private boolean verifySave() {
        boolean save_successful = false;
        if(!isNewRecord && !changed)
            save_successful = true;
        else {
            int ans = EclipseOptionPane.showSaveDialog("", this);
            switch (ans) {
            case EclipseOptionPane.YES_OPTION:
                save_successful = saveData();
                break;
            case EclipseOptionPane.NO_OPTION:
                save_successful = true;
                break;
            default:
                break;
            }
        }
        return(save_successful);
    }
    /**
     * Any input change marks the entry dirty unless it is view-only, then the handler reacts by
     * source so that discount, payment amount and totals stay consistent.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        if(!isViewOnly())
            changed = true;
        Object src = evt.getSource();
        // New terms are redisplayed and the discount recalculated; calcTerms gets null so no input
        // is reset to zero.
        if(src.equals(super.payment_terms)) {
            ap_payment_terms = new EDynArray(super.payment_terms.getID());
            displayPaymentTerms();
            calcTerms(null);
        }
        else if(src.equals(super.branch)) {
        	// If the vendor is not allowed in this branch, let them know.
            EclipseSubroutine sbr;
            try {
                sbr = new EclipseSubroutine("ENTITY.BR.CHK.AUTH", 3);
                sbr.setArg(0, super.bt_entity.getID());
                sbr.setArg(1, super.branch.getID());
                sbr.call();
                // A result other than "1" rejects the branch and restores the previous selection.
                if(!sbr.getArg(2).equals("1")) {
                    EclipseOptionPane.showErrorMessage("br_err", this, 
                        "Vendor not allowed in this branch!", getTitle());
                    branch.setSelectedBranches(new EDynArray(evt.getOldID()));
                    branch.requestFocusInWindow();
                }
            }
            catch (SessionException e) {
                LOGGER.error("Failed to complete call to subroutine ENTITY.BR.CHK.AUTH.", e);
            }
        } else if(src.equals(super.invoice_number)) {
        	// Display data if there already is a recurring entry with the same number
        	EclipseSubroutine sbr;
        	
        	try {
            	// The new number is sent together with this entry's id; a non-empty id returned in
            	// slot 0 names the recurring record already using the number.
            	String pass_id = evt.getNewID() + "\u00fd" + rec_id;
		        sbr = new EclipseSubroutine("AP.FIND.RECURRING.INVNO",3);
		        sbr.setArg(1, super.bt_entity.getID());
		        sbr.setArg(2, pass_id);
		        sbr.call();
		        if (!sbr.getArg(0).equals("")) {
		        	String msg = "Duplicate Invoice Number : " + evt.getNewID() + " - Recurring ";
		        	msg = msg + "AP Record - " + sbr.getArg(0);
		        	// The message is shown only when this number differs from the last one tried,
		        	// so the same duplicate entered twice in a row does not repeat the dialog; the
		        	// number is reverted either way.
		        	if (!possible_inv_number.equals(evt.getNewID()))
		        		EclipseOptionPane.showErrorMessage("inv_number_err", 
		        				this, msg, getTitle());
		            super.invoice_number.setValue(evt.getOldID());
		            super.invoice_number.requestFocus();
		        }
            	possible_inv_number = evt.getNewID();
        	}
        	catch (SessionException e) {
        		LOGGER.error("Failed to complete call to subroutine AP.FIND.RECURRING.INVNO.", e);
        	}
        }
        else if(src.equals(super.invoice_amt))
            calcTerms(super.invoice_amt);
        else if(src.equals(super.freight_amt)) {
            // A freight-allowed vendor only gets a warning, and the freight amount is still
            // accepted.
            if(fght_allowed.equals("1")) {
                EclipseOptionPane.showErrorMessage("freight_amt_err", this, 
                    "Warning!!  Vendor is Freight Allowed!!", getTitle());
            }
            calcTerms(super.freight_amt);
        }
        else if(src.equals(super.tax_amt))
            calcTerms(super.tax_amt);
        else if(src.equals(super.disc_amt)) {
            // Clearing the discount hands it back to calcTerms; any entered value is kept as an
            // override that calcTerms will not replace.
            if(super.disc_amt.getID().equals("")) {
                super.disc_amt.setOverriden(false);
                calcTerms(null);
            }
            else {
                super.disc_amt.setOverriden(true);
                displayPaymentAmount();
                displayTotals();
            }
        }
        else if(src.equals(super.approved)) {
        	// Turning approval on for an entry that was not originally approved needs the
        	// AP.MANUAL.APPROVE key or a user authorised in the dialog. With no user, approval is
        	// reset to NO and the override is not set.
        	if (super.approved.getID().equals("1") && !ap_orig_apprvd.equals("1")) {
               boolean change_ok = Authorization.checkKey("AP.MANUAL.APPROVE");
               if(!change_ok) {
                   String usr = Authorization.getAuthorization(this, 
                       "Not Authorized to Manually Approve Payables.", 
                       "AP.MANUAL.APPROVE", 0);
                   if("".equals(usr)) {
                       super.approved.setValue(new EDynArray(NO));
                       return;
                   }
               }
        	}
            // Marked as overridden so that displayTotals stops resetting approval from the
            // difference.
            super.approved.setOverriden(true);
            displayTotals();
        }
    }
    public void tableRowChanged(TableRowEvent evt) {
        changed = true;
        int line = evt.getRow() + 1;            // Row is Java, line is Eclipse.
        switch(evt.getType()) {
        case 0:                                 // Row inserted
            gl_sps.insert(line, "");
            gl_nos.insert(line, "");
            gl_amts.insert(line, "");
            break;
        case 1:                                 // Row deleted
            // A deleted line's amount leaves the G/L total before the arrays shift.
            ap_totals_gl -= gl_amts.get(line).toDouble();
            gl_sps.delete(line);
            gl_nos.delete(line);
            gl_amts.delete(line);
            displayTotals();
            break;
            
        }
    }
    /**
     * Validates and stores one edited grid cell; columns 0 to 3 are branch, G/L number, subledger
     * and amount. Rejected entries are written back to the cell as the old id and old display
     * text.
     */
    public void GLValueChanged(TableInputChangeEvent evt){
        int row = evt.getRow();            	// Java row #
        int col = evt.getColumn();
        int line = row + 1;        			// Eclipse row #
        
        if(col == 0) {             // Branches
            String gl_br = Tools.trim(evt.getNewID());
            // Only the branch part of branch~G/L is replaced, so the account is kept.
            gl_nos.set(line, gl_br + "~" + Tools.field(gl_nos.get(line), "~", 2));
        } else if(col == 1) {      // G/L Number goes into system.
            String id = evt.getNewID();
            // The account must exist, must not be one of the four standard postings, and must be
            // active and AP-allowed; any failure restores the old cell value and leaves gl_nos
            // unchanged.
            EDynArray tst_rec = Tools.readRecord("GENLED", id);
            if(tst_rec == null) {
            	gl_table.setValueAtAbsolute(evt.getOldID() + "\u00fc" + evt.getOldDisplayString(), row, col, false);
            	return;
            }
           if (id.equals(GLAuto.getPosting(1)) || id.equals(GLAuto.getPosting(2)) ||
        		id.equals(GLAuto.getPosting(3)) || id.equals(GLAuto.getPosting(11))) {
                EclipseOptionPane.showMessageDialog("G/L Is Standard", this, 
                		"G/L Account cannot be a Standard Posting.", 
                		"A/P Entry Recurrring", EclipseOptionPane.ERROR_MESSAGE);
                gl_table.setValueAtAbsolute(evt.getOldID() + "\u00fc" + evt.getOldDisplayString(), 
                	row, col, false);
            	return;
            }
            // Make sure G/L is Allowed/Active
			if (!tst_rec.get(GLFile.ACTIVE).equals("1") ||
				!tst_rec.get(GLFile.AP_ALLOWED).equals("1")) {
				gl_table.setValueAtAbsolute(evt.getOldID() + "\u00fc" + evt.getOldDisplayString(), 
					row, col, false);
				return;
			}
            SubGLValidation.getSubledgerAllowedFlag(id);
            try {
                // The display text uses the TGENLED conversion with 3, or with 4 when use_sgl is
                // "1".
                if(!use_sgl.equals("1"))
                    gl_table.setDisplayValueAt(Tools.oconv(id, "TGENLED;X;3;3"), row, col, false);
                else
                    gl_table.setDisplayValueAt(Tools.oconv(id, "TGENLED;X;4;4"), row, col, false);
            }
            catch (SessionException e) {
                e.printStackTrace();
            }
            gl_nos.set(line, Tools.field(gl_nos.get(line), "~", 1) + "~" + id);
        } else if(col == 2) {       	// Reset any value for G/L sps
        	
    		// Make sure a subledger is given where the G/L requires one
            String sub_id = evt.getNewID();
			// A blank subledger is refused when the row's G/L account requires one.
			if (sub_id.equals("") && SubGLValidation.isSubGLRequired(gl_table.getIDValueAt(row,1))) {
				EclipseOptionPane.showErrorMessage("SubLedger required", this, 
						"A SubLedger Account is required.");
				gl_table.setValueAtAbsolute(evt.getOldID() + "\u00fc" + evt.getOldDisplayString(), 
						row, col, false);
				gl_table.selectCellAt(row, col);
				return;
			}

            // Subledger ids are stored with a leading '^', which separates user subledger lines
            // from system posting ids during save and reload.
            gl_sps.set(line, "^" + sub_id);
            // Allow more than 1 Subledger in the subledger column, and if
            // entered, split the current entry into multiple lines.
            EDynArray ids = new EDynArray(evt.getNewID().replace('\u03a0', '\u00fd'));
            EDynArray descs = new EDynArray(evt.getNewDisplayString().replace('\u03a0', '\u00fd'));
            int sl_ct = ids.dcount(1);
            // With three ids, the current row keeps the first, and two rows with the same branch
            // and G/L are inserted below it. Each new row has a blank amount and matching entries
            // inserted into the arrays.
            if(sl_ct > 1) {
                // Store first sub id into current row, insert the rest on subsequent rows.
                gl_table.setValueAtAbsolute(ids.toString(1, 1) + "\u00fc" + descs.toString(1, 1), row, 2, false);
                gl_sps.set(line, "^" + ids.toString(1, 1));                
                Object branch_value = gl_table.getIDValueAt(row, 0);
                Object gl_value = gl_table.getIDValueAt(row, 1); 
                // Get Branch and G/L numbers for inserts.
                int new_row = row + 1;
                
                for(int sl_pos = 2; sl_pos <= sl_ct; sl_pos++) {
                    EDynArray row_data = new EDynArray();
                    row_data.set(1, 1, branch_value);
                    row_data.set(1, 2, gl_value);
                    row_data.set(1, 3, 1, ids.toString(1, sl_pos));
                    row_data.set(1, 3, 2, descs.toString(1, sl_pos));
                    gl_table.insertRow(new_row++, row_data);
                    line++;
                    gl_nos.insert(line, branch_value + "~" + gl_value);
                    gl_sps.insert(line, "^" + ids.toString(1, sl_pos));
                    gl_amts.insert(line, "");
                }
            }
        } else if(col == 3) {       // Set line total amt for overshort purposes.
            // Only the change is added to the G/L total, e.g. old 10 and new 15 adds 5, so the old
            // amount must be read before the array is updated.
            Double amt = (!evt.getNewID().equals(""))? 
                Double.parseDouble(evt.getNewID()): 0.0;
            ap_totals_gl += amt - gl_amts.get(line).toDouble();
            displayTotals();
            gl_amts.set(line, amt.toString());
        }
    }
	/**
	 * Order matters here: the difference list, the over/short id and use_sgl must be loaded before
	 * loadData, because displayGL and postDiff read them.
	 */
	public void frameOpened(EclipseFrameEvent ev) {
        EclipseSubroutine sbr;
        
        MessageDispatcher.addMessageListener("ORDER_VIEWED", this);
        if(!checkGL())
        	closeWindow();
            
        // For over-short, get RTN code of DIFF statement, along with 
		// the Ap Record id for OS differences.
		try {
			sbr = new EclipseSubroutine("AP.GET.DIFF.LIST", 3);
			sbr.call();
			// Slot 0 holds the difference accounts offered by postDiff, and slot 1 the over/short
			// account id.
			diff_choices = new EDynArray(sbr.getArg(0));
			osap_id = sbr.getArg(1);
		}
		catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine AP.GET.DIFF.LIST.", e);
		}

   		// Record used to determine Subledger information.
   		use_sgl = Tools.readControlRecord("AP.GL.SDESC").get(1).toString();
		
		loadData();
    }
  	/**
  	 * AP.CHECK.GL reports a problem with "1" in slot 0 and gives its message in slot 2; a
  	 * SessionException leaves the result true.
  	 */
  	private boolean checkGL() {
  		boolean isOK = true;
  		EclipseSubroutine sbr;
  	    try {
  	    	sbr = new EclipseSubroutine("AP.CHECK.GL", 3);
  	    	sbr.setArg(1, "1");
  	    	sbr.call();
  	    	if(sbr.getArg(0).equals("1")) {
  	    		isOK=false;
  	    		EclipseOptionPane.showErrorMessage("gl_acct_err", this, sbr.getArg(2), getTitle());
  	    	}
  	    }
  	    catch (SessionException e) {
  	    	LOGGER.error("Failed to complete call to subroutine AP.CHECK.GL.", e);
  	    }
  	    return(isOK);
  	}
    /**
     * For a new entry the vendor selection runs first. A template is loaded when ap_id is then
     * set, otherwise a fresh record is built, and initControls fills the screen either way.
     */
    private void loadData() {
    	//	retrieve new empty record for ledger record
        if (isNewRecord) {	// NEW RECORD
        	super.selectVendor(false);
            if(!ap_id.equals(""))
                loadTemplate();    // Read Template, in case it was entered.
            else
                initNewLedger();    // Initialize information for a new ledger record
            initControls();            
        } else {			// DETAILS FOR EXISTING RECORD
            initControls();
        }
        // Freight allowed ends up as "1" or empty: numeric values stay as they are, and text
        // counts as allowed when its first word, after the MCU conversion, is ALLOWED.
        fght_allowed = cuss.getField(Entity.VEN_FRT_ALLOWED).toString();
        if(!Tools.isNumeric(fght_allowed, true) && !fght_allowed.equals("")) {
            try {
                tst_terms = Tools.oconv(Tools.field(fght_allowed, " ", 1), "MCU");
            }
            catch (SessionException e) {
                tst_terms = "";
                e.printStackTrace();
            }
            fght_allowed = (tst_terms.equals("ALLOWED"))? "1": "";
        }
    }
    /**
     * Rebuilds the grid arrays from the ledger postings. Lines with an empty or '^' posting id
     * become grid lines, with amounts divided back by the rate and added to ap_totals_gl. An
     * APDIFF line only records its G/L number in diff_gl_no, and other posting ids such as tax and
     * freight are left for their own inputs.
     */
    private void loadReconciledItems() {
        int gn_line;

        // See if any G/L lines or Over Short items were saved into the A/P record.
        if(!ap_led.equals("")) {
            gn_line = 0;
            int gl_ct = Tools.dcount(ap_led.get(25), '\u00fc');
            for(int gn = 1; gn <= gl_ct; gn++) {
                String sp_id = ap_led.get(24, 1, gn).toString();
                if(sp_id.equals("") || sp_id.charAt(0) == '^') {
                	gn_line++;
                	gl_sps.append(gn_line, sp_id);
                	gl_nos.append(gn_line, ap_led.get(25, 1, gn));
                	String gl_amt = convertAmountDividedByRate(ap_led.get(26, 1, gn).toString());
                	gl_amts.append(gn_line, gl_amt);
                	ap_totals_gl += Double.parseDouble(gl_amt);
                } else if(ap_led.get(24, 1, gn).equals("APDIFF")) {
                	diff_gl_no = Tools.field(ap_led.get(25, 1, gn), "~", 2);
                }
            }
        }
    }

    /**
     * Shows the terms and their description from the TTERMS conversion; a failure blanks the
     * label.
     */
    private void displayPaymentTerms() {
        if(ap_payment_terms != null) {
        	super.payment_terms.setValue(ap_payment_terms);
            try {
            	super.terms_label.setText(Tools.oconvs(ap_payment_terms, "TTERMS;X;1;1").toString());
            }
            catch (SessionException e) {
            	super.terms_label.setText("");
                e.printStackTrace();
            }
        }
    }

    /**
     * Payment is invoice minus deductions minus discount, e.g. 100 - 0 - 2 = 98; the field is
     * disabled on every call because its value is derived.
     */
    private void displayPaymentAmount() {
        Double pay_amt = Double.parseDouble(super.invoice_amt.getID()) 
            - Double.parseDouble(super.deduct_amt.getID())
            - Double.parseDouble(super.disc_amt.getID());
        super.payment_amt.setValue(pay_amt.toString());
        super.payment_amt.setEnabled(false);
    }
    /**
     * Builds one table row per grid line: branch, G/L number with description, amount, subledger
     * without its '^', and value 8 from GENLED attribute 31, or N when the record is missing. Only
     * the G/L table gets data; the other tables get empty arrays.
     */
    private void displayGL() {        
        EDynArray gl_data = new EDynArray();
        // Add G/L Info to table
        String gl_br = "", gl_no = "", gl_acct = "", gl_spid = "";
        int gl_ct = Tools.dcount(gl_nos, '\u00fe');
        for(int gn = 1; gn <= gl_ct; gn++) {
            gl_br = Tools.field(gl_nos.get(gn), "~", 1);
            gl_no = Tools.field(gl_nos.get(gn), "~", 2);
            gl_spid = Tools.field(gl_sps.get(gn), "^", 2);
            try {
                if(use_sgl.equals(""))
                    gl_acct = Tools.oconv(gl_no, "TGENLED;X;3;3");
                else
                    gl_acct = Tools.oconv(gl_no, "TGENLED;X;4;4");
            }
            catch (SessionException e) {
                e.printStackTrace();
            }
            EDynArray item = new EDynArray();
            item.append(1, 1, gl_br);
            item.set(1, 2, 1, gl_no);
            item.set(1, 2, 2, gl_acct);
            item.set(1, 4, gl_spid);
            item.set(1, 3, gl_amts.get(gn));
            EDynArray value = Tools.readRecord("GENLED", gl_no, 31);
            if (value != null)
                item.set(1, 8, value.toString());
            else
                item.set(1, 8, "N");
            gl_data.append(gn, item);
        }
        EDynArray tmp = new EDynArray();
		super.setTableData(tmp, tmp, tmp, tmp, tmp, gl_data, tmp, tmp);
    }
    /**
     * Total is invoice less freight, tax and deductions, and the difference is total less the PO
     * and G/L totals, e.g. 100 - 5 - 5 - 0 = 90 and 90 - 0 - 85 = 5. Unless overridden, approval
     * becomes YES only at an exact zero difference, and a change in approval marks the entry
     * dirty.
     */
    private void displayTotals() {
        Double amount = Double.parseDouble(super.invoice_amt.getID()) - 
            Double.parseDouble(super.freight_amt.getID()) -
            Double.parseDouble(super.tax_amt.getID()) - 
            Double.parseDouble(super.deduct_amt.getID());
        super.totals_total.setValue(Double.toString(amount.doubleValue()));
        super.totals_po.setValue(Double.toString(ap_totals_po));
        super.totals_gl.setValue(Double.toString(ap_totals_gl));
        amount = Double.parseDouble(super.totals_total.getID()) - 
            ap_totals_po - ap_totals_gl;
        if(!super.approved.isOverriden()) {
        	String currentState = super.approved.getValue().toString();
        	super.approved.setValue(amount == 0.0? YES: NO);
        	if (! currentState.equals(super.approved.getValue().toString()))
        		changed = true;
        }
        super.totals_diff.setValue(Double.toString(amount.doubleValue()));
    }

    /**
     * Splits the current difference over the bill-to vendor's distribution accounts for a chosen
     * code, appending one grid line per account.
     */
    protected void expDistribution() {
       if(super.view_only) {
            return;    // No Exp Distrib for View Only
        }
        if(cus.getField(Entity.EXP_DIST_CODE).equals( "")) {
            return;                             // No Exp Distr Codes...
        }
        
        MenuTableDialog table = new MenuTableDialog(this, "Exp Distr",
                cus.getField(Entity.EXP_DIST_CODE),
                cus.getField(Entity.EXP_DIST_CODE));
        table.setResizeWindowToFitTitle(true);
        table.showDialog();
        String exp_code = table.getSelectedID().toString();
        
        if(exp_code.equals( ""))
            return;
        int expn = Tools.locate(exp_code, cus.getField(Entity.EXP_DIST_CODE).raise(1), 1);
        if(expn > 0) {
            EDynArray exp_glns = cus.getField(Entity.EXP_ACCT_NUM).get(1, expn);
            EDynArray exp_pers = cus.getField(Entity.EXP_PERCENT).get(1, expn);
            int gn = 0;
            Double gl_amt = null;
            Double rec_diff = (!super.totals_diff.getID().equals(""))? 
		        Double.parseDouble(super.totals_diff.getID()): 0.0;
            int ct = Tools.dcount(exp_glns, '\u00fc');
            for(int j = 1; j <= ct; j++) {
                gn = Tools.dcount(gl_nos, '\u00fe') + 1;
                gl_nos.set(gn, exp_glns.get(1, 1, j));
                // Each line gets the difference times the converted percentage over 100, e.g. 200
                // with 25 gives 50; lines are appended, so repeated runs add more lines.
                gl_amt = rec_diff * Double.parseDouble(Tools.oconvMR(exp_pers.get(1, 1, j).toDouble(), 1));
                gl_amt = Double.parseDouble(Tools.oconvMR(gl_amt/100.0, 0));
                ap_totals_gl += gl_amt;
                gl_amts.set(gn, gl_amt);
            }
            displayGL();
            displayTotals();
        }
    }
    /**
     * Stores the bill-to currency and its rate for the post date in field 92; with no currency or
     * a failed call the rate stays empty, which initControls treats as a rate of 1.
     */
    private void loadCurrXrate(String postDate) {
        String currency = (cus != null) ? cus.getField(Entity.CURRENCY).toString() : "";  
        String xRate = "";
        if (!currency.equals("")) {
            try {
                EclipseSubroutine subr = new EclipseSubroutine("XCURR.RATE.GET",3);
                subr.setArg(1,currency); 
                subr.setArg(2,postDate);
                subr.call();
                xRate = subr.getArg(0);
            }
            catch (Exception e) {
                LOGGER.error("Failed to complete call to subroutine XCURR.RATE.GET.", e);
            }
        }
        ap_led.set(92, 1, 1, currency);
        ap_led.set(92, 1, 2, xRate);
    }
    /**
     * cus and cuss must be set before updateOverShortVars, loadData and loadCurrXrate read vendor
     * fields.
     */
    protected void setVendorInfo() {
        super.setVendorInfo();
        cus = super.bt_entity;
        cuss = super.st_entity;
    }
    
    /**
     *  Load the Ledger & Payables records from the existing A/P template
     */
    private void loadTemplate() {
        // A template keeps its stored values but takes the currently selected vendors; a missing
        // template clears ap_id and falls back to a new record.
        ap_led = Tools.readRecord("LEDGER", ap_id);
        if(ap_led != null) {
            ap_led.set(1, select_vendor.getBTCustomer());
            ap_led.set(5, select_vendor.getSTCustomer());
            ap_ar.set(10, select_vendor.getBTCustomer());
            ap_ar.set(15, select_vendor.getSTCustomer());
        } else {
            ap_id = "";
            ap_led = new EDynArray();
            initNewLedger();
        }
    }
    /**
        *  Initialize the Ledger & Payables records for a new entry
        */
    private void initNewLedger() {
        // Fills a new ledger record from the vendor selection, with zero invoice and discount
        // amounts.
        ap_led.set(1, select_vendor.getBTCustomer());
        ap_led.set(5, select_vendor.getSTCustomer());
        String ap_br = select_vendor.getBranch();
        ap_led.set(2, ap_br + "\u00fc" + ap_br + "\u00fc" + ap_br);
        Date d = java.util.Calendar.getInstance().getTime();
        ap_led.set(4, ToolsDateTime.convertDateJavaToEclipse(d));                
        ap_led.set(8, "1");
        ap_led.set(12, 1, "1");
        ap_led.set(14, "0");
        ap_led.set(23, select_vendor.getPostDate());
        ap_led.set(28, select_vendor.getBatch());
            
        ap_ar.set(9, "0");
        ap_ar.set(10, select_vendor.getBTCustomer());
        ap_ar.set(15, select_vendor.getSTCustomer());

        setVendorInfo();
        loadCurrXrate(select_vendor.getPostDate());
        		
        /*
         *  Force unapproved,manual-unapproved flags, if 
         *  approve by branch is set
         */
        EDynArray unap_all = Tools.readRecord("CONTROL.BR", 
            "PAYABLE.UNAPPROVE~" + ap_br, 1);
        // With branch approval control set, the entry starts unapproved and marked as manually
        // set, so initControls shows NO with the override on and displayTotals will not approve
        // it.
        if(unap_all != null && unap_all.equals("1")) {
            ap_led.set(30, "0");
            ap_led.set(31, "1");
        }
        // Terms default from the ship-to vendor set just above, or are empty when it is not set.
        ap_payment_terms = cuss != null ? cuss.getField(Entity.VEN_TERMS) : new EDynArray("");
    }
  
    /**
        *  Load the screen data from the Ledger & Payables records
        */
    private void initControls() {
        // Tab 2 is removed before tab 0 so that removing the first does not shift the index of the
        // second.
        super.tabs.removeTabAt(2);
        super.tabs.removeTabAt(0);
        // Initialize ALL information if a new ledger entry.
        EDynArray ap_br = ap_led.get(2, 1, 1);
        super.branch.setSelectedBranches(ap_br);
        
        String currency = ap_led.get(92, 1, 1).toString();
        String rate = Tools.oconvMR(ap_led.get(92, 1, 2).toString(), 4);
        // Without a stored rate, the currency uses the fixed code shown and a rate of 1, so
        // conversions leave amounts unchanged.
        if (rate.equals("")) {
            currency = "@@@";
            rate = "1";
        }
        ap_currency = new Currency(rate, currency);
        super.setCurrency();
        
        
        // Existing records and templates take vendor info and terms from the record; a fresh
        // record already did this in initNewLedger.
        if(!isNewRecord || !ap_id.equals("")) {
            setVendorInfo();
            ap_payment_terms = ap_led.get(29);
        }
        // On the top set of fields.
        
        String todays_date = ToolsDateTime.getHostDate();
        // Invoice, due and post dates are set to today and locked.
        super.invoice_date.setDate(todays_date);
        super.invoice_date.setEnabled(false);
        super.invoice_number.setValue(ap_led.get(13).toString());
        String invoiceAmount = "0";
        if(!ap_led.get(14).equals("")) {
        	invoiceAmount = convertAmountDividedByRate(ap_led.get(14).toString());
        }
        super.invoice_amt.setValue(invoiceAmount);
        super.due_date.setDate(todays_date);
        super.due_date.setEnabled(false);
        super.post_date.setDate(todays_date);
        super.post_date.setEnabled(false);
        super.apBatchId.setValue(ap_led.get(28).toString());
        // The stored approval is kept to decide later whether turning approval on needs
        // authorization.
        ap_orig_apprvd = ap_led.get(30);
        super.approved.setValue(ap_orig_apprvd.equals("1")?YES: NO);
        super.approved.setOverriden(Tools.uniBoolean(ap_led.get(31)));

        // Discount & Deductions
        String discAmount = "0";
        if(!ap_ar.get(9).equals("")) {
        	discAmount = convertAmountDividedByRate(ap_ar.get(9).toString());
        }
        super.disc_amt.setValue(discAmount);
        super.disc_amt.setOverriden(Tools.uniBoolean(ap_ar.get(19).toString()));
        super.deduct_amt.setValue("0");
        super.deduct_amt.setEnabled(false);
        super.pay_date.setDate(ap_ar.get(22).toString());
        super.pay_date.setOverriden(Tools.uniBoolean(ap_ar.get(23).toString()));
        super.pay_date.setEnabled(false);
        
        // Advice
        super.advice = ap_led.get(74).toString();

        // Grid Info
        gl_sps = new EDynArray();
        // Grid arrays and totals are reset before loadReconciledItems refills them, so a repeated
        // load does not double the G/L total.
        gl_nos = new EDynArray();
        gl_amts = new EDynArray();
        ap_totals_po = 0;
        ap_totals_gl = 0;

        // Taxes & Freight
        int i = 0;
        // Tax and freight are read back from their TAX.IN and FGHT.IN postings and divided by the
        // rate; a missing posting means zero.
        i = Tools.locate("TAX.IN", ap_led.get(24, 1).raise(1).toString(), 1, 0);
        String taxAmount = "0";
        if(i > 0) {
        	taxAmount = convertAmountDividedByRate(ap_led.get(26,1,i).toString());
        }
        super.tax_amt.setValue(taxAmount);
        i = Tools.locate("FGHT.IN", ap_led.get(24, 1).raise(1).toString(), 1, 0);
        String freightAmount = "0";
        if(i > 0) {
        	freightAmount = convertAmountDividedByRate(ap_led.get(26,1,i).toString());
        }
        super.freight_amt.setValue(freightAmount);
 
        // Payment terms as title & display
        displayPaymentTerms();
        
        // Calculate Payment amount
        displayPaymentAmount();
        // Amounts must be set before displayPaymentAmount, and grid lines loaded before displayGL
        // and displayTotals.
        loadReconciledItems();
        
        // Populate the Grid
        displayGL();
        displayTotals();
    }
    
    /**
     * Converts a stored amount to a screen amount by dividing by the rate with 34-digit DECIMAL128
     * precision, because BigDecimal.divide without a MathContext throws on non-terminating results
     * such as 1/3. The input must be a number, so callers pass "0" for empty values.
     */
    private String convertAmountDividedByRate(String amountToConvert) {
        String amountStr = amountToConvert;
        BigDecimal amtBigD = new BigDecimal(amountStr);
        BigDecimal rateB = new BigDecimal(ap_currency.getRate());
        BigDecimal convResult = amtBigD.divide(rateB, MathContext.DECIMAL128);
        return Tools.iconvMR(convResult.toString(), 0); 
    }
    
    /**
     * Converts a screen amount to a stored amount by multiplying by the rate, which is exact
     * without a MathContext, then applies iconvMR with 0.
     */
    private String convertAmountMultipliedByRate(String amountToConvert) {
        String amountStr = amountToConvert;
        BigDecimal amtBigD = new BigDecimal(amountStr);
        BigDecimal rateB = new BigDecimal(ap_currency.getRate());
        BigDecimal convResult = amtBigD.multiply(rateB);
        return Tools.iconvMR(convResult.toString(), 0); 
    }
    /**
     * Stays true until the first successful save, and forces verification and saving even with no
     * edits.
     */
    private boolean isNewRecord = false;
    protected Currency ap_currency;
    private EDynArray ap_orig_apprvd; 	
    private EDynArray ap_payment_terms = null;
    /**
     * Running totals of PO lines and G/L grid amounts in screen currency; grid edits, deletions,
     * posted differences and distributions all adjust ap_totals_gl.
     */
    private double ap_totals_po=0, ap_totals_gl=0;
    /**
     * Parallel arrays with one line per grid row: posting id ('^' plus subledger, APDIFF, or
     * empty), branch~G/L number, and amount.
     */
    private EDynArray gl_sps, gl_nos, gl_amts;
    /**
     * G/L number of a previously saved APDIFF posting.
     */
    private String diff_gl_no = "";
    private String use_sgl;               	/* Display Subledgers from GENLED */
    private Entity cus = null, cuss = null;
    private String fght_allowed, tst_terms; 	/* Freight allowed field & temp */
    /**
     * Last invoice number tried, used to avoid repeating the duplicate message.
     */
    private String possible_inv_number = "";
    /**
     * Over/short limits, filled by updateOverShortVars before each postDiff.
     */
    private Double  os_perc,os_dolr;
    private EDynArray diff_choices ;
    /**
     * Over/short account id; when it is empty the over/short choice is never offered.
     */
    private String osap_id;
	/**
	 * The caller's records, written only at the end of a successful save.
	 */
	private EDynArray ap_ar_in, ap_led_in;
	private String rec_id;
}
