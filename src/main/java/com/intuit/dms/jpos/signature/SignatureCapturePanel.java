package com.intuit.dms.jpos.signature;

import com.intuit.dms.framework.logging.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpos.JposConst;
import jpos.JposException;
import jpos.SignatureCapture;
import jpos.events.DataEvent;
import jpos.events.DataListener;

/**
 * Shows the signature a customer writes on a JavaPOS signature capture pad (logical device
 * "SignatureCapture" of the JavaPOS configuration), and gives it as an image. When no such device
 * can be opened the panel says so and capture is not available. Listeners get an action event
 * "Signature Started" when the pad reports the first pen data.
 */
@SuppressWarnings("serial")
public class SignatureCapturePanel extends JPanel implements DataListener
{
	/** The JavaPOS logical device name of the pad. */
	public static final String LOGICAL_NAME = "SignatureCapture";

	/** The action command sent when signing starts. */
	public static final String SIGNATURE_STARTED = "Signature Started";

	private static final Logger LOGGER = Logger.getLogger(SignatureCapturePanel.class);

	// JavaPOS marks the end of a stroke with this point
	private static final Point PEN_UP = new Point(-1, -1);

	private static final String SIGN_MESSAGE = "Please sign on the signature pad";
	private static final String NO_DEVICE_MESSAGE = "No signature capture device";

	private final SignatureCapture device = new SignatureCapture();
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private final List<Point> points = new ArrayList<Point>();
	private boolean available = false;
	private boolean capturing = false;
	private boolean started = false;
	private int maximumX = 1;
	private int maximumY = 1;
	private String message = "";

	/**
	 * Opens, claims and enables the signature pad; when that fails, capture is not available.
	 */
	public SignatureCapturePanel()
	{
		setBackground(Color.WHITE);
		try {
			device.open(LOGICAL_NAME);
			device.claim(1000);
			device.setDeviceEnabled(true);
			device.addDataListener(this);
			device.setDataEventEnabled(true);
			if (device.getCapRealTimeData()) {
				device.setRealTimeDataEnabled(true);
			}
			maximumX = Math.max(1, device.getMaximumX());
			maximumY = Math.max(1, device.getMaximumY());
			available = true;
		} catch (JposException | RuntimeException e) {
			LOGGER.info("Signature capture device not available: " + e.getMessage());
			message = NO_DEVICE_MESSAGE;
			closeDevice();
		}
	}

	private void closeDevice()
	{
		try {
			if (device.getState() != JposConst.JPOS_S_CLOSED) {
				device.close();
			}
		} catch (JposException | RuntimeException e) {
			LOGGER.debug("Closing signature capture device", e);
		}
	}

	public boolean isCaptureAvailable()
	{
		return available;
	}

	/**
	 * Registers a listener for "Signature Started".
	 * @param listener the listener
	 */
	public void addActionListner(ActionListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Starts a capture on the pad.
	 * @throws JposException when the pad refuses
	 */
	public void startCapturing() throws JposException
	{
		if (!available) return;
		clearPoints();
		started = false;
		device.beginCapture("");
		capturing = true;
		message = SIGN_MESSAGE;
		repaint();
	}

	/**
	 * Ends the capture on the pad.
	 * @throws JposException when the pad refuses
	 */
	public void stopCapturing() throws JposException
	{
		if (!available || !capturing) return;
		capturing = false;
		device.endCapture();
		message = "";
		repaint();
	}

	/**
	 * Clears the signature; a capture in progress starts again.
	 * @throws JposException when the pad refuses
	 */
	public void clearSignature() throws JposException
	{
		clearPoints();
		started = false;
		if (available && capturing) {
			device.endCapture();
			device.beginCapture("");
		}
		repaint();
	}

	/**
	 * Removes the message shown on the panel.
	 */
	public void clearMessage()
	{
		message = "";
		repaint();
	}

	private synchronized void clearPoints()
	{
		points.clear();
	}

	private synchronized List<Point> copyPoints()
	{
		return new ArrayList<Point>(points);
	}

	@Override
	public void dataOccurred(DataEvent event)
	{
		try {
			Point[] data = device.getPointArray();
			synchronized (this) {
				if (data != null) {
					for (Point p : data) {
						points.add(p);
					}
				}
			}
			device.setDataEventEnabled(true);
		} catch (JposException e) {
			LOGGER.error("Unable to read signature data", e);
		}
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				repaint();
				if (!started) {
					started = true;
					ActionEvent evt = new ActionEvent(SignatureCapturePanel.this, ActionEvent.ACTION_PERFORMED, SIGNATURE_STARTED);
					for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
						listener.actionPerformed(evt);
					}
				}
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.BLACK);
		drawSignature(g2, getWidth(), getHeight());
		if (!message.isEmpty()) {
			FontMetrics fm = g2.getFontMetrics();
			g2.setColor(Color.GRAY);
			g2.drawString(message, Math.max(2, (getWidth() - fm.stringWidth(message)) / 2), getHeight() - fm.getDescent() - 2);
		}
	}

	/**
	 * Draws the strokes scaled from the pad's coordinates to the given size.
	 */
	private void drawSignature(Graphics2D g2, int width, int height)
	{
		g2.setStroke(new BasicStroke(1.5f));
		Point last = null;
		for (Point p : copyPoints()) {
			if (p.equals(PEN_UP)) {
				last = null;
				continue;
			}
			int x = p.x * (width - 1) / maximumX;
			int y = p.y * (height - 1) / maximumY;
			if (last != null) {
				g2.drawLine(last.x, last.y, x, y);
			}
			last = new Point(x, y);
		}
	}

	/**
	 * Returns the signature as a black on white image, with the date and order id above it and the
	 * signer below.
	 * @param user who signed
	 * @param orderId the order signed for
	 * @return the image
	 */
	public BufferedImage getSignatureImage(String user, String orderId)
	{
		int width = 192;
		int height = 113;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g2 = image.createGraphics();
		g2.setBackground(Color.WHITE);
		g2.clearRect(0, 0, width, height);
		g2.setColor(Color.BLACK);
		drawSignature(g2, width, height);

		String date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aaa").format(Calendar.getInstance().getTime());
		g2.setFont(new Font("SansSerif", Font.PLAIN, 9));
		FontMetrics fm = g2.getFontMetrics();
		g2.drawString(date, 1, fm.getAscent());
		g2.drawString(orderId, width - fm.stringWidth(orderId) - 1, fm.getAscent());
		g2.drawString(user, 1, height - fm.getDescent());
		g2.dispose();
		return image;
	}
}
