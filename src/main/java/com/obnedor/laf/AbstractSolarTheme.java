package com.obnedor.laf;

import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A representation of an Eclipse Java theme. Should provide all the necessary colors, fonts, 
 * and borders with which to theme the LAF.
 */
public abstract class AbstractSolarTheme {
	private static final Logger LOGGER = Logger.getLogger(AbstractSolarTheme.class);

	public abstract String getLookAndFeelClass();
	
	public abstract HashMap<String, Object> getUIManagerPropertyOverrides();

	public abstract Color getBlueText();
	
	public abstract Color getInputFieldHighlight();
	
	public abstract Border getInputFieldHighlightBorder();

	public abstract Color getTotalRowBackground();
	
	public abstract Color getInactiveSelection();
	
	public abstract Color getBlueHighlight();
	
	public abstract Font getEclipseFont();
	
	public abstract Font getEclipseMonospacedFont();
	
	public abstract Font getUDFont();
	
	public abstract Color getLabelValueColor();
	
	public abstract Color getAlternateRowEven();
	
	public abstract Color getAlternateRowOdd();
	
	public abstract Color getCellBorderColor();
	
	public abstract Color getSelectedRowColor();
	
	public abstract Color getInactiveCellBorderColor();
	
	public abstract Border getDefaultTitledBorder();
	
	public abstract Color getTableDefaultSelectionBG();
	
	public abstract Color getTableCustomSelectionBG();
	
	public abstract Color getTableEffectiveSelectionBG();
	
	/**
	 * Activate the specified LAF by doing the following:
	 * <ol>
	 * <li>Apply the theme properties that must be set before the Look and Feel</li>
	 * <li>Set the UIManager's Look and Feel</li>
	 * <li>Apply the UIManager property overrides specified by the theme</li>
	 * </ol>
	 * Falls back to the system Look and Feel when no class is given or loading fails.
	 */
	public void activateTheme() {
		String lafClass = getLookAndFeelClass();

		// Points the thread's context class loader at this class's loader, so a look and feel
		// class packaged alongside the theme can be found by name.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		
		// No look and feel class means the theme wants the platform default;
		// SystemDefaultSolarTheme returns null for this case.
		if (lafClass != null && !lafClass.isEmpty()) {			
			try {
				// Runs before setLookAndFeel because these values must be in place when the look
				// and feel installs.
				setThemeProperties();
				// Actually setting Look and Feel
				UIManager.setLookAndFeel(lafClass);
				// Setting custom UIManager overrides specified by LAF
				HashMap<String, Object> properties = getUIManagerPropertyOverrides();
				if (properties != null) {
					Iterator it = properties.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry pair = (Map.Entry) it.next();
						UIManager.put(pair.getKey(), pair.getValue());
						// Each entry is removed once applied, so the map returned by the theme
						// ends up empty and a second activation of the same map applies nothing.
						it.remove();
					}
				}
			} catch (Exception ex) {
				LOGGER.error("Unable to load Solar Theme using Look and Feel \"" + 
						lafClass + "\"! Using System Default Theme.", ex);
				// Any failure, including one partway through the overrides, falls back to the
				// system look and feel; a failure there is ignored.
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {}
			}
		} else {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) {}
		}
	}

	/**
	 * Set UIManager values that take effect prior to setting the LAF
	 */
	public void setThemeProperties() {

	}
	
	/**
	 * Returns whether this Look and Feel should use the classic look and feel
	 * @return the useClassicLookAndFeel
	 */
	public boolean useClassicLookAndFeel() {
		return false;
	}

	/**
	 * Returns whether this Look and Feel should use the classic Eclipse menus
	 * @return the useClassicMenus
	 */
	public boolean useClassicMenus() {
		return false;
	}
}
