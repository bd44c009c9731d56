/*
 * Adds a stored payment account through the hosted payment page. createPaymentAccount sets up a
 * session on the server, shows the page in a modal embedded browser, parses the returned URL and,
 * on a completed result, queries the server for the new account's card details. ccInfo is shared
 * state: setupCCSession fills it, getTransactionUrl reads field 4 from it and getAccountInfo reads
 * and replaces it. A successful add is registered with the shared ElementAccountManager, so a
 * discarded edit can later remove it.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.addon.creditcard.CreditCardChromiumBrowser;
import com.obnedor.addon.creditcard.CreditCardJavaBrowser;
import com.intuit.dms.framework.logging.Logger;

public class ElementBrowser {
	protected String sessionId;
	protected EDynArray ccInfo;
	protected ElementAccountManager account_manager;
	protected ContentPane parent;
	protected CreditCardChromiumBrowser chromiumBrowser;
	protected CreditCardJavaBrowser javaBrowser;
	protected String resultUrl;

	public ElementBrowser(ContentPane parent, ElementAccountManager account_manager) {
		this.account_manager = account_manager;
		this.parent = parent;
	}

	/**
	 * Returns a six-field record (card type, last four, expiry, account ID, branch from ccInfo
	 * field 1, and "1"). It returns null when setup fails, no result URL comes back, the payment
	 * is not complete or the account query fails.
	 */
	public EDynArray createPaymentAccount(boolean swipe, EDynArray addrOvrd) {
		sessionId = setupCCSession(swipe, addrOvrd);
		if (sessionId == null)
			return null;

		// Cleared so that a result from an earlier call is not taken for this one's.
		resultUrl = null;

		try {
			String title = "Worldpay Hosted Payments - Process Transaction";
			String url = getTransactionUrl();
			String applicationBrowserType = verifyApplicationBrowserType();
			// Only the exact setting "JavaFX Browser" selects the Java browser. Any other value,
			// including the blank default, uses Chromium.
			if (applicationBrowserType.equals("JavaFX Browser"))
				openJavaBrowser(title, url);
			else
				openChromiumBrowser(title, url);
		} catch (Exception e) {
			LOGGER.error("Error while connecting to Element Gateway", e);
		}

		// Also reached when opening the browser threw, since that exception is only logged.
		if (resultUrl == null) {
			EclipseOptionPane.showErrorMessage("URL_ERROR", parent, "Invalid Element Result URL");
			return null;
		}

		ElementAccountResult accountResult = new ElementAccountResult(resultUrl);
		ElementAccountResult.HostedPaymentStatusType transactionStatus = accountResult.getHostedPaymentStatus();

		if (transactionStatus != null && transactionStatus.equals(ElementAccountResult.HostedPaymentStatusType.COMPLETE)) {
			String lastFour = accountResult.getLastFourDigits();
			String elementAccountId = accountResult.getPaymentAccountId();

			EDynArray accountInfo = getAccountInfo(ccInfo.get(1).toString(), elementAccountId, account_manager.getReference());
			if (accountInfo != null && !accountInfo.equals("")) {
				EDynArray data = new EDynArray();
				String cardType = accountInfo.get(1, 2).toString();
				// The expiry joins values 4 and 5 of the first account row; for example '12' and
				// '27' give '1227'.
				String expDate = accountInfo.get(1, 4).toString() + accountInfo.get(1, 5).toString();
				data.set(1, cardType);
				data.set(2, lastFour);
				data.set(3, expDate);
				data.set(4, elementAccountId);
				data.set(5, ccInfo.get(1).toString());
				data.set(6, "1");

				// Recording the add lets cardInfoNotSaved delete this account if the caller's
				// changes are discarded.
				account_manager.addCard(elementAccountId);

				return data;
			}
		}
		return null;
	}

	/**
	 * Can run without a prior session; ccInfo is then created holding only the branch. Returns the
	 * single matching account's data. It returns null after showing an error for a server message,
	 * more than one match or an exception.
	 */
	protected EDynArray getAccountInfo(String elementBranch, String elementAccountId, String accountReference) {
		EDynArray accountInfo = null;
		EDynArray queryData = new EDynArray();
		queryData.set(1, elementAccountId);
		if (ccInfo == null) {
			ccInfo = new EDynArray();
			ccInfo.set(1, elementBranch);
		}
		// The account reference is written to field 11 every time, replacing any earlier value.
		ccInfo.set(11, accountReference);
		try {
			EclipseSubroutine subr = new EclipseSubroutine("ECC.DO.ACCOUNTQUERY", 7);
			subr.setArg(3, ccInfo);
			subr.setArg(4, queryData);
			subr.call();
			String errMsg = subr.getArg(0);
			if (errMsg.equals("")) {
				// ccInfo is replaced by the updated copy the routine returns in argument 3.
				ccInfo = new EDynArray(subr.getArg(3));
				int accountCount = Integer.parseInt(subr.getArg(5).toString());
				if (accountCount > 1) {
					EclipseOptionPane.showErrorMessage("COUNT_ERROR", parent, "Error: More than one account was found");
				} else {
					accountInfo = new EDynArray(subr.getArg(6));
				}
			} else {
				EclipseOptionPane.showErrorMessage("QEURY_ERROR", parent, errMsg);
			}
		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("QUERY_ERROR", parent, "Error Setting Up Element Session");
			LOGGER.error("Error Setting Up Element Session", e);
		}
		return accountInfo;
	}

	/**
	 * Builds ccInfo with the account reference, requests a PaymentAccount setup and stores the
	 * returned session ID and card info. It returns null when the server sends an error message.
	 */
	protected String setupCCSession(boolean swipe, EDynArray addrOvrd) {
		try {
			ccInfo = new EDynArray();
			ccInfo.set(11, account_manager.getReference());
			EclipseSubroutine subr = new EclipseSubroutine("ECC.DO.TRANSACTIONSETUP", 16);
			subr.setArg(2, ccInfo);
			subr.setArg(3, "PaymentAccount");
			subr.setArg(5, swipe);
			subr.setArg(6, false);
			subr.setArg(7, account_manager.getReference());
			subr.setArg(8, addrOvrd);
			subr.call();

			String errMsg = subr.getArg(0);
			if (!errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("LOAD_ERROR", parent, errMsg);
				return null;
			}

			sessionId = subr.getArg(1);
			ccInfo.setValue(subr.getArg(2));

		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("SETUP_ERROR", parent, "Error Setting Up Element Session");
			LOGGER.error("Error Setting Up Element Session", e);
		}
		// After an exception, the current value of the sessionId field is returned unchanged.
		return sessionId;
	}

	private void openChromiumBrowser(String title, String url) throws Exception {
		chromiumBrowser = new CreditCardChromiumBrowser(false, title, url);
		EclipseWindowController.showDialog(parent, chromiumBrowser, true);
		// The Chromium dialog is modal, so the result is read only after it closes.
		resultUrl = chromiumBrowser.getLastResult();
	}

	private void openJavaBrowser(String title, String url) {
		// For the Java browser, the dialog's own return value is the result URL.
		resultUrl = EclipseWindowController.showDialog(parent, new CreditCardJavaBrowser(title, url), true);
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
		// A blank setting defaults to Chromium.
		if (applicationBrowserType.isBlank())
			applicationBrowserType = "Chromium Browser";
		return applicationBrowserType;
	}

	private static final Logger LOGGER = Logger.getLogger(ElementBrowser.class);
}
