package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.Font;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Keeps the program font the user chose (user preferences 18 = family, 19 = size step such as
 * "+2" or "-1", 20 = bold, 21 = italic). A size step moves every font of the program by that
 * many points from its design size, so a font designed at 12 points is 14 points at "+2".
 */
public class EclipseFontManager
{
	/** The size the screens are designed for, at size step "+0". */
	public static final int DEFAULT_FONT_SIZE = 12;

	/** No font gets smaller than this. */
	private static final int MIN_FONT_SIZE = 6;

	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private static volatile Font eclipseFont = getDefaultFont();
	private static volatile int fontScale = 0;

	private EclipseFontManager()
	{
	}

	/**
	 * The metrics of the program font that screens size their drawings by.
	 */
	public enum EclipseFontMetric
	{
		ASCENT, HEIGHT;

		public float getMetric()
		{
			LineMetrics metrics = getEclipseFont().getLineMetrics("Ag", FRC);
			return (this == ASCENT) ? metrics.getAscent() : metrics.getHeight();
		}
	}

	/**
	 * @return the font of a fresh installation: Dialog, plain, at the design size
	 */
	public static Font getDefaultFont()
	{
		return new Font(Font.DIALOG, Font.PLAIN, DEFAULT_FONT_SIZE);
	}

	/**
	 * @return the program font
	 */
	public static Font getEclipseFont()
	{
		return eclipseFont;
	}

	/**
	 * @return the program font's family with the given style, at the given design size moved by
	 *         the user's size step
	 */
	public static Font getEclipseFont(int style, int size)
	{
		return new Font(eclipseFont.getName(), style, scaledSize(size));
	}

	public static Font getEclipseMonoSpacedFont()
	{
		return new Font(Font.MONOSPACED, Font.PLAIN, eclipseFont.getSize());
	}

	public static Font getEclipseMonoSpacedFont(int style, int size)
	{
		return new Font(Font.MONOSPACED, style, scaledSize(size));
	}

	/**
	 * @return the font for user-defined screens: the program font's family and step
	 */
	public static Font getUDFont(int style, float size)
	{
		return eclipseFont.deriveFont(style, Math.max(MIN_FONT_SIZE, size + fontScale));
	}

	/**
	 * @return the user's size step (0 at the design size)
	 */
	public static int getEclipseFontScale()
	{
		return fontScale;
	}

	/**
	 * @return the line height of the program font in pixels
	 */
	public static float getEclipseFontHeight()
	{
		return EclipseFontMetric.HEIGHT.getMetric();
	}

	public static float getEclipseFontMetric(EclipseFontMetric metric)
	{
		return metric.getMetric();
	}

	/**
	 * @return the program font for JavaFX nodes
	 */
	public static javafx.scene.text.Font getEclipseFxFont()
	{
		Font f = eclipseFont;
		return javafx.scene.text.Font.font(f.getFamily(),
				f.isBold() ? javafx.scene.text.FontWeight.BOLD : javafx.scene.text.FontWeight.NORMAL,
				f.isItalic() ? javafx.scene.text.FontPosture.ITALIC : javafx.scene.text.FontPosture.REGULAR,
				f.getSize2D());
	}

	/**
	 * Turns a stored size into points: a signed value ("+2", "-1") is a step from the design
	 * size, an unsigned one a size in points (as older preferences hold it). Blank or unreadable
	 * text gives the design size.
	 */
	public static int parseSize(String size)
	{
		if(size == null || size.trim().isEmpty())
		{
			return DEFAULT_FONT_SIZE;
		}
		String text = size.trim();
		boolean relative = text.startsWith("+") || text.startsWith("-");
		int value;
		try
		{
			value = Integer.parseInt(text.startsWith("+") ? text.substring(1) : text);
		}
		catch(NumberFormatException ex)
		{
			LOGGER.warn("Unreadable font size '" + size + "', using the default size");
			return DEFAULT_FONT_SIZE;
		}
		return Math.max(MIN_FONT_SIZE, relative ? DEFAULT_FONT_SIZE + value : value);
	}

	/**
	 * Reads the font from the user preferences and applies it to every Swing font default and
	 * to the open windows.
	 */
	public static void updateUIFontFromInitials()
	{
		String name = UserPreferences.getField(UserPreferences.FNAME);
		String size = UserPreferences.getField(UserPreferences.FSIZE);
		boolean bold = Boolean.parseBoolean(UserPreferences.getField(UserPreferences.FBOLD));
		boolean italic = Boolean.parseBoolean(UserPreferences.getField(UserPreferences.FITALIC));

		int points = parseSize(size);
		int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
		if(name == null || name.trim().isEmpty())
		{
			name = Font.DIALOG;
		}

		fontScale = points - DEFAULT_FONT_SIZE;
		eclipseFont = new Font(name, style, points);

		applyToUIDefaults();
	}

	private static int scaledSize(int designSize)
	{
		return Math.max(MIN_FONT_SIZE, designSize + fontScale);
	}

	/**
	 * Every ".font" default takes the program family and style and moves its own size by the
	 * step (from the size it had before the first change); open windows are then refreshed.
	 */
	private static void applyToUIDefaults()
	{
		// Swing's defaults belong to the event thread, which adds to them as it builds components:
		// read from the logon's thread they were changed under the reader (a fatal close)
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(EclipseFontManager::applyToUIDefaults);
			return;
		}
		final UIDefaults defaults = UIManager.getDefaults();
		List<Object> keys = new ArrayList<Object>();
		for(Object key : defaults.keySet().toArray())
		{
			if(key instanceof String && ((String) key).endsWith(".font"))
			{
				keys.add(key);
			}
		}
		for(Object key : keys)
		{
			Object value = defaults.get(key);
			if(value instanceof Font)
			{
				Object base = defaults.get(BASE_SIZE_PREFIX + key);
				int baseSize = (base instanceof Integer) ? ((Integer) base).intValue() : ((Font) value).getSize();
				defaults.put(BASE_SIZE_PREFIX + key, Integer.valueOf(baseSize));
				defaults.put(key, new FontUIResource(eclipseFont.getName(), eclipseFont.getStyle(), scaledSize(baseSize)));
			}
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				for(Window window : Window.getWindows())
				{
					SwingUtilities.updateComponentTreeUI(window);
				}
			}
		});
	}

	private static final String BASE_SIZE_PREFIX = "EclipseFontManager.designSize.";

	private static final Logger LOGGER = Logger.getLogger(EclipseFontManager.class);
}
