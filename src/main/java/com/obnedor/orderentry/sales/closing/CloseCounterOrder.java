/*
 * Runs the close-counter-order screen, which lays out three child panels side by side (order
 * selection, payment collection and signature capture) and coordinates them through
 * OrderCloseEvent callbacks, menu commands and ORDER_VIEWED messages. initContent must run first,
 * because getExternalMenus, frameOpened and the event handlers all reach into the panels it
 * creates. Selecting a single order or a batch of orders feeds order and generation IDs into the
 * payment and signature panels. Menu enablement is then toggled as payment is chosen, signed and
 * applied or cancelled. Shared flags such as isMulti, singleMulti, multiCn and collectCashOvrd
 * carry the current mode between callbacks and are reset once payment is applied.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseGlassPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.imaging.ImagingException;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.orderentry.sales.SOEHeatNumbers;
import com.obnedor.orderentry.utils.OrderLocation;
import com.obnedor.queues.WillCallOrderQueue;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.business.orderentry.model.SignatureImageAttachment;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/*
 * This class is the parent of all other processing in the close counter order business process. 
 * Children are created that provide editors for both selecting orders and collecting payments. 
 * These children communicate to CloseCounterOrder via an action listener implementation. The 
 * CloseCounterOrder adds all children views to the content pane and maintains relational data 
 * between the children views.    
 */
public class CloseCounterOrder extends ContentPane implements OrderCloseListener, ActionListener, MessageListener {  
	private static final long serialVersionUID = 1L; 

	/**
	 * Left-hand panel; its loaded order ID, generation ID, ship-to and bill-to feed the other two
	 * panels.
	 */
	private OrderSelectionPanel selectOrder;  
	private CollectPaymentPanel collectPayment; 
	private SignaturePanel signatureCapture; 
	/**
	 * Dialog from the most recent CLOSE_MULTIPLE event; later runs read its customer number back
	 * through getCN.
	 */
	private CloseMultipleOrders closeMultiple;
	private WillCallOrderQueue wcoq;

	/**
	 * Orders chosen for a multi-order close, each entry an "orderID.invoice" string, walked by
	 * doSelectMultiple and by APPLY_PAYMENT.
	 */
	private EDynArray selectedOrderList = new EDynArray();
	/**
	 * Rebuilt on each APPLY_PAYMENT with one attachment per order that SignaturePanel returns one
	 * for.
	 */
	private ArrayList<SignatureImageAttachment> signatureList = new ArrayList<>();
	/**
	 * Set while several orders are closed together; most single-order selection events return
	 * early while it is true.
	 */
	private boolean isMulti = false; 
	private boolean singleMulti = false;//true only for 1 order left of multiselection of orders

	private JLabel messageLabelCredit;
	EMenuItem cancelMenu;
	EMenuItem willCallMenu;
	EMenuItem editOrderMenu;
	EMenuItem selectPaymentMenu;
	EMenuItem selectTermsMenu;
	EMenuItem openTotalsMenu;
	EMenuItem cashOverrideMenu;
	EMenuItem refreshSelectMenu;
	EMenuItem resetBrowserMenu;
	ECheckBoxMenuItem chromiumBrowserMenu;
	EMenuItem saveSettingsMenu;

	/**
	 * Order ID handed to the selection panel at startup; it is also the screen identifier used by
	 * contentEquals.
	 */
	private String initialOrderID = "";
	/**
	 * Customer number shared by the orders in a multi-order close; an empty string means no
	 * multi-order customer is set.
	 */
	private String multiCn = "";
	private String creditMsg;
	private String creditMsgDet;
	/**
	 * "orderID.invoice" of the last ORDER_SELECTED_LOAD, used to drop a repeated load of the same
	 * order; SELECT_NEW_ORDER clears it.
	 */
	private String lastOid = ""; 

	private boolean orderHasPrinted = false;
	/**
	 * True while the cash-override menu is disabled (COLLECT_CASH_OVRD with a value other than
	 * "1"); while true, APPLY_PAYMENT skips its payment-type check.
	 */
	private boolean collectCashOvrd = false;

	/**
	 * Key under which the user's Chromium choice is stored as a "1" or "0" screen setting.
	 */
	private static final String USER_SCREEN_SETTINGS = "CCO.CHROMIUM.ENABLED";
	/**
	 * Last stored or loaded browser setting; setUserScreenDefaults compares against it so that it
	 * saves only on change.
	 */
	private EDynArray screenDefaults;

	private static final Logger sLogger = Logger.getLogger(CloseCounterOrder.class);

	@Override
	public ContentPane getMessageReceiverContentPane() {
		return this;
	}

	public CloseCounterOrder() {
		this("");
	}

	public CloseCounterOrder(String initialOrderID) {
		this.initialOrderID = initialOrderID;
		this.orderHasPrinted = false;
	}

	/**
	 * Starts in multi-order mode, so frameOpened calls doSelectMultiple on this list and customer
	 * right away.
	 */
	public CloseCounterOrder(EDynArray initialOrders, String cn) {
		this.selectedOrderList = initialOrders;
		this.orderHasPrinted = false;
		this.multiCn = cn;
		this.isMulti = true;
	}

	/**
	 * Indicates that this pane supplies its own menus.
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}


	/**
	 * Builds three menus, or four when web signature is enabled, and stores the items in fields
	 * that frameOpened and the event handlers later enable and disable. The command texts given
	 * here are the strings menuActionPerformed compares against.
	 */
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[!signatureCapture.isWebSignatureEnabled() ? 3 : 4];
		menus[0] = new EMenu("File", 'F', this);
		cancelMenu = menus[0].addItem("Cancel Payment", 0, 0, this);
		willCallMenu = menus[0].addItem("Will Call Order Queue", 0, 0, this);
		if (signatureCapture.isWebSignatureEnabled()) {
			saveSettingsMenu = menus[0].addItem("Save Browser Setting", 0, 0, this);
		}
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E', this);
		editOrderMenu = menus[1].addItem("Edit Order", 'E', 0, this);
		refreshSelectMenu = menus[1].addItem("Refresh Orders", 'R', 0, this);

		menus[2] = new EMenu("Payment", 'P', this);
		selectPaymentMenu = menus[2].addItem("Select Payment Type", 'P', 'Y', this);
		selectTermsMenu = menus[2].addItem("Select Terms", 'T', 'T', this);
		menus[2].addSeparator();
		openTotalsMenu = menus[2].addItem("Open Totals Screen", 0, 0, this);
		cashOverrideMenu = menus[2].addItem("Override Cash Required", 0, 0, this);

		if (signatureCapture.isWebSignatureEnabled()) {
			menus[3] = new EMenu("Signature Options", 'B', this);
			resetBrowserMenu = menus[3].addItem("Reset Browser", 'R', 'R', this);
			chromiumBrowserMenu = menus[3].addCheckBoxItem("Chromium Browser Enabled", "Chromium Browser Enabled", 'U', 0, this, false, true);
		}
		return menus;
	}

	protected boolean isCPAmountDue() {
		return this.collectPayment.isAmountDue();
	}


	@Override
	public void initContent() {
		// The panels are created before any layout, and each registers this pane as its listener
		// so that its events reach orderCloseActionPerformed.
		selectOrder = new OrderSelectionPanel(this, initialOrderID);
		selectOrder.addOrderCloseListener(this);
		selectOrder.addBorder("Enter or Select Order"); 

		collectPayment = new CollectPaymentPanel(this);
		collectPayment.addOrderCloseListener(this); 
		collectPayment.addBorder("Collect Payment"); 
		if (!multiCn.equals("")){
			collectPayment.setMultiCn(multiCn);
		}

		signatureCapture = new SignaturePanel(this, SignaturePanel.isSignatureEnabled(), SignaturePanel.Mode.CLOSE_COUNTER_ORDER.getName()); 
		signatureCapture.addOrderCloseListener(this); 
		signatureCapture.addBorder("Finalize Order"); 
		// Signature capture stays disabled until an order is selected and a payment method is
		// chosen.
		signatureCapture.setAllBodyEnabled(false);

		// All three panels share one row, with equal weights so that they split the width evenly.
		this.setLayout(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.gridx = 0;
		gc.gridy = 0; 
		gc.weightx = 0.3;
		gc.weighty = 0.3;
		gc.fill = GridBagConstraints.BOTH;
		this.add(selectOrder, gc); 

		gc.gridx++;
		this.add(collectPayment, gc); 

		gc.gridx++;
		this.add(signatureCapture, gc); 
	}


	@Override
	public String getTitle() {
		return "Close Counter Order";
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {

		// Initial menu state is applied later on the Swing side; payment-related items start
		// disabled until an order is loaded.
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				cancelMenu.setEnabled(false);
				willCallMenu.setEnabled(true);
				selectPaymentMenu.setEnabled(false);
				selectTermsMenu.setEnabled(false);
				openTotalsMenu.setEnabled(false);
				cashOverrideMenu.setEnabled(false);
				collectPayment.setAllBodyEnabled(false);
				if (signatureCapture.isWebSignatureEnabled()) {
					saveSettingsMenu.setEnabled(true);
					resetBrowserMenu.setEnabled(false);
					chromiumBrowserMenu.setEnabled(false);
					chromiumBrowserMenu.setSelected(true);
					// The control record sets the site default for Chromium, and
					// getUserscreenDefaults may then replace it with the user's saved choice.
					// enableChromium is called only when the user's choice differs from the site
					// default.
					Boolean disableDefaultBrowser = Tools.uniBoolean(Tools.readControlRecord("", "CCO.DISABLE.CHROMIUM", true));
					chromiumBrowserMenu.setSelected(!disableDefaultBrowser);
					getUserscreenDefaults();
					if (!disableDefaultBrowser != chromiumBrowserMenu.isSelected()) {
						signatureCapture.enableChromium(chromiumBrowserMenu.isSelected());
					}					
				}
				return null;
			}
		}.runLaterWithSwingUI();

		selectOrder.frameOpened(e);
		// Registration is paired with removal in frameClosed; messageReceived handles this type.
		MessageDispatcher.addMessageListener("ORDER_VIEWED", this);


		OrderLocation oeLocation = new OrderLocation();
		// If no valid order-entry location is found, the window closes before any multi-order
		// processing starts.
		boolean isGoodLoc = oeLocation.findOELocation(this, true);
		if (!isGoodLoc){
			this.closeWindow();
			return;
		}

		if (isMulti){
			collectPayment.setIsMulti(true); 
			doSelectMultiple();
		}
	}

	/**
	 * Manages input/interactions and event broadcasts from children.
	 */
	@Override
	public void orderCloseActionPerformed(OrderCloseEvent e) {
		// Children send an event ID plus a string value; for the toggle events, the value "1"
		// means enable.
		CloseCounterEventType eventID = e.getEventID(); 
		String eventValue = e.getValue();

		switch (eventID) {
		case EDIT_ORDER:
			this.editSelectedOrder();
			break;
		case CLOSE_MULTIPLE:
			// With no customer yet, a new batch is seeded from the loaded order's ship-to. The
			// loaded order is added as the first entry only if it exists and has no errors; its
			// generation is found by locating the loaded GID among the ledger's GEN_ID values, and
			// its invoice ID is padded to width 3 by Tools.padRight.
			if (multiCn.equals("")){
				multiCn = selectOrder.getShipToLoaded();
				selectedOrderList = new EDynArray();
				if(!selectOrder.getOrderIDLoaded().equals("")&&!selectOrder.isOrderErrors()){
					String invn="";
					Ledger ledg = Ledger.readLedger(this, selectOrder.getOrderIDLoaded(), true, new EDynArray());
					int gen = Tools.locate(selectOrder.getOrderGIDLoaded(), ledg.getAllGensEField(Ledger.GEN_ID), 1, 0);
					ledg.setGen(gen);
					invn=ledg.getEField(Ledger.INVOICE_ID).toString();
					invn = Tools.padRight(invn, '0', 3);
					selectedOrderList.set(1, selectOrder.getOrderIDLoaded()+"."+invn);
				}
			}else{
				if (closeMultiple != null){
					multiCn = closeMultiple.getCN();
				}
			}
			singleMulti = false;
			closeMultiple = new CloseMultipleOrders(multiCn,selectedOrderList); 
			// Only the "update" result applies the dialog's choices; any other result just clears
			// multiCn.
			String s = EclipseWindowController.showDialog(this, closeMultiple,true,true);
			if ("update".equals(s)){
				isMulti = true;
				this.collectPayment.setIsMulti(true);
				selectedOrderList = closeMultiple.getReturnData();
				if (Tools.trim(selectedOrderList, '\u00fd').equals("")){
					collectPayment.displayUserMessage(true);
					collectPayment.setAllBodyEnabled(false);
					collectPayment.setIsMulti(false);
					selectOrder.clearValues(); 
					selectOrder.setAllBodyEnabled(true); 
					selectOrder.bodyActivated(); 
					selectOrder.refreshHistoryTable();
					selectedOrderList = new EDynArray();
					isMulti = false;
					multiCn = "";
				}else{
					// One or zero orders left turns off multi mode. A single remaining order is
					// loaded normally and singleMulti is set, so SELECT_NEW_ORDER keeps being
					// ignored.
					if (selectedOrderList.dcount() <= 1){
						isMulti = false;
						this.multiCn = "";
						collectPayment.setIsMulti(false);
						collectPayment.setMultiCn("");
						selectOrder.refreshHistoryTable();
						selectOrder.setEditOrderEnabled(true);
						if (selectedOrderList.dcount() == 1){
							selectOrder.setOrderID(selectedOrderList.toString(1, 1));
						}else {
							selectOrder.setOrderID("");
						}
						singleMulti =  true;
					}else {
						// Two or more orders keep multi mode, take the customer number from the
						// dialog and reset the cash override before reloading the batch.
						multiCn = closeMultiple.getCN();
						collectPayment.setMultiCn(multiCn);
						doSelectMultiple();
						collectCashOvrd = false;
					}
					if (isMulti){
						selectOrder.setEditOrderEnabled(false);
					} else {
						selectOrder.setEditOrderEnabled(true);
					}
				}
			}else{
				multiCn = "";}
			break;
		case SELECT_NEW_ORDER:
			// Capture is stopped and cleared first in every case. The rest is skipped in multi
			// mode, and for a single order left from a multi selection, so the batch is not
			// discarded.
			signatureCapture.stopCapturing();
			signatureCapture.clearData();
			if (isMulti || singleMulti){ 
				return;
			}
			// A lock taken for payment is released before the panels go back to their idle,
			// disabled state.
			if (collectPayment.isOrderLocked()) {
				collectPayment.unlockOrder();
				selectOrder.setDisplayOrderUnlocked();
			}
			this.selectOrder.setAllBodyEnabled(true);
			this.collectPayment.setAllBodyEnabled(false);
			selectPaymentMenu.setEnabled(false);
			if (signatureCapture.isWebSignatureEnabled()) {
				resetBrowserMenu.setEnabled(false);
				chromiumBrowserMenu.setEnabled(false);
			}
			this.collectPayment.resetDisplay();
			this.signatureCapture.setAllBodyEnabled(false);
			this.signatureCapture.setOrderedByInfo(new EDynArray(), false, false, false); 
			cancelMenu.setEnabled(false);
			lastOid = "";
			break;
		case ORDER_HOVER:
			// Hovering only previews the order in both panels without enabling payment, and is
			// ignored during a multi-order close.
			if (isMulti){
				return;
			}
			signatureCapture.stopCapturing();
			selectOrder.setAllBodyEnabled(true);
			collectPayment.setActiveOrderID(selectOrder.getOrderIDLoaded(),selectOrder.getOrderGIDLoaded(),selectOrder.getShipToLoaded(),selectOrder.getOrderErrors());
			signatureCapture.setActiveOrderID(selectOrder.getOrderIDLoaded(),selectOrder.getOrderGIDLoaded(),
					selectOrder.getShipToLoaded(),selectOrder.getBillToLoaded(),selectOrder.getOrderInvoiceNumberLoaded());
			collectPayment.refreshData(); 
			signatureCapture.setOrderedByInfo(collectPayment.getOrderedByData(), collectPayment.isOrderedByValidated(), collectPayment.isOrderedByRequiredByCustomer(), collectPayment.isSignedByRequired());
			break;
		case ORDER_SELECTED:
			signatureCapture.stopCapturing();
			if (isMulti){ 
				return;
			}
			this.selectOrder(false);
			collectPayment.updateSignaturePanel();
			break;

		case ORDER_SELECTED_LOAD:
			// Builds "orderID.invoice" with the invoice padded to width 3; a load identical to the
			// last one returns before any work.
			String oid = selectOrder.getOrderIDLoaded() + "." + Tools.padRight(selectOrder.getOrderInvoiceNumberLoaded(), '0', 3);
			if (!lastOid.isEmpty() && oid.equals(lastOid)) {
				return;
			}
			// lastOid is updated before the multi check, so a repeated load is still recognized
			// after a multi-order close.
			lastOid = oid;
			signatureCapture.stopCapturing();
			if (isMulti){ 
				return;
			}
			this.selectOrder(true);
			break;

		case PAYMENT_METHOD_SELECTED: 
			// Once a payment method is picked, the order is shown locked and selection and editing
			// are blocked; only Cancel Payment can undo this.
			selectOrder.setDisplayOrderLocked();
			selectOrder.setBodyEnabled(false);
			editOrderMenu.setEnabled(false);
			cancelMenu.setEnabled(true);
			signatureCapture.startCapturing(); 
			break;

		case PAYMENT_METHOD_CHANGED: 
			// Switching to ACCOUNT releases the selection panel and disables Cancel Payment again.
			if (collectPayment.getPaymentType().equals(CollectPaymentPanel.PaymentMethod.ACCOUNT.toString())) {
				selectOrder.setDisplayOrderUnlocked();
				selectOrder.setBodyEnabled(true);
				cancelMenu.setEnabled(false);
			}
			break;


		case ENABLE_SIGNATURE_CAPTURE: 
			signatureCapture.startCapturing();
			// The second flag passed to the signature panel is true when the payment type matches
			// ACCOUNT or ZERODUE.
			if(signatureCapture.isEPASignature()){
				signatureCapture.setBtnEnabledForEpa(true, collectPayment.getPaymentType().matches(CollectPaymentPanel.PaymentMethod.ACCOUNT.toString()) ||
						collectPayment.getPaymentType().matches(CollectPaymentPanel.PaymentMethod.ZERODUE.toString()));
			}else if(signatureCapture.isTriPosSignature()){
				signatureCapture.setBtnEnabledForTripos(true, collectPayment.getPaymentType().matches(CollectPaymentPanel.PaymentMethod.ACCOUNT.toString()) ||
						collectPayment.getPaymentType().matches(CollectPaymentPanel.PaymentMethod.ZERODUE.toString()));
			} 
			break;


			//from  collect payment to signature panel
		case FINALIZE_SIGNATURE: 
			// Signature and print finalization differ only in whether ordered-by entry is enabled
			// and which focus target is requested.
			signatureCapture.setSignatureRequired(true);
			signatureCapture.setPrintAllowed(true, true);
			signatureCapture.requestPanelFocus(false);
			break;
		case FINALIZE_PRINT: 
			signatureCapture.setSignatureRequired(true);
			signatureCapture.setPrintAllowed(true, true);
			signatureCapture.setOrderedByEnabled(true);
			signatureCapture.requestPanelFocus(true);
			break;
		case FINALIZE_DISABLE:
			// A second disable request is ignored once printing is already off.
			if (!signatureCapture.isPrintAllowed()) {
				// printing is already disabled
				return;
			}
			signatureCapture.setPrintAllowed(false);
			break;

		case APPLY_PAYMENT: 
			String orderId = "";
			SignatureImageAttachment signature = null;
			signatureList = new ArrayList<SignatureImageAttachment>();
			// Builds the order key for each order in the batch, or the one loaded order, and
			// gathers its signature image; one imaging failure aborts the whole payment before
			// anything is applied.
			int x = isMulti ? selectedOrderList.dcount() : 1;
			for (int i = 1; i <= x; i++){
				orderId = isMulti ? selectedOrderList.get(i).toString() : selectOrder.getOrderIDLoaded() + "." + selectOrder.getOrderInvoiceNumberLoaded();
				try {
					signature = SignaturePanel.getSignatureAttachment(orderId, signatureCapture);
					if (signature != null) {
						signatureList.add(signature);
					}
				} catch (ImagingException ie) {
					EclipseOptionPane.showErrorMessage("Unable to attach image", this, ie.getMessage());
					sLogger.error("Unable to attach signature", ie);
					return;
				}
			}

			// Payment types other than ACCOUNT and ZERODUE need a collected payment with a nonzero
			// type, unless collectCashOvrd is set.
			if (!collectPayment.getPaymentType().equals(CollectPaymentPanel.PaymentMethod.ACCOUNT.toString()) && !collectPayment.getPaymentType().equals(CollectPaymentPanel.PaymentMethod.ZERODUE.toString())) {
				if(!collectCashOvrd) {
					if(collectPayment.getPayment() == null || collectPayment.getPayment().getPaymentType() == 0) {
						EclipseOptionPane.showErrorMessage("invalidPaymentType", this, "Invalid payment method selected");
						sLogger.error("Invalid payment method selected");
						return;
					} 
				}
			}
			EDynArray printOptionInfo = signatureCapture.getPrintOption();
			if (printOptionInfo.equals("")) {  
				return;
			}
			// After payment is applied, every panel and flag goes back to idle. The order is
			// released, COE is deactivated, the selection is refreshed, and multi mode,
			// singleMulti and multiCn are cleared so the next order starts fresh.
			collectPayment.applyPayment(signatureList, signatureCapture.getOrderedByEntered(), printOptionInfo);
			collectPayment.setAllBodyEnabled(false);

			selectPaymentMenu.setEnabled(false);
			signatureCapture.setAllBodyEnabled(false);
			selectedOrderList = new EDynArray();
			setOrderHasPrinted();
			collectPayment.displayUserMessage(true);
			selectOrder.setDisplayOrderUnlocked();
			selectOrder.setBodyEnabled(true);
			editOrderMenu.setEnabled(true);
			selectOrder.refreshData();
			signatureCapture.clearData(true);
			signatureCapture.clearActiveOrders();
			cancelMenu.setEnabled(false);
			COEManager.getInstance().deactivateCCO();
			collectPayment.releaseOrder();
			isMulti = false;
			singleMulti = false;
			collectPayment.setIsMulti(false);
			collectPayment.setMultiCn("");
			multiCn = "";
			break;


		case APPLY_CREDIT_CARD: 
			cancelMenu.setEnabled(false);
			break;

		case COLLECT_BODY_INFO: 
			// The value "1" enables the totals item. Terms also require user authorization, so an
			// unauthorized user never gets Select Terms.
			boolean enabled = eventValue.equals("1") ? true : false;
			openTotalsMenu.setEnabled(enabled);
			selectTermsMenu.setEnabled(collectPayment.isUserTermAuthorized() ? enabled : false);
			break;
		case COLLECT_CASH_OVRD:
			enabled = eventValue.equals("1") ? true : false;
			cashOverrideMenu.setEnabled(enabled);
			collectCashOvrd = !enabled;
			break;
		case ORDER_LOCK_ERROR: 
			collectPayment.setAllBodyEnabled(false);
			signatureCapture.cancel();
			signatureCapture.setAllBodyEnabled(false);
			editOrderMenu.setEnabled(true);
			break; 

		case ENABLE_TRIPOS_SIGN_CAPTURE:
			// Capture is started only when no signature has been taken yet, choosing the EPA path
			// over TriPos when both report true.
			if(signatureCapture.isEPASignature() && !signatureCapture.hasSignature()){
				signatureCapture.setEnabledEpaSignCapt(collectPayment.getPaymentType());
				signatureCapture.startCapturing();
			}else if(signatureCapture.isTriPosSignature() && !signatureCapture.hasSignature()){
				signatureCapture.setEnabledTriPosSignCapt(collectPayment.getPaymentType());
				signatureCapture.startCapturing();
			}
			break;
		case SET_TRIPOS_SIGN_CAPTURE:
			// Only a CREDIT payment restores the device-captured signature state from the payment
			// panel.
			if(signatureCapture.isEPASignature() && collectPayment.getPaymentType().matches(CollectPaymentPanel.PaymentMethod.CREDIT.toString())){
				signatureCapture.setEnabledEpaSignCapt(CollectPaymentPanel.PaymentMethod.CREDIT.toString());
				signatureCapture.setEPACapturing(collectPayment.getEPASignAttached());
			}else if(signatureCapture.isTriPosSignature() && collectPayment.getPaymentType().matches(CollectPaymentPanel.PaymentMethod.CREDIT.toString())){
				signatureCapture.setEnabledTriPosSignCapt(CollectPaymentPanel.PaymentMethod.CREDIT.toString());
				signatureCapture.setTriPosCapturing(collectPayment.getTriPosSignAttached());
			}
			break;
		case ENABLE_BTN_TRIPOS_SIGN_CAPTURE:
			enabled = eventValue.equals("1") ? true : false;
			if(signatureCapture.isEPASignature()){
				signatureCapture.setBtnEnabledForEpa(enabled, true);
			}else{
				signatureCapture.setBtnEnabledForTripos(enabled, true);
			}
			break;
		}
	}

	/**
	 * Splits "orderID.invoice" and trims '0' from the invoice part with Tools.trim before matching
	 * it against the ledger's INVOICE_ID values. It returns the GEN_ID of the matching generation.
	 */
	private String getGID(String oid) {
		final String orderID = Tools.field(oid, ".", 1);
		String invn = Tools.field(oid, ".", 2);

		Ledger ledg = Ledger.readLedger(this, orderID, true, new EDynArray());
		invn = Tools.trim(invn, '0', 1);
		int gen = ledg.getAllGensEField(Ledger.INVOICE_ID).locate(invn, 1, 0);
		String gid = ledg.getAllGensEField(Ledger.GEN_ID).get(1, gen).toString();
		return gid; 
	}

	/**
	 * Handles multiple order selection.  
	 */
	public void doSelectMultiple() {
		String desc="";
		// The customer description is left blank when the conversion raises a SessionException.
		if (!multiCn.equals("")){
			try {
				desc=Tools.oconv(multiCn, "TENTITY;X;1;1");
			} catch (SessionException ex) {
				ex.printStackTrace();
			}
		}
		selectOrder.setCustomerFieldValue(desc); 
		selectOrder.setOrderID("*Multiple Orders Selected*"); 
		selectOrder.setEditOrderEnabled(false);
		collectPayment.startMulti();
		collectPayment.setOnAccountAllowed(true);

		// For each "orderID.invoice" entry, resolves its generation and sends it to both panels,
		// then adds a payment line. The credit check runs only while on-account stays allowed, so
		// the first order that fails stops further checks and keeps payment-method selection
		// disabled.
		for (int i = 1; i <= Tools.dcount(selectedOrderList, '\u00fe'); i++) {
			String currentOrder = selectedOrderList.get(i,1).toString();
			String orderId = Tools.field(currentOrder, ".", 1);
			String genId = getGID(currentOrder);

			if (collectPayment.getOnAccountAllowed()) {
				collectPayment.paymentMethodEnabled(false);
				creditCheck(orderId, genId);
			}
			//send order
			collectPayment.setActiveOrderID(orderId, genId, multiCn, selectOrder.getMultiOrderErrors(currentOrder, genId));
			signatureCapture.setMultiOrderIDS(orderId, genId, multiCn, selectOrder.getBillToLoaded(), currentOrder);
			collectPayment.addMultiPayment();
		}

		// The history table is cleared because the selection panel now shows only the batch
		// marker, not one order.
		selectOrder.clearHistoryTable();
		collectPayment.refreshMulti();
		signatureCapture.setOrderedByInfo(collectPayment.getOrderedByData(), collectPayment.isOrderedByValidated(), collectPayment.isOrderedByRequiredByCustomer(), collectPayment.isSignedByRequired());
		// setBodyEnabled returns false when the batch has errors; in that case payment menus stay
		// off and an error dialog explains why.
		boolean was_enabled = collectPayment.setBodyEnabled(true);

		if (was_enabled) {
			selectPaymentMenu.setEnabled(true);
			if (signatureCapture.isWebSignatureEnabled()) {
				if (!chromiumBrowserMenu.isSelected()) {
					resetBrowserMenu.setEnabled(true);
				}
				chromiumBrowserMenu.setEnabled(true);
			}
			collectPayment.bodyActivated();
		} else {
			String err_msg = "There are errors preventing the order from being shipped.\nThe errors are displayed in red in the Collect Payment area.";
			EclipseOptionPane.showErrorMessage("CCO-OrderError", this, err_msg);
		}

	}


	/**
	 * Opens the currently selected order for editing.
	 */
	protected void editSelectedOrder() {
		String orderID = this.selectOrder.getOrderIDLoaded();
		String invNum =  this.selectOrder.getOrderInvoiceNumberLoaded();
		// The invoice number is located among the ledger's generations. A negative result falls
		// back to generation 0, and the dialog opens only when an order ID is loaded.
		Ledger orderLedger = Ledger.readLedger(this, orderID, true, new EDynArray());
		int gen =Tools.locate(invNum, orderLedger.getAllGensField(Ledger.INVOICE_ID),1, 0);
		if(gen < 0) gen = 0; 
		if (!orderID.equals("")) {
			OrderEntry oe = new OrderEntry("S", orderID, false, gen);
			EclipseWindowController.showDialog(this, oe, true, true); 
		} 
	}

	/**
	 * Manages input/interactions resulting from menu events. 
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		menuActionPerformed(evt);
	}

	public void menuActionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// Cancel Payment is tested on its own, so it runs without entering the else-if chain
		// below.
		if (cmd.equals("Cancel Payment")) {
			this.cancelPayment();
		}
		if(cmd.equals("Will Call Order Queue")){ 
			wcoq = new WillCallOrderQueue(this) ;
			EclipseWindowController.createWindow(this, wcoq);
		}else if (cmd.equals("Save Browser Setting")) {
			setUserScreenDefaults();	
		}else if (cmd.equals("Edit Order")) {
			this.editSelectedOrder();
		}else if (cmd.equals("Refresh Orders")) {
			this.selectOrder.refreshData(); 
		}else if (cmd.equals("Select Payment Type")) {
			this.collectPayment.paymentRequestFocus();
		}else if (cmd.equals("Select Terms")) {
			this.collectPayment.termsRequestFocus();
		}else if (cmd.equals("Open Totals Screen")) {
			this.collectPayment.openTotalsScreen();
		}else if (cmd.equals("Override Cash Required")) {
			this.collectPayment.overrideCashRequired();
		}else if (cmd.equals("Reset Browser")) {
			this.signatureCapture.resetBrowser();
		}  else if (cmd.equals("Chromium Browser Enabled")) {
			signatureCapture.enableChromium(chromiumBrowserMenu.isSelected());
			resetBrowserMenu.setEnabled(!chromiumBrowserMenu.isSelected());
		}else if (cmd.equals("Exit")) {
			// Exit cancels a payment in progress first, which is when Cancel Payment is enabled.
			if (cancelMenu.isEnabled()){
				this.cancelPayment();
			}
			this.closeWindow();
		}
	}

	protected void cancelPayment() {
		// Card payments already collected are not voided here, so the user may jump to the totals
		// screen to void them before the order is released.
		if(collectPayment.wasCreditCardPaymentCollected()){
			String msg = "Any credit card payments collected for this order will not be\u00fe" +
					"voided by canceling the payment. Credit card payments must\u00fe" +
					"be voided in Sales Order Entry. Would you like to open \u00fe" +
					"the Totals tab now to void the payments?"; 
			int ans = EclipseOptionPane.showConfirmDialog("CCO-Continue-Cancel", this, msg, "Close Counter Order", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (ans == EclipseOptionPane.YES_OPTION) {
				this.collectPayment.openTotalsScreen(); 
			}
		}
		collectPayment.releaseOrder();
		collectPayment.resetDisplay();
		collectPayment.setAllBodyEnabled(false);

		selectPaymentMenu.setEnabled(false);
		signatureCapture.cancel(); 
		signatureCapture.setAllBodyEnabled(false);
		selectOrder.setDisplayOrderUnlocked();
		selectOrder.setBodyEnabled(true);
		editOrderMenu.setEnabled(true);
		selectOrder.refreshData();
		cancelMenu.setEnabled(false);
	}

	private void selectOrder(boolean refresh) {
		// On-account is reset to allowed for each new order, and then creditCheck may revoke it
		// before the order is handed to the panels.
		collectPayment.setOnAccountAllowed(true);
		String orderId = selectOrder.getOrderIDLoaded();
		String genId = selectOrder.getOrderGIDLoaded();
		String shipTo = selectOrder.getShipToLoaded();
		
		
		creditCheck(orderId, selectOrder.getOrderGIDLoaded());
		collectPayment.setActiveOrderID(orderId, genId, shipTo, selectOrder.getOrderErrors());
		signatureCapture.setActiveOrderID(orderId, genId, shipTo, selectOrder.getBillToLoaded(), selectOrder.getOrderInvoiceNumberLoaded()); 
		// Only ORDER_SELECTED_LOAD and setOrderID pass true to reload payment data; ORDER_SELECTED
		// relies on the data already shown.
		if (refresh) {
			collectPayment.refreshData();
		}
		// Terms stay enabled for every payment type except ACCOUNT.
		if(!CollectPaymentPanel.PaymentMethod.ACCOUNT.matches(collectPayment.getPaymentType().toString())) {
			collectPayment.setOrderTermsEnabled(true);
		}
		signatureCapture.setOrderedByInfo(collectPayment.getOrderedByData(), collectPayment.isOrderedByValidated(), 
				collectPayment.isOrderedByRequiredByCustomer(), collectPayment.isSignedByRequired());
		boolean was_enabled = collectPayment.setBodyEnabled(true);

		if (was_enabled) {
			selectPaymentMenu.setEnabled(true);
			collectPayment.bodyActivated();
		} else { 
			String err_msg = "There are errors preventing the order from being shipped.\nThe errors are displayed in red in the Collect Payment area.";
			EclipseOptionPane.showErrorMessage("CCO-OrderError", this, err_msg);
		}
		// After the panels are set up, the summary is activated, missing heat numbers are
		// requested, and the cash override is cleared for the new order.
		COEManager.getInstance().activateCCOSummary(orderId, 1);
		getHeatNumbers(orderId);
		collectCashOvrd = false; 
		if (signatureCapture.isWebSignatureEnabled()) {
			if (!chromiumBrowserMenu.isSelected()) {
				resetBrowserMenu.setEnabled(true);
			}
			chromiumBrowserMenu.setEnabled(true);		
		}
	}
	
	/**
	 * Opens the heat-number dialog when any item on the order's current generation has
	 * PROD_PRINT_MTR set to "1" but an empty HEAT_NUM. The scan stops at the first such item.
	 */
	private void getHeatNumbers(String oid) {
		boolean required = false;
		Ledger activeOrder = Ledger.readLedger(this, oid, true, new EDynArray());
		if (activeOrder != null) {
			EDynArray items = activeOrder.getEField(Ledger.ITEMS_ON_GEN, activeOrder.getGen()).raise(2);
			int cnt = Tools.dcount(items, '\u00fe');
			for (int x = 1; x <= cnt; x++) {
				LedgerDetail det = LedgerDetail.readLedgerDetail(oid, items.get(x).toString());
				if (det.getField(LedgerDetail.PROD_PRINT_MTR).equals("1")) {
					if (det.getField(LedgerDetail.HEAT_NUM).isEmpty()) {
						required = true; 
						break;
					}
				}
			}
		}

		if (required) {
			SOEHeatNumbers dialog = new SOEHeatNumbers(activeOrder, false); 
			EclipseWindowController.showDialog(this, dialog, true); 
		}		
	}

	private void creditCheck(String oid, String gid) {		
		// Each check installs a new label on the payment panel, so a message from an earlier order
		// is not carried over.
		messageLabelCredit = new JLabel();
		collectPayment.setmessageCreditLabel(messageLabelCredit);

		messageLabelCredit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
					showMessagecredit(); 
				}
			}
		});
		messageLabelCredit.setHorizontalTextPosition(SwingConstants.LEFT);

		// The subroutine takes the order and generation in arguments 0 and 1, and returns a short
		// message in 3 and details in 4.
		EclipseSubroutine subr = new EclipseSubroutine( "JAVA.SOE.CREDIT.CHECK", 5);
		subr.setArg(0, oid);
		subr.setArg(1, gid);

		try {
			subr.call();
		} catch (SessionException e) {
			sLogger.error("Error encountered while calling JAVA.SOE.CREDIT.CHECK", e);
			this.creditMsg = "";
			this.creditMsgDet = "";
			collectPayment.setOnAccountAllowed(false);
			return;
		}	

		this.creditMsg = subr.getArg(3);
		this.creditMsgDet = subr.getArg(4);

		// Any message blocks on-account and shows a clickable warning, except "Paid By Credit
		// Card" with no details, which leaves on-account as it was.
		if(!creditMsg.equals("") && !(creditMsg.equals("Paid By Credit Card") && creditMsgDet.equals("")))
		{
			collectPayment.setOnAccountAllowed(false);
			messageLabelCredit.setIcon(ImageLoader.getImageIcon("exclaim_yield_transparent.png"));
			messageLabelCredit.setToolTipText("Click to display reasons");
			messageLabelCredit.setText(creditMsg);
			collectPayment.setmessageCreditLabel(messageLabelCredit);		
		}
	}


	/**
	 * Manages input/interactions based on received messages.
	 */
	@Override
	public void messageReceived(MessageEvent e) {
		if (sLogger.isDebugEnabled()) {
			sLogger.debug("Received message of type " + e.getType());
		}
		// A viewed order refreshes the screen only when its ID is present and no order is locked
		// for payment, so a payment in progress is not reloaded underneath the user.
		if (e.getType().equals("ORDER_VIEWED")) {
			final String orderId = e.getMessageData().toString(1,1,1);
			if (sLogger.isDebugEnabled()) {
				sLogger.debug("Message ORDER_VIEWED, order ID=(" + orderId + ")");
			}
			if (!orderId.equals("") && !collectPayment.isOrderLocked()) {
				selectOrder.refreshHistoryTable();
				selectOrder.setOrderEditedFlag(false);
				collectPayment.refreshData();
			} else {
				sLogger.debug("Order ID is empty or an existing order is locked. Message ignored.");
			}							
		}
	}

	/**
	 * Marks that an order has been printed.
	 */
	public void setOrderHasPrinted(){
		orderHasPrinted = true; 
	}

	/**
	 * Indicates whether an order has been printed.
	 */
	public boolean hasOrderPrinted(){
		return orderHasPrinted;
	}

	/**
	 * Sets the order ID selection programmatically. 
	 * @param orderID for the order to be selected
	 */
	public void setOrderID(String orderID) {
		selectOrder.setOrderID(orderID); 
		this.selectOrder(true);
	}

	/**
	 * Sets the order ID selections programmatically.
	 * @param orderList
	 * @param cn
	 */
	public void setMultiOrderIds(EDynArray orderList, String cn) {
		selectedOrderList = orderList;
		isMulti = true;
		collectPayment.setIsMulti(true);
		multiCn = cn;
		collectPayment.setMultiCn(multiCn);
		this.doSelectMultiple();
	}

	/**
	 * Used to indicate if the currently selected order is in the locked state. 
	 */
	public boolean isOrderLocked() { 
		return collectPayment.isOrderLocked();
	}

	/**
	 * Implemented in order to provide duplicate document handling. If an 
	 * instance or clone of the window already exists, the existing window will
	 * be activated for the new event.
	 */
	@Override
	public boolean contentEquals(Object src) {
		if (src instanceof CloseCounterOrder) {
			CloseCounterOrder cco = (CloseCounterOrder) src;
			// The same instance is never a duplicate. Other windows match only when both have the
			// same non-empty initial order ID, so windows opened without one never match.
			if (this.equals(cco)) return false; 
			if (cco.getScreenIdentifier().equals(this.getScreenIdentifier()) && !getScreenIdentifier().equals("")) { 
				return true; 
			} 
		} 
		return false; 
	}

	/**
	 * Required for internal implementation of contentEquals. 
	 */
	public String getScreenIdentifier() { 
		String s = ""; 
		if (this.initialOrderID != null && !initialOrderID.equals("")) {
			s += initialOrderID; 
		}
		return s;  
	}

	@Override
	public void frameClosed(EclipseFrameEvent e) { 
		MessageDispatcher.removeMessageListener("ORDER_VIEWED", this);
		// On close, the listener is removed, unpaid multi-order charges are cancelled, and the
		// order and signature device are released before COE is deactivated.
		selectOrder.setEnabled(false); 
		if (collectPayment.getChargeNotPaid()) {
			collectPayment.makeMultiOrder(CollectPaymentPanel.MultiStep.CANCEL);
		}
		this.collectPayment.releaseOrder();
		signatureCapture.stopCapturing();
		signatureCapture.removeListeners();
		COEManager.getInstance().deactivateCCO();
	}
	private void showMessagecredit(){
		// Details appear on a left click only when no popup is open and the credit check returned
		// detail text; the glass pane must exist, so the window has to be visible.
		if(!this.isVisiblePopup () && !creditMsgDet.equals("")) {
			EclipseGlassPane gp = this.getGlassPane();
			if (gp == null) throw new IllegalStateException("Cannot show message before visible"); 
			gp.showMessage(creditMsgDet, -1, 20);
		}
	}

	/**
	 * Retrieves screen defaults for a specific user.  
	 */
	protected void getUserscreenDefaults() {
		// A saved setting overrides the menu's current state. With none saved, the current state
		// is recorded as the baseline for setUserScreenDefaults.
		String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
		if (!(defaults.equals(""))) {
			screenDefaults = new EDynArray(defaults).raise(1);
			chromiumBrowserMenu.setSelected(Tools.uniBoolean(screenDefaults.get(1)));
		} else {
			screenDefaults = new EDynArray();
			screenDefaults.set(1, chromiumBrowserMenu.isSelected() ? "1" : "0");
		}
	}

	/**
	 * Saves the user's browser setting if it changed.
	 */
	protected void setUserScreenDefaults() {
		EDynArray userDefaults = new EDynArray();
		userDefaults.set(1, 1, chromiumBrowserMenu.isSelected() ? "1" : "0");
		
		// Writes and saves only when the Tools.uniBoolean reading of the new value differs from
		// that of the stored defaults, then makes the new value the baseline.
		if (!(Tools.uniBoolean(userDefaults) == Tools.uniBoolean(screenDefaults))) {
			setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1).toString());
			saveScreenSettings();
			screenDefaults = userDefaults;			
		}
	}

}
