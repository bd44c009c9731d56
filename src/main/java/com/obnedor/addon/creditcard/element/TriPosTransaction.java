/*
 * Runs one card payment through the external device service and turns the result into text for the
 * caller. A public execute method first fixes trans_type. setConfiguration then loads
 * TriPosConfiguration and checks the branch, and a request builder has a server subroutine produce
 * the request text. executeChipAndPinCapture shows a TriPosCaptureDialog that sends the request
 * and yields a TriPosResponse. The outcome lands in successful, cancelled, response and possibly
 * SignAttached, which the getters read after the call; the returned string is the processor's raw
 * response or a failure message.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.tripos.TriPosConfiguration;
import com.obnedor.addon.creditcard.tripos.TriPosErrorType;
import com.obnedor.addon.creditcard.tripos.TriPosLogging;
import com.obnedor.addon.creditcard.tripos.TriPosRequest;
import com.obnedor.addon.creditcard.tripos.TriPosResponse;
import com.obnedor.addon.creditcard.tripos.TriPosResponseStatus;
import com.obnedor.addon.creditcard.tripos.signature.TriPosSignature;
import com.obnedor.client.ClientResources;
import com.obnedor.orderentry.sales.SOECreditAuth2;
import com.intuit.dms.framework.logging.Logger;

public class TriPosTransaction
{

	private static final Logger LOGGER = Logger.getLogger(TriPosTransaction.class.getName());

	protected TriPosConfiguration triPosConfig;

	protected TriPosRequest request;
	protected TriPosResponse response;
	/**
	 * Starts true; failure paths set it false, and a raw processor response sets it back to true,
	 * so read it only after an execute call.
	 */
	protected boolean successful = true;
	protected boolean cancelled = false;
	/**
	 * Stays null unless a signature step runs while the parent pane is opened from CCO or carries
	 * the pay-account flag; positions are 1 signed flag, 2 data or error text, 3 format, 4 status.
	 */
	private EDynArray SignAttached;
	/**
	 * Sent as argument 12 of the sale request; only the five-argument constructor sets it, so it
	 * is zero otherwise.
	 */
	private double TaxAmt = 0;

	/**
	 * Holds the built request text, or a message starting with "Error" when building failed.
	 */
	protected String triPosRequest;

	/**
	 * Holds what executeChipAndPin returns; setConfiguration and the request builders also write
	 * their error text here.
	 */
	protected String triPosResponse;

	protected String branch;

	protected String nextInvId;

	/**
	 * Positional card data: index 1 is the order id handed to the capture dialog and used in the
	 * signature key, and other indexes feed the request subroutines.
	 */
	protected EDynArray creditCardPasser;

	protected ContentPane parentPane;

	protected TriPosTransactionType trans_type;
	/**
	 * Set only by the three-argument constructor and read only when building a payment-account
	 * request.
	 */
	protected ElementAccountManager account_manager;

	public static enum TriPosPaymentType
	{
		CREDIT {
			@Override
			public String toString()
			{
				return "Credit";
			}
		},
		DEBIT {
			@Override
			public String toString()
			{
				return "Debit";
			}
		}
	}

	/**
	 * Leaves branch and nextInvId empty; for payment-account creation, setConfiguration replaces
	 * the branch with the configured one or fails.
	 */
	public TriPosTransaction(EDynArray creditCardPasser, ContentPane parentPane, ElementAccountManager accountManager)
	{
		this(creditCardPasser, parentPane, "", "");
		this.account_manager = accountManager;
	}

	public TriPosTransaction(EDynArray creditCardPasser, ContentPane parentPane, String collectionBranch,
			String nextInvId)
	{
		this.creditCardPasser = creditCardPasser;
		this.parentPane = parentPane;
		this.branch = collectionBranch;
		this.nextInvId = nextInvId;
	}

	public TriPosTransaction(EDynArray creditCardPasser, ContentPane parentPane, String collectionBranch,
			String nextInvId, double TaxAmt)
	{
		this.creditCardPasser = creditCardPasser;
		this.parentPane = parentPane;
		this.branch = collectionBranch;
		this.nextInvId = nextInvId;
		this.TaxAmt = TaxAmt;
	}

	/**
	 * Each public execute method must set trans_type before executeChipAndPin, because
	 * setConfiguration and the request switch both read it.
	 */
	public String executeChipAndPinSale()
	{
		trans_type = TriPosTransactionType.SALE_TRANSACTION;
		return executeChipAndPin();
	}

	public String executeChipAndPinAuth()
	{
		trans_type = TriPosTransactionType.AUTH_ONLY_TRANSACTION;
		return executeChipAndPin();
	}

	public String executeChipAndPinPaymentAcc()
	{
		trans_type = TriPosTransactionType.CREATE_PAYACC_TRANSACTION;
		return executeChipAndPin();
	}

	public String ExecuteChipAndPinCredit()
	{
		trans_type = TriPosTransactionType.REFUND_TRANSACTION;
		return executeChipAndPin();
	}

	private String executeChipAndPin()
	{

		// Configuration must load first, since the request builders read the market code, lane and
		// cloud settings from triPosConfig.
		if (setConfiguration())
		{
			switch (trans_type)
			{
			case SALE_TRANSACTION:
				triPosRequest = setTriPosSaleRequest();
				break;

			case AUTH_ONLY_TRANSACTION:
				triPosRequest = setTriPosSaleRequest();
				break;

			case CREATE_PAYACC_TRANSACTION:
				triPosRequest = setTriPosPaymentAccRequest();
				break;

			case REFUND_TRANSACTION:
				triPosRequest = setTriPosCreditRequest();
				break;
			default:
				triPosRequest = "Error: Unknown Transaction";
				break;
			}

			// Builders report failure with a leading "Error", so a subroutine error "X" comes back
			// as "Error: X" and is returned without ever opening the capture dialog.
			if (triPosRequest.startsWith("Error"))
			{
				EDynArray loggingParam = new EDynArray();

				successful = false;

				loggingParam.set(4, triPosRequest);
				TriPosLogging.logRequest(loggingParam);

				return triPosRequest;
			}

			// Built only after the request text exists, so the listening port stored by the
			// builder is already in triPosConfig.
			request = new TriPosRequest(triPosConfig, triPosRequest, trans_type.getURL(), false);
			triPosResponse = executeChipAndPinCapture();
		}
		else
		{
			// triPosResponse already holds the user message written by setConfiguration, so the
			// return below hands that reason back to the caller.
			successful = false;
		}

		return triPosResponse;

	}

	/**
	 * With branch validation on, the configured branch must be non-empty and equal the collection
	 * branch, except for payment-account creation, which adopts the configured branch. With
	 * validation off, only payment-account creation needs a configured branch, and it adopts it.
	 * Example: configured "10", collection "20", a sale gives PAYMENT_BRANCH_MISMATCH and returns
	 * false.
	 */
	private boolean setConfiguration()
	{
		String response = "";
		boolean isSetConfg = true;
		EDynArray loggingParam = new EDynArray();

		triPosConfig = new TriPosConfiguration();

		if (triPosConfig.getHasError())
		{
			isSetConfg = false;
			response = triPosConfig.getErrorMsg();

			loggingParam.set(4, triPosConfig.getTechErrorMsg());
			TriPosLogging.logRequest(loggingParam);
		}
		else
		{
			boolean validateTriPOSBr = triPosConfig.isBranchValidation();

			if (validateTriPOSBr)
			{
				String triPOSBranch = triPosConfig.getBranch();

				if (!triPOSBranch.isEmpty())
				{
					if (!this.trans_type.equals(TriPosTransactionType.CREATE_PAYACC_TRANSACTION))
					{
						if (!triPOSBranch.equals(branch))
						{
							response = TriPosErrorType.PAYMENT_BRANCH_MISMATCH.getUserErrorMsg();
							isSetConfg = false;
						}
					}
					else
					{
						branch = triPOSBranch;
					}

				}
				else
				{
					response = TriPosErrorType.NO_TRIPOS_BRANCH.getUserErrorMsg();
					isSetConfg = false;
				}
			}
			else
			{
				if (this.trans_type.equals(TriPosTransactionType.CREATE_PAYACC_TRANSACTION))
				{
					String triPOSBranch = triPosConfig.getBranch();
					if (triPOSBranch.isEmpty())
					{
						response = TriPosErrorType.NO_TRIPOS_BRANCH_PAY_ACCT.getUserErrorMsg();
						isSetConfg = false;
					}
					else
					{
						this.branch = triPOSBranch;
					}

				}
			}
		}

		// Written on every path, so a passing check leaves an empty string here and no text from
		// an earlier call remains.
		this.triPosResponse = response;
		return isSetConfg;
	}

	/**
	 * There are four outcomes: a cancelled dialog returns an empty string and sets cancelled; a
	 * response error returns its message; a raw processor response marks success even when the
	 * sale itself was declined; otherwise a coded failure message is built. Each path except
	 * cancellation logs the response together with the dialog's request log.
	 */
	private String executeChipAndPinCapture()
	{
		String transResponse = "";
		String oid = creditCardPasser.get(1).toString();
		TriPosCaptureDialog capture = new TriPosCaptureDialog(oid, request, triPosConfig
				.isTestMode(), trans_type, triPosConfig.getAccountId());
		EclipseWindowController.showDialog(parentPane, capture, true);

		EDynArray log_request = capture.getLogRequest();

		if (capture.isCaptureCancelled())
		{
			this.setCancellTransaction(true);
			successful = false;
		}
		else
		{

			EDynArray log_params = new EDynArray();

			response = capture.getResponse();
			if (response.getHasError())
			{
				transResponse = response.getErrorMessage();
				successful = false;

				log_params.set(1, response.getXmlResponse());
				log_params.set(2, response.getTechErrorMsg());
				TriPosLogging.logResponse(log_params, log_request);
			}
			else
			{

				String code = response.getStatusCode();
				// Read up front but used only to decide the UNSUPPORTED_CARD message below.
				EDynArray allow_debit = Tools.readControlRecord("TRIPOS.CLOUD.DEBIT");

				if ((response.getProcesorRawResponse() != null)
						&& !response.getProcesorRawResponse().isEmpty())
				{
					successful = true;
					transResponse = response.getProcesorRawResponse();

					log_params.set(1, response.getXmlResponse());

					// The developer message goes to the logs only when the sale was not approved,
					// so approved responses with error flags log just the XML.
					if (response.getResponseHasErrors())
					{
						if (!response.getSaleResponse().getIsApproved()){
							log_params.set(2, "Status Code:" + code + ". " + response.getDeveloperMessage());
							LOGGER.error(
									"An Error has been received from triPOS response (status code: " + code + " ): "
											+ response.getDeveloperMessage());
						}
					}
					TriPosLogging.logResponse(log_params, log_request);

					if ((trans_type == TriPosTransactionType.SALE_TRANSACTION)
							|| (trans_type == TriPosTransactionType.AUTH_ONLY_TRANSACTION)
							|| (trans_type == TriPosTransactionType.REFUND_TRANSACTION))
					{
						if ((response.getSaleResponse().getIsApproved())
								&& (response.getSaleResponse().getSignature() != null))
						{
							transResponse += '\u00FD' + response.getPaymentType() + '\u00FD'
									+ triPosConfig.getBranch();

							attacheSignature(capture, oid);
						}
					}
					else if (trans_type == TriPosTransactionType.CREATE_PAYACC_TRANSACTION)
					{
						// A declined payment-account response replaces the raw text with "Error: "
						// plus the processor message, while successful stays true.
						if (!response.getPaymentAccountResponse().getIsApproved())
						{
							transResponse = "Error: " + response.getProcesorResponseMessage();
						}
					}

					LOGGER.info("Response received from triPOS. Status code: " + code + ", "
							+ response.getProcessorInformation());
				}
				else
				{
					successful = false;
					String errorMsg = "";

					// The processor approved the payment but no raw response came back, so the
					// dialog reports that the payment was not recorded and the caller gets the
					// status code and its description.
					if (response.isRequestApprovedByProcessor())
					{
						capture.sendPaymentNotRecordedMessage();
						String description = TriPosResponseStatus.getDescription(code);
						transResponse = code + ". " + description;
					}
					else
					{
						// A pinpad error on a refund when debit refunds are not supported is
						// reported as a refund that cannot be applied rather than as a generic
						// status code.
						if (code.equals(TriPosResponseStatus.PINPAD_ERROR.toString())
								&& trans_type.equals(TriPosTransactionType.REFUND_TRANSACTION)
								&& !triPosConfig.isDebitRefundSupported())
						{
							transResponse = TriPosErrorType.REFUND_CANNOT_BE_APPLIED.getUserErrorMsg();
							errorMsg = transResponse + "\n"	+ response.getDeveloperMessage() + "\n" + response.getLogProcessor();
						}
						else if (code.equals(TriPosResponseStatus.UNSUPPORTED_CARD.toString())
								&& !allow_debit.toBoolean())
						{
							String description = TriPosResponseStatus.getDescription(code);
							transResponse = code + ". " + description;
							errorMsg = TriPosErrorType.NO_RAW_RESPONSE.getTechErrorMsg() + " Status Code:" + code + ". "	+ description 
									+ "\n" + response.getDeveloperMessage() + "\n" + response.getLogProcessor();
						}
						else
						{
							String description = TriPosResponseStatus.getDescription(code);
							// When the status code has no known description, the processor log
							// text is shown after the code instead.
							transResponse = code + ". " + (description.isEmpty() ? response.getLogProcessor() : description);
							errorMsg = TriPosErrorType.NO_RAW_RESPONSE.getTechErrorMsg() + " Status Code:" + code + ". "	+ description 
									+ "\n" + response.getDeveloperMessage() + "\n" + response.getLogProcessor();
						}

						// The user-facing text is also written to the dialog's change log before
						// logging the technical details.
						capture.addCommentChangeLog(transResponse);

						log_params.set(1, (response.getXmlResponse() != null) ? response.getXmlResponse() : "");
						log_params.set(2, errorMsg);
						TriPosLogging.logResponse(log_params, log_request);

						LOGGER.error(errorMsg);

					}

				}
			}
		}

		return transResponse;
	}

	/**
	 * When signature data is present, it is parsed and stored under oid + "." + padded nextInvId;
	 * success or the parse error is also kept in SignAttached for CCO or pay-account panes. With
	 * no data, SignAttached is filled only when the status says a signature was not needed.
	 */
	private void attacheSignature(TriPosCaptureDialog capture, String oid)
	{
		String signatureData = response.getSaleResponse().getSignature().getData();
		String signatureFormat = response.getSaleResponse().getSignature().getFormat();
		
		boolean signNotReq = response.getSaleSignatureStatus().equals(TriPosSignature.Status.NOT_REQUIRED_BY_PAYMENT_TYPE.toString()) 
				|| response.getSaleSignatureStatus().equals(TriPosSignature.Status.REQUIRED_BUT_SUPPRESED_BY_MERCHANT.toString());

		if (!signatureData.isEmpty())
		{

			TriPosSignature signature = new TriPosSignature(signatureData, signatureFormat);
			if (!signature.getHasErrors())
			{
				String paymentGen = oid + "." + Tools.padRight(nextInvId, '0', 3);
				signature.attachSignatureImage(paymentGen);
				
				if (isPaymentMadeFromCCO() || isPayAccountFlag()) {
					setSignAttached(true, signatureData, signatureFormat, response.getSaleSignatureStatus());
				}
			}
			else
			{
				capture.addCommentChangeLog("Element triPOS Signature: " + signature.getErrorMsg());

				if (isPaymentMadeFromCCO() || isPayAccountFlag()) {
					setSignAttached(false, signature.getErrorMsg(), "", "");
				}
			}
		} else if (isPaymentMadeFromCCO() || isPayAccountFlag()) {
			if (signNotReq) {
				setSignAttached(false, "", "", response.getSaleSignatureStatus().toString());
			}
		}
	}

	/**
	 * Builds an adjustment request and, when its text is blank, returns an empty string without
	 * opening the capture dialog; otherwise runs the same capture path as the other transactions.
	 */
	public String ExecuteChipAndPinVoid()
	{
		triPosRequest = setTriPosVoidRequest();

		if (triPosRequest.trim().isEmpty())
		{
			return "";
		}

		return executeChipAndPinCapture();
	}

	public boolean isSuccessful()
	{
		return successful;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Argument 0 returns an error text, 8 the request and 9 the listening port. The address goes
	 * into rows 1 to 3 from passer indexes 9, 11, 10 in that order, and argument 13 is "Never"
	 * only for pay-account panes.
	 */
	private String setTriPosSaleRequest()
	{
		EDynArray addr = new EDynArray();
		addr.set(1, 1, creditCardPasser.get(9));
		addr.set(2, 1, creditCardPasser.get(11));
		addr.set(3, 1, creditCardPasser.get(10));

		EclipseSubroutine subr = new EclipseSubroutine("ECC.BUILD.CARDSALE.REQ", 14);
		subr.setArg(1, branch);
		subr.setArg(2, creditCardPasser.get(5));
		subr.setArg(3, creditCardPasser.get(18));
		subr.setArg(4, creditCardPasser.get(1) + "." + creditCardPasser.get(3));
		subr.setArg(5, addr);
		subr.setArg(6, creditCardPasser.get(1));
		subr.setArg(7, creditCardPasser.get(2));

		subr.setArg(9, triPosConfig.getMarketCode());
		subr.setArg(10, triPosConfig.getLaneIdActivated());
		subr.setArg(11, triPosConfig.isCloudService());
		
		subr.setArg(12, TaxAmt);
		subr.setArg(13, (isPayAccountFlag() ? "Never" : ""));

		try
		{
			subr.call();
		}
		catch (SessionException se)
		{
			triPosResponse = "Error: Failed to complete subroutine call to ECC.BUILD.CARDSALE.REQ.";
			return triPosResponse;
		}

		String errorMessage = subr.getArg(0);
		if (!errorMessage.isEmpty())
		{
			triPosResponse = "Error: " + errorMessage;
			return triPosResponse;
		}

		// The port must be stored before the TriPosRequest is created in executeChipAndPin.
		triPosConfig.setListeningPort(subr.getArg(9));
		return subr.getArg(8);
	}

	/**
	 * This subroutine uses a different argument layout from the sale: branch in 0, request out in
	 * 4, port in 5 and error text in 6.
	 */
	private String setTriPosPaymentAccRequest()
	{
		EDynArray addr = new EDynArray();
		addr.set(1, 1, creditCardPasser.get(9));
		addr.set(2, 1, creditCardPasser.get(11));
		addr.set(3, 1, creditCardPasser.get(10));

		EclipseSubroutine subr = new EclipseSubroutine("ECC.BUILD.PAYMENTACC.REQ", 7);
		subr.setArg(0, this.branch);
		subr.setArg(1, account_manager.getReference());
		subr.setArg(2, triPosConfig.getLaneIdActivated());
		subr.setArg(3, addr);

		try
		{
			subr.call();
		}
		catch (SessionException se)
		{
			triPosResponse = "Error: Failed to complete subroutine call to ECC.BUILD.PAYMENTACC.REQ.";
			return triPosResponse;
		}

		String errorMessage = subr.getArg(6);
		if (!errorMessage.isEmpty())
		{
			triPosResponse = "Error: " + errorMessage;
			return triPosResponse;
		}

		triPosConfig.setListeningPort(subr.getArg(5));
		return subr.getArg(4);
	}

	/**
	 * Returns arg 4 as the request, or the error text when arg 0 reports one.
	 */
	private String setTriPosCreditRequest()
	{
		EclipseSubroutine subr = new EclipseSubroutine("ECC.BUILD.CARDREFUND.REQ", 7);
		subr.setArg(1, creditCardPasser.get(5));
		subr.setArg(2, creditCardPasser.get(18));
		subr.setArg(3, creditCardPasser.get(1) + "." + creditCardPasser.get(3));
		subr.setArg(5, triPosConfig.getMarketCode());
		subr.setArg(6, triPosConfig.getLaneIdActivated());

		try
		{
			subr.call();
		}
		catch (SessionException se)
		{
			triPosResponse = "Error: Failed to complete subroutine call to ECC.BUILD.CARDREFUND.REQ.";
			return triPosResponse;
		}

		String errorMessage = subr.getArg(0);

		if (!errorMessage.isEmpty())
		{
			triPosResponse = "Error: " + errorMessage;
			return triPosResponse;
		}

		return subr.getArg(4);
	}

	/**
	 * Argument 0 returns any error text and argument 4 the request text.
	 */
	private String setTriPosVoidRequest()
	{

		EclipseSubroutine subr = new EclipseSubroutine("ECC.BUILD.CARDADJ.REQ", 10);
		subr.setArg(1, branch);
		subr.setArg(2, creditCardPasser.get(4));
		subr.setArg(3, creditCardPasser.get(18));

		try
		{
			subr.call();
		}
		catch (SessionException se)
		{
			triPosResponse = "Error: Failed to complete subroutine call to ECC.BUILD.CARDADJ.REQ.";
		}

		String errorMessage = subr.getArg(0);
		if (!errorMessage.isEmpty())
		{
			triPosResponse = "Error: " + errorMessage;
		}

		return subr.getArg(4);
	}

	public void setCancellTransaction(boolean cancel)
	{
		cancelled = cancel;
	}

	/**
	 * This getter and the ones below it return "" or false before any execute call, or when the
	 * response has no sale part.
	 */
	public String getCCNumber()
	{
		String ccard_no = "";

		if (response != null && response.getSaleResponse() != null)
		{
			ccard_no = response.getSaleResponse().getAccountNumber();
		}

		return ccard_no;
	}

	public String getPaymentAccountId()
	{
		if (response != null && response.getPaymentAccountResponse() != null)
		{
			return response.getPaymentAccountResponse().getPaymentAccountId();
		}

		return "";
	}

	public String getXmlResponse()
	{
		if (response != null)
		{
			return response.getXmlResponse();

		}

		return "";
	}

	public String getExpirationDate()
	{
		String date = "";

		if (response != null && response.getSaleResponse() != null)
		{
			return response.getExpirationDate();
		}

		return date;
	}

	public String getEntryMode()
	{
		String entryMode = "";

		if (response != null && response.getSaleResponse() != null)
		{
			return response.getSaleResponse().getEntryMode();
		}

		return entryMode;
	}

	public boolean isPinVerified()
	{
		if (response != null && response.getSaleResponse() != null)
		{
			return response.isPinVerified();
		}

		return false;
	}

	/**
	 * Filled only for APPROVED or DECLINED statuses with EMV data in 1 and tags in 2; positions 3
	 * (PIN verified) and 4 (skip signature line) are set to "1" or "0" only when approved.
	 */
	public EDynArray getEMVRecepitInformation()
	{
		EDynArray receiptInfo = new EDynArray();
		if (response != null && response.getSaleResponse() != null && (response.getStatusCode().equals(TriPosResponseStatus.APPROVED.toString()) ||
																	   response.getStatusCode().equals(TriPosResponseStatus.DECLINED.toString())))
		{
			receiptInfo.set(1, response.getEMVData());
			receiptInfo.set(2, response.getEMVTags());

			if (response.getStatusCode().equals(TriPosResponseStatus.APPROVED.toString())) {
				receiptInfo.set(3, response.isPinVerified() ? "1" : "0");
				receiptInfo.set(4, response.skipSignatureLineOnReceipt() ? "1" : "0");
			}
		}

		return receiptInfo;
	}

	/**
	 * Returns false without calling the server when the client has no terminal ID; a session
	 * failure is logged and argument 0 is still read afterwards.
	 */
	public static boolean isTriPOSAvailable()
	{
		String terminalId = ClientResources.getTerminalID();
		boolean isSignCaptureAvailable = false;

		if ((terminalId != null) && !terminalId.trim().isEmpty())
		{
			EclipseSubroutine subr = new EclipseSubroutine("ECC.CHECK.TRIPOS", 3);
			subr.setArg(1, terminalId);

			try
			{
				subr.call();
			}
			catch (SessionException se)
			{
				LOGGER.error("Signature Capture Error", se);
			}

			isSignCaptureAvailable = (Tools.uniBoolean(subr.getArg(0)));

		}

		return isSignCaptureAvailable;
	}

	public EDynArray getSignAttached()
	{
		return SignAttached;
	}

	private void setSignAttached(boolean isSign, String sign, String format, String statusCode)
	{
		if (SignAttached == null) {
			this.SignAttached = new EDynArray();
		}
		
		this.SignAttached.set(1, isSign);
		this.SignAttached.set(2, sign);
		this.SignAttached.set(3, format);
		this.SignAttached.set(4, statusCode);
	}

	/**
	 * Both flag helpers return false unless the parent pane is an SOECreditAuth2.
	 */
	private boolean isPaymentMadeFromCCO() {
		if (parentPane instanceof SOECreditAuth2) {
			return (((SOECreditAuth2) parentPane).isOpenedFromCCO() ? true : false);
		}

		return false;
	}

	private boolean isPayAccountFlag() {
		if (parentPane instanceof SOECreditAuth2) { 
			return ((SOECreditAuth2) parentPane).isPayAccountFlag();
		}

		return false;
	}

	/**
	 * Must be called before an execute method to affect the key under which the signature image is
	 * stored.
	 */
	public void setNextInvId(String inv_id)
	{
		nextInvId = inv_id;
	}
	
	public String getBranch()
	{
		return branch;
	}

}
