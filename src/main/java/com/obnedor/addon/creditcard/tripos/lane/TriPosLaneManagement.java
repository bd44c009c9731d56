/*
 * Runs one triPOS lane operation: activating a new lane, deleting a lane, reading a lane's
 * connection status, or listing all lanes. The outcome is reported through the return value,
 * isSuccessful, isCancelled and getJSONResponse. Each public Execute method sets trans_type and
 * any mode or account values, then calls executeLaneAction. That method builds a
 * TriPosConfiguration, prepares the request body, creates the TriPosRequest, adds the lane id to
 * its URL where needed, and hands it to one of four execute methods. Those methods run a
 * TriPosCaptureDialog, log the request and response through TriPosLogging, and pick a result
 * string from the response.
 */
package com.obnedor.addon.creditcard.tripos.lane;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.addon.creditcard.element.TriPosCaptureDialog;
import com.obnedor.addon.creditcard.element.TriPosTransactionType;
import com.obnedor.addon.creditcard.tripos.TriPosConfiguration;
import com.obnedor.addon.creditcard.tripos.TriPosErrorType;
import com.obnedor.addon.creditcard.tripos.TriPosLogging;
import com.obnedor.addon.creditcard.tripos.TriPosRequest;
import com.obnedor.addon.creditcard.tripos.TriPosResponse;
import com.intuit.dms.framework.logging.Logger;

/**
 * Tripos lane management.
 */
public class TriPosLaneManagement {

	/** The logger. */
	private static final Logger LOGGER = Logger.getLogger(TriPosLaneManagement.class.getName());

	protected TriPosConfiguration triPosConfig;
	protected TriPosRequest request;
	protected TriPosResponse response;
	/**
	 * Every path through executeLaneAction sets this: false on a configuration, request, cancel or
	 * response failure, and true only on a usable response.
	 */
	protected boolean successful = true;
	/**
	 * Only ever set to true here, by a cancelled capture; no run resets it, so it stays true for
	 * the instance unless setCancellTransaction(false) is called.
	 */
	protected boolean cancelled = false;
	protected String triPosRequest;
	/**
	 * Holds what executeLaneAction returns, apart from the request-error case: the configuration
	 * error text, an empty string, or the result of an execute method.
	 */
	protected String triPosResponse;
	protected String branch;
	private String laneId;
	private String terminalId;
	private String activationCode;
	private String AcceptorId;
	private String AccountId;
	private String AccountToken;
	private String computerName;
	protected ContentPane parentPane;
	protected TriPosTransactionType trans_type;
	/**
	 * Set only by the six-argument constructor; it makes the first delete or status run apply the
	 * account override, and is then cleared.
	 */
	private boolean removeLane = false;
	/**
	 * Passed to TriPosConfiguration; ExecuteConnectionStatus replaces it with "CONNECTION_STATUS"
	 * and ExecuteGetAllLanes with its triposType argument.
	 */
	private String mode = "";

	/**
	 * Tripos new lane activation
	 */
	public TriPosLaneManagement(String laneId, String terminalId, String activationCode) {
		this.laneId = laneId;
		this.terminalId = terminalId;
		this.activationCode = activationCode;
	}
	
	/**
	 * Tripos connection status and delete line
	 */
	public TriPosLaneManagement(String laneId,  String computerName) {
		this.laneId = laneId;
		// Only this constructor sets computerName, so with the other two the configuration gets a
		// null computer name unless setComputerName is called.
		setComputerName(computerName);
	}

	/**
	 * Tripos lane management
	 */
	public TriPosLaneManagement(String laneId, String AcceptorId, String AccountId, String AccountToken, String branch, String mode) {
		this.laneId = laneId;
		this.AcceptorId = AcceptorId;
		this.AccountId = AccountId;
		this.AccountToken = AccountToken;
		this.branch = branch;
		this.mode = mode;		
		removeLane = true;
	}
	
    /**
     * Execute a new triPOS lane activation
     */
	public String ExecuteNewLane() {
		trans_type = TriPosTransactionType.NEW_LANE;
		return executeLaneAction();
	}
	
    /**
     * Execute delete a triPOS lane 
     */
	public String ExecuteDeleteLane() {
		trans_type = TriPosTransactionType.DELETE_LANE;
		return executeLaneAction();		
	}
	
    /**
     * Execute get triPOS lane connection status
     */
	public String ExecuteConnectionStatus() {
		trans_type = TriPosTransactionType.DEVICE_STATUS;
		mode = "CONNECTION_STATUS";
		return executeLaneAction();
	}
	
    /**
     * Execute get all triPOS lanes
     */
	public String ExecuteGetAllLanes(String AcceptorId, String AccountId, String AccountToken, String triposType, String branch) {
		trans_type = TriPosTransactionType.GET_LANES;
		this.AcceptorId = AcceptorId;
		this.AccountId = AccountId;
		this.AccountToken = AccountToken;
		mode =triposType;
		this.branch = branch;
		return executeLaneAction();
	}	
	

	/**
	 * Execute triPOS lane actions
	 */
	private String executeLaneAction() {				
		// On a configuration failure nothing is sent, and the method returns the error text that
		// setConfiguration stored in triPosResponse.
		if (setConfiguration()) {
			switch (trans_type) {
			case NEW_LANE:
				triPosRequest = setTriPosNewLaneRequest();
				break;			
			case GET_LANES:
				triPosRequest = "";				
				// Get-all always replaces the account values in the newly built configuration with
				// those passed to ExecuteGetAllLanes.
				triPosConfig.TriPosConfigurationOverride(branch, AcceptorId, AccountId, AccountToken);
				break;
			case DEVICE_STATUS:
			case DELETE_LANE:
				// setConfiguration builds a new configuration on every run and the flag is cleared
				// here, so only the first delete or status run on an instance gets the override.
				if (removeLane) {
					triPosConfig.TriPosConfigurationOverride(branch, AcceptorId, AccountId, AccountToken);
					removeLane = false;
				}
				triPosRequest = "";
				break;
			default:
				triPosRequest = "Error: Unknown Transaction";
			}

			// Catches both the unknown-type text and an "Error: ..." string from
			// setTriPosNewLaneRequest; the text is logged in field 4 and returned as is, and no
			// request is sent.
			if (triPosRequest.startsWith("Error")) {
				EDynArray loggingParam = new EDynArray();
				successful = false;
				loggingParam.set(4, triPosRequest);
				TriPosLogging.logRequest(loggingParam);
				return triPosRequest;
			}

			request = new TriPosRequest(triPosConfig, triPosRequest, trans_type.getURL(), false);
			
			switch (trans_type) {
			case NEW_LANE:
				triPosResponse = executeNewLineActivation();
				break;
			case GET_LANES:
				triPosResponse = executeGetAllLanes();
				break;
			case DEVICE_STATUS:
				// The lane id is appended with no separator: lane "12" makes the URL the base plus
				// "12/connectionstatus", and a delete appends just "12".
				request.setURL(request.getURL() + laneId + "/connectionstatus");
				triPosResponse = executeConnectionStatus();
				break;
			case DELETE_LANE:
				request.setURL(request.getURL() + laneId);
				triPosResponse = executeDeleteLine();
				break;
			default:
				successful = false;
				break;
			}
		} else {
			successful = false;
		}
		return triPosResponse;
	}
	
    /**
     * Set triPOS lanes configuration
     */
	private boolean setConfiguration() {
		// On success this stays empty, so triPosResponse is reset to "" before each run; on
		// failure it holds the user-facing error while the technical message is logged.
		String response = "";
		boolean isSetConfg = true;
		EDynArray loggingParam = new EDynArray();
		triPosConfig = new TriPosConfiguration(mode, getComputerName());
		if (triPosConfig.getHasError()) {
			isSetConfg = false;
			response = triPosConfig.getErrorMsg();
			loggingParam.set(4, triPosConfig.getTechErrorMsg());
			TriPosLogging.logRequest(loggingParam);
		}
		triPosResponse = response;
		return isSetConfg;
	}
	
    /**
     * Execute TriPOS new line activation
     */
	private String executeNewLineActivation() {
		String transResponse = "";
		String oid = null;

		// oid is always null for lane operations; test mode and the account id come from the
		// configuration just built.
		TriPosCaptureDialog capture = new TriPosCaptureDialog(oid, request, triPosConfig.isTestMode(), trans_type, triPosConfig.getAccountId());
		capture.capture(null);
		EDynArray log_request = capture.getLogRequest();

		// A cancel marks the run both cancelled and unsuccessful and returns an empty string
		// without logging a response.
		if (capture.isCaptureCancelled()) {
			setCancellTransaction(true);
			successful = false;
		} else {
			EDynArray log_params = new EDynArray();
			response = capture.getResponse();
			if (response.getHasError()) {
				transResponse = response.getErrorMessage();
				successful = false;
				log_params.set(1, response.getXmlResponse());
				log_params.set(2, response.getTechErrorMsg());
				TriPosLogging.logResponse(log_params, log_request);
			} else if (response.getRawDeviceInfo().isEmpty()) {
				successful = false;
				String errorMsg = "";
				transResponse = "";
				errorMsg = TriPosErrorType.NO_RAW_RESPONSE.getTechErrorMsg() + ". \n" + response.getLogProcessor();
				capture.addCommentChangeLog(transResponse);
				log_params.set(1, (response.getXmlResponse() != null ? response.getXmlResponse() : ""));
				log_params.set(2, errorMsg);
				TriPosLogging.logResponse(log_params, log_request);
				LOGGER.error(errorMsg);						
			} else {			
				successful = true;
				transResponse = response.getRawDeviceInfo();
				log_params.set(1, response.getXmlResponse());
				TriPosLogging.logResponse(log_params, log_request);
				LOGGER.info("Response received from triPOS. Device raw information: " + response.getRawDeviceInfo());
			}
		}
		return transResponse;
	}
	
    /**
     * Execute TriPOS delete line
     */
	private String executeDeleteLine() {
		String transResponse = "";
		String oid = null;

		TriPosCaptureDialog capture = new TriPosCaptureDialog(oid, request, triPosConfig.isTestMode(), trans_type, triPosConfig.getAccountId());
		// "DELETE" is passed to capture here, "GET" for the status and list operations, and null
		// for activation.
		capture.capture("DELETE");
		EDynArray log_request = capture.getLogRequest();

		if (capture.isCaptureCancelled()) {
			setCancellTransaction(true);
			successful = false;
		} else {
			EDynArray log_params = new EDynArray();
			response = capture.getResponse();
			if (response.getHasError()) {
				transResponse = response.getErrorMessage();
				successful = false;
				log_params.set(1, response.getXmlResponse());
				log_params.set(2, response.getTechErrorMsg());
				TriPosLogging.logResponse(log_params, log_request);
			} else if (response.getlaneDeleted().isEmpty()) {
				successful = false;
				String errorMsg = "";
				transResponse = "";
				errorMsg = TriPosErrorType.INVALID_LANE.getTechErrorMsg() + ". \n" + response.getLogProcessor();
				capture.addCommentChangeLog(transResponse);
				log_params.set(1, (response.getXmlResponse() != null ? response.getXmlResponse() : ""));
				log_params.set(2, errorMsg);
				TriPosLogging.logResponse(log_params, log_request);
				LOGGER.error(errorMsg);						
			} else {			
				successful = true;
				transResponse = response.getlaneDeleted();
				log_params.set(1, response.getXmlResponse());
				TriPosLogging.logResponse(log_params, log_request);
				LOGGER.info("Response received from triPOS. Device raw information: " + response.getRawDeviceInfo());
			}
		}
		return transResponse;
	}
	
    /**
     * Execute TriPOS get line connection status
     */
	private String executeConnectionStatus() {
		String transResponse = "";
		String oid = null;

		TriPosCaptureDialog capture = new TriPosCaptureDialog(oid, request, triPosConfig.isTestMode(), trans_type, triPosConfig.getAccountId());
		capture.capture("GET");
		EDynArray log_request = capture.getLogRequest();

		if (capture.isCaptureCancelled()) {
			setCancellTransaction(true);
			successful = false;
		} else {
			EDynArray log_params = new EDynArray();
			response = capture.getResponse();
			if (response.getHasError()) {
				transResponse = response.getErrorMessage();
				successful = false;
				log_params.set(1, response.getXmlResponse());
				log_params.set(2, response.getTechErrorMsg());
				TriPosLogging.logResponse(log_params, log_request);
			} else if (response.getLaneStatus().isEmpty()) {
				successful = false;
				String errorMsg = "";
				transResponse = "";
				errorMsg = TriPosErrorType.INVALID_LANE.getTechErrorMsg() + ". \n" + response.getLogProcessor();
				capture.addCommentChangeLog(transResponse);
				log_params.set(1, (response.getXmlResponse() != null ? response.getXmlResponse() : ""));
				log_params.set(2, errorMsg);
				TriPosLogging.logResponse(log_params, log_request);
				LOGGER.error(errorMsg);						
			} else {			
				successful = true;
				transResponse = response.getLaneStatus();
				log_params.set(1, response.getXmlResponse());
				TriPosLogging.logResponse(log_params, log_request);
				LOGGER.info("Response received from triPOS. Device status: " + response.getLaneStatus());
			}
		}
		return transResponse;
	}
	
	/**
     * Execute TriPOS get all lines from a particular merchant account
     */
	private String executeGetAllLanes() {
		String transResponse = "";
		String oid = null;

		// Unlike the other three operations, this one makes no cancel check, so a get-all run
		// never sets cancelled and reads the response at once.
		TriPosCaptureDialog capture = new TriPosCaptureDialog(oid, request, triPosConfig.isTestMode(), trans_type, triPosConfig.getAccountId());
		capture.capture("GET");
		EDynArray log_request = capture.getLogRequest();

		EDynArray log_params = new EDynArray();
		response = capture.getResponse();
		if (response.getHasError()) {
			transResponse = response.getErrorMessage();
			successful = false;
			log_params.set(1, response.getXmlResponse());
			log_params.set(2, response.getTechErrorMsg());
			TriPosLogging.logResponse(log_params, log_request);
		} else if (response.getActiveLanes().isEmpty()) {
			successful = false;
			String errorMsg = "";
			transResponse = "";
			errorMsg = TriPosErrorType.INVALID_LANE.getTechErrorMsg() + ". \n" + response.getLogProcessor();
			capture.addCommentChangeLog(transResponse);
			log_params.set(1, (response.getXmlResponse() != null ? response.getXmlResponse() : ""));
			log_params.set(2, errorMsg);
			TriPosLogging.logResponse(log_params, log_request);
			LOGGER.error(errorMsg);						
		} else {			
			successful = true;
			transResponse = response.getActiveLanes();
			log_params.set(1, response.getXmlResponse());
			TriPosLogging.logResponse(log_params, log_request);
			LOGGER.info("Response received from triPOS. Device status: " + response.getActiveLanes());
		}

		return transResponse;
	}

	
	public boolean isSuccessful() {
		return successful;
	}

	public boolean isCancelled() {
		return cancelled;
	}
	
    /**
     * Create request for new lane activation via the TRIPOS.ACTIVATE subroutine
     */
	private String setTriPosNewLaneRequest() {
		// The subroutine takes five arguments. Arguments 2 to 4 carry the lane id, terminal id and
		// activation code. After the call, argument 0 holds an error message (empty on success)
		// and argument 1 the request body.
		EclipseSubroutine subr = new EclipseSubroutine("TRIPOS.ACTIVATE", 5);
		subr.setArg(2, laneId);
		subr.setArg(3, terminalId);
		subr.setArg(4, activationCode);
		try {
			subr.call();
		} catch (SessionException se) {
			// Any text starting with "Error" makes executeLaneAction treat the request as failed
			// and return that text to the caller.
			triPosResponse = "Error: Failed to complete subroutine call to TRIPOS.ACTIVATE.";
			return triPosResponse;
		}

		String errorMessage = subr.getArg(0);
		if (!errorMessage.isEmpty()) {
			triPosResponse = "Error: " + errorMessage;
			return triPosResponse;
		}

		return subr.getArg(1);		
	}
	
	public void setCancellTransaction(boolean cancel) {
		cancelled = cancel;
	}

	public String getJSONResponse() {
		// Empty before any capture response arrives, such as after a configuration or request
		// error; otherwise it is the raw body of the last response.
		if (response != null) {
			return response.getXmlResponse();
		}
		return "";
	}
	
	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}
	
}
