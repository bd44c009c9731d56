/*
 * Collects payment for one counter order, or for several orders paid together, and drives the
 * close-counter flow around it. Picking a method in `paymentMethod` swaps in that method's inputs,
 * locks the orders through the `OrderInformationService` endpoint and recalculates the amount due
 * from the `payment` (single) or `paymentList` (multi) objects, which also carry terms and amounts
 * back to the service. `applyPayment` posts the payments, then prints, emails or logs the ship
 * ticket and releases the locks. Callers set the active order IDs before `refreshData`; in multi
 * mode they call `startMulti`, then `addMultiPayment` once per order, then `refreshMulti`.
 * Progress is reported to the surrounding screen through `fireOrderCloseEvent`, which decides
 * which finalize step is offered next.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.addon.creditcard.CreditCardDefault2;
import com.obnedor.addon.creditcard.epa.EPATransaction;
import com.obnedor.client.ClientResources;
import com.obnedor.email.EmailSetup;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.framework.webserviceutilities.XmlConverter;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OETotalsDialog;
import com.obnedor.orderentry.sales.SOECreditAuth2;
import com.obnedor.orderentry.sales.SOEOverpaymentThreshold;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.util.SolarWebServiceUtilities;
import com.intuit.dms.business.customer.api.CustomerCreditServiceResults;
import com.intuit.dms.business.orderentry.api.OrderInformationService;
import com.intuit.dms.business.orderentry.api.OrderServiceResults;
import com.intuit.dms.business.orderentry.model.SignatureImageAttachment;
import com.intuit.dms.business.orderentry.model.SignatureImageList;
import com.intuit.dms.framework.domainobjects.customer.CustomerCredit;
import com.intuit.dms.framework.domainobjects.orderentry.OrderGen;
import com.intuit.dms.framework.domainobjects.orderentry.Payment;
import com.intuit.dms.framework.domainobjects.system.Printer;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Receives its own field edits through `inputValueChanged` and its button clicks through
 * `actionPerformed`; most state changes start in one of those two methods.
 */
public class CollectPaymentPanel extends BodyPanel implements InputChangeListener, ActionListener {

	/**
	 * Multi-order card payment counts as set up only when values 1, 2 and 4 of the
	 * `CCO.PAY.MULTI.ORDERS` control record are all non-empty. `displayPaymentPanel` uses that
	 * flag to drop Credit Card from the multi-order choices, and `displayUserMessage` uses it to
	 * choose its warning.
	 */
	public CollectPaymentPanel(ContentPane pane) {
		super(pane, new GridBagLayout());
			//Check if Addon Pays Multiple Orders by CC is enabled.
			EDynArray multiData = Tools.readControlRecord("CCO.PAY.MULTI.ORDERS");
			if ( !multiData.toString(1).isEmpty() && !multiData.toString(2).isEmpty() && !multiData.toString(4).isEmpty() ) {
				multiCCSetup = true;
			}else
				multiCCSetup = false;
			
			// Read once here, so the user's right to edit terms is fixed for the life of the
			// panel; `setOrderTermsEnabled` refuses to enable terms without it.
			termsAllowed = Authorization.checkKey( "SOE.PAYMENT.TERMS.EDIT" );

	}

	@Override
	public ContentPane getContentPane() {
		return null;
	}

	@Override
	protected void init() {
		//top panel
		orderTotalField = new JLabel("$0.00");
		orderTotalField.setHorizontalTextPosition(JLabel.CENTER);
		orderTotalField.setHorizontalAlignment(JLabel.CENTER);
		float size = orderTotalField.getFont().getSize2D();
		orderTotalField.setFont(orderTotalField.getFont().deriveFont(size+3).deriveFont(Font.BOLD));


		amountDueField = new JLabel("$0.00");
		amountDueField.setHorizontalTextPosition(JLabel.CENTER);
		amountDueField.setHorizontalAlignment(JLabel.CENTER);
		// Gives the boxed `amountDue` a value before `setAmountDue` first runs; comparisons such
		// as `amountDue > 0` unbox it and would throw on null.
		amountDue = Tools.uniDouble( amountDueField.getText().trim() );

		amountDueLabel = new JLabel("Amount Due");
		size = amountDueField.getFont().getSize2D();
		// The amount-due label takes its own size plus 3, in the order-total label's bold font, so
		// both headline figures look the same.
		amountDueField.setFont(orderTotalField.getFont().deriveFont(size+3).deriveFont(Font.BOLD));

		JPanel orderPanel = new JPanel(new BorderLayout());
		orderPanel.add(new JLabel("Order Total"), BorderLayout.NORTH);
		JPanel orderTotalPanel = new JPanel(new BorderLayout());
		orderTotalPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		orderTotalPanel.add(orderTotalField, BorderLayout.CENTER);
		orderPanel.add(orderTotalPanel, BorderLayout.CENTER);

		JPanel amountPanel = new JPanel(new BorderLayout());
		amountPanel.add(amountDueLabel, BorderLayout.NORTH);
		orderAmountPanel = new JPanel(new BorderLayout());
		orderAmountPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		orderAmountPanel.add(amountDueField, BorderLayout.CENTER);
		amountPanel.add(orderAmountPanel, BorderLayout.CENTER);

		JPanel dollarPanel = new JPanel(new GridLayout(1,2));
		dollarPanel.add(orderPanel);
		dollarPanel.add(amountPanel);
		dollarPanel.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));

		//lower panel
		cashReceived = generateCashReceived();

		checkReceived = generateCheckReceived();

		checkNumber= generateCheckNumber();

		giftCardReceived = generateGiftCardReceived();

		giftCardNumber = generateGiftCardNumber();

		creditCardReceived = generateCreditCardReceived();

		creditCardAuth = generateCreditCardAuth();

		creditCardButton = generateCreditCardButton();


		// The list of allowed choices is set later by `displayPaymentPanel`, once the customer's
		// credit is known; until then the field holds the EMPTY text "Select Method".
		paymentMethod = new InputField("f1", new DataValidation(),  -1, true);
		paymentMethod.setPreferredWidth(10);
		paymentMethod.addInputChangeListener(this);
		paymentMethod.setValue(PaymentMethod.EMPTY.toString());
		
		// Edits to terms go to `inputValueChanged`, which calls `setNewTerms` to have the service
		// recompute the amount due.
		orderTerms = new InputField("f2", new Validation("TERMS,1", "MCU"), -1, true);
		orderTerms.addInputChangeListener(this);

		InputPanel paymentMethodPanel = new InputPanel();
		paymentMethodPanel.add("Payment Method", paymentMethod);
		paymentMethodPanel.add("Terms", orderTerms);

		messagePanel = new JPanel(new BorderLayout());
		messageLabel = new JLabel();
		messagePanel.add(messageLabel, BorderLayout.CENTER);

		// Empty holder whose single child is swapped by `substituteCurrentPaymentPanelImpl`
		// whenever the payment method changes.
		cashPanelParent = new JPanel(new GridBagLayout());

		goTotals = new EButton("Order Totals", "Open Totals Screen");
		cashOverride = new EButton("Cash Override", "Override Cash Required");

		goTotals.addActionListener(this);
		cashOverride.addActionListener(this);
		
		status_bar = new EclipseStatusBar();
		currency_field = new ELabel( "currency" );
		// The currency slot stays blank, and red, until `getOrderPaymentInfo` finds a currency on
		// the payment.
		status_bar.add( "", currency_field, 20, 0.2 );
		currency_field.setText("");
		currency_field.setForeground(Color.red);
		currency_field.setOpaque( true );
		// Starts empty so `isOrderErrors` can call `size()` before `setActiveOrderErrors` supplies
		// the real list.
		orderErrors = new ArrayList<>();

		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setBorder(BorderFactory.createTitledBorder("Detailed Payment"));
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(2, 5, 2, 5);
		gc.gridy = 0;
		gc.gridx = 0;
		gc.anchor = GridBagConstraints.WEST;
		gc.weighty = 0.5;
		
		buttonPanel.add(new JLabel("Need to take multiple kinds of payments?"), gc);
		gc.gridy = 1;
		buttonPanel.add(goTotals, gc);
		gc.gridy = 2;
		buttonPanel.add(cashOverride, gc);
		
		// Top block holds the method and terms inputs above the two amount figures; the message
		// label fills the centre; the bottom block holds the method inputs, the detailed-payment
		// buttons and the status bar.
		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(paymentMethodPanel, BorderLayout.NORTH);
		p1.add(dollarPanel, BorderLayout.SOUTH);

		JPanel p2 = new JPanel(new BorderLayout());
		p2.add(cashPanelParent, BorderLayout.NORTH);
		p2.add(buttonPanel, BorderLayout.CENTER);
		p2.add(status_bar, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(p1, BorderLayout.NORTH);
		add(messagePanel, BorderLayout.CENTER);
		add(p2, BorderLayout.SOUTH);

		setBorder(BorderFactory.createEmptyBorder(10, 1, 1, 1));

	}

	/**
	 * Like the other `generate…` helpers, the new field takes the current `bodyInfoEnabled` state
	 * and reports edits to this panel; `updatePaymentPanel` calls these under
	 * `bodyInfoEnabledMonitor` so that state is read consistently.
	 */
	private InputField generateGiftCardNumber() {
		InputField giftCardNumber = new InputField("Gift Card Number");
		giftCardNumber.setEnabled(bodyInfoEnabled);
		giftCardNumber.addInputChangeListener(this);
		return giftCardNumber;
	}

	private NumberInput generateGiftCardReceived() {
		// Negatives are allowed here and in the other amount inputs, so a refund or reversal can
		// be entered; `setAmountDue` then shows it as a refund or overpayment.
		NumberInput giftCardReceived = new NumberInput( "giftCardRecieved", 2, 2, true );
		giftCardReceived.setNegativesAllowed(true);
		giftCardReceived.setEnabled(bodyInfoEnabled);
		giftCardReceived.addInputChangeListener(this);
		return giftCardReceived;
	}

	/**
	 * The caption follows `hasCreditCard`, just as `actionPerformed` does when the button is
	 * clicked: with the add-on the button opens `payWithCreditCard`, without it
	 * `displayCreditCardInfo`.
	 */
	private EButton generateCreditCardButton() {
		EButton creditCardButton;
		if(this.hasCreditCard())
		{
			creditCardButton = new EButton("Credit Card", "Pay With Credit Card");
		}else{
			creditCardButton = new EButton("creditCardInfo", "Credit Card Info");
		}
		creditCardButton.setEnabled(bodyInfoEnabled);
		creditCardButton.addActionListener(this);
		return creditCardButton;
	}

	private InputField generateCreditCardAuth() {
		InputField creditCardAuth = new InputField( "creditAuth" );
		creditCardAuth.setEnabled(bodyInfoEnabled);
		creditCardAuth.addInputChangeListener(this);
		return creditCardAuth;
	}

	private NumberInput generateCreditCardReceived() {
		NumberInput creditCardReceived = new NumberInput( "f5", 2, 2, true );
		creditCardReceived.setNegativesAllowed(true);
		creditCardReceived.setEnabled(bodyInfoEnabled);
		creditCardReceived.addInputChangeListener(this);
		return creditCardReceived;
	}

	private InputField generateCheckNumber() {
		InputField checkNumber = new InputField("Check Number");
		checkNumber.addInputChangeListener(this);
		checkNumber.setEnabled(bodyInfoEnabled);
		return checkNumber;
	}

	private NumberInput generateCheckReceived() {
		NumberInput checkReceived = new NumberInput( "f4", 2, 2, true );
		checkReceived.setNegativesAllowed(true);
		checkReceived.addInputChangeListener(this);
		checkReceived.setEnabled(bodyInfoEnabled);
		return checkReceived;
	}

	private NumberInput generateCashReceived() {
		NumberInput cashReceived = new NumberInput( "f3", 2, 2, true );
		cashReceived.setNegativesAllowed(true);
		cashReceived.addInputChangeListener(this);
		cashReceived.setEnabled(bodyInfoEnabled);
		return cashReceived;
	}
	
	/**
	 * Add-on 9 decides between the card dialog in `payWithCreditCard` and the manual Auth Number
	 * and Credit Amount fields built in `updatePaymentPanel`.
	 */
	private boolean hasCreditCard() {
		return AddOnProducts.isAddOnEnabled( 9 );
	}

	/**
	 * Builds the input panel for the given payment method and substitutes it
	 * for the current one.
	 * @param method Payment method to build the panel for
	 */
	protected void updatePaymentPanel(PaymentMethod method) {
		// Each call builds a fresh `InputPanel` and fresh field objects, replacing the field
		// references. Anything typed into the old fields is therefore gone. ACCOUNT, ZERODUE and
		// EMPTY match no branch and produce an empty panel, which clears the method area.
		InputPanel cashPanel = new InputPanel();

		// Field creation reads `bodyInfoEnabled`; holding the same monitor that
		// `setBodyInfoEnabled` writes under keeps a half-applied enable state out of the new
		// fields.
		synchronized ( bodyInfoEnabledMonitor ) {
			if (method.equals(PaymentMethod.CASH)) {
				cashReceived = generateCashReceived();
				cashPanel.add("Cash Amount", cashReceived);
			}
			else if (method.equals(PaymentMethod.CHECK)) {
				checkNumber = generateCheckNumber();
				checkReceived = generateCheckReceived();
				cashPanel.add("Check Number", checkNumber);
				cashPanel.add("Check Amount", checkReceived);
			}
			else if (method.equals(PaymentMethod.CREDIT)) {
				if (! this.hasCreditCard()) {
					creditCardAuth = generateCreditCardAuth();
					creditCardReceived = generateCreditCardReceived();

					cashPanel.add("Auth Number", creditCardAuth);
					cashPanel.add("Credit Amount", creditCardReceived);
				}
				creditCardButton = generateCreditCardButton();
				// The card button is added for either add-on state; only the auth and amount
				// fields depend on it.
				cashPanel.add("", creditCardButton);
			}
			else if (method.equals(PaymentMethod.GIFTCARD)) {
				giftCardNumber = generateGiftCardNumber();
				giftCardReceived = generateGiftCardReceived();

				cashPanel.add("Gift Card Number", giftCardNumber);
				cashPanel.add("Gift Card Amount", giftCardReceived);
			}
		}

		// The panel is published in a field and attached later on the event thread, so only the
		// most recently built panel is ever shown.
		this.cashPanel = cashPanel;
		this.substituteCurrentPaymentPanel();
	}

	private void substituteCurrentPaymentPanel() {
		Runnable doRun = new Runnable() {
			public void run() {
				substituteCurrentPaymentPanelImpl();
			}
		};

		SwingUtilities.invokeLater(doRun);
	}

	private void substituteCurrentPaymentPanelImpl() {
		// Read once into a local, so a newer panel published by `updatePaymentPanel` cannot change
		// the reference partway through this swap.
		InputPanel cashPanel = this.cashPanel;

		if ( cashPanel == null ) {
			return;
		}

		// If two swaps are queued before either runs, the first attaches the latest panel and the
		// second finds it already attached, so it skips the remove, re-add and revalidate.
		if ( !cashPanelParent.isAncestorOf(cashPanel) ) {
			cashPanelParent.removeAll();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.CENTER;
			cashPanelParent.add( cashPanel, gbc );
			this.revalidate();
		}
	}
	/**
	 * Switches to the given payment method. Moving away from an empty or on account
	 * selection locks the order first; otherwise the panel is changed on the event
	 * dispatch thread.
	 */
	private void changePaymentSelection( final PaymentMethod addMethod ) {
		// Reselecting the current method does nothing, so `setBodyInfoEnabled` can reset the
		// selection without redrawing.
		if ( addMethod == currentMethod ) {
			return;
		}

		// Leaving EMPTY or ACCOUNT for a real method needs the order locked first; `lockOrder`
		// then calls `changePaymentPanel` on success or shows EMPTY on failure. `lockOrder` does
		// nothing when the order is already locked or no service endpoint can be reached, and then
		// the panel is not changed here. Moving from EMPTY to ACCOUNT changes nothing here.
		if ( addMethod != PaymentMethod.EMPTY &&
				( currentMethod == PaymentMethod.EMPTY ||
				  currentMethod == PaymentMethod.ACCOUNT ) ) {

			if ( addMethod != PaymentMethod.ACCOUNT ) {
				this.lockOrder( addMethod );
			}
			// Lock Order already changes the payment panel.
		}
		else {
			// Other switches only redraw. The work runs directly when already on the event thread
			// and is queued otherwise; PAYMENT_METHOD_CHANGED is fired only for a real method, not
			// for a reset to EMPTY.
			Runnable doRun = new Runnable() {
				public void run() {
					changePaymentPanel( addMethod );
					if ( addMethod != PaymentMethod.EMPTY ) {
						fireOrderCloseEvent( CloseCounterEventType.PAYMENT_METHOD_CHANGED, "" );
					}
				}
			};

			if ( SwingUtilities.isEventDispatchThread() ) {
				doRun.run();
			}
			else {
				SwingUtilities.invokeLater( doRun );
			}
		}
	}
	/**
	 * Used by `applyPayment` for multi-order card payments when the card add-on is off. It hands
	 * the transaction ID, the generation, the next generation number, the payment amount and the
	 * typed auth number to `JAVA.SOE.CREDIT.AUTH.UPD`. A failing call is only logged, and
	 * `applyPayment` still goes on to post the payments.
	 */
	private void doNoCCPayment() {
		//This processes the payment like the CC DLL would.
		Ledger order = Ledger.readLedger( contentPane, payment.getOrderID(), false, null );
		
		// `gen` is what `Tools.locate` returns for the payment's generation ID against the
		// ledger's GEN_ID values; `pgen` is one more than the ledger's generation count, i.e. the
		// next generation number.
		int gen = Tools.locate(payment.getGid(), order.getAllGensEField(Ledger.GEN_ID), 1, 0);
		
		int pgen = order.getNumGens() + 1;
		// Positions in `passer` are read by the subroutine; positions not set here are passed
		// empty.
		EDynArray passer = new EDynArray();
		passer.set(1, multiOrderID);
		passer.set(2, gen);
		passer.set(3, pgen);
		passer.set(5, payment.getPaymentAmount());
		passer.set(12, payment.getCreditCardAuthNumber());
		
		try
		{
			OESubroutine subr = 
				new OESubroutine( order, "JAVA.SOE.CREDIT.AUTH.UPD", 15, true);
			subr.setArg(0,"5");
			subr.setArg(1, passer);
			subr.setArg(3, multiOrderID);
			subr.call();
		}
		catch ( Exception e ) {
			String msg = "Error encountered while calling JAVA.SOE.CREDIT.AUTH.UPD.";
			LOGGER.error( msg, e );
		}
		
	}

	/**
	 * Clears what was typed for the previous method before the new one is shown, so an old cash
	 * amount cannot remain beside a check amount. Leaving CREDIT in multi mode also cancels the
	 * shared card transaction. `chargeCCUnpaid` is reset here and set again only in the CREDIT
	 * branch.
	 */
	private void changePaymentPanel(PaymentMethod addMethod) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 3;
		gc.ipady = 40;
		chargeCCUnpaid = false;

		if (currentMethod != null) {
			switch (currentMethod) {
				case CASH:
					cashReceived.setValue("");
					break;
				case CHECK:
					checkReceived.setValue("");
					checkNumber.setValue("");
					break;
				case CREDIT:
					creditCardReceived.setValue("");
					creditCardAuth.setValue("");
					//If we are in multi, cancelling drops the multiOrderID
					if (isMulti) {
						makeMultiOrder(MultiStep.CANCEL);
					}
					break;
				case GIFTCARD:
					giftCardReceived.setValue("");
					giftCardNumber.setValue("");
					break;
				default:
					break;
			}

		}
		// A null method is treated as EMPTY, so the switch below never sees null.
		if (addMethod == null) addMethod = PaymentMethod.EMPTY;

		switch (addMethod) {
			case CASH:
				setAllBodyEnabled(true);
				updatePaymentPanel(addMethod);
				cashReceived.requestFocus();
				break;
			case CHECK:
				setAllBodyEnabled( true );
				updatePaymentPanel(addMethod);
				checkNumber.requestFocus();
				break;
			case CREDIT:
				setAllBodyEnabled(true);
				// Terms are locked while paying by card, because card terms are forced by the
				// branch below.
				setOrderTermsEnabled( false );
				if (isMulti) {
					termsList = new ArrayList<String>();

					for (int i = 0; i < paymentList.size(); i++) {
						if (!paymentList.get(i).getCreditCardTerms().equals(paymentList.get(i).getTerms())) {
							termsList.add(paymentList.get(i).getCheckTerms());
						}
					}
					setNewTerms();
				} else {
					// Single order: if the card terms differ from the order's terms, the card
					// terms are put into `orderTerms` and `setNewTerms` recomputes the amount due
					// before the card panel appears.
					if (!payment.getCreditCardTerms().equals(payment.getTerms())) {
						orderTerms.setValue(payment.getCreditCardTerms(), payment.getCreditCardTerms());
						setNewTerms();
					}
				}
				
				updatePaymentPanel(addMethod);
				chargeCCUnpaid = true;
				// With the add-on the card dialog opens at once. Without it, multi mode creates
				// the shared transaction, reloads `payment` as that transaction, copies the typed
				// auth number and locks the orders.
				if (this.hasCreditCard()) {
					payWithCreditCard();
				}else if (isMulti) {
					//Clear any signatures from a previous payment first.
					triPosSignAttached = null;
					epaSignAttached = null;  
					
					// An empty first value means `makeMultiOrder` got no transaction ID back.
					// `break` leaves only the switch, so `currentMethod` below still becomes
					// CREDIT.
					if ( makeMultiOrder(MultiStep.CREATE).toString(1).isEmpty() ) {
						EclipseOptionPane.showErrorMessage( "multiCCError", this.contentPane,
								"Unable to create the credit card transaction for multiple orders." );
						break;
					}
					// `makeMultiOrder` has just made the transaction the active order, so
					// `payment` is reloaded for it with payment type 3.
					refreshData(CollectPaymentPanel.CREDIT_TYPE);
					// USER HAS SELECTED CC, set Card Auth
					payment.setCreditCardAuthNumber(creditCardAuth.getDisplayString());
					lockOrderImpl();
				}
				break;
			case GIFTCARD:
				setAllBodyEnabled(true);
				updatePaymentPanel(addMethod);
				giftCardNumber.requestFocus();
				break;
			case ACCOUNT:
			case ZERODUE:
			case EMPTY:
				updatePaymentPanel(addMethod);
				break;
		}

		// ACCOUNT is remembered as EMPTY, so a later move from account to a real method takes the
		// locking branch in `changePaymentSelection`.
		if (addMethod == PaymentMethod.ACCOUNT) {
			currentMethod = PaymentMethod.EMPTY;
		} else {
			currentMethod = addMethod;
		}

	}
	public void releaseOrder() {
		//Use this to unlock order from other panels where the body unlock will not get called.
		this.unlockOrder();
	}
	
	
	/**
	 * True from choosing Credit Card until a payment is applied without error or the method
	 * changes again.
	 */
	public boolean getChargeNotPaid() {
		return chargeCCUnpaid;
		
	}
	/**
	 * This returns an array that has
	 * Transaction ID
	 * GID
	 * Amount Due
	 * @param step
	 */
	public EDynArray makeMultiOrder(MultiStep step) {
		//If Cancel and there is no Transaction id, exit.
		if (step == MultiStep.CANCEL && multiOrderID.isEmpty()) {
			return new EDynArray();
		}
		//IF confirming order and there is no Transaction yet, make it.
		if (step == MultiStep.CONFIRM && multiOrderID.isEmpty()) {
			makeMultiOrder(MultiStep.CREATE);
		}
	    EDynArray retVal = new EDynArray();
		EDynArray orderList = new EDynArray();
		double amtDue = 0.00;
		// The tax total is rebuilt from scratch on each call; `payWithCreditCard` passes it to the
		// card dialog, which is why it creates the transaction first.
		taxAmt = 0.00;
		String prcBr = "";
		//If we are already locked, no need for this, should be already locked.
		lockOrderImpl();
		
		for (int i = 0; i < paymentList.size(); i++) {
			String orderID = paymentList.get(i).getOrderID();
			Ledger ledg = Ledger.readLedger(contentPane, orderID, true, new EDynArray());
			int gen = Tools.locate(paymentList.get(i).getGid(), ledg.getAllGensEField(Ledger.GEN_ID), 1, 0);
			// Each order enters the list as `orderID.invoice`, with the invoice number padded
			// through `Tools.padRight` to three places.
			String invn = ledg.getAllGensEField(Ledger.INVOICE_ID).get(1, gen).toString();
			invn = Tools.padRight(invn, '0', 3);
			orderList.append(orderID +"." + invn);
			amtDue += paymentList.get(i).getAmountDue();
			//Add up the tax of all orders.
			OESubroutine subr = new OESubroutine( ledg, "OE.ORDER.TOTAL", 11);
			subr.setArg(0, orderID);
            subr.setArg(1, gen);
            subr.setArg(2, -1);
            try {
            	subr.call();
            	// The tax comes back in argument 7 of `OE.ORDER.TOTAL`; if the call or the number
            	// parse fails, that order's tax is left out of `taxAmt` and the loop goes on.
            	taxAmt += Double.parseDouble(subr.getArg(7).toString());
            } catch (Exception e) {
            	LOGGER.error("Error calling subroutine OE.ORDER.TOTAL", e);
            }
            
			// The price branch sent to the subroutine comes from the first order only.
			if ( i == 0 )
				prcBr = ledg.getEField( Ledger.PRICE_BRANCH ).toString();
		}
		
		EclipseSubroutine subr = new EclipseSubroutine("SOLAR.CCO.PAY.MULTI.CC", 9);
		subr.setArg(0, step.toString());
		subr.setArg(1, multiCn);
        subr.setArg(2, prcBr);
        subr.setArg(3, multiOrderID);
        subr.setArg(4, orderList);
        subr.setArg(5, amtDue);
        subr.setArg(7, Common.getField(60));
        
        try {
            subr.call();
            // The subroutine returns the transaction ID in argument 3 and its generation in
            // argument 8; both become the active order, so later `refreshData` calls read the
            // transaction rather than one order.
            multiOrderID = subr.getArg(3).toString(); //Tran ID
            String GID = subr.getArg(8).toString();
            setActiveOrderID(multiOrderID,GID);
            retVal.insert(1,multiOrderID);
            retVal.insert(2,GID);
            retVal.insert(3,amtDue); //Amount for Multi Payments
        } catch (Exception e) {
            	LOGGER.error("Error calling subroutine SOLAR.CCO.PAY.MULTI.CC", e);
        }
        // Cancelling clears the transaction and any terms override, so `applyPayment` and
        // `openTotalsScreen` cannot write card terms back to the orders.
        if (step == MultiStep.CANCEL) {
        	multiOrderID = "";
        	//Remove Terms and go back to what we had before otherwise the terms
        	//Will get written back to the DB.
        	setTerms("");
			new_terms=null;
        }
        return retVal;
	}
	/**
	 * Run after a payment has been applied; clearing `new_terms` makes the next
	 * `displayPaymentPanel` show the payment's own terms again.
	 */
	public void resetDisplay() {
		paymentMethod.setValue(PaymentMethod.EMPTY.toString());
		setOrderTotal(0.0);
		setAmountDue(0.0);
		setTerms("");
		currency_field.setText( "" );
		new_terms=null;
		creditCardButton.setEnabled(false);
	}
	public void bodyActivated() {
		paymentRequestFocus();
	}
	public void paymentRequestFocus() {
		paymentMethod.requestFocus();
	}
	public void termsRequestFocus() {
		orderTerms.requestFocus();
	}
	/**
	 * Entering multi mode keeps the current list, which `startMulti` clears; leaving it starts a
	 * new list. The totals button is disabled in multi mode, since `openTotalsScreen` works on
	 * `payment` alone.
	 */
	public void setIsMulti(boolean multi) {
		isMulti = multi;
		if ( isMulti )
			goTotals.setEnabled( false );
		else {
			paymentList = new ArrayList<Payment>();
			goTotals.setEnabled( true );
		}
	}
	public void clearData() {
	}

	/**
	 * Passing 0 leaves the payment type as the service returns it.
	 */
	public void refreshData() {
		refreshData(0);
	}
	
	/**
	 * Re-reads the payment of the active order, setting the payment type first
	 * when one is given.
	 * @param payment_method
	 */
	public void refreshData(int payment_method) {
		// Builds the request from the active order and generation IDs, so those must be set first.
		// Clearing the inputs keeps amounts from a previous order off this one.
		payment = new Payment(getActiveOrderID(), getActiveGenerationID());
		cashReceived.setValue("");
		checkReceived.setValue("");
		checkNumber.setValue("");
		giftCardReceived.setValue("");
		giftCardNumber.setValue("");
		creditCardReceived.setValue("");
		creditCardAuth.setValue("");
		error_message = "";

		// The type is set on the request before `getOrderPaymentInfo` sends `payment` to the
		// service.
		if (payment_method > 0) {
			payment.setPaymentType(payment_method);
		}

		// Bring in the Customers Credit Information
		customerCredit = new CustomerCredit( getActiveShipToID() );
		this.getOrderPaymentInfo();
	}
	
	/**
	 * In multi mode the caller clears the lists here, then sets the active IDs and calls
	 * `addMultiPayment` for each order, then calls `refreshMulti` to draw once.
	 */
	public void startMulti() {
		//Show a message until all orders are calculated
		String message = "<html><center><i><b><font color=\"blue\">Calculating Total "
				 + "Amount Due...</font></i></b></center></html>";
		messageLabel.setText(message.trim());
		paymentList.clear();
		orderGenList.clear();
	}
	
	/**
	 * Adds the `payment` and `orderGen` just loaded, keeping `paymentList` and `orderGenList`
	 * aligned by index; the ticket methods depend on that alignment.
	 */
	public void addMultiPayment() {
		refreshData();
		paymentList.add(payment);
		orderGenList.add(orderGen);
	}
	
	public void refreshMulti() {
		if (isMulti) {
			// `getOrderPaymentInfo` skips drawing in multi mode, so the panel is drawn here once
			// every order is in the lists.
			displayPaymentPanel();
			if (new_terms!=null)
				displayPaymentInformation();
		}
	}
	
	/**
	 * Sends `payment` and `customerCredit` as XML, and replaces `payment`, `orderGen` and
	 * `customerCredit` with the service's answers. If the service throws, `payment` keeps the
	 * request object and the panel is still drawn for a single order. If no endpoint can be
	 * reached, nothing is read or drawn.
	 */
	private void getOrderPaymentInfo() {
		if ( enableAppManager() ) {
			try {
				OrderServiceResults paymentResults = XmlConverter.xmlToObject( 
						app_manager.getOrderInfo( session, XmlConverter.objectToXml( payment ) ), OrderServiceResults.class );
				payment = paymentResults.getPayment();
				orderGen = paymentResults.getOrderGen();
				
				CustomerCreditServiceResults results = XmlConverter.xmlToObject(
						app_manager.getCustomerAllCreditInfo( XmlConverter.objectToXml( customerCredit )),
						CustomerCreditServiceResults.class);				
				customerCredit = results.getCustomerCredit();
				
				// The exchange rate is kept for the whole panel: `setOrderTotal` and
				// `setAmountDue` divide by it, and the amount inputs multiply by it.
				xrate = payment.getCurrencyRate();
				String currency = Tools.uniString(payment.getCurrency());
				if ( Tools.uniBoolean( currency ) ) {
					currency_field.setText("Currency :    " + currency + " - " + xrate);
				}
				
			} catch (WebServiceException e) {
				LOGGER.error( "Web Service Exception During Order Information App Server Call", e );
			}
			if ( !isMulti )
				displayPaymentPanel();
		}
	}

	/**
	 * Row i+1 holds the ordered-by value in position 1 and its display text in position 2;
	 * `applyPayment` reads row i+1, position 1 for each payment. Null is returned when there is
	 * neither a multi list nor an `orderGen`.
	 */
	public EDynArray getOrderedByData() {
		EDynArray orderedBy_ = null;

		if ( isMulti && orderGenList!=null ) {
			orderedBy_ = new EDynArray();
			for(int i=0; i<orderGenList.size(); i++) {
				orderedBy_.set(i+1,1, orderGenList.get(i).getOrderedBy());
				orderedBy_.set(i+1,2, orderGenList.get(i).getOrderedByDisplay());
			}
		}
		else if ( orderGen != null ) {
			orderedBy_ = new EDynArray();
			orderedBy_.set(1,1, orderGen.getOrderedBy());
			orderedBy_.set(1,2, orderGen.getOrderedByDisplay());
		}

		return orderedBy_;
	}

	public boolean isOrderedByValidated() {
		if ( orderGen != null )
			 return orderGen.isOrderedByValidated();

		return false;
	}

	public boolean isOrderedByRequiredByCustomer() {
		if ( orderGen != null )
			return orderGen.isOrderedByRequiredByCustomer();

		return false;
	}

	public boolean isSignedByRequired() {
		if ( orderGen != null )
			return orderGen.isSignedByRequired();

		return false;
	}

	public boolean isOrderLocked() {
		return orderIsLocked;
	}

	public String getPaymentType() {
		return paymentMethod.getDisplayString();
	}
	
	/**
	 * Builds one HTML message in a fixed order: the lock or user error, the red order errors,
	 * discount and previous-payment notes, the check permission note, and the multi-order card
	 * note. `oneMessage` tracks whether a `<br>` is needed before the next part.
	 */
	public void displayUserMessage(boolean clearDisplay) {
		boolean oneMessage = false;
		String message = "<html>";
		String separator = "<br>";
		
		if(clearDisplay) {
			messageLabel.setText("");
			return;
		}
		
		//USER MESSAGE ON TOP
		if ( !error_message.equals( "" ) ) {
			message += error_message;
			oneMessage = true;
		}
		
		//Red Error Message Next
		for ( int err_ct = 0; err_ct < orderErrors.size(); err_ct++ ) {
			String error = orderErrors.get(err_ct);
			if ( !error.equals( "" ) ) {
				if ( oneMessage )
					message += separator;
				
				message += "<font color=red><b>" + error + "</b></font>";
				oneMessage = true;
			}
		}
		
		if ( customerCredit != null ) {
			
			// Multi mode sums over all orders and shows one total per note. For example, discounts
			// of 5.00 and 2.50 on two orders give a single "discount of" line for 7.50. Nothing is
			// summed while On Account is selected.
			if ( isMulti ) {
				double discAmt = 0.0;
				double prevAmt = 0.0;
				for ( Payment selectedPayment : paymentList ) {
					if ( selectedPayment != null &&
							!PaymentMethod.ACCOUNT.matches( paymentMethod.getDisplayString() ) ) {
						if ( selectedPayment.getDiscountAmount() > 0 ) {
							if ( oneMessage )
								message += separator;
							discAmt += selectedPayment.getDiscountAmount();
							oneMessage = true;
						}
						if ( selectedPayment.getPaymentsMade() > 0 ) {
							if ( oneMessage )
								message += separator;
							prevAmt += selectedPayment.getPaymentsMade();
							oneMessage = true;
						}
					}
				}
				if ( discAmt > 0 ) {
					message += "You have received a discount of " + 
							Tools.convertToMoney( Double.toString( discAmt ).trim() ) + ".";
					message += separator;
				}
				if ( prevAmt > 0 ) {
					message += "There have been previous payments totalling " + 
							Tools.convertToMoney( Double.toString( prevAmt ).trim() ) + ".";
				}
			}
			else if ( payment != null &&
					!PaymentMethod.ACCOUNT.matches( paymentMethod.getDisplayString() ) ) {
				if ( payment.getDiscountAmount() > 0 ) {
					if ( oneMessage )
						message += separator;
					message += "You have received a discount of " + 
							Tools.convertToMoney( Double.toString( payment.getDiscountAmount() ).trim() ) + ".";
					oneMessage = true;
				}
				if ( payment.getPaymentsMade() > 0 ) {
					if ( oneMessage )
						message += separator;
					message += "There have been previous payments totalling " + 
							Tools.convertToMoney( Double.toString( payment.getPaymentsMade() ).trim() ) + ".";
					oneMessage = true;
				}
			}
			
			// The four combinations of company and personal check permission each produce one
			// line; with neither, the line turns red only while Check is the current method.
			if ( customerCredit.isAllowedCompanyChecks() && !customerCredit.isAllowedPersonalChecks() ) {
				if ( oneMessage )
					message += separator;
				message += "Company Checks Allowed.";
				oneMessage = true;
			}
			else if ( customerCredit.isAllowedPersonalChecks() && !customerCredit.isAllowedCompanyChecks() ) {
				if ( oneMessage )
					message += separator;
				message += "Personal Checks Allowed.";
				oneMessage = true;
			}
			else if ( customerCredit.isAllowedPersonalChecks() && customerCredit.isAllowedCompanyChecks() ) {
				if ( oneMessage )
					message += separator;
				message += "Company/Personal Checks Allowed.";
				oneMessage = true;
			}
			else {
				if ( oneMessage )
					message += separator;
				if ( this.currentMethod == PaymentMethod.CHECK )
					message += "<font color=red><b>Account is NOT flagged for Company or Personal Checks.</b></font>";
				else
					message += "Account is not flagged for Company or Personal Checks.";
				oneMessage = true;
			}
		}
		
		//MULTI ORDER CC MESSAGES
		if ( isMulti && !multiCCAllowed ) {
			//Customer is Not allowed to use CC on multiorders
			if ( oneMessage )
				message += separator;
			// `multiCCSetup` comes from the control record read in the constructor;
			// `multiCCAllowed` is set false by `displayPaymentPanel`.
			if ( !multiCCSetup )
				message += "<font color=red><b>Paying multiple orders using a credit card has not been set up.</b></font>";
			else
				message += "This account is flagged not to accept payments for multiple orders by credit card.";
			oneMessage = true;
		}
		
		if ( message.equals( "<html>" ) )
			message.equals( "" );
		else
			message += "</html>";

		messageLabel.setText(message.trim());
	}
	
	/**
	 * Recomputes the amount due under new terms through the service. Multi mode picks each order's
	 * terms for the selected method and replaces that order's `Payment` with the service's answer.
	 * Single mode uses the value in `orderTerms`. Afterwards the figures are redrawn, but only
	 * when `payment` exists and an endpoint is reachable.
	 */
	private void setNewTerms() {

		String amount;
		if ( payment != null && enableAppManager() ) {
			try {
				if (isMulti) {
					for (int i = 0; i < paymentList.size(); i++) {
						new_terms = "";
						if (PaymentMethod.CASH.matches(paymentMethod.getDisplayString())) {
							new_terms = paymentList.get(i).getCashTerms();
						} else if (PaymentMethod.CHECK.matches(paymentMethod.getDisplayString())) {
							new_terms = paymentList.get(i).getCheckTerms();
						} else if (PaymentMethod.CREDIT.matches(paymentMethod.getDisplayString()) && this.hasCreditCard()) {
							new_terms = paymentList.get(i).getCreditCardTerms();
						} else if (PaymentMethod.GIFTCARD.matches(paymentMethod.getDisplayString())) {
							new_terms = paymentList.get(i).getGiftCardTerms();
						}

						paymentList.get(i).setTerms(new_terms);
						Payment p = XmlConverter.xmlToObject(
								app_manager.getAmountDueWithNewTerms(session, XmlConverter.objectToXml(paymentList.get(i)), new_terms), Payment.class);
						paymentList.set(i, p);
					}
				} else {
					new_terms = orderTerms.getValue().get(1, 1).toString();
					// The service returns a new `Payment`, so the amount typed for the selected
					// method is copied onto it again. For example, 50.00 typed as cash becomes a
					// payment amount of 50.0 after the terms change.
					payment = XmlConverter.xmlToObject(
							app_manager.getAmountDueWithNewTerms(session, XmlConverter.objectToXml(payment), new_terms), Payment.class);
					amount = "";

					if (PaymentMethod.CASH.matches(paymentMethod.getDisplayString())) {
						amount = cashReceived.getDisplayString();
					} else if (PaymentMethod.CHECK.matches(paymentMethod.getDisplayString())) {
						amount = checkReceived.getDisplayString();
					} else if (PaymentMethod.CREDIT.matches(paymentMethod.getDisplayString()) && this.hasCreditCard()) {
						amount = creditCardReceived.getDisplayString();
					} else if (PaymentMethod.GIFTCARD.matches(paymentMethod.getDisplayString())) {
						amount = giftCardReceived.getDisplayString();
					}

					if (!amount.equals("")) {
						payment.setPaymentAmount(Double.valueOf(amount));
					}
				}
			} catch (WebServiceException e) {
				LOGGER.error("Web Service Exception During Terms Update App Server Call", e);
			}
			displayPaymentInformation();
		}

	}
	
	//This is a method wrapper to simplify unnecessary locking if not required to do so.
	private void lockOrder( PaymentMethod method ) {
		// Success fires PAYMENT_METHOD_SELECTED and then shows the requested method. Failure shows
		// EMPTY, displays the lock error, and falls back to EMPTY for COD customers or to On
		// Account for the rest. It fires ENABLE_BTN_TRIPOS_SIGN_CAPTURE only when On Account was
		// set and the method field is enabled, and ORDER_LOCK_ERROR in every failure case.
		if ( !this.orderIsLocked && this.enableAppManager() ) {
			String err_msg = lockOrderImpl( );
			
			if ( err_msg.equals( "" ) ) {
				fireOrderCloseEvent( CloseCounterEventType.PAYMENT_METHOD_SELECTED, "" );
				if ( method != null ) {
					this.changePaymentPanel( method );
				}
				error_message = "";
				this.displayUserMessage(false);
			}
			else {
				if ( method != null ) {
					changePaymentPanel( PaymentMethod.EMPTY );
				}
				orderIsLocked = false;
				error_message = err_msg;
				this.displayUserMessage(false);
				paymentMethod.setValue(	customerCredit.isCODCustomer() ? PaymentMethod.EMPTY.toString()  : 
										PaymentMethod.ACCOUNT.toString() );
				
				//If the lock failed and the order fell back to on account, tell the
				//TRIPOS panel to enable its signature button.
				if ( paymentMethod.getValue().toString().equals( PaymentMethod.ACCOUNT.toString() ) &&
						paymentMethod.isEnabled() ) {
					fireOrderCloseEvent( CloseCounterEventType.ENABLE_BTN_TRIPOS_SIGN_CAPTURE, "1" );
				}
				
				fireOrderCloseEvent( CloseCounterEventType.ORDER_LOCK_ERROR, "" );
			}
		}
	}
	
	/** Locks the active order, or every listed order when paying multiple orders.
	 * @return The Error, empty when the lock succeeded
	 */
	private String lockOrderImpl() {
		// Safe to call repeatedly, because it returns at once when the flag is already set;
		// `emailShipTicket`, `payWithCreditCard` and others call it for that reason. Multi mode
		// locks each listed order not yet in `lockedOrders`. The first refusal releases all locks
		// taken so far and returns the message after `Tools.trim`.
		String err_msg = "";
		String orderId = "";
		if ( orderIsLocked )
			return "";
		if ( isMulti  ) {
			try {
				for ( int i = 0; i < paymentList.size(); i++ ) {
					orderId = paymentList.get( i ).getOrderID();
					if ( !lockedOrders.contains( orderId ) ) {
						String msg = app_manager.lockOrder( session, orderId, -1 );
	
						if ( !msg.equals( "" ) )  {
							err_msg = Tools.trim(msg, '\u00FE', 2);	
							unlockOrder(); /* We should release all orders */
							return err_msg;
						}
						else {
							lockedOrders.add( orderId );
							// The flag turns true on the first order locked, so partial progress
							// is visible to `unlockOrder` if a later order is refused.
							orderIsLocked = true;
						}
					}
				}
			}
			catch ( Exception e ) {
				err_msg = "Web Service Exception During Order Lock For Order " + payment.getOrderID();
				LOGGER.error( err_msg, e );
			}
		}
		else {
			try {
				err_msg = app_manager.lockOrder( session, payment.getOrderID(), -1 );
				// For a single order the order counts as locked only when the service returns an
				// empty message.
				orderIsLocked = err_msg.isEmpty();
			}catch( Exception e) {
				err_msg ="Web Service Exception During Order Lock For Order " + payment.getOrderID();
				LOGGER.error( err_msg, e );
			}
		}
			return err_msg; 
	}
	
	public void unlockOrder( ) {
		unlockOrder( false );
	}
	
	/**
	 * The force flag attempts an unlock even when the panel does not believe it holds a lock; in
	 * multi mode it does so for every listed order, not just those in `lockedOrders`. A failed
	 * unlock is logged and the next order is still tried. Unlocking also clears
	 * `creditCardPaymentCollected`, so `displayPaymentInformation` goes back to summing the
	 * orders' amounts due.
	 */
	public void unlockOrder( boolean force_unlock_attempt ) {
		if ( ( orderIsLocked || force_unlock_attempt ) &&
				 this.enableAppManager() ) {
			if ( isMulti ) { 
				String orderId = "";
				for ( int i = 0; i < paymentList.size(); i++ ) {
					orderId = paymentList.get( i ).getOrderID();
					if ( lockedOrders.contains( orderId )  || force_unlock_attempt ) {
						try {
							app_manager.unlockOrder( session, orderId, -1 );
							lockedOrders.remove( orderId );
						} catch (WebServiceException e) {
							LOGGER.error( "Web Service Exception During Order Unlock For Order " + payment.getOrderID(), e );
						}
					}
				}
				lockedOrders.clear();	
			}
			else {
				try {
					app_manager.unlockOrder( session, payment.getOrderID(), -1 );
					
				} catch (WebServiceException e) {
					LOGGER.error( "Web Service Exception During Order Unlock For Order " + payment.getOrderID(), e );
				}
			}
			orderIsLocked = false;
			creditCardPaymentCollected = false;
		}
	}
	
	public boolean wasCreditCardPaymentCollected() {
		return creditCardPaymentCollected;
	}
	
	/**
	 * Posts the payments and then handles the ship ticket chosen in `printOptions` position 1,1.
	 * Multi card payments are posted once, as the `payment` for the shared transaction, after
	 * CONFIRM. Other multi payments are posted once per order. A service error on one payment is
	 * shown and the loop continues with the next. The `finally` block force-unlocks even when
	 * posting throws partway.
	 */
	public void applyPayment( ArrayList<SignatureImageAttachment> signature, EDynArray orderedByData, EDynArray printOptions ) {
		if ( enableAppManager() ) {
			try {
	
					int x = 1; // Only do it for current process order
					// If multi, x will be all order in the display list
					if ( isMulti ) {
						if ( !hasCreditCard() && 
								PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString() ) ) {
								//This processes the payment like the CC DLL would.
							doNoCCPayment();
						}	
						// Example: three orders paid in cash post three payments, while three
						// orders paid by card post one, because the ticket helpers then loop over
						// all orders themselves.
						x = paymentList.size();
						if ( PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString() ) ) {
							x = 1;
							makeMultiOrder( MultiStep.CONFIRM );
						}
					}
					String prtOpt = printOptions.get(1,1).toString();
					String eformat = "HTML";
					
					// The email format is chosen once, before the loop, and used for every order.
					// When invoices are emailed as TIFF no choice is asked and "HTML" is passed.
					if ( prtOpt.equals( "EMAIL_TO") || prtOpt.equals( "EMAIL_OTHER" ) ) {
						boolean email_tiff = Tools.isEmailTiff( activeOrderID, Tools.uniInt( orderGen ), Tools.EmailDocType.INVOICE );
						
						//If we do not send the e-mail in Tiff, ask the user for format.
						if ( !email_tiff ) {
							InputField field = new InputField( "field", new DataValidation(",HTML,Plain Text"), -1, true );
							field.setPreferredWidth(10);
							EDynArray e =  EclipseOptionPane.showInputDialog("Choose E-mail Format", this.contentPane, "Email Format [HTML/Plain Text]", field, "Email Format", false );
							// Anything but "HTML", including a blank or cancelled choice, selects
							// Plain Text.
							if(!e.toString(1,1,1).toString().equals( "HTML" )  )
								eformat = "Plain Text"; //Don't pass 1 character here.
						}
					}
					
					for (int i = 0; i < x; i++) {
						Payment pay;
						
						if (isMulti) {
							pay = PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString() ) ? 
									payment : paymentList.get(i);
						} else {
							pay = payment;
							// A terms override from the terms field is written onto the single
							// payment before posting.
							if(new_terms !=null)
								pay.setTerms(new_terms);
						}

						pay.setOrderedBy(orderedByData.toString(i + 1,1));
						pay.setPaymentLocation( Common.getField( 60 ) );

						String paymentString = XmlConverter.objectToXml(pay);
						SignatureImageList signatureList = new SignatureImageList();

						// Multi payments other than card use signature i for order i, so the
						// signature list must then have one entry per order; card payments send
						// the whole list with the one transaction.
						if (isMulti) {
							if ( PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString() ) ) {
								signatureList.setSignatureList(signature);
							} else if (signature.size() > 0) {
								ArrayList<SignatureImageAttachment> singleSignature = new ArrayList<SignatureImageAttachment>();
								singleSignature.add(signature.get(i));
								signatureList.setSignatureList(singleSignature);
							} else {
								signatureList.setSignatureList(signature);
							}
						} else {
							signatureList.setSignatureList(signature);
						}

						String signatureString = XmlConverter.objectToXml(signatureList);
						// A missing terminal ID is sent as an empty string.
						String terminal_id = ClientResources.getTerminalID();

						if (terminal_id == null) {
							terminal_id = "";
						}
						
						OrderServiceResults results = XmlConverter.xmlToObject(
								app_manager.applyPayment( session, paymentString, -1, terminal_id, signatureString ), OrderServiceResults.class );
						pay=results.getPayment();
						
						if ( !results.getErrorMessage().equals( "" ) ) {
							EclipseOptionPane.showErrorMessage( "Payment Error", this.contentPane, "Error Applying Payment. Error Message Was : " + results.getErrorMessage() );
						}
						else {
							//If the signature failed to attach, notify the user that the
							//payment was received and the ticket will print, but the signature will not
							//be attached to the order.
							if ( results.getSignatureResults() != null && 
									!results.getSignatureResults().getErrorMessage().equals( "" ) ) {
								String signatureError = "There was an error attaching the signature to the order. The payment was received and\u00FE" +
										"the ship ticket printed. The following message was received from the host: " + "\u00FE\u00FE" + 
										Tools.raise( results.getSignatureResults().getErrorMessage() );
								
								EclipseOptionPane.showMessageDialog( "Signature Attachment Error", this.contentPane, 
										signatureError, "Signature Attachment Error", EclipseOptionPane.WARNING_MESSAGE );
							}
							
							chargeCCUnpaid = false;
							
							// Each helper gets the index `i`; in multi card mode they ignore it
							// and loop over every order, matching the single pass of this loop. A
							// print option other than the four named ones posts the payment with
							// no ticket handling.
							if ( prtOpt.equals( "PRINT_SHIP")){
								printShipTicket(i);
							}
							else if ( prtOpt.equals( "NO_PRINT" ) ) {
								acceptWithoutPrintingShipTicket(i);
								// Only the no-print and email paths remove the order from the
								// print review queue here.
								this.removeOrderFromQueue(i);
								
							}else if ( prtOpt.equals( "EMAIL_TO") || prtOpt.equals( "EMAIL_OTHER" ) ) {
								
								boolean emailedTicket = emailShipTicket(printOptions,i, eformat);
								if (!emailedTicket) {
									EclipseOptionPane.showMessageDialog("email_not_sent", this.contentPane,
											"An e-mail has not been sent but a payment has been received.",
											"E-Mail not sent", EclipseOptionPane.WARNING_MESSAGE);
								}
								
								triggerShipTicket(i);
								this.removeOrderFromQueue(i);
								
							}
						}
					}	
					// Clears the transaction so the next multi payment creates a new one.
					if(isMulti) {
						multiOrderID = "";
					}

					this.resetDisplay();

			}
			catch ( WebServiceException e ) {
				LOGGER.error( "Web Service Exception During Apply Payment App Server Call", e );
				EclipseOptionPane.showErrorMessage( "Payment Error", this.contentPane,
						"Error Applying Payment. Some orders may not have been paid. Please check the orders before trying again." );
			}
			finally {
				//Always release the order, even if nothing came back from the server.
				unlockOrder(true);
			}
		}
		else {
			unlockOrder();
		}
	}
	
	/*
	 * Remove the order from PRINT.REVIEW after it has been successfully paid
	 */
	private void removeOrderFromQueue(int orderPos) {
		int x = 1;
		if (isMulti) {
			if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString() ) ) {
				x = orderGenList.size();
			}
		}
		
		for (int i=0; i<x; i++) {
			OrderGen ogen =null;
			
			if (isMulti) {
				ogen = orderGenList.get(orderPos);
				if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString())) {
					ogen = orderGenList.get(i);
				}
			}
			else {
				ogen = this.orderGen;
			}
			
			EclipseSubroutine subr = new EclipseSubroutine("OE.REMOVE.PRINT.REVIEW",2);
			subr.setArg(0, ogen.getOrderID());
            subr.setArg(1, ogen.getGenerationID());
            
            try {
            	subr.call();
            } catch ( Exception ex ) {
            	LOGGER.error("Exception encountered in CollectPaymentPanel calling OE.REMOVE.PRINT.REVIEW: ", ex );
            }
		}
	}
	
	/*
	 * Print the ship ticket from the Accept Order Screen
	 */
	private void printShipTicket(int orderPos) {
		// The service fills the printer object with lists of forms and document IDs; each pair is
		// printed at the `Common.getField(60)` location. In multi card mode it runs over
		// `paymentList`, while the other helpers use `orderGenList`.
		Printer printer = new Printer();
		printer.setNumberCopies( 1 );
		printer.setDocumentType( Printer.DocumentTypes.Sales_ShipTicket );
		
		//If Multi and Credit card grab the length, else just print for 1
		int x = 1;
		if (isMulti) {
			if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString() ) ) {
				x = paymentList.size();
			}
		}
		
		for (int i=0; i<x; i++) {
			Payment pay=null;
	
			if (isMulti) {
				pay = paymentList.get(orderPos);
				if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString())) {
					pay=paymentList.get(i);
					
				}
				
			}
			else {
				pay=payment;
			}
			
			if ( enableAppManager() ) {
				try {
					printer = XmlConverter.xmlToObject( 
							app_manager.printTicket( session, XmlConverter.objectToXml( pay ), XmlConverter.objectToXml( printer ) ), Printer.class );
				}
				catch ( WebServiceException e ) {
					LOGGER.error( "Error Printing Ship Ticket For Order " + pay.getOrderID(), e );
				}
			}
			
			// If the service call fails, the local printer object keeps its empty form list and
			// nothing prints.
			EDynArray formValues = new EDynArray( printer.getForm() );
			EDynArray docValues = new EDynArray( printer.getDocumentID() );
	
			int ct = formValues.dcount();
			int pos = 0;
	
			for ( pos = 1; pos <= ct; pos++ ) {
				String location = Common.getField( 60 );
	
				ReportPrintJob print_job = new ReportPrintJob( docValues.get( pos ) );
				print_job.print( contentPane, formValues.get( pos ).toString(), location, printer.getNumberCopies(), 0, "1", "1", true );
	
				// When the user cancels a print, the last value of attribute 10 in the order's
				// `LEDGER.LOG` record is deleted, and the new last value too if it is empty. The
				// record is then written back.
				if ( print_job.isCancelled() ) {
					EDynArray log_cmts = Tools.readRecord( "LEDGER.LOG", pay.getOrderID() );
					int count = log_cmts.dcount( 10 );
					log_cmts.delete( 10, count );
	
					if ( log_cmts.get( 10, count - 1 ).toString().equals( "" ) )
						log_cmts.delete( 10, count - 1 );
	
					Tools.writeRecord( "LEDGER.LOG", pay.getOrderID(), log_cmts );
				}
			}
		}
		
	}
	
	
	/*
	 * Trigger the ship ticket to print 
	 */
	private void triggerShipTicket(int orderPos) {
		
		//If Multi and Credit card grab the length, else just print for 1
		int x = 1;
		if (isMulti) {
			if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString() ) ) {
				x = orderGenList.size();
			}
		}
		
		for (int i=0; i<x; i++) {
			OrderGen ogen =null;
			
			if (isMulti) {
				ogen = orderGenList.get(orderPos);
				if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString())) {
					ogen = orderGenList.get(i);
				}
			}
			else {
				ogen = orderGen;
			}
			
			EDynArray err_msgs = new EDynArray( "" );
			Ledger order = Ledger.readLedger(contentPane, ogen.getOrderID(), false, err_msgs );
			
			OESubroutine sub = new OESubroutine( order, "SOE.TRIGGER.SHIP",2 );
			sub.setArg( 0, order.getID() );
			sub.setArg( 1, order.getGen() );
			
			try {
				sub.call();
			} catch ( Exception ex ) {
				LOGGER.error("Exception encountered in CollectPaymentPanel calling SOE.TRIGGER.SHIP: ", ex );
			}
		}
		

	}
	
	/*
	 * Accept the signature without printing the ship ticket and logging an entry to OE.LOG.PRINT
	 */
	private void acceptWithoutPrintingShipTicket(int orderPos) {
		
		EDynArray addl_info = new EDynArray( "" );
		addl_info.set( 1, 1, "1" );
		addl_info.set( 1, 2, "1" );
		String comment = "Accepted signature without printing Ship Ticket from Close Counter Order.";
		
		//If Multi and Credit card grab the length, else just print for 1
		int x = 1;
		if (isMulti) {
			if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString() ) ) {
				x = orderGenList.size();
			}
		}
		
		for (int i=0; i<x; i++) {
			OrderGen ogen =null;
			
			if (isMulti) {
				ogen = orderGenList.get(orderPos);
				if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString())) {
					ogen = orderGenList.get(i);
				}
			}
			else {
				ogen = orderGen;
			}
			
			EclipseSubroutine subr = new EclipseSubroutine("OE.LOG.PRINT",6);
			subr.setArg( 0, ogen.getOrderID() );
            subr.setArg( 1, ogen.getGeneration() );
            subr.setArg( 2, "O" );
            subr.setArg( 3, comment );
            subr.setArg( 5, addl_info );
            
            try {
            	subr.call();
            } catch ( Exception ex ) {
            	LOGGER.error("Exception encountered in CollectPaymentPanel calling OE.LOG.PRINT: ", ex );
            }
			
		}
	}
	
	/**
	 * For each selected order, `JAVA.PRINT.OPTS.EMAIL` returns the email data in argument 5 and an
	 * error in argument 6. An order with an error is skipped, and the method can still return
	 * true. Send failure or cancelling the setup dialog returns false at once, leaving any later
	 * orders unsent. Exceptions are logged and the loop continues.
	 */
	public boolean emailShipTicket(EDynArray printOptions,int orderPos, String eformat ) {
		//If Multi and Credit card grab the length, else just print for 1
		int x = 1;
		if (isMulti) {
			if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString() ) ) {
				x = orderGenList.size();
			}
		}
		
		for (int i=0; i<x; i++) {

			OrderGen ogen =null;
			
			if (isMulti) {
				ogen = orderGenList.get(orderPos);
				if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString())) {
					ogen = orderGenList.get(i);
				}
			}
			else {
				ogen = orderGen;
			}
			
			EDynArray err_msgs = new EDynArray( "" );
			this.lockOrderImpl();  //Does nothing if the order is already locked.
			Ledger order = Ledger.readLedger(contentPane, ogen.getOrderID(), false, err_msgs );
			
			OESubroutine sub = new OESubroutine( order, "JAVA.PRINT.OPTS.EMAIL",7 );
			sub.setArg( 0, ogen.getOrderID() );
			sub.setArg( 1, ogen.getGeneration() );
			sub.setArg( 2, 'O' );
			sub.setArg( 4, eformat);
			
			try {
				sub.call();
				
				EDynArray email_data = new EDynArray( sub.getArg( 5 ) );
				String err_msg = sub.getArg( 6 );
				
				if ( !err_msg.equals("") )
					continue;
				
				// Attributes 1, 2 and 3 of the returned data hold the order, email and attachment
				// details, each raised one level for `sendEmail` or `EmailSetup`.
				EDynArray orderInfo = email_data.get(1).raise( 1 );
				EDynArray emailInfo = email_data.get(2).raise( 1 );
				EDynArray attachInfo = email_data.get(3).raise( 1 );
				
				//Use the e-mail address from the print options.
				if ( ( printOptions.get(1,1).toString().equals( "EMAIL_TO") || printOptions.get(1,1).toString().equals( "EMAIL_OTHER" ) ) &&
						!printOptions.toString(1, 2 ).isEmpty()  ) {
					// An address from the print options, in position 1,2, replaces position 1 of
					// the email details, so no dialog is shown.
					emailInfo.set(1, printOptions.get(1,2));
					boolean success = sendEmail( orderInfo, emailInfo, attachInfo );	
					if (!success)
					{
						EclipseOptionPane.showErrorMessage( "email_send_error", this.contentPane, 
								"Error encountered while sending email." );
						
						return false;
					
					}
				}else {
					
					//No address was given, so ask the user for it.
					 EmailSetup setup = new EmailSetup(orderInfo, emailInfo, true, attachInfo );
					 String ret_val = EclipseWindowController.showDialog(
					 this.contentPane, setup, true );
					 
					//Anything but "OK" means the user cancelled.
					if (!ret_val.equals("OK")) {
						return false;
					}

				}
			} catch ( Exception ex ) {
				LOGGER.error("Exception encountered in CollectPaymentPanel while sending email: ", ex );
			}
		}
		return true;
	}

	
	/**
	 * Fills gaps in `email_info` from the user's record: position 12 from `Initials.EMAIL`, and
	 * positions 15 and 16 from the BCC values when position 23 or the address is empty. It refuses
	 * an empty address at position 1, then sends through `EMAIL.DATA.GET`. It returns true only
	 * when that subroutine reports no error in argument 4.
	 */
	protected boolean sendEmail( EDynArray order_info, EDynArray email_info, EDynArray attach_info)
	{
		EDynArray e_attach = new EDynArray();
		
		if ( email_info.get(12).toString().equals( "" ) ) {
			email_info.set(12, UserInformation.getField( Initials.EMAIL ));
		}
		
		if (email_info.get(23).toString().equals( "" ) || email_info.get(1).toString().equals( "" ) ) {
			if (email_info.get(15).toString().equals( "" ) ) {
				email_info.set(15, UserInformation.getField( Initials.BCC_USER ));
			}
            if (email_info.get(16).toString().equals( "" ) ) {
            	email_info.set(16, UserInformation.getField( Initials.BCC_SUBJ_PREFIX ));
			}
		}
		
		if ( email_info.get(1).toString().equals( "" ) ) {
			EclipseOptionPane.showErrorMessage( "sendEmail", this.contentPane, 
					"You must enter an e-mail address.", "Error");
			return false;
		}
		
		// With no attachment data the empty array is sent.
		if ( attach_info!=null ) {
			e_attach = attach_info;
		}
		
		// Java's `&&` binds tighter than `||`, so position 9 is tested only together with the
		// ".html" extension; any of the other listed matches alone sets position 19 to HTML.
		if ( email_info.get(9).toBoolean() &&
				email_info.get(18).toString().toLowerCase().equals( ".html") ||
				email_info.get(18).toString().toLowerCase().equals(".htm") ||
				email_info.get(18).toString().toLowerCase().equals("html") ||
				email_info.get(18).toString().toLowerCase().equals("htm") ||
				Tools.field(email_info.get(18), ".", Tools.dcount( email_info.get(18), '.')).toString().toLowerCase().equals("html") ||
				Tools.field(email_info.get(18), ".", Tools.dcount( email_info.get(18), '.')).toString().toLowerCase().equals("htm") ||
				e_attach.toString().toLowerCase().indexOf( "<html>" ) != -1)
			email_info.set(19, "HTML");
		
		// Position 11 is set to "1" on every send that reaches this point.
		email_info.set( 11, "1" );
		try{
			EclipseSubroutine sbr = new EclipseSubroutine("EMAIL.DATA.GET", 5 );
			sbr.setArg(0, order_info);
			sbr.setArg(1, email_info);
			sbr.setArg(2, "");
			sbr.setArg(3, e_attach );
			
			sbr.call();
			
			String err_msg = sbr.getArg(4);
			if ( err_msg.equals( "" ) )
				return true;
			
			EclipseOptionPane.showErrorMessage( 
				"sendEmail2", this.contentPane, err_msg);
		}catch(SessionException ue){
			LOGGER.error("Failed to complete call to subroutine EMAIL.DATA.GET.", ue);
		}
		
		return false;
	}
	
	/**
	 * Connects lazily on first use. On failure `app_manager` stays null and false is returned, so
	 * the next call tries again. Callers skip their service work when this returns false.
	 */
	private boolean enableAppManager() {
		if ( app_manager == null ) {
			session = EclipseSession.getSessionDelegate().getSessionToken();
			try {
				app_manager = SolarWebServiceUtilities.findServiceEndpoint( OrderInformationService.class );
			} catch (WebServiceException e) {
				LOGGER.error( "Error Establishing Web Service Connection!", e );
				return false;
			}
		}
		
		return true;
	}
	

	/**
	 * Chooses the allowed methods from two tests: whether On Account may be offered (the customer
	 * is not COD and `onAccountAllowed`), and whether multi-order card payment is refused by the
	 * customer record or not set up. A disabled method field is given the matching default. A
	 * pending terms override is then applied; otherwise the payment's own figures and terms are
	 * shown.
	 */
	private void displayPaymentPanel() {
				
		
		Entity cus = new Entity( multiCn );
		String disallow = cus.getField( Entity.DISSALLOW_MULTI_CC ).toString();
		// Reset before the tests, so a later single-order refresh does not keep an earlier
		// refusal.
		multiCCAllowed = true;
		
		//ALLOW ACCOUNT IF CREDIT CUSTOMER

		if ( !customerCredit.isCODCustomer() &&
				this.onAccountAllowed ) {
			
			if (isMulti && (disallow.equals("1") || !multiCCSetup) ) {
				paymentMethod.setValidation(new DataValidation(","+PaymentMethod.ACCOUNT+","+
						PaymentMethod.CASH+","+PaymentMethod.CHECK+","+PaymentMethod.GIFTCARD));
				multiCCAllowed = false;
			}else {
				
				paymentMethod.setValidation(new DataValidation(","+PaymentMethod.ACCOUNT + ","+
						PaymentMethod.CASH+","+PaymentMethod.CHECK+","+PaymentMethod.CREDIT+","+
						PaymentMethod.GIFTCARD ));
			}
			if ( !paymentMethod.isEnabled() ) {
				paymentMethod.setValue(PaymentMethod.ACCOUNT.toString());
			}
		}
		// IF CASH CUSTOMER OR ON ACCOUNT NOT ALLOWED
		else {
			if (isMulti && (disallow.equals("1") || !multiCCSetup) ) {
				paymentMethod.setValidation(new DataValidation(","+
						PaymentMethod.CASH+","+PaymentMethod.CHECK+","+PaymentMethod.GIFTCARD));
				multiCCAllowed = false;
			}else {
				paymentMethod.setValidation(new DataValidation(","+ PaymentMethod.CASH+","+
						PaymentMethod.CHECK+","+PaymentMethod.CREDIT+","+PaymentMethod.GIFTCARD));
			}
			if ( !paymentMethod.isEnabled() ) {
				paymentMethod.setValue( PaymentMethod.EMPTY.toString() );
			}
		}
		

		if (new_terms!=null){
			orderTerms.setValue( new_terms, new_terms );
			setNewTerms();
		}else{
			displayPaymentInformation();		
			displayTerms();
		}
		
	}

	/**
	 * Non-COD customers owe nothing here for On Account or Zero Amount Due. Multi mode sums every
	 * order's due, e.g. 40.00 and 60.00 give 100.00, until a card payment has been collected; the
	 * transaction payment's own due is used after that.
	 */
	private void displayPaymentInformation() {
		//Nothing is due on account, unless the customer is COD
		if(!customerCredit.isCODCustomer() &&
			(PaymentMethod.ACCOUNT.matches( paymentMethod.getDisplayString() ) ||
			 PaymentMethod.ZERODUE.matches( paymentMethod.getDisplayString())	)) {
				setAmountDue(0.00);
		}else if ( isMulti ) {
			//Total all payment amount dues.
			double amtDue = 0.0;
			
			for ( Payment p :  paymentList ) {
				amtDue += p.getAmountDue();
			}
			
			//Once a credit card payment is collected, use the amount due of the payment.
			amtDue = this.creditCardPaymentCollected ? payment.getAmountDue() : amtDue;
			setAmountDue(  amtDue );
		}else {
			setAmountDue( payment.getAmountDue() );
		}

		if ( isMulti ) {
			//Set $0.00 first for the order totals, then total all orders
			double orderTotal = 0.0;
			
			this.setOrderTotal(orderTotal);
			for (Payment p  : paymentList ) {
				orderTotal += p.getOrderTotal();
			} 
			this.setOrderTotal(orderTotal);	
		}else {
			setOrderTotal ( payment.getOrderTotal() );
		}
		this.displayUserMessage(false);
	}

	/**
	 * Multi mode leaves the terms field alone, because each order may carry different terms.
	 */
	private void displayTerms() {

		if ( !isMulti ) {
				setTerms( payment.getTerms() );
		}
	}
	
	public void frameOpened( EclipseFrameEvent evt ) {
		this.setBodyEnabled( false );
	}
	
	/**
	 * Information fields follow only when the body itself may be enabled, so with order errors
	 * `setBodyInfoEnabled` is not called at all, even for a disable.
	 */
	public boolean setAllBodyEnabled( boolean enabled ) {
		boolean enable_ok = this.setBodyEnabled(enabled);
		
		if (enable_ok)
			this.setBodyInfoEnabled(enabled);
		
		return enable_ok;
	}
	
	//Depends on the order being read prior to setting enabled.
	public boolean setBodyEnabled( final boolean enabled ) {
		// Order errors are captured now and the widgets change later on the event thread; the
		// return value reports whether enabling was allowed.
		final boolean is_errors = this.isOrderErrors();
												
		Runnable doRun = new Runnable() {
			public void run() {
				if ( is_errors ) {
					paymentMethod.setEnabled(false);
					setCashOverrideEnabled( false );
				}
				else {
					paymentMethod.setEnabled( enabled );
					setCashOverrideEnabled( enabled );
					
					if ( customerCredit != null && enabled ) {
						// `&&` binds first: closing is allowed for a non-COD customer with On
						// Account allowed, or for any order whose `amountDue` is 0.
						boolean close_ok = !customerCredit.isCODCustomer() && 
								onAccountAllowed || amountDue == 0;
						
						//If the order is a zero amount due, set the payment method to zero due.
						if ( ( customerCredit.isCODCustomer() || !onAccountAllowed ) && 
								amountDue == 0 && PaymentMethod.EMPTY.matches( paymentMethod.getDisplayString() ) ) {
							paymentMethod.setValue( PaymentMethod.ZERODUE.toString() );
						}
						
						if ( close_ok ) {
							fireOrderCloseEvent( CloseCounterEventType.ENABLE_SIGNATURE_CAPTURE, "" );
						}
					}
				}
				//Update the signature instructions for the new state.
				updateSignaturePanel();
			}
		};

		SwingUtilities.invokeLater(doRun);
		
		return !is_errors;
	}
	
	/**
	 * Disabling always goes through; enabling needs `termsAllowed`. The threadsafe call is made
	 * only when the state actually changes.
	 */
	public void setOrderTermsEnabled( boolean enable ) {
		
		//If Authorized SOE.PAYMENT.TERMS.EDIT then enable Terms for modification.
		if ( !enable || termsAllowed ) {
		
			boolean currentStatus = orderTerms.isEnabled();
			if (currentStatus != enable)
				EclipseThreadHelper.threadsafeEnable( orderTerms, enable );
		}
	}

	public void setBodyInfoEnabled( boolean enabled ) {

		// Written under the monitor that `updatePaymentPanel` holds while building fields; the
		// queued runnable reads the field when it runs, so the latest value wins if several calls
		// queue up.
		synchronized (bodyInfoEnabledMonitor ) {
			this.bodyInfoEnabled = enabled;
		}

		Runnable doRun = new Runnable() {
			public void run() {
			    //When disabling, reset the payment selection to Account or Empty.
			    //No new screen is drawn if the selection does not change.
				if ( !bodyInfoEnabled ) {
					changePaymentSelection( PaymentMethod.ACCOUNT.matches( paymentMethod.getDisplayString())?
								PaymentMethod.ACCOUNT : PaymentMethod.EMPTY );					
				}
				
				// Terms stay locked while Credit Card is selected, whatever the enable state.
				setOrderTermsEnabled ( PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString()) ? false : bodyInfoEnabled );
				cashReceived.setEnabled( bodyInfoEnabled );
				checkReceived.setEnabled( bodyInfoEnabled );
				checkNumber.setEnabled( bodyInfoEnabled );
				giftCardReceived.setEnabled( bodyInfoEnabled );
				giftCardNumber.setEnabled( bodyInfoEnabled );
				creditCardReceived.setEnabled( bodyInfoEnabled );
				creditCardButton.setEnabled( bodyInfoEnabled );
				if ( isMulti )
					goTotals.setEnabled( false );
				else
					goTotals.setEnabled( bodyInfoEnabled );
				// Tells the surrounding screen whether the payment inputs are active.
				fireOrderCloseEvent( CloseCounterEventType.COLLECT_BODY_INFO, bodyInfoEnabled ? "1" : "0");
			}
		};

		SwingUtilities.invokeLater(doRun);
	}
	
	public boolean isUserTermAuthorized() {
		
		return termsAllowed;
	}
	
	
	/**
	 * The override button is only for COD customers who owe money; every path reports its state
	 * through COLLECT_CASH_OVRD so the other panel matches the button.
	 */
	public void setCashOverrideEnabled( boolean enabled ) {
		boolean isCOD;
		
		if ( customerCredit == null )
			isCOD = false;
		else
			isCOD = customerCredit.isCODCustomer(); 
		
		if ( isCOD ) {
			if ( amountDue > 0.00 ) {
				cashOverride.setEnabled( enabled );
				fireOrderCloseEvent( CloseCounterEventType.COLLECT_CASH_OVRD, enabled ? "1" : "0");
			}
			else {
				cashOverride.setEnabled( false );
				fireOrderCloseEvent( CloseCounterEventType.COLLECT_CASH_OVRD, "0" );
			}
		}
		//Cash override only applies to COD customers.
		else {
				cashOverride.setEnabled(false);
				fireOrderCloseEvent( CloseCounterEventType.COLLECT_CASH_OVRD, "0");
		}
			
	}

	public void setOrderTotal(double orderTotal) {
		
		// The total is divided by the exchange rate for display; with `xrate` 1.1, 110 shows as
		// 100.00.
		orderTotal = orderTotal / xrate;
		orderTotalField.setText(Tools.convertToMoney( Double.toString( orderTotal ) ));
	}

	public void setAmountDue(double amountDue) {
		
		//Here we get MR[2] we push it back in and strip out the commas before we display it
		String convertedAmountDue = df.format( Tools.uniDouble( Tools.oconvMR( amountDue, 2 ) ) / xrate);
		amountDue = Tools.uniDouble(Tools.iconvMR( convertedAmountDue, 2));
		
		this.amountDue = amountDue;

		// "Refund Due" needs both the payment's own due and the shown amount to be negative. A
		// negative amount caused only by overpaying shows "Change Due" for cash and "Overpayment
		// Amount" otherwise.
		if ( payment != null && payment.getAmountDue() < 0 && amountDue < 0){
			amountDueLabel.setText("Refund Due");
			amountDueField.setBackground(GREEN);
			amountDueField.setForeground(BLACK);
			orderAmountPanel.setBackground(GREEN);
		}
		else if (amountDue > 0) { 
			amountDueLabel.setText("Amount Due");
			amountDueField.setBackground(RED);
			amountDueField.setForeground(WHITE);
			orderAmountPanel.setBackground(RED);
		}
		else if (amountDue < 0){
			if ( PaymentMethod.CASH.matches( paymentMethod.getDisplayString() ) )
				amountDueLabel.setText("Change Due");
			else
				amountDueLabel.setText("Overpayment Amount");
			amountDueField.setBackground(GREEN);
			amountDueField.setForeground(BLACK);
			orderAmountPanel.setBackground(GREEN);
		}
		else {
			amountDueLabel.setText("Amount Due");
			amountDueField.setBackground(DEFAULT);
			amountDueField.setForeground(BLACK);
			orderAmountPanel.setBackground(DEFAULT);
		}

		
			
		// The field always shows the absolute value; the label and colour carry the sign. For
		// example, -20 shows as 20.00 under "Change Due".
		amountDueField.setText(Tools.convertToMoney( Double.toString( Math.abs( amountDue ) ) ));
		
		 
		Runnable doRun = new Runnable() { public void run() { updateSignaturePanel(); } };
		SwingUtilities.invokeLater(doRun);
	}
	
	/**
	 * Errors disable finalizing. Otherwise an enabled method field gives Print for On Account,
	 * Signature once nothing remains due (`amountDue` of 0 or less), and disabled in every other
	 * case.
	 */
	public void updateSignaturePanel() {
		if(this.isOrderErrors()) {
			this.fireOrderCloseEvent(CloseCounterEventType.FINALIZE_DISABLE, "");
			return;
		}
		
		// If Account is selected then Print needs to be active 
		if(paymentMethod.isEnabled() ) {
			if (PaymentMethod.ACCOUNT.matches( paymentMethod.getValue().toString(1, 1) ) ) {
				this.fireOrderCloseEvent(CloseCounterEventType.FINALIZE_PRINT, "");	
			}
			else if (amountDue <= 0)
				this.fireOrderCloseEvent( CloseCounterEventType.FINALIZE_SIGNATURE, "" );
			else
				this.fireOrderCloseEvent(CloseCounterEventType.FINALIZE_DISABLE, "");
		}
		else {
			this.fireOrderCloseEvent(CloseCounterEventType.FINALIZE_DISABLE, "");
		}

	}
	
	/**
	 * Value and display text are both set, so the field does not need to look up the terms.
	 */
	public void setTerms(String terms) {
		orderTerms.setValue(terms);
		orderTerms.setDisplayString(terms);
	}

	public void setActiveOrderID(String orderID, String generationID) {
		this.setActiveOrderID(orderID);
		this.setActiveGenerationID(generationID);
	}

	/**
	 * `orderErrors` replaces the list outright; it must not be null, because `isOrderErrors` calls
	 * `size()` on it.
	 */
	public void setActiveOrderID(String orderID, String generationID, String shipToID, ArrayList<String> orderErrors) {
		this.setActiveOrderID(orderID);
		this.setActiveGenerationID(generationID);
		this.setActiveShipToID(shipToID);
		this.setActiveOrderErrors(orderErrors);
	}

	public void setActiveOrderID(String orderID) {
		this.activeOrderID = orderID;
	}

	public void setActiveGenerationID(String generationID) {
		this.activeGID = generationID;
	}

	public void setActiveShipToID(String shipToID) {
		this.activeShipTo = shipToID;
	}

	public void setActiveOrderErrors(ArrayList<String> orderErrors) {
		this.orderErrors = orderErrors;
	}

	public String getActiveOrderID() {
		return this.activeOrderID;
	}

	public String getActiveGenerationID() {
		return this.activeGID;
	}

	public String getActiveShipToID() {
		return this.activeShipTo;
	}

	public ArrayList<String> getActiveOrderErrors() {
		return this.orderErrors;
	}

	public boolean isOrderErrors() {
		return orderErrors.size() > 0;
	}

    /**
     * Multi mode sums the orders' amounts due and totals and creates the shared transaction, which
     * also rebuilds `taxAmt`; it then reloads `payment` as that transaction with type 3. The card
     * dialog is opened for the transaction in multi mode and for the order otherwise. On
     * authorization the payment is re-read and the signature is kept from the EPA or TriPOS path.
     * A refused multi payment cancels the transaction.
     */
    private void payWithCreditCard(){
    	Double amtDue = 0.00;
    	Double orderTotals = 0.00;
    	//Clear any signatures from a previous payment first.
    	triPosSignAttached = null;
    	epaSignAttached = null;  
    	if (isMulti) {
    		for (Payment p  : paymentList) {
    			amtDue = amtDue + p.getAmountDue();
    			orderTotals = orderTotals + p.getOrderTotal();
     		}
    		// A missing transaction ID stops here, before any lock or dialog.
    		if ( makeMultiOrder(MultiStep.CREATE).toString(1).isEmpty() ) {
    			EclipseOptionPane.showErrorMessage( "multiCCError", this.contentPane,
    					"Unable to create the credit card transaction for multiple orders." );
    			return;
    		}
    		refreshData(CollectPaymentPanel.CREDIT_TYPE);
    	}	
    	//If multi, the payment is made on the transaction created for all orders.
    	String oid = payment.getOrderID();
    	if ( isMulti && 
    			!multiOrderID.equals( "" ) ) {
    		oid = multiOrderID;
    	}

    	this.lockOrderImpl();
    	Ledger order = Ledger.readLedger( contentPane, oid, false, null );
    	int gen = Tools.locate( payment.getGid(), order.getAllGensEField( Ledger.GEN_ID ), 1, 0 );
    	    	
    	int pgen = order.getNumGens() + 1;
    	// In multi mode the amount is the summed due as text, e.g. "100.0" for dues of 40 and 60;
    	// a single order uses its own due.
    	String paymentAmount = isMulti ? amtDue.toString() : Tools.uniString( payment.getAmountDue() );
    	Double orderTotal = isMulti ? orderTotals : payment.getOrderTotal();

    	String paymentBr = order.getField( Ledger.GL_BRANCH );
    	// The dialog gets the terms currently in the field, which is why `inputValueChanged` sets
    	// card terms before selecting Credit Card.
    	String terms = orderTerms.getValue().get(1,1).toString();
    	
    	//The total tax of all orders is passed as the tax amount.
    	SOECreditAuth2 creditAuth = new SOECreditAuth2(order, gen, pgen, ""+Tools.oconvMR( paymentAmount, 0 ), isMulti, "", orderTotal, true,
    			paymentBr, false, terms, taxAmt);
    	
    	//This Window Must know that it is a CCO window
    	creditAuth.setOpenedFromCCO( true );
   	
    	EclipseWindowController.showDialog(contentPane, creditAuth, true);
    	if(creditAuth.isAuthorized()) {
    		creditCardPaymentCollected = true;
    		 refreshData(payment.getPaymentType());
    		 refreshMulti();
    		 
    		 //Test if the payment was converted to EPA or a TPS payment.
    		 if (Tools.isEPAEnabled() && EPATransaction.checkEPABranch( paymentBr ) ) {
    			 epaSignAttached = creditAuth.getEpaSignAttached();
    		 }else {
    			 //This needs to be set here so we correctly post the tripos signature.
    			 triPosSignAttached = creditAuth.getTriPosSignAttached();
    		 }
             fireOrderCloseEvent( CloseCounterEventType.SET_TRIPOS_SIGN_CAPTURE, "" );
    	
    	}else if ( isMulti ) {
    		makeMultiOrder( MultiStep.CANCEL );
    	}
    }


    /**
     * Without the card add-on the button opens the stored card details for the entity in the
     * ledger's PRODUCT_ENTITY field; the order is locked first and stays locked after the dialog
     * closes.
     */
    private void displayCreditCardInfo() {
    	this.lockOrderImpl();

    	Ledger order = Ledger.readLedger( contentPane, payment.getOrderID(), false, null );
    	int gen = Tools.locate( payment.getGid(), order.getAllGensEField( Ledger.GEN_ID ), 1, 0 );
    	String customerID = order.getField( Ledger.PRODUCT_ENTITY );
    	Entity entity = new Entity( customerID );
    	String paymentBr = order.getField( Ledger.GL_BRANCH );
    	CreditCardDefault2 creditInfo = new CreditCardDefault2( order, gen, entity, false, paymentBr );

    	EclipseWindowController.showDialog(contentPane, creditInfo, true);

    }

    /**
     * Locks the order, applies any pending terms override to the ledger before the totals dialog
     * reads it, and afterwards re-reads `payment` with its current type so edits in the dialog
     * appear here.
     */
    public void openTotalsScreen() {
    	this.lockOrderImpl();
    	
    	Ledger order = Ledger.readLedger( contentPane, payment.getOrderID(), false, null );
    	int gen = Tools.locate( payment.getGid(), order.getAllGensEField( Ledger.GEN_ID ), 1, 0 );
    	
    	order.setGen( gen );
    	
    	if ( new_terms != null )
    		order.setField( Ledger.TERMS, new_terms );
    	
    	OETotalsDialog totals = new OETotalsDialog( order, true, false, "CollectPaymentPanel" );
    	EclipseWindowController.showDialog( contentPane, totals, true );
    	
    	refreshData(payment.getPaymentType());
    }

    /**
     * On approval the override is spent: the button is disabled and the signature, print and
     * TriPOS steps are offered. On refusal the lock is released only if this call took it.
     */
    public void overrideCashRequired() {
    	boolean wasLocked = this.orderIsLocked;
    	this.lockOrderImpl();
    	
    	Ledger order = Ledger.readLedger( contentPane, payment.getOrderID(), false, null );
    	String user = OrderTools.isUserAuthorized( "Override Cash Required", "SOE.CASH.REQD.EDIT", contentPane, order);
    	if ( !user.equals( "" ) ) {
    		this.setCashOverrideEnabled( false );
    		fireOrderCloseEvent( CloseCounterEventType.ENABLE_SIGNATURE_CAPTURE, "" );
    		this.fireOrderCloseEvent( CloseCounterEventType.FINALIZE_PRINT, "" );
    		this.fireOrderCloseEvent( CloseCounterEventType.ENABLE_TRIPOS_SIGN_CAPTURE, "" );
    	}
    	else {
    		if ( !wasLocked) // only release the lock taken here
    			this.unlockOrder( );
    	}
    }
	
	/**
	 * Routes each edited field to its handling. Every method choice ends by redrawing the amounts.
	 * Amount fields convert the typed value by `xrate`, store it on the payment or payments, and
	 * refresh the amount due.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		if (src.equals(paymentMethod)) {
			// A blank choice is not allowed; the previous ID and text are put back.
			if ( paymentMethod.getDisplayString().isEmpty() ) {
				paymentMethod.setID( evt.getOldID() );
				paymentMethod.setDisplayString( evt.getOldDisplayString() );
			}			
			else if (PaymentMethod.CASH.matches( paymentMethod.getDisplayString())) {	
				// Cash, Check and Gift Card switch panels first and then set payment types 1, 2
				// and 4 with their terms. In multi mode the terms field is cleared and locked,
				// since each order gets its own terms in `setNewTerms`.
				changePaymentSelection(PaymentMethod.CASH);
				if (isMulti) {
					termsList = new ArrayList<String>();
					for (int i=0;i<paymentList.size();i++){
						paymentList.get(i).setPaymentType( 1 );
						termsList.add(paymentList.get(i).getCashTerms());
					}
					orderTerms.setValue("");
					orderTerms.setEnabled(false);
					setNewTerms();
				}else{
					payment.setPaymentType( 1 );
				
					if (!payment.getCashTerms().equals("")){
						orderTerms.setValue(payment.getCashTerms(), payment.getCashTerms());
						setNewTerms();
					}
				}
			}
			else if (PaymentMethod.CHECK.matches( paymentMethod.getDisplayString())) {
				// Checks may need an authorization; without it the previous choice is restored and
				// nothing else changes.
				if(!getAuthForChecks()){
					paymentMethod.setValue( evt.getOldDisplayString() );
					return;
				}	
				changePaymentSelection(PaymentMethod.CHECK);
				if (isMulti) {
					termsList = new ArrayList<String>();
					for (int i=0;i<paymentList.size();i++){
						paymentList.get(i).setPaymentType( 2 );
						termsList.add(paymentList.get(i).getCheckTerms());
					}
					orderTerms.setValue("");
					orderTerms.setEnabled(false);
					setNewTerms();
				}else{
					payment.setPaymentType( 2 );
					if (!payment.getCheckTerms().equals("")){
						orderTerms.setValue(payment.getCheckTerms(), payment.getCheckTerms());
						setNewTerms();
					}
				}
			} 
			else if (PaymentMethod.CREDIT.matches( paymentMethod.getDisplayString())) {
				// Card terms and payment type 3 are set before the switch, because selecting
				// Credit Card can open the card dialog at once and that dialog reads the terms
				// field.
				if (isMulti) {
					termsList = new ArrayList<String>();
					for (int i=0;i<paymentList.size();i++){
						paymentList.get(i).setPaymentType( 3 );
						termsList.add(paymentList.get(i).getCreditCardTerms());
					}
					orderTerms.setValue("");
					orderTerms.setEnabled(false);
					setNewTerms();
				}else{
					payment.setPaymentType( 3 );
					if (!payment.getCreditCardTerms().equals("")){
						orderTerms.setValue(payment.getCreditCardTerms(), payment.getCreditCardTerms());
						setNewTerms();
					}
				}	
				changePaymentSelection(PaymentMethod.CREDIT);				
			}
			else if (PaymentMethod.ACCOUNT.matches( paymentMethod.getDisplayString())) {
				// On Account restores the order's terms, disables the payment inputs and releases
				// the order locks.
				if (isMulti) {
					termsList = new ArrayList<String>();
					for (int i=0;i<paymentList.size();i++)
						termsList.add(paymentList.get(i).getTerms());
					orderTerms.setValue("");
					setNewTerms();
					
					this.setBodyInfoEnabled( false );
					unlockOrder();
				}else{
					//If the payment terms do not match the order terms, set them back
					if ( !payment.getTerms().equals(orderTerms.getValue().get(1,1).toString()) ) {
						orderTerms.setValue(payment.getTerms(), payment.getTerms());
						setNewTerms();
					}
					
					this.setBodyInfoEnabled( false );
					unlockOrder();
				}
				//There is no changeselection in CC on account so enable Tripos here.
				fireOrderCloseEvent( CloseCounterEventType.ENABLE_BTN_TRIPOS_SIGN_CAPTURE, "1");
			}
			else if (PaymentMethod.GIFTCARD.matches( paymentMethod.getDisplayString())) {
				changePaymentSelection(PaymentMethod.GIFTCARD);					
				if (isMulti) {
					termsList = new ArrayList<String>();
					for (int i=0;i<paymentList.size();i++){
						paymentList.get(i).setPaymentType( 4 );
						termsList.add(paymentList.get(i).getGiftCardTerms());
					}
					orderTerms.setValue("");
					orderTerms.setEnabled(false);
					setNewTerms();
				}else{
					payment.setPaymentType( 4 );
					
					if (!payment.getGiftCardTerms().equals("")){
						orderTerms.setValue(payment.getGiftCardTerms(), payment.getGiftCardTerms());
						setNewTerms();
					}
				}
			}

			displayPaymentInformation();
		}
		else if ( src.equals( orderTerms ) ) {
			setNewTerms();
		}
		else if ( src.equals( cashReceived ) ) {
			
			// The typed amount is multiplied by `xrate` and rounded to two places; with a rate of
			// 1.25, 100.00 typed becomes 125.00.
			String convertedAmount = df.format( Tools.uniDouble( Tools.oconvMR( cashReceived.getValue().get(1,1), 2 ) ) * xrate);
			double amount = Tools.uniDouble(Tools.iconvMR( convertedAmount, 2));
			
			long due = 0;	
			//Check to see if amount received is greater than the threshold value.
			if ( isMulti ) {
				for (int i=0; i<paymentList.size(); i++) {					
					// Dues are truncated to whole units for the threshold test, e.g. dues of 40.90
					// and 59.90 give 99.
					due += (long)(paymentList.get(i).getAmountDue());
				}				
			}else {
				due = (long)(payment.getAmountDue() );
			}
			
			boolean exceeded = SOEOverpaymentThreshold.getInstance().exceedsOverpaymentThreshold( this.contentPane, ""+amount, due );
			
			//If they have exceeded the threshold, restore the previous amount
			if ( exceeded  ) {
				cashReceived.setValue( evt.getOldID(), evt.getOldDisplayString() );
				cashReceived.requestFocus();
				return;
			}
			
			
			//This prevents order getting paid more then what order is worth.
			if ( !isMulti ) {
				// A single cash payment is capped at the amount due. With 80.00 due, 100.00
				// received records 80.00 and 50.00 records 50.00. The amount shown as due still
				// uses the full 100.00, giving 20.00 change.
				payment.setPaymentAmount((amount - payment.getAmountDue()) <= 0 ? amount : payment.getAmountDue() );
			}else {
				for (int i=0; i<paymentList.size(); i++) {
					// In multi mode each order is recorded as paid in full, whatever amount was
					// typed.
					paymentList.get(i).setPaymentAmount( paymentList.get(i).getAmountDue() );
				}
			}
			calcNewAmountDue(amount);
			//This fires an event to indicate to the Left Select Panel that the next button should be Tripos Sign
			fireOrderCloseEvent( CloseCounterEventType.ENABLE_TRIPOS_SIGN_CAPTURE, "" );
			
		}
		else if ( src.equals( checkReceived ) ) {
						
			String convertedAmount = df.format( Tools.uniDouble( Tools.oconvMR( checkReceived.getValue().get(1,1), 2 ) ) * xrate);
			double amount = Tools.uniDouble(Tools.iconvMR( convertedAmount, 2));
			
			//Check to see if amount received is greater than the threshold value.
			long due = 0;	
			if ( isMulti ) {
				for (int i=0; i<paymentList.size(); i++) {
					double amountINT = paymentList.get(i).getAmountDue();
					due += (long)amountINT;
				}				
			}else {
				double amountINT = payment.getAmountDue();
				due = (long)amountINT;
			}
			
			boolean exceeded = SOEOverpaymentThreshold.getInstance().exceedsOverpaymentThreshold( this.contentPane, ""+amount, due );
			
			//If they have exceeded the threshold, restore the previous amount
			if ( exceeded  ) {
				checkReceived.setValue( evt.getOldID(), evt.getOldDisplayString()  );
				checkReceived.requestFocus();
				return;
			}
			
			// Unlike cash, a single check payment records the full amount received.
			if ( !isMulti ) {
				payment.setPaymentAmount( amount );
			}else {
				for (int i=0; i<paymentList.size(); i++) {
					paymentList.get(i).setPaymentAmount( paymentList.get(i).getAmountDue() );
				}
			}
			calcNewAmountDue(amount);
			//This fires an event to indicate to the Left Select Panel that the next button should be Tripos Sign
			fireOrderCloseEvent( CloseCounterEventType.ENABLE_TRIPOS_SIGN_CAPTURE, "");
			
		}
		else if ( src.equals( checkNumber ) ) {
			// The check number goes on every order in multi mode.
			int x  = isMulti ? paymentList.size() : 1;
			for (int i = 0; i < x; i++ ) {
				if ( isMulti )
					paymentList.get(i).setCheckNumber( checkNumber.getValue().get(1,1).toString() );
				else
					payment.setCheckNumber( checkNumber.getValue().get(1,1).toString() );
			}
		}
		else if ( src.equals( creditCardReceived ) ) {
			String convertedAmount = df.format( Tools.uniDouble( Tools.oconvMR( creditCardReceived.getValue().get(1,1), 2 ) ) * xrate);
			double amount = Tools.uniDouble(Tools.iconvMR( convertedAmount, 2));
			
			// Manual card amounts skip the overpayment threshold and are recorded as typed.
			payment.setPaymentAmount(amount);
			calcNewAmountDue(amount);
			
		}
		else if ( src.equals( creditCardAuth ) ) {
			payment.setCreditCardAuthNumber( creditCardAuth.getDisplayString() );
		}
		else if ( src.equals( giftCardReceived ) ) {
			
			// The certificate is read from `GIFT.CERTIFICATE` by card number; an amount without a
			// card number is refused before the record is used.
			EDynArray giftCardRec = Tools.readRecord( "GIFT.CERTIFICATE", giftCardNumber.getID().toString() );
			String giftBal = "";
			
			if ( !giftCardReceived.getID().equals( "" ) && giftCardNumber.getID().equals( "" ) ) {
				EclipseOptionPane.showErrorMessage("cardNotFoundError",
                        this.contentPane,
                        "Please insert a gift card number",
                        "Update Error Message");

				giftCardReceived.setValue( "" );
				this.updateGiftAmount( 0 );
				return;
			}

			// amount inserted by user
			Integer giftBalInsertedInt;
			// Amounts are compared as whole numbers through `Tools.uniInt`, the typed ID against
			// field 3 of the certificate.
			if(evt.getNewID().isEmpty())
				giftBalInsertedInt = 0;
			else
				giftBalInsertedInt = Tools.uniInt(evt.getNewID());


			if ( giftCardRec == null ) {
				EclipseOptionPane.showErrorMessage("cardNotFoundError",
                        this.contentPane,
                        "Gift Card Not Found",
                        "Update Error Message");

				giftCardNumber.setValue( "" );
				giftCardReceived.setValue( "" );
				this.updateGiftAmount( 0 );
				return;
			}
			giftBal = giftCardRec.get( 3 ).toString();

			// amount in certificate.
			Integer giftBalInt;
			if(giftBal.equals(""))
				giftBalInt = 0;
			else
				giftBalInt = Tools.uniInt(giftBal);

			// Asking for more than the balance lowers the amount to the balance; with 25 on the
			// card and 40 typed, the field becomes 25 and the user is told more payment is needed.
			if(giftBalInsertedInt > giftBalInt){
				giftCardReceived.setValue(giftBal);
				EclipseOptionPane.showErrorMessage("cardNotFoundError",
						this.contentPane,
						"Gift Card Balance: $" + giftCardReceived.getDisplayString() + " Additional Payment Required",
						"Update Error Message");
			}

			String convertedAmount = df.format( Tools.uniDouble( Tools.oconvMR( giftCardReceived.getValue().get(1,1), 2 ) ) * xrate);
			double amount = Tools.uniDouble(Tools.iconvMR( convertedAmount, 2));

			this.updateGiftAmount( amount );
			
		}
		else if( src.equals(giftCardNumber)) {

			EDynArray giftCardRec = Tools.readRecord( "GIFT.CERTIFICATE", giftCardNumber.getID().toString() );
			String giftBal = "";
			String giftExp = "";
			// A new card number clears the amount first; the flag keeps the TriPOS event from
			// firing for that reset.
			giftCardReceived.setValue( "" );
			// Passing true when card number changed so it does not enable tripos screen
			this.updateGiftAmount( 0, true );
			
			if ( giftCardRec == null ) {
				EclipseOptionPane.showErrorMessage("cardNotFoundError",
                        this.contentPane,
                        "Gift Card Not Found",
                        "Update Error Message");

				giftCardNumber.setValue( "" );
				return;
			}
			
			giftBal = giftCardRec.get( 3 ).toString();
			
			Integer giftBalInt;
			if(giftBal.equals(""))
				giftBalInt = 0;
			else
				giftBalInt = Tools.uniInt(giftBal);
			
			giftExp = giftCardRec.get(5).toString();
			
			// Cards with a zero balance are refused.
			if(giftBalInt == 0){
				EclipseOptionPane.showErrorMessage("cardNotFoundError",
                        this.contentPane,
                        "Gift Card Balance $0",
                        "Update Error Message");

				giftCardNumber.setValue( "" );
				return;
			}
			
			if(!giftExp.equals("")){

				// Expiry is compared as whole numbers against the host date. An expired card needs
				// a `GIFT.CERTIFICATE.EDIT` level other than -1 and a Yes answer to be used.
				Integer hostTime = Tools.uniInt( ToolsDateTime.getHostDate());
				Integer cardTime = Tools.uniInt( giftExp );
				//if card is expired
				if ( cardTime < hostTime) {					
					int edit = Authorization.getLevel("GIFT.CERTIFICATE.EDIT");

					if(edit == -1){ //edit is not authorized so do not override
						EclipseOptionPane.showErrorMessage("cardNotFoundError",
                                this.contentPane,
                                "Gift Card Expired",
                                "Update Error Message");

						giftCardNumber.setValue( "" );
						return;
					}
					
					int result = EclipseOptionPane.showYesNoCancelDialog("overrideExpireDialog",contentPane,"Gift Card Expired. Override?");
					if(result!=EclipseOptionPane.YES_OPTION) {
						giftCardNumber.setValue( "" );
						return;
					}
				}
			}
			
			//Give the gift card to the payment to send the number to posting
			if ( !isMulti ) {
				// The accepted card number goes on the payment, or on every order in multi mode,
				// so posting receives it.
				payment.setGiftCardNumber( giftCardNumber.getID().toString() );
			}else {
				for (int i=0; i<paymentList.size(); i++) {
					paymentList.get(i).setGiftCardNumber( giftCardNumber.getID().toString() );
				}
			}
		}
	}
	
	/**
	 * Checks need an authorization only when the `SOE.DISALLOW.CHKS` control record is set and the
	 * customer allows neither company nor personal checks; a null or empty user from the
	 * authorization prompt refuses them.
	 */
	private boolean getAuthForChecks() {
		boolean disallowChecks = Tools.readControlRecord( "SOE.DISALLOW.CHKS" ).toBoolean();
		
		if (disallowChecks) {
			if(!customerCredit.isAllowedCompanyChecks() && !customerCredit.isAllowedPersonalChecks()) {
				String mess = "This customer is not authorized to pay by check.";
				String authUser = Authorization.getAuthorization( this.contentPane, mess,
																  "SOE.ALLOW.CHECKS", 0 );
	
				if ( authUser == null || authUser.equals("") ) 
					return false;
			}
		}
		return true;
	}
	
	private void updateGiftAmount(double amount) {
		this.updateGiftAmount(amount, false);
	}
	
	/**
	 * Records the gift amount like a check amount: the single payment takes it as typed, while
	 * multi orders are marked paid in full.
	 */
	private void updateGiftAmount(double amount, boolean cardNumberChanged ) {
		if ( !isMulti ) {
			payment.setPaymentAmount(amount);
		}else {
			for (int i=0; i<paymentList.size(); i++) {
				paymentList.get(i).setPaymentAmount( paymentList.get(i).getAmountDue() );
			}
		}
		calcNewAmountDue(amount);
		//This fires an event to indicate to the Left Select Panel that the next button should be Tripos Sign
		if ( !cardNumberChanged ) {
			fireOrderCloseEvent( CloseCounterEventType.ENABLE_TRIPOS_SIGN_CAPTURE, "" );
		}

	}
	
	/**
	 * The shown amount due is the total due less what was received: a single order with 100.00 due
	 * and 120.00 received gives -20.00. Multi mode subtracts the one received amount from the sum
	 * of all dues.
	 */
	private void calcNewAmountDue(double amtReceived) {
		double due = 0.00;
		if (isMulti) {
			for (int i=0; i<paymentList.size(); i++) {
				due +=  paymentList.get(i).getAmountDue();
			}
			due -= amtReceived;
		}
		else
			due =  payment.getAmountDue() -  amtReceived;
		
		this.setAmountDue(due);
	}
	
	/**
	 * The card button follows the same add-on test that chose its caption.
	 */
	public void actionPerformed( ActionEvent e ) {
		
		Object src = e.getSource();
		
		if ( src.equals( this.creditCardButton ) ) {
			if(hasCreditCard())
			{
				payWithCreditCard();
			}else{
				displayCreditCardInfo();
			}
		}
		else if ( src.equals( goTotals ) ) {
			openTotalsScreen();
		}
		else if ( src.equals( cashOverride ) ) {
			overrideCashRequired();
		}
		
	}
	
	public void setMultiCn(String multiCn) {
		this.multiCn=multiCn;
	}
	
	/**
	 * Reports whether the chosen method still leaves money owing. Multi card payments use the
	 * transaction's `payment`; other multi payments sum the orders. For example, cash of 90.00
	 * against 100.00 due gives 10.00, so true. On Account and other methods leave `due` at 0 and
	 * return false.
	 */
	protected boolean isAmountDue() {
		
		double due = 0.00;
		double amtDue = 0.00;
		
		if ( isMulti && !PaymentMethod.CREDIT.matches( getPaymentType() ) ) {
			for (int i=0; i<paymentList.size(); i++) {
				amtDue +=  paymentList.get(i).getAmountDue();
			}
		}else {
			amtDue =  payment.getAmountDue();
		}
		
		if ( PaymentMethod.CASH.matches( getPaymentType() ) )
			due = amtDue - getReceivedAmount(cashReceived);
		else if ( PaymentMethod.CHECK.matches( getPaymentType() ) )
			due = amtDue - getReceivedAmount(checkReceived);
		else if ( PaymentMethod.GIFTCARD.matches( getPaymentType() ) )
			due = amtDue - getReceivedAmount(giftCardReceived);
		else if ( PaymentMethod.CREDIT.matches( getPaymentType() ) )
			due = amtDue - getReceivedAmount(creditCardReceived);
		
		return due > 0;
	}
	
	/**
	 * Uses the same rate conversion and two-place rounding as the amount handlers in
	 * `inputValueChanged`, so both agree on the received amount.
	 */
	private double getReceivedAmount( NumberInput input ) {
		String convertedAmount = df.format( Tools.uniDouble( Tools.oconvMR( input.getValue().get(1,1), 2 ) ) * xrate);
		return Tools.uniDouble(Tools.iconvMR( convertedAmount, 2));
	}
	
	public boolean getOnAccountAllowed() {
		return this.onAccountAllowed;
	}
	
	public void setOnAccountAllowed( boolean onAccountAllowed ) {
		this.onAccountAllowed = onAccountAllowed;
	}
	
	/**
	 * `messageLabel` is child 0, so the check removes a previously added credit label before the
	 * new one goes in at the top.
	 */
	public void setmessageCreditLabel( JLabel messageCreditLabel ) {
		if (messagePanel.getComponentCount() > 1 ) {
			messagePanel.remove(1);
		}
		messagePanel.add(messageCreditLabel, BorderLayout.NORTH);
	}
	
	public void paymentMethodEnabled( boolean isEnabled ) {
		paymentMethod.setEnabled( isEnabled );
	}
	
	public Payment getPayment() {
		return payment;
	}
	
	public EDynArray getTriPosSignAttached() {
		return triPosSignAttached;
	}
	
	public EDynArray getEPASignAttached() {
		return epaSignAttached;
	}
	
	/**
	 * Each description is both the text shown and the text matched: `displayPaymentPanel` builds
	 * the allowed-choice lists from `toString`, and `matches` needs an exact, case-sensitive match
	 * with the field's display string. ZERODUE is in none of those lists; only `setBodyEnabled`
	 * sets it.
	 */
	public enum PaymentMethod {
		CASH("Cash"),
		CHECK("Check"),
		CREDIT("Credit Card"),
		ACCOUNT("On Account"),
		EMPTY("Select Method"),
		GIFTCARD("Gift Card"),
		ZERODUE("Zero Amount Due"); 
		
    	private String description;
    	
    	PaymentMethod(String description) {
    		this.description = description;
    	}
    	
    	public String toString() {
    		return this.description;
    	}
    	
    	public boolean matches(String text) {
    		return this.description.equals(text);
    	}
    	
    }
	
	/**
	 * The constant's name is passed as argument 0 to `SOLAR.CCO.PAY.MULTI.CC`, so renaming a
	 * constant changes what the subroutine receives.
	 */
	public enum MultiStep {
		CREATE,
		CONFIRM,
		CANCEL;
	}
	
	//Orders locked while paying multiple orders.
	private ArrayList<String> lockedOrders = new ArrayList<String>();

	/**
	 * One `Payment` per order in multi mode, in the same order as `orderGenList`; `setNewTerms`
	 * replaces entries in place.
	 */
	private ArrayList<Payment> paymentList = new ArrayList<Payment>();
	private ArrayList<String> termsList = new ArrayList<String>();
	private ArrayList<OrderGen> orderGenList = new ArrayList<OrderGen>();
	
    private boolean onAccountAllowed = true;
     
	private JPanel cashPanelParent;
	private InputPanel cashPanel;
	/**
	 * Null until the first switch; On Account is stored as EMPTY.
	 */
	private PaymentMethod currentMethod;
	private InputField paymentMethod;
	private JLabel amountDueField;
	/**
	 * Boxed, and unboxed by every comparison, so it must not be null; `init` seeds it.
	 */
	private Double amountDue;
	/**
	 * Set from the payment's currency rate by `getOrderPaymentInfo`; display divides by it and
	 * input multiplies by it.
	 */
	private double xrate = 1.0;
	private JLabel orderTotalField;
	private JLabel amountDueLabel;
	private JPanel orderAmountPanel;
	private InputField orderTerms;
	private JPanel messagePanel;
	private JLabel messageLabel;
	private boolean isMulti = false;
	private boolean creditCardPaymentCollected = false;
	private boolean chargeCCUnpaid = false; // Set while a credit card payment has not been charged yet
	private boolean multiCCAllowed = true;
	private boolean multiCCSetup = false;
	
	private boolean termsAllowed = false; //SOE.PAYMENT.TERMS.EDIT

	private String multiCn = "";
	private String activeOrderID;
	private String activeGID;
	private String activeShipTo;
	/**
	 * Null means no terms override; `displayPaymentPanel`, `applyPayment` and `openTotalsScreen`
	 * apply it when set.
	 */
	private String new_terms;
	private String error_message = "";
	/**
	 * Empty means no multi-order card transaction exists; `makeMultiOrder` sets it and
	 * `applyPayment` and CANCEL clear it.
	 */
	private String multiOrderID = "";
	private ArrayList<String> orderErrors;
	private boolean bodyInfoEnabled = true;
	/**
	 * Guards `bodyInfoEnabled` between `setBodyInfoEnabled` and field creation in
	 * `updatePaymentPanel`.
	 */
	private Object bodyInfoEnabledMonitor = new Object();

	// Payment panel objects
	private NumberInput cashReceived;

	private NumberInput checkReceived;
	private InputField checkNumber;

	private NumberInput giftCardReceived;
	private InputField giftCardNumber;

	private NumberInput creditCardReceived;
	private InputField creditCardAuth;
	private EButton creditCardButton;

	private EButton goTotals;
	private EButton cashOverride;
	private Payment payment;
	private OrderGen orderGen;
	private CustomerCredit customerCredit ;
	/**
	 * Total tax of all multi orders, rebuilt by `makeMultiOrder` and passed to the card dialog.
	 */
	private double taxAmt = 0.00;

	/**
	 * Created on first use by `enableAppManager`, together with `session`.
	 */
	private OrderInformationService app_manager = null;
	/**
	 * Set by `lockOrderImpl` and cleared only by `unlockOrder`.
	 */
	private boolean orderIsLocked = false;
	private SessionToken session;

	private EDynArray triPosSignAttached, epaSignAttached;
	
	//CURRENCY 
    protected ELabel currency_field;
    protected EclipseStatusBar status_bar;
    
	
	//For Order Amount Due
	final private static Color RED = new Color(153, 0, 0);
	final private static Color GREEN = new Color(204, 255, 153);
	final private static Color WHITE = new Color(255, 255, 255);
	final private static Color BLACK = new Color(0, 0, 0);
	/**
	 * The look-and-feel panel background, used to reset the amount-due box when nothing is owed.
	 */
	final private static Color DEFAULT = new JPanel().getBackground();

	public static final int CHECK_INFO = 1;
	public static final int CREDIT_AMOUNTS = 2;
	/**
	 * Matches payment type 3 set for Credit Card in `inputValueChanged`; passed to `refreshData`
	 * when reloading a card payment.
	 */
	public static final int CREDIT_TYPE = 3;
	
	/**
	 * Two fixed decimals and no grouping, so 1234.5 formats as "1234.50" for the MR conversions.
	 */
	private static final DecimalFormat df = new DecimalFormat("0.00");
	public static final Logger LOGGER = Logger.getLogger( CollectPaymentPanel.class );	
}
