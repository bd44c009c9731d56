/*
 * Presents a screen for taking a customer payment on account by cash, check or credit card and
 * applying it to that customer's open orders. Choosing a customer and branch runs a CREATE step on
 * the payment subroutine, then loads aging, summary and order rows in a background worker; a latch
 * and a lock make later reads wait for that load and drop results for a customer or branch that
 * has since changed. Toggling table rows moves amounts into cashApplied, and the Pay action is
 * enabled only while applied cash does not exceed the entered payment. Paying runs CONFIRM, after
 * card authorization for credit, may print a receipt and attach a captured signature; closing with
 * a pending order and no confirmed payment runs CANCEL.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.ToolsLocale;
import com.obnedor.addon.creditcard.AuthCreditCard;
import com.obnedor.addon.creditcard.CreditAuthComponent;
import com.obnedor.addon.creditcard.CreditCardSkeleton;
import com.obnedor.addon.creditcard.CreditInfoComponent;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.inquiry.AbstractAccountInquiry;
import com.obnedor.inquiry.InquirySummary;
import com.obnedor.orderentry.ar.CashReceiptsOrderTableManager;
import com.obnedor.orderentry.ar.CashReceiptsTableToggleHandler;
import com.obnedor.orderentry.sales.SOECreditAuth2;
import com.obnedor.orderentry.sales.closing.SignaturePanel;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.business.orderentry.model.SignatureImageAttachment;
import com.intuit.dms.client.uif.threading.SerialTaskAuditor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Implements the row toggle handler and passes itself to the table manager several times, so
 * applied amounts and the unapplied balance are tracked by the methods of this class.
 */
public class PaymentOnAccount extends AbstractAccountInquiry implements EditabilityVerifier, MouseListener,
        CashReceiptsTableToggleHandler {

    private InputPanel paymentPanel;
    private InputField cusInput;
    private InputField paymentMethod;
    private InputField checkNumber;
    private InputField collectLoc;
    private NumberInput payAmtInp;
    private NumberInput srvFeeInp;
    private NumberInput totPayAmtInp;
    private NumberInput cashReceived;
    private NumberInput checkReceived;
    private PaymentMethod currentMethod;
    private BranchInputField branchInp;

    private ELabel depositAmt;
    private ELabel orderAmt;
    private ELabel MTDAmt;
    private ELabel YTDAmt;
    private ELabel avgAmt;
    private ELabel highAmt;
    private ELabel avgLabel;
    private ELabel highLabel;
    private ELabel pmtDays;

    private ELabel lstSaleAmt;
    private ELabel lstPmtAmt;
    private ELabel lstSaleDt;
    private ELabel lstPmtDt;
    private ELabel priorAmt;
    private ELabel priorDate;

    private ELabel totalDiscAvail;
    private ELabel balAfterAisc;
    private ELabel srvFeeDiscLabel;
    private ELabel selectedAmountLabel;
    private ELabel billToLabel;
    private ELabel statusLabel;
    private EButton payAccountButton;
    /**
     * Picks which attribute of monthDispData is shown: attribute 1 holds the 6-month figures and
     * attribute 2 the 12-month ones. It starts at 1, so the 6-month figures are what
     * displayMonthSpecificData shows.
     */
    private int monthDispIndex = 1;
    private int paymentType;
    private double serviceFee;
    private double serviceFeePct;
    private double totPayAmount;
    private double payAmount;
    /**
     * Fee rate read from the control record when the payment panel is built; the calc methods
     * reset serviceFeePct to it whenever a positive amount is entered, which replaces a manual fee
     * override.
     */
    private double origFeePct = 0;
    private EDynArray monthDispData;
    private EDynArray screen_settings;
    /**
     * Sent to the data subroutine as "1" or empty and compared in contentEquals, so two windows
     * for the same customer differing only in this flag do not match.
     */
    private boolean btOnly = false;
    /**
     * Set only by a successful CONFIRM step; once true, closing no longer cancels the order and a
     * later exception no longer runs CANCEL.
     */
    private boolean paymentProcessed = false;
    /**
     * Receipt mode from control record field 6: "No" skips printing, "Prompt" asks first, and any
     * other value prints without asking.
     */
    private String printReceipt = "";
    private String bt;
    private EMenu[] menus;
    private EMenuItem payAccountMenu;
    private ECheckBoxMenuItem color_select;
    private EclipseCheckBox skipRequireSignature;
    /**
     * Pending order from the payment subroutine: null before the first call, reset to "" on each
     * reload and replaced by arg 3 after every successful step.
     */
    private String orderID;
    /**
     * Sent as arg 3 of the data subroutine; loadCustomerInformation sets it back to "DEFAULT" on
     * every reload.
     */
    private String xtype;
    /**
     * Overwritten by the constructor, so a null customer ID leaves it null and frameOpened skips
     * the prefill.
     */
    private String initialCn = "";
    /**
     * Currency format built from the header data's locale; it stays null until a data load reaches
     * the display step, and formatAmt and finishApply both rely on it.
     */
    private NumberFormat formatter;
    private DecimalFormat decFmt;
    private SOECreditAuth2 creditAuth;
    private TextAreaInput paymentNote;

    //Table components
    private CashReceiptsOrderTableManager tableManager;
    private EclipseTable table;
    private EclipseStatusBar statusBar;
    /**
     * Running total of cash applied to table rows, in the same long units the table manager
     * returns; each finishApply adds the row's new cash minus its old cash.
     */
    private long cashApplied;
    /**
     * Entered payment cast to long in inputValueChanged, so any fraction is truncated; the Pay
     * action needs it nonzero and no smaller than cashApplied.
     */
    private long paymentAmount;
    /**
     * Per-method terms from the control record in sub-values 1, 2 and 3 for cash, check and
     * credit; null when all three are empty, which also lets customer data load before a method is
     * chosen.
     */
    private EDynArray defaultTerms;
    /**
     * Taken from arg 12 of each successful payment subroutine call and used as the key of the
     * signature attachment.
     */
    private String arID = "";
    /**
     * Starts at count zero so waiters pass before any load; getData installs a count-one latch
     * that getDataImpl counts down in its finally block.
     */
    private CountDownLatch tableReadyLatch = new CountDownLatch(0);
    /**
     * Serializes the stale check and display section of getDataImpl so two overlapping background
     * loads cannot interleave their table writes.
     */
    private Object tableUpdateLock = new Object();

    private static final Logger LOGGER = Logger.getLogger(PaymentOnAccount.class);
    private static final String AR_INQ = "A/R Inquiry";
    private static final String AR_SUM = "A/R Summary";
    private static final String PAY_ACT = "Pay On Account";
    /**
     * Step names sent as arg 0 of the payment subroutine: CREATE runs when customer data loads,
     * CONFIRM when paying, and CANCEL on reload, on failure or when an unpaid order's window
     * closes.
     */
    private static final String CREATE_STEP = "CREATE";
    private static final String CONFIRM_STEP = "CONFIRM";
    private static final String CANCEL_STEP = "CANCEL";
    /**
     * Display IDs of the payment method field; they must match the list given to its
     * DataValidation, and SELECT_METHOD is the value it starts with.
     */
    private static final String CASH = "Cash";
    private static final String CHECK = "Check";
    private static final String CREDIT = "Credit Card";
    private static final String SELECT_METHOD = "Select Method";
    /**
     * Codes sent as arg 5 of the payment subroutine; paymentType stays 0 until a method is chosen.
     */
    private static final int CASH_PAYMENT = 1;
    private static final int CHECK_PAYMENT = 2;
    private static final int CREDIT_PAYMENT = 3;
    private static final String NO_PRINT = "No";
    private static final String PROMPT_PRINT = "Prompt";
    private static final String USER_SCREEN_SETTINGS = "Account Payment Settings";

    /**
     * User selected signature capture
     */
    private SignaturePanel signatureCapture;

    /**
     * Tracks which input set the payment panel shows; currentMethod starts null, so the first
     * method chosen rebuilds the panel.
     */
    public enum PaymentMethod {
        CASH, CHECK, CREDIT
    }

    /**
     * Opens with no customer prefilled; the null initialCn skips the ENTITY lookup in frameOpened
     * and makes contentEquals false when this window is the source.
     */
    public PaymentOnAccount() {
        this(null);

    }

    /**
     * decFmt keeps one decimal place, so a fee rate of 0.025 shows as 2.5 in the processing fee
     * notice.
     */
    public PaymentOnAccount(String custId, boolean onlyBt) {
        super("Account Payment");
        initialCn = custId;
        btOnly = onlyBt;
        xtype = "DEFAULT";
        decFmt = new DecimalFormat("0.0");
    }

    public PaymentOnAccount(String custId) {
        this(custId, false);
    }

    /**
     * Default terms are read before anything else because loadCustomerInformation and
     * getTermsOverride test them. A prefilled customer ID is looked up in ENTITY and set with its
     * display form when found; otherwise an error is shown and focus stays on the customer field.
     */
    @Override
    public void frameOpened(EclipseFrameEvent e) {
        defaultTerms = new EDynArray(Tools.readControlRecord("CREDIT.CARD.DFLT.TERMS"));
        // All three sub-values empty means no per-method terms; setting the field to null then
        // lets loads proceed without waiting for a payment method.
        if (defaultTerms.get(1, 1, 1).equals("")
                && defaultTerms.get(1, 1, 2).equals("")
                && defaultTerms.get(1, 1, 3).equals("")) {
            defaultTerms = null;
        }

        super.frameOpened(e);

        if (initialCn != null) {
            EDynArray customerIndex = Tools.readRecord("ENTITY", initialCn, 9);
            if (customerIndex != null) {
                cusInput.setValue(initialCn, customerIndex.toString());
            } else {
                EclipseOptionPane.showErrorMessage("invalidCusid", this, "Invalid Customer ID");
                cusInput.requestFocus();
            }
        }
        cusInput.requestFocus();

        // Load the screen settings
        loadScreenSettings();
    }

    @Override
    public boolean shouldShowPane(ContentPane parent) {
        return true;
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
     * The Pay action is validated per method: credit needs a positive total, cash a positive cash
     * amount, and check a positive amount plus a check number. A failed check shows an error and
     * nothing is posted. Menu commands open the A/R inquiry or summary for the current customer,
     * toggle row coloring or close the window.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(PaymentOnAccount.PAY_ACT)) {
            if (paymentMethod.getID().equals(CREDIT)) {
                if (getTotPayAmount() > 0) {
                    // For credit a signature is demanded up front only when capture exists, is not
                    // skipped, has nothing yet and is not device based; device signatures are
                    // taken during card authorization instead.
                    if (!signatureCapture.isEPASignature()
                            && !signatureCapture.isTriPosSignature()
                            && signatureCapture.isCaptureAvailable()
                            && !skipRequireSignature.isSelected()
                            && !signatureCapture.hasSignature()) {
                        signatureCapture.signedByRequestFocus();
                        return;
                    }
                    payWithCreditCard();
                    // The signature is attached and the window closed only after authorization and
                    // a confirmed payment, so a declined card or failed confirm leaves the screen open.
                    if (creditAuth.isAuthorized() && paymentProcessed) {
                        if (signatureCapture.isCaptureAvailable()
                                && !skipRequireSignature.isSelected()) {
                            // Device signatures come out of the authorization, so their capture
                            // state is copied from creditAuth before attachSignature checks for a
                            // signature.
                            if (signatureCapture.isEPASignature()) {
                                signatureCapture.setEnabledEpaSignCapt(PaymentMethod.CREDIT.toString());
                                signatureCapture.setEPACapturing(creditAuth.getEpaSignAttached());
                            } else if (signatureCapture.isTriPosSignature()) {
                                signatureCapture.setEnabledTriPosSignCapt(PaymentMethod.CREDIT.toString());
                                signatureCapture.setTriPosCapturing(creditAuth.getTriPosSignAttached());
                            }
                            attachSignature();
                        }
                        closeWindow();
                    }
                } else {
                    EclipseOptionPane.showErrorMessage("payment_error", this,
                            "Payment Amount is required!");
                }
            } else if (paymentMethod.getID().equals(CASH)) {
                if (getCashAmount() > 0) {
                    // Cash pays only when capture is unavailable, already signed or skipped;
                    // otherwise focus moves to the signer field and nothing is posted.
                    if (!signatureCapture.isCaptureAvailable()
                            || signatureCapture.hasSignature()
                            || skipRequireSignature.isSelected()) {
                        payWithCashOrCheck();
                        // The window closes only after a confirmed payment, so a failed confirm
                        // leaves the entries on screen for another try.
                        if (paymentProcessed) {
                            if (signatureCapture.isCaptureAvailable()
                                    && !skipRequireSignature.isSelected()) {
                                attachSignature();
                            }
                            closeWindow();
                        }
                    } else {
                        signatureCapture.signedByRequestFocus();
                    }
                } else {
                    EclipseOptionPane.showErrorMessage("payment_error", this,
                            "Cash Amount is required!");
                }
            } else if (paymentMethod.getID().equals(CHECK)) {
                if (getCheckAmount() > 0 && !checkNumber.getID().equals("")) {
                    // Same signature rule as cash: capture unavailable, already signed or skipped
                    // lets the check post, otherwise focus goes to the signer field.
                    if (!signatureCapture.isCaptureAvailable()
                            || signatureCapture.hasSignature()
                            || skipRequireSignature.isSelected()) {
                        payWithCashOrCheck();
                        if (paymentProcessed) {
                            if (signatureCapture.isCaptureAvailable()
                                    && !skipRequireSignature.isSelected()) {
                                attachSignature();
                            }
                            closeWindow();
                        }
                    } else {
                        signatureCapture.signedByRequestFocus();
                    }
                } else {
                    EclipseOptionPane.showErrorMessage("payment_error", this,
                            "Check Amount & Check Number are required!");
                }
            }
        } else if (e.getActionCommand().equalsIgnoreCase(AR_INQ)) {
            EclipseWindowController.createWindow(this, new ARInquiry(cusInput.getID()));
        } else if (e.getActionCommand().equalsIgnoreCase(AR_SUM)) {
            EclipseWindowController.createWindow(this, new InquirySummary("A/R", cusInput.getID()));
        } else if ((e.getSource() instanceof ECheckBoxMenuItem)
                && e.getActionCommand().equals("Color Applied Rows")) {
            // The choice is saved as screen setting COLOR_SELECTED_ROWS, "1" or empty, and
            // createMenus restores it when the menus are built.
            if (color_select.isSelected()) {
                setScreenSetting("COLOR_SELECTED_ROWS", "1");
                tableManager.setHighlightSelecteRows(true);
            } else {
                setScreenSetting("COLOR_SELECTED_ROWS", "");
                tableManager.setHighlightSelecteRows(false);
            }
        } else if (e.getActionCommand().equalsIgnoreCase("Exit")) {
            closeWindow();
        }
    }

    /**
     * Closing is never refused: an unpaid pending order is cancelled and capture stopped, then the
     * skip-signature choice is saved. recordScreenSettings needs screen_settings, which
     * loadScreenSettings creates in frameOpened.
     */
    @Override
    public boolean windowCloseAllowed() {
        if (getOrderID() != null && !getOrderID().equals("") && !paymentProcessed) {
            runPaymentRoutine(CANCEL_STEP);
            signatureCapture.stopCapturing();
        }

        // Save the screen settings while closing the screen
        recordScreenSettings();

        return true;
    }

    /**
     * Handles every input field: it first updates the model for the changed source, then for any
     * source refreshes the fee notice, rewrites the three credit fields from the model, starts
     * signature capture if due and re-evaluates the Pay action.
     */
    @Override
    public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();
        if (src.equals(cusInput)) {
            // Leaving ID-only mode opens the rest of the screen; GET.BT.AR fills bt, and the name
            // converted from it is shown in the status bar with bt in parentheses.
            setIDOnly(false);
            branchInp.requestFocus();
            String cn = cusInput.getID();
            EclipseSubroutine subr = new EclipseSubroutine("GET.BT.AR", 2);
            subr.setArg(1, cn);
            try {
                subr.call();
                bt = subr.getArg(0);
                String name = Tools.oconv(bt, "TENTITY;X;1;1");
                if (name != null && !name.isEmpty()) {
                    billToLabel.setText("Bill-To: " + name + " (" + bt + ")");
                } else {
                    // Not expected but will allow display of customer name if it occurs
                    billToLabel.setText(cusInput.getDisplayString().trim());
                }
            } catch (Exception ex) {
                LOGGER.error("Unable to call GET.BR.AR for CN#" + cn, ex);
                billToLabel.setText("Bill-To: Unable to Lookup");
            }
            // Data is loaded only when a branch is present; passing an empty old branch means no
            // cancel is run for a branch change.
            if (!branchInp.getDisplayString().isEmpty()) {
                loadCustomerInformation("");
            }
        } else if (src.equals(branchInp)) {
            // The old display string is passed so a branch change cancels the order created under
            // the previous branch.
            loadCustomerInformation(e.getOldDisplayString());
        } else if (src.equals(paymentMethod)) {
            // A method change swaps the panel and payment type; for credit it also restores the
            // configured fee rate before recomputing the total.
            if (paymentMethod.getID().equals(CASH)) {
                changePaymentPanel(PaymentMethod.CASH);
                setPaymentType(CASH_PAYMENT);
            } else if (paymentMethod.getID().equals(CHECK)) {
                changePaymentPanel(PaymentMethod.CHECK);
                setPaymentType(CHECK_PAYMENT);
            } else if (paymentMethod.getID().equals(CREDIT)) {
                changePaymentPanel(PaymentMethod.CREDIT);
                setPaymentType(CREDIT_PAYMENT);
                setServiceFeePct(getOrigFeePct());
                calcTotalPayAmt();
            }

            // Every method change zeroes the received amounts, the payment, the applied total and
            // the selected-orders label.
            cashReceived.setValue("0", "0.00", false);
            checkReceived.setValue("0", "0.00", false);
            payAmtInp.setValue("0", "0.00", false);
            paymentAmount = 0L;
            cashApplied = 0L;
            selectedAmountLabel.setText("");
            calcTotalPayAmt();
            // With per-method terms the data is reloaded, because getTermsOverride feeds the terms
            // sent to the data subroutine.
            if (!branchInp.getDisplayString().isEmpty() && defaultTerms != null) {
                //we have to re-read the data to apply the proper terms on the dropdowns
                //if the payment method has changed
                loadCustomerInformation("");
            }
        } else if (src.equals(payAmtInp)) {
            // A zero or negative payment needs an authorized logon for AR.PAYMENT.BY.CC; if
            // refused, the model keeps its previous amounts and the field is rewritten from them
            // further down.
            if (Tools.uniDouble(e.getNewID()) > 0.0) {
                calcTotalPayAmt();
            } else {
                String authUser = Authorization.getAuthorization(this,
                        "Please enter an authorized Logon to enter a negative Payment Amount.",
                        "AR.PAYMENT.BY.CC", 0);
                if (Tools.uniBoolean(authUser)) {
                    calcTotalPayAmt();
                }
            }
            // paymentAmount follows the credit payment amount, truncated by the cast: 100.75
            // becomes 100.
            paymentAmount = (long) getPayAmount();
        } else if (src.equals(totPayAmtInp)) {
            // Entering the total works backwards to the payment through calcPayAmount, with the
            // same authorization rule for values that are not positive.
            if (Tools.uniDouble(e.getNewID()) > 0.0) {
                calcPayAmount();
            } else {
                String authUser = Authorization.getAuthorization(this,
                        "Please enter an authorized Logon to enter a negative Total Amount Charged.",
                        "AR.PAYMENT.BY.CC", 0);
                if (Tools.uniBoolean(authUser)) {
                    calcPayAmount();
                }
            }
            paymentAmount = (long) getPayAmount();
        } else if (src.equals(srvFeeInp)) {
            // A fee edit is handled by calcServiceFee, which asks for its own authorization before
            // changing anything.
            calcServiceFee();

        } else if (src.equals(cashReceived)) {
            // For cash and check, paymentAmount tracks the received amount directly and no fee is
            // computed.
            paymentAmount = (long) getCashAmount();
        } else if (src.equals(checkReceived)) {
            paymentAmount = (long) getCheckAmount();
        }

        // Update the Fee information label
        if (getServiceFeePct() > 0.0) {
            srvFeeDiscLabel.setText("* A Processing Fee of "
                    + decFmt.format(getServiceFeePct() * 100.0)
                    + "% applies to this payment!");
            srvFeeDiscLabel.setVisible(true);
        } else {
            srvFeeDiscLabel.setVisible(false);
        }

        // Writing the model back keeps the three credit fields consistent after any change,
        // including a refused authorization that reverts an entry.
        payAmtInp.setValue("" + getPayAmount());
        totPayAmtInp.setValue("" + getTotPayAmount());
        srvFeeInp.setValue("" + getServiceFee());

        enableSignatureCapture();
        if (paymentMethod.getID().equals(CHECK)) {
            // The Pay action needs a nonzero payment no smaller than cashApplied, and for checks a
            // check number. Example: payment 500 with 300 applied enables it; payment 200 with 300
            // applied does not.
            EclipseThreadHelper.threadsafeEnable(payAccountButton, (cashApplied <= paymentAmount)
                    && (paymentAmount != 0) && !checkNumber.getID().equals(""));
            EclipseThreadHelper.threadsafeEnable(payAccountMenu, (cashApplied <= paymentAmount)
                    && (paymentAmount != 0) && !checkNumber.getID().equals(""));
        } else {
            EclipseThreadHelper.threadsafeEnable(payAccountButton, (cashApplied <= paymentAmount)
                    && (paymentAmount != 0));
            EclipseThreadHelper.threadsafeEnable(payAccountMenu, (cashApplied <= paymentAmount)
                    && (paymentAmount != 0));
        }
    }

    /**
     * Reloads account data for the current customer and branch; the table is disabled first and
     * stays disabled when customer, branch or a required method is missing.
     */
    private void loadCustomerInformation(String old_branch) {
        xtype = "DEFAULT";
        table.setEnabled(false);
        //Getting the data after successful Customer and Branch id's entered.
        if (!cusInput.getID().equals("") && !branchInp.getID().equals("")
                && (defaultTerms == null || !paymentMethod.getID().equals(SELECT_METHOD))) {

            // A branch change, or any reload while an order is pending, cancels the old order
            // before the fields are reset and a new one is created.
            if (!old_branch.equals("") || (getOrderID() != null && !getOrderID().equals(""))) {
                // A branch change, or a reload while an order is pending, cancels that order
                // before new values are set.
                runPaymentRoutine(CANCEL_STEP);
            }

            // Reset
            cashReceived.setID("");
            // Entered amounts and the pending order ID are cleared before getData runs CREATE, so
            // CREATE is sent an empty order ID.
            checkReceived.setID("");
            setTotPayAmount(0.0);
            setPayAmount(0.0);
            setServiceFee(0.0);
            setOrderID("");
            // Clearing the override lets the configured fee rate apply to the next amount entered.
            srvFeeInp.setOverriden(false);
            getCustomerData();
            table.setEnabled(true);
        }
    }

    /**
     * Applies the full open amount less available discount to one row. Example: beginning balance
     * 10000, misc 0 and discount available 200 give new cash 9800 and new discount 200; the table
     * stores both negated, which is why old values are read with a minus sign.
     */
    private boolean applyCash(int apply_line, boolean apply_credits) {
        long mga = tableManager.getTotalMiscAmount(apply_line);
        long amt_open = tableManager.getBeginningBalance(apply_line) + mga;
        long disc_avail = tableManager.getDiscountAvail(apply_line);
        long old_cash = -tableManager.getCashAmount(apply_line);
        long old_disc = -tableManager.getDiscountAmount(apply_line);

        long cash_needed = amt_open - disc_avail;
        long new_cash = cash_needed;
        long new_disc = disc_avail;
        return finishApply(apply_line, old_cash, new_cash, old_disc, new_disc, false);
    }

    /**
     * Sets cash and discount of the row back to zero, passing the old values so cashApplied and
     * the row's discount available are reversed.
     */
    private boolean unapply(int line, long old_cash, long old_disc) {
        return finishApply(line, old_cash, 0, old_disc, 0, false);
    }

    /**
     * Common tail of applying and unapplying: adjusts cashApplied by the change, writes negated
     * cash and discount to the table, moves discount availability, rebalances the row, then
     * refreshes the total label and Pay button. Returns true while any cash remains applied.
     */
    private boolean finishApply(int line, long old_cash, long new_cash, long old_disc,
            long new_disc, boolean manual) {
        // Example: old cash 0 and new 9800 add 9800; unapplying later with old 9800 and new 0
        // subtracts it again.
        cashApplied += (new_cash - old_cash);
        tableManager.setCashAmount(-new_cash, line, false);
        tableManager.setDiscountAmount(-new_disc, line, false, true, manual);
        tableManager.adjustDiscountAvailable(line, old_disc, new_disc);
        tableManager.updateBalance(line, true);

        // The long total passes through oconvMR with 2 and uniDouble before currency formatting,
        // so formatter must already be set by a data load.
        String applied = formatter.format(Tools.uniDouble(Tools.oconvMR(cashApplied, 2)));
        selectedAmountLabel.setText("Selected Orders Total: " + applied);
        // Re-evaluated here because toggling rows changes cashApplied without any input event.
        EclipseThreadHelper.threadsafeEnable(payAccountButton, (cashApplied <= paymentAmount)
                && (paymentAmount != 0));
        return cashApplied != 0;
    }

    @Override
    public long getUnappliedAmount() {
        return paymentAmount - cashApplied;
    }

    @Override
    public void toggleRows(int[] lines) {
        for (int i = 0; i < lines.length; i++) {
            int line = lines[i];
            long cash = -tableManager.getCashAmount(line);
            long disc = -tableManager.getDiscountAmount(line);
            if (cash == 0 && disc == 0) {
                applyCash(line, true);
            } else {
                unapply(line, cash, disc);
            }
            tableManager.refreshRowColors(line);
        }
    }

    @Override
    public void displayData(EDynArray table_data, EDynArray[] addl_tbl_data, EDynArray hdr_data,
            EDynArray err_data, boolean redisplay) {
        // Pairs each extra table array with the key the table expects; ORIG_ORDER gets an empty
        // value, so extra arrays 13 and 14 shift to keys 14 and 15. addl_tbl_data therefore needs
        // at least 15 entries.
        Object[] keys = new Object[16];
        Object[] addl = new Object[16];

        keys[0] = "BEG_BALS";
        addl[0] = addl_tbl_data[0];
        keys[1] = "AR_BALS";
        addl[1] = addl_tbl_data[1];
        keys[2] = "LBRS";
        addl[2] = addl_tbl_data[2];
        keys[3] = "DUE_DATES";
        addl[3] = addl_tbl_data[3];
        keys[4] = "DISC_DATES";
        addl[4] = addl_tbl_data[4];
        keys[5] = "MISC_GLNS";
        addl[5] = addl_tbl_data[5];
        keys[6] = "MISC_AMTS";
        addl[6] = addl_tbl_data[6];
        keys[7] = "GRACE_DAYS";
        addl[7] = addl_tbl_data[7];
        keys[8] = "INV_STATUSES";
        addl[8] = addl_tbl_data[8];
        keys[9] = "NO_AUTOS";
        addl[9] = addl_tbl_data[9];
        keys[10] = "INV_AGES";
        addl[10] = addl_tbl_data[10];
        keys[11] = "MISC_NOTES";
        addl[11] = addl_tbl_data[11];
        keys[12] = "MISC_SUBGLS";
        addl[12] = addl_tbl_data[12];
        keys[13] = "ORIG_ORDER";
        addl[13] = "";
        keys[14] = "OLD_INV_NOS";
        addl[14] = addl_tbl_data[13];
        keys[15] = "DISC_DATA";
        addl[15] = addl_tbl_data[14];

        // Row colors are recomputed for all rows after the data is set so applied highlighting
        // matches the new rows.
        table.setData(table_data, true, keys, addl);
        tableManager.refreshRowColors();
    }

    @Override
    public void setAgingData(EDynArray aging_data) {

    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public boolean verifyEditability(int row, int col) {
        return false;
    }

    /**
     * Rebuilds only on an actual change and moves focus to the first field of the new layout: cash
     * amount, check number or payment amount.
     */
    private void changePaymentPanel(PaymentMethod addMethod) {
        if (addMethod == currentMethod) {
            return;
        }
        switch (addMethod) {
            case CASH:
                updatePaymentPanel(addMethod);
                revalidate();
                cashReceived.requestFocus();
                break;
            case CHECK:
                updatePaymentPanel(addMethod);
                revalidate();
                checkNumber.requestFocus();
                break;
            case CREDIT:
                updatePaymentPanel(addMethod);
                revalidate();
                payAmtInp.requestFocus();
                break;
        }
        currentMethod = addMethod;
    }

    /**
     * Updates for each selected payment option
     *
     * @param method
     */
    protected void updatePaymentPanel(PaymentMethod method) {
        // The panel is emptied first so the previous method's inputs disappear; each layout ends
        // with the selected-orders total, and cash and check add a spacer after it.
        paymentPanel.removeAll();
        if (method.equals(PaymentMethod.CASH)) {
            paymentPanel.add("Cash Amount", cashReceived);
            paymentPanel.add(selectedAmountLabel);
            paymentPanel.add(Box.createVerticalStrut(50));
        } else if (method.equals(PaymentMethod.CHECK)) {
            paymentPanel.add("Check Number", checkNumber);
            paymentPanel.add("Check Amount", checkReceived);
            paymentPanel.add(selectedAmountLabel);
            paymentPanel.add(Box.createVerticalStrut(25));
        } else if (method.equals(PaymentMethod.CREDIT)) {
            paymentPanel.add("Payment Amount", payAmtInp);
            paymentPanel.add("Processing Fee", srvFeeInp);
            paymentPanel.add("Total Payment Amount", totPayAmtInp);
            paymentPanel.add(srvFeeDiscLabel);
            paymentPanel.add(selectedAmountLabel);
        }

    }

    /**
     * Manual fee edit after authorization. With a nonzero payment and a fee entered, the fee
     * becomes an override and the rate is derived: payment 100 and fee 3 give rate 0.03 and total
     * 103. Clearing the field with a positive payment restores the configured rate, so 100 at
     * 0.025 gives fee 2.5.
     */
    private void calcServiceFee() {

        String authUser = Authorization.getAuthorization(this,
                "Please enter an authorized password to update the Processing Fee.",
                "AR.PAYMENT.BY.CC", 0);
        if (Tools.uniBoolean(authUser)) {

            if (getPayAmount() != 0 && !srvFeeInp.getID().equals("")) {
                // Set the overriding flag
                srvFeeInp.setOverriden(true);
                setServiceFee(Tools.uniDouble(srvFeeInp.getID()));
                setServiceFeePct(getServiceFee() / getPayAmount());
                setTotPayAmount(getPayAmount() + getServiceFee());
            } else if (getPayAmount() > 0 && srvFeeInp.getID().equals("")) {
                // Clear the overriding flag
                srvFeeInp.setOverriden(false);
                setServiceFeePct(getOrigFeePct());
                setServiceFee(Math.abs(getPayAmount()) * getServiceFeePct());
                setTotPayAmount(getPayAmount() + getServiceFee());
            }
        }
    }

    /**
     * Forward calculation from the payment field. Example: payment 100 at rate 0.025 gives fee 2.5
     * and total 102.5; a payment that is not positive gets rate 0, so the fee is 0 and the total
     * equals the payment.
     */
    private void calcTotalPayAmt() {
        // Clear the overriding flag
        srvFeeInp.setOverriden(false);
        setPayAmount(Tools.uniDouble(payAmtInp.getID()));

        if (getPayAmount() > 0) {
            setServiceFeePct(getOrigFeePct());
        } else {
            setServiceFeePct(0);
        }

        setServiceFee(Math.abs(getServiceFeePct() * getPayAmount()));
        setTotPayAmount(getPayAmount() + getServiceFee());
    }

    /**
     * Reverse calculation from the total. Example: total 102.5 at 0.025 gives 102.5 / 1.025 = 100,
     * so fee 2.5 and payment 100; a total that is not positive uses rate 0.
     */
    private void calcPayAmount() {
        // Clear the overriding flag
        srvFeeInp.setOverriden(false);
        setTotPayAmount(Tools.uniDouble(totPayAmtInp.getID()));

        if (getTotPayAmount() > 0) {
            setServiceFeePct(getOrigFeePct());
        } else {
            setServiceFeePct(0);
        }

        setServiceFee(Math.abs(getTotPayAmount() - (getTotPayAmount() / (1 + getServiceFeePct()))));
        setPayAmount(getTotPayAmount() - getServiceFee());
    }

    /**
     * The customer field is listened to and marked as an initial ID field, so a chosen customer
     * triggers the bill-to lookup and the data load in inputValueChanged.
     */
    @Override
    protected Component createMainInput() {
        JPanel comp = new JPanel(new BorderLayout(5, 0));

        ELabel cusLabel = new ELabel("lbl_Customer", "Customer");

        CustomerValidation cusVal = new CustomerValidation();
        cusVal.setConversion("TENTITY;X;9;9");
        cusInput = new InputField("Customer", cusVal, 35, false);
        cusInput.setPreferredWidth(25);
        cusInput.addInputChangeListener(this);
        cusInput.setAsInitialIDField(true);
        cusLabel.setLabelFor(cusInput);
        comp.add(cusLabel, BorderLayout.WEST);
        comp.add(cusInput, BorderLayout.CENTER);
        return comp;
    }

    /**
     * Two-column grid: labels in column 0 take no extra width, right-aligned values in column 1
     * take the spare width. avgLabel and highLabel are fields because their text changes with the
     * month range.
     */
    @Override
    protected Component createSummaryPanel() {
        depositAmt = new ELabel("depositAmt", "", SwingConstants.RIGHT);
        depositAmt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        orderAmt = new ELabel("orderAmt", "", SwingConstants.RIGHT);
        orderAmt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        MTDAmt = new ELabel("MTDAmt", "", SwingConstants.RIGHT);
        MTDAmt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        YTDAmt = new ELabel("YTDAmt", "", SwingConstants.RIGHT);
        YTDAmt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        avgAmt = new ELabel("avgAmt", "", SwingConstants.RIGHT);
        avgAmt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        highAmt = new ELabel("highAmt", "", SwingConstants.RIGHT);
        highAmt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        pmtDays = new ELabel("pmtDays", "", SwingConstants.RIGHT);
        pmtDays.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        // Monthly-specific labels
        avgLabel = new ELabel("", "6 Month Avg");
        highLabel = new ELabel("", "6 Month High");

        // Panel
        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0.0;
        gc.weighty = 1.0;
        gc.gridx = 0;
        gc.gridy = 0;
        comp.add(new ELabel("lbl_Deposits", "Deposits"), gc);
        gc.gridy++;
        comp.add(new ELabel("lbl_Orders", "Orders"), gc);
        gc.gridy++;
        comp.add(new ELabel("lbl_MTD_Sales", "MTD Sales"), gc);
        gc.gridy++;
        comp.add(new ELabel("lbl_YTD_Sales", "YTD Sales"), gc);
        gc.gridy++;
        comp.add(avgLabel, gc);
        gc.gridy++;
        comp.add(highLabel, gc);
        gc.gridy++;
        comp.add(new ELabel("lbl_Payment_Days", "Payment Days"), gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1;
        comp.add(depositAmt, gc);
        gc.gridy++;
        comp.add(orderAmt, gc);
        gc.gridy++;
        comp.add(MTDAmt, gc);
        gc.gridy++;
        comp.add(YTDAmt, gc);
        gc.gridy++;
        comp.add(avgAmt, gc);
        gc.gridy++;
        comp.add(highAmt, gc);
        gc.gridy++;
        comp.add(pmtDays, gc);
        InputPanel p = new InputPanel();
        p.add(comp);
        return p;
    }

    @Override
    protected Component createCreditPanel() {
        // No credit panel on this screen
        return null;
    }

    /**
     * Builds three columns for account information, branch and payment entry, and signature
     * capture, with the order table below and a status bar. The table manager is created here, so
     * createMenus and every table use need initContent to have run. The screen starts in ID-only
     * mode until a customer is chosen.
     */
    @Override
    public void initContent() {
        // Left panel: main input, account information (aging, summary, recent info)
        JPanel leftPanel = new JPanel(new BorderLayout(5, 5));
        leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 0));
        leftPanel.add(createMainInput(), BorderLayout.NORTH);
        JPanel acctInfoPanel = new JPanel(new BorderLayout(5, 5));
        acctInfoPanel.setBorder(BorderFactory.createTitledBorder("Account Information"));
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(createAgingPanel());
        p.add(Box.createHorizontalStrut(10));
        p.add(createSummaryPanel());
        acctInfoPanel.add(p, BorderLayout.CENTER);
        JPanel recentPanel = new JPanel(new BorderLayout(0, 3));
        recentPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
        recentPanel.add(createRightRecentInfoPanel(), BorderLayout.SOUTH);
        acctInfoPanel.add(recentPanel, BorderLayout.SOUTH);

        leftPanel.add(acctInfoPanel, BorderLayout.CENTER);
        JPanel rightPanel = new JPanel(new BorderLayout(5, 5));
        rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 0));
        rightPanel.add(createBranchPanel(), BorderLayout.NORTH);
        JPanel paymentInfoPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 3;
        paymentInfoPanel.add(createPaymentMethodPanel(), gc);
        gc.gridy++;
        paymentInfoPanel.add(createPaymentInfo(), gc);
        gc.gridy++;
        paymentInfoPanel.add(createNotesPanel(), gc);
        // The skip checkbox is listened to so toggling it re-evaluates signature capture; its
        // state is restored by loadScreenSettings and saved on close.
        skipRequireSignature = new EclipseCheckBox("skipRequireSignature",
                "Skip Require Signature");
        skipRequireSignature.addInputChangeListener(this);
        addViewOnlyComponent(skipRequireSignature);
        addIDOnlyComponent(skipRequireSignature);
        gc.gridy++;
        paymentInfoPanel.add(skipRequireSignature, gc);
        paymentInfoPanel.setBorder(BorderFactory.createTitledBorder("Payment Information"));
        rightPanel.add(paymentInfoPanel, BorderLayout.CENTER);
        rightPanel.add(createButtonPanel(), BorderLayout.SOUTH);

        // Create the table.
        tableManager = new CashReceiptsOrderTableManager(this,
                CashReceiptsOrderTableManager.Modes.AccountPayment, this, this, this, this,
                "Amount Due");
        table = tableManager.getTable();
        table.setEnabled(false);
        table.setHelpID("accountPaymentTable");
        billToLabel = new ELabel("lbl_billto");
        statusLabel = new ELabel("lbl_status");
        statusLabel.setForeground(Color.red);
        statusBar = new EclipseStatusBar();
        statusBar.add(billToLabel, 0.6);
        statusBar.add(statusLabel, 0.4);

        // The signature body starts disabled; enableSignatureCapture turns capture on once a
        // payment amount exists.
        signatureCapture = new SignaturePanel(this, SignaturePanel.isSignatureEnabled(),
                SignaturePanel.Mode.ACCOUNT_PAYMENT.getName());
        signatureCapture.addBorder("Signature Capture");
        signatureCapture.setAllBodyEnabled(false);

        // Layout everything
        JPanel topPanel = new JPanel(new GridLayout(1, 3, 5, 5));
        topPanel.add(leftPanel);
        topPanel.add(rightPanel);
        topPanel.add(signatureCapture);

        setLayout(new BorderLayout(5, 5));
        add(topPanel, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        setImageIndexingAllowed(true);
        setIDOnly(true);
    }

    /**
     * The note is sent lower-cased as value 7 of the check info in the confirm step.
     */
    protected Component createNotesPanel() {
        JPanel nPanel = new JPanel(new BorderLayout(5, 5));
        nPanel.setBorder(BorderFactory.createTitledBorder("Payment Notes"));
        paymentNote = new TextAreaInput("PaymentNotes", 2, 35);
        nPanel.add(paymentNote);
        addIDOnlyComponent(paymentNote);
        return nPanel;
    }

    /**
     * Three rows of date and amount for last sale, last payment and prior payment, then a
     * separator and two totals that reach column 2.
     */
    @Override
    protected Component createRightRecentInfoPanel() {
        lstSaleDt = new ELabel("lstSaleDt", "", SwingConstants.CENTER);
        lstPmtDt = new ELabel("lstPmtDt", "", SwingConstants.CENTER);
        priorDate = new ELabel("priorDate", "", SwingConstants.CENTER);
        lstSaleAmt = new ELabel("lstSaleAmt", "", SwingConstants.RIGHT);
        lstPmtAmt = new ELabel("lstPmtAmt", "", SwingConstants.RIGHT);
        priorAmt = new ELabel("priorAmt", "", SwingConstants.RIGHT);
        totalDiscAvail = new ELabel("totDiscAvail", "", SwingConstants.RIGHT);
        balAfterAisc = new ELabel("balAfterAisc", "", SwingConstants.RIGHT);

        // Coloring
        Color labelColor = UIManager.getColor("EclipseLabelValueColor");
        lstSaleDt.setForeground(labelColor);
        lstPmtDt.setForeground(labelColor);
        lstSaleAmt.setForeground(labelColor);
        lstPmtAmt.setForeground(labelColor);
        priorAmt.setForeground(labelColor);
        priorDate.setForeground(labelColor);
        totalDiscAvail.setForeground(labelColor);
        balAfterAisc.setForeground(labelColor);

        // Panel
        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridy = 0;
        comp.add(new ELabel("lbl_Last_Sale", "Last Sale"), gc);
        gc.gridy++;
        comp.add(new ELabel("lbl_Last_Payment", "Last Payment"), gc);
        gc.gridy++;
        comp.add(new ELabel("lbl_Prior_Payment", "Prior Payment"), gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 0.5;
        comp.add(lstSaleDt, gc);
        gc.gridy++;
        comp.add(lstPmtDt, gc);
        gc.gridy++;
        comp.add(priorDate, gc);
        gc.gridx = 2;
        gc.gridy = 0;
        comp.add(lstSaleAmt, gc);
        gc.gridy++;
        comp.add(lstPmtAmt, gc);
        gc.gridy++;
        comp.add(priorAmt, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 1;
        gc.gridwidth = 3;
        // The top inset is raised to 5 for the separator and the discount row, then restored for
        // the final row.
        int inset_top = gc.insets.top;
        gc.insets.top = 5;
        comp.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        comp.add(new ELabel("lbl_Disc_Avail", "Total Discount Available"), gc);
        gc.gridx = gc.gridx + 2;
        gc.weightx = 1;
        comp.add(totalDiscAvail, gc);
        gc.insets.top = inset_top;
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        comp.add(new ELabel("lbl_Bal_After_Disc", "Balance After Discount"), gc);
        gc.gridx = gc.gridx + 2;
        gc.weightx = 1;
        comp.add(balAfterAisc, gc);
        InputPanel p = new InputPanel();
        p.add(comp);
        return p;
    }

    @Override
    protected Component createLeftRecentInfoPanel() {
        // Returns an empty panel
        return new JPanel(new GridBagLayout());
    }

    /**
     * Branch and collect location start from TTYData fields 1 and 2; a non-empty branch is locked,
     * so loads follow that branch.
     */
    protected Component createBranchPanel() {
        JPanel comp = new JPanel(new BorderLayout(5, 5));
        InputPanel collectPnl = new InputPanel();
        branchInp = new BranchInputField(getScreenID() + "~branch", 13);
        branchInp.setPreferredWidth(10);
        branchInp.addInputChangeListener(this);
        branchInp.setAsInitialIDField(true);
        branchInp.setValue(TTYData.getField(1).toString());
        if (!branchInp.getID().equals("")) {
            branchInp.setEditable(false);
        }
        addIDOnlyComponent(branchInp);

        collectPnl.add("Collection Branch", 'B', branchInp);
        collectLoc = new InputField("Collect Location", new Validation("S:VERF.LOC.MAINT",
                "MCU"), -1, false);
        collectLoc.addInputChangeListener(this);
        collectLoc.setAsInitialIDField(true);
        collectLoc.setValue(TTYData.getField(2).toString());
        collectPnl.add("Collection Location", 'L', collectLoc);
        addIDOnlyComponent(collectLoc);
        comp.add(collectPnl, BorderLayout.WEST);

        return comp;
    }

    /**
     * Builds every method's inputs once; updatePaymentPanel later decides which ones are shown.
     * Also reads the fee rate and receipt mode from the AR.PAYMENT.BY.CC control record.
     */
    protected Component createPaymentInfo() {

        paymentPanel = new InputPanel();
        cashReceived = new NumberInput("CashAmtInputField", 2, 2, true);
        cashReceived.setNegativesAllowed(true);
        cashReceived.addInputChangeListener(this);
        cashReceived.setValue("");
        addIDOnlyComponent(cashReceived);

        checkReceived = new NumberInput("CheckAmtInputField", 2, 2, true);
        checkReceived.setNegativesAllowed(true);
        checkReceived.addInputChangeListener(this);
        checkNumber = new InputField("CheckNumInputField");
        checkNumber.addInputChangeListener(this);
        checkReceived.setValue("");
        addIDOnlyComponent(checkReceived);

        //payAmt will be entered when credit card is chosen.
        payAmtInp = new NumberInput("AmountInputField", 2, 2, true);
        payAmtInp.setNullsAllowed(false);
        payAmtInp.setNegativesAllowed(false);
        payAmtInp.setPreferredWidth(8);
        payAmtInp.addInputChangeListener(this);
        payAmtInp.setValue(Double.toString(payAmount));
        addIDOnlyComponent(payAmtInp);

        srvFeeInp = new NumberInput("ServiceFeeField", 2, 2, true);
        srvFeeInp.setPreferredWidth(8);
        srvFeeInp.setNegativesAllowed(false);
        srvFeeInp.addInputChangeListener(this);
        srvFeeInp.setValue(Double.toString(getServiceFee()));
        addIDOnlyComponent(srvFeeInp);

        totPayAmtInp = new NumberInput("TotAmountInputField", 2, 2,
                true);
        totPayAmtInp.setPreferredWidth(8);
        totPayAmtInp.setNegativesAllowed(false);
        totPayAmtInp.addInputChangeListener(this);
        totPayAmtInp.setNullsAllowed(false);
        totPayAmtInp.setValue(Double.toString(totPayAmount));
        addIDOnlyComponent(totPayAmtInp);

        selectedAmountLabel = new ELabel("lbl_Selected_Orders_Tot", "Selected Orders Total: $0.00");

        //determine if we need fee from AR.PAYMENT.BY.CC
        EDynArray payCCContRec = new EDynArray(Tools.readControlRecord("AR.PAYMENT.BY.CC"));

        if (payCCContRec != null && !payCCContRec.get(5).equals("")) {
            // Field 5 is divided by 1000: a stored 25 gives a rate of 0.025, which the notice
            // shows as 2.5%.
            setOrigFeePct(Tools.uniDouble(payCCContRec.get(5)) / 1000.0);
        } else {
            setOrigFeePct(0.0);
        }

        if (payCCContRec != null && !payCCContRec.get(6).equals("")) {
            printReceipt = payCCContRec.get(6).toString();
        } else {
            printReceipt = PaymentOnAccount.PROMPT_PRINT;
        }

        setServiceFeePct(getOrigFeePct());

        srvFeeDiscLabel = new ELabel("lbl_proc_fee", "* A Processing Fee of "
                + decFmt.format(getServiceFeePct() * 100.0) + "% applies to this payment!");
        srvFeeDiscLabel.setForeground(Color.RED);

        if (getServiceFeePct() <= 0) {
            srvFeeDiscLabel.setVisible(false);
        }

        // Until a method is chosen the panel holds only this spacer.
        paymentPanel.add(Box.createVerticalStrut(80));
        return paymentPanel;
    }

    protected Component createPaymentMethodPanel() {
        InputPanel paymentMethodPanel = new InputPanel();
        paymentMethod = new InputField("paymentMethod", new DataValidation("," + CASH + ","
                + CHECK + "," + CREDIT), -1, true);
        paymentMethod.setPreferredWidth(10);
        paymentMethod.addInputChangeListener(this);
        // The field starts at SELECT_METHOD, which blocks data loading while per-method default
        // terms exist.
        paymentMethod.setValue(SELECT_METHOD);
        addIDOnlyComponent(paymentMethod);
        ELabel methodLabel = new ELabel("lbl_Payment_Method", "Payment Method");
        methodLabel.setLabelFor(paymentMethod);
        methodLabel.setDisplayedMnemonic('M');
        methodLabel.setDisplayedMnemonicIndex(8);
        paymentMethodPanel.add(methodLabel, paymentMethod);
        paymentMethodPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        return paymentMethodPanel;
    }

    protected Component createButtonPanel() {
        // Panel holding the pay button
        JPanel comp = new JPanel();
        // The button starts disabled; inputValueChanged and finishApply enable it when the amounts
        // allow.
        payAccountButton = new EButton("PayButton", PaymentOnAccount.PAY_ACT, 'P', this);
        addIDOnlyComponent(payAccountButton);
        payAccountButton.setEnabled(false);

        comp.add(payAccountButton, BorderLayout.NORTH);
        return comp;
    }

    @Override
    protected EclipseTable createTable() {
        return null;
    }

    protected void getCustomerData() {
        getData();
    }

    /**
     * File holds Pay On Account with Ctrl+P and Exit; View holds the A/R inquiry, A/R summary and
     * row coloring. tableManager must exist because the saved coloring choice is applied to it
     * here.
     */
    protected void createMenus() {
        menus = new EMenu[2];

        // First menu = File
        payAccountMenu = new EMenuItem(PaymentOnAccount.PAY_ACT,
                PaymentOnAccount.PAY_ACT.charAt(0));
        payAccountMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
        payAccountMenu.addActionListener(this);
        addIDOnlyComponent(payAccountMenu);
        menus[0] = new EMenu("File", 'F');
        menus[0].add(payAccountMenu);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        // Second menu = View
        menus[1] = new EMenu("View", 'V', this, this);
        menus[1].addItem(PaymentOnAccount.AR_INQ, KeyEvent.VK_I, KeyEvent.VK_I, this, false, false);
        menus[1].addItem(PaymentOnAccount.AR_SUM, KeyEvent.VK_S, KeyEvent.VK_S, this, false, false);
        menus[1].addSeparator();
        color_select = menus[1].addCheckBoxItem("Color Applied Rows", "Color Applied Rows",
                KeyEvent.VK_R, KeyEvent.VK_R, this, false, false);
        String con = getScreenSetting("COLOR_SELECTED_ROWS");
        if (con == null) {
            con = "";
        }
        color_select.setSelected(Tools.uniBoolean(con));
        tableManager.setHighlightSelecteRows(Tools.uniBoolean(con));
        addIDOnlyComponent(color_select);
    }

    /**
     * Fills the aging, summary and recent labels from header fields 4 to 27 and returns true only
     * when field 10 parses above zero; a null header is replaced by an empty one.
     */
    protected boolean displayHeaderInfo(EDynArray hdrInfo) {
        boolean balanceFound = false;

        if (hdrInfo == null) {
            hdrInfo = new EDynArray();
        }

        future_amt.setText(formatAmt(hdrInfo.get(4)));
        current_amt.setText(formatAmt(hdrInfo.get(5)));
        amt_31_60.setText(formatAmt(hdrInfo.get(6)));
        amt_61_90.setText(formatAmt(hdrInfo.get(7)));
        amt_91_120.setText(formatAmt(hdrInfo.get(8)));
        over_120_amt.setText(formatAmt(hdrInfo.get(9)));
        total_amt.setText(formatAmt(hdrInfo.get(10)));
        depositAmt.setText(formatAmt(hdrInfo.get(11)));
        orderAmt.setText(formatAmt(hdrInfo.get(12)));
        MTDAmt.setText(formatAmt(hdrInfo.get(13)));
        YTDAmt.setText(formatAmt(hdrInfo.get(14)));
        // Attribute 1 holds label and value for the 6-month average and high plus payment days as
        // value 3; attribute 2 holds the 12-month set, taken from values 1 and 2 of header fields
        // 15 to 17.
        monthDispData = new EDynArray();
        monthDispData.set(1, 1, 1, "6 Month Avg");
        monthDispData.set(1, 1, 2, hdrInfo.get(15, 1));
        monthDispData.set(1, 2, 1, "6 Month High");
        monthDispData.set(1, 2, 2, hdrInfo.get(16, 1));
        monthDispData.set(1, 3, hdrInfo.get(17, 1));
        monthDispData.set(2, 1, 1, "12 Month Avg");
        monthDispData.set(2, 1, 2, hdrInfo.get(15, 2));
        monthDispData.set(2, 2, 1, "12 Month High");
        monthDispData.set(2, 2, 2, hdrInfo.get(16, 2));
        monthDispData.set(2, 3, hdrInfo.get(17, 2));
        displayMonthSpecificData();
        lstSaleDt.setText(hdrInfo.toString(20));
        lstPmtDt.setText(hdrInfo.toString(21));
        lstSaleAmt.setText(formatAmt(hdrInfo.get(22)));
        lstPmtAmt.setText(formatAmt(hdrInfo.get(23)));
        priorAmt.setText(formatAmt(hdrInfo.get(26)));
        priorDate.setText(hdrInfo.get(27).toString());
        totalDiscAvail.setText(formatAmt(hdrInfo.get(24)));
        balAfterAisc.setText(formatAmt(hdrInfo.get(25)));
        // Example: field 10 of "0.00" gives false, which makes getDataImpl warn that no balance is
        // due.
        balanceFound = Tools.uniDouble(hdrInfo.toString(10).trim()) > 0;
        return balanceFound;
    }

    // Shows the average, high and payment days for the current month range
    protected void displayMonthSpecificData() {
        avgLabel.setText(monthDispData.toString(monthDispIndex, 1, 1));
        avgAmt.setText(formatAmt(monthDispData.get(monthDispIndex, 1, 2)));
        highLabel.setText(monthDispData.toString(monthDispIndex, 2, 1));
        highAmt.setText(formatAmt(monthDispData.get(monthDispIndex, 2, 2)));
        pmtDays.setText(monthDispData.toString(monthDispIndex, 3));
    }

    /**
     * Empty input gives 0 and unparseable input is logged and gives 0; example: " 12.5" is
     * trimmed, parsed as 12.5 and shown in the header locale's currency.
     */
    private String formatAmt(Object amt) {
        double val;

        try {
            if (!amt.equals("")) {
                val = Double.parseDouble((amt.toString()).trim());
            } else {
                val = 0d;
            }
        } catch (NumberFormatException e) {
            LOGGER.error("Failed to convert amt to double..", e);
            val = 0d;
        }
        return formatter.format(val);
    }

    /**
     * Runs CREATE on the calling thread, then loads the table in a background worker.
     */
    private void getData() {
        statusLabel.setText("Loading A/R and Order History...");
        // A failed CREATE closes the window with closeWindow(false).
        if (!runPaymentRoutine(CREATE_STEP)) {
            closeWindow(false);
        }

        // The new latch is published before the worker starts, so pauseForTableData in a confirm
        // or applied-order read waits for this load.
        final CountDownLatch latch = new CountDownLatch(1);
        this.tableReadyLatch = latch;
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                getDataImpl(latch);
                return null;
            }
        }.runLaterWithoutUI();
    }

    /**
     * Disables the customer field, calls JAVA.PAY.ACCOUNT.GET.DATA with customer, as-of date,
     * branch, xtype, the btOnly flag and the terms override, then reads header, customer, reminder
     * and table data from args 5, 6, 7 and 9 and the extra arrays from args 10 to 23.
     */
    private void getDataImpl(CountDownLatch latch) {
        EclipseThreadHelper.threadsafeEnable(cusInput, false);

        try {
            // The as-of date is the current time converted by ToolsDateTime.
            String aod = ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime());
            String cusNumber = cusInput.getID();
            String postBranch = branchInp.getID();

            EclipseSubroutine subr = new EclipseSubroutine("JAVA.PAY.ACCOUNT.GET.DATA", 25);
            subr.setArg(0, cusNumber);
            subr.setArg(1, aod);
            subr.setArg(2, postBranch);
            subr.setArg(3, xtype);
            subr.setArg(4, btOnly ? "1" : "");
            subr.setArg(24, getTermsOverride());
            subr.call();

            EDynArray hdrInfo = new EDynArray(subr.getArg(5));
            String cussData = subr.getArg(6);
            EDynArray reminderData = new EDynArray(subr.getArg(7));
            EDynArray tableData = new EDynArray(subr.getArg(9));

            // Need to synchronize starting here.
            synchronized (tableUpdateLock) {
                // Make sure we're still looking for this state and not another
                // one
                boolean stateIsCurrent = true;
                // Customer and branch are compared with the values captured before the call; if
                // either changed, the results belong to an older request and are dropped, while
                // the finally block still releases the latch.
                stateIsCurrent &= cusNumber.equals(cusInput.getID());
                stateIsCurrent &= postBranch.equals(branchInp.getID());

                if (!stateIsCurrent) {
                    return;
                }

                // The currency locale comes from value 2 of header field 1 and must be set before
                // displayHeaderInfo formats any amount.
                formatter = NumberFormat.getCurrencyInstance(ToolsLocale
                        .createLocaleFromString(hdrInfo.toString(1, 2)));
                setTitle("Account Payment - " + cusInput.getDisplayString());
                if (!displayHeaderInfo(hdrInfo)) {
                    // The warning runs in its own worker so the table display below is not held up
                    // by it.
                    new EclipseThreadWorker() {
                        @Override
                        protected Void run() {
                            EclipseOptionPane.showWarningMessage("warn_no_money",
                                    PaymentOnAccount.this,
                                    "There is no balance due for this customer!");
                            return null;
                        }
                    }.runLaterWithoutUI();
                }

                String billTo = new EDynArray(cussData).toString(10);
                if (billTo.equals("")) {
                    billTo = cusNumber;
                }
                // A non-blank field 3 of the reminder data is shown to the user as a message.
                if (!reminderData.toString(3).trim().equals("")) {
                    showMessage(reminderData.toString(3));
                }

                // Fourteen arrays from args 10 to 23 plus an empty fifteenth give displayData the
                // 15 entries it indexes.
                EDynArray[] addl = {
                    new EDynArray(subr.getArg(10)),
                    new EDynArray(subr.getArg(11)),
                    new EDynArray(subr.getArg(12)),
                    new EDynArray(subr.getArg(13)),
                    new EDynArray(subr.getArg(14)),
                    new EDynArray(subr.getArg(15)),
                    new EDynArray(subr.getArg(16)),
                    new EDynArray(subr.getArg(17)),
                    new EDynArray(subr.getArg(18)),
                    new EDynArray(subr.getArg(19)),
                    new EDynArray(subr.getArg(20)),
                    new EDynArray(subr.getArg(21)),
                    new EDynArray(subr.getArg(22)),
                    new EDynArray(subr.getArg(23)),
                    new EDynArray()
                };
                displayData(tableData, addl, null, null, false);
            }
            statusLabel.setText("");
        } catch (SessionException e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.PAY.ACCOUNT.GET.DATA.", e);
        } finally {
            // Counting down in finally releases pauseForTableData after success, a stale result or
            // a session failure.
            latch.countDown();
        }
    }

    /**
     * Example: with per-method terms and Check chosen, sub-value 2 is returned; without terms or
     * without a chosen method the result is empty, which callers treat as no override.
     */
    private String getTermsOverride() {
        if (defaultTerms != null) {
            if (paymentMethod.getID().equals(PaymentOnAccount.CASH)) {
                //Cash terms
                return defaultTerms.toString(1, 1, 1);
            } else if (paymentMethod.getID().equals(PaymentOnAccount.CHECK)) {
                //Check terms
                return defaultTerms.toString(1, 1, 2);
            } else if (paymentMethod.getID().equals(PaymentOnAccount.CREDIT)) {
                //Credit card terms
                return defaultTerms.toString(1, 1, 3);
            }
        }

        return "";
    }

    /**
     * Reads the pending order, attaches the applied orders and shows the card authorization dialog
     * modally. Only an authorized card followed by a successful CONFIRM prints; an exception
     * cancels the order unless payment was already confirmed.
     */
    private void payWithCreditCard() {
        try {
            Ledger order;

            order = Ledger.readLedger(this, orderID, false, null);
            // gen comes from locating the generation count in the generation ID list, and pgen is
            // one past that count; with 3 generations pgen is 4.
            int gen = Tools.locate(order.getNumGens(), order.getAllGensEField(Ledger.GEN_ID), 1, 0);
            int pgen = order.getNumGens() + 1;
            String user_default_terms = order.getField(Ledger.TERMS);

            // A non-empty per-method term replaces the terms stored on the order.
            if (!getTermsOverride().trim().equals("")) {
                user_default_terms = getTermsOverride();
            }

            order.setPOAOrders(getAppliedOrders());

            // The subclass overrides init to stack authorization, card entry and card info in one
            // column, and passes this screen's branch to AuthCreditCard.
            creditAuth = new SOECreditAuth2(order, gen, pgen,
                    "" + Tools.oconvMR(getTotPayAmount(), 0), "", getServiceFee(), "", false, true,
                    user_default_terms, getAppliedOrdersTax()) {
                        @Override
                        public void init() {
                            setLayout(new BorderLayout());
                            JPanel panel = new JPanel();
                            panel.setBorder(BorderFactory.createEtchedBorder());
                            panel.setLayout(new GridLayout(0, 1));

                            // Add components to the panel
                            card_auth = new CreditAuthComponent(this, ccard_recvd, gen_total, true);
                            card_info = new CreditInfoComponent(this, this.order, false, true);
                            credit_card = new AuthCreditCard(this, this.order, this.gen, this.pgen, cc_pay_id,
                                    ccard_recvd, entity, card_auth, card_info,
                                    PaymentOnAccount.this.branchInp.getID(), isViewOnly(), true);

                            cc_components = new CreditCardSkeleton[2];
                            cc_components[0] = card_auth;
                            cc_components[1] = card_info;
                            credit_card.set_additional(cc_components);

                            // Add components to the panel in the order we want them to
                            // appear
                            panel.add(card_auth);
                            panel.add(credit_card);
                            panel.add(card_info);
                            add(panel, BorderLayout.NORTH);

                        }

                    };
            creditAuth.setPayAccountFlag(true);

            // The modal dialog blocks until it closes, so isAuthorized is read only after the user
            // has finished.
            EclipseWindowController.showDialog(this, creditAuth, true);

            if (creditAuth.isAuthorized() && runPaymentRoutine(CONFIRM_STEP)) {
                printAcknowledgement(order, gen);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to complete call when authorizing Credit Card from Account Payment", e);
            if (!paymentProcessed) {
                runPaymentRoutine(CANCEL_STEP);
            }
        }
    }

    /**
     * Confirms first and then prints with gen 0, so printAcknowledgement searches for a generation
     * itself.
     */
    private void payWithCashOrCheck() {
        try {
            if (runPaymentRoutine(CONFIRM_STEP)) {
                // Read the ledger record to print the acknowledgement.
                Ledger order = Ledger.readLedger(this, orderID, true, null);
                printAcknowledgement(order, 0);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to process payment on account by Cash or Check", e);
            if (!paymentProcessed) {
                runPaymentRoutine(CANCEL_STEP);
            }
        }
    }

    /**
     * Calls SOLAR.AR.PAYMENT.ON.ACCT for one step. Only CONFIRM collects amounts, check info, fee
     * and applied rows; CREATE and CANCEL send zeros and empty arrays. A non-empty error in arg 8
     * is shown and returns false; success stores the order from arg 3 and the AR ID from arg 12,
     * and only CONFIRM marks the payment processed.
     */
    private boolean runPaymentRoutine(String step) {
        double serviceFee = 0.0;
        double payAmt = 0.0;
        long serviceFeePct = 0;
        EDynArray chkInfo = new EDynArray();
        EDynArray appliedOrders = new EDynArray();

        if (step.equals(CONFIRM_STEP)) {
            // Waits for any table load still running so applied rows are read from complete data.
            pauseForTableData();
            chkInfo.set(1, 7,
                    Tools.lower(paymentNote.getID()));
            if (paymentMethod.getID().equals(PaymentOnAccount.CASH)) {
                payAmt = getCashAmount();
            } else if (paymentMethod.getID().equals(PaymentOnAccount.CHECK)) {
                payAmt = getCheckAmount();
                chkInfo.set(1, 1, checkNumber.getID());
            } else if (paymentMethod.getID().equals(PaymentOnAccount.CREDIT)) {
                serviceFee = getServiceFee();
                // For credit, payAmt stays 0 and only fee and rate are sent; the rate passes
                // through iconvMR with 4 and uniLong.
                serviceFeePct = Tools.uniLong(Tools.iconvMR(getServiceFeePct(), 4));
            } else {
                // With no chosen method CONFIRM ends here without calling the subroutine.
                return false;
            }
            // Rows with nonzero cash in column 11 are collected by the ID in column 0.
            for (int row = 0; row < table.getRowCount(); row++) {
                String arid = table.getIDValueAtAbsolute(row, 0);
                String cashString = table.getIDValueAtAbsolute(row, 11);
                long cash = Tools.uniLong(cashString);
                if (cash != 0L) {
                    appliedOrders.append(arid);
                }
            }
        }

        try {
            EclipseSubroutine arSub = new EclipseSubroutine("SOLAR.AR.PAYMENT.ON.ACCT", 13);
            arSub.setArg(0, step);
            arSub.setArg(1, cusInput.getID());
            arSub.setArg(2, branchInp.getID());
            arSub.setArg(3, getOrderID());
            arSub.setArg(4, serviceFee);
            arSub.setArg(5, getPaymentType());
            arSub.setArg(6, Tools.format(payAmt));
            arSub.setArg(7, chkInfo);
            arSub.setArg(9, collectLoc.getID());
            arSub.setArg(10, appliedOrders);
            arSub.setArg(11, serviceFeePct);
            arSub.call();
            String error_message = arSub.getArg(8);

            if (!error_message.equals("")) {
                EclipseOptionPane.showErrorMessage("payment_error", this, error_message);
                //if there's an error on any of the actions, we need to print it and stop any execution.
                return false;
            } else {
                setOrderID(arSub.getArg(3));
                arID = arSub.getArg(12).toString();
                if (step.equals(CONFIRM_STEP)) {
                    paymentProcessed = true;
                }
                return true;
            }
        } catch (Exception e) {
            // Exceptions are logged and reported as failure, which callers handle the same way as
            // an error reply.
            LOGGER.error("Failed to complete call to subroutine SOLAR.AR.PAYMENT.ON.ACCT ", e);
            return false;
        }
    }

    /**
     * Polls in 100 ms slices until the latch reaches zero, ignoring interrupts; a call from
     * outside the serial task queue is logged with a stack trace but still waits.
     */
    private void pauseForTableData() {
        if (SerialTaskAuditor.getMySerialQueueTaskname() == null) {
            LOGGER.warn("Blocking for table data should only occur from the Serial Task Queue.",
                    new IllegalStateException("Blocking on wrong thread."));
        }
        while (tableReadyLatch.getCount() > 0) {
            try {
                tableReadyLatch.await(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                // Ignored, keep waiting
            }
        }
    }

    /**
     * Attribute 1 is set true and attribute 2 lists applied orders in row order, each cut at the
     * first dot of its row ID; example: ID "X.1" stores "X".
     */
    private EDynArray getAppliedOrders() {
        pauseForTableData();
        EDynArray appliedOrders = new EDynArray();
        int count = 0;
        appliedOrders.set(1, true);
        for (int row = 0; row < table.getRowCount(); row++) {
            String arid = table.getIDValueAtAbsolute(row, 0);
            String cashString = table.getIDValueAtAbsolute(row, 11);
            long cash = Tools.uniLong(cashString);
            if (cash != 0L) {
                count++;
                appliedOrders.set(2, count, arid.substring(0, arid.indexOf('.')));
            }
        }
        return appliedOrders;
    }

    /**
     * Sums column 18 for every row with applied cash; example: two applied rows with 1.50 and 2.25
     * give 3.75.
     */
    private double getAppliedOrdersTax() {
        pauseForTableData();
        double taxAmt = 0.0;
        for (int row = 0; row < table.getRowCount(); row++) {
            String cashString = table.getIDValueAtAbsolute(row, 11);
            String tax = table.getIDValueAtAbsolute(row, 18);
            long cash = Tools.uniLong(cashString);
            if (cash != 0L) {
                taxAmt = taxAmt + Double.parseDouble(tax);
            }
        }
        return taxAmt;
    }

    /**
     * Honors the receipt mode, picks a generation, asks OE.PRINT.OPTS.PROCESS for the form and
     * document, prints one copy, and trims the order log when the user cancels the print.
     */
    protected void printAcknowledgement(Ledger order, int gen) {
        //Return if no print option selected in Account Payment Setup ctl
        if (printReceipt.equals(PaymentOnAccount.NO_PRINT)) {
            return;
        }

        //Ask the user when the setup is set to prompt
        if (printReceipt.equals(PaymentOnAccount.PROMPT_PRINT)) {
            String confMsg = "Do you want to print a receipt?\u00fe\u00feThe default answer can be "
                    + "configured in Pay On Account Setup in Control Maintenance.";
            int ans = EclipseOptionPane.showConfirmDialog("printReceipt", this, confMsg,
                    "Print Receipt", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (ans == EclipseOptionPane.NO_OPTION) {
                return;
            }
        }

        // Generation fallback: the given gen, else the first "I" status, else the position of the
        // last generation ID, else 1.
        if (gen < 1) {
            //Try to find the last "I" generation
            gen = Tools.locate("I", order.getAllGensEField(Ledger.ORDER_STATUS), 1, 0);
        }

        if (gen < 1) {
            //Still nothing found, default to the last generation
            gen = Tools.locate(order.getNumGens(), order.getAllGensEField(Ledger.GEN_ID), 1, 0);
        }

        //Still nothing found, default to first gen.
        if (gen < 1) {
            gen = 1;
        }

        EDynArray value = new EDynArray();

        value.set(1, "1");
        value.set(2, "A");

        String error = "";
        try {
            OESubroutine subr = new OESubroutine(order, "OE.PRINT.OPTS.PROCESS", 6);
            subr.setParentPane(this);
            subr.setArg(0, order.getID());

            if (gen < 1) {
                subr.setArg(1, "" + order.getGen());
            } else {
                subr.setArg(1, "" + gen);
            }
            subr.setArg(2, "PRINT.ORDER");
            subr.setArg(3, value);
            subr.setArg(5, new EDynArray());
            subr.call();
            // On return, values 1 and 2 hold the form and document entries; field 2 after "#" of
            // each is used for the print job.
            value.setValue(subr.getArg(3));
            error = subr.getArg(4);
        } catch (Exception e) {
            LOGGER.error("Exception encountered when printing Acknowledgement from Account Payment:", e);
            error = e.getMessage();
        }

        if (error.equals("")) {
            String doc_id = Tools.field(value.get(2).toString(), "#", 2);
            String form_id = Tools.field(value.get(1).toString(), "#", 2);
            String location = Common.getField(60);
            int copies = 1;

            ReportPrintJob print_job = new ReportPrintJob(doc_id);
            print_job.print(this, form_id, location, 1, 0, "1", "1", true);
            // A cancelled print removes the last value of log attribute 10 and the one before it
            // too when that is empty. Example: with 4 values and value 3 empty, values 4 and 3 are
            // removed.
            if (print_job.isCancelled()) {
                EDynArray log_cmts = Tools.readRecord("LEDGER.LOG", order.getID());
                int count = log_cmts.dcount(10);
                log_cmts.delete(10, count);
                if (log_cmts.get(10, count - 1).equals("")) {
                    log_cmts.delete(10, count - 1);
                }
                Tools.writeRecord("LEDGER.LOG", order.getID(), log_cmts);
            }
        }
    }

    /**
     * Another instance matches when its initial customer equals this window's current customer and
     * the btOnly flags agree; a source with a null initialCn never matches.
     */
    @Override
    public boolean contentEquals(Object src) {
        // Make sure that the initial cn is not null
        if (((src instanceof PaymentOnAccount) && (((PaymentOnAccount) src).initialCn != null)
                && ((PaymentOnAccount) src).initialCn.equals(cusInput.getID()))
                && ((PaymentOnAccount) src).btOnly == btOnly) {
            return true;
        }
        return false;
    }

    private double getPayAmount() {
        return payAmount;
    }

    protected void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    private double getTotPayAmount() {
        return totPayAmount;
    }

    protected double getCashAmount() {
        return Tools.uniDouble(cashReceived.getID());
    }

    protected double getCheckAmount() {
        return Tools.uniDouble(checkReceived.getID());
    }

    protected void setTotPayAmount(double totPayAmount) {
        this.totPayAmount = totPayAmount;
    }

    protected double getServiceFee() {
        return serviceFee;
    }

    protected void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    protected double getServiceFeePct() {
        return serviceFeePct;
    }

    public void setServiceFeePct(double serviceFeePct) {
        this.serviceFeePct = serviceFeePct;
    }

    protected String getOrderID() {
        return orderID;
    }

    private void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    protected double getOrigFeePct() {
        return origFeePct;
    }

    protected void setOrigFeePct(double origFeePct) {
        this.origFeePct = origFeePct;
    }

    protected void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    protected int getPaymentType() {
        return paymentType;
    }

    /**
     * Does nothing without a signature. Otherwise stops capture, builds the attachment keyed by
     * arID, Base64-encodes its image, sends ten metadata values and the image to
     * JAVA.EPAD.SIG.ATTACH, then calls PAY.ACCOUNT.SIGNATURE with the invoice ID. Errors are
     * shown, exceptions logged.
     */
    public void attachSignature() {
        if (signatureCapture.hasSignature()) {
            signatureCapture.stopCapturing();
            try {
                SignatureImageAttachment signature = SignaturePanel.getSignatureAttachment(
                    arID,
                    signatureCapture
                );
                String imageString = null;
                try {
                    // If encoding fails the error is logged, imageString stays null and the attach
                    // call still runs with it.
                    imageString = new String(Base64.getEncoder().encode(
                        signature.getImageBytes()));
                } catch (Throwable t) {
                    LOGGER.error("Unable to encode signature image for storage", t);
                }
                EDynArray attachInfo = new EDynArray();
                attachInfo.set(1, 1, signature.getInvoiceId());
                attachInfo.set(1, 2, signature.getFilename());
                attachInfo.set(1, 3, signature.getNumBytes());
                attachInfo.set(1, 4, signature.isUseBarcode() ? "1" : "0");
                attachInfo.set(1, 5, signature.getBarcodeInfo());
                attachInfo.set(1, 6, signature.getDocumentProfile());
                attachInfo.set(1, 7, signature.getDescription());
                attachInfo.set(1, 8, signature.getDeviceSerialNumber());
                attachInfo.set(1, 9, signature.getDeviceInfo());
                attachInfo.set(1, 10, signature.getTerminalId());
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.EPAD.SIG.ATTACH", 4);
                subr.setArg(0, attachInfo.toString());
                subr.setArg(1, imageString);
                subr.call();
                String error = subr.getArg(2);
                String displayMsg = subr.getArg(3);
                // An attach error is shown, with the display message when there is one, and the
                // next step does not run.
                if (!error.equals("")) {
                    String msg = error;
                    if (!displayMsg.equals("")) {
                        msg = msg + (" - " + displayMsg);
                    }
                    EclipseOptionPane.showErrorMessage("signature_error", this, msg);
                    return;
                }
                subr = new EclipseSubroutine("PAY.ACCOUNT.SIGNATURE", 2);
                subr.setArg(0, signature.getInvoiceId());
                subr.call();
                error = subr.getArg(1);
                if (!error.equals("")) {
                    EclipseOptionPane.showErrorMessage("signature_error", this, error);
                    return;
                }
            } catch (Exception ex) {
                LOGGER.error("Signature could not be attached to order", ex);
            }
        }
    }

    /**
     * Starts capture only for a nonzero payment when capture exists, is not skipped and holds no
     * signature yet; it runs after every input change, so capture begins once an amount is
     * entered.
     */
    private void enableSignatureCapture() {
        if (paymentAmount != 0
                && signatureCapture.isCaptureAvailable()
                && !skipRequireSignature.isSelected()
                && !signatureCapture.hasSignature()) {
            signatureCapture.setActiveOrderID(
                getOrderID(), "", cusInput.getID(), bt, ""
            );
            // Device capture is not enabled here for credit card payments
            if (!paymentMethod.getID().equals(PaymentOnAccount.CREDIT)) {
                if (signatureCapture.isTriPosSignature()) {
                    signatureCapture.setEnabledTriPosSignCapt(paymentMethod.getID());
                } else if (signatureCapture.isEPASignature()) {
                    signatureCapture.setEnabledEpaSignCapt(paymentMethod.getID());
                }
            }
            signatureCapture.startCapturing();
        }
    }

    // Loads the screen settings
    private void loadScreenSettings() {

        // Attribute 1 of the raised settings holds the skip-signature flag; this must run before
        // recordScreenSettings, which writes into screen_settings.
        screen_settings = new EDynArray(getScreenSetting(USER_SCREEN_SETTINGS)).raise(1);

        if (Tools.uniBoolean(screen_settings.get(1))) {
            skipRequireSignature.setSelected(true);
        } else {
            skipRequireSignature.setSelected(false);
        }
    }

    // Records and saves the screen settings
    private void recordScreenSettings() {

        // The flag goes back into attribute 1, and the lowered array is stored under
        // USER_SCREEN_SETTINGS and saved.
        screen_settings.set(1, skipRequireSignature.isSelected());
        setScreenSetting(USER_SCREEN_SETTINGS, screen_settings.lowerString(1));
        saveScreenSettings();
    }
}
