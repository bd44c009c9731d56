/*
 * Turns a payment server's HTTP reply into typed results and error state for one transaction type.
 * The parsing constructor runs initialize once. initialize either records an error through
 * setError or, for codes 200 to 206, deserializes the body with Gson or JSONObject into the field
 * that matches the transaction type. The other constructor records a transport failure without
 * parsing anything. Sale, authorization and refund replies also fill the shared processor,
 * statusCode, emv and API-error fields that the later getters read. getExpirationDate,
 * isPinVerified and getSaleSignatureStatus read the sale reply without a null check, so they fit
 * only those three types.
 */
package com.obnedor.addon.creditcard.tripos;

import com.obnedor.EDynArray;
import com.obnedor.addon.creditcard.element.TriPosTransactionType;
import com.obnedor.addon.creditcard.tripos.signature.TriPosSignature;
import com.obnedor.tripos.api.model.ApiError;
import com.obnedor.tripos.api.model.EMV;
import com.obnedor.tripos.api.model.PaymentAccountResponse;
import com.obnedor.tripos.api.model.Processor;
import com.obnedor.tripos.api.model.SaleResponse;
import com.obnedor.tripos.api.model.SignatureResponse;
import com.obnedor.tripos.api.model.Tag;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TriPosResponse {

    public static final Logger LOGGER = Logger.getLogger(TriPosResponse.class.getName());

    /**
     * Each constant supplies its own element name through getXmlName, and initialize passes one
     * constant to buildSaleResponse for each sale-style type.
     */
    public static enum ResponseType {

        AUTHORIZATION {
            @Override
            public String getXmlName() { return "authorizationResponse"; }
        },
        SALE {
            @Override
            public String getXmlName() { return "saleResponse"; }
        },
        REFUND {
            @Override
            public String getXmlName() { return "refundResponse"; }
        };
        public abstract String getXmlName();
    }

    private SaleResponse response;
    private SignatureResponse signature;
    private PaymentAccountResponse paymentAccount;
    private String jsonResponse;
    private int httpRespCode;
    private String httpRespMessage;
    private String errorMessage;    
    private String techErrorMsg;
    private String rawDeviceInfo;
    private String laneDeleted;
    private String laneStatus;
    private String activeLanes;
    /**
     * Only setError sets this flag, so API errors listed in a sale reply leave it false; use
     * getResponseHasErrors to detect those.
     */
    private boolean hasError;
    private TriPosTransactionType transactionType;

    private final String APPROVAL_NUM_FIELD = "ApprovalNumber"; 
    private Processor processor;
    /**
     * Replaced by the reply's own list only when that reply flags errors.
     */
    private List<ApiError> apiErrorList = new ArrayList<>();
    private boolean hasApiErrorList = false;
    private EMV emv;
    /**
     * Starts as an empty string rather than null, so the equals checks in
     * skipSignatureLineOnReceipt and getApprovalInformation still work when no sale or
     * payment-account reply was parsed.
     */
    private String statusCode = "";
    private TriPosErrorType error;

    /**
     * Used when no usable reply arrived. It records the given error with the HTTP message and body
     * as technical detail, and leaves jsonResponse null, so getXmlResponse returns an empty
     * string.
     */
    public TriPosResponse(String response, String responseMessage, int responseCode,
            TriPosErrorType error, Exception e) {
        this.httpRespCode = responseCode;
        this.httpRespMessage = responseMessage;
        setError(error, "Http response msg: ".concat(responseMessage).concat(" JSON: ").concat(response), e );
    }

    /**
     * Stores the reply before initialize decides between the error state and the parsed state.
     * errorMessage and techErrorMsg start empty, so callers see empty strings when nothing failed.
     */
    public TriPosResponse(String response, int responseCode, String responseMessage,
            TriPosTransactionType transType) throws Exception {
        this.httpRespCode = responseCode;
        this.httpRespMessage = responseMessage;     
        this.errorMessage = "";     
        this.techErrorMsg = "";     
        this.jsonResponse = response;
        this.transactionType = transType;
        initialize();
    }

    private void initialize() {
        // Any code outside 200 to 206 counts as a failure, for example 404, 500, 207 or any 3xx
        // code.
        if (httpRespCode != 200 && httpRespCode != 201 && httpRespCode != 202 && httpRespCode != 203
                && httpRespCode != 204 && httpRespCode != 205 && httpRespCode != 206) {
            // A blank body leaves nothing to parse, so the HTTP code and message are the only
            // detail kept.
            if (jsonResponse.trim().isEmpty() ) {
                setError(TriPosErrorType.NO_RESPONSE, "HttpCode:"+httpRespCode+", HttpMessage:"+httpRespMessage + ". " );
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // A body without exceptionMessage, or one that is not JSON, throws here and
                    // falls into the catch, which gives NO_RESPONSE. An empty exceptionMessage
                    // sets no error at all, so hasError stays false.
                    String error = jsonObject.get("exceptionMessage").toString();
                    if (!error.isEmpty()) {
                        // Lane operations keep the whole body as technical detail under a
                        // lane-specific error type; every other type gets only the HTTP code and
                        // message.
                        switch (transactionType) {
                        case NEW_LANE:
                            setError(TriPosErrorType.INVALID_CODE, jsonResponse );
                            break;
                        case DELETE_LANE:
                        case DEVICE_STATUS:
                            setError(TriPosErrorType.INVALID_LANE, jsonResponse );
                            break;
                        default:
                            setError(TriPosErrorType.HTTP_COMMUNICATION_ERROR, " HttpCode:"+httpRespCode+", HttpMessage:"+httpRespMessage);
                            break;      
                        }                       
                    }                   
                } catch (Exception e) {
                    setError(TriPosErrorType.NO_RESPONSE, "HttpCode:"+httpRespCode+", HttpMessage:"+httpRespMessage + ". " );
                }
            } 

        } else {


            // A 2xx reply with an empty body, such as a 204, is treated as no response.
            if (jsonResponse.trim().isEmpty() ) {
                setError(TriPosErrorType.NO_RESPONSE, "HttpCode:"+httpRespCode+", HttpMessage:"+httpRespMessage + ". " );

            } else {

                try {       
                    Gson gson = null;
                    JSONObject jsonObject = null;

                    // Each branch fills only its own result field; a type with no branch leaves
                    // every result unset and records no error.
                    switch (transactionType) {                  
                    case AUTH_ONLY_TRANSACTION:
                        response = buildSaleResponse(ResponseType.AUTHORIZATION);            
                        break;
                    case SALE_TRANSACTION:
                        response = buildSaleResponse(ResponseType.SALE);
                        break;
                    case REFUND_TRANSACTION:
                        response =  buildSaleResponse(ResponseType.REFUND);
                        break;                  
                    case CREATE_PAYACC_TRANSACTION:
                        // Gson skips the transient fields of the model classes when mapping the
                        // body.
                        gson = new GsonBuilder().excludeFieldsWithModifiers(java.lang.reflect.Modifier.TRANSIENT).create();
                        paymentAccount = gson.fromJson(jsonResponse, PaymentAccountResponse.class );
                        processor = paymentAccount.getProcessor();
                        // A payment-account reply with errors keeps them in apiErrorList but,
                        // unlike a signature reply, records no error here.
                        hasApiErrorList = paymentAccount.getHasErrors();     
                        if (hasApiErrorList) {
                            apiErrorList =  paymentAccount.getErrors();
                        }
                        statusCode = paymentAccount.getStatusCode();                    
                        break;              
                    case SIGN_CAPTURE_TRANSACTION:
                        gson = new GsonBuilder().excludeFieldsWithModifiers(java.lang.reflect.Modifier.TRANSIENT).create();
                        signature = gson.fromJson(jsonResponse, SignatureResponse.class );
                        hasApiErrorList = signature.getHasErrors();
                        if (hasApiErrorList) {
                            apiErrorList =  signature.getErrors();
                            setError(TriPosErrorType.COMMUNICATION_ERROR, jsonResponse);
                        }                   
                        break;  
                    case NEW_LANE:
                        jsonObject = new JSONObject(jsonResponse);
                        // Each lane branch keeps one JSON member as text; a missing member throws
                        // and ends in RESPONSE_NOT_PARSED.
                        rawDeviceInfo = jsonObject.get("rawDeviceInformation").toString();
                        break;
                    case DELETE_LANE:
                        jsonObject = new JSONObject(jsonResponse);
                        laneDeleted = jsonObject.get("laneDeleted").toString();
                        break;
                    case DEVICE_STATUS:
                        jsonObject = new JSONObject(jsonResponse);
                        laneStatus = jsonObject.get("status").toString();
                        break;
                    case GET_LANES:
                        // The lane list is kept as the raw body, with no parsing.
                        activeLanes = jsonResponse;
                        break;                                          
                    default:
                        break;
                    }
                } catch (Exception e) {
                    // Any throw in the branches lands here, including a null transactionType
                    // reaching the switch; the exception is logged and its stack trace is appended
                    // to the technical text.
                    setError(TriPosErrorType.RESPONSE_NOT_PARSED, "Exception thrown: ", e);
                }
            }
        }
    }

    /**
     * Shared by the three sale-style types. Besides returning the parsed reply, it sets processor,
     * the API-error state, statusCode and emv as side effects, and the getters that read those
     * fields depend on this having run.
     */
    private SaleResponse buildSaleResponse(ResponseType responseType) {     
        SaleResponse response=null;
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(java.lang.reflect.Modifier.TRANSIENT).create();
        response = gson.fromJson(jsonResponse, SaleResponse.class );
        processor = response.getProcessor();                
        hasApiErrorList = response.getHasErrors();
        if (hasApiErrorList) {
            apiErrorList = response.getErrors();
        }
        statusCode = response.getStatusCode();
        emv = response.getEmv();
        return response;
    }       

    public SaleResponse getSaleResponse() {
        return response;
    }

    public String getStatusCode() {
        return statusCode;
    }   

    /**
     * Returns an empty string when the sale reply has no signature block.
     */
    public String getSaleSignatureStatus() {
        return (response.getSignature() != null ? response.getSignature().getStatusCode() : "");
    }

    public SignatureResponse getSignatureResponse() {
        return signature;
    }

    public PaymentAccountResponse getPaymentAccountResponse() {
        return paymentAccount;
    }

    /**
     * Returns the stored reply body, or an empty string when the failure constructor built this
     * object.
     */
    public String getXmlResponse() {
        return ( jsonResponse != null ? jsonResponse : "" );        
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRawDeviceInfo() {
        return rawDeviceInfo;
    }

    public String getlaneDeleted() {
        return laneDeleted;
    }

    public String getLaneStatus() {
        return laneStatus;
    }

    public String getActiveLanes() {
        return activeLanes;
    }

    public String getTechErrorMsg() {
        return techErrorMsg;
    }

    public boolean getHasError() {
        return hasError;
    }   

    /**
     * Joins each API error's developer message with newlines and cuts off the final newline, so
     * messages A and B come back as A and B on two lines. With no flagged errors it returns an
     * empty string.
     */
    public String getDeveloperMessage() {
        String errorMessage = "";
        if (hasApiErrorList) {
            StringBuilder msg = new StringBuilder();            
            for (ApiError error : apiErrorList) {
                msg.append(error.getDeveloperMessage()).append("\n");
            }
            if (!msg.toString().isEmpty()) {
                errorMessage = msg.substring(0, msg.length() - 1);
            }
        }
        return errorMessage;
    }    

    /**
     * Builds the same newline-joined text from the processor's log lines. A missing processor or
     * log array gives an empty string.
     */
    public String getLogProcessor() {
        String logMessage = "";
        if (processor != null && processor.getProcessorLogs() != null) {
            String[] logs = processor.getProcessorLogs();
            if (logs != null) {
                StringBuilder msg = new StringBuilder();            
                for (String l : logs) {
                    msg.append(l).append("\n");
                }
                if (!msg.toString().isEmpty()) {
                    logMessage = msg.substring(0, msg.length() - 1);
                }
            }
        }        
        return logMessage;
    }   

    public String getProcessorInformation() {
        if(processor != null) {
            return processor.toString();
        }

        return "";
    }

    public String getProcesorResponseMessage() {
        if (processor != null) {
            return processor.getProcessorResponseMessage();
        }
        return "";
    }   

    public String getProcesorRawResponse() {
        if (processor != null) {
            return processor.getProcessorRawResponse();
        }
        return "";
    }    

    /**
     * Returns false when no processor block was parsed.
     */
    public boolean isRequestApprovedByProcessor() {
        boolean approved = false;
        if (processor != null) {
            approved = processor.getProcessorRequestWasApproved();
        }
        return approved;
    }   

    public boolean getResponseHasErrors() {
        return hasApiErrorList;
    }  
     
    /**
     * Places the five EMV values at positions (1,1) through (1,5) of a new array; without EMV data
     * the array stays empty.
     */
    public EDynArray getEMVData() {
        EDynArray data = new EDynArray();       
        if (emv != null) {
            data.set(1,1, emv.getApplicationIdentifier());
            data.set(1,2, emv.getApplicationLabel());
            data.set(1,3, emv.getApplicationPreferredName());
            data.set(1,4, emv.getCryptogram());
            data.set(1,5, emv.getIssuerCodeTableIndex());
        }
        return data;    
    }
    
    /**
     * Writes each tag's key at (1, n, 1) and its value at (1, n, 2), counting n from 1; for
     * example, the second tag goes to (1,2,1) and (1,2,2).
     */
    public EDynArray getEMVTags() {
        EDynArray data = new EDynArray();       
        if (emv != null && emv.getTags() != null) {     
            int tagOccr = 1;
            for (Tag tag : emv.getTags()) {
                data.set(1, tagOccr, 1, tag.getKey());
                data.set(1, tagOccr, 2, tag.getValue());
                tagOccr+=1;
            }           
        }
        return data;    
    }    
    
    /**
     * Concatenates the month and then the year as returned, so 12 and 25 give 1225; an empty or
     * missing year gives an empty string.
     */
    public String getExpirationDate() {
        if (response.getExpirationYear() !=null && !response.getExpirationYear().isEmpty()) {
            return ( response.getExpirationMonth().concat(response.getExpirationYear()));   
        }
        return "";        
    }
    
    public boolean isPinVerified() {
        return response.getPinVerified();
    }
       
    /**
     * Defaults to skipping the line. Only an approved reply with a signature block can turn this
     * off, and it does so when the signature status is none of the three listed ones.
     */
    public boolean skipSignatureLineOnReceipt() {
        boolean skip = true;
        if (getStatusCode().equals(TriPosResponseStatus.APPROVED.toString())
                && response != null && response.getSignature() != null) {
            // Without a sale response or a signature block the default applies.
            String status = response.getSignature().getStatusCode();
            skip = (status.equals(TriPosSignature.Status.PRESENT.toString()) ||
                status.equals(TriPosSignature.Status.NOT_REQUIRED_BY_PAYMENT_TYPE.toString()) ||
                status.equals(TriPosSignature.Status.REQUIRED_BUT_SUPPRESED_BY_MERCHANT.toString()));
        }
        return skip;
    }  

    private void setError(TriPosErrorType e, String techErrMsg) {
        setError(e, techErrMsg, null);
    }

    /**
     * Each call overwrites the error type and user message left by any earlier call. The technical
     * text is the type's own message, then the detail on a new line when it is non-empty, then the
     * stack trace when an exception is given. Either way, the error is logged at error level.
     */
    private void setError(TriPosErrorType e, String techErrMsg, Exception exc) {
        this.error = e;
        this.hasError = true;
        this.errorMessage = this.error.getUserErrorMsg();
        this.techErrorMsg = this.error.getTechErrorMsg()+ (!techErrMsg.isEmpty() ? "\n" + techErrMsg : "");
        if (exc != null) {
            LOGGER.error(this.error.getTechErrorMsg(), exc );
            this.techErrorMsg += "\n"+ this.error.getErrorStackTrace(exc);
        } else {
            LOGGER.error(this.techErrorMsg);
        }
    }
    
    /**
     * An approved reply yields the whole sale reply as text, and that branch needs a parsed sale
     * reply. A failed reply that the processor still approved yields the first processor log line
     * containing ApprovalNumber. Anything else yields an empty string.
     */
    public String getApprovalInformation() {
        String information = "";        
        if (getStatusCode().equals(TriPosResponseStatus.APPROVED.toString())) {
            information = response.toString();

        } else if (getStatusCode().equals(TriPosResponseStatus.FAILED.toString())) { 
            if (isRequestApprovedByProcessor()) {
                String[] logInfo = getLogProcessor().split("\n");
                for (String line : logInfo) {
                    if(line.contains(APPROVAL_NUM_FIELD)) {
                        information = line;
                        break;
                    }
                }
            }          
        }
        return information;
    }       

    /**
     * Returns an empty string when no sale-style reply was parsed.
     */
    public String getPaymentType() {
        if(response != null) {
            return response.getPaymentType();
        }

        return "";
    }
}
