/*
 * Builds a screen that collects a customer plus either a date range, a range of aging buckets or
 * an explicit invoice list, then prints, faxes or emails those invoices through the host routine
 * JAVA.CUS.INVOICE.REPRINT. Each call to that routine goes through callHostRoutine, which sends
 * the current inputs, selected invoices and buckets with an action name (INIT, AUTH, PRINT, FAX or
 * EMAIL) and returns the routine's result array. frameOpened must run before any action, because
 * it creates selectedInvoices and the type list and loads the customer name and bucket list
 * through INIT. Before each print, fax or email, checkPrintAuth asks the host which invoices may
 * be reprinted, may narrow selectedInvoices to the authorized ones, and sends the rest to a report
 * through CUS.UNAUTH.INV.RPT. Input change events keep the date, type and bucket fields consistent
 * with each other.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.email.EmailSetup;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInvoiceInputDialog;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Screen for reprinting invoices.
 */
public class InvoiceReprint
        extends ContentPane
        implements InputChangeListener {
    private static final long serialVersionUID = 8075280125860607225L;

    private InputField cusInput;
    private DateInput sdateInput;
    private DateInput edateInput;
    private InputField typeInput;
    private InputField sbucketInput;
    private InputField ebucketInput;
    /**
     * The data lists behind these validations are replaced at runtime: the type list shrinks when
     * a full date range is entered, and the end bucket list is rebuilt from the chosen start
     * bucket.
     */
    private DataValidation typeValidation;
    private DataValidation sbucketValidation;
    private DataValidation ebucketValidation;

    /**
     * Built lazily by the first getExternalMenus call; the item fields below stay null until then,
     * so actionPerformed falls back to matching the action command text.
     */
    private EMenu[] menus;
    private EMenuItem printMenu;
    private EMenuItem faxMenu;
    private EMenuItem emailMenu;
    private EMenuItem selectMenu;
    private EMenuItem arLedgerMenu;
    private EMenuItem exitMenu;

    // calling customer number
    private String initCn;
    // invoicing type list (ALL, Open Only, By Age)
    private EDynArray typeList;
    /**
     * Bucket names loaded from the second attribute of the INIT result; it is null until initData
     * succeeds and feeds the start bucket validation, getSelectedBuckets and the end bucket list.
     */
    private EDynArray bucketList;
    // list of invoices selected
    private EDynArray selectedInvoices;
    // list of invoices not authorized to be printed
    private EDynArray noAuthInvoices;
    //  stores the data attached to the invoices that are not authorized for printing
    private EDynArray noAuthInvData;
    // table to display list of invoices
    private EclipseTable datatable;
    // custom panel to allow text labels on JOptionPanes
    private JPanel msgPanel;
    private JLabel msgLabel;

    private static final String CLASS_NAME = InvoiceReprint.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Class constructor.
     */
    public InvoiceReprint() {
        // An empty customer number means no calling customer, so initData leaves the customer
        // field editable.
        this("");
    }

    /**
     * Class constructor initializing the customer number.
     * @param initialCn the initial customer number
     */
    public InvoiceReprint(String initialCn) {
        this.initCn = initialCn;
    }

    @Override
    public void initContent() {
        setLayout(new BorderLayout());
        // Only the input panel is added at startup; the unauthorized-invoice table is built later,
        // inside the confirmation dialog of checkPrintAuth.
        add(createInputPanel(), BorderLayout.NORTH);
    }

    /**
     * Creates the input panel.
     * @return the InputPanel
     */
    private InputPanel createInputPanel() {
        // customer number
        cusInput = new InputField("Customer", new CustomerValidation(), 35, false);
        cusInput.setPreferredWidth(25);
        cusInput.addInputChangeListener(this);
        // Every field except the end bucket registers this pane as listener; the end bucket has no
        // follow-up logic of its own.
        cusInput.setAsInitialIDField(true);

        // start date
        sdateInput = new DateInput("StartDate");
        sdateInput.addInputChangeListener(this);

        // end date
        edateInput = new DateInput("EndDate");
        edateInput.addInputChangeListener(this);

        // Links the two date inputs so the verifier can check them as a pair.
        new StartEndDateVerifier(sdateInput, edateInput, this);

        // invoice type
        typeValidation = new DataValidation();
        typeInput = new InputField("Type", typeValidation, 10, false);
        typeInput.addInputChangeListener(this);

        // start bucket
        sbucketValidation = new DataValidation();
        sbucketInput = new InputField("StartBucket", sbucketValidation, 10, true);
        sbucketInput.addInputChangeListener(this);

        // end bucket
        ebucketValidation = new DataValidation();
        ebucketInput = new InputField("EndBucket", ebucketValidation, 10, true);

        // init buckets to disabled
        sbucketInput.setEnabled(false);
        ebucketInput.setEnabled(false);

        InputPanel panel = new InputPanel();
        panel.add(new JLabel("Customer"), cusInput);
        panel.add(new JLabel("Start Date"), sdateInput);
        panel.add(new JLabel("End Date"), edateInput);
        panel.add(new JLabel("Type"), typeInput);
        panel.add(new JLabel("Start Bucket"), sbucketInput);
        panel.add(new JLabel("End Bucket"), ebucketInput);
        return panel;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        if (menus == null) {
            createMenus();
        }
        return menus;
    }

    /**
     * Creates the menu items.
     */
    private void createMenus() {
        menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        printMenu = menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this, false, true);
        faxMenu = menus[0].addItem("Fax", KeyEvent.VK_F, KeyEvent.VK_F, this, false, true);
        emailMenu = menus[0].addItem("Email", KeyEvent.VK_E, KeyEvent.VK_E, this);
        // Users without the EMAIL.SEND key see the Email item disabled; only authorized users get
        // it registered through addIDOnlyComponent.
        if (Authorization.checkKey("EMAIL.SEND")) {
            addIDOnlyComponent(emailMenu);
        } else {
            emailMenu.setEnabled(false);
        }
        menus[0].addSeparator();
        exitMenu = menus[0].addExitItem(this);
        menus[1] = new EMenu("Options", 'O');
        menus[1].setParentPane(this);
        selectMenu = menus[1].addItem("Select Invoices", KeyEvent.VK_S, KeyEvent.VK_S, this, false, true);
        arLedgerMenu = menus[1].addItem("A/R Ledger", KeyEvent.VK_L, KeyEvent.VK_L, this, false, true);
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // The order here matters: selectedInvoices, the customer ID and the type must be set
        // before initData, because the INIT call sends all of them, and with type ALL
        // getSelectedBuckets never touches bucketList, which is still null at that point.
        setIDOnly(true);
        selectedInvoices = new EDynArray();
        // Three entries matching the type field's comment; resetTypeValidationList later removes
        // the third one when a date range is present.
        typeList = new EDynArray("ALL\u00fdOpen Only\u00fdBy Age");
        typeValidation.setDataList(typeList);
        cusInput.setID(this.initCn);
        typeInput.setValue("ALL");
        initData();
    }

    /**
     * Initializes data by calling JAVA.CUS.INVOICE.REPRINT.
     */
    private void initData() {
        try {
            // The INIT result holds the customer name in attribute 1 and the bucket list in
            // attribute 2; a failure here closes the window, since the screen cannot work without
            // the bucket list.
            EDynArray dataOut = callHostRoutine("INIT", "");
            String cusName = dataOut.toString(1);
            this.bucketList = new EDynArray(dataOut.get(2));
            // A non-empty name means the host recognized the calling customer, so the pane leaves
            // ID-only mode and locks the customer field.
            if (cusName.length() > 0) {
                cusInput.setDisplayString(cusName);
                setIDOnly(false);
                // set to non-editable to make sure calling context is used
                cusInput.setEnabled(false);
            }
            sbucketValidation.setDataList(bucketList);
        } catch (Exception e) {
            String msg = "Error encountered while calling " + "JAVA.CUS.INVOICE.REPRINT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            closeWindow();
        }
    }

    @Override
    public String getTitle() {
        return "Invoice Reprinting";
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        String cmd = evt.getActionCommand();

        // Menu sources are matched first; the command-string branches below handle the same
        // actions when the event comes from a component other than these menu items.
        if (source == selectMenu) {
            selectInvoices();
        } else if (source == printMenu) {
            // Print, fax and email are all gated by checkRequiredData, which only demands dates
            // when the type is ALL.
            if (checkRequiredData()) {
                print();
            }
        } else if (source == faxMenu) {
            if (checkRequiredData()) {
                fax();
            }
        } else if (source == emailMenu) {
            if (checkRequiredData()) {
                email();
            }
        } else if (source == arLedgerMenu) {
            viewARLedger();
        } else if (source == exitMenu) {
            closeWindow();

        } else if (cmd.equals("Email")) {
            if (checkRequiredData()) {
                email();
            }
        } else if (cmd.equals("Select Invoices")) {
            selectInvoices();
        } else if (cmd.equals("Print")) {
            if (checkRequiredData()) {
                print();
            }
        } else if (cmd.equals("Fax")) {
            if (checkRequiredData()) {
                fax();
            }
        } else if (cmd.equals("A/R Ledger")) {
            viewARLedger();
        } else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    /**
     * Calls host routine JAVA.CUS.INVOICE.REPRINT using the passed in action and data.
     * @param action the action to perform
     * @param data data to passed in
     * @return  the returned array
     */
    private EDynArray callHostRoutine(String action, String data) {
        EDynArray retVal = new EDynArray();
        try {
            // Ten arguments: 0 to 7 are inputs (customer, dates, type, selected invoices, buckets,
            // action, extra data), 8 returns the result and 9 returns an error message.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.CUS.INVOICE.REPRINT", 10);
            subr.setArg(0, cusInput.getID());
            subr.setArg(1, sdateInput.getID());
            subr.setArg(2, edateInput.getID());
            subr.setArg(3, typeInput.getID());
            subr.setArg(4, selectedInvoices);
            // buckets
            subr.setArg(5, getSelectedBuckets());
            subr.setArg(6, action);
            subr.setArg(7, data);
            subr.call();
            // The result is copied before the error check, so callers get whatever the host
            // returned even when it also reported an error.
            retVal.setValue(subr.getArg(8));
            String errMsg = subr.getArg(9);
            // Host-reported errors are only shown; the method still returns the result, and on an
            // exception it returns the empty array created above.
            if (errMsg.length() > 0) {
                EclipseOptionPane.showErrorMessage("callHostRoutine", this, errMsg);
            }
        } catch (Exception e) {
            String msg = "Error encountered while calling " + "JAVA.CUS.INVOICE.REPRINT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        return retVal;
    }

    /**
     * Prints the selected invoices.
     */
    private void print() {
        try {
            // Authorization runs before the PRINT call because checkPrintAuth may replace
            // selectedInvoices with only the authorized ones, which callHostRoutine then sends.
            boolean printOk = checkPrintAuth();
            if (!printOk) {
                return;
            }
            EDynArray printData = callHostRoutine("PRINT", "");
            // Each attribute of the PRINT result describes one document; zero documents means
            // nothing to print.
            int docCt = printData.dcount();
            if (docCt == 0) {
                return;
            }
            // The form ID is taken from the first document only, as the second '#'-separated piece
            // of its first value, on the assumption that all documents share one form.
            String formId = printData.toString(1, 1);
            formId = Tools.field(formId, "#", 2);
            EDynArray docIds = new EDynArray();
            // Builds the print job's document list from the second value of each attribute, again
            // keeping the second '#'-separated piece; for three documents docIds gets entries 1 to
            // 3.
            for (int doc = 1; doc <= docCt; doc++) {
                String docId = printData.toString(doc, 2);
                docId = Tools.field(docId, "#", 2);
                docIds.set(doc, docId);
            }
            String location = Common.getField(60);
            ReportPrintJob job = new ReportPrintJob(docIds);
            job.setForm(formId);
            job.setPrinterLocation(location);
            job.setDuplex("0");
            job.setDeleteDocument("1");
            job.print(this);
        } catch (Exception e) {
            String msg = "Error encountered while attempting to print.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Returns the fax number for the specified customer.
     * @param customerId the customer id
     * @return the fax telephone number
     */
    static public String getFaxNum(String customerId) {
        String faxNum = null;
        EDynArray phoneNames = Tools.readRecord("CUSTOMER", customerId, 16);
        EDynArray phoneNums = Tools.readRecord("CUSTOMER", customerId, 17);
        // Returns null when either field is missing, when no label matches, or when the matching
        // number is empty, so callers can treat null as no fax number.
        if (phoneNames != null && phoneNums != null) {
            // find the name that contains FAX
            int nameCnt = phoneNames.dcount(1);
            int namePos = 0;
            for (int i = 1; i <= nameCnt; i++) {
                if (phoneNames.toString(1, i).toUpperCase().indexOf("FAX") >= 0) {
                    namePos = i;
                    break;
                }
            }
            // get Phone Num at same vm position
            if (namePos > 0) {
                faxNum = phoneNums.toString(1, namePos);
                if (faxNum.equals("")) {
                    faxNum = null;
                }
            }
        }
        return (faxNum);
    }

    /**
     * Gets the fax options for the selected customer.
     * @return the options as FaxOptions object
     */
    private FaxOptions getFaxOptions() {
        // Starts from the INV.FAX.DATA control record when it exists, otherwise from fixed
        // defaults for fields 3 to 5.
        EDynArray dfltFaxOpts = Tools.readControlRecord("", "INV.FAX.DATA", true);
        FaxOptions faxOpts;
        if (dfltFaxOpts != null) {
            faxOpts = new FaxOptions(dfltFaxOpts);
        } else {
            faxOpts = new FaxOptions();
            faxOpts.setField(3, "Accounts Payable");
            faxOpts.setField(4, "Accounts Receivable");
            faxOpts.setField(5, "Invoice");
        }
        String faxNum = getFaxNum(cusInput.getID());
        if (faxNum != null) {
            faxOpts.setField(1, faxNum);
        }
        // Field 2 gets the bill-to entity from ENTITY field 10 of the customer, falling back to
        // the customer number itself when that field is missing or empty.
        String cn = cusInput.getID();
        String btCn = cn;
        EDynArray btCnRec = Tools.readRecord("ENTITY", cusInput.getID(), 10);
        if (btCnRec != null && btCnRec.toString().length() > 0) {
            btCn = btCnRec.toString();
        }
        faxOpts.setField(2, btCn);
        // Field 9 is always cleared and field 10 always set to the current user, whether or not
        // the control record supplied them.
        faxOpts.setField(9, "");
        faxOpts.setField(10, EclipseSession.getUserID());
        return (faxOpts);
    }

    /**
     * Shows the FaxMemoSetup dialog to allow options to be set and fax invoice(s).
     */
    private void fax() {
        // display and handle the FaxMemoSetup, getting the FaxOptions object
        // needed to build the dynArray containing information needed for faxing
        FaxOptions faxOpts = getFaxOptions();
        ReportPrintOptions rop = new ReportPrintOptions();
        // set values in ROP object from FaxOptions object
        rop.setFaxOptions(faxOpts);

        // The customer passed to the memo dialog is the bill-to entity chosen in getFaxOptions,
        // not necessarily the number in the customer field.
        String cn = faxOpts.getField(2).toString();
        FaxMemoSetup faxMemo = new FaxMemoSetup(rop, cn, true);

        faxMemo.setAllowSavingOnly(true);

        // get windowController to display
        String s = EclipseWindowController.showDialog(this, faxMemo, true);
        // Only an OK result continues; any other dialog result ends without contacting the host.
        if (s != "OK") {
            return;
        }
        // check auth before sending to host to be faxed
        boolean faxOk = checkPrintAuth();
        if (!faxOk) {
            return;

        }
        // The dialog's collected options go to the host as the FAX action's data argument.
        EDynArray drpt = faxMemo.getDRPT();
        callHostRoutine("FAX", drpt.toString());
    }

    /**
     * Asks for an email format when the customer is not set up for TIFF invoices, lets the user
     * edit the message in EmailSetup, then checks authorization and sends the EMAIL action with
     * the collected data.
     */
    private void email() {
        String cn = cusInput.getID();
        String eformat = "HTML";

        boolean emailTiff = Tools.isEmailTiff(cn, Tools.EmailDocType.INVOICE);
        if (!emailTiff) {
            InputField input = new InputField("EmailFormat", new DataValidation("HTML\u00fdPlain Text"), 25, false);
            EDynArray ans = EclipseOptionPane.showInputDialog("email(1)", this, "Email Format", input, getTitle(),
                    true);
            // Any answer other than HTML, including a blank or cancelled dialog, falls back to
            // Plain Text.
            if (!ans.toString(1, 1, 1).toString().equals("HTML")) {
                eformat = "Plain Text";
            }
        } else {
            eformat = "Plain Text";
        }
        String format = eformat;
        if (format.length() == 0) {
            return;
        }
        EDynArray emailPasser = new EDynArray();
        EDynArray emailData = new EDynArray();

        // Get the email address and Bill to Entity
        String btCn = cn;
        // cus10 keeps the raw ENTITY field 10 value, possibly empty, while btCn falls back to the
        // customer number when it is empty; both are passed on.
        String cus10 = "";
        EDynArray cnRec = Tools.readRecord("ENTITY", cusInput.getID(), 10);
        if (cnRec != null) {
            cus10 = cnRec.toString();
            if (cus10.length() > 0) {
                btCn = cus10;
            }
        }
        String emailAddr = "";
        // The address comes from ENTITY field 115 of the bill-to entity, not of the customer typed
        // in.
        cnRec = Tools.readRecord("ENTITY", btCn, 115);
        if (cnRec != null) {
            emailAddr = cnRec.toString();
        }

        emailData.set(1, btCn);
        emailData.set(2, cus10);
        emailData.set(6, "I");

        String subject = "Invoices";
        emailPasser.set(1, emailAddr);
        emailPasser.set(5, subject);
        emailPasser.set(17, subject);
        emailPasser.set(21, subject);
        emailPasser.set(10, true);
        emailPasser.set(11, true);
        // HTML only adds flags at positions 9 and 19; plain text leaves those positions unset.
        if (format.equals("HTML")) {
            // Set HTML data
            emailPasser.set(9, true);
            emailPasser.set(19, "HTML");
        }
        // Create the Setup Dialog
        EmailSetup email = new EmailSetup(emailData, emailPasser, false);
        String retVal = EclipseWindowController.showDialog(this, email, true);
        // The setup dialog must return save; any other result ends without sending.
        if (!retVal.equals("save")) {
            return;
        }
        // The address is read again after the dialog, so a blank address left in the passer array
        // at that point stops the send.
        if (emailPasser.toString(1).length() == 0) {
            EclipseOptionPane.showErrorMessage("email(2)", this, "An email address is required.");
            return;
        }
        EDynArray dataArr = new EDynArray();
        // The host receives the lowered forms of both arrays as attributes 1 and 2 of a single
        // data string.
        dataArr.set(1, emailData.lower(1).toString());
        dataArr.set(2, emailPasser.lower(1).toString());

        // Authorization comes last, after all user input, so selectedInvoices is narrowed just
        // before the EMAIL call.
        boolean emailOk = checkPrintAuth();
        if (!emailOk) {
            return;
        }

        String data = dataArr.toString();
        callHostRoutine("EMAIL", data);
    }

    /**
     * Returns the selected buckets.
     * @return the range of buckets selected
     */
    private EDynArray getSelectedBuckets() {
        EDynArray selBuckets = new EDynArray();
        // do nothing if not by bucket
        if (typeInput.getID().startsWith("B")) {
            String sbucket = sbucketInput.getID();
            String ebucket = ebucketInput.getID();
            // A start bucket that gives a position below 1 becomes the first bucket, and such an
            // end bucket becomes the last, so with four buckets, start at position 2 and a blank
            // end, positions 2 to 4 are sent.
            int spos = this.bucketList.locate(sbucket, 1, 1);
            if (spos < 1) {
                spos = 1;
            }
            int epos = this.bucketList.locate(ebucket, 1, 1);
            if (epos < 1) {
                epos = this.bucketList.dcount(1);
            }
            for (int i = spos; i <= epos; i++) {
                // Position -1 appends each bucket name as the next value of attribute 1.
                selBuckets.set(1, -1, bucketList.toString(1, i));
            }
        }
        return selBuckets;
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object source = evt.getSource();
        if (source == cusInput) {
            // Changing the customer discards any explicit invoice list, since those invoices
            // belonged to the previous customer.
            selectedInvoices.clearValue();
            setIDOnly(false);
            resetDisplay();
        } else if (source == sdateInput || source == edateInput) {
            // Any date change rebuilds the type list, which drops By Age once both dates are
            // filled.
            resetTypeValidationList();
        } else if (source == typeInput) {
            handleTypeChange(typeInput.getID());
        } else if (source == sbucketInput) {
            setEndBucketValidationList();
        }
    }

    /**
     * Displays the dialog to select the invoices to reprint.
     */
    private void selectInvoices() {
        String cn = cusInput.getID();
        String name = cusInput.getDisplayString();
        // The current selection is handed to the dialog so it can start from the invoices already
        // chosen.
        MultipleInvoiceInputDialog diag = new MultipleInvoiceInputDialog(cn, name, selectedInvoices);
        diag.setFileCode("");
        String retVal = EclipseWindowController.showDialog(this, diag, true);
        // Only an OK result replaces the selection, but the display is reset either way.
        if (retVal == "OK") {
            selectedInvoices.setValue(diag.getData());
        }
        resetDisplay();
    }

    /**
     * Resets the display.
     */
    private void resetDisplay() {
        // An explicit invoice list takes over from the date and type filters, so those fields are
        // disabled and the type is fixed to the *List* placeholder.
        boolean invoicesSelected = selectedInvoices.dcount(1) > 0;

        // Dates and buckets are always cleared first, so in the else branch
        // resetTypeValidationList sees no dates and restores all three types.
        sdateInput.setValue("");
        edateInput.setValue("");
        sbucketInput.setValue("");
        ebucketInput.setValue("");
        sbucketInput.setEnabled(false);
        ebucketInput.setEnabled(false);

        this.sdateInput.setEnabled(!invoicesSelected);
        this.edateInput.setEnabled(!invoicesSelected);

        if (invoicesSelected) {
            this.typeValidation.setDataList("*List*");
            this.typeInput.setValue("*List*");
            this.typeInput.setEnabled(false);
        } else {
            // type input reset
            resetTypeValidationList();
            this.typeInput.setEnabled(true);
            this.typeInput.setValue("ALL");
            this.typeInput.requestFocus();
        }
    }

    /**
     * Views the A/R ledger.
     */
    private void viewARLedger() {
        ARLedger arLed = new ARLedger(cusInput.getID());
        EclipseWindowController.createWindow(this, arLed);
    }

    /**
     * Handles what occurs when the type changes.
     * @param type the type
     */
    private void handleTypeChange(String type) {
        // Types starting with B (By Age) use buckets instead of dates, so each switch clears the
        // side that is being disabled.
        boolean byAge = type.startsWith("B");
        this.sdateInput.setEnabled(!byAge);
        this.edateInput.setEnabled(!byAge);
        this.sbucketInput.setEnabled(byAge);

        if (byAge) {
            this.sdateInput.clearValue();
            this.edateInput.clearValue();
            queueFocusRequest(this.sbucketInput);
        } else {
            this.sbucketInput.clearValue();
            this.ebucketInput.clearValue();
            // The end bucket is disabled here but never enabled here; only
            // setEndBucketValidationList turns it on once a start bucket exists.
            this.ebucketInput.setEnabled(false);
            queueFocusRequest(this.sdateInput);
        }
    }

    /**
     * Requests focus on the given component immediately.
     */
    private void queueFocusRequest(Component comp) {
        comp.requestFocus();
    }

    /**
     * Resets the type validation list.
     */
    private void resetTypeValidationList() {
        boolean datesEntered = sdateInput.getID().length() > 0 && edateInput.getID().length() > 0;
        // Works on a copy so the full typeList from frameOpened stays intact for later resets.
        EDynArray newTypeList = new EDynArray(typeList);
        if (datesEntered) {
            // when a date range is entered, remove the "By Age" type
            newTypeList.remove(1, 3);
        }
        typeValidation.setDataList(newTypeList);
    }

    /**
     * Sets the end bucket validation list.
     */
    private void setEndBucketValidationList() {
        // Builds the end bucket choices as the start bucket and every bucket after it; with five
        // buckets and the start at position 3, the list gets buckets 3, 4 and 5 at positions 1 to
        // 3.
        EDynArray endBucketList = new EDynArray();
        String sbucket = sbucketInput.getID();
        boolean sbucketSet = sbucket.length() > 0;
        if (sbucketSet) {
            int pos = bucketList.locate(sbucket, 1, 1);
            int vmPos = 1;
            for (int i = pos; i <= bucketList.dcount(1); i++) {
                endBucketList.set(1, vmPos++, bucketList.toString(1, i));
            }
        }
        ebucketValidation.setDataList(endBucketList);
        // The previous end bucket is always cleared because it may lie before the new start.
        ebucketInput.clearValue();
        // With no start bucket the end bucket list is empty and the field is disabled.
        ebucketInput.setEnabled(sbucketSet);
    }

    /**
     * Checks that required data is entered.
     * When selecting by date, the date range is required.
     * @return true if all required data is found
     */
    private boolean checkRequiredData() {
        boolean ok = true;
        // Only types starting with A (ALL) need both dates; Open Only, By Age and the *List*
        // placeholder pass without them.
        if (typeInput.getID().startsWith("A")) {
            // date range required
            ok = sdateInput.getID().length() > 0 && edateInput.getID().length() > 0;
            if (!ok) {
                String msg = "Please enter both a Start Date and an End date.";
                EclipseOptionPane.showErrorMessage("checkRequiredData", this, msg);
            }
        }
        return ok;
    }

    @Override
    public boolean shouldShowPane(ContentPane parent) {
        // Either the print or the reprint key is enough to open the screen; only when both are
        // missing is the error shown and the pane refused.
        boolean authPrint = Authorization.checkKey("SOE.PRINT.INVOICE");
        boolean authReprint = Authorization.checkKey("SOE.REPRINT.INVOICE");
        if (!authPrint && !authReprint) {
            EclipseOptionPane.showAuthorizationError(parent);
            return false;
        }
        return true;
    }

    /**
     * Checks the user authorization for printing the selected invoices.
     * When not all invoices are authorized for printing the user is given
     * the option of printing just the authorized invoices.
     * @return true when authorized and to continue with printing
     */
    private boolean checkPrintAuth() {
        EDynArray invData = new EDynArray();
        // The AUTH result holds a status word in attribute 1 (All, None or Some), the authorized
        // invoices in attribute 2 and the unauthorized ones in attribute 3; an empty result,
        // including the one returned after a failed call, blocks the action.
        invData = callHostRoutine("AUTH", "");

        int invCt = invData.dcount();
        if (invCt == 0) {
            return false;
        }
        String authMsg = invData.toString(1);

        // Stored in the field because printUnauthorizedInvoices and getTableData read it from
        // there rather than taking it as an argument.
        this.noAuthInvoices = invData.get(3);

        if (authMsg.equals("All")) {
            return true;
        } else if (authMsg.equals("None")) {
            String zeroAuthMsg = "You may not re-print any of the invoices in the date range specified "
                    + "because the \n" + "original invoice has not yet been printed. A report with the invoices "
                    + "will be \n" + "sent to your hold file.";
            EclipseOptionPane.showConfirmDialog("reprintOptionNone", this, zeroAuthMsg, "Invoice Reprint",
                    EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
            // With no authorized invoices the user is only informed, the unauthorized ones go to
            // the report, and the action is stopped.
            printUnauthorizedInvoices();
            return false;
        } else if (authMsg.equals("Some")) {
            if (this.noAuthInvoices != null && !this.noAuthInvoices.equals("")) {
                createUnauthTable();
                int resp = EclipseOptionPane.showConfirmDialog("reprintOptionSome", this, msgPanel, "Invoice Reprint",
                        EclipseOptionPane.OK_CANCEL_OPTION);
                // print the unauthorized invoices
                printUnauthorizedInvoices();

                if (resp != EclipseOptionPane.OK_OPTION) {
                    return false;
                }
                // get the Authorized invoices
                this.selectedInvoices = invData.get(2);
            }
            // A Some status with no unauthorized invoices continues without changing the
            // selection, and any status other than All, None or Some also continues.
            return true;
        }
        return true;
    }

    /**
     * Calls the CUS.UNAUTH.INV.RPT to create a report of unauthorized invoices and sends it to print.
     */
    private void printUnauthorizedInvoices() {
        // Does nothing without unauthorized invoices, and clears them after a successful call, so
        // the report is requested at most once per AUTH result.
        if (this.noAuthInvoices == null || this.noAuthInvoices.equals("")) {
            return;
        }
        try {
            EclipseSubroutine subr = new EclipseSubroutine("CUS.UNAUTH.INV.RPT", 5);
            subr.setArg(0, cusInput.getID());
            subr.setArg(1, this.noAuthInvoices);
            // Argument 3 chooses the mode: REPORT here sends the report to print, while
            // getTableData uses DATA to fetch rows for display.
            subr.setArg(3, "REPORT");
            subr.call();
            this.noAuthInvoices.setValue("");
        } catch (Exception e) {
            String msg = "Error encountered while calling CUS.UNAUTH.INV.RPT " + "to create Report";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Creates the unauthorized table to display in the Dialog box.
     */
    private void createUnauthTable() {
        // Rebuilt on every call so the dialog shows only the rows from the latest AUTH result.
        datatable = null;
        final EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Invoices Number", false, 25);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Customer Name", false, 35);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Invoice Amount", false, 25);
        cols[0].setHelpID("InvoiceNumberColumn");
        cols[1].setHelpID("CustomerNameColumn");
        cols[2].setHelpID("InvoiceAmountColumn");
        datatable = new EclipseTable(cols, false, true, false);
        datatable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        datatable.setVisibleRowCount(5);

        // get table data by calling CUS.UNAUTH.INV.RPT
        getTableData();
        // Falls back to an empty table when no row data was retrieved.
        if (this.noAuthInvData != null && !this.noAuthInvData.equals("")) {
            datatable.setData(noAuthInvData);
        } else {
            datatable.setData(new EDynArray());
        }

        msgPanel = new JPanel();
        msgLabel = new JLabel();
        // The fixed HTML table width makes the label wrap its long text instead of stretching the
        // dialog.
        String invMsg = "<html>";
        invMsg += "<table width='600'>";
        invMsg += "<tr><td>";
        invMsg += "You may not re-print the following invoices because the original ";
        invMsg += "invoice has not yet been printed. A report containing the invoices below will also ";
        invMsg += "be sent to your hold file. Click OK to re-print the invoices you are authorized to ";
        invMsg += "print or click Cancel to abort printing.";
        invMsg += "</td></tr>";
        invMsg += "</table>";
        invMsg += "</html>";
        msgLabel.setText(invMsg);
        msgPanel.setLayout(new BorderLayout(5, 5));
        msgPanel.add(msgLabel, BorderLayout.NORTH);
        // The resulting panel becomes the message body of the OK/Cancel dialog in checkPrintAuth.
        msgPanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);
    }

    /**
     * Calls CUS.UNAUTH.INV.RPT to retrieve data for the table.
     */
    private void getTableData() {
        if (this.noAuthInvoices == null || this.noAuthInvoices.equals("")) {
            return;
        }
        try {
            EclipseSubroutine subr = new EclipseSubroutine("CUS.UNAUTH.INV.RPT", 5);
            subr.setArg(0, cusInput.getID());
            subr.setArg(1, this.noAuthInvoices);
            // The DATA mode returns the table rows in argument 4, which replace noAuthInvData; if
            // the call throws, noAuthInvData keeps its earlier value.
            subr.setArg(3, "DATA");
            subr.call();
            this.noAuthInvData = new EDynArray();
            this.noAuthInvData.setValue(subr.getArg(4));
        } catch (Exception e) {
            String msg = "Error encountered while calling CUS.UNAUTH.INV.RPT " + "to retrieve table data.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
}
