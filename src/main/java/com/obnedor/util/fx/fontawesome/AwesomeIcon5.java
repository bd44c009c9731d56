package com.obnedor.util.fx.fontawesome;

import com.intuit.dms.framework.logging.Logger;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

/**
 * Font Awesome 5 icons: each constant holds the icon's code point and the font that draws it.
 * The code points are those of Font Awesome 5.15.4 (css/all.css of the font-awesome webjar).
 * A name ending in _SOLID or _OUTLINE picks the solid or the regular style of the same glyph.
 */
public enum AwesomeIcon5 {

	ADJUST("\uf042", SourceFont.FontAwesome5FreeSolid),
	ANGLE_RIGHT("\uf105", SourceFont.FontAwesome5FreeSolid),
	ARCHIVE("\uf187", SourceFont.FontAwesome5FreeSolid),
	ARROW_CIRCLE_RIGHT("\uf0a9", SourceFont.FontAwesome5FreeSolid),
	ASTERISK("\uf069", SourceFont.FontAwesome5FreeSolid),
	BARCODE("\uf02a", SourceFont.FontAwesome5FreeSolid),
	BARS("\uf0c9", SourceFont.FontAwesome5FreeSolid),
	BOOK("\uf02d", SourceFont.FontAwesome5FreeSolid),
	BUILDING_OUTLINE("\uf1ad", SourceFont.FontAwesome5FreeRegular),
	BUILDING_SOLID("\uf1ad", SourceFont.FontAwesome5FreeSolid),
	BULLSEYE("\uf140", SourceFont.FontAwesome5FreeSolid),
	CALCULATOR("\uf1ec", SourceFont.FontAwesome5FreeSolid),
	CARET_DOWN("\uf0d7", SourceFont.FontAwesome5FreeSolid),
	CARET_RIGHT("\uf0da", SourceFont.FontAwesome5FreeSolid),
	CARET_SQUARE_RIGHT("\uf152", SourceFont.FontAwesome5FreeSolid),
	CARET_UP("\uf0d8", SourceFont.FontAwesome5FreeSolid),
	CASH_REGISTER("\uf788", SourceFont.FontAwesome5FreeSolid),
	CHART_AREA("\uf1fe", SourceFont.FontAwesome5FreeSolid),
	CHART_BAR("\uf080", SourceFont.FontAwesome5FreeSolid),
	CHART_LINE("\uf201", SourceFont.FontAwesome5FreeSolid),
	CHART_PIE("\uf200", SourceFont.FontAwesome5FreeSolid),
	CHECK_SQUARE("\uf14a", SourceFont.FontAwesome5FreeSolid),
	CHEVRON_CIRCLE_DOWN("\uf13a", SourceFont.FontAwesome5FreeSolid),
	CHEVRON_CIRCLE_RIGHT("\uf138", SourceFont.FontAwesome5FreeSolid),
	CHEVRON_LEFT("\uf053", SourceFont.FontAwesome5FreeSolid),
	CHEVRON_RIGHT("\uf054", SourceFont.FontAwesome5FreeSolid),
	CIRCLE_OUTLINE("\uf111", SourceFont.FontAwesome5FreeRegular),
	CIRCLE_SOLID("\uf111", SourceFont.FontAwesome5FreeSolid),
	CLOCK("\uf017", SourceFont.FontAwesome5FreeSolid),
	COG("\uf013", SourceFont.FontAwesome5FreeSolid),
	COGS("\uf085", SourceFont.FontAwesome5FreeSolid),
	COPY("\uf0c5", SourceFont.FontAwesome5FreeSolid),
	CREDIT_CARD("\uf09d", SourceFont.FontAwesome5FreeSolid),
	CUBE("\uf1b2", SourceFont.FontAwesome5FreeSolid),
	CUBES("\uf1b3", SourceFont.FontAwesome5FreeSolid),
	CUT("\uf0c4", SourceFont.FontAwesome5FreeSolid),
	DESKTOP("\uf108", SourceFont.FontAwesome5FreeSolid),
	DOT_CIRCLE("\uf192", SourceFont.FontAwesome5FreeSolid),
	EDIT_SOLID("\uf044", SourceFont.FontAwesome5FreeSolid),
	ELLIPSIS_V("\uf142", SourceFont.FontAwesome5FreeSolid),
	ENVELOPE_OUTLINE("\uf0e0", SourceFont.FontAwesome5FreeRegular),
	ENVELOPE_SOLID("\uf0e0", SourceFont.FontAwesome5FreeSolid),
	EXCHANGE_ALT("\uf362", SourceFont.FontAwesome5FreeSolid),
	EXCLAMATION("\uf12a", SourceFont.FontAwesome5FreeSolid),
	EXCLAMATION_CIRCLE("\uf06a", SourceFont.FontAwesome5FreeSolid),
	EXCLAMATION_TRIANGLE("\uf071", SourceFont.FontAwesome5FreeSolid),
	EXTERNAL_LINK_ALT("\uf35d", SourceFont.FontAwesome5FreeSolid),
	EXTERNAL_LINK_SQUARE_ALT("\uf360", SourceFont.FontAwesome5FreeSolid),
	EYE("\uf06e", SourceFont.FontAwesome5FreeSolid),
	EYE_SLASH("\uf070", SourceFont.FontAwesome5FreeSolid),
	FAX("\uf1ac", SourceFont.FontAwesome5FreeSolid),
	FILE_ALT_OUTLINE("\uf15c", SourceFont.FontAwesome5FreeRegular),
	FILE_ALT_SOLID("\uf15c", SourceFont.FontAwesome5FreeSolid),
	FILE_EXCEL("\uf1c3", SourceFont.FontAwesome5FreeSolid),
	FILE_IMPORT("\uf56f", SourceFont.FontAwesome5FreeSolid),
	FILE_OUTLINE("\uf15b", SourceFont.FontAwesome5FreeRegular),
	FILE_PDF("\uf1c1", SourceFont.FontAwesome5FreeSolid),
	FILTER("\uf0b0", SourceFont.FontAwesome5FreeSolid),
	FLAG("\uf024", SourceFont.FontAwesome5FreeSolid),
	FONT("\uf031", SourceFont.FontAwesome5FreeSolid),
	FORWARD("\uf04e", SourceFont.FontAwesome5FreeSolid),
	FROWN_SOLID("\uf119", SourceFont.FontAwesome5FreeSolid),
	GLOBE("\uf0ac", SourceFont.FontAwesome5FreeSolid),
	HAND_MIDDLE_FINGER("\uf806", SourceFont.FontAwesome5FreeSolid),
	HDD("\uf0a0", SourceFont.FontAwesome5FreeSolid),
	HEART_SOLID("\uf004", SourceFont.FontAwesome5FreeSolid),
	HISTORY("\uf1da", SourceFont.FontAwesome5FreeSolid),
	HOME("\uf015", SourceFont.FontAwesome5FreeSolid),
	H_SQUARE("\uf0fd", SourceFont.FontAwesome5FreeSolid),
	IMAGE("\uf03e", SourceFont.FontAwesome5FreeSolid),
	INFO_CIRCLE("\uf05a", SourceFont.FontAwesome5FreeSolid),
	KEY("\uf084", SourceFont.FontAwesome5FreeSolid),
	LANGUAGE("\uf1ab", SourceFont.FontAwesome5FreeSolid),
	LIGHTBULB("\uf0eb", SourceFont.FontAwesome5FreeSolid),
	LINK("\uf0c1", SourceFont.FontAwesome5FreeSolid),
	LIST_OL("\uf0cb", SourceFont.FontAwesome5FreeSolid),
	LOCK("\uf023", SourceFont.FontAwesome5FreeSolid),
	MAGIC("\uf0d0", SourceFont.FontAwesome5FreeSolid),
	MAP_MARKER("\uf041", SourceFont.FontAwesome5FreeSolid),
	MAP_MARKER_ALT("\uf3c5", SourceFont.FontAwesome5FreeSolid),
	MINUS("\uf068", SourceFont.FontAwesome5FreeSolid),
	MONEY_BILL_WAVE("\uf53a", SourceFont.FontAwesome5FreeSolid),
	MONEY_BILL_WAVE_ALT("\uf53b", SourceFont.FontAwesome5FreeSolid),
	MONEY_CHECK_ALT("\uf53d", SourceFont.FontAwesome5FreeSolid),
	NETWORK_WIRED("\uf6ff", SourceFont.FontAwesome5FreeSolid),
	NEWSPAPER("\uf1ea", SourceFont.FontAwesome5FreeSolid),
	PAPERCLIP("\uf0c6", SourceFont.FontAwesome5FreeSolid),
	PAPER_PLANE_SOLID("\uf1d8", SourceFont.FontAwesome5FreeSolid),
	PASTE("\uf0ea", SourceFont.FontAwesome5FreeSolid),
	PEN("\uf304", SourceFont.FontAwesome5FreeSolid),
	PHONE("\uf095", SourceFont.FontAwesome5FreeSolid),
	PLUS("\uf067", SourceFont.FontAwesome5FreeSolid),
	PLUS_SQUARE_SOLID("\uf0fe", SourceFont.FontAwesome5FreeSolid),
	POWER_OFF("\uf011", SourceFont.FontAwesome5FreeSolid),
	PRINT("\uf02f", SourceFont.FontAwesome5FreeSolid),
	QUESTION("\uf128", SourceFont.FontAwesome5FreeSolid),
	QUESTION_CIRCLE_SOLID("\uf059", SourceFont.FontAwesome5FreeSolid),
	REPLY("\uf3e5", SourceFont.FontAwesome5FreeSolid),
	REPLY_ALL("\uf122", SourceFont.FontAwesome5FreeSolid),
	RETWEET("\uf079", SourceFont.FontAwesome5FreeSolid),
	ROBOT("\uf544", SourceFont.FontAwesome5FreeSolid),
	SAVE("\uf0c7", SourceFont.FontAwesome5FreeSolid),
	SEARCH("\uf002", SourceFont.FontAwesome5FreeSolid),
	SERVER("\uf233", SourceFont.FontAwesome5FreeSolid),
	SHOPPING_CART("\uf07a", SourceFont.FontAwesome5FreeSolid),
	SLIDERS_H("\uf1de", SourceFont.FontAwesome5FreeSolid),
	SMILE_SOLID("\uf118", SourceFont.FontAwesome5FreeSolid),
	SORT_AMOUNT_UP("\uf161", SourceFont.FontAwesome5FreeSolid),
	SORT_AMOUNT_UP_ALT("\uf885", SourceFont.FontAwesome5FreeSolid),
	SPINNER("\uf110", SourceFont.FontAwesome5FreeSolid),
	SQUARE("\uf0c8", SourceFont.FontAwesome5FreeSolid),
	STACK_EXCHANGE("\uf18d", SourceFont.FontAwesome5BrandsRegular),
	STOPWATCH("\uf2f2", SourceFont.FontAwesome5FreeSolid),
	STREAM("\uf550", SourceFont.FontAwesome5FreeSolid),
	STREET_VIEW("\uf21d", SourceFont.FontAwesome5FreeSolid),
	SUITCASE("\uf0f2", SourceFont.FontAwesome5FreeSolid),
	SYNC_ALT("\uf2f1", SourceFont.FontAwesome5FreeSolid),
	TABLE("\uf0ce", SourceFont.FontAwesome5FreeSolid),
	TACHOMETER_ALT("\uf3fd", SourceFont.FontAwesome5FreeSolid),
	TAGS("\uf02c", SourceFont.FontAwesome5FreeSolid),
	THUMBTACK("\uf08d", SourceFont.FontAwesome5FreeSolid),
	TH_LIST("\uf00b", SourceFont.FontAwesome5FreeSolid),
	TIMES("\uf00d", SourceFont.FontAwesome5FreeSolid),
	TIMES_CIRCLE_SOLID("\uf057", SourceFont.FontAwesome5FreeSolid),
	TRASH_ALT("\uf2ed", SourceFont.FontAwesome5FreeSolid),
	TRUCK("\uf0d1", SourceFont.FontAwesome5FreeSolid),
	USERS("\uf0c0", SourceFont.FontAwesome5FreeSolid),
	USER_ALT("\uf406", SourceFont.FontAwesome5FreeSolid),
	USER_FRIENDS("\uf500", SourceFont.FontAwesome5FreeSolid),
	USER_SOLID("\uf007", SourceFont.FontAwesome5FreeSolid),
	WRENCH("\uf0ad", SourceFont.FontAwesome5FreeSolid);

	/**
	 * The three Font Awesome 5 fonts, loaded from the font-awesome webjar on the class path and
	 * registered with AWT (for Swing, found by name with Font.decode) and with JavaFX (found by the
	 * -fx-font-family style).
	 */
	public enum SourceFont {
		FontAwesome5FreeRegular("Font Awesome 5 Free Regular", "fa-regular-400.ttf"),
		FontAwesome5FreeSolid("Font Awesome 5 Free Solid", "fa-solid-900.ttf"),
		FontAwesome5BrandsRegular("Font Awesome 5 Brands Regular", "fa-brands-400.ttf");

		private static final String WEBFONTS_PATH = "/META-INF/resources/webjars/font-awesome/5.15.4/webfonts/";

		public final String fontName;
		private final Font font;

		SourceFont(String fontName, String fileName) {
			this.fontName = fontName;
			this.font = loadFont(fontName, WEBFONTS_PATH + fileName);
		}

		public Font getFont() {
			return font;
		}

		private static Font loadFont(String fontName, String path) {
			Font font;
			try (InputStream in = SourceFont.class.getResourceAsStream(path)) {
				if (in == null) {
					throw new IOException("not on the class path");
				}
				font = Font.createFont(Font.TRUETYPE_FONT, in);
				GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
			} catch (FontFormatException | IOException err) {
				Logger.getLogger(SourceFont.class).error("Failed to load font " + path, err);
				return Font.decode(fontName);
			}

			try (InputStream in = SourceFont.class.getResourceAsStream(path)) {
				javafx.scene.text.Font.loadFont(in, 0);
			} catch (Throwable err) {
				Logger.getLogger(SourceFont.class).error("Failed to load JFX font " + path, err);
			}
			return font;
		}
	}

	public final String unicode;
	public final SourceFont font;

	AwesomeIcon5(String unicode, SourceFont font) {
		this.unicode = unicode;
		this.font = font;
	}

	public String getFontName() {
		return font.fontName;
	}
}
