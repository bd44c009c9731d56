/*
 * Runs a card sale through the hosted payment page. askEntryType lets the user pick card-present
 * or key entry. openBrowser then sets up a transaction session on the server from the fields of
 * creditCardPasser and shows the page in a modal embedded browser. ccInfo is filled by
 * setupCCSession and read by getTransactionUrl, so the session must exist before the URL is built.
 * The result URL is kept in resultUrl, but openBrowser returns only the session ID.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.CreditCardChromiumBrowser;
import com.obnedor.addon.creditcard.CreditCardJavaBrowser;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

public class ElementCreditCardSale {

	protected String sessionId;
	protected String collection_branch;
	protected EDynArray addrOvrd;
	protected EDynArray creditCardPasser;
	protected EDynArray ccInfo;
	protected boolean swipe;
	protected ContentPane parentPane;
	/**
	 * Zero unless the four-argument constructor is used; it is sent as argument 16 of the setup
	 * call.
	 */
	protected double taxAmt = 0.0f;
	protected CreditCardChromiumBrowser chromiumBrowser;
	protected CreditCardJavaBrowser javaBrowser;
	protected String resultUrl;

	private static final Logger LOGGER = Logger.getLogger(ElementCreditCardSale.class);

	Type type;

	public ElementCreditCardSale(EDynArray creditCardPasser, ContentPane parentPane, String collection_branch) {
		this.creditCardPasser = creditCardPasser;
		this.parentPane = parentPane;
		this.collection_branch = collection_branch;
	}

	public ElementCreditCardSale(EDynArray creditCardPasser, ContentPane parentPane, String collection_branch, double taxAmt) {
		this.creditCardPasser = creditCardPasser;
		this.parentPane = parentPane;
		this.collection_branch = collection_branch;
		this.taxAmt = taxAmt;
	}

	public enum Type {
		CARD_PRESENT, KEY_ENTER, CANCEL
	}

	/**
	 * Reads the key-entry control record and the user's authorization to decide which choices are
	 * listed.
	 */
	public static Type askEntryType(ContentPane parent) {
		EDynArray checkKeyEntry = Tools.readControlRecord("CC.ALLOW.KEY.ENTRY");
		boolean keyEntryAuth = Authorization.checkKey("CREDIT.CARD.KEY.ENTER");
		EDynArray selList = new EDynArray();
		selList.set(1, 1, "Card Present");
		// Key Enter is offered when the control record's first value is false or the user holds
		// the key-entry authorization.
		if (!checkKeyEntry.get(1).toBoolean() || keyEntryAuth)
			selList.set(1, 2, "Key Enter");
		MenuTableDialog mtd = MenuTableDialog.create(parent, "Choose Card Entry Type", null, selList, null);
		mtd.showDialog();
		// Rows map by position: -1 is cancel, 0 is Card Present and any other row is Key Enter,
		// which can only be listed as row 1.
		if (mtd.getSelectedRow() == -1)
			return Type.CANCEL;
		else if (mtd.getSelectedRow() == 0)
			return Type.CARD_PRESENT;
		else
			return Type.KEY_ENTER;
	}

	public String openBrowser(boolean isSwipe) {
		sessionId = setupCCSession(isSwipe);
		if (sessionId == null)
			return null;

		resultUrl = null;

		try {
			String title = "Worldpay Hosted Payments - Process Transaction";
			String url = getTransactionUrl();
			String applicationBrowserType = verifyApplicationBrowserType();
			if (applicationBrowserType.equals("JavaFX Browser"))
				openJavaBrowser(title, url);
			else
				openChromiumBrowser(title, url);
		} catch (Exception e) {
			LOGGER.error("Error while connecting to Element Gateway", e);
		}

		// The error is shown, but the session ID is still returned. A non-null return therefore
		// does not mean the page produced a result.
		if (resultUrl == null) {
			EclipseOptionPane.showErrorMessage("URL_ERROR", parentPane, "Invalid Element Result URL");
		}

		return sessionId;
	}

	protected String setupCCSession(boolean swipe) {
		try {
			ccInfo = new EDynArray();
			ccInfo.set(1, collection_branch);
			// Field 11 carries 'L~' plus passer field 1, the same letter-tilde form that
			// ElementPassDetail splits to open order entry.
			ccInfo.set(11, "L~" + creditCardPasser.get(1));
			EDynArray addr = new EDynArray();
			// Passer fields 9, 11 and 10 become the first values of address attributes 1, 2 and 3,
			// in that order.
			addr.set(1, 1, creditCardPasser.get(9));
			addr.set(2, 1, creditCardPasser.get(11));
			addr.set(3, 1, creditCardPasser.get(10));

			OESubroutine subr = new OESubroutine(creditCardPasser.get(1).toString(), "ECC.DO.TRANSACTIONSETUP", 17);
			subr.setArg(2, ccInfo);
			subr.setArg(3, "TransactionSetup");
			subr.setArg(4, Tools.uniDouble(creditCardPasser.get(5)));
			subr.setArg(5, swipe);
			subr.setArg(6, false);
			subr.setArg(7, creditCardPasser.get(23));
			subr.setArg(8, addr);
			subr.setArg(9, creditCardPasser.get(18));
			// Argument 10 joins passer fields 1 and 3 with a dot; for example 'A1' and '3' give
			// 'A1.3'.
			subr.setArg(10, creditCardPasser.get(1) + "." + creditCardPasser.get(3));
			subr.setArg(11, creditCardPasser.get(12));
			subr.setArg(12, creditCardPasser.get(13));
			subr.setArg(13, creditCardPasser.get(1));
			subr.setArg(14, creditCardPasser.get(2));
			// Both amounts, passer field 5 and taxAmt, go through Tools.uniDouble before they are
			// sent.
			subr.setArg(16, Tools.uniDouble(taxAmt));
			subr.call();

			String errMsg = subr.getArg(0);
			if (errMsg.equals("")) {
				sessionId = subr.getArg(1);
				// An empty ID shows an error but is still stored and returned, and openBrowser
				// stops only on null.
				if (sessionId == null || sessionId.equals(""))
					EclipseOptionPane.showErrorMessage("SESSIONID_ERROR", parentPane, "Error Creating Element Session");
				ccInfo.setValue(subr.getArg(2));
			} else
				EclipseOptionPane.showErrorMessage("LOAD_ERROR", parentPane, errMsg);

		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("SETUP_ERROR", parentPane, "Error Setting Up Element Session");
		}
		// When the server returns an error or the call throws, sessionId is left as it was, which
		// is null on a first call.
		return sessionId;
	}

	private void openChromiumBrowser(String title, String url) throws Exception {
		chromiumBrowser = new CreditCardChromiumBrowser(false, title, url);
		EclipseWindowController.showDialog(parentPane, chromiumBrowser, true);
		resultUrl = chromiumBrowser.getLastResult();
	}

	private void openJavaBrowser(String title, String url) throws Exception {
		resultUrl = EclipseWindowController.showDialog(parentPane, new CreditCardJavaBrowser(title, url), true);
	}

	private String getTransactionUrl() {
		String elementTransactionUrl = "";
		// Only the part of ccInfo field 4 before the first dot is kept; for example 'abc.example'
		// gives 'abc'.
		String elementSubDomain = ccInfo.get(4).toString().split("\\.")[0];
		elementTransactionUrl = elementSubDomain + ".hostedpayments.com/?TransactionSetupID=" + sessionId;
		return elementTransactionUrl;
	}

	private String verifyApplicationBrowserType() {
		String applicationBrowserType = TTYData.getField(TTYData.APP_BROWSER_TYPE);
		// A blank setting defaults to Chromium; only "JavaFX Browser" selects the Java browser.
		if (applicationBrowserType.isBlank())
			applicationBrowserType = "Chromium Browser";
		return applicationBrowserType;
	}
}
