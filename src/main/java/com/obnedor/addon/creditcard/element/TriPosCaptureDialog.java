/*
 * Shows a wait panel while a signed HTTP request to the card payment service runs on a background
 * worker, then closes itself. frameOpened starts a SwingWorker that calls capture, which builds
 * headers from the request, logs the request, sends the body, reads the reply into a
 * TriPosResponse and writes failures to the order change log. A Force Stop button, enabled after a
 * delay read from a control record, asks for confirmation through a DialogBoxWorker; a Yes answer
 * records the wait time, sets captureCancelled and closes the window. The background worker then
 * logs the late reply and sends messages about it. Closing the window directly is refused with a
 * warning, and callers read getResponse, isCaptureCancelled and getLogRequest afterwards.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.tripos.TriPosAuthorizationHeader;
import com.obnedor.addon.creditcard.tripos.TriPosErrorType;
import com.obnedor.addon.creditcard.tripos.TriPosHeader;
import com.obnedor.addon.creditcard.tripos.TriPosLogging;
import com.obnedor.addon.creditcard.tripos.TriPosRequest;
import com.obnedor.addon.creditcard.tripos.TriPosResponse;
import com.obnedor.addon.creditcard.tripos.TriPosResponseStatus;
import com.obnedor.messaging.MessageDispatcher;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * This class opens a dialog that waits for the card or payment capture
 * on the PIN Pad device.
 * 
 */

public class TriPosCaptureDialog extends ContentPane implements
		java.awt.event.ActionListener {
	private static final long serialVersionUID = 1L;
	private final static Logger LOGGER = Logger.getLogger(TriPosCaptureDialog.class.getName());
	/**
	 * Passed to the button as its label and compared with the action command in actionPerformed,
	 * so both uses must keep the same string.
	 */
	private final static String FORCE_STOP_OPT = "<html><p style=\"font-size:0.9em\">Force Stop</p><html>";
	/**
	 * Sent to getRequestHeader as the version value of the signed headers.
	 */
	private final String VERSION = "1.0";
	/**
	 * Set only by a confirmed Force Stop; the background worker reads it after capture returns to
	 * decide whether the late reply needs extra logging.
	 */
	private boolean captureCancelled;
	private boolean testMode;
	private String OID;
	private EButton force_stop;
	private TriPosRequest request;
	private TriPosResponse response;
	private TriPosTransactionType trans_type;
	/**
	 * Milliseconds between startingTime and the confirmed Force Stop; for example a start at 1000
	 * and a confirmation at 46000 logs a wait of 45000.
	 */
	private long waitingTime = 0;
	private long startingTime = 0;
	private String accountId;
	private final String FORCE_STOP_MSG = "Force Stop requested while waiting for response from triPOS. Unable to confirm payment completion.";
	private final String PAYMENT_NOT_RECORDED = "Caution!: Payment was approved, but no transaction was created in Eclipse.";
	
	/**
	 * Handle returned by TriPosLogging.logRequest in capture; every later logResponse call passes
	 * it so the reply log is paired with the request.
	 */
	private EDynArray logRequest;
	/**
	 * Holds the confirmation or warning worker that is still running; listeners clear it when it
	 * finishes, and the capture worker cancels it before closing the window.
	 */
	private DialogBoxWorker dialogWorker;
	private javax.swing.Timer forceStopTimer;
	/**
	 * Delay in milliseconds before Force Stop can be pressed; zero or less leaves the button
	 * enabled and creates no timer.
	 */
	private int forceStopTime;

	/**
	 * Only stores the inputs and builds the panel; the request is not sent until frameOpened runs.
	 */
	public TriPosCaptureDialog(String oid, TriPosRequest request,
			boolean testMode, TriPosTransactionType trans_type, String accountId) {
		super();

		this.request = request;
		this.OID = oid;
		this.testMode = testMode;
		this.trans_type = trans_type;
		this.accountId = accountId;
		this.title = "Chip & PIN Card Capture";
		this.setHelpID("TriPos_Capture");
		initContent();
	}

	/**
	 * Create the user interface for the content panel
	 */
	@Override
	public void initContent() {

		this.setLayout(new BorderLayout(0, 5));

		//Create Buttons
		force_stop = new EButton("force_stop_btn", FORCE_STOP_OPT);
		force_stop.addActionListener(this);

		//Reads additional control file settings
		EDynArray AdditionalSettings = Tools.readControlRecord("TRIPOS.MAINT.ADDITIONAL.SETTINGS");
		// The control record holds seconds, so a stored 30 becomes 30000 ms.
		forceStopTime = AdditionalSettings.get(1,0).toInt()*1000;
		// The button starts disabled and the timer re-enables it; the timer is started in capture
		// just before the reply is awaited, so the delay counts from the send.
		if(forceStopTime > 0){
			force_stop.setEnabled(false);
			forceStopTimer = new javax.swing.Timer(forceStopTime, new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					force_stop.setEnabled(true);
					forceStopTimer.setRepeats(false);
				}
			});
		}
		//Load the images
		ImageIcon pinPadIcon = ImageLoader.getImageIcon("isc250.png");
		ImageIcon waitIcon = ImageLoader.getImageIcon("loader.gif");

		String captionText1 = "";
		String captionText2 = "";
		String captionText3 = "";
		String captionText4 = "";

		// Payment-account creation gets card capture wording; every other transaction type gets
		// payment capture wording.
		if (trans_type.equals(TriPosTransactionType.CREATE_PAYACC_TRANSACTION)) {
			captionText1 = "<html><b><p style=\"font-size:1.2em\">Waiting for Card Capture <br>"
					+ "on PIN Pad device...</p></html>";
			captionText2 = "<html>Cardholder should follow <br>"
					+ "instructions on the PIN Pad <br>"
					+ "to capture their card.</html>";
		} else {
			captionText1 = "<html><b><p style=\"font-size:1.2em\">Waiting for Payment Capture <br>"
					+ "on PIN Pad device...</p></html>";
			captionText2 = "<html>Cardholder should follow <br>"
					+ "instructions on the PIN Pad <br>"
					+ "to complete the transaction.</html>";
		}
		captionText3 = "<html><p style=\"color:red; font-size:1em\"><b>To cancel the transaction, use the Cancel button on the reader.</b></p></html>";
		captionText4 = "<html><p style=\"font-size:0.9em\">Use only if device non responsive. Payment success <br>"
			+ " or failure will not be recorded in Eclipse. Follow up with <br>"
			+ " Vantiv to confirm.</p></html>";
		// add these to the panel
		JLabel padImage = new JLabel(pinPadIcon);
		JLabel waitImage = new JLabel(waitIcon);
		JLabel caption1 = new JLabel(captionText1);
		JLabel caption2 = new JLabel(captionText2);
		JLabel caption3 = new JLabel(captionText3);
		JLabel caption4 = new JLabel(captionText4);
	
		
		// North holds the spinner and main caption, center the instructions and device image, and
		// south the cancel hint above the Force Stop button with its warning.
		JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

		// add the wait image and caption to the panel
		JPanel north = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		north.add(waitImage);
		north.add(caption1);
		
		JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));;
		center.add(caption2);
		center.add(padImage);

		// add the cancel hint and the force stop button
		JPanel south = new JPanel();
		south.setLayout(new BorderLayout(5, 5));

		JPanel southtop = new JPanel();
		southtop.add(caption3);
		JPanel southcenter = new JPanel();
		southcenter.add(force_stop);
		southcenter.add(caption4);
		
		south.add(southtop, BorderLayout.NORTH);
		south.add(southcenter, BorderLayout.CENTER);
		
		panel.add(north, BorderLayout.NORTH);
		panel.add(center, BorderLayout.CENTER);
		panel.add(south, BorderLayout.SOUTH);


		// Display the panel on the screen
		this.add(panel);
	}

	/**
	 * 
	 * Prevent the window from being closed and warn the user to use the reader instead
	 */
	public boolean windowCloseAllowed() {
			// Always refuses the close; the warning runs in a worker so this method returns at
			// once and the capture keeps running.
			dialogWorker = new DialogBoxWorker(DialogBoxWorker.WARNING);
			dialogWorker.execute();
			// On DONE the field is cleared, so the capture worker has nothing left to cancel.
			dialogWorker.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event){
					switch(event.getPropertyName()){
						case "state":
							switch((SwingWorker.StateValue)event.getNewValue()){
								case DONE:
									dialogWorker = null;
								break;
							}
						break;
					}
				}
			});

			// The window can only be closed through closeWindow, either by the capture worker or
			// by a confirmed Force Stop.
			return ( false );
	}

	/**
	 * 
	 * Make the one time call to perform actions within the overall session
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		// Start a swing worker to process the payment in the background
		javax.swing.SwingWorker<Void,Void> worker = new javax.swing.SwingWorker<Void,Void>(){

			// The blocking HTTP call runs off the event thread, so the dialog stays responsive and
			// Force Stop can be pressed during the wait.
			@Override
			protected Void doInBackground() throws Exception {
				//Make request
				capture(null);

				//Process force stop
				if(TriPosCaptureDialog.this.isCaptureCancelled()){
					String logMessage = FORCE_STOP_MSG + " Wait time (ms): " + TriPosCaptureDialog.this.waitingTime + ".\n";
					String statusCode =  TriPosCaptureDialog.this.response.getStatusCode();
					String changeLogMsg = "";
					EDynArray logParams = new EDynArray();
					String description="";
					
					// A technical error is logged on its own first, before the approval checks
					// below.
					if(TriPosCaptureDialog.this.response.getHasError()){
						logMessage += TriPosCaptureDialog.this.response.getTechErrorMsg();
						logParams.set(1, TriPosCaptureDialog.this.response.getXmlResponse());
						logParams.set(2, logMessage);
						TriPosLogging.logResponse(logParams, logRequest);
					}
					// Without a processor raw response, approval is judged by
					// isRequestApprovedByProcessor; with one, by the sale response; an approval in
					// either branch means money moved with no record, so the not-recorded message
					// is sent.
					if(TriPosCaptureDialog.this.response.getProcesorRawResponse().isEmpty()){
						if(TriPosCaptureDialog.this.response.isRequestApprovedByProcessor()){
							sendPaymentNotRecordedMessage();
						}else{
							description = TriPosResponseStatus.getDescription(statusCode);
							// Status code plus its description, falling back to the processor log
							// when no description exists; for a code with an empty description
							// this gives the code, ". " and the processor log text.
							changeLogMsg = statusCode + ". "+(description.isEmpty()?TriPosCaptureDialog.this.response.getLogProcessor():description);
							logMessage += TriPosErrorType.NO_RAW_RESPONSE.getTechErrorMsg() + " Status Code:" + statusCode+". "+ description + "\n"
								+ TriPosCaptureDialog.this.response.getDeveloperMessage() + "\n" +  TriPosCaptureDialog.this.response.getLogProcessor();
							TriPosCaptureDialog.this.addCommentChangeLog(changeLogMsg);
							
							//Log Raw Response
							logParams.set(1, TriPosCaptureDialog.this.response.getXmlResponse());
							logParams.set(2, logMessage);
							TriPosLogging.logResponse(logParams, logRequest);
						}
					}else{
						if(TriPosCaptureDialog.this.response.getSaleResponse().getIsApproved()){
							sendPaymentNotRecordedMessage();
						}else{
							description = TriPosResponseStatus.getDescription(statusCode);
							changeLogMsg = "**** " + TriPosCaptureDialog.this.response.getStatusCode()+ " **** "+(description.isEmpty()?TriPosCaptureDialog.this.response.getLogProcessor():description);
							// The processor log is appended only when a description exists, since
							// otherwise changeLogMsg already carries it.
							logMessage += changeLogMsg + "\n" + TriPosCaptureDialog.this.response.getDeveloperMessage() + "\n"+ (description.isEmpty() == false?TriPosCaptureDialog.this.response.getLogProcessor():"");
							TriPosCaptureDialog.this.addCommentChangeLog(changeLogMsg);
							
							//Log Raw Response
							logParams.set(1, TriPosCaptureDialog.this.response.getXmlResponse());
							logParams.set(2, logMessage);
							TriPosLogging.logResponse(logParams, logRequest);
						}
					}
				}

				// Cancels a confirmation or warning still on screen so it does not outlive the
				// window.
				if(dialogWorker != null){dialogWorker.cancel(true);}
				//Close process window
				TriPosCaptureDialog.this.closeWindow(false);

				return null;
			}
			
		};
		
		worker.execute();
	}
	
	/**
	 * Writes the not-recorded caution to the change log, sends it with order ID, account ID and
	 * approval details to the current user, prefixed with the Force Stop text when cancelled, and
	 * logs the same text against logRequest; response must already be set by capture.
	 */
	public void sendPaymentNotRecordedMessage(){
		boolean forceStop = isCaptureCancelled();
		addCommentChangeLog(PAYMENT_NOT_RECORDED);
		String sendMsg = PAYMENT_NOT_RECORDED + "\nOID: " + OID + "\nAccount ID: "+accountId+"\n" +response.getApprovalInformation();
		MessageDispatcher.sendMessage("Phantom", EclipseSession.getUserID(), "MESSAGE", (forceStop?FORCE_STOP_MSG + "\n":"")
					+sendMsg, new EDynArray());
		String logMessage = (forceStop?FORCE_STOP_MSG + " Wait time (ms): " + TriPosCaptureDialog.this.waitingTime + ".\n":"")+sendMsg;
		EDynArray logParams = new EDynArray();
		logParams.set(1, response.getXmlResponse());
		logParams.set(2, logMessage);
		TriPosLogging.logResponse(logParams, logRequest);
	}
	
	
	/**
	 * 
	 * This method handles the events that occur on the dialog
	 */
	public void actionPerformed(ActionEvent e) {
		// Only the Force Stop button is handled; the confirmation answer arrives later through the
		// worker's state listener.
		if (e.getActionCommand().equals(FORCE_STOP_OPT)) {
			dialogWorker = new DialogBoxWorker(DialogBoxWorker.CONFIRM);
			dialogWorker.execute();
			dialogWorker.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event){
					switch(event.getPropertyName()){
						case "state":
							switch((SwingWorker.StateValue)event.getNewValue()){
								case DONE:
									int resp =-1;
									if(dialogWorker != null){
										resp = dialogWorker.getCancelResp();
										// 6 is the "Yes" answer of the confirmation dialog
										if(resp == 6){
											// Elapsed time since capture started waiting for the
											// reply.
											waitingTime = System.currentTimeMillis() - startingTime;
											addCommentChangeLog(FORCE_STOP_MSG);
											// The flag is set before the window closes, so the
											// capture worker sees it once its HTTP call returns.
											setCaptureCancelled(true);
											closeWindow(false);
										}
										dialogWorker = null;
									}
								break;
							}
						break;
					}
				}
			});
			
		}
	}

	/**
	 * Return the response object from the trans-action
	 * 
	 */
	public TriPosResponse getResponse() {
		return response;
	}

	
	/**
	 * Returns if the capture was cancelled.
	 */
	public boolean isCaptureCancelled() {
		return captureCancelled;
	}

	
	/**
	 * Sets the capture cancelled status.
	 */
	private void setCaptureCancelled(boolean cancelled) {
		captureCancelled = cancelled;
	}

	/**
	 * Return the logged request of the trans-action
	 * 
	 */
	public EDynArray getLogRequest() {
		return logRequest;
	}

	// add comment to the order change log
	// ------------------------------------------------------------------------
	public void addCommentChangeLog(String comment) {
		// The subroutine takes four arguments, of which only the order ID in slot 0 and the
		// comment in slot 2 are filled; a failure is logged rather than thrown, so callers in the
		// worker carry on.
		try {
			EclipseSubroutine sub = new EclipseSubroutine("OE.ADD.COMMENT",4);
			sub.setArg(0, OID);
			sub.setArg(2, comment);
			sub.call();
		} catch (SessionException e) {
			LOGGER.error("Cannot update the order change log: " + comment, e);
		}
		// The comment is also written to the application log whether or not the subroutine
		// succeeded.
		LOGGER.info(comment);
	}

	/**
	 * Send the request to triPOS and store the response
	 * 
	 * @param method
	 */
	public void capture(String method) {
		HttpURLConnection conn = null;
		StringBuilder resp = new StringBuilder();
		String line = "";
		String responseMsg = "";
		int responseCode = 0;

		// frameOpened passes null, so the request is sent as POST.
		method = (method == null) ? "POST" : method;
		try {
			/**
			 * opening the connection
			 */
			URL url = new URL(request.getURL());
			conn = (HttpURLConnection) url.openConnection();

			// Two minutes to connect; no read timeout is set, so the wait for the reply lasts as
			// long as the device takes.
			conn.setConnectTimeout(120000);
			
			conn.setRequestMethod(method);

			// Set the appropriate header fields in the request header.
			TriPosHeader hdrRequest = request.getRequestHeader(conn.getRequestProperties(), url.toURI(), method, TriPosAuthorizationHeader.Algorithm.TP_HMAC_SHA1, VERSION
					, testMode);
			HashMap<String, String> keyValueSet = hdrRequest.getKeyValueSet();
			for (String keyHeader : keyValueSet.keySet()) {
				conn.setRequestProperty(keyHeader, keyValueSet.get(keyHeader).trim());
			}
			
			// The request is logged before sending, and the returned handle is kept for pairing
			// later reply logs.
			EDynArray params = new EDynArray();
			params.set(1, request.getRequestBody());
			params.set(2, hdrRequest.toString() );
			params.set(3, request.getURL());
			logRequest = TriPosLogging.logRequest(params);
			
			// Write the body of the request.
			if (method.compareToIgnoreCase("GET") != 0) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				OutputStreamWriter wr = new OutputStreamWriter(out);
				wr.write(request.getRequestBody());
				wr.close();
			}

			// Taken after the body is written, so waitingTime measures only the wait for the
			// reply.
			startingTime = System.currentTimeMillis();
			
			try{
				//Starts force stop timer.
				if(forceStopTime > 0) forceStopTimer.start();
				
				responseCode = conn.getResponseCode();
				responseMsg = conn.getResponseMessage();
				// Handle response body.
				InputStream in;
				// Codes below 400 read the normal stream and others the error stream, so a 404
				// reply body is still read and parsed.
				if (conn.getResponseCode() < 400) {
					 in = conn.getInputStream();
				} else {
					 in = conn.getErrorStream();
				}
	
				BufferedReader rd = new BufferedReader(new InputStreamReader(in));
	
				// Lines are joined without separators.
				while ((line = rd.readLine()) != null) {
					resp.append(line);
				}
	
				rd.close();
				
				//Get response
	            response = new TriPosResponse(resp.toString(), responseCode, responseMsg, this.trans_type);
	            if (response.getHasError()) {
	                addCommentChangeLog(response.getErrorMessage());
	            }
	        }catch (Exception e) {
	        	TriPosErrorType error = TriPosErrorType.COMMUNICATION_ERROR;
	        	response = new TriPosResponse(resp.toString(),responseMsg, responseCode, error, e);
	        	addCommentChangeLog(response.getErrorMessage());
	        	LOGGER.error(response.getTechErrorMsg());
	        }
	        
		} catch (Exception e) {
			TriPosErrorType error = TriPosErrorType.REQUESTING_ERROR;
	    	response = new TriPosResponse(resp.toString(), responseMsg, responseCode, error, e);
	    	addCommentChangeLog(response.getErrorMessage());
	    	LOGGER.error(response.getTechErrorMsg());
	    	
	    } finally {
			// Releases the connection on success and failure alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * EclipseOptionPane Class customization to open windows with focus
	 *
	 */
	private static class CustomizeEclipseOptionPane extends EclipseOptionPane{

		private static final long serialVersionUID = 1L;
		private int return_value;
	
		/**
		 * A select_opt of 1 focuses No and any other value focuses Yes; the result is 6 for Yes, 1
		 * for No, and 0 when no button set it.
		 */
		public static int showConfirmDialog(final String help_id, ContentPane parent, Object message, String title, int message_type, final int select_opt){
			final CustomizeEclipseOptionPane pane = new CustomizeEclipseOptionPane();
			pane.setHelpID( help_id );
			pane.setName( help_id );
			pane.setTitle( title );
			pane.createMessageType( message_type );
			pane.createMessage(message);
			pane.createButtons();
			
			pane.setFocusable(true);
			pane.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent arg0) {
					
				}
	
				@Override
				public void focusGained(FocusEvent arg0) {
					String nameButton = "Yes";
					if(select_opt == 1 ) nameButton = "No";
					// Searches only direct JPanel children for a button whose name matches those
					// set in createButtons.
					for (Component comp : pane.getComponents()) {
						if (!(comp instanceof JPanel)) continue;
						for (Component btn : ((JPanel) comp).getComponents())
							if(btn.getName().equals(nameButton)){
								btn.setFocusable(true);
								btn.requestFocusInWindow();
							}
					}
				}
			});
			
			EclipseWindowController.showDialog( parent, pane, true );
			return pane.return_value;
		}
	
		private void createButtons(){
			JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
			// These names are what the focus listener matches when choosing the button to focus.
			EButton y    = createYesButton();		y.setName("Yes");
			EButton n    = createNoButton();		n.setName("No");
			panel.add( y );
			panel.add( n );
			addOneHitAction( panel, y );
			addOneHitAction( panel, n );
	
			add( panel, BorderLayout.SOUTH );
		}
	
		/**
		 * Commands other than the two answers leave return_value unchanged but still close the
		 * pane.
		 */
		public void actionPerformed(ActionEvent evt){
			String command = evt.getActionCommand();
	
			if(command.equals("yes_pressed"))
				return_value = 6;
			else if(command.equals("no_pressed"))
				return_value = 1;
	
			this.closeWindow();
		}
	}
	
	/**
	 * Background worker that shows the force stop confirmation or the close warning
	 *
	 */
	
	public class DialogBoxWorker extends javax.swing.SwingWorker<Void,Void>{
		/**
		 * Selects whether doInBackground shows the Force Stop confirmation or the close warning.
		 */
		public final static int CONFIRM = 1; public final static int WARNING = 2;	   
	    /**
	     * Stays -1 until the confirmation is answered; a WARNING worker never changes it.
	     */
	    private int type, cancelResp = -1;
	    
		public DialogBoxWorker(int type){
			this.type = type;
		}
		
		public int getCancelResp(){
			return this.cancelResp;
		}

	    @Override
		protected Void doInBackground() throws Exception {
			String message = "";
			// Auth-only and sale share the same text; a transaction type not listed leaves the
			// message empty.
			if(type == CONFIRM){
				switch(trans_type){
					case AUTH_ONLY_TRANSACTION:
						message = "<html><p>" + "Force Stop affects the ability of Eclipse to create<br>"
								+ "a&nbsp;&nbsp;successful payment. It will not stop a payment<br>"
								+ "already in process from being created with Vantiv."
								+ "<br>" + "<b>Are you sure you want to Force Stop?</b></p></html>";
						break;
					case SALE_TRANSACTION:
						message = "<html><p>" + "Force Stop affects the ability of Eclipse to create<br>"
						+ "a&nbsp;&nbsp;successful payment. It will not stop a payment<br>"
						+ "already in process from being created with Vantiv."
						+ "<br>" + "<b>Are you sure you want to Force Stop?</b></p></html>";
						break;
					case CREATE_PAYACC_TRANSACTION:
						message = "<html><p>"
								+ "Force Stop&nbsp;&nbsp;affects the ability of&nbsp;&nbsp;Eclipse not&nbsp;&nbsp;to save<br>"
								+ "the credit card information. This stop does not affect<br>"
								+ "processes already in progress with Vantiv."
								+ "<br>" + "<b>Are you sure you want to Force Stop?</b></p></html>";
						break;
					case REFUND_TRANSACTION:
						message = "<html><p>" + "Force Stop affects the&nbsp;&nbsp;ability of Eclipse to create a<br>"
								+"successful refund. It will not stop a refund already in<br>"
								+"process from being created with Vantiv." + "<br>"
								+ "<b>Are you sure you want to Force Stop?</b></p></html>";
					break;
				}
				// Message type 3 and select option 1, so No has focus when the confirmation opens.
				cancelResp = CustomizeEclipseOptionPane.showConfirmDialog("cancelConfirmation", TriPosCaptureDialog.this,
				message, "Card Capture", 3, 1);
			}else if(type == WARNING){
				
				message = "<html>Allow the customer to finish the transaction on the PIN pad<br>"
								+ "device. If you&nbsp;&nbsp;need to cancel the transaction process, use <br>"
								+ " the Cancel button on the reader.</html>";
				// Only informs the user; no answer is recorded, and the window stays open.
				EclipseOptionPane.showWarningMessage("warningNotClose", TriPosCaptureDialog.this, message,
								TriPosCaptureDialog.this.getTitle());
			}
			return null;
		}
	}
}
