/*
 * Supplies the application's UIManager defaults from the active solar theme, plus the URL of the
 * solar style sheet. The theme title comes from ClientResources and is resolved through the
 * SolarThemes enum. A null or empty title gives the system default theme, and an unrecognised
 * title gives Classic. getDefaults pairs the key constants with values from that theme, and the
 * row selection helpers read and rewrite the table selection keys in UIManager.
 */
package com.obnedor;

import com.obnedor.client.ClientResources;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.laf.AbstractSolarTheme;
import com.obnedor.laf.ClassicSolarTheme;
import com.obnedor.laf.PartialEclipseSolarTheme;
import com.obnedor.laf.SystemDefaultSolarTheme;
import com.obnedor.laf.TotalEclipseSolarTheme;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.UIManager;

/**
 * Class that generates our custom defaults for the UI manager.
 * These are values that are extracted from the themes as part of the
 * solar theme azimuth. The following will map their values.
 * <ul>
 * <li>InputField.highlight - Form highlight color
 * <li>EclipseTable.totalBackground - Alternate color for entire table rows
 * <li>EclipseTable.inactiveSelection - Background color of table cell that
 * does <i>not</i> have focus, but contains focus row or column
 * <li>EclipseFont - Eclipse Default Font
 * <li>SelectedRowColor Non-focused row/column selection background
 * <li>InactiveCellBorder Non-focused row/column or single table cell selection border
 */
public class EclipseUIDefaults {
    public static final String InputFieldHighlight = "InputField.highlight";

    public static final String EclipseFont = "EclipseFont";
    /**
     * The key string differs from the field name, so anything reading UIManager directly must use
     * the string value.
     */
    public static final String EclipseMonospacedFont = "EclipseFontReport";

    public static final String TotalRowBackground = "EclipseTable.totalBackground";
    public static final String InactiveSelection = "EclipseTable.inactiveSelection";

    public static final String BlueHighlight = "blueHighlight";
    public static final String BlueText = "blueText";
    public static final String LabelValueColor = "EclipseLabelValueColor";
    public static final String AlternateRowEven = "AlternateRowEven";
    public static final String AlternateRowOdd = "AlternateRowOdd";


    public static final String TableDfltSelectionBGColor = "EclipseTable.selectionBackground";
    public static final String TableCustomSelectionBGColor = "EclipseTable.customSelectionBackground";
    /**
     * getRowSelectionBG reads this same key by its literal string, so changing the value here
     * needs the same change there.
     */
    public static final String TableEffectiveSelectionBGColor = "EclipseTable.effectiveSelectionBackground";

    public static final String CellBorderColor = "CellBorderColor";
    public static final String SelectedRowColor = "SelectedRowColor";
    public static final String InactiveCellBorderColor = "InactiveCellBorderColor";

    public static final String InputFieldHighlightBorder = "InputField.highlightBorder";
    public static final String TitledBorder = "TitledBorder.border";

    public static final String TextAreaUi = "TextAreaUI";

    /**
     * LOGGER must stay declared above CSS: static fields are initialised in textual order, and
     * getSolarCSS logs through LOGGER while CSS is being set.
     */
    private static final Logger LOGGER = Logger.getLogger(EclipseUIDefaults.class);

    /**
     * Computed once, when the class is initialised; a later theme change does not alter it.
     */
    public static final String CSS = getSolarCSS();

    private static EclipseUIDefaults instance;

    private EclipseUIDefaults() {

    }

    /**
     * Method to get a collection of objects to be inserted
     * into the UIManager.
     *
     * @return Object[].
     */
    public Object[] getDefaults() {
        // A fresh theme is resolved on each call, so the values follow whichever theme is active
        // at that moment, not when the singleton was made.
        final AbstractSolarTheme theme = getSolarTheme();

        // Alternating key and value entries, the shape UIDefaults.putDefaults takes; a missing
        // entry would misalign every later pair. The last pair gives a class name, so Swing builds
        // JTextArea delegates from it, since JTextArea's UI class ID is "TextAreaUI".
        return new Object[]{
                InputFieldHighlight, theme.getInputFieldHighlight(),
                TotalRowBackground, theme.getTotalRowBackground(),
                InactiveSelection, theme.getInactiveSelection(),
                BlueHighlight, theme.getBlueHighlight(),
                BlueText, theme.getBlueText(),
                EclipseFont, theme.getEclipseFont(),
                EclipseMonospacedFont, theme.getEclipseMonospacedFont(),
                LabelValueColor, theme.getLabelValueColor(),
                AlternateRowEven, theme.getAlternateRowEven(),
                AlternateRowOdd, theme.getAlternateRowOdd(),
                CellBorderColor, theme.getCellBorderColor(),
                SelectedRowColor, theme.getSelectedRowColor(),
                InactiveCellBorderColor, theme.getInactiveCellBorderColor(),
                InputFieldHighlightBorder, theme.getInputFieldHighlightBorder(),
                TitledBorder, theme.getDefaultTitledBorder(),
                TableDfltSelectionBGColor, theme.getTableDefaultSelectionBG(),
                TableCustomSelectionBGColor, theme.getTableCustomSelectionBG(),
                TableEffectiveSelectionBGColor, theme.getTableEffectiveSelectionBG(),
                TextAreaUi, "com.obnedor.laf.ui.EclipseTextAreaUI"
        };
    }

    /**
     * Created on the first call and reused after that; it holds no fields, so its result does not
     * depend on when it was made.
     */
    public static EclipseUIDefaults getInstance() {
        if (instance == null) {
            instance = new EclipseUIDefaults();
        }
        return instance;
    }

    public static AbstractSolarTheme getSolarTheme() {
        final String themeName = ClientResources.getActiveSolarTheme();
        return getSolarTheme(themeName);
    }

    public static AbstractSolarTheme getSolarTheme(String themeName) {
        // A null or empty title gives the system default theme without going through SolarThemes,
        // which also keeps a null away from the string switch there.
        if (themeName == null || themeName.isEmpty()) {
            return new SystemDefaultSolarTheme();
        }
        // Builds a new theme object on each call; an unknown title falls back to Classic inside
        // getThemeFromTitle.
        return SolarThemes.getThemeFromTitle(themeName).getSolarTheme();
    }

    public static void activateTheme() {
        final AbstractSolarTheme theme = getSolarTheme();
        theme.activateTheme();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Enums                                                                 //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Subclass that contains the available themes as well as a translation
     * for names to themes.
     *
     */
    public enum SolarThemes {

        Classic {

            public String getTitle() {
                return "Classic Solar Eclipse";
            }

            public AbstractSolarTheme getSolarTheme() {
                return new ClassicSolarTheme();
            }

        },
        PartialEclipse {

            public String getTitle() {
                return "Partial Solar Eclipse";
            }

            public AbstractSolarTheme getSolarTheme() {
                return new PartialEclipseSolarTheme();
            }

        }, TotalEclipse {

            public String getTitle() {
                return "Total Solar Eclipse";
            }

            public AbstractSolarTheme getSolarTheme() {
                return new TotalEclipseSolarTheme();
            }

        };

        public abstract String getTitle();

        public abstract AbstractSolarTheme getSolarTheme();

        /**
         * Classic is left out; only the other two constants are returned.
         */
        public static SolarThemes[] getAllAddOnThemes() {
            return new SolarThemes[]{PartialEclipse, TotalEclipse};
        }

        /**
         * Matches the exact, case-sensitive titles that getTitle returns. For example, "Total
         * Solar Eclipse" gives TotalEclipse, while "total solar eclipse" or any other string gives
         * Classic. A null title throws NullPointerException from the switch.
         */
        public static SolarThemes getThemeFromTitle(String title) {
            switch (title) {
                case "Classic Solar Eclipse": {
                    return Classic;
                }

                case "Partial Solar Eclipse": {
                    return PartialEclipse;
                }

                case "Total Solar Eclipse": {
                    return TotalEclipse;
                }

                default: {
                    return Classic;
                }
            }
        }
    }

    private static String getSolarCSS() {
        //Build base path of css file
        URL cssURL = EclipseMainWindowFX.class.getResource("css/solar.css");
        String solarLocation = cssURL.toExternalForm();
        LOGGER.debug("ExternalForm CSS path: " + solarLocation);

        //Attempt conversion of path to URI.
        try {
            // The URI's ASCII form is preferred; if conversion fails, the external form taken
            // above is kept.
            URI cssURI = cssURL.toURI();
            solarLocation = cssURI.toASCIIString();
            LOGGER.debug("Using URI CSS path: " + solarLocation);
        } catch (URISyntaxException e) {
            LOGGER.error("Failed creating URI, Using CSS path" + solarLocation, e);
        }

        //Encode the spaces in install path.
        solarLocation = solarLocation.replace(" ", "%20");
        LOGGER.debug("Using Encoded Spaces CSS path: " + solarLocation);
        return solarLocation;
    }

    public static Color getRowSelectionBG() {
        return UIManager.getColor("EclipseTable.effectiveSelectionBackground");
    }

    public static void updateUICustomSelectionBG() {
        String rgbColor = UserPreferences.getField(UserPreferences.CUSTOM_ROW_SELECTION_COLOR);
        // A missing preference is treated the same as an empty one, meaning no custom colour.
        if (rgbColor == null) {
            rgbColor = "";
        }
        // With an empty preference the custom key gets null, which UIDefaults.put treats as
        // removing it. Otherwise the parsed int goes to Color(int), which uses its low 24 bits as
        // RGB.
        UIManager.getDefaults().put(
                EclipseUIDefaults.TableCustomSelectionBGColor, rgbColor.isEmpty() ? null : new Color(Tools.uniInt(rgbColor)));
        // After the custom key is updated, the effective colour is rewritten from a newly resolved
        // theme.
        UIManager.getDefaults().put(EclipseUIDefaults.TableEffectiveSelectionBGColor, EclipseUIDefaults.getSolarTheme().getTableEffectiveSelectionBG());
    }
}
