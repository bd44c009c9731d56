/*
 * Runs the totals and payment tab of sales order entry for one loaded Ledger. It shows ship-date
 * totals, order freight and handling, and the cash, check, card, gift card and external amounts of
 * one payment generation. Nearly every edit goes through updateTotals: that runs
 * JAVA.UPD.SOE.TOTALS with a field code from the constants at the end and a passer built from the
 * payment fields, then updateComponents redraws every field from the returned value array. The
 * fields payment_gen, payment_branch and paymentFieldUpdated tie the steps together: a tender
 * handler picks or opens a payment generation, marks which tender changed and calls updateTotals,
 * and buildPasser consumes the mark. An order must be loaded (orderLoaded or setOrder) before
 * displayInformation; leaving the tab or closing the window prints slips, checks cash required and
 * progress billing, logs tender use and auto-applies payments.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.ControlCacheManager;
import com.obnedor.Currency;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.GLAuto;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.addon.creditcard.CreditCardDefault2;
import com.obnedor.addon.creditcard.element.ElementCreditCardMaint;
import com.obnedor.addon.creditcard.epa.EPAResponse;
import com.obnedor.addon.creditcard.epa.EPASignatureResponseStatus;
import com.obnedor.addon.creditcard.epa.EPATransaction;
import com.obnedor.addon.creditcard.epa.signature.EPASignature;
import com.obnedor.addon.creditcard.epa.signature.EPASignatureCapture;
import com.obnedor.addon.creditcard.tripos.TriPosConfiguration;
import com.obnedor.addon.creditcard.tripos.TriPosResponse;
import com.obnedor.addon.creditcard.tripos.signature.TriPosSignature;
import com.obnedor.addon.creditcard.tripos.signature.TriPosSignatureCapture;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.help.UserAdditionalInformationPanel;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.EclipseHyperlinkAction;
import com.obnedor.inputs.EclipseHyperlinkListener;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.GiftCertificateInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OEFreightDistribution;
import com.obnedor.orderentry.OELotTotals;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OETotals;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.ar.ProgressBilling;
import com.obnedor.pos.POSTools;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.MenuTablePopup;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * SalesOrderEntry Totals tab -- collect payment panel.
 *
 */

public class SOETotals extends OETotals implements ActionListener,InputChangeListener{
	protected Ledger            order;           // order being processed
	/**
	 * Ship-date totals. updateComponents sets all of them from the update result; only freight,
	 * handling, tax and unearned send edits back, and each needs its authorization.
	 */
	protected NumberInput       sd_subtotal;
	protected NumberInput       sd_freight;
	protected NumberInput       sd_handling;
	protected NumberInput       sd_tax;
	protected NumberInput       sd_fet;
	protected NumberInput       sd_disc;
	protected NumberInput       sd_payment;
	protected NumberInput       sd_unearned;
	protected NumberInput       sd_total;
	protected EclipseCheckBox   single_invoice_box;
	protected ProgressBillingCheckBox   progress_billing_box;
	/**
	 * Tender fields for the generation in payment_gen. Each tender's handler zeroes the other
	 * tenders before updating, so one payment generation carries a single tender.
	 */
	protected NumberInput       pay_due;
	protected NumberInput       pay_cash;
	protected NumberInput       pay_check;
	protected NumberInput       pay_card;
	protected NumberInput       pay_giftcard;
	protected NumberInput       pay_external;
	/**
	 * Amount the menu payment actions copy into the chosen tender: cash, check, gift card, or a
	 * card charged from the menu.
	 */
	protected NumberInput       pay_total;
	protected InputField        pay_date;
	/**
	 * Change given back from cash; updateComponents shows pay_cash as received cash plus this
	 * change.
	 */
	protected NumberInput       pay_change;
	/**
	 * Check number. Emptying a filled number makes buildPasser send a clear marker instead of an
	 * empty value.
	 */
	protected InputField        pay_number;
	protected InputField        pay_giftcardnumber;
	/**
	 * Authorized card amount, or the verified check amount after a check authorization.
	 */
	protected NumberInput       pay_preauth;
	protected InputField        pay_auth_code;
	protected JLabel            pay_auth;
	/**
	 * Order-level freight and handling. They are editable only with SOE.FREIGHT.EDIT or
	 * SOE.HANDLING.EDIT, and not on invoiced, direct-sales or external-payment orders.
	 */
	protected NumberInput       ord_freight;
	protected NumberInput       ord_handling;
	protected NumberInput       avail_disc_field;
	protected NumberInput       net_total_field;
	/**
	 * Stays hidden until displayTotalBalanceField finds that the order has few enough qualifying
	 * generations.
	 */
	protected NumberInput       order_balance;

	protected InputField        ship_date;
	protected EButton           change_ship_date;
	protected EButton           change_payment;
	/**
	 * The popup is rebuilt on every updateComponents from value 29 and keeps the "New" entry;
	 * payments_dialog gets the lists without it.
	 */
	protected MenuTablePopup    payments_popup;
	protected MenuTableDialog   payments_dialog;
	/**
	 * Collection details. They are edited only in the Collection Information dialog and sent with
	 * COLLECT_INFO.
	 */
	protected DateInput     collect_pay_dt;
	protected InputField        collect_time;
	protected InputField        collect_by;
	protected InputField        collect_loc;
	protected InputField        collect_br;


	/**
	 * Set once the WOE discount message has been shown, so later updates skip it.
	 */
	protected boolean           woe_disc_msg_displayed = false;
    /**
     * True when the SOE.TAX.EDIT level is 3 or more. updateComponents also requires a lot status
     * other than 1 and an editable order.
     */
    protected boolean           tax_editable;
    /**
     * Stored-card flag from value 28. It chooses between the authorization dialog and the direct
     * card update, and a card edit with no payment id opens a new generation when it is set.
     */
    protected boolean           has_cc;
    /**
     * Customer check acceptance flags from values 36 and 37, read by checkCheckFlags and
     * getAuthForChecks.
     */
    protected boolean           company_checks_ok;
    protected boolean           personal_checks_ok;
    protected boolean           check_check_flags = true; // warn about the check flags once per order update
    /**
     * Keys read once in the constructor and reused whenever editability is recomputed.
     */
    protected boolean           handlingEditKey = false;
    protected boolean           freightEditKey = false;
    /**
     * Lot status from value 30. A value of 1 locks tax editing; any non-zero value rules out
     * progress billing on orders not yet flagged for it.
     */
    protected int               lot_stat;
    /**
     * Generation shown at the last doUpdate, passed to dialogs and used by the freight checks. It
     * differs from payment_gen, which can be a new generation past the last one.
     */
    protected int               display_gen = 0;
    protected int               payment_gen = -1; // current payment opened, or -1 for none.
    /**
     * Maximum whole-number digits in an edited amount, with 0 turning the check off.
     * doDisplayInformation replaces the starting 99 with the SOE.MAX.DIGITS value, or with 8 when
     * that is below 1.
     */
    protected int               max_digits_value = 99;
    /**
     * Limit on counted generations for showing order_balance; a value below 1 becomes 10.
     */
    private int 				maxGensToBalance;

    protected Currency          currency;
    protected JLabel            freight_label;
    protected JLabel            handling_label;
    /**
     * Set when a tender is entered and cleared by doLogABC; they decide what
     * isLeavingTabAllowedLocImpl asks to log.
     */
    private boolean             got_cash;
    private boolean             got_check;
    private boolean             got_card;
    /**
     * Additional and Payment menus. checkViewOnlyMenus relies on the first three Payment items
     * being Cash, Check and Charge Credit Card.
     */
    private EMenu[]             menu;
    protected ContentPane       root;
	/**
	 * Holds the Ledger set in orderLoaded. Credit override and ship date change need it and do
	 * nothing while it is null.
	 */
	protected LedgerGen         ledger_gen;
    /**
     * Set by the owner. Together with isClosing it limits the cash-required and deposit checks to
     * a real exit.
     */
    protected boolean           exiting_order;
    /**
     * Marks that a tender was entered since the last slip, so leaving the tab prints one receipt
     * slip.
     */
    protected boolean           new_payment = false;
    /**
     * Payment info from argument 12 of the update, refreshed only for field codes 0, 7, 9, 14 and
     * 16, and handed to the slip printer.
     */
    protected EDynArray         pay_info = new EDynArray();
    /**
     * Raw SOE.MAX.DIGITS record, reread on each first display.
     */
    protected EDynArray         max_digits;
    /**
     * SOE.OVERPAY.THRESHOLD record, kept as a percentage (value 1) and an amount (value 2); the
     * threshold test itself goes through SOEOverpaymentThreshold.
     */
    protected EDynArray         overpayment_threshold;
    protected int               overpayment_percentage = 0;
    protected long              overpayment_total = 0;

    /**
     * Stops the slip from printing twice. It is reset on order load and when displayInformation
     * runs with a trigger.
     */
    protected boolean           slip_printed = false;
    /**
     * Authorized amount of the row selected in payments_popup, taken when the update returns no
     * card amount. checkNewValue substitutes it for pre-authorization payment ids.
     */
    private String 				pre_auth_amt;
    /**
     * Taken from argument 13 of the update when that is 0 or more. A closed period makes the
     * tenders read-only and blocks the payment menu actions.
     */
    private boolean 			payment_closed = false;
    /**
     * True until the first display after load or after leaving the tab, so displayInformation()
     * fires triggers only at that point.
     */
    private boolean            firstDisplay = true;
    /**
     * Last accepted gift card number, restored when a new number is rejected.
     */
    String                     oldGiftCardNumber;
    /**
     * Whether the payment method may change. allowedToChangeCC recomputes it on every redraw, and
     * an authorization in getAuthForCC can raise it.
     */
    private boolean 			allowedToChange = false;
    /**
     * Set when the tab is left with a balance due while closing and the user lacks
     * SOE.CASH.REQD.EDIT; windowCloseAllowed then runs isCashRequired.
     */
    private boolean				check_cash_req_auth = false;
    /**
     * True for a return whose order was paid by card. It puts a paid-by-card message on the status
     * bar instead of the credit message.
     */
    private boolean				returnPaidByCC = false;
    /**
     * Caller tag. The value "CollectPaymentPanel" sets argument 14 of the update and argument 3 of
     * the totals summary call.
     */
    private String				calledFrom = "";
	private JLabel				unearned_label; 
	/**
	 * Progress billing record, cached from the ProgressBilling dialog or read on demand by
	 * progressBillingDataIsOK.
	 */
	private EDynArray          progBillingData = null;
	private EMenuItem           pbMenu;
	private SplitInfoLabel      splitData;
	/**
	 * Menu command to open once after the first display; see openMenuOption.
	 */
	private String menuItemToOpen = "";
	/**
	 * Whether payment_branch passed BranchValidation in setCollectBr. When it is false, a branch
	 * change swaps in a fresh validation.
	 */
	private boolean isPaymentBrAuth = false;
	/**
	 * Raised only around calls that may need a branch, so that getPayBranch keeps prompting until
	 * a branch is entered.
	 */
	private boolean promptBranch = false;
	/**
	 * Branch for a new payment generation; getNewPaymentGen copies it into payment_branch.
	 */
	private String new_payment_branch = "";
	/**
	 * Branch of the payment being edited, sent as value 2.5 of the passer. Value 35 of each update
	 * result overwrites it.
	 */
	private String payment_branch = "";
	/**
	 * Set by the owner. When true, windowCloseAllowed lets the window close without the
	 * cash-required check.
	 */
	private boolean checkCreditAuth = false;
	/**
	 * True only while a change that emptied the check number is being sent.
	 */
	private boolean isCheckNumCleared = false;
	/**
	 * The payment generation has an external source code. Unless the payment is a manual external
	 * entry, the tenders, freight and handling become read-only.
	 */
	private boolean isExternal = false;
	private boolean isExternalManual = false;
	/**
	 * Progress billing flag from value 43.1 of the update result.
	 */
	private boolean isProgressBill =false;
	private OrderBalanceHelp orderBalanceHlp;
	/**
	 * Summary and paid-by rows for the order balance popup, filled from values 48 and 49 or by
	 * OrderBalanceHelp.
	 */
	private EDynArray orderSummaryMsg = new EDynArray();
	private EDynArray paidByMsg = new EDynArray();
	/**
	 * Set when order_balance is shown. It is sent as argument 18 of the update and lets
	 * OrderBalanceHelp skip its own summary call.
	 */
	private boolean doBalance = false;
	/**
	 * External source, reference and manual flag, sent as passer values 2.15 to 2.17 and reset
	 * whenever another tender is chosen.
	 */
	private String pay_external_src = "";
	private String pay_external_ref = "";
	private boolean pay_external_manual =false;
	/**
	 * Link shown only for external payments; clicking it reopens the external payment dialog on a
	 * worker.
	 */
	private EclipseHtmlLabel sourceAndRefLabel;

	/**
	 * Tender the user changed last. buildPasser sends that tender's amount even when it is "0",
	 * and blanks zero amounts of the other tenders.
	 */
	public enum PaymentFieldUpdated {
		None, Cash, Check, Change, Credit, Giftcard, External
	};

	/**
	 * Starts as None and goes back to None each time buildPasser reads it.
	 */
	private PaymentFieldUpdated paymentFieldUpdated;
	/**
	 * True when Common field 48 is neither empty nor "0"; it turns on the transmitted-payment
	 * block in doPaymentPopup.
	 */
	private boolean hajocaSite = !Common.getField(48).isEmpty() && !Common.getField(48).equals("0");
	
	
	/**
	 * Opens no menu item after the first display.
	 */
	public SOETotals(ContentPane root) {
		this(root,"");
	}
    
	/**
	 * Reads the edit keys and the generation limit before createContent, because createContent
	 * uses the keys to set which fields can be edited.
	 */
	public SOETotals(ContentPane root,String menuItemToOpen) {
		super(root);
		this.paymentFieldUpdated = PaymentFieldUpdated.None;
		this.root = root;
		this.menuItemToOpen = menuItemToOpen;
		this.freightEditKey = Authorization.checkKey("SOE.FREIGHT.EDIT");
		this.handlingEditKey = Authorization.checkKey("SOE.HANDLING.EDIT");
		
		// Value 1,1,1 of MAX.GENS.TO.DISP.ORD.BAL; displayTotalBalanceField turns a value below 1
		// into 10.
		this.maxGensToBalance = Tools.uniInt(Tools.readControlRecord("MAX.GENS.TO.DISP.ORD.BAL").get(1, 1, 1));
		setLayout(new BorderLayout());
        add(createContent(), "North");
    }
    
	/**
	 * The payment generation is cleared before the fields, so the next display picks one afresh.
	 * displayTotalBalanceField then sets order_balance visibility and doBalance from the new
	 * order's generations.
	 */
	public void orderLoaded(LedgerGen ledger_gen) {
    	this.ledger_gen = ledger_gen;
    	this.order = ledger_gen.getLedger();
    	clearPaymentGen();
    	orderUpdated();
        slip_printed = false;
        displayTotalBalanceField();
	}

    /**
     * Swaps the Ledger without clearing the fields or payment_gen, unlike orderLoaded.
     */
    public void setOrder(Ledger order){
    	this.order = order;
    	slip_printed = false;
    }

    public void setExitingOrder(boolean exiting){
        this.exiting_order = exiting;
    }

    /**
     * Clears every displayed amount and re-arms the check flag warning for this order update.
     */
    public void orderUpdated() {
        check_check_flags = true;
        clearData();
    }

    /**
     * A value of -1 makes the next update or display run findPaymentGen.
     */
    public void clearPaymentGen(){
    	this.payment_gen = -1;
    }

    /**
	 * Find which payment gen we should view. A payment gen ("$" status) is
	 * viewed as is, otherwise default to a new gen.
	 */
    public void findPaymentGen() {
        // An order positioned on a "$" generation views that payment.
        if (order.getField(Ledger.ORDER_STATUS).equals("$") ) {
            payment_gen = order.getGen();
        }
        // With no generation yet, opens one past the last (3 generations give 4) and blanks the
        // tenders so no amount from another generation carries over.
        if (payment_gen == -1) {
            payment_gen = getNewPaymentGen();
            pay_cash.setValue("");
            pay_check.setValue("");
            pay_card.setValue("");
            pay_giftcard.setValue("");
            pay_giftcardnumber.setValue("");
            pay_external.setValue("");
            pay_external_src = "";
            pay_external_ref = "";
            pay_external_manual = false;
            pay_number.setValue("");
        }
    }
    
    /**
	 * Return the Generation number for a new payment.
	 * Whenever a payment is added, it will be added to a new gen.
	 */
	public int getNewPaymentGen() {
	    // Moving to a new generation also moves payment_branch to the branch chosen for new
	    // payments.
	    payment_branch = new_payment_branch;
	    return  order.getNumGens() + 1;
	}

    /**
     * Account text of the product entity, read from entity field key 1; doSigCapture passes it to
     * the capture program.
     */
    private EDynArray getAccountText() {
        String customerID = order.getField(Ledger.PRODUCT_ENTITY);
        Entity entity = new Entity(customerID);
        FieldKey account_txt_key = FieldKey.getFieldKey(1);
        EDynArray account_text = entity.getField(account_txt_key);
        return account_text;
    }

    private String getOrderedBy() {
        String ordered_by = order.getField(Ledger.ORDERED_BY);
        return ordered_by;
    }

    /**
     * reset cash, credit and check payments
     * Since there can only be one payment at a time, reset everything here.
     */
	protected void resetPayments() {
        // The cash-received amount belongs to the cash tender, unless the generation has an
        // external source code (automatic or manual), in which case it is the external amount.
        int amount = Tools.uniInt(order.getField(Ledger.CASH_RECEIVED_CASH ,this.payment_gen));
        int cash, extern;
        cash = extern = 0;
        if( order.getField(Ledger.EXTERNAL_SRC_CODE ,this.payment_gen).isEmpty() && order.getField(Ledger.EXTERNAL_SRC_CODE_MANUAL ,this.payment_gen).isEmpty())
            cash = amount;
        else
            extern = amount;

        int check = Tools.uniInt(order.getField(Ledger.CASH_RECEIVED_CHECK, this.payment_gen));
        int credit = Tools.uniInt(order.getField(Ledger.CASH_RECEIVED_CREDIT, this.payment_gen));
        int giftcard = Tools.uniInt(order.getField(Ledger.GIFTCARD_RECIVED_CREDIT, this.payment_gen));
        String cc_number = order.getField(Ledger.PD_CC_NUMBER, this.payment_gen);
        pay_cash.setID(cash + "");
        pay_check.setID(check + "");
        pay_giftcard.setID(giftcard +"");
        pay_external.setID(extern + "");

        // A card amount is shown only with a stored card number; otherwise the card shows 0 and
        // the authorization is blanked.
        if(!cc_number.equals("") && credit != 0){
            pay_card.setID(credit+ "");
            pay_preauth.setID(credit+"");
        }else{
            pay_card.setValue("0");
            pay_preauth.setValue("");
        }
    }

    /**
     * Returns false only when freight in/out overrides exist and the user declines to clear them.
     */
    protected boolean checkFreightInOut() {
        boolean  continue_ok = true, prompt = false;

        // Looks at sub-values 3, 5 and 6 of FREIGHT_OVRD (j = 1, 3, 4 plus 2), because j == 2 is
        // skipped. The first non-zero value causes a single prompt.
        for(int j=1;j<5;j++) {
            if( j == 2) {
                continue;
            }

            EDynArray tmp = order.getEField(Ledger.FREIGHT_OVRD);

            if( 0 != Tools.uniInt( tmp.get(1, 1, j+2) ) ) {
                prompt=true;
                break;
            }
        }
		
        if( prompt ) {
            int ans = EclipseOptionPane.showConfirmDialog("FreightInOut",root,
                    "There is freight in/out on this order, Clear?","Totals",EclipseOptionPane.YES_NO_OPTION);
            continue_ok = ans == EclipseOptionPane.YES_OPTION;
        }
        
        return continue_ok;
    }

    /**
     * Same check as checkFreightInOut for handling, over sub-values 7 to 10 of
     * FREIGHT_HANDLING_OVRD.
     */
    protected boolean checkHandlingInOut() {
    	boolean  continue_ok = true;
    	boolean  prompt = false;

    	for(int j=1;j<5;j++) {
    		EDynArray tmp = order.getEField(Ledger.FREIGHT_HANDLING_OVRD);
    		if( 0 != Tools.uniInt( tmp.get(1, 1, j+6).toString() ) ) 
    			prompt=true;
    		}
		
    	if( prompt ) {
    		int ans = EclipseOptionPane.showConfirmDialog("HandlingInOut",root,
    				"There is Handling in/out on this order, Clear?","Totals",EclipseOptionPane.YES_NO_OPTION);
    		continue_ok = ans == EclipseOptionPane.YES_OPTION;
    		}

    	return continue_ok;
    }

    /**
     * Rejects an amount with more whole-number digits than max_digits_value. The ID ends in two
     * decimal digits, so with a limit of 8, "1234567800" (8 whole digits) passes and "12345678900"
     * (9 whole digits) shows the error.
     */
    protected boolean checkMaxDigits(String amt) {
        boolean len_ok = true;
        // the two decimal digits don't count
        int len = amt.length()-2;

        if (max_digits_value != 0 && max_digits_value < len){
        	EclipseOptionPane.showErrorMessage("max-digits-err", parent_pane, 
               "Warning! You entered too many non-decimal digits. Please correct the amount entered.");
        	len_ok = false;
        }
        return len_ok;
    }
    
    /**
     * Check for new customer.  Displays New Customer Dialog if needed.
     * @return true if user selected "ok".
     */
    public boolean checkNewCustomer() {
    	// Only sales-mode, editable orders are checked, and only the first generation whose status
    	// is not Y, X, $ or T; later open generations are not examined.
    	if (order.getMode().equals("S") && ! order.isViewOnly()) {
    		EDynArray gids = order.getAllGensEField(Ledger.GEN_ID) ;
    		int gen_ct = gids.dcount(1);
    		for (int i = 1; i <= gen_ct; i++) {
    			String status = order.getField(Ledger.ORDER_STATUS, i);
    			if (status.equals("Y") || status.equals("X") || status.equals("$") || status.equals("T"))
    				continue;
    			return checkNewCustomer(i);
    		}
    	}
    	return true;
    }
    
    /**
     * A ship-to entity without flag 1.7 of ENTITY_TYPE passes at once. Otherwise SOE.CHECK.CUS
     * returns "NEW CUSTOMER" in argument 7 to open SOENewCustomerDialog; OK stores the new
     * customer and the bill-to and ship-to choices and returns true, any other answer returns
     * false. A failing call is logged and the order is treated as not new.
     */
    public boolean checkNewCustomer(int gen) {
    	boolean do_new = false;
        Entity shipToCustomer = new Entity( order.getField(Ledger.SHIP_TO_ENTITY,gen) );

        if(!shipToCustomer.getField(Entity.ENTITY_TYPE).toBoolean(1,7)) {
        	return true;
        }


    	OESubroutine sub = new OESubroutine(order, "SOE.CHECK.CUS", 8);
    	sub.setArg(0, order.getID());
    	sub.setArg(1, gen);

    	String error = "";
    	try {
    		sub.call();
    		error = sub.getArg(7);
    		if (error.equals("NEW CUSTOMER")) 
    			do_new = true;
    	} catch (Exception e) {
    		String msg = "Unable to load new customer.";
    		String addlInfo = ErrorLogDialog.showDialog(root, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
    	}
    	if (do_new) {
    		String prc_br = order.getField(Ledger.PRICE_BRANCH,gen);
    		String entity = order.getField(Ledger.DOLLAR_ENTITY);
    		SOENewCustomerDialog new_cus_dialog = new SOENewCustomerDialog(prc_br, entity);
            String ret_val = EclipseWindowController.showDialog(root,new_cus_dialog, true);
            if (ret_val.equals("OK")) {
            	order.setNewCustomer(true);
            	order.setNewBT(new_cus_dialog.getBT());
            	order.setNewST(new_cus_dialog.getST());
            	return true;
            }
            return false;
    	}
    	return true;
    }
    
    /**
     * For a payment id whose part after the first dot starts with "PA", e.g. "1234.PA1", the
     * amount becomes the stored pre-authorization amount instead of the typed one.
     */
    private String checkNewValue (String cc_pay_id, String new_value,String pre_auth_amt){
        if ( !cc_pay_id.equals("")){
            String ext = Tools.field(cc_pay_id, ".", 2);
            if (ext.charAt(0) == 'P' && ext.charAt(1) == 'A') {
                new_value = pre_auth_amt;
            }
        }
        return new_value;
    }

    /**
     * With a stored card and no payment id chosen, the charge goes to a new generation.
     */
    private int checkPaymentGen(String cc_pay_id, int payment_gen) {
        // Make sure we have a newest gen to modify
        if (has_cc && cc_pay_id.equals("")) {
            payment_gen = getNewPaymentGen();
        }
        return payment_gen;
    }

    protected void updateTotals(String passer, String field) {
    	updateTotals(passer, field, null, null); //default is null for addl_data
    }

    protected void updateTotals(String passer, String field, String addl_data) {
    	updateTotals(passer, field, addl_data, null); //default is null for to_focus
    }

    /**
     * Does nothing before an order is loaded or after clearAllData. The field currency is taken
     * from the order before each update.
     */
    protected void updateTotals(String passer, String field, String addl_data, Component to_focus) {
    	if(order == null){
    		return;
    	}
    	setCurrency(order);
        doUpdateTotals(passer, field, addl_data, to_focus);
    }

    /**
     * Runs JAVA.UPD.SOE.TOTALS with 19 arguments and returns the subroutine so that
     * doUpdateUpdateUI can read its results; doProgressBilling calls it directly to update without
     * a redraw. Arguments sent: order id, view-only flag, displayed generation, payment
     * generation, new-item flag, change log, field code, passer, collect-panel flag, closing flag
     * and doBalance. An exception is printed and focus restored, and the subroutine is still
     * returned.
     */
    protected synchronized OESubroutine doUpdate(String passer, String field, String addl_data, Component to_focus) {
		OESubroutine subr = new OESubroutine(order, "JAVA.UPD.SOE.TOTALS", 19);
		subr.setParentPane(root);
        try {
            String upd_field = order.isViewOnly() ? "-1" : field; // never change viewOnly orders
            display_gen = order.getGen();

			subr.setArg(0, order.getID());
			subr.setArg(1, order.isViewOnly() ? "1" : "");
			subr.setArg(2, order.getGen());
            // A payment generation must exist before argument 3 and buildPasser, which both use
            // it.
            if(payment_gen < 1){
                findPaymentGen();
			}
			subr.setArg(3, payment_gen);
			subr.setArg(4, order.isNewItem());
			subr.setArg(5, order.getLogMV());
			subr.setArg(6, upd_field);
			subr.setArg(7, buildPasser(passer));
			subr.setArg(14, calledFrom.equals("CollectPaymentPanel") ? "1" : "");
			subr.setArg(17,isClosing());
			subr.setArg(18,doBalance);	
			subr.call();

			// Argument 16 carries the credit message (value 1) and credit settings (value 2). They
			// go to the status bar unless a card-paid return owns it, and to ledger_gen when one
			// is set.
			EDynArray misc_data = new EDynArray();
			misc_data.setValue( subr.getArg(16));

			if( parent_pane instanceof OrderEntry && !returnPaidByCC ) {
				((OrderEntry) parent_pane).getStatusBar().setCreditMessageText( misc_data.toString(1) );
				((OrderEntry) parent_pane).getStatusBar().setCreditSettingsText( Tools.raise( misc_data.toString(2) ) );
			}
			if( ledger_gen != null ) {
				ledger_gen.setCreditMessage( misc_data.toString(1) );
				ledger_gen.setCreditSettingsMessage(Tools.raise( misc_data.toString(2) ) );
			}

            String warning_msg = subr.getArg( 15 ).toString();

            if( !warning_msg.isEmpty() ) {
                displayMessage( warning_msg, false );
			}

			// Payment info is refreshed only for update-only and for cash, check, gift card and
			// card updates.
			if(field.equals("7") || field.equals("9") || field.equals("14") || field.equals("16") || field.equals("0")) {
				pay_info.setValue (subr.getArg (12));
			}
			// A progress billing update may move the order to another generation, returned in
			// argument 2.
			if(field.equals("15") && order.getGen() != Tools.uniInt(subr.getArg(2)) ){
				order.setGen( Tools.uniInt( subr.getArg(2) ) );
			}

	       // Appends the returned change log so that later calls send the accumulated log.
	       order.addLogMV(new EDynArray(subr.getArg(5)));
        }
        catch(Exception e) {
			e.printStackTrace();
			if( to_focus != null ) {
                if( !to_focus.hasFocus() ) to_focus.requestFocus();
			}
		}

		return subr;
    }

	/**
	 * Shows argument 11 as an error, then redraws from the value array in argument 8 with the WOE
	 * message from argument 9. The closed-period flag from argument 13 is applied next (a negative
	 * value leaves it as it was), then editability is recomputed. A CHANGE_PAY_GEN update that
	 * carries a card payment id goes on into the card authorization for that payment.
	 */
	private void doUpdateUpdateUI(OESubroutine subr, Component to_focus, String field, String addl_data) {
		String err_msg = subr.getArg(11);
		if(!err_msg.equals("")) {
			displayMessage( err_msg, true );
		}
		//  Now do all the dialog stuff.
		EDynArray vars = new EDynArray(subr.getArg(8));
		String woe_msg = subr.getArg(9);

		updateComponents(vars, woe_msg, to_focus);

		//Update payment closed field
		int pclosed   = Tools.uniInt(subr.getArg(13));
		if(pclosed >= 0) {
			payment_closed = (pclosed > 0);
			if(payment_closed) {
				root.showMessage("Payment is in closed period");
			}
		}
		
		// Hidden at each redraw and shown again only for external payments; a payment that is not
		// a manual entry also gets a warning.
		sourceAndRefLabel.setVisible(false);
		if(isExternal){
			if(!isExternalManual){
				root.showMessage("This payment was made using an external source and cannot be changed through Eclipse. Payment changes must be made through the original payment method." );
			}
			sourceAndRefLabel.setVisible(true);
		}
		updateClosedPeriodFields();
		if (field.equals("10") && addl_data != null && !addl_data.equals(""))
			doInitialCreditCardTask(pay_card.getID(), addl_data, to_focus, "0", true);
	}

    /**
     * Passer layout: value 1 is the caller's passer, and attribute 2 holds by position 1 cash, 2
     * change, 3 check, 4 check number, 5 branch, 6 and 7 gift card amount and number, 8 external
     * amount, 9 to 14 check authorization details (check updates only), and 15 to 17 external
     * source, manual flag and reference.
     */
    protected String buildPasser(String passer){
		/** This information should always be sent with JAVA.UPD.SOE.TOTALS **/
		EDynArray info = new EDynArray();
		info.set(1, passer);

		/** Payment Information **/
		if (getPaymentFieldUpdated() == PaymentFieldUpdated.Cash){
			info.set(2, 1, pay_cash.getID());
		}else{
			info.set(2, 1,"0".equals(pay_cash.getID())?"":pay_cash.getID());
		}
		
		if (getPaymentFieldUpdated() == PaymentFieldUpdated.Change){
			info.set(2, 2, pay_change.getID());
		}else{
			info.set(2, 2, "0".equals(pay_change.getID())?"":pay_change.getID());
		}

		if(getPaymentFieldUpdated() == PaymentFieldUpdated.Check){
			info.set(2, 3, pay_check.getID());
			info.set(2, 9, pay_auth_code.getID());
			info.set(2, 10, order.getField(Ledger.PD_CHECK_TYPE, payment_gen));
			info.set(2, 11, order.getField(Ledger.PD_ID_TYPE, payment_gen));
			info.set(2, 12, order.getField(Ledger.PD_ID_NUMBER, payment_gen));
			info.set(2, 13, order.getField(Ledger.PD_ROUTING_NUMBER, payment_gen));
			info.set(2, 14, order.getField(Ledger.PD_ACCOUNT_NUMBER, payment_gen));
		}else{
			info.set(2, 3,  "0".equals(pay_check.getID())?"":pay_check.getID());
		}

		// A check number emptied by the user is sent as the clear marker so it is removed rather
		// than ignored.
		if (isCheckNumCleared && pay_number.getID().equals("")) {
			info.set(2, 4, "*^*CLEAR^*^");
		}else{
			info.set(2, 4, pay_number.getID());
		}		
		// An empty payment_branch falls back to getPayBranch, which may prompt for a branch.
		info.set(2, 5, payment_branch.isEmpty()? getPayBranch() : payment_branch);

		if(getPaymentFieldUpdated() == PaymentFieldUpdated.Giftcard){
			info.set(2, 6, pay_giftcard.getID());
			info.set(2, 7, pay_giftcardnumber.getID());
		}else{
			info.set(2, 6, "0".equals(pay_giftcard.getID())?"":pay_giftcard.getID());
			info.set(2, 7, "0".equals(pay_giftcardnumber.getID())?"":pay_giftcardnumber.getID());
		}
		
		if(getPaymentFieldUpdated() == PaymentFieldUpdated.External){
			info.set(2, 8, pay_external.getID());
			info.set(2, 15, pay_external_src);
			info.set(2, 16, pay_external_manual);
			info.set(2, 17, pay_external_ref);
		}else{
			info.set(2, 8, "0".equals(pay_external.getID())?"":pay_external.getID());
			info.set(2, 15, "".equals(pay_external_src)?"":pay_external_src);
			info.set(2, 16, false == pay_external_manual ? "" : (Object) Boolean.valueOf(pay_external_manual));
			info.set(2, 17, "".equals(pay_external_ref)?"":pay_external_ref);
		}
		
		setPaymentFieldUpdated(PaymentFieldUpdated.None); //field updated is set to none after gathering the payment field
		return info.toString();	
	}

    /**
     * Fills an empty payment_branch from TTYData field 1 and uses that branch for new payments as
     * well. If it is still empty and promptBranch is set, a branch dialog repeats until a
     * non-empty branch is entered.
     */
    private String getPayBranch(){
    	if(payment_branch.equals("")){
    		new_payment_branch = TTYData.getField(1).toString();
    		payment_branch = new_payment_branch;
    	}
    	// If we have promptBranch, keep asking until a branch is entered
    	if (payment_branch.equals("") && promptBranch) {
    		while (payment_branch.equals("")) {
    			BranchInputField br_fld = new BranchInputField("Branch",15,false,false);
    			br_fld.setPreferredWidth(15);
                new_payment_branch = EclipseOptionPane.showInputDialog("EnterPayBranch", root,
                        "Enter a payment branch", br_fld, this.getTitle(), false).get(1,1,1).toString();
                payment_branch = new_payment_branch;
    		}
    	}
    	return payment_branch;
    }
    
	private void displayTotalBalanceField() {
		if (maxGensToBalance < 1)
			maxGensToBalance = 10;// default to 10 gens
		// Get the array of statuses
		EDynArray statuses = order.getAllGensEField(Ledger.ORDER_STATUS);
		// Grab as well the direct gen id x ref
		EDynArray directXRefs = order.getAllGensEField(Ledger.DIRECT_GID_XREF);
		//Grab the gen ids to confirm if there aren't POs on separate invoices
		EDynArray gids = order.getAllGensEField(Ledger.GEN_ID);
		int genCt = statuses.dcount(1);
		int ctValidGens = 0;
		for (int pos = 1; pos <= genCt; pos++) {
			String status = statuses.get(1, pos).toString();
			String directXRef = directXRefs.get(1, pos).toString();

			if (status.equals("X") || !directXRef.isEmpty()) {
				if(status.equals("D") || status.equals("I")){
					//check to see if we have a separate PO invoice
					//get the gen of the purchase order
					int poGen = gids.locate(directXRef,1,1);
					if(poGen > 0){
						ctValidGens++;
					}
				}
				continue;
			}else{
				ctValidGens++;
				if(ctValidGens > maxGensToBalance){
					break;
				}
			}
		}
		if(ctValidGens <= maxGensToBalance){
			order_balance.setVisible(true);
			doBalance = true;
		}
	}
	
    /**
     * Errors get icon 0 and the title "Update Error Message"; other messages get icon 3 and the
     * title "Totals".
     */
    protected void displayMessage(String text, boolean is_error) {
        String title;
        int icon;
        if (is_error) {
            title = "Update Error Message";
            icon  = 0;
            }
        else {
            title = "Totals";
            icon = 3;
            }
        EclipseOptionPane.showMessageDialog("GenericMessage", root, text, title, icon);
        }

    /**
     * Keeps the checkbox and the SINGLE_INVOICE field in step as "1" or "0".
     */
    protected void setSingleInvoice(boolean value) {
        single_invoice_box.setSelected(value);
        order.setField(Ledger.SINGLE_INVOICE, value ? "1" : "0" );
        }

    protected ContentPane getParentPane() {
        return parent_pane;
    	}

    	
    /**
     * Invoiced or direct-sales orders and external payments lock order freight and handling.
     * Otherwise only the matching key makes each one editable; without the key it keeps the
     * read-only state set in createContent.
     */
    public void allowEditTotalFreightAndHandling(){
    	if ( (order != null && (order.getField(Ledger.ORDER_STATUS).equals("I") ||  order.isDirectSales()) )|| isExternal ) {
    		ord_handling.setEditable(false);
            ord_freight.setEditable(false);
    	}
    	else{
    		if(handlingEditKey){
    			ord_handling.setEditable(true);
    		}

            if(freightEditKey) {
                ord_freight.setEditable(true);
            }
    	}
    }

    /**
     * Applies only to users with SOE.SINGLE.INVOICE: the box is enabled unless the order is
     * view-only, and disabled for job management orders and for external payments that are not
     * manual.
     */
    public void allowEditSingleInvoice(){
        if( Authorization.checkKey("SOE.SINGLE.INVOICE") ) {
        	boolean vOnly = false;
        	if (order != null)
        		vOnly = order.isViewOnly();
            single_invoice_box.setEnabled( !vOnly );
            
            if((order != null && order.isJobMgmt()) || (isExternal && !isExternalManual) ){
            	single_invoice_box.setEnabled(false);
            }
        }

    }

    /**
     * When progress billing is allowed, enables the box and its menu item and shows
     * isProgressBill; otherwise clears and disables both.
     */
    public void allowEditProgressBilling(){
    	if( validateStatusForProgressBilling() && (!isExternal || isExternalManual) ){
    		progress_billing_box.setEnabled(true);
    		progress_billing_box.setSelected(isProgressBill);
    		if(pbMenu != null){
    			pbMenu.setEnabled(true);//enable the menu item
    		}
    		setProgressBillingComponents();
    	}
    	else{
    		progress_billing_box.setSelected(false);
    		progress_billing_box.setEnabled(false);
    		if(pbMenu != null){
    			pbMenu.setEnabled(false);//disable the menu item
    		}
    	}
    }
    
    
    /**
     * Redraws every field from the update result. Value positions: 1 ship date; 2 and 3 order
     * freight and handling; 4 to 17 ship-date totals, amount due and payment date, with override
     * flags at 6, 8 and 10; 18 to 22 cash, change, check, check number and card; 25 payment total;
     * 27 payment generation; 28 stored-card flag.
     */
    protected void updateComponents(EDynArray vars, String woe_msg,Component to_focus) {
        ship_date.setValue(" " + vars.get(1, 1).toString() + " ");
        ord_freight.setID(     vars.get(2).toString());
        ord_handling.setID(    vars.get(3).toString());
        sd_subtotal.setID(     vars.get(4).toString());
        sd_freight.setID(      vars.get(5).toString());
        sd_handling.setID(     vars.get(7).toString());
        sd_tax.setID(          vars.get(9).toString());
        sd_fet.setID(          vars.get(11).toString());
        sd_disc.setID(         vars.get(12).toString());
        sd_payment.setID(      vars.get(13).toString());
        sd_unearned.setID(     vars.get(14).toString());
        sd_total.setID(        vars.get(15).toString());
        pay_due.setID(         vars.get(16).toString());
        pay_date.setValue(      vars.get(17).toString());
        
        if(validateStatusForProgressBilling()){
        	// Value 43.1 is the progress billing flag, and 43.2 replaces the text of the unearned
        	// amount.
        	isProgressBill = Tools.uniBoolean(vars.get(43,1).toString());
        	if(isProgressBill)
        		sd_unearned.setText(vars.get(43,2).toString());
        }
        allowedToChangeCC(); //gather the authorization if the user is allowed to update payment method
        if(returnPaidByCC && parent_pane instanceof OrderEntry){
        	((OrderEntry) parent_pane).getStatusBar().setCreditMessageText("Paid By Credit Card");
        }
        
        
        
        // Cash is shown as tendered, that is received cash plus change: with 8000 in value 18 and
        // 2000 in value 19, pay_cash holds 10000 and pay_change 2000. A non-numeric value counts
        // as 0.
        int temp_cash;
        int temp_change;
        if(!Tools.isNumeric(vars.get (18).toString())){
        	temp_cash = 0;
        }else{
        	temp_cash = Integer.parseInt(vars.get(18).toString());        	
        }
        if(!Tools.isNumeric(vars.get (19).toString())){
        	temp_change = 0;
        }else{
        	temp_change = Integer.parseInt(vars.get(19).toString());        	
        }
        
        pay_cash.setID("" +(temp_cash + temp_change) );
        pay_change.setID(           vars.get(19).toString());
        
        
        pay_check.setID(            vars.get(20).toString());
        
        // An empty check amount is shown as 0.
        if(vars.get(20).toString().equals("")) {
        	pay_check.setID("0");
        }
        
        pay_number.setValue(        vars.get(21).toString());
        
        pay_card.setID(             vars.get(22).toString());
        
        // With no card amount, pre_auth_amt takes column 4 of the selected payments popup row,
        // converted by iconvMR with 2 decimals.
        if(pay_card.getID().equals("")) {
        	pay_card.setID("0");
        	if(payments_popup != null){
        		String tmp_amt = payments_popup.getSelectedDisplayData().get(1,1,4).toString();
        		pre_auth_amt = Tools.iconvMR(tmp_amt, 2);	
        	}	
        }
        
        
        
        pay_preauth.setID(          vars.get(38).toString());
        avail_disc_field.setID(     vars.get(39).toString());
        net_total_field.setID(      vars.get(40).toString());
        pay_total.setID(            vars.get(25).toString());
        has_cc                     = Tools.uniBoolean(vars.get(28));
        sd_freight.setOverriden(Tools.uniBoolean(vars.get(6)));
        Color c = UIManager.getColor("EclipseLabelValueColor");
        String ctext = Integer.toHexString(c.getBlue());
        // The freight and handling labels gain a small "(Total)" note when their override flag is
        // "T".
        String text = (vars.get(6).toString()).equals("T") ? 
                      "<html>Freight   <font size=-2 color = \"#"+
                      ctext +"\"><b>(Total)</font></html>" : "Freight";
        freight_label.setText(text);
        sd_handling.setOverriden(
                       Tools.uniBoolean(vars.get(8)) );
        text = (vars.get(8).toString()).equals("T") ? 
        "<html>Handling  <font size =-2 color = \"#"+
        ctext + "\"><b>(Total)</font></html>" : "Handling";
        handling_label.setText(text);
        sd_tax.setOverriden(Tools.uniBoolean(vars.get(10)));
        int gen_ct = order.getNumGens();
        // Value 27 is the payment generation; a non-numeric value means a new generation past the
        // last one.
        try{
        	payment_gen = Integer.parseInt(vars.get(27).toString());      	
        }catch(Exception e){
        	payment_gen = gen_ct + 1;
        }
        //Check if order is paid by external payment source and is not an external manual payment
        isExternal = false;
        isExternalManual = false;
        if( !order.getField(Ledger.EXTERNAL_SRC_CODE, this.payment_gen).isEmpty() || !order.getField(Ledger.EXTERNAL_SRC_CODE_MANUAL, this.payment_gen).isEmpty() ){
        	isExternal = true;
        	if( !order.getField(Ledger.EXTERNAL_SRC_CODE_MANUAL, this.payment_gen).isEmpty() )
        		isExternalManual = true;
        }
        
        /** Show the check or credit card auth code of the payment **/
        if( !(order.getField(Ledger.PD_CHECK_APPROVAL_CODE, this.payment_gen).contentEquals("")) ){
        	pay_auth_code.setValue( order.getField(Ledger.PD_CHECK_APPROVAL_CODE, this.payment_gen) );
        }
        
        // When both a check approval code and a card auth code exist, the card code is the one
        // shown.
        if( !(order.getField(Ledger.PD_CC_AUTH_CODE, this.payment_gen).contentEquals("")) ){
        	pay_auth_code.setValue( order.getField(Ledger.PD_CC_AUTH_CODE, this.payment_gen) );
        }
 
        
        if(!woe_disc_msg_displayed) {
            if( !woe_msg.equals("")) {
                EclipseOptionPane.showMessageDialog("WOEDiscount",root,woe_msg,
                        "WOE Discount",EclipseOptionPane.INFORMATION_MESSAGE);
                woe_disc_msg_displayed = true;
            }
        }

        // Value 29 carries the payment list: sub-value 3 is the header, 2 the rows, 1 the ids. The
        // popup selects "New" for a generation past the last one. A leading "New" entry is then
        // removed from the lists given to payments_dialog, which Apply Payment uses.
        EDynArray pheader = new EDynArray( Tools.raise(vars.get(29, 3), 2) );

        EDynArray plist = new EDynArray( Tools.raise(vars.get(29, 2)) );
        
        EDynArray pids = new EDynArray( Tools.raise(vars.get(29, 1)) );

        payments_popup = new MenuTablePopup(pheader, new EDynArray(plist), new EDynArray(pids));
        payments_popup.addActionListener(this);
        if (payment_gen > gen_ct) {
            payments_popup.selectId("New");
        } else {
            payments_popup.selectId("" + payment_gen);
        }
        if ((pids.get(1, 1).toString()).equals("New")) {
            pids.delete(1, 1);
            plist.delete(1, 1);
        }

        payments_dialog = new MenuTableDialog(root,"Select a payment",pheader,plist,pids);
        // Value 30 is the lot status. Tax stays editable only with the tax key, a lot status other
        // than 1 and an editable order.
        lot_stat = Tools.uniInt( vars.get(30) );
        sd_tax.setEditable(tax_editable && lot_stat != 1 && !order.isViewOnly());
        // Values 31 to 37 are collection date, time (set only when positive), collected by,
        // location, branch and the company and personal check flags. Then 41 and 42 are the gift
        // card amount and number; 45, 46, 50 and 51 the external amount, source, manual flag and
        // reference; 47 the order balance; 48 and 49 the balance popup rows.
        collect_pay_dt.setID(vars.get(31).toString());        
        if (vars.get(32,1).toInt() > 0) {
            collect_time.setValue(
                vars.get(32,1).toString(),ToolsDateTime.convertEclipseTime( vars.get(32,1)) );
        }
        collect_by.setValue(vars.get(33).toString());
        collect_loc.setValue(vars.get(34).toString());
        payment_branch = vars.get(35).toString();
        company_checks_ok = Tools.uniBoolean(vars.get(36));
        personal_checks_ok = Tools.uniBoolean(vars.get(37));
        pay_giftcard.setValue( (vars.get(41).toString()));
        if(vars.get(41).toString().equals("")) {
        	pay_giftcard.setID("0");
        }
        pay_giftcardnumber.setValue( vars.get(42).toString());
        pay_external.setValue(vars.get(45).toString());
        pay_external_src = vars.get(46).toString();
        order_balance.setID(vars.get(47).toString());
        orderSummaryMsg.setValue(vars.get(48));
        paidByMsg.setValue(vars.get(49));
        pay_external_manual = Tools.uniBoolean(vars.get(50));
        pay_external_ref = vars.get(51).toString();
        // These editability calls depend on isExternal and on the values above, so they run last.
        allowEditTotalFreightAndHandling();
        allowEditSingleInvoice();
        single_invoice_box.setSelected(Tools.uniBoolean(order.getField(Ledger.SINGLE_INVOICE)));
        allowEditProgressBilling();

        if(to_focus != null && !to_focus.hasFocus()) {
            to_focus.requestFocus();
        }
        // Value 44 fills the two lines shown under the totals panel.
        splitData.setText(vars.get(44,1).toString(), vars.get(44,2).toString());
    }
    
    /**
     * The unearned row reads "Progress Billing" only when the order is flagged and the box is
     * checked; the status bar text follows the same rule.
     */
    private void setProgressBillingComponents(){
	    if(order.getField(Ledger.PROGRESS_BILLING).equals("1") && progress_billing_box.isSelected()){//Display Different message for Unearned vs Progress Billing
	        unearned_label.setText("Progress Billing");
	        progress_billing_box.setSelected(true);
	        if(parent_pane instanceof OrderEntry){
	        	((OrderEntry)parent_pane).getStatusBar().setProgressBillingMessageText("Progress Billing");
	        }
	    }else{
	        unearned_label.setText("Unearned");
	        progress_billing_box.setSelected(false);
	        if(parent_pane instanceof OrderEntry){
	        	((OrderEntry)parent_pane).getStatusBar().setProgressBillingMessageText("");
	        }
	    }
    }

    public boolean hasExternalMenus() { return true; }

    /**
     * Builds both menus afresh on each call. pbMenu is kept so allowEditProgressBilling can enable
     * it, and the default card item is added only with CUST.SAVECC.ALLOW.
     */
    public Component[] getExternalMenus() {
        menu = new EMenu[2];
        menu[0] = new EMenu( "Additional", 'I', parent_pane, root );

        menu[0].addItem("View All Totals", KeyEvent.VK_V, 0, this, false, false);
        pbMenu = menu[0].addItem("Progress Billing", KeyEvent.VK_P, KeyEvent.VK_P, this, false,false);
        menu[0].addItem("Box Summary", KeyEvent.VK_X, 0, this, false, false);
        menu[0].addItem("Freight Distribution/Estimation", KeyEvent.VK_F, KeyEvent.VK_F, 
                                                               this, false, false);
        menu[0].addItem("Lot Totals", KeyEvent.VK_L, 0, this, false, false);
        menu[0].addItem("Receipts", KeyEvent.VK_T, 0, this, false, false);
        menu[0].addItem("Totals Summary", KeyEvent.VK_F6, 0, this, false, false);
        menu[0].addItem("Gift Card Inquiry", KeyEvent.VK_G, 0, this, false, false);

        menu[1] = new EMenu( "Payment", 'P', parent_pane, root );
        menu[1].addItem("Cash", KeyEvent.VK_S, KeyEvent.VK_S, this, false, false);
        menu[1].addItem("Check", KeyEvent.VK_E, KeyEvent.VK_E, this, false, false);
        menu[1].addItem("Charge Credit Card", KeyEvent.VK_R,  KeyEvent.VK_R, this, false, false);
        menu[1].addItem("Gift Card", KeyEvent.VK_T, KeyEvent.VK_T, this, false, false);
        menu[1].addItem("Save Credit Card Info", KeyEvent.VK_D, KeyEvent.VK_D, this, false, false);
        menu[1].addSeparator();
        menu[1].addItem("Signature Capture", KeyEvent.VK_G, KeyEvent.VK_G, this, false, false);

		menu[1].addSeparator();

		menu[1].addItem("Apply Payment", KeyEvent.VK_A, 0, this, false, false);
		menu[1].addItem("Collection Information", KeyEvent.VK_I, 0, this, false, false);
		menu[1].addSeparator();

		menu[1].addItem("Credit Override", KeyEvent.VK_O, 0, this, false, false);

		if (Authorization.checkKey("CUST.SAVECC.ALLOW")) {
			menu[1].addSeparator();	
			menu[1].addItem("Customer Default Credit Card Information", KeyEvent.VK_C, 0, this, false, false);	
		}
		checkViewOnlyMenus();
        return menu;
    }

	/**
	 * Buttons and the payments popup are matched by source first, then menu items by command text.
	 * Each event then asks for a status refresh.
	 */
	public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

		if (e.getSource().equals(change_ship_date)) {
            doChangeShipDate();
		} else if (e.getSource().equals(payments_popup)) {
            doPaymentPopup();
		} else if (e.getSource().equals(change_payment)) {
            doChangePayment();
		} else if (cmd.equals("Charge Credit Card")){
            doInitialCreditCardTask(null, "", pay_card, "", false);
        }  else if (cmd.equals("Box Summary")){
            doLaunchSOEBoxSummary();
        }  else if (cmd.equals("Totals Summary")){
            doLaunchSOETotalsSummary();
		} else if (cmd.equals("Gift Card Inquiry")){
        doLaunchGiftCardInquiry();
        }  else if (cmd.equals("Lot Totals")){
            doLaunchOELotTotals();
        } else if (cmd.equals("Receipts")){
            doSOEShowPayments();
        } else if (cmd.equals("Freight Distribution/Estimation")){
            doLaunchOEFreightDistribution();
        } else if (cmd.equals("View All Totals")){
            doViewAllTotals( true );
        } else if (cmd.equals("Progress Billing")){
        	doProgressBilling(null);
		} else if (cmd.equals("Signature Capture")){
            doSigCapture();
		} else if (cmd.equals("Apply Payment")){
            doApplyPayment();
		} else if (cmd.equals("Credit Override")){
            doCreditOverride();
		} else if (cmd.equals("Check")){
            doCheck();
		} else if (cmd.equals("Cash")){
            doCash();
		} else if (cmd.equals("Save Credit Card Info")){
            doCCInfo();
		} else if (cmd.equals("Gift Card")){
			doGiftCard();
        } else if( cmd.equals("Collection Information")){
            doChangeCollectionInfo();
        } else if(cmd.equals("Customer Default Credit Card Information")){
        	doChangeDefaultCCInformation();
        }
		setUpdateStatusFlag();
	}

	/**
	 * Disables Cash, Check and Charge Credit Card by position on view-only orders.
	 */
	private void checkViewOnlyMenus(){
		if (order != null && order.isViewOnly()) {
			menu[1].getItem(0).setEnabled(false);
			menu[1].getItem(1).setEnabled(false);
			menu[1].getItem(2).setEnabled(false);
		}
	}

	/**
	 * Fires triggers only on the first display after load or after returning to the tab.
	 */
	public void displayInformation() {
	        doDisplayInformation(firstDisplay);
	}
	
	/**
	 * Picks a payment generation if none is set and, if asked, fires trigger 7. An existing "$"
	 * generation is then sent as the passer with field -1, or with CHANGE_PAY_GEN (10) when it was
	 * just chosen; otherwise a plain NO_UPDATE runs. Focus goes to cash on status P orders and to
	 * ship-date freight on the rest.
	 */
	public void displayInformation(boolean do_trigger) {
        boolean payment_change = false;
        if (payment_gen == -1) {
            findPaymentGen();
            payment_change = true;
        }
        if (do_trigger) {
        	OEActionManager.triggerAction(root, order, "", new EDynArray("TRIGGERS"), new EDynArray("7"), new EDynArray());
        }
        EDynArray statuses = order.getAllGensEField(Ledger.ORDER_STATUS);
        if (payment_gen > 0 && payment_gen <= statuses.dcount(1) &&
            statuses.get(1, payment_gen).toString().equals("$")) {
            updateTotals(Integer.toString(payment_gen), !payment_change ? "-1" : "10");
        } else {
            updateTotals("", "-1");
        }

        // Status P sends focus to cash; any other status sends it to ship-date freight.
        if ( order.getField(Ledger.ORDER_STATUS).equals("P") ) 
        	pay_cash.requestFocus();
        else 
        	sd_freight.requestFocus();

        // A triggered display starts a new receipt cycle.
        if (do_trigger) {
            slip_printed = false;
            new_payment  = false;
        }
    }

    /**
     * Creates the fields, applies authorization to editability, wires the listeners and lays out
     * the tab. The totals panel sits on the left over three rows; ship date, order totals and
     * payments go on the right; split info and balance go below.
     */
    protected JPanel createContent() {
    	currency		= new Currency(1.0,"");
        sd_subtotal     = new NumberInput ("Ship Date Subtotal",2,2,true,currency);
        sd_fet          = new NumberInput ("Ship Date F.E.T.",2,2,true,currency);
        sd_disc         = new NumberInput ("Ship Date Discount",2,2,true,currency);
        sd_payment      = new NumberInput ("Ship Date Payment",2,2,true,currency);
        sd_total        = new NumberInput ("Ship Date Total",2,2,true,currency);
        freight_label = new JLabel("Freight");
        sd_freight      = new NumberInput ("Ship Date Freight",2,2,true,currency);
        handling_label = new JLabel("Handling");
        sd_handling     = new NumberInput ("Ship Date Handling",2,2,true,currency);
        sd_tax          = new NumberInput ("Ship Date Tax",2,2,true,currency);
        sd_unearned     = new NumberInput ("Ship Date Unearned",2,2,true,currency);
        pay_cash        = new NumberInput ("Cash Payment",2,2,true,currency);
        pay_check       = new NumberInput ("Check Payment",2,2,true,currency);
        pay_card        = new NumberInput ("Credit Card Payment",2,2,true,currency);
        pay_giftcard    = new NumberInput ("Gift Card Payment",2,2,true,currency);
        pay_external    = new NumberInput ("External Payment",2,2,true,currency);
        pay_change      = new NumberInput ("Change",2,2,true,currency);
        pay_number      = new InputField  ("Check Number",null,15,true);
        pay_giftcardnumber
        				= new InputField  ("Gift Card Number",null,-1,true);
        oldGiftCardNumber
        				= "";
        pay_total       = new NumberInput ("Payment Total",2,2,true,currency);
        pay_due         = new NumberInput ("Amount Due",2,2,true,currency);
        pay_date        = new InputField  ("Payment Date",null,-1,true);
        pay_preauth		= new NumberInput ("Authorization",2,2,true,currency);
        pay_auth		= new JLabel 	  ("Authorization");
        pay_auth_code	= new InputField  ("Auth Code",null,-1,true);
        ord_freight     = new NumberInput ("Order Freight",2,2,true,currency);
        ord_handling    = new NumberInput ("Order Handling",2,2,true,currency);
        avail_disc_field = new NumberInput ("Available Discount",2,2,true,currency);
        avail_disc_field.setPreferredWidth(15);
        net_total_field = new NumberInput ("Net Total",2,2,true,currency);
        net_total_field.setPreferredWidth(15);
        order_balance = new NumberInput ("Order Balance", 2,2,true,currency);
        order_balance.setPreferredWidth(15);
        order_balance.setVisible(false);
        change_ship_date= new EButton("Change Ship Date","Change Ship Date");
        change_payment = new EButton("Change Payment", "Change Payment");
        ship_date = new InputField("Ship Date", null, -1, true);
        ship_date.setPreferredWidth(10);
        single_invoice_box = new EclipseCheckBox("Single Invoice", "Single Invoice");
        single_invoice_box.setHorizontalAlignment(SwingConstants.CENTER);
        progress_billing_box =  new ProgressBillingCheckBox("Progress Billing", "Progress Billing");
        progress_billing_box.setHorizontalAlignment(SwingConstants.CENTER);
        splitData = new SplitInfoLabel();


        // Users with the key have the checkbox tracked as a view-only component; other users get
        // it disabled.
        if(!Authorization.checkKey("SOE.SINGLE.INVOICE")){
        	single_invoice_box.setEnabled(false);
        }
        else{
        	root.addViewOnlyComponent(single_invoice_box);
        }
        
        if(!Authorization.checkKey("SOE.PROGRESS.BILLING")){
        	progress_billing_box.setEnabled(false);
        }
        else{
        	root.addViewOnlyComponent(progress_billing_box);
        }

        change_ship_date.setMnemonic('C');
        change_payment.setMnemonic('y');


        collect_pay_dt = new DateInput("Collect Date", "", false, 1);
        collect_time = new InputField("Collect Time", new TimeValidation(), 10, false);
        collect_by = new InputField("Collected By",
                                    new Validation("INITIALS", ""), -1, false);
        collect_loc = new InputField("Collect Location",
                                     new Validation("S:VERF.LOC.MAINT", "MCU"),-1,false);
        collect_br = new BranchInputField("Collect Branch",15);
        collect_pay_dt.setPreferredWidth(15);


        num_inputs.add(sd_subtotal);
        num_inputs.add(sd_fet);
        num_inputs.add(sd_disc);
        num_inputs.add(sd_payment);
        num_inputs.add(sd_total);
        num_inputs.add(sd_freight);
        num_inputs.add(sd_handling);
        num_inputs.add(sd_tax);
        num_inputs.add(sd_unearned);
        num_inputs.add(pay_cash);
        num_inputs.add(pay_check);
        num_inputs.add(pay_card);
        num_inputs.add(pay_giftcard);
        num_inputs.add(pay_external);
        num_inputs.add(pay_change);
        num_inputs.add(pay_total);
        num_inputs.add(pay_due);
        num_inputs.add(pay_preauth);
        num_inputs.add(ord_freight);
        num_inputs.add(ord_handling);
        num_inputs.add(avail_disc_field);
        num_inputs.add(net_total_field);
        num_inputs.add(order_balance);
        
        // Negative amounts are allowed on every amount field except the gift card payment.
        sd_subtotal.setNegativesAllowed(true);
        sd_fet.setNegativesAllowed(true);
        sd_disc.setNegativesAllowed(true);
        sd_payment.setNegativesAllowed(true);
        sd_total.setNegativesAllowed(true);
        sd_freight.setNegativesAllowed(true);
        sd_handling.setNegativesAllowed(true);
        sd_tax.setNegativesAllowed(true);
        sd_unearned.setNegativesAllowed(true);
        
        pay_due.setNegativesAllowed(true);

        pay_cash.setNegativesAllowed(true);       
        pay_change.setNegativesAllowed(true);       

        pay_check.setNegativesAllowed(true);
        pay_card.setNegativesAllowed(true);
        pay_giftcard.setNegativesAllowed(false);
        pay_external.setNegativesAllowed(true);
        pay_total.setNegativesAllowed(true);
        pay_preauth.setNegativesAllowed(true);
        
        
        ord_freight.setNegativesAllowed(true);
        ord_handling.setNegativesAllowed(true);

        net_total_field.setNegativesAllowed(true);
        avail_disc_field.setNegativesAllowed(true);
        order_balance.setNegativesAllowed(true);
        
        // Ship-date freight, handling and tax show blank rather than zero when empty.
        sd_subtotal.displayNullAsZero(true);
        sd_fet.displayNullAsZero(true);
        sd_disc.displayNullAsZero(true);
        sd_payment.displayNullAsZero(true);
        sd_total.displayNullAsZero(true);
        sd_unearned.displayNullAsZero(true);
        pay_due.displayNullAsZero(true);
        pay_cash.displayNullAsZero(true);
        pay_change.displayNullAsZero(true);
        pay_check.displayNullAsZero(true);
        pay_card.displayNullAsZero(true);
        pay_giftcard.displayNullAsZero(true);
        pay_external.displayNullAsZero(true);
        pay_total.displayNullAsZero(true);
        pay_preauth.displayNullAsZero(true);
        ord_freight.displayNullAsZero(true);
        ord_handling.displayNullAsZero(true);

        sd_freight.displayNullAsZero(false);
        sd_handling.displayNullAsZero(false);
        sd_tax.displayNullAsZero(false);
        root.addViewOnlyComponent(pay_cash);
        root.addViewOnlyComponent(pay_check);
        root.addViewOnlyComponent(pay_card);
        root.addViewOnlyComponent(pay_giftcard);
        root.addViewOnlyComponent(pay_change);
        root.addViewOnlyComponent(pay_number);
        root.addViewOnlyComponent(pay_giftcardnumber);
        root.addViewOnlyComponent(pay_external);
        
        setMin(sd_subtotal);
        setMin(pay_due);
        setMin(pay_date);
        setMin(ord_freight);
        setMin(ord_handling);
        setMin(pay_number);
        setMin(pay_giftcardnumber);

        sd_freight.addInputChangeListener(this);
        sd_handling.addInputChangeListener(this);
        sd_tax.addInputChangeListener(this);
        sd_unearned.addInputChangeListener(this);
        pay_cash.addInputChangeListener(this);
        pay_giftcard.addInputChangeListener(this);
        pay_card.addInputChangeListener(this);
        pay_change.addInputChangeListener(this);
        pay_number.addInputChangeListener(this);
        pay_giftcardnumber.addInputChangeListener(this);
        ord_freight.addInputChangeListener(this);
        ord_handling.addInputChangeListener(this);
        // The checkboxes also notify root, so the owning pane sees the click as well as
        // inputValueChanged here.
        single_invoice_box.addActionListener(root);
        progress_billing_box.addActionListener(root);
        change_ship_date.addActionListener(this);
        change_payment.addActionListener(this);
        single_invoice_box.addInputChangeListener(this);
        progress_billing_box.addInputChangeListener(this);
        pay_check.addInputChangeListener(this);
        collect_br.addInputChangeListener(this);
        pay_external.addInputChangeListener(this);

       
        ship_date.setEditable(false);
        sd_subtotal.setEditable(false);
        sd_fet.setEditable(false);
        sd_disc.setEditable(false);
        sd_payment.setEditable(false);
        sd_total.setEditable(false);
        pay_total.setEditable(false);
        pay_due.setEditable(false);
        pay_date.setEditable(false);
        pay_preauth.setEditable(false);
        pay_auth_code.setEditable(false);
        avail_disc_field.setEditable(false);
        net_total_field.setEditable(false);
        order_balance.setEditable(false);
        
        // Tax and unearned each need level 3 of a key; sd_unearned uses the SOE.SINGLE.INVOICE
        // level.
        int level = Authorization.getLevel("SOE.TAX.EDIT");
        if(level < 3){
            tax_editable = false;
            sd_tax.setEditable(false);
        }
        else{
            tax_editable = true;
            root.addViewOnlyComponent(sd_tax);
        }

        level = Authorization.getLevel("SOE.SINGLE.INVOICE");
        if( level < 3) {
            sd_unearned.setEditable(false);
        }
        else{
            root.addViewOnlyComponent(sd_unearned);
        }

        if( !freightEditKey ) {
            sd_freight.setEditable(false);
            ord_freight.setEditable(false);
        } else {
            root.addViewOnlyComponent(sd_freight);
            root.addViewOnlyComponent(ord_freight);
        }

        if(!handlingEditKey ) {
            sd_handling.setEditable(false);
            ord_handling.setEditable(false);
        } else {
            root.addViewOnlyComponent(ord_handling);
            root.addViewOnlyComponent(sd_handling);
        }

        JPanel cont = new JPanel();
        cont.setLayout(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weighty = 1.0;

		// The ship date panel width is forced to 100 so that the grid weights, not its contents,
		// size the right column.
		JPanel ship = createShipDatePanel();
		Dimension d = ship.getPreferredSize();
		d.width = 100;
		ship.setPreferredSize(d);
		c.weightx = 0.33;
		c.gridheight = 3;
        cont.add(createTotalPanel(), c);

		c.gridx++;
		c.weightx = .67;
		c.gridheight = 1;
		cont.add(ship, c);
		c.gridy++;
		cont.add(createMiscPanel(), c);
		c.gridy++;
		cont.add(createPaymentPanel(), c);
		c.gridy++;
		c.gridx--;
		 cont.add(splitData.getComponent(), c);
		c.gridx++;
		cont.add(createBalancePanel(), c);


    return cont;
    }
	
	/**
	 * Puts the balance help link and order_balance, right-aligned, inside a titled border.
	 */
	private JPanel createBalancePanel(){
		ContentPane balance = new ContentPane();
		balance.setLayout(new GridBagLayout());
		balance.setBorder(BorderFactory.createTitledBorder(""));
		GridBagConstraints c = Tools.createConstraints();
		orderBalanceHlp = new OrderBalanceHelp(root, "orderBalanceHelp", "Total Order Balance", null, null);
		c.weightx = 0.7;
		balance.add(new JLabel(" "),c);
		c.gridx++;
		c.weightx = 0.0;
		balance.add(orderBalanceHlp,c);
		c.gridx++;
		c.weightx = 0.1;
		balance.add(order_balance,c);
		return balance;
	}

	/**
	 * Needs the key and an order. An order already flagged for progress billing passes. Otherwise
	 * any generation in status I, B or K, a consignment flag, job management or a lot assignment
	 * rules it out. lot_stat comes from the last redraw.
	 */
	private boolean validateStatusForProgressBilling(){
		boolean retVal = true;
		if(!Authorization.checkKey("SOE.PROGRESS.BILLING") || order == null)
			return false;
		if(!Tools.uniBoolean(order.getField(Ledger.PROGRESS_BILLING)) ){//if it's already earmarked as progress billing, skip these checks
			EDynArray status = new EDynArray(Tools.raise(order.getAllGensField(Ledger.ORDER_STATUS)));

			if(status.locate("I", 254) > 0) //there is an invoice
				retVal = false;
			if(status.locate("B", 254) > 0) //there is a quote
				retVal = false;
			if(!order.getField(Ledger.CONSIGN_FLAG, 1).equals("")) //it is a consignment
				retVal = false;
			if(status.locate("K", 254) > 0)
				retVal = false;
			if(order.isJobMgmt()) //it is a job
				retVal = false;
			if(lot_stat != 0) //there is a lot number assigned
				retVal = false;
		}
		return retVal;
	}

    /**
     * Routes each field's change to its handler, then asks for a status refresh.
     */
    public void inputValueChanged(InputChangeEvent e ) {
        Object src = e.getSource();

        if( src.equals(single_invoice_box)){
            doSingleInvoiceBox();
        }
        else if(src.equals(progress_billing_box)){
            // Unchecking an allowed progress billing box is undone, and the handler reopens the
            // progress billing dialog. When progress billing is not allowed the box is cleared.
            if( validateStatusForProgressBilling() ){
            	if(e.getOldID().equals("1") && !e.getNewID().equals("1"))
            		progress_billing_box.setSelected(true);
            	doProgressBilling(e);
            }
            else
            	progress_billing_box.setSelected(false);
        }
        else if(src.equals(pay_cash)) {
            doInputChangePayCash(e);
        }
        else if( src.equals(pay_card)) {
            doInputChangePayCard(e);
        }
        else if(src.equals(pay_giftcard)) {
            doInputChangePayGiftcard(e);
        }
        else if(src.equals(sd_unearned)) {
            doInputChangeSDUnearned(e);
        }
        else if(src.equals(sd_tax)) {
            doInputChangeSDTax(e);
        }
        else if(src.equals(sd_handling)) {
            doInputChangeSDHandling(e);
        }
        else if(src.equals(sd_freight)) {
            doINputChangeSDFreight(e);
        }
        else if( src.equals(pay_change)){
            doInputChangePayChange(e);
        }
        else if( src.equals(pay_number)){
        	// Emptying a filled check number raises isCheckNumCleared only for the update that
        	// change triggers.
        	String oldData = e.getOldID();
        	String newData = e.getNewID();
        	if(!oldData.equals("") && newData.equals("")) {
        		isCheckNumCleared = true;
        	}
            doInputChangePayNumber();
            isCheckNumCleared = false;
        }
        else if( src.equals(pay_giftcardnumber)) {
            doInputChangeGiftCardNumber();
        }
        else if( src.equals(ord_freight)) {
            doInputChangeOrderFreight(e);
        }
        else if( src.equals(ord_handling)) {
            doInputChangeOrderHandling(e);
        }
        else if( src.equals (pay_check) ){
            doInputChangePayCheck(e);
        }else if( src.equals(collect_br)){
        	doInputChangeCollectBr(e);
        }else if( src.equals(pay_external) ) {
            doInputChangePayExternal(e);
        }
        setUpdateStatusFlag();
    }

    /**
     * When the branch last set through setCollectBr failed validation, a new entry is checked with
     * a fresh BranchValidation and set again.
     */
    private void doInputChangeCollectBr(InputChangeEvent evt) {
    	if(!isPaymentBrAuth){
			String newBr = evt.getNewID();
			BranchValidation validation = new BranchValidation(-1, false);
			collect_br.setValidation(validation);
			isPaymentBrAuth = false;
			collect_br.setValue(newBr);		
		}
	}
   

	/**
	 * Checks a typed gift card number against GIFT.CERTIFICATE. An amount is required and the
	 * record must exist; the balance is in attribute 3 and the expiry in attribute 5, compared
	 * numerically with the host date. Example: 5000 entered on a card with a 3000 balance caps the
	 * payment at 3000 and asks for more; a 0 balance clears both fields.
	 */
	private void doInputChangeGiftCardNumber() {
    	
    	EDynArray giftCardRec = Tools.readRecord("GIFT.CERTIFICATE", pay_giftcardnumber.getID().toString());
    	String giftBal = "";
    	String giftExp = "";
      	Integer giftBalInt;

      Integer giftBalInsertedInt;
    	
        if(pay_giftcard.getID().toString().equals("")) {
        	displayMessage("Please insert a gift card amount", true);
            return;
        }
        else {giftBalInsertedInt = Integer.valueOf(pay_giftcard.getID().toString());}
    	
        if(giftCardRec == null) {
        	displayMessage("Gift Card Not Found", true);
            pay_giftcardnumber.setValue(oldGiftCardNumber);
        	return;
        }
    	
    	giftBal = giftCardRec.get(3).toString();
    	 if(giftBal.equals("")) {
    		 giftBalInt = 0;
    	 }
    	 else {
    	 giftBalInt = Integer.valueOf(giftBal);
    	 }
    	giftExp = giftCardRec.get(5).toString();
    	if(!giftExp.equals("")) {
    	Integer hostTime = Integer.valueOf(ToolsDateTime.getHostDate());
    	Integer cardTime = Integer.valueOf(giftExp);
    	
    	//the card is expired when its expiry date is before the host date
        if(cardTime < hostTime) {
        	// Users with no GIFT.CERTIFICATE.EDIT level cannot use an expired card; others may
        	// confirm an override.
        	int edit = Authorization.getLevel("GIFT.CERTIFICATE.EDIT");
        	if(edit == -1) {
        	displayMessage("Gift Card Expired", true);
            pay_giftcardnumber.setValue(oldGiftCardNumber);
        	return;
        	}
        	else {
        		
    			int result = EclipseOptionPane.showYesNoCancelDialog(
    					"overrideExpireDialog", parent_pane, "Gift Card Expired. Override?");
    			
    			if(result != EclipseOptionPane.YES_OPTION) {
    				 pay_giftcardnumber.setValue(oldGiftCardNumber);
    				return;
    			}
        	}
        }
    	}
        if(giftBalInt == 0) {
        	displayMessage("Gift Card Balance $0", true);
        	pay_giftcardnumber.setValue("");
        	pay_giftcard.setValue("0");
        	return;
    	}

        if(giftBalInsertedInt > giftBalInt) {
        	pay_giftcard.setValue(giftBal);
        	displayMessage("Gift Card Balance: $" + pay_giftcard.getDisplayString() + " Additional Payment Required", true);
        }
        // The gift card becomes the only tender before the PAY_GIFTCARD (14) update, and the
        // number is remembered only after the update.
        pay_check.setValue("0");
        pay_cash.setValue("0");
        pay_card.setValue("0");
        pay_number.setValue("");
        pay_external.setValue("0");
        pay_external_src = "";
        pay_external_ref = "";
        pay_external_manual = false;
        updateTotals("", "14");
        
        oldGiftCardNumber = pay_giftcardnumber.getID().toString();
    	
    }

	/**
	 * Sets both minimum and preferred width to 100 while keeping the height.
	 */
	protected void setMin(JComponent comp) {
        Dimension d = comp.getPreferredSize();
        d.width = 100;
        comp.setMinimumSize(d);
        comp.setPreferredSize(d);
    }

    /**
     * Label fixed at 80 wide so label columns line up.
     */
    protected JLabel newJLabel(String text) {
    	JLabel result = new JLabel(text);
    	Dimension d = result.getPreferredSize();
    	d.width = 80;
    	result.setPreferredSize(d);
    	result.setMinimumSize(d);
    	result.setMaximumSize(d);
    	return result;
    }

	protected JPanel createShipDatePanel() {
		JPanel date = new JPanel(new BorderLayout());
		JPanel info = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
		JPanel chng = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 2));
		date.setBorder(BorderFactory.createTitledBorder(""));
		info.add(new JLabel("Ship Date"));
		info.add(ship_date);
        chng.add(change_ship_date);
        chng.add(change_payment);
		date.add(info, "West");
		date.add(chng, "East");
		return date;
	}

    protected JPanel createMiscPanel() {
            JPanel misc = new JPanel();
            misc.setLayout(new GridBagLayout());
            JLabel border_label = new JLabel("Order Totals");
            border_label.setDisplayedMnemonic(KeyEvent.VK_O);
            border_label.setLabelFor(ord_freight);
            misc.setBorder(BorderFactory.createTitledBorder(""));

            GridBagConstraints c = Tools.createConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;

            misc.add(new JLabel("Total Freight     "), c);
            c.gridx++;
            c.weightx = 0.5;
            misc.add(ord_freight, c);
            
            c.gridx++;
            c.weightx = 0.0;
            misc.add(newJLabel("Total Handling"), c);
            c.gridx++;
            c.weightx = 0.5;
            misc.add(ord_handling, c);
            
            return misc;
    }

    /**
     * A grid of four columns: tender labels and amounts, then date, change, check number, gift
     * card number, the source link, authorization and auth code. Available discount and net total
     * sit in a strip below.
     */
    protected JPanel createPaymentPanel() {
        JPanel payment = new JPanel();
        payment.setLayout(new GridBagLayout());
        JLabel border_label = new JLabel("Payments");
        border_label.setDisplayedMnemonic(KeyEvent.VK_M);
        border_label.setLabelFor(pay_cash);
        payment.setBorder(BorderFactory.createTitledBorder(""));

        GridBagConstraints c = Tools.createConstraints();
        c.gridx = 0;
        c.gridy = 0;
		c.weightx = 0.0; // This should keep the first column to its minimum size

		payment.add(newJLabel("Amount Due"), c);
		c.gridy++;
		payment.add(new JLabel("Cash"), c);
		c.gridy++;
		payment.add(new JLabel("Check"), c);
		c.gridy++;
		payment.add(new JLabel("Credit Card"), c);
		c.gridy++;
		payment.add(new JLabel("Gift Card"), c);
		c.gridy++;
		payment.add(new JLabel("External"), c);
		c.gridy++;
		c.gridwidth = 2;
		payment.add(new JSeparator(), c);
		c.gridy++;
		c.gridwidth = 1;
		payment.add(new JLabel("Over/Under"), c);
		c.gridx++;
		c.gridy = 0;
		c.weightx = 0.5;
        payment.add(pay_due, c);

		c.gridy++;
		payment.add(pay_cash, c);
		c.gridy++;
		payment.add(pay_check, c);
		c.gridy++;
		payment.add(pay_card, c);
		c.gridy++;
		payment.add(pay_giftcard, c);
		c.gridy++;
		payment.add(pay_external, c);
		// Skips the separator row so that the payment total lines up below it.
		c.gridy += 2;
		payment.add(pay_total, c);
		c.gridy++;
		payment.add(progress_billing_box, c);
		
		
		c.gridx++;
		c.gridy = 0;
		c.weightx = 0.0;
		payment.add(newJLabel("Payment Date"), c);
		c.gridy++;
		payment.add(new JLabel("Change"), c);
		c.gridy++;
		payment.add(new JLabel("Check #"), c);
		c.gridy++;
		c.gridy++;
		payment.add(new JLabel("Gift Card #"), c);
		c.gridy++;
		sourceAndRefLabel = new EclipseHtmlLabel();
		sourceAndRefLabel.setText( "<a href>Source & Ref</a>" );
		sourceAndRefLabel.setBackground( getBackground() );
		sourceAndRefLabel.setVisible( false );

		// The click handler runs doInputChangePayExternal with no event on a worker, attached to
		// the parent pane when there is one.
		sourceAndRefLabel.addHyperlinkListener( new EclipseHyperlinkListener()
		{

			@Override
			public void hyperlinkClicked( EclipseHyperlinkAction eclipseHyperlinkAction )
			{
				if( !isExternal )
					return;

				EclipseThreadWorker doRun = new EclipseThreadWorker<Void>()
				{

					@Override
					protected Void run()
					{
						doInputChangePayExternal( null );
						return null;
					}
				};

				ContentPane cp = getParentPane();
				if( cp == null )
					doRun.runLaterWithoutUI();
				else
					doRun.runWithContentPane( cp );

			}
		} );

		payment.add( sourceAndRefLabel, c );

		c.gridy++;
		payment.add(pay_auth, c);
		c.gridy++;
		payment.add(new JLabel("Auth Code"), c);
		c.gridy++;
		c.gridwidth = 2;
		payment.add(single_invoice_box, c);
		
		c.gridx++;
		c.gridy = 0;
		c.weightx = 0.5;
		c.gridwidth = 1;
		payment.add(pay_date, c);
		c.gridy++;
		payment.add(pay_change, c);
		c.gridy++;
		payment.add(pay_number, c);
		c.gridy++;
		c.gridy++;
		payment.add(pay_giftcardnumber, c);
		c.gridy++;
		c.gridy++;
		payment.add(pay_preauth, c);
		c.gridy++;
		payment.add(pay_auth_code, c);

	    JPanel p = new JPanel(new GridBagLayout());
	    GridBagConstraints gc = Tools.createConstraints();
	    gc.gridx = 0;
	    gc.weightx = 0.0;
	    gc.gridy = 0;
	    p.add(new JLabel("Available Discount"), gc);
	    gc.gridx++;
	    gc.weightx = 0.5;
	    p.add(avail_disc_field, gc);
	    gc.gridx++;
	    gc.weightx = 0.0;
	    p.add(new JLabel("Net Total   "), gc);
	    gc.gridx++;
	    gc.weightx = 0.5;
	    p.add(net_total_field, gc);
	    p.setBorder(BorderFactory.createTitledBorder(""));
	    JPanel temp = new JPanel(new BorderLayout());
	    temp.add(payment, BorderLayout.CENTER);
	    temp.add(p, BorderLayout.SOUTH);
	    return temp;
    }

	/**
	 * Ship-date totals with labels in column 0, amounts in column 1 and the total below a
	 * separator. It builds its own constraints instead of using Tools.createConstraints.
	 */
	protected JPanel createTotalPanel() {
		JPanel total = new JPanel();
		total.setLayout(new GridBagLayout());
		JLabel border_label = new JLabel("Ship Date Totals");
		unearned_label = new JLabel("Unearned"); 
		border_label.setDisplayedMnemonic(KeyEvent.VK_I);
		border_label.setLabelFor(sd_freight);
		total.setBorder(BorderFactory.createCompoundBorder(new LabelBorder(total, border_label, 2), 
						BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 5, 2, 5);

		total.add(new JLabel("Subtotal"), c);

		c.gridy++;
		total.add(freight_label, c);

		c.gridy++;
		total.add(handling_label, c);

		c.gridy++;
		total.add(new JLabel("Sales Tax"), c);

		c.gridy++;
		total.add(new JLabel("F.E.T."), c);

		c.gridy++;
		total.add(new JLabel("Less Discount     "), c);

		c.gridy++;
		total.add(new JLabel("Less Payment     "), c);

		c.gridy++;
		total.add(unearned_label, c);

		c.gridy++;
		c.gridwidth = 2;
		total.add(new JSeparator(), c);

		c.gridy++;
		c.gridwidth = 1;
		total.add(new JLabel("Total"), c);

		c.gridx++;
		c.gridy = 0;
		c.weightx = 1.0;
		c.insets = new Insets(2, 5, 2, 2);
		total.add(sd_subtotal, c);

		c.gridy++;
		total.add(sd_freight, c);

		c.gridy++;
		total.add(sd_handling, c);
		
		c.gridy++;
		total.add(sd_tax, c);

		c.gridy++;
		total.add(sd_fet, c);

		c.gridy++;
		total.add(sd_disc, c);

		c.gridy++;
		total.add(sd_payment, c);

		c.gridy++;
		total.add(sd_unearned, c);

		c.gridy += 2;
		total.add(sd_total, c);

		return total;
	}

	/**
	 * Clears any open menu path before the checks. A successful leave re-arms firstDisplay so that
	 * returning to the tab fires triggers again.
	 */
	public boolean isLeavingTabAllowedImpl() {
		MenuSelectionManager.defaultManager().clearSelectedPath();
		boolean okToLeave = isLeavingTabAllowedLocImpl();
		if (okToLeave)
			firstDisplay = true;
		return okToLeave;
	}

    protected boolean checkRequiredFieldsByRule(){
        return root.checkRequiredFieldsByRule(this);
    }

    /**
     * Leaving sequence: print the slip for a new payment; make sure the tab was displayed; when
     * closing with a balance due, note cash-required authority and show all totals if any
     * generation needs a deposit; demand a gift card number for a gift card amount; fire trigger
     * 8; log tender use; forget the payment generation; auto-apply payments.
     */
    public boolean isLeavingTabAllowedLocImpl() {
        if (new_payment && ! slip_printed) {
            POSTools.printSOESlip(root, order.getID(), order.getGen(), pay_info, false);
            slip_printed = true;
            new_payment = false;
        }

        if (firstDisplay){
            displayInformation();
			if( payment_gen != -1 )
				updateTotals( "", "0" );
        }

        // The deposit and cash checks run only when a balance is due while the order is exiting
        // and closing.
        if( isBalanceDue() && exiting_order && isClosing() ) {
            boolean ok = Authorization.checkKey("SOE.CASH.REQD.EDIT");
            if (!check_cash_req_auth && !ok) {
				check_cash_req_auth = true;
			}

			// Scans the generations by moving the order's current generation, then restores it so
			// callers keep their view.
			int saveGen = order.getGen();
			boolean isDepositRequired = false;
			for( int i = 1; i <= order.getNumGens(); i++ ) {
				order.setGen( i );
				if( Tools.uniInt( order.getField( Ledger.DEPOSIT_REQUIRED ) ) != 0 ) {
					isDepositRequired = true;
					break;
				}
			}
			order.setGen( saveGen );

			if( isDepositRequired ) {
				EclipseWindowController.showDialog( root, new SOEViewAllTotals( order, order.getQSign(), ok ), true );
			}
		} else
			check_cash_req_auth = false;

		if(parent_pane instanceof OrderEntry) {
			((OrderEntry) parent_pane).getStatusBar().setLotText("");
		}

        // log_cash is set when cash or check was entered and their sum is non-zero. log_cc is
        // looked at only inside that branch, when cash plus check is zero and a card amount was
        // entered.
        String log_cash = "";
        String log_cc   = "";
        if (got_cash || got_check) {
            if ( (pay_cash.getLongValue() + pay_check.getLongValue()) != 0) {
                log_cash = "1";
            } else {
                if (got_card && pay_card.getLongValue() != 0) {
                    log_cc = "1";
                }
            }
        }
         
        // check gift card required fields
        if(Tools.uniDouble(pay_giftcard.getID()) != 0 && pay_giftcardnumber.getID().equals("")) {
        	// Returns false to stay on the tab; this check runs after the slip has been printed.
        	displayMessage("Please insert a gift card number", true);
        	return false;
        }
        String s1 = log_cash;
        String s2 = log_cc;

		OEActionManager.triggerAction( root, order, "", new EDynArray( "TRIGGERS" ), new EDynArray( "8" ),
				new EDynArray() );

        //  Log cash and/or cc usage.
        if (Tools.uniBoolean(s1) || Tools.uniBoolean(s2)) {
            doLogABC(s1, s2);
	    }

		// Clear the payment_gen after the slip has been printed
	    clearPaymentGen();
	    
		autoApplyPayments();

        return true;
    }
    
	/**
	 * Checks progress billing dates first and offers the dialog. Then setClosing(true) lets the
	 * leave checks know the window is closing, and the cash-required check follows. Any refusal
	 * resets the closing flag.
	 */
	public boolean windowCloseAllowed() {
		if(!progressBillingDataIsOK()){
			int op = EclipseOptionPane.showConfirmDialog("InvalidDates", root,
	                "The next billing date cannot be left in blank. Do you want to open Progress Billing Screen?.");
			
			if(op == EclipseOptionPane.OK_OPTION){
				doProgressBilling(null);
			}
			return false;
		
		}
		setClosing( true );
		if( isLeavingTabAllowed() ) {
			if( check_cash_req_auth ) {
				if( !checkCreditAuth && isCashRequired() ) {
					setClosing( false );
					return false;
				} else
					return true;
			}
			return true;
		} else {
			setClosing( false );
			return false;
		}
	}
	
	/**
	 * A progress-billed order that is not canceled needs a date on the first billing row without a
	 * percentage. The table is attribute 6, with the percent in column 6 and the date in column 2
	 * of each row. Example: rows at 30, 30 and 0 percent need a date in row 3, and later rows are
	 * not checked.
	 */
	private boolean progressBillingDataIsOK(){
		if(!(order.getField(Ledger.PROGRESS_BILLING).equals("1")))// not progress billed
			return true;
		
		if(order.getOrderStatus().equals("Canceled"))// order is being canceled, go ahead and close
			return true;
		
		
		if(progBillingData == null){ //retrieve data from progess billing record if not yet retrieved
			if(!Tools.uniBoolean(order.getField(Ledger.PROGRESS_BILLING)))
				return true;
			progBillingData = Tools.readRecord("PROGRESS.BILLING", order.getID());
			if(progBillingData == null)//if record is still null, then its not ok, return false
				return false;
		}
		
		EDynArray tableData = progBillingData.get(6);//this is the table field
		int size = tableData.dcount(1,1);
		boolean retVal = true;
		for(int x = 1; x <= size; x++){
			double percent = tableData.get(1, 6, x).get(1).toDouble();
			if(percent == 0){ //the first row without a percentage needs a date
				if(tableData.get(1,2,x).toString().equals("")){
					retVal = false;//if it's blank, throw the message
				}
				break;
			}
		}
		return retVal;
	}

    /**
     * Compares amount due with the sum of all tenders. Due 10000 with cash 6000 and card 3000
     * leaves 1000, so a balance is due; an exact or over payment returns false.
     */
    public boolean isBalanceDue() {
        double cash_r = Tools.uniDouble(pay_cash.getID());
        double check_r= Tools.uniDouble(pay_check.getID());
        double ccard_r= Tools.uniDouble(pay_card.getID());
        double gcard_r= Tools.uniDouble(pay_giftcard.getID());
        double extern_r= Tools.uniDouble(pay_external.getID());
        double amt_due = Tools.uniDouble(pay_due.getID());
        double balance_due = (amt_due - (cash_r + check_r + ccard_r + gcard_r + extern_r) );
        if (balance_due > 0.0) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when nothing is due or the requirement is waived. Waivers: JAVA.CHECK.SHIP.VIA
     * for the ship via, no ship via when SOE.CASH.REQD.CHECK is set, or a user authorized for
     * SOE.CASH.REQD.EDIT; each waiver adds an order comment. A failing ship-via call counts as
     * cash required.
     */
    public boolean isCashRequired() {

		if( !isBalanceDue() ) return false;
		boolean ignore_cash_req = false;
		try {
			OESubroutine subr = new OESubroutine( order, "JAVA.CHECK.SHIP.VIA", 1 );
			subr.call();
			ignore_cash_req = Tools.uniBoolean( subr.getArg( 0 ) );
			if( ignore_cash_req ) {
				OrderTools.addComment( order,
						"Cash Required ignored because of ship via: " + order.getField( Ledger.SHIP_VIA ) );
				return false;
			}
		} catch( Exception e ) {
			String msg = "Error encountered when attempting to call \"JAVA.CHECK.SHIP.VIA\".";
			String addlInfo = ErrorLogDialog.showDialog( parent_pane, msg, CLASS_NAME, e );
			LOGGER.error( msg, e, addlInfo );
			return true;
		}
		EDynArray svia_cash = Tools.readControlRecord( "SOE.CASH.REQD.CHECK" );
		if( order.getField( Ledger.SHIP_VIA ).equals( "" ) && svia_cash.toBoolean( 1 ) ) {
			OrderTools.addComment( order, "Cash Required ignored because no ship via on order." );
			return false;
		}
		String user = OrderTools.isUserAuthorized( "Override Cash Required", "SOE.CASH.REQD.EDIT",
				root, order );
		if( !user.equals( "" ) ) {
			OrderTools.addComment( order, "Cash Required approved by user: " + user );
			return false;
		}

		return true;
    }

    /**
     * Warns once per order update when the customer lacks company or personal check approval.
     */
    protected void checkCheckFlags() {
        if (check_check_flags) {
            String message = "";
            if (!company_checks_ok && !personal_checks_ok) {
                message = "company or personal checks!";
            }
            else if (!company_checks_ok) {
                message = "company checks!";
            }
            else if (!personal_checks_ok) {
                message = "personal checks!";
            }
            if (!message.equals("")) {
                EclipseOptionPane.showMessageDialog("WarnCheckType",root,
                    "Account is not flagged for " + message,"Totals",
                                            EclipseOptionPane.WARNING_MESSAGE);
                check_check_flags = false;
            }
            else {
                check_check_flags = false;
            }
        }
      }

    /**
     * Blanks the displayed amounts and external details; payment_gen and the collection fields are
     * left as they are.
     */
    private void clearData() {
        EDynArray clear = new EDynArray();
        ship_date.setValue("");
        ord_freight.setValue(clear);
        ord_handling.setValue(clear);
        sd_subtotal.setValue(clear);
        sd_freight.setValue(clear);
        sd_handling.setValue(clear);
        sd_tax.setValue(clear);
        sd_fet.setValue(clear);
        sd_disc.setValue(clear);
        sd_payment.setValue(clear);
        sd_unearned.setValue(clear);
        sd_total.setValue(clear);
        pay_due.setValue(clear);
        pay_date.setValue("");
        pay_cash.setValue(clear);
        pay_giftcard.setValue(clear);
        pay_external.setValue(clear);
        pay_change.setValue(clear);
        pay_check.setValue(clear);
        pay_number.setValue(clear);
        pay_giftcardnumber.setValue(clear);
        pay_external_src = clear.toString();
        pay_external_ref = clear.toString();
        pay_external_manual = false;
        pay_card.setValue(clear);
        pay_preauth.setValue(clear);
        pay_total.setValue(clear);
    }

    /**
     * Clears collect branch and time so that the next payment picks them again.
     */
    private void resetPaymentBranch() {
		collect_br.setValue("");
		collect_time.setValue("");
	}

    /**
     * Tenders, and freight and handling for users with the keys, are editable only on editable
     * orders in open periods whose payment is not an automatic external one.
     */
    public void updateClosedPeriodFields(){
    	boolean vOnly = false;
    	if (order != null)
    		vOnly = order.isViewOnly();

    	boolean editable = !vOnly && !payment_closed;

    	if( isExternal && !isExternalManual ) editable = false;


    	if(freightEditKey) {
    		sd_freight.setEditable(editable);
    	}

    	if(handlingEditKey) {
    		sd_handling.setEditable(editable);
    	}

        pay_cash.setEditable(editable);
        pay_card.setEditable(editable);
        pay_check.setEditable(editable);
        pay_giftcard.setEditable(editable);
        pay_change.setEditable(editable);
        pay_number.setEditable(editable);
        pay_giftcardnumber.setEditable(editable);
        pay_external.setEditable(editable);
    }

    private void setUpdateStatusFlag(){
    	if(root instanceof OrderEntry){
    		((OrderEntry) root).setStatusUpdateRequired(true);
    	}
    }
    
	/**
	 * Runs only when the GL branch has an OE.POST.INV.AUTO.APPLY record. OE.POST.INV.APPLY then
	 * returns generation ids in attribute 1 and flags in attribute 2; each id found past position
	 * 1 of the generation ids opens SOEApplyPayment, followed by a totals refresh.
	 */
	private void autoApplyPayments() {

		if (isPostApplySet()) {
			EDynArray pgids = new EDynArray();
			OESubroutine sub = new OESubroutine(order, "OE.POST.INV.APPLY", 3);
			sub.setParentPane(root);
			try {
				sub.setArg(0, order.getID());
				sub.setArg(1, order.getGen());
				sub.call();
				pgids.set(1, sub.getArg(2));
				int pct = pgids.dcount(1);
				EDynArray gens = order.getAllGensEField(Ledger.GEN_ID);
				for (int ct = 1; ct <= pct; ct++) {
					int new_pgen = gens.locate(pgids.get(1, ct), 1, 0);
					if (new_pgen > 1) {
						SOEApplyPayment app = new SOEApplyPayment(order, new_pgen, pgids.toBoolean(2, ct));
						EclipseWindowController.showDialog(root,app, true);
						updateTotals("", "0");
					}
				}
			} catch (Exception ex) {
				String msg = "Error encountered while calling OE.POST.INV.APPLY.";
				String addlInfo = ErrorLogDialog.showDialog(root, msg, CLASS_NAME, ex);
				LOGGER.error(msg, ex, addlInfo);

			}
		}
	}

	/**
	 * check whether or not post invoice auto apply is set up for this branch
	 * 
	 * @return true if the branch has an auto apply record
	 */
	private boolean isPostApplySet() {
		boolean isSet = true;
		String glBranch = order.getField(Ledger.GL_BRANCH);
		EDynArray postApplyBrInfo = ControlCacheManager
				.readBranchRecord("OE.POST.INV.AUTO.APPLY", glBranch); // get record for this branch
		if (postApplyBrInfo == null || postApplyBrInfo.toString().equals("")) {
			isSet = false;
		}
		return isSet;
	}

	/**
	 * The old freight is restored when the new ship-date freight has too many digits, when box
	 * freight exists, when freight in/out is kept, or when the user declines to raise total
	 * freight. Exempt customers and uninvoiced or empty shipments only get a warning. New and old
	 * freight are sent as values 1.1 and 1.2.
	 */
	private void doINputChangeSDFreight(InputChangeEvent evt) {
		String freight = evt.getNewID();
		String old_freight = evt.getOldID();

		boolean ok = checkMaxDigits(freight);
		if (!ok) {
			sd_freight.setID(old_freight);
			sd_freight.requestFocus();
			return;
		}

		if (Tools.sum(order.getField(Ledger.FREIGHT_BOX, display_gen)) != 0) {
			this.displayMessage("Box freight must be zeroed before overriding here!", false);
			sd_freight.setID(old_freight);
			return;
		}

		int frt_int_val = Tools.uniInt(freight);
		if (frt_int_val != 0) {
			if (Tools.uniBoolean(order.getField(Ledger.FRT_EXEMPT_OUT, display_gen))) {
				this.displayMessage("Warning! Customer is freight out exempt.", false);
			}
		}
		if (frt_int_val != 0) {
			if (order.getField(Ledger.INVOICE_ID, this.display_gen).equals("")) {
				this.displayMessage(
						"Warning! Freight may not be applied\n" + "if this segment is canceled or\n" + "otherwise does not ship.",
						false);
			}
		}

		if (order.getField(Ledger.ITEMS_ON_GEN, this.display_gen).equals("")) {
			this.displayMessage("Warning! There are currently no items on this shipment.\n" + "Use total freight.", false);
		}

		// Orders not in status Y must clear freight in/out first.
		if (!order.getField(Ledger.ORDER_STATUS).equals("Y")) {
			if (!checkFreightInOut() ) {
				sd_freight.setID(old_freight);
				return;
			}
		}
		// FREIGHT_HNDL value 1 holds the order's total freight; a ship-date freight above it asks
		// whether to raise the total.
		if (!order.getField(Ledger.FREIGHT_HNDL, 1).equals("")) {
			int tmp_fgt = Tools.uniInt(freight);
			if (tmp_fgt > Tools.uniInt(order.getField(Ledger.FREIGHT_HNDL, 1))) {
				int ret_val = EclipseOptionPane.showConfirmDialog("WarnOverFreight", root,
							   "This is greater than the total freight for the order.  " + "Increase total freight?", "Exceed Total Freight", EclipseOptionPane.YES_NO_OPTION);
				if (ret_val == EclipseOptionPane.NO_OPTION) {
					sd_freight.setID(old_freight);
					return;
				}
			}
		}
		EDynArray passer = new EDynArray();
		passer.set(1, 1, freight);
		passer.set(1, 2, old_freight);
		// In a foreign currency the new freight is rounded to a whole number, e.g. 1234.6 becomes
		// 1235; the old value is passed unchanged.
		if (sd_freight.getCurrency() != null) {
			if( sd_freight.getCurrency().getRate() != 1 ) {
				passer.set(1, 1, Math.round( Tools.uniDouble( freight ) ));
				passer.set(1, 2, old_freight);
			}
		}

		updateTotals(passer.toString(), this.SD_FREIGHT);
	}

	/**
	 * Same checks as ship-date freight, applied to handling, with total handling in FREIGHT_HNDL
	 * value 2.
	 */
	private void doInputChangeSDHandling(InputChangeEvent evt){
		String handling = evt.getNewID();
		String old_handling = evt.getOldID();

		boolean ok = checkMaxDigits(handling);
		if (!ok) {
			sd_handling.setID(old_handling);
			sd_handling.requestFocus();
			return;
		}
		this.handlingExemptWarning(Tools.uniInt(handling));

		if (!order.getField(Ledger.ORDER_STATUS).equals("Y")) {
			if (!checkHandlingInOut()) {
				sd_handling.setID(old_handling);
				return;
			}
		}

		if(!order.getField(Ledger.FREIGHT_HNDL, 2).equals("")) {
			int tmp_hdl = Tools.uniInt(handling);
			if( tmp_hdl > Tools.uniInt( order.getField( Ledger.FREIGHT_HNDL, 2 ) ) ) {
				int ret_val= EclipseOptionPane.showConfirmDialog ("WarnOverHandling",
                       root,"This is greater than the total handling for the order.  "+
                       "Increase total handling?","Exceed Total Handling",
                       EclipseOptionPane.YES_NO_OPTION);
				if (ret_val == EclipseOptionPane.NO_OPTION) {
					sd_handling.setValue (old_handling);
					return;
				}
			}
		}
		EDynArray passer = new EDynArray();
		passer.set(1, 1, handling);
		passer.set(1, 2, old_handling);
		if(sd_handling.getCurrency() != null) {
			if(sd_handling.getCurrency().getRate() != 1.0) {
				passer.set(1, 1, Math.round( Tools.uniDouble(handling)));
				passer.set(1, 2, old_handling);
			}
		}

		updateTotals(passer.toString(), this.SD_HANDLING);
	}

	/**
	 * Warns when a non-zero handling is entered for a customer whose CUSTOMER freight data flag
	 * 1.1 is set.
	 */
	public void handlingExemptWarning(int handling){
		if (handling != 0) {
			String customerID = order.getField(Ledger.PRODUCT_ENTITY);
			if (Tools.readRecord("CUSTOMER", customerID, Entity.FREIGHT_DATA).toBoolean(1, 1))
				EclipseOptionPane.showErrorMessage("exemptHandling", parent_pane, "Warning! Customer is Handling Out Exempt.");
		}
	}
	
	/**
	 * The tax passer holds the new and old amounts. In a foreign currency the new amount is
	 * rounded to a whole number and the old one is passed as a number.
	 */
	private void doInputChangeSDTax(InputChangeEvent evt){
		EDynArray passer;
		boolean ok = checkMaxDigits(evt.getNewID().toString());
		if (!ok) {
			sd_tax.setID(evt.getOldID().toString());
			sd_tax.requestFocus();
			return;
		}
		passer = new EDynArray();
		Currency cur = sd_tax.getCurrency();
		if (cur != null && cur.getRate() != 1.0) {
			double  tax_amt = Tools.uniDouble(evt.getNewID());
			double  old_tax = Tools.uniDouble(evt.getOldID());
			passer.set(1, 1, Math.round(tax_amt));
			passer.set(1, 2, old_tax);
		}
		else {
			passer.set(1, 1, evt.getNewID());
			passer.set(1, 2, evt.getOldID());
		}
		updateTotals(passer.toString(), this.SD_TAX);
	}
	
	/**
	 * Unearned sends the bare new amount as the passer.
	 */
	private void doInputChangeSDUnearned(InputChangeEvent evt){
		String unearned = evt.getNewID();
		updateTotals(unearned, this.SD_UNEARNED);
	}
	
    /**
     *  Sets the payment field that was updated; sent along with the next update.
     */
    private void setPaymentFieldUpdated(PaymentFieldUpdated field){
    	this.paymentFieldUpdated = field;
    }
    
    private PaymentFieldUpdated getPaymentFieldUpdated(){
    	return this.paymentFieldUpdated;
    }
    
    /**
     * Check to see if we should create a new payment generation.
     */
    private boolean newPaymentGenRequired(PaymentFieldUpdated field){
    	// True when a tender other than the one being edited is non-zero, so switching tenders
    	// opens a new generation. Example: check 5000 on the current generation followed by a cash
    	// entry gives true. Change and None return false, and non-numeric amounts count as 0.
    	int temp_cash = 0;
    	int temp_check = 0;
    	int temp_card = 0;
    	int temp_giftcard = 0;
    	int temp_external = 0;

        if(Tools.isNumeric(pay_cash.getID())){
        	temp_cash = Integer.parseInt(pay_cash.getID());
        }

        if(Tools.isNumeric(pay_check.getID())){
        	temp_check = Integer.parseInt(pay_check.getID());
        }

        if(Tools.isNumeric(pay_card.getID())){
        	temp_card = Integer.parseInt(pay_card.getID());
        }

        if(Tools.isNumeric(pay_giftcard.getID())){
        	temp_giftcard = Integer.parseInt(pay_giftcard.getID());
        }

        if(Tools.isNumeric(pay_external.getID())){
        	temp_external = Integer.parseInt(pay_external.getID());
        }

        if(field == PaymentFieldUpdated.Cash){
            if(temp_giftcard != 0 || temp_check != 0 || temp_card != 0 || temp_external != 0){
            	return true;
            }
        }else if(field == PaymentFieldUpdated.Check){
            if(temp_giftcard != 0 || temp_cash != 0 || temp_card != 0 || temp_external != 0){
            	return true;
            }
        }else if(field == PaymentFieldUpdated.Credit){
            if(temp_giftcard != 0 || temp_cash != 0 || temp_check != 0 || temp_external != 0){
            	return true;
            }
        }else if(field == PaymentFieldUpdated.Giftcard){
            if(temp_cash != 0 || temp_check != 0 || temp_card != 0 || temp_external != 0){
            	return true;
            }
        }
        else if( field == PaymentFieldUpdated.External ) {
			if( temp_giftcard != 0 || temp_cash != 0 || temp_check != 0 || temp_card != 0 ) {
				return true;
			}
		}
    	
    	return false;
    }
    
	/**
	 * Needs the return payment authority and rejects cash above the overpayment threshold for the
	 * ship-date total. It then opens a new generation when switching tenders, zeroes the other
	 * tenders, and updates with PAY_CASH (7) while a branch prompt is allowed.
	 */
	private void doInputChangePayCash(InputChangeEvent evt){
		if (getAuthForCC()) {
			String old_amt = evt.getOldID();
			long totalDue = Tools.uniLong(this.sd_total.getID());
			boolean exceeds_threshold = SOEOverpaymentThreshold.getInstance().exceedsOverpaymentThreshold(root,
					pay_cash.getID().toString(), totalDue);
			if (exceeds_threshold) {
				pay_cash.setID(old_amt);
				pay_cash.requestFocus();
				return;
			}
			// check to see if we need to increment the generation number
			if (newPaymentGenRequired(PaymentFieldUpdated.Cash))
				payment_gen = getNewPaymentGen();

			setPaymentFieldUpdated(PaymentFieldUpdated.Cash);
			if (Tools.uniDouble(pay_cash.getID()) != 0) {
				new_payment = true;
			}
			pay_check.setValue("0");
			pay_card.setValue("0");
			pay_giftcard.setValue("0");
			pay_giftcardnumber.setValue("");
			pay_external.setValue("0");
			pay_external_src = "";
			pay_external_ref = "";
			pay_external_manual = false;
			promptBranch = true;
			updateTotals("", this.PAY_CASH);
			got_cash = true;
			promptBranch = false;
		} else {
			// Without the authority the cash amount is reset to zero.
			pay_cash.setValue("0.00");
			pay_cash.setID("0");
		}
    }
    
	/**
	 * Zeroes the other tenders and hands the amount to the card flow; the first fill from empty to
	 * "0" stops here.
	 */
	private void doInputChangePayCard(InputChangeEvent evt){
		if (newPaymentGenRequired(PaymentFieldUpdated.Credit))
        	payment_gen = getNewPaymentGen();
        
       	if (evt.getNewID().equals("0") && evt.getOldID().equals("")) {
        	return;
        }
       	
       	if (Tools.uniDouble(pay_card.getID()) != 0) {
			new_payment = true;
			}
		pay_check.setValue("0");
		pay_cash.setValue("0");
		pay_giftcard.setValue("0");
		pay_giftcardnumber.setValue("");
		pay_external.setValue("0");
		pay_external_src = "";
		pay_external_ref = "";
		pay_external_manual = false;
		doInitialCreditCardTask(evt.getNewID(), "", null, evt.getOldID(), true);
	}
	
	/**
	 * gather the authorization if the user is allowed to update payment method
	 */
	private boolean getAuthForCC() {
		// Asks for OVERRIDE.RETURN.PAYMENT while not allowed, and a refusal also zeroes any gift
		// card amount. The next redraw recomputes allowedToChange.
		if (!allowedToChange) {
			String prompt = "You Are Not Authorized to Change the Payment Method on a Return";
			String auth_user = Authorization.getAuthorization(this.getParentPane(),
					prompt, "OVERRIDE.RETURN.PAYMENT", 1);
			if (auth_user.equals("")) {
				allowedToChange = false;//authorization user did not approve, would need authorization to update 
				if (Tools.uniDouble(pay_giftcard.getID()) != 0) {
					pay_giftcard.setValue("0.00");
					pay_giftcard.setID("0");
				}
			} else { //authorization has been gathered, user is allowed to update payment on return
				allowedToChange = true;
			}
		}
		return allowedToChange;
	}
	
    /**
     * When SOE.DISALLOW.CHKS is set, a customer with neither check flag needs an SOE.ALLOW.CHECKS
     * authorization.
     */
    private boolean getAuthForChecks(){    	
    	boolean disallowChecks = Tools.readControlRecord("SOE.DISALLOW.CHKS").toBoolean();
    	if(disallowChecks && !company_checks_ok && !personal_checks_ok) {
    		String mess = "This customer is not authorized to pay by check.";
    		String authUser = Authorization.getAuthorization(root, mess, "SOE.ALLOW.CHECKS",
    				0);
    		if(authUser == null || authUser.equals(""))
    			return false;
    	}
    	return true;
    }


    /**
     * Works like the number handler, except that the available balance adds back the amount
     * entered before. Example: balance 3000, previous amount 2000, new amount 6000 gives 5000
     * available, so the amount is capped at 5000. An empty balance counts as 0 and adds nothing
     * back.
     */
    private void doInputChangePayGiftcard(InputChangeEvent evt){
		if (getAuthForCC()) {
			EDynArray giftCardRec = Tools.readRecord("GIFT.CERTIFICATE", pay_giftcardnumber.getID().toString());
			String giftBal = "";

			if (newPaymentGenRequired(PaymentFieldUpdated.Giftcard)) {
				payment_gen = getNewPaymentGen();
			}
			setPaymentFieldUpdated(PaymentFieldUpdated.Giftcard);
			if (Tools.uniDouble(pay_giftcard.getID()) != 0) {
				new_payment = true;
			}
			pay_check.setValue("0");
			pay_cash.setValue("0");
			pay_card.setValue("0");
			pay_number.setValue("");
			pay_external.setValue("0");
			pay_external_src = "";
			pay_external_ref = "";
			pay_external_manual = false;
			this.sourceAndRefLabel.setVisible( false );

			// Without a card number there is nothing to check yet.
			if (pay_giftcardnumber.getID().equals("")) {
				return;
			}

			if (evt.getNewID().equals("0") && evt.getOldID().equals("")) {
				return;
			}

			Integer giftBalInt;
			Integer giftBalInsertedInt;
			Integer oldGiftBalInsertedInt;
		    if(evt.getNewID().isEmpty()) {
		    	giftBalInsertedInt = 0;
		    }
		    else {
		    	giftBalInsertedInt = Integer.valueOf(evt.getNewID().toString());
		    }
		        
		    if(evt.getOldID().isEmpty()) {
		    	oldGiftBalInsertedInt = 0;
		    }
		    else {
		    	oldGiftBalInsertedInt = Integer.valueOf(evt.getOldID().toString());
		    }

		    if(giftCardRec == null) {
				displayMessage("Gift Card Not Found", true);
		        pay_giftcardnumber.setValue(oldGiftCardNumber);
				return;
			}

		    giftBal = giftCardRec.get(3).toString();

		    if(giftBal.equals("")) {
		    	giftBalInt = 0;
		    }
		    else {
		    	giftBalInt = Integer.valueOf(giftBal);
		    	giftBalInt = giftBalInt + oldGiftBalInsertedInt;
		    	giftBal = giftBalInt.toString();
		    }

		    if(giftBalInsertedInt > giftBalInt) {
		    	pay_giftcard.setValue(giftBal);
		    	displayMessage("Gift Card Balance: $" + pay_giftcard.getDisplayString() + " Additional Payment Required",
		    			true);
		    }
			updateTotals("", this.PAY_GIFTCARD);
		} else {
			pay_giftcard.setValue("0.00");
			pay_giftcard.setID("0");
		}
    }
    
	private void doInputChangePayChange(InputChangeEvent evt) {
		// Change currently will not create a new payments generation.
		setPaymentFieldUpdated(PaymentFieldUpdated.Change);

		String change = evt.getNewID();
		if (change.equals("")){
			change = "0";
		}

		// Change may not exceed cash received: cash 10000 with change 12000 is refused and the
		// text set to 0, while zero change with no cash passes. Input that fails to parse restores
		// the old value.
		boolean update = false;
		try {
			double change_amt = Double.parseDouble(change);
			double cash_recvd = (double) pay_cash.getLongValue();

			if (change_amt <= cash_recvd || (change_amt == 0 && cash_recvd <= 0) ) {
				update = true;
			} else {
				displayMessage("The change must be less than the cash received!", true);
				pay_change.setText("0");
				pay_change.requestFocus();
			}
		} catch (Exception e) {
			update = false;
		}

		if (update)
			updateTotals(change, this.PAY_CHANGE);
		else
			pay_change.setID(evt.getOldID());
	}
	
	/**
	 * Needs the return and check authorities, then applies the same threshold and tender-switch
	 * rules as cash. A customer flagged for check verification with a positive check goes through
	 * SOECheckAuth on a new generation. A refusal clears the check, number, auth code and
	 * collection branch; an approval fills in the amount, number and codes.
	 */
	private void doInputChangePayCheck(InputChangeEvent evt){
		if (getAuthForCC()) {
			if (getAuthForChecks()) 
				{
				String old_amt = evt.getOldID();
				long totalDue = Tools.uniLong(this.sd_total.getID());
				boolean exceeds_threshold = SOEOverpaymentThreshold.getInstance().exceedsOverpaymentThreshold(root, pay_check.getID().toString(), totalDue);
				if (exceeds_threshold) {
					pay_check.setID(old_amt);
					pay_check.requestFocus();
					return;
					}

				// check to see if we need to increment the generation number
				if (newPaymentGenRequired(PaymentFieldUpdated.Check)) {
					payment_gen = getNewPaymentGen();
					}

				setPaymentFieldUpdated(PaymentFieldUpdated.Check);
				// check the flags of customer for check authorization
				checkCheckFlags();
				if (Tools.uniDouble(pay_check.getID()) != 0) {
					new_payment = true;
				}
				pay_cash.setValue("0");
				pay_card.setValue("0");
				pay_giftcard.setValue("0");
				pay_giftcardnumber.setValue("");
				pay_external.setValue("0");
				pay_external_src = "";
				pay_external_ref = "";
				pay_external_manual = false;
				String customerID = order.getField(Ledger.PRODUCT_ENTITY);
				Entity customer = new Entity(customerID);
				boolean flagAccs = Tools.uniBoolean(customer.getField(Entity.REQ_CHECK_VERF).toString());
				promptBranch = true;
				if (flagAccs && pay_check.getLongValue() > 0) {// customer requires check verification and check is for a positive amount
					this.payment_gen = getNewPaymentGen();// the authorization goes to a new gen
					String collectBranch = this.getPayBranch();
					SOECheckAuth checkAuth = new SOECheckAuth(order, display_gen, this.payment_gen, pay_check.getLongValue(), collectBranch, order.isViewOnly(), customer.getField(Entity.NAME).toString(), pay_number.getID());
					EclipseWindowController.showDialog(this.getParentPane(), checkAuth, true);
					if (!checkAuth.checkAuthorized) {
						pay_check.setValue("0");
						pay_number.setValue("");
						if (!pay_auth_code.getID().equals("")) {
							pay_auth_code.setValue("");
							pay_preauth.setText("");
							}
						pay_check.requestFocus();
						this.resetPaymentBranch();	
						}
					else {
						pay_check.setValue(checkAuth.checkAmt.getID());
						pay_number.setValue(checkAuth.checkNum.getID());
						pay_auth_code.setValue(checkAuth.apprCode.getID());
						pay_preauth.setValue(checkAuth.checkAmt.getID());
						}
					}
				updateTotals("", this.PAY_CHECK);
				promptBranch = false;
				got_check = true;
			}
			else {
				pay_check.setValue("0.00");
				pay_check.setID("0");
			}
		}
		else {
			pay_check.setValue("0.00");
			pay_check.setID("0");
		}
	}


	/**
	 * Called with no event from the Source & Ref link. Shows SOEExternalPayment, passing whether
	 * the amount field is read-only; a cancel during a field edit restores the old amount. If
	 * amount, source and reference are all unchanged nothing is sent. Otherwise the entry is
	 * stored as manual, sent with PAY_EXTERNAL (17), and got_cash marks it for logging.
	 */
	private void doInputChangePayExternal( InputChangeEvent evt )
	{
		// check to see if we need to increment the generation number
		if( newPaymentGenRequired( PaymentFieldUpdated.External ) )
		{
			payment_gen = getNewPaymentGen();
		}

		setPaymentFieldUpdated( PaymentFieldUpdated.External );
		if( Tools.uniDouble( pay_external.getID() ) != 0 )
		{
			new_payment = true;
		}
		pay_cash.setValue( "0" );
		pay_check.setValue( "0" );
		pay_card.setValue( "0" );
		pay_giftcard.setValue( "0" );
		pay_giftcardnumber.setValue( "" );
		String customerID = order.getField( Ledger.PRODUCT_ENTITY );
		Entity customer = new Entity( customerID );
		String collectBranch = this.getPayBranch();

		SOEExternalPayment externalPay = new SOEExternalPayment( order, display_gen, this.payment_gen, pay_external.getID(),
				pay_external_src, pay_external_ref, collectBranch, !pay_external.isEditable(),
				customer.getField( Entity.NAME ).toString() );

		String resp = EclipseWindowController.showDialog( this.getParentPane(), externalPay, true );
		if( !"OK".equals( resp ) && null != evt )
		{
			pay_external.setValue( evt.getOldID() );
			return;
		}

		boolean payExternalAmtChanged = false;
		if( null != evt )
		{
			if( !evt.getOldID().equals( externalPay.getExternalAmtID() ) )
			{
				payExternalAmtChanged = true;
			}
		} else if( !pay_external.getID().equals( externalPay.getExternalAmtID() ) )
		{
			// When the Payment Source is display only ...
			payExternalAmtChanged = true;
		}

		if( !payExternalAmtChanged
				&& pay_external_src.equals( externalPay.getExternalSrcID() )
				&& pay_external_ref.equals( externalPay.getExternalRef() ) )
		{
			return;
		}

		pay_external.setValue( externalPay.getExternalAmtID() );
		pay_external_src = externalPay.getExternalSrcID();
		pay_external_ref = externalPay.getExternalRef();
		pay_external_manual = true;
		promptBranch = true;
		updateTotals( "", PAY_EXTERNAL );
		got_cash = true;
		promptBranch = false;
	}

    /**
     * Warns about the check flags, then sends CHECK_NUM (12).
     */
    private void doInputChangePayNumber() {
        // check the flags of customer for check authorization
        checkCheckFlags();
        updateTotals("", CHECK_NUM);
    }

    /**
     * The order freight edit is refused when freight in/out is kept.
     */
    private void doInputChangeOrderFreight(InputChangeEvent evt) {
        String freight = evt.getNewID();

        if(!checkFreightInOut()) {
            ord_freight.setID( evt.getOldID() );
            return;
        }

        updateTotals(freight, this.ORD_FREIGHT);
    }

	/**
	 * Warns for handling-exempt customers; the edit is refused when handling in/out is kept.
	 */
	private void doInputChangeOrderHandling(InputChangeEvent evt){
		String handling = evt.getNewID();
		this.handlingExemptWarning(Tools.uniInt(handling));

		if(!checkHandlingInOut()) {
			ord_handling.setID(evt.getOldID());
			return;
		}
		updateTotals(handling, this.ORD_HANDLING);
	}
	
    /**
     * Updates, redraws, then refreshes the order entry's custom components.
     */
    private void doUpdateTotals(String passer, String field, String addl_data,Component to_focus) {
    	OESubroutine subr = doUpdate(passer, field, addl_data, to_focus); // runs the update subroutine
    	doUpdateUpdateUI(subr, to_focus, field, addl_data); // refreshes the UI from its results

        if (parent_pane instanceof OrderEntry) {
            ((OrderEntry) parent_pane).refreshCustomComponents();
        }
    }

	/**
	 * Initiating credit card payment
	 */
	private void doInitialCreditCardTask(String new_value, String cc_pay_id, Component to_focus,
			String old_pay_card, boolean input_change) {
		// new_value defaults to the amount due. From the menu it becomes the payment total, the
		// tenders reload from the generation and the card gets the total. A closed period stops
		// here. With no stored card and CREDIT.CARD.REQD.INFO empty or "NO ITEMS", the card amount
		// is posted directly; otherwise totals update with PAY_CCARD and the authorization dialog
		// opens.
		user_default_terms = order.getField(Ledger.TERMS);
		if (new_value == null) {
			new_value = pay_due.getID();
		}
		if (!input_change) {
			new_value = pay_total.getID();
		}

		EDynArray required_info = Tools.readControlRecord("CREDIT.CARD.REQD.INFO");

		if (required_info == null) {
			required_info = new EDynArray();
		}

		if (payment_closed) {
			EclipseOptionPane.showMessageDialog("f1", this.getParentPane(), "Payment is in closed period");
			return;
		}

		if (!input_change) {
			resetPayments();
			checkPaymentTerms(PaymentType.CREDIT_CARD);
			String recvd = pay_total.getID();
			pay_card.setValue(recvd);
			new_value = recvd;
		}

		got_card = true;
		if (!has_cc && (required_info == null || required_info.toString().equals("")
				|| required_info.toString().equals("NO ITEMS"))) {
			doNoCreditCard(cc_pay_id, new_value);
		} else {
			updateTotals("", PAY_CCARD);
			doHasCreditCard(cc_pay_id, new_value, to_focus, old_pay_card);
		}
		
		this.setUpdateStatusFlag();
	}

	/**
	 * Opens the credit card authorization for the payment.
	 *
	 * @param cc_pay_id
	 *            the payment id
	 * @param new_value
	 *            the new value that we are trying to update it to
	 * @param to_focus
	 *            the component we want to focus in on
	 * @param old_pay_card
	 *            the previous value of the payment card
	 **/
	private void doHasCreditCard(String cc_pay_id, String new_value, Component to_focus, String old_pay_card) {
		// View-only orders skip the dialog and only redisplay. After the dialog the totals
		// refresh, and a changed authorization marks a new payment and clears the collection
		// branch and time.
		long totalDue = Tools.uniLong(this.sd_total.getID());
		SOECreditAuth2 credit_auth = null;
		boolean exit_with_no_update = false;
		// Can not replace payment gen on viewOnly orders.
		if (!order.isViewOnly()) {
			payment_gen = checkPaymentGen(cc_pay_id, payment_gen);
			new_value = checkNewValue(cc_pay_id, new_value, pre_auth_amt);
			promptBranch = true;
			String collect_branch = this.getPayBranch();
			promptBranch = false;
			credit_auth = new SOECreditAuth2(order, display_gen, payment_gen, new_value, cc_pay_id, totalDue,
					"" + collect_branch, order.isViewOnly(), allowedToChange, user_default_terms);
			// Enable Saving and Editing on the Credit Card on SOE Payments Panel
			credit_auth.setAllowCreditCardSaved(true);
			EclipseWindowController.showDialog(this.getParentPane(), credit_auth, true);
			updateTotals("", UPDATE_ONLY, null, to_focus);
		}

		if (!exit_with_no_update) {
			if (credit_auth != null && credit_auth.hasBeenUpdated()) {
				new_payment = true;
				this.resetPaymentBranch();
			}

			try {
				displayInformation(false);
			} catch (Exception ex) {
				String msg = "Error encountered while calling displayInformation(false)";
				String addlInfo = ErrorLogDialog.showDialog(this.getParentPane(), msg, CLASS_NAME, ex);
				LOGGER.error(msg, ex, addlInfo);
			}
		}
	}

	/**
	 * Updates the credit card payment directly when no card information is required.
	 */
	private void doNoCreditCard(String cc_pay_id, String new_value) {
		// Posts the card amount with JAVA.SOE.CREDIT.AUTH.UPD in mode "5". The passer holds order
		// id, displayed and payment generation, payment id and amount, using the ship-date total
		// when the amount is empty. A warning in value 37 of the result is shown and the tab
		// refreshed.
		long totalDue = Tools.uniLong(this.sd_total.getID());

		// A payment generation outside 1 to one past the last is replaced by findPaymentGen.
		if (payment_gen < 1 || payment_gen > (order.getNumGens() + 1))
			findPaymentGen();

		EDynArray passer = new EDynArray();
		passer.set(1, order.getID());
		passer.set(2, Integer.toString(display_gen));
		passer.set(3, Integer.toString(payment_gen));
		passer.set(4, cc_pay_id);
		passer.set(5, "".equals(new_value) ? totalDue + "" : new_value);

		OESubroutine subr;
		try {
			subr = new OESubroutine(order, "JAVA.SOE.CREDIT.AUTH.UPD", 15, true);
			subr.setParentPane(root);
			subr.setArg(0, "5");
			subr.setArg(1, passer);
			subr.setArg(3, order.getID());
			subr.call();

			EDynArray results = new EDynArray(subr.getArg(1));

			String warning_msg = results.get(37).toString();
			if (!warning_msg.isEmpty()) {
				this.displayMessage(warning_msg, false);
				updateTotals("", "-1");
			}
		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.SOE.CREDIT.AUTH.UPD.";
			String addlInfo = ErrorLogDialog.showDialog(this.getParentPane(), msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Internal method for launching the appropriate window
	 *
	 * @param comp
	 *            The component to show
	 */
	private void doLaunchWindow(Component comp) {
		// Each launched window is modal and is followed by an UPDATE_ONLY refresh.
		EclipseWindowController.showDialog(this.root, comp, true);
        updateTotals("", UPDATE_ONLY);
	}

	private void doLaunchSOEBoxSummary() {
		doLaunchWindow(new SOEBoxSummary(order));
	}

	private void doLaunchOEFreightDistribution() {
		doLaunchWindow(new OEFreightDistribution(order, -1, new EDynArray()));
	}

	private void doLaunchOELotTotals() {
		doLaunchWindow(new OELotTotals(order));
	}

	/**
	 * Argument 2 of OE.CHECK.CURR.ERR gives the exchange rate in value 2 and an error text split
	 * over 3.1 and 3.2.
	 */
	private void doSOEShowPayments() {
		try {
			OESubroutine subr = new OESubroutine(order, "OE.CHECK.CURR.ERR", 3, true);
			subr.call();
			EDynArray currInfo = new EDynArray();
			currInfo.setValue(subr.getArg(2));
			double xrate = Tools.uniDouble(currInfo.get(2));
			String currExchErr = Tools.uniString(currInfo.get(3, 1)) + Tools.uniString(currInfo.get(3, 2));
			doLaunchWindow(new SOEShowPayments(order, -1, xrate, currExchErr));
		} catch (Exception ex) {
			String msg = "Error encountered while trying to call OE.CHECK.CURR.ERR.";
			String addlInfo = ErrorLogDialog.showDialog(root, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}

	private void doLaunchSOETotalsSummary() {
		doLaunchWindow(new SOETotalsSummary(order));
	}

	private void doLaunchGiftCardInquiry() {
		doLaunchWindow(new GiftCertificateInquiry());
	}

    /**
     * Editing in the all-totals window needs any SOE.CASH.REQD.EDIT level.
     */
    private void doViewAllTotals(boolean check_edit_auth) {
		boolean edit_ok = false;
        if( check_edit_auth) {
            int edit = Authorization.getLevel("SOE.CASH.REQD.EDIT");
            edit_ok = edit != -1;
		} else
			edit_ok = true;
        doLaunchWindow( new SOEViewAllTotals( order, -1, edit_ok ) );
	}

    /**
     * A non-zero cash display first sends CHANGE_PAY_GEN with "New" so that the full amount goes
     * to a new generation. Then the tenders reload, the terms may change, and cash receives the
     * payment total.
     */
    private void doCash(){
    	if(payment_closed) {
    		EclipseOptionPane.showMessageDialog("f1", this.getParentPane(), "Payment is in closed period");
    		return;
    	}

		if (!getAuthForCC()) {
			pay_cash.setValue("0.00");
			pay_cash.setID("0");
			pay_cash.requestFocus();
		}else {
			if(!pay_cash.getDisplayString().equals("0.00")) {
				updateTotals("New",CHANGE_PAY_GEN, ""); //just before updating the pay_cash, increments the payment gen message (if applicable)
			}
			resetPayments();
			this.checkPaymentTerms(PaymentType.CASH);
			pay_cash.setValue(pay_total.getID());
			pay_cash.requestFocus();
			doGenericUpdateTotals(PAY_CASH);
			got_cash = true;
		}
    }
    
    /**
     * Fills the check with the payment total and clears the other tenders and the check number.
     */
    private void doCheck(){
		if (getAuthForCC()) {
			if (payment_closed) {
				EclipseOptionPane.showMessageDialog("f1", this.getParentPane(), "Payment is in closed period");
				return;
			}

			checkCheckFlags();
			resetPayments();
			this.checkPaymentTerms(PaymentType.CHECK);
			pay_cash.setValue("0.00");
			pay_check.setValue(pay_total.getID());
			pay_check.requestFocus();
			pay_number.setValue("");
			pay_giftcardnumber.setValue("");
			pay_external.setValue("0");
			pay_external_src = "";
			pay_external_ref = "";
			pay_external_manual = false;
			got_check = true;

			doGenericUpdateTotals(PAY_CHECK);
		}
    }

	/**
	 * A non-zero gift card amount needs a card number before the update.
	 */
	private void doGiftCard() {
		if (getAuthForCC()) {
			if (payment_closed) {
				EclipseOptionPane.showMessageDialog("f1", this.getParentPane(), "Payment is in closed period");
				return;
			}
			resetPayments();
			pay_cash.setValue("0.00");
			pay_check.setValue("0.00");
			pay_giftcard.setValue(pay_total.getID());
			pay_giftcard.requestFocus();
			pay_external.setValue("0");
			pay_external_src = "";
			pay_external_ref = "";
			pay_external_manual = false;
			pay_number.setValue("");
			if (Tools.uniDouble(pay_giftcard.getID()) != 0 && pay_giftcardnumber.getID().equals("")) {
				displayMessage("Please insert a gift card number", true);
				return;
			}
			doGenericUpdateTotals(PAY_GIFTCARD);
		}
	}

	/**
	 * Acts only before any payment exists on the order. Runs OE.TERMS.OVRD with type 1 for cash, 2
	 * for check or 3 for card, and refreshes with GET_PAY_INFO (13) if the terms changed.
	 */
	private void checkPaymentTerms(PaymentType type) {
		Double paymentAmount = Tools.sum(order.getAllGensField(Ledger.PAYMENT_AMT));
		if (paymentAmount == 0) {
			String oldTerms = order.getField(Ledger.TERMS);
			int paymentType = 0;

			switch (type) {
			case CASH:
				paymentType = 1;
				break;

			case CHECK:
				paymentType = 2;
				break;

			case CREDIT_CARD:
				paymentType = 3;
				break;

			default:
				return;
			}
			try {
				OESubroutine subr = new OESubroutine(order, "OE.TERMS.OVRD", 7);
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.setArg(4, paymentType);
				subr.call();
			} catch (Exception e) {
				String msg = "Error encountered while calling SOE.TERMS.OVRD";
				String addlInfo = ErrorLogDialog.showDialog(root, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
			if (!oldTerms.equals(order.getField(Ledger.TERMS))) {
				updateTotals("", "13");
			}
		}
	}
	
	private enum PaymentType{
		CASH, CHECK, CREDIT_CARD;
	}
    private void doGenericUpdateTotals(String type) {
		updateTotals("", type);
    }
	
	/**
	 * Opens CreditCardDefault2 for the customer at the collection branch, prompting for a branch
	 * if none is set.
	 */
	private void doCCInfo() {

		if (payment_closed) {
			EclipseOptionPane.showMessageDialog("f1", this.getParentPane(), "Payment is in closed period");
			return;
		}

		if (getAuthForCC()) {
			String customerID = order.getField(Ledger.PRODUCT_ENTITY);
			Entity entity = new Entity(customerID);
			// find collect branch to get correct types
			promptBranch = true;
			String pay_branch = this.getPayBranch();
			promptBranch = false;
			CreditCardDefault2 ccd = new CreditCardDefault2(order, display_gen, entity, order.isViewOnly(), pay_branch);
			EclipseWindowController.showDialog(root, ccd, true);
		}
	}
	
    /**
     * A non-negative ship-date total allows a change of payment method. For a return, when
     * SOE.RETURN.SETUP value 1.1.3 is "1", only the OVERRIDE.RETURN.PAYMENT key, an empty card
     * flag, or an order not paid by card allows it; other setups allow it. returnPaidByCC records
     * a return paid by card.
     */
    private boolean allowedToChangeCC() {
    	allowedToChange = false;    	
    	if(Tools.uniLong(this.sd_total.getID()) >= 0 ){
    		//if the order total is not negative, then payment can be changed 
    		allowedToChange = true;
    		returnPaidByCC = false;
    	}else{//order total is negative, check settings
    		EDynArray ccRetInfo = Tools.readControlRecord("SOE.RETURN.SETUP"); 
    		if(ccRetInfo.get(1,1,3).toString().equals("1")){//checking the SOE setting
    			allowedToChange = Authorization.checkKey("OVERRIDE.RETURN.PAYMENT"); //check if user has credit card payment override key
    			if (!allowedToChange) {
    				if(!order.getField(Ledger.CC_FLAG).equals("")){
    					if(!orderPaidByCC()){
    						allowedToChange = true;
    					}else{
    						returnPaidByCC = true;
    					}
    				}else{
    					allowedToChange = true;
    				}
    			}
    		}else{
    			allowedToChange = true;
    		}
    		if(!order.getField(Ledger.CC_FLAG).equals("") && !returnPaidByCC){
    			returnPaidByCC = orderPaidByCC();
    		}
    	}
		return allowedToChange;
	}
    
	/**
	 * Reads argument 2 of GET.CC.PER.GEN for the current generation; an error counts as not paid
	 * by card.
	 */
	private boolean orderPaidByCC(){
		boolean paidByCC = false;
		try{
			EclipseSubroutine subr = new EclipseSubroutine("GET.CC.PER.GEN", 4);
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen());
			subr.call();
			paidByCC = Tools.uniBoolean(subr.getArg(2));
			}catch(Exception e){
				String msg = "Error encountered while trying to call GET.CC.PER.GEN.";
		        String addlInfo = ErrorLogDialog.showDialog(root, msg, CLASS_NAME, e);
		        LOGGER.error(msg, e, addlInfo);
			}
		
		return paidByCC;
	}


    /**
     * Three routes: the EPASignatureCapture device, the TriPosSignatureCapture device, or an
     * external capture program. The device routes need an invoice and key the signature by order
     * id, a dot and the invoice id padded to 3 with '0'. A signer name is asked for before the
     * image is attached, and status SIGNATURE_CAPTURED or PRESENT clears the error.
     */
    private void doSigCapture() {
        if (EPASignatureCapture.isSignCaptureAvailable()) {
            
            String errorMsg = "";
            String invoice_number = this.order.getField(Ledger.INVOICE_ID);
            if (!invoice_number.isEmpty()){
                String invoice = this.order.getID()+"."+Tools.padRight(invoice_number,'0',3);

                EPASignatureCapture capture = new EPASignatureCapture();
                EPASignature signature = null;
                EPAResponse response = capture.captureSignature(invoice);

                if (response.getHasError()) {
                    errorMsg = "There was a communication error with the Chip & PIN device.";
                    if (response.getSignatureResponse().getSignature_data() != null){
                        String status = response.getSignatureResponse().getStatus_code();
                        if (status.matches(EPASignatureResponseStatus.SIGNATURE_CAPTURED.toString())){
                            errorMsg = "";
                        }else if (status.matches(EPASignatureResponseStatus.USER_CANCELLED.toString())){
                            errorMsg = "Signature required, but cancelled by\n cardholder on PIN pad";
                        }else{
                            errorMsg = "There was a communication error: "+status;
                        }
                    }
                }

                if (errorMsg.isEmpty()){
                    String signatureData = response.getSignatureResponse().getSignature_data();
                    String signatureFormat = response.getSignatureResponse().getSignature_format();
                    if(!signatureData.isEmpty()){
                        String msg = "Signature Name:";
                        InputField input = new InputField("signNameInput", null, -1, false);
                        input.setPreferredWidth(20);
                        EDynArray signatureName = EclipseOptionPane.showInputDialog("signName", this.parent_pane, msg, input, "Signature Capture");
                        if(!signatureName.toString().equals("")){
                            signature = new EPASignature(signatureData, signatureFormat);
                            signature.attachSignatureImage(invoice,signatureName.get(1).toString());
                            if(signature.getHasErrors()){
                               errorMsg = signature.getErrorMsg();
                            }
                        }
                    }else{
                        errorMsg = "There was a communication error with the Chip & PIN device." ;
						LOGGER.error(errorMsg + ":" + response.getJsonResponse());
                    }
                }
            }else{
                errorMsg = "A generation number is required.";
            }
            if (!errorMsg.isEmpty()){
                EclipseOptionPane.showErrorMessage("Sig Capture Error", root, errorMsg);
            }
        
        }else if (TriPosSignatureCapture.isSignCaptureAvailable()) {
            
            String errorMsg = "";
            String invoice_number = this.order.getField(Ledger.INVOICE_ID);
            if (!invoice_number.isEmpty()){
                String invoice = this.order.getID()+"."+Tools.padRight(invoice_number,'0',3);

				TriPosConfiguration config = new TriPosConfiguration();
				TriPosSignatureCapture capture =  new TriPosSignatureCapture(config);
				TriPosSignature signature = null;
				TriPosResponse response = capture.captureSignature();

				if (response.getHasError()) {
					errorMsg = response.getErrorMessage();
				}else if (response.getSignatureResponse().getHasErrors()) {
                    errorMsg = "There was a communication error with the Chip & PIN device.";
					if (response.getSignatureResponse().getSignature() != null) {
						String status = response.getSignatureResponse().getSignature().getStatusCode();
						if (status.matches(TriPosSignature.Status.PRESENT.toString()))	{
							errorMsg = "";	
                        }else if (status.matches(TriPosSignature.Status.CANCELLED.toString())) {
                            errorMsg = "Signature required, but cancelled by\n cardholder on PIN pad";			
                        }else{
                            errorMsg = "There was a communication error: "+status;
                        }
                    }
                }

                if (errorMsg.isEmpty()) {					
					String signatureData = response.getSignatureResponse().getSignature().getData();
					String signatureFormat = response.getSignatureResponse().getSignature().getFormat();

                    if(!signatureData.isEmpty()){
                        String msg = "Signature Name:";
                        InputField input = new InputField("signNameInput", null, -1, false);
                        input.setPreferredWidth(20);
                        EDynArray signatureName = EclipseOptionPane.showInputDialog("signName", this.parent_pane, msg, input, "Signature Capture");
                        if(!signatureName.toString().equals("")){
							signature = new TriPosSignature(signatureData, signatureFormat);
                            signature.attachSignatureImage(invoice,signatureName.get(1).toString());
                            if(signature.getHasErrors()){
                               errorMsg = signature.getErrorMsg();
                            }
                        }
                    }else{
						errorMsg = "There was a communication error with the Chip & PIN device." ;
						LOGGER.error(errorMsg + ":" + response.getXmlResponse());
                    }
                }
            }else{
                errorMsg = "A generation number is required.";
            }
            if (!errorMsg.isEmpty()){
                EclipseOptionPane.showErrorMessage("Sig Capture Error", root, errorMsg);
            }

			//Launch the signature capture executable
		} else {
			try {
				Process result = null;
				String pass_order_id = order.getID();
				String invoice_number = order.getField(Ledger.INVOICE_ID);
				if (!invoice_number.equals("")) {
					pass_order_id = pass_order_id + "." + Tools.padRight(invoice_number, '0', 3);
				}
				String[] args = new String[1];
				args[0] = pass_order_id + "\u00fe" + getAccountText() + "\u00fe" + getOrderedBy() + "\u00fe" + "1";
				String signature_capture_path = ClientResources.getSignatureCapturePath();

				if (signature_capture_path != null && !signature_capture_path.equals("")) {
					boolean compare = false;
					result = FileRegistry.runProgramWithoutQuotedArguments(root, signature_capture_path, args,
							compare);
				} 

				// A missing path or no started process gives the launch error.
				if (result == null) {
					String error_msg = "Could not launch the signature capture program.\n"
							+ "If this application has been installed in a non-default location, \n"
							+ "try setting the signature capture path variable in preferences.";
					EclipseOptionPane.showErrorMessage("Sig Capture Error", root, error_msg);
					return;
				}

			} catch (Exception e) {
				String msg = "Error encountered while trying to launch signature capture application from SOETotals menu item.";
				String addlInfo = ErrorLogDialog.showDialog(root, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
	}

    
	/**
	 * Needs a "$" generation and an invoice. When the payment generation has no invoice, the user
	 * picks a payment and it becomes the payment generation; a picked payment with no invoice
	 * stops here. After SOEApplyPayment, a switched generation is selected again unless the user
	 * may apply but not edit.
	 */
	private void doApplyPayment() {
        int apply_tmp = Authorization.getLevel("SOE.PAYMENT.APPLY");
        int edit_tmp  = Authorization.getLevel("SOE.PAYMENT.EDIT");
        boolean apply_ok = apply_tmp != -1;
        boolean edit_ok  = edit_tmp  != -1;
		int new_pgen = payment_gen;
		updateTotals ("",UPDATE_ONLY);
		// Attribute 6 of the order value holds the generation statuses.
		EDynArray statuses = order.getValue().get(6);
        int  pos = Tools.locate("$", statuses, 1, 0);
        if (pos <= 0) {
            EclipseOptionPane.showErrorMessage("NoPaymentExists", root, "No payments exist!");
            return;
        }
        pos = Tools.locate("I", statuses, 1, 0);

        if (pos < 0) {
            EclipseOptionPane.showErrorMessage("NoInvoices", root,"There are no invoices to apply the payment to!");
            return;
        }

        EDynArray invns = order.getAllGensEField(Ledger.INVOICE_ID) ;

        if (invns.get(1, payment_gen).toString().equals("")) {
            payments_dialog.showDialog();
            EDynArray tmp =  new EDynArray(payments_dialog.getSelectedID());
            String new_gen = tmp.get(1, 1, 1).toString();
            boolean is_cc  = Tools.uniBoolean(tmp.get(1, 1, 2));
            String cc_pay_id = "";
            if (is_cc) {
                cc_pay_id = payments_dialog.getSelectedDisplayData().get(1, 1, 1).toString();
            }
            updateTotals(new_gen, this.CHANGE_PAY_GEN, cc_pay_id);

            new_pgen = Tools.uniInt(new_gen);
        }

        // Applying needs an invoice on the chosen payment's generation.
        if (invns.get(1, new_pgen).toString().equals("")) {
            return;
        }

        SOEApplyPayment app = new SOEApplyPayment(order,new_pgen,payment_closed);

        EclipseWindowController.showDialog(root,app, true);

        // Moving to the applied generation is skipped for users who may apply but not edit.
        if (payment_gen != new_pgen && new_pgen != 0) {
            if (!apply_ok || edit_ok) {
                updateTotals("" + new_pgen, this.CHANGE_PAY_GEN);
				return;
            }
        }

        updateTotals("", this.NO_UPDATE);
    }

    /**
     * Edits collection date, time, collector, location and branch. View-only orders make every
     * field read-only, and a card payment with a stored card locks the branch. OK with a date
     * sends COLLECT_INFO and, for a new generation, keeps the branch for new payments; OK without
     * a date, or cancel, restores the saved values.
     */
    private void doChangeCollectionInfo(){
    	InputPanel p = new InputPanel();
        p.setRequestFocusEnabled(false);
        this.setCollectBr(payment_branch);

        if (order.isViewOnly()) {
            collect_pay_dt.setEditable(false);
            collect_time.setEditable(false);
            collect_by.setEditable(false);
            collect_loc.setEditable(false);
            collect_br.setEditable(false);
        } else if (!order.getField(Ledger.CASH_RECEIVED_CREDIT, payment_gen).equals("") && has_cc) {
            collect_br.setEditable(false);
        } else
            collect_br.setEditable(true);

        String collect_dt_sv   = collect_pay_dt.getDisplayString();
        String collect_time_sv = collect_time.getDisplayString();
        String collect_by_sv   = collect_by.getID();
        String collect_loc_sv  = collect_loc.getID();
        String collect_br_sv = collect_br.getID();

        p.add(new JLabel("Payment Date"), collect_pay_dt);
        p.add(new JLabel("Payment Time"), collect_time);
        p.add(new JLabel("Collected By"),  collect_by);
        p.add(new JLabel("Collection Location"), collect_loc);
        p.add(new JLabel("Collection Branch"), collect_br);

        int res = EclipseOptionPane.showConfirmDialog ("CollectionInformation",root,
                p,"Collection Information",EclipseOptionPane.OK_CANCEL_OPTION);

        if (res == EclipseOptionPane.OK_OPTION && !collect_pay_dt.getID().equals("") && !order.isViewOnly()) {
            EDynArray passer = new EDynArray();
            passer.set(1, 1, collect_pay_dt.getID());
            passer.set(1, 2, collect_time.getID());
            passer.set(1, 3, collect_by.getID());
            passer.set(1, 4,collect_loc.getID());
            payment_branch = collect_br.getID();

            if(payment_gen == order.getNumGens()+1) {
            	new_payment_branch = collect_br.getID();
            }

            passer.set(1, 5,payment_branch);
            updateTotals(passer.toString(),this.COLLECT_INFO);
        } else if (res == EclipseOptionPane.OK_OPTION && collect_pay_dt.getID().equals("")) {
            collect_pay_dt.setValue(collect_dt_sv);
            EclipseOptionPane.showErrorMessage("PayDateRequired",
                root,"Payment Date Required.  Changes have not been saved.");
        } else if (res == EclipseOptionPane.CANCEL_OPTION || res == EclipseOptionPane.CLOSED_OPTION) {
            collect_pay_dt.setValue(collect_dt_sv);
            collect_time.setValue(collect_time_sv);
            collect_by.setValue(  collect_by_sv);
            collect_loc.setValue(collect_loc_sv);
            collect_br.setValue(collect_br_sv);
        }
        p.removeAll();
        p = null;
    	
    }
    
    /**
     * An error is shown for customers barred from cards by credit info flag 1.11, or when neither
     * Tools.isElementEnabled nor Tools.isEPAEnabled holds. The address comes from the entity, and
     * the EPA card field is used when EPA is on for the payment branch. A result of "Update"
     * writes the card data back to the entity.
     */
    private void doChangeDefaultCCInformation(){

		String customerID = order.getField(Ledger.PRODUCT_ENTITY);
		Entity entity = new Entity(customerID);

		if(entity.getField(Entity.CREDIT_INFO).toBoolean(1, 11)) {
			String no_cc_msg = "This account is set to not allow credit cards.";
			EclipseOptionPane.showErrorMessage("", parent_content_pane, no_cc_msg);
			return;
		}

		if(!Tools.isElementEnabled() && !Tools.isEPAEnabled()) {
			String no_cc_msg = "This is only supported by Element/EPA Credit Card Processor.";
			EclipseOptionPane.showErrorMessage("", parent_content_pane, no_cc_msg);
			return;
		}

		EDynArray addressOverride = new EDynArray();
		addressOverride.set(1, entity.getField(Entity.NAME));
		addressOverride.set(2, entity.getField(Entity.ADDRESS).get(1, 1));
		addressOverride.set(2, 2, entity.getField(Entity.ADDRESS).get(1, 2));
		addressOverride.set(3, entity.getField(Entity.ZIP_CODE));
		addressOverride.set(3, 2, entity.getField(Entity.CITY));
		addressOverride.set(3, 3, entity.getField(Entity.STATE));
		addressOverride.set(4, entity.getField(Entity.EMAIL_ADDR).get(1, 1));
		addressOverride.set(5, entity.getField(Entity.PHONES).get(1, 1));
		FieldKey CC_POS = Entity.ELEMENT_CC;
		boolean useEpa = false;
		if(Tools.isEPAEnabled() && EPATransaction.checkEPABranch( payment_branch ) ) {
			CC_POS = Entity.EPA_CC;
			useEpa = true;
		}
		EDynArray elementCredit = entity.getField(CC_POS);
		String elementDisplayEntity = new String(entity.getID());

        ElementCreditCardMaint ccm = new ElementCreditCardMaint(elementCredit,
                addressOverride, entity.getAccountManager(),
                false, false, useEpa,true, payment_branch);

        ccm.setStatusBarEntityDisplay("Customer : " + elementDisplayEntity);

		String s = EclipseWindowController.showDialog(parent_content_pane, ccm,true);
		if (s.equals("Update")) {
			entity.setField(CC_POS, elementCredit);
			entity.update(parent_content_pane);
		}
	}

   
    /**
     * Records whether the branch passes validation and installs the matching validation before
     * setting the branch as both ID and display value.
     */
    private  void setCollectBr(String branch){
    	BranchValidation validation = new BranchValidation(-1,false);
		boolean isauthorized = validation.getValidatedValues(branch, new EDynArray());
	
		if (!isauthorized)
			collect_br.setValidation(new BranchValidation(-1, true));
		else
			collect_br.setValidation(validation);
		isPaymentBrAuth = isauthorized;
		collect_br.setValue(branch, branch, false);
		
	}
    
    /**
     * Redisplays without triggers after an UPDATE on an editable order.
     */
    private void doCreditOverride (){
    	if (ledger_gen != null) {
    		SOECreditOverride ovrd = new SOECreditOverride (ledger_gen.getLedger(),order.isViewOnly());
            String ret = EclipseWindowController.showDialog(this.parent_pane, ovrd, true);
            if (!order.isViewOnly() && ret!=null && ret.equals("UPDATE")) {
            	displayInformation(false);
            }
    	}
    }

    /**
     * Restores the initial view-only state, switches ledger_gen to the picked generation,
     * redisplays with triggers and updates the status bar.
     */
    private void doChangeShipDate() {
		if (ledger_gen != null) {
            ShipDatePopup popup = new ShipDatePopup(this.parent_pane,order);
            popup.showDialog();
            String gen = popup.getSelectedID();

			if (gen.equals(""))
				return;

			if (root != null && root instanceof OrderEntry) {
				boolean vOnly = ((OrderEntry) root).getInitViewOnly();
				order.setViewOnly(vOnly);
			}
			ledger_gen.setGen(this.parent_pane, Tools.uniInt(gen));
			displayInformation(true);
			if (root != null && root instanceof OrderEntry) {
				((OrderEntry) root).displayStatusBar(Tools.uniInt(gen));
			}
		}
    }

    private void doChangePayment() {
        payments_popup.show(change_payment);
    }

    /**
     * Needs SOE.PAYMENT.EDIT. When hajocaSite is set, a payment with a transmit date cannot be
     * edited. A numeric selection becomes payment_gen, while "New" restores the new-payment
     * branch; card rows also send their payment id.
     */
    private void doPaymentPopup() {
        // Do not allow to change generation if no edit authorization
        if(!Authorization.checkKey("SOE.PAYMENT.EDIT")) {
            EclipseOptionPane.showErrorMessage("paymentEditError",parent_pane,
                    "You do not have the proper authorization to edit Payments.");
            return;
        }
        // Payments already transmitted for AR posting can't be edited
        if (hajocaSite && !order.isViewOnly()){        	
        	String arId = payments_popup.getSelectedDisplayData().get(1,1,1).toString();
        	String hajocaTransmitDate = Tools.hajocaXmitCheck(arId);
        	if (!hajocaTransmitDate.equals("")){
        		String xmitDate = "";
        		try {
        			xmitDate = Tools.oconv(hajocaTransmitDate, "D4/");
        		}
        		catch (SessionException ex){
        			ex.printStackTrace();
        		}
        		String errMsg = "Payment transmitted on "+xmitDate+". No editing allowed.";
        		EclipseOptionPane.showErrorMessage("PaymentTransmitted",parent_pane, errMsg);
        		return;
        	}
        }


        EDynArray tmp =  new EDynArray(payments_popup.getSelectedID());
        String new_gen = tmp.get(1, 1, 1).toString();
        boolean is_cc  = Tools.uniBoolean(tmp.get(1, 1, 2));
        String cc_pay_id = "";
        if (is_cc) {
        	cc_pay_id = payments_popup.getSelectedDisplayData().get(1, 1, 1).toString();
        }

        if(new_gen != null && Tools.isNumeric(new_gen)){
        	payment_gen = Integer.parseInt(new_gen);
        }else{
        	payment_branch = new_payment_branch;
        }

        updateTotals(new_gen, this.CHANGE_PAY_GEN, cc_pay_id);
    }
    
    /**
     * Runs only when progress billing is allowed and the order is not single invoice. Sends the
     * progress billing update (15) without a redraw and forgets the payment generation. The dialog
     * is shown from the menu every time, but from the box only when it is checked. Then totals,
     * ledger and shipment panes refresh through root cast to OrderEntry, and the dialog's data is
     * cached.
     */
    private void doProgressBilling(InputChangeEvent e){
    	if(validateStatusForProgressBilling() && !Tools.uniBoolean(order.getField(Ledger.SINGLE_INVOICE)) ){
    		boolean viewOnly = root.isViewOnly() || !Authorization.checkKey("AR.PROG.BILL.INQ");
    		ProgressBilling pb = new ProgressBilling(order, currency, viewOnly, getParentPane());
    		this.doUpdate("","15", null, null);
    		clearPaymentGen();
    		if(e == null)
    			EclipseWindowController.showDialog(root,pb, true);
    		else{
    			if(progress_billing_box.isSelected()){
    				EclipseWindowController.showDialog(root,pb, true);
    			}
    		}
    		updateTotals("",NO_UPDATE);
    		((OrderEntry)root).displayLedger();
    		((OrderEntry)root).updateShipmentPane();
    		setProgressBillingComponents();
    		progBillingData = pb.getProgBillData();
    	}else{
    		progress_billing_box.setSelected(false);
    	}
    }
    
    /**
     * Progress-billed orders cannot be single invoice. Unchecking needs SOE.SINGLE.INVOICE level
     * 2, otherwise the box is checked again; checking needs an UNEARN entry in GL auto with an
     * account in attribute 2.
     */
    private void doSingleInvoiceBox(){
    	if(Tools.uniBoolean(order.getField(Ledger.PROGRESS_BILLING))){
    		single_invoice_box.setSelected(false);
    		return;
    	}
    	
    	
        boolean single_invoice = single_invoice_box.isSelected();
        int level = Authorization.getLevel("SOE.SINGLE.INVOICE");

       //   Flipped so it returns to previous setting if not authorized.
        if (!single_invoice && level < 2) {
            setSingleInvoice(true);
            return;
        }

        if (single_invoice) {
            EDynArray gl_array = GLAuto.getGLAuto();
            boolean gl_error = false;
            int pos = Tools.locate("UNEARN", gl_array, 1, 1);
            if (pos > 0) {
                gl_error = gl_array.get(2, pos).toString().equals("");
            }
            else {
                gl_error = true;
            }
            if (gl_error) {
                setSingleInvoice(false);
                EclipseOptionPane.showErrorMessage("UnearnRevenueWarn",
                root, "The \"Uneared Revenue\" account is not defined." );
            }
            else {
                setSingleInvoice(true);
            }
        }
        else {
            setSingleInvoice(false);
        }
    } 
    
    /**
     * Logs cash (s1) and card (s2) use with JAVA.SOE.TOTALS.LOG.ABC, then clears the entry flags
     * whether or not the call failed.
     */
    private void doLogABC(String s1, String s2) {
        OESubroutine sub = new OESubroutine(order, "JAVA.SOE.TOTALS.LOG.ABC", 4, true);
        sub.setParentPane(root);
        try {
            sub.setArg(0, order.getID());
            sub.setArg(1, "" + order.getGen());
            sub.setArg(2, s1);
            sub.setArg(3, s2);
            sub.call();
        } catch (Exception e) {
            String msg = "Error encountered while calling JAVA.SOE.TOTALS.LOG.ABC.";
            String addlInfo = ErrorLogDialog.showDialog(root, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        got_cash = got_check = got_card = false;
    } 
	/**
	 * Reloads SOE.MAX.DIGITS (below 1 becomes 8) and the overpayment record. Locks order freight
	 * and handling on invoiced orders and freight on direct sales, displays, then opens any
	 * requested menu item once.
	 */
	private void doDisplayInformation(boolean do_trigger) {
        max_digits = Tools.readControlRecord("SOE.MAX.DIGITS");

        max_digits_value = max_digits.toInt(1);
        if( max_digits_value < 1 )
        	max_digits_value = 8;
        	
        overpayment_threshold = Tools.readControlRecord("SOE.OVERPAY.THRESHOLD");
        overpayment_percentage = Tools.uniInt(overpayment_threshold.toString(1));
        overpayment_total      = Tools.uniLong(overpayment_threshold.toString(2));
        if (order.getField(Ledger.ORDER_STATUS).equals("I")) {
            ord_handling.setEditable(false);
            ord_freight.setEditable(false);
        } else if (order.isDirectSales()) {
            ord_freight.setEditable(false);
        }
        displayInformation(do_trigger);
        firstDisplay = false;
        openMenuOption();
	}

    /**
     * Only the freight distribution item is handled, and it is cleared so it opens once.
     */
    private void openMenuOption(){
    	switch(menuItemToOpen){
		case "Freight Distribution/Estimation":
			doLaunchOEFreightDistribution();	
			menuItemToOpen = "";
		break;
		}
    }

    /**
     * Blanks every field and drops order, ledger and currency, so updateTotals returns at once
     * until an order is loaded again.
     */
    public void clearAllData() {
    	this.sd_subtotal.setValue("");
    	this.sd_freight.setValue("");
    	this.sd_handling.setValue("");
    	this.sd_tax.setValue("");
    	this.sd_fet.setValue("");
    	this.sd_disc.setValue("");
    	this.sd_payment.setValue("");
    	this.sd_unearned.setValue("");
    	this.sd_total.setValue("");
    	this.pay_due.setValue("");
    	this.pay_cash.setValue("");
    	this.pay_check.setValue("");
    	this.pay_card.setValue("");
    	this.pay_giftcard.setValue("");
    	this.pay_external.setValue("");
    	this.pay_total.setValue("");
    	this.pay_date.setValue("");
    	this.pay_change.setValue("");
    	this.pay_number.setValue("");
    	this.pay_giftcardnumber.setValue("");
    	pay_external_src = "";
    	pay_external_ref = "";
    	pay_external_manual = false;
    	this.pay_preauth.setValue("");
    	this.pay_auth_code.setValue("");
    	this.pay_auth.setText("");
    	this.ord_freight.setText("");
    	this.ord_handling.setText("");
    	this.avail_disc_field.setValue("");
    	this.net_total_field.setValue("");
    	this.ship_date.setValue("");
    	this.collect_pay_dt.setValue("");
    	this.collect_time.setValue("");
    	this.collect_by.setValue("");
    	this.collect_loc.setValue("");
    	this.freight_label.setText("");
    	this.handling_label.setText("");
    	this.oldGiftCardNumber = "";
    	this.currency = null;
    	this.order = null;
    	this.ledger_gen = null;
    	this.pay_info.setValue("");

        this.firstDisplay = true;
    }

    public void setCalledFrom (String callingRoutine){
    	this.calledFrom = callingRoutine;
    }
    
    public void setCheckCreditAuth(boolean checkCreditAuth){
    	this.checkCreditAuth = checkCreditAuth;
    }
    
    /**
     * Shows two lines through getComponent; the two inner labels are what appears, not the outer
     * JLabel.
     */
    private class SplitInfoLabel extends JLabel{
    	private JLabel label1, label2;
    	
    	public SplitInfoLabel(){
    		this("","");
    	}
    	
    	public SplitInfoLabel(String firstRow, String SecondRow){
    		label1 = new JLabel(firstRow);
    		label2 = new JLabel(SecondRow);
    	}
    	
    	 public void setText(String firstRow, String secondRow){
    		 label1.setText(firstRow);
    		 label2.setText(secondRow);
    	 }
    	 
    	 public JPanel getComponent(){
    		 JPanel ret = new JPanel(new GridBagLayout());
        	 GridBagConstraints c = Tools.createConstraints();
        	 c.gridx = 0;
             c.gridy = 1;
             c.gridwidth = 1;
             c.weighty = 1.0;
             ret.add(label1, c);
             c.gridy++;
        	 ret.add(label2, c);
        	 return ret;
    	 }
    }

    
    
	private class ProgressBillingCheckBox extends EclipseCheckBox{
		
		public ProgressBillingCheckBox(String help_id, String text) {
			super(help_id, text);
		}
		
		/**
		 * The colour is updated together with the selected state.
		 */
		public void setSelected(boolean b){//add extra functionality
			setColors(b);
			super.setSelected(b);
		}
		
		/**
		 * Keeps the colour matched to the current selection when the box is enabled or disabled.
		 */
		public void setEnabled(boolean b){
			super.setEnabled(b);
			setColors(isSelected());//always changes color along with whatever the value of checkbox is
		}
		
		/**
		 * Selected shows blue with a hand cursor; unselected shows black with the default cursor.
		 */
		private void setColors(boolean b){
			if(b){
				setForeground(Color.BLUE);
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}else{
				setForeground(Color.BLACK);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
    
    
    /**
     * Clicking the help link builds the order balance dialog on a worker. When doBalance is false
     * the rows come from JAVA.SOE.GET.TOTALS.SUMM (paid-by in argument 6, summary in 10);
     * otherwise they come from the last update.
     */
    private class OrderBalanceHelp extends UserAdditionalInformationPanel{
    	
    	public OrderBalanceHelp( ContentPane parent, String helpId, String shortText, String linkText, EDynArray longDescription ){
    		super(parent, helpId, shortText, linkText, longDescription);
    	}


    	@Override
    	protected void displayInformation(){
    		
    		new EclipseThreadWorker(){
    			@Override
    			protected Void run(){
    				if(!doBalance){
    					try{
    						EclipseSubroutine subr = new EclipseSubroutine( "JAVA.SOE.GET.TOTALS.SUMM", 11);
    						subr.setArg(0, order.getID() );
    						subr.setArg(1, order.getGen());
    						subr.setArg(2,true);
    						subr.setArg(3, calledFrom.equals("CollectPaymentPanel") ? "1" : "");
    						subr.setArg(4, true);
    						subr.call();
    						paidByMsg.setValue(subr.getArg(6));
    						orderSummaryMsg.setValue(subr.getArg(10));    						
    					}catch(Exception e){
    						String msg = "Error encountered when attempting to call \"SOE.GET.TOTALS.SUMMARY\".";
							String addlInfo = ErrorLogDialog.showDialog(SOETotals.this.parent_pane, msg, CLASS_NAME, e );
							LOGGER.error(msg, e, addlInfo );
							return null;
    					}
    				}
    				
    				String title = "Total Order Balance";
    				ContentPane panel = new ContentPane(title);
    				panel.setLayout(new BorderLayout());
    				
    				String orderSummary = "<html><div style='padding:10px; color: black;'>";
    				orderSummary +=  "<table>";//outer table
    				
    				orderSummary += "<tbody>";
    				orderSummary += "<tr>";//first row
    				orderSummary += "<td style='text-align: center;' colspan= '3'>";//first column
    				orderSummary += "<table style='border: 1px solid black;'>";//interior table
    				orderSummary += "<tbody>";
    				
    				orderSummary += "<tr>";
    				orderSummary += "<td style='text-align: center; border-bottom: 1px solid black;' colspan= '2'><span style='color: #0000ff;'><strong>ORDER SUMMARY</strong></span></td>";
    				orderSummary += "</tr>";
    				// All summary rows except the last are label and amount pairs; the last row,
    				// the total, follows with a highlight.
    				int rows = orderSummaryMsg.get(1).dcount(1);
    				
    				for(int i = 1; i <= rows - 1; i++ ){
    					/* Line should look something like this
    					 * <tr>
    					 * <td style = 'text-align: right;'>Subtotal</td>
    					 * <td style = 'text-align: right; padding-left: 15px;><strong>$300.00</strong></td>
    					 * </tr>
    					 */
    					orderSummary += "<tr>";
    					orderSummary += "<td style='text-align: right;'>" + orderSummaryMsg.get(1,i,1) + "</td>";
    					orderSummary += "<td style='text-align: right; padding-left: 15px;'><strong>" + orderSummaryMsg.get(1, i, 2) + "</strong></td>";
    					orderSummary += "</tr>";
    				}
    				
    				orderSummary +=  "<tr>";
    				orderSummary += "<td style='text-align: right; background-color: #c8e7c8; '><strong>"+ orderSummaryMsg.get(1, rows, 1) +"</strong></td>";
    				orderSummary += "<td style='text-align: right; padding-left: 15px; background-color: #c8e7c8; '><strong>"+ orderSummaryMsg.get(1, rows, 2) +"</strong></td>";
    				orderSummary +=  "</tr>";
    				
    				orderSummary += "</tbody>";
    				orderSummary +=  "</table>";//end of interior table
    				
    				orderSummary += "</br>";

					orderSummary += "</td>";
					orderSummary += "</tr>"; //first row closing tag;
					
					
					// Each paid-by row has three columns: label, amount and detail.
					rows = paidByMsg.get(1).dcount(1);
					for(int i = 1; i <= rows; i++ ){ //each paid by line gets its own row
						/* Line should look something like this
    					 * <tr>
    					 * <td>Paid By </td>
    					 * <td style='text-align: right;' data-mce-style='padding-left: 30px;'>$50.00</td>
    					 * <td> CHECK: #24</td>
    					 * </tr>
    					 */
						orderSummary += "<tr>";
						orderSummary += "<td>" + paidByMsg.get(1,i,1) + "</td>";
						orderSummary += "<td style='text-align: right;'>" + paidByMsg.get(1,i,2)+"</td>";
						orderSummary += "<td>" + paidByMsg.get(1,i,3) + "</td>";
						orderSummary += "</tr>";
					}
					
					
					
    				orderSummary += "</tbody>";
    				orderSummary += "</table>";//end of outer table
    				
				orderSummary += "</div></html>";

				ELabel htmlMessage = new ELabel( "htmlLabel" );
				htmlMessage.setForeground( UIManager.getColor( "EclipseLabelValueColor" ) );
				htmlMessage.setText( orderSummary );
				JScrollPane scrollPane = new JScrollPane( htmlMessage );
				scrollPane.setHorizontalScrollBar( null );
				panel.add(scrollPane, "Center");

				EclipseWindowController.showDialog(SOETotals.this.getParentPane(),panel, true);

				return null;
    			}
    			
    		}.runLaterWithoutUI();
    		
    		
    	}
    
    
    
    }
	/**
	 * Field codes sent as argument 6 of JAVA.UPD.SOE.TOTALS to say what changed. View-only orders
	 * send -1 whatever the field is.
	 */
	public static final String NO_UPDATE = "-1";
	public static final String UPDATE_ONLY = "0";
	public static final String SD_FREIGHT = "1";
	public static final String SD_HANDLING = "2";
	public static final String SD_TAX = "3";
	public static final String SD_UNEARNED = "4";
	public static final String ORD_FREIGHT = "5";
	public static final String ORD_HANDLING = "6";
	public static final String PAY_CASH = "7";
	public static final String PAY_CHANGE = "8";
	public static final String PAY_CHECK = "9";
    public static final String CHANGE_PAY_GEN = "10";
    public static final String COLLECT_INFO = "11";
    public static final String CHECK_NUM = "12";
    public static final String GET_PAY_INFO = "13";
    public static final String PAY_GIFTCARD = "14";
    public static final String PROGRESS_BILLING = "15";
    public static final String PAY_CCARD = "16";
    public static final String PAY_EXTERNAL = "17";

    private static final String CLASS_NAME = SOETotals.class.getName();
    private static final Logger LOGGER = Logger.getLogger( CLASS_NAME );

    
    /**
     * Order terms read when a card charge starts and passed to SOECreditAuth2.
     */
    private String	user_default_terms;
}
