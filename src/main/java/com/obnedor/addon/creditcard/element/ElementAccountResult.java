/*
 * Parses the redirect URL returned by the hosted payment page into typed fields. The constructor
 * splits off the query string and assigns each recognized name=value pair, ignoring unknown names.
 * A field whose name never appears stays null, or zero for the response code. The getters only
 * read the parsed fields.
 */
package com.obnedor.addon.creditcard.element;

public class ElementAccountResult {
	protected String transactionSetupId;
	protected HostedPaymentStatusType hostedPaymentStatus;
	protected String servicesId;
	protected int expressResponseCode;
	protected String expressResponseMessage;
	protected String paymentAccountId;
	protected String lastFourDigits;
	protected String validationCode;

	protected enum HostedPaymentStatusType {
		CANCELLED, COMPLETE
	}

	public ElementAccountResult(String resultUrl) {
		parseUrl(resultUrl);
	}

	private void parseUrl(String resultUrl) {
		// Only the text between the first '?' and any second '?' is parsed. A URL with no '?'
		// makes temp[1] throw ArrayIndexOutOfBoundsException.
		String temp[] = resultUrl.split("\\?");
		resultUrl = temp[1];
		String query[] = resultUrl.split("&");
		for (int i = 0; i < query.length; i++) {
			// Each pair is split on '='; for example 'LastFour=1234' gives the name LastFour and
			// the value 1234. Values are used as they appear, without URL decoding.
			String urlVar = query[i].split("=")[0];
			if (urlVar.equals("HostedPaymentStatus")) {
				// Only the exact values Cancelled and Complete set the status. Any other value
				// leaves it null, which callers treat as not complete.
				if (query[i].split("=")[1].equals("Cancelled")) {
					hostedPaymentStatus = HostedPaymentStatusType.CANCELLED;
				} else if (query[i].split("=")[1].equals("Complete")) {
					hostedPaymentStatus = HostedPaymentStatusType.COMPLETE;
				}
			} else if (urlVar.equals("TransactionSetupID")) {
				transactionSetupId = query[i].split("=")[1];
			} else if (urlVar.equals("ServicesID")) {
				servicesId = query[i].split("=")[1];
			} else if (urlVar.equals("ExpressResponseCode")) {
				// A non-numeric response code makes parseInt throw NumberFormatException out of
				// the constructor.
				expressResponseCode = Integer.parseInt(query[i].split("=")[1]);
			} else if (urlVar.equals("ExpressResponseMessage")) {
				expressResponseMessage = query[i].split("=")[1];
			} else if (urlVar.equals("PaymentAccountID")) {
				paymentAccountId = query[i].split("=")[1];
			} else if (urlVar.equals("LastFour")) {
				lastFourDigits = query[i].split("=")[1];
			} else if (urlVar.equals("ValidationCode")) {
				validationCode = query[i].split("=")[1];
			}
		}
	}

	public HostedPaymentStatusType getHostedPaymentStatus() {
		return hostedPaymentStatus;
	}

	public String getTransactionSetupId() {
		return transactionSetupId;
	}

	public String getServiceId() {
		return servicesId;
	}

	public int getExpressResponseCode() {
		return expressResponseCode;
	}

	public String getExpressResponseMessage() {
		return expressResponseMessage;
	}

	public String getPaymentAccountId() {
		return paymentAccountId;
	}

	public String getLastFourDigits() {
		return lastFourDigits;
	}

	public String getValidationCode() {
		return validationCode;
	}
}
