/*
 * Shows a window for authorizing a credit card payment against a sales order. The constructors
 * store the order, generation numbers, amounts and flags; initContent then builds an authorization
 * panel, a card-info panel and an AuthCreditCard that takes both and performs the transactions.
 * getExternalMenus creates the menu items that setMenuEnabledStatuses later enables or disables,
 * and actionPerformed maps each item to AuthCreditCard.doAuth with 1 for pre-auth, 2 for authorize
 * or sale and 3 for void. frameOpened loads card data and checks for overpayment, and
 * windowCloseAllowed may authorize or file the card before the window closes.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.AuthCreditCard;
import com.obnedor.addon.creditcard.CreditAuthComponent;
import com.obnedor.addon.creditcard.CreditCard;
import com.obnedor.addon.creditcard.CreditCardSkeleton;
import com.obnedor.addon.creditcard.CreditInfoComponent;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The component and menu fields are null until init and getExternalMenus have run, so the menu,
 * action and close handlers depend on both having been called first.
 */
public class SOECreditAuth2 extends ContentPane implements ActionListener {
    private static final long serialVersionUID = -6274201543343675596L;

    /**
     * Delegates to the nine-argument constructor and then sets the extra fields. isMultipleCCO
     * later keeps Pre-Auth disabled, user_default_terms is compared with the order's terms in
     * frameOpened, and taxAmt is only returned by getTaxAmount.
     */
    public SOECreditAuth2(Ledger order, int gen, int pgen, String ccard_recvd,
            boolean isMultipleCCO, String cc_pay_id, double gen_total,
            boolean disablePaymentAmount, String collection_branch, boolean view_only,
            String user_default_terms, double taxAmt) 
    {
        this(order, gen, pgen, ccard_recvd,cc_pay_id, gen_total, disablePaymentAmount, collection_branch,  view_only);
        this.isMultipleCCO =isMultipleCCO;
        this.user_default_terms = user_default_terms;
        this.taxAmt = taxAmt;
    }
    
    /**
     * Leaves the payment amount enabled through the eight-argument constructor. allowCCUpdate is
     * passed to AuthCreditCard in init, so it must be set before initContent runs; when false,
     * List Cards and Swipe first ask for an override.
     */
    public SOECreditAuth2(Ledger order, int gen, int pgen, String ccard_recvd, 
                String cc_pay_id, double gen_total, String collection_branch, 
                boolean view_only, boolean allowCCUpdate, String user_default_terms)
    {
        this(order, gen, pgen, ccard_recvd, cc_pay_id, gen_total, collection_branch, view_only);
        this.allowCCUpdate = allowCCUpdate;
        this.user_default_terms = user_default_terms;
    }
    
    /**
     * Same as the ten-argument constructor but also stores the tax amount.
     */
    public SOECreditAuth2(Ledger order, int gen, int pgen, String ccard_recvd, 
            String cc_pay_id, double gen_total, String collection_branch, 
            boolean view_only, boolean allowCCUpdate, String user_default_terms, double taxAmt)
    {
        this(order, gen, pgen, ccard_recvd, cc_pay_id, gen_total, collection_branch, view_only);
        this.allowCCUpdate = allowCCUpdate;
        this.user_default_terms = user_default_terms;
        this.taxAmt = taxAmt;
    }
    
    /**
     * Delegates with disablePaymentAmount false, so the charge amount field stays editable.
     */
    public SOECreditAuth2(Ledger order, int gen, int pgen, String ccard_recvd, 
            String cc_pay_id, double gen_total, String collection_branch, boolean view_only)
    {
        this(order, gen, pgen, ccard_recvd, cc_pay_id, gen_total, false, collection_branch,  view_only);
    }
    
    /**
     * Every other constructor ends here. Building the components is left to initContent, so this
     * constructor only records the values that init passes on to them.
     */
    public SOECreditAuth2(Ledger order, int gen, int pgen, String ccard_recvd, 
            String cc_pay_id, double gen_total, boolean disablePaymentAmount, String collection_branch, 
            boolean view_only)
    {
        super(  "Credit Card Default");

        this.order = order;
        this.gen = gen;
        this.pgen = pgen;
        this.gen_total = gen_total;
        this.cc_pay_id = cc_pay_id;

        this.setNoWindowCloseIfUnvalidated(true);

        // The order's entity field gives the customer ID. That customer's credit info later
        // decides whether Save To Customer can be enabled.
        String customerID = order.getField(Ledger.PRODUCT_ENTITY);

        entity = new Entity(customerID);
        this.collection_branch = collection_branch;
        this.ccard_recvd = ccard_recvd;
        this.payAmtDisabled = disablePaymentAmount;
        
        // init reads this back through isViewOnly() and hands it to AuthCreditCard.
        this.setViewOnly(view_only);
    }

    @Override
    public void initContent() {
        this.init();
    }

    /**
     * Recalculates the amount still owed by calling the totals subroutine, then shows this pane as
     * a dialog over parent. Setting auth_on_close makes windowCloseAllowed authorize an
     * unprocessed card instead of filing it.
     */
    public void doDefaultCreditCardCheck(Ledger order, ContentPane parent) {
        
        this.order = order;
        auth_on_close = true;
        try {
            // The subroutine takes 19 arguments. Arguments 0 to 6 are filled in as inputs, and 8
            // (the totals) and 11 (an error message) are read back after the call.
            OESubroutine subr = new OESubroutine(order, "JAVA.UPD.SOE.TOTALS", 19);
            String new_order = "";
            String upd_field = "";
            
            gen = order.getGen();
            
            if (order.isNewItem())
                new_order = (order.isNewItem()) ? "1" : "";
            // A view-only order returns here, before the totals are recalculated and before the
            // dialog is shown.
            if (order.isViewOnly())
                return;
            
            // The payment generation is one more than dcount(1) of field 12 of the order record.
            // For example, a count of 3 gives pgen 4.
            pgen = order.getValue().get(12).dcount(1)+1;
            subr.setArg(0, order.getID());
            subr.setArg(1, (order.isViewOnly()) ? "1" : "");
            subr.setArg(2, "" + gen);
            subr.setArg(3, "" + pgen);
            subr.setArg(4, new_order);
            subr.setArg(5, order.getLogMV());
            subr.setArg(6, upd_field);

            subr.call();

            EDynArray vars = new EDynArray(subr.getArg(8));
            
            String err_msg = subr.getArg(11);
            // An error is shown to the user, but processing carries on with whatever totals came
            // back.
            if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("update_total_err", this, err_msg);
            }
            
            // Positions 25, 20 and 18 of the returned values are read as whole numbers.
            int pay_total = vars.toInt(25);
            int pay_check = vars.toInt(20);
            int pay_cash = vars.toInt(18);
            // The card amount is the total less the check and cash payments. For example, 150 - 20
            // - 30 gives 100.
            gen_total = pay_total - pay_check - pay_cash;
  
            // Java's double-to-string conversion is used, so 100 becomes "100.0".
            ccard_recvd = "" + gen_total;
        } catch (Exception e) {
            String msg = "Error encountered while calling JAVA.UPD.SOE.TOTALS.";
            String addlInfo = ErrorLogDialog.showDialog( this, msg, CLASS_NAME, e );
            LOGGER.error( msg, e, addlInfo );
        }
        // Reached on both success and exception, so the dialog opens even if the subroutine
        // failed.
        EclipseWindowController.showDialog(parent, this, true);
    }

    @Override
    public String getTitle() {
        return "Credit Card Authorization";
    }

    /** Signal that we have external menus. Command the external menus to be prompted and actionPerformed
     * messages to sent to the plugin implementing this.
     ***
     *@return true
     *
     **/
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /** Build the File and Transaction menus for this window.
     ***
     *
     **/
    @Override
    public Component[] getExternalMenus() {
        // Returns two menus, File and Transaction. Save To Customer, Swipe and CVV are created
        // only when neither useElement nor useEpa is set, so those fields stay null otherwise. The
        // authorize items get different labels in the two modes, and actionPerformed accepts both
        // labels.
        EMenu[] menu = new EMenu[2];
        
        menu[0] = new EMenu("File", 'F');
        if (!credit_card.useElement && !credit_card.useEpa) {
            cc_save = menu[0].addItem("Save To Customer", KeyEvent.VK_F7, 0, this);
        }
        menu[0].addSeparator();
        menu[0].addExitItem(this);

        menu[1] = new EMenu("Transaction", 'T');

        if (!credit_card.useElement && !credit_card.useEpa) {
            pre_auth_menu = menu[1].addItem("Pre-Auth", KeyEvent.VK_L, 0, this);
            auth_menu = menu[1].addItem("Authorize", KeyEvent.VK_A, 0, this);
        } else {
            pre_auth_menu = menu[1].addItem("Authorization Only", KeyEvent.VK_L, 0, this);
            auth_menu = menu[1].addItem("Sale", KeyEvent.VK_A, 0, this);            
        }
        void_menu = menu[1].addItem("Void", KeyEvent.VK_O, 0, this);

        menu[1].addSeparator();
        list_menu = menu[1].addItem("List Cards", KeyEvent.VK_L, 0, this);
        manualMenu = menu[1].addItem("Enter Manual/Voice Auth Code", KeyEvent.VK_M, 0, this); 
        
        if (!credit_card.useElement && !credit_card.useEpa) {
            swipe_menu = menu[1].addItem("Swipe", KeyEvent.VK_S, 0, this);
            cvv_menu = menu[1].addItem("Card Verification Value ID", KeyEvent.VK_C, 0, this);
        }

        return menu;
    }

    /** Set the menu enabled status. The EDynArray menus will be valued with all application
     *  supported menu items for this window.
     ***
     *@param menus_ok - the EDynArray of MVs with the menu values to be enabled
     *
     **/
    public void setMenuEnabledStatuses(EDynArray menus_ok, boolean cardChoosen) {
        // Each enabled flag requires that neither the order nor the card reference is view-only.
        // menus_ok positions map to menu items: 1 is Authorize/Manual, 2 is Pre-Auth, 3 is Void, 4
        // is List Cards, 5 is Swipe and 6 is CVV.
        boolean vo = order.isViewOnly();
        boolean ref_vo = credit_card.isReferenceViewOnly();
        // Value 1,11 of the customer's credit info, when true, blocks saving the card to the
        // customer.
        boolean no_cc_save = entity.getField(Entity.CREDIT_INFO).get(1, 11).toBoolean();
        boolean pauth_disable = false;
        
        
        if (credit_card.useElement || credit_card.useEpa)
            pauth_disable = card_info.disablePreauth();
        
        auth_menu.setEnabled(!vo && menus_ok.toBoolean(1) && !ref_vo);
        manualMenu.setEnabled(!vo && menus_ok.toBoolean(1) && !ref_vo && credit_card.isManualOk());
        // Pre-auth is also blocked by the card-info panel in Element/EPA mode and whenever
        // multiple CCO is set.
        pre_auth_menu.setEnabled(!vo && menus_ok.toBoolean(2) && !ref_vo && !pauth_disable && !isMultipleCCO);
        void_menu.setEnabled(!vo && menus_ok.toBoolean(3) && !ref_vo);
        list_menu.setEnabled(!vo && menus_ok.toBoolean(4) && !ref_vo);

        // The same test used in getExternalMenus guards these items, because they are null in
        // Element/EPA mode.
        if (!credit_card.useElement && !credit_card.useEpa) {
            swipe_menu.setEnabled(!vo && menus_ok.toBoolean(5) && !ref_vo);
            cvv_menu.setEnabled(!vo && menus_ok.toBoolean(6) && !ref_vo);
            cc_save.setEnabled(!vo && !no_cc_save && !ref_vo);
        }

        if ((credit_card.useElement || credit_card.useEpa) && cardChoosen)
            credit_card.checkSetAddress();
        
        // This runs after the general rules, so paying on account disables these items whatever
        // menus_ok allowed.
        if (isPayAccountFlag()) {
            pre_auth_menu.setEnabled(false);
            void_menu.setEnabled(false);

            if (!credit_card.useElement && !credit_card.useEpa) {
                swipe_menu.setEnabled(false);
                cc_save.setEnabled(false);
            }
        }
        
        // Once a card is present, the auth code cannot be typed in. The Manual/Voice menu item
        // switches editing back on.
        if (credit_card.has_cc)
            card_auth.setAuthCodeEditable(false);

    }

    /**
     * Returns allowCCUpdate, first asking for an override when it is false. An empty user name
     * from the authorization prompt means the override was refused. A granted override sets the
     * flag to true, so later calls in this window do not ask again.
     */
    private boolean getAuthForCC() {        
        if (!allowCCUpdate) {
            String prompt = "You Are Not Authorized to Change the Credit Card on a Return";
            String auth_user = Authorization.getAuthorization(this, prompt, "OVERRIDE.RETURN.PAYMENT", 1);
            if (auth_user.equals(""))
                allowCCUpdate = false;
            else
                allowCCUpdate = true;
        }
         
        return allowCCUpdate;
    }
    
    /** The implementing class must process all menu item actions messaged to here
     ***
     *@param evt - the ActionEvent returned by any menu items set here
     *
     **/
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Chooses the action by the menu text, so the labels here must match those set in
        // getExternalMenus.
        String command = evt.getActionCommand();

        if (command.equals("Exit")) {
            closeWindow();
        } else if (command.equals("Save To Customer")) {
            credit_card.saveToCustomer();
        } else if (command.equals("List Cards")) {
            if (getAuthForCC()) {
                credit_card.setListCards(true);
                credit_card.initData();
            }
        } else if (command.equals("Card Verification Value ID")) {
            // just a hint - check only for card is present.
            if (credit_card.has_cc)
                credit_card.promptForCVVID(order.getField(Ledger.CVV_ID));
        } else if (command.equals("Swipe")) {
            if (getAuthForCC()) {
                credit_card.readCard();
                credit_card.checkSetAddress();

                card_info.loadCard();
                has_been_updated = true;
            }
        } else if (command.equals("Sale") || command.equals("Authorize")) {
            // The card-info terms check must pass before any authorization.
            if (card_info.check_terms_override()) {
    
                EDynArray menus_ok = credit_card.getMenusOk();
                
                // When pre-auth is not offered (menus_ok position 2 false), the charge is first
                // checked for overpayment against gen_total; otherwise the sale goes ahead without
                // that check.
                if (!menus_ok.toBoolean(2)) {
                    if (CreditCard.checkOverPay(getDialogParent(), card_auth.getChargeAmt(), gen_total, "")) {
                        credit_card.doAuth(2);
                        has_been_updated = true;    
                    }
                }
                else {  
                    credit_card.doAuth(2);
                    has_been_updated = true;
                }
            }
        } else if (command.equals("Authorization Only") || command.equals("Pre-Auth")) {
            if (card_info.check_terms_override()) {
                credit_card.doAuth(1);
                has_been_updated = true;
                
            }
        } else if (command.equals("Void")) {
            // has_been_updated is set whether the user answers yes or no.
            int res = EclipseOptionPane.showConfirmDialog("confirm_void", this, "Do you really want to void this transaction?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (res == EclipseOptionPane.YES_OPTION)
                credit_card.doAuth(3);
            
            has_been_updated = true;
        }

        // The manual auth item's text matches none of the branches above, so it is handled only
        // here, by comparing the event source.
        if (evt.getSource() == manualMenu)
            card_auth.setAuthCodeEditable(true);
    }

    /** Returns false if not allowed to close
     ***
     *@return true if this window can be closed
     *@return false is this window cannot be closed
     *
     **/
    @Override
    public boolean windowCloseAllowed() {
        // Returns whether the window may close, and may authorize or file the card on the way. An
        // expired transaction always lets the window close.
        if (credit_card.isTransactionExpired())
            return true;
        
        // This branch is skipped only when the pane is view-only and a card is present.
        if (!isViewOnly() ||!credit_card.hasCC()) {
            if (!credit_card.hasCC()) {
                // With no card: Yes authorizes, and the window closes only if authorization
                // succeeds, unless the terms check fails, in which case it closes anyway. No
                // closes the window. Cancel keeps it open.
                int result = EclipseOptionPane.showYesNoCancelDialog("AskAuthorize", this, "Do you want to authorize this credit card?");
                if (result == EclipseOptionPane.YES_OPTION) {
                    if (card_info.check_terms_override()) {
                        boolean auth_result = credit_card.doAuthImpl(2,false);
                        has_been_updated = true;
                        return auth_result;
                    }
                } else if (result == EclipseOptionPane.CANCEL_OPTION)
                    return false;
                
                return true;
            } else {
                // With a card and no close-time authorization requested, a missing auth code or a
                // manual sale means the card is filed, and a failed filing keeps the window open.
                if (!auth_on_close && (card_auth.getAuthCode().equals("") || credit_card.isManualSale())) {
                    if (!credit_card.fileIt(true))
                        return false;
                } else if (!credit_card.isProcessed()) {
                    // An unprocessed card with no auth code is pre-authorized (1); with an auth
                    // code it is sent as 0. The window closes whatever the result.
                    if (card_auth.getAuthCode().equals("")) 
                        credit_card.doAuthImpl(1);                       
                    else
                        credit_card.doAuthImpl(0, true);
                }

                return true;
            }
        } else
            return true;
    }

    /** Build the authorization, card and info components and lay them out
     ***
     *
     **/
    public void init() {
        // The two panels are created before AuthCreditCard because its constructor takes both, and
        // set_additional hands them over again as an array.
        this.setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEtchedBorder());
        // A single-column grid stacks the authorization, card and info panels vertically.
        panel.setLayout(new GridLayout(0,1));

        card_auth = new CreditAuthComponent(this, ccard_recvd, gen_total, payAmtDisabled, order);
        card_info = new CreditInfoComponent(this, order, false, true);
        
        credit_card = new AuthCreditCard(  this, order, gen, pgen, cc_pay_id, ccard_recvd, 
                                            entity, card_auth, card_info, collection_branch, isViewOnly(), allowCCUpdate);

        cc_components = new CreditCardSkeleton[2];
        cc_components[0] = card_auth;
        cc_components[1] = card_info;
        credit_card.set_additional(cc_components);

        panel.add(card_auth);
        panel.add(credit_card);
        panel.add(card_info);
        add(panel, BorderLayout.NORTH);
    }


    /** When the window has finished opening do what needs be done
     ***
     *@param e - EclipseFrameEvent
     *
     **/
    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // Loads the card data first, then warns if the default terms, passed through
        // Tools.uniString, differ from the terms on the order.
        String data = Tools.uniString(user_default_terms);

        credit_card.initData();

        if (!data.equals(order.getField(Ledger.TERMS)))
            EclipseOptionPane.showWarningMessage("", this, "The terms override has changed which may have caused the net amount to change.", getTitle());
        
        // The over payment check is skipped when paying on account.
        if (!isPayAccountFlag()) {  
            // A failed overpayment check closes the window right away.
            if (!CreditCard.checkOverPay(getDialogParent(), card_auth.getChargeAmt(), gen_total, ""))
                closeWindow();
        } 
    }

    public boolean isAuthorized() {
        return credit_card.isAuthorized();
    }

    /**
     * True once a swipe or any authorize, pre-auth or void action has run, including a declined
     * void.
     */
    public boolean hasBeenUpdated() {
        return has_been_updated;
    }

    public boolean isPayAccountFlag() {
        return pay_account_flag;
    }

    public void setPayAccountFlag(boolean pay_account_flag) {
        this.pay_account_flag = pay_account_flag;
    }
    
    public boolean getAllowCreditCardSave() {
        return allowCreditCardSave;
    }

    public void setAllowCreditCardSaved(boolean allowCreditCardSave) {
        this.allowCreditCardSave = allowCreditCardSave;
    }
 
    public boolean isOpenedFromCCO() {
        return openedFromCCO;
    }

    public void setOpenedFromCCO(boolean openedFromCCO) {
        this.openedFromCCO = openedFromCCO;
    }
    
    public double getTaxAmount(){
    	return taxAmt;
    }
    
    public EDynArray getTriPosSignAttached() {
        return credit_card.getTriPosSignAttached();
    }
    
    public EDynArray getEpaSignAttached() {
        return credit_card.getEPASignAttached();
    }
    
    /** Variables */
    protected boolean has_been_updated = false;
    /**
     * Set by doDefaultCreditCardCheck; windowCloseAllowed uses it to choose between authorizing
     * and filing.
     */
    protected boolean auth_on_close = false;
    /**
     * When true, paying on account disables Pre-Auth, Void, Swipe and Save, and skips the
     * overpayment check in frameOpened.
     */
    protected boolean pay_account_flag = false;
    protected boolean payAmtDisabled = false;
    protected boolean allowCreditCardSave = false;
    // whether the credit auth window is opened from the CCO window or not
    protected boolean openedFromCCO = false;
    private boolean isMultipleCCO = false;
    
    protected int level;
    protected CreditCardSkeleton [] cc_components;
    protected AuthCreditCard credit_card;
    protected CreditAuthComponent card_auth;
    protected CreditInfoComponent card_info;
    protected Ledger order;
    protected int gen;

    protected Component pre_auth_menu;
    protected Component auth_menu;
    protected Component void_menu;
    protected Component list_menu;
    protected Component cvv_menu;
    protected Component swipe_menu;
    protected Component cc_save;
    protected Component manualMenu;
    /**
     * Payment generation, recomputed in doDefaultCreditCardCheck and passed to AuthCreditCard in
     * init.
     */
    protected int pgen;
    /**
     * The amount expected on the card, used for overpayment checks and as the authorization
     * panel's starting amount.
     */
    protected double gen_total;
    protected String cc_pay_id = "";
    protected String ccard_recvd;
    private String collection_branch;
    protected Entity entity;
    /**
     * Starts as true, so only constructors that pass false make List Cards and Swipe ask for an
     * override.
     */
    private boolean allowCCUpdate = true;
    private String user_default_terms = "";
    private double taxAmt = 0.0;
    private static final String CLASS_NAME = SOECreditAuth2.class.getName();
    private static final Logger LOGGER = Logger.getLogger( CLASS_NAME );
}
