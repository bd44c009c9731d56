/*
 * Builds the JSON body for an EPA device-claim request by passing the agent ID to the
 * EPA.BUILD.DEV.CLAIM subroutine, and records the attempt through EPALogging. getJsonRequest
 * drives the work; errMsg and logRequest are filled only by buildJsonRequest, so getErrorMsg and
 * getLogRequest return null until getJsonRequest has built a request.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.intuit.dms.framework.logging.Logger;

public class EPADeviceClaim {
	
	public static Logger LOGGER = Logger.getLogger(EPADeviceClaim.class.getName());	
	private String agentID;
	private String deviceID;
	private String errMsg;
	private String jsonRequest;
	private String uri;
	private String headers;
	private EDynArray logRequest;
	
	public EPADeviceClaim() { }
		
	/**
	 * uri and headers are set only here and are used only in the logged request data.
	 */
	public EPADeviceClaim(String agent_id, String uri, String headers) {
		agentID = agent_id;
		this.uri = uri;
		this.headers = headers;
	}	
	
	public EPADeviceClaim(String agent_id, String device_id) {
		agentID = agent_id;
		this.deviceID = device_id;		
	}	

	
	public String getJsonRequest() {
		// agentID must be set by one of the argument constructors, since the no-argument
		// constructor leaves it null.
		if(!agentID.isBlank()) {
			EDynArray data = new EDynArray();			
			// The subroutine expects the agent ID at position 8 of its input.
			data.set(8, agentID);
			jsonRequest = buildJsonRequest(data);
			return jsonRequest;
		}
		return "";
	}
	
	public String getErrorMsg() {
		return errMsg;
	}

	private String buildJsonRequest(EDynArray data) {
		String jsonBody = "";		
		try {
			EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.DEV.CLAIM",3);			
			subr.setArg(0, data);			
			subr.call();			
			jsonBody = subr.getArg(1).toString(); 
			errMsg = subr.getArg(2).toString(); 
			// Any non-blank error text from the subroutine empties the body, so callers get an
			// empty string on failure.
			if(!errMsg.isBlank()) {
				jsonBody = "";
			}
		} catch (Exception e) {
			errMsg = "An error has occurred while requesting EPA Device Activation.\nPlease contact Eclipse Support Team for more assistance";
			LOGGER.error("Error encountered while calling EPA.BUILD.DEV.CLAIM.",e);
			jsonBody = "";
		}
		
		// Logging happens on success and failure alike: type name, body, headers, URI and error at
		// positions 1 to 5.
		EDynArray logData = new EDynArray();
		logData.set(1, EPARequestType.DEVICE_CLAIM.getName());
		logData.set(2,jsonBody);
		logData.set(3,headers);
		logData.set(4,uri);
		logData.set(5,errMsg);
		logRequest = EPALogging.logRequest(logData);	
		return jsonBody;
	}
	
	public EDynArray getLogRequest() {
		return logRequest;
	}
	
}
