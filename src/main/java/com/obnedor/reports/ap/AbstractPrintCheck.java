package com.obnedor.reports.ap;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.util.Date;

/**
 *
 * Abstract implementation of the logic to print checks.
 *
 */
public abstract class AbstractPrintCheck extends ContentPane implements InputChangeListener {
    /**
     * Checks with the user as to whether or not to print signatures on payment checks.
     */
    protected void checkSignaturePrinting() {
        // Both fields are reset on every call, so a previous answer never carries over when
        // signatures are not allowed or the prompt is declined.
        is_printing_sig = false;
        sig_print_user = "";

        if (!canPrintSignatures()) {
            return;
        }

        String prompt = "Print A/P check signature?";
        int ans = EclipseOptionPane.showConfirmDialog("checkSignaturePrinting", this, prompt, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if (ans == EclipseOptionPane.YES_OPTION) {
            String auth_key = "AP.SIGNATURE.PRINT";
            String user_prompt = "You are not authorized to print AP check signatures.";
            int required_level = 0;
            sig_print_user = Authorization.getAuthorization(this, user_prompt, auth_key, required_level);
            // A null authorization is treated as none, so the length test below never sees null.
            if (sig_print_user == null) {
                sig_print_user = "";
            }
            // Signatures print only when a user was actually returned by the authorization step.
            is_printing_sig = sig_print_user.length() > 0;
            checkSignatureFile();
        }
    }

    /**
     * Reminds the user to put the signature image file in place if it cannot be found.
     *
     */
    private void checkSignatureFile() {
        EDynArray record = Tools.readRecord("CONTROL", "VALID.SIGN.FOR.CHECKS");
        String path = (record == null) ? "" : record.get(1,1).toString();
        // The reminder appears only when the CONTROL record names a path and the server lookup
        // returns "". The lookup returns null if the call fails, and no reminder is shown then.
        if ((record != null) && !path.equals("")) {
            String file = accessSignatureFile(false, false);
            if ("".equals(file)) {
                String message = "The signature image file to be used for printing these checks may not be in place. Please copy the file to " + path + " now and hit OK";
                EclipseOptionPane.showMessageDialog("sigHelp", this, message);
            }
        }
    }

    /**
     * Indicates whether or not this is the Wells Fargo Payment Manager screen or not.
     * Default is false, should be overriden in Payment Manager screen.
     * @return is this Wells Fargo?
     */
    protected boolean isWellsFargoPaymentManagerScreen() {
        return false;
    }

    /**
     * Indicates whether or not this is the Bank of America Payment Manager screen or not.
     * Default is false, should be overriden in Payment Manager screen.
     * @return is this Bank of America?
     */
    protected boolean isBOFAPaymentManagerScreen() {
        return false;
    }

    /**
     * Get the Payment Screen that called this.
     * @return the payment screen ID, empty by default
     */
    protected String getPaymentScreenID() {
        return "";
    }

    private boolean canPrintSignatures() {
        EDynArray allow = Tools.readControlRecord("AP.CHECK.SIGNATURE.LOGO");
        return (allow != null) && allow.toBoolean();
    }

    /**
     * Reports user's selection to print signatures or not.
     * @return true if printing signature, false otherwise
     */
    protected boolean isPrintingSignature() {
        return is_printing_sig;
    }

    /**
     * Returns user that authorized the printing of signatures.
     * If no user has the authorization for this, an empty string is returned.
     * @return user authorized for printing signatures
     */
    protected String getAuthorizingPrintingUser() {
        return(sig_print_user);
    }

    /**
     * Returns list of branches to print.  Used in next few methods.
     * @return list of branches to print
     */
    abstract protected EDynArray getPayableBranches();

    /**
     * Retrieves the check posting date.
     * @return check posting date
     */
    protected String getCheckPostingDate() {
        return check_posting_date.getID();
    }

    /**
     * Returns the first day with payables to print.
     * @return first day with payables to print
     */
    abstract protected String getPayOnStartDate();

    /**
     * Returns the last day with payables to print.
     * @return last day with payables to print
     */
    abstract protected String getPayOnEndDate();

    /**
     * Returns the option for how to handle zero dollar checks.
     * @return value regarding how to print zero dollar checks
     */
    abstract protected String getZeroDollarChecksOption();

    /**
     * Returns list of credit card types to pay.
     * @return list of credit card types to pay
     */
    abstract protected EDynArray getCreditCardTypes();

    /**
     * Returns the posting branch.
     * @return posting branch
     */
    abstract protected String getPostingBranch();

    /**
     * Returns true if user checked "Override ACH" checkbox. If override is true
     * the checks will be cut even if they are denoted for ACH.
     * @return true if user checked "Override ACH" checkbox, false if left blank
     */
    abstract protected boolean isCheckOverride();

    /**
     * This is a list of payables that were already selected before the process
     * started. This is to handle the functionality of being selected over the
     * summary screen before the print check screen starts rather than during
     * the selection. If this is set, the list of payables that is returned
     * from this screen will be the intersection of the list that is generated
     * by selection criteria and this list. An empty string indicates no initial
     * payables have been selected. This method may be overriden to handle initial
     * payables.
     *
     * @return an initial list of payables
     */
    protected String getInitialPayables() {
        return "";
    }

    /**
     * Concrete implmentations of this method handle an error return from
     * another class's CD.GET.PAYABLE.IDS call.
     *
     * @param err_msg error generated from CD.GET.PAYABLE.IDS process
     * @return whether or not to continue with the returned payables
     */
    protected abstract boolean handleGetPayableErrors(String err_msg);

    /**
     * This can be overridden to handle special criteria selection.
     * @return criteria string
     */
    protected String getSelectionCriteria() {
        return "";
    }

    /**
     * This can be overridden to handle a selection related to the EFT Vendor.
     * For instance, a string of vendors with the EFT vendor tag could be
     * passed in.
     * @return list of EFT vendors
     */
    protected String getEFTVendorOption() {
        return "";
    }

    /**
     * Returns true if this class should ignore the maximum payment for a vendor is this is for Wells Fargo
     *
     * @return true to ignore max payment for Wells Fargo
     */
    protected boolean ignoreMaxPaymentForWellsFargo() {
        return(false);
    }

    /**
     * Gets the list of payables to cut through the CD.GET.PAYABLE.IDS subroutine
     * and stores it in payables_to_cut.  The list stays null if the user aborts
     * or the error handling says not to continue.
     *
     * @param is_credit_card true if payment is credit card
     */
    protected final void getPayableIDs(boolean is_credit_card) {
        // The result is reset first so that a failed, aborted or rejected run leaves it null.
        // Callers test for null to decide whether to go on.
        payables_to_cut = null;
        boolean actionsLeft = false;
        boolean aborted = false;
        EDynArray actions = new EDynArray();
        EDynArray responses = new EDynArray();

        EclipseSubroutine subr = new EclipseSubroutine("CD.GET.PAYABLE.IDS", 16);
        subr.setArg(0, getPayableBranches());
        subr.setArg(1, getCheckPostingDate());
        subr.setArg(2, getPayOnStartDate());
        subr.setArg(3, getPayOnEndDate());
        subr.setArg(4, getInitialPayables());
        subr.setArg(5, getSelectionCriteria());
        subr.setArg(6, getEFTVendorOption());
        subr.setArg(8, getZeroDollarChecksOption());
        subr.setArg(9, is_credit_card);
        subr.setArg(10, getCreditCardTypes());
        subr.setArg(11, getPaymentScreenID());
        subr.setArg(15, getPostingBranch());

        // The call is repeated while the subroutine reports pending actions, and the user's
        // responses are fed back in through argument 14 each time. The loop stops once no actions
        // are left, the user aborts, or the call throws. A throw on any pass ends the loop and
        // leaves the result null.
        do {
            try {
                subr.setArg(14, responses);
                subr.call();
                boolean ok = true;
                String error = subr.getArg(7);
                actionsLeft = Tools.uniBoolean(subr.getArg(12));
                actions = new EDynArray(subr.getArg(13));
                if (actionsLeft) {
                    aborted = ActionManager.displayActions(this, actions, responses);
                    if (aborted) {
                        ok = false;
                    }
                }
                // The error handler is checked after the actions, so its answer replaces an abort
                // decision. A handler that returns true on an aborted pass still keeps the
                // payables.
                if (error.length() > 0) {
                    ok = handleGetPayableErrors(error);
                }
                if (ok) {
                    // Argument 4 carries the initial payables in and the selected payables back
                    // out.
                    payables_to_cut = new EDynArray(subr.getArg(4));
                }
            } catch (Exception e) {
                actionsLeft = false;
                payables_to_cut = null;
                String msg = "Error encountered while calling CD.GET.PAYABLE.IDS.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
        } while (actionsLeft && !aborted);
    }

    /**
     * Prints credit card payments.
     *
     * @param is_hold passes report option 1 if true, 0 if false
     */
    protected final void printCreditCardPayments(boolean is_hold) {
        printCreditCardPayments(is_hold ? 1 : 0);
    }

    /**
     * Prints credit card payments.
     *
     * @param reportOption report option passed to the payment process
     */
    protected final void printCreditCardPayments(int reportOption) {
        getPayableIDs(true);
        if (payables_to_cut == null)  {
            return;
        }
        String paymentScreenId = getPaymentScreenID();
        EDynArray parameters = new EDynArray();
        parameters.set(1, reportOption);
        // The payable list is lowered one delimiter level so that it fits into a single attribute
        // of the parameter record.
        parameters.set(2, payables_to_cut.lower(1));
        parameters.set(3, getPostingBranch());
        parameters.set(4, getCheckPostingDate());

        parameters.set(6, paymentScreenId);
        // Value 6 holds the payment screen id, and subvalue 2 holds the outbound file format id,
        // or "" when that input is absent.
        parameters.set(6, 2, (outbound_file_format == null ? "" : outbound_file_format.getID()));
        // With no payment screen id, payments run through a direct subroutine call. Only
        // payment-screen callers fall through to the phantom process.
        if (paymentScreenId.equals("")) {
            EclipseSubroutine subr = new EclipseSubroutine("CD.DO.CC.PAYMENTS", 8);
            // Each parameter attribute becomes argument i-1, so attribute 1 is argument 0.
            // Attributes 7 and 8 are set only later, so they are not sent on this path.
            for (int i = 1; i <= parameters.dcount(); i++) {
                subr.setArg(i-1, parameters.raise(i, 1));
            }
            try {
                final ContentPane cp = this;
                UvSubroutineListener uvSubroutineListener = new UvSubroutineListener() {

                    @Override
                    public String onMessage(String message) {
                        EclipseOptionPane.showMessageDialog("Error",cp,message,"CCPrintError", 64);
                        return "OK";
                    }

                };
                subr.setUvSubroutineListener(uvSubroutineListener);
                subr.call();
                // Argument 4 holds an error message on return; an empty value means success.
                if (subr.getArg(4).equals("")) {
                    return;
                }
                EclipseOptionPane.showErrorMessage("CCPrintError",this,subr.getArg(4));
                return;
            } catch (Exception e) {
                String msg = "Error encountered while calling CD.PHR.CC.PAYMENTS.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
                return;
            }
        }
        parameters.set(7, getZeroDollarChecksOption());
        parameters.set(8, (bank_account != null?bank_account.getID():null));
        // start the payment phantom process
        PhantomExecute.startReport(getDialogParent(), 3, paymentManagerTitle + " Payment Process", "PHR.CD.DO.CC.PAYMENTS", parameters, null, null);
        EclipseOptionPane.showMessageDialog("phantomMsg", getDialogParent(), paymentManagerTitle + " Phantom process started.\376Errors will be notified via Eclipse message", "Payment Process Started");
    }

    /**
     * Validates the check posting date input on the print checks screen.
     */
    protected void validateDateChange() {
        String date = check_posting_date.getID();
        boolean valid_date = true;
        String mess = new String("Authorization to Change Check Posting Date in Print Checks");
        String auth_key = new String("AP.CHANGE.CHECK.POST.DATE");
        String auth_user = "";

        auth_user = Authorization.getAuthorization(this, mess, auth_key, 0);
        // A null or empty user counts as not authorized. The closed-period test is skipped in that
        // case.
        if (auth_user == null || auth_user.equals("")) {
            valid_date = false;
            EclipseOptionPane.showErrorMessage("validateDateChange(1)", this, "User not authorized to change posting date.");
        }

        if (valid_date) {
            if (!GLAuto.checkGLPost(date, 'D')) {
                valid_date = false;
                EclipseOptionPane.showErrorMessage("validateDateChange(2)", this, "The date entered is in a closed period.");
            }
        }

        // Any failure resets the posting date to today, instead of restoring the date the user had
        // before.
        if (!valid_date) {
            String todays_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
            check_posting_date.setID(todays_date);
        }
    }

    /**
     * Checks validity of the check number entered by the user.  If the check number
     * entered is invalid, the original number is set as the value of the input field.
     *
     * @param check_input the input containing the check number
     * @param orig_no the original check number that was in the input
     */
    protected void validateCheckNumber(InputField check_input, String orig_no) {
        // The bank account must be chosen first, because check numbers are looked up per account
        // as "bank~prefix+number".
        if (bank_account.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("validateCheckNumber(1)", this, "You must select a bank account first.");
            check_input.setValue("");
            bank_account.requestFocus();
            return;
        }
        // The field is recognised by identity. Any input other than paper_check_number is treated
        // as EFT and gets the "E" prefix.
        boolean paper_check = (check_input == paper_check_number);
        String check_num = check_input.getID();
        // An empty entry fetches the next number from the control record instead of validating.
        if (check_num.length() > 0) {
            String delim = getCheckPrefix(paper_check);
            String check_id = bank_account.getID() + "~" + delim + check_num;
            EDynArray tst = Tools.readRecord("CHECK.XREF", check_id);
            // The entered number is rejected only if a cross-reference record with content already
            // exists. In that case the earlier value is put back.
            if (tst != null && !tst.toString().equals("")) {
                String msg = "Check # " + delim + check_num + " is already on file.";
                EclipseOptionPane.showErrorMessage("validateCheckNumber(2)", this, msg);
                check_input.setValue(orig_no);
                check_input.requestFocus();
            }
        } else {
            getNextCheckNumber(paper_check);
        }
    }

    /**
     * Retrieve the next check number from the control record for the bank account.
     * @param paper_check is paper check if true, EFT if false
     */
    abstract protected void getNextCheckNumber(boolean paper_check);

    /**
     * Retrieves the prefix to be appended to the check number.
     * @param paper_check is paper check if true, EFT if false
     * @return prefix to be appended
     */
    protected String getCheckPrefix(boolean paper_check) {
        // Paper checks have no prefix, and EFT checks are prefixed "E", so EFT number 100 is
        // stored as "E100".
        return(paper_check?"":"E");
    }

    /**
     * Returns the control record ID for the next check number
     * @param paper_check is paper check if true, EFT if false
     * @return the next check number control record ID
     */
    protected String getControlRecordID(boolean paper_check) {
        // These ids end in ':' so that the bank account can be appended to form the per-account
        // key.
        return(paper_check?"NEXT.CHK.NO:":"NEXT.EFT.CHK.NO:");
    }

    /**
     * Retrieves and displays the next check number from the control record for the bank account.
     * @param paper_check is paper check if true, EFT if false
     * @param return_if_locked indicates to return immediately if control record locked
     * @return the next check number if available, otherwise an empty string
     */
    protected String displayNextCheckNumber(boolean paper_check, boolean return_if_locked) {
        String ctrl_id = getControlRecordID(paper_check);

        String bank_id = bank_account.getID();
        String prefix = getCheckPrefix(paper_check);
        try {
            EclipseSubroutine subr = new EclipseSubroutine("CHK.GET.NEXT.ID", 5, getSessionID());
            subr.setArg(0, bank_id);
            subr.setArg(2, ctrl_id);
            subr.setArg(3, prefix);
            subr.setArg(4, return_if_locked);
            subr.call();
            // On return argument 4 works as a failure flag, for example when the control record is
            // locked and return_if_locked was set. No field is updated in that case.
            if (Tools.uniBoolean(subr.getArg(4))) {
                String msg = "The next check number could not be retrieved. Please try again later.";
                EclipseOptionPane.showErrorMessage("displayNextCheckNumber", this, msg);
                return("");
            }
            String check_no = subr.getArg(1);
            if (paper_check) {
                paper_check_number.setValue(check_no);
            } else {
                eft_check_number.setValue(check_no);
            }
            return(check_no);
        } catch (SessionException e) {
            String msg = "Error encountered while calling CHK.GET.NEXT.ID.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        return("");
    }

    protected void setEclipseFormsFile(String file_id) {
        eclipseForms_file = file_id;
    }

    protected String getEclipseFormsFile() {
        return(eclipseForms_file);
    }

    /**
     * Calls a subroutine to print a single check.  Returns the eclipseforms file id
     * prefaced with EFF_ID#, or otherwise the document id prefaced with DOC_ID#.
     * Blank is returned while the form alignment is being checked, and ERROR if
     * the subroutine call fails.
     *
     * @param payables the payables
     * @return response string
     */
    protected String printSingleCheck(String payables) {
        // Each printed check checks the signature file again, because it may have been removed
        // since the first prompt.
        if (isPrintingSignature()) {
            checkSignatureFile();
        }
        try {
            EclipseSubroutine subr = new EclipseSubroutine("CD.PRINT.1.CHECK", 12, sid.getSessionID(), true);
            UvSubroutineListener listener = new SubroutineListener(this);
            subr.setUvSubroutineListener(listener);
            subr.setArg(0, payables);
            subr.setArg(1, check_posting_date.getID());
            subr.setArg(2, bank_account.getID());
            subr.setArg(3, bank_branch_input.getID());
            subr.setArg(4, check_align);
            subr.setArg(6, false);
            subr.setArg(7, isPrintingSignature());
            subr.setArg(8, getAuthorizingPrintingUser());
            subr.setArg(9, new EDynArray((isCheckOverride()?"1":"0") + "\u00fd" + getZeroDollarChecksOption()));
            subr.setArg(10, eclipseForms_file);
            subr.setArg(11, "");

            subr.call();

            // Argument 9 goes in as the override flag and the zero dollar option, and comes back
            // holding the result data. Value 2 holds the disbursement id, the account id, a
            // message and the document id, in that order.
            EDynArray ret_data = new EDynArray(subr.getArg(9));
            // The returned forms file id is stored, and the next single-check call passes it back
            // in argument 10.
            setEclipseFormsFile(subr.getArg(10));
            // cd_id and ca_id are kept for the alignment path. getCheckNumber reads cd_id and
            // voidCheck sends ca_id, so they must be set here before verifyAlignment runs.
            cd_id = ret_data.toString(2, 1);
            ca_id = ret_data.toString(2, 2);
            String msg = ret_data.toString(2, 3);
            if (msg.length() > 0) {
                EclipseOptionPane.showMessageDialog("printSingleCheck(2)", this, msg);
            }
            String doc_id = ret_data.toString(2, 4);
            if (doc_id.length() > 0) {
                // The document id arrives as "tag#id"; only the text after the first '#' is kept.
                // For example, "X#123" gives "123".
                doc_id = Tools.field(doc_id, "#", 2);
            }
            // The test print and verify step happens only while check_align is true and a document
            // id came back. Otherwise the caller gets the forms file id or the document id.
            if (doc_id.length() > 0 && check_align) {
                ReportPrintJob print_job = new ReportPrintJob(doc_id);
                print_job.setForm("PAYABLE.CHECK");
                print_job.setPrinterLocation(Common.getField(60));
                print_job.setCopies(1);
                print_job.setPageLength(0);
                print_job.setSuppressFF("1");
                print_job.setDeleteDocument("1");
                print_job.setBlockOnPrint(true);
                print_job.setForBatch(true);
                print_job.print(this);
                String result = "REVERIFY";
                // The alignment dialog is shown again for as long as it answers REVERIFY. That
                // happens when a void or reuse is cancelled, or when a void is declined.
                while (result.equals("REVERIFY")) {
                    result = verifyAlignment();
                }
                if (result.equals("REPRINT")) {
                    // After a reprint this method calls itself. check_align stays true, so
                    // alignment is verified again on the new check.
                    return printSingleCheck(payables);
                }
                // CONTINUE turns off alignment checking for the rest of this screen's life. Later
                // checks then skip the test print.
                if (result.equals("CONTINUE")) {
                    check_align = false;
                    return("");
                }
                if (result.equals("ABORT")) {
                    // Abort marks the screen as cancelled and sets abort_print for the caller. The
                    // method still returns "".
                    setReturnValue("CANCEL");
                    abort_print = true;
                }
                return("");
            }
            if (eclipseForms_file.equals("")) {
                return("DOC_ID#" + doc_id);
            }
            return ("EFF_ID#" + eclipseForms_file);
        } catch (Exception e) {
            String msg = "Error encountered while calling CD.PRINT.1.CHECK.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        return("ERROR");
    }

    /**
     * Accesses the signature file on the server, optionally deleting it.
     * @param wait boolean to wait for the file to be on the server
     * @param delete boolean to delete the file
     * @return name of the signature file, or null if the call failed
     */
    protected String accessSignatureFile(boolean wait, boolean delete) {
        String retVal = null;
        EclipseSubroutine subr = new EclipseSubroutine("VALID.SIGS", 4);
        subr.setArg(1, wait);
        subr.setArg(2, delete);
        try {
            subr.call();
            retVal = subr.getArg(0).toString().trim();
        } catch (Exception e) {
            String msg = "Error encountered while deleting signature file";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        return(retVal);
    }

    /**
     * Pops up form alignment window and returns the answer.
     *
     * @return REPRINT, REVERIFY, ABORT or the dialog answer in upper case
     */
    private String verifyAlignment() {
        String ret_val = EclipseWindowController.showDialog(this, new VerifyFormAlignment(), true);
        if (ret_val.equals("Reprint")) {
            // A reprint is allowed only if voidCheck went ahead. If the user cancelled the reuse
            // prompt, the dialog is shown again.
            return(voidCheck(getCheckNumber()) ? "REPRINT" : "REVERIFY");
        } else if (ret_val.equals("Abort")) {
            String check_num = getCheckNumber();
            // With no check number on the ledger there is nothing to void, so the print is aborted
            // at once.
            if (check_num.length() == 0) {
                return("ABORT");
            }
            String msg = "Void Check # " + check_num + "?";
            int void_ans = EclipseOptionPane.showYesNoCancelDialog("verifyAlignment", this, msg);
            switch (void_ans) {
                case EclipseOptionPane.YES_OPTION:
                    return(voidCheck(check_num) ? "ABORT" : "REVERIFY");
                case EclipseOptionPane.NO_OPTION:
                    return("ABORT");
                default:
                    return("REVERIFY");
            }
        } else {
            // Any other answer is passed back upper-cased, so the dialog text "Continue" becomes
            // "CONTINUE".
            return(ret_val.toUpperCase());
        }
    }

    private String getCheckNumber() {
        String check_num = "";
        // Only the part of cd_id before the first '.' is used as the LEDGER key. The check number
        // is the part after the first '~' in attribute 13, value 1.
        String disb_id = Tools.field(cd_id, ".", 1);
        EDynArray led13 = Tools.readRecord("LEDGER", disb_id, 13, 1);
        if (led13 != null) {
            check_num = Tools.field(led13.toString(), "~", 2);
        }
        return(check_num);
    }

    /**
     * Asks the user whether or not to reuse the check with the specified number.  The passed in
     * check number is used for the prompt only.  CA.ID must be correctly set prior to
     * calling this method.
     * @param check_no check number
     * @return false if the user cancelled, true otherwise
     */
    private boolean voidCheck(String check_no) {
        boolean reuse_check;

        int reuse_ans = reuseCheckPrompt(check_no);
        if (reuse_ans == 6) {
            reuse_check = true;
        } else if (reuse_ans == 1) {
            reuse_check = false;
        } else {
            return(false);
        }

        String err_msg = "";
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.VOID.REUSE.CHECK", 4, sid.getSessionID());
            subr.setArg(0, ca_id);
            subr.setArg(1, bank_account.getID());
            subr.setArg(2, reuse_check);
            subr.call();
            err_msg = subr.getArg(3);
        } catch (SessionException e) {
            String msg = "Error encountered while calling JAVA.VOID.REUSE.CHECK.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            // voidCheck returns true even when the call throws, so the caller goes on as though
            // the void ran. Only a cancel at the prompt returns false.
            return (true);
        }
        if (err_msg.length() > 0) {
            EclipseOptionPane.showErrorMessage("voidCheck", this, err_msg);
        }
        return(true);
    }

    /**
     * This wraps the logic to ask the user whether or not a check should be reused.
     * Reusing a check number requires authorization.
     * @param check_no check number to prompt with
     * @return 6 (Yes), 1 (No), or another value (Cancel)
     */
    private int reuseCheckPrompt(String check_no) {
        String prompt = "Do you want to reuse Check #" + check_no + "?";
        boolean recheck = true;
        int reuse_ans = 0;
        // A Yes answer is asked again until someone authorizes the reuse. No, Cancel or any other
        // answer ends the loop at once.
        while (recheck) {
            reuse_ans = EclipseOptionPane.showYesNoCancelDialog("reuseCheckPrompt", this, prompt);

            if (reuse_ans == EclipseOptionPane.YES_OPTION) {
                String auth_key = "CD.REUSE.CHECK.NO";
                String auth_prompt = "Not authorized to Reuse a check number.";
                String auth_user = Authorization.getAuthorization(this, auth_prompt, auth_key, 0);
                if (auth_user != null && auth_user.length() > 0) {
                    recheck = false;
                }
            } else {
                recheck = false;
            }
        }
        return(reuse_ans);
    }

    protected int getSessionID() {
        return(sid.readSessionID());
    }

    /**
     * The session is obtained here for its side effect of holding it; the value returned is
     * discarded.
     */
    protected void holdSession() throws SessionException {
        sid.getSessionID();
    }

    protected void releaseSession() {
        sid.release();
    }

    private class SubroutineListener implements UvSubroutineListener
    {
        ContentPane contentPane;

        public SubroutineListener(ContentPane cp)
        {
            contentPane = cp;
        }

        @Override
        public String onMessage(String message)
        {
            int ans = EclipseOptionPane.showOptionDialog("printSingleCheck(1)", contentPane, message, getTitle(), EclipseOptionPane.PLAIN_MESSAGE, options, mnemonics, 0);

            // Any button past the first one (Retry) answers "S" (skip). Retry, or closing the
            // dialog, answers "R".
            return(ans > 0 ? "S" : "R");
        }
    }

    protected EDynArray payables_to_cut;
    private boolean check_align = true;
    private boolean is_printing_sig;
    private String sig_print_user;
    protected boolean abort_print = false;
    protected boolean check_override = false;
    private String[] options = { "Retry", "Skip" };
    private char[] mnemonics = { 'R', 'S' };
    private String cd_id;
    private String ca_id;
    private SessionId sid = new SessionId();
    private String eclipseForms_file = "";
    protected String paymentManagerTitle = "";
    protected BranchInputField bank_branch_input;
    protected BankBranchValidation bank_validation;
    protected DateInput check_posting_date;
    protected InputField paper_check_number;
    protected InputField eft_check_number;
    protected InputField epy_check_number;
    protected InputField bank_account;
    protected InputField zero_dollar_checks;
    protected InputField outbound_file_format;

    public static final String CHECK_AND_CREDIT = "Both Checks and Credit Cards";
    public static final String CHECK_ONLY = "Checks Only";
    public static final String CREDIT_CARD_ONLY = "Credit Cards Only";

    private static final String CLASS_NAME = AbstractPrintCheck.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
