/*
 * Builds a fixed catalogue once, at class load. It pairs each Font Awesome 5 icon with every
 * source font that can draw its glyph, and indexes the pairs so a lookup by icon and font returns
 * the one shared instance. valueOf turns stored names back into catalogue entries; names may carry
 * a font prefix or use the older icon naming. When no entry matches, valueOf gives a rotating pick
 * from a small wheel. name() produces the prefixed form. Instances build JavaFX labels and inline
 * CSS that draw the glyph in its own font.
 */
package com.obnedor.widgets.files;

import com.obnedor.util.fx.fontawesome.AwesomeIcon4;
import com.obnedor.util.fx.fontawesome.AwesomeIcon5;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

public class WidgetIcon {

	private static final Logger LOGGER = Logger.getLogger(WidgetIcon.class);

	/**
	 * Read-only views over the collections filled in the static block; they are assigned before
	 * filling and show the entries added later.
	 */
	public final static List<WidgetIcon> icons;
	private final static Map<WidgetIcon, WidgetIcon> dictionary;

	public static final WidgetIcon QUESTION;
	public static final WidgetIcon QUESTION_CIRCLE;
	public static final WidgetIcon ICON_NOT_FOUND;
	public static final WidgetIcon HOME;
	public static final WidgetIcon CHEVRON_LEFT;
	public static final WidgetIcon CHEVRON_RIGHT;
	public static final WidgetIcon PLUS;

	/**
	 * Seeded from the clock, so which wheel entry a failed lookup gets varies between runs.
	 */
	private static long fallbackIndex = System.currentTimeMillis();

	public final AwesomeIcon5 icon;
	public final AwesomeIcon5.SourceFont font;

	static {
		// Icons in this set get no catalogue entry, so no lookup can return them.
		HashSet<AwesomeIcon5> forbiddenIcons = new HashSet<AwesomeIcon5>();
		forbiddenIcons.add(AwesomeIcon5.HAND_MIDDLE_FINGER);

		ArrayList<WidgetIcon> iconList = new ArrayList<WidgetIcon>();
		Hashtable<WidgetIcon, WidgetIcon> iconDictionary = new Hashtable<WidgetIcon, WidgetIcon>();

		icons = Collections.unmodifiableList(iconList);
		dictionary = Collections.unmodifiableMap(iconDictionary);

		/**
		 * Iterate the icons, and put them all into a list and dictionary
		 */
		for (AwesomeIcon5 icon : AwesomeIcon5.values()) {
			if (!forbiddenIcons.contains(icon)) {
				for (AwesomeIcon5.SourceFont fontId : AwesomeIcon5.SourceFont.values()) {
					// Only the first character of the unicode string is tested; an icon drawn by
					// several fonts gets one entry per font, in SourceFont order.
					if (fontId.getFont().canDisplay(icon.unicode.charAt(0))) {
						/**
						 * This unicode char corresponds to an icon in this
						 * font.
						 */
						iconList.add(new WidgetIcon(icon, fontId));
					}
				}
			}
		}

		// Each entry maps to itself, so a throwaway key with the same icon and font finds the
		// canonical instance through equals and hashCode.
		for (WidgetIcon icon : icons) {
			iconDictionary.put(icon, icon);
		}

		// These run last because getIconFor needs the filled dictionary; one that is absent in
		// every font would throw and fail class initialisation.
		QUESTION = WidgetIcon.getIconFor(AwesomeIcon5.QUESTION);
		QUESTION_CIRCLE = WidgetIcon.getIconFor(AwesomeIcon5.QUESTION_CIRCLE_SOLID);
		ICON_NOT_FOUND = WidgetIcon.getIconFor(AwesomeIcon5.ADJUST);
		HOME = WidgetIcon.getIconFor(AwesomeIcon5.HOME);
		CHEVRON_LEFT = WidgetIcon.getIconFor(AwesomeIcon5.CHEVRON_LEFT);
		CHEVRON_RIGHT = WidgetIcon.getIconFor(AwesomeIcon5.CHEVRON_RIGHT);
		PLUS = WidgetIcon.getIconFor(AwesomeIcon5.PLUS);
	}

	public static WidgetIcon[] values() {
		return WidgetIcon.icons.toArray(new WidgetIcon[0]);
	}

	/**
	 * Prefixed names round-trip with name(): "fas-HOME" loses its four-character prefix and is
	 * looked up as HOME in the solid font, giving null if that font lacks it. Names without a
	 * prefix go through AwesomeIcon4 and match the first catalogue entry with the same unicode.
	 */
	public static WidgetIcon valueOf(String iconName) {
		/**
		 * FA5: check for font info in name
		 */
		if (iconName.startsWith("far-")) {
			iconName = iconName.substring(4);

			return getIconFor(iconName, AwesomeIcon5.SourceFont.FontAwesome5FreeRegular);
		} else if (iconName.startsWith("fas-")) {
			iconName = iconName.substring(4);

			return getIconFor(iconName, AwesomeIcon5.SourceFont.FontAwesome5FreeSolid);
		} else if (iconName.startsWith("fab-")) {
			iconName = iconName.substring(4);

			return getIconFor(iconName, AwesomeIcon5.SourceFont.FontAwesome5BrandsRegular);
		}

		/**
		 * Old icon names, convert them
		 */
		String unicode = AwesomeIcon4.valueOf(iconName).toString();

		for (WidgetIcon icon : icons) {
			if (unicode.equals(icon.icon.unicode)) {
				return icon;
			}
		}

		LOGGER.warn("Widget Icon load failed for icon id '" + iconName + "'");

		// icon not found, and no predetermined fallback so, return one from the icon wheel
		final WidgetIcon[] wheel = getIconWheel();
		// With three wheel entries and fallbackIndex at 1000, this picks entry 1 and moves the
		// counter to 1001, so repeated failures cycle through the wheel.
		final long idxToRet = fallbackIndex++ % wheel.length;

		return wheel[(int) idxToRet];
	}

	private static WidgetIcon getIconFor(String iconName, AwesomeIcon5.SourceFont fontId) {
		return WidgetIcon.getIconFor(AwesomeIcon5.valueOf(iconName), fontId);
	}

	/**
	 * Returns null when the pair is absent, for example a font that cannot draw the icon.
	 */
	public static WidgetIcon getIconFor(AwesomeIcon5 icon, AwesomeIcon5.SourceFont fontId) {
		WidgetIcon keyIcon = new WidgetIcon(icon, fontId);
		return dictionary.get(keyIcon);
	}

	/**
	 * Returns any widget icon for {@code icon}, in any font. This should be
	 * used when no font id is given (for example, for the menu). Should NOT be
	 * used with icons that originate in command resource files
	 */
	public static WidgetIcon getIconFor(AwesomeIcon5 icon) {
		for (AwesomeIcon5.SourceFont fontId : AwesomeIcon5.SourceFont.values()) {
			WidgetIcon ret = getIconFor(icon, fontId);
			if (ret != null) {
				return ret;
			}
		}

		throw new IllegalStateException("Existing icon doesn't exist?");
	}

	public static WidgetIcon[] getIconWheel() {
		final ArrayList<WidgetIcon> ret = new ArrayList<>();

		ret.add(getIconFor(AwesomeIcon5.USER_ALT, AwesomeIcon5.SourceFont.FontAwesome5FreeSolid));
		ret.add(getIconFor(AwesomeIcon5.SHOPPING_CART));
		ret.add(getIconFor(AwesomeIcon5.HDD));

		return ret.toArray(new WidgetIcon[0]);
	}

	private WidgetIcon(AwesomeIcon5 icon, AwesomeIcon5.SourceFont fontId) {
		this.icon = icon;
		this.font = fontId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((font == null) ? 0 : font.hashCode());
		result = prime * result + ((icon == null) ? 0 : icon.hashCode());
		return result;
	}

	/**
	 * Equality uses only the icon and font constants, matching hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		WidgetIcon other = (WidgetIcon) obj;
		if (this.font != other.font) {
			return false;
		}
		if (this.icon != other.icon) {
			return false;
		}
		return true;
	}

	public Label createWidgetIconLabel(Color textColor, String iconSize) {
		Label label = new Label(this.icon.unicode);

		label.getStyleClass().add("awesome");
		label.setStyle(getFullStyleString(textColor, iconSize));
		label.setAlignment(Pos.CENTER);

		return label;
	}

	/**
	 * Each channel is scaled from 0–1 to 0–255 and truncated, e.g. 0.5 gives 127; opacity is
	 * dropped.
	 */
	public static String getColorString(Color textColor) {
		return "-fx-text-fill: rgb(" +
				((int) (textColor.getRed() * 255)) +
				"," +
				((int) (textColor.getGreen() * 255)) +
				"," +
				((int) (textColor.getBlue() * 255)) +
				");";
	}

	public String getBasicStyleString(String size) {
		return "-fx-font-family: \"" + font.fontName + "\"; -fx-font-size: " + size + ";";
	}

	public String getFullStyleString(Color textColor, String iconSize) {
		return getBasicStyleString(iconSize) + getColorString(textColor) + " -fx-padding:0; -fx-margin:0;";
	}

	/**
	 * An identifier unique for the set of elements in {@link #values()}
	 *
	 * @return An identifier unique for the set of elements in {@link #values()}
	 */
	public String name() {
		// The three prefixes are the ones valueOf strips; any other font gets its own name as the
		// prefix and a logged warning.
		switch (this.font) {
		case FontAwesome5BrandsRegular:
			return "fab-" + this.icon.name();
		case FontAwesome5FreeRegular:
			return "far-" + this.icon.name();
		case FontAwesome5FreeSolid:
			return "fas-" + this.icon.name();
		default:
			LOGGER.warn("Existing icon using unrecognized font: " + this.font, new IllegalStateException("Unexpected state encountered"));
			return this.font.name() + "-" + this.icon.name();
		}
	}

	@Override
	public String toString() {
		return icon.unicode;
	}
}
