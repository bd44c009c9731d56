/*
 * Keeps one process-wide WebSocket to the payment device hub and turns its asynchronous text
 * messages into a blocking request/response call. The constructor reads the hub URI table and this
 * workstation's device record to choose a cloud mode and socket URI. sendCommand opens the socket
 * if needed, sends one request body and waits until the listener's message handling fills that
 * request's response body or the timeout passes. The socket, active request, UUID and
 * claim/authorization flags are static, so all instances share one connection and one in-flight
 * transaction: webSocketLock serializes transactions and responseLock guards the hand-off between
 * sender and listener.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.SessionListener;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.networkmonitor.SubroutineCallStats;
import com.intuit.dms.framework.logging.Logger;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EPAWebSocket {
	private static final Logger LOGGER = Logger.getLogger(EPAWebSocket.class);

	/**
	 * Only loads configuration; nothing connects until initSocket or the first sendCommand.
	 */
	public EPAWebSocket(EPAProcessing epaProcessing, boolean isCardPresent) {
		this.epaProcessing = epaProcessing;
		epa_hub_uris = getEPACloudModeData();
		setCloudMode(isCardPresent);
	}

	/**
	 * createSocket closes any current socket first, so calling this replaces a live connection
	 * rather than adding a second one.
	 */
	public void initSocket() {
		createSocket();
	}

	/**
	 * Returns whatever response body the listener stored on this request; if it is still blank
	 * after the wait (timeout, interrupt, or a wake-up without a body), the socket is closed and
	 * EPAException is thrown.
	 */
	public String sendCommand(EPARequest request) throws EPAException {
		if (webSocket == null) {
			initSocket();
		}
		// isManualAbort is reset so the listener may send one abort of its own for this
		// transaction; abortTransaction sets it back to true.
		retryTransaction = false;
		isManualAbort = false;
		synchronized (webSocketLock) {// waits while the current transaction is processed
			String requestBody = request.getRequestBody();
			final EPARequestType transactionType = request.getTransactionType();
			// set required object before send message in case receive message arrives before we finish
			uuid = getTransactionUUID(requestBody);
			expectedEpaRequestType = transactionType;
			// Sending while holding responseLock means onText cannot run processMessage until
			// wait() releases the lock, so a fast reply cannot notify before this thread is
			// waiting.
			synchronized (responseLock) {
				activeRequest = request;
				webSocket.sendText(activeRequest.getRequestBody(), true);
				try {
					// wait returns once on any notifyAll, a spurious wake-up or the 360000 ms (six
					// minute) timeout; there is no loop, so every return is judged only by whether
					// the body is blank.
					responseLock.wait(TIME_OUT_REQUEST);
				} catch (InterruptedException e) {
					// Ignored
				}
				
				// From here on, later messages for this transaction find no active request and
				// take that path in processMessage.
				activeRequest = null;
				if (request.getResponseBody().isBlank()) {
					String errorMsg = "Empty response body";
					LOGGER.error(errorMsg);
					closeSocket();
					responseLock.notifyAll();
					webSocketLock.notifyAll();
					throw new EPAException(errorMsg);
				}
			}
			return request.getResponseBody(); // Returns the transaction response, may be Json error
		}
	}

	/**
	 * One listener serves every socket this instance builds; the text buffer collects fragments
	 * across onText calls until a call with last set completes the message.
	 */
	WebSocket.Listener listener = new WebSocket.Listener() {
		StringBuilder text = new StringBuilder();

		@Override
		public CompletionStage<String> onText(WebSocket webSocket, CharSequence message, boolean last) {
			// Processing under responseLock lets processMessage call notifyAll, which requires
			// owning the monitor, and keeps activeRequest stable while sendCommand may be reading
			// it.
			synchronized (responseLock) {
				String completeMessage = "";
				text.append(message);
				LOGGER.info("Received text: " + text);
				if (last) {
					completeMessage = text.toString();
					// clear the buffer
					text = new StringBuilder();
					// process message here
					processMessage(completeMessage);
				}

				// The JDK WebSocket delivers messages only on demand, so without this request no
				// further onText calls arrive; returning null lets the message be released at
				// once.
				webSocket.request(1);
			}
			return null;
		}

		@Override
		public CompletionStage<?> onPong(WebSocket webSocket, ByteBuffer message) {
			LOGGER.info("Pong: " + message);
			return WebSocket.Listener.super.onPong(webSocket, message);
		}

		@Override
		public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
			LOGGER.info("WebSocket Closed: " + reason);
			// A closed socket loses both its claim and authorization, so the next transaction must
			// set them up again.
			webSocketIsCPClaimed = false;
			webSocketAuthorized = false;
			// Only the current socket is cleared, so a late close from an older socket does not
			// discard a newer one.
			if (EPAWebSocket.webSocket == webSocket) EPAWebSocket.webSocket = null;
			return WebSocket.Listener.super.onClose(webSocket, statusCode, reason);
		}

		@Override
		public void onError(WebSocket webSocket, Throwable error) {
			LOGGER.info("Websocket Error", error);
			webSocketIsCPClaimed = false;
			// Authorization is dropped only when both directions are closed; a half-open socket
			// keeps it.
			if (webSocket.isOutputClosed() && webSocket.isInputClosed()) {
				webSocketAuthorized = false;
			}
			try {
				// Restarts the device agent process, pauses 10 seconds, then reinitializes
				// processing; an interrupt, an IOException or an init failure is rethrown as
				// RuntimeException from this callback.
				EPAProcessing.restartProcessImpl();
				Thread.sleep(10000);
			} catch (InterruptedException ex) {
				LOGGER.error("Error while waiting for Device Agent Restart", ex);
				throw new RuntimeException(ex);
			} catch (IOException ex) {
				LOGGER.error("Error while waiting for Device Agent Restart", ex);
				throw new RuntimeException(ex);
			}

			try {
				epaProcessing.init();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}

		}

		// The checks run in a fixed order: device release, remote abort, foreign UUID, no active
		// request, error, signature form or status, expected result, then authentication-status. A
		// message matching none of them leaves the sender waiting.
		private void processMessage(String completeMessage) {

			String command = Tools.uniString(processCommand(completeMessage));
			String status = processStatusCode(completeMessage);

			// A device-claimed message carrying one of the release codes checked in
			// isDeviceRelease ends the active request with that message, clears the claim and
			// restarts the process.
			if (isDeviceRelease(command, completeMessage)) {
				if (activeRequest != null) {
					activeRequest.setResponseBody(completeMessage);
					logResponse(activeRequest.getTransactionType(), new StringBuilder(completeMessage), "");
				}
				webSocketIsCPClaimed = false;
				EPAProcessing.restartProcess();
				responseLock.notifyAll();
				return;
			}

			// Handles an abort reported by the device that this side did not send. The first one
			// stores the message on the waiting request and sends an ABORT_TRANSACTION request
			// without notifying, so the sender wakes when the abort request's own expected reply
			// arrives and then returns the stored abort message.
			if (isAbortTransaction(completeMessage) && !isManualAbort) {
				if (activeRequest != null && activeRequest.getResponseBody().isBlank()) {
					try {
						activeRequest.setResponseBody(completeMessage);
						logResponse(activeRequest.getTransactionType(), new StringBuilder(completeMessage), "");
						abortTransaction();
					} catch (EPAException e) {
					}
				} else {
					responseLock.notifyAll();
				}
				return;
			}

			// Skipped for form-displayed and provisional responses and when no uuid is tracked.
			// Example: tracked "A" and incoming "B" wakes the sender without a body, so it throws,
			// and the socket is closed on another thread once webSocketLock is free.
			if (!uuid.isBlank() && !command.equalsIgnoreCase("transaction-form-displayed")
					&& !command.equalsIgnoreCase("provisional-transaction-response")) {
				String transactionUuid = getTransactionUUID(completeMessage);
				if (!uuid.equals(transactionUuid) && !transactionUuid.isBlank()) {
					// Another transaction detected
					responseLock.notifyAll();
					closeSocketLater();
					return;
				}
			}

			if (activeRequest == null) {
				// WS closed already and no active request to process
				responseLock.notifyAll();
				return;
			}

			// Device errors always finish the request with the error JSON, which sendCommand
			// returns as a normal response.
			if (command.equalsIgnoreCase("error")) {
				// PDK Errors
				webSocketIsCPClaimed = false;
				activeRequest.setResponseBody(completeMessage);
				logResponse(expectedEpaRequestType, new StringBuilder(completeMessage), "");
				responseLock.notifyAll();
				return;
			}

			// Applies only while no signature is stored: an aborted form stores an empty signature
			// and wakes the sender; the wait-for-customer status keeps listening; a signature-only
			// request finishes with this message; any other request keeps it as the signature and
			// waits for a later message.
			if (command.equalsIgnoreCase("transaction-form-displayed")
					|| command.equalsIgnoreCase("transaction-form-aborted")) {
				if (activeRequest.getSignatureBody().isBlank()) {
					if (command.equalsIgnoreCase("transaction-form-aborted")) {
						activeRequest.setSignatureBody("");
						responseLock.notifyAll();
						return;
					}
					if (status.equals(EPASignatureResponseStatus.WAIT_FOR_CUSTOMER.getTransactionCode())) {
						// keep reading messages while waiting for the customer
					} else {
						if (activeRequest.getTransactionType() == EPARequestType.SIGNATURE_CAPTURE_ONLY) {
							activeRequest.setResponseBody(completeMessage);
							logResponse(expectedEpaRequestType, new StringBuilder(completeMessage), "");
							responseLock.notifyAll();
							return;
						}
						activeRequest.setSignatureBody(completeMessage);
						// Wait for another transaction-status message
					}
				}
			} else if (command.equalsIgnoreCase("transaction-status")) {
				// The purchase-card status only marks the request as level 3 compatible; the
				// message still goes on to the expected-result check.
				if (status.equals(EPAResponseStatus.PURCHASE_CARD.getTransactionCode())) {
					activeRequest.setLevel3Compatible(true);
				}
			}

			// Each request type names the command that completes it; a matching message becomes
			// the response.
			String expected_result = activeRequest.getTransactionType().getExpectedResult();
			if (command != null && command.equalsIgnoreCase(expected_result)) {
				activeRequest.setResponseBody(completeMessage);

				logResponse(activeRequest.getTransactionType(), new StringBuilder(completeMessage), "");
				responseLock.notifyAll();
				return;
			}
			// An authentication-status arriving during a non-authentication request ends that
			// request with the status message.
			if (command.equalsIgnoreCase("authentication-status")
					&& activeRequest.getTransactionType() != EPARequestType.AUTHENTICATION
					&& activeRequest.getTransactionType() != EPARequestType.CNP_AUTHENTICATION) {
				activeRequest.setResponseBody(completeMessage);
				logResponse(activeRequest.getTransactionType(), new StringBuilder(completeMessage), "");
				responseLock.notifyAll();
				return;
			}
		
		}

		// Yields the "command" value, or null when the text is not JSON or has no such key.
		private String processCommand(String message) {
			String command = null;
			try {
				JSONObject json = new JSONObject(message);
				command = json.getString("command");
			} catch (JSONException e) {
				// Ignored
				command = null;
			}
			return command;
		}

		// Same as processCommand but for "status_code"; null when absent or unparseable.
		private String processStatusCode(String message) {
			String command = null;
			try {
				JSONObject json = new JSONObject(message);
				command = json.getString("status_code");
			} catch (JSONException e) {
				// Ignored
				command = null;
			}
			return command;
		}

		// True only when "aborted" reads as "true" ignoring case; any parse failure counts as not
		// aborted.
		private boolean isAbortTransaction(String message) {
			boolean isAbort = false;
			String abort = "";
			try {
				JSONObject json = new JSONObject(message);
				abort = json.getString("aborted");
				if (abort.equalsIgnoreCase("true")) {
					isAbort = true;
				}
			} catch (JSONException e) {
				// Ignored
			}
			return isAbort;
		}

	};

	private void createSocket() {
		closeSocket();
		// A URI from the device record wins; otherwise the service URL is taken from the hub table
		// at the position Tools.locate returns for the current cloud mode.
		if (epa_ws_uri.isBlank()) {
			int sv_pos = Tools.locate(cloudMode, epa_hub_uris, 1, 1);
			epa_ws_uri = epa_hub_uris.get(SERV_URL_ATT, sv_pos).toString();
		}
		newBuilder(epa_ws_uri);
		// Registered once per socket life; when the session closes it sends a normal close on the
		// current socket and deregisters itself.
		if (sessionListener == null) {
			sessionListener = new SessionListener() {

				@Override
				public void subroutineCalled(SubroutineCallStats callStats) {
				}

				@Override
				public void sessionOpened() {
				}

				@Override
				public void sessionClosed() {
					LOGGER.info("Closing socket via Solar logoff...");
					webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "Solar Shutoff").join();
					EclipseSession.getInstance().removeSessionListener(sessionListener);
				}
			};
			// Adds a session listener to perform actions when Solar forces the log off
			EclipseSession.getInstance().addSessionListener(sessionListener);
		}
	}

	private void newBuilder(final String wsUrl) {
		synchronized (webSocketLock) {
			LOGGER.info("Creating socket...");
			// A new HttpClient is built for each socket; join blocks until the handshake completes
			// and throws CompletionException if it fails.
			webSocket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(wsUrl), listener).join();
		}
	}

	private void closeSocket() {
		synchronized (webSocketLock) {
			if (webSocket == null) {
				return;
			}
			LOGGER.info("Closing socket...");
			// Do not attempt to close if the socket is already being closed
			if (!webSocket.isOutputClosed() || !webSocket.isInputClosed()) {
				webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "Normal Closure").join();
				// Remove the session listener once we are done with the socket
				EclipseSession.getInstance().removeSessionListener(sessionListener);
				sessionListener = null;
			}
			webSocket = null;
			webSocketIsCPClaimed = false;
			webSocketAuthorized = false;
		}
	}

	private void closeSocketLater() {
		// Captures the socket now so the delayed close does nothing if a different socket has been
		// created meanwhile.
		final WebSocket current = webSocket;
		new Thread(() -> {
			synchronized (webSocketLock) {
				if (webSocket == current) {
					closeSocket();
				}
			}
		}).start();
	}

	private static void abortTransaction() throws EPAException {
		String json = EPATransaction.createTransactionAbort();
		EPARequest trans_abort = new EPARequest(json, EPARequestType.ABORT_TRANSACTION);
		// The abort request becomes the active one, so the reply matched in processMessage is the
		// abort's expected result.
		activeRequest = trans_abort;
		isManualAbort = true;
		LOGGER.error("Sent Abort Request: " + trans_abort.getRequestBody());
		// Storing the request log data lets the following logResponse be paired with this abort
		// request.
		logRequest(activeRequest.getTransactionType(), json);
		webSocket.sendText(trans_abort.getRequestBody(), true);
	}

	/**
	 * Stops a running transaction, releases any waiting threads and closes the
	 * socket.
	 */
	protected static void forceStop() {
		try {
			if (webSocket == null)
				return;
			// Cleared before waking the sender, so it sees no active request and listener messages
			// take the no-active-request path.
			activeRequest = null;
			LOGGER.info("Closing socket...");
			synchronized (responseLock) { // Used to notify the EPARequest being processed we are releasing awaits
				responseLock.notifyAll();
			}
			TimeUnit.SECONDS.sleep(1);
			synchronized (webSocketLock) { // Used to notify threads waiting on the socket lock
				webSocketLock.notifyAll();
			}
			// Do not attempt to close if the socket is already being closed
			if (webSocket != null && !webSocket.isOutputClosed()) {
				webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "Force Stop Transaction").join();
				// Remove the session listener once we are done with the socket
				EclipseSession.getInstance().removeSessionListener(sessionListener);
				sessionListener = null;
			}
			webSocket = null;
			webSocketIsCPClaimed = false;
			webSocketAuthorized = false;
		} catch (Exception e) {
			// Any failure here, including an interrupted sleep, is only logged.
			LOGGER.error(e, new InterruptedException());
		}
	}

	private EDynArray getEPACloudModeData() {
		epa_hub_uris = Tools.readControlRecord("EPA.CLOUD.URI");
		return epa_hub_uris;
	}

	public String getErrMsg() {
		return err_msg;
	}

	public String getWsUri() {
		return epa_ws_uri;
	}

	/**
	 * Attribute 1 holds the type name, 2 the JSON and 3 the error text; it is logged against the
	 * request data saved by the last logRequest.
	 */
	void logResponse(EPARequestType type, StringBuilder jsonResp, String errorMsg) {
		EDynArray logData = new EDynArray();
		logData.set(1, type.getName());
		logData.set(2, jsonResp);
		logData.set(3, errorMsg);
		EPALogging.logResponse(logData, logRequestData);
	}

	public static void setLogRequestData(EDynArray logRequest) {
		logRequestData = logRequest;
	}

	public String getDayToday() {
		return dayToday;
	}

	public void setDayToday() {
		dayToday = ToolsDateTime.getHostDate();
	}

	protected static boolean isWebSocketAuthorized() {
		return webSocketAuthorized;
	}

	protected static boolean isWebSocketIsCPClaimed() {
		return webSocketIsCPClaimed;
	}

	public static void setWebSocketAuthorized(boolean webSocketAuthorized) {
		EPAWebSocket.webSocketAuthorized = webSocketAuthorized;
	}

	protected static void setWebSocketIsCPClaimed(boolean webSocketIsCPClaimed) {
		EPAWebSocket.webSocketIsCPClaimed = webSocketIsCPClaimed;
	}

	protected static void resetReconnectAttempts() {
		reconnectAttemptsDone = 0;
	}

	public static boolean isRetryTransaction() {
		return retryTransaction;
	}

	private String getTransactionUUID(String request) {
		String requestUuid = "";
		try {
			JSONObject json = new JSONObject(request);
			// A top-level uuid is preferred over the nested one; blank is returned when neither
			// exists or the text is not JSON.
			if (json.has("uuid")) {
				requestUuid = json.getString("uuid");
			} else if (json.has("transaction_data")) {
				JSONObject transactionData = json.getJSONObject("transaction_data");
				requestUuid = transactionData.getString("uuid");
			}
		} catch (JSONException e) {
			String errorMsg = "Error parsing Json: " + request;
			LOGGER.error(errorMsg);
		}
		return requestUuid;
	}

	private void setCloudMode(boolean isCardPresent) {
		EPAFileConfiguration fileConfiguration = new EPAFileConfiguration();
		String hostName = "";
		EDynArray info = fileConfiguration.getWorkStationInfo();
		hostName = info.get(1).toString();
		EDynArray deviceInfo = getDeviceInfo(hostName);
		// Attributes 9 and 23 of the device record give the cloud mode and socket URI;
		// card-not-present overrides only the cloud mode, from EPA.CNP.MODE.
		cloudMode = deviceInfo.get(1, 9).toString();
		epa_ws_uri = deviceInfo.get(1, 23).toString();
		if (!isCardPresent) {
			EDynArray epa_cnp_environment = Tools.readControlRecord("EPA.CNP.MODE");
			cloudMode = epa_cnp_environment.get(1, CLOUD_MODE_ATT).toString();
		}
	}

	/**
	 * The subroutine takes three arguments: host name in, device record in the second, error text
	 * in the third. An error or SessionException returns an empty record.
	 */
	public EDynArray getDeviceInfo(String hostName) {
		EDynArray deviceInfo = new EDynArray();
		try {
			EclipseSubroutine subr = new EclipseSubroutine("EPA.GET.CONFIG", 3);
			subr.setArg(0, hostName); // Data Record ID
			subr.call();
			String err_msg = subr.getArg(2);// get 3rd arg
			// checking subroutine return message
			if (!err_msg.isBlank()) {
				LOGGER.error(err_msg, new InterruptedException());
				return deviceInfo;
			}
			deviceInfo = new EDynArray(subr.getArg(1));// get 2nd arg
		} catch (SessionException e) {
			e.printStackTrace();
			LOGGER.error("Error encountered while calling EPA.GET.CONFIG");
		}
		return deviceInfo;
	}

	private boolean isDeviceRelease(String command, String message) {
		// Only device-claimed messages can be a release, and only with one of the two listed
		// release codes.
		if (command.equalsIgnoreCase("device-claimed")) {
			String deviceStatus = "";
			try {
				JSONObject json = new JSONObject(message);
				deviceStatus = json.getString("device-release-code");
				// Claim and Release device commands
				if (deviceStatus.equalsIgnoreCase("13") || deviceStatus.equalsIgnoreCase("30")) {
					return true;
				}
			} catch (JSONException e) {
				deviceStatus = "";
				return false;
			}
		}
		return false;
	}

	/**
	 * The logged request data is kept statically so later responses are recorded against this
	 * request.
	 */
	private static void logRequest(EPARequestType type, String jsonRequest) {
		EDynArray logData = new EDynArray();
		logData.set(1, type.getName());
		logData.set(3, type.getEndPoint());
		logData.set(4, jsonRequest);
		EDynArray logRequest = EPALogging.logRequest(logData);
		setLogRequestData(logRequest);
	}

	/**
	 * Held for a whole transaction and for every socket create or close, so these never overlap.
	 */
	private static final Object webSocketLock = new Object();
	private static final Object responseLock = new Object();
	private static EPARequest activeRequest = null;
	private static WebSocket webSocket;
	private EDynArray epa_hub_uris;
	/**
	 * Milliseconds, six minutes.
	 */
	private static final int TIME_OUT_REQUEST = 360000;
	private EPARequestType expectedEpaRequestType = null;
	private static EDynArray logRequestData = new EDynArray();
	private String err_msg;
	private String epa_ws_uri;
	private static boolean webSocketIsCPClaimed = false;
	private static boolean webSocketAuthorized = false;
	private static String dayToday = "";
	private String cloudMode = "";
	protected EPAProcessing epaProcessing;
	/**
	 * Shared by all instances; blank disables the foreign-transaction check.
	 */
	protected static String uuid;
	protected static int reconnectAttemptsDone = 0;
	private static boolean retryTransaction = false;
	private static boolean isManualAbort = false;
	protected static String deviceAgentID = "";
	protected static SessionListener sessionListener;
	// EPA.CLOUD.URIs Attributes
	private final int CLOUD_MODE_ATT = 1;
	private final int HUB_URI_ATT = 2;
	private final int SERV_URL_ATT = 3;
	private final int ENABLE_ATT = 4;
	private final int PROD_MODE_ATT = 5;
	private final int MAX_RETRIES = 3;
}
