package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * This class renders the splash page as a Swing icon.  All scaling and placement is derived from the fonts' metrics.
 */
public class SplashIcon implements Icon {
	
	public static final String PRODUCT_NAME = "Epicor Solar Eclipse";
	public static final String EPICOR_LOGO_FONT = "Epicor Logo";
	public static final String CHEVRON_RESOURCE = "Chevrons.png";
	
	//color constants
	static final Color EPICOR_TEAL = new Color(151652);
	static final Color EPICOR_LIGHT_GREY = new Color(15659765);
	static final Color EPICOR_AQUA = new Color(9491125);
	
	//graphic size scaling constants
	public static final float LOGO_SCALE = 8f,
						      HORIZONTAL_LOGO_FRACTION = 7/20f,
							  HORIZONTAL_LOGO_BLANK_LEAD = 0.122188136f, //some weird trickery with the font moves the starting point of the "E"
							  HORIZONTAL_LOGO_BLANK_FRACTION = 0.24642126f, //Some weird trickery with the font is moving the designed ending point off to the right
							  ICON_ASPECT_RATIO = 16/9f;
	
	public static final String PRODUCT_LOGO_FONT_NAME = "Source Sans Pro", //product name in easy to read font
						 	   COPYRIGHT_LOGO_FONT_NAME = "Source Sans Pro"; //font for copyright line
	
	public static final float PRODUCT_LOGO_FONT_SCALE_FACTOR = 2.1f, //this is a multiplier on the default font size
							   COPYRIGHT_FONT_SCALE_FACTOR = 1.3f,	// as well
							   BUILD_NUMBER_FONT_SCALE_FACTOR = 1f;	// as well
	
	//size related metrics derived from the above
	static final float defaultFontSize =  new JLabel("").getFont().getSize2D(); //default font size
	
	//AWT/Swing based rendering resources
	//Font objects only obtained once
	static final Font logoFont = getLogoFont(),
					  productFont = getProductFont(),
					  buildNumberFont = getBuildNumberFont(),
					  copyrightFont = getCopyrightFont();
	
	// detect the font missing in order to do a tiny bit of graceful degradation
	static final boolean isFallbackFont = isLogoFallback();
	
	// parts of the icon derived from the fonts and an assumed aspect ratio for the image, these never change
	// it's the java2d equivalent of memo-ized functions
	private Rectangle2D iconSize = null;
	private Rectangle2D	logoBounds = null,
						productBounds = null,
						versionBounds = null,
						buildBounds = null,
						copyrightBounds = null,
						chevronRenderBounds = null;
	
	//Text display content, itself derived from build configs.
	static final String productName = "Epicor Solar Eclipse",
						productVersion = getProductVersion(),
						buildNumber = getBuildNumber(),
						copyrightText = getCopyrightText();
	
	// the chevron image, lazily obtained
	private Image chevrons = null;
	
	private static Font getLogoFont(){
		
		Font workFont = null;
		workFont = Font.decode(EPICOR_LOGO_FONT);
		// Scale by the label default size so the logo follows the platform font size; LOGO_SCALE 8
		// turns a 12pt default into 96pt.
		workFont = workFont.deriveFont(defaultFontSize * LOGO_SCALE); // large font size for the logo glyph
		
		// Font.decode returns some font even when the name is unknown, so the resolved name is the
		// only sign the logo font is installed.
		boolean isFallbackFont = ! workFont.getFontName().contains("Epicor");
		if (isFallbackFont){
			workFont = new JLabel("").getFont();
			// The fallback text is the six-letter word rather than one glyph, so it gets a third
			// of the size; a 12pt default gives 32pt.
			workFont = workFont.deriveFont(workFont.getSize2D() * LOGO_SCALE / 3f); //completely different handling to shrink to whatever font we can get
		}
		return workFont;
	};
	
	
	public static javafx.scene.image.Image getFXChevrons() {

		InputStream iconStream = EclipseWindowController.class.getResourceAsStream("images/chevrons.png");
		javafx.scene.image.Image fxChevrons = new javafx.scene.image.Image(iconStream);
		return fxChevrons;
	}

	public Image getChevrons(){
		InputStream iconStream = EclipseWindowController.class.getResourceAsStream("images/chevrons.png");
		try {
			return ImageIO.read(iconStream);
		} catch (IOException err) {
			throw new Error("Error reading resource", err);
		}
	}
	
	private static Font getProductFont() {
		return new Font(PRODUCT_LOGO_FONT_NAME, Font.PLAIN, 10).deriveFont(defaultFontSize * PRODUCT_LOGO_FONT_SCALE_FACTOR);
	}
	
	private static Font getBuildNumberFont() {
			return new Font(PRODUCT_LOGO_FONT_NAME, Font.PLAIN, 10).deriveFont(defaultFontSize * BUILD_NUMBER_FONT_SCALE_FACTOR);
	}
	
	private static Font getCopyrightFont() {
		return new Font(COPYRIGHT_LOGO_FONT_NAME, Font.PLAIN, 10).deriveFont(defaultFontSize * COPYRIGHT_FONT_SCALE_FACTOR);
	}
	
	public static String getProductVersion() {
		String fullVersion = Tools.getBuildNumber(false);
		// A null, IDE-INSTANCE or SNAP build shows "Development Version"; everything else shows
		// the release version.
		if (fullVersion == null || "IDE-INSTANCE".equals(fullVersion)|| fullVersion.contains("SNAP")){
			fullVersion = "Development Version";
		} else {
			fullVersion = "Release " + Tools.getReleaseVersion(false);
		}
		return fullVersion;
	}
	
	public static String getBuildNumber() {
		String buildNumber = "";
		String fullBuildNumber = Tools.getBuildNumber(false);
		
		if (fullBuildNumber == null || "IDE-INSTANCE".equals(fullBuildNumber)){
			// An absent or IDE build is treated as an 8 snapshot, which the branch below turns
			// into an empty build line.
			fullBuildNumber = "8.0-SNAPSHOT";
		}
		String[] bits = fullBuildNumber.split("\\.");
		
		// A build number with no dot yields an empty string, so nothing shows under the version.
		if (bits.length >= 2){
			if (fullBuildNumber.contains("SNAP")){
				if (bits[0].equals("8")){
					buildNumber = "";
				} else {
					// For a snapshot such as "9.1.2-SNAPSHOT" this keeps "9.1.2" and shows "Build
					// 9.1.2 (DEV)"; "9.1-SNAPSHOT" gives "Build 9.1.x (DEV)".
					String subVer = fullBuildNumber.split("-")[0];
					bits = subVer.split("\\.");
					if (bits.length == 2){
						buildNumber = bits[0] + "." +bits[1] + ".x (DEV)";
					} else {
						buildNumber = bits[0] + "." + bits[1] + "." + bits[2] + " (DEV)";
					}
					buildNumber = "Build " + buildNumber;
				}
			} else {
				// A release needs at least three parts; "9.1" alone shows no build line.
				if (bits.length >= 3){
					buildNumber = "Build " + fullBuildNumber;
				} else {
					buildNumber = "";
				}
			}
		}
		
		return buildNumber;
	}
	
	public static String getCopyrightText() {
		final char copyright = 0x00a9;
		InputStream textStream = SplashIcon.class.getResourceAsStream("COPYRIGHT");
		String rawText;
		if (textStream == null){
			rawText = "&copy; "+ Calendar.getInstance().get(Calendar.YEAR) + " Northwind Systems Inc.  All Rights Reserved";
		} else {
			rawText = streamToString(textStream);
			// an unfiltered resource still contains placeholders, fall back to the default text
			if (rawText == null || rawText.indexOf('{') >= 0){
				rawText = "&copy; "+ Calendar.getInstance().get(Calendar.YEAR) + " Northwind Systems Inc.  All Rights Reserved";
			}
		}

		return rawText.replaceAll("\\&[Cc][Oo][Pp][Yy];", ""+copyright).trim();
	}
	
	private static String streamToString(InputStream textStream) {
		byte[] output = new byte[]{};

		int pos = 0;
		while (true){
			int maxBytesToRead;
			// Fills the remaining room first; only a full buffer grows it.
			if (pos < output.length){
				maxBytesToRead = output.length - pos;
			} else {
				// The buffer grows by its own length plus 1024, so sizes run 0, 1024, 3072, 7168
				// bytes.
				maxBytesToRead = output.length + 1024;
				if (output.length < pos + maxBytesToRead){
					output = Arrays.copyOf(output, pos + maxBytesToRead);
				}
			}
			int count;
			try {
				count = textStream.read(output, pos, maxBytesToRead);
			} catch (IOException e) {
				LOGGER.warn("Error reading copyright text", e);
				return null;
			}
			// End of stream: trim to the bytes read so trailing zeros do not reach the string,
			// decoded with the platform charset.
			if (count < 0){
				if (output.length != pos) {
					output = Arrays.copyOf(output, pos);
				}
				return new String(output);
			}
			pos += count;
		}
	}

	private static boolean isLogoFallback(){
		// This checks for the full name "Epicor Logo", unlike the "Epicor" check used when the
		// font was chosen.
		boolean isFallbackFont = ! logoFont.getFontName().contains("Epicor Logo");
		
		return isFallbackFont;
	}
	
	//interface, fields, and methods for Icon iterface
	@Override
	public void paintIcon(Component comp, Graphics graphics, int upperLeftX,
			int upperLeftY) {
		// expects deriveDimensions() to have run, via getIconWidth() or getIconHeight()
		Graphics2D g2d = (Graphics2D)graphics.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		//off-white background including under chevrons
		g2d.setColor(EPICOR_LIGHT_GREY);
		// The fill starts one pixel up and left of the origin and is one pixel larger, so no edge
		// is left unpainted.
		g2d.fill(new Rectangle2D.Double(upperLeftX - 1, upperLeftY - 1, iconSize.getWidth() + 1, iconSize.getHeight() + 1));

		//chevrons
		if (chevrons == null){
			chevrons = getChevrons();
		}
		double targetHeight = chevronRenderBounds.getHeight();
		Graphics2D chevronGraphics = (Graphics2D) g2d.create();
		chevronGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Uniform scale from the image height to the target height keeps the aspect ratio.
		double scaling = targetHeight / chevrons.getHeight(null);
		// Drawing at negative width and height after translating to the bottom-right corner pins
		// the image's lower right there while it scales.
		chevronGraphics.translate(chevronRenderBounds.getMaxX() + upperLeftX, chevronRenderBounds.getMaxY() + upperLeftY);
		chevronGraphics.scale(scaling, scaling);
		int renderX = - chevrons.getWidth(null);
		int renderY = - chevrons.getHeight(null);
		chevronGraphics.drawImage(chevrons, renderX, renderY, null);
		chevronGraphics.dispose();
		
		//solid line under logo
		g2d.setColor(EPICOR_TEAL);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setStroke(new BasicStroke((float)(copyrightBounds.getHeight() * 3
										 + 2),//thickness
									  BasicStroke.CAP_ROUND, //cap style 
									  BasicStroke.JOIN_ROUND)); //join style 
		g2d.drawLine(upperLeftX, (int)(upperLeftY + copyrightBounds.getCenterY() + 2), (int)(upperLeftX + iconSize.getWidth()), (int)(upperLeftY + copyrightBounds.getCenterY() + 2));
		
		//logo string
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setColor(EPICOR_TEAL);
		g2d.setFont(logoFont);;
		// Text is drawn with its baseline at each bounds' bottom edge, matching how the bounds
		// were placed.
		g2d.drawString(isFallbackFont ? "EPICOR" : "E",
				(float)(upperLeftX + logoBounds.getMinX() ),
				(float)(upperLeftY + logoBounds.getMaxY()));
		
		//text not in logo font
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setFont(productFont);
		g2d.setColor(EPICOR_TEAL);
		g2d.drawString(productName,  //stated product name in full, easy to read text
				(float)(upperLeftX + productBounds.getMinX()),
				(float)(upperLeftY + productBounds.getMaxY()));
		g2d.drawString(productVersion, //'Release ...' or 'Development Version' text display
				(float)(upperLeftX + versionBounds.getMinX()),
				(float)(upperLeftY + versionBounds.getMaxY()));
		g2d.setFont(buildNumberFont);
		g2d.drawString(buildNumber, //'Build ...' text, possibly empty
				(float)(upperLeftX + buildBounds.getMinX()),
				(float)(upperLeftY + buildBounds.getMaxY()));
		
		//copyright
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setFont(copyrightFont);
		g2d.setColor(Color.WHITE);
		g2d.drawString(copyrightText,
					   (float)(upperLeftX + copyrightBounds.getMinX()),
					   (float)(upperLeftY + copyrightBounds.getMaxY()));
		
	}


	@Override
	public int getIconWidth() {
		// Sizes are computed once and kept; every bounds field paintIcon reads is set in the same
		// call.
		if (iconSize == null){
			deriveDimensions();
		}
		return (int)iconSize.getWidth();
	}


	@Override
	public int getIconHeight() {
		if (iconSize == null){
			deriveDimensions();
		}
		return (int)iconSize.getHeight();
	}

	@SuppressWarnings("boxing")
	private void deriveDimensions() {
		Rectangle2D fontBounds;
		
		double logoFontAdjustment;
		if (isFallbackFont) {
			// Fractional, antialiased metrics keep the layout from moving with integer rounding.
			fontBounds = logoFont.getStringBounds("EPICOR", new FontRenderContext(null, true, true)); //need fine metrics - fractional precision 
			LOGGER.warn("Rendering with fallback font, splash page dimensions will be broken.", null);
			logoFontAdjustment = 1;
		} else {
			fontBounds = logoFont.getStringBounds("E", new FontRenderContext(null, true, true)); //need fine metrics - fractional precision 
			// This equals 1 minus HORIZONTAL_LOGO_BLANK_FRACTION, dropping the blank tail of the
			// glyph from the width.
			logoFontAdjustment = 0.7535787224769592; //leaves out the blank trailing part of the glyph (1 - HORIZONTAL_LOGO_BLANK_FRACTION)
		}
		
		//we may use "E" plus lead blank as the logo, but must scale for the full width of "EPICOR" for sizing to work out.
		double contentsWidth = fontBounds.getWidth() / HORIZONTAL_LOGO_FRACTION * logoFontAdjustment;
		Rectangle2D componentSize = new Rectangle2D.Double(0, 0, contentsWidth, contentsWidth / ICON_ASPECT_RATIO);

		//logo
		double logoMinY = fontBounds.getMaxY() - fontBounds.getMinY(),
			   logoHeight = (fontBounds.getMaxY() - fontBounds.getMinY()) / 3,
			   logoMinX = (fontBounds.getMaxY() - fontBounds.getMinY()) / 3,
			   logoWidth = fontBounds.getMaxX() - fontBounds.getMinX();
		logoBounds = new Rectangle2D.Double(logoMinX, logoMinY,
											logoWidth, logoHeight); //1/3 the height of the font's string bounds
			
		//where the main text should start
		double productLeftMargin = logoMinX + fontBounds.getWidth() * HORIZONTAL_LOGO_BLANK_LEAD;
		
		Rectangle2D productStringBounds = productFont.getStringBounds(productName, new FontRenderContext(null, true, true)); //need fine metrics - fractional precision
		// The product name's bottom sits one logo height below the logo's bottom edge.
		productBounds = new Rectangle2D.Double(productLeftMargin, (logoBounds.getMaxY() + logoBounds.getHeight()) - productStringBounds.getHeight(), 
				productStringBounds.getWidth(), productStringBounds.getHeight());

		// Version text below the product name
		Rectangle2D versionStringBounds = productFont.getStringBounds(productVersion, new FontRenderContext(null, true, true)); //need fine metrics - fractional precision
		versionBounds = new Rectangle2D.Double(productBounds.getMinX(), (productBounds.getMaxY() + versionStringBounds.getHeight()) - versionStringBounds.getHeight(), 
				versionStringBounds.getWidth(), versionStringBounds.getHeight());
		
		// Build text below the version, centered on the difference in font heights
		Rectangle2D buildStringBounds = buildNumberFont.getStringBounds(buildNumber, new FontRenderContext(null, true, true)); //need fine metrics - fractional precision
		// Half the height difference between the version and build fonts shifts the smaller build
		// line to center it in a version-sized row.
		double correctionY = (versionBounds.getHeight() - buildStringBounds.getHeight()) / 2;
		buildBounds = new Rectangle2D.Double(productBounds.getMinX(), (versionBounds.getMaxY() + buildStringBounds.getHeight() + correctionY) - buildStringBounds.getHeight(), 
				buildStringBounds.getWidth(), buildStringBounds.getHeight());
		
		//copyright
		Rectangle2D copyrightStringBounds = copyrightFont.getStringBounds(copyrightText, new FontRenderContext(null, true, true)); //need fine metrics - fractional precision 
		copyrightBounds = new Rectangle2D.Double(productLeftMargin, componentSize.getMaxY() - copyrightStringBounds.getHeight() * 2.2, //needs margin, there's no setting the center of the logo line directly
									 copyrightStringBounds.getWidth(),
									 copyrightStringBounds.getHeight());
		
		//chevrons
		// right half of the component, bottom edge at the center of the copyright line

		double chevronMinX = componentSize.getCenterX() * 19/20;
		double chevronSlopHeight = componentSize.getMaxY() - copyrightBounds.getMaxY();
		double chevronHeight = (componentSize.getCenterY() - chevronSlopHeight);
		double chevronMinY = copyrightBounds.getCenterY() - chevronHeight;
		chevronRenderBounds = new Rectangle2D.Double(chevronMinX, chevronMinY, componentSize.getWidth() / 2.0f, chevronHeight);
		
		iconSize = componentSize;
	}


	/**
	 * Get a Java2D BufferedImage with the content of this object
	 * 
	 * @return the created image
	 */
	@SuppressWarnings("boxing")
	public BufferedImage createImage() {
		// TYPE_INT_RGB has no alpha, so the whole image is covered by the opaque background fill.
		BufferedImage image = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_RGB);
		paintIcon(null, image.getGraphics(), 0, 0);
		return image;
	}
	private static Logger LOGGER = Logger.getLogger(SplashIcon.class);
}
