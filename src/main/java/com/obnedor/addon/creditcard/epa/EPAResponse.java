/*
 * Turns a JSON reply from the payment service into typed objects and exposes its status, error
 * text and receipt details. Each parsing constructor stores the raw JSON and request type, then
 * initialize picks a Gson parser by request type. The sale and token parsers copy trans_resp_code
 * into statusCode and flag an error when it is not 0. Blank input, unknown request types and parse
 * exceptions go through setError, which fills the user and technical messages and logs them.
 * Several getters dereference transactionData or response directly, so they rely on a sale or
 * token parse having succeeded.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.addon.creditcard.epa.api.SalesResponse;
import com.obnedor.addon.creditcard.epa.api.SignatureResponse;
import com.obnedor.addon.creditcard.epa.api.TransactionData;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intuit.dms.framework.logging.Logger;

public class EPAResponse {

    public static final Logger LOGGER = Logger.getLogger(EPAResponse.class);
    /**
     * Filled by the sale and token parsers; transactionData is taken from it during the same
     * parse.
     */
    private SalesResponse response = null;
    private SignatureResponse signature = null;
    private TransactionData transactionData = null;

    private boolean isLevel3Compatible = false;

    /**
     * Chosen per request type in initialize and handed to buildSaleResponse; each constant
     * supplies its own JSON name through getJsonName.
     */
    public enum ResponseType {
        AUTHORIZATION {
            @Override
            public String getJsonName() {
                return "transaction-response";
            }
        },
        SALE {
            @Override
            public String getJsonName() {
                return "transaciton-response";
            }
        };

        public abstract String getJsonName();
    }

    private String jsonResponse = "";
    private String signatureResponse = "";
    private String errorMessage = "";
    private String techErrorMsg = "";

    private String rawDeviceInfo = "";
    private String laneDeleted = "";
    private String laneStatus = "";
    private String activeLanes = "";

    /**
     * Set either by a non-zero trans_resp_code or by setError.
     */
    private boolean hasError = false;

    private EPARequestType transactionType = null;

    private boolean hasApiErrorList = false;
    /**
     * String form of trans_resp_code, e.g. 1013 becomes "1013"; stays "" for signature-only, blank
     * or failed parses.
     */
    private String statusCode = "";
    private EPAErrorType error = null;

    /**
     * signatureResponse keeps its "" default here, so initialize never attempts a second signature
     * parse.
     */
    public EPAResponse(String response, EPARequestType transType) {
        this.setLevel3Compatible(false);
        jsonResponse = response;
        transactionType = transType;
        initialize();

    }
    /**
     * signatureResponse must not be null, because initialize calls isBlank on it; a non-blank
     * value is parsed as a signature after the main reply.
     */
    public EPAResponse(String response, EPARequestType transType, String signatureResponse , boolean isLevel3Compatible) throws Exception {

        this.errorMessage = "";
        this.techErrorMsg = "";

        this.jsonResponse = response;
        this.transactionType = transType;
        this.signatureResponse = signatureResponse;
        this.setLevel3Compatible(isLevel3Compatible);

        initialize();

    }

    /**
     * Records the error without parsing, so transactionType, response and transactionData stay
     * null; the detail reads "Error communicating with EPA:  JSON: " followed by the raw reply.
     */
    public EPAResponse(String response, EPAErrorType error, EPAException e) {
        jsonResponse = response;
        setError(error, "Error communicating with EPA: ".concat(" JSON: ").concat(response), e);
    }

    private void initialize() {

        // trim makes whitespace-only replies count as no response; this runs outside the try, so a
        // null reply throws to the caller.
        if (jsonResponse.trim().isEmpty()) {
            setError(EPAErrorType.NO_RESPONSE, "No response");
        } else {
            try {

                // A null transactionType throws inside the try and ends up as RESPONSE_NOT_PARSED.
                switch (transactionType) {
                    case SALE_TRANSACTION:
                        this.response = buildSaleResponse(ResponseType.SALE);
                        break;

                    // Auth-only and auth-complete both parse as AUTHORIZATION; voids, Level 3 and
                    // refunds parse as SALE.
                    case AUTH_ONLY_TRANSACTION:
                        this.response = buildSaleResponse(ResponseType.AUTHORIZATION);
                        break;

                    case AUTH_COMPLETE_TRANSACTION:
                        this.response = buildSaleResponse(ResponseType.AUTHORIZATION);
                        break;
                    // The main JSON itself is the signature here, so no statusCode or
                    // transactionData is set.
                    case SIGNATURE_CAPTURE_ONLY:
                        this.signature = buildSignatureResponse(jsonResponse);
                        break;
                    case CREATE_PAYACC_TRANSACTION:
                        this.response = buildTokenOnlyResponse();
                        break;
                    case VOID_SALE_TRANSACTION:
                    case VOID_REFUND_TRANSACTION:
                        this.response = buildSaleResponse(ResponseType.SALE);
                        break;
                    case LEVEL_3_TRANSACTION:
                        this.response = buildSaleResponse(ResponseType.SALE);
                        break;

                    case REFUND_TRANSACTION:
                        this.response = buildSaleResponse(ResponseType.SALE);
                        break;
                    default:
                        this.response = null;
                        setError(EPAErrorType.RESPONSE_NOT_PARSED, "Transaction not Found");
                }

                // Only fills signature when no signature-only parse already did, so a
                // SIGNATURE_CAPTURE_ONLY result is never overwritten.
                if (!this.signatureResponse.isBlank() && this.signature == null) {
                    this.signature = buildSignatureResponse(signatureResponse);
                }

            } catch (Exception e) {

                // Wrapping the exception makes setError log it and append its stack trace to
                // techErrorMsg.
                EPAException exp = new EPAException("Error creating response " + e);
                setError(EPAErrorType.RESPONSE_NOT_PARSED, "Exception thrown: ", exp);
            }
        }
    }

    private SalesResponse buildSaleResponse(ResponseType responseType) {

        SalesResponse response = null;
        Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

        response = gson.fromJson(jsonResponse, SalesResponse.class);
        transactionData = response.getTransactionData();
        this.statusCode = Integer.toString(this.transactionData.getTrans_resp_code());
        // Code 0 is success; any other code, e.g. 1013, copies trans_resp_msg into errorMessage
        // and sets hasError.
        if (!statusCode.equals("0")) {
            this.errorMessage = this.transactionData.getTrans_resp_msg();
            hasError = true;
        }

        return response;
    }

    private SignatureResponse buildSignatureResponse(String json) {
        SignatureResponse response = null;
        Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

        response = gson.fromJson(json, SignatureResponse.class);

        return response;
    }

    /**
     * Same steps as buildSaleResponse, used for CREATE_PAYACC_TRANSACTION replies.
     */
    private SalesResponse buildTokenOnlyResponse() {
        SalesResponse response = null;
        Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

        response = gson.fromJson(jsonResponse, SalesResponse.class);
        transactionData = response.getTransactionData();
        this.statusCode = Integer.toString(this.transactionData.getTrans_resp_code());
        if (!statusCode.equals("0")) {
            this.errorMessage = this.transactionData.getTrans_resp_msg();
            hasError = true;
        }

        return response;
    }

    public SalesResponse getSaleResponse() {
        return response;
    }

    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Walks print receipt, then cardholder signature, then display value, returning "" only when
     * the display value itself is null.
     */
    public String getSaleSignatureStatus() {
        // note, you need to do null checking when using ANY GSON ELEMENT
        return this.response.getPrintReceipt().getCardholder_signature().getDisplay_value() != null ?
            this.response.getPrintReceipt().getCardholder_signature().getDisplay_value() : "";
    }

    public SignatureResponse getSignatureResponse() {
        return signature;
    }

    public String getJsonResponse() {
        return jsonResponse != null ? jsonResponse : "";
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Reads transactionData, which is only set by a sale or token parse.
     */
    public String getResponseCode() {
        return this.transactionData.getResponse_code() != null ? this.transactionData.getResponse_code() : "";
    }

    public String getRawDeviceInfo() {
        return rawDeviceInfo != null ? rawDeviceInfo : "";
    }

    public String getlaneDeleted() {
        return laneDeleted != null ? laneDeleted : "";
    }

    public String getLaneStatus() {
        return laneStatus != null ? laneStatus : "";
    }

    public String getActiveLanes() {
        return activeLanes != null ? activeLanes : "";
    }

    public String getTechErrorMsg() {
        return techErrorMsg != null ? techErrorMsg : "";
    }

    public boolean getHasError() {
        return hasError;
    }

    public boolean getResponseHasErrors() {
        return hasApiErrorList;
    }

    public String getExpirationDate() {
        if (this.transactionData.getExp_date() != null) {
            return this.transactionData.getExp_date();
        }
        return "";
    }

    private void setError(EPAErrorType e, String techErrMsg) {
        setError(e, techErrMsg, null);
    }

    /**
     * Unlike getJsonResponse, this returns the raw field without mapping null to "".
     */
    public String getRawReceipt() {
        return jsonResponse;
    }

    /**
     * Replaces any earlier errorMessage, including one taken from trans_resp_msg, with the error
     * type's user message. The technical text is the type's message plus a newline and the detail
     * when it is non-empty. With an exception, the stack trace is appended and the exception is
     * logged; otherwise the built text is logged.
     */
    private void setError(EPAErrorType e, String techErrMsg, EPAException exc) {

        error = e;
        hasError = true;
        errorMessage = error.getUserErrorMsg();
        techErrorMsg = error.getTechErrorMsg() + (techErrMsg.isEmpty() ? "" : ("\n" + techErrMsg));

        if (exc != null) {

            LOGGER.error(error.getTechErrorMsg(), exc);
            techErrorMsg = techErrorMsg + "\n" + error.getErrorStackTrace(exc);
        } else {
            LOGGER.error(techErrorMsg);
        }
    }

    public String getApprovalInformation() {
        String information = "";
        // APPROVED.toString() is "APPROVAL", so the sale response text is returned only when
        // response_data is exactly that label.
        if (this.transactionData.getResponse_data().equals(EPAResponseStatus.APPROVED.toString())) {
            information = this.response.toString();
        }
        return information;
    }

    public boolean isApproved() {
        // Compares with APPROVED's code "0", giving the same result as statusCode equalling "0"
        // after a parse.
        String resp_code = Integer.toString(this.transactionData.getTrans_resp_code());
        if (resp_code.equals(EPAResponseStatus.APPROVED.getTransactionCode())) {
            return true;
        }
        return false;
    }

    public String getPaymentType() {

        // Returns "" when no sale or token response was parsed, e.g. for signature-only or error
        // replies.
        if (response != null) {
            return this.response.getPrintReceipt().getPayment_type().getDisplay_value();
        }
        return "";
    }

    public boolean isLevel3Compatible() {
        return isLevel3Compatible;
    }

    public void setLevel3Compatible(boolean isLevel3Compatible) {
        this.isLevel3Compatible = isLevel3Compatible;
    }
}
