/*
 * Supplies a theme that chooses a platform look-and-feel class and builds a map of UIManager keys
 * to colors, borders, a checkbox icon and UI delegate classes. Each delegate key maps to a class
 * name, and that class name then maps to the Class object itself. Swing's UIDefaults looks up a
 * class name as a key before it loads the class, so this pairing lets it resolve the delegate
 * directly. Most colors come from small getter methods, so a subclass that overrides one getter
 * changes every key that uses it. Each getter builds a new Color on each call.
 */
package com.obnedor.laf;

import com.obnedor.laf.ui.EButtonUI;
import com.obnedor.laf.ui.ECheckBoxIcon;
import com.obnedor.laf.ui.ETabbedPaneUI;
import com.obnedor.laf.ui.ETableHeaderUI;
import com.obnedor.util.OSVersion;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class TotalEclipseSolarTheme extends SystemDefaultSolarTheme {
	public TotalEclipseSolarTheme() {
		super();
	}

	@Override
	public String getLookAndFeelClass() {
		// On Windows the Windows look-and-feel is named directly. Every other platform falls back
		// to whatever UIManager reports as the system look-and-feel.
		if(OSVersion.getInstance().isWindows()) {
			return "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
		}
		// TODO: make HIG system, MacOS, and Solar variants
		return UIManager.getSystemLookAndFeelClassName();
	}

	@Override
	public HashMap<String, Object> getUIManagerPropertyOverrides() {
		// A new map is built on every call, so callers can change the result without affecting
		// later calls.
		HashMap<String, Object> overrides = new HashMap<String, Object>();

		overrides.put("TabbedPaneUI", ETabbedPaneUI.class.getName());
		// UIDefaults.getUIClass reads this entry to get the delegate class for the name stored
		// under "TabbedPaneUI".
		overrides.put(ETabbedPaneUI.class.getName(), ETabbedPaneUI.class);		
		
		overrides.put("TabbedPane.selected", EclipseColorManager.TEAL);
		overrides.put("TabbedPane.selectedForeground", Color.WHITE);
		overrides.put("TabbedPane.contentAreaColor", new Color(0x7f,0x81,0x83));
		overrides.put("TabbedPane.selectHighlight", new Color(0xff,0xff,0xff));
		overrides.put("TabbedPane.shadow", new Color(0x94,0x94,0x94));
		overrides.put("TabbedPane.darkShadow", new Color(0x36,0x36,0x36));
		overrides.put("TabbedPane.tabsOverlapBorder", true);
		
		// override using a separate, initially empty UIDefaults instance
		// TODO: add this to other themes as well		
		UIDefaults checkBoxDefaults = new UIDefaults();
		
		// An alpha of 0 makes the box behind the glyph fully transparent, so the component's own
		// background shows through.
		checkBoxDefaults.put("CheckBox.icon.background", new Color(0,0,0,0));
		checkBoxDefaults.put("CheckBox.icon.color",EclipseColorManager.TEAL);
		checkBoxDefaults.put("CheckBox.icon.disabledColor", new Color(199,199,199));
		// ECheckBoxIcon reads these four keys only in its constructor. They must therefore be set
		// before the icon is created, because later changes to this UIDefaults are not seen.
		checkBoxDefaults.put("CheckBox.icon.mouseOverColor", new Color(169, 220, 248));
		// TODO: also add colors as defaults for selected and deselected icons		
		overrides.put("CheckBox.icon", new ECheckBoxIcon(checkBoxDefaults));
		
		// Text fields, text areas and tables all take their selection colors from the same two
		// getters, so overriding one getter changes all three.
		overrides.put("TextField.selectionBackground", getTextSelectionBackground());
		overrides.put("TextField.selectionForeground", getTextSelectionForeground());
		
		overrides.put("TextArea.selectionBackground", getTextSelectionBackground());
		overrides.put("TextArea.selectionForeground", getTextSelectionForeground());

		overrides.put("Table.selectionBackground", getTextSelectionBackground());
		overrides.put("Table.selectionForeground", getTextSelectionForeground());

		// table header colors
		overrides.put("TableHeader.background", new Color(255, 255, 255));
		overrides.put("TableHeader.foreground", EclipseColorManager.TEAL);
		overrides.put("TableHeader.focusCellBackground", new Color(169, 220, 248));
		overrides.put("TableHeader.focusCellForeground", new Color(0, 0, 0));

		// ETableHeaderUI reads this key in installUI as the border for headers that are not
		// focused.
		overrides.put("TableHeader.cellBorder", getTableHeaderBorder());
		
		overrides.put("TableHeaderUI", ETableHeaderUI.class.getName());
		overrides.put(ETableHeaderUI.class.getName(), ETableHeaderUI.class);
		
		// reuse the "TextField.border" styling
		overrides.put("ScrollPane.border", UIManager.getBorder("TextField.border"));

		// override Buttons
		overrides.put("ButtonUI", EButtonUI.class.getName());
		overrides.put(EButtonUI.class.getName(), EButtonUI.class);
		// The background getters come in top and bottom pairs, one pair for the normal state and
		// one for rollover.
		overrides.put("Button.focus", getButtonFocusColor());
		overrides.put("Button.defaultBorderColor", getButtonBorderColor());
		overrides.put("Button.selectedBorderColor", getButtonSelectedBorderColor());
		overrides.put("Button.rolloverBorderColor", getButtonRolloverBorderColor());
		overrides.put("Button.backgroundColorTop", getButtonBackgroundColorTop());
		overrides.put("Button.backgroundColorBottom", getButtonBackgroundColorBottom());
		overrides.put("Button.rolloverBackgroundColorTop", getButtonRolloverBackgroundColorTop());
		overrides.put("Button.rolloverBackgroundColorBottom", getButtonRolloverBackgroundColorBottom());
		
		return overrides;
	}
		
	public Border getTableHeaderBorder() {
		// The outer matte border draws a 1-pixel gray line on the right edge only, which separates
		// adjacent columns. The inner empty border adds 5 pixels above and 2 below, with no
		// horizontal padding.
		Border compoundBorder = BorderFactory.createCompoundBorder( // createMatteBorder(int top, int left, int bottom,
				// int right, Color color)
				BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(0xaa, 0xaa, 0xaa)), // createEmptyBorder(int
																							// top, int left, int
																							// bottom, int right)
				BorderFactory.createEmptyBorder(5, 0, 2, 0));
		return compoundBorder;
	}
	
	public Color getTextSelectionForeground() {
		return new Color(255, 255, 255);
	}
	
	public Color getTextSelectionBackground() {
		return new Color(50, 142, 254);
	}
	
	@Override
	public Color getAlternateRowEven() {
		return new Color(255, 255, 255);
	}
	
	@Override
	public Color getAlternateRowOdd() {
		return new Color(200, 200, 200);
	}

	@Override
	public Border getInputFieldHighlightBorder() {
		// The outer line has an alpha of 150 out of 255, so it blends with what lies beneath.
		// Around it sits an opaque blue inner line, and together they form a 2-pixel ring.
		Border outsideBorder = BorderFactory.createLineBorder(new Color(64, 134, 161, 150), 1);
		Border insideBorder = BorderFactory.createLineBorder(new Color(0, 126, 191), 1);
		return BorderFactory.createCompoundBorder(outsideBorder, insideBorder);
	}
	
	@Override
	public Border getDefaultTitledBorder() {
		// The third argument, true, gives the line rounded corners.
		return BorderFactory.createLineBorder(new Color(180, 180, 180), 1, true);
	}
	
	public Color getButtonBackgroundColorTop() {
		return new Color(245, 245, 245);
	}

	public Color getButtonBackgroundColorBottom() {
		return new Color(229, 229, 229);
	}

	public Color getButtonRolloverBackgroundColorTop() {
		return new Color(236, 244, 252);
	}

	public Color getButtonRolloverBackgroundColorBottom() {
		return new Color(220, 236, 252);
	}
	
	public Color getButtonBorderColor() {
		return new Color(0xac,0xac,0xac);
	}

	public Color getButtonRolloverBorderColor() {
		return new Color(126, 180, 234);
	}

	public Color getButtonSelectedBorderColor() {
		return new Color(0x33,0x99,0xff);
	}

	public Color getButtonFocusColor() {
		return new Color(31, 31, 31);
	}
	
	@Override
	public Color getTableDefaultSelectionBG() {
		return new Color(0xc8,0xff,0xff);
	}
}
