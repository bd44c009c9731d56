package com.obnedor.addon.creditcard.epa.signature;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.epa.EPAErrorType;
import com.obnedor.addon.creditcard.epa.EPAException;
import com.obnedor.addon.creditcard.epa.EPALogging;
import com.obnedor.addon.creditcard.epa.EPAProcessing;
import com.obnedor.addon.creditcard.epa.EPARequest;
import com.obnedor.addon.creditcard.epa.EPARequestType;
import com.obnedor.addon.creditcard.epa.EPAResponse;
import com.obnedor.client.ClientResources;
import com.obnedor.orderentry.sales.closing.SignaturePanel;
import com.intuit.dms.framework.logging.Logger;

/**
 * This class provides signature capture without taking a payment import 
 * devices.
 * 
 * This class calls a subroutine to build the request object that the 
 * acceptor requires to capture signature.
 */
public class EPASignatureCapture {

	// Create a Logger for this class
	private static final Logger LOGGER = Logger.getLogger(EPASignatureCapture.class.getName());
	private final String VERSION = "1.0"; 

	private EPARequest request;
	private EPAResponse response;
	private EDynArray logRequest;

	/**
	 * EPASignatureCapture constructor.
	 */
	public EPASignatureCapture() {

		String requestBody = setEPASignatureRequest();
		// Leaves the request unset when the subroutine call failed.
		if (requestBody.startsWith("Error")) {
			return;
		}

		request = new EPARequest(requestBody, EPARequestType.SIGNATURE_CAPTURE);

		
	}
	
	/**
	 * It executes the ECC' EPA.BUILD.SIGNATURE Routine to set the Signature
	 * request to communicate the acceptor.
	 * 
	 * @return String in JSON format with the Signature capture request data or 
	 * error msg.
	 */
	private String setEPASignatureRequest() {
		
		EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.SIGNATURE", 4);
		
		// Argument 2 is set to true before the call, and only argument 0 is read back as the
		// request body.
		subr.setArg(2, true);

		// A failed call is turned into a string that starts with "Error", and the constructor
		// checks for that prefix to leave the request unset.
		try {
			subr.call();
		} catch (SessionException se) {
			return "Error: Failed to complete subroutine call to EPA.BUILD.SALE.";
		}

		// On a successful call this returns whatever the subroutine put in argument 0, with no
		// check of its content.
		return subr.getArg(0);
	}

	/**
	 * CaptureSignature method for the payment workflows.
	 * It uses EPAProcessing to send the signature capture request to the
	 * terminal.
	 * 
	 * @param orderId: String with the order id required.
	 * 
	 * @return an EPAResponse object
	 */
	public EPAResponse captureSignature(String orderId) {
		return captureSignature(null, orderId);
	}

	/**
	 * CaptureSignature method for the payment workflows.
	 * It uses EPAProcessing to send the signature capture request to the
	 * terminal.
	 * 
	 * @param signPanelComponent: the signature component to be disabled/enabled
	 * @param orderId: String with the order id required.
	 * 
	 * @return an EPAResponse object
	 */
	public EPAResponse captureSignature(SignaturePanel signPanelComponent, String orderId) {

		// The content pane is only taken when a panel is given; with the one-argument overload it
		// stays null.
		ContentPane parent = signPanelComponent != null ? 
								signPanelComponent.getContentPane() : null;
		
		EPAProcessing capture = new EPAProcessing(true);


		//Declare external dependencies
		String resp = "";
		
		try {
			//Connect to terminal
			String errMsg = capture.init(signPanelComponent);		
			// A non-blank message from init means the terminal could not be claimed, and nothing
			// is sent.
			if(!errMsg.isBlank()) {
				
				// Only the exact text "Auth Failed" maps to the authentication error type; any
				// other message is reported as a claim failure.
				if (errMsg.equals("Auth Failed")) {
					response = new EPAResponse(errMsg, EPAErrorType.AUTENTICATION_FAILED, null);
				}else {
					response = new EPAResponse(errMsg, EPAErrorType.CLAIM_FAILED, null);
				}	
				return response;
	
			}
			// This needs the request built in the constructor; when that subroutine call failed,
			// the request is null and the outer catch turns this into a requesting error.
			String reqJson = request.getRequestBody();
			
			//Set request data for logging
			EDynArray params = new EDynArray();
			// The logging record uses fields 1, 3, 4, 5 and 6; field 2 is left unset and field 5
			// is set to an empty string.
			params.set(1,EPARequestType.SIGNATURE_CAPTURE_ONLY.getName());
			params.set(3,EPARequestType.SIGNATURE_CAPTURE_ONLY.getEndPoint());
			params.set(4,reqJson);
			params.set(5,"");
			params.set(6,orderId);		

			// The log record is handed to the processor before sending, so the same record can be
			// tied to the response.
			logRequest = EPALogging.logRequest(params);
			capture.setLogRequestData(logRequest);
			
			// Send packet to Endpoint
			resp = capture.sendCommand(reqJson,EPARequestType.SIGNATURE_CAPTURE_ONLY);
			
			// A response that cannot be parsed is kept as a communication error with its raw text,
			// rather than escaping to the outer catch.
			try {
				response = new EPAResponse(resp.toString(), EPARequestType.SIGNATURE_CAPTURE_ONLY);
			} catch (Exception e) {
				EPAException exp = new EPAException("Error creating signature response " + e);
	            EPAErrorType error = EPAErrorType.COMMUNICATION_ERROR;

				response = new EPAResponse(resp.toString(), error, exp);
				LOGGER.error(response.getTechErrorMsg());
			}
		} catch (Exception e) {
			EPAException exp = new EPAException("Error requesting authentication " + e);
        	EPAErrorType error = EPAErrorType.REQUESTING_ERROR;

			// resp is still "" here if the failure happened before sendCommand returned.
			response = new EPAResponse(resp.toString(), error, exp);
			LOGGER.error(response.getTechErrorMsg());
		}	
		
		return response;
	}

	/**
	 * Checks through ECC.CHECK.EPA whether signature capture is available
	 * for this terminal. The result is cached in the StaticDataManager.
	 * 
	 * @return boolean
	 */
	public static boolean isSignCaptureAvailable() {
		
		String epaSubr = "ECC.CHECK.EPA";
		// The cached value is read first, so the subroutine runs at most once while the cache
		// holds the key.
		boolean isSignCaptureAvailable = StaticDataManager.hasData(epaSubr) ? (boolean) StaticDataManager.getData(epaSubr) : false;
		
		if (!StaticDataManager.hasData(epaSubr)) {

			String terminalId = ClientResources.getTerminalID();
			
			// With no terminal id nothing is cached and false is returned, so the check runs again
			// on the next call.
			if (terminalId != null && !terminalId.trim().isEmpty()) {
				
				EclipseSubroutine subr = new EclipseSubroutine(epaSubr, 3); 
				subr.setArg(1, terminalId);
				subr.setArg(2, true);
		
				try {
					// On a SessionException the error is only logged; argument 0 is still read and
					// its result cached as the answer.
					subr.call();
				} catch (SessionException se) {
					LOGGER.error("Signature Capture Error", se);
				}
		
				isSignCaptureAvailable = Tools.uniBoolean(subr.getArg(0));
				StaticDataManager.setData(epaSubr, isSignCaptureAvailable, true, false);
			
			}
		}

		return isSignCaptureAvailable;
	}
}
