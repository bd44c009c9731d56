/*
 * Lists the kinds of EPA request, each fixed at declaration with six strings: endpoint, hub
 * endpoint, description, name, expected result key and transaction type code. The getters only
 * return these values, and no constant can change after it is built. Many constants have empty
 * endpoints, and those outside the transaction family have an empty transaction type. Several
 * constants share values, so code that tells requests apart by one field alone may see two as the
 * same.
 */
package com.obnedor.addon.creditcard.epa;

public enum  EPARequestType {
    /**
     * Differs from USER_CODE_VERIFICATION only by the /v1 segment in both paths.
     */
    USER_CODE_VERIFICATION_V1("/api/v1/verify_user_code","/api/v1/verify_user_code","User Code Verification","EPA Code Verification","",""),
    USER_CODE_VERIFICATION("/api/verify_user_code","/api/verify_user_code","User Code Verification","EPA Code Verification","",""),
    AUTHENTICATION("","","Authentication","EPA Authentication","authentication-status",""),
    CNP_AUTHENTICATION("","","CNP Authentication","EPA CNP Authentication","authentication-status",""),
    REGISTER_CNP_CLIENT("/oauth/client/cnp/registration","/oauth/client/cnp/registration","CNP Client Registration"
            ,"EPA CNP Client Registration","client_id", ""),
    GENERATE_VERIFICATION_CODE_CNP("/oauth/client/authorize","/oauth/client/authorize","CNP Generate Verification Code","EPA CNP Code Generation","code", ""),
    REGISTER_VERIFICATION_CODE_CNP("/oauth/client/token","/oauth/client/token","CNP Register Verification Code","EPA CNP Code Registration","access_token",""),
    /**
     * DEVICE_CLAIM and DEVICE_RELEASE both expect device-claimed, so that key alone can't tell
     * them apart.
     */
    DEVICE_CLAIM("","","Device Claim","EPA Device Claim","device-claimed",""),
    DEVICE_RELEASE("","","Device Release","EPA Device Release","device-claimed",""),
    DEVICE_SAVE_FILE("","","Device Save File","EPA Device Save File","device-save-file",""),
    /**
     * The four purchase entries share /epa/EPATransaction and /purchase and differ by txnType:
     * sale, auth, complete and refund.
     */
    SALE_TRANSACTION("/epa/EPATransaction","/purchase","Sale","EPA Sale","transaction-response","sale"),
    AUTH_ONLY_TRANSACTION("/epa/EPATransaction","/purchase","Authorization only","EPA Authorization","transaction-response","auth"),
    AUTH_COMPLETE_TRANSACTION("/epa/EPATransaction","/purchase","Completion","EPA Completion",
            "transaction-response","complete"),
    /**
     * Both signature entries expect signature-form-displayed and have no endpoints or txnType.
     */
    SIGNATURE_CAPTURE("","","Signature Capture for Sale Transactions","EPA Signature Capture","signature-form-displayed",""),
    SIGNATURE_CAPTURE_ONLY("","","Signature Capture Only","EPA Signature Capture Only","signature-form-displayed",""),
    /**
     * CREATE_PAYACC, VOID, LEVEL_3 and ABORT expect transaction-response like the purchase entries
     * but have empty endpoints; only their txnType codes set them apart.
     */
    CREATE_PAYACC_TRANSACTION("","","Create Payment Account","EPA Payment Account","transaction-response","tokenonly"),
    VOID_SALE_TRANSACTION("","","Void Sale","EPA Void Sale","transaction-response","void"),
    VOID_REFUND_TRANSACTION("","","Void Refund","EPA Void Refund","transaction-response","voidrefund"),
    LEVEL_3_TRANSACTION("","","CreditCardAdjustment","EPA Credit Card Adjustment","transaction-response","cardl3detail"),
    REFUND_TRANSACTION("/epa/EPATransaction","/purchase","Refund Transaction","EPA Refund Transaction",
            "transaction-response","refund"),
    ABORT_TRANSACTION("","","AbortTransaction","EPA Transaction Abort","transaction-response","transaction-abort"),
    DISCOVERY_API("", "", "EPA Discovery API", "EPA Discovery API", "epa-device-agent-discovery-res", "");

    private final String endpoint;
    private final String hubEndpoint;
    private final String description;
    private final String name;
    private final String expectedResult;
    private final String txnType;

    /**
     * The arguments are positional and all Strings, so swapping two of them in a constant would
     * still compile.
     */
    EPARequestType(String endpoint, String hubEndpoint, String description, String name, String expectedResult, String txnType) {
        this.endpoint = endpoint;
        this.hubEndpoint = hubEndpoint;
        this.description = description;
        this.name = name;
        this.expectedResult = expectedResult;
        this.txnType = txnType;
    }

    public String getEndPoint() {
        return endpoint;
    }

    public String getHubEndPoint(){
        return hubEndpoint;
    }

    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return name;
    }

    public String getExpectedResult()
    {
        return expectedResult;
    }

    public String getTxnType()
    {
        return txnType;
    }
}
