package com.obnedor.laf;

import java.awt.Color;
import java.util.Random;

/**
 * Directly handles the color scheme of Eclipse looking at color usage in terms of UI panels & functional requirements 
 */
public class EclipseColorManager {

	private static EclipseColorManager colorManager = new EclipseColorManager();

	public static final Color TEAL = new Color(2, 80, 100);
	/**
	 * Each AWT color has a JavaFX twin with the same RGB values; change both together.
	 */
	public static final javafx.scene.paint.Color TEAL_FX = javafx.scene.paint.Color.rgb(2, 80, 100);
	public static final Color WHITE = new Color(255, 255, 255);
	public static final javafx.scene.paint.Color WHITE_FX = javafx.scene.paint.Color.rgb(255, 255, 255);
	public static final Color AQUA = new Color(144, 210, 181);
	public static final javafx.scene.paint.Color AQUA_FX = javafx.scene.paint.Color.rgb(144, 210, 181);
	public static final Color AQUA_40 = new Color(208, 237, 228); // use AQUA transparency to 40%
	public static final javafx.scene.paint.Color AQUA_40_FX = javafx.scene.paint.Color.rgb(208, 237, 228); // use AQUA transparency to 40%
	public static final Color RED = new Color(255, 33, 2);
	public static final javafx.scene.paint.Color RED_FX = javafx.scene.paint.Color.rgb(255, 33, 2);
	
	public static final Color LIGHT_GREY = new Color(238, 242, 245);
	public static final javafx.scene.paint.Color LIGHT_GREY_FX = javafx.scene.paint.Color.rgb(238, 242, 245);
	public static final Color BLACK = new Color(0, 0, 0);
	public static final javafx.scene.paint.Color BLACK_FX = javafx.scene.paint.Color.rgb(0, 0, 0);
	// Chart Colors
	public static final Color DISTRIBUTION_LILAC = new Color(163, 184, 216);
	public static final javafx.scene.paint.Color DISTRIBUTION_LILAC_FX = javafx.scene.paint.Color.rgb(163, 184, 216);
	public static final Color WATERMELON = new Color(255, 136, 115);
	public static final javafx.scene.paint.Color WATERMELON_FX = javafx.scene.paint.Color.rgb(255, 136, 115);
	public static final Color JADE = new Color(4, 158, 138);
	public static final javafx.scene.paint.Color JADE_FX = javafx.scene.paint.Color.rgb(4, 158, 138);
	public static final Color PEACH = new Color(254, 190, 159);
	public static final javafx.scene.paint.Color PEACH_FX = javafx.scene.paint.Color.rgb(254, 190, 159);
	public static final Color MAUVE = new Color(181, 112, 154);
	public static final javafx.scene.paint.Color MAUVE_FX = javafx.scene.paint.Color.rgb(181, 112, 154);
	public static final Color SKY_BLUE = new Color(169, 220, 248);
	public static final javafx.scene.paint.Color SKY_BLUE_FX = javafx.scene.paint.Color.rgb(169, 220, 248);
	
	// UI Color assignments go here
	public static final Color CONVERSATION_SELECTED = SKY_BLUE;
	public static final Color CONVERSATION_UNSELECTED = LIGHT_GREY;
	
	public static final Color CONVERSATION_BACKGROUND = WHITE;
	public static final Color CONVERSATION_NEW_MESSAGE = RED; 
	
	public static final Color CONVERSATION_USER = TEAL;
	public static final Color CONVERSATION_LINK = TEAL;
	public static final Color CONVERSATION_LINK_ARMED = DISTRIBUTION_LILAC;
	public static final Color CONVERSATION_READ = TEAL;
	
	

	/**
	 * Seeded from the clock, so the random colors differ between runs.
	 */
	private static Random rng = new Random(System.currentTimeMillis());

	/**
	 * Returns a randomly colored widget/flag based on the basic chart colors provided
	 * 
	 * @return Color
	 */
	public static synchronized Color getRandomWidgetColor() {
		final Color[] widgetColors = { AQUA, AQUA_40, DISTRIBUTION_LILAC, WATERMELON, JADE, PEACH, MAUVE, SKY_BLUE };
		return widgetColors[rng.nextInt(widgetColors.length)];
	}

	/**
	 * Returns the charting colors for use in providing chart function calls
	 * 
	 * @return Color[]
	 */
	public static Color[] getChartColors() {
		// A new array is built on every call, so callers may change it without touching the
		// others.
		final Color[] chartColors = { TEAL, AQUA, WATERMELON, JADE, PEACH, MAUVE, SKY_BLUE };
		return chartColors;
	}

	/**
	 * The perceived brightness of the color (A common shortcut). Basic perceived brightness formula is this...
	 * 
	 * Y = (0.299 x R) + (0.587 x G) + (0.114 x B)
	 * 
	 * @param color
	 * @param gamma
	 * @return a double ranging from 0 to 1
	 */
	public static double calculateBrightness(Color color, double gamma) {
		double r, g, b;
		r = gammaAdjust(color.getRed() / 255.0, gamma);
		g = gammaAdjust(color.getGreen() / 255.0, gamma);
		b = gammaAdjust(color.getBlue() / 255.0, gamma);
		// Weights sum to 1.0, so with channels in 0..1 the result is already in 0..1; the clamps
		// guard against rounding. White with gamma 1 gives 0.299 + 0.587 + 0.114 = 1.0.
		double brightness = 0.299 * r + 0.587 * g + 0.114 * b;
		brightness = Math.max(0.0, brightness);
		brightness = Math.min(1.0, brightness);
		return brightness;
	}

	/**
	 * Algorithm to easily change colors from lighter to darker. Use sparingly w/no more than .25 (+/-) impact
	 * 
	 * @param color
	 * @param adjustment a value between -1 and 1
	 * @return the adjusted color
	 */
	public static Color adjustBrightness(Color color, double adjustment) {
		// Positive values move toward white and negative values toward black; 1 gives white and -1
		// gives black.
		if (adjustment > 1 || adjustment < -1)
			throw new IllegalArgumentException("Invalid brightness adjustment of " + adjustment);

		double r = (double) color.getRed() / 255;
		double g = (double) color.getGreen() / 255;
		double b = (double) color.getBlue() / 255;

		// Convert to something approaching linear light while weighting the RGB channels
		double TYPICAL_MONITOR_GAMMA = 2.5;
		r = gammaAdjust(r, TYPICAL_MONITOR_GAMMA);
		g = gammaAdjust(g, TYPICAL_MONITOR_GAMMA);
		b = gammaAdjust(b, TYPICAL_MONITOR_GAMMA);

		// Find unweighted average
		// This has problems when a color is saturated in only one channel
		double avg = (r + g + b) / 3;

		// Use luminance, which better represents how the human eye sees colors
		double luminance = 0.299f * r + 0.587f * g + 0.114f * b;

		// We correct for the difference between the overall brightness and the brightness as perceived by human eyes
		double adj = avg / luminance;
		// Black gives zero luminance, so this replaces the NaN or infinity from the division
		// above.
		if (luminance == 0.0 || avg == 0.0) { // Don't want any zeros messing this up
			adj = 1.0;
		}
		if (adjustment > 0) {
			adjustment = adjustment * adj;

			// Need to reduce saturation now
			r = adjustment + (r * (1 - adjustment));
			g = adjustment + (g * (1 - adjustment));
			b = adjustment + (b * (1 - adjustment));
		} else {
			// Dividing by adj can push adjustment above 1 and make the channels negative; the
			// clamp below brings them back to 0.
			adjustment = (-adjustment) / adj;

			r = r * (1 - adjustment);
			g = g * (1 - adjustment);
			b = b * (1 - adjustment);
		}
		// I feel like changes in luminance will result in changes to
		// saturation which I am not correcting.

		// The above code can result in values just below 0 or 1 but not within rounding of them
		r = Math.min(1.0, Math.max(r, 0));
		g = Math.min(1.0, Math.max(g, 0));
		b = Math.min(1.0, Math.max(b, 0));

		// Convert back to sRGB adjusted for human eye
		double TYPICAL_ECRT_GAMMER = 0.45;
		r = gammaAdjust(r, TYPICAL_ECRT_GAMMER);
		g = gammaAdjust(g, TYPICAL_ECRT_GAMMER);
		b = gammaAdjust(b, TYPICAL_ECRT_GAMMER);

		// The float Color constructor needs channels in 0..1, which is why the clamp above must
		// come first.
		return new Color((float) r, (float) g, (float) b);
	}

	/**
	 * Returns the Gamma correct color channel color value for perceived brightness atop the color.
	 * 
	 * @param value
	 *            the rgb color channel value of the color to correct for
	 * @param gamma
	 *            double YIQ standard gamma adjustment value to be used
	 * @return double
	 */
	public static double gammaAdjust(double value, double gamma) {
		return Math.pow(value, gamma);
	}

	/**
	 * Converts an rgb color into an hsl array which has {H,S and L} as its indexes and values
	 * 
	 * @param rgb
	 * @return the {H, S, L} array
	 */
	public static float[] rgbToHsl(int rgb) {
		float hsl[] = new float[3];
		// Alpha bits are masked off and ignored.
		float r = ((rgb & 0xff0000) >> 16) / 255.0f;
		float g = ((rgb & 0xff00) >> 8) / 255.0f;
		float b = (rgb & 0xff) / 255.0f;
		float max = Math.max(Math.max(r, g), b);
		float min = Math.min(Math.min(r, g), b);

		// H
		float delta = max - min;
		float h2 = 0;
		if (delta == 0) {
			h2 = 0;
		} else if (max == r) {
			h2 = (g - b) / delta;
			if (h2 < 0) {
				// Keeps the red-sector hue in 0..360 instead of a negative angle; for magenta (1,
				// 0, 1), h2 is -1 and becomes 5, so the hue is 300.
				h2 = h2 + 6;
			}
		} else if (max == g) {
			h2 = (b - r) / delta + 2;
		} else if (max == b) {
			h2 = (r - g) / delta + 4;
		}
		float h = 60 * h2;

		// L
		float l = (max + min) / 2;

		// S
		float s = 0;
		if (delta == 0) {
			s = 0;
		} else {
			// delta is zero for grays, and the guard above avoids the zero divisor that pure black
			// or pure white would give.
			s = delta / (1 - Math.abs(2 * l - 1));
		}

		hsl[0] = h;
		hsl[1] = s;
		hsl[2] = l;

		return hsl;
	}

	/**
	 * Converts an hsl color into an rgb color
	 * 
	 * @param hsl
	 * @return the packed rgb value
	 */
	public static int hslToRgb(float[] hsl) {
		float r, g, b;

		// Expects H in degrees 0..360 and S and L in 0..1, the same form rgbToHsl returns.
		float h = hsl[0], s = hsl[1], l = hsl[2];

		float c = (1 - Math.abs(2 * l - 1)) * s;
		float x = c;
		int rgb = 0;

		float sector = h / 60;
		float temp = sector;

		// Folds the sector into 0..2 so that x rises and falls within each pair of sectors.
		if (temp >= 4) {
			temp -= 4;
		} else if (temp >= 2) {
			temp -= 2;
		}
		x *= (1 - Math.abs(temp - 1));

		if (sector < 1) {
			r = c;
			g = x;
			b = 0;
		} else if (sector < 2) {
			r = x;
			g = c;
			b = 0;
		} else if (sector < 3) {
			r = 0;
			g = c;
			b = x;
		} else if (sector < 4) {
			r = 0;
			g = x;
			b = c;
		} else if (sector < 5) {
			r = x;
			g = 0;
			b = c;
		} else {
			// Hues of 360 or more also land here, since there is no wraparound.
			r = c;
			g = 0;
			b = x;
		}

		float m = l - 0.5f * c;
		r += m;
		g += m;
		b += m;

		r *= 255;
		g *= 255;
		b *= 255;

		// Adds 0.5 so that the int cast rounds to the nearest value rather than truncating.
		r += 0.5;
		g += 0.5;
		b += 0.5;

		// No range check is made, so inputs outside the ranges above can spill into the
		// neighboring channel's bits.
		rgb = ((int) r) << 16 | ((int) g) << 8 | ((int) b);
		return rgb;
	}
}
