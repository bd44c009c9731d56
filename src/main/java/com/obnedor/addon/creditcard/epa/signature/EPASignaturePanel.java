package com.obnedor.addon.creditcard.epa.signature;

import com.obnedor.EDynArray;
import com.obnedor.addon.creditcard.epa.EPAResponse;
import com.obnedor.addon.creditcard.epa.EPASignatureResponseStatus;
import com.obnedor.orderentry.sales.closing.SignaturePanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel with a blank signature pad.
 */
@SuppressWarnings("serial")
public class EPASignaturePanel extends JPanel  {

	// Create a Logger for this class
	private static final Logger LOGGER = Logger.getLogger(EPASignaturePanel.class.getName());

	private final String READY_TO_SIGN_MSG = "Instruct customer to sign PIN pad";
	private final String ERROR_MSG = "There was a communication error \n with the Chip & PIN device.";
	private final String GRAL_ERROR_MSG = "There was a communication error with the Chip & PIN device: \n";
	private EPASignature signature;
	private EPASignatureCapture capture;
	private boolean hasErrors;
	private boolean isSignCaptureEnabled;
	private boolean isSignCaptureCompleted;
	private String panelText = null;

	public EPASignaturePanel(Dimension dimension){
		
		// hasErrors is still false here, so this only sets the text to "" when capture is
		// available.
		if (isSignCaptureAvailable()) {
			// Otherwise panelText stays null, and painting it before it is set would throw in
			// split.
			panelText = hasErrors ? ERROR_MSG : "";
		}
		
		setMinimumSize(dimension);
		setMaximumSize(dimension);

		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.BLACK, 2)); 
	}

	/**
	 * Here's where we stamp the signature panel according to the panelText
	 * status and signature.
	 * @param graphics: Graphics object
	 */
	@Override
	public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);

		Color color = graphics.getColor();
		graphics.setColor(Color.BLACK);

		// Text is drawn when there is an error or no signature yet; the image is drawn only when a
		// signature is present and there is no error.
		if (hasErrors || signature == null) {
			graphics.setColor(Color.RED);
				
			FontMetrics fontMetrics = graphics.getFontMetrics();
			// y starts one line above the middle because each line adds one line height before it
			// is drawn. With a height of 100 and a line height of 15, the first line is drawn at
			// 50.
			int y = (getHeight() / 2) - graphics.getFontMetrics().getHeight();
			
			String [] arrOfStr = panelText.split("\n"); 
		      for (String line : arrOfStr)  { 
				Rectangle2D bounds = fontMetrics.getStringBounds(line, graphics);
				graphics.drawString(line, (int) (getWidth() - bounds.getWidth()) / 2, y += graphics.getFontMetrics().getHeight());  	
		      }	  			

		} else {

			// The signature area is kept 5 pixels short of each edge, which leaves the 2-pixel
			// border uncovered.
			int height = getHeight() - 5;			
			int width = getWidth() - 5;

			Graphics2D g2d = (Graphics2D) graphics;
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0, 0, width, height);

			g2d.setColor(Color.BLACK);
			signature.drawSignature(g2d, width, height);
		}

		// The caller's graphics colour is restored so that later painting is not left black or
		// red.
		graphics.setColor(color);
	}

	/**
	 * Starts the signature capture on the PIN pad.
	 * @param orderId: order id of the capture request
	 */
	public void startCapturing(String orderId){
		SignaturePanel comp = null; 
		startCapturing(comp, orderId);
	}

	/**
	 * Starts the signature capture on the PIN pad.
	 * @param signPanelComponent: the signature component to be disabled/enabled
	 * @param orderId: order id of the capture request
	 */
	public void startCapturing(SignaturePanel signPanelComponent, String orderId){

		isSignCaptureCompleted = false;
		hasErrors = false;
		
		// A new capture is built each time, so the signature request subroutine runs again on
		// every start.
		capture = new EPASignatureCapture();
		EPAResponse response = capture.captureSignature(signPanelComponent, orderId);

		// If the response has an error, shows it, else checks the status code.
		if (response.getHasError()) {
			hasErrors = true;
			panelText = response.getErrorMessage();
		} else { // No errors found
			// Any status other than captured starts as an error with the generic message, which
			// the checks below may refine.
			if (!response.getSignatureResponse().getStatus_code().
					equals(EPASignatureResponseStatus.SIGNATURE_CAPTURED.getTransactionCode())) {
				
				hasErrors = true;

				//Will check if there is an error or a message from the processor. 
				panelText = ERROR_MSG;
			
				// Status codes are refined only when signature data is present; with null data the
				// generic message stays.
				if (response.getSignatureResponse().getSignature_data() != null ) {
					
					String status = response.getSignatureResponse().getStatus_code();
					
					// A form-not-displayed status is not treated as an error. The code below then
					// needs signature data that is not null.
					if (status.matches(EPASignatureResponseStatus.FORM_NOT_DISPLAYED.toString())) {
						hasErrors = false;
						panelText = "";	
					} else if (status.matches(EPASignatureResponseStatus.USER_CANCELLED.toString())) {
						panelText = "Signature required, but cancelled by\n cardholder on PIN pad";
					} else {
						panelText = status; 
					}
					
				}
			}
		}
		
		if (!hasErrors) {
			String signatureData = response.getSignatureResponse().getSignature_data();
			String signatureFormat = response.getSignatureResponse().getSignature_format();

			EDynArray triPosSign = new EDynArray();
			// Field 1 marks whether data is present, and the EDynArray overload below reads it
			// back from fields 1 to 3.
			triPosSign.set(1, !signatureData.isEmpty());
			triPosSign.set(2, signatureData);
			triPosSign.set(3, signatureFormat);
			
			startCapturing(triPosSign);
		}
		
		this.repaint();
	}

	/**
	 * Sets the new image and starts the signature capture.
	 * @param epaSign: image in hex format and the image format
	 */
	public void startCapturing(EDynArray epaSign){

		boolean isSignPresent = epaSign.get(1).toBoolean(); 
		String data = epaSign.get(2).toString();
		String signatureFormat = epaSign.get(3).toString();
		
		// A capture counts as complete only when the flag is set and the data is not empty; decode
		// errors from EPASignature then reset it.
		isSignCaptureCompleted = (!data.isEmpty() && isSignPresent);

		if (isSignCaptureCompleted) {
			signature = new EPASignature(data, signatureFormat);
			hasErrors = signature.getHasErrors();
			panelText = hasErrors ? signature.getErrorMsg() : "";
			isSignCaptureCompleted  = !hasErrors;
		} else {
			hasErrors = true;
			// Without a signature, the data field is shown as the panel message.
			panelText = data;
			signature  = null;
		}
		
		this.repaint();
	}

	/**
	 * Clear out the graphic.
	 */
	public void clear(){

		signature = null;
		panelText = "";
		hasErrors = false;

		this.repaint();
	}

	/**
	 * Checks if the signature capture is available in the ECC version.
	 * 
	 * @return isSignCaptureAvailable: boolean
	 */
	public boolean isSignCaptureAvailable(){
		return EPASignatureCapture.isSignCaptureAvailable();
	}
	
	/**
	 * It calls the EPASignature method to create the image of the signature
	 * 
	 * @param user: name to concatenate to the signature image
	 * @param orderId: orderId to concatenate to the signature image
	 * @return A BufferedImage with the signature.
	 */
	public BufferedImage getSignatureImage(String user, String orderId) {

		// This needs a captured signature; after clear or a failed capture, signature is null.
		return signature.getSignatureImage(user, orderId);
	}

	public String getPanelText() {
		return panelText;
	}

	public boolean isSignatureCaptureCompleted() {
		return isSignCaptureCompleted;
	}
	
	public boolean isSignatureCaptureEnabled() {
		return isSignCaptureEnabled;
	}

	public void setSignatureCaptureEnabled(boolean isSignCaptureEnabled) {
		this.isSignCaptureEnabled = isSignCaptureEnabled;
		// If the Signature is active, starts on active status.
		if (isSignCaptureEnabled) {
			panelText = READY_TO_SIGN_MSG;
		} else { // Checks if has an error from the signature capture.
			// Turning capture off keeps an error message visible and clears any other text.
			panelText = !hasErrors ? "" : panelText;
		}
		this.repaint();
	}

	public boolean getHasErrors() {
		return hasErrors;
	}

}
