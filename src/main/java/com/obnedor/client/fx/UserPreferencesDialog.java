/*
 * Backs a modal preferences dialog whose controls are injected from eclipseuserpreferences.fxml
 * and filled by initialize() from UserPreferences fields, ClientResources, control records,
 * FileRegistry, the log configurator and JvmProperties. Most controls are read back only when the
 * user saves. The Save button and the window close request both call closeWindow(true), which runs
 * setProperties() and closes the stage unless a save step set saveError. Cancel closes without
 * writing. Controls that initialize() disabled are skipped on save, so their stored values stay as
 * they were. Font, log level and JVM choices are held in fields until save. Several choices only
 * show a restart warning when they change.
 */
package com.obnedor.client.fx;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.FileRegistry;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.client.ClientResources;
import com.obnedor.fx.EFXFontPanel;
import com.obnedor.fx.EclipseBulletinBoard;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.fx.EclipseWindow;
import com.obnedor.imaging.ImagingPreferences;
import com.obnedor.logging.LogConfigurator;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.orderentry.coe.COESessionIDChangeListener;
import com.obnedor.table.HelperProgramTable;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.util.EclipseIcon;
import com.obnedor.util.FXTools;
import com.intuit.dms.framework.logging.Level;
import com.intuit.dms.framework.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingNode;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class UserPreferencesDialog implements EclipseWindow, COESessionIDChangeListener {
    private static final Logger LOGGER = Logger.getLogger(UserPreferencesDialog.class);

    /**
     * Three-way setting whose ordinals match the item order of the messaging combo boxes (Yes, No,
     * Use System Default), so an ordinal serves as a combo index when loading and when saving.
     * toString gives the stored form: Yes is "TRUE", No is "FALSE" and Default is an empty string.
     */
    public enum Trinary {Yes,No,Default;

        @Override
        public String toString() {
            switch (this) {
            case Yes:
                return "TRUE";
            case No:
                return "FALSE";
            case Default:
                return "";
            default:
                return "Null";
            }
        }

    }

    /**
     * Notifier screen positions; the declaration order sets the ordinals that index the position
     * combo boxes, and the system-default entry follows them at index values().length (9).
     */
    public enum Position {
        Bottom_Center,
        Bottom_Right,
        Bottom_Left,
        Top_Right,
        Top_Left,
        Top_Center,
        Center,
        Center_Left,
        Center_Right;

        /**
         * Display and stored form, with underscores turned into spaces: Bottom_Right becomes
         * "Bottom Right".
         */
        @Override public String toString()
        {
            return super.toString().replace('_', ' ');
        }

        /**
         * Matches against the spaced display form only, so "Top Center" gives Top_Center while
         * "Top_Center", any other text or an empty or null string gives null, which callers treat
         * as the system default.
         */
        public static Position fromString(String name) {
            if (name == null || name.isEmpty()) {
                return null;
            } else {
                for (Position pos : values()) {
                    if (pos.toString().equals(name)) {
                        return pos;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Swing table of extension-to-program rows. It is built inside initialize() by a worker and
     * must not be touched until that worker's getResult() has returned.
     */
    private HelperProgramTable helper_table;

    private Stage stage;

    /**
     * Keeps the stage only after configureStage has set its title, style, modality and close
     * handler.
     */
    @Override
    public void registerStage(Stage stage) {
        this.stage = configureStage(stage);
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public String getFXMLFile() {
        return "eclipseuserpreferences.fxml";
    }

    /**
     * Called by COEManager while this dialog is registered as a session-ID listener; the
     * registration is made in initialize() and removed in closeWindow().
     */
    @Override
    public void updateCOESessionID(String sessionID) {
        coeInput.setText(sessionID);
    }

    /**
     * True when UserPreferences reports host data. When false, host-dependent controls and the
     * messaging and bulletin-board tabs are disabled and their values are never saved.
     */
    private boolean host_initialized;
    /**
     * Set only by the log radio listener, so setProperties touches the log threshold only after
     * the user (or restore) picked a level.
     */
    protected boolean logThresholdChanged = false;
    protected Level logThreshold;
    /**
     * Pending font choice from changeFont or useDefaultFontAction. It stays null until one of them
     * runs, and it is applied by updateFont only during save.
     */
    private Font selectedFont = null;
    private String selectedFontScale = null;
    /**
     * Turned on by any edit of the bulletin-board duration text, so an untouched duration is
     * neither validated nor rewritten.
     */
    private boolean bbDurationChanged = false;
    /**
     * Cleared at the start of setProperties and set by a failed duration check; closeWindow then
     * leaves the dialog open.
     */
    private boolean saveError = false;
    private Label lafWarningIcon;
    /**
     * When true, the theme combo is fixed on "Company Default" and disabled, and the theme warning
     * stays hidden.
     */
    private boolean force_theme;
    private JvmProperties jvmProperties = new JvmProperties();

    @FXML
    private TabPane userPrefTabPane;

    @FXML
    private Button changeFontButton;

    @FXML
    private Tab advancedTab;

    @FXML
    private Tab messagingTab;

    @FXML
    private Tab bulletinBoardTab;

    @FXML
    private CheckBox enableBulletinBoardCheckBox;

    @FXML
    private TextField bulletinBoardMessageDisplayDuration;

    @FXML
    private RadioButton infoRadio;

    @FXML
    private Tab advancedTab1;

    @FXML
    private SwingNode helperTableSwingNode;

    @FXML
    private TextField signatureInput;

    @FXML
    private TextField coeInput;

    @FXML
    private ComboBox<String> phantomMessageComboBox;

    @FXML
    private CheckBox useEtermWindowingBehavior;

    @FXML
    private CheckBox hideSearchCheckbox;

    @FXML
    private RadioButton arch64Radio;

    @FXML
    private RadioButton arch32Radio;

    @FXML
    private RadioButton fxRendererDefaultRadio;

    @FXML
    private RadioButton fxRendererSoftwareRadio;

    @FXML
    private TextField jvmArgumentsDisplay;

    @FXML
    private CheckBox enableLastValCheckbox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button restoreLogButton;

    @FXML
    private TextField standardDurationInput;

    @FXML
    private ToggleGroup javaArchGroup;

    @FXML
    private ToggleGroup fxRendererGroup;

    @FXML
    private RadioButton errorRadio;

    @FXML
    private CheckBox highlightEntryCheckBox;

    @FXML
    private CheckBox alwaysTopCheckbox;

    @FXML
    private RadioButton warnRadio;

    @FXML
    private TextField phantomNotDurationInput;

    @FXML
    private Button saveButton;

    @FXML
    private ComboBox<String> phantomPositionComboBox;

    @FXML
    private Tab helperTab;

    @FXML
    private CheckBox disableAutoComCheckbox;

    @FXML
    private Button clearLocationsButton;

    @FXML
    private RadioButton fatalRadio;

    @FXML
    private ComboBox<String> disableStdNotifComboBox;

    @FXML
    private Tab logTab;

    @FXML
    private Button browseNetworkButton;

    @FXML
    private CheckBox alternateRowCheckBox;

    @FXML
    private ToggleGroup logGroup;

    @FXML
    private TextField terminalIDInput;

    @FXML
    private ComboBox<String> standardPositionComboBox;

    @FXML
    private Button browseSignButton;

    @FXML
    private Button defaultFontButton;

    @FXML
    private Button clearSizesButton;

    @FXML
    private ComboBox<String> disablePhantomNotComboBox;

    @FXML
    private RadioButton debugRadio;

    @FXML
    private Tab generalTab;

    @FXML
    private TextField networkPathInput;

    @FXML
    private ComboBox<String> lookFeelComboBox;

    @FXML
    private BorderPane uiPane;

    @FXML
    private BorderPane lafWarningPane;

    @FXML
    private HBox lafHPane;

    @FXML
    private Label lafWarningLabel;

    @FXML
    protected void initialize() {
        // create the helper table in the background and wait for it before it is used
        EclipseThreadResultsWorker<?> swingInit = new EclipseThreadResultsWorker<Object>() {

            @Override
            protected Object run() {
                helper_table = new HelperProgramTable();
                return null;
            }
        };
        swingInit.runLaterWithoutUI();

        // Without host data there is no user yet, so font buttons are disabled and the theme is
        // forced. Field 30 is disabled only if it is a host field; otherwise its local value is
        // still shown.
        host_initialized = UserPreferences.isHostDataInitialized();
        if (!host_initialized) {
            changeFontButton.setDisable(true);
            defaultFontButton.setDisable(true);
            if (UserPreferences.isHostField(30)) {
                useEtermWindowingBehavior.setDisable(true);
            }
            else {
                useEtermWindowingBehavior.setSelected(UserPreferences.getBooleanField(30));
            }
            force_theme = true;//disable theme options until we have a user.
        }
        else {
            useEtermWindowingBehavior.setSelected(UserPreferences.getBooleanField(30));
            // With a host, attribute 2 of the theme-options control record decides whether the
            // theme is forced. A user who holds the override authorization key is let through
            // anyway.
            force_theme = Tools.readControlRecord("SOLAR.THEME.OPTIONS").toBoolean(2);
            if (force_theme) {
                force_theme = !Authorization.checkKeyWithoutSuperuser("SOLAR.OVRD.SYSTEM.THEME");
            }
        }

        // General tab
        FXTools.addTextLimiter(terminalIDInput, 6);
        terminalIDInput.setText(ClientResources.getTerminalID());

        // General - Advanced tab
        if (host_initialized || !UserPreferences.isHostField(4)) {
            // Fields 4 and 15 stay editable without host data only when they are not host fields;
            // a disabled box is skipped on save.
            highlightEntryCheckBox.setSelected(UserPreferences.getBooleanField(4));
        }
        else {
            highlightEntryCheckBox.setDisable(true);
        }

        if (host_initialized || !UserPreferences.isHostField(15)) {
            alternateRowCheckBox.setSelected(UserPreferences.getBooleanField(15));
        }
        else {
            alternateRowCheckBox.setDisable(true);
        }

        enableLastValCheckbox.setSelected(ClientResources.getEnableLastValidationList());
        // The box is worded as a disable option, so it shows the inverse of the stored
        // auto-validation flag, and setProperties inverts it back.
        disableAutoComCheckbox.setSelected(!ClientResources.getEnableAutoValidation());
        alwaysTopCheckbox.setSelected(ClientResources.getMainWindowAlwaysOnTop());
        hideSearchCheckbox.setSelected(ClientResources.getHideGlobalSearch());
        // Every toggle, in either direction, shows the restart warning; the listener is added
        // after the initial setSelected so loading does not show it.
        hideSearchCheckbox.selectedProperty().addListener((ChangeListener<Boolean>) (observableValue, oldValue, newValue) ->
            EclipseOptionPaneUI.showWarningDialog("hideSearchRestart", this,
                    "The selected change will not take effect until Solar is restarted.", "Solar Eclipse - Hide Global Search"));
        signatureInput.setText(ClientResources.getSignatureCapturePath());
        signatureInput.setDisable(UserPreferences.isRemoteSite());
        // The COE session field is editable only with host data, COE authorization, a non-remote
        // site and no active session. Only the authorized branch registers for session-ID updates.
        if (!host_initialized) {
            coeInput.setDisable(true);
        }
        else if (!COEManager.isCOEAuthorized()) {
            coeInput.setText("*** Not Authorized for Collaborative Order Entry ***");
            coeInput.setDisable(true);
        }
        else {
            coeInput.setText(ClientResources.getCOESessionID());
            coeInput.setDisable(UserPreferences.isRemoteSite() || COEManager.getInstance().isActiveSession());
            COEManager.getInstance().addSessionIDChangeListener(this);
        }

        // Helper tab
        // ensure the helper table is created before setting content
        swingInit.getResult();
        helperTableSwingNode.setContent(new JScrollPane(helper_table));
        helper_table.clearTable();
        Iterator<?> exts = FileRegistry.getExtensions();
        while (exts.hasNext()) {
            String ext = (String)exts.next();
            String pgm = FileRegistry.getProgramForExtension(ext);
            helper_table.addEntry(ext, pgm);
        }
        // When the alternate viewer is enabled, the image types are listed as "Internal Viewer"
        // rows. setProperties never writes these rows to FileRegistry; it only uses them to decide
        // whether to keep the alternate-viewer setting.
        if (EclipseMainWindowFX.isInstantiated() && host_initialized) {
            if (ImagingPreferences.getAlternateViewer()) {
                String[] imageTypeList = {"tif", "tiff", "jpg", "jpeg",	"gif", "bmp"};
                for (String s : imageTypeList) {
                    String ext = s;
                    String pgm = "Internal Viewer";
                    helper_table.addEntry(ext,pgm);
                }
            }
        }
        networkPathInput.setText(FileRegistry.getNetworkPathProgram());

        // Look & Feel tab
        lafWarningIcon = EclipseIcon.WARNING.createFXIconLabel(24.0f);
        lafWarningIcon.setMinWidth(24.0);
        HBox.setMargin(lafWarningIcon, new Insets(10, 10, 10, 10));
        lafWarningIcon.setTranslateY(3);
        // Index 0 puts the warning icon ahead of the label already in lafHPane.
        lafHPane.getChildren().add(0, lafWarningIcon);

        // Must run before checkSetLAFWarningVisible below, which reads the combo selection made
        // here.
        initThemeOptions();

        // Log tab
        initLogOptions(false);

        initJvmOptions();

        // Messaging tab
        initMessagingTab();

        initBulletinBoardTab();

        // tab icons
        EclipseIcon.CONFIG.setIconOnFXComponent(generalTab);
        EclipseIcon.SETTINGS.setIconOnFXComponent(advancedTab);
        EclipseIcon.HELPER.setIconOnFXComponent(helperTab);
        EclipseIcon.LOG.setIconOnFXComponent(logTab);
        EclipseIcon.ECLIPSE_MESSAGE.setIconOnFXComponent(messagingTab);
        EclipseIcon.BULLETIN_BOARD.setIconOnFXComponent(bulletinBoardTab);

        checkSetLAFWarningVisible();
        debugRadio.setDisable(true);
    }

    /**
     * Fills the messaging tab from preference fields 35 to 41, with defaults from the
     * MSG.NOTIFY.OPTIONS control record shown in the labels. The tab is disabled without host
     * data, and a disabled tab is skipped on save.
     */
    private void initMessagingTab() {
        if (!host_initialized) {
            messagingTab.setDisable(true);/* Disable all the messaging controls if no host is available					 */
            return;
        }

        //Setup position combo boxes
        Position[] valueSet = Position.values();
        // positions is indexed by ordinal so combo index n is Position.values()[n], the mapping
        // saveMessagingTab relies on.
        String[] positions = new String[valueSet.length];
        for (Position value : valueSet) {
            positions[value.ordinal()] = value.toString();
        }

        String[] ynDefaultY = {"Yes","No","Use System Default (Yes)"};
        String[] ynDefaultN = {"Yes","No","Use System Default (No)"};

        EDynArray notifyOpts = Tools.readControlRecord("MSG.NOTIFY.OPTIONS");
        boolean defaultMessageNotify = Tools.uniBoolean(notifyOpts.get(1, 1, 1));
        int defaultMessageDuration = Tools.uniInt(notifyOpts.toString(1, 1, 2));
        String defaultMessagePosition = notifyOpts.toString(1, 1, 3);
        boolean defaultPhantomNotify = Tools.uniBoolean(notifyOpts.get(1, 1, 4));
        int defaultPhantomDuration = Tools.uniInt(notifyOpts.toString(1, 1, 5));
        String defaultPhantomPosition = notifyOpts.toString(1, 1, 6);
        boolean defaultPhantomCount = Tools.uniBoolean(notifyOpts.get(1, 1, 7));

        // A zero or unreadable duration shows as 15 and an empty position as a fixed default;
        // these values only label the prompt text and the default entries and are never saved.
        defaultMessageDuration = (defaultMessageDuration == 0 ? 15 : defaultMessageDuration);
        defaultPhantomDuration = (defaultPhantomDuration == 0 ? 15 : defaultPhantomDuration);
        defaultMessagePosition = (defaultMessagePosition.isEmpty() ? "Bottom Right" : defaultMessagePosition);
        defaultPhantomPosition = (defaultPhantomPosition.isEmpty() ? "Top Center" : defaultPhantomPosition);

        //Disable Notifier
        disableStdNotifComboBox.getItems().addAll(defaultMessageNotify ? ynDefaultY : ynDefaultN);
        // The Trinary ordinal picks the combo item: a stored "FALSE" gives No, ordinal 1, the "No"
        // entry.
        Trinary messageNotifyState = parseTrinarySetting(35);
        disableStdNotifComboBox.getSelectionModel().select(messageNotifyState.ordinal());

        //Standard Duration
        standardDurationInput.setText(UserPreferences.getField(36).toString());
        standardDurationInput.setPromptText(defaultMessageDuration+"");

        //Standard Position
        ObservableList<String> items = standardPositionComboBox.getItems();
        items.addAll(positions);
        items.add("Use System Default ("+defaultMessagePosition+")");
        int selectedIndex;
        // An unknown or empty stored position selects the default entry at index valueSet.length;
        // a stored "Center Left" selects ordinal 7.
        Position pos = parsePositionSetting(UserPreferences.getField(37).toString());
        if( pos == null ) {
            selectedIndex = valueSet.length;
        } else {
            selectedIndex = pos.ordinal();
        }
        standardPositionComboBox.getSelectionModel().select(selectedIndex);

        //Disable Phantom Notifier
        disablePhantomNotComboBox.getItems().addAll(defaultPhantomNotify ? ynDefaultY : ynDefaultN);
        Trinary phantomNotifyState = parseTrinarySetting(38);
        disablePhantomNotComboBox.getSelectionModel().select(phantomNotifyState.ordinal());

        //Phantom Duration
        phantomNotDurationInput.setText(UserPreferences.getField(39).toString());
        phantomNotDurationInput.setPromptText(defaultPhantomDuration+"");

        //Phantom Position
        ObservableList<String> items1 = phantomPositionComboBox.getItems();
        items1.addAll(positions);
        items1.add("Use System Default (" + defaultPhantomPosition+")");
        int selectedIndex1;
        Position pos1 = parsePositionSetting(UserPreferences.getField(40).toString());
        if( pos1 == null ) {
            selectedIndex1 = valueSet.length;
        } else {
            selectedIndex1 = pos1.ordinal();
        }
        phantomPositionComboBox.getSelectionModel().select(selectedIndex1);

        //Phantom Count
        phantomMessageComboBox.getItems().addAll(defaultPhantomCount ? ynDefaultY : ynDefaultN);
        Trinary phantomCount = parseTrinarySetting(41);
        phantomMessageComboBox.getSelectionModel().select(phantomCount.ordinal());

    }

    /**
     * Reads a preference field case-insensitively: "true" or "TRUE" gives Yes, "false" gives No,
     * and anything else, including an empty value, gives Default.
     */
    private Trinary parseTrinarySetting(int preferenceId) {
        Trinary state;
        String rawValue = UserPreferences.getField(preferenceId);
        switch (rawValue.toUpperCase()) {
            case "TRUE":
                state = Trinary.Yes;
                break;
            case "FALSE":
                state = Trinary.No;
                break;
            default:
                state = Trinary.Default;
                break;
        }
        return state;
    }

    private Position parsePositionSetting(String position) {
        return Position.fromString(position);
    }

    /**
     * Writes the messaging combos back as Trinary strings and positions. Index 9 or higher (the
     * default entry) stores an empty position, which parsePositionSetting reads back as the
     * default. Durations are stored as typed, with no check.
     */
    private void saveMessagingTab() {
        if(!messagingTab.isDisabled()) {
            Position[] positionValues = Position.values();
            //Save Disable Message Notifier
            Trinary disableStdNotifications = Trinary.values()[disableStdNotifComboBox.getSelectionModel().getSelectedIndex()];
            UserPreferences.setField(35,disableStdNotifications.toString());

            //Save Standard Message Position
            int stdPositionIdx = standardPositionComboBox.getSelectionModel().getSelectedIndex();
            final String stdPosition;
            if( stdPositionIdx >= positionValues.length ) {
                stdPosition = "";
            } else {
                stdPosition = positionValues[stdPositionIdx].toString();
            }
            UserPreferences.setField(37,stdPosition);

            UserPreferences.setField(36,Tools.uniString(standardDurationInput.getText()));

            //Save Disable Phantom Notifier
            Trinary disablePhantomNotifications = Trinary.values()[disablePhantomNotComboBox.getSelectionModel().getSelectedIndex()];
            UserPreferences.setField(38,disablePhantomNotifications.toString());

            //Save Phantom Message Position
            int phantomPosIdx = phantomPositionComboBox.getSelectionModel().getSelectedIndex();
            final String phantomPos;
            if( phantomPosIdx >= positionValues.length ) {
                phantomPos = "";
            } else {
                phantomPos = positionValues[phantomPosIdx].toString();
            }
            UserPreferences.setField(40,phantomPos);

            //Save Disable Phantom Count
            Trinary countPhantom = Trinary.values()[phantomMessageComboBox.getSelectionModel().getSelectedIndex()];
            UserPreferences.setField(41,countPhantom.toString());

            // The main window's message icon is refreshed after fields 35 to 41 except 39, which
            // is written after the refresh.
            if (EclipseMainWindowFX.isInstantiated()) {
                EclipseMainWindowFX.getInstance().updateMessageIcon();
            }

            UserPreferences.setField(39,Tools.uniString(phantomNotDurationInput.getText()));
        }
    }

    /**
     * Without host data the tab is disabled and saving skips it. When attribute 2 of
     * BB.DFLT.OPTIONS is true, the enable box is locked to attribute 1 ("ENABLED" in any case
     * means on), and saving skips it.
     */
    private void initBulletinBoardTab() {
        if (!host_initialized) {
            bulletinBoardTab.setDisable(true);/* Disable all the bulletin board controls if no host is available					 */
            return;
        }
        EDynArray dfltRec = Tools.readControlRecord("BB.DFLT.OPTIONS");
        String dfltBehavior =dfltRec.toString(1);
        boolean restrictOpt = Tools.uniBoolean(dfltRec.toString(2));

        if(restrictOpt) {
            enableBulletinBoardCheckBox.setDisable(true);
            if(dfltBehavior.toUpperCase().equals("ENABLED")) {
                enableBulletinBoardCheckBox.setSelected(true);
            } else {
                enableBulletinBoardCheckBox.setSelected(false);
            }
        }
        else
        {
            enableBulletinBoardCheckBox.setDisable(false);
            enableBulletinBoardCheckBox.setSelected(UserPreferences.getBooleanField(42));
        }

        // The duration text is set before the listener below is attached, so loading does not mark
        // it changed.
        bulletinBoardMessageDisplayDuration.setText(UserPreferences.getField(43).toString());

        enableBulletinBoardCheckBox.selectedProperty().addListener((ChangeListener<Boolean>) (observableValue, oldValue, newValue) ->
                EclipseOptionPaneUI.showWarningDialog("bulletinBoardRestart", this, "The selected change will not take effect until Solar is restarted.",
                        "Solar Eclipse - Enable Bulletin Board"));

        bulletinBoardMessageDisplayDuration.textProperty().addListener((ChangeListener<String>) (observableValue, oldValue, newValue) -> bbDurationChanged = true);
    }

    /**
     * Field 42 is written before the duration check. A duration that is not all digits ("", "-5",
     * "10s") sets saveError, selects the tab and returns before field 43. "0" or "30" is stored,
     * and the bulletin board is then reloaded.
     */
    private void saveBulletinBoardTab() {
        if (!bulletinBoardTab.isDisabled()) {
            if (!enableBulletinBoardCheckBox.isDisabled()) {
                UserPreferences.setBooleanField(42, enableBulletinBoardCheckBox.isSelected());
            }

            if (bbDurationChanged) {
                String newValue = bulletinBoardMessageDisplayDuration.getText();
                if (!newValue.matches("\\d+")) {
                    EclipseOptionPaneUI.showErrorDialog("DurationError", this, "Bulletin Board message duration must be a positive number.");
                    if (!bulletinBoardTab.isSelected()) {
                        userPrefTabPane.getSelectionModel().select(bulletinBoardTab);
                    }
                    bulletinBoardMessageDisplayDuration.requestFocus();
                    saveError = true;
                    return;
                }
                UserPreferences.setField(43, Tools.uniString(bulletinBoardMessageDisplayDuration.getText()));
                EclipseBulletinBoard.getInstance().reload();
            }
        }
    }

    /* END BULLETIN BOARD TAB */

    private void checkSetLAFWarningVisible() {
        // The warning pane shows only with host data, an unforced theme and a selection other than
        // the active theme or "Company Default". Removing the bottom node hides it.
        String lafClass = lookFeelComboBox.getSelectionModel().getSelectedItem();
        if (!host_initialized || lafClass.equals(ClientResources.getActiveSolarTheme()) ||
                lafClass.equals("Company Default") || force_theme) {
            uiPane.setBottom(null);
        }
        else {
            uiPane.setBottom(lafWarningPane);
        }
    }

    /**
     * Selects the radios matching the current JvmProperties. An unmatched value passes null to
     * selectToggle and leaves the group empty. Both radio groups share one listener, added after
     * these selections so loading does not show the warning.
     */
    private void initJvmOptions() {
        if (!JvmProperties.isSupportingMultipleBitnesses()) {
            arch32Radio.setDisable(true);
            arch64Radio.setDisable(true);
        }
        RadioButton bitnessToggle = null;
        switch (jvmProperties.getBitness()) {
        case BITS32:
            bitnessToggle = arch32Radio;
            break;
        case BITS64:
            bitnessToggle = arch64Radio;
            break;
        default: //do nothing
        }
        javaArchGroup.selectToggle(bitnessToggle);

        RadioButton fxRendererToggle = null;
        switch (jvmProperties.getFxRenderer()) {
            case DEFAULT_RENDERER:
                fxRendererToggle = fxRendererDefaultRadio;
                break;
            case SOFTWARE_RENDERER:
                fxRendererToggle = fxRendererSoftwareRadio;
                break;
            default: //do nothing
        }
        fxRendererGroup.selectToggle(fxRendererToggle);

        updateJvmArgumentsDisplay();

        ChangeListener<Toggle> listener = new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Rereads both groups on any change, so one listener serves bitness and renderer
                // alike.
                updateJvmProperties();
                EclipseOptionPaneUI.showWarningDialog("bitnessHelp", UserPreferencesDialog.this,
                        "The selected change will not take effect until Solar is closed and reopened.", "Solar Eclipse - JVM Architecture");
            }
        };
        javaArchGroup.selectedToggleProperty().addListener(listener);
        fxRendererGroup.selectedToggleProperty().addListener(listener);
    }

    /**
     * JavaFX requires initStyle and initModality before the stage is first shown. The close
     * request saves exactly like the Save button.
     */
    public Stage configureStage(Stage stage) {
        stage.setTitle("Solar Preferences");
        stage.centerOnScreen();
        stage.initStyle(StageStyle.UTILITY);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent arg0) {
                closeWindow(true);
            }
        });
        return stage;
    }

    public void show() {
        stage.show();
        // Sizing after show lets the stage fit the scene as laid out once shown.
        stage.sizeToScene();
    }

    /**
     * @param save
     *      whether the preferences are stored before the window closes
     */
    public void closeWindow(boolean save) {
        if (save) {
            // A failed duration check returns here, leaving the stage open and the COE listener
            // registered; the other values have already been written by then.
            setProperties();
            if (saveError) {
                return;
            }
        }

        COEManager.getInstance().removeSessionIDChangeListener(this);

        stage.close();
    }

    /**
     * Writes each enabled control to ClientResources, UserPreferences or FileRegistry, then stores
     * ClientResources. A failed store is logged and shown in a Swing dialog but does not set
     * saveError, so the window still closes.
     */
    protected void setProperties() {
        saveError = false;
        if (logThresholdChanged) { // log threshold unconfigured or changed
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("setProperties(): processing log threshold change");
            }
            // A null threshold resets the configurator to its default rather than setting a level;
            // either way the value is then stored in ClientResources.
            if (logThreshold != null) { // changed
                LogConfigurator.getInstance().setLogThreshold(logThreshold);
            } else {// unconfigured
                LogConfigurator.getInstance().resetLogThreshold();
            }
            // Save log level in preferences file
            ClientResources.setLogThreshold(logThreshold);
        }
        // Starts the JVM save and does not wait for it; the rest of this method runs while it is
        // pending.
        saveJvmProperties();
        if (!signatureInput.isDisabled()) {
            ClientResources.setSignatureCapturePath(Tools.uniString(signatureInput.getText()));
        }
        if (!coeInput.isDisabled()) {
            ClientResources.setCOESessionID(Tools.uniString(coeInput.getText()));
        }
        if (!terminalIDInput.isDisabled()) {
            ClientResources.setTerminalID(Tools.uniString(terminalIDInput.getText()));
        }
        if (!enableLastValCheckbox.isDisabled()) {
            ClientResources.setEnableLastValidationList(enableLastValCheckbox.isSelected());
        }
        if (!disableAutoComCheckbox.isDisabled()) {
            ClientResources.setEnableAutoValidation(!disableAutoComCheckbox.isSelected());
        }
        if (!hideSearchCheckbox.isDisabled()) {
            ClientResources.setHideGlobalSearch(hideSearchCheckbox.isSelected());
        }
        if (!alwaysTopCheckbox.isDisabled()) {
            ClientResources.setMainWindowAlwaysOnTop(alwaysTopCheckbox.isSelected());
        }
        if (!highlightEntryCheckBox.isDisabled()) {
            UserPreferences.setBooleanField(4, highlightEntryCheckBox.isSelected());
        }
        if (!useEtermWindowingBehavior.isDisabled()) {
            UserPreferences.setBooleanField(30, useEtermWindowingBehavior.isSelected());
        }

        if (!alternateRowCheckBox.isDisabled()) {
            UserPreferences.setBooleanField(15, alternateRowCheckBox.isSelected());
        }

        if (!lookFeelComboBox.isDisabled()) {
            String lafClass = lookFeelComboBox.getSelectionModel().getSelectedItem();
            ClientResources.setSolarTheme(lafClass);
        }
        if(!messagingTab.isDisabled()) {
            saveMessagingTab();
        }
        if(!bulletinBoardTab.isDisabled()) {
            saveBulletinBoardTab();
        }
        if (selectedFont != null) {
            updateFont(selectedFont, selectedFontScale);
        }
        // The registry is cleared and rebuilt from the table, so removed rows disappear. A row is
        // written only with a non-empty extension and program that is not "Internal Viewer".
        FileRegistry.clearRegistry();
        String[][] entries = helper_table.getAllEntries();
        boolean foundInternalViewer = false;
        for (int row = 0; row < entries.length; row++) {
            String ext = entries[row][0];
            String pgm = entries[row][1];
            if (!ext.equals("") && !pgm.equals("") && !pgm.equals("Internal Viewer")) {
                FileRegistry.setProgramForExtension(ext,pgm);
            }
            else if (pgm.equals("Internal Viewer")) {
                foundInternalViewer = true;
            }
        }
        // If the user deleted every "Internal Viewer" row, the alternate-viewer screen setting is
        // blanked and saved; keeping any one such row leaves it as it was.
        if (EclipseMainWindowFX.isInstantiated() && host_initialized && !foundInternalViewer) {
            String id = "imaging.ImagingPreferences";
            ScreenSettings.setSetting("altviewer", id, "");
            ScreenSettings.saveSettings(id);
        }
        FileRegistry.setProgramForNetworkPath(Tools.uniString(networkPathInput.getText()));

        try {
            ClientResources.storeResources();
        }
        catch (Exception e) {
            String message = "Failed to write client resources to disk, exception( "+e.getMessage()+" )";
            LOGGER.error(message,e);
            JOptionPane.showMessageDialog(null, message, "Solar Eclipse", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A group with no radio selected passes null to JvmProperties. The arguments display is
     * rebuilt from the updated properties.
     */
    private void updateJvmProperties() {
        JvmProperties.Bits bitness = null;
        JvmProperties.FxRenderer fxRenderer = null;
        if (arch32Radio.isSelected()) {
            bitness = JvmProperties.Bits.BITS32;
        }
        if (arch64Radio.isSelected()) {
            bitness = JvmProperties.Bits.BITS64;
        }
        if (fxRendererDefaultRadio.isSelected()) {
            fxRenderer = JvmProperties.FxRenderer.DEFAULT_RENDERER;
        }
        if (fxRendererSoftwareRadio.isSelected()) {
            fxRenderer = JvmProperties.FxRenderer.SOFTWARE_RENDERER;
        }
        jvmProperties.setBitness(bitness);
        jvmProperties.setFxRenderer(fxRenderer);
        updateJvmArgumentsDisplay();
    }

    /**
     * Joins the arguments with single spaces: {"-a","-b"} builds " -a -b" and displays "-a -b". An
     * empty array displays an empty string.
     */
    private void updateJvmArgumentsDisplay() {
        String argString;
        String[] arguments = jvmProperties.getRuntimeArguments(false);
        StringBuilder argTempString = new StringBuilder();
        for (String arg : arguments) {
            argTempString.append(' ').append(arg);
        }
        if (argTempString.length() > 1) { //ignore leading space
            argString = argTempString.substring(1);
        }
        else {
            argString = "";
        }
        jvmArgumentsDisplay.setText(argString);
    }

    /**
     * Runs the save through an EclipseThreadWorker; an IOException is logged and reported in an
     * error dialog instead of being thrown to setProperties.
     */
    private void saveJvmProperties() {
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                try {
                    jvmProperties.save();
                } catch (IOException err) {
                    LOGGER.error("Unable to save changes to JVM properties", err);
                    EclipseOptionPaneUI.showErrorDialog("bitnessStuck", UserPreferencesDialog.this, "The solar.prop file could not be updated."
                        , "Solar Eclipse - Settings Save Error");
                }
                return null;
            }
        }.runLaterWithoutUI();
    }

    /**
     * Lists "Company Default", the Classic theme and each add-on theme title. A forced theme fixes
     * "Company Default" and disables the combo, so setProperties does not save it.
     */
    private void initThemeOptions() {
        ObservableList<String> lookAndFeelOption = lookFeelComboBox.getItems();
        lookAndFeelOption.add("Company Default");
        lookAndFeelOption.add(EclipseUIDefaults.SolarThemes.Classic.getTitle());
        for (EclipseUIDefaults.SolarThemes theme : EclipseUIDefaults.SolarThemes.getAllAddOnThemes()) {
            lookAndFeelOption.add(theme.getTitle());
        }
        if (force_theme) {
            lookFeelComboBox.getSelectionModel().select("Company Default");
            lookFeelComboBox.setDisable(true);
        }
        else {
            lookFeelComboBox.getSelectionModel().select(ClientResources.getUpdatedSolarTheme());
        }
    }

    /**
     * Picks the level from the configurator, or from its default when restoring. A null falls back
     * to the default and then to ERROR. The radio whose text equals the level name is selected; if
     * none matches, the selection stays as it is.
     */
    private void initLogOptions(boolean restore) {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("configure log tab display");
        Level level = LogConfigurator.getInstance().getLogThreshold();
        Level defaultLevel = LogConfigurator.getDefaultThreshold();
        if (restore) {
            level = defaultLevel;
        }
        if (level == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("using default level: level: " + level + ", default level: " + defaultLevel);
            }
            level = defaultLevel;
        }
        if (level == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("using ERROR level: level: " + level + ", default level: " + defaultLevel);
            }
            level = Level.ERROR;
        }
        String logLevel = level.toString();
        if (LOGGER.isDebugEnabled()) LOGGER.debug("log tab: current level: " + logLevel);

        // When this runs on restore, selecting a toggle fires the listener added earlier, which
        // marks the log threshold changed so the default is applied on save.
        for (Toggle toggle : logGroup.getToggles()) {
            RadioButton button = (RadioButton)toggle;
            if (button.getText().equals(logLevel)) {
                logGroup.selectToggle(button);
                break;
            }
        }

        // Added after the initial selection so opening the dialog does not mark the threshold
        // changed. Each call adds another listener.
        logGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle newValue, Toggle oldValue) {
                RadioButton selected = (RadioButton)oldValue;
                Level level = Level.valueOf(selected.getText());
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("log level change action: new level( " + level + " ), current log threshold( " + logThreshold + " )");
                }
                logThreshold = level;
                logThresholdChanged = true;
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("new log threshold( " + logThreshold + " )");
                }
            }

        });
    }

    @FXML
    void handleLAFChange() {
        EclipseOptionPaneUI.showInformationDialog("Theme_Change", this, "Please restart Solar to see the new theme.", "Solar Eclipse Theme");
    }

    @FXML
    void saveAction(ActionEvent event) {
        closeWindow(true);
    }

    @FXML
    void cancelAction(ActionEvent event) {
        closeWindow(false);
    }

    @FXML
    void changeFont(ActionEvent event) {
        // Starts from the pending choice if there is one, otherwise from the current UI font with
        // a signed scale: 2 becomes "+2", 0 becomes "+0", -1 stays "-1".
        Font selectedFont = this.selectedFont;
        String selectedFontScale = this.selectedFontScale;
        if (selectedFont == null) {
            selectedFont = EclipseFontManager.getEclipseFxFont();
            int scale = EclipseFontManager.getEclipseFontScale();
            if (scale < 0) {
                selectedFontScale = scale + "";
            }
            else {
                selectedFontScale = "+" + scale;
            }
        }
        EFXFontPanel fontPanel = new EFXFontPanel();
        fontPanel.setFont(selectedFont, selectedFontScale);
        int response = EclipseOptionPaneUI.showOptionDialog("EFontDialog", this, "Select a Font",
                    fontPanel, "Select font", EclipseOptionPaneUI.MessageType.Question, new int[] { EclipseOptionPaneUI.OK, EclipseOptionPaneUI.CANCEL },
	                1, true, null);
        // Only OK stores the panel's font and scale; they take effect when the dialog is saved.
        if (response == EclipseOptionPaneUI.OK) {

            Font f = fontPanel.getFont();
            String scale = fontPanel.getFontScale();
            this.selectedFont = f;
            this.selectedFontScale = scale;
        }
    }

    @FXML
    private void changeLookAndFeel(ActionEvent event) {
        checkSetLAFWarningVisible();
    }

    @FXML
    void useDefaultFontAction(ActionEvent event) {
        // Converts the AWT default font to a JavaFX font by family and size, with a neutral "+0"
        // scale. It is applied only on save.
        java.awt.Font default_font = EclipseFontManager.getDefaultFont();
        selectedFont = Font.font(default_font.getFamily(), default_font.getSize());
        selectedFontScale = "+0";
    }


    @FXML
    void browseSignaturePath(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Select the Signature Capture Program");

        File selectedFile = fileChooser.showOpenDialog(stage);
        // A cancelled chooser returns null, which leaves the field unchanged.
        if (selectedFile != null && selectedFile.exists()) {
            String path = selectedFile.getAbsolutePath();
            signatureInput.setText(path);
        }
    }

    @FXML
    void browseNetworkPath(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Select the program to open the Network Path");

        File selectedFile = fileChooser.showOpenDialog(stage);
        if (selectedFile != null && selectedFile.exists()) {
            String path = selectedFile.getAbsolutePath();
            networkPathInput.setText(path);
        }
    }


    @FXML
    void clearWindowSizes(ActionEvent event) {
        clearWindowPrefs(true);
    }

    @FXML
    void clearWindowLocations(ActionEvent event) {
        clearWindowPrefs(false);
    }


    @FXML
    void restoreLogDefaults(ActionEvent event) {
        initLogOptions(true);
    }

    /**
     * Stores the font name, scale and bold and italic flags in fields 18 to 21. The flags come
     * from the style text in any case, so "Bold Italic" sets both to "true". The UI font is then
     * rebuilt from these fields.
     */
    private void updateFont(Font f, String selectedFontScale) {
        UserPreferences.setField(18,f.getName());
        UserPreferences.setField(19,selectedFontScale);
        String style = f.getStyle();
        if (style.toLowerCase().contains("bold")) {
            UserPreferences.setField(20,"true");
        } else {
            UserPreferences.setField(20,"false");
        }
        if (style.toLowerCase().contains("italic")) {
            UserPreferences.setField(21,"true");
        } else {
            UserPreferences.setField(21,"false");
        }
        EclipseFontManager.updateUIFontFromInitials();
    }

    /**
     * Blanks, without removing, every external property ending in _width or _height when
     * clear_sizes is true, or in _x or _y when it is false. Other names are left untouched.
     */
    protected void clearWindowPrefs(boolean clear_sizes) {
        Properties props = ClientResources.getExternalProps();
        Enumeration<?> names = props.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            if (clear_sizes && (name.endsWith("_width") || name.endsWith("_height"))) {
                props.setProperty(name, "");
            }
            if (!clear_sizes && (name.endsWith("_x") || name.endsWith("_y"))) {
                props.setProperty(name, "");
            }
        }
    }
}
