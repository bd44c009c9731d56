package com.obnedor.orderentry.sales.closing;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EWebBrowser;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.epa.EPASignatureResponseStatus;
import com.obnedor.addon.creditcard.epa.signature.EPASignaturePanel;
import com.obnedor.addon.creditcard.tripos.signature.TriPosSignature;
import com.obnedor.addon.creditcard.tripos.signature.TriPosSignaturePanel;
import com.obnedor.browser.chrome.ChromeBrowserManager;
import com.obnedor.browser.chrome.ChromeLoadHandler;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Contact;
import com.obnedor.files.Ledger;
import com.obnedor.imaging.ImagingException;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.orderentry.ItemSerialNumberEntry;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.business.orderentry.model.SignatureImageAttachment;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.jpos.signature.SignatureCapturePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpos.JposException;

import org.cef.handler.CefLoadHandler;

/*
 * Panel used to capture a signature together with the signed by and
 * ordered by information when an order is completed or a payment is taken.
 * The signature may come from a signature capture device, a TriPOS or EPA
 * payment device, or a web signature page shown in an embedded browser.
 */
public class SignaturePanel extends BodyPanel implements
		ActionListener, InputChangeListener {
	private static final Logger LOGGER = Logger.getLogger(SignaturePanel.class);
	private static final String REDO_SIGNATURE = "Clear and Redo Signature";
	private static final String ACCEPT_AND_PRINT = "Accept and Complete Order";
	private static final String PRINT_ONLY = "Complete Order";
	private static final String DO_TRIPOS_SIGN = "Capture Signature";
	private static final String DO_EPA_SIGN = "Capture EPA Signature";
	private SignatureCapturePanel signatureCapturePanel;
	private EWebBrowser webSignatureCapturePanel;
	private SignaturePanelBrowser chromiumBrowser;
	private TriPosSignaturePanel triPosSignCapturePanel;
	private EPASignaturePanel epaSignCapturePanel;
	private CloseCounterPrintOptions closeCounterPrintOptions;
	private CloseCounterOrder closeCountOrder; // Only when MODE == CLOSE_COUNTER_ORDER.

	//Panel Components
	private InputField orderedBy;
	private EDynArray orderedByData = new EDynArray();
	private Validation orderByValidation;
	private InputField signedBy;
	private EButton redoButton;
	private EButton acceptButton;

	//Control Variables
	private boolean capturing = false;
	private boolean addOnLicensed = false;
	private String activeShipTo = "";
	private String activeBillTo = "";
	private boolean orderedByValidated = false;
	private boolean signedByRequired = false;
	private boolean orderedByRequired = false;
	private boolean hasSignature = false;
	private boolean printAllowed = false;
	private boolean signatureRequired = true;
	private String activeOrderID;
	private String activeGID;
	private int activeInvoiceNumber;
	private String printOption = "";
	private String emailAddress = "";

	private String webSignatureUrl = "";
	private BufferedImage webSignatureImage;
	private EDynArray selectedOrderList = new EDynArray();
	private boolean isMulti = false;
	private boolean isCollaborativeOESignature = false;
	private boolean isTriPosSignature = false;
	private boolean isEPASignature = false;
	private boolean enabledChromium = true;
	private ChangeListener<String> urlListener;
	private ChangeListener<Worker.State> stateListener;
	private String previousUrl = "";
	private Dimension sigDim;
	private boolean requestSignature = false;
	private ChromeLoadHandler loadHandler;
	private String mode;

	public enum Mode {
		CLOSE_COUNTER_ORDER("Close Counter Order"),
		ACCOUNT_PAYMENT("Account Payment");

		private String name;
		Mode(String name){
			this.name=name;
		}
		public String getName(){
			return name;
		}
	}

	/**
	 * Constructor
	 * @param pane
	 * @param addOnLicensed
	 * @param mode
	 */
	public SignaturePanel(ContentPane pane, boolean addOnLicensed, String mode) {
		super(pane, new BorderLayout());

		this.mode = mode;
		// In close counter mode the pane is cast to CloseCounterOrder; any other pane in that mode
		// fails with ClassCastException.
		if(mode.equals(Mode.CLOSE_COUNTER_ORDER.getName())){
			closeCountOrder = (CloseCounterOrder) pane;
		}
		this.addOnLicensed = addOnLicensed;

		// The web signature page comes either from the collaborative order entry server or from TTY.DEFINE
		EDynArray ttyDefine = Tools.readRecord("TTY.DEFINE", ClientResources.getTerminalID());
		webSignatureUrl = "";
		if (ttyDefine != null) {
			// Field 18 of the terminal's TTY.DEFINE record selects the collaborative page;
			// otherwise value 10 of field 12 holds the web signature URL, and empty means no web
			// signature.
			if (ttyDefine.get(18).toBoolean()) {
				webSignatureUrl = COEManager.getServerAddress();
				// The server address gets a trailing slash so the page path appends cleanly.
				if (!webSignatureUrl.endsWith("/")) {
					webSignatureUrl += "/";
				}
				webSignatureUrl += "index.html#/signature/COESESSIONID";
			} else {
				webSignatureUrl = ttyDefine.get(12,10).toString();
			}
		}
		buildScreen();
	}

	/**
	 * Resets this panel, including the ordered by and signed by data.
	 */
	@Override
	public void clearData() {
		LOGGER.info("Clear Data.");
		clearData(true);
	}

	/**
	 * Resets this panel; the ordered by and signed by data are only cleared
	 * when requested.
	 */
	public void clearData(boolean clearOrderedBy) {
		// Without the signature add-on nothing was built for capture, and the ordered by and
		// signed by fields are left as they are.
		if (signatureCapturePanel == null)
			return;

		try {
			signatureCapturePanel.clearSignature();
		}
		catch (JposException je) {
			LOGGER.error("Signature Capture Error", je);
		}

		if(isTriPosSignature) {
			triPosSignCapturePanel.clear();
		}

		if(isEPASignature) {
			epaSignCapturePanel.clear();
		}

		// clear out signedBy ORDEREDBY Info if required
		if (clearOrderedBy){
			orderedBy.setDisplayString("");
			orderedBy.setID("");
			orderedByData.clearValue();
			LOGGER.info("Ordered By Data has been cleared.");

			// signedBy input field
			signedBy.setDisplayString("");
			signedBy.setID("");

			// The browser is only blanked when a signature page has been loaded before.
			if (!previousUrl.equals("")) {
				if(enabledChromium) {
					chromiumBrowser.loadUrl("about:blank");
				} else {
					webSignatureCapturePanel.loadURL(null);
				}
			}
		}
		// Clearing the signature also drops the print choice and disables both buttons, since a
		// new signature must be taken.
		clearPrintOptions();
		hasSignature = false;
		setButtonsEnabled(false);
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {}

	@Override
	protected void init() {}

	protected void buildScreen() {
		// orderByValidation is still null here; setOrderedByInfo sets the real validation later.
		orderedBy = new InputField("Ordered By", orderByValidation, 23, true) {
			@Override
			public int doValidation(boolean help, int validation_mode, boolean is_transfering_focus,
			 boolean force_validation) {
				// With several orders the field shows "**Multiple**", which is not a real contact
				// and must pass validation untouched.
				if (isMulti) {
					String disp = Tools.trim(editor.getText(), 1);
					if(disp.equals("**Multiple**")) {
						return 0;
					}
				}
				return super.doValidation(help, validation_mode, is_transfering_focus, force_validation);
			}
		};
		orderedBy.addInputChangeListener(this);
		orderedBy.setEnabled(false);

		// signedBy input field
		signedBy = new InputField("Signed By", null, 23, true);
		signedBy.addInputChangeListener(this);
		signedBy.setEnabled(true);

		InputPanel orderByPanel = new InputPanel();
		orderByPanel.add("Signed By", signedBy);
		// Account payments have no ordered by, so the field is not added; it still exists and
		// other code can use it.
		if (!mode.equals(Mode.ACCOUNT_PAYMENT.getName())) {
			orderByPanel.add("Ordered By", orderedBy);
		}
		JPanel bp = new JPanel(new GridBagLayout());

		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.gridwidth = 1;
		gc.gridy = 0;

		// Only one capture source is chosen, in this order: web page, EPA device, TriPOS device,
		// then the signature capture device.
		if (addOnLicensed) {

			//Build the signature capture panel
			signatureCapturePanel = new SignatureCapturePanel();
			signatureCapturePanel.addActionListner(this);
			sigDim = new Dimension(275,175);
			signatureCapturePanel.setMinimumSize(sigDim);// stop people from hiding it
			signatureCapturePanel.setMaximumSize(sigDim);
			triPosSignCapturePanel = new TriPosSignaturePanel(sigDim);
			epaSignCapturePanel = new EPASignaturePanel(sigDim);

			redoButton = new EButton("e1", REDO_SIGNATURE, 'S', this);
			// The button says "Accept and Complete Order" only when a capture device is there.
			acceptButton = new EButton("e2", signatureCapturePanel
					.isCaptureAvailable() ? ACCEPT_AND_PRINT : PRINT_ONLY, 'P',
					this);

			if (webSignatureUrl != null && !webSignatureUrl.isEmpty()) {
				createBrowserInstance();

				bp.add(orderByPanel, gc);
				gc.gridx = 0;
				gc.gridy++;
				bp.add(redoButton, gc);
				gc.gridx = 0;
				gc.gridy++;

				if(enabledChromium) {
					chromiumBrowser.loadUrl("about:blank");
				} else {
					webSignatureCapturePanel.loadStringContent("<html><body></body></html>");
				}
			} else if (epaSignCapturePanel.isSignCaptureAvailable()) {
				this.add(epaSignCapturePanel, BorderLayout.CENTER);

				bp.add(orderByPanel, gc);
				gc.gridx = 0;
				gc.gridy++;
				bp.add(redoButton, gc);
				gc.gridx = 0;
				gc.gridy++;

				isEPASignature = true;

			} else if(triPosSignCapturePanel.isSignCaptureAvailable()){
				this.add(triPosSignCapturePanel, BorderLayout.CENTER);

				bp.add(orderByPanel, gc);
				gc.gridx = 0;
				gc.gridy++;
				bp.add(redoButton, gc);
				gc.gridx = 0;
				gc.gridy++;

				isTriPosSignature = true;

			}else {
				signatureCapturePanel.setPreferredSize(sigDim);
				this.add(signatureCapturePanel, BorderLayout.CENTER);

				bp.add(orderByPanel, gc);
				gc.gridx = 0;
				gc.gridy++;
				bp.add(redoButton, gc);
				gc.gridx = 0;
				gc.gridy++;
			}//EO if

			if (!mode.equals(Mode.ACCOUNT_PAYMENT.getName())) {
				bp.add(new JLabel(""), gc);
				gc.gridx = 0;
				gc.gridy++;
				bp.add(acceptButton, gc);
			}
			// With capture the buttons sit below the signature area; without it the inputs are at
			// the top.
			this.add(bp, BorderLayout.SOUTH);
		} else {
			//no signature capture required (no signature capture add-on), so it will just
			//complete the order (acceptButton with label PRINT_ONLY) and that's it.
			acceptButton = new EButton("e2", PRINT_ONLY, 'P', this);
			bp.add(orderByPanel, gc);
			gc.gridx = 0;
			gc.gridy++;
			if (!mode.equals(Mode.ACCOUNT_PAYMENT.getName())) {
				bp.add(new JLabel(""), gc);
				gc.gridx = 0;
				gc.gridy++;
				bp.add(acceptButton, gc);
			}
			this.add(bp, BorderLayout.NORTH);
		}//EO if

		acceptButton.setEnabled(false);
		this.setBorder(BorderFactory.createEmptyBorder(10, 1, 1, 1));
	}

	@Override
	public boolean setAllBodyEnabled(boolean enabled) {
		//turn off the print button and stop signature capturing
		setButtonsEnabled(false);

		// A running capture is stopped and its signature discarded, keeping the names; otherwise
		// only the fields are disabled.
		if (capturing) {
			LOGGER.info("setAllBodyEnabled Capturing.");
			clearData(false);
			stopCapturing();
		} else {
			//turn off the order by panel
			setOrderedByEnabled(false);
			setSignedByEnabled(false);
		}//EO if

		if(isEPASignature) {
			epaSignCapturePanel.clear();
		}

		if(isTriPosSignature) {
			triPosSignCapturePanel.clear();
		}
		return true;
	}

	@Override
	public boolean setBodyEnabled(boolean enable) {
		return true;
	}

	public void setActiveOrderID(String orderID, String GID, String shipTo, String billTo, String InvoiceOid) {
		isMulti = false;
		setActiveOrderID(orderID);
		setActiveGID(GID);
		setActiveShipTo(shipTo);
		setActiveBillTo(billTo);
		setActiveInvoiceOid(Tools.uniInt(InvoiceOid));
	}

	/**
	 * Each call appends one order, with its values stored at positions 1 to 5 (order, GID, ship
	 * to, bill to, invoice) and lowered by one level so each order becomes one entry of
	 * selectedOrderList.
	 */
	public void setMultiOrderIDS(String orderID, String GID, String shipTo, String billTo, String InvoiceOid) {
		isMulti = true;
		EDynArray array = new EDynArray();
		array.set(1, orderID);
		array.set(2, GID);
		array.set(3, shipTo);
		array.set(4, billTo);
		array.set(5, InvoiceOid);
		selectedOrderList.append(Tools.lower(array));
	}

	public void setActiveOrderID(String orderID) {
		isMulti = false;
		activeOrderID = orderID;
	}

	public void setActiveGID(String GID) {
		isMulti = false;
		activeGID = GID;
	}

	public void setActiveInvoiceOid(int invoiceOid) {
		activeInvoiceNumber = invoiceOid;
	}

	public void setActiveShipTo(String customer) {
		activeShipTo = customer;
	}

	public void setActiveBillTo(String customer) {
		activeBillTo = customer;
	}

	public String getActiveShipTo() {
		return activeShipTo;
	}

	public String getActiveBillTo() {
		return activeBillTo;
	}

	/**
	 * Sets which fields are required and loads the ordered by data; call after the active or
	 * multiple orders are set, since the ship to for validation comes from them.
	 */
	public void setOrderedByInfo(EDynArray inOrderedByData, boolean validated
			,boolean requiredByCustomer,boolean signedByRequired) {

		orderedByValidated = validated;
		orderedByRequired = requiredByCustomer;
		this.signedByRequired = signedByRequired;

		if (this.signedByRequired) {
			signedBy.setIsRequired(true);
		} else {
			signedBy.setIsRequired(false);
			signedBy.removeRequiredSpace();
		}//EO else

		//create orderedByData
		String tempMessage = "Ordered By Data is initialized on Order: ";
		if (activeOrderID != null) {
			tempMessage += activeOrderID;
		}
		LOGGER.info(tempMessage);
		orderedByData.clearValue();
		if(inOrderedByData != null){
			orderedByData.setValue(inOrderedByData);
		}
		LOGGER.info("Ordered By Data data is: " + orderedByData.toString());

		orderedBy.setID(orderedByData.toString(1, 1));
		LOGGER.info("Is multiple order: "+String.valueOf(isMulti));
		if(!isMulti) {
			orderedBy.setDisplayString(orderedByData.toString(1, 2));
		} else if(!orderedByData.toString(1, 2).isEmpty()){
			orderedBy.setDisplayString("**Multiple**");
		}

		if (orderedByValidated) {
			String st = activeShipTo;
			// With several orders the validation uses their common ship to; if any differ it falls
			// back to activeShipTo.
			if (isMulti) {
				String currentSt = selectedOrderList.get(1,3).toString();
				for (int i = 2; i <= selectedOrderList.dcount(); i++) {
					if (!currentSt.equals(selectedOrderList.get(i,3).toString())) {
						currentSt = "";
						break;
					}
				}
				if (!currentSt.isEmpty()) {
					st = currentSt;
				}
			}
			// Validation only runs when the ordered by was validated for the customer; otherwise
			// any value is accepted.
			orderByValidation = new Validation(
					"S:VERF.ORDERED.BY," + st,
					"");			//help
		} else {
			orderByValidation = null;
		}//EO if

		orderedBy.setValidation(orderByValidation);
	}

	/**
	 * Method returns ordered by information
	 * @return EDynAarray
	 */
	public EDynArray getOrderedByEntered() {
		// Returns a new array built from orderedByData, so the caller works on its own array.
		return new EDynArray(orderedByData);
	}

	/**
	 * Method returns signed by information
	 * @return the signed by ID
	 */
	public String getSignedByEntered(){
		return signedBy.getID();
	}

	/**
	 * @return true if signature capture supported else false.
	 */
	public boolean isCaptureAvailable() {
		// Without the add-on there is never capture, whatever the terminal setup.
		if (!addOnLicensed) {
			return false;
		}
		if(webSignatureUrl != null && !webSignatureUrl.isEmpty()) {
			return true;
		}

		if(isEPASignature && epaSignCapturePanel.isSignCaptureAvailable()) {
			return true;
		}

		if(isTriPosSignature && triPosSignCapturePanel.isSignCaptureAvailable()) {
			return true;
		}

		return signatureCapturePanel.isCaptureAvailable();
	}

	public void requestPanelFocus(boolean skipOrderedByFocus) {
		// Focus goes to the first empty enabled field, signed by first, else to the accept button.
		if (signedBy.getDisplayString().equals("") && signedBy.isEnabled() && !skipOrderedByFocus) {
			signedBy.requestFocus();
		} else if (orderedBy.getDisplayString().equals("") && orderedBy.isEnabled() && !skipOrderedByFocus) {
			orderedBy.requestFocus();
		} else if (acceptButton.isEnabled()) {
			acceptButton.requestFocus();
		}//EO else
	}//EO requestPanelFocus

	/**
	 * Method to enable the print button when the transaction is valid to be written
	 */
	public void setPrintAllowed(boolean allowed) {
		setPrintAllowed(allowed, false);
	}

	/**
	 * Method to enable the print button when the transaction is valid to be written
	 */
	public void setPrintAllowed(boolean allowed, boolean enablePrint) {
		printAllowed = allowed;
		// Disallowing printing disables the button at once; allowing it only enables it when
		// asked, after the other checks.
		if (!allowed) {
			setPrintButtonEnabled(false);
		}//EO if
		else {
			if (enablePrint) {
				setPrintButtonEnabled(true);
			}//EO if
		}//EO else
	}//EO setPrintAllowed

	public void setSignatureRequired(boolean required) {
		signatureRequired = required;
	}//EO setSignatureRequired

	public boolean isPrintAllowed() {
		return printAllowed;
	}//EO isPrintAllowed

	public boolean getSignatureRequired() {
		return signatureRequired;
	}//EO getSignatureRequired

	protected void setButtonsEnabled(boolean enabled) {
		setRedoButtonEnabled(enabled);
		setPrintButtonEnabled(enabled);
	}//EO setButtonsEnabled

	protected void setRedoButtonEnabled(boolean enabled) {
		// Nothing to redo when there is no capture.
		if (!isCaptureAvailable()) { return; }
		if (hasSignature) {
			redoButton.setEnabled(enabled);
		} else {
			redoButton.setEnabled(false);
		}//EO else
	}//EO setRedoButtonEnabled

	/**
	 * Method to disable the print button when the transaction is valid to be written and
	 * the ordered by field has no value
	 */
	protected void setPrintButtonEnabled(boolean enabled) {
		if (!enabled) {
			acceptButton.setEnabled(false);
			return;
		}//EO if

		//Is only required if there is an addon for signature capture
		boolean signatureOK = ((isCaptureAvailable() && hasSignature)
				|| (!isCaptureAvailable()) || (!signatureRequired));

		// Required names count as entered when their ID is not empty; the display text alone is
		// not enough.
		boolean orderedByOK = (orderedByRequired && !orderedBy.getID().equals("")
				|| !orderedByRequired);

		//We make the match on the ID to the string name
		boolean signedByOk = (signedByRequired && !signedBy.getID().equals("")
				|| !signedByRequired);

		if (signatureOK && printAllowed && orderedByOK && signedByOk) {
			acceptButton.setEnabled(true);
		} else {
			acceptButton.setEnabled(false);
		}//EO else
	}//EO setPrintButtonEnabled

	/**
	 * Method to enable/disable tripos sign capture
	 */
	public void setEnabledTriPosSignCapt(String paymentMethod) {
		if(isTriPosSignature && triPosSignCapturePanel.isSignCaptureAvailable()) {
			// The device signature is switched off for credit payments.
			triPosSignCapturePanel.setSignatureCaptureEnabled(!CollectPaymentPanel.PaymentMethod.CREDIT.matches(paymentMethod));
			// Other payment methods than account and zero due disable the button and offer to capture the signature
			if (!paymentMethod.isEmpty()
					&& !CollectPaymentPanel.PaymentMethod.ACCOUNT.matches(paymentMethod)
					&& !CollectPaymentPanel.PaymentMethod.ZERODUE.matches(paymentMethod)) {
				setBtnEnabledForTripos(false, true);
			}
		}
	}

	/**
	 * Method to enable/disable EPA sign capture
	 */
	public void setEnabledEpaSignCapt(String paymentMethod) {
		if(isEPASignature && epaSignCapturePanel.isSignCaptureAvailable()) {
			epaSignCapturePanel.setSignatureCaptureEnabled(!CollectPaymentPanel.PaymentMethod.CREDIT.matches(paymentMethod));
			// Other payment methods than account and zero due disable the button and offer to capture the signature
			if (!paymentMethod.isEmpty()
					&& !CollectPaymentPanel.PaymentMethod.ACCOUNT.matches(paymentMethod)
					&& !CollectPaymentPanel.PaymentMethod.ZERODUE.matches(paymentMethod)) {
				setBtnEnabledForEpa(false, true);
			}
		}
	}

	public void clearSignatureAndStartCapturing() {
		startCapturing(true);
	}

	/**
	 * Method to reset and re-enable the capturing
	 */
	public void startCapturing() {
		startCapturing(false);
	}

	private void startCapturing(boolean forceStartCapture) {
		// Nothing to sign without an order; activeOrderID must not be null here, as
		// clearActiveOrders leaves it as "".
		if (selectedOrderList.dcount() == 0 && activeOrderID.equals("")) {
			return;
		}//EO if

		//Dont attempt recapturing when capture is already started.
		if(!forceStartCapture && isCollaborativeOESignature && isCapturing()) { //  If we are capturing a signature, do not restart
			return;
		}

		//Fire off and start the new browser, then inject the capturing JS method
		if (webSignatureUrl != null && !webSignatureUrl.isEmpty()) {
			// Check URL params as it may also support invoice number
			String invoiceString = "";
			if (isMulti) {
				// Multiple orders send their invoice values (field 5 of each entry) comma
				// separated, e.g. "A.001,B.002".
				for (int xx = 1; xx <= selectedOrderList.dcount(); xx++) {
					invoiceString += selectedOrderList.get(xx,5);
					if (xx != selectedOrderList.dcount()) {
						invoiceString += ",";
					}
				}
			} else {
				// Single orders are sent as order ID plus a three-digit invoice suffix, e.g. order
				// "S100" and invoice 7 give "S100.007".
				invoiceString = activeOrderID + "." + String.format("%03d", activeInvoiceNumber);
			}
			String fullSignatureUrl = webSignatureUrl + "?InvoiceId=" + invoiceString
					+ "&SignedBy=" + signedBy.getDisplayString()
					+ "&TerminalId=" + ClientResources.getTerminalID();
			// The placeholder only appears when TTY.DEFINE points to the collaborative order entry
			// server, so its presence marks this as a collaborative signature; it is then replaced
			// by the session ID.
			if (fullSignatureUrl.contains("COESESSIONID")) {
				isCollaborativeOESignature = true;
			}

			fullSignatureUrl = fullSignatureUrl.replace("COESESSIONID", EclipseSession.getInstance().getCOESessionID());
			if(enabledChromium) {
				previousUrl = fullSignatureUrl;
				LOGGER.info("chromiumBrowser loading url : " + fullSignatureUrl);
				requestSignature = true;
				chromiumBrowser.loadUrl(fullSignatureUrl);
				if (!capturing) {
					capturing = true;
				}
			} else {
				previousUrl = fullSignatureUrl;
				// Loading null first makes the following load a real URL change even when
				// fullSignatureUrl equals the page already shown, so the URL listener fires again.
				webSignatureCapturePanel.loadURL(null);
				// Set before the load so the URL listener skips the change caused by this request.
				requestSignature = true;
				webSignatureCapturePanel.loadURL(fullSignatureUrl);
				if (!capturing) {
					capturing = true;
					if (isCollaborativeOESignature) {
						webSignatureCapturePanel.setJavascriptUpcall("solarEclipse", new CollaborativeOEUpcall());
					}
				}
			}
		} else if(isCaptureAvailable() && epaSignCapturePanel.isSignatureCaptureEnabled()) {
			String invoiceString = "";
			if (isMulti) {
				invoiceString = selectedOrderList.toString(1,5);
				// Only the first order's invoice is shown, with a count of the rest, e.g. three
				// orders give "INV1, and 2 more order(s)".
				int remainingOrders = selectedOrderList.dcount() - 1;
				if (remainingOrders > 0) {
					invoiceString+= ", and "+ remainingOrders + " more order(s)";
				}
			} else {
				invoiceString = activeOrderID + "." + String.format("%03d", activeInvoiceNumber);
			}
			epaSignCapturePanel.startCapturing(this, invoiceString);
			// Reads back whether the device returned a completed signature and sets the buttons to
			// match.
			setEpaSignCaptured();
		} else if (isCaptureAvailable() && triPosSignCapturePanel.isSignatureCaptureEnabled()) {
			triPosSignCapturePanel.startCapturing();
			setTriPosSignCaptured();

		} else {
			if (!isTriPosSignature && !isEPASignature && !capturing && isCaptureAvailable()) {
				try {
					signatureCapturePanel.startCapturing();
				}catch(JposException err) {
					LOGGER.error("Error starting capturing", err);
					return;
				}
				capturing = true;
			}
		}

		//turn on the ordered by panel and clear out any data.
		setOrderedByEnabled(true);
		setSignedByEnabled(true);

		// Device panels keep their captured signature; other modes reset the panel state and
		// buttons once capturing has begun, keeping the ordered by and signed by values.
		if (!isTriPosSignature && !isEPASignature) {
			clearData(false);
		}

		//Enable CC Order
		if (isCollaborativeOESignature && activeOrderID != null && !activeOrderID.equals("")) {
			COEManager.getInstance().activateCCOSignature(activeOrderID, 1);
			// A forced restart already reloaded the page above; otherwise the page is reloaded so
			// it picks up the newly activated signature.
			if (!forceStartCapture) {
				reloadWebSignatureCapturePanel();
			}
		}
	}

	/**
	 * Updates the panel state after a TRIPOS signature capture.
	 */
	private void setTriPosSignCaptured() {
		hasSignature = triPosSignCapturePanel.isSignatureCaptureCompleted();

		redoButton.setText(REDO_SIGNATURE);
		if (hasSignature) {
			setButtonsEnabled(true);
			if (acceptButton.isEnabled()) {
				acceptButton.requestFocus();
			}
		} else {
			redoButton.setEnabled(true);
		}

		triPosSignCapturePanel.setSignatureCaptureEnabled(false);
	}

	/**
	 * Updates the panel state after an EPA signature capture.
	 */
	private void setEpaSignCaptured() {
		hasSignature = epaSignCapturePanel.isSignatureCaptureCompleted();

		redoButton.setText(REDO_SIGNATURE);
		if (hasSignature) {
			setButtonsEnabled(true);
			if (acceptButton.isEnabled()) {
				acceptButton.requestFocus();
			}
		} else {
			redoButton.setEnabled(true);
		}

		epaSignCapturePanel.setSignatureCaptureEnabled(false);
	}

	/**
	 * Method to start TRIPOS signature capture.
	 */
	public void setTriPosCapturing(EDynArray triPosSign) {
		if (triPosSign!=null) {
			String status = triPosSign.get(4).toString();
			//Skip the device signature when TriPos does not require it
			if ((!hasSignature
					&& (status.equals(TriPosSignature.Status.NOT_REQUIRED_BY_PAYMENT_TYPE.toString())
					|| status.equals(TriPosSignature.Status.REQUIRED_BUT_SUPPRESED_BY_MERCHANT.toString())))
					|| status.equals(TriPosSignature.Status.NOT_PRESENT.toString())) {

				LOGGER.info("TriPos do not require Signature.");
				clearData(false);
				setEnabledTriPosSignCapt("");
				startCapturing();
			}
			else {
				triPosSignCapturePanel.startCapturing(triPosSign);
				setTriPosSignCaptured();
			}
		}
	}

	/**
	 * Method to start EPA signature capture.
	 */
	public void setEPACapturing(EDynArray epaSign) {
		if (epaSign!=null) {
			String status = epaSign.get(4).toString();
			//Skip the device signature when EPA does not require it
			if (!hasSignature
					&& (status.equals(EPASignatureResponseStatus.FORM_NOT_DISPLAYED.toString())
					|| status.equals("SignatureNotPresent"))) {

				LOGGER.info("EPA do not require Signature.");
				clearData(false);
				setEnabledEpaSignCapt("");
				startCapturing();
			}
			else {
				epaSignCapturePanel.startCapturing(epaSign);
				setEpaSignCaptured();
			}
		}
	}

	private void reloadWebSignatureCapturePanel() {
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>() {
			@Override
			protected Void run()  {
				try {
					webSignatureCapturePanel.reload();
				} catch (Exception ex) {
					LOGGER.warn("Problem reloading the sig cap browser", ex);
				}

				return null;
			}
		});
	}

	public boolean isWebSignatureEnabled() {
		return webSignatureCapturePanel != null || chromiumBrowser != null;
	}

	/**
	 * Called via JavaScript from the collaborative order entry signature page.
	 */
	public class CollaborativeOEUpcall {
		public void addSignature(String sig) {
			// Ignores further upcalls once a signature has been accepted, until clearData resets
			// hasSignature.
			if (!hasSignature) {
				checkForWebSignature(sig);
			}
		}
	}

	private void checkForWebSignature(String newUrl) {

		LOGGER.info("Inside checkForWebSignature Url: " + newUrl);
		if (newUrl.contains("img_url")) {
			String webSignatureImageUrl = EWebBrowser.getUrlQueryMap(newUrl).get("img_url");
			LOGGER.info("webSignatureImageUrl Url: " + webSignatureImageUrl);
			try {
				// url decode the url so it is valid (also to get past the toolkits decoding of the open)
				try {
					webSignatureImageUrl = URLDecoder.decode(webSignatureImageUrl, "UTF-8");
					LOGGER.info("webSignatureImageUrl Decoded Url: " + webSignatureImageUrl);
				} catch (UnsupportedEncodingException e1) {
					String message = "An Error Occured attempting to decode the signature URL";
					if(enabledChromium) {
						chromiumBrowser.loadUrl("data:text/html,<html><body>"+message+"</body></html>");
					} else {
						webSignatureCapturePanel.loadStringContent("<html>" + message + "</html>");
					}
					message = message + ": " + newUrl;
					LOGGER.error(message, e1);

					redoButton.setEnabled(true);
				}
				// download the picture in the background
				final URL url = new URL(webSignatureImageUrl);
				LOGGER.info("Read Url Image: " + url);
				// The image is downloaded off the UI thread, so webSignatureImage may still be
				// null when the buttons are enabled below; getSignatureImage returns whatever has
				// arrived.
				new EclipseThreadWorker() {
					@Override
					protected Void run() {

						try {
							webSignatureImage = ImageIO.read(url);
						} catch (IOException e) {
							String message = "An Error Occured attempting to download the signature";
							if(enabledChromium) {
								chromiumBrowser.loadUrl("data:text/html,<html><body>"+message+"</body></html>");
							} else {
								webSignatureCapturePanel.loadStringContent("<html>" + message + "</html>");
							}
							message = message + "from Url: " + newUrl;
							LOGGER.error(message, e);

							redoButton.setEnabled(true);
						}
						return null;
					}
				}.runLaterWithoutUI();

				// Marks the signature as present before the download finishes, so the accept
				// button can be enabled straight away.
				hasSignature = true;
				setButtonsEnabled(true);
				if (acceptButton.isEnabled()) {
					acceptButton.requestFocus();
				}

				if (isCollaborativeOESignature) {
					// The collaborative signature is removed from the server once its URL has been
					// taken.
					COEManager.getInstance().deleteCCOSignatureFromServer();
				}
			} catch (MalformedURLException e1) {
				String message = "An Error Occured attempting to locate the signature ";
				if(enabledChromium) {
					chromiumBrowser.loadUrl("data:text/html,<html><body>"+message+"</body></html>");
				} else {
					webSignatureCapturePanel.loadStringContent("<html>" + message + "</html>");
				}
				message = message + newUrl;
				LOGGER.error(message, e1);

				redoButton.setEnabled(true);
			}
		} else if (newUrl.contains("sig_error")) {
			String errorMessage = EWebBrowser.getUrlQueryMap(newUrl).get("sig_error");
			String message = "An Error Occured attempting to decode the signature URL";
			if(enabledChromium) {
				chromiumBrowser.loadUrl("data:text/html,<html><body>An Error Occured: " + message + "</body></html>");
			} else {
				// The error text comes from the page URL, so it is escaped before being placed in
				// HTML.
				webSignatureCapturePanel.loadStringContent("<html>An Error Occured: " + escapeHtml(errorMessage) + "</html>");
			}
			errorMessage = errorMessage + "from Url: " + newUrl;
			LOGGER.error("Signature Capturing Error: " + errorMessage);

			redoButton.setEnabled(true);
		} else {
			LOGGER.error("An unknown problem occurred with Signature Capture.\nUrl: " + newUrl + "\nResetting.");

			redoButton.setEnabled(true);
		}
	}

	/**
	 * Escapes the five HTML-significant characters; null gives an empty string.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Method to return a boolean as to whether or not capturing is currently enabled.
	 * @return enabled
	 */
	public boolean isCapturing() {
		return capturing;
	}

	/**
	 * Method to turn off capturing
	 */
	public void stopCapturing() {
		// A busy device is ignored so closing the order can continue.
		if (isCaptureAvailable()) {
			try {
				signatureCapturePanel.stopCapturing();
			}
			catch (JposException je) {
				//It is possible that the signature capture device is busy
				//but we don't want to interfere with the rest of our operations so just ignore it.
			}//EO catch
		}//EO if

		setOrderedByEnabled(false);
		setSignedByEnabled(false);
		capturing = false;

		if (isCollaborativeOESignature) {
			if(enabledChromium) {
				chromiumBrowser.loadUrl("about:blank");
			} else {
				webSignatureCapturePanel.loadURL(null);
			}
		}
		// Reads the first order of selectedOrderList, which is empty after clearActiveOrders or
		// for a single order.
		String oid = selectedOrderList.get(1,1).toString();
		COEManager.getInstance().activateCCOSummary(oid, 1);
	}//EO stopCapturing

	public void setOrderedByEnabled(boolean enabled) {
		EclipseThreadHelper.threadsafeEnable(orderedBy, enabled);
	}//EO setOrderedByEnabled

	public void setSignedByEnabled(boolean enabled) {
		EclipseThreadHelper.threadsafeEnable(signedBy, enabled);
	}//EO setSignedByEnabled

	public void cancel() {
		if (signatureCapturePanel != null) {
			signatureCapturePanel.clearMessage();
		}

		if(isEPASignature) {
			epaSignCapturePanel.clear();
		}

		if(isTriPosSignature) {
			triPosSignCapturePanel.clear();
		}

		LOGGER.info("Cancel Payment.");
		clearData();
		// cancel clears all data first, then stops capturing, which also disables the name fields.
		stopCapturing();
		capturing = false;
	}//EO cancel

	/**
	 * Method to enable/disable and set the label of tripos button.
	 *
	 * @param enabled
	 * @param changeText
	 */
	public void setBtnEnabledForTripos(boolean enabled, boolean changeText) {
		if(isTriPosSignature()) {
			redoButton.setEnabled(enabled);
			redoButton.setText(changeText && !hasSignature?DO_TRIPOS_SIGN:REDO_SIGNATURE);
		}
	}

	/**
	 * Method to enable/disable and set the label of EPA button.
	 *
	 * @param enabled
	 * @param changeText
	 */
	public void setBtnEnabledForEpa(boolean enabled, boolean changeText) {
		if(isEPASignature()) {
			redoButton.setEnabled(enabled);
			redoButton.setText(changeText && !hasSignature?DO_EPA_SIGN:REDO_SIGNATURE);
		}
	}

	/**
	*
	* Method request focus for signed by input field.
	*/
	public void signedByRequestFocus() {
		signedBy.requestFocus();
	}//EO signedByRequestFocus()

	/**
	 * Method to handle button pushes
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource().equals(redoButton)) {
				clearData(false);
				signedBy.requestFocus();
				// Only web and payment device captures are restarted here; the capture device
				// keeps capturing and just had its signature cleared.
				if ((webSignatureUrl != null && !webSignatureUrl.isEmpty()) || isTriPosSignature|| isEPASignature) {
					if(isEPASignature) {
						epaSignCapturePanel.clear();
						epaSignCapturePanel.setSignatureCaptureEnabled(true);
					}
					else if(isTriPosSignature) {
						triPosSignCapturePanel.clear();
						triPosSignCapturePanel.setSignatureCaptureEnabled(true);
					}
					clearSignatureAndStartCapturing();
				}
			}else if (event.getSource().equals(acceptButton)) {
				if (isCaptureAvailable()) {
					// Ends capture on the device before the order is closed.
					signatureCapturePanel.stopCapturing();
					capturing = false;
					if(isEPASignature) {
						epaSignCapturePanel.setSignatureCaptureEnabled(false);
					}
					else if(isTriPosSignature) {
						triPosSignCapturePanel.setSignatureCaptureEnabled(false);
					}
				}
				// ask user for serial numbers if required
				getSerialNumbers();
				// ask user how they want to print
				String printOpt = "";
				// Print options are only asked for in close counter mode with nothing due;
				// otherwise printOpt stays "" and the method returns before applying the payment.
				if (closeCountOrder != null && !closeCountOrder.isCPAmountDue()){
					printOpt = displayPrintOptionsWindow();
				}
				if(printOpt.equals("")) { // if for some reason no option was selected
					return;
				}//EO if
				// set print option
				setPrintOption(printOpt);

				// make sure we have ordered by
				if(orderedByRequired && orderedByData.toString().isEmpty()) {
					EclipseOptionPane.showErrorMessage("orderedByRequired",contentPane, "Ordered By is required.");
					return;
				}

				// remember the print option and apply the payment
				contentPane.setScreenSetting("SAVED_PRINT_OPTION",printOpt);
				fireOrderCloseEvent(CloseCounterEventType.APPLY_PAYMENT, "");
			}else if (event.getSource().equals(signatureCapturePanel) &&
					event.getActionCommand().equals("Signature Started")) {
				//the signature device reported that signing has started
				hasSignature = true;
				setButtonsEnabled(true);
				if (acceptButton.isEnabled()) {
					acceptButton.requestFocus();
				}
			}//EO if
		}
		catch (JposException je) {
			LOGGER.error("Signature Capture Error", je);
		}//EO catch
	}//EO actionPerformed

	/**
	 * Method to set the print option
	 */
	public void setPrintOption(String printOption) {
		this.printOption = printOption;

		// get email if needed
		if(printOption.equals("EMAIL_TO")) {
			String email_address = "";
			email_address = closeCounterPrintOptions.getEmailAddress();
			setEmailAddress(email_address);
		}//EO if
	}

	/**
	 * Method used to get the printed option selected
	 * @return print_options
	 */
	public EDynArray getPrintOption() {
		EDynArray printOptions = new EDynArray("");

		// check email if we need to
		if(printOption.equals("EMAIL_TO")) {
			// make sure we have an email address
			if(getEmailAddress().equals("")) {
				EclipseOptionPane.showErrorMessage("no_email_address", contentPane, "No email address provided. Email was not sent!");
				return printOptions;
			}//EO if
			printOptions.set(1,2,getEmailAddress());
		} else if (printOption.equals("EMAIL_OTHER") && isMulti) {
			String prompt= "Enter email address to send ship ticket(s) to";
			EDynArray email = EclipseOptionPane.showInputDialog("email_prompt", getContentPane(), prompt, 35);
			if (email.toString(1,1).isEmpty()) {
				return printOptions;
			}
			printOptions.set(1,2,email.toString(1,1));
		}
		printOptions.set(1,1,printOption);
		return printOptions;
	}//EO

	/**
	 * Method used to clear print options
	 */
	public void clearPrintOptions() {
		printOption = "";
		emailAddress = "";
	}//EO clear_print_options

	public void clearActiveOrders() {
		selectedOrderList = new EDynArray();
		activeOrderID = "";

		if (webSignatureUrl != null && !webSignatureUrl.isEmpty()) {
			if(enabledChromium){
				chromiumBrowser.loadUrl("about:blank");
			} else {
				webSignatureCapturePanel.loadStringContent("<html><body></body></html>");
			}
		}
	}

	/**
	 * This will set email address
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Asks for serial numbers of the active orders when the branch requires it.
	 */
	public void getSerialNumbers() {
		int x = 1;
		String oid = "";
		// One pass for a single order, otherwise one per selected order, each read as order ID
		// plus GID.
		if (isMulti) {
			x = selectedOrderList.dcount();
		}
		for (int i = 1; i <= x; i++) {
			if (isMulti) {
				oid = selectedOrderList.get(i,1).toString()+"."+selectedOrderList.get(i,2).toString();
			} else {
				oid = activeOrderID+"."+activeGID;
			}
			Ledger order = Ledger.readLedger(contentPane,oid,false,null);
			// see if prompt for this branch is turned on
			String controlID = "SERIAL.PROMPT~" + order.getField(Ledger.STOCK_BRANCH);
			EDynArray serialPrompt = Tools.readRecord("CONTROL.BR", controlID );
			// The serial prompt is a branch setting stored under SERIAL.PROMPT~ followed by the
			// order's stock branch.
			if (serialPrompt != null && serialPrompt.get(1).toBoolean() ) {
				int gen = order.getGen();
				EDynArray ldids = order.getEField(Ledger.ITEMS_ON_GEN,gen).raise(1);
				EDynArray itemsNeedingSN = ItemSerialNumberEntry.checkIfNumbersNeeded(contentPane, order, ldids, true, false, false);
				if (itemsNeedingSN.dcount(1) > 0) {
					int enterNum = EclipseOptionPane.showConfirmDialog("Enter Serial",contentPane,"Enter serial numbers?", "Serial Entry",
							EclipseOptionPane.YES_NO_OPTION);
					// 6 is the value tested as "yes"; the order is marked as checked whatever the
					// answer, so the question is not asked again.
					if (enterNum == EclipseOptionPane.YES_OPTION) {
						ItemSerialNumberEntry.getSerialNumbers(contentPane,itemsNeedingSN,order);
					}
					order.setCheckedSerial(true);
				}
			}
			// Orders locked before this read stay locked; only locks taken here are released.
			if (!order.isPrevLock()) {
				order.unlock();
			}
		}
	}

	/**
	 * Method to display the print options to the user
	 * @return selected_option
	 */
	public String displayPrintOptionsWindow() {
		closeCounterPrintOptions = new CloseCounterPrintOptions(contentPane,
				orderedByValidated,
				orderedByData.toString(1, 1),
				activeShipTo,
				activeBillTo);
		closeCounterPrintOptions.showDialog();
		return closeCounterPrintOptions.getSelectedID();
	}//EO display_print_options_window

	/**
	 * Called after the value of the ordered by or signed by field has changed.
	 * Updates the ordered by data, starts the web signature capture when the
	 * signer changes and enables the buttons as needed.
	 **/
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		if (src == orderedBy) {
			if (isMulti) {
				int result = EclipseOptionPane.showConfirmDialog("OrderedBy",contentPane,"Are you sure you want to change the Ordered By of all the orders?", "Change the Ordered By",
						EclipseOptionPane.YES_NO_OPTION);
				// Answer 1 undoes the change by restoring the old ID and display text.
				if (result == EclipseOptionPane.NO_OPTION) {
					orderedBy.setID(e.getOldID());
					orderedBy.setDisplayString(e.getOldDisplayString());
					return;
				}
			}
			// Entering "New" opens contact maintenance for a new contact on the bill to account,
			// but only when ordered by is validated.
			if (orderedBy.getID().compareToIgnoreCase("New") == 0) {
				if (orderedByValidated) {
					String bt_ent_id = activeBillTo;
					Contact new_contact = new Contact("NEW", bt_ent_id);

					ContactMaint cmContact = new ContactMaint(new_contact, false);
					cmContact.disableEntityField();
					EclipseWindowController.showDialog(contentPane, cmContact, true);

					//check the contact status and make sure it was saved.
					try {

						EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.CONTACT",10);
						subr.setArg(0,new_contact.getID());
						subr.call();
						//There was an error with the saved record.
						if (!subr.getArg(6).isEmpty()) {
							orderedBy.setID(orderedByData.toString(1, 1));
							orderedBy.setDisplayString(orderedByData.toString(1, 2));
							return;
						}//EO if
					}//EO try
					catch (Exception ex) {
						LOGGER.error("Failed to complete call to subroutine JAVA.READ.CONTACT.", ex);
					}//EO catch


					// A contact without last or first name is not used, and the old value is
					// restored.
					if (new_contact.getField(Contact.LAST_NAME).toString().isEmpty()
							|| new_contact.getField(Contact.FIRST_NAME).toString().isEmpty()) {
						orderedBy.setID(orderedByData.toString(1, 1));
						orderedBy.setDisplayString(orderedByData.toString(1, 2));
						return;
					}//EO if

					// The "#" prefix marks the ID as a contact ID; the display is "Last, First
					// Middle".
					orderedBy.setValue("#" + new_contact.getID(),
							new_contact.getField(Contact.LAST_NAME).toString()
									+ ", "
									+ new_contact.getField(Contact.FIRST_NAME)
									+ " " + new_contact.getField(Contact.MIDDLE_NAME));
				}//EO if
			}//EO if
			String id = orderedBy.getID();
			String ds = orderedBy.getDisplayString();
			// The new ordered by is written to every entry so all orders get it.
			for (int i = 1; i <= Math.max(1, orderedByData.dcount()); i++) {
				orderedByData.set(i,1,id);
				orderedByData.set(i,2,ds);
			}
			LOGGER.info("New Ordered By Data after modifying the field: " + orderedByData);
		}
		else {
			if (src == signedBy) {
				// For a plain web page the page is built with the signer's name, so a new name
				// reloads it; collaborative sessions keep their page.
				if (webSignatureUrl != null && !webSignatureUrl.isEmpty() && !isCollaborativeOESignature) {
					startCapturing();
				}
			}
		}
		//enable the buttons where needed
		setButtonsEnabled(true);
		if (acceptButton.isEnabled()) {
			acceptButton.requestFocus();
		}
		// The redo button stays usable while no signature is held so the user can start or retry
		// the capture.
		if ((redoButton.getText().equals(DO_TRIPOS_SIGN) ||
				redoButton.getText().equals(DO_EPA_SIGN)) && !hasSignature) {
			redoButton.setEnabled(true);
		}
		if(redoButton.getText().equals(REDO_SIGNATURE) && !hasSignature) {
			redoButton.setEnabled(true);
		}
	}//EO inputValueChanged

	/**
	 * Method to generate the signatureImage.
	 * Signature Capture add-on, web implementation or EPA based signature
	 * capture must be enabled.
	 *
	 * @param orderId parent order identifier
	 * @return BufferedImage signature BufferedImage
	 * @throws ImagingException
	 */
	public BufferedImage getSignatureImage(String orderId) throws ImagingException {
		if (orderId == null) {
			throw new ImagingException("Error saving image - order identifier are null");
		}//EO if

		// For web signatures the downloaded image is returned, which may be null if the download
		// has not finished or failed.
		if (webSignatureUrl != null && !webSignatureUrl.isEmpty()) {
			return webSignatureImage;
		}

		BufferedImage image = null;

		if(isEPASignature && epaSignCapturePanel != null) {
			image = epaSignCapturePanel.getSignatureImage(signedBy.getDisplayString(), orderId);
			return image;
		}

		if (isTriPosSignature && triPosSignCapturePanel != null) {
			image = triPosSignCapturePanel.getSignatureImage(signedBy.getDisplayString(), orderId);
			return image;
		}

		try {
			image = signatureCapturePanel.getSignatureImage(signedBy.getDisplayString(), orderId);
			return image;
		} catch (Throwable t) {
			throw new ImagingException("Unable to obtain signature bytes", t);
		}//EO catch
	}//EO getSignatureImage

	/**
	 * Method to build a SignatureImageAttachement
	 * from the SignaturePanel passed
	 *
	 * @param orderId
	 * @param signatureCapture
	 * @return SignatureImageAttachment
	 */
	public static SignatureImageAttachment getSignatureAttachment(String orderId, SignaturePanel signatureCapture) throws ImagingException {

		// Returns null when there is no capture; the image is written as BMP into the attachment
		// bytes.
		if (signatureCapture.isCaptureAvailable()) {
			String filename = orderId + "_signature.BMP";
			SignatureImageAttachment signature = new SignatureImageAttachment();

			signature.setInvoiceId(orderId);
			signature.setFilename(filename);
			// The null check comes after signatureCapture has already been used, so a null panel
			// fails before reaching it.
			if (signatureCapture != null && !signatureCapture.getSignedByEntered().equals("")) {
				signature.setDescription("SIG: " + signatureCapture.getSignedByEntered());
			} else {
				signature.setDescription("Signature image for order#: [" + orderId + "]");
			}
			signature.setTerminalId(ClientResources.getTerminalID());

			java.awt.image.BufferedImage image = signatureCapture.getSignatureImage(orderId);
			if (image == null) {
				throw new ImagingException("Signature image is not available");
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "BMP", outputStream);
				outputStream.flush();
				signature.setImageBytes(outputStream.toByteArray());
			} catch (IOException ioe) {
				throw new ImagingException("Unable to stream BMP image to bytes", ioe);
			}//EO catch

			return signature;
		}//EO if

		return null;
	}//EO getSignatureAttachment

	/**
	 * Method checks to see if the signature panel is enabled for the user
	 * @return true if signature capture can be used
	 */
	public static boolean isSignatureEnabled() {
		//Get the terminal settings from tty.define
		EDynArray ttyPOS = new EDynArray(TTYData.getField(12));

		//Check if add-on 1 is enabled and a signature URL is defined
		boolean isValidAO = ((AddOnProducts.isAddOnEnabled(1)) && (!ttyPOS.toString(1,10).isEmpty()));

		//Check if Signature Capture is enabled
		boolean isSigCap = AddOnProducts.isAddOnEnabled(5);

		return (isSigCap || isValidAO);
	}

	public boolean hasSignature() {
		return hasSignature;
	}

	public boolean isTriPosSignature() {
		return isTriPosSignature;
	}

	public boolean isEPASignature() {
		return isEPASignature;
	}

	public void removeListeners() {
		if (webSignatureCapturePanel != null) {
			if (urlListener != null) {
				webSignatureCapturePanel.removeUrlListener(urlListener);
			}
			if (stateListener != null) {
				webSignatureCapturePanel.removeStateListener(stateListener);
			}
			webSignatureCapturePanel = null;
		}
	}

	public void createBrowserInstance() {
		if (enabledChromium) {
			if (chromiumBrowser != null) {
				return;
			}
			// A new Chromium browser reopens the last page if one was loaded, otherwise a blank
			// page.
			chromiumBrowser = new SignaturePanelBrowser(Tools.uniBoolean(previousUrl) ? previousUrl : "about:blank");
			LOGGER.info("Chromium Browser Instance has been created with url: " + previousUrl);
			loadHandler = new ChromeLoadHandler() {
				@Override
				public void onLoadEnd(ChromeBrowserManager.Browser browser, int httpStatusCode) {
					boolean emptyPage = (browser.getUrl().equals("about:blank") || browser.getUrl().equals(""));
					// Fires checkForWebSignature only when the page moved somewhere new; repeats
					// of previousUrl, Chromium error pages and blank pages are ignored so a reload
					// or a cleared panel never counts as a signature.
					if (!browser.getUrl().equals(previousUrl) && !browser.getUrl().contains("ERR") && !emptyPage) {
						LOGGER.info("onLoadEnd URL changed checkingSignature from: " + previousUrl + " to: " + browser.getUrl());
						checkForWebSignature(browser.getUrl());
						// previousUrl is left pointing at the signature page when the result
						// carried img_url, so the same image URL is treated as a change if the
						// page navigates there again.
						if (!browser.getUrl().contains("img_url")) {
							previousUrl = browser.getUrl();
						}
					}
					// The browser component is forced back to the signature size after every load.
					browser.getUIComponent().setSize(sigDim);
				}

				@Override
				public void onLoadError(ChromeBrowserManager.Browser browser, CefLoadHandler.ErrorCode errorCode, String errorText, String requestUrl) {
					LOGGER.error("Error loading Chromium Browser: " + errorText);
					// Error pages are not recorded as previousUrl, so the next good load is still
					// compared with the last real page.
					previousUrl = (!browser.getUrl().contains("ERR")) ? browser.getUrl() : previousUrl;
				}
			};
			chromiumBrowser.addLoadHandler(loadHandler);
			this.add(chromiumBrowser, BorderLayout.CENTER);
		} else {
			if (webSignatureCapturePanel != null) {
				return;
			}
			webSignatureCapturePanel = new EWebBrowser();
			LOGGER.info("Browser Instance has been created.");

			urlListener = new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> o, String oldUrl, String newUrl) {
					// Any navigation ends the current capture, so a later startCapturing may load
					// the page again.
					capturing = false;
					LOGGER.info("ChangeListener URL changed from: " + oldUrl + " to: " + newUrl);
					boolean emptyPage = (newUrl.equals("about:blank") || newUrl.equals(""));
					// The first non-blank change after startCapturing is the page just requested,
					// not a result, so it is consumed here and the flag cleared; only the next
					// change is inspected.
					if(requestSignature && !emptyPage){
						requestSignature = false;
						return;
					}
					// Reaching the bare configured page is not a result; anything else is handed
					// to checkForWebSignature, which treats a URL without img_url or sig_error as
					// an unknown problem.
					if (!newUrl.equals(webSignatureUrl) && !emptyPage) {
						checkForWebSignature(newUrl);
					}
				}
			};

			stateListener = new ChangeListener<Worker.State>() {
				@Override
				public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
					if (newState == Worker.State.SUCCEEDED) {
						LOGGER.info("Browser state changed to SUCCEDED.");
					} else if (newState == Worker.State.FAILED) {
						String message = "An Error Occured to load URL";
						LOGGER.error(message);
						webSignatureCapturePanel.loadStringContent("<html>" + message + "</html>");
						redoButton.setEnabled(true);
					}
				}
			};

			webSignatureCapturePanel.setUrlChangeListener(urlListener);
			webSignatureCapturePanel.setStateChangeListener(stateListener);
			webSignatureCapturePanel.setPreferredSize(sigDim);

			this.add(webSignatureCapturePanel, BorderLayout.CENTER);
		}
	}//EO createBrowserInstance()

	/*
	* Method to reset the browser
	*/
	public void resetBrowser() {
		// Only valid for the JavaFX browser; the old browser is dropped and a new one created,
		// which then reloads the last page.
		remove(webSignatureCapturePanel);
		webSignatureCapturePanel = null;
		System.gc();
		LOGGER.info("Browser will be resetted.");
		createBrowserInstance();
		// Loading null first, then the saved page, with requestSignature set so the reload is not
		// read as a result.
		webSignatureCapturePanel.loadURL(null);
		requestSignature = true;
		webSignatureCapturePanel.loadURL(previousUrl);

		setPrintButtonEnabled(false);
	}

	/*
	* Method to switch between the Chromium browser and the JavaFX browser.
	*/
	public void enableChromium(boolean enable) {
		enabledChromium = enable;
		// Switching browsers loses the current page state, so printing is disabled until a new
		// signature arrives.
		setPrintButtonEnabled(false);
		LOGGER.info("enableChromium Method - enabledChromium: " + enabledChromium + " previousUrl: " + previousUrl);
		if(enabledChromium) {
			if (webSignatureCapturePanel != null) {
				remove(webSignatureCapturePanel);
				// Listeners are removed so the old browser can no longer call back into this
				// panel.
				removeListeners();
				webSignatureCapturePanel = null;
			}
			createBrowserInstance();
		} else {
			if (chromiumBrowser != null) {
				remove(chromiumBrowser);
				chromiumBrowser = null;
			}
			createBrowserInstance();
			webSignatureCapturePanel.loadURL(null);
			requestSignature = true;
			LOGGER.info("browser Method loadUrl: " + (Tools.uniBoolean(previousUrl) ? previousUrl : webSignatureUrl));
			webSignatureCapturePanel.loadURL(Tools.uniBoolean(previousUrl) ? previousUrl : null);
		}
	}
}//EO
