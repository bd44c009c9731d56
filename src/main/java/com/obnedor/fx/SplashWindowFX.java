package com.obnedor.fx;

import com.obnedor.SplashIcon;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.geom.Rectangle2D;

import javafx.animation.FadeTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Eclipse window that springs up while the initial Eclipse server logon process is underway
 * @see EclipseWindow
 */
public class SplashWindowFX implements EclipseWindow {

	private static final Logger LOGGER = Logger.getLogger(SplashWindowFX.class);

	private final Color EPICOR_LIGHT_GREY = Color.web("0xeef2f5");
	private final Color EPICOR_TEAL = Color.web("0x025064");
	
	public static final float LOGO_SCALE = 8.0f;
	public static final float HORIZONTAL_LOGO_FRACTION = (float) .35;
	/**
	 * figureSize divides the window width by this ratio, so a window 200 pixels wide starts 112.5
	 * pixels tall.
	 */
	public static final float ICON_ASPECT_RATIO = (float) (16.0/9.0); // ~1.77777
	public static final String PRODUCT_LOGO_FONT_NAME = "Source Sans Pro";
	public static final String COPYRIGHT_FONT_NAME = "Source Sans Pro";
	public static final float PRODUCT_LOGO_FONT_SCALE_FACTOR = (float) 2.10;
	public static final float BUILD_NUMBER_FONT_SCALE_FACTOR = (float) 1.0;
	public static final float COPYRIGHT_FONT_SCALE_FACTOR = (float) 1.30;
	public static final String productName = "Epicor Solar Eclipse";
	public static final String copyrightText = SplashIcon.getCopyrightText();
	public static final String productVersion = SplashIcon.getProductVersion();
	public static final String buildNumber = SplashIcon.getBuildNumber();
	
	/**
	 * Every font below scales from this size; at a default of 12 the product font is 25.2 and the
	 * logo font 96.
	 */
	public static final double defaultFontSize = Font.getDefault().getSize();
	
	public final Font logoFont = getLogoFont();
	public final Font productFont = getProductFont();
	public final Font buildNumberFont = getBuildNumberFont();
	public final Font copyrightFont = getCopyrightFont();
	/**
	 * isFallbackFont reads logoFont, and instance initializers run in textual order, so this field
	 * must stay below logoFont or it would dereference null.
	 */
	public final boolean isFallbackFont = isFallbackFont();
	
	private Rectangle2D.Double windowBounds;
	private Rectangle2D.Double logoBounds;
	private Rectangle2D.Double productBounds;
	private Rectangle2D.Double versionBounds;
	private Rectangle2D.Double buildBounds;
	private Rectangle2D.Double copyrightBounds;

	private Rectangle2D.Double chevronBounds;
	
	private Image chevrons = null;
	
	private Stage splashWindow;
	@FXML
	private Canvas splashCanvas;
	@FXML
	private Label splashLabel;
	
	public Rectangle2D.Double getWindowBounds() {
		return(Rectangle2D.Double) windowBounds.clone();
	}
		
	private static Font getCopyrightFont() {
		return Font.font(COPYRIGHT_FONT_NAME, defaultFontSize * COPYRIGHT_FONT_SCALE_FACTOR);
	}
	
	private static Font getProductFont() {
		return Font.font(PRODUCT_LOGO_FONT_NAME, defaultFontSize * PRODUCT_LOGO_FONT_SCALE_FACTOR);
	}
	
	private static Font getBuildNumberFont() {
		return Font.font(PRODUCT_LOGO_FONT_NAME, defaultFontSize * BUILD_NUMBER_FONT_SCALE_FACTOR);
	}
	
	private static Font getLogoFont() {
		try{
			return Font.font("Epicor Logo", defaultFontSize * LOGO_SCALE);
		} catch (Throwable err) {
			LOGGER.error("Failure loading splash font, using fallback font");
			final Font defaultFont = Font.getDefault();
			return Font.font( defaultFont.getSize() * LOGO_SCALE);
		}
	}
	
	/**
	 * True when the resolved logo family lacks the substring tested here; sizing and drawing then
	 * use the fallback word instead of the single glyph.
	 */
	private boolean isFallbackFont(){
		return ! logoFont.getFamily().toLowerCase().contains("epicor");
	}
	
	/* Method to draw all the labels (logo, version and build numbers, and copyright) and chevrons onto the splash canvas */
	public void drawSplash() {

		final GraphicsContext g2d = this.splashCanvas.getGraphicsContext2D();
		
		// Covers one pixel past the bounds because initialize sizes the canvas to width + 1 and
		// height + 1.
		g2d.clearRect(0, 0, windowBounds.getWidth() + 1, windowBounds.getHeight() + 1);
		g2d.setFill(EPICOR_LIGHT_GREY);
		g2d.fillRect(0, 0, windowBounds.getWidth() + 1, windowBounds.getHeight() + 1);
		
		g2d.save();
		
		if (this.chevrons == null) {
			this.chevrons = SplashIcon.getFXChevrons();
		}

		final double targetHeight = this.chevronBounds.getHeight();
		final double scaling = targetHeight / this.chevrons.getHeight();
		// Moves the origin to the bottom-right corner of chevronBounds and scales uniformly so the
		// image height matches the box; drawing at minus its width and height anchors the image's
		// bottom-right corner there. A 300-pixel-tall image in a 60-pixel box scales by 0.2.
		// restore then returns the texts to unscaled coordinates.
		g2d.translate(this.chevronBounds.getMaxX(), this.chevronBounds.getMaxY());
		g2d.scale(scaling, scaling);
		
		final double renderX = -this.chevrons.getWidth();
		final double renderY = -this.chevrons.getHeight();
		g2d.drawImage(this.chevrons, renderX, renderY);
		
		g2d.restore();

		// Copyright background
		g2d.setFill(EPICOR_TEAL);
		g2d.fillRect(0, copyrightBounds.getMinY() - copyrightBounds.getHeight(), windowBounds.width + 1, copyrightBounds.getHeight() * 3);
		
		g2d.setFill(EPICOR_TEAL);
		g2d.setFont(this.logoFont);
		g2d.setLineWidth(1.0);
		g2d.fillText(isFallbackFont ? "EPICOR": "E", logoBounds.getMinX(), logoBounds.getMaxY());

		g2d.setFill(EPICOR_TEAL);
		g2d.setFont(this.productFont);
		g2d.setLineWidth(1.0);
		g2d.fillText(productName, this.productBounds.getMinX(), this.productBounds.getMaxY());

		g2d.setFill(EPICOR_TEAL);
		g2d.setFont(this.productFont);
		g2d.setLineWidth(1.0);
		g2d.fillText(productVersion, this.versionBounds.getMinX(), this.versionBounds.getMaxY());

		g2d.setFill(EPICOR_TEAL);
		g2d.setFont(this.buildNumberFont);
		g2d.setLineWidth(1.0);
		g2d.fillText(buildNumber, this.buildBounds.getMinX(), this.buildBounds.getMaxY());

		g2d.setFill(Color.WHITE);
		g2d.setFont(this.copyrightFont);
		g2d.setLineWidth(1.0);
		g2d.fillText(copyrightText, this.copyrightBounds.getMinX(), this.copyrightBounds.getMaxY());
	}
	
	private Rectangle2D.Double figureSize() {
		
		final Text logoTest = new Text(isFallbackFont?"EPICOR": "E");
		final double logoFontAdjustment = isFallbackFont ? 1.0 : 0.7535787224769592;
		
		logoTest.setFont(this.logoFont);
		Bounds fontBounds = logoTest.getLayoutBounds();
		final double windowWidth = fontBounds.getWidth() / HORIZONTAL_LOGO_FRACTION * logoFontAdjustment;
		final double windowHeight = windowWidth / ICON_ASPECT_RATIO;

		windowBounds = new Rectangle2D.Double(0,0,windowWidth, windowHeight);
		
		final double fontMaxX = fontBounds.getMaxX();
		final double fontMinX = fontBounds.getMinX();
		final double fontMaxY = fontBounds.getMaxY();
		final double fontMinY = fontBounds.getMinY();
		
		// For a logo 90 high, the logo box has left edge 30, top 90 and height 30, so drawSplash
		// puts its baseline at 120.
		final double newFontMinY = fontMaxY - fontMinY;
		final double newFontHeight = (fontMaxY - fontMinY)/3.0; // minimum offset to reach top
		final double newFontMinX = (fontMaxY - fontMinY)/3.0; // minimum offset to reach left
		final double newFontWidth = fontMaxX - fontMinX;

		logoBounds = new Rectangle2D.Double(newFontMinX, newFontMinY, newFontWidth, newFontHeight);
		
		// Left edge of the visible logo, used to align the text below it
		final double logoTrueMinX = newFontMinX + fontBounds.getWidth() * 0.12218813598155975;
		
		logoTest.setText(productName);
		logoTest.setFont(productFont);
		Bounds productStringBounds = logoTest.getLayoutBounds();
		final double productY = logoBounds.getMaxY() + logoBounds.getHeight();
		final double productX = logoTrueMinX; 
		productBounds = new Rectangle2D.Double(productX, productY - productStringBounds.getHeight(), productStringBounds.getWidth(), productStringBounds.getHeight());

		logoTest.setText(productVersion);
		logoTest.setFont(productFont);
		Bounds versionStringBounds = logoTest.getLayoutBounds();
		final double versionX = productBounds.getMinX();
		final double versionY = productBounds.getMaxY() + versionStringBounds.getHeight();
		versionBounds = new Rectangle2D.Double(versionX, versionY - versionStringBounds.getHeight(), versionStringBounds.getWidth(), versionStringBounds.getHeight());

		logoTest.setText(buildNumber);
		logoTest.setFont(buildNumberFont);
		Bounds buildStringBounds = logoTest.getLayoutBounds();
		final double buildX = productBounds.getMinX();
		// The build baseline lies one version height, one build height and this half of their
		// difference below the product baseline.
		final double correctionY = (versionStringBounds.getHeight() - buildStringBounds.getHeight())/2;
		final double buildY = productBounds.getMaxY() + versionStringBounds.getHeight() + buildStringBounds.getHeight() + correctionY;
		buildBounds = new Rectangle2D.Double(buildX, buildY - buildStringBounds.getHeight(), buildStringBounds.getWidth(), buildStringBounds.getHeight());
		
		logoTest.setText(copyrightText);
		logoTest.setFont(copyrightFont);
		Bounds copyrightStringBounds = logoTest.getLayoutBounds();
		final double copyMinY = windowBounds.getMaxY() - copyrightStringBounds.getHeight() * 2.2;
		final double copyMinX = logoTrueMinX;
		copyrightBounds = new Rectangle2D.Double(copyMinX, copyMinY, copyrightStringBounds.getWidth(), copyrightStringBounds.getHeight());
		
		final double chevronMinX = windowBounds.getCenterX() * 19 / 20;
		final double chevronHeight = windowBounds.getMaxY() / 2 - (windowBounds.getMaxY() - copyrightBounds.getMaxY());
		final double chevronMinY = copyrightBounds.getCenterY() - chevronHeight;
		chevronBounds = new Rectangle2D.Double(chevronMinX, chevronMinY , windowBounds.getWidth() / 2, chevronHeight);
		
		windowBounds.height += copyrightStringBounds.getHeight();
		
		return windowBounds;
	}
	
	/**
	 * Exposes the splash window through JavaFX's thread queue, fading the splash canvas in over the course
	 * of half a second
	 */
	public void showSplash() {
		// The stage must already be registered; on the FX thread the canvas then fades from
		// transparent to opaque over 500 ms.
		new EclipseThreadWorker() {
			@Override
			public Void run() {
				clearSplashLabel();
				splashWindow.show();
				
				FadeTransition fade = new FadeTransition(new Duration(500));
				fade.setFromValue(0.0);
				fade.setToValue(1.0);
				fade.setNode(splashCanvas);
				fade.play();
				return null;
			}
		}.runLaterWithFXUI();
	}

	/**
	 * Makes the splash window disappear through JavaFX's thread queue, fading the splash canvas away
	 * over the course of half a second w/ a transition. This then hides the window
	 */
	public void hideSplash() {
		new EclipseThreadWorker() {
			@Override
			public Void run() {	
				final FadeTransition fade = new FadeTransition(new Duration(500));
				fade.setFromValue(1.0);
				fade.setToValue(0.0);
				fade.setNode(splashCanvas);
				fade.play();
				// The stage is hidden and the main window's logon stopped only once the fade ends,
				// not when this worker returns.
				fade.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent t) {
						splashWindow.hide();
						EclipseMainWindowFX.getInstance().stopLogon();
					}
				});
				return null;
			}
		}.runLaterWithFXUI();
	}
	
	public void setSplashLabel(String text, String copyright) {
		new EclipseThreadWorker() {

			@Override
			public Void run() {
				splashLabel.setText(text);
				return null;
			}
		}.runLaterWithFXUI();
	}

	public void clearSplashLabel() {
		new EclipseThreadWorker() {

			@Override
			public Void run() {
				splashLabel.setText("");
				return null;
			}
		}.runLaterWithFXUI();
	}

	@FXML
	protected void initialize(){
		// Called by the FXML loader after the canvas and label are injected; figureSize must
		// precede drawSplash, which reads every layout rectangle.
		final Rectangle2D.Double bounds = this.figureSize();
		clearSplashLabel();
		splashCanvas.setWidth(bounds.width + 1);
		splashCanvas.setHeight(bounds.height + 1);
		drawSplash();
	}
	
	@Override
	public void registerStage(Stage stage) {
		this.splashWindow = stage;
	}
	
	@Override
	public Stage getStage() {
		return this.splashWindow;
	}
	
	@Override
	public String getFXMLFile() {
		return "splashwindow.fxml";
	}
}
