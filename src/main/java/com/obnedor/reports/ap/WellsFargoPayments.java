/*
 * Runs the Wells Fargo payments screen. It builds an input panel of pay-on dates, branches,
 * posting date, payment types, bank account, next paper and ACH numbers and a zero-dollar option,
 * and answers the AbstractPrintCheck hooks from those fields. Menu and toolbar commands reach
 * actionPerformed. Hold previews after required fields pass. Process Payments holds the session,
 * checks that the stored next numbers still match the ones read earlier, asks for confirmation and
 * then processes. Field edits go through inputValueChanged, which keeps dependent fields in step.
 * The remembered check numbers and control_obj are shared by the refresh, verification and
 * window-close paths.
 */
package com.obnedor.reports.ap;

import com.obnedor.AddOnProducts;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Control;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.reports.AdditionalReportSelection;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.ImageIcon;

public class WellsFargoPayments extends AbstractPrintCheck {

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The command strings must match those registered in getExternalMenus and
        // getPredefinedToolbarButtons; an unmatched command falls through and does nothing.
        String cmd = ev.getActionCommand();

        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Hold")) {
            previewIt();
        } else if (cmd.equals("Process Payments")) {
            printIt();
        } else if (cmd.equals("Select Criteria")) {
            showSelectionCriteria();
        } else if (cmd.equals("Clear Selection")) {
            // Replacing the array rather than editing it means getSelectionCriteria then returns
            // the string of an empty array.
            sel_crit = new EDynArray();
        }
    }

    @Override
    protected EDynArray getCreditCardTypes() {
        EDynArray retVal = new EDynArray();
        // A blank payment types field sends every enabled type read from the control record,
        // stored as field 1; otherwise only the selected IDs are sent.
        if (paymentTypes.getDisplayString().equals("")) {
            retVal.set(1, validCCtypes);
        } else {
            retVal = new EDynArray(paymentTypes.getID());
        }
        return retVal;
    }

    @Override
    protected boolean isCheckOverride() {
        return false;
    }

    @Override
    protected String getZeroDollarChecksOption() {
        // Only the first letter of the field value is passed on, so "Clear Only" is passed as "C".
        // A blank field value is passed on as blank.
        String zeroOption = zero_dollar_checks.getID();
        return zeroOption.isEmpty() ? "" : String.valueOf(zeroOption.charAt(0));
    }

    @Override
    protected final void getNextCheckNumber(boolean paper) {
        // The displayed number is kept as the baseline that verifyCheckNumbers later compares with
        // the stored value, so this must run whenever the bank account or account state changes.
        String next_check_no = displayNextCheckNumber(paper, false);
        if (paper) {
            orig_check_num = next_check_no;
        } else {
            ach_orig_check_num = next_check_no;
        }
    }

    @Override
    public Component[] getExternalMenus() {
        // The array order is the order the two menus appear in: File first, then Selection.
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Process Wells Fargo Payments", "Process Payments", KeyEvent.VK_R, KeyEvent.VK_R, this, false, false);
        menus[0].addItem("Preview (to Hold File)", "Hold", KeyEvent.VK_P, KeyEvent.VK_P, this, false, false);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

        menus[1] = new EMenu("Selection", 'S');
        menus[1].addItem("Select Criteria", KeyEvent.VK_S, 0, this);
        menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);

        return menus;
    }

    @Override
    protected EDynArray getPayableBranches() {
        return payablesBranch.getSelectedBranches();
    }

    @Override
    protected String getPayOnEndDate() {
        return payonEndDate.getID();
    }

    @Override
    protected String getPayOnStartDate() {
        return payonStartDate.getID();
    }

    @Override
    protected String getPostingBranch() {
        return postingBranch.getID();
    }

    @Override
    protected String getCheckPostingDate() {
        return check_posting_date.getID();
    }

    @Override
    public EButton[] getPredefinedToolbarButtons() {
        ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");
        // The button has no text, only the icon; its border is painted only while the mouse is
        // over it, through the listener added below.
        final EButton print_button = new EButton("", print_icon);
        // Uses the same command as the File menu item, so both routes reach printIt.
        print_button.setActionCommand("Process Payments");
        print_button.addActionListener(this);
        print_button.setMargin(new Insets(2, 0, 2, 0));
        print_button.setBorderPainted(false);
        print_button.setToolTipText("Process Credit Card Payments");
        print_button.setFocusPainted(false);
        print_button.setFocusable(false);
        print_button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                print_button.setBorderPainted(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                print_button.setBorderPainted(false);
            }
        });
        return new EButton[]{print_button};
    }

    public String getReportTitle() {
        return "Wells Fargo Payment Report";
    }

    @Override
    protected String getSelectionCriteria() {
        return sel_crit.toString();
    }

    @Override
    protected boolean handleGetPayableErrors(String error) {
        // The error string is split into values and each value gets its own dialog; a count of 0
        // shows nothing, and true is returned in every case.
        EDynArray err_msg = new EDynArray(error);
        int count = err_msg.dcount();

        for (int i = 1; i <= count; i++) {
            String msg = err_msg.toString(i);
            EclipseOptionPane.showErrorMessage("payables_err", this, msg);
        }

        return true;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public void initContent() {
        payonStartDate = new DateInput("StartDate");
        payonStartDate.addInputChangeListener(this);
        // Only the start date may be left blank; the end date is added as a required field below.
        payonStartDate.setNullsAllowed(true);

        payonEndDate = new DateInput("EndDate");
        new StartEndDateVerifier(payonStartDate, payonEndDate, this);
        addRequiredField(payonEndDate, "You must enter an end date.");

        payablesBranch = new BranchInputField("PayableBranch", 15, true, false, true);
        addRequiredField(payablesBranch, "You must enter a payable branch.");

        postingBranch = new BranchInputField("PostingBranch", 15, false, false, true);
        postingBranch.addInputChangeListener(this);
        addRequiredField(postingBranch, "You must enter a posting branch.");

        String todays_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
        // The posting date defaults to today, converted from a Java Date to the Eclipse date form.
        check_posting_date = new DateInput("PostDate", todays_date, false);
        check_posting_date.addInputChangeListener(this);
        addRequiredField(check_posting_date, "You must enter a posting date.");

        // This must run before paymentTypes is built, because that field validates against this
        // array and getCreditCardTypes falls back to it when the field is blank.
        validCCtypes = createCCTypesValidation();

        paymentTypes = new InputField("CardTypes", new DataValidation(validCCtypes), 25, true, "Wells Fargo Payment Types", "AP.PAY.WFPM.TYPES");
        paymentTypes.addInputChangeListener(this);

        // The validation is kept in a field so that a posting branch change can point it at the
        // new branch.
        bank_validation = new BankBranchValidation();
        bank_account = new InputField("BankAccount", bank_validation, 30, true);
        bank_account.addInputChangeListener(this);

        paper_check_number = new InputField("CheckNumber", null, 7, true);
        paper_check_number.addInputChangeListener(this);

        eft_check_number = new InputField("ACHCheckNumber", null, 7, true);
        eft_check_number.addInputChangeListener(this);

        // The leading comma lets a blank value be chosen; "No" is the default and reaches
        // getZeroDollarChecksOption as "N".
        zero_dollar_checks = new InputField("ZeroDollarChecks", new DataValidation(",Yes,No,Clear Only"), 10, false);
        zero_dollar_checks.setValue("No");

        InputPanel ip = new InputPanel();
        ip.add("Pay On Start Date", payonStartDate);
        ip.add("Pay On End Date", payonEndDate);
        ip.add("Payable Branches", payablesBranch);
        ip.add("Posting Branch", postingBranch);
        ip.add("Posting Date", check_posting_date);
        ip.add("Payment Types", paymentTypes);
        ip.add("Bank Account", bank_account);
        ip.add("Next Check Number", paper_check_number);
        ip.add("Next ACH Number", eft_check_number);
        ip.add("Zero Dollar Checks", zero_dollar_checks);

        setLayout(new BorderLayout());
        add(ip, BorderLayout.CENTER);

        setTitle("Wells Fargo Payments");
        paymentManagerTitle = "Wells Fargo";
    }

    protected EDynArray createCCTypesValidation() {
        EDynArray cc_array = new EDynArray();
        EDynArray ctrlRec = new EDynArray();
        ctrlRec = Tools.readControlRecord("PAYMENTS.TYPE.WELLS.FARGO");
        // dcount(3) counts the values in field 3. Enabled codes are packed by inCT: if only values
        // 2 and 4 are enabled, they land at positions 1 and 2 of field 1.
        int ct = ctrlRec.dcount(3);
        int inCT = 1;
        // Field 3 holds the type codes and field 4 the enabled flag for each one. The loop reads
        // every value, so with ct = 5 values 1 to 5 are read.
        for (int x = 1; x <= ct; x++) {
            if (Tools.uniBoolean(ctrlRec.get(4, x))) {
                cc_array.set(1, inCT, ctrlRec.get(3, x));
                inCT++;
            }
        }
        return cc_array;
    }

    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        Object source = ev.getSource();

        // The start date fills the end date only when the end date is blank, so an end date the
        // user already entered is kept.
        if (source == payonStartDate) {
            if (payonEndDate.getID().equals("")) {
                payonEndDate.setID(ev.getNewID());
            }
        } else if (source == check_posting_date) {
            validateDateChange();
        } else if (source == bank_account) {
            // A new bank account means new control record IDs, so both baselines are reloaded.
            refreshCheckNumbers();
        } else if (source == paper_check_number || source == eft_check_number) {
            // The shared handler gets the changed field and its previous value.
            validateCheckNumber((InputField) source, ev.getOldID());
        } else if (source == postingBranch) {
            // set the bank branch control record
            bank_validation.setBranch(postingBranch.getID());
            // reset dependent input fields
            bank_account.setValue("");
            paper_check_number.setValue("");
            eft_check_number.setValue("");
        } else if (source == paymentTypes) {

            // The whole new ID is compared, so only WFPM_DAC or WFPM_CHK make the bank account
            // required; any other value, including blank, removes the requirement.
            if (ev.getNewID().equals("WFPM_DAC") || ev.getNewID().equals("WFPM_CHK")) {
                addRequiredField(bank_account, "You must enter a bank account.");
            } else {
                removeRequiredField(bank_account);
            }
        }
    }

    private void refreshCheckNumbers() {
        orig_check_num = displayNextCheckNumber(true, false);
        ach_orig_check_num = displayNextCheckNumber(false, false);
    }

    @Override
    protected String getCheckPrefix(boolean paper_check) {
        return paper_check ? "WF" : "AWF";
    }

    @Override
    protected String getControlRecordID(boolean paper_check) {
        // The bank account ID is appended to this prefix, giving for example "NEXT.ACH.CHK.NO:"
        // followed by the account.
        return paper_check ? "NEXT.CHK.NO:" : "NEXT.ACH.CHK.NO:";
    }

    private boolean verifyCheckNumbers(boolean paper_check) {
        String prefix = getControlRecordID(paper_check);
        String ctrl_id = prefix + bank_account.getID();
        // When the read fails, the stored number is taken as "1", so a baseline other than "1"
        // counts as changed.
        String cur_check = "1"; // default starting check

        EDynArray cur_check_arr = new EDynArray();
        int status = control_obj.readRecord(ctrl_id, null, cur_check_arr, true);
        // Status 0 means the read succeeded, and value 1 of the record holds the next number.
        if (status == 0) {
            cur_check = cur_check_arr.toString(1);
        }

        // check if the check number has changed
        String orig_check = paper_check ? orig_check_num : ach_orig_check_num;
        // For example, with a baseline of "1005" and a stored "1007", the locks are released, an
        // error is shown, the baseline is reloaded and false is returned.
        if (!orig_check.equals(cur_check)) {
            control_obj.releaseAllLocks(false);
            EclipseOptionPane.showErrorMessage("chk_num_change_err", this, "Check number was changed by another user.");
            getNextCheckNumber(paper_check);
            return false;
        } else { // check if value needs to be updated
            String check_no = paper_check ? paper_check_number.getID() : eft_check_number.getID();
            // With the baseline still current, a number the user typed, such as "1100", is written
            // back; an unchanged number causes no write.
            if (!check_no.equals(orig_check)) {
                control_obj.writeRecord(ctrl_id, null, new EDynArray(check_no), false, false);
            }
        }
        return true;
    }

    @Override
    public boolean ignoreMaxPaymentForWellsFargo() {
        return ignoreMaxLimit;
    }

    private boolean preProcessSetup() {
        boolean ret_val = true;
        // A new Control is made for each attempt and bound to this session; it is kept in a field
        // so windowCloseAllowed can release its locks.
        control_obj = new Control(true);
        control_obj.setSessionId(getSessionID());

        // verify check numbers
        boolean valid_checks = verifyCheckNumbers(true);
        // The ACH number is checked only when the paper number passed, so at most one change error
        // is shown.
        if (valid_checks) {
            valid_checks = verifyCheckNumbers(false);
        }

        if (!valid_checks) {
            ret_val = false;
        }
        // get confirmation to print the payments
        if (ret_val) {
            String msg = "Ready to process Wells Fargo Payments?";
            int ans = EclipseOptionPane.showYesNoCancelDialog("print_confirm", this, msg);
            // Only Yes goes ahead; No and Cancel both lead to the lock release below.
            ret_val = (ans == EclipseOptionPane.YES_OPTION);
        }

        if (!ret_val) {
            control_obj.releaseAllLocks(false);
        }

        return ret_val;
    }

    private void previewIt() {
        if (checkRequiredFields()) {
            runReport();
        }
    }

    @Override
    protected boolean isWellsFargoPaymentManagerScreen() {

        if (AddOnProducts.isAddOnEnabled(91)) {
            return true;
        }
        return false;
    }

    @Override
    protected String getPaymentScreenID() {
        // The screen ID follows the add-on check; without it the superclass ID is used.
        if (isWellsFargoPaymentManagerScreen()) {
            
            return "WF.PAYMENT";
        }
        return super.getPaymentScreenID();
    }

    private void printIt() {
        if (checkRequiredFields()) {

            try {
                // The session is held before setup and released after it, whether or not
                // processing ran.
                holdSession();
                if (preProcessSetup()) {
                    // Locks from verification are released before processing; the window closes
                    // only after a confirmed run.
                    control_obj.releaseAllLocks(false);
                    // Passing false here and true in runReport is the only difference between
                    // processing and the Hold preview.
                    printCreditCardPayments(false);
                    closeWindow();
                }   // release resources
                releaseSession();
            } catch (SessionException e) {
                String msg = "Unable to reserve session while calling printIt().";

                // Display error dialog and log error
                String addlInfo = ErrorLogDialog.showDialog(WellsFargoPayments.this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }

        }
    }

    @Override
    public boolean windowCloseAllowed() {
        // control_obj stays null until the first Process Payments attempt; closing is always
        // allowed.
        if (control_obj != null) {
            control_obj.releaseAllLocks(true);
        }
        return true;
    }

    protected void runReport() {
        printCreditCardPayments(true);
    }

    private void showSelectionCriteria() {
        String title = "Wells Fargo Payment Selection Criteria";
        AdditionalReportSelection ars = new AdditionalReportSelection(title, "Y", sel_crit);
        String ret_val = EclipseWindowController.showDialog(this, ars, true);

        // Only a result of "1" replaces the criteria; any other result keeps the previous
        // selection.
        if ("1".equals(ret_val)) {
            sel_crit = new EDynArray(ars.getSelectionCriteria());
        }
    }

    protected BranchInputField payablesBranch;

    protected BranchInputField postingBranch;

    protected DateInput payonEndDate;

    protected DateInput payonStartDate;
    protected InputField paymentTypes;

    /**
     * It holds the enabled payment type codes in field 1, as built by createCCTypesValidation.
     */
    protected EDynArray validCCtypes;
    /**
     * These baselines are the numbers read from the control records, checked against the stored
     * values before processing.
     */
    private String orig_check_num;
    private String ach_orig_check_num;
    private boolean ignoreMaxLimit = false;
    private EDynArray sel_crit = new EDynArray();
    private Control control_obj;
    /**
     * The logger and the error dialog identify themselves by APEntry's class name, not this
     * class's.
     */
    private static final String CLASS_NAME = APEntry.class.getName();
    protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
