package com.obnedor.addon.creditcard.epa.signature;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Decodes pen data into points, renders it as a 1-bit BMP with date, order id and signer, and
 * attaches it to an order; failures set hasError and errorMsg instead of throwing.
 */
public class EPASignature 
{
	private static final Logger LOGGER = Logger.getLogger(EPASignature.class.getName());

   	private SignaturePoint minimumSignaturePoint;
   	private SignaturePoint maximumSignaturePoint;
	private SignaturePoint [] signaturePoints;
	private BufferedImage signatureImage;
	private String errorMsg;
	private boolean hasError;
	
	public enum Format {
		ASCII3BYTE {
				public String toString() {
			 		   return "Ascii3Byte";
			 	   }
		}
	};
	
	/**
	 * Pen up is marked by the point (-1,-1) and compared by value, so a decoded point at exactly
	 * (-1,-1) is also treated as pen up.
	 */
	private final SignaturePoint PEN_UP = new SignaturePoint(-1, -1); 		// Dummy Point notifying Pen Up
	/**
	 * Running start point for relative moves; relative moves start from a copy of it, so it stays
	 * at (0,0).
	 */
	private final SignaturePoint EMPTY = new SignaturePoint(0, 0); 			// Dummy Point notifying Empty
	public static final String EXTENSION_IMG = "BMP"; 						// Image file type to be saved
	public static final String SIGNATURE_NOT_PRESENT = "SignatureNotPresent";

	
	/**
	 * Constructor used to convert signature into points, to be used for generating signature image
	 * @param byteArrayInput the signature data
	 * @param format the format used
	 */
		public EPASignature(String byteArrayInput, String format) {
			super();
			minimumSignaturePoint = null;
			maximumSignaturePoint = null;
			signaturePoints = null;
			try {
				// Min starts at the largest short and max at the smallest, so the first decoded
				// point sets both bounds.
				minimumSignaturePoint = new SignaturePoint(Short.MAX_VALUE, Short.MAX_VALUE);
				maximumSignaturePoint = new SignaturePoint(Short.MIN_VALUE, Short.MIN_VALUE);
				// Any format other than "Ascii3Byte" leaves signaturePoints null, so the image is
				// later drawn blank.
				if (format.equals(Format.ASCII3BYTE.toString())) {
					convertAscii3Byte(byteArrayInput.getBytes());
				} else {
					hasError = true;
					errorMsg = "Invalid Signature Format.";
				}
			} catch (Exception e) {
				hasError = true;
				errorMsg = "Signature Convertion Error.";
				LOGGER.error("Signature Convertion Error", e);
			}
		}

	/**
	 * Function to convert signature to points, Applied only when the format used is asciibyte
	 * Format sample - <p>o`SMPREq\mhcpibs+Xvdcpaaatq0@mra`@$ }<p5W{xe`g~c~_h1`*tW|5_C5'#scwB7xpS*|?=<p8|<p`cgQ~9k|  ~%&#bcph1b*3fS-=-s@C}?v<p th7=|A;{Rzctk` z#mg|x{b3u  {yC?~g@=ig"
	 * @param data the signature data to be converted
	 * @throws Exception
	 */
		private void convertAscii3Byte(byte[] data) throws Exception {
			// Decodes three encodings: "p" marks pen up, 0x60..0x6F starts a 4-byte absolute
			// point, any other byte starts a 3-byte relative move.
			List<SignaturePoint> points = new ArrayList<SignaturePoint>();
			SignaturePoint signaturePoint = new SignaturePoint(EMPTY); 
			for (int dataIndex = 0; dataIndex < data.length; dataIndex++) {
				if (data[dataIndex] == 0x70) /* p */ {
					points.add(PEN_UP);
					signaturePoint = new SignaturePoint(EMPTY);
				} else if (data[dataIndex] >= 0x60 && data[dataIndex] <= 0x6F) {
					// An absolute point needs this byte plus three more.
					if (data.length - dataIndex < 4) {
						throw new Exception("Invalid input data");
					}
					// Each coordinate is 12 bits: 2 high bits from the lead byte, 6 from its own
					// byte, 3 low bits from the fourth byte. Example: lead 0x61, third byte 0x21,
					// fourth 0x22 gives y = 512 | 8 | 2 = 522.
					short y = (short) (((data[dataIndex] - 0x60 & 0x03) << 9) | (data[dataIndex + 2] - 0x20) << 3
							| (data[dataIndex + 3] - 0x20) & 0x07);
					short x = (short) (((data[dataIndex] - 0x60 & 0x0C) << 7) | (data[dataIndex + 1] - 0x20) << 3
							| ((data[dataIndex + 3] - 0x20 & 0x38) >> 3));
					signaturePoint = new SignaturePoint(x, y);
					// Skips the three extra bytes; the loop's own increment covers the fourth.
					dataIndex += 3;
					// A list that starts mid-stroke is given a leading pen up so drawing never
					// links from nothing.
					if (points.size() == 0) {
						points.add(PEN_UP);
					}
					points.add(new SignaturePoint(signaturePoint.getX(), signaturePoint.getY()));
					setMinMaxSignaturePoint(signaturePoint);
				} else {
					// A relative move needs this byte plus two more.
					if (data.length - dataIndex < 3) {
						throw new Exception("Invalid input data");
					}
					// Each delta is 9 bits: 6 from its own byte and 3 from the shared third byte
					// (x from bits 3..5, y from bits 0..2).
					short dx = (short) ((short) (data[dataIndex] - 0x20) << 3
							| (((short) (data[dataIndex + 2] - 0x20)) & 0x38) >> 3);
					// Shifting left by 7 then arithmetically right sign-extends the 9-bit value;
					// 0x1FF becomes -1.
					dx = (short) (((short) (dx << 7)) >> 7);
					// Together with the next increment and the loop's, this consumes all three
					// bytes.
					dataIndex++;
					short dy = (short) ((short) (data[dataIndex] - 0x20) << 3
							| ((short) (data[dataIndex + 1] - 0x20)) & 0x07);
					dy = (short) (((short) (dy << 7)) >> 7);
					dataIndex++;
					// Adds to the last point; after a pen up that is a copy of EMPTY, so the move
					// starts from (0,0).
					short newX = (short) (signaturePoint.getX() + dx);
					signaturePoint.setX(newX);
					short newY = (short) (signaturePoint.getY() + dy);
					signaturePoint.setY(newY);
					if (points.size() == 0) {
						points.add(PEN_UP);
					}
					points.add(new SignaturePoint(signaturePoint.getX(), signaturePoint.getY()));
					setMinMaxSignaturePoint(signaturePoint);
				}
			}
			// Only after every point is seen are the bounds final, so the Y flip must run after
			// decoding.
			signaturePoints = new SignaturePoint[points.size()];
			points.toArray(signaturePoints);
			for (SignaturePoint point : signaturePoints) {
				if (!point.isPenUp()) {
					// Mirrors Y inside the bounds so the image is not upside down; for min 10 and
					// max 50, y 10 becomes 50.
					short y = (short) (maximumSignaturePoint.getY() - point.getY() + minimumSignaturePoint.getY());
					point.setY(y);
				}
			}
		}

	/**
	 *  Function used internally to identify the signature points limit. This will be used in image mapping 
	 * @param signaturePoint the point to check
	 */
		private void setMinMaxSignaturePoint(SignaturePoint signaturePoint) {
			// Widens the running bounds used to scale and flip.
			if (signaturePoint.getX() > maximumSignaturePoint.getX()) {
				maximumSignaturePoint.setX(signaturePoint.getX());
			}
			if (signaturePoint.getX() < minimumSignaturePoint.getX()) {
				minimumSignaturePoint.setX(signaturePoint.getX());
			}
			if (signaturePoint.getY() > maximumSignaturePoint.getY()) {
				maximumSignaturePoint.setY(signaturePoint.getY());
			}
			if (signaturePoint.getY() < minimumSignaturePoint.getY()) {
				minimumSignaturePoint.setY(signaturePoint.getY());
			}
		}

	/**
	 * Fit the signature points within the defined width and height
	 * @param width the target width
	 * @param height the target height
	 * @return the scaled signature points
	 */
		private SignaturePoint[] getScaledSignaturePoints(int width, int height) {
			List<SignaturePoint> returnValue = new ArrayList<SignaturePoint>();
			if (signaturePoints != null) {
				// One scale for both axes keeps the aspect ratio; the smaller fit wins. If all
				// points share an X or a Y, the span is 0 and the ratio is infinite.
				double scale = (double) width / (maximumSignaturePoint.getX() - minimumSignaturePoint.getX());
				if (scale > (double) height / (maximumSignaturePoint.getY() - minimumSignaturePoint.getY())) {
					scale = (double) height / (maximumSignaturePoint.getY() - minimumSignaturePoint.getY());
				}
				for (SignaturePoint signaturePoint : signaturePoints) {
					// Pen-up markers pass through unscaled so the draw loop still sees stroke
					// breaks.
					if (signaturePoint.isPenUp()) {
						returnValue.add(signaturePoint);
						continue;
					} else {
						// Points are shifted to start at 0 before scaling, so the smallest point
						// lands at the top-left corner.
						short x = new Double(Math.round((signaturePoint.getX() - minimumSignaturePoint.getX()) * scale)).shortValue();
						short y = new Double(Math.round((signaturePoint.getY() - minimumSignaturePoint.getY()) * scale)).shortValue();
						returnValue.add(new SignaturePoint(x, y));
					}
				}
			}
			SignaturePoint [] scaledSignaturePoints = new SignaturePoint[returnValue.size()];
			returnValue.toArray(scaledSignaturePoints);
			return scaledSignaturePoints;
		}

	/**
	 * Short hand method for adding signature to the db. User name will be passed as empty
	 * @param oid The order id to which the signature will be added
	 */
		public void attachSignatureImage(String oid) {
			attachSignatureImage(oid, "");		
		}
	    
	/**
	 * Using the signature points and order id, signature is converted to image and added to db
	 * @param oid The order id to which the signature will be added
	 * @param signedBy The user name who signed
	 */
		public void attachSignatureImage(String oid, String signedBy) {
			
			// Get the signature image base64 string
			String signature = getBase64StringFromSignatureImage(oid, signedBy);
			// An empty string means image encoding failed; nothing is attached then.
			if (!signature.isEmpty()) {
				// Construct Attach Sig fields
				String description = "Signature added using Chip & PIN device.";
				// The first field of this control record goes into the attachment fields.
				EDynArray profile = Tools.readControlRecord("ESIG.PROFILE");
				
				EDynArray attachInfo = new EDynArray();
			    attachInfo.set(1, oid);
			    attachInfo.set(2, profile.get(1).toString());
			    attachInfo.set(3, description);
			    attachInfo.set(4, EXTENSION_IMG.toLowerCase());
			    attachInfo.set(5, true);
			    
			    // Save signature images to database
			    EclipseSubroutine sub;
			    try {
			        // The subroutine takes four arguments; its error text comes back in index 3,
			        // and empty means success.
			        sub = new EclipseSubroutine("TRIPOS.ATTACH.SIG", 4);
			        sub.setArg(0, attachInfo);
			        sub.setArg(1, signature);
			        sub.call();
			        errorMsg = sub.getArg(3).toString();
					if (!(errorMsg.isEmpty())) {
						hasError = true;
						LOGGER.error(errorMsg);
					}
			    }catch (SessionException e) {
			    	hasError = true;
			    	// The message is left empty here, so a caller sees hasError true with an empty
			    	// message.
			    	errorMsg = "";
			    	LOGGER.error(errorMsg, e);
				}
			}
		}
				
    public String getBase64StringFromSignatureImage (String oid, String signedBy) {
    	
    	String imageDataString = "";
    	// The image is kept on the instance as well as returned encoded.
    	signatureImage = getSignatureImage(signedBy, oid);

   	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
   	    try {
	   	    // Written as BMP and then Base64-encoded into text for the attach call.
	   	    ImageIO.write(signatureImage, EXTENSION_IMG, outputStream);
	   	    outputStream.flush();
	   	    byte[] bytes = outputStream.toByteArray();
	   	    Base64.Encoder encoder = Base64.getEncoder();
	   	    imageDataString = encoder.encodeToString(bytes);
   	    } catch (IOException ioe) {
			hasError = true;
			errorMsg = "Unable create signature image.";
			LOGGER.error(errorMsg, ioe);
		}

        return imageDataString;
    }

	/**
	 * Function used to generate signature image. This also include the user information who signed
	 * @param user information on who signed
	 * @return buffered image
	 */
    public BufferedImage getSignatureImage(String user, String orderId) {
        /* Algorithm for generating hand drawn image that takes up less disk space, 
         * but also has good... clarity. 
         * Create 2(two) BufferedImage of the same size. On the first (indexed) one, the signature,
         * the date stamp, the order id and the user are drawn. The first image is then copied onto the
         * second (1-bit binary) image, which is the one returned and stored in db.
         */
        final int TARGET_IMAGE_WIDTH = 192;
        final int TARGET_IMAGE_HEIGHT = 113;
        // Drawn on an indexed image first and then copied to the 1-bit image, which maps each
        // colour to black or white.
        BufferedImage lowResImage = new BufferedImage(TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, BufferedImage.TYPE_BYTE_INDEXED);
        IndexColorModel colorModel;
        // Two-colour (black and white) palette for the binary image
        int bitsPerPixel = 1;
        int sizeOfComponentArrays = 1 << bitsPerPixel;
        byte[] r = {0, (byte) 0xFF};
        byte[] g = {0, (byte) 0xFF};
        byte[] b = {0, (byte) 0xFF};
        // Both palette entries are fully transparent, so only the palette index tells ink from
        // background.
        byte[] alpha = {0, 0}; // The 0 here allows for a transparent background;
        colorModel = new IndexColorModel(bitsPerPixel, sizeOfComponentArrays, r, g, b, alpha);
        BufferedImage highResImage = new BufferedImage(TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, BufferedImage.TYPE_BYTE_BINARY, colorModel);
        Graphics2D g2 = lowResImage.createGraphics();
        g2.setBackground(Color.WHITE);
        g2.setColor(Color.BLACK);
        g2.clearRect(0, 0, TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT);
        //Draw signature in low res image.
        drawSignature(g2, TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT);
        //Draw text in low res image.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aaa");
		// 12-hour clock with an AM/PM marker, using the default time zone and locale.
		String date = formatter.format(Calendar.getInstance().getTime());
        Font font = new Font("SansSerif", Font.PLAIN, 9);
        g2.setFont(font);
        FontMetrics fontMetrics = g2.getFontMetrics();
        Rectangle2D orderBounds = fontMetrics.getStringBounds(orderId, g2);
        float topBounds = fontMetrics.getAscent();
        // Baseline is lifted by the descent so descenders of the user text stay inside the image.
        float bottomBounds = TARGET_IMAGE_HEIGHT - fontMetrics.getDescent(); //The subtraction is needed since this is at the bottom.
        g2.drawString(date, 1, topBounds);
        // Right-aligned with a one-pixel margin; a long order id can overlap the date.
        g2.drawString(orderId, TARGET_IMAGE_WIDTH - (float) orderBounds.getWidth() - 1, topBounds);
        g2.drawString(user, 1, bottomBounds);
        g2.dispose();
        
        //Copy the drawn image onto the binary image;
        Graphics2D g2D = highResImage.createGraphics();
        g2D.drawImage(lowResImage, null, 0, 0);
        g2D.dispose();
        return highResImage;
    }

   // Function for drawing the hand drawn signature on a provided graphics canvas. 
    public void drawSignature(Graphics g2, int width, int height) {
        SignaturePoint previousSignaturePoint;
		SignaturePoint[] scaledSignaturePoints = getScaledSignaturePoints(width, height);
		// Starting as pen up means the first real point starts a stroke without drawing a line to
		// it.
		previousSignaturePoint = PEN_UP;  // First point is always considered PEN UP
		for (SignaturePoint signaturePoint : scaledSignaturePoints) {
			// A line is drawn only between two consecutive real points.
			if (!signaturePoint.isPenUp() && !previousSignaturePoint.isPenUp()) {
				// Draws only when not PEN UP and previous point is not PEN UP
				g2.drawLine(previousSignaturePoint.getX(), previousSignaturePoint.getY(), signaturePoint.getX(),	signaturePoint.getY());
			}
			previousSignaturePoint = signaturePoint;
		}
    }
	/** 
	 * Used internally to represent a signature point to its coordinates
	 *
	 */
	class SignaturePoint {
    	private short x;
    	private short y;
    	
    	public SignaturePoint() {
    		// Calls the copy constructor with EMPTY, so a new point starts at (0,0).
    		this(EMPTY);
    	}
    
    	public SignaturePoint(short x, short y) {
    		this.x = x;
    		this.y = y;
    	}
    	
    	/**
    	 * Ints are cut to short, so values beyond the short range wrap.
    	 */
    	public SignaturePoint(int x, int y) {
    		this((short) x , (short) y);
    	}
    
    	public SignaturePoint(SignaturePoint p) {
    		this(p.getX(), p.getY());
    	}
    
    	public short getX() {
    		return this.x;
    	}
    
    	public short getY() {
    		return this.y;
    	}
    
    	public void setX(short x) {
    		this.x = x;
    	}
    
    	public void setY(short y) {
    		this.y = y;
    	}
    	
    	public Point getPoint() {
    		return new Point(this.x, this.y);
    	}
    
    	public boolean isPenUp() {
    		return equals(PEN_UP);
    	}
    
    	public boolean isEmpty() {
    		return equals(EMPTY);
    	}
    
    	/**
    	 * Compares coordinates only; hashCode is not overridden, so hashed collections do not
    	 * treat equal points as equal.
    	 */
    	public boolean equals(Object o) {
    		if (o != null) {
    			if (o instanceof SignaturePoint) {
    				SignaturePoint sp = (SignaturePoint) o;
    				if (sp.getX() == this.getX() && sp.getY() == this.getY()) {
    					return true;
    				}
    			}
    		}
    		return false;
    	}
    
       	public String toString() {
    		return "{" + x + "," + y + "}";
    	}
    }
	public boolean getHasErrors() {
		return hasError;
	}

	// Error Message if there is Error in signature image conversions
	public String getErrorMsg() {
		return errorMsg;
	}
}
