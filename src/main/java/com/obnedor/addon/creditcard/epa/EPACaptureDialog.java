/*
 * Shows a pane while an EPA card payment is sent and awaited, and records the outcome on the
 * order. When the frame opens, a background SwingWorker calls capture. capture initialises
 * EPAProcessing, logs the request, sends it and stores an EPAResponse or an error response, adding
 * order change-log comments through OE.ADD.COMMENT. Closing the window is always refused with a
 * warning popup. The Force Stop button asks for confirmation through a DialogBoxWorker; on Yes it
 * sets the cancelled flag that the capture worker reads after capture returns to log the status
 * and receipt details. The dialogWorker field is shared by both popups and the capture worker,
 * which cancels any popup still running before it closes the window.
 */
package com.obnedor.addon.creditcard.epa;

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

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * EPACaptureDialog is a modal window that shows the progress of capturing a
 * credit card payment.
 * 
 */
public class EPACaptureDialog extends ContentPane implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(EPACaptureDialog.class.getName());
	/**
	 * Used both as the Force Stop button label and as the action command that actionPerformed
	 * compares against.
	 */
	private static final String FORCE_STOP_OPT = "<html><p style=\"font-size:0.9em\">Force Stop</p><html>";

	/**
	 * Set only when a Force Stop is confirmed; the capture worker reads it after capture returns
	 * to decide whether to log the forced outcome.
	 */
	private boolean captureCancelled;
	private String OID;
	private EButton force_stop;

	private EPARequest request;
	private EPAResponse response;
	private EPARequestType trans_type;
	/**
	 * startingTime is stamped in capture right after sendCommand returns, and waitingTime is the
	 * current time minus startingTime at the moment a Force Stop is confirmed; both start at 0.
	 */
	private long waitingTime = 0, startingTime = 0;
	private String hostName;
	private final String FORCE_STOP_MSG = "Force Stop requested while waiting for response from EPA. Unable to confirm payment completion.";
    private final String PAYMENT_NOT_RECORDED = "Caution!: Payment was approved, but no transaction was created in Eclipse.";
	/**
	 * Result of EPALogging.logRequest in capture, passed to every later EPALogging.logResponse
	 * call; it stays null if init failed before the request was logged.
	 */
	private EDynArray logRequest;
	/**
	 * The popup worker currently running, or null; each listener clears it on DONE, and the
	 * capture worker cancels it before closing.
	 */
	private DialogBoxWorker dialogWorker;
	/**
	 * Selects the PIN pad or gateway captions and warning text, and is passed to EPAProcessing.
	 */
	private boolean isCardPresent=true;

	public EPACaptureDialog (final String oid,
							final EPARequest request, 
							final EPARequestType transType,
							final String hostName) 
	{
		// The four-argument form always treats the card as present.
		this(oid,request,transType,hostName,true);
	}
	
	/**
	 * Creates a new EPACapture
	 * 
	 */
	public EPACaptureDialog(final String oid, final EPARequest request, final EPARequestType transType, final String hostName, boolean isCardPresent) {
		this.request = request;
		this.OID = oid;
		this.trans_type = transType;
		this.hostName = hostName;
		this.isCardPresent=isCardPresent;
		// Set before initContent so that initContent can replace it with the card-not-present
		// title.
		this.title = "Chip & PIN Card Capture";
        
		this.setHelpID("EPA_Capture");
		// Only builds the layout; the capture itself does not start until frameOpened.
		initContent();
		
	}

	/**
	 * Render the Dialog layout and its components.
	 */
	@Override
	public void initContent() {

		setLayout(new BorderLayout(0,5));
		force_stop= new EButton("force_stop_btn", FORCE_STOP_OPT);
        force_stop.addActionListener(this);
		
		ImageIcon pinPadIcon = ImageLoader.getImageIcon("isc250.png");
		ImageIcon waitIcon = ImageLoader.getImageIcon("loader.gif");
		// Left empty for card-not-present, so captions 2 to 4 become labels with no text.
		String captionText1 = "", captionText2 = "", captionText3 = "", captionText4 = "";
		if(this.isCardPresent) {
			captionText1 = "<html><b><p style=\"font-size:1.2em\">Waiting for Payment Capture <br>on PIN Pad device...</p></html>";
			captionText2 = "<html>Cardholder should follow <br>instructions on the PIN Pad <br>to complete the transaction.</html>";
			captionText3 = "<html><p style=\"color:red; font-size:1em\"><b>To cancel the transaction, use the Cancel button on the reader.</b></p></html>";
			captionText4 = "<html><p style=\"font-size:0.9em\">Use only if device non responsive. Payment success <br> or failure will not be recorded in Eclipse. Follow up with <br> the corresponding processor to confirm.</p></html>";
		}else {
			// Card-not-present shows only the wait animation and the gateway caption.
			this.title = "EPA Card Not Present";
			pinPadIcon = ImageLoader.getImageIcon("");
			captionText1 = "<html><b><p style=\"font-size:1.2em\">Waiting for Payment Processing <br>on EPA Gateway...</p></html>";
			// Disabled as well as hidden, so no Force Stop can be requested for a card-not-present
			// capture.
			force_stop.setEnabled(false);
			force_stop.setVisible(false);
		}

		
		
		JLabel padImage = new JLabel(pinPadIcon);
		JLabel waitImage = new JLabel(waitIcon);
		JLabel caption1 = new JLabel(captionText1);
		JLabel caption2 = new JLabel(captionText2);
		JLabel caption3 = new JLabel(captionText3);
		JLabel caption4 = new JLabel(captionText4);


		// North holds the wait animation and main caption, center the cardholder hint and pad
		// image, south the red cancel hint above the Force Stop button and its caution text.
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel north = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		north.add(waitImage);
		north.add(caption1);
		JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		center.add(caption2);
		center.add(padImage);

		JPanel south = new JPanel();
		south.setLayout(new BorderLayout(5,5));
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
		add(panel);
		
		
	}

	/**
	 * Do not allow user to close window - must cancel instead.
	 */
	@Override
	public boolean windowCloseAllowed() {
		
		// Each close attempt starts a new warning popup worker; its listener clears dialogWorker
		// once the worker reaches DONE.
		dialogWorker = new DialogBoxWorker(DialogBoxWorker.WARNING);
        dialogWorker.execute();
        
        dialogWorker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				switch (event.getPropertyName()) {
					case "state":
						switch ((SwingWorker.StateValue) event.getNewValue()) {
							case DONE: {
								dialogWorker = null;
								break;
							}
							default:
								break;
						}
					default:
						break;
				}
			}
        });
		
		// Always false, so the window closes only through closeWindow, called by the capture
		// worker or a confirmed Force Stop.
		return false;
	}
	
	/**
	 * Starts the capture as soon as the dialog is visible to user.
	 * Logs the outcome if Force Stop was requested, then closes the window.
	 * @param evt the event when the window frame is opened.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {		
		
		// capture blocks until the payment response arrives, so it runs in doInBackground instead
		// of on the event thread.
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
            	String logMessage="";
            	String changeLogMsg="";
            	String description="";
            	EDynArray logParams=new EDynArray();
            	String statusCode="";
            	capture(null);
            	
	    		// Forced-stop path: with waitingTime 45000 the log text starts "…completion. Wait
	    		// time (ms): 45000." and grows with error and status details below.
	    		if(isCaptureCancelled()) {
	    			logMessage = FORCE_STOP_MSG + " Wait time (ms): " +waitingTime + ".\n";
	    			statusCode=response.getStatusCode();
	    
	    			// The technical error is appended to logMessage and logged here; the receipt
	    			// branch below extends that same text and logs it again.
	    			if(response.getHasError()) {
	    				
	    				logMessage = logMessage + response.getTechErrorMsg();
					
	    				logParams.set(1, trans_type.getName());
	    				logParams.set(2, logMessage);
	    				
	    				EPALogging.logResponse(logParams, logRequest);
	    				
	    			}
	    	
	    		// With status code S and description D, an empty raw receipt gives the change-log
	    		// text "S. D" plus the NO_RAW_RESPONSE message in the log; otherwise the change
	    		// log gets "**** S **** D".
	    		if(response.getRawReceipt().isEmpty()) {
	    				
	    				description=EPAResponseStatus.getDescription(statusCode);
	    				changeLogMsg = statusCode +"."+ " "+description;

	    				logMessage = logMessage + EPAErrorType.NO_RAW_RESPONSE.getTechErrorMsg()+ " Status Code:"+statusCode +"."+" "+description;
	    				
	    				addCommentChangeLog(changeLogMsg);
	    				logParams.set(1, trans_type.getName());
	    				logParams.set(2, logMessage);
	    				
	    				EPALogging.logResponse(logParams, logRequest); 
	    				
	    			} else {
	    				description=EPAResponseStatus.getDescription(statusCode);
	    				changeLogMsg = "**** "+response.getStatusCode()+" **** "+ description;
	    				logMessage = logMessage + changeLogMsg;

	    				addCommentChangeLog(changeLogMsg);
	    				logParams.set(1, trans_type.getName());
	    				logParams.set(2, logMessage);
    				
	    				EPALogging.logResponse(logParams, logRequest); 
	    			}
	    			
	    		}
            	// A warning or confirmation popup may still be running; cancel(true) interrupts
            	// its worker thread before the window is closed.
            	if (dialogWorker != null){
            		dialogWorker.cancel(true);
            	}
            	// Reached on every path, forced or not, from the background thread.
            	closeWindow(false);
            	  
                return null;        
            }
        };
        worker.execute();
       		
	}
	
  
	/**
	 * Requires response to be set by capture, since it is dereferenced. Adds the caution to the
	 * change log, messages the session user with the order ID, hostName and approval details
	 * (prefixed with FORCE_STOP_MSG when cancelled), then logs the same text with the wait time.
	 */
	public void sendPaymentNotRecordedMessage() {
		boolean forceStop= isCaptureCancelled();
		String logMessage="";

		addCommentChangeLog(PAYMENT_NOT_RECORDED);

		String sendMsg = PAYMENT_NOT_RECORDED + "\nOID: " + OID + "\nAccount ID: " + hostName + "\n"+response.getApprovalInformation();
		MessageDispatcher.sendMessage("Phantom", EclipseSession.getUserID(), "MESSAGE", (forceStop?FORCE_STOP_MSG+"\n":"")+sendMsg, new EDynArray());
    	
		logMessage = (forceStop?FORCE_STOP_MSG + " Wait time (ms): " + waitingTime + ".\n":"") + sendMsg;
    	EDynArray logParams = new EDynArray();
    	// Slot 1 holds the raw JSON response here, whereas the other logResponse calls put the
    	// transaction type name there.
    	logParams.set(1, response.getJsonResponse());
    	logParams.set(2, logMessage);
    	EPALogging.logResponse(logParams,logRequest);

    }
	
	/**
	 * capture reads request and trans_type, so this must be called before capture to send a
	 * different request.
	 */
	public void setNewRequest(EPARequest request, EPARequestType requestType){
		this.request = request;
		this.trans_type = requestType;
	}
	   
	@Override
	public void actionPerformed(ActionEvent e) {
        
		if (e.getActionCommand().equals(FORCE_STOP_OPT)) {
			
			// The confirmation runs in its own DialogBoxWorker; the listener acts only when that
			// worker reaches DONE.
			dialogWorker = new DialogBoxWorker(DialogBoxWorker.CONFIRM);
            dialogWorker.execute();
            
            dialogWorker.addPropertyChangeListener(new PropertyChangeListener() {
    			public void propertyChange(PropertyChangeEvent event) {
    				switch (event.getPropertyName()) {
    					case "state":
    						switch ((SwingWorker.StateValue) event.getNewValue()) {
    							case DONE: {
    								int resp = -1;
    								// The answer is read only while the field still refers to a
    								// worker; 6 means Yes, 1 means No, 0 means the dialog closed
    								// without a button, and -1 means no answer was recorded.
    								if (dialogWorker != null){
    									resp = dialogWorker.getCancelResp();
    									// 6 is returned when "Yes" was pressed
    									if (resp == 6) {
    										// The cancelled flag is set before the window closes,
    										// so the capture worker sees it once capture returns.
    										waitingTime = System.currentTimeMillis() - startingTime;
    										addCommentChangeLog(FORCE_STOP_MSG);
    										setCaptureCancelled(true);
    										EPAWebSocket.forceStop();   
    					    		    	
    										closeWindow(false);
    									}
    									
    									dialogWorker = null;
    								}
    								break;
    							}
    							default:
    								break;
    						}
    					default:
    						break;
    				}
    			}
            });
        	
		}
	}
	
	/**
	 * the response of EPA device
	 * 
	 * @return EPA payment response {@link EPAResponse}
	 */
	public EPAResponse getResponse() {
		// Null until capture has run.
		return response;
	}

	/**
	 * check if the capture was canceled
	 * 
	 * @return returns true if it was canceled
	 */
	public boolean isCaptureCancelled() {
		return captureCancelled;
	}

	/**
	 * 
	 * @param cancelled sets be cancelled or not the payment
	 */
	private void setCaptureCancelled(boolean cancelled) {
		
		this.captureCancelled=cancelled;
		
		
	}
	
	/**
	 * 
	 *    Log ID of Requested EPA transactions.
	 *
	 * @return EDynArray getLogRequest
	 */
	public EDynArray getLogRequest() {
		return logRequest;
	}
	

	/**
	 * Add a comment to the change log.
	 * 
	 * @param comment
	 *            The comment to be added
	 */
	public void addCommentChangeLog(final String comment) {
		try {

			// The subroutine takes four arguments; only slot 0 (the order ID) and slot 2 (the
			// comment) are filled. A SessionException is logged, and the comment is logged at info
			// level either way.
			final EclipseSubroutine sub = new EclipseSubroutine("OE.ADD.COMMENT", 4);
			sub.setArg(0, this.OID);
			sub.setArg(2, comment);
			sub.call();
		} catch (SessionException e) {
			LOGGER.error("Cannot update the order change log: " + comment,e);
		}
		LOGGER.info(comment);
		
	} 
	
	
    /**
     * Sends the EPA payment request and stores the resulting response.
     */
	public void capture(String method) {
		 EPAProcessing capture=new EPAProcessing(isCardPresent);;
		 String resp="";
		 try{	
	    	
	        // init returns blank text on success. "Auth Failed" marks the websocket as
	        // unauthorized; any other text marks the card reader as unclaimed, and either way
	        // response carries the error.
	        String errMsg=capture.init();
	        
	        if (! errMsg.isBlank()){
	        	
	        	if(errMsg.equals("Auth Failed")){
                    response= new EPAResponse(errMsg, EPAErrorType.AUTENTICATION_FAILED,null);
                	EPAWebSocket.setWebSocketAuthorized(false);
	        		
	        	}else{
	        	
	        		response= new EPAResponse(errMsg, EPAErrorType.CLAIM_FAILED,null);
	        		EPAWebSocket.setWebSocketIsCPClaimed(false);
	        	}
	        	
	            LOGGER.error("Server fault in EPA transaction: " + errMsg, new IllegalStateException(errMsg));
	            
	        }
	        else {
	        	// The request is logged before sending: slot 1 holds the type name, 3 the
	        	// endpoint, 4 the JSON body and 5 is empty.
	        	String reqJson=request.getRequestBody();
	            EDynArray params=new EDynArray();
	        	params.set(1, trans_type.getName());
	        	params.set(3, trans_type.getEndPoint());
	        	params.set(4, reqJson);
	        	params.set(5, "");
	        	logRequest=EPALogging.logRequest(params);
	        	capture.setLogRequestData(logRequest);
            	resp = capture.sendCommand(reqJson,trans_type);
            	startingTime = System.currentTimeMillis();
            	try{
            		
            		// If building the response throws, it becomes a COMMUNICATION_ERROR carrying
            		// the raw text, and both the claimed and authorized websocket flags are
            		// cleared.
            		response= new EPAResponse(resp.toString(),trans_type ,capture.getSignatureResponse(),capture.isLevel3Compatible());
            		if(response.getHasError())
            		{
            			addCommentChangeLog(response.getErrorMessage());
            		}
              	
            	}catch(Exception e) {
	                	
		            final EPAErrorType error = EPAErrorType.COMMUNICATION_ERROR;
		            final EPAException exp = new EPAException("A communication error has occured");
		            response= new EPAResponse(resp.toString(),error ,exp);
		           
		            addCommentChangeLog(response.getErrorMessage());	
		            LOGGER.error(response.getTechErrorMsg());
		            EPAWebSocket.setWebSocketIsCPClaimed(false);
		            EPAWebSocket.setWebSocketAuthorized(false);
            	}
	        
	        }
           }catch (Exception e) {  
            	// Any exception from init, logging or sending becomes a REQUESTING_ERROR; resp is
            	// still empty if sendCommand had not returned.
            	final EPAErrorType error = EPAErrorType.REQUESTING_ERROR;
	            final EPAException exp = new EPAException("A requesting error has occured");
	            response= new EPAResponse(resp.toString(),error ,exp);
	           
	            addCommentChangeLog(response.getErrorMessage());	
	            LOGGER.error(response.getTechErrorMsg());
	        }		
	}
	
	
	/**
	 * Shows the Force Stop confirmation (CONFIRM) or the cannot-close warning (WARNING) on its
	 * worker thread; a confirmation answer is kept in cancelResp.
	 */
	public class DialogBoxWorker extends SwingWorker<Void, Void>{
		
		public static final int CONFIRM = 1;
		public static final int WARNING = 2;
		
		private int type;
		/**
		 * Stays -1 until a confirmation dialog returns, and always for WARNING workers.
		 */
		private int cancelResp = -1;
		
		public DialogBoxWorker(int type){
			this.type = type;
		}
		
		public int getCancelResp(){
			return cancelResp;
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			
			String message = "";
			if (type == CONFIRM){
				// Transaction types not listed leave the confirmation message empty.
				switch (trans_type) {
				case SALE_TRANSACTION:
					message = "<html><p>Force Stop affects the ability of Eclipse to create<br>a&nbsp;&nbsp;successful payment. It will not stop a payment<br>already in process from being created with the corresponding processor.<br><b>Are you sure you want to Force Stop?</b></p></html>";
					break;
				case AUTH_ONLY_TRANSACTION:
					message = "<html><p>Force Stop affects the ability of Eclipse to create<br>a&nbsp;&nbsp;successful payment. It will not stop a payment<br>already in process from being created with the corresponding processor.<br><b>Are you sure you want to Force Stop?</b></p></html>";
					break;
				case AUTH_COMPLETE_TRANSACTION:
					message = "<html><p>Force Stop affects the ability of Eclipse to complete<br>a&nbsp;&nbsp;Authorizations. It will not stop a payment<br>already in process from being created with the corresponding processor.<br><b>Are you sure you want to Force Stop?</b></p></html>";
					break;
				case LEVEL_3_TRANSACTION:
					message = "<html><p>Force Stop affects the ability of Eclipse to complete<br>a&nbsp;&nbsp;Credit Card Adjustments. It will not stop a payment<br>already processed from being created with the corresponding processor.<br><b>Are you sure you want to Force Stop?</b></p></html>";
					break;
				
				case REFUND_TRANSACTION:
					message = "<html><p>Force Stop affects the ability of Eclipse to create<br>a&nbsp;&nbsp;successful refunds. It will not stop a refund<br>already in process from being created with the corresponding processor.<br><b>Are you sure you want to Force Stop?</b></p></html>";
					break;

				default:
					break;
				
				}
				
				// Select option 1 gives the No button the initial focus; the result is 6 for Yes,
				// 1 for No, or 0 if no button was pressed.
				cancelResp = CustomizeEclipseOptionPane.showConfirmDialog("cancelConfirmation", EPACaptureDialog.this,
						message, "Card Capture", 3, 1);
				
			}else if (type == WARNING){
				// The card-not-present text omits the PIN pad instructions.
				if(isCardPresent) {
					message = "<html>Allow the customer to finish the transaction on the PIN pad<br>device. If you&nbsp;&nbsp;need to cancel the transaction process, use <br> the Cancel button on the reader.</html>";
				}else {
					message = "<html>Please allow some time for the transaction to be processed..</html>";
				}
				
				EclipseOptionPane.showWarningMessage("warningNotClose",EPACaptureDialog. this, message, EPACaptureDialog.this.getTitle());
				
			}
			return null;
		}
		
	}
	
	
	/**
	 * A Yes/No option pane that reports the pressed button through return_value and can place the
	 * initial focus on either button.
	 */
	private static class CustomizeEclipseOptionPane extends EclipseOptionPane {

	    final private static long serialVersionUID = 1L;
	    private int return_value;

	    /**
	     * A pop-up dialog that visually resembles an in-context dialog
	     * 
	     * @param select_opt 1 gives the "No" button the initial focus, otherwise "Yes"
	     */
	    public static int showConfirmDialog(final String help_id,
	    			                    final ContentPane parent,
	    								final Object message, 
	    								final String title,
	    								final int message_type,
	    								final int select_opt) {
	    	
	    	
	        // return_value is read only after showDialog returns, and stays 0 unless a button's
	        // action set it.
	        final CustomizeEclipseOptionPane pane = new CustomizeEclipseOptionPane();
	        pane.setHelpID(help_id);
	        pane.setName(help_id);
	        pane.setTitle(title);
	        pane.createMessageType(message_type);
	        pane.createMessage(message);
	        pane.createButtons();
	        pane.setFocusable(true);
	        
	      //control focus for buttons 
	        pane.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent arg0) {
					
					// select_opt 1 focuses "No", any other value "Yes"; the search checks the
					// children of every JPanel in the pane, which includes the button panel.
					String nameButton = "Yes";
					
					if(select_opt==1){
						nameButton="No";
					}
					for (Component comp: pane.getComponents())
					{
						if (comp instanceof JPanel)
						{
							for (Component btn: ((JPanel)comp).getComponents()){
								if (btn.getName().equals(nameButton)){
								  btn.setFocusable(true);
								  btn.requestFocusInWindow();
								}
							}
						}
					}
				}

				@Override
				public void focusLost(FocusEvent arg0) {
					
				}
			});
	        
	        EclipseWindowController.showDialog(parent, pane, true);
	        return pane.return_value;
	    }

	    /**
	     * The names "Yes" and "No" are what the focus listener in showConfirmDialog searches for.
	     */
	    private void createButtons() {
	            final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	            final EButton y = createYesButton();
	            y.setName("Yes");
	            final EButton n = createNoButton();
	            n.setName("No");
	            panel.add(y);
	            panel.add(n);
	            addOneHitAction(panel, y);
	            addOneHitAction(panel, n);
	            add(panel, BorderLayout.SOUTH);
	    }
	    

	    @Override
	    public void actionPerformed(final ActionEvent evt) {
	        final String command = evt.getActionCommand();
	        // "yes_pressed" gives 6 and "no_pressed" gives 1; any other command leaves
	        // return_value unchanged, but the window closes in every case.
	        if (command.equals("yes_pressed")) {
	            this.return_value = 6;
	        } else if (command.equals("no_pressed")) {
	            this.return_value = 1;
	        }
	        closeWindow();
	    }
	}

}
