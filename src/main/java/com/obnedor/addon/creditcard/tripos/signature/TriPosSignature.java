package com.obnedor.addon.creditcard.tripos.signature;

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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

public class TriPosSignature {
  public static final String EXTENSION_IMG = "BMP";

  /* Class Members */
  private static final Logger LOGGER = Logger.getLogger(TriPosSignature.class.getName());

  // Class Objects
  // This class also used to store a reference to each point of the signature
  // so a person could write the signature
  private SignaturePoint minimumSignaturePoint = null;
  private SignaturePoint maximumSignaturePoint = null;
  private SignaturePoint[] signaturePoints = null;
  private BufferedImage signatureImage;

  private String errorMsg;
  private boolean hasError;

  // Pen Up/Empty Mappings
  private final SignaturePoint PEN_UP = new SignaturePoint(-1, -1);
  private final SignaturePoint EMPTY = new SignaturePoint(0, 0);

  public enum Status {
    UNKNOW {
      @Override
      public String toString() {
        return "Unknown";
      }
    },
    CANCELLED {
      @Override
      public String toString() {
        return "SignatureRequiredCancelledByCardHolder";
      }
    },
    PRESENT {
      @Override
      public String toString() {
        return "SignaturePresent";
      }
    },
    NOT_REQUIRED_BY_PAYMENT_TYPE {
      @Override
      public String toString() {
        return "SignatureNotRequiredByPaymentType";
      }
    },
    NOT_PRESENT {
      @Override
      public String toString() {
        return "SignatureNotPresent";
      }
    },
    REQUIRED_BUT_SUPPRESED_BY_MERCHANT {
      @Override
      public String toString() {
        return "SignatureRequiredButPromptSuppressedByMerchant";
      }
    };
  }
  
  public enum Format {
    ASCII3BYTE {
      @Override
      public String toString() {
        return "Ascii3Byte";
      }
    },
    POINTS_BIG_ENDIAN {
      @Override
      public String toString() {
        return "PointsBigEndian";
      }
    },
    POINTS_LITTLE_ENDIAN {
      @Override
      public String toString() {
        return "PointsLittleEndian";
      }
    };
  }
  
  public TriPosSignature(String byteArrayInput, String format) {
    try {
      this.signaturePoints = null;

      // Bounds start inverted so the first recorded point sets both the minimum and the maximum.
      this.minimumSignaturePoint = new SignaturePoint(Short.MAX_VALUE, Short.MAX_VALUE);
      this.maximumSignaturePoint = new SignaturePoint(Short.MIN_VALUE, Short.MIN_VALUE);

      //Converting byte array from base 64 encoded string
      final Base64.Decoder decoder = Base64.getDecoder();     
      final byte[] data = decoder.decode(byteArrayInput);

      if (format.equals(Format.ASCII3BYTE.toString())) {
        convertAscii3Byte(data);
      } else if (format.equals(Format.POINTS_LITTLE_ENDIAN.toString())){
        convertPoints(data);
      } else {
        hasError = true;
        errorMsg = "Invalid Signature Format.";
      }
    } catch(Exception e) {
      hasError = true;
      errorMsg = "Signature Convertion Error.";
      LOGGER.error("Signature Convertion Error", e);
    }
  }

  /**
   * Each 4-byte group is one point: x then y, both little-endian signed shorts. A point of (-1,-1)
   * marks a pen lift.
   */
  private void convertPoints(byte[] data) {    
    List<SignaturePoint> points = new ArrayList<TriPosSignature.SignaturePoint>();

    SignaturePoint signaturePoint = EMPTY;
    // Sized by byte count though only data.length/4 rows are filled; unfilled rows stay (0,0).
    short[][] xy = new short[data.length][2];

    // Toggles between reading an x and a y value
    boolean xFlag = true;

    // Read little-endian shorts
    int count = 0;
    // An odd data.length makes data[i+1] throw, which the constructor turns into a conversion
    // error.
    for (int i = 0; i < data.length; i+=2) {
      ByteBuffer buf = ByteBuffer.allocate(2);
      buf.put(new byte[] {data[i], data[i+1]});
      buf.flip();
      ShortBuffer intbuf = buf.asShortBuffer();
      intbuf.flip();
      buf.order(ByteOrder.LITTLE_ENDIAN);      
      intbuf = buf.asShortBuffer();

      short number = intbuf.get();

      if(xFlag) {
        xy[count][0] = number;
      }
      else {
        xy[count][1] = number;
        count++;
      }
      xFlag = !xFlag;
    }

    //Process signature into points into array
    for (int dataIndex = 0; dataIndex < data.length/4; dataIndex++) {
      signaturePoint = new SignaturePoint(xy[dataIndex][0], xy[dataIndex][1]);

      points.add(signaturePoint);

      if (!signaturePoint.isPenUp()) {
        setMinMaxSignaturePoint(signaturePoint);
      }
    }

    signaturePoints = new SignaturePoint[points.size()];
    points.toArray(signaturePoints);
    
  }
  
  private void convertAscii3Byte(byte[] data) throws Exception {
    // Storage for the signature points in a dynamic array
    List<SignaturePoint> points = new ArrayList<TriPosSignature.SignaturePoint>();

    // signaturePoint starts as a copy of EMPTY, so relative deltas before any absolute point
    // leave EMPTY itself at (0,0).
    SignaturePoint signaturePoint = new SignaturePoint(EMPTY);

    for (int dataIndex = 0; dataIndex < data.length; dataIndex++) {
      if (data[dataIndex] == 112) {
        // End of a line segment, so force the point status to be empty to
        // ensure that the next good pair of data will be appended to the
        // signature points dynamic array
        points.add(PEN_UP);
        // Resetting to a copy of EMPTY means later relative deltas start again from (0,0) and
        // leave EMPTY itself unchanged.
        signaturePoint = new SignaturePoint(EMPTY);
      } else if (data[dataIndex] >= 96 && data[dataIndex] <= 111) {
        // Absolute Coordinates.
        // Convert from Ascii to decimal, and this where to store the first
        // two points outlined before.
        if ((data.length - dataIndex) < 4) {
          // Not enough data, so throw exception.
          throw new Exception("Invalid input data");
        }

        // Absolute point takes 4 bytes: the lead byte (96..111) gives the top two bits of x and y,
        // bytes 1 and 2 give the middle bits, byte 3 gives the low three bits of each. Every byte
        // except the lead carries an offset of 32.
        short y = (short) ((((data[dataIndex] - 96) & 0x03) << 9)
            | ((data[dataIndex + 2] - 32) << 3)
            | ((data[dataIndex + 3] - 32) & 0x07));
        short x = (short) ((((data[dataIndex] - 96) & 0x0c) << 7)
            | ((data[dataIndex + 1] - 32) << 3)
            | (((data[dataIndex + 3] - 32) & 0x38) >> 3));
        signaturePoint = new SignaturePoint(x, y);

        // Progress to last byte in this set.
        dataIndex += 3;

        // A leading PEN_UP ensures drawSignature never joins the first real point to a previous
        // one.
        if (points.size() == 0)
          points.add(PEN_UP);
        // A copy is stored because signaturePoint is mutated in place by following relative
        // deltas.
        points.add(new SignaturePoint(signaturePoint.getX(),
            signaturePoint.getY()));

        // Given an absolute coordinate, does it define the maximum or minimum
        // value?
        setMinMaxSignaturePoint(signaturePoint);
      }

      else {
        // Relative Coordinates.
        // Convert from Ascii to decimal, and this where to store the first
        // two points outlined before
        if ((data.length - dataIndex) < 3) {
          // Not enough data, so throw exception
          throw new Exception("Invalid input data");
        }

        // Relative delta is a 10-bit value: the lead byte minus 32 is shifted left 3 and the low
        // three bits come from bits 3..5 of the third byte minus 32.
        short dx = (short) ((((short) (data[dataIndex] - 32) << 3) | (((short) (data[dataIndex + 2] - 32) & 0x38) >> 3)));
        // The above is is a 10 to 16 bit conversion and the MSB must be
        // replicated.
        dx = (short) (((short) (dx << 7)) >> 7);
        dataIndex++;
        // dataIndex now points at the second byte, so dataIndex + 1 is the third byte of the set;
        // dy takes its low three bits from it.
        short dy = (short) ((((short) (data[dataIndex] - 32) << 3) | ((short) (data[dataIndex + 1] - 32) & 0x07)));
        dy = (short) (((short) (dy << 7)) >> 7);
        // Progress to last byte in this set
        dataIndex++;
        // Increment/decrement the accumulated coordinate value
        short newX = (short) (signaturePoint.getX() + dx);
        signaturePoint.setX(newX);
        short newY = (short) (signaturePoint.getY() + dy);
        signaturePoint.setY(newY);
        // The coordinates are now based off the Upper Left hand corner, which
        // if bitmapped as is, would cause the signature to stretch. So
        // subtract the height of the overall signature size to get everything
        // in the positive direction and we will flip the y-axis later on.
        if (points.size() == 0)
          points.add(PEN_UP);
        points.add(new SignaturePoint(signaturePoint.getX(),
            signaturePoint.getY()));

        // Update the maximum value as required!
        setMinMaxSignaturePoint(signaturePoint);
      }
    }

    // Copy the collected points into the signature points array
    signaturePoints = new SignaturePoint[points.size()];
    points.toArray(signaturePoints);


    // Mirrors y within [minY, maxY], e.g. with min 10 and max 50, y = 12 becomes 48. This runs
    // only after all points are read, so the bounds are final.
    for (SignaturePoint point : signaturePoints) {
      if (!point.isPenUp()) {
        // Flip the Y axis ...
        short y = (short) (maximumSignaturePoint.getY() - point.getY() + minimumSignaturePoint.getY());
        point.setY(y);
      }
    }
  }

  /**
   * Each axis is updated separately, so min and max need not come from the same point.
   */
  private void setMinMaxSignaturePoint(SignaturePoint signaturePoint) {
    if (signaturePoint.getX() > maximumSignaturePoint.getX())
      maximumSignaturePoint.setX(signaturePoint.getX());
    if (signaturePoint.getX() < minimumSignaturePoint.getX())
      minimumSignaturePoint.setX(signaturePoint.getX());

    if (signaturePoint.getY() > maximumSignaturePoint.getY())
      maximumSignaturePoint.setY(signaturePoint.getY());
    if (signaturePoint.getY() < minimumSignaturePoint.getY())
      minimumSignaturePoint.setY(signaturePoint.getY());
  }

  private SignaturePoint[] getScaledSignaturePoints(int width, int height) {

    List<SignaturePoint> returnValue = new ArrayList<TriPosSignature.SignaturePoint>();

    if (signaturePoints != null) {
      // Scale the signature to fit the target size while keeping its
      // aspect ratio, so it will be larger for presentation.
      double scale = (double) width
          / (maximumSignaturePoint.getX() - minimumSignaturePoint.getX());
      // A zero span on an axis gives an infinite or NaN ratio here.
      if (scale > ((double) height / (maximumSignaturePoint.getY() - minimumSignaturePoint.getY())))
        scale = (double) height / (maximumSignaturePoint.getY() - minimumSignaturePoint.getY());

      // Scale each signature point
      for (SignaturePoint signaturePoint : signaturePoints) {
        // PEN_UP markers pass through unscaled, so (-1,-1) still marks a stroke break after
        // scaling.
        if (signaturePoint.isPenUp())
          returnValue.add(signaturePoint);
        else {
          // Normalize the inputted data, where the coordinate is already
          // adjusted for Y to +ve domain.
          // Round the float, so as to minimize the error
          short x = new Double(Math.round((signaturePoint.getX() - minimumSignaturePoint.getX()) * scale)).shortValue();
          short y = new Double(Math.round((signaturePoint.getY() - minimumSignaturePoint.getY()) * scale)).shortValue();

          returnValue.add(new SignaturePoint(x,y));
        }
      }
    }

    SignaturePoint[] scaledSignaturePoints = new SignaturePoint[returnValue.size()];
    returnValue.toArray(scaledSignaturePoints);
    
    return scaledSignaturePoints;
  }

  public void attachSignatureImage(String oid) {
    attachSignatureImage(oid, "");
  }

  /**
   * Nothing is attached when encoding produced an empty string.
   */
  public void attachSignatureImage(String oid, String signedBy) {

    String signature = getBase64StringFromSignatureImage(oid, signedBy);

    if(!signature.isEmpty()) {
      String description = "Signature added using Chip & PIN device.";
      EDynArray profile = Tools.readControlRecord("ESIG.PROFILE");

      EDynArray attachInfo = new EDynArray();
      attachInfo.set(1, oid);
      attachInfo.set(2, profile.get(1).toString());
      attachInfo.set(3, description);
      attachInfo.set(4, EXTENSION_IMG.toLowerCase());
      attachInfo.set(5, true);

      try {
        EclipseSubroutine sub = new EclipseSubroutine("TRIPOS.ATTACH.SIG", 4);

        sub.setArg(0, attachInfo);
        sub.setArg(1, signature);

        sub.call();

        // Argument 3 returns the subroutine's error text; an empty value means success.
        errorMsg = sub.getArg(3).toString();

        if(!errorMsg.isEmpty()) {
          hasError = true;
          LOGGER.error(errorMsg);
        }         
      } catch (SessionException e) {
        //Signature Image Attachment Error
        hasError = true;
        errorMsg = "";
        LOGGER.error(errorMsg, e);
      }
    }      
  }
  
  public String getBase64StringFromSignatureImage(String oid, String signedBy) {
    String imageDataString = "";
    signatureImage = getSignatureImage(signedBy, oid);

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    try {
      ImageIO.write(signatureImage, EXTENSION_IMG, outputStream);
      outputStream.flush();
      byte[] bytes = outputStream.toByteArray();

      final Base64.Encoder encoder = Base64.getEncoder();
      imageDataString = encoder.encodeToString(bytes);      
    } catch (IOException ioe) {
      hasError = true;
      errorMsg = "Unable create signature image.";
      LOGGER.error(errorMsg, ioe);
    }

    return imageDataString;
  }

  public BufferedImage getSignatureImage(String user, String orderId) {
    int TARGET_IMAGE_WIDTH = 192;
    int TARGET_IMAGE_HEIGHT = 113;

    // Drawing happens on an indexed image first and is then copied to a 1-bit black and white
    // image.
    BufferedImage lowResImage = new BufferedImage(TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, BufferedImage.TYPE_BYTE_INDEXED);
    int bitsPerPixel = 1;
    int sizeOfComponentArrays = 2;  
    byte[] red = {(byte)0x00, (byte)0xFF};  
    byte[] green = {(byte)0x00, (byte)0xFF};  
    byte[] blue = {(byte)0x00, (byte)0xFF};  
    // Both palette entries have alpha 0.
    byte[] alpha = {(byte)0x00, (byte)0x00}; 
    IndexColorModel colorModel = new IndexColorModel(bitsPerPixel,  
        sizeOfComponentArrays, red, green, blue, alpha);
    BufferedImage highResImage = new BufferedImage(TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, BufferedImage.TYPE_BYTE_BINARY, colorModel);
    

    Graphics2D g2 = lowResImage.createGraphics();
    g2.setBackground(Color.WHITE);
    g2.setColor(Color.BLACK);
    
    g2.clearRect(0, 0, TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT);

    // The signature uses the full image size, so the header and footer text may overlap it.
    drawSignature(g2, TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT);

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aaa");
    String date = formatter.format( Calendar.getInstance().getTime() );
    
    Font font = new Font("SansSerif", Font.PLAIN, 9);  
    g2.setFont(font);
    FontMetrics fontMetrics = g2.getFontMetrics(); 
    Rectangle2D orderBounds = fontMetrics.getStringBounds(orderId, g2);
    float topBounds = fontMetrics.getAscent();
    // Do not add getLeading for drawing from bottom edge.
    float bottomBounds = TARGET_IMAGE_HEIGHT - fontMetrics.getDescent();
    
    g2.drawString(date, 1, topBounds); 
    // The order id is right-aligned with a 1-pixel margin.
    g2.drawString(orderId, TARGET_IMAGE_WIDTH - (float) orderBounds.getWidth() - 1, topBounds);
    g2.drawString(user, 1, bottomBounds);

    g2.dispose();
    
    Graphics2D g2D = highResImage.createGraphics();
    
    g2D.drawImage(lowResImage, null, 0, 0);
    
    g2D.dispose();

    return highResImage;
  }
  
  public void drawSignature(Graphics g2, int width, int height) {
    SignaturePoint[] scaledSignaturePoints = getScaledSignaturePoints(width, height);
    SignaturePoint lastSignaturePoint = PEN_UP;
    for (SignaturePoint point : scaledSignaturePoints) {
      // A line is drawn only between two consecutive points that are not pen-ups, so strokes break
      // at every PEN_UP.
      if (!point.isPenUp() && !lastSignaturePoint.isPenUp()) {
        g2.drawLine(lastSignaturePoint.getX(), lastSignaturePoint.getY(), point.getX(), point.getY());
      }
      lastSignaturePoint = point;
    }    
  }

  public boolean getHasErrors() {
    return hasError;
  }

  public String getErrorMsg() {
    return errorMsg;
  }
  
  class SignaturePoint {
    private short x, y;

    // The class constructors
    public SignaturePoint() {
      // Copies EMPTY's coordinates, (0,0).
      this(EMPTY);
    }

    public SignaturePoint(short x, short y) {
      this.x = x;
      this.y = y;
    }

    public SignaturePoint(int x, int y) {
      this((short) x, (short) y);
    }

    public SignaturePoint(SignaturePoint p) {
      this(p.getX(), p.getY());
    }

    public short getX() {
      return x;
    }

    public short getY() {
      return y;
    }

    public void setX(short x) {
      this.x = x;
    }

    public void setY(short y) {
      this.y = y;
    }

    // This method available to facilitate access to the Point
    public Point getPoint() {
      return new Point(x, y);
    }

    public boolean isPenUp() {
      // The comparison is by value, so any point at (-1,-1) counts as pen-up, including decoded
      // data.
      return equals(PEN_UP);
    }

    public boolean isEmpty() {
      return equals(EMPTY);
    }

    @Override
    public boolean equals(Object o) {
      if (o != null && o instanceof SignaturePoint) {
        SignaturePoint sp = (SignaturePoint) o;
        if (sp.getX() == this.getX() && sp.getY() == this.getY())
          return true;
      }

      return false;
    }

    // Provide for a debug/monitoring facility ...
    @Override
    public String toString() {
      return "{" + x + "," + y + "}";
    }
  }
}
