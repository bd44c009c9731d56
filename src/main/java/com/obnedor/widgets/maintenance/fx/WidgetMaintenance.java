/*
 * Builds a dialog that creates a dashboard widget or edits an existing one, then saves it through
 * the shared widget container. A new widget can come from a base widget, a main-menu shortcut or a
 * queue shortcut. Swing holds the tabs, the base-widget list, the parameter panel and the buttons,
 * while an embedded JavaFX scene holds the title, size, color, icon, category and flag inputs;
 * work crosses between the two UI threads through EclipseThreadHelper and EclipseThreadWorker. A
 * null WidgetComponentFX field means a new widget and a non-null one means an edit, and a null
 * previousWidgetSize also marks a new widget during placement. On Ok the inputs are validated,
 * copied into widgetData, placed against the target category and saved, and the changed flag
 * drives the save prompt on close; setForTemplate must be called before initContent because the
 * template flag is read while controls and categories are built.
 */
package com.obnedor.widgets.maintenance.fx;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EclipseMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.fx.EclipseWidgetContainerFX;
import com.obnedor.imaging.fx.ImageIcon;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseColorChooser;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.fx.ImageComboBox;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.obnedor.widgets.WidgetTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetIcon;
import com.obnedor.widgets.files.WidgetParameters;
import com.obnedor.widgets.fx.SolarWidgetContainerFX;
import com.obnedor.widgets.fx.WebWidgetFX;
import com.obnedor.widgets.fx.WidgetComponentFX;
import com.obnedor.widgets.fx.WidgetContentFX;
import com.obnedor.widgets.fx.WidgetSizeFX;
import com.obnedor.widgets.maintenance.AbstractWidgetParamPanel;
import com.obnedor.widgets.maintenance.WidgetParamMaintMap;
import com.obnedor.widgets.menus.CachedMenuIndexer;
import com.obnedor.widgets.menus.MenuIndexer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The constructor picks the mode: the no-argument one starts a new widget with a menu index, and
 * the other two edit existing widget data, building a menu index only when the widget type is -1.
 * The dialog registers itself as the listener for list selection, tab changes and button presses,
 * so all three kinds of event arrive in this class.
 */
public class WidgetMaintenance extends ContentPane implements ActionListener, ListSelectionListener, ChangeListener {
    
    @Override
    public void initContent() {
        // Keeps the JavaFX runtime running when its last window closes, so the embedded scene can
        // still be built each time a maintenance dialog is opened.
        Platform.setImplicitExit(false);
        
        // JFX Panel
        final JFXPanel fxPanel = new JFXPanel();
        fxPanel.setPreferredSize(new Dimension(320, 255));
        fxPanel.setMinimumSize(new Dimension(320, 250));
        
        // Main Components
        final JPanel topPanel = new javax.swing.JPanel();
        final JPanel widgetLookPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.PAGE_START;
        widgetLookPanel.add(fxPanel, gc);
        topPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
                javax.swing.BorderFactory.createEmptyBorder(), "Widget Look"));
        
        // holder is the placeholder shown in the bottom area until a base widget is picked;
        // createWidget puts it back after each successful add.
        holder = new JPanel(new BorderLayout());
        holder.setPreferredSize(new Dimension(400, 300));
        holder.setBorder(javax.swing.BorderFactory.createTitledBorder("Widget Parameters"));
        holder.add(new JLabel("Select a Widget to add"), BorderLayout.CENTER);
        tabs = new EclipseTabbedPane();
        tabs.setHelpID("tabbedPane");
        tabs.addChangeListener(this);
        tabs.setMinimumSize(new Dimension(320, 200));
        
        // The base-widget list only exists when a menu index was built, because loadWidgetData
        // filters base widgets by the menus the user can open.
        JPanel wp = new JPanel(new BorderLayout());
        if (menuIndexer != null) {
            wp.add(createScrollPanel(), BorderLayout.WEST);
        }
        wp.add(createBottomPanel(), BorderLayout.CENTER);
        // The Widgets tab appears for a new widget or when editing a widget whose type is 0 or
        // above; shortcut types -1 and -2 are edited without it. The same test at 205 decides
        // whether the tab pane is added to the window at all.
        if (WidgetComponentFX == null || (widgetData != null && widgetData.getWidgetType() >= 0)) {
            tabs.addTab("Widgets", new JScrollPane(wp));
        }
        // shortcut widget
        if (menuIndexer != null) {
            // When all three tabs are present their indexes are 0 for Widgets, 1 for Main Menu
            // Shortcut and 2 for Queue Menu Shortcut, and assignShortcut, stateChanged,
            // updateWidgetData and validInputFields all rely on those positions.
            InputPanel sp = new InputPanel();
            // The same menu data serves as both the valid IDs and their display texts.
            menuInp = new InputField("menu", new DataValidation(menuIndexer.getNoEtermMenuData(), menuIndexer.getNoEtermMenuData()), -1, true);
            menuInp.addInputChangeListener(new InputChangeListener() {
                @Override
                public void inputValueChanged(InputChangeEvent e) {
                    // when its a new widget, update the title to match the menu text
                    Component c = menuIndexer.getComponentForMenu(e.getNewID());
                    if (c != null && c instanceof EclipseMenuItem) {
                        // enable the the 'Add' button
                        addButton.setEnabled(true);
                        EclipseMenuItem item = (EclipseMenuItem) c;
                        
                        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
                            @Override
                            public Void run() {
                                titleField.setText(item.getText());
                                return null;
                            }
                            
                        });
                    }
                }
            });
            menuInp.setPreferredWidth(35);
            menuLoadCheckbox = new EclipseCheckBox("loadOnStartup");
            sp.add("Solar Main Menu Item", menuInp);
            sp.add("Load Main Menu Item on Login", menuLoadCheckbox);
            JPanel mp = new JPanel(new BorderLayout());
            mp.add(sp, BorderLayout.NORTH);
            mp.add(new JPanel(), BorderLayout.CENTER);
            tabs.add(mp, "Main Menu Shortcut");
        }
        
        // The queue field and its checkbox are created whether or not their tab is shown, so later
        // references to them are never null.
        queueIDField = new InputField("queueID", getQueueIDValidation(), 35, true);
        queueLoadCheckbox = new EclipseCheckBox("queueOnStartup");
        queueIDField.addInputChangeListener(new InputChangeListener() {
            @Override
            public void inputValueChanged(InputChangeEvent e) {
                // An empty ID leaves the Ok button and the title untouched; any other ID enables
                // Ok and copies the queue's display title into the widget title on the FX thread.
                if (!e.getNewID().isEmpty()) {
                    // enable the the 'Add' button
                    addButton.setEnabled(true);
                    
                    EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
                        @Override
                        public Void run() {
                            titleField.setText(e.getNewDisplayString());
                            return null;
                        }
                        
                    });
                }
            }
        });
        // The queue tab appears for a new widget or when editing a type -2 queue shortcut.
        if (WidgetComponentFX == null || (widgetData != null && widgetData.getWidgetType() == -2)) {
            InputPanel qi = new InputPanel();
            qi.add("Queue Title", queueIDField);
            qi.add("Load Queue on Login", queueLoadCheckbox);
            JPanel qp = new JPanel(new BorderLayout());
            qp.add(qi, BorderLayout.NORTH);
            qp.add(new JPanel(), BorderLayout.CENTER);
            tabs.add(qp, "Queue Menu Shortcut");
            // This is based on User's and group permissions. If none, disable the tab.
            Component c = null;
            // The user may create a queue shortcut only if the menu index holds a component for
            // the fixed queue menu path. When there is no menu index, c stays null and the tab is
            // disabled as well.
            if (menuIndexer != null) {
                c = menuIndexer.getComponentForMenu(WidgetMaintenance.USER_DEFINED_QUEUE_MENU_ID);
            }
            if (c == null) {
                // The queue tab was the last one added, so the last index addresses it.
                int latestTab = tabs.getTabCount() - 1;
                tabs.setEnabledAt(latestTab, false);
                tabs.setToolTipTextAt(latestTab, "You do not have permission to create a User Defined Queue shortcut.");
            }
        }
        
        // Main panel holder
        setLayout(new GridBagLayout());
        // The look panel goes in row 0, the tabs in the next row when shown, and the button bar
        // after that. gc keeps the BOTH fill and full weights from the look panel, so the first
        // rows stretch, while the button row switches to NONE with zero weights to keep its
        // natural size.
        gc.gridx = 0;
        gc.gridy = 0;
        topPanel.setLayout(new BorderLayout());
        topPanel.add(widgetLookPanel, BorderLayout.WEST);
        topPanel.add(new JScrollPane(fxPanel), BorderLayout.CENTER);
        this.add(topPanel, gc);
        if (WidgetComponentFX == null || (widgetData != null && widgetData.getWidgetType() >= 0)) {
            gc.gridy++;
            this.add(tabs, gc);
        }
        // The Ok/Close bar is left out only when editing for a template; the owner of the template
        // then drives saving.
        if (!forTemplate || WidgetComponentFX == null) {
            gc.gridy++;
            gc.fill = GridBagConstraints.NONE;
            gc.weighty = 0;
            gc.weightx = 0;
            this.add(createControlPanel(), gc);
        }
        setTitle("Widget Maintenance");
        // init JFX panel and after the method completes pack the window
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            public Void run() {
                initContentFX(fxPanel);
                // after panel is initialized...
                EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {
                    @Override
                    protected Void run() {
                        WidgetMaintenance.this.pack();
                        WidgetMaintenance.this.getDialogParent().pack();
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    /**
     * No WidgetComponentFX and no widgetData, so the dialog runs in new-widget mode with the base
     * list and every tab available.
     */
    public WidgetMaintenance() {
        this.menuIndexer = new MenuIndexer(null);
    }
    
    /**
     * Maintenance constructor for creating window shorcuts
     * @param widgetData widget data to maintain
     * @param contentParent parent content pane
     */
    public WidgetMaintenance(WidgetData widgetData, ContentPane contentParent) {
        // A placeholder component around empty web content makes WidgetComponentFX non-null, so
        // the given data is edited rather than added. contentParent is the pane used to validate
        // the parameter panel in template mode.
        WidgetContentFX fakeContent = new WebWidgetFX("");
        this.WidgetComponentFX = new WidgetComponentFX(SolarWidgetContainerFX.getInstance(), fakeContent);
        this.previousWidgetSize = widgetData.getSize();
        this.previousWidgetCategory = widgetData.getWidgetCategory();
        if (widgetData.getWidgetType() == -1) {
            this.menuIndexer = new MenuIndexer(null);
        }
        this.widgetData = widgetData;
        this.contentParent = contentParent;
    }
    
    /**
     * Edits a live widget. The size and category at open are recorded so createWidget can detect a
     * layout change and calculateWidgetPosition can roll one back.
     */
    public WidgetMaintenance(WidgetComponentFX widgetComponent) {
        this.WidgetComponentFX = widgetComponent;
        this.widgetData = widgetComponent.getWidgetData();
        this.previousWidgetSize = widgetData.getSize();
        this.previousWidgetCategory = widgetData.getWidgetCategory();
        if (widgetData.getWidgetType() == -1) {
            this.menuIndexer = new MenuIndexer(null);
        }
    }
    
    /**
     * Calls the named subroutine with brKey as argument 0, then reads the valid queue IDs from
     * argument 1 and their titles from argument 2 into one validation. On any exception an error
     * dialog is shown and an empty validation is returned. brKey is computed only on the first
     * call, because setBrKey always leaves it at 2 or more.
     */
    public DataValidation getQueueIDValidation() {
        EclipseSubroutine subr = new EclipseSubroutine("GET.QUEUE.DESIGN.IDS", 3);
        EDynArray validIDs;
        EDynArray validTitles;
        try {
            if (brKey < 0) {
                this.setBrKey();
            }
            subr.setArg(0, brKey);
            subr.call();
            validIDs = new EDynArray(subr.getArg(1));
            validTitles = new EDynArray(subr.getArg(2));
        } catch (Exception se) {
            String error_message = "Failed to complete call to subroutine GET.UD.QUEUE.IDS.";
            EclipseOptionPane.showErrorMessage("error_get_uv_files", this, error_message);
            validIDs = new EDynArray();
            validTitles = new EDynArray();
        }
        return new DataValidation(validIDs, validTitles);
    }
    
    /**
     * Loads and filters the base widgets first, so wList exists before it is wrapped in the titled
     * scroll pane.
     */
    private java.awt.Component createScrollPanel() {
        loadWidgetData();
        JScrollPane scroll = new JScrollPane(wList);
        scroll.setName("Base Widgets");
        scroll.setBorder(javax.swing.BorderFactory.createTitledBorder("Base Widgets"));
        return scroll;
    }
    
    /**
     * Each attribute of the SOLAR.WIDGETS control record is one base widget: value 1 is the ID, 2
     * the description, 3 the title, 7 the screen class, 12 the widget type and 13 the supported
     * size IDs. A row is kept when its screen is blank or the user has a menu for that screen
     * class, and a type-6 row also needs isAddOnEnabled(41) to hold. For example, a row whose
     * screen class has no menu for this user is dropped whatever its type.
     */
    private void loadWidgetData() {
        EDynArray e = Tools.readControlRecord("", "SOLAR.WIDGETS", false);
        ArrayList<WidgetData> widgets = new ArrayList<>();
        int ct = e.dcount();
        for (int i = 1; i <= ct; i++) {
            if (e.toString(i, 7).isBlank()
                    || menuIndexer.containMenuWithScreenClass(e.toString(i, 7))) {
                if (e.toInt(i, 12) != 6
                        || AddOnProducts.isAddOnEnabled(41)) {
                    WidgetData d = new WidgetData();
                    d.setBaseWidgetID(e.toString(i, 1));
                    d.setDescription(e.toString(i, 2));
                    d.setTitle(e.toString(i, 3));
                    d.setSolarScreen(e.toString(i, 7));
                    d.setWidgetType(e.toInt(i, 12));
                    d.setSupportedSizes(WidgetSizeFX.getSizesByIDs(e.raise(i, 13, 1), d));
                    widgets.add(d);
                }
            }
        }
        // Entries are sorted ascending by their toString text.
        Collections.sort(widgets, new Comparator<WidgetData>() {
            
            @Override
            public int compare(WidgetData w1, WidgetData w2) {
                return w1.toString().compareTo(w2.toString());
            }
            
        });
        // Single selection with this class as listener, so each pick runs valueChanged, which
        // works on a clone of the chosen entry.
        wList = new EList(widgets.toArray());
        wList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        wList.getSelectionModel().addListSelectionListener(this);
        wList.setHelpID("wList");
        wList.setName("wList");
    }

    /* Assign shorcut to WidgetData*/
    protected boolean assignShortcut() {
        if (this.WidgetComponentFX != null) {
            return true;
        }
        InputField shorcutMenu = this.menuInp;
        boolean isQueueShortcutWidget = tabs.getSelectedIndex() == 2;
        if (isQueueShortcutWidget) {
            shorcutMenu = this.queueIDField;
        }
        // A blank ID stops the save with focus moved to the field that needs a value.
        if (this.WidgetComponentFX == null && shorcutMenu.getID().isBlank()) {
            EclipseOptionPane.showErrorMessage("menuItemErr", this, "Please select a menu item");
            shorcutMenu.requestFocus();
            return false;
        }
        WidgetParameters wp = new WidgetParameters();
        String menuID = shorcutMenu.getID();
        // A queue shortcut always resolves through the fixed queue menu path. The entered queue ID
        // is stored instead as the queueID parameter and, further down, as the activation
        // parameter.
        if (isQueueShortcutWidget) {
            menuID = WidgetMaintenance.USER_DEFINED_QUEUE_MENU_ID;
            wp.addParameter("queueID", queueIDField.getID());
        }
        Component c = menuIndexer.getComponentForMenu(menuID);
        if (c == null && isQueueShortcutWidget) {
            EclipseOptionPane.showErrorMessage("menuItemErr", this, "You do not have permission to create a User Defined Queue.");
            return false;
        }
        if (c != null && c instanceof EclipseMenuItem) {
            EclipseMenuItem item = (EclipseMenuItem) c;
            WidgetData wd = new WidgetData();
            wd.setSolarScreen(item.getActionClassName());
            if (isQueueShortcutWidget) {
                // Type -2 marks a queue shortcut and -1 a main-menu shortcut. "auto open" is
                // stored as "1" or "0" from the load checkbox of the matching tab.
                wd.setWidgetType(-2);
                wd.setSolarActivationParameter(queueIDField.getID());
                if (queueLoadCheckbox.isSelected()) {
                    wp.addParameter("auto open", "1");
                } else {
                    wp.addParameter("auto open", "0");
                }
            } else {
                wd.setWidgetType(-1);
                wd.setSolarActivationParameter(item.getClassArgs().toString());
                if (menuLoadCheckbox.isSelected()) {
                    wp.addParameter("auto open", "1");
                } else {
                    wp.addParameter("auto open", "0");
                }
            }
            wd.setParameters(wp);
            wd.setTitle(titleField.getText());
            wd.updateWidgetTitle();
            wd.setDescription(item.getText());
            // The color is stored in the rgba(...) text form produced by ColorIcon.getCssColor.
            String rgb = this.colorIcon.getCssColor();
            wd.setBackgroundColor(rgb);
            
            ImageIcon icon = iconComboBox.getValue();
            if (icon != null) {
                wd.setIcon(icon.getAwesomeIcon());
            }
            
            wd.setSize(sizeComboBox.getSelectionModel().getSelectedItem());

            // Set widget current selected categoryFilter
            String selectedCategory = categoryComboBox.getSelectionModel().getSelectedItem();
            // "Home" is the display name of the empty category, so it maps back to "".
            if (selectedCategory != null) {
                // we have an 'Home' title because just "" appears confusing
                if (selectedCategory.equals("Home")) {
                    wd.setWidgetCategory("");
                } else {
                    wd.setWidgetCategory(selectedCategory);
                }
            }
            widgetData = wd;
        }
        return true;
    }
    
    /**
     * When editing, the parameter panel registered for the widget's base ID is loaded with the
     * saved parameters; a widget with no registered panel gets an empty bottom area. For a new
     * widget the placeholder label is shown until a list selection replaces it.
     */
    private java.awt.Component createBottomPanel() {
        bottomPanel = new JPanel(new BorderLayout());
        if (widgetData != null) {
            // based on the widget find the panel
            paramPanel = WidgetParamMaintMap.getParameterMaintPanel(widgetData.getBaseWidgetID());
            if (paramPanel != null) {
                paramPanel.loadData(widgetData.getParameters());
                paramPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Widget Parameters"));
                bottomPanel.add(paramPanel, BorderLayout.CENTER);
            }
        } else {
            bottomPanel.add(holder, BorderLayout.CENTER);
        }
        return bottomPanel;
    }
    
    protected JPanel createControlPanel() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Both buttons report to this class, and actionPerformed tells them apart by their action
        // command.
        addButton = new EButton("okWidget", "Ok", 'A', this);
        closeButton = new EButton("closeWidget", "Close", 'C', this);
        p.add(addButton);
        p.add(closeButton);
        return p;
    }
    
    /**
     * Init the content
     */
    public void initContentFX(final JFXPanel fxPanel) {
        // Runs on the FX thread, called from the worker queued at the end of initContent, after
        // the tabs already exist.
        scene = new Scene(createWidgetInputs(fxPanel));
        // set scene
        fxPanel.setScene(scene);
    }

    /**
     * Create the labels and inputs
     * @return the grid pane holding the inputs
     */
    private javafx.scene.layout.GridPane createWidgetInputs(final JFXPanel fxPanel) {
        ColumnConstraints labelColumnConstraints = new ColumnConstraints();
        labelColumnConstraints.setFillWidth(false);
        labelColumnConstraints.setHgrow(Priority.NEVER);
        ColumnConstraints columnConstraints = new ColumnConstraints();
        columnConstraints.setFillWidth(true);
        columnConstraints.setHgrow(Priority.ALWAYS);
        GridPane gridPane = new GridPane();
        gridPane.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        GridPane.setVgrow(gridPane, Priority.ALWAYS);
        GridPane.setHgrow(gridPane, Priority.ALWAYS);
        gridPane.setPadding(new Insets(5, 5, 5, 5));
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.getColumnConstraints().addAll(labelColumnConstraints, columnConstraints);
        
        // size combo
        sizeComboBox = new ComboBox<>();
        sizeComboBox.setId("size");
        sizeComboBox.setPromptText("Select a Widget Size");
        sizeComboBox.setPrefWidth(160);
        // Because of the oldValue null check, the first value put into an empty combo, as during
        // the initial fill, does not count as a user change; only later switches set changed.
        sizeComboBox.valueProperty().addListener(new javafx.beans.value.ChangeListener<WidgetSizeFX>() {
            @Override
            public void changed(ObservableValue<? extends WidgetSizeFX> observable, WidgetSizeFX oldValue, WidgetSizeFX newValue) {
                if (oldValue != null) {
                    changed = true;
                }
            }
            
        });
        
        categoryComboBox = new ComboBox<>();
        categoryComboBox.setId("category");
        categoryComboBox.setPromptText("Select Category");
        categoryComboBox.setPrefWidth(160);
        categoryComboBox.valueProperty().addListener(new javafx.beans.value.ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (oldValue != null) {
                    changed = true;
                }
            }
            
        });

        // icon combo
        iconComboBox = new ImageComboBox();
        iconComboBox.setId("image");
        iconComboBox.valueProperty().addListener(new javafx.beans.value.ChangeListener<ImageIcon>() {
            @Override
            public void changed(ObservableValue<? extends ImageIcon> observable, ImageIcon oldValue, ImageIcon newValue) {
                if (oldValue != null) {
                    changed = true;
                }
            }
            
        });
        
        // Starts with a random widget color; fillWidgetInputs replaces it when existing data
        // carries its own color.
        colorIcon = new ColorIcon(EclipseColorManager.getRandomWidgetColor());
        colorChooser = EclipseColorChooser.getInstance();
        colorPicker = new Button();
        colorPicker.setId("colorButton");
        colorPicker.setGraphic(colorIcon);
        // Opens the color chooser off the FX thread, starting from the current color or a fixed
        // default when none is set; setColor ignores a null result.
        colorPicker.setOnAction(new javafx.event.EventHandler<javafx.event.ActionEvent>() {
            @Override
            public void handle(javafx.event.ActionEvent event) {
                Color iColor = colorIcon.getColor();
                if (iColor == null) {
                    iColor = Color.decode("#666666");
                }
                final Color initColor = iColor;
                new EclipseThreadWorker() {
                    
                    @Override
                    protected Void run() {
                        Color newColor = colorChooser.showDialog(WidgetMaintenance.this, "Choose a Widget Color", initColor, true);
                        setColor(newColor);
                        return null;
                    }
                    
                }.runLaterWithoutUI();
            }
            
        });
        
        titleField = new TextField();
        titleField.setId("title");
        int col = 0;
        int row = 0;
        gridPane.add(new Label("Widget Title"), col, row);
        col++;
        gridPane.add(titleField, col, row);
        row++;
        col = 0;
        gridPane.add(new Label("Widget Size"), col, row);
        col++;
        gridPane.add(sizeComboBox, col, row);
        row++;
        col = 0;
        gridPane.add(new Label("Widget Background"), col, row);
        col++;
        gridPane.add(colorPicker, col, row);
        row++;
        col = 0;
        
        // Widget auto load on startup
        if (WidgetComponentFX != null && widgetData != null && widgetData.getWidgetType() <= -1) {
            loadOnStartupCheckbox = new CheckBox();
            loadOnStartupCheckbox.selectedProperty().addListener(new javafx.beans.value.ChangeListener<Boolean>() {
                
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    changed = true;
                    if (loadOnStartupCheckbox.isSelected()) {
                        widgetData.getParameters().addParameter("auto open", "1");
                    } else {
                        widgetData.getParameters().addParameter("auto open", "0");
                    }
                }
                
            });
            loadOnStartupCheckbox.setSelected(Tools.uniBoolean(widgetData.getParameters().getParammeterValue("auto open")));
            gridPane.add(new Label("Load Item on Login"), col, row);
            col++;
            gridPane.add(loadOnStartupCheckbox, col, row);
            row++;
            col = 0;
            // resize the panel because the size is too small
            fxPanel.setPreferredSize(new Dimension(330, 270));
        }
        
        // Flash on change is not offered on the main menu shortcut tab
        if (tabs.getSelectedIndex() != 1) {
            fadeCheckBox = new CheckBox();
            fadeCheckBox.selectedProperty().addListener(new javafx.beans.value.ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    changed = true;
                }
            });
            flashOnChangeLabel = new Label("Flash on change");
            gridPane.add(flashOnChangeLabel, col, row);
            col++;
            // Only type 0 supports flash on change; any other type gets the row disabled and
            // unchecked.
            if (widgetData != null) {
                if (widgetData.getWidgetType() != 0) {
                    disableFlashOnChange(true);
                }
            }
            gridPane.add(fadeCheckBox, col, row);
            row++;
            col = 0;
        }
        
        gridPane.add(new Label("Widget Icon"), col, row);
        col++;
        gridPane.add(iconComboBox, col, row);
        row++;
        col = 0;
        gridPane.add(new Label("Widget Category"), col, row);
        col++;
        gridPane.add(categoryComboBox, col, row);
        row++;
        
        // add style to panel to use default theme font size
        gridPane.setStyle("-fx-font-size: 1em");
        // Panel.background gives an ARGB int. toHexString of an opaque color yields eight digits
        // starting with the alpha pair, and substring(2) drops that pair; for example, opaque
        // (238,238,238) gives "ffeeeeee" and then "eeeeee", so the FX grid matches the Swing
        // background.
        String webColor = Integer.toHexString(javax.swing.UIManager.getColor("Panel.background").getRGB());
        webColor = webColor.substring(2, webColor.length());
        gridPane.setStyle("-fx-background-color:#" + webColor + ";");
        
        if (widgetData != null) {
            fillWidgetInputs(true);
        } else {
            // just fill one icon list
            iconComboBox.setEditable(false);
            iconComboBox.fillAwesomIcons(WidgetIcon.QUESTION);
            WidgetSizeFX sizes[] = WidgetSizeFX.getSizesByWidgetType(0);
            for (int i = 0; i < sizes.length; i++) {
                sizeComboBox.getItems().add(sizes[i]);
            }
            currentCategory = EclipseWidgetContainerFX.getInstance().getSelectedCategory();
            fillCategoriesComboBox(currentCategory);
        }
        return gridPane;
    }
    
    /**
     * Disable or Enable the flash on change UI component
     * @param disabled true or false to indicate whether it should be disable or enable
     */
    private void disableFlashOnChange(boolean disabled) {
        if (this.flashOnChangeLabel != null && this.fadeCheckBox != null) {
            flashOnChangeLabel.setDisable(disabled);
            fadeCheckBox.setDisable(disabled);
            fadeCheckBox.setSelected(false);
        }
    }
    
    /**
     * Sets the color to the colorIcon and colorPicker button
     * @param newColor new color to be set
     */
    private void setColor(Color newColor) {
        if (newColor == null) {
            return;
        }
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                colorIcon.setColor(newColor);
                return null;
            }
        }.runLaterWithFXUI();
    }
    
    /**
     * Fill the JavaFx panel inputs
     * @param initialLoad true when the inputs are loaded for the first time
     */
    private void fillWidgetInputs(boolean initialLoad) {
        WidgetSizeFX previousSelected = sizeComboBox.getSelectionModel().getSelectedItem();
        sizeComboBox.getItems().clear();
        WidgetSizeFX sizes[] = widgetData.getSupportedSizes();
        for (int i = 0; i < sizes.length; i++) {
            sizeComboBox.getItems().add(sizes[i]);
            if (sizes[i].equals(widgetData.getSize()) || sizes[i].equals(previousSelected)) {
                sizeComboBox.getSelectionModel().select(i);
            }
        }
        // only one size available, select it
        if (sizes.length == 1) {
            sizeComboBox.getSelectionModel().select(0);
        }
        if (!initialLoad) {
            // no need to update items that are up to date
            return;
        }
        // Colors saved by this class are rgba(...) or rgb(...) texts, which Color.decode rejects
        // with NumberFormatException, so they go through JavaFX's web-color parser; plain hex
        // texts are handled by AWT's decode.
        String color = widgetData.getBackgroundColor();
        if (color == null) {
            color = "#666666";
        }
        try {
            // try to decode a color from a hex color
            colorIcon.setColor(java.awt.Color.decode(color));
        } catch (java.lang.NumberFormatException e) {
            // try creating a javafx color from a web color
            colorIcon.setColor(javafx.scene.paint.Color.valueOf(color));
        }
        titleField.setText(widgetData.getCompleteTitle());
        // The listener is attached after the initial setText, so loading the title does not mark
        // the dialog changed. Only the first call passes initialLoad true, so the listener is
        // attached once.
        titleField.textProperty().addListener(new javafx.beans.value.ChangeListener<String>() {
            public void changed(ObservableValue o, String oldVal, String newVal) {
                changed = true;
            }
        });
        
        // A widget with no category falls back to the category currently selected in the
        // container.
        currentCategory = widgetData.getWidgetCategory();
        if (currentCategory == null) {
            currentCategory = EclipseWidgetContainerFX.getInstance().getSelectedCategory();
        }
        fillCategoriesComboBox(currentCategory);
        // Icons and flash on change apply only to types up to 2: type 0 restores its saved fade
        // setting and the others have the row disabled.
        if (widgetData.getWidgetType() <= 2) {
            iconComboBox.fillAwesomIcons(widgetData.getIcon());
            if (widgetData.getWidgetType() == 0) {
                fadeCheckBox.setSelected(widgetData.getFadeOnChange());
            } else {
                disableFlashOnChange(true);
            }
        }
    }
    
    /**
     * Fill the 'Category' combobox with available categories
     * @param selectedCategory category that is going to be selected by default.
     */
    private void fillCategoriesComboBox(String selectedCategory) {
        // Lists the container's categories with "Home" inserted first for the empty category. In
        // template mode, the widget's original category is appended when it is absent, so it can
        // still be chosen. A blank selection picks Home; for example, categories [Sales, Ops] with
        // selection "" give Home, Sales, Ops with Home selected.
        categoryComboBox.getItems().clear();
        EDynArray categories = new EDynArray(EclipseWidgetContainerFX.getInstance().getWidgetCategories());
        // the 'Home' is an empty category displayed in a user friendly manner
        categories.insert(1, "Home");
        if (this.forTemplate) {
            // If the original widget category does not exist, add it to the categories list.
            int found = categories.locate(previousWidgetCategory, 1);
            if (found < 0) {
                categories.append(previousWidgetCategory);
            }
        }
        if (selectedCategory.isBlank()) {
            selectedCategory = "Home";
        }
        for (int i = 1; i <= categories.dcount(); i++) {
            categoryComboBox.getItems().add(categories.toString(i));
            if (selectedCategory.equals(categories.toString(i))) {
                categoryComboBox.getSelectionModel().select(selectedCategory);
            }
        }
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // enable the the 'add' button
        addButton.setEnabled(true);
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            
            @Override
            public Void run() {
                Object o = wList.getSelectedValue();
                if (o != null) {
                    paramPanel = null;
                    // work on a copy of the selected base widget
                    widgetData = ((WidgetData) o).clone();
                    AbstractWidgetParamPanel p = WidgetParamMaintMap.getParameterMaintPanel(widgetData.getBaseWidgetID());
                    if (p != null) {
                        // For a widget with a registered panel, the panel is swapped in and
                        // supplies the starting parameters, and the title is reset from the base
                        // widget's complete title.
                        setBottomPanelContent(p);
                        paramPanel = p;
                        widgetData.setParameters(paramPanel.getParameters());
                        titleField.setText(widgetData.getCompleteTitle());
                        // The dialog is revalidated and repacked on the Swing thread, because the
                        // new panel can change its size.
                        EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {
                            @Override
                            protected Void run() {
                                WidgetMaintenance.this.validate();
                                WidgetMaintenance.this.getParentFrame().pack();
                                return null;
                            }
                        });
                    }
                    fillWidgetInputs(false);
                }
                return null;
            }
            
        });
    }

    /**
     * Assign content to the bottom panel
     * @param p - parameter panel for the selected widget
     */
    private void setBottomPanelContent(AbstractWidgetParamPanel p) {
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                bottomPanel.removeAll();
                bottomPanel.add(p, BorderLayout.WEST);
                bottomPanel.add(new JScrollPane(p), BorderLayout.CENTER);
                return null;
            }
        }.runLaterWithSwingUI();
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Only a "Close" command cancels: CANCEL becomes the return value before the window
        // closes. Every other command, the Ok button included, runs the save path.
        if (e.getActionCommand().equals("Close")) {
            setReturnValue(CANCEL);
            closeWindow(false);
        } else {
            saveAction();
        }
    }

    /**
     * Verify the modifications done to the widget
     */
    private void saveAction() {
        if (!updateWidgetData()) {
            return;
        }
        if (!this.forTemplate) {
            // update the widget data and recreate the widget UI.
            createWidget();
        } else {
            closeWindow(false);
        }
    }
    
    @Override
    public void stateChanged(ChangeEvent e) {
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            
            @Override
            public Void run() {
                if (sizeComboBox != null) {
                    if (tabs.getSelectedIndex() == 1 || tabs.getSelectedIndex() == 2) {
                        disableFlashOnChange(true);
                        sizeComboBox.getItems().clear();
                        WidgetSizeFX menuSizes[] = WidgetSizeFX.getSizesByWidgetType(-1);
                        for (WidgetSizeFX size : menuSizes) {
                            sizeComboBox.getItems().add(size);
                        }
                        sizeComboBox.getSelectionModel().select(0);
                    } else {
                        disableFlashOnChange(false);
                        sizeComboBox.getItems().clear();
                        WidgetSizeFX sizes[] = WidgetSizeFX.getSizesByWidgetType(0);
                        for (int i = 0; i < sizes.length; i++) {
                            sizeComboBox.getItems().add(sizes[i]);
                            if (widgetData != null && sizes[i].equals(widgetData.getSize())) {
                                sizeComboBox.getSelectionModel().select(i);
                            }
                        }
                        if (sizeComboBox.getSelectionModel().isEmpty()) {
                            sizeComboBox.getSelectionModel().select(1);
                        }
                    }
                }
                return null;
            }
            
        });
        
    }

    /**
     * Creates a WindowShorcut Widget from the given contentPane if there are not FILL_SIZE widgets
     * in the current category. Otherwise an error message will be shown.
     *
     * @param contentPane screen to create the shortcut for
     */
    public static void createWindowShorcutWidget(ContentPane contentPane) {
        // don't add if category has a 'Fill' size widget
        ArrayList<WidgetComponentFX> visibleWidgets = SolarWidgetContainerFX.getInstance().getVisibleWidgets();
        for (WidgetComponentFX comp : visibleWidgets) {
            if (comp.getWidgetData().getSize() == WidgetSizeFX.FILL_SIZE) {
                EclipseOptionPane.showErrorMessage("selectedWidgetNoAdd", contentPane,
                        "Cannot create a shorcut widget inside a category that contains a 'Fill' size widget.\n"
                        + "Switch to another category and try again.");
                return;
            }
        }
        
        String screenClassName = contentPane.getClass().getName();
        String formattedConstructorArguments = WidgetTools.formatConstructorArguments(contentPane.getMenuConstructorParameters());
        EclipseMenuItem mainMenuItem = CachedMenuIndexer.getInstance().getMenuWithScreenClass(screenClassName,
                formattedConstructorArguments, true);
        if (mainMenuItem == null) {
            EclipseOptionPane.showErrorMessage("cannot_add_as_widget_shortcut", contentPane, "You cannot add this as a widget shortcut");
            return;
        }

        // Fill new create widget based on UE screen
        WidgetParameters wp = new WidgetParameters();
        wp.addParameter("auto open", "0");
        WidgetData wd = new WidgetData();
        wd.setSolarScreen(contentPane.getClass().getName());
        wd.setWidgetType(-1);
        wd.setSolarActivationParameter(formattedConstructorArguments);
        wd.setParameters(wp);
        String menuText = mainMenuItem.getText();
        wd.setTitle(menuText);
        wd.updateWidgetTitle();
        wd.setDescription(menuText);
        Color randomColor = EclipseColorManager.getRandomWidgetColor();
        // For example, a random color (12,34,56) is stored as "rgb(12,34,56)", which
        // fillWidgetInputs later reads through the JavaFX parser.
        String rgb = "rgb(" + randomColor.getRed() + "," + randomColor.getGreen() + "," + randomColor.getBlue() + ")";
        wd.setBackgroundColor(rgb);
        wd.setIcon(WidgetIcon.QUESTION_CIRCLE);
        wd.setSize(WidgetSizeFX.TINY_SIZE);

        // Set widget current selected category
        wd.setWidgetCategory(EclipseWidgetContainerFX.getInstance().getSelectedCategory());
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            
            @Override
            protected Void run() {
                // create new fake widget component
                WidgetContentFX fakeContent = new WebWidgetFX("");
                // computeWidgetPosition takes a component, so a placeholder component wraps wd;
                // value 1 of the result is x and value 2 is y.
                WidgetComponentFX tempWidgetComponent = new WidgetComponentFX(SolarWidgetContainerFX.getInstance(), fakeContent);
                tempWidgetComponent.setWidgetData(wd);
                // compute and set position
                EDynArray pos = SolarWidgetContainerFX.getInstance().computeWidgetPosition(tempWidgetComponent);
                wd.setX(pos.toDouble(1));
                wd.setY(pos.toDouble(2));

                // create widget and save
                SolarWidgetContainerFX.getInstance().createWidgetComponent(wd);
                SolarWidgetContainerFX.getInstance().saveWidgets();
                return null;
            }
            
        });
        
    }
    
    private void createWidget() {
        // Runs placement and saving on the FX thread. If the chosen category differs from
        // currentCategory, that category is loaded first so the position and fill checks see its
        // widgets, and currentCategory is loaded back on every exit path. A failed placement
        // returns early with the dialog still open, after calculateWidgetPosition has reverted the
        // size and category.
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            
            @Override
            public Void run() {
                // If the widget category has changed temporary load the widget category
                // in order to update/create the widget with the proper position.
                boolean categoryChanged = !currentCategory.equals(categoryComboBox.getSelectionModel().getSelectedItem());
                if (categoryChanged) {
                    SolarWidgetContainerFX.getInstance().loadCategory(widgetData.getWidgetCategory());
                }
                
                // previousWidgetSize is null only when no widget data existed at construction, so
                // a new widget always needs a position.
                if (previousWidgetSize == null) {
                    //this is a new widget, lets make sure the widget fits.
                    WidgetContentFX fakeContent = new WebWidgetFX("");
                    WidgetComponentFX tempWidgetComponent = new WidgetComponentFX(SolarWidgetContainerFX.getInstance(), fakeContent);
                    tempWidgetComponent.setWidgetData(widgetData);
                    if (!calculateWidgetPosition(tempWidgetComponent)) { // position could not be calculated
                        if (categoryChanged) {
                            SolarWidgetContainerFX.getInstance().loadCategory(currentCategory);
                        }
                        return null; // abort
                    }
                } else {
                    // An existing widget keeps its position unless its size or category changed. A
                    // fill-size widget is always repositioned; any other size keeps its place
                    // while that place is still possible.
                    if (widgetDataLayoutChanged()) {
                        
                        if (WidgetComponentFX.getWidgetData().getSize() == WidgetSizeFX.FILL_SIZE) { // new size is fill, attempt to recalculate position
                            if (!calculateWidgetPosition(WidgetComponentFX)) {
                                if (categoryChanged) {
                                    SolarWidgetContainerFX.getInstance().loadCategory(currentCategory);
                                }
                                return null;
                            }
                        } else {
                            // the size or category changed, check if the current position is still possible
                            boolean newSizePossible = SolarWidgetContainerFX.getInstance().isWidgetPositionPossible(WidgetComponentFX);
                            if (!newSizePossible) {
                                // the current widget needs a new position
                                if (!calculateWidgetPosition(WidgetComponentFX)) {
                                    if (categoryChanged) {
                                        SolarWidgetContainerFX.getInstance().loadCategory(currentCategory);
                                    }
                                    return null;
                                }
                            }
                        }
                    }
                }
                if (WidgetComponentFX != null) {
                    // Type 6 saves with the true flag before refreshing; other types refresh first
                    // and save afterwards. Either way the dialog closes.
                    if (WidgetComponentFX.getWidgetData().getWidgetType() == 6) {
                        SolarWidgetContainerFX.getInstance().saveWidgets(true);
                        SolarWidgetContainerFX.getInstance().refreshOneWidget(WidgetComponentFX, true);
                        WidgetComponentFX.refreshWidgetFrame(false);
                    } else {
                        SolarWidgetContainerFX.getInstance().refreshOneWidget(WidgetComponentFX, true);
                        WidgetComponentFX.refreshWidgetFrame(false);
                        SolarWidgetContainerFX.getInstance().saveWidgets();
                    }
                    closeWindow(false);
                } else {
                    // A new widget is created and saved, then the form is reset for another add:
                    // list selection cleared, placeholder restored, title emptied and Ok disabled,
                    // while the dialog stays open. msg is built before the title is cleared.
                    SolarWidgetContainerFX.getInstance().createWidgetComponent(widgetData);
                    // save widgets
                    SolarWidgetContainerFX.getInstance().saveWidgets();
                    if (wList != null) {
                        wList.clearSelection();
                        if (paramPanel != null) {
                            bottomPanel.remove(paramPanel);
                        }
                        bottomPanel.add(holder, BorderLayout.NORTH);
                        bottomPanel.repaint();
                        paramPanel = null;
                    }
                    final String msg = titleField.getText() + " widget has been added.";
                    EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {
                        @Override
                        protected Void run() {
                            EclipseOptionPane.showMessageDialog("WidgetAdded", WidgetMaintenance.this, msg);
                            return null;
                        }
                    });
                    titleField.setText("");
                    addButton.setEnabled(false);
                }
                if (categoryChanged) {
                    SolarWidgetContainerFX.getInstance().loadCategory(currentCategory);
                }
                return null;
            }
            
        });
    }
    
    /**
     * Requires previousWidgetSize to be non-null, which holds only for edits. Reports a change
     * when the size differs from the size at open or the category differs from currentCategory.
     */
    private boolean widgetDataLayoutChanged() {
        if (!previousWidgetSize.equals(widgetData.getSize())) {
            return true;
        }
        if (!currentCategory.equals(widgetData.getWidgetCategory())) {
            return true;
        }
        return false;
    }
    
    /**
     * Computes the widget position and change the x and y coordinates in the widgetData
     * @param widgetComponent widget component to position
     * @return false if the widget cannot be placed in the current category
     */
    public boolean calculateWidgetPosition(WidgetComponentFX widgetComponent) {
        // need to check if any widget has a 'Fill' size in the current category
        ArrayList<WidgetComponentFX> visibleWidgets = SolarWidgetContainerFX.getInstance().getVisibleWidgets();
        // A fill-size widget needs an empty category when new, or must be the only visible widget
        // when edited. For example, editing a widget alone in its category (one visible widget) is
        // allowed, while a second widget there causes a refusal.
        if (widgetComponent.getWidgetData().getSize() == WidgetSizeFX.FILL_SIZE) // new size is fill, the category must hold no other widgets
        {
            if ((previousWidgetSize == null && visibleWidgets.size() > 0) || (previousWidgetSize != null && visibleWidgets.size() > 1)) { // new widget or base widget
                EclipseOptionPane.showErrorMessage("widgetFillNoAdd", this,
                        "A widget with size 'Fill' cannot be added to a category that contains other widgets.");
                // On refusal, the size and category revert to their values at open and focus moves
                // to the size combo.
                this.widgetData.setSize(previousWidgetSize);
                this.widgetData.setWidgetCategory(previousWidgetCategory);
                sizeComboBox.requestFocus();
                return false;
            }
        }
        // check if the selected widget cannot be added to a category with other widget with Fill size.
        for (WidgetComponentFX comp : visibleWidgets) {
            // The component being edited is skipped by identity, so its own fill size never blocks
            // it.
            if (comp == widgetComponent) {
                // we are being called from update widget and no need to evaluate itself widget
                continue;
            }
            if (comp.getWidgetData().getSize() == WidgetSizeFX.FILL_SIZE) {
                EclipseOptionPane.showErrorMessage("selectedWidgetNoAdd", this,
                        "The selected widget cannot be added to a category that contains a 'Fill' size widget.");
                this.widgetData.setSize(previousWidgetSize);
                this.widgetData.setWidgetCategory(previousWidgetCategory);
                sizeComboBox.requestFocus();
                return false;
            }
        }
        // compute position
        EDynArray pos = SolarWidgetContainerFX.getInstance().computeWidgetPosition(widgetComponent);
        // On success the container's x and y are written into that component's own widget data.
        WidgetData widgetData = widgetComponent.getWidgetData();
        widgetData.setX(pos.toDouble(1));
        widgetData.setY(pos.toDouble(2));
        return true;
    }
    
    /**
     * Validates first, checking the parameter panel only on the Widgets tab, and returns false
     * when validation or assignment fails. New shortcuts build their data through assignShortcut;
     * everything else, edits of existing shortcuts included, copies the inputs into the current
     * widgetData through assignWidget.
     */
    public boolean updateWidgetData() {
        boolean isUpdated = false;
        boolean isShorcut = tabs.getSelectedIndex() == 1 || tabs.getSelectedIndex() == 2;
        if (!this.validInputFields(!isShorcut && paramPanel != null)) {
            return isUpdated;
        }
        // at this point we validated the critical fields
        if (isShorcut && this.WidgetComponentFX == null) {
            isUpdated = this.assignShortcut();
        } else {
            isUpdated = assignWidget();
        }
        return isUpdated;
    }

    /* Assign WidgetData to selected widget in the list. */
    private boolean assignWidget() {
        // set the properties to the widget data object.
        widgetData.setSize(sizeComboBox.getSelectionModel().getSelectedItem());
        widgetData.setTitle(titleField.getText());
        widgetData.updateWidgetTitle();

        // update the color value based on the javafx component
        String rgb = colorIcon.getCssColor();
        widgetData.setBackgroundColor(rgb);
        
        if (widgetData.getWidgetType() <= 2) {
            // Combo icon was being set to null when the user does not changes its value... in this case getSelectedItem returns null.
            ImageIcon icon = iconComboBox.getSelectionModel().getSelectedItem();
            if (icon != null) {
                widgetData.setIcon(icon.getAwesomeIcon());
            }
        }
        
        // Set widget current selected categoryFilter
        String selectedCategory = categoryComboBox.getSelectionModel().getSelectedItem();
        // The category icon is HOME for the empty category. Any other category takes the icon at
        // the same position in the container's icon list; for example, a category at position 3
        // takes icon 3, and a category that is not found keeps HOME.
        if (selectedCategory != null) {
            String iconCategoryStr = WidgetIcon.HOME.name();
            // we have an 'Home' title because just "" appears confusing
            if (selectedCategory.equals("Home")) {
                widgetData.setWidgetCategory("");
            } else {
                int categoryIndex = EclipseWidgetContainerFX.getInstance().getWidgetCategories().locate(selectedCategory, 1);
                if (categoryIndex > 0) {
                    iconCategoryStr = EclipseWidgetContainerFX.getInstance().getWidgetCategoriesIcons().toString(categoryIndex);
                }
                widgetData.setWidgetCategory(selectedCategory);
            }
            widgetData.setWidgetCategoryIcon(iconCategoryStr);
        }
        // Parameters come from the panel only for types 0 and above; shortcut parameters are kept
        // by the load-on-login listener instead.
        if (paramPanel != null) {
            // update widget parameters
            if (widgetData.getWidgetType() >= 0) {
                widgetData.setParameters(paramPanel.getParameters());
            }
            // keep fade on change
            widgetData.setFadeOnChange(fadeCheckBox.isSelected());
        }
        return true;
    }

    @Override
    public boolean windowCloseAllowed() {
        // checks if the user has changed the widget data (paramPanel) in order to save to a new widget
        if (this.paramPanel != null && !this.widgetData.getParameters().getEParameters().toString().equals(this.paramPanel.getParameters().getEParameters().toString())) {
            changed = true;
        }
        if (changed && this.WidgetComponentFX != null) {
            // if there are changes we will see if we can save it
            int res = EclipseOptionPane.showConfirmDialog("saveDialog", this,
                            "Do you want to save your changes?",
                            "Changes detected", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (res == EclipseOptionPane.YES_OPTION) {
                if (validInputFields(true)) {
                    // user did not cancel and input values where OK, lets save.
                    saveAction();
                    changed = false;
                } else {
                    return false;
                }
            } else if (res == EclipseOptionPane.CANCEL_OPTION) {
                return false; //user wants to continue editing
            }
        }
        return true;
    }
    
    /**
     * Checks in order: a widget is chosen (Widgets tab only), the parameter panel accepts its
     * values (against contentParent in template mode), then, outside templates, a size, a
     * non-blank title and an icon. The icon is required only for shortcuts or types up to 2. The
     * first failure shows a message, focuses the field and returns false.
     */
    private boolean validInputFields(boolean checkParamPanel) {
        boolean isShorcut = tabs.getSelectedIndex() == 1 || tabs.getSelectedIndex() == 2;
        if (!isShorcut && widgetData == null) {
            EclipseOptionPane.showErrorMessage("widgetSelectErr", this, "Please select a widget to add");
            // focus on list to select one
            wList.requestFocus();
            return false;
        }
        if (this.paramPanel != null) {
            ContentPane parentPane = this;
            // for templates the parameter panel is validated against the parent content pane
            if (this.forTemplate) {
                parentPane = contentParent;
            }
            if (checkParamPanel && !paramPanel.windowCloseAllowed(parentPane)) {
                paramPanel.requestFocus();
                return false;
            }
        }
        // template don't have the next details.
        if (!this.forTemplate) {
            if (sizeComboBox.getValue() == null) {
                EclipseOptionPane.showErrorMessage("sizeComboReq", this, "Please select a Widget size");
                sizeComboBox.requestFocus();
                return false;
            }
            // the title is required
            if (titleField.getText().isBlank()) {
                EclipseOptionPane.showErrorMessage("titleFieldReq", this, "Widget Title is a required field");
                titleField.requestFocus();
                return false;
            }
            // only shortcuts and widgets with a type up to 2 need an icon
            if (iconComboBox.getValue() == null) {
                boolean isShortcut = tabs.getSelectedIndex() == 1 || tabs.getSelectedIndex() == 2;
                if (isShortcut || (widgetData != null && widgetData.getWidgetType() <= 2)) {
                    EclipseOptionPane.showErrorMessage("titleFieldReq", this, "Please select a Widget Icon");
                    iconComboBox.requestFocus();
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Picks the argument for the queue-ID subroutine: the first attribute from 2 up to dcount-1
     * whose value 2 equals "$BRTERR$" and whose value 1 contains "ALL" in any case, defaulting to
     * 2 when none matches.
     */
    private void setBrKey() {
        brKey = 2;
        EDynArray promptControl = Tools.readControlRecord("PROMPT.CONTROL");
        int cnt = promptControl.dcount();
        for (int key = 2; key < cnt; key++) {
            if (promptControl.get(key, 2).toString().equals("$BRTERR$") && promptControl.get(key, 1).toString().toUpperCase().contains("ALL")) {
                brKey = key;
                break;
            }
        }
    }
    
    /**
     * Set if the WidgetMaintenance is used for template
     * @param forTemplate
     */
    public void setForTemplate(boolean forTemplate) {
        this.forTemplate = forTemplate;
    }
    
    /**
     * Set by input listeners after the initial fill and by parameter differences found in
     * windowCloseAllowed; cleared only after a confirmed save on close.
     */
    public boolean hasChanged() {
        return this.changed;
    }
    
    /**
     * Null until a base widget is selected or a shortcut is assigned; in template mode it holds
     * the edited data after Ok.
     */
    public WidgetData getSelectedWidgetData() {
        return widgetData;
    }
    
    /**
     * Label showing the pencil glyph in the chosen color. The color is kept as an AWT Color and
     * the style is rebuilt on every set, so the text fill follows it.
     */
    private static class ColorIcon extends Label {
        
        private Color color;
        
        public ColorIcon(Color color) {
            super(EclipseIcon.EDIT_PENCIL.toString());
            EclipseIcon icon = EclipseIcon.EDIT_PENCIL;
            this.color = color;
            this.setStyle(icon.getStyleString("25") + " -fx-text-fill: " + getCssColor() + ";");
        }
        
        /**
         * Converts JavaFX 0..1 components to 0..255 ints by truncation, so red 0.5 becomes 127 and
         * opacity becomes alpha; the AWT overload then applies the style.
         */
        public void setColor(javafx.scene.paint.Color fxColor) {
            this.color = new java.awt.Color((int) (fxColor.getRed() * 255), (int) (fxColor.getGreen() * 255),
                    (int) (fxColor.getBlue() * 255), (int) (fxColor.getOpacity() * 255));
            this.setColor(color);
        }
        
        private Color getColor() {
            return color;
        }
        
        /**
         * For example, color (10,20,30) with alpha 128 gives 128/255 = 0.50196, formatted as
         * "0.502", so the result is "rgba(10,20,30,0.502)"; a fully opaque color gives alpha "1".
         */
        public String getCssColor() {
            int red = color.getRed();
            int green = color.getGreen();
            int blue = color.getBlue();
            double alpha = color.getAlpha();
            alpha /= 255.0;
            String opacity = new DecimalFormat("#.###").format(alpha);
            String cssColor = "rgba(" + red + "," + green + "," + blue + ","
                    + opacity + ")";
            return cssColor;
        }
        
        public void setColor(java.awt.Color color) {
            this.color = color;
            EclipseIcon icon = EclipseIcon.EDIT_PENCIL;
            this.setStyle(icon.getStyleString("25") + " -fx-text-fill: " + getCssColor() + ";");
        }
        
    }
    
    private Scene scene;
    /**
     * Working data: for a new widget, a clone of the chosen base widget or a freshly built
     * shortcut; for an edit, the data passed in or read from the component.
     */
    protected WidgetData widgetData;
    protected AbstractWidgetParamPanel paramPanel;
    public static final String OK = "ok";
    public static final String CANCEL = "cancel";
    protected boolean isMenuShortcut;
    private ComboBox<WidgetSizeFX> sizeComboBox;
    private ImageComboBox iconComboBox;
    private ComboBox<String> categoryComboBox;
    /**
     * Category at open, or the container's selection for a new widget; createWidget loads it back
     * after a temporary category switch.
     */
    private String currentCategory;
    // holds the on change status
    private boolean changed = false;
    private Button colorPicker;
    protected EclipseColorChooser colorChooser;
    private TextField titleField;

    // controls
    private EButton addButton;
    private EButton closeButton;

    // the widget maintenance can modifies an existing widget component.
    private WidgetComponentFX WidgetComponentFX;

    // the widget size at open
    private WidgetSizeFX previousWidgetSize;

    // The previous widget category before opening the widget maintenance.
    private String previousWidgetCategory;
    
    // list with base widgets
    private EList wList;
    
    /**
     * Non-null for new widgets and type -1 edits; it enables the base-widget list and the
     * main-menu shortcut tab.
     */
    protected MenuIndexer menuIndexer;
    private javax.swing.JPanel holder;
    private EclipseTabbedPane tabs;
    private InputField menuInp;
    private javax.swing.JPanel bottomPanel;
    private Label flashOnChangeLabel;
    private CheckBox fadeCheckBox;
    private InputField queueIDField;
    private EclipseCheckBox menuLoadCheckbox;
    private EclipseCheckBox queueLoadCheckbox;
    /**
     * -1 means not computed yet; getQueueIDValidation calls setBrKey on first use.
     */
    private int brKey = -1;
    /**
     * Read while building the controls, categories and validation, so it must be set before
     * initContent runs.
     */
    private boolean forTemplate;
    private ContentPane contentParent;
    private CheckBox loadOnStartupCheckbox;
    private ColorIcon colorIcon;
    private static final long serialVersionUID = 1897718056424731260L;
    /**
     * Menu path looked up to decide whether queue shortcuts are permitted and which screen a queue
     * shortcut opens.
     */
    private static final String USER_DEFINED_QUEUE_MENU_ID = "Tools > User Defined Queues > User Defined Queue";

}
