/*
 * Builds and runs a tabbed preferences window as one shared instance. openDialog shows it and
 * returns a latch that is counted down when the window closes. initContent builds the General,
 * Helper Programs, Advanced, Logging, Messaging and Bulletin Board tabs, then initialize loads
 * each control from UserPreferences, ClientResources, control records and the JVM settings,
 * disabling controls the session may not edit. While the window is open, inputValueChanged keeps
 * radio buttons exclusive, shows restart warnings and records pending log, duration and JVM
 * changes. On OK, setProperties writes values back, mostly only from enabled controls; a bad
 * bulletin board duration sets saveError and keeps the window open.
 */
package com.obnedor.mainwindow;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.FontChooserDialog;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.client.ClientResources;
import com.obnedor.fx.EclipseBulletinBoard;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.imaging.ImagingPreferences;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseColorChooser;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.LogConfigurator;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.orderentry.coe.COESessionIDChangeListener;
import com.obnedor.table.HelperProgramTable;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Level;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The class is its own listener for all of its inputs. Buttons route to actionPerformed and input
 * fields route to inputValueChanged. COEManager pushes session ID changes to updateCOESessionID
 * from the moment initialize registers the listener until closeWindow removes it.
 */
public class SolarPreferencesDialog extends ContentPane implements COESessionIDChangeListener {
    /**
     * bbDurationChanged is set in inputValueChanged and decides whether saveBulletinBoardTab
     * validates and stores the duration. force_theme locks the theme field to "Company Default".
     * host_initialized caches the login state taken at initialize. logThresholdChanged gates the
     * log update in setProperties. saveError is reset at the start of each setProperties call.
     */
    private boolean bbDurationChanged, force_theme, host_initialized, logThresholdChanged, saveError;
    private EButton cancelButton, browseNetworkButton, browseSignButton, changeFontButton, clearSizesButton;
    private EButton clearLocationsButton, defaultFontButton, restoreLogButton, saveButton, colorSelectionButton;
    private EButton resetColorSelectionButton;
    private EclipseCheckBox alternateRowCheckBox, rowSelectionCheckBox, alwaysTopCheckbox, disableAutoComCheckbox;
    private EclipseCheckBox enableBulletinBoardCheckBox, enableLastValCheckbox, hideSearchCheckbox, highlightEntryCheckBox;
    private EclipseCheckBox useEtermWindowingBehavior;
    private EclipseRadioButton arch32Radio, arch64Radio, fxRendererDefaultRadio, fxRendererSoftwareRadio;
    private ButtonGroup uiScaleButtonGroup;
    /**
     * oldValue holds whichever log-level radio is currently selected. Both initLogOptions and
     * inputValueChanged update it, and logThreshold is derived from its text.
     */
    private EclipseRadioButton debugRadio, errorRadio, fatalRadio, infoRadio, oldValue, warnRadio;
    /**
     * initMessagingTab builds these lists, and saveMessagingTab reuses them to turn a displayed
     * choice back into a stored value. Both methods must therefore see the same lists in the same
     * order.
     */
    private EDynArray positions, positions2, ynDefaultMessageNotify, ynDefaultPhantomCount;
    private EDynArray ynDefaultPhantomNotify;
    /**
     * A null selectedFont means the font was not changed during this session, and setProperties
     * then skips updateFont. The scale string travels with it in a form such as "+0" or "-2".
     */
    private Font selectedFont = null;
    private String selectedFontScale = null;
    private HelperProgramTable helper_table;
    private InputField bulletinBoardMessageDisplayDuration, coeInput;
    /**
     * A null rowSelectionColor means the default selection color is used. setProperties stores it
     * as an empty preference, and any other value is stored as its packed RGB int.
     */
    private Color rowSelectionColor;
    private InputField disablePhantomNotComboBox, disableStdNotifComboBox, jvmArgumentsDisplay, lookFeelComboBox;
    private InputField networkPathInput, phantomMessageComboBox, phantomNotDurationInput, phantomPositionComboBox;
    private InputField signatureInput, standardDurationInput, standardPositionComboBox, terminalIDInput;
    private JPanel bulletinBoardTab, messagingTab, lafWarningPane;
    /**
     * Holds the pending bitness, FX renderer and UI scale. updateJvmProperties edits it and
     * saveJvmProperties writes it out.
     */
    private JvmProps jvmProperties = new JvmProps();
    /**
     * Tracks the log level the radios represent. inputValueChanged compares each new choice
     * against it so that re-selecting the current level does not mark a change.
     */
    private Level logThreshold;
    /**
     * Counted down once, by closeWindow, when the window closes without a save error. Because
     * closeWindow also drops the singleton, the next openDialog call builds a new dialog with a
     * fresh latch.
     */
    private CountDownLatch closeLatch = new CountDownLatch(1);

    /**
     * Dispatches all button clicks. OK calls closeWindow(true) and closes the frame only when
     * saveError is false. Cancel calls closeWindow(false), which skips setProperties but still
     * counts down the latch. The remaining buttons only change pending state or fields; nothing is
     * persisted until OK.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        // Save runs closeWindow(true) and closes the frame only when the save succeeded. Cancel
        // skips setProperties but still counts down the latch.
        if (source.equals(saveButton)) {
            closeWindow(true);
            if (!saveError) {
                parent_frame.closeWindow(true);
            }
        } else if (source.equals(cancelButton)) {
            closeWindow(false);
            parent_frame.closeWindow(true);
        } else if (source.equals(changeFontButton)) {
            changeFont();
        } else if (source.equals(colorSelectionButton)) {
            changeRowColorSelection();
        } else if (source.equals(resetColorSelectionButton)) {
            resetRowColorSection();
        } else if (source.equals(defaultFontButton)) {
            useDefaultFont();
        } else if (source.equals(browseNetworkButton)) {
            browseNetworkPath();
        } else if (source.equals(browseSignButton)) {
            browseSignaturePath();
        } else if (source.equals(clearSizesButton)) {
            clearWindowPrefs(true);
        } else if (source.equals(clearLocationsButton)) {
            clearWindowPrefs(false);
        } else if (source.equals(restoreLogButton)) {
            initLogOptions(true);
        }
    }

    /**
     * Lets the user pick a single file and puts its absolute path into the network path field. If
     * the chooser is cancelled, the field is left as it was. The path is stored only when
     * setProperties runs.
     */
    private void browseNetworkPath() {
        JFileChooser f = new JFileChooser();
        f.setMultiSelectionEnabled(false);
        f.setDialogTitle("Select the program to open the Network Path");
        int v = f.showOpenDialog(this);
        if (v == JFileChooser.APPROVE_OPTION) {
            String path = f.getSelectedFile().getAbsolutePath();
            networkPathInput.setValue(path);
        }
    }

    /**
     * Same flow as browseNetworkPath, but it fills the signature field. setProperties stores that
     * field only while it is enabled, and initialize disables it for remote sites.
     */
    private void browseSignaturePath() {
        JFileChooser f = new JFileChooser();
        f.setMultiSelectionEnabled(false);
        f.setDialogTitle("Select the Signature Capture Program");
        int v = f.showOpenDialog(this);
        if (v == JFileChooser.APPROVE_OPTION) {
            String path = f.getSelectedFile().getAbsolutePath();
            signatureInput.setValue(path);
        }
    }

    /**
     * Opens the font chooser seeded with the pending font, or with the current font if nothing is
     * pending yet. The choice is kept only in the selectedFont and selectedFontScale fields, and
     * the preferences are written at OK through updateFont.
     */
    private void changeFont() {
        // Local copies shadow the fields so that a cancelled chooser or a declined size warning
        // leaves the pending font untouched.
        Font selectedFont = this.selectedFont;
        String selectedFontScale = this.selectedFontScale;
        if (selectedFont == null) {
            selectedFont = EclipseFontManager.getEclipseFont();
            int scale = EclipseFontManager.getEclipseFontScale();
            // The scale string always carries a sign. For example, a scale of -2 gives "-2", a
            // scale of 3 gives "+3", and 0 gives "+0", which matches what useDefaultFont stores.
            if (scale < 0) {
                selectedFontScale = "" + scale;
            } else {
                selectedFontScale = "+" + scale;
            }
        }
        FontChooserDialog fontPanel = null;
        EclipseFrame frame = getParentFrame();
        Container real_frame = frame.getActualContainer();
        // The chooser needs an owner window, and it is built against the frame's real container,
        // whether that is a JFrame or a JDialog.
        if (real_frame instanceof JFrame) {
            fontPanel = new FontChooserDialog((JFrame) real_frame, selectedFont, selectedFontScale);
        } else if (real_frame instanceof JDialog) {
            fontPanel = new FontChooserDialog((JDialog) real_frame, selectedFont, selectedFontScale);
        }
        fontPanel.showDialog();
        if (fontPanel.getReturnValue() == 0) {
            selectedFont = fontPanel.getSelectedFont();
            selectedFontScale = fontPanel.getSelectedFontScale();
            if (selectedFont != null) {
                // Fonts larger than 15 points need explicit confirmation. If the user answers
                // anything but Yes, the method returns before the fields are updated, so the
                // earlier pending font is kept.
                if (selectedFont.getSize() > 15) {
                    String msg = "You have selected a font size of " + selectedFont.getSize();
                    msg += ". Depending on the selected font style\nSome of the text " + "may not be displayed in its entirety in some" + " Solar windows.\nDo you want to continue?";
                    int opt = EclipseOptionPane.showConfirmDialog("confDialog", null, msg, "Font Selection Warning", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                    if (opt != EclipseOptionPane.YES_OPTION) {
                        return;
                    }
                }
                this.selectedFont = selectedFont;
                this.selectedFontScale = selectedFontScale;
            }
        }
    }

    /**
     * The button's action command is set to its text. This lets initJvmOptions find the button for
     * a stored scale, and lets updateJvmProperties map the selected model back through
     * getEnumFromButtonText.
     */
    public class ScaleButton extends EclipseRadioButton {

        public ScaleButton(String help_id, String text) {
            super(help_id, text);
            this.setActionCommand(text);
        }
    }

    /**
     * The restart warning is shown only when all four conditions hold: the user is logged in, the
     * chosen theme differs from the active one, the choice is not "Company Default", and the theme
     * is not forced. In every other case the warning is hidden.
     */
    private void checkSetLAFWarningVisible() {
        String lafClass = lookFeelComboBox.getID();
        if (host_initialized && !lafClass.equals(ClientResources.getActiveSolarTheme()) && !lafClass.equals("Company Default") && !force_theme) {
            lafWarningPane.setVisible(true);
        } else {
            lafWarningPane.setVisible(false);
        }
    }

    /**
     * Walks every external property and blanks its value rather than removing the key. A true
     * argument clears keys ending in "_width" or "_height"; false clears keys ending in "_x" or
     * "_y". For example, "main_width" is cleared only by the sizes button.
     */
    private void clearWindowPrefs(boolean clear_sizes) {
        Properties props = ClientResources.getExternalProps();
        Enumeration<?> names = props.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (clear_sizes) {
                if (name.endsWith("_width") || name.endsWith("_height")) {
                    props.setProperty(name, "");
                }
            }
            if (!clear_sizes) {
                if (name.endsWith("_x") || name.endsWith("_y")) {
                    props.setProperty(name, "");
                }
            }
        }
    }

    /**
     * Sets up the controls for the "Advanced" tab.
     */
    private JPanel createAdvancedTab() {
        // BorderLayout lets the two path panels span the top while the checkboxes and clear
        // buttons sit on the west side at their preferred width.
        JPanel advancedTab = new JPanel(new BorderLayout());
        // A two-row grid stacks the signature path panel above the collaborative session panel.
        JPanel panel1_2 = new JPanel(new GridLayout(2, 0));
        JPanel panel1 = new JPanel(new GridBagLayout());
        GridBagConstraints grid0 = new GridBagConstraints();
        grid0.fill = GridBagConstraints.HORIZONTAL;
        TitledBorder border = new TitledBorder("Signature Capture Program Path");
        border.setTitleColor(Color.BLACK);
        border.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        panel1.setBorder(border);
        signatureInput = new InputField("signatureInput", null, 150, true);
        grid0.gridx = 0;
        // The text field takes the spare width (weight 0.5), while the Browse button keeps its
        // natural size (weight 0).
        grid0.weightx = .5;
        panel1.add(signatureInput, grid0);
        browseSignButton = new EButton("browse1Btn", "Browse");
        browseSignButton.addActionListener(this);
        grid0.gridx = 1;
        grid0.weightx = 0.0;
        panel1.add(browseSignButton, grid0);
        JPanel panel2 = new JPanel(new GridBagLayout());
        GridBagConstraints grid1 = new GridBagConstraints();
        grid1.fill = GridBagConstraints.HORIZONTAL;
        TitledBorder border2 = new TitledBorder("Collaborative Order Entry Session ID");
        border2.setTitleColor(Color.BLACK);
        border2.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        panel2.setBorder(border2);
        grid1.weightx = .5;
        grid1.gridx = 0;
        coeInput = new InputField("coeInput", null, 60, true);
        panel2.add(coeInput, grid1);
        JPanel panel3_4 = new JPanel(new BorderLayout());
        JPanel panel3 = new JPanel(new GridBagLayout());
        GridBagConstraints grid2 = new GridBagConstraints();
        grid2.fill = GridBagConstraints.HORIZONTAL;
        enableLastValCheckbox = new EclipseCheckBox("enableLastValCheckbox");
        enableLastValCheckbox.setText("Enable System To Display Last Validation List");
        grid2.gridx = 0;
        grid2.gridy = 0;
        panel3.add(enableLastValCheckbox, grid2);
        disableAutoComCheckbox = new EclipseCheckBox("disableAutoComCheckbox");
        disableAutoComCheckbox.setText("Disable Auto-Completion in Widget Search");
        grid2.gridy = 1;
        panel3.add(disableAutoComCheckbox, grid2);
        alwaysTopCheckbox = new EclipseCheckBox("alwaysTopCheckbox");
        alwaysTopCheckbox.setText("Make Solar Main Window Always On Top");
        grid2.gridy = 2;
        panel3.add(alwaysTopCheckbox, grid2);
        hideSearchCheckbox = new EclipseCheckBox("hideSearchCheckbox");
        hideSearchCheckbox.setText("Hide Global Search Field from Main Window");
        // Only this checkbox on the tab is listened to, so that inputValueChanged can warn that
        // the change needs a restart.
        hideSearchCheckbox.addInputChangeListener(this);
        grid2.gridy = 3;
        panel3.add(hideSearchCheckbox, grid2);
        useEtermWindowingBehavior = new EclipseCheckBox("useEtermWindowingBehavior");
        useEtermWindowingBehavior.setText("Upon window close, set focus to next window");
        grid2.gridy = 4;
        panel3.add(useEtermWindowingBehavior, grid2);
        JPanel panel4 = new JPanel();
        clearSizesButton = new EButton("clearWindowBtn", "Clear Window Sizes");
        clearSizesButton.addActionListener(this);
        panel4.add(clearSizesButton);
        clearLocationsButton = new EButton("clearLocationBtn", "Clear Window Locations");
        clearLocationsButton.addActionListener(this);
        panel4.add(clearLocationsButton);
        panel1_2.add(panel1);
        panel1_2.add(panel2);
        panel3_4.add(panel3, BorderLayout.NORTH);
        panel3_4.add(panel4, BorderLayout.CENTER);
        advancedTab.add(panel1_2, BorderLayout.NORTH);
        advancedTab.add(panel3_4, BorderLayout.WEST);
        return advancedTab;
    }

    /**
     * Sets up the controls for the "Bulletin Board" tab.
     */
    private JPanel createBulletinBoardTab() {
        // Both controls are listened to. The checkbox change triggers a restart warning, and the
        // duration change sets bbDurationChanged so that the value is validated and saved at OK.
        JPanel bulletinBoardTab = new JPanel(new BorderLayout());
        JPanel panel1 = new JPanel(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        TitledBorder border = new TitledBorder("Bulletin Board Options");
        border.setTitleColor(Color.BLACK);
        border.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        panel1.setBorder(border);
        enableBulletinBoardCheckBox = new EclipseCheckBox("enableBulletinBoardCheckBox");
        enableBulletinBoardCheckBox.setText("Enable Bulletin Board");
        enableBulletinBoardCheckBox.addInputChangeListener(this);
        grid.gridx = 0;
        grid.gridy = 0;
        grid.weightx = .5;
        panel1.add(enableBulletinBoardCheckBox, grid);
        grid.gridy = 1;
        panel1.add(new ELabel("messageDisplayDuration", "Message Display Duration (seconds)"), grid);
        bulletinBoardMessageDisplayDuration = new InputField("bulletinBoardMessageDisplayDuration");
        bulletinBoardMessageDisplayDuration.addInputChangeListener(this);
        grid.gridx = 1;
        panel1.add(bulletinBoardMessageDisplayDuration, grid);
        bulletinBoardTab.add(panel1, BorderLayout.NORTH);
        return bulletinBoardTab;
    }

    /**
     * Sets up the controls for the "General" tab.
     */
    private JPanel createGeneralTab() {
        // The first panel holds system settings laid out in rows: terminal ID, architecture,
        // renderer, UI scale and JVM arguments. The second panel holds user interface settings.
        // The two are stacked in a two-row grid.
        JPanel generalTab = new JPanel(new BorderLayout());
        JPanel panel1 = new JPanel(new GridBagLayout());
        JPanel panel1_2 = new JPanel(new GridLayout(2, 0));
        GridBagConstraints grid0 = new GridBagConstraints();
        grid0.fill = GridBagConstraints.HORIZONTAL;
        TitledBorder border = new TitledBorder("System Preferences");
        border.setTitleColor(Color.BLACK);
        border.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        panel1.setBorder(border);
        grid0.gridx = 0;
        grid0.gridy = 0;
        // Label cells get 25 pixels of internal padding to set the row height. Input cells reset
        // ipady to 0 so that the fields keep their normal height.
        grid0.ipady = 25;
        grid0.ipadx = 25;
        panel1.add(new ELabel("terminalID", "Terminal ID"), grid0);
        grid0.gridx = 1;
        grid0.gridwidth = 3;
        grid0.ipady = 0;
        grid0.weightx = .2;
        terminalIDInput = new InputField("terminalIDInput", null, 6, true);
        panel1.add(terminalIDInput, grid0);
        // The legacy terminal ID hint appears only when the older properties hold a non-blank
        // "Terminal ID" and the hint is not suppressed. It is placed at gridx 1 + 4 = 5, past the
        // three-column-wide field.
        String legacyTermId = ClientResources.get90xProperties().getProperty("Terminal ID", "");
        if (!legacyTermId.isBlank() && !ClientResources.isSuppressingTermIdHint()) {
            grid0.gridx += 4;
            grid0.weightx = 0;
            panel1.add(getLegacyTermIdIcon(legacyTermId), grid0);
        }
        grid0.gridwidth = 1;
        grid0.gridx = 0;
        grid0.gridy = 1;
        grid0.ipady = 25;
        grid0.weightx = 0;
        ELabel label = new ELabel("javaArchitecture", "Java architecture");
        panel1.add(label, grid0);
        grid0.gridx = 1;
        grid0.ipady = 0;
        arch32Radio = new EclipseRadioButton("32bit");
        arch32Radio.setText("32 bit");
        arch32Radio.addInputChangeListener(this);
        panel1.add(arch32Radio, grid0);
        grid0.gridx = 2;
        arch64Radio = new EclipseRadioButton("64bit");
        arch64Radio.setText("64 bit");
        arch64Radio.addInputChangeListener(this);
        panel1.add(arch64Radio, grid0);
        grid0.gridwidth = 1;
        grid0.gridx = 0;
        grid0.gridy = 2;
        grid0.ipady = 25;
        grid0.weightx = 0;
        label = new ELabel("fxRenderer", "FX Renderer");
        label.setToolTipText("<html>Setting FX Renderer to <b>Software</b> can sometimes help with crashes or display<br/>problems caused by video cards or graphics drivers.</html>");
        panel1.add(label, grid0);
        grid0.gridx = 1;
        grid0.ipady = 0;
        fxRendererDefaultRadio = new EclipseRadioButton("renderDefault");
        fxRendererDefaultRadio.setText("Default");
        fxRendererDefaultRadio.addInputChangeListener(this);
        panel1.add(fxRendererDefaultRadio, grid0);
        grid0.gridx = 2;
        fxRendererSoftwareRadio = new EclipseRadioButton("renderSoftware");
        fxRendererSoftwareRadio.setText("Software");
        fxRendererSoftwareRadio.addInputChangeListener(this);
        panel1.add(fxRendererSoftwareRadio, grid0);
        grid0.gridx = 0;
        // gridy is incremented rather than set, so this row and the JVM args row follow the
        // renderer row at rows 3 and 4.
        grid0.gridy++;
        uiScaleButtonGroup = new ButtonGroup();
        label = new ELabel("uiScale", "UI Scale");
        panel1.add(label, grid0);
        // The clone keeps grid0's row and padding for the scale sub-panel, while gridx is advanced
        // for each button.
        GridBagConstraints gbc2 = (GridBagConstraints) grid0.clone();
        JPanel subPanel = new JPanel();
        subPanel.setLayout(new GridBagLayout());
        for (JvmProps.UiScale scale : JvmProps.UiScale.values()) {
            // Each button is placed one column to the right of the last, starting at column 1. All
            // of them join one ButtonGroup, so the group keeps them mutually exclusive without the
            // manual deselection the other radios need.
            gbc2.gridx++;
            ScaleButton scaleButton = new ScaleButton(scale.name(), scale.getButtonText());
            scaleButton.setToolTipText(scale.getToolTipText());
            scaleButton.addInputChangeListener(this);
            subPanel.add(scaleButton, gbc2);
            uiScaleButtonGroup.add(scaleButton);
        }
        // The hint icon takes all leftover width and is anchored east, which keeps it at the right
        // edge after the last scale button.
        gbc2.gridx++;
        gbc2.weightx = 1.0;
        gbc2.anchor = GridBagConstraints.EAST;
        subPanel.add(getUiScaleHintIcon(), gbc2);
        // The same constraints object is then reused to place the whole sub-panel in panel1, from
        // column 1 to the end of the row.
        gbc2.gridx = 1;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.anchor = GridBagConstraints.WEST;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.weightx = 1.0;
        panel1.add(subPanel, gbc2);
        grid0.gridx = 0;
        grid0.gridy++;
        grid0.ipady = 25;
        label = new ELabel("jvmArg", "JVM Args");
        panel1.add(label, grid0);
        // The field is read-only. It shows the JVM arguments derived from jvmProperties and is
        // refreshed by updateJvmArgumentsDisplay whenever a JVM option changes.
        jvmArgumentsDisplay = new InputField("jvmArgumentsDisplay", null, -1, true);
        grid0.gridx = 1;
        grid0.gridwidth = GridBagConstraints.REMAINDER;
        grid0.ipady = 0;
        grid0.weightx = .2;
        jvmArgumentsDisplay.setEditable(false);
        panel1.add(jvmArgumentsDisplay, grid0);
        JPanel panel2 = new JPanel(new GridBagLayout());
        GridBagConstraints grid1 = new GridBagConstraints();
        grid1.fill = GridBagConstraints.HORIZONTAL;
        TitledBorder border2 = new TitledBorder("User Interface");
        border2.setTitleColor(Color.BLACK);
        border2.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        panel2.setBorder(border2);
        grid1.gridy = 0;
        grid1.gridx = 0;
        grid1.ipady = 15;
        grid1.ipadx = 25;
        alternateRowCheckBox = new EclipseCheckBox("alternateRowColors");
        alternateRowCheckBox.setText("Alternate Row Colors");
        panel2.add(alternateRowCheckBox, grid1);
        changeFontButton = new EButton("changeFontBtn", "Change Font ...");
        changeFontButton.addActionListener(this);
        grid1.gridx = 1;
        grid1.ipady = 0;
        panel2.add(changeFontButton, grid1);
        highlightEntryCheckBox = new EclipseCheckBox("highlightCurrentEntryField");
        highlightEntryCheckBox.setText("Highlight Current Entry Field");
        grid1.gridx = 0;
        grid1.gridy = 1;
        grid1.ipady = 15;
        panel2.add(highlightEntryCheckBox, grid1);
        defaultFontButton = new EButton("useDlftBtn", "Use Default Font");
        defaultFontButton.addActionListener(this);
        grid1.gridx = 1;
        grid1.ipady = 0;
        panel2.add(defaultFontButton, grid1);
        rowSelectionCheckBox = new EclipseCheckBox("rowSelectionCheckBox");
        rowSelectionCheckBox.setText("Row Selection");
        grid1.gridx = 0;
        grid1.gridy = 2;
        grid1.ipady = 15;
        panel2.add(rowSelectionCheckBox, grid1);
        colorSelectionButton = new EButton("colorSelectionButton", "Set Color");
        colorSelectionButton.addActionListener(this);
        resetColorSelectionButton = new EButton("resetSelectionButton", "Reset");
        resetColorSelectionButton.addActionListener(this);
        grid1.gridx = 1;
        grid1.ipady = 0;
        // The two color buttons share one grid cell through a nested panel, each taking half of
        // its width.
        JPanel colorButtonsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints colorPanelGrid = new GridBagConstraints();
        colorPanelGrid.gridx = 0;
        colorPanelGrid.gridy = 0;
        colorPanelGrid.fill = GridBagConstraints.HORIZONTAL;
        colorPanelGrid.weightx = 0.5;
        colorButtonsPanel.add(colorSelectionButton, colorPanelGrid);
        colorPanelGrid.gridx = 1;
        colorButtonsPanel.add(resetColorSelectionButton, colorPanelGrid);
        panel2.add(colorButtonsPanel, grid1);
        grid1.gridx = 0;
        grid1.gridy = 3;
        grid1.ipady = 15;
        panel2.add(new ELabel("solarTheme", "Solar Theme"), grid1);
        // This theme field is listened to so that inputValueChanged can re-check whether the
        // restart warning should be shown.
        lookFeelComboBox = new InputField("lookFeelComboBox", null, 30, false);
        lookFeelComboBox.addInputChangeListener(this);
        grid1.gridx = 1;
        grid1.ipady = 0;
        grid1.gridwidth = 3;
        panel2.add(lookFeelComboBox, grid1);
        grid1.gridx = 0;
        grid1.gridy = 4;
        grid1.ipady = 15;
        grid0.gridwidth = 4;
        Border raisedetched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
        lafWarningPane = new JPanel(new BorderLayout());
        lafWarningPane.setBorder(raisedetched);
        JPanel warningMsgs = new JPanel(new BorderLayout());
        warningMsgs.add(new ELabel("warningLine1", " Warning! In order for the selected Solar Theme to take effect, you"), BorderLayout.NORTH);
        warningMsgs.add(new ELabel("warningLine2", " must completely shut down and restart Solar Eclipse."), BorderLayout.CENTER);
        lafWarningPane.add(new ELabel("warningIcon", EclipseIcon.WARNING.getAsIcon()), BorderLayout.WEST);
        lafWarningPane.add(warningMsgs, BorderLayout.CENTER);
        // Starts hidden; checkSetLAFWarningVisible decides visibility at the end of initialize and
        // on each theme change.
        lafWarningPane.setVisible(false);
        panel2.add(lafWarningPane, grid1);
        panel1_2.add(panel1);
        panel1_2.add(panel2);
        generalTab.add(panel1_2, BorderLayout.NORTH);
        return generalTab;
    }

    /**
     * Returns an information icon, sized to the current font height, whose tooltip shows the
     * trimmed legacy terminal ID.
     */
    private JLabel getLegacyTermIdIcon(final String legacyTermId) {
        JLabel label = new JLabel(EclipseIcon.INFORMATION.getAsIcon((int) EclipseFontManager.getEclipseFontHeight(), Color.BLUE));
        label.setToolTipText("<html>The legacy 9.0.X TERM ID was <span style=\"color: blue;\">"
                             + legacyTermId.trim() + "</span></html>");
        label.addMouseListener(new MouseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            // Only clicks have behavior. A click dispatches a synthetic Ctrl+F1 key press on the
            // label, so any key handling bound to that combination reacts as if it had been typed
            // there.
            @Override
            public void mouseClicked(MouseEvent e) {
                KeyEvent event = new KeyEvent(label, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
                label.dispatchEvent(event);
            }
        });
        return label;
    }

    /**
     * Builds the same kind of clickable information icon as getLegacyTermIdIcon, with a tooltip on
     * the effects of a non-default UI scale.
     */
    private JLabel getUiScaleHintIcon() {
        JLabel label = new JLabel(EclipseIcon.INFORMATION.getAsIcon((int) EclipseFontManager.getEclipseFontHeight(), Color.BLUE));
        String tipText = "<html>Setting UI Scale to a non-default value will disable behaviors intended to support<br/>"
                         + "HiDPI screens. Doing this may fix problems with windows/popups opening in the wrong<br/>"
                         + "positions or with the wrong size, but it can also make text less readable.</html>";
        label.setToolTipText(tipText);
        label.addMouseListener(new MouseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                KeyEvent event = new KeyEvent(label, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
                label.dispatchEvent(event);
            }
        });
        return label;
    }

    /**
     * Sets up the controls for the "Helper Programs" tab.
     */
    private JPanel createHelperTab() {
        JPanel helperTab = new JPanel(new BorderLayout());
        // The helper table starts empty here. initialize clears it and then fills it from
        // FileRegistry, and setProperties reads every row back.
        helper_table = new HelperProgramTable();
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());
        // The header is added by hand because the table is not wrapped in a scroll pane, which
        // would otherwise show it.
        panel1.add(helper_table.getTableHeader(), BorderLayout.PAGE_START);
        panel1.add(helper_table, BorderLayout.CENTER);
        JPanel panel2 = new JPanel(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        TitledBorder border = new TitledBorder("Program To Open Network Path");
        border.setTitleColor(Color.BLACK);
        border.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        panel2.setBorder(border);
        networkPathInput = new InputField("networkPathInput", null, 150, true);
        grid.gridy = 0;
        grid.gridx = 0;
        grid.weightx = .5;
        panel2.add(networkPathInput, grid);
        browseNetworkButton = new EButton("browse2Btn", "Browse");
        browseNetworkButton.addActionListener(this);
        grid.gridx = 1;
        grid.weightx = 0;
        panel2.add(browseNetworkButton, grid);
        JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout());
        panel3.add(panel1, BorderLayout.NORTH);
        panel3.add(panel2, BorderLayout.CENTER);
        helperTab.add(panel3, BorderLayout.NORTH);
        return helperTab;
    }

    /**
     * Sets up the controls for the "Logging" tab.
     */
    private JPanel createLogTab() {
        JPanel logTab = new JPanel(new BorderLayout());
        JPanel panel1 = new JPanel(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        TitledBorder border = new TitledBorder("Logging Threshold");
        border.setTitleColor(Color.BLACK);
        border.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        panel1.setBorder(border);
        grid.gridx = 0;
        grid.gridy = 0;
        debugRadio = new EclipseRadioButton("debugRadio");
        debugRadio.setText("DEBUG");
        debugRadio.addInputChangeListener(this);
        // DEBUG is shown but cannot be clicked. initLogOptions can still select it when the
        // current threshold is DEBUG.
        debugRadio.setEnabled(false);
        panel1.add(debugRadio, grid);
        grid.gridx = 1;
        infoRadio = new EclipseRadioButton("infoRadio");
        infoRadio.setText("INFO");
        infoRadio.addInputChangeListener(this);
        panel1.add(infoRadio, grid);
        grid.gridx = 2;
        warnRadio = new EclipseRadioButton("warnRadio");
        warnRadio.setText("WARN");
        warnRadio.addInputChangeListener(this);
        panel1.add(warnRadio, grid);
        grid.gridx = 3;
        errorRadio = new EclipseRadioButton("errorRadio");
        errorRadio.setText("ERROR");
        errorRadio.addInputChangeListener(this);
        panel1.add(errorRadio, grid);
        grid.gridx = 4;
        // FATAL spans two columns, which puts the Restore Defaults button at column 5 on the next
        // row, under its right half.
        grid.gridwidth = 2;
        grid.ipady = 20;
        fatalRadio = new EclipseRadioButton("fatalRadio");
        fatalRadio.setText("FATAL");
        fatalRadio.addInputChangeListener(this);
        panel1.add(fatalRadio, grid);
        grid.gridwidth = 1;
        grid.ipady = 0;
        grid.gridx = 5;
        grid.gridy = 1;
        restoreLogButton = new EButton("restoreBtn", "Restore Defaults");
        restoreLogButton.addActionListener(this);
        panel1.add(restoreLogButton, grid);
        logTab.add(panel1, BorderLayout.NORTH);
        return logTab;
    }

    /**
     * Sets up the controls for the "Messaging" tab.
     */
    private JPanel createMessagingTab() {
        JPanel messagingTab = new JPanel(new BorderLayout());
        JPanel panel1 = new JPanel(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        TitledBorder border = new TitledBorder("Solar Message Notification Options");
        border.setTitleColor(Color.BLACK);
        border.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        panel1.setBorder(border);
        grid.gridx = 0;
        grid.gridy = 0;
        grid.ipady = 10;
        grid.ipadx = 20;
        panel1.add(new ELabel("disableStandardMessageNotifications", "Disable Standard Message Notifications"), grid);
        // The combo-style fields below receive their choice lists only in initMessagingTab, and
        // only when the user is logged in.
        disableStdNotifComboBox = new InputField("disableStdNotifComboBox", null, 35, false);
        grid.gridx = 1;
        grid.weightx = 0.5;
        grid.ipady = 0;
        panel1.add(disableStdNotifComboBox, grid);
        grid.weightx = 0;
        grid.gridx = 0;
        grid.gridy = 1;
        grid.ipady = 10;
        panel1.add(new ELabel("standardNotificationDuration", "Standard Notification Duration (seconds)"), grid);
        standardDurationInput = new InputField("standardDurationInput");
        grid.gridx = 1;
        grid.ipady = 0;
        panel1.add(standardDurationInput, grid);
        grid.gridx = 0;
        grid.gridy = 2;
        grid.ipady = 10;
        panel1.add(new ELabel("standardNotificationPosition", "Standard Notification Position"), grid);
        standardPositionComboBox = new InputField("standardPositionComboBox", null, 35, false);
        grid.gridx = 1;
        grid.ipady = 0;
        panel1.add(standardPositionComboBox, grid);
        grid.gridx = 0;
        grid.gridy = 3;
        grid.ipady = 10;
        panel1.add(new ELabel("disablePhantomMessage", "Disable Phantom Message Notifications"), grid);
        disablePhantomNotComboBox = new InputField("disablePhantomNotComboBox", null, 35, false);
        grid.gridx = 1;
        grid.ipady = 0;
        panel1.add(disablePhantomNotComboBox, grid);
        grid.gridx = 0;
        grid.gridy = 4;
        grid.ipady = 10;
        panel1.add(new ELabel("phantomNotificationDuration", "Phantom Notification Duration (seconds)"), grid);
        phantomNotDurationInput = new InputField("phantomNotDurationInput");
        grid.gridx = 1;
        grid.ipady = 0;
        panel1.add(phantomNotDurationInput, grid);
        grid.gridx = 0;
        grid.gridy = 5;
        grid.ipady = 10;
        panel1.add(new ELabel("phantomNotificationPosition", "Phantom Notification Position"), grid);
        phantomPositionComboBox = new InputField("phantomPositionComboBox", null, 35, false);
        grid.gridx = 1;
        grid.ipady = 0;
        panel1.add(phantomPositionComboBox, grid);
        grid.gridx = 0;
        grid.gridy = 6;
        grid.ipady = 10;
        panel1.add(new ELabel("phantomNotificationinMessageCount", "Phantom Notification in Message Count"), grid);
        phantomMessageComboBox = new InputField("phantomMessageComboBox", null, 35, false);
        grid.gridx = 1;
        grid.ipady = 0;
        panel1.add(phantomMessageComboBox, grid);
        messagingTab.add(panel1, BorderLayout.NORTH);
        return messagingTab;
    }

    // Create the OK/Cancel panel
    private JPanel createOkCancelPanel() {
        // Holds the OK and Cancel buttons that actionPerformed dispatches on.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        // Spacing is derived from the height of "I" in the current font, so the gaps scale with
        // the font. The insets leave no top margin and a margin of that height on the left, bottom
        // and right.
        FontRenderContext frc = new FontRenderContext(null, true, true);
        Rectangle2D sampleBounds = getFont().getStringBounds("I", frc);
        int space = (int) sampleBounds.getHeight();
        gc.insets = new Insets(0, space, space, space);
        saveButton = new EButton("okBtn", "OK");
        saveButton.addActionListener(this);
        panel.add(saveButton, gc);
        cancelButton = new EButton("cancelBtn", "Cancel");
        cancelButton.addActionListener(this);
        gc.gridx = 1;
        panel.add(cancelButton, gc);
        return panel;
    }

    /**
     * Saving runs setProperties first. If it set saveError, the method returns before the latch is
     * counted down, the singleton is dropped or the COE listener is removed, so the dialog stays
     * alive. Clearing preferences makes the next getInstance build a new dialog.
     */
    @Override
    public void closeWindow(boolean save) {
        if (save) {
            setProperties();
            if (saveError) {
                return;
            }
        }
        closeLatch.countDown();
        preferences = null;
        COEManager.getInstance().removeSessionIDChangeListener(this);
    }

    /**
     * Lazily creates the shared dialog. The instance lives until closeWindow succeeds.
     */
    public static SolarPreferencesDialog getInstance() {
        if (preferences == null) {
            preferences = new SolarPreferencesDialog();
        }
        return preferences;
    }

    /**
     * When the caller receives the {@link CountDownLatch} returned from this method, it should "await" the CountDownLatch, eg:
     * <br/><tt>returnedLatch.await()</tt>
     * <br/>
     * <br/>The caller will then thread-block until this dialog is closed.
     * 
     * @return the latch that is counted down when the dialog closes
     */
    public static CountDownLatch openDialog() {
        // The work runs through runNowWithSwingUI, and the result is returned after it, so the
        // latch is handed back once the dialog has been shown or brought to front.
        EclipseThreadResultsWorker<CountDownLatch> doRun = new EclipseThreadResultsWorker<CountDownLatch>() {
            @Override
            protected CountDownLatch run() {
                SolarPreferencesDialog dialog = SolarPreferencesDialog.getInstance();
                // If the dialog is already showing, its window is brought forward and the existing
                // latch is returned, so a second caller waits on the same close.
                if (dialog.isShowing()) {
                    JRootPane root = dialog.getRootPane();
                    Dialog rootParent = (Dialog) root.getParent();
                    rootParent.toFront();
                    return dialog.getCloseLatch();
                }
                // The latch is read before showDialog so the caller gets this instance's latch
                // even if the window closes and clears the singleton right away.
                CountDownLatch ret = dialog.getCloseLatch();
                EclipseWindowController.showDialog(null, dialog, false);
                return ret;
            }
        };
        doRun.runNowWithSwingUI();
        return doRun.getResult();
    }

    @Override
    public String getTitle() {
        return "Solar Preferences";
    }

    /**
     * When the user is not logged in, the tab is disabled and nothing is loaded.
     * saveBulletinBoardTab and setProperties both check the tab's enabled state, so nothing is
     * written either.
     */
    private void initBulletinBoardTab() {
        if (!host_initialized) {
            bulletinBoardTab.setEnabled(false);
            return;
        }
        EDynArray dfltRec = Tools.readControlRecord("BB.DFLT.OPTIONS");
        String dfltBehavior = dfltRec.toString(1);
        boolean restrictOpt = Tools.uniBoolean(dfltRec.toString(2));
        // When the control record's second field marks the option as restricted, the checkbox is
        // locked to the system default. The first field is compared case-insensitively with
        // "ENABLED". Because the checkbox is disabled, saveBulletinBoardTab will not store field
        // 42.
        if (restrictOpt) {
            enableBulletinBoardCheckBox.setEnabled(false);
            if (dfltBehavior.toUpperCase().equals("ENABLED")) {
                enableBulletinBoardCheckBox.setSelected(true);
            } else {
                enableBulletinBoardCheckBox.setSelected(false);
            }
        } else {
            enableBulletinBoardCheckBox.setEnabled(true);
            enableBulletinBoardCheckBox.setSelected(UserPreferences.getBooleanField(42));
        }
        // The watermark shows 10 when field 43 is empty. bbDurationChanged is not touched by this
        // load.
        bulletinBoardMessageDisplayDuration.setWatermarkText("10");
        bulletinBoardMessageDisplayDuration.setValue(UserPreferences.getField(43).toString());
    }

    /**
     * Builds the tabs in display order, then calls initialize. The order matters because
     * initialize reads and configures controls created by the tab builders.
     */
    @Override
    public void initContent() {
        setLayout(new BorderLayout());
        // The resize handler repaints the whole content pane. The move handler only delegates to
        // the adapter.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                SolarPreferencesDialog.this.repaint();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                super.componentMoved(e);
            }
        });
        EclipseTabbedPane userPrefTabPanel = new EclipseTabbedPane();
        int fontHeight = userPrefTabPanel.getFontMetrics(getFont()).getHeight();
        userPrefTabPanel.addTab("General", EclipseIcon.CONFIG.getImage(fontHeight), createGeneralTab());
        userPrefTabPanel.addTab("Helper Programs", EclipseIcon.HELPER.getImage(fontHeight), createHelperTab());
        userPrefTabPanel.addTab("Advanced", EclipseIcon.SETTINGS.getImage(fontHeight), createAdvancedTab());
        userPrefTabPanel.addTab("Logging", EclipseIcon.LOG.getImage(fontHeight), createLogTab());
        // The messaging and bulletin board tabs are kept in fields because their enabled state
        // later decides whether they are initialized and saved.
        messagingTab = createMessagingTab();
        userPrefTabPanel.addTab("Messaging", EclipseIcon.ECLIPSE_MESSAGE.getImage(fontHeight), messagingTab);
        bulletinBoardTab = createBulletinBoardTab();
        userPrefTabPanel.addTab("Bulletin Board", EclipseIcon.BULLETIN_BOARD.getImage(fontHeight), bulletinBoardTab);
        add(userPrefTabPanel, BorderLayout.CENTER);
        add(createOkCancelPanel(), BorderLayout.SOUTH);
        initialize();
    }

    // initializes the dialog's components.
    private void initialize() {
        // The login state is captured once here. Later checks use host_initialized, so logging in
        // while the dialog is open has no effect on it.
        host_initialized = EclipseSession.amILoggedIn();
        // When the user is not logged in, the font and color buttons are disabled. Because
        // setProperties skips the color when its button is disabled, the stored selection color
        // stays unchanged. force_theme also locks the theme to "Company Default".
        if (!host_initialized) {
            changeFontButton.setEnabled(false);
            defaultFontButton.setEnabled(false);
            colorSelectionButton.setEnabled(false);
            resetColorSelectionButton.setEnabled(false);
            if (UserPreferences.isHostField(30)) {
                useEtermWindowingBehavior.setEnabled(false);
            } else {
                useEtermWindowingBehavior.setSelected(UserPreferences.getBooleanField(30));
            }
            force_theme = true;
        } else {
            useEtermWindowingBehavior.setSelected(UserPreferences.getBooleanField(30));
            // When logged in, the theme is forced if the second field of the theme control record
            // is set, unless the user holds the override key. checkKeyWithoutSuperuser returning
            // true clears the lock.
            force_theme = Tools.readControlRecord("SOLAR.THEME.OPTIONS").toBoolean(2);
            if (force_theme) {
                force_theme = !Authorization.checkKeyWithoutSuperuser("SOLAR.OVRD.SYSTEM.THEME");
            }
        }
        // initialize the server terminal id
        terminalIDInput.setValue(ClientResources.getTerminalID());
        // The pattern repeats for each user preference. When the user is not logged in and the
        // field is host-held, the control is disabled, which also makes setProperties skip it.
        // Otherwise the control shows the stored value.
        if (!host_initialized && UserPreferences.isHostField(4)) {
            highlightEntryCheckBox.setEnabled(false);
        } else {
            highlightEntryCheckBox.setSelected(UserPreferences.getBooleanField(4));
        }
        if (!host_initialized && UserPreferences.isHostField(15)) {
            alternateRowCheckBox.setEnabled(false);
        } else {
            alternateRowCheckBox.setSelected(UserPreferences.getBooleanField(15));
        }
        if (!host_initialized && UserPreferences.isHostField(45)) {
            rowSelectionCheckBox.setEnabled(false);
        } else {
            rowSelectionCheckBox.setSelected(UserPreferences.getBooleanField(45));
        }
        // If the row selection color preference is blank, the default color is used, since that's the
        // equivalent of saying "don't override the default." If it's not blank, it holds the RGB value
        // of the color overriding the default.
        if (!host_initialized && UserPreferences.isHostField(46)) {
            colorSelectionButton.setEnabled(false);
            resetColorSelectionButton.setEnabled(false);
        } else {
            // A non-blank value is parsed as an int and treated as packed RGB. For example,
            // "-16776961" (0xFF0000FF) becomes pure blue. new Color(int) ignores the alpha byte.
            String rgbColor = UserPreferences.getField(46);
            if (!rgbColor.isEmpty()) {
                rowSelectionColor = new Color(Tools.uniInt(rgbColor));
            }
        }
        enableLastValCheckbox.setSelected(ClientResources.getEnableLastValidationList());
        disableAutoComCheckbox.setSelected(!ClientResources.getEnableAutoValidation());
        alwaysTopCheckbox.setSelected(ClientResources.getMainWindowAlwaysOnTop());
        hideSearchCheckbox.setSelected(ClientResources.getHideGlobalSearch());
        signatureInput.setValue(ClientResources.getSignatureCapturePath());
        // The signature field is disabled for remote sites, which also keeps setProperties from
        // overwriting the stored path.
        signatureInput.setEnabled(!UserPreferences.isRemoteSite());
        // The COE field has three states: disabled when not logged in; disabled with a message
        // when not authorized; otherwise editable unless this is a remote site with an active
        // session. Only the last state registers for session ID updates.
        if (!host_initialized) {
            coeInput.setEnabled(false);
        } else if (EclipseSession.amILoggedIn() && !COEManager.isCOEAuthorized()) {
            coeInput.setValue("*** Not Authorized for Collaborative Order Entry ***");
            coeInput.setEnabled(false);
        } else {
            coeInput.setValue(ClientResources.getCOESessionID());
            coeInput.setEnabled(!UserPreferences.isRemoteSite() || !COEManager.getInstance().isActiveSession());
            COEManager.getInstance().addSessionIDChangeListener(this);
        }
        // The table is rebuilt from the file registry: one row per registered extension with its
        // program.
        helper_table.clearTable();
        Iterator<?> exts = FileRegistry.getExtensions();
        while (exts.hasNext()) {
            String ext = (String) exts.next();
            String pgm = FileRegistry.getProgramForExtension(ext);
            helper_table.addEntry(ext, pgm);
        }
        // When the FX main window exists and the alternate viewer is on, six image extensions are
        // added as "Internal Viewer" rows. setProperties later skips these rows and uses them to
        // decide whether the alternate viewer setting is kept.
        if (EclipseMainWindowFX.isInstantiated() && host_initialized) {
            if (ImagingPreferences.getAlternateViewer()) {
                String[] imageTypeList = { "tif", "tiff", "jpg", "jpeg", "gif", "bmp" };
                for (String s : imageTypeList) {
                    String ext = s;
                    String pgm = "Internal Viewer";
                    helper_table.addEntry(ext, pgm);
                }
            }
        }
        String value = FileRegistry.getNetworkPathProgram();
        if (value == null) {
            value = "";
        }
        networkPathInput.setValue(value);
        // These calls run after the fields above are set and after host_initialized is known.
        // initThemeOptions must run before checkSetLAFWarningVisible, which reads the theme
        // field's ID.
        initThemeOptions();
        initLogOptions(false);
        initJvmOptions();
        initMessagingTab();
        initBulletinBoardTab();
        checkSetLAFWarningVisible();
    }

    /**
     * The architecture radios are disabled when only one bitness is supported, but the current
     * bitness is still shown as selected.
     */
    private void initJvmOptions() {
        if (!JvmProps.isSupportingMultipleBitnesses()) {
            arch32Radio.setEnabled(false);
            arch64Radio.setEnabled(false);
        }
        // If a getter returns a value with no matching radio, the default branches leave both
        // radios unselected, and updateJvmProperties would then pass null.
        switch (jvmProperties.getBitness()) {
        case BITS32:
            arch32Radio.setSelected(true);
            break;
        case BITS64:
            arch64Radio.setSelected(true);
            break;
        default:
            break;
        }
        switch (jvmProperties.getFxRenderer()) {
        case DEFAULT_RENDERER:
            fxRendererDefaultRadio.setSelected(true);
            break;
        case SOFTWARE_RENDERER:
            fxRendererSoftwareRadio.setSelected(true);
            break;
        default:
            break;
        }
        // A missing UI scale falls back to DEFAULT_SCALE. The matching button is the one whose
        // action command equals the scale's button text, which ScaleButton guarantees.
        JvmProps.UiScale currentScale = jvmProperties.getUiScale();
        if (currentScale == null) {
            currentScale = JvmProps.UiScale.DEFAULT_SCALE;
        }
        String scaleText = currentScale.getButtonText();
        Enumeration<AbstractButton> iterator = uiScaleButtonGroup.getElements();
        while (iterator.hasMoreElements()) {
            EclipseRadioButton element = (EclipseRadioButton) iterator.nextElement();
            if (scaleText.equals(element.getActionCommand())) {
                uiScaleButtonGroup.setSelected(element.getModel(), true);
                break;
            }
        }
        updateJvmArgumentsDisplay();
    }

    // initializes the logging tab so the selected logging threshold is set properly.
    private void initLogOptions(boolean restore) {
        // Called with false from initialize and with true from the Restore Defaults button. A
        // restore only reselects the default level on screen.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Configure log tab display");
        }
        Level level = LogConfigurator.getInstance().getLogThreshold();
        Level defaultLevel = LogConfigurator.getDefaultThreshold();
        if (restore) {
            level = defaultLevel;
        }
        // The threshold falls back in two steps: current level, then the configured default, then
        // ERROR. So a missing current and default threshold still leaves a concrete level to
        // display.
        if (level == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Using default level: level: " + level + ", default level: " + defaultLevel);
            }
            level = defaultLevel;
        }
        if (level == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Using ERROR level: level: " + level + ", default level: " + defaultLevel);
            }
            level = Level.ERROR;
        }
        String logLevel = level.toString();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Log tab: current level: " + logLevel);
        }
        // make all of the radio buttons unselected unless we are using their level.
        debugRadio.setSelected(false);
        infoRadio.setSelected(false);
        warnRadio.setSelected(false);
        errorRadio.setSelected(false);
        fatalRadio.setSelected(false);
        // select the radio button for the current level setting.
        if (debugRadio.getText().equals(logLevel)) {
            debugRadio.setSelected(true);
            oldValue = debugRadio;
        } else if (infoRadio.getText().equals(logLevel)) {
            infoRadio.setSelected(true);
            oldValue = infoRadio;
        } else if (warnRadio.getText().equals(logLevel)) {
            warnRadio.setSelected(true);
            oldValue = warnRadio;
        } else if (errorRadio.getText().equals(logLevel)) {
            errorRadio.setSelected(true);
            oldValue = errorRadio;
        } else if (fatalRadio.getText().equals(logLevel)) {
            fatalRadio.setSelected(true);
            oldValue = fatalRadio;
        }
        // logThreshold is derived from the selected button rather than from level, so it always
        // matches what the radios show.
        if (oldValue != null) {
            logThreshold = Level.valueOf(oldValue.getText());
        }
    }

    /**
     * Initialize the controls for the "Messaging" tab.
     */
    private void initMessagingTab() {
        // When not logged in, the tab is disabled and the lists stay null. saveMessagingTab checks
        // the same enabled state, so it never reads those null lists.
        if (!host_initialized) {
            messagingTab.setEnabled(false);
            return;
        }
        // Entries 1 through 9 hold the nine Position names in ordinal order, for example Top_Right
        // at ordinal 3 becomes entry 4, "Top Right". Entry 10 is set further down to the system
        // default choice.
        Position[] valueSet = Position.values();
        positions = new EDynArray(valueSet.length);
        positions2 = new EDynArray(valueSet.length);
        for (Position value : valueSet) {
            positions.set(value.ordinal() + 1, value.toString());
            positions2.set(value.ordinal() + 1, value.toString());
        }
        // Each list holds Yes, No and a system-default entry at items 1 to 3, which lines up with
        // the Trinary ordinals 0 to 2. The default label names whichever value the control record
        // supplies.
        EDynArray ynDefaultY = new EDynArray();
        ynDefaultY.set(1, 1, "Yes");
        ynDefaultY.set(1, 2, "No");
        ynDefaultY.set(1, 3, "Use System Default (Yes)");
        EDynArray ynDefaultN = new EDynArray();
        ynDefaultN.set(1, 1, "Yes");
        ynDefaultN.set(1, 2, "No");
        ynDefaultN.set(1, 3, "Use System Default (No)");
        // Seven notify defaults are read from the MSG.NOTIFY.OPTIONS record. A zero duration falls
        // back to 15 seconds, and blank positions fall back to "Bottom Right" for standard
        // notifications and "Top Center" for phantom notifications.
        EDynArray notifyOpts = Tools.readControlRecord("MSG.NOTIFY.OPTIONS");
        boolean defaultMessageNotify = Tools.uniBoolean(notifyOpts.get(1, 1, 1));
        int defaultMessageDuration = Tools.uniInt(notifyOpts.toString(1, 1, 2));
        String defaultMessagePosition = notifyOpts.toString(1, 1, 3);
        boolean defaultPhantomNotify = Tools.uniBoolean(notifyOpts.get(1, 1, 4));
        int defaultPhantomDuration = Tools.uniInt(notifyOpts.toString(1, 1, 5));
        String defaultPhantomPosition = notifyOpts.toString(1, 1, 6);
        boolean defaultPhantomCount = Tools.uniBoolean(notifyOpts.get(1, 1, 7));
        defaultMessageDuration = defaultMessageDuration == 0 ? 15 : defaultMessageDuration;
        defaultPhantomDuration = defaultPhantomDuration == 0 ? 15 : defaultPhantomDuration;
        defaultMessagePosition = defaultMessagePosition.isEmpty() ? "Bottom Right" : defaultMessagePosition;
        defaultPhantomPosition = defaultPhantomPosition.isEmpty() ? "Top Center" : defaultPhantomPosition;
        ynDefaultMessageNotify = new EDynArray();
        ynDefaultMessageNotify = defaultMessageNotify ? ynDefaultY : ynDefaultN;
        // The leading comma follows the same list format that initThemeOptions documents for its
        // DataValidation.
        disableStdNotifComboBox.setValidation(new DataValidation(",".concat(ynDefaultMessageNotify.toString())));
        // For example, a stored "true" parses to Yes (ordinal 0) and shows item 1, "Yes". A blank
        // value parses to Default (ordinal 2) and shows item 3, the system default entry.
        Trinary messageNotifyState = parseTrinarySetting(35);
        disableStdNotifComboBox.setValue(ynDefaultMessageNotify.get(1, messageNotifyState.ordinal() + 1));
        standardDurationInput.setValue(UserPreferences.getField(36).toString());
        standardDurationInput.setWatermarkText("" + defaultMessageDuration);
        positions.set(10, "Use System Default (" + defaultMessagePosition + ")");
        standardPositionComboBox.setValidation(new DataValidation(",".concat(positions.lower(1).toString())));
        // An empty or unknown stored position gives null. selectedIndex then becomes 9, and entry
        // 10, the system default label, is shown.
        Position pos = parsePositionSetting(UserPreferences.getField(37).toString());
        int selectedIndex;
        if (pos == null) {
            selectedIndex = Position.values().length;
        } else {
            selectedIndex = pos.ordinal();
        }
        standardPositionComboBox.setValue(positions.get(selectedIndex + 1));
        ynDefaultPhantomNotify = defaultPhantomNotify ? ynDefaultY : ynDefaultN;
        disablePhantomNotComboBox.setValidation(new DataValidation(",".concat(ynDefaultPhantomNotify.toString())));
        Trinary phantomNotifyState = parseTrinarySetting(38);
        disablePhantomNotComboBox.setValue(ynDefaultPhantomNotify.get(1, phantomNotifyState.ordinal() + 1));
        phantomNotDurationInput.setValue(UserPreferences.getField(39).toString());
        phantomNotDurationInput.setWatermarkText("" + defaultPhantomDuration);
        positions2.set(10, "Use System Default (" + defaultPhantomPosition + ")");
        // The phantom position list is built the same way, through a Validation with a "D:"
        // prefix, and read back from positions2.
        phantomPositionComboBox.setValidation(new Validation("D:," + positions2.lower(1).toString(), ""));
        Position pos1 = parsePositionSetting(UserPreferences.getField(40).toString());
        int selectedIndex1;
        if (pos1 == null) {
            selectedIndex1 = Position.values().length;
        } else {
            selectedIndex1 = pos1.ordinal();
        }
        phantomPositionComboBox.setValue(positions2.lower(1).get(1, selectedIndex1 + 1));
        ynDefaultPhantomCount = defaultPhantomCount ? ynDefaultY : ynDefaultN;
        phantomMessageComboBox.setValidation(new DataValidation(",".concat(ynDefaultPhantomCount.toString())));
        Trinary phantomCount = parseTrinarySetting(41);
        phantomMessageComboBox.setValue(ynDefaultPhantomCount.get(1, phantomCount.ordinal() + 1));
    }

    /**
     * The choices are "Company Default", the Classic theme, then every add-on theme. When the
     * theme is forced, the field shows "Company Default" and is disabled, so setProperties does
     * not store a theme.
     */
    private void initThemeOptions() {
        EDynArray lookAndFeelOption = new EDynArray();
        lookAndFeelOption.set(1, 1, "Company Default");
        lookAndFeelOption.set(1, 2, EclipseUIDefaults.SolarThemes.Classic.getTitle());
        for (EclipseUIDefaults.SolarThemes theme : EclipseUIDefaults.SolarThemes.getAllAddOnThemes()) {
            lookAndFeelOption.set(1, -1, theme.getTitle());
        }
        // The InputField expects a EDynArray with a preceding comma
        lookFeelComboBox.setValidation(new DataValidation(",".concat(lookAndFeelOption.toString())));
        if (force_theme) {
            lookFeelComboBox.setValue("Company Default");
            lookFeelComboBox.setEnabled(false);
        } else {
            lookFeelComboBox.setValue(ClientResources.getUpdatedSolarTheme());
        }
    }

    /**
     * Nothing happens unless the source's ID actually changed. Several sources can share the
     * handling below, and each block checks its own source.
     */
    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        Object src = ev.getSource();
        if (!ev.getOldID().equals(ev.getNewID())) {
            if (src.equals(lookFeelComboBox)) {
                checkSetLAFWarningVisible();
            }
            if (src.equals(hideSearchCheckbox)) {
                EclipseOptionPane.showWarningMessage("hideSearchRestart", this,
                        "The selected change will not take effect until Solar is restarted.", "Solar Eclipse - Hide Global Search");
            }
            if (src.equals(enableBulletinBoardCheckBox)) {
                EclipseOptionPane.showWarningMessage("bulletinBoardRestart", this,
                        "The selected change will not take effect until Solar is restarted.", "Solar Eclipse - Enable Bulletin Board");
            }
            if (src.equals(bulletinBoardMessageDisplayDuration)) {
                bbDurationChanged = true;
            }
            // The architecture radios are made exclusive by hand. JVM settings are refreshed only
            // for events whose old ID is "0", and the restart warning is shown at most once per
            // dialog instance for all three JVM options together.
            if (src.equals(arch32Radio) || src.equals(arch64Radio)) {
                arch32Radio.setSelected(false);
                arch64Radio.setSelected(false);
                if (src.equals(arch32Radio)) {
                    arch32Radio.setSelected(true);
                } else {
                    arch64Radio.setSelected(true);
                }
                if (ev.getOldID().equals("0")) {
                    updateJvmProperties();
                    if (!hasWarnedJvmOptionChange) {
                        hasWarnedJvmOptionChange = true;
                        EclipseOptionPane.showWarningMessage("bitnessHelp", this,
                                "The selected change will not take effect until Solar is closed and reopened.", "Solar Eclipse - JVM Architecture");
                    }
                }
            }
            if (src.equals(fxRendererDefaultRadio) || src.equals(fxRendererSoftwareRadio)) {
                fxRendererDefaultRadio.setSelected(false);
                fxRendererSoftwareRadio.setSelected(false);
                if (src.equals(fxRendererDefaultRadio)) {
                    fxRendererDefaultRadio.setSelected(true);
                } else {
                    fxRendererSoftwareRadio.setSelected(true);
                }
                if (ev.getOldID().equals("0")) {
                    updateJvmProperties();
                    if (!hasWarnedJvmOptionChange) {
                        hasWarnedJvmOptionChange = true;
                        EclipseOptionPane.showWarningMessage("rendererHelp", this,
                                "The selected change will not take effect until Solar is closed and reopened.", "Solar Eclipse - FX Renderer");
                    }
                }
            }
            // Scale buttons are already exclusive through their ButtonGroup, so any change
            // refreshes the JVM settings, and the restart warning is shared with the architecture
            // and renderer options.
            if (src instanceof ScaleButton) {
                updateJvmProperties();
                if (!hasWarnedJvmOptionChange) {
                    hasWarnedJvmOptionChange = true;
                    EclipseOptionPane.showWarningMessage("scaleHelp", this,
                            "The selected change will not take effect until Solar is closed and reopened.", "Solar Eclipse - UI Scale");
                }
            }
            if (src.equals(debugRadio) || src.equals(infoRadio) || src.equals(warnRadio) || src.equals(errorRadio) || src.equals(fatalRadio)) {
                // make all of the radio buttons unselected untill we know which one was selected.
                debugRadio.setSelected(false);
                infoRadio.setSelected(false);
                warnRadio.setSelected(false);
                errorRadio.setSelected(false);
                fatalRadio.setSelected(false);
                // now select the one that was chosen and set that to the saved value of oldValue.
                if (src.equals(debugRadio)) {
                    debugRadio.setSelected(true);
                    oldValue = debugRadio;
                } else if (src.equals(infoRadio)) {
                    infoRadio.setSelected(true);
                    oldValue = infoRadio;
                } else if (src.equals(warnRadio)) {
                    warnRadio.setSelected(true);
                    oldValue = warnRadio;
                } else if (src.equals(errorRadio)) {
                    errorRadio.setSelected(true);
                    oldValue = errorRadio;
                } else {
                    fatalRadio.setSelected(true);
                    oldValue = fatalRadio;
                }
                // See if the level actually changed. If the user is clicking back and forth between two values, then
                // we will eventuall hit the current level where no change is required
                Level level = Level.valueOf(oldValue.getText());
                if (logThreshold != null) {
                    if (level.toString().equals(logThreshold.toString())) {
                        return;
                    }
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Log level change action: new level( " + level + " ), current log threshold( "
                            + logThreshold + " )");
                }
                // set the logThreshold to the newest value so it is correct when the OK button is clicked
                logThreshold = level;
                // make sure to set the logThresholdChanged to true here for later use when checked
                logThresholdChanged = true;
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("New log threshold( " + logThreshold + " )");
                }
            }
        }
    }

    /**
     * Maps a stored preference to Trinary without regard to case: "TRUE" gives Yes, "FALSE" gives
     * No, and anything else, including blank, gives Default. Trinary.toString writes the same
     * strings back.
     */
    private Trinary parseTrinarySetting(int preferenceId) {
        String rawValue = UserPreferences.getField(preferenceId);
        switch (rawValue.toUpperCase()) {
        case "TRUE":
            return Trinary.Yes;
        case "FALSE":
            return Trinary.No;
        default:
            return Trinary.Default;
        }
    }

    private Position parsePositionSetting(String position) {
        return Position.fromString(position);
    }

    // Save changes from bulletin board tab
    private void saveBulletinBoardTab() {
        // Field 42 is written only when the checkbox is editable, that is, when the option is not
        // restricted. The duration is checked only if the user edited it.
        if (bulletinBoardTab.isEnabled()) {
            if (enableBulletinBoardCheckBox.isEnabled()) {
                UserPreferences.setBooleanField(42, enableBulletinBoardCheckBox.isSelected());
            }
            if (bbDurationChanged) {
                String newValue = bulletinBoardMessageDisplayDuration.getID();
                // The duration must be all digits. For example, "10" and "0" pass, while "", "-5"
                // and "1.5" fail. On failure the method shows an error, moves focus to the field,
                // sets saveError and returns without writing field 43.
                if (!newValue.matches("\\d+")) {
                    EclipseOptionPane.showErrorMessage("DurationError", this, "Bulletin Board message duration must be a positive number.");
                    if (!bulletinBoardTab.isShowing()) {
                        bulletinBoardTab.requestFocusInWindow();
                    }
                    bulletinBoardMessageDisplayDuration.requestFocus();
                    saveError = true;
                    return;
                }
                UserPreferences.setField(43, Tools.uniString(bulletinBoardMessageDisplayDuration.getID()));
                // After a valid duration is stored, the bulletin board is reloaded.
                EclipseBulletinBoard.getInstance().reload();
            }
        }
    }

    /**
     * jvmProperties.save runs on a background worker with runLaterWithoutUI, so setProperties goes
     * on without waiting for it.
     */
    private void saveJvmProperties() {
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                jvmProperties.save();
                return null;
            }
        }.runLaterWithoutUI();
    }

    /**
     * Save changes from the messaging tab.
     */
    private void saveMessagingTab() {
        if (messagingTab.isEnabled()) {
            Position[] positionValues = Position.values();
            // Tools.locate returns the 1-based position of the chosen text in the list, and
            // Trinary.values()[locate - 1] turns it back into a setting. For example, choosing
            // "Use System Default (No)" gives 3, then Default, and field 35 is stored as "".
            int locate = Tools.locate(disableStdNotifComboBox.getID(), ynDefaultMessageNotify.raise(1), 1);
            Trinary disableStdNotifications = Trinary.values()[locate - 1];
            UserPreferences.setField(35, disableStdNotifications.toString());
            locate = Tools.locate(standardPositionComboBox.getID(), positions, 1);
            // Returned value starts at 1 (not 0)
            int stdPositionIdx = locate - 1;
            String stdPosition;
            // An index at or beyond positionValues.length indicates a "System Default"
            if (stdPositionIdx >= positionValues.length) {
                stdPosition = "";
            } else {
                stdPosition = positionValues[stdPositionIdx].toString();
            }
            UserPreferences.setField(37, stdPosition);
            UserPreferences.setField(36, Tools.uniString(standardDurationInput.getID()));
            locate = Tools.locate(disablePhantomNotComboBox.getID(), ynDefaultPhantomNotify.raise(1), 1);
            Trinary disablePhantomNotifications = Trinary.values()[locate - 1];
            UserPreferences.setField(38, disablePhantomNotifications.toString());
            locate = Tools.locate(phantomPositionComboBox.getID(), positions2, 1);
            // Returned value starts at 1 (not 0)
            int phantomPosIdx = locate - 1;
            String phantomPos;
            // An index at or beyond positionValues.length indicates a "System Default"
            if (phantomPosIdx >= positionValues.length) {
                phantomPos = "";
            } else {
                phantomPos = positionValues[phantomPosIdx].toString();
            }
            UserPreferences.setField(40, phantomPos);
            locate = Tools.locate(phantomMessageComboBox.getID(), ynDefaultPhantomCount.raise(1), 1);
            Trinary countPhantom = Trinary.values()[locate - 1];
            UserPreferences.setField(41, countPhantom.toString());
            // The main window's message icon is refreshed right after the phantom count setting is
            // stored.
            if (EclipseMainWindowFX.isInstantiated()) {
                EclipseMainWindowFX.getInstance().updateMessageIcon();
            }
            UserPreferences.setField(39, Tools.uniString(phantomNotDurationInput.getID()));
        }
    }

    /**
     * Saves every setting in order: log level, JVM options, client resources, user preferences,
     * tabs, font, helper programs, then disk. saveError is cleared first; only the bulletin board
     * duration check sets it, and the later steps still run after it is set.
     */
    private void setProperties() {
        saveError = false;
        if (logThresholdChanged) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("setProperties(): processing log threshold change");
            }
            // A null threshold resets the configured threshold instead of setting it.
            // ClientResources receives the same value either way.
            if (logThreshold != null) {
                LogConfigurator.getInstance().setLogThreshold(logThreshold);
            } else {
                LogConfigurator.getInstance().resetLogThreshold();
            }
            // reset the log level on ClientResources
            ClientResources.setLogThreshold(logThreshold);
        }
        saveJvmProperties();
        // Each value below is written only when its control is enabled. This is how host-held or
        // remote-site settings that initialize disabled stay unchanged.
        if (signatureInput.isEnabled()) {
            ClientResources.setSignatureCapturePath(Tools.uniString(signatureInput.getID()));
        }
        if (coeInput.isEnabled()) {
            ClientResources.setCOESessionID(Tools.uniString(coeInput.getID()));
        }
        if (terminalIDInput.isEnabled()) {
            ClientResources.setTerminalID(Tools.uniString(terminalIDInput.getID()));
        }
        if (enableLastValCheckbox.isEnabled()) {
            ClientResources.setEnableLastValidationList(enableLastValCheckbox.isSelected());
        }
        if (disableAutoComCheckbox.isEnabled()) {
            ClientResources.setEnableAutoValidation(!disableAutoComCheckbox.isSelected());
        }
        if (hideSearchCheckbox.isEnabled()) {
            ClientResources.setHideGlobalSearch(hideSearchCheckbox.isSelected());
        }
        if (alwaysTopCheckbox.isEnabled()) {
            ClientResources.setMainWindowAlwaysOnTop(alwaysTopCheckbox.isSelected());
        }
        if (highlightEntryCheckBox.isEnabled()) {
            UserPreferences.setBooleanField(4, highlightEntryCheckBox.isSelected());
        }
        if (useEtermWindowingBehavior.isEnabled()) {
            UserPreferences.setBooleanField(30, useEtermWindowingBehavior.isSelected());
        }
        if (alternateRowCheckBox.isEnabled()) {
            UserPreferences.setBooleanField(15, alternateRowCheckBox.isSelected());
        }
        if (rowSelectionCheckBox.isEnabled()) {
            UserPreferences.setBooleanField(45, rowSelectionCheckBox.isSelected());
        }
        // The color is stored whenever its button is enabled. A null color stores "", which
        // initialize reads back as "use the default".
        if (colorSelectionButton.isEnabled()) {
            String rgbColor = "";
            if (rowSelectionColor != null) {
                rgbColor = String.valueOf(rowSelectionColor.getRGB());
            }
            UserPreferences.setField(46, rgbColor);
            EclipseUIDefaults.updateUICustomSelectionBG();
        }
        if (lookFeelComboBox.isEnabled()) {
            String lafClass = lookFeelComboBox.getID();
            ClientResources.setSolarTheme(lafClass);
        }
        if (messagingTab.isEnabled()) {
            saveMessagingTab();
        }
        if (bulletinBoardTab.isEnabled()) {
            saveBulletinBoardTab();
        }
        if (selectedFont != null) {
            updateFont(selectedFont, selectedFontScale);
        }
        // The registry is cleared and rebuilt from the table rows. Rows with a blank extension or
        // program are dropped. "Internal Viewer" rows are not registered, but their presence keeps
        // the alternate viewer setting.
        FileRegistry.clearRegistry();
        String[][] entries = helper_table.getAllEntries();
        boolean foundInternalViewer = false;
        for (int row = 0; row < entries.length; row++) {
            String ext = entries[row][0];
            String pgm = entries[row][1];
            if (!ext.equals("") && !pgm.equals("") && !pgm.equals("Internal Viewer")) {
                FileRegistry.setProgramForExtension(ext, pgm);
            } else if (pgm.equals("Internal Viewer")) {
                foundInternalViewer = true;
            }
        }
        // If no "Internal Viewer" row is left, the alternate viewer screen setting is blanked and
        // saved.
        if (EclipseMainWindowFX.isInstantiated() && !foundInternalViewer) {
            String id = "imaging.ImagingPreferences";
            ScreenSettings.setSetting("altviewer", id, "");
            ScreenSettings.saveSettings(id);
        }
        FileRegistry.setProgramForNetworkPath(Tools.uniString(networkPathInput.getID()));
        // A failure to write the resources is logged and shown to the user but does not set
        // saveError, so the window still closes.
        try {
            ClientResources.storeResources();
        } catch (Exception e) {
            String message = "Failed to write client resources to disk, exception( " + e.getMessage() + " )";
            LOGGER.error(message, e);
            JOptionPane.showMessageDialog(null, message, "Solar Eclipse", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Called by COEManager while this dialog is registered. It keeps the field in step with
     * session changes made elsewhere.
     */
    @Override
    public void updateCOESessionID(String sessionID) {
        coeInput.setValue(sessionID);
    }

    /**
     * Each argument is joined with a leading space, then the first character is dropped. For
     * example, ["a", "b"] builds " a b" and shows "a b"; an empty array shows "".
     */
    private void updateJvmArgumentsDisplay() {
        String[] arguments = jvmProperties.getRuntimeArguments(false);
        StringBuilder argTempString = new StringBuilder();
        for (String arg : arguments) {
            argTempString.append(' ').append(arg);
        }
        String argString;
        if (argTempString.length() > 1) {
            argString = argTempString.substring(1);
        } else {
            argString = "";
        }
        jvmArgumentsDisplay.setValue(argString);
    }

    /**
     * Reads the current radio and scale selections into jvmProperties. Bitness or renderer stays
     * null when neither of its radios is selected. A missing or unknown scale falls back to
     * DEFAULT_SCALE. The arguments display is then refreshed.
     */
    private void updateJvmProperties() {
        JvmProps.Bits bitness = null;
        JvmProps.FxRenderer fxRenderer = null;
        JvmProps.UiScale uiScale = null;
        if (arch32Radio.isSelected()) {
            bitness = JvmProps.Bits.BITS32;
        } else if (arch64Radio.isSelected()) {
            bitness = JvmProps.Bits.BITS64;
        }
        if (fxRendererDefaultRadio.isSelected()) {
            fxRenderer = JvmProps.FxRenderer.DEFAULT_RENDERER;
        }
        if (fxRendererSoftwareRadio.isSelected()) {
            fxRenderer = JvmProps.FxRenderer.SOFTWARE_RENDERER;
        }
        ButtonModel selected = uiScaleButtonGroup.getSelection();
        if (selected != null) {
            String selectedString = selected.getActionCommand();
            uiScale = JvmProps.UiScale.getEnumFromButtonText(selectedString);
        }
        if (uiScale == null) {
            uiScale = JvmProps.UiScale.DEFAULT_SCALE;
        }
        jvmProperties.setBitness(bitness);
        jvmProperties.setFxRenderer(fxRenderer);
        jvmProperties.setUiScale(uiScale);
        updateJvmArgumentsDisplay();
    }

    /**
     * Stores the font name, scale, bold flag and italic flag in fields 18 to 21, then rebuilds the
     * UI font from those fields. For example, style 3 (BOLD | ITALIC) sets both flags to "true".
     */
    private void updateFont(Font f, String selectedFontScale) {
        UserPreferences.setField(18, f.getName());
        UserPreferences.setField(19, selectedFontScale);
        int style = f.getStyle();
        if ((style & Font.BOLD) == Font.BOLD) {
            UserPreferences.setField(20, "true");
        } else {
            UserPreferences.setField(20, "false");
        }
        if ((style & Font.ITALIC) == Font.ITALIC) {
            UserPreferences.setField(21, "true");
        } else {
            UserPreferences.setField(21, "false");
        }
        EclipseFontManager.updateUIFontFromInitials();
    }

    /**
     * Marks the default font at scale "+0" as pending. It is applied only on OK, through
     * setProperties and updateFont.
     */
    private void useDefaultFont() {
        selectedFont = EclipseFontManager.getDefaultFont();
        selectedFontScale = "+0";
    }

    // Show the color chooser dialog to change row selection color.
    private void changeRowColorSelection() {
        // Whatever the chooser returns replaces the pending color. It is stored only on OK, and
        // only while the color button is enabled.
        Color newColor = EclipseColorChooser.getInstance().showDialog(this, "Choose a Row Selection Color", rowSelectionColor, true);
        rowSelectionColor = newColor;
    }

    // Set the row selection color to reset to default
    private void resetRowColorSection() {
        // A null color is saved as an empty preference, which means the default selection color.
        rowSelectionColor = null;
    }

    /**
     * Ordinals fix the order of entries 1 to 9 in the position lists. Stored values are display
     * names with spaces, so initMessagingTab and saveMessagingTab map between both forms through
     * this enum.
     */
    private enum Position {
        Bottom_Center, Bottom_Right, Bottom_Left, Top_Right, Top_Left, Top_Center, Center, Center_Left, Center_Right;

        @Override
        public String toString() {
            return super.toString().replace('_', ' ');
        }

        /**
         * Matches only the spaced display form, for example "Top Center". "Top_Center", an empty
         * string or null all return null, and callers treat null as the system default.
         */
        public static Position fromString(String name) {
            if (name == null || name.isEmpty()) {
                return null;
            }
            for (Position pos : values()) {
                if (pos.toString().equals(name)) {
                    return pos;
                }
            }
            return null;
        }
    }

    public CountDownLatch getCloseLatch() {
        return closeLatch;
    }

    // Messaging settings have a tri-state value: Yes/No (true/false) or "Default" (empty)
    private enum Trinary {
        /**
         * The declaration order Yes, No, Default must match items 1 to 3 of the yes/no/default
         * lists, since both load and save index those lists by ordinal. toString gives the stored
         * form.
         */
        Yes, No, Default;

        @Override
        public String toString() {
            switch (this) {
            case Yes:
                return "TRUE";
            case No:
                return "FALSE";
            case Default:
                return "";
            }
            return "Null";
        }
    }

    /**
     * Shared by the architecture, renderer and UI scale handlers so that the restart warning
     * appears only once per dialog instance.
     */
    private boolean hasWarnedJvmOptionChange = false;

    private static final Logger LOGGER = Logger.getLogger(SolarPreferencesDialog.class);
    /**
     * The singleton that getInstance creates and a successful closeWindow clears.
     */
    private static SolarPreferencesDialog preferences;
}
