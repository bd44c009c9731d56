/*
 * Collects HTTP header names and values for requests to the card service, with constants for the
 * header names it uses. The map is created lazily by either setKeyValue or getKeyValueSet.
 * getKeyValueSet hands out the live map, so changes made through it show up in toString.
 */
package com.obnedor.addon.creditcard.tripos;

import java.util.HashMap;

public class TriPosHeader {
	
	// TriPos HEADER
	public static final String TP_AUTHORIZATION         = "tp-authorization";
	public static final String TP_APPLICATION_ID        = "tp-application-id";
	public static final String TP_APPLICATION_NAME      = "tp-application-name";
	public static final String TP_APPLICATION_VER       = "tp-application-version";
	public static final String TP_RETURN_LOGS           = "tp-return-logs";
	public static final String ACCEPT                   = "accept";
	public static final String CONTENT_TYPE             = "Content-Type";
	public static final String TP_EXP_ACCEPTOR_ID       = "tp-express-acceptor-id";
	public static final String TP_EXP_ACCOUNT_ID        = "tp-express-account-id";
	public static final String TP_EXP_ACCOUT_TOKEN      = "tp-express-account-token";
	public static final String TP_REQUEST_ID            = "tp-request-id";
	
	/**
	 * Null until the first set or read; setting a key twice keeps the last value, and HashMap
	 * ordering decides the order toString emits.
	 */
	private HashMap<String, String> header;
		
	public void setKeyValue(String key, String value) {
	  	if (header == null)
    		header = new HashMap<String, String>();
	    
	    header.put(key, value);
	}
	
	public HashMap<String, String> getKeyValueSet() {
	    if (header == null)
	        header = new HashMap<String, String>();
	    
	    return header;
	}
	
	public String toString() {
	    StringBuilder hdr = new StringBuilder();
	    
	    if (header != null && hdr.length() == 0 && !header.isEmpty()) {
	        for (String key : header.keySet()) {
	            hdr.append(key).append(":").append(header.get(key)).append('\u00fd');
	        }
	        
	        // Drop the trailing separator
	        return hdr.substring(0, hdr.toString().trim().length() - 1);
	        
	    } else {
	        return hdr.toString();
	    }
	}
}
