package com.obnedor.maintenance.forms;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.intuit.dms.framework.logging.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

// This class is used to call a Formscape webservice to print a test page.
public class EclipseFormsPrintTestPage
{
    // Used to store the default forms settings record.
    protected EDynArray defaultSettings;
    /**
     * Base64 output is ASCII, so this charset always maps it byte for byte.
     */
    private static final String US_LATIN_CHARSET = "ISO-8859-1";
    
    // Static constants for formscape webservice call.
    protected static final String WEB_SERVICE = "branches/EclipseStandardForms/PrintTestPage.fsp";
    protected static final String NAME_SPACE = "http://www.formscape.com/soap/branch";
    protected static final String FORMSCAPE_METHOD = "PrinterTestPage.fsp";
    /**
     * Field-mark separated; names line up position by position with PARAM_TYPES, and the last
     * entry names the response.
     */
    protected static final String PARAM_NAMES = "PrinterName" + "\u00fe"
                                             + "PrinterPath" + "\u00fe"
                                             + "PrinterTray" + "\u00fe"
                                             + "PrinterForm" + "\u00fe"
                                             + "Response";
    
    protected static final String PARAM_TYPES = "s:base64Binary" + "\u00fe" 
                                             + "s:base64Binary" + "\u00fe" 
                                             + "s:base64Binary" + "\u00fe" 
                                             + "s:base64Binary" + "\u00fe"
                                             + "s:base64Binary";
        
    // The name of the default forms settings control record.
    protected static final String DEFAULT_CTRL = "ECLIPSE.FORMS.DEFAULTS";
    
    // Used for logging.
    protected static final Logger LOGGER = Logger.getLogger(EclipseFormsPrintTestPage.class);
    
    /** 
     * printTestPage is used to call a formscape API to print a test page.
     * @param printerName - The name of the printer to print to.
     * @param printerPath - The path to the printer eg. "LPT1"
     * @param printerTray - the name of the tray to print to.
     * @param printerForm - the name of the form to print.
     * @return the error message received from the API call, or the decoded
     * response if no error message was received.
     */
    public String printTestPage(String printerName, String printerPath, String printerTray, String printerForm){
        String response = "";
        String errMsg = "";
        
        
        
        // Every value is base64 encoded and followed by a field mark, so four values give four
        // separators.
        String params = formatParam(printerName, true) + "\u00fe" +formatParam(printerPath, true) + "\u00fe"+formatParam(printerTray, true) + "\u00fe" +formatParam(printerForm, true) + "\u00fe";
        

        EclipseSubroutine subr = new EclipseSubroutine("FORMS.WEB.SERVICE.CALL",9);       
        subr.setArg(0, WEB_SERVICE);
        subr.setArg(1, NAME_SPACE);
        subr.setArg(2, FORMSCAPE_METHOD);
        subr.setArg(3, PARAM_NAMES);
        subr.setArg(4, params);
        subr.setArg(5, PARAM_TYPES);
        subr.setArg(6, getServerInfo());
            
        try{
            // A failed call is logged and reported as an error message.
            subr.call();
        }catch(SessionException ex){
            LOGGER.error("Could Not Call FORMS.WEB.SERVICE.CALL",ex);
            return "Could Not Call FORMS.WEB.SERVICE.CALL";
        }
        response = subr.getArg(7);
        errMsg = subr.getArg(8);
        // A non-empty host error wins over the response.
        if(!errMsg.equals(""))
            return errMsg;
        return formatParam(response, false);
    }
    // This method builds the server info string from the two values stored in
    // attribute 17 of the default forms settings control record.
    private String getServerInfo(){
        String serverInfo = null;
        defaultSettings = Tools.readControlRecord(DEFAULT_CTRL);
        // Two values from attribute 17, joined by a field mark.
        serverInfo = defaultSettings.get(17, 1).toString()+"\u00fe"+defaultSettings.get(17, 2).toString();   
        return serverInfo;
    }
    
    // This method is used to encode and decode a String to/from BASE64.
     public static String formatParam(String param,boolean encode){
         String formattedParam = null;
         try{
             if(encode)
               formattedParam = base64Encode(param);
             else
               formattedParam = base64Decode(param);
         }catch(WebServiceException ex){
             if(encode)
               LOGGER.error("Could Not Encode "+param,ex);
             else
               LOGGER.error("Could Not Decode "+param,ex);
         }
         return formattedParam;
     }
     
     /**
      * Create a string from a byte array using ISO-8859-1 character set.
      *
      * @param bytes	The array of bytes
      * @return	The string
      * @throws WebServiceException if an unsupported encoding exception occurs
      */
     public static String createString(byte[] bytes) throws WebServiceException
     {
         try {
             return new String(bytes, US_LATIN_CHARSET);
         } catch (UnsupportedEncodingException uee) {
             throw new WebServiceException("Error decoding string value: " + uee.getMessage(), uee);
         }
     }
     
     /**
      * Base64 encode a string.
      *
      * @param src	String to encode
      * @return	Encoded string
      * @throws WebServiceException if the result string cannot be created
      */
     public static String base64Encode(String src) throws WebServiceException
     {
         // getBytes uses the platform default charset, so non-ASCII input can encode differently
         // on other machines.
         byte[] result = Base64.encodeBase64(src.getBytes());
         return createString(result);
     }
     
     /**
      * Base64 decode a string.
      *
      * @param src	String to decode
      * @return	Decoded string
      * @throws WebServiceException if the result string cannot be created
      */
     public static String base64Decode(String src) throws WebServiceException
     {
         // Decoded bytes are read back as ISO-8859-1, not with the charset used for encoding.
         byte[] result = Base64.decodeBase64(src.getBytes());
         return createString(result);
     }

    
}
