/*
 * Runs the AP payment screen for Bank of America. initContent reads the payment types control
 * record and builds the input panel, deriving the distinct file formats and, for the chosen
 * format, the allowed payment types. Choosing a bank account fetches the next paper, ACH and EPY
 * numbers through the CHK.GET.NEXT.ID subroutine and keeps each one as an original value. Hold
 * previews through printCreditCardPayments(true). Process Payments holds the session, re-reads and
 * locks each counter record to confirm no one else moved it, saves any number the user edited,
 * asks for confirmation, then processes with printCreditCardPayments(false) and closes.
 */
package com.obnedor.reports.ap;

import com.obnedor.AddOnProducts;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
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

/**
 * Presents AP payment selection input values, validates those values and
 * either previews the checks or processes the checks.
 *
 */
public class BankOfAmericaPayments extends AbstractPrintCheck {

    /**
     * Listens for button clicks.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        // Menu items from getExternalMenus and toolbar buttons from getPredefinedToolbarButtons
        // both report here, so the command strings compared below must match theirs exactly or the
        // click does nothing.
        String cmd = ev.getActionCommand();

        if (cmd.equals("Exit")) { // menu only
            closeWindow();
        } else if (cmd.equals("Hold")) { // menu and toolbar
            previewIt();
        } else if (cmd.equals("Process Payments")) { // menu and toolbar
            printIt();
        } else if (cmd.equals("Select Criteria")) {  // menu only
            showSelectionCriteria();
        } else if (cmd.equals("Clear Selection")) {   // menu only
            // An empty array replaces the criteria chosen in showSelectionCriteria, so
            // getSelectionCriteria then returns what an empty array renders to.
            sel_crit = new EDynArray();
        }
    }

    /**
     * getCreditCardTypes.
     * @return
     */
    @Override
    protected EDynArray getCreditCardTypes() {
        EDynArray retVal = new EDynArray();
        // An empty display means no payment type was picked. In that case attribute 1 of
        // validPaymentTypes, which holds every type ID allowed for the current file format, is
        // used in full. Otherwise the picked IDs are wrapped in a new array.
        if (paymentTypes.getDisplayString().equals("")) {
            retVal.set(1, validPaymentTypes.get(1)); // default to all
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
        // Only the first character of the chosen option is passed on, for example "Clear Only"
        // becomes "C". An empty ID is passed on as an empty string.
        String id = zero_dollar_checks.getID();
        // initContent offers blank, Yes, No and Clear Only and starts the field at No; the blank
        // choice is the empty-ID case.
        return id.isEmpty() ? "" : String.valueOf(id.charAt(0));
    }

    /**
     * Retrieves the next Bofa/ABofa check/ach number from the CHK.GET.NEXT.ID
     * subroutine and displays it in the appropriate screen location.
     *
     * @param pay_Method
     * @param return_if_locked
     * @return
     */
    protected String displayNextCheckNumber(String pay_Method, boolean return_if_locked) {
        // The control record ID here is the bare prefix such as NEXT.ACH.CHK.NO:, and the bank
        // account goes separately as argument 0. verifyCheckNumbers instead appends the bank ID to
        // the prefix itself.
        String ctrl_id = getControlRecordID(pay_Method);
        String bank_id = bank_account.getID();
        String prefix = getCheckPrefix(pay_Method);
        try {
            // Argument layout: 0 is the bank account, 1 receives the check number, 2 is the
            // control record ID, 3 is the check prefix, and 4 carries the lock flag in and a
            // failure flag back.
            EclipseSubroutine subr = new EclipseSubroutine("CHK.GET.NEXT.ID", 5, getSessionID());
            subr.setArg(0, bank_id);
            subr.setArg(2, ctrl_id);
            subr.setArg(3, prefix);
            subr.setArg(4, return_if_locked);
            subr.call();
            // A true value in argument 4 after the call is treated as failure: nothing is
            // displayed and an empty string is returned, which callers then store as the original
            // number.
            if (Tools.uniBoolean(subr.getArg(4))) {
                String msg = "The next check number could not be retrieved. Please try again later.";
                EclipseOptionPane.showErrorMessage("displayNextCheckNumber", this, msg);
                return "";
            }
            String check_no = subr.getArg(1);
            // Any method other than ACH or EPY, including the empty string used for paper checks,
            // fills the paper check field.
            if (pay_Method.equals("ACH")) {
                eft_check_number.setValue(check_no);
            } else if (pay_Method.equals("EPY")) {
                epy_check_number.setValue(check_no);
            } else {
                paper_check_number.setValue(check_no);
            }
            return check_no;
        } catch (SessionException e) {
            String msg = "Error encountered while calling CHK.GET.NEXT.ID.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return "";
        }
    }

    /**
     * Sets the original check number for the given payment method to the next
     * check number by calling displayNextCheckNumber().
     *
     * @param pay_Method
     */
    protected final void getNextCheckNumber(String pay_Method) {
        // Used after verifyCheckNumbers finds that the stored number moved. It refetches the
        // number, shows it, and resets the matching original so the next processing attempt
        // compares against the new value.
        String next_check_no = displayNextCheckNumber(pay_Method, false);
        if (pay_Method.equals("ACH")) {
            ach_orig_check_num = next_check_no;
        } else if (pay_Method.equals("EPY")) {
            epy_orig_check_num = next_check_no;
        } else {
            orig_check_num = next_check_no;
        }
    }
    /**
     * These hold the numbers last fetched for paper, ACH and EPY. verifyCheckNumbers compares each
     * one with the control record to detect a change by another session, and with the on-screen
     * field to detect a user edit.
     */
    private String orig_check_num;
    private String ach_orig_check_num;
    private String epy_orig_check_num;

    @Override
    final protected void getNextCheckNumber(boolean paper) {
        // In this boolean variant, true records the result as the paper original and false as the
        // ACH original; the EPY original is not touched on this path.
        String next_check_no = displayNextCheckNumber(paper, false);
        if (paper) {
            orig_check_num = next_check_no;
        } else {
            ach_orig_check_num = next_check_no;
        }
    }

    /**
     * getExternalMenus.
     *
     * @return Component[]
     */
    @Override
    public Component[] getExternalMenus() {
        // The second argument of the longer addItem calls matches a command tested in
        // actionPerformed. For the short form, the label (Exit, Select Criteria, Clear Selection)
        // is what actionPerformed compares.
        EMenu[] menus = new EMenu[2];

        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Process Bank Of America Payments", "Process Payments", KeyEvent.VK_R, KeyEvent.VK_R, this, false, false);
        menus[0].addItem("Preview (to Hold File)", "Hold", KeyEvent.VK_P, KeyEvent.VK_P, this, false, false);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

        menus[1] = new EMenu("Selection", 'S');
        menus[1].addItem("Select Criteria", KeyEvent.VK_S, 0, this);
        menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
        return menus;
    }

    /**
     * Get the branches to process.
     * @return EDynArray
     */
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

    /**
     * getCheckPostingDate.
     *
     * @return String
     */
    @Override
    protected String getCheckPostingDate() {
        return check_posting_date.getID();
    }

    /**
     * getPredefinedToolbarButtons.
     *
     * @return EButton[]
     */
    @Override
    public EButton[] getPredefinedToolbarButtons() {
        ImageIcon print_icon = ImageLoader.getImageIcon("play16.gif");
        // Both buttons follow one pattern: the border is hidden until the mouse hovers, and the
        // button is not focusable, so a click does not take keyboard focus away from the input
        // panel.
        final EButton print_button = new EButton("", print_icon);
        print_button.setActionCommand("Process Payments");
        print_button.addActionListener(this);
        print_button.setMargin(new Insets(2, 0, 2, 0));
        print_button.setBorderPainted(false);
        print_button.setToolTipText("Process Bank of America Payments");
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

        ImageIcon hold_icon = ImageLoader.getImageIcon("hold.gif");
        final EButton hold_button = new EButton("hold_button", hold_icon);
        hold_button.setActionCommand("Hold");
        hold_button.addActionListener(this);
        hold_button.setMargin(new Insets(2, 0, 2, 0));
        hold_button.setBorderPainted(false);
        hold_button.setToolTipText("Preview (to Hold File)");
        hold_button.setFocusPainted(false);
        hold_button.setFocusable(false);
        hold_button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                hold_button.setBorderPainted(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hold_button.setBorderPainted(false);
            }
        });

        return new EButton[]{print_button, hold_button};
    }

    /**
     * getReportTitle.
     *
     * @return String
     */
    public String getReportTitle() {
        return "Bank Of America Payment Report";
    }

    /**
     * Returns the additional selection criteria string that was chosen via the
     * report screen, if any.
     *
     * @return
     */
    @Override
    protected String getSelectionCriteria() {
        return sel_crit.toString();
    }

    /**
     * Shows each error message returned while getting the payables.
     *
     * @param error
     * @return boolean
     */
    @Override
    protected boolean handleGetPayableErrors(String error) {
        // Each attribute of the error string is shown in its own dialog, counting from 1, and true
        // is returned whatever the count.
        EDynArray err_msg = new EDynArray(error);
        int count = err_msg.dcount();
        for (int i = 1; i <= count; i++) {
            String msg = err_msg.toString(i);
            EclipseOptionPane.showErrorMessage("payables_err", this, msg);
        }
        return true;
    }

    /**
     * hasExternalMenus.
     *
     * @return boolean
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * initContent.
     */
    @Override
    public void initContent() {

        // This must come first, because createFileFormatValidation and
        // createPaymentTypesValidation both read this record.
        payTypesRecord = Tools.readControlRecord(PAY_TYPES_RECORD_ID);
        payonStartDate = new DateInput("StartDate");
        payonStartDate.addInputChangeListener(this);
        // The start date may be left blank and is not registered as required, unlike the end date;
        // inputValueChanged copies a new start date into an empty end date.
        payonStartDate.setNullsAllowed(true);
        payonEndDate = new DateInput("EndDate");
        new StartEndDateVerifier(payonStartDate, payonEndDate, this);
        addRequiredField(payonEndDate, "You must enter an end date.");

        payablesBranch = new BranchInputField(
                "PayableBranch", 15, true, false, true);
        addRequiredField(payablesBranch, "You must enter a payable branch.");

        postingBranch = new BranchInputField(
                "PostingBranch", 15, false, false, true);
        postingBranch.addInputChangeListener(this);
        addRequiredField(postingBranch, "You must enter a posting branch.");

        // The posting date defaults to today, converted from a Java Date into the string form
        // DateInput is given here.
        String todays_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
        check_posting_date = new DateInput("PostDate", todays_date, false);
        check_posting_date.addInputChangeListener(this);
        addRequiredField(check_posting_date, "You must enter a posting date.");

        // The offered formats are the distinct file formats of the active payment types in the
        // record.
        validFileFormats = createFileFormatValidation();
        outbound_file_format = new InputField(
                "FileFormat", validFileFormats, -1, false);
        outbound_file_format.addInputChangeListener(this);
        addRequiredField(outbound_file_format, "You must select the transmission file format.");

        // This is called after outbound_file_format exists because it reads that field. If the
        // format starts empty, the type list is empty too and fills in once inputValueChanged sees
        // a format.
        createPaymentTypesValidation();
        paymentTypes = new InputField("CardTypes", new DataValidation(
                validPaymentTypes.get(1), validPaymentTypes.get(2)),
                25, true, "Bank Of America Payment Types", "AP.PAY.BOFA.TYPES");
        paymentTypes.addInputChangeListener(this);

        // bank_validation is kept in a field so a posting branch change can re-scope it in
        // inputValueChanged.
        bank_validation = new BankBranchValidation();
        bank_account = new InputField("BankAccount", bank_validation, 30, true);
        bank_account.addInputChangeListener(this);
        addRequiredField(bank_account, "You must enter a bank account.");

        // The three check number fields get no validation object; edits to them reach
        // validateCheckNumber through inputValueChanged.
        paper_check_number = new InputField("CheckNumber", null, 7, true);
        paper_check_number.addInputChangeListener(this);
        eft_check_number = new InputField("ACHCheckNumber", null, 7, true);
        eft_check_number.addInputChangeListener(this);
        epy_check_number = new InputField("EPYCheckNumber", null, 7, true);

        epy_check_number.addInputChangeListener(this);
        zero_dollar_checks = new InputField("ZeroDollarChecks", new DataValidation(",Yes,No,Clear Only"), 10, false);
        zero_dollar_checks.setValue("No");

        InputPanel ip = new InputPanel();
        ip.add("Pay On Start Date", payonStartDate);
        ip.add("Pay On End Date", payonEndDate);
        ip.add("Payable Branches", payablesBranch);
        ip.add("Posting Branch", postingBranch);
        ip.add("Posting Date", check_posting_date);
        ip.add("Transmission Format", outbound_file_format);
        ip.add("Payment Types", paymentTypes);
        ip.add("Bank Account", bank_account);
        ip.add("Next Check Number", paper_check_number);
        ip.add("Next ACH Number", eft_check_number);
        ip.add("Next EPY Number", epy_check_number);
        ip.add("Zero Dollar Checks", zero_dollar_checks);
        this.setLayout(new java.awt.BorderLayout());
        this.add(ip, java.awt.BorderLayout.CENTER);
        setTitle("Bank Of America Payments");

        paymentManagerTitle = "Bank of America";
    }

    /**
     * Builds the list of valid payment types for the selected file format.
     */
    protected void createPaymentTypesValidation() {
        // Attribute 1 of payArray collects type IDs and attribute 2 the matching display labels,
        // value for value, in record order.
        EDynArray payArray = new EDynArray();
        String selectedFormat = outbound_file_format.getID();
        if (!selectedFormat.equals("")) {
            // The record holds one value per payment type across its attributes: 3 is the type ID,
            // 4 the active flag, 5 an optional display label, and 6 the file format. The loop
            // count comes from attribute 3.
            int ct = payTypesRecord.dcount(3);
            for (int x = 1; x <= ct; x++) {
                if (Tools.uniBoolean(payTypesRecord.get(4, x))
                        && payTypesRecord.get(6, x).toString().equals(selectedFormat)) {
                    // only add if selected format is in records file format.
                    String display = "Bank of America|";
                    String userDefinedDisplay = payTypesRecord.get(5, x).toString();
                    // Example: a type with ID CARD1 and an empty label gives the display Bank of
                    // America|CARD1, while a label of Corporate gives Bank of America|Corporate.
                    if (userDefinedDisplay.contentEquals("")) {
                        display += payTypesRecord.get(3, x).toString();
                    } else {
                        display += userDefinedDisplay;
                    }
                    payArray.set(1, -1, payTypesRecord.get(3, x));
                    payArray.set(2, -1, display);
                }
            }
        }
        // The field is replaced rather than merged, so any DataValidation built from it must be
        // rebuilt afterwards, as inputValueChanged does.
        validPaymentTypes = payArray;
    }
    /**
     * These are parallel lists, attribute 1 for IDs and attribute 2 for display text;
     * getCreditCardTypes uses attribute 1 as the all-types default.
     */
    protected EDynArray validPaymentTypes;
    protected EDynArray payTypesRecord;

    /**
     * Creates a validation method for the ach transmission formats.
     *
     * @return
     */
    protected DataValidation createFileFormatValidation() {
        EDynArray format_array = new EDynArray();
        int ct = payTypesRecord.dcount(6);
        for (int x = 1; x <= ct; x++) {
            if (Tools.uniBoolean(payTypesRecord.get(4, x))) {
                // locate returns a position below 1 when the format is not yet listed, so each
                // format is added once. For example, active formats A, B, A yield the list A, B.
                int pos = format_array.locate(payTypesRecord.get(6, x), 1, 1);
                if (pos < 1) {
                    format_array.set(1, -1, payTypesRecord.get(6, x));
                }
            }
        }
        return new DataValidation(format_array);
    }
    protected DataValidation validFileFormats;

    /**
     * inputValueChanged.
     *
     * @param ev InputChangeEvent
     */
    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        Object source = ev.getSource();

        if (source == payonStartDate) {
            // The start date is copied only into an empty end date, so a date the user already
            // typed is kept.
            if (payonEndDate.getID().equals("")) {
                payonEndDate.setID(ev.getNewID());
            }
        } else if (source == check_posting_date) {
            validateDateChange();
        } else if (source == bank_account) {
            // A new bank account means new counters, so all three next numbers and their originals
            // are fetched again.
            refreshCheckNumbers();
        } else if (source == paper_check_number || source == eft_check_number || source == epy_check_number) {
            validateCheckNumber((InputField) source, ev.getOldID());
        } else if (source == postingBranch) {
            // Bank accounts are validated against the posting branch. A branch change therefore
            // re-scopes the validation and clears the account along with every number that came
            // from it.
            bank_validation.setBranch(postingBranch.getID());
            bank_account.setValue(""); // null out bank account to preserve integrity
            paper_check_number.setValue("");
            eft_check_number.setValue("");
            epy_check_number.setValue("");
        } else if (source == outbound_file_format) {
            // This rebuilds the type list for the new format, clears any choice made under the old
            // one, and installs a validation built from the new list.
            createPaymentTypesValidation();
            paymentTypes.setValue("");
            paymentTypes.setValidation(new DataValidation(
                    validPaymentTypes.get(1), validPaymentTypes.get(2)));
        }
    }

    /**
     * The empty string selects the paper check record and the BOFA prefix.
     */
    private void refreshCheckNumbers() {
        orig_check_num = displayNextCheckNumber("", false);
        ach_orig_check_num = displayNextCheckNumber("ACH", false);
        epy_orig_check_num = displayNextCheckNumber("EPY", false);
    }

    /**
     * Returns the check prefix for the given payment method.
     *
     * @param pay_Method The payment method indicator. Must be 'ACH', 'EPY', or
     * ''.
     * @return The check prefix specific to the payment method parameter.
     */
    protected String getCheckPrefix(String pay_Method) {
        String prefix = "";
        // Example: ACH and EPY both give ABOFA, while paper ("") or any other value gives BOFA.
        switch (pay_Method) {
            case "ACH":
                prefix = "ABOFA";
                break;

            case "EPY":
                prefix = "ABOFA";
                break;

            default:
                prefix = "BOFA";
                break;
        }

        return prefix;
    }

    /**
     * Returns the control record ID for the given payment method.
     *
     * @param pay_Method The payment method indicator. Must be 'ACH', 'EPY', or
     * ''.
     * @return The string value of CHK.INFO record ID specific to the payment
     * method parameter.
     */
    protected String getControlRecordID(String pay_Method) {
        String control_Record = "";
        // verifyCheckNumbers appends the bank account after the colon; for example,
        // NEXT.EPY.CHK.NO: with bank 100 gives NEXT.EPY.CHK.NO:100.
        switch (pay_Method) {
            case "ACH":
                control_Record = "NEXT.ACH.CHK.NO:";
                break;

            case "EPY":
                control_Record = "NEXT.EPY.CHK.NO:";
                break;

            default:
                control_Record = "NEXT.CHK.NO:";
                break;
        }
        
        return control_Record;
    }

    /**
     * This method first checks to see if the check number has changed after the
     * control record unique to the payment method specified by the parameter
     * has been read and locked. If the check number has changed, then an error
     * message is displayed and the check number field is refreshed. If not,
     * then the control record is updated if necessary.
     *
     * @param pay_Method The payment method indicator. Must be 'ACH', 'EPY', or
     * ''.
     * @return If no changes are detected, then true. If check number is
     * modified, then false.
     */
    private boolean verifyCheckNumbers(final String pay_Method) {
        String prefix = getControlRecordID(pay_Method);
        String ctrl_id = prefix + bank_account.getID();

        String cur_check = "1";
        EDynArray cur_check_arr = new EDynArray();
        // The final true asks for the record to be locked, and on success that lock stays held
        // until preProcessSetup or printIt release it. If the read fails, the current number
        // defaults to 1.
        int status = control_obj.readRecord(ctrl_id, null, cur_check_arr, true);
        if (status == 0) {
            cur_check = cur_check_arr.toString(1);
        }

        String orig_check = "";
        if (pay_Method.equals("ACH")) {
            orig_check = ach_orig_check_num;
        } else if (pay_Method.equals("EPY")) {
            orig_check = epy_orig_check_num;
        } else {
            orig_check = orig_check_num;
        }

        // A mismatch means the counter moved since the last fetch. All locks are dropped, the user
        // is told, and the field and original are refreshed before returning false.
        if (!orig_check.equals(cur_check)) {
            control_obj.releaseAllLocks(false);
            EclipseOptionPane.showErrorMessage("chk_num_change_err", BankOfAmericaPayments.this, "Check number was changed by another user.");
            getNextCheckNumber(pay_Method);
            return false;
        }

        String check_no = "";
        if (pay_Method.equals("ACH")) {
            check_no = eft_check_number.getID();
        } else if (pay_Method.equals("EPY")) {
            check_no = epy_check_number.getID();
        } else {
            check_no = paper_check_number.getID();
        }

        // The user typed a number different from the one fetched, so that number becomes the
        // stored next number; with no edit, the record is left as it is.
        if (!check_no.equals(orig_check)) {
            control_obj.writeRecord(ctrl_id, null, new EDynArray(check_no), false, false);
        }
        return true;
    }

    @Override
    public boolean ignoreMaxPaymentForWellsFargo() {
        // Returns the ignoreMaxLimit flag, which starts false.
        return ignoreMaxLimit;
    }

    /**
     * preProcessSetup.
     *
     * @return boolean
     */
    private boolean preProcessSetup() {
        boolean ret_val = true;
        // A fresh Control is made for each attempt and tied to this session; it owns the locks
        // taken by verifyCheckNumbers.
        control_obj = new Control(true);
        control_obj.setSessionId(getSessionID());

        // The order is paper, then ACH, then EPY. The first failure stops the rest, since
        // verifyCheckNumbers has already released the locks and refreshed that number.
        boolean valid_checks = verifyCheckNumbers("");
        if (valid_checks) {
            valid_checks = verifyCheckNumbers("ACH");

            if (valid_checks) {
                valid_checks = verifyCheckNumbers("EPY");
            }

        }
        if (!valid_checks) {
            ret_val = false;
        }

        if (ret_val) {
            String msg = "Ready to process Bank Of America Payments?";
            int ans = EclipseOptionPane.showYesNoCancelDialog("print_confirm", this, msg);
            // Only Yes proceeds; No and Cancel both abort.
            ret_val = ans == EclipseOptionPane.YES_OPTION;
        }

        // On any abort the locks are dropped here; on success they are left for printIt to
        // release.
        if (!ret_val) {
            control_obj.releaseAllLocks(false);
        }

        return ret_val;
    }

    /**
     * previewIt.
     */
    private void previewIt() {
        // Preview skips the session hold, check number verification and locking, and passes true
        // to printCreditCardPayments through runReport.
        if (checkRequiredFields()) {
            runReport();
        }
    }

    /**
     * This method will return true if the Bank of America Payment Manager
     * Add-On is enabled.
     *
     * @return
     */
    @Override
    protected boolean isBOFAPaymentManagerScreen() {
        if (AddOnProducts.isAddOnEnabled(103)) {
            return true;
        }
        return false;
    }

    /**
     * This method overrides the payment screen ID.
     *
     * @return
     */
    @Override
    protected String getPaymentScreenID() {
        if (isBOFAPaymentManagerScreen()) {
            return PAY_MGR_SCREEN_ID;
        }
        return super.getPaymentScreenID();
    }

    /**
     * printIt.
     */
    private void printIt() {
        if (checkRequiredFields()) {
            try {
                // The session is held across verification and processing. releaseSession runs
                // whether or not processing went ahead, but is skipped when a SessionException
                // reaches the catch.
                holdSession();
                if (preProcessSetup()) {
                    // Locks taken by verifyCheckNumbers are released before processing. False is
                    // passed here, unlike the true that runReport passes for the hold preview.
                    control_obj.releaseAllLocks(false);
                    printCreditCardPayments(false);
                    closeWindow();
                }
                releaseSession();
            } catch (SessionException e) {
                // report a failure to reserve the session to the user
                String msg = "Unable to reserve session while calling printIt().";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
        }
    }

    /**
     * windowCloseAllowed.
     *
     * @return boolean
     */
    @Override
    public boolean windowCloseAllowed() {
        // ensure no left over record locks if user cancelled the process.
        if (control_obj != null) {
            // Covers the case where processing stopped with locks still held; control_obj stays
            // null until the first processing attempt.
            control_obj.releaseAllLocks(true);
        }
        return true;
    }

    /**
     * runReport.
     */
    protected void runReport() {
        printCreditCardPayments(true);
    }

    /**
     * showSelectionCriteria.
     */
    private void showSelectionCriteria() {
        String title = "Bank Of America Payment Selection Criteria";
        AdditionalReportSelection ars = new AdditionalReportSelection(title, "Y", sel_crit);
        String ret_val = EclipseWindowController.showDialog(this, ars, true);
        // Only a return of 1 replaces the criteria; any other result keeps the previous selection.
        if ("1".equals(ret_val)) {
            sel_crit = new EDynArray(ars.getSelectionCriteria());
        }
    }
    private boolean ignoreMaxLimit = false;
    private EDynArray sel_crit = new EDynArray();
    protected DateInput payonStartDate;
    protected DateInput payonEndDate;
    protected BranchInputField payablesBranch;
    protected BranchInputField postingBranch;
    protected InputField paymentTypes;
    private Control control_obj;
    /**
     * getPaymentScreenID uses this screen ID when the payment manager add-on is on.
     */
    private static final String PAY_MGR_SCREEN_ID = "BOFA.PAYMENT";
    /**
     * ID of the control record holding the payment type table that initContent reads.
     */
    private static final String PAY_TYPES_RECORD_ID = "PAYMENTS.TYPE.BOFA";
    private static final String CLASS_NAME = APEntry.class.getName();
    protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
