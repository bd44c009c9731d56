/*
 * Holds one EPA request: its body text and its transaction type, fixed at construction, plus a
 * response body, signature body and level 3 flag that setters fill in later.
 */
package com.obnedor.addon.creditcard.epa;

public class EPARequest {
    private String requestBody;
    private EPARequestType transactionType;
    private String responseBody;
    private String signatureBody;
    private boolean level3Compatible;

    /**
     * Fields are first reset to defaults and then overwritten, so only the response, signature and
     * level 3 flag keep their defaults of empty strings and false; transactionType has no setter
     * and keeps the value given here.
     */
    public EPARequest(String requestData, EPARequestType transactionType) {
        this.requestBody = "";
        this.transactionType = null;
        this.responseBody = "";
        this.signatureBody = "";
        this.level3Compatible = false;
        this.requestBody = requestData;
        this.transactionType = transactionType;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getRequestBody() {
        return this.requestBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return this.responseBody;
    }

    public EPARequestType getTransactionType() {
        return this.transactionType;
    }

    public void setSignatureBody(String signatureBody) {
        this.signatureBody = signatureBody;
    }

    public String getSignatureBody() {
        return this.signatureBody;
    }

    public void setLevel3Compatible(boolean level3Compatible) {
        this.level3Compatible = level3Compatible;
    }

    public boolean getLevel3Compatible() {
        return this.level3Compatible;
    }
}
