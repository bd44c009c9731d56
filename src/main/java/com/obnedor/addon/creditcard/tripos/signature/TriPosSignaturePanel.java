package com.obnedor.addon.creditcard.tripos.signature;

import com.obnedor.EDynArray;
import com.obnedor.addon.creditcard.tripos.TriPosConfiguration;
import com.obnedor.addon.creditcard.tripos.TriPosResponse;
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

public class TriPosSignaturePanel extends JPanel {

  private static final Logger LOGGER = Logger.getLogger(TriPosSignaturePanel.class.getName());
  private final String READY_TO_SIGN_MSG = "Instruct customer to sign PIN pad";
  private final String ERROR_MSG = "There was a communication error \n with the Chip & PIN device.";
  private final String GRAL_ERROR_MSG = "There was a communication error with the Chip & PIN device: \n";
  
  /**
   * A reference to the TriPosSignature object
   */
  private TriPosSignature signature;

  /**
   * A reference to the TriPosConfiguration object
   */
  private TriPosConfiguration config;

  /**
   * A reference to the TriPosSignatureCapture object
   */
  private TriPosSignatureCapture capture;

  private boolean hasErrors;
  private boolean isSignCaptureEnabled;
  private boolean isSignCaptureCompleted;
  private String panelText = null;

  /**
   * Constructs a new <code>TriPosSignaturePanel</code> object. Initializes local variables
   * reading configuration variables.
   * 
   * @param dim a Dimension object to set the size of the panel.
   */
  public TriPosSignaturePanel(Dimension dim) {
    // config is created only when signature capture is available, so without it config stays null
    // and panelText stays null, and startCapturing() passes a null config to
    // TriPosSignatureCapture.
    if (isSignCaptureAvailable()) {
      config = new TriPosConfiguration();
      this.hasErrors = this.config.getHasError();
      this.panelText = this.hasErrors ? ERROR_MSG : "";
    }

    this.setMinimumSize(dim);
    this.setMaximumSize(dim);

    this.setBackground(Color.WHITE);
    this.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Color currentColor = g.getColor();
    g.setColor(Color.black);

    // A signature is drawn only when there is no error; otherwise the red text is drawn, which may
    // be an empty string that shows nothing.
    if (!hasErrors && signature != null) {
      // The 5-pixel inset keeps the white fill and the drawing inside the 2-pixel black border.
      int height = this.getHeight() - 5;
      int width = this.getWidth() - 5;

      Graphics2D g2 = (Graphics2D) g;
      g2.setColor(Color.WHITE);
      g2.fillRect(0, 0, width, height);
      g2.setColor(Color.BLACK);

      signature.drawSignature(g2, width, height);
    } else if (panelText != null) {
      g.setColor(Color.RED);
      int y = this.getHeight() / 2 - g.getFontMetrics().getHeight();
      FontMetrics metric = g.getFontMetrics();

      String[] elements = panelText.split("\n");
      for (String str : elements) {
        Rectangle2D bounds = metric.getStringBounds(str, g);
        // Each line sits one font height below the previous one, starting one height above the
        // vertical centre, so the first line's baseline lands near the middle; the x value centres
        // each line on its own width.
        g.drawString(str, (int) (this.getWidth() - bounds.getWidth()) / 2, y += g.getFontMetrics().getHeight());
      }
    }

    g.setColor(currentColor);
  }

  /**
   * Requests a signature from the Chip & PIN device and displays it, or the error text.
   */
  public void startCapturing() {
    isSignCaptureCompleted = false;
    hasErrors = false;
    EDynArray triPosSign = null;

    this.capture = new TriPosSignatureCapture(config);
    TriPosResponse response = capture.captureSignature();

    if (response.getHasError()) {
      hasErrors = true;
      panelText = response.getErrorMessage();
    } else {
      if (response.getSignatureResponse().getHasErrors()) {
        hasErrors = true;
        panelText = ERROR_MSG;

        if (response.getSignatureResponse().getSignature() != null) {
          String status = response.getSignatureResponse().getSignature().getStatusCode();

          // The status code is used as a regular expression against the enum name; a PRESENT
          // status clears the error so the signature is still taken from the response below.
          if (status.matches(TriPosSignature.Status.PRESENT.toString())) {
            hasErrors = false;
            panelText = "";
          } else if (status.matches(TriPosSignature.Status.CANCELLED.toString())) {
            panelText = "Signature required, but cancelled by\n cardholder on PIN pad";
          } else {
            panelText = status;
          }
        }
      }
    }

    // Reaching this point without errors depends on the response carrying a signature with
    // non-null data and format, since both are read without a check.
    if (!hasErrors) {
      String signatureData = response.getSignatureResponse().getSignature().getData();
      String signatureFormat = response.getSignatureResponse().getSignature().getFormat();

      triPosSign = new EDynArray();

      // fields: 1 = signature present, 2 = signature data, 3 = signature format
      triPosSign.set(1, !signatureData.isEmpty());
      triPosSign.set(2, signatureData);
      triPosSign.set(3, signatureFormat);

      // Hands the values over in the same field layout that the EDynArray overload reads, so both
      // entry points share one path.
      startCapturing(triPosSign);
    }

    this.repaint();
  }

  /**
   * Takes a signature from an EDynArray object and displays it.
   * 
   * @param signTriPos an EDynArray holding the presence flag, the data and the format of the signature
   */
  public void startCapturing(EDynArray signTriPos) {
    boolean isSignPresent = signTriPos.get(1).toBoolean();
    String data = signTriPos.get(2).toString();
    String signatureFormat = signTriPos.get(3).toString();

    // Capture counts as completed only when the flag is set and the data is non-empty; otherwise
    // the data string itself becomes the panel text.
    isSignCaptureCompleted = (!data.isEmpty() && isSignPresent);

    if (this.isSignCaptureCompleted) {
      this.signature = new TriPosSignature(data, signatureFormat);

      hasErrors = this.signature.getHasErrors();
      panelText = hasErrors ? this.signature.getErrorMsg() : "";

      // A signature that fails to decode clears the completed flag again, so the flag means the
      // signature can be shown.
      this.isSignCaptureCompleted = !hasErrors;
    } else {
      this.hasErrors = true;
      this.panelText = data;
      this.signature = null;
    }

    this.repaint();
  }

  /**
   * Clears the current signature, the panel text and the error state.
   */
  public void clear() {
    this.signature = null;
    this.panelText = "";
    this.hasErrors = false;
    this.repaint();
  }

  /**
   * Checks if digital signature capture is available for the current Chip & PIN device.
   * 
   * @return true is signature capture is available; false otherwise.
   */
  public boolean isSignCaptureAvailable() {
    return TriPosSignatureCapture.isSignCaptureAvailable();
  }

  /**
   * Valid only after a successful capture; signature is null before that and after clear().
   */
  public BufferedImage getSignatureImage(String user, String orderId) {
    return this.signature.getSignatureImage(user, orderId);
  }

  /**
   * @return the panelText
   */
  public String getPanelText() {
    return panelText;
  }

  /**
   * @return the isSignatureCaptureCompleted
   */
  public boolean isSignatureCaptureCompleted() {
    return isSignCaptureCompleted;
  }

  /**
   * @return the isSignCaptureEnabled
   */
  public boolean isSignatureCaptureEnabled() {
    return isSignCaptureEnabled;
  }

  /**
   * @param isSignCaptureEnabled the isSignCaptureEnabled to set
   */
  public void setSignatureCaptureEnabled(boolean isSignCaptureEnabled) {
    this.isSignCaptureEnabled = isSignCaptureEnabled;
    if (isSignCaptureEnabled) {
      panelText = READY_TO_SIGN_MSG;
    } else {
      // Disabling capture removes the ready prompt but keeps any error text on screen.
      panelText = !hasErrors ? "" : panelText;
    }
    this.repaint();
  }

  public boolean getHasErrors() {
    return hasErrors;
  }
}
