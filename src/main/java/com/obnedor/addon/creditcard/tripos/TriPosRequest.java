/*
 * Holds one outgoing request to the payment server. The constructor fixes the target URL from the
 * configuration and the transaction path. getRequestHeader later builds the full header set and
 * signs the request body held at that moment. The constructor creates the authorization header
 * object once, and every getRequestHeader call reuses it.
 */
package com.obnedor.addon.creditcard.tripos;

import java.net.URI;
import java.util.List;
import java.util.Map;

public class TriPosRequest{

    public static final String JSON_CONTENT_TYPE = "application/json";

    /**
     * Fixed application identity values that getRequestHeader sends in every header set.
     */
    protected final String APPLICATION_ID = "2810";
    protected final String APPLICATION_NAME = "Eclipse";
    protected final String APPLICATION_VR = "8.6.0";

    private boolean returnLogs;
    private String url;
    private TriPosAuthorizationHeader authHeader;
    private TriPosHeader header;
    private String requestBody;
    private String transactionType;
    private String portNum;
    private TriPosConfiguration triPOSConfig;

    public TriPosRequest(TriPosConfiguration triPOSConfig, String requestData, String transactionType, boolean returnLogs) {
        this.triPOSConfig = triPOSConfig;
        this.returnLogs = returnLogs;
        requestBody = requestData;
        this.transactionType = transactionType;
        portNum = triPOSConfig.getListeningPort();

        authHeader = new TriPosAuthorizationHeader(triPOSConfig.getDeveloperKey(), triPOSConfig.getDeveloperSecret());
        if(triPOSConfig.getURL().startsWith("http://localhost")) {
            this.url = triPOSConfig.getURL() + ":" + portNum + this.transactionType;
        } else {
            this.url = triPOSConfig.getURL() + this.transactionType;
        }
    }

    /**
     * Set any replacement body before calling getRequestHeader, since the authorization value is
     * computed from whatever body is stored when that method runs.
     */
    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getPortNum() {
        return portNum;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public TriPosHeader getRequestHeader(Map<String, List<String>> headerKeyValues, URI uri, String method,
            TriPosAuthorizationHeader.Algorithm algorithm, String version, boolean testMode) {
        // A fresh header replaces the stored one on each call, so no keys carry over from an
        // earlier call.
        header = new TriPosHeader();        
        //AUTHORIZATION                 
        authHeader.createAuthHeader(headerKeyValues, uri , requestBody, method, version, algorithm);
        String authorization = authHeader.toString();
        header.setKeyValue("tp-authorization", authorization);

        header.setKeyValue("tp-application-id", APPLICATION_ID); 
        header.setKeyValue("tp-application-name", APPLICATION_NAME);
        header.setKeyValue("tp-application-version", APPLICATION_VR);
        header.setKeyValue("tp-return-logs", Boolean.toString(returnLogs));
        header.setKeyValue("accept", JSON_CONTENT_TYPE);
        header.setKeyValue("Content-Type", JSON_CONTENT_TYPE);
        header.setKeyValue("tp-express-acceptor-id", triPOSConfig.getAcceptorId());
        header.setKeyValue("tp-express-account-id", triPOSConfig.getAccountId());
        header.setKeyValue("tp-express-account-token", triPOSConfig.getAccountToken());
        //new request id on every call
        header.setKeyValue("tp-request-id", TriPosAuthorizationHeader.generateUUID());       
        
        return header;
    }
}
