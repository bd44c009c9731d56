package com.obnedor.addon.creditcard.epa;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.element.ElementAccountManager;
import com.obnedor.addon.creditcard.epa.signature.EPASignature;
import com.obnedor.client.ClientResources;
import com.obnedor.orderentry.sales.SOECreditAuth2;
import com.intuit.dms.framework.logging.Logger;

import java.util.UUID;

/**
 * Base Class for all EPA Transactions.
 *
 */
public class EPATransaction {

	private static final Logger LOGGER = Logger.getLogger(EPATransaction.class);

	protected EPADeviceConfig epaConfig;
	protected EPAFileConfiguration epaFileConfig;
	protected boolean successful = true;
	protected boolean cancelled = false;
	protected EDynArray epaData;
	protected EPARequest request;
	private double taxAmt = 0;
	protected String epaRequest;
	protected String epaResponse;
	protected String branch;
	protected String nextInvId;
	protected EDynArray creditCardPasser;
	protected ContentPane parentPane;
	protected EPARequestType trans_type;
	protected ElementAccountManager account_manager;
	protected EPAResponse response;
	private EDynArray signAttached;
	private boolean isCardPresent;
	
	public enum EPAPaymentType {
		CREDIT {
			public String toString() {
				return "Credit";
			}
		},
			DEBIT {
			public String toString() {
			
				return "Debit";
			}
		}
	}

	/**
	 * Builds a transaction for creating a payment account
	 *
	 * @param creditCardPasser credit card dialog information
	 * @param parentPane dialog if one should be shown
	 * @param accountManager account manager if sale is for element account
	 * @param isCardPresent flag to indicate if its card present or not
	 */
	public EPATransaction(EDynArray creditCardPasser, ContentPane parentPane, ElementAccountManager accountManager,
			boolean isCardPresent) {
		this(creditCardPasser, parentPane, "", "", isCardPresent);
		this.account_manager = accountManager;
		this.epaFileConfig = new EPAFileConfiguration();
		this.isCardPresent = isCardPresent;
	}

	/**
	 * Builds a transaction for creating a payment account
	 *
	 * @param creditCardPasser credit card dialog information
	 * @param parentPane dialog if one should be shown
	 * @param collectionBranch branch assigned to the payment
	 * @param nextInvId invoice id for the payment
	 * @param isCardPresent flag to indicate if its card present or not
	 */
	public EPATransaction(EDynArray creditCardPasser, ContentPane parentPane, String collectionBranch, String nextInvId,
			boolean isCardPresent) {
		this.creditCardPasser = creditCardPasser;
		this.parentPane = parentPane;
		this.branch = collectionBranch;
		this.nextInvId = nextInvId;
		this.epaFileConfig = new EPAFileConfiguration();
		this.isCardPresent = isCardPresent;
	}

	/**
	 * Builds a transaction for making a payment
	 *
	 * @param creditCardPasser credit card dialog information
	 * @param parentPane dialog if one should be shown
	 * @param collectionBranch branch assigned to the payment
	 * @param nextInvId invoice id for the payment
	 * @param taxAmt tax amount for the payment
	 * @param isCardPresent flag to indicate if its card present or not
	 */
	public EPATransaction(EDynArray creditCardPasser, ContentPane parentPane, String collectionBranch, String nextInvId,
			double taxAmt, boolean isCardPresent) {
		this.creditCardPasser = creditCardPasser;
		this.parentPane = parentPane;
		this.branch = collectionBranch;
		this.nextInvId = nextInvId;
		this.taxAmt = taxAmt;
		this.epaFileConfig = new EPAFileConfiguration();
		this.isCardPresent = isCardPresent;
	}

	/**
	 * Empty constructor
	 */
	public EPATransaction() {
		// Empty constructor
	}

	/**
	 * Calls the endpoint to execute a credit card sale transaction
	 *
	 * @return epaResponse for a sale
	 */
	public String executeChipAndPinSale() {
		trans_type = EPARequestType.SALE_TRANSACTION;
		return executeChipAndPin();
	}

	/**
	 * Processes all types flavor of transaction sales: sale, authorization, payment completition, payment account
	 * creation and level 3 adjustments.
	 *
	 * @return epaResponse for a sale
	 */
	private String executeChipAndPin() {
		// Every transaction path runs through here; trans_type must already be set by the public
		// execute method, because setConfiguration reads it when it checks the branch.
		if (setConfiguration()) {
			switch (trans_type) {
			case SALE_TRANSACTION:
				// payment
				epaRequest = setEPASaleRequest();
				break;
			case AUTH_ONLY_TRANSACTION:
				// endorsement
				epaRequest = setEPASaleRequest();
				break;
			case AUTH_COMPLETE_TRANSACTION:
				// completion to an endorsement
				epaRequest = setEPACompletionRequest();
				break;
			case CREATE_PAYACC_TRANSACTION:
				// create payment account
				epaRequest = setEPAPaymentAccRequest();
				break;
			case VOID_SALE_TRANSACTION:
			case VOID_REFUND_TRANSACTION:
				// void transactions
				epaRequest = setEPAVoidSaleRequest();
				break;
			case REFUND_TRANSACTION:
				// credit
				epaRequest = setEPASaleRequest();
				break;
			default:
				epaRequest = "Error: Unknown Transaction";
				break;
			}
			// The request builders report failure by returning a string that begins with "Error",
			// so this prefix check is the only failure signal here. Keep the "Error: " prefix in
			// every builder, or a failure message would be sent on as if it were a request.
			if (epaRequest.startsWith("Error")) {
				EDynArray loggingParam = new EDynArray();
				this.successful = false;
				// The error text goes in field 4 of the logging array, the same field
				// setConfiguration uses for its technical message.
				loggingParam.set(4, epaRequest);
				EPALogging.logRequest(loggingParam);
				return epaRequest;
			}
			request = new EPARequest(epaRequest, trans_type);
			epaResponse = executeChipAndPinCapture();
		} else {
			this.successful = false;
		}
		// This can be the message setConfiguration left in epaResponse, an empty string when
		// configuration failed with no user message, or null when setConfiguration returns false
		// on a device configuration error.
		return epaResponse;
	}

	/**
	 * Builds request to endpoint for sales
	 * 
	 * @return EPA request parsed in JSON format
	 */
	private String setEPASaleRequest() {
		EDynArray addr = new EDynArray();
		addr.set(1, 1, creditCardPasser.get(9));
		addr.set(2, 1, creditCardPasser.get(11));
		addr.set(3, 1, creditCardPasser.get(10));

		EDynArray addl = new EDynArray();
		addl.set(1, 1, generateUUID());
		addl.set(1, 2, creditCardPasser.get(32));
		addl.set(1, 3, creditCardPasser.get(7));
		addl.set(1, 4, creditCardPasser.get(19, 64));
		addl.set(1, 5, creditCardPasser.get(12));


		EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.SALE", 15);
		subr.setArg(1, this.branch);
		subr.setArg(2, creditCardPasser.get(5));
		subr.setArg(3, creditCardPasser.get(18));
		subr.setArg(4, creditCardPasser.get(1) + "." + creditCardPasser.get(3));
		subr.setArg(5, addr);
		subr.setArg(6, creditCardPasser.get(1));
		subr.setArg(7, creditCardPasser.get(2));
		subr.setArg(10, taxAmt);
		subr.setArg(11, trans_type.getTxnType());
		subr.setArg(9, epaConfig.getActiveLane());
		subr.setArg(12, epaConfig.getMode());
		subr.setArg(13, addl);
		subr.setArg(14, this.isPayAccountFlag() ? "Never" : "");
	
		try {
			subr.call();
		} catch (SessionException se) {
			this.epaResponse = "Error: Failed to complete subroutine call to EPA.BUILD.SALE.";
			return this.epaResponse;
		}
		String errorMessage = subr.getArg(0);
		if (!errorMessage.isEmpty()) {
			this.epaResponse =  "Error: " + errorMessage;
			return this.epaResponse;
		}
		return subr.getArg(8);
	}

	/**
	 * Builds a request object for credit card sales completitions
	 * @return EPA request parsed in JSON format
	 */
	private String setEPACompletionRequest() {
		EDynArray addr = new EDynArray();
		addr.set(1, 1, creditCardPasser.get(9));
		addr.set(2, 1, creditCardPasser.get(11));
		addr.set(3, 1, creditCardPasser.get(10));

		EDynArray addl = new EDynArray();
		addl.set(1, 1, generateUUID());
		addl.set(1, 2, creditCardPasser.get(19, 65));
		addl.set(1, 3, creditCardPasser.get(7));
		addl.set(1, 4, creditCardPasser.get(19, 64));

		EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.COMPLETE", 14);
		subr.setArg(1, this.branch);
		subr.setArg(2, creditCardPasser.get(5));
		subr.setArg(3, creditCardPasser.get(18));
		subr.setArg(4, creditCardPasser.get(1) + "." + creditCardPasser.get(3));
		subr.setArg(5, addr);
		subr.setArg(6, creditCardPasser.get(1));
		subr.setArg(7, creditCardPasser.get(2));
		subr.setArg(9, epaConfig.getActiveLane());
		subr.setArg(10, this.taxAmt);
		subr.setArg(11, creditCardPasser.get(12));
		subr.setArg(12, epaConfig.getMode());
		subr.setArg(13, addl);
		try {
			subr.call();
		} catch (SessionException se) {
			this.epaResponse = "Error: Failed to complete subroutine call to EPA.BUILD.COMPLETE.";
			return this.epaResponse;
		}
		String errorMessage = subr.getArg(0);
		if (!errorMessage.isEmpty()) {
			this.epaResponse =  "Error: " + errorMessage;
			return this.epaResponse;
		}
		return subr.getArg(8);
	}

	/**
	 * Executes discovery API call to obtain a work station ID
	 * @param custId customer strdata
	 * @param storeNo store number for work station
	 * @param deviceAgentId device agent starting wiht cnp
	 * @param deviceSerialNum device agent serial id
	 * @return discovery request, or null if an error occurred
	 */  
	protected String buildDiscoveryAPI(String custId, String storeNo, String deviceAgentId, String deviceSerialNum) {
		try {
            final EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.DISCOVERY", 6);

            subr.setArg(1, custId);
            subr.setArg(2, storeNo);
            subr.setArg(3, deviceAgentId);
            subr.setArg(4, deviceSerialNum);
            subr.call();
            
            String errorMessage = subr.getArg(0);
            if (!errorMessage.isBlank()) {
                LOGGER.error("Error encountered while calling EPA.GENERATE.TOKEN: " + errorMessage);
                return null;
            }
            return subr.getArg(5);
        } catch (Exception e) {
            String errorMessage = "Error encountered while calling EPA.GENERATE.TOKEN.";
            LOGGER.error(errorMessage, e);
           
            return null;
        }
	}

	/**
	 * Builds request object for a payment account creation request
	 * 
	 * @return EPA request parsed in JSON format
	 */
	private String setEPAPaymentAccRequest() {
		EDynArray addr = new EDynArray();
		addr.set(1, 1, creditCardPasser.get(9));
		addr.set(2, 1, creditCardPasser.get(11));
		addr.set(3, 1, creditCardPasser.get(10));

		EDynArray addl = new EDynArray();
		addl.set(1, 1, generateUUID());
		EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.TOKEN.ONLY", 8);
		subr.setArg(1, this.branch);
		subr.setArg(2, creditCardPasser.get(1));
		subr.setArg(3, creditCardPasser.get(2));
		subr.setArg(5, epaConfig.getActiveLane());
		subr.setArg(6, epaConfig.getMode());
		subr.setArg(7, addl);

		try {
			subr.call();
		} catch (SessionException se) {
			this.epaResponse = "Error: Failed to complete subroutine call to EPA.BUILD.TOKEN.ONLY.";
			return this.epaResponse;
		}
		String errorMessage = subr.getArg(0);
		if (!errorMessage.isEmpty()) {
			this.epaResponse =  "Error: " + errorMessage;
			return this.epaResponse;
		}
		return subr.getArg(4);
	}

	/**
	 * Generates request object for a void request
	 * 
	 * @return EPA request parsed in JSON format
	 */
	private String setEPAVoidSaleRequest() {
		EDynArray addr = new EDynArray();
		addr.set(1, 1, creditCardPasser.get(9));
		addr.set(2, 1, creditCardPasser.get(11));
		addr.set(3, 1, creditCardPasser.get(10));

		EDynArray addl = new EDynArray();
		addl.set(1, 1, generateUUID());
		addl.set(1, 2, creditCardPasser.get(19, 65));
		addl.set(1, 3, creditCardPasser.get(7));
		addl.set(1, 4, creditCardPasser.get(19, 64));

		EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.VOID", 14);
		subr.setArg(1, this.branch);
		subr.setArg(2, creditCardPasser.get(5));
		subr.setArg(3, creditCardPasser.get(18));
		subr.setArg(4, creditCardPasser.get(1) + "." + creditCardPasser.get(3));
		subr.setArg(5, addr);
		subr.setArg(6, creditCardPasser.get(1));
		subr.setArg(7, creditCardPasser.get(2));
		subr.setArg(9, epaConfig.getActiveLane());
		subr.setArg(10, this.taxAmt);
		subr.setArg(11, creditCardPasser.get(12));
		subr.setArg(12, epaConfig.getMode());
		subr.setArg(13, addl);

		try {
			subr.call();
		} catch (SessionException se) {
			this.epaResponse = "Error: Failed to complete subroutine call to EPA.BUILD.VOID.";
			return this.epaResponse;
		}
		String errorMessage = subr.getArg(0);
		if (!errorMessage.isEmpty()) {
			this.epaResponse =  "Error: " + errorMessage;
			return this.epaResponse;
		}
		return subr.getArg(8);
	}

	/**
	 * Builds request object for a level 3 updates to sale transactions
	 * @return EPA request, or an error message starting with "Error"
	 */
	private String setEPALevel3Request() {
		EDynArray addl = new EDynArray();
		addl.set(1, 1, generateUUID());
		addl.set(1, 2, getTokenizedPAN());
		addl.set(1, 3, getExpirationDate());
		addl.set(1, 4, getReferenceData());
		EclipseSubroutine subr = new EclipseSubroutine("EPA.DO.CREDITCARDADJUST", 14);
		subr.setArg(1, this.branch);
		subr.setArg(2, creditCardPasser.get(1));
		subr.setArg(3, creditCardPasser.get(2));
		subr.setArg(4, creditCardPasser.get(5));
		subr.setArg(5, "");
		subr.setArg(6, this.taxAmt);
		subr.setArg(8, epaConfig.getActiveLane());
		subr.setArg(9, getAuthCode());
		subr.setArg(10, epaConfig.getMode());
		subr.setArg(11, addl);
		subr.setArg(12, this.getCreditCardType());
		subr.setArg(13, this.getCustomerCode());

		try {
			subr.call();
		} catch (SessionException se) {
			this.epaResponse = "Error: Failed to complete subroutine call to EPA.BUILD.SALE.";
			return this.epaResponse;
		}
		String errorMessage = subr.getArg(0);
		if (!errorMessage.isEmpty()) {
			this.epaResponse =  "Error: " + errorMessage;
			return this.epaResponse;
		}
		return subr.getArg(7);
	}

	/**
	 * Executed the transaction to be captured and opens a dialog in the user
	 * screen so an operator can interact with the payment captter.
	 *
	 * Depending on the callback responses a new requests will be required, for
	 * example: signature.
	 *
	 * @return Response of the payment
	 */
	private String executeChipAndPinCapture() {
		String transResponse = "";
		String oid = creditCardPasser.get(1).toString();
		String hostName = "";
		// Card-present capture uses this workstation's host only when EPA is active on the
		// terminal. Otherwise it uses the same fixed "epa_cnp" host that setConfiguration uses for
		// card-not-present.
		if (isCardPresent && verifyEPA()) {
			hostName = epaFileConfig.getWorkStationInfo().get(1, 1).toString();
		} else {
			hostName = "epa_cnp";
		}

		EPACaptureDialog capture = new EPACaptureDialog(oid, this.request, this.trans_type, hostName, isCardPresent);
		EclipseWindowController.showDialog(parentPane, capture, true);
		EDynArray log_request = capture.getLogRequest();
		// A cancel by the operator marks the transaction as both cancelled and unsuccessful, and
		// the method returns an empty string. Callers must check isCancelled to tell a cancel
		// apart from an error.
		if (capture.isCaptureCancelled()) {
			setCancellTransaction(true);
			this.successful = false;
		} else {
			EDynArray log_params = new EDynArray();
			response = capture.getResponse();

			if (response.getHasError()) {
				transResponse = "ERROR :" + response.getErrorMessage();
				this.successful = false;
			} else {
				String code = response.getResponseCode();
				// An approval is recognised by a non-empty raw receipt. If there is no receipt,
				// the payment is treated as not recorded, even when the response has no error
				// flag.
				if (response.getRawReceipt() == null || response.getRawReceipt().isEmpty()) {
					this.successful = false;

					// These three response codes clear the web socket's authorized and claimed
					// flags. This makes the next transaction authorize and claim the device again.
					if (response.getResponseCode()
							.equals(EPAResponseStatus.AUTHENTICATION_FAILED.getTransactionCode())
							|| response.getResponseCode()
									.equals(EPAResponseStatus.REBOOT_DAILY_TIMER.getTransactionCode())
							|| response.getResponseCode()
									.equals(EPAResponseStatus.INCORRECT_DEVICE_AGENT.getTransactionCode())) {
						EPAWebSocket.setWebSocketAuthorized(false);
						EPAWebSocket.setWebSocketIsCPClaimed(false);
					}

					String errorMsg = "";
					capture.sendPaymentNotRecordedMessage();
					String description = EPAResponseStatus.getDescription(code);
					transResponse = "ERROR :" + code + ". " + description;
					capture.addCommentChangeLog(transResponse);
					LOGGER.error(errorMsg, new IllegalStateException(errorMsg));
				} else {
					// A receipt still counts as success even if the response has errors and is not
					// approved. That case is only logged, so callers relying on isSuccessful get
					// true here.
					this.successful = true;
					transResponse = response.getRawReceipt();
					log_params.set(1, response.getJsonResponse());;

					if (response.getResponseHasErrors() && !response.isApproved()) {
						log_params.set(2, "Status Code:" + code + ".");
						String errorMsg = "An Error has been received from EPA response (status code: " + code + " )";
						LOGGER.error(errorMsg, new IllegalStateException(errorMsg));
					}
						LOGGER.info("Request : " + log_request);
						LOGGER.info("Response : " + log_params);
						// The signature has to be attached before the level 3 step, because that
						// step reuses the same capture dialog for a second request.
						validateAndAttachSignature(transResponse, capture, oid);
						// Level 3 data is only sent after a sale or a completion. It is sent when
						// the response says it is compatible, or when the card is Mastercard and
						// control record SEND.L3.FOR.MC is "Y".
						if (trans_type == EPARequestType.SALE_TRANSACTION
								|| trans_type == EPARequestType.AUTH_COMPLETE_TRANSACTION) {
							// getCreditCardType returns "MasterCard", so this comparison must
							// ignore case to match.
							boolean forceMasterCard = getCreditCardType().equalsIgnoreCase("Mastercard")
									                  && Tools.readControlRecord("SEND.L3.FOR.MC").toString().equalsIgnoreCase("Y");
							if (response.isLevel3Compatible() || forceMasterCard) {
								String lvl3RequestBody = setEPALevel3Request();
								// A failure to build the level 3 request is only logged. The sale
								// has already succeeded and transResponse keeps the sale receipt.
								if (lvl3RequestBody.startsWith("Error")) {
									String errorMsg = "Error while trying to send level 3 data for order "
											.concat(oid + ". ").concat(lvl3RequestBody);
									LOGGER.error(errorMsg, new IllegalStateException(errorMsg));
								} else {
									EPARequest lvl3Request  = new EPARequest(lvl3RequestBody,
											EPARequestType.LEVEL_3_TRANSACTION);
									capture.setNewRequest(lvl3Request,
											EPARequestType.LEVEL_3_TRANSACTION);
									// The dialog is shown a second time, now holding the level 3
									// request. Its outcome does not change transResponse or
									// successful.
									EclipseWindowController.showDialog(parentPane, capture, true);
								}
							}
						}
						LOGGER.info("Response received from EPA. Status code: " + code + ", "
										+ response.getErrorMessage());
				}
			}
		}
		return transResponse;
	}

	/**
	 * Validate if a signature applies for the transaction before attempting to
	 * attach it to the clipping
	 *
	 * @param transResponse formatted transaction response
	 * @param capture capture dialog
	 * @param oid order id
	 */
	private void validateAndAttachSignature(String transResponse, EPACaptureDialog capture, String oid) {
		// A signature is only attached for card-present sales and auth-only transactions that were
		// approved and have a print receipt.
		if (((trans_type == EPARequestType.SALE_TRANSACTION) || (trans_type == EPARequestType.AUTH_ONLY_TRANSACTION))
				&& response.isApproved() && response.getSaleResponse().getPrintReceipt() != null
				&& this.isCardPresent) {
			transResponse = transResponse + "\u00FD" + response.getPaymentType() + "\u00FD" + this.epaConfig.getBranch();
			attachSignature(capture, oid);
		}
	}

	/**
	 * Attach signature to clipping if one is available.
	 *
	 * Additionally, we store the signature for further use if necessary.
	 *
	 * @param capture capture dialog
	 */
	private void attachSignature(EPACaptureDialog capture, String oid) {

		if (response.getSignatureResponse() != null
				&& response.getSignatureResponse().getStatus_code().equals(
						EPASignatureResponseStatus.SIGNATURE_CAPTURED.getTransactionCode())) {
			String signatureData = response.getSignatureResponse().getSignature_data();
			String signatureFormat = response.getSignatureResponse().getSignature_format();
			boolean signNotReq = response.getSaleSignatureStatus()
					.equals(EPASignatureResponseStatus.FORM_NOT_DISPLAYED.toString());
			if (!signatureData.isEmpty()) {
				EPASignature signature = new EPASignature(signatureData, signatureFormat);
				if (!signature.getHasErrors()) {
					// The payment key is the order id, a dot, and nextInvId padded on the right
					// with '0' to 3 characters. For example, order 12345 with invoice "1" gives
					// "12345.100".
					String paymentGen = oid + "." + Tools.padRight(nextInvId, '0', 3);
					signature.attachSignatureImage(paymentGen);
					// The signature outcome is only stored for getSignAttached when the dialog was
					// opened from the credit card order screen or the payment account screen.
					if (isPaymentMadeFromCCO() || isPayAccountFlag()) {
						setSignAttached(true, signatureData, signatureFormat, response.getSaleSignatureStatus());
					}
				} else {
					capture.addCommentChangeLog("EPA Signature: " + signature.getErrorMsg());

					if (isPaymentMadeFromCCO() || isPayAccountFlag()) {
						setSignAttached(false, signature.getErrorMsg(), "", "");
					}
				}
			} else if ((isPaymentMadeFromCCO() || isPayAccountFlag()) && signNotReq) {
				setSignAttached(false, "", "", response.getSaleSignatureStatus().toString());
			}
		}
	}

	/**
	 * Validates if the transaction was made from the credit card order clipping
	 * screen.
	 *
	 * @return true if its from CCO screen
	 */
	private boolean isPaymentMadeFromCCO() {
		if (this.parentPane instanceof SOECreditAuth2) {
			return ((SOECreditAuth2) this.parentPane).isOpenedFromCCO();
		} else {
			return false;
		}
	}

	/**
	 * Validates if the transaction was made from the payment account screen
	 *
	 * @return true if its from the payment account screen
	 */
	private boolean isPayAccountFlag() {
		if (this.parentPane instanceof SOECreditAuth2) {
			return ((SOECreditAuth2) this.parentPane).isPayAccountFlag();
		} else {
			return false;
		}
	}

	/**
	 * Configuration set up for transaction
	 *
	 * @return true if there is no configuration error that prevents the transaction from running
	 */
	private boolean setConfiguration() {
		String hostName = "";
		
		// Card-not-present transactions skip the workstation lookup and branch validation
		// entirely, and always report that configuration succeeded.
		if(!isCardPresent) {
			hostName = "epa_cnp";
		    epaConfig = new EPADeviceConfig(hostName);
		    return true;
		}

		hostName =  epaFileConfig.getWorkStationInfo().get(1).toString();
		epaConfig = new EPADeviceConfig(hostName);
		String response = "";
		EDynArray loggingParam = new EDynArray();
		boolean isSetConfg = true;

		// Returns before epaResponse is assigned, so on this path the user-facing message is not
		// kept. Only the technical message is logged, in field 4.
		if (epaConfig.getHasError()) {
			isSetConfg = false;
			response =  epaConfig.getErrorMsg();
			loggingParam.set(4, epaConfig.getTechErrorMsg());
			EPALogging.logRequest(loggingParam);
			return false;
		}

		boolean validateEpaBranch = epaConfig.getBranchValidation();
		if (validateEpaBranch) {
			String epaBranch = epaConfig.getBranch();
			if (!epaBranch.isEmpty()) {

				// Creating a payment account does not require the branches to match. Instead the
				// payment adopts the EPA device's branch, which is then sent as argument 1 of the
				// request.
				if (!this.trans_type.equals(EPARequestType.CREATE_PAYACC_TRANSACTION)) {
					if (!epaBranch.equals(branch)) {
						response = EPAErrorType.PAYMENT_BRANCH_MISMATCH.getUserErrorMsg();
						isSetConfg = false;
					}
				} else {
					branch = epaBranch;
				}
			} else {
				response = EPAErrorType.NO_EPA_BRANCH.getUserErrorMsg();
				isSetConfg = false;
			}
		}
		// A branch mismatch or a missing EPA branch returns false with the user message in
		// epaResponse. On success this sets epaResponse to an empty string.
		this.epaResponse = response;
		return isSetConfg;
	}

	/**
	 * Processing restriction on whether the transaction was cancelled or nor by
	 * a user
	 *
	 * @param cancel flag to indicate if the transaction was cancelled
	 */
	public void setCancellTransaction(boolean cancel) {
		cancelled = cancel;
	}

	/**
	 * Checks if the transaction was cancelled by a user during dialog display.
	 *
	 * @return true if the transaction was cancelled
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Checks if the transaction was successful or not
	 *
	 * @return true if the transaction was successful
	 */
	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * Gets the credit card number from the epa response
	 *
	 * @return credit card number
	 */
	public String getCCNumber() {
		String ccard_no = "";
		if (response!= null && response.getSaleResponse() != null &&
				response.getSaleResponse().getTransactionData() != null) {
			ccard_no = response.getSaleResponse().getTransactionData().getAccount_num_masked();
		}

		return ccard_no;
	}

	/**
	 * Gets from the response the EPA host transaction id
	 *
	 * @return trans id
	 */
	public String getTransactionID() {
		String trans_id = "";
		if (response!= null && response.getSaleResponse() != null
				&& response.getSaleResponse().getPrintReceipt() != null) {
			// This checks the print receipt for null before reading the host transaction id.
			trans_id = response.getSaleResponse().getPrintReceipt().getHost_transaction_id().getValue();
		}
		return trans_id;
	}


	/**
	 * Updates the signature for the current transaction
	 *
	 * @param isSign if there is an issue attaching the signature, it declares a warning, which prevents the normal flow of the transaction.
	 * @param sign signature data
	 * @param format signature format (1bit, 8bit)
	 * @param statusCode signature status code
	 */
	private void setSignAttached(boolean isSign, String sign, String format, String statusCode) {
		// The array is created on first use and then overwritten field by field: field 1 is the
		// attached flag, 2 the data or error text, 3 the format, and 4 the status code.
		if (signAttached == null) {
			signAttached = new EDynArray();
		}
		signAttached.set(1, isSign);
		signAttached.set(2, sign);
		signAttached.set(3, format);
		signAttached.set(4, statusCode);

	}
	
	/**
	 * Payment signature field
	 */
	public EDynArray getSignAttached() {
		// Stays null unless attachSignature recorded an outcome for a payment from the CCO screen
		// or the payment account screen.
		return this.signAttached;
	}

	/**
	 * Extract and responds with transaction expiration date
	 *
	 * @return expiration date
	 */
	public String getExpirationDate() {
		String date = "";
		if (response != null && response.getSaleResponse() != null) {
		  return response.getExpirationDate();
		}
		return date;
	}

	/**
	 * Builds the payment accoount Id
	 *
	 * @return payment account ID
	 */
	public String getPaymentAccountId() {
		if (response != null && response.getSaleResponse() != null &&
				response.getSaleResponse().getTransactionData() != null) {
			return response.getSaleResponse().getTransactionData().getToken();
		}
		return "";
	}

	/**
	 * Extracts the creditcard type form response
	 *
	 * @return credit card type
	 */
	public String getCreditCardType() {
		String type = "";
		if (response != null && response.getSaleResponse() != null &&
				response.getSaleResponse().getTransactionData() != null) {
			String card_type = response.getSaleResponse().getTransactionData().getCard_type();
		        
			// The response's two-letter card codes are mapped to display names, and any other code
			// is returned unchanged. A null card type would throw here, because a switch on a
			// String rejects null.
			switch (card_type) {
			case "VI":
				return "Visa";
			case "MC":
				return "MasterCard";
			case "DS":
				return "Discover";
			case "AX":
				return "Amex";
			default:
				return card_type;
				
			}
		}

		return type;
	}

	/**
	 * Extracts the reference data from the response
	 *
	 * @return reference data
	 */
	public String getReferenceNumber() {
		if (response != null && response.getSaleResponse() != null &&
				response.getSaleResponse().getTransactionData() != null) {
			return response.getSaleResponse().getTransactionData().getReference_data();
		}
		return "";
	}

	/**
	 * Reference data extracted from response if available
	 *
	 * @return reference data
	 */
	public String getReferenceData() {
		if (response != null && response.getSaleResponse() != null &&
				response.getSaleResponse().getTransactionData() != null) {
			return response.getSaleResponse().getTransactionData().getReference_data();
		}
		return "";
	}

	/**
	 * Customer code used
	 *
	 * @return customer code from the receipt
	 */
	public String getCustomerCode() {
		if (response != null && response.getSaleResponse() != null &&
				response.getSaleResponse().getTransactionData() != null &&
				response.getSaleResponse().getPrintReceipt() != null) {
			// This checks transaction data and the print receipt for null, then reads from the print receipt.
			return response.getSaleResponse().getPrintReceipt().getCustomer_code().getValue();
		}
		return "";
	}

	/**
	 * Authorization code
	 *
	 * @return authorization code
	 */
	public String getAuthCode() {
		if (response != null && response.getSaleResponse() != null &&
				response.getSaleResponse().getTransactionData() != null) {
			return response.getSaleResponse().getTransactionData().getAuth_code();
		}
		return "";
	}

	/**
	 * Extracts the payment account token
	 *
	 * @return token
	 */
	public String getTokenizedPAN() {
		if (response != null && response.getSaleResponse() != null &&
				response.getSaleResponse().getTransactionData() != null) {
			return response.getSaleResponse().getTransactionData().getToken();
		}
		return "";
	}

	/**
	 * Executes authorization only transaction
	 *
	 * @return transaction responses
	 */
	public String executeChipAndPinAuth() {
		trans_type = EPARequestType.AUTH_ONLY_TRANSACTION;
		return executeChipAndPin();
	}

	/**
	 * Executes completion only transaction after endorsement tracking
	 *
	 * @return transaction responses
	 */
	public String executeCompletitionAuth() {
		trans_type = EPARequestType.AUTH_COMPLETE_TRANSACTION;
		return executeChipAndPin();
	}

	/**
	 * Executes payment accoutn creation transaction
	 *
	 * @return transaction responses
	 */
	public String executeChipAndPinPaymentAcc() {
		trans_type = EPARequestType.CREATE_PAYACC_TRANSACTION;
		return executeChipAndPin();
	}

	/**
	 * Executes void transaction
	 *
	 * @return transaction responses
	 */
	public String executeChipAndPinVoid() {
		// A positive amount in field 5 is voided as a sale. Zero or a negative amount is voided as
		// a refund.
		if (Tools.uniDouble(creditCardPasser.get(5)) > 0) {
			trans_type = EPARequestType.VOID_SALE_TRANSACTION;
		} else {
			trans_type = EPARequestType.VOID_REFUND_TRANSACTION;
		}
		return executeChipAndPin();
	}

	/**
	 * Executes credit transaction
	 *
	 * @return transaction responses
	 */
	public String executeChipAndPinCredit() {
		trans_type = EPARequestType.REFUND_TRANSACTION;
		return executeChipAndPin();
	}

	/**
	 * Generates a Universally Unique IDentifier.
	 *
	 * @return UUID
	 */
	public static String generateUUID() {
		UUID idone = UUID.randomUUID();
		return idone.toString();
	}

	/**
	 * Check if EPA is active on the current terminal.
	 *
	 *
	 * @return true if EPA is available for the terminal
	 */
	public static boolean verifyEPA() {
		String terminalId = ClientResources.getTerminalID();
		boolean isEPAAvailable = false;

		if (terminalId != null && !terminalId.trim().isEmpty()) {
			EclipseSubroutine subr = new EclipseSubroutine("ECC.CHECK.EPA", 3);

			subr.setArg(1, terminalId);
			// Argument 2 starts as false, and the EPA-active result is read back from argument 0.
			subr.setArg(2, false);

			try {
				subr.call();
			} catch (SessionException se) {
				LOGGER.error("Capture Error", se);
			}

			// If the call throws, the result is still read from argument 0 after only being
			// logged.
			isEPAAvailable = Tools.uniBoolean(subr.getArg(0));
		}
		return isEPAAvailable;
	}

	/**
	 * Verifies if EPA is active on the branch provided
	 *
	 * @param branch is the branch ID
	 * @return if EPA is active on the <code>branch</code>
	 */
	public static boolean checkEPABranch(String branch) {
		// EPA counts as active for a branch only when field 1 of control record EPA.ACTIVATE.BY.BR
		// equals this exact string.
		return Tools.readControlRecord(branch, "EPA.ACTIVATE.BY.BR", false).get(
				1).equals("Epicor Payment Application");
	}

	/**
	 * Endpoint call to abort an EPA transaction
	 *
	 * @return abort request, or an error message starting with "Error"
	 */
	protected static String createTransactionAbort() {
		EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.ABORT", 2);

		try {
			subr.call();
		} catch (SessionException se) {
			return "Error: Failed to complete subroutine call to EPA.BUILD.VOID.";
		}

		String errorMessage = subr.getArg(0);
		if (!errorMessage.isEmpty()) {
			return "Error: " + errorMessage;
		}

		return subr.getArg(1);
	}

	/**
	 * Payment branch ID (e.g: 01)
	 *
	 * @return branch
	 */
	public String getBranch() {
		return this.branch;
	}

	/**
	 * Throws if no response has been captured yet, so call this only after an execute method that
	 * reached the capture dialog.
	 */
	public boolean isLevel3Compatible() { return response.isLevel3Compatible(); }
}
