/*
 * Sends a signature-capture request to a triPOS lane over HTTP GET and wraps either the reply or
 * any failure in a TriPosResponse. It also asks a host subroutine whether signature capture is set
 * up for the current terminal. The constructor builds the request once from the configuration.
 * captureSignature then appends the activated lane id to that request's URL, adds the signed
 * headers, reads the body, and disconnects whenever a connection was opened.
 * isSignCaptureAvailable stores its answer in StaticDataManager, so later calls skip the
 * subroutine.
 */
package com.obnedor.addon.creditcard.tripos.signature;

import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.element.TriPosTransactionType;
import com.obnedor.addon.creditcard.tripos.TriPosAuthorizationHeader;
import com.obnedor.addon.creditcard.tripos.TriPosConfiguration;
import com.obnedor.addon.creditcard.tripos.TriPosErrorType;
import com.obnedor.addon.creditcard.tripos.TriPosHeader;
import com.obnedor.addon.creditcard.tripos.TriPosRequest;
import com.obnedor.addon.creditcard.tripos.TriPosResponse;
import com.obnedor.client.ClientResources;
import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class TriPosSignatureCapture {
  private static final Logger LOGGER = Logger.getLogger(TriPosSignatureCapture.class.getName());
  
  private final String VERSION = "1.0";
  
  private TriPosRequest request;
  private TriPosResponse response;
  private TriPosConfiguration config;
  
  public TriPosSignatureCapture(TriPosConfiguration config){
    this.config = config;
        
    String requestBody = "";
    request = new TriPosRequest(
        config, 
        requestBody,
        TriPosTransactionType.SIGN_CAPTURE_TRANSACTION.getURL(),
        false);
  }
  
  public TriPosResponse captureSignature() {
    HttpURLConnection conn = null;
    StringBuilder resp = new StringBuilder();
    String line = "";
    String responseMsg = "";
    int responseCode = 0;

    try {
      String method = "GET";
      // The lane id is concatenated with no separator, so the transaction URL must already end
      // where the id belongs.
      URL url = new URL(request.getURL()+config.getLaneIdActivated());

      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod(method);
      
      TriPosHeader hdrRequest = request.getRequestHeader(
          conn.getRequestProperties(), 
          url.toURI(), 
          method, 
          TriPosAuthorizationHeader.Algorithm.TP_HMAC_SHA1,
          VERSION,
          config.isTestMode());
      
      // Headers must be set before getResponseCode, because that call sends the request, and
      // setting request properties afterwards throws IllegalStateException.
      HashMap<String,String> keyValueSet = hdrRequest.getKeyValueSet();
      for (String keyHeader : keyValueSet.keySet()){
        conn.setRequestProperty(keyHeader, keyValueSet.get(keyHeader));
      }

      responseCode = conn.getResponseCode();
      responseMsg = conn.getResponseMessage();

      // For an error status such as 404, getInputStream throws IOException, so the catch builds
      // the response from the code and message already read.
      InputStream in = conn.getInputStream();

      BufferedReader rd = new BufferedReader(new InputStreamReader(in));
      while((line = rd.readLine()) != null) {
        resp.append(line);
      }
      rd.close();

      this.response = new TriPosResponse(
          resp.toString(), 
          responseCode,
          responseMsg,
          TriPosTransactionType.SIGN_CAPTURE_TRANSACTION
          );
    } catch (Exception e) {
      // resp holds whatever body lines were read before the failure, and responseCode stays 0 if
      // no reply arrived.
      TriPosErrorType error = TriPosErrorType.REQUESTING_ERROR;
      this.response = new TriPosResponse(
          resp.toString(), 
          responseMsg,
          responseCode, 
          error, e);
      LOGGER.error(response.getTechErrorMsg(), e);
    } finally {
      if (conn != null){
        conn.disconnect();
      }
    }

    return response;
  }
  
  //Check if ECC is setup to use TRIPOS; the result is cached
  public static boolean isSignCaptureAvailable() {
    String triposSubr = "ECC.CHECK.TRIPOS";
    // A cached value wins; otherwise the result starts as false.
    boolean isSignCaptureAvailable = StaticDataManager.hasData(triposSubr)? 
        (Boolean) StaticDataManager.getData(triposSubr) : false;

    if(!StaticDataManager.hasData(triposSubr)) {      
      String terminalId = ClientResources.getTerminalID();      
      // With no terminal id nothing is cached and false is returned, so the subroutine is tried
      // again on the next call.
      if(terminalId != null && !terminalId.trim().isEmpty()) {        
        EclipseSubroutine subr = new EclipseSubroutine(triposSubr, 3);
        subr.setArg(1, terminalId);
        subr.setArg(2, true);

        try {
          subr.call();
        } catch (SessionException se) {
          LOGGER.error("Signature Capture Error", se);
        }

        // This runs even after a SessionException, so whatever argument 0 then holds is converted
        // and cached.
        isSignCaptureAvailable = Tools.uniBoolean(subr.getArg(0));
        StaticDataManager.setData(triposSubr, isSignCaptureAvailable, true, false);
      }
    }

    return isSignCaptureAvailable;    
  }
}
